/*
 * Retrofit API that writes a card pre-authorization record into a Firebase Realtime Database tree
 * over REST. The shared Retrofit instance, implicitly static final as an interface field, converts
 * bodies with Gson.
 */
package selratia.android.cartaocredito;

import selratia.android.Entity.DadosCartaoPreAutorizacao;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CartaoCreditoInterfce {

    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://your-project-id.firebaseio.com")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * PUT replaces whatever is stored at the path built from client code, date and
     * pre-authorization code. The .json suffix is what the Firebase REST API requires.
     */
    @PUT("/cartaocredito/codigocliente/{codigocliente}/preautorizacao/{data}/{codigopreautorizacao}.json")
    Call<DadosCartaoPreAutorizacao> salvarPreAutorizacao(@Path("codigocliente") String cod_cliente, @Path("data") String data, @Path("codigopreautorizacao") String cod_pre_autorizacao, @Body DadosCartaoPreAutorizacao dados);

}
