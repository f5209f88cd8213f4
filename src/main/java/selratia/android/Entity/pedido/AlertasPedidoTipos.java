/*
 * Alert severities, each carrying a codigo equal to its ordinal.
 */
package selratia.android.Entity.pedido;

public enum AlertasPedidoTipos {
	Informacao(0), Alerta(1), Erro(2);
	
	public int codigo;
		
	private AlertasPedidoTipos(int codigo) {
		this.codigo = codigo;
	}	
}
