package selratia.android.BLL;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

import static norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;

public class Produtos {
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
                !produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto()) ||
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
                return (double) produto.getPesoBruto() * valorKg;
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
}
