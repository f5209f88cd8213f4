/*
 * Finds the six views of a kit item row once, so an adapter can keep them instead of searching the
 * row on each bind.
 */
package selratia.android.adapters

import android.view.View
import android.widget.EditText
import android.widget.TextView

import selratia.android.R

class ListRowHolder internal constructor(row: View?) {
    /**
     * Each cast needs the row to contain a view with that id and type. A null row or a missing id
     * throws while the holder is being built.
     */
    var nomeItemKit: TextView = row?.findViewById<View>(R.id.tv_nome_item_kit) as TextView
    var quantidadeItemKit: TextView = row?.findViewById<View>(R.id.tv_quantidade_item_kit) as TextView
    var editPercDescItemKit: EditText = row?.findViewById<View>(R.id.edit_perc_desc_item_kit) as EditText
    var valorVendaItemKit: TextView = row?.findViewById<View>(R.id.tv_valor_venda_item_kit) as TextView
    var valorTotalItemKIT: TextView = row?.findViewById<View>(R.id.tv_valor_total_item_kit) as TextView
    var embalagemItemKit: TextView = row?.findViewById<View>(R.id.tv_embalagem_item_kit) as TextView
}
