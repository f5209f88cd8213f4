/*
 * Describes one payment plan: its code and label, order minimums, financial rate, term entries in
 * prazos, fixed due dates in vencimentos and a list of numbered due dates in vencimentosVariaveis.
 * The getters for those three create empty containers on first read, so GetNumeroParcelas and
 * getVencimentoMaisAntigo can iterate them without null checks of their own. GetNumeroParcelas
 * derives an installment count from prazos and writes it into numeroParcelas unless
 * formaParcelamento is "V". toString builds the display label from a stored app preference.
 */
package selratia.android.Entity;

import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;

public class PlanoPagamento implements Serializable{
	
	public String getCodigoRestricao() {
		return codigoRestricao;
	}

	public void setCodigoRestricao(String codigoRestricao) {
		this.codigoRestricao = codigoRestricao;
	}

	public int codigo;
    public String descricao;	
    public int indicePrazo;
    public double margemMinima;
    public int numeroMinimoItens;
    public String obs;
    public double percTaxaFinanceira;
    public short prazoMedio;
    /**
     * Null slots are unused; getPrazos fills this with 12 null slots when it is unset.
     */
    public Integer[] prazos;
    public String tipoRestricao;
    public String tipoPrazo;
    public double valorMinimoPedido;
    /**
     * getVencimentos fills this with 3 null slots when it is unset.
     */
    public Date[] vencimentos;
    public String codigoRestricao;
    public String formaParcelamento;
    /**
     * These boxed fields can hold null, unlike the primitive fields, which default to 0 or false.
     */
    public Double valorMinimoParcela;
    public Integer diasMinParcela;
    public Integer diasMaxParcela;
    public String tipoVenda;
    public double PercBonific;
    public boolean aceitaVendaBoleto;
    public Double percDescontoPlanoVariavel;
    public Short prazoMedioVariavel;
    public List<PlanoPagamentoVencimentosVariaveis> vencimentosVariaveis;
    /**
     * Stays null until set. GetNumeroParcelas overwrites it unless formaParcelamento is "V", so
     * for "V" plans only setNumeroParcelas changes it.
     */
    public Integer numeroParcelas;
    public String letraPlanodePagamento;
    /**
     * Only the value 3 is tested in this class, by isPrecisaInformarValorEntrada.
     */
    public int tipoEntrada;
    public boolean vendaPrazo;
    public String codfilial;
    
	public void setTipoEntrada(int value) {
    	
    	this.tipoEntrada = value;
    	
    }
    
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public int getIndicePrazo() {
		return indicePrazo;
	}
	public void setIndicePrazo(int indicePrazo) {
		this.indicePrazo = indicePrazo;
	}
	public double getMargemMinima() {
		return margemMinima;
	}
	public void setMargemMinima(double margemMinima) {
		this.margemMinima = margemMinima;
	}
	/**
	 * Counts the non-null slots in prazos, with a minimum of 1. For example, {30, 60, null, ...}
	 * gives 2 and an all-null array gives 1. It reads prazos through getPrazos(), so an unset
	 * array counts as empty.
	 */
	public int GetNumeroParcelas() {
		
		int count = 0;

		for (Integer i : getPrazos()) {
			if (i != null) { count ++; }
		}
		
		// Side effect: for any form other than "V", including null, the count is stored in
		// numeroParcelas. Calling "V".equals avoids a NullPointerException when formaParcelamento
		// is null.
		if(!"V".equals(this.getFormaParcelamento())){
		
			this.setNumeroParcelas(Math.max(1, count));
		
		}
		
		return Math.max(1, count);
		
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}
	public double getPercTaxaFinanceira() {
		return percTaxaFinanceira;
	}
	public void setPercTaxaFinanceira(double percTaxaFinanceira) {
		this.percTaxaFinanceira = percTaxaFinanceira;
	}
	public short getPrazoMedio() {
		return prazoMedio;
	}
	public void setPrazoMedio(short prazoMedio) {
		this.prazoMedio = prazoMedio;
	}
	/**
	 * Creates and keeps the 12-slot array on the first call. The returned array is the plan's own,
	 * so writing into it changes this plan.
	 */
	public Integer[] getPrazos() {
		if (prazos == null) {
			this.prazos = new Integer[12];
		}
		return prazos;
	}
	public void setPrazos(Integer[] prazos) {
		this.prazos = prazos;
	}
	public String getTipoRestricao() {
		return tipoRestricao;
	}
	public void setTipoRestricao(String tipoRestricao) {
		this.tipoRestricao = tipoRestricao;
	}
	public double getValorMinimoPedido() {
		return valorMinimoPedido;
	}
	public void setValorMinimoPedido(double valorMinimoPedido) {
		this.valorMinimoPedido = valorMinimoPedido;
	}

