package selratia.android.BLL;
import android.util.Log;

import java.math.BigDecimal;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;

import selratia.android.App;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.produto.UltimaCompra;
import selratia.android.Exceptions.BLLGeneralException;

public class Produtos {
	public selratia.android.DAL.Produtos oProdutosDAL;

	/**
	 * Derives the discount fraction implied by a typed price and stores it in refPercDesc and on
	 * the product. Always returns true.
	 */
	public static boolean recalcularValor(Holder<Produto> oProduto,
										  double pNovoValor, double pPrecoTabelaNovoValor,
										  int NumCasasDecimais,
										  Holder<Double> refPercDesc,
										  Holder<Double> refNovoValor)
	{
		App.getPedido();

		boolean bRet = true;
		double dPrecoFinalProduto = 0;

		double dPrecoVenda = oProduto.value.getPrecoVenda();
		// Arredonda o preco de venda
		dPrecoVenda = Math.round(dPrecoVenda, NumCasasDecimais, Math.MidpointRounding.AWAY_FROM_ZERO);
		// Compara com o preco digitado arredondado
		if (dPrecoVenda == Math.round(pPrecoTabelaNovoValor, NumCasasDecimais, Math.MidpointRounding.AWAY_FROM_ZERO)) {
			// The typed price matches the sale price once both are rounded, so refPercDesc and
			// refNovoValor are left untouched.
			return true;
		}

		// dPrecoFinalProduto collects the taxes included in the shown price: ST unless shown
		// without ST, plus IPI unless shown without IPI. Some branches remove it from the typed
		// price before comparing with a tax-free base.
		if (!oProduto.value.isMostrarValorSemSt()) {
			dPrecoFinalProduto = oProduto.value.getImpostos().getValorST();
		}

		if (!oProduto.value.getTributacao().getIpi().isMostrarPrecoVendaSemIPI()) {
			dPrecoFinalProduto += oProduto.value.getImpostos().getValorIPI();
		}

		if(oProduto.value.getImpostos().isReducaoICMSAtiva()){
			// This branch applies when the sale price equals the display price minus the ICMS
			// relief scaled by (1 - discount), rounded.
			if (oProduto.value.getPrecoVenda() ==
					Math.round(oProduto.value.getPrecoVendaExibicao() -
									oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado().doubleValue() *
											(1.0 - oProduto.value.getPercDesconto()),
							NumCasasDecimais, Math.MidpointRounding.AWAY_FROM_ZERO)){
				// Discount = (base - typed) / base, kept to 8 decimals half-up, where the base
				// adds back the ICMS relief. A base of 0 makes divide throw ArithmeticException.
				refPercDesc.value = new BigDecimal(oProduto.value.getPrecoTabela() +
						oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado().doubleValue())
						.subtract(new BigDecimal(pPrecoTabelaNovoValor)).divide(
								new BigDecimal(oProduto.value.getPrecoTabela() +
										oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado().doubleValue()),
								8, BigDecimal.ROUND_HALF_UP
						).doubleValue();
			} else {
				refPercDesc.value = new BigDecimal(oProduto.value.getPrecoSemImpostos() +
						oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado().doubleValue())
						.subtract(new BigDecimal(pPrecoTabelaNovoValor - dPrecoFinalProduto)).divide(
								new BigDecimal(oProduto.value.getPrecoSemImpostos() +
										oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado().doubleValue()),
								8, BigDecimal.ROUND_HALF_UP
						).doubleValue();
			}
		} else {

			if (oProduto.value.getTributacao().getSt().getPercBaseSTRJ() > 0 &&
							oProduto.value.getTributacao().getSt().getValorPauta() > 0) {
						refPercDesc.value = new BigDecimal(oProduto.value.getPrecoSemImpostos())
								.subtract(new BigDecimal(pPrecoTabelaNovoValor - dPrecoFinalProduto)).divide(
										new BigDecimal(oProduto.value.getPrecoSemImpostos()),
										8, BigDecimal.ROUND_HALF_UP
								).doubleValue();
					} else {
						// When sale and display prices differ, the discount is taken against the
						// tax-free tabela price.
						if (oProduto.value.getPrecoVenda() != oProduto.value.getPrecoVendaExibicao()) {
							refPercDesc.value = new BigDecimal(oProduto.value.getPrecoTabelaSemImpostos())
									.subtract(new BigDecimal(pPrecoTabelaNovoValor)).divide(
											new BigDecimal(oProduto.value.getPrecoTabelaSemImpostos()),
											8, BigDecimal.ROUND_HALF_UP
									).doubleValue();
						} else {

							// Example: tabela 10.00 and typed 9.00 give 0.10000000. new
							// BigDecimal(double) keeps the full binary value, hence the explicit
							// scale.
							refPercDesc.value = new BigDecimal(oProduto.value.getPrecoTabela())
									.subtract(new BigDecimal(pPrecoTabelaNovoValor)).divide(
											new BigDecimal(oProduto.value.getPrecoTabela()),
											8, BigDecimal.ROUND_HALF_UP
									).doubleValue();
						}

					}
		}

		refNovoValor.value = pNovoValor;

		oProduto.value.setPercDescontoCalculado(refPercDesc.value);

		return bRet;
	}

