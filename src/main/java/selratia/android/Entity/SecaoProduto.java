package selratia.android.Entity;

import java.io.Serializable;

/**
 * Product section (MXSSECAO). filtro is its flag in the advanced product filter.
 */
public class SecaoProduto implements Serializable {

	public int codigo;
	public String nome;
	public boolean filtro;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public boolean isFiltro() {
		return filtro;
	}

	public void setFiltro(boolean filtro) {
		this.filtro = filtro;
	}
	/**
	 * Label shown by list and spinner adapters.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
