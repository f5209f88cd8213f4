package selratia.android.BLL;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.Search;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;

public class Produtos {
    /**
     * This must be assigned before listing, counting or Dispose is called.
     */
    public selratia.android.DAL.Produtos oProdutosDAL;

    public void DefinePoliticaAcrescimoPorQuantidadeVigente(Pedido pedido, Produto produto) {
        boolean isTerminarBusca = false;
        double quantidadeProduto = 0;

        // The surcharge slot is cleared when the feature is off or there are no quantity policies.
        if (!pedido.getConfiguracoes().isUsarDescontoPorQuantidade() || produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() == null || produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().isEmpty()) {
            produto.getPoliticasComerciais().setPoliticaAcrescimoPorQuantidade(null);
            return;
        }
        quantidadeProduto = produto.getQuantidade();

        if ((pedido.getFilial().isUtilizaVendaPorEmbalagem()) && (produto.getEmbalagemSelecionada() != null)) {
            // The quantity is converted to base units by the packaging factor, both rounded
            // half-up to 6 decimals. For example, 2 packages with a factor of 12 give 24.
            quantidadeProduto = new BigDecimal(produto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(produto.getEmbalagemSelecionada().getFator()).setScale(6, BigDecimal.ROUND_HALF_UP)).doubleValue();
        }

        List<DescontoOuAcrescimoPorQuantidade> listaAcrescimoVigente = new ArrayList<>();

        for (DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade : produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
            // Only negative percentages count here, since they are surcharges. Positive ones are
            // picked up by the quantity discount method.
            if ((descontoOuAcrescimoPorQuantidade.getQuantidadeInicial() <= quantidadeProduto) && (descontoOuAcrescimoPorQuantidade.getQuantidadeFinal() >= quantidadeProduto) && descontoOuAcrescimoPorQuantidade.getPercentualDesconto()<0) {
                listaAcrescimoVigente.add(descontoOuAcrescimoPorQuantidade);
            }

            // The scan stops at the first priority policy in list order, whether or not its range
            // matches. Later entries are never checked, and the block below rebuilds the list from
            // priority policies only.
            if (descontoOuAcrescimoPorQuantidade.isPrioritaria()) {
                isTerminarBusca = true;
                break;
            }
        }

        if (isTerminarBusca) {
            //verificar se há politicas prioritarias vigente
            listaAcrescimoVigente = new ArrayList<>();
            for (DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade : produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
                if (descontoOuAcrescimoPorQuantidade.isPrioritaria() && (descontoOuAcrescimoPorQuantidade.getQuantidadeInicial() <= quantidadeProduto) && (descontoOuAcrescimoPorQuantidade.getQuantidadeFinal() >= quantidadeProduto) && (descontoOuAcrescimoPorQuantidade.getPercentualDesconto()<0)) {
                    listaAcrescimoVigente.add(descontoOuAcrescimoPorQuantidade);
                }
            }
        }

        if (!listaAcrescimoVigente.isEmpty()) {
            // The inner comparator needs an outer instance, and the list's first element serves as
            // one.
            Collections.sort(listaAcrescimoVigente, listaAcrescimoVigente.get(0).new CompararPercentualDesconto());
            produto.getPoliticasComerciais().setPoliticaAcrescimoPorQuantidade(listaAcrescimoVigente.get(0));
        } else {
            produto.getPoliticasComerciais().setPoliticaAcrescimoPorQuantidade(null);
        }
    }

