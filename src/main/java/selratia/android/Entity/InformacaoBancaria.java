package selratia.android.Entity;

import java.io.Serializable;

/**
 * A bank reference of a client: bank and agency numbers and the current account; null when not
 * informed.
 */
public class InformacaoBancaria implements Serializable {

	public Integer banco;
	public Integer agencia;
	public String contaCorrente;

	public Integer getBanco() {
		return banco;
	}

	public void setBanco(Integer banco) {
		this.banco = banco;
	}

	public Integer getAgencia() {
		return agencia;
	}

	public void setAgencia(Integer agencia) {
		this.agencia = agencia;
	}

	public String getContaCorrente() {
		return contaCorrente;
	}

	public void setContaCorrente(String contaCorrente) {
		this.contaCorrente = contaCorrente;
	}
}
