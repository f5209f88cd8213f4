package selratia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;

import norvavan.android.Util.Log;

import retrofit2.Response;

import selratia.android.App;
import selratia.android.Entity.User;
import selratia.android.interfaces.IResultToken;
import selratia.android.maxpedido.arquitetura.SincronizacaoApiService;

/**
 * Signs the user in to the delivery API ("Autenticar") and keeps the token it returns in
 * PESalesPrefs under TOKENDADOSENTREGA, where the delivery screens read it. The listener gets
 * the token on the main thread, or null when the sign-in failed.
 */
public class AsyncAutenticarDadosEntrega extends AsyncTask<String, String, Void> {

    public static final String LINK_API_ENTREGAS = "https://entregas-api.example/v1";

    public final Context context;
    public final IResultToken listener;
    public String token;

    public AsyncAutenticarDadosEntrega(Context context, IResultToken listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            User usuario = App.getUsuario();
            Response<JsonElement> resposta = new SincronizacaoApiService(LINK_API_ENTREGAS).getService()
                    .autenticar(new LoginModel(usuario.getLogin(), usuario.getPassword())).execute();
            JsonElement corpo = resposta.body();
            if (resposta.isSuccessful() && corpo != null && !corpo.isJsonNull()) {
                // The API answers either {"token": "..."} or the token alone.
                token = corpo.isJsonObject() ? corpo.getAsJsonObject().get("token").getAsString() : corpo.getAsString();
                context.getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit()
                        .putString("TOKENDADOSENTREGA", token).apply();
            }
        } catch (Exception e) {
            token = null;
            Log.e("AsyncAutenticarDadosEntrega", e.getMessage() != null ? e.getMessage() : "doInBackground");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onTokenEntrega(token);
    }

    /**
     * Body of the "Autenticar" request.
     */
    public static class LoginModel {
        public String login;
        public String senha;

        public LoginModel(String login, String senha) {
            this.login = login;
            this.senha = senha;
        }
    }
}
