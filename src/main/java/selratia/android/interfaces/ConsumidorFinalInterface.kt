/*
 * Retrofit GET that puts cpfCnpj into the URL path and maps the reply to DadosConsumidorFinal. The
 * leading slash resolves the path from the host root, and Retrofit rejects a null path value when
 * the call is built.
 */
package selratia.android.interfaces

import selratia.android.Entity.DadosConsumidorFinal

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface ConsumidorFinalInterface {
    @Headers("Content-Type: application/json")
    @GET("/ConsumidorFinal/{cpfCnpj}")
    fun getDadosConsumidorFinal(@Path("cpfCnpj") cpfCnpj: String?): Call<DadosConsumidorFinal>
}
