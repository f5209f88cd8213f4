/*
 * Fetches the accelerator items of a progressive discount campaign for one family and the current
 * order number, each paired with an Int, and passes the list, possibly null, to the callback. The
 * business object is created with the task and disposed in onPostExecute before the callback runs.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import selratia.android.App
import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.Entity.ItemAcelerador

class AsyncListarProdutosCampanhaProgressivoItemAcelerador(
    private val codcampanha: Int, private val codigoFamilia: Int, private val callback: CampanhaDescontoProgressivoItemAceleradorCallback
) : AsyncTask<Unit, String, List<Pair<ItemAcelerador, Int>>>() {

    private val campanhaDescontoProgressivoBll = CampanhaDescontoProgressivoBll()

    override fun doInBackground(vararg p0: Unit?): List<Pair<ItemAcelerador, Int>> {
        // The order number is read from App.pedido when the background work runs.
        return campanhaDescontoProgressivoBll.obterProdutosItemAcelerador(codcampanha, codigoFamilia, App.pedido.numPedido)
    }

    override fun onPostExecute(result: List<Pair<ItemAcelerador, Int>>?) {
        super.onPostExecute(result)
        campanhaDescontoProgressivoBll.Dispose()
        callback.campanhaDescontoProgressivoItemAceleradorCarregada(result)
    }

    interface CampanhaDescontoProgressivoItemAceleradorCallback {
        fun campanhaDescontoProgressivoItemAceleradorCarregada(produtos: List<Pair<ItemAcelerador, Int>>?)
    }
}
