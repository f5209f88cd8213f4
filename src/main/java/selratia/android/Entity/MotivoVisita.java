package selratia.android.Entity;

/**
 * Reason for a visit without a sale (justificativa de não compra).
 */
public class MotivoVisita {

	public int codigo;
	public String descricao;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Label shown by the reasons spinner.
	 */
	@Override
	public String toString() {
		return descricao;
	}
}
