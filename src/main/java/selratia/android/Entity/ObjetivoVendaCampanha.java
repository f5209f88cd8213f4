package selratia.android.Entity;

import java.util.Date;

/**
 * The result of a points campaign (MXSAPURARCAMPANHAS) for one product: the points earned by
 * quantity, by value and by client.
 */
public class ObjetivoVendaCampanha {

	public int codCampanha;
	public String nomeProduto;
	public int codProduto;
	public Date dtInicio;
	public Date dtFim;
	public double qtPontos;
	public double qtPontosValor;
	public double qtPontosCliente;

	public int getCodCampanha() {
		return codCampanha;
	}

	public void setCodCampanha(int codCampanha) {
		this.codCampanha = codCampanha;
	}

	public String getNomeProduto() {
		return nomeProduto;
	}

	public void setNomeProduto(String nomeProduto) {
		this.nomeProduto = nomeProduto;
	}

	public int getCodProduto() {
		return codProduto;
	}

	public void setCodProduto(int codProduto) {
		this.codProduto = codProduto;
	}

	public void setDtInicio(Date dtInicio) {
		this.dtInicio = dtInicio;
	}

	public void setDtFim(Date dtFim) {
		this.dtFim = dtFim;
	}

	public double getQtPontos() {
		return qtPontos;
	}

	public void setQtPontos(double qtPontos) {
		this.qtPontos = qtPontos;
	}

	public double getQtPontosValor() {
		return qtPontosValor;
	}

	public void setQtPontosValor(double qtPontosValor) {
		this.qtPontosValor = qtPontosValor;
	}

	public void setQtPontosCliente(double qtPontosCliente) {
		this.qtPontosCliente = qtPontosCliente;
	}

	public double getQtPontosValorCliente() {
		return qtPontosCliente;
	}
}
