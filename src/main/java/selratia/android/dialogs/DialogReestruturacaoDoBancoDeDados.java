/*
 * Runs the SQLite restructuring inside a non-cancelable dialog and then hands control back to the
 * host. Once the view exists it starts AsyncTaskSqliteUpdate with itself as the ISqliteUpdate,
 * whose callbacks are showCurentTask for status text and finalizar for the end. Finishing notifies
 * the listener found in onAttach and starts synchronization for the current user. It then either
 * launches the separate portal app and exits the process or just dismisses the dialog.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import selratia.android.App;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskSqliteUpdate;
import selratia.android.interfaces.ISqliteUpdate;

public class DialogReestruturacaoDoBancoDeDados extends DialogFragment implements ISqliteUpdate {

    public TextView txtStatus;
    public ProgressBar progressBar;
    /**
     * Host to notify when the restructuring finishes; set in onAttach from the activity or target
     * fragment, and left null if neither implements the interface.
     */
    public DialogReestruturacaoDismiss dialogReestruturacaoDismiss;

    public interface DialogReestruturacaoDismiss {
        void callbackDialogReestruturacao();
    }

    public DialogReestruturacaoDoBancoDeDados() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Reestruturação de Banco");
        TextView titleView = getDialog().findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setGravity(Gravity.CENTER);
        }

        // Not cancelable, so the user cannot close the dialog with back or an outside tap while
        // the update runs.
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_reestruturacao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtStatus = view.findViewById(R.id.txtStatus);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Starting here means the task begins only after txtStatus exists for showCurentTask to
        // write to.
        iniciarReestruturacao();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            if (activity instanceof DialogReestruturacaoDismiss) {
                dialogReestruturacaoDismiss = (DialogReestruturacaoDismiss) activity;
            } else if (getTargetFragment() instanceof DialogReestruturacaoDismiss) {
                dialogReestruturacaoDismiss = (DialogReestruturacaoDismiss) getTargetFragment();
            }

        } catch (ClassCastException e) {
            Log.e(DialogLegenda.class.getName(), e.toString());
        }
    }

    public final void iniciarReestruturacao() {
        AsyncTaskSqliteUpdate asyncTaskSqliteUpdater = new AsyncTaskSqliteUpdate(this);
        // THREAD_POOL_EXECUTOR lets this task run in parallel rather than queued behind other
        // AsyncTasks on the default serial executor.
        asyncTaskSqliteUpdater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void reestruturacaoFinalizada() {
        if (dialogReestruturacaoDismiss != null) {
            dialogReestruturacaoDismiss.callbackDialogReestruturacao();
        }
        // Sync starts with the current user's id as a string, which requires App to hold a user at
        // this point.
        Util.startSincronizacao(String.valueOf(App.getUsuario().getId()));
        // When the portal package is present its launcher intent is started and the process exits,
        // so the dismiss below runs only when it is absent.
        if (isPortalAppsInstalled()) {
            Intent launchIntent = App.getAppContext().getPackageManager().getLaunchIntentForPackage("selratia.android.PortalAplicaoes");
            startActivity(launchIntent);
            System.exit(0);
        }
        getDialog().dismiss();
    }
    public boolean isPortalAppsInstalled() {
        try
        {

            // If the package cannot be found this context is null and the call below throws; the
            // catch turns that into false.
            Context otherContext = getContextPESales();

            int versaoPortalApos = otherContext.getPackageManager().getPackageInfo(otherContext.getPackageName(), 0).versionCode;
            // A resolved package passes unless its versionCode is negative.
            return versaoPortalApos >=  0;
        }
        catch (Exception ignore)
        {

        }
        return false;
    }

    public Context getContextPESales() {
        Context otherContext = null;
        try
        {
            // CONTEXT_INCLUDE_CODE asks for a context of the other package with its code loaded; a
            // missing package is printed and null is returned.
            otherContext = App.getAppContext().createPackageContext("selratia.android.PortalAplicaoes", Context.CONTEXT_INCLUDE_CODE);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return otherContext;
    }

    @Override
    public void showCurentTask(String task) {
        txtStatus.setText(task);
    }

    @Override
    public void finalizar() {
        // The task may finish after the dialog is gone; without a dialog the finishing steps,
        // including the sync start and dismiss, are skipped.
        if (getDialog() != null) {
            reestruturacaoFinalizada();
        }
    }
}
