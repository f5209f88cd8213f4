/*
 * Lets the user pick one or more items from a searchable list and returns them to the calling
 * activity. onCreate reads the intent extras and builds the RecyclerView, toolbar and confirm
 * button. For the CLIENTES filter type it starts an AsyncListarClientes load, whose callback turns
 * clients into ItemGenerico rows and keeps them in mListaDeItens as the full, unfiltered list.
 * Each change to the search text runs a SearchAsyncTask over that full list, and the result comes
 * back through FiltroGenericoInterface.OnDadosFiltrados to narrow the adapter. The confirm button
 * puts the adapter's selected items in the RESULTADO extra and finishes.
 */
package selratia.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.ItemGenerico;
import selratia.android.R;
import selratia.android.adapters.ItemGenericoAdapter;
import selratia.android.asynctask.AsyncListarClientes;
import selratia.android.asynctask.AsyncListarClientesCallback;
import selratia.android.enums.FiltroGenericoEnum;
import selratia.android.utilities.MasterActivity;

public class FiltroGenericoActivity extends MasterActivity implements SearchView.OnQueryTextListener, FiltroGenericoInterface {

    /**
     * In the shown flow this is first set by atualizaAdapter when a client load finishes, so the
     * FAB and collapse handlers check it for null.
     */
    public ItemGenericoAdapter mItemGenericoAdapter;
    public RecyclerView recyclerView;
    public ProgressBar progress;
    /**
     * Full, unfiltered list that every search starts from and that is restored when the search
     * view collapses. It stays null until a client load finishes, or is set to an empty list when
     * the filter type is not CLIENTES.
     */
    public List<ItemGenerico> mListaDeItens;
    /**
     * Most recent search task, kept so that a newer query or leaving the screen can cancel it.
     */
    public SearchAsyncTask searchAsync;
    /**
     * Read from the MULTIPLA_SELECAO extra. It is passed to each adapter and decides whether the
     * result also carries DESCRICAOCLIENT.
     */
    public Boolean isMultiplaSelecao = false;
    /**
     * Read from the FILTRAR_APENAS_CLIENTE_TV8 extra and passed on to AsyncListarClientes.
     */
    public Boolean isFiltrarClientesTV8 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_filtro_generico);
        // Stays NULL when the intent has no extras, which leads to an empty list below instead of
        // a load.
        FiltroGenericoEnum fge = FiltroGenericoEnum.NULL;

        //Processar parametros da intent
        if(getIntent().getExtras() != null) {

            isMultiplaSelecao = getIntent().getExtras().getBoolean("MULTIPLA_SELECAO", false);
            isFiltrarClientesTV8 = getIntent().getExtras().getBoolean("FILTRAR_APENAS_CLIENTE_TV8", false);
            fge = configuraFiltroGenerico();
        }

        //Configuracoes para o layout
        progress = findViewById(R.id.progress);
        // The RecyclerView must be found before configuraAdapter calls setAdapter on it. At this
        // point mListaDeItens is still null, so configuraAdapter returns without attaching
        // anything, and the first adapter comes from the client load.
        configuraRecyclerView();
        configuraAdapter();
        configuraToolbar();
        configuraFab();

        //De acordo com o tipo do filtro faz a pesquisa
        if (fge == FiltroGenericoEnum.CLIENTES) {
            pesquisaClientes();
        } else {
            // Other filter types get an empty backup list, so onQueryTextChange never starts a
            // search for them.
            mListaDeItens = new ArrayList<>();
        }
    }

    /*##########Configs básicas da Activity ##########*/

    public final void configuraRecyclerView() {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.filtro_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
    }

    public final FiltroGenericoEnum configuraFiltroGenerico() {
        // Called only when extras exist. A missing TIPO_FILTRO key gives null, which is mapped to
        // NULL so callers can compare without a null check.
        FiltroGenericoEnum filtroGenerico = (FiltroGenericoEnum) getIntent().getExtras().getSerializable("TIPO_FILTRO");
        if (filtroGenerico == null) filtroGenerico = FiltroGenericoEnum.NULL;
        return filtroGenerico;
    }

    public final void configuraAdapter() {
        // Skips when there is nothing to show yet; the client load attaches its own adapter later.
        if(mListaDeItens == null ) return;
        mItemGenericoAdapter = new ItemGenericoAdapter(this, mListaDeItens, isMultiplaSelecao);
        recyclerView.setAdapter(mItemGenericoAdapter);
    }

    public final void configuraFab() {
        final FloatingActionButton floatingActionButton = findViewById(R.id.fab_ok);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no adapter or no selection, setResult is never called, and finish() hands
                // the caller the platform default, RESULT_CANCELED.
                if(mItemGenericoAdapter != null && mItemGenericoAdapter.getItensSelecionados().size() > 0) {

                    ArrayList<ItemGenerico> listItensSelecionados = new ArrayList<>();
                    int key;
                    String descricaoCliente = "";

                    // Walks the selection by index and uses keyAt to look up each entry by its
                    // key.
                    for(int i = 0; i < mItemGenericoAdapter.getItensSelecionados().size(); i++) {
                        key = mItemGenericoAdapter.getItensSelecionados().keyAt(i);

                        // In single-selection mode the description is overwritten on each pass, so
                        // the last entry in iteration order wins; with one selected item it is
                        // that item's description.
                        if(!isMultiplaSelecao) {
                            descricaoCliente = mItemGenericoAdapter.getItensSelecionados().valueAt(i).getDescricao();
                        }

                        listItensSelecionados.add(mItemGenericoAdapter.getItensSelecionados().get(key));
                    }

                    Intent it = new Intent();
                    // Items go out as a parcelable list, so ItemGenerico has to be Parcelable for
                    // this call to compile.
                    it.putParcelableArrayListExtra("RESULTADO", listItensSelecionados);
                    if(!isMultiplaSelecao) {
                        it.putExtra("DESCRICAOCLIENT", descricaoCliente);
                    }

                    setResult(RESULT_OK, it);
                }
                finish();
            }
        });
    }

    public final void configuraToolbar() {
        Toolbar myToolbar = findViewById(R.id.activity_filtro_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /*##########Métodos para pesquisa de CLIENTES ##########*/

    public final void pesquisaClientes() {
        AsyncListarClientesCallback callback = criaCallbackAsyncListarClientes();
       // Runs the load on the thread pool rather than the default serial executor, so it does not
       // queue behind other AsyncTasks. The third argument carries the TV8 filter flag.
       if(isFiltrarClientesTV8){
           AsyncListarClientes mAsyncListarClientes = new AsyncListarClientes(null, callback, isFiltrarClientesTV8);
           mAsyncListarClientes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
       else{
           AsyncListarClientes mAsyncListarClientes = new AsyncListarClientes(null, callback, false);
           mAsyncListarClientes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
       }
    }

    public final AsyncListarClientesCallback criaCallbackAsyncListarClientes() {
        return new AsyncListarClientesCallback() {
            @Override
            public void finalizaCarregando(List<? extends Cliente> clientes) {
                // The wildcard list is cast to List<Cliente> only to be read, giving one
                // ItemGenerico per client.
                List<ItemGenerico> itensGenericos = criaListaDeItensGenericos((List<Cliente>) clientes);
                atualizaAdapter(itensGenericos);

                // Reverses mostraCarregando by hiding the progress bar and showing the list again.
                progress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                //Guarda a lista inteira para o backup
                mListaDeItens = itensGenericos;
            }
            @Override
            public void mostraCarregando() {
                // Called by AsyncListarClientes while it loads; hides the list behind the progress
                // bar.
                recyclerView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        };
    }

    public final void atualizaAdapter(List<ItemGenerico> itensGenericos) {
        // A new adapter replaces any earlier one, so any selection held by the old adapter is
        // dropped.
        mItemGenericoAdapter = new ItemGenericoAdapter(this, itensGenericos, isMultiplaSelecao);
        recyclerView.setAdapter(mItemGenericoAdapter);
    }

    public final List<ItemGenerico> criaListaDeItensGenericos(List<Cliente> clientes) {
        List<ItemGenerico> itensGenericos = new ArrayList<>();
        ItemGenerico itemGenerico;

        // Maps codigo to codigo and nome to descricao, and tags each row as CLIENTE. Searches
        // match on descricao, so they look at client names. An empty client list gives an empty
        // result, and with it no searches run.
        for (Cliente cliente: clientes) {
            itemGenerico = new ItemGenerico();
            itemGenerico.setCodigo(cliente.getCodigo());
            itemGenerico.setDescricao(cliente.getNome());
            itemGenerico.setTipo(ItemGenerico.Tipo.CLIENTE);

            itensGenericos.add(itemGenerico);
        }

        return itensGenericos;
    }

    /*##########Métodos para configurar a pesquisa##########*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is forced visible and the SearchView is allowed to take the full toolbar width.
        getMenuInflater().inflate(R.menu.pesquisa_supervisor_rca, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint("Pesquisar");
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search restores the full list; otherwise the last filtered result
                // would stay on screen.
                if (mItemGenericoAdapter != null) mItemGenericoAdapter.setFilter(mListaDeItens);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens on
        // every text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No search runs while the list is still loading (null) or is empty.
        if (mListaDeItens != null && mListaDeItens.size() > 0) {

            //Evitar AsyncTaks nao deletados
            if (searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING) {
                // A cancelled AsyncTask skips onPostExecute, so an older, slower query cannot
                // overwrite a newer result.
                searchAsync.cancel(true);
            }

            // Each task receives the full list, not the current filtered one, so deleting
            // characters widens the result again.
            searchAsync = new SearchAsyncTask(recyclerView, this, progress, mListaDeItens, newText);
            searchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running search so that its result is not delivered after the screen closes.
        pararAsyncSearch();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pararAsyncSearch();
    }

    public void pararAsyncSearch() {
        // Only a RUNNING task is cancelled; a finished or never-started task is left as it is.
        if(searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING) {
            searchAsync.cancel(true);
        }
    }

    /*##########Classes auxiliares##########*/

    @Override
    public void OnDadosFiltrados(List<ItemGenerico> result) {
        // Runs on the UI thread from onPostExecute. Searches start only once mListaDeItens is
        // non-empty, which in the shown flow happens after atualizaAdapter, so the adapter exists
        // here.
        mItemGenericoAdapter.setFilter(result);
        recyclerView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Filters a snapshot list off the UI thread and reports back through FiltroGenericoInterface.
     * The views and the list are passed in rather than read from the outer activity.
     */
    public class SearchAsyncTask extends AsyncTask<Void, Void, List<ItemGenerico>> {

        public RecyclerView mRecyclerView;
        public FiltroGenericoInterface mFiltroDeDados;
        public ProgressBar mProgressBar;
        public String mTextoProcurado;
        public List<ItemGenerico> mItensBackup;

        public SearchAsyncTask(RecyclerView recyclerView, FiltroGenericoInterface filtroDeDados,
                               ProgressBar progressBar, List<ItemGenerico> itensBackup, String textoProcurado) {
            mRecyclerView = recyclerView;
            mProgressBar = progressBar;
            mFiltroDeDados = filtroDeDados;
            mTextoProcurado = textoProcurado;
            mItensBackup = itensBackup;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar while the filter runs.
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public List<ItemGenerico> doInBackground(Void... params) {
            List<ItemGenerico> itensFiltrados = new ArrayList<>();
            if (mTextoProcurado != null && !mTextoProcurado.isEmpty()) {
                for (ItemGenerico itemGenerico : mItensBackup) {
                    // Case-insensitive substring match. For example, the text "ana" becomes "ANA"
                    // and matches the description "Mariana", which uppercases to "MARIANA".
                    if(itemGenerico.getDescricao().toUpperCase().contains(mTextoProcurado.toUpperCase()))
                        itensFiltrados.add(itemGenerico);
                }
            } else {
                // Empty or null text returns the backup list itself, not a copy, so every item is
                // shown.
                itensFiltrados = mItensBackup;
            }
            return itensFiltrados;
        }

        @Override
        public void onPostExecute(List<ItemGenerico> result) {
            super.onPostExecute(result);
            // Hands the result to the activity, which narrows the adapter and switches visibility
            // back.
            mFiltroDeDados.OnDadosFiltrados(result);
        }
    }
}
