/*
 * Shows an expandable list in which each group row is a Fornecedor and each expanded group holds
 * one CabecalhoAgrupamentoFornecedor summary row followed by that group's Produto rows. Groups
 * load lazily: the first getChildrenCount call for a NAO_CARREGADO group starts
 * AsyncTaskListaCabecalhoProdutoFornecedor, which moves the group through CARREGANDO to CARREGADO
 * or ERRO. After each state change it calls back into notifyDataSetChanged, so the group row
 * switches between spinner, error icon and children. Product rows are bound by
 * ProdutoViewHolder.populate, which applies display flags read once in the constructor, formats
 * stock and prices, picks the name color, draws legend icons from a bit set and starts
 * TaskCarregarVendaMes for monthly quantities. The constructor needs a non-null App.getPedido(),
 * and the adapter keeps per-group expand state and the commission list across rows.
 */
package selratia.android.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.LinkedHashMap

import norvavan.android.Data.Utilities.Math.MidpointRounding
import norvavan.android.Data.Utilities.Math.round

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Fornecedores
import selratia.android.DAL.Produtos
import selratia.android.Entity.AgrupamentoFornecedor
import selratia.android.Entity.CabecalhoAgrupamentoFornecedor
import selratia.android.Entity.ComissaoDiferenciada
import selratia.android.Entity.Fornecedor
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto
import selratia.android.Entity.QuantidadeVendaMes
import selratia.android.R
import selratia.android.Services.Managers.FotosProdutoManager
import selratia.android.activities.ActPedidoTabelaImagens
import selratia.android.enums.LegendaProduto
import selratia.android.enums.TamanhoFonte
import selratia.android.fragments.FragPedidoTabela
import selratia.android.interfaces.AdapterAgrupadoI
import selratia.android.utilities.CadastroLegenda
import selratia.android.utilities.UtilImagemProduto

/**
 * Builds one AgrupamentoFornecedor per Fornecedor up front, so group positions match the order of
 * the list passed to the constructor for the adapter's whole life.
 */
class AdapterAgrupadoFornecedor : BaseExpandableListAdapter {
    /**
     * View type of the product rows. Child view types must lie in 0 until getChildTypeCount()
     * (here 0 and 1) so the list recycles headers only into headers and product rows only into
     * product rows.
     */
    private val PRODUTO = 1
    /**
     * View type of the summary row, which always sits at child position 0 of a loaded group.
     */
    private var CABECALHO = 0

    /**
     * Group wrappers in display order. Each one carries the Fornecedor, its load state, its
     * summary header and its product list. The background task writes these objects in place.
     */
    private lateinit var agrupamentoFornecedorLista: List<AgrupamentoFornecedor>

    val context: Context
    val fragPedidoTabela: FragPedidoTabela

    val adapterAgrupadoI: AdapterAgrupadoI
    val parametrosAdicionais: Bundle
    /**
     * Copied from the order configuration at construction. It selects the product row layout and
     * makes populate hide the monthly table, info block and expand icon.
     */
    private var layoutSimplicado = false
    /**
     * Layout resource that getChildView inflates for every product row, chosen once from
     * layoutSimplicado.
     */
    private var layoutProduto: Int = 0
    val preferences: SharedPreferences
    /**
     * Nullable Boolean that populate and the expand helpers unwrap with !!, so the configuration
     * lookup must yield a value.
     */
    val exibirQuantidadeVendaMes: Boolean?
    val tamanhoFonteDescricao: Int
    /**
     * Set from isExibeCampanhaPontos when an order exists, else false, and fixed for the adapter's
     * life.
     */
    private var validarLegendaPontos: Boolean = false
    /**
     * Stock threshold. When it is above 0 and a product's available stock exceeds it, populate
     * prints "Normal" instead of the number. At 0 or below every row shows the numeric stock.
     */
    val quantidadeMaximaEstoque: Int
    val vIsUsaNomeEcommerce: Boolean
    val vIsFieldVisible_PMC: Boolean
    val vIsFieldVisible_PF: Boolean
    val vIsFieldVisible_PercPF: Boolean
    val isNotifyPosProduct: Boolean
    val mostarColunaPVendaNoPreco: Boolean
    val mostarColunaPVendaSemImposto: Boolean
    val isBroker: Boolean
    val usaEstoquePrevisaoVendas: Boolean
    val mostrarCasasDecimaisVendaListagem: Boolean
    val numeroDeCasasDecimais: Int
    val exibirEstoqueBloqueado: Boolean
    val ocultarPrecoRevista: Boolean
    val exibirDescricao2: Boolean
    val ocultarEstoqueContabil: Boolean
    /**
     * Display flags fixed at construction: every bound row takes the same branch, so populate only
     * sets the visibility for the branch it can reach for some of these fields.
     */
    val exibirEmbalagemMaster: Boolean
    val ocultarPrecoVenda: Boolean
    val exibirCodigoDeBarras: Boolean
    val exibePrecoUnitarioListagem: Boolean
    val exibeInformacoesTecnicas: Boolean
    val exibirMarca: Boolean
    /**
     * Holds the inverse of isListProdFieldEstoque, so true means the available-stock line is
     * hidden.
     */
    val ocultarEstoqueDisponivel: Boolean
    val apresentarNumOriginal: Boolean
    val exibirCodigoDeFabirca: Boolean
    val ocultarEmbalagem: Boolean
    val exibirUnidadeDproduto: Boolean

    /**
     * Expand state of the monthly-sales block that the user picked by tapping, keyed by group
     * position (populate receives the group position, not the child position). Every product row
     * of a group therefore shares one entry. It lives on the adapter, so it survives view
     * recycling.
     */
    private var hashMapExibirInfExtras = LinkedHashMap<Int, Boolean>()
    /**
     * Commissions that populate passes to Produto.temComissaoDiferenciada when it picks legend
     * icons. Starts empty until setComissoesDiferenciadas is called.
     */
    private var arrayComissoesDiferenciadas: List<ComissaoDiferenciada> = ArrayList()

    /**
     * Reads every display flag once from App.getPedido() and App.getConfiguracoesPedido(). Most
     * reads use !!, so both must be non-null here, and later configuration changes reach the rows
     * only through a new adapter.
     */
    constructor(context: Context, fornecedores: List<Fornecedor>, parametrosAdicionais: Bundle, fragPedidoTabela: FragPedidoTabela, adapterAgrupadoI: AdapterAgrupadoI) {
        agrupamentoFornecedorLista = ArrayList(fornecedores.size)
        for (fornecedor in fornecedores) {
            (agrupamentoFornecedorLista as ArrayList<AgrupamentoFornecedor>).add(AgrupamentoFornecedor(fornecedor))
        }

        this.context = context
        this.fragPedidoTabela = fragPedidoTabela
        this.adapterAgrupadoI = adapterAgrupadoI
        this.parametrosAdicionais = parametrosAdicionais

        // Must be assigned before layoutProduto, which is derived from it on the next statement.
        this.layoutSimplicado = App.getPedido()!!.getConfiguracoes().isLayoutSimplicado()

        this.layoutProduto =
            if (this.layoutSimplicado) R.layout.adapter_pedido_tabela_simplificado else R.layout.adapter_pedido_tabela

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context)

        this.exibirQuantidadeVendaMes = Configuracoes.ObterConfiguracaoBoolean(
            OrigemConfiguracoes.SelraTia,
            "EXIBIR_VENDA_MES",
            false
        )

