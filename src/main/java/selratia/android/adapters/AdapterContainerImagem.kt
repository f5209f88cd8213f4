/*
 * Shows images, each with its caption, in a RecyclerView. The adapter keeps the MutableList it is
 * given and reads it on every bind. It calls no notify method itself, so whoever changes the list
 * must trigger the refresh.
 */
package selratia.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selratia.android.Entity.ImagemComDescricao
import selratia.android.R

class AdapterContainerImagem(private val imagens: MutableList<ImagemComDescricao>) : RecyclerView.Adapter<AdapterContainerImagem.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_seletor_fotos_dados_cadastrais_cliente, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imagens.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = imagens[position]

        holder.imagemPrincipal.setImageBitmap(item.imagem)
        holder.textoImagem.text = item.descricao
    }




    /**
     * Looks up the image and text views once per created row, so binding does not search the
     * layout again.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val imagemPrincipal: ImageView = view.findViewById(R.id.imagemItem)
        val textoImagem: TextView = view.findViewById(R.id.textoItem)
    }

}
