/*
 * Keeps, in their original order, only the products for which Brindes reports a campaign for the
 * current App order, matched by each item's codigo and codigoBrex.
 */
package util

import selratia.android.App
import selratia.android.DAL.Brindes
import selratia.android.Entity.produto.ProdutoBase

class UtilsFilter {
    fun getListByCodigo(list: ArrayList<ProdutoBase>, codigo: Int, codigoBrex: Int): List<ProdutoBase> {
        val result = ArrayList<ProdutoBase>()
        for (item in list) {
            // A new Brindes is built and App.getPedido() is reread on every item.
            var existeCampanhaBrinde = Brindes().existeCampanhaBrinde3306ByProduto(App.getPedido(), item.codigo, codigoBrex)
            if (existeCampanhaBrinde)
                result.add(item)
        }
        // An empty input list gives an empty result.
        return result
    }
}
