/*
 * Shows the ramos de atividade available for a client-wallet record, filters them by code or name,
 * and returns the tapped one to the caller as an activity result. Text changes in either field,
 * through PesquisaDinamica, and taps on the search button both call presenter.carregarLista.
 * Through IClienteCarteiraListagemSelecaoDados.View it exposes the current filter and the incoming
 * record code, and it displays progress, the loaded list and alert dialogs. After trocarLupaPorX
 * the search button becomes an X whose tap empties both fields and turns it back into the
 * magnifier.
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
import selratia.android.Entity.RamoAtividade
import selratia.android.R
import selratia.android.adapters.RamoAtividadeAdapter
import selratia.android.interfaces.IPesquisaDinamica
import selratia.android.utilities.MasterListActivity
import selratia.android.utilities.PesquisaDinamica

class ActClienteCarteiraListagemRamoAtividade : MasterListActivity(), View.OnFocusChangeListener, IPesquisaDinamica,
        IClienteCarteiraListagemSelecaoDados.View<RamoAtividade>{
    private val presenter = ClienteCarteiraListagemRamoAtividadePresenter(this)
    /**
     * Stays -1 unless the intent carries CODIGO_RAMO_ATVIDADE_CADASTRO, and getCodigoItemCadastro
     * exposes it.
     */
    private var vCodRamoAtvAtual = -1
    /**
     * Shared filter state: getFiltros refreshes it, and onFocusChange decides from whatever flags
     * that last refresh set.
     */
    private var filtroAtual = FiltroListagemDinamicaVO()

    private val listenerPesquisa = View.OnClickListener{
        presenter.carregarLista()
    }
    /**
     * Clears both fields, then swaps the icon and listener back so the next tap searches.
     */
    private val listenerLimpar = View.OnClickListener{
        EDITTEXT_CODIGO.setText("")
        AUTOCOMPLETETEXTVIEW_DESCRICAO.setText("")
        trocarXPorLupa()
    }
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.act_cliente_carteira_cadastro_tabela_lista)
        intent.extras?.let {
            if (it.containsKey(CODIGO_RAMO_ATVIDADE_CADASTRO)) {
                // The -1 default also covers a key that holds a value that is not an int.
                vCodRamoAtvAtual = it.getInt(CODIGO_RAMO_ATVIDADE_CADASTRO, -1)
            }
        }
        //config edit text codigo
        EDITTEXT_CODIGO.hint = "Cod"

        //config autocompletetextview descricao
        AUTOCOMPLETETEXTVIEW_DESCRICAO.hint = "Ramo Atividade"

        //input filter erpcodigo
        val maxLengthFilterErpcodigo = InputFilter.LengthFilter(7)
        // Caps the code at seven characters, so an entry made only of digits parses to at most
        // 9,999,999.
        EDITTEXT_CODIGO.filters = arrayOf(maxLengthFilterErpcodigo)

        //listener de focus no edittext erp codigo
        EDITTEXT_CODIGO.onFocusChangeListener = this
        AUTOCOMPLETETEXTVIEW_DESCRICAO.onFocusChangeListener = this

        //Listener de textwatcher para pesquisas dinamicas
        val pesquisaDinamica = PesquisaDinamica(this)
        EDITTEXT_CODIGO.addTextChangedListener(pesquisaDinamica)
        // Typing in either field triggers the same dynamic search.
        AUTOCOMPLETETEXTVIEW_DESCRICAO.addTextChangedListener(pesquisaDinamica)

        BUTTONPESQUISAR.setOnClickListener(listenerPesquisa)
    }

    override fun pesquisar(){
        presenter.carregarLista()
    }

    override fun getFiltros(): FiltroListagemDinamicaVO {
        // Blank means empty or whitespace only, so "  " sets neither flag.
        filtroAtual.vIspesquisaCod = EDITTEXT_CODIGO.text.toString().isNotBlank()
        filtroAtual.vIsPesquisaNome = AUTOCOMPLETETEXTVIEW_DESCRICAO.text.toString().isNotBlank()
        // Empty text gives codigo 0, and "45" gives 45.
        filtroAtual.codigo = if(EDITTEXT_CODIGO.text?.isNotEmpty() == true) EDITTEXT_CODIGO.text.toString().toInt() else 0
        filtroAtual.descricao = AUTOCOMPLETETEXTVIEW_DESCRICAO.text.toString()

        return filtroAtual

    }


    override fun mostrarCarregando() {
        App.ProgressBarShow(listView,PROGRESSBAR)
        App.ProgressDialogShow(this, "Carregando ramo atividade do cliente. Aguarde...")

    }

    override fun esconderCarregando() {
        App.ProgressBarDimiss(listView,PROGRESSBAR)
        App.ProgressDialogDismiss(this)
    }

    override fun exibirDados(lista: List<RamoAtividade>) {
        // Each load installs a fresh adapter over the listed items.
        listAdapter = RamoAtividadeAdapter(this,R.layout.adapter_clientes_carteira_cadastro_tabela_dados,lista, this)

    }

    /**
     * The focus argument is ignored, so this runs both when a field gains focus and when it loses
     * it. Entering or leaving the code field clears a filter on the name alone, and any other view
     * clears a filter on the code alone.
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

    override fun acaoItemSelecionado(itemSelecionado: RamoAtividade) {
        // The chosen item is returned in the starting intent under
        // RAMO_ATVIDADE_ATENDIMENTO_SELECIONADA with RESULT_OK before the screen finishes.
        intent.putExtra(RAMO_ATVIDADE_ATENDIMENTO_SELECIONADA, itemSelecionado)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun getCodigoItemCadastro(): Int {
        return vCodRamoAtvAtual
    }

    override fun mostrarAlertaDialogoResposta(title: String, mensagem: String) {
        App.showSimpleAlert(this, title, mensagem)
    }

    /**
     * Swaps in the clear icon and makes the button's next tap run listenerLimpar.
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
        const val CODIGO_RAMO_ATVIDADE_CADASTRO = "CodRamoAtividadeCadastro"
        const val RAMO_ATVIDADE_ATENDIMENTO_SELECIONADA = "RamoAtividadeAtendimentoSelecionada"
    }
}
