/*
 * Holds the arguments of one record upload and starts either the upload or the sync task on
 * AsyncTask.THREAD_POOL_EXECUTOR. They can therefore run in parallel with other AsyncTasks instead
 * of queuing on the serial default executor.
 */
package selratia.android.Jornada;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public class ControllerJornadaOnline {

    public ProgressDialog mProgressBar;
    public Activity mActivity;
    public RegistroPonto mRegistroPonto;
    public Integer codUsuario;
    public String dataFireBase;
    public AtualizarTelaDialogJornada atualizarTela;

    public ControllerJornadaOnline(Activity activity, RegistroPonto registroPonto, Integer codUsuario, String dataFireBase, ProgressDialog progressBar, AtualizarTelaDialogJornada atualizarTela) {
        this.mActivity = activity;
        this.mRegistroPonto = registroPonto;
        this.codUsuario = codUsuario;
        this.dataFireBase = dataFireBase;
        this.mProgressBar = progressBar;
        this.atualizarTela = atualizarTela;
    }

    /**
     * Leaves every field null, which suits startSincronizacao; enviarFireBase would then end as a
     * failure with no alert, since both the record and the Activity are null.
     */
    public ControllerJornadaOnline() {
    }

    /**
     * Each call starts a new task, so two calls post the record twice.
     */
    public void enviarFireBase() {
        new AsyncTaskEnviarFireBaseOnline(mActivity,mRegistroPonto,codUsuario,dataFireBase,mProgressBar,atualizarTela).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startSincronizacao(String codigoRCA,  AsyncTaskSincronizacaoJornada.JornadaCallback jornadaCallback) {
        new AsyncTaskSincronizacaoJornada(codigoRCA, jornadaCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