    public final void DefinePoliticaDescontoValorVigente(Pedido pedido, Produto produto, double q) {
        boolean isSair = false;

        double valorVenda = 0d;
        double quantidadeProduto = q;

        // The method leaves every current policy unchanged when a priority policy is already set
        // in any slot.
        if (produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor() == null || existePoliticaDeAplicacaoAutomatica(produto)) {
            return;
        }

        valorVenda = produto.getPrecoVenda();

        if ((!produto.isAplicadoFatorFrios()) && !pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && (pedido.getFilial().isUtilizaVendaPorEmbalagem()) && (produto.getEmbalagemSelecionada() != null) && (produto.isPrecoVendaComEmbalagem() || produto.getTipoEstoque().equals("FR"))) {
            BigDecimal quantidadeProdutoBig = new BigDecimal(produto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP);
            BigDecimal valorVendaBig;

            //Quando o parametro usa embalagem em produtos frios está ativo a conversão deve usar qtUnitEmbalagem
            if (pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && produto.getTipoEstoque().equals("FR")) {
                valorVendaBig = new BigDecimal(produto.getEmbalagemSelecionada().getQtUnitEmbalagem()).setScale(6, BigDecimal.ROUND_HALF_UP);
            } else {
                valorVendaBig = new BigDecimal(produto.getEmbalagemSelecionada().getQtUnit()).setScale(6, BigDecimal.ROUND_HALF_UP);
            }

            quantidadeProduto = quantidadeProdutoBig.multiply(valorVendaBig).doubleValue();
            // The unit count is moved from the price to the quantity, so the order total used
            // below stays the same. For example, a price of 60 for a box of 12 with quantity 2
            // becomes a quantity of 24 at 5 each, and the total is still 120.
            valorVenda = valorVenda / valorVendaBig.doubleValue();
        }

        List<DescontoOuAcrescimoComercial> listaPoliticasValorVigentes = new ArrayList<>();

        for (DescontoOuAcrescimoComercial descontoOuAcrescimoComercial : produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor()) {
            if (descontoOuAcrescimoComercial.isPrioritaria()) {
                isSair = true;
                break;
            }
        }

        if (isSair) {
            //verificar se há politicas prioritarias vigente
            for (DescontoOuAcrescimoComercial descontoOuAcrescimoComercial : produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor()) {
                if (descontoOuAcrescimoComercial.isPrioritaria()) {
                    // Among priority policies, the first whose value range holds valorVenda times
                    // quantidadeProduto, with a positive percentage, is set in all three slots.
                    if ((valorVenda * quantidadeProduto >= descontoOuAcrescimoComercial.getVlrminimo()) && (valorVenda * quantidadeProduto <= descontoOuAcrescimoComercial.getVlrmaximo()) &&  descontoOuAcrescimoComercial.getPercentualDesconto()>0 ) {
                        listaPoliticasValorVigentes.add(descontoOuAcrescimoComercial);
                        produto.getPoliticasComerciais().setPoliticaDescontoComercial(descontoOuAcrescimoComercial);
                        produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(descontoOuAcrescimoComercial);
                        produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(descontoOuAcrescimoComercial);
                        // The maximum discount is 0 when the policy is applied automatically and
                        // changes the table price. Otherwise it equals the policy's own
                        // percentage.
                        produto.getPoliticasComerciais().setPercentualMaximoDescontoComercial((produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAplicacaoAutomatica() && produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAlteraPrecoTabela()) ? 0 : produto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto());
                        break;
                    }
                }
            }
        } else {
            for (DescontoOuAcrescimoComercial descontoOuAcrescimoComercial : produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor()) {
                // The first policy whose value range holds the total and whose percentage is not
                // below the one already chosen wins. The current choice may come from an earlier
                // call, so a smaller discount never replaces it here.
                if ((valorVenda * quantidadeProduto >= descontoOuAcrescimoComercial.getVlrminimo()) && (valorVenda * quantidadeProduto <= descontoOuAcrescimoComercial.getVlrmaximo()) && descontoOuAcrescimoComercial.getPercentualDesconto()>0 && (produto.getPoliticasComerciais().getPoliticaDescontoComercial() == null || descontoOuAcrescimoComercial.getPercentualDesconto()>=produto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto())) {
                    listaPoliticasValorVigentes.add(descontoOuAcrescimoComercial);
                    produto.getPoliticasComerciais().setPoliticaDescontoComercial(descontoOuAcrescimoComercial);
                    produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(descontoOuAcrescimoComercial);
                    produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(descontoOuAcrescimoComercial);
                    produto.getPoliticasComerciais().setPercentualMaximoDescontoComercial((produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAplicacaoAutomatica() && produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAlteraPrecoTabela()) ? 0 : produto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto());
                    break;
                }
            }
        }

        if (listaPoliticasValorVigentes.isEmpty()) {
            // With no policy in range, the largest commercial discount is used. It fills the CC
            // slot only if isBaseDebCredRCA holds, and the AA slot only if it is automatic.
            DescontoOuAcrescimoComercial descontoOuAcrescimoComercial = produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial();

            //  Sem politica vigente, aplica a maior politica de desconto comercial

            if (descontoOuAcrescimoComercial != null) {
                produto.getPoliticasComerciais().setPoliticaDescontoComercial(produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isBaseDebCredRCA() ? produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial() : null);
                produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isAplicacaoAutomatica() ? produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial() : null);
            } else {
                // NENHUMA POLITICA FOI ENCONTRADA
                produto.getPoliticasComerciais().setPoliticaDescontoComercial(null);
                produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
                produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
            }
        }
    }

    /**
     * The seven policy slots are checked in a fixed order. The result is true at the first one
     * that passes descontoNaoNulo and is marked priority.
     */
    public final boolean existePoliticaDeAplicacaoAutomatica(Produto produto) {
        PoliticasComerciaisProduto politicasComerciaisProduto = produto.getPoliticasComerciais();
        if (politicasComerciaisProduto == null) {
            return false;
        }

        if (descontoNaoNulo(politicasComerciaisProduto.getPoliticaAcrescimoComercialAA()) && politicasComerciaisProduto.getPoliticaAcrescimoComercialAA().isPrioritaria()) {
            return true;
        }

        if (descontoNaoNulo(politicasComerciaisProduto.getPoliticaDescontoComercialAA()) && politicasComerciaisProduto.getPoliticaDescontoComercialAA().isPrioritaria()) {
            return true;
        }

        if (descontoNaoNulo(politicasComerciaisProduto.getPoliticaAcrescimoComercial()) && politicasComerciaisProduto.getPoliticaAcrescimoComercial().isPrioritaria()) {
            return true;
        }

        if (descontoNaoNulo(politicasComerciaisProduto.getPoliticaDescontoComercial()) && politicasComerciaisProduto.getPoliticaDescontoComercial().isPrioritaria()) {
            return true;
        }

        if (descontoNaoNulo(politicasComerciaisProduto.getPoliticaAcrescimoComercialCC()) && politicasComerciaisProduto.getPoliticaAcrescimoComercialCC().isPrioritaria()) {
            return true;
        }

        if (descontoNaoNulo(politicasComerciaisProduto.getPoliticaAcrescimoPorQuantidade()) && politicasComerciaisProduto.getPoliticaAcrescimoPorQuantidade().isPrioritaria()) {
            return true;
        }

        return descontoNaoNulo(politicasComerciaisProduto.getPoliticaDescontoPorQuantidade()) && politicasComerciaisProduto.getPoliticaDescontoPorQuantidade().isPrioritaria();
    }

    public void DefinePoliticaDescontoPorQuantidadeVigente(Pedido pedido, Produto produto, boolean ignorarConversaoEmbalagem) {

        String codigoEmbalagem;
        double quantidadeProduto = produto.getQuantidade();
        if(produto.isUsaMultiploQtde()) {
            // For products sold in multiples, the quantity counts units, so 3 sale units of a
            // multiple of 6 give 18.
            quantidadeProduto = produto.getQuantidade() * produto.getMultiplo();
        }

        // With the feature off or no policies, both quantity slots are cleared, so an earlier
        // choice does not linger.
        if (!pedido.getConfiguracoes().isUsarDescontoPorQuantidade() || produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() == null || produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().isEmpty()) {
            produto.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(null);
            produto.getPoliticasComerciais().setPoliticaQuantidadeCC(null);
            return;
        }

        if (!produto.isAplicadoFatorFrios()) {
            if ((pedido.getFilial().isUtilizaVendaPorEmbalagem()) && (produto.getEmbalagemSelecionada() != null) && (produto.isPrecoVendaComEmbalagem() || produto.getTipoEstoque().equals("FR"))) {
                BigDecimal quantidadeProdutoBig = new BigDecimal(produto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP);
                BigDecimal fatorBig;

                if (pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && produto.getTipoEstoque().equals("FR") && !App.getConfiguracoesPedido().isUsaQtUnitEmbFrios()) {
                    fatorBig = new BigDecimal(produto.getEmbalagemSelecionada().getQtUnitEmbalagem()).setScale(6, BigDecimal.ROUND_HALF_UP);
                } else {
                    fatorBig = new BigDecimal(produto.getEmbalagemSelecionada().getQtUnit()).setScale(6, BigDecimal.ROUND_HALF_UP);
                }

                // With ignorarConversaoEmbalagem the quantity stays in sale units, still including
                // the multiple if one was applied.
                if (!ignorarConversaoEmbalagem) {
                    // The quantity is rebuilt from getQuantidade(), so the multiple applied above
                    // does not carry into the converted value.
                    quantidadeProduto = quantidadeProdutoBig.multiply(fatorBig).doubleValue();
                }
            }
            // Packaging policies are matched by the barcode of the selected packaging, or by the
            // product barcode when none is selected.
            codigoEmbalagem = produto.getEmbalagemSelecionada() != null ? String.valueOf(produto.getEmbalagemSelecionada().getCodBarras()) : String.valueOf(produto.getCodigoBarras());
        } else {
            codigoEmbalagem = produto.getEmbalagemSelecionada() != null ? String.valueOf(produto.getEmbalagemSelecionada().getCodBarras()) : String.valueOf(produto.getCodigoBarras());
        }

        List<DescontoOuAcrescimoPorQuantidade> listaDescontoVigente = new ArrayList<>();

        for (DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade : produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
            // Both range ends are inclusive and only positive percentages count. The policy must
            // name this packaging code in getCodAuxiliar, or leave it empty so it applies to any
            // packaging.
            if ((descontoOuAcrescimoPorQuantidade.getQuantidadeInicial() <= quantidadeProduto)
                    && (descontoOuAcrescimoPorQuantidade.getQuantidadeFinal() >= quantidadeProduto)
                    && descontoOuAcrescimoPorQuantidade.getPercentualDesconto()>0 && (
                    (descontoOuAcrescimoPorQuantidade.getCodAuxiliar() != null && descontoOuAcrescimoPorQuantidade.getCodAuxiliar().equals(codigoEmbalagem)) ||
                            (descontoOuAcrescimoPorQuantidade.getCodAuxiliar().isEmpty()))) {
                listaDescontoVigente.add(descontoOuAcrescimoPorQuantidade);
            }
        }

        if (!listaDescontoVigente.isEmpty()) {
            definePoliticaQtdeVigente(produto, listaDescontoVigente);
        } else {
            produto.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(null);
            produto.getPoliticasComerciais().setPoliticaQuantidadeCC(null);
        }
    }

    /**
     * The quantity discount is chosen from general-priority policies first, then priority ones,
     * then all of them, taking the first after sorting by CompararPercentualDesconto.
     */
    public final void definePoliticaQtdeVigente(Produto produto, List<DescontoOuAcrescimoPorQuantidade> listaDescontoVigente) {
        DescontoOuAcrescimoPorQuantidade politicaDesconto;

        // A single candidate goes straight into both the discount slot and the CC slot.
        if (listaDescontoVigente.size() == 1) {
            politicaDesconto = listaDescontoVigente.get(0);
            produto.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(politicaDesconto);
            produto.getPoliticasComerciais().setPoliticaQuantidadeCC(politicaDesconto);
            return;
        }

        List<DescontoOuAcrescimoPorQuantidade> listaDescontoAplicadoPoliticaGeral = new ArrayList<>();

        for (DescontoOuAcrescimoPorQuantidade desconto : listaDescontoVigente) {
            if (desconto.isPrioritariaGeral()) {
                listaDescontoAplicadoPoliticaGeral.add(desconto);
            }
        }

        if (listaDescontoAplicadoPoliticaGeral.isEmpty()) {
            for (DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade : listaDescontoVigente) {
                if (descontoOuAcrescimoPorQuantidade.isPrioritaria()) {
                    listaDescontoAplicadoPoliticaGeral.add(descontoOuAcrescimoPorQuantidade);
                }
            }
        }

        if (listaDescontoAplicadoPoliticaGeral.isEmpty()) {
            for (DescontoOuAcrescimoPorQuantidade desconto : listaDescontoVigente) {
                listaDescontoAplicadoPoliticaGeral.add(desconto);
            }
        }

        if (!listaDescontoAplicadoPoliticaGeral.isEmpty()) {
            Collections.sort(listaDescontoAplicadoPoliticaGeral, new DescontoOuAcrescimoPorQuantidade().new CompararPercentualDesconto());
            produto.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(listaDescontoAplicadoPoliticaGeral.get(0));
        }

        // The CC slot is chosen in its own steps: credit-over-policy entries, then RCA
        // debit/credit based ones, then all, taking the first after sorting.
        List<DescontoOuAcrescimoPorQuantidade> listaPoliticaPorQtdeCC = new ArrayList<>();

        Collections.sort(listaDescontoVigente, new DescontoOuAcrescimoPorQuantidade().new CompararPercentualDesconto());

        for (DescontoOuAcrescimoPorQuantidade descontoAcrescimo : listaDescontoVigente) {
            // This test reads only the first entry after sorting, never the loop variable, so
            // either every entry is checked for isCreditaSobrePolitica and isBaseDebCredRCA, or
            // none is.
            if (!listaDescontoVigente.get(0).isAplicacaoAutomatica() && listaDescontoVigente.get(0).isPrioritaria()) {
                if (descontoAcrescimo.isCreditaSobrePolitica() && descontoAcrescimo.isBaseDebCredRCA()) {
                    listaPoliticaPorQtdeCC.add(descontoAcrescimo);
                }
            }
        }

        if (listaPoliticaPorQtdeCC.isEmpty()) {
            for (DescontoOuAcrescimoPorQuantidade desconto : listaDescontoVigente) {
                if (desconto.isBaseDebCredRCA()) {
                    listaPoliticaPorQtdeCC.add(desconto);
                }
            }
        }

        if (listaPoliticaPorQtdeCC.isEmpty()) {
            for (DescontoOuAcrescimoPorQuantidade desconto : listaDescontoVigente) {
                listaPoliticaPorQtdeCC.add(desconto);
            }
        }

        if (!listaPoliticaPorQtdeCC.isEmpty()) {
            Collections.sort(listaPoliticaPorQtdeCC, new DescontoOuAcrescimoPorQuantidade().new CompararPercentualDesconto());
            produto.getPoliticasComerciais().setPoliticaQuantidadeCC(listaPoliticaPorQtdeCC.get(0));
        } else {
            // This is reached only when listaDescontoVigente is empty. The CC slot then mirrors
            // whatever quantity discount is already set.
            produto.getPoliticasComerciais().setPoliticaQuantidadeCC(produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade());
        }
    }

    public void Dispose() {
        this.oProdutosDAL.Dispose();
    }

    /**
     * A null filter is replaced by a new Search, so the returned object is always the one filled
     * in here.
     */
    public final Search getFiltrosListarProdutos(Search filtrosSearch) {
        if (filtrosSearch == null) {
            filtrosSearch = new Search();
        }

        boolean validaRestricaoProdutoPorTipoVenda = Configuracoes.obterConfiguracaoMaximaFilial(filtrosSearch.getFilial(), "VALIDA_RESTRICAO_PRODUTO_POR_TIPO_VENDA", false, false);
        // Packaging pricing needs both branch settings to be on.
        boolean trabalhaComPrecoPorEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(filtrosSearch.getFilial(), "UTILIZAVENDAPOREMBALAGEM", false) && Configuracoes.ObterConfiguracaoFilialBoolean(filtrosSearch.getFilial(), "FIL_PRECOPOREMBALAGEM", false);

        boolean filtraEmbDisponivel = Configuracoes.ObterConfiguracaoFilialBoolean(filtrosSearch.getFilial(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
        filtrosSearch.setMostrarTBMesmoSemEstoque(App.getConfiguracoesPedido().isMostrarTbMesmoSemEstoque());

        // isBalcaoReserva holds three states. When it is null, neither the telemarketing surcharge
        // nor the counter surcharge is set.
        if(filtrosSearch.isBalcaoReserva()!= null && !filtrosSearch.isBalcaoReserva()) {
            filtrosSearch.setAcrescimoTelemarketing(Configuracoes.ObterConfiguracaoFilialDouble(filtrosSearch.getFilial(), "PERCACRESCIMOTELEMARKETING", 0.0));
        }

        if(filtrosSearch.isBalcaoReserva()!= null && filtrosSearch.isBalcaoReserva()) {
            filtrosSearch.setAcrescimoBalcaoReserva(App.getConfiguracoesPedido().getPercAcrescimoBalcao());
        }

        if(filtrosSearch.isUsaPrecoAtacado()) {
            // Wholesale pricing is kept only if the order settings allow listing the wholesale
            // sale price.
            filtrosSearch.setUsaPrecoAtacado(filtrosSearch.isUsaPrecoAtacado() && App.getConfiguracoesPedido().isListarPrecoVendaAtacado());
        }

        // The representative is taken from the current order when missing, because the FV
        // surcharge below reads it.
        if (App.getRepresentante() == null && App.getPedido() != null) {
            App.setRepresentante(App.getPedido().getRepresentante());
        }

        filtrosSearch.setTrabalhaComPrecoPorEmbalagem(trabalhaComPrecoPorEmbalagem);
        filtrosSearch.setValidaRestricaoProdutoPorTipoVenda(validaRestricaoProdutoPorTipoVenda);
        filtrosSearch.setFiltraEmbDisponivel(filtraEmbDisponivel);
        filtrosSearch.setPercAcrescimoFV(App.getRepresentante().getPercAcrescimoFV());

        filtrosSearch.setTotalizaEstoqueListagemProduto(App.getConfiguracoesPedido().isTotalizaEstoqueListagemProduto());
        filtrosSearch.setRestringirFornecedor(App.getConfiguracoesPedido().isRestringirFornecedoresPorUsuario());
        filtrosSearch.setUsaLimitDistribuicao(App.getConfiguracoesPedido().isUtilizaLimitDistribucao());

        filtrosSearch.setOcultarProdutosForaLinha(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_PROD_FORA_LINHA",false));
        // When the setting is absent, the search's own in-stock-only flag is used as the default.
        filtrosSearch.setOcultarProdFLSemEstoque(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"OCULTAR_PROD_FL_SEM_ESTOQUE",filtrosSearch.isSomenteProdComEstoque()));
        filtrosSearch.setExibirEstoqueProdMaster(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ESTOQUE_PRODMASTER", false));

        return filtrosSearch;
    }

    public List<Produto> ListarProdutos(Search filtrosSearch, boolean validarTabelaEncartePromocao) {
        List<Produto> produtos = oProdutosDAL.ListarProdutos(getFiltrosListarProdutos(filtrosSearch), validarTabelaEncartePromocao);
        // The person-surcharge is applied only when the setting is on and the current order's
        // client is a natural person.
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_ACRESCIMO_PF_LISTAGEM", false)
                && App.getPedido() != null
                && App.getPedido().getCliente() != null
                && App.getPedido().getCliente().isPessoaFisica()
                ? aplicarAcrescimoPessoaFisica(produtos) : produtos;
    }

    public int countListagemProdutos(Search filtrosSearch, boolean validarTabelaEncartePromocao) {
        return oProdutosDAL.countListagemProdutos(getFiltrosListarProdutos(filtrosSearch), validarTabelaEncartePromocao);
    }

    public final List<Produto> aplicarAcrescimoPessoaFisica(List<Produto> produtos) {
        List<Produto> produtosComAcrescimo = new ArrayList<>();
        TributacaoProduto tributacaoProduto;
        // Products are added to the result only inside this branch.
        if(!App.getPedido().getCliente().isForcaClientePJ()) {
            for (Produto produto : produtos) {
                if (isAplicarAcrescimoPessoaFisica(App.getPedido(), produto)) {
                    tributacaoProduto = ObterTributacaoProduto(App.getPedido(), produto);
                    if (tributacaoProduto != null) {
                        // The table price is raised by the fractional person-surcharge and changed
                        // in place on the product. For example, 100 with 0.10 becomes 110.
                        produto.setPrecoTabela(produto.getPrecoTabela() * (tributacaoProduto.getPercAcrescimoPessoaFisica() + 1));
                        if (App.getPedido().getCliente().isPossuibenffiscal()) {
                            // A client with a tax benefit then loses the fraction from the
                            // product's own tributacao, so 110 with 0.05 becomes 104.5.
                            produto.setPrecoTabela(produto.getPrecoTabela() * (1d - produto.getTributacao().getPercacrescbenffis()));
                        }
                    }
                }
                produtosComAcrescimo.add(produto);
            }
        }
        return produtosComAcrescimo;
    }
}
