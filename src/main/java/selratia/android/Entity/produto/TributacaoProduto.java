package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Tax parameters for one product. Every field is public, so other code may read and write it
 * directly and skip the few getters that add behaviour: lazy creation of the four parameter
 * objects, an empty map in place of null, and the mapping of 1 to 0 for percDescontoIsentoICMS.
 * The four nested parameter classes are inner (non-static) classes. Each instance keeps a
 * reference to this enclosing object, so serializing one of them also serializes the whole
 * TributacaoProduto.
 */
public class TributacaoProduto implements Serializable {

  public ParamIPI ipi;
  public ParamPISCofins pisCofins;
  public ParamST st;
  public ParamSUFRAMA suframa;
  /**
   * These boxed Double fields start as null, which means no value was set, and their getters
   * return null unchanged. Check for null before unboxing into a double, or a NullPointerException
   * is thrown.
   */
  public Double codIcmPF;
  public Double codIcmPJ;
  public Double codIcmRural;
  public Double codIcmDifer;
  public Double codIcmSimplesNacional;
  public Double codIcmTabSimpNasc;
  public Double codIcmTAB;
  public Double codIcmTABPF;
  public Double codIcmTABBonif;
  public Double codIcmTABPFBonif;
  /**
   * Both fiscal codes are boxed Integers, so they are null until set.
   */
  public Integer codFiscal;
  public Integer codFiscalInterestadual;
  public String sitTributaria;
  /**
   * This field keeps the raw stored value. Only getPercDescontoIsentoICMS applies the mapping of 1
   * to 0, so code that reads the field directly sees 1.
   */
  public double percDescontoIsentoICMS;
  /**
   * These two fields are separate from the fields of the same name in ParamPISCofins. The setters
   * on this class write only these fields and never touch pisCofins. This class has no getter for
   * them.
   */
  public double percDescontoPIS;
  public double percDescontoCofins;
  public double percDescontoCusto;
  public double percAcrescimoPessoaFisica;
  public boolean aplicaAcrescimoPessoaJuridicaIsenta;
  public double percReducaoBase;
  public double percacrescbenffis;
  /**
   * This flag is independent of aplicaAcrescimoPessoaJuridicaIsenta. Setting one never changes the
   * other.
   */
  public boolean aplicaAcresPFJuridica;

  /**
   * @return the aplicaAcresPFJuridica
   */
	public boolean isAplicaAcresPFJuridica() {
		return aplicaAcresPFJuridica;
	}

  /**
   * @param aplicaAcresPFJuridica the aplicaAcresPFJuridica to set
   */
	public void setAplicaAcresPFJuridica(boolean aplicaAcresPFJuridica) {
		this.aplicaAcresPFJuridica = aplicaAcresPFJuridica;
	}

  public double percAcrescimoFUNCEP;
  /**
   * The field name starts with a capital letter. The setter's parameter differs only in case, so
   * the plain assignment in setPercDescRepasse still reaches the field.
   */
  public double PercDescRepasse;
  /**
   * This is boxed, so it is null until set, like the codIcm fields.
   */
  public Double percDiferencaAliquotas;
  public String tipoCalculoGNRE;
  /**
   * The formula strings start as empty strings rather than null, so a fresh instance can be passed
   * to String methods. A setter can still store null.
   */
  public String formula="";
  public String formulabasest="";
  public String formulast="";
  public String formulaipi="";
  public String formulafecp="";
  /**
   * These are two separate codes, and both default to 0. Nothing in this class keeps them in step.
   */
  public int codST;
  public int codSTPrecificacao;
  public boolean usaIsencaoICMSVP;
  public String formulaBaseFecp = ""; 
  /**
   * @return the formulaBaseFecp
   */
	public String getFormulaBaseFecp() {
		return formulaBaseFecp;
	}

  /**
   * @param formulaBaseFecp the formulaBaseFecp to set
   */
	public void setFormulaBaseFecp(String formulaBaseFecp) {
		this.formulaBaseFecp = formulaBaseFecp;
	}

public String formulaSubstituida="";
public String formulaSubstituidaTabelaBase="";
  
  /**
   * All three variable maps are null until a setter or a direct assignment fills them.
   */
  public HashMap<String, String> variaveisTributacao;
  /**
   * @return the variaveisTributacaoVenda
   */
	public HashMap<String, String> getVariaveisTributacaoVenda() {
		// Unlike the other two map getters, this one returns null when the map was never set.
		return variaveisTributacaoVenda;
	}

  /**
   * @param variaveisTributacaoVenda the variaveisTributacaoVenda to set
   */
	public void setVariaveisTributacaoVenda(HashMap<String, String> variaveisTributacaoVenda) {
		this.variaveisTributacaoVenda = variaveisTributacaoVenda;
	}

  public HashMap<String, String> variaveisTributacaoVenda;
  public HashMap<String, String> variaveisTributacaoReverso;
  /**

   * @return the formulaSubstituidaTabelaBase
   */
	public String getFormulaSubstituidaTabelaBase() {
		return formulaSubstituidaTabelaBase;
	}

  /**
   * @param formulaSubstituidaTabelaBase the formulaSubstituidaTabelaBase to set
   */
	public void setFormulaSubstituidaTabelaBase(String formulaSubstituidaTabelaBase) {
		this.formulaSubstituidaTabelaBase = formulaSubstituidaTabelaBase;
	}

  /**
   * @return the formulaSubstituida
   */
	public String getFormulaSubstituida() {
		return formulaSubstituida;
	}

  /**
   * @param formulaSubstituida the formulaSubstituida to set
   */
	public void setFormulaSubstituida(String formulaSubstituida) {
		this.formulaSubstituida = formulaSubstituida;
	}

