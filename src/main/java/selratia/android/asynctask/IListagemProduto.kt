/*
 * Declares the view contract the product-listing presenter and its task call to set filters, show
 * loading, deliver results, update counters and reset the list.
 */
package selratia.android.asynctask

import selratia.android.Entity.Produto

interface IListagemProduto {
    interface View {
        fun defineFiltrosPesquisa(shouldCleanFilter: Boolean)
        fun definePreExecute()
        fun finalizaCarregando(listaProdutosFiltrados: List<Produto>)
        fun atualizaContadoresListagemProdutos(listaProdutosFiltrados: List<Produto>)
        fun isFragPedidoTabela(): Boolean
        fun getCountAdapter(): Int
        fun resetListView()
    }
}
