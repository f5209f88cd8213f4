package selratia.android.BLL;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroCalcularPartilha;

import selratia.android.App;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.PriceNotFoundException;
import selratia.android.Exceptions.TaxationNotFoundException;
import selratia.android.R;
import selratia.android.maxformulas.Seguranca;
import selratia.android.utilities.MaxFormulas;
import selratia.android.utilities.UtilFuncoes;

    /**
     * oProdutosDAL must be set before loading products not found in the order. oRegioesBLL is used
     * only for broker orders. The public flags hold state from the latest CarregarProduto call
     * only.
     */
    public class Produtos {

        public Regioes oRegioesBLL;
        public selratia.android.DAL.Produtos oProdutosDAL;
        public Boolean vContemFilialPadrao;
        public boolean isFromAbrirProduto;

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
                    oProduto.setQuantidade(Math.abs(oProduto.getQuantidade()));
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

    }
