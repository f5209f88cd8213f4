/*
 * Shows a selectable list of clients, suppliers, supplier products, main suppliers or product
 * lines, chosen by the TIPO_SQL extra, and returns the checked entries to the caller. onCreate
 * loads the unfiltered list on the main thread and hands it to the adapter. Each change of search
 * text starts a background task that reruns the same query with that text and passes its result
 * back through OnResultListPostivacaoCliProd, which swaps the adapter contents. The adapter
 * reports selections through onItemClick, and the confirm button turns the checked ones into
 * ResultCodigoNome entries under "resultlist".
 */
package selratia.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.ClientesProdutosFornecedores;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Fornecedores;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.ResultCodigoNome;
import selratia.android.R;
import selratia.android.adapters.AdapterClienteFornecedorProduto;
import selratia.android.interfaces.OnListPositivacaoCliProd;
import selratia.android.utilities.MasterActivity;

public class ActSearchClientesFornecedorProdutos extends MasterActivity
    implements AdapterClienteFornecedorProduto.OnItemClickListener, SearchView.OnQueryTextListener,
        OnListPositivacaoCliProd {

  /**
   * Full unfiltered result from onCreate; restored into the adapter when the search view
   * collapses.
   */
  public List<ClientesProdutosFornecedor> list;
  /**
   * Latest selection state handed over by the adapter; stays null until the first item click,
   * which decides whether a result is returned.
   */
  public SparseArray<ClientesProdutosFornecedor> listItens;
  public AdapterClienteFornecedorProduto adapter;
  public RecyclerView recyclerView;
  public FloatingActionButton fabOK;
  /**
   * At most one search task is tracked; a running one is cancelled before a new one replaces it.
   */
  public SearhAsyncTask searchAsync;
  public String codFornecedores;
  public int tipoSQL;
  public ProgressBar progress;
  public String codItensSel = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_clientes_fornecedor_produtos);

    // getExtras() is dereferenced directly, so the starting intent must carry extras; without
    // TIPO_SQL the value is -1, which matches no case below.
    this.tipoSQL = getIntent().getExtras().getInt("TIPO_SQL", -1);
    // Comma-free or not, this string is passed as-is to the product and product-line queries
    // (types 3 and 5); it defaults to "0".
    this.codFornecedores = getIntent().getExtras().getString("CODIGOS", "0");
    this.codItensSel = getIntent().getExtras().getString("CODIGOSSEL", "");

    // Types 1 to 5 each run one query with an empty search text; for any other value list stays
    // null and later searches are skipped.
    switch (tipoSQL) {
      case 1:
        Clientes objCli = new Clientes();
        // Replaces the app-wide client filter before querying, so the filter used here is always a
        // fresh search in mode 2.
        App.setFiltroClientes(new Cliente().new Search());
        App.getFiltroClientes().setModoPesquisa(2);
        App.getFiltroClientes()
            .setListarClientesBloqueioDefinitivo(
                Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO",
                    true));
        // Each query object is disposed right after its list is read, in every case.
        this.list = objCli.listarClientesPositivacao(App.getFiltroClientes(), 1, "");
        objCli.Dispose();
        break;
      case 2:
        Fornecedores objFor = new Fornecedores();
        this.list = objFor.listarFornecedoresPositivacao("");
        objFor.Dispose();
        break;
      case 3:
        ClientesProdutosFornecedores objProdFor = new ClientesProdutosFornecedores();
        this.list = objProdFor.ListarProdutosFornecedores(this.codFornecedores, "");
        objProdFor.Dispose();
        break;
      case 4:
        Fornecedores objForPrin = new Fornecedores();
        this.list = objForPrin.listarFornecedoresPrincipais("");
        objForPrin.Dispose();
        break;
      case 5:
        ClientesProdutosFornecedores objPRoLinha = new ClientesProdutosFornecedores();
        this.list = objPRoLinha.listarLinhaProdutos(this.codFornecedores, "");
        objPRoLinha.Dispose();
        break;
    }

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    fabOK = findViewById(R.id.fabOK);
    // Builds the result from every entry in listItens whose checked flag is set, e.g. two checked
    // entries give a two-element "resultlist".
    fabOK.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ArrayList<ResultCodigoNome> listResult = new ArrayList<>();
            // If nothing was ever clicked, finish() runs without setResult, so the caller receives
            // the activity's default cancelled result instead of RESULT_OK.
            if (listItens != null && listItens.size() > 0) {
              for (int i = 0; i < listItens.size(); i++) {
                ClientesProdutosFornecedor itemSelect =
                    listItens.valueAt(i);
                if (itemSelect.isChecked()) {
                  ResultCodigoNome obj = new ResultCodigoNome();
                  obj.setmCodigo(String.valueOf(itemSelect.getCodigo()));
                  obj.setmNome(itemSelect.getNome());
                  listResult.add(obj);
                }
              }

              Intent intent = new Intent();
              intent.putParcelableArrayListExtra("resultlist", listResult);
              setResult(RESULT_OK, intent);
            }
            finish();
          }
        });

    recyclerView = findViewById(R.id.search_listVIEW);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    progress = findViewById(R.id.search_progress);

    // The adapter receives this activity both as context and as click listener, plus the
    // preselected codes string from CODIGOSSEL.
    adapter = new AdapterClienteFornecedorProduto(this, this.list, this, true, this.codItensSel);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.pesquisa_supervisor_rca, menu);

    MenuItem searchViewItem = menu.findItem(R.id.action_search);
    searchViewItem.setVisible(true);

    SearchView searchViewAndroidActionBar =
        (SearchView) MenuItemCompat.getActionView(searchViewItem);

    searchViewAndroidActionBar.setQueryHint("Pesquisar");
    // Lets the search view stretch across the whole toolbar instead of its default width.
    searchViewAndroidActionBar.setMaxWidth(Integer.MAX_VALUE);
    searchViewAndroidActionBar.setOnQueryTextListener(this);

    MenuItemCompat.setOnActionExpandListener(
        searchViewItem,
        new MenuItemCompat.OnActionExpandListener() {
          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            // Collapsing the search puts the original full list back, undoing any filtered result.
            adapter.setFilter(list);
            return true;
          }

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
          }
        });

    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit handling to the SearchView; filtering is driven only by text
    // changes.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {

    // No search runs when the initial list was empty or null, e.g. for an unknown TIPO_SQL.
    if (this.list != null && this.list.size() > 0) {

      // cancel(true) on the old task means its onPostExecute is skipped by AsyncTask, so a slower,
      // stale query cannot overwrite newer results.
      if (searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING)
        searchAsync.cancel(true);

      searchAsync =
          new SearhAsyncTask(recyclerView, progress, this, newText, this.codFornecedores, tipoSQL);
      // The thread-pool executor lets the new query start without waiting behind a cancelled one
      // on the serial executor.
      searchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    return true;
  }

  @Override
  public void onItemClick(SparseArray<ClientesProdutosFornecedor> listItens) {
    this.listItens = listItens;
  }

  @Override
  public void onIntemLongClick(List<ClientesProdutosFornecedor> list) {
    // do nothing
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels an in-flight search so it does not deliver results after the screen is gone.
    killAsyncSearch();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    killAsyncSearch();
  }

  public void killAsyncSearch() {
    if (searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING)
      searchAsync.cancel(true);
  }

  @Override
  public void OnResultListPostivacaoCliProd(List<ClientesProdutosFornecedor> list) {

    // Called on the main thread from onPostExecute; reverses what onPreExecute did by showing the
    // list and hiding the progress bar.
    adapter.setFilter(list);
    recyclerView.setVisibility(View.VISIBLE);
    progress.setVisibility(View.GONE);
  }

  /**
   * Reruns the onCreate query for the given type with the search text, off the main thread, and
   * reports the list to the listener.
   */
  public class SearhAsyncTask extends AsyncTask<Void, Void, List<ClientesProdutosFornecedor>> {
    public RecyclerView mRecyclerView;
    public ProgressBar mProgressBar;
    public OnListPositivacaoCliProd onListPositivacaoCliProd;
    public String mSearchText;
    public String mCodFornecedores;
    public int mTipoSQL;

    public SearhAsyncTask(
        RecyclerView recyclerView,
        ProgressBar progressBar,
        OnListPositivacaoCliProd listener,
        String oldText,
        String codFornecedores,
        int tipoSQL) {
      mRecyclerView = recyclerView;
      mProgressBar = progressBar;
      onListPositivacaoCliProd = listener;
      // The constructor parameter is the newly typed text, despite its name.
      mSearchText = oldText;
      mCodFornecedores = codFornecedores;
      mTipoSQL = tipoSQL;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // Hides the list and shows the spinner while the query runs; both views are null-checked.
      if (mRecyclerView != null) mRecyclerView.setVisibility(View.GONE);
      if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public List<ClientesProdutosFornecedor> doInBackground(Void... voids) {

      switch (mTipoSQL) {
        case 1:
          // Locks on the activity class because this case rebuilds the shared App client filter,
          // so two overlapping searches cannot interleave their filter setup and query; the return
          // inside the block prevents falling into case 2.
          synchronized (ActSearchClientesFornecedorProdutos.class) {
          Clientes objCli = new Clientes();
          App.setFiltroClientes(new Cliente().new Search());
          App.getFiltroClientes().setModoPesquisa(2);
          App.getFiltroClientes()
              .setListarClientesBloqueioDefinitivo(
                  Configuracoes.ObterConfiguracaoBoolean(
                      OrigemConfiguracoes.SelraTia,
                      "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO",
                      true));
          List<ClientesProdutosFornecedor> listcli =
              objCli.listarClientesPositivacao(App.getFiltroClientes(), 1, mSearchText);
          objCli.Dispose();
          return listcli;
          }
        case 2:
          Fornecedores objFor = new Fornecedores();
          List<ClientesProdutosFornecedor> listfor =
              objFor.listarFornecedoresPositivacao(mSearchText);
          objFor.Dispose();
          return listfor;
        case 3:
          ClientesProdutosFornecedores objProdFor = new ClientesProdutosFornecedores();
          List<ClientesProdutosFornecedor> listprofor =
              objProdFor.ListarProdutosFornecedores(codFornecedores, mSearchText);
          objProdFor.Dispose();
          return listprofor;
        case 4:
          Fornecedores objForPrin = new Fornecedores();
          List<ClientesProdutosFornecedor> listforprin =
              objForPrin.listarFornecedoresPrincipais(mSearchText);
          objForPrin.Dispose();
          return listforprin;
        case 5:
          ClientesProdutosFornecedores objPRoLinha = new ClientesProdutosFornecedores();
          List<ClientesProdutosFornecedor> listprolinha =
              objPRoLinha.listarLinhaProdutos(codFornecedores, mSearchText);
          objPRoLinha.Dispose();
          return listprolinha;
        default:
          // An unknown type yields null, which is still passed to the listener and then to the
          // adapter.
          return null;
      }
    }

    @Override
    public void onPostExecute(List<ClientesProdutosFornecedor> list) {
      super.onPostExecute(list);
      // Delivers the list to the activity, which filters the adapter and restores visibility.
      onListPositivacaoCliProd.OnResultListPostivacaoCliProd(list);
    }
  }
}
