/*
 * Applies the tiered discount through a Pedidos instance in the background and tells the callback
 * on the UI thread whether it worked; the error callback receives no exception details.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import selratia.android.BLL.Pedidos

class AsyncAplicarDescontoEscalonado (val callback: AplicarDescontoEscalonadoCallback):AsyncTask<Unit, Unit, Unit>(){
    var exception: Exception? = null

    override fun doInBackground(vararg params: Unit?) {
        try {
            val pedidos = Pedidos()
            try {
                pedidos.aplicarDescontoEscalonado()
            } finally {
                pedidos.Dispose()
            }
        }catch (e:java.lang.Exception){
            this.exception = e
        }
    }

    override fun onPostExecute(result: Unit?) {
        super.onPostExecute(result)
        if (exception == null){
            callback.descontoEscalonadoAplicado()
        }else{
            callback.erroAplicarDescontoEscalonado()
        }
    }
    interface AplicarDescontoEscalonadoCallback{

        fun descontoEscalonadoAplicado()

        fun erroAplicarDescontoEscalonado()

    }
}