	/**
   * @return the variaveisTributacao
   */
	public HashMap<String, String> getVariaveisTributacao() {
		// When the field is null, a new empty map is returned but not stored. Entries added to
		// that map are lost and the field stays null, so call setVariaveisTributacao to keep them.
		if (variaveisTributacao == null) {
			return new HashMap<String, String>();
		} else {
			return variaveisTributacao;
		}

	}

  /**
   * @param variaveisTributacao the variaveisTributacao to set
   */
	public void setVariaveisTributacao(HashMap<String, String> variaveisTributacao) {
		this.variaveisTributacao = variaveisTributacao;
	}

  /**
   * @return the variaveisTributacaoReverso
   */
	public HashMap<String, String> getVariaveisTributacaoReverso() {
		// This follows the same rule as getVariaveisTributacao: the empty map returned for null is
		// not stored in the field.
		if (variaveisTributacaoReverso == null) {
			return new HashMap<String, String>();
		} else {
			return variaveisTributacaoReverso;
		}

	}

  /**
   * @param variaveisTributacaoReverso the variaveisTributacaoReverso to set
   */
	public void setVariaveisTributacaoReverso(HashMap<String, String> variaveisTributacaoReverso) {
		this.variaveisTributacaoReverso = variaveisTributacaoReverso;
	}

  /**
   * @return the formula
   */
	public String getFormula() {
		return formula;
	}

  /**
   * @param formula the formula to set
   */
	public void setFormula(String formula) {
		this.formula = formula;
	}

  /**
   * @return the formulabasest
   */
	public String getFormulabasest() {
		return formulabasest;
	}

  /**
   * @param formulabasest the formulabasest to set
   */
	public void setFormulabasest(String formulabasest) {
		this.formulabasest = formulabasest;
	}

  /**
   * @return the formulast
   */
	public String getFormulast() {
		return formulast;
	}

  /**
   * @param formulast the formulast to set
   */
	public void setFormulast(String formulast) {
		this.formulast = formulast;
	}

  /**
   * @return the formulaipi
   */
	public String getFormulaipi() {
		return formulaipi;
	}

  /**
   * @param formulaipi the formulaipi to set
   */
	public void setFormulaipi(String formulaipi) {
		this.formulaipi = formulaipi;
	}

  /**
   * @return the formulafecp
   */
	public String getFormulafecp() {
		return formulafecp;
	}

  /**
   * @param formulafecp the formulafecp to set
   */
	public void setFormulafecp(String formulafecp) {
		this.formulafecp = formulafecp;
	}

	/**
	 * This class has no setter for this flag, so it is written through the public field. It is
	 * read back through isAgregarIPICalculoST, whose name differs from the field's in case.
	 */
	public boolean agregaripicalculost;
  /**
   * @return the usaIsencaoICMSVP
   */
	public boolean isUsaIsencaoICMSVP() {
		return usaIsencaoICMSVP;
	}

  /**
   * @param usaIsencaoICMSVP the usaIsencaoICMSVP to set
   */
	public void setUsaIsencaoICMSVP(boolean usaIsencaoICMSVP) {
		this.usaIsencaoICMSVP = usaIsencaoICMSVP;
	}

	public boolean isAgregarIPICalculoST() {
		return agregaripicalculost;
	}

	/**
	 * @param percReducaoBase the percReducaoBase to set
	 */
	public void setPercReducaoBase(double percReducaoBase) {
		this.percReducaoBase = percReducaoBase;
	}

	/**
	 * @return the percReducaoBase
	 */
	public double getPercReducaoBase() {
		return percReducaoBase;
	}
  /**
   * @return the percAcrescimoFUNCEP
   */
	public double getPercAcrescimoFUNCEP() {
		return percAcrescimoFUNCEP;
	}

  /**
   * @param percAcrescimoFUNCEP the percAcrescimoFUNCEP to set
   */
	public void setPercAcrescimoFUNCEP(double percAcrescimoFUNCEP) {
		this.percAcrescimoFUNCEP = percAcrescimoFUNCEP;
	}

	/**
	 * @return the codFiscal
	 */
	public Integer getCodFiscal() {
		return codFiscal;
	}

	/**
	 * @return the codFiscalInterestadual
	 */
	public Integer getCodFiscalInterestadual() {
		return codFiscalInterestadual;
	}

	public double getPercDescRepasse() {
		return PercDescRepasse;
	}

	public void setPercDescRepasse(double percDescRepasse) {
		PercDescRepasse = percDescRepasse;
	}

	/**
	 * @return the codIcmPF
	 */
	public Double getCodIcmPF() {
		return codIcmPF;
	}

	/**
	 * @return the codIcmPJ
	 */
	public Double getCodIcmPJ() {
		return codIcmPJ;
	}

	/**
	 * @return the codIcmRural
	 */
	public Double getCodIcmRural() {
		return codIcmRural;
	}

  /**
   * @param codIcmRural the codIcmRural to set
   */
	public void setCodIcmRural(Double codIcmRural) {
		this.codIcmRural = codIcmRural;
	}

	/**
	 * @return the codIcmTAB
	 */
	public Double getCodIcmTAB() {
		return codIcmTAB;
	}

	/**
	 * @return the codIcmTABPF
	 */
	public Double getCodIcmTABPF() {
		return codIcmTABPF;
	}

  /**
   * @param codIcmSimplesNacional the codIcmSimplesNacional to set
   */
	public void setCodIcmSimplesNacional(Double codIcmSimplesNacional) {
		this.codIcmSimplesNacional = codIcmSimplesNacional;
	}

