/*
 * Holds the inputs of an ST calculation on top of AvaliaUF as public fields with accessors.
 * Setters taking a boxed Double store 0 for null. porcentagemBaseRedST falls back to 1 for null or
 * non-positive input, and percBaseRedICMS falls back to 1 for non-positive input. Three Boolean
 * wrapper flags start null, so readers must check them before unboxing. produtoImportadoValue,
 * agregarIpiCalculoST and codicm have setters but no getters and are read through the public
 * fields.
 */
package norvavan.tributacao.parametros;

import norvavan.tributacao.AvaliaUF;

public class ParametroST extends AvaliaUF {

	public double     pauta                         = 0;
	public double     iva                           = 0;
	public double     aliquotaICMS1                 = 0;
	public double     aliquotaICMS2                 = 0;
	public double     porcentagemBaseRedST          = 1;
	/**
	 * Defaults to 2 decimal places. The setter accepts any int, including 0 or a negative, without
	 * checks.
	 */
	public int        numeroCasasDecVenda           = 2;
	public double     custoNFSemST                  = 0;
	public double     percBaseSTRJ                  = 0;
	public double     precoMaximoConsumidor         = 0;
	public String     produtoImportadoValue;
	public boolean    usaPMCBaseST;
	public boolean    agregarIpiCalculoST;
	public double     valorUltEntrada               = 0;
	/**
	 * These wrapper flags start null, and their setters store null as given. Unboxing one in a
	 * condition throws NullPointerException unless a value was set.
	 */
	public Boolean    usarValorUltimaEntradaMediaBaseST;
	public String     tipoCalculoST;
	public Boolean    usaValorUltEntBaseST;
	public Boolean    usaValorUltEntBaseST2;
	/**
	 * Unlike the other wrappers, this one starts as false, but setCalculoStMt(null) can still make
	 * it null.
	 */
	public Boolean    calculoStMt                   = false;
	public boolean    compararPautaComST;
	public double     mva                           = 0;
	/**
	 * Starts at 0.0 until setPercBaseRedICMS runs, and that setter never stores a value less than
	 * or equal to 0.
	 */
	public double     percBaseRedICMS;
	public double     percCargaTributariaMedia      = 0;
	/**
	 * Empty string by default; setFormula keeps whatever it receives, null included.
	 */
	public String     formula                       = "";
	public double     precoSemImposto               = 0;
	/**
	 * Setter only, with no getter, so readers use the public field.
	 */
	public double     codicm                        = 0;
	public double     indiceComBaseSTMG;

	public double vlUltEntMes;
	
	public double getAliquotaICMS1() {
		return aliquotaICMS1;
	}

	public double getAliquotaICMS2() {
		return aliquotaICMS2;
	}

	public double getCustoNFSemST() {
		return custoNFSemST;
	}

	public double getIva() {
		return iva;
	}

	public int getNumeroCasasDecVenda() {
		return numeroCasasDecVenda;
	}

	public double getPauta() {
		return pauta;
	}

	public double getPercBaseSTRJ() {
		return percBaseSTRJ;
	}

	public double getPorcentagemBaseRedST() {
		return porcentagemBaseRedST;
	}

	public double getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public String getTipoCalculoST() {
		return tipoCalculoST;
	}

	public Boolean getUsarValorUltimaEntradaMediaBaseST() {
		return usarValorUltimaEntradaMediaBaseST;
	}

	public Boolean getUsaValorUltEntBaseST() {
		return usaValorUltEntBaseST;
	}

	public Boolean getUsaValorUltEntBaseST2() {
		return usaValorUltEntBaseST2;
	}

	public double getValorUltEntrada() {
		return valorUltEntrada;
	}

	public boolean isUsaPMCBaseST() {
		return usaPMCBaseST;
	}

	public void setAgregarIpiCalculoST(boolean agregarIpiCalculoST) {
		this.agregarIpiCalculoST = agregarIpiCalculoST;
	}

	/**
	 * Null becomes 0 because the field is primitive. The same mapping applies to every boxed
	 * Double setter below except setPorcentagemBaseRedST.
	 */
	public void setAliquotaICMS1(Double aliquotaICMS1) {
		if (aliquotaICMS1 == null) {
			this.aliquotaICMS1 = 0;
		}
		else {
			this.aliquotaICMS1 = aliquotaICMS1;
		}

	}

	public void setAliquotaICMS2(Double aliquotaICMS2) {
		if (aliquotaICMS2 == null) {
			this.aliquotaICMS2 = 0;
		}
		else {
			this.aliquotaICMS2 = aliquotaICMS2;
		}

	}

	public void setCustoNFSemST(Double custoNFSemST) {
		if (custoNFSemST == null) {
			this.custoNFSemST = 0;
		}
		else {
			this.custoNFSemST = custoNFSemST;
		}

	}

	public void setIva(Double iva) {
		if (iva == null) {
			this.iva = 0;
		}
		else {
			this.iva = iva;
		}

	}