	/**
	 * Finds the earliest due date and checks that it comes strictly before limit, comparing the
	 * values Primitives.GetTicks gives for each. When there are no due dates, a fixed far-future
	 * date is used so that null is never passed on.
	 */
	public Boolean oVencimentoMaisAntigoEMenorQue(Date limit) {
		
		Date vencimentoMaisAntigo = this.getVencimentoMaisAntigo() != null ? this.getVencimentoMaisAntigo() : new Date(2099, 12, 1);
		
		return Primitives.GetTicks(vencimentoMaisAntigo) < Primitives.GetTicks(limit);
		
	}
	
	public Date getVencimentoMaisAntigo() {

		// The HashSet drops duplicates, nulls are skipped, and the earliest remaining date wins.
		// For example, {d2, null, d1} with d1 before d2 gives d1, while an all-null array,
		// including the default 3-slot one, gives null.
		HashSet<Date> map = new HashSet<Date>(Arrays.asList(getVencimentos()));
		
		Date maisAntigo = null;
		for (Date d : map) {
			if (d != null && (maisAntigo == null || d.before(maisAntigo))) { maisAntigo = d; }
		}
		return maisAntigo;
		
	}
	
	public Date[] getVencimentos() {
		
		// Creates and keeps a 3-slot array of nulls on the first call. The returned array is the
		// plan's own.
		if (this.vencimentos == null) {
			this.vencimentos = new Date[3];
		}
		
		return vencimentos;
	}

	public void setVencimentos(Date[] vencimentos) {
		this.vencimentos = vencimentos;
	}

	/**
	 * True only when tipoEntrada equals 3; every other value, including the default 0, gives
	 * false.
	 */
	public boolean isPrecisaInformarValorEntrada() {
		return this.tipoEntrada == 3;
	}

	public boolean isAceitaVendaBoleto() {
		return aceitaVendaBoleto;
	}

	public void setAceitaVendaBoleto(boolean aceitaVendaBoleto) {
		this.aceitaVendaBoleto = aceitaVendaBoleto;
	}

	public boolean isVendaPrazo() {
		return vendaPrazo;
	}

	public void setVendaPrazo(boolean vendaPrazo) {
		this.vendaPrazo = vendaPrazo;
	}

	public String getTipoPrazo() {
		return tipoPrazo;
	}

	public void setTipoPrazo(String tipoPrazo) {
		this.tipoPrazo = tipoPrazo;
	}
    
	/**
	 * Reads the exibirCodNoPlanoPagamento flag from the PESalesPrefs preferences, defaulting to
	 * true, and puts the code in front only when the flag is set. The minimum order value is
	 * appended with two decimals only when it is above zero. For example, codigo 5, descricao "30
	 * dias" and valorMinimoPedido 150 give "5 - 30 dias - R$150.00", with the default locale's
	 * decimal mark, while a value of 0 gives "5 - 30 dias".
	 */
	@Override
	public String toString(){
				
		SharedPreferences preferences = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
		boolean exibirCodNoPlanoPag = preferences.getBoolean("exibirCodNoPlanoPagamento", true);

		String vlMinimoPedido = String.format("%.2f", this.valorMinimoPedido);
		
		if (exibirCodNoPlanoPag ) {
			
			if (this.valorMinimoPedido > 0) {
				return this.codigo + " - " + this.descricao + " - R$" + vlMinimoPedido;
			} else {
				return this.codigo + " - " + this.descricao; 
			}
		} else {
			
			if(this.valorMinimoPedido > 0) {
				return this.descricao + " - R$" + vlMinimoPedido;
			} else {
				return this.descricao;
			}
		}
	}

