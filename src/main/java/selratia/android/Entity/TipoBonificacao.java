package selratia.android.Entity;

import java.io.Serializable;

/**
 * A kind of bonus sale (bonificação). movimentaCCRCA tells whether the bonus moves the RCA's
 * current account; the flags are null when the table leaves them empty.
 */
public class TipoBonificacao implements Serializable {

	public int codigoBonificacao;
	public Boolean movimentaCCRCA;
	public String descricao;
	public Boolean bonifPadrao;
	public Boolean calculaIPI;

	public int getCodigoBonificacao() {
		return codigoBonificacao;
	}

	public void setCodigoBonificacao(int codigoBonificacao) {
		this.codigoBonificacao = codigoBonificacao;
	}

	public Boolean getMovimentaCCRCA() {
		return movimentaCCRCA;
	}

	public void setMovimentaCCRCA(Boolean movimentaCCRCA) {
		this.movimentaCCRCA = movimentaCCRCA;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setBonifPadrao(Boolean bonifPadrao) {
		this.bonifPadrao = bonifPadrao;
	}

	public void setCalculaIPI(Boolean calculaIPI) {
		this.calculaIPI = calculaIPI;
	}

	/**
	 * Label shown by the bonus kinds spinner: "code - description".
	 */
	@Override
	public String toString() {
		return codigoBonificacao + " - " + descricao;
	}
}
