/*
 * Computes the IPI and ICMS substitution (ST) amounts for one product on an order, including the
 * ST retained at source, and back-calculates a price without taxes from the sale price. The
 * constructor copies order, client, branch and product tax settings into fields. It also derives
 * the price without taxes and stores it on the product, so an instance is ready for either ST
 * calculation as soon as it is built. CalcularST and CalcularSTFonte both rewrite the shared
 * precoVenda and baseST fields, so whichever ran last decides what getBaseST and getPrecoVenda
 * return. Both pass their tax through CalculoArredondamento using the order's ST rounding mode.
 */
package selratia.android.BLL.Utilities;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

//TODO nem todas as variáveis são utilizadas nessa classe são todas necessárias?
public class TributacaoProduto {
	/**
	 * IPI amount copied from the product's stored taxes in the constructor; the ST formulas add it
	 * to bases or subtract it from the sale price.
	 */
	private double IPI = 0;
	private double precoSemImpostos = 0;
	/**
	 * Starts as the rounded product sale price. CalcularST replaces it with its argument, and
	 * CalcularSTFonte replaces it with the product price minus its stored ST and IPI. Either may
	 * then swap in the last-entry cost when branch and client share a state and
	 * UsarValorUltEntradaBaseST2 is set.
	 */
	private double precoVenda = 0;
	
	/**
	 * Output of both CalcularST and CalcularSTFonte; each call overwrites the other's value.
	 */
	private double baseST = 0;
	private double ST = 0;
	private double precoVendaFonte = 0;
	/**
	 * Written only by CalcularSTFonte or its setter.
	 */
	private double STFonte = 0;
	
	private Produto oProduto;
	private Pedido oPedido;
	
	private int vNumCasasDecimaisVenda;
	private Boolean vIsentoIPI;
	
	/**
	 * Used as a fraction in 1 + IVA, so 0.4 marks the base up by 40%.
	 */
	private double IVA;
	private double IVAFonte;
	private double pauta;
	private double AliqICMS1;
	private double AliqICMS2;
	/**
	 * CalcularSTFonte zeroes both fonte aliquots when the client uses the product's IVA fonte and
	 * that IVA is zero; later calls on this instance then see the zeros.
	 */
	private double AliqICMS1Fonte;
	private double AliqICMS2Fonte;
	/**
	 * CalcularST turns a zero here into 1 on the field itself, so the change persists for the rest
	 * of the instance's life.
	 */
	private double percBaseRedST;
	private boolean UFFilialIgualUFCliente;
	private String tipoFJ;	
	private double valorUltimaEntrada;
	private String IEEnt;
	private Boolean vResultICMS;
	private Boolean vResultST;
	
	public double getSTFonte() {
		return STFonte;
	}
	
	public void setPrecoVenda(double precoVenda) {
		this.precoVenda = precoVenda;
	} 
	
	public void setST(double sT) {
		ST = sT;
	}

	public void setSTFonte(double sTFonte) {
		STFonte = sTFonte;
	} 
	
	public double getValorUltimaEntrada() {
		return valorUltimaEntrada;
	}
	
	public double getIVAFonte() {
		return IVAFonte;
	}
	
	public String getIEEnt(){
		return IEEnt;
	}
	
	public String getTipoFJ(){
		return tipoFJ;
	}
	
	public boolean isUFFilialIgualUFCliente() {
		return UFFilialIgualUFCliente;
	}

	public double getAliqICMS1Fonte() {
		return AliqICMS1Fonte;
	}

	public double getAliqICMS2Fonte() {
		return AliqICMS2Fonte;
	}

	public double getPrecoVenda(){
		return precoVenda;
	}
	
	public Pedido getPedido(){
		return oPedido;
	}
	
	public Produto getProduto(){
		return oProduto;
	}
	public double getIVA(){
		return IVA;
	}
	
	public double getPauta(){
		return pauta;
	}
	
	public double getAliqICMS1(){
		return AliqICMS1;
	}
	
	public double getAliqICMS2(){
		return AliqICMS2;
	}
	
	public double getPercBaseRedST(){
		return percBaseRedST;
	}
	
	public double getIPI(){
		return IPI;
	}
	
	public double getPrecoSemImpostos(){
		return precoSemImpostos;
	}
	
	public double getBaseST(){
		return baseST;
	}
	
	public double getST(){
		return ST;
	}
	
