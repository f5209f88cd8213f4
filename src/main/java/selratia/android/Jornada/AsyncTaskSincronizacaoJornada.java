/*
 * Fetches the UsuarioJornada and the RegistroPonto list for one codigoRCA in the background and
 * applies them on the UI thread. doInBackground first reads the user from the first entry of the
 * returned object. Then, only when Util.getRegistroEnvios() is empty, it downloads the records,
 * retrying with an array layout if the first parse throws. The sucesso field, set in the
 * background and read in onPostExecute, decides whether the stored user is replaced; onPostExecute
 * then saves the records, calls JobJornadaSync.scheduleJobAlmoco and passes any JornadaException
 * to the callback. Exceptions before that are logged, not thrown.
 */
package selratia.android.Jornada;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Exceptions.JornadaException;

import retrofit2.Call;
import retrofit2.Response;

public class AsyncTaskSincronizacaoJornada extends AsyncTask<Void, Void, PojoSincronizacao> {

    public String codigoRCA;
    /**
     * Optional; receives only a JornadaException raised in onPostExecute, and nothing is reported
     * when it is null.
     */
    public JornadaCallback jornadaCallback;
    /**
     * True once the user request returned a non-null body, even an empty one, in which case
     * onPostExecute stores a null user.
     */
    public boolean sucesso = false;

    public AsyncTaskSincronizacaoJornada(String codigoRCA, JornadaCallback jornadaCallback) {
        this.codigoRCA = codigoRCA;
        this.jornadaCallback = jornadaCallback;
    }

