/*
 * Shows a kit product in a dialog and inserts its child items into the current order
 * (`App.getPedido()`) for the quantity the user types. `open` stores the kit and shows the dialog.
 * `onCreateView` binds the views and starts `AsyncTaskLoadKit`, which reloads the kit into
 * `oProduto` and `oProdutoRef` and then calls `loadChild`. That runs `AsyncTaskReloadKitAberto`,
 * which reprices the kit and each basket item, then swaps `listChildKit` and the adapter on the
 * main thread. The fields are read and written from background tasks and UI callbacks alike, and
 * every reload depends on `oProdutoRef`, which only the load task sets. Pressing Add recalculates
 * once more and inserts the children only if that recalculation succeeds.
 */
package selratia.android.dialogs

import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.collection.LongSparseArray
import androidx.fragment.app.FragmentManager

import kotlin.math.max
import kotlin.math.min

import norvavan.android.Data.Utilities.Holder

import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Produtos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo
import selratia.android.Exceptions.BLLGeneralException
import selratia.android.R
import selratia.android.adapters.AdapterChildKit
import selratia.android.asynctask.AsyncTaskInserirProdutos
import selratia.android.interfaces.IFinalizouCarregamentoKit

class DialogKitOpen : AppCompatDialogFragment(), TextWatcher, View.OnClickListener, IFinalizouCarregamentoKit {

