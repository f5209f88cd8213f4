/*
 * Shows a list of sales suggestions in a dialog fragment and lets the user select rows, filter
 * them with a search box that waits for typing to pause, and save the selection. Saving loads each
 * selected product with its suggested quantity. In the plain path the products go to
 * AsyncTaskInserirProdutos, after a check against the branch's maximum item count. When the user's
 * PER_COLETA_EST_CLI parameter is on, a stock collection is recorded first, using each
 * suggestion's estoque value. Only if that succeeds does the flow go on to insertion, or, in the
 * client mix tab, to the activity's add-product dialog. Both background tasks read the selection
 * flags from the adapter's list, and setDados must run before the view is created.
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
import android.widget.CompoundButton;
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
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Sugestao;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.adapters.AdapterSugestaoVenda;
import selratia.android.asynctask.AsyncTaskInserirProdutos;

/**
 * Dialog fragment whose selection state lives in the selecionado flags of the Sugestao items held
 * by adapterEscolhaCerta.
 */
public class DialogSugestaoVenda extends AppCompatDialogFragment {

    /**
     * Created in carregarDados; its listaSugestao is what the select-all box, the save button and
     * both background tasks iterate.
     */
    public AdapterSugestaoVenda adapterEscolhaCerta;
    public RecyclerView recyclerView;
    public List<Sugestao> listaSugestao;
    public SearchView searchView;
    /**
     * Chooses, after a successful stock collection, between inserting all products and opening the
     * add-product dialog for one product.
     */
    public boolean isMixCliente = false;
    /**
     * Time of the latest search keystroke; contadorBusca compares the clock against it.
     */
    public Date offSetPesquisa;
    /**
     * Quiet period in milliseconds that typing must pause before filtering; also the interval
     * between re-checks.
     */
    public int tempoPesquisa = 100;
    /**
     * True while a contadorBusca check is pending, so further keystrokes only move offSetPesquisa
     * instead of starting a second chain.
     */
    public boolean rodandoBusca = false;
    public GridLayoutManager layoutManager;
    public CheckBox cbSelecionaTudo;
    public Button btFechar;
    public Button btSalbar;
    public TextView oTitulo;

