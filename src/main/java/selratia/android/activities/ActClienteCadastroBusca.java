/*
 * Lets the user look up clients by code or by name and pick one. Each search builds a
 * `Cliente.Search` filter from the two text fields and runs `Clientes.ListarClientes` on a worker
 * thread. The result is posted back to the UI thread and shown in the list. Tapping a row puts
 * that client in the static `FragTabDadosCadastrais.clienteAtual` and closes the screen. The flags
 * set by `pesquisar` record which fields held text on the last search, and the focus listeners
 * read them to clear the other field.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.adapters.AdapterClienteCadastroBusca;
import selratia.android.fragments.FragTabDadosCadastrais;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.utilities.MasterListActivity;
import selratia.android.utilities.PesquisaDinamica;

/**
 * Implements `IPesquisaDinamica` so the `PesquisaDinamica` watcher built in `onCreate` can call
 * back into `pesquisar` and the icon swaps.
 */
public class ActClienteCadastroBusca extends MasterListActivity implements IPesquisaDinamica {

    public ListView lv;
    public EditText txtCodigoCliente;
    public EditText txtNomeCliente;
    public ImageButton buttonPesquisar;
    public ProgressBar progressBar;

    /**
     * Set by `pesquisar` to show which fields held text on the last search; the focus listeners
     * and the listing mode read them.
     */
    public boolean vPesqDescricao;
    public boolean vPesqCodigo;
    /**
     * Passed unchanged to the filter, and its lowest bit also turns on wildcard matching: 3
     * enables it, 2 does not.
     */
    public int vModoPesquisa;
    /**
     * Created with the activity, so posted runnables run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Replaced by each search; row clicks index into it by position, so it must be the same list
     * the adapter shows.
     */
    public List<Cliente> listaDeClientes;
    public AdapterClienteCadastroBusca adapterCliente;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clientes);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        txtCodigoCliente = (EditText) findViewById(R.id.txtCodigoCliente);
        txtNomeCliente = (EditText) findViewById(R.id.txtNomeCliente);
        buttonPesquisar = (ImageButton) findViewById(R.id.buttonPesquisar);

        lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // `arg2` is the clicked row's position in `listaDeClientes`; the selection goes to
                // the fragment through its static field and no result intent is set.
                FragTabDadosCadastrais.clienteAtual = listaDeClientes.get(arg2);
                finish();
            }
        });

        txtCodigoCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                // If the last search used only the name, the name field is cleared, so the next
                // search goes by code alone; this runs on both gaining and losing focus.
                if ((vPesqDescricao) && !(vPesqCodigo)) {
                    txtNomeCliente.setText("");
                }
            }
        });

        txtNomeCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                if (!(vPesqDescricao) && (vPesqCodigo)) {
                    txtCodigoCliente.setText("");
                }
            }
        });

        // One watcher is shared by both fields.
        PesquisaDinamica lPesquisaDinamica = new PesquisaDinamica(this);
        txtCodigoCliente.addTextChangedListener(lPesquisaDinamica);
        txtNomeCliente.addTextChangedListener(lPesquisaDinamica);

        buttonPesquisar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pesquisar();
            }
        });
    }

    @Override
    public void pesquisar() {

        // Both flags are reset so they reflect only what the fields hold now.
        vPesqDescricao = false;
        vPesqCodigo = false;

        final Cliente.Search oFiltro = new Cliente().new Search();

        if (txtCodigoCliente.getText().toString().trim().length() > 0) {
            oFiltro.setCodigo(Integer.parseInt(txtCodigoCliente.getText().toString()));
            vPesqCodigo = true;
        }

        if (txtNomeCliente.getText().toString().trim().length() > 0) {
            // The name is sent lowercased, so "Maria" becomes "maria".
            oFiltro.setCliente(txtNomeCliente.getText().toString().toLowerCase());
            vPesqDescricao = true;
        }

        oFiltro.setModoPesquisa(vModoPesquisa);

        oFiltro.setListarClientesBloqueioDefinitivo(
            Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO",
                true
            )
        );

        // bit 1 of the search mode enables wildcard matching
        oFiltro.setUtilizaCuringa((vModoPesquisa & 1) == 1);

        // The progress bar is shown here and dismissed only inside the posted runnable, after the
        // list is filled.
        App.ProgressBarShow(getListView(), progressBar);

        Thread thread = new Thread() {


            @Override
            public void run() {

                // This runs off the UI thread, and `Dispose` follows the listing at once. When
                // both fields hold text, code mode (2) is chosen because only `vPesqCodigo` is
                // tested.
                Clientes clientes = new Clientes();
                // 2 = search by code, 1 = search by name
                listaDeClientes = clientes.ListarClientes(oFiltro, vPesqCodigo ? 2 : 1);
                clientes.Dispose();

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter is built on the first search; later searches only swap its
                        // items.
                        if (adapterCliente == null) {
                            adapterCliente = new AdapterClienteCadastroBusca(ActClienteCadastroBusca.this, listaDeClientes);
                        } else {
                            adapterCliente.setItens(listaDeClientes);
                        }

                        lv.setAdapter(adapterCliente);
                        // Scrolls back to the first result.
                        lv.setSelection(0);

                        App.ProgressBarDimiss(getListView(), progressBar);
                    }
                });
            }
        };

        thread.start();

    }

    @Override
    public void trocarLupaPorX() {
        // Only the icon changes here; the button keeps calling `pesquisar`.
        this.buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public void trocarXPorLupa() {
        this.buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
    }


}
