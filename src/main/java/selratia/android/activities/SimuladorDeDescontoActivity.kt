/*
 * Lets the user preview commercial discount or surcharge policies for the current order in
 * App.pedido and pick one. On creation it shows the order total, asks Produtos for the policies
 * that can be simulated for that order, and lists them in a RecyclerView through
 * SimuladorDeDescontoAdapter. The screen does not change the order itself. When OnAplicarDesconto
 * is called, the chosen item goes back to the caller with RESULT_OK and the screen closes.
 */
package selratia.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selratia.android.App
import selratia.android.BLL.Produtos
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial
import selratia.android.R
import selratia.android.adapters.SimuladorDeDescontoAdapter
import selratia.android.interfaces.SimuladorDeDescontoInterface

class SimuladorDeDescontoActivity : AppCompatActivity(), SimuladorDeDescontoInterface {

    var rcyListaDeDescontos: RecyclerView? = null
    var txvValorTotalPedido: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simulador_de_desconto)
        iniciarVariaveis()
        carregarDadosDaTela()
    }

    fun iniciarVariaveis(){
        rcyListaDeDescontos = findViewById<View>(R.id.rcy_listaDeDescontos) as RecyclerView
        txvValorTotalPedido = findViewById<View>(R.id.txvValorFinalPedido) as TextView
    }

    fun carregarDadosDaTela(){
        txvValorTotalPedido?.text = "Total do Pedido: "+App.currencyFormat.format(App.pedido.valorTotal)

        val bl = Produtos()
        var lstPoliticasComerciais = bl.listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(App.pedido)

        // The activity is passed for both of the first two arguments, since it is both the screen
        // and the SimuladorDeDescontoInterface implementation.
        val adapter = SimuladorDeDescontoAdapter(this,this,lstPoliticasComerciais)
        val layoutManager = LinearLayoutManager(this)
        rcyListaDeDescontos!!.layoutManager = layoutManager
        rcyListaDeDescontos!!.itemAnimator = DefaultItemAnimator()
        rcyListaDeDescontos!!.adapter = adapter
    }

    override fun OnAplicarDesconto(itemDesconsoSelecionado: DescontoOuAcrescimoComercial) {

        val intent = Intent()
        // The caller reads the chosen policy under the DESCONTO_SELECIONADO key. For putExtra to
        // accept it, DescontoOuAcrescimoComercial must be Serializable or Parcelable.
        intent.putExtra("DESCONTO_SELECIONADO", itemDesconsoSelecionado)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
}
