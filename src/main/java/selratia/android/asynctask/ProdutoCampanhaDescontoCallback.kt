/*
 * Callback for loading a discount campaign's products: show and finish loading, then open either
 * an error dialog with rule messages or a dialog of products keyed by Long.
 */
package selratia.android.asynctask

import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto

interface ProdutoCampanhaDescontoCallback {
    fun mostraCarregando()
    fun abreDialogErroProdutoCampanhaDesconto(msgErro: String, semRegrasMsg: StringBuilder)
    fun finalizarCarregando()
    fun abreDialogProdutoCampanhaDesconto(mapProduto: MutableMap<Long, List<Produto>>, campanhaDesconto: CampanhaDesconto)
}
