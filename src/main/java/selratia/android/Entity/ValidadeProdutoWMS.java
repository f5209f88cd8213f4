package selratia.android.Entity;

/**
 * A lot of the product in the warehouse (WMS): the branch, its expiry date as dd/MM/yyyy text and
 * the quantity.
 */
public class ValidadeProdutoWMS implements java.io.Serializable {

	public String filial;
	public double quantidade;
	public String data;

	public String getFilial() {
		return filial;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
