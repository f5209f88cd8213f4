/*
 * Shows each Praca as a row with its code and description and marks in green the one whose code
 * matches the screen's current record. Taps go to the screen through its View interface. The row's
 * options menu is always hidden here.
 */
package selratia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import norvavan.android.Data.Utilities.ArrayAdapterMaxima

import selratia.android.Entity.Praca
import selratia.android.R
import selratia.android.activities.IClienteCarteiraListagemSelecaoDados

class PracaAdapter(context: Context, resource: Int, items: List<Praca>, val view: IClienteCarteiraListagemSelecaoDados.View<Praca>)
    : ArrayAdapterMaxima<Praca>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null)
            // The row is inflated without a parent. A recycled row is reused as it is, so every
            // field below is set again on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_clientes_carteira_cadastro_tabela_dados, null)

        val p = items[position]

        val tvIdDados     = convertView!!.findViewById<View>(R.id.tv_id_dados) as TextView
        val tvDescDados   = convertView.findViewById<View>(R.id.tv_desc_dados) as TextView
        val linOpcoesMenu = convertView.findViewById<View>(R.id.lin_opcoes_menu) as LinearLayout

        linOpcoesMenu.visibility = View.GONE
        tvDescDados.text = p.descricao
        tvIdDados.text   = p.codigo.toString()

        // Both branches set a color, so a recycled row that was green does not stay green for
        // another Praca.
        if (view.getCodigoItemCadastro() == p.codigo)
            tvDescDados.setTextColor(context.resources.getColor(R.color.verde))
        else
            tvDescDados.setTextColor(context.resources.getColor(android.R.color.black))

        // The listener is replaced on every bind, so it passes the Praca now at this position.
        convertView.setOnClickListener { view.acaoItemSelecionado(p) }
        return convertView
    }
}
