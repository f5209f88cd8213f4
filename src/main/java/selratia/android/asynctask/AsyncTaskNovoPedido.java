/*
 * Prepares app state for opening a client, and optionally starting a new order, before launching
 * the client details screen. doInBackground loads the client into App and loads the logged-in
 * user's representative into App. It also enforces the representative's limit on orders waiting to
 * be sent, returning null on success or an error message. onPostExecute opens ActClienteDetalhes,
 * clearing the current order and flagging NOVO_PEDIDO when a new order was requested, or else
 * shows the message in an alert and clears the client. The progress dialog is created in
 * onProgressUpdate, triggered by the first step of doInBackground, and onPostExecute relies on it
 * existing.
 */
package selratia.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.activities.ActClienteDetalhes;

public class AsyncTaskNovoPedido extends AsyncTask<Object, Boolean, String> {
    Context context;
    boolean novoPedido;
    int codCliente;
    ProgressDialog progressDialog;

    public AsyncTaskNovoPedido(boolean novoPedido, Context context, int codCliente) {
        this.novoPedido = novoPedido;
        this.context = context;
        this.codCliente = codCliente;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Posted before any work so the dialog exists by the time onPostExecute dismisses it; both
        // run on the UI thread in that order.
        publishProgress(novoPedido);
        Clientes oClientes = new Clientes();
        Representantes representantes = null;

        try {
            Cliente cliente = oClientes.CarregarClienteCadastro(codCliente, false);
            // A positive code means the registration record was found, and a newly registered
            // client is then addressed by its FV code; otherwise the regular client record is
            // loaded.
            if (cliente.getCodigo() > 0) {
                if (cliente.getConfiguracoes().isClienteCadastroNovo()) {
                    cliente.setCodigo(cliente.getCodigoFV());
                }
            }else {
                cliente = oClientes.CarregarCliente(codCliente, false, false, false);
            }

            // A missing client becomes an error message through the catch below.
            if (cliente == null) {
                throw new BLLGeneralException("Problemas ao selecionar o cliente");
            }

            App.setCliente(cliente);

            //Validacao de limite de pedidos.
            User usuario = App.getUsuario();

            representantes = new Representantes();
            App.setRepresentante(representantes.ObterRepresentante(usuario.getRcaId()));

            final int qtdeLimitePedidosPendentesParaEnvio = representantes.qtdeLimitePedidosPendentesParaEnvio(App.getRepresentante().getCodigo());
            // A limit of 0 or less disables the check. With a limit of 10, 10 pending orders
            // already block a new one, because the comparison is >=.
            if (qtdeLimitePedidosPendentesParaEnvio > 0) {

                // This setting decides whether blocked orders count as pending.
                Boolean considerarPedidosBloqPendentes = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLK_CONN_CONSIDERAPEDBLOQCOMOPEND", false);
                int pedidosPendentes = representantes.qtdePedidosPendentesDeEnvio(App.getRepresentante().getCodigo(), considerarPedidosBloqPendentes);
                if (pedidosPendentes >= qtdeLimitePedidosPendentesParaEnvio) {
                    throw new BLLGeneralException("Você possui " + qtdeLimitePedidosPendentesParaEnvio + " pedidos armazenados. "
                            + "Por favor, faça a sincronização para poder realizar mais pedidos!");
                }
            }
        } catch (Exception e) {
            // Every failure yields a non-null message, falling back to the exception's text when
            // it has no message, because onPostExecute treats any non-null result as an error.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // representantes is still null if the failure came before it was created, hence the
            // check; the client loader is always disposed.
            if (representantes != null) {
                representantes.Dispose();
            }
            oClientes.Dispose();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String erroMsg) {
        if (erroMsg == null) {
            Intent intent = new Intent(context, ActClienteDetalhes.class);
            if (novoPedido) {
                GeoSmartLocation.limpaInformacoesAdicionais();
                App.setPedido(null);
                intent.putExtra("NOVO_PEDIDO", true);
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle("Erro");
            builder.setMessage(erroMsg);
            builder.setNeutralButton("OK", null);
            builder.create().show();

            // Clears the client set in doInBackground so a failed selection does not stay current.
            App.setCliente(null);
        }
        super.onPostExecute(erroMsg);
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // values[0] is the novoPedido flag, which picks the title and message.
        if (values[0]) {
            progressDialog.setTitle("Novo Pedido");
            progressDialog.setMessage("Aguarde, estamos iniciando um novo pedido para o cliente selecionado!");
        } else {
            progressDialog.setTitle("Abrindo Cliente");
            progressDialog.setMessage("Aguarde, carregando os dados do cliente selecionado!");
        }

        progressDialog.setCancelable(true);
        progressDialog.show();
        super.onProgressUpdate(values);
    }
}
