package selratia.android.BLL;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroPartilhaIcms;
import norvavan.tributacao.retornos.RetornoIcmsPartilha;

import selratia.android.App;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PartilhaIcms;
import selratia.android.Exceptions.BLLGeneralException;

public class Produtos {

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
                    || produto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto()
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
}
