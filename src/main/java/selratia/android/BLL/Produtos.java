package selratia.android.BLL;
import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math.MidpointRounding;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;

import static norvavan.android.Data.Utilities.Math.round;

/**
 * Business layer for products. Instance fields hold the data-access object and configuration flags
 * read at construction. The static recalculation entry points create short-lived instances for the
 * work they delegate.
 */
public class Produtos {

    public selratia.android.DAL.Produtos oProdutosDAL;
    public Regioes oRegioesBLL;
    public Fornecedores fornecedoresBLL;
    public Boolean vContemFilialPadrao = false;
    /**
     * Read from the application context each time an instance is built, so a Produtos can only be
     * created after App has a context.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
    public DecimalFormat oDecimalFormat;
    public boolean isFromAbrirProduto = false;
    public boolean combosku;
    public boolean manterPrecoVenda;

    /**
     * Only this constructor fills oRegioesBLL and fornecedoresBLL. The one-argument constructor
     * leaves them null.
     */
    public Produtos() {
        this(new selratia.android.DAL.Produtos());
        this.oRegioesBLL = new Regioes();
        this.fornecedoresBLL = new Fornecedores();
    }

    public Produtos(selratia.android.DAL.Produtos oProdutosDAL) {
        // Both flags are read from configuration on every construction. A new instance therefore
        // reflects configuration changes made since earlier instances were built.
        this.combosku = App.getConfiguracoesPedido().isPowerPEG();
        this.manterPrecoVenda = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MANTER_PRECO_VENDA_ALTERANDO_PLPAG", false);
        this.oProdutosDAL = oProdutosDAL;
    }
    public boolean pmin201 = false;

    /**
     * Tells RecalcularPrecoProduto which user input triggered the recalculation. Outros changes no
     * price and only recomputes taxes.
     */
    public enum TipoRecalculoPreco {
        Quantidade,
        PercDesconto,
        Valor,
        ValorUnitario,
        Embalagem,
        CampanhaDeDesconto,
        Outros,
        PrecoCarcaca
    }

