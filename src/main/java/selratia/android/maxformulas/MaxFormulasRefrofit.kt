/*
 * Supplies a Retrofit client for the formulas host with Gson conversion and 120-second connect,
 * read and write timeouts.
 */
package selratia.android.maxformulas

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MaxFormulasRefrofit {
    companion object Rf {
        /**
         * This is a custom getter, so each access builds a new OkHttpClient and Retrofit; callers
         * receive a fresh instance every time.
         */
        val integracao: Retrofit
            get() = Retrofit.Builder()
                    .baseUrl("http://formulas.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(
                            OkHttpClient.Builder()
                                    .connectTimeout(120, TimeUnit.SECONDS)
                                    .readTimeout(120, TimeUnit.SECONDS)
                                    .writeTimeout(120, TimeUnit.SECONDS)
                                    .build()
                    )
                    .build()
    }
}
