/*
 * Reads the order numbers whose delivery status is pending. For each one, it queries the remote
 * status on the IO dispatcher and then updates or inserts the local delivery record. It reports
 * onWorkCompleted or onWorkFailed to the listener on the main thread. The work starts in the
 * constructor, and with no pending orders completion is reported synchronously before construction
 * returns.
 */
package selratia.android.worker

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selratia.android.BLL.Entregas
import selratia.android.BLL.Pedidos
import selratia.android.interfaces.WorkStatusListener
import selratia.android.maxpedido.arquitetura.PedidoEnvioHelper
import selratia.android.model.entregas.EntregasSync

class StatusEntregaAtualizarStatus(contexto: Context, private var link: String, private var token: String, val listener: WorkStatusListener) {

    /**
     * Coroutines resume on the main thread, so listener callbacks run there.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    init {
        val pedidos: List<String> = Pedidos().ListarPedidosStatusEntregaPendentes()

        if (pedidos.size > 0) {
            atualizarTodosStatus(pedidos)
        } else{
            listener.onWorkCompleted()
        }
    }

    fun atualizarTodosStatus(pedidos: List<String>) {
        coroutineScope.launch {
            // The first exception stops the loop and reports failure once; orders already saved
            // stay saved.
            try {
                withContext(Dispatchers.IO) {
                    doBackgroundWork(pedidos);
                }
                // after the background work has been successfully completed, you can call the listener method
                listener.onWorkCompleted();
            } catch (e: Exception) {
                // handle any errors

                listener.onWorkFailed()
            }
        }
    }


    fun doBackgroundWork(pedidos: List<String>) {
        for (s in pedidos) {
            // A non-numeric entry throws NumberFormatException, which fails the whole run.
            val pedido: Long = s.toLong()

            var statusEntregaPedidoSync: EntregasSync? = null
            val helper = PedidoEnvioHelper()
            statusEntregaPedidoSync = helper.consultarStatusEntregaPedidoSync(link,token, pedido)

            // A result of zero or more counts as an existing record and is updated, even with a
            // null sync result. A negative result inserts, but only when a sync result came back.
            if (Entregas().verificarEntregaPedido(pedido) >= 0) {
                Entregas().updateEntregaPedido(statusEntregaPedidoSync)
            } else if (statusEntregaPedidoSync != null) {
                Entregas().inserirEntregaPedido(statusEntregaPedidoSync)
            }
        }
    }
}
