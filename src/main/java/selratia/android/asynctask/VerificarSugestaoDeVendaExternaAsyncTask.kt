/*
 * Fetches suggested-sale documents from Firestore for the configured client code, over a window
 * running from the start of the last filtered day to the end of today. Each document's product
 * entries become ProdutoSugerido objects, and the resulting list goes to the listener. The query
 * is asynchronous, so the listener fires later from Firestore's completion callback, not from
 * doInBackground. The last-filter timestamp is saved as soon as the query is issued, before any
 * results arrive.
 */
package selratia.android.asynctask

import android.content.Context
import android.os.AsyncTask

import com.google.firebase.firestore.DocumentSnapshot

import java.util.Calendar

import selratia.android.App
import selratia.android.BLL.Clientes
import selratia.android.BLL.Configuracoes
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.ProdutoSugerido
import selratia.android.FirebaseMaxPromotor
import selratia.android.interfaces.VerificarSugestoesListener
import selratia.android.utilities.Preferencias

class VerificarSugestaoDeVendaExternaAsyncTask(val mContexto: Context, val tipoSugestao: String) : AsyncTask<Void, Void, Void>() {

    var mListener: VerificarSugestoesListener? = null
    /**
     * Loaded once per task, on the first existeNaBase call, which happens inside the Firestore
     * completion callback rather than on the background thread.
     */
    val codigoClientesDaBase: List<Int?> by lazy { Clientes().listarCodigoClientesDaCarteira() }

    override fun doInBackground(vararg params: Void?): Void? {
        if (App.isBanco()) {
            verificarSugestaoDeVendaMaxCatalogo()
        }

        return null
    }

    /**
     * Call this before execute: the completion callback reads mListener, and when it is null the
     * results are silently dropped.
     */
    fun addListenerResultados(mListener: VerificarSugestoesListener) {
        this.mListener = mListener
    }

    fun verificarSugestaoDeVendaMaxCatalogo() {

        if (App.temConexaoComInternet()) {

            val pref = Preferencias(mContexto, "DATA_SUGESTAO_FIREBASE")
            val dataUltimoFiltro = pref.getLong("data_ultimo_filtro_maxcatalogo")
            val codigoCliente = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0")
            val produtos = ArrayList<ProdutoSugerido>()
            val mDatabase = FirebaseMaxPromotor(mContexto).firestore

            // Example: if the last run was saved yesterday at 15:30, the window is yesterday
            // 00:00:00.000 to today 23:59:59.999, so yesterday's documents are fetched again; with
            // no saved value (0) only today is covered.
            val dataInicial = obterDataInicial(dataUltimoFiltro)
            val dataFinal = obterDataFinal()

            val ddataInicial = dataInicial.time
            val ddataFinal = dataFinal.time

            // The collection path combines the client code (default "0") with the folder chosen by
            // tipoSugestao.
            mDatabase.collection("/apps/3.0/clientes/" + codigoCliente + "/" + getPastaPorTipoDeSugestao() + "/")
                    .whereGreaterThanOrEqualTo("dataHoraCriacao", ddataInicial)
                    .whereLessThanOrEqualTo("dataHoraCriacao", ddataFinal)
                    .orderBy("dataHoraCriacao")
                    .get()
                    .addOnCompleteListener { task ->

                        if (task.isSuccessful) {
                            for (document in task.result) {
                                converterProdutoSugerido(document, produtos)
                            }
                        }

                        // Called whether or not the query succeeded; on failure the list is simply
                        // empty.
                        mListener?.OnResultadoSugestoes(produtos)
                    }

            // Saved regardless of the query's outcome, so a failed fetch is not retried for
            // earlier days; the next run starts at the beginning of today.
            pref.add("data_ultimo_filtro_maxcatalogo", dataFinal.timeInMillis)
            pref.commit()
        }
    }

    fun obterDataFinal(): Calendar {

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)

        return calendar
    }

    fun obterDataInicial(ultimaUtilizacao: Long): Calendar {
        return if (ultimaUtilizacao > 0) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = ultimaUtilizacao
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            calendar
        } else {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            calendar
        }
    }

    /**
     * The "produtos" field may arrive as a list or as a map; for a map only the values are
     * converted and the keys are ignored.
     */
    fun converterProdutoSugerido(document: DocumentSnapshot, produtos: ArrayList<ProdutoSugerido>) {

        if (document.data?.get("produtos") is ArrayList<*>) {
            for (item in document.data?.get("produtos") as ArrayList<*>) {
                val produto = novoProdutoSugerido(item as Map<*, *>, document)
                produto.codigoOrigemSugestao = getCodigoOrigemPorTipoDeSugestao()
                // Drops entries whose code is missing (0) and entries whose client is not in the
                // local wallet.
                if (produto.codigoProduto > 0 && existeNaBase(produto.codigoCliente)) {
                        produtos.add(produto)
                }
            }
        } else if (document.data?.get("produtos") is HashMap<*, *>) {
            for (item in document.data?.get("produtos") as HashMap<*, *>) {
                val dadosProduto = (document.data?.get("produtos") as HashMap<*, *>)[item.key]
                val produto = novoProdutoSugerido(dadosProduto as Map<*, *>, document)
                produto.codigoOrigemSugestao = getCodigoOrigemPorTipoDeSugestao()
                if (produto.codigoProduto > 0 && existeNaBase(produto.codigoCliente)) {
                        produtos.add(produto)
                }
            }
        }
    }

    fun existeNaBase(codigoCliente: Int): Boolean {

        return codigoClientesDaBase.contains(codigoCliente)
    }

    /**
     * Document-level fields go to the constructor, while item fields are read here; if "codigo" or
     * "quantidade" is not numeric, the NumberFormatException yields a plain ProdutoSugerido()
     * instead of a partially filled one.
     */
    fun novoProdutoSugerido(doc: Map<*, *>, document: DocumentSnapshot): ProdutoSugerido {
        return try {
            val produto = ProdutoSugerido(document.data as Map<String, Any>)

            produto.codigoProduto = if (produto.existeDado(doc, "codigo")) (doc["codigo"].toString().toInt()) else 0
            produto.descricao = if (produto.existeDado(doc, "descricao")) doc["descricao"].toString() else ""
            produto.codigoEmbalagem = if (produto.existeDado(doc, "codigoEmbalagem")) doc["codigoEmbalagem"].toString() else ""

            produto.quantidade = if (produto.existeDado(doc, "quantidade")) (doc["quantidade"].toString().toDouble()) else 0.0

            produto

        } catch (ex: NumberFormatException) {
            ProdutoSugerido()
        }

    }

    /**
     * Any unrecognised type falls back to the promoter folder, matching the origin code 0 chosen
     * below.
     */
    fun getPastaPorTipoDeSugestao(): String {

        return when (tipoSugestao) {

            "MAX_PROMOTOR" -> "pedidospromotor"
            "MAX_CATALOGO" -> "pedidos"
            else -> "pedidospromotor"
        }
    }

    fun getCodigoOrigemPorTipoDeSugestao(): Int {

        return when (tipoSugestao) {

            "MAX_PROMOTOR" -> 0
            "MAX_CATALOGO" -> 1
            else -> 0
        }
    }

}
