/*
 * Serializable container for per-product tax figures: ST, IPI, FECP, ICMS exemption, SUFRAMA,
 * PIS/Cofins reductions, Simples Nacional and payment-plan adjustments. It computes nothing. Other
 * code fills the public fields directly or through the setters, and reads them back the same way.
 * Primitive fields start at 0.0 or false, while the Double fields start at null, so for those a
 * caller can tell "never set" from zero. ICMS partition values live in a separate PartilhaIcms
 * object referenced from here.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

public class ImpostosProduto implements Serializable {
	public boolean tributacaoFonteSTAtiva;
	/**
	 * valorST and valorST_Tabela are stored independently, so setting one never updates the other.
	 * The same holds for the IPI and FECP _Tabela pairs.
	 */
	public double valorST;
	public double valorST_Tabela;
	public double valorSTFONTE;
	public double baseictfonte;
	public double valorIPI;
	public double valorIPI_Tabela;
	/**
	 * Kept apart from valorIPI. setValorIPI does not touch it, so code that changes one must set
	 * the other itself if the two are to match.
	 */
	public double valorIPISemArredondamento;
	public double valorPartilha_tabela;
	public double valorFECP_Tabela;
	public double valorBaseST;
	public double valorDescontoICMSInsencao;
	/**
	 * Boxed, so it may be null, unlike valorDescontoICMSInsencao. Unboxing it into a double
	 * without a null check throws NullPointerException. The same applies to
	 * valorDescontoICMSInsencaoCalculado.
	 */
	public Double valorDescontoICMSInsencaoOriginal;
	public Double valorDescontoICMSInsencaoCalculado;
	public double valorDescontoSUFRAMA;
	public double valorDescontoSUFRAMAEntrada;
	public double valorDescontoSUFRAMABASE;
	public double valorDescontoPISSUFRAMA;
	public double valorDiferencaAliquotas;
	/**
	 * baseDiferencaAliquotas has only a setter, while valorDiferencaAliquotas has both accessors.
	 * Each is set on its own, so changing the base does not recompute the value.
	 */
	public double baseDiferencaAliquotas;
	public double descontoReducaoPIS;
	/**
	 * The Entrada variants of the PIS, Cofins and SUFRAMA discounts are separate fields with their
	 * own accessors. Updating a base discount leaves its Entrada counterpart unchanged.
	 */
	public double descontoReducaoPISEntrada;
	public double descontoReducaoCofins;
	public double descontoReducaoCofinsEntrada;
	public double percDescontoCofins;
	public double percDescontoPIS;
	/**
	 * Exposed as getPercReducaoSimplesNacional and setPercReducaoSimplesNacional despite the
	 * field's name, so search for those accessors when tracing its use. Null until set.
	 */
	public Double percDescontoSimplesNacional;
	public double percDescontoIsentoICMS;
	/**
	 * Boxed and nullable, while valorReducaoSimplesNacional next to it is a primitive that
	 * defaults to 0.0. The two are set through separate setters.
	 */
	public Double valorReducaoCMVSimplesNacional;
	public double valorReducaoSimplesNacional;
	/**
	 * Primitive field behind Double accessors. The getter boxes it, so it never returns null. The
	 * setter unboxes its argument, so passing null throws NullPointerException.
	 */
	public double valorDescAcrescPlanoPagamento;
	public boolean reducaoICMSAtiva;
	public double valorFECP;
	public double baseFECP;
	/**
	 * Null until setPartilhaIcms is called, so callers must null-check it before reading its
	 * values. It is serialized along with this object, since PartilhaIcms is Serializable.
	 */
	public PartilhaIcms partilhaIcms;

	public double getDescontoReducaoCofins() {
		return descontoReducaoCofins;
	}

	public double getDescontoReducaoPIS() {
		return descontoReducaoPIS;
	}

	public Double getPercReducaoSimplesNacional() {
		return percDescontoSimplesNacional;
	}

	public double getValorBaseST() {
		return valorBaseST;
	}

	public double getValorDescontoICMSInsencao() {
		return valorDescontoICMSInsencao;
	}

	public double getValorDescontoSUFRAMA() {
		return valorDescontoSUFRAMA;
	}

	public double getValorDescontoSUFRAMABASE() {
		return valorDescontoSUFRAMABASE;
	}

	public void setValorDescontoSUFRAMABASE(double valorDescontoSUFRAMABASE) {
		this.valorDescontoSUFRAMABASE = valorDescontoSUFRAMABASE;
	}

	public double getValorDiferencaAliquotas() {
		return valorDiferencaAliquotas;
	}

	public double getValorIPI() {
		return valorIPI;
	}

	public double getValorIPISemArredondamento() {
		return valorIPISemArredondamento;
	}

	public void setValorIPISemArredondamento(double valorIPISemArredondamento) {
		this.valorIPISemArredondamento = valorIPISemArredondamento;
	}

	public Double getValorReducaoCMVSimplesNacional() {
		return valorReducaoCMVSimplesNacional;
	}

	public double getValorReducaoSimplesNacional() {
		return valorReducaoSimplesNacional;
	}

	public double getValorST() {
		return valorST;
	}

	public double getValorST_Tabela() {
		return valorST_Tabela;
	}

	public void setValorSTFONTE(double valorSTFONTE) {
		this.valorSTFONTE = valorSTFONTE;
	}

	/**
	 * setValorSTFONTE and setBaseictfonte have no matching getters, so the public fields
	 * valorSTFONTE and baseictfonte are read directly.
	 */
	public void setBaseictfonte(double baseictfonte) {
		this.baseictfonte = baseictfonte;
	}

	public double getValorPartilha_tabela() {
		return valorPartilha_tabela;
	}

	public void setValorPartilha_tabela(double valorPartilha_tabela) {
		this.valorPartilha_tabela = valorPartilha_tabela;
	}

	public boolean isTributacaoFonteSTAtiva() {
		return tributacaoFonteSTAtiva;
	}

	public void setBaseDiferencaAliquotas(double baseDiferencaAliquotas) {
		this.baseDiferencaAliquotas = baseDiferencaAliquotas;
	}

	public void setDescontoReducaoCofins(double descontoReducaoCofins) {
		this.descontoReducaoCofins = descontoReducaoCofins;
	}

	public void setDescontoReducaoPIS(double descontoReducaoPIS) {
		this.descontoReducaoPIS = descontoReducaoPIS;
	}

	public void setPercDescontoCofins(double percDescontoCofins) {
		this.percDescontoCofins = percDescontoCofins;
	}

	public void setPercDescontoIsentoICMS(double percDescontoIsentoICMS) {
		this.percDescontoIsentoICMS = percDescontoIsentoICMS;
	}

	public void setPercReducaoSimplesNacional(Double percDescontoSimplesNacional) {
		this.percDescontoSimplesNacional = percDescontoSimplesNacional;
	}

	public void setTributacaoFonteSTAtiva(boolean tributacaoFonteSTAtiva) {
		this.tributacaoFonteSTAtiva = tributacaoFonteSTAtiva;
	}

	public void setValorBaseST(double valorBaseST) {
		this.valorBaseST = valorBaseST;
	}

	public void setValorDescontoICMSInsencao(double valorDescontoICMSInsencao) {
		this.valorDescontoICMSInsencao = valorDescontoICMSInsencao;
	}

	public void setValorDescontoPISSUFRAMA(double valorDescontoPISSUFRAMA) {
		this.valorDescontoPISSUFRAMA = valorDescontoPISSUFRAMA;
	}

	public void setValorDescontoSUFRAMA(double valorDescontoSUFRAMA) {
		this.valorDescontoSUFRAMA = valorDescontoSUFRAMA;
	}

	public void setValorDiferencaAliquotas(double valorDiferencaAliquotas) {
		this.valorDiferencaAliquotas = valorDiferencaAliquotas;
	}

	public void setValorIPI(double valorIPI) {
		this.valorIPI = valorIPI;
	}

	public void setValorReducaoCMVSimplesNacional(Double valorReducaoCMVSimplesNacional) {
		this.valorReducaoCMVSimplesNacional = valorReducaoCMVSimplesNacional;
	}

	public void setValorReducaoSimplesNacional(double valorReducaoSimplesNacional) {
		this.valorReducaoSimplesNacional = valorReducaoSimplesNacional;
	}

	public void setValorST(double valorST) {
		this.valorST = valorST;
	}

	public Double getValorDescAcrescPlanoPagamento() {
        return valorDescAcrescPlanoPagamento;
    }

    public void setValorDescAcrescPlanoPagamento(Double valor) {
		this.valorDescAcrescPlanoPagamento = valor;
	}

	public boolean isReducaoICMSAtiva() {
		return reducaoICMSAtiva;
	}

	public void setReducaoICMSAtiva(boolean reducaoICMSAtiva) {
		this.reducaoICMSAtiva = reducaoICMSAtiva;
	}

	public void setPercDescontoPIS(double percDescontoPIS) {
		this.percDescontoPIS = percDescontoPIS;
	}

	public double getDescontoReducaoPISEntrada() {
		return descontoReducaoPISEntrada;
	}

	public void setDescontoReducaoPISEntrada(double descontoReducaoPISEntrada) {
		this.descontoReducaoPISEntrada = descontoReducaoPISEntrada;
	}

	public double getDescontoReducaoCofinsEntrada() {
		return descontoReducaoCofinsEntrada;
	}

	public void setDescontoReducaoCofinsEntrada(double descontoReducaoCofinsEntrada) {
		this.descontoReducaoCofinsEntrada = descontoReducaoCofinsEntrada;
	}

	public double getValorDescontoSUFRAMAEntrada() {
		return valorDescontoSUFRAMAEntrada;
	}

	public void setValorDescontoSUFRAMAEntrada(double valorDescontoSUFRAMAEntrada) {
		this.valorDescontoSUFRAMAEntrada = valorDescontoSUFRAMAEntrada;
	}

	public PartilhaIcms getPartilhaIcms() {
		return partilhaIcms;
	}

	public void setPartilhaIcms(PartilhaIcms partilhaIcms) {
		this.partilhaIcms = partilhaIcms;
	}

	public Double getValorDescontoICMSInsencaoOriginal() {
		return valorDescontoICMSInsencaoOriginal;
	}

	public void setValorDescontoICMSInsencaoOriginal(Double valorDescontoICMSInsencaoOriginal) {
		this.valorDescontoICMSInsencaoOriginal = valorDescontoICMSInsencaoOriginal;
	}

	public Double getValorDescontoICMSInsencaoCalculado() {
		return valorDescontoICMSInsencaoCalculado;
	}

	public void setValorDescontoICMSInsencaoCalculado(Double valorDescontoICMSInsencaoCalculado) {
		this.valorDescontoICMSInsencaoCalculado = valorDescontoICMSInsencaoCalculado;
	}

	/**
	 * Reads and writes valorFECP; the lower-case Fecp in the accessor names maps to the upper-case
	 * field.
	 */
	public double getValorFecp() {
		return valorFECP;
	}

	public void setValorFecp(double valorFECP) {
		this.valorFECP = valorFECP;
	}

	/**
	 * baseFECP has only this setter, so it is read through the public field.
	 */
	public void setBaseFECP(double baseFECP) {
		this.baseFECP = baseFECP;
	}

	public double getValorFECP_Tabela() {
		return valorFECP_Tabela;
	}

	public void setValorFECP_Tabela(double valorFECP_Tabela) {
		this.valorFECP_Tabela = valorFECP_Tabela;
	}

	public double getValorIPI_Tabela() {
		return valorIPI_Tabela;
	}

	public void setValorIPI_Tabela(double valorIPI_Tabela) {
		this.valorIPI_Tabela = valorIPI_Tabela;
	}

	public void setValorST_Tabela(double valorST_Tabela) {
		this.valorST_Tabela = valorST_Tabela;
	}
}
