/*
 * Shows a searchable product list inside an activity and serves as the view for a
 * ListagemProdutoPresenter, which is sent here through the IListagemProduto.View callbacks.
 * Reloads come from onResume and pull-to-refresh, through buscarProdutos. When the
 * LISTAGEM_PRODUTOS_PAGINADO setting is on, reaching the end of the list calls buscaMaisProdutos
 * for the next page. The callbacks share state: the global filter from App.getFiltroProdutos, the
 * adapter's row count, and a counter of rows dropped for having no packaging, which together give
 * the offset of the next page. Besides the list, the activity opens dialogs for delivery forecasts
 * and additional product data. It also adds menu entries for external links.
 */
package selratia.android.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.ComissaoDiferenciadaBll;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.ComissaoDiferenciada;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.R;
import selratia.android.adapters.AdapterPervisaoEntrega;
import selratia.android.adapters.AdapterProduto;
import selratia.android.asynctask.IListagemProduto;
import selratia.android.asynctask.ListagemProdutoPresenter;
import selratia.android.dialogs.DialogLegendaNew;
import selratia.android.utilities.MasterActivity;

/**
 * The activity is its own scroll listener, so it can take itself off the ListView while a load
 * runs and put itself back afterwards.
 */
public class ActProdutoListagem extends MasterActivity implements IListagemProduto.View, AbsListView.OnScrollListener{
    /**
     * These three values come from the launching intent in onCreate. They are copied into the
     * adapter's parametros Bundle and into each external-link Bundle.
     */
    public  String codigoFilial;
    public  int codigoPlanoPagamento;
    public  int codigoRegiao;

    public ListView listView;
    public AdapterProduto adapterProduto;

    /**
     * Read from configuration at the end of onCreate. It decides whether the list pages on scroll
     * and whether the counter shows a total.
     */
    public boolean carregarProdutosPaginados;
    /**
     * True when the current load should be appended to the adapter and false when it should
     * replace it. Set in defineFiltrosPesquisa.
     */
    public boolean rolagemListaProdutos;

    public SwipeRefreshLayout mSwipeRefreshLayoutListView;
    public ProgressBar progressBar;
    public TextView textView;
    public TextView textViewTotalPesquisaProdutos;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The editor sets the "abaproduto" flag while a search is
     * loading.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    public SharedPreferences.Editor editor = settings.edit();

    public List<ComissaoDiferenciada> arrayComissoesDiferenciadas;
    /**
     * Set from the size of the last returned page: an empty page makes it false, and onScroll then
     * stops requesting more.
     */
    public boolean carregarMaisLitens = false;

    /**
     * Number of rows removed for lacking packaging. It is added to the next offset so those rows
     * are not fetched again. Example: with 20 rows shown and 3 removed, the next page starts at
     * 23.
     */
    public int quantidadeProdutosListagemOriginal;
    /**
     * The same Bundle instance is given to every AdapterProduto this activity creates.
     */
    public final Bundle parametros = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the application-level data that onSaveInstanceState stored through
        // App.saveInstanceData.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.produto_listagem);

