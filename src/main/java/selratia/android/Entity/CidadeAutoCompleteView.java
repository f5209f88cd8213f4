package selratia.android.Entity;

/**
 * A city (MXSCIDADE) as offered by the city auto-complete field, shown as "name - UF".
 */
public class CidadeAutoCompleteView {

	public int codigo;
	public String descricao;
	public String UF;
	public int codIbge;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setUF(String UF) {
		this.UF = UF;
	}

	public void setCodIbge(int codIbge) {
		this.codIbge = codIbge;
	}

	@Override
	public String toString() {
		return UF == null ? descricao : descricao + " - " + UF;
	}
}
