/*
 * Lists RamoAtividade entries using the same row layout as the Praca list: the code and
 * description are shown and the options menu is hidden. The entry whose code equals the screen's
 * current record is shown in green. A tap hands the entry to the screen through its View
 * interface.
 */
package selratia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import norvavan.android.Data.Utilities.ArrayAdapterMaxima

import selratia.android.Entity.RamoAtividade
import selratia.android.R
import selratia.android.activities.IClienteCarteiraListagemSelecaoDados

class RamoAtividadeAdapter(context: Context, resource: Int, items: List<RamoAtividade>, val view: IClienteCarteiraListagemSelecaoDados.View<RamoAtividade>)
    : ArrayAdapterMaxima<RamoAtividade>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null)
            // Inflated without a parent. A reused row keeps its old views, so the text, visibility
            // and color below are all reset each time.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_clientes_carteira_cadastro_tabela_dados, null)

        val ramo  = items[position]

        val tvIdDados     = convertView!!.findViewById<View>(R.id.tv_id_dados) as TextView
        val tvDescDados   = convertView.findViewById<View>(R.id.tv_desc_dados) as TextView
        val linOpcoesMenu = convertView.findViewById<View>(R.id.lin_opcoes_menu) as LinearLayout

        linOpcoesMenu.visibility = View.GONE
        tvDescDados.text = ramo.descricao
        tvIdDados.text   = ramo.codigo.toString()

        // The color is set in both cases so a recycled row does not keep the green of an earlier
        // match.
        if (view.getCodigoItemCadastro() == ramo.codigo)
            tvDescDados.setTextColor(context.resources.getColor(R.color.verde))
        else
            tvDescDados.setTextColor(context.resources.getColor(android.R.color.black))

        // Set again on every bind so the tap passes the RamoAtividade now at this position, not
        // the one from an earlier use of the view.
        convertView.setOnClickListener { view.acaoItemSelecionado(ramo) }
        return convertView
    }
}
