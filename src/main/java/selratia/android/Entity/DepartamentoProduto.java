package selratia.android.Entity;

import java.io.Serializable;

/**
 * Product department (MXSDEPTO). filtro is its flag in the advanced product filter. Departments
 * sort by name.
 */
public class DepartamentoProduto implements Serializable, Comparable<DepartamentoProduto> {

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

	@Override
	public int compareTo(DepartamentoProduto outro) {
		String a = nome == null ? "" : nome;
		String b = outro.nome == null ? "" : outro.nome;
		return a.compareToIgnoreCase(b);
	}
	/**
	 * Label shown by list and spinner adapters.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
