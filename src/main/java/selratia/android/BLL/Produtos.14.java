package selratia.android.BLL;
import java.util.Date;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroFECP;
import norvavan.tributacao.retornos.RetornoFECP;

import selratia.android.App;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.utilities.UtilFuncoes;

public class Produtos {
    /**
     * Must be assigned before the cost and stock methods are called.
     */
    public selratia.android.DAL.Produtos oProdutosDAL;
    /**
     * Must be set before any stock method runs. A null value throws when it is unboxed in the
     * branch tests.
     */
    public Boolean vContemFilialPadrao;

    public void CalcularFecp(Produto oProd, Pedido oPedido, double precodesconto, double pTabelaDesc) {

        // FECP is computed only when the product has ST value and its ST rule uses the calculation
        // engine. In every other case it is zeroed.
        if (oProd.getImpostos().getValorST() > 0 && oProd.getTributacao() != null && oProd.getTributacao().getSt() != null && oProd.getTributacao().getSt().isUtilizamotorcalculo()) {
            ParametroFECP oParametroFECP = ParametroFactory.construirParametrosFECP(oProd, oPedido);

            if (oProd.isPrecoVendaComEmbalagem()) {
                // Both prices become per-unit values before the engine call. For example, with
                // fator 12 a pTabelaDesc of 120 becomes 10.
                pTabelaDesc /= oProd.getEmbalagemSelecionada().getFator();
                precodesconto /= oProd.getEmbalagemSelecionada().getFator();
            }

            //Calcula fecp tendo como parâmetro o PTabela em substituição ao preço sem imposto
            RetornoFECP lRetornoFECP = Tributar.calcularFECP(pTabelaDesc, precodesconto, oParametroFECP);
            double fecpCalculado = CalculoArredondamento(lRetornoFECP.getFecp(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), oPedido.getConfiguracoes().getTipoCalculoST());

            oProd.getImpostos().setValorFecp(fecpCalculado);
            oProd.getImpostos().setBaseFECP(lRetornoFECP.getBaseFECP());

            // The rounded per-unit FECP is scaled back to the package. For example, 0.20 per unit
            // with fator 12 gives 2.40. The base stays a per-unit value.
            if(oProd.isPrecoVendaComEmbalagem()) {
                oProd.getImpostos().setValorFecp(oProd.getImpostos().getValorFecp() *  oProd.getEmbalagemSelecionada().getFator());
            }

            // Customers whose UF is listed in NaoCalcularFECP get no FECP. Value and base are
            // cleared only when a positive value was computed.
            if (!oPedido.getConfiguracoes().getNaoCalcularFECP().isEmpty() && oPedido.getConfiguracoes().getNaoCalcularFECP().contains(oPedido.getCliente().getEndereco().getUf())) {

                if (oProd.getImpostos().getValorFecp() > 0) {
                    oProd.getImpostos().setValorFecp(0.0);
                    oProd.getImpostos().setBaseFECP(0.0);
                }
            }
        } else {
            // Both fields are reset here so that figures from an earlier calculation on the same
            // product do not remain.
            oProd.getImpostos().setValorFecp(0.0);
            oProd.getImpostos().setBaseFECP(0.0);
        }
    }

    /**
     * Popula informacoes de custos do produto
     *
     * @param pedido
     * @param oProduto
     */
    public final void CarregarCustosProduto(Pedido pedido, Produto oProduto) {

        if (oProduto == null) {
            return;
        }

        String filial;

        // Origin "V" or an empty filialRetira uses the order's branch. A null filialRetira is
        // passed on as is.
        if (pedido.getFilial().getOrigemCustoFilialRetira().equals("V") || "".equals(oProduto.getFilialRetira())) {
            filial = pedido.getFilial().getCodigo();
        } else {
            filial = oProduto.getFilialRetira();
        }

        // A null merchandise type is handled the same way as "CB" and loads basket costs.
        if (oProduto.getTipoMercadoria() != null && !oProduto.getTipoMercadoria().equals("CB")) {
            oProdutosDAL.CarregarCustosProduto(oProduto, pedido.getNumRegiao(), filial);
        } else {
            oProdutosDAL.CarregarCustosProdutoCesta(oProduto, pedido.getNumRegiao(), filial);
        }
    }

