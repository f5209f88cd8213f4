/*
 * Binds a list of delivery occurrence rows to RecyclerView items inflated from
 * item_entrega_ocorrencias. Each row shows a product label and four quantities: pending, missing,
 * damaged and returned. A row whose codProd is empty is drawn in bold with the description alone,
 * like a heading. Any other row is drawn in normal weight as "code - description".
 */
package selratia.android.activities

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_entrega_ocorrencias.view.*

import selratia.android.R
import selratia.android.model.entregas.OcorrenciasEntregaTela

/**
 * Reassigning list does not refresh the RecyclerView by itself, because no notify call happens
 * here.
 */
class EntregaAdapter(var list:List<OcorrenciasEntregaTela>) : RecyclerView.Adapter<EntregaAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_entrega_ocorrencias, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        holder.bindView(list[i])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        @SuppressLint("SetTextI18n")
        fun bindView(ocorrencia: OcorrenciasEntregaTela){
            // Holders are recycled, so both branches set the typeface on all five text views.
            // Otherwise a reused holder would keep the bold style from an earlier heading row.
            if (ocorrencia.codProd == ""){
                itemView.txtProdEntrega.text = ocorrencia.descricaoProd
                itemView.txtProdEntrega.setTypeface(null, Typeface.BOLD)
                itemView.txtPend_entrega.setTypeface(null, Typeface.BOLD)
                itemView.txtQtd_falta.setTypeface(null, Typeface.BOLD)
                itemView.txtAvaria_entrega.setTypeface(null, Typeface.BOLD)
                itemView.txtDevolucao_entrega.setTypeface(null, Typeface.BOLD)

            }else{
                // For example, codProd "123" and descricaoProd "Arroz" give "123 - Arroz".
                itemView.txtProdEntrega.text = ocorrencia.codProd+" - "+ocorrencia.descricaoProd
                itemView.txtProdEntrega.setTypeface(null, Typeface.NORMAL)
                itemView.txtPend_entrega.setTypeface(null, Typeface.NORMAL)
                itemView.txtQtd_falta.setTypeface(null, Typeface.NORMAL)
                itemView.txtAvaria_entrega.setTypeface(null, Typeface.NORMAL)
                itemView.txtDevolucao_entrega.setTypeface(null, Typeface.NORMAL)
            }
            // The quantities are filled in for every row, heading rows included, through toString.
            itemView.txtPend_entrega.text = ocorrencia.quantidade.toString()
            itemView.txtQtd_falta.text = ocorrencia.quantidadeFalta.toString()
            itemView.txtAvaria_entrega.text = ocorrencia.quantidadeAvaria.toString()
            itemView.txtDevolucao_entrega.text = ocorrencia.quantidadeDevolucao.toString()
        }
    }
}