	/**
	 * Returns false without touching the product when the closed-box discount is off or zero, or
	 * the price is already per package. Otherwise returns true, whether or not the quantity fills
	 * whole boxes.
	 */
	public final boolean aplicarTaxaDescontoCaixaFechada(Pedido oPedido, Produto oProduto, double dQuantidade) throws BLLGeneralException
	{
		if (!oProduto.isValidaDescontoCaixaFechada()) {
			return false;
		}
		if (oProduto.getPercDescCaixaFechada() == 0) {
			return false;
		}

		// se for caixa fechada ele estiver no preco com embalagem, despreza...
		if (oProduto.isPrecoVendaComEmbalagem()) {
			return false;
		}

		oProduto.getPercDesconto();

		// Starts from the base tabela price so repeated calls do not compound the discount.
		oProduto.setPrecoTabela(oProduto.getPrecoTabelaBase());

		if (oProduto.getImpostos().getValorST_Tabela() > 0 || oProduto.getImpostos().getValorIPI() > 0) {
			if(isTributacaoUtilizaMotorCalculo(oProduto)){
				// A failure of the reverse calculation is only printed. precoSemImpostos keeps its
				// previous value and the method goes on.
				try {
					oProduto.setPrecoSemImpostos(calcularPrecoSemImpostoReverso(oProduto, oPedido, oProduto.getPrecoTabela()));
				}
				catch (BLLGeneralException e) {
					e.printStackTrace();
				}
			}
			else{
				oProduto.setPrecoSemImpostos(Tributar.calcularPrecoSemImpostos(ParametroFactory.construirParametrosPrecoSemImpostos(oProduto, oPedido, false, oProduto.getPrecoTabela(), oProduto.getTributacao().getSt().getPercIVAOriginal(), false, false)));
			}
		}
		AplicarArredondamentoProduto(oPedido, oProduto);
		
		// Only whole boxes qualify: QtUnitCX 12 with 24 units leaves remainder 0. QtUnitCX 0 gives
		// NaN, so no discount. The discount is a fraction: 0.05 turns 20.00 into 19.00.
		if ((dQuantidade % oProduto.getQtUnitCX()) == 0) {
			oProduto.setPrecoSemImpostos(oProduto.getPrecoSemImpostos() * (1 - (oProduto.getPercDescCaixaFechada())));
			oProduto.setPrecoTabela(oProduto.getPrecoSemImpostos());
			oProduto.setPrecoVenda(oProduto.getPrecoTabela());
			
			aplicarNovoPrecoTabela(oProduto, oPedido, true);
		}
		
		return true;
	}

