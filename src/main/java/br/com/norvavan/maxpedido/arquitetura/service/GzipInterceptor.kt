package br.com.norvavan.maxpedido.arquitetura.service

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import okio.GzipSource
import okio.Okio

/**
 * Asks the server for gzip and decodes it here: OkHttp decodes gzip by itself only when it sets
 * Accept-Encoding, which the interceptors here do.
 */
class GzipInterceptor : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val builder = request.newBuilder().addHeader("Accept-Encoding", "gzip")
    val response = chain.proceed(builder.build())
    // As in BrotliInterceptor, the header is dropped and the length is unknown once decoded.
    return if ("gzip".equals(response.header("Content-Encoding"), ignoreCase = true)) {
      val body = response.body()
      val source = Okio.buffer(GzipSource(body!!.source()))
      response.newBuilder()
        .removeHeader("Content-Encoding")
        .removeHeader("Content-Length")
        .body(ResponseBody.create(body.contentType(), -1, source))
        .build()
    } else response
  }
}
