/*
 * Shows the items of a kit as list rows and lets the user type a discount percentage for each one.
 * getView binds each row and stores the typed value on the row's Produto through a TextWatcher. On
 * the keyboard's Done action it starts AsyncTaskReloadItem, which reprices that item in the
 * background and builds a new list with the repriced item in the same slot. On the UI thread the
 * task swaps that list into child and refreshes the rows. Row views are recycled, so each bind
 * first detaches the watcher left by the previous item before setting the field's text.
 */
package selratia.android.adapters

import android.content.Context
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.EditText

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import norvavan.android.Data.Utilities.Holder
import norvavan.android.Data.Utilities.Math.MidpointRounding
import norvavan.android.Data.Utilities.Math.round

import selratia.android.App
import selratia.android.DAL.Produtos
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo
import selratia.android.R
import selratia.android.interfaces.IFinalizouCarregamentoKit

/**
 * child is a var because each finished reload task replaces it with a new list, so a list obtained
 * earlier through getListAdapter keeps the old contents.
 */
class AdapterChildKit(private val context: Context, var child: List<Produto>) : BaseAdapter() {
    /**
     * Set to true when onTextChanged stores a non-empty value and back to false when the discount
     * field gains focus.
     */
    private var isUpdating: Boolean = false
    /**
     * True from a reload task's onPreExecute until its onPostExecute.
     */
    private var taskExecutando: Boolean = false

    override fun getItem(i: Int): Produto {
        return child[i]
    }

    override fun getItemId(i: Int): Long {
        // Uses the product code as the row id; throws if codigo is null.
        return child[i].codigo!!.toLong()
    }

