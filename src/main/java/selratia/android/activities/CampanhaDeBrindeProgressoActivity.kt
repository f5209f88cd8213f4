/*
 * Lists the progressive gift campaigns (PoliticaBrindeex) that apply to the current order.
 * carregarDados runs an AsyncTask that works off the UI thread. It first attaches extra product
 * codes to each product of the order, then filters the policies and validates their restrictions
 * against the order. onPostExecute hands the result to carregarDadosNaTela and, if the background
 * step recorded an error, then shows an alert that finishes the activity. The order is taken from
 * App once, at construction, and is shared by the task and the adapter.
 */
package selratia.android.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import org.zakariya.stickyheaders.StickyHeaderLayoutManager

import selratia.android.App
import selratia.android.BLL.CampanhaDeBrindeProgresso
import selratia.android.BLL.Consultas
import selratia.android.BLL.Produtos
import selratia.android.Entity.Consultas.PoliticaBrindeex
import selratia.android.Entity.Pedido
import selratia.android.R
import selratia.android.adapters.CampanhaDeBrindeProgressoAdapter

class CampanhaDeBrindeProgressoActivity : AppCompatActivity() {

    val mPedido: Pedido = App.getPedido()
    /**
     * Built lazily on first use in carregarDadosNaTela, which only happens when at least one
     * campaign was returned.
     */
    val mAdapterCampanhas: CampanhaDeBrindeProgressoAdapter by lazy { CampanhaDeBrindeProgressoAdapter(
        this,
        mPedido
    ) }

//    region Business Logic Layers
    val mConsultasBll: Consultas = Consultas()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_campanha_de_brinde_progresso)

        carregarDados()
    }

    fun carregarDados() {
        val c = object : AsyncTask<Void, Void, List<PoliticaBrindeex>>() {

            // Set on the worker thread through carregarErro and read afterwards on the UI thread
            // in onPostExecute.
            var deuErro: Boolean = false
            var mensagemErro: String = ""

            // Created on first access in onPreExecute, using the activity window's context.
            val progressDialog: ProgressDialog by lazy {
                ProgressDialog(window.context)
            }

            override fun onPreExecute() {
                progressDialog.setMessage("Carregando...")
                progressDialog.setCancelable(false)
                progressDialog.show()
            }

            override fun doInBackground(vararg params: Void?): List<PoliticaBrindeex> {
                try {
                    // Runs first so that every product in mPedido carries its extra codes before
                    // the order is handed to validarRestricoes.
                    carregarCodigosExtrasDosProdutosDoPedido()

                    val bll = CampanhaDeBrindeProgresso()

                    val campanhas = bll.filtrarPoliticas()

                    return bll.validarRestricoes(mPedido, campanhas)
                }
                catch (ex: NullPointerException) {
                    // The error is recorded and execution falls through to the empty list.
                    // onPostExecute then shows the empty view and, after it, the alert.
                    carregarErro("Algum atributo está nulo ou não existe. Verifique o código brindeex do produto")
                }

                return listOf()
            }

            fun carregarErro(mensagemErro: String) {
                deuErro = true
                this.mensagemErro = mensagemErro
            }

            override fun onPostExecute(result: List<PoliticaBrindeex>) {
                super.onPostExecute(result)

                progressDialog.dismiss()

                // The screen is filled before the alert, so on error the empty view sits behind
                // the dialog.
                carregarDadosNaTela(result)

                if (deuErro) exibirMensagemDeErro(mensagemErro)
            }

        }

        c.execute()
    }

    fun carregarCodigosExtrasDosProdutosDoPedido() {
        // One Produtos instance serves every product lookup and is released in the finally block.
        var produtosBLL = Produtos()

        try {
            mPedido.listProdutoBase.forEach {
                // Each product's codes are replaced by a fresh lookup by its codigo. An exception
                // stops the loop, and the remaining products keep their previous codes.
                it.codigosExtrasDoProduto = produtosBLL.obterCodigosExtra(it.codigo)
            }
        } finally {
            // Reached whether or not every product lookup succeeds.
            produtosBLL.Dispose()
        }
    }

    fun carregarDadosNaTela(campanhas: List<PoliticaBrindeex>) {
        // With no campaigns only the empty view is shown, and the RecyclerView is left
        // unconfigured.
        if (campanhas.isEmpty()) {
            findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        }
        else {
            mAdapterCampanhas.setPoliticas(campanhas)

            findViewById<RecyclerView>(R.id.activity_campanha_de_brinde_progresso_rcy).let {
                // The layout manager, animator and adapter are assigned again on every non-empty
                // call.
                it.layoutManager = StickyHeaderLayoutManager()
                it.itemAnimator = DefaultItemAnimator()
                it.adapter = mAdapterCampanhas
            }
        }
    }

    fun exibirMensagemDeErro(mensagemErro: String) {
        // Uses the platform AlertDialog, not the AppCompat one. The dialog cannot be cancelled,
        // and its Ok button finishes the activity.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.atencao))
            .setMessage("Falha na exibição de campanhas: \n$mensagemErro")
            .setIcon(R.drawable.ic_alerta)
            .setPositiveButton("Ok") { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }
}