	/**
	 * Every object in the chains dereferenced here, such as the order configuration, client
	 * configuration, both addresses and the product's tax groups, must be non-null. The IPI
	 * exemption starts from the client flag and is forced on when the client has a non-empty
	 * Sulframa code and the product is not imported.
	 */
	public TributacaoProduto(Produto pProduto, Pedido pPedido){

		this.oProduto = pProduto;
		this.oPedido = pPedido;
		this.vNumCasasDecimaisVenda = this.oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
		// Uses the unrounded product sale price, because precoVenda is only rounded further down.
		this.precoSemImpostos = this.CalcularPrecoSemImpostos(this.oPedido, this.oProduto,false);
		
		// Side effect: the caller's product object now carries this value.
		this.oProduto.setPrecoSemImpostos(this.precoSemImpostos);
		this.vIsentoIPI = pPedido.getCliente().getConfiguracoes().isIsentoIPI();
		
		if ((!Primitives.IsNullOrEmpty(pPedido.getCliente().getConfiguracoes().getSulframa())) && (!pProduto.isImportado())) {
			this.vIsentoIPI = true;
		}
							
		this.IVA = pProduto.getTributacao().getSt().getPercIVA();
		this.IVAFonte = pProduto.getTributacao().getSt().getPercIVAFonte();
		this.pauta = pProduto.getTributacao().getSt().getValorPauta();
		this.AliqICMS1 = pProduto.getTributacao().getSt().getAliquotaICMS1();
		this.AliqICMS2 = pProduto.getTributacao().getSt().getAliquotaICMS2();
		this.AliqICMS1Fonte = pProduto.getTributacao().getSt().getAliquotaICMS1Fonte();
		this.AliqICMS2Fonte = pProduto.getTributacao().getSt().getAliquotaICMS2Fonte();
		this.percBaseRedST = pProduto.getTributacao().getSt().getPercReducaoBaseCalculo();
		
		// Rounds half away from zero to the order's sale decimals, e.g. 10.125 with 2 decimals
		// gives 10.13.
		this.precoVenda = norvavan.android.Data.Utilities.Math.round(pProduto.getPrecoVenda(), this.vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
		
		this.IPI = oProduto.getImpostos().getValorIPI();	
		
		// Same-state flag that picks between the inter-state and intra-state ST formulas; a null
		// branch state throws here.
		this.UFFilialIgualUFCliente = this.oPedido.getFilial().getEndereco().getUf().equals(this.oPedido.getCliente().getEndereco().getUf());
		
		// Both ST methods compare against these two letters.
		this.tipoFJ = this.oPedido.getCliente().isPessoaFisica() ? "F" : "J";	
		
		this.valorUltimaEntrada = this.oProduto.getCustoNotaFiscalSemST_ST();
		
		this.IEEnt = this.oPedido.getCliente().getInscricaoEstadual();
	}
	
	/**
	 * Precedence is the fixed IPI amount per unit, then the per-kg rate times gross weight, then
	 * the percentage times the given price without taxes. A null or zero value falls through to
	 * the next rule, and 0.0 is returned when all are zero. For example, with no unit amount, 0.5
	 * per kg and 2 kg gross weight, the IPI is 1.0.
	 */
	public Double CalcularIPIProduto(Produto pProduto, double vPrecoSemImpostos) {
		if ((pProduto.getTributacao().getIpi().getValorPauta() == null ? 0 : pProduto.getTributacao().getIpi().getValorPauta()) != 0) {
			return pProduto.getTributacao().getIpi().getValorPauta();
		}
		else if ((pProduto.getTributacao().getIpi().getValorKg() == null ? 0 : pProduto.getTributacao().getIpi().getValorKg()) != 0) {
			return pProduto.getPesoBruto() * pProduto.getTributacao().getIpi().getValorKg();
		}
		else if ((pProduto.getTributacao().getIpi().getPerc() == null ? 0 : pProduto.getTributacao().getIpi().getPerc()) != 0) {
			return pProduto.getTributacao().getIpi().getPerc() * vPrecoSemImpostos;
		}
		else {
			return 0.0;
		}
	}
	
	/**
	 * Returns true when the calculation completes and false if an exception is thrown. In both
	 * cases baseST and ST are assigned from the locals as they stood, and ST is never below zero.
	 */
	public boolean CalcularST(double pVenda) {
		boolean vResult = false;
		boolean vConsiderarIPIAliqICMS2 = false;
		boolean vConsumidorFinal = false;
		double vValorUltimaEntrada = this.oProduto.getCustoNotaFiscalSemST_ST();
		double vValorUltimaEntradaMes = 0;
		double vTempST = 0;
		double vBaseICST = 0;
		
		this.baseST = 0;
		this.ST = 0;
		this.precoVenda = pVenda;
		
		if (vConsumidorFinal) {
			if (((this.oProduto.getImportadoValue().equals("S")) || (this.oProduto.getImportadoValue().equals("D"))) && (!this.isUFFilialIgualUFCliente()) && (this.oProduto.getTributacao().isAgregarIPICalculoST())) {
				vConsiderarIPIAliqICMS2 = true;
			}
		}
		
		Boolean vContribuinte = this.oPedido.getCliente().getConfiguracoes().isContribuinte();
		
		// A client flagged as taxpayer only keeps that status if it is "J" or the order accepts
		// individual taxpayers.
		if ((!this.oPedido.getConfiguracoes().isAceitaPessoaFisicaContribuinte()) && (!this.getTipoFJ().equals("J"))) {
			vContribuinte = false;
		}
		
		// Treated as an individual when not a taxpayer and either an "F" client without simplified
		// IE, or an IE of "", "ISENTO" or "ISENTA" when the order counts exempt clients as
		// individuals.
		Boolean vPessoaFisica =
				!vContribuinte &&
				((this.getTipoFJ().equals("F") && !this.oPedido.getCliente().getConfiguracoes().isUtilizaIESimplificada())
						|| vConsumidorFinal
						|| (this.oPedido.getConfiguracoes().isConsideraIsentoComoPF() &&
								(this.getIEEnt().equals("")
										|| this.getIEEnt().equals("ISENTO")
										|| this.getIEEnt().equals("ISENTA"))));
		
		
		// A zero reduction means none, so it becomes the multiplicative identity for every formula
		// below.
		if (this.getPercBaseRedST() == 0) {
			this.percBaseRedST = 1;
		}
		
		try {			
			if ((this.isUFFilialIgualUFCliente()) && (oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
				precoVenda = vValorUltimaEntrada;
			}
			
			double vPVENDA_Red = this.getPrecoVenda();
			
			// PMC base: the maximum consumer price times the reduction, with no IVA markup.
			if (this.oProduto.isUsaPMCBaseST() && (this.oProduto.getPrecoMaximoConsumidor() > 0)) {
				vBaseICST = (this.oProduto.getPrecoMaximoConsumidor() * this.getPercBaseRedST());
				vTempST = vBaseICST * this.getAliqICMS1() - vPVENDA_Red * this.getAliqICMS2();
			}
			else {
				if (this.getPauta() == 0) {
					if ((this.oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST()) && (!this.isUFFilialIgualUFCliente())) {
						double vVlUltEntrada = (vValorUltimaEntradaMes > 0) ? vValorUltimaEntradaMes : vValorUltimaEntrada;
						
						// Here the reduction scales the IVA markup, not the whole base. An entry
						// cost of 50, IPI of 5, IVA of 0.4 and reduction of 0.5 give 55 × 1.2 =
						// 66.
						vBaseICST = (vVlUltEntrada + this.getIPI()) * (1 + (this.getIVA() * this.getPercBaseRedST()));
						
						vTempST = vBaseICST * this.getAliqICMS1() - vVlUltEntrada * this.getAliqICMS2();
					}
					else if ((this.oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST()) && (this.isUFFilialIgualUFCliente())) {
						vBaseICST = (vValorUltimaEntrada + this.getIPI()) * (1 + (this.getIVA() * this.getPercBaseRedST()));
						
						// Minimum ST floor, a fraction of the base; the result below is raised to
						// it.
						double vSTMinRJ = vBaseICST * this.oProduto.getTributacao().getSt().getPercBaseSTRJ();
						
						vTempST = vBaseICST * this.getAliqICMS1() - ((!vConsiderarIPIAliqICMS2) && (!this.oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST2())
								? (vPVENDA_Red - this.getIPI()) * this.getAliqICMS2()
										: vPVENDA_Red * this.getAliqICMS2());
						
						if (vTempST < vSTMinRJ) {
							vTempST = vSTMinRJ;
						}
					}
					else {
						// Example with a price of 100, IPI 10, IVA 0.4, reduction 1, aliquot 1 of
						// 0.18 and aliquot 2 of 0.12: the base is 140 and ST is 25.2 − 90 × 0.12 =
						// 14.4.
						vBaseICST = vPVENDA_Red * (1 + (this.getIVA() * this.getPercBaseRedST()));
						
						vTempST = vBaseICST * this.getAliqICMS1() - (vConsiderarIPIAliqICMS2
								? (vPVENDA_Red * this.getAliqICMS2())
										: (vPVENDA_Red - this.getIPI()) * this.getAliqICMS2());
					}
				}
				else {
					// With a fixed ST value (pauta), the reduction multiplies the pauta directly,
					// and the IVA is not used.
					vBaseICST = this.getPauta() * this.getPercBaseRedST();
					double vVlUltEntrada = (vValorUltimaEntradaMes > 0) ? vValorUltimaEntradaMes : vValorUltimaEntrada;
					
					double vST2 = 0.0;
					
					if (this.oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST()) {
						vST2 = vVlUltEntrada * this.getAliqICMS2();
					}
					else {
						if (vConsiderarIPIAliqICMS2) {
							vST2 = vPVENDA_Red * this.getAliqICMS2();
						}
						else {
							vST2 = (vPVENDA_Red - this.getIPI()) * this.getAliqICMS2();
						}
					}
					
					vTempST = (vBaseICST * this.getAliqICMS1()) - vST2;
				}
			}
			
			// Both ICMS aliquots at zero mean no ST, provided at least one of pauta, IVA or PMC is
			// also zero.
			if ((this.getPauta() == 0 || this.getIVA() == 0 || this.oProduto.getPrecoMaximoConsumidor() == 0)
					&& this.getAliqICMS1() == 0 && this.getAliqICMS2() == 0) {
				vBaseICST = 0.0;
				vTempST = 0.0;
			}
			
			// Client-level switch that turns ST off entirely.
			if (!this.oPedido.getCliente().getConfiguracoes().isCalculaST()) {
				vBaseICST = 0;
				vTempST = 0;
			}
			
			// Individuals get no ST unless the order configuration allows it.
			if (!this.oPedido.getConfiguracoes().getCalcularSTPessoaFisica() && vPessoaFisica) {
				vBaseICST = 0;
				vTempST = 0;
			}
			
			// Rounding happens before the negative clamp, so a slightly negative value rounds
			// first and then becomes 0.
			vTempST = this.CalculoArredondamento(vTempST, this.vNumCasasDecimaisVenda, this.oPedido.getConfiguracoes().getTipoCalculoST());
			
			if (vTempST < 0) {
				vTempST = 0;
			}
			
			// A zero ST also clears the base, so the two are reported together.
			if (vTempST == 0) {
				vBaseICST = 0;
			}
			
			if (vPVENDA_Red == 0) {
				vTempST = 0;
				vBaseICST = 0;
			}
			
			vResult = true;
		}
		catch (Exception e){
			vResult = false;
		}
		this.baseST = vBaseICST;
		this.ST = Math.max(vTempST, 0.0);
		
		return vResult;
	}
	
	/**
	 * Works backwards from the product sale price. Each formula divides out the IPI, the aliquot
	 * difference and the ST that the price is assumed to include. The blocks are independent ifs,
	 * so when several match, the last one wins. When none matches, the sale price is returned
	 * unchanged.
	 */
	private double CalcularPrecoSemImpostos(Pedido pPedido, Produto pProduto, Boolean pUtilizaDadosUltEntrada) {
		
		double percipivenda = pProduto.getTributacao().getIpi().getPerc() != null ? pProduto.getTributacao().getIpi().getPerc() : 0;
		double vlpautaipivenda = pProduto.getTributacao().getIpi().getValorPauta() != null ?pProduto.getTributacao().getIpi().getValorPauta() : 0;
		double vlipiporkgvenda = pProduto.getTributacao().getIpi().getValorKg() != null ? pProduto.getTributacao().getIpi().getValorKg() : 0;
		double pvenda = pProduto.getPrecoVenda();
		double pauta = pProduto.getTributacao().getSt().getValorPauta();
		double pesobruto = pProduto.getPesoBruto();
		double percdifaliquotas = pProduto.getTributacao().getPercDiferencaAliquotas() != null ? pProduto.getTributacao().getPercDiferencaAliquotas() : 0;
		double valorultent = pProduto.getCustoNotaFiscalSemST_ST();
		double iva = pProduto.getTributacao().getSt().getPercIVA();
		double percbaseredst = pProduto.getTributacao().getSt().getPercReducaoBaseCalculo();
		double aliqicms1 = pProduto.getTributacao().getSt().getAliquotaICMS1();
		double aliqicms2 = pProduto.getTributacao().getSt().getAliquotaICMS2();
		double precomaxconsumidor = 0;
		
		String uf_pcfilial = pPedido.getFilial().getEndereco().getUf();
		String pcclient_estent = pPedido.getCliente().getEndereco().getUf();
		boolean usavalorultentbasest = pProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST();
		boolean usavalorultentbasest2 = pProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST2();
		boolean vscalcularstcomipi = pPedido.getConfiguracoes().isCalcularSTComIPI();
		boolean usapmcbasest = false;
		double preco_sem_impostos = pProduto.getPrecoVenda();
		
		// Local copy only; the instance field is not touched here.
		if (percbaseredst == 0) {
			percbaseredst = 1;
		}
		double percipi = percipivenda;
		// The first test amounts to a non-negative IPI percentage. Example: IPI 0.1, no aliquot
		// difference, IVA 0.4, aliquot 1 of 0.18, aliquot 2 of 0.12 and reduction 1 give a divisor
		// of 1.232, so a price of 123.2 yields 100.
		if (((percipivenda > 0) || (percipivenda == 0)) && (vlpautaipivenda == 0) && (vlipiporkgvenda == 0) && (pauta == 0)) {
			
			if (!vscalcularstcomipi) {
				preco_sem_impostos = pvenda / (1 + percipi + percdifaliquotas + (((1 + iva) * aliqicms1 * percbaseredst) - aliqicms2));
			}
			else {
				preco_sem_impostos = pvenda / (1 + percipi + (percdifaliquotas + ((((1 + iva) * aliqicms1 * (1 + percipi)) * percbaseredst) - aliqicms2)));
			}
		}
		
		if (((percipivenda > 0) || (percipivenda == 0)) && (vlpautaipivenda == 0) && (vlipiporkgvenda == 0) && (pauta > 0)) {
			preco_sem_impostos = (pvenda - ((pauta * percbaseredst) * aliqicms1)) / (1 + (percdifaliquotas + percipi) - aliqicms2);
		}
		
		// Same-state last-entry formula; it overrides the two percentage blocks above.
		if (((percipivenda > 0) || (percipivenda == 0)) && (vlpautaipivenda == 0) && (vlipiporkgvenda == 0) && (usavalorultentbasest) && (uf_pcfilial.equals(pcclient_estent))) {
			preco_sem_impostos = (pvenda - ((((1 + iva) * valorultent) * percbaseredst) * aliqicms1)) / (1 + (percdifaliquotas + percipi - aliqicms2 + ((((1 + iva) * percipi) * percbaseredst) * aliqicms1)));
		}
		
		// Adds the ST2 flag, so it overrides the block just above.
		if (((percipivenda > 0) || (percipivenda == 0)) && (vlpautaipivenda == 0) && (vlipiporkgvenda == 0) && (usavalorultentbasest) && (usavalorultentbasest2) && (uf_pcfilial.equals(pcclient_estent))) {
			if (!vscalcularstcomipi) {
				preco_sem_impostos = ((pvenda - (1 + iva) * percbaseredst * aliqicms1 * valorultent) + aliqicms2 * valorultent) / (1 + percipi + (percdifaliquotas + (1 + iva) * percbaseredst * aliqicms1));
			}
			else {
				preco_sem_impostos = ((pvenda - (1 + iva) * percbaseredst * aliqicms1 * valorultent) + aliqicms2 * valorultent) / (1 + percipi + (percdifaliquotas + (1 + iva) * percipi * percbaseredst * aliqicms1));
			}
		}
		
		// From here down the IPI is a fixed amount per unit instead of a percentage; the
		// last-entry variants follow the same override order.
		if (((vlpautaipivenda > 0) && (pauta == 0))) {
			preco_sem_impostos = (pvenda - (vlpautaipivenda * (1 + ((1 + iva) * percbaseredst * aliqicms1)))) / (1 + ((percdifaliquotas - aliqicms2) + ((1 + iva) * percbaseredst * aliqicms1)));
		}
		
		if (((vlpautaipivenda > 0) && (pauta > 0))) {
			preco_sem_impostos = (pvenda - (pauta * percbaseredst * aliqicms1) - vlpautaipivenda) / (1 + ((percdifaliquotas - aliqicms2)));
		}
		
		if (((vlpautaipivenda > 0)) && (usavalorultentbasest) && (uf_pcfilial.equals(pcclient_estent))) {
			preco_sem_impostos = (pvenda - (vlpautaipivenda * (1 + (((1 + iva) * percbaseredst) * aliqicms1)) + (((1 + iva) * valorultent) * percbaseredst) * aliqicms1)) / (1 + ( percdifaliquotas - aliqicms2));
		}
		
		if (((vlpautaipivenda > 0)) && (usavalorultentbasest) && (usavalorultentbasest2) && (uf_pcfilial.equals(pcclient_estent))) {
			preco_sem_impostos = (pvenda - (vlpautaipivenda * (1 + ((1 + iva) * percbaseredst * aliqicms1)) + (((((1 + iva) * percbaseredst * aliqicms1 - aliqicms2)) * valorultent))))/(1 + percdifaliquotas);
		}
		
		// Per-kg IPI blocks come last, so they win over the fixed-amount blocks when both values
		// are positive.
		if ((vlipiporkgvenda > 0) && (pauta == 0)) {
			preco_sem_impostos = (pvenda - (vlipiporkgvenda * pesobruto * (1 + (1 + iva) * percbaseredst * aliqicms1))) / (1 + (percdifaliquotas - aliqicms2 + (1 + iva) * percbaseredst * aliqicms1));
		}
		
		if ((vlipiporkgvenda > 0) && (pauta > 0)) {
			preco_sem_impostos = (pvenda - (pauta * percbaseredst * aliqicms1) - (vlipiporkgvenda * pesobruto)) / (1 + (percdifaliquotas - aliqicms2));
		}
		
		if ((vlipiporkgvenda > 0) && (usavalorultentbasest) && (uf_pcfilial.equals(pcclient_estent))) {
			preco_sem_impostos = (pvenda - (vlipiporkgvenda * pesobruto * (1 + (1 + iva) * percbaseredst * aliqicms1) + ((1 + iva) * percbaseredst * aliqicms1 * valorultent))) / (1 + percdifaliquotas - aliqicms2);
		}
		
		if ((vlipiporkgvenda > 0) && (usavalorultentbasest) && (usavalorultentbasest2) && (uf_pcfilial.equals(pcclient_estent))) {
			preco_sem_impostos = (pvenda - (vlipiporkgvenda * pesobruto * (1 + (1 + iva) * percbaseredst * aliqicms1) + (((1 + iva) * percbaseredst * aliqicms1 - aliqicms2) * valorultent))) / (1 + percdifaliquotas);
		}
		
		if (((usapmcbasest) && (precomaxconsumidor > 0))) {
			preco_sem_impostos = (pvenda - ((precomaxconsumidor) * percbaseredst * aliqicms1)) / (1 + (percdifaliquotas - aliqicms2));
		}
		
		return preco_sem_impostos;
	}
	
	/**
	 * Calculates the ST retained at source. It only proceeds when the client is flagged for it, a
	 * fonte aliquot is positive and both normal ICMS aliquots are zero. It writes baseST and
	 * STFonte and leaves ST untouched.
	 */
	public void CalcularSTFonte(double pVenda) {
		
		double vPBase = 0;
		double vBCST = 0;
		double vPercBaseRed = 0;
		double vnIvaFonte = 0;
		double vnSTF1 = 0;
		double vnSTF2 = 0;
		double vSTFonte = 0;
		double vValorSTMinRJ = 0;
		double vPercBaseReducaoFonte = 0;
		double vPercReducaoBaseNRPA = 0;
		Boolean vConsiderarIPIAliqICMS2 = false;
		String vTipoFJ = "";
		String vIEEnt = "";
		Boolean vContribuinte = false;
		Boolean vPessoaFisica = false;
		Boolean vCalculaFonteCliente = false;
		boolean vUFFilialIgualUFCliente = (this.oPedido.getFilial().getEndereco().getUf()).equals(this.oPedido.getCliente().getEndereco().getUf());
		boolean vConsumidorFinal = false;

		vTipoFJ = this.oPedido.getCliente().isPessoaFisica() ? "F" : "J";
		vIEEnt = this.oPedido.getCliente().getInscricaoEstadual();
		vPercBaseReducaoFonte = this.oProduto.getTributacao().getSt().getPercReducaoBaseCalculoFonte();
		vPercReducaoBaseNRPA = this.oProduto.getTributacao().getSt().getPercReducaoBaseNRPA();
		
		// Net price taken from the product's own stored ST and IPI amounts.
		this.precoVenda = this.oProduto.getPrecoVenda() - this.oProduto.getImpostos().getValorST() - this.oProduto.getImpostos().getValorIPI();
		
		// TODO Se considerar IPI e ICMS 2 usar pras considerações: this.precoVenda + this.IPI se não this.precoVenda
		if (vConsumidorFinal) {
			if (((this.oProduto.getImportadoValue().equals("S")) || (this.oProduto.getImportadoValue().equals("D"))) && (!vUFFilialIgualUFCliente) && (this.oProduto.getTributacao().isAgregarIPICalculoST())) {
				vConsiderarIPIAliqICMS2 = true;
			}
		}
		
		vContribuinte = this.oPedido.getCliente().getConfiguracoes().isContribuinte();
		
		if ((!this.oPedido.getConfiguracoes().isAceitaPessoaFisicaContribuinte()) && (!vTipoFJ.equals("J"))) {
			vContribuinte = false;
		}
		
		vPessoaFisica =
				!vContribuinte
				&&
				((vTipoFJ.equals("F") && !this.oPedido.getCliente().getConfiguracoes().isUtilizaIESimplificada())
						|| vConsumidorFinal
						|| (this.oPedido.getConfiguracoes().isConsideraIsentoComoPF() &&
								(vIEEnt.equals("")
										|| vIEEnt.equals("ISENTO")
										|| vIEEnt.equals("ISENTA"))));
		
		vCalculaFonteCliente = true;
		
		// Overwrites the true assigned just above; the result depends only on this expression.
		vCalculaFonteCliente = this.oPedido.getCliente().getConfiguracoes().isFonteST()
				&& (this.getAliqICMS1Fonte() > 0 || this.getAliqICMS2Fonte() > 0)
				&& this.getAliqICMS1() == 0 && this.getAliqICMS2() == 0;
		
		// Calculo da base de st
		if (vCalculaFonteCliente) {
			
			// Equivalent to turning the calculation off for an individual when the order does not
			// allow ST for individuals.
			if (!((this.oPedido.getConfiguracoes().getCalcularSTPessoaFisica()) || (!vPessoaFisica))) {
				vCalculaFonteCliente = false;
			}
		}
		
		
		if (vCalculaFonteCliente) {
			
			// The base starts from the last-entry cost only for same-state sales with that flag;
			// otherwise it starts from the net price.
			if ((this.oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST()) && (this.isUFFilialIgualUFCliente())) {
				vPBase = this.getValorUltimaEntrada();
			}
			else {
				vPBase = this.getPrecoVenda();
			}
			
			if ((this.isUFFilialIgualUFCliente()) && (oProduto.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
				precoVenda = this.getValorUltimaEntrada();
			}
			
			// IPI is always added to the fonte base, whichever price it started from.
			vPBase = vPBase + this.getIPI();
			// The reduction is chosen by a chain of later checks that override earlier ones,
			// ending with isento ICMS or sale type code 7, which force 0.
			vPercBaseRed = vPercBaseReducaoFonte;
			
			if (this.oPedido.getCliente().getConfiguracoes().getTipoEmpresa().equals("NRPA")) {
				vPercBaseRed = vPercReducaoBaseNRPA;
			}
			
			if (vConsumidorFinal && this.oProduto.getTributacao().getSt().getPercReducaoBaseConsumidor() != 0) {
				vPercBaseRed = this.oProduto.getTributacao().getSt().getPercReducaoBaseConsumidor();
			}
			
			if ((this.oPedido.getCliente().getConfiguracoes().isUtilizaIESimplificada()) && (this.getTipoFJ().equals("F")) && (!vContribuinte)) {
				vPercBaseRed = 0;
			}
			
			// Individuals lose the reduction unless the client uses simplified IE and the product
			// allows a reduction for individuals.
			if (vPessoaFisica) {
				if (!(this.oPedido.getCliente().getConfiguracoes().isUtilizaIESimplificada())
						|| (!(this.oProduto.getTributacao().getSt().isUtilizaPercBaseReducaoPF()))) {
					vPercBaseRed = 0;
				}
			}
			
			if (this.oPedido.getCliente().getConfiguracoes().isIsentoICMS() || (this.oPedido.getTipoVenda().getCodigo() == 7)) {
				vPercBaseRed = 0;
			}
			
			// Only the first character of the client setting is read.
			switch (this.oPedido.getCliente().getConfiguracoes().getUsaIVAFonteDiferenciado().toCharArray()[0]) {
			case 'N':
				// 'TLPPRODTRIBUT'
				
				vnIvaFonte = this.oProduto.getTributacao().getSt().getPercIVAFonte();
				
				if (vnIvaFonte == 0) {
					this.AliqICMS1Fonte = 0;
					this.AliqICMS2Fonte = 0;
				}
				break;
			case 'S':
				// 'TLPGERALCLI'
				vnIvaFonte = this.oPedido.getCliente().getConfiguracoes().getPercIVAFonte();
				break;
			case 'M':
				// Maior entre o IVA fonte do produto e o parametrizado no cliente
				if (this.IVAFonte > this.oPedido.getCliente().getConfiguracoes().getPercIVAFonte()) {
					vnIvaFonte = this.IVAFonte;
				}
				else {
					vnIvaFonte = this.oPedido.getCliente().getConfiguracoes().getPercIVAFonte();
				}
				break;
			
			default:
				break;
			}
			
			// Here 0 means no reduction because the multiply is skipped, unlike CalcularST, which
			// uses 1.
			if (vPercBaseRed > 0) {
				vPBase = vPBase * vPercBaseRed;
			}

			// With PMC enabled, the IVA markup is skipped, but the base is still the price plus
			// IPI built above.
			if ((this.oProduto.getPrecoMaximoConsumidor() > 0) && (this.oProduto.isUsaPMCBaseST())) {
				vBCST = vPBase;
			}
			else {
				// Example: a base of 100, IVA fonte 0.5, aliquot 1 of 0.18 and aliquot 2 of 0.12
				// against a price of 100 give 150 × 0.18 − 12 = 15.
				vBCST = vPBase * (1 + vnIvaFonte);
			}
			
			vValorSTMinRJ = vBCST * this.oProduto.getTributacao().getSt().getPercBaseSTRJ();
			
			vnSTF1 = vBCST * this.AliqICMS1Fonte;
			
			vnSTF2 = vConsiderarIPIAliqICMS2 ? ((this.precoVenda + this.IPI) * this.AliqICMS2Fonte) : this.precoVenda * this.AliqICMS2Fonte;
			
			vSTFonte = vnSTF1 - vnSTF2;
			
			// The minimum floor applies only when it is positive.
			if (vSTFonte < vValorSTMinRJ && vValorSTMinRJ > 0) {
				vSTFonte = vValorSTMinRJ;
			}
			
			vSTFonte = this.CalculoArredondamento(vSTFonte, this.vNumCasasDecimaisVenda, this.oPedido.getConfiguracoes().getTipoCalculoST());
			
			if (vSTFonte == 0) {
				vBCST = 0;
			}
		}
		
		// Also covers the zeroing done in case 'N', so no base is reported without a fonte
		// aliquot.
		if ((this.AliqICMS1Fonte == 0) && (this.AliqICMS2Fonte == 0)) {
			vBCST = 0.0;
		}
		
		// Replaces any base left by CalcularST.
		this.baseST = vBCST;
		this.STFonte = vSTFonte;
		
	}
	
	/**
	 * "T2" truncates to two decimals (14.459 becomes 14.45), "A2" rounds half away from zero to
	 * two decimals (0.125 becomes 0.13), and "PV" does the same using the sale decimal places. Any
	 * other mode returns the value unchanged.
	 */
	private double CalculoArredondamento(double pValor, int pNumCasasDecVenda, String pTipoArredondamento) {
		
		double vResult = pValor;
		
		if (pTipoArredondamento.equals("T2")) {
			vResult = norvavan.android.Data.Utilities.Math.truncate(pValor * 100.0) / 100.0;
		}
		else if (pTipoArredondamento.equals("A2")) {
			vResult = norvavan.android.Data.Utilities.Math.round(pValor, 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
		}
		else if (pTipoArredondamento.equals("PV")) {
			vResult = norvavan.android.Data.Utilities.Math.round(pValor, pNumCasasDecVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
		}
		
		return vResult;
	}
	
}
