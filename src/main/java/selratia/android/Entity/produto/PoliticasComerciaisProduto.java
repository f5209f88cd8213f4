/*
 * Collects the commercial pricing policies that apply to one product in a single serializable
 * holder: discount and surcharge policies in plain, CC and AA variants, a fixed price, quantity
 * tiers, discount campaigns, gift policies, sale authorization and restriction data, and ceiling
 * percentages. Almost every member is a public field with a plain accessor, so callers can read
 * and write state directly. Only two accessors add logic. The quantity-tier list getter hides the
 * list while naoAplicarDesconto is set, and the highest-discount getter lazily creates a policy so
 * that it never returns null.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.List;

import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.produto.politicascomerciais.AutorizacaoVenda;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;

/**
 * Java serialization writes every non-transient field. Any field type added here must therefore be
 * serializable itself, or writing a populated instance fails with NotSerializableException.
 */
public class PoliticasComerciaisProduto implements Serializable {

	/**
	 * Each discount and surcharge variant has its own slot and is set on its own. An unset slot
	 * stays null, and callers must null-check the plain getters.
	 */
	public DescontoOuAcrescimoComercial politicaDescontoComercial;
	public DescontoOuAcrescimoComercial politicaDescontoComercialCC;
	public DescontoOuAcrescimoComercial politicaAcrescimoComercial;
	public DescontoOuAcrescimoComercial politicaAcrescimoComercialCC;
	public PrecoFixo politicaPrecoFixo;
	/**
	 * This list of quantity tiers is independent of the single politicaDescontoPorQuantidade
	 * below. Nothing in this class keeps the two in step.
	 */
	public List<DescontoOuAcrescimoPorQuantidade> listaPoliticasDescontoPorQuantidade;
	public DescontoOuAcrescimoPorQuantidade politicaDescontoPorQuantidade;
	public DescontoOuAcrescimoPorQuantidade politicaAcrescimoPorQuantidade;
	public AutorizacaoVenda politicaAutorizacaoVenda;
	/**
	 * These ceilings are primitives, so an instance that was never configured reports 0.0 rather
	 * than "unset".
	 */
	public double percentualMaximoDescontoComercial;
	public double percentualMaximoAcrescimoComercial;
	/**
	 * Only getListaPoliticasDescontoPorQuantidade consults this flag. Every other discount getter
	 * returns its value whether the flag is set or not.
	 */
	public boolean naoAplicarDesconto;
	/**
	 * This field is boxed, so null (never set) is distinct from code 0. Unboxing it into an int
	 * while it is null throws NullPointerException.
	 */
	public Integer codigoRestricaoVenda;
	/**
	 * This field has a setter but no getter in this class, so readers access the public field. It
	 * defaults to 0.
	 */
	public int codigoPoliticaCestaBasica;
	public DescontoOuAcrescimoComercial politicaDescontoComercialAA;
	public DescontoOuAcrescimoComercial politicaAcrescimoComercialAA;
	public List<CampanhaDesconto> listaCampanhasDesconto;
	public CampanhaDesconto politicaCampanhaDesconto;
	public List<PoliticaBrinde> politicasBrinde;
	public String motivoRestricaoVenda;
	public List<DescontoOuAcrescimoComercial> listaPoliticasDescontoOuAcrescimoComercialValor;
	public ComboContinuo comboContinuo;
	/**
	 * Read this through its getter, which replaces null with a fresh instance. A direct field read
	 * can still see null.
	 */
	public DescontoOuAcrescimoComercial maiorPoliticaDescontoComercial;
	public DescontoOuAcrescimoPorQuantidade politicaQuantidadeCC;

	/**
	 * This defaults to false until it is set explicitly.
	 */
	public boolean possuiCampanhaSQP;

	/**
	 * Every field keeps its Java default. Objects and lists are null, numbers are 0 and
	 * naoAplicarDesconto is false, so the quantity-tier list is returned normally.
	 */
	public PoliticasComerciaisProduto() {
	}

	/**
	 * For example, new PoliticasComerciaisProduto(true) followed by
	 * setListaPoliticasDescontoPorQuantidade(list) still yields null from the getter. The flag can
	 * only be changed afterwards through the public field.
	 */
	public PoliticasComerciaisProduto(final boolean naoAplicarDesconto) {
		this.naoAplicarDesconto = naoAplicarDesconto;
	}