	public Double getCodIcmTabSimpNasc() {
		return codIcmTabSimpNasc;
	}

	public void setCodIcmTabSimpNasc(Double codIcmTabSimpNasc) {
		this.codIcmTabSimpNasc = codIcmTabSimpNasc;
	}

	/**
	 * @return the codIcmDifer
	 */
	public Double getCodIcmDifer() {
		return codIcmDifer;
	}

	/**
	 * @return the codST
	 */
	public int getCodST() {
		return codST;
	}

	/**
	 * @return the ipi
	 */
	public ParamIPI getIpi() {
		// The parameter object is created on first access and stored, so this getter never returns
		// null. Reading the field directly can still give null. After setIpi(null), the next call
		// here creates a fresh object with all values unset.
		if (ipi == null) {
			ipi = new ParamIPI();
		}

		return ipi;
	}

	public double getPercAcrescimoPessoaFisica() {
		return percAcrescimoPessoaFisica;
	}

	/**
	 * @return the percDescontoCusto
	 */
	public double getPercDescontoCusto() {
		return percDescontoCusto;
	}

	/**
	 * @return the percDescontoIsentoICMS, where a stored value of 1 counts as no discount
	 */
	public double getPercDescontoIsentoICMS() {
		// The test is exact double equality. 1.0 returns 0, while 0.999 returns 0.999, 2 returns 2
		// and 0 returns 0.
		return percDescontoIsentoICMS == 1 ? 0 : percDescontoIsentoICMS;
	}

	/**
	 * @return the percDiferencaAliquotas
	 */
	public Double getPercDiferencaAliquotas() {
		return percDiferencaAliquotas;
	}

	/**
	 * @return the pisCofins
	 */
	public ParamPISCofins getPisCofins() {
		// This uses the same lazy creation as getIpi, so the result is never null.
		if (pisCofins == null) {
			pisCofins = new ParamPISCofins();
		}

		return pisCofins;
	}

	/**
	 * @return the sitTributaria
	 */
	public String getSitTributaria() {
		return sitTributaria;
	}

	/**
	 * @return the st
	 */
	public ParamST getSt() {

		// This uses the same lazy creation as getIpi. A new ParamST starts with every rate at 0
		// and every flag false.
		if (st == null) {
			st = new ParamST();
		}

		return st;
	}

	/**
	 * @return the suframa
	 */
	public ParamSUFRAMA getSuframa() {

		// This uses the same lazy creation as getIpi, so the result is never null.
		if (suframa == null) {
			suframa = new ParamSUFRAMA();
		}

		return suframa;
	}

	/**
	 * @return the tipoCalculoGNRE
	 */
	public String getTipoCalculoGNRE() {
		return tipoCalculoGNRE;
	}

	/**
	 * @param codFiscal the codFiscal to set
	 */
	public void setCodFiscal(Integer codFiscal) {
		this.codFiscal = codFiscal;
	}

  /**
   * @param codFiscalInterestadual the codFiscalInterestadual to set
   */
	public void setCodFiscalInterestadual(Integer codFiscalInterestadual) {
		this.codFiscalInterestadual = codFiscalInterestadual;
	}

	/**
	 * @param codIcmPF the codIcmPF to set
	 */
	public void setCodIcmPF(Double codIcmPF) {
		this.codIcmPF = codIcmPF;
	}

	/**
	 * @param codIcmPJ the codIcmPJ to set
	 */
	public void setCodIcmPJ(Double codIcmPJ) {
		this.codIcmPJ = codIcmPJ;
	}

	/**
	 * @param codIcmTAB the codIcmTAB to set
	 */
	public void setCodIcmTAB(Double codIcmTAB) {
		this.codIcmTAB = codIcmTAB;
	}

	/**
	 * @param codIcmTABPF the codIcmTABPF to set
	 */
	public void setCodIcmTABPF(Double codIcmTABPF) {
		this.codIcmTABPF = codIcmTABPF;
	}

	/**
	 * @param codIcm the codIcmDifer to set
	 */
	public void setCodIcmDifer(Double codIcm) {
		this.codIcmDifer = codIcm;
	}

	/**
	 * @param codST the codST to set
	 */
	public void setCodST(int codST) {
		this.codST = codST;
	}

	/**
	 * @param ipi the ipi to set
	 */
	public void setIpi(ParamIPI ipi) {
		this.ipi = ipi;
	}

	/**
	 * @param percAcrescimoPessoaFisica the percAcrescimoPessoaFisica to set
	 */
	public void setPercAcrescimoPessoaFisica(double percAcrescimoPessoaFisica) {
		this.percAcrescimoPessoaFisica = percAcrescimoPessoaFisica;
	}

	/**
	 * @param percDescontoCofins the percDescontoCofins to set
	 */
	public void setPercDescontoCofins(double percDescontoCofins) {
		this.percDescontoCofins = percDescontoCofins;
	}

	/**
	 * @return the percacrescbenffis
	 */
	public double getPercacrescbenffis() {
		return percacrescbenffis;
	}

	/**
	 * @param pbenffis the percacrescbenffis to set
	 */
	public void setPercacrescbenffis(double pbenffis) {
		this.percacrescbenffis = pbenffis;
	}

	/**
	 * @param percDescontoCusto the percDescontoCusto to set
	 */
	public void setPercDescontoCusto(double percDescontoCusto) {
		this.percDescontoCusto = percDescontoCusto;
	}

	/**
	 * @param percDescontoIsentoICMS the percDescontoIsentoICMS to set
	 */
	public void setPercDescontoIsentoICMS(double percDescontoIsentoICMS) {
		this.percDescontoIsentoICMS = percDescontoIsentoICMS;
	}

