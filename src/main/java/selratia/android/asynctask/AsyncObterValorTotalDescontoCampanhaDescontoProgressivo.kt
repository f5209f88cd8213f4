/*
 * Computes the progressive-discount campaign's total discount for the current order on a
 * background thread and passes the value to a callback on the main thread. The callback accepts
 * null because onPostExecute receives the result as Double?.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import selratia.android.App
import selratia.android.utilities.CampanhaDescontoProgressivoUtil

class AsyncObterValorTotalDescontoCampanhaDescontoProgressivo(val calllback: ValorTotalDescontoCampanhaDescontoProgressivoCallback): AsyncTask<Unit, String, Double>() {

    val campanhaDescontoProgressivoUtil = CampanhaDescontoProgressivoUtil()

    /**
     * The order is read from App when the task runs, not when it is created.
     */
    override fun doInBackground(vararg p0: Unit?): Double {

        return campanhaDescontoProgressivoUtil.obterValorTotalDescontoCampanha(App.getPedido())
    }

    override fun onPostExecute(result: Double?) {
        super.onPostExecute(result)
        calllback.valorTotalDescontoCampanhaDescontoProgressivoCarregado(result)
    }

    interface ValorTotalDescontoCampanhaDescontoProgressivoCallback {
        fun valorTotalDescontoCampanhaDescontoProgressivoCarregado(valorTotalDescontoCampanhaDescontoProgressivo: Double?)
    }
}
