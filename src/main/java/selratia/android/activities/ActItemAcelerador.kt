/*
 * Shows the accelerator items of one campaign family in a list. onCreate reads the campaign and
 * family codes from the intent and starts a background load. The loader reports back through the
 * callback method, which either binds the result to the ListView through an adapter or shows a
 * blocking dialog that closes the screen. listaProdutoItemA is only assigned in that callback, so
 * atualizarView must not run before a non-empty result has arrived.
 */
package selratia.android.activities

import android.os.AsyncTask
import android.os.Bundle
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import selratia.android.Entity.ItemAcelerador
import selratia.android.R
import selratia.android.adapters.AdapterItemAcelerador
import selratia.android.asynctask.AsyncListarProdutosCampanhaProgressivoItemAcelerador

class ActItemAcelerador : AppCompatActivity(), AsyncListarProdutosCampanhaProgressivoItemAcelerador.CampanhaDescontoProgressivoItemAceleradorCallback {

    var codigoCampanha:Int = 0
    var codigoFamilia:Int = 0
    lateinit var listaProdutoItemA:List<Pair<ItemAcelerador,Int>>
    lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_item_acelerador)

        listView = findViewById(R.id.lstItemAcelerador)
        // If an extra is missing it defaults to 0, and that 0 is passed to the loader unchanged.
        codigoCampanha = intent.getIntExtra("CODIGO_CAMPANHA", 0)
        codigoFamilia = intent.getIntExtra("CODIGO_FAMILIA", 0)

        carregarItensAcelerador()
    }

    fun carregarItensAcelerador() {
        val task = AsyncListarProdutosCampanhaProgressivoItemAcelerador(codigoCampanha, codigoFamilia, this)
        // Runs on the shared thread-pool executor, so this load does not wait behind tasks queued
        // on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun atualizarView(){
        val adapter = AdapterItemAcelerador(this, listaProdutoItemA)
        listView.adapter = adapter
    }

    /**
     * Null and empty results both take the dialog branch, and the field keeps its previous state,
     * which on the first load means uninitialized.
     */
    override fun campanhaDescontoProgressivoItemAceleradorCarregada(listaProdutoItemA: List<Pair<ItemAcelerador, Int>>?) {
        if(!listaProdutoItemA.isNullOrEmpty()) {
            this.listaProdutoItemA = listaProdutoItemA
            atualizarView()
        }
        else{
            // The dialog cannot be cancelled, so the neutral button is the only way out, and it
            // finishes the activity.
            AlertDialog.Builder(this)
                .setTitle(
                    getString(R.string.campanha_desconto_progressivo_nenhuma_faixa_valida_title)
                )
                .setMessage(
                    getString(R.string.campanha_desconto_progressivo_nenhuma_faixa_valida_message)
                )
                .setNeutralButton(getString(R.string.ok)) { dialog, which ->
                    finish()
                }.setCancelable(false).create().show()
        }
    }
}
