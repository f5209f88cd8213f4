package selratia.android.Entity;

/**
 * A city (MXSCIDADE) with its state and IBGE code.
 */
public class Cidade {

	public int codigo;
	public String descricao;
	public String UF;
	public int codIbge;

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
}
