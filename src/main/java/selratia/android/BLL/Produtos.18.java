package selratia.android.BLL;
import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.CotaProduto;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderNovoPedidoException;
import selratia.android.Exceptions.OrderQuantityException;
import selratia.android.R;

/**
 * ValidarProduto reads oProdutosDAL during the sale-restriction step, so the field must be
 * assigned before that step runs with restrictions on.
 */
public class Produtos {
    public selratia.android.DAL.Produtos oProdutosDAL;

    /**
     * Checks one item against the order before it is added and throws on the first rule that
     * fails, so the order of the checks decides which message the user sees. It is not read-only:
     * it rounds the item quantity, sets its flexible surcharge and discount limits, and can fix
     * the order's distribution code.
     */
    public void ValidarProduto(Pedido pedido, Produto produto, boolean isValidouEmbalagens) throws OrderGeneralException, OrderNovoPedidoException {
        if (pedido.isPedidoGarantia())
            return;

        //Ignora validações do pedido, se o produto for SEM CADASTRO
        if (produto.isSemCadastro())
            return;

        // The item-count limit applies only to items not already in the order, and a limit of 0
        // disables it. A "CB" item counts its basket item count. Example: limit 50, 48 items and a
        // basket of 3 makes 51, so it throws.
        if (pedido.getFilial().getNumeroMaximoItensNF() > 0 && !produto.isPreviamenteInseridoPedido())
            if ((getNumItensProdutosNoPedido(pedido.getNumRegiao()) >= pedido.getFilial().getNumeroMaximoItensNF())
                    || ("CB".equals(produto.getTipoMercadoria()) && (getNumItensProdutosNoPedido(pedido.getNumRegiao()) + produto.getQtItensCestaBasica() > pedido.getFilial().getNumeroMaximoItensNF()))) {
                if ("CB".equals(produto.getTipoMercadoria())) {
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedidoCesta)));
                }
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido), pedido.getFilial().getNumeroMaximoItensNF()));
            }
        // Blocked stock counts toward availability only when it is both validated and shown.
        boolean bUtilizarEstoqueBloqueado = (App.getConfiguracoesPedido().isValidarEstoqueBloqueado() && App.getConfiguracoesPedido().isExibirEstoqueBloqueado());

        Produtos produtos = null;

        if (!pedido.isBroker() && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQUEAR_INSERIR_ITEM_SEM_ESTOQUE", "N").equals("S"))
            if (produto.getTipoMercadoria() != null && !produto.getTipoMercadoria().equals("CB")) {
                // The item passes when blocked stock is positive and blocked plus available stock
                // covers the quantity. Example: 5 blocked + 3 available covers 8. In every other
                // case the withdrawal branch must have stock.
                if (!bUtilizarEstoqueBloqueado || !(produto.getEstoqueBloqueado() > 0 && (produto.getEstoqueBloqueado() + produto.getEstoqueDisponivel() >= produto.getQuantidade()))) {
                    if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAO_BLOQ_ESTOQUE_TV7", false)) {
                        // With NAO_BLOQ_ESTOQUE_TV7 on, sale type 7 skips the stock check.
                        if (pedido.getTipoVenda().getCodigo() != 7) {
                            if ((produtos = new Produtos()) != null) {
                                if (!produtos.filialRetiraPossuiEstoqueDisponivel(pedido, produto) && produto.getTipoMercadoria() != null && !produto.getTipoMercadoria().equals("CB")) {
                                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrBloquearInserirItemSemEstoque), produto.getCodigo() + " - " + produto.getDescricao()));
                                }

                                produtos.Dispose();
                            }
                        }
                    } else {
                        if ((produtos = new Produtos()) != null) {
                            if (!produtos.filialRetiraPossuiEstoqueDisponivel(pedido, produto)) {
                                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrBloquearInserirItemSemEstoque), produto.getCodigo() + " - " + produto.getDescricao()));
                            }

                            produtos.Dispose();
                        }
                    }
                }
            }

        // This is a separate rule from the one above. It compares available stock with the
        // quantity and never applies to "CB" items or broker orders.
        if (!pedido.isBroker() && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQUEAR_VENDA_ACIMA_DO_ESTOQUE", "N").equals("S")) {
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAO_BLOQ_ESTOQUE_TV7", false)) {
                if (pedido.getTipoVenda().getCodigo() != 7 && produto.getEstoqueDisponivel() < produto.getQuantidade() && produto.getTipoMercadoria() != null && !produto.getTipoMercadoria().equals("CB")) {
                    if (!bUtilizarEstoqueBloqueado || !(produto.getEstoqueBloqueado() > 0 && (produto.getEstoqueBloqueado() + produto.getEstoqueDisponivel() >= produto.getQuantidade()))) {
                        throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrBloquearInserirItemAcimaEstoque));
                    }
                }
            } else {
                if (produto.getEstoqueDisponivel() < produto.getQuantidade() && produto.getTipoMercadoria() != null && !produto.getTipoMercadoria().equals("CB")) {
                    if (!bUtilizarEstoqueBloqueado || !(produto.getEstoqueBloqueado() > 0 && (produto.getEstoqueBloqueado() + produto.getEstoqueDisponivel() >= produto.getQuantidade()))) {
                        throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrBloquearInserirItemAcimaEstoque));
                    }
                }
            }
        }

        // Once packages have been validated, this check is skipped. Otherwise it fails only when
        // there is no saved brand position, the order is not a quote and no duplicate brand is
        // found.
        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_FORCAR_MARCA", "N").equals("S")) {
            if (!isValidouEmbalagens) {
                SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
                int miPosMarca = new MarcasProdutos().BuscarMarcaDuplic((int) pedido.getNumPedido());  //Verifica se possui Marca Duplicada
                if (prefs.getInt("posicaomarca", 0) == 0 && prefs.getBoolean("orcamento", false) == false && miPosMarca == 0)
                    throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoMarca));
            }
        }

        // This applies only when the client has an IBAMA registration. It fails when the validity
        // date is before the start of today.
        if (produto.isControladoIbama() && pedido.getCliente().getConfiguracoes().getRegistroIbama() != null) {
            if (pedido.getCliente().getConfiguracoes().getValidadeIbama().compareTo(LocalDate.now().toDate()) < 0) {
                throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoControladoIbama));
            }
        }

        // A quantity of zero or less is accepted only for exchange operation type 2.
        if (produto.getQuantidade() <= 0 && produto.getTipoOperacaoTroca() != 2)
            throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrProdutoQuantidadeInvalida));

        if (pedido.getFilial() == null)
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoFilialVendaNaoInformada));

        // A null product branch or "99" is accepted for any order branch. Any other value must
        // equal the order's branch.
        if ((produto.getFilial() != null) && (!pedido.getFilial().getCodigo().equals(produto.getFilial())) && (!produto.getFilial().equals("99")))
            throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoVendaFilialEspecifica), produto.getFilial()));

        if (produto.getFilialRetira() != null && pedido.getFilialRetiraInserida() != null)
            if (App.getConfiguracoesPedido().isValidarfilialretiradiferente() && !(produto.getFilialRetira().equals(pedido.getFilialRetiraInserida()))) {
                throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrFilialRetiraDiferente));
            }

        if (pedido.getPlanoPagamento() == null)
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoFilialIncompativel));

        // getObs() is compared directly, so it must not be null. "EQ" needs equipment sales
        // enabled, and "PV" is always rejected.
        if (produto.getObs().equals("EQ") && !App.getConfiguracoesPedido().isVendaeq()) {
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoNaoPodeVenderProdutoEquipamento));
        }
        if (produto.getObs().equals("PV"))
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoProibidoParaVenda));

        // A non-empty plan note limits the plan to items whose note is exactly the same.
        if (!Primitives.IsNullOrEmpty(pedido.getPlanoPagamento().getObs())) {

            if (!pedido.getPlanoPagamento().getObs().equals(produto.getObs()))
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoPlanoPagtoIncompativel), pedido.getPlanoPagamento().getObs()));

        }

        // The lookup receives the line total (price × quantity). Complementary orders are not
        // subject to it.
        if ((pedido.getConfiguracoes().isUsarRestricoesVenda()) && !pedido.isPedidoComplementar()) {
            PoliticasComerciaisProduto politicasComerciaisProduto = oProdutosDAL.obterRestricaoVendaProduto(produto.getCodigo(), produto.getEmbalagemSelecionada().getCodBarras(), pedido, true, produto.getPrecoVenda() * produto.getQuantidade(), true);
            if (politicasComerciaisProduto != null)
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoRestricaoVenda), politicasComerciaisProduto.getCodigoRestricaoVenda(), politicasComerciaisProduto.getMotivoRestricaoVenda() != null ? politicasComerciaisProduto.getMotivoRestricaoVenda() : ""));
        }

        // An empty restriction type or "NR" skips this block. FO, DP, SE and CA test supplier,
        // department, section and category. The match ignores case, but the DAL receives the type
        // as stored.
        if ((!Primitives.IsNullOrEmpty(pedido.getPlanoPagamento().getTipoRestricao())) && (!pedido.getPlanoPagamento().getTipoRestricao().equals("NR"))) {
            selratia.android.DAL.PlanosPagamento pPlanosPagamento = new selratia.android.DAL.PlanosPagamento();
            if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("FO"))
                if (!pPlanosPagamento.possuiRestricaoPlanoPagamento(pedido.getPlanoPagamento().getCodigo(), pedido.getPlanoPagamento().getTipoRestricao(), produto.getFornecedor().getCodigo()))
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoFornecedorIncompativel), produto.getCodigo()));


            if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("DP"))
                if (!pPlanosPagamento.possuiRestricaoPlanoPagamento(pedido.getPlanoPagamento().getCodigo(), pedido.getPlanoPagamento().getTipoRestricao(), produto.getDepartamento().getCodigo()))
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoDepartamentoIncompativel), produto.getCodigo()));


            if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("SE"))
                if (!pPlanosPagamento.possuiRestricaoPlanoPagamento(pedido.getPlanoPagamento().getCodigo(), pedido.getPlanoPagamento().getTipoRestricao(), produto.getSecao().getCodigo()))
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoSecaoIncompativel), produto.getCodigo()));


            if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("CA"))
                if (!pPlanosPagamento.possuiRestricaoPlanoPagamento(pedido.getPlanoPagamento().getCodigo(), pedido.getPlanoPagamento().getTipoRestricao(), produto.getCategoria().getCodigo()))
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoCategoriaIncompativel), produto.getCodigo()));


            pPlanosPagamento.Dispose();

            // When a restriction code is set, the item's code, written as a decimal string, must
            // also equal it exactly.
            if (!Primitives.IsNullOrEmpty(pedido.getPlanoPagamento().getCodigoRestricao())) {
                if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("FO"))
                    if (!Integer.toString(produto.getFornecedor().getCodigo()).equals(pedido.getPlanoPagamento().getCodigoRestricao()))
                        throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoFornecedorIncompativel), produto.getCodigo()));


                if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("DP"))
                    if (!Integer.toString(produto.getDepartamento().getCodigo()).equals(pedido.getPlanoPagamento().getCodigoRestricao()))
                        throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoDepartamentoIncompativel), produto.getCodigo()));


                if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("SE"))
                    if (!Integer.toString(produto.getSecao().getCodigo()).equals(pedido.getPlanoPagamento().getCodigoRestricao()))
                        throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoSecaoIncompativel), produto.getCodigo()));


                if (pedido.getPlanoPagamento().getTipoRestricao().toUpperCase().equals("CA"))
                    if (!Integer.toString(produto.getCategoria().getCodigo()).equals(pedido.getPlanoPagamento().getCodigoRestricao()))
                        throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoCategoriaIncompativel), produto.getCodigo()));

            }
        }

        if ((produto.getPesoBruto() == 0) || (produto.getPesoLiquido() == 0))
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoPesoInvalido));

        if ((produto.getCustoFinanceiro() == 0) || (produto.getCustoReal() == 0) || (produto.getCustoReposicao() == 0))
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoCustoInvalido));

        if (produto.getTributacao() == null)
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoTributacaoNaoEncontrada));

        // Person clients need the PF table code and company clients need the TAB code. An empty
        // tax situation always fails.
        if ((produto.getTributacao().getCodFiscal() == null) ||
                (produto.getTributacao().getCodFiscalInterestadual() == null) ||
                (produto.getTributacao().getCodIcmPF() == null) ||
                (produto.getTributacao().getCodIcmPJ() == null) ||
                ((!pedido.getCliente().isPessoaFisica()) && (produto.getTributacao().getCodIcmTAB() == null)) ||
                ((pedido.getCliente().isPessoaFisica()) && (produto.getTributacao().getCodIcmTABPF() == null)) ||
                ((!pedido.getCliente().isPessoaFisica()) &&
                        (pedido.getCliente().getConfiguracoes().isUsaCMVDiferenciado()) &&
                        (produto.getTributacao().getCodIcmDifer() == null) &&
                        (produto.getTributacao().getCodIcmTAB() == null)) ||
                (Primitives.IsNullOrEmpty(produto.getTributacao().getSitTributaria())))
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoTributacaoInvalida));

        // Sale type 20 rejects tax situations "10" and "70".
        if ((pedido.getTipoVenda().getCodigo() == 20) && (produto.getTributacao().getSitTributaria().equals("10") || produto.getTributacao().getSitTributaria().equals("70")))
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoTributacaoInvalidaTv20));

        if ((produto.getPrazoMedioVenda() != null) && (produto.getPrazoMedioVenda() > 0) && (pedido.getPlanoPagamento().getPrazoMedio() > produto.getPrazoMedioVenda()))
            throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoPrazoMedio), pedido.getPlanoPagamento().getPrazoMedio(), produto.getPrazoMedioVenda()));

        // The maximum term is compared with the plan's average term, not a separate maximum.
        if ((produto.getPrazoMaxVenda() != null) && (produto.getPrazoMaxVenda() > 0) && (pedido.getPlanoPagamento().getPrazoMedio() > produto.getPrazoMaxVenda()))
            throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoPrazoMax), produto.getPrazoMaxVenda(), pedido.getPlanoPagamento().getPrazoMedio()));

        // The first item fixes the order's distribution code, and later items must match it. The
        // code stays set even if a later check throws.
        if (pedido.getConfiguracoes().isUsarPedidoPorDistribuicao()) {
            if (Primitives.IsNullOrEmpty(produto.getCodigoDistribuicao()))
                throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoSemCodDistrib));

            if (Primitives.IsNullOrEmpty(pedido.getConfiguracoes().getCodigoDistribuicao()))
                pedido.getConfiguracoes().setCodigoDistribuicao(produto.getCodigoDistribuicao());
            else if (!pedido.getConfiguracoes().getCodigoDistribuicao().equals(produto.getCodigoDistribuicao()))
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoCodDistribDif), pedido.getConfiguracoes().getCodigoDistribuicao(), produto.getCodigoDistribuicao()));
        }

        // These limits must be set before the discount and surcharge checks that read them. When a
        // priority campaign discount applies, the item keeps its current discount limit.
        produto.setPercAcrescimoFlexivelMax(this.ObterPercentualAcrescimoFlexivelMaximo(pedido, produto, true));
        if (!produto.isAplicarCampanhaDescontoPrioritaria())
            produto.setPercDescontoFlexivelMax(this.ObterPercentualDescontoFlexivelMaximo(pedido, produto, true));

        int casasDecimais = pedido.getConfiguracoes().getNumCasasDecimaisVenda();
        ValidarPercentualDesconto(pedido, produto, casasDecimais, false);
        ValidarPercentualAcrescimo(pedido, produto, casasDecimais);

        // For FR stock, the quantity must be an exact multiple of the package's qtUnit unless
        // packages are registered for FR items. Both values are scaled to 6 places before the
        // remainder. Example: 2.5 with qtUnit 0.5 passes, and 2.3 fails.
        if ((produto.getTipoEstoque() != null) && (produto.getTipoEstoque().equals("FR")))
            if ((produto.getEmbalagemSelecionada().getQtUnit() != 1) && (!pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())) {
                BigDecimal bdQtd = new BigDecimal(produto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP);
                BigDecimal bdQtUnit = new BigDecimal(produto.getEmbalagemSelecionada().getQtUnit()).setScale(6, BigDecimal.ROUND_HALF_UP);

                if (bdQtd.remainder(bdQtUnit).compareTo(BigDecimal.ZERO) != 0)
                    throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrMultiploProdutoFrios));
            }

        boolean validarMultiploDisdal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_MULT_DISDAL", false);
        boolean validarMultiploPorFatorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_FATOR_EMBALAGEM_MULTIPLO", false);

        if (((!pedido.getTipoVenda().isBonificacao() && (pedido.getCliente().getConfiguracoes().isValidarMultiploVenda() || validarMultiploDisdal)) ||
                (pedido.getTipoVenda().isBonificacao() && produto.isChecarMultiploVendaBonificacao()))
                && (produto.isUsaMultiplo()))
            if (pedido.getTipoVenda().getCodigo() != 9 || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_MULTIPLO_TV9", true)) {
                BigDecimal bdQuantidadeValida;
                BigDecimal bdMultiplo;

                // When selling by package, the quantity is turned into packages before the
                // multiple test. Example: 24 units at factor 12 give 2, which passes a multiple of
                // 2.
                if (pedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null && produto.getEmbalagemSelecionada().getFator() > 0 && validarMultiploPorFatorEmbalagem && (!produto.getTipoEstoque().equals("FR") || pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())) {
                    BigDecimal bdQuantidade = new BigDecimal(produto.getQuantidade());
                    BigDecimal bdFator = new BigDecimal(produto.getEmbalagemSelecionada().getFator());

                    bdQuantidadeValida = bdQuantidade.divide(bdFator, 6, RoundingMode.HALF_UP);
                } else {

                    // Building from the double with DECIMAL32 rounds it to 7 significant digits.
                    // This keeps binary noise in the double from leaving a tiny remainder.
                    bdQuantidadeValida = new BigDecimal(produto.getQuantidade(), MathContext.DECIMAL32);
                }

                if ((produto.getTipoEstoque() != null) && (produto.getTipoEstoque().equals("FR")) && (!pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())) {
                    bdMultiplo = new BigDecimal(produto.getEmbalagemSelecionada().getMultiplo()).setScale(6, BigDecimal.ROUND_HALF_UP);
                } else {
                    bdMultiplo = new BigDecimal(produto.getMultiplo()).setScale(6, BigDecimal.ROUND_HALF_UP);
                }
                // A zero multiple is rejected here, because the remainder below would otherwise
                // divide by zero.
                if (bdMultiplo.compareTo(BigDecimal.ZERO) == 0)
                    throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrProdutoMultiploZero));

                if (bdQuantidadeValida.remainder(bdMultiplo, MathContext.DECIMAL32).compareTo(BigDecimal.ZERO) != 0) {
                    throw new OrderQuantityException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoMultiplo), bdMultiplo.floatValue()));
                }
            }

        // This is computed now but stored only after the fraction remainder below. So the fraction
        // check uses the raw quantity, and every later check uses the value rounded half-even to 6
        // places.
        double dQuantidadeArredondada = norvavan.android.Data.Utilities.Math.round(produto.getQuantidade(), 6, norvavan.android.Data.Utilities.Math.MidpointRounding.TO_EVEN);
        double dFator;

        // FR items not using the package register take their factor from piece weight ("PC") or
        // master gross weight (master unit), and otherwise 1. All other items use the package
        // factor. getTipoEstoque() is dereferenced here without a null test.
        if ((produto.getTipoEstoque().equals("FR")) && (!pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()))
            if (produto.isAplicadoFatorFrios()) {
                if (produto.getEmbalagemSelecionada().getUnidade().equals("PC")) {
                    dFator = produto.getPesoPeca();
                } else if (produto.getEmbalagemSelecionada().getUnidade().equals(produto.getUnidadeMaster())) {
                    dFator = produto.getPesoBrutoMaster();
                } else {
                    dFator = 1;
                }
            } else
                dFator = 1;
        else
            dFator = produto.getEmbalagemSelecionada().getFator();

        // Any remainder of quantity by factor means a fractional sale. Example: 18 units with a
        // factor of 12 leave 6, so the fraction rules below apply. 24 units leave 0 and skip them.
        BigDecimal bdQuantidade = new BigDecimal(produto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP);
        bdQuantidade = bdQuantidade.remainder(new BigDecimal(dFator).setScale(6, BigDecimal.ROUND_HALF_UP));

        produto.setQuantidade(dQuantidadeArredondada);

        if (bdQuantidade.compareTo(BigDecimal.ZERO) != 0) {
            if (!pedido.getCliente().getConfiguracoes().isAceitaVendaFracionada())
                throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrProdutoClienteNaoAceitaVendaFracionada));

            if (produto.getAceitaVendaFracionada().equals("N"))
                throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrProdutoNaoAceitaVendaFracionada));

            // "M" accepts only multiples of half a package. Example: 6 units at factor 12 give 0.5
            // and pass. 3 units give 0.25 and fail.
            if (produto.getAceitaVendaFracionada().equals("M")
                    && produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator() % 0.5 > 0)
                throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrProdutoNaoAceitaVendaFracionadaDiferenteDeMeio));
        }

        // A qtUnitCX of 0 is treated as 1, so only fractions fail. Sale types 5, 8 and 11 are
        // exempt, read from App.getPedido() and not from the parameter.
        if (pedido.getConfiguracoes().isUsarControleCaixaFechada()) {
            BigDecimal bdQuantidadeControleCaixa = new BigDecimal(produto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP);
            double dQtUnit = (produto.getQtUnitCX() != 0 ? produto.getQtUnitCX() : 1);
            BigDecimal bdQtUnit = new BigDecimal(dQtUnit).setScale(6, BigDecimal.ROUND_HALF_UP);

            if (bdQuantidadeControleCaixa.remainder(bdQtUnit).compareTo(BigDecimal.ZERO) != 0)
                if (App.getPedido().getTipoVenda().getCodigo() != 5 && App.getPedido().getTipoVenda().getCodigo() != 8 && App.getPedido().getTipoVenda().getCodigo() != 11) {
                    throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrConfiguracaoControleCaixaFechadaAtivado));
                }
        }

        if (produto.getQuantidadeMaximaPorVenda() > 0) {
            if (produto.getQuantidade() > produto.getQuantidadeMaximaPorVenda()) {
                throw new OrderQuantityException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoQtdeMaiorMaximaPorVenda), produto.getQuantidadeMaximaPorVenda()));
            }
        }

        // A null or zero maximum consumer price skips the ceiling.
        if (produto.IsUtilizaPrecomaxConsumidor() && !(produto.getPrecoMaximoConsumidor() == null) && !(produto.getPrecoMaximoConsumidor() == 0)) {
            if (produto.getPrecoMaximoConsumidor() != null) {
                if (produto.getPrecoVenda() > produto.getPrecoMaximoConsumidor()) {
                    throw new OrderQuantityException(String.format(App.getAppContext().getString(R.string.BLL_ErrPrecoVendaMaiorPMaxConsum), produto.getPrecoVenda(), produto.getPrecoMaximoConsumidor()));
                }
            }
        }

        boolean validaAlvarafilial = false;

        // This is a per-branch setting. For "ME" items, an expired Anvisa permit is reported
        // before an expired CRF.
        validaAlvarafilial = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "VALIDAALVARAPORITEM", false);

        if (validaAlvarafilial) {
            if (!pedido.getConfiguracoes().isDigitarPedidoClienteAlvaraVencido() && produto.getNaturezaProduto().equals("ME")) {
                if (pedido.getCliente().isAlvaraAnvisaVencido()) {
                    throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErroAlvaraAnvisaVencido));
                } else if (pedido.getCliente().isAlvaraCRFVencido()) {
                    throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErroAlvaraCRFVencido));
                }
            }
        }

        // Calculation errors are only printed. The margin check below then uses whatever values
        // the item holds.
        try {
            CalcularDadosProduto(pedido, produto, false, true);
        } catch (BLLGeneralException blle) {
            blle.printStackTrace();
        }

        // Profitability is a fraction and the minimum margin is a percentage. Example: 0.12 × 100
        // = 12 < 15 throws.
        if (produto.getPercMargemMinima() > 0 && ((produto.getPercLucratividade() * 100) < produto.getPercMargemMinima()))
            throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoMargemMIN), produto.getPercLucratividade() * 100, produto.getPercMargemMinima()));

        List<CotaProduto> lstCotas = this.obterListaCotaProduto(produto.getCodigo(), pedido.getCliente().getCodigo());
        if (lstCotas.size() > 0) {
            // Each quota adds the quantity already sold to the requested quantity. Example: max
            // 100, sold 80, asked 25 gives 105 and throws. A client quota is tested before the
            // seller quota from App.getRepresentante().
            for (int iCota = 0; iCota < lstCotas.size(); iCota++) {
                CotaProduto Cota = lstCotas.get(iCota);
                double dQuantidadeCotaVendida = obterQuantidadeProdutoCotaVendida(Cota.getCodProd(), Cota.getCodCli(), pedido.getRepresentante().getCodigo(), pedido);
                if (Cota.getCodCli() == pedido.getCliente().getCodigo() && Cota.getQtMaxVenda() < (produto.getQuantidade() + dQuantidadeCotaVendida))
                    throw new OrderGeneralException(String.format("Quantidade do produto vendida ao cliente supera cota do período\nCota: %s\nQtde. Vendida: %s\nQtde. Pedida: %s\nPeríodo: %s a %s",
                            Cota.getQtMaxVenda(), dQuantidadeCotaVendida, produto.getQuantidade(), App.dtFormatShortNone.format(Cota.getDataInicio()), App.dtFormatShortNone.format(Cota.getDataFim())));
                else if (Cota.getCodUsur() == App.getRepresentante().getCodigo() && Cota.getQtMaxVenda() < (produto.getQuantidade() + dQuantidadeCotaVendida))
                    throw new OrderGeneralException(String.format("Quantidade do produto vendida supera cota do período\nCota: %s\nQtde. Vendida: %s\nQtde. Pedida: %s\nPeríodo: %s a %s",
                            Cota.getQtMaxVenda(), dQuantidadeCotaVendida, produto.getQuantidade(), App.dtFormatShortNone.format(Cota.getDataInicio()), App.dtFormatShortNone.format(Cota.getDataFim())));
            }
        }

        if ((App.getConfiguracoesPedido().getValorMaximoVendaConsumidorFinal() > 0)) {
            // This limit applies to one line's value and only for client codes 1, 2 or 3 flagged
            // as final consumer.
            if ((produto.getPrecoVenda() * produto.getQuantidade()) > (App.getConfiguracoesPedido().getValorMaximoVendaConsumidorFinal()) && ((pedido.getCliente().getCodigo() == 1 || pedido.getCliente().getCodigo() == 2 || pedido.getCliente().getCodigo() == 3) && pedido.getCliente().getConfiguracoes().isConsumidorFinal()) && App.getConfiguracoesPedido().isLimitepfinclusao()) {
                throw new OrderGeneralException(String.format("Valor do produto ultrapassa o valor maximo permitido para consumidor final R$: %s", App.getConfiguracoesPedido().getValorMaximoVendaConsumidorFinal()));
            }
        }

        if ((pedido.getConfiguracoes().getValorMaximoPedidoVendaPF() > 0)) {
            if ((produto.getPrecoVenda() * produto.getQuantidade()) > (pedido.getConfiguracoes().getValorMaximoPedidoVendaPF()) && pedido.getCliente().isPessoaFisica() && App.getConfiguracoesPedido().isLimitepfinclusao()) {
                throw new OrderGeneralException(String.format("Valor do produto ultrapassa o valor maximo permitido para pessoa física R$: %s", pedido.getConfiguracoes().getValorMaximoPedidoVendaPF()));
            }
        }

        // OrderNovoPedidoException lets the caller offer a new order. The final-consumer limit
        // applies only while no consumer data is given. Otherwise, with the inclusion limit on,
        // the order total plus this line is held to the PF maximum.
        if (((pedido.getCliente().getCodigo() == 1 || pedido.getCliente().getCodigo() == 2 || pedido.getCliente().getCodigo() == 3) && pedido.getCliente().getConfiguracoes().isConsumidorFinal()) && (pedido.getDadosConsumidorFinal() == null) && App.getConfiguracoesPedido().isLimitepfinclusao()) {
            if ((App.getConfiguracoesPedido().getValorMaximoVendaConsumidorFinal() > 0)) {
                if ((pedido.getValorTotal() + (produto.getPrecoVenda() * produto.getQuantidade())) > (App.getConfiguracoesPedido().getValorMaximoVendaConsumidorFinal())) {
                    throw new OrderNovoPedidoException(String.format("O valor do pedido irá ultrapassar o valor máximo configurado para consumidor final. Valor máximo: R$ %s! \n\nObs: caso desejar iniciar um novo pedido, favor adicionar novamente o produto selecionado! \n\nCaso acione a opção INFORMAR CPF o sistema pemitirá inserir itens ate o valor maximo de pedido de R$: %s\n\nCaso selecionar NOVO PEDIDO o sistema ira iniciar automaticamente um novo pedidopara continuar a venda para consumidor final sem identificar CPF ", App.getConfiguracoesPedido().getValorMaximoVendaConsumidorFinal(), pedido.getConfiguracoes().getValorMaximoPedidoVendaPF()));
                }
            }
        } else if (App.getConfiguracoesPedido().isLimitepfinclusao()) {
            if ((pedido.getConfiguracoes().getValorMaximoPedidoVendaPF() > 0)) {
                if ((pedido.getValorTotal() + (produto.getPrecoVenda() * produto.getQuantidade())) > (pedido.getConfiguracoes().getValorMaximoPedidoVendaPF())) {
                    throw new OrderNovoPedidoException(String.format("O valor do pedido irá ultrapassar o valor máximo configurado para pessoa física. Valor máximo: R$ %s! \n\nObs: caso desejar iniciar um novo pedido, favor adicionar novamente o produto selecionado! \n\nDeseja iniciar um novo pedido com as mesmas condições comerciais para o cliente? ", pedido.getConfiguracoes().getValorMaximoPedidoVendaPF()));
                }
            }
        }
    }

}