        Toolbar pleasesalestoolbar = findViewById(R.id.pleasesalestoolbar);
        setSupportActionBar(pleasesalestoolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The presenter has to exist before onResume, because onResume calls buscarProdutos right
        // away.
        presenterListagemProdutos = new ListagemProdutoPresenter(this);
        // When true, atualizaContadoresListagemProdutos removes products with zero available
        // packagings from each loaded page.
        verificarSePossuiProdutoSemEmbalagemAposCarregamento = getIntent().getBooleanExtra("verificarSePossuiProdutoSemEmbalagemAposCarregamento", false);
        codigoFilial  = getIntent().getStringExtra("codfilial");
        codigoPlanoPagamento = getIntent().getIntExtra("codplpag", 0);
        codigoRegiao =  getIntent().getIntExtra("codregiao", 0);

        progressBar =  findViewById(R.id.progressbar);

        parametros.putString("codfilial", codigoFilial);
        parametros.putInt("codplpag", codigoPlanoPagamento);
        parametros.putInt("codregiao", codigoRegiao);

        mSwipeRefreshLayoutListView = findViewById(R.id.swiperefresh);
        // Pull-to-refresh runs the same full search as onResume.
        mSwipeRefreshLayoutListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                buscarProdutos();
            }
        });

        listView = findViewById(R.id.list_produtos);
        listView.setOnScrollListener(this);

        textView =  findViewById(R.id.text_informe_opcao);

        textViewTotalPesquisaProdutos = findViewById(R.id.text_total_pesquisa_produtos);

        ComissaoDiferenciadaBll comissaoDiferenciadaBll = new ComissaoDiferenciadaBll();
        arrayComissoesDiferenciadas = comissaoDiferenciadaBll.listar();

        // Starts with an empty adapter, so the list and getCountAdapter have a valid adapter
        // (count 0) before the first load finishes.
        ArrayList<Produto> produtos = new ArrayList<>();
        adapterProduto = new AdapterProduto(this, produtos, null, true, parametros, null, null);
        adapterProduto.setComissoesDiferenciadas(arrayComissoesDiferenciadas);
        listView.setAdapter(adapterProduto);

        // obtém a configuração para saber se a listagem de produtos ir paginar ou não
        carregarProdutosPaginados = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAGEM_PRODUTOS_PAGINADO", false);
    }


    /**
     * Total row count shown after the slash in paging mode. It is computed only while it is still
     * 0, so a later refresh keeps the first total.
     */
    public int qteTotalRegistros;

    @Override
    public void resetListView() {
        // Takes the activity off the list as scroll listener, so onScroll cannot start another
        // page request.
        if (listView != null)
            listView.setOnScrollListener(null);
    }

    @Override
    public int getCountAdapter() {
        return adapterProduto.getCount();
    }

    /**
     * Shows a blocking progress dialog, which finalizaCarregando dismisses. buscaMaisProdutos uses
     * the same presenter call with true instead of false.
     */
    public final void buscarProdutos() {
        App.ProgressDialogShow(this, "Pesquisando produtos.\r\nAguarde...");
        presenterListagemProdutos.pesquisarProdutos(false);
    }

    @Override
    public void definePreExecute(){
            // Takes the scroll listener off during the load so scrolling cannot start overlapping
            // requests. Only paging mode puts it back, in finalizaCarregando. In non-paged mode
            // onScroll, and with it the swipe-enable toggle, stays inactive after the first load.
            listView.setOnScrollListener(null);
            progressBar.setVisibility(View.VISIBLE);
            // Marks a product search as in progress. atualizaContadoresListagemProdutos clears it.
            editor.putBoolean("abaproduto", true);
            editor.apply();

            // Sets both flags on the shared filter to the opposite of the paging setting: false
            // when paging, true otherwise.
            if (carregarProdutosPaginados) {
                App.getFiltroProdutos().setTodosProdutos(false);
                App.getFiltroProdutos().setMenuProdutos(false);
            } else {
                App.getFiltroProdutos().setTodosProdutos(true);
                App.getFiltroProdutos().setMenuProdutos(true);
            }
    }

    @Override
    public void defineFiltrosPesquisa(boolean restartLoader) {
        // A restart resets the offset and the removed-row counter to 0 and marks the result to
        // replace the adapter. Otherwise the offset is the shown rows plus the removed rows, and
        // the result is appended.
        if (restartLoader) {
            App.getFiltroProdutos().setLimitIniciar(0);
            quantidadeProdutosListagemOriginal = 0;
            rolagemListaProdutos = false;
        } else {
            App.getFiltroProdutos().setLimitIniciar(adapterProduto.getCount() + quantidadeProdutosListagemOriginal);
            rolagemListaProdutos = true;
        }
    }

    @Override
    public void atualizaContadoresListagemProdutos(List<? extends Produto> listaProdutos) {
        // Counts the total once, and only in paging mode. It resets the shared filter first and
        // sets setTodosProdutos(true), so the count is taken on that reset filter and not on the
        // paged one.
        if (qteTotalRegistros == 0 && carregarProdutosPaginados) {
            App.zerarFiltroProdutos();
            App.getFiltroProdutos().setTodosProdutos(true);
            Produtos produtoBLL = new Produtos();
            qteTotalRegistros = produtoBLL.countListagemProdutos(App.getFiltroProdutos(), false);
            produtoBLL.Dispose();
        }

        editor.putBoolean("abaproduto", false);
        editor.apply();

        // Recomputed on every load, then read by finalizaCarregando.
        hasProdutoSemEmbalagem = false;
        if (verificarSePossuiProdutoSemEmbalagemAposCarregamento) {
            // Removal goes through the iterator so it can happen during the loop without a
            // ConcurrentModificationException. It also means the list the presenter passes must be
            // modifiable.
            Iterator<? extends Produto> it = listaProdutos.iterator();
            while (it.hasNext()) {
                Produto produto = it.next();
                if (produto.getTotalEmbalagensDisponiveis() == 0) {
                    hasProdutoSemEmbalagem = true;
                    it.remove();
                    // Each removed row moves the next page's offset forward by one; see
                    // defineFiltrosPesquisa.
                    quantidadeProdutosListagemOriginal++;
                }
            }
        }
    }

    @Override
    public void finalizaCarregando(List<? extends Produto> listaProdutos) {
        // The toast appears only when rows were removed for lacking packaging and none are left in
        // this page.
        if (hasProdutoSemEmbalagem) {
            if (listaProdutos.size() == 0) {
                Toast.makeText(App.getAppContext().getApplicationContext(), "Produto não localizado! Produto sem embalagem cadastrada!", Toast.LENGTH_LONG).show();
            }
        }

        // Hides the hint text once any row arrives. Nothing here shows it again.
        if (listaProdutos.size() >= 1)
            textView.setVisibility(View.GONE);

        // An empty page stops further automatic paging until a new page returns rows.
        carregarMaisLitens = (listaProdutos.size() == 0) ? false : true;
        mSwipeRefreshLayoutListView.setRefreshing(false);

        // Appends for a scroll page. Otherwise it builds a new adapter with the commission list
        // and scrolls back to the top.
        if (rolagemListaProdutos && adapterProduto != null) {
            // Unchecked cast. It relies on the presenter delivering a list whose elements are
            // Produto.
            adapterProduto.addMaisProdutos((List<Produto>) listaProdutos);
        } else {
            mSwipeRefreshLayoutListView.setVisibility(View.VISIBLE);
            adapterProduto = new AdapterProduto(this, (List<Produto>) listaProdutos, null, true, parametros, null, null);
            adapterProduto.setComissoesDiferenciadas(arrayComissoesDiferenciadas);
            listView.setAdapter(adapterProduto);
            listView.setSelection(0);
        }


        // Example: 40 rows shown with a total of 153 gives "40 / 153" in paging mode, and just
        // "40" otherwise.
        String contadorProdutos = String.valueOf(adapterProduto.getCount());
        if (carregarProdutosPaginados) {
            contadorProdutos = String.valueOf(adapterProduto.getCount()) + " / " + qteTotalRegistros;
        }


        textViewTotalPesquisaProdutos.setText(contadorProdutos);

        App.ProgressDialogDismiss(this);
        progressBar.setVisibility(View.GONE);

        if (carregarProdutosPaginados) {
            // Voltar a rolagem da lista de produtos
            listView.postDelayed(new Runnable() {
                public void run() {
                    listView.setOnScrollListener(ActProdutoListagem.this);
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        // Every resume, including the first one after onCreate, runs a full search.
        super.onResume();
        buscarProdutos();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 10 and visibleItemCount 8 give lastInScreen 18. With
        // totalItemCount 18 the end is visible.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // 0 for an empty list; the first child's top when row 0 is visible; otherwise -1.
        // Pull-to-refresh is enabled only at 0 or above, that is, when the list is scrolled to its
        // top.
        int topRowVerticalPosition = (absListView == null || absListView.getChildCount() == 0) ?
                0 : (absListView.getFirstVisiblePosition() == 0) ? absListView.getChildAt(0).getTop() : -1;

        if (mSwipeRefreshLayoutListView != null)
            mSwipeRefreshLayoutListView.setEnabled(topRowVerticalPosition >= 0);

        // visibleItemCount < totalItemCount keeps a list that fits entirely on screen from asking
        // for more pages.
        if ((lastInScreen == totalItemCount) && (visibleItemCount < totalItemCount) && carregarMaisLitens) {
            buscaMaisProdutos();
        }
    }

    public ListagemProdutoPresenter presenterListagemProdutos = null;

    public final void buscaMaisProdutos() {
        if (adapterProduto != null) {
            // Passes true, unlike buscarProdutos. This path shows no progress dialog, although
            // finalizaCarregando still dismisses one.
            presenterListagemProdutos.pesquisarProdutos(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the application-level data before super saves the view hierarchy. onCreate
        // restores it.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    public void abrirPopUpPrevisaoRecebimento(Produto produto) {
        // The setting counts as enabled only when its value is exactly "S". The default is "N".
        boolean enviaNotificacaoTodasFiliais = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ENVIA_NOTIFICACAO_ESTOQUE_TODAS_FILIAIS", "N").equals("S");

        Produtos produtoBLL = new Produtos();
        // Fills the product's delivery forecasts, which getEntregas then supplies to the dialog's
        // adapter.
        produtoBLL.CarregarPrevisoesEntrega(produto, enviaNotificacaoTodasFiliais);
        produtoBLL.Dispose();

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pedido_tabela_prev_entrega);
        dialog.setTitle("Previsões de Recebimento");

        AdapterPervisaoEntrega adapterPervisaoEntrega = new AdapterPervisaoEntrega(this, R.layout.pedido_tabela_prev_entrega, produto.getEntregas());

        TextView textDescricao = (TextView) dialog.findViewById(R.id.produto_descricao);
        if (textDescricao != null) {
            // The title line has the form "code - description".
            String descricaoLabel = String.format("%s - %s", produto.getCodigo(), produto.getDescricao());
            textDescricao.setText(descricaoLabel);
        }

        ListView listView = (ListView) dialog.findViewById(R.id.listViewEntregas);
        listView.setAdapter(adapterPervisaoEntrega);
        // When the forecast list is empty, the dialog shows the empty_information view.
        listView.setEmptyView(dialog.findViewById(R.id.empty_information));
        dialog.show();
    }

    /**
     * Loads the additional data and supplier for the product code. Each optional field's row is
     * shown only when it has a value, and the dialog slides in from the left.
     */
    public void abrirPopUpInfoAdicional(int codigoProduto){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pedido_tabela_info_adicional);
        dialog.setTitle("Informações Adicionais");

        TextView textDescricao =  dialog.findViewById(R.id.produto_descricao);
        TextView textDadosTecnicos =  dialog.findViewById(R.id.dados_tecnicos);
        TextView textInformacoesTecnicas =  dialog.findViewById(R.id.informacoes_tecnicas);

        TextView textCodFabrica =   dialog.findViewById(R.id.codfabrica);
        TextView textCodBarras =   dialog.findViewById(R.id.codbarras);
        TextView textPrincipioAtivo =   dialog.findViewById(R.id.principio_ativo);
        TextView textMarca =  dialog.findViewById(R.id.marca);
        TextView textDataVencimento =  dialog.findViewById(R.id.dataVencimento);
        TextView textEmbalagem =  dialog.findViewById(R.id.embalagem);
        TextView textEmbalagemMaster =  dialog.findViewById(R.id.embalagem_master);
        TextView textPesoBruto =  dialog.findViewById(R.id.pesoBruto);
        TextView textPesoLiquido =  dialog.findViewById(R.id.pesoLiquido);
        TextView textAltura =  dialog.findViewById(R.id.altura);
        TextView textClassificacaoFiscal = dialog.findViewById(R.id.classificacaoFiscal);
        TextView textNumOriginal = dialog.findViewById(R.id.numOriginal);
        TextView textNbm = dialog.findViewById(R.id.nbm);

        LinearLayout layoutAnimado = dialog.findViewById(R.id.layout_principal_info_adicional);
        LinearLayout layoutCodFabrica = dialog.findViewById(R.id.linearlayout_codfabrica);
        LinearLayout layoutCodBarras = dialog.findViewById(R.id.linearlayout_codbarras);
        LinearLayout layoutPrincipioAtivo = dialog.findViewById(R.id.linearlayout_principio_ativo);
        LinearLayout layoutMarca = dialog.findViewById(R.id.linearlayout_marca);
        LinearLayout layoutEmbalagem = dialog.findViewById(R.id.linearlayout_embalagem);
        LinearLayout layoutEmbalagemMaster = dialog.findViewById(R.id.linearlayout_embalagem_master);
        LinearLayout layoutPesoBruto = dialog.findViewById(R.id.linearlayout_pesoBruto);
        LinearLayout layoutPesoLiquido = dialog.findViewById(R.id.linearlayout_pesoLiquido);
        LinearLayout layoutAltura = dialog.findViewById(R.id.linearlayout_altura);
        LinearLayout layoutClassificacaoFiscal = dialog.findViewById(R.id.linearlayout_classificacao_fiscal);
        LinearLayout layoutNumOriginal = dialog.findViewById(R.id.linearlayout_num_original);
        LinearLayout layoutNbm = dialog.findViewById(R.id.linearlayout_nbm);

        TextView textCodFornecedor =  dialog.findViewById(R.id.codfornecedor);
        TextView textNomeFornecedor =  dialog.findViewById(R.id.nome_fornecedor);
        LinearLayout layoutFornecedor =  dialog.findViewById(R.id.linearlayout_fornecedor);

        Produtos produtoBLL = new Produtos();
        DadosAdicionaisProduto dadosAdicionaisProduto = produtoBLL.CarregarDadosAdicionaisProduto(codigoProduto);
        produtoBLL.Dispose();

        Fornecedores fornecedorBLL = new Fornecedores();
        // The supplier is looked up by the code returned in the loaded data, not by the
        // codigoProduto argument.
        Fornecedor fornecedor =  fornecedorBLL.ObterFornecedorDoProduto(dadosAdicionaisProduto.getCodProd());
        fornecedorBLL.Dispose();

        boolean ocultarFornecedor = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FORNECEDOR_DADOS_ADICIONAIS", false);

        // The supplier row is shown only when a supplier exists and the
        // OCULTAR_FORNECEDOR_DADOS_ADICIONAIS setting is false.
        if (fornecedor != null && !ocultarFornecedor) {
            textCodFornecedor.setText(String.valueOf(fornecedor.getCodigo()));
            textNomeFornecedor.setText(fornecedor.getNome());
        }
        else
            layoutFornecedor.setVisibility(View.GONE);

        if (textDescricao != null)
            textDescricao.setText(dadosAdicionaisProduto.getDescricao());

        if (textDadosTecnicos != null)
            textDadosTecnicos.setText(dadosAdicionaisProduto.getDadosTecnicos());

        if (textInformacoesTecnicas != null)
            textInformacoesTecnicas.setText(dadosAdicionaisProduto.getInformacoesTecnicas());

        // Each block follows the same pattern. A non-empty value with its TextView present makes
        // the row visible and sets the text. An empty or null value hides the row. A non-empty
        // value with no TextView leaves the row as the layout defines it.
        if (layoutCodFabrica != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getPrincipioAtivo()) ) {
                if (textPrincipioAtivo != null) {
                    layoutPrincipioAtivo.setVisibility(View.VISIBLE);
                    textPrincipioAtivo.setText(dadosAdicionaisProduto.getPrincipioAtivo());
                }
            }
            else
                layoutPrincipioAtivo.setVisibility(View.GONE);

        if (layoutCodFabrica != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getCodFabrica()) ) {
                if (textCodFabrica != null) {
                    layoutCodFabrica.setVisibility(View.VISIBLE);
                    textCodFabrica.setText(dadosAdicionaisProduto.getCodFabrica());
                }
            }
            else
                layoutCodFabrica.setVisibility(View.GONE);

        if (layoutCodBarras != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getCodBarras()) ) {
                if (textCodBarras != null) {
                    layoutCodBarras.setVisibility(View.VISIBLE);
                    textCodBarras.setText(dadosAdicionaisProduto.getCodBarras());
                }
            }
            else
                layoutCodBarras.setVisibility(View.GONE);

        if (layoutMarca != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getMarca()) ) {
                if (textMarca != null) {
                    layoutMarca.setVisibility(View.VISIBLE);
                    textMarca.setText(dadosAdicionaisProduto.getMarca());
                }
            }
            else
                layoutMarca.setVisibility(View.GONE);

        if (layoutEmbalagem != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getEmbalagem()) ) {
                if (textEmbalagem != null) {
                    layoutEmbalagem.setVisibility(View.VISIBLE);
                    textEmbalagem.setText(dadosAdicionaisProduto.getEmbalagem());
                }
            }
            else
                layoutEmbalagem.setVisibility(View.GONE);

        if (layoutEmbalagemMaster != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getEmbalagemMaster()) ) {
                if (textEmbalagemMaster != null) {
                    layoutEmbalagemMaster.setVisibility(View.VISIBLE);
                    textEmbalagemMaster.setText(dadosAdicionaisProduto.getEmbalagemMaster());
                }
            }
            else
                layoutEmbalagemMaster.setVisibility(View.GONE);

        if (layoutPesoBruto != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getPesoBruto().toString())) {
                if (textPesoBruto != null) {
                    layoutPesoBruto.setVisibility(View.VISIBLE);
                    textPesoBruto.setText(dadosAdicionaisProduto.getPesoBruto().toString());
                }
            }
            else
                layoutPesoBruto.setVisibility(View.GONE);

        if (layoutPesoLiquido != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getPesoLiquido().toString())) {
                if (textPesoLiquido != null) {
                    layoutPesoLiquido.setVisibility(View.VISIBLE);
                    textPesoLiquido.setText(dadosAdicionaisProduto.getPesoLiquido().toString());
                }
            }
            else
                layoutPesoLiquido.setVisibility(View.GONE);

        if (layoutAltura != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getAltura().toString())) {
                if (textAltura != null) {
                    layoutAltura.setVisibility(View.VISIBLE);
                    textAltura.setText(dadosAdicionaisProduto.getAltura().toString());
                }
            }
            else
                layoutAltura.setVisibility(View.GONE);

        if (layoutClassificacaoFiscal != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getClassificacaoFiscal().toString())) {
                if (textClassificacaoFiscal != null) {
                    layoutClassificacaoFiscal.setVisibility(View.VISIBLE);
                    textClassificacaoFiscal.setText(dadosAdicionaisProduto.getClassificacaoFiscal().toString());
                }
            }
            else
                layoutClassificacaoFiscal.setVisibility(View.GONE);

        if (layoutNumOriginal != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getNumOriginal())) {
                if (textNumOriginal != null) {
                    layoutNumOriginal.setVisibility(View.VISIBLE);
                    textNumOriginal.setText(dadosAdicionaisProduto.getNumOriginal());
                }
            }
            else
                layoutNumOriginal.setVisibility(View.GONE);

        if (layoutNbm != null)
            if (!Primitives.IsNullOrEmpty(dadosAdicionaisProduto.getNBM())) {
                if (textNbm != null) {
                    layoutNbm.setVisibility(View.VISIBLE);
                    textNbm.setText(dadosAdicionaisProduto.getNBM());
                }
            }
            else
                layoutNbm.setVisibility(View.GONE);

        // The expiry date is formatted with App.dtFormatMediumNone. With no date the field reads
        // "Não Cadastrada" instead of being hidden.
        if (textDataVencimento != null) {
            if (dadosAdicionaisProduto.getDataVencimento() != null) {
                textDataVencimento.setText(App.dtFormatMediumNone.format(dadosAdicionaisProduto.getDataVencimento()));
            }
            else {
               textDataVencimento.setText("Não Cadastrada");
            }
        }

        // Attaches the built-in slide-in-left animation to the main layout before the dialog is
        // shown.
        layoutAnimado.setAnimation(AnimationUtils.loadAnimation(dialog.getContext(), android.R.anim.slide_in_left));
        dialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.produto_listagem, menu);

        // These actions from the shared menu layout are not offered on this screen; the last
        // three belong to the order's product tab.
        menu.findItem(R.id.boxitens).setVisible(false);
        menu.findItem(R.id.strategies).setVisible(false);
        menu.findItem(R.id.menu_aplicar_escalonamento).setVisible(false);
        menu.findItem(R.id.menu_listagem_legenda).setVisible(false);
        menu.findItem(R.id.menu_selecionar_item).setVisible(false);

        // External links registered for the product-list context. The submenu is added only when
        // at least one link exists.
        List<LinkAcessoExterno> listaLinks = (new LinksAcessosExternos()).listarLinks(LinkAcessoExterno.TipoContexto.ProdutoLista);
        if (listaLinks.size() > 0) {

            SubMenu smn = menu.addSubMenu("Integração Terceiro");
            // Menu ids run 1..n in group 2, with the order equal to the id, so links keep the
            // order the list returns.
            int id = 0;
            for (final LinkAcessoExterno link : listaLinks) {
                id++;
                MenuItem mi = smn.add(2, id, id, link.getTitulo());
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // The Bundle is built at click time from the current field values, not
                        // from the shared parametros instance.
                        Bundle parametros = new Bundle();
                        parametros.putString("codfilial", codigoFilial);
                        parametros.putInt("codplpag", codigoPlanoPagamento);
                        parametros.putInt("codregiao", codigoRegiao);
                        Integracoes.abrirUrl(ActProdutoListagem.this, link.getUrl(), parametros);
                        // Returning false lets normal menu dispatch continue, and
                        // onOptionsItemSelected then returns true for the item.
                        return false;
                    }
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Only the legend item is handled; any item id makes the method return true.
            case R.id.menu_abrir_tabela_legenda:
                DialogLegendaNew.newInstance(1).show(getSupportFragmentManager(), "Dialog_Legenda_new");
                break;
        }

        return true;
    }

    @Override
    public boolean isFragPedidoTabela() {
        // Tells the shared adapter and presenter code that this list is not the order's product
        // tab.
        return false;
    }
    /**
     * Taken from the intent extra of the same name in onCreate. Defaults to false.
     */
    public boolean verificarSePossuiProdutoSemEmbalagemAposCarregamento;
    public boolean hasProdutoSemEmbalagem = false;

}