	/**
	 * @param percDescontoPIS the percDescontoPIS to set
	 */
	public void setPercDescontoPIS(double percDescontoPIS) {
		this.percDescontoPIS = percDescontoPIS;
	}

	/**
	 * @param percDiferencaAliquotas the percDiferencaAliquotas to set
	 */
	public void setPercDiferencaAliquotas(Double percDiferencaAliquotas) {
		this.percDiferencaAliquotas = percDiferencaAliquotas;
	}

	/**
	 * @param pisCofins the pisCofins to set
	 */
	public void setPisCofins(ParamPISCofins pisCofins) {
		this.pisCofins = pisCofins;
	}

	/**
	 * @param sitTributaria the sitTributaria to set
	 */
	public void setSitTributaria(String sitTributaria) {
		this.sitTributaria = sitTributaria;
	}

	/**
	 * @param st the st to set
	 */
	public void setSt(ParamST st) {
		this.st = st;
	}

	/**
	 * @param suframa the suframa to set
	 */
	public void setSuframa(ParamSUFRAMA suframa) {
		this.suframa = suframa;
	}

	/**
	 * @param tipoCalculoGNRE the tipoCalculoGNRE to set
	 */
	public void setTipoCalculoGNRE(String tipoCalculoGNRE) {
		this.tipoCalculoGNRE = tipoCalculoGNRE;
	}

	public void setAplicaAcrescimoPessoaJuridicaIsenta(boolean aplicaAcrescimoPessoaJuridicaIsenta) {
		this.aplicaAcrescimoPessoaJuridicaIsenta = aplicaAcrescimoPessoaJuridicaIsenta;
	}

	public boolean isAplicaAcrescimoPessoaJuridicaIsenta() {
		return aplicaAcrescimoPessoaJuridicaIsenta;
	}

	/**
	 * @return the codIcmTABBonif
	 */
	public Double getCodIcmTABBonif() {
		return codIcmTABBonif;
	}

	/**
	 * @param codIcmTABBonif the codIcmTABBonif to set
	 */
	public void setCodIcmTABBonif(Double codIcmTABBonif) {
		this.codIcmTABBonif = codIcmTABBonif;
	}

	/**
	 * @return the codIcmTABPFBonif
	 */
	public Double getCodIcmTABPFBonif() {
		return codIcmTABPFBonif;
	}

	/**
	 * @param codIcmTABPFBonif the codIcmTABPFBonif to set
	 */
	public void setCodIcmTABPFBonif(Double codIcmTABPFBonif) {
		this.codIcmTABPFBonif = codIcmTABPFBonif;
	}

	public int getCodSTPrecificacao() {
		return codSTPrecificacao;
	}

	public void setCodSTPrecificacao(int codSTPrecificacao) {
		this.codSTPrecificacao = codSTPrecificacao;
	}

	/**
	 * The IPI values are boxed Doubles and are null until set. ParamST.valorPauta, in contrast, is
	 * a primitive that starts at 0. Because this is an inner class, code outside TributacaoProduto
	 * must create it through an instance, for example via getIpi().
	 */
	public class ParamIPI implements Serializable {

		public Double perc;
		public Double valorIPIEntrada;
		public Double valorKg;
		public Double valorPauta;
		public boolean mostrarPrecoVendaSemIPI;

		/**
		 * @return the perc
		 */
		public Double getPerc() {
			return perc;
		}

		/**
		 * @return the valorKg
		 */
		public Double getValorKg() {
			return valorKg;
		}

		/**
		 * @return the valorPauta
		 */
		public Double getValorPauta() {
			return valorPauta;
		}

		/**
		 * @param perc the perc to set
		 */
		public void setPerc(Double perc) {
			this.perc = perc;
		}

		/**
		 * @param valorKg the valorKg to set
		 */
		public void setValorKg(Double valorKg) {
			this.valorKg = valorKg;
		}

		/**
		 * @param valorPauta the valorPauta to set
		 */
		public void setValorPauta(Double valorPauta) {
			this.valorPauta = valorPauta;
		}

		public boolean isMostrarPrecoVendaSemIPI() {
			return mostrarPrecoVendaSemIPI;
		}

		public void setMostrarPrecoVendaSemIPI(boolean mostrarPrecoVendaSemIPI) {
			this.mostrarPrecoVendaSemIPI = mostrarPrecoVendaSemIPI;
		}

		public Double getValorIPIEntrada() {
			return valorIPIEntrada;
		}

		public void setValorIPIEntrada(Double valorIPIEntrada) {
			this.valorIPIEntrada = valorIPIEntrada;
		}

  }

	/**
	 * These discount values are independent of the outer class's percDescontoPIS and
	 * percDescontoCofins. Writing one pair never updates the other.
	 */
	public class ParamPISCofins implements Serializable {

		public double percDescontoCofins;
		public double percDescontoPIS;

		/**
		 * @return the percDescontoCofins
		 */
		public double getPercDescontoCofins() {
			return percDescontoCofins;
		}

		/**
		 * @return the percDescontoPIS
		 */
		public double getPercDescontoPIS() {
			return percDescontoPIS;
		}

		/**
		 * @param percDescontoCofins the percDescontoCofins to set
		 */
		public void setPercDescontoCofins(double percDescontoCofins) {
			this.percDescontoCofins = percDescontoCofins;
		}

		/**
		 * @param percDescontoPIS the percDescontoPIS to set
		 */
		public void setPercDescontoPIS(double percDescontoPIS) {
			this.percDescontoPIS = percDescontoPIS;
		}

  }

