package selratia.android.BLL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderNovoPedidoException;

/**
 * Works out the flexible surcharge and discount limits for one product in an order. Results are
 * fractions, where 0.2 means 20%.
 */
public class Produtos {

    /**
     * Returns the largest surcharge allowed for the product. It is never negative, because slot 3
     * of the candidate array is either 0 or positive.
     */
    public double ObterPercentualAcrescimoFlexivelMaximo(Pedido pedido, Produto produto, boolean validarPorQuantidadeUnitaria) {
        // && binds tighter than ||, so any one of the four groups forbids a surcharge.
        if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && (!"F".equals(produto.getTipoDesconto()) && !"A".equals(produto.getTipoDesconto()))
                || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null && !pedido.getConfiguracoes().isAceitaAcrescimoPrecoFixo()
                || produto.isPrecoFixo() && !pedido.getConfiguracoes().isAceitaAcrescimoPrecoFixo()
                || produto.isPrecoFixoCestaBasica()) {
            return 0;
        }

        boolean isPrecoMaxConsumPedido316Farias = pedido.getConfiguracoes().isPrecoMaxConsum316Farias();

        double percAcrescimoPrecoMaxConsum = 0;
        if (produto.getPrecoMaxConsum() > 0) {
            // Surcharge up to the consumer maximum price. For example, table 10.00 and maximum
            // 12.00 give (10 - 12) / 10 * -1 = 0.2. A maximum below the table price gives a
            // negative value, which the check further down ignores.
            percAcrescimoPrecoMaxConsum = ((produto.getPrecoTabela() - produto.getPrecoMaxConsum()) / produto.getPrecoTabela())
                    * -1;

            percAcrescimoPrecoMaxConsum = norvavan.android.Data.Utilities.Math
                    .round(percAcrescimoPrecoMaxConsum, 6, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
        }

        double[] percentuaisAcrescimo = new double[5];

        percentuaisAcrescimo[0] = pedido
                .getConfiguracoes()
                .getPercMaxVenda();

        percentuaisAcrescimo[1] = pedido.getRepresentante().getPercMaxVenda();

        // A nonzero representative limit replaces the order configuration limit in slot 0.
        if (percentuaisAcrescimo[1] != 0) {
            percentuaisAcrescimo[0] = percentuaisAcrescimo[1];
        }

        // Client discounts are negated so that they count as negative surcharges in the same sort.
        percentuaisAcrescimo[2] = pedido.getCliente().getConfiguracoes().getPercDesconto() * -1;

        if (produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {

            double quantidadeValidacao;

            if (validarPorQuantidadeUnitaria) {
                quantidadeValidacao = produto.getQuantidade();
            } else {
                quantidadeValidacao = produto.getQuantidadeEmbalagem();
            }

            List<DescontoOuAcrescimoPorQuantidade> listaPoliticasAcrescimoPorQuantidade = new ArrayList<>();

            for (DescontoOuAcrescimoPorQuantidade politica : produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
                // Surcharge tiers are stored as negative discounts, so only negative ones count,
                // and only when the quantity is inside the tier range.
                if (politica.getPercentualDesconto() < 0 && !politica.isAlteraPrecoTabela()
                        && politica.getQuantidadeInicial() <= quantidadeValidacao
                        && politica.getQuantidadeFinal() >= quantidadeValidacao) {
                    listaPoliticasAcrescimoPorQuantidade.add(politica);
                }
            }

            if (!listaPoliticasAcrescimoPorQuantidade.isEmpty()) {
                Collections.sort(listaPoliticasAcrescimoPorQuantidade, new DescontoOuAcrescimoPorQuantidade().new CompararPercentualAcrescimo());
                // Takes the first tier after sorting with the comparator, negated back to a
                // positive surcharge.
                percentuaisAcrescimo[3] = listaPoliticasAcrescimoPorQuantidade.get(0).getPercentualDesconto() * -1;
            }
        }

        percentuaisAcrescimo[4] = produto.getPoliticasComerciais()
                .getPercentualMaximoAcrescimoComercial() * -1;

        // Ascending sort, so slot 4 holds the largest candidate.
        Arrays.sort(percentuaisAcrescimo);

        double percentualMaisPrioritario = percentuaisAcrescimo[4];

        // A positive consumer-maximum limit wins when it is smaller. When the order flag is set it
        // wins even when larger.
        if (percAcrescimoPrecoMaxConsum > 0 && (
                percAcrescimoPrecoMaxConsum < percentualMaisPrioritario
                        || isPrecoMaxConsumPedido316Farias)) {
            percentualMaisPrioritario = percAcrescimoPrecoMaxConsum;
        }

        return percentualMaisPrioritario;

    }

    /**
     * Returns the largest discount allowed for the product. It only ever sets the stored flexible
     * maximum when a campaign or a tiered discount supplies it.
     */
    public double ObterPercentualDescontoFlexivelMaximo(Pedido pedido, Produto produto, boolean validarPorQuantidadeUnitaria) {
        // Runs first because everything below reads the product's policies.
        DefinePoliticaDescontoValorVigente(pedido,
                produto,
                produto.getQuantidade());

        produto.setPercDescontoFlexivelMax(0);

        //calculando o % de desconto máximo permitido pelo preço mínimo do produto
        double percDescMaximoPrecoMinimo = 0;
        boolean validacaoPrecoMinimo = false;
        //So entra aqui caso seja venda normal e tenha validacao de preco minimo habilitado ou caso seja de bonificacao e
        // tenha validacao de preco minimo habilitado e tambem a validacao de preco minimo para bonificacao habilitado
        if (produto.getPrecoMinimo() != null &&
                ((!pedido.getTipoVenda().isBonificacao()
                        && pedido.getConfiguracoes().isValidarPrecoMinimo())
                        || (pedido.getTipoVenda().isBonificacao()
                        && pedido.getConfiguracoes().isValidarPrecoVendaBonificacao()
                        && pedido.getConfiguracoes().isValidarPrecoMinimo()))
                ) {
            validacaoPrecoMinimo = true;

            double precoDeVenda = 0;
            if (produto.getPrecoMinimoSemFator() == null) {
                precoDeVenda = produto.getPrecoMinimo();
            }
            if (produto.isPrecoVendaComEmbalagem()) {
                precoDeVenda = precoDeVenda * produto.getEmbalagemSelecionada().getFator();
            }

            // For example, table 50.00 and minimum 40.00 give 1 - 40 / 50 = 0.2. This cap only
            // applies when validacaoPrecoMinimo is true.
            percDescMaximoPrecoMinimo = 1 - (precoDeVenda / produto.getPrecoTabela());
        }

        // Política comercial prioritária com questionamento de uso cancelado pelo usuário
        if (produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null) {

            if ("S".equalsIgnoreCase(produto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria())) {

                // Keeps the user's own discount when the user declined the prioritized policy and
                // asked for less than the policy offers.
                if (produto.isCancelouQuestionamentoPolitica() &&
                        (produto.getPercDescontoFlexivel() < produto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto())) {

                    return produto.getPercDescontoFlexivel();
                }

            }

        }

        if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {

            // The campaign returns here, before the fixed-price and minimum-price checks run.
            if (produto.isInseridoCampanhaDesconto()) {
                if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isAlterarPtabela()) {
                    // A campaign that changes the table price leaves no further discount.
                    return 0;
                }

                if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() != null) {
                    // The interval percentage is stored as a whole number, so it is divided by
                    // 100.
                    return produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() / 100;
                } else {
                    return produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                }
            }

            Double percDesconto = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
            // This is reached when the product is not inserted in the campaign. The larger of the
            // campaign and flexible discounts is kept and recorded as the maximum.
            Double percDescontoFlexivel = (percDesconto > produto.getPercDescontoFlexivel() ? percDesconto : produto.getPercDescontoFlexivel());
            produto.setPercDescontoFlexivelMax(percDescontoFlexivel);
            return percDescontoFlexivel;
        }
        // region -> preço fixo
        if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null &&
                (!pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() ||
                !(App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo()))) {
            return 0;
        }

        if (produto.isPrecoFixo() && (! pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() ||
                !App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo())) {
            return 0;
        }

        if (produto.isPrecoFixoCestaBasica()) {
            return 0;
        }


        // endregion

        double[] percDescontosParaComparar = new double[6];

        percDescontosParaComparar[0] = pedido
                .getCliente()
                .getConfiguracoes().getPercDesconto();

        // Order mode 'R' takes the counter flexible discount.
        if (pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') {
            percDescontosParaComparar[1] = produto.getPercDescontoFlexivelBalcao();
        } else {
            percDescontosParaComparar[1] = produto.getPercDescontoFlexivel();
        }

        if (produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
            double quantidadeValidacao;

            if (validarPorQuantidadeUnitaria) {
                quantidadeValidacao = produto.getQuantidade();
            } else {
                quantidadeValidacao = produto.getQuantidadeEmbalagem();
            }

            //calculo da quantidade para os produtos com tipoEstoque FR e que na expediçao foi selecionada a embalagem com  flag Usa Preco Venda marcadao.
            //caso ativo o parametro p/ usar cadastro EMB para produtos frios
            if (produto.getEmbalagemSelecionada() != null && pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()
                    && produto.getTipoEstoque().equals("FR") && produto.isPrecoVendaComEmbalagem()) {
                // Converts packs to units. For example, 3 packs of 12 give 36 units.
                quantidadeValidacao = quantidadeValidacao *
                        produto.getEmbalagemSelecionada().getQtUnitEmbalagem();
            }

            List<DescontoOuAcrescimoPorQuantidade> listaPoliticasPorQuantidade = new ArrayList<>();

            for (DescontoOuAcrescimoPorQuantidade politica : produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
                if (politica.getPercentualDesconto() > 0
                        && !politica.isAlteraPrecoTabela()
                        && politica.getQuantidadeInicial() <= quantidadeValidacao
                        && politica.getQuantidadeFinal() >= quantidadeValidacao
                        && politica.isPrioritariaGeral()) {
                    listaPoliticasPorQuantidade.add(politica);
                } else if (politica.getPercentualDesconto() > 0
                        && politica.isAlteraPrecoTabela()
                        && politica.getQuantidadeInicial() <= quantidadeValidacao
                        && politica.getQuantidadeFinal() >= quantidadeValidacao
                        && politica.isPrioritariaGeral()) {
                    // A prioritized tier that already lowers the table price zeroes the flexible
                    // and tier candidates.
                    percDescontosParaComparar[1] = 0;
                    percDescontosParaComparar[2] = 0;
                } else if (politica.getPercentualDesconto() > 0
                        && !politica.isAlteraPrecoTabela()
                        && politica.getQuantidadeInicial() <= quantidadeValidacao
                        && politica.getQuantidadeFinal() >= quantidadeValidacao
                        && !politica.isPrioritariaGeral()) {
                    // For non-prioritized tiers, the last matching entry in the list overwrites
                    // slot 2.
                    percDescontosParaComparar[2] = politica.getPercentualDesconto();
                }
            }

            if (!listaPoliticasPorQuantidade.isEmpty()) {
                Collections.sort(listaPoliticasPorQuantidade, new DescontoOuAcrescimoPorQuantidade().new CompararPercentualDesconto());
                // Any prioritized tier found overrides slot 2, including a value set by the loop
                // above.
                percDescontosParaComparar[2] = listaPoliticasPorQuantidade.get(0).getPercentualDesconto();
            }

        }

        // Validar faixa da política comercial
        boolean validacaoFaixaPoliticaComercial = false;
        if (produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null) {
            validacaoFaixaPoliticaComercial = Validacoes.ValidarFaixaDesconto561(
                    produto.getPoliticasComerciais().getPoliticaDescontoComercial().getVlrminimo(),
                    produto.getPoliticasComerciais().getPoliticaDescontoComercial().getVlrmaximo(),
                    produto.getQuantidade(), produto.getPrecoTabela());
        }
        // So entra aqui se nao aplica desconto prioritario ou se a politica comercial nao questiona o uso prioritario
        if (!App.getConfiguracoesPedido().isAplicdescpriorit() || (produto.getPoliticasComerciais() != null &&
                produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null &&
                produto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria() != null &&
                produto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria().equals("N"))) {
            if (validacaoFaixaPoliticaComercial) {
                percDescontosParaComparar[3] = produto
                        .getPoliticasComerciais()
                        .getPercentualMaximoDescontoComercial();

                // A globally prioritized commercial policy returns at once. It ignores client,
                // flexible, combo and tiered candidates but still respects the minimum price.
                if (produto.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral()) {
                    double maxPercDesconto = produto.getPoliticasComerciais().getPercentualMaximoDescontoComercial();
                    double maxPercDescontoPoliticaQuantidade = 0;

                    if (produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null &&
                            produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto() > 0 &&
                            produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritariaGeral()) {
                        maxPercDescontoPoliticaQuantidade = produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto();
                    }

                    // Verifica qual o percentual maior entre a quantidade e a comercial
                    if (maxPercDescontoPoliticaQuantidade > maxPercDesconto) {
                        maxPercDesconto = maxPercDescontoPoliticaQuantidade;
                    }

                    // Limita o percentual ao permitido pelo preço mínimo (se houver)
                    if (validacaoPrecoMinimo && maxPercDesconto > percDescMaximoPrecoMinimo) {
                        maxPercDesconto = percDescMaximoPrecoMinimo;
                    }

                    return maxPercDesconto;
                }
            } else {
                percDescontosParaComparar[3] = 0;
            }
        }

        if (produto.getPoliticasComerciais().getComboContinuo() != null) {
            // The combo percentage is a whole number, so it is divided by 100.
            percDescontosParaComparar[4] = produto.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100;
        }

        if (produto.getPercDescontoEscalonado() > 0 && produto.getPoliticasComerciais() != null) {
            percDescontosParaComparar[5] = produto.getPercDescontoEscalonado();
            produto.setPercDescontoFlexivelMax(produto.getPercDescontoEscalonado());
        }

        Arrays.sort(percDescontosParaComparar);

        // Ascending sort, so the last slot holds the largest candidate.
        double percentualMaisPrioritario = percDescontosParaComparar[percDescontosParaComparar.length - 1];

        if (validacaoPrecoMinimo && (percentualMaisPrioritario > percDescMaximoPrecoMinimo)) {
            return percDescMaximoPrecoMinimo;
        }

        return percentualMaisPrioritario;
    }

    public void ValidarProduto(Pedido pedido, Produto produto) throws OrderGeneralException, OrderNovoPedidoException {
        ValidarProduto(pedido, produto, false);
    }

}
