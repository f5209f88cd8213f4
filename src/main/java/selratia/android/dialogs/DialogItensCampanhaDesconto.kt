/*
 * Shows a campaign's discount ranges, lets the user type product quantities in each, and inserts
 * the accepted products into the current order. newInstance sets up this same instance before it
 * is shown: it stores the arguments and callbacks, then filtrarLista builds one list of
 * zero-quantity product copies for each range. onViewCreated rebuilds that data if the fragment
 * was recreated, then wires the button and the expandable adapter. On click, validarItens checks
 * stock, range limits, products repeated across ranges and the branch's item limit, and only then
 * does salvarProdutos start the insert task.
 */
package selratia.android.dialogs

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.collection.LongSparseArray

import kotlin.Pair

import selratia.android.App
import selratia.android.BLL.CampanhasDesconto
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Fornecedores
import selratia.android.DAL.Produtos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.Exceptions.CampanhaDescontoException
import selratia.android.R
import selratia.android.adapters.CampanhaDescontoExpandableAdapter
import selratia.android.asynctask.AsyncTaskInserirProdutos
import selratia.android.asynctask.ProdutoCampanhaDescontoCallback

class DialogItensCampanhaDesconto : AppCompatDialogFragment(), ProdutoCampanhaDescontoCallback {
    /**
     * These flags are read once, when the fragment is constructed; isVendaEmbalagem reads the
     * current order's branch, so an order must already exist at that point.
     */
    private val isWinthor27 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_EMBALAGEM_CAMPANHA_3306", false)
    private val isMultiFaixa = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_MULT_FAIXA", false)
    private val isVendaEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().filial.codigo, "FIL_UTILIZAVENDAPOREMBALAGEM", false)

    private lateinit var adapter: CampanhaDescontoExpandableAdapter
    /**
     * Each pair holds one range and its own product copies; validarItens later reads the
     * quantities through the adapter's list.
     */
    lateinit var campanhaProdutos: List<Pair<CampanhaDesconto, List<Produto>>>

    var produtoCampanhaDescontoCallback: ProdutoCampanhaDescontoCallback? = null
    var dialogCampanhaDismissCallback: DialogCampanhaDismiss? = null

    /**
     * Despite its name, this configures and returns the receiver, so it must run before the dialog
     * is shown; otherwise onViewCreated loads the products itself.
     */
    fun newInstance(bundle: Bundle, mapProdutos: Map<Long, List<Produto>>,
                    produtoCampanhaDescontoCallback: ProdutoCampanhaDescontoCallback, dialogCampanhaDismissCallback: DialogCampanhaDismiss?): DialogItensCampanhaDesconto {
        this.arguments = bundle
        this.produtoCampanhaDescontoCallback = produtoCampanhaDescontoCallback
        this.dialogCampanhaDismissCallback = dialogCampanhaDismissCallback
        filtrarLista(mapProdutos)

        return this
    }

    private fun filtrarLista(itensCampanha: Map<Long, List<Produto>>) {
        val listaProdutosCampanha = mutableListOf<Produto>()

        itensCampanha.forEach { (_, value) ->
            listaProdutosCampanha.addAll(value)
        }

        //Criar uma lista de produtos sem códigos repetidos.
        val distinctList = listaProdutosCampanha.distinctBy { if (isVendaEmbalagem) it.codigoBarrasEmbalagem else it.codigo }
        val produtos = mutableListOf<Produto>()
        distinctList.forEach { produtos.add(it) }
        // The cast fails if the bundle has no "CampanhaDesconto" entry.
        val campanhaDesconto = arguments?.get("CampanhaDesconto") as CampanhaDesconto
        var intervalos = Produtos().carregarIntervalosCampanhaDesconto(campanhaDesconto.codigo)

        // The ranges are ordered by minimum quantity, so ranges loaded with minimums 10, 1 and 5
        // are shown as 1, 5, 10.
        if (intervalos.size > 1) {
            intervalos = intervalos.sortedBy { it.qtMinima }.toMutableList()
        }

        // Every range gets fresh copies with quantity 0, so a value typed in one range leaves the
        // same product in the other ranges untouched.
        campanhaProdutos = intervalos.map { desconto ->
            Pair(desconto, produtos.map { Produto.Copy(it).apply { quantidade = 0.0 } })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_itens_campanha_desconto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Recreated by the system, the dialog has only its arguments: it loads the campaign's
        // products again, as the campaign list does before opening it.
        if (!::campanhaProdutos.isInitialized) {
            val produtosBLL = selratia.android.BLL.Produtos()
            filtrarLista(produtosBLL.listarProdutosCampanhaDesconto(arguments?.get("CampanhaDesconto") as CampanhaDesconto, App.getPedido().filialRetiraSelecionada))
            // The BLL object is released as soon as the product map has been read.
            produtosBLL.Dispose()
        }
        bindView()
        populate()
    }

    private fun bindView() {
        requireView()
                .findViewById<Button>(R.id.adicionarItens)
                .setOnClickListener {
                    // Any rule that validarItens breaks is shown in an alert, and the dialog stays
                    // open so the user can correct the quantities.
                    try {
                        removerFocoFecharTeclado()

                        validarItens()
                    } catch (e: CampanhaDescontoException) {
                        showError(e.message)
                    }
                }
    }

    private fun populate() {
        adapter = CampanhaDescontoExpandableAdapter(requireContext(), campanhaProdutos, object : CampanhaDescontoExpandableAdapter.CampanhaDescontoExpandableAdapterListener {
            override fun onGroupCollapsed() {
                removerFocoFecharTeclado()
            }
        })

        val expandableListView = requireView()
                .findViewById<ExpandableListView>(R.id.expandableListView)

        expandableListView.setAdapter(this.adapter)
    }

    private fun removerFocoFecharTeclado() {
        view?.findFocus()?.let {
            it.clearFocus()
            App.HideSoftKeyboard(it)
        }
    }

    /**
     * Stops at the first broken rule by throwing, so nothing is inserted unless every range
     * passes.
     */
    @Throws(CampanhaDescontoException::class)
    private fun validarItens() {
        val itensFiltrados = mutableListOf<Produto>()
        val itens = adapter.campanhaProdutos

        itens.forEach { itemPar ->
            val campanhaDesconto = itemPar.first

            // This is the sum of the range's entered quantities in the units its limits use;
            // products left at 0 are not counted.
            var quantidadePermitida = 0.0
            itemPar.second.forEach { produto ->
                if (produto.quantidade > 0.0) {
                    // An entered quantity above the available stock rejects the whole batch and
                    // names the product.
                    if (produto.quantidade > produto.estoqueDisponivel) {
                        throw CampanhaDescontoException("Quantidade inválida!\n\n${produto.codigo} - ${produto.descricao}\n" +
                                "Quantidade informada: ${produto.quantidade}\n" +
                                "Estoque disponível: ${produto.estoqueDisponivel}")
                    }

                    // The inserted item is a copy, so the adapter's rows keep their own state if
                    // validation fails later.
                    val supportProduto = Produto.Copy(produto)

                    // Each item gets its own clone of the range, tagged with its product code. It
                    // also carries the list of all ranges and the range's discount as the applied
                    // one.
                    supportProduto.politicasComerciais.politicaCampanhaDesconto = campanhaDesconto.clone() as CampanhaDesconto
                    supportProduto.politicasComerciais.politicaCampanhaDesconto.codigoProduto = produto.codigo
                    supportProduto.politicasComerciais.listaCampanhasDesconto = itens.map { it.first }
                    supportProduto.percDescontoCalculado = campanhaDesconto.percDesconto

                    supportProduto.politicasComerciais.politicaCampanhaDesconto.adicionarIntervalo(campanhaDesconto.qtMinima, campanhaDesconto.qtMaxima, campanhaDesconto.percDesconto)
                    supportProduto.politicasComerciais.politicaCampanhaDesconto.percDescontoAplicado = campanhaDesconto.percDesconto

                    val campanhasDesconto = CampanhasDesconto()
                    // If the branch has a third combo for this campaign, its percentage replaces
                    // the range's percentage on the item.
                    supportProduto.politicasComerciais.comboContinuo = campanhasDesconto.carregarTerceiroCombo(App.getPedido().filial.codigo, campanhaDesconto.codigo)
                    campanhasDesconto.Dispose()

                    (supportProduto.politicasComerciais.comboContinuo)?.let {
                        supportProduto.percDescontoCalculado = it.percDesconto
                    }

                    val fornecedores = Fornecedores()
                    supportProduto.fornecedor = fornecedores.ObterFornecedorDoProduto(produto.codigo)
                    fornecedores.Dispose()

                    itensFiltrados.add(supportProduto)

                    // Example: with isWinthor27 on and packaging sale or multi-range on, a
                    // quantidadeEmbalagem of 24 with a selected packaging factor of 12 counts as
                    // 2. Without a selected packaging the factor defaults to 1. In every other
                    // case quantidadeEmbalagem counts as entered.
                    val quantidade = when {
                        isWinthor27 -> when {
                            isVendaEmbalagem -> produto.quantidadeEmbalagem / (produto.embalagemSelecionada?.fator ?: 1.0)
                            isMultiFaixa -> produto.quantidadeEmbalagem / (produto.embalagemSelecionada?.fator ?: 1.0)
                            else -> produto.quantidadeEmbalagem
                        }

                        else -> produto.quantidadeEmbalagem
                    }

                    quantidadePermitida += quantidade
                }
            }

            when {
                // Because && binds tighter than ||, this reads (total not 0 and below the minimum)
                // or (maximum set and total above it). Example: min 10, max 20, entries 4 and 3
                // give 7 and fail; an untouched range gives 0 and passes. A qtMaxima of 0 means
                // the range has no upper limit.
                quantidadePermitida != 0.0 &&
                        quantidadePermitida < campanhaDesconto.qtMinima ||
                        (campanhaDesconto.qtMaxima > 0.0 && quantidadePermitida > campanhaDesconto.qtMaxima) -> {

                    var msg: String
                    if (campanhaDesconto.qtMaxima > 0.0) {
                        msg = "Quantidade inválida para o intervalo!\n\nQuantidade mínima: ${campanhaDesconto.qtMinima}\nQuantidade máxima: ${campanhaDesconto.qtMaxima}\n"
                        msg += "Quantidade informada: $quantidadePermitida"
                    } else {
                        msg = "Quantidade inválida para o intervalo!\n\nQuantidade mínima: ${campanhaDesconto.qtMinima}\n"
                        msg += "Quantidade informada: $quantidadePermitida"
                    }

                    throw CampanhaDescontoException(msg)
                }
            }
        }

        // The grouping uses the same key as filtrarLista, so a product entered in two ranges forms
        // a group of two and is rejected.
        val quantities = itensFiltrados.groupBy { if (isVendaEmbalagem) it.codigoBarrasEmbalagem else it.codigo }
        val duplicados = quantities.filter { it.value.size > 1 }

        when {
            duplicados.isEmpty() -> {
                val produtosBLL = Produtos()

                // The item limit is only checked when the branch sets a positive maximum. Example:
                // 48 items already in the order plus 3 from the campaign exceed a maximum of 50,
                // so nothing is inserted.
                if (App.getPedido().filial.numeroMaximoItensNF > 0) {
                    val totalItensNoPedido: Double = produtosBLL.getNumItensProdutosNoPedido(App.getPedido().numRegiao)
                    val totalItensCampanha: Double = itensFiltrados.size.toDouble()

                    if (totalItensNoPedido + totalItensCampanha > App.getPedido().filial.numeroMaximoItensNF) {
                        // The BLL object is released here because the throw skips the rest of the
                        // method.
                        produtosBLL.Dispose()
                        throw CampanhaDescontoException(requireContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido,
                                App.getPedido().filial.numeroMaximoItensNF))
                    }
                }

                salvarProdutos(itensFiltrados)
            }

            else -> {
                val msg = StringBuilder()
                msg.append("Um produto não pode ser inserido em intervalos diferentes!").appendln()

                duplicados.forEach { entry ->
                    val itens = entry.value
                    // Collects one line per range the repeated product was entered in, using the
                    // min-max text when the range has a maximum and the min-only text otherwise.
                    val faixasMsg = StringBuilder()
                    msg.appendln()

                    itens.forEach { item ->
                        val faixa = if (item.politicasComerciais.politicaCampanhaDesconto.qtMaxima > 0.0) {
                            context?.getString(R.string.faixa_campanha_min_max_desconto,
                                    item.politicasComerciais.politicaCampanhaDesconto.qtMinima,
                                    item.politicasComerciais.politicaCampanhaDesconto.qtMaxima)
                        } else {
                            context?.getString(R.string.faixa_campanha_min_desconto,
                                    item.politicasComerciais.politicaCampanhaDesconto.qtMinima)
                        }

                        faixasMsg.append(faixa).appendln()
                    }

                    // Every item in a group shares the grouping key, so the first item names the
                    // product.
                    val codigo = itens[0].codigo
                    val descricao = itens[0].descricao

                    msg.append("$codigo - $descricao\n\n").append(
                            faixasMsg)
                }

                throw CampanhaDescontoException(msg.toString())
            }
        }
    }

    /**
     * The generic text covers exceptions that carry no message.
     */
    private fun showError(message: String?) {
        AlertDialog.Builder(requireContext())
                .setTitle("Erro ao adicionar")
                .setMessage(message ?: "Falha ao adicionar os itens da campanha.")
                .setNeutralButton("Ok", null)
                .create()
                .show()
    }

    private fun salvarProdutos(itensFiltrados: List<Produto>) {
        // prepara as configurações para inserção
        val parameters = HashMap<String, Boolean>()
        // These flags tell the insert task that the items come from a discount campaign, keep
        // their entered quantities, and may be inserted partially.
        parameters["INSERIR_VIA_CAMPANHA_DESCONTO"] = true
        parameters["MANTER_QUANTIDADE"] = true
        parameters["INSERIR_PARCIAL"] = true

        val produtosSupport = LongSparseArray<Produto>()
        itensFiltrados.forEach {
            // Items are keyed by packaging barcode when it is positive and by product code
            // otherwise; a second item with the same key replaces the first.
            produtosSupport.put(if (it.codigoBarrasEmbalagem > 0L) it.codigoBarrasEmbalagem else it.codigo.toLong(), it)
        }

        // The insert runs on the shared thread pool rather than the serial executor. The task
        // receives the activity, the order, the items, this dialog and the flags.
        AsyncTaskInserirProdutos(activity, App.getPedido(), produtosSupport, dialog, parameters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    interface DialogCampanhaDismiss {
        fun callbackDialogCampanha()
    }

    /**
     * These callback methods do no work of their own. Each forwards to the callback given in
     * newInstance and does nothing if none was set.
     */
    override fun mostraCarregando() {
        produtoCampanhaDescontoCallback?.mostraCarregando()
    }

    override fun finalizarCarregando() {
        produtoCampanhaDescontoCallback?.finalizarCarregando()
    }

    override fun abreDialogProdutoCampanhaDesconto(result: MutableMap<Long, List<Produto>>, campanhaDesconto: CampanhaDesconto) {
        produtoCampanhaDescontoCallback?.abreDialogProdutoCampanhaDesconto(result, campanhaDesconto)
    }

    override fun abreDialogErroProdutoCampanhaDesconto(title: String, sb: StringBuilder) {
        produtoCampanhaDescontoCallback?.abreDialogErroProdutoCampanhaDesconto(title, sb)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
