package selratia.android.BLL;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.tributacao.Tributar;

import selratia.android.App;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.BLLGeneralException;

public class Produtos {
    public boolean manterPrecoVenda;

    /**
     * Recomputes the product's prices for the order, in this sequence: base prices, ICMS
     * reduction, fixed-price policy, then discounts and surcharges. Rounding and the
     * processing-mode surcharge follow. A null quantidade keeps the product's current quantity.
     */
    public void CalcularPrecosProduto(Pedido ped, Produto prod,
                                      Double quantidade, boolean aplicarArrendondamento,
                                      boolean calcularPorEmbalagem, boolean calcularPoliticaDeDescontoPorQuantidade, boolean complemento
    ) throws BLLGeneralException {
        boolean descontoAplicado = false;
        boolean prioridadeDescontoGeral;
        boolean prioPerdescontoQuantidade = false;
        boolean prioPerDescontoCampanha = false;
        boolean aplicarDescontoInformadoPrecoFixo;

        double percDesconto = 0;
        double percDescontoQuantidade = 0;
        double percDescontoAAComercial = 0;
        double percDescontoInformado = 0;
        double percOutrosDescontos = 0;

        int casasDecimaisVenda = ped.getConfiguracoes().getNumCasasDecimaisVenda();
        CampanhaDesconto politicaCampanhaDesconto = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto();
        // Every call starts again from the base prices, so running this method repeatedly does not
        // compound discounts or surcharges on top of earlier results.
        prod.setPrecoTabela(prod.getPrecoTabelaBase());
        prod.setPrecoSemImpostos(prod.getPrecoSemImpostosBase());

        if (prod.getImpostos().isReducaoICMSAtiva()) {
            // The ICMS reduction is subtracted from both prices, and each is rounded to the sale
            // decimal places with ties away from zero.
            double precoComDescontoIcms = prod.getPrecoTabela() - prod.getImpostos().getValorDescontoICMSInsencaoCalculado();
            double precoComDescontoIcmsSemImpostos = prod.getPrecoSemImpostos() - prod.getImpostos().getValorDescontoICMSInsencaoCalculado();
            prod.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(precoComDescontoIcms, casasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
            prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(precoComDescontoIcmsSemImpostos, casasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
        }
        // This is captured before any policy runs and later decides whether the commercial
        // surcharge re-rounds the without-tax price.
        boolean ajustePrecoFixo = prod.getPoliticasComerciais().getPoliticaPrecoFixo() != null
                || prod.getImpostos().isReducaoICMSAtiva();

        if (quantidade != null) {
            prod.setQuantidade(quantidade);
        }
        prioridadeDescontoGeral = ((prod.getPoliticasComerciais().getPoliticaDescontoComercial() != null)
                && prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral());

        boolean precoFixoSemCampanha = (prod.getPoliticasComerciais().getPoliticaPrecoFixo() != null) && politicaCampanhaDesconto == null;
        boolean precoFixoComCampanha = (prod.getPoliticasComerciais().getPoliticaPrecoFixo() != null) && politicaCampanhaDesconto != null;

        // campanhaSqp implies precoFixoComCampanha, so any fixed-price policy enters the else
        // branch.
        boolean campanhaSqp = (prod.getPoliticasComerciais().getPoliticaPrecoFixo() != null) && (politicaCampanhaDesconto != null)
                && politicaCampanhaDesconto.getTipoCampanha().equals("SQP");

        // Ao sair deste bloco, segue direto para a aplicação das taxas e arredondamentos finais
        calculoPoliticas:
        {
            // All three fixed-price flags need a fixed-price policy, so this branch runs only
            // without one. Here the one early exit is a product flagged as fixed price with no
            // campaign whose configuration accepts neither discount nor surcharge. It jumps
            // straight to the final rates with descontoAplicado false.
            if (!precoFixoSemCampanha && !campanhaSqp && !precoFixoComCampanha) {
                // Preço fixo que não aceita desconto nem acréscimo: nenhuma política é aplicada
                if (prod.isPrecoFixo() && !ped.getConfiguracoes().isAceitaDescontoPrecoFixo() && !ped.getConfiguracoes().isAceitaAcrescimoPrecoFixo()
                        && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null && politicaCampanhaDesconto == null) {
                    descontoAplicado = false;
                    break calculoPoliticas;
                }
            } else {
                //logica para preco fixo.
                // Calculo do Preço Original.
                double prUntMercadoria;
                //calcula preco original baseado na politica de preco fixo;
                Produtos produtos = new Produtos();
                // The fixed value is divided by the units per package unless the price is per
                // package. For example, 24.00 with 12 units gives 2.00.
                double qtUnitEmbalagem = produtos.getQtUnitEmbalagem(prod.getPoliticasComerciais().getPoliticaPrecoFixo().getCodigoPolitica());
                produtos.Dispose();
                // A per-package price, or an SQP campaign with a selected package whose factor is
                // positive, takes the fixed value as it is.
                if (prod.isPrecoVendaComEmbalagem() || (campanhaSqp && prod.getEmbalagemSelecionada() != null && prod.getEmbalagemSelecionada().getFator() > 0)) {
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round(prod.getPoliticasComerciais().getPoliticaPrecoFixo().getValor(), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                } else
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round((prod.getPoliticasComerciais().getPoliticaPrecoFixo().getValor() / qtUnitEmbalagem), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);

                // Se o produto estiver aplicando taxas da carcaça ou devolver carcaça, então não será necessário considerar o preço da carcaça
                if (!prod.isDevolvendoCarcaca() && !prod.isAplicandoTaxasCarcaca())
                    prUntMercadoria += prod.getPrecoCarcaca();

                // Only without a campaign is the unit price scaled by the package factor. The
                // result is then rounded to the sale decimal places.
                if (prod.isPrecoVendaComEmbalagem() && precoFixoSemCampanha && prod.getEmbalagemSelecionada() != null && prod.getEmbalagemSelecionada().getFator() > 0)
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round((prUntMercadoria * prod.getEmbalagemSelecionada().getFator()), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);

                prod.setPrecoTabela(prUntMercadoria);
                if (!prod.isPreviamenteInseridoPedido())
                    prod.setPrecoVenda(prUntMercadoria);

                // The base sale price keeps the value from before the financial rate and the
                // customer and tax adjustments below.
                prod.setPrecoVendaBase(prUntMercadoria);
                if (ped.getConfiguracoes().isUsarPercFinanceiroPrecoPromocional()) {
                    // Example: 10.00 with a payment-plan rate of 0.02 gives 10.20.
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round(prUntMercadoria * (1 + ped.getPlanoPagamento().getPercTaxaFinanceira()), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                }
                // Se o preço fixo for de uma pessoa física, então seu preço terá um acréscimo.
                if (isAplicarAcrescimoPessoaFisica(ped, prod)) {
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round(prUntMercadoria * (1 + prod.getTributacao().getPercAcrescimoPessoaFisica()), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                } else if (ped.getCliente().getConfiguracoes().isSimplesNacional() && prod.getTributacao().getSt().getPercAcrescimoSimplesNacional() > 0
                        && prod.getPoliticasComerciais().getPoliticaPrecoFixo().isAplicaDescontoSimples()) {
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round(prUntMercadoria * (1 + prod.getTributacao().getSt().getPercAcrescimoSimplesNacional()), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                }
                // Example: 10.00 with a fiscal-benefit percentage of 0.05 gives 9.50. It is
                // applied after the surcharges above, on the surcharged value.
                if (ped.getCliente().isPossuibenffiscal()) {
                    prUntMercadoria = norvavan.android.Data.Utilities.Math.round((prUntMercadoria) * (1 - prod.getTributacao().getPercacrescbenffis()), ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                }
                prod.setPrecoTabela(prUntMercadoria);
                prod.setPrecoVenda(prUntMercadoria);
                // Calcula o preço sem impostos com base no preço ORIGINAL do produto.
                double precoSemImpostos;
                // The flag is nullable. Null falls through to the AgregarSt or reverse-tax branch.
                // True takes the table price as the without-tax price and leaves the original
                // price untouched.
                if (prod.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null) {
                    // Caso o campo "ConsideraPrecoSemImposto" estiver marcado como verdadeiro, então deve considerar o preço informado como sendo SEM IMPOSTO.
                    if (prod.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto()) {
                        precoSemImpostos = prod.getPrecoTabela();
                    } else {
                        // Caso o campo "ConsideraPrecoSemImposto" estiver marcado como falso, então o preço informado é o preço normal do produto.
                        // Portanto, é necessário calcular os impostos para este produto (sem utilizar St).
                        double precoTabelaPedido = prod.getPrecoTabela();
                        // Taxes are reversed on the unit price. For example, 12.00 with factor 6
                        // is computed on 2.00, rounded, and then multiplied back by 6.
                        boolean usaEmb = prod.isPrecoVendaComEmbalagem();
                        if (usaEmb)
                            precoTabelaPedido /= prod.getEmbalagemSelecionada().getFator();
                        if (isTributacaoUtilizaMotorCalculo(prod)) {
                            precoSemImpostos = calcularPrecoSemImpostoReverso(prod, ped, precoTabelaPedido);
                        } else
                            precoSemImpostos = Tributar.calcularPrecoSemImpostos(ParametroFactory.construirParametrosPrecoSemImpostos(prod, ped, false, precoTabelaPedido, prod.getTributacao().getSt().getPercIVAOriginal(), false, false));

                        precoSemImpostos = norvavan.android.Data.Utilities.Math.round(precoSemImpostos, ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                        if (usaEmb)
                            precoSemImpostos *= prod.getEmbalagemSelecionada().getFator();
                        prod.setPrecoOriginal(precoSemImpostos);
                    }

                } else {
                    // The without-tax price is the table price minus the policy's ST value, scaled
                    // by the package factor for per-package sales. It is not rounded here.
                    if (prod.getPoliticasComerciais().getPoliticaPrecoFixo().isAgregarSt()) {
                        //logica Agregar Preco
                        prod.setPrecoOriginal(prod.getPrecoTabela());
                        double vlst = prod.isPrecoVendaComEmbalagem() ?
                                prod.getPoliticasComerciais().getPoliticaPrecoFixo().getVlst() * prod.getEmbalagemSelecionada().getFator() :
                                prod.getPoliticasComerciais().getPoliticaPrecoFixo().getVlst();
                        precoSemImpostos = prod.getPrecoTabela() - vlst;

                    } else {
                        if (prod.getImpostos().isTributacaoFonteSTAtiva()) {
                            if (isTributacaoUtilizaMotorCalculo(prod))
                                precoSemImpostos = calcularPrecoSemImpostoReverso(prod, ped, prod.getPrecoTabela());
                            else
                                precoSemImpostos = Tributar.calcularPrecoSemImpostos(ParametroFactory.construirParametrosPrecoSemImpostosSTFonte(prod, ped, true, prod.getPrecoTabela(), prod.getTributacao().getSt().getPercIVAFonte()));
                        } else {
                            if (isTributacaoUtilizaMotorCalculo(prod))
                                precoSemImpostos = calcularPrecoSemImpostoReverso(prod, ped, prod.getPrecoTabela());
                            else
                                precoSemImpostos = Tributar.calcularPrecoSemImpostos(ParametroFactory.construirParametrosPrecoSemImpostos(prod, ped, false, prod.getPrecoTabela(), prod.getTributacao().getSt().getPercIVAOriginal(), false, false));
                        }

                        precoSemImpostos = norvavan.android.Data.Utilities.Math.round(precoSemImpostos, ped.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
                        // This flag is set on the order's customer configuration, so it outlasts
                        // this product's calculation.
                        ped.getCliente().getConfiguracoes().setCalculaST(true);
                    }

                }
                // The product's source-ST flag is false from here on, whichever branch ran above.
                prod.getImpostos().setTributacaoFonteSTAtiva(false);
                prod.setPrecoSemImpostos(precoSemImpostos);

                aplicarNovoPrecoTabela(prod, ped, false);

                if (prod.getPoliticasComerciais().getPoliticaPrecoFixo().isAplicaDescontoSimples()) {
                    AplicarReducaoSimplesNacional(ped, prod, true);
                }

                // Base prices are updated only when the product is not being edited. They are what
                // the next call resets from, so the fixed-price result becomes the starting point
                // of later calculations.
                prod.setPrecoVenda(prod.getPrecoTabela());
                if (!prod.isProdutoEmEdicao()) {
                    prod.setPrecoExibicaoBase(prod.getPrecoVendaExibicao());
                    prod.setPrecoTabelaBase(prod.getPrecoTabela());
                    prod.setPrecoSemImpostosBase(prod.getPrecoSemImpostos());
                }
            }

            // These calls fill the policies that the priority and validity checks below read, so
            // they must run before them.
            DefinePoliticaDescontoPorQuantidadeVigente(ped, prod, calcularPoliticaDeDescontoPorQuantidade ||
                    (complemento && ped.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()));
            DefinePoliticaAcrescimoPorQuantidadeVigente(ped, prod);
            DefinePoliticaDescontoValorVigente(ped, prod, prod.getQuantidade());
            prod.getPoliticasComerciais().setPoliticaAutorizacaoVenda(carregarAutorizacaoDeVendaProduto(ped, prod, null));

            // A fixed price with no campaign stops here unless discount or surcharge is accepted.
            // Otherwise the informed discount is allowed on the fixed price.
            if ((prod.getPoliticasComerciais().getPoliticaPrecoFixo() != null) && (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null && politicaCampanhaDesconto == null)) {
                if ((!ped.getConfiguracoes().isAceitaDescontoPrecoFixo()) && (!ped.getConfiguracoes().isAceitaAcrescimoPrecoFixo())
                ) {
                    descontoAplicado = false;
                    break calculoPoliticas;
                }
                aplicarDescontoInformadoPrecoFixo = true;
            } else {
                aplicarDescontoInformadoPrecoFixo = false;
            }
            // Resolve a prioridade entre a política de desconto por quantidade e a de desconto comercial
            if ((prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) && (prod.getPoliticasComerciais().getPoliticaDescontoComercial() != null)) {
                if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritariaGeral() && prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral()) {
                    if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto() > prod.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto()) {
                        prod.getPoliticasComerciais().setPoliticaDescontoComercial(null);
                        prod.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
                        prod.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
                    } else {
                        prod.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(null);
                    }
                } else if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritariaGeral() && !prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral()) {
                    prod.getPoliticasComerciais().setPoliticaDescontoComercial(null);
                    prod.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
                    prod.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
                } else if (!prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritariaGeral() && prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral()) {
                    prod.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(null);
                } else

                if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritaria() &&
                        prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritaria()) {
                    if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto() > prod.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto()) {
                        prod.getPoliticasComerciais().setPoliticaDescontoComercial(null);
                        prod.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
                        prod.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
                    } else {
                        prod.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(null);
                    }
                } else if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritaria() && !prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritaria()) {
                    prod.getPoliticasComerciais().setPoliticaDescontoComercial(null);
                    prod.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
                    prod.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
                } else {
                    if (!prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritaria() && prod.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritaria())
                        prod.getPoliticasComerciais().setPoliticaDescontoPorQuantidade(null);
                }
            }

            // Uma política só é válida dentro da quantidade de aplicações e com estoque mínimo disponível
            boolean descontoComercialValido = prod.getPoliticasComerciais().getPoliticaDescontoComercial() != null
                    && (prod.getQuantidade() <= prod.getPoliticasComerciais().getPoliticaDescontoComercial().getQtdaplicacoesdesc() || prod.getPoliticasComerciais().getPoliticaDescontoComercial().getQtdaplicacoesdesc() == 0)
                    && prod.getEstoqueDisponivel() >= prod.getPoliticasComerciais().getPoliticaDescontoComercial().getQtminestparadesc();

            boolean descontoComercialAAValido = prod.getPoliticasComerciais().getPoliticaDescontoComercialAA() != null
                    && (prod.getQuantidade() <= prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getQtdaplicacoesdesc() || prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getQtdaplicacoesdesc() == 0)
                    && prod.getEstoqueDisponivel() >= prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getQtminestparadesc();

            boolean acrescimoComercialValido = prod.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null
                    && (prod.getQuantidade() <= prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getQtdaplicacoesdesc() || prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getQtdaplicacoesdesc() == 0)
                    && prod.getEstoqueDisponivel() >= prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getQtminestparadesc();

            boolean acrescimoComercialAAValido = prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA() != null
                    && (prod.getQuantidade() <= prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getQtdaplicacoesdesc() || prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getQtdaplicacoesdesc() == 0)
                    && prod.getEstoqueDisponivel() >= prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getQtminestparadesc();

            // Descontos
            if ((!aplicarDescontoInformadoPrecoFixo && !prod.isPrecoFixo())
                    || (ped.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo())
                    || (prod.isPrecoFixo() && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null)) {
                // A general-priority AA discount goes to percDesconto and overrides the rest. A
                // plain AA discount competes in the maximum taken below. It is skipped while the
                // informed discount is kept, and while editing, unless it alters the table price
                // or the calculation is by package.
                if (prod.getPoliticasComerciais().getPoliticaDescontoComercialAA() != null && prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().isAplicacaoAutomatica()
                        && (!prod.isManterDescontoInformado()) && (descontoComercialAAValido) &&
                        (!prod.isProdutoEmEdicao() || (prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().isAlteraPrecoTabela()) || calcularPorEmbalagem)) {
                    if (prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().isPrioritariaGeral())
                        percDesconto = prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getPercentualDesconto();
                    else
                        percDescontoAAComercial = prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getPercentualDesconto();
                }

                if (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA() != null
                        && (!prod.isManterDescontoInformado())
                        && (acrescimoComercialAAValido)
                        && (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAplicacaoAutomatica() &&
                        (!prod.isProdutoEmEdicao() || (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAlteraPrecoTabela()) || calcularPorEmbalagem))
                ) {
                    // A general-priority AA surcharge that does not alter the table price fills
                    // percDesconto only when nothing has set it yet.
                    if (percDesconto == 0 && prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isPrioritariaGeral() && !prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAlteraPrecoTabela())
                        percDesconto = prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getPercentualDesconto();

                    // When the surcharge wins priority, the AA discount is invalidated. The
                    // commercial discount is invalidated only if the AA discount was valid.
                    // General discount priority is cleared so the surcharge section can run, and
                    // percDesconto is zeroed, including any value set just above.
                    if (acrescimoIsPrioridade(prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA(), prod.getPoliticasComerciais().getPoliticaDescontoComercialAA())) {
                        if (descontoComercialAAValido) {
                            descontoComercialAAValido = false;
                            if (descontoComercialValido)
                                descontoComercialValido = false;
                        }
                        if (prioridadeDescontoGeral)
                            prioridadeDescontoGeral = false;

                        percDesconto = 0;
                    }
                } else if (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA() != null && prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isPrioritariaGeral()) {
                    if (percDesconto == 0 && prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isPrioritariaGeral() && !prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAlteraPrecoTabela())
                        percDesconto = prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getPercentualDesconto();

                    if (acrescimoIsPrioridade(prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA(), prod.getPoliticasComerciais().getPoliticaDescontoComercialAA())) {
                        if (descontoComercialAAValido) {
                            descontoComercialAAValido = false;
                            if (descontoComercialValido)
                                descontoComercialValido = false;
                        }
                        if (prioridadeDescontoGeral)
                            prioridadeDescontoGeral = false;
                        percDesconto = 0;
                    }
                }

                // With manterPrecoVenda set, the quantity discount applies only when the informed
                // percentage differs from the policy's. Otherwise it also applies when they are
                // equal and the policy alters the table price. Both cases skip a product being
                // edited, unless the policy alters the table price or the calculation is by
                // package.
                if (manterPrecoVenda) {
                    if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null && prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAplicacaoAutomatica() &&
                            (prod.getPercDescontoInformado() != prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto()) &&
                            !(prod.isProdutoEmEdicao() && !prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela() && !calcularPorEmbalagem)) {
                        percDescontoQuantidade = prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto();

                        prioPerdescontoQuantidade = prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritariaGeral();
                        // A general-priority quantity discount wins ties. With percDesconto 0.05,
                        // a quantity discount of 0.08 replaces it and keeps priority. A quantity
                        // discount of 0.03 leaves 0.05 and loses priority.
                        if (prioPerdescontoQuantidade) {
                            prioPerdescontoQuantidade = percDescontoQuantidade >= percDesconto;
                            if (!(percDesconto > percDescontoQuantidade))
                                percDesconto = percDescontoQuantidade;
                        }
                    }
                } else if (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null && prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAplicacaoAutomatica() &&
                        ((prod.getPercDescontoInformado() != prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto()) || ((prod.getPercDescontoInformado() == prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto()) && prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela()) && prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAplicacaoAutomatica()) &&
                        !(prod.isProdutoEmEdicao() && !prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela() && !calcularPorEmbalagem)) {
                    percDescontoQuantidade = prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto();

                    prioPerdescontoQuantidade = prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isPrioritariaGeral();
                    if (prioPerdescontoQuantidade) {
                        prioPerdescontoQuantidade = percDescontoQuantidade >= percDesconto;
                        if (!(percDesconto > percDescontoQuantidade))
                            percDesconto = percDescontoQuantidade;

                    }
                }

                // Only with the "L" setting does the customer's own discount percentage compete as
                // another discount.
                if (ped.getConfiguracoes().getExibirPrecoVenda().equals("L"))
                    percOutrosDescontos = ped.getCliente().getConfiguracoes().getPercDesconto();

                if (politicaCampanhaDesconto != null) {
                    // A discount type of "F" keeps the campaign's previously applied percentage.
                    if (prod.getTipoDesconto() == null || !prod.getTipoDesconto().equals("F"))
                        prod.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(politicaCampanhaDesconto.getPercDesconto());

                    if (!politicaCampanhaDesconto.isAlterarPtabela()) {
                        // An SQP campaign on a product already in the order keeps the product's
                        // informed percentage.
                        if (!politicaCampanhaDesconto.getTipoCampanha().equals("SQP") || !prod.isPreviamenteInseridoPedido())
                            percDescontoInformado = politicaCampanhaDesconto.getPercDescontoAplicado();
                        else
                            percDescontoInformado = prod.getPercDescontoInformado();

                        prioPerDescontoCampanha = true;
                    }
                }

                boolean isComboPai = false;
                if (prod.getPoliticasComerciais().getComboContinuo() != null) {
                    // The combo percentage is stored as a whole percentage and divided by 100, so
                    // 10 becomes 0.10. isComboPai is true whenever a combo exists. It later
                    // overwrites the informed percentage after a table-altering discount.
                    double percDescontoCombo = prod.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100.0;
                    //verifica se o desconto comercial (AA) deve dar lugar ao desconto do combo...
                    if ((App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico() && percDescontoAAComercial < percDescontoCombo) ||
                            (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico() && percDescontoAAComercial > prod.getPoliticasComerciais().getComboContinuo().getPercDesconto())) {
                        percDescontoInformado = percDescontoCombo;
                        prioPerDescontoCampanha = true;
                    }
                    isComboPai = true;
                }

                // Without an informed or campaign percentage, a general-priority percentage wins
                // outright and zeroes the others. The quantity percentage is kept only if it won
                // that priority. Otherwise the largest applies: AA 0.03, quantity 0.05 and others
                // 0.02 give 0.05. A campaign or combo percentage zeroes everything else.
                double percDescontoFinal;
                if (percDescontoInformado == 0 && !prioPerDescontoCampanha) {
                    if (percDesconto != 0) {
                        percDescontoFinal = percDesconto;
                        if (!prioPerdescontoQuantidade)
                            percDescontoQuantidade = 0;
                        percDescontoAAComercial = 0;
                        percOutrosDescontos = 0;
                    } else {
                        percDescontoFinal = Math.max(Math.max(percDescontoAAComercial, percDescontoQuantidade), percOutrosDescontos);
                    }
                } else {
                    // Quando existir política de campanha, zerar os descontos por quantidade e comercial para utilizar o da campanha.
                    percDescontoQuantidade = 0;
                    percDesconto = 0;
                    percDescontoAAComercial = 0;
                    percOutrosDescontos = 0;
                    percDescontoFinal = percDescontoInformado;
                }

                // When a valid commercial discount is larger than the quantity discount, and the
                // quantity policy does not alter the table price, the quantity discount is not
                // applied below.
                boolean percDescontoComercialSuperaQuantidade = ((prod.getPoliticasComerciais().getPoliticaDescontoComercial() != null)
                        && (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null)
                        && ((prod.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto() > prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto()))
                        && descontoComercialValido && !prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela());

                if (percDescontoInformado == 0 && !prioPerDescontoCampanha) {
                    if (percDesconto == 0 || prioPerdescontoQuantidade) {
                        if ((percDescontoQuantidade != 0) &&
                                (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) &&
                                (prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAplicacaoAutomatica()) &&
                                (politicaCampanhaDesconto == null) &&
                                !(percDescontoComercialSuperaQuantidade)) {
                            // A quantity discount that does not alter the table price is only
                            // recorded as an informed percentage (times 100) and an informed table
                            // price. descontoAplicado stays false, so the sale price is not reset
                            // at the end.
                            if (!prod.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela()) {
                                prod.setPercDescontoInformado(percDescontoQuantidade * 100);
                                prod.setPrecoTabelaInformado(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoTabela(), casasDecimaisVenda, percDescontoQuantidade));
                                descontoAplicado = false;
                            } else {
                                if (!prod.isProdutoEmEdicao()) {
                                    prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, percDescontoQuantidade));
                                }

                                // When the ST base comes from last-entry values, the percentage is
                                // applied to the without-tax price plus ST, and the ST value is
                                // then subtracted back. This keeps the ST amount itself fixed. The
                                // same pattern recurs in every branch below.
                                if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                                    prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos() + prod.getImpostos().getValorST(), casasDecimaisVenda, percDescontoQuantidade) - prod.getImpostos().getValorST());
                                } else {
                                    if (ped.getConfiguracoes().isValidaprecominimo201()) {
                                        if (prod.isPrecoVendaComEmbalagem()) {
                                            prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagemSemArredondamento(prod.getTabelaBaseSemArredondamentoSemImpostos(), percDescontoQuantidade, prod.getEmbalagemSelecionada().getFator()));
                                        } else {
                                            prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos(), casasDecimaisVenda, percDescontoQuantidade));
                                        }

                                    } else {
                                        prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos(), casasDecimaisVenda, percDescontoQuantidade));
                                    }
                                }
                                aplicarNovoPrecoTabela(prod, ped, true);
                                if (isComboPai) {
                                    prod.setPercDescontoInformado(prod.getPoliticasComerciais().getComboContinuo().getPercDesconto());
                                }
                                descontoAplicado = true;
                            }
                        } else if ((prod.getPoliticasComerciais().getPoliticaDescontoComercial() != null)
                                && (prod.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto() > 0)
                                && (prod.getPoliticasComerciais().getPoliticaDescontoComercial().isAlteraPrecoTabela())
                                && (politicaCampanhaDesconto == null) && (descontoComercialValido)) {
                            double newPerDesc = prod.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto();
                            if (!prod.isProdutoEmEdicao()) {
                                prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, newPerDesc));
                            }

                            if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                                prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos() + prod.getImpostos().getValorST(), casasDecimaisVenda, newPerDesc) - prod.getImpostos().getValorST());
                            } else {
                                prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos(), casasDecimaisVenda, newPerDesc));
                            }
                            aplicarNovoPrecoTabela(prod, ped, true);
                            if (isComboPai) {
                                prod.setPercDescontoInformado(prod.getPoliticasComerciais().getComboContinuo().getPercDesconto());
                            }
                            descontoAplicado = true;
                        } else if ((politicaCampanhaDesconto == null) || (politicaCampanhaDesconto.getPercDescontoAplicado() == 0) || (!politicaCampanhaDesconto.isAlterarPtabela())) {
                            if ((prod.getPoliticasComerciais().getPoliticaDescontoComercialAA() != null)
                                    && (prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getPercentualDesconto() > 0)
                                    && (prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().isAlteraPrecoTabela()) && (descontoComercialAAValido)) {
                                double newPerDesc = prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().getPercentualDesconto();

                                // This branch reads the selected package factor for unit sales as
                                // well, so a selected package must exist here.
                                prod.setPrecoTabela(aplicarDescontoVendaEmbalagem(prod.getPrecoTabela(), newPerDesc, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                                if (!prod.isProdutoEmEdicao()) {
                                    prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, newPerDesc));
                                }

                                if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                                    prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos() + prod.getImpostos().getValorST(), newPerDesc, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda) - prod.getImpostos().getValorST());
                                } else {
                                    prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos(), newPerDesc, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                                }
                                aplicarNovoPrecoTabela(prod, ped, true);
                                if (isComboPai) {
                                    prod.setPercDescontoInformado(prod.getPoliticasComerciais().getComboContinuo().getPercDesconto());
                                }
                                descontoAplicado = true;
                            } else {
                                descontoAplicado = false;
                            }
                        } else {
                            double newPerDesc = politicaCampanhaDesconto.getPercDescontoAplicado();
                            prod.setPrecoTabela(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoTabela(), casasDecimaisVenda, newPerDesc));
                            if (!prod.isProdutoEmEdicao()) {
                                prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, newPerDesc));
                            }

                            if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                                prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos() + prod.getImpostos().getValorST(), casasDecimaisVenda, newPerDesc) - prod.getImpostos().getValorST());
                            } else {
                                prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoSemImpostos(), casasDecimaisVenda, newPerDesc));
                            }
                            aplicarNovoPrecoTabela(prod, ped, true);
                            descontoAplicado = true;
                        }
                    } else if ((prod.getPoliticasComerciais().getPoliticaDescontoComercialAA() != null)
                            && (prod.getPoliticasComerciais().getPoliticaDescontoComercialAA().isAlteraPrecoTabela()) && (descontoComercialAAValido)) {
                        prod.setPrecoTabela(aplicarDescontoVendaEmbalagem(prod.getPrecoTabela(), percDesconto, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                        if (!prod.isProdutoEmEdicao()) {
                            prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, percDesconto));
                        }

                        if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                            prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos() + prod.getImpostos().getValorST(), percDesconto, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda) - prod.getImpostos().getValorST());
                        } else {
                            prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos(), percDesconto, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                        }
                        aplicarNovoPrecoTabela(prod, ped, true);
                        if (isComboPai) {
                            prod.setPercDescontoInformado(prod.getPoliticasComerciais().getComboContinuo().getPercDesconto());
                        }
                        descontoAplicado = true;
                    } else {
                        descontoAplicado = false;
                    }
                } else {
                    descontoAplicado = false;
                }

                boolean comercialAplicaeAutomatico = (prod.getPoliticasComerciais().getPoliticaDescontoComercial() != null)
                        && prod.getPoliticasComerciais().getPoliticaDescontoComercial().isAplicacaoAutomatica() && descontoComercialValido;

                // Havendo desconto, o acréscimo não é calculado
                if ((percDescontoFinal > 0 || percDescontoFinal < 0 || descontoAplicado)
                        && (!prioridadeDescontoGeral || comercialAplicaeAutomatico || prioPerDescontoCampanha)) {
                    // The percentage is stored times 100 (0.05 becomes 5). It is written only if
                    // nothing was applied to the table price, the product has no informed
                    // percentage yet, and no zero-value campaign discount is marked.
                    if (!descontoAplicado && prod.getPercDescontoInformado() == 0 && !prod.isDescontoCampanhaAplicadoComZero()) {
                        prod.setPercDescontoInformado(percDescontoFinal * 100);
                    }
                    break calculoPoliticas;
                }
            } else {
                // Every percentage and flag is reset so the surcharge section starts from zero.
                percDescontoQuantidade = 0;
                percDesconto = 0;
                percDescontoInformado = 0;
                percOutrosDescontos = 0;
                percDescontoAAComercial = 0;
                descontoAplicado = false;
                prioPerDescontoCampanha = false;
            }

            // Acréscimos (percentuais negativos)
            if (((!aplicarDescontoInformadoPrecoFixo && !prod.isPrecoFixo())
                    || ((prod.isPrecoFixo() || aplicarDescontoInformadoPrecoFixo) && ped.getConfiguracoes().isAceitaAcrescimoPrecoFixo())
                    || (prod.isPrecoFixo() && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null))
                    && !prioridadeDescontoGeral) {
                if (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA() != null && acrescimoComercialAAValido
                        && prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAplicacaoAutomatica()
                        && (!prod.isProdutoEmEdicao() || prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAlteraPrecoTabela())) {
                    if (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isPrioritariaGeral())
                        percDesconto = prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getPercentualDesconto();
                    else
                        percDescontoAAComercial = prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getPercentualDesconto();
                }

                if (prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null) {
                    // The maximum percentage applies only when the payment plan is not a term sale
                    // and the policy defines one.
                    if (prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDescontoMaximo() != null && !ped.getPlanoPagamento().isVendaPrazo())
                        percDescontoQuantidade = prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDescontoMaximo();
                    else
                        percDescontoQuantidade = prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDesconto();
                }

                double percOutros = ped.getConfiguracoes().getExibirPrecoVenda().equals("L")
                        ? ped.getCliente().getConfiguracoes().getPercDesconto() : percOutrosDescontos;
                if (percDesconto != 0) {
                    percDescontoAAComercial = 0;
                    percDescontoQuantidade = 0;
                } else {
                    // Surcharges are negative, so the minimum picks the largest surcharge. For
                    // example, −0.02, −0.05 and 0 give −0.05. A general-priority percentage set
                    // earlier overrides all three.
                    percDesconto = Math.min(Math.min(percDescontoAAComercial, percDescontoQuantidade), percOutros);
                }

                if (prod.getPoliticasComerciais().getComboContinuo() != null) {
                    double percDescontoCombo = prod.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100.0;
                    // The combo replaces the AA surcharge only when AA is greater than the combo's
                    // whole-percentage value.
                    if (percDescontoAAComercial > prod.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                        percDescontoInformado = percDescontoCombo;
                        prioPerDescontoCampanha = true;
                    }
                }

                if (percDescontoInformado == 0 && !prioPerDescontoCampanha) {
                    percDescontoInformado = percDesconto;
                } else {
                    // With a combo, its percentage is stored times 100 and the quantity surcharge
                    // is suppressed.
                    prod.setPercDescontoInformado(percDescontoInformado * 100);
                    percDescontoQuantidade = 0;
                }

                if (percDescontoQuantidade != 0 && prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null
                        && prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAplicacaoAutomatica()) {
                    // Surcharges are negative percentages, so the factor rises above 1. For
                    // example, −0.10 gives 1.10, and a table price of 10.00 becomes 11.00. The
                    // result is not rounded here.
                    double fatorAcrescimo = 1 - percDescontoQuantidade;
                    prod.setPrecoTabela(prod.getPrecoTabela() * fatorAcrescimo);
                    if (!prod.isProdutoEmEdicao()) {
                        prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, percDescontoQuantidade));
                    }

                    if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                        // Example: without-tax price 10.00, ST 2.00, factor 1.10 gives (10.00 +
                        // 2.00) × 1.10 − 2.00 = 11.20, not 11.00.
                        prod.setPrecoSemImpostos((prod.getPrecoSemImpostos() + prod.getImpostos().getValorST()) * fatorAcrescimo - prod.getImpostos().getValorST());
                    } else {
                        prod.setPrecoSemImpostos(prod.getPrecoSemImpostos() * fatorAcrescimo);
                        double tabelaBaseSemArredondamentoSemImpostos = prod.getTabelaBaseSemArredondamentoSemImpostos();
                        // The unrounded base is rescaled from the base without-tax price when the
                        // policy alters the table price and is automatic. Otherwise it is rescaled
                        // from its current value.
                        prod.setTabelaBaseSemArredondamentoSemImpostos((prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAlteraPrecoTabela()
                                && prod.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAplicacaoAutomatica()
                                ? prod.getPrecoSemImpostosBase() : tabelaBaseSemArredondamentoSemImpostos) * fatorAcrescimo);
                    }
                    descontoAplicado = true;
                } else if (prod.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null
                        && prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getPercentualDesconto() < 0
                        && prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().isAlteraPrecoTabela()
                        && acrescimoComercialValido) {
                    // The without-tax price is rounded first unless a fixed-price policy or ICMS
                    // reduction already adjusted it.
                    if (!ajustePrecoFixo) {
                        prod.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(prod.getPrecoSemImpostos(), casasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                    }
                    if (prod.isPrecoVendaComEmbalagem()) {
                        prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos(), prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getPercentualDesconto(), prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                    } else {
                        // Example: 10.00 × (1 − (−0.05)) = 10.50.
                        prod.setPrecoSemImpostos(prod.getPrecoSemImpostos() * (1 - prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getPercentualDesconto()));
                    }
                    if (!prod.isProdutoEmEdicao()) {
                        prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, prod.getPoliticasComerciais().getPoliticaAcrescimoComercial().getPercentualDesconto()));
                    }
                    aplicarNovoPrecoTabela(prod, ped, true);
                    descontoAplicado = true;
                } else if (prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA() != null
                        && prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getPercentualDesconto() < 0
                        && prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().isAlteraPrecoTabela()
                        && acrescimoComercialAAValido) {
                    double newPerDesc = prod.getPoliticasComerciais().getPoliticaAcrescimoComercialAA().getPercentualDesconto();
                    prod.setPrecoTabela(aplicarDescontoVendaEmbalagem(prod.getPrecoTabela(), newPerDesc, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                    if (!prod.isProdutoEmEdicao()) {
                        prod.setPrecoExibicaoBase(norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(prod.getPrecoExibicaoBase(), casasDecimaisVenda, newPerDesc));
                    }

                    if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                        prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos() + prod.getImpostos().getValorST(), newPerDesc, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda) - prod.getImpostos().getValorST());
                    } else {
                        prod.setPrecoSemImpostos(aplicarDescontoVendaEmbalagem(prod.getPrecoSemImpostos(), newPerDesc, prod.getEmbalagemSelecionada().getFator(), casasDecimaisVenda));
                    }
                    descontoAplicado = true;
                }

                // The informed percentage is recorded times 100 only if no surcharge changed the
                // table price and the product has none yet.
                if (percDescontoInformado != 0 && !descontoAplicado && prod.getPercDescontoInformado() == 0) {
                    prod.setPercDescontoInformado(percDescontoInformado * 100);
                }
            }
        }

        // This runs on every path, including the early exits from the block.
        aplicarTaxaDescontoCaixaFechada(ped, prod, prod.getQuantidade());
        // The sale price follows the table price only when a discount changed it (and the quantity
        // is not being summed) or the calculation is by package.
        if ((descontoAplicado && !prod.isSomaQuantidade()) || calcularPorEmbalagem)
            prod.setPrecoVenda(prod.getPrecoTabela());
        ValidarApresentacaoPrecoSemST(prod);
        if (aplicarArrendondamento)
            AplicarArredondamentoProduto(ped, prod);

        // A NullPointerException anywhere here stops the surcharge where it is. Any prices already
        // scaled keep their new values.
        try {
            // The percentage is read from the PERCACRESCIMOTELEMARKETING setting as a whole
            // percentage, defaulting to 0. For example, 3 gives 1.03. It is applied after
            // rounding, so it is not rounded again here.
            if (ped.getConfiguracoes().getModoProcessamentoPedido() == 'T') {
                double percAcresTelemarketing = Configuracoes.ObterConfiguracaoFilialDouble(ped.getFilial().getCodigo(), "PERCACRESCIMOTELEMARKETING", 0.0);
                if (percAcresTelemarketing != 0) {
                    double fatorAcrescimo = percAcresTelemarketing / 100.0 + 1;
                    prod.setPrecoTabela(prod.getPrecoTabela() * fatorAcrescimo);
                    prod.setPrecoVenda(prod.getPrecoVenda() * fatorAcrescimo);
                    prod.setPrecoBase(prod.getPrecoBase() * fatorAcrescimo);
                    if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                        prod.setPrecoSemImpostos((prod.getPrecoSemImpostos() + prod.getImpostos().getValorST()) * fatorAcrescimo - prod.getImpostos().getValorST());
                    } else {
                        prod.setPrecoSemImpostos(prod.getPrecoSemImpostos() * fatorAcrescimo);
                        prod.setTabelaBaseSemArredondamentoSemImpostos(prod.getTabelaBaseSemArredondamentoSemImpostos() * fatorAcrescimo);
                    }
                }
            } else if (ped.getConfiguracoes().getModoProcessamentoPedido() == 'R') {
                // In this mode the table price is not scaled directly. It is rebuilt through
                // aplicarNovoPrecoTabela after the other prices.
                double percAcresBalcao = Configuracoes.ObterConfiguracaoFilialDouble(ped.getFilial().getCodigo(), "CON_PERCACRESCIMOBALCAO", 0.0);
                if (percAcresBalcao != 0) {
                    double fatorAcrescimo = percAcresBalcao / 100.0 + 1;
                    prod.setPrecoVenda(prod.getPrecoVenda() * fatorAcrescimo);
                    prod.setPrecoBase(prod.getPrecoBase() * fatorAcrescimo);
                    if (prod.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() || (prod.getTributacao().getSt().isUsarValorUltEntradaBaseST() && prod.getTributacao().getSt().isUsarValorUltEntradaBaseST2())) {
                        prod.setPrecoSemImpostos((prod.getPrecoSemImpostos() + prod.getImpostos().getValorST()) * fatorAcrescimo - prod.getImpostos().getValorST());
                    } else {
                        prod.setPrecoSemImpostos(prod.getPrecoSemImpostos() * fatorAcrescimo);
                    }
                    aplicarNovoPrecoTabela(prod, ped, true);
                }
            }
        } catch (NullPointerException e) {
            // Sem configuração disponível: mantém os preços já calculados
        }
        // The Suframa and PIS/Cofins reductions always run last, after every surcharge.
        calcularReducoesSuframa(ped, prod, false);
        calcularReducoesPisCofins(ped, prod, false);
    }
}
