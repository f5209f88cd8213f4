/*
 * Shows the details of a progressive-discount campaign for the current order's customer, loading
 * its data through a chain of background tasks before filling the screen. onCreate starts the
 * highest-tier lookup, and each callback stores its result in a field and starts the next task:
 * tier, campaign, added products, sale total, discount total, then atualizarView. The
 * item-accelerator list is fetched beside the campaign load rather than in the chain.
 * atualizarView reads every lateinit field set earlier in the chain, so it must only run after the
 * last callback. A null tier or campaign stops the chain with a non-cancelable dialog that closes
 * the activity.
 */
package selratia.android.activities

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.text.SimpleDateFormat
import java.util.Date

import norvavan.android.Data.Utilities.Math
import norvavan.android.Data.Utilities.Math.MidpointRounding
import selratia.android.App
import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.BLL.Configuracoes
import selratia.android.Entity.CampanhaDescontoProgressivo
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa
import selratia.android.Entity.ItemAcelerador
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto
import selratia.android.Entity.TipoCampanha
import selratia.android.R
import selratia.android.adapters.AdapterDetalhesCampanhaProgressiva
import selratia.android.asynctask.AsyncListarProdutosCampanhaProgressivoItemAcelerador
import selratia.android.asynctask.AsyncObterCampanhaDescontoProgressivo
import selratia.android.asynctask.AsyncObterMaiorFaixaCampanhaDescontoProgressivo
import selratia.android.asynctask.AsyncObterProdutosAdicionadosCampanhaDescontoProgressivo
import selratia.android.asynctask.AsyncObterValorTotalDescontoCampanhaDescontoProgressivo
import selratia.android.asynctask.AsyncObterValorTotalVendaCampanhaDescontoProgressivo
import selratia.android.utilities.CampanhaDescontoProgressivoUtil

