/*
 * Lets the user enter stock-collection quantities for a list of products in a filterable list, and
 * saves those with a positive quantity against the current order. setDados must supply the
 * products before the view is created. carregarDados then wires the close and save buttons, the
 * adapter, and a search box whose filtering waits until typing pauses. Saving runs
 * AsyncTaskInserirProdutosColetaEstoque, which gathers the products into a map keyed by code and
 * sends it to Pedidos. On success it fetches the still-mandatory items for the
 * FinalizarColetaEstoque callback and closes; otherwise AdapterNaoInseridos lists the failures in
 * a separate alert.
 */
package selratia.android.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.adapters.AdapterColeta;
import selratia.android.interfaces.FinalizarColetaEstoque;

public class DialogColeta extends AppCompatDialogFragment {

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public AdapterColeta adapterColeta;
    public List<Produto> produtos;
    public SearchView searchView;
    public CheckBox cbSelecionaTudo;
    public Button btFechar;
    public Button btSalbar;
    /**
     * Time of the most recent query change, written by TempoParaPesquisa and compared by
     * contadorBusca.
     */
    public Date offSetPesquisa;
    /**
     * Quiet period in milliseconds before the filter runs, also used as the delay between
     * re-checks.
     */
    public int tempoPesquisa = 100;
    /**
     * True while a contadorBusca check is pending on the handler, so further keystrokes only move
     * offSetPesquisa instead of starting another chain.
     */
    public boolean rodandoBusca = false;
    public TextView oTitulo;
    public FinalizarColetaEstoque finalizarColetaEstoque;

    /**
     * Bound to the thread that constructs the fragment, so posted checks run on that thread too.
     */
    public Handler handler = new Handler();
    // Aplica o filtro somente depois que a digitação fica parada por tempoPesquisa ms
    public Runnable contadorBusca = new Runnable() {
        @Override
        public void run() {
            Calendar agora = Calendar.getInstance();
            rodandoBusca = true;
            // Example: a keystroke at t=0 runs this at once and fails the test (0+100 is not below
            // 0), so it reposts. A keystroke at t=50 moves the offset, and the check near t=100
            // fails again (150 is not below 100). The check near t=200 passes and filters with the
            // current query.
            if (offSetPesquisa.getTime() + tempoPesquisa < agora.getTimeInMillis()) {
                // Removes any still-queued copy so the filter runs once per pause.
                handler.removeCallbacks(contadorBusca);
                adapterColeta.getFilter().filter(searchView.getQuery());
                rodandoBusca = false;
            } else {
                handler.postDelayed(this, tempoPesquisa);
            }
        }
    };

    /**
     * The callback may be null, as with the no-argument constructor the system uses when
     * recreating fragments; a successful save then skips the finalizar call.
     */
    public DialogColeta(FinalizarColetaEstoque finalizarColetaEstoque) {
        this.finalizarColetaEstoque = finalizarColetaEstoque;
    }

    public DialogColeta() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must be called before the dialog is shown; onCreateView closes the dialog while this list is
     * still null.
     */
    public void setDados(List<Produto> produtos) {
        this.produtos = produtos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the keyboard opens over the search box.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = inflater.inflate(R.layout.dialog_sugestao_venda, container, false);
        recyclerView = rootView.findViewById(R.id.dialog_sugestao_venda_recycler);
        searchView = rootView.findViewById(R.id.dialog_sugestao_venda_sv);
        cbSelecionaTudo = rootView.findViewById(R.id.dialog_sugestao_venda_cb_selec_tudo);
        btFechar = rootView.findViewById(R.id.dialog_sugestao_venda_bt_fechar);
        btSalbar = rootView.findViewById(R.id.dialog_sugestao_venda_bt_salvar);
        oTitulo = rootView.findViewById(R.id.dialog_sugestao_venda_tv_titulo);
        oTitulo.setText("Coletar Estoque");
        // Recreated by the system, the dialog has no products (only the menu that opens it sets
        // them): it closes, and the menu opens it again on request.
        if (this.produtos == null)
            dismiss();
        else
            this.carregarDados(this.produtos);

        return rootView;
    }

