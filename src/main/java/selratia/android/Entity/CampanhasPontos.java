package selratia.android.Entity;

import java.util.Date;

/**
 * A points campaign the product takes part in: the points it earns and the campaign dates.
 */
public class CampanhasPontos implements java.io.Serializable {

	public double quantidadepontos;
	public double codigocampanha;
	public Date dtinicio;
	public Date dtfim;

	public double getQuantidadepontos() {
		return quantidadepontos;
	}

	public void setQuantidadepontos(double quantidadepontos) {
		this.quantidadepontos = quantidadepontos;
	}

	public double getCodigocampanha() {
		return codigocampanha;
	}

	public void setCodigocampanha(double codigocampanha) {
		this.codigocampanha = codigocampanha;
	}

	public Date getDtinicio() {
		return dtinicio;
	}

	public void setDtinicio(Date dtinicio) {
		this.dtinicio = dtinicio;
	}

	public Date getDtfim() {
		return dtfim;
	}

	public void setDtfim(Date dtfim) {
		this.dtfim = dtfim;
	}
}
