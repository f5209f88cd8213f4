package selratia.android.Entity;

import java.io.Serializable;

/**
 * Product category (MXSCATEGORIA), which belongs to a section (codSec).
 */
public class CategoriaProduto implements Serializable {

	public int codigo;
	public String nome;
	public int codSec;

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

	public int getCodSec() {
		return codSec;
	}

	public void setCodSec(int codSec) {
		this.codSec = codSec;
	}
	/**
	 * Label shown by list and spinner adapters.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
