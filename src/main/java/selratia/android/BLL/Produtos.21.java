package selratia.android.BLL;
import static norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
import static norvavan.android.Data.Utilities.Math.round;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;

import selratia.android.App;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.CotaProduto;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.AlterarPlanoException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderPriceException;
import selratia.android.Exceptions.OrderQuantityException;
import selratia.android.Exceptions.ProductValidationException;
import selratia.android.utilities.UtilFuncoes;

public class Produtos {

    public enum TipoRecalculoPreco {
        Quantidade, PercDesconto, Valor, ValorUnitario, Embalagem, CampanhaDeDesconto, Outros, PrecoCarcaca
    }

	/**
	 * Must be assigned before any method that delegates to the data layer is called.
	 */
	public selratia.android.DAL.Produtos oProdutosDAL = null;

	/**
	 * When true, duplication with a kept price does not derive a discount from the price
	 * difference.
	 */
	public boolean manterPrecoVenda = false;

	/**
	 * Builds a fresh product for the order from stored data and copies the user's choices onto it:
	 * quantity, package, discounts, campaign, combo and pickup branch. Flags come from
	 * parametrosAdicionais and default to false. Throws ProductValidationException if the product
	 * cannot be reloaded.
	 */
	public Produto duplicarProduto(Pedido pedido, Produto produto, HashMap<String, Boolean> parametrosAdicionais) throws Exception {

		boolean inseridoViaCampanhaDesconto = UtilFuncoes.getBooleano(parametrosAdicionais, "INSERIR_VIA_CAMPANHA_DESCONTO", false) || produto.isInseridoCampanhaDesconto();
		boolean revalidarEmbalagem = UtilFuncoes.getBooleano(parametrosAdicionais, "REVALIDAR_EMBALAGEM", false);
		boolean manterPreco = UtilFuncoes.getBooleano(parametrosAdicionais, "MANTER_PRECO", false);
		boolean manterDesconto = UtilFuncoes.getBooleano(parametrosAdicionais, "MANTER_DESCONTO", false);
		boolean alterandoPlanoPagamento = UtilFuncoes.getBooleano(parametrosAdicionais, "ALTERANDO_PLANO_PAGAMENTO", false);
		boolean isRealizandoPrePedido = UtilFuncoes.getBooleano(parametrosAdicionais, "REALIZANDO_PRE_PEDIDO", false);
		boolean manterQuantidade = UtilFuncoes.getBooleano(parametrosAdicionais, "MANTER_QUANTIDADE", false);
		boolean planoPagamentoEmAlteracao = UtilFuncoes.getBooleano(parametrosAdicionais, "PLANO_PAGAMENTO_EM_ALTERACAO", false);
		boolean ehDuplicarPedido = UtilFuncoes.getBooleano(parametrosAdicionais, "DUPLICANDO_PRODUTO", false);

		Double quantidadeRevalidacaoEmbalagem = 1d;

		// Quantity used to reload the product: the current quantity when it is kept, otherwise the
		// package factor. The factor is skipped for FR stock unless the order configuration allows
		// packages for cold products. The fallback is 1.
		if (manterQuantidade) {
			quantidadeRevalidacaoEmbalagem = produto.getQuantidade();
		} else if (produto.getEmbalagemSelecionada() != null && (!"FR".equals(produto.getTipoEstoque()) || pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())) {
			quantidadeRevalidacaoEmbalagem = produto.getEmbalagemSelecionada().getFator();
		}
		Produto produtoNovo;
		if (revalidarEmbalagem) {
			produtoNovo = CarregarProduto(pedido, produto.getCodigo(), produto.getSequencia(), quantidadeRevalidacaoEmbalagem,
					true, true, null,
					produto.getCodigoBarras(), false, produto.isPreviamenteInseridoPedido(), false, inseridoViaCampanhaDesconto, produto.isCancelouQuestionamentoPolitica(), produto.isAplicandoTaxasCarcaca(),
					alterandoPlanoPagamento, false, produto.isDescontoCampanhaAplicadoComZero());
		} else {
			produtoNovo = CarregarProduto(pedido, produto.getCodigo(), produto.getSequencia(), quantidadeRevalidacaoEmbalagem,
					true, true, produto.getEmbalagemSelecionada(),
					produto.getEmbalagemSelecionada() != null ? produto.getEmbalagemSelecionada().getCodBarras() : produto.getCodigoBarras(), false, produto.isPreviamenteInseridoPedido(), false, inseridoViaCampanhaDesconto, produto.isCancelouQuestionamentoPolitica(), produto.isAplicandoTaxasCarcaca(), alterandoPlanoPagamento,
					alterandoPlanoPagamento && manterPreco, produto.isDescontoCampanhaAplicadoComZero());
		}
		if (produtoNovo == null)
			throw new ProductValidationException("O Produto não pôde ser carregado.");

		// The new product received a package the original lacked, so its quantity is reset to that
		// package's factor, under the same FR rule.
		if (produto.getEmbalagemSelecionada() == null && produtoNovo.getEmbalagemSelecionada() != null && !manterQuantidade
				&& (!"FR".equals(produtoNovo.getTipoEstoque()) || pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()))
			produtoNovo.setQuantidade(produtoNovo.getEmbalagemSelecionada().getFator());
		// Grid children keep their quantities by matching codes. Only the first child with an
		// equal code is updated.
		if (pedido.getFilial().isUsaVendaPorGrade() && produtoNovo.getFilhos() != null && produto.getFilhos() != null) {
			for (ProdutoFilho filho :
					produto.getFilhos()) {
				for (ProdutoFilho filho2:
						produtoNovo.getFilhos()) {
					if (filho2.getCodigo() == filho.getCodigo())
					{
						filho2.setQuantidade(filho.getQuantidade());
						break;
					}
				}
			}
		}

		produtoNovo.setTipoEntrega(produto.getTipoEntrega());
        produtoNovo.setCodigoDescontoSimulador(produto.getCodigoDescontoSimulador());
		produtoNovo.setPercentualDescontoSimulador(produto.getPercentualDescontoSimulador());
		produtoNovo.setCheckedPrePedido(produto.isCheckedPrePedido());

		if (produto.getTipoDesconto() != null)
		{
			produtoNovo.setTipoDesconto(produto.getTipoDesconto());
		}

		produtoNovo = DefineCampanhaDesconto(produtoNovo, produto.getPoliticasComerciais().getPoliticaCampanhaDesconto());
			// Marks the whole order, not only this item, as a duplication when the flag is set.
			pedido.setDuplicPedido(ehDuplicarPedido);

        // The interval discount applied to the campaign carries over only for items inserted
        // through a campaign, and only when both products have a campaign.
        if (inseridoViaCampanhaDesconto && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && produtoNovo.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() != null) {
            produtoNovo.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicadoIntervalo(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo());
        }

		if (revalidarEmbalagem)
			defineEmbalagem(pedido, produtoNovo, null, produto.getCodigoBarras() , inseridoViaCampanhaDesconto, true, planoPagamentoEmAlteracao, false);
		else
			defineEmbalagem(pedido, produtoNovo,
					produto.getEmbalagemSelecionada() == null ? produtoNovo.getEmbalagemSelecionada() : produto.getEmbalagemSelecionada(),
					null, inseridoViaCampanhaDesconto, true, planoPagamentoEmAlteracao, false);

		// Aplicar fator embalagem
		AplicarFatorEmbalagem(produtoNovo, produtoNovo.getEmbalagemSelecionada().getFator(), true, isRealizandoPrePedido, false);
		AplicarFatorFrios(produtoNovo, pedido);

		// The pickup branch is reapplied when it differs from the order's branch or from what the
		// reload produced.
		if (produto.getFilialRetira() != null && (!produto.getFilialRetira().equals(pedido.getFilial().getCodigo()) ||
				!produto.getFilialRetira().equals(produtoNovo.getFilialRetira()))) {
				DefineFilialRetira(pedido, produtoNovo, produto.getFilialRetira());
		}

		DefinePoliticaDescontoPorQuantidadeVigente(pedido, produtoNovo, planoPagamentoEmAlteracao);

		definePoliticaComercialAutomatica(produtoNovo);

		// This writes into the original product, using the branch of App.getPedido() rather than
		// the pedido argument. The type L combo replaces the other combo only when its discount is
		// strictly greater.
		produto.getPoliticasComerciais().setComboContinuo(carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), produto.getCodigo()));
		ComboContinuo comboContinuoTipoL = carregarTerceiroComboTipoL(App.getPedido().getFilial().getCodigo(), produtoNovo.getCodigo());
		if (produto.getPoliticasComerciais().getComboContinuo() == null)
		{
			produto.getPoliticasComerciais().setComboContinuo(comboContinuoTipoL);
		}else if (comboContinuoTipoL != null && produto.getPoliticasComerciais().getComboContinuo().getPercDesconto() < comboContinuoTipoL.getPercDesconto())
		{
			produto.getPoliticasComerciais().setComboContinuo(comboContinuoTipoL);
		}
		if (produto.getPoliticasComerciais().getComboContinuo() != null)
		{
			produtoNovo.getPoliticasComerciais().setComboContinuo(produto.getPoliticasComerciais().getComboContinuo());
			// An active combo's discount becomes the informed discount of the new product.
			produtoNovo.setPercDescontoInformado(produtoNovo.getPoliticasComerciais().getComboContinuo().getPercDesconto());
		}

		// With a campaign attached, prices are recalculated as a campaign change, using the new
		// product's own quantity and discount.
		if (produtoNovo.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null)
		{
			Holder<Produto> refProduto = new Holder<>(produtoNovo);
			Holder<Double> refPercDescontoDigitado;
			Holder<Double> refQuantidadeDigitada;

			refPercDescontoDigitado = new Holder<>(produtoNovo.getPercDesconto());
			refQuantidadeDigitada = new Holder<>(produtoNovo.getQuantidade());

			RecalcularPrecoProduto(pedido, refProduto, produtoNovo.getQuantidade(),
					produtoNovo.getPercDesconto(), produtoNovo.getPrecoTabela(),
					produtoNovo.getPrecoVenda(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), refPercDescontoDigitado, refQuantidadeDigitada, TipoRecalculoPreco.CampanhaDeDesconto, false, produtoNovo.isItemBonificado(), false);
		}

		// Any positive bonus price marks the new item as bonus.
		if (produto.getPrecoBonificado() > 0) {
			produtoNovo.setItemBonificado(true);
		}

        if (manterDesconto) {
            if (produto.getPercDescontoInformado() != 0) {
                produtoNovo.setProdutoEmEdicao(true);
                // The original's informed discount is a fraction, and the new product's setter
                // takes a percentage. For example, 0.1 on a table price of 50 gives a sale price
                // of 45 and an informed value of 10.
                produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela() * (1 - produto.getPercDescontoInformado()));
                produtoNovo.setPercDescontoInformado(produto.getPercDescontoInformado() * 100);
                produtoNovo.setPrecoBonificado(produto.getPrecoBonificado());
                produtoNovo.setPercDescontoEscalonado(produto.getPercDescontoEscalonado() * 100);
                produtoNovo.setEscalonamento(produto.getEscalonamento());
				produtoNovo.setAplicadoDescontoEscalonado(produto.isAplicadoDescontoEscalonado());
            } else {
                produtoNovo.setProdutoEmEdicao(true);
                produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela() * (1 - produto.getPercDescontoInformadoCalc()));
                produtoNovo.setPercDescontoInformado(produto.getPercDescontoInformadoCalc() * 100);
                produtoNovo.setPrecoBonificado(produto.getPrecoBonificado());
                produtoNovo.setPercDescontoEscalonado(produto.getPercDescontoEscalonado() * 100);
                produtoNovo.setEscalonamento(produto.getEscalonamento());
				produtoNovo.setAplicadoDescontoEscalonado(produto.isAplicadoDescontoEscalonado());
            }
			produtoNovo.setSolicitandoAutorizacaoPreco(produto.isSolicitandoAutorizacaoPreco());
		} else if (manterPreco) {
			double percDescontoInformadoCalc = 0;
			if (produtoNovo.getPrecoTabela() != produto.getPrecoVenda() && !manterPrecoVenda) {
				// Derives the discount from the new table price and the kept sale price. For
				// example, 100 and 90 give 0.1, stored as 10. When manterPrecoVenda is set, the
				// discount stays 0 even if the prices differ.
				percDescontoInformadoCalc = (produtoNovo.getPrecoTabela() - produto.getPrecoVenda()) / produtoNovo.getPrecoTabela();
			}
			if (produto.isMostrarValorSemSt()) {
				if (produto.getPrecoSemImpostos() != 0) {
					double precoVenda = produto.getPrecoSemImpostos() * (1 - produto.getPercDescontoSemImpostos());
					// When prices are shown without ST, the discount is recomputed against the
					// price without taxes and rounded to 6 places away from zero. This overrides
					// the value derived above.
					percDescontoInformadoCalc = round((produtoNovo.getPrecoSemImpostos() - precoVenda) / produtoNovo.getPrecoSemImpostos(), 6, AWAY_FROM_ZERO);
				}
			}

			produtoNovo.setPrecoVenda(produto.getPrecoVenda());
			produtoNovo.setPercDescontoInformado(percDescontoInformadoCalc * 100);
			produtoNovo.setSolicitandoAutorizacaoPreco(produto.isSolicitandoAutorizacaoPreco());
			produtoNovo.setPrecoBonificado(produto.getPrecoBonificado());
			produtoNovo.setPercDescontoEscalonado(produto.getPercDescontoEscalonado() * 100);
			produtoNovo.setEscalonamento(produto.getEscalonamento());
			produtoNovo.setAplicadoDescontoEscalonado(produto.isAplicadoDescontoEscalonado());
		} else {
			produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela());
			produtoNovo.setPrecoBonificado(produto.getPrecoBonificado());
        }

		produtoNovo.setNumeroPrePedido(produto.getNumeroPrePedido());

		// A zero quantity falls back to the quantity used for reloading.
		CalcularPrecosProduto(pedido, produtoNovo, produtoNovo.getQuantidade() != 0 ? produtoNovo.getQuantidade() : quantidadeRevalidacaoEmbalagem,
				true, false, planoPagamentoEmAlteracao, false);

		CalcularImpostosProduto(pedido, produtoNovo);

		OrderGeneralException ordemExcecao;
		boolean aplicarPrecoBase = false;
		boolean quantidadeAjustada = false;
		// Retries validation after at most one price correction and one quantity correction. A
		// second exception of the same kind, or any other kind, is rethrown, so the loop runs at
		// most three times.
		do {
			ordemExcecao = null;
			try {
				CalcularDadosProduto(pedido, produtoNovo, false, true);
				ValidarProduto(pedido, produtoNovo, ehDuplicarPedido);
			} catch (OrderGeneralException oePriceEx) {

                // On the first price exception the price is rebuilt. With a kept positive discount
                // it becomes table price times (1 - maximum flexible discount), for example 100
                // with 0.15 gives 85. Without a kept discount it reverts to the table price,
                // unless the item was inserted through a discount campaign.
                if (oePriceEx instanceof OrderPriceException && !aplicarPrecoBase) {
                    //Retornar o preço de volta para o preço de tabela
					if (alterandoPlanoPagamento) {
						produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela());
						produtoNovo.setPrecoBonificado(produto.getPrecoBonificado());
					}

					if (manterDesconto && produto.getPercDesconto() > 0) {
						double percDesconto = ObterPercentualDescontoFlexivelMaximo(pedido, produtoNovo, false);
						produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela() * (1 - percDesconto));
						produtoNovo.setPercDescontoInformado(percDesconto * 100);
					} else if (manterDesconto && produto.getPercDesconto() < 0) {
						double percAcrescimo = ObterPercentualAcrescimoFlexivelMaximo(pedido, produtoNovo, false);
						produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela() * (1 + percAcrescimo));
						// The increase is stored as returned, without the multiplication by 100
						// used for discounts.
						produtoNovo.setPercDescontoInformado(percAcrescimo);
					} else {
						if(!inseridoViaCampanhaDesconto)
							produtoNovo.setPrecoVenda(produtoNovo.getPrecoTabela());
						if(!inseridoViaCampanhaDesconto)
							produtoNovo.setPercDescontoInformado(null);
					}

					//O ajuste de preço é feito apenas uma vez
					aplicarPrecoBase = true;
				}
				// Em erro de quantidade, ajustar a quantidade uma única vez de acordo com o múltiplo
				else if (oePriceEx instanceof OrderQuantityException && !quantidadeAjustada) {
					// Divides the quantity by the multiple (a multiple of 0 counts as 1) and
					// floors the result, for example 10 with multiple 4 gives 2. A result of 0
					// keeps the entered quantity, so a quantity below one multiple is left
					// unchanged.
					double quantidade = produtoNovo.getQuantidade() / (produtoNovo.getMultiplo() == 0 ? 1 : produtoNovo.getMultiplo());
					quantidade = Math.floor(quantidade);

					if (quantidade == 0) {
						quantidade = produtoNovo.getQuantidade();
					}

					produtoNovo.setQuantidade(quantidade);
					quantidadeAjustada = true;
				}
				else
				{
					// When the payment plan is being changed, the error is wrapped with the new
					// product so the caller can still reach it.
					if (alterandoPlanoPagamento) {
						throw new AlterarPlanoException(oePriceEx.getMessage(), produtoNovo);
					} else {
						throw oePriceEx;
					}
				}

				ordemExcecao = oePriceEx;
			}
		} while (ordemExcecao != null);

		// Recalcular % comissao
		if (alterandoPlanoPagamento) {
			produtoNovo.setPercComissao(CalcularPercentualComissaoProduto(pedido, produtoNovo));
			CalcularCMV(pedido, produtoNovo, false);
		}

		// Apos recalcular preco, recalcular impostos
		CalcularDadosProduto(pedido, produtoNovo, alterandoPlanoPagamento, true);
		return produtoNovo;
	}

    //Alterar a Campanha de desconto que o produto irá utilizar.
    /**
     * @param produtoSelecionado produto que recebe a campanha
     * @param politicaCampanhaDescontoSelecionada campanha de desconto selecionada
     * @return o produto, com a campanha de desconto correspondente definida quando encontrada
     */
    public Produto DefineCampanhaDesconto(Produto produtoSelecionado, CampanhaDesconto politicaCampanhaDescontoSelecionada)
    {
        // A null campaign leaves the product unchanged.
        if (politicaCampanhaDescontoSelecionada != null)
        {
            if ((produtoSelecionado.getPoliticasComerciais().getListaCampanhasDesconto() != null || politicaCampanhaDescontoSelecionada.getRegraCampanhaSqpSelecionada() != null)) {
				//Campanhas SQP com regra selecionada são aplicadas diretamente
				if (politicaCampanhaDescontoSelecionada.getTipoCampanha().equals("SQP") && politicaCampanhaDescontoSelecionada.getRegraCampanhaSqpSelecionada() != null) {
					politicaCampanhaDescontoSelecionada.setPercDescontoAplicado(politicaCampanhaDescontoSelecionada.getPercDesconto());
					produtoSelecionado.getPoliticasComerciais().setPoliticaCampanhaDesconto(politicaCampanhaDescontoSelecionada);
					return produtoSelecionado;
				}

                for (CampanhaDesconto desconto : produtoSelecionado.getPoliticasComerciais().getListaCampanhasDesconto()) {
                    if (desconto.getCodigo() != politicaCampanhaDescontoSelecionada.getCodigo()) continue;
                    // A zero maximum quantity counts as no upper limit in the product-quantity
                    // checks, but not in the order-quantity check.
                    if (politicaCampanhaDescontoSelecionada.getQtMinima() >= desconto.getQtMinima() && politicaCampanhaDescontoSelecionada.getQtMaxima() <= desconto.getQtMaxima() ||
                            produtoSelecionado.getTipoDesconto().equals("F") && produtoSelecionado.getQuantidade() >= desconto.getQtMinima() && (produtoSelecionado.getQuantidade() <= desconto.getQtMaxima() || desconto.getQtMaxima() == 0) &&
									politicaCampanhaDescontoSelecionada.getQtPedido() >= desconto.getQtMinima() && politicaCampanhaDescontoSelecionada.getQtPedido() <= desconto.getQtMaxima())
                    {
                        if (desconto.getCodigoProduto() == politicaCampanhaDescontoSelecionada.getCodigoProduto() || politicaCampanhaDescontoSelecionada.isUtilizaCodProdPrincipal() && desconto.getCodigoProduto() == produtoSelecionado.getCodigoPrincipal()) {
                            if ((produtoSelecionado.getQuantidade() >= desconto.getQtMinima() && (produtoSelecionado.getQuantidade() <= desconto.getQtMaxima() || desconto.getQtMaxima() == 0)) || politicaCampanhaDescontoSelecionada.getPercDescontoAplicadoIntervalo() != null || politicaCampanhaDescontoSelecionada.getPercDescontoAplicado() != 0 && produtoSelecionado.getTipoDesconto().equals("F") || !produtoSelecionado.getTipoDesconto().equals("F")) {

                                // For discount type F the already applied percentage is kept.
                                // Other types take the campaign's base percentage.
                                if (produtoSelecionado.getTipoDesconto() != null && produtoSelecionado.getTipoDesconto().equals("F")) {
                                    desconto.setPercDescontoAplicado(politicaCampanhaDescontoSelecionada.getPercDescontoAplicado());
                                } else {
                                    desconto.setPercDescontoAplicado(politicaCampanhaDescontoSelecionada.getPercDesconto());
                                }

                                // Intervals are copied only when the matched campaign has none, so
                                // existing intervals are never merged.
                                if (desconto.getIntervalos().isEmpty() && !politicaCampanhaDescontoSelecionada.getIntervalos().isEmpty()) {
                                    for (CampanhaDesconto.IntervaloQuantidade intervalo : politicaCampanhaDescontoSelecionada.getIntervalos()) {
                                        desconto.adicionarIntervalo(intervalo.getQtMinima(), intervalo.getQtMaxima(), intervalo.getPercDesconto());
                                    }
                                }

                                produtoSelecionado.getPoliticasComerciais().setPoliticaCampanhaDesconto(desconto);
                                // The first matching campaign in list order wins.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return produtoSelecionado;
    }

	/**
	 * Obter os detalhes da Politica Comercial selecionada
	 *
	 * @param politica   Politica Comercial selecionada
	 * @param codProduto Codigo do Produto
	 * @return detalhes a respeito da politica selecionada
	 */
	public ArrayList<String> ListarDetalhesPolitica(PoliticaComercial politica, long codProduto) throws Exception {
		return oProdutosDAL.ListarDetalhesPolitica(politica, codProduto);
	}
	public List<Produto> CarregarNotificacoesEstoque(Date dataEntregaInicio, Date dataEntregaFim, String CodFilialFormatado, List<String> codProdutos) {
		return oProdutosDAL.CarregarNotificacoesEstoque(dataEntregaInicio, dataEntregaFim, CodFilialFormatado, codProdutos);
	}

	public List<Produto> carregarMaisNotificacoesEstoque(Date dataEntregaInicio, Date dataEntregaFim, String CodFilialFormatado, List<String> codProdutos, int offset) {
		return oProdutosDAL.carregarMaisNotificacoesEstoque(dataEntregaInicio, dataEntregaFim, CodFilialFormatado, codProdutos, offset);
	}

	public List<Produto> CarregarEstoqueTotal(Produto produto, boolean GerarSync) {
		return oProdutosDAL.CarregarEstoqueTotal(produto, GerarSync);
	}

    public List<PoliticaBrinde> CarregarPoliticasBrinde(int filialSelecionada, int clienteSelecionado, int codMarca, int codPrin) {
        return oProdutosDAL.CarregarPoliticasBrinde(filialSelecionada,clienteSelecionado,codMarca,codPrin);
    }

	/**
	 * @return valor da configuração TRUNCAR_PRECOS_VISUALIZACAO (padrão 0)
	 */
	public int getTruncarPrecosVisualizacao() {

		// The configuration is read on every call. The default is 0 when it is absent.
		selratia.android.DAL.Configuracoes configuracoesDal = new selratia.android.DAL.Configuracoes();

		return configuracoesDal.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "TRUNCAR_PRECOS_VISUALIZACAO", 0);
	}

	/**
	 * Subtracts the Simples Nacional reduction value from the original and base prices. Each
	 * result is rounded away from zero to the order's sale decimal places, for example 10.005 to 2
	 * places gives 10.01.
	 */
	public void adequarValoresParaWinThor(Produto produto, Pedido pedido) {
		produto.setPrecoOriginal(round(produto.getPrecoOriginal() - produto.getImpostos().getValorReducaoSimplesNacional(),
				pedido.getConfiguracoes().getNumCasasDecimaisVenda(), AWAY_FROM_ZERO));
		produto.setPrecoVendaBase(round(produto.getPrecoVendaBase() - produto.getImpostos().getValorReducaoSimplesNacional(),
				pedido.getConfiguracoes().getNumCasasDecimaisVenda(), AWAY_FROM_ZERO));
	}

	public List<CotaProduto> obterListaCotaProduto(long codCotaTouchAgendado, long codProduto) {
		return oProdutosDAL.obterListaCotaProduto(codCotaTouchAgendado, codProduto);
	}

	public void salvarQuantidadeProdutoCota(long codEmpresa, long cpf, double quantidadeCota, long codigoProduto) {
		oProdutosDAL.salvarQuantidadeProdutoCota(codEmpresa, cpf, quantidadeCota, codigoProduto);
	}

	public boolean isUpdateOuInsert(long codFilial, long cpf, double qtdePedido, long codigoProduto) {
		return oProdutosDAL.isUpdateOuInsert(codFilial, cpf, qtdePedido, codigoProduto);
	}

	public void updateQuantidadeProdutoCota(long codFilial, long cpf, double qtdePedido, long codigoProduto) {
		oProdutosDAL.updateQuantidadeProdutoCota(codFilial, cpf, qtdePedido, codigoProduto);
	}


	public double obterQuantidadeProdutoCotaVendida(long cpf, long codigoProduto, int codigoFilial, Pedido pedido) {

		return oProdutosDAL.obterQuantidadeProdutoCotaVendida(cpf, codigoProduto, codigoFilial, pedido);
	}

	public void removerProdutoQuantidadeCota(long cpf, long codigoProduto) {

		oProdutosDAL.removerProdutoQuantidadeCota(cpf, codigoProduto);
	}

	public void removerProdutoQtdeCota(long cpf) {

		oProdutosDAL.removerProdutoQtdeCota(cpf);
	}

    public boolean isExistemProdutosBonificaveisBroker (String numeroPrePedido) {
        return oProdutosDAL.isExistemProdutosBonificaveisBroker(numeroPrePedido);
    }

}
