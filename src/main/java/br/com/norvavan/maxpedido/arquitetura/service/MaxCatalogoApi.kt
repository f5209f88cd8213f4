/*
 * Retrofit endpoint that loads a pre-order identified by hash as a raw JSON object.
 */
package br.com.norvavan.maxpedido.arquitetura.service

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MaxCatalogoApi {
    @GET("prepedido/obtenha-pre-pedido")
    fun getProdutos(@Query("hash") hash: String): Call<JsonObject>
}
