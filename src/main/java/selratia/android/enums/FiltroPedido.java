/*
 * Two constants with fixed strings, exposed both as public field and getValor.
 */
package selratia.android.enums;

public enum FiltroPedido {
	TIPO_ORDENACAO("TIPO_ORDENACAO"),
	ORDE_DECRESCENTE("ORDEM_DECRESCENTE");
	
	public String valor;

	FiltroPedido(String valor)
	{
		this.valor = valor;
	}
	
	public String getValor() {
		return valor;
	}
}
