package selratia.android.BLL;
import static norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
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
import android.util.Log;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.produto.UltimaCompra;
import norvavan.tributacao.retornos.RetornoCMV;
import selratia.android.BLL.Tributacao.CalcularCMVProxy;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import norvavan.tributacao.parametros.ParametroCalcularPartilha;
import norvavan.tributacao.parametros.ParametroPartilhaIcms;
import norvavan.tributacao.parametros.ParametroPrecoSemImpostos;
import norvavan.tributacao.retornos.RetornoIcmsPartilha;
import selratia.android.Entity.produto.PartilhaIcms;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import java.util.Arrays;
import selratia.android.Entity.GenericComissaoProssifional;
import selratia.android.Entity.produto.OrigemComissao;
import java.util.ArrayList;
import selratia.android.Entity.EscolhaCerta;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Entity.produto.politicascomerciais.AutorizacaoVenda;
import java.util.List;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.PriceNotFoundException;
import selratia.android.Exceptions.TaxationNotFoundException;
import selratia.android.R;
import selratia.android.maxformulas.Seguranca;
import selratia.android.utilities.MaxFormulas;
import selratia.android.utilities.UtilFuncoes;
import java.util.Collections;
import java.util.HashMap;
import selratia.android.Entity.produto.ProdutoFilho;
import java.util.Date;
import norvavan.tributacao.parametros.ParametroFECP;
import norvavan.tributacao.retornos.RetornoFECP;
import org.joda.time.LocalDate;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.Search;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderNovoPedidoException;
import java.math.MathContext;
import selratia.android.Entity.CotaProduto;
import selratia.android.Exceptions.OrderQuantityException;
import selratia.android.Exceptions.OrderDiscountAuthorizationException;
import selratia.android.Exceptions.OrderPriceException;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.Entity.produto.HistoricoVendaProduto;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Exceptions.AlterarPlanoException;
import selratia.android.Exceptions.ProductValidationException;
import android.app.Activity;
import android.widget.ListView;
import android.widget.ProgressBar;
import java.util.Iterator;
import java.util.Map;
import selratia.android.Entity.BrindeInfo;
import selratia.android.Entity.CampanhasPontos;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.ComissaoProgressivaRCA;
import selratia.android.Entity.EstoqueFilial;
import selratia.android.Entity.ExportacaoDataAtualizacaoFotos;
import selratia.android.Entity.GenericObject;
import selratia.android.Entity.ValidadeProdutoWMS;
import selratia.android.Entity.produto.politicascomerciais.TipoRegra;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.interfaces.IPesquisaProdutosResult;
import selratia.android.Entity.Carcaca;
import selratia.android.Entity.CodigosExtra;
import selratia.android.Entity.ProdutoAlteracaoPreco;
import selratia.android.maxformulas.DadosFormula;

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

	/**
	 * Runs the CMV calculation, applies the Simples Nacional reduction for such customers, and
	 * copies the results onto the product.
	 */
	public final void CalcularCMV(Pedido pedido, Produto produto, boolean calculoSimplificado) {
		int decimaisVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();
		RetornoCMV retornoCMV = CalcularCMVProxy.calcularCMVProduto(pedido,
				produto,
				calculoSimplificado,
				produto.getImpostos() != null ? norvavan.android.Data.Utilities.Math.round(produto.getImpostos().getValorFecp(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO): 0 ,
				decimaisVenda);

		if (pedido.getCliente().getConfiguracoes().isSimplesNacional()) {
			if (pedido.getFilial().isUsaDescontoSimplesNacional()) {
				// For example, a stock financial cost of 50 with a 0.1 discount gives a reduction
				// of 5.
				produto.getImpostos().setValorReducaoCMVSimplesNacional(retornoCMV.getCustoFinanceiroEstoque() * produto.getTributacao().getSt().getPercDescontoSimplesNacional());
			} else {

				if(App.getConfiguracoesPedido().isAplicaReducaoCMVretorno())
					// caso a flag de configuração 'isAplicaReducaoCMVretorno' esteja ativa,
					// utilizar o percReducaoSimplesNacional (produtos) para multiplicar pelo custo financeiro do estoque
					produto.getImpostos().setValorReducaoCMVSimplesNacional(retornoCMV.getCustoFinanceiroEstoque() * (produto.getImpostos().getPercReducaoSimplesNacional() != null ? produto.getImpostos().getPercReducaoSimplesNacional() : 0));
				else
					produto.getImpostos().setValorReducaoCMVSimplesNacional(produto.getImpostos().getValorReducaoSimplesNacional());
				// These product costs are overwritten at the end from retornoCMV, which receives
				// the same reduction below.
				produto.setCustoFinanceiro(produto.getCustoFinanceiro() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
				
				// CustoReal recebe a mesma redução do CustoFinanceiro
				produto.setCustoReal(produto.getCustoReal() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
			}
			
			// Aplica a redução do Simples Nacional também sobre os custos retornados pelo cálculo de CMV
			retornoCMV.setValorCustoReal(retornoCMV.getValorCustoReal() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
			retornoCMV.setValorCustoFinanceiro(retornoCMV.getValorCustoFinanceiro() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
		}

		produto.setPercFreteCmv(retornoCMV.getPorcentagemFreteCMV());
		produto.setCustoFinanceiroEstoque(retornoCMV.getCustoFinanceiroEstoque());
		produto.setPercImpostoFederal(retornoCMV.getPorcentagemImpostoFederal());
		produto.setPercDescontoCusto(retornoCMV.getPorcentagemDescontoCustoItem());
		produto.setCodigoIcmTab(retornoCMV.getCodigoICMTabItem());
		produto.setCustoReal(retornoCMV.getValorCustoReal());
		produto.setCustoFinanceiro(retornoCMV.getValorCustoFinanceiro());
		produto.setValorDescontoCustoCmv(retornoCMV.getValorDescontoCustoCMV());
	}

	public void CalcularDadosProduto(Pedido pedido, Produto produto, boolean atualizarParcela, boolean calculoSimplificado) throws BLLGeneralException {
		String filCodigoPedido = pedido.getFilial().getCodigo();
		boolean informarProfissional = Configuracoes.ObterConfiguracaoFilialBoolean(filCodigoPedido, "FIL_INFORMARPROFISSIONALVENDA", false);

		// Keeps the prices as informed before policies, taxes and rounding change them.
		produto.setPrecoVendaInformado(produto.getPrecoVenda());
		produto.setPrecoTabelaInformado(produto.getPrecoTabela());
		produto.setPrecoBaseInformado(produto.getPrecoBase());

		DescontoOuAcrescimoComercial politicaComercial = produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null ? produto.getPoliticasComerciais().getPoliticaDescontoComercial() : produto.getPoliticasComerciais().getPoliticaAcrescimoComercial();
		// The discount policy wins over the increase policy. Only a manual policy that alters the
		// table price changes it here: table 100 with 0.1 gives 90.
		if (politicaComercial != null && politicaComercial.isAlteraPrecoTabela() && !politicaComercial.isAplicacaoAutomatica())
			produto.setPrecoTabela(produto.getPrecoTabela() * (1 - politicaComercial.getPercentualDesconto()));

		// Sale type 11 with a negative quantity prices the item at its original financial cost,
		// unless the configuration keeps the sale price.
		if (pedido.getTipoVenda().getCodigo() == 11 && produto.getQuantidade() < 0 && !App.getConfiguracoesPedido().isUsatrocacomprecovenda()) {
			produto.setPrecoVenda(produto.getCustoFinanceiroOriginal());
			produto.setPrecoTabela(produto.getCustoFinanceiroOriginal());
		}

		CalcularImpostosProduto(pedido, produto);

		double percComissao;

		percComissao = CalcularPercentualComissaoProduto(pedido, produto);

		produto.setPercComissao(percComissao);
		// A full calculation runs commission and CMV a second time, so the commission is
		// recomputed from the product state the first CMV pass left behind.
		CalcularCMV(pedido, produto, calculoSimplificado);

		if (!calculoSimplificado) {
			percComissao = CalcularPercentualComissaoProduto(pedido, produto);
			produto.setPercComissao(percComissao);
			CalcularCMV(pedido, produto, calculoSimplificado);
		}

		if (informarProfissional) {
			Boolean considerarComissaoRCATipoVendaNFSaida = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "CON_COMISSAORCATIPOVENDA", false);
			Boolean considerarComissaoZeroProfissional = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "FIL_CONSIDERARCOMISSAOZERO", false);

			if (pedido.getCodProfissionalVenda() != null)
				produto.setPercentualComissao2(CalcularComissaoProfissional(pedido.getFilial().getCodigo(), pedido.getPlanoPagamento().getTipoVenda(), considerarComissaoRCATipoVendaNFSaida, considerarComissaoZeroProfissional, produto.getCodigo(), pedido.getCodProfissionalVenda(), pedido.getCliente().getCodigo()) / 100.0);

			if (pedido.getCodProfissionalVenda2() != null)
				produto.setPercentualComissao3(CalcularComissaoProfissional(pedido.getFilial().getCodigo(), pedido.getPlanoPagamento().getTipoVenda(), considerarComissaoRCATipoVendaNFSaida, considerarComissaoZeroProfissional, produto.getCodigo(), pedido.getCodProfissionalVenda2(), pedido.getCliente().getCodigo()) / 100.0);

			if (pedido.getCodProfissionalVenda3() != null)
				produto.setPercentualComissao4(CalcularComissaoProfissional(pedido.getFilial().getCodigo(), pedido.getPlanoPagamento().getTipoVenda(), considerarComissaoRCATipoVendaNFSaida, considerarComissaoZeroProfissional, produto.getCodigo(), pedido.getCodProfissionalVenda3(), pedido.getCliente().getCodigo()) / 100.0);
		}

		// The base price is computed after commissions and CMV, and rounding is applied last.
		double precoBase = CalcularPrecoBaseParaSaldoRCA(pedido, produto);
		produto.setPrecoBase(precoBase);

		AplicarArredondamentoProduto(pedido, produto);
	}

	public int getCorLucratividade(String codigoFilial, double percLucratividade){
		selratia.android.DAL.Produtos dalProdutos = new selratia.android.DAL.Produtos();
		return dalProdutos.getCorLucratividade(codigoFilial, percLucratividade);
	}

	public final void calcularST(Produto produto, Pedido pedido, boolean isentoIPI, double valorBase, boolean usaPercDescontoIVAFonte) throws BLLGeneralException {
		int decimaisVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();

		Holder<Double> baseST = new Holder<>(0.0), valorST = new Holder<>(0.0);

		// When this flag is off, nothing is calculated and the product's ST, IPI and FECP values
		// stay as they were.
		if (produto.isUtilizarPrecoVendaCalculoReducoes()) {
			double baseCalculoReducao = valorBase;
			// With the IVA fonte discount, the SUFRAMA, PIS and Cofins entry deductions are
			// subtracted in full. Otherwise they are scaled by the item discount: deductions of 10
			// with a 0.2 discount remove 8.
			if (usaPercDescontoIVAFonte)
				baseCalculoReducao = valorBase - (produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada());
			else
				baseCalculoReducao = valorBase - ((produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada()) * (1 - produto.getPercDesconto()));

			carregarDiferencaDeAliquotas(pedido, produto, baseCalculoReducao);

			// The exempt path passes 0 IPI and a base reduced by the rate difference. The
			// non-exempt path passes the current IPI and the unreduced base.
			if (Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(pedido, produto))) {
				if (!CalcularSTProxy.calcularSTProduto(produto, pedido, valorST, baseST, baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas(), 0, isentoIPI))
					throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");

				produto.getImpostos().setValorBaseST(baseST.value);
				produto.getImpostos().setValorST(valorST.value);
				CalcularFecp(produto, pedido, 0, baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas());
			} else {
				if (!CalcularSTProxy.calcularSTProduto(produto, pedido, valorST, baseST, baseCalculoReducao, produto.getImpostos().getValorIPISemArredondamento(), isentoIPI))
					throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");

				produto.getImpostos().setValorBaseST(baseST.value);
				produto.getImpostos().setValorST(valorST.value);
				CalcularFecp(produto, pedido, produto.getImpostos().getValorIPISemArredondamento(), baseCalculoReducao);

				// IPI is recomputed only after ST and FECP, so those calls above use the IPI value
				// already on the product.
				produto.getImpostos().setValorIPISemArredondamento(CalcularIPIProduto(produto, pedido, baseCalculoReducao));
				double valorIPI = produto.getImpostos().getValorIPISemArredondamento();

				if (produto.isPrecoVendaComEmbalagem()) {
					// Rounds IPI per unit of the package and then scales back up. For example, IPI
					// 10 with factor 3, rounded to nearest at 2 decimals, gives 3.33 × 3 = 9.99.
					double fator = produto.getEmbalagemSelecionada().getFator();
					valorIPI = CalculoArredondamento(valorIPI / fator, decimaisVenda, pedido.getConfiguracoes().getTipoCalculoIPI()) * fator;
				}
				valorIPI = CalculoArredondamento(valorIPI, decimaisVenda, pedido.getConfiguracoes().getTipoCalculoIPI());

				produto.getImpostos().setValorIPI(valorIPI);
			}



			// For GNRE type "C" the ST value stays 0, but the base and FECP are still refreshed. A
			// failed calculation here is ignored rather than thrown.
			if ("C".equals(produto.getTributacao().getTipoCalculoGNRE())) {
				produto.getImpostos().setValorST(0.0);
				if (CalcularSTProxy.calcularSTProduto(produto, pedido, valorST, baseST, baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas(), produto.getImpostos().getValorIPISemArredondamento(), isentoIPI)) {
					produto.getImpostos().setValorBaseST(baseST.value);
					produto.getImpostos().setValorST(0.0);
					CalcularFecp(produto, pedido, produto.getImpostos().getValorIPISemArredondamento(), baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas());
				}
			}

			// Cálculo de Substituição Tributária por Fonte
			double valorSTPorFonte = CalcularSTProxy.calcularSTFonte(produto, pedido, baseST, baseCalculoReducao, produto.getImpostos().getValorIPI());
			// Rounds half away from zero, so 1.125 becomes 1.13 at 2 decimals.
			valorSTPorFonte = norvavan.android.Data.Utilities.Math.round(valorSTPorFonte, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

			produto.getImpostos().setValorSTFONTE(valorSTPorFonte);
			produto.getImpostos().setBaseictfonte(baseST.value);
			// && binds tighter than ||, so this reads (fonte ST and no ST calculation) or the
			// ZERAR_STFONTE_V28 setting. The rates are copied to the temp fields first so they can
			// still be saved after the value is zeroed.
			if (pedido.getCliente().getConfiguracoes().isFonteST() && !pedido.getCliente().getConfiguracoes().isCalculaST() || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ZERAR_STFONTE_V28", false)) {
				/* zerando porem salvando o valor do perc para gravar correto */
				produto.getTributacao().getSt().setAliquotaICMS1fonteTemp(produto.getTributacao().getSt().getAliquotaICMS1Fonte());
				produto.getTributacao().getSt().setAliquotaICMS2fonteTemp(produto.getTributacao().getSt().getAliquotaICMS2Fonte());
				produto.getTributacao().getSt().setPercIVAfonteTemp(produto.getTributacao().getSt().getPercIVAFonte());
				valorSTPorFonte = 0.0;
			}

			// ST por Fonte
			if (pedido.getCliente().getConfiguracoes().isFonteST() && pedido.getCliente().getConfiguracoes().isCalculaST()) {
				if (produto.getTributacao().getSt().isUtilizavalorstfonte()) {
					// Substitui o valor de ST calculado pelo valor ST por Fonte
					produto.getImpostos().setValorST(valorSTPorFonte);
					produto.getImpostos().setValorBaseST(baseST.value);
				}
			}

			// Diferença de ST (Valor da tabela) -  Seta o preço de var. da tabela quando não for zero
			if (valorSTPorFonte != 0) {
				if (valorSTPorFonte < 0)
					valorSTPorFonte = 0.0;

				produto.getImpostos().setValorST(valorSTPorFonte);
				produto.getImpostos().setValorBaseST(baseST.value);
				CalcularFecp(produto, pedido, produto.getImpostos().getValorIPISemArredondamento(), baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas());

				if (produto.isPrecoVendaComEmbalagem()) {
					// Arredonda a base pelo valor de uma unidade da embalagem
					baseCalculoReducao = norvavan.android.Data.Utilities.Math.round(baseCalculoReducao / produto.getEmbalagemSelecionada().getFator(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * produto.getEmbalagemSelecionada().getFator();
				}

				// Se a tributação por fonte ainda não está ativa, os preços são recalculados aqui.
				if (!produto.getImpostos().isTributacaoFonteSTAtiva()) {
					produto.setPrecoVenda(norvavan.android.Data.Utilities.Math.round(baseCalculoReducao + valorSTPorFonte + produto.getImpostos().getValorIPI(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
					produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(baseCalculoReducao + valorSTPorFonte + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
					produto.setPrecoBase(norvavan.android.Data.Utilities.Math.round(baseCalculoReducao + valorSTPorFonte + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
				}

				produto.getImpostos().setValorST(valorSTPorFonte);
				produto.getImpostos().setTributacaoFonteSTAtiva(true);
				produto.setMostrarValorSemSt(!pedido.getConfiguracoes().isExibirStFontePrecoVenda());
			}
			else if (pedido.getFilial().getEndereco().getUf().equals("PI") && produto.getTributacao().getSt().getPercAcresICMSPFPI() != 0 && pedido.getCliente().isPessoaFisica()) {
				double acrescimoPFPI = CalculoArredondamento(baseCalculoReducao * produto.getTributacao().getSt().getPercAcresICMSPFPI(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoST());
				produto.getImpostos().setValorST(acrescimoPFPI);
			}
		}
	}

	public final void carregarDiferencaDeAliquotas(Pedido pedido, Produto produto, double valorBaseParams) {
		boolean isentoDiferencaAliquotas = pedido.getCliente().getConfiguracoes().isIsentoDiferencaAliquotas();
		double percentualDiferencaAliquota = produto.getTributacao().getPercDiferencaAliquotas() != null ? produto.getTributacao().getPercDiferencaAliquotas() : 0;
		double valorDiferencaAliquotas = 0;
		double baseDiferencaAliquotas = valorBaseParams;

		// When the customer is exempt or the rate is null or zero, both base and value are stored
		// as 0.
		if (!isentoDiferencaAliquotas && percentualDiferencaAliquota != 0.0) {
			if (produto.getTributacao().getPercDiferencaAliquotas() != null)
				valorDiferencaAliquotas = produto.getTributacao().getPercDiferencaAliquotas();
			// Rounded to 6 decimals: rate 0.05 on base 200 gives 10.0.
			valorDiferencaAliquotas = norvavan.android.Data.Utilities.Math.round(valorDiferencaAliquotas * baseDiferencaAliquotas, 6, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
		} else
			baseDiferencaAliquotas = 0;

		produto.getImpostos().setBaseDiferencaAliquotas(baseDiferencaAliquotas);
		produto.getImpostos().setValorDiferencaAliquotas(valorDiferencaAliquotas);
	}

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
						parametros.setAliquotaICMS1(0d);
						parametros.setAliquotaICMS2(0d);
						parametros.setIVA(0d);
						parametros.setPorcentagemBaseSTRJ(0d);
						parametros.setPorcentagemDiferencaAliquotas(0d);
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
    /**
     * This changes prices only when the ICMS reduction is active. The price-without-taxes path
     * skips the discount factor. For example, 100 * 1.05 + ST 10 + IPI 5 + FECP 1 = 121.
     */
    public final void atualizarPrecoTabelaComReducaoICMS(Produto produto, double valorTabelaSemST, boolean usarPrecoSemImpostos)
    {
        if (produto.getImpostos().isReducaoICMSAtiva() && !usarPrecoSemImpostos)
        {
            produto.setPrecoTabela(((produto.getPercDesconto() + 1) * valorTabelaSemST) +
                    produto.getImpostos().getValorST() + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp());
            produto.setPrecoBase((valorTabelaSemST * (produto.getPercDesconto() + 1)) +
                    produto.getImpostos().getValorST() + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp());
        }
        else if (produto.getImpostos().isReducaoICMSAtiva() && usarPrecoSemImpostos)
        {
            produto.setPrecoTabela(produto.getImpostos().getValorST() + valorTabelaSemST + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp());
            produto.setPrecoBase(valorTabelaSemST + produto.getImpostos().getValorST() + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp());
        }
    }

    public final double reduzirStFonte(Produto produto, double precoTabela, boolean usarPrecoSemImposto, boolean fonteCalculoST, Pedido pedido)
    {
        // Source ST counts only when all three rates are positive and the client has both source
        // ST and ST calculation enabled.
        boolean temFonteST = produto.getTributacao().getSt().getPercIVAFonte() > 0 &&
                produto.getTributacao().getSt().getAliquotaICMS1Fonte() > 0 &&
                produto.getTributacao().getSt().getAliquotaICMS2Fonte() > 0 &&
                pedido.getCliente().getConfiguracoes().isFonteST() &&
                pedido.getCliente().getConfiguracoes().isCalculaST();
        // Table ST is subtracted only when neither fixed-price policy nor source ST applies. With
        // null policies and a price that includes taxes, nothing is subtracted.
        if (produto.getImpostos().isTributacaoFonteSTAtiva() && (usarPrecoSemImposto ||
                (produto.getPoliticasComerciais() != null && produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null))
                && fonteCalculoST && !temFonteST)
        {
            // Desconta o ST da tabela; não se aplica quando há política de preço fixo
            precoTabela -= produto.getImpostos().getValorST_Tabela();
        }
        return precoTabela;
    }

    public final boolean isAplicarDescontoAliquotaReduzidaValoresPautados(Produto produto, Pedido pedido) {

        // && binds tighter than ||, so the leading negated flag guards all three alternatives:
        // equal client and branch UF with last-entry ST base, a positive pauta with average entry,
        // or a campaign that alters the table price. The campaign branch expects non-null
        // commercial policies.
        return !pedido.getFilial().isUtilizaAliquotaReduzidaValoresPautados() &&
                ((produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2() || produto.getTributacao().getSt().isUsarValorUltEntradaBaseST())
                        && pedido.getCliente().getEndereco().getUf() != null && pedido.getFilial().getEndereco().getUf() != null
                        && pedido.getCliente().getEndereco().getUf().equals(pedido.getFilial().getEndereco().getUf())
                        || (produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST()
                        && produto.getTributacao().getSt().getValorPauta() > 0) || (produto.isInseridoCampanhaDesconto() &&
                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null &&
                produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isAlterarPtabela()));

    }

    public final double valorTabelaSemFecp(double valorTabela, Produto produto) {
        // A fixed price that does not consider price without taxes keeps FECP in the table value.
        if ((produto.getPoliticasComerciais() != null && produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null &&
                Boolean.FALSE.equals(produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto())) ||
                produto.isPrecoFixo()) {
            return valorTabela;
        }
        return valorTabela - produto.getImpostos().getValorFECP_Tabela();
    }

    /**
     * The reducaoICMSAtiva flag makes the discount apply once. Later calls only recompute the
     * discount value, and only when asked.
     */
    public final void aplicarReducaoICMS(Pedido pedido, Produto produto, boolean recalcularDescontoICMS) {
        if(!produto.getImpostos().isReducaoICMSAtiva()) {
            int numCasasDecimaisArredondamentoVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();
            // Only the sale price scales the discount by (1 - percDesconto). For example, 50 - 2 *
            // (1 - 0.1) = 48.2. The other prices drop by the full discount. All are rounded away
            // from zero to the order's sale decimals.
            produto.setPrecoVenda(norvavan.android.Data.Utilities.Math.round(produto.getPrecoVenda() -
                    (produto.getImpostos().getValorDescontoICMSInsencaoCalculado() * (1 - produto.getPercDesconto())), numCasasDecimaisArredondamentoVenda, AWAY_FROM_ZERO));
            produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela() -
                    produto.getImpostos().getValorDescontoICMSInsencaoCalculado(), numCasasDecimaisArredondamentoVenda, AWAY_FROM_ZERO));
            produto.setPrecoBase(norvavan.android.Data.Utilities.Math.round(produto.getPrecoBase() -
                    produto.getImpostos().getValorDescontoICMSInsencaoCalculado(), numCasasDecimaisArredondamentoVenda, AWAY_FROM_ZERO));
            produto.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(produto.getPrecoSemImpostos() -
                    produto.getImpostos().getValorDescontoICMSInsencaoCalculado(), numCasasDecimaisArredondamentoVenda, AWAY_FROM_ZERO));
            produto.getImpostos().setReducaoICMSAtiva(true);

            // This runs after the prices above are reduced, since the check reads the new
            // precoTabela and precoSemImpostos.
            if (!reutilizarCalculoReverso(produto, pedido)) {
                if ((produto.isPrecoVendaComEmbalagem() && produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null) &&
                        !produto.isVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos()) {
                    // The package price becomes a unit price, for example 24 / fator 12 = 2.
                    produto.setTabelaBaseSemArredondamentoSemImpostos((produto.getPrecoSemImpostos() / produto.getEmbalagemSelecionada().getFator()));
                } else {
                    produto.setTabelaBaseSemArredondamentoSemImpostos(produto.getPrecoSemImpostos());
                }
            }
        } else if (recalcularDescontoICMS) {
            // This starts from the original value, so repeated calls do not compound the discount.
            produto.getImpostos().setValorDescontoICMSInsencaoCalculado(produto.getImpostos().getValorDescontoICMSInsencaoOriginal()
                    * (1 - produto.getPercDesconto()));
        }
    }

    public final boolean reutilizarCalculoReverso(Produto produto, Pedido pedido) {
        // The MT ST flag alone disables reuse. Otherwise reuse needs no positive entry reductions
        // (or a price not flagged for reductions) plus any one of four conditions. precoTabela and
        // precoSemImpostos are compared exactly, after the rounding done in aplicarReducaoICMS.
        return !pedido.getCliente().getConfiguracoes().isUsaCalculoStMt() &&
                (!produto.isUtilizarPrecoVendaCalculoReducoes() || (!(produto.getImpostos().getDescontoReducaoCofinsEntrada() > 0) &&
                        !(produto.getImpostos().getDescontoReducaoPISEntrada() > 0) && !(produto.getImpostos().getValorDescontoSUFRAMAEntrada() > 0))) &&
                (((!produto.isMostrarValorSemSt() && !produto.getTributacao().getIpi().isMostrarPrecoVendaSemIPI() && produto.getPrecoTabela() != produto.getPrecoSemImpostos()) &&
                        (produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null)) ||
                        (produto.getTributacao().getIpi().getValorPauta() != null && produto.getTributacao().getIpi().getValorPauta() > 0) ||
                        (pedido.getFilial().getEndereco().getUf().equals(pedido.getCliente().getEndereco().getUf()) &&
                                (produto.getTributacao().getSt().isUsarValorUltEntradaBaseST() || produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2()) && !produto.isMostrarValorSemSt()) ||
                        produto.getImpostos().isTributacaoFonteSTAtiva());
    }

    public final void AplicarCreditoVendasSimplesNacional(Pedido pedido, Produto produto) {
        if (!produto.getTributacao().getSt().isUtilizamotorcalculo()) {
            // The applied flag keeps IVA from being multiplied twice. The reduction branch sets
            // another flag, but repeating it rewrites the same value.
            if (pedido.getCliente().getConfiguracoes().isSimplesNacional() && !produto.getTributacao().getSt().isCreditoVendasSimplesNacionalAplicado()) {

                if (produto.getTributacao().getSt().getPercredbcstclisn() > 0) {
                    produto.getTributacao().getSt().setCreditoVendasSimplesNacionalAplicadoCampoReducao(true);
                    produto.getTributacao().getSt().setPercReducaoBaseCalculo(produto.getTributacao().getSt().getPercredbcstclisn());
                } else {
                    produto.getTributacao().getSt().setCreditoVendasSimplesNacionalAplicado(true);
                    // A zero credit percentage acts as 1 and leaves IVA unchanged. For example,
                    // 0.4 * 0.7 = 0.28.
                    produto.getTributacao().getSt().setPercIVA(produto.getTributacao().getSt().getPercIVA() *
                            (produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0 ? 1 : produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional()));

                    //IVAFonte também recebe a redução
                    produto.getTributacao().getSt().setPercIVAFonte(produto.getTributacao().getSt().getPercIVAFonte() *
                            (produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0 ? 1 : produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional()));
                }
            }
        }
    }

    /**
     * Precedence is exemption, then fixed pauta value, then weight times value per kg, then
     * percentage. Null fields count as zero.
     */
    public Double CalcularIPIProduto(Produto produto, Pedido pedido, double valorSubTotalSemImpostos)  {

        if (isentarIPI(pedido, produto)) {
            return 0.0;
        }

        double perCredAliqIpi = 1.0;

        // Zero means the sector has no credit, so the neutral factor 1 is kept.
        if (pedido.getCliente().getRamoAtividade().getPerCredAliqIpi() != 0) {
            perCredAliqIpi = pedido.getCliente().getRamoAtividade().getPerCredAliqIpi();
        }

        Double valorPauta = 0.0;

        if (produto.getTributacao().getIpi().getValorPauta() != null) {
            valorPauta = produto.getTributacao().getIpi().getValorPauta();
        }

        if (valorPauta != 0) {
            return valorPauta;
        } else {

            Double valorKg = 0.0;
            if (produto.getTributacao().getIpi().getValorKg() != null) {
                valorKg = produto.getTributacao().getIpi().getValorKg();
            }


            if (valorKg != 0) {
                return produto.getPesoBruto() * valorKg;
            } else {

                Double perc = 0.0;
                if (produto.getTributacao().getIpi().getPerc() != null) {
                    perc = produto.getTributacao().getIpi().getPerc();
                }

                if (perc != 0) {
                    // With a sector credit the base is the unit price without taxes, not the
                    // subtotal. For example, 100 * 0.1 * (1 - 0.3) = 7. A credit of exactly 1 is
                    // treated as no credit.
                    if (perCredAliqIpi != 1) { //Aplica o crédito de alíquota de IPI do ramo de atividade
                        return produto.getPrecoSemImpostos() * produto.getTributacao().getIpi().getPerc() * (1 - perCredAliqIpi);
                    } else {
                        return valorSubTotalSemImpostos * produto.getTributacao().getIpi().getPerc();
                    }
                } else {
                    return 0.0;
                }
            }
        }
    }

    public boolean isentarIPI(Pedido pedido, Produto produto) {
        // "N" always exempts. "I" exempts only when the branch does not calculate IPI on sales.
        // Any other value, null included, is not exempt.
        return (!pedido.getFilial().isCalcularIpiVenda() && "I".equals(produto.isCalcularIpiProdFilial())) ||
                "N".equals(produto.isCalcularIpiProdFilial());
    }

    /**
     * RETORNA O PERCENTUAL DE COMISSAO DE VENDA POR PRODUTO GRID (A LISTA DE
     * PRODUTOS QUE ESTOU VENDENDO)
     */
    public double CalcularPercentualComissaoProduto(Pedido oPedido, Produto oProduto) {
        boolean UtilizarPrecoVendaEmbalagem;
        String OrdemAvaliacaoComissao = null;

        // A missing branch setting counts as false, so the plain product percentage is used.
        UtilizarPrecoVendaEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", Boolean.FALSE);

        //**************************************************
        //PERCENTUAL BATIZADO - CONCEITO
        //É o percentual de comissão escolhido entre os percentuais do produto, conforme o tipo de avaliação
        //de comissão configurado na filial (ordem de avaliação, menor ou maior comissão)
        double percBatizado = 0d;
        Double percComissao = 0D;       //PERCENTUAL DE COMISSÃO ENCONTRADO NA ORDEM DE AVALIAÇÃO

        // Returns before any commission field is written, so the product keeps the values it
        // already carried.
        if (oPedido.getTipoVenda().isBonificacao()) {
            // tipo de venda bonificação não tem comissão
            return 0d;
        }

        // listar dados
        if (UtilizarPrecoVendaEmbalagem) {
            //se estiver configurado pra trabalhar com percentual de comissao por embalagem
            //Obtenho o percentual de comissao por embalagem
            oProduto.getComissoes().setPercComissaoProduto(oProdutosDAL.ObterPercentualComissaoProdutoVendaEmbalagem(oProduto.getCodigo(), oPedido.getRepresentante().getTipoVendedor(), oPedido.getFilial().getCodigo()));

            //**************************************************************************************************
            //caso o percentual de comissao nao exista ou seja igual a zero
            //mesmo que esteja configurado pra trabalhar com percentual de embalagem
            //irá continuar o tratamento padrao de comissao
            if (oProduto.getComissoes().getPercComissaoProduto() == null || oProduto.getComissoes().getPercComissaoProduto() == 0D) {
                oProduto.getComissoes().setPercComissaoProduto(oProdutosDAL.ObterPercentualComissaoProduto(oProduto.getCodigo(), oPedido.getRepresentante().getTipoVendedor(), oPedido.getFilial().getCodigo()));
            }
        } else {
            oProduto.getComissoes().setPercComissaoProduto(oProdutosDAL.ObterPercentualComissaoProduto(oProduto.getCodigo(), oPedido.getRepresentante().getTipoVendedor(), oPedido.getFilial().getCodigo()));
        }

        // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA O CLIENTE
        if (oPedido.getConfiguracoes().isUsarComissaoPorCliente()) {
            // The percentage fields from here on are written only when their setting is on.
            // Otherwise they keep whatever the product already held, and they still enter the
            // evaluation.
            oProduto.getComissoes().setPercComissaoCliente(oPedido.getCliente().getConfiguracoes().getPercComissao());
        }

        // PERCENTUAL DE COMISSÃO PARA O REPRESENTANTE (Baseado no TipoVenda)
        if (oPedido.getConfiguracoes().isUsarComissaoPorRCA()) {
            if (oPedido.getConfiguracoes().isControlarComissaoTipoVenda()) {
                if (!oPedido.getPlanoPagamento().isVendaPrazo()) {
                    //TIPO DE VENDA É VISTA
                    oProduto.getComissoes().setPercComissaoRCA(oPedido.getRepresentante().getPercComissaoVV());
                } else {
                    //TIPO DE VENDA É PRAZO
                    oProduto.getComissoes().setPercComissaoRCA(oPedido.getRepresentante().getPercComissaoVP());
                }
            } else {
                // NÃO CONTROLA O TIPO DE VENDA, ENTÃO UTILIZA O PERCENTUAL DE VENDA A PRAZO
                oProduto.getComissoes().setPercComissaoRCA(oPedido.getRepresentante().getPercComissaoVP());
            }
        }

        // PERCENTUAL DE COMISSÃO PELA LINHA DE PRODUTO
        if (oPedido.getConfiguracoes().isUsarComissaoPorLinhaDeProdutos()) {
            oProduto.getComissoes().setPercComissaoLinhaProduto(oProdutosDAL.ObterPercentualComissaoLinhaDeProduto(oProduto.getCodigo(), oPedido.getPlanoPagamento().getCodigo()));
        }

        // PERCENTUAL DE COMISSAO PARA FAIXA DE MARGEM TABELA OU DESCONTO
        oProduto.getComissoes().setPercComissaoFaixaDescontoLucratividade(oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoLucratividade(
                        oProduto.getCodigo(),
                        oPedido,
                        oProduto.getTipoComissao().equals("L") ? oProduto.getPercLucratividade() : oProduto.getPercDesconto()
        ));

        // PERCENTUAL PARA COMISSAO PARA FAIXA DE DESCONTO DO RCA
        oProduto.getComissoes().setPercComissaoFaixaDescontoRCA(
                oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoRCA(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getPercDesconto()
                )
        );

        // Lista de percentuais de comissão por faixa de desconto do RCA
        oProduto.getComissoes().setFaixaComissaoRCA(
                oProdutosDAL.ObterListaPercentualComissaoFaixaDeDescontoRCA(oPedido, oProduto.getDepartamento().getCodigo(), oProduto.getSecao().getCodigo(), oProduto.getCodigo(), oProduto.getPercDesconto())
        );

        // PERCENTUAL PARA COMISSAO PARA FAIXA DE DESCONTO DA REGIAO
        oProduto.getComissoes().setPercComissaoFaixaDescontoRegiao(
                oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoRegiao(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getPercDesconto()
                )
        );

        oProduto.getComissoes().setFaixacomissoesRegiao(
                oProdutosDAL.ObterListaPercentualComissaoFaixaDeDescontoRegiao(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo()
                )
        );

        // PERCENTUAL PARA COMISSAO PARA FAIXA DE DESCONTO DO PLANO DE PAGAMENTO
        oProduto.getComissoes().setPercComissaoFaixaDescontoPlanoPagamento(
                oProdutosDAL.ObterPercentualComissaoFaixaDeDescontoPlanoPagamento(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getClasse(),
                        oProduto.getPercDesconto()
                )
        );
        oProduto.getComissoes().setFaixaComissoesPlanoPagamento(
                oProdutosDAL.ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento(
                        oPedido,
                        oProduto.getDepartamento().getCodigo(),
                        oProduto.getSecao().getCodigo(),
                        oProduto.getCodigo(),
                        oProduto.getClasse()
                )
        );

        // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA PRODUTOS SOB AUTORIZAÇÃO
        if (oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
            oProduto.getComissoes().setPercComissaoPrecoVendaAutorizacao(oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercComissao());
        }

        // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA POLÍTICA DE DESCONTO COMERCIAL
        // somente usa (comissao) politica DESCONTO COMERCIAL SE: O DESCONTO DO PRODUTO É DENTRO DA FAIXA DA POLÍTICA DE DESCONTO
        DescontoOuAcrescimoComercial politicaTratadaQuestionamento = oProduto.getPoliticasComerciais().getPoliticaDescontoComercial();
        // A questioned discount policy applies purely on the RCA's choice, without checking the
        // discount against the policy range. An unquestioned one needs 0 < discount <= policy
        // discount. For example, a 5% policy accepts 3% but not 0% or 6%.
        if ((politicaTratadaQuestionamento != null)
                && ("S".equalsIgnoreCase(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria()))) {
            //CHECANDO A FIXAÇÃO DA COMISSÃO BASEADA NA ESCOLHA DO RCA DO USO OU NÃO USO DESTE BENEFICIO.
            if (!oProduto.isCancelouQuestionamentoPolitica()) {
                oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualComissao());
            } else {
                oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
            }
        } else if (oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null &&
                    oProduto.getPercDesconto() > 0 &&
                    oProduto.getPercDesconto() <= oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto()) {
            oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualComissao());
            //PERCENTUAL DE COMISSÃO ESPECÍFICO PARA POLÍTICA DE ACRESCIMOS
        } else if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null) {
            oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial().getPercentualComissao());
            // PERCENTUAL DE COMISSÃO ESPECÍFICO PARA POLÍTICA DE DESCONTO POR QTD
        } else if (
                (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) &&
                        (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualComissao() != null) &&
                        (oProduto.getQuantidade() >= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuantidadeInicial()) &&
                        (oProduto.getQuantidade() <= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuantidadeFinal())
        ) {
            // TRATA A APLICABILIDADE DA COMISSAO QUESTIONADA
            if ("S".equalsIgnoreCase(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getQuestionaUsoPrioritaria())) {
                // Unlike the questioned discount policy above, acceptance here also requires the
                // discount to lie in (0, policy discount].
                if ((!oProduto.isCancelouQuestionamentoPolitica()) &&
                        (oProduto.getPercDesconto() > 0) &&
                        (oProduto.getPercDesconto() <= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto())
                        ) { // APROVOU COM O DESCONTO INFORMADO
                    oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualComissao());
                } else {
                    // CANCELOU COMISSAO -- A POLITICA NAO SERÁ TRATADA
                    oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
                }

            } else if (  // Desconto informado ou política aplicada automaticamente no preço de tabela
                    ((oProduto.getPercDesconto() > 0)
                            || ((oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAlteraPrecoTabela()) &&
                                 (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isAplicacaoAutomatica())
                               )
                    ) &&
                    (oProduto.getPercDesconto() <= oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto())
                    ) {
                // When the policy is applied automatically to the table price, a 0% typed discount
                // passes as well.
                oProduto.getComissoes().setPercComissaoPoliticaComercial(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualComissao());
            }
        } else {
            oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
        }

        // A PRIORIDADE DE COMISSÃO É A VENDA AUTORIZADA, SE HOUVER VENDA AUTORIZADA NÃO TEM AVALIAÇÃO DE COMISSÃO
        Double percComissaoPrecoVendaAutorizacao = oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() != null ? oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() : 0D;
        // A non-zero authorised-sale percentage bypasses every evaluation type and the
        // zero-to-null pass. A null or 0 value falls through to evaluation, where slot 9 stays
        // empty anyway.
        if (percComissaoPrecoVendaAutorizacao != 0d) {
            percBatizado = oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao();
        } else {

            //Quando a filial não considera comissão zerada, os percentuais zerados passam a NULL e ficam fora da avaliação
            if (!oPedido.getFilial().isConsiderarComissaoZerada()) {
                // These nulls are written back to the product's commission fields. After this call
                // a zero percentage reads as null to any caller.
                if (oProduto.getComissoes().getPercComissaoCliente() != null) {
                    if (oProduto.getComissoes().getPercComissaoCliente() == 0)
                        oProduto.getComissoes().setPercComissaoCliente(null);
                }

                if (oProduto.getComissoes().getPercComissaoFaixaDescontoLucratividade() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoLucratividade() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoLucratividade(null);
                }
                if (oProduto.getComissoes().getPercComissaoFaixaDescontoPlanoPagamento() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoPlanoPagamento() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoPlanoPagamento(null);
                }
                if (oProduto.getComissoes().getPercComissaoFaixaDescontoRCA() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoRCA() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoRCA(null);
                }
                if (oProduto.getComissoes().getPercComissaoFaixaDescontoRegiao() != null) {
                    if (oProduto.getComissoes().getPercComissaoFaixaDescontoRegiao() == 0)
                        oProduto.getComissoes().setPercComissaoFaixaDescontoRegiao(null);
                }
                if (oProduto.getComissoes().getPercComissaoLinhaProduto() != null) {
                    if (oProduto.getComissoes().getPercComissaoLinhaProduto() == 0)
                        oProduto.getComissoes().setPercComissaoLinhaProduto(null);
                }
                if (oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() != null) {
                    if (oProduto.getComissoes().getPercComissaoPrecoVendaAutorizacao() == 0)
                        oProduto.getComissoes().setPercComissaoPrecoVendaAutorizacao(null);
                }
                if (oProduto.getComissoes().getPercComissaoProduto() != null) {
                    if (oProduto.getComissoes().getPercComissaoProduto() == 0)
                        oProduto.getComissoes().setPercComissaoProduto(null);
                }
                if (oProduto.getComissoes().getPercComissaoRCA() != null) {
                    if (oProduto.getComissoes().getPercComissaoRCA() == 0)
                        oProduto.getComissoes().setPercComissaoRCA(null);
                }
                if (oProduto.getComissoes().getPercComissaoPoliticaComercial() != null) {
                    if (oProduto.getComissoes().getPercComissaoPoliticaComercial() == 0)
                        oProduto.getComissoes().setPercComissaoPoliticaComercial(null);
                }
            }

            // The position in this array is the code used in the evaluation order strings: 1
            // product, 2 client, 3 RCA, 4 product line, 5 margin/discount range, 6 RCA discount
            // range, 7 payment plan range, 8 region range, 9 always empty, 10 commercial policy.
            // Reordering entries changes the meaning of every configured order.
            Double[] arrayComissoes = new Double[]{
                    oProduto.getComissoes().getPercComissaoProduto(),
                    oProduto.getComissoes().getPercComissaoCliente(),
                    oProduto.getComissoes().getPercComissaoRCA(),
                    oProduto.getComissoes().getPercComissaoLinhaProduto(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoLucratividade(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoRCA(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoPlanoPagamento(),
                    oProduto.getComissoes().getPercComissaoFaixaDescontoRegiao(),
                    null, // a comissão de venda autorizada não entra na avaliação
                    oProduto.getComissoes().getPercComissaoPoliticaComercial()
            };

            //AVALIAÇÃO DA COMISSÃO COM BASE NA CONFIGURAÇÃO: 1 e 2 - ORDEM DE AVALIAÇÃO, COM ATUALIZAÇÃO DA ORIGEM DA COMISSÃO
            if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 1) || (oPedido.getFilial().getTipoAvalicacaoComissao() == 2)) {

                //Configuração [1] - Ativada
                if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 1) && (oPedido.getConfiguracoes().getOrdemAvaliacaoComissaoRCA() == 1)) {
                    OrdemAvaliacaoComissao = "1,2,3,4,5,6,7,8,9,10";
                }
                //Configuração [1] - Ativada + [2] - Ativada
                else if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 1) && (oPedido.getConfiguracoes().getOrdemAvaliacaoComissaoRCA() == 2)) {
                    OrdemAvaliacaoComissao = "1,4,5,6,7,8,3,2,9,10";
                }
                //Configuração [2] - Ativada
                else {
                    // Only type 2 reads the branch's own order string. A null string there falls
                    // back to the default order.
                    OrdemAvaliacaoComissao = oPedido.getFilial().getTipoAvalicacaoComissao() == 2 ? oPedido.getFilial().getOrdemAvaliacaoComissao() : null;
                }

                //Sendo NULL a configuração será usada a ordem padrão
                String[] itensOrdenados = (OrdemAvaliacaoComissao != null ? OrdemAvaliacaoComissao : "1,2,3,4,5,6,7,8,9,10").split("\\,");

                String TipoComissao = "";
                int CodigoOrigemComissao = 0;
                String TipoPrioridadeComissao = "";
                //Todos os itens são percorridos: o último percentual preenchido na ordem é o escolhido
                for (String SItemProximoAvaliado : itensOrdenados) {
                    // Each entry is a 1-based position in arrayComissoes, so only plain numbers
                    // from 1 to 10 are valid. A space, a letter or an 11 throws. Every match
                    // overwrites percComissao, so a position later in the order outranks an
                    // earlier one.
                    if (arrayComissoes[Integer.valueOf(SItemProximoAvaliado) - 1] != null) {
                        percComissao = arrayComissoes[Integer.valueOf(SItemProximoAvaliado) - 1];

                        switch (SItemProximoAvaliado) {
                            case "4":
                                CodigoOrigemComissao = oProduto.getCodigo();
                                TipoPrioridadeComissao = "P";
                                TipoComissao = "203";
                                break;
                            case "1":
                                CodigoOrigemComissao = oProduto.getCodigo();
                                TipoPrioridadeComissao = "P";
                                TipoComissao = "203";
                                break;
                            case "6":
                                CodigoOrigemComissao = App.getUsuario().getRcaId();
                                TipoComissao = "517";
                                break;
                            case "2":
                                CodigoOrigemComissao = oPedido.getCliente().getCodigo();
                                TipoComissao = "302";
                                break;
                            case "3":
                                CodigoOrigemComissao = App.getUsuario().getRcaId();
                                TipoComissao = "517";
                                break;
                            case "7":
                                CodigoOrigemComissao = oPedido.getPlanoPagamento().getCodigo();
                                TipoComissao = "583";
                                break;
                            case "8":
                                CodigoOrigemComissao = oPedido.getNumRegiao();
                                TipoComissao = "363";
                                break;
                            case "10":
                                TipoComissao = "558";
                                break;
                        }
                    }
                }

                //O PERCENTUAL DE COMISSÃO ENCONTRADO NA ORDEM DE AVALIAÇÃO É O ESCOLHIDO PARA CÁLCULO DA COMISSÃO
                percBatizado = percComissao != null ? percComissao : 0d;

                //ATUALIZA O ORIGEM DA COMISSÃO
                oProduto.setOrigemComissao(new OrigemComissao(oPedido, oProduto, TipoComissao, CodigoOrigemComissao, TipoPrioridadeComissao));

                //Caso a avaliação de comissão seja por 3 - MENOR COMISSÃO ENCONTRADA ou 4 - MAIOR COMISSÃO ENCONTRADA
            } else if ((oPedido.getFilial().getTipoAvalicacaoComissao() == 3) || (oPedido.getFilial().getTipoAvalicacaoComissao() == 4)) {
                //Valor padrão para os percentuais NULOS, que não deve ser escolhido na avaliação
                Double valorPadraoNulo;
                // Double.MIN_VALUE is the smallest positive double, not a negative one. In
                // highest-commission mode any real value at or below zero therefore loses to the
                // placeholder, and the result stays 0.
                if (oPedido.getFilial().getTipoAvalicacaoComissao() == 3) {
                    //Avaliação pela MENOR comissão: o NULO recebe o maior valor possível
                    valorPadraoNulo = Double.MAX_VALUE;
                } else {
                    //Avaliação pela MAIOR comissão: o NULO recebe o menor valor positivo
                    valorPadraoNulo = Double.MIN_VALUE;
                }

                //Percorremos todos os possíveis percentuais de comissão
                //Caso o percentual esteja null, ele receberá o valor padrão definido para o NULO
                for (int i = 0; i < 10; i++) {
                    Double valItem = arrayComissoes[i];
                    if (valItem == null) {
                        valItem = valorPadraoNulo;
                    }
                    // The placeholder is written only into this local array. The product's
                    // commission fields keep their null.
                    arrayComissoes[i] = valItem;
                }

                //ATUALIZA O PERCENTUAL BATIZADO (CONCEITO O ACIMA)
                Double percComissaoFinal;
                if (oPedido.getFilial().getTipoAvalicacaoComissao() == 3) {
                    // No null remains after the loop above, so sorting the Double objects cannot
                    // fail. Slot 9 is always null before that loop, so at least one placeholder is
                    // always present. For example, in lowest mode {3, null->MAX, 2, ...} sorts
                    // with 2 first.
                    Arrays.sort(arrayComissoes); // Ordenamos a lista para que o primeiro item do array seja o menor
                    percComissaoFinal = arrayComissoes[0];
                } else {
                    Arrays.sort(arrayComissoes); // Ordenamos a lista para que o ultimo item do array seja o maior
                    percComissaoFinal = arrayComissoes[9];
                }

                //Verifica se a comissão encontrada é diferente do valor padrão do NULO
                if (!percComissaoFinal.equals(valorPadraoNulo))
                    percBatizado = percComissaoFinal;
            }
        }

        return percBatizado;
    }

    /**
     * RETORNA O PERCENTUAL DE COMISSÃO DE PROFISSIONAL
     */
    public double CalcularComissaoProfissional(String codTipoProfissional, String tipoVenda, Boolean UtilizaVendaEmbalagem, Boolean VBUTILIZARCOMISSAOZERADA, Integer codigoRCA, Integer codigo, Integer codigoPlano) {
        Double percComissao = 0D;
        Double prioridadeTCP = -1D;
        Double percComissaoDoProduto = 0D;
        String TipoComissao = "";

        // Index 0 holds the product's own percentage and index 1 the alternative one. When the
        // array is null, the product percentage stays 0.
        Double[] arrayPercComissao = oProdutosDAL.ObterPercentualProfissional(codigo);

        if (arrayPercComissao != null) {
            percComissaoDoProduto = arrayPercComissao[0];
            Double percComissaoAlternativoDoProduto = arrayPercComissao[1];

            // Both Boolean flags are unboxed on these paths, so a null for either one throws.
            // tipoVenda must be non-null as well.
            if (UtilizaVendaEmbalagem) {
                // Only cash sales (VV) under packaging sale use index 0. Every other path uses
                // index 1 or 0.
                if ((tipoVenda.equals("VV")) && (percComissaoDoProduto != null)) {
                    if (percComissaoDoProduto == 0D && !VBUTILIZARCOMISSAOZERADA) {
                        percComissaoDoProduto = 0d;
                    }
                } else if ((tipoVenda.equals("VP")) && (percComissaoAlternativoDoProduto != null)) {
                    if (percComissaoAlternativoDoProduto != 0D || VBUTILIZARCOMISSAOZERADA) {
                        percComissaoDoProduto = percComissaoAlternativoDoProduto;
                    } else {
                        percComissaoDoProduto = 0d;
                    }
                } else {
                    percComissaoDoProduto = 0d;
                }
            } else {
                // Without packaging sale, index 1 is used whatever tipoVenda is. A null index 1
                // gives 0.
                if (percComissaoAlternativoDoProduto != null) {
                    if (percComissaoAlternativoDoProduto != 0D || VBUTILIZARCOMISSAOZERADA) {
                        percComissaoDoProduto = percComissaoAlternativoDoProduto;
                    } else {
                        percComissaoDoProduto = 0d;
                    }
                } else {
                    percComissaoDoProduto = 0d;
                }
            }
        }

        GenericComissaoProssifional objPE = oProdutosDAL.ObterPercentualProfissional("P", codTipoProfissional, codigoRCA, codigo, codigoPlano);
        // -1 marks a source that was not found, so any found priority above -1 outranks it.
        Double prioridadeP = -1D;
        Double percComissaoP = 0D;
        if (objPE != null) {
            prioridadeP = objPE.getPrioridade();
            percComissaoP = objPE.getPercentual();
            TipoComissao = "P";
        }

        GenericComissaoProssifional objTC = oProdutosDAL.ObterPercentualProfissional("TC", codTipoProfissional, codigoRCA, codigo, codigoPlano);
        Double prioridadeTC = -1D;
        Double percComissaoTC = 0D;
        if (objTC != null) {
            prioridadeTC = objTC.getPrioridade();
            percComissaoTC = objTC.getPercentual();
            // TC replaces P on a higher priority, or on an equal priority with a higher
            // percentage. For example, with both at priority 2, P 3% and TC 4% picks TC.
            if (prioridadeTC > prioridadeP ||
                    (prioridadeTC.equals(prioridadeP) && percComissaoTC > percComissaoP)) {
                TipoComissao = "TC";
            }
        }

        GenericComissaoProssifional objTCP = oProdutosDAL.ObterPercentualProfissional("TCP", codTipoProfissional, codigoRCA, codigo, codigoPlano);
        Double percComissaoTCP = 0D;
        if (objTCP != null) {
            prioridadeTCP = objTCP.getPrioridade();
            percComissaoTCP = objTCP.getPercentual();
            // The TCP record's own type first overrides whatever P/TC chose above. TCP then wins
            // if it beats either P or TC on its own. For example, priorities P 3, TC 1, TCP 2 pick
            // TCP because 2 > 1.
            TipoComissao = objTCP.getTipoMaiorPrioridade();

            if (prioridadeTCP > prioridadeP ||
                    (prioridadeTCP.equals(prioridadeP) && percComissaoTCP > percComissaoP) ||
                    prioridadeTCP > prioridadeTC ||
                    (prioridadeTCP.equals(prioridadeTC) && percComissaoTCP > percComissaoTC)) {
                TipoComissao = "TCP";
            }
        }

        // The type is empty when no record set one. In that case the product percentage from the
        // first block applies.
        if (TipoComissao.equals("")) {
            TipoComissao = "PROF";
        }
        if (TipoComissao.equals("P")) {
            percComissao = percComissaoP;
        } else if (TipoComissao.equals("TC")) {
            percComissao = percComissaoTC;
        } else if (TipoComissao.equals("TCP")) {
            percComissao = percComissaoTCP;
        } else if (TipoComissao.equals("PROF")) {
            percComissao = percComissaoDoProduto;
        }

        // Com as três prioridades iguais, vale o maior percentual entre elas
        if ((prioridadeP != -1D) && (prioridadeP.equals(prioridadeTC)) && (prioridadeP.equals(prioridadeTCP))) {
            if (percComissaoP < percComissaoTC) {
                percComissaoP = percComissaoTC;
            }

            if (!(percComissaoP < percComissaoTCP)) {
                percComissaoTCP = percComissaoP;
            }

            percComissao = percComissaoTCP;
        }

        return percComissao;
    }

    // Calculates the base price used for the RCA's debit/credit balance, choosing among the
    // commercial policies of the product.
    public double CalcularPrecoBaseParaSaldoRCA(Pedido pedido, Produto produto) throws BLLGeneralException {
        // This is read up front, and it is used only in the final rounding.
        int numCasasDecimaisVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();
        // Each current policy is set only while it is still null, and these calls run before the
        // CC policies are read below.
        if (produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() == null) {
            DefinePoliticaDescontoPorQuantidadeVigente(pedido, produto, false);
        }
        if (produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() == null) {
            DefinePoliticaAcrescimoPorQuantidadeVigente(pedido, produto);
        }
        if (produto.getPoliticasComerciais().getPoliticaDescontoComercial() == null) {
            DefinePoliticaDescontoValorVigente(pedido, produto, produto.getQuantidade());
        }
        DescontoOuAcrescimoPorQuantidade qtdeCC = produto.getPoliticasComerciais().getPoliticaQuantidadeCC();
        DescontoOuAcrescimoComercial descontoCC = produto.getPoliticasComerciais().getPoliticaDescontoComercialCC();
        // false once a price has already been chosen (taxes are then not applied again)
        boolean extornoComercial = true;
        boolean ehPoliticaPorQuantidadePrioritariaCC;
        boolean ehUsadaBasePoliticaDescCmlCC;
        // The flag test covers every combination of the two flags, so this branch is taken
        // whenever qtdeCC is not null; the flags only matter inside it.
        if (qtdeCC != null && (qtdeCC.isPrioritariaGeral() || qtdeCC.isPrioritaria()
                || !qtdeCC.isPrioritariaGeral() && !qtdeCC.isPrioritaria())) {
            if (descontoCC == null) {
                ehUsadaBasePoliticaDescCmlCC = false;
                ehPoliticaPorQuantidadePrioritariaCC = true;
            } else {
                // Ties go to the commercial discount: with both policies of general priority at
                // 5.0 and 5.0, the strict ">" leaves this false, while 6.0 against 5.0 makes it
                // true.
                if (qtdeCC.isPrioritariaGeral() && descontoCC.isPrioritariaGeral()) {
                    ehPoliticaPorQuantidadePrioritariaCC = qtdeCC.getPercentualDesconto() > descontoCC.getPercentualDesconto();
                } else if (!qtdeCC.isPrioritariaGeral() || descontoCC.isPrioritariaGeral()) {
                    if (!qtdeCC.isPrioritariaGeral() && descontoCC.isPrioritariaGeral()) {
                        ehPoliticaPorQuantidadePrioritariaCC = false;
                    } else if (qtdeCC.isPrioritaria() && descontoCC.isPrioritaria()) {
                        ehPoliticaPorQuantidadePrioritariaCC = qtdeCC.getPercentualDesconto() > descontoCC.getPercentualDesconto();
                    } else if (!qtdeCC.isPrioritaria() || descontoCC.isPrioritaria()) {
                        ehPoliticaPorQuantidadePrioritariaCC = false;
                    } else {
                        ehPoliticaPorQuantidadePrioritariaCC = true;
                    }
                } else {
                    ehPoliticaPorQuantidadePrioritariaCC = true;
                }
                // True only when the commercial discount is prioritized, quantity is not, and
                // quantity gives less: quantity 3.0 against commercial 5.0 is true, 5.0 against
                // 3.0 is false.
                ehUsadaBasePoliticaDescCmlCC = !qtdeCC.isPrioritaria() && descontoCC.isPrioritaria()
                        && qtdeCC.getPercentualDesconto() < descontoCC.getPercentualDesconto();
            }
        } else if (qtdeCC == null || descontoCC == null || qtdeCC.isPrioritariaGeral() || qtdeCC.isPrioritaria() || descontoCC.isPrioritariaGeral() || descontoCC.isPrioritaria()) {
            ehUsadaBasePoliticaDescCmlCC = false;
            ehPoliticaPorQuantidadePrioritariaCC = false;
        } else {
            ehPoliticaPorQuantidadePrioritariaCC = qtdeCC.getPercentualDesconto() > descontoCC.getPercentualDesconto();
            ehUsadaBasePoliticaDescCmlCC = false;
        }
        // Boxed so that null can mean no price was chosen yet.
        Double precoBase;
        // Every "break calculo" leaves precoBase as it is and skips the remaining branches. A null
        // precoBase after this block selects one of the fallbacks below instead of the rounding.
        calculo:
        {
            // && binds tighter than ||, so a null representative does not by itself pick the sale
            // price. Any of the three controls being off does.
            if (App.getRepresentante() != null && !App.getRepresentante().isUsaDebitoCreditoRCA() || !pedido.getCliente().isUsaDebCredRCA() || !pedido.getConfiguracoes().isControlarSaldoRCA()) {
                precoBase = produto.getPrecoVenda();
            } else if (!pedido.getTipoVenda().isBonificacao()) {
                // This is the starting point for discounts. The tax step is applied only through
                // calcularImpostosPrecoBaseRCA, and only while extornoComercial is true.
                double precoTabelaSemAplicarPoliticas = produto.getTabelaBaseSemArredondamentoSemImpostos();
                // Precedence groups this as (no fixed-price policy and not a fixed price) or
                // discount on fixed price accepted or an authorization exists or the product is in
                // a discount campaign. Otherwise precoBase is null and the fallbacks below apply.
                if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null && !produto.isPrecoFixo()
                        || pedido.getConfiguracoes().isAceitaDescontoPrecoFixo()
                        || produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null
                        || produto.isInseridoCampanhaDesconto()) {
                    CampanhasDesconto campanhasDesconto = new CampanhasDesconto();
                    // A continuous combo whose campaign does not move the RCA balance decides the
                    // price here: table price less the combo percentage if it credits, otherwise
                    // the sale price. When the campaign moves the balance, the policies below
                    // decide instead.
                    if (produto.getPoliticasComerciais().getComboContinuo() != null) {
                        if (produto.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()) {
                            if (!campanhasDesconto.terceiroComboMovimentaCC(produto.getPoliticasComerciais().getComboContinuo().getCodCampanhaTerceiroCombo())) {
                                if (campanhasDesconto.terceiroComboCredita(produto.getPoliticasComerciais().getComboContinuo().getCodCampanhaTerceiroCombo())) {
                                    // The combo percentage is divided by 100 before use, so 10
                                    // becomes 0.10.
                                    precoBase = aplicarDescontoVendaSemArredondamento(produto.getPrecoTabela(), produto.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100.0);
                                    break calculo;
                                }
                                precoBase = produto.getPrecoVenda();
                                break calculo;
                            }
                        } else if (!campanhasDesconto.comboContinuoMovimentaCC(produto.getPoliticasComerciais().getComboContinuo().getCodigoCampanha())) {
                            if (campanhasDesconto.comboContinuoCredita(produto.getPoliticasComerciais().getComboContinuo().getCodigoCampanha())) {
                                precoBase = aplicarDescontoVendaSemArredondamento(produto.getPrecoTabela(), produto.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100.0);
                                break calculo;
                            }
                            precoBase = produto.getPrecoVenda();
                            break calculo;
                        }
                    }
                    // Only a campaign that does not move the balance is priced here. A campaign
                    // that moves it falls to the authorization and commercial policy chain in the
                    // else branch.
                    if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && !campanhasDesconto.comboContinuoMovimentaCC(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo())) {
                        if (campanhasDesconto.comboContinuoCredita(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo())) {
                            if (produto.getTributacao().getSt().isUtilizamotorcalculo() && produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
                                precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado());
                            } else {
                                precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto()));
                            }
                        } else if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto() < produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado()) {
                            if (produto.getTributacao().getSt().isUtilizamotorcalculo() && produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
                                precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado());
                            } else {
                                precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto()));
                            }
                        } else {
                            precoBase = produto.getPrecoVenda();
                        }
                    } else {
                        if (produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
                            // "N" takes the table price without policies or taxes, "S" the sale
                            // price, and "A" the authorized discount. Any other value leaves no
                            // price chosen.
                            if (produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getBaseDebCredRCA().equals("N")) {
                                precoBase = precoTabelaSemAplicarPoliticas;
                            } else if (produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getBaseDebCredRCA().equals("S")) {
                                precoBase = produto.getPrecoVenda();
                            } else if (produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getBaseDebCredRCA().equals("A")) {
                                if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                    precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado());
                                } else {
                                    precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado()));
                                }
                            } else {
                                precoBase = null;
                            }
                            // Without a commercial CC discount, the authorization result is final,
                            // even when it is null. Otherwise the chain below continues from that
                            // result.
                            if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC() == null) {
                                break calculo;
                            }
                        } else {
                            precoBase = null;
                        }
                        // Only the first matching branch of this chain applies, so their order
                        // sets the priority. A prioritized commercial discount comes first, then a
                        // prioritized commercial surcharge, then quantity CC, surcharge by
                        // quantity, and last the commercial discount or surcharge that passes the
                        // usage question.
                        if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC() != null && (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isPrioritariaGeral() || ehUsadaBasePoliticaDescCmlCC) && !ehPoliticaPorQuantidadePrioritariaCC) {
                            // A price already chosen by the authorization becomes the starting
                            // price, and taxes are not added again. Under the calculation engine
                            // that earlier price is kept unchanged.
                            if (precoBase != null) {
                                precoTabelaSemAplicarPoliticas = precoBase;
                                extornoComercial = false;
                            }
                            if (!produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isBaseDebCredRCA()) {
                                if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isAlteraPrecoTabela()) {
                                    if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                        if (extornoComercial) {
                                            precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                        }
                                    } else {
                                        precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                        if (extornoComercial) {
                                            precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                        }
                                    }
                                } else {
                                    precoBase = precoTabelaSemAplicarPoliticas;
                                }
                            } else if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isBaseDebCredRCA()) {
                                if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                    if (extornoComercial) {
                                        precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                    }
                                } else {
                                    precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                    if (extornoComercial) {
                                        precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                    }
                                }
                                // When the policy does not credit over itself and the sale price
                                // is above the computed base, the base becomes the lower of sale
                                // and table price. With base 90 and table 100, a sale price of 95
                                // gives 95 and a sale price of 105 gives 100.
                                if (!produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isCreditaSobrePolitica() && produto.getPrecoVenda() > precoBase) {
                                    if (produto.getPrecoVenda() > produto.getPrecoTabela()) {
                                        precoBase = produto.getPrecoTabela();
                                    } else {
                                        precoBase = produto.getPrecoVenda();
                                    }
                                }
                            }
                        } else if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC() != null && produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isPrioritariaGeral() && !ehPoliticaPorQuantidadePrioritariaCC) {
                            if (precoBase != null) {
                                precoTabelaSemAplicarPoliticas = precoBase;
                                extornoComercial = false;
                            }
                            if (!produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isBaseDebCredRCA()) {
                                if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isAlteraPrecoTabela()) {
                                    if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                        if (extornoComercial) {
                                            precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                        }
                                    } else {
                                        precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                        if (extornoComercial) {
                                            precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                        }
                                    }
                                } else {
                                    precoBase = precoTabelaSemAplicarPoliticas;
                                }
                            } else if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isBaseDebCredRCA()) {
                                if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                    if (extornoComercial) {
                                        precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                    }
                                } else {
                                    precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                    if (extornoComercial) {
                                        precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                    }
                                }
                                if (!produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isCreditaSobrePolitica() && produto.getPrecoVenda() > precoBase) {
                                    if (produto.getPrecoVenda() > produto.getPrecoTabela()) {
                                        precoBase = produto.getPrecoTabela();
                                    } else {
                                        precoBase = produto.getPrecoVenda();
                                    }
                                }
                            }
                        } else if (produto.getPoliticasComerciais().getPoliticaQuantidadeCC() != null) {
                            if (precoBase != null) {
                                precoTabelaSemAplicarPoliticas = precoBase;
                                extornoComercial = false;
                            }
                            if (!produto.getPoliticasComerciais().getPoliticaQuantidadeCC().isBaseDebCredRCA()) {
                                if (produto.getPoliticasComerciais().getPoliticaQuantidadeCC().isAlteraPrecoTabela()) {
                                    if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                        if (extornoComercial) {
                                            precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaQuantidadeCC().getPercentualDesconto());
                                        }
                                    } else {
                                        precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaQuantidadeCC().getPercentualDesconto());
                                        if (extornoComercial) {
                                            precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                        }
                                    }
                                } else {
                                    precoBase = precoTabelaSemAplicarPoliticas;
                                }
                            } else if (produto.getPoliticasComerciais().getPoliticaQuantidadeCC().isBaseDebCredRCA()) {
                                if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                    if (extornoComercial) {
                                        precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaQuantidadeCC().getPercentualDesconto());
                                    }
                                } else {
                                    precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaQuantidadeCC().getPercentualDesconto());
                                    if (extornoComercial) {
                                        precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                    }
                                }
                                if (!produto.getPoliticasComerciais().getPoliticaQuantidadeCC().isCreditaSobrePolitica() && produto.getPrecoVenda() > precoBase) {
                                    if (produto.getPrecoVenda() > produto.getPrecoTabela()) {
                                        precoBase = produto.getPrecoTabela();
                                    } else {
                                        precoBase = produto.getPrecoVenda();
                                    }
                                }
                            }
                        } else if (produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null) {
                            // This branch tracks tax recalculation in its own flag.
                            // extornoComercial is still true here, because only sibling branches
                            // clear it.
                            boolean recalculaImpostos;
                            if (precoBase != null) {
                                precoTabelaSemAplicarPoliticas = precoBase;
                                recalculaImpostos = false;
                            } else {
                                recalculaImpostos = true;
                            }
                            if (!produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isBaseDebCredRCA()) {
                                if (produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAlteraPrecoTabela()) {
                                    if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                        if (recalculaImpostos) {
                                            precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDesconto());
                                        }
                                    } else {
                                        precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDesconto());
                                        if (recalculaImpostos) {
                                            precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                        }
                                    }
                                } else {
                                    precoBase = precoTabelaSemAplicarPoliticas;
                                }
                            } else if (produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isBaseDebCredRCA()) {
                                if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                    if (recalculaImpostos) {
                                        precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDesconto());
                                    }
                                } else {
                                    // When the policy both alters the table price and applies
                                    // automatically, the starting price is used without its
                                    // percentage.
                                    if (produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAlteraPrecoTabela() && produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isAplicacaoAutomatica() && extornoComercial) {
                                        precoBase = precoTabelaSemAplicarPoliticas;
                                    } else {
                                        precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getPercentualDesconto());
                                    }
                                    if (recalculaImpostos) {
                                        precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                    }
                                }
                                if (!produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().isCreditaSobrePolitica() && produto.getPrecoVenda() > precoBase) {
                                    if (produto.getPrecoVenda() > produto.getPrecoTabela()) {
                                        precoBase = produto.getPrecoTabela();
                                    } else {
                                        precoBase = produto.getPrecoVenda();
                                    }
                                }
                            }
                        } else if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC() != null) {
                            // The policy applies if its question setting is "N", or if it is "S"
                            // and the user did not cancel the question. Any other case leaves
                            // precoBase as it stands, which may be null.
                            if ("N".equalsIgnoreCase(produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getQuestionaUsoPrioritaria()) || !produto.isCancelouQuestionamentoPolitica() && "S".equalsIgnoreCase(produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getQuestionaUsoPrioritaria())) {
                                boolean recalculaImpostos;
                                if (precoBase != null) {
                                    precoTabelaSemAplicarPoliticas = precoBase;
                                    recalculaImpostos = false;
                                } else {
                                    recalculaImpostos = true;
                                }
                                if (!produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isBaseDebCredRCA()) {
                                    if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isAlteraPrecoTabela()) {
                                        // For prices by package, the discount goes through the
                                        // package factor of the selected packaging.
                                        if (produto.isPrecoVendaComEmbalagem()) {
                                            if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                                if (recalculaImpostos) {
                                                    precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                                }
                                            } else {
                                                precoBase = aplicarDescontoVendaEmbalagemSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto(), produto.getEmbalagemSelecionada().getFator());
                                                if (recalculaImpostos) {
                                                    precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                                }
                                            }
                                        } else if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                            if (recalculaImpostos) {
                                                precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                            }
                                        } else {
                                            precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                            if (recalculaImpostos) {
                                                precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                            }
                                        }
                                    } else {
                                        precoBase = precoTabelaSemAplicarPoliticas;
                                    }
                                } else {
                                    if (produto.isPrecoVendaComEmbalagem()) {
                                        if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                            if (recalculaImpostos) {
                                                precoBase = aplicarDescontoPBaseRCA(pedido, produto, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                            }
                                        } else {
                                            precoBase = aplicarDescontoVendaEmbalagemSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto(), produto.getEmbalagemSelecionada().getFator());
                                            if (recalculaImpostos) {
                                                precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                            }
                                        }
                                    } else if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
                                        if (recalculaImpostos) {
                                            // With automatic application that alters the table
                                            // price, the percentage passed is 0. The whole &&
                                            // chain is the ternary's condition.
                                            precoBase = aplicarDescontoPBaseRCA(pedido, produto,
                                                    produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isAlteraPrecoTabela()
                                                    && produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isAplicacaoAutomatica()
                                                    && extornoComercial ? 0.0
                                                    : produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                        }
                                    } else {
                                        DescontoOuAcrescimoComercial descontoComercialCC = produto.getPoliticasComerciais().getPoliticaDescontoComercialCC();
                                        precoBase = descontoComercialCC.isAplicacaoAutomatica() && descontoComercialCC.isAlteraPrecoTabela()
                                                ? precoTabelaSemAplicarPoliticas
                                                : aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                                        if (recalculaImpostos) {
                                            precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                        }
                                    }
                                    if (!produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isCreditaSobrePolitica() && produto.getPrecoVenda() > precoBase) {
                                        if (produto.getPrecoVenda() > produto.getPrecoTabela()) {
                                            precoBase = produto.getPrecoTabela();
                                        } else {
                                            precoBase = produto.getPrecoVenda();
                                        }
                                    }
                                }
                            }
                        } else if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC() != null && ("N".equalsIgnoreCase(produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getQuestionaUsoPrioritaria()) || !produto.isCancelouQuestionamentoPolitica() && "S".equalsIgnoreCase(produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getQuestionaUsoPrioritaria()))) {
                            if (precoBase != null) {
                                precoTabelaSemAplicarPoliticas = precoBase;
                                extornoComercial = false;
                            }
                            if (!produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isBaseDebCredRCA()) {
                                if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isAlteraPrecoTabela()) {
                                    precoBase = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                    if (extornoComercial) {
                                        precoBase = calcularImpostosPrecoBaseRCA(produto, pedido, precoBase);
                                    }
                                } else {
                                    precoBase = precoTabelaSemAplicarPoliticas;
                                }
                            } else if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isBaseDebCredRCA()) {
                                // The surcharged price gets taxes only if no earlier price was
                                // chosen, and it never exceeds the starting price: a start of 100
                                // and a result of 108 give 100.
                                if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().isCreditaSobrePolitica()) {
                                    double precoComDesconto = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                    precoBase = extornoComercial ? calcularImpostosPrecoBaseRCA(produto, pedido, precoComDesconto) : precoComDesconto;
                                    if (precoBase > precoTabelaSemAplicarPoliticas) {
                                        precoBase = precoTabelaSemAplicarPoliticas;
                                    }
                                } else {
                                    // The net effect is min(start, max(sale price, result)). With
                                    // start 100 and result 92, a sale price of 95 gives 95, 90
                                    // gives 92, and 103 gives 100.
                                    double precoComAcrescimo = aplicarDescontoVendaSemArredondamento(precoTabelaSemAplicarPoliticas, produto.getPoliticasComerciais().getPoliticaAcrescimoComercialCC().getPercentualDesconto());
                                    if (precoComAcrescimo > precoTabelaSemAplicarPoliticas) {
                                        precoBase = precoTabelaSemAplicarPoliticas;
                                    } else if (produto.getPrecoVenda() > precoTabelaSemAplicarPoliticas) {
                                        precoBase = precoTabelaSemAplicarPoliticas;
                                    } else if (produto.getPrecoVenda() > precoComAcrescimo) {
                                        precoBase = produto.getPrecoVenda();
                                    } else {
                                        precoBase = precoComAcrescimo;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A fixed price that accepts no discount leaves no base here, so the fallbacks
                    // after the block apply.
                    precoBase = null;
                }
            } else {
                // Only an explicit false counts here; a null MovimentaCCRCA leaves
                // extornoComercial true. Once it is false, the sale price is picked below unless
                // the exchange rule applies first.
                if (pedido.getTipoBonificObjeto() != null && pedido.getTipoBonificObjeto().getMovimentaCCRCA() != null && !pedido.getTipoBonificObjeto().getMovimentaCCRCA()) {
                    extornoComercial = false;
                }
                // An exchange sale with balance control for exchanges takes the table price before
                // any other rule is checked.
                if (pedido.getTipoVenda().isTroca() && pedido.getConfiguracoes().isUsarDebCredRCAVendasTroca()) {
                    precoBase = produto.getPrecoTabela();
                } else if (pedido.getConfiguracoes().isUsarPrecoTabelaComoBase() && extornoComercial) {
                    precoBase = produto.getPrecoTabela();
                } else if (!pedido.getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca() || !extornoComercial) {
                    precoBase = produto.getPrecoVenda();
                } else if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC() == null) {
                    // An item awaiting price authorization is based on the table price, all others
                    // on the sale price.
                    if (produto.isSolicitandoAutorizacaoPreco()) {
                        precoBase = produto.getPrecoTabela();
                    } else {
                        precoBase = produto.getPrecoVenda();
                    }
                } else {
                    // For bonifications, the commercial discount starts from the table price, and
                    // no taxes are recalculated.
                    double resultado = produto.getPrecoTabela();
                    if (!produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isBaseDebCredRCA()) {
                        if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isAlteraPrecoTabela()) {
                            precoBase = aplicarDescontoVendaSemArredondamento(resultado, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                        } else {
                            precoBase = resultado;
                        }
                    } else if (produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isBaseDebCredRCA()) {
                        precoBase = aplicarDescontoVendaSemArredondamento(resultado, produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().getPercentualDesconto());
                        // Without crediting over the policy, the discounted value is discarded,
                        // and the lower of sale and table price is used regardless of it.
                        if (!produto.getPoliticasComerciais().getPoliticaDescontoComercialCC().isCreditaSobrePolitica()) {
                            if (produto.getPrecoVenda() > produto.getPrecoTabela()) {
                                precoBase = produto.getPrecoTabela();
                            } else {
                                precoBase = produto.getPrecoVenda();
                            }
                        }
                    } else {
                        precoBase = null;
                    }
                }
            }
        }
        CampanhasDesconto campanhas = new CampanhasDesconto();
        CampanhaDesconto campanha = new CampanhaDesconto();
        if (produto.getPoliticasComerciais() != null && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
            campanha = campanhas.obterCampanha(produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
        }
        // This returns the sale price without rounding. The setting defaults to false when it is
        // absent, and obterCampanha may return null, which is checked.
        if (precoBase == null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CONSIDERAPVENDA_SALDOCC_DESC", Boolean.FALSE) && campanha != null && campanha.isNaoDebitCCRCA()) {
            return produto.getPrecoVenda();
        }
        if (precoBase == null) {
            // Combo items take the first percentage returned. With an empty list, get(0) throws
            // IndexOutOfBoundsException.
            if (produto.isprodutocombopeg()) {
                Cliente cli = pedido.getCliente();
                ArrayList<EscolhaCerta> percentuais = new CampanhaEscolhaCerta().ObterPercdescMegaDesc(cli.getCodigo(), pedido.getFilial().getCodigo(), pedido.getListProdutoBase(), cli.getRamoAtividade().getCodigo(), cli.getPraca().getRegiao().getCodigo());
                // This result and the table price below are returned without the final rounding.
                return aplicarDescontoVendaSemArredondamento(produto.getPrecoTabela(), percentuais.get(0).getPercentualDesconto() / 100.0);
            }
            return produto.getPrecoTabela();
        }
        // This rounds to the configured sale decimals with midpoints away from zero: with zero
        // places, 2.5 becomes 3 and -2.5 becomes -3.
        return norvavan.android.Data.Utilities.Math.round(precoBase.doubleValue(), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
    }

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
                        percDescontoFinal = java.lang.Math.max(java.lang.Math.max(percDescontoAAComercial, percDescontoQuantidade), percOutrosDescontos);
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
                    percDesconto = java.lang.Math.min(java.lang.Math.min(percDescontoAAComercial, percDescontoQuantidade), percOutros);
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

    /**
     * True only when both are non-null and both are general-priority, with the general one
     * prioritaria and the other not. A null on either side gives false.
     */
    public final boolean acrescimoIsPrioridade(DescontoOuAcrescimoComercial acrescimoGeral, DescontoOuAcrescimoComercial acrescimo) {
        return acrescimoGeral != null && acrescimo != null &&
               acrescimoGeral.isPrioritariaGeral() && acrescimo.isPrioritariaGeral() &&
               acrescimoGeral.isPrioritaria() && !acrescimo.isPrioritaria();
    }

    /**
     * Reductions are computed on the rounded price, and then the unrounded price is put back.
     * precotabela must be read before rounding for that restore to work.
     */
    public final void aplicarNovoPrecoTabela(Produto produto, Pedido pedido, boolean DebugMode) {
        produto.getImpostos().setTributacaoFonteSTAtiva(false);

        Double precotabela = produto.getPrecoSemImpostos(); //CALCULO DO ST NECESITA DO PRECO REAL
        produto.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(precotabela, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));

        //CALCULAR VALOR DO PIS , IS E  DESONERACAO SEMPRE
        calcularReducoesSuframa(pedido, produto, true);
        calcularReducoesPisCofins(pedido, produto, true);

        //Atualiza os campos que serão salvos para o ST ficar correto.
        produto.getImpostos().setDescontoReducaoPISEntrada(produto.getImpostos().getDescontoReducaoPIS());
        produto.getImpostos().setDescontoReducaoCofinsEntrada(produto.getImpostos().getDescontoReducaoCofins());
        produto.getImpostos().setValorDescontoSUFRAMAEntrada(produto.getImpostos().getValorDescontoSUFRAMA());
        atualizarSuframaPisConfisPBaseRCA(produto, pedido, produto.getPrecoSemImpostos());

        produto.setPrecoSemImpostos(precotabela);
        produto.setPrecoTabela(produto.getPrecoSemImpostos());
        // This must run after precoTabela is set, since ST and IPI are based on it.
        defineImpostosPrecoTabelaBase(pedido, produto);//DEFINI OS IMPOSTOS EM CIMA DA TABELA ANTES AFETAR O PRECOTABELA PARA O CALCULO DO ST/IPI

        // The Simples Nacional reduction runs here only in DebugMode.
        if (DebugMode) {
            AplicarReducaoSimplesNacional(pedido, produto, true);
        }
    }

    /**
     * The unit price is rounded before multiplying back, so the package price is an exact multiple
     * of it. Example: 9.99 at factor 4 with 2 decimals gives 2.4975, which rounds to 2.50 and then
     * to 10.00. fatorEmbalagem must be nonzero.
     */
    public final double aplicarDescontoVendaEmbalagem(double precoBase, double descontoVenda, double fatorEmbalagem, int decimal) {
        double precoDescontado = norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(precoBase, decimal, descontoVenda);
        precoDescontado = precoDescontado / fatorEmbalagem;

        precoDescontado = norvavan.android.Data.Utilities.Math.round(precoDescontado, decimal, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

        precoDescontado = precoDescontado * fatorEmbalagem;

        precoDescontado = norvavan.android.Data.Utilities.Math.round(precoDescontado, decimal, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

        return precoDescontado;
    }

    /**
     * Returns 0 with both holders at 0 unless the client is Simples Nacional. With no IVA and no
     * pauta, ICMS1 <= ICMS2 and a last entry present, it returns the ST figured from that entry,
     * sets razaoST and flags the product, and leaves precoTabelaComVlrST at 0. Otherwise it
     * returns the ST that the table price lacks.
     */
    public final double CalculoReducaoSimplesNacional(Pedido pedido, Produto produto, Holder<Double> precoTabelaComVlrST, Holder<Double> razaoST) {
        double precoTabelaSTCalculado;
        double valorSimplificado;
        double vlrEntInicial;
        double vlrSaida;
        double vlrEntFinal;
        double vlrEntIPI;
        double vlrPautaST;
        double fatorAjusteSN;
        double fatorAjusteInterno;
        double iva;

        // Reset first so every early return leaves both holders at 0.
        precoTabelaComVlrST.value = 0d;
        razaoST.value = 0d;

        if (!pedido.getCliente().getConfiguracoes().isSimplesNacional()) {
            return 0d;
        }

        // With the flag off both factors are 1. Example: guide rate 0.12 and ICMS1 0.18 give 0.88
        // / 0.82, about 1.0732.
        fatorAjusteSN = (produto.getTributacao().getSt().isAlteraFatorAjusteIvaSN() ? ((1 - produto.getUltimaEntrada().getPercAliqExternaGuia()) / (1 - produto.getUltimaEntrada().getAliqICMS1())) : 1);
        fatorAjusteInterno = (produto.getTributacao().getSt().isAlteraFatorAjusteIvaSN() ? ((1 - produto.getUltimaEntrada().getAliqICMS2()) / (1 - produto.getUltimaEntrada().getAliqICMS1())) : 1);

        vlrSaida = produto.getPrecoSemImpostos();

        // Sem IVA, sem pauta e sem MVA inverso: ST calculado a partir dos valores da última entrada
        if (
                (produto.getTributacao().getSt().getPercIVA() == 0d) &&
                        (produto.getTributacao().getIpi().getValorPauta() != null ? produto.getTributacao().getIpi().getValorPauta() : 0d) == 0d &&
                        produto.getTributacao().getSt().getAliquotaICMS1() <= produto.getTributacao().getSt().getAliquotaICMS2() &&
                        produto.getUltimaEntrada() != null
        ) {
            vlrEntInicial = 0d;
            vlrEntFinal = 0d;
            if (produto.getCustoNotaFiscalSemSt() > 0d && produto.getUltimaEntrada().getCustoNFSemSTGuia() == 0d) {
                iva = produto.getUltimaEntrada().getIVA();
                // A positive MVA overrides the IVA.
                if (produto.getUltimaEntrada().getMVA() > 0d) {
                    iva = produto.getUltimaEntrada().getMVA();
                }
                // A zero IVA, credit or base reduction is treated as a neutral 1, not as 0. A
                // negative result is clamped to 0.
                vlrEntInicial = produto.getCustoNotaFiscalSemSt() * ((iva == 0d ? 1d : iva) / 1d * ((produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0d ? 1d : produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional()) / 1d) + 1d) * ((produto.getUltimaEntrada().getReducaoBaseIVA() == 0d ? 1d : produto.getUltimaEntrada().getReducaoBaseIVA()) / 1d) * fatorAjusteInterno * (produto.getUltimaEntrada().getAliqICMS1() / 1d) - produto.getUltimaEntrada().getBaseICMS() * (produto.getUltimaEntrada().getAliqICMS2() / 1d);

                if (vlrEntInicial < 0) {
                    vlrEntInicial = 0;
                }
            } else if (produto.getCustoNotaFiscalSemSt() == 0d && produto.getUltimaEntrada().getCustoNFSemSTGuia() > 0d) {
                iva = produto.getUltimaEntrada().getIVA();
                if (produto.getUltimaEntrada().getMVA() > 0d) {
                    iva = produto.getUltimaEntrada().getMVA();
                }
                vlrEntFinal = produto.getUltimaEntrada().getCustoNFSemSTGuia() * ((iva == 0d ? 1d : iva) / 1d * ((produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0d ? 1d : produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional()) / 1d) + 1d) * ((produto.getUltimaEntrada().getReducaoBaseIVA() == 0d ? 1d : produto.getUltimaEntrada().getReducaoBaseIVA()) / 1d) * fatorAjusteSN * (produto.getUltimaEntrada().getAliqICMS1() / 1d) - (produto.getUltimaEntrada().getBaseICMS() * (produto.getUltimaEntrada().getPercAliqExternaGuia() / 1d) + produto.getUltimaEntrada().getValorFreteConhecimento() * (produto.getUltimaEntrada().getPercICMSFreteFOB() / 1d));
                vlrEntFinal = vlrEntFinal < 0 ? 0 : vlrEntFinal;
            } else if (produto.getCustoNotaFiscalSemSt() > 0d && produto.getUltimaEntrada().getCustoNFSemSTGuia() > 0d) {
                vlrEntInicial = produto.getCustoNotaFiscalSemSt() * ((produto.getUltimaEntrada().getIVA() == 0d ? 1d : produto.getUltimaEntrada().getIVA()) / 1d * ((produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0d ? 1d : produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional()) / 1d) + 1d) * ((produto.getUltimaEntrada().getReducaoBaseIVA() == 0d ? 1d : produto.getUltimaEntrada().getReducaoBaseIVA()) / 1d) * (produto.getUltimaEntrada().getAliqICMS1() / 1d) - produto.getUltimaEntrada().getBaseICMS() * (produto.getUltimaEntrada().getAliqICMS2() / 1d);

                if (vlrEntInicial < 0) {
                    vlrEntInicial = 0;
                }

                vlrEntFinal = produto.getUltimaEntrada().getCustoNFSemSTGuia() * ((produto.getUltimaEntrada().getIVA() == 0d ? 1d : produto.getUltimaEntrada().getIVA()) / 1d * ((produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0d ? 1d : produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional()) / 1d) + 1d) * ((produto.getUltimaEntrada().getReducaoBaseIVA() == 0d ? 1d : produto.getUltimaEntrada().getReducaoBaseIVA()) / 1d) * (produto.getUltimaEntrada().getAliqICMS1() / 1d) - produto.getUltimaEntrada().getValorFreteConhecimento() * (produto.getUltimaEntrada().getPercAliqExternaGuia() / 1d);
                vlrEntFinal = vlrEntFinal < 0 ? 0 : vlrEntFinal;
            }

            // The guide part counts only when guide ST is positive. When neither cost is positive,
            // both entry values stay 0 and the full last-entry ST is used.
            valorSimplificado = (produto.getUltimaEntrada().getValorST() - vlrEntInicial) + (produto.getUltimaEntrada().getValorSTGuia() > 0 ? produto.getUltimaEntrada().getValorSTGuia() - vlrEntFinal : 0);

            valorSimplificado = valorSimplificado < 0 ? 0 : valorSimplificado;

            valorSimplificado = norvavan.android.Data.Utilities.Math.round(valorSimplificado, 6, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
            // A zero table price leaves razaoST at 0 and avoids dividing by zero.
            if (produto.getPrecoTabela() != 0) {
                razaoST.value = norvavan.android.Data.Utilities.Math.round(valorSimplificado / produto.getPrecoTabela(), 6, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
            }
            produto.setReducaoSimplesNacional(true);
            return valorSimplificado;
        }

        if (CalcularSTProxy.isIsentoST(pedido, produto)) {
            return 0d;
        }

        // ST pela pauta ou pelo IVA original sobre o preço de saída
        vlrPautaST = produto.getTributacao().getSt().getValorPauta() * produto.getFatorEmbalagemAtual();
        // IPI must be taken from vlrSaida before it is swapped for the price plus IPI below.
        vlrEntIPI = CalcularIPIProduto(produto, pedido, vlrSaida);

        // By default the entry value is the price before IPI is added.
        vlrEntInicial = produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST() ? produto.getValorUltimaEntradaMes() : vlrSaida;

        if (!Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(pedido, produto))) {
            vlrSaida = produto.getPrecoSemImpostos() + vlrEntIPI;
        }

        // The last-entry cost overrides apply only when branch and client are in the same UF.
        if (pedido.getFilial().getEndereco().getUf().equals(pedido.getCliente().getEndereco().getUf())) {
            if (produto.getTributacao().getSt().isUsarValorUltEntradaBaseST()) {
                vlrSaida = produto.getCustoNotaFiscalSemSt_St();
            }
            if (produto.getTributacao().getSt().isUsarValorUltEntradaBaseST2()) {
                vlrEntInicial = produto.getCustoNotaFiscalSemSt_St();
            }
        }

        // These write back into the product's tributacao, so a zero reduction or credit becomes 1
        // for every later caller too.
        if (produto.getTributacao().getSt().getPercReducaoBaseCalculo() == 0d) {
            produto.getTributacao().getSt().setPercReducaoBaseCalculo(1d);
        }
        if (produto.getTributacao().getSt().getPercCreditoVendasSimplesNacional() == 0d) {
            produto.getTributacao().getSt().setPercCreditoVendasSimplesNacional(1d);
        }

        // A nonzero pauta replaces the IVA formula. Example: vlrSaida 100, IVA 0.4, reduction 1,
        // ICMS1 0.18 gives 25.2, and vlrEntInicial 100 at ICMS2 0.12 takes off 12, leaving 13.2.
        precoTabelaSTCalculado = CalculoArredondamento((vlrPautaST == 0d ? vlrSaida * (produto.getTributacao().getSt().getPercIVAOriginal() / 1d + 1d) * (produto.getTributacao().getSt().getPercReducaoBaseCalculo() / 1d) * (produto.getTributacao().getSt().getAliquotaICMS1() / 1d) : vlrPautaST * (produto.getTributacao().getSt().getAliquotaICMS1() / 1d)) - vlrEntInicial * (produto.getTributacao().getSt().getAliquotaICMS2() / 1d), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoST());

        precoTabelaSTCalculado = precoTabelaSTCalculado < 0 ? 0 : precoTabelaSTCalculado;

        precoTabelaComVlrST.value = produto.getPrecoSemImpostos() + precoTabelaSTCalculado;

        if (pedido.getFilial().isCalcularIpiVenda()) {
            precoTabelaComVlrST.value = precoTabelaComVlrST.value + vlrEntIPI;
        }

        precoTabelaComVlrST.value = norvavan.android.Data.Utilities.Math.round(precoTabelaComVlrST.value, pedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

        // For a Simples Nacional client using price without tax, this returns the difference even
        // when it is zero or negative.
        if ((produto.getPrecoTabela() < precoTabelaComVlrST.value) ||
                (pedido.getCliente().getConfiguracoes().isSimplesNacional() && pedido.getConfiguracoes().isUsaPrecoVendaSemImposto())) {
            return (precoTabelaComVlrST.value - produto.getPrecoTabela());
        }
        return 0d;
    }

    public final AutorizacaoVenda carregarAutorizacaoDeVendaProduto(Pedido pedido, Produto produto, Double quantidadeInformada) {
        // The authorization number is sent only when no quantity is given. An explicit quantity
        // replaces the product's own quantity and drops the number.
        AutorizacaoVenda autorizacaoVenda = oProdutosDAL.CarregarAutorizacaoDeVendaProduto(
                pedido.getCliente().getCodigo(),
                pedido.getRepresentante().getCodigo(),
                pedido.getPlanoPagamento().getPrazoMedio(),
                pedido.getPlanoPagamento().getCodigo(),
                produto.getCodigo(),
                pedido.getFilial().getCodigo(),
                quantidadeInformada != null ? quantidadeInformada.doubleValue() : produto.getQuantidade(),
                (quantidadeInformada == null && produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) ? Long.valueOf(produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()) : null
        );
        return autorizacaoVenda;
    }

        /**
         * Returns the order's item with prices reset when it is found there, otherwise the product
         * from the DAL. Returns null when neither has it. Taxation and price problems are raised
         * as exceptions.
         */
        public Produto CarregarProduto(Pedido objPedido, int Codigo, Integer CodigoPrincipal,
                                       Double pQuantidade, Boolean pCalculartabelapreco, Boolean pSemCadastro,
                                       EmbalagemProduto pEmbalagem, Long CodigoBarras, Boolean pIgnoraCalculo,
                                       Boolean pProdutoEmPedido, Boolean pProdutoEmEdicao, Boolean pAplicarCampanha,
                                       boolean pCancelouQuestionamento,
                                       boolean pAplicandoTaxasCarcaca,boolean pAplicaEmbalagemNaQuantidade,
                                       boolean pManterDescontoInformado, boolean pIgnorarTabelaPreco) throws BLLGeneralException {

            //Verificar se é produto sem cadastro
            //se for, utilizar variavel codigo para incluir no pedido
            boolean vIsentoIPI = false;
            boolean vIsentoST = false;
            boolean vProdutoSemCadastro = objPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? (objPedido.getConfiguracoes().getCodigoProdutoSemCadastro() == Codigo) : false;
            Produto oProduto = null;
            // True when no packaging was passed. It is overwritten on every call.
            isFromAbrirProduto = pEmbalagem == null;

            //Produto já no pedido, sem chave tripla ativa
            boolean vBuscarProdutoSemChaveTripla = !(objPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !objPedido.getConfiguracoes().isTruncarItemPedido() || !pProdutoEmPedido || pSemCadastro);

            // Triple-key case: the order is searched for the item only when it is already in the
            // order, not sem-cadastro, and not being edited.
            boolean vBuscarProdutoNoPedido = (!pProdutoEmEdicao && objPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !objPedido.getConfiguracoes().isTruncarItemPedido())
                    && pProdutoEmPedido
                    && !pSemCadastro;


            // Taken together, the order is searched first. The DAL load below runs only when this
            // lookup is skipped or returns nothing.
            if ((!vProdutoSemCadastro && (!pSemCadastro) && vBuscarProdutoSemChaveTripla) || vBuscarProdutoNoPedido) {
                Pedidos pedidos = new Pedidos();

                ProdutoBase produtoBase = new ProdutoBase(Codigo,
                        CodigoBarras == null ? (pEmbalagem == null ? 0L : pEmbalagem.getCodBarras()) : CodigoBarras.longValue(),
                        CodigoPrincipal == null ? 0 : CodigoPrincipal.intValue());

                    oProduto =  pedidos.obterProdutoPedido(objPedido, produtoBase,false);
                pedidos.Dispose();
            }

            if (oProduto != null){

                oProduto = UtilFuncoes.clonar(oProduto, Produto.class);

                // Informed prices take precedence over the stored ones wherever they are set.
                oProduto.setPrecoVenda(oProduto.getPrecoVendaInformado() != null ? oProduto.getPrecoVendaInformado() : oProduto.getPrecoVenda());
                oProduto.setPrecoTabela(oProduto.getPrecoTabelaInformado() != null ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela());
                oProduto.setPrecoBase(oProduto.getPrecoBaseInformado() != null ? oProduto.getPrecoBaseInformado() : oProduto.getPrecoBase());
                oProduto.setPrecoTabelaBase(oProduto.getPrecoTabelaBaseInformado() != null ? oProduto.getPrecoTabelaBaseInformado() : oProduto.getPrecoTabelaBase());

                if (objPedido.getFilial().isUtilizaAliquotaReduzidaValoresPautados() && (oProduto.getTributacao().getSt().getValorPauta() > 0)){
                    if (oProduto.getPrecoVenda() != oProduto.getPrecoVendaExibicao()){


                        //Caso seja utilizado aliquota rerudiza e utilize valor pautado calcula o desconto aplicado.
                        oProduto.setPercDescontoInformado(norvavan.android.Data.Utilities.Math.round(oProduto.getPercDescontoSemImpostos()*100,
                                objPedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));

                    }
                }

                // With the triple key active and no truncation, an item opened for editing is
                // marked as not in edit. In every other case it is marked in edit.
                if (pProdutoEmEdicao && objPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !objPedido.getConfiguracoes().isTruncarItemPedido()){
                    oProduto.setProdutoEmEdicao(false);
                } else {
                    oProduto.setProdutoEmEdicao(true);
                }


                // The cancelled-question flag is only taken from the caller when the edit flag
                // ended up false.
                if (!oProduto.isProdutoEmEdicao()){
                    oProduto.setCancelouQuestionamentoPolitica(pCancelouQuestionamento);
                }

                // The quantity held in the order is in units. It is turned back into multiples
                // here, e.g. 12 with multiple 6 gives 2.
                if (oProduto.isUsaMultiploQtde())
                    oProduto.setQuantidade(oProduto.getQuantidade() / oProduto.getMultiplo());

                DefinePrecosIniciais(objPedido, oProduto, pQuantidade == null ? oProduto.getQuantidade() : pQuantidade,pCalculartabelapreco);
            }

            if (oProduto == null) {
                boolean pRestringirFornecedores = objPedido.getConfiguracoes().isRestringirFornecedoresPorUsuario();
                oProduto = oProdutosDAL.CarregarProduto(objPedido.getFilial(),
                        objPedido.getNumRegiao(),
                        objPedido.getPlanoPagamento().getIndicePrazo(),
                        Codigo,
                        CodigoPrincipal,
                        objPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !objPedido.getConfiguracoes().isTruncarItemPedido() ||
                        (objPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? objPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == Codigo,
                        objPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                        objPedido.getRepresentante().getCodigo(),
                        objPedido.getRepresentante().isReStringeFornecedores(),
                        objPedido.getFilial().isUtilizaEstoqueDepositoFechado(),
                        objPedido.getConfiguracoes().getCodigoDistribuicao(),
                        CodigoBarras,
                        pRestringirFornecedores,
                        objPedido.isBroker()
                );

                if (oProduto != null) {

                    if (pAplicarCampanha && pIgnorarTabelaPreco){
                        oProduto.setDescontoCampanhaAplicadoComZero(true);
                    }

                    oProduto.setAplicandoTaxasCarcaca(pAplicandoTaxasCarcaca);

                    oProduto.setCancelouQuestionamentoPolitica(pCancelouQuestionamento);

                    oProduto.setNumeroCasasDecimais(objPedido.getConfiguracoes().getNumCasasDecimaisVenda());
                    oProduto.setFiliaisRetira(oProdutosDAL.ListarFiliaisRetira(App.getUsuario().getId(), objPedido.getFilial().getCodigo(), oProduto.getCodigo(),  (oProduto.getEmbalagemSelecionada() != null) ? oProduto.getEmbalagemSelecionada().getFator() : 1,objPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente()));


                    String vFilialRetiraPadrao = objPedido.getConfiguracoes().getDefineFilialRetiraPadrao();

                    // Reset on every load. It stays FALSE unless the default branch is found
                    // below.
                    vContemFilialPadrao = Boolean.FALSE;
                    // "0" disables the default pickup branch, and it is applied only for branches
                    // using the closed deposit. The default is assigned only if it appears among
                    // the product's pickup branches.
                    if (!"0".equals(vFilialRetiraPadrao) && objPedido.getFilial().isUtilizaEstoqueDepositoFechado()) {
                        for (FilialRetira filialRetiraAtual : oProduto.getFiliaisRetira()) {
                            if (filialRetiraAtual.getCodigo().equals(vFilialRetiraPadrao)) {
                                vContemFilialPadrao = Boolean.TRUE;
                            }
                        }

                        if (vContemFilialPadrao) {
                            oProduto.setFilialRetira(vFilialRetiraPadrao);
                        }
                    }

                    if (objPedido.getFilial().isUsaVendaPorGrade()){
                        oProduto.setFilhos(carregarProdutosFilhos(oProduto));
                    }

                    //Custo dos produtos
                    CarregarCustosProduto(objPedido, oProduto);

                    // Must follow CarregarCustosProduto: sem-cadastro products always carry zero
                    // costs, overriding what was just loaded.
                    if (vProdutoSemCadastro) {
                        oProduto.setSemCadastro(true);
                        oProduto.setCustoContabil(0);
                        oProduto.setCustoFinanceiro(0);
                        oProduto.setCustoFinanceiroEstoque(0);
                        oProduto.setCustoReal(0);
                        oProduto.setCustoReposicao(0);
                    }

                    // For a basket ("CB") whose price the DAL does not supply, the price is built
                    // from its items as the sum of table price × quantity. For example, 10.00×2
                    // plus 5.00×3 gives 35.00.
                    if (oProduto.getTipoMercadoria().equals("CB")){
                        if (!oProdutosDAL.CarregarProdutoCesta(oProduto, objPedido.getFilial().getCodigo(), objPedido.getNumRegiao(), objPedido.getPlanoPagamento().getIndicePrazo(), objPedido.getPlanoPagamento().getCodigo(), objPedido.getCliente().getCodigo(), objPedido.getCliente().getCodigoPrincipal(), objPedido.getConfiguracoes().getNumCasasDecimaisVenda())){
                            oProduto.setPrecoCestaMontada(false);

                            double vPrecoTabelaCesta = 0;

                            List<Produto> ListprodutosDentroDaCesta = oProdutosDAL.listarProdutosDentroDaCesta(oProduto.getCodigo());
                            // Starts true and stays true only if every successfully priced item
                            // has a fixed price.
                            oProduto.setPrecoFixo(true);
                            for(Produto produtoCestaAtual : ListprodutosDentroDaCesta){
                                produtoCestaAtual.setMontandoCesta(true);
                                Produto produtoCestaCarregado = produtoCestaAtual;
                                // An item whose pricing throws is only logged. It adds nothing to
                                // the total and does not clear the fixed-price flag, but its
                                // kit-open flag is still read from the unpriced instance.
                                try {
                                    produtoCestaCarregado = listarPrecificacoesProduto(objPedido, produtoCestaAtual, produtoCestaAtual.getCodigoBarras());
                                    if (!produtoCestaCarregado.isPrecoFixo())
                                        oProduto.setPrecoFixo(false);
                                    vPrecoTabelaCesta += (produtoCestaCarregado.getPrecoTabela() * produtoCestaCarregado.getQuantidade());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                if (produtoCestaCarregado.isKitOpen() && !oProduto.isKitOpen()){
                                    oProduto.setKitOpen(true);
                                }
                            }

                            oProduto.setPrecoTabelaIdx(vPrecoTabelaCesta);
                            oProduto.setPrecoTabela(vPrecoTabelaCesta);
                            oProduto.setPrecoVenda(vPrecoTabelaCesta);

                            oProduto.setPrecoCestaMontada(true);
                        }
                    }

                    boolean pChecarUtilizarVendaPorEmbalagemComo4CasasDecimais = objPedido.getConfiguracoes().isValidaMultDisdal();

                    // Quantity and multiple are forced to 1 for bonificação without a multiple
                    // check. The same happens when the client neither accepts fractional sales nor
                    // validates multiples, and ValidaMultDisdal is off.
                    if ((objPedido.getTipoVenda().isBonificacao() && !oProduto.isChecarMultiploVendaBonificacao()) || ((!objPedido.getCliente().getConfiguracoes().isAceitaVendaFracionada() && !objPedido.getCliente().getConfiguracoes().isValidarMultiploVenda()) && !pChecarUtilizarVendaPorEmbalagemComo4CasasDecimais)) {
                        oProduto.setQuantidade(1);
                        oProduto.setMultiplo(1);
                    }

                    // FR products never load a packaging list here.
                    if (objPedido.getUtilizaVendaPorEmbalagem() && (oProduto.getTipoEstoque() == null || !oProduto.getTipoEstoque().equals("FR"))) {
                        oProduto.setEmbalagensDisponiveis(oProdutosDAL.CarregarEmbalagensDisponiveis(oProduto, objPedido.getFilial().getCodigo(), false, objPedido.getTipoVenda().getCodigo(), false));
                        if (oProduto.getEmbalagensDisponiveis().size() == 0) {
                            oProduto.setUnidadeRest(String.valueOf(oProdutosDAL.EmbalagemRestricao()));
                            // String.valueOf on a null result yields the text "null", hence that
                            // literal check. Having no packaging only throws when a restriction
                            // unit exists and differs from the product's unit.
                            if (oProduto.getUnidadeRest() != null && !oProduto.getUnidadeRest().equals("null") && !oProduto.getUnidade().equals(oProduto.getUnidadeRest()))
                                throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrSemEmbalagemrest, oProduto.getUnidadeRest()));
                        }
                    }

                     // For FR products pQuantidade is used even when null. Otherwise it falls back
                     // to the product's own quantity. A null here is resolved again where prices
                     // are defined.
                     Double vQuantidade = ((oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR")) || pQuantidade != null) ? pQuantidade : Double.valueOf(oProduto.getQuantidade());

                    if (pManterDescontoInformado)
                        oProduto.setManterDescontoInformado(true);

                    //Definir a embalagem
                    defineEmbalagem(objPedido, oProduto, pEmbalagem, CodigoBarras, pAplicarCampanha,false, pAplicaEmbalagemNaQuantidade,false);


                    // Sale by multiple is always off for packaging sales and for FR products.
                    // Otherwise it follows the configuration.
                    if (objPedido.getUtilizaVendaPorEmbalagem() || (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR"))) {
                        oProduto.setUsaMultiploQtde(false);
                    } else {
                        oProduto.setUsaMultiploQtde(objPedido.getConfiguracoes().isUsarMultiploQte());
                    }

                    CarregarEstoqueDisponivelProduto(objPedido, oProduto, (oProduto.getFilialRetira() != null && !oProduto.getFilialRetira().isEmpty()) ? oProduto.getFilialRetira() : objPedido.getFilial().getCodigo());
                    CarregarEstoqueContabil(objPedido, oProduto, ((oProduto.getFilialRetira() != null) ? oProduto.getFilialRetira() : objPedido.getFilial().getCodigo()));
                    CarregarEstoqueContabilListaSimples(oProduto, oProduto.getFilial());
                    DefinePrecosIniciais(objPedido, oProduto, vQuantidade == null ? oProduto.getQuantidade() : vQuantidade,pCalculartabelapreco);

                    if (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR")) { //Parâmetros para frios, caso produto seja frios
                        // FR products need a nonzero piece weight and master gross weight.
                        if (oProduto.getPesoPeca() == 0.0 || oProduto.getPesoBrutoMaster() == 0.0)
                            throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoCarregarParamProdutosFrios));
                    }

                    //Validação tv 20 para item frios
                    if (objPedido.getTipoVenda().getCodigo() == 20 && ("FR".equals(oProduto.getTipoEstoque()))) {
                        throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoCarregarTv20Frios));
                    }

                    if (objPedido.isBroker() && !oRegioesBLL.isTabelaPrecoValida(objPedido.getNumRegiao(), Codigo)) {
                        throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoTabelaPrecoNaoVigente, objPedido.getNumRegiao()));
                    }

                    //Validações de preço do produto
                    if (oProduto.getPrecoTabela() == 0 && !objPedido.isPedidoGarantia()) {
                        throw new PriceNotFoundException(App.getAppContext().getString(R.string.ErrProdutoPrecoInvalido));
                    }

                    TributacaoProduto tributacaoProduto = ObterTributacaoProduto(objPedido, oProduto);

                    // This check runs after ObterTributacaoProduto. It only throws when the client
                    // has at least one delivery address and none is chosen.
                    if (App.getPedido().getConfiguracoes().isUtilizaTributacaoPorEnderecoEntrega() && objPedido.getEnderecoEntrega() == null && objPedido.getCliente().getEnderecosEntrega().size() > 0){
                        throw new TaxationNotFoundException("Identificamos que não foi selecionado um endereço de entrega para o pedido.\nFavor selecionar um endereço de entrega para carregar a tributação do produto.");
                    }

                    // Guarantee orders never fail for missing taxation; they get an empty
                    // TributacaoProduto instead.
                    if (tributacaoProduto == null && !objPedido.isPedidoGarantia()) {
                        if ((!objPedido.getConfiguracoes().isUsarTributacaoPorUF())){
                            throw new TaxationNotFoundException(App.getAppContext().getString(R.string.ErrCarregarTributacaoUF));
                        }
                        else {
                            throw new TaxationNotFoundException(App.getAppContext().getString(R.string.ErrCarregarTributacao));
                        }
                    }
                    else if (tributacaoProduto == null && objPedido.isPedidoGarantia()){
                        tributacaoProduto = new TributacaoProduto();
                    }

                    // Must run before setTributacao below, which replaces the old tributacao. A
                    // positive ST entry value from it is carried into the new one.
                    if (oProduto.getTributacao().getSt().getValorSTEntrada() > 0){
                        tributacaoProduto.getSt().setValorSTEntrada(oProduto.getTributacao().getSt().getValorSTEntrada());
                    }

                    oProduto.setTributacao(tributacaoProduto);

                    // The variable overrides below apply only when the calculation engine flag is
                    // set.
                    if (oProduto.getTributacao().getSt().isUtilizamotorcalculo()){

                        vIsentoST = CalcularSTProxy.isIsentoST(objPedido, oProduto) || isentaSTporRamoAtiv(oProduto, objPedido) ;

                        vIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(objPedido, oProduto));


                        // ST exemption zeroes the ICMS, IVA, base reduction and FECP variables
                        // before the formula is filled.
                        if (vIsentoST) {
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[ALIQICMS1TAB]", "0.0");
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[ALIQICMS2TAB]", "0.0");
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[IVATAB]", "0.0");
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[PERCBASEREDST]", "0.0");
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[PERCBASERED]", "0.0");
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[ALIQICMSFECP]", "0.0");

                        } else if (objPedido.getCliente().getConfiguracoes().isFonteST() && objPedido.getCliente().getConfiguracoes().isCalculaST()
                                && ((oProduto.getTributacao().getSt().isUtilizavalorstfonte() || (oProduto.getTributacao().getSt().getAliquotaICMS1Fonte() > 0 && oProduto.getTributacao().getSt().getAliquotaICMS2Fonte() > 0 && oProduto.getTributacao().getSt().getPercIVAFonte() > 0)))) {
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[ALIQICMS1TAB]", String.valueOf(oProduto.getTributacao().getSt().getAliquotaICMS1Fonte() * 100));
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[ALIQICMS2TAB]", String.valueOf(oProduto.getTributacao().getSt().getAliquotaICMS2Fonte() * 100));
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[IVATAB]", String.valueOf(oProduto.getTributacao().getSt().getPercIVAFonte() * 100));

                            // Rates come as fractions and are stored as percent strings, e.g. 0.18
                            // becomes "18.0". A base reduction of 0 is written as 100.0, meaning
                            // the full base is used. PERCBASERED and ALIQICMSFECP are not changed
                            // in this branch.
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[PERCBASEREDST]", String.valueOf(oProduto.getTributacao().getSt().getPercReducaoBaseCalculoFonte() != 0.0 ? oProduto.getTributacao().getSt().getPercReducaoBaseCalculoFonte() * 100 : 100.0));

                        }


                        // IPI exemption zeroes the rate, the pauta value and the per-kg IPI.
                        if (vIsentoIPI) {
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[PERCIPIVENDATAB]", String.valueOf(0.0));
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[VLPAUTAIPIVENDATAB]", String.valueOf(0.0));
                            oProduto.getTributacao().getVariaveisTributacaoVenda().put("[VLIPIPORKGVENDATAB]", String.valueOf(0.0));
                        }

                        if (oProduto.getTributacao() != null && oProduto.getTributacao().getFormula() != null && !oProduto.getTributacao().getFormula().isEmpty()) {

                            try {
                                // This compares strings, so it only matches the exact text "0.0".
                                // Values written in this method through String.valueOf(double)
                                // meet that (0.0 * 100 gives "0.0"), but a value stored as "0" or
                                // "0.00" would leave FECP untouched.
                                if ("0.0".equals(oProduto.getTributacao().getVariaveisTributacaoVenda().get("[ALIQICMS1TAB]")) && "0.0".equals(oProduto.getTributacao().getVariaveisTributacaoVenda().get("[ALIQICMS2TAB]"))) {
                                    oProduto.getTributacao().getVariaveisTributacaoVenda().put("[ALIQICMSFECP]", "0.0");
                                }

                                // The stored formula is encrypted; it is decrypted first and the
                                // variables filled above are then substituted into it. A
                                // decryption failure becomes a TaxationNotFoundException, so
                                // callers see it as missing taxation.
                                oProduto.getTributacao().setFormulaSubstituida(MaxFormulas.Companion.getFormulaImpostos(new Seguranca().descriptografar(oProduto.getTributacao().getFormula()), oProduto.getTributacao().getVariaveisTributacaoVenda()));
                            } catch (Seguranca.SegurancaException e) {
                                throw new TaxationNotFoundException("Não foi possível ler a Formula.");
                            }
                        }

                    }

                    // For ICMS sharing, destination taxation is looked up by destination UF and ST
                    // code. Guarantee orders get an empty one instead of an error.
                    if (objPedido.isPartilhaIcms()) {
                        ParametroCalcularPartilha oParametro = ParametroFactory.construirParamentroCalcularPartilha(objPedido);
                        TributacaoProduto vTributacaoDestino = oProdutosDAL.carregarTributacaoPartilhaDestino(oParametro.getUfDestrino(), oProduto.getTributacao().getCodST());
                        if (vTributacaoDestino == null && !objPedido.isPedidoGarantia()) {
                            throw new TaxationNotFoundException(App.getAppContext().getString(R.string.ErrCarregarTributacaoPartilha));
                        }
                        else if (vTributacaoDestino == null && objPedido.isPedidoGarantia()){
                            vTributacaoDestino = new TributacaoProduto();
                        }
                        oProduto.setTributacaoDestino(vTributacaoDestino);
                    }

                    //Carregar as politicas de desconto
                    CarregarPoliticasDeDesconto(objPedido, oProduto);
                    DefinePoliticaDescontoValorVigente(objPedido, oProduto, oProduto.getQuantidade());

                    //Carrega a política de preço fixo
                    if (!objPedido.getTipoVenda().isBonificacao() || (objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().isValidarPrecoVendaBonificacao())) {
                        Long pCodBarras = objPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() && oProduto.getEmbalagemSelecionada() != null ? Long.valueOf(oProduto.getEmbalagemSelecionada().getCodBarras()) : CodigoBarras;

                        oProduto.getPoliticasComerciais().setPoliticaPrecoFixo(oProdutosDAL.CarregarPoliticaPrecoFixo(oProduto.getPoliticasComerciais(),
                                objPedido.getNumRegiao(),
                                objPedido.getPlanoPagamento().getPrazoMedio(),
                                objPedido.getPlanoPagamento().getCodigo(),
                                objPedido.getCliente().getCodigo(),
                                objPedido.getCliente().getCodigoPrincipal(),
                                oProduto.getCodigo(),
                                oProduto.getCodigoPrincipal(),
                                objPedido.getRepresentante().getCodigo(),
                                objPedido.getCliente().getPraca().getCodigo(),
                                objPedido.getRepresentante().getSupervisor().getCodigo(),
                                objPedido.getOrigemPedido(),
                                objPedido.getCliente().getRamoAtividade().getCodigo(),
                                objPedido.getFilial().getCodigo(),
                                objPedido.getCliente().getCodigoRede(),
                                objPedido.getCliente().getClasseVenda(),
                                pCodBarras
                        ));
                    }

                    if (objPedido.getConfiguracoes().isUsarDescontoPorQuantidade())
                        oProduto.getPoliticasComerciais().setListaPoliticasDescontoPorQuantidade(
                                oProdutosDAL.CarregarPoliticasDescontoPorQuantidade(
                                        oProduto.getCodigo(),
                                        oProduto.getCodigoPrincipal(),
                                        objPedido.getPlanoPagamento().getPrazoMedio(),
                                        objPedido.getNumRegiao(),
                                        objPedido.getCliente().getPraca().getCodigo(),
                                        objPedido.getFilial().getCodigo(),
                                        objPedido.getPlanoPagamento().getCodigo(),
                                        objPedido.getRepresentante().getTipoVendedor(),
                                        objPedido.getCliente().getCodigo(),
                                        objPedido.getCliente().getConfiguracoes().getTipoFJ(),
                                        objPedido.getCliente().getCodigoPrincipal(),
                                        objPedido.getCliente().getClasseVenda(),
                                        oProduto.getCategoria().getCodigo(),
                                        oProduto.getSubCategoria().getCodigo(),
                                        objPedido.getCliente().getCodigoRede(),
                                        objPedido.getCliente().getRamoAtividade().getCodigo(),
                                        objPedido.getCliente().getConfiguracoes().isSimplesNacional(),
                                        oProduto.getClasse(),
                                        oProduto.getFornecedor().getCodigo(),
                                        oProduto.getSecao().getCodigo(),
                                        oProduto.getDepartamento().getCodigo(),
                                        objPedido.getOrigemPedido()));

                    //Carregar campanhas de desconto
                    oProduto.getPoliticasComerciais().setListaCampanhasDesconto(oProdutosDAL.CarregarCampanhasDeDesconto(oProduto.getPoliticasComerciais(), oProduto.getCodigo(), oProduto.getCodigoPrincipal(), objPedido.getFilial().getCodigo(), objPedido.getRepresentante().getCodigoDistribuicao(), objPedido.getNumRegiao(), objPedido.getCliente().getRamoAtividade().getCodigo(), objPedido.getRepresentante().getSupervisor().getCodigo(), objPedido.getRepresentante().getCodigo(), objPedido.getCliente().getCodigo(), objPedido.getCliente().getCodigoPrincipal(), objPedido.getPlanoPagamento().getCodigo(), objPedido.getCliente().getCodigoRede()));
                    oProduto.getPoliticasComerciais().setComboContinuo(carregarComboContinuo(objPedido.getCliente().getCodigo(), oProduto.getCodigo()));
                    oProduto.getPoliticasComerciais().setPossuiCampanhaSQP(oProdutosDAL.carregarCampanhaDeDescontoSQP(oProduto.getCodigo()));

                    ComboContinuo vComboTipoL = carregarTerceiroComboTipoL(objPedido.getFilial().getCodigo(), oProduto.getCodigo());

                    // The type-L combo is used when there is no combo. It replaces the existing
                    // one when it offers a higher discount or when the existing one is a
                    // third-party combo.
                    if (oProduto.getPoliticasComerciais().getComboContinuo() == null)
                        oProduto.getPoliticasComerciais().setComboContinuo(vComboTipoL);

                    else if (vComboTipoL != null && (oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto() < vComboTipoL.getPercDesconto() || oProduto.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()))
                        oProduto.getPoliticasComerciais().setComboContinuo(vComboTipoL);

                    if(pEmbalagem != null){
                            // Applied with different flags than the first call, so the caller's
                            // packaging wins after policies are known.
                            defineEmbalagem(objPedido, oProduto, pEmbalagem, CodigoBarras, false,true, pAplicaEmbalagemNaQuantidade,false);
                    }

                    // Definir os valores para o produto
                    defineValoresIniciaisDoProduto(oProduto, objPedido, vQuantidade, CodigoBarras, pIgnoraCalculo, pAplicarCampanha, pAplicaEmbalagemNaQuantidade);

                    oProduto.getPoliticasComerciais().setPoliticaAutorizacaoVenda(carregarAutorizacaoDeVendaProduto(objPedido, oProduto, null));

                }
            }
            else{
                // An item taken from the order keeps its prices. Discount policies are reloaded
                // only for orders originating from a quote.
                oProduto.setPreviamenteInseridoPedido(true);

                    if (!pProdutoEmPedido)
                        oProduto.setCancelouQuestionamentoPolitica(pCancelouQuestionamento);

                    //Definir uma embalagem para o produto
                    defineEmbalagem(objPedido, oProduto, pEmbalagem != null ? pEmbalagem : oProduto.getEmbalagemSelecionada(), CodigoBarras,false,true, false,false);

                    if (objPedido.isOrigemOrcamento())
                        CarregarPoliticasDeDesconto(objPedido, oProduto);

                    DefineProcessoFrios(oProduto, pQuantidade, pIgnoraCalculo); //Processo frios

                    CarregarEstoqueDisponivelProduto(objPedido, oProduto, (oProduto.getFilialRetira() != null && !oProduto.getFilialRetira().isEmpty()) ? oProduto.getFilialRetira() : objPedido.getFilial().getCodigo());

                    CarregarEstoqueContabil(objPedido, oProduto, null);
                    CarregarEstoqueContabilListaSimples(oProduto, oProduto.getFilial());
            }

            if (oProduto != null) {

                // For sale type 11 the quantity is made non-negative.
                if (objPedido.getTipoVenda().getCodigo() == 11 ){
                    oProduto.setQuantidade(java.lang.Math.abs(oProduto.getQuantidade()));
                }

                if (objPedido.getConfiguracoes().isExibeEstoqueFilial()){
                    //Carregar informações adicionais
                    oProduto.setListEstoqueFilial(obterEstoqueFiliais(oProduto.getCodigo(), objPedido.getCodUsuario()));
                }

                if (objPedido.getConfiguracoes().isExibeValidadeProdutoWMS()){
                    //Carregar informações de validade de produtos WMS
                        oProduto.setListValidadeProdutosWMS(obterValidadeProdutoWMS(oProduto.getCodigo()));
                }

                if (objPedido.getConfiguracoes().isExibeCampanhaPontos()){
                    oProduto.setListcampanhasponto(obterCampanhasPontuacao(oProduto.getCodigo()));
                }

                // Runs for both the order-item path and the DAL path, after stock, packaging and
                // taxation are set.
                CalcularImpostosProduto(objPedido, oProduto);

                oProduto.setAplicadoFatorFrios(false);

                //Validação pTabela
                if ((objPedido.getConfiguracoes().isValidarPtabelaPctabPr() && !objPedido.isPedidoGarantia()) && oProduto.getpTabela() <= 0){
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoCarregarPtabelaMenorque0));
                }
                // A null setting defaults to true. Any exception leaves the flag as it was.
                try {
                    Boolean vUsarConversaoEmbalagem = objPedido.getConfiguracoes().isConverterFatorEmbalagem();
                    oProduto.setConverterFatorEmbalagem(vUsarConversaoEmbalagem == null ? Boolean.TRUE : vUsarConversaoEmbalagem);
                } catch (Exception e) {

                }
            }
            // PMC by UF is loaded only when the client's UF is not empty. The flag is read from
            // App's order configuration.
            if (oProduto != null && App.getConfiguracoesPedido().isUtilizapmcuf() && !Primitives.IsNullOrEmpty(objPedido.getCliente().getEndereco().getUf())){
                oProduto.setPrecoMaximoConsumidor(oProdutosDAL.CarregarPMCporUF(oProduto.getCodigo(), objPedido.getCliente().getEndereco().getUf()));
            }
            return oProduto;
        }

/**
 * Método que retorna a filial de onde será retirado o produto.<br>
 * Em pedidos do tipo de venda 11, sem a configuração PERMITE_RETIRA_DIFERENTE_TV11,<br>
 * a filial de retirada deve ser a mesma do pedido.
 * @param pedido
 * @param produto
 * @return código da filial de retirada ou, se não houver, o código da filial do pedido.
 */
public String getFilialRetiraDisponivel(Pedido pedido, Produto produto){
	
	boolean pedidoMesmoCodigoFilialRetira = false;
	
	// Sale type 11 without PERMITE_RETIRA_DIFERENTE_TV11 (false when unset) restricts pickup to
	// the order's filial. It also disables the fallback to the first listed filial.
	pedidoMesmoCodigoFilialRetira =  pedido.getTipoVenda().getCodigo() == 11
			&& !Configuracoes.ObterConfiguracaoBoolean(
					OrigemConfiguracoes.SelraTia,
					"PERMITE_RETIRA_DIFERENTE_TV11",
					Boolean.FALSE);
	
	String filialRetiraSelecionada = null;
	
	if (produto.getFilialRetira() != null
			&& produto.getFiliaisRetira() != null 
			&& produto.getFiliaisRetira().size() > 0){
		// The loop only confirms that the product's chosen pickup filial appears in its list.
		// Under the restriction, a match can still leave the selection null.
		for (int i = 0; i < produto.getFiliaisRetira().size(); i++) {
			if (produto.getFiliaisRetira().get(i).getCodigo().equals(produto.getFilialRetira())){
				if (pedidoMesmoCodigoFilialRetira){
					if (produto.getFilialRetira() == pedido.getFilial().getCodigo()) {
						filialRetiraSelecionada = produto.getFilialRetira();
						break;
					}
				} else {
					filialRetiraSelecionada = produto.getFilialRetira();
					break;
				}
			}
		}
	}
	
	// Without a match, the first filial in the list is used, but only when pickup is unrestricted.
	if (filialRetiraSelecionada == null 
			&& produto.getFiliaisRetira() != null
			&& produto.getFiliaisRetira().size() > 0 
			&& !pedidoMesmoCodigoFilialRetira)
		filialRetiraSelecionada = produto.getFiliaisRetira().get(0).getCodigo();
	
	// A null or empty choice falls back to the order's filial.
	if (filialRetiraSelecionada == null || filialRetiraSelecionada.isEmpty())
		return pedido.getFilial().getCodigo();
	
	return filialRetiraSelecionada;
}

/**
 * Método para carregar a tabela de tributação do produto.<br/>
 * Também define a tributação de precificação do produto quando houver tributação.
* @param pedido - pedido de onde são obtidas a filial, a região e a UF utilizadas na busca.
* @param produto - referência do produto que estará recebendo a tributação  
* @return - Instância do objeto TributacaoProduto se o produto possui tributação, caso contrario retorna null.
*/
public TributacaoProduto ObterTributacaoProduto(Pedido pedido, Produto produto){
	
	TributacaoProduto tributacao;
	String codigoFilialTributacao = ObterFilialTributacao(pedido);
	String filialNf;
	
	// The order's own filial stands in when the order has no NF filial. It is used only by
	// validarFilialNfTrib.
	if(pedido.getFilialNF() == null){
		filialNf = pedido.getFilial().getCodigo();
	}else{
		filialNf = pedido.getFilialNF().getCodigo();
	}
	
	int codRegiao = pedido.getNumRegiao();
	String uf = pedido.getCliente().getEndereco().getUf();
	
	// The delivery address overrides the UF only when it has a state, the config flag is on and
	// the client has at least one delivery address. A delivery region of 0 keeps the order's
	// region.
	if (pedido.getEnderecoEntrega() != null)
		if ((pedido.getEnderecoEntrega().getEstado() != null)
				&& (pedido.getConfiguracoes().isUtilizaTributacaoPorEnderecoEntrega())) 
			if (pedido.getCliente().getEnderecosEntrega().size() > 0)
			{
				if (pedido.getEnderecoEntrega().getNumRegiao() != 0) 
					codRegiao = pedido.getEnderecoEntrega().getNumRegiao();

				uf = pedido.getEnderecoEntrega().getEstado();
			}
	
	if (pedido.getConfiguracoes().isUsarTributacaoPorUF())
	{
		// The per-UF lookup uses the product's pickup filial, or the order's filial when pickup is
		// null or empty, together with the taxation filial.
		String codigoFilial = (produto.getFilialRetira() != null && !"".equals(produto.getFilialRetira())) ? produto.getFilialRetira() : pedido.getFilial().getCodigo();
		tributacao =  oProdutosDAL.CarregarTributacaoProdutoPorEstado(produto, codigoFilialTributacao, codRegiao, uf, codigoFilial);
		// Pricing taxation is set only when a taxation is found. Otherwise the product keeps
		// whatever it had.
		if(tributacao != null){
			produto.setTributacaoPrecificacao(oProdutosDAL.CarregarTributacaoProdutoPrecificacao(tributacao, produto, codigoFilialTributacao, codRegiao, tributacao.getCodSTPrecificacao()));
		}
		
	}
	else if(!oProdutosDAL.validarFilialNfTrib(produto, filialNf)){
		// When validarFilialNfTrib returns false, the lookup uses the order's filial instead of
		// the taxation filial.
		tributacao = oProdutosDAL.CarregarTributacaoProdutoPorRegiao(produto, pedido.getFilial().getCodigo(), codRegiao);
		if(tributacao != null){
			produto.setTributacaoPrecificacao(oProdutosDAL.CarregarTributacaoProdutoPrecificacao(tributacao, produto, pedido.getFilial().getCodigo(), codRegiao, tributacao.getCodSTPrecificacao()));
		}
	}else {
		tributacao = oProdutosDAL.CarregarTributacaoProdutoPorRegiao(produto, codigoFilialTributacao, codRegiao);
		if(tributacao != null){
			produto.setTributacaoPrecificacao(oProdutosDAL.CarregarTributacaoProdutoPrecificacao(tributacao, produto, codigoFilialTributacao, codRegiao, tributacao.getCodSTPrecificacao()));
		}
	}	
	
	return tributacao;
}

public ArrayList<DescontoOuAcrescimoComercial> listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(Pedido pedido) {
	// Integer-valued and String-valued filters go in separate maps for the DAL.
	HashMap<String, Integer> mapCampos = new HashMap<>();
	mapCampos.put("COD_CLIENTE", pedido.getCliente().getCodigo());
	mapCampos.put("COD_RCA", pedido.getRepresentante().getCodigo());
	mapCampos.put("COD_SUPERVISOR", pedido.getRepresentante().getSupervisor().getCodigo());
	mapCampos.put("COD_NUM_REGIAO", pedido.getNumRegiao());
	mapCampos.put("COD_ATIVIDADE", pedido.getCliente().getRamoAtividade().getCodigo());
	mapCampos.put("COD_PLANO_PAGAMENTO", pedido.getPlanoPagamento().getCodigo());
	mapCampos.put("COD_REDE", pedido.getCliente().getCodigoRede());
			
	HashMap<String, String> mapCampos1 = new HashMap<>();
	mapCampos1.put("ORIGEM_PEDIDO",pedido.getOrigemPedido());
	mapCampos1.put("CLASSE_VENDA",pedido.getCliente().getClasseVenda());
	mapCampos1.put("COD_FILIAL", pedido.getFilial().getCodigo());
	mapCampos1.put("TIPO_PESSOA", pedido.getCliente().getConfiguracoes().getTipoFJ());
	
	return oProdutosDAL.listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(mapCampos, mapCampos1);
}

	/**
	 * Procura por políticas de descontos e acréscimos para um determinado produto.<br/>
	 * Caso encontre, com base nelas preenche as políticas comerciais do produto;<br/>
	 * caso contrário, remove as políticas de desconto e acréscimo do produto.<br/>
	 * @param pedido
	 * @param produto
	 */
	public void CarregarPoliticasDeDesconto(Pedido pedido, Produto produto)
	{  		
		HashMap<String, Integer> mapCampos = new HashMap<String, Integer>();
		mapCampos.put("COD_DEPARTAMENTO",produto.getDepartamento().getCodigo());
		mapCampos.put("COD_SECAO",produto.getSecao().getCodigo());
		mapCampos.put("COD_CATEGORIA",produto.getCategoria().getCodigo());
		mapCampos.put("COD_PRODUTO",produto.getCodigo());
		mapCampos.put("COD_PRODUTO_PRINCIPAL",produto.getCodigoPrincipal());
		mapCampos.put("COD_FORNECEDOR",produto.getFornecedor().getCodigo());
		mapCampos.put("COD_RCA",pedido.getRepresentante().getCodigo());
		mapCampos.put("COD_SUPERVISOR",pedido.getRepresentante().getSupervisor().getCodigo());
		mapCampos.put("COD_CLIENTE",pedido.getCliente().getCodigo());
		mapCampos.put("COD_CLIENTE_PRINCIPAL",pedido.getCliente().getCodigoPrincipal());
		mapCampos.put("COD_NUM_REGIAO",pedido.getNumRegiao());
		mapCampos.put("COD_ATIVIDADE",pedido.getCliente().getRamoAtividade().getCodigo());
		mapCampos.put("COD_SUBCATEGORIA",produto.getSubCategoria().getCodigo());
		mapCampos.put("COD_PRACA",pedido.getCliente().getPraca().getCodigo());
		mapCampos.put("COD_PLANO_PAGAMENTO",pedido.getPlanoPagamento().getCodigo());
		// The average term is truncated, so 29.9 days becomes 29.
		mapCampos.put("COD_NUM_DIAS",(int)pedido.getPlanoPagamento().getPrazoMedio());
		mapCampos.put("COD_REDE",pedido.getCliente().getCodigoRede());
		mapCampos.put("COD_MARCA", produto.getCodigoMarca());		
		
		HashMap<String, Long> mapCampos2 = new HashMap<String, Long>();
		// The auxiliary barcode key is added only with package selling and a selected package.
		// Otherwise this map stays empty.
		if(pedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() && produto.getEmbalagemSelecionada() != null){
			mapCampos2.put("COD_CODAUXILIAR",produto.getEmbalagemSelecionada().getCodBarras());
		}	
		
		HashMap<String, String> mapCampos1 = new HashMap<String, String>();
		mapCampos1.put("ORIGEM_PEDIDO",pedido.getOrigemPedido());
		mapCampos1.put("CLASSE_VENDA",pedido.getCliente().getClasseVenda());
		mapCampos1.put("AREA_ATUACAO",pedido.getRepresentante().getAreaAtuacao());
		mapCampos1.put("COD_FILIAL",pedido.getFilial().getCodigo());
		mapCampos1.put("TIPO_VENDEDOR",pedido.getRepresentante().getTipoVendedor());
		mapCampos1.put("SIMPLES_NACIONAL",pedido.getCliente().getConfiguracoes().isSimplesNacional() ? "S" : "N");
		mapCampos1.put("TIPO_PESSOA", pedido.getCliente().getConfiguracoes().getTipoFJ());
		mapCampos1.put("CLASSE_PROD", produto.getClasse());		
		
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo =	oProdutosDAL.CarregarPoliticasDescontoOuAcrescimoComercial(mapCampos, mapCampos1, mapCampos2);
			
		// A null result clears every policy. An empty list clears nothing, because the configure
		// methods only set fields and leave earlier values in place when no policy matches.
		if (listPoliticasDescontoAcrescimo != null) {					
			// Order matters here. Both methods may set the value-range list, and a non-empty list
			// from the increase side replaces the one set by the discount side.
			configurarPoliticaDeDesconto(produto, listPoliticasDescontoAcrescimo);
			configurarPoliticaDeAcrescimo(produto, listPoliticasDescontoAcrescimo);
		} else {
			removerPoliticaDeDescontoAcrescimo(produto);
		}
	}

	/**
	 * Clears the policies and the value-range list, but not the maximum percentages or the
	 * campaign flag.
	 */
	public final void removerPoliticaDeDescontoAcrescimo(Produto produto) {
		if (produto.getPoliticasComerciais() != null) {
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercial(null);
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercialAA(null);
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercialCC(null);
			produto.getPoliticasComerciais().setPoliticaDescontoComercial(null);
			produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(null);
			produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(null);
			produto.getPoliticasComerciais().setMaiorPoliticaDescontoComercial(null);
			produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(null);
			produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(null);
		}
	}

	public final void configurarPoliticaDeAcrescimo(Produto produto, List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo) {
		List<DescontoOuAcrescimoComercial> listPoliticaAA = new ArrayList<>();
		List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor = new ArrayList<>();
		List<DescontoOuAcrescimoComercial> listPoliticasPrioritarias = new ArrayList<>();
		
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
			// A percentage of zero or less marks an increase. Zero also passes the >= 0 discount
			// filters, so such a policy can serve both sides. Tiers: general-priority first, then
			// priority, then every increase policy. A lower tier is used only when the tier above
			// found nothing.
			if (politicaDescontoOuAcrescimoComercial.isPrioritariaGeral() && 
					politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)				
				listPoliticasPrioritarias.add(politicaDescontoOuAcrescimoComercial);
			
		}
		
		if(listPoliticasPrioritarias.isEmpty()){
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
				if (politicaDescontoOuAcrescimoComercial.isPrioritaria() && 
						politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)				
					listPoliticasPrioritarias.add(politicaDescontoOuAcrescimoComercial);				
			}
		}
		
		if(listPoliticasPrioritarias.isEmpty()){
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {
				if (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)
					listPoliticasPrioritarias.add(politicaDescontoOuAcrescimoComercial);
			}
		}
		
		if (listPoliticasPrioritarias.isEmpty() == false) {
			// The comparator is an inner class, so a throwaway instance is created just to build
			// it. After sorting, the first element is taken.
			Collections.sort(listPoliticasPrioritarias, new DescontoOuAcrescimoComercial().new CompararPercentualAcrescimo());
			produto.getPoliticasComerciais().setPoliticaAcrescimoComercial(listPoliticasPrioritarias.get(0));			
				
			// The automatic-application and value-range lists are built from the full list, not
			// from the selected tier.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {
				if (politicaDescontoOuAcrescimoComercial.isAplicacaoAutomatica() && 
						politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0)
					listPoliticaAA.add(politicaDescontoOuAcrescimoComercial);							
				
				if ((politicaDescontoOuAcrescimoComercial.getVlrminimo()  > 0) 
						&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0)
						&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() <= 0))
					listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);				
			}
						
			if (listPoliticaDescontoValor.isEmpty() == false) {
				produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);
			}
	
			// When present, the automatic policy also replaces the tier's first choice as the main
			// increase policy.
			if (listPoliticaAA.isEmpty() == false) {
				Collections.sort(listPoliticaAA, new DescontoOuAcrescimoComercial().new CompararPercentualAcrescimo());
				produto.getPoliticasComerciais().setPoliticaAcrescimoComercialAA(listPoliticaAA.get(0));
				produto.getPoliticasComerciais().setPoliticaAcrescimoComercial(listPoliticaAA.get(0));
			}

			// An automatic policy that changes the table price gets a maximum of 0. Any other
			// policy's own percentage becomes the maximum.
			if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null) {
				produto.getPoliticasComerciais().setPercentualMaximoAcrescimoComercial(
						produto.getPoliticasComerciais().getPoliticaAcrescimoComercial().isAplicacaoAutomatica()
								&& produto.getPoliticasComerciais().getPoliticaAcrescimoComercial().isAlteraPrecoTabela() ?
								0
								: produto.getPoliticasComerciais().getPoliticaAcrescimoComercial()
										.getPercentualDesconto());
			}
			
			// The CC increase is the first tier policy based on RCA debit/credit that changes the
			// table price and is not automatic.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasPrioritarias) {
				if (politicaDescontoOuAcrescimoComercial.isBaseDebCredRCA() && politicaDescontoOuAcrescimoComercial.isAlteraPrecoTabela() && !politicaDescontoOuAcrescimoComercial.isAplicacaoAutomatica()) {
					produto.getPoliticasComerciais().setPoliticaAcrescimoComercialCC(politicaDescontoOuAcrescimoComercial);
					break;
				}
			}
		}
	}

	public final void configurarPoliticaDeDesconto(Produto produto, List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo) {
		List<DescontoOuAcrescimoComercial> listPoliticaAA = new ArrayList<>();
		List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor = new ArrayList<>();
		
		// Sorts the caller's list in place, so the list must be mutable.
		// configurarPoliticaDeAcrescimo later runs on this same list and sees it already in
		// discount order.
		Collections.sort(listPoliticasDescontoAcrescimo, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
		
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias = carregarPoliticasDeDescontoPrioritariaGeral(listPoliticasDescontoAcrescimo, listPoliticaDescontoValor);
			
		if (listPoliticaDescontoValor.isEmpty() == false) {
			produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);				
		}			
		
		// Falls back to priority policies, then to all discount policies, only while the tier
		// above found nothing.
		if(listPoliticasDescontoPrioritarias.isEmpty()){
			listPoliticasDescontoPrioritarias = carregarPoliticasDeDescontoPrioritaria(listPoliticasDescontoAcrescimo, listPoliticaDescontoValor, !listPoliticaDescontoValor.isEmpty());		
			
			if (listPoliticaDescontoValor.isEmpty() == false) {
				produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);				
			}
		}						
		
		if(listPoliticasDescontoPrioritarias.isEmpty()){
			listPoliticasDescontoPrioritarias = carregarPoliticasDeDescontoNaoPrioritarias(listPoliticasDescontoAcrescimo, listPoliticaDescontoValor, !listPoliticaDescontoValor.isEmpty());
			
			if (listPoliticaDescontoValor.isEmpty() == false) {
				produto.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listPoliticaDescontoValor);				
			}	
		}		
		
		if (listPoliticasDescontoPrioritarias.isEmpty() == false) {
			Collections.sort(listPoliticasDescontoPrioritarias, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
			
			//Política de maior desconto sem faixa de valor.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoPrioritarias) {																												
				// The first policy in sorted order with no value range (both limits 0) that also
				// meets its stock limit becomes both the main and the largest discount.
				if (politicaDescontoOuAcrescimoComercial.getVlrminimo() == 0 && 
						politicaDescontoOuAcrescimoComercial.getVlrmaximo() == 0) {
					if (politicaDescontoOuAcrescimoComercial.getQtminestparadesc() > 0 && politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() > 0) {
						// A stock limit applies only when both limits are positive. Example:
						// minimum stock 10, applications 5, available stock 12. Quantity 3
						// qualifies, while quantity 6 moves on to the next policy in sorted order.
						if (produto.getEstoqueDisponivel() >= politicaDescontoOuAcrescimoComercial.getQtminestparadesc() &&
								produto.getQuantidade() <= politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc()) {
							produto.getPoliticasComerciais().setPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
							produto.getPoliticasComerciais().setMaiorPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
							break;
						}						
					} else {
						produto.getPoliticasComerciais().setPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
						produto.getPoliticasComerciais().setMaiorPoliticaDescontoComercial(politicaDescontoOuAcrescimoComercial);
						break;
					}																														
				}
			}												

			//Política com Aplicação Automática:
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoPrioritarias) {							
				// Automatic policies are taken regardless of value range, and a percentage of 0 is
				// included.
				if (politicaDescontoOuAcrescimoComercial.isAplicacaoAutomatica() && 
						politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {
					if (politicaDescontoOuAcrescimoComercial.getQtminestparadesc() > 0 && politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() > 0) {
						if (produto.getEstoqueDisponivel() >= politicaDescontoOuAcrescimoComercial.getQtminestparadesc() &&
								produto.getQuantidade() <= politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc()) {
							listPoliticaAA.add(politicaDescontoOuAcrescimoComercial);
						}											
					} else {
						listPoliticaAA.add(politicaDescontoOuAcrescimoComercial);
					}																														
				}								
			}
			
			if (listPoliticaAA.isEmpty() == false) {
				Collections.sort(listPoliticaAA, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
				produto.getPoliticasComerciais().setPoliticaDescontoComercialAA(listPoliticaAA.get(0));
			}
			
			//Percentual máximo de desconto da política selecionada:
			if (produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null) {				
				boolean promocaoDeMenorPreco = produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAplicacaoAutomatica() && 
						produto.getPoliticasComerciais().getPoliticaDescontoComercial().isAlteraPrecoTabela();
				// Example: an automatic 8% policy that changes the table price yields a maximum of
				// 0, while a manual 8% policy yields 8.
				double percentualMaximoDescontoComercial = promocaoDeMenorPreco ? 0 : 
						produto.getPoliticasComerciais().getPoliticaDescontoComercial().getPercentualDesconto();					
				produto.getPoliticasComerciais().setPercentualMaximoDescontoComercial(percentualMaximoDescontoComercial);
				
				// The campaign flag is only ever set to true here. Nothing in this class resets
				// it.
				if (promocaoDeMenorPreco && produto.getPoliticasComerciais().getPoliticaDescontoComercial().isPrioritariaGeral()) {
					produto.setAplicarCampanhaDescontoPrioritaria(true);
				}													
			}
									
			//Política de CC.
			for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoPrioritarias) {
				if (politicaDescontoOuAcrescimoComercial.getQtminestparadesc() > 0 && politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() > 0) {
					// These comparisons are strict, unlike the >= and <= used for the main and
					// automatic policies. With a minimum stock of 10 and available stock of 10, a
					// policy passes those checks but fails this one.
					if (produto.getEstoqueDisponivel() > politicaDescontoOuAcrescimoComercial.getQtminestparadesc() &&
							produto.getQuantidade() < politicaDescontoOuAcrescimoComercial.getQtdaplicacoesdesc() &&
							politicaDescontoOuAcrescimoComercial.isBaseDebCredRCA()) {
						produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(politicaDescontoOuAcrescimoComercial);	
						break;
					}								
				} else {
					if (politicaDescontoOuAcrescimoComercial.isBaseDebCredRCA()) {
						produto.getPoliticasComerciais().setPoliticaDescontoComercialCC(politicaDescontoOuAcrescimoComercial);
						break;
					}
				}																									
			}			
		}
	}

	public List<ProdutoFilho> carregarProdutosFilhos(Produto produto) {
		return oProdutosDAL.CarregarProdutosFilhos(produto);
	}

	/**
	 * Collects every policy with a percentage of at least 0, whatever its priority.
	 */
	public final List<DescontoOuAcrescimoComercial> carregarPoliticasDeDescontoNaoPrioritarias(List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo,
			List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor, boolean possuiPoliticaDescontoValor) {
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias;
		listPoliticasDescontoPrioritarias = new ArrayList<DescontoOuAcrescimoComercial>();
		
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {
			
			if (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {
				listPoliticasDescontoPrioritarias.add(politicaDescontoOuAcrescimoComercial);
				
				if (!possuiPoliticaDescontoValor
						&& ((politicaDescontoOuAcrescimoComercial.getVlrminimo() > 0) 
							&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0))
						&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0))
						listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);
			}				
		}
		return listPoliticasDescontoPrioritarias;
	}

	public final List<DescontoOuAcrescimoComercial> carregarPoliticasDeDescontoPrioritaria(List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo,
			List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor, boolean possuiPoliticaDescontoValor) {
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias;
		listPoliticasDescontoPrioritarias = new ArrayList<DescontoOuAcrescimoComercial>();
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
			if (politicaDescontoOuAcrescimoComercial.isPrioritaria() && 
				politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {					
				listPoliticasDescontoPrioritarias.add(politicaDescontoOuAcrescimoComercial);
				
				if (!possuiPoliticaDescontoValor
						&& ((politicaDescontoOuAcrescimoComercial.getVlrminimo() > 0) 
							&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0))
						&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0))
						listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);
			}
			
		}
		return listPoliticasDescontoPrioritarias;
	}

	public final List<DescontoOuAcrescimoComercial> carregarPoliticasDeDescontoPrioritariaGeral(
			List<DescontoOuAcrescimoComercial> listPoliticasDescontoAcrescimo,
			List<DescontoOuAcrescimoComercial> listPoliticaDescontoValor) 
	{
		List<DescontoOuAcrescimoComercial> listPoliticasDescontoPrioritarias;
		listPoliticasDescontoPrioritarias = new ArrayList<DescontoOuAcrescimoComercial>();
		for (DescontoOuAcrescimoComercial politicaDescontoOuAcrescimoComercial : listPoliticasDescontoAcrescimo) {				
			if (politicaDescontoOuAcrescimoComercial.isPrioritariaGeral() && 
				politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0) {					
				listPoliticasDescontoPrioritarias.add(politicaDescontoOuAcrescimoComercial);
				
				// This tier always collects its value-range policies. The lower tiers add them
				// only when their flag says none were collected yet.
				if ((politicaDescontoOuAcrescimoComercial.getVlrminimo() > 0) 
							&& (politicaDescontoOuAcrescimoComercial.getVlrmaximo() > 0)
							&& (politicaDescontoOuAcrescimoComercial.getPercentualDesconto() >= 0))
						listPoliticaDescontoValor.add(politicaDescontoOuAcrescimoComercial);
			}
			
		}
		return listPoliticasDescontoPrioritarias;
		}

	
	/**
	 * Seta os valores padrão de um produto para ser inserido na lista de itens do pedido.<br/>
	 * Alguns métodos chamados:<br/>
	 * {@link DefinePrecoTabelaBase()}<br/>
	 * {@link CalcularPrecosProduto()}<br/>
	 * {@link CalcularImpostosProduto()}<br/>
	 * {@link defineEmbalagem()}<br/>
	 * {@link DefineProcessoFrios()}<br/>
	 * {@link AplicarArredondamentoProduto}<br/>
	 * @param produto Produto a ser inserido.
	 * @param quantidade Quantidade do produto.
	 * @throws BLLGeneralException  
	 */
	public void defineValoresIniciaisDoProduto(Produto produto, Pedido pedido, Double quantidade, Long codEmbalagem, Boolean insercaoParaManter, Boolean inseridoCampanhaDesconto, boolean definirQtdParaEmbalagem) throws BLLGeneralException
	{	
		produto.setInseridoCampanhaDesconto(inseridoCampanhaDesconto);
		
		DefinePrecoTabelaBase(pedido, produto);
		
		CalcularPrecosProduto(pedido, produto, quantidade, true, false, definirQtdParaEmbalagem, false);
				
		CalcularImpostosProduto(pedido, produto);
				
		// Available packages are loaded only when absent, so a list loaded earlier is reused.
		if ((pedido.getUtilizaVendaPorEmbalagem()) && (produto.getEmbalagensDisponiveis() == null)) {
			produto.setEmbalagensDisponiveis(oProdutosDAL.CarregarEmbalagensDisponiveis(produto, pedido.getFilial().getCodigo(), false, pedido.getTipoVenda().getCodigo(), false));										
		  }
				
		defineEmbalagem(pedido, produto, produto.getEmbalagemSelecionada(), codEmbalagem, false, true, definirQtdParaEmbalagem, false);
				
		// Unboxed here, so inseridoCampanhaDesconto must not be null. Cold-process handling is
		// skipped for products inserted by a discount campaign.
		if(!inseridoCampanhaDesconto){				
			DefineProcessoFrios(produto, quantidade, insercaoParaManter);
		}
		
		// Rounding runs last, after price, taxes, package and cold process have been set.
		AplicarArredondamentoProduto(pedido, produto);		
	}	
		
	public final String ObterFilialTributacao(Pedido pedido)
	{
		// The client's NF filial wins when the config flag is on and the value is non-empty.
		// Otherwise the order's NF filial is used, then the order's filial.
		if (pedido.getConfiguracoes().isUsaFilialNFClienteParaDefinirTributacao() && 
				!Primitives.IsNullOrEmpty(pedido.getCliente().getFilialNF())) {
			return pedido.getCliente().getFilialNF();
		} else {
			return ((pedido.getFilialNF() != null) ? 
					pedido.getFilialNF() 
					: pedido.getFilial()).getCodigo();
		}
	}

    //region GERADORES PREÇOS INICIAIS
    public final void DefinePrecosIniciais(Pedido pedido, Produto produto, Double precoIdx, Boolean validarEmbalagem) {
        if (pedido.getFilial().getTipoPrecificacao().equals("P") && !pedido.getFilial().isUtilizaPrecoPorEmbalagem()) {
            if (pedido.getFilial().isUtilizaPrecoPorEmbalagem()) {
                produto.setPrecoTabela(produto.getEmbalagemSelecionada().getPrecoVenda() != null ? produto.getEmbalagemSelecionada().getPrecoVenda() : 0.00);
                produto.setPrecoVenda(produto.getEmbalagemSelecionada().getPrecoVenda() != null ? produto.getEmbalagemSelecionada().getPrecoVenda() : 0.00);

                if (produto.getPrecoTabela() == 0) {
                    produto.setPrecoTabela(produto.getPrecoTabelaIdx());
                    produto.setPrecoVenda(produto.getPrecoTabelaIdx());
                }
            } else {
                produto.setPrecoTabela(produto.getPrecoTabelaIdx());
                produto.setPrecoVenda(produto.getPrecoTabelaIdx());
            }
            produto.setUtilizandoPrecoAtacado(false);
        } else {
            double quantidade = 0.0;

            // With no quantity yet, pricing uses one unit, or the selected packaging's unit
            // quantity.
            if (produto.getQuantidade() == 0) {
                quantidade = 1.0;
                if (produto.getEmbalagemSelecionada() != null) {
                    quantidade = produto.getEmbalagemSelecionada().getQtUnit();
                }
            } else {
                if (pedido.getFilial().isUtilizaVendaPorEmbalagem())
                    if (produto.getEmbalagemSelecionada() != null)
                        if (validarEmbalagem)
                            quantidade = precoIdx / produto.getEmbalagemSelecionada().getFator();
                        else
                            quantidade = precoIdx / 1.0;
                    else
                        quantidade = precoIdx;
                else
                    quantidade = precoIdx;
            }

            DefinePrecoAtacadoVarejo(pedido, produto, quantidade);
        }
    }

    public final boolean apresentarPrecoSemST(Produto produto) {
        if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) {

            // A fixed-price policy decides alone whether ST is shown separately, and the tax
            // settings are ignored.
            return produto.getPoliticasComerciais().getPoliticaPrecoFixo().isAgregarSt();
        }

        // The price is shown without ST only when the ST flag is set and the GNRE calculation type
        // is "P".
        return produto.getTributacao().getSt().isMostrarPrecoVendaSemST() && produto.getTributacao().getTipoCalculoGNRE().equals("P");
    }

    public final void ValidarApresentacaoPrecoSemST(Produto produto) {
        produto.setMostrarValorSemSt(apresentarPrecoSemST(produto));
    }

    /***
     * Define o Preco Tabela Base
     */

    public final void DefinePrecoTabelaBase(Pedido pedido, Produto produto) throws BLLGeneralException {

        // This is always zero and is used only as the IPI value when the entry value is null.
        double valorIPITotal = 0.00;
        if (produto.getEmbalagemSelecionada() != null) {
            boolean validaAtacado = false;

            // The wholesale index price is used only when wholesale is active and that price is
            // positive.
            if (produto.isUtilizandoPrecoAtacado() && produto.getPrecoTabelaAtacadoIdx() != null && produto.getPrecoTabelaAtacadoIdx() > 0.0)
                validaAtacado = true;

            if (produto.getPoliticasComerciais() != null && produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) {
                produto.setPrecoTabela(validaAtacado ? produto.getPrecoTabelaAtacadoIdx() : produto.getPrecoTabelaIdx());
            } else {
                // A fixed-price policy keeps the index price as is. Without one, the price is
                // scaled by the packaging price factor.
                produto.setPrecoTabela((validaAtacado ? produto.getPrecoTabelaAtacadoIdx() : produto.getPrecoTabelaIdx()) * produto.getEmbalagemSelecionada().getFatorPreco());
            }

            if (pedido.getConfiguracoes().isArredondarPunitEmbalagem() && !isTributacaoUtilizaMotorCalculo(produto)) {
                produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            }

            // The original and base prices are captured before repasse, rates and taxes. They are
            // only set when a packaging is selected.
            produto.setPrecoOriginal(produto.getPrecoTabela());
            produto.setPrecoVendaBase(produto.getPrecoTabela());
            produto.setPrecoVendaComEmbalagem(false);
            produto.getImpostos().setTributacaoFonteSTAtiva(false);
        }

        // Repasse is added to the table price before the price without taxes is taken, so every
        // later tax step works on the price including repasse.
        aplicarRepassePrecoTabela(pedido, produto);

        produto.setPrecoSemImpostos(produto.getPrecoTabela());

        produto.getImpostos().setReducaoICMSAtiva(false);

        boolean utilizaValoresTop23Venda23 = pedido.getConfiguracoes().isTopBirraXGH();

        boolean utilizaTaxasFinanceirasPrecificacao = (
                (pedido.getConfiguracoes().isForcaAplcTxFinan()) || (isTributacaoUtilizaMotorCalculo(produto)));

        boolean utilizaIpiIdx = (
                (pedido.getConfiguracoes().isRemoveVlstVlIpiPrecoTabelaBase() && !isTributacaoUtilizaMotorCalculo(produto)));

        // Financial rates are applied exactly once. When neither flag is set, they are applied
        // here, before taxes are stripped. Otherwise they are applied at the block below, after
        // the tax-free price is known.
        if (!utilizaValoresTop23Venda23 && !utilizaTaxasFinanceirasPrecificacao) {
            aplicaTaxasFinanceiras(pedido, produto);

            if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null &&
                    pedido.getConfiguracoes().isARREDONDAR_YANGZI()) {
                produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 1, MidpointRounding.AWAY_FROM_ZERO), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            } else if (pedido.getConfiguracoes().isArredondarPunitEmbalagem() && !isTributacaoUtilizaMotorCalculo(produto)) {
                produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            }

            if (pedido.getConfiguracoes().isArredondarPunitEmbalagem() && !isTributacaoUtilizaMotorCalculo(produto)) {
                // The price is rounded in two steps, first to one extra decimal and then to the
                // configured count. With 2 decimals, 10.3449 becomes 10.345 and then 10.35. A
                // single rounding would give 10.34.
                produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 1, MidpointRounding.AWAY_FROM_ZERO), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
                produto.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(norvavan.android.Data.Utilities.Math.round(produto.getPrecoSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 1, MidpointRounding.AWAY_FROM_ZERO), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            }
        }

        boolean isPrecificadoComIPI = precificadoComIPI(pedido, produto);

        // The Winthor ST pricing path applies only when the tax engine is not used.
        boolean isSTinWinthorPrecificacao = pedido.getConfiguracoes().isPrecificadoWinthor23Venda22() && !isTributacaoUtilizaMotorCalculo(produto);

        if ((utilizaIpiIdx || utilizaValoresTop23Venda23)
                && (((produto.getTributacao().getSt().getValorSTEntrada() > 0) || isPrecificadoComIPI))) {

            double valorSt = produto.getTributacao().getSt().getValorSTEntrada();
            double valorIPI;

            /// pega ipi como valor total
            valorIPI = produto.getTributacao().getIpi().getValorIPIEntrada() != null ? produto.getTributacao().getIpi().getValorIPIEntrada() : valorIPITotal;

            // adiciona a taxa financeira
            double taxaFinanceira = pedido.getPlanoPagamento().getPercTaxaFinanceira();

            double valorUtilizamos = produto.getPrecoTabela();

            // ST and IPI entry values are first grossed up by the plan's financial rate, which is
            // a fraction, and rounded, then subtracted from the table price. With table price
            // 20.00, ST 1.00, IPI 0.50 and rate 0.02, the result is 20.00 - 1.02 - 0.51 = 18.47.
            produto.setPrecoSemImpostos(valorUtilizamos - norvavan.android.Data.Utilities.Math.round(valorSt * (1 + taxaFinanceira), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO) - norvavan.android.Data.Utilities.Math.round(valorIPI * (1 + taxaFinanceira), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            produto.setPrecoTabela(produto.getPrecoSemImpostos());

        } else if (isSTinWinthorPrecificacao && CalcularSTProxy.isIsentoST(pedido, produto)) {

            produto.setPrecoSemImpostos(produto.getPrecoTabela());
        } else if (produto.getTributacao().getSt().getValorSTEntrada() == 0
                && isPrecificadoComIPI == Boolean.FALSE

                && !isSTinWinthorPrecificacao
                && !produto.isPrecoFixo()
                && produto.getPoliticasComerciais() != null
                && produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null) {

            produto.setPrecoSemImpostos(produto.getPrecoTabela());
        } else {

            if (produto.getImpostos() != null) {
                produto.getImpostos().setValorIPI(0.00);
            }

            if (isTributacaoUtilizaMotorCalculo(produto)) {
                try {
                    // The tax engine computes the price without taxes in reverse from the table
                    // price. That result becomes the new table price.
                    produto.setPrecoSemImpostos(calcularPrecoSemImpostoReversoTabelaBase(produto, pedido));
                } catch (BLLGeneralException ble) {
                    throw new BLLGeneralException(ble.getMessage());
                }

                produto.setPrecoTabela(produto.getPrecoSemImpostos());

            } else {
                boolean isIsentoSt = CalcularSTProxy.isIsentoST(pedido, produto);

                // Source ST is passed to the reverse calculation only when the product has pricing
                // taxation, is not ST exempt and has a positive ST entry value.
                boolean isTributacaoFonteAndCalculoEntradaST = (
                        (produto.getTributacaoPrecificacao() != null && !isIsentoSt && produto.getTributacao().getSt().getValorSTEntrada() > 0));

                produto.setPrecoSemImpostos(Tributar.calcularPrecoSemImpostos(
                        ParametroFactory.construirParametrosPrecoSemImpostos(
                                produto,
                                pedido,
                                true,
                                produto.getPrecoTabela(),
                                produto.getTributacao().getSt().getPercIVAOriginal(),
                                isTributacaoFonteAndCalculoEntradaST,
                                true)));

                produto.setPrecoTabela(produto.getPrecoSemImpostos());
            }
        }

        // With TOP23 values, forced financial rates or the tax engine, the rates are added only
        // now, on top of the price without taxes.
        if (utilizaValoresTop23Venda23 || utilizaTaxasFinanceirasPrecificacao) {

            if (pedido.getConfiguracoes().isArredondarPunitEmbalagem() && !isTributacaoUtilizaMotorCalculo(produto)) {
                produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
                produto.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(produto.getPrecoSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            }

            aplicaTaxasFinanceiras(pedido, produto);
        }

        // Only the original price is rounded here. The table price is rounded later, when
        // packaging rounding applies.
        produto.setPrecoOriginal(norvavan.android.Data.Utilities.Math.round(produto.getPrecoOriginal(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
        produto.setPrecoVenda(produto.getPrecoTabela());
        AplicarCreditoVendasSimplesNacional(pedido, produto);
        defineTipoCalculoReducoes(produto, pedido);
        calcularReducoesSuframa(pedido, produto, true);
        calcularReducoesPisCofins(pedido, produto, true);

        if (!produto.isProdutoEmEdicao() && !produto.isRecalculoQuantidade()) {
            produto.setPrecoExibicaoBase(produto.getPrecoVendaExibicao());
            aplicaPercDescontoCabecalho(produto, pedido);
            produto.getImpostos().setDescontoReducaoPISEntrada(produto.getImpostos().getDescontoReducaoPIS());
            produto.getImpostos().setDescontoReducaoCofinsEntrada(produto.getImpostos().getDescontoReducaoCofins());
            produto.getImpostos().setValorDescontoSUFRAMAEntrada(produto.getImpostos().getValorDescontoSUFRAMA());
        }

        defineImpostosPrecoTabelaBase(pedido, produto);

        AplicarReducaoSimplesNacional(pedido, produto, true);

        if (pedido.getConfiguracoes().isArredondarPunitEmbalagem() && !isTributacaoUtilizaMotorCalculo(produto)) {
            produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
            produto.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(produto.getPrecoSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));
        }

        // The table base and the sale price are taken from the final, rounded table price.
        produto.setPrecoTabelaBase(produto.getPrecoTabela());
        produto.setPrecoSemImpostosBase(produto.getTabelaBaseSemArredondamentoSemImpostos());
        produto.setPrecoVenda(produto.getPrecoTabelaBase());

        // This runs again after taxes and the Simples Nacional reduction, so the display base and
        // the entry reductions reflect those values.
        if (!produto.isProdutoEmEdicao() && !produto.isRecalculoQuantidade()) {
            produto.setPrecoExibicaoBase(produto.getPrecoVendaExibicao());
            aplicaPercDescontoCabecalho(produto, pedido);
            produto.getImpostos().setDescontoReducaoPISEntrada(produto.getImpostos().getDescontoReducaoPIS());
            produto.getImpostos().setDescontoReducaoCofinsEntrada(produto.getImpostos().getDescontoReducaoCofins());
            produto.getImpostos().setValorDescontoSUFRAMAEntrada(produto.getImpostos().getValorDescontoSUFRAMA());
        }
    }

    public final void recalcularRepasse(Pedido pedido, Produto produto, double percDesconto) {
        if (pedido != null && pedido.getConfiguracoes().isValidarRepasseMed() && !pedido.getFilial().isUtilizaControleMedicamentos() && pedido.getCliente().isRepasse()) {
            // This rounds to a fixed 2 decimals, not to the configured count. Here percDesconto is
            // a fraction, while the repasse and bonus percentages below are divided by 100.
            double precoTabelaBase = norvavan.android.Data.Utilities.Math.round(produto.getPrecoVendaBase() * (1.0 - percDesconto), 2, MidpointRounding.AWAY_FROM_ZERO);

            if ((produto.getTipoMercadoria().equals("M") || produto.getTipoMercadoria().equals("MA") || produto.getTipoMercadoria().equals("L")) && pedido.getTipoVenda().getCodigo() == 1) {
                produto.setValorRepasse((produto.getTributacao().getPercDescRepasse() * precoTabelaBase) / 100.0);
            }

            if ((produto.getTipoMercadoria().equals("M") || produto.getTipoMercadoria().equals("MA")) && pedido.getTipoVenda().getCodigo() == 1) {
                final boolean _utilizarPercBonificPorLinha = pedido.getConfiguracoes().isvUsaDescPorLinhaProd();
                final boolean _permiteEdicaoBonificacao = pedido.getConfiguracoes().isvAceitaDescFlexProdMonitorado();
                double percBonificPreco = _utilizarPercBonificPorLinha && _permiteEdicaoBonificacao ? pedido.getPlanoPagamento().getPercBonific() : produto.getPercBonificVenda();

                produto.setPrecoVenda(produto.getPrecoVenda() * (1.0 - (percBonificPreco / 100.0)));
            }

            double precoBase = (produto.getImpostos().isReducaoICMSAtiva() ? precoTabelaBase - produto.getImpostos().getValorDescontoICMSInsencaoCalculado() : precoTabelaBase);

            produto.setPrecoVenda(precoBase + produto.getValorRepasse());
        }
    }

    /***
     * Aplica Repasse se Habilitado
     */
    public final void aplicarRepassePrecoTabela(Pedido pedido, Produto produto) {
        if (pedido != null && pedido.getConfiguracoes().isValidarRepasseMed() && !pedido.getFilial().isUtilizaControleMedicamentos() && pedido.getCliente().isRepasse()) {
            //Valida o tipo de mercadoria do produto
            if (produto.getTipoMercadoria().equals("M") || produto.getTipoMercadoria().equals("MA") || produto.getTipoMercadoria().equals("L")) {
                // Repasse is a percentage of the current table price. With 50.00 and 10, repasse
                // is 5.00.
                produto.setValorRepasse((produto.getPrecoTabela() * produto.getTributacao().getPercDescRepasse()) / 100);
            }

            //Valida o tipo de mercadoria do produto e o tipo de venda
            if (produto.getTipoMercadoria().equals("M") || produto.getTipoMercadoria().equals("MA")) {
                if (pedido.getTipoVenda().getCodigo() == 1) {
                    final boolean _utilizarPercDescPorLinha = pedido.getConfiguracoes().isvUsaDescPorLinhaProd();
                    final boolean _permiteEdicaoDesconto = pedido.getConfiguracoes().isvAceitaDescFlexProdMonitorado();
                    double percBonifPreco = _utilizarPercDescPorLinha && _permiteEdicaoDesconto ? pedido.getPlanoPagamento().getPercBonific() : produto.getPercBonificVenda();

                    produto.setPrecoVenda(produto.getPrecoVenda() * (1.0 - (percBonifPreco / 100.0)));
                }
            }

            // Repasse is added to both the sale and table prices, so each call adds it again.
            produto.setPrecoVenda(produto.getPrecoVenda() + produto.getValorRepasse());
            produto.setPrecoTabela(produto.getPrecoTabela() + produto.getValorRepasse());

        }
    }

    public static boolean precificadoComIPI(Pedido pedido, Produto produto) {
        Double valorIPI = produto.getTributacao().getIpi().getValorIPIEntrada();

        boolean isFilCalculaIPIVenda = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "FIL_CALCULARIPIVENDA", Boolean.FALSE);
        boolean isCalcularSTComIPI = pedido.getConfiguracoes().isCalcularSTComIPI();

        // A missing IPI value, or a fixed price, counts as priced with IPI only when both the
        // branch setting and the ST-with-IPI setting are on. Otherwise only a positive IPI entry
        // value returns true.
        if ((valorIPI == null || produto.isPrecoFixo()) && isFilCalculaIPIVenda && isCalcularSTComIPI) {
            return true;
        } else {
            if (valorIPI == null)
                return false;

            if (valorIPI == 0.00)
                return false;

            if (valorIPI > 0.00)
                return true;
        }

        return false;
    }

    public final void aplicaPercDescontoCabecalho(Produto produto, Pedido pedido) {
        if (pedido.getPercDescontoCabecalho() > 0) {

            double percDescontoValidadoCabecalho = java.lang.Math.min(
                    ObterPercentualDescontoFlexivelMaximo(pedido, produto, false),
                    pedido.getPercDescontoCabecalho());

            // The header value is a fraction and is stored as a percentage. A header value of 0.05
            // capped at 0.03 stores 3.
            produto.setPercDescontoInformado(percDescontoValidadoCabecalho * 100);
        } else if (pedido.getPercDescontoCabecalho() < 0) {

            // A negative header value is a surcharge. It is capped by the maximum surcharge and
            // stored negative, so -0.05 with a maximum of 0.03 stores -3.
            produto.setPercDescontoInformado(java.lang.Math.min(
                    ObterPercentualAcrescimoFlexivelMaximo(pedido, produto, false),
                    pedido.getPercDescontoCabecalho() * -1.0
            ) * 100 * -1.0);
        }
    }

    /**
     * Mutates the product's prices in place, each step multiplying the result of the one before.
     * The step order decides the final price, and a second call compounds every adjustment again.
     */
    public final void aplicaTaxasFinanceiras(Pedido pedido, Produto produto) {
        boolean usarValorUltimaEntradaMediaBaseST = produto.getTributacao().getSt().isUsarValorUltimaEntradaMediaBaseST();

        // A fixed-price policy gets no adjustment at all unless the order allows the financial
        // rate on promotional prices.
        if (produto.getPoliticasComerciais() != null && produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) {
            if(!pedido.getConfiguracoes().isUsarPercFinanceiroPrecoPromocional()) {
                return;
            }
        }

        // Products without a merchandise type leave this method with every price untouched.
        if (produto.getTipoMercadoria() == null) {
            return;
        }

        /* Caso o produto seja 'Cesta Básica' com Preço Fixo não aplica acréscimo financeiro */
        if (produto.getTipoMercadoria() != null && produto.getTipoMercadoria().equals("CB") && produto.isPrecoFixoCestaBasica()) {
            if(!pedido.getConfiguracoes().isUsarPercFinanceiroPrecoPromocional()) {
                return;
            }
        }

        if (pedido.getFreteDespacho() != null) {
            // Only despatch types "F" and "G" take the FOB discount. precoBase and precoVenda are
            // left as they are.
            if (pedido.getFreteDespacho().equals("F") || pedido.getFreteDespacho().equals("G")) {
                produto.setPrecoTabela(produto.getPrecoTabela() * (1 - produto.getFrete().getPercDescontoFreteFOB()));
                produto.setPrecoOriginal(produto.getPrecoOriginal() * (1 - produto.getFrete().getPercDescontoFreteFOB()));
                if (usarValorUltimaEntradaMediaBaseST) {
                    // With this flag the factor applies to price plus ST, and ST is then taken
                    // back out, so the ST amount is not scaled. E.g. 100 without tax, ST 20,
                    // factor 0.9: (120 × 0.9) − 20 = 88, against 90 on the plain branch.
                    produto.setPrecoSemImpostos(
                            ((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST()) *
                                    (1 - produto.getFrete().getPercDescontoFreteFOB()))
                                    - produto.getImpostos().getValorST());
                } else {
                    produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() *
                            (1 - produto.getFrete().getPercDescontoFreteFOB()));
                }
            }
        }

        if (pedido.getConfiguracoes().isAbateFreteVendaBalcao()) {
            if (pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') {

                // Divides out a freight markup held as a fraction. E.g. percFrete 0.05 turns 105
                // into 100.
                produto.setPrecoTabela(produto.getPrecoTabela() / (pedido.getRegiao().getPercFrete() + 1));
                produto.setPrecoOriginal(produto.getPrecoOriginal() / (pedido.getRegiao().getPercFrete() + 1));

                if (usarValorUltimaEntradaMediaBaseST) {
                    produto.setPrecoSemImpostos(
                            ((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST() )
                            / (pedido.getRegiao().getPercFrete() + 1)) - produto.getImpostos().getValorST());
                } else {
                    produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() / (pedido.getRegiao().getPercFrete() + 1));
                }
            }
        }

        // Runs in mode 'R' whether or not freight was removed above, so both divisions can stack.
        // E.g. 115.5 / 1.05 / 1.10 = 100.
        if (pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R')
            if (pedido.getFilial().getPercAcrescimoBalcao() != 0) {
                produto.setPrecoTabela(produto.getPrecoTabela() / (pedido.getFilial().getPercAcrescimoBalcao() + 1));
                produto.setPrecoOriginal(produto.getPrecoOriginal() / (pedido.getFilial().getPercAcrescimoBalcao() + 1));

                if (usarValorUltimaEntradaMediaBaseST) {
                    produto.setPrecoSemImpostos(
                            ((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST() ) / (pedido.getFilial().getPercAcrescimoBalcao() + 1)) - produto.getImpostos().getValorST() );
                } else {
                    produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() / (pedido.getFilial().getPercAcrescimoBalcao() + 1));
                }
            }


        // The 0.00006 is added after the multiplication in the activity-branch step. That step
        // leaves precoOriginal unchanged.
        double arredondamento = 0;
        if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null && App.getConfiguracoesPedido().isArredondaryng()) {
            arredondamento = 0.00006;
        }

        //Tratando desconto e acréscimo
        if (pedido.getCliente().getRamoAtividade().getPercDesconto() != 0) {
            produto.setPrecoTabela(produto.getPrecoTabela() * (pedido.getCliente().getRamoAtividade().getPercDesconto() + 1) + arredondamento);

            if (usarValorUltimaEntradaMediaBaseST) {
                produto.setPrecoSemImpostos(
                        ((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST())
                                * (pedido.getCliente().getRamoAtividade().getPercDesconto() + 1))
                                - produto.getImpostos().getValorST() + arredondamento);

            } else {
                produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * (pedido.getCliente().getRamoAtividade().getPercDesconto() + 1) + arredondamento);
            }

        }


        if (pedido.getPlanoPagamento().getFormaParcelamento().equals("V")) {
            // Treats a null variable-plan rate as zero, which skips the adjustment.
            Double tempFloat = 0d;
            if (pedido.getPlanoPagamento().getPercDescontoPlanoVariavel() != null) {
                tempFloat = pedido.getPlanoPagamento().getPercDescontoPlanoVariavel();
            }
            if (tempFloat != 0) {
                produto.setPrecoTabela(produto.getPrecoTabela() * (pedido.getPlanoPagamento().getPercDescontoPlanoVariavel() + 1));
                produto.setPrecoOriginal(produto.getPrecoOriginal() * (pedido.getPlanoPagamento().getPercDescontoPlanoVariavel() + 1));

                if (usarValorUltimaEntradaMediaBaseST) {
                    produto.setPrecoSemImpostos(((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST()) * (pedido.getPlanoPagamento().getPercDescontoPlanoVariavel() + 1)) - produto.getImpostos().getValorST());
                } else {
                    produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * (pedido.getPlanoPagamento().getPercDescontoPlanoVariavel() + 1));
                }
            }
        }

        // Boxed-basket prices never take the financial rate. Fixed prices take it only when the
        // order allows it.
        if (pedido.getPlanoPagamento().getPercTaxaFinanceira() != 0 && !produto.isPrecoCestaMontada()) {
            if (!produto.isPrecoFixo() || pedido.getConfiguracoes().isUsarPercFinanceiroPrecoPromocional()) {
                // Must run before the precoTabela update below, since it reads the old table
                // price. E.g. table 50, rate 0.02: surcharge 1.00, new table 51.
                produto.getImpostos().setValorDescAcrescPlanoPagamento((produto.getPrecoTabela() * pedido.getPlanoPagamento().getPercTaxaFinanceira() + produto.getPrecoTabela()) - produto.getPrecoTabela());

                produto.setPrecoTabela(produto.getPrecoTabela() * pedido.getPlanoPagamento().getPercTaxaFinanceira() + produto.getPrecoTabela());
                produto.setPrecoBase(produto.getPrecoBase() * pedido.getPlanoPagamento().getPercTaxaFinanceira() + produto.getPrecoBase());
                produto.setPrecoVenda(produto.getPrecoVenda() * pedido.getPlanoPagamento().getPercTaxaFinanceira() + produto.getPrecoVenda());
                produto.setPrecoOriginal(produto.getPrecoOriginal() * pedido.getPlanoPagamento().getPercTaxaFinanceira() + produto.getPrecoOriginal());

                if (usarValorUltimaEntradaMediaBaseST) {
                    produto.setPrecoSemImpostos((((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST())) * pedido.getPlanoPagamento().getPercTaxaFinanceira() + (produto.getPrecoSemImpostos() + produto.getImpostos().getValorST())) - produto.getImpostos().getValorST());
                } else {
                    produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * pedido.getPlanoPagamento().getPercTaxaFinanceira() + produto.getPrecoSemImpostos());
                }

                // Only precoTabela is rounded here; base, sale, original and no-tax prices keep
                // full precision.
                produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(produto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO));

            }
        }


        // Carcaça is added after the financial rate, so that rate never applies to it. The
        // person-type, Simples Nacional and FV surcharges further down still multiply it.
        if(!produto.isAplicandoTaxasCarcaca()) {
            produto.setPrecoTabela(produto.getPrecoTabela() + produto.getPrecoCarcaca());
            produto.setPrecoBase(produto.getPrecoBase() + produto.getPrecoCarcaca());
            produto.setPrecoVenda(produto.getPrecoVenda() + produto.getPrecoCarcaca());
            produto.setPrecoOriginal(produto.getPrecoOriginal() + produto.getPrecoCarcaca());
            produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() + produto.getPrecoCarcaca());
        }

        // The individual-customer and Simples Nacional surcharges exclude each other; the
        // individual one wins when both apply.
        if (isAplicarAcrescimoPessoaFisica(pedido, produto) && !pedido.getCliente().isForcaClientePJ()) {
            produto.setPrecoTabela(produto.getPrecoTabela() * (produto.getTributacao().getPercAcrescimoPessoaFisica() + 1));
            if(usarValorUltimaEntradaMediaBaseST){
                produto.setPrecoSemImpostos(
                        (produto.getPrecoSemImpostos() + produto.getImpostos().getValorST()) *
                                (produto.getTributacao().getPercAcrescimoPessoaFisica() + 1)
                                - produto.getImpostos().getValorST());

            }else {
                produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * (produto.getTributacao().getPercAcrescimoPessoaFisica() + 1));
            }

            // With this setting precoOriginal keeps its value and only the table and no-tax prices
            // take the surcharge.
            if(App.getConfiguracoesPedido().isNaoAplicarAcrescPFprecoOrig()){
                produto.setPrecoOriginal(produto.getPrecoOriginal());
            }else{
                produto.setPrecoOriginal(produto.getPrecoOriginal() * (produto.getTributacao().getPercAcrescimoPessoaFisica() + 1));
            }

        }else if ("SN".equals(pedido.getCliente().getConfiguracoes().getTipoEmpresa()) && produto.getTributacao().getSt().getPercAcrescimoSimplesNacional() > 0) {

            AplicarArredondamentoProduto(pedido, produto);
            produto.setPrecoTabela(produto.getPrecoTabela() * (produto.getTributacao().getSt().getPercAcrescimoSimplesNacional() + 1));

            if (usarValorUltimaEntradaMediaBaseST) {
                produto.setPrecoSemImpostos(
                        ((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST())
                                * (produto.getTributacao().getSt().getPercAcrescimoSimplesNacional() + 1))
                                - produto.getImpostos().getValorST());
            } else {
                produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * (produto.getTributacao().getSt().getPercAcrescimoSimplesNacional() + 1));
            }

            produto.setPrecoOriginal(produto.getPrecoOriginal() * (produto.getTributacao().getSt().getPercAcrescimoSimplesNacional() + 1));
            AplicarArredondamentoProduto(pedido, produto);
        }
        if (pedido.getCliente().isPossuibenffiscal()) {
            // Reduction by (1 − perc). It touches table, no-tax and original prices, but not
            // precoBase or precoVenda.
            produto.setPrecoTabela(produto.getPrecoTabela() * (1 - produto.getTributacao().getPercacrescbenffis()));
            produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * (1 - produto.getTributacao().getPercacrescbenffis()));
            produto.setPrecoOriginal(produto.getPrecoOriginal() * (1 - produto.getTributacao().getPercacrescbenffis()));
        }

        if (App.getRepresentante() != null) {
            if (App.getRepresentante().getPercAcrescimoFV() != 0 && !produto.isMontandoCesta()) {
                // Unlike the other rates, PercAcrescimoFV is in percent units. E.g. 5 gives a
                // factor of 1.05.
                produto.setPrecoTabela(produto.getPrecoTabela() * (App.getRepresentante().getPercAcrescimoFV() / 100.0 + 1));
                produto.setPrecoOriginal(produto.getPrecoOriginal() * (App.getRepresentante().getPercAcrescimoFV() / 100.0 + 1));

                if (usarValorUltimaEntradaMediaBaseST) {
                    produto.setPrecoSemImpostos(
                            ((produto.getPrecoSemImpostos() + produto.getImpostos().getValorST())
                                    * (App.getRepresentante().getPercAcrescimoFV() / 100.0 + 1))
                                    - produto.getImpostos().getValorST());
                } else {
                    produto.setPrecoSemImpostos(produto.getPrecoSemImpostos() * (App.getRepresentante().getPercAcrescimoFV() / 100.0 + 1));
                }
            }
        }

    }

    /**
     * Rebuilds precoTabela from the price without taxes, then adds ICMS partilha, IPI and ST in
     * that order. baseIPI grows with the partilha before IPI and ST read it, so reordering these
     * blocks changes every tax value.
     */
    public final void defineImpostosPrecoTabelaBase(Pedido pedido, Produto produto) {
        boolean isIsentoST;
        isIsentoST = (CalcularSTProxy.isIsentoST(pedido, produto)
                || isentaSTporRamoAtiv(produto, pedido));

        boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(pedido, produto));

        // Base (sem impostos) usada na partilha, no IPI e na ST
        double baseIPI;
        // Captured before the rounding below, so baseIPI is unrounded unless
        // isArredondarPrecoSemImposto is set.
        baseIPI = produto.getPrecoSemImpostos();
        double tabelaBase = produto.getPrecoTabela();

        int numCasas = pedido.getConfiguracoes().getNumCasasDecimaisVenda();
        MidpointRounding midpointRounding = MidpointRounding.AWAY_FROM_ZERO;

        produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(tabelaBase, numCasas, midpointRounding));

        produto.setTabelaBaseSemArredondamentoSemImpostos(baseIPI);
        produto.setPrecoVendaEmbalagemTabelaBaseSemArredondamentoSemImpostos(getPrecoVendaEmbalagemTabelaBaseSemArredondamentoSemImposto(produto));

        // Repasse customers keep precoSemImpostos at full precision.
        if (!pedido.getCliente().isRepasse()){
            produto.setPrecoSemImpostos(norvavan.android.Data.Utilities.Math.round(produto.getPrecoSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), midpointRounding));
        }

        if (pedido.getConfiguracoes().isArredondarPrecoSemImposto()) {
            baseIPI = norvavan.android.Data.Utilities.Math.round(baseIPI, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), midpointRounding);
            produto.setPrecoTabela(baseIPI);
            produto.setPrecoSemImpostos(baseIPI);
            produto.setTabelaBaseSemArredondamentoSemImpostos(baseIPI);
        }

        if(produto.isPrecoVendaComEmbalagem()) {

            // Since && binds tighter than ||, this is true when there is no fixed-price policy,
            // when the policy considers the price without tax, or when a per-package price uses
            // the calculation engine under a policy that does not aggregate ST.
            // getConsideraPrecoSemImposto is reached only with a non-null policy.
            if (produto.isPrecoVendaComEmbalagem() &&
                    produto.getTributacao().getSt().isUtilizamotorcalculo() &&
                    produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null &&
                    !produto.getPoliticasComerciais().getPoliticaPrecoFixo().isAgregarSt()
                    || produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null
                    || Boolean.TRUE.equals(produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto())
            ) {
                baseIPI = norvavan.android.Data.Utilities.Math.round(produto.getTabelaBaseSemArredondamentoSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), midpointRounding);
                if (produto.getEmbalagemSelecionada() != null) {
                    // The unit base is rounded, then multiplied by the package factor and rounded
                    // again. E.g. 2 decimals: 1.235 → 1.24, × 12 = 14.88. baseIPI becomes this
                    // package value, so partilha, IPI and ST use it.
                    baseIPI = norvavan.android.Data.Utilities.Math.round(baseIPI * produto.getEmbalagemSelecionada().getFator(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), midpointRounding);
                }
                produto.setPrecoTabela(baseIPI);
            } else {
                tabelaBase = norvavan.android.Data.Utilities.Math.round(produto.getTabelaBaseSemArredondamentoSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), midpointRounding);

                if (getPrecoVendaEmbalagemTabelaBaseSemArredondamentoSemImposto(produto) && produto.getEmbalagemSelecionada() != null){
                    // Only the table price takes the package factor on this path; baseIPI keeps
                    // its earlier value.
                    tabelaBase = norvavan.android.Data.Utilities.Math.round(tabelaBase * produto.getEmbalagemSelecionada().getFator(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), midpointRounding);
                }
                produto.setPrecoTabela(tabelaBase);
            }

        }else {
            // Uses the stored base, which is rounded only when isArredondarPrecoSemImposto was
            // applied above.
            produto.setPrecoTabela(produto.getTabelaBaseSemArredondamentoSemImpostos());
        }

        if(pedido.isPartilhaIcms() && produto.getImpostos().getPartilhaIcms() != null){

            ParametroPartilhaIcms parametroPartilhaIcms = ParametroFactory.construirParametroPartilhaIcms(pedido, produto, ParametroFactory.construirParamentroCalcularPartilha(pedido), baseIPI);
            RetornoIcmsPartilha retornoIcmsPartilha = Tributar.calcularPartilhaIcms(parametroPartilhaIcms);

            PartilhaIcms partilhaIcms = new PartilhaIcms();
            if(produto.getImpostos().getPartilhaIcms() == null){
                 partilhaIcms.setValorIcmsPartilhaBase(retornoIcmsPartilha.getValorPartilha());
            }else{
                // The partilha base keeps the value the product already held; every other field
                // takes the new result.
                partilhaIcms.setValorIcmsPartilhaBase(produto.getImpostos().getPartilhaIcms().getValorIcmsPartilhaBase());
            }

            partilhaIcms.setValorIcmsPartilha(retornoIcmsPartilha.getValorPartilha());
            partilhaIcms.setValorPartilhaOrigem(retornoIcmsPartilha.getValorPartilhaOrigem());
            partilhaIcms.setValorPartilhaDestino(retornoIcmsPartilha.getValorPartilhaDestino());
            partilhaIcms.setPercentualParticipacao(parametroPartilhaIcms.getPoercentagemParticipacao());
            partilhaIcms.setDiferencaAliquotaPartilha(retornoIcmsPartilha.getDiferencaAliquota());
            partilhaIcms.setValorBaseIcmsPartilha(retornoIcmsPartilha.getValorBasePartilha());
            partilhaIcms.setValorPartilhaFUNCEP(retornoIcmsPartilha.getValorPartilhaFUNCEP());
            partilhaIcms.setAliquotaPartilhaUtilizadaDestino(parametroPartilhaIcms.getAliquotaDestino());
            // A non-positive origin rate falls back to the parameter rate.
            if(parametroPartilhaIcms.getAliquotaOrigem() <= 0){
                partilhaIcms.setAliquotaPartilhaUtilizadaOrigem(parametroPartilhaIcms.getAliquotaParametro());
            }else{
                partilhaIcms.setAliquotaPartilhaUtilizadaOrigem(parametroPartilhaIcms.getAliquotaOrigem());
            }

            produto.getImpostos().setPartilhaIcms(partilhaIcms);

            // Added to baseIPI here so the IPI and ST below are computed on base plus partilha.
            baseIPI += retornoIcmsPartilha.getValorPartilha();
            produto.setPrecoTabela(produto.getPrecoTabela() + retornoIcmsPartilha.getValorPartilha());
            produto.getImpostos().setValorPartilha_tabela(retornoIcmsPartilha.getValorPartilha());
        }


        if(!isIsentoIPI) {
            if (isTributacaoUtilizaMotorCalculo(produto)) {
                produto.getImpostos().setValorIPISemArredondamento(novoCalcularIPI(produto, pedido, baseIPI, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), true));
            } else {
                double valorBaseIPI;
                valorBaseIPI = baseIPI - (produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada()) * (1 - produto.getPercDesconto());
                produto.getImpostos().setValorIPISemArredondamento(this.CalcularIPIProduto(produto, pedido, valorBaseIPI));
            }

            double auxiliarValorIPI;
            auxiliarValorIPI = produto.getImpostos().getValorIPISemArredondamento();
            // For a package, the IPI is divided by the factor and rounded per unit under
            // TipoCalculoIPI, then multiplied back. The package IPI is therefore a multiple of the
            // rounded unit IPI.
            if (produto.isPrecoVendaComEmbalagem()){
                auxiliarValorIPI = CalculoArredondamento((auxiliarValorIPI / produto.getEmbalagemSelecionada().getFator()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoIPI());
                auxiliarValorIPI *= produto.getEmbalagemSelecionada().getFator();
            }

            produto.getImpostos().setValorIPI(CalculoArredondamento(auxiliarValorIPI, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoIPI()));
            produto.setPrecoTabela(produto.getPrecoTabela() + produto.getImpostos().getValorIPI());
            produto.getImpostos().setValorIPI_Tabela(produto.getImpostos().getValorIPI());
        }

        if(!isIsentoST) {
            try {
                if (isTributacaoUtilizaMotorCalculo(produto)) {
                    novoCalcularST(produto, baseIPI, pedido, true);
                } else {
                    calcularST(produto, pedido, true, baseIPI, true);
                }
                // ST, and FECP when there is an ST base, enter the table price only without source
                // ST and when GNRE type is not "C". The _Tabela values below are still recorded
                // under source ST.
                if (!produto.getImpostos().isTributacaoFonteSTAtiva() && !"C".equals(produto.getTributacao().getTipoCalculoGNRE())) {
                    produto.setPrecoTabela(produto.getPrecoTabela() + produto.getImpostos().getValorST());
                    if (produto.getImpostos().getValorBaseST() > 0) {
                        produto.setPrecoTabela(produto.getPrecoTabela() + produto.getImpostos().getValorFecp());
                    }
                }
                if (!"C".equals(produto.getTributacao().getTipoCalculoGNRE())) {
                    produto.getImpostos().setValorST_Tabela(produto.getImpostos().getValorST());
                    if (produto.getImpostos().getValorBaseST() > 0) {
                        produto.getImpostos().setValorFECP_Tabela(produto.getImpostos().getValorFecp());
                    }
                }
            } catch (BLLGeneralException ex) {
                // A failure is printed and swallowed. The table price keeps the partilha and IPI
                // already added but gets no ST.
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only for per-package pricing, except the engine-calculated case under a fixed-price
     * policy that does not aggregate ST.
     */
    public final boolean getPrecoVendaEmbalagemTabelaBaseSemArredondamentoSemImposto(Produto produto) {
        if(produto.isPrecoVendaComEmbalagem() &&
                produto.getTributacao().getSt().isUtilizamotorcalculo() &&
                produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null &&
                !produto.getPoliticasComerciais().getPoliticaPrecoFixo().isAgregarSt()){
            return false;
        }
        return produto.isPrecoVendaComEmbalagem();
    }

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

    /*
     * Define a embalagem em uso do produto e recalcula seus preços e impostos.
     */
    public void defineEmbalagem(Pedido oPedido, Produto ItemProduto, EmbalagemProduto embalagemProduto, Long codigo_barras, boolean isEditLinhaPedido, boolean calcularPromocoes, boolean isEdicao, boolean recalcular) throws BLLGeneralException {
        List<EmbalagemProduto> list;
        EmbalagemProduto EmbalagemPadrao = null;
        boolean isRetornouListaEmbalagem = false;

        // Rounding is applied before the packages copy the product's quantities and prices.
        AplicarArredondamentoProduto(oPedido, ItemProduto);

        // A null result means the branch has no FIL_PRECOPOREMBALAGEM setting. The
        // price-by-package tests below then fall back to the order configuration.
        Boolean fil_precoporembalagem = Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(),
                "FIL_PRECOPOREMBALAGEM", null);

        // Packages are only built when the list is empty. A list already loaded by an earlier call
        // is reused as is.
        if ((ItemProduto.getEmbalagensDisponiveis() == null) || (ItemProduto.getEmbalagensDisponiveis().size() == 0)) {

            ItemProduto.setEmbalagensDisponiveis(new ArrayList<>());

            Double mQtMinimaAtacado = (ItemProduto.getQtMinimaAtacado() != null) ? ItemProduto.getQtMinimaAtacado() : 0;

            // A non-cold product with no package given gets a single package with factor 1, built
            // from the product's barcode, label and table prices.
            if ((embalagemProduto == null) && ((ItemProduto.getTipoEstoque() == null) || (!ItemProduto.getTipoEstoque().equals("FR")))) {
                EmbalagemProduto itemEmbalagem = new EmbalagemProduto();

                itemEmbalagem.setCodBarras(ItemProduto.getCodigoBarras());
                itemEmbalagem.setEmbalagem(ItemProduto.getEmbalagem());
                itemEmbalagem.setFator(1d);
                itemEmbalagem.setQtMinimaAtacado(mQtMinimaAtacado);
                itemEmbalagem.setFatorPreco(1d);
                itemEmbalagem.setQtUnit(ItemProduto.getQtUnit());
                itemEmbalagem.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                itemEmbalagem.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                ItemProduto.getEmbalagensDisponiveis().add(itemEmbalagem);
            } else {
                if ((ItemProduto.getTipoEstoque() != null) && (ItemProduto.getTipoEstoque().equals("FR"))) {
                    if (!oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {

                        list = oProdutosDAL.CarregarEmbalagensDisponiveis(ItemProduto, oPedido.getFilial().getCodigo(),
                                true, oPedido.getTipoVenda().getCodigo(), false);

                        long codigo_barras_embpadrao;
                        // Without registered packages, the product's own barcode is used and the
                        // product is flagged as its own default package.
                        if (list != null && !list.isEmpty()) {
                            codigo_barras_embpadrao = list.get(0).getCodBarras();
                        } else {
                            codigo_barras_embpadrao = ItemProduto.getCodigoBarras();
                            ItemProduto.setEmbpadrao(true);
                        }

                        EmbalagemPadrao = new EmbalagemProduto();
                        EmbalagemPadrao.setCodBarras(codigo_barras_embpadrao);
                        // Label such as "PC (2.5 KG)" for a 2.5 piece weight in KG.
                        EmbalagemPadrao.setEmbalagem(String.format("%s (%s %s)", "PC",
                                ItemProduto.getPesoPeca(), ItemProduto.getUnidade()));
                        EmbalagemPadrao.setQtUnitEmbalagem(1d);
                        EmbalagemPadrao.setFator(1d);
                        EmbalagemPadrao.setQtMinimaAtacado(mQtMinimaAtacado);
                        EmbalagemPadrao.setFatorPreco(1d);
                        EmbalagemPadrao.setQtUnit(ItemProduto.getPesoPeca());
                        EmbalagemPadrao.setMultiplo(ItemProduto.getPesoPeca());
                        EmbalagemPadrao.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                        EmbalagemPadrao.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                        EmbalagemPadrao.setUnidade("PC");

                        // In only-master mode the PC and UN packages are left out, leaving the
                        // master as the only available package.
                        if (!App.getConfiguracoesPedido().isUsaApenasUnidMasterFrios()) {
                            ItemProduto.getEmbalagensDisponiveis().add(EmbalagemPadrao);
                        }

                        if (oPedido.getConfiguracoes().isUsaEmbalagemUnidadePadrao()) {
                            EmbalagemProduto EmbalagemUnid = new EmbalagemProduto();
                            EmbalagemUnid.setCodBarras(codigo_barras_embpadrao);
                            EmbalagemUnid.setEmbalagem(ItemProduto.getUnidade());
                            EmbalagemUnid.setQtUnitEmbalagem(1d);
                            EmbalagemUnid.setFator(1d);
                            EmbalagemUnid.setQtMinimaAtacado(mQtMinimaAtacado);
                            EmbalagemUnid.setFatorPreco(1d);

                            EmbalagemUnid.setQtUnit(1d);
                            EmbalagemUnid.setMultiplo(ItemProduto.getMultiplo());
                            // A zero multiple falls back to 0.01 for KG and to 1 for any other
                            // unit.
                            if(EmbalagemUnid.getMultiplo() == 0d){
                                if (ItemProduto.getUnidade().equals("KG")) {
                                    EmbalagemUnid.setMultiplo(0.01d);
                                }
                                else {
                                    EmbalagemUnid.setMultiplo(ItemProduto.getMultiplo() == 0.0 ? 1d : ItemProduto.getMultiplo());
                                }
                            }
                            EmbalagemUnid.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                            EmbalagemUnid.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                            EmbalagemUnid.setUnidade("UN");
                            if (ItemProduto.getUnidade().equals("KG") && !"FR".equals(ItemProduto.getTipoEstoque())) {
                                EmbalagemUnid.setUnidade(ItemProduto.getUnidade());
                            }
                            if (!App.getConfiguracoesPedido().isUsaApenasUnidMasterFrios()) {
                                ItemProduto.getEmbalagensDisponiveis().add(EmbalagemUnid);
                            }
                        }

                        EmbalagemProduto EmbalagemMaster = new EmbalagemProduto();
                        EmbalagemMaster.setCodBarras(codigo_barras_embpadrao);
                        EmbalagemMaster.setEmbalagem(String.format("%s (%s %s)",
                                ItemProduto.getUnidadeMaster(), ItemProduto.getPesoBrutoMaster(), ItemProduto.getUnidade()));
                        EmbalagemMaster.setQtUnitEmbalagem(1d);
                        EmbalagemMaster.setFator(1d);
                        EmbalagemMaster.setQtMinimaAtacado(mQtMinimaAtacado);
                        EmbalagemMaster.setFatorPreco(1d);
                        EmbalagemMaster.setQtUnit(ItemProduto.getPesoBrutoMaster());
                        EmbalagemMaster.setMultiplo(ItemProduto.getPesoBrutoMaster());
                        EmbalagemMaster.setPrecoVenda(ItemProduto.getPrecoTabelaIdx());
                        EmbalagemMaster.setPrecoVendaAtac(ItemProduto.getPrecoTabelaAtacadoIdx());
                        EmbalagemMaster.setUnidade(ItemProduto.getUnidadeMaster());

                        ItemProduto.getEmbalagensDisponiveis().add(EmbalagemMaster);
                        // EmbalagemMaster is already in the list, so these changes reach the
                        // listed entry as well. For a KG master, the product's qtUnit and multiple
                        // replace the gross weight.
                        if (ItemProduto.getUnidadeMaster().equals("KG")) {
                            EmbalagemMaster.setQtUnit(ItemProduto.getQtUnit());
                            EmbalagemMaster.setMultiplo(ItemProduto.getMultiplo());
                        }
                    } //Utiliza cadastro de Embalagens
                    else {
                        // Scaling to 6 decimals before the remainder test keeps binary noise in
                        // the stored doubles from counting as a remainder. A zero multiple skips
                        // the block, so remainder and divide are never called with a zero divisor.
                        BigDecimal multiplo = new BigDecimal(ItemProduto.getMultiplo()).setScale(6, RoundingMode.HALF_UP);
                        if (multiplo.compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal pesoPeca = new BigDecimal(ItemProduto.getPesoPeca()).setScale(6, RoundingMode.HALF_UP);

                            //Recalcula o peso da peça a partir do multiplo
                            if (pesoPeca.remainder(multiplo).compareTo(BigDecimal.ZERO) != 0) {
                                BigDecimal resultDivision = pesoPeca.divide(multiplo, 6, RoundingMode.HALF_UP);
                                ItemProduto.setPesoPeca(multiplo.doubleValue() * (Double.valueOf(resultDivision.doubleValue())));
                            }

                            BigDecimal pesoBruto = new BigDecimal(ItemProduto.getPesoBrutoMaster()).setScale(6, RoundingMode.HALF_UP);

                            //Recalcula o peso bruto a partir do multiplo
                            if (pesoBruto.remainder(multiplo).compareTo(BigDecimal.ZERO) != 0) {
                                BigDecimal resultDivision = pesoBruto.divide(multiplo, 6, RoundingMode.HALF_UP);
                                ItemProduto.setPesoBrutoMaster(multiplo.doubleValue() * (Double.valueOf(resultDivision.doubleValue())));
                            }
                        }

                        ItemProduto.setEmbalagensDisponiveis(oProdutosDAL.CarregarEmbalagensDisponiveis(ItemProduto,
                                oPedido.getFilial().getCodigo(), true, oPedido.getTipoVenda().getCodigo(), false));

                        boolean usaQtUnitEmbFrios = oPedido.getConfiguracoes().isUsaQtUnitEmbFrios();
                        boolean habilitaVlUnitEmbalagemProcFrios = oPedido.getConfiguracoes().isHabilitaVlUnitEmbalagemProcFrios();

                        // In this branch isUsaCadastroEmbalagemEmProdutosFrios is already true, so
                        // only usaQtUnitEmbFrios decides which loop runs.
                        if (oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && !usaQtUnitEmbFrios) {
                            for (EmbalagemProduto itemEmbalagem : ItemProduto.getEmbalagensDisponiveis()) {
                                // qtUnit must be copied into qtUnitEmbalagem before it is
                                // overwritten with 1. For example, qtUnit 12 gives qtUnitEmbalagem
                                // 12, fator 12 (or 1 when the unit-value flag is on), qtUnit 1
                                // and, for "PC", multiplo 12.
                                itemEmbalagem.setQtUnitEmbalagem(itemEmbalagem.getQtUnit());
                                if (habilitaVlUnitEmbalagemProcFrios) {
                                    itemEmbalagem.setFator(1d);
                                } else {
                                    itemEmbalagem.setFator(itemEmbalagem.getQtUnitEmbalagem() * 1d);
                                }
                                itemEmbalagem.setQtUnit(1d);

                                if (itemEmbalagem.getUnidade().equals("PC")) {
                                    itemEmbalagem.setMultiplo(itemEmbalagem.getQtUnitEmbalagem());
                                } else if (itemEmbalagem.getUnidade().equals("UN")) {
                                    itemEmbalagem.setMultiplo(ItemProduto.getMultiplo());
                                } else if (itemEmbalagem.getUnidade().equals(ItemProduto.getUnidadeMaster())) {
                                    itemEmbalagem.setMultiplo(itemEmbalagem.getQtUnitEmbalagem());
                                } else {
                                    itemEmbalagem.setMultiplo(itemEmbalagem.getQtUnitEmbalagem());
                                }
                            }
                        }
                        else {
                            for (EmbalagemProduto itemEmbalagem : ItemProduto.getEmbalagensDisponiveis()) {
                                // qtUnit is copied before the per-unit branches below replace it
                                // with the piece weight, 1 or the gross master weight. Packages
                                // whose unit is not PC, UN or the master unit keep their loaded
                                // qtUnit and multiplo.
                                itemEmbalagem.setQtUnitEmbalagem(itemEmbalagem.getQtUnit());

                                if (habilitaVlUnitEmbalagemProcFrios) {
                                    itemEmbalagem.setFator(1d);
                                } else {
                                    itemEmbalagem.setFator(itemEmbalagem.getQtUnitEmbalagem() * 1d);
                                }

                                if (itemEmbalagem.getUnidade().equals("PC")) {
                                    itemEmbalagem.setQtUnit(ItemProduto.getPesoPeca());
                                    itemEmbalagem.setMultiplo(ItemProduto.getPesoPeca());
                                } else if (itemEmbalagem.getUnidade().equals("UN")) {
                                    itemEmbalagem.setQtUnit(1d);
                                    itemEmbalagem.setMultiplo(ItemProduto.getMultiplo());
                                } else if (itemEmbalagem.getUnidade().equals(ItemProduto.getUnidadeMaster())) {
                                    // When the gross master weight is not used, qtUnit and
                                    // multiplo both keep the package's loaded qtUnit.
                                    itemEmbalagem.setQtUnit(isUtilizaPesoBrunoMaster(usaQtUnitEmbFrios) ? ItemProduto.getPesoBrutoMaster() : itemEmbalagem.getQtUnit());
                                    itemEmbalagem.setMultiplo(isUtilizaPesoBrunoMaster(usaQtUnitEmbFrios) ? ItemProduto.getPesoBrutoMaster() : itemEmbalagem.getQtUnit());
                                }
                            }
                        }
                    }
                } else {
                    ItemProduto.getEmbalagensDisponiveis().add(embalagemProduto);
                }
            }
        }

        //Seleciona a embalagem padrão quando nenhuma embalagem foi informada.
        if ((embalagemProduto == null)) {
            //Garante que a embalagem padrão não esteja vazia para que se possa fazer o SetEmbalagemSelecionada
            if (ItemProduto.getEmbalagensDisponiveis().isEmpty())
                throw new BLLGeneralException("Não foi possivel definir a embalagem em uso para esse produto. Nenhuma embalagem disponível encontrada.");

            if (oPedido.getConfiguracoes().isEmbalagemPadraoCaixa()) {
                for (EmbalagemProduto embalagem : ItemProduto.getEmbalagensDisponiveis()) {
                    // The first listed "CX" package wins. A "UN" package only qualifies when
                    // editing an order line.
                    if ((isEditLinhaPedido && "UN".equals(embalagem.getUnidade())) || ("CX".equals(embalagem.getUnidade()))) {
                        EmbalagemPadrao = embalagem;
                        isRetornouListaEmbalagem = true;
                        break;
                    }
                }
            }
            // EmbalagemPadrao may still hold the "PC" package created for cold products even when
            // that package was never added to the list (only-master mode), so it is cleared here
            // unless the box/unit loop above actually picked an entry from the list.
            if (!isRetornouListaEmbalagem) {
                EmbalagemPadrao = null;
            }
            if (EmbalagemPadrao == null) {
                if ((ItemProduto.getTipoEstoque() != null) && (ItemProduto.getTipoEstoque().equals("FR")) && !oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {
                    if (oPedido.getFilial().isUtilizaVendaPorEmbalagem()) {
                        try {
                            EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(0);
                        } catch (Exception e) {
                            Log.e("defineEmbalagem", e.getMessage());
                        }
                    } else {
                        try {
                            if (oPedido.getConfiguracoes().isUsarMaiorUnidFrios()) {
                                EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(0);
                            } else {
                                if (ItemProduto.getUnidadePadrao() != null) {
                                    for (EmbalagemProduto embalagem : ItemProduto.getEmbalagensDisponiveis()) {
                                        if (embalagem.getUnidade().equals(ItemProduto.getUnidadePadrao())) {
                                            EmbalagemPadrao = embalagem;
                                            isRetornouListaEmbalagem = true;
                                            break;
                                        }
                                    }
                                    if (!isRetornouListaEmbalagem) {
                                        // Takes the second entry when no package matches the
                                        // default unit. When the list was built above, it holds
                                        // PC, then UN if enabled, then the master. With only one
                                        // entry, the IndexOutOfBoundsException is caught and
                                        // logged, EmbalagemPadrao stays null, and the first entry
                                        // is selected further down.
                                        EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(1);
                                    }
                                } else EmbalagemPadrao = ItemProduto.getEmbalagensDisponiveis().get(1);
                            }
                        } catch (Exception e) {
                            Log.e("defineEmbalagem", e.getMessage());
                        }
                    }
                } else {
                    if (codigo_barras != null) {
                        for (EmbalagemProduto iEmbalagemPadrao : ItemProduto.getEmbalagensDisponiveis()) {
                            // When no barcode matches, EmbalagemPadrao stays null and the first
                            // available package is selected.
                            if (iEmbalagemPadrao.getCodBarras() == codigo_barras.longValue()) {
                                EmbalagemPadrao = iEmbalagemPadrao;
                                break;
                            }
                        }
                    } else {
                        for (EmbalagemProduto iEmbalagemPadrao : ItemProduto.getEmbalagensDisponiveis()) {
                            if (iEmbalagemPadrao.getEmbalagem().trim().equals(ItemProduto.getEmbalagem().trim())) {
                                EmbalagemPadrao = iEmbalagemPadrao;
                                break;
                            }
                        }
                    }
                }
            }

            if (EmbalagemPadrao != null) {
                // A missing or zero wholesale minimum is taken from the product, or 0 when the
                // product has none.
                if ((EmbalagemPadrao.getQtMinimaAtacado() == null) || (EmbalagemPadrao.getQtMinimaAtacado() == 0)) {
                    EmbalagemPadrao.setQtMinimaAtacado((ItemProduto.getQtMinimaAtacado() != null) ? ItemProduto.getQtMinimaAtacado() : 0);
                }

                ItemProduto.setEmbalagemSelecionada(EmbalagemPadrao);
            } else {
                if ((ItemProduto.getEmbalagensDisponiveis().get(0).getQtMinimaAtacado() == null) || (ItemProduto.getEmbalagensDisponiveis().get(0).getQtMinimaAtacado() == 0)) {
                    ItemProduto.getEmbalagensDisponiveis().get(0).setQtMinimaAtacado((ItemProduto.getQtMinimaAtacado() != null) ? ItemProduto.getQtMinimaAtacado() : 0);
                }

                ItemProduto.setEmbalagemSelecionada(ItemProduto.getEmbalagensDisponiveis().get(0));
            }
        } else {
            ItemProduto.setEmbalagemSelecionada(embalagemProduto);
        }

        // Discount policies are only reloaded outside line editing.
        if (!isEditLinhaPedido) {
            CarregarPoliticasDeDesconto(oPedido, ItemProduto);
        }

        Double valorPofe = null;

        // The fixed-price policy is looked up by the selected package's barcode, so it must follow
        // package selection. It applies to non-bonus sales, or to bonus sales only when bonus
        // prices are validated.
        if (calcularPromocoes && ((oPedido.getFilial().isUtilizaPrecoPorEmbalagem())
                || ((fil_precoporembalagem == null) && oPedido.getConfiguracoes().isUtilizaPrecoPorEmbalagem()))
                && (!oPedido.getTipoVenda().isBonificacao() || oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao())) {
            PrecoFixo fixo3 = oProdutosDAL.CarregarPoliticaPrecoFixo(ItemProduto.getPoliticasComerciais(), oPedido.getNumRegiao(),
                    oPedido.getPlanoPagamento().getPrazoMedio(), oPedido.getPlanoPagamento().getCodigo(), oPedido.getCliente().getCodigo(),
                    oPedido.getCliente().getCodigoPrincipal(), ItemProduto.getCodigo(), ItemProduto.getCodigoPrincipal(), oPedido.getRepresentante().getCodigo(),
                    oPedido.getCliente().getPraca().getCodigo(), oPedido.getRepresentante().getSupervisor().getCodigo(), oPedido.getOrigemPedido(), oPedido.getCliente().getRamoAtividade().getCodigo(),
                    oPedido.getFilial().getCodigo(), oPedido.getCliente().getCodigoRede(), oPedido.getCliente().getClasseVenda(), ItemProduto.getEmbalagemSelecionada().getCodBarras());

            // Stored even when null, replacing any policy from an earlier call.
            ItemProduto.getPoliticasComerciais().setPoliticaPrecoFixo(fixo3);

            if (fixo3 != null) {
                valorPofe = fixo3.getValor();
            }
        }

        if (calcularPromocoes &&
                ((oPedido.getFilial().isUtilizaPrecoPorEmbalagem())
                        || ((fil_precoporembalagem == null) && oPedido.getConfiguracoes().isUtilizaPrecoPorEmbalagem()) || (valorPofe != null))) {

            EmbalagemProduto embalagemUtilizada = ItemProduto.getEmbalagemSelecionada();

            // On edit or when opened from the product screen, the quantity is divided by the
            // factor. For example, 24 with factor 12 gives 2.
            verificaUsoAtacadoVarejo(oPedido, ItemProduto, (isEdicao || isFromAbrirProduto) ? ItemProduto.getQuantidade() / ItemProduto.getEmbalagemSelecionada().getFator() : ItemProduto.getQuantidade());

            // With no fixed price and no price on the package for the active mode (retail or
            // wholesale), the product prices are restored, but only if package pricing was in use.
            if ((valorPofe == null) && (((!ItemProduto.isUtilizandoPrecoAtacado()) && ((embalagemUtilizada.getPrecoVenda() == null) || (embalagemUtilizada.getPrecoVenda() == 0)))
                    || ((ItemProduto.isUtilizandoPrecoAtacado() && ((embalagemUtilizada.getPrecoVendaAtac() == null) || (embalagemUtilizada.getPrecoVendaAtac() == 0)))))) {
                if (ItemProduto.isUtilizandoPrecoEmbalagem()) {
                    DefinePrecosIniciais(oPedido, ItemProduto, ItemProduto.getQuantidade(), false);
                    ItemProduto.setUtilizandoPrecoEmbalagem(false);

                    DefinePrecoTabelaBase(oPedido, ItemProduto);
                    CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), true, false, isEdicao, false);
                }
            } else {
                if ((valorPofe) == null && (((!ItemProduto.isUtilizandoPrecoAtacado()) && (embalagemUtilizada.getDataOfertaInicio() != null) && (embalagemUtilizada.getDataOfertaFim() != null))
                        || ((ItemProduto.isUtilizandoPrecoAtacado()) && (embalagemUtilizada.getDataOfertaAtacadoInicio() != null) && (embalagemUtilizada.getDataOfertaAtacadoFim() != null)))) {

                    LocalDate d = new LocalDate();
                    LocalDate dtInicio = new LocalDate((!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getDataOfertaInicio() : embalagemUtilizada.getDataOfertaAtacadoInicio());
                    LocalDate dtFim = new LocalDate((!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getDataOfertaFim() : embalagemUtilizada.getDataOfertaAtacadoFim());

                    // Both ends of the offer window are inclusive.
                    if (((d.compareTo(dtInicio) >= 0 && (d.compareTo(dtFim) <= 0)))) {
                        valorPofe = (!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getPrecoOferta() : embalagemUtilizada.getPrecoOfertaAtac();

                        // The offer value also becomes the package's wholesale price, which the
                        // wholesale index below reads.
                        embalagemUtilizada.setPrecoVendaAtac(valorPofe);
                    }
                }

                Double precoVenda = (valorPofe != null) ? valorPofe : (!ItemProduto.isUtilizandoPrecoAtacado()) ? embalagemUtilizada.getPrecoVenda() : embalagemUtilizada.getPrecoVendaAtac();

                // Converts the package price to a per-unit price. For example, 60.0 with factor 12
                // gives 5.0.
                precoVenda = precoVenda / embalagemUtilizada.getFator();

                ItemProduto.setPrecoTabela(precoVenda);

                // Items already in the order keep their current sale price, and only the table
                // price changes.
                if (!ItemProduto.isPreviamenteInseridoPedido())
                    ItemProduto.setPrecoVenda(precoVenda);

                ItemProduto.setPrecoTabelaIdx(precoVenda);
                // Falls back to the retail package price when no wholesale price exists.
                ItemProduto.setPrecoTabelaAtacadoIdx(((embalagemUtilizada.getPrecoVendaAtac() != null) ? embalagemUtilizada.getPrecoVendaAtac() : embalagemUtilizada.getPrecoVenda()) / embalagemUtilizada.getFator());
                ItemProduto.setUtilizandoPrecoEmbalagem(true);

                DefinePrecoTabelaBase(oPedido, ItemProduto);
                CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), false, false, isEdicao, false);
            }
        } else if (((oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem()) || (oPedido.getFilial().isUtilizaVendaPorEmbalagem())) && (!oPedido.getTipoVenda().isBonificacao() || (oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao()))) {

            // The product's own barcode is used when package selling is off or no package is
            // selected.
            long codigo_barras_pofe_embalagem = ((!oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem()
                    && !oPedido.getFilial().isUtilizaVendaPorEmbalagem()) || (ItemProduto.getEmbalagemSelecionada() == null))
                    ? ItemProduto.getCodigoBarras() : ItemProduto.getEmbalagemSelecionada().getCodBarras();

            PrecoFixo fixo2 = oProdutosDAL.CarregarPoliticaPrecoFixo(ItemProduto.getPoliticasComerciais(), oPedido.getNumRegiao(),
                    oPedido.getPlanoPagamento().getPrazoMedio(), oPedido.getPlanoPagamento().getCodigo(), oPedido.getCliente().getCodigo(),
                    oPedido.getCliente().getCodigoPrincipal(), ItemProduto.getCodigo(), ItemProduto.getCodigoPrincipal(), oPedido.getRepresentante().getCodigo(),
                    oPedido.getCliente().getPraca().getCodigo(), oPedido.getRepresentante().getSupervisor().getCodigo(), oPedido.getOrigemPedido(), oPedido.getCliente().getRamoAtividade().getCodigo(),
                    oPedido.getFilial().getCodigo(), oPedido.getCliente().getCodigoRede(), oPedido.getCliente().getClasseVenda(), codigo_barras_pofe_embalagem);

            ItemProduto.getPoliticasComerciais().setPoliticaPrecoFixo(fixo2);

            DefinePrecosIniciais(oPedido, ItemProduto, ItemProduto.getQuantidade(), false);
            DefinePrecoTabelaBase(oPedido, ItemProduto);

            CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), true, false, isEdicao, recalcular);
        }
        // Runs after every branch so the base table price reflects the prices set above.
        DefinePrecoTabelaBase(oPedido, ItemProduto);

        if (calcularPromocoes) {
            // The package factor is only applied when promotions are calculated.
            AplicarFatorEmbalagem(ItemProduto, ItemProduto.getEmbalagemSelecionada().getFator(), false, true, recalcular);
        }

        CalcularPrecosProduto(oPedido, ItemProduto, ItemProduto.getQuantidade(), true, false, isEdicao, recalcular);

        //Recalcula os impostos ao importar um orçamento ou na edição.
        if (oPedido.isImportandoOrcamento() || isEdicao) {
            CalcularImpostosProduto(oPedido, ItemProduto);
        }
    }

    /**
     * Reads FIL_UTILIZAFRIOSEMBALAGEM for the current order's branch, treating a missing setting
     * as false.
     */
    public final boolean isUtilizaPesoBrunoMaster(boolean usaQtUnitEmbFrios) {
        final boolean FilialUtilizaPesoBrutoMaster = Configuracoes.ObterConfiguracaoFilialBoolean(
                App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAFRIOSEMBALAGEM", false);

        if(!FilialUtilizaPesoBrutoMaster) {
            return false;
        }

        // Past the early return the branch flag is true, so this returns true whenever
        // FIL_UTILIZAFRIOSEMBALAGEM is true, whatever usaQtUnitEmbFrios is.
        return !usaQtUnitEmbFrios || FilialUtilizaPesoBrutoMaster;
    }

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

    public final void DefinePoliticaDescontoValorVigente(Pedido pedido, Produto produto, double quantidade) {
        boolean isSair = false;

        double valorVenda = 0d;
        double quantidadeProduto = quantidade;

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

	
	public final DecimalFormat getDecimalFormat() {
		if (oDecimalFormat == null) {
			// This builds a pattern with one zero per sale decimal, e.g. 2 decimals gives "0.00".
			// The format is built once and cached on the instance.
			String szFormat = new String(new char[App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda()]).replace("\0", "0");
			oDecimalFormat = new DecimalFormat("0." + szFormat);
		}
		return oDecimalFormat;
	}

	public final DecimalFormat getDecimalFormat(int numCasasDecimais) {
		if (oDecimalFormat == null) {
			String szFormat = new String(new char[numCasasDecimais]).replace("\0", "0");
			oDecimalFormat = new DecimalFormat("0." + szFormat);
		}
		return oDecimalFormat;
	}
	
	
	public void ValidarPercentualAcrescimo(Pedido oPedido, Produto produto, int NumCasasDecPreco) throws OrderPriceException {
		Boolean usaPrecoMaxConsumEFarias = oPedido.getConfiguracoes().isPrecoMaxConsum316Farias();
		
		boolean bPercAcrescimoFlexivelMax = false;
		Boolean bTemAcrescimoPrecoMax = (produto.getPrecoMaxConsum() > 0.00 && produto.IsUtilizaPrecomaxConsumidor());
		Boolean bPrecoVendaAbaixoMax = produto.getPrecoVenda() <= produto.getPrecoMaxConsum() ? true : false;
		
        bPercAcrescimoFlexivelMax = Validacoes.ValidarAcrescimo(produto.getPrecoTabela(), produto.getPrecoVenda(), produto.getPercAcrescimoFlexivelMax(), NumCasasDecPreco);
        
        // true means the markup check below runs.
        boolean wValidaAcrescimoBonificacao = true;
        
        // wValidaAcrescimoBonificacao turns false only for bonification-only orders without
        // ValidarPrecoVendaBonificacao. That skips the whole markup check.
        if (oPedido.getTipoVenda().isOnlyBonificacao())
        {
            if (oPedido.getTipoVenda().isOnlyBonificacao())    
            {
                if (oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao())
                {
                    wValidaAcrescimoBonificacao = true;
                }
                else
                {
                    wValidaAcrescimoBonificacao = false;
                }
            }
        }        

        //valida se o valor de venda é valido dentro do percentual
        if ((wValidaAcrescimoBonificacao) && (!bPercAcrescimoFlexivelMax || ((bTemAcrescimoPrecoMax && !bPrecoVendaAbaixoMax) || usaPrecoMaxConsumEFarias)) &&
                (!usaPrecoMaxConsumEFarias || (((!bTemAcrescimoPrecoMax || !bPrecoVendaAbaixoMax)) && ((bTemAcrescimoPrecoMax || !bPercAcrescimoFlexivelMax)))))
        {
            // Formatting uses the sale decimals, not the parameter passed in.
            int NumCasasDecPreco3 = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
            double PrecoMaximoTabela = norvavan.android.Data.Utilities.Math.round(CalcularPrecoMaximo(oPedido, produto), NumCasasDecPreco3, MidpointRounding.AWAY_FROM_ZERO);

            // Users with access 200/24, or with either registry flag hiding min/max prices, get
            // messages without prices or percentages.
            if (!App.getUsuario().CheckIfAccessIsGranted(200, 24) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarPrecMinMaxManPedido", false) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarDescMinMaxManPedido", false)) {
                // This is exact equality of doubles. The consumer-maximum message is chosen only
                // when the rounded maximum table price matches the product's consumer maximum
                // exactly. Otherwise the generic percentage message is used.
                if (bTemAcrescimoPrecoMax && (PrecoMaximoTabela == produto.getPrecoMaxConsum())) {
                    throw new OrderPriceException(
                            String.format(
                                    App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido3),
                                    getDecimalFormat(NumCasasDecPreco3).format(produto.getPrecoVenda()),
                                    getDecimalFormat(NumCasasDecPreco3).format(produto.getPrecoMaxConsum())
                            )
                    );
                } else {
                    // Percentages are stored as fractions and shown times 100, e.g. 0.05 is shown
                    // as 5.
                    throw new OrderPriceException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido1), java.lang.Math.abs(produto.getPercAcrescimoFlexivelMax() * 100), java.lang.Math.abs(produto.getPercDesconto() * 100), getDecimalFormat(oPedido.getConfiguracoes().getNumCasasDecimaisVenda()).format(PrecoMaximoTabela)));
                }
            } else {
                if (bTemAcrescimoPrecoMax && (PrecoMaximoTabela == produto.getPrecoMaxConsum()) && produto.IsUtilizaPrecomaxConsumidor())
                    throw new OrderPriceException(App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido4));
                else
                    throw new OrderPriceException(App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido2));
            }
        }
	}
	
	public void ValidarPercentualDesconto(Pedido oPedido, Produto produto, int NumCasasDecPreco, boolean AlteracaoManual) throws OrderPriceException {
		// While a price authorization request is pending, no discount rule is checked.
		if (produto.isSolicitandoAutorizacaoPreco())
			return;
		
		// Informed prices take precedence over the computed ones whenever they are non-null.
		double PrecoTabelaUtilizar = produto.getPrecoTabelaInformado() != null? 
								produto.getPrecoTabelaInformado() :
								produto.getPrecoTabela();
								
		double PrecoVendaUtilizar = produto.getPrecoVendaInformado() != null? 
								    produto.getPrecoVendaInformado() :
								    produto.getPrecoVenda();								
		
		double ImpOcultos = getValorImpostosOcultos(produto);

		double PrecoBase;
		
		boolean ValidarDesconto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_DESC_PRECOSEMIMPOSTO", false);
		
		Boolean bMostraPrecoVdaSemST = false;
		if (((produto.getTributacao().getSt().isMostrarPrecoVendaSemST()) &&
                (produto.getTributacao().getTipoCalculoGNRE().equals("P"))) ||
                (produto.getImpostos().isTributacaoFonteSTAtiva()))
        {
            bMostraPrecoVdaSemST = true;
        }

		if (App.getConfiguracoesPedido().isAceitaDescontoMaiorFlexivel() || !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAPRECOTABELA_CALC_PERDESC", "N").equals("S") || bMostraPrecoVdaSemST)
        {
            if (ImpOcultos != 0)
            {
                // This uses the computed table price, not the informed one, minus ST, IPI and
                // FECP. It only applies when hidden taxes are non-zero.
                PrecoBase = produto.getPrecoTabela() - produto.getImpostos().getValorST() - produto.getImpostos().getValorIPI() - produto.getImpostos().getValorFecp();
            }
            else
            {
                PrecoBase = PrecoTabelaUtilizar;
            }
        }
        else
        {
            if (bMostraPrecoVdaSemST == false && ValidarDesconto == true && ImpOcultos != 0)
                PrecoBase = produto.getPrecoSemImpostos();
            else
                PrecoBase = PrecoTabelaUtilizar;
        }
		
		
		// Both sides of every comparison below use the same rounding. Example with 2 decimals:
		// 10.125 becomes 10.13 (midpoint goes away from zero).
		PrecoVendaUtilizar = norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);

        // Hidden taxes are rounded before subtracting. Example: 50.00 - round(4.125) = 50.00 -
        // 4.13 = 45.87.
        double PrecoVendaSemImpOcultos = norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar - norvavan.android.Data.Utilities.Math.round(ImpOcultos, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);

        // preço base com o desconto flexível máximo aplicado
        double iPrecoAlternativo = norvavan.android.Data.Utilities.Math.round(PrecoBase * (1.0 - produto.getPercDescontoFlexivelMax()), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);

        //se a variavel ValidarPoliticasDescCliBloq da filial estiver definida para 'S', o desconto informado
        //para cliente bloqueado não é aceito
        boolean buscarPolieticaDoCliente = Configuracoes.ObterConfiguracaoFilialString(oPedido.getFilial().getCodigo(), "VALIDARPOLITICASDESCCLIBLOQ", "N").equals("S");

        //IGNORA_PARAMETRO_2618 desativa a validação de cliente bloqueado
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_PARAMETRO_2618", false)) {
        	buscarPolieticaDoCliente = false;
        }
        
        // A zero informed discount is never treated as a blocked-client violation.
        boolean clienteBloqueado = produto.getPercDescontoInformado() != 0 && buscarPolieticaDoCliente && (oPedido.getCliente().isBloqueado());

        //Validação normal do desconto digitado pelo usuário.
        if (!produto.isUtilizandoDescontoSimulador())
        {
            // Operator grouping matters here. A campaign discount whose type is not "F", or a
            // progressive campaign, reaches the accepted branch on its own. It skips the
            // flexible-limit, blocked-client, minimum-price and fixed-price checks that are
            // chained with && inside the first parentheses.
            if ((Validacoes.ValidarDesconto(PrecoTabelaUtilizar, PrecoVendaUtilizar, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco) &&                    
                    (clienteBloqueado == false) && 
                    !(produto.getPrecoVenda() <= 0) && !validarPrecoMinimoProduto(produto, NumCasasDecPreco, PrecoVendaSemImpOcultos)
                    && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null && !produto.isPrecoFixo()) &&
                    //Validação dos descontos parametrizados
                    (produto.getPoliticasComerciais().getPoliticaDescontoComercial() == null || (produto.getPoliticasComerciais().getPoliticaDescontoComercial().getVlrminimo() == null || !(produto.getPoliticasComerciais().getPoliticaDescontoComercial().getVlrminimo() > 0))))
                    || (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && !("F").equals(produto.getTipoDesconto()))
                    || produto.isCampanhaDescontoProgressivo())
            {
                // The current-account limit only applies to manual (AlteracaoManual false path)
                // non-campaign discounts above zero, when the order setting, the RCA flag and
                // CON_USACREDRCA of branch "99" all agree. CON_USACREDRCA defaults to true.
                String wValidarCCAprovPedido = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VALIDAR_CC_APROV_PEDIDO", "N");

                if (wValidarCCAprovPedido.equals("S")
                        && Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)
                        && oPedido.getRepresentante().isUsaDebitoCreditoRCA()
                        && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null
                        && !produto.isCampanhaDescontoProgressivo()
                        && AlteracaoManual == false && produto.getPercDesconto() > 0) {
                    //bloqueia pedido, caso o valor do crédito + o desconto digitado manualmente pelo usuário seja maior
                    //que o crédito disponível para RCA.
                    double valorSaldo = oPedido.getRepresentante().getSaldoCcRca() - (oPedido.getValorSaldoCC() * -1);
                    // Example: valorSaldo = 100 - (-30 * -1) = 70. A table price of 20.00, a 0.05
                    // discount and quantity 10 give valorDesconto 10.00, so saldo is 60 and
                    // nothing is thrown. Only a negative saldo blocks.
                    double valorDesconto = norvavan.android.Data.Utilities.Math.round((produto.getPrecoTabela() * produto.getPercDesconto()) * produto.getQuantidade(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);
                    double saldo = valorSaldo - valorDesconto;
                    String msg = String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoContaCorrenteAcimaPermitido),
                            getDecimalFormat(NumCasasDecPreco).format(valorSaldo),
                            java.lang.Math.abs(valorDesconto),
                            getDecimalFormat(NumCasasDecPreco).format(saldo));

                    if (saldo < 0) {
                        throw new OrderDiscountAuthorizationException(msg +
                                "\n\nDeseja solicitar autorização de desconto para esse produto?");
                    }
                }
            }
            else
            {
                boolean descontoAutorizado = produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null && Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado(), NumCasasDecPreco);

                boolean descontoAcimaPrecoMinimo = produto.getPrecoMinimo() != null
                        && ((!oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoMinimo())
                            || (oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao()))
                        && PrecoVendaUtilizar > produto.getPrecoMinimo()
                        && Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco);

                boolean validarMaxDescMaiorFlexível = Validacoes.ValidarDesconto561(PrecoBase, PrecoVendaSemImpOcultos, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco);

                boolean aceitaDescontoMaiorFlexivel = oPedido.getConfiguracoes().isAceitaDescontoMaiorFlexivel();

                boolean aceitar_desc_acima_permitido2551 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "DESCONTO_ACIMA_PERMITIDO_2551", false);

                boolean PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido = ((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'T') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoTelemarketing()))
                        || ((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoBalcaoReserva()));

                boolean validaPrecoMinimooPedido = oPedido.getConfiguracoes().isValidarPrecoMinimo();

                boolean validarPrecoMinimo = false;

                // A sale below the minimum price cancels the telemarketing/balcão and
                // above-flexible allowances, so only the other rules can accept it.
                if ((produto.getPrecoMinimo() != null && (validaPrecoMinimooPedido && PrecoVendaUtilizar < produto.getPrecoMinimo()))) {
                    validarPrecoMinimo = true;
                    PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido = false;
                    aceitaDescontoMaiorFlexivel = false;
                }

                // Valida Preço Fixo
                boolean validarDescontoPrecoFixo = false;
                if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null || produto.isPrecoFixo() || produto.isPrecoFixoCestaBasica())
                {
                    double precoMinimoReajustado = CalcularPrecoMinimo(oPedido, produto);

                    validarDescontoPrecoFixo = aceitaDescontoPrecoFixo(oPedido, produto, NumCasasDecPreco, PrecoBase, PrecoVendaSemImpOcultos, norvavan.android.Data.Utilities.Math.round(precoMinimoReajustado, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO), norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO), aceitaDescontoMaiorFlexivel);
                    // A failed fixed-price check likewise cancels both allowances.
                    if (validarDescontoPrecoFixo == false) {
                        PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido = false;
                        aceitaDescontoMaiorFlexivel = false;
                    }
                }

                // This must stay after the minimum-price and fixed-price overrides above. When
                // DESCONTO_ACIMA_PERMITIDO_2551 is off, aceitaDescontoMaiorFlexivel is replaced by
                // the telemarketing/balcão permission. Those overrides have already cleared that
                // permission, so their failures still carry through.
                if (aceitar_desc_acima_permitido2551 == false) {
                    aceitaDescontoMaiorFlexivel = PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido;
                }

                //validação desconto de combos
                boolean permiteCombo = false;
                if (produto.getPoliticasComerciais().getComboContinuo() != null)
                    permiteCombo = Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, (produto.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100.0), NumCasasDecPreco);

                //desconto informado acima do permitido pela campanha de desconto
                if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && ("F").equals(produto.getTipoDesconto())) {
                    if (produto.getPercDescontoInformado() > getPercPoliticaDesconto(produto))
                        throw new OrderPriceException("Desconto informado excede o permitido para a campanha de deconto a qual o produto está adicionado");
                }

                //desconto não atende a nenhuma das regras que o permitem
                if (clienteBloqueado || !(permiteCombo
                        || descontoAutorizado
                        || validarMaxDescMaiorFlexível
                        || descontoAcimaPrecoMinimo
                        || validarDescontoPrecoFixo
                        || aceitaDescontoMaiorFlexivel)
                        || produto.getPrecoVenda() <= 0) {

                    boolean Acesso = false;
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 34))
                        Acesso = true;

                    boolean Rel = false;
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 24))
                        Rel = true;

                    if ((!Rel) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarPrecMinMaxManPedido", false) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarDescMinMaxManPedido", false)) {
                        double iPercDesconto;
                        // When the minimum price is at or below the flexible-limit price, the
                        // minimum becomes the reported price. The percentage is then taken against
                        // the table price, e.g. table 100 and minimum 85 give 15.
                        if ((produto.getPrecoMinimo() != null) && (produto.getPrecoMinimo() != 0) && (produto.getPrecoMinimo() <= iPrecoAlternativo)) {
                            //Se o usuário não tiver acesso a Politica.PercDesconto (Preço mínimo máximo) subistitue pelo preço mínimo.
                            iPrecoAlternativo = CalcularPrecoMinimo(oPedido, produto);
                            pmin201 = oPedido.getConfiguracoes().isValidaprecominimo201() && validarPrecoMinimo;
                            iPercDesconto = (produto.getPrecoTabela() - iPrecoAlternativo) / produto.getPrecoTabela() * 100;
                        } else {
                            iPercDesconto = ((PrecoBase - iPrecoAlternativo) / PrecoBase * 100);
                            pmin201 = false;
                        }

                        double iPercDescontoMax = norvavan.android.Data.Utilities.Math.round(produto.getPercDesconto() * 100, 2, MidpointRounding.AWAY_FROM_ZERO);

                        // A positive flexible maximum overrides the derived percentage in the
                        // message, shown with 2 decimals.
                        if (produto.getPercDescontoFlexivelMax() > 0) {
                            iPercDesconto = norvavan.android.Data.Utilities.Math.round(produto.getPercDescontoFlexivelMax() * 100, 2, MidpointRounding.AWAY_FROM_ZERO);
                        }

                        StringBuilder sBuilder = new StringBuilder();

                        if (clienteBloqueado) {
                            sBuilder.append(App.getAppContext().getString(R.string.BLL_ErrPoliticaDescClienteBloqueado));
                        } else {
                            sBuilder.append(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoDescontoAcimaPermitido1),
                                    java.lang.Math.abs(iPercDesconto),
                                    java.lang.Math.abs(iPercDescontoMax),
                                    getDecimalFormat().format(norvavan.android.Data.Utilities.Math.round(iPrecoAlternativo, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO))
                            ));
                        }

                        // An authorization is offered only to users with access 200/34, for
                        // non-blocked clients outside discount campaigns, when the net price is
                        // below the reported price and the rotina-201 minimum did not trigger.
                        if (Acesso && !clienteBloqueado && (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null)) {
                            if ((PrecoVendaSemImpOcultos < iPrecoAlternativo) && (!pmin201)) {
                                // For fixed-price products that the order does not accept
                                // discounts on, a configured block suppresses the authorization
                                // offer and raises a plain error.
                                if((!oPedido.getConfiguracoes().isAceitaDescontoPrecoFixo() &&
                                (produto.isPrecoFixo() || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) &&
                                        oPedido.getConfiguracoes().isBloquearSolicAutorDescPrecoFixo())) {
                                    throw new OrderPriceException(sBuilder.toString());
                                }
                                sBuilder.append("\nDeseja solicitar autorização de desconto para esse produto?");
                                throw new OrderDiscountAuthorizationException(sBuilder.toString());
                            }
                        }
                        // The rotina-201 minimum message is reached only when no authorization
                        // offer was thrown above.
                        if ((produto.getPrecoMinimo() != null) && (oPedido.getConfiguracoes().isValidaprecominimo201())) {
                            if (PrecoVendaSemImpOcultos < norvavan.android.Data.Utilities.Math.round(produto.getPrecoMinimo(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO)) {
                                throw new OrderPriceException("Preço de Venda abaixo do mínimo permitido.\nVerifique rotina 201!");
                            }
                        }
                        throw new OrderPriceException(sBuilder.toString());
                    } else {

                        StringBuilder sBuilder = new StringBuilder();

                        if (clienteBloqueado) {
                            sBuilder.append(App.getAppContext().getString(R.string.BLL_ErrPoliticaDescClienteBloqueado));
                        } else {
                            sBuilder.append(App.getAppContext().getString(R.string.BLL_ErrProdutoDescontoAcimaPermitido2));
                        }

                        if (Acesso && !clienteBloqueado && (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null)) {
                            // pmin201 is not reassigned in this branch. It keeps the value left by
                            // the last call on this instance that went through the other branch.
                            if ((PrecoVendaSemImpOcultos < iPrecoAlternativo) && (!pmin201)) {
                                if((!oPedido.getConfiguracoes().isAceitaDescontoPrecoFixo() &&
                                        (produto.isPrecoFixo() || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) &&
                                        oPedido.getConfiguracoes().isBloquearSolicAutorDescPrecoFixo())) {
                                    throw new OrderPriceException(sBuilder.toString());
                                }
                                sBuilder.append("\nDeseja solicitar autorização de desconto para esse produto?");
                                throw new OrderDiscountAuthorizationException(sBuilder.toString());
                            }
                        }

                        throw new OrderPriceException(sBuilder.toString());

                    }
                } else {
                    // Acceptance clears any earlier pending-authorization state.
                    produto.setSolicitandoAutorizacaoPreco(false);
                    if (AlteracaoManual == true) {
                        // In telemarketing ('T') or balcão reserva ('R') modes that accept
                        // above-limit discounts, a manual change beyond the flexible maximum is
                        // still rejected, naming the product code.
                        if (Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco) == false) {
                            if (((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'T') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoTelemarketing())) ||
                                    ((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoBalcaoReserva()))) {
                                throw new OrderPriceException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoDescontoAcimaPermitidoProduto),
                                        produto.getCodigo()));
                            }
                        }
                    }

                    boolean validaPrecoFixo3082 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_PRECO_FIXO_PRECO_MINIMO_201", true);
                    boolean enfrentouPoliticaPrecoFixo = produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null || produto.isPrecoFixo();
                    //validação preco fixo e preco minimo 201
                    if ((produto.getPrecoMinimo() != null) && (oPedido.getConfiguracoes().isValidaprecominimo201())) {
                        if (PrecoVendaSemImpOcultos < norvavan.android.Data.Utilities.Math.round(produto.getPrecoMinimo(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO)) {
                            // VALIDA_PRECO_FIXO_PRECO_MINIMO_201 defaults to true, enforcing the
                            // minimum for fixed-price items as well. When false, only items
                            // without a fixed-price policy are checked.
                            if (validaPrecoFixo3082 || !enfrentouPoliticaPrecoFixo) {
                                throw new OrderPriceException(new StringBuilder().append("Preço de Venda abaixo do mínimo permitido.\n Verifique rotina 201!").toString());
                            }
                        }
                    }
                }
            }
		
        }
        
        // The campaign records the applied percentage whenever validation did not throw, including
        // for simulator discounts.
        if ((produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) && (("F").equals(produto.getTipoDesconto())))
        {
        	produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPercDesconto());
        }	      
	}
	
	/**
	 * This requires a non-null campaign discount and, when an interval percentage exists, a
	 * non-null discount type. The interval value is a whole percentage and is divided by 100. The
	 * campaign's own value is used as stored.
	 */
	public final double getPercPoliticaDesconto(Produto produto) {
		double perc = 0;
		if ((produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() != null) && (produto.getTipoDesconto().equals("F"))) { 
			perc = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() / 100.0;
		} else {
			perc = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
		}
		return perc;
	}	
	
	/**
	 * Returns true when the sale price is below the minimum price. A missing or non-positive
	 * minimum always returns false.
	 */
	public final boolean validarPrecoMinimoProduto(Produto produto, int NumCasasDecPreco, double PrecoVendaUtilizar) {
		boolean bPrecoMinimoMaiorQuePrecoDeVendaAplicado = false;
		
		boolean valida = false;
		
		int numCasasDecimaisPrecoMinimo = 0;
		String precoDouble = "";
		String str_PrecoDouble = "";
		int index_virgula1 = -1 ;
		
		if (!(produto.getPrecoMinimo() != null && (produto.getPrecoMinimo() > 0))) {
			return valida;
		}
		
		// Decimals are counted from Double.toString, with at least 2. For example, 12.5 gives 2
		// and 12.345 gives 3.
		precoDouble = Double.toString(produto.getPrecoMinimo());
		index_virgula1 = precoDouble.indexOf('.');
		
		// casas decimais do preço mínimo, no mínimo 2
		numCasasDecimaisPrecoMinimo = 2;
		if ((index_virgula1 != -1)) {
			str_PrecoDouble = precoDouble.substring(index_virgula1 + 1);
			numCasasDecimaisPrecoMinimo = str_PrecoDouble.length();
					
			if (numCasasDecimaisPrecoMinimo <= 2)
			{
				numCasasDecimaisPrecoMinimo = 2;
			}
		}				
		
		    if ((produto.getPrecoMinimo() != null) && (produto.getPrecoMinimo() > 0))
		    {
				 // The minimum is rounded to the order's price decimals and the sale price to the
				 // minimum's own decimals, so a minimum with more digits is compared at its full
				 // precision.
				 bPrecoMinimoMaiorQuePrecoDeVendaAplicado =  norvavan.android.Data.Utilities.Math.round(produto.getPrecoMinimo(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO)  > norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar, numCasasDecimaisPrecoMinimo, MidpointRounding.AWAY_FROM_ZERO);
				 
		        if (bPrecoMinimoMaiorQuePrecoDeVendaAplicado)
		            return true;
		    }
		    
		return valida;
	}

	public final double getvValorPrecoFixo(Pedido pedido, Produto oProduto, int casas)
	{
		double valorPrecoTabela;

		// A null ConsideraPrecoSemImposto falls back to the table price, as does a simple-discount
		// policy.
		if ((oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
				&& (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null)
				&& !oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto()
				&& !oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().isAplicaDescontoSimples()) {
			valorPrecoTabela = oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getValor();
		} else {
			valorPrecoTabela = oProduto.getPrecoTabela();
		}

		if (apresentarPrecoSemST(oProduto) || CalcularSTProxy.isIsentoST(pedido, oProduto)) {
			// ST is removed and the result rounded away from zero. The financial rate below
			// multiplies this rounded value without rounding again.
			valorPrecoTabela = Math.round(valorPrecoTabela - oProduto.getImpostos().getValorST_Tabela(), casas, Math.MidpointRounding.AWAY_FROM_ZERO);
		}

		if (pedido.getConfiguracoes().isUsarPercFinanceiroPrecoPromocional())
			valorPrecoTabela *= (1 + pedido.getPlanoPagamento().getPercTaxaFinanceira());

		return valorPrecoTabela;
	}

	public final double getValorImpostosOcultos(Produto oProduto)
	{
		double valorImpostosOcultos = 0;
		
		// When this setting is on, both ST and IPI are counted regardless of the product flags.
		// The result is 0 when no branch applies.
		boolean validarPrecovendaSemImpostoOcultoParaValidPercDesc = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_DESC_PRECOSEMIMPOSTO", false);

		/*SE tiver ST*/
		if (((oProduto.getTributacao().getSt().isMostrarPrecoVendaSemST() && oProduto.getTributacao().getTipoCalculoGNRE().equals("P"))) || oProduto.getImpostos().isTributacaoFonteSTAtiva() || validarPrecovendaSemImpostoOcultoParaValidPercDesc)
		{
			if (oProduto.isUtilizandoPrecoEmbalagem()) {
				// With packaging prices the tax is divided by the factor. For example, ST 6.00
				// with factor 12 adds 0.50.
				valorImpostosOcultos += (oProduto.getImpostos().getValorST()/ oProduto.getEmbalagemSelecionada().getFator());
			} else {
				valorImpostosOcultos += oProduto.getImpostos().getValorST();
			}
		}

		/*SE tiver IPI*/
		if (oProduto.getTributacao().getIpi().isMostrarPrecoVendaSemIPI() || validarPrecovendaSemImpostoOcultoParaValidPercDesc)
		{
			if (oProduto.isUtilizandoPrecoEmbalagem()) {
				valorImpostosOcultos += (oProduto.getImpostos().getValorIPI() / oProduto.getEmbalagemSelecionada().getFator());
			} else {
				valorImpostosOcultos += oProduto.getImpostos().getValorIPI();
			}
		}

		return valorImpostosOcultos;
	}

	public Boolean aceitaDescontoPrecoFixo(Pedido pedido, Produto oProduto, int casas, double percDescontoValidacao, double percDescontoRca, double percDescontoCustoFixo, double vValorPrecoFixo, boolean ignorarValidarDescontoAoVender)
	{
		// && binds tighter than ||. The first comparison alone accepts; otherwise a fixed-price
		// condition, a passing or ignored discount check, and the representative flag must all
		// hold.
		return vValorPrecoFixo >= percDescontoCustoFixo
				|| ((pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo())
				|| oProduto.isPrecoFixo() || oProduto.isPrecoFixoCestaBasica())
				&& (Validacoes.ValidarDesconto(percDescontoValidacao, percDescontoRca, oProduto.getPercDescontoFlexivelMax(), casas) || ignorarValidarDescontoAoVender)
				&& App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo();

	}

	public double CalcularPrecoMinimo(Pedido pedido, Produto oProduto) // Maximo Desconto
	{
		boolean aplicarPrecoMinimo = false;
		double precoMinimo = 0.0;

		if ((oProduto.getPrecoMinimo() != null) && ((!pedido.getTipoVenda().isBonificacao() && pedido.getConfiguracoes().isValidarPrecoMinimo()) || (pedido.getTipoVenda().isBonificacao() && pedido.getConfiguracoes().isValidarPrecoVendaBonificacao() && pedido.getConfiguracoes().isValidarPrecoMinimo())))
		{
			aplicarPrecoMinimo = true;
			precoMinimo = oProduto.getPrecoMinimo();
		} else {
			precoMinimo = Double.MAX_VALUE;
		}

		final int length = 5;
		double valores[] = new double[length];
		double percentualDesconto[] = new double[length];

		boolean preco_MIN_MAX_TABELA_SEM_IMPOSTO = pedido.getConfiguracoes().isPRECO_MIN_MAX_TABELA_SEM_IMPOSTO();

		valores[0] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este
		percentualDesconto[0] = Double.MAX_VALUE;
		if (oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)
		{
			// The factor is rounded to six extra places and the product to the sale decimals,
			// HALF_UP. For example, 10.00 with 0.125 gives 8.75.
			if (oProduto.getPrecoTabelaInformado() != null)
				valores[0] = new BigDecimal(oProduto.getPrecoTabelaInformado()).multiply(new BigDecimal(1 - oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado()).setScale((pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 6), BigDecimal.ROUND_HALF_UP)).setScale(pedido.getConfiguracoes().getNumCasasDecimaisVenda(), BigDecimal.ROUND_HALF_UP).doubleValue();
			else
				valores[0] = new BigDecimal(oProduto.getPrecoTabela()).multiply(new BigDecimal(1 - oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado()).setScale((pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 6), BigDecimal.ROUND_HALF_UP)).setScale(pedido.getConfiguracoes().getNumCasasDecimaisVenda(), BigDecimal.ROUND_HALF_UP).doubleValue();
			percentualDesconto[0] = oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado();
		}

		valores[1] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este
		percentualDesconto[1] = Double.MAX_VALUE;

		if (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() != null || oProduto.isPrecoFixo())
		{
			double preco_fixo;
			if (oProduto.isPrecoVendaComEmbalagem())
					preco_fixo = oProduto.getPrecoTabela()/ oProduto.getEmbalagemSelecionada().getFator();
			else
					preco_fixo = oProduto.getPrecoTabela();

			if (pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo()) {
				if ((pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo()))
				{
					// The per-unit price is rounded before it is multiplied back by the factor.
					// For example, table 10.00 with factor 3 gives 3.3333; a 10% discount rounds
					// to 3.00, and times 3 gives 9.00.
					valores[1] = new BigDecimal(preco_fixo).multiply(new BigDecimal(1 - oProduto.getPercDescontoFlexivelMax())).setScale(pedido.getConfiguracoes().getNumCasasDecimaisVenda(), BigDecimal.ROUND_HALF_UP).doubleValue() * oProduto.getEmbalagemSelecionada().getFator();
					percentualDesconto[1] = oProduto.getPercDescontoFlexivelMax();
				}
			}
			else
			{
				// A zero percent here makes percentualDesconto[0] zero after sorting, unless
				// another percentage is negative. Then the tax recalculation below applies no
				// discount.
				valores[1] = preco_fixo * oProduto.getEmbalagemSelecionada().getFator();
				percentualDesconto[1] = 0;
			}
		}

		if (preco_MIN_MAX_TABELA_SEM_IMPOSTO && oProduto.isMostrarValorSemSt())
			valores[2] = Math.round(Math.aplicaPercentualDesconto(oProduto.getPrecoTabelaSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), oProduto.getPercDescontoFlexivelMax()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);
		else
			valores[2] = Math.round(Math.aplicaPercentualDesconto(((oProduto.getPrecoTabelaInformado() != null) ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), oProduto.getPercDescontoFlexivelMax()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);

		// With no flexible discount allowed and no fixed-price policy, the stored minimum price
		// replaces the discounted table price.
		if (oProduto.getPrecoMinimo() != null && oProduto.getPercDescontoFlexivelMax() == 0 && pedido.getConfiguracoes().isValidarPrecoMinimo() && (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() == null))
		{
			valores[2] = oProduto.getPrecoMinimo();
		}
		percentualDesconto[2] = oProduto.getPercDescontoFlexivelMax();

		valores[3] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este
		percentualDesconto[3] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este

		valores[4] = Double.MAX_VALUE;
		percentualDesconto[4] = Double.MAX_VALUE;

		if (oProduto.getPoliticasComerciais().getComboContinuo() != null)
		{
			// The combo percentage is a whole number, so 5 becomes 0.05 here. The other
			// percentages are already fractions.
			valores[4] = Math.round(Math.aplicaPercentualDesconto(oProduto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), (oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()/100)), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);
			percentualDesconto[4] = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()/100;
		}

		// Empty slots hold Double.MAX_VALUE, so after sorting valores[0] is the lowest price
		// actually filled in. Slot 2 is always filled, so the result is finite.
		Arrays.sort(valores);           // sort in ascending order
		// Percentages are sorted apart from the prices, so percentualDesconto[0] is the smallest
		// discount and need not belong to the price in valores[0].
		Arrays.sort(percentualDesconto);// sort in ascending order

		if (pedido.getConfiguracoes().isCalcularImpostosPrecoMinMax() && !preco_MIN_MAX_TABELA_SEM_IMPOSTO)
		{
			double valorPrecoTabelaSemArredondamentoSemImpostos;
			if (isTributacaoUtilizaMotorCalculo(oProduto))
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getTabelaBaseSemArredondamentoSemImpostos();
				if (oProduto.isPrecoVendaComEmbalagem()) {
					valorPrecoTabelaSemArredondamentoSemImpostos = valorPrecoTabelaSemArredondamentoSemImpostos * oProduto.getEmbalagemSelecionada().getFator();
				}
			}
			else
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getRealPrecoSemImpostos();
			}

			// This overwrites the sorted minimum with the untaxed base reduced by the smallest
			// discount, then taxed again.
			valores[0] = calcularImpostosPrecoBaseRCA(oProduto, pedido, valorPrecoTabelaSemArredondamentoSemImpostos * (1 - percentualDesconto[0]));
		}

		// The floor is applied only when minimum-price validation is active for this sale type,
		// and only if the lowest candidate falls below the stored minimum price.
		return (aplicarPrecoMinimo && valores[0] < precoMinimo) ? precoMinimo : valores[0];
	}

	public double CalcularPrecoMaximo(Pedido pedido, Produto oProduto) // Maximo Acrescimo
	{
		Double valores[] = new Double[2];
		Double percentualAcrescimo[] = new Double[2];

			boolean preco_MIN_MAX_TABELA_SEM_IMPOSTO = pedido.getConfiguracoes().isPRECO_MIN_MAX_TABELA_SEM_IMPOSTO();

			if (preco_MIN_MAX_TABELA_SEM_IMPOSTO)
			{
				if(oProduto.isMostrarValorSemSt())
				{
					valores[0] = oProduto.getPrecoTabelaSemImpostos() * (1 + oProduto.getPercAcrescimoFlexivelMax());
				}
				else
				{
					valores[0] = ((oProduto.getPrecoTabelaInformado() != null) ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela()) * (1 + oProduto.getPercAcrescimoFlexivelMax());
				}
			}
			else
				valores[0] = ((oProduto.getPrecoTabelaInformado() != null) ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela()) * (1 + oProduto.getPercAcrescimoFlexivelMax());

			percentualAcrescimo[0] = oProduto.getPercAcrescimoFlexivelMax();
		
		// Double.MIN_VALUE is the smallest positive double, not a negative one. It sorts below any
		// positive price, leaving valores[1] as the table-based maximum.
		valores[1] = Double.MIN_VALUE;
		percentualAcrescimo[1] = Double.MIN_VALUE;

		if (oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null)
		{
			double maiorPercentual = 0;
			for (DescontoOuAcrescimoPorQuantidade politica : oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade())
			{
				if ((oProduto.getQuantidade() >= politica.getQuantidadeInicial()) &&
						(oProduto.getQuantidade() <= politica.getQuantidadeFinal()) &&
						(politica.getPercentualDesconto() > 0) &&
						(politica.getPercentualDesconto() > maiorPercentual))
					maiorPercentual = politica.getPercentualDesconto();
			}

			valores[1] = oProduto.getPrecoTabela() * (1 + maiorPercentual);
			percentualAcrescimo[1] = maiorPercentual;
		}

		Arrays.sort(valores);           // sort in ascending order
		// Sorted apart from the prices, so percentualAcrescimo[1] is the largest increase.
		Arrays.sort(percentualAcrescimo);// sort in ascending order

		if (pedido.getConfiguracoes().isCalcularImpostosPrecoMinMax() && !preco_MIN_MAX_TABELA_SEM_IMPOSTO)
		{
			double valorPrecoTabelaSemArredondamentoSemImpostos;
			if (isTributacaoUtilizaMotorCalculo(oProduto))
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getTabelaBaseSemArredondamentoSemImpostos();
				if (oProduto.isPrecoVendaComEmbalagem()) {
					valorPrecoTabelaSemArredondamentoSemImpostos = valorPrecoTabelaSemArredondamentoSemImpostos * oProduto.getEmbalagemSelecionada().getFator();
				}
			}
			else
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getRealPrecoSemImpostos();
			}

			valores[1] = calcularImpostosPrecoBaseRCA(oProduto, pedido, valorPrecoTabelaSemArredondamentoSemImpostos * (1 + percentualAcrescimo[1]));
		}

		// A positive maximum consumer price caps the result. Zero or less means no cap.
		return (oProduto.getPrecoMaxConsum() > 0 && oProduto.getPrecoMaxConsum() < valores[1]) ? oProduto.getPrecoMaxConsum() : valores[1];
	}

	public DadosAdicionaisProduto CarregarDadosAdicionaisProduto(int IDPedido)
	{
		return this.oProdutosDAL.CarregarDadosAdicionaisProduto(IDPedido); 
	}	

	public HistoricoVendaProduto CarregarHistoricoDeVendaProduto(Produto oProdutoAtual)
	{
		return this.oProdutosDAL.CarregarHistoricoDeVendaProduto(oProdutoAtual);
	}

	public boolean VerificaNecessidadeAlteracaoPrecoAtacadoVarejo(Pedido pedido, Produto oProduto, double quantidade) {
		// The order setting is checked here, while the check below uses the branch's own setting.
		if (pedido.getFilial().getTipoPrecificacao().equals("P") && !pedido.getConfiguracoes().isUtilizaPrecoPorEmbalagem()) {
			return false;
		}

		// Quantity is converted to base units (qtUnit × quantidade) before comparison with the
		// wholesale minimum.
		if ((pedido.getFilial().getTipoPrecificacao().equals("V") && (((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) >= oProduto.getEmbalagemSelecionada().getQtMinimaAtacado()))) ||
				(pedido.getFilial().getTipoPrecificacao().equals("P") && pedido.getFilial().isUtilizaPrecoPorEmbalagem() && ((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) >= oProduto.getEmbalagemSelecionada().getQtMinimaAtacado())) ||
				(pedido.getFilial().getTipoPrecificacao().equals("A") && ((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) >= oProduto.getEmbalagemSelecionada().getQtMinimaAtacado())))
		{
			return true;
		}

		// For V and A, either this check or the one above holds, so those types return true
		// whether or not the threshold is reached. Other types return false.
		if ((pedido.getFilial().getTipoPrecificacao().equals("A") && ((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) < oProduto.getEmbalagemSelecionada().getQtMinimaAtacado())) ||
				(pedido.getFilial().getTipoPrecificacao().equals("V") && ((quantidade * oProduto.getEmbalagemSelecionada().getQtUnit()) < oProduto.getEmbalagemSelecionada().getQtMinimaAtacado()))) 
		{
			return true;
		}
		else return false;
	}


	public boolean UsarRestricoesVenda()
	{
		return this.oProdutosDAL.UsarRestricoesVenda();
	} 

	public void DefineFilialRetira(Pedido pedido, Produto oProduto, String codigoFilial)
	{	
		// Set first, then costs and stock are reloaded for the new branch.
		oProduto.setFilialRetira(codigoFilial);
		CarregarCustosProduto(pedido, oProduto);
		CarregarEstoqueDisponivelProduto(pedido, oProduto, codigoFilial);
	}

	public final void DefineProcessoFrios(Produto oProduto, Double vQuantidadeInfromada, Boolean alteraouNivelEmbalagem)
	{
		boolean usaQtUnitEmbFrios = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_QT_UNIT_EMB_FRIOS", false);

		// Only products with stock type FR and a packaging unit are affected.
		if ((oProduto.getTipoEstoque() != null) && (oProduto.getEmbalagemSelecionada().getUnidade() != null) && ("FR".equals(oProduto.getTipoEstoque())))
		{
			if (!App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() || usaQtUnitEmbFrios)
			{
				oProduto.setMultiplo(oProduto.getEmbalagemSelecionada().getMultiplo());
					
				if(((vQuantidadeInfromada == null) || (vQuantidadeInfromada == 0)) && !(oProduto.isPreviamenteInseridoPedido()) )
				{
					// Multiples of 0.01 or less are treated as none, and the quantity defaults to
					// 1.
					if(oProduto.getMultiplo() <= 0.01)
					{
						oProduto.setQuantidade(1d);
					}
					else
					{
						// Units other than UN and PC keep their current quantity.
						if(oProduto.getEmbalagemSelecionada() != null && oProduto.getEmbalagemSelecionada().getUnidade().equals("UN"))
						{
							oProduto.setQuantidade( oProduto.getMultiplo() );
						} else if(oProduto.getEmbalagemSelecionada() != null && oProduto.getEmbalagemSelecionada().getUnidade().equals("PC"))
						{
							oProduto.setQuantidade(1d);
						}
					}
				}
				else
				{
					// A positive quantity is taken as is when the packaging level changed or the
					// item was already in the order. Otherwise it is converted back by qtUnit.
					if( ( (alteraouNivelEmbalagem) || (oProduto.isPreviamenteInseridoPedido()) ) && (vQuantidadeInfromada != null) && (vQuantidadeInfromada > 0)  )
					{
						oProduto.setQuantidade( vQuantidadeInfromada );
					}
					else
					{
						reverterFatorConversao(oProduto, vQuantidadeInfromada);
					}
				}

			}
		}
	}
	
	public void reverterFatorConversao(Produto oProduto, Double vQuantidadeInfromada) {
		// A null quantity reuses the current one. The result has six places, HALF_UP; for example,
		// 10 / 3 gives 3.333333. A zero qtUnit makes divide throw ArithmeticException.
		oProduto.setQuantidade( (new BigDecimal( (vQuantidadeInfromada != null) ? vQuantidadeInfromada : oProduto.getQuantidade() )
				.setScale(6, BigDecimal.ROUND_HALF_UP)
				.divide(new BigDecimal( oProduto.getEmbalagemSelecionada().getQtUnit() ).setScale(6, BigDecimal.ROUND_HALF_UP)
						,6, RoundingMode.HALF_UP)).doubleValue() );

	}

	public void AplicarFatorFrios(Produto oProduto, Pedido pedido)
	{		
		boolean usaQtUnitEmbFrios = pedido.getConfiguracoes().isUsaQtUnitEmbFrios();
		if ((oProduto.getTipoEstoque() != null) && (oProduto.getEmbalagemSelecionada().getUnidade() != null) && ("FR".equals(oProduto.getTipoEstoque())))
		{
			if (!pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() || usaQtUnitEmbFrios)
			{
				if (oProduto.getEmbalagemSelecionada().getUnidade().equals("UN"))
				{	
					oProduto.setQuantidadePecas(0.0);
					oProduto.setQuantidadeCaixas(0.0);
				}
				else if (oProduto.getEmbalagemSelecionada().getUnidade().equals("PC"))
				{
					oProduto.setQuantidadeCaixas(0.0);
					if (pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && !usaQtUnitEmbFrios)
					{
						oProduto.setQuantidadePecas(oProduto.getQuantidade() / oProduto.getEmbalagemSelecionada().getFator());
					}
					else
					{
						// The piece count must be saved before the quantity is overwritten with
						// weight. For example, 4 pieces × 0.25 gives 1.0.
						oProduto.setQuantidadePecas(oProduto.getQuantidade());
						oProduto.setQuantidade( ( new BigDecimal(oProduto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP)
								.multiply(new BigDecimal( oProduto.getPesoPeca() ).setScale(6, BigDecimal.ROUND_HALF_UP) ) ).doubleValue() );
						// The flag is set only where the quantity is multiplied into weight.
						oProduto.setAplicadoFatorFrios(true);
					}
				} // MASTER
				else if (oProduto.getEmbalagemSelecionada().getUnidade().equals(oProduto.getUnidadeMaster()))
				{  
					oProduto.setQuantidadePecas(0.0);
					if (pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && !usaQtUnitEmbFrios)
					{
						oProduto.setQuantidadeCaixas(oProduto.getQuantidade() / oProduto.getEmbalagemSelecionada().getFator());
					}
					else
					{
						oProduto.setQuantidadeCaixas(oProduto.getQuantidade());
						// The weight uses qtUnit when the setting is on or the master unit is KG;
						// otherwise it uses the master gross weight.
						oProduto.setQuantidade( (new BigDecimal(oProduto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP)
								.multiply(new BigDecimal( usaQtUnitEmbFrios ? oProduto.getEmbalagemSelecionada().getQtUnit() : ( (oProduto.getUnidadeMaster().equals("KG") ? oProduto.getEmbalagemSelecionada().getQtUnit() : oProduto.getPesoBrutoMaster() ) ) ).setScale(6, BigDecimal.ROUND_HALF_UP) ) ).doubleValue() );
						oProduto.setAplicadoFatorFrios(true);
					}
				}
				else if ((oProduto.getEmbalagemSelecionada().getUnidade().equals("FD") && pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && pedido.getConfiguracoes().isHabilitaVlUnitEmbalagemProcFrios()))
				{
					oProduto.setQuantidadePecas(0.0);
					oProduto.setQuantidadeCaixas(0.0);
					oProduto.setQuantidade( (new BigDecimal(oProduto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP)
							.multiply(new BigDecimal( oProduto.getEmbalagemSelecionada().getQtUnit() ).setScale(6, BigDecimal.ROUND_HALF_UP) ) ).doubleValue() );
					oProduto.setAplicadoFatorFrios(true);
				}
			}
		}
	}

	public void CarregarPrevisoesEntrega(Produto oProduto, Boolean buscarPrevisaoOptimus) {
		this.oProdutosDAL.CarregarPrevisoesEntrega(oProduto, buscarPrevisaoOptimus);
	}

	public List<Cliente.MixCliente> ObterMixCliente(Cliente oCliente, Search search) {
		String totalizaEstoqueListagemProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", "N");
		// Only "S" turns this on; any other value leaves it off.
		search.setTotalizaEstoqueListagemProduto(totalizaEstoqueListagemProduto.equals("S"));
		search.setOcultarItemMixSemEstoque(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_PROD_ABAMIX_SEMESTOQUE", false));
		return this.oProdutosDAL.ObterMixCliente(oCliente, search);
	}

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
					quantidade = java.lang.Math.floor(quantidade);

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

    /**
     * Runs a product search on a background thread and hands the result to iPesquisaProdutosResult
     * on the UI thread. The filter is built here from the current order, so App.getPedido() must
     * already hold branch, client, payment plan, representative and sale type.
     */
    public void pesquisarProdutos(final Activity activity, String codigo, String descricao, final ListView lstProdutos, final ProgressBar progressBarListProdutos, int modoPesquisa, final IPesquisaProdutosResult iPesquisaProdutoResult, final boolean broker) {
        Pedido pedido = App.getPedido();

        // Shared filter object, changed in place. Every field set below overwrites whatever the
        // previous search left in it.
        final Search filtroProdutos = App.getFiltroProdutos();

        App.ProgressBarShow(lstProdutos, progressBarListProdutos);

        boolean pesquisouCodigo = false;
        boolean pesquisouDescricao = false;

        String marca = "";
        //Verificar se o valor de pesquisa possui uma marca especificada após o símbolo %.
        if (modoPesquisa == 8192){
            int indicePorcentagem = descricao.indexOf("%");
            if (indicePorcentagem >= 0) {
                marca = descricao.substring(indicePorcentagem + 1, descricao.length());
                descricao = descricao.substring(0, indicePorcentagem);
            }
        }

        if ((codigo != null) && (codigo.trim().length() > 0)) {
            // Long.parseLong throws NumberFormatException on non-numeric input, so the code must
            // contain digits only.
            filtroProdutos.setCodigo(Long.parseLong(codigo));
            pesquisouCodigo = true;
        } else {
            filtroProdutos.setCodigo(null);
        }

        if ((descricao != null) && (descricao.trim().length() > 0)) {
            filtroProdutos.setDescricao(descricao.toLowerCase());
            pesquisouDescricao = true;
        } else {
            filtroProdutos.setDescricao(null);
        }

        if ((marca != null) && (marca.trim().length() > 0)) {
            filtroProdutos.setMarca(marca.toLowerCase());
        } else {
            filtroProdutos.setMarca(null);
        }

        filtroProdutos.setModoPesquisa(modoPesquisa);
        filtroProdutos.setBroker(broker);
        filtroProdutos.setFilial(pedido.getFilial().getCodigo());
        filtroProdutos.setRegiao(pedido.getNumRegiao());
        filtroProdutos.setPraca(pedido.getCliente().getPraca().getCodigo());
        filtroProdutos.setIndicePreco((short) pedido.getPlanoPagamento().getIndicePrazo());
        filtroProdutos.setRca((short) pedido.getRepresentante().getCodigo());
        filtroProdutos.setRestringirFornecedores(pedido.getRepresentante().isReStringeFornecedores());
        filtroProdutos.setUtilizaFilialRetira(pedido.getFilial().isUtilizaEstoqueDepositoFechado());
        filtroProdutos.setPercPoliticaComercialGlobal(pedido.getPercPoliticaComercialGlobal());
        filtroProdutos.setCodigoDistribuicao(pedido.getConfiguracoes().getCodigoDistribuicao());
        // Pending stock is considered when either the branch setting or the order configuration
        // asks for it.
        filtroProdutos.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
        filtroProdutos.setObsPlanoPagamento(pedido.getPlanoPagamento().getObs());
        filtroProdutos.setUsaNomeEcommerce(pedido.getConfiguracoes().isUsaNomeEcommerce());
        filtroProdutos.setBalcaoReserva(pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
        filtroProdutos.setUsaPrecoAtacado(pedido.getFilial().getTipoPrecificacao().equals("A"));
        filtroProdutos.setTipoVenda(pedido.getTipoVenda().getCodigo());
        filtroProdutos.setUtilizaRestricaoDeptoSecao(pedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
        filtroProdutos.setRamo(pedido.getCliente().getRamoAtividade().getCodigo());

        // The query itself hides products without packaging only when no code or description was
        // typed. A direct search still returns them so the result can be filtered below.
        if (!(pesquisouCodigo || pesquisouDescricao)){
            filtroProdutos.setOcultarProdutosSemEmbalagem(pedido.getUtilizaVendaPorEmbalagem());
        } else {
            filtroProdutos.setOcultarProdutosSemEmbalagem(false);
        }

        // Captured before the thread starts so the removal below uses the order setting at search
        // time, whatever the search terms were.
        final boolean removerProdutosSemEmbalagemAposConsulta = pedido.getUtilizaVendaPorEmbalagem();

        // Set only for sale type 8 with a TV7 order number. Otherwise the shared filter keeps any
        // value from an earlier search.
        if (pedido.getTipoVenda().getCodigo() == 8 && pedido.getNumPedidoTV7() != null) {
            filtroProdutos.setNumPedidoTV7(pedido.getNumPedidoTV7());
        }

        // The query runs off the UI thread. Views are touched only through runOnUiThread at the
        // end.
        new Thread() {
            public void run() {
                // A separate instance is used and disposed inside the thread.
                Produtos oProdutosBLL = new Produtos();

                List<Produto> listaProduto = oProdutosBLL.ListarProdutos(filtroProdutos, false);

                oProdutosBLL.Dispose();

                //O toast só é mostrado quando todos os produtos foram removidos por não terem embalagem:
                boolean mostrarToastMensagemProdutoSemEmbalagem = false;
                // Products with zero available packagings are removed after the query.
                if (removerProdutosSemEmbalagemAposConsulta){
                    Iterator<Produto> iterator = listaProduto.iterator();
                    while (iterator.hasNext()){
                        Produto produto = iterator.next();
                        if (produto.getTotalEmbalagensDisponiveis() == 0){
                            iterator.remove();
                            mostrarToastMensagemProdutoSemEmbalagem = true;
                        }
                    }
                    // The toast flag ends true only when the removal left the list empty. Partial
                    // removals stay silent.
                    if (mostrarToastMensagemProdutoSemEmbalagem && listaProduto.size() == 0){
                        mostrarToastMensagemProdutoSemEmbalagem = true;
                    } else {
                        mostrarToastMensagemProdutoSemEmbalagem = false;
                    }
                }

                iPesquisaProdutoResult.setMostrarToastProdutoSemEmbalagem(mostrarToastMensagemProdutoSemEmbalagem);
                iPesquisaProdutoResult.setProdutos(listaProduto);

                // The result object is filled before being posted, so it must not be reused by
                // another search until it runs.
                activity.runOnUiThread(iPesquisaProdutoResult);
            }
        }.start();
    }


    public List<Produto> listarProdutosPrePedido(Pedido pedido)
    {
        return oProdutosDAL.listarProdutosPrePedido(pedido.getFilial().getCodigo(), pedido.getCliente().getCodigo(), pedido.getCliente().getRamoAtividade().getCodigo(), pedido.getRegiao().getCodigo(), pedido.getRepresentante().getSupervisor().getCodigo());
    }

    public List<Produto> listarProdutosColetaEstoque(Produto filtro)
    {
        return oProdutosDAL.listarProdutosColetaEstoque(filtro);
    }

    public boolean isPrePedidoAgrupadoPorFornecedor()
    {
        return oProdutosDAL.isPrePedidoAgrupadoPorFornecedor();
    }

    public boolean verificarUtilizacaoPrePedido(Pedido pedido)
    {
        return Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "UTILIZA_PRE_PEDIDO", false, true) && oProdutosDAL.verificarExistenciaPrePedidoValido(pedido);
    }

    public String obterMotivoNaoCarregamentoProduto(Produto oProduto, Pedido oPedido) {

        // The supplier is loaded on demand and stored on the product before the DAL builds the
        // reason.
        if (oProduto.getFornecedor() == null)
            oProduto.setFornecedor(fornecedoresBLL.ObterFornecedorDoProduto(oProduto.getCodigo()));

        return oProdutosDAL.obterMotivoNaoCarregamentoProduto(oProduto, oPedido);
    }

    public ArrayList<Produto> listarProdutosEntregaFutura(long codCliente) {
        return oProdutosDAL.listarProdutosEntregaFutura(codCliente);
    }

    public Map<Long, List<Produto>> listarProdutosCampanhaDesconto(CampanhaDesconto oCampanha, String codRedeCriteriosTecnico) throws CarregarCampanhaException {
        Map<Long, List<Produto>> oDictionaryListaProduto = oProdutosDAL.listarProdutosCampanhaDesconto(oCampanha, codRedeCriteriosTecnico);
        // Enabled by default. Each product is followed by clones for its other packagings, e.g.
        // [A, B] becomes [A, A-box, B] when only A has a second packaging.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"USAR_TODAS_EMB_3306",true)) {
            String codFilial = App.getPedido().getFilial().getCodigo();
            for (Long key : oDictionaryListaProduto.keySet()) {
                List<Produto> listaT = new ArrayList<>();
                for (Produto p :oDictionaryListaProduto.get(key)) {

                    List<Produto> embalagens = getEmbalagensDoProduto(p, codFilial);

                    listaT.add(p);

                    if (embalagens.size() > 0) {
                        listaT.addAll(embalagens);
                    }

                }

                // The original list is refilled in place, so the map keeps the same list objects.
                oDictionaryListaProduto.get(key).clear();
                oDictionaryListaProduto.get(key).addAll(listaT);
            }
        }

        return oDictionaryListaProduto;
    }

    public Map<Long, List<Produto>> listarProdutosCampanhaDescontoSaborelle(CampanhaDesconto oCampanha) throws CarregarCampanhaException {
        Map<Long, List<Produto>> oDictionaryListaProduto = oProdutosDAL.listarProdutosCampanhaDescontoSaborelle(oCampanha);
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"USAR_TODAS_EMB_3306",true)) {
            String codFilial = App.getPedido().getFilial().getCodigo();
            for (Long key : oDictionaryListaProduto.keySet()) {
                List<Produto> listaT = new ArrayList<>();
                for (Produto p :oDictionaryListaProduto.get(key)) {

                    List<Produto> embalagens = getEmbalagensDoProduto(p, codFilial);

                    listaT.add(p);

                    if (embalagens.size() > 0) {
                        listaT.addAll(embalagens);
                    }

                }

                oDictionaryListaProduto.get(key).clear();
                oDictionaryListaProduto.get(key).addAll(listaT);
            }
        }

        return oDictionaryListaProduto;
    }

    public List<Produto> listarProdutosCampanhaDescontoSqp(CampanhaDesconto campanha, TipoRegra oRegra) throws CarregarCampanhaException {
        return oProdutosDAL.listarProdutosCampanhaDescontoSqp(campanha, oRegra);
    }



    /**
     * Returns one clone per packaging other than the selected one, each with quantity 0. Without a
     * selected packaging the list is always empty.
     */
    public final List<Produto> getEmbalagensDoProduto(Produto produto, String codFilial) {
        List<Produto> listaRetorno = new ArrayList<>();
        if (produto.getEmbalagemSelecionada() != null) {
            for (EmbalagemProduto emb : oProdutosDAL.ListarTodasEmbalagensDoProduto(produto, codFilial)) {
                if (emb.getCodBarras() != produto.getEmbalagemSelecionada().getCodBarras()) {
                    Produto p = UtilFuncoes.clonar(produto, Produto.class);
                    p.setEmbalagemSelecionada(emb);
                    p.setEmbalagem(emb.getEmbalagem());
                    p.setQuantidade(0);
                    // Stock is expressed in units of the new packaging, e.g. 120 available with
                    // factor 12 gives 10.
                    p.setEstoqueDisponivel(produto.getEstoqueDisponivel() / emb.getFator());
                    listaRetorno.add(p);
                }
            }
        }

        return listaRetorno;
    }

    public final boolean isentaSTporRamoAtiv(Produto produto, Pedido oPedido)
    {
        // Exempt only when the product checks the activity branch and the client's branch does not
        // calculate ST.
        return produto.isVerificaRamoAtividadeCalculoSt() && !oPedido.getCliente().getRamoAtividade().isCalculaST();
    }

    public boolean existeRestricao(String numRegiao, int rca, int codRede)
    {
        return oProdutosDAL.existeRestricao(numRegiao, rca, codRede);
    }

    /**
     * Precedence is product setting, then client setting, then branch setting with default "L". A
     * null or "N" passes the decision to the next level. Only the client level also accepts "B".
     */
    public final void defineTipoCalculoReducoes(Produto produto, Pedido oPedido) {
        produto.setUtilizarPrecoVendaCalculoReducoes(false);

        //Verificar se foi informado no produto o preço para o cálculo das reduções do ICMS para a NF.
        if (produto.getPrecoUtilizadoNfe() != null && !produto.getPrecoUtilizadoNfe().equals("N")) {
            produto.setUtilizarPrecoVendaCalculoReducoes(produto.getPrecoUtilizadoNfe().equals("L") || produto.getPrecoUtilizadoNfe().equals("LR"));
        } else {

            //Verificar se foi informado nas configurações do cliente
            //o preço para o cálculo das reduções do ICMS para a NF.
            if (oPedido.getCliente().getConfiguracoes().getPrecoUtilizadoNfe() != null && !oPedido.getCliente().getConfiguracoes().getPrecoUtilizadoNfe().equals("N")) {
                produto.setUtilizarPrecoVendaCalculoReducoes(oPedido.getCliente().getConfiguracoes().getPrecoUtilizadoNfe().equals("L") || oPedido.getCliente().getConfiguracoes().getPrecoUtilizadoNfe().equals("LR") || oPedido.getCliente().getConfiguracoes().getPrecoUtilizadoNfe().equals("B"));
            } else {
                //Utilizar a configuração da filial para definir se deve utilizar
                //preço de tabela ou preço líquido para os cálculos das reduções do ICMS para a NF.
                String sOpcao = Configuracoes.obterConfiguracaoMaximaFilial(oPedido.getFilial().getCodigo(), "PRECOUTILIZADONFE", "L", false);
                produto.setUtilizarPrecoVendaCalculoReducoes(sOpcao.equals("L") || sOpcao.equals("LR"));
            }
        }
    }

    public boolean getExisteLucratividade()
    {
        return oProdutosDAL.getExisteLucratividade();
    }

    public List<EstoqueFilial> obterEstoqueFiliais(long codProduto, int codVisao) {
        return oProdutosDAL.obterEstoqueFiliais(codProduto, codVisao);
    }

    public List<ValidadeProdutoWMS> obterValidadeProdutoWMS(long codProduto) {
        return oProdutosDAL.obterValidadeProdutoWMS(codProduto);
    }

    public Date obterValidadeMaisProxima(long codProduto)
    {
        return oProdutosDAL.obterValidadeMaisProxima(codProduto);
    }

    public List<CampanhasPontos> obterCampanhasPontuacao(long codProduto) {
        return oProdutosDAL.obterCampanhasPontuacao(codProduto);
    }

    public ComboContinuo carregarComboContinuo(int codCampanha, int codPlanoPagamento) {
        ComboContinuo comboContinuo;
        CampanhasDesconto oCampanha = new CampanhasDesconto();

        comboContinuo = oCampanha.carregarComboContinuo(codCampanha, codPlanoPagamento);
        oCampanha.Dispose();

        return comboContinuo;
    }


    public ComboContinuo carregarTerceiroComboTipoL(String filial, int codProdutoPrincipal) {
            ComboContinuo oComboTerceiro = null;
            CampanhasDesconto oCampanha = new CampanhasDesconto();

            oComboTerceiro = oCampanha.carregarTerceiroComboTipoL(filial, codProdutoPrincipal);

            oCampanha.Dispose();
            return  oComboTerceiro;
    }

    public ComboContinuo carregarTerceiroCombo(String filial, int codProdutoPrincipal) {
        ComboContinuo oComboTerceiro = null;
        CampanhasDesconto oCampanha = new CampanhasDesconto();

        oComboTerceiro = oCampanha.carregarTerceiroCombo(filial, codProdutoPrincipal);

        oCampanha.Dispose();
        return  oComboTerceiro;
    }

    /**
     * The percentage stays on the product even when recalculation fails. Errors are only logged.
     */
    public void alterarPercentualDesconto(Produto produto, double percentual) {
        produto.setPercDescontoInformado(percentual);
        Holder<Produto> holderProduto = new Holder<>(produto);
        try {
            RecalcularPrecoProduto(App.getPedido(),
                    holderProduto,
                    holderProduto.value.getQuantidade(),
                    percentual,
                    0, 0,
                    App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(),
                    new Holder<>(percentual),
                    new Holder<>(produto.getQuantidade()),
                    TipoRecalculoPreco.PercDesconto, false, false, false);

            produto = holderProduto.value;
        } catch (Exception ex) {
            Log.e("Recalculo combos", "Erro ao aplicar o combo continuo ou terceiro combo");
        }
    }

    public double getQtUnitEmbalagem(long codProduto){
        return oProdutosDAL.getQtUnitEmbalagem(codProduto);
    }

    public HashMap<Long, Date> getLastModified() {
       return oProdutosDAL.getLastModified();
    }

    public ExportacaoDataAtualizacaoFotos exportarDatasDeAtualizacaoFotos() {
        ExportacaoDataAtualizacaoFotos dataAtualizacaoFotos = new ExportacaoDataAtualizacaoFotos();
        // carga das informações locais existentes nas bases local de fotos.
        dataAtualizacaoFotos.setProdutos(oProdutosDAL.getLastModified());
        dataAtualizacaoFotos.setUltimaAtualizacao(FotosProdutoManager.obtenhaDataReferenciaAtualizacao());

        // Empty string when the setting does not exist.
        String mCodigoCliente = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"CODIGOCLIENTE", "");

        dataAtualizacaoFotos.setCodigoCliente(mCodigoCliente);

        return dataAtualizacaoFotos;
    }

    public void importarDatasFotoProduto(ExportacaoDataAtualizacaoFotos dadosImportacao) {
        oProdutosDAL.importarDatasFotoProduto(dadosImportacao);
    }

    public int getQuantidadeFotosProduto() {
        return oProdutosDAL.getQuantidadeFotosProduto();
    }

    public void cleanLastModified() {
        oProdutosDAL.cleanLastModified();
    }

    public void insertLastModified(long codigo, Date date) {
        oProdutosDAL.insertLastModified(codigo, date);
    }

    public List<BrindeInfo> carregarInformacaoBrinde(Produto produto, Pedido oPedido){
        return oProdutosDAL.carregarInformacaoBrinde(produto, oPedido);
    }

    public GenericObject calcularCampanhaDesconto(int codCampanha){
        return oProdutosDAL.calcularCampanhaDesconto(codCampanha);
    }

    public List<ComissaoProgressivaRCA> listarComissaoProgressiva()
    {
        return oProdutosDAL.listarComissaoProgressiva();
    }

    public List<ComissaoProgressivaProduto> listarComissaoProgressivaProduto(Pedido oPedido, Produto produto){
        return oProdutosDAL.listarComissaoProgressivaProduto(oPedido, produto);
    }


    public List<Produto> listarMixIdealSugest(String codCanal, String CodCliente, String codProduto) {
        return oProdutosDAL.listarMixIdealSugest(codCanal, CodCliente, codProduto);
    }

    /**
     * Policies that are not automatic or that change the table price are ignored. Among the
     * remaining ones the order is: the only one present; the one that alone is globally
     * prioritary; the larger discount if both are; the one that alone is prioritary; otherwise the
     * larger discount.
     */
    public void definePoliticaComercialAutomatica(Produto produto) {
        DescontoOuAcrescimoComercial politicaComercial = produto.getPoliticasComerciais().getMaiorPoliticaDescontoComercial();
        DescontoOuAcrescimoPorQuantidade politicaQuantidade = produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade();

        if (politicaComercial != null && (!politicaComercial.isAplicacaoAutomatica() || politicaComercial.isAlteraPrecoTabela())) {
            politicaComercial = null;
        }

        if (politicaQuantidade != null && (!politicaQuantidade.isAplicacaoAutomatica() || politicaQuantidade.isAlteraPrecoTabela())) {
            politicaQuantidade = null;
        }

        if (politicaComercial == null && politicaQuantidade == null) {
            return;
        }

        if (politicaComercial != null && politicaQuantidade == null) {
            aplicarDescCom(produto, politicaComercial);
        } else if (politicaQuantidade != null && politicaComercial == null) {
            aplicarDescQuant(produto, politicaQuantidade);
        } else if (politicaComercial.isPrioritariaGeral() && !politicaQuantidade.isPrioritariaGeral()) {
            aplicarDescCom(produto, politicaComercial);
        } else if (!politicaComercial.isPrioritariaGeral() && politicaQuantidade.isPrioritariaGeral()) {
            aplicarDescQuant(produto, politicaQuantidade);
        } else if (politicaComercial.isPrioritariaGeral() && politicaQuantidade.isPrioritariaGeral()) {
            aplicarMaiorDesc(produto, politicaComercial, politicaQuantidade);
        } else if (politicaComercial.isPrioritaria() && !politicaQuantidade.isPrioritaria()) {
            aplicarDescCom(produto, politicaComercial);
        } else if (!politicaComercial.isPrioritaria() && politicaQuantidade.isPrioritaria()) {
            aplicarDescQuant(produto, politicaQuantidade);
        } else {
            aplicarMaiorDesc(produto, politicaComercial, politicaQuantidade);
        }
    }

    public final void aplicarMaiorDesc(Produto produto, DescontoOuAcrescimoComercial politicaComercial, DescontoOuAcrescimoPorQuantidade politicaQuantidade) {
        // On equal percentages the quantity policy is applied.
        if (politicaComercial.getPercentualDesconto() > politicaQuantidade.getPercentualDesconto()) {
            aplicarDescCom(produto, politicaComercial);
        } else {
            aplicarDescQuant(produto, politicaQuantidade);
        }
    }


    /**
     * The same policy goes into all three commercial discount slots. The policy percentage is a
     * fraction and is stored times 100, so 0.05 becomes 5.
     */
    public final void aplicarDescCom(Produto produto, DescontoOuAcrescimoComercial descontoOuAcrescimoComercial) {
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialCC(descontoOuAcrescimoComercial);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercial(descontoOuAcrescimoComercial);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialAA(descontoOuAcrescimoComercial);
        produto.setPercDescontoInformado(
                descontoOuAcrescimoComercial.getPercentualDesconto() * 100);

        // The fixed-price check only runs when the product is fixed-price or carries a fixed-price
        // policy. Otherwise the informed discount set above stays as it is.
        if (produto.isPrecoFixo() || produto.getPoliticasComerciais()
                .getPoliticaPrecoFixo() != null) {
            final double vPrecoVendaAntigo;
            double vPrecoTabelaAntigo;
            final double vPrecoVendaDescontoMinimoNovo;
            final double vPrecoVendaMaximoNovo;
            boolean blExecutouCalculoFinanceiro = false;
            Pedido oPedido = App.getPedido();
            double vPrecoBase = (produto.getPrecoVendaInformado() != null)
                    ? produto.getPrecoVendaInformado()
                    : produto.getPrecoVenda();
            int NumeroCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
            double vValorPrecoFixo = getvValorPrecoFixo(oPedido, produto, NumeroCasasDecimaisVenda);

            vValorPrecoFixo = norvavan.android.Data.Utilities.Math.round(vValorPrecoFixo, NumeroCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

            vPrecoVendaMaximoNovo = norvavan.android.Data.Utilities.Math.round(vPrecoBase * (1 - produto.getPercDescontoInformado()), NumeroCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

            vPrecoTabelaAntigo = (produto.getPrecoTabelaInformado() != null) ? produto.getPrecoTabelaInformado() : produto.getPrecoTabela();

            double vValorImpostosOcultos = getValorImpostosOcultos(produto);

            vPrecoVendaDescontoMinimoNovo = norvavan.android.Data.Utilities.Math.round(vPrecoBase - vValorImpostosOcultos, NumeroCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);

            // The comparison price is the price without taxes when hidden taxes exist, and the
            // table price when they are zero.
            vPrecoVendaAntigo = (vValorImpostosOcultos != 0) ? produto.getPrecoSemImpostos() : vPrecoTabelaAntigo;
            boolean aceitaDescontoPrecoFixo = aceitaDescontoPrecoFixo(oPedido,
                    produto, NumeroCasasDecimaisVenda, vPrecoVendaAntigo, vPrecoVendaDescontoMinimoNovo,
                    vValorPrecoFixo, vPrecoVendaMaximoNovo, blExecutouCalculoFinanceiro);

            // Only the informed percentage is reset here. The three policies set above stay
            // attached to the product.
            if (!aceitaDescontoPrecoFixo) {
                produto.setPercDescontoInformado(0.0);
            }
        }
    }

    /**
     * A quantity discount clears all three commercial discount slots, so the two kinds never stay
     * on the product together.
     */
    public final void aplicarDescQuant(Produto produto, DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade) {
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialCC(null);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercial(null);
        produto.getPoliticasComerciais()
                .setPoliticaDescontoComercialAA(null);
        produto.setPercDescontoInformado(
                descontoOuAcrescimoPorQuantidade.getPercentualDesconto() * 100);
    }






    public Double getNumItensProdutosNoPedido(int codigo){
        return oProdutosDAL.getNumItensProdutosNoPedido(codigo);
    }

    public boolean ExisteProdutoNaBase(int codprod){
        return oProdutosDAL.ExisteProdutoNaBase(codprod);
    }

    public int obterLegenda(Pedido oPedido, Produto oProduto){
        return oProdutosDAL.obterLegenda(oPedido, oProduto);
    }

    public List<ProdutoAlteracaoPreco> getAlteracaoPreco(Integer codigo){
        return oProdutosDAL.getAlteracaoPreco(codigo);
    }

    public double PegarPrecoCarcaca(int codProd){ return oProdutosDAL.PegarPrecoCarcaca(codProd);}

    public Carcaca PegarMovimentacaoCarcaca(int codProd){ return oProdutosDAL.listarMovimentacaoCarcaca(codProd);}

    /**
     * Returns {ST, FECP}. Both stay 0.0 unless the product uses the sale price for reduction
     * calculations.
     */
    public final Double[] calcularSTFECPPrecoBaseRCA(Produto oProduto,Pedido oPedido,
                                                              boolean incluirDesconto,
                                                              double vPercDescontoSelecionado,
                                                              double vValorImpostosOcultos) throws BLLGeneralException {
        double vValorImpostos;
        int numCasasDecimais = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
        Holder<Double> vfecp = new Holder<>(0.0);
        Holder<Double> vst = new Holder<>(0.0);
        Double[] st = new Double[]{0.0, 0.0};
        // From here on, the value passed as vPercDescontoSelecionado is treated as the sale price.
        Double vPrecoVenda = vPercDescontoSelecionado;

        if(oProduto.isUtilizarPrecoVendaCalculoReducoes()){
            // Suframa, PIS and Cofins base reductions come off before any ST base is built.
            vPrecoVenda = vPrecoVenda - (oProduto.getSuframaPBase()+oProduto.getPisPBase()+oProduto.getConfinsPBase());

            double vValorDiferencaAliquota = carregarDiferencaDeAliquotasPrecoBaseRCA(oPedido, oProduto, vPrecoVenda);
            boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(oPedido, oProduto));
            //Caso cliente não recolha IPI
            if(isIsentoIPI){
                //st no preço de venda menos o valor da diferença de aliquotas
                if(!CalcularSTProxy.calcularSTProduto(oProduto, oPedido, vst, vfecp, vPrecoVenda - vValorDiferencaAliquota, 0, incluirDesconto)) {
                    // A failed ST calculation here aborts the whole price build.
                    // calcularImpostosPrecoBaseRCA then falls back to the untaxed price.
                    throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");
                }
                st[0] = vst.value;
                st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, 0.0, vPrecoVenda - vValorDiferencaAliquota, vfecp.value);
            }
            else{
                if(!CalcularSTProxy.calcularSTProduto(oProduto, oPedido, vst, vfecp, vPrecoVenda, vValorImpostosOcultos, incluirDesconto)) {
                    throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");
                }
                st[0] = vst.value;
                st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, vValorImpostosOcultos, vPrecoVenda, vfecp.value);
            }

            // With GNRE type "C", ST is zeroed and only FECP is kept, computed on price minus the
            // aliquot difference. If the proxy returns false, the values from the branch above are
            // left unchanged and no error is raised.
            if("C".equals(oProduto.getTributacao().getTipoCalculoGNRE())){
               if(CalcularSTProxy.calcularSTProduto(oProduto, oPedido, vst, vfecp, vPrecoVenda - vValorDiferencaAliquota, vValorImpostosOcultos, incluirDesconto)){
                   st[0] = 0.0;
                   st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, vValorImpostosOcultos, vPrecoVenda - vValorDiferencaAliquota, vfecp.value);
               }
            }


            double vSTProd = 0;
            // ST at source is zeroed when the client is flagged for source ST but does not
            // calculate ST, or when ZERAR_STFONTE_V28 is on (default false).
            vSTProd = CalcularSTProxy.calcularSTFonte(oProduto, oPedido, vfecp, vPrecoVenda, vValorImpostosOcultos);
            if((oPedido.getCliente().getConfiguracoes().isFonteST() && !oPedido.getCliente().getConfiguracoes().isCalculaST()) ||
                    Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ZERAR_STFONTE_V28", false)){
                vSTProd = 0;
            }

            if(oPedido.getCliente().getConfiguracoes().isFonteST() && oPedido.getCliente().getConfiguracoes().isCalculaST() && oProduto.getTributacao().getSt().isUtilizavalorstfonte()){
                st[0] = vSTProd;
            }

            // A nonzero source ST replaces both results. A negative value is clamped to 0, yet
            // FECP is still recomputed.
            if (vSTProd != 0) {

                if (vSTProd < 0) {
                    vSTProd = 0;
                }
                st[0] = vSTProd;
                st[1] = CalcularFecpPrecoBaseRCA(oProduto, oPedido, vValorImpostosOcultos, vPrecoVenda - vValorDiferencaAliquota, vfecp.value);
            }
            else {
                // The Piauí surcharge for individuals applies only when there is no source ST. For
                // example, price 100 × 0.05 gives an ST of 5 before rounding.
                if ((oPedido.getFilial().getEndereco().getUf().equals("PI")) &&
                        (oProduto.getTributacao().getSt().getPercAcresICMSPFPI() != 0) &&
                        (oPedido.getCliente().isPessoaFisica())) {
                    vValorImpostos = vPrecoVenda * oProduto.getTributacao().getSt().getPercAcresICMSPFPI();

                    st[0] = CalculoArredondamento(vValorImpostos, numCasasDecimais, oPedido.getConfiguracoes().getTipoCalculoST());
                }
            }
        }

        return st;
    }

    /**
     * Returns 0 unless the product already has a positive ST value and its ST uses the calculation
     * engine. Callers pass the FECP holder value as vBaseST.
     */
    public double CalcularFecpPrecoBaseRCA(Produto produto, Pedido oPedido, double vValorImpostosOcultos, double vPrecoVenda, double vBaseST) {
        double vValorFECP = 0.0;
        double vValorST = produto.getImpostos().getValorST();
        if (vValorST > 0 && produto.getTributacao() != null && produto.getTributacao().getSt() != null && produto.getTributacao().getSt().isUtilizamotorcalculo()) {
            ParametroFECP parametroFECP = ParametroFactory.construirParametrosFECP(produto, oPedido);
            double vICMSProd = vValorImpostosOcultos;
            // Packaged prices are computed per unit, rounded, then scaled back up. For example,
            // 120 with factor 12 is computed on 10, and the rounded FECP is multiplied by 12.
            if (produto.isPrecoVendaComEmbalagem()) {
                vPrecoVenda = vPrecoVenda / produto.getEmbalagemSelecionada().getFator();
                vICMSProd = vValorImpostosOcultos / produto.getEmbalagemSelecionada().getFator();
            }
            parametroFECP.setBaseST(vBaseST);
            vValorFECP = CalculoArredondamento(Tributar.calcularFECP(vPrecoVenda, vICMSProd, parametroFECP).getFecp(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), oPedido.getConfiguracoes().getTipoCalculoST());
            if (produto.isPrecoVendaComEmbalagem()) {
                vValorFECP = vValorFECP * produto.getEmbalagemSelecionada().getFator();
            }
        }
        return vValorFECP;
    }

    /**
     * Returns price + ST + IPI + FECP. If any step throws BLLGeneralException, the input price is
     * returned with no taxes.
     */
    public double calcularImpostosPrecoBaseRCA(Produto produto, Pedido oPedido, double vPercDescontoSelecionado) {
        try {
        double vPrecoFinal = 0;
        double vValorIPI;
        double vValorST = 0;
        double vValorFECP = 0;
        boolean isentaST =CalcularSTProxy.isIsentoST(oPedido, produto) || isentaSTporRamoAtiv(produto, oPedido);
        boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(oPedido, produto));
        Double[] IPI = {0.0, 0.0};
        Double[] FecpESt = {0.0,0.0};
        // This runs before the tax steps below, which read the product's Suframa, PIS and Cofins
        // base values.
        atualizarSuframaPisConfisPBaseRCA(produto, oPedido, vPercDescontoSelecionado);

        if(!isTributacaoUtilizaMotorCalculo(produto)){
            if(isIsentoIPI){
                vValorIPI = 0.0;
                IPI[0] = vValorIPI;
                IPI[1] = vValorIPI;
            }
            else{
                IPI = calcularIPIPrecoBaseRCA(produto, oPedido, vPercDescontoSelecionado);
            }

            if(isentaST){
                vValorST = 0.0;
                vValorFECP = 0.0;
                FecpESt[0] = vValorST;
                FecpESt[1] = vValorFECP;
            }
            else{
                // The unrounded IPI (IPI[0]) feeds the ST base, while the rounded IPI (IPI[1]) is
                // what gets added to the price.
                FecpESt = calcularSTFECPPrecoBaseRCA(produto, oPedido, true, vPercDescontoSelecionado, IPI[0]);
            }

            vValorIPI = IPI[1];
            vValorST = FecpESt[0];
            vValorFECP = FecpESt[1];

        }
        else{

            if(isIsentoIPI){
                vValorIPI = 0.0;
                IPI[0] = vValorIPI;
                IPI[1] = vValorIPI;
            }
            else{
                  vValorIPI = novoCalcularIPIPrecoBase(produto, oPedido, vPercDescontoSelecionado, oPedido.getConfiguracoes().getNumCasasDecimaisVenda());

                  if(produto.isPrecoVendaComEmbalagem()){
                      vValorIPI = CalculoArredondamento(vValorIPI/produto.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                              oPedido.getConfiguracoes().getTipoCalculoIPI()) * produto.getEmbalagemSelecionada().getFator();
                  }

                  IPI[0] = vValorIPI;

                  IPI[1] = CalculoArredondamento(vValorIPI, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                                  oPedido.getConfiguracoes().getTipoCalculoIPI());
            }

            if(isentaST){
                vValorST = 0.0;
                vValorFECP = 0.0;
                FecpESt[0] = vValorST;
                FecpESt[1] = vValorFECP;
            }
            else{
                FecpESt = novoCalcularSTRetorno(produto, vPercDescontoSelecionado, oPedido);
            }

            vValorIPI = IPI[1];
            vValorST = FecpESt[0];
            vValorFECP = FecpESt[1];

        }

        // The two paths round differently. The engine path multiplies by the factor and then
        // rounds. The other path rounds the unit value and then multiplies. For example, unit sum
        // 1.2345, factor 12, 2 decimals: the engine path gives 14.81, the other gives 1.23 × 12 =
        // 14.76.
        if (produto.isPrecoVendaComEmbalagem()) {
            double vLiquida = (vPercDescontoSelecionado / produto.getEmbalagemSelecionada().getFator()) + (vValorST / produto.getEmbalagemSelecionada().getFator()) +
                    (vValorIPI / produto.getEmbalagemSelecionada().getFator()) + (vValorFECP / produto.getEmbalagemSelecionada().getFator());

            if (isTributacaoUtilizaMotorCalculo(produto)) {
                vPrecoFinal = norvavan.android.Data.Utilities.Math.round(vLiquida * produto.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
            } else {
                vPrecoFinal = norvavan.android.Data.Utilities.Math.round(vLiquida, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO) * produto.getEmbalagemSelecionada().getFator();
            }
        } else {
            vPrecoFinal = vValorST + vPercDescontoSelecionado + vValorIPI + vValorFECP;
        }

        return vPrecoFinal;
        }
        catch (BLLGeneralException e){
            return vPercDescontoSelecionado;
        }
    }

    /**
     * Returns 0 when the client is exempt or the percentage is null or zero. The result is always
     * rounded to 6 decimals, whatever the configured sale decimals. For example, 100 × 0.04 gives
     * 4.000000.
     */
    public final double carregarDiferencaDeAliquotasPrecoBaseRCA(Pedido oPedido, Produto oProduto, double vPrecoBase) {
        double vValorDiferencaAliquotas = 0;
        if (!oPedido.getCliente().getConfiguracoes().isIsentoDiferencaAliquotas()) {
            double vPercDiferencaAliquotas = oProduto.getTributacao().getPercDiferencaAliquotas() != null ? oProduto.getTributacao().getPercDiferencaAliquotas() : 0;

            if(vPercDiferencaAliquotas != 0){
                vPercDiferencaAliquotas = oProduto.getTributacao().getPercDiferencaAliquotas() != null ? oProduto.getTributacao().getPercDiferencaAliquotas() : 0;
                vValorDiferencaAliquotas = norvavan.android.Data.Utilities.Math.round(vPrecoBase * vPercDiferencaAliquotas, 6, MidpointRounding.AWAY_FROM_ZERO);
            }
        }

        return vValorDiferencaAliquotas;
    }

    /**
     * Returns {raw IPI, rounded IPI}, or {0, 0} when exempt. For packaged prices the rounding
     * happens per unit first, then the result is multiplied by the factor.
     */
    public final Double[] calcularIPIPrecoBaseRCA(Produto produto, Pedido oPedido, double vPercDescontoSelecionado) {
        Double[] IPI = {0.0,0.0};
        double vValorIPI;
        boolean isIsentoIPI = Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(oPedido, produto));

        if(!isIsentoIPI){
            vValorIPI = CalcularIPIProduto(produto, oPedido, vPercDescontoSelecionado);
            double vValorIPIEmbalagem = vValorIPI;
            if (produto.isPrecoVendaComEmbalagem()) {
                vValorIPIEmbalagem = CalculoArredondamento(vValorIPI/produto.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                        oPedido.getConfiguracoes().getTipoCalculoIPI()) * produto.getEmbalagemSelecionada().getFator();
            }
            IPI[0] = vValorIPI;
            IPI[1] = CalculoArredondamento(vValorIPIEmbalagem, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                    oPedido.getConfiguracoes().getTipoCalculoIPI());

        }
        else{
            vValorIPI = 0.0;
            IPI[0] = vValorIPI;
            IPI[1] = vValorIPI;
        }

        return IPI;
    }

    public CodigosExtra obterCodigosExtra(int codigo){
        return oProdutosDAL.obterCodigosExtra(codigo);
    }

    /**
     * True if either the product's tax setup or its pricing tax setup uses the engine.
     * getTributacao().getSt() must not be null.
     */
    public boolean isTributacaoUtilizaMotorCalculo(Produto produto) {
        return produto.getTributacao().getSt().isUtilizamotorcalculo() ||
                (produto.getTributacaoPrecificacao() != null &&
                        produto.getTributacaoPrecificacao().getSt().isUtilizamotorcalculo());
    }

    /**
     * Reverse calculation from the table price. An empty formula falls back to the stored price
     * without taxes.
     */
    public double calcularPrecoSemImpostoReversoTabelaBase(Produto produto, Pedido oPedido) throws BLLGeneralException {
        if(!"".equals(produto.getTributacao().getFormula())){
            boolean temDesconto;
            try {
                // The decrypted, substituted formula is cached on the tributacao. Only the first
                // call, or a call after the cache is cleared, pays for decryption.
                if("".equals(produto.getTributacao().getFormulaSubstituidaTabelaBase()) || produto.getTributacao().getFormulaSubstituidaTabelaBase() == null) {
                    ParametroFactory.construirParametrosPrecoSemImpostosMotor(produto, oPedido, true, true);
                    try {
                        String formulaDescriptografada = new Seguranca().descriptografar(produto.getTributacao().getFormula());
                        produto.getTributacao().setFormulaSubstituidaTabelaBase(MaxFormulas.Companion.getFormulaImpostos(formulaDescriptografada, produto.getTributacao().getVariaveisTributacaoReverso()));
                    } catch (Seguranca.SegurancaException ex) {
                        // This wrapper is thrown inside the outer try. The outer catch replaces it
                        // with its own generic message.
                        throw new BLLGeneralException("Não foi possível buscar o cálculo reverso.");
                    }
                }

                  // [APLICADODESC] becomes 'S' when the product has any discount and 'N'
                  // otherwise. The cached formula itself is never modified.
                  temDesconto = produto.getTributacao().getFormulaSubstituidaTabelaBase().contains("[APLICADODESC]");
                  String aux = produto.getTributacao().getFormulaSubstituidaTabelaBase();
                  if(temDesconto){
                      if(produto.getPercDesconto() > 0){
                          aux = produto.getTributacao().getFormulaSubstituidaTabelaBase().replace("[APLICADODESC]", "'S'");
                      }
                      else{
                          aux = produto.getTributacao().getFormulaSubstituidaTabelaBase().replace("[APLICADODESC]", "'N'");
                      }
                  }
                  double vPrecoSemImpostosAux =  MaxFormulas.Companion.calcularPrecoSemImpostoNew(produto.getPrecoTabela(), aux, produto.getTributacao().getSt().getFormulapvenda() + "()");
                  // The result is capped at the table price, so the untaxed price never exceeds
                  // it.
                  if(vPrecoSemImpostosAux > produto.getPrecoTabela()){
                      return produto.getPrecoTabela();
                  }
                  else{
                      return  vPrecoSemImpostosAux;
                  }
            }
            catch (Exception ex){
                throw new BLLGeneralException("Não foi possível executar o cálculo reverso.");
            }

        }
        else{
            return produto.getPrecoSemImpostos();
        }
    }

    /**
     * Uses getFormulaSubstituida, which this method never builds, so it must already be filled. An
     * empty formula returns the stored price without taxes.
     */
    public double calcularPrecoSemImpostoReverso(Produto produto, Pedido oPedido, double vPrecoVenda) throws BLLGeneralException {
        double vPrecoSemImpostosAux;
        if(!"".equals(produto.getTributacao().getFormula())){
            // For packaged prices the reverse calculation is done per unit. The value returned
            // stays per unit in every branch.
            if(produto.isPrecoVendaComEmbalagem()){
                vPrecoVenda = vPrecoVenda/produto.getEmbalagemSelecionada().getFator();
            }
            boolean temDesconto;
                  temDesconto = produto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]");
                  String aux = produto.getTributacao().getFormulaSubstituida();
                  if(temDesconto){
                      if(produto.getPercDesconto() > 0){
                          aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                      }
                      else{
                          aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                      }
                  }
                try {
                    vPrecoSemImpostosAux =  MaxFormulas.Companion.calcularPrecoSemImpostoNew(vPrecoVenda, aux, produto.getTributacao().getSt().getFormulapvenda() + "()");
                }
                catch (Exception ex){
                    throw new BLLGeneralException(ex.getMessage());
                }
                  // The result is capped at the (per-unit) sale price given.
                  if(vPrecoSemImpostosAux > vPrecoVenda){
                      return vPrecoVenda;
                  }
                  else{
                      return vPrecoSemImpostosAux;
                  }
        }
        else{
            return produto.getPrecoSemImpostos();
        }
    }

    /**
     * Any failure is only logged, and the method returns 0.
     */
    public double novoCalcularIPI(Produto produto, Pedido oPedido, double vPercDescontoSelecionado, int numCasasDecimais, boolean ehTabelaPreco) {
        double IPI = 0;
        if(!"".equals(produto.getTributacao().getFormulaipi()) && !"".equals(produto.getTributacao().getFormulaipi())) {
            try{
                double vlrBaseIPI = 0.0;
                vlrBaseIPI = vPercDescontoSelecionado;
                // For table prices the Suframa, PIS and Cofins entry discounts are subtracted in
                // full. Otherwise they are scaled by (1 - percDesconto). For example, 3 with a 0.1
                // discount becomes 2.7.
                vlrBaseIPI = vlrBaseIPI - (
                        ehTabelaPreco
                                ? (produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada())
                                : ((produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada()) * (1 - produto.getPercDesconto())));

                boolean temDesconto = produto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]");
                String aux = produto.getTributacao().getFormulaSubstituida();
                if (temDesconto) {
                    if (produto.getPercDesconto() > 0) {
                        aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                    } else {
                        aux = produto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                    }
                }

                double vPrecoSemImposto = MaxFormulas.Companion.executarFormulaPrecoSemImposto(aux, produto.getTributacao().getFormulaipi(), vlrBaseIPI);
                IPI = vPrecoSemImposto;
            }
            catch (Exception e){
                Log.e("ERRO", "ERRO AO EXECUTAR O IPI");
            }
        }


        return IPI;
    }

    /**
     * Computes ST and FECP into the product's Impostos only when both the ST and base-ST formulas
     * are non-empty and the product uses the sale price for reductions. Otherwise the stored
     * values are left untouched.
     */
    public void novoCalcularST(Produto oProduto, double fValorIpi, Pedido pedido, boolean precoVendaAposCalcular) throws BLLGeneralException {
        try {

            if (!"".equals(oProduto.getTributacao().getFormulast()) && !"".equals(oProduto.getTributacao().getFormulabasest())) {
                if (oProduto.isUtilizarPrecoVendaCalculoReducoes()) { //PODEMOS PEGAR DA INTERFACE - PRECO DE VENDA
                    // Formulas run on a per-unit price, so a package price is divided by the
                    // package factor here and multiplied back at the end. Example: 120.00 with
                    // factor 12 gives 10.00 per unit.
                    fValorIpi = oProduto.isPrecoVendaComEmbalagem() ? fValorIpi / oProduto.getEmbalagemSelecionada().getFator() : fValorIpi;
                    double suframaPis = oProduto.getImpostos().getValorDescontoSUFRAMAEntrada() + oProduto.getImpostos().getDescontoReducaoPISEntrada() + oProduto.getImpostos().getDescontoReducaoCofinsEntrada();
                    // When the price is taken after calculation, the full SUFRAMA/PIS/COFINS
                    // reduction is subtracted. Otherwise it is scaled by the remaining share after
                    // discount. Example: reductions 2.00 with a 0.10 discount subtract 1.80.
                    fValorIpi = fValorIpi - (precoVendaAposCalcular ? suframaPis : suframaPis * (1 - oProduto.getPercDesconto()));

                    carregarDiferencaDeAliquotas(pedido, oProduto, fValorIpi); //CALCULO A DIFERENCA DE ALIQUOTA NA CLASSE IMPOSTOS

                    String formula = oProduto.getTributacao().getFormulaSubstituida(); //[APLICADODESC]='S' AND [ICMS]=18 AND [PISCOFINS]=15 AND [LUCROPRESUMIDO]=10

                    // The placeholder becomes 'S' when any discount is applied and 'N' otherwise.
                    // A formula without the placeholder is used unchanged.
                    if (oProduto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]")) {
                        if (oProduto.getPercDesconto() > 0) {
                            formula = oProduto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                        } else {
                            formula = oProduto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                        }
                    }

                    double valorFecp = 0;
                    double valorST = MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulast(), fValorIpi);
                    // A negative ST result is stored as 0.
                    valorST = valorST < 0 ? 0 : valorST;
                    // Base ST is zeroed whenever ST is zero, so the two stored values never
                    // disagree.
                    if (valorST != 0) {
                        oProduto.getImpostos().setValorBaseST(MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulabasest(), fValorIpi));
                    } else {
                        oProduto.getImpostos().setValorBaseST(0);
                    }

                    // Converts the per-unit ST back to the package. Example: 1.50 per unit with
                    // factor 12 gives 18.00.
                    valorST = oProduto.isPrecoVendaComEmbalagem() ? valorST * oProduto.getEmbalagemSelecionada().getFator() : valorST;

                    oProduto.getImpostos().setValorST(valorST);

                    double valorFecpCalculado = 0;
                    // This reads the base ST stored just above, so the base ST must be set before
                    // this check. FECP is only evaluated when that base and the FECP rate are both
                    // positive.
                    if (oProduto.getImpostos().getValorBaseST() > 0 && oProduto.getTributacao().getSt().getAliquotaFECP() > 0) {
                        valorFecpCalculado = MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulafecp(), fValorIpi);
                    }
                    // The FECP base is evaluated even when no FECP value is calculated.
                    double valorBaseFecp = MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulaBaseFecp(), fValorIpi);

                    valorFecpCalculado = oProduto.isPrecoVendaComEmbalagem() ? valorFecpCalculado * oProduto.getEmbalagemSelecionada().getFator() : valorFecpCalculado;
                    // FECP is forced to 0 whenever ST is 0.
                    valorFecp = valorST > 0 ? valorFecpCalculado : 0;

                    oProduto.getImpostos().setValorFecp(valorFecp);
                    oProduto.getImpostos().setBaseFECP(valorBaseFecp);
                }
            }
        } catch (Exception ex) {
            // Any failure in the steps above surfaces as this single exception. The original cause
            // is not attached.
            throw new BLLGeneralException("Não foi possível executar o método do ST/FECP");
        }
    }

    /**
     * Returns {ST, FECP}, with both 0 when the base-ST formula is empty. Unlike novoCalcularST,
     * nothing is written to the product.
     */
    public Double[] novoCalcularSTRetorno(Produto oProduto, double fValorIpi, Pedido pedido) throws BLLGeneralException {
        Double[] vetRetorno = new Double[2];
        vetRetorno[0] = 0.0;//ST
        vetRetorno[1] = 0.0;//FECP

        if (!"".equals(oProduto.getTributacao().getFormulabasest()) && !"".equals(oProduto.getTributacao().getFormulabasest())) {
            double suframaPis = oProduto.getSuframaPBase() + oProduto.getConfinsPBase() + oProduto.getPisPBase();
            // Uses the reductions previously stored on the product by
            // atualizarSuframaPisConfisPBaseRCA, not the Impostos values.
            fValorIpi = fValorIpi - suframaPis;

            String formula = oProduto.getTributacao().getFormulaSubstituida(); //[APLICADODESC]='S' AND [ICMS]=18 AND [PISCOFINS]=15 AND [LUCROPRESUMIDO]=10
            if (oProduto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]")) {
                if (oProduto.getPercDesconto() > 0) {
                    formula = oProduto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                } else {
                    formula = oProduto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                }
            }
            try {

                // Here the reductions are subtracted before the per-unit division.
                fValorIpi = oProduto.isPrecoVendaComEmbalagem() ? fValorIpi / oProduto.getEmbalagemSelecionada().getFator() : fValorIpi;

                double valorBaseST = MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulabasest(), fValorIpi);

                vetRetorno[0] = MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulast(), fValorIpi);
                vetRetorno[0] = vetRetorno[0] < 0 ? 0 : vetRetorno[0];

                vetRetorno[0] = oProduto.isPrecoVendaComEmbalagem() ? vetRetorno[0] * oProduto.getEmbalagemSelecionada().getFator() : vetRetorno[0];

                // FECP depends on the base ST rather than the ST value, so it can be non-zero
                // while ST is 0.
                if (valorBaseST > 0 && oProduto.getTributacao().getSt().getAliquotaFECP() > 0) {
                    vetRetorno[1] = MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulafecp(), fValorIpi);
                    vetRetorno[1] = oProduto.isPrecoVendaComEmbalagem() ? vetRetorno[1] * oProduto.getEmbalagemSelecionada().getFator() : vetRetorno[1];
                }
            } catch (Exception ex) {
                throw new BLLGeneralException("Não foi possível executar o método do ST/FECP");
            }
        } else {
            vetRetorno[0] = 0.0;//ST
            vetRetorno[1] = 0.0;//FECP
        }

        return vetRetorno;
    }

    public void atualizarFormulas(DadosFormula dadosFormula) {
        oProdutosDAL.atualizarFormulas(dadosFormula);
    }

    public final double calcularReducoesSuframaRetorno(Pedido oPedido, Produto oProduto, double fValorIpi) {
        // SUFRAMA reduces the price only when the client has a SUFRAMA registration, its expiry
        // date exists and is after now, and the exemption flag is not "N". A null expiry date
        // means no reduction.
        if (!Primitives.IsNullOrEmpty(oPedido.getCliente().getConfiguracoes().getSulframa()) && (oPedido.getCliente().getConfiguracoes().getSulframaDtVenc() != null && oPedido.getCliente().getConfiguracoes().getSulframaDtVenc().after(new Date())) && !"N".equals(oPedido.getCliente().getConfiguracoes().getIsencaoSulframa())) {
            return CalculoArredondamento(fValorIpi * oProduto.getTributacao().getSuframa().getPercDescontoSuframa(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), oPedido.getConfiguracoes().getTipoCalculoSUFRAMA());
        }

        return 0.0;
    }

    /**
     * Returns {PIS, COFINS}. Both are non-zero only for the listed client kinds with exemption
     * flag T, S, C or I. Flag "P" always yields zeros.
     */
    public Double[] calcularReducoesPisCofinsRetorno(Pedido oPedido, Produto oProduto, double fValorIpi) {
        Double[] vetRetorno = new Double[2];
        vetRetorno[0] = 0.0;//PIS
        vetRetorno[1] = 0.0;//COFINS

        if (oPedido.getCliente().getConfiguracoes().isOrgaoPublico() ||
                oPedido.getCliente().getConfiguracoes().isUtilizaDescontoIcms() ||
                oPedido.getCliente().getConfiguracoes().isOrgaoPublicoFederal() ||
                oPedido.getCliente().getConfiguracoes().getTipoEmpresa().equals("R") ||
                !Primitives.IsNullOrEmpty(oPedido.getCliente().getConfiguracoes().getSulframa())) {
            if (!"P".equals(oPedido.getCliente().getConfiguracoes().getIsencaoSulframa())) {

                if ("T".equals(oPedido.getCliente().getConfiguracoes().getIsencaoSulframa()) ||
                        "S".equals(oPedido.getCliente().getConfiguracoes().getIsencaoSulframa()) ||
                        "C".equals(oPedido.getCliente().getConfiguracoes().getIsencaoSulframa()) ||
                        "I".equals(oPedido.getCliente().getConfiguracoes().getIsencaoSulframa())) {
                    vetRetorno[0] = oProduto.getTributacao().getPisCofins().getPercDescontoPIS() * fValorIpi;
                    vetRetorno[1] = fValorIpi * oProduto.getTributacao().getPisCofins().getPercDescontoCofins();
                }
            }
        }

        return vetRetorno;
    }

    /**
     * Returns 0 when the IPI formula is empty or its evaluation throws. The failure is only
     * logged.
     */
    public double novoCalcularIPIPrecoBase(Produto oProduto, Pedido oPedido, double fValorIpi, int iTipoTabelaPreco) {
        if (!"".equals(oProduto.getTributacao().getFormulaipi()) && !"".equals(oProduto.getTributacao().getFormulaipi())) {

            double suframaPis = oProduto.getSuframaPBase() + oProduto.getConfinsPBase() + oProduto.getPisPBase();
            // Subtracts the reductions stored on the product, so they must be refreshed for the
            // current price first.
            fValorIpi = fValorIpi - suframaPis;

            try {
                String formula = oProduto.getTributacao().getFormulaSubstituida(); //[APLICADODESC]='S' AND [ICMS]=18 AND [PISCOFINS]=15 AND [LUCROPRESUMIDO]=10
                if (oProduto.getTributacao().getFormulaSubstituida().contains("[APLICADODESC]")) {
                    if (oProduto.getPercDesconto() > 0) {
                        formula = oProduto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'S'");
                    } else {
                        formula = oProduto.getTributacao().getFormulaSubstituida().replace("[APLICADODESC]", "'N'");
                    }
                }

                return MaxFormulas.Companion.executarFormulaPrecoSemImposto(formula, oProduto.getTributacao().getFormulaipi(), fValorIpi);
            } catch (Exception ex) {
                Log.e("ERRO", "ERRO AO EXECUTAR O IPI");
            }
        }

        return 0;
    }

    /**
     * Must run before novoCalcularSTRetorno or novoCalcularIPIPrecoBase for the same price, since
     * both subtract these stored values.
     */
    public void atualizarSuframaPisConfisPBaseRCA(Produto oProduto, Pedido oPedido, double preco) {
        oProduto.setSuframaPBase(calcularReducoesSuframaRetorno(oPedido, oProduto, preco));
        oProduto.setPisPBase(calcularReducoesPisCofinsRetorno(oPedido, oProduto, preco)[0]);
        oProduto.setConfinsPBase(calcularReducoesPisCofinsRetorno(oPedido, oProduto, preco)[1]);
    }

    /**
     * With IPI or ST present and reduced rates for set values enabled, the discount is applied to
     * the price after taxes are reversed out. Otherwise the discount is applied to the table price
     * before reversing. On any exception the result is the table price times (1 - discount).
     * Example: 100.00 at 0.05 gives 95.00.
     */
    public double aplicarDescontoPBaseRCA(Pedido oPedido, Produto oProduto, double percDesconto) {
        try {

            if ((oProduto.getImpostos().getValorIPI() > 0 || oProduto.getImpostos().getValorST() > 0) &&
                    oPedido.getFilial().isUtilizaAliquotaReduzidaValoresPautados()) {
                double precoComDesconto = retornoDescontoPBase(oProduto, oPedido, calcularPrecoSemImpostoReverso(oProduto, oPedido, oProduto.getPrecoTabela()) * (1 - percDesconto));
                return precoComDesconto;
            } else {
                double precoComDesconto = retornoDescontoPBase(oProduto, oPedido, calcularPrecoSemImpostoReverso(oProduto, oPedido, (oProduto.getPrecoTabela() * (1 - percDesconto))));
                return precoComDesconto;
            }
        } catch (Exception e) {
            return oProduto.getPrecoTabela() * (1 - percDesconto);
        }

    }

    /**
     * Converts a per-unit price to the package price before recalculating taxes.
     */
    public double retornoDescontoPBase(Produto oProduto, Pedido oPedido, double precoComDesconto) {
        return calcularImpostosPrecoBaseRCA(oProduto,
                oPedido,
                oProduto.isPrecoVendaComEmbalagem() ? (precoComDesconto * oProduto.getEmbalagemSelecionada().getFator()) : (precoComDesconto)
        );
    }

    /**
     * Reloads the product from storage and carries over only the kit, basket and quantity state of
     * the given product. Throws when the price or taxation is missing, unless the order is a
     * warranty order.
     */
    public Produto listarPrecificacoesProduto(Pedido oPedido, Produto oProdutoSemPrecificacao, long codigoFilial) throws BLLGeneralException {
        boolean produtoSemCadastro = oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null && oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() == oProdutoSemPrecificacao.getCodigo();
        boolean isMontandoCesta = oProdutoSemPrecificacao.isMontandoCesta();
        double QTPEDIDOEXTRA = oProdutoSemPrecificacao.getQuantidade();
        boolean kitOpen = oProdutoSemPrecificacao.isKitOpen();

        Produto oProdutoCalcular = oProdutosDAL.CarregarProduto(oPedido.getFilial(),
                oPedido.getNumRegiao(),
                oPedido.getPlanoPagamento().getIndicePrazo(),
                oProdutoSemPrecificacao.getCodigo(),
                0,
                oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !oPedido.getConfiguracoes().isTruncarItemPedido() || (oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProdutoSemPrecificacao.getCodigo(),
                oPedido.getConfiguracoes().getNumCasasDecimaisVenda(),
                oPedido.getRepresentante().getCodigo(),
                oPedido.getRepresentante().isReStringeFornecedores(),
                oPedido.getFilial().isUtilizaEstoqueDepositoFechado(),
                oPedido.getConfiguracoes().getCodigoDistribuicao(),
                codigoFilial,
                false,
                oPedido.isBroker()
        );

        oProdutoCalcular.setKitOpen(kitOpen);
        oProdutoCalcular.setMontandoCesta(isMontandoCesta);
        oProdutoCalcular.setQuantidade(QTPEDIDOEXTRA);
        oProdutoCalcular.setNumeroCasasDecimais(oPedido.getConfiguracoes().getNumCasasDecimaisVenda());
        // A factor of 1 is used when no packaging is selected yet.
        oProdutoCalcular.setFiliaisRetira(oProdutosDAL.ListarFiliaisRetira(App.getUsuario().getId(), oPedido.getFilial().getCodigo(), oProdutoCalcular.getCodigo(), oProdutoCalcular.getEmbalagemSelecionada() == null ? 1 : oProdutoCalcular.getEmbalagemSelecionada().getFator(), oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente()));

        //Define Filial Retira Padrao no pedido
        String Filial = oPedido.getConfiguracoes().getDefineFilialRetiraPadrao();
        // Reset on every call, so the field reflects only the most recent product loaded.
        vContemFilialPadrao = false;
        // "0" means no default pickup branch is configured.
        if (!"0".equals(Filial) && oPedido.getFilial().isUtilizaEstoqueDepositoFechado()) {
            for (FilialRetira FilRetira : oProdutoCalcular.getFiliaisRetira()) {
                if (FilRetira.getCodigo().equals(Filial)) {
                    vContemFilialPadrao = true;
                }
            }

            if (vContemFilialPadrao) {
                oProdutoCalcular.setFilialRetira(Filial);
            }
        }

        // A product without registration carries no cost values.
        if (produtoSemCadastro) {
            oProdutoCalcular.setSemCadastro(true);
            oProdutoCalcular.setCustoContabil(0);
            oProdutoCalcular.setCustoFinanceiro(0);
            oProdutoCalcular.setCustoFinanceiroEstoque(0);
            oProdutoCalcular.setCustoReal(0);
            oProdutoCalcular.setCustoReposicao(0);
        }

        if (oPedido.getUtilizaVendaPorEmbalagem() && (oProdutoCalcular.getTipoEstoque() == null || !oProdutoCalcular.getTipoEstoque().equals("FR"))) {
            oProdutoCalcular.setEmbalagensDisponiveis(oProdutosDAL.CarregarEmbalagensDisponiveis(oProdutoCalcular, oPedido.getFilial().getCodigo(), false, oPedido.getTipoVenda().getCodigo(), false));

            if (oProdutoCalcular.getEmbalagensDisponiveis().size() == 0) {
                // String.valueOf turns a missing restriction into "null", which the next check
                // treats as no restriction.
                oProdutoCalcular.setUnidadeRest(String.valueOf(oProdutosDAL.EmbalagemRestricao()));
                if (!oProdutoCalcular.getUnidadeRest().equals("null") && !oProdutoCalcular.getUnidade().equals(oProdutoCalcular.getUnidadeRest()))
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrSemEmbalagemrest, oProdutoCalcular.getUnidadeRest()));
            }
        }

        // Packaging must be defined before the quantity-multiple rule and initial prices, because
        // both depend on the selected packaging.
        defineEmbalagem(oPedido, oProdutoCalcular, null, codigoFilial, false, false, false, false);

        if (oPedido.getUtilizaVendaPorEmbalagem() || (oProdutoCalcular.getTipoEstoque() != null && oProdutoCalcular.getTipoEstoque().equals("FR"))) {//Produtos frios desligam a busca por multiplo de quantidade
            oProdutoCalcular.setUsaMultiploQtde(false);
        } else {
            oProdutoCalcular.setUsaMultiploQtde(oPedido.getConfiguracoes().isUsarMultiploQte());
        }

        DefinePrecosIniciais(oPedido, oProdutoCalcular, oProdutoCalcular.getQuantidade(), false);

        if (oProdutoCalcular.getTipoEstoque() != null && oProdutoCalcular.getTipoEstoque().equals("FR")) {
            if (oProdutoCalcular.getPesoPeca() == 0 || oProdutoCalcular.getPesoBrutoMaster() == 0) {
                throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoCarregarParamProdutosFrios));
            }
        }

        if ((oPedido.getTipoVenda().getCodigo() == 20) && "FR".equals(oProdutoCalcular.getTipoEstoque())) {//VALIDA SE O TIPO DE VENDA É 20 E É PRODUTO FRIO
            throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoCarregarTv20Frios));
        }

        if (oPedido.isBroker()) {
            if (!oRegioesBLL.isTabelaPrecoValida(oPedido.getNumRegiao(), oProdutoCalcular.getCodigo())) {
                throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrProdutoTabelaPrecoNaoVigente, oPedido.getNumRegiao()));
            }
        }

        // A zero table price is accepted only for warranty orders.
        if (oProdutoCalcular.getPrecoTabela() == 0 && !oPedido.isPedidoGarantia()) {
            throw new PriceNotFoundException(App.getAppContext().getString(R.string.ErrProdutoPrecoInvalido));
        }

        int numRegiaoSimulacao = oPedido.getNumRegiao();
        String ufDestino = oPedido.getCliente().getEndereco().getUf();

        // The delivery address overrides the destination UF only when that option is on and the
        // client has delivery addresses. Its region overrides the order's region only when
        // non-zero.
        if ((oPedido.getEnderecoEntrega() != null && oPedido.getEnderecoEntrega().getEstado() != null) && oPedido.getCliente().getEnderecosEntrega().size() > 0 && oPedido.getConfiguracoes().isUtilizaTributacaoPorEnderecoEntrega()) {
            if (oPedido.getEnderecoEntrega().getNumRegiao() != 0) {
                numRegiaoSimulacao = oPedido.getEnderecoEntrega().getNumRegiao();
            }
            ufDestino = oPedido.getEnderecoEntrega().getEstado();
        }

        TributacaoProduto oTributacao = null;

        if (oPedido.getConfiguracoes().isUsarTributacaoPorUF()) {
            oTributacao = oProdutosDAL.CarregarTributacaoProdutoPorEstado(oProdutoCalcular, oPedido.getFilial().getCodigo(), numRegiaoSimulacao, ufDestino, oProdutoCalcular.getFilialRetira() != null ? oProdutoCalcular.getFilialRetira() : oPedido.getFilial().getCodigo());
        } else {
            oTributacao = oProdutosDAL.CarregarTributacaoProdutoPorRegiao(oProdutoCalcular, oPedido.getFilial().getCodigo(), numRegiaoSimulacao);
        }

        if ((oTributacao == null) && !oPedido.isPedidoGarantia()) {
            if (!oPedido.getConfiguracoes().isUsarTributacaoPorUF()) {
                throw new TaxationNotFoundException(App.getAppContext().getString(R.string.ErrCarregarTributacaoUF));
            } else {
                throw new TaxationNotFoundException(App.getAppContext().getString(R.string.ErrCarregarTributacao));
            }
        }

        // Warranty orders without taxation get an empty TributacaoProduto, so later tax steps have
        // an object to read.
        oProdutoCalcular.setTributacao(oTributacao == null && oPedido.isPedidoGarantia() ? new TributacaoProduto() : oTributacao);

        // Uses the ST code of the taxation set just above, so this must follow setTributacao.
        if (oPedido.isPartilhaIcms()) {
            ParametroCalcularPartilha parametroCalcularPartilha = ParametroFactory.construirParamentroCalcularPartilha(oPedido);
            TributacaoProduto oTributacaoDestino = oProdutosDAL.carregarTributacaoPartilhaDestino(parametroCalcularPartilha.getUfDestrino(), oProdutoCalcular.getTributacao().getCodST());
            if ((oTributacaoDestino == null) && !oPedido.isPedidoGarantia()) {
                throw new TaxationNotFoundException(App.getAppContext().getString(R.string.ErrCarregarTributacaoPartilha));
            }
            oProdutoCalcular.setTributacaoDestino(oTributacaoDestino == null && oPedido.isPedidoGarantia() ? new TributacaoProduto() : oTributacaoDestino);
        }

        defineValoresIniciaisDoProduto(oProdutoCalcular, oPedido, oProdutoCalcular.getQuantidade(), codigoFilial, false, false, false);

        // Sale type 11 forces a non-negative quantity after initial values are set and before
        // taxes are calculated.
        if (oPedido.getTipoVenda().getCodigo() == 11) {
            oProdutoCalcular.setQuantidade(java.lang.Math.abs(oProdutoCalcular.getQuantidade()));
        }

        CalcularImpostosProduto(oPedido, oProdutoCalcular);
        return oProdutoCalcular;
    }

    /**
     * Stores the informed discount and recalculates by percentage while keeping the current
     * quantity. Errors are logged and not propagated.
     */
    public void alterarPercentualCampanhaDescontoProgressivo(Produto produtoAtual, double percentualDesconto, Pedido oPedido) {
        produtoAtual.setPercDescontoInformado(percentualDesconto);
        Holder<Produto> oProduto = new Holder<>(produtoAtual);
        try {
            //***APLICANDO AGORA PARA CHAMAR PELO DESCONTO***
            RecalcularPrecoProduto(
                    oPedido,
                    oProduto,
                    oProduto.value.getQuantidade(),//Não atualiza a quantidade
                    percentualDesconto,
                    (double) 0,//Não atualiza o valor
                    (double) 0,
                    App.getPedido() == null ? 4 : App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(),
                    new Holder<Double>(percentualDesconto),
                    new Holder<Double>(produtoAtual.getQuantidade()),
                    TipoRecalculoPreco.PercDesconto,
                    false, //Isentar reduções
                    false, //usarValorPortalMultiEmbalagem (TV10 14 E 15, altera o valor em oProdutoPedidoDesconto, teria que pegar o valor dele)
                    false //limparVendaMinima
            );

            Produto produto = oProduto.value;
        } catch (Exception ex) {
            Log.e("Recalculo combos", "Erro ao aplicar o combo continuo ou terceiro combo");
        }
    }

    /**
     * No rounding is applied. Example: 120.00, discount 0.10, factor 12 gives (10.00 * 0.90) * 12
     * = 108.00.
     */
    public final double aplicarDescontoVendaEmbalagemSemArredondamento(double fValorVenda, double fPercDesconto, double fFator) {
        return ((fValorVenda / fFator) * (1 - fPercDesconto)) * fFator;
    }

    public final double aplicarDescontoVendaSemArredondamento(double fValorVenda, double fPercDesconto) {
        return (fValorVenda * (1 - fPercDesconto));
    }

    public final boolean descontoNaoNulo(DescontoOuAcrescimoPorQuantidade descontoPorQuantidade) {
        return descontoPorQuantidade != null;
    }

    public final boolean descontoNaoNulo(DescontoOuAcrescimoComercial descontoComercial) {
        return descontoComercial != null;
    }

}
