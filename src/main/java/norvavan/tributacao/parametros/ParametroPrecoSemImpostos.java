/*
 * Gathers pricing and tax inputs for a price-without-taxes calculation on top of AvaliaUF,
 * exposing them as public fields plus accessors. Most numeric setters accept a boxed Double and
 * turn null into 0, so callers can pass nullable values straight in. porcentagemBaseReducaoST and
 * percRedBaseICMS fall back to 1 instead. The class only stores values. The nested paramST and
 * paramSTFonte objects are exposed only through getters, so they stay null unless the public
 * fields are assigned directly.
 */
package norvavan.tributacao.parametros;

import norvavan.tributacao.AvaliaUF;

public class ParametroPrecoSemImpostos extends AvaliaUF {

	public double precoVenda;
	public double precoSemImpostos;
	/**
	 * A default of 0 here matches what the null-tolerant setters store, so an unset field and a
	 * field set to null read the same.
	 */
	public double pauta = 0;
	public double IVA = 0;
	public double pesoBruto = 0;
	public double valorIPIPorKgVenda;
	public double porcentagemIPI;
	public double valorPautaIPIVenda;
	public double porcentagemDiferencaAliquotas = 0;
	public double aliquotaICMS1 = 0;
	public double aliquotaICMS2 = 0;
	/**
	 * Starts at 1, the same value its setter falls back to for null or non-positive input.
	 */
	public double porcentagemBaseReducaoST = 1;
	public double porcentagemBaseSTRJ = 0;
	public double precoMaximoConsumidor = 0;

	public boolean usarValorUltimaEntradaST;
	public boolean usarValorUltimaEntradaST2;
	public boolean usarValorUltimaEntradaMedioBaseST;
	public boolean usaPMCBaseST;

	public boolean calcularSTComIPI;

	public double valorUltimaEntrada;

	/**
	 * No setter exists for this flag. It changes only when the public field is assigned, and
	 * isDefinePrecoTabelaBase just reads it.
	 */
	public boolean definePrecoTabelaBase = false;

	public boolean isDefinePrecoTabelaBase() {
		return definePrecoTabelaBase;
	}

	/**
	 * Starts at 0.0 when never set, but setPercRedBaseICMS(null) stores 1, so an untouched field
	 * and one explicitly set to null read differently.
	 */
	public double percRedBaseICMS;

	public boolean compararPautaComST;
	
	public boolean precoFixo;
	
	public double aliqcFECP;
	
	public double vlPrecoFixo = 0;
	
	public boolean considerarPrecoFixo = false;
	
	/**
	 * Starts as an empty string. setFormula stores its argument as given, so passing null replaces
	 * the empty default with null.
	 */
	public String formula = "";
	
	/**
	 * Has setUtilizaMotor but no getter, so readers go through the public field.
	 */
	public boolean utilizaMotor;
	
	/**
	 * Both nested parameter objects have getters only and start null. Callers must assign the
	 * public fields before reading through getParamST or getParamSTFonte.
	 */
	public ParametroST paramST;
	
	public ParametroSTFonte paramSTFonte;
	
	/**
	 * This capitalised field has only an is-getter, so it stays false unless the public field is
	 * assigned directly.
	 */
	public boolean Definindoprecobase;

	public double getAliquotaICMS1() {
		return aliquotaICMS1;
	}

	public double getAliquotaICMS2() {
		return aliquotaICMS2;
	}

	public double getIVA() {
		return IVA;
	}

	public double getPauta() {
		return pauta;
	}

	public double getPesoBruto() {
		return pesoBruto;
	}

	public double getPorcentagemBaseReducaoST() {
		return porcentagemBaseReducaoST;
	}

	public double getPorcentagemDiferencaAliquotas() {
		return porcentagemDiferencaAliquotas;
	}

	public double getPorcentagemIPI() {
		return porcentagemIPI;
	}

	public double getPorcentagemBaseSTRJ() {
		return porcentagemBaseSTRJ;
	}

	public double getPrecoMaximoConsumidor() {
		return precoMaximoConsumidor;
	}

	public double getPrecoSemImpostos() {
		return precoSemImpostos;
	}

	public double getPrecoVenda() {
		return precoVenda;
	}

	public double getValorIPIPorKgVenda() {
		return valorIPIPorKgVenda;
	}

	public double getValorPautaIPIVenda() {
		return valorPautaIPIVenda;
	}

	public double getValorUltimaEntrada() {
		return valorUltimaEntrada;
	}

	public boolean isCalcularSTComIPI() {
		return calcularSTComIPI;
	}

	public boolean isUsaPMCBaseST() {
		return usaPMCBaseST;
	}

	public boolean isUsarValorUltimaEntradaMedioBaseST() {
		return usarValorUltimaEntradaMedioBaseST;
	}

	public boolean isUsarValorUltimaEntradaST() {
		return usarValorUltimaEntradaST;
	}

	public boolean isUsarValorUltimaEntradaST2() {
		return usarValorUltimaEntradaST2;
	}

