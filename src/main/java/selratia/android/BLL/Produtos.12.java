package selratia.android.BLL;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.tributacao.Tributar;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;

public class Produtos {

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

            double percDescontoValidadoCabecalho = Math.min(
                    ObterPercentualDescontoFlexivelMaximo(pedido, produto, false),
                    pedido.getPercDescontoCabecalho());

            // The header value is a fraction and is stored as a percentage. A header value of 0.05
            // capped at 0.03 stores 3.
            produto.setPercDescontoInformado(percDescontoValidadoCabecalho * 100);
        } else if (pedido.getPercDescontoCabecalho() < 0) {

            // A negative header value is a surcharge. It is capped by the maximum surcharge and
            // stored negative, so -0.05 with a maximum of 0.03 stores -3.
            produto.setPercDescontoInformado(Math.min(
                    ObterPercentualAcrescimoFlexivelMaximo(pedido, produto, false),
                    pedido.getPercDescontoCabecalho() * -1.0
            ) * 100 * -1.0);
        }
    }

    //endregion

}
