/*
 * Retrofit POST to the relative graphql path, sending an apikey header and a prebuilt request body
 * and returning the unparsed ResponseBody.
 */
package selratia.android.interfaces

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface DadosClienteGraphqlMaxima {
    @Headers("Content-Type: application/json")
    @POST("graphql")
    fun getDadosFromCnpj(@Header("apikey") apiKey: String?, @Body body: RequestBody?): Call<ResponseBody>
}
