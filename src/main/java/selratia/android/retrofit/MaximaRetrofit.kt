/*
 * Builds a Retrofit client for an HTTP host given as address and port. It uses a Gson converter
 * for bodies and an OkHttp client whose connect, read and write timeouts are each 120 seconds.
 */
package selratia.android.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MaximaRetrofit
{

    companion object Rf
    {

        fun getRetrofitInstance(endereco: String, porta: String): Retrofit
        {
            val retrofit = Retrofit.Builder()
                .baseUrl(String.format("http://%s:%s", endereco, porta))
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                    OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .build()
                )
                .build()

            return retrofit
        }

    }

}
