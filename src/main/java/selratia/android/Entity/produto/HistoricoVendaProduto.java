/*
 * Serializable record of a product's purchase history: last purchase date, quantity, value,
 * discount and payment plan, quarterly averages, current-month quantity and a branch code. The
 * fields are public and the accessors only read or assign them, with no validation or derivation.
 * Whoever fills the record decides how each figure is computed.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.Date;

import selratia.android.Entity.PlanoPagamento;

public class HistoricoVendaProduto implements Serializable {
	/**
	 * Mutable Date held by reference. The getter returns this same object, so a caller that
	 * changes it also changes the record. Null until set.
	 */
	public Date dtUltimaCompra;
	public double mediaPercDescontoUltimoTrimestre;
	public double qtdeUltimaCompra;
	public double mediaVendaUltimoTrimestre;
	public double mediaCompraUltTrimestre;
	public double percDescontoUltimaCompra;
	public double qtdeCompraMesAtual;
	public double valorUltimaCompra;
	/**
	 * Null until set. Neither accessor checks or trims it.
	 */
	public String filial;
	/**
	 * Held by reference and serialized with this object. When it is non-null, PlanoPagamento must
	 * itself be serializable, or Java serialization throws NotSerializableException.
	 */
	public PlanoPagamento planoPagtoUltimaCompra;

	public Date getDtUltimaCompra() {
		return dtUltimaCompra;
	}

	public double getMediaCompraUltTrimestre() {
		return mediaCompraUltTrimestre;
	}

	public double getMediaPercDescontoUltimoTrimestre() {
		return mediaPercDescontoUltimoTrimestre;
	}

	public double getMediaVendaUltimoTrimestre() {
		return mediaVendaUltimoTrimestre;
	}

	public double getPercDescontoUltimaCompra() {
		return percDescontoUltimaCompra;
	}

	public PlanoPagamento getPlanoPagtoUltimaCompra() {
		return planoPagtoUltimaCompra;
	}

	public double getQtdeCompraMesAtual() {
		return qtdeCompraMesAtual;
	}

	public double getQtdeUltimaCompra() {
		return qtdeUltimaCompra;
	}

	public double getValorUltimaCompra() {
		return valorUltimaCompra;
	}

	public String getFilial() {
		return filial;
	}

	public void setDtUltimaCompra(Date dtUltimaCompra) {
		this.dtUltimaCompra = dtUltimaCompra;
	}

	public void setMediaCompraUltTrimestre(double mediaCompraUltTrimestre) {
		this.mediaCompraUltTrimestre = mediaCompraUltTrimestre;
	}

	public void setMediaPercDescontoUltimoTrimestre(double mediaPercDescontoUltimoTrimestre) {
		this.mediaPercDescontoUltimoTrimestre = mediaPercDescontoUltimoTrimestre;
	}

	public void setMediaVendaUltimoTrimestre(double mediaVendaUltimoTrimestre) {
		this.mediaVendaUltimoTrimestre = mediaVendaUltimoTrimestre;
	}

	public void setPercDescontoUltimaCompra(double percDescontoUltimaCompra) {
		this.percDescontoUltimaCompra = percDescontoUltimaCompra;
	}

	public void setPlanoPagtoUltimaCompra(PlanoPagamento planoPagtoUltimaCompra) {
		this.planoPagtoUltimaCompra = planoPagtoUltimaCompra;
	}

	public void setQtdeCompraMesAtual(double qtdeCompraMesAtual) {
		this.qtdeCompraMesAtual = qtdeCompraMesAtual;
	}

	public void setQtdeUltimaCompra(double qtdeUltimaCompra) {
		this.qtdeUltimaCompra = qtdeUltimaCompra;
	}

	public void setValorUltimaCompra(double valorUltimaCompra) {
		this.valorUltimaCompra = valorUltimaCompra;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}
}
