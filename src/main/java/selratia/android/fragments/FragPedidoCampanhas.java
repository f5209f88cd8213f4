/*
 * Shows an order's discount campaigns in a searchable list and walks the user through picking
 * products for a campaign's rules before inserting them into the order. Searches run in a
 * background listing task that reports back through mostraCarregando and finalizaCarregando, and a
 * menu item switches between the normal and the SQP campaign list, each with its own adapter.
 * Choosing an SQP campaign opens a rules dialog; choosing a rule closes it, loads that rule's
 * products in the background and shows a product dialog. Accepted picks are kept per rule in
 * listProdutosParaInsercao, and closing the rules dialog starts one insertion task per stored
 * rule. The isCancelReload flag, shared across the search, reload and callback paths, keeps a
 * product-filtered result from being overwritten.
 */
package selratia.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.CampanhaDescontoSqpBll;
import selratia.android.BLL.CampanhasDesconto;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.Entity.produto.Search;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.TipoRegra;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.R;
import selratia.android.activities.ActProdutosInseridosCampanha;
import selratia.android.adapters.AdapterProdutosFilhos;
import selratia.android.adapters.CampanhaAdapter;
import selratia.android.adapters.CampanhaDescontoAdapter;
import selratia.android.adapters.CampanhaDescontoSQPAdapter;
import selratia.android.adapters.CampanhaDescontoSQPAdapterCallback;
import selratia.android.adapters.CustomAdapter;
import selratia.android.asynctask.AsyncListarCampanhas;
import selratia.android.asynctask.AsyncListarProdutosCampanhaDescontoSqp;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.asynctask.ListarCampanhasCallback;
import selratia.android.asynctask.ProdutoCampanhaDescontoSQPCallback;
import selratia.android.dialogs.DialogItensCampanhaDesconto;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.utilities.FragAba;

// Esta classe implementa a TAB de campanhas da tela de vendas do pedido
public class FragPedidoCampanhas extends FragAba implements IReloadableFragment, DialogItensCampanhaDesconto.DialogCampanhaDismiss, CampanhaDescontoSQPAdapterCallback, ProdutoCampanhaDescontoSQPCallback, ListarCampanhasCallback {

    public EditText txtCodigo;
    public EditText txtDescricao;
    public ImageButton btnPesquisa;
    public RecyclerView recyclerViewCampanhas;
    public ProgressBar progressBar;
    public List<CampanhaDesconto> listCampanha;
    /**
     * Both adapters are built over the same listCampanha list; only the one matching
     * isApenasCampanhaSqp is attached to the RecyclerView at a time.
     */
    public CampanhaAdapter adapter, adapterSqp;
    /**
     * Created each time a rule's product dialog is shown with products; validarSQP refuses to
     * validate until it exists.
     */
    public CustomAdapter mProdutoCampanhaSqpAdapter;

    /**
     * Set to the campaign whose rules dialog was opened most recently.
     */
    public CampanhaDesconto campanhaAtual;
    /**
     * Each rule sequence maps to its chosen products keyed by product code; storing a rule again
     * replaces its earlier selection rather than merging it.
     */
    public HashMap<Integer, LongSparseArray<Produto>> listProdutosParaInsercao = new HashMap<>(); //chave: ordem da regra, valor: produtos por regra

    /**
     * Held so the Add button and fecharAlertProdutos can dismiss the product dialog; dismissing it
     * reopens the rules dialog.
     */
    public AlertDialog produtosDaCampanhaAlertDialog;
    public AlertDialog regrasDaCampanhaAlertDialog;

    public ProgressDialog progressDialog;

    /**
     * Set true by the product-name search when it finds campaigns, so reload and the listing
     * callback leave that result on screen; the plain search sets it back to false.
     */
    public boolean isCancelReload = false;
    /**
     * Selects SQP mode: which adapter is shown, which menu title appears and which list the search
     * task is asked for.
     */
    public boolean isApenasCampanhaSqp = false;
    /**
     * Filled once in onViewCreated from a boolean setting that defaults to false.
     */
    public boolean validarFilial3306 = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_pedido_promocoes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list must exist before configuraAdapter, which hands this same instance to both
        // adapters.
        listCampanha = new ArrayList<>();
        txtCodigo = view.findViewById(R.id.txtCodCampanha);
        txtDescricao = view.findViewById(R.id.txtDescCampanha);
        btnPesquisa = view.findViewById(R.id.btnPesquisaPromo);
        recyclerViewCampanhas = view.findViewById(R.id.recyclerViewCampanhas);
        progressBar = view.findViewById(R.id.progress_bar);

