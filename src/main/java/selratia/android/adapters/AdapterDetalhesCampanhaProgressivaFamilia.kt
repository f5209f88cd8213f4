/*
 * Binds a list of FamiliaCampanhaProgressiva to RecyclerView rows, using synthetic view accessors.
 * Each row shows the family's description, minimum quantity, minimum value formatted with
 * formatarParaReal, and whether it is included. Binding is one-way, from data to views.
 */
package selratia.android.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.desconto_progressivo_familia_detalhe_row.view.*
import selratia.android.Entity.FamiliaCampanhaProgressiva
import selratia.android.R
import selratia.android.utilities.formatarParaReal

class AdapterDetalhesCampanhaProgressivaFamilia(var familias: ArrayList<FamiliaCampanhaProgressiva>,
                                                val context: Context): RecyclerView.Adapter<AdapterDetalhesCampanhaProgressivaFamilia.ViewHolderFamilia>(){

    class ViewHolderFamilia(itemView: View) :RecyclerView.ViewHolder(itemView){

        fun bindView(item: FamiliaCampanhaProgressiva){
            itemView.textViewDescricaoFamilia.text = item.descricao
            // A color is parsed only for a non-empty cor; Color.parseColor throws
            // IllegalArgumentException for a string it cannot read.
            if("" != item.cor)
                itemView.textViewDescricaoFamilia.setTextColor(Color.parseColor(item.cor))
            itemView.textViewQtdeMinFamilia.text = item.qtdeMinima.toString()
            itemView.textViewValorMinFamilia.setText(item.valorMinimo.formatarParaReal())
            // Only reflects the item's state; no listener is attached, so toggling the box does
            // not change incluido.
            itemView.checkBoxIncluidoFamilia.isChecked = item.incluido
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderFamilia {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.desconto_progressivo_familia_detalhe_row, parent, false)
        return ViewHolderFamilia(view)
    }

    override fun getItemCount(): Int {
        // Reads familias directly, so replacing or editing the list needs a notify call before the
        // RecyclerView sees the change.
        return this.familias.size
    }

    override fun onBindViewHolder(holder: ViewHolderFamilia, position: Int) {
        holder.bindView(familias.get(position))
    }


}
