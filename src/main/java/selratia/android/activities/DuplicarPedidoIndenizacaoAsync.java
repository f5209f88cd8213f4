package selratia.android.activities;

import android.app.Activity;
import android.os.AsyncTask;

import selratia.android.App;
import selratia.android.Entity.Pedido;

/**
 * The order list's "Gerar Indenização": IndenizacaoUtil loads the order, creates or reloads its
 * indemnity and opens ActIndenizacao off the UI thread, behind the progress dialog it dismisses.
 * Without routine 400, option 7 its refusal dialog is shown on the UI thread and nothing runs.
 */
public class DuplicarPedidoIndenizacaoAsync extends AsyncTask<Void, Void, Void> {

    private final Pedido pedido;
    private final Activity activity;
    private final IndenizacaoUtil indenizacaoUtil;

    public DuplicarPedidoIndenizacaoAsync(ActConsultaPedidoListagem listagem, Pedido pedido, Activity activity, IndenizacaoUtil indenizacaoUtil) {
        this.pedido = pedido;
        this.activity = activity;
        this.indenizacaoUtil = indenizacaoUtil;
    }

    @Override
    protected void onPreExecute() {
        if (!App.getUsuario().CheckIfAccessIsGranted(400, 7)) {
            // Only shows the refusal, which needs the UI thread.
            indenizacaoUtil.gerarIndenizacao(App.getUsuario(), pedido.getNumPedido());
            cancel(false);
            return;
        }
        App.ProgressDialogShow(activity, "Gerando indenização. Aguarde...");
    }

    @Override
    protected Void doInBackground(Void... params) {
        indenizacaoUtil.gerarIndenizacao(App.getUsuario(), pedido.getNumPedido());
        return null;
    }
}