        // Font size for code and name comes from a private preferences file, defaulting to the
        // medium TamanhoFonte size. populate applies it only when it is above 0.
        this.tamanhoFonteDescricao = context.getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE)
            .getInt("tamanhoFonteDescricaprodutos", TamanhoFonte.Media.tamanho)

        // One of only two flags that guard against a missing order. Both fall back to false.
        this.validarLegendaPontos = App.getPedido() != null && App.getPedido()!!.getConfiguracoes().isExibeCampanhaPontos()

        this.quantidadeMaximaEstoque = App.getPedido()!!.getConfiguracoes().getQuantidaMaximaEstoque()

        this.vIsUsaNomeEcommerce = App.getPedido()!!.getConfiguracoes().isUsaNomeEcommerce()

        this.vIsFieldVisible_PMC =
            App.getPedido()!!.getConfiguracoes().isListProdUsaPmc()

        this.vIsFieldVisible_PF =
            App.getPedido()!!.getConfiguracoes().isListProdUsaPf()

        this.vIsFieldVisible_PercPF =
            App.getPedido()!!.getConfiguracoes().isListProdUsaPercPF()

        this.isNotifyPosProduct = App.getPedido()!!.getConfiguracoes().isGerarDadosPosProdutos()

        this.mostarColunaPVendaNoPreco =
            App.getPedido()!!.getConfiguracoes().isMostrarColunaPVendaNaListagem()

        this.mostarColunaPVendaSemImposto =
            App.getPedido()!!.getConfiguracoes().isMostrarColunaPvendaSemImposto()

        this.isBroker = App.getPedido() != null && App.getPedido()!!.isBroker()

        // Unlike most flags, this one and exibirEstoqueBloqueado come from
        // App.getConfiguracoesPedido() rather than the order's own configuration.
        this.usaEstoquePrevisaoVendas = App.getConfiguracoesPedido()!!.isUsaMetaPrevisaoVendas()

        this.mostrarCasasDecimaisVendaListagem =
            App.getPedido()!!.getConfiguracoes().isMostrarCasasDecimaisVendaListagem()

        this.numeroDeCasasDecimais =
            App.getPedido()!!.getConfiguracoes().getNumeroDeCasasDecimais()

        this.exibirEstoqueBloqueado = App.getConfiguracoesPedido()!!.isExibirEstoqueBloqueado()

        this.ocultarPrecoRevista = App.getPedido()!!.getConfiguracoes().isOcultarPrecoRevista()

        this.exibirDescricao2 = App.getPedido()!!.getConfiguracoes().isExibirDescricao2()

        this.ocultarEstoqueContabil =
            App.getPedido()!!.getConfiguracoes().isOcultarEstoqueContabil()

        this.exibirEmbalagemMaster =
            App.getPedido()!!.getConfiguracoes().isExibirEmbalagemMaster()

        this.ocultarPrecoVenda = App.getPedido()!!.getConfiguracoes().isOcultarPrecoVenda()

        this.exibirCodigoDeBarras =
            App.getPedido()!!.getConfiguracoes().isExibirCodigoDeBarras()

        this.exibePrecoUnitarioListagem =
            App.getPedido()!!.getConfiguracoes().isExibePrecoUnitarioListagem()

        this.exibeInformacoesTecnicas =
            App.getPedido()!!.getConfiguracoes().isExibeInformacoesTecnicas()

        this.exibirMarca = App.getPedido()!!.getConfiguracoes().isExibirMarca()

        // Negated so populate can test the hide case directly together with isBroker.
        this.ocultarEstoqueDisponivel =
            !App.getPedido()!!.getConfiguracoes().isListProdFieldEstoque()

        this.apresentarNumOriginal =
            App.getPedido()!!.getConfiguracoes().isApresentarNumOriginal()

        this.exibirCodigoDeFabirca =
            App.getPedido()!!.getConfiguracoes().isExibirCodigoDeFabirca()

        this.ocultarEmbalagem = App.getPedido()!!.getConfiguracoes().isOcultarEmbalagem()

        this.exibirUnidadeDproduto =
            App.getPedido()!!.getConfiguracoes().isExibirUnidadeDproduto()
    }

    /**
     * Replaces the list read by definirLegendas. Rows pick it up only when they are next bound, so
     * visible rows need a notifyDataSetChanged to show the new icon state.
     */
    fun setComissoesDiferenciadas(comissoesDiferenciadas: List<ComissaoDiferenciada>) {
        this.arrayComissoesDiferenciadas = comissoesDiferenciadas
    }

    /**
     * Child 0 is the group's summary header and child n is produtos[n - 1]. For example, with
     * three products, positions 1, 2 and 3 map to product indices 0, 1 and 2.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val agrupamentoFornecedor = agrupamentoFornecedorLista[groupPosition]

        return if (childPosition == 0) {
            agrupamentoFornecedor.cabecalhoAgrupamentoFornecedor
        } else {
            agrupamentoFornecedor.produtos[childPosition - 1]
        }
    }

    /**
     * Child ids are positions only. hasStableIds returns false, so the list does not rely on them
     * to track items across changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Must agree with getChild: position 0 is the header object and every other position is a
     * Produto, so the casts in the view holders hold.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        return if (childPosition == 0) {
            CABECALHO
        } else {
            PRODUTO
        }
    }

    override fun getChildTypeCount(): Int {
        return 2
    }

    /**
     * Inflates and tags a holder only when no recycled view is given. Because the list recycles
     * per view type, a recycled view's tag already holds the holder class that matches the child's
     * type.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var convertView = convertView
        var childViewHolder: ChildViewHolder

        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            if (getChildType(groupPosition, childPosition) == CABECALHO) {
                // Inflated with a null parent, so the row's root layout params come from the list
                // rather than the parent.
                convertView = inflater.inflate(R.layout.agrupamento_fornecedor_cabecalho, null)
                childViewHolder = CabecalhoViewHolder(convertView)
            } else {
                convertView = inflater.inflate(layoutProduto, null)
                // The holder receives the current product only to seed its field. populate
                // replaces it on every bind, so click listeners always act on the product last
                // bound to this view.
                childViewHolder = ProdutoViewHolder(convertView!!, getChild(groupPosition, childPosition) as Produto)
            }

            convertView!!.tag = childViewHolder
        } else {
            childViewHolder = convertView.tag as ChildViewHolder
        }

        // Passes the group position, not the child position. ProdutoViewHolder uses it as the key
        // for the shared expand state of the whole group.
        childViewHolder.populate(getChild(groupPosition, childPosition), groupPosition)

        return convertView
    }

    /**
     * Doubles as the lazy-load trigger. The first call for a NAO_CARREGADO group starts the
     * background load and returns 0 until the group reaches CARREGADO.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        val agrupamentoFornecedor = agrupamentoFornecedorLista[listPosition]

        if (agrupamentoFornecedor.estadoCarregamento == AgrupamentoFornecedor.State.NAO_CARREGADO) {
            // executeOnExecutor runs onPreExecute on the calling thread before returning, so the
            // state is already CARREGANDO when this method checks it again. Further calls during
            // the load therefore start no second task.
            try {
                val asyncTaskListaCabecalhoProdutoFornecedor =
                    AsyncTaskListaCabecalhoProdutoFornecedor(
                        agrupamentoFornecedor,
                        object : AsyncTaskListaCabecalhoProdutoFornecedor.AsyncAgrupamentoFornecedorCallback {
                            // Runs twice per load: from onPreExecute, to show the spinner, and
                            // from onPostExecute, to show children or the error state. The ERRO
                            // check can only match on the second call.
                            override fun atualizarView() {
                                this@AdapterAgrupadoFornecedor.notifyDataSetChanged()

                                if (agrupamentoFornecedorLista[listPosition].estadoCarregamento
                                    == AgrupamentoFornecedor.State.ERRO
                                ) {
                                    erroAgrupamentoFornecedor()
                                }
                            }
                        })

                asyncTaskListaCabecalhoProdutoFornecedor
                    .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        listPosition
                    )
            } catch (ignored: Exception) {
                // A failure to start the task is swallowed and the group is reset through reset().
                agrupamentoFornecedor.reset()
            }
        }

        // A loaded group with no products reports zero children, so not even its summary header
        // appears. Otherwise the count is products plus one, e.g. 5 products give 6 children.
        return if (agrupamentoFornecedor.estadoCarregamento == AgrupamentoFornecedor.State.CARREGADO && !agrupamentoFornecedor.produtos.isEmpty()) {
            agrupamentoFornecedorLista[listPosition].produtos.size + 1
        } else {
            0
        }
    }

    /**
     * Returns the plain Fornecedor, not its AgrupamentoFornecedor wrapper.
     */
    override fun getGroup(groupPosition: Int): Fornecedor {
        return agrupamentoFornecedorLista[groupPosition].fornecedor
    }

    override fun getGroupCount(): Int {
        return agrupamentoFornecedorLista.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Uses one layout for all groups. Each bind rewrites the label and both status indicators, so
     * a recycled group view carries no state from an earlier group.
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var convertView = convertView
        var fornecedorViewHolder: FornecedorViewHolder

        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.agrupamento_fornecedor_fornecedor, null)

            fornecedorViewHolder = FornecedorViewHolder(convertView)
            convertView!!.tag = fornecedorViewHolder
        } else {
            fornecedorViewHolder = convertView.tag as FornecedorViewHolder
        }

        val fornecedor = agrupamentoFornecedorLista[groupPosition]
        // Label built from the R.string.codigo_nome_fornecedor format with the supplier's codigo
        // and nome as its two arguments.
        fornecedorViewHolder.codigoNome.text = context.getString(
            R.string.codigo_nome_fornecedor,
            fornecedor.fornecedor.codigo,
            fornecedor.fornecedor.nome
        )

        // The spinner shows only while the group is CARREGANDO and the error icon only in ERRO. In
        // NAO_CARREGADO and CARREGADO both are gone.
        fornecedorViewHolder.loadingAgrupamentoFornecedor
            .visibility = if (fornecedor.estadoCarregamento
            == AgrupamentoFornecedor.State.CARREGANDO
        ) View.VISIBLE else View.GONE

        fornecedorViewHolder.erroAgrupamentoFornecedor
            .visibility = if (fornecedor.estadoCarregamento
            == AgrupamentoFornecedor.State.ERRO
        ) View.VISIBLE else View.GONE

        return convertView
    }

    /**
     * Ids are positions, so they are not stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Lets the list treat child rows as selectable. Product rows also set their own click and
     * long-click listeners.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Shows a fixed error dialog with a neutral OK button. A null button listener just dismisses
     * it. It is opened by the load callback when a group ends in ERRO and by a tap on the group's
     * error icon.
     */
    fun erroAgrupamentoFornecedor() {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.agrupamento_fornecedor_titulo_erro_carregar))
            .setMessage(context.getString(R.string.agrupamento_fornecedor_mensagem_erro_carregar))
            .setNeutralButton(context.getString(R.string.ok), null)
            .show()
    }

    /**
     * Holder
     */
    interface ChildViewHolder {
        /**
         * objeto is the value of getChild for the row, and position is the group position passed
         * by getChildView.
         */
        fun populate(objeto: Any, position: Int)
    }

    /**
     * Binds the summary row of a group. Each count goes into its own formatted string resource.
     */
    inner class CabecalhoViewHolder : ChildViewHolder {
        private var ideal: TextView

        private var idealPositivado: TextView

        private var totalSku: TextView

        private var totalSkuPositivado: TextView

        constructor(view: View) {
            ideal = view.findViewById(R.id.textViewIdeal)

            idealPositivado = view.findViewById(R.id.textViewIdealPositivado)

            totalSku = view.findViewById(R.id.textViewTotalSku)

            totalSkuPositivado = view.findViewById(R.id.textViewTotalSkuPositivado)
        }

        /**
         * The cast holds because this holder is only created and reused for child type CABECALHO,
         * whose getChild value is the group's cabecalhoAgrupamentoFornecedor.
         */
        override fun populate(objeto: Any, position: Int) {
            val cabecalhoAgrupamentoFornecedor = objeto as CabecalhoAgrupamentoFornecedor

            ideal.text = context.getString(
                R.string.agrupamento_fornecedor_ideal,
                cabecalhoAgrupamentoFornecedor.ideal
            )

            idealPositivado.text = context.getString(
                R.string.agrupamento_fornecedor_ideal_positivado,
                cabecalhoAgrupamentoFornecedor.idealPositivado
            )

            totalSku.text = context.getString(
                R.string.agrupamento_fornecedor_total_sku,
                cabecalhoAgrupamentoFornecedor.totalSku
            )

            totalSkuPositivado.text = context.getString(
                R.string.agrupamento_fornecedor_total_sku_positivado,
                cabecalhoAgrupamentoFornecedor.totalSkuPositivado
            )
        }
    }

    /**
     * Binds one product row. The view lookups happen once in init, and populate rewrites the row
     * for whatever Produto the recycled view now shows.
     */
    inner class ProdutoViewHolder(view: View, produto: Produto) : ChildViewHolder {
        private var produto: Produto
        private var layoutGeral: LinearLayout
        private var linearLayoutLegendas: LinearLayout

        private var txtCodigo: TextView
        private var txtNome: TextView
        private var lblEmbalagem: TextView
        private var txtEmbalagem: TextView
        private var lblUnidade: TextView
        private var txtUnidade: TextView
        private var txtValor: TextView
        private var lblValor: TextView
        private var txtMarca: TextView
        private var txtPMC: TextView
        private var txtPF: TextView
        private var txtPercPF: TextView
        private var txtCodFabrica: TextView
        private var txtCodBarras: TextView
        private var txtestDisponivel: TextView
        private var txtEstoqueBloqueado: TextView
        private var txtestcontabilDisponivel: TextView
        private var txtInfTecnicas: TextView
        private var txtValorUnit: TextView
        private var labelPrecoUnit: TextView
        private var txtMetaPrevista: TextView
        private var txtMetaAtingida: TextView
        private var txtPercAtingido: TextView
        private var txtEmbMaster: TextView
        private var txtDescricao2: TextView
        private var txtNumeroOriginal: TextView

        private var lLayoutMarca: LinearLayout
        private var lLayoutPMC: LinearLayout
        private var lLayoutPF: LinearLayout
        private var lLayoutPercPF: LinearLayout
        private var lLayoutCodFabrica: LinearLayout
        private var lLayoutCodBarras: LinearLayout

        private var linearPrecoVenda: LinearLayout
        private var linearEstoque: LinearLayout
        private var linearEstoqueContabil: LinearLayout
        private var txtLabelInfTecnicas: TextView

        private var linearLayoutNomeProduto: LinearLayout
        private var linearLayoutPrecoUnit: LinearLayout
        private var linearEstoqueBloqueado: LinearLayout
        private var linearLayoutEmbMaster: LinearLayout
        private var linearLayoutNumeroOriginal: LinearLayout

        private var imageViewMediaIndicator: ImageView

        private var appCompatImageViewExpand: AppCompatImageView
        val mRecyclerViewTotalMes: RecyclerView
        private var mLinearLayoutTotalMes: LinearLayout
        val txtHistorico: TextView
        val progressBar: MaterialProgressBar
        /**
         * The monthly-quantity task last started for this row, so a rebind can cancel it before
         * starting another.
         */
        private var taskVendaMes: TaskCarregarVendaMes? = null

        private var linearLayoutMetas: LinearLayout
        private var linearLayoutPercAting: LinearLayout
        private var linearLayoutDescricao2: LinearLayout

        /**
         * Nullable because it is looked up only when the LAYOUT_TABELA_SIMPLIFICADO setting is
         * true.
         */
        private var layoutInfoGerais: LinearLayout? = null

        private var lblCodFrabrica: TextView

        private var lblTextViewEst: TextView
        private var lblTextViewEstCont: TextView
        private var lblTextViewNumOrig: TextView
        private var lblTextViewEstBloq: TextView
        private var lblTextViewEmbMaster: TextView
        private var lblTextViewQtdVendaMes: TextView
        private var lblTextViewMeta: TextView
        private var lblTextViewAtigida: TextView

        init {
            this.produto = produto

            // A tap forwards the product's code, barcode, sequence and previously-inserted flag to
            // AdapterAgrupadoI. The flag was written by the last populate.
            view.setOnClickListener {
                adapterAgrupadoI
                    .onClickProdutoAgrupado(
                        this.produto.getCodigo(),
                        this.produto.getCodigoBarras(),
                        this.produto.getSequencia(),
                        this.produto.isPreviamenteInseridoPedido(),
                        true,
                        null, null
                    )
            }
            // A long tap also hands over the adapter's extra Bundle and context. Returning true
            // consumes the event, so no normal click follows.
            view.setOnLongClickListener {
                adapterAgrupadoI.onLongClickProduto(
                    this.produto,
                    parametrosAdicionais,
                    context
                )
                true
            }
            layoutGeral = view.findViewById(R.id.layout_geral)
            linearLayoutLegendas = view.findViewById(R.id.linearLayoutLegendas)
            txtCodigo = view.findViewById(R.id.textViewCodigo)
            txtNome = view.findViewById(R.id.textViewNome)

            lblEmbalagem = view.findViewById(R.id.lblEmbalagem)
            txtEmbalagem = view.findViewById(R.id.textViewEmbalagem)

            lblUnidade = view.findViewById(R.id.lblUnidade)
            txtUnidade = view.findViewById(R.id.textViewUnidade)

            txtValor = view.findViewById(R.id.textviewValor)
            lblValor = view.findViewById(R.id.lblValor)

            txtMarca = view.findViewById(R.id.textViewMarca)
            txtPMC = view.findViewById(R.id.textViewPMC)
            txtPF = view.findViewById(R.id.textViewPF)
            txtPercPF = view.findViewById(R.id.textViewPercPF)
            txtCodFabrica = view.findViewById(R.id.txtCodFabrica)
            txtCodBarras = view.findViewById(R.id.textViewCodBarras)
            txtestDisponivel = view.findViewById(R.id.textViewEstDisponivel)
            txtEstoqueBloqueado = view.findViewById(R.id.textViewEstBloqueado)
            txtestcontabilDisponivel = view.findViewById(R.id.textViewEstContabil)
            txtInfTecnicas = view.findViewById(R.id.textViewInfTecnicas)
            txtValorUnit = view.findViewById(R.id.textViewValorUnit)
            labelPrecoUnit = view.findViewById(R.id.labelPrecoUnit)
            txtMetaPrevista = view.findViewById(R.id.textViewMetaPrevista)
            txtMetaAtingida = view.findViewById(R.id.textViewMetaAtingida)
            txtPercAtingido = view.findViewById(R.id.textViewMetaPercAtingido)
            txtEmbMaster = view.findViewById(R.id.textViewEmbMaster)
            txtDescricao2 = view.findViewById(R.id.textViewDescricao2)
            txtNumeroOriginal = view.findViewById(R.id.textViewNumeroOriginal)

            lLayoutMarca = view.findViewById(R.id.lLayoutMarca)
            lLayoutPMC = view.findViewById(R.id.lLayoutPMC)
            lLayoutPF = view.findViewById(R.id.lLayoutPF)
            lLayoutPercPF = view.findViewById(R.id.lLayoutPercPF)
            lLayoutCodFabrica = view.findViewById(R.id.lLayoutCodFabrica)
            lLayoutCodBarras = view.findViewById(R.id.lLayoutCodBarras)
            linearPrecoVenda = view.findViewById(R.id.linearPrecoVenda)
            linearEstoque = view.findViewById(R.id.linearEstoque)
            linearEstoqueContabil = view.findViewById(R.id.linearEstoqueContabil)
            txtLabelInfTecnicas = view.findViewById(R.id.txtLabelInfTecnicas)
            linearLayoutNomeProduto = view.findViewById(R.id.linearLayoutNomeProduto)
            linearLayoutPrecoUnit = view.findViewById(R.id.linearLayoutPrecoUnit)
            linearEstoqueBloqueado = view.findViewById(R.id.linearEstoqueBloqueado)
            linearLayoutEmbMaster = view.findViewById(R.id.linearLayoutEmbMaster)
            linearLayoutNumeroOriginal = view.findViewById(R.id.linearLayoutNumeroOriginal)

            imageViewMediaIndicator = view.findViewById(R.id.imageViewMediaIndicator)

            appCompatImageViewExpand = view.findViewById(R.id.imgExpand)
            mRecyclerViewTotalMes = view.findViewById(R.id.list_qtd_mes)
            mLinearLayoutTotalMes = view.findViewById(R.id.table_qtd_mes)
            txtHistorico = view.findViewById(R.id.txtHistorico)
            progressBar = view.findViewById(R.id.progress)

            linearLayoutMetas = view.findViewById(R.id.linearLayoutMeta)
            linearLayoutPercAting = view.findViewById(R.id.linearLayoutPercAting)

            linearLayoutDescricao2 = view.findViewById(R.id.linearLayoutDescricao2)

            // layoutInfoGerais exists only when this setting is on. populate's simplified branch
            // unwraps it with !!, so it relies on this setting being true whenever
            // layoutSimplicado is.
            if (Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "LAYOUT_TABELA_SIMPLIFICADO",
                    false
                )!!
            ) {
                layoutInfoGerais = view.findViewById(R.id.layoutInfoGerais)
            }

            lblCodFrabrica = view.findViewById(R.id.lblCodFrabrica)

            lblTextViewEst = view.findViewById(R.id.lblTextViewEst)
            lblTextViewEstCont = view.findViewById(R.id.lblTextViewEstCont)
            lblTextViewNumOrig = view.findViewById(R.id.lblTextViewNumOrig)
            lblTextViewEstBloq = view.findViewById(R.id.lblTextViewEstBloq)
            lblTextViewEmbMaster = view.findViewById(R.id.lblTextViewEmbMaster)
            lblTextViewQtdVendaMes = view.findViewById(R.id.lblTextViewQtdVendaMes)
            lblTextViewMeta = view.findViewById(R.id.lblTextViewMeta)
            lblTextViewAtigida = view.findViewById(R.id.lblTextViewAtigida)
        }

        /**
         * Order matters in places: the previously-inserted flag is recomputed before the name
         * color is chosen, and image paths are stored on the product before the first one is
         * loaded.
         */
        override fun populate(objeto: Any, position: Int) {
            this.produto = objeto as Produto

            // A fresh horizontal LinearLayoutManager is attached on every bind.
            // TaskCarregarVendaMes later fills the same RecyclerView with an adapter.
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            mRecyclerViewTotalMes.layoutManager = layoutManager

            // The simplified layout drops the monthly table, the general info block and the expand
            // icon, and skips the monthly-sales task entirely.
            if (layoutSimplicado) {

                mLinearLayoutTotalMes.visibility = View.GONE

                layoutInfoGerais!!.visibility = View.GONE

                appCompatImageViewExpand.visibility = View.GONE
            } else {
                // Sets the monthly block's visibility and expand icon from the preferences and the
                // group's saved state before the task fills it.
                exibirInformacoesExtras(position)

                if (exibirQuantidadeVendaMes!!) {
                    // When no client is selected, code 0 is sent to the query.
                    var codCliente = 0

                    if (App.getCliente() != null) {
                        codCliente = App.getCliente()!!.getCodigo()
                    }
                    // Cancelling the previous task stops a slower result for the product last
                    // shown here from landing on this recycled row. A cancelled AsyncTask does not
                    // run onPostExecute.
                    taskVendaMes?.cancel(true)
                    taskVendaMes = TaskCarregarVendaMes(this)
                    taskVendaMes!!
                        .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            codCliente,
                            produto!!.getCodigo()
                        )

                    // Tocar no nome alterna a exibição das informações extras
                    linearLayoutNomeProduto.setOnClickListener(object : ItemClick(position) {
                        override fun onClick(pos: Int, view: View) {
                            // This listener is installed only when exibirQuantidadeVendaMes is
                            // true, so the call always takes the early branch of
                            // ocultarInformacoesExtra: the block stays visible and no state is
                            // saved.
                            ocultarInformacoesExtra(pos)
                        }
                    })
                } else {
                    // Without the monthly feature the name is not clickable and the block and
                    // expand icon stay hidden.
                    linearLayoutNomeProduto.setClickable(false)
                    mLinearLayoutTotalMes.visibility = View.GONE
                    appCompatImageViewExpand.visibility = View.GONE
                }

                if (exibirEmbalagemMaster) {
                    txtEmbMaster.text = produto!!.getEmbalagemMaster()
                } else {
                    linearLayoutEmbMaster.visibility = View.GONE
                }
            }

            // Stock shows only when the setting allows it and the order is not a broker order.
            if (!ocultarEstoqueDisponivel && !isBroker) {
                linearEstoque.visibility = View.VISIBLE
                // Example: with quantidadeMaximaEstoque 50, a stock of 80 shows "Normal" and a
                // stock of 30 shows the number.
                if (quantidadeMaximaEstoque > 0 && produto!!.getEstoqueDisponivel() > quantidadeMaximaEstoque) {
                    txtestDisponivel.text = "Normal"
                } else {
                    // The two branches differ only in the threshold above which a fixed
                    // placeholder string replaces the number. Below it, stock is rounded to one
                    // decimal with midpoints away from zero, so 12.25 becomes 12.3 before
                    // App.numFormat formats it.
                    if (App.getConfiguracoesPedido()!!.isNaoUtilizarMaskEstoque()) {
                        txtestDisponivel.text =
                            if (produto!!.getEstoqueDisponivel() > 9999999)
                                "99.99999"
                            else
                                App.numFormat
                                    .format(
                                        round(
                                            produto!!.getEstoqueDisponivel(),
                                            1,
                                            MidpointRounding.AWAY_FROM_ZERO
                                        )
                                    ).toString()
                    } else {
                        txtestDisponivel.text =
                            if (produto!!.getEstoqueDisponivel() > 99999)
                                "99.999"
                            else
                                App.numFormat
                                    .format(
                                        round(
                                            produto!!.getEstoqueDisponivel(),
                                            1,
                                            MidpointRounding.AWAY_FROM_ZERO
                                        )
                                    ).toString()
                    }
                }
            } else {
                linearEstoque.visibility = View.GONE
            }

            if (exibirEstoqueBloqueado) {
                // At most two decimals with the default locale's separator, e.g. 3.456 prints as
                // 3.46 and 5.0 prints as 5. Values above 99999 print as "+99999".
                txtEstoqueBloqueado.text =
                    if (produto!!.getEstoqueBloqueado() > 99999.00)
                        "+99999"
                    else
                        DecimalFormat("#.##").format(produto!!.getEstoqueBloqueado())

                linearEstoqueBloqueado.visibility = View.VISIBLE
            }

            if (exibirDescricao2) {
                txtDescricao2.text = produto!!.getDescricao2()

                linearLayoutDescricao2.visibility = View.VISIBLE
            }

            if (ocultarEstoqueContabil) {
                linearEstoqueContabil.visibility = View.GONE
            } else {
                linearEstoqueContabil.visibility = View.VISIBLE
                // The ledger stock shares the formatting of available stock: one decimal, and a
                // fixed placeholder above 99999.
                carregarEstoqueContabilLista(produto!!)
            }

            txtCodigo?.text = String.format("%d", produto!!.getCodigo())

            // The goal block appears only when the goal feature is on and the product has a
            // forecast or an achieved quantity above zero.
            if ((produto!!.getVolumePrevistoMeta() > 0 || produto!!.getQuantidadeAtingidaMeta() > 0) && usaEstoquePrevisaoVendas) {

                linearLayoutMetas.visibility = View.VISIBLE

                txtMetaPrevista.text = produto!!.getVolumePrevistoMeta().toString()

                txtMetaAtingida.text = produto!!.getQuantidadeAtingidaMeta().toString()

                // With no positive forecast the percentage line is made INVISIBLE, keeping its
                // space, and no division by zero happens.
                if (produto!!.getVolumePrevistoMeta() <= 0) {
                    linearLayoutPercAting.visibility = View.INVISIBLE
                } else {
                    if (produto!!.getQuantidadeAtingidaMeta() == 0.0) {
                        linearLayoutPercAting.visibility = View.VISIBLE

                        txtPercAtingido.text = String.format("%s%%", App.numFormatDecimals.format(0.toLong()))
                    } else {
                        linearLayoutPercAting.visibility = View.VISIBLE

                        // Achieved over forecast times 100, e.g. 30 achieved of 120 forecast gives
                        // 25, formatted by App.numFormatDecimals with a trailing percent sign.
                        txtPercAtingido.text =
                            String.format(
                                "%s%%", App.numFormatDecimals
                                    .format(produto!!.getQuantidadeAtingidaMeta() / produto!!.getVolumePrevistoMeta() * 100)
                            )
                    }
                }
            } else {
                linearLayoutMetas.visibility = View.GONE
            }
            if (txtNome != null) {

                txtNome.text = produto!!.getDescricao()

                // The existing-item check compares codes only. When the filter lists products per
                // packaging, it also compares the barcode, so different packagings of one code are
                // told apart.
                if (!App.getFiltroProdutos()!!.isListarProdPorEmbalagens()
                    && fragPedidoTabela != null
                ) {
                    produto!!
                        .setPreviamenteInseridoPedido(
                            App.getPedido() != null && App.getPedido()!!
                                .isProdutoExistente(produto!!.getCodigo())
                        )
                } else if (fragPedidoTabela != null) {
                    produto!!
                        .setPreviamenteInseridoPedido(
                            App.getPedido() != null
                                    && App.getPedido()!!.isProdutoExistente(
                                produto!!.getCodigo(),
                                produto!!.getCodigoBarras()
                            )
                        )
                }

                // Color priority is: already in the order (green), then no available stock outside
                // broker orders (red), then a non-empty pre-order color, then a captain-item color
                // of length 7 or 9, then black. Only the first match applies.
                if (produto!!.isPreviamenteInseridoPedido() && fragPedidoTabela != null) {

                    txtCodigo!!.setTextColor(context.resources.getColor(R.color.verde))

                    txtNome.setTextColor(context.resources.getColor(R.color.verde))
                } else if (produto!!.getEstoqueDisponivel() <= 0 && !isBroker) {

                    txtCodigo!!.setTextColor(Color.RED)

                    txtNome.setTextColor(Color.RED)
                } else if ("" != produto!!.getCorPrePedido()) {
                    // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB.
                    txtNome.setTextColor(Color.parseColor(produto!!.getCorPrePedido()))

                    txtCodigo!!.setTextColor(Color.parseColor(produto!!.getCorPrePedido()))
                } else if (produto!!.getCorItemCapitao() != null
                    && (produto!!.getCorItemCapitao()!!.length == 7 || produto!!
                        .getCorItemCapitao()!!.length == 9)
                ) {
                    txtNome.setTextColor(Color.parseColor(produto!!.getCorItemCapitao()))

                    txtCodigo!!.setTextColor(Color.parseColor(produto!!.getCorItemCapitao()))
                } else {
                    txtNome.setTextColor(context.resources.getColor(android.R.color.black))

                    txtCodigo!!.setTextColor(context.resources.getColor(android.R.color.black))
                }

                // Lets e-commerce names wrap to three lines. Because the flag is fixed per
                // adapter, rows never need the single-line setting restored.
                if (vIsUsaNomeEcommerce) {
                    txtNome.maxLines = 3
                    txtNome.isSingleLine = false
                }
            }

            if (txtCodFabrica != null && exibirCodigoDeFabirca) {
                txtCodFabrica.text = produto!!.getCodFabrica()

                lLayoutCodFabrica.visibility = View.VISIBLE
            } else {
                lLayoutCodFabrica.visibility = View.GONE
            }

            txtEmbalagem?.text = produto!!.getEmbalagem()

            // The package text is always set, and this flag only decides whether the text and its
            // label are shown.
            if (ocultarEmbalagem) {
                txtEmbalagem!!.visibility = View.GONE
                lblEmbalagem!!.visibility = View.GONE
            } else {
                txtEmbalagem!!.visibility = View.VISIBLE
                lblEmbalagem!!.visibility = View.VISIBLE
            }

            if (txtUnidade != null && lblUnidade != null) {
                if (exibirUnidadeDproduto) {
                    txtUnidade.visibility = View.VISIBLE
                    lblUnidade.visibility = View.VISIBLE
                } else {
                    txtUnidade.visibility = View.GONE
                    lblUnidade.visibility = View.GONE
                }
            }

            // A stored size of 0 or less keeps the layout's own text sizes.
            if (tamanhoFonteDescricao > 0) {
                txtCodigo!!.textSize = tamanhoFonteDescricao.toFloat()
                txtNome!!.textSize = tamanhoFonteDescricao.toFloat()
            }

            txtUnidade?.text = produto!!.getUnidade()

            // Price source priority: the tax-free sale column if enabled and above 0, then the
            // sale column if enabled and above 0, else getPrecoTabela. The row total and the
            // per-unit price always come from the same source.
            if (ocultarPrecoVenda) {
                linearPrecoVenda.visibility = View.GONE
            } else {
                linearPrecoVenda.visibility = View.VISIBLE
                if (txtValor != null) {
                    if (mostarColunaPVendaSemImposto &&
                        produto!!.getPrecoColunaPVendaSemImposto() != null &&
                        produto!!.getPrecoColunaPVendaSemImposto()!!.toDouble() > 0
                    ) {
                        // With fixed decimals the value is rounded to numeroDeCasasDecimais with
                        // midpoints away from zero, turned into text, and each "." replaced by
                        // ",". A rounded 12.346 shows as R$ 12,346.
                        if (mostrarCasasDecimaisVendaListagem) {
                            txtValor.text = ("R$ " + round(
                                produto!!
                                    .getPrecoColunaPVendaSemImposto()!!
                                    .toDouble(), numeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO
                            )).replace(".",",")
                            // Per-unit price is the price divided by obterQtUnitProduto, e.g.
                            // 24.00 over a unit quantity of 12 gives 2.00 before rounding.
                            txtValorUnit.text = ("R$ " + round(
                                produto!!
                                    .getPrecoColunaPVendaSemImposto()!!
                                    .toDouble() / obterQtUnitProduto(produto), numeroDeCasasDecimais,MidpointRounding.AWAY_FROM_ZERO
                            )).replace(".",",")
                        } else {
                            // Without fixed decimals both values go through App.currencyFormat
                            // instead.
                            txtValor.text = App.currencyFormat
                                .format(produto!!.getPrecoColunaPVendaSemImposto()!!.toDouble())
                            txtValorUnit.text = App.currencyFormat.format(
                                produto!!
                                    .getPrecoColunaPVendaSemImposto()!!
                                    .toDouble() / obterQtUnitProduto(produto)
                            )
                        }
                    } else if (mostarColunaPVendaNoPreco
                        && produto!!.getPrecoColunaPVenda() != null
                        && produto!!.getPrecoColunaPVenda()!!.toDouble() > 0
                    ) {
                        if (mostrarCasasDecimaisVendaListagem) {
                            txtValor.text = ("R$ " + round(
                                produto!!.getPrecoColunaPVenda()!!.toDouble(),
                                numeroDeCasasDecimais,
                                MidpointRounding.AWAY_FROM_ZERO
                            )).replace(".",",")
                            txtValorUnit.text = ("R$ " + round(
                                produto!!
                                    .getPrecoColunaPVenda()!!
                                    .toDouble() / obterQtUnitProduto(produto),
                                numeroDeCasasDecimais,
                                MidpointRounding.AWAY_FROM_ZERO
                            )).replace(".",",")
                        } else {
                            txtValor.text = App.currencyFormat.format(
                                produto!!.getPrecoColunaPVenda()!!.toDouble()
                            )
                            txtValorUnit.text = App.currencyFormat.format(
                                produto!!
                                    .getPrecoColunaPVenda()!!
                                    .toDouble() / obterQtUnitProduto(produto)
                            )
                        }
                    } else {
                        if (mostrarCasasDecimaisVendaListagem) {
                            txtValor.text = ("R$ "+
                                round(produto!!.getPrecoTabela(), numeroDeCasasDecimais, MidpointRounding.AWAY_FROM_ZERO)).replace(".",",")
                            txtValorUnit.text = ("R$ " +
                                round(
                                    produto!!.getPrecoTabela() / obterQtUnitProduto(produto),
                                    numeroDeCasasDecimais,
                                    MidpointRounding.AWAY_FROM_ZERO
                                )).replace(".",",")
                        } else {
                            txtValor.text = App.currencyFormat
                                .format(produto!!.getPrecoTabela())
                            txtValorUnit.text = App.currencyFormat.format(
                                produto!!.getPrecoTabela() / obterQtUnitProduto(produto)
                            )
                        }
                    }
                }
            }

            if (txtNumeroOriginal != null) txtNumeroOriginal.text = produto!!.getNumeroOriginal()

            // When unit prices are off, the same line shows the magazine price if it is above 0
            // and not hidden. That overwrites the txtValorUnit text set in the price block above.
            if (linearLayoutPrecoUnit != null) {
                if (exibePrecoUnitarioListagem) {
                    linearLayoutPrecoUnit.visibility = View.VISIBLE
                } else {
                    if (produto!!.getPrecoRevista() > 0) {
                        if (ocultarPrecoRevista) {
                            linearLayoutPrecoUnit.visibility = View.GONE
                            txtValorUnit.visibility = View.GONE
                        } else {
                            linearLayoutPrecoUnit.visibility = View.VISIBLE
                            // The label text is replaced here and not restored in the other
                            // branches.
                            labelPrecoUnit.text = "Preço da Revista: "
                            txtValorUnit.text = App.currencyFormat.format(produto!!.getPrecoRevista())
                        }
                    } else {
                        linearLayoutPrecoUnit.visibility = View.GONE
                    }
                }
            }

            if (lLayoutMarca != null) {
                if (exibirMarca) {
                    lLayoutMarca.visibility = View.VISIBLE

                    txtMarca?.text = produto!!.getMarca()
                } else {
                    lLayoutMarca.visibility = View.GONE
                }
            }

            // PMC needs the setting, an order whose branch uses medicine control, and a non-null
            // PMC on the product.
            if (vIsFieldVisible_PMC &&
                App.getPedido() != null &&
                App.getPedido()!!.getFilial() != null &&
                App.getPedido()!!.getFilial()!!.isUtilizaControleMedicamentos() &&
                produto!!.getPrecoMaximoConsumidor() != null
            ) {
                lLayoutPMC.visibility = View.VISIBLE

                if (txtPMC != null) {
                    txtPMC.text =
                        App.currencyFormat.format(produto!!.getPrecoMaximoConsumidor()!!.toDouble())
                }
            } else {
                lLayoutPMC.visibility = View.GONE
            }

            // The factory price has the same conditions as PMC, and the product type must also be
            // exactly "M" or "MA".
            if (vIsFieldVisible_PF &&
                App.getPedido() != null &&
                App.getPedido()!!.getFilial() != null &&
                App.getPedido()!!.getFilial()!!.isUtilizaControleMedicamentos() &&
                produto!!.getPrecoFabrica() != null &&
                (produto!!.getTipoMercadoria() == "M" || produto!!.getTipoMercadoria() == "MA")
            ) {
                lLayoutPF.visibility = View.VISIBLE

                if (txtPF != null) {
                    txtPF.text =
                        App.currencyFormat.format(produto!!.getPrecoFabrica()!!.toDouble())
                }
            } else {
                lLayoutPF.visibility = View.GONE
            }

            // A non-zero factory price is required because the percentage divides by it.
            if (vIsFieldVisible_PercPF &&
                App.getPedido() != null &&
                App.getPedido()!!.getFilial() != null &&
                App.getPedido()!!.getFilial()!!.isUtilizaControleMedicamentos() &&
                produto!!.getPrecoFabrica() != null &&
                produto!!.getPrecoFabrica()!!.toDouble() != 0.0
            ) {
                lLayoutPercPF.visibility = View.VISIBLE

                if (txtPercPF != null) {
                    // Share by which the table price is below the factory price. Factory 50 and
                    // table 40 give 0.2, shown as 20%. A table price above factory gives a
                    // negative value, e.g. factory 40 and table 50 give -25%.
                    val desc =
                        (produto!!.getPrecoFabrica()!!.toDouble() - produto!!.getPrecoTabela()) / produto!!.getPrecoFabrica()!!.toDouble()

                    txtPercPF.text =
                        String.format("%s%%", App.numFormat.format(desc * 100))
                }
            } else {
                lLayoutPercPF.visibility = View.GONE
            }

            if (exibirCodigoDeBarras) {
                lLayoutCodBarras.visibility = View.VISIBLE

                if (txtCodBarras != null) {
                    txtCodBarras.text = produto!!.getCodigoBarras().toString()
                }
            } else {
                lLayoutCodBarras.visibility = View.GONE
            }

            if (exibeInformacoesTecnicas) {
                txtLabelInfTecnicas.visibility = View.VISIBLE
                txtInfTecnicas.visibility = View.VISIBLE

                // A null technical text is shown as an empty string.
                txtInfTecnicas?.text =
                    if (produto!!.getInformacoesTecnicas() != null)
                        produto!!.getInformacoesTecnicas()
                    else ""
            } else {
                txtLabelInfTecnicas.visibility = View.GONE
                txtInfTecnicas.visibility = View.GONE
            }

            // Legend icons are rebuilt from scratch on every bind.
            configurarLegendas(produto!!)

            // The background marks products checked for multiple selection. Otherwise it is reset
            // to transparent so a recycled row does not keep the mark.
            if (produto!!.isCheckedParaMultSelecao()) {
                layoutGeral.setBackgroundColor(context.resources.getColor(R.color.verde_mult_select))
            } else {
                layoutGeral.setBackgroundColor(context.resources.getColor(R.color.transparente))
            }

            if (imageViewMediaIndicator != null) {
                // Image paths are looked up again on every bind and stored on the product. Only
                // the first path is loaded into the thumbnail, with ic_empty as placeholder.
                produto!!.setListaPathImagens(FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto!!.getCodigo().toLong()))

                if (produto!!.getListaPathImagens().size > 0) {
                    val file = produto!!.getListaPathImagens()[0]

                    Glide.with(context).load(file).apply(RequestOptions().placeholder(R.drawable.ic_empty)).into(imageViewMediaIndicator)

                    // The listener reads produto when tapped, so it follows the product last bound
                    // to this row.
                    imageViewMediaIndicator.setOnClickListener { exibirOpcoesDaImagemDproduto(produto!!) }
                    imageViewMediaIndicator.visibility = View.VISIBLE
                } else {
                    imageViewMediaIndicator.visibility = View.GONE
                }
            }
        }

        /**
         * Returns true when the monthly block ends up visible. It also sets the original-number
         * line from apresentarNumOriginal on each call.
         */
        fun exibirInformacoesExtras(position: Int): Boolean {
            // Global override read from default preferences, defaulting to true. When it is false
            // and the monthly feature is on, the block is always shown and the saved per-group
            // state is not read.
            val ocultarInfExtras = preferences.getBoolean(context.getString(R.string.ocultar_inf_extras), true)

            if (apresentarNumOriginal) {
                linearLayoutNumeroOriginal.visibility = View.VISIBLE
            } else {
                linearLayoutNumeroOriginal.visibility = View.GONE
            }

            if (exibirQuantidadeVendaMes!! && !ocultarInfExtras) {

                mLinearLayoutTotalMes.visibility = View.VISIBLE
                // Expand-more marks the visible state and expand-less the hidden one throughout
                // these helpers.
                appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp)

                return true
            }

            // A state saved by a tap for this group wins over the default. Without one,
            // pref_exibir_inf_extras decides, defaulting to shown.
            if (hashMapExibirInfExtras[position] != null) {
                if (hashMapExibirInfExtras[position]!!) {
                    mLinearLayoutTotalMes.visibility = View.VISIBLE
                    appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp)

                    return true
                } else {
                    mLinearLayoutTotalMes.visibility = View.GONE
                    appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp)
                }
            } else {
                if (preferences.getBoolean(context.getString(R.string.pref_exibir_inf_extras), true)) {
                    mLinearLayoutTotalMes.visibility = View.VISIBLE
                    appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp)

                    return true
                } else {
                    mLinearLayoutTotalMes.visibility = View.GONE
                    appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp)
                }
            }

            return false
        }

        /**
         * Toggles the block and records the result for the group. While the monthly feature is on,
         * it only forces the block visible and saves nothing.
         */
        fun ocultarInformacoesExtra(position: Int) {
            if (exibirQuantidadeVendaMes!!) {
                mLinearLayoutTotalMes.visibility = View.VISIBLE

                appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp)

                return
            }

            if (mLinearLayoutTotalMes.visibility == View.VISIBLE) {
                mLinearLayoutTotalMes.visibility = View.GONE
                appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_less_black_24dp)

                // Saved per group position, so the next bind of any row of that group through
                // exibirInformacoesExtras restores the choice.
                hashMapExibirInfExtras[position] = false
            } else {
                mLinearLayoutTotalMes.visibility = View.VISIBLE
                appCompatImageViewExpand.setImageResource(R.drawable.ic_expand_more_black_24dp)

                hashMapExibirInfExtras[position] = true
            }
        }

        fun carregarEstoqueContabilLista(produto: Produto) {
            txtestcontabilDisponivel.text =
                if (produto.getEstoqueContabilDisponivel() > 99999)
                    "99.999"
                else
                    App.numFormat
                        .format(
                            round(
                                produto.getEstoqueContabilDisponivel(),
                                1,
                                MidpointRounding.AWAY_FROM_ZERO
                            )
                        ).toString()
        }

        /**
         * A unit quantity of 0 is treated as 1 so the per-unit price divisions never divide by
         * zero. Other values, including negatives, pass through unchanged.
         */
        fun obterQtUnitProduto(produto: Produto): Double {
            return if (produto.getQtUnit() != 0.0) produto.getQtUnit() else 1.0
        }

        /**
         * Starts from an empty bit set and ORs in one flag per rule. Since OR is order-free and
         * each rule only adds bits, the order of these calls does not change the result.
         */
        fun configurarLegendas(produto: Produto) {
            var legendas = validarLegendaForaDeLinha(produto, 0)

            legendas = validarLegendaComDesconto(produto, legendas)

            legendas = validarLegendaCampanha(produto, legendas)

            legendas = validarLegendaPositivacao(produto, legendas)

            legendas = validarLegendaProdutoLancamento(produto, legendas)

            legendas = validarLegendaMultiplaEmbalagem(produto, legendas)

            legendas = validarLegendaCampanhaDescontoProgressivo(produto, legendas)

            definirLegendas(legendas, produto)
        }

        fun validarLegendaForaDeLinha(produto: Produto, legendas: Int): Int {
            var legendas = legendas

            // Case-sensitive exact match on obs2. A null value just fails the comparison.
            if ("FL" == produto.getObs2()) {
                legendas = legendas or LegendaProduto.FORA_DE_LINHA.valor
            }

            return legendas
        }

        fun validarLegendaCampanhaDescontoProgressivo(produto: Produto, legendaAtual: Int): Int {
            var legendaAtual = legendaAtual

            if (produto.isComCampanhaDescontoProgressivo()) {
                legendaAtual = legendaAtual or LegendaProduto.COM_CAMPANHA_DESCONTO_PROGRESSIVO.valor
            }

            return legendaAtual
        }

        fun validarLegendaComDesconto(produto: Produto, legendas: Int): Int {
            var legendas = legendas

            // The same COM_DESCONTO bit can also come from the campaign mask. OR merges both into
            // a single icon.
            if ("PR" == produto.getObs()) {
                legendas = legendas or LegendaProduto.COM_DESCONTO.valor
            }

            return legendas
        }

        fun validarLegendaCampanha(produto: Produto, legendas: Int): Int {
            var legendas = legendas

            // Only bit values 1, 2, 4, 32, 64 and 4096 of the mask are read, and other bits are
            // ignored. For example, a mask of 6 (2 and 4) adds COM_DESCONTO and COM_BRINDE.
            val campanhas = produto.getMskPoliticasComm()

            if (campanhas != 0) {
                if (campanhas and 1 != 0) {
                    legendas = legendas or LegendaProduto.DESCONTO_POR_QUANTIDADE.valor
                }

                if (campanhas and 2 != 0) {
                    legendas = legendas or LegendaProduto.COM_DESCONTO.valor
                }

                if (campanhas and 4 != 0) {
                    legendas = legendas or LegendaProduto.COM_BRINDE.valor
                }

                if (campanhas and 32 != 0) {
                    legendas = legendas or LegendaProduto.COM_CAMPANHA.valor
                }

                if (campanhas and 64 != 0) {
                    legendas = legendas or LegendaProduto.CAMPANHA_POR_PONTUACAO.valor
                }

                if (campanhas and 4096 != 0) {
                    legendas = legendas or LegendaProduto.POSSUI_SIMILARES.valor
                }
            }

            return legendas
        }

        fun validarLegendaPositivacao(produto: Produto, legendas: Int): Int {
            var legendas = legendas

            // Positivation codes 1, 2 and 0 each map to one flag, and any other code adds none.
            // Nothing is added when isNotifyPosProduct is off.
            if (isNotifyPosProduct) {
                if (produto.getPositivacao() == 1) {
                    legendas = legendas or LegendaProduto.POSITIVADO_NO_DIA.valor
                }

                if (produto.getPositivacao() == 2) {
                    legendas = legendas or LegendaProduto.POSITIVADO_NO_PERIODO.valor
                }

                if (produto.getPositivacao() == 0) {
                    legendas = legendas or LegendaProduto.NAO_POSITIVADO_NO_PERIODO.valor
                }
            }

            return legendas
        }

        fun validarLegendaProdutoLancamento(produto: Produto, legendas: Int): Int {
            var legendas = legendas

            if (produto.isLancamento()) {
                legendas = legendas or LegendaProduto.RECEM_CADASTRADO.valor
            }

            return legendas
        }

        fun validarLegendaMultiplaEmbalagem(produto: Produto, legendas: Int): Int {
            var legendas = legendas

            // Only more than one available packaging counts, so a value of 1 or 0 adds nothing.
            if (produto.getTotalEmbalagensDisponiveis() > 1) {
                legendas = legendas or LegendaProduto.COM_MULTIPLA_EMBALAGEM.valor
            }

            return legendas
        }

        /**
         * Icons are appended left to right in the order of these checks. The bit-driven block runs
         * only for values strictly between 0 and 4194304. The later checks read the product
         * directly or a single bit, so they run regardless of that range.
         */
        fun definirLegendas(legendas: Int, produto: Produto) {
            // Clears the icons of whatever product this recycled row showed before.
            linearLayoutLegendas.removeAllViews()

            if (legendas > 0 && legendas < 4194304) {
                if (LegendaProduto.FORA_DE_LINHA.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(5)))
                }

                if (LegendaProduto.DESCONTO_POR_QUANTIDADE.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(1)))
                }

                if (LegendaProduto.COM_DESCONTO.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(2)))
                }

                if (LegendaProduto.COM_BRINDE.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(3)))
                }

                if (LegendaProduto.COM_CAMPANHA.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(9)))
                }

                if (LegendaProduto.POSITIVADO_NO_DIA.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(6)))
                }

                if (LegendaProduto.POSITIVADO_NO_PERIODO.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(7)))
                }

                if (LegendaProduto.RECEM_CADASTRADO.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(8)))
                }

                if (LegendaProduto.COM_MULTIPLA_EMBALAGEM.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(10)))
                }

                if (LegendaProduto.POSSUI_SIMILARES.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(11)))
                }

                if (LegendaProduto.CAMPANHA_POR_PONTUACAO.valor and legendas != 0) {
                    linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(12)))
                }
            }

            // The progressive-discount icon is decided from the product itself, not from its bit
            // in legendas.
            if (produto.isComCampanhaDescontoProgressivo()) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(18)))
            }

            // Reads the adapter's commission list at bind time.
            if (produto.temComissaoDiferenciada(arrayComissoesDiferenciadas)) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(13)))
            }

            if (produto.getEstoqueDisponivel() > 0) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(14)))
            }

            // Same 7- or 9-character rule as the name color, so the captain icon appears exactly
            // when that color could be applied.
            if (produto.getCorItemCapitao() != null && (produto.getCorItemCapitao()!!.length == 7 || produto.getCorItemCapitao()!!.length == 9)
            ) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(15)))
            }

            // Unlike the "PR" and "FL" checks, this match ignores case.
            if ("OF".equals(produto.getObs(), ignoreCase = true)) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(16)))
            }

            if (LegendaProduto.NAO_POSITIVADO_NO_PERIODO.valor and legendas != 0) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(17)))
            }

            if (produto.getTipoMercadoria() == "M" || produto.isFornecedorEstrategico()) {
                linearLayoutLegendas.addView(novaLegenda(CadastroLegenda.getIconeLegendaProduto(4)))
            }
        }

        /**
         * Builds a small legend image capped at 15 by 15 pixels, keeping its aspect ratio, with 5
         * pixels of padding on each side.
         */
        fun novaLegenda(icone: Int): ImageView {
            val imageView = ImageView(context)
            imageView.setImageResource(icone)
            imageView.adjustViewBounds = true
            imageView.maxWidth = 15
            imageView.maxHeight = 15
            imageView.setPadding(5, 5, 5, 5)
            return imageView
        }

        fun exibirOpcoesDaImagemDproduto(produto: Produto) {
            val opcoes = arrayOf<CharSequence>("Abrir", "Compartilhar")

            val builder = AlertDialog.Builder(context)
            builder.setTitle("Opções da Imagem")
            builder.setIcon(R.drawable.ic_informacao)
            // Item index 0 opens the image screen and index 1 shares the image. Any other index
            // does nothing.
            builder.setItems(opcoes,
                DialogInterface.OnClickListener { dialog, item ->
                    when (item) {
                        0 -> abrirImagem(produto)

                        1 -> compartilharImagem(produto)
                    }
                })

            builder.show()
        }

        fun abrirImagem(produto: Produto) {
            val intent = Intent(context, ActPedidoTabelaImagens::class.java)
            // The screen receives only the product code under PRODUTO_KEY and finds the images on
            // its own.
            intent.putExtra("PRODUTO_KEY", produto.getCodigo())
            context.startActivity(intent)
            // startActivity returns before the new screen shows, so the flag is set before the
            // user can come back.
            App.naoRecarregarDadosAoVoltar = true
        }

        fun compartilharImagem(produto: Produto) {
            // Paths are looked up again rather than read from the product, so a photo removed
            // since binding falls into the empty case.
            val paths = FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(produto.getCodigo().toLong())

            if (paths.isEmpty()) {
                AlertDialog.Builder(context)
                    .setTitle("Compartilhar Imagem")
                    .setMessage("Nenhuma foto encontrada no aparelho")
                    .setIcon(R.drawable.ic_alerta)
                    .show()
            } else {
                // Only the first available photo is shared.
                val file = File(paths[0])
                UtilImagemProduto.compartilharImagem(file, context)
            }
        }

        /**
         * Captures the position when the listener is created, so the tap reports the group that
         * was bound at that moment. Subclasses override the two-argument onClick.
         */
        open inner class ItemClick(private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                onClick(position, view)
            }

            open fun onClick(pos: Int, view: View) {}
        }
    }

    /**
     * Fills one row's monthly-quantity list. The first parameter is the client code and the second
     * the product code, as passed by populate.
     */
    class TaskCarregarVendaMes(private val viewHolderItem: ProdutoViewHolder) :
        AsyncTask<Int, Void, ArrayList<QuantidadeVendaMes>>() {

        override fun onPreExecute() {
            super.onPreExecute()

            // Hides txtHistorico and shows the progress bar until the result arrives.
            viewHolderItem.txtHistorico.visibility = View.GONE
            viewHolderItem.progressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: Int?): ArrayList<QuantidadeVendaMes> {
            try {

                val produtos = Produtos()

                // Any failure yields an empty list, which onPostExecute handles like no data by
                // showing txtHistorico.
                return produtos.carregarQuantidadeVendidaMes(params[0]!!, params[1]!!)
            } catch (e: Exception) {
                return ArrayList()
            }
        }

        override fun onPostExecute(quantidadeVendaMes: ArrayList<QuantidadeVendaMes>) {
            super.onPostExecute(quantidadeVendaMes)

            viewHolderItem.progressBar.visibility = View.GONE

            // txtHistorico shows only when the list is empty. A new adapter is attached either
            // way, replacing the list of a previous product.
            if (quantidadeVendaMes.size == 0) {
                viewHolderItem.txtHistorico.visibility = View.VISIBLE
            } else {
                viewHolderItem.txtHistorico.visibility = View.GONE
            }

            val adpter = AdapterQuantidadeVendasProduto(quantidadeVendaMes)

            viewHolderItem.mRecyclerViewTotalMes.adapter = adpter
        }
    }

    /**
     * Group row views. The error icon reopens the error dialog when tapped.
     */
    inner class FornecedorViewHolder(view: View) {
        val codigoNome: TextView

        val loadingAgrupamentoFornecedor: ProgressBar

        val erroAgrupamentoFornecedor: ImageView

        init {
            codigoNome = view.findViewById(R.id.textViewCodigoNome)

            loadingAgrupamentoFornecedor = view.findViewById(R.id.progressBarLoadingAgrupamentoFornecedor)

            erroAgrupamentoFornecedor = view.findViewById(R.id.imageViewErroAgrupamentoFornecedor)
            erroAgrupamentoFornecedor.setOnClickListener {
                erroAgrupamentoFornecedor()
            }
        }
    }

    /**
     * Loads one group's summary header and product list off the main thread, recording progress in
     * the shared AgrupamentoFornecedor and reporting each stage through the callback.
     */
    class AsyncTaskListaCabecalhoProdutoFornecedor : AsyncTask<Int, Void, AgrupamentoFornecedor> {
        private var agrupamentoFornecedor: AgrupamentoFornecedor
        private var callback: AsyncAgrupamentoFornecedorCallback

        constructor(
            agrupamentoFornecedor: AgrupamentoFornecedor,
            callback: AsyncAgrupamentoFornecedorCallback
        ) : super() {
            this.agrupamentoFornecedor = agrupamentoFornecedor
            this.callback = callback
        }

        override fun onPreExecute() {
            super.onPreExecute()

            // Runs on the thread that called executeOnExecutor, before any background work, so the
            // spinner state is visible at once and getChildrenCount starts no duplicate task.
            agrupamentoFornecedor.estadoCarregamento = AgrupamentoFornecedor.State.CARREGANDO

            callback.atualizarView()
        }

        /**
         * Loads the header first and then the products. Any exception in either step leaves the
         * group in ERRO, and the header may already be stored when the product step fails.
         */
        override fun doInBackground(vararg listPosition: Int?): AgrupamentoFornecedor {

            try {
                val fornecedores = Fornecedores()
                val cabecalhoAgrupamentoFornecedor = try {
                    fornecedores
                        .obterCabecalhoFornecedor(
                            App.getPedido(),
                            agrupamentoFornecedor.fornecedor.codigo
                        )
                } finally {
                    // Disposed in finally so it is released even when obtaining the header throws.
                    fornecedores.Dispose()
                }

                agrupamentoFornecedor.cabecalhoAgrupamentoFornecedor = cabecalhoAgrupamentoFornecedor

                val produtos = selratia.android.BLL.Produtos()

                val filtro = App.getFiltroProdutos()!!
                val listaProdutos = try {
                    // The product filter is one object shared through App. Locking it while the
                    // supplier code is set and the list is read keeps parallel group loads on the
                    // thread pool from switching each other's supplier between those two steps.
                    synchronized(filtro) {
                        filtro.setCodFornec(agrupamentoFornecedor.fornecedor.codigo)

                        produtos.ListarProdutos(
                            filtro,
                            true
                        )
                    }
                } finally {
                    // Released even when listing fails. The exception still reaches the outer
                    // catch and sets ERRO.
                    produtos.Dispose()
                }

                agrupamentoFornecedor.produtos = listaProdutos

                // CARREGADO is set only after both header and products are stored, so getChild
                // never sees a loaded group without its data.
                agrupamentoFornecedor
                    .estadoCarregamento =
                        AgrupamentoFornecedor.State.CARREGADO
            } catch (e: Exception) {
                agrupamentoFornecedor
                    .estadoCarregamento =
                        AgrupamentoFornecedor.State.ERRO
            }

            return agrupamentoFornecedor
        }

        override fun onPostExecute(result: AgrupamentoFornecedor) {
            super.onPostExecute(result)

            // Back on the main thread, the callback refreshes the list and shows the error dialog
            // when the state is ERRO.
            callback.atualizarView()
        }

        interface AsyncAgrupamentoFornecedorCallback {
            /**
             * Called after each state change of the load, on the main thread.
             */
            fun atualizarView()
        }
    }
}
