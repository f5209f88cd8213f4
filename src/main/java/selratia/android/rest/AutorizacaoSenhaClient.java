/*
 * Builds a Retrofit client for a server given by IP and port, with Gson JSON conversion and
 * 120-second connect, read and write timeouts; every call makes a new Retrofit and OkHttpClient.
 */
package selratia.android.rest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AutorizacaoSenhaClient {

    public static Retrofit getRetrofit(String ip, String port){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(String.format("http://%s:%s/Integracao/", ip, port))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .build())
                    .build();

            return retrofit;
    }


}
