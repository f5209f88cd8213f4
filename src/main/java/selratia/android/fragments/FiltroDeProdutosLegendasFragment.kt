/*
 * Shows the product legends from CadastroLegenda as a checkbox list and lets callers read which
 * ones are selected. On the first bind of each legend, the adapter restores its checked state from
 * the "FILTROS_LEGENDA" preferences. Two user access checks decide whether the COM_ESTOQUE row is
 * forced on or locked. The clear button unchecks every legend, wipes those preferences and stops
 * any further restoring. The advanced button opens ActPedidoFiltroAdv, and a flag set before the
 * view is created can hide it.
 */
package selratia.android.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.frag_legendas_produto.view.*
import kotlinx.android.synthetic.main.frag_legendas_produto_item.view.*

import selratia.android.App
import selratia.android.R
import selratia.android.activities.ActPedidoFiltroAdv
import selratia.android.enums.LegendaProduto
import selratia.android.model.Legenda
import selratia.android.utilities.CadastroLegenda

class FiltroDeProdutosLegendasFragment : Fragment() {
    /**
     * Built on first access, so it needs the fragment attached; context!! throws if
     * getLegendasSelecionadas or limparItensMarcados runs before that.
     */
    val legendaProdutoAdapter: LegendaProdutoRecycleView by lazy {
        LegendaProdutoRecycleView(context!!, CadastroLegenda.getLegendasProduto())
    }
    /**
     * Read only in onViewCreated, so it must be set before the view is created to have any effect.
     */
    var mOcultarBotaoAvancado: Boolean = false

    class LegendaProdutoRecycleView(private val contexto: Context, private val legendas: List<Legenda>) : RecyclerView.Adapter<LegendaProdutoRecycleView.LegendaProdutoViewHolder>() {
        /**
         * Set to true by limparMarcacao and never reset here, so this adapter instance never
         * restores saved values after a clear.
         */
        var limparFiltro: Boolean = false
            private set

        /**
         * HashSet.add returns false for a legend already present, which limits restoring to once
         * per legend per adapter.
         */
        private val legendasRestauradas = HashSet<LegendaProduto>()
        private var filtroLegendaProdutoPrefs: SharedPreferences = App.getAppContext().getSharedPreferences("FILTROS_LEGENDA", 0)

        private val settings: SharedPreferences
        /**
         * A snapshot taken when the adapter is built; later changes to the preferences, including
         * the clear, do not show up in this map.
         */
        var filters: Map<String, Boolean> = filtroLegendaProdutoPrefs.all as Map<String, Boolean>
            private set

        var desabilitaMarcarCheckboxProdutoComEstoque: Boolean = true
            private set

        var filtrarProdutoSomenteComEstoque: Boolean = false
            private set

