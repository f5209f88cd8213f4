/*
 * Computes the progressive-discount campaign's total sale value for the current order off the main
 * thread and passes it, typed Double?, to the callback on the main thread.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import selratia.android.App
import selratia.android.utilities.CampanhaDescontoProgressivoUtil

class AsyncObterValorTotalVendaCampanhaDescontoProgressivo(val callback: ValorTotalVendaCampanhaDescontoProgressivoCallback): AsyncTask<Unit, String, Double>() {

    val campanhaDescontoProgressivoUtil = CampanhaDescontoProgressivoUtil()

    /**
     * The order is read from App when the task runs, not when it is created.
     */
    override fun doInBackground(vararg p0: Unit?): Double {

        return campanhaDescontoProgressivoUtil.obterValorTotalVendaCampanha(App.getPedido())
    }

    override fun onPostExecute(result: Double?) {
        super.onPostExecute(result)
        callback.valorTotalVendaCampanhaDescontoProgressivoCarregado(result)
    }

    interface ValorTotalVendaCampanhaDescontoProgressivoCallback {
        fun valorTotalVendaCampanhaDescontoProgressivoCarregado(valorTotalVendaCampanhaDescontoProgressivo: Double?)
    }
}
