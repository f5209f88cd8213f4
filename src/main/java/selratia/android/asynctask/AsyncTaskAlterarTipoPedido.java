package selratia.android.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.fragments.FragPedidoTotal;

/**
 * Switches the order between normal ('T') and counter-reserve ('R') processing and recalculates
 * its items for the new origin, showing "n de total" progress. When the recalculation fails the
 * previous mode comes back, on the order and on the fragment's radio buttons, and the reason is
 * shown.
 */
public class AsyncTaskAlterarTipoPedido extends AsyncTask<Void, String, String> {

    public final Activity activity;
    public final Pedido pedido;
    public final char tipoPedido;
    public final FragPedidoTotal fragment;
    public ProgressDialog progressDialog;

    public AsyncTaskAlterarTipoPedido(Activity activity, Pedido pedido, char tipoPedido, FragPedidoTotal fragment) {
        this.activity = activity;
        this.pedido = pedido;
        this.tipoPedido = tipoPedido;
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Alterando o tipo do pedido. Aguarde...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        char tipoAnterior = pedido.getConfiguracoes().getModoProcessamentoPedido();
        Pedidos oPedidosBLL = new Pedidos();
        try {
            pedido.DefineModoProcessamentoPedido(tipoPedido, pedido.getConfiguracoes(), false);
            // Only reserve orders get a region assigned.
            if (tipoPedido == 'R')
                oPedidosBLL.DefineRegiaoPedido(pedido);
            oPedidosBLL.alterarTipoPedido(pedido, this);
            return null;
        } catch (Exception e) {
            pedido.DefineModoProcessamentoPedido(tipoAnterior, pedido.getConfiguracoes(), false);
            return e.getMessage() != null ? e.getMessage() : "Não foi possível alterar o tipo do pedido.";
        } finally {
            oPedidosBLL.Dispose();
        }
    }

    /**
     * Called by Pedidos.alterarTipoPedido before each item, e.g. "3" of "10".
     */
    public void updateProgress(String atual, String total) {
        publishProgress("Recalculando produtos...  " + atual + " de " + total);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(String erro) {
        progressDialog.dismiss();
        if (erro != null) {
            fragment.addListenerOnRadioTipoPedido();
            App.showSimpleAlert(activity, "Atenção", erro);
        }
        fragment.OnRefreshView();
    }
}
