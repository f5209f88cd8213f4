package selratia.android.BLL;

import norvavan.android.Data.Utilities.Holder;
import norvavan.tributacao.Tributar;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.AutorizacaoVenda;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;

public class Produtos {

    public selratia.android.DAL.Produtos oProdutosDAL;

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

}
