package selratia.android.Entity.produto;

import java.util.Date;

/**
 * The client's last purchase of a product: date, unit price, quantity and total.
 */
public class UltimaCompra implements java.io.Serializable {

	public Date data;
	public double preco;
	public Double quantidade;
	public double total;

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