	/**
	 * Returns the same instance when no wholesale/retail change is needed. Otherwise it returns a
	 * freshly loaded product that carries over the caller's state.
	 */
	public static Produto RecalcularPrecoAtacadoVarejoProduto(Pedido oPedido, Produto oProduto,
			double dQuantidade, Holder<Boolean> efetuouRecalculo) throws BLLGeneralException {

		Produtos oProdutosBLL = new Produtos();
		Produto oProdutoRetorno = oProduto;
		
		efetuouRecalculo.value = oProdutosBLL.VerificaNecessidadeAlteracaoPrecoAtacadoVarejo(oPedido, oProdutoRetorno, dQuantidade);

		if (efetuouRecalculo.value) {
			// Read from the original product before reloading.
			long lAuxCodBarras = oProduto.getEmbalagemSelecionada().getCodBarras();
			boolean isDescontoEscalonado= oProdutoRetorno.isAplicadoDescontoEscalonado();

			oProdutoRetorno = oProdutosBLL.CarregarProduto(oPedido, oProduto.getCodigo(),
					oProduto.getSequencia(),
					dQuantidade,
					false,
					true,
					oProduto.getEmbalagemSelecionada(),
					lAuxCodBarras,
					false,
					oProduto.isPreviamenteInseridoPedido(),
					false,
					false,
					oProduto.isCancelouQuestionamentoPolitica(),
					oProduto.isAplicandoTaxasCarcaca(),
					false,
					false,
					false);

			if(oProduto.isPreviamenteInseridoPedido()) {
				oProdutoRetorno.setSequencia(oProduto.getSequencia());
				oProdutoRetorno.setPreviamenteInseridoPedido(true);
				oProdutoRetorno.setProdutoEmEdicao(oProduto.isProdutoEmEdicao());
			}

			// Stored as a percentage: a fraction of 0.1 becomes 10.
			oProdutoRetorno.setPercDescontoInformado(oProduto.getPercDesconto() * 100);
			oProdutoRetorno.setFilialRetira(oProduto.getFilialRetira());
			oProdutoRetorno.setAplicadoDescontoEscalonado(isDescontoEscalonado);
			oProdutoRetorno.setCodigoDescontoSimulador(oProduto.getCodigoDescontoSimulador());
			oProdutoRetorno.setPercentualDescontoSimulador(oProduto.getPercentualDescontoSimulador());
		}
		
		// Set in both paths, so the returned product always reflects the caller's value.
		oProdutoRetorno.setCheckedPrePedido(oProduto.isCheckedPrePedido());

		oProdutosBLL.Dispose();

		return oProdutoRetorno;
	}

	public static double ArredondarQuantidadeInformada(Pedido oPedido, Produto oProduto, double dQuantidade)
	{
		double dRet = dQuantidade;
		
		// Applies when multiple validation is on and one of two cases holds. Either the order is
		// not sold by package and the stock type is not "FR", with null counting as not "FR". Or
		// tipo venda is 5 and the product checks multiples on bonificacao.
		if (oPedido.getCliente().getConfiguracoes().isValidarMultiploVenda() && 
				(!oPedido.getUtilizaVendaPorEmbalagem() && !(oProduto.getTipoEstoque() != null ? oProduto.getTipoEstoque() : "").
						equals("FR") 
						
						|| 
						oPedido.getTipoVenda().getCodigo() == 5 && oProduto.isChecarMultiploVendaBonificacao()))
		{
			
			BigDecimal bdQtItem = new BigDecimal(dQuantidade).setScale(6, BigDecimal.ROUND_HALF_UP);
			BigDecimal bdMultiplo = new BigDecimal(oProduto.getMultiplo()).setScale(6, BigDecimal.ROUND_HALF_UP);

			// Rounds to the nearest multiple, halves up: with multiplo 6, 8 becomes 6 and 9
			// becomes 12. When the result would be 0 (2 becomes 0), the quantity is kept. Multiplo
			// must not be 0, as remainder would throw.
			if (bdQtItem.remainder(bdMultiplo).compareTo(BigDecimal.ZERO) != 0) {
				if (bdQtItem.divide(bdMultiplo, 0, BigDecimal.ROUND_HALF_UP).multiply(bdMultiplo).doubleValue() != 0) {
					dRet = bdQtItem.divide(bdMultiplo, 0, BigDecimal.ROUND_HALF_UP).multiply(bdMultiplo).doubleValue();
				}
			}
		}
		return dRet;
	}

