/*
 * Serializable wrapper holding one PosicaoPedidoEnum value, null until set.
 */
package selratia.android.Entity.pedido;

import java.io.Serializable;

public class PosicaoPedido implements Serializable {
	public PosicaoPedidoEnum valor;

	public PosicaoPedidoEnum getValor() {
		return valor;
	}

	public void setValor(PosicaoPedidoEnum valor) {
		this.valor = valor;
	}
}