	public Integer getCodigoRestricaoVenda() {
		return this.codigoRestricaoVenda;
	}

	public List<DescontoOuAcrescimoPorQuantidade> getListaPoliticasDescontoPorQuantidade() {
		// The flag is checked on every call rather than once when the list is stored. Clearing the
		// public field later therefore makes the stored list visible again. The getter returns
		// null rather than an empty list, so callers must handle null in both cases.
		if (this.naoAplicarDesconto) return null;
		return listaPoliticasDescontoPorQuantidade;
	}

	public double getPercentualMaximoAcrescimoComercial() {
		return percentualMaximoAcrescimoComercial;
	}

	public double getPercentualMaximoDescontoComercial() {
		return percentualMaximoDescontoComercial;
	}

	public DescontoOuAcrescimoComercial getPoliticaAcrescimoComercial() {
		return politicaAcrescimoComercial;
	}

	public DescontoOuAcrescimoComercial getPoliticaAcrescimoComercialCC() {
		return politicaAcrescimoComercialCC;
	}

	public DescontoOuAcrescimoPorQuantidade getPoliticaAcrescimoPorQuantidade() {
		return this.politicaAcrescimoPorQuantidade;
	}

	public AutorizacaoVenda getPoliticaAutorizacaoVenda() {
		return this.politicaAutorizacaoVenda;
	}

	public DescontoOuAcrescimoComercial getPoliticaDescontoComercial() {
		return this.politicaDescontoComercial;
	}

	public DescontoOuAcrescimoComercial getPoliticaDescontoComercialCC() {
		return this.politicaDescontoComercialCC;
	}

	public DescontoOuAcrescimoPorQuantidade getPoliticaDescontoPorQuantidade() {
		return this.politicaDescontoPorQuantidade;
	}

	public PrecoFixo getPoliticaPrecoFixo() {
		return this.politicaPrecoFixo;
	}

	/**
	 * This stores the code as given, with no range check.
	 */
	public void setCodigoPoliticaCestaBasica(final int codigoPoliticaCestaBasica) {
		this.codigoPoliticaCestaBasica = codigoPoliticaCestaBasica;
	}

	/**
	 * This accepts null, which clears any earlier restriction code.
	 */
	public void setCodigoRestricaoVenda(final Integer codigoRestricaoVenda) {
		this.codigoRestricaoVenda = codigoRestricaoVenda;
	}

	/**
	 * The list reference is stored as it is, whatever the value of naoAplicarDesconto. Later
	 * changes the caller makes to the list show up here.
	 */
	public void setListaPoliticasDescontoPorQuantidade(final List<DescontoOuAcrescimoPorQuantidade> listaPoliticasDescontoPorQuantidade) {
		this.listaPoliticasDescontoPorQuantidade = listaPoliticasDescontoPorQuantidade;
	}

	public void setPercentualMaximoAcrescimoComercial(final double percentualMaximoAcrescimoComercial) {
		this.percentualMaximoAcrescimoComercial = percentualMaximoAcrescimoComercial;
	}

	public void setPercentualMaximoDescontoComercial(final double percentualMaximoDescontoComercial) {
		this.percentualMaximoDescontoComercial = percentualMaximoDescontoComercial;
	}

	public void setPoliticaAcrescimoComercial(final DescontoOuAcrescimoComercial politicaAcrescimoComercial) {
		this.politicaAcrescimoComercial = politicaAcrescimoComercial;
	}

	public void setPoliticaAcrescimoComercialCC(final DescontoOuAcrescimoComercial politicaAcrescimoComercialCC) {
		this.politicaAcrescimoComercialCC = politicaAcrescimoComercialCC;
	}

	public void setPoliticaAcrescimoPorQuantidade(final DescontoOuAcrescimoPorQuantidade politicaAcrescimoPorQuantidade) {
		this.politicaAcrescimoPorQuantidade = politicaAcrescimoPorQuantidade;
	}

	public void setPoliticaAutorizacaoVenda(final AutorizacaoVenda politicaAutorizacaoVenda) {
		this.politicaAutorizacaoVenda = politicaAutorizacaoVenda;
	}

	public void setPoliticaDescontoComercial(final DescontoOuAcrescimoComercial politicaDescontoComercial) {
		this.politicaDescontoComercial = politicaDescontoComercial;
	}

	public void setPoliticaDescontoComercialCC(final DescontoOuAcrescimoComercial politicaDescontoComercialCC) {
		this.politicaDescontoComercialCC = politicaDescontoComercialCC;
	}

