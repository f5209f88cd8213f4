/*
 * Shows the families of a progressive-discount campaign in a RecyclerView. onCreate reads the
 * campaign code, the client code and the campaign type from the intent and starts
 * CarregarDetalhesFamiliasAsync, which reports back through this activity's callbacks. Each
 * callback sets the visibility of four views so that only one of them shows: the progress bar, the
 * family card, the error text or the empty-list text.
 */
package selratia.android.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_act_desconto_progressivo_familias.*

import selratia.android.Entity.FamiliaCampanhaProgressiva
import selratia.android.Entity.TipoCampanha
import selratia.android.R
import selratia.android.adapters.AdapterDetalhesCampanhaProgressivaFamilia

class ActDescontoProgressivoFamilias : AppCompatActivity(),
    CarregarDetalhesFamiliasAsync.InterfaceCarregarFamialiaDetalhesAsync {


    lateinit var tipoCampanha : TipoCampanha
    var codigoCampanha   = 0
    var codigoCliente    = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_desconto_progressivo_familias)

        codigoCampanha = intent.getIntExtra("CODIGO_CAMPANHA", 0)
        codigoCliente = intent.getIntExtra("CODIGO_CLIENTE", 0)
        // A missing TIPO_CAMPANHA extra makes this cast fail, since null cannot be cast to a
        // non-null TipoCampanha.
        tipoCampanha = intent.getSerializableExtra("TIPO_CAMPANHA") as TipoCampanha


        CarregarDetalhesFamiliasAsync(this, this, codigoCampanha, codigoCliente, tipoCampanha).carregarDetalhesFamilias()
    }

    fun initAdapter(list: ArrayList<FamiliaCampanhaProgressiva>?){

        // runOnUiThread lets the async loader call this from any thread.
        runOnUiThread {
            rclFamiliaDetalhes.apply {
                layoutManager = LinearLayoutManager(context)
                // A null list leaves the RecyclerView without an adapter.
                adapter = list?.let { AdapterDetalhesCampanhaProgressivaFamilia(it, context) }
            }
        }
    }

    //LISTENER DO ASYNC
    override fun mostrarCarregando() {
        // Unlike the other state methods, this one changes views directly, so it must be called on
        // the main thread.
        progressBarFamiliaDetalhes.visibility    = View.VISIBLE
        cardViewFamilias.visibility              = View.GONE
        textViewOnError.visibility               = View.GONE
        textViewOnEmptyList.visibility           = View.GONE
    }

    //LISTENER DO ASYNC
    override fun esconderCarregando() {
        runOnUiThread {
            progressBarFamiliaDetalhes.visibility = View.GONE
            cardViewFamilias.visibility           = View.VISIBLE
            textViewOnError.visibility            = View.GONE
            textViewOnEmptyList.visibility        = View.GONE
        }
    }

    //LISTERNER DO ASYNC
    override fun onError() {
        runOnUiThread{
            progressBarFamiliaDetalhes.visibility = View.GONE
            cardViewFamilias.visibility           = View.GONE
            textViewOnError.visibility            = View.VISIBLE
            textViewOnEmptyList.visibility        = View.GONE
        }
    }

    fun exibirMsgListaVazia(){
        runOnUiThread{
            progressBarFamiliaDetalhes.visibility = View.GONE
            cardViewFamilias.visibility           = View.GONE
            textViewOnError.visibility            = View.GONE
            textViewOnEmptyList.visibility        = View.VISIBLE
        }
    }

    //LISTENER DO ASYNC
    override fun onSucess(list: ArrayList<FamiliaCampanhaProgressiva>?) {
        // A null list and an empty list both show the empty-list message, and only a non-empty
        // list gets an adapter.
        if(list != null && list.isNotEmpty()){
            initAdapter(list)
        }else{
            exibirMsgListaVazia()
        }
    }


}