	/**
	 * Counts entries that are non-null and above zero, with no minimum and no write to
	 * numeroParcelas. So {0, 30, 60, null} gives 2 and an all-null array gives 0, where
	 * GetNumeroParcelas gives 3 and 1.
	 */
	public int getNumeroParcelasPorPrazo() {

		int count = 0;

		for (Integer i : prazos) {
			if (i != null && i > 0) { count ++; }
		}
		
		return count;
		
	}

	public String getFormaParcelamento() {
		return formaParcelamento;
	}

	public void setFormaParcelamento(String formaParcelamento) {
		this.formaParcelamento = formaParcelamento;
	}

	public Double getValorMinimoParcela() {
		return valorMinimoParcela;
	}

	public void setValorMinimoParcela(Double valorMinimoParcela) {
		this.valorMinimoParcela = valorMinimoParcela;
	}

	public Integer getDiasMinParcela() {
		return diasMinParcela;
	}

	public void setDiasMinParcela(Integer diasMinParcela) {
		this.diasMinParcela = diasMinParcela;
	}

	public Integer getDiasMaxParcela() {
		return diasMaxParcela;
	}

	public void setDiasMaxParcela(Integer diasMaxParcela) {
		this.diasMaxParcela = diasMaxParcela;
	}

	public Double getPercDescontoPlanoVariavel() {
		return percDescontoPlanoVariavel;
	}

	public void setPercDescontoPlanoVariavel(Double percDescontoPlanoVariavel) {
		this.percDescontoPlanoVariavel = percDescontoPlanoVariavel;
	}

	public Short getPrazoMedioVariavel() {
		return prazoMedioVariavel;
	}

	public void setPrazoMedioVariavel(Short prazoMedioVariavel) {
		this.prazoMedioVariavel = prazoMedioVariavel;
	}

	/**
	 * Creates and keeps an empty list on the first call, so callers can add entries to the
	 * returned list directly.
	 */
	public List<PlanoPagamentoVencimentosVariaveis> getVencimentosVariaveis() {
		
		if (vencimentosVariaveis == null){
			this.vencimentosVariaveis = new ArrayList<>();
		}
		
		return vencimentosVariaveis;
	}

	public void setVencimentosVariaveis(List<PlanoPagamentoVencimentosVariaveis> vencimentosVariaveis) {
		this.vencimentosVariaveis = vencimentosVariaveis;
	}

	public Integer getNumeroParcelas() {
		return numeroParcelas;
	}

	public void setNumeroParcelas(Integer numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}
	

	public int getNumeroMinimoItens() {
		return numeroMinimoItens;
	}

	public void setNumeroMinimoItens(int numeroMinimoItens) {
		this.numeroMinimoItens = numeroMinimoItens;
	}

	/**
	 * There is no setter for PercBonific; it is written through the public field.
	 */
	public double getPercBonific() {		
		return PercBonific;
	}

	public String getTipoVenda() {

		return tipoVenda;
	}

	public void setTipoVenda(String tipoVenda) {

		this.tipoVenda = tipoVenda;
	}

	public boolean usaSuppliecard;
	public void setUsaSuppliecard(boolean usaSuppliecard) {

		this.usaSuppliecard = usaSuppliecard;
	}

	public String getLetraPlanodePagamento() {
		return letraPlanodePagamento;
	}

	public void setLetraPlanodePagamento(String letraPlanodePagamento) {
		this.letraPlanodePagamento = letraPlanodePagamento;
	}

	public String getCodfilial() {
		return codfilial;
	}

	public void setCodfilial(String codfilial) {
		this.codfilial = codfilial;
	}


	/**
	 * Pairs an installment number with its due date. Being a non-static inner class, each instance
	 * is created through an enclosing plan (plano.new ...) and keeps a reference to it, so
	 * serializing an entry also serializes that plan.
	 */
	public class PlanoPagamentoVencimentosVariaveis implements Serializable {

		public int numParcela;
		public Date dataVencimento;	

		public PlanoPagamentoVencimentosVariaveis(int numParcela, Date dataVencimento){

			this.numParcela = numParcela;
			this.dataVencimento = dataVencimento;

		}

		public int getNumParcela() {
			return numParcela;
		}

		public void setNumParcela(int numParcela) {
			this.numParcela = numParcela;
		}

		public Date getDataVencimento() {
			return dataVencimento;
		}

		public void setDataVencimento(Date dataVencimento) {
			this.dataVencimento = dataVencimento;
		}
	}
	
	
	
	
}
