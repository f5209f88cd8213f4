package selratia.android.Entity;

/**
 * The stock of a product at one branch.
 */
public class EstoqueFilial implements java.io.Serializable {

	public String filial;
	public double quantidade;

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
}