    /**
     * All setup runs inside one try block, so an exception at any step skips the remaining wiring
     * and shows nothing to the user.
     */
    public void carregarDados(List<Produto> produtos) {
        try {
            this.produtos = produtos;
            // A span count of one makes the grid a single-column list.
            layoutManager = new GridLayoutManager(getActivity(), 1);
            btFechar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    // Closing asks first: "Não" only dismisses the alert, while "Sim" closes the
                    // fragment without writing anything.
                    dialog.setMessage("Deseja fechar a coleta de estoque?").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).
                            setNegativeButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dismiss();
                        }
                    }).setTitle("Confirmação");

                    AlertDialog alert = dialog.create();
                    alert.show();


                }
            });


            btSalbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean possuiProduto = false;
                    // Scans the adapter's product list, and the first product with a quantity
                    // above zero is enough to allow saving; a list of all zeros shows the warning
                    // instead.
                    for (Produto produto : adapterColeta.produtos) {
                        if (produto.getQuantidade() > 0) {
                            possuiProduto = true;
                            break;
                        }
                    }

                    if (possuiProduto == false) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage("Nenhuma coleta selecionada.").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).
                                setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {

                                    }
                                }).setTitle("Atenção");
                        AlertDialog alert = dialog.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage("Deseja salvar coleta de estoque selecionada?").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).
                                setNegativeButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The save runs only when this per-user parameter is true; when it
                                // is false, confirming just closes the alert and nothing is
                                // written.
                                boolean manterQuantidade = Configuracoes.obterParametro("PER_COLETA_EST_CLI", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true);
                                if (manterQuantidade) {
                                    Produtos produtos = new Produtos();
                                    // These flags reach Pedidos.adicionarProdutosColetaEstoque
                                    // through the task's mParametros field, which must be set
                                    // before the task executes.
                                    HashMap<String, Boolean> bool = new HashMap<>();
                                    bool.put("MANTER_QUANTIDADE", true);
                                    bool.put("INSERIR_PARCIAL", true);

                                    // No product array is passed, because doInBackground builds
                                    // its own map from the adapter; this fragment's own dialog is
                                    // passed so the task can dismiss it when it finishes.
                                    AsyncTaskInserirProdutosColetaEstoque tarefa = new AsyncTaskInserirProdutosColetaEstoque(getActivity(), App.getPedido(), null, getDialog());
                                    tarefa.mParametros = bool;
                                    // The thread-pool executor lets this task run alongside other
                                    // AsyncTasks instead of queuing behind them.
                                    tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    produtos.Dispose();
                                }
                            }
                        }).setTitle("Confirmação");
                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                }
            });

            recyclerView.setScrollContainer(false);
            recyclerView.setLayoutManager(layoutManager);
            // Read through App.getPedido(), so an order must be current when the list loads; this
            // flag and the per-user percentage parameter below configure the adapter.
            boolean restringirEmbalagem = App.getPedido().getFilial().isUtilizaVendaPorEmbalagem();

            adapterColeta = new AdapterColeta(getActivity(), produtos, recyclerView, Configuracoes.obterParametro("PERC_ACRSCI_SUGESTAO_VENDA", String.valueOf(App.getUsuario().getId()), 0, true), restringirEmbalagem);
            recyclerView.setAdapter(adapterColeta);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change records its time; only when no check is pending does it start
                    // contadorBusca, which then reposts itself until typing has paused.
                    try {
                        TempoParaPesquisa();

                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                    if (!rodandoBusca) {
                        contadorBusca.run();
                    }

                    return false;
                }
            });
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void TempoParaPesquisa() {
        offSetPesquisa = Calendar.getInstance().getTime();
    }

    public class AsyncTaskInserirProdutosColetaEstoque extends AsyncTask<Object, String, LongSparseArray<String>> {
        public Pedido mPedido;
        public Context mContexto;
        /**
         * Products to send, keyed by product code; built in doInBackground and read again by
         * AdapterNaoInseridos to turn failure keys back into descriptions.
         */
        public LongSparseArray<Produto> mProdutosParaAdicao;
        public LongSparseArray<Produto> mProdutosParaAdicaoColeta;
        public ProgressDialog mProgressDialog;
        public Dialog mDialogCampanha;
        public HashMap<String, Boolean> mParametros;

        public AsyncTaskInserirProdutosColetaEstoque(Context pContexto, Pedido pPedido, LongSparseArray<Produto> pProdutos, Dialog pDialogCampanha) {
            this.mPedido = pPedido;
            this.mContexto = pContexto;
            this.mProdutosParaAdicao = pProdutos;
            this.mDialogCampanha = pDialogCampanha;
        }

        @Override
        public void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContexto);
            mProgressDialog.setMessage("Iniciando adição.\r\nAguarde...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        public LongSparseArray<String> doInBackground(Object... params) {
            // Rebuilt on every run from the adapter's current quantities, so only products above
            // zero at that moment are sent.
            mProdutosParaAdicaoColeta = new LongSparseArray<Produto>();
            for (Produto produto : adapterColeta.produtos) {
                Produtos produtos = new Produtos();

                if (produto.getQuantidade() > 0) {
                    // Each product sent is marked as checked. The map is keyed by product code
                    // whatever the barcode, so when two products share a code only the later one
                    // is kept.
                    produto.setCheckedPrePedido(true);
                    if (produto.getCodigoBarras() == 0)
                        mProdutosParaAdicaoColeta.put(produto.getCodigo(), produto);
                    else
                        mProdutosParaAdicaoColeta.put(produto.getCodigo(), produto);
                }
                produtos.Dispose();
            }
            publishProgress("Gravando informações da coleta", "Aguarde");
            Pedidos pedidosInserir = new Pedidos();
            if (mParametros == null) {
                mParametros = new HashMap<String, Boolean>();
            }
            // MANTER_QUANTIDADE is forced to true even when no map was set, while INSERIR_PARCIAL
            // is present only if the caller put it there.
            mParametros.put("MANTER_QUANTIDADE", true);
            // onPostExecute treats a null result as success and any other map as product codes
            // paired with messages to list.
            LongSparseArray<String> resultado = pedidosInserir.adicionarProdutosColetaEstoque(mPedido, mProdutosParaAdicaoColeta, mParametros);
            pedidosInserir.Dispose();

            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            return resultado;
        }

        @Override
        public void onPostExecute(LongSparseArray<String> result) {

            // On a non-null result the failures are listed, yet the passed dialog, this fragment's
            // own, is still dismissed below; the success toast, the callback and the fragment
            // dismissal happen only on null.
            if (result != null)
                buildDialogProdutosNaoColetados(result);
            if (mDialogCampanha != null)
                mDialogCampanha.dismiss();

            if (result == null) {
                Toast.makeText(mContexto, "Coleta de estoque gravada com sucesso!", Toast.LENGTH_LONG).show();
                if (finalizarColetaEstoque != null) {

                    Pedidos pedidos = new Pedidos();

                    // Mandatory items still pending after this save are fetched here and handed to
                    // the callback.
                    List<Produto> produtosPendentes = pedidos.getItensColetasObrigatorio();
                    pedidos.Dispose();

                    finalizarColetaEstoque.finalizar(produtosPendentes);
                }
                try {
                    // Any exception from App.ProgressDialogDismiss is ignored so the fragment
                    // still closes.
                    App.ProgressDialogDismiss(getActivity());
                } catch (Exception ex) {

                }
                dismiss();
            }
        }

        public final void buildDialogProdutosNaoColetados(LongSparseArray<String> resultado) {
            AlertDialog.Builder dialogNaoInseridos = new AlertDialog.Builder(mContexto);
            dialogNaoInseridos.setTitle("Coleta de estoque não realizada.");
            AdapterNaoInseridos adapter = new AdapterNaoInseridos(resultado);
            dialogNaoInseridos.setAdapter(adapter, null);
            dialogNaoInseridos.setCancelable(true);
            dialogNaoInseridos.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialogNaoInseridos = dialogNaoInseridos.create();
            alertDialogNaoInseridos.show();
        }

        /**
         * A fixed, read-only list of failures: observers are never notified, rows are disabled,
         * and isEmpty reports false whatever the size.
         */
        public class AdapterNaoInseridos implements ListAdapter {

            public LongSparseArray<String> itens;

            public AdapterNaoInseridos(LongSparseArray<String> resultado) {
                itens = resultado;
            }

            @Override
            public int getCount() {
                return itens.size();
            }

            @Override
            public Object getItem(int position) {
                return itens.valueAt(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the map key at that position; LongSparseArray keeps keys sorted,
                // so rows appear in ascending code order.
                return itens.keyAt(position);
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Reuses convertView when one is given and inflates a new row only otherwise.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) mContexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.pre_pedido_nao_inseridos_row, parent, false);
                }

                TextView txtCodigo = view.findViewById(R.id.row_pre_pedido_card_codigo);
                TextView txtDescricao = view.findViewById(R.id.row_pre_pedido_card_desc);
                TextView txtIncluciao = view.findViewById(R.id.row_pre_pedido_card_incluido);
                // Failure keys are product codes, as in the collection map. A key missing from it
                // shows the code and message joined by a carriage return instead of the description.
                Produto item = mProdutosParaAdicaoColeta.get(this.getItemId(position));
                if (item != null) {
                    txtDescricao.setText(item.getDescricao());
                    txtIncluciao.setText((String) this.getItem(position));
                    txtCodigo.setText(String.valueOf(item.getCodigo()));
                } else {
                    txtIncluciao.setText(String.valueOf(itens.keyAt(position)).concat("\r" + itens.valueAt(position)));
                }
                return view;
            }
        }
    }
}
