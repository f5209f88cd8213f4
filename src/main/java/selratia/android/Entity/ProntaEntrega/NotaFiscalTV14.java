/*
 * A serializable holder pairing an invoice number and series with a number, so it can be written
 * with Java object streams.
 */
package selratia.android.Entity.ProntaEntrega;

import java.io.Serializable;

public class NotaFiscalTV14 implements Serializable {
	/**
	 * The fields are boxed types and stay null until their setters run.
	 */
	private Integer numNotaFisca;
	private String serieNotaFiscal;
	private Integer numCarregamento;

	public void setNumNotaFisca(Integer numNotaFisca) {
		this.numNotaFisca = numNotaFisca;
	}
	public Integer getNumNotaFisca() {
		return numNotaFisca;
	}
	public void setSerieNotaFiscal(String serieNotaFiscal) {
		this.serieNotaFiscal = serieNotaFiscal;
	}
	public String getSerieNotaFiscal() {
		return serieNotaFiscal;
	}
	public void setNumCarregamento(Integer numCarregamento) {
		this.numCarregamento = numCarregamento;
	}
	public Integer getNumCarregamento() {
		return numCarregamento;
	}
}
