package selratia.android.BLL;

import java.math.BigDecimal;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroCalcularPartilha;
import norvavan.tributacao.parametros.ParametroPartilhaIcms;
import norvavan.tributacao.parametros.ParametroPrecoSemImpostos;
import norvavan.tributacao.retornos.RetornoIcmsPartilha;

import selratia.android.App;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PartilhaIcms;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import selratia.android.Exceptions.BLLGeneralException;

	/**
	 * Business rules for product pricing and taxes.
	 */
	public class Produtos {

		public selratia.android.DAL.Produtos oProdutosDAL;

		/**
		 * Computes the net price (carried in valor_imposto), ICMS partilha, IPI and ST, then sets
		 * the sale and table prices on pProd. It mutates pProd, its taxes and pOrca's tax-free
		 * price flags. The order of the steps matters because each uses the previous result.
		 */
		public final void CalcularImpostosProduto(Pedido pOrca, Produto pProd) throws BLLGeneralException {
			double preco_sem_imposto_tabela = 0.0, valor_imposto = 0.0, valor_desc = 0.0;
			int num_casas_decimais_tabela = pOrca.getConfiguracoes().getNumCasasDecimaisVenda();
			valor_imposto = pProd.getPrecoSemImpostos();
			preco_sem_imposto_tabela = valor_imposto;
			boolean isentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(pOrca, pProd));
			// ST counts as exempt if either the ST rule or the activity-branch rule says so.
			boolean isentoST = CalcularSTProxy.isIsentoST(pOrca, pProd) || isentaSTporRamoAtiv(pProd, pOrca);
			boolean modoDeAplicarDesconto = true;

			PrecoFixo pf = pProd.getPoliticasComerciais().getPoliticaPrecoFixo();
			double arredondamento = 0.0;
			if (pf == null && App.getConfiguracoesPedido().isArredondaryng())
				arredondamento = 0.00006;

			if(isTributacaoUtilizaMotorCalculo(pProd)){
				if (pProd.getImpostos().getDescontoReducaoCofinsEntrada() > 0 || pProd.getImpostos().getDescontoReducaoPISEntrada() > 0 || pProd.getImpostos().getValorDescontoSUFRAMAEntrada() > 0) {
					modoDeAplicarDesconto = true;
				} else {
					modoDeAplicarDesconto = false;
					preco_sem_imposto_tabela = pProd.getTabelaBaseSemArredondamentoSemImpostos();

					if ((pProd.getPercDesconto() != 0.0 || pProd.getValorDescontoImposto() != 0.0)
							&& !(isentoST && isentoIPI)) {
						if (pProd.getValorDescontoImposto() != 0.0) {
							valor_imposto = pProd.getValorDescontoImposto();
							// The one-shot value is cleared after use, so a later recalculation of
							// the same product takes the percentage path.
							pProd.setValorDescontoImposto(0.0);
						} else {
							if(((pProd.getImpostos().getValorST() > 0 || pProd.getImpostos().getValorIPI() > 0) && pOrca.getFilial().isUtilizaAliquotaReduzidaValoresPautados())) {
								valor_imposto = pProd.getPrecoTabela();
								if((pProd.getImpostos().getPartilhaIcms() != null) && pProd.getImpostos().getPartilhaIcms().getValorIcmsPartilhaBase() > 0) {
									valor_imposto = pProd.getPrecoTabela() - pProd.getImpostos().getPartilhaIcms().getValorIcmsPartilhaBase();
								}
								modoDeAplicarDesconto = true;
							}else {
								double val = pProd.getPrecoTabela();
								if((pProd.getImpostos().getPartilhaIcms() != null) && pProd.getImpostos().getPartilhaIcms().getValorIcmsPartilhaBase() > 0) {
									val = pProd.getPrecoTabela() - pProd.getImpostos().getValorPartilha_tabela();
								}
								valor_imposto = val * (1 - pProd.getPercDesconto());
								modoDeAplicarDesconto = false;
							}

						}
						preco_sem_imposto_tabela = calcularPrecoSemImpostoReverso(pProd, pOrca, valor_imposto);

					} else if (pProd.getValorDescontoSemImposto() != 0.0) {
						preco_sem_imposto_tabela = pProd.getValorDescontoSemImposto();
						pProd.setValorDescontoSemImposto(0.0);
					} else {
						modoDeAplicarDesconto = true;
					}
				}

				if (pf != null || !App.getConfiguracoesPedido().isArredondaryng()) {
					arredondamento = 0.0;
				}

				if (modoDeAplicarDesconto) {
					valor_imposto = preco_sem_imposto_tabela * (1 - pProd.getPercDesconto());
				} else {
					valor_imposto = preco_sem_imposto_tabela;
				}

				if(pProd.isPrecoVendaComEmbalagem()){
					valor_imposto = valor_imposto * pProd.getEmbalagemSelecionada().getFator();
					preco_sem_imposto_tabela = preco_sem_imposto_tabela * pProd.getEmbalagemSelecionada().getFator();

					// Package values are rounded after multiplying by the factor, to the sale
					// decimals.
					valor_imposto = norvavan.android.Data.Utilities.Math.round(valor_imposto, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);

					preco_sem_imposto_tabela = norvavan.android.Data.Utilities.Math.round(preco_sem_imposto_tabela, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);
				}
				pProd.setRealPrecoSemImpostos(preco_sem_imposto_tabela);
				pProd.setModoDeAplicarDesconto(modoDeAplicarDesconto);
			} else {
				boolean useValorSTMediaUltimaEntrada = pProd.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST();
				boolean isPrecoVendaComIPI = precificadoComIPI(pOrca, pProd);
				boolean utilizarARQ = pOrca.getConfiguracoes().isTopBirraXGH() || reutilizarCalculoReverso(pProd, pOrca);

				boolean NaoUtilizaCalculoReverso = pOrca.getConfiguracoes().isNaoUtilizarCalcReverso();
				if (isentoST && isentoIPI) {
					double precoSemImposto = 0.0;
					if ((!utilizarARQ && !pProd.isInseridoCampanhaDesconto() &&
							(NaoUtilizaCalculoReverso || pProd.isPrecoVendaComEmbalagem())) ||
							(pProd.isPrecoVendaComEmbalagem() && !pProd.getTributacao().getSt().isUtilizamotorcalculo())) {
						precoSemImposto = valor_imposto;

					} else{
						precoSemImposto = pProd.getTabelaBaseSemArredondamentoSemImpostos();
					}
					precoSemImposto = norvavan.android.Data.Utilities.Math.round(precoSemImposto, pOrca.getConfiguracoes()
							.getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);

					// Keeps 6 extra decimals so the discounted net price is not rounded again
					// before ST and IPI use it.
					valor_imposto = norvavan.android.Data.Utilities.Math.round(precoSemImposto * (1 - pProd.getPercDesconto()),
							pOrca.getConfiguracoes().getNumCasasDecimaisVenda() + 6,
							MidpointRounding.AWAY_FROM_ZERO);
				}else if (utilizarARQ && !NaoUtilizaCalculoReverso) {
					valor_imposto = pProd.getPrecoTabela();

					valor_imposto = pProd.isPrecoVendaComEmbalagem() ? valor_imposto / pProd.getEmbalagemSelecionada().getFator() : valor_imposto;

					boolean considerarStFonte = false;
					if (pProd.getPoliticasComerciais() != null && pProd.getPoliticasComerciais().getPoliticaPrecoFixo() != null
							&& pProd.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null
							&& pProd.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto()) {
						considerarStFonte = true;
					}

					boolean usarPrecoReduzido = pOrca.getConfiguracoes().isAplicarDescontoPrecoTabela();

					if (!usarPrecoReduzido && (pProd.getImpostos().isTributacaoFonteSTAtiva() || pProd.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST())
							&& (pProd.getPercDescontoInformado() != 0 || pProd.getPercDesconto() != 0) && !considerarStFonte) {
						usarPrecoReduzido = true;
					}else{
						valor_imposto = reduzirStFonte(pProd, valor_imposto, considerarStFonte, isentoST || reutilizarCalculoReverso(pProd, pOrca), pOrca);
					}

					// Caso a trib seja da lista de produtos da aliquota reduzida pauta icms essa aplicacao tem prioridade
					boolean isDescontoAplicadoPreProcessamento = false;
					if(isAplicarDescontoAliquotaReduzidaValoresPautados(pProd, pOrca)) {
						double valorAux = !usarPrecoReduzido || !pProd.getImpostos().isTributacaoFonteSTAtiva()
								? valor_imposto
								: reduzirStFonte(pProd, valor_imposto, considerarStFonte, isentoST || reutilizarCalculoReverso(pProd, pOrca), pOrca);
						valor_imposto = valorTabelaSemFecp(valorAux * (1 - pProd.getPercDesconto()), pProd);
						isDescontoAplicadoPreProcessamento = true;
					} else {
						valor_imposto = valorTabelaSemFecp(valor_imposto, pProd);
					}

					// Uses the source IVA when the client calculates ST at source. Otherwise it
					// uses the adjusted IVA with the Simples Nacional credit, or the original IVA.
					double aliquotaIva = pOrca.getCliente().getConfiguracoes().isFonteST()
							&& (pOrca.getCliente().getConfiguracoes().isCalculaST() && (pProd.getTributacao().getSt().isUtilizavalorstfonte()
							|| (pProd.getTributacao().getSt().getAliquotaICMS1Fonte() > 0 && pProd.getTributacao().getSt().getAliquotaICMS2Fonte() > 0
							&& pProd.getTributacao().getSt().getPercIVAFonte() > 0 && isTributacaoUtilizaMotorCalculo(pProd)))
							) ? pProd.getTributacao().getSt().getPercIVAFonte()
									: pProd.getTributacao().getSt().isCreditoVendasSimplesNacionalAplicado() ? pProd.getTributacao().getSt().getPercIVA() : pProd.getTributacao().getSt().getPercIVAOriginal();

					if (!isDescontoAplicadoPreProcessamento && pProd.getPercDesconto() != 0.0) {
						valor_imposto = valor_imposto * (1 - pProd.getPercDesconto());
						isDescontoAplicadoPreProcessamento = true;
					}

					valor_imposto = norvavan.android.Data.Utilities.Math.round(valor_imposto, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);

					ParametroPrecoSemImpostos parametros = ParametroFactory.construirParametrosPrecoSemImpostos(
							pProd, pOrca,
							pProd.getImpostos().getValorST_Tabela() == 0,
							valor_imposto,
							aliquotaIva,
							false,
							false);

					// Sem ST na tabela: zera as aliquotas usadas no calculo do preco sem impostos
					if (pProd.getImpostos().getValorST_Tabela() == 0) {
						parametros.setAliquotaICMS1(0);
						parametros.setAliquotaICMS2(0);
						parametros.setIVA(0);
						parametros.setPorcentagemBaseSTRJ(0);
						parametros.setPorcentagemDiferencaAliquotas(0);
					}

					if(parametros.getAliquotaICMS1() != 0 ) {
						int partilha = (parametros.getAliquotaICMS2() > 0 ? 1 : (parametros.getAliquotaICMS2() == 0 ? 0 : -1));
					}
					if (pProd.getImpostos().isTributacaoFonteSTAtiva() && (considerarStFonte || (pProd.getPoliticasComerciais() != null
							&& pProd.getPoliticasComerciais().getPoliticaPrecoFixo() == null)) && !isentoST && pOrca.getCliente().getConfiguracoes().isFonteST() && pOrca.getCliente().getConfiguracoes().isCalculaST()) {
						parametros.setIVA(pProd.getTributacao().getSt().getPercIVAFonte());
						parametros.setAliquotaICMS1(pProd.getTributacao().getSt().getAliquotaICMS1Fonte());//rj
						parametros.setAliquotaICMS2(pProd.getTributacao().getSt().getAliquotaICMS2Fonte());//rj
						parametros.setPorcentagemBaseReducaoST(pProd.getTributacao().getSt().getPercReducaoBaseCalculoFonte());
					}
					valor_imposto = Tributar.calcularPrecoSemImpostos(parametros);

					if (!pOrca.isPartilhaIcms() && norvavan.android.Data.Utilities.Math.round(
							norvavan.android.Data.Utilities.Math.round(pProd.getTabelaBaseSemArredondamentoSemImpostos(), num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO) -
							norvavan.android.Data.Utilities.Math.round(valor_imposto, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO), 2, MidpointRounding.AWAY_FROM_ZERO) <= 0.01) {
						valor_imposto = pProd.getTabelaBaseSemArredondamentoSemImpostos();
						isDescontoAplicadoPreProcessamento = false;
					}

					// For these price formulas the net price is always reset to the table base,
					// whatever the engine returned.
					if ("PVENDA_RJ_ULT_ENT".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_RJ_ULT_ENT_RED_SEM_FUNCEP_RED".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_RJ_ULT_ENT_RIO_LOG_RED_SEM_FUNCEP_RED".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_FECP_ICMS_RED".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_ICMS_RED_BASE_RED_ICMS".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_RJ_ULT_ENT_SEM_FUNCEP_RED".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_RJ_ULT_ENT_NO_ST2".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_ST_PAUTA_SEM_FUNCEP".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_ICMS_RED".equals(pProd.getTributacao().getSt().getFormulapvenda()) ||
							"PVENDA_FECP_ICMS_RED_SEM_FUNCEP_RED".equals(pProd.getTributacao().getSt().getFormulapvenda())
							) {
						valor_imposto = pProd.getTabelaBaseSemArredondamentoSemImpostos();
						isDescontoAplicadoPreProcessamento = false;
					}

					valor_desc = isDescontoAplicadoPreProcessamento ? valor_imposto : valor_imposto * (1 - pProd.getPercDesconto());

					preco_sem_imposto_tabela = valor_imposto;
					if(pProd.isPrecoVendaComEmbalagem()){
						valor_desc = valor_desc * pProd.getEmbalagemSelecionada().getFator();
						preco_sem_imposto_tabela = valor_imposto * pProd.getEmbalagemSelecionada().getFator();
					}

					// Subtracts the discounted partilha share contained in the table price from
					// the discounted net price.
					double impostoSemTabela = pProd.getImpostos().getValorPartilha_tabela() * (1 - pProd.getPercDesconto());
					valor_imposto = valor_desc - impostoSemTabela;
					pProd.setRealPrecoSemImpostos(preco_sem_imposto_tabela);

				} else {
					preco_sem_imposto_tabela = pProd.getTabelaBaseSemArredondamentoSemImpostos();
					// Stores the package value so that later rounding works on the whole package.
					if (pProd.isPrecoVendaComEmbalagem()) {//para produtos que possuem embalagem de venda, guardar no objeto produto o valor do preço sem imposto da tabela já multiplicado pelo fator de venda
						preco_sem_imposto_tabela *= pProd.getEmbalagemSelecionada().getFator();
					}
					pProd.setRealPrecoSemImpostos(preco_sem_imposto_tabela);
					// Recomputes when the reduced pautado rate is off, when the displayed price
					// matches the sale price, or when the product is not being added.
					if (!pOrca.getFilial().isUtilizaAliquotaReduzidaValoresPautados() || (pProd.getPrecoVenda() == pProd.getPrecoVendaExibicao()) || !pProd.isIncluindo()) {
						if ((pProd.getTributacao().getSt().getValorPauta() != 0.0
								&& (pProd.getTributacao().getSt().getValorSTEntrada() != 0.0 || isPrecoVendaComIPI)
								&& !pOrca.getConfiguracoes().isTopBirraXGH())) {
							if(isAplicarDescontoAliquotaReduzidaValoresPautados(pProd, pOrca)) {
								// The discount is taken on the gross price (net + ST + FECP) and
								// then the taxes are removed, so the net part absorbs the whole
								// discount. For example, net 100, ST 20, FECP 2 and 10% off gives
								// 122 * 0.9 - 22 = 87.8.
								double valorAux = (preco_sem_imposto_tabela + pProd.getImpostos().getValorST()
										+ pProd.getImpostos().getValorFecp()) * (1 - pProd.getPercDesconto());
								valorAux = valorAux -  ((pProd.getImpostos().getValorST() + pProd.getImpostos().getValorFecp()));
								valor_imposto = valorAux;

							}else if((pProd.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null
									&& pProd.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
									|| (pProd.getPoliticasComerciais().getPoliticaPrecoFixo() != null
									&& pProd.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null)){
								double preco = pProd.getPrecoTabela() * (1 - pProd.getPercDesconto());
								boolean isIncluirST = (pOrca.getCliente().getConfiguracoes().isFonteST()
										&& pOrca.getCliente().getConfiguracoes().isCalculaST() && (pProd.getTributacao().getSt().isUtilizavalorstfonte()
												|| (pProd.getTributacao().getSt().getAliquotaICMS1Fonte() > 0 && pProd.getTributacao().getSt().getAliquotaICMS2Fonte() > 0
												&& pProd.getTributacao().getSt().getPercIVAFonte() > 0 && isTributacaoUtilizaMotorCalculo(pProd)))
										);
								double aliquotaIVA = isIncluirST ? pProd.getTributacao().getSt().getPercIVAFonte() :
									pProd.getTributacao().getSt().isCreditoVendasSimplesNacionalAplicado() ? pProd.getTributacao().getSt().getPercIVA() : pProd.getTributacao().getSt().getPercIVAOriginal();
								ParametroPrecoSemImpostos parm = ParametroFactory.construirParametrosPrecoSemImpostos(
										pProd, pOrca, pProd.getImpostos().getValorST_Tabela() == 0 ? true : false,
										pProd.isPrecoVendaComEmbalagem() ? preco / pProd.getEmbalagemSelecionada().getFator() : preco,
										aliquotaIVA ,
										false,
										false);
								valor_imposto = Tributar.calcularPrecoSemImpostos(parm);

								valor_imposto = pProd.isPrecoVendaComEmbalagem() ? valor_imposto*pProd.getEmbalagemSelecionada().getFator() : valor_imposto;
							} else {
								valor_imposto = preco_sem_imposto_tabela * (1 - pProd.getPercDesconto());
							}
						} else if (useValorSTMediaUltimaEntrada) {
							// Same rule with ST only. For example, net 100, ST 20 and 10% off
							// gives 120 * 0.9 - 20 = 88.
							valor_imposto = (preco_sem_imposto_tabela +
									pProd.getImpostos().getValorST()) * (1 - pProd.getPercDesconto()) -
									pProd.getImpostos().getValorST();

						} else if (pProd.getTributacao().getIpi().getValorPauta() != null && pProd.getTributacao().getIpi().getValorPauta() > 0) {
							valor_imposto = (preco_sem_imposto_tabela +
									pProd.getTributacao().getIpi().getValorPauta()) * (1 - pProd.getPercDesconto()) -
									pProd.getTributacao().getIpi().getValorPauta();
						} else {
							if(!isAplicarDescontoAliquotaReduzidaValoresPautados(pProd, pOrca)) {
								valor_imposto = preco_sem_imposto_tabela * (1 - pProd.getPercDesconto());
							}else {
								valor_imposto = (preco_sem_imposto_tabela + pProd.getImpostos()
								.getValorST() + pProd.getImpostos().getValorFecp()) * (1 - pProd.getPercDesconto());
								valor_imposto = valor_imposto - (pProd.getImpostos().getValorST() + pProd.getImpostos().getValorFecp());
							}
						}
					} else if (!useValorSTMediaUltimaEntrada) {
						// Uses the percentage without taxes, not getPercDesconto. The result is
						// rounded half up to the sale decimals.
						valor_imposto = new BigDecimal(preco_sem_imposto_tabela)
								.multiply(new BigDecimal(1 - pProd.getPercDescontoSemImpostos()))
								.setScale(num_casas_decimais_tabela, BigDecimal.ROUND_HALF_UP).doubleValue();
					} else {
						valor_imposto = (preco_sem_imposto_tabela +
								pProd.getImpostos().getValorST()) * (1 - pProd.getPercDescontoSemImpostos()) -
								pProd.getImpostos().getValorST();
					}
				}
			}

			if (pProd.getPoliticasComerciais().getPoliticaPrecoFixo() == null && pOrca.getConfiguracoes().isARREDONDAR_YANGZI()) {
				// The three chained roundings let a trailing 5 carry upward. For example, with 2
				// decimals, 10.12449 becomes 10.1245, then 10.125, then 10.13, where a single
				// rounding would give 10.12. arredondamento (0.00006 or 0) is added before the
				// first step.
				valor_imposto = norvavan.android.Data.Utilities.Math.round(
						norvavan.android.Data.Utilities.Math.round(
								norvavan.android.Data.Utilities.Math.round(valor_imposto + arredondamento,
										num_casas_decimais_tabela + 2, MidpointRounding.AWAY_FROM_ZERO),
								num_casas_decimais_tabela + 1, MidpointRounding.AWAY_FROM_ZERO),
						num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);
			}

			// Runs for every non-imported order, and for imported ones only when a destination
			// taxation is already set. An existing destination taxation is never replaced.
			if (pOrca.isPartilhaIcms() && (pProd.getTributacaoDestino() != null || !pOrca.isImportandoOrcamento())) {
				ParametroCalcularPartilha ufDestinoOrigem = ParametroFactory.construirParamentroCalcularPartilha(pOrca);

				TributacaoProduto tribPartilhaDestino = oProdutosDAL.carregarTributacaoPartilhaDestino(
						ufDestinoOrigem.getUfDestrino(), pProd.getTributacao().getCodST());

				if (pProd.getTributacaoDestino() == null) {
					pProd.setTributacaoDestino(tribPartilhaDestino);
				}

				ParametroPartilhaIcms parametros = ParametroFactory.construirParametroPartilhaIcms(pOrca, pProd,
						ufDestinoOrigem, valor_imposto);

				RetornoIcmsPartilha retornoPartilha = Tributar.calcularPartilhaIcms(parametros);

				PartilhaIcms partilhaIcms = new PartilhaIcms();
				// The partilha base is kept from the first calculation. Only the current values
				// below are refreshed on each pass.
				if (pProd.getImpostos().getPartilhaIcms() == null) {
					partilhaIcms.setValorIcmsPartilhaBase(retornoPartilha.getValorPartilha());
				}else{
					partilhaIcms.setValorIcmsPartilhaBase(pProd.getImpostos().getPartilhaIcms().getValorIcmsPartilhaBase());
				}
				partilhaIcms.setValorIcmsPartilha(retornoPartilha.getValorPartilha());
				partilhaIcms.setValorPartilhaOrigem(retornoPartilha.getValorPartilhaOrigem());
				partilhaIcms.setValorPartilhaDestino(retornoPartilha.getValorPartilhaDestino());
				partilhaIcms.setPercentualParticipacao(parametros.getPoercentagemParticipacao());
				partilhaIcms.setDiferencaAliquotaPartilha(retornoPartilha.getDiferencaAliquota());
				partilhaIcms.setValorBaseIcmsPartilha(retornoPartilha.getValorBasePartilha());
				partilhaIcms.setValorPartilhaFUNCEP(retornoPartilha.getValorPartilhaFUNCEP());
				partilhaIcms.setAliquotaPartilhaUtilizadaDestino(parametros.getAliquotaDestino());
				partilhaIcms.setAliquotaPartilhaUtilizadaOrigem((parametros.getAliquotaOrigem() <= 0) ?
						parametros.getAliquotaParametro() : parametros.getAliquotaOrigem()
						);
				pProd.getImpostos().setPartilhaIcms(partilhaIcms);
				// The partilha is added to the net price before IPI and ST are calculated, so both
				// are based on it.
				valor_imposto = valor_imposto + retornoPartilha.getValorPartilha();

			}

			if (!isentoIPI){
				/* O valor IPI sem arredondamento e o que se soma ao valor de venda do produto */
				if(isTributacaoUtilizaMotorCalculo(pProd)){
					pProd.getImpostos().setValorIPISemArredondamento(novoCalcularIPI(pProd, pOrca, valor_imposto, num_casas_decimais_tabela, false));
				} else {
					pProd.getImpostos().setValorIPISemArredondamento(CalcularIPIProduto(pProd, pOrca, valor_imposto));
				}

				double ipi_semarredondamento = pProd.getImpostos().getValorIPISemArredondamento();
				double ipiCalcEmbalagem;

				if(pProd.isPrecoVendaComEmbalagem()){
					// With package sales, IPI is rounded per unit and then multiplied by the
					// factor. The package IPI is therefore always a whole multiple of a rounded
					// unit IPI.
					ipiCalcEmbalagem = CalculoArredondamento(ipi_semarredondamento / pProd.getEmbalagemSelecionada().getFator(),
							num_casas_decimais_tabela, pOrca.getConfiguracoes().getTipoCalculoIPI()) * pProd.getEmbalagemSelecionada().getFator();
				}else{
					ipiCalcEmbalagem = ipi_semarredondamento;
				}

				pProd.getImpostos().setValorIPI(CalculoArredondamento(ipiCalcEmbalagem, num_casas_decimais_tabela, pOrca.getConfiguracoes().getTipoCalculoIPI()));
			}

			// Rounds the net price before ST only when the sale price has 3 or more decimals.
			if(pOrca.getConfiguracoes().isArredondarPrecoSemImposto() && (pOrca.getConfiguracoes().getNumCasasDecimaisVenda() >= 3)) {
				valor_imposto = norvavan.android.Data.Utilities.Math.round(valor_imposto, pOrca.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
			}

			if (!isentoST) {
				if(isTributacaoUtilizaMotorCalculo(pProd)){
					novoCalcularST(pProd, valor_imposto, pOrca, false);
				} else {
					calcularST(pProd, pOrca, true, valor_imposto, false);
				}

			}

			// Price parts are divided down to one unit and rounded there. This way the package
			// price equals the factor times a rounded unit price.
			if(pProd.isPrecoVendaComEmbalagem()){
				valor_imposto = valor_imposto / pProd.getEmbalagemSelecionada().getFator();

				double valorST=0;
				double valorIPI=0;
				double valorFecp=0;
				valorST=pProd.getImpostos().getValorST() / pProd.getEmbalagemSelecionada().getFator();
				valorFecp=pProd.getImpostos().getValorFecp() / pProd.getEmbalagemSelecionada().getFator() ;

				valorIPI = pProd.getImpostos().getValorIPI() / pProd.getEmbalagemSelecionada().getFator();

				valor_desc = valor_imposto + valorST +
						valorIPI + valorFecp;
				valor_desc = norvavan.android.Data.Utilities.Math.round(valor_desc, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);
				double valorPrecoTabela = norvavan.android.Data.Utilities.Math.round(pProd.getPrecoTabela() / pProd.getEmbalagemSelecionada().getFator(), num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);

				// In the engine branch the unit sum is multiplied back without a second rounding.
				// Otherwise both values are rounded again before multiplying.
				if(isTributacaoUtilizaMotorCalculo(pProd) && (!isentoST || isentoIPI)){
					valor_desc = valor_desc * pProd.getEmbalagemSelecionada().getFator();
					valorPrecoTabela = valorPrecoTabela * pProd.getEmbalagemSelecionada().getFator();
					pProd.setPrecoVenda(valor_desc);
					pProd.setPrecoTabela(valorPrecoTabela);
				}else{
					valor_desc = norvavan.android.Data.Utilities.Math.round(valor_desc, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);
					valorPrecoTabela = norvavan.android.Data.Utilities.Math.round(valorPrecoTabela, num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO);

					pProd.setPrecoVenda(valor_desc * pProd.getEmbalagemSelecionada().getFator());
					pProd.setPrecoTabela(valorPrecoTabela * pProd.getEmbalagemSelecionada().getFator());

				}
			}else{

				// With GNRE type "C", the sale price is the net price plus rounded IPI only,
				// leaving out ST and FECP. Otherwise the unrounded IPI is used and the whole sum
				// is rounded.
				if (!"C".equals(pProd.getTributacao().getTipoCalculoGNRE())) {
					if(pProd.getPoliticasComerciais() != null && pProd.getPoliticasComerciais().getPoliticaPrecoFixo()!=null){
						atualizarPrecoTabelaComReducaoICMS(pProd, valor_imposto, isTributacaoUtilizaMotorCalculo(pProd));
					}
					pProd.setPrecoVenda(norvavan.android.Data.Utilities.Math.round( pProd.getImpostos().getValorST() + valor_imposto + pProd.getImpostos().getValorIPISemArredondamento() + pProd.getImpostos().getValorFecp(),
							num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO));
				} else {
					pProd.setPrecoVenda(pProd.getImpostos().getValorIPI() + valor_imposto);
				}

				if (pOrca.getConfiguracoes().isUsaPrecoVendaSemImposto()) {
					pOrca.setpVendaSemImposto("S");
					pOrca.setPvendaSemImposto("S");
					pProd.setPrecoSemImpostostemp(valor_imposto);

					if(reutilizarCalculoReverso(pProd, pOrca)){
						pProd.setPrecoSemImpostos(valor_imposto);
					}
				}
			}

			if((pOrca.getCliente().getConfiguracoes().isOrgaoPublico() || pOrca.getCliente().getConfiguracoes().isUtilizaDescontoIcms() || pOrca.getCliente().getConfiguracoes().isOrgaoPublicoFederal()|| pOrca.getCliente().getConfiguracoes().getTipoEmpresa().equals("R") || !Primitives.IsNullOrEmpty(pOrca.getCliente().getConfiguracoes().getSulframa())) && !pOrca.getCliente().getConfiguracoes().getIsencaoSulframa().equals("I")){
				if(pOrca.getPlanoPagamento().getPrazoMedio()==0 || (pProd.getTributacao().isUsaIsencaoICMSVP() && App.getConfiguracoesPedido().isUsaIsencaoICMSVP())) {
					// Only the first character of the type is checked. Values other than N, C or T
					// leave the ICMS exemption fields unchanged.
					switch (pOrca.getCliente().getConfiguracoes().getTipoDescontoIsencao().toCharArray()[0]){
					case 'N':
						if(!(pProd.getImpostos().isReducaoICMSAtiva())) {
							// The original discount is set only once, while it is null. The
							// calculated discount is refreshed on every pass.
							if (pProd.getImpostos().getValorDescontoICMSInsencaoOriginal() == null) {
								pProd.getImpostos().setValorDescontoICMSInsencaoOriginal((pProd.getPrecoSemImpostos()) * pProd.getTributacao().getPercDescontoIsentoICMS());
							}
							pProd.getImpostos().setValorDescontoICMSInsencaoCalculado( (pProd.getPrecoSemImpostos()) * pProd.getTributacao().getPercDescontoIsentoICMS());
							pProd.getImpostos().setPercDescontoIsentoICMS(pProd.getTributacao().getPercDescontoIsentoICMS());
						}
						break;
					case 'C':
						if(!(pProd.getImpostos().isReducaoICMSAtiva())) {
							{
								if (pProd.getImpostos().getValorDescontoICMSInsencaoOriginal() == null) {
									pProd.getImpostos().setValorDescontoICMSInsencaoOriginal((pProd.getPrecoSemImpostos()) * pOrca.getCliente().getConfiguracoes().getPercDescontoIsentoICMS());
								}
								pProd.getImpostos().setValorDescontoICMSInsencaoCalculado((pProd.getPrecoSemImpostos()) * pOrca.getCliente().getConfiguracoes().getPercDescontoIsentoICMS());
								pProd.getImpostos().setPercDescontoIsentoICMS(pOrca.getCliente().getConfiguracoes().getPercDescontoIsentoICMS());
							}
						}
						break;
					case 'T':
						if(!(pProd.getImpostos().isReducaoICMSAtiva())) {
							double ValorIcmsParaDescontar = (pProd.getPrecoSemImpostos());
							if (pProd.getImpostos().getValorDescontoICMSInsencaoOriginal() == null) {
								pProd.getImpostos().setValorDescontoICMSInsencaoOriginal(pProd.getTributacao().getPercDescontoIsentoICMS() * ValorIcmsParaDescontar);
							}
							pProd.getImpostos().setValorDescontoICMSInsencaoCalculado( ValorIcmsParaDescontar * pProd.getTributacao().getPercDescontoIsentoICMS());
							pProd.getImpostos().setPercDescontoIsentoICMS(pProd.getTributacao().getPercDescontoIsentoICMS());
						}
						break;
					}
				}
				if(pProd.getImpostos().getValorDescontoICMSInsencaoOriginal()!=null && pProd.getImpostos().getValorDescontoICMSInsencaoCalculado()!=null){
					// Rounds to one extra decimal first, then to the sale decimals. For example,
					// with 2 decimals 1.23451 becomes 1.235 and then 1.24.
					pProd.getImpostos().setValorDescontoICMSInsencao( norvavan.android.Data.Utilities.Math.round( norvavan.android.Data.Utilities.Math.round( pProd.getImpostos().getValorDescontoICMSInsencaoOriginal(  ) * (1 - pProd.getPercDesconto()), num_casas_decimais_tabela + 1, MidpointRounding.AWAY_FROM_ZERO),num_casas_decimais_tabela, MidpointRounding.AWAY_FROM_ZERO));

					aplicarReducaoICMS(App.getPedido(), pProd, !(pProd.getPercDescontoInformado() == 0));
				}

			}

			if(pOrca.getFilial().isUtilizaControleMedicamentos() && pOrca.getCliente().isRepasse()){
				if((pProd.getTipoMercadoria().equals("M") || pProd.getTipoMercadoria().equals("MA") || pProd.getTipoMercadoria().equals("L")) && pOrca.getTipoVenda().getCodigo() == 1){
					// The repass percentage is on a 0-100 scale. For example, a table price of 200
					// at 5 gives a repass of 10.
					pProd.setValorRepasse(pProd.getPrecoTabela() * pProd.getTributacao().getPercDescRepasse() / 100D);
				}

				if((pProd.getTipoMercadoria().equals("M") || pProd.getTipoMercadoria().equals("MA")) && pOrca.getTipoVenda().getCodigo() == 1){
					double percBonific = 0;
					boolean isDescontoPercBonific = (pOrca.getConfiguracoes().isvUsaDescPorLinhaProd() && pOrca.getConfiguracoes().isvAceitaDescFlexProdMonitorado());
					percBonific = isDescontoPercBonific ? pOrca.getPlanoPagamento().getPercBonific() : pProd.getPercBonificVenda();
					// Unlike getPercDesconto, this percentage is on a 0-100 scale. For example, 10
					// cuts 50.00 to 45.00.
					pProd.setPrecoVenda(pProd.getPrecoVenda() * (1 - percBonific / 100D));
				}

				// The repass is added to both the sale price and the table price, so their gap is
				// unchanged.
				pProd.setPrecoVenda(pProd.getPrecoVenda() + pProd.getValorRepasse());
				pProd.setPrecoTabela(pProd.getPrecoTabela() + pProd.getValorRepasse());
			}

			calcularReducoesSuframa(pOrca,pProd,false);
			calcularReducoesPisCofins(pOrca,pProd,false);

			if(pProd.getPercDescontoInformado() != 0) {
				recalcularRepasse(pOrca,pProd,pProd.getPercDescontoInformado());
			}
			AplicarArredondamentoProduto(pOrca,pProd);

			if(!pProd.isProdutoEmEdicao() && !pProd.isRecalculoQuantidade()){
				pProd.getImpostos().setDescontoReducaoPISEntrada(pProd.getImpostos().getDescontoReducaoPIS());
				pProd.getImpostos().setDescontoReducaoCofinsEntrada(pProd.getImpostos().getDescontoReducaoCofins());
				pProd.getImpostos().setValorDescontoSUFRAMAEntrada(pProd.getImpostos().getValorDescontoSUFRAMA());
			}


		}

	}
