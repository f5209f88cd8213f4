/*
 * Retrofit endpoints of the sync API. Their paths have no leading slash, so they resolve under the
 * base link given to SincronizacaoApiService.
 */
package selratia.android.maxpedido.arquitetura

import com.google.gson.JsonElement

import selratia.android.asynctask.AsyncAutenticarDadosEntrega
import selratia.android.model.entregas.DataEntrega

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Interface que contem os caminhos dos endpoints da api de sinconizacao
 */
interface SincronizacaoApi {
    /**
     * Posts the LoginModel as the body and returns the raw JSON tree, leaving parsing to the
     * caller.
     */
    @POST("Autenticar")
    fun autenticar(@Body login: AsyncAutenticarDadosEntrega.LoginModel?): Call<JsonElement>

    /**
     * The token goes into the Authorization header exactly as given, with no prefix added, and the
     * order codes are sent as a JSON array.
     */
    @POST("ObtenhatimelineEntregaPedidos")
    @Headers("Content-Type: application/json;charset=utf-8")
    fun ObtenhaTimelineEntrega(@Header("Authorization") token: String?, @Body codigos: List<Long>?): Call<DataEntrega?>
}
