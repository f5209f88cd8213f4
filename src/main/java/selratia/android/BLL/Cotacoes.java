/*
 * Builds and keeps the price-quotation items carried on an order. ObterCotacaoItem creates the
 * order's quotation on first use, then returns the item for a product. If none exists, it builds
 * one from the product's prices, costs and selected-packaging barcode plus competitor data,
 * without adding it to the list. SalvarCotacaoItem stores an item, replacing the one with the same
 * product and barcode. Both are synchronized on this instance.
 */
package selratia.android.BLL;

import java.util.Date;

import selratia.android.App;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

public class Cotacoes {
    public selratia.android.DAL.Cotacoes oCotacoesDAL = new selratia.android.DAL.Cotacoes();

    public void Dispose() {
        this.oCotacoesDAL.Dispose();
    }

    /**
     * The lookup matches on product code only, and the first match wins.
     */
    public synchronized Cotacao.CotacaoItem ObterCotacaoItem(Pedido pedido, Produto produto) {

        if (pedido.getCotacao() == null) {
            pedido.setCotacao(ObterNovaCotacao(pedido, produto));
        }

        Cotacao.CotacaoItem item = null;

        for (Cotacao.CotacaoItem iItem : pedido.getCotacao().getItens())
            if (iItem.getCodigoProduto() == produto.getCodigo()) {
                item = iItem;
                break;
            }

        if (item == null) {
            // Created as an inner instance of the order's quotation with its current sequence. It
            // is not added to the item list here, so SalvarCotacaoItem must be called to keep it.
            item = pedido.getCotacao().new CotacaoItem();
            item.setCodigoProduto(produto.getCodigo());
            item.setSequencia(pedido.getCotacao().getSequencia());
            item.setPrecoUnitario(produto.getPrecoVenda());
            item.setPrecoTabela(produto.getPrecoVenda());
            item.setCustoFinanceiro(produto.getCustoFinanceiro());
            item.setCustoReal(produto.getCustoReal());
            // Requires the product to have a selected packaging. This barcode is part of the key
            // SalvarCotacaoItem matches on.
            item.setCodigoBarras(produto.getEmbalagemSelecionada().getCodBarras());

            item.setDados(this.oCotacoesDAL.ObterDadosConcorrentes(item));

        }

        return item;
    }

    /**
     * The product parameter is not used. The quotation is stamped with the current time and the
     * logged-in user's id.
     */
    public final Cotacao ObterNovaCotacao(Pedido pedido, Produto ignored) {
        Cotacao cotacao = new Cotacao();
        cotacao.setCodigoCliente(pedido.getCliente().getCodigo());
        cotacao.setCodigoRegiao(pedido.getNumRegiao());
        cotacao.setData(new Date());
        cotacao.setCodigoFilial(pedido.getFilial().getCodigo());
        cotacao.setNumPedido(pedido.getNumPedido());
        cotacao.setCodigoPlanoPagamento(pedido.getPlanoPagamento().getCodigo());
        cotacao.setCodigoUsuario(App.getUsuario().getId());
        return cotacao;
    }

    public synchronized void SalvarCotacaoItem(Pedido pedido, Cotacao.CotacaoItem cotacaoItem) {
        // Assumes the order already has a quotation, as ObterCotacaoItem ensures.
        Cotacao cotacao = pedido.getCotacao();

        // Removes at most one earlier entry with the same product code and barcode, then appends,
        // so a replaced item moves to the end of the list.
        for (int i = 0; i < cotacao.getItens().size(); i++) {
            if ((cotacao.getItens().get(i).getCodigoProduto() == cotacaoItem.getCodigoProduto())
                    && (cotacao.getItens().get(i).getCodigoBarras() == cotacaoItem.getCodigoBarras())) {
                cotacao.getItens().remove(i);
                break;
            }
        }
        cotacao.getItens().add(cotacaoItem);
    }
}
