/*
 * Order positions with numeric codes, plus static lookups from an int code or from a letter.
 */
package selratia.android.Entity.pedido;

public enum PosicaoPedidoEnum {	
	Pendente(0),
	Bloqueado(1),
	Liberado(2),
	Montado(3),
	Faturado(4),
	Cancelado(5),
	Temporario(6),
	Desconhecido(98),
	Outros(99);
	
	public int codigo;
		
	private PosicaoPedidoEnum(int i) {
		codigo = i;
	}
	
	public int getCodigo() {
		return this.codigo;
	}
	
	/**
	 * Returns the constant whose codigo equals i. Any other value, 99 included, falls through to
	 * Outros through the default branch.
	 */
	public static PosicaoPedidoEnum MapIntToEnum(int i) {
		switch (i) {
		case 0:
			return Pendente;
		case 1:
			return Bloqueado;
		case 2:
			return Liberado;
		case 3:
			return Montado;
		case 4:
			return Faturado;
		case 5:
			return Cancelado;
		case 98:
			return Desconhecido;
		case 6:
			return Temporario;
		default:
			return Outros;
		}
	}
	
	/**
	 * The letter codes mirror the int table. 'X' gives Desconhecido, and any other letter,
	 * lowercase included, gives Outros.
	 */
	public static PosicaoPedidoEnum MapCharToEnum(char c) {
		switch (c) {
		case 'P':
			return Pendente;
		case 'B':
			return Bloqueado;
		case 'L':
			return Liberado;
		case 'M':
			return Montado;
		case 'F':
			return Faturado;
		case 'C':
			return Cancelado;
		case 'X':
			return Desconhecido;
		case 'T':
			return Temporario;
		default:
			return Outros;
		}
	}
}
