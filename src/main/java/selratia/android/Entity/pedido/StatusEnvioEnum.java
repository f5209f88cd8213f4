/*
 * Send statuses whose codigo equals their ordinal, with a lookup from an int.
 */
package selratia.android.Entity.pedido;

public enum StatusEnvioEnum {	
	Pendente(0),
	Bloqueado(1),
	Enviado(2),
	CanceladoPendente(3),
	CanceladoEnviado(4),
	Exportado(5),
	NaoFinalizado(6);
	
	public int codigo;
		
	private StatusEnvioEnum(int i) {
		codigo = i;
	}
	
	/**
	 * Codes 0 to 6 map back to their constants. Any other int, such as 7 or -1, yields
	 * CanceladoPendente, the same result as 3.
	 */
	public static StatusEnvioEnum MapIntToEnum(int i) {
		switch (i) {
		case 0:
			return Pendente;
		case 1:
			return Bloqueado;
		case 2:
			return Enviado;
		case 3:
			return CanceladoPendente;
		case 4:
			return CanceladoEnviado;
		case 5:
			return Exportado;
		case 6:
			return NaoFinalizado;
		default:
			return CanceladoPendente;
		}
	}
	
	public int getCodigo() {
		return this.codigo;
	}
}