	/**
	 * The boxed parameter lets callers pass a nullable value. Null is stored as 0 because the
	 * primitive field cannot hold null, and the same pattern repeats in the Double setters below.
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

	public void setCalcularSTComIPI(boolean calcularSTComIPI) {
		this.calcularSTComIPI = calcularSTComIPI;
	}

	public void setIVA(Double iVA) {
		if (iVA == null) {
			IVA = 0;
		}
		else {
			IVA = iVA;
		}
		
	}

	public void setPauta(Double pauta) {
		if (pauta == null) {
			this.pauta = 0;
		}
		else {
			this.pauta = pauta;
		}
		
	}

	public void setPesoBruto(Double pesoBruto) {
		if (pesoBruto == null) {
			this.pesoBruto = 0;
		}
		else {
			this.pesoBruto = pesoBruto;
		}
		
	}

	/**
	 * Only a positive value is kept: null, 0 or a negative value all become 1. For example, 0.8 is
	 * stored as 0.8, while 0 or -0.5 becomes 1.
	 */
	public void setPorcentagemBaseReducaoST(Double porcentagemBaseReducaoST) {
		if (porcentagemBaseReducaoST != null && porcentagemBaseReducaoST > 0) {
			this.porcentagemBaseReducaoST = porcentagemBaseReducaoST;
		}
		else {
			this.porcentagemBaseReducaoST = 1;
		}
		
	}

	public void setPorcentagemDiferencaAliquotas(Double porcentagemDiferencaAliquotas) {
		if (porcentagemDiferencaAliquotas == null) {
			this.porcentagemDiferencaAliquotas = 0;
		}
		else {
			this.porcentagemDiferencaAliquotas = porcentagemDiferencaAliquotas;
		}
		
	}

	public void setPorcentagemIPI(Double porcentagemIPI) {
		if (porcentagemIPI == null) {
			this.porcentagemIPI = 0;
		}
		else {
			this.porcentagemIPI = porcentagemIPI;
		}
		
	}

	public void setPorcentagemBaseSTRJ(Double porcentagemBaseSTRJ) {
		if (porcentagemBaseSTRJ == null) {
			this.porcentagemBaseSTRJ = 0;
		}
		else {
			this.porcentagemBaseSTRJ = porcentagemBaseSTRJ;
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

	public void setPrecoSemImpostos(Double precoSemImpostos) {
		if (precoSemImpostos == null) {
			this.precoSemImpostos = 0;
		}
		else {
			this.precoSemImpostos = precoSemImpostos;
		}
		
	}

	public void setPrecoVenda(Double precoVenda) {
		if (precoVenda == null) {
			this.precoVenda = 0;
		}
		else {
			this.precoVenda = precoVenda;
		}
		
	}

	public void setUsaPMCBaseST(boolean usaPMCBaseST) {
		this.usaPMCBaseST = usaPMCBaseST;
	}

	public void setUsarValorUltimaEntradaMedioBaseST(boolean usarValorUltimaEntradaMedioBaseST) {
		this.usarValorUltimaEntradaMedioBaseST = usarValorUltimaEntradaMedioBaseST;
	}

	public void setUsarValorUltimaEntradaST(boolean usarValorUltimaEntradaST) {
		this.usarValorUltimaEntradaST = usarValorUltimaEntradaST;
	}

	public void setUsarValorUltimaEntradaST2(boolean usarValorUltimaEntradaST2) {
		this.usarValorUltimaEntradaST2 = usarValorUltimaEntradaST2;
	}

	public void setValorIPIPorKgVenda(Double valorIPIPorKgVenda) {
		if (valorIPIPorKgVenda == null) {
			this.valorIPIPorKgVenda = 0;
		}
		else {
			this.valorIPIPorKgVenda = valorIPIPorKgVenda;
		}
		
	}

	public void setValorPautaIPIVenda(Double valorPautaIPIVenda) {
		if (valorPautaIPIVenda == null) {
			this.valorPautaIPIVenda = 0;
		}
		else {
			this.valorPautaIPIVenda = valorPautaIPIVenda;
		}
		
	}

	public void setValorUltimaEntrada(Double valorUltimaEntrada) {
		if (valorUltimaEntrada == null) {
			this.valorUltimaEntrada = 0;
		}
		else {
			this.valorUltimaEntrada = valorUltimaEntrada;
		}
		
	}

	public double getPercRedBaseICMS() {
		return percRedBaseICMS;
	}

	/**
	 * Unlike the other nullable setters here, null becomes 1 rather than 0. Any non-null value,
	 * including 0 or a negative, is stored unchanged.
	 */
	public void setPercRedBaseICMS(Double percRedBaseICMS) {
		if (percRedBaseICMS == null) {
			this.percRedBaseICMS = 1;
		}
		else {
			this.percRedBaseICMS = percRedBaseICMS;
		}
		
	}

	public boolean isCompararPautaComST() {
		return compararPautaComST;
	}

	public void setCompararPautaComST(boolean compararPautaComST) {
		this.compararPautaComST = compararPautaComST;
	}

	public boolean isPrecoFixo() {
		return precoFixo;
	}

	public void setPrecoFixo(boolean precoFixo) {
		this.precoFixo = precoFixo;
	}

	public double getAliqcFECP() {
		return aliqcFECP;
	}

	/**
	 * Takes a primitive double, so there is no null handling; the same holds for setVlPrecoFixo.
	 */
	public void setAliqcFECP(double aliqcFECP) {
		this.aliqcFECP = aliqcFECP;
	}

	public double getVlPrecoFixo() {
		return vlPrecoFixo;
	}

	public void setVlPrecoFixo(double vlPrecoFixo) {
		this.vlPrecoFixo = vlPrecoFixo;
	}

	public boolean isConsiderarPrecoFixo() {
		return considerarPrecoFixo;
	}

	public void setConsiderarPrecoFixo(boolean considerarPrecoFixo) {
		this.considerarPrecoFixo = considerarPrecoFixo;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public boolean isDefinindoprecobase() {
		return Definindoprecobase;
	}

	public ParametroST getParamST() {
		return paramST;
	}

	public ParametroSTFonte getParamSTFonte() {
		return paramSTFonte;
	}

	public void setUtilizaMotor(boolean utilizaMotor) {
		this.utilizaMotor = utilizaMotor;
	}


}
