/*
 * Declares the Retrofit REST calls for workday data, resolved against the retrofit instance built
 * here with a Gson converter. GET calls return a raw JsonElement, or a String for the server date,
 * for the caller to map. The two PUT calls send a RegistroPonto or a JustificativaAtraso as the
 * JSON body, addressed by client code, device date and user code.
 */
package selratia.android.Jornada;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface JornadaAndroidInterface {

    /**
     * Interface fields are implicitly public static final, so this one Retrofit instance is built
     * when the interface is initialized and shared by all callers.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl("https://jornada-db.example").addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * The leading slash makes each path absolute from the base URL's host; the query value is
     * inserted URL-encoded, so a "/" inside it is escaped rather than adding a path level.
     */
    @GET("/{query}.json")
    // Retorna o conteudo do caminho informado
    Call<JsonElement> getData(@Path(value = "query") String query);

    @GET("/jornadatrabalho/data.json")
    // Retorna a data do servidor
    Call<String> getData();

    /**
     * orderBy and equalTo are sent exactly as given, so callers must add any quotes the server
     * expects, as the fixed queries below do with %22Codigo%22.
     */
    @GET("/jornadatrabalho/codigocliente/{codigocliente}/usuariojornada.json")
    // Retorna o Usuário com sua jornada de trabalho
    Call<JsonElement> getUsuarioJornada(@Path(value = "codigocliente") String codCliente,
                                        @Query(value = "orderBy") String chave,
                                        @Query(value = "equalTo") String indice);


    /**
     * Returns at most the last 380 entries when ordered by Codigo.
     */
    @GET("/jornadatrabalho/codigocliente/{codigocliente}/registroponto/RCA/{codigo}.json?orderBy=%22Codigo%22&limitToLast=380")
    // Retorna os ultimos pontos do usuario
    Call<JsonElement> getRegistroPonto(@Path(value = "codigocliente") String codCliente,
                                       @Path(value = "codigo") String codRCA);

    /**
     * Records are stored under date and user code, so a second PUT to the same pair overwrites the
     * first.
     */
    @PUT("/jornadatrabalho/codigocliente/{codigocliente}/registroponto/{data}/{codigo}.json")
    // Salva o registro de ponto do usuario
    Call<RegistroPonto> salvarRegistroPonto(@Path(value = "codigocliente") String codCliente,
                                            @Path(value = "data") String dataAparelho,
                                            @Path(value = "codigo") String codUsuarioRegistro, @Body RegistroPonto registroPonto);

    /**
     * Same 380-entry limit and Codigo ordering as getRegistroPonto.
     */
    @GET("/jornadatrabalho/codigocliente/{codigocliente}/justificativaatraso/RCA/{codigo}.json?orderBy=%22Codigo%22&limitToLast=380")
    // Retorna as ultimas justificativas do usuario
    Call<JsonElement> getJustificativaAtraso(@Path(value = "codigocliente") String codCliente,
                                             @Path(value = "codigo") String codRCA);

    @PUT("/jornadatrabalho/codigocliente/{codigocliente}/justificativaatraso/{data}/{codigo}.json")
    // Salva a justificativa de atraso do usuario
    Call<JustificativaAtraso> salvarJustificativaAtraso(@Path(value = "codigocliente") String codCliente,
                                                        @Path(value = "data") String dataAparelho,
                                                        @Path(value = "codigo") String codUsuarioRegistro, @Body JustificativaAtraso justificativa);
}
