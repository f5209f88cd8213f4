/*
 * Lists discount campaigns in a RecyclerView, one row per campaign, showing "code - description"
 * and the start and end dates formatted as dd/MM/yyyy. onBindViewHolder hands the campaign at each
 * position to the holder's bindView, which fills the row and forwards taps on the whole row, with
 * that campaign, to the callback.
 */
package selratia.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.R
import selratia.android.utilities.DateUtils

class CampanhaDescontoSQPAdapter(private val campanhas: MutableList<CampanhaDesconto>, private val callback: CampanhaDescontoSQPAdapterCallback): CampanhaAdapter<CampanhaDescontoSQPAdapter.ViewHolder>(campanhas){
    class ViewHolder(itemView: View, private val callback: CampanhaDescontoSQPAdapterCallback): RecyclerView.ViewHolder(itemView){
        fun bindView(item: CampanhaDesconto){

            itemView.findViewById<TextView>(R.id.item_campanha_sqp_tv_descricao).text = getDescicao(item)
            itemView.findViewById<TextView>(R.id.item_campanha_sqp_tv_data_inicio).text = formataData(item.dataInicio)
            itemView.findViewById<TextView>(R.id.item_campanha_sqp_tv_data_fim).text = formataData(item.dataTermino)

            // Set on every bind, replacing the previous listener, so a recycled row reports the
            // campaign it currently shows.
            itemView.setOnClickListener {
                callback.onClickCampanhaSPQ(item)
            }
        }

        private fun formataData(data: Date): String {
            return DateUtils.formataData(data, "dd/MM/yyyy")

        }

        private fun getDescicao(desconto: CampanhaDesconto): String {
            return "${desconto.codigo} - ${desconto.descricao}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView adds the row itself.
        val itemVIew = LayoutInflater.from(parent.context).inflate(R.layout.item_campanha_sqp, parent, false)

        return ViewHolder(itemVIew, callback)
    }

    /**
     * Reads the list passed in directly, so any change to it is only seen after the adapter is
     * notified.
     */
    override fun getItemCount(): Int {
        return campanhas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val campanhaItem = campanhas[position]
        holder.bindView(campanhaItem)
    }


}
