/*
 * Builds, for the given position, an ItemClick whose onClick first runs the base click handling
 * and then calls ocultarInformacoesExtra on this ProdutoViewHolder.
 */
package selratia.android.adapters

import android.view.View

import selratia.android.adapters.AdapterAgrupadoFornecedor.ProdutoViewHolder
import selratia.android.adapters.AdapterAgrupadoFornecedor.ProdutoViewHolder.ItemClick

internal fun ProdutoViewHolder.populateItemClick(p: Int): ItemClick = object : ItemClick(p) {

    override fun onClick(position: Int, view: View) {
        super.onClick(position, view)
        this@populateItemClick.ocultarInformacoesExtra(position)
    }
}
