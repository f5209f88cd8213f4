/*
 * Retrofit POST that sends the CNPJ string as the JSON body and returns a Boolean; the path
 * resolves from the host root.
 */
package selratia.android.interfaces

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface VerificacaoDeClienteRetrofit {
    @POST("/Integracao/VerifiqueClienteCadastradoPorCNPJ")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun verifiqueClienteCadastradoPorCNPJNoWinthor(@Body cnpj: String?): Call<Boolean>
}
