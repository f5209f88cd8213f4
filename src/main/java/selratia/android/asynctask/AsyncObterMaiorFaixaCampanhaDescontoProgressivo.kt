/*
 * Fetches a single campaign band from obterMaiorFaixaDesconto for the current order's branch,
 * customer and region, the representative's supervisor and the user id. It passes the band, or
 * null, to the callback after disposing the business object.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import selratia.android.App
import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa

class AsyncObterMaiorFaixaCampanhaDescontoProgressivo(private val callback: FaixaCampanhaDescontoProgressivoCallback) : AsyncTask<Unit, String, CampanhaDescontoProgressivoFaixa>() {

    private val campanhaDescontoProgressivoBll = CampanhaDescontoProgressivoBll()

    override fun doInBackground(vararg p0: Unit?): CampanhaDescontoProgressivoFaixa? {
        // These five values are read from App when the background work runs, not when the task is
        // constructed.
        return campanhaDescontoProgressivoBll.obterMaiorFaixaDesconto(
            App.pedido.filial.codigo,
            App.pedido.cliente.codigo,
            App.pedido.regiao.codigo,
            App.representante.supervisor.codigo,
            App.usuario.id
        )
    }

    override fun onPostExecute(result: CampanhaDescontoProgressivoFaixa?) {
        super.onPostExecute(result)
        campanhaDescontoProgressivoBll.Dispose()
        callback.faixaCampanhaDescontoProgressivoCarregada(result)
    }

    interface FaixaCampanhaDescontoProgressivoCallback {
        fun faixaCampanhaDescontoProgressivoCarregada(campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa?)
    }
}
