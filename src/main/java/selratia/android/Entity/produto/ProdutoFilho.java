package selratia.android.Entity.produto;

import java.io.Serializable;

/**
 * A child product (variation) of a grid product, with the quantity typed for it in the order.
 */
public class ProdutoFilho implements Serializable {

	public int codigo;
	public double quantidade;
	public String descricao;
	public String embalagem;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEmbalagem() {
		return embalagem;
	}

	public void setEmbalagem(String embalagem) {
		this.embalagem = embalagem;
	}
}
