/*
 * Retrofit endpoint that looks up an address by CEP and returns untyped JSON.
 */
package br.com.norvavan.maxpedido.arquitetura.service

import com.google.gson.JsonElement

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface EnderecoApi {
  /**
   * With encoded = true, patch is inserted verbatim, so any slashes it contains are kept.
   */
  @GET("{patch}")
  @Headers("Content-Type: application/json;charset=utf-8")
  fun obterEnderecoPorCep(@Path(value = "patch", encoded = true) patch: String): Call<JsonElement>
}
