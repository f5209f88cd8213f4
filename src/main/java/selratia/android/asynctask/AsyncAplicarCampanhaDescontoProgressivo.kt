/*
 * Runs Pedidos().aplicarCampanhaDescontoProgressivo on the order from App.getPedido() off the UI
 * thread, then reports the outcome on the UI thread: a caught exception goes to
 * erroAplicarCampanhaDesconto, otherwise campanhaDescontoAplicada is called.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import selratia.android.App
import selratia.android.BLL.Pedidos

class AsyncAplicarCampanhaDescontoProgressivo(val callback: AplicarCampanhaDescontoProgressivoCallback): AsyncTask<Unit, Unit, Unit>(){
    /**
     * Set by doInBackground and read in onPostExecute; null means the campaign was applied without
     * error.
     */
    var exception: Exception? = null

    override fun doInBackground(vararg params: Unit?) {
        try {
            Pedidos().aplicarCampanhaDescontoProgressivo(App.getPedido())
        }catch (e:Exception){
            this.exception=e
        }
    }

    override fun onPostExecute(result: Unit?) {
        super.onPostExecute(result)
        exception?.let {
            callback.erroAplicarCampanhaDesconto(it)
        } ?: run { callback.campanhaDescontoAplicada() }
    }

    interface AplicarCampanhaDescontoProgressivoCallback{

        fun campanhaDescontoAplicada()

        fun erroAplicarCampanhaDesconto(exception: Exception)

    }
}
