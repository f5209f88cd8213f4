package selratia.android.BLL;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import norvavan.android.Data.Utilities.Holder;

import selratia.android.App;
import selratia.android.Entity.BrindeInfo;
import selratia.android.Entity.CampanhasPontos;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.ComissaoProgressivaRCA;
import selratia.android.Entity.EstoqueFilial;
import selratia.android.Entity.ExportacaoDataAtualizacaoFotos;
import selratia.android.Entity.GenericObject;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ValidadeProdutoWMS;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.Search;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Entity.produto.politicascomerciais.TipoRegra;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.interfaces.IPesquisaProdutosResult;
import selratia.android.utilities.UtilFuncoes;

public class Produtos {
    public Fornecedores fornecedoresBLL;

    public selratia.android.DAL.Produtos oProdutosDAL;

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

    public static enum TipoRecalculoPreco {
        Quantidade,
        PercDesconto,
        Valor,
        ValorUnitario,
        Embalagem,
        CampanhaDeDesconto,
        Outros,
        PrecoCarcaca
    }
}
