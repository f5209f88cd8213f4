/*
 * Reports whether the current order already holds a product tied to the given discount campaign
 * code, returning false when there is no current order or no product list.
 */
package selratia.android.utilities

import selratia.android.App

class UtilCampanha {

    companion object {

        fun isCampanhaInserida(codigoCampanha: Int): Boolean {
            if (App.getPedido() != null && App.getPedido().listProdutoBase != null) {

                for (p in App.getPedido().listProdutoBase){
                    if (p.codigoCampanhaDesconto == codigoCampanha) {
                        return true
                    }
                }

            }
            return false
        }

    }
}
