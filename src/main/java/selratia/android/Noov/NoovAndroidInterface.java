/*
 * Declares the Retrofit endpoints of the enrichment REST service, together with one shared
 * Retrofit instance that uses Gson conversion. Its OkHttp client has a 60-second read timeout and
 * a 3-second connect timeout. auth posts the credential map and returns a Token. getData fetches
 * Dados for a document key, and its overload adds a query string. The token from auth is sent to
 * getData as a Bearer Authorization header.
 */
package selratia.android.Noov;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NoovAndroidInterface
{
    /**
     * Fields of an interface are implicitly static and final, so every service created from this
     * Retrofit shares one client and its timeouts.
     */
    public static final Retrofit retrofit = new Retrofit.Builder().baseUrl("https://rest.enrichment.example/").addConverterFactory(GsonConverterFactory.create()).client(NoovConsultar.getRequestHeader(60,3)).build();

    @Headers({"Content-Type: application/json"})
    @POST("v1/auth/login")
    Call<Token> auth(@Body Map<String, String> map);

    @Headers({"Content-Type: application/json"})
    @GET("/v1/app/enrichment")
    Call<Dados> getData(@Header("Authorization") String authorization, @Query("docKey") String docKey, @Query("lastCreated") boolean lastCreated);

    @Headers({"Content-Type: application/json"})
    @GET("/v1/app/enrichment")
    Call<Dados> getData(@Header("Authorization") String authorization, @Query("docKey") String docKey, @Query("lastCreated") boolean lastCreated, @Query("query") String query);
}
