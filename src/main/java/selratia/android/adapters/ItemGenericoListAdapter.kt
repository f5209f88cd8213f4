/*
 * Shows ItemGenerico rows with a description, a code and a round letter avatar, and lets the user
 * select rows by tapping them. getView inflates or reuses a row and passes its ViewHolder to
 * carregarDadosDoItemView, which binds the text, picks the avatar and installs the tap handler.
 * atualizarItemSelecionado then draws the row as selected or not. Two SparseArrays keyed by codigo
 * persist across binds: one caches each code's avatar and the other holds the current selection.
 * Two flags set from outside choose single or multiple selection, or turn tapping off.
 */
package selratia.android.adapters

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator

import java.util.Locale

import selratia.android.Entity.ItemGenerico
import selratia.android.R

class ItemGenericoListAdapter(val contexto: Context, val itens: List<ItemGenerico>): BaseAdapter() {

    /**
     * Each new avatar takes a random background color from this Material palette.
     */
    val gerador = ColorGenerator.MATERIAL
    /**
     * Holds the selected items, keyed by codigo. A non-null entry means the row shows the check
     * mark, and in single mode its size decides what a tap does.
     */
    val itensSelecionados = SparseArray<ItemGenerico>()
    /**
     * Caches avatars by codigo. Each entry is a bare ItemGenerico that only carries the drawable,
     * so a code keeps the same random color when recycled rows are bound again.
     */
    val drawables = SparseArray<ItemGenerico>()
    /**
     * When true, every tap toggles its row; when false, at most one row can be selected.
     */
    var ativarMultiselecao = false
    /**
     * When true, taps change nothing and the selection stays as it is.
     */
    var desativarSelecaoDeItens = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewMain = convertView
        val holder: ViewHolder

        // A new row stores its holder in the view tag, so a recycled view skips the findViewById
        // lookups.
        if (convertView == null) {
            viewMain     = LayoutInflater.from(contexto).inflate(R.layout.adapter_filtro_generico, parent, false)
            holder       = ViewHolder(viewMain)
            viewMain.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        carregarDadosDoItemView(position, holder)
        return viewMain!!
    }

    /**
     * The click listener is replaced on every bind, so it always captures the current position i
     * and holder of a recycled row.
     */
    fun carregarDadosDoItemView(i: Int, holder: ViewHolder){
        val itemGenerico = itens[i]
        holder.tvDescricao.text = itemGenerico.descricao
        holder.tvCodigo.text    = itemGenerico.codigo.toString()
        // Built the first time a codigo is bound. An empty descricao gets a blank letter.
        if (drawables[itemGenerico.codigo] == null) {
            val drawable: TextDrawable
            val letra = if (itemGenerico.descricao.isNullOrEmpty()) " " else itemGenerico.descricao[0].toString().uppercase(Locale.getDefault())
            drawable  = TextDrawable.builder().buildRound(letra, gerador.randomColor)
            holder.imgvAvatar.setImageDrawable(drawable)
            // The drawable, and later the checked flag, are written back into the caller's list
            // items as well as into the adapter's own arrays.
            itens[i].drawable = drawable
            val e = ItemGenerico()
            e.drawable = drawable
            drawables.put(itemGenerico.codigo, e)
        } else {
            holder.imgvAvatar.setImageDrawable(drawables[itemGenerico.codigo].drawable)
        }
        // If the code is already selected, this replaces the letter avatar with the selected look,
        // so a selection survives scrolling.
        atualizarItemSelecionado(holder, itemGenerico, itensSelecionados[itemGenerico.codigo])
        holder.itemView.setOnClickListener {
            if (!desativarSelecaoDeItens) {
                if (ativarMultiselecao) {
                    // Tapping an unselected code adds it and shows a blank avatar in a fixed color
                    // with the check mark. Tapping a selected code removes it and restores the
                    // cached letter avatar.
                    if (itensSelecionados[itemGenerico.codigo] == null) {
                        val TextDrawableBuilder = TextDrawable.builder().round()
                        val drawable: TextDrawable = TextDrawableBuilder.build(" ", -0x9e9e9f)
                        holder.imgvAvatar.setImageDrawable(drawable)
                        holder.imgvCheckOk.visibility = View.VISIBLE
                        itens[i].checked = true
                        itensSelecionados.put(itemGenerico.codigo, itemGenerico)
                    } else {
                        holder.imgvAvatar.setImageDrawable(drawables[itemGenerico.codigo].drawable)
                        holder.imgvCheckOk.visibility = View.GONE
                        itens[i].checked = false
                        itensSelecionados.remove(itemGenerico.codigo)
                    }
                } else {
                    // In single mode with nothing selected, the tapped row becomes the selection.
                    // With one row selected, only a tap on that same row clears it. For example,
                    // with code 5 selected, tapping 7 does nothing and tapping 5 empties the
                    // selection.
                    if (itensSelecionados.size() == 0) {
                        val TextDrawableBuilder = TextDrawable.builder().round()
                        val drawable: TextDrawable = TextDrawableBuilder.build(" ", -0x9e9e9f)
                        holder.imgvAvatar.setImageDrawable(drawable)
                        holder.imgvCheckOk.visibility = View.VISIBLE
                        itens[i].checked = true
                        itensSelecionados.put(itemGenerico.codigo, itemGenerico)
                    } else {
                        if (itensSelecionados[itensSelecionados.keyAt(0)].codigo == itemGenerico.codigo) {
                            holder.imgvAvatar.setImageDrawable(drawables[itemGenerico.codigo].drawable)
                            holder.imgvCheckOk.visibility = View.GONE
                            itens[i].checked = false
                            itensSelecionados.remove(itemGenerico.codigo)
                        }
                    }
                }
            }
        }
    }

    /**
     * o is the row's entry from itensSelecionados. A null entry restores the cached letter avatar,
     * which carregarDadosDoItemView has already created for this code.
     */
    fun atualizarItemSelecionado(holder: ViewHolder, itemGenerico: ItemGenerico, o: Any?){
        if (o != null) {
            val TextDrawableBuilder = TextDrawable.builder().round()
            val drawable: TextDrawable = TextDrawableBuilder.build(" ", -0x9e9e9f)
            holder.imgvAvatar.setImageDrawable(drawable)
            holder.imgvCheckOk.visibility = View.VISIBLE
        } else {
            val firstLetter = if (itemGenerico.descricao.isNullOrEmpty()) " " else itemGenerico.descricao[0].toString().uppercase(Locale.getDefault())
            holder.imgvAvatar.setImageDrawable(drawables[itemGenerico.codigo].drawable)
            holder.imgvCheckOk.visibility = View.GONE
        }
    }

    /**
     * Finds the four row views once per inflated row; the tap handler also uses its itemView.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDescricao: TextView = itemView.findViewById(R.id.tv_descricao)
        val tvCodigo: TextView = itemView.findViewById(R.id.tv_codigo)
        val imgvAvatar: ImageView = itemView.findViewById(R.id.imgv_avatar)
        val imgvCheckOk: ImageView = itemView.findViewById(R.id.imgv_check_img)
    }

    override fun getItem(position: Int): ItemGenerico = itens[position]
    /**
     * Every position reports id 0. Inside this adapter, rows are told apart by codigo.
     */
    override fun getItemId(position: Int): Long = 0
    override fun getCount(): Int = itens.size
}
