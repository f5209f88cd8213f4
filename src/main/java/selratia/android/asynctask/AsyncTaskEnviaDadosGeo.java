/*
 * Uploads the current user's unsent tracking records from the local SQLite store to every
 * configured server's Geo endpoint, with a horizontal progress dialog shown on the UI thread.
 * doInBackground walks the records in batches and converts each batch to GeoLocation points. It
 * keeps only points whose time of day falls inside the GeoSmartLocation tracking window, posts
 * them to each server and marks the batch through the DAO after each accepted post. The first
 * refused post or persistence error ends the run with false, and batches already accepted stay
 * marked. onPostExecute passes the outcome to the caller's callback and then closes the dialog.
 */
package selratia.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import org.joda.time.LocalTime;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.jobs.EnviarDadosGeoJob;

public class AsyncTaskEnviaDadosGeo extends AsyncTask<Void, String, Boolean> {

    Context context;
    ProgressDialog oProgressDialog;
    /**
     * Expected number of records, used as the dialog maximum; the bar fills only when this matches
     * the number actually counted as sent.
     */
    private final Integer quant;
    /**
     * Running count of records reported as sent, shared across all batches and servers.
     */
    int progress = 0;
    private DadosPendentesCallback callback;

    public AsyncTaskEnviaDadosGeo(Context ctx, ProgressDialog progressDialog, Integer quant, DadosPendentesCallback callback) {
        context = ctx;
        oProgressDialog = progressDialog;
        this.quant = quant;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        oProgressDialog.setMessage("Enviando dados de pendentes.\r\nAguarde...");
        oProgressDialog.setCancelable(false);
        oProgressDialog.setMax(quant);
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        oProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<GeoLocation> gpsLocationsTemp = new ArrayList<>();
        List<Rastreamento> lrastreamento = new ArrayList<>();

        List<Rastreamento> rastreamentos;

        try {
            // Only records of the logged-in user's RCA id that the DAO still lists as not sent are
            // loaded; an empty result skips straight to returning true.
            rastreamentos = new RastreamentoDaoSqlite().listarNaoEnviadosUsuario(String.valueOf(App.getUsuario().getRcaId()));

            if (!rastreamentos.isEmpty()) {
                for (Rastreamento rastreamento : rastreamentos) {
                    // A send cycle begins when the batch holds 101 records or the last record has
                    // been added.
                    lrastreamento.add(rastreamento);
                    if (lrastreamento.size() > 100 || rastreamento == rastreamentos.get(rastreamentos.size() - 1)) {
                        gpsLocationsTemp = new ArrayList();
                        List<GeoLocation> gpsLocations = new ArrayList<>();

                        if (!lrastreamento.isEmpty()) {

                            gpsLocationsTemp = EnviarDadosGeoJob.getGeoLocation(lrastreamento, false);

                            for (GeoLocation geoLoc : gpsLocationsTemp) {
                                // A point passes only when both window bounds are set and its time
                                // is strictly between them; with either bound null the list stays
                                // empty, and the empty list is still posted. Example: a window of
                                // 08:00–18:00 keeps 12:30 but drops exactly 08:00 and also 19:05.
                                if ((GeoSmartLocation.gpsTrackingTimeStart != null && GeoSmartLocation.gpsTrackingTimeStop != null) &&
                                        (LocalTime.fromDateFields(geoLoc.getData()).isAfter(GeoSmartLocation.gpsTrackingTimeStart) &&
                                        LocalTime.fromDateFields(geoLoc.getData()).isBefore(GeoSmartLocation.gpsTrackingTimeStop))) {
                                    gpsLocations.add(geoLoc);
                                }
                            }

                        }

                        // Read once per batch; the default of 0 selects the per-server port rule
                        // below.
                        Integer gpsPort = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_PORT", 0);

                        List<ServerAddress> serverAddresses = Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses();


                        for (ServerAddress server : serverAddresses) {

                            // A GPS_PORT of 0 means each server's own port plus 2, so port 8080
                            // gives 8082.
                            int portaServidor = gpsPort.equals(0) ? server.getPort() + 2 : gpsPort;

                            // Every server must accept the same batch; a refusal returns false at
                            // once, so later servers and later batches are not tried.
                            if (EnviarDadosGeoJob.enviarDadosWebService(String.format("http://%s:%s/Geo", server.getAddress().trim(), portaServidor), gpsLocations)) {
                                oProgressDialog.setProgress(progress += lrastreamento.size());
                                // Marking follows each accepted post, so a batch accepted by one
                                // server and then refused by the next is already marked.
                                new RastreamentoDaoSqlite().alterar(lrastreamento);
                            } else {
                                return false;
                            }
                        }

                        // Empties the batch in place so the following records start a fresh cycle.
                        lrastreamento.removeAll(lrastreamento);
                    }
                }
            }

        } catch (PersistenciaExcecao persistenciaExcecao) {
            // Persistence errors from the DAO end the upload as a failure; batches sent before the
            // error stay marked.
            persistenciaExcecao.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        oProgressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean isSuccessFul) {
        super.onPostExecute(isSuccessFul);
        // The callback's boolean return value is ignored, and the dialog is dismissed only after
        // the callback returns.
        callback.onResult(isSuccessFul);
        oProgressDialog.dismiss();
    }

    /**
     * Receives true when every batch reached every server or nothing was pending, and false
     * otherwise.
     */
    public interface DadosPendentesCallback {
        boolean onResult(boolean isSuccessFul);
    }
}
