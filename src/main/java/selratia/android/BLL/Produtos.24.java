package selratia.android.BLL;
import android.util.Log;
import java.util.Date;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.parametros.ParametroCalcularPartilha;

import selratia.android.App;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.PriceNotFoundException;
import selratia.android.Exceptions.TaxationNotFoundException;
import selratia.android.R;
import selratia.android.maxformulas.DadosFormula;
import selratia.android.utilities.MaxFormulas;

public class Produtos {

    public Regioes oRegioesBLL;

    public selratia.android.DAL.Produtos oProdutosDAL;

    public Boolean vContemFilialPadrao;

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
            oProdutoCalcular.setQuantidade(Math.abs(oProdutoCalcular.getQuantidade()));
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

    /**
     * Tells the recalculation which input changed, and so which value is kept fixed while the
     * others are derived.
     */
    public enum TipoRecalculoPreco {
        Quantidade,//Alterou no grid de adicionar produtos a quantidade, dai altera a recuperação de preço para quantidade.
        PercDesconto,//Alterou na tela de desconto flexivel, dai altera deixando o recalculo sobre o desconto
        Valor,//Alterou o valor do produto manualmente, dai altera o percentual de desconto e sobre como base pelo valor
        ValorUnitario,//Igual ao ValorUnitario porem indica que esta sendo recalculado apos ter atualizado o preço de unitario (TV10 14 E 15)
        Embalagem,//Mudou a embalagem em que o produto estava.
        CampanhaDeDesconto,//Atualizando preco para valor de desconto progressivo;
        Outros,//Caso ai deixa baixo chance de falha com lógica, deixa baseado na tabela de preço
        PrecoCarcaca
    }
}