    /**
     * Tag passed to `show`, so the fragment manager can find this dialog.
     */
    val TAG = "KITOPEN"
    lateinit var listView: ListView
    lateinit var nameKit: TextView
    lateinit var btnAdicionar: Button
    lateinit var oProduto: Produto
    lateinit var oProdutoRef: Holder<Produto>
    lateinit var editTextQuantidadeKit: EditText
    lateinit var adapterChildKit: AdapterChildKit
    /**
     * Holds the items from the last successful reload, and the next reload carries their discounts
     * over.
     */
    var listChildKit = mutableListOf<Produto>()
    /**
     * Kit quantity typed by the user; an empty field counts as 1.
     */
    var quantidadeDesejada: Int = 1
    /**
     * Decimal places for sale prices, chosen in `bindView` from the order configuration.
     */
    var vNumCasasDecimaisVenda: Int = 2
    /**
     * Same holder instances are handed to every kit-level recalculation.
     */
    val vPercDesconto = Holder(0.0)
    val vQuantidade = Holder(0.0)
    /**
     * Set just before the field's text is rewritten from inside `onTextChanged`, so the nested
     * callback that the rewrite fires returns at once instead of looping.
     */
    var isUpdating: Boolean = false
    // Avaliado no uso, pois oProduto só é definido depois da construção do diálogo
    val vCalculaSobrePF: Boolean get() = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
            "CALCULAR_DESCONTO_SOBRE_PR_FAB","N") == "S" && App.getPedido().filial.isUtilizaControleMedicamentos && oProduto.precoFabrica != null
            && (oProduto.tipoMercadoria == "M" || oProduto.tipoMercadoria == "MA")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_kit_open, container, false)
        // Recreated by the system, the dialog has no kit (only open sets it): it closes, and the
        // product's row opens it again on request.
        if (!this::oProduto.isInitialized) {
            dismiss()
            return view
        }
        bindView(view)
        AsyncTaskLoadKit(ProgressDialog(context), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        return view
    }

    /**
     * Reached when `AsyncTaskLoadKit` finishes, because the dialog passes itself as that task's
     * listener.
     */
    override fun loadChild() {
        loadListChild()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle()

    }


    /**
     * Runs after `onTextChanged` and sets the quantity again; an empty field falls back to 1.
     */
    override fun afterTextChanged(p0: Editable?) {
        if (p0!!.isEmpty()){
            quantidadeDesejada = 1
        }else{
            quantidadeDesejada = p0.toString().toInt()
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * When characters are added (count > before) with non-blank text, the value is only read.
     * Deletions and replacements instead write the same text back and restore the cursor. The
     * `isUpdating` flag makes the callback fired by that rewrite return early.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isUpdating) {
            isUpdating = false
            return
        }
        if (s!!.isNotEmpty()) {
            if (count > before && s.trim() != "") {
                isUpdating = false
            } else {
                isUpdating = true
                editTextQuantidadeKit.setText(s.toString())
                // Keeps the cursor inside the text, e.g. start 5 on "12" puts it at 2.
                editTextQuantidadeKit.setSelection(max(0, min(start, s.length)))
            }
            quantidadeDesejada = s.toString().toInt()
        }
        else {
            quantidadeDesejada = 1
        }
    }


    override fun onClick(v: View?) {
        adicionarProdutos()
    }

    /**
     * Must run after `oProduto` is set, since it writes the kit name from it.
     */
    fun bindView(view: View) {
        nameKit = view.findViewById(R.id.txtKitName)
        editTextQuantidadeKit = view.findViewById(R.id.editQuantidadeKit)
        listView = view.findViewById(R.id.listChildKit)
        // With `FOCUS_AFTER_DESCENDANTS`, row views can take focus first, and the list itself is
        // kept unfocusable.
        listView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        listView.clearFocus()
        listView.isFocusable = false
        editTextQuantidadeKit.setText("$quantidadeDesejada")
        editTextQuantidadeKit.addTextChangedListener(this)
        // A display setting of 0 falls back to the sale setting, e.g. display 0 and sale 4 gives
        // 4.
        vNumCasasDecimaisVenda = if (App.getPedido().configuracoes.numCasasDecimaisExibicao == 0) {
            App.getPedido().configuracoes.numCasasDecimaisVenda
        } else {
            App.getPedido().configuracoes.numCasasDecimaisExibicao
        }
        btnAdicionar =  view.findViewById(R.id.btnAdicionarProdutosKitOpen)
        btnAdicionar.setOnClickListener(this)
        // Stays disabled until the first reload's `onPostExecute` enables it, so Add cannot run
        // before the children are priced.
        btnAdicionar.isEnabled = false
        nameKit.text = oProduto.descricao

        // Ao confirmar a quantidade, recalcula os itens do kit
        editTextQuantidadeKit.setOnEditorActionListener{ view, actionId, event ->
            if (view == editTextQuantidadeKit && EditorInfo.IME_ACTION_DONE == actionId){
                // Locks the field while recalculating. The callback unlocks it on success, and the
                // failure branch in `onPostExecute` unlocks it otherwise.
                editTextQuantidadeKit.isEnabled = false
                AsyncTaskReloadKitAberto(ProgressDialog(context), true, object : IFinalizouCarregamentoKit{
                    override fun finalizouRecalculo() {
                        editTextQuantidadeKit.isEnabled = true
                    }

                    override fun loadChild() {
                    }

                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // Returning false leaves the action unconsumed, so the default IME handling still
            // runs.
            false
        }

    }

    /*
    Recarrega a lista de itens do kit com os preços recalculados.
    */
    fun loadListChild(){
        // Passes no callback, so nothing runs after the list is refreshed except enabling Add.
        AsyncTaskReloadKitAberto(ProgressDialog(context), true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Called from background threads; the returned pricing object replaces the basket item in the
     * new list.
     */
    @Throws(BLLGeneralException::class)
    fun getPrecificacaoProduto(produto: Produto): Produto {
        return Produtos().listarPrecificacoesProduto(App.getPedido(), produto, produto.codigoBarras)
    }

    /**
     * Use this instead of `show`, since `onCreateView` needs `oProduto` set first.
     */
    fun open(fragment: FragmentManager, produto: Produto) {
        oProduto = produto
        show(fragment, TAG)
    }

    /**
     * Only applies when the fragment is shown as a dialog; an embedded fragment has none.
     */
    fun setTitle() {
        if (dialog != null) {
            var title = "Adicionar"
            dialog!!.setTitle(title)
        }
    }

    /**
     * Recalculates with the current quantity first, and `adicionarKitAberto` runs only from the
     * success callback.
     */
    fun adicionarProdutos(){
        AsyncTaskReloadKitAberto(ProgressDialog(context), true, object: IFinalizouCarregamentoKit{
            override fun loadChild() {
            }

            override fun finalizouRecalculo() {
                adicionarKitAberto()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Marks the order as holding an open kit, then tags each adapter item with the kit's code
     * before handing them to insertion.
     */
    fun adicionarKitAberto(){
        val parametros = getParametros()
        val listaFihlos = LongSparseArray<Produto>()
        App.getPedido().setContemKitAberto(true)
        val listAdapter = adapterChildKit.getListAdapter()
        for (prod in listAdapter){
            prod.kitOpen = true
            prod.codigoKit = oProduto.codigo
            // The packaging barcode is the key when positive, else the product code, e.g. barcode
            // 0 and code 123 gives key 123; a repeated key overwrites the earlier item.
            val id = if (prod.codigoBarrasEmbalagem > 0) prod.codigoBarrasEmbalagem else prod.codigo.toLong()
            listaFihlos.put(id, prod)
        }
        AsyncTaskInserirProdutos(activity, App.getPedido(), listaFihlos, dialog, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * A new map is built for each insertion, with these fixed flags for
     * `AsyncTaskInserirProdutos`.
     */
    fun getParametros(): HashMap<String, Boolean>{
        val map = HashMap<String, Boolean>()
        map["INSERIR_VIA_CAMPANHA_DESCONTO"] = false
        map["MANTER_QUANTIDADE"] = true
        map["INSERIR_PARCIAL"] = true
        map["MANTER_DESCONTO"] = true
        map["MANTER_PRECO"] = true
        return map
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Loads the kit's full record from the data layer for the order's branch, region, payment term
     * and representative.
     */
    inner class AsyncTaskLoadKit(private val progressDialog: ProgressDialog, private val listener: IFinalizouCarregamentoKit): AsyncTask<Unit, Unit, Holder<Produto>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setCancelable(false)
            progressDialog.isIndeterminate = true
            progressDialog.setMessage("Carregando Informações do Kit..")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: Unit?): Holder<Produto> {
            val mPedido = App.getPedido()
            // The boolean flag is true with the triple key on and truncation off, or when the
            // kit's code equals `codigoProdutoSemCadastro` (a null setting counts as 0).
            oProduto = selratia.android.DAL.Produtos().CarregarProduto(mPedido.filial, mPedido.numRegiao, mPedido.planoPagamento.indicePrazo, 
                    oProduto.codigo, 0, mPedido.configuracoes.isUsarChaveTriplaPCPEDI && !mPedido.configuracoes.isTruncarItemPedido 
                            || (mPedido.configuracoes.codigoProdutoSemCadastro ?: 0) == oProduto.codigo, 
                    mPedido.configuracoes.numCasasDecimaisVenda, mPedido.representante.codigo, mPedido.representante.isReStringeFornecedores, 
                    mPedido.filial.isUtilizaEstoqueDepositoFechado, mPedido.configuracoes.codigoDistribuicao, 
                    oProduto.codigoBarras, false, mPedido.isBroker )
            // The first assignment of `oProdutoRef`, which the reload task reads.
            oProdutoRef = Holder(oProduto)
            return oProdutoRef
        }

        override fun onPostExecute(result: Holder<Produto>?) {
            super.onPostExecute(result)
            // Starts the item reload before closing this progress dialog; the reload shows its
            // own.
            listener.loadChild()
            progressDialog.dismiss()
        }
    }

    /**
     * Reprices the kit for `quantidadeDesejada` and rebuilds the child list. `ativarButton`
     * enables Add afterwards, and `callBack` runs only when no item failed.
     */
    inner class AsyncTaskReloadKitAberto(private val progressDialog: ProgressDialog, private val ativarButton: Boolean, private val callBack: IFinalizouCarregamentoKit?): AsyncTask<Unit, Unit, MutableList<Produto>>() {

        /**
         * Written in the background and read in `onPostExecute` of the same instance.
         */
        private var falhaRecalculo = false

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setCancelable(false)
            progressDialog.isIndeterminate = true
            progressDialog.setMessage("Recalculando itens...")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: Unit?): MutableList<Produto> {
            if (ativarButton) {
                // `doInBackground` runs off the main thread, so the message change is posted to
                // the UI thread.
                activity?.runOnUiThread { progressDialog.setMessage("Buscando itens...") }
            }
            val mPedido = App.getPedido()

            // Recalculates by quantity, with the total as price times quantity, e.g. 12.50 × 3 =
            // 37.50; `oProduto` is then read back from the holder.
            Produtos.RecalcularPrecoProduto(mPedido, oProdutoRef, quantidadeDesejada.toDouble(), oProduto.percDesconto, 
                    oProduto.precoVenda, (oProduto.precoVenda.times(quantidadeDesejada)), vNumCasasDecimaisVenda, vPercDesconto, vQuantidade, 
                    Produtos.TipoRecalculoPreco.Quantidade, vCalculaSobrePF, oProduto.isItemBonificado, false)
            oProduto = oProdutoRef.value

            val listTemp = mutableListOf<Produto>()
            val listItensKit = selratia.android.DAL.Produtos().listarProdutosDentroDaCesta(oProduto.codigo)
            for(prod in listItensKit){
                // Basket quantities are per kit, e.g. 2 per kit with quantity 3 gives 6.
                prod.quantidade *= quantidadeDesejada.toDouble()
                // Not empty if any previous item had a discount; on the first reload the list is
                // empty, so the else branch is taken.
                val listReposta = listChildKit.filter { i ->
                    i.percDesconto != 0.0 }
                if(listReposta.isNotEmpty()){
                    // An item missing from the previous list takes no discount.
                    val itensDoMesmoProduto = listChildKit.filter { it.codigo == prod.codigo }
                    // The stored fraction is scaled to percent, e.g. 0.05 becomes 5.0, and it is
                    // taken from the first previous item with the same code.
                    val percDescontoInformado = (itensDoMesmoProduto.firstOrNull()?.percDesconto ?: 0.0) * 100.0
                    val produtoTemp = getPrecificacaoProduto(prod)
                    produtoTemp.percDescontoInformado = percDescontoInformado
                    produtoTemp.politicasComerciais.politicaPrecoFixo = carregarPrecoFixoItemCesta(produtoTemp)
                    calcularPrecoItemCesta(produtoTemp)
                    val holder = Holder<Produto>(produtoTemp)
                    try {
                        // Reprices by discount percentage. A failure skips this item, marks the
                        // task failed and moves on to the next one.
                        Produtos.RecalcularPrecoProduto(mPedido, holder, holder.value.quantidade, produtoTemp.percDescontoInformado, 0.0, 0.0,
                                mPedido.configuracoes.numCasasDecimaisVenda, Holder(produtoTemp.percDescontoInformado),
                                Holder(produtoTemp.quantidade), Produtos.TipoRecalculoPreco.PercDesconto, false, false, false)
                        listTemp.add(holder.value)
                    }catch(er: Exception){
                        Log.e("Recalculo", "Erro ao recalcular itens da cesta")
                        falhaRecalculo = true
                    }

                }else{
                    val produtoTemp = getPrecificacaoProduto(prod)
                    produtoTemp.politicasComerciais.politicaPrecoFixo = carregarPrecoFixoItemCesta(prod)
                    calcularPrecoItemCesta(produtoTemp)
                    // Only items whose pricing brings a discount are recalculated; others are
                    // added as priced.
                    if(produtoTemp.percDescontoInformado != 0.0){
                        try {
                            val holder = Holder<Produto>(produtoTemp)
                            Produtos.RecalcularPrecoProduto(mPedido, holder, holder.value.quantidade, produtoTemp.percDescontoInformado, 0.0,
                                    0.0, mPedido.configuracoes.numCasasDecimaisVenda,
                                    Holder(produtoTemp.percDescontoInformado), Holder(produtoTemp.quantidade),
                                    Produtos.TipoRecalculoPreco.PercDesconto, false, false, false)
                            listTemp.add(holder.value)
                        }catch(er: Exception){
                            Log.e("Recalculo", "Erro ao recalcular itens da cesta")
                            falhaRecalculo = true
                        }

                    }else{
                        listTemp.add(produtoTemp)
                    }
                }
            }
            return listTemp
        }

        @Throws(BLLGeneralException::class)
        fun calcularPrecoItemCesta(produto: Produto) {
            // Runs the price calculation on the item for its already multiplied quantity.
            Produtos().CalcularPrecosProduto(App.getPedido(), produto, produto.quantidade, true, true, false, false)
        }

        /**
         * Looks up the item's fixed-price policy for the current order's customer, region, payment
         * plan, representative and branch.
         */
        fun carregarPrecoFixoItemCesta(produto: Produto): PrecoFixo {
            return selratia.android.DAL.Produtos().CarregarPoliticaPrecoFixo(produto.politicasComerciais, App.getPedido().numRegiao,
                    App.getPedido().planoPagamento.prazoMedio.toInt(), App.getPedido().planoPagamento.codigo, App.getPedido().cliente.codigo,
                    App.getPedido().cliente.codigoPrincipal, produto.codigo, produto.codigoPrincipal, App.getPedido().representante.codigo,
                    App.getPedido().cliente.praca.codigo, App.getPedido().representante.supervisor.codigo,
                    App.getPedido().origemPedido, App.getPedido().cliente.ramoAtividade.codigo, App.getPedido().filial.codigo,
                    App.getPedido().cliente.codigoRede, App.getPedido().cliente.classeVenda, produto.codigoBarras)
        }

        override fun onPostExecute(result: MutableList<Produto>?) {
            super.onPostExecute(result)
            if(result != null){
                // A null result keeps the previous list, but the adapter is still rebuilt.
                listChildKit = result
            }
            adapterChildKit = AdapterChildKit(activity!!.applicationContext, listChildKit)
            listView.adapter = adapterChildKit
            if (ativarButton) {
                btnAdicionar.isEnabled = true
                btnAdicionar.visibility = View.VISIBLE
            }
            // On failure the callback is skipped, so Add inserts nothing and the quantity field is
            // unlocked here instead.
            if (falhaRecalculo) {
                Toast.makeText(activity, "Erro ao recalcular itens do kit", Toast.LENGTH_LONG).show()
                editTextQuantidadeKit.isEnabled = true
            } else {
                callBack?.finalizouRecalculo()
            }

            progressDialog.dismiss()
        }
    }

    /**
     * Left empty, because the dialog is only a listener for `AsyncTaskLoadKit`, which calls
     * `loadChild`.
     */
    override fun finalizouRecalculo() {
    }
}
