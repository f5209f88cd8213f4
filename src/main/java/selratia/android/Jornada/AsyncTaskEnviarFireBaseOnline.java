/*
 * Posts one RegistroPonto to the remote service in the background and reports the outcome on the
 * UI thread. doInBackground converts the time since DataExportacao to minutes, flags clock
 * disagreement in Justificativa, replaces DataHora with the server time and posts the record under
 * two paths. Any failed post or exception marks the result as failed; onPostExecute then shows an
 * alert, otherwise it saves the record locally and refreshes the screen.
 */
package selratia.android.Jornada;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import norvavan.android.Util.Log;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Response;

public class AsyncTaskEnviarFireBaseOnline extends AsyncTask<Void, Void, AsyncTaskEnviarFireBaseOnline.OnResultAsync> {
    public Activity mActivity;
    public RegistroPonto mRegistroPonto;
    public Integer codUsuario;
    /**
     * Server date text in the form "EEE, dd MMM yyyy HH:mm:ss zzz"; text that does not parse
     * yields a failed result.
     */
    public String dataFireBase;
    public ProgressDialog progressBar;
    /**
     * Optional; called only after both posts and the local update succeed.
     */
    public AtualizarTelaDialogJornada atualizarTela;

    public AsyncTaskEnviarFireBaseOnline(Activity mActivity, RegistroPonto mRegistroPonto, Integer codUsuario, String dataFireBase, ProgressDialog progressBar, AtualizarTelaDialogJornada atualizarTela) {
        this.mActivity = mActivity;
        this.mRegistroPonto = mRegistroPonto;
        this.codUsuario = codUsuario;
        this.dataFireBase = dataFireBase;
        this.progressBar = progressBar;
        this.atualizarTela = atualizarTela;
    }

    @Override
    public OnResultAsync doInBackground(Void... voids) {
        try {
            JornadaAndroidInterface jornadaAndroidInterface = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
            mRegistroPonto.DataFirebase = dataFireBase;

            // Divides elapsed milliseconds by 1000 and then by 60 to get minutes; e.g. 180000 ms
            // gives 180 seconds, then 3.
            mRegistroPonto.TempoRegistroOn = Calendar.getInstance().getTimeInMillis() - mRegistroPonto.DataExportacao;
            mRegistroPonto.TempoRegistroOn /= 1000;
            mRegistroPonto.TempoRegistroOn /= 60;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            Date firebase = simpleDateFormat.parse(mRegistroPonto.DataFirebase);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // Renders the server instant in the configured time zone, in the dd/MM/yyyy HH:mm:ss
            // form DataHora uses, so the two can be compared.
            dateFormat.setTimeZone(TimeZone.getTimeZone(Util.getFusoHorario()));

            //Verifica o erro de minutos entre a data do firebase e a data do registro.
            DateTime registroDate = DateTime.parse(mRegistroPonto.DataHora, DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));
            DateTime firebaseDate = DateTime.parse(dateFormat.format(firebase), DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));
            int minutes = Minutes.minutesBetween(registroDate, firebaseDate).getMinutes();

            // The tolerance applies both ways; e.g. with a tolerance of 5, a gap of 7 or -7 sets
            // Justificativa to 2, while exactly 5 does not.
            if ( (minutes > Util.getDiferencaMinutos()) || (minutes < -Util.getDiferencaMinutos()) ) {
                mRegistroPonto.Justificativa = 2;
            }
            // Must follow the comparison, which still needs the device DataHora.
            mRegistroPonto.DataHora = dateFormat.format(firebase);

            // First copy goes under RCA/<user>/<yyyyMMdd>, keyed Item<Codigo>; the second goes
            // under DATA/<yyyyMMdd>/<user>/ with the same key.
            Call<RegistroPonto> dadosRegistrosPontoCall = jornadaAndroidInterface.salvarRegistroPonto(Util.getCodigoCliente(), "RCA/"+ Integer.toString(codUsuario) + "/" + new SimpleDateFormat("yyyyMMdd").format(firebase),
                    "Item" + String.valueOf(mRegistroPonto.Codigo), mRegistroPonto);
            Response<RegistroPonto> callRegistroPontoPorRCA = dadosRegistrosPontoCall.execute();
            Call<RegistroPonto> dadosRegistrosPontoDataCall = jornadaAndroidInterface.salvarRegistroPonto(Util.getCodigoCliente(),"DATA/"+ new SimpleDateFormat("yyyyMMdd").format(firebase) + "/" + Integer.toString(codUsuario) + "/",
                    "Item" + String.valueOf(mRegistroPonto.Codigo), mRegistroPonto);
            Response<RegistroPonto> callRegistroPontoPorData = dadosRegistrosPontoDataCall.execute();

            // Both posts must succeed; if only the first did, the result is still a failure and
            // that copy is not undone here.
            if ((callRegistroPontoPorRCA.isSuccessful() && callRegistroPontoPorData.isSuccessful())) {
                return  new OnResultAsync(false, mRegistroPonto);
            } else {
                return  new OnResultAsync(true, mRegistroPonto) ;
            }
        } catch (UnknownHostException e) {
            //Sem conexão com a internet
            return  new OnResultAsync(true, mRegistroPonto) ;
        }catch (Exception e){
            Log.e("AsyncTaskEnviarFireBase", e.getMessage() != null ? e.getMessage() : "doInBackground");
            return  new OnResultAsync(true, mRegistroPonto) ;
        }
    }

    @Override
    public void onPostExecute(OnResultAsync result) {
        super.onPostExecute(result);
        if (progressBar != null){
            if (progressBar.isShowing())
                progressBar.dismiss();
        }
        // Failure path saves nothing locally; the alert appears only when an Activity was given,
        // and it closes only through OK.
        if (result.isFalhouAlgumDosRegistros ){
            new selratia.android.BLL.RegistroPonto();
            if (mActivity != null)
                new AlertDialog.Builder(mActivity)
                        .setTitle("Aviso")
                        .setMessage("Aconteceu um problema na hora de registrar o ponto tente novamente.")
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
        }else{
            try {
                // Saves the adjusted record locally, with the server DataHora and TempoRegistroOn
                // in minutes, then calls Dispose on the helper.
                selratia.android.BLL.RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto();
                registroPonto.updateRegistroPonto(result.registroPonto);
                registroPonto.Dispose();
               if (atualizarTela != null)
                    atualizarTela.atualizarDialogJornada(result.registroPonto);
            }catch (Exception e){
                // Errors from the local update or the refresh are only logged, with no alert.
                Log.e("AsyncTaskEnviarFireBase", e.getMessage() != null ? e.getMessage() : "onPostExecute");
            }
        }
    }

    /**
     * Carries the failure flag and the same record instance doInBackground changed, even when the
     * result is a failure.
     */
    public class OnResultAsync{
        public boolean isFalhouAlgumDosRegistros;
        public RegistroPonto registroPonto;

        public OnResultAsync(boolean isFalhouAlgumDosRegistros, RegistroPonto registroPonto) {
            this.isFalhouAlgumDosRegistros = isFalhouAlgumDosRegistros;
            this.registroPonto = registroPonto;
        }

    }
}
