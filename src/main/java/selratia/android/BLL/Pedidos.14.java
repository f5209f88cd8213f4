package selratia.android.BLL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import kotlin.Triple;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.AutorizacaoLucratividade;
import selratia.android.Entity.CampanhaDescontoProgressivo;
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.EscolhaCerta;
import selratia.android.Entity.Garantia.GarantiaMotivo;
import selratia.android.Entity.GenericModel;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.utilities.CampanhaDescontoProgressivoUtil;

/**
 * Order rules over DAL.Pedidos. oPedidosDAL is not assigned in this class, so callers must set it
 * before using the methods that delegate to it.
 */
public class Pedidos {
    public selratia.android.DAL.Pedidos oPedidosDAL;
    public boolean removendoDescontoSimulador = false;

    public void validarTerceiroCombo() {
        synchronized (App.getPedido().getListProdutoBase()) {
            ArrayList<ProdutoBase> listProdutoBase = App.getPedido().getListProdutoBase();
            Pedidos oPedidos;
            // percDesconto is declared outside the loop, so for a campaign item where neither
            // branch below assigns it, the value left by the previous item is what gets applied.
            double percDesconto = 0.0;
            for (int i = 0; i < listProdutoBase.size(); i++) {
                ProdutoBase oProdutoBase = listProdutoBase.get(i);
                // Items without a progressive campaign but with a third or continuous combo get
                // their price recalculated. Items with a campaign go to the next branch, and items
                // with neither are left untouched.
                if (oProdutoBase.getCodigoCampanhaDesconto() <= 0 && (oProdutoBase.getCodTerceiroCombo() > 0 || oProdutoBase.getComboContinuo() > 0)) {
                    oPedidos = new Pedidos();
                    try {
                        Produtos oProdutos = new Produtos();
                        Produto oProd = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, this.removendoDescontoSimulador);
                        oProdutos.defineValoresIniciaisDoProduto(oProd, App.getPedido(), oProd.getQuantidade(), oProd.getCodigoBarras(), false, false, false);//calcula o preco novamente
                        oPedidos.recalcularTerceiro(App.getPedido(), oProdutoBase);
                    } catch (Exception e) {
                        // A failure on one item is logged and the loop moves on to the next one.
                        Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                    }
                } else if (oProdutoBase.getCodigoCampanhaDesconto() > 0) {
                    try {
                        Produto oProdutoDescontoProgressivo = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, this.removendoDescontoSimulador);
                        // The regular combo is loaded first. The type L combo replaces it only
                        // when none was found or when its percentage is higher, e.g. regular 5 and
                        // L 8 keeps L.
                        oProdutoDescontoProgressivo.getPoliticasComerciais().setComboContinuo(this.carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto()));
                        ComboContinuo oCombo = this.carregarTerceiroComboTipoL(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto());
                        if (oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo() == null){
                            oProdutoDescontoProgressivo.getPoliticasComerciais().setComboContinuo(oCombo);
                        }
                        else if (oCombo != null && oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto() < oCombo.getPercDesconto()) {
                            oProdutoDescontoProgressivo.getPoliticasComerciais().setComboContinuo(oCombo);
                        }

                        // Campaign percentages are stored as fractions and are scaled to percent
                        // here, e.g. 0.05 becomes 5. For type "F" the applied percentage wins only
                        // when it differs from the base one.
                        if ("F".equals(oProdutoDescontoProgressivo.getTipoDesconto()) && oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() != oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto()) {
                            percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado();
                            percDesconto *= 100;
                        } else if (!oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().isAlterarPtabela()) {
                            percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                            percDesconto *= 100;
                        }

                        // Combo percentages are compared without scaling, so they are already in
                        // percent. A third combo raises the discount to the combo value when
                        // flexible discount over automatic is allowed, and otherwise caps it
                        // there. Example: campaign 0.03 gives 3 and the combo is 5, so the result
                        // is 5 if flexible and 3 if not.
                        if (oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo() != null) {
                            if(oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()) {
                                if (App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                                    if (percDesconto < oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                                        percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                                    }
                                } else if (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                                    if (percDesconto > oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                                        percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                                    }
                                }
                            } else {
                                // A plain continuous combo replaces the campaign percentage only
                                // when the campaign does not change the table price.
                                if (!oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().isAlterarPtabela()) {
                                    percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                                }
                            }
                        }

                        this.alterarPercentualDesconto(oProdutoDescontoProgressivo, oProdutoBase, percDesconto);
                    } catch (Exception e) {
                        Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                    }

                }
            }
            // This must run on the same object locked at the top. Calling notifyAll without
            // holding that monitor throws IllegalMonitorStateException. Waiters are woken once,
            // after every item has been processed.
            App.getPedido().getListProdutoBase().notifyAll();
        }
    }

    /**
     * Each call opens and disposes its own CampanhasDesconto.
     */
    public ComboContinuo carregarTerceiroComboTipoL(String codigoFilial, int codigoPolitica) {
        CampanhasDesconto oCampanha = new CampanhasDesconto();
        ComboContinuo oCombo = oCampanha.carregarTerceiroComboTipoL(codigoFilial, codigoPolitica);
        oCampanha.Dispose();
        return oCombo;
    }

    public ComboContinuo carregarTerceiroCombo(String codigoFilial, int codigoPolitica) {
        CampanhasDesconto oCampanha = new CampanhasDesconto();
        ComboContinuo oCombo = oCampanha.carregarTerceiroCombo(codigoFilial, codigoPolitica);
        oCampanha.Dispose();
        return oCombo;
    }

    /**
     * This overload takes no lock and sends no notification. It works on the products of the
     * campaigns stored for numPedido.
     */
    public void validarTerceiroCombo(int numPedido) {
        List<Integer> listCampanhas;
        listCampanhas = oPedidosDAL.obterCampanhasDescontoTerceiroCombo(numPedido);
        List<ProdutoBase> listProdutoBase = carregarProdutosBaseTerceiroCombo(listCampanhas);
        double percDesconto;

        for (ProdutoBase oProdutoBase : listProdutoBase) {
            Produto oProduto = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, this.removendoDescontoSimulador);
            oProduto.getPoliticasComerciais().setComboContinuo(carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto()));
            ComboContinuo oCombo = this.carregarTerceiroComboTipoL(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto());
            if (oProduto.getPoliticasComerciais().getComboContinuo() == null){
                oProduto.getPoliticasComerciais().setComboContinuo(oCombo);
            }
            else if (oCombo != null && oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto() < oCombo.getPercDesconto()) {
                oProduto.getPoliticasComerciais().setComboContinuo(oCombo);
            }
            // Unlike the parameterless overload, this one always starts from the base campaign
            // percentage times 100. A plain continuous combo also overrides it here regardless of
            // the table price flag.
            percDesconto = oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto() * 100.0;
            if (oProduto.getPoliticasComerciais().getComboContinuo() != null){
                 if(oProduto.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()){
                    if (App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                        if (percDesconto < oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                            percDesconto = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                        }
                    } else if (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                        if (percDesconto > oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                            percDesconto = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                        }
                    }
                } else {
                     percDesconto = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                 }
            }
            alterarPercentualDesconto(oProduto, oProdutoBase, percDesconto);

        }
    }

    public String listarPedidosPendentes() {
        return oPedidosDAL.listarPedidosPendentes();
    }

    public norvavan.android.Util.ArrayList<ProdutoBase> obterListaProdutoBaseCampanhas(Pedido oPedido) {
        return oPedidosDAL.obterListaProdutoBaseCampanhas(oPedido.getNumPedido(), oPedido.getFilial().getCodigo());
    }

    public void carregarProfissionalVenda(Pedido oPedido) {
        // This runs only when the branch setting is enabled, and an absent setting counts as
        // disabled.
        if (Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "FIL_INFORMARPROFISSIONALVENDA", false)) {

            Profissionais oProfissionais = new Profissionais();
            List<GenericModel> listaProfissionais = oProfissionais.listarProfissionais(oPedido.getCliente().getCodigo(), "");

            if (listaProfissionais.size() > 0) {

                // An already chosen professional is kept, otherwise the first one listed becomes
                // the default.
                if (oPedido.getCodProfissionalVenda() == null) {
                    oPedido.setCodProfissionalVenda(listaProfissionais.get(0).getCodigo());
                }

            }
            oProfissionais.Dispose();
        }
    }

    public void excluirPedsAntigos() {
        oPedidosDAL.excluirPedsAntigos();
    }

    public AutorizacaoLucratividade getAutorizacaoLucratividade(Pedido oPedido) {
        return oPedidosDAL.getAutorizacaoLucratividade(oPedido);
    }

    public Queue<Long> listarCodigoPedidosPendentesAnterioresAh(Date dataVigenciaInicialAh) {
        Queue<Long> fila = new LinkedList<>();
        // A null date yields an empty queue without querying.
        if (dataVigenciaInicialAh == null) {
            return fila;
        }
        // The date is sent as year-month-day text, formatted in the device default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataVigencia = sdf.format(dataVigenciaInicialAh);
        fila.addAll(oPedidosDAL.listarCodigoPedidosPendentesAnterioresAh(dataVigencia));
        return fila;
    }

    public List<GarantiaMotivo> listarMotivosGarantia() {
        return oPedidosDAL.ListarMotivosGarantia();
    }

    public String obterUnidadeEmbalagem(long plu, int codigoFilial) {
        return oPedidosDAL.obterUnidadeEmbalagem(plu, codigoFilial);
    }

    public boolean removerDescontoSimuladorDosProdutos() {
        // The flag is passed to every product lookup while the simulator discount is being
        // removed, and is cleared afterwards.
        this.removendoDescontoSimulador = true;
        Pedido oPedido = App.getPedido();
        Produtos oProdutos = new Produtos();
        if (oPedido != null) {
            HashMap<String, Boolean> parametroCalculoPreco = new HashMap<String, Boolean>();
            parametroCalculoPreco.put("MANTER_QUANTIDADE", true);
            norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase = new norvavan.android.Util.ArrayList<>();
            // The loop runs over a copy, so changes made to the order list during removal do not
            // affect the iteration.
            listProdutoBase.addAll(oPedido.getListProdutoBase());
            for (ProdutoBase oProdutoBase : listProdutoBase) {
                try {
                    Produto oProduto = obterProdutoPedido(oPedido, oProdutoBase, this.removendoDescontoSimulador);
                    if (oProduto.isUtilizandoDescontoSimulador()) {
                        // An empty commercial discount replaces the simulator discount. Per-item
                        // failures are ignored, and the method always returns true.
                        this.alterarPercentuaSimuladorlDesconto(oProduto, oProdutoBase, new DescontoOuAcrescimoComercial());
                    }
                } catch (Exception ignored) { }
            }
        }
        oProdutos.Dispose();
        this.removendoDescontoSimulador = false;
        return true;
    }

    public List<Produto> getItensColetasObrigatorio() {
        return oPedidosDAL.itensColetasObrigatorio();
    }

    public HashMap<Long, HashMap<String, Object>> revalidarBloqueioDePedidosInadimplentesESemCredito() {
        HashMap<Long, HashMap<String, Boolean>> pedidosBloqueadosPorInadinplenciaECredito = oPedidosDAL.carregarListaPedidosBloqueadosPorInadinplenciaECredito();
        HashMap<Long, HashMap<String, Object>> pedidosLiberados = new HashMap<>();
        Pedidos oPedidosBLL = new Pedidos();
        Clientes oClientesBLL = new Clientes();
        for (Long numeroPedido : pedidosBloqueadosPorInadinplenciaECredito.keySet()) {
            // Both keys must be present in every entry. A missing one unboxes null and throws
            // outside the try, which ends the whole loop.
            boolean temLimitePendente = pedidosBloqueadosPorInadinplenciaECredito.get(numeroPedido).get("LIMITE_CREDITO");
            boolean temInadimplenciaPendente = pedidosBloqueadosPorInadinplenciaECredito.get(numeroPedido).get("INADIMPLENCIA");
            boolean bloqueadoSemCreditoNovamente = false;
            boolean bloqueadoInadimplenteNovamente = false;
            int codigoCliente = 0;
            String nomeCliente = "";
            String motivoBloqueio = "";
            boolean houveExcecao = false;
            try {
                Pedido oPedido = oPedidosBLL.carregarPedido(numeroPedido, false, numeroPedido);
                Cliente oCliente = oClientesBLL.CarregarCliente(oPedido.getCliente().getCodigo(), false, false, false);
                bloqueadoSemCreditoNovamente = oPedidosBLL.isBloquearPedidoClienteSemLimite(oPedido.getValorTotal(), oCliente.getCredito().getDisponivel());
                bloqueadoInadimplenteNovamente = oPedidosBLL.isBloquearPedidoClienteInadimplente(oCliente.getCodigo(), new ArrayList<>());
                codigoCliente = oCliente.getCodigo();
                nomeCliente = oCliente.getNome();
                // If both blocks were lifted, the reasons are joined by a newline. If one was
                // lifted, only that reason is used, and if none were lifted the text is empty.
                motivoBloqueio = ((temLimitePendente && !bloqueadoSemCreditoNovamente) && (temInadimplenciaPendente && !bloqueadoInadimplenteNovamente) ? "Limite de crédito liberado\nPagamento de títulos vencidos" : (temLimitePendente && !bloqueadoSemCreditoNovamente ? "Limite de crédito liberado" : (temInadimplenciaPendente && !bloqueadoInadimplenteNovamente ? "Pagamento de títulos vencidos" : "")));
            } catch (Exception e) {
                houveExcecao = true;
            }
            // Every order that reloaded without error is returned, including ones still blocked,
            // and the two flags tell which. Failed orders are neither returned nor updated.
            if (!houveExcecao) {
                HashMap<String, Object> vHashMap = new HashMap<>();
                vHashMap.put("BLOQUEADO_SEMLIMITE", bloqueadoSemCreditoNovamente);
                vHashMap.put("BLOQUEADO_INADIMPLENTE", bloqueadoInadimplenteNovamente);
                vHashMap.put("CODIGO_CLIENTE", codigoCliente);
                vHashMap.put("NOME_CLIENTE", nomeCliente);
                vHashMap.put("MOTIVO_LIBERACAO", motivoBloqueio);
                pedidosLiberados.put(numeroPedido, vHashMap);
            }

            if (!houveExcecao) {
                this.oPedidosDAL.atualizarPedidoInadimplenteEhCreditoNegativo(numeroPedido, bloqueadoSemCreditoNovamente, bloqueadoInadimplenteNovamente);
            }
        }
        return pedidosLiberados;
    }

    public boolean existePedidoNaHistoricoPedC(long numPedido) {
        // Non-positive order numbers return false without a query.
        if (numPedido > 0) {
            return this.oPedidosDAL.existePedidoNaHistoricoPedC(numPedido);
        }
        return false;
    }

    public void aplicarMegadesconto() {
        norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase = App.getPedido().getListProdutoBase();
        synchronized (listProdutoBase) {
            ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
            for (int i = 0; i < listaProdutosPedido.size(); i++) {
                ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
                try {
                    Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(App.getPedido());
                    Produto oProduto = validarmegadesc.getProduto();
                    ArrayList<EscolhaCerta> listdesc = validarmegadesc.getListdesc();
                    validarmegadesc.getListaProdutossku();
                    if (!listdesc.isEmpty() && oProduto != null) {
                        // preco de venda com o primeiro desconto da lista, convertido em percentual sobre o preco de tabela
                        double precoVendaComDesconto = oProduto.getPrecoVenda() * (1.0 - listdesc.get(0).getPercentualDesconto() / 100.0);
                        int numCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
                        Math.MidpointRounding arredondamento = Math.MidpointRounding.AWAY_FROM_ZERO;
                        double precoArredondado = Math.round(precoVendaComDesconto, numCasasDecimaisVenda, arredondamento);
                        // The discount fraction is rounded to the sale decimal places before
                        // scaling. Example: table 10.00, sale 10.00 and a 15% discount give 8.50,
                        // so (10 - 8.5) / 10 = 0.15 becomes 15. With 2 places, 0.1234 would become
                        // 12.
                        double percDesconto = Math.round((oProduto.getPrecoTabela() - precoArredondado) / oProduto.getPrecoTabela(), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), arredondamento) * 100.0;
                        // The pre-discount sale price is saved so that the removal methods can
                        // rebuild the original percentage from it.
                        oProduto.setPrecoVendabkp(oProduto.getPrecoVenda());
                        oProduto.setprodutocombopeg(true);
                        alterarPercentualDescontoSKU(oProduto, oProdutoBase, percDesconto, App.getPedido());
                        App.getPedido().setComboSku(true);
                    }
                } catch (Exception e) {
                    Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                }
            }
        }
        // The notification takes the lock again after the first block has released it, so other
        // threads may run in between.
        synchronized (listProdutoBase) {
            listProdutoBase.notifyAll();
        }
    }

    public void removerMegadesconto() {
        synchronized (App.getPedido().getListProdutoBase()) {
            ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
            for (int i = 0; i < listaProdutosPedido.size(); i++) {
                ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
                try {
                    Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(App.getPedido());
                    Produto oProduto = validarmegadesc.getProduto();
                    validarmegadesc.getListdesc();
                    if (validarmegadesc.getListaProdutossku().contains(oProduto.getCodigo())) {
                        // The percentage is rebuilt from the saved price. Example: table 10.00 and
                        // backup 9.00 give 0.10, which becomes 10. Only products in the SKU list
                        // are touched.
                        alterarPercentualDescontoSKU(oProduto, oProdutoBase, Math.round((oProduto.getPrecoTabela() - oProduto.getPrecoVendabkp()) / oProduto.getPrecoTabela(), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO) * 100.0, App.getPedido());
                    }
                } catch (Exception e) {
                    Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                }
            }
        }
        synchronized (App.getPedido().getListProdutoBase()) {
            App.getPedido().getListProdutoBase().notifyAll();
        }
    }

    /**
     * Same restoration as removerMegadesconto, but for the given order and without locking or
     * notifying.
     */
    public void removerMegadescontoEdicao(Pedido oPedido) {
        ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(oPedido, 0, "");
        for (int i = 0; i < listaProdutosPedido.size(); i++) {
            ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
            try {
                Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(oPedido);
                Produto oProduto = validarmegadesc.getProduto();
                validarmegadesc.getListdesc();
                if (validarmegadesc.getListaProdutossku().contains(oProduto.getCodigo())) {
                    alterarPercentualDescontoSKU(oProduto, oProdutoBase, 100.0 * Math.round((oProduto.getPrecoTabela() - oProduto.getPrecoVendabkp()) / oProduto.getPrecoTabela(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO), oPedido);
                }
            } catch (Exception e) {
                Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
            }
        }
    }

    /**
     * This only sets the order flags when a product has a discount list. It changes no prices and
     * never clears the flags.
     */
    public void validarMegadesconto() {
        ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
        for (int i = 0; i < listaProdutosPedido.size(); i++) {
            ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
            try {
                Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(App.getPedido());
                Produto oProduto = validarmegadesc.getProduto();
                ArrayList<EscolhaCerta> listdesc = validarmegadesc.getListdesc();
                validarmegadesc.getListaProdutossku();
                if (oProduto != null && !listdesc.isEmpty()) {
                    App.getPedido().setTemcombo(true);
                    App.getPedido().setComboSku(true);
                }
            } catch (Exception e) {
                Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
            }
        }
    }

    public void aplicarCampanhaDescontoProgressivo(Pedido oPedido) {
        synchronized (oPedido.getListProdutoBase()) {
            Produto oProduto;
            CampanhaDescontoProgressivoUtil util = new CampanhaDescontoProgressivoUtil();
            ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(oPedido, 0, "");
            CampanhaDescontoProgressivoFaixa oFaixaCampanhaDesconto = util.obterMaiorFaixaDesconto(oPedido);
            // The campaign is chosen from the highest discount tier the order reaches.
            CampanhaDescontoProgressivo oCampanhaDescontoProgressivo = util.obterCampanha(oFaixaCampanhaDesconto.getCodigoCampanha());
            List<Triple<Integer, Long, Double>> listProdutoCodigoCodigoBarrasPercentualDesconto = util.obterTripleCodigoCodigoAuxiliarDescontoProdutosAdicionados(oCampanhaDescontoProgressivo, oFaixaCampanhaDesconto, oPedido);
            double maiorPercentualDesconto;
            double valorPrecoTabelaComDesconto;
            for (int i = 0; i < listaProdutosPedido.size(); i++) {
                ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
                oProduto = obterProdutoPedido(oPedido, oProdutoBase, false);
                for (int j = 0; j < listProdutoCodigoCodigoBarrasPercentualDesconto.size(); j++) {
                    // A product matches only when both code and barcode are equal, and only the
                    // first match is applied.
                    if (listProdutoCodigoCodigoBarrasPercentualDesconto.get(j).getFirst().intValue() == oProdutoBase.getCodigo() && listProdutoCodigoCodigoBarrasPercentualDesconto.get(j).getSecond().longValue() == oProdutoBase.getCodigoBarras()) {
                        // Example: table 20.00 and 12.5% give 17.50 after rounding, so (20 - 17.5)
                        // / 20 * 100 = 12.5. Rounding and the target order come from
                        // App.getPedido(), not from oPedido.
                        valorPrecoTabelaComDesconto = Math.round((oProduto.getPrecoTabela() * (1 - (listProdutoCodigoCodigoBarrasPercentualDesconto.get(j).getThird() / 100))), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);
                        maiorPercentualDesconto = 0;
                        // If the campaign minimum price is not reached, the product is still
                        // marked and its discount is set to 0.
                        if (util.obterAtingimentoPrecoMinCampanha(oCampanhaDescontoProgressivo, oPedido)) {
                            maiorPercentualDesconto = ((oProduto.getPrecoTabela() - valorPrecoTabelaComDesconto) / oProduto.getPrecoTabela()) * 100;
                        }
                        oProduto.setCampanhaDescontoProgressivo(true);
                        oProduto.setPrecoVendabkp(oProduto.getPrecoVenda());
                        alterarPercentualDescontoSKUDescontoProgressivo(oProduto, oProdutoBase, maiorPercentualDesconto, App.getPedido());
                        break;
                    }
                }

            }
            // Locking again on the monitor already held is re-entrant, so this does not block.
            synchronized (oPedido.getListProdutoBase()) {
                oPedido.getListProdutoBase().notifyAll();
            }
        }
    }
}