	/**
	 * A2 rounds to 2 decimals, PV to the given decimals, and T2 truncates to 2 (1.239 becomes
	 * 1.23). Any other code returns the value unchanged. A null code throws in the switch.
	 */
	public static double CalculoArredondamento(double dValorTemp, int getNumeroDeCasasDecimais,
			String ArredondamentoAplicar) {
		double dValorBase = dValorTemp;
		
		switch (ArredondamentoAplicar) {
		case "A2":
			dValorBase = Math.round(dValorBase, 2, MidpointRounding.AWAY_FROM_ZERO);
			break;
		case "PV":
			dValorBase = Math.round(dValorBase, getNumeroDeCasasDecimais,
					MidpointRounding.AWAY_FROM_ZERO);
			break;
		case "T2":
			dValorBase = Math.truncate(dValorBase * 100) / 100;
			break;
		}
		return dValorBase;

	}

	/**
	 * oProdutosDAL must be assigned before calling.
	 */
	public UltimaCompra obtemUltimaCompra(int codigoProduto, int codigoFilial) {
		UltimaCompra ultimaCompra;

		ultimaCompra = oProdutosDAL.obterUltimaCompra(codigoProduto, codigoFilial);
		return ultimaCompra;
	}
	
	/**
	 * Checks run in order and the first false wins. Simples nacional companies with a positive
	 * simples surcharge never get this surcharge.
	 */
	public final boolean isAplicarAcrescimoPessoaFisica(Pedido oPedido, Produto oProduto) {
		ConfiguracoesPedido configPedido = oPedido.getConfiguracoes();
		Cliente cliente = oPedido.getCliente();
		boolean clienteOptanteSimplesNacional = cliente.getConfiguracoes().isSimplesNacional();

		if (clienteOptanteSimplesNacional && oProduto.getTributacao().getSt().getPercAcrescimoSimplesNacional() > 0 && !cliente.isPessoaFisica()) {
			return false;
		}

		boolean isAplicaAcresPessoaJuridicaIsenta = oProduto.getTributacao().isAplicaAcrescimoPessoaJuridicaIsenta();

		if (!cliente.isPessoaFisica() && !isAplicaAcresPessoaJuridicaIsenta) {
			return false;
		}

		if(cliente.getConfiguracoes().getTipoFJ() != null) {
			if(cliente.getConfiguracoes().getTipoFJ().equals("J") && !cliente.getConfiguracoes().isContribuinte()){
				if(cliente.getConfiguracoes().isConsumidorFinal()) {
					if (!oProduto.getTributacao().isAplicaAcresPFJuridica() && !isAplicaAcresPessoaJuridicaIsenta && !cliente.isPessoaFisica()) {
						return false;
					}
				}
			}
		}

		if (oProduto.isPrecoCestaMontada()) {
			return false;
		}

		if(App.getConfiguracoesPedido() != null) {
			if (App.getConfiguracoesPedido().isAceitaPessoaFisicaContribuinte() && cliente.isPessoaFisica() && cliente.getConfiguracoes().isContribuinte()) {
			}
		}
		
		// With the IE option on, every pessoa fisica qualifies. Without it, only those whose IE is
		// blank or ISENTA/ISENTO qualify. Cupom sales ("C") qualify when the filial uses the cupom
		// surcharge. getInscricaoEstadual must be non-null.
		boolean bAplicaAcrescimo = configPedido.isAcrescimoPessoaFisicaComInscricaoEstadual() ?
				(isAplicaAcresPessoaJuridicaIsenta && isInscricaoEstadualIsenta(oPedido.getCliente())
						|| (oPedido.getCliente().isPessoaFisica() || ("C".equals(oPedido
						.getConfiguracoes().getTipoDocumentoVenda()) && oPedido.getFilial()
						.isUtilizaAcrescimoVendaCupom())))
				:
				(isAplicaAcresPessoaJuridicaIsenta && isInscricaoEstadualIsenta(oPedido.getCliente())
						|| ((oPedido.getCliente().isPessoaFisica() && Primitives
						.IsNullOrEmpty(oPedido.getCliente().getInscricaoEstadual().trim()))
						|| (oPedido.getCliente().isPessoaFisica() && isInscricaoEstadualIsenta(oPedido.getCliente())) ||

						("C".equals(oPedido.getConfiguracoes().getTipoDocumentoVenda()) && oPedido.getFilial()
								.isUtilizaAcrescimoVendaCupom())));
		
		return bAplicaAcrescimo ? true : false;
	}

