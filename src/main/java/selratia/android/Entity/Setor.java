package selratia.android.Entity;

import java.io.Serializable;

/**
 * A sector of the company; the recipients of notes (recados) are grouped by sector.
 */
public class Setor implements Serializable {

	public int codigo;
	public String descricao;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Label shown by the sectors spinner.
	 */
	@Override
	public String toString() {
		return descricao;
	}
}
