/*
 * Base RecyclerView adapter holding a campaign list that subclasses share and read.
 */
package selratia.android.adapters

import androidx.recyclerview.widget.RecyclerView
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto

abstract class CampanhaAdapter<VH : RecyclerView.ViewHolder>(private val campanhas: MutableList<CampanhaDesconto>) :
    RecyclerView.Adapter<VH>() {
    /**
     * Refills the same list instance, so subclasses holding that reference see the new items.
     */
    fun atualizaLista(campanhas: List<CampanhaDesconto>) {
        this.campanhas.clear()
        this.campanhas.addAll(campanhas)
        notifyDataSetChanged()
    }
}
