/*
 * Prepares an indemnity for an order and opens ActIndenizacao. gerarIndenizacao stores the user,
 * order number and history flag in fields, checks the access permission, and only then calls run.
 * run reads those fields, so they must be set before it executes. It loads the representative and
 * then the order, from history or the current orders. It accepts only invoiced orders, then
 * creates a new indemnity or loads the existing one into App before starting the screen. Any
 * failure is shown in the same non-cancelable dialog used for access denial.
 */
package selratia.android.activities

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import selratia.android.App
import selratia.android.BLL.Indenizacoes
import selratia.android.BLL.Pedidos
import selratia.android.BLL.Representantes
import selratia.android.Entity.Pedido
import selratia.android.Entity.User
import selratia.android.Entity.pedido.PosicaoPedidoEnum
import selratia.android.Exceptions.BLLGeneralException
import selratia.android.R

public class IndenizacaoUtil (private val activity: Activity) : Runnable {

    private var usuario: User = User()
    /**
     * Zero means no order, and run then returns without loading anything.
     */
    private var numPedido: Long = 0
    private var pedidoHistorico: Boolean = false

    fun gerarIndenizacao(user: User, numPedido: Long) {
        this.gerarIndenizacao(user, numPedido, false)
    }

    fun gerarIndenizacao(user: User, numPedido: Long, pedidoHistorico: Boolean) {
        this.usuario = user
        this.numPedido = numPedido
        this.pedidoHistorico = pedidoHistorico

        // When the permission check fails, only the dialog is shown and run is never called.
        if (!usuario.CheckIfAccessIsGranted(400, 7)) {
            showDialogPoliticaAcesso("Você não possui permissão para gerar indenizações.")
            return
        }

        // run is called directly, so the loading happens on the calling thread. The Toast and the
        // error dialog inside run go through runOnUiThread.
        run()
    }

    fun showDialogPoliticaAcesso(vMensagem: String) {
        val builder = AlertDialog.Builder(activity)
        // The dialog cannot be dismissed by back or an outside tap. Its OK button has a null
        // listener, which only closes it.
        builder.setIconAttribute(android.R.attr.alertDialogIcon)
        builder.setTitle(activity.getString(R.string.label_atencao))
        builder.setCancelable(false)
        builder.setMessage(vMensagem)

        builder.setNeutralButton("OK", null)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    @Throws(BLLGeneralException::class)
    fun validarPedidoParaIndenizacao(pedido: Pedido) {
        // Any position other than Faturado throws. run's catch then shows this message to the
        // user.
        if (!pedido.posicao.valor.equals(PosicaoPedidoEnum.Faturado)) {
            throw BLLGeneralException("Só é possível gerar indenização para pedidos faturados.")
        }

        // This fills missing settings into the passed order in place, using the app-wide order
        // settings.
        if (pedido.configuracoes == null) {
            pedido.configuracoes = App.configuracoesPedido
        }
    }

    override fun run() {
        try {
            if (numPedido == 0L) {
                return
            }

            val representantes = Representantes()
            // The representative is set in App before the order is loaded.
            App.setRepresentante(representantes.ObterRepresentante(this.usuario.getRcaId()))
            representantes.Dispose()

            val pedidos = Pedidos()
            var pedido = Pedido()
            // The history flag chooses the source: carregarPedidoDoHistorico when it is set,
            // carregarPedido otherwise.
            if (pedidoHistorico) {
                pedido = pedidos.carregarPedidoDoHistorico(numPedido, null)
            } else {
                pedido = pedidos.carregarPedido(numPedido, false, 0)
            }
            pedidos.Dispose()

            validarPedidoParaIndenizacao(pedido)

            val indenizacoes = Indenizacoes()

            // An order without an indemnity gets a new one. An existing one is loaded, and a Toast
            // tells the user it was reused.
            if (pedido.indenizacao == null) {
                App.setIndenizacao(indenizacoes.NovaIndenizacao(pedido, "I"))
                App.setPedidoDaIndenizacao(pedido)
            } else {
                App.setIndenizacao(indenizacoes.CarregarIndenizacao(pedido))
                App.setPedidoDaIndenizacao(pedido)

                activity.runOnUiThread { Toast.makeText(activity, "A indenização previamente definida para o pedido foi carregada...", Toast.LENGTH_LONG).show() }
            }
            indenizacoes.Dispose()

            // The progress dialog is dismissed before the indemnity screen starts.
            App.ProgressDialogDismiss(activity)

            activity.startActivity(Intent(activity, ActIndenizacao::class.java))
        } catch (ex: Exception) {
            // This catches load errors and validation failures alike, dismissing the progress
            // dialog and showing the exception message, or an empty text when there is none.
            activity.runOnUiThread {
                App.ProgressDialogDismiss(activity)
                showDialogPoliticaAcesso(ex.message ?: "")
            }
        }
    }
}
