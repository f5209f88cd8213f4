/*
 * Shows a sales-suggestion message. The title and body of the MensagemSugestao passed in the
 * extras under its FLAG key fill the two text views.
 */
package selratia.android.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import selratia.android.Entity.MensagemSugestao
import selratia.android.R

class MensagemSugestaoVendaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mensagem_maxpromotor)

        // The non-null cast means the screen cannot open without this extra.
        val sugestaoVenda = intent.extras?.getSerializable(MensagemSugestao.FLAG) as MensagemSugestao

        val txvTitulo = findViewById<View>(R.id.txvTitulo) as TextView
        val txvMensagem = findViewById<View>(R.id.txvMensagemMax) as TextView

        txvTitulo.text = sugestaoVenda.titulo
        txvMensagem.text = sugestaoVenda.mensagem
    }
}