    override fun getCount(): Int {
        return child.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ListRowHolder

        if (convertView == null) {
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.row_child_kit, null)
            holder = ListRowHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ListRowHolder
            // Clears focus on a recycled field before it is bound to another item.
            holder.editPercDescItemKit!!.clearFocus()
        }
        // Must run before setText below: the old watcher captured the previous row's position, so
        // setText would otherwise fire it and write this row's text into the previous item's
        // percDescontoInformado.
        if (holder.editPercDescItemKit!!.tag != null && holder.editPercDescItemKit!!.tag is TextWatcher) {
            holder.editPercDescItemKit!!.removeTextChangedListener(holder.editPercDescItemKit!!.tag as TextWatcher)
        }
        val itemKit: Produto = this.child.get(position)
        holder.nomeItemKit!!.text = String.format("%s - %s", itemKit.codigo, itemKit.descricao)
        holder.quantidadeItemKit!!.text = itemKit.quantidade.toString()
        // The line total is precoVenda × quantidade rounded to 2 places; e.g. 4.5 × 3 gives 13.5,
        // shown as "13.5" because Double.toString drops trailing zeros.
        holder.valorTotalItemKIT!!.text = format(itemKit).toString()
        holder.valorVendaItemKit!!.text = round(itemKit.precoVenda, 2, MidpointRounding.AWAY_FROM_ZERO).toString()
        // percDesconto is held as a fraction and the field shows a percentage: 0.125 becomes 12.5,
        // stays 12.5 after rounding and is shown as "12.50".
        holder.editPercDescItemKit!!.setText(formataQuantidade(formatarDesconto(itemKit.percDesconto * 100)))

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each edit is parsed as a plain number and stored in percDescontoInformado of the
            // item at the captured position; no price is recalculated until Done is pressed.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val texto = sequence.toString()
                    if (texto.length > 0) {
                        if (count > before && texto.trim() != "") {
                            isUpdating = true
                            var sequenceString = texto
                            // When characters were added and the field holds only ".", it is
                            // parsed as "0." so 0.0 is stored instead of failing.
                            if (sequenceString == ".") {
                                sequenceString = "0."
                            }
                            child.get(position).percDescontoInformado = sequenceString.toDouble()
                        } else {
                            isUpdating = true
                            // On deletions the text is parsed as it is, so a lone "." here throws
                            // NumberFormatException and the stored value stays unchanged.
                            child.get(position).percDescontoInformado = texto.toDouble()
                        }
                    } else {
                        // An emptied field, as after the focus listener clears "0.00", counts as a
                        // zero discount.
                        child.get(position).percDescontoInformado = 0.0
                    }
                } catch (e: NumberFormatException) {
                    // Text that does not parse, such as "-", is only logged, and only the first
                    // character of the exception message is written.
                    Log.i("AdapterChildKit", e.message?.get(0).toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        holder.editPercDescItemKit!!.addTextChangedListener(textWatcher)
        // Guarda o TextWatcher na tag para removê-lo quando a view for reutilizada
        holder.editPercDescItemKit!!.tag = textWatcher

        //Verifica se a embalagem é nula e seta a visibilidade em Gone para não para o TextView em 0.
        if (itemKit.embalagemSelecionada != null) {
            holder.embalagemItemKit!!.text = itemKit.embalagemSelecionada!!.embalagem
            holder.embalagemItemKit!!.visibility = View.VISIBLE
        } else {
            holder.embalagemItemKit!!.visibility = View.GONE
        }

        // A field showing formataQuantidade(0.0), which is "0.00", is cleared on gaining focus so
        // the user types into an empty field; the clear passes through the watcher and stores 0.0.
        holder.editPercDescItemKit!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                isUpdating = false
                if (holder.editPercDescItemKit!!.text.toString() == formataQuantidade(0.0)) {
                    holder.editPercDescItemKit!!.text.clear()
                }
            }
        }

        holder.editPercDescItemKit!!.setOnEditorActionListener { v, actionId, event ->
            if (v == holder.editPercDescItemKit && actionId == EditorInfo.IME_ACTION_DONE) {
                val itemClicado = v.findViewById<View>(R.id.editDescKit) as EditText
                // The field stays disabled while the reload runs and is re-enabled in
                // finalizouRecalculo, which is called from onPostExecute on the UI thread.
                itemClicado.isEnabled = false
                // The task gets the Produto at this position as it is now; THREAD_POOL_EXECUTOR
                // lets reloads started from several rows run at the same time.
                AsyncTaskReloadItem(child.get(position), object : IFinalizouCarregamentoKit {
                    override fun finalizouRecalculo() {
                        itemClicado.isEnabled = true
                        notifyDataSetChanged()
                    }

                    override fun loadChild() {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // Returning false leaves the action unconsumed, so the EditText's default handling of
            // Done still runs.
            false
        }

        // The field is enabled and given a click handler only when CheckIfAccessIsGranted(200, 23)
        // returns false; otherwise its enabled state is whatever the layout or an earlier bind of
        // this recycled view left.
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 23)) {
            holder.editPercDescItemKit!!.isEnabled = true
            // A click focuses the field and asks the input method to show the soft keyboard
            // implicitly.
            holder.editPercDescItemKit!!.setOnClickListener { view ->
                (view.findViewById<View>(R.id.editDescKit) as EditText).requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view.findViewById<View>(R.id.editDescKit) as EditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        return convertView!!

    }

    fun formataQuantidade(valor: Double): String {
        val dfs = DecimalFormatSymbols(Locale.getDefault())
        dfs.decimalSeparator = '.'
        // Uses '.' as decimal separator in every locale, with at least two and at most twelve
        // decimals: 0.0 gives "0.00", 12.5 gives "12.50", 3.14159 gives "3.14159".
        val df = DecimalFormat("#0.00##########", dfs)
        return df.format(valor.toString().toDouble())
    }

    fun getListAdapter(): List<Produto> {
        return child
    }

    /**
     * Looks up the item's fixed-price policy from the current order in App.getPedido(): region,
     * payment plan with its average term truncated to Int, client, representative, supervisor,
     * branch and order origin, plus the item's codes and barcode.
     */
    fun carregarPrecoFixoItemCesta(item: Produto): PrecoFixo {
        return Produtos().CarregarPoliticaPrecoFixo(item.politicasComerciais,
                App.getPedido().getNumRegiao(), App.getPedido().getPlanoPagamento().getPrazoMedio().toInt(),
                App.getPedido().getPlanoPagamento().getCodigo(), App.getPedido().getCliente().getCodigo(),
                App.getPedido().getCliente().getCodigoPrincipal(), item.getCodigo(),
                item.getCodigoPrincipal(), App.getPedido().getRepresentante().getCodigo(),
                App.getPedido().getCliente().getPraca().getCodigo(),
                App.getPedido().getRepresentante().getSupervisor().getCodigo(),
                App.getPedido().getOrigemPedido(), App.getPedido().getCliente().getRamoAtividade().getCodigo(),
                App.getPedido().getFilial().getCodigo(), App.getPedido().getCliente().getCodigoRede(),
                App.getPedido().getCliente().getClasseVenda(), item.getCodigoBarras())
    }

    fun formatarDesconto(percentual: Double): Double {
        // Rounds to two places with ties away from zero; 33.3333 becomes 33.33.
        return round(percentual, 2, MidpointRounding.AWAY_FROM_ZERO)
    }

    fun calcularPrecoItemCesta(item: Produto) {
        // Recomputes the item's prices in place for its current quantidade against the current
        // order.
        selratia.android.BLL.Produtos().CalcularPrecosProduto(App.getPedido(), item,
                item.quantidade, true, true, false, false)
    }

    fun format(item: Produto): Double {
        return round(item.precoVenda * item.quantidade.toDouble(), 2, MidpointRounding.AWAY_FROM_ZERO)
    }

    /**
     * One task per Done press: it reprices a single Produto and reports to listener only after
     * child has been replaced.
     */
    inner class AsyncTaskReloadItem(val produto: Produto, private val listener: IFinalizouCarregamentoKit) : AsyncTask<Unit, Unit, List<Produto>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            taskExecutando = true
        }

        override fun doInBackground(vararg params: Unit?): List<Produto> {
            // The steps run in this order on the same Produto object: table prices, fixed-price
            // policy, kit price, then the discount recalculation.
            var itemRecalculado = produto
            definePrecoTabelaDoItem(itemRecalculado)
            // percDescontoInformado already holds the percentage typed in the field, e.g. 12.5.
            carregarPrecoFixo(itemRecalculado)
            calcularPrecoKit(itemRecalculado)
            // RecalcularPrecoProduto receives the item through a Holder, so the result is read
            // back from itemPedidoHolder.value rather than from produto.
            val itemPedidoHolder = Holder(itemRecalculado)

            try {
                // The recalculation is of type PercDesconto, driven by the typed percentage and
                // the item's own quantidade.
                selratia.android.BLL.Produtos.RecalcularPrecoProduto(App.getPedido(), itemPedidoHolder,
                    (itemPedidoHolder.value as Produto).quantidade,
                    produto.percDescontoInformado, 0.toDouble(), 0.toDouble(),
                    App.getPedido().getConfiguracoes().numCasasDecimaisVenda,
                    Holder(produto.percDescontoInformado), Holder(produto.quantidade.toDouble()),
                    selratia.android.BLL.Produtos.TipoRecalculoPreco.PercDesconto,
                            false, false, false)
                itemRecalculado = itemPedidoHolder.value as Produto
            } catch (e: Exception) {
                // On failure the item keeps the prices set by the three earlier steps and the task
                // still returns a list.
                Log.e("Recalculo", "Erro ao recalcular itens da cesta")

            }

            // A new list is built instead of changing child from this background thread; child is
            // replaced in onPostExecute. E.g. child [A, B, C] with produto B gives [A, B', C], B'
            // being the recalculated item.
            val copiaListaCompras: MutableList<Produto> = child.toMutableList()
            val indexOfItemRecalculado: Int = child.toMutableList().indexOf(produto)
            // indexOf compares with equals; when produto is not found it returns -1 and the copy
            // is returned unchanged.
            if (indexOfItemRecalculado > -1) {
                copiaListaCompras.removeAt(indexOfItemRecalculado)
                copiaListaCompras.add(indexOfItemRecalculado, itemRecalculado)
            }

            return copiaListaCompras
        }

        override fun onPostExecute(result: List<Produto>?) {
            super.onPostExecute(result)
            taskExecutando = false
            if (result != null) {
                child = result
                notifyDataSetChanged()
            }
            // Runs after child is replaced, so the listener's notifyDataSetChanged draws the new
            // list.
            listener.finalizouRecalculo()
        }

        fun definePrecoTabelaDoItem(item: Produto) {
            selratia.android.BLL.Produtos().listarPrecificacoesProduto(App.getPedido(), item,
                    item.codigoBarras)
        }

        fun carregarPrecoFixo(item: Produto) {
            item.politicasComerciais.setPoliticaPrecoFixo(carregarPrecoFixoItemCesta(item))
        }

        fun calcularPrecoKit(item: Produto) {
            calcularPrecoItemCesta(item)
        }
    }
}
