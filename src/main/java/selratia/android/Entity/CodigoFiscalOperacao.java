package selratia.android.Entity;

/**
 * A fiscal operation code (CFOP) that a bonus order can be invoiced under. Shown as
 * "code - description".
 */
public class CodigoFiscalOperacao {

	public Integer codigoFiscal;
	public String descricao;
	public String codigoOperacao;

	public Integer getCodigoFiscal() {
		return codigoFiscal;
	}

	public void setCodigoFiscal(Integer codigoFiscal) {
		this.codigoFiscal = codigoFiscal;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setCodigoOperacao(String codigoOperacao) {
		this.codigoOperacao = codigoOperacao;
	}

	@Override
	public String toString() {
		return codigoFiscal + " - " + descricao;
	}
}