	public void setPoliticaDescontoPorQuantidade(final DescontoOuAcrescimoPorQuantidade politicaDescontoPorQuantidade) {
		this.politicaDescontoPorQuantidade = politicaDescontoPorQuantidade;
	}

	public void setPoliticaPrecoFixo(final PrecoFixo politicaPrecoFixo) {
		this.politicaPrecoFixo = politicaPrecoFixo;
	}

	public DescontoOuAcrescimoComercial getPoliticaDescontoComercialAA() {
		return this.politicaDescontoComercialAA;
	}

	public void setPoliticaDescontoComercialAA(final DescontoOuAcrescimoComercial politicaDescontoComercialAA) {
		this.politicaDescontoComercialAA = politicaDescontoComercialAA;
	}

	public DescontoOuAcrescimoComercial getPoliticaAcrescimoComercialAA() {
		return this.politicaAcrescimoComercialAA;
	}

	public void setPoliticaAcrescimoComercialAA(final DescontoOuAcrescimoComercial politicaAcrescimoComercialAA) {
		this.politicaAcrescimoComercialAA = politicaAcrescimoComercialAA;
	}

	public List<CampanhaDesconto> getListaCampanhasDesconto() {
		return listaCampanhasDesconto;
	}

	public void setListaCampanhasDesconto(final List<CampanhaDesconto> listaCampanhasDesconto) {
		this.listaCampanhasDesconto = listaCampanhasDesconto;
	}

	public CampanhaDesconto getPoliticaCampanhaDesconto() {
		return politicaCampanhaDesconto;
	}

	public void setPoliticaCampanhaDesconto(final CampanhaDesconto politicaCampanhaDesconto) {
		this.politicaCampanhaDesconto = politicaCampanhaDesconto;
	}

	public List<PoliticaBrinde> getPoliticasBrinde() {
		return politicasBrinde;
	}

	public void setPoliticasBrinde(final List<PoliticaBrinde> politicasBrinde) {
		this.politicasBrinde = politicasBrinde;
	}

	public String getMotivoRestricaoVenda() {
		return motivoRestricaoVenda;
	}

	public void setMotivoRestricaoVenda(final String motivoRestricaoVenda) {
		this.motivoRestricaoVenda = motivoRestricaoVenda;
	}

	public List<DescontoOuAcrescimoComercial> getListaPoliticasDescontoOuAcrescimoComercialValor() {
		return listaPoliticasDescontoOuAcrescimoComercialValor;
	}

	public void setListaPoliticasDescontoOuAcrescimoComercialValor(final List<DescontoOuAcrescimoComercial> listaPoliticasDescontoOuAcrescimoComercialValor) {
		this.listaPoliticasDescontoOuAcrescimoComercialValor = listaPoliticasDescontoOuAcrescimoComercialValor;
	}

	public ComboContinuo getComboContinuo() {
		return comboContinuo;
	}

	public void setComboContinuo(final ComboContinuo comboContinuo) {
		this.comboContinuo = comboContinuo;
	}

	public DescontoOuAcrescimoComercial getMaiorPoliticaDescontoComercial() {
		// The first call with a null field creates a default instance and stores it. Later calls
		// return that same object, so edits made to it persist. Calling the setter with null makes
		// the next get create a fresh instance.
		if (maiorPoliticaDescontoComercial == null)
			maiorPoliticaDescontoComercial = new DescontoOuAcrescimoComercial();
		return maiorPoliticaDescontoComercial;
	}

	public void setMaiorPoliticaDescontoComercial(final DescontoOuAcrescimoComercial maiorPoliticaDescontoComercial) {
		this.maiorPoliticaDescontoComercial = maiorPoliticaDescontoComercial;
	}

	public DescontoOuAcrescimoPorQuantidade getPoliticaQuantidadeCC() {
		return politicaQuantidadeCC;
	}

	public void setPoliticaQuantidadeCC(final DescontoOuAcrescimoPorQuantidade politicaQuantidadeCC) {
		this.politicaQuantidadeCC = politicaQuantidadeCC;
	}

	public boolean isPossuiCampanhaSQP() {
		return possuiCampanhaSQP;
	}

	public void setPossuiCampanhaSQP(final boolean possuiCampanhaSQP) {
		this.possuiCampanhaSQP = possuiCampanhaSQP;
	}
}
