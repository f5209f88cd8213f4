/*
 * Retrofit interface for one GET that fetches a user's configuration, sending a code and a user
 * key as query parameters.
 */
package norvavan.atualizadorapk.middleware;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfiguracaoService {
    @GET("/ServicosAtualizacao/ServicoConfiguracaoCliente.svc/DadosConfiguracaoUsuario")
    retrofit2.Call<Object> DadosConfiguracaoUsuario(@Query("codigo") String codigo, @Query("chaveUsuario") String chaveUsuario);

}