	/**
	 * Case-sensitive exact match. A null IE throws.
	 */
	public final boolean isInscricaoEstadualIsenta(Cliente oCliente) {
		return oCliente.getInscricaoEstadual().equals("ISENTA")
				|| oCliente.getInscricaoEstadual().equals("ISENTO");
	}

	public final void AplicarArredondamentoProduto(Pedido oPedido, Produto oProduto) {
		// Fator is 1 when prices are already per package or no package is selected, so rounding
		// then works on the price as is.
		double dFatorEmbalagem = !oProduto.isPrecoVendaComEmbalagem() && oProduto.getEmbalagemSelecionada() != null ? oProduto
				.getEmbalagemSelecionada().getFator() : 1;
		final int numCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
		final int NumeroDeCasasDecimais = oPedido.getConfiguracoes().getNumeroDeCasasDecimais();

		// Each price is rounded at package level with the sale decimals, then brought back to unit
		// and rounded with the general decimals. Example with fator 12 and 2 and 4 decimals:
		// 1.2345 gives 14.814, then 14.81, then 1.234166..., then 1.2342.
		oProduto.setPrecoTabelaBase(
				Math.round(
						Math.round(oProduto.getPrecoTabelaBase() * dFatorEmbalagem, numCasasDecimaisVenda,
								MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem, NumeroDeCasasDecimais,
						MidpointRounding.AWAY_FROM_ZERO));

		oProduto.setPrecoSemImpostos(
				Math.round(
						Math.round(oProduto.getPrecoSemImpostos() * dFatorEmbalagem, numCasasDecimaisVenda,
								MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem, NumeroDeCasasDecimais,
						MidpointRounding.AWAY_FROM_ZERO));
		oProduto.setPrecoTabela(
				Math.round(
						Math.round(oProduto.getPrecoTabela() * dFatorEmbalagem, numCasasDecimaisVenda,
								MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem, NumeroDeCasasDecimais,
						MidpointRounding.AWAY_FROM_ZERO));
		oProduto.setPrecoVenda(
				Math.round(
						Math.round(oProduto.getPrecoVenda() * dFatorEmbalagem, numCasasDecimaisVenda,
								MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem, NumeroDeCasasDecimais,
						MidpointRounding.AWAY_FROM_ZERO));
		oProduto.setPrecoBase(
				Math.round(
						Math.round(oProduto.getPrecoBase() * dFatorEmbalagem, numCasasDecimaisVenda,
								MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem, NumeroDeCasasDecimais,
						MidpointRounding.AWAY_FROM_ZERO));

		 // Recomputes the discount from the rounded prices as a fraction, rounded to the sale
		 // decimals: tabela 10.00 and venda 9.00 give 0.1.
		 if (!oProduto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isAplicacaoAutomatica()
				 && !oPedido.getConfiguracoes().isExibirStFontePrecoVenda() &&
				 oProduto.getPercDescontoInformado()!=0 &&
				 oPedido.getConfiguracoes().isArredondarDescInformado() &&
				 oProduto.getPrecoTabela() != oProduto.getPrecoVenda()) {
			 oProduto.setPercDescontoCalculado(Math.round((oProduto.getPrecoTabela() -
					 oProduto.getPrecoVenda()) / oProduto.getPrecoTabela(), numCasasDecimaisVenda,MidpointRounding.AWAY_FROM_ZERO));
		 }

		// Partilha values get a single rounding at package level with the general decimals, unlike
		// the prices above.
		if (oProduto.getImpostos().getPartilhaIcms() != null) {
			oProduto.getImpostos().getPartilhaIcms().setValorIcmsPartilha(
					Math.round(oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha() * dFatorEmbalagem,
							NumeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem);
			oProduto.getImpostos().getPartilhaIcms().setValorPartilhaOrigem(
					Math.round(oProduto.getImpostos().getPartilhaIcms().getValorPartilhaOrigem() * dFatorEmbalagem,
							NumeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem);
			oProduto.getImpostos().getPartilhaIcms().setValorPartilhaDestino(
					Math.round(oProduto.getImpostos().getPartilhaIcms().getValorPartilhaDestino() * dFatorEmbalagem,
							NumeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem);
			oProduto.getImpostos().getPartilhaIcms().setDiferencaAliquotaPartilha(
					Math.round(oProduto.getImpostos().getPartilhaIcms().getDiferencaAliquotaPartilha() * dFatorEmbalagem,
							NumeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem);
			oProduto.getImpostos().getPartilhaIcms().setValorBaseIcmsPartilha(
					Math.round(oProduto.getImpostos().getPartilhaIcms().getValorBaseIcmsPartilha() * dFatorEmbalagem,
							NumeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem);
			oProduto.getImpostos().getPartilhaIcms().setValorPartilhaFUNCEP(
					Math.round(oProduto.getImpostos().getPartilhaIcms().getValorPartilhaFUNCEP() * dFatorEmbalagem,
							NumeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO) / dFatorEmbalagem);
		}
	}

	public void AplicarFatorEmbalagem(Produto oProduto, double dFatorEmbalagem, Boolean bPrecoVendaComEmbalagem,
									  Boolean bAtualizarQuantidades, Boolean bUsandoListaDePrecosFixosComUnidadeDeFatorInteiro) {
		// With fator 1 the divisions change nothing. The call goes on only when the fixed-price
		// flag needs the state flag toggled below.
		if (dFatorEmbalagem == 1 && !bUsandoListaDePrecosFixosComUnidadeDeFatorInteiro) {
			return;
		}

		double dMultiplicador;
		if (!bPrecoVendaComEmbalagem) {
			oProduto.setFatorEmbalagemAtual(dFatorEmbalagem);
			// Prices are divided by this, so a unit price becomes a package price: with fator 12
			// this is 1/12, and 2.50 becomes 30.00. A fator of 0 is treated as 1.
			dMultiplicador = 1 / (dFatorEmbalagem != 0 ? dFatorEmbalagem : 1);
		} else {
			oProduto.setFatorEmbalagemAtual(1 / (dFatorEmbalagem != 0 ? dFatorEmbalagem : 1));
			// Reverse direction: a package price of 30.00 with fator 12 goes back to 2.50.
			dMultiplicador = dFatorEmbalagem;
		}

		oProduto.setPrecoBase(oProduto.getPrecoBase() / dMultiplicador);
		if(oProduto.getPrecoVendaInformado() != null)
			oProduto.setPrecoVendaInformado(oProduto.getPrecoVendaInformado() / dMultiplicador);
		if(oProduto.getPrecoTabelaInformado() != null)
			oProduto.setPrecoTabelaInformado(oProduto.getPrecoTabelaInformado() / dMultiplicador);
		if(oProduto.getPrecoBaseInformado() != null)
			oProduto.setPrecoBaseInformado(oProduto.getPrecoBaseInformado() / dMultiplicador);
		if(oProduto.getPrecoTabelaBaseInformado() != null)
			oProduto.setPrecoTabelaBaseInformado(oProduto.getPrecoTabelaBase() / dMultiplicador);

		// The minimum price is converted only when it is set and positive and its unscaled value
		// exists. When moving to package prices, it is rebuilt from getPrecoMinimoSemFator rather
		// than from the current value.
		if (oProduto.getPrecoMinimo() != null && oProduto.getPrecoMinimo() > 0.0) {
			if(oProduto.getPrecoMinimoSemFator() != null) {
				if (bPrecoVendaComEmbalagem) {
					oProduto.setPrecoMinimo(oProduto.getPrecoMinimo() / dMultiplicador);
				} else {
					oProduto.setPrecoMinimo(oProduto.getPrecoMinimoSemFator() / dMultiplicador);
				}
			}
		}

		if (oProduto.getPrecoFabrica() != null && oProduto.getPrecoFabrica() > 0.0) {
			// Only mercadoria types "M" and "MA" have their fabrica price converted.
			if (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA")) {
				oProduto.setPrecoFabrica(oProduto.getPrecoFabrica() / dMultiplicador);
			}
		}

		oProduto.setPrecoOriginal(oProduto.getPrecoOriginal() / dMultiplicador);
		oProduto.setPrecoSemImpostos(oProduto.getPrecoSemImpostos() / dMultiplicador);
		oProduto.setPrecoTabela(oProduto.getPrecoTabela() / dMultiplicador);
		oProduto.setPrecoTabelaBase(oProduto.getPrecoTabelaBase() / dMultiplicador);
		oProduto.setPrecoVenda(oProduto.getPrecoVenda() / dMultiplicador);
		oProduto.setPrecoVendaBase(oProduto.getPrecoVendaBase() / dMultiplicador);
		oProduto.getImpostos().setValorST(oProduto.getImpostos().getValorST() / dMultiplicador);

		oProduto.setPrecoSemImpostosBase(oProduto.getPrecoSemImpostosBase() / dMultiplicador);

		// Diagnostic only: a converted tabela price below 0.30 is recorded with the current stack
		// trace. A failure to write it is only logged, and the DAL is always disposed.
		if (App.getPedido() != null && App.getPedido().getConfiguracoes().isLogFatorPreco()) {
			if (oProduto.getPrecoTabela() < 0.30) {
				selratia.android.DAL.Produtos producao = new selratia.android.DAL.Produtos();
				try {
					producao.gravarLogFatorEmb(oProduto, Thread.currentThread().getStackTrace(), bPrecoVendaComEmbalagem,
							bAtualizarQuantidades, dMultiplicador);
				} catch (Exception ignored) {
					Log.e("LogFator", "Erro ao salvar o log de fator");
				} finally {
					producao.Dispose();
				}
			}
		}

		// The flag flips on every call, so callers must pass the current state in
		// bPrecoVendaComEmbalagem, or prices get scaled twice.
		if(bPrecoVendaComEmbalagem) {
			oProduto.setPrecoVendaComEmbalagem(false);
		} else {
			oProduto.setPrecoVendaComEmbalagem(true);
		}

		// Quantity is multiplied by the factor prices are divided by. With fator 12, 2 packages
		// become 24 units. The result is rounded to 6 decimals to absorb floating error.
		// getTipoEstoque must be non-null here.
		if ((oProduto.isProdutoEmEdicao() || bPrecoVendaComEmbalagem) && bAtualizarQuantidades) {
			if (!oProduto.getTipoEstoque().equals("FR") || (oProduto.getTipoEstoque().equals("FR") && App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())) {
				oProduto.setQuantidade(Math.round(oProduto.getQuantidade() * dMultiplicador,
						6, MidpointRounding.AWAY_FROM_ZERO));
			}

		}

	}

}
