/*
 * Retrofit service with three POST endpoints under /Integracao, each sending its body as UTF-8
 * JSON. Save takes a list and returns a list, while consult and delete each take one
 * AnotacaoCliente and return an entity or a Boolean. The leading slash makes every path resolve
 * from the host root, so any path segment in the base URL is dropped.
 */
package selratia.android.interfaces

import selratia.android.Entity.AnotacaoCliente

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface AnotacaoClienteInterfaceRetroft {
    @POST("/Integracao/SalveAnotacaoCliente")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun salvarAnotacaoCliente(@Body anotacoesCliente: List<AnotacaoCliente?>?): Call<List<AnotacaoCliente>>

    @POST("/Integracao/ConsulteAnotacaoCliente")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun consultarAnotacaoCliente(@Body anotacoesCliente: AnotacaoCliente?): Call<AnotacaoCliente>

    @POST("/Integracao/ExcluaAnotacaoCliente")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun excluirAnotacaoCliente(@Body anotacoesCliente: AnotacaoCliente?): Call<Boolean>
}
