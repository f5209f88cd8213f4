/*
 * Builds the Retrofit implementation of SincronizacaoApi for one base link in the constructor and
 * exposes it as service. Each instance has its own Gson, OkHttpClient and Retrofit.
 */
package selratia.android.maxpedido.arquitetura

import br.com.norvavan.maxpedido.arquitetura.service.BrotliInterceptor
import br.com.norvavan.maxpedido.arquitetura.service.GzipInterceptor

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SincronizacaoApiService(link: String) {
    val service: SincronizacaoApi

    init {
        // Dates are parsed as yyyy-MM-dd'T'HH:mm:ss with no zone, and lenient mode accepts loosely
        // formed JSON.
        val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .setLenient()
                .create()

        // The Brotli and Gzip interceptors are added as application interceptors in that order,
        // and all three timeouts use timeoutSeconds.
        val builder = OkHttpClient.Builder()
                .addInterceptor(BrotliInterceptor())
                .addInterceptor(GzipInterceptor())
                .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS);
        service = Retrofit.Builder()
                .baseUrl(link + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(SincronizacaoApi::class.java)
    }

    companion object {
        /**
         * Each of the connect, read and write timeouts is 15 seconds.
         */
        const val timeoutSeconds = 15
    }
}
