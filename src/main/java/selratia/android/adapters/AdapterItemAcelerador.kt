/*
 * Shows the accelerator items of a campaign in a list view, one row per pair of the list. Only
 * each pair's ItemAcelerador is read. A row shows the product's code and description, the discount
 * percentage and a checkbox for whether the item is in the order. It shows a minimum-value section
 * only when that value is positive.
 */
package selratia.android.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import selratia.android.Entity.ItemAcelerador
import selratia.android.R
import selratia.android.utilities.formatarParaReal

@Suppress("NullableProblems")
class AdapterItemAcelerador(private val contexto: Context,
                            private val listaItemAcelerador: List<Pair<ItemAcelerador, Int>>
) : BaseAdapter() {
    private val inflater: LayoutInflater = contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getItem(i: Int): Any {
        // Exposes only the ItemAcelerador half of the pair; the Int half is not read anywhere in
        // this adapter.
        return listaItemAcelerador[i].first
    }

    override fun getItemId(i: Int): Long {
        // The position itself serves as the id, so ids change if the list order changes.
        return i.toLong()
    }

    override fun getCount(): Int {
        return listaItemAcelerador.count()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
        val acelerador = getItem(i) as ItemAcelerador

        // As in the other BaseAdapter, a new row is inflated on each call, and the GONE or VISIBLE
        // set below always starts from the layout's default.
        @SuppressLint("InflateParams") val rowView = inflater.inflate(R.layout.fragment_item_acelerador, parent, false)

        val itemAceleradorCodigo = rowView.findViewById<TextView>(R.id.item_acelerador_codigo)
        val itemAceleradorDescricao = rowView.findViewById<TextView>(R.id.item_acelerador_descricao)
        val itemAceleradorDesconto = rowView.findViewById<TextView>(R.id.item_acelerador_desconto)
        val itemAceleradorCheckbox = rowView.findViewById<CheckBox>(R.id.CHECKBOX_ITEM_ACELERADOR)
        val layoutValorItemAcelerador = rowView.findViewById<LinearLayout>(R.id.layout_valor_item_acelerador)
        val txtValorItemAcelerador = rowView.findViewById<TextView>(R.id.itemAceleradorValorMinimo)

        // For example, a minimum of 0 hides the section, while 15.5 shows it with the value passed
        // through formatarParaReal.
        if(acelerador.valorMinimoItemAcelerador > 0){
            layoutValorItemAcelerador.visibility = View.VISIBLE
            txtValorItemAcelerador.text = acelerador.valorMinimoItemAcelerador.formatarParaReal()
        }
        else{
            layoutValorItemAcelerador.visibility = View.GONE
        }

        val produto = acelerador.produto

        // With a null produto, the safe call yields null and toString() on it gives the text
        // "null", while the description line sets null, which TextView shows as empty.
        itemAceleradorCodigo.text = produto?.codigo.toString()
        itemAceleradorDescricao.text = produto?.descricao
        itemAceleradorDesconto.text = acelerador.percentualDesconto.toString()
        // The checkbox mirrors itemNoPedido only; no listener is attached, so the user cannot
        // change the order from this row.
        itemAceleradorCheckbox.isChecked = acelerador.itemNoPedido

        return rowView
    }
}
