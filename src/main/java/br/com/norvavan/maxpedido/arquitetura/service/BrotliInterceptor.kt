/*
 * Adds "Accept-Encoding: br" to every request and, when the server replies with Content-Encoding
 * br, replaces the body with one that decompresses the Brotli stream while it is read. Every other
 * response is returned unchanged.
 */
package br.com.norvavan.maxpedido.arquitetura.service

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Okio

import org.brotli.dec.BrotliInputStream

class BrotliInterceptor : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val builder = request.newBuilder().addHeader("Accept-Encoding", "br")
    val response = chain.proceed(builder.build())
    return if ("br" == response.header("Content-Encoding")) {
      val body = response.body()
      val brotli = BrotliInputStream(body?.source()?.inputStream())
      val source = Okio.buffer(Okio.source(brotli))
      // The header is removed because the new body is already decoded, and -1 marks its decoded
      // length as unknown.
      response.newBuilder()
        .removeHeader("Content-Encoding")
        .body(ResponseBody.create(body?.contentType(), -1, source))
        .build()
    } else response
  }
}
