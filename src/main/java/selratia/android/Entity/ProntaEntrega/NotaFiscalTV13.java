/*
 * A plain, mutable record holding an invoice number, series, status, exit date, total value and
 * user code. Its getters and setters store and return values unchanged, with no validation.
 */
package selratia.android.Entity.ProntaEntrega;

import java.util.Date;

public class NotaFiscalTV13 {
	/**
	 * The int and double fields default to 0 until set, so an unset field cannot be told apart
	 * from a real zero.
	 */
	private int numcar;
	private int numNota;
	private int status;
	private String serie;
	private Date dataSaida;
	private double valorTotal;
	private int codUsuario;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setNumcar(int numcar) {
		this.numcar = numcar;
	}
	public int getNumcar() {
		return numcar;
	}
	public void setNumNota(int numNota) {
		this.numNota = numNota;
	}
	public int getNumNota() {
		return numNota;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public String getSerie() {
		return serie;
	}
	/**
	 * The Date is kept by reference and not copied, so a caller that later mutates it also changes
	 * this record.
	 */
	public void setDataSaida(Date dataSaida) {
		this.dataSaida = dataSaida;
	}
	public Date getDataSaida() {
		return dataSaida;
	}
	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}
	public double getValorTotal() {
		return valorTotal;
	}
	public void setCodUsuario(int codUsuario) {
		this.codUsuario = codUsuario;
	}
	public int getCodUsuario() {
		return codUsuario;
	}
}
