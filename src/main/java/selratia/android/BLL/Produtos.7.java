package selratia.android.BLL;
import java.util.ArrayList;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.EscolhaCerta;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Exceptions.BLLGeneralException;

/**
 * Holds the pricing rules for products. The method below derives the price on which the RCA debit
 * and credit balance is computed.
 */
public class Produtos {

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
                            if (produto.getTributacao().getSt().isUtilizamotorcalculo()) {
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

}
