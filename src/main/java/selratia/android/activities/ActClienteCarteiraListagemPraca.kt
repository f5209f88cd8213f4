/*
 * Lets the user pick a praça for a client-wallet record from a list, filter it by code or
 * description, and hand the choice back to the launching screen. A search starts from the search
 * button or from a PesquisaDinamica text watcher on both fields, and each calls
 * presenter.carregarLista. The class implements the View side of
 * IClienteCarteiraListagemSelecaoDados: it supplies the current filter and the code passed in by
 * the caller, and it shows loading state, results and alerts. The search button switches between a
 * magnifier that searches and an X that clears both fields.
 */
package selratia.android.activities

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import kotlinx.android.synthetic.main.act_cliente_carteira_cadastro_tabela_lista.editTextCodigo as EDITTEXT_CODIGO
import kotlinx.android.synthetic.main.act_cliente_carteira_cadastro_tabela_lista.editTextDescricao as AUTOCOMPLETETEXTVIEW_DESCRICAO
import kotlinx.android.synthetic.main.act_cliente_carteira_cadastro_tabela_lista.buttonPesquisar as BUTTONPESQUISAR
import kotlinx.android.synthetic.main.act_cliente_carteira_cadastro_tabela_lista.progressBar as PROGRESSBAR

import selratia.android.App
import selratia.android.Entity.Praca
import selratia.android.R
import selratia.android.adapters.PracaAdapter
import selratia.android.interfaces.IPesquisaDinamica
import selratia.android.utilities.MasterListActivity
import selratia.android.utilities.PesquisaDinamica

class ActClienteCarteiraListagemPraca : MasterListActivity(), View.OnFocusChangeListener, IPesquisaDinamica,
        IClienteCarteiraListagemSelecaoDados.View<Praca>{
    private val presenter = ClienteCarteiraListagemPracaPresenter(this)
    /**
     * Stays -1 when the launching intent carries no code, and getCodigoItemCadastro returns it
     * unchanged.
     */
    private var vCodPracaAtual = -1
    /**
     * A single instance is reused: getFiltros overwrites its fields on each call, and
     * onFocusChange reads the flags left by the last such call.
     */
    private var filtroAtual = FiltroListagemDinamicaVO()
    private val listenerPesquisa = View.OnClickListener{
        presenter.carregarLista()
    }
    private val listenerLimpar = View.OnClickListener{
        EDITTEXT_CODIGO.setText("")
        AUTOCOMPLETETEXTVIEW_DESCRICAO.setText("")
        trocarXPorLupa()
    }
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.act_cliente_carteira_cadastro_tabela_lista)
        // extras is null when the intent has no extras, so the default of -1 is kept.
        intent.extras?.let {
            if (it.containsKey(CODIGO_PRACA_ATENDIMENTO_CADASTRO)) {
                vCodPracaAtual = it.getInt(CODIGO_PRACA_ATENDIMENTO_CADASTRO, -1)
            }
        }
        //config edit text codigo
        EDITTEXT_CODIGO.hint = "Praça"

        //config autocompletetextview descricao
        AUTOCOMPLETETEXTVIEW_DESCRICAO.hint = "Descrição Praça"

        //input filter erpcodigo
        val maxLengthFilterErpcodigo = InputFilter.LengthFilter(7)
        // At most seven characters, so a code made only of digits stays below 10,000,000 and fits
        // the Int parse in getFiltros.
        EDITTEXT_CODIGO.filters = arrayOf(maxLengthFilterErpcodigo)

        //listener de focus no edittext erp codigo
        EDITTEXT_CODIGO.onFocusChangeListener = this
        // Both fields share this listener, and onFocusChange tells them apart by view id.
        AUTOCOMPLETETEXTVIEW_DESCRICAO.onFocusChangeListener = this

        //Listener de textwatcher para pesquisas dinamicas
        val pesquisaDinamica = PesquisaDinamica(this)
        EDITTEXT_CODIGO.addTextChangedListener(pesquisaDinamica)
        // The same watcher instance serves both fields.
        AUTOCOMPLETETEXTVIEW_DESCRICAO.addTextChangedListener(pesquisaDinamica)

        //Listener do botao pesquisar para aplicar filtro
        BUTTONPESQUISAR.setOnClickListener(listenerPesquisa)
    }

    override fun pesquisar(){
        presenter.carregarLista()
    }
    override fun getFiltros(): FiltroListagemDinamicaVO {
        filtroAtual.vIspesquisaCod = EDITTEXT_CODIGO.text.toString().isNotBlank()
        filtroAtual.vIsPesquisaNome = AUTOCOMPLETETEXTVIEW_DESCRICAO.text.toString().isNotBlank()
        // An empty field gives 0, and "123" gives 123.
        filtroAtual.codigo = if(EDITTEXT_CODIGO.text?.isNotEmpty() == true) EDITTEXT_CODIGO.text.toString().toInt() else 0
        filtroAtual.descricao = AUTOCOMPLETETEXTVIEW_DESCRICAO.text.toString()
        return filtroAtual
    }
    override fun mostrarCarregando() {
        App.ProgressBarShow(listView,PROGRESSBAR)
        App.ProgressDialogShow(this, "Carregando praças do cliente. Aguarde...")
    }
    override fun esconderCarregando() {
        App.ProgressBarDimiss(listView,PROGRESSBAR)
        App.ProgressDialogDismiss(this)
    }

    override fun exibirDados(lista: List<Praca>) {
        // A new adapter is built and assigned for every result list, replacing the rows shown
        // before.
        listAdapter = PracaAdapter(this,R.layout.adapter_clientes_carteira_cadastro_tabela_dados,lista, this)
    }

    override fun acaoItemSelecionado(itemSelecionado: Praca) {
        // The selected praça goes back on the launching intent under PRACA_ATENDIMENTO_SELECIONADA
        // with RESULT_OK, then the screen closes.
        intent.putExtra(PRACA_ATENDIMENTO_SELECIONADA, itemSelecionado)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun getCodigoItemCadastro(): Int {
        return vCodPracaAtual
    }

    /**
     * Runs both when a field gains focus and when it loses it. For the code field, a filter on the
     * description alone clears the description. For any other view, a filter on the code alone
     * clears the code, which leaves a single filter active.
     */
    override fun onFocusChange(v: View, focus: Boolean) {
        when (v.id) {
            EDITTEXT_CODIGO.id -> {
                if (!filtroAtual.vIspesquisaCod && filtroAtual.vIsPesquisaNome) {
                    AUTOCOMPLETETEXTVIEW_DESCRICAO.setText("")
                }
            }
            else -> {
                if (filtroAtual.vIspesquisaCod && !filtroAtual.vIsPesquisaNome) {
                    EDITTEXT_CODIGO.setText("")
                }
            }
        }
    }

    override fun mostrarAlertaDialogoResposta(title: String, mensagem: String) {
        App.showSimpleAlert(this, title, mensagem)
    }

    /**
     * Shows the clear icon and routes the next tap to listenerLimpar.
     */
    override fun trocarLupaPorX() {
        BUTTONPESQUISAR.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        BUTTONPESQUISAR.setOnClickListener(listenerLimpar)
    }

    override fun trocarXPorLupa() {
        BUTTONPESQUISAR.setImageResource(R.drawable.ic_lupa_pesquisa)
        BUTTONPESQUISAR.setOnClickListener(listenerPesquisa)
    }

    companion object {
        const val CODIGO_PRACA_ATENDIMENTO_CADASTRO = "CodPracaAtendimentoCadastro"
        const val PRACA_ATENDIMENTO_SELECIONADA = "PracaAtendimentoSelecionada"
    }
}
