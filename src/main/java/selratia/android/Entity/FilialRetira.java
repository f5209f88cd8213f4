package selratia.android.Entity;

import java.io.Serializable;

/**
 * A branch the product can be picked up from (filial retira), with the product's available stock
 * there, in sale packages.
 */
public class FilialRetira implements Serializable {

	public String codigo;
	public String descricao;
	public double estoqueDisp;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getEstoqueDisp() {
		return estoqueDisp;
	}

	public void setEstoqueDisp(double estoqueDisp) {
		this.estoqueDisp = estoqueDisp;
	}
}