	/**
	 * Both discounts are primitives, so an unset value reads as 0.
	 */
	public class ParamSUFRAMA implements Serializable {

		public double percDescontoPISSuframa;
		public double percDescontoSuframa;

		/**
		 * @return the percDescontoPISSuframa
		 */
		public double getPercDescontoPISSuframa() {
			return percDescontoPISSuframa;
		}

		/**
		 * @return the percDescontoSuframa
		 */
		public double getPercDescontoSuframa() {
			return percDescontoSuframa;
		}

		/**
		 * @param percDescontoPISSuframa the percDescontoPISSuframa to set
		 */
		public void setPercDescontoPISSuframa(double percDescontoPISSuframa) {
			this.percDescontoPISSuframa = percDescontoPISSuframa;
		}

		/**
		 * @param percDescontoSuframa the percDescontoSuframa to set
		 */
		public void setPercDescontoSuframa(double percDescontoSuframa) {
			this.percDescontoSuframa = percDescontoSuframa;
		}

  }

	/**
	 * All fields here are primitives. An unset rate therefore reads as 0 and an unset flag as
	 * false, and neither can be told apart from a value that was set explicitly. Several fields
	 * have only a setter or no accessor at all, for example valorFECPEntrada, percReducaoBaseNRPA,
	 * the fonteTemp fields, indicecompbasestmt and valorUltimaEntrada. Their values are read
	 * through the public field.
	 */
	public class ParamST implements Serializable {

		public double aliquotaICMS1;
		public double aliquotaICMS2;
		public double percAcresICMSPFPI;
		
		public double aliquotaICMS1Fonte;
		public double aliquotaICMS2Fonte;
		public double percIVA;
		public double percBaseSTRJ;
		/**
		 * percIVA and percIVAOriginal, like the percReducaoBaseCalculo pairs below, are
		 * independent fields. No setter in this class copies one into the other, so each must be
		 * set on its own.
		 */
		public double percIVAOriginal;
		public double percIVAFonte;
		public double percReducaoBaseCalculo;
		public double percReducaoBaseCalculoOriginal;
		public double percReducaoBaseCalculoFonte;
		public double percReducaoBaseCalculoFonteOriginal;

		public double percReducaoBaseNRPA;
		public double percReducaoBaseConsumidor;

		/**
		 * This pauta value is a primitive double that defaults to 0. ParamIPI.valorPauta is a
		 * boxed Double that defaults to null.
		 */
		public double valorPauta;
		public double valorFECPEntrada;
		/**
		 * @param valorFECPEntrada the valorFECPEntrada to set
		 */
		public void setValorFECPEntrada(double valorFECPEntrada) {
			this.valorFECPEntrada = valorFECPEntrada;
		}

		public double valorSTEntrada;

		public boolean mostrarPrecoVendaSemST;

		public boolean usarValorUltEntradaBaseST;
		public boolean usarValorUltEntradaBaseST2;
		public boolean usarValorUltimaEntradaMediaBaseST;

		/**
		 * This flag is separate from tv9IsentoST. Setting one never changes the other.
		 */
		public boolean isentoStRioLog;
		public boolean usaBaseIcmsReduzida;
		/**
		 * @return the usaBaseIcmsReduzida
		 */
		public boolean isUsaBaseIcmsReduzida() {
			return usaBaseIcmsReduzida;
		}

		/**
		 * @param usaBaseIcmsReduzida the usaBaseIcmsReduzida to set
		 */
		public void setUsaBaseIcmsReduzida(boolean usaBaseIcmsReduzida) {
			this.usaBaseIcmsReduzida = usaBaseIcmsReduzida;
		}

		public double percredbcstclisn;

		public boolean alteraFatorAjusteIvaSN;

		/**
		 * @return the alteraFatorAjusteIvaSN
		 */
		public boolean isAlteraFatorAjusteIvaSN() {
			return alteraFatorAjusteIvaSN;
		}

		/**
		 * @param alteraFatorAjusteIvaSN the alteraFatorAjusteIvaSN to set
		 */
		public void setAlteraFatorAjusteIvaSN(boolean alteraFatorAjusteIvaSN) {
			this.alteraFatorAjusteIvaSN = alteraFatorAjusteIvaSN;
		}

		public boolean isCalcularFECP_STVenda() {
			return calcularFECP_STVenda;
		}

		public void setCalcularFECP_STVenda(boolean calcularFECP_STVenda) {
			this.calcularFECP_STVenda = calcularFECP_STVenda;
		}

		public boolean isTv9IsentoST() {
			return tv9IsentoST;
		}

		public void setTv9IsentoST(boolean tv9IsentoST) {
			this.tv9IsentoST = tv9IsentoST;
		}

		public boolean calcularFECP_STVenda;
		public boolean tv9IsentoST;


		/**
		 * This flag has only a setter. It is distinct from creditoVendasSimplesNacionalAplicado,
		 * which has both a getter and a setter.
		 */
		public void setCreditoVendasSimplesNacionalAplicadoCampoReducao(
		  boolean creditoVendasSimplesNacionalAplicadoCampoReducao) {
			this.creditoVendasSimplesNacionalAplicadoCampoReducao = creditoVendasSimplesNacionalAplicadoCampoReducao;
		}

		public boolean creditoVendasSimplesNacionalAplicadoCampoReducao;

		public double percBaseRedICMS;

		/**
		 * @return the percAcresICMSPFPI
		 */
		public double getPercAcresICMSPFPI() {
			return percAcresICMSPFPI;
		}

