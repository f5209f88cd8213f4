/*
 * Lists a user's client notes filtered by client, description text and a date range, and lets the
 * user create, edit and delete them. A search reads the current filters, asks AnotacaoClienteBll
 * for matching notes and hands them to the nested adapter. Marked notes that were already sent are
 * deleted on the server first, while unsent ones are removed only locally. A shared counter tracks
 * pending server deletions through the onRemoveuAnotacaoNoServidor callbacks until it reaches
 * zero. Client selection and note editing run in other activities, whose results come back through
 * onActivityResult keyed by the companion request codes.
 */
package selratia.android.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import kotlin.collections.listOf
import mabbas007.tagsedittext.TagsEditText
import norvavan.android.Util.DatePickerDialog
import org.joda.time.LocalDate
import selratia.android.App
import selratia.android.BLL.AnotacaoClienteBll
import selratia.android.Entity.AnotacaoCliente
import selratia.android.Entity.AnotacaoClienteFiltro
import selratia.android.Entity.ItemGenerico
import selratia.android.R
import selratia.android.Services.AnotacaoClienteServiceWeb
import selratia.android.enums.FiltroGenericoEnum
import selratia.android.interfaces.AnotacaoClienteInterface
import selratia.android.utilities.DateUtils

class AnotacaoClienteActivity : AppCompatActivity(), AnotacaoClienteInterface {

    /**
     * Used only for listing notes; removals go through mAnotacaoClienteBll below.
     */
    val anotacaoClienteBll = AnotacaoClienteBll()
    lateinit var rcyListaDeAnotacoes: RecyclerView
    lateinit var edtTagClientes: TagsEditText
    lateinit var edtDescricao: EditText
    lateinit var dataPickerInicio: DatePickerDialog
    lateinit var dataPickerFim: DatePickerDialog
    lateinit var mAnotacoesAdapter: AnotacaoClienteAdapter
    /**
     * Client used as the search filter and passed to the note editor; null means no client filter.
     */
    var mClienteSelecionado: ItemGenerico? = null
    /**
     * Collects the data field of each note whose server removal failed, shown and cleared once the
     * pending counter hits zero.
     */
    val mAnotacoesNaoRemovidas = arrayListOf<String?>()
    /**
     * Number of server removals still awaiting a callback; set to the batch size and decremented
     * once per onRemoveuAnotacaoNoServidor call.
     */
    var mContadorAnotacoesRemovidasDoServer = 0
    /**
     * Receives this activity as its AnotacaoClienteInterface; the counter logic expects one
     * removal callback per excluirAnotacaoCliente request.
     */
    val mAnotacaoClienteServiceWeb = AnotacaoClienteServiceWeb(this)

    /**
     * Created lazily and reused across deletion batches, so isShowing decides whether it must be
     * shown or dismissed.
     */
    val mProgressDialog: ProgressDialog by lazy { ProgressDialog(this) }
    val mAnotacaoClienteBll = AnotacaoClienteBll()

    /**
     * The order matters: iniciarVariaveis sets the lateinit views and pickers that
     * carregarVaraiveis and pesquisarAnotacoes read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anotacao_cliente)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayShowTitleEnabled(false)

        iniciarVariaveis()

        carregarVaraiveis()

        pesquisarAnotacoes()

    }

    /**
     * Defaults the date range to the first through the last day of the current month, so the first
     * search lists this month's notes.
     */
    fun iniciarVariaveis() {

        dataPickerInicio = DatePickerDialog(this@AnotacaoClienteActivity, supportFragmentManager)
        dataPickerInicio.setDataInicial(LocalDate(DateUtils.getPrimeiroDiaMesAtual()))

        dataPickerFim = DatePickerDialog(this@AnotacaoClienteActivity, supportFragmentManager)
        dataPickerFim.setDataInicial(LocalDate(DateUtils.getUltimoDiaMesAtual()))

        mAnotacoesAdapter = AnotacaoClienteAdapter(this@AnotacaoClienteActivity, arrayListOf())

        rcyListaDeAnotacoes = findViewById<View>(R.id.rcyAnotacoes) as RecyclerView
        edtTagClientes = findViewById<View>(R.id.edtCliente) as TagsEditText
        edtDescricao = findViewById<View>(R.id.edtTags) as EditText
        val btnLimparFiltro = findViewById<View>(R.id.btnLimparFiltro) as Button


        // Not focusable, so a tap opens the client picker instead of the keyboard.
        edtTagClientes.setFocusable(false)
        edtTagClientes.setOnClickListener {
            val it = Intent(applicationContext, FiltroGenericoActivity::class.java)
            it.putExtra("TIPO_FILTRO", FiltroGenericoEnum.CLIENTES)
            startActivityForResult(it, RQC_SELECIONAR_CLIENTE)
        }


        // Every edit to the description field reruns the full search, once per keystroke.
        edtDescricao.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                pesquisarAnotacoes()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        // Clears only the client filter; the description and date range stay as they are.
        btnLimparFiltro.setOnClickListener {
            edtTagClientes?.setTags()
            mClienteSelecionado = null
            pesquisarAnotacoes()
        }
    }