        init {
            // A null result from either access check counts as not granted, so the true default
            // above is always overwritten.
            this.desabilitaMarcarCheckboxProdutoComEstoque = App.getUsuario().CheckIfAccessIsGranted(200, 7) ?: false
            this.filtrarProdutoSomenteComEstoque = App.getUsuario().CheckIfAccessIsGranted(200, 6) ?: false
            this.settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendaProdutoViewHolder {
            val view = LayoutInflater.from(contexto).inflate(R.layout.frag_legendas_produto_item, parent, false)
            return LegendaProdutoViewHolder(view)
        }

        /**
         * Returns a new list of the selected legends in adapter order; it is empty when nothing is
         * checked.
         */
        fun legendasSelecionadas(): List<Legenda> {
            val lista = ArrayList<Legenda>()
            for (itemLegenda in legendas) {
                if (itemLegenda.isSelecionado) {
                    lista.add(itemLegenda)
                }
            }
            return lista
        }

        /**
         * Resets the model only; the notifyDataSetChanged below rebinds every row so the
         * checkboxes show the cleared state.
         */
        fun limparMarcacao() {
            for (l in legendas) {
                l.isSelecionado = false
                filtroLegendaProdutoPrefs.edit().clear().apply()
            }
            limparFiltro = true
            notifyDataSetChanged()

        }

        override fun getItemCount(): Int {
            return legendas.size
        }

        override fun onBindViewHolder(holder: LegendaProdutoViewHolder, position: Int) {
            // Positions index legendas directly, so the list order is the on-screen order.
            val legenda = legendas[position]
            holder.bind(legenda)
        }

        inner class LegendaProdutoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            fun bind(legenda: Legenda) {

                // Listeners are set again on each bind so a recycled row toggles the legend it now
                // shows, not an earlier one.
                view.iconeLegenda.setImageResource(legenda.idIcone)
                view.descricaoLegenda.text = legenda.titulo
                view.checkboxLegenda.isChecked = legenda.isSelecionado
                // The model is flipped first and the checkbox then mirrors it, keeping the two in
                // step.
                view.checkboxLegenda.setOnClickListener { v ->
                    legenda.isSelecionado = !legenda.isSelecionado
                    view.checkboxLegenda.isChecked = legenda.isSelecionado
                }
                // For a forced COM_ESTOQUE row a tap keeps the box checked; otherwise it toggles
                // the box, and the model copies the box.
                view.iconeLegenda.setOnClickListener { v ->
                    if (legenda.legendaEnum == LegendaProduto.COM_ESTOQUE && filtrarProdutoSomenteComEstoque) {
                        view.checkboxLegenda.isChecked = true
                    } else {
                        view.checkboxLegenda.isChecked = !view.checkboxLegenda.isChecked
                    }
                    legenda.isSelecionado = view.checkboxLegenda.isChecked
                }

                // When forced, COM_ESTOQUE is checked and locked; without forcing, access check 7
                // locks the whole row but keeps the checked state set above.
                if (legenda.legendaEnum == LegendaProduto.COM_ESTOQUE) {
                    if (filtrarProdutoSomenteComEstoque) {
                        view.checkboxLegenda.isChecked = true
                        view.checkboxLegenda.isEnabled = false
                    } else if (desabilitaMarcarCheckboxProdutoComEstoque) {
                        view.checkboxLegenda.isEnabled = false
                        view.descricaoLegenda.isEnabled = false
                        view.iconeLegenda.isEnabled = false
                    }
                } else {
                    // Resets any checked or disabled state left by a recycled COM_ESTOQUE row.
                    view.checkboxLegenda.isChecked = legenda.isSelecionado
                    view.checkboxLegenda.isEnabled = true
                    view.descricaoLegenda.isEnabled = true
                    view.iconeLegenda.isEnabled = true
                }

                // Same rule as the icon tap, so the text and the icon behave the same.
                view.descricaoLegenda.setOnClickListener { v ->
                    if (legenda.legendaEnum == LegendaProduto.COM_ESTOQUE && filtrarProdutoSomenteComEstoque) {
                        view.checkboxLegenda.isChecked = true
                    } else {
                        view.checkboxLegenda.isChecked = !view.checkboxLegenda.isChecked
                    }
                    legenda.isSelecionado = view.checkboxLegenda.isChecked
                }
                // Restores the saved filter state unless it was just cleared
                if (!limparFiltro && (legenda.legendaEnum != LegendaProduto.COM_ESTOQUE || !filtrarProdutoSomenteComEstoque) && legendasRestauradas.add(legenda.legendaEnum)) {
                    // The model follows the saved value on the first bind of each legend only.
                    view.checkboxLegenda.isChecked = filters[legenda.legendaEnum.name] ?: false
                    legenda.isSelecionado = view.checkboxLegenda.isChecked
                }
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_legendas_produto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recycler = view.frag_legendas_produto_rcy

        // The list is vertical and uses the default animations for changes.
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.adapter = legendaProdutoAdapter

        if (mOcultarBotaoAvancado)
            view.frag_legendas_produto_btn_avancado.visibility = View.GONE

        // Starts the advanced filter screen with no extras and does not wait for a result.
        view.frag_legendas_produto_btn_avancado.setOnClickListener { v ->
            val acAvancado = Intent(activity, ActPedidoFiltroAdv::class.java)
            startActivity(acAvancado)
        }
        view.frag_legendas_produto_btn_limpar.setOnClickListener { v ->
            limparItensMarcados()
        }

    }

    /**
     * Goes through the lazy adapter, so calling this before attachment fails as noted on the
     * adapter.
     */
    fun limparItensMarcados() {
        (legendaProdutoAdapter).limparMarcacao()
    }

    fun getLegendasSelecionadas(): List<Legenda> {
        return (legendaProdutoAdapter).legendasSelecionadas()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
