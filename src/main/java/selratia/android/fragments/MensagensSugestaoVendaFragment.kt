/*
 * Lists sale-suggestion messages in a RecyclerView and opens a tapped one in a detail activity.
 * The fragment loads the list from the BLL while its view is inflated, copies it into
 * mListMensagens and passes that same list to the adapter. Each view holder stores the position it
 * was last bound to. A click sends that index through MensagensMaxPromotorInterface back to the
 * fragment's abrirMensagem, which puts the matching MensagemSugestao into the intent under
 * MensagemSugestao.FLAG.
 */
package selratia.android.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import selratia.android.BLL.SugestaoMaxPromotorBll
import selratia.android.Entity.MensagemSugestao
import selratia.android.R
import selratia.android.activities.MensagemSugestaoVendaActivity
import selratia.android.interfaces.ITabConfig

class MensagensSugestaoVendaFragment : Fragment(), ITabConfig, MensagensMaxPromotorInterface {

    private lateinit var mAdapterMensagensMaxPromotor: MensagensMaxPromotorAdapter
    /**
     * The adapter holds this same list, so clear and addAll here change what it shows; click
     * indexes are looked up in it.
     */
    private var mListMensagens = ArrayList<MensagemSugestao>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_mensagens_maxpromotor, container, false).apply {
                // The BLL call runs on the calling thread before the inflated view is returned.
                carregarDados(this)
            }

    private fun carregarDados(view: View) {
        val listaMensagems = SugestaoMaxPromotorBll().listarMensagensDeSugestao()
        mListMensagens.clear()
        mListMensagens.addAll(listaMensagems)
        mAdapterMensagensMaxPromotor = MensagensMaxPromotorAdapter(this, context!!, mListMensagens)
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rycMensagensMaxPromotor).also {
            it.layoutManager = layoutManager
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = mAdapterMensagensMaxPromotor
        }
    }

    /**
     * option is not read; index must be a valid position in mListMensagens or the lookup throws
     * IndexOutOfBoundsException.
     */
    override fun abrirMensagem(index: Int, option: Int) = Intent(activity, MensagemSugestaoVendaActivity::class.java).let { intent ->
        intent.putExtra(MensagemSugestao.FLAG, mListMensagens[index])
        startActivity(intent)
    }

    override fun getTabName(): String = "Sugestões de venda"

    override fun onDestroyView() = super.onDestroyView()

    internal class MensagensMaxPromotorAdapter constructor(private val mInterfaceMensagem: MensagensMaxPromotorInterface,
                                                           private val mContexto: Context, private val mMensagens: ArrayList<MensagemSugestao>) :
            RecyclerView.Adapter<MensagemMaxPromotorViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MensagemMaxPromotorViewHolder =
                LayoutInflater.from(mContexto).inflate(R.layout.item_fragment_mensagem_maxpromotor, parent, false)
                        .let { layoutView ->
                                    MensagemMaxPromotorViewHolder(layoutView).apply {
                                        // Set once per holder; it reads indice at click time, so
                                        // it follows whatever position was bound last.
                                        itemView.setOnClickListener { abrirMensagem(indice) }
                                    }
                                }

        // Forwards with option 0; a negative index is dropped.
        private fun abrirMensagem(index: Int) =
                if (index > -1) mInterfaceMensagem.abrirMensagem(index, 0) else Unit

        override fun getItemCount(): Int = mMensagens.size

        override fun onBindViewHolder(holder: MensagemMaxPromotorViewHolder, position: Int) {
            val notificacao = mMensagens[position]
            holder.apply {
                indice = position
                // The title is followed by " -> " and the suggestion date as day/month/year; a new
                // SimpleDateFormat is built on each bind.
                txvTitulo.text = notificacao.titulo + " -> " + SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        .format(notificacao.dataSugestao)
            }
        }

    }

    internal class MensagemMaxPromotorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txvTitulo: TextView = view.findViewById(R.id.txvTituloMensagemMaxPromotor)
        /**
         * Rewritten on every bind; it stays 0 until the first bind.
         */
        var indice = 0
    }

}
