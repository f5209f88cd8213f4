/*
 * Shows, for one order, how far it meets each gift-campaign policy, as a sticky-header list in
 * which each policy is a section and each of its validation rules is a row. Header binding shows
 * the policy's code, description and validity range, and makes the icon open a detail screen. Item
 * binding runs a chain of configurar steps, and every figure they display comes from
 * valorAtendido. That value is read from the order totals, or summed over a filtered product list
 * by getValorAtendidoPor. valorRestante and the summary text and colour then compare it against
 * vlMin and vlMax, and all section lookups index the shared mPoliticas list.
 */
package selratia.android.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import org.zakariya.stickyheaders.SectioningAdapter
import selratia.android.App
import selratia.android.Entity.Consultas.PoliticaBrindeex
import selratia.android.Entity.Consultas.PoliticaBrindeex.PoliticaBrindeexValidacoes
import selratia.android.Entity.ItemGrupoDeCampanha
import selratia.android.Entity.Pedido
import selratia.android.Entity.produto.ProdutoBase
import selratia.android.R
import selratia.android.activities.ActConsultaPoliticasComBrindeexItens
import selratia.android.utilities.DateUtils
import selratia.android.utilities.formatarParaPeso
import selratia.android.utilities.formatarParaReal
import selratia.android.utilities.formatarPontuacao

/**
 * pedido supplies the totals and product list that every progress figure is measured from;
 * contexto is used for colour lookup and for starting the detail activity.
 */
class CampanhaDeBrindeProgressoAdapter(val contexto: Context, val pedido: Pedido) : SectioningAdapter() {

    /**
     * Section index maps directly to a position in this list, and each element's listValidacoes
     * gives that section's rows.
     */
    var mPoliticas: ArrayList<PoliticaBrindeex> = ArrayList()

    /**
     * Clears and refills the same list instance, keeping duplicates and order. An empty input
     * yields zero sections. No notify call is made here.
     */
    fun setPoliticas(politicas: List<PoliticaBrindeex>) {
        mPoliticas.clear()
        mPoliticas.addAll(politicas)
    }

    override fun getNumberOfSections(): Int {
        return mPoliticas.size
    }