    /**
     * A client passed in the launching intent becomes the initial filter and shows as a tag before
     * the first search.
     */
    fun carregarVaraiveis() {
        val i = intent
        val itemGenerico = i.getParcelableExtra<ItemGenerico>("ITEM_GENERICO")

        mClienteSelecionado = itemGenerico


        if (itemGenerico != null) {
            if (edtTagClientes != null) {
                edtTagClientes?.setTags(itemGenerico?.descricao)
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate((R.menu.anotacao_cliente), menu)
        return true
    }

    /**
     * Always reports the item as handled, including ids not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_nova -> novaAnotacao()
            R.id.action_filtros -> abrirFiltro()
            R.id.action_excluir -> excluirAnotacoes()
        }
        return true
    }

    /**
     * Requires a connection up front; offline, no request is sent and the sent notes stay in the
     * list.
     */
    fun executarRemocaoOnline(arrayAnotacoesLocaisEhNoServer: List<AnotacaoCliente>) {

        if (App.temConexaoComInternet()) {

            // Set before any request goes out, so a callback that arrives during the loop
            // decrements an already correct total.
            mContadorAnotacoesRemovidasDoServer = arrayAnotacoesLocaisEhNoServer.size
            atualizarProgressoRemocaoDeMensagens()

            arrayAnotacoesLocaisEhNoServer.forEach {
                mAnotacaoClienteServiceWeb.excluirAnotacaoCliente(it)
            }


        } else {


            val snackbar = Snackbar.make(
                    window.decorView,
                    "Não foi possível remover Anotações no Servidor.\nVerifique sua conexão e tente novamente",
                    Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.vermelho1A))
            val txt = snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
            txt.maxLines = 2

            snackbar.show()
        }

    }

    /**
     * Splits the marked notes by the enviado flag. For example, with 3 marked notes of which 2
     * were sent, 2 go to the server and 1 is removed locally at once.
     */
    fun excluirAnotacoesNoServerEhLocal() {

        val arrayAnotacoesSomenteLocais: ArrayList<AnotacaoCliente> = arrayListOf()
        val arrayAnotacoesLocaisEhNoServer: ArrayList<AnotacaoCliente> = arrayListOf()

        mAnotacoesAdapter.getAnotacoesMarcadas().forEach {
            if (it.enviado) {
                arrayAnotacoesLocaisEhNoServer.add(it)
            } else {
                arrayAnotacoesSomenteLocais.add(it)
            }
        }

        executarRemocaoOnline(arrayAnotacoesLocaisEhNoServer)
        executarRemocaoLocal(arrayAnotacoesSomenteLocais)

    }

    /**
     * Deletes each note through the BLL and refreshes the list only if something was actually
     * removed.
     */
    fun executarRemocaoLocal(arrayAnotacoesSomenteLocais: List<AnotacaoCliente>) {

        arrayAnotacoesSomenteLocais.forEach {
            mAnotacaoClienteBll.removerAnotacao(it)
        }

        if (arrayAnotacoesSomenteLocais.isNotEmpty()) {
            pesquisarAnotacoes()
        }
    }

    /**
     * With a positive count, shows or updates the blocking dialog with the remaining number. At
     * zero or below, it dismisses the dialog and clamps the counter back to 0.
     */
    fun atualizarProgressoRemocaoDeMensagens() {


        if (mContadorAnotacoesRemovidasDoServer > 0) {
            mProgressDialog.apply {
                setIcon(R.drawable.ic_informacao)
                setTitle("Removendo Mensagens do Servidor...")
                setMessage("Mensagens restantes...${mContadorAnotacoesRemovidasDoServer}")
                setCancelable(false)


                if (!mProgressDialog.isShowing) {
                    show()
                }
            }

        } else {

            if (mProgressDialog.isShowing) {
                mProgressDialog.dismiss()
            }

            mContadorAnotacoesRemovidasDoServer = 0

        }


    }


    /**
     * Users without the permission checked here get every marked note removed locally, whether it
     * was sent or not.
     */
    fun excluirAnotacoes() {

        // Sem permissão de exclusão no servidor, remove somente localmente
        if (App.getUsuario().CheckIfAccessIsGranted(201, 10)) {
            excluirAnotacoesNoServerEhLocal()
        } else {
            executarRemocaoLocal(mAnotacoesAdapter.getAnotacoesMarcadas())
        }

    }

    /**
     * Opens the editor only when a client is chosen. Otherwise it asks for a client first, and
     * onActivityResult calls this method again once the client is picked.
     */
    fun novaAnotacao() {

        if (mClienteSelecionado != null) {
            val it = Intent(this, ManipulaAnotacaoClienteActivity::class.java)
            it.putExtra("CODIGO_CLIENTE", mClienteSelecionado?.codigo)
            startActivityForResult(it, RQC_MANIPULA_ANOTACAO)
        } else {
            val it = Intent(applicationContext, FiltroGenericoActivity::class.java)
            it.putExtra("TIPO_FILTRO", FiltroGenericoEnum.CLIENTES)
            startActivityForResult(it, RQC_SELECIONAR_CLIENTE_PARA_ANOTACAO)
        }
    }

    /**
     * Chains the two pickers: confirming the start date dismisses it and opens the end picker, and
     * confirming the end date triggers the search. The listeners are replaced on every call.
     */
    fun abrirFiltro() {

        dataPickerInicio.setClick(null, { nomeDoFiltro, posicao, idItem, itemGenerico ->

            dataPickerInicio.dismiss()
            dataPickerFim.show()

        })

        dataPickerFim.setClick(null, { nomeDoFiltro, posicao, idItem, itemGenerico ->
            dataPickerFim?.dismiss()


            // If the comparison finds the range inverted, the two pickers swap their dates before
            // searching.
            val itemInicial = dataPickerInicio.selectedDate.toDate()
            val itemFim = dataPickerFim.selectedDate.toDate()

            // Troca as datas quando o intervalo foi informado invertido
            if (DateUtils.compararDatas(itemInicial, itemFim, false) < 0) {

                val inicio = dataPickerFim.selectedDate
                dataPickerFim.setDataInicial(dataPickerInicio.selectedDate)
                dataPickerInicio.setDataInicial(inicio)
            }


            pesquisarAnotacoes()

        })

        dataPickerInicio.show()



    }

    /**
     * Handles results from the client picker and the note editor, told apart by the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Tags left empty mean the user cleared the client, so the filter is dropped before any
        // result is processed.
        val tags = edtTagClientes?.getTags()

        if (tags != null) {
            if (tags.size == 0) {
                mClienteSelecionado = null
            }
        }

        // Only the first returned item is used as the client, even if the picker returned several.
        if (resultCode == RESULT_OK && (requestCode == RQC_SELECIONAR_CLIENTE || requestCode == RQC_SELECIONAR_CLIENTE_PARA_ANOTACAO)) {
            val arrayListRetorno: ArrayList<ItemGenerico> = data!!.getParcelableArrayListExtra<ItemGenerico>("RESULTADO")!!

            if (arrayListRetorno.size > 0) {
                if (edtTagClientes != null) {
                    edtTagClientes?.setTags(arrayOf(arrayListRetorno[0].descricao))
                }
                mClienteSelecionado = arrayListRetorno[0]

                pesquisarAnotacoes()

                // The client was picked on the way to a new note, so novaAnotacao now opens the
                // editor with it.
                if (requestCode == RQC_SELECIONAR_CLIENTE_PARA_ANOTACAO) {
                    novaAnotacao()
                }
            }

        } else if (requestCode == RQC_SELECIONAR_CLIENTE) {
            // A cancelled or failed client pick still refreshes the list, since the empty-tag
            // check above may have dropped the filter.
            pesquisarAnotacoes()
        }

        if (resultCode == RESULT_OK && requestCode == RQC_MANIPULA_ANOTACAO) {

            // The editor returns the saved note, which is sent to the server and then shown again
            // through a new search.
            val anotacao = data?.getSerializableExtra(AnotacaoCliente.FLAG) as AnotacaoCliente

            salvarAnotacaoClienteNoServidor(anotacao)

            pesquisarAnotacoes()

        }
    }

    fun salvarAnotacaoClienteNoServidor(anotacao: AnotacaoCliente) {

        mAnotacaoClienteServiceWeb.salvarAnotacaoCliente(listOf(anotacao))
    }

    /**
     * Builds the filter from the current UI state each time, so any caller gets results that match
     * what is on screen.
     */
    fun pesquisarAnotacoes() {

        // 0 is passed when no client is selected.
        val clienteId = mClienteSelecionado?.codigo ?: 0
        val usuarioId = App.getUsuario().getId()
        val descricao = edtDescricao.text.toString()

        val itemInicial = dataPickerInicio.selectedDate.toDate()
        val itemFim = dataPickerFim.selectedDate.toDate()

        val filtro = AnotacaoClienteFiltro(
                0,
                0,
                clienteId,
                usuarioId,
                descricao,
                true,
                false,
                itemInicial,
                itemFim
        )

        val listaDeAnotacoes = anotacaoClienteBll.listarAnotacoes(filtro)

        if (mAnotacoesAdapter != null) {
            mAnotacoesAdapter.setAnotacoes(listaDeAnotacoes)
        }

        // The layout manager, animator and adapter are reassigned on every search, not only once.
        val mLayoutManager = LinearLayoutManager(applicationContext)
        rcyListaDeAnotacoes.layoutManager = mLayoutManager
        rcyListaDeAnotacoes.itemAnimator = DefaultItemAnimator()
        rcyListaDeAnotacoes.adapter = mAnotacoesAdapter
    }

    /**
     * Request codes that tell apart the three startActivityForResult flows in onActivityResult.
     */
    companion object {
        val RQC_SELECIONAR_CLIENTE = 99
        val RQC_MANIPULA_ANOTACAO = 98
        val RQC_SELECIONAR_CLIENTE_PARA_ANOTACAO = 97
    }

    /**
     * Keeps the list object it receives and edits it in place; the marked state lives on each
     * AnotacaoCliente, not in the views.
     */
    class AnotacaoClienteAdapter(atividade: Activity, anotacoes: ArrayList<AnotacaoCliente>)
        : RecyclerView.Adapter<AnotacaoClienteViewHolder>() {

        val mAtividade = atividade
        val mAnotacoes = anotacoes


        /**
         * Replaces the contents in place and redraws every row.
         */
        fun setAnotacoes(anotacoes: ArrayList<AnotacaoCliente>) {
            mAnotacoes.clear()
            mAnotacoes.addAll(anotacoes)
            notifyDataSetChanged()
        }

        /**
         * Returns a new list with the marked notes, in display order; it is empty when none are
         * checked.
         */
        fun getAnotacoesMarcadas(): ArrayList<AnotacaoCliente> {
            val marcadas = arrayListOf<AnotacaoCliente>()

            mAnotacoes.forEach {
                if (it.marcado) {
                    marcadas.add(it)
                }
            }

            return marcadas
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnotacaoClienteViewHolder {
            val view = LayoutInflater
                    .from(mAtividade).inflate(R.layout.item_anotacao_cliente, parent, false)
            val holder = AnotacaoClienteViewHolder(view)

            // Reads the position stored at bind time, so a click opens the note last bound to this
            // holder.
            view.setOnClickListener {
                editarAnotacao(mAnotacoes[holder.posicao])
            }
            return holder
        }

        override fun getItemCount(): Int {
            return mAnotacoes.size
        }

        override fun onBindViewHolder(holder: AnotacaoClienteViewHolder, position: Int) {
            val anotacao = mAnotacoes[position]

            holder.txvData.setText(anotacao.data)
            holder.txvDescricao.setText(anotacao.descricao)

            // The listener is replaced before isChecked is set, so a recycled row does not write
            // the new check state into the note it showed before.
            holder.chkMarcado.setOnCheckedChangeListener { compoundButton, b ->
                anotacao.marcado = b
            }
            holder.chkMarcado.isChecked = anotacao.marcado


            // Shows the cloud icon only for sent notes; resource 0 leaves unsent notes without an
            // icon.
            holder.imvStatus.setImageResource(if (anotacao.enviado) R.drawable.ic_nuvem_check else 0)

            // Saved here for the click listener set up in onCreateViewHolder.
            holder.posicao = position
        }

        fun editarAnotacao(anotacao: AnotacaoCliente) {
            val i = Intent(mAtividade, ManipulaAnotacaoClienteActivity::class.java)
            i.putExtra("CODIGO_CLIENTE", anotacao.codigoCliente)
            i.putExtra(AnotacaoCliente.FLAG, anotacao)
            mAtividade.startActivityForResult(i, RQC_MANIPULA_ANOTACAO)
        }

    }

    class AnotacaoClienteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var posicao = 0
        val imvStatus = view.findViewById<View>(R.id.imvStatus) as ImageView
        val txvData = view.findViewById<View>(R.id.txvData) as TextView
        val txvDescricao = view.findViewById<View>(R.id.txvDescricao) as TextView
        val chkMarcado = view.findViewById<View>(R.id.chkMarcado) as CheckBox

    }

    /**
     * A failed save leaves the list as it is; success reruns the search.
     */
    override fun onSalvouAnotacaoNoServidor(sucesso: Boolean, anotacoesSalvas: List<AnotacaoCliente>) {
        if (sucesso) {
            pesquisarAnotacoes()
        }
    }

    /**
     * A successful server removal also deletes the note locally, while a failed one keeps it and
     * records its data field for the report.
     */
    override fun onRemoveuAnotacaoNoServidor(sucesso: Boolean, anotacaoRemovida: AnotacaoCliente) {
        if (sucesso) {
            mAnotacaoClienteBll.removerAnotacao(anotacaoRemovida)
        } else {
            mAnotacoesNaoRemovidas.add(anotacaoRemovida.data)
        }

        mContadorAnotacoesRemovidasDoServer--


        atualizarProgressoRemocaoDeMensagens()

        // When the last pending removal answers, the list is refreshed and any failures are
        // reported. For example, with a batch of 2, only the second callback brings the counter to
        // 0.
        if (mContadorAnotacoesRemovidasDoServer == 0) {
            pesquisarAnotacoes()
        }

        if (mContadorAnotacoesRemovidasDoServer == 0) {
            exibirFalhaAoExcluirMensagensNoServer()
        }


    }


    /**
     * Shows one dialog listing the data field of every failed note, then empties the list so the
     * next batch starts fresh.
     */
    fun exibirFalhaAoExcluirMensagensNoServer() {

        if (!mAnotacoesNaoRemovidas.isEmpty()) {
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setIcon(R.drawable.ic_alerta)
            dialogBuilder.setTitle("Anotações que não foram removidas. Verifique sua conexão")
            dialogBuilder.setItems(mAnotacoesNaoRemovidas.toTypedArray(), null)
            dialogBuilder.setPositiveButton("Ok", null)
            dialogBuilder.show()
        }

        mAnotacoesNaoRemovidas.clear()
    }

}
