/*
 * Retrofit endpoints: one posts a Requisicao, the other fetches configuration by code, and both
 * return untyped Object bodies.
 */
package selratia.android.interfaces;

import selratia.android.Entity.sincronizacao.Requisicao;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ISynchronization {
    @POST("NovaSolicitacao")
    Call<Object> enviarRequisicao(@Body Requisicao requisicao);

    /**
     * The codigo argument is sent as the URL query parameter named codigo.
     */
    @GET("ObterConfiguracao")
    Call<Object> novaConfiguracao(@Query("codigo") String codigo);
}
