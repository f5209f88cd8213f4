/*
 * Shows a summary of the client portfolio: total clients, blocked and unblocked, positivated,
 * clients in the current route, and how route clients split into attended, justified and not
 * justified. onCreate restores App data, sets up the toolbar and calls LoadData. LoadData shows a
 * progress dialog and queries clients on a worker thread through Clientes and RoteiroVisitas. It
 * then posts one runnable to the UI thread, which fills the text views and dismisses the dialog.
 * The count fields are written by the worker and read by that runnable, and onDestroy also
 * dismisses the dialog if the activity goes away first.
 */
package selratia.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActClientesResumo extends MasterActivity {

    /**
     * Every client returned by the first query, which has route-only off; filled on the worker
     * thread and read for the total count.
     */
    public List<Cliente> allClientes = null;
    /**
     * Clients returned by the second, route-only query; its size becomes vClientesRoteiro.
     */
    public List<Cliente> oClientesRoteiro = null;

    public Toolbar toolbar;
    public TextView txtNroClientes;
    public TextView txtCliNjustificados;
    public TextView txtCliRotAtual;
    public TextView txtClientesBloqueados;
    public TextView txtClientesDesbloqueados;
    public TextView txtClientesPositivados;
    public TextView txtClientesAtendidos;
    public TextView txtClientesJustificados;

    /**
     * Counters start at zero and are only incremented or assigned by the worker thread in
     * LoadData, then shown by the UI runnable.
     */
    public int vClientesBloq = 0;
    public int vClientesDesbloq = 0;
    public int vClientesAtendidos = 0;
    public int vClientesPositivados = 0;
    public int vClientesRoteiro = 0;
    public int vClientesJustificados = 0;
    public int vClientesNjustificados = 0;

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores App-level data saved by onSaveInstanceState, before LoadData replaces App's
        // client filter.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.cliente_carteira_resumo);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.setTitle("Resumo da Carteira de Clientes");
        LoadData();
    }

    /**
     * Binds the views and shows a blocking progress dialog, then lists clients on a worker thread.
     * The dialog is dismissed inside the runOnUiThread block once every field is filled, or when
     * the activity is destroyed.
     */
    public final void LoadData(){

        txtNroClientes = (TextView)findViewById(R.id.txtNroClientes);
        txtClientesBloqueados = (TextView)findViewById(R.id.txtClientesBloqueados);
        txtClientesDesbloqueados = (TextView)findViewById(R.id.txtClientesDesbloqueados);
        txtClientesPositivados = (TextView)findViewById(R.id.txtClientesPositivados);
        txtCliRotAtual = (TextView)findViewById(R.id.txtCliRotAtual);
        txtClientesAtendidos = (TextView)findViewById(R.id.txtClientesAtendidos);
        txtClientesJustificados = (TextView)findViewById(R.id.txtClientesJustificados);
        txtCliNjustificados = (TextView)findViewById(R.id.txtCliNjustificados);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Aguarde um momento...");
        // Not cancelable, so the user cannot close it before the counts arrive. It is dismissed
        // by the UI block, or in onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Clientes pControl = new Clientes();
                // A new Search replaces App's filter so no earlier filter state affects the
                // counts. Blocked-definitively clients are listed according to
                // LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO, which defaults to true.
                App.setFiltroClientes(new Cliente().new Search());
                App.getFiltroClientes().setModoPesquisa(0);
                App.getFiltroClientes().setSomenteRoteiro(false);
                App.getFiltroClientes().setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true));
                App.getFiltroClientes().setListarTodosClientes(true);

                allClientes = pControl.ListarClientes(App.getFiltroClientes(), 1);

                // filtro is the same object held by App, so setting route-only here also changes
                // App's filter. The second query is the first filter with only that restriction
                // added.
                Cliente.Search filtro = App.getFiltroClientes();
                filtro.setSomenteRoteiro(true);
                oClientesRoteiro = pControl.ListarClientes(filtro, 1);

                // Both lists are fetched and the route size taken before pControl is disposed.
                vClientesRoteiro = oClientesRoteiro.size();
                pControl.Dispose();


                // Each client adds to exactly one of blocked or unblocked, so the two always sum
                // to allClientes.size(); positivated is counted independently. Example: 10 clients
                // with 3 blocked and 4 positivated give 3, 7 and 4.
                for (Cliente cli : allClientes) {
                    if(cli.isBloqueado()){
                        vClientesBloq = vClientesBloq + 1;
                    }
                    else{
                        vClientesDesbloq = vClientesDesbloq + 1;
                    }
                    if(cli.isPositivado()){
                        vClientesPositivados = vClientesPositivados + 1;
                    }
                }

                if(vClientesRoteiro != 0){
                    // Attended wins over an existing visit, so each route client lands in exactly
                    // one of the three counters and they sum to vClientesRoteiro. Example: a
                    // client with a visit that is also attended counts only as attended.
                    for (Cliente cli : oClientesRoteiro){
                        // A fresh RoteiroVisitas per client, disposed right after its two checks.
                        RoteiroVisitas pVisitas = new RoteiroVisitas();
                        boolean existeVisita = pVisitas.VerificarVisitaExistente(cli.getCodigo());
                        boolean atendido = pVisitas.VerificarAtendido(cli.getCodigo());
                        pVisitas.Dispose();

                        if(atendido){
                            vClientesAtendidos = vClientesAtendidos + 1;
                        }else if(existeVisita){
                            vClientesJustificados = vClientesJustificados + 1;
                        }else{
                            vClientesNjustificados = vClientesNjustificados + 1;
                        }
                    }
                }else{
                    // With no route clients, the justified count comes from visits outside the
                    // route instead; attended and not-justified stay zero.
                    RoteiroVisitas pVisitas = new RoteiroVisitas();
                    vClientesJustificados = pVisitas.VerificarVisitaExistenteForaRota();
                    pVisitas.Dispose();
                }

                // Views may only be changed on the UI thread. The null checks skip any id that
                // findViewById did not find in the layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (txtNroClientes != null){ txtNroClientes.setText(String.valueOf(allClientes.size())); };
                        if (txtClientesBloqueados != null){ txtClientesBloqueados.setText(String.valueOf(vClientesBloq)); };
                        if (txtClientesDesbloqueados != null){ txtClientesDesbloqueados.setText(String.valueOf(vClientesDesbloq)); };
                        if (txtClientesPositivados != null){ txtClientesPositivados.setText(String.valueOf(vClientesPositivados)); };
                        if (txtCliRotAtual != null){ txtCliRotAtual.setText(String.valueOf(vClientesRoteiro)); };
                        if(txtClientesAtendidos != null){ txtClientesAtendidos.setText(String.valueOf(vClientesAtendidos));};
                        if(txtClientesJustificados != null){ txtClientesJustificados.setText(String.valueOf(vClientesJustificados));};
                        if(txtCliNjustificados != null){ txtCliNjustificados.setText(String.valueOf(vClientesNjustificados));};
                        // progressDialog is null here if onDestroy already ran and cleared it.
                        if(progressDialog != null) progressDialog.dismiss();
                    }
                });
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        // Dismissing avoids leaving the dialog's window attached to a destroyed activity. Nulling
        // it makes the later UI runnable skip its own dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves App-level data so the restoreInstanceData call in onCreate can bring it back after
        // recreation.
        App.saveInstanceData(savedInstanceState);

        super.onSaveInstanceState(savedInstanceState);
    }
}
