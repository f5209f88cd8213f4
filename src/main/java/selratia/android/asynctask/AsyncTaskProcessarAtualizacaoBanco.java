/*
 * Runs the database update step of synchronization in the background, with a horizontal progress
 * dialog fed by the synchronization client. doInBackground passes this task to
 * ProcessarAtualizacoesTask, which can report through updateProgress; each report reaches
 * onProgressUpdate on the UI thread. onPostExecute hands the success flag to the optional callback
 * and then closes the dialog if one was shown.
 */
package selratia.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.interfaces.OnProcessarAtualizacao;

public class AsyncTaskProcessarAtualizacaoBanco extends AsyncTask<Void, Integer, Boolean> {

    DeviceConfig oDeviceConfiguration;
    Context context;
    ProgressDialog oProgressDialog;
    OnProcessarAtualizacao onProcessarAtualizacao;

    public AsyncTaskProcessarAtualizacaoBanco(DeviceConfig deviceConfig, Context context, OnProcessarAtualizacao oProcessarAtualizacao) {
        oDeviceConfiguration = deviceConfig;
        onProcessarAtualizacao = oProcessarAtualizacao;
        this.context = context;
    }

    /**
     * Public so the synchronization client can reach publishProgress, which AsyncTask keeps
     * protected; the three values arrive in onProgressUpdate in this order.
     */
    public void updateProgress(Integer recno, Integer max, Integer type) {
        publishProgress(recno, max, type);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The first report only creates and shows the dialog and its numbers are not applied;
        // later reports update the maximum and the progress.
        if (oProgressDialog == null) {
            oProgressDialog = new ProgressDialog(context);
            oProgressDialog.setCancelable(false);
            oProgressDialog.setMessage("Processando Atualizações");
            oProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            oProgressDialog.show();

        } else {

            oProgressDialog.setMax(values[2]);
            oProgressDialog.setProgress(values[1]);

        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Synchronization_Client oSynchronizationClient = new Synchronization_Client();
        try {
            oSynchronizationClient.ProcessarAtualizacoesTask(oDeviceConfiguration, this);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Dispose has its own catch, so a failure while disposing is only logged and does not
            // change the returned result.
            try {
                oSynchronizationClient.Dispose();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // False when the processing threw; the terminate callback runs either way.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (onProcessarAtualizacao != null)
            onProcessarAtualizacao.OnTerminate(result);

        // No dialog exists when no progress was ever reported, hence the null check.
        if (oProgressDialog != null) {

            oProgressDialog.dismiss();
            oProgressDialog = null;
        }

    }


}