    /**
     * Recalculates price and discount for one item and writes the results back through the
     * holders. oProduto.value may be replaced by a different object. percDescontoInformado uses a
     * 0–100 scale, while most branches leave percDescontoCalculado as a fraction (7.5 becomes
     * 0.075). Returns true when the chosen input changed the price; Embalagem and
     * CampanhaDeDesconto always return true.
     */
    public static boolean RecalcularPrecoProduto(Pedido oPedido, Holder<Produto> oProduto, double quantidade, double percDescontoInformado, double valorDescontoInformado, double vlrUnitarioInformado, int casasDecimais, Holder<Double> percDescontoCalculado, Holder<Double> quantidadeCalculada, TipoRecalculoPreco oTipoRecalculoPreco, boolean usarPrecoFabrica, boolean bonificado, Boolean descontoAtacadoPelosSistema) throws BLLGeneralException {
        boolean valorIsRecalculado = false;
        Holder<Boolean> itemisAtacado = new Holder<>(false);
        percDescontoCalculado.value = percDescontoInformado;
        quantidadeCalculada.value = quantidade;

        new Produtos().DefinePoliticaDescontoValorVigente(oPedido, oProduto.value, quantidade);

        if (usarPrecoFabrica) {
            // Turns a discount given against the factory price into the same final price expressed
            // against the table price. Factory 80 at 10% gives 72, so against a table price of 100
            // the discount becomes 28. A zero table price makes the BigDecimal division throw
            // ArithmeticException.
            BigDecimal descontoFabricaLocal = new BigDecimal(oProduto.value.getPrecoFabrica()).multiply(new BigDecimal((1 - (percDescontoInformado / 100))));
            BigDecimal precoSt = new BigDecimal(oProduto.value.getPrecoTabela());
            percDescontoInformado = ((precoSt.subtract(descontoFabricaLocal)).divide(precoSt,8, RoundingMode.HALF_UP)).doubleValue() * 100;
        }

        // Outside the Quantidade branch, an item below the minimum wholesale quantity is repriced
        // before the branch logic runs. The inner if has no braces and belongs to this if.
        if (oTipoRecalculoPreco != TipoRecalculoPreco.Quantidade && (!oPedido.getFilial().getTipoPrecificacao().equals("P") || oPedido.getFilial().isUtilizaPrecoPorEmbalagem()))
            if (quantidade < oProduto.value.getQtMinimaAtacado()) {
                oProduto.value = RecalcularPrecoAtacadoVarejoProduto(oPedido, oProduto.value, quantidade, itemisAtacado);

                // At this point the holder still carries the informed 0–100 value from the start
                // of the method. It is copied onto the possibly replaced product.
                if (percDescontoCalculado.value != 0) {
                    oProduto.value.setPercDescontoInformado(percDescontoCalculado.value);
                }
            }

        boolean blEhPrecoAlterado = false;
        switch (oTipoRecalculoPreco) {
            case Quantidade:
                oProduto.value.setRecalculoQuantidade(true);
                // Recalculates only when the quantity is nonzero and has changed, or when the
                // product has a carcass price.
                if ((quantidade != oProduto.value.getQuantidade() && quantidade != 0) || oProduto.value.getPrecoCarcaca() != 0) {
                    // Captured before repricing so the check further down can tell that a
                    // quantity-discount policy applied before and no longer does.
                    boolean isDescontoPorQuantidade = oProduto.value.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null;
                    if (!oPedido.getFilial().getTipoPrecificacao().equals("P") || oPedido.getFilial().isUtilizaPrecoPorEmbalagem()) {
                        oProduto.value = RecalcularPrecoAtacadoVarejoProduto(oPedido, oProduto.value, quantidade, itemisAtacado);
                        oProduto.value.setPercDescontoInformado(percDescontoCalculado.value);
                    }
                    Produtos oProdutosBLL = new Produtos();

                    // When the sale price is per package, authorization is checked in base units.
                    // Three packages with factor 12 give 36.
                    double quantidadeParaCalculoAutorizacao = oProduto.value.isPrecoVendaComEmbalagem() ? quantidade * oProduto.value.getEmbalagemSelecionada().getFator() : quantidade;
                    oProduto.value.getPoliticasComerciais().setPoliticaAutorizacaoVenda(oProdutosBLL.carregarAutorizacaoDeVendaProduto(oPedido, oProduto.value, quantidadeParaCalculoAutorizacao));
                    oProdutosBLL.Dispose();

                    if (itemisAtacado.value || (oProduto.value.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null && oProduto.value.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().size() > 0)
                            || (oProduto.value.getPoliticasComerciais().getListaCampanhasDesconto() != null)
                            || (oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial() != null)
                            || (oProduto.value.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)
                            || (oProduto.value.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor() != null)) {
                        Produtos produtosBLL = new Produtos();
                        // getPercDesconto is a fraction. Multiplying by 100 converts it to the
                        // informed scale, so 0.05 becomes 5.
                        oProduto.value.setPercDescontoInformado(oProduto.value.getPercDesconto() * 100);

                        Long codigoBarrasTemp = getCodigoBarras(oPedido, oProduto);

                        produtosBLL.defineValoresIniciaisDoProduto(oProduto.value, oPedido, quantidade, codigoBarrasTemp, false, false, false);
                        produtosBLL.CalcularPrecosProduto(oPedido, oProduto.value, quantidade, true, true, false, false);

                        // When the new quantity loses its quantity discount, the informed discount
                        // is cleared. The largest commercial discount is used instead, but only if
                        // it applies automatically and does not change the table price. The same
                        // policy is then stored in all three slots.
                        if (isDescontoPorQuantidade && (oProduto.value.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() == null)) {
                            oProduto.value.setPercDescontoInformado(null);
                            if (oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial() != null) {
                                if (oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isAplicacaoAutomatica() && !oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isAlteraPrecoTabela()) {
                                    oProduto.value.setPercDescontoInformado(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().getPercentualDesconto() * 100);
                                    oProduto.value.getPoliticasComerciais().setPoliticaDescontoComercialCC(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                                    oProduto.value.getPoliticasComerciais().setPoliticaDescontoComercial(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                                    oProduto.value.getPoliticasComerciais().setPoliticaDescontoComercialAA(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                                }
                            }
                        }

                        percDescontoCalculado.value = oProduto.value.getPercDesconto();

                        // Applies the fraction before rounding. 12.00 × (1 − 0.05) = 11.40.
                        oProduto.value.setPrecoVenda(oProduto.value.getPrecoVenda() * (1 - percDescontoCalculado.value));
                        produtosBLL.AplicarArredondamentoProduto(oPedido, oProduto.value);

                        quantidadeCalculada.value = quantidade;

                        // Recomputed after rounding so the base reflects the final sale price.
                        oProduto.value.setPrecoBase(produtosBLL.CalcularPrecoBaseParaSaldoRCA(oPedido, oProduto.value));

                        if (oProduto.value.isAplicandoTaxasCarcaca()) {
                            definirPrecoFinal(oProduto);
                        }

                        produtosBLL.Dispose();
                        valorIsRecalculado = true;
                    }

                    // Runs independently of the block above, so an item can be priced twice in one
                    // call.
                    if (oProduto.value.isValidaDescontoCaixaFechada()) {
                        percDescontoCalculado.value = oProduto.value.getPercDesconto();
                        Produtos produtosBLL = new Produtos();
                        produtosBLL.CalcularPrecosProduto(oPedido, oProduto.value, quantidade, true, true, false, false);
                        produtosBLL.Dispose();
                        valorIsRecalculado = true;
                    }

                }
                break;
            case PercDesconto:
                // Converts 0–100 to a fraction. 7.5 becomes 0.075.
                percDescontoCalculado.value = percDescontoInformado / 100;
                quantidadeCalculada.value = quantidade;
                valorIsRecalculado = true;
                break;
            case Valor:
                // Both values are rounded to casasDecimais before comparing, so a typed value that
                // matches the current price after rounding causes no recalculation. Otherwise the
                // discount is (base − typed value) / base, with the base chosen by tax mode. A
                // base of 50 and a typed value of 45 give 0.1.
                if (round(oProduto.value.getPrecoVenda(), casasDecimais, MidpointRounding.AWAY_FROM_ZERO) != round(valorDescontoInformado, casasDecimais, MidpointRounding.AWAY_FROM_ZERO)) {
                    if (oProduto.value.getTributacao().getSt().isUtilizamotorcalculo()) {
                        if (oProduto.value.getPrecoVenda() != oProduto.value.getPrecoVendaExibicao()) {
                            if (oPedido.getConfiguracoes().isImpostoSomadoDesconto()) {
                                percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoExibicaoBase()).subtract(new BigDecimal(valorDescontoInformado))).divide(new BigDecimal(oProduto.value.getPrecoExibicaoBase()),8, RoundingMode.HALF_UP).doubleValue();
                            } else {
                                percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoTabelaSemImpostos()).subtract(new BigDecimal(valorDescontoInformado))).divide(new BigDecimal(oProduto.value.getPrecoTabelaSemImpostos()),8, RoundingMode.HALF_UP).doubleValue();
                            }
                            oProduto.value.setValorDescontoSemImposto(valorDescontoInformado);
                        } else {
                            oProduto.value.setValorDescontoImposto(valorDescontoInformado);
                            percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoTabela()).subtract(new BigDecimal(valorDescontoInformado))).divide(new BigDecimal(oProduto.value.getPrecoTabela()),8, RoundingMode.HALF_UP).doubleValue();
                        }
                    } else {
                        // ST and IPI are added only when they are included in the displayed price.
                        // Some branches below subtract this sum from the typed value so the
                        // discount is measured on a price without those taxes.
                        double valorImposto = 0;
                        if (!oProduto.value.isMostrarValorSemSt()) {
                            valorImposto = valorImposto + oProduto.value.getImpostos().getValorST();
                        }
                        if (!oProduto.value.getTributacao().getIpi().isMostrarPrecoVendaSemIPI()) {
                            valorImposto = valorImposto + oProduto.value.getImpostos().getValorIPI();
                        }

                        if (oProduto.value.getImpostos().isReducaoICMSAtiva()) {
                            double precoVendaCalcI = (oProduto.value.getPrecoVendaExibicao() - oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado() * (1 - oProduto.value.getPercDesconto()));
                            if (oProduto.value.getPrecoVenda() != round(precoVendaCalcI, casasDecimais, MidpointRounding.AWAY_FROM_ZERO)) {
                                percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoSemImpostos() + oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado()).subtract(new BigDecimal((valorDescontoInformado - valorImposto)))).divide(new BigDecimal(oProduto.value.getPrecoSemImpostos() + oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado()),8, RoundingMode.HALF_UP).doubleValue();
                            } else {
                                percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoTabela() + oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado()).subtract(new BigDecimal(valorDescontoInformado))).divide(new BigDecimal(oProduto.value.getPrecoTabela() + oProduto.value.getImpostos().getValorDescontoICMSInsencaoCalculado()),8, RoundingMode.HALF_UP).doubleValue();
                            }
                        } else if (oProduto.value.getTributacao().getSt().getPercBaseSTRJ() > 0 && oProduto.value.getTributacao().getSt().getValorPauta() > 0) {
                            percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoSemImpostos()).subtract(new BigDecimal(valorDescontoInformado - valorImposto))).divide(new BigDecimal(oProduto.value.getPrecoSemImpostos()),8, RoundingMode.HALF_UP).doubleValue();
                        } else {
                            if (oProduto.value.getPrecoVenda() != oProduto.value.getPrecoVendaExibicao()) {
                                if (oPedido.getConfiguracoes().isImpostoSomadoDesconto()) {
                                    // Plain double division. A zero base yields Infinity or NaN
                                    // instead of throwing, unlike the BigDecimal paths.
                                    percDescontoCalculado.value = round(oProduto.value.getPrecoExibicaoBase() - valorDescontoInformado, casasDecimais, MidpointRounding.AWAY_FROM_ZERO) / oProduto.value.getPrecoExibicaoBase();
                                } else {
                                    percDescontoCalculado.value = round(oProduto.value.getPrecoTabelaSemImpostos() - valorDescontoInformado, casasDecimais, MidpointRounding.AWAY_FROM_ZERO) / oProduto.value.getPrecoTabelaSemImpostos();
                                }
                            } else {
                                percDescontoCalculado.value = round(oProduto.value.getPrecoTabela() - valorDescontoInformado, casasDecimais, MidpointRounding.AWAY_FROM_ZERO) / oProduto.value.getPrecoTabela();
                            }
                        }
                    }
                    quantidadeCalculada.value = quantidade;
                    oProduto.value.setPercDescontoCalculado(percDescontoCalculado.value);
                    valorIsRecalculado = true;
                } else {
                    valorIsRecalculado = false;
                }
                break;
            case PrecoCarcaca:
                if (recalcularValor(oProduto, quantidade, valorDescontoInformado, casasDecimais, percDescontoCalculado, quantidadeCalculada)) {
                    valorIsRecalculado = true;
                }

                break;
            case ValorUnitario:
                // Compares unit prices: sale price / qtUnit / package factor. Sale price 24,
                // qtUnit 1 and factor 12 give 2.00.
                if (round((oProduto.value.getPrecoVenda() / oProduto.value.getQtUnit()) / oProduto.value.getEmbalagemSelecionada().getFator(), casasDecimais, MidpointRounding.AWAY_FROM_ZERO) != round(vlrUnitarioInformado, casasDecimais, MidpointRounding.AWAY_FROM_ZERO)) {
                    // Scales the typed unit price back to package level. It uses qtUnit × factor
                    // only when qtUnit exceeds the factor, otherwise the factor alone. With qtUnit
                    // 1 and factor 12, a typed 1.80 gives 21.60.
                    double vlrUnitInformadoFinal = vlrUnitarioInformado * (oProduto.value.getQtUnit() > oProduto.value.getEmbalagemSelecionada().getFator() ? oProduto.value.getQtUnit() * oProduto.value.getEmbalagemSelecionada().getFator() : oProduto.value.getEmbalagemSelecionada().getFator());
                    if (oProduto.value.getPrecoVenda() != oProduto.value.getPrecoVendaExibicao()) {
                        percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoSemImpostos()).subtract(new BigDecimal(vlrUnitInformadoFinal))).divide(new BigDecimal(oProduto.value.getPrecoSemImpostos()),8, RoundingMode.HALF_UP).doubleValue();
                    } else {
                        percDescontoCalculado.value = (new BigDecimal(oProduto.value.getPrecoTabela()).subtract(new BigDecimal(vlrUnitInformadoFinal))).divide(new BigDecimal(oProduto.value.getPrecoTabela()),8, RoundingMode.HALF_UP).doubleValue();
                    }
                    quantidadeCalculada.value = quantidade;
                    oProduto.value.setPercDescontoCalculado(percDescontoCalculado.value);
                    valorIsRecalculado = true;
                } else {
                    valorIsRecalculado = false;
                }
                break;
            case Embalagem:
                // A zero quantity means the product's current quantity is kept.
                if (quantidade == 0) {
                    quantidade = oProduto.value.getQuantidade();
                }

                oProduto.value.getPrecoVenda();
                oProduto.value.getEmbalagemSelecionada().getPrecoVenda();

                if (!oPedido.getFilial().getTipoPrecificacao().equals("P") || oPedido.getFilial().isUtilizaPrecoPorEmbalagem()) {
                    oProduto.value = RecalcularPrecoAtacadoVarejoProduto(oPedido, oProduto.value, quantidade, itemisAtacado);
                }

                Produtos produtosBLL = new Produtos();
                produtosBLL.CarregarPoliticasDeDesconto(oPedido, oProduto.value);

                // A surcharge or discount policy alone is enough to force the full recalculation
                // below.
                if (oProduto.value.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null || oProduto.value.getPoliticasComerciais().getPoliticaDescontoComercial() != null) {
                    valorIsRecalculado = true;
                }

                if (itemisAtacado.value || (oProduto.value.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null && oProduto.value.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().size() > 0)
                        || (oProduto.value.getPoliticasComerciais() != null && oProduto.value.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) || descontoAtacadoPelosSistema
                        || valorIsRecalculado) {
                    produtosBLL.CalcularPrecosProduto(oPedido, oProduto.value, quantidade, true, true, false, false);
                    if (itemisAtacado.value) {
                        // For wholesale items the package is redefined after prices are
                        // calculated, so its values follow the new price.
                        produtosBLL.defineEmbalagem(oPedido, oProduto.value, oProduto.value.getEmbalagemSelecionada(), null, false, true, false, false);
                    }
                    if (descontoAtacadoPelosSistema) {
                        if ((oProduto.value.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() == null)) {
                            oProduto.value.setPercDescontoInformado(null);
                            if (oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial() != null) {
                                if (oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isAplicacaoAutomatica() && !oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().isAlteraPrecoTabela()) {
                                    oProduto.value.setPercDescontoInformado(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial().getPercentualDesconto() * 100);
                                    oProduto.value.getPoliticasComerciais().setPoliticaDescontoComercialCC(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                                    oProduto.value.getPoliticasComerciais().setPoliticaDescontoComercial(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                                    oProduto.value.getPoliticasComerciais().setPoliticaDescontoComercialAA(oProduto.value.getPoliticasComerciais().getMaiorPoliticaDescontoComercial());
                                }
                            }
                        }
                    }

                    percDescontoCalculado.value = oProduto.value.getPercDesconto();

                    oProduto.value.setPrecoVenda(oProduto.value.getPrecoVenda() * (1 - percDescontoCalculado.value));
                    produtosBLL.AplicarArredondamentoProduto(oPedido, oProduto.value);

                    quantidadeCalculada.value = quantidade;

                    oProduto.value.setPrecoBase(produtosBLL.CalcularPrecoBaseParaSaldoRCA(oPedido, oProduto.value));
                }

                //DEFINIR PREÇO DE FRIOS
                if (!itemisAtacado.value && oProduto.value.getTipoEstoque() != null && oProduto.value.getTipoEstoque().equals("FR")) {
                    produtosBLL.DefineProcessoFrios(oProduto.value, oProduto.value.getQuantidadeEmbalagem(), false);
                }

                produtosBLL.Dispose();

                // Whatever path was taken above, the caller receives the product's current
                // fraction.
                percDescontoCalculado.value = oProduto.value.getPercDesconto();
                valorIsRecalculado = true;
                break;
            case CampanhaDeDesconto:
                // Clears the informed discount so the campaign is priced alone. The recursive call
                // then reapplies the informed percentage. It passes false for
                // descontoAtacadoPelosSistema and uses type PercDesconto, so it cannot recurse
                // again.
                oProduto.value.setPercDescontoInformado(0.0);
                produtosBLL = new Produtos();
                produtosBLL.CalcularPrecosProduto(oPedido, oProduto.value, quantidade, true, true, false, false);
                produtosBLL.Dispose();

                percDescontoCalculado.value = oProduto.value.getPercDesconto();
                quantidadeCalculada.value = oProduto.value.getQuantidade();

                Produtos.RecalcularPrecoProduto(oPedido, oProduto, quantidade, percDescontoInformado, valorDescontoInformado, vlrUnitarioInformado, casasDecimais, percDescontoCalculado,
                        quantidadeCalculada, TipoRecalculoPreco.PercDesconto, usarPrecoFabrica, bonificado, false);
                valorIsRecalculado = true;
                break;
            case Outros:
                break;
        }

        // Taxes are recomputed for every type, including Outros, after any price change.
        Produtos produtosBLL = new Produtos();
        produtosBLL.CalcularImpostosProduto(oPedido, oProduto.value);
        produtosBLL.Dispose();

        // With factory pricing, the final discount is restated against the factory price and
        // overrides the branch result. Factory 80 and displayed price 72 give 0.1.
        if (usarPrecoFabrica) {
            BigDecimal localPrecoFabrica = new BigDecimal(oProduto.value.getPrecoFabrica());
            percDescontoCalculado.value = (localPrecoFabrica.subtract(new BigDecimal(oProduto.value.getPrecoVendaExibicao()))).divide(localPrecoFabrica,8, RoundingMode.HALF_UP).doubleValue();
        }

        // The item-bonified flag is only ever set to true here. A non-bonified call zeroes the
        // bonified price but leaves the flag as it was.
        if (bonificado) {
            oProduto.value.setPrecoBonificado(oProduto.value.getPrecoVenda());
            oProduto.value.setItemBonificado(bonificado);
        } else {
            oProduto.value.setPrecoBonificado(0.0);
        }
        return valorIsRecalculado;
    }

    /**
     * Uses the barcode of the selected package when selling by package and a package is selected.
     * Otherwise uses the product's own barcode.
     */
    public static Long getCodigoBarras(Pedido oPedido, Holder<Produto> oProduto) {
        return oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() && oProduto.value.getEmbalagemSelecionada() != null ? Long.valueOf(oProduto.value.getEmbalagemSelecionada().getCodBarras()) : Long.valueOf(oProduto.value.getCodigoBarras());
    }

    /**
     * Reapplies the initial values using the order from App.getPedido() instead of a
     * caller-supplied order, together with the product's own quantity and barcode.
     */
    public static void definirPrecoFinal(Holder<Produto> oProduto) throws BLLGeneralException {
        Produtos produtosBLL = new Produtos();
        produtosBLL.defineValoresIniciaisDoProduto(oProduto.value, App.getPedido(), oProduto.value.getQuantidade(), oProduto.value.getCodigoBarras(), false, false, false);
        produtosBLL.Dispose();
    }

}
