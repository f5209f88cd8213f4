/*
 * Holds one delivery forecast entry as a serializable value: a date, a quantity, a branch code and
 * an order type, all public fields with plain accessors.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.Date;

public class PrevisaoEntrega implements Serializable {

	public Date dataPrevisao;
	/**
	 * The quantity is a double, so fractional values are allowed. It defaults to 0.0 when never
	 * set.
	 */
	public double quantidade;
	public String codigoFilial;
	public String tipoPedido;

	public Date getDataPrevisao() {
		return dataPrevisao;
	}

	public void setDataPrevisao(Date dataPrevisao) {
		this.dataPrevisao = dataPrevisao;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String string) {
		this.codigoFilial = string;
	}

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

	public String getTipoPedido() {
		return tipoPedido;
	}
}
