/*
 * Shows product filter options as tabs in a dialog that cannot be cancelled and spans the display
 * width. onViewCreated loads the default shared preferences first, because building the tabs and
 * both getters read the AGRUPARPORFORNECEDOR flag from them. It then builds the tabs, wires the
 * buttons and moves to the start tab. When that flag is set, only the search-mode tab exists, so
 * it sits at position 0 and no legends are returned. OK collects the choices from the tab
 * fragments, stores the legend filter and passes the result to opcoesSelecionadasInterface.
 */
package selratia.android.dialogs

import android.graphics.Point
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import selratia.android.App
import selratia.android.R
import selratia.android.adapters.MaxFragmentPageAdapter
import selratia.android.enums.LegendaProduto
import selratia.android.fragments.FiltroDeProdutosLegendasFragment
import selratia.android.fragments.FiltroDeProdutosModoDePesquisaFragment
import selratia.android.fragments.ModoPesquisaSelecionado
import selratia.android.model.Legenda

class FiltroDeProdutosDialogFragment : AppCompatDialogFragment() {

    /**
     * Assigned in onViewCreated; calling any getter before then fails on the uninitialized
     * lateinit.
     */
    lateinit var sharedPreferences: SharedPreferences

    /** Adapter com os fragmentos que serão exibidos nas abas. */
    val mAbasAdapter: MaxFragmentPageAdapter by lazy {
        // Lazy, so the adapter is built on first use, which is carregarAbas during onViewCreated.
        MaxFragmentPageAdapter(childFragmentManager)
    }

    /**
     * Set before the view is created. Values outside 0 to tab count minus one are ignored; for
     * example, 1 is ignored when the grouping flag leaves a single tab.
     */
    var indiceDaAbaInicial: Int = 0
    /**
     * Copied into the legends fragment when the tabs are built, so changes after onViewCreated
     * have no effect.
     */
    var ocultarBotaoAvancado = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.filtro_de_produtos_com_abas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        carregarConfiguracoesIniciais()

        carregarAbas(view)

        acoes(view)

        carregarAbaInicial(view)
    }

    fun carregarAbaInicial(view: View) {

        if (indiceDaAbaInicial > -1 && indiceDaAbaInicial < mAbasAdapter.getCount()) {

            val viewPager = view.findViewById<ViewPager>(R.id.filtro_de_produtos_com_abas_vpg)

            viewPager.setCurrentItem(indiceDaAbaInicial, true)
        }
    }

    fun carregarConfiguracoesIniciais() {

        // Back presses and outside touches no longer close the dialog; only its two buttons do.
        this.isCancelable = false

        ocultarTitulo()

        alterarTamanhoDoDialog()
    }

    fun ocultarTitulo() {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    fun alterarTamanhoDoDialog() {

        // The width becomes the full display width in pixels, and the height follows the content.
        val display = dialog?.window?.windowManager!!.defaultDisplay
        val point = Point()
        display.getSize(point)
        var width = point.x

        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)

    }

    fun carregarAbas(view: View) {
        if (!sharedPreferences.getBoolean("AGRUPARPORFORNECEDOR", false)) {
            mAbasAdapter.add(FiltroDeProdutosLegendasFragment().apply {
                mOcultarBotaoAvancado = ocultarBotaoAvancado
            }, "Filtros e Legendas")
        }
        mAbasAdapter.add(FiltroDeProdutosModoDePesquisaFragment(), "Modo de Pesquisa")
        val viewPager = view.findViewById<ViewPager>(R.id.filtro_de_produtos_com_abas_vpg)
        viewPager.setAdapter(mAbasAdapter)
        val tabLayout = view.findViewById<TabLayout>(R.id.filtro_de_produtos_com_abas_tbl)
        tabLayout.setupWithViewPager(viewPager)
    }

    fun acoes(view: View) {
        view.findViewById<Button>(R.id.filtro_de_produtos_com_abas_btn_ok)
            .setOnClickListener {

                val idAbaAtual = view.findViewById<ViewPager>(R.id.filtro_de_produtos_com_abas_vpg).currentItem

                // Both tab positions run the filter, and the dialog is dismissed either way.
                if (idAbaAtual >= 0 && idAbaAtual < 2) {

                    executarFiltro()
                }

                this.dismiss()
            }

        view.findViewById<Button>(R.id.filtro_de_produtos_com_abas_btn_cancelar)
            .setOnClickListener { this.dismiss() }
    }

    fun executarFiltro() {

        val legendasSelecionadas = getLegendasSelecionadas()

        // This call also saves the chosen search mode through the tab fragment.
        val modoPesquisaSelecionado = getModoPesquisaSelecionado()

        // The legends are read again from the tab fragment instead of reusing the list above.
        salvarFiltroLegendas(getLegendasSelecionadas())

        opcoesSelecionadasInterface?.onClicouOk(legendasSelecionadas, modoPesquisaSelecionado)
    }

    /**
     * Optional; when it is null, the choices are still saved but no caller is notified.
     */
    var opcoesSelecionadasInterface: OnClickOpcaoFiltroDeProdutos? = null

    fun salvarFiltroLegendas(legendas: List<Legenda>?) {

        // Whether to save depends on the SALVAR_FILTRO legend's own selected state, which is false
        // when there is no legends tab.
        val legenda = getLegendasSelecionadas().find { it.legendaEnum == LegendaProduto.SALVAR_FILTRO }
        val salvarFiltroChecked = legenda?.isSelecionado() ?: false

        val _sharedPreferences = App.getAppContext().getSharedPreferences("FILTROS_LEGENDA", Context.MODE_PRIVATE)
        val editor = _sharedPreferences.edit()

        // Everything under FILTROS_LEGENDA is wiped first, so values from an earlier save never
        // remain.
        editor.clear()

        if (salvarFiltroChecked) {
            //caso a opcao de salvar filtro esteja marcada, salva as legendas no shared preferences
            legendas?.forEach {
                // Keys are the enum names, and every legend is written, selected or not.
                editor.putBoolean(it.legendaEnum.name, it.isSelecionado())
                editor.apply()
            }
        } else {
            //caso contrario limpa o shared preferences
            editor.clear()
            editor.apply()
        }
    }

    fun getLegendasSelecionadas(): List<Legenda> {
        var legendasSelecionadas = emptyList<Legenda>()
        if (!sharedPreferences.getBoolean("AGRUPARPORFORNECEDOR", false)) {
            // Position 0 holds the legends fragment only when the grouping flag is off, as
            // carregarAbas arranges.
            legendasSelecionadas = (mAbasAdapter.getItem(0) as FiltroDeProdutosLegendasFragment).getLegendasSelecionadas()
        }
        return legendasSelecionadas
    }

    fun getModoPesquisaSelecionado(): ModoPesquisaSelecionado {
        // Mirrors carregarAbas: the search mode sits at 0 when grouping is on, and at 1 after the
        // legends tab otherwise.
        var index = if (sharedPreferences.getBoolean("AGRUPARPORFORNECEDOR", false))
            0
        else
            1
        val fragment = mAbasAdapter.getItem(index) as FiltroDeProdutosModoDePesquisaFragment
        fragment.salvarEscolhaModoDePesquisa()
        return fragment.modoPesquisaSelecionado
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
