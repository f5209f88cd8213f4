/*
 * Shows discount campaigns in an expandable list, with each campaign's quantity range, total
 * product quantity and discount percentage as a group row and its products as editable child rows.
 * Each child row gets a ChildViewHolder bound to one Produto, and the holder's listeners write
 * edited quantities back into that Produto. After an edit, the holder walks up to the
 * ExpandableListView, finds the on-screen group row through its GroupViewHolder tag and rewrites
 * the group total in place. Collapsing a group notifies the optional listener.
 */
package selratia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import selratia.android.App
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.R

class CampanhaDescontoExpandableAdapter(private val context: Context, val campanhaProdutos: List<Pair<CampanhaDesconto, List<Produto>>>, private val callback: CampanhaDescontoExpandableAdapterListener?) : BaseExpandableListAdapter() {

    /**
     * Lets the host react whenever a group collapses; onGroupCollapsed forwards to it before
     * calling super.
     */
    interface CampanhaDescontoExpandableAdapterListener {
        fun onGroupCollapsed()
    }

    /**
     * Holds one child row and the Produto it was created for, which stays fixed for the holder's
     * lifetime, so getChildView must build a new holder whenever the row is reused for another
     * position.
     */
    private inner class ChildViewHolder(private val view: View, private val listPosition: Int, val expandedListPosition: Int) {
        private val produto: Produto = getChild(listPosition, expandedListPosition)
        private val codigoProdutoCampanhaDesconto: TextView = view.findViewById(R.id.codigo_produto_campanha_desconto)
        private val descricaoProdutoCampanhaDesconto: TextView = view.findViewById(R.id.descricao_produto_campanha_desconto)
        private val embalagemProdutoCampanhaDesconto: TextView = view.findViewById(R.id.embalagem_produto_campanha_desconto)
        private val quantidadeProdutoCampanhaDesconto: EditText = view.findViewById(R.id.quantidade_produto_campanha_desconto)
        private val estoqueProdutoCampanhaDesconto: TextView = view.findViewById(R.id.estoque_produto_campanha_desconto)
        private val quantidadeTotalProdutoCampanhaDesconto: TextView = view.findViewById(R.id.quantidade_total_produto_campanha_desconto)

        init {
            // With IME_ACTION_DONE, clearing focus triggers the focus listener below, which
            // commits the quantity. Returning true consumes the action, and any other action is
            // left to the default handling.
            quantidadeProdutoCampanhaDesconto.setOnEditorActionListener { v, actionId, _ ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus()
                    App.HideSoftKeyboard(v)
                    handled = true
                }

                handled
            }

            // On focus loss, empty text counts as 0.0 and the group total is refreshed only when
            // the value changed. For example, with a quantity of 2.0 and typed "5", the quantity
            // becomes 5.0, the group row's total is rewritten and the field shows "5.0". On focus
            // gain, a field showing exactly "0.0" is cleared so the user types over nothing.
            quantidadeProdutoCampanhaDesconto.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val text = if(quantidadeProdutoCampanhaDesconto.text.toString().isNotEmpty()) quantidadeProdutoCampanhaDesconto.text.toString() else "0.0"
                    // Text that is not a number keeps the current quantity.
                    val quantidade = text.toDoubleOrNull() ?: produto.quantidade
                    if(produto.quantidade != quantidade) {
                        produto.quantidade = quantidade
                        updateGroupView()
                    }
                    // Runs even when nothing changed, so rejected text is replaced by the stored
                    // quantity.
                    updateView()
                }
                else if(quantidadeProdutoCampanhaDesconto.text.toString() == "0.0"){
                    quantidadeProdutoCampanhaDesconto.setText("")
                }
            }
        }

        fun populate(){
            codigoProdutoCampanhaDesconto.text = produto.codigo.toString()
            descricaoProdutoCampanhaDesconto.text = produto.descricao
            embalagemProdutoCampanhaDesconto.text = produto.embalagem
            quantidadeProdutoCampanhaDesconto.setText(produto.quantidade.toString())
            // Stock and total package quantity are shown with two decimals through string
            // resources that take the formatted value.
            estoqueProdutoCampanhaDesconto.text = view.context.getString(R.string.estoque_produto, "%1$.2f".format(produto.estoqueDisponivel))
            quantidadeTotalProdutoCampanhaDesconto.text = view.context.getString(R.string.quantidade_total_produto, "%1$.2f".format(produto.quantidadeEmbalagem))
        }

        private fun updateView(){
            // Rewrites the field from the model and re-reads quantidadeEmbalagem after the
            // quantity has been assigned.
            quantidadeProdutoCampanhaDesconto.setText(produto.quantidade.toString())
            quantidadeTotalProdutoCampanhaDesconto.text =  view.context.getString(R.string.quantidade_total_produto, "%1$.2f".format(produto.quantidadeEmbalagem))
        }

        private fun updateGroupView(){
           // Returns null when the group row is off screen, and then nothing is updated. The
           // visible row is patched directly because no data-set change is signalled.
           getGroupViewHolder(view, listPosition)?.let{
               it.quantidadeTotalProdutosCampanhaDesconto.setText(getTotalProducts(listPosition).toString())
           }
        }
    }

    private inner class GroupViewHolder(view: View) {
        val faixaCampanhaDesconto: TextView = view.findViewById(R.id.faixa_campanha_desconto)
        val quantidadeTotalProdutosCampanhaDesconto: EditText = view.findViewById(R.id.quantidade_total_produtos_campanha_desconto)
        val percentualDescontoCampanhaDesconto: EditText =  view.findViewById(R.id.percentual_desconto_campanha_desconto)
    }


    override fun getChild(listPosition: Int, expandedListPosition: Int): Produto {
        return campanhaProdutos[listPosition].second[expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    /**
     * Each group is its own view type, so the list only hands getChildView a recycled row from the
     * same group. The type count equals the group count so that every group position is a valid
     * type.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        return groupPosition
    }

    override fun getChildTypeCount(): Int{
        return groupCount
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ChildViewHolder

        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.campanha_desconto_produto_row, null)
            holder = ChildViewHolder(view, listPosition, expandedListPosition)
            view.tag = holder
        } else if ((convertView.tag as ChildViewHolder).expandedListPosition != expandedListPosition) {
            view = convertView
            holder = ChildViewHolder(view, listPosition, expandedListPosition)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChildViewHolder
        }

        holder.populate()

        return view
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return campanhaProdutos[listPosition].second.size
    }

    /**
     * Returns the live product list of a group, so the quantities read here are the ones the child
     * rows edit.
     */
    private fun getChidrens(listPosition: Int): List<Produto>{
        return campanhaProdutos[listPosition].second
    }

    override fun getGroup(listPosition: Int): CampanhaDesconto {
        return campanhaProdutos[listPosition].first
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return campanhaProdutos.size
    }

    override fun onGroupCollapsed(groupPosition: Int) {
        callback?.onGroupCollapsed()
        super.onGroupCollapsed(groupPosition)
    }

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: GroupViewHolder

        holder = if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.campanha_desconto_faixa_row, null)
            val holder = GroupViewHolder(view)
            view.tag = holder
            holder
        } else {
            view = convertView
            view.tag as GroupViewHolder
        }

        val groupItem = getGroup(listPosition)

        // A positive qtMaxima gives a closed range, and zero or less shows only the minimum.
        if(groupItem.qtMaxima > 0.0){
            holder.faixaCampanhaDesconto.text = context.getString(R.string.faixa_campanha_min_max_desconto, groupItem.qtMinima, groupItem.qtMaxima)
        }
        else{
            holder.faixaCampanhaDesconto.text = context.getString(R.string.faixa_campanha_min_desconto, groupItem.qtMinima)
        }

        holder.quantidadeTotalProdutosCampanhaDesconto.setText(this.getTotalProducts(listPosition).toString())

        // percDesconto is a fraction scaled to a percentage, so 0.125 is shown as "12.50".
        holder.percentualDescontoCampanhaDesconto.setText("%1$.2f".format(groupItem.percDesconto*100))

        return view
    }

    /**
     * Sums the current quantities of the group's products. An empty group gives 0.0, and children
     * of 2.0 and 3.5 give 5.5.
     */
    private fun getTotalProducts(listPosition: Int): Double{
        var totalProd = 0.0

        getChidrens(listPosition).forEach {
            totalProd += it.quantidade
        }

        return totalProd
    }

    /**
     * Ids are plain positions (child ids even repeat across groups), so they are not reported as
     * stable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    private fun getGroupViewHolder(view: View, listPosition: Int): GroupViewHolder? {
        val groupContainer = getGroupView(view, listPosition)

        return if (groupContainer?.tag is GroupViewHolder) {
            groupContainer.tag as GroupViewHolder
        } else null

    }

    /**
     * Turns the group position into a flat list position and subtracts the first visible position
     * to index the on-screen children. For example, flat position 7 with first visible 4 gives
     * child 3. getChildAt returns null when that index is not on screen.
     */
    private fun getGroupView(view: View, listPosition: Int): View? {
        val listView: ExpandableListView = getExpandableListView(view)  ?: return null

        val listPos = ExpandableListView.getPackedPositionForGroup(listPosition)
        val flatPos = listView.getFlatListPosition(listPos)
        val firstVisPos = listView.firstVisiblePosition
        val wantedChild = flatPos - firstVisPos

        return listView.getChildAt(wantedChild)
    }

    /**
     * Walks up the parent chain from the given row, and returns null if the chain ends before an
     * ExpandableListView is found.
     */
    private fun getExpandableListView(view: View): ExpandableListView?{
        var myView = view
        while (myView !is ExpandableListView) {
            myView = myView.parent as View? ?: return null
        }
        return myView
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