    public DialogSugestaoVenda() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be set before saving, because the stock-collection result reads isMixCliente when
     * deciding what to do next.
     */
    public void setAbaMixCliente(boolean valor) {
        this.isMixCliente = valor;
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView passes this list to
     * carregarDados.
     */
    public void setDados(List<Sugestao> listaSugestao) {
        this.listaSugestao = listaSugestao;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the soft keyboard pan the window rather than resize it, so the list keeps its size
        // while the search box is edited.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View rootView = inflater.inflate(R.layout.dialog_sugestao_venda, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_escolha_certa);
        searchView = rootView.findViewById(R.id.searchView);
        cbSelecionaTudo = rootView.findViewById(R.id.cbSelecionaTudo);
        btFechar = rootView.findViewById(R.id.oFechar);
        btSalbar = rootView.findViewById(R.id.oSalvar);
        oTitulo = rootView.findViewById(R.id.oTitulo);
        // carregarDados needs every view found above, because it attaches its listeners to them.
        carregarDados(listaSugestao);

        return rootView;
    }

    /**
     * Wires the list, buttons, select-all box and search box inside one try block; an exception
     * from any step stops the wiring there, and the catch discards it.
     */
    public void carregarDados(final List<Sugestao> listaSugestao) {
        try {
            this.listaSugestao = listaSugestao;
            // A grid with one column, which lays the suggestions out as a single vertical list.
            layoutManager = new GridLayoutManager(getActivity(), 1);

            // Closing asks first; only the positive answer dismisses the fragment, and "Não" just
            // closes the question.
            btFechar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Deseja fechar a tela de sugestão?")
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DialogSugestaoVenda.this.dismiss();
                                }
                            })
                            .setTitle("Confirmação");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            btSalbar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Sugestao> itensMarcados;
                    // The check reads the adapter's list, the same one the save tasks will read,
                    // so it matches what would be saved.
                    itensMarcados = adapterEscolhaCerta.listaSugestao;
                    adapterEscolhaCerta.setAbaMixCliente(isMixCliente);
                    // Becomes true at the first selected suggestion, and the loop stops there; an
                    // empty list leaves it false and shows the warning.
                    boolean achou = false;
                    for (Sugestao s : itensMarcados) {
                        if (s.selecionado) {
                            achou = true;
                            break;
                        }
                    }
                    if (!achou) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Nenhuma sugestão selecionada.")
                                .setCancelable(false)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setTitle("Atenção");
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Deseja salvar sugestões selecionadas?")
                                .setCancelable(false)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setNegativeButton("Não", null)
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Per-user parameter keyed by the user id, defaulting to
                                        // false; true routes the save through the stock-collection
                                        // task.
                                        boolean par = Configuracoes.obterParametro("PER_COLETA_EST_CLI", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true);
                                        if (par) {
                                            Produtos oProdutos1 = new Produtos();
                                            HashMap<String, Boolean> par1 = new HashMap<>();
                                            par1.put("MANTER_QUANTIDADE", true);
                                            par1.put("INSERIR_PARCIAL", true);
                                            // No product map is passed in, because the task builds
                                            // its own maps from the adapter's selected
                                            // suggestions.
                                            new AsyncTaskInserirProdutosColetaEstoque(getActivity(), App.getPedido(), null, getDialog(), isMixCliente).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            oProdutos1.Dispose();
                                        } else {
                                            // Without stock collection, AsyncSalvar loads the
                                            // selected products and hands them to insertion.
                                            AsyncSalvar asyncSalvar = new AsyncSalvar();
                                            asyncSalvar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }
                                })
                                .setTitle("Confirmação");
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });

            recyclerView.setScrollContainer(false);
            recyclerView.setLayoutManager(layoutManager);

            // Both values come from the current order's branch and the user's parameters (the
            // percentage defaults to 0) and are only passed on to the adapter.
            final boolean utilizaEmbalagem = App.getPedido().getFilial().isUtilizaVendaPorEmbalagem();
            final int percentualEstoqueSugestao = Configuracoes.obterParametro("PERC_ACRSCI_SUGESTAO_VENDA", String.valueOf(App.getUsuario().getId()), 0, true);
            adapterEscolhaCerta = new AdapterSugestaoVenda(getActivity(), listaSugestao, recyclerView, percentualEstoqueSugestao, utilizaEmbalagem);
            recyclerView.setAdapter(adapterEscolhaCerta);
            // Checking marks only suggestions with a positive sugestao, while unchecking clears
            // every row. For example, rows with sugestao 3, 0 and 2 end up with the first and
            // third selected.
            cbSelecionaTudo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbSelecionaTudo.setText("Desmarcar Todos");
                        for (Sugestao p : adapterEscolhaCerta.listaSugestao) {
                            if (p.sugestao > 0) {
                                p.selecionado = true;
                            }
                        }
                    } else {
                        cbSelecionaTudo.setText("Marcar Todos");
                        for (Sugestao p : adapterEscolhaCerta.listaSugestao) {
                            p.selecionado = false;
                        }
                    }

                    // Redraws the rows so their checkboxes show the flags just changed in the
                    // data.
                    adapterEscolhaCerta.notifyDataSetChanged();
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        TempoParaPesquisa();
                    } catch (Exception er) {
                    }
                    if (!rodandoBusca)
                        contadorBusca.run();
                    return false;
                }

            });
        } catch (Exception e) {

        }
    }

    public Handler handler = new Handler();
    /**
     * Waits for typing to pause, rescheduling itself until then. Example: a key at t=0 calls run
     * at once, and 0+100 is not before 0, so it reposts. A key at t=50 moves the stamp to 50, so
     * the check at t=100 reposts again. The check at t=200 sees 150 < 200 and filters once.
     */
    public Runnable contadorBusca = new Runnable() {
        public void run() {
            Calendar hoje = Calendar.getInstance();
            rodandoBusca = true;

            if (offSetPesquisa.getTime() + tempoPesquisa < hoje.getTimeInMillis()) {
                // Drops any other queued run of this Runnable before filtering, so one pause
                // produces one filter pass.
                handler.removeCallbacks(contadorBusca);
                // The filter receives the current query text, not the text that started the wait,
                // so the last keystroke wins.
                adapterEscolhaCerta.getFilter().filter(searchView.getQuery());
                rodandoBusca = false;
            } else {
                handler.postDelayed(this, tempoPesquisa);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Records now as the latest keystroke time that contadorBusca measures the quiet period from.
     */
    public void TempoParaPesquisa() {
        Calendar hoje = Calendar.getInstance();
        offSetPesquisa = hoje.getTime();
    }

    /**
     * Loads the selected suggestions as products off the main thread, then checks the order's item
     * limit and starts insertion on the main thread.
     */
    public class AsyncSalvar extends AsyncTask<Void, Void, Void> {

        /**
         * Products keyed by barcode, or by product code when the barcode is 0; two suggestions
         * resolving to the same key leave only the later one.
         */
        public LongSparseArray<Produto> mapProdutosAdicao;


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the wait message is visible while
            // products load.
            App.ProgressDialogShow(getActivity(), "Aguarde...");
        }

        @Override
        public Void doInBackground(Void... voids) {
            mapProdutosAdicao = new LongSparseArray<>();

            for (Sugestao p : adapterEscolhaCerta.listaSugestao) {
                // A Produtos instance is created and disposed on every iteration, including
                // unselected rows.
                Produtos oProdutos = new Produtos();
                if (p.selecionado) {
                    try {
                        // codProduto is parsed as an int product code; the long list of flags is
                        // passed to CarregarProduto exactly as shown.
                        Produto oProduto = oProdutos.CarregarProduto(App.getPedido(),
                                Integer.parseInt(p.codProduto),
                                null, null, false, false, null,
                                null, false, false, false, false,false,false,false,false,false);
                        // The suggested quantity becomes the product quantity that insertion
                        // receives.
                        oProduto.setQuantidade(p.sugestao);
                        // Example: a product with code 123 and barcode 0 is keyed 123; one with
                        // barcode 789 is keyed 789.
                        if (oProduto.getCodigoBarras() == 0) {
                            mapProdutosAdicao.put(oProduto.getCodigo(), oProduto);
                        } else {
                            mapProdutosAdicao.put(oProduto.getCodigoBarras(), oProduto);
                        }
                    } catch (BLLGeneralException e) {
                        // A product that fails to load is left out and the loop goes on with the
                        // rest.
                        e.printStackTrace();
                    }
                }
                oProdutos.Dispose();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                App.ProgressDialogDismiss(getActivity());
            } catch (Exception er) {

            }

            // Validando quantidade de itens máximo no pedido
            Produtos oProdutos = new Produtos();
            // A limit of 0 or less turns the check off. Otherwise, with a limit of 50, 45 items
            // already on the order and 6 loaded here, 51 > 50 shows the warning, closes this
            // fragment and inserts nothing.
            if (App.getPedido().getFilial().getNumeroMaximoItensNF() > 0) {
                // Counts map entries, one per distinct key, not the quantities on them.
                double quantItens = oProdutos.getNumItensProdutosNoPedido(App.getPedido().getNumRegiao()) + (mapProdutosAdicao == null ? 0 : mapProdutosAdicao.size());
                if (quantItens > App.getPedido().getFilial().getNumeroMaximoItensNF()) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Atenção");
                    dialog.setMessage(String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido), App.getPedido().getFilial().getNumeroMaximoItensNF()));
                    dialog.setCancelable(true);
                    dialog.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.create().show();
                    DialogSugestaoVenda.this.dismiss();
                    return;
                }
            }

            // Named flags handed to AsyncTaskInserirProdutos, which decides what they mean.
            HashMap<String, Boolean> par1 = new HashMap<>();
            par1.put("REVALIDAR_EMBALAGEM", true);
            par1.put("MANTER_QUANTIDADE", true);
            par1.put("INSERIR_PARCIAL", true);
            new AsyncTaskInserirProdutos(getContext(), App.getPedido(),
                    mapProdutosAdicao, getDialog(), par1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The fragment closes as soon as insertion starts; the insertion task has already
            // received getDialog() and keeps running.
            DialogSugestaoVenda.this.dismiss();

        }
    }

    /**
     * Records a stock collection for the selected suggestions before any insertion. Two maps are
     * built: one with the suggested quantities for insertion, and one with each suggestion's
     * estoque for the collection. onPostExecute continues only when adicionarProdutosColetaEstoque
     * reports no failures.
     */
    public class AsyncTaskInserirProdutosColetaEstoque extends AsyncTask<Object, String, LongSparseArray<String>> {

        public Pedido mPedido;
        /**
         * Holds the last selected product that loaded successfully; the client mix path in
         * onPostExecute opens the add-product dialog for this one product.
         */
        public Produto produto;
        /**
         * Insertion map with sugestao quantities, keyed like AsyncSalvar's map; it replaces the
         * constructor argument in doInBackground.
         */
        public LongSparseArray<Produto> mProdutosParaAdicao;
        public HashMap<String, Boolean> mParametros;
        /**
         * The dialog passed as pDialogCarregamento; onPostExecute dismisses it whether or not the
         * collection succeeded.
         */
        public Dialog mDialogCampanha;
        public Context mContexto;
        public ProgressDialog mProgressDialog;
        /**
         * Collection map with estoque quantities, keyed by product code in both branches;
         * AdapterNaoInseridos looks up failure keys here.
         */
        public LongSparseArray<Produto> mProdutosParaAdicaoColeta;
        /**
         * The constructor sets this to true whatever pAbaMix is; the mix decision in onPostExecute
         * reads isMixCliente.
         */
        public boolean abaMix;

        /**
         * AsyncTaskInserirProdutosColetaEstoque
         *
         * @param pContexto           - contexto
         * @param pPedido             - pedido
         * @param pProdutos           - lista de produto
         * @param pDialogCarregamento - dialog do carregamento
         * @param pAbaMix             - aba do mix do cliente
         */
        public AsyncTaskInserirProdutosColetaEstoque(Context pContexto, Pedido pPedido, LongSparseArray<Produto> pProdutos, Dialog pDialogCarregamento, boolean pAbaMix) {
            mPedido = pPedido;
            mContexto = pContexto;
            mProdutosParaAdicao = pProdutos;
            mDialogCampanha = pDialogCarregamento;
            abaMix = true;
        }


        @Override
        public void onPreExecute() {
            // Built and shown on the main thread before doInBackground starts; it is not
            // cancelable, so the user waits for the background work.
            mProgressDialog = new ProgressDialog(mContexto);
            mProgressDialog.setMessage("Iniciando adição.\r\nAguarde...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }


        @Override
        public LongSparseArray<String> doInBackground(Object... pParam) {
            // Both maps are rebuilt from the adapter's selection here, so earlier contents are
            // discarded.
            mProdutosParaAdicao = new LongSparseArray<>();
            mProdutosParaAdicaoColeta = new LongSparseArray<>();

            for (Sugestao p : adapterEscolhaCerta.listaSugestao) {
                Produtos oProdutos = new Produtos();
                if (p.selecionado) {
                    try {
                        produto = oProdutos.CarregarProduto(App.getPedido(),
                                Integer.parseInt(p.codProduto),
                                null, null, false, false, null,
                                null, false, false, false, false,false,false,false,false,false);
                        produto.setQuantidade(p.sugestao);
                        // oProduto2 takes the estoque quantity for the collection map, while
                        // produto keeps the sugestao quantity for insertion.
                        Produto oProduto2 = Produto.Copy(produto);
                        // Example: code 123 and barcode 0 give key 123 in both maps; code 123 and
                        // barcode 789 give key 789 for insertion and 123 for the collection.
                        if (produto.getCodigoBarras() == 0) {
                            mProdutosParaAdicao.put(produto.getCodigo(), produto);
                            oProduto2.setQuantidade(p.estoque);
                            mProdutosParaAdicaoColeta.put(produto.getCodigo(), oProduto2);
                        } else {
                            mProdutosParaAdicao.put(produto.getCodigoBarras(), produto);
                            oProduto2.setQuantidade(p.estoque);
                            mProdutosParaAdicaoColeta.put(produto.getCodigo(), oProduto2);
                        }
                    } catch (BLLGeneralException e) {
                        e.printStackTrace();
                    }
                }
                oProdutos.Dispose();
            }


            publishProgress("Gravando informações da coleta", "Aguarde");
            Pedidos oPedidos1 = new Pedidos();

            // mParametros is only ever assigned here, so the map is created and only
            // MANTER_QUANTIDADE is set.
            if (mParametros == null) {
                mParametros = new HashMap<>();
            }
            mParametros.put("MANTER_QUANTIDADE", true);

            // Returns the keys that could not be recorded, each with its reason; null means
            // everything was recorded.
            LongSparseArray<String> naoInseridos = oPedidos1.adicionarProdutosColetaEstoque(mPedido, mProdutosParaAdicaoColeta, mParametros);
            oPedidos1.Dispose();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            return naoInseridos;
        }


        @Override
        public void onPostExecute(LongSparseArray<String> pNaoInseridos) {
            if (pNaoInseridos != null) {
                buildDialogProdutosNaoColetados(pNaoInseridos);
            }
            if (mDialogCampanha != null) {
                mDialogCampanha.dismiss();
            }
            if (pNaoInseridos == null) {
                Toast.makeText(mContexto, "Coleta de estoque gravada com sucesso!", Toast.LENGTH_LONG).show();
                try {
                    App.ProgressDialogDismiss(getActivity());
                } catch (Exception ignored) {
                }

                // Validando quantidade de itens máximo no pedido
                Produtos oProdutos = new Produtos();
                if (App.getPedido().getFilial().getNumeroMaximoItensNF() > 0) {
                    // Same limit check as AsyncSalvar, counting the distinct keys in the insertion
                    // map.
                    double quantItens = oProdutos.getNumItensProdutosNoPedido(App.getPedido().getNumRegiao()) + (mProdutosParaAdicao == null ? 0 : mProdutosParaAdicao.size());
                    if (quantItens > App.getPedido().getFilial().getNumeroMaximoItensNF()) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Atenção");
                        dialog.setMessage(String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido), App.getPedido().getFilial().getNumeroMaximoItensNF()));
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.create().show();
                        DialogSugestaoVenda.this.dismiss();
                        return;
                    }
                }
                HashMap<String, Boolean> par1 = new HashMap<>();
                par1.put("REVALIDAR_EMBALAGEM", true);
                par1.put("MANTER_QUANTIDADE", true);
                par1.put("INSERIR_PARCIAL", true);
                // Outside the mix tab, the whole insertion map goes to AsyncTaskInserirProdutos.
                if (!isMixCliente) {
                    AsyncTaskInserirProdutos asyncTaskInserirProdutos = new AsyncTaskInserirProdutos(getContext(), App.getPedido(), mProdutosParaAdicao, getDialog(), par1);
                    asyncTaskInserirProdutos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {

                    // AO ADICIONAR PRODUTO COM EMBALAGEM JA PE NA TELA DE ADICIONAR PRODUTO MESMO QUE TENHA MULTIPLOS ITENS DA SELECAO ABAIXO
                    Long codigoBarrasEmbalagem = null;
                    // The barcode of the selected packaging takes precedence; without one, the
                    // product's own barcode is used.
                    if (produto.getEmbalagemSelecionada() != null) {
                        codigoBarrasEmbalagem = produto.getEmbalagemSelecionada().getCodBarras();
                    } else {
                        codigoBarrasEmbalagem = produto.getCodigoBarras();
                    }
                    boolean produtoExistente = false;

                    // Without listing per packaging, existence is checked by product code alone.
                    // With it, the IGNORA_EMB_MIXCLI setting decides whether the packaging barcode
                    // also has to match.
                    if (!App.getFiltroProdutos().isListarProdPorEmbalagens()) {
                        produtoExistente = App.getPedido().isProdutoExistente(produto.getCodigo());
                    } else {
                        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_EMB_MIXCLI", Boolean.FALSE)) {
                            produtoExistente = App.getPedido().isProdutoExistente(produto.getCodigo(), null);    //Ignorando embalagem
                        } else {
                            produtoExistente = App.getPedido().isProdutoExistente(produto.getCodigo(), codigoBarrasEmbalagem);
                        }
                    }
                    // The cast requires the hosting activity to be an ActPedido.
                    ActPedido act = (ActPedido) getActivity();
                    // The next product sequence number of the order is taken at the moment the
                    // dialog opens.
                    act.getUtilitiesPedidoProdutos().abrirDialogAddProdutoColeta(produto, codigoBarrasEmbalagem, App.getPedido().obterProximaSequenciaProduto(),
                            produtoExistente, false, null,null);
                }

                DialogSugestaoVenda.this.dismiss();
            }
        }

        /**
         * Shows each failed key and its reason in a list dialog; the rows cannot be tapped, and
         * only the Ok button closes it.
         */
        public final void buildDialogProdutosNaoColetados(LongSparseArray<String> pNaoColetados) {

            final AlertDialog.Builder dialog = new AlertDialog.Builder(mContexto);
            dialog.setTitle("Coleta de estoque não realizada.");
            dialog.setAdapter(new AdapterNaoInseridos(pNaoColetados), null);
            dialog.setCancelable(true);
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }

        /**
         * Read-only ListAdapter over the failure map; positions follow the map's index order,
         * through keyAt and valueAt.
         */
        public class AdapterNaoInseridos implements ListAdapter {

            public LongSparseArray<String> itens;

            public AdapterNaoInseridos(LongSparseArray<String> pItens) {
                itens = pItens;
            }


            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every row is disabled, so the list in the dialog only displays information.
                return false;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getCount() {
                return itens.size();
            }

            @Override
            public Object getItem(int pPosition) {
                return itens.valueAt(pPosition);
            }

            @Override
            public long getItemId(int pPosition) {
                // The row id is the failure key, which getView uses to find the matching product
                // in the collection map.
                return itens.keyAt(pPosition);
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                View convertView = pConvertView;
                // Reuses a recycled row and inflates a new one only when none is offered.
                if (pConvertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mContexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.pre_pedido_nao_inseridos_row, pParent, false);
                }
                TextView oItemDescricao = (TextView) convertView.findViewById(R.id.itemDescricao);
                TextView oMotivo = (TextView) convertView.findViewById(R.id.motivo);
                TextView oItemCodigo = (TextView) convertView.findViewById(R.id.itemCodigo);
                // The row looks up the failure key in mProdutosParaAdicaoColeta. When nothing has
                // that key, the key and the reason are written together into the motivo field, and
                // the other fields are cleared.
                Produto produto = mProdutosParaAdicaoColeta.get(getItemId(pPosition));
                if (produto != null) {
                    oItemDescricao.setText(produto.getDescricao());
                    oMotivo.setText((String) getItem(pPosition));
                    oItemCodigo.setText(String.valueOf(produto.getCodigo()));
                } else {
                    oItemDescricao.setText("");
                    oItemCodigo.setText("");
                    // Example: key 123 with reason text R shows as "123\rR" in the motivo field.
                    oMotivo.setText(String.valueOf(itens.keyAt(pPosition)).concat("\r" + itens.valueAt(pPosition)));
                }


                return convertView;
            }

            @Override
            public int getItemViewType(int position) {
                // There is a single row layout, so every position reports view type 0 and the
                // count below is 1.
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }
        }
    }


}
