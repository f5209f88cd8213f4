/*
 * Retrofit interface for three calls to the update server: list a user's applications, fetch one
 * application's data by user and product code, and post a version for that user and product. Each
 * method only builds a Call; nothing is sent until it is executed or enqueued.
 */
package norvavan.atualizadorapk.middleware;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AtualizadorService {

    @GET("/Aplicativo/ListaAplicativos")
    retrofit2.Call<Object> ListaAplicativos(@Query("codigoUsuario") int codigoUsuario);

    @GET("/Aplicativo/DadosAplicativo")
    retrofit2.Call<DadosAplicativoResultado> DadosAplicativo(@Query("codigoUsuario") int codigoUsuario, @Query("codigoProduto") int codigoProduto);

    /**
     * Even on this POST, all three values go in the query string; there is no request body.
     */
    @POST("/Aplicativo/AtualizarVersaoAplicativoUsuario")
    retrofit2.Call<Object> AtualizarVersaoAplicativoUsuario(@Query("codigoUsuario") int codigoUsuario, @Query("codigoProduto") int codigoProduto, @Query("versao") String versao);
}