    public boolean filialRetiraPossuiEstoqueDisponivel(Pedido pedido, Produto produto) {

        boolean possuiEstoqueFilialRetira = false;

        if (produto == null) {
            return false;
        }

        String filial;

        // The branch is picked in this order: filialRetira if it is set and non-empty, then the
        // product's own filial, then the order's filial.
        if (produto.getFilialRetira() == null || produto.getFilialRetira().equals("")) {
            if (produto.getFilial() != null && !produto.getFilial().equals("")) {
                filial = produto.getFilial();
            } else {
                filial = pedido.getFilial().getCodigo();
            }
        } else {
            filial = produto.getFilialRetira();
        }

        final Produto produtoClonado = UtilFuncoes.clonar(produto, Produto.class);

        boolean reduzVendaPendente = pedido.getConfiguracoes().isTotalizaEstoqueListagemProduto();

        // The copy takes all stock loads, so the caller's produto keeps its own stock figures and
        // only this yes/no answer comes back.
        if (produto.getTipoMercadoria() != null && !produtoClonado.getTipoMercadoria().equals("CB")) {
            // Without a default branch, the resolved filial is used first. With one, a non-null
            // filialRetira on the copy is used first and the resolved filial is the fallback.
            if (!this.vContemFilialPadrao) {

                if (filial != null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produtoClonado, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produtoClonado, produtoClonado.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                }
            } else {

                if (produtoClonado.getFilialRetira() != null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produtoClonado, produtoClonado.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produtoClonado, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                }
            }
        } else {
            if (!this.vContemFilialPadrao) {
                if (filial != null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produtoClonado, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produtoClonado, produtoClonado.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            } else {
                if (produtoClonado.getFilialRetira() != null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produtoClonado, produtoClonado.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produtoClonado, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            }
        }

        // Accounting stock is loaded only for non-"CB" products. Basket products get available
        // stock only.
        if (produto.getTipoMercadoria() != null && !produtoClonado.getTipoMercadoria().equals("CB")) {
            if (!this.vContemFilialPadrao) {
                if (filial != null) {
                    oProdutosDAL.CarregarEstoqueContabil(produtoClonado, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueContabil(produtoClonado, produtoClonado.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            } else {
                if (produtoClonado.getFilialRetira() != null) {
                    oProdutosDAL.CarregarEstoqueContabil(produtoClonado, produtoClonado.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueContabil(produtoClonado, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            }
        }

        // Only stock strictly above zero counts. Zero or negative stock answers false.
        if (produtoClonado.getEstoqueDisponivel() > 0) {
            possuiEstoqueFilialRetira = true;
        }

        return possuiEstoqueFilialRetira;
    }

    /**
     * Popula informacoes de estoque do produto
     *
     * @param pedido
     * @param produto
     */
    public void CarregarEstoqueDisponivelProduto(Pedido pedido, Produto produto, String filial) {

        if (produto == null) {
            return;
        }

        // Sale type 8 reads stock through the related TV7 order and skips branch selection
        // entirely.
        if (pedido.getTipoVenda().getCodigo() == 8) {
            oProdutosDAL.carregarEstoqueDisponivelProdutoEntregaFutura(produto, pedido.getNumPedidoTV7());
            return;
        }

        boolean reduzVendaPendente = pedido.getConfiguracoes().isTotalizaEstoqueListagemProduto();

        if (produto.getTipoMercadoria() != null && !produto.getTipoMercadoria().equals("CB")) {
            if (!this.vContemFilialPadrao) {

                // A null filial falls back to the product's filialRetira.
                if (filial == null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produto, produto.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produto, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                }
            } else {

                if (produto.getFilialRetira() != null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produto, produto.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProduto(produto, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente, pedido);
                }
            }
        } else {
            if (!this.vContemFilialPadrao) {

                if (filial == null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produto, produto.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produto, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            } else {

                if (produto.getFilialRetira() != null) {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produto, produto.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueDisponivelProdutoCesta(produto, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            }
        }
    }

    public void CarregarEstoqueContabilListaSimples(Produto produto, String filial) {
        oProdutosDAL.CarregarEstoqueContabilLista(produto, filial);
    }

    public void CarregarEstoqueContabil(Pedido pedido, Produto produto, String filial) {

        if (produto == null) {
            return;
        }

        boolean reduzVendaPendente = pedido.getConfiguracoes().isTotalizaEstoqueListagemProduto();

        // Null or "CB" merchandise types load nothing.
        if (produto.getTipoMercadoria() != null && !produto.getTipoMercadoria().equals("CB")) {
            if (!this.vContemFilialPadrao) {
                if (filial == null) {
                    oProdutosDAL.CarregarEstoqueContabil(produto, produto.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueContabil(produto, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            } else {
                if (produto.getFilialRetira() != null) {
                    oProdutosDAL.CarregarEstoqueContabil(produto, produto.getFilialRetira(), pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                } else {
                    oProdutosDAL.CarregarEstoqueContabil(produto, filial, pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente(), reduzVendaPendente);
                }
            }
        }
    }

    /**
     * Calcula Reducao do Simples Nacional
     *
     * @param pedido
     * @param produto
     * @param atualizarTabela
     * @return
     */
    public final double AplicarReducaoSimplesNacional(Pedido pedido, Produto produto, boolean atualizarTabela) {
        if (pedido.getCliente().getConfiguracoes().isSimplesNacional()) {

            Holder<Double> precoNormal = new Holder<>(0.0d);
            Holder<Double> vValorReducao = new Holder<>(0.0d);

            // Verifica se o tipo do calculo da filial eh desconto, se for aplica o valor para o produto
            if (pedido.getFilial().isUsaDescontoSimplesNacional()) {
                // Value is precoSemImpostos times the discount percentage, rounded half away from
                // zero to the sale decimals. For example, 33.33 × 0.075 = 2.49975, which becomes
                // 2.50 with two decimals.
                produto.getImpostos().setValorReducaoSimplesNacional(
                        norvavan.android.Data.Utilities.Math.round(produto.getPrecoSemImpostos() * produto.getTributacao().getSt().getPercDescontoSimplesNacional(),
                                pedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                                norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)
                );
                produto.getImpostos().setPercReducaoSimplesNacional(produto.getTributacao().getSt().getPercDescontoSimplesNacional());
            } else if (produto.getImpostos().getValorReducaoSimplesNacional() <= 0
                    && produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() > 0
                    && !isTributacaoUtilizaMotorCalculo(produto)) {

                // This path runs only when no reduction is stored yet, the credit percentage is
                // positive and the engine is not used. vValorReducao is read back as the
                // percentage after the call.
                produto.setReducaoSimplesNacional(false);

                double reducaoSimplesNacional = CalculoReducaoSimplesNacional(pedido, produto, precoNormal, vValorReducao);
                reducaoSimplesNacional = norvavan.android.Data.Utilities.Math.round(reducaoSimplesNacional, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

                produto.getImpostos().setValorReducaoSimplesNacional(reducaoSimplesNacional);
                produto.getImpostos().setPercReducaoSimplesNacional(vValorReducao.value);
            } else if (!produto.isReducaoSimplesNacional()) {
                // Leaving precoNormal equal to the table price sends the update below into the
                // last branch, which only keeps the sale price in step with the table price.
                precoNormal.value = produto.getPrecoTabela();
            }

            // When this setting is on, prices are never changed and only the reduction fields are
            // written.
            if (!App.getConfiguracoesPedido().isNaoalteraptabelacopal()) {
                if (atualizarTabela) {
                    // A zero precoNormal means no normal price was set by the branches above. The
                    // reduction is then taken off precoSemImpostos, and that result becomes both
                    // table and sale price. For example, 100 minus 3.50 gives 96.50.
                    if (precoNormal.value == 0) {
                        pedido.setPvendaSemImposto("S");
                        produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() - produto.getImpostos().getValorReducaoSimplesNacional());
                        produto.setPrecoTabela(produto.getPrecoSemImpostos());
                        produto.setPrecoVenda(produto.getPrecoSemImpostos());
                        //Aplica a troca de preço
                        aplicarNovoPrecoTabela(produto, pedido, false);
                    } else if (precoNormal.value != produto.getPrecoTabela()) {
                        produto.setPrecoTabela(precoNormal.value + produto.getImpostos().getValorFECP_Tabela());
                        pedido.setPvendaSemImposto("S");
                        produto.setPrecoVenda(produto.getPrecoTabela());
                    } else {
                        produto.setPrecoTabela(precoNormal.value);
                        produto.setPrecoVenda(produto.getPrecoTabela());
                    }
                }
            }
        }

        // The table price is returned in every case, including for customers outside Simples
        // Nacional.
        return produto.getPrecoTabela();
    }

    /**
     * Calcula reducao da suframa
     *
     * @param pedido
     * @param produto
     * @param desprezaPercDesconto
     */
    public final void calcularReducoesSuframa(Pedido pedido, Produto produto, boolean desprezaPercDesconto) {

        // Applies only when the customer has a SUFRAMA code with an expiry date after now, and
        // exemption is not "N".
        if (!Primitives.IsNullOrEmpty(pedido.getCliente().getConfiguracoes().getSulframa())
                && pedido.getCliente().getConfiguracoes().getSulframaDtVenc() != null
                && (pedido.getCliente().getConfiguracoes().getSulframaDtVenc().after(new Date()))
                && (!"N".equals(pedido.getCliente().getConfiguracoes().getIsencaoSulframa()))) {

            //preco base para o desconto da suframa
            double precoBase = (produto.isUtilizarPrecoVendaCalculoReducoes() && !desprezaPercDesconto)
                    ? obterPrecoSemImpostoReducaoSuframa(produto) * (1 - produto.getPercDesconto())
                    : obterPrecoSemImpostoReducaoSuframa(produto);

            double vlDescSuframaBase = precoBase * produto.getTributacao().getSuframa().getPercDescontoSuframa();

            // Usa o PrecoTabela Base ao inves do PrecoVenda
            double vlDescSuframaBaseODI = (produto.getPrecoTabelaBase()) * produto.getTributacao().getSuframa().getPercDescontoSuframa();

            double vlDescSuframaBaseArred = CalculoArredondamento(vlDescSuframaBase, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoSUFRAMA());
            double vlDescSuframaBaseODIArred = CalculoArredondamento(vlDescSuframaBaseODI, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoSUFRAMA());

            produto.getImpostos().setValorDescontoSUFRAMABASE(vlDescSuframaBaseODIArred);
            produto.getImpostos().setValorDescontoSUFRAMA(vlDescSuframaBaseArred);
            // The PIS value uses precoSemImpostos as it stands, with no unit conversion and no
            // rounding.
            produto.getImpostos().setValorDescontoPISSUFRAMA(produto.getPrecoSemImpostos() * produto.getTributacao().getSuframa().getPercDescontoPISSuframa());
        }
    }

    public final double obterPrecoSemImpostoReducaoSuframa(Produto produto) {
        if (produto.isPrecoVendaComEmbalagem()) {
            // Preco sem imposto por unidade da embalagem selecionada
            return produto.getPrecoSemImpostos() / produto.getEmbalagemSelecionada().getFator();
        } else {
            return produto.getPrecoSemImpostos();
        }
    }

    /**
     * Verifica se cliente tem direito a reducao de PIS e COFINS de acordo com a isencao da suframa
     *
     * @param pedido
     * @param produto
     * @param desprezaPercDesconto
     */
    public void calcularReducoesPisCofins(Pedido pedido, Produto produto, boolean desprezaPercDesconto) {

        // Eligible customers are public bodies, ICMS-discount users, "R" company types, or holders
        // of a SUFRAMA code. Exemption "P" excludes all of them.
        if (((pedido.getCliente().getConfiguracoes().isOrgaoPublico())
                || (pedido.getCliente().getConfiguracoes().isUtilizaDescontoIcms())
                || (pedido.getCliente().getConfiguracoes().isOrgaoPublicoFederal())
                || (pedido.getCliente().getConfiguracoes().getTipoEmpresa().equals("R")) ||
                !Primitives.IsNullOrEmpty(pedido.getCliente().getConfiguracoes().getSulframa()))
                && (!"P".equals(pedido.getCliente().getConfiguracoes().getIsencaoSulframa()))) {

            double vlBasePISCOFINS;

            // The item discount lowers the base only while no ICMS reduction is active.
            if (produto.isUtilizarPrecoVendaCalculoReducoes() && !desprezaPercDesconto && !produto.getImpostos().isReducaoICMSAtiva()) {
                vlBasePISCOFINS = produto.getPrecoSemImpostos() * (1 - produto.getPercDesconto());
            } else {
                vlBasePISCOFINS = produto.getPrecoSemImpostos();
            }

            // Only these four exemption codes write PIS/COFINS discounts. Any other code leaves
            // the fields untouched. Percentages are fractions, so 200 × 0.0165 gives 3.30.
            if (("T".equals(pedido.getCliente().getConfiguracoes().getIsencaoSulframa()))
                    || ("S".equals(pedido.getCliente().getConfiguracoes().getIsencaoSulframa()))
                    || ("C".equals(pedido.getCliente().getConfiguracoes().getIsencaoSulframa()))
                    || ("I".equals(pedido.getCliente().getConfiguracoes().getIsencaoSulframa()))) {
                produto.getImpostos().setDescontoReducaoPIS(produto.getTributacao().getPisCofins().getPercDescontoPIS() * vlBasePISCOFINS);
                produto.getImpostos().setPercDescontoPIS(produto.getTributacao().getPisCofins().getPercDescontoPIS());

                produto.getImpostos().setDescontoReducaoCofins(vlBasePISCOFINS * produto.getTributacao().getPisCofins().getPercDescontoCofins());
                produto.getImpostos().setPercDescontoCofins(produto.getTributacao().getPisCofins().getPercDescontoCofins());
            }
        }
    }

    /**
     * Define de acordo com o tipo de precificacao e a quantidade informada se utiliza preco de atacado ou varejo
     *
     * @param pedido
     * @param produto
     * @param qtdVenda
     */
    public final void DefinePrecoAtacadoVarejo(Pedido pedido, Produto produto, double qtdVenda) {

        // Wholesale applies when the quantity reaches a positive minimum, under "V" pricing or
        // per-package pricing. Under "A" pricing it applies when the quantity is below that
        // minimum. qtdVenda is compared as given, with no fator conversion.
        if (produto.getEmbalagemSelecionada() != null
                && ((pedido.getFilial().getTipoPrecificacao().equals("V") && (qtdVenda >= this.getQuantidadeMinimaAtacado(pedido.getFilial().isUtilizaPrecoPorEmbalagem(), produto) && getQuantidadeMinimaAtacado(pedido.getFilial().isUtilizaPrecoPorEmbalagem(), produto) > 0))
                || ((pedido.getFilial().isUtilizaPrecoPorEmbalagem()  && (qtdVenda >= this.getQuantidadeMinimaAtacado(pedido.getFilial().isUtilizaPrecoPorEmbalagem(), produto) && getQuantidadeMinimaAtacado(pedido.getFilial().isUtilizaPrecoPorEmbalagem(), produto) > 0))
                || (pedido.getFilial().getTipoPrecificacao().equals("A") && (qtdVenda < this.getQuantidadeMinimaAtacado(pedido.getFilial().isUtilizaPrecoPorEmbalagem(), produto) && getQuantidadeMinimaAtacado(pedido.getFilial().isUtilizaPrecoPorEmbalagem(), produto) > 0))))){

            if(!pedido.getFilial().isUtilizaPrecoPorEmbalagem()){
                produto.setPrecoTabela(produto.getPrecoTabelaAtacadoIdx() != null && produto.getPrecoTabelaAtacadoIdx() > 0 ? produto.getPrecoTabelaAtacadoIdx() : produto.getPrecoTabelaIdx());
                produto.setPrecoVenda(produto.getPrecoTabelaAtacadoIdx() != null && produto.getPrecoTabelaAtacadoIdx() > 0 ? produto.getPrecoTabelaAtacadoIdx() : produto.getPrecoTabelaIdx());
            }else{
                // Package prices are turned into unit prices. For example, a wholesale price of 60
                // with fator 12 gives 5. A null or non-positive wholesale price falls back to the
                // regular package price.
                produto.setPrecoTabela((produto.getEmbalagemSelecionada().getPrecoVendaAtac() != null && produto.getEmbalagemSelecionada().getPrecoVendaAtac() > 0 ? produto.getEmbalagemSelecionada().getPrecoVendaAtac() : produto.getEmbalagemSelecionada().getPrecoVenda()) / produto.getEmbalagemSelecionada().getFator());
                produto.setPrecoVenda((produto.getEmbalagemSelecionada().getPrecoVendaAtac() != null && produto.getEmbalagemSelecionada().getPrecoVendaAtac() > 0 ? produto.getEmbalagemSelecionada().getPrecoVendaAtac() : produto.getEmbalagemSelecionada().getPrecoVenda())/ produto.getEmbalagemSelecionada().getFator());
            }
            produto.setUtilizandoPrecoAtacado(true);
        } else {
            if(!pedido.getFilial().isUtilizaPrecoPorEmbalagem()) {
                produto.setPrecoTabela(produto.getPrecoTabelaIdx());
                produto.setPrecoVenda(produto.getPrecoTabelaIdx());
            }else{
                produto.setPrecoTabela(produto.getEmbalagemSelecionada().getPrecoVenda() != null ? produto.getEmbalagemSelecionada().getPrecoVenda() : 0);
                produto.setPrecoVenda(produto.getEmbalagemSelecionada().getPrecoVenda() != null ? produto.getEmbalagemSelecionada().getPrecoVenda() : 0);

                // A null or zero package price falls back to the indexed table price.
                if(produto.getPrecoTabela() == 0){
                    produto.setPrecoTabela(produto.getPrecoTabelaIdx());
                    produto.setPrecoVenda(produto.getPrecoTabelaIdx());
                }
            }
            produto.setUtilizandoPrecoAtacado(false);
        }
    }

    /**
     * Retorna qrdade min para atacado de acordo com o metodo de preco (embalagem/sem embalagem)
     * @param isMetodoPrecoEmbalagemID
     * @param prod
     * @return
     */
    public final Double getQuantidadeMinimaAtacado(boolean isMetodoPrecoEmbalagemID, Produto prod) {
        // The result is unboxed by callers, so a null minimum throws there.
        if(isMetodoPrecoEmbalagemID){
            return prod.getEmbalagemSelecionada().getQtMinimaAtacado();
        }else{
            return prod.getQtMinimaAtacado();
        }
    }

    /***
     * Verifica se deve ser utilizado o preco de atacado e seta essa informacao no produto
     * @param ped
     * @param prod
     * @param qtd
     */
    public final void verificaUsoAtacadoVarejo(Pedido ped, Produto prod, double qtd) {

        Double qtdMinimaUtilAtacado = this.getQuantidadeMinimaAtacado(ped.getFilial().isUtilizaPrecoPorEmbalagem(), prod);
        double qtdAplicarPreco = qtd;

        if(ped.getFilial().isUtilizaPrecoPorEmbalagem())
        {
            // Package count becomes units before the comparison. For example, 3 boxes with fator
            // 12 gives 36, which meets a minimum of 24.
            qtdAplicarPreco = qtdAplicarPreco * prod.getEmbalagemSelecionada().getFator();
        }

        boolean usaPrecoAtacado = (qtdAplicarPreco) >= qtdMinimaUtilAtacado && qtdMinimaUtilAtacado > 0;

        // All three pricing cases use the same "at or above minimum" test here, including "A".
        if(prod.getEmbalagemSelecionada() != null &&

                ((ped.getFilial().getTipoPrecificacao().equals("V") && (usaPrecoAtacado))

                        || ((ped.getFilial().isUtilizaPrecoPorEmbalagem()) && (usaPrecoAtacado))

                        || (ped.getFilial().getTipoPrecificacao().equals("A") && (usaPrecoAtacado)))){
            prod.setUtilizandoPrecoAtacado(true);
        }else{
            prod.setUtilizandoPrecoAtacado(false);
        }
    }
}
