/*
 * Retrofit GET on the relative path api/packFormulas/0, mapped to a DadosFormula.
 */
package selratia.android.maxformulas

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers

interface MaxFormulasInterfaceRetrofit {
    @GET("api/packFormulas/0")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getFormulas(): Call<DadosFormula>
}
