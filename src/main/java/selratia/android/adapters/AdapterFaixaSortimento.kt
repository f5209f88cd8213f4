/*
 * Lists FaixaSortimento entries shown inside a DialogLegendaSortimentos. Each row is labelled
 * "Faixa de Sortimento" followed by codfaixa and is tinted with the faixa's color. Tapping a row
 * passes that faixa to IFaixasSortimento and then closes the dialog. This makes the list a
 * one-shot picker.
 */
package selratia.android.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.faixa_sortimento_row.view.*
import selratia.android.Entity.FaixaSortimento
import selratia.android.R
import selratia.android.dialogs.DialogLegendaSortimentos
import selratia.android.interfaces.IFaixasSortimento

class AdapterFaixaSortimento(var faixasSortimento: ArrayList<FaixaSortimento>,
                             val context: Context,
                             val iFaixasSortimento: IFaixasSortimento,
                             val dialogLegendaSortimentos: DialogLegendaSortimentos): RecyclerView.Adapter<AdapterFaixaSortimento.ViewHolderSortimento>() {

    /**
     * A nested, not inner, class, so it cannot reach the adapter's fields; the callback and the
     * dialog are passed into bindView on each bind.
     */
    class ViewHolderSortimento(itemView: View): RecyclerView.ViewHolder(itemView){

        fun bindView(item: FaixaSortimento,
                     iFaixasSortimento: IFaixasSortimento,
                     dialogLegendaSortimentos: DialogLegendaSortimentos){
            itemView.textViewNomeSortimento.text = "Faixa de Sortimento ${item.codfaixa}"
            // Unlike the family adapter, there is no empty check here; an empty or malformed cor
            // makes Color.parseColor throw while binding.
            itemView.textViewNomeSortimento.setTextColor(Color.parseColor(item.cor))
            itemView.textViewNomeSortimento.setOnClickListener {
                // The selection is delivered before dismiss, so the receiver handles it while the
                // dialog is still showing.
                iFaixasSortimento.onFaixaSelecionada(item)
                dialogLegendaSortimentos.dismiss()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSortimento {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.faixa_sortimento_row, parent, false)
        return ViewHolderSortimento(view)
    }

    override fun getItemCount(): Int {
        return faixasSortimento.size
    }

    override fun onBindViewHolder(holder: ViewHolderSortimento, position: Int) {
        holder.bindView(faixasSortimento.get(position), iFaixasSortimento, dialogLegendaSortimentos)
    }

}