		/**
		 * @param percAcresICMSPFPI the percAcresICMSPFPI to set
		 */
		public void setPercAcresICMSPFPI(double percAcresICMSPFPI) {
			this.percAcresICMSPFPI = percAcresICMSPFPI;
		}

		/**
		 * @return the percBaseSTRJ
		 */
		public double getPercBaseSTRJ() {
			return percBaseSTRJ;
		}

		/**
		 * @param percBaseSTRJ the percBaseSTRJ to set
		 */
		public void setPercBaseSTRJ(double percBaseSTRJ) {
			this.percBaseSTRJ = percBaseSTRJ;
		}

		/**
		 * @return the aliquotaICMS1
		 */
		public double getAliquotaICMS1() {
			return aliquotaICMS1;
		}

		/**
		 * @return the aliquotaICMS1Fonte
		 */
		public double getAliquotaICMS1Fonte() {
			return aliquotaICMS1Fonte;
		}

		/**
		 * @return the aliquotaICMS2
		 */
		public double getAliquotaICMS2() {
			return aliquotaICMS2;
		}

		/**
		 * @return the aliquotaICMS2Fonte
		 */
		public double getAliquotaICMS2Fonte() {
			return aliquotaICMS2Fonte;
		}

		/**
		 * The three fonteTemp fields have setters but no getters. They are independent of
		 * percIVAFonte, aliquotaICMS1Fonte and aliquotaICMS2Fonte, and no setter here keeps them
		 * in step.
		 */
		public double percIVAfonteTemp;
		/**
		 * @param percIVAfonteTemp the percIVAfonteTemp to set
		 */
		public void setPercIVAfonteTemp(double percIVAfonteTemp) {
			this.percIVAfonteTemp = percIVAfonteTemp;
		}

		/**
		 * @param aliquotaICMS1fonteTemp the aliquotaICMS1fonteTemp to set
		 */
		public void setAliquotaICMS1fonteTemp(double aliquotaICMS1fonteTemp) {
			this.aliquotaICMS1fonteTemp = aliquotaICMS1fonteTemp;
		}

		/**
		 * @param aliquotaICMS2fonteTemp the aliquotaICMS2fonteTemp to set
		 */
		public void setAliquotaICMS2fonteTemp(double aliquotaICMS2fonteTemp) {
			this.aliquotaICMS2fonteTemp = aliquotaICMS2fonteTemp;
		}

		public double aliquotaICMS1fonteTemp;
		public double aliquotaICMS2fonteTemp;

		public double percCreditoVendasSimplesNacional;

		public double percDescontoSimplesNacional;
		public double percAcrescimoSimplesNacional;
		/**
		 * @return the percAcrescimoSimplesNacional
		 */
		public double getPercAcrescimoSimplesNacional() {
			return percAcrescimoSimplesNacional;
		}

		/**
		 * @param percAcrescimoSimplesNacional the percAcrescimoSimplesNacional to set
		 */
		public void setPercAcrescimoSimplesNacional(double percAcrescimoSimplesNacional) {
			this.percAcrescimoSimplesNacional = percAcrescimoSimplesNacional;
		}

		public boolean utilizaPercBaseReducaoPF;
		public boolean usaPMCBaseEstado;
		/**
		 * @return the creditoVendasSimplesNacionalAplicado
		 */
		public boolean isCreditoVendasSimplesNacionalAplicado() {
			return creditoVendasSimplesNacionalAplicado;
		}

		/**
		 * @param creditoVendasSimplesNacionalAplicado the creditoVendasSimplesNacionalAplicado to set
		 */
		public void setCreditoVendasSimplesNacionalAplicado(boolean creditoVendasSimplesNacionalAplicado) {
			this.creditoVendasSimplesNacionalAplicado = creditoVendasSimplesNacionalAplicado;
		}

		/**
		 * Setting this flag does not change creditoVendasSimplesNacionalAplicadoCampoReducao.
		 */
		public boolean creditoVendasSimplesNacionalAplicado;

		/**
		 * @param isentoStRioLog the isentoStRioLog to set
		 */
		public void setIsentoStRioLog(boolean isentoStRioLog) {
			this.isentoStRioLog = isentoStRioLog;
		}

		/**
		 * @return the isentoStRioLog
		 */
		public boolean isIsentoStRioLog() {
			return isentoStRioLog;
		}

		public boolean compararPautaComST;
		public boolean utilizavalorstfonte;
		/**
		 * @return the utilizavalorstfonte
		 */
		public boolean isUtilizavalorstfonte() {
			return utilizavalorstfonte;
		}

		/**
		 * @param utilizavalorFontesimplificada the utilizavalorstfonte to set
		 */
		public void setUtilizavalorstfonte(boolean utilizavalorFontesimplificada) {
			this.utilizavalorstfonte = utilizavalorFontesimplificada;
		}

		/**
		 * @return the compararPautaComST
		 */
		public boolean isCompararPautaComST() {
			return compararPautaComST;
		}

		/**
		 * @param compararPautaComST the compararPautaComST to set
		 */
		public void setCompararPautaComST(boolean compararPautaComST) {
			this.compararPautaComST = compararPautaComST;
		}


		public double valorUltimaEntrada;

		/**
		 * @param usaPMCBaseEstado the usaPMCBaseEstado to set
		 */
		public void setUsaPMCBaseEstado(boolean usaPMCBaseEstado) {
			this.usaPMCBaseEstado = usaPMCBaseEstado;
		}

		/**
		 * @return the percBaseRedICMS
		 */
		public double getPercBaseRedICMS() {
			return percBaseRedICMS;
		}

		/**
		 * @param percBaseRedICMS the percBaseRedICMS to set
		 */
		public void setPercBaseRedICMS(double percBaseRedICMS) {
			this.percBaseRedICMS = percBaseRedICMS;
		}