    /**
     * Every section gets a header, even one whose policy has no validations; such a section shows
     * only its header.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    /**
     * One row per validation rule of the policy at this section.
     */
    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        return mPoliticas[sectionIndex].listValidacoes.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, itemType: Int): SectioningAdapter.ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.campanha_de_brinde_progresso_item, parent, false)
        // The bind methods cast to these nested holder types, so the holders created here must
        // stay of those classes.
        return ItensAdapterCampanha.ItemViewHolder(view)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, headerType: Int): SectioningAdapter.HeaderViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.campanha_de_brinde_progresso_header, parent, false)
        return ItensAdapterCampanha.HeaderViewHolder(view)
    }

    /**
     * Each configurar step recomputes valorAtendido on its own, so for filtered types the product
     * list is filtered about six times per row. The values stay consistent because pedido is read
     * the same way each time.
     */
    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemType: Int) {
        val brindeex = mPoliticas[sectionIndex]
        val politicaValidacao = brindeex.listValidacoes[itemIndex]
        val holder = viewHolder as ItensAdapterCampanha.ItemViewHolder
        configurarItemTipo(holder, politicaValidacao)
        configurarItemTipoCodigo(holder, politicaValidacao)
        configurarItemTipoDeMedida(holder, politicaValidacao)
        configurarItemValorMinimo(holder, politicaValidacao)
        configurarItemValorMaximo(holder, politicaValidacao)
        configurarValorAtendido(holder, politicaValidacao)
        configurarValorRestante(holder, politicaValidacao)
        configurarResumo(holder, politicaValidacao)
    }

    /**
     * Colour and text come from the same branch order, so a row never shows a label that disagrees
     * with its colour.
     */
    fun configurarResumo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        configurarCorResumo(holder, politicaValidacao)
        configurarTextoResumo(holder, politicaValidacao)
    }

    /**
     * Can be negative when the achieved value is above a positive vlMax; the unit format follows
     * tipoValor, e.g. VL as currency.
     */
    fun configurarValorRestante(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtValorRestante.text = getValorFormatado(
                politicaValidacao.tipoValor,
                valorRestante(politicaValidacao))
    }

    fun configurarValorAtendido(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtValorAtendido.text = getValorFormatado(
                politicaValidacao.tipoValor,
                valorAtendido(politicaValidacao))
    }

    /**
     * The label ends in ": " so that the code shown in txtTipoCodigo reads after it.
     */
    fun configurarItemTipo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtTipo.text = getTipo(politicaValidacao.tipo)
    }

    fun configurarItemTipoCodigo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtTipoCodigo.text = politicaValidacao.codigo.toString()
    }

    /**
     * Shows the unit the limits are measured in, independent of which products are filtered.
     */
    fun configurarItemTipoDeMedida(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtTipoMedidaTotal.text = getTipoValor(politicaValidacao.tipoValor)
    }

    /**
     * Uses the same unit format as the achieved value so the limits compare visually. A vlMax of
     * 0.0 is still printed as zero here, though the calculations treat it as no upper limit.
     */
    fun configurarItemValorMinimo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtValorMin.text = getValorFormatado(
                politicaValidacao.tipoValor,
                politicaValidacao.vlMin
        )
    }

    fun configurarItemValorMaximo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtValorMax.text = getValorFormatado(
                politicaValidacao.tipoValor,
                politicaValidacao.vlMax
        )
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder?, sectionIndex: Int, headerType: Int) {
        val brindeex = mPoliticas[sectionIndex]
        val holder = viewHolder as ItensAdapterCampanha.HeaderViewHolder
        configurarClickNoIcone(holder, brindeex)
        configurarDescricaoDoHeader(holder, brindeex)
        configurarDataDoHeader(brindeex, holder)
    }

    fun configurarClickNoIcone(holder: ItensAdapterCampanha.HeaderViewHolder, brindeex: PoliticaBrindeex) {
        // Both the card and the image inside it get the same listener, so a tap on either opens
        // the detail screen for this section's policy.
        holder.cdvIcone.setOnClickListener { abrirTelaDeBrindeCompleta(brindeex) }
        holder.imvIcone.setOnClickListener { abrirTelaDeBrindeCompleta(brindeex) }
    }

    fun configurarDescricaoDoHeader(holder: ItensAdapterCampanha.HeaderViewHolder, brindeex: PoliticaBrindeex) {
        holder.txtLinha1.text = "${brindeex.codBrex} - ${brindeex.descricao}"
    }

    fun configurarDataDoHeader(brindeex: PoliticaBrindeex, holder: ItensAdapterCampanha.HeaderViewHolder) {
        val data = getDataDoHeader(brindeex)
        holder.txtLinha2.text = data
    }

    /**
     * Both ends use day/month/year; the same string is reused as the vigency extra in
     * abrirTelaDeBrindeCompleta.
     */
    fun getDataDoHeader(brindeex: PoliticaBrindeex): String {
        return "De ${DateUtils.formataData(brindeex.dtInicio, "dd/MM/yyyy")} " +
                "a ${DateUtils.formataData(brindeex.dtFim, "dd/MM/yyyy")}"
    }

    /**
     * Passes the policy code, description and vigency as extras. Unlike the header, the
     * description extra carries a leading " - ".
     */
    fun abrirTelaDeBrindeCompleta(brindeex: PoliticaBrindeex) {
        // Abrir tela de brinde completa...
        contexto.startActivity(
                Intent(contexto, ActConsultaPoliticasComBrindeexItens::class.java).apply {
                    putExtra("COD_POLITICA_BRINDE", brindeex.codBrex)
                    putExtra("DESCRICAO_POLITICA_BRINDE", " - ${brindeex.descricao}")
                    putExtra("VIGENCIA_POLITICA_BRINDE", getDataDoHeader(brindeex))
                }
        )
    }

    //region Resumo
    fun configurarTextoResumo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.txtSituacaoResumo.text = textoDoResumo(politicaValidacao)
    }

    fun configurarCorResumo(holder: ItensAdapterCampanha.ItemViewHolder, politicaValidacao: PoliticaBrindeexValidacoes) {
        holder.lnlResumo.setBackgroundColor(corDoResumo(politicaValidacao))
    }

    /**
     * Checks run in order. Zero remaining wins first, then zero achieved or above a positive max
     * means not met, else partial. Examples: min 100, max 0, achieved 150 gives remaining 0, so
     * met. Min 100, max 200, achieved 250 gives remaining -50, so not met. Achieved 40 gives
     * remaining 60, so partial. Min 0 with achieved 0 gives remaining 0, and the first check wins.
     */
    fun textoDoResumo(politicaValidacao: PoliticaBrindeexValidacoes): String {
        val valorAtendido = valorAtendido(politicaValidacao)
        val valorRestante = valorRestante(politicaValidacao)
        if (valorRestante == 0.0) {
            // Campanha atendida
            return "Campanha atendida"
        } else if (valorAtendido == 0.0 || (valorAtendido > politicaValidacao.vlMax && politicaValidacao.vlMax > 0.0)) {
            // Campanha não atendida
            return "Campanha não atendida"
        } else {
            // Campanha parcialmente atendida
            return "Campanha parcialmente atendida"
        }
    }

    /**
     * Same branch order as textoDoResumo: blue for met, red for not met, orange for partial.
     */
    fun corDoResumo(politicaValidacao: PoliticaBrindeexValidacoes): Int {
        val valorAtendido = valorAtendido(politicaValidacao)
        val valorRestante = valorRestante(politicaValidacao)
        if (valorRestante == 0.0) {
            // Campanha atendida
            return ContextCompat.getColor(contexto, R.color.azul1A)
        } else if (valorAtendido == 0.0 || (valorAtendido > politicaValidacao.vlMax && politicaValidacao.vlMax > 0.0)) {
            // Campanha não atendida
            return ContextCompat.getColor(contexto, R.color.vermelho1A)
        } else {
            // Campanha parcialmente atendida
            return ContextCompat.getColor(contexto, R.color.laranja1A)
        }
    }
    //endregion

    //region Métodos de auxilio
    fun valorRestante(politicaValidacao: PoliticaBrindeexValidacoes): Double {
        // Result is positive below the minimum, 0.0 inside the range, and negative above a
        // positive maximum. With min 10 and max 20, achieved 5 gives 5, 15 gives 0, and 25 gives
        // -5. The middle branch returns the literal 0.0, which is what the exact == 0.0 checks in
        // the summary rely on.
        val valorAtendido = valorAtendido(politicaValidacao)
        return when {
            valorAtendido < politicaValidacao.vlMin -> {
                politicaValidacao.vlMin - valorAtendido
            }
            // A vlMax of 0.0 is treated as no upper limit, so anything at or above the minimum
            // counts as fully met.
            valorAtendido >= politicaValidacao.vlMin && (valorAtendido <= politicaValidacao.vlMax || politicaValidacao.vlMax == 0.0) -> {
                0.0
            }
            else -> {
                politicaValidacao.vlMax - valorAtendido
            }
        }
    }

    /**
     * VL, QT and PE read whole-order figures and ignore tipoValor; QT here is the number of
     * product lines, not units. The other types first pick matching products and then sum them in
     * the tipoValor unit. An unrecognised tipo yields 0.0, which the summary shows as not met
     * unless vlMin is 0.
     */
    fun valorAtendido(politicaValidacao: PoliticaBrindeexValidacoes): Double {
        return when (politicaValidacao.tipo) {
            "VL" -> pedido.valorTotal
            "QT" -> pedido.listProdutoBase.size.toDouble()
            "PE" -> pedido.pesoBruto
            "PP" -> {
                // Matches on the principal-product code stored with each product, so variants
                // sharing a principal all count.
                val listProdutoFiltrados = pedido.listProdutoBase.filter { produto ->
                    produto.codigosExtrasDoProduto.codProdutoPrincipal == politicaValidacao.codigo
                }
                getValorAtendidoPor(
                        tipoValor = politicaValidacao.tipoValor,
                        listProdutoBase = listProdutoFiltrados,
                        produtobrindeISembalagem = politicaValidacao.produtoBrindeIsEmbalagem
                )
            }
            "GP" -> {
                // A product counts when its code appears among the campaign group's items.
                val listProdutoFiltrados = pedido.listProdutoBase.filter { produto ->
                    verificarItemNoGrupoDeItens(produto.codigo, politicaValidacao.itensGrupoDeCampanha)
                }
                getValorAtendidoPor(
                        tipoValor = politicaValidacao.tipoValor,
                        listProdutoBase = listProdutoFiltrados,
                        produtobrindeISembalagem = politicaValidacao.produtoBrindeIsEmbalagem
                )
            }
            "S" -> {
                val listProdutoFiltrados = pedido.listProdutoBase.filter { produto ->
                    produto.codigosExtrasDoProduto.codSecao == politicaValidacao.codigo
                }
                getValorAtendidoPor(
                        tipoValor = politicaValidacao.tipoValor,
                        listProdutoBase = listProdutoFiltrados,
                        produtobrindeISembalagem = politicaValidacao.produtoBrindeIsEmbalagem
                )
            }
            "P" -> {
                // Matching by product code, or by packaging barcode when the rule has an auxiliary
                // code.
                val listProdutoFiltrados = filtrarListaProdutoPorCodigo(
                        produtos = pedido.listProdutoBase,
                        validacao = politicaValidacao
                )
                getValorAtendidoPor(
                        tipoValor = politicaValidacao.tipoValor,
                        listProdutoBase = listProdutoFiltrados,
                        produtobrindeISembalagem = politicaValidacao.produtoBrindeIsEmbalagem
                )
            }
            "F" -> {
                // Supplier filter compares the product's supplier code to the rule's codigo.
                val listProdutoFiltrados = pedido.listProdutoBase.filter { produto ->
                    produto.codigosExtrasDoProduto.codFornecedor == politicaValidacao.codigo
                }
                getValorAtendidoPor(
                        tipoValor = politicaValidacao.tipoValor,
                        listProdutoBase = listProdutoFiltrados,
                        produtobrindeISembalagem = politicaValidacao.produtoBrindeIsEmbalagem
                )
            }
            "D" -> {
                // Department filter works like the supplier and section filters, on
                // codDepartamento.
                val listProdutoFiltrados = pedido.listProdutoBase.filter { produto ->
                    produto.codigosExtrasDoProduto.codDepartamento == politicaValidacao.codigo
                }
                getValorAtendidoPor(
                        tipoValor = politicaValidacao.tipoValor,
                        listProdutoBase = listProdutoFiltrados,
                        produtobrindeISembalagem = politicaValidacao.produtoBrindeIsEmbalagem
                )
            }
            else -> 0.0
        }
    }

    fun filtrarListaProdutoPorCodigo(produtos: List<ProdutoBase>, validacao: PoliticaBrindeexValidacoes): List<ProdutoBase> {
        // Default filter keeps products whose own code equals the rule's codigo.
        var listRetorno = produtos.filter { produto -> produto.codigo == validacao.codigo }.toCollection(ArrayList())
        // Com código auxiliar, o filtro passa a ser pelo código de barras da embalagem selecionada
        if (validacao.codauxiliar != 0L) {
            // This replaces the code-based result entirely rather than narrowing it. Products with
            // no selected packaging yield null here and never match.
            listRetorno = produtos.filter { produto -> produto.embalagemSelecionada?.codBarras == validacao.codauxiliar }.toCollection(ArrayList())
        }
        return listRetorno
    }

    fun verificarItemNoGrupoDeItens(codProduto: Int, itensGrupoDeCampanha: List<ItemGrupoDeCampanha>): Boolean {
        // An empty group matches nothing, so the GP total becomes 0.0.
        return itensGrupoDeCampanha.any { item -> item.codItem == codProduto }
    }

    /**
     * Sums over the given products in the unit named by tipoValor. An empty list or an
     * unrecognised unit gives 0.0.
     */
    fun getValorAtendidoPor(tipoValor: String, listProdutoBase: List<ProdutoBase>, produtobrindeISembalagem: Boolean): Double {
        var valorAtendido = 0.0
        when (tipoValor) {
            "VL" -> {
                // Value is unit price times quantity per product, e.g. 3 at 2.50 adds 7.50.
                listProdutoBase.forEach { produtoBase ->
                    valorAtendido += produtoBase.precoVenda * produtoBase.quantidade
                }
            }
            "QT" -> {
                // Reads the branch setting from the global App.pedido rather than this adapter's
                // pedido. When both it and the rule's packaging flag are set, quantity is divided
                // by the packaging factor, so 24 units with factor 12 count as 2.
                listProdutoBase.forEach { produtoBase ->
                    valorAtendido += if (App.pedido.filial.isUtilizaVendaPorEmbalagem && produtobrindeISembalagem) {
                        (produtoBase.quantidade / produtoBase.fatorEmbalagem)
                    } else produtoBase.quantidade
                }
            }
            "PE" -> {
                // Weight is the per-unit weight times quantity.
                listProdutoBase.forEach { produtoBase ->
                    valorAtendido += produtoBase.codigosExtrasDoProduto.peso * produtoBase.quantidade
                }
            }
        }
        return valorAtendido
    }

    /**
     * Unknown units fall back to the same number formatting as QT.
     */
    fun getValorFormatado(tipoValor: String, valor: Double): CharSequence {
        return when (tipoValor) {
            "VL" -> {
                formatarParaReal(valor)
            }
            "QT" -> {
                formatarPontuacao(valor)
            }
            "PE" -> {
                formatarParaPeso(valor)
            }
            else -> {
                formatarPontuacao(valor)
            }
        }
    }
    //endregion

    //region Textos
    fun getTipo(tipo: String): String {
        // Unrecognised codes produce a sentence instead of a prefix, which then sits before the
        // code value.
        return when (tipo) {
            "P" -> "Produto: "
            "S" -> "Seção: "
            "F" -> "Fornecedor: "
            "D" -> "Departamento: "
            "GP" -> "Grupo de Produtos: "
            "PP" -> "Produto Principal: "
            "PE" -> "Peso Total: "
            "QT" -> "Quantidade Total: "
            "VL" -> "Valor Total: "
            else -> "Nenhuma validação para esse brinde"
        }
    }

    /**
     * Labels the unit of the limits; any other code reads as undefined.
     */
    fun getTipoValor(tipoValor: String): String {
        return when (tipoValor) {
            "PE" -> "Peso Total"
            "QT" -> "Quantidade Total"
            "VL" -> "Valor Total"
            else -> "Tipo não definido"
        }
    }
    //endregion

    class ItensAdapterCampanha {

        /**
         * Views are looked up once when the holder is created and reused on every rebind.
         */
        class HeaderViewHolder(view: View) : SectioningAdapter.HeaderViewHolder(view) {

            val txtLinha1: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_header_txt_linha1)
            val txtLinha2: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_header_txt_linha2)
            val cdvIcone: CardView = view.findViewById(R.id.campanha_de_brinde_progresso_header_cdv_icone)
            val imvIcone: ImageView = view.findViewById(R.id.campanha_de_brinde_progresso_header_imv_icone)

        }

        /**
         * Holds every view the item configurar steps write to, including the summary container
         * whose background carries the status colour.
         */
        class ItemViewHolder(view: View) : SectioningAdapter.ItemViewHolder(view) {

            val txtTipo: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_tipo)
            val txtTipoCodigo: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_tipo_codigo)
            val txtTipoMedidaTotal: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_tipo_medida_total)
            val txtValorMin: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_valor_min)
            val txtValorMax: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_valor_max)
            val lnlResumo: LinearLayout = view.findViewById(R.id.campanha_de_brinde_progresso_item_lnl_resumo)
            val txtSituacaoResumo: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_situacao_resumo)
            val txtValorAtendido: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_valor_atendido)
            val txtValorRestante: TextView = view.findViewById(R.id.campanha_de_brinde_progresso_item_txt_valor_restante)

        }
    }
}