class ActCampanhaDescontoProgressivo :
    AppCompatActivity(),
    AsyncObterMaiorFaixaCampanhaDescontoProgressivo.FaixaCampanhaDescontoProgressivoCallback,
    AsyncObterCampanhaDescontoProgressivo.CampanhaDescontoProgressivoCallback,
    AsyncObterProdutosAdicionadosCampanhaDescontoProgressivo.ProdutosCampanhaDescontoProgressivoCallback,
    AsyncObterValorTotalVendaCampanhaDescontoProgressivo.ValorTotalVendaCampanhaDescontoProgressivoCallback,
    AsyncObterValorTotalDescontoCampanhaDescontoProgressivo.ValorTotalDescontoCampanhaDescontoProgressivoCallback,
    AsyncListarProdutosCampanhaProgressivoItemAcelerador.CampanhaDescontoProgressivoItemAceleradorCallback {
    /**
     * Set from the tier callback before carregarCampanha reads its campaign code; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var faixaCampanhaDescontoProgressivo: CampanhaDescontoProgressivoFaixa
    lateinit var campanhaDescontoProgressivo: CampanhaDescontoProgressivo
    /**
     * Each pair holds a product and the discount percentage applied to it, consumed by
     * calcularValorDesconto.
     */
    lateinit var pairProdutosDescontoCampanhaDescontoProgressivo: List<Pair<Produto, Double>>
    /**
     * Nullable because the total callbacks may deliver null, which replaces the 0.0 default; the
     * isAtingiu checks dereference these with !!.
     */
    var valorTotalVendaCampanhaDescontoProgressivo: Double? = 0.0
    var valorTotalDescontoCampanhaDescontoProgressivo: Double? = 0.0
    /**
     * Filled by the accelerator callback only when it delivers a non-null list; otherwise it keeps
     * its previous value.
     */
    var pairListaProdutoItemA: List<Pair<ItemAcelerador, Int>>? = null
    /**
     * Toggle state for the four collapsible cards; each flag is flipped by its title checkbox
     * listener registered in atualizarView.
     */
    var exibirCardCabecalho: Boolean = false
    var exibirCardDetalhes: Boolean = false
    var exibirCardMetodologia: Boolean = false
    var exibirCardTotal: Boolean = false

    val campanhaDescontoProgressivoUtil = CampanhaDescontoProgressivoUtil()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_campanha_desconto_progressivo)

        // Every section title starts unchecked regardless of any restored state.
        findViewById<CheckBox>(R.id.titleCabecalho).isChecked = false
        findViewById<CheckBox>(R.id.titleMetodologia).isChecked = false
        findViewById<CheckBox>(R.id.titleDetalhesCampanha).isChecked = false
        findViewById<CheckBox>(R.id.titleViewTotais).isChecked = false
        // The maximum-discount row is shown only when this setting is enabled; with the default
        // false it keeps its layout visibility.
        var exibir = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_DESC_MAXIMO_CAMPROG", false)
        if(exibir)
            findViewById<LinearLayout>(R.id.linearLayoutDescMax).visibility = View.VISIBLE
        carregarMaiorFaixaCampanhaDescontoProgressivo()
    }

    fun carregarMaiorFaixaCampanhaDescontoProgressivo() {
        // Running on the thread pool executor lets this task overlap with others instead of
        // queuing on AsyncTask's serial default.
        AsyncObterMaiorFaixaCampanhaDescontoProgressivo(this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun faixaCampanhaDescontoProgressivoCarregada(faixaCampanhaDescontoProgressivo: CampanhaDescontoProgressivoFaixa?) {
        // No valid tier means nothing can be shown: the loader is hidden and the dialog's only
        // button finishes the activity.
        if (faixaCampanhaDescontoProgressivo == null) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.campanha_desconto_progressivo_nenhuma_faixa_valida_title))
                .setMessage(getString(R.string.campanha_desconto_progressivo_nenhuma_faixa_valida_message))
                .setNeutralButton(getString(R.string.ok)) { _, _ -> finish() }
                .setCancelable(false)
                .create()
                .show()
        } else {
            this.faixaCampanhaDescontoProgressivo = faixaCampanhaDescontoProgressivo
            carregarCampanha()
        }
    }

    fun carregarCampanha() {
        // The campaign load and the accelerator load below are started together, so their
        // callbacks can arrive in either order.
        AsyncObterCampanhaDescontoProgressivo(faixaCampanhaDescontoProgressivo.codigoCampanha, this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        carregarItensAcelerador()
    }

    override fun campanhaDescontoProgressivoCarregada(campanhaDescontoProgressivo: CampanhaDescontoProgressivo?) {
        // Same handling as a missing tier: stop loading and close the screen after the user
        // acknowledges.
        if (campanhaDescontoProgressivo == null) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.campanha_desconto_progressivo_erro_carregar_title))
                .setMessage(getString(R.string.campanha_desconto_progressivo_erro_carregar_message))
                .setNeutralButton(getString(R.string.ok)) { _, _ -> finish() }
                .setCancelable(false)
                .create()
                .show()
        } else {
            this.campanhaDescontoProgressivo = campanhaDescontoProgressivo
            carregarProdutosAdicionadosCampanhaDescontoProgressivo()
        }
    }

    fun carregarProdutosAdicionadosCampanhaDescontoProgressivo() {
        AsyncObterProdutosAdicionadosCampanhaDescontoProgressivo(
            campanhaDescontoProgressivo,
            faixaCampanhaDescontoProgressivo,
            this
        )
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun produtosCampanhaDescontoProgressivoCarregados(produtos: List<Pair<Produto, Double>>) {
        // Products must be stored before the totals chain continues, because atualizarView
        // computes the discount from them.
        this.pairProdutosDescontoCampanhaDescontoProgressivo = produtos
        AsyncObterValorTotalVendaCampanhaDescontoProgressivo(this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun valorTotalVendaCampanhaDescontoProgressivoCarregado(valorTotalVendaCampanhaDescontoProgressivo: Double?) {
        // The sale total is stored before the discount-total task starts, so both are available
        // when atualizarView runs.
        this.valorTotalVendaCampanhaDescontoProgressivo = valorTotalVendaCampanhaDescontoProgressivo
        AsyncObterValorTotalDescontoCampanhaDescontoProgressivo(this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun valorTotalDescontoCampanhaDescontoProgressivoCarregado(valorTotalDescontoCampanhaDescontoProgressivo: Double?) {
        this.valorTotalDescontoCampanhaDescontoProgressivo = valorTotalDescontoCampanhaDescontoProgressivo
        atualizarView()
    }

    /**
     * A new formatter is built on each call, using the pattern shown and the device's default
     * locale.
     */
    fun toSimpleString(date: Date): String {
        return SimpleDateFormat("dd/MM/yyy").format(date)
    }

    fun atualizarView() {
        val nomeCampanha = findViewById<TextView>(R.id.txtLabelNomeCmapanha)
        nomeCampanha.text = campanhaDescontoProgressivo.descricao

        // Computed first because both the total-discount and discounted-value labels below use it.
        val valorDesconto = calcularValorDesconto()

        // Missing limits are treated as 0.0, which the labels below render as "---".
        val valorMinimo = campanhaDescontoProgressivo.valorMinimo ?: 0.0
        val valorMaximo = campanhaDescontoProgressivo.vlMaximoDesc ?: 0.0

        val vigencia = findViewById<TextView>(R.id.dtVirgencia)
        vigencia.text = "${toSimpleString(campanhaDescontoProgressivo.dataInicio)} a ${toSimpleString(campanhaDescontoProgressivo.dataFim)}"

        val tvPreco = findViewById<TextView>(R.id.valorPrecoMinimoAcumulado)
        // The !! cannot fail here because a value above 0 means the field was non-null.
        tvPreco.text = if(valorMinimo > 0) App.currencyFormat.format(campanhaDescontoProgressivo.valorMinimo!!) else "---"

        var vlMaximoDesconto = "---"
        if(valorMaximo > 0)
            vlMaximoDesconto = App.currencyFormat.format(campanhaDescontoProgressivo.vlMaximoDesc!!)
        findViewById<TextView>(R.id.valorMaximoDescontoProgressivo).text = vlMaximoDesconto

        findViewById<TextView>(R.id.valorTotalPedidoCliente)
            .text = App.currencyFormat
                .format(getValorTotalAcumuladPorCliente())

        // One business-layer instance serves both customer queries and is disposed once both have
        // run.
        var campanhaBll = CampanhaDescontoProgressivoBll()
        findViewById<TextView>(R.id.txtQuantidadeFamiliasVendaAtual).text =
            campanhaBll.obterTotalFamiliasVendaAtual(campanhaDescontoProgressivo.codigoCampanha,
                App.getPedido().cliente.codigo).toString()

        findViewById<TextView>(R.id.txtQuantidadeAcumulado).text =
            campanhaBll.obterValorTotalFamiliasAcumulada(campanhaDescontoProgressivo.codigoCampanha,
                App.getPedido().cliente.codigo).toString()
        campanhaBll.Dispose()

        // The accumulated-quantity row applies only to ACUMULATIVA campaigns and is hidden for
        // every other type.
        if(campanhaDescontoProgressivo.tipo != TipoCampanha.ACUMULATIVA)
            findViewById<LinearLayout>(R.id.linearQuantidadeAcumulativa).visibility = View.GONE

        findViewById<TextView>(R.id.txtDescontoAtigindo).text =
            "${faixaCampanhaDescontoProgressivo.percentualDesconto}%"

        findViewById<TextView>(R.id.txtMetodologia)
            .text = campanhaDescontoProgressivo.metodologia

        // When the tier has no family list, the adapter is null and the list view is left without
        // rows.
        var adapterCampanhaProgressiva =
            faixaCampanhaDescontoProgressivo.listFamilia?.let {
                AdapterDetalhesCampanhaProgressiva(
                    it,
                    this,
                    campanhaDescontoProgressivo,
                    faixaCampanhaDescontoProgressivo.campanhaSemItemAcelerador)
            }
        findViewById<ListView>(R.id.listDetalhesFamilias)
            .adapter = adapterCampanhaProgressiva

        val bll = CampanhaDescontoProgressivoBll()
        // Sums the second value of each pair returned for the campaign, giving the gross total
        // shown for campaign items.
        val total = bll.obterValorTotalFamilias(campanhaDescontoProgressivo.codigoCampanha).sumOf { it.second }.toDouble()
        bll.Dispose()

        findViewById<TextView>(R.id.txtTotalItensCampanha)
            .text = App.currencyFormat.format(total)

        findViewById<TextView>(R.id.txtTotalDescontoCampanha)
            .text = App.currencyFormat.format(valorDesconto)

        // Net value is the gross family total minus the discount from calcularValorDesconto; for
        // example 500.00 gross and 4.50 discount show 495.50.
        findViewById<TextView>(R.id.txtValorItensComDesconto)
            .text = App.currencyFormat.format(total - valorDesconto)

        findViewById<ProgressBar>(R.id.loading)
            .visibility = View.GONE

        // Because the flag starts false, the first tap on each title shows its card, whatever the
        // card's initial visibility in the layout.
        findViewById<CheckBox>(R.id.titleCabecalho).setOnClickListener {
            if(exibirCardCabecalho){
                exibirCardCabecalho = false
                findViewById<LinearLayout>(R.id.cardCabecalho).visibility = View.GONE
            } else {
                exibirCardCabecalho = true
                findViewById<LinearLayout>(R.id.cardCabecalho).visibility = View.VISIBLE
            }
        }

        findViewById<ImageButton>(R.id.imgButtonDetailsFamily).setOnClickListener{
            // Opens the family detail screen, passing the campaign code, the current order's
            // customer code and the campaign type as extras.
            val intent = Intent(this, ActDescontoProgressivoFamilias::class.java)
            intent.putExtra("CODIGO_CAMPANHA", campanhaDescontoProgressivo.codigoCampanha)
            intent.putExtra("CODIGO_CLIENTE", App.getPedido().cliente.codigo)
            intent.putExtra("TIPO_CAMPANHA", campanhaDescontoProgressivo.tipo)
            startActivity(intent)
        }

        findViewById<CheckBox>(R.id.titleMetodologia).setOnClickListener {
            if(exibirCardMetodologia){
                exibirCardMetodologia = false
                findViewById<LinearLayout>(R.id.cardMetodologia).visibility = View.GONE
            } else {
                exibirCardMetodologia = true
                findViewById<LinearLayout>(R.id.cardMetodologia).visibility = View.VISIBLE
            }
        }

        findViewById<CheckBox>(R.id.titleDetalhesCampanha).setOnClickListener {
            if(exibirCardDetalhes){
                exibirCardDetalhes = false
                findViewById<LinearLayout>(R.id.cardDetalhesCampanha).visibility = View.GONE
            } else {
                exibirCardDetalhes = true
                findViewById<LinearLayout>(R.id.cardDetalhesCampanha).visibility = View.VISIBLE
            }
        }

        findViewById<CheckBox>(R.id.titleViewTotais).setOnClickListener {
            if(exibirCardTotal){
                exibirCardTotal = false
                findViewById<LinearLayout>(R.id.cardTotais).visibility = View.GONE
            } else {
                exibirCardTotal = true
                findViewById<LinearLayout>(R.id.cardTotais).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Queries the customer's sale total over the campaign period and disposes the business-layer
     * instance before returning.
     */
    fun getValorTotalAcumuladPorCliente() : Double {
        val bll = CampanhaDescontoProgressivoBll()
        var valor = bll.obterValorTotalVendaPeriodoCampanhaSemFamilia(campanhaDescontoProgressivo.codigoCampanha,
            App.getPedido().cliente.codigo)
        bll.Dispose()
        return valor
    }

    /**
     * A minimum of exactly 0.0 counts as reached; a positive minimum is reached when the sale
     * total is at least that value, and a negative minimum is never reached.
     */
    fun isAtingiuValorMinimoVenda(valorMinimoVenda: Double): Boolean {
        return (valorMinimoVenda > 0 && valorMinimoVenda <= valorTotalVendaCampanhaDescontoProgressivo!!) ||
                valorMinimoVenda == 0.0
    }

    /**
     * A cap of 0 or less means no cap, so this returns false; a positive cap counts as reached
     * once the discount total equals or exceeds it.
     */
    fun isAtingiuValorMaximoDesconto(valorMaximoDesconto: Double): Boolean {
        return valorMaximoDesconto > 0 && valorMaximoDesconto <= valorTotalDescontoCampanhaDescontoProgressivo!!
    }

    // Sums, per product, the difference between the rounded table price and the rounded discounted price times quantity
    fun calcularValorDesconto(): Double {
        val valorMinimo = campanhaDescontoProgressivo.valorMinimo ?: 0.0
        val valorMaximoDesconto = campanhaDescontoProgressivo.vlMaximoDesc ?: 0.0

        var  valor = 0.0
        pairProdutosDescontoCampanhaDescontoProgressivo.forEach { pair ->
            val precoMaximoConsumidor = Math.round(pair.first.precoTabela, App.getPedido().configuracoes.numCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)
            // The tier percentage applies only when the minimum sale is met and the cap is not yet
            // reached; otherwise the factor 1.0 makes the product's discount zero.
            val perDesconto = when {
                isAtingiuValorMinimoVenda(valorMinimo) && !isAtingiuValorMaximoDesconto(valorMaximoDesconto) -> {
                    // For example, 15 percent gives a price factor of 0.85.
                    1 - (pair.second / 100)
                }
                else -> {
                    1.0
                }
            }
            // Both prices are rounded to the order's sale decimal places before subtracting, so
            // the difference matches the prices shown; for example, table price 10.00 at 15
            // percent rounds to 8.50, and quantity 3 adds (10.00 - 8.50) × 3 = 4.50.
            val precoDesconto = Math.round(pair.first.precoTabela * perDesconto, App.getPedido().configuracoes.numCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)
            valor += (precoMaximoConsumidor - precoDesconto) * pair.first.quantidade
        }

        return valor
    }
    fun carregarItensAcelerador(){
        // Passes the tier's campaign code and a literal 0 to the task, with this activity as the
        // callback.
        AsyncListarProdutosCampanhaProgressivoItemAcelerador(
        faixaCampanhaDescontoProgressivo.codigoCampanha,
        0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
       )
    }

    /**
     * Only a non-null list replaces the stored one, so a null result leaves the earlier value in
     * place.
     */
    override fun campanhaDescontoProgressivoItemAceleradorCarregada(pairListaProdutoItemA: List<Pair<ItemAcelerador, Int>>?) {
        if(pairListaProdutoItemA != null) {
            this.pairListaProdutoItemA = pairListaProdutoItemA
        }
    }
}
