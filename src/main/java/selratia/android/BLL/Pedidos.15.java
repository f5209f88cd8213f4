package selratia.android.BLL;

import android.util.Pair;
import java.util.ArrayList;
import java.util.List;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.EscolhaCerta;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.BLLGeneralException;

public class Pedidos {
    public selratia.android.DAL.Pedidos oPedidosDAL;
    public CampanhaEscolhaCerta campanhaEscolhaCerta = new CampanhaEscolhaCerta();

    /**
     * Clears the progressive discount from every flagged item and from the order, holding the item
     * list lock throughout.
     */
    public void removerCampanhaDescontoProgressivo(Pedido pedido){
        synchronized (pedido.getListProdutoBase()) {
            java.util.ArrayList<ProdutoBase> listaProdBase = getPreencherListaProdutoBasePedido(pedido, 0, "");
            for(int i=0;i<listaProdBase.size();i++) {
                ProdutoBase prodBase = listaProdBase.get(i);
                Produto oProduto = obterProdutoPedido(pedido, prodBase, false);
                if (oProduto.isCampanhaDescontoProgressivo()) {
                    oProduto.setCampanhaDescontoProgressivo(false);
                    // The current price is kept as the backup before the percentage is reset to
                    // zero.
                    oProduto.setPrecoVendabkp(oProduto.getPrecoVenda());
                    alterarPercentualDescontoSKUDescontoProgressivo(oProduto, prodBase, 0, pedido);
                }
            }
            pedido.setCampanhaDescontoProgressivo(false);
            // Java monitors are reentrant, so taking this lock again while already holding it does
            // not block; notifyAll must be called with the monitor held.
            synchronized (pedido.getListProdutoBase()) {
                pedido.getListProdutoBase().notifyAll();
            }
        }
    }

    public final void alterarPercentualDescontoSKUDescontoProgressivo(Produto oProduto, ProdutoBase prodBase, double percentualCampanhaDescProgessivo, Pedido oPedido){

        Produtos dProdutos = new Produtos();

        dProdutos.alterarPercentualCampanhaDescontoProgressivo(oProduto,percentualCampanhaDescProgessivo, oPedido);
        dProdutos.CalcularPrecoMinimo(oPedido,oProduto);
        try {
            dProdutos.CalcularDadosProduto(oPedido, oProduto, false, false);
        } catch (BLLGeneralException ex){
            Log.e("Pedidos.BLL", (ex.getMessage() != null ? ex.getMessage() : "alterarPercentualDesconto"));
        }
        // Replace the item so the order picks up the recalculated product
        oPedido.setListenersAtivos(false);
        removerItemPedido(oPedido, prodBase);
        adicionarItemPedido(oPedido,oProduto,false);
        oPedido.setListenersAtivos(true);
        dProdutos.Dispose();


    }

    public int getObterColetaEstoqueProduto(Pedido pedido, int codmercadoria, String coddistribuicao) {
        return oPedidosDAL.getObterColetaEstoqueProduto(pedido, codmercadoria,coddistribuicao);
    }

    public void removerItensKitAberto(Pedido pedido, int codb) {
        List<ProdutoBase> itens = oPedidosDAL.listarProdutosBaseInseridosKitAberto(pedido, codb);
        synchronized (pedido.getListProdutoBase()) {
            App.getPedido().setListenersAtivos(false);
            for (ProdutoBase item : itens) {
                removerItemPedido(pedido, item);
            }
            App.getPedido().setListenersAtivos(true);
            // Rebuilt once after all removals, then threads waiting on the list are woken.
            pedido.reconstruirListaProdutosInseridos();
            pedido.getListProdutoBase().notifyAll();
        }
    }

    public List<Pair<Long, Long>> getPedidosDoClienteString(String codcli) {
        return oPedidosDAL.getPedidosDoCliente(codcli);
    }

    public class Validarmegadesc {
        public Produto produto;
        public ProdutoBase prodBase;
        public ArrayList<EscolhaCerta> listdesc;
        public List<Integer> listaProdutossku;

        public Validarmegadesc(ProdutoBase prodBase) {
            this.prodBase = prodBase;
        }

        public Produto getProduto() {
            return produto;
        }

        public ArrayList<EscolhaCerta> getListdesc() {
            return listdesc;
        }

        public List<Integer> getListaProdutossku() {
            return listaProdutossku;
        }

        /**
         * Fills all three fields and returns this for chaining; the getters return null until it
         * has run.
         */
        public Validarmegadesc invoke(Pedido pedido) {
            produto = oPedidosDAL.obterProdutoPedidoSKU(pedido.getNumPedido(), prodBase);
            listdesc = campanhaEscolhaCerta.ObterPercdescMegaDesc(pedido.getCliente().getCodigo(), pedido.getFilial().getCodigo(), pedido.getListProdutoBase(), pedido.getCliente().getRamoAtividade().getCodigo(), pedido.getCliente().getPraca().getRegiao().getCodigo());
            listaProdutossku = campanhaEscolhaCerta.ObterItensSKU(pedido.getCliente().getCodigo(), pedido.getFilial().getCodigo());
            return this;
        }
    }
}
