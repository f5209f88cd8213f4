/*
 * Queries the delivery timeline of a single order through the sync API.
 * consultarStatusEntregaPedidoSync serializes calls on the instance and delegates to
 * consultarStatusEntregaPedido. That method builds a SincronizacaoApi for the given base link and
 * makes a blocking call that sends the token as the Authorization header and the order code as a
 * one-element list. It returns the first EntregasSync, or null. Because the call blocks, it runs
 * on the calling thread, and only the empty-result toast is posted to the main looper.
 */
package selratia.android.maxpedido.arquitetura

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.google.gson.Gson

import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Synchronization_Client
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.model.entregas.DataEntrega
import selratia.android.model.entregas.EntregasSync

import retrofit2.Call
import retrofit2.Response

class PedidoEnvioHelper {
    private val sincronizacaoBLL = Synchronization_Client()
    private val gson: Gson = Gson()
    private var gravarLogEnvio = false
    private var gravarLogErroEnvio = false

    /**
     * Both log flags are read once at construction, with false passed as the fallback.
     */
    init {
        gravarLogEnvio = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GRAVA_LOG_ENVIO_PEDIDO", false)
        gravarLogErroEnvio = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GRAVA_LOG_ERRO_ENVIO_PEDIDO", false)
    }

    /**
     * Busca o status da entrega de um pedido
     *
     * @param linkApi linkApi base
     * @param codPedido codigo do pedido
     * @return retorna o pedido sync
     */
    @Synchronized
    fun consultarStatusEntregaPedidoSync(linkApi: String, tokenAutorizacao: String, codPedido: Long): EntregasSync? {
        // @Synchronized locks on this helper, so concurrent callers on the same instance run one
        // at a time; separate instances do not exclude each other.
        return consultarStatusEntregaPedido(linkApi, tokenAutorizacao, codPedido)
    }


    /**
     * Recupera o status da entrega de um pedido
     */
    fun consultarStatusEntregaPedido(linkApi: String, tokenAutorizacao: String, codigoAcumulativo: Long): EntregasSync? {
        // erro marks an HTTP failure or an empty data list; when it is set, null is returned.
        var erro = false
        var entregaSync: EntregasSync? = null

        val sincronizacaoApi = getSincronizacaoApi(linkApi)
        
        sincronizacaoApi.let { api ->
            val listaPedido: MutableList<Long> = mutableListOf()
            // The endpoint accepts a list of codes, but here the list always carries exactly one.
            listaPedido.add(codigoAcumulativo)
            // execute() runs synchronously on the calling thread and sits outside the try, so an
            // IOException from the network reaches the caller and the finally block below does not
            // run.
            val resposta: Response<DataEntrega?> = getExecucaoApiStatusEntrega(api, tokenAutorizacao, listaPedido).execute()
            try {
                // isSuccessful covers HTTP 2xx only; any other status sets erro and the method
                // returns null.
                if (resposta.isSuccessful) {
                    val respostaEntregaModel = resposta.body()
                    // A successful reply with a null body leaves erro false and entregaSync null,
                    // so null is returned with no toast.
                    if (respostaEntregaModel != null) {
                        // A null or empty data list counts as failure. The toast is posted to the
                        // main looper because Toast needs a Looper thread and this code may be
                        // running on a worker.
                        if (respostaEntregaModel.data.isNullOrEmpty()) {
                            erro = true
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(App.getAppContext(), "Nenhum registro encontrado", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // Only the first entry is taken; for example, if data holds three
                            // entries for the single code, the first one is returned.
                            entregaSync = respostaEntregaModel.data!![0]
                        }
                    }
                } else {
                    erro = true
                }
            } catch (ex: Exception) {
            } finally {
                // Each close is guarded on its own so that a RuntimeException from one close does
                // not stop the rest. Closing the raw body and the response releases the underlying
                // connection.
                try {
                    resposta.raw()?.body()?.close()
                } catch (ex: java.lang.RuntimeException) {
                }
                try {
                    resposta.errorBody()?.close()
                } catch (ex: java.lang.RuntimeException) {
                }
                try {
                    resposta.raw()?.close()
                } catch (ex: java.lang.RuntimeException) {
                }
            }
        }
        // The result is null for a non-2xx reply, a null body or empty data; otherwise it is the
        // first EntregasSync.
        var retornoApi: EntregasSync? = null
        if (!erro) {
            retornoApi = entregaSync
        }
        return retornoApi
    }


    /**
     * Cria instance do serviço da api de sincronização
     *
     * @param Link path da api
     * @return retorna uma instancia do serviço
     */
    fun getSincronizacaoApi(Link: String): SincronizacaoApi? {
        // A new SincronizacaoApiService, and with it a new OkHttpClient and Retrofit, is built on
        // every call; nothing is cached.
        val apiService = SincronizacaoApiService(Link)
        return apiService.service
    }

    /**
     * This only creates the Call, and nothing is sent until execute() or enqueue(). The !! throws
     * NullPointerException when api is null.
     */
    fun getExecucaoApiStatusEntrega(api: SincronizacaoApi?, tokenAutorizacao: String, listaPedido: MutableList<Long>): Call<DataEntrega?> {
        return api!!.ObtenhaTimelineEntrega(tokenAutorizacao, listaPedido)
    }
}
