/*
 * Shows the locally held client registrations as a list and lets the user create, open or delete
 * them, or queue a photo upload job. Client data is read off the main thread by a Clientes object
 * that is disposed after each use, and the result is handed back through a Handler that rebuilds
 * the adapter and closes the progress dialog. The alCliente field is shared: the loading thread
 * and the delete thread both replace it, and the delete path reads from it by position. Both the
 * new-client menu action and a row click pass through the same location-permission gate before
 * starting ActClientesCarteiraCadastro, with tipoOperacao 0 from the menu and 1 from a row after
 * App.setCliente has been filled.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.PermissaoFormulario;
import selratia.android.Entity.User;
import selratia.android.R;
import selratia.android.jobs.EnviarFotosClientesJob;
import selratia.android.utilities.MasterActivity;

public class ActClientesCarteira extends MasterActivity {

    public ListView listView;
    /**
     * Stays null until the first load finishes; each load or delete swaps in a whole new list
     * rather than editing the old one.
     */
    public List<Cliente> alCliente = null;
    /**
     * Holds the activity itself, so the inner adapter, listeners and threads can cast it back to
     * Activity for the progress dialog and permission calls.
     */
    public Context context = this;
    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * there; the background threads use it to reach the views.
     */
    public Handler handler = new Handler();
    public Toolbar toolbar;
    public ClienteAdapter adapterCliente;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clientes_carteira);

        toolbar = (Toolbar)findViewById(R.id.toolbar_cliente_carteira);
        setSupportActionBar(toolbar);
        // Hides the toolbar's title text; the toolbar still hosts the options menu inflated below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        listView = (ListView)findViewById(R.id.lvCarteiraClientes);

        CarregarClientes();
    }

    /**
     * Shows the wait dialog on the UI thread, reads the list on a new thread, then posts back to
     * build a fresh ClienteAdapter and dismiss the dialog.
     */
    public final void CarregarClientes(){

        App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));

        new java.lang.Thread() {
            public void run() {
                Clientes oCliente = new Clientes();
                alCliente = oCliente.ListarClientesCadastro();
                // Disposed right after the read, as in every other Clientes use in this file.
                oCliente.Dispose();

                // The ListView and its adapter must be changed from the main thread, hence the
                // post instead of setting them from this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapterCliente = new ClienteAdapter(context, R.layout.adapter_clientes_carteira, alCliente);

                        listView.setAdapter(adapterCliente);

                        App.ProgressDialogDismiss((Activity)context);
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cliente_carteira, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Enables the new-client item only when the current user passes
        // CheckIfAccessIsGranted(201, 2); the item stays visible in the menu either way.
        if (App.getUsuario().CheckIfAccessIsGranted(201, 2)) {
            menu.findItem (R.id.miNovoCliente).setEnabled(true);
        } else {
            menu.findItem (R.id.miNovoCliente).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        switch (id) {
            case R.id.miNovoCliente:
                // The form permission for CLIENTE and LOCALIZACAOCLI decides whether location is
                // checked at all: a null result or a hidden field opens the registration screen
                // straight away.
                PermissaoFormulario pfSitemaCliente = Configuracoes.ListarPermissoesFormulario("CLIENTE", "LOCALIZACAOCLI");
                if ((pfSitemaCliente == null) || (pfSitemaCliente.isHideField())) {
                    Intent intent = new Intent(ActClientesCarteira.this, ActClientesCarteiraCadastro.class);
                    intent.putExtra("tipoOperacao", 0);
                    startActivity(intent);
                } else {
                    // Even with the field shown, the location check is skipped when
                    // App.bloqueiaDadosGPS() is true, on Android below 6.0 (M, where runtime
                    // permissions start), or for an inactive user; for example, an active user on
                    // API 22 goes straight through.
                    if ((App.bloqueiaDadosGPS()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (App.getUsuario().getStatus() == User.StatusUsuario.Inativo)) {
                        Intent intent = new Intent(ActClientesCarteira.this, ActClientesCarteiraCadastro.class);
                        intent.putExtra("tipoOperacao", 0);
                        startActivity(intent);
                        return true;
                    }

                    // Only coarse location is checked; without it a dialog asks the user to review
                    // the app's GPS settings and the screen is not opened.
                    if (!App.selfPermissionGranted(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Atenção");
                        builder.setMessage("Foi identificado que o Pedido de Venda está sem permissão para acesso a localização. Favor verifique as configurações do GPS para o aplicativo do Pedido de Venda.");
                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }

                    // Reached only when the field is shown, none of the bypass conditions hold and
                    // coarse location is granted.
                    Intent intent = new Intent(ActClientesCarteira.this, ActClientesCarteiraCadastro.class);
                    intent.putExtra("tipoOperacao", 0);
                    startActivity(intent);
                }
                break;
            case R.id.miEnviarFotosClientes:
                // Hands photo sending to a scheduled job instead of doing it on this screen.
                EnviarFotosClientesJob.scheduleWork(ActClientesCarteira.this);
                break;

        }

        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();

        // onResume also follows onCreate on first start, so the list is loaded then as well as
        // every time the user comes back, such as after saving in the registration screen.
        CarregarClientes();
    }

    /**
     * Renders each Cliente row with its name and status icon and attaches open and delete
     * behaviour; items comes from ArrayAdapterMaxima, and this adapter is rebuilt rather than
     * notified whenever the list changes.
     */
    public class ClienteAdapter extends ArrayAdapterMaxima<Cliente> {

        public ClienteAdapter(Context context, int resourceId, List<Cliente> list_cliente) {
            super(context, resourceId, list_cliente);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is passed in; only a null view is inflated, without a
            // parent.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.adapter_clientes_carteira, null);
            }

            // oCliente is captured by the click listener; listeners are replaced on every bind, so
            // a recycled view acts on the client it currently shows.
            final Cliente oCliente = items.get(position);
            TextView txtNomeCliente = (TextView)view.findViewById(R.id.txtNomeCliente);
            DefineStatusCliente(view, oCliente.getRetornoImportacao());

            // A layout without txtNomeCliente still gets its status icon set above.
            if (txtNomeCliente != null)
                txtNomeCliente.setText(oCliente.getNome());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Repeats the menu's location gate, but a passing check opens the existing
                    // client through AbrirCliente instead of a blank form.
                    PermissaoFormulario pfSitemaCliente = Configuracoes.ListarPermissoesFormulario("CLIENTE", "LOCALIZACAOCLI");
                    if ((pfSitemaCliente == null) || (pfSitemaCliente.isHideField())) {
                        AbrirCliente(oCliente.getCodigoFV());
                    } else {
                        if ((App.bloqueiaDadosGPS()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (App.getUsuario().getStatus() == User.StatusUsuario.Inativo)) {
                            AbrirCliente(oCliente.getCodigoFV());
                            return;
                        }

                        // Here context is the outer activity, cast so the permission helper
                        // receives an Activity.
                        if (!App.selfPermissionGranted((Activity) context, "android.permission.ACCESS_COARSE_LOCATION")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Atenção");
                            builder.setMessage("Foi identificado que o Pedido de Venda está sem permissão para acesso a localização. Favor verifique as configurações do GPS para o aplicativo do Pedido de Venda.");
                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            AbrirCliente(oCliente.getCodigoFV());
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Asks for confirmation first; cancelling with the negative button does
                    // nothing, and the dialog cannot be dismissed by tapping outside it.
                    AlertDialog.Builder confirm = new AlertDialog.Builder(ActClientesCarteira.this);
                    confirm.setMessage("Deseja excluir o cliente selecionado?\nEssa exclusão irá apagar apenas os dados de cadastro ou edição que seriam enviados para o Winthor.")
                            .setTitle("Excluir Cliente")
                            .setCancelable(false)
                            .setIcon(ContextCompat.getDrawable(ActClientesCarteira.this, R.drawable.ic_circulo_info))
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The wait dialog is shown on the UI thread before the delete
                                    // and reload move to a background thread.
                                    App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));

                                    new java.lang.Thread() {
                                        public void run() {
                                            Clientes oClientes = new Clientes();
                                            try {
                                                // Looks the client up by position in alCliente, the
                                                // list this adapter was built from, then reloads the
                                                // whole list so the adapter can be replaced.
                                                oClientes.ExcluirClienteCadastro(alCliente.get(position).getCodigoFV());
                                                alCliente = oClientes.ListarClientesCadastro();
                                                oClientes.Dispose();

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A new adapter is set instead of removing one row,
                                                        // so the view reflects exactly what the reload
                                                        // returned.
                                                        adapterCliente = new ClienteAdapter(context, R.layout.adapter_clientes_carteira, alCliente);
                                                        listView.setAdapter(adapterCliente);
                                                        App.ProgressDialogDismiss((Activity) context);

                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesCarteira.this);
                                                        builder.setIcon(ContextCompat.getDrawable(ActClientesCarteira.this, R.drawable.ic_circulo_certo));
                                                        builder.setTitle("Sucesso");
                                                        builder.setMessage("Cliente excluído com sucesso!");
                                                        builder.setNeutralButton("OK", null);

                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                });
                                            } catch (final Exception e) {
                                                // Any exception from the delete or the reload lands
                                                // here; Clientes is disposed, the wait dialog is
                                                // dismissed and the exception's message is shown,
                                                // while the current list and adapter stay as they
                                                // were.
                                                oClientes.Dispose();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        App.ProgressDialogDismiss((Activity) context);
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesCarteira.this);
                                                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                                                        builder.setTitle("Erro");
                                                        builder.setMessage(e.getMessage());
                                                        builder.setNeutralButton("OK", null);
                                                        AlertDialog dialog = builder.create();
                                                        dialog.show();
                                                    }
                                                });
                                            }
                                        }
                                    }.start();
                                }
                            });

                    AlertDialog alert = confirm.create();
                    alert.show();

                    // Returning true consumes the long press, so the row's click (opening the
                    // client) does not also fire behind the confirmation dialog.
                    return true;
                }
            });

            return view;
        }

        /**
         * Loads the client's registration synchronously on the calling thread, stores it in App as
         * the current client, then opens the registration screen with tipoOperacao 1.
         */
        public final void AbrirCliente(int CodigoCliente) {
            Clientes oCliente = new Clientes();
            App.setCliente(oCliente.CarregarClienteCadastro(CodigoCliente, true));
            oCliente.Dispose();

            Intent intent = new Intent(ActClientesCarteira.this, ActClientesCarteiraCadastro.class);
            intent.putExtra("tipoOperacao", 1);
            startActivity(intent);
        }

        /**
         * Maps the import return code to an icon: 0 or 1 gives yellow, 2 green and 3 red. Any
         * other code leaves the image the view already had, which on a recycled row is whatever
         * was set for an earlier row.
         */
        public void DefineStatusCliente(View view, int statusRetorno) {
            ImageView imStatusRetorno = (ImageView) view.findViewById(R.id.imageViewCarteiraClientes);

            // Ícone conforme o retorno da importação do cliente
            switch (statusRetorno) {
                case 0:
                case 1:
                    imStatusRetorno.setImageResource(R.drawable.ic_amarelo);
                    break;
                case 2:
                    imStatusRetorno.setImageResource(R.drawable.ic_verde);
                    break;
                case 3:
                    imStatusRetorno.setImageResource(R.drawable.ic_vermelho);
                    break;
                default:
                    break;
            }
        }
    }
}
