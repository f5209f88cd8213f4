/*
 * Serializable wrapper holding one StatusEnvioEnum value, null until set.
 */
package selratia.android.Entity.pedido;

import java.io.Serializable;

public class StatusEnvio implements Serializable {
	public StatusEnvioEnum valor;

	public StatusEnvioEnum getValor() {
		return valor;
	}

	public void setValor(StatusEnvioEnum valor) {
		this.valor = valor;
	}
}