		/**
		 * @return the percredbcstclisn
		 */
		public double getPercredbcstclisn() {
			return percredbcstclisn;
		}

		/**
		 * @param percredbcstclisn the percredbcstclisn to set
		 */
		public void setPercredbcstclisn(double percredbcstclisn) {
			this.percredbcstclisn = percredbcstclisn;
		}


		/**
		 * indicecompbasestmg has a getter and a setter, while indicecompbasestmt has only a
		 * setter. They are separate fields.
		 */
		public double indicecompbasestmg;

		/**
		 * @return the indicecompbasestmg
		 */
		public double getIndicecompbasestmg() {
			return indicecompbasestmg;
		}

		/**
		 * @param indicecompbasestmg the indicecompbasestmg to set
		 */
		public void setIndicecompbasestmg(double indicecompbasestmg) {
			this.indicecompbasestmg = indicecompbasestmg;
		}

		/**
		 * @return the aliquotaFECP
		 */
		public double getAliquotaFECP() {
			return aliquotaFECP;
		}

		/**
		 * @param aliquotaFECP the aliquotaFECP to set
		 */
		public void setAliquotaFECP(double aliquotaFECP) {
			this.aliquotaFECP = aliquotaFECP;
		}

		public double aliquotaFECP;

		/**
		 * @param indicecompbasestmt the indicecompbasestmt to set
		 */
		public void setIndicecompbasestmt(double indicecompbasestmt) {
			this.indicecompbasestmt = indicecompbasestmt;
		}

		public double indicecompbasestmt;


		/**
		 * @return the formulapvenda
		 */
		public String getFormulapvenda() {
			return formulapvenda;
		}

		/**
		 * @param formulapvenda the formulapvenda to set
		 */
		public void setFormulapvenda(String formulapvenda) {
			this.formulapvenda = formulapvenda;
		}

		/**
		 * Unlike the formula strings on the outer class, this field has no initializer, so it is
		 * null until set.
		 */
		public String formulapvenda;

		/**
		 * @param utilizamotorcalculo the utilizamotorcalculo to set
		 */
		public void setUtilizamotorcalculo(boolean utilizamotorcalculo) {
			this.utilizamotorcalculo = utilizamotorcalculo;
		}

		/**
		 * @return the utilizamotorcalculo
		 */
		public boolean isUtilizamotorcalculo() {
			return utilizamotorcalculo;
		}

		public boolean utilizamotorcalculo;

		/**
		 * @return the percIVAFonte
		 */
		public double getPercIVAFonte() {
			return percIVAFonte;
		}

		/**
		 * @return the percReducaoBaseCalculo
		 */
		public double getPercReducaoBaseCalculo() {
			return percReducaoBaseCalculo;
		}

		/**
		 * @return the percReducaoBaseCalculoFonte
		 */
		public double getPercReducaoBaseCalculoFonte() {
			return percReducaoBaseCalculoFonte;
		}

		/**
		 * @return the percReducaoBaseConsumidor
		 */
		public double getPercReducaoBaseConsumidor() {
			return percReducaoBaseConsumidor;
		}

		/**
		 * @return the valorPauta
		 */
		public double getValorPauta() {
			return valorPauta;
		}

		/**
		 * @return the valorSTEntrada
		 */
		public double getValorSTEntrada() {
			return valorSTEntrada;
		}

		public boolean isMostrarPrecoVendaSemST() {
			return mostrarPrecoVendaSemST;
		}

		/**
		 * @return the usarValorUltEntradaBaseST
		 */
		public boolean isUsarValorUltEntradaBaseST() {
			return usarValorUltEntradaBaseST;
		}

		/**
		 * @return the usarValorUltEntradaBaseST2
		 */
		public boolean isUsarValorUltEntradaBaseST2() {
			return usarValorUltEntradaBaseST2;
		}

		public boolean isUsarValorUltimaEntradaMediaBaseST() {
			return usarValorUltimaEntradaMediaBaseST;
		}

		/**
		 * @param usarValorUltimaEntradaMediaBaseST the usarValorUltimaEntradaMediaBaseST to set
		 */
		public void setUsarValorUltimaEntradaMediaBaseST(boolean usarValorUltimaEntradaMediaBaseST) {
			this.usarValorUltimaEntradaMediaBaseST = usarValorUltimaEntradaMediaBaseST;
		}

		/**
		 * @return the utilizaPercBaseReducaoPF
		 */
		public boolean isUtilizaPercBaseReducaoPF() {
			return utilizaPercBaseReducaoPF;
		}

		/**
		 * @param aliquotaICMS1 the aliquotaICMS1 to set
		 */
		public void setAliquotaICMS1(double aliquotaICMS1) {
			this.aliquotaICMS1 = aliquotaICMS1;
		}

		/**
		 * @param aliquotaICMS1Fonte the aliquotaICMS1Fonte to set
		 */
		public void setAliquotaICMS1Fonte(double aliquotaICMS1Fonte) {
			this.aliquotaICMS1Fonte = aliquotaICMS1Fonte;
		}

		/**
		 * @param aliquotaICMS2 the aliquotaICMS2 to set
		 */
		public void setAliquotaICMS2(double aliquotaICMS2) {
			this.aliquotaICMS2 = aliquotaICMS2;
		}

		/**
		 * @param aliquotaICMS2Fonte the aliquotaICMS2Fonte to set
		 */
		public void setAliquotaICMS2Fonte(double aliquotaICMS2Fonte) {
			this.aliquotaICMS2Fonte = aliquotaICMS2Fonte;
		}

