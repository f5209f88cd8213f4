package selratia.android.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import selratia.android.App;
import selratia.android.BLL.SincronismoSupervisorRCA;
import selratia.android.Entity.SincSupervisorRCA;
import selratia.android.activities.ActSincronizacao;

/**
 * Asks the server (AlterBase) to prepare the base of the RCA the supervisor picked; when a server
 * accepts, the sync screen opens so that base is loaded, and the picking screen closes.
 */
public class AsyncSincSupervisorRCA extends AsyncTask<Void, Void, Boolean> {

    public final Context context;
    public final Activity activity;
    public final SincSupervisorRCA representante;

    public AsyncSincSupervisorRCA(Context context, Activity activity, SincSupervisorRCA representante) {
        this.context = context;
        this.activity = activity;
        this.representante = representante;
    }

    @Override
    protected void onPreExecute() {
        App.ProgressDialogShow(activity, "Alterando a base para o RCA " + representante.getNome() + ". Aguarde...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return new SincronismoSupervisorRCA().EnviarDados(representante);
    }

    @Override
    protected void onPostExecute(Boolean alterada) {
        App.ProgressDialogDismiss(activity);
        if (alterada) {
            context.startActivity(new Intent(context, ActSincronizacao.class));
            activity.finish();
        } else {
            App.showSimpleAlert(activity, "Erro", "Não foi possível alterar a base para o RCA selecionado. Verifique sua conexão e tente novamente.");
        }
    }
}