	public void setNumeroCasasDecVenda(int numeroCasasDecVenda) {
		this.numeroCasasDecVenda = numeroCasasDecVenda;
	}

	public void setPauta(Double pauta) {
		if (pauta == null) {
			this.pauta = 0;
		}
		else {
			this.pauta = pauta;
		}

	}

	public void setPercBaseSTRJ(Double percBaseSTRJ) {
		if (percBaseSTRJ == null) {
			this.percBaseSTRJ = 0;
		}
		else {
			this.percBaseSTRJ = percBaseSTRJ;
		}

	}

	/**
	 * Keeps only positive values. For example, 0.6 is stored, while null, 0 or -1 all become 1,
	 * matching the field's default.
	 */
	public void setPorcentagemBaseRedST(Double porcentagemBaseRedST) {
		if (porcentagemBaseRedST != null && porcentagemBaseRedST > 0) {
			this.porcentagemBaseRedST = porcentagemBaseRedST;
		}
		else {
			this.porcentagemBaseRedST = 1;
		}

	}

	public void setPrecoMaximoConsumidor(Double precoMaximoConsumidor) {
		if (precoMaximoConsumidor == null) {
			this.precoMaximoConsumidor = 0;
		}
		else {
			this.precoMaximoConsumidor = precoMaximoConsumidor;
		}

	}

	public void setProdutoImportadoValue(String produtoImportadoValue) {
		this.produtoImportadoValue = produtoImportadoValue;
	}

	public void setTipoCalculoST(String tipoCalculoST) {
		this.tipoCalculoST = tipoCalculoST;
	}

	public void setUsaPMCBaseST(boolean usaPMCBaseST) {
		this.usaPMCBaseST = usaPMCBaseST;
	}

	public void setUsarValorUltimaEntradaMediaBaseST(Boolean usarValorUltimaEntradaMediaBaseST) {
		this.usarValorUltimaEntradaMediaBaseST = usarValorUltimaEntradaMediaBaseST;
	}

	public void setUsaValorUltEntBaseST(Boolean usaValorUltEntBaseST2) {
		this.usaValorUltEntBaseST = usaValorUltEntBaseST2;
	}

	public void setUsaValorUltEntBaseST2(Boolean usaValorUltEntBaseST2) {
		this.usaValorUltEntBaseST2 = usaValorUltEntBaseST2;
	}

	public void setValorUltEntrada(Double valorUltEntrada) {
		if (valorUltEntrada == null) {
			this.valorUltEntrada = 0;
		}
		else {
			this.valorUltEntrada = valorUltEntrada;
		}

	}

	public double getPercCargaTributariaMedia() {
		return percCargaTributariaMedia;
	}

	public void setPercCargaTributariaMedia(double percCargaTributariaMedia) {
		this.percCargaTributariaMedia = percCargaTributariaMedia;
	}

	/**
	 * mva and iva are separate fields, so setting one leaves the other unchanged. setMva takes a
	 * primitive, so there is no null mapping.
	 */
	public double getMva() {
		return mva;
	}

	public void setMva(double mva) {
		this.mva = mva;
	}

	public Boolean isCalculoStMt() {
		return calculoStMt;
	}

	public void setCalculoStMt(Boolean calculoStMt) {
		this.calculoStMt = calculoStMt;
	}

	public boolean isCompararPautaComST() {
		return compararPautaComST;
	}

	public void setCompararPautaComST(boolean compararPautaComST) {
		this.compararPautaComST = compararPautaComST;
	}

	public double getPercBaseRedICMS() {
		return percBaseRedICMS;
	}

	/**
	 * Takes a primitive, so null cannot arrive. Zero or a negative value becomes 1; for example, 0
	 * becomes 1 while 0.7 stays 0.7.
	 */
	public void setPercBaseRedICMS(double percBaseRedICMS) {
		if (percBaseRedICMS > 0) {
			this.percBaseRedICMS = percBaseRedICMS;
		}
		else {
			this.percBaseRedICMS = 1;
		}

	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setCodicm(double codicm) {
		this.codicm = codicm;
	}

	public double getPrecoSemImposto() {
		return precoSemImposto;
	}

	public void setPrecoSemImposto(double precoSemImposto) {
		this.precoSemImposto = precoSemImposto;
	}

	public double getIndiceComBaseSTMG() {
		return indiceComBaseSTMG;
	}

	/**
	 * A plain store with no range check; the field starts at 0.0.
	 */
	public void setIndiceComBaseSTMG(double indiceComBaseSTMG) {
		this.indiceComBaseSTMG = indiceComBaseSTMG;
	}

	public double getVlUltEntMes() {
		return vlUltEntMes;
	}

	/**
	 * A plain store with no range check; vlUltEntMes is independent of valorUltEntrada and starts
	 * at 0.0.
	 */
	public void setVlUltEntMes(double vlUltEntMes) {
		this.vlUltEntMes = vlUltEntMes;
	}	
	
	
}