        // configuraAdapter needs recyclerViewCampanhas, so the view lookups above must run first.
        configuraInputLayouts(view);
        configuraBotaoPesquisar();
        configuraAdapter();

        validarFilial3306 = isValidaFilial3306();
    }

    public void configuraInputLayouts(View v){
        TextInputLayout inputLayoutCodigo = v.findViewById(R.id.inputLayoutCodigo);
        TextInputLayout inputLayoutDescricao = v.findViewById(R.id.inputLayoutDescricao);

        inputLayoutCodigo.setHint("Código");
        inputLayoutDescricao.setHint("Descrição");
    }

    public Boolean isValidaFilial3306() {
        // Reads the setting from the SelraTia configuration origin and falls back to false when it
        // is absent.
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_FILIAL_3306", false);
    }

    public void configuraBotaoPesquisar(){
        btnPesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pesquisar();
            }
        });
    }

    public final void configuraAdapter(){
        this.adapterSqp = new CampanhaDescontoSQPAdapter(listCampanha, this);
        this.adapter = new CampanhaDescontoAdapter(listCampanha, getContext(), getFragmentManager(), this);

        // On first creation the flag is false, so the normal campaign adapter is attached.
        if (isApenasCampanhaSqp){
            recyclerViewCampanhas.setAdapter(adapterSqp);
        }else {
            recyclerViewCampanhas.setAdapter(adapter);
        }
    }

    /**
     * A null list is ignored and the current contents stay on screen; only the normal adapter gets
     * an explicit notifyDataSetChanged here.
     */
    public final void atualizarAdapterDeCampanhas(List<CampanhaDesconto> list){
        if (list != null) {
            if (isApenasCampanhaSqp) {
                adapterSqp.atualizaLista(list);
            } else {
                adapter.atualizaLista(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Swaps only the attached adapter; the caller must run a new search to refill it.
     */
    public void alterarAdapter(){
        if (isApenasCampanhaSqp){
            recyclerViewCampanhas.setAdapter(adapterSqp);
        }else {
            recyclerViewCampanhas.setAdapter(adapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_pedido_campanha, menu);

        // The title names the mode the item switches to, not the mode currently shown.
        if (isApenasCampanhaSqp){
            menu.findItem(R.id.menu_campanha_sqp).setTitle("Campanhas Normais");
        }else {
            menu.findItem(R.id.menu_campanha_sqp).setTitle("Campanhas SQP");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_produtos_inseridos_campanha: {
                Intent it = new Intent(getActivity(), ActProdutosInseridosCampanha.class);
                startActivity(it);
                return true;
            }
            case R.id.menu_campanha_sqp: {
                // Flipping the mode, renaming the item, swapping the adapter and searching again
                // keeps the menu, the list and the data in the same mode.
                isApenasCampanhaSqp = !isApenasCampanhaSqp;

                if (isApenasCampanhaSqp){
                    item.setTitle("Campanhas Normais");
                }else {
                    item.setTitle("Campanhas SQP");
                }

                alterarAdapter();
                pesquisar();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Clears isCancelReload so this unfiltered search result is applied when finalizaCarregando
     * runs.
     */
    public final void pesquisar() {
        isCancelReload = false;
        long codigo;
        // An empty code field searches with code 0; any other text is parsed as a long.
        if (txtCodigo.getText().toString().length() > 0) {
            codigo = Long.valueOf(txtCodigo.getText().toString());
        } else {
            codigo = 0;
        }

        String descricao = txtDescricao.getText().toString();
        // Runs on the thread-pool executor, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        new AsyncListarCampanhas(this, codigo, descricao, isApenasCampanhaSqp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Exibe o indicador de carregamento antes da listagem das campanhas.
     */
    @Override
    public void mostraCarregando() {
        // The list is hidden while the spinner shows, and finalizaCarregando reverses this.
        recyclerViewCampanhas.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Método executado após a finalização da listagem no ListarCampanhas.
     *
     * @param campanhas lista de CampanhaDescontos obtida pelo ListarCampanhas.
     */
    @Override
    public void finalizaCarregando(List<? extends CampanhaDesconto> campanhas) {
        // se o reload for cancelado a lista não atualiza
        if (!isCancelReload){
            // For sale type codes 5, 8 and 11 an alert is shown instead of the result, and the
            // list keeps whatever it held before.
            if (App.getPedido().getTipoVenda().getCodigo() == 5 || App.getPedido().getTipoVenda().getCodigo() == 8 || App.getPedido().getTipoVenda().getCodigo() == 11) {
                AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                ad.setTitle("Alerta!");
                ad.setMessage(App.getAppContext().getString(R.string.BLL_ErrCampTV, App.getPedido().getTipoVenda()));
                ad.setCancelable(true);
                ad.create().show();
            } else if (campanhas != null) {
                atualizarAdapterDeCampanhas((List<CampanhaDesconto>) campanhas);
            }
        }

        // The list and spinner are restored even when the result was discarded because
        // isCancelReload was set.
        recyclerViewCampanhas.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Filters campaigns to those holding the given product and runs the query on the calling
     * thread, unlike pesquisar(), which uses a background task.
     */
    public void pesquisar(String nomeProduto) {
        long codigo;
        if (txtCodigo.getText().toString().length() > 0) {
            codigo = Long.valueOf(txtCodigo.getText().toString());
        } else {
            codigo = 0;
        }

        String descricao = txtDescricao.getText().toString();
        //BEGIN: Monta o objeto search para pesquisa dos produtos contidos na campanha
        Search filtro = App.getFiltroProdutos();
        filtro.setFilial(App.getPedido().getFilial().getCodigo());
        filtro.setRegiao(App.getPedido().getNumRegiao());
        filtro.setPraca(App.getPedido().getCliente().getPraca().getCodigo());
        filtro.setIndicePreco((short) App.getPedido().getPlanoPagamento().getIndicePrazo());
        filtro.setRca((short) App.getPedido().getRepresentante().getCodigo());
        filtro.setRestringirFornecedores(App.getPedido().getRepresentante().isReStringeFornecedores());
        filtro.setUtilizaFilialRetira(App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado());
        filtro.setPercPoliticaComercialGlobal(App.getPedido().getPercPoliticaComercialGlobal());
        filtro.setCodigoDistribuicao(App.getPedido().getConfiguracoes().getCodigoDistribuicao());
        // Pending stock is considered when either the branch setting BLOQUEIAVENDAESTPENDENTE or
        // the order configuration asks for it.
        filtro.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || App.getPedido().getConfiguracoes().isBloqueiaVendaEstoquePendente());

        filtro.setObsPlanoPagamento(App.getPedido().getPlanoPagamento().getObs());
        filtro.setUsaNomeEcommerce(App.getPedido().getConfiguracoes().isUsaNomeEcommerce());
        // Reserve-counter mode applies only when the order's processing mode character is 'R'.
        filtro.setBalcaoReserva(App.getPedido().getConfiguracoes().getModoProcessamentoPedido() == 'R');
        filtro.setUsaPrecoAtacado(App.getPedido().getFilial().getTipoPrecificacao().equals("A"));
        filtro.setTipoVenda(App.getPedido().getTipoVenda().getCodigo());
        filtro.setUtilizaRestricaoDeptoSecao(App.getPedido().getConfiguracoes().getUtilizaRestricaoDeptoSecao());
        //END
        CampanhasDesconto dalCampanha = new CampanhasDesconto();
        List<CampanhaDesconto> listCampanhaDesconto = dalCampanha.listarCampanhasDesconto(codigo, descricao, App.getPedido(), nomeProduto);
        dalCampanha.Dispose();

        // A non-empty result sets isCancelReload so a later reload or listing callback does not
        // replace this filtered list; an empty result leaves the flag unchanged.
        if (listCampanhaDesconto.size() > 0) isCancelReload = true;

        atualizarAdapterDeCampanhas(listCampanhaDesconto);
        Toast.makeText(getContext(), "Campanha(s) do produto " + nomeProduto, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart so onCreateOptionsMenu adds the campaign menu each time the
        // fragment becomes visible.
        setHasOptionsMenu(true);
    }

    // Este método Resume é utilizado para que as campanhas sejam sempre recarregadas
    @Override
    public void onResume() {
        super.onResume();
        // Every resume runs an unfiltered search, which also clears isCancelReload.
        pesquisar();
    }

    /**
     * Passing true starts a new selection by dropping all stored rule picks; the product dialog's
     * dismiss listener passes false, so picks build up across rules.
     */
    public final void abrirTiposDeRegras(CampanhaDesconto campanha, boolean isLimparProdutosInseridos) {
        if (isLimparProdutosInseridos){
            listProdutosParaInsercao.clear();
        }

        this.campanhaAtual = campanha;
        // Rules are loaded on the calling thread before the dialog is built.
        final List<TipoRegra> regras = new CampanhaDescontoSqpBll().CarregarRegras(campanha.getCodigo());

        LinearLayout llRegra = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.adapter_tipo_regra, null);
        ListView lvRegra = llRegra.findViewById(R.id.adptTipoRegraListaITEM);
        Button btnFechar = llRegra.findViewById(R.id.adptTipoRegralblBtnFechar);
        // The item click below relies on this adapter listing the rules in the same order as the
        // regras list.
        lvRegra.setAdapter(new TipoRegraCampanhaSqpAdapter(getContext(), regras));

        lvRegra.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                abrirProdutosDaRegra(campanha, regras.get(position));
            }
        });

        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
        ad.setTitle(String.format(getContext().getString(R.string.label_campanha_sqp_tipo_de_regras), campanha.getDescricao()));
        ad.setIcon(R.drawable.ic_relatorio_dialog);

        // With no rules the dialog shows only a message, so the inflated layout and its Close
        // button are never displayed.
        if (regras.size() > 0) {
            ad.setView(llRegra);
        } else {
            ad.setMessage(getContext().getString(R.string.text_nenhuma_regra_encontrada));
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing stored it only shows a snackbar; otherwise it starts insertion and
                // hides the keyboard, using a new View when nothing has focus so a window token is
                // still available.
                if (listProdutosParaInsercao.isEmpty()) {
                    Snackbar.make(getView(), "Nenhuma regra foi selecionada para inclusão", Snackbar.LENGTH_LONG).show();
                } else {
                    executarProcessoDeInsercao();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view == null) {
                        view = new View(getActivity());
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The rules dialog is dismissed on both paths, after insertion has been started.
                fecharAlertRegras();
            }
        });

        regrasDaCampanhaAlertDialog = ad.create();
        regrasDaCampanhaAlertDialog.show();
    }

    public final void abrirProdutosDaRegra(CampanhaDesconto campanha, TipoRegra regra) {
        // The rules dialog is closed first; the product dialog shown by the background callback
        // reopens it when dismissed.
        fecharAlertRegras();

        View view = getActivity().getLayoutInflater().inflate(R.layout.ll_produto_campanha_sqp, null);
        // The task receives the inflated view and hands it back to listaProdutosCamapanhaDesconto,
        // which uses it as the product dialog content.
        new AsyncListarProdutosCampanhaDescontoSqp(regra, campanha, view, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void fecharAlertProdutos() {
        if(produtosDaCampanhaAlertDialog != null) {
            produtosDaCampanhaAlertDialog.dismiss();
        }
    }

    public final void fecharAlertRegras() {
        if(regrasDaCampanhaAlertDialog != null) {
            regrasDaCampanhaAlertDialog.dismiss();
        }
    }

    //callback do CampanhaDescontoSQPAdapter
    @Override
    public void onClickCampanhaSPQ(CampanhaDesconto campanha) {
        Pedidos pedidos = new Pedidos();

        // The per-branch setting defaults to "N", and the SelraTia flag IGNORA_PARAMETRO_2618
        // forces it back to "N" whatever the branch says.
        String validarPoliticasDescClienteBloqueado = Configuracoes.ObterConfiguracaoFilialString(App.getPedido().getFilial().getCodigo(), "VALIDARPOLITICASDESCCLIBLOQ", "N");

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_PARAMETRO_2618", false)) {
            validarPoliticasDescClienteBloqueado = "N";
        }

        // Only a value of exactly "S" together with a blocked customer stops the campaign from
        // opening.
        if (validarPoliticasDescClienteBloqueado.equals("S") && App.getPedido().getCliente().isBloqueado()) {
            App.showSimpleAlert(getContext(), "Aviso", App.getAppContext().getString(R.string.BLL_ErrPoliticaDescClienteBloqueado));
        } else {
            // A campaign already present in the order shows a notice instead of the rules dialog.
            if (pedidos.verificarExistenciaCampanhaPedido(App.getPedido().getNumPedido(), campanha.getCodigo())) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.campanha_ja_adicionada_pedido_title))
                        .setMessage(getString(R.string.campanha_ja_adicionada_pedido_message))
                        .setNeutralButton(getString(R.string.ok), null)
                        .create()
                        .show();
            } else {
                // Opening from the campaign list always clears earlier picks.
                abrirTiposDeRegras(campanha, true);
            }
        }

        // Dispose runs after every branch, including the two alert paths.
        pedidos.Dispose();
    }

    @Override
    public void iniciarBarraDeProgresso() {
        // Starts as an indeterminate bar with number and percent text hidden until the first
        // progress update.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processando Produtos");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.show();
    }

    @Override
    public void atualizarBarraDeProgresso(final int atual, final int total) {
        // Posted to the UI thread because the caller may be on a background thread, and
        // ProgressDialog must be changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setIndeterminate(false);
                // Once totals are known the bar becomes determinate and shows, for example, 3/10
                // with 30%.
                progressDialog.setProgressNumberFormat("%1d/%2d");
                progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                progressDialog.setProgress(atual);
                progressDialog.setMax(total);
            }
        });
    }

    @Override
    public void finalizarBarraDeProgresso() {
        progressDialog.cancel();
    }

    @Override
    public void listaProdutosCamapanhaDesconto(final TipoRegra regra, final CampanhaDesconto campanha, View view, final List<? extends Produto> produtos) {
        Produtos dalProduto = new Produtos();
        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
        ad.setTitle(String.format(getContext().getString(R.string.label_campanha_sqp_produtos), campanha.getDescricao()));
        ad.setIcon(R.drawable.ic_relatorio_dialog);
        RecyclerView.LayoutManager gerenciador = new LinearLayoutManager(getContext());
        RecyclerView listaProdutos = view.findViewById(R.id.rvListaProdutosCampanhaSQP);
        listaProdutos.setLayoutManager(gerenciador);

        if (produtos.size() > 0) {
            // The adapter gets the products already stored for this rule's sequence, or null when
            // the rule has none yet.
            mProdutoCampanhaSqpAdapter = new CustomAdapter(getActivity().getApplicationContext(), (List<Produto>) produtos, listProdutosParaInsercao.get(regra.getSequencia()));
            listaProdutos.setAdapter(mProdutoCampanhaSqpAdapter);

            Button btnAdicionar = view.findViewById(R.id.btnAdicionar);
            btnAdicionar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Produto> produtosParaInserir = mProdutoCampanhaSqpAdapter.getProdutosParaInserir();
                    double qtdCx = 0, qtdUn = 0, qtdTotalProduto;

                    // Sums the entered quantities into qtdCx and, multiplied by the selected
                    // packaging factor when one is set, into qtdUn. For example, 2 boxes with
                    // factor 12 plus 3 loose units give qtdCx 5 and qtdUn 27.
                    for (Produto produtoInsercao : produtosParaInserir) {
                        qtdCx += produtoInsercao.getQuantidade();
                        qtdTotalProduto = produtoInsercao.getQuantidade();

                        if (produtoInsercao.getEmbalagemSelecionada() != null) {
                            qtdTotalProduto *= produtoInsercao.getEmbalagemSelecionada().getFator();
                        }

                        qtdUn += qtdTotalProduto;

                        // Stock is checked per product in units: 24 units against 20 available
                        // shows the alert and returns, so nothing is stored and the dialog stays
                        // open.
                        if (qtdTotalProduto > produtoInsercao.getEstoqueDisponivel()) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getString(R.string.estoque_indisponivel_title))
                                    .setMessage(getString(R.string.estoque_indisponivel_message, qtdTotalProduto, produtoInsercao.getEstoqueDisponivel(), String.valueOf(produtoInsercao.getCodigo()), produtoInsercao.getDescricao()))
                                    .setNeutralButton(getString(R.string.ok), null)
                                    .create()
                                    .show();
                            return;
                        }
                    }

                    // embalagem única valida pela quantidade informada, senão pela quantidade em unidades
                    double quantidadeValidar;
                    // Any value other than "S", including null, validates the unit total; "S"
                    // validates the total as entered.
                    if (!"S".equals(regra.getEmbalagem_unica())) {
                        quantidadeValidar = qtdUn;
                    } else {
                        quantidadeValidar = qtdCx;
                    }

                    if (validarSQP(regra, quantidadeValidar)) {

                        // When the branch sells by grade, each product's child items are loaded
                        // and the user splits quantities before the rule is stored; otherwise the
                        // picks are stored at once.
                        if (App.getPedido().getFilial().isUsaVendaPorGrade()) {
                            Produtos dalProdutos = new Produtos();
                            for (Produto produto : produtosParaInserir)
                                produto.setFilhos(dalProdutos.carregarProdutosFilhos(produto));
                            dalProdutos.Dispose();

                            // Dismissing here fires the dismiss listener, so the rules dialog
                            // reopens before any child-item dialogs appear.
                            fecharAlertProdutos();
                            processarProdutosFilhos(produtosParaInserir, 0, regra);
                        } else {
                            LongSparseArray<Produto> listProdutos = new LongSparseArray<>();
                            // Keyed by product code, so two entries with the same code leave only
                            // the last one.
                            for (Produto produto : produtosParaInserir)
                                listProdutos.put(produto.getCodigo(), produto);

                            fecharAlertProdutos();
                            adicionarProdutos(regra, listProdutos);
                        }
                    }

                    App.HideSoftKeyboard(v);
                }
            });

            ad.setView(view);
        } else {
            ad.setMessage(getContext().getString(R.string.text_nenhum_produto_para_regra));
        }

        produtosDaCampanhaAlertDialog = ad.create();
        // Every way of closing the product dialog, including Add, reopens the rules dialog without
        // clearing earlier picks.
        produtosDaCampanhaAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                abrirTiposDeRegras(campanha, false);
            }
        });
        produtosDaCampanhaAlertDialog.show();
        dalProduto.Dispose();

        if (produtosDaCampanhaAlertDialog != null) {
            // Clearing these flags and requesting a visible soft input lets the dialog's text
            // fields receive focus and raise the keyboard.
            produtosDaCampanhaAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            produtosDaCampanhaAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public final void adicionarProdutos(TipoRegra regra, LongSparseArray<Produto> listProdutos) {
        listProdutosParaInsercao.put(regra.getSequencia(), listProdutos);
    }

    /**
     * Checks the total against the rule's inclusive range. With a range of 10 to 50, a total of 9
     * shows the minimum alert, 60 shows the maximum alert, and 10 or 50 pass.
     */
    public final boolean validarSQP(TipoRegra regra, double qtdTotal) {
        if (mProdutoCampanhaSqpAdapter == null)
            return false;

        if (qtdTotal < regra.getFaixaInicio()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Quantidade mínima não atendida")
                    .setMessage("Quantidade mínima da regra: " + regra.getFaixaInicio() + "\n" +
                            "Quantidade inserida: " + qtdTotal)
                    .show();

            return false;
        }

        if (qtdTotal > regra.getFaixaFim()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Quantidade máxima excedida")
                    .setMessage("Quantidade máxima da regra: " + regra.getFaixaFim() + "\n" +
                            "Quantidade inserida: " + qtdTotal)
                    .show();

            return false;
        }

        return true;
    }

    /**
     * Walks the list one product at a time through chained dialogs: each OK click calls this again
     * with index + 1, and only when index reaches the list size are all products stored under the
     * rule.
     */
    public final void processarProdutosFilhos(final List<Produto> produtosParaInserir, final int index, final TipoRegra regra) {
        if (index == produtosParaInserir.size()) {
            LongSparseArray<Produto> listProdutos = new LongSparseArray<>();
            for (Produto produto : produtosParaInserir)
                listProdutos.put(produto.getCodigo(), produto);

            adicionarProdutos(regra, listProdutos);
        } else {
            final Produto produto = produtosParaInserir.get(index);
            // Products without child items are skipped straight to the next index, so a list with
            // no children stores the rule at once.
            if (produto.getFilhos() != null && produto.getFilhos().size() > 0) {
                final Dialog dialogFilhos = new Dialog(getContext());
                dialogFilhos.setContentView(R.layout.pedido_tabela_detalhe_produtofilho);
                dialogFilhos.setTitle("Itens Filhos");
                // The dialog cannot be cancelled and its cancel button is hidden below, so OK with
                // a matching total is the only way forward.
                dialogFilhos.setCancelable(false);

                TextView textView = dialogFilhos.findViewById(R.id.textProduto);
                textView.setText(String.format("%,d - %s, %s", produto.getCodigo(), produto.getDescricao(), produto.getEmbalagem()));
                AdapterProdutosFilhos adapter = new AdapterProdutosFilhos(getActivity(), R.layout.adapter_pedido_tabela_detalhe_produtofilho, produto);
                ListView listViewProdutosFilhos = dialogFilhos.findViewById(R.id.listProdutosFilho);
                listViewProdutosFilhos.setItemsCanFocus(true);
                listViewProdutosFilhos.setAdapter(adapter);

                Button btnOk = dialogFilhos.findViewById(R.id.button_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double quantidadeFilhos = 0;
                        for (ProdutoFilho filho : produto.getFilhos())
                            quantidadeFilhos += filho.getQuantidade();

                        // The children's quantities must add up exactly to the parent's; for a
                        // parent of 6, children of 2 and 3 total 5, which shows the alert and
                        // keeps the dialog open.
                        if (quantidadeFilhos != produto.getQuantidade()) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getString(R.string.atencao))
                                    .setMessage(getString(R.string.quantidade_invalida_produto_filho_sqp, quantidadeFilhos, produto.getQuantidade()))
                                    .setNeutralButton(getString(R.string.ok), null)
                                    .create()
                                    .show();
                        } else {
                            dialogFilhos.dismiss();

                            processarProdutosFilhos(produtosParaInserir, index + 1, regra);
                        }
                    }
                });

                Button btnCancelaritemFilhos = dialogFilhos.findViewById(R.id.btnCancelaritemFilhos);
                btnCancelaritemFilhos.setVisibility(View.GONE);

                dialogFilhos.show();
            } else {
                processarProdutosFilhos(produtosParaInserir, index + 1, regra);
            }
        }
    }

    public final void executarProcessoDeInsercao() {
        // The same flag set goes to every insertion task, marking the products as coming from an
        // SQP discount campaign and keeping their quantities and discounts.
        HashMap<String, Boolean> flags = new HashMap<>();
        flags.put("INSERIR_VIA_CAMPANHA_DESCONTO", true);
        flags.put("MANTER_QUANTIDADE", true);
        flags.put("MANTER_DESCONTO", true);
        flags.put("INSERIR_PARCIAL", true);
        flags.put("CAMPANHA_SQP", true);

        // One task is started for each stored rule, so several rules lead to several insertions
        // running separately.
        for (LongSparseArray<Produto> listProdutos : listProdutosParaInsercao.values())
            new AsyncTaskInserirProdutos(getContext(), App.getPedido(), listProdutos, null, flags).execute();
    }

    @Override
    public void erroAoCarregarCampanha(CarregarCampanhaException e) {
        // Copies the invalid codes into a list so they can be counted and joined into a message.
        List<Integer> produtosComDefeito = new ArrayList<>(e.getCodProdInvalidos());
        StringBuilder msg = new StringBuilder();
        String titulo;

        if (produtosComDefeito.size() == 1) {
            msg.append("Erro ao abrir a campanha. O produto de código: ");
            titulo = "Produto inválido!";
        } else {
            msg.append("Erro ao abrir a campanha. Os produtos de código: ");
            titulo = "Produtos inválidos!";
        }

        // Each code is followed by ", " and the last separator is cut off, so codes 10 and 20 give
        // "10, 20".
        for (Integer codigoProduto : produtosComDefeito) {
            msg.append(codigoProduto);
            msg.append(", ");
        }

        msg.delete(msg.length() - 2, msg.length());

        // Singular or plural wording is chosen from the same count as the title.
        if (produtosComDefeito.size() == 1) {
            msg.append(" não pode ser carregado.\nVerifique se esse produto está disponível para negociação.");
        } else {
            msg.append(" não puderam ser carregados.\nVerifique se esses produtos estão disponíveis para negociação.");
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(titulo)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(msg.toString())
                .setCancelable(false)
                .setPositiveButton("Fechar", null)
                .create().show();
    }

    @Override
    public void reload() {
        // Does nothing while a product-filtered result is on screen; for sale type codes 5, 8 and
        // 11 it empties the list instead of searching.
        if (!isCancelReload) {
            if (App.getPedido().getTipoVenda().getCodigo() == 5 || App.getPedido().getTipoVenda().getCodigo() == 8 || App.getPedido().getTipoVenda().getCodigo() == 11) {
                atualizarAdapterDeCampanhas(new ArrayList<>());
            } else {
                pesquisar();
            }
        }
    }

    //classe adaptadora que liga a lista de tipos de regra ao layout do dialog
    //que é aberto quando o usuário seleciona uma campanha.
    public class TipoRegraCampanhaSqpAdapter extends BaseAdapter {
        public LayoutInflater mLayoutInflater;
        public List<TipoRegra> mItens;

        public TipoRegraCampanhaSqpAdapter(Context context, List<TipoRegra> itens) {
            mLayoutInflater = LayoutInflater.from(context);
            mItens = itens;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mItens != null ? mItens.size() : 0;
        }

        @Override
        public TipoRegra getItem(int posicao) {
            // Positions past the end give null instead of throwing.
            return mItens != null && mItens.size() > posicao ? mItens.get(posicao) : null;
        }

        @Override
        public long getItemId(int posicao) {
            // Every row reports id 0, so the click handler looks rules up by position.
            return 0;
        }

        @Override
        public View getView(int posicao, View convertView, ViewGroup parent) {
            TipoRegra itemAtual = getItem(posicao);
            TipoRegraViewHolder item;

            // Rows are recycled through the view holder stored in the tag, so the views are looked
            // up only once per inflated row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_tipo_regra, parent, false);

                item = new TipoRegraViewHolder(convertView);
                convertView.setTag(item);
            } else {
                item = ((TipoRegraViewHolder) convertView.getTag());
            }

            item.txvTipo.setText(itemAtual.getTipo());
            // Range and discount values are shown with two decimals using the default locale's
            // format.
            item.txvFaixaInico.setText(String.format("%.2f", itemAtual.getFaixaInicio()));
            item.txvFaixaFim.setText(String.format("%.2f", itemAtual.getFaixaFim()));
            item.txtCodigo.setText(String.valueOf(itemAtual.getSequencia()));
            item.txvDesconto.setText(String.format("%.2f", itemAtual.getDesconto()));

            return convertView;
        }

        public class TipoRegraViewHolder {
            public TextView txvTipo;
            public TextView txvFaixaInico;
            public TextView txtCodigo;
            public TextView txvFaixaFim;
            public TextView txvDesconto;

            public TipoRegraViewHolder(View v) {
                txvTipo = v.findViewById(R.id.txtTpRegraSQP);
                txvFaixaInico = v.findViewById(R.id.txtFaixaIniSQP);
                txtCodigo = v.findViewById(R.id.txtSequencia);
                txvFaixaFim = v.findViewById(R.id.txtFaixaFinSQP);
                txvDesconto = v.findViewById(R.id.txtDescontoSQP);

            }
        }
    }

    @Override
    public String getTabName() {
        return "Campanhas Desconto";
    }

    @Override
    public void callbackDialogCampanha() {
        // Runs a fresh unfiltered search when the campaign items dialog reports that it closed.
        pesquisar();
    }

}
