/*
 * Retrofit endpoints that post AutorizacaoSenha data as UTF-8 JSON: one queries a list, the other
 * saves a single record.
 */
package selratia.android.interfaces;

import java.util.List;

import selratia.android.Entity.AutorizacaoSenha;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AutorizacaoSenhaInterface {
    /**
     * Posts a list and gets a list back, with the path taken relative to the Retrofit base URL.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("ConsulteAutorizacaoSenha")
    Call<List<AutorizacaoSenha>> getAutorizacoes(@Body List<AutorizacaoSenha> autorizacaoSenha);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("SalveAutorizacaoSenha")
    Call<AutorizacaoSenha> solicitarAutorizacao(@Body AutorizacaoSenha autorizacaoSenha);
}