		/**
		 * @param mostrarPrecoVendaSemST the mostrarPrecoVendaSemST to set
		 */
		public void setMostrarPrecoVendaSemST(boolean mostrarPrecoVendaSemST) {
			this.mostrarPrecoVendaSemST = mostrarPrecoVendaSemST;
		}

		/**
		 * @return the percCreditoVendasSimplesNacional
		 */
		public double getPercCreditoVendasSimplesNacional() {
			return percCreditoVendasSimplesNacional;
		}

		/**
		 * @param percCreditoVendasSimplesNacional the percCreditoVendasSimplesNacional to set
		 */
		public void setPercCreditoVendasSimplesNacional(double percCreditoVendasSimplesNacional) {
			this.percCreditoVendasSimplesNacional = percCreditoVendasSimplesNacional;
		}

		/**
		 * @return the percDescontoSimplesNacional
		 */
		public double getPercDescontoSimplesNacional() {
			return percDescontoSimplesNacional;
		}

		/**
		 * @param percDescontoSimplesNacional the percDescontoSimplesNacional to set
		 */
		public void setPercDescontoSimplesNacional(double percDescontoSimplesNacional) {
			this.percDescontoSimplesNacional = percDescontoSimplesNacional;
		}

		/**
		 * @return the percIVA
		 */
		public double getPercIVA() {
			return percIVA;
		}

		/**
		 * @param percIVA the percIVA to set
		 */
		public void setPercIVA(double percIVA) {
			this.percIVA = percIVA;
		}

		/**
		 * @param percIVAFonte the percIVAFonte to set
		 */
		public void setPercIVAFonte(double percIVAFonte) {
			this.percIVAFonte = percIVAFonte;
		}

		/**
		 * @param percReducaoBaseCalculo the percReducaoBaseCalculo to set
		 */
		public void setPercReducaoBaseCalculo(double percReducaoBaseCalculo) {
			this.percReducaoBaseCalculo = percReducaoBaseCalculo;
		}

		/**
		 * @param percReducaoBaseCalculoFonte the percReducaoBaseCalculoFonte to set
		 */
		public void setPercReducaoBaseCalculoFonte(double percReducaoBaseCalculoFonte) {
			this.percReducaoBaseCalculoFonte = percReducaoBaseCalculoFonte;
		}

		/**
		 * @param percReducaoBaseConsumidor the percReducaoBaseConsumidor to set
		 */
		public void setPercReducaoBaseConsumidor(double percReducaoBaseConsumidor) {
			this.percReducaoBaseConsumidor = percReducaoBaseConsumidor;
		}

		/**
		 * @param percReducaoBaseNRPA the percReducaoBaseNRPA to set
		 */
		public void setPercReducaoBaseNRPA(double percReducaoBaseNRPA) {
			this.percReducaoBaseNRPA = percReducaoBaseNRPA;
		}

		/**
		 * @param usarValorUltEntradaBaseST the usarValorUltEntradaBaseST to set
		 */
		public void setUsarValorUltEntradaBaseST(boolean usarValorUltEntradaBaseST) {
			this.usarValorUltEntradaBaseST = usarValorUltEntradaBaseST;
		}

		/**
		 * @param usarValorUltEntradaBaseST2 the usarValorUltEntradaBaseST2 to set
		 */
		public void setUsarValorUltEntradaBaseST2(boolean usarValorUltEntradaBaseST2) {
			this.usarValorUltEntradaBaseST2 = usarValorUltEntradaBaseST2;
		}

		/**
		 * @param utilizaPercBaseReducaoPF the utilizaPercBaseReducaoPF to set
		 */
		public void setUtilizaPercBaseReducaoPF(boolean utilizaPercBaseReducaoPF) {
			this.utilizaPercBaseReducaoPF = utilizaPercBaseReducaoPF;
		}

		/**
		 * @param valorPauta the valorPauta to set
		 */
		public void setValorPauta(double valorPauta) {
			this.valorPauta = valorPauta;
		}

		/**
		 * @param valorSTEntrada the valorSTEntrada to set
		 */
		public void setValorSTEntrada(double valorSTEntrada) {
			this.valorSTEntrada = valorSTEntrada;
		}

		/**
		 * @param valorUltimaEntrada the valorUltimaEntrada to set
		 */
		public void setValorUltimaEntrada(double valorUltimaEntrada) {
			this.valorUltimaEntrada = valorUltimaEntrada;
		}
		
		/**
		 * @return the percReducaoBaseCalculoOriginal
		 */
		public double getPercReducaoBaseCalculoOriginal() {
			return percReducaoBaseCalculoOriginal;
		}

		/**
		 * @param percReducaoBaseCalculoOriginal the percReducaoBaseCalculoOriginal to set
		 */
		public void setPercReducaoBaseCalculoOriginal(double percReducaoBaseCalculoOriginal) {
			this.percReducaoBaseCalculoOriginal = percReducaoBaseCalculoOriginal;
		}

		/**
		 * This setter has no matching getter. The value is read through the public field.
		 */
		public void setPercReducaoBaseCalculoFonteOriginal(double percReducaoBaseCalculoFonteOriginal) {
			this.percReducaoBaseCalculoFonteOriginal = percReducaoBaseCalculoFonteOriginal;
		}

		/**
		 * @return the percIVAOriginal
		 */
		public double getPercIVAOriginal() {
			return percIVAOriginal;
		}

		/**
		 * @param percIVAOriginal the percIVAOriginal to set
		 */
		public void setPercIVAOriginal(double percIVAOriginal) {
			this.percIVAOriginal = percIVAOriginal;
		}

	}


}
