/*
 * Creates or edits a note about a client. onCreate binds the views, loads the client from the
 * CODIGO_CLIENTE extra, and then either takes a note passed under AnotacaoCliente.FLAG or builds a
 * new one. It then fills the screen in that order. The save button stamps the note's time, marks
 * it unsent and saves it through AnotacaoClienteBll. On success the note goes back to the caller.
 */
package selratia.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import selratia.android.App
import selratia.android.BLL.AnotacaoClienteBll
import selratia.android.BLL.Clientes
import selratia.android.Entity.AnotacaoCliente
import selratia.android.Entity.Cliente
import selratia.android.R
import selratia.android.utilities.DateUtils

class ManipulaAnotacaoClienteActivity : AppCompatActivity() {

    var edtDescricao: EditText? = null
    var txvCliente: TextView? = null
    var btnSalvar: Button? = null
    var clienteSelecionado: Cliente? = null
    var anotacaoCliente: AnotacaoCliente? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manipula_anotacao_cliente)
        iniciarVariaveis()
        carregarVariaveis()
        preencherDadosNaTela()
    }

    fun iniciarVariaveis() {
        edtDescricao = findViewById<View>(R.id.edtDescricao) as EditText
        txvCliente = findViewById<View>(R.id.txvCliente) as TextView
        btnSalvar = findViewById<View>(R.id.btnSalvar) as Button

        btnSalvar?.setOnClickListener {
            salvarAnotacao()
        }
    }

    fun carregarVariaveis() {
        val intent = intent
        // A missing extra yields 0, so a client is looked up only for a positive code.
        val codigoCliente = intent.getIntExtra("CODIGO_CLIENTE",0)
        if(codigoCliente > 0){
            clienteSelecionado = Clientes().CarregarCliente(codigoCliente,false,false,false)
        }
        // Without an existing note passed in, a new one is created for the selected client
        if(intent.getSerializableExtra(AnotacaoCliente.FLAG) == null){
            // If neither a note nor a client is passed in, anotacaoCliente stays null and
            // preencherDadosNaTela then calls finish().
            if(clienteSelecionado == null) return
            // The new note has zeroed ids, the selected client's codigo and the App.usuario id.
            // Its text and date fields are null and both flags are false.
            anotacaoCliente = AnotacaoCliente(0,0,clienteSelecionado!!.codigo,App.usuario.id,null,null,null,false,false)
            return
        }
        // A passed note is used as is, but the name shown on screen still comes from the client
        // loaded by CODIGO_CLIENTE.
        anotacaoCliente = intent.getSerializableExtra(AnotacaoCliente.FLAG) as AnotacaoCliente
    }

    fun preencherDadosNaTela() {
        if(clienteSelecionado == null){
            finish()
        }
        txvCliente?.text = clienteSelecionado?.nome
        edtDescricao?.setText(anotacaoCliente?.descricao)
    }

    fun salvarAnotacao() {
        anotacaoCliente!!.descricao = edtDescricao?.text.toString()
        // The text field data is derived from this same instant, formatted as day/month/year with
        // 24-hour time.
        anotacaoCliente!!.dataHora = java.util.Date()
        anotacaoCliente!!.data = DateUtils.formataData(anotacaoCliente!!.dataHora, "dd/MM/yyyy HH:mm:ss")
        // Every save, including an edit, clears enviado, so the note counts as not yet sent again.
        anotacaoCliente!!.enviado = false
        val bll = AnotacaoClienteBll()
        val result = bll.salvarAnotacao(anotacaoCliente!!)
        // If the save fails, the screen stays open and no result is set.
        if(result){
            val intent = Intent()
            intent.putExtra(AnotacaoCliente.FLAG, anotacaoCliente)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}
