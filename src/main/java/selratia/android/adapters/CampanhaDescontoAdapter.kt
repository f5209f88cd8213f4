/*
 * Lists discount campaigns in a RecyclerView and opens a product dialog for the one tapped. A tap
 * is handled in ViewHolder: Pedidos checks whether the campaign is already on the current order,
 * and if not, AsyncListarProdutosCampanhaDesconto is started with this adapter as its
 * ProdutoCampanhaDescontoCallback. The callback methods below show and close the loading dialog
 * and present either the product dialog or an error. progressDialog is shared state, created by
 * mostraCarregando and closed by finalizarCarregando, so the two must be called in that order. The
 * campanhas list is the same instance given to CampanhaAdapter, so atualizaLista changes what
 * getItemCount and binding read.
 */
package selratia.android.adapters

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Pedidos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.R
import selratia.android.asynctask.AsyncListarProdutosCampanhaDesconto
import selratia.android.asynctask.ProdutoCampanhaDescontoCallback
import selratia.android.dialogs.DialogItensCampanha
import selratia.android.dialogs.DialogItensCampanhaDesconto
import selratia.android.dialogs.DialogItensCampanhaSaborelle
import selratia.android.utilities.DateUtils
import selratia.android.utilities.UtilCampanha

class CampanhaDescontoAdapter(
    private val campanhas: MutableList<CampanhaDesconto>,
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val dialogCampanhaDismissCallback: DialogItensCampanhaDesconto.DialogCampanhaDismiss
) : CampanhaAdapter<CampanhaDescontoAdapter.ViewHolder>(campanhas), ProdutoCampanhaDescontoCallback {

    /**
     * Reading this before mostraCarregando has run throws UninitializedPropertyAccessException, so
     * finalizarCarregando is only valid after it.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * The adapter passes itself as the callback, so every holder's async load reports back to this
     * instance.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pedido_campanha_row, parent, false), this
        )

    override fun getItemCount(): Int = campanhas.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindView(campanhas[position])

    /**
     * The dialog is not cancelable, so back or outside touches cannot dismiss it while products
     * load, and being indeterminate it shows no progress amount.
     */
    override fun mostraCarregando() {
        progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Processando Produtos Camapanha")
        progressDialog.isIndeterminate = true
        progressDialog.show()
    }

    override fun finalizarCarregando() {
        progressDialog.cancel()
    }

    override fun abreDialogProdutoCampanhaDesconto(
        result: MutableMap<Long, List<Produto>>,
        campanhaDesconto: CampanhaDesconto
    ) {
        // Editando tells the dialog whether this campaign is already inserted, as reported by
        // UtilCampanha.
        val args = Bundle()
        val isCampanhaEditando = UtilCampanha.isCampanhaInserida(campanhaDesconto.codigo)
        args.putSerializable("CampanhaDesconto", campanhaDesconto)
        args.putBoolean("Editando", isCampanhaEditando)

        // The dialog is blocked for a blocked client only when the filial setting equals "S" and
        // IGNORA_PARAMETRO_2618 is false. For example, with the setting "S", the flag false and
        // cliente.isBloqueado true, the alert shows and the method returns. The default "N", or
        // any other value, lets every client through.
        val filialVDBV = Configuracoes.ObterConfiguracaoFilialString(App.getPedido().filial.codigo, "VALIDARPOLITICASDESCCLIBLOQ", "N")
        val validaClienteBloqueado = filialVDBV == "S"
        val ignoraParametro2618 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_PARAMETRO_2618", false)
        if (!ignoraParametro2618 && validaClienteBloqueado && App.getPedido().cliente.isBloqueado) {
            App.showSimpleAlert(context, "Aviso", App.getAppContext()
                .getString(R.string.BLL_ErrPoliticaDescClienteBloqueado)
            )
            return
        }
        // If TELA_3306_ANTERIOR is true, DialogItensCampanhaSaborelle is picked regardless of
        // NOVA_3306. Otherwise NOVA_3306 true picks DialogItensCampanhaDesconto, the only one
        // given dialogCampanhaDismissCallback, and both false fall back to DialogItensCampanha.
        // All three use the same fragment tag.
        if (Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "TELA_3306_ANTERIOR", false)) {
            DialogItensCampanhaSaborelle().newInstance(args, result)
                .show(fragmentManager, "DialogItensCampanha")
        } else {
            if (Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "NOVA_3306", false)
            ) {
                DialogItensCampanhaDesconto().newInstance(
                    args,
                    result,
                    this@CampanhaDescontoAdapter,
                    dialogCampanhaDismissCallback
                ).show(fragmentManager, "DialogItensCampanha")
            } else {
                DialogItensCampanha().newInstance(
                    this,
                    args,
                    result
                ).show(fragmentManager, "DialogItensCampanha")

            }
        }
    }

    /**
     * Posts to the UI thread so this can be called from a background thread; the cast requires
     * context to be an Activity.
     */
    override fun abreDialogErroProdutoCampanhaDesconto(titulo: String, mensagem: StringBuilder) {
        (context as Activity).runOnUiThread {
            AlertDialog.Builder(context)
                .setTitle(titulo)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(mensagem.toString())
                .setCancelable(false)
                .setPositiveButton("Fechar", null)
                .create()
                .show()
        }
    }

    class ViewHolder(itemView: View, private val callback: ProdutoCampanhaDescontoCallback) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The listener is set anew on every bind, so a recycled row always acts on the campaign it
         * now shows.
         */
        fun bindView(item: CampanhaDesconto) {
            itemView.findViewById<TextView>(R.id.txtCodigo).text = item.codigo.toString()
            itemView.findViewById<TextView>(R.id.txtDescricao).text = item.descricao
            itemView.findViewById<TextView>(R.id.txtDataInicial).text = formataData(item.dataInicio)
            itemView.findViewById<TextView>(R.id.txtDataFinal).text = formataData(item.dataTermino)
            itemView.findViewById<TextView>(R.id.txtQtdProdutos).text = item.qtdProdutosUnicos.toString()
            itemView.setOnClickListener {

                // Dispose runs on both the early-return path and the normal path, before the alert
                // or the async load.
                val pedidosBLL = Pedidos()
                val campanhaJaAdicionadaPedido = pedidosBLL.verificarExistenciaCampanhaPedido(
                    App.getPedido().numPedido,
                    item.codigo)

                if (campanhaJaAdicionadaPedido) {
                    pedidosBLL.Dispose()
                    AlertDialog.Builder(itemView.context)
                        .setTitle(itemView.context.getString(R.string.campanha_ja_adicionada_pedido_title))
                        .setMessage(itemView.context.getString(R.string.campanha_ja_adicionada_pedido_message))
                        .setNeutralButton(itemView.context.getString(R.string.ok), null)
                        .create().show()
                    return@setOnClickListener
                }

                pedidosBLL.Dispose()

                // THREAD_POOL_EXECUTOR lets the load run in parallel rather than queued behind
                // other AsyncTasks on the default serial executor.
                AsyncListarProdutosCampanhaDesconto(
                    item,
                    callback
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }

        fun formataData(date: Date): String {
            return DateUtils.formataData(date, "dd/MM/yyyy")
        }

    }

}