    @Override
    public PojoSincronizacao doInBackground(Void... voids) {
        // These start empty so a result is always returned; if every request fails, the user is
        // null and the list is empty.
        UsuarioJornada usuarioJornada = null;
        List<RegistroPonto> registroPontoList = new ArrayList<>();
        try {
            JornadaAndroidInterface jornadaAndroidInterface = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
            // The client code comes from configuration, defaulting to "0" when unset.
            Call<JsonElement> call = jornadaAndroidInterface.getUsuarioJornada(
                    Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0"),
                    "\"CodigoRca\"",codigoRCA);
            Response<JsonElement> responseCall = null;
            // Network errors are only logged; responseCall stays null and the record download
            // below still runs.
            try {
                responseCall = call.execute();

            } catch (UnknownHostException e) {
                //Sem conexão com a internet
                Log.e("AsyncTaskSincronizacaoJ", e.getMessage() != null ? e.getMessage() : "doInBackground");
            }catch (Exception e){
                //Outro Erro
                Log.e("AsyncTaskSincronizacaoJ", e.getMessage() != null ? e.getMessage() : "doInBackground");
            }

            if (responseCall != null) {
                if (responseCall.isSuccessful()) {

                    if (responseCall.body() != null) {
                        sucesso = true;
                        JsonElement mJsonElement = responseCall.body();
                        // Usa apenas o primeiro registro retornado
                        if (!mJsonElement.getAsJsonObject().entrySet().isEmpty()) {
                            Map.Entry<String, JsonElement> entry = mJsonElement.getAsJsonObject().entrySet().iterator().next();
                            usuarioJornada = new Gson().fromJson(entry.getValue(), UsuarioJornada.class);
                        }
                    }
                }
            }

            // When Util.getRegistroEnvios() is not empty, no records are fetched and the list
            // stays empty.
            if (Util.getRegistroEnvios().isEmpty()) {

                try {
                    Call<JsonElement> getRegistroPontos = jornadaAndroidInterface.getRegistroPonto(Configuracoes.ObterConfiguracaoString
                            (OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0"), codigoRCA);
                    Response<JsonElement> response = null;
                    try {
                        response = getRegistroPontos.execute();
                    }catch (IOException e) {
                        Log.e("AsyncTaskSincronizacaoJ", e.getMessage() != null ? e.getMessage() : "doInBackground");
                    }
                    if (response != null) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Expects an object of objects: e.g. {"a": {"Item1": {...},
                                // "Item2": {...}}} yields two records, one per inner entry; an
                                // array value makes getAsJsonObject throw and triggers the
                                // fallback.
                                for (Map.Entry<String, JsonElement> entry : response.body().getAsJsonObject().entrySet()) {
                                    for (Map.Entry<String, JsonElement> entry2 : entry.getValue().getAsJsonObject().entrySet()) {
                                        JsonObject mJsonObject = entry2.getValue().getAsJsonObject();
                                        RegistroPonto registroPonto = new Gson().fromJson(mJsonObject, RegistroPonto.class);
                                        registroPontoList.add(registroPonto);
                                    }
                                }
                                selratia.android.BLL.RegistroPonto mRegistroPonto = new selratia.android.BLL.RegistroPonto();
                                Calendar data = Calendar.getInstance();
                                data.add(Calendar.DATE, -1);
                                // Saved here in the background with the current time minus one
                                // day; onPostExecute saves the same list again when a user was
                                // found.
                                mRegistroPonto.salvar(registroPontoList, data.getTimeInMillis());
                                mRegistroPonto.Dispose();
                            }

                        }
                    }
                }catch (Exception e){
                    // The fallback repeats the request and reads each top-level value as an array;
                    // records added before the failure stay in the list, and this pass saves
                    // nothing locally.
                    Log.e("ERROR_PARSE_REGISTRO_PONTO", e.toString());
                    try {
                        Call<JsonElement> getRegistroPontos = jornadaAndroidInterface.getRegistroPonto(Configuracoes.ObterConfiguracaoString
                                (OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0"), codigoRCA);
                        Response<JsonElement> response2 = null;
                        try {
                            response2 = getRegistroPontos.execute();
                        } catch (IOException ex) {
                            Log.e("AsyncTaskSincronizacaoJ", e.getMessage() != null ? e.getMessage() : "doInBackground");
                        }
                        if (response2 != null) {
                            if (response2.isSuccessful()) {
                                if (response2.body() != null) {
                                    JsonElement mJsonElement = response2.body();
                                    for (Map.Entry<String, JsonElement> entry : mJsonElement.getAsJsonObject().entrySet()) {
                                        JsonArray mJsonArray = entry.getValue().getAsJsonArray();
                                        for (int i = 0; i < mJsonArray.size(); i++) {
                                            String gson = mJsonArray.get(i).toString();
                                            RegistroPonto registroPonto;
                                            // JSON null elements are skipped; e.g. [null, {...}]
                                            // adds one record.
                                            if (gson != null && !gson.equals("null")) {
                                                registroPonto = new Gson().fromJson(gson, RegistroPonto.class);
                                                registroPontoList.add(registroPonto);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }catch (Exception exc){
                        Log.e("ERROR_PARSE_2_REGISTRO_PONTO",  e.toString());
                    }
                }
            }

        } catch (Exception e) {
            Log.e("AsyncTaskSincronizacaoJ", e.getMessage() != null ? e.getMessage() : "doInBackground");
        }
        return new PojoSincronizacao(usuarioJornada, registroPontoList);
    }

    @Override
    public void onPostExecute(PojoSincronizacao pojoSincronizacao) {
        super.onPostExecute(pojoSincronizacao);
        try {
            // A failed user request leaves the stored user untouched instead of clearing it.
            if (sucesso)
                Util.setUsuarioJornada(pojoSincronizacao.getUsuarioJornada());

            // Records are saved only when a user was also obtained; otherwise they are dropped
            // here.
            if (pojoSincronizacao.getUsuarioJornada() != null & !pojoSincronizacao.getRegistroPonto().isEmpty()) {
                selratia.android.BLL.RegistroPonto rpBll = new selratia.android.BLL.RegistroPonto();
                Calendar data = Calendar.getInstance();
                data.add(Calendar.DATE, -1);
                rpBll.salvar(pojoSincronizacao.getRegistroPonto(), data.getTimeInMillis());
                rpBll.Dispose();
            }


            // Runs even when nothing was fetched; a JornadaException thrown in this block goes to
            // the callback, or is dropped when there is none.
            JobJornadaSync.scheduleJobAlmoco(App.getAppContext());
        } catch (JornadaException e) {
            if (jornadaCallback != null) {
                jornadaCallback.erroJornada(e);
            }
        }
    }

    /**
     * Invoked on the UI thread, from onPostExecute only.
     */
    public interface JornadaCallback {
        public void erroJornada(JornadaException jornadaException);
    }
}
