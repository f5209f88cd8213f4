/*
 * Runs the product tab of an order: code and text search, cascading category filter spinners, a
 * flat or supplier-grouped product list, and a bar that inserts many checked products at once.
 * pesquisar checks the order's preconditions, then buscarProdutos runs AssyncTaskListaFornecedores
 * for the grouped view or presenterListagemProdutos for the flat list. Both paths write spinner
 * choices, typed text and order data into the Search object shared through
 * App.getFiltroProdutos(). onStart builds filters and the order listener only while
 * App.naoRecarregarDadosAoVoltar is false, and onStop sets that flag, so later starts skip that
 * setup.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Printers.Utils;
import norvavan.android.Util.MultiSelectSpinnerFilter;
import norvavan.android.barcode.IntentIntegrator;
import norvavan.android.barcode.IntentResult;

import selratia.android.App;
import selratia.android.BLL.CategoriasProdutos;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.ComissaoDiferenciadaBll;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.LinhaProduto;
import selratia.android.BLL.MarcasProdutos;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.SecoesProduto;
import selratia.android.BLL.SubcategoriasProduto;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ComissaoDiferenciada;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.Events.PedidoItemsChangedEventType;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.GenericObjectBrindeex;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.LinhaProdutoEntity;
import selratia.android.Entity.MarcaProduto;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.SubcategoriaProduto;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.Entity.produto.Search;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActComissaoProgressivaRCA;
import selratia.android.activities.ActConsultaAlteracaoPreco;
import selratia.android.activities.ActConsultaNotificacaoEstoque;
import selratia.android.activities.ActPedido;
import selratia.android.activities.ActProdutosInseridosCampanha;
import selratia.android.activities.ActSimulacaoMegaDesconto;
import selratia.android.activities.pesquisa.CallBackFilialPedido;
import selratia.android.adapters.AdapterAgrupadoFornecedor;
import selratia.android.adapters.AdapterProduto;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.asynctask.IListagemProduto;
import selratia.android.asynctask.ListagemProdutoPresenter;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.dialogs.FiltroDeProdutosDialogFragment;
import selratia.android.dialogs.OnClickOpcaoFiltroDeProdutos;
import selratia.android.interfaces.AdapterAgrupadoI;
import selratia.android.interfaces.IInsertProdutosMultSelecao;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.model.Legenda;
import selratia.android.utilities.CadastroLegenda;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.PesquisaDinamica;
import selratia.android.utilities.UtilFuncoes;
import selratia.android.utilities.UtilImagemProduto;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

public class FragPedidoTabela extends FragAba implements IInsertProdutosMultSelecao, 
		View.OnClickListener, View.OnLongClickListener, IPesquisaDinamica,
		DialogLegendaCor.DialogLegendaDismiss, AbsListView.OnScrollListener, IReloadableFragment,
		CallBackFilialPedido, AdapterAgrupadoI, IListagemProduto.View {

	/**
	 * Used by efetuarCheckout to ask whether the client has a check-in, and by
	 * EfetuarCheckinCheckout to save the checkout point.
	 */
	public GeoLocations geoLocations = new GeoLocations();
	/**
	 * Taken from the hosting ActPedido in onStart, so it is null before the first start; the
	 * grouped-list callbacks hand product dialogs and long clicks to it.
	 */
	public UtilitiesPedidoProdutos oPedidoProdutosUtilities;
	/**
	 * Also taken from ActPedido in onStart; the save menu items, the GPS result and the initial
	 * alerts go through it.
	 */
	public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;
	/**
	 * Per-level filter switches read from configuration in onViewCreated. updateSpinnersFilter
	 * turns the department switch off at runtime when no department is listed, and the search
	 * paths add brand and product line IDs only while their switches are on.
	 */
	public boolean vFilterDeptoEnabled;
	public boolean vFilterSecaoEnabled;
	public boolean vFilterCategoriaEnabled;
	public boolean vFilterSubcategoriaEnabled;
	public boolean vFiltermarca;
	public boolean vFilterLinhaPord;
	/**
	 * One-shot flag for the subcategory level: when set, level 4 lists subcategories by section
	 * IDs instead of category IDs and clears the flag again, so it must be set just before that
	 * level loads.
	 */
	public boolean vLoadSubcategoriaParaSecao;
	/**
	 * Preferences read in onStart from the "PESalesPrefs" store. Ordering by stock goes into every
	 * Search, and the keyboard flag decides whether results hide the keyboard or move focus back
	 * to a field.
	 */
	public boolean ordenarProdutosPorEstoque;
	public boolean ocultarTecladoAposPesquisaProd;
	public boolean apagaFiltroAposPesquisa;
	/**
	 * Set by atualizaContadoresListagemProdutos; it is true only when every product of a page was
	 * dropped for having no packaging, and finalizaCarregando then shows its toast.
	 */
	public boolean mostrarToastProdutoSemEmbalagem;
	public EditText txtProdutoCodigo;
	public EditText txtNomeProduto;
	public UtilitiesPedidoProdutos getPedidoProdutosUtilities(){
		return this.oPedidoProdutosUtilities;
	}
	/**
	 * Bit mask of the search mode. LoadSearchMode picks the hint from the first allowed bit, bit 1
	 * comes from the any-part option, and both search paths copy the whole mask into the Search.
	 */
	public int vModoPesquisa;
	/**
	 * The same "PESalesPrefs" store that onStart reads; this field serves the keyboard options and
	 * the clear-after-search flag, while preferences below holds the grouping and extra-info
	 * options.
	 */
	public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
	/**
	 * Which field the last finished search used. They are set when a result arrives and cleared by
	 * the focus listeners and the search button once those act on them.
	 */
	public boolean vPesqDescricao;
	public boolean vPesqCodigo;
	public boolean utilizaPesquisaDinamica;
	public TextInputLayout inputLayoutCodigo;
	public TextInputLayout inputLayoutDescricao;
	public ImageView imageViewPesquisarPorCodigoDeBarras;
	public boolean utilizamegadesconto;
	/**
	 * The order's sale type code seen at the last start or resume; onResume redraws the rows when
	 * the order's current type differs.
	 */
	public int vCurrentTipoVenda;
	public View viewBarraMultiSelecao;
	public EditText edtBarraMultSelectQuantidade;
	public EditText edtBarraMultSelectDesconto;
	public EditText edtBarraMultSelectValor;
	public TextView txtBarraMultSelectQntItensSelecionados;
	public ImageButton buttonPesquisar;
	public Button buttomMultiSelecaoOk;
	public ListView listView;
	public TextView textViewTotalPesquisaProdutos;
	public AdapterProduto adapterProduto;
	public AdapterAgrupadoFornecedor adapterAgrupadoFornecedor;
	public TextView textViewListaVazia;
	public LinearLayout oLinearDepto;
	public Spinner oSpinnerDepto;
	public MultiSelectSpinnerFilter oSpinnerDeptoMulti;
	public LinearLayout oLinearSecao;
	public Spinner oSpinnerSecao;
	public MultiSelectSpinnerFilter oSpinnerSecaoMulti;
	public LinearLayout oLinearCategoria;
	public Spinner oSpinnerCategoria;
	public MultiSelectSpinnerFilter oSpinnerCategoriaMulti;
	public LinearLayout oLinearSubcategoria;
	public Spinner oSpinnerSubcategoria;
	public MultiSelectSpinnerFilter oSpinnerSubcategoriaMulti;
	public LinearLayout linearLayoutFiltro;
	/**
	 * Which search modes the configuration allows, keyed by PesquisaProdutos. LoadSearchMode and
	 * onStart unbox the Boolean that get returns, so every key they look up needs an entry.
	 */
	public HashMap<PesquisaProdutos, Boolean> oConfPesProd;
	/**
	 * Items behind the filter spinners, null until updateSpinnersFilter loads each level.
	 * getFilterIDsForSpinner indexes them by spinner positions, and the search paths skip any
	 * level whose list is still null.
	 */
	public List<DepartamentoProduto> oListDeptosFilter = null;
	public List<SecaoProduto> oListSecoesFilter = null;
	public List<CategoriaProduto> oListCategoriasFilter = null;
	public List<SubcategoriaProduto> oListSubcategoriasFilter = null;
	public List<MarcaProduto> oListMarcasFilter = null;
	public LinearLayout oLinearMarca;
	public Spinner oSpinnerMarca;
	public LinearLayout oLinearLinhaProd;
	public Spinner oSpinnerLinhaProd;
	public MultiSelectSpinnerFilter oSpinnerMarcaMulti;
	public MultiSelectSpinnerFilter oSpinnerLinhaProdMulti;
	/**
	 * Set by defineFiltrosPesquisa: true for a next-page request, so finalizaCarregando appends to
	 * the adapter instead of replacing it.
	 */
	public boolean rolagemListaProdutos;
	public SwipeRefreshLayout mSwipeRefreshLayoutListView;
	public ExpandableListView expandableListViewAgrupado;
	public SwipeRefreshLayout mSwipeRefreshLayoutExpandableListView;
	public LinearLayout linearLayoutTotal;
	/**
	 * Mirrors the stored AGRUPARPORFORNECEDOR preference, so the grouping menu item shows the
	 * right title and toggles the right way.
	 */
	public boolean labelAgruparFornecedor = false;
	/**
	 * Count of products dropped for having no packaging since the first page. It is added to the
	 * start offset of the next page, so dropped rows are not fetched again, and both search paths
	 * reset it to zero on a new search.
	 */
	public int quantidadeProdutosListagemOriginal = 0;
	public List<Produto> alProduto = new ArrayList<Produto>();
	public ProgressBar progressBar;
	/**
	 * Last selected position of each single spinner. The item-selected listeners act only when the
	 * new position differs, and loadDataSpinner restores these positions after reloading a level.
	 */
	public int vLastPosSpinnerDepto = 0;
    public int vLastPosSpinnerSecao = 0;
    public int vLastPosSpinnerCategorias = 0;
    public int vLastPosSpinnerSubcategorias = 0;
    public int vLastPosSpinnerMarcas = 0;
    public int vLastPosSpinnerLinhaProd = 0;
	/**
	 * Text watcher for search-as-you-type. onStop drops it, and onStart builds a new one only when
	 * that option is on.
	 */
	public PesquisaDinamica pesquisaDinamica = new PesquisaDinamica(this);
	/**
	 * Only one grouped task is kept; iniciarFiltroAssyncTaskListaFornecedores swaps it for a new
	 * one before each run.
	 */
	public AssyncTaskListaFornecedores mAssyncTaskListaFornecedores;
	/**
	 * True when the last result had any rows; onScroll asks for another page only while it holds,
	 * so an empty page stops paging.
	 */
	public boolean carregarMaisLitens = false;
    public View viewBarraDePesquisa;
    public GenericObjectBrindeex listItensBrindeex;
	public boolean vListarProdutosPorEmbalagem;
	public boolean vSomenteEstoqueProdutosAcimaGiro;
	/**
	 * -1 when the last finished search had neither code nor text, 1 for code only, 2 when text was
	 * given. After results, 2 sends focus to the text field and any other value to the code field.
	 */
	public int ultimoFiltroUtilizado = -1;
	/**
	 * The list search's fields, read on the UI thread before it runs, and what it used, handed to
	 * the flags above when its result arrives.
	 */
	public String codProdTelaLista = "", descricaoTelaLista = "";
	public int filtroUtilizadoLista = -1;
	public boolean pesqCodigoLista, pesqDescricaoLista;
	/**
	 * Reloaded on every onStart and handed to each new adapter, flat or grouped.
	 */
	public List<ComissaoDiferenciada> arrayComissoesDiferenciadas = new ArrayList<>();
	/**
	 * Default shared preferences, set in onCreate. It holds AGRUPARPORFORNECEDOR and the
	 * extra-info keys, which are kept apart from the "PESalesPrefs" store in settings.
	 */
	public SharedPreferences preferences;
	/**
	 * Set by the grouping menu item; buscarProdutos and definePreExecute treat grouping as on when
	 * this or the stored preference is true.
	 */
	public Boolean agruparProdutosPorFornecedor = false;
	/**
	 * Kept in a field so onStart can remove the previous listener before adding a new one, and
	 * onDestroy can remove the last one.
	 */
	public PedidoItemsChangedEventListener evtItemsChanged;
	/**
	 * One-shot guards. passou lets a duplicated order pick its default brand only on the first
	 * brand lookup, and the other two stop onStart from filling the brand and product line
	 * spinners again for this instance.
	 */
	public boolean passou = false;
	public boolean passoustart = false;
	public boolean passoustartFiltroLinhaProd = false;
	/**
	 * Read once when the fragment object is built; when true, the menu loses the multi-selection
	 * toggle.
	 */
	public boolean inserir_produto_grade = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INSERIR_PROD_GRADE", false);

	/**
	 * Created in onCreateView, so it exists before any search can start.
	 */
	public ListagemProdutoPresenter presenterListagemProdutos = null;

	/**
	 * Set by onFilialAlterada so the search it starts shows no refresh indicator; both result
	 * handlers clear it.
	 */
	public boolean executandoViaTelaCabecalho = false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {        
        final View view = inflater.inflate(R.layout.frag_pedido_tabela, container, false);
		// The presenter gets this fragment as its view; pesquisar and buscaMaisProdutos reach it
		// only through this field.
		this.presenterListagemProdutos = new ListagemProdutoPresenter(this);
        return view;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);
		this.viewBarraDePesquisa = view.findViewById(R.id.lay_barra_pesquisa);
		this.viewBarraMultiSelecao = view.findViewById(R.id.lay_barra_multi_selecao);
		this.edtBarraMultSelectQuantidade = (EditText)view.findViewById(R.id.edt_multi_selec_quantidade);
		this.edtBarraMultSelectDesconto = (EditText)view.findViewById(R.id.edt_multi_selec_desconto);
		this.edtBarraMultSelectValor = (EditText)view.findViewById(R.id.edt_multi_selec_valor);
		this.txtBarraMultSelectQntItensSelecionados = (TextView)view.findViewById(R.id.txt_multi_selection_qtditens);
		// The discount and value fields exclude each other: text in one blanks and disables the
		// other, and emptying it enables the other again. For example, typing "10" as discount
		// clears the value field, so only one of the two reaches AsyncInclusaoMultiSelect.
		this.edtBarraMultSelectDesconto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if((s != null) && (s.length() > 0)){
					edtBarraMultSelectValor.setText(""); 
					edtBarraMultSelectValor.setEnabled(false);
				}else{
					edtBarraMultSelectValor.setEnabled(true);				
				}
			}
		});
		this.edtBarraMultSelectValor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if((s != null) && (s.length() > 0)){
					edtBarraMultSelectDesconto.setText(""); 
					edtBarraMultSelectDesconto.setEnabled(false);
				}else{
					edtBarraMultSelectDesconto.setEnabled(true);				
				}
			}
		});

		// These switches are read before the spinners are bound. loadFilters later hides the row
		// of each disabled level, while the product line row is hidden right here.
		this.vFilterDeptoEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_DEPTO", false);
		this.vFilterSecaoEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SEC", false);
		this.vFilterCategoriaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_CATEGORIA", false);
		this.vFilterSubcategoriaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SUBCATEGORIA", false);
		this.vFiltermarca = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_MARCA", false);
		this.vFilterLinhaPord = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_LINHA_PROD", false);
		this.oLinearDepto = (LinearLayout)view.findViewById(R.id.lin_depto);		
		this.oLinearSecao = (LinearLayout)view.findViewById(R.id.lin_secao);
		this.oLinearCategoria = (LinearLayout)view.findViewById(R.id.lin_categoria);
		this.oLinearSubcategoria = (LinearLayout)view.findViewById(R.id.lin_subcategoria);		
		this.linearLayoutFiltro = (LinearLayout)view.findViewById(R.id.lin_filtro);	
		this.imageViewPesquisarPorCodigoDeBarras = (ImageView)view.findViewById(R.id.imageViewPesquisarPorCodigoDeBarras);
		this.txtProdutoCodigo = (EditText)view.findViewById(R.id.txt_prod_codigo);
		this.txtNomeProduto = (EditText)view.findViewById(R.id.txt_prod_nome);
		this.inputLayoutCodigo = (TextInputLayout)view.findViewById(R.id.inputLayoutCodigo);
		this.inputLayoutDescricao = (TextInputLayout)view.findViewById(R.id.inputLayoutDescricao);
		this.oSpinnerDeptoMulti = (MultiSelectSpinnerFilter)view.findViewById(R.id.spnr_depto_multi);
		this.oSpinnerSecaoMulti = (MultiSelectSpinnerFilter)view.findViewById(R.id.spnr_secao_multi);
		this.oSpinnerCategoriaMulti = (MultiSelectSpinnerFilter)view.findViewById(R.id.spnr_categoria_multi);
		this.oSpinnerSubcategoriaMulti = (MultiSelectSpinnerFilter)view.findViewById(R.id.spnr_subcategoria_multi);
		this.oSpinnerDepto = (Spinner)view.findViewById(R.id.spnr_depto);
		this.oSpinnerSecao = (Spinner)view.findViewById(R.id.spnr_secao);								
		this.oSpinnerCategoria = (Spinner)view.findViewById(R.id.spnr_categoria);
		this.oSpinnerSubcategoria = (Spinner)view.findViewById(R.id.spnr_subcategoria);
		this.buttonPesquisar = (ImageButton)view.findViewById(R.id.button_pesquisar_prod);
		this.buttomMultiSelecaoOk = (Button)view.findViewById(R.id.buttom_multi_selecao_ok);
		this.textViewTotalPesquisaProdutos = (TextView)view.findViewById(R.id.text_prod_exib);
		this.progressBar = (ProgressBar) view.findViewById(R.id.prodProgressBar);
		this.linearLayoutTotal = (LinearLayout)view.findViewById(R.id.lin_totalPesquisaProdutos);
		this.listView = (ListView)view.findViewById(R.id.list_produtos_pedido);
		this.expandableListViewAgrupado = (ExpandableListView) view.findViewById(R.id.list_produtos_fornecedor);

		this.oLinearMarca = (LinearLayout)view.findViewById(R.id.lin_marca);
		this.oLinearLinhaProd = (LinearLayout)view.findViewById(R.id.lin_linha_prod);

		this.oSpinnerMarcaMulti = (MultiSelectSpinnerFilter)view.findViewById(R.id.spnr_marca_linha_p_ml);
		this.oSpinnerLinhaProdMulti = (MultiSelectSpinnerFilter)view.findViewById(R.id.spnr_linha_prod_marca_ml);

		this.oSpinnerMarca = (Spinner)view.findViewById(R.id.spnr_marca_linha_p);
		this.oSpinnerLinhaProd = (Spinner)view.findViewById(R.id.spnr_linha_pord_marca);

		if(!this.vFilterLinhaPord) {
			this.oLinearLinhaProd.setVisibility(View.GONE);
		}

		// Both the flat and the grouped list report to onScroll, which enables pull-to-refresh
		// only at the top and asks for the next page at the bottom.
		this.listView.setOnScrollListener(this);
		this.expandableListViewAgrupado.setOnScrollListener(this);

		this.mSwipeRefreshLayoutListView = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshListView);
		
		// Pulling either list down runs a full new search through pesquisar, including its alerts.
		this.mSwipeRefreshLayoutListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			public void onRefresh(){
				pesquisar();
			}
		});

		this.mSwipeRefreshLayoutExpandableListView = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshExpandableListViewAgrupado);

		this.mSwipeRefreshLayoutExpandableListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			public void onRefresh(){
				pesquisar();
			}
		});
		this.textViewListaVazia = (TextView)view.findViewById(R.id.text_lista_vazia);

		// The code field's hint is fixed here, while LoadSearchMode sets the text field's hint
		// from the search mode.
		this.inputLayoutCodigo.setHint("Código");
			
		// atualizar runs the application object's onCreate again and then locks or frees the brand
		// spinner; it runs again at each start.
		atualizar();
    }	
	
	@Override
    public void onStart(){
		super.onStart();		
		
		// All the setup below runs only while App.naoRecarregarDadosAoVoltar is false. onStop sets
		// it, so coming back from another activity skips rebuilding filters, listeners and the
		// menu.
		if(App.naoRecarregarDadosAoVoltar == false){
			setHasOptionsMenu(true);
			// Remembered so onResume can tell when the order's sale type changed.
			this.vCurrentTipoVenda = App.getPedido().getTipoVenda().getCodigo();
			// The hosting activity must be an ActPedido, or this cast fails.
			this.oPedidoManipulacaoUtilities = ((ActPedido)this.getActivity()).getUtilitiesManipulacaoPedido();
			this.oPedidoManipulacaoUtilities.carregarAlertasInicial();
			this.oPedidoProdutosUtilities = ((ActPedido)this.getActivity()).getUtilitiesPedidoProdutos(); 

			// Filters are only built when the layout has the filter row.
			if(this.linearLayoutFiltro != null){
				this.loadFilters();
			}

			// A long press on the text field opens the filter dialog on its second tab through
			// onLongClick.
			this.txtNomeProduto.setOnLongClickListener(this);
			this.buttonPesquisar.setOnClickListener(this);
			this.buttomMultiSelecaoOk.setOnClickListener(this);
			this.imageViewPesquisarPorCodigoDeBarras.setOnClickListener(this);
			// hasFocus is not checked, so both gaining and losing focus act. After a search by
			// text alone, a focus change on the code field clears the text when clear-after-search
			// is on, and resets the text flag either way.
			this.txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus) 
				{
					if(vPesqDescricao && (!vPesqCodigo)){

						if (apagaFiltroAposPesquisa){
							txtNomeProduto.setText("");
						}

						vPesqDescricao = false;
					}
				}
			}); 
			// The mirror rule for the text field: after a search by code alone, a focus change
			// here always clears the code, whatever clear-after-search says.
			this.txtNomeProduto.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus) 
				{
					if((!vPesqDescricao) && (vPesqCodigo)){
							
					txtProdutoCodigo.setText("");
					vPesqCodigo = false;
					}
				}
			});
			
			// Loaded before LoadSearchMode below, which unboxes entries of this map.
			this.oConfPesProd = Configuracoes.ObterConfiguracaoPesquisaProdutos();		

			SharedPreferences Prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);

			// The else values repeat the getBoolean defaults, so both branches give the same start
			// state.
			if(Prefs!=null){
				this.apagaFiltroAposPesquisa = Prefs.getBoolean("apagaFiltroAposPesquisa", false);
				this.ordenarProdutosPorEstoque = Prefs.getBoolean("ordenarProdutosPorEstoque", false) ;
				this.ocultarTecladoAposPesquisaProd = Prefs.getBoolean("ocultarTecladoAposPesquisaProd", true) ;
				this.utilizaPesquisaDinamica = Prefs.getBoolean("utilizaPesquisaDinamica", false) ;
			}else {
				this.apagaFiltroAposPesquisa = false;
				this.ordenarProdutosPorEstoque = false;
				this.ocultarTecladoAposPesquisaProd = true;
				this.utilizaPesquisaDinamica = false;
			}
			
			if(Prefs!=null) {
				// Default 2 is the plain product text mode; LoadSearchMode also falls back to 2
				// when the stored mode is not allowed.
				LoadSearchMode(Prefs.getInt("MODO_PESQUISA", 2));
			}
			// A start that runs this setup again replaces the listener of the previous one.
			App.getPedido().removeItemsChangedListener(evtItemsChanged);
			// The listener moves to the UI thread before touching the adapter, so it can be fired
			// from any thread. Adds and deletes redraw the rows; other operations are ignored.
			evtItemsChanged = new PedidoItemsChangedEventListener() {
				@Override
				public void pedidoItemsChangedOccurred(PedidoItemsChangedEvent evt) {

					if(getActivity()!=null) {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if ((evt != null) && (evt.getOperation() == PedidoItemsChangedEventType.ADD)) {
									if (adapterProduto != null) {
										adapterProduto.notifyDataSetChanged();
									}
								}
								else if ((evt != null) && (evt.getOperation() == PedidoItemsChangedEventType.DELETE)) {
									if (adapterProduto != null) {
										adapterProduto.notifyDataSetChanged();
									}
								}
							}
						});
					}
				}
			};

			// Registered on the current order; onDestroy removes it when the fragment goes away.
			App.getPedido().addPedidoItemsChangedListener(evtItemsChanged);
			this.vListarProdutosPorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", false);
			this.vSomenteEstoqueProdutosAcimaGiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", false); 
			// Read once here; onCreateOptionsMenu shows the mega discount item from this value.
			this.utilizamegadesconto = App.getConfiguracoesPedido().isPowerPEG();
			
			// Hidden when the configuration does not allow searching by product code.
			if(!oConfPesProd.get(PesquisaProdutos.CodProduto)) {
				this.txtProdutoCodigo.setVisibility(View.GONE);
			}
					
			
			// One watcher object handles both fields, so typing in either one can start a search.
			if(this.utilizaPesquisaDinamica) {
				if(this.pesquisaDinamica == null) {
					this.pesquisaDinamica = new PesquisaDinamica(this);
				}
				
				 txtNomeProduto.addTextChangedListener(pesquisaDinamica);
				 txtProdutoCodigo.addTextChangedListener(pesquisaDinamica);
			}	
			
	        // Filled once per fragment instance. The brand list gets text built from the
	        // department and section spinners: with the code-0 entry picked and the list [0, 3,
	        // 5], the department text is " (0,3,5)"; with one department 4 picked it is " ( 4 )
	        // \n". An unset level passes "".
	        if (this.vFiltermarca && !this.passoustart) 
	        {
	        	this.passoustart = true;
	    
	            MarcasProdutos oMarcas = new MarcasProdutos();
	
	            StringBuilder cod_depto = new StringBuilder();
	            StringBuilder cod_secao = new StringBuilder();
	
	            // The spinner may have no adapter yet if departments were never loaded; then no
	            // department text is added.
	            if (oSpinnerDepto != null && oSpinnerDepto.getAdapter() != null) {
	                int vIndexSpinner = oSpinnerDepto.getSelectedItemPosition();
	
	                if (vIndexSpinner != -1) {
	                    DepartamentoProduto deptoProduto = (DepartamentoProduto) oSpinnerDepto.getAdapter().getItem(vIndexSpinner);
	                    // Code 0 is the entry that stands for every department, so
	                    // getFilterIDsForSpinner(false, 1) expands it to every code in
	                    // oListDeptosFilter, that entry included.
	                    if(deptoProduto.getCodigo() == 0) {
	                        List<Integer> oFilterDeptoList = getFilterIDsForSpinner(false, 1);
	                        if (oFilterDeptoList != null) {
	                            if (oFilterDeptoList.size() > 0) {
	                                String textoDepto = "";
	                                textoDepto = textoDepto + " (";
	                                for (int i = 0, maxi = oFilterDeptoList.size(); i < maxi; i++) {
	                                    textoDepto = textoDepto + oFilterDeptoList.get(i).toString();
	                                    if ((i + 1) < maxi) {
	                                        textoDepto = textoDepto + ",";
	                                    }
	                                }
	                                textoDepto = textoDepto + ")";

	                                cod_depto.append(textoDepto);
	                            }
	                        }
	                    }
	                    else {
                            cod_depto.append(" ( ");
                            cod_depto.append(deptoProduto.getCodigo());
                            cod_depto.append(" ) \n");
	                    }
	                }
	            }
	
	            // Same rule for sections: code 0 expands to every listed section code, and any
	            // other code goes in alone.
	            if (oSpinnerSecao != null && oSpinnerSecao.getAdapter() != null) {
	                int vIndexSpinner = oSpinnerSecao.getSelectedItemPosition();
	                if (vIndexSpinner != -1) {
	                    SecaoProduto secaoProduto = (SecaoProduto) oSpinnerSecao.getAdapter().getItem(vIndexSpinner);
	                    if(secaoProduto.getCodigo() == 0) {
	                        List<Integer> oFilterSecaoList = getFilterIDsForSpinner(false, 2);
	
	                        if (oFilterSecaoList != null) {
	                            if (oFilterSecaoList.size() > 0) {
	                                String textoSecao = "";
	                                textoSecao = textoSecao + " (";
	                                for (int i = 0, maxi = oFilterSecaoList.size(); i < maxi; i++) {
	                                    textoSecao = textoSecao + oFilterSecaoList.get(i).toString();
	                                    if ((i + 1) < maxi) {
	                                        textoSecao = textoSecao + ",";
	                                    }
	                                }
	
	                                textoSecao = textoSecao + ")";
	                                cod_secao.append(textoSecao);
	                            }
	                        }
	                    }
                        else {
                            cod_secao.append(" ( ");
                            cod_secao.append(secaoProduto.getCodigo());
                            cod_secao.append(" ) \n");
	                    }
	                }
	            }
	
	
				// Both strings go to Listar exactly as built, so an unpicked level passes an empty
				// string.
				List<MarcaProduto> listproduto = oMarcas.Listar(cod_depto.toString(), cod_secao.toString());

	            ArrayAdapter<MarcaProduto> dataAdapterMarca = new ArrayAdapter<MarcaProduto>(getContext(), android.R.layout.simple_spinner_item, listproduto);
	            dataAdapterMarca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	            this.oSpinnerMarca.setAdapter(dataAdapterMarca);
	
	
	            // The saved brand position restarts at 0 each time the brand list is rebuilt here.
	            SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putInt("posicaomarca", 0);
	            editor.apply();
	        }

			// Filled once per instance with every product line, not narrowed by the other
			// spinners.
			if (vFilterLinhaPord && !this.passoustartFiltroLinhaProd) {

				this.passoustartFiltroLinhaProd = true;

				LinhaProduto linhaProduto = new LinhaProduto();
				List<LinhaProdutoEntity> produtos = linhaProduto.listar();
				linhaProduto.dispose();
				ArrayAdapter<LinhaProdutoEntity> dataAdapterLinhaProd = new ArrayAdapter<LinhaProdutoEntity>(getContext(), android.R.layout.simple_spinner_item, produtos);
				dataAdapterLinhaProd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				if (this.oSpinnerLinhaProd != null) {
					this.oSpinnerLinhaProd.setAdapter(dataAdapterLinhaProd);
				}

				SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("posicaolinhaprod", 0);
				editor.apply();
			}
		}
		// These two run on every start, including those that skip the setup above.
		atualizar();
		ComissaoDiferenciadaBll comissaoDiferenciadaBll = new ComissaoDiferenciadaBll();
		// Reloaded each start so new adapters get the current differentiated commissions.
		this.arrayComissoesDiferenciadas = comissaoDiferenciadaBll.listar();
	}
	
	@Override
    public void onStop(){
		super.onStop();	
		// Dropped here; onResume checks it for null, and onStart builds a new one only when
		// search-as-you-type is on.
		this.pesquisaDinamica = null;
		// From now on, starts and resumes skip the reload work guarded by this flag.
		App.naoRecarregarDadosAoVoltar = true;
	}

	/**
	 * The order outlives this tab, so the listener added in onStart goes with it; a closed order
	 * (null) needs no removal.
	 */
	@Override
	public void onDestroy() {
		if (App.getPedido() != null)
			App.getPedido().removeItemsChangedListener(evtItemsChanged);
		super.onDestroy();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onStart and before the options menu is built, since both read it.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

	/**
	 * Starts a new search from the first row: the grouped path when the configuration offers
	 * grouping and either the field or the stored preference asks for it, otherwise the
	 * presenter's flat list.
	 */
	public final void buscarProdutos(){
		norvavan.android.Util.Log.v("FragPedidoTabela", "buscarProdutos()");

		// A new list drops every check, so the counter shows 0.
		this.setQuantidadeItensSelecionados(0);

		OrigemConfiguracoes origemConfiguracoes = OrigemConfiguracoes.SelraTia;
		boolean exibirAgrupamentoFornecedor = Configuracoes.ObterConfiguracaoBoolean(origemConfiguracoes, "EXIBIR_AGRUPAMENTO_FORNECEDOR", false);

		if (exibirAgrupamentoFornecedor && (this.agruparProdutosPorFornecedor || this.preferences.getBoolean("AGRUPARPORFORNECEDOR", false))) {

			this.iniciarFiltroAssyncTaskListaFornecedores();  // cria (e recria se necessário) a variavel membro
			// The empty Integer array makes params.length 0 in doInBackground, so the grouped
			// search starts at offset 0 and resets the dropped-row count.
			this.mAssyncTaskListaFornecedores.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

		} else {
			// buscaMaisProdutos makes the same call with true for the next page.
			this.presenterListagemProdutos.pesquisarProdutos(false);
		}
		// atualizar runs at once, before either search has results.
		atualizar();
	}
	/**
	 * Does nothing without a flat-list adapter, so the grouped view, which sets adapterProduto to
	 * null, never pages.
	 */
	public final void buscaMaisProdutos(){

		if (this.adapterProduto != null) {
			this.presenterListagemProdutos.pesquisarProdutos(true);
		}
	}

	/**
	 * Detaching the scroll listener stops onScroll from asking for more pages; the result handlers
	 * attach it again after 300 ms.
	 */
	@Override
	public void resetListView(){
		if (this.listView != null) {
			this.listView.setOnScrollListener(null);
		}
	}

	/**
	 * Needs an adapter, so it must not be called before the first flat result.
	 */
	@Override
	public int getCountAdapter(){
		return this.adapterProduto.getCount();
	}

	/**
	 * An AsyncTask can run only once, so a finished task is replaced and a running one is
	 * cancelled and replaced; a task still pending is kept and reused.
	 */
	public final void iniciarFiltroAssyncTaskListaFornecedores(){
		if (this.listView != null ) {
			this.listView.setOnScrollListener(null);  // desativa listview caso esteja em onScroll e precise do backgroung thread.
		}

		if (this.mAssyncTaskListaFornecedores == null ) {
			this.mAssyncTaskListaFornecedores = new AssyncTaskListaFornecedores();
		} else {
			if (this.mAssyncTaskListaFornecedores.getStatus() == AsyncTask.Status.RUNNING) {
				this.mAssyncTaskListaFornecedores.cancel(true); // cancelando tarefas repetidas
				this.mAssyncTaskListaFornecedores = new AssyncTaskListaFornecedores(); // recriando
			} else if (this.mAssyncTaskListaFornecedores.getStatus() == AsyncTask.Status.FINISHED) {
				this.mAssyncTaskListaFornecedores = new AssyncTaskListaFornecedores(); // recriando
			}
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * Wires and fills the filter spinners from four settings: force choose, multi-selection,
	 * automatic search after a filter change, and restoring the last picks. Each enabled level
	 * gets either a multi spinner or a single one, and only the first enabled level is loaded,
	 * which cascades through the rest.
	 */
	public final void loadFilters(){
		final boolean vForceChoose = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
				"SEARCH_PEDIDO_FORCE_CHOOSE", false);
		final boolean vMultiSelection = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
				"SEARCH_PEDIDO_MULTI", false);
		final boolean vLoadAuto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
				"SEARCH_PEDIDO_AUTO_SEARCH", false);
		final boolean vSetSelected = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGAR_PRODUTOS_ABERTURA_PEDIDO", false);
		// One listener serves every multi spinner and finds the level by view ID. A finished check
		// on a level reloads the next level, narrowed by the IDs checked here; the brand level
		// always searches after, ignoring the automatic-search setting.
		MultiSelectSpinnerFilter.OnCheckItemsFinishListener oOnCheckItems = new MultiSelectSpinnerFilter.OnCheckItemsFinishListener()
		{
			@Override
			public void OnCheckItemsFinish(int viewid,
                                           List<Integer> oSelectedPositions)
			{
				if (oSpinnerDeptoMulti != null
                        && viewid == oSpinnerDeptoMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 2,
                            vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 1), true);
                } else if (oSpinnerSecaoMulti != null
                        && viewid == oSpinnerSecaoMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 3,
                            vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 2), true);
                } else if (oSpinnerCategoriaMulti != null
                        && viewid == oSpinnerCategoriaMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 4,
                            vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 3), true);
                } else if (oSpinnerSubcategoriaMulti != null
                        && viewid == oSpinnerSubcategoriaMulti.getId()) {
                    updateSpinnersFilter(vMultiSelection, vForceChoose, 5,
                            vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 4), true);
                } else if (oSpinnerMarcaMulti != null
                        && viewid == oSpinnerMarcaMulti.getId()){
					updateSpinnersFilter(vMultiSelection, vForceChoose, 6,
							true, getFilterIDsForSpinner(vMultiSelection, 5), true);
				}
			}
		};

		if (vFilterDeptoEnabled) {
			oSpinnerDeptoMulti.setOnCheckItemsFinishListener(oOnCheckItems);
		}
		if (vFilterSecaoEnabled) {
			oSpinnerSecaoMulti.setOnCheckItemsFinishListener(oOnCheckItems);
		}
		if (vFilterCategoriaEnabled) {
			oSpinnerCategoriaMulti.setOnCheckItemsFinishListener(oOnCheckItems);
		}
		if (vFilterSubcategoriaEnabled) {
			oSpinnerSubcategoriaMulti.setOnCheckItemsFinishListener(oOnCheckItems);
		}

		// Brand uses only the single spinner; its multi spinner is hidden.
		if (vFiltermarca) {
			oSpinnerMarcaMulti.setVisibility(View.GONE);

			oSpinnerMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The guard skips a selection equal to the stored one, as when setSelection
					// restores the last pick. A new brand reloads the product line level and
					// searches, then stores the position synchronously with commit.
					if (vLastPosSpinnerMarcas != pos) {
						vLastPosSpinnerMarcas = pos;
						updateSpinnersFilter(vMultiSelection, vForceChoose, 6, true,
								getFilterIDsForSpinner(vMultiSelection, 5), true);
						SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("posicaomarca", pos);
						editor.commit();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}else{
			this.oLinearMarca.setVisibility(View.GONE);
		}

		// Same pattern for product lines: a new pick runs the cascade's end, searches, and saves
		// the position as posicaolinhaprod.
		if (vFilterLinhaPord) {
			if(this.oSpinnerLinhaProd!=null) {
				this.oSpinnerLinhaProd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (vLastPosSpinnerLinhaProd != pos) {
							vLastPosSpinnerLinhaProd = pos;
							updateSpinnersFilter(vMultiSelection, vForceChoose, 7, true,
									getFilterIDsForSpinner(vMultiSelection, 6), true);
							SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("posicaolinhaprod", pos);
							editor.commit();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}

		// Only the first enabled level is initialised, because updateSpinnersFilter cascades from
		// it through every later level. For example, with departments off and sections on, the
		// section branch calls initFilters with level 2 and the later branches skip it.
		Boolean usouUpdate = false; // opta por usar um filtro
		if (vFilterDeptoEnabled) {
			initFilters(vMultiSelection, vForceChoose, 1, vSetSelected);
			
			if (vMultiSelection) {
				oSpinnerDepto.setVisibility(View.GONE);
				oSpinnerDeptoMulti.setVisibility(View.VISIBLE);
			}
			else 
			{
				oSpinnerDepto.setVisibility(View.VISIBLE);
				oSpinnerDeptoMulti.setVisibility(View.GONE);
				// Single mode only: a new department reloads sections with that department's IDs
				// and searches if the automatic-search setting is on.
				oSpinnerDepto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (vLastPosSpinnerDepto != pos) {
                            vLastPosSpinnerDepto = pos;
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 2, vLoadAuto,
                                    getFilterIDsForSpinner(vMultiSelection, 1), true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

				});
			}
			usouUpdate = true;
		}else {
			oLinearDepto.setVisibility(View.GONE);
		}

		if (vFilterSecaoEnabled) {
			if (!usouUpdate) {
				initFilters(vMultiSelection, vForceChoose, 2, vSetSelected);
				usouUpdate = true;
			}
			if (vMultiSelection) {
				oSpinnerSecao.setVisibility(View.GONE);
				oSpinnerSecaoMulti.setVisibility(View.VISIBLE);
			}
			else 
			{
				oSpinnerSecao.setVisibility(View.VISIBLE);
				oSpinnerSecaoMulti.setVisibility(View.GONE);
				oSpinnerSecao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (vLastPosSpinnerSecao != pos) {
                            vLastPosSpinnerSecao = pos;
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 3, vLoadAuto,
                                    getFilterIDsForSpinner(vMultiSelection, 2), true);
                        }
                    }

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

			}
		}else {
			oLinearSecao.setVisibility(View.GONE);
		}

		if (vFilterCategoriaEnabled) {
			if (!usouUpdate) {
				initFilters(vMultiSelection, vForceChoose, 3, vSetSelected);
				usouUpdate = true;
			}
			if (vMultiSelection) {
				oSpinnerCategoria.setVisibility(View.GONE);
				oSpinnerCategoriaMulti.setVisibility(View.VISIBLE);
			}
			else 
			{
				oSpinnerCategoria.setVisibility(View.VISIBLE);
				oSpinnerCategoriaMulti.setVisibility(View.GONE);

				oSpinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (vLastPosSpinnerCategorias != pos) {
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 4, vLoadAuto,
                                    getFilterIDsForSpinner(vMultiSelection, 3), true);
                            vLastPosSpinnerCategorias = pos;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
			}
		}
		else {
			oLinearCategoria.setVisibility(View.GONE);
		}

		// The last hierarchical level needs no usouUpdate update, since no later level reads it.
		if (vFilterSubcategoriaEnabled) {
			if (!usouUpdate) {
				initFilters(vMultiSelection, vForceChoose, 4, vSetSelected);
			}
			if (vMultiSelection) {
				oSpinnerSubcategoria.setVisibility(View.GONE);
				oSpinnerSubcategoriaMulti.setVisibility(View.VISIBLE);
			} else 
			{
				oSpinnerSubcategoria.setVisibility(View.VISIBLE);
				oSpinnerSubcategoriaMulti.setVisibility(View.GONE);

				oSpinnerSubcategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (vLastPosSpinnerSubcategorias != pos) {
                            updateSpinnersFilter(vMultiSelection, vForceChoose, 5, vLoadAuto,
                                    getFilterIDsForSpinner(vMultiSelection, 4 ), true);
                            vLastPosSpinnerSubcategorias = pos;
                        }
                    }

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

			}
		}
		else {
			this.oLinearSubcategoria.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one filter level with no automatic search and no IDs from above, with the refresh
	 * indicators on. Called on the UI thread, as loadFilters does from onStart, runOnUiThread runs
	 * the Runnable at once, so the whole cascade ends before this returns.
	 */
	public final void initFilters(final boolean pMultiSelection, final boolean pForceChoose,
			final int spinnerIdentify, final boolean vSetSelected) 
	{
		mSwipeRefreshLayoutListView.setRefreshing(true);
		mSwipeRefreshLayoutExpandableListView.setRefreshing(true);
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				updateSpinnersFilter(pMultiSelection, pForceChoose, spinnerIdentify, false, null, vSetSelected);
				mSwipeRefreshLayoutListView.setRefreshing(false);
				mSwipeRefreshLayoutExpandableListView.setRefreshing(false);
			}
		});
	}

	/**
	 * Returns the codes a filter level stands for; levels 1 to 6 are department, section,
	 * category, subcategory, brand and product line, and any other value gives an empty list.
	 * Multi mode returns every checked code unless the first checked item has code 0, which gives
	 * an empty list; single mode returns the selected code.
	 */
	public final List<Integer> getFilterIDsForSpinner(final boolean pMultiSelection, final int spinnerIdentify)
    {
        List<Integer> oListFilter = new ArrayList<Integer>();
        switch (spinnerIdentify)
        {
            case 1:
            {
                if (pMultiSelection)
                {
                    // Multi mode needs the level's list loaded, since its size is read without a
                    // null check. Positions index that list: with items [0, 3, 5] and checks at 1
                    // and 2 the result is [3, 5]; with a check at 0 it is empty.
                    List<Integer> oSelectedPositions = oSpinnerDeptoMulti.getSelectedPositions();
                    if (oListDeptosFilter.size() > 0)
                    {
                        if (oSelectedPositions.size() > 0)
                        {
                            int value = oListDeptosFilter.get(oSelectedPositions.get(0)).getCodigo();
                            if (value != 0)
                            {
                                for (Integer vIndex : oSelectedPositions)
                                    oListFilter.add(oListDeptosFilter.get(vIndex).getCodigo());
                            }
                        }
                    }
                } else
                {
                    // Selected code 4 gives [4]; the code-0 item with the list [0, 3, 5] gives [0,
                    // 3, 5]; no selection gives an empty list.
                    DepartamentoProduto deptoProduto = (DepartamentoProduto) oSpinnerDepto.getSelectedItem();
                    if (deptoProduto != null)
                    {
                        if (deptoProduto.getCodigo() != 0)
                        {
                            oListFilter.add(deptoProduto.getCodigo());
                        }
                    }
                    if (deptoProduto != null) {
                        if (deptoProduto.getCodigo() == 0) {
                            for (DepartamentoProduto deptoDropdown : oListDeptosFilter)
                                oListFilter.add(deptoDropdown.getCodigo());
                        }
                    }
                }
                break;
            }
            case 2:
            {
                if (pMultiSelection)
                {
                    List<Integer> oSelectedPositions = oSpinnerSecaoMulti.getSelectedPositions();
                    if (oListSecoesFilter.size() > 0)
                    {
                        if (oSelectedPositions.size() > 0)
                        {
                            int value = oListSecoesFilter.get(oSelectedPositions.get(0)).getCodigo();
                            if (value != 0)
                            {
                                for (Integer vIndex : oSelectedPositions)
                                    oListFilter.add(oListSecoesFilter.get(vIndex).getCodigo());
                            }
                        }
                    }
                } else
                {
                    SecaoProduto secaoProduto = (SecaoProduto) oSpinnerSecao.getSelectedItem();
                    if (secaoProduto != null)
                    {
                        if (secaoProduto.getCodigo() != 0)
                        {
                            oListFilter.add(secaoProduto.getCodigo());
                        }
                    }
                    if (secaoProduto != null) {
                        if (secaoProduto.getCodigo() == 0) {
                            for (SecaoProduto secaoDropdown : oListSecoesFilter)
                                oListFilter.add(secaoDropdown.getCodigo());
                        }
                    }
                }
                break;
            }
            case 3:
            {
                if (pMultiSelection)
                {
                    List<Integer> oSelectedPositions = oSpinnerCategoriaMulti.getSelectedPositions();
                    if (oListCategoriasFilter.size() > 0)
                    {
                        if (oSelectedPositions.size() > 0)
                        {
                            int value = oListCategoriasFilter.get(oSelectedPositions.get(0)).getCodigo();
                            if (value != 0)
                            {
                                for (Integer vIndex : oSelectedPositions)
                                    oListFilter.add(oListCategoriasFilter.get(vIndex).getCodigo());
                            }
                        }
                    }
                } else
                {
                    CategoriaProduto categoriaProduto = (CategoriaProduto) oSpinnerCategoria.getSelectedItem();
                    if (categoriaProduto != null)
                    {
                        if (categoriaProduto.getCodigo() != 0)
                        {
                            oListFilter.add(categoriaProduto.getCodigo());
                        }
                    }
                    if (categoriaProduto != null) {
                        if (categoriaProduto.getCodigo() == 0) {
                            for (CategoriaProduto categoriaProdutoDropdown : oListCategoriasFilter)
                                oListFilter.add(categoriaProdutoDropdown.getCodigo());
                        }
                    }
                }
                break;
            }
            case 4:
            {
                // Multi mode applies only while the subcategory list has items; otherwise the
                // single spinner is read.
                if (pMultiSelection && oListSubcategoriasFilter.size() != 0)
                {
                    List<Integer> oSelectedPositions = oSpinnerSubcategoriaMulti.getSelectedPositions();
                    if (oListSubcategoriasFilter.size() > 0) {
                        if (oSelectedPositions.size() > 0) {
                            int value = oListSubcategoriasFilter.get(oSelectedPositions.get(0)).getCodigo();
                            if (value != 0) {
                                for (Integer vIndex : oSelectedPositions)
                                    oListFilter.add(oListSubcategoriasFilter.get(vIndex).getCodigo());
                            }
                        }
                    }
                } else
                {
                    // Unlike the three levels above, a subcategory code 0 is not expanded and
                    // gives an empty list.
                    SubcategoriaProduto subcategoriaProduto = (SubcategoriaProduto) oSpinnerSubcategoria.getSelectedItem();
                    if (subcategoriaProduto != null)
                    {
                        if (subcategoriaProduto.getCodigo() != 0)
                        {
                            oListFilter.add(subcategoriaProduto.getCodigo());
                        }
                    }
                }
                break;
            }
            case 5:
            {
                // Brand multi mode applies only while the brand filter is on; the single path
                // below may also choose a default brand.
                if (pMultiSelection && this.vFiltermarca)
                {
                    List<Integer> oSelectedPositions = oSpinnerMarcaMulti.getSelectedPositions();
                    if (oListMarcasFilter.size() > 0) {
                        if (oSelectedPositions.size() > 0) {
							int value = oListMarcasFilter.get(oSelectedPositions.get(0)).getCodigoMarca();
                            if (value != 0) {
                                for (Integer vIndex : oSelectedPositions)
									oListFilter.add(oListMarcasFilter.get(vIndex).getCodigoMarca());
                            }
                        }
                    }
                } else
                {
                    // The single brand path has a side effect: it may move the brand spinner to a
                    // default before reading it.
                    MarcasProdutos marcasProdutos = new MarcasProdutos();
                    SharedPreferences pref = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
                    // The old order number saved for duplication, with the current order's number
                    // as default.
                    int numpedantigoduplic = pref.getInt("numpedantigoduplic", (int) App.getPedido().getNumPedido());
                    boolean duplicar = App.getPedido().isDuplicPedido();
                    int PosicaoSelecionada;
                    int PosicaoSelecionada2;
                    PosicaoSelecionada = marcasProdutos.BuscarMarcaDuplic(numpedantigoduplic);
                    PosicaoSelecionada2 = marcasProdutos.BuscarMarca();

                    // Definição da marca padrão
                    if (duplicar) {

                        // On a duplicated order with base products, the first lookup selects the
                        // position BuscarMarcaDuplic finds for the old order, or BuscarMarca's
                        // position when that is 0; later lookups leave the spinner alone.
                        if (!passou) {
                            passou = true;
                            if(App.getPedido().getListProdutoBase().isEmpty()) {
                            } else {
                                if (PosicaoSelecionada != 0) {
                                    this.oSpinnerMarca.setSelection(PosicaoSelecionada);
                                } else {
                                    this.oSpinnerMarca.setSelection(PosicaoSelecionada2);
                                }
                            }
                        }
                    }
                    else {
                        // On other orders with base products, a spinner still at position 0 moves
                        // to BuscarMarca's position.
                        if(App.getPedido().getListProdutoBase().isEmpty()){
                        }else {
                            if(this.oSpinnerMarca.getSelectedItemPosition() == 0) {
                                this.oSpinnerMarca.setSelection(PosicaoSelecionada2);
                            }
                        }
                    }
                    // After any default above, the selected brand gives one code, or none for code
                    // 0.
                    MarcaProduto marca = (MarcaProduto) oSpinnerMarca.getSelectedItem();
                    if (marca != null) {
                        if (marca.getCodigoMarca() != 0) {
                            oListFilter.add(marca.getCodigoMarca());
                        }
                    }
                }
                break;
            }

			// Product line returns the selected code when it is not 0; the multi setting plays no
			// part.
			case 6:{
				if (this.oSpinnerLinhaProd != null) {
					LinhaProdutoEntity produtoSelecionado = (LinhaProdutoEntity) oSpinnerLinhaProd.getSelectedItem();
					if (produtoSelecionado != null) {
						if (produtoSelecionado.getCodigoLinhaProduto() != 0) {
							oListFilter.add(produtoSelecionado.getCodigoLinhaProduto());
						}
					}
				}
				break;
			}
        }

        return oListFilter;
    }
	
	/**
	 * Loads one filter level and recurses into the next, so a call at level 1 fills department,
	 * section, category, subcategory, brand and product line in turn and ends at level 7, which
	 * searches only when loadAutoSearch is true. oListBeforeFilter holds the IDs picked on the
	 * level above and narrows the list loaded here.
	 */
	public final void updateSpinnersFilter(final boolean pMultiSelection, final boolean pForceChoose,
			final int spinnerIdentify, final boolean loadAutoSearch, final List<Integer> oListBeforeFilter, final boolean vSetSelected)
	{
		// The requested level moves to the first enabled level at or after it; brand (5), product
		// line (6) and the end (7) are always reached. For example, level 2 with sections off and
		// categories on becomes 3, and with all four hierarchical levels off becomes 5.
		int spinnerIdentifyCorrigido;
		
		if (spinnerIdentify == 1) {
			if (this.vFilterDeptoEnabled)
				spinnerIdentifyCorrigido = 1;
			else if (this.vFilterSecaoEnabled)
				spinnerIdentifyCorrigido = 2;
			else if (this.vFilterCategoriaEnabled)
				spinnerIdentifyCorrigido = 3;
			else if (this.vFilterSubcategoriaEnabled)
				spinnerIdentifyCorrigido = 4;		
			else
				spinnerIdentifyCorrigido = 5;
		} else if (spinnerIdentify == 2) {
			if (this.vFilterSecaoEnabled)
				spinnerIdentifyCorrigido = 2;
			else if (this.vFilterCategoriaEnabled)
				spinnerIdentifyCorrigido = 3;
			else if (this.vFilterSubcategoriaEnabled)
				spinnerIdentifyCorrigido = 4;		
			else
				spinnerIdentifyCorrigido = 5;
		} else if (spinnerIdentify == 3) {
			// Entering at 3 with categories off means subcategories hang on sections, so the flag
			// is set for the level 4 load.
			vLoadSubcategoriaParaSecao = !this.vFilterCategoriaEnabled;
			if (this.vFilterCategoriaEnabled)
				spinnerIdentifyCorrigido = 3;
			else if (this.vFilterSubcategoriaEnabled)
				spinnerIdentifyCorrigido = 4;		
			else
				spinnerIdentifyCorrigido = 5;
		} else if (spinnerIdentify == 4) {
			if (this.vFilterSubcategoriaEnabled)
				spinnerIdentifyCorrigido = 4;
			else
				spinnerIdentifyCorrigido = 5;
		} else if (spinnerIdentify == 5) {
			spinnerIdentifyCorrigido = 5;
		} else if (spinnerIdentify == 6) {
			spinnerIdentifyCorrigido = 6;
		} else {
			spinnerIdentifyCorrigido = 7;
		}
	
		switch(spinnerIdentifyCorrigido) 
		{		
			case 1:
			{
					
				DepartamentosProduto oDepartamentos = new DepartamentosProduto();
				
				this.oListDeptosFilter = oDepartamentos.ListarDepartamentos(pForceChoose, App.getPedido());	
				oDepartamentos.Dispose();

				// No departments turns the department filter off and stops the cascade, so no
				// later level loads and no search runs from here.
				if(this.oListDeptosFilter.size() == 0)
				{
					this.vFilterDeptoEnabled = false;

				}
				else
				{					
					loadDataSpinner(this.oListDeptosFilter, this.oSpinnerDeptoMulti, this.oSpinnerDepto, 
							pMultiSelection, pForceChoose, this.oLinearDepto, this.vLastPosSpinnerDepto, vSetSelected);
					
					// The department IDs just picked narrow the sections in the recursive call.
					List<Integer> oDeptoFilter = this.getFilterIDsForSpinner(pMultiSelection, spinnerIdentifyCorrigido);
					this.updateSpinnersFilter(pMultiSelection, pForceChoose, 2, loadAutoSearch, oDeptoFilter, vSetSelected);
				}

				break;
			}
			case 2:
			{
				SecoesProduto oSecoes = new SecoesProduto();
				
				this.oListSecoesFilter = oSecoes.ListarSecoesDeptos(pForceChoose, oListBeforeFilter);

				// When the picked departments have no sections, every section is loaded instead;
				// if even that is empty, the cascade stops here, before brand and the search.
				if(this.oListSecoesFilter.isEmpty()){
				    this.oListSecoesFilter = oSecoes.ListarSecoesDeptos(pForceChoose, null);
                }

				oSecoes.Dispose();
				
				if(this.oListSecoesFilter.size() == 0) {
					return;
				}
				
				this.loadDataSpinner(this.oListSecoesFilter, this.oSpinnerSecaoMulti, this.oSpinnerSecao, 
						pMultiSelection, pForceChoose, this.oLinearSecao, this.vLastPosSpinnerSecao, vSetSelected);
				
				List<Integer> oDeptoFilter = this.getFilterIDsForSpinner(pMultiSelection, spinnerIdentifyCorrigido);				
				this.updateSpinnersFilter(pMultiSelection, pForceChoose, 3, loadAutoSearch, oDeptoFilter, vSetSelected);
				
				break;
			}
			case 3:
			{
				CategoriasProdutos oCategorias = new CategoriasProdutos();
				
				this.oListCategoriasFilter = oCategorias.Listar(oListBeforeFilter, pForceChoose);

				// Same fallback for categories: no match for the sections above loads every
				// category, and an empty result stops the cascade.
				if(this.oListCategoriasFilter.isEmpty()){
					this.oListCategoriasFilter = oCategorias.Listar(null, pForceChoose);
				}

				oCategorias.Dispose();
				
				if(this.oListCategoriasFilter.size() == 0) {
					return;					
				}

				loadDataSpinner(this.oListCategoriasFilter, this.oSpinnerCategoriaMulti, this.oSpinnerCategoria, 
						pMultiSelection, pForceChoose, this.oLinearCategoria, this.vLastPosSpinnerCategorias, vSetSelected);
				
				List<Integer> oDeptoFilter = this.getFilterIDsForSpinner(pMultiSelection, spinnerIdentifyCorrigido);	
				// When the category level yields no IDs but sections are enabled, subcategories
				// are narrowed by the section IDs instead, and the flag tells level 4 which list
				// to use.
				if (oDeptoFilter.size() == 0 && vFilterSecaoEnabled)
				{
					vLoadSubcategoriaParaSecao = true;
					oDeptoFilter = (this.oListSecoesFilter != null) ? this.getFilterIDsForSpinner(pMultiSelection, 2) : new ArrayList<Integer>();
				}
					
				
				this.updateSpinnersFilter(pMultiSelection, pForceChoose, 4, loadAutoSearch, oDeptoFilter, vSetSelected);
				break;
			}
			case 4:
			{
				SubcategoriasProduto oSubcategorias = new SubcategoriasProduto();

				// The flag is read and cleared here, so it affects only this one load.
				if (!vLoadSubcategoriaParaSecao) {
					this.oListSubcategoriasFilter = oSubcategorias.ListarSubcategoriaParaCategorias(oListBeforeFilter, pForceChoose);
				} else {
					vLoadSubcategoriaParaSecao = false;
					this.oListSubcategoriasFilter = oSubcategorias.ListarSubcategoriaParaSecoes(oListBeforeFilter, pForceChoose);
				}

				oSubcategorias.Dispose();

				// No subcategories stops the cascade before brand and the search.
				if(this.oListSubcategoriasFilter.size() == 0) {
					return;
				}

				loadDataSpinner(this.oListSubcategoriasFilter, this.oSpinnerSubcategoriaMulti, this.oSpinnerSubcategoria, 
						pMultiSelection, pForceChoose, this.oLinearSubcategoria, this.vLastPosSpinnerSubcategorias, vSetSelected);
				
				List<Integer> oDeptoFilter = this.getFilterIDsForSpinner(pMultiSelection, spinnerIdentifyCorrigido);	
				this.updateSpinnersFilter(pMultiSelection, pForceChoose, 5, loadAutoSearch, oDeptoFilter, vSetSelected);
				
				break;
			}
			case 5:
			{
				MarcasProdutos oMarcas = new MarcasProdutos();

				// Brand choices get department and section text built as in onStart, for example "
				// (0,3,5)" for the code-0 department with that list; this branch writes one chosen
				// section 4 as "( 4 )".
				StringBuilder cod_depto = new StringBuilder();
				StringBuilder cod_secao = new StringBuilder();

				if (oSpinnerDepto != null && oSpinnerDepto.getAdapter() != null) {
					int vIndexSpinner = oSpinnerDepto.getSelectedItemPosition();

					if (vIndexSpinner != -1) {
						DepartamentoProduto deptoProduto = (DepartamentoProduto) oSpinnerDepto.getAdapter().getItem(vIndexSpinner);
						if (deptoProduto.getCodigo() == 0) {
							List<Integer> oFilterDeptoList = getFilterIDsForSpinner(false, 1);
							if (oFilterDeptoList != null) {
								if (oFilterDeptoList.size() > 0) {
									String textoDepto = "";
									textoDepto = textoDepto + " (";
									for (int i = 0, maxi = oFilterDeptoList.size(); i < maxi; i++) {
										textoDepto = textoDepto + oFilterDeptoList.get(i).toString();
										if ((i + 1) < maxi) {
											textoDepto = textoDepto + ",";
										}
									}
									textoDepto = textoDepto + ")";

									cod_depto.append(textoDepto);
								}
							}
						} else {
							cod_depto.append(" (");
							cod_depto.append(deptoProduto.getCodigo());
							cod_depto.append(" ) \n");

						}
					}
				}

				if (oSpinnerSecao != null && oSpinnerSecao.getAdapter() != null) {
					int vIndexSpinner = oSpinnerSecao.getSelectedItemPosition();
					if (vIndexSpinner != -1) {
						SecaoProduto secaoProduto = (SecaoProduto) oSpinnerSecao.getAdapter().getItem(vIndexSpinner);
						if (secaoProduto.getCodigo() == 0) {
							List<Integer> oFilterSecaoList = getFilterIDsForSpinner(false, 2);

							if (oFilterSecaoList != null) {
								if (oFilterSecaoList.size() > 0) {
									String textoSecao = "";
									textoSecao = textoSecao + " (";
									for (int i = 0, maxi = oFilterSecaoList.size(); i < maxi; i++) {
										textoSecao = textoSecao + oFilterSecaoList.get(i).toString();
										if ((i + 1) < maxi) {
											textoSecao = textoSecao + ",";
										}
									}
									textoSecao = textoSecao + ")";
									cod_secao.append(textoSecao);
								}
							}
						} else {
							cod_secao.append("( ");
							cod_secao.append(secaoProduto.getCodigo());
							cod_secao.append(" )");
						}
					}
				}

				List<MarcaProduto> listproduto = oMarcas.Listar(cod_depto.toString(), cod_secao.toString());

				this.oListMarcasFilter = listproduto;

				// Stored so the multi path of getFilterIDsForSpinner can index the brand list.
				this.loadDataSpinner(this.oListMarcasFilter, this.oSpinnerMarcaMulti, this.oSpinnerMarca, 
						pMultiSelection, pForceChoose, this.oLinearMarca, this.vLastPosSpinnerMarcas, vSetSelected);
				
				List<Integer> oDeptoFilter = this.getFilterIDsForSpinner(pMultiSelection, spinnerIdentifyCorrigido);	
				this.updateSpinnersFilter(pMultiSelection, pForceChoose, 6, loadAutoSearch, oDeptoFilter, vSetSelected);


				break;

			}

			case 6: {
				// With product lines off, the cascade goes straight to the end with an empty ID
				// list.
				if (this.vFilterLinhaPord) {

					LinhaProduto oLinhaProduto = new LinhaProduto();
					List<LinhaProdutoEntity> produtos = oLinhaProduto.listar();
					oLinhaProduto.dispose();

					this.loadDataSpinner(produtos, this.oSpinnerLinhaProdMulti, this.oSpinnerLinhaProd,
							pMultiSelection, pForceChoose, this.oLinearLinhaProd, this.vLastPosSpinnerLinhaProd, vSetSelected);

					List<Integer> oDeptoFilter = this.getFilterIDsForSpinner(pMultiSelection, spinnerIdentifyCorrigido);
					this.updateSpinnersFilter(pMultiSelection, pForceChoose, 7, loadAutoSearch, oDeptoFilter, vSetSelected);

				} else {
					this.updateSpinnersFilter(pMultiSelection, pForceChoose, 7, loadAutoSearch, new ArrayList<>(), vSetSelected);
				}

				break;
			}

			case 7: {
				// initFilters passes false, so loading the filters never searches; the spinner
				// listeners pass the automatic-search setting, or true for brand and product line.
				if (loadAutoSearch)
					this.pesquisar();
				break;
			}		
		}
	}
	
	/**
	 * Puts a level's items into its multi or single spinner and shows the level's row only when
	 * there are items, hiding it otherwise.
	 */
	@SuppressWarnings("unchecked") 
	public final void loadDataSpinner(List<? extends Object> oList, MultiSelectSpinnerFilter oSpinnerMulti,
			Spinner oSpinner, final boolean pMultiSelection, final boolean pForceChoose, LinearLayout oParentLinear, int vLastPositionSpinner,
			boolean vSetSelected)
	{
		if (pMultiSelection) 
		{
			boolean visibilty = false;
			if(oList.size() > 0)
				visibilty = true;
			
			if (visibilty) {
				oParentLinear.setVisibility(View.VISIBLE);
				// pForceChoose and its negation set the multi spinner's two options, and position
				// 0 starts checked.
				oSpinnerMulti.setFirtsItemIsAll(pForceChoose);
				oSpinnerMulti.setAtLeastOneChecked(!pForceChoose);
				oSpinnerMulti.setItems(oList, new int[] { 0 });	
				App.animate(oSpinnerMulti, android.R.anim.fade_in);
			} else {
				oParentLinear.setVisibility(View.GONE);
				App.animate(oSpinnerMulti, android.R.anim.fade_out);
			}					
		}
		else
		{
			// A new adapter is built on every reload, so the spinner's selection starts over
			// unless restored below.
			ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(
					this.getActivity(), android.R.layout.simple_spinner_item,
					(List<Object>) oList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if (dataAdapter.getCount() > 0) {
				if (oParentLinear != null) {
					oParentLinear.setVisibility(View.VISIBLE);
					oSpinner.setAdapter(dataAdapter);

					MarcasProdutos marcasProdutos = new MarcasProdutos();
					int vLastPositionSelected = 0;
					// With restoring on, the stored position is used when it fits the new list,
					// else 0: a stored 4 with three items selects 0. Restoring the stored position
					// lets the listener's guard skip another cascade.
					if (vSetSelected) {
						if (vLastPositionSpinner > -1 && vLastPositionSpinner < dataAdapter.getCount()) {
							vLastPositionSelected = vLastPositionSpinner;
						}
						oSpinner.setSelection(vLastPositionSelected);
					} 

					
					App.animate(oSpinner, android.R.anim.fade_in);
				}
			} else {
				oParentLinear.setVisibility(View.GONE);
				App.animate(oSpinner, android.R.anim.fade_out);
			}
		}
	}

	/**
	 * Runs the reload part only while the reload flag is clear, like the setup in onStart; the
	 * shared photo is deleted on every resume.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
        if(App.naoRecarregarDadosAoVoltar == false){
	        if(this.adapterProduto != null)	        	
	    	{	    		
	    		// A changed sale type redraws the rows and is remembered for the next resume.
	    		if(this.vCurrentTipoVenda != App.getPedido().getTipoVenda().getCodigo()){
	    			this.adapterProduto.notifyDataSetChanged();
	    			
	    			this.vCurrentTipoVenda = App.getPedido().getTipoVenda().getCodigo();
	    		}	    		
	    		
	    		// The total label and the empty-list text follow the adapter's current count.
	    		this.textViewTotalPesquisaProdutos.setText(String.valueOf(this.adapterProduto.getCount()));
	    		
	    		if(this.adapterProduto.getCount() == 0){
	    			this.textViewListaVazia.setVisibility(View.VISIBLE);    			
	    		} else {
	    			this.textViewListaVazia.setVisibility(View.GONE);    			
	    		}    		
	    	}
	        
	        if(this.pesquisaDinamica != null)
	        	this.pesquisaDinamica.setIconePesquisa();
        }

		UtilImagemProduto.Companion.excluirFotoCompartilhada();
    }
		
	
	@Override
    public void onPause() {
        super.onPause();
	}
	
	/**
	 * Requests 1 and 50 come back from other screens; every result is then also offered to the
	 * barcode parser.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		
		switch (requestCode) 
		{
			case 1:
			{
				// Request 1 refreshes the pickup branch only when that screen returned OK.
				if(resultCode == Activity.RESULT_OK)
				{
					this.oPedidoProdutosUtilities.atualizarFilialRetira();				
				}
				
				break;
			}
			case 50:
			{
				// Request 50 continues the pending process only when isGpsRequired is true and
				// isBloqueiaUsoGPS is false.
				if (this.oPedidoManipulacaoUtilities.isGpsRequired())					
				{
					if (!this.oPedidoManipulacaoUtilities.isBloqueiaUsoGPS())
					{
						this.oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
					}
				}
				
				break;
			}
		}			
		
		// A scan result fills the text field and searches at once; a null pointer on the way is
		// logged and ignored.
		final IntentResult lResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (lResult != null)
		{
			try
			{
				this.txtNomeProduto.setText(lResult.getContents());
				this.pesquisar();
			}
			catch (NullPointerException e)
			{
				norvavan.android.Util.Log.e("FragPedidoTabela", (e.getMessage() != null ? e.getMessage() : "onActivityResult"));
			}
		}				
	}

	/**
	 * Stores the mode mask and sets the text field's hint from the first bit, in the fixed order
	 * below, that the configuration allows. For example 0x21 with barcode search allowed skips the
	 * text and supplier bits and shows "Código de Barras" and the scan icon; with barcode
	 * disallowed and no later match it falls back to 2. Bit 1 is never tested here.
	 */
	public final void LoadSearchMode(int Mode) {
    	
    	vModoPesquisa = Mode;
    	
      	if (( oConfPesProd.get(PesquisaProdutos.Descricao) ) && ((vModoPesquisa & 2) == 2 )) {
        		this.inputLayoutDescricao.setHint("Produto");
      	} else if (( oConfPesProd.get(PesquisaProdutos.Fornecedor) ) && ((vModoPesquisa & 4) == 4 )) {
        		this.inputLayoutDescricao.setHint("Fornecedor");
      	} else if (( oConfPesProd.get(PesquisaProdutos.CodFornec) ) && ((vModoPesquisa & 0x1000) == 0x1000 )) {
      		this.inputLayoutDescricao.setHint("Cód. do Fornecedor");
    	} else if (( oConfPesProd.get(PesquisaProdutos.Departamento) ) && ((vModoPesquisa & 8) == 8 )) {
    		this.inputLayoutDescricao.setHint("Departamento");
    	} else if (( oConfPesProd.get(PesquisaProdutos.Secao) ) && ((vModoPesquisa & 0x10) == 0x10 )) {
    		this.inputLayoutDescricao.setHint("Seção");
    	} else if (( oConfPesProd.get(PesquisaProdutos.CodBarras) ) && ((vModoPesquisa & 0x20) == 0x20 )) {
    		this.inputLayoutDescricao.setHint("Código de Barras");
    	} else if (( oConfPesProd.get(PesquisaProdutos.CodFabrica) ) && ((vModoPesquisa & 0x200) == 0x200 )) {
    		this.inputLayoutDescricao.setHint("Código de Fábrica");
    	} else if (( oConfPesProd.get(PesquisaProdutos.PrincipioAtivo) ) && ((vModoPesquisa & 0x40) == 0x40 )) {
    		this.inputLayoutDescricao.setHint("Princípio Ativo");
     	} else if (( oConfPesProd.get(PesquisaProdutos.Marca) ) && ((vModoPesquisa & 0x80) == 0x80 )) {
    		this.inputLayoutDescricao.setHint("Marca");
     	} else if (( oConfPesProd.get(PesquisaProdutos.InfTecnicas) ) && ((vModoPesquisa & 0x100) == 0x100 )) {
    		this.inputLayoutDescricao.setHint("Prod. + Inf. Técnicas");
      	} else if (( oConfPesProd.get(PesquisaProdutos.NumeroOriginal) ) && ((vModoPesquisa & 0x400) == 0x400 )) {
      		this.inputLayoutDescricao.setHint("Num. Original");
     	} else if (( oConfPesProd.get(PesquisaProdutos.CodProdPrincipal) ) && ((vModoPesquisa & 0x800) == 0x800 )) {
      		this.inputLayoutDescricao.setHint("Cód. Prod. Principal");
     	} else if (( oConfPesProd.get(PesquisaProdutos.DescricaoMarca) ) && ((vModoPesquisa & 0x2000) == 0x2000 )) {
     		this.inputLayoutDescricao.setHint("Descrição + Marca");
        } else if ((vModoPesquisa & 0x4000) == 0x4000) {
			this.inputLayoutDescricao.setHint("Linha de Produto");
		}else {
   	    	// No allowed match resets the mask to 2, dropping every other bit, the any-part bit 1
   	    	// included.
   	    	vModoPesquisa = 2;
   	    	this.inputLayoutDescricao.setHint("Produto");

    	}	    	    

	    // The scan icon follows the final mask, so only a kept 0x20 bit shows it.
	    if ((vModoPesquisa & 0x20) == 0x20) {
	    	this.imageViewPesquisarPorCodigoDeBarras.setVisibility(View.VISIBLE);
		} else {
	    	this.imageViewPesquisarPorCodigoDeBarras.setVisibility(View.GONE);
		}
    }
	
	/**
	 * Gates every search: "MAB" broker orders need isTabelaPrecoVendaBrokerSelecionada, sale type
	 * 8 needs getNumPedidoTV7 set, and checked multi-selection rows need a confirmation, since a
	 * new list drops the checks. Only then does buscarProdutos run.
	 */
	@Override
	public void pesquisar() {
		if((App.getPedido().isBroker()) && ((App.getPedido().getTipoBroker().equals("MAB"))) && (!App.getPedido().isTabelaPrecoVendaBrokerSelecionada())){
    		final AlertDialog.Builder aDialog = new AlertDialog.Builder(
    				FragPedidoTabela.this.getActivity());
    		aDialog.setIcon(android.R.drawable.ic_dialog_alert);
    		aDialog.setTitle(FragPedidoTabela.this.getActivity().getString(R.string.atencao));
    		aDialog.setMessage("Informe primeiramente os dados do Estabelecimento e da Tabela do Broker Alfa!");
    		aDialog.setNeutralButton("OK", null);  
    		aDialog.create().show();
    	}else if  (App.getPedido().getTipoVenda().getCodigo() == 8 && App.getPedido().getNumPedidoTV7() == null) {
			final AlertDialog.Builder aAlert = new AlertDialog.Builder(getActivity());
			aAlert.setTitle("Alerta");
			aAlert.setMessage("Deve ser selecionado um pedido Entrega Futura no cabeçalho para fazer pedidos Simples Entrega.");
			aAlert.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			aAlert.create().show();
		}
		else {
			
			// The dialog's Yes runs buscarProdutos directly, since the two order checks above have
			// already passed.
			if((App.getPedido().isMultSelecao() && this.adapterProduto != null 
					&& this.adapterProduto.getQuantItensMultSelecao() > 0)){
				AlertDialog.Builder alertMultSelec = new AlertDialog.Builder(this.getActivity());
				alertMultSelec.setCancelable(false);
				alertMultSelec.setIcon(android.R.drawable.ic_dialog_alert);
				alertMultSelec.setTitle("Itens Multi Seleção");
				alertMultSelec.setMessage("Recarregar a lista de produtos com itens já selecionados fará com que eles percam a marcação.\nDeseja continuar?");
				alertMultSelec.setNegativeButton("Não", null);
				alertMultSelec.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buscarProdutos();
					}
				});
				alertMultSelec.show();
				// A pull-to-refresh may have turned the indicators on, so they go off while the
				// dialog waits.
				mSwipeRefreshLayoutListView.setRefreshing(false);
				mSwipeRefreshLayoutExpandableListView.setRefreshing(false);
            	return;
			}
			buscarProdutos();
		}
	}
	
	/**
	 * Runs the application object's onCreate again, then locks the brand spinner while the order
	 * has base products unless PERMITE_ALTERAR_FILTRO_MARCA is on; with no base products the
	 * spinner is enabled again.
	 */
	public void atualizar(){
		((App)App.getAppContext()).onCreate();
		OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;
		boolean alterarFiltroMarca = Configuracoes.ObterConfiguracaoBoolean(origem, "PERMITE_ALTERAR_FILTRO_MARCA", false);	

		if(this.oSpinnerMarca != null && App.getPedido() != null && !alterarFiltroMarca) {
			if (!App.getPedido().getListProdutoBase().isEmpty()){
				this.oSpinnerMarca.setEnabled(false);
			}else {
				this.oSpinnerMarca.setEnabled(true);
			}
		}
	}
	
	public final void setarFoco(View oView)
	{
	    oView.clearFocus(); // Forçar para que o observer do oView seja disparado independentemente deste
	    // componente ter ou nao um listener de foco ativado
	    oView.requestFocus();

	}

	/**
	 * Shows the keyboard for the text field by mode and preference, then moves focus back. Mode 0
	 * shows it unless ocultarTecladoAposPesquisaProd (default true) is on; mode 1 shows it when
	 * exibirTecladoCodigo (default true here) is on. Focus returns to the text field when it holds
	 * focus, otherwise to the code field.
	 */
	public void regainFocusCodProd(int pModo) {

		if(this.txtNomeProduto.isFocused()) {
			if (pModo == 0) {
				if (!settings.getBoolean("ocultarTecladoAposPesquisaProd", true)) {
					setKeyBoard(txtNomeProduto);
				}
			} else if (pModo == 1) {
				if (settings.getBoolean("exibirTecladoCodigo", true)) {
					setKeyBoard(txtNomeProduto);
				}
			}

			this.txtNomeProduto.clearFocus();
			this.txtNomeProduto.requestFocus();
		} else {
			if (pModo == 0) {
				if (!settings.getBoolean("ocultarTecladoAposPesquisaProd", true)) {
					setKeyBoard(txtNomeProduto);
				}
			} else if (pModo == 1) {
				if (settings.getBoolean("exibirTecladoCodigo", true)) {
					setKeyBoard(txtNomeProduto);
				}
			}
			this.txtProdutoCodigo.clearFocus();
			this.txtProdutoCodigo.requestFocus();
		}
	}

	/**
	 * Asks the input method to show the keyboard for pView; on Android 12 and later it also
	 * focuses the code field and asks again for that field 200 ms later, then calls
	 * App.ShowSoftKeyboard.
	 */
	public final void setKeyBoard(View pView){
		if(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pView, 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				txtProdutoCodigo.requestFocus();
				txtProdutoCodigo.postDelayed(new Runnable() {
					@Override
					public void run() {
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(txtProdutoCodigo, 0);
					}
				}, 200);
			}
			App.ShowSoftKeyboard();
		}
	}

	/**
	 * The search button becomes a clear button wired to clearListener.
	 */
	@Override
	public void trocarLupaPorX() {
		this.buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		this.buttonPesquisar.setOnClickListener(clearListener);
	}

	/**
	 * Puts back the magnifier icon and this fragment's onClick, so the button searches again.
	 */
	@Override
	public void trocarXPorLupa() {
		this.buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
		this.buttonPesquisar.setOnClickListener(this);
	}

	/**
	 * Builds the menu: the substituir item is always hidden, grade insertion removes the
	 * multi-selection toggle, and otherwise the toggle's title names the mode it switches to while
	 * the bar follows the order's current mode. The mega discount item follows utilizamegadesconto
	 * from onStart.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_pedido_filtro, menu);

		MenuItem menuSubstituir = menu.findItem(R.id.action_substituir_itens_por_codigo_fabrica);
		menuSubstituir.setVisible(false);
		if (inserir_produto_grade) {
			menu.removeItem(R.id.action_change_multi_select);
		} else {
			if (App.getPedido().isMultSelecao()) {
				MenuItem menuItemMultiSelec = menu.findItem(R.id.action_change_multi_select);
				menuItemMultiSelec.setTitle("Seleção Simples");

				// Setting the same mode again keeps the order and the bar in step each time the
				// menu is rebuilt.
				App.getPedido().setMultSelecao(true);
				this.viewBarraMultiSelecao.setVisibility(View.VISIBLE);
			} else {
				MenuItem menuItemMultiSelec = menu.findItem(R.id.action_change_multi_select);
				menuItemMultiSelec.setTitle("Seleção Multipla");

				App.getPedido().setMultSelecao(false);
				// Leaving multi-selection clears every check in the list.
				if (this.adapterProduto != null) {
					this.adapterProduto.removerMarcacoesMultSelecao();
				}
				this.viewBarraMultiSelecao.setVisibility(View.GONE);
			}
		}

		if(this.utilizamegadesconto){
            MenuItem mi = menu.findItem(R.id.action_mega_desconto);
			mi.setVisible(true);
        } else {
            MenuItem mi = menu.findItem(R.id.action_mega_desconto);
			mi.setVisible(false);
        }
	}
	
	/**
	 * Fixes item visibility and titles each time the menu is prepared.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		boolean exibirVendasMes = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_VENDA_MES", false);
		boolean ocultarMenuInfoExtras = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_OPCAO_INFORMACOES_EXTRAS", false);
		boolean isExibirComissaoProgressivaRCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_COMISSAO_PROGRESSIVA", false);
		boolean isExibirNotificacaoPrecoEstoque = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_NOTIFICACAO_ESTOQUE_PRECO", false);
		boolean isExibirAgrupamentoFornecedor = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_AGRUPAMENTO_FORNECEDOR", false);

		if(!isExibirNotificacaoPrecoEstoque){
			menu.removeItem(R.id.action_notificacoes_estoque_preco);
		}

		MenuItem mi = menu.findItem(R.id.action_produtos_vendas_mes);
		MenuItem micomissao = menu.findItem(R.id.action_visualizar_comissao_progressiva);
		MenuItem miAgrupamentoFornecedor = menu.findItem(R.id.action_agrupar_por_fornecedor);

		// When grouping is not offered, the stored preference is removed synchronously, so
		// buscarProdutos falls back to the flat list.
		if(isExibirAgrupamentoFornecedor) {
			miAgrupamentoFornecedor.setVisible(true);
		} else {
			miAgrupamentoFornecedor.setVisible(false);
			SharedPreferences.Editor editorPrefs = preferences.edit();
			editorPrefs.remove("AGRUPARPORFORNECEDOR").commit();
		}

		if (preferences.getBoolean("AGRUPARPORFORNECEDOR", false)) {
			this.labelAgruparFornecedor = true;
		}else{
			this.labelAgruparFornecedor = false;
		}

		if (this.labelAgruparFornecedor) {
			miAgrupamentoFornecedor.setTitle("Exibir produtos sem agrupamento");
		} else {
			miAgrupamentoFornecedor.setTitle("Agrupar produtos por fornecedor");
		}

		// Without the extra-info item nothing below runs, including showing the progressive
		// commission item.
		if (mi == null)
			return;
		
		if(exibirVendasMes)
		{
			mi.setTitle(R.string.ocultar_inf_extras);
		}
		else
		{
			// Extra info not configured: the item is disabled and false is written under the key
			// named by the ocultar_inf_extras string.
			mi.setEnabled(false);
			preferences.edit().putBoolean(getString(R.string.ocultar_inf_extras), false).apply();
		}

		if(ocultarMenuInfoExtras){
			mi.setVisible(false);
		}

		if (isPrefExibirExtras()) {
			mi.setTitle(R.string.ocultar_inf_extras);
		} else {
			mi.setTitle(R.string.exibir_inf_extras);
		}

		// The progressive commission item is made visible only here, when
		// EXIBIR_COMISSAO_PROGRESSIVA is on.
		if(isExibirComissaoProgressivaRCA){
			micomissao.setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_produtos_vendas_mes: {
				// The toggle works on pref_exibir_inf_extras (default true): when on, it turns it
				// off and sets the ocultar_inf_extras key; when off, it turns it on. The adapter
				// then runs limparConfiguracoes and redraws.
				if (isPrefExibirExtras()) {
					item.setTitle(R.string.ocultar_inf_extras);
					preferences.edit().putBoolean(getString(R.string.ocultar_inf_extras), true).apply();
					preferences.edit().putBoolean(getString(R.string.pref_exibir_inf_extras), false).apply();
				} else {
					item.setTitle(R.string.exibir_inf_extras);
					preferences.edit().putBoolean(getString(R.string.pref_exibir_inf_extras), true).apply();
				}
				if (this.adapterProduto != null) {
					this.adapterProduto.limparConfiguracoes();
					this.adapterProduto.notifyDataSetChanged();
				}

				return true;
			}
			case R.id.action_catalogo_eletronico: {
				App.launchCatalogoEletronico(getActivity(), false);
				return true;
			}
			case R.id.action_filtros_e_legendas: {
				abrirOpcoesLegendasEhFiltros(0);
				return true;
			}
			case R.id.action_produtos_inseridos_em_campanha: {
				startActivity(new Intent(getActivity(), ActProdutosInseridosCampanha.class));
				return true;
			}
			case R.id.action_visualizar_comissao_progressiva:{
				// The commission screen opens only when at least one progressive commission is
				// listed; otherwise a centred toast says none exists.
				Produtos produtos = new Produtos();
				if(produtos.listarComissaoProgressiva().size() > 0) {
					startActivity(new Intent(getActivity(), ActComissaoProgressivaRCA.class));
				}else{
					Toast toast = Toast.makeText(this.getContext(), "Não existe comissão progressiva por RCA cadastrada para este representante!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				return true;
			}
			case R.id.action_salvar_pedido: {
				// After saving the order, the checkout prompt follows when the client has a
				// check-in.
				this.oPedidoManipulacaoUtilities.SalvarPedido();
				this.efetuarCheckout();
				return true;
			}
			case R.id.action_salvar_orcamento: {
				this.oPedidoManipulacaoUtilities.SalvarOrcamento();
				return true;
			}
			case R.id.action_notificacoes_estoque_preco:{
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Opções");
				String[] listOpcoes = {"Notificações de Estoque"};
				// Opening the chosen screen sets the reload flag, so returning here skips the
				// onStart setup.
				builder.setItems(listOpcoes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i){
							case 0: {
								startActivity(new Intent(getActivity(), ActConsultaNotificacaoEstoque.class));
								App.naoRecarregarDadosAoVoltar = true;
								break;
							}
							case 1: {
								startActivity(new Intent(getActivity(), ActConsultaAlteracaoPreco.class));
								App.naoRecarregarDadosAoVoltar = true;
								break;
							}
							default: {
								break;
							}
					    }
					}
				});
				builder.show();
				return true;
			}
		 	// Switching grouping first clears the product filters, the legend marks and the
		 	// department, section and supplier filter flags, then flips the field, the stored
		 	// preference and the label, and searches again.
		 	case R.id.action_agrupar_por_fornecedor:
				App.zerarFiltroProdutos();
				CadastroLegenda.zerarMarcacao();
				App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
                App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);
                App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);
				if (this.labelAgruparFornecedor && this.preferences.getBoolean("AGRUPARPORFORNECEDOR", false)) {
					item.setTitle("Exibir produtos sem agrupamento");
					this.preferences.edit().putBoolean("AGRUPARPORFORNECEDOR", false).apply();
					this.agruparProdutosPorFornecedor = false;

					this.labelAgruparFornecedor = false;
					this.buscarProdutos();
				} else {
					this.agruparProdutosPorFornecedor = true;
					this.preferences.edit().putBoolean("AGRUPARPORFORNECEDOR", true).apply();

					item.setTitle("Agrupar produtos por fornecedor");
					this.labelAgruparFornecedor = true;
					this.buscarProdutos();

				}
				return true;
			// Switches multi-selection on the order; turning it off clears every check and hides
			// the bar.
			case R.id.action_change_multi_select:
				// marcar ou desmarcar produtos com checkbox
				if (App.getPedido().isMultSelecao()) {
					item.setTitle("Seleção Multipla");

					App.getPedido().setMultSelecao(false);
					if (this.adapterProduto != null) {
						this.adapterProduto.removerMarcacoesMultSelecao();
					}
					this.viewBarraMultiSelecao.setVisibility(View.GONE);
				} else {
					item.setTitle("Seleção Simples");

					App.getPedido().setMultSelecao(true);
					this.viewBarraMultiSelecao.setVisibility(View.VISIBLE);
				}
				return true;
			case R.id.action_mega_desconto:
                Intent intent = new Intent(this.getActivity(), ActSimulacaoMegaDesconto.class);
                this.startActivity(intent);
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * indiceAbaInicial picks the dialog's first tab: 0 from the menu, 1 from a long press on the
	 * text field. OK clears the product filters, applies the chosen legends and search mode, then
	 * searches.
	 */
	public final void abrirOpcoesLegendasEhFiltros(int indiceAbaInicial) {
		FiltroDeProdutosDialogFragment dialogFiltros = new FiltroDeProdutosDialogFragment();
		dialogFiltros.setIndiceDaAbaInicial(indiceAbaInicial);
		dialogFiltros.setOpcoesSelecionadasInterface(new OnClickOpcaoFiltroDeProdutos() {
			@Override
			public void onClicouOk(List<? extends Legenda> legendas, ModoPesquisaSelecionado modoPesquisaSelecionado) {
				zerarFiltroPorLegendas();
				configurarFiltroDePesquisaPor(legendas);
				configurarFiltroDePesquisaPor(modoPesquisaSelecionado);
				pesquisar();
			}

		});
		dialogFiltros.show(getChildFragmentManager(), "");
	}

	public final void zerarFiltroPorLegendas() {
		App.zerarFiltroProdutos();
	}

	/**
	 * Saves the legends and turns on the filter of each one listed; filters not listed keep the
	 * state zerarFiltroPorLegendas left them in, since the dialog's OK runs it first.
	 */
	public final void configurarFiltroDePesquisaPor(List<? extends Legenda> legendas) {
		App.setLegendas(legendas);
		for (Legenda legenda : legendas) {
            switch (legenda.getLegendaEnum()) {
            	case DESCONTO_POR_QUANTIDADE:
					App.getFiltroProdutos().setSomenteProdDescQtde(true);
					break;
				case COM_DESCONTO:
					App.getFiltroProdutos().setSomenteProdPromocao(true);
					break;
				case COM_BRINDE:
					App.getFiltroProdutos().setSomenteProdBrinde(true);
					break;
				case MONITORADO:
					App.getFiltroProdutos().setSomenteProdMonitorados(true);
					break;
				case FORA_DE_LINHA:
					App.getFiltroProdutos().setSomenteProdForaLinha(true);
					break;
				case POSITIVADO_NO_DIA:
					App.getFiltroProdutos().setPositivadoNoDia(true);
					break;
				case POSITIVADO_NO_PERIODO:
					App.getFiltroProdutos().setPositivadoNoPeriodo(true);
					break;
				case NAO_POSITIVADO_NO_PERIODO:
					App.getFiltroProdutos().setNaoPositivadoNoPeriodo(true);
					break;
				case RECEM_CADASTRADO:
					App.getFiltroProdutos().setRecemCadastrado(true);
					break;
				case COM_CAMPANHA:
					App.getFiltroProdutos().setComCampanha(true);
					break;
				case COM_CAMPANHA_DESCONTO_PROGRESSIVO:
					App.getFiltroProdutos().setComCampanhaDescontoProgressivo(true);
					break;
				case COM_MULTIPLA_EMBALAGEM:
					App.getFiltroProdutos().setListarProdPorEmbalagens(true);
					break;
				case POSSUI_SIMILARES:
					App.getFiltroProdutos().setPossuiSimilares(true);
					break;
				case CAMPANHA_POR_PONTUACAO:
					App.getFiltroProdutos().setCampanhaPorPontuacao(true);
					break;
				case COMISSAO_DIFERENCIADA:
					App.getFiltroProdutos().setComissaoDiferenciada(true);
					break;
				case COM_ESTOQUE:
					App.getFiltroProdutos().setSomenteProdComEstoque(true);
					break;
				case ITENS_CAPITAES:
					App.getFiltroProdutos().setSomenteProdItensCapitaes(true);
					break;
				case COM_OFERTA:
					App.getFiltroProdutos().setComOferta(true);
					break;
			}
		}
	}

	/**
	 * Maps the dialog's mode to a mask bit, with 2 for any mode not listed, adds bit 1 when
	 * matching any part of the field, and hands the mask to LoadSearchMode. For example, barcode
	 * with any-part gives 0x20 | 0x1 = 0x21.
	 */
	public final void configurarFiltroDePesquisaPor(ModoPesquisaSelecionado modoPesquisaSelecionado) {
		int modoPesquisa = 2;
		this.imageViewPesquisarPorCodigoDeBarras.setVisibility(View.GONE);
		switch (modoPesquisaSelecionado.getModoPesquisa()) {
			case DESCRICAO_E_INF_TECNICAS: {
				modoPesquisa = 0x100;
				break;
			}
			case FORNECEDOR :{
				modoPesquisa = 4;
				break;
			}
			case CODIGO_FORNECEDOR :{
				modoPesquisa = 0x1000;
				break;
			}
			case DEPARTAMENTO: {
				modoPesquisa = 8;
				break;
			}
			case SECAO : {
				modoPesquisa = 0x10;
				break;
			}
			case CODIGO_DE_BARRAS:  {
				modoPesquisa = 0x20;
				// LoadSearchMode sets the scan icon again from the final mask.
				this.imageViewPesquisarPorCodigoDeBarras.setVisibility(View.VISIBLE);
				break;
			}
			case CODIGO_DE_FABRICA: {
				modoPesquisa = 0x200;
				break;
			}
			case PRINCIPIO_ATIVO: {
				modoPesquisa = 0x40;
				break;
			}
			case MARCA: {
				modoPesquisa = 0x80;
				break;
			}
			case NUMERO_ORIGINAL: {
				modoPesquisa = 0x400;
				break;
			}
			case CODIGO_PRODUTO_PRINCIPAL: {
				modoPesquisa = 0x800;
				break;
			}
			case DESCRICAO_E_MARCA: {
				modoPesquisa = 0x2000;
				break;
			}
			case LINHA_DE_PRODUTO: {
				modoPesquisa = 0x4000;
				break;
			}
		}

		if(modoPesquisaSelecionado.getQualquerParteDoCampo()){
			modoPesquisa = modoPesquisa | 0x0001;
		}
		this.LoadSearchMode(modoPesquisa);
	}

	/**
	 * Defaults to true, so extra info shows until the user turns it off.
	 */
	public final boolean isPrefExibirExtras() {
        return preferences.getBoolean(getString(R.string.pref_exibir_inf_extras), true);
    }

	/**
	 * Installed by trocarLupaPorX: the button then clears both fields instead of searching.
	 */
	public View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			txtProdutoCodigo.setText("");
			txtNomeProduto.setText("");
		}
	};

	/**
	 * Handles the search button, the scan icon and the multi-selection OK button.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.button_pesquisar_prod)
		{
			// vPesqCodigo and vPesqDescricao are set only when a search's result arrives, so below
			// they may still describe an earlier search.
			pesquisar();

			if(vPesqCodigo){
					
				if (apagaFiltroAposPesquisa){
					txtProdutoCodigo.setText("");
				}

					vPesqCodigo = false;
			}
			// Unless exibirTecladoCodigo is on (default false here), focus moves to the button and
			// leaves the text field.
			if (! settings.getBoolean("exibirTecladoCodigo", false)){
				buttonPesquisar.requestFocus();
				txtNomeProduto.clearFocus();
			}

			if(vPesqDescricao){

				if (apagaFiltroAposPesquisa){
					txtNomeProduto.setText("");
				}

				vPesqDescricao = false;
			}
		}
		else if(id == R.id.imageViewPesquisarPorCodigoDeBarras)
		{
			IntentIntegrator lIntegrator = new IntentIntegrator(this);
			lIntegrator.initiateScan();
		}
		else if(id == R.id.buttom_multi_selecao_ok)
		{
			if(this.adapterProduto != null)
			{
				// A blank or zero quantity stops the insertion with a toast.
				if(UtilFuncoes.toDouble(this.edtBarraMultSelectQuantidade.getText().toString()) == 0)
				{
					Toast.makeText(this.getContext(), "Campo quantidade deve ser diferente de vazio/zero", Toast.LENGTH_SHORT).show();
					return;
				}
				
				executarProcessoInclusaoItensMultSelecao();
			}
		}
	}
	
	/**
	 * Each press starts a new first-pass task, which checks for products already in the order.
	 */
	public final void executarProcessoInclusaoItensMultSelecao(){
		AsyncInclusaoMultiSelect mAsyncInclusaoMultiSelect = new AsyncInclusaoMultiSelect(this);
		mAsyncInclusaoMultiSelect.execute();		
	}

	/**
	 * Inserts the checked products with the bar's quantity, discount or value. The first pass,
	 * from the one-argument constructor, may look for products already in the order; if any exist
	 * it inserts nothing and asks whether to sum. Each answer starts a second, forced pass that
	 * skips the check and either adds the old quantities or not.
	 */
	static class AsyncInclusaoMultiSelect extends AsyncTask<Void, String, LongSparseArray<Produto>> {
		public final FragPedidoTabela tabela;
		public ProgressDialog progressDialog;
		public LongSparseArray<Produto> produtosJaInseridosNoPedido;
		public boolean forcarInsercao;
		public boolean validarProdutosPreviamenteInseridos;
		public boolean executaInsercao;
		public boolean existeProdutosSelecionadosInseridos;
		public boolean executarSomaDaQuantidadeProdutos;

		public AsyncInclusaoMultiSelect(FragPedidoTabela tabela) {
			this.existeProdutosSelecionadosInseridos = false;
			this.executarSomaDaQuantidadeProdutos = false;
			this.tabela = tabela;
			this.produtosJaInseridosNoPedido = new LongSparseArray<>();
			this.forcarInsercao = false;
			this.validarProdutosPreviamenteInseridos = false;
			this.existeProdutosSelecionadosInseridos = false;
			this.executarSomaDaQuantidadeProdutos = false;
			this.executaInsercao = true;
			// The check for products already inserted runs only when isSomaqtvenda is on and
			// isUsarChaveTriplaPCPEDI is off.
			this.validarProdutosPreviamenteInseridos = App.getPedido().getConfiguracoes().isSomaqtvenda() && !App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI();
			this.forcarInsercao = false;
		}

		/**
		 * The second pass: validation is off so it never asks again, and it carries the summing
		 * choice and the first pass's map of inserted products.
		 */
		public AsyncInclusaoMultiSelect(FragPedidoTabela tabela, boolean forcarInsercao, boolean executarSomaDaQuantidadeProdutos, LongSparseArray produtosJaInseridosNoPedido) {
			this.existeProdutosSelecionadosInseridos = false;
			this.executarSomaDaQuantidadeProdutos = false;
			this.tabela = tabela;
			this.produtosJaInseridosNoPedido = new LongSparseArray<>();
			this.existeProdutosSelecionadosInseridos = false;
			this.executarSomaDaQuantidadeProdutos = executarSomaDaQuantidadeProdutos;
			this.executaInsercao = true;
			this.validarProdutosPreviamenteInseridos = false;
			this.forcarInsercao = forcarInsercao;
			this.produtosJaInseridosNoPedido = produtosJaInseridosNoPedido;
		}

		@Override
		public void onPreExecute() {
			// The non-cancellable dialog stays up for the whole pass and is closed at the end of
			// onPostExecute.
			this.progressDialog = new ProgressDialog(this.tabela.getContext());
			this.progressDialog.setCancelable(false);
			this.progressDialog.setTitle("Validando produtos");
			this.progressDialog.setMessage("Aguarde...");
			this.progressDialog.show();
		}

		@Override
		public void onProgressUpdate(String... mensagens) {
			// Each message names the product being checked, replacing "Aguarde...".
			if (mensagens != null && mensagens.length > 0) {
				this.progressDialog.setMessage(mensagens[0]);
			}

		}

		@Override
		public LongSparseArray<Produto> doInBackground(Void... params) {
			new Produtos();
			Pedidos pedidos = new Pedidos();
			// First pass only: each checked product found in the order is stored under its key and
			// blocks the insertion.
			if (!this.forcarInsercao && this.validarProdutosPreviamenteInseridos) {
				for (Produto produto : this.tabela.adapterProduto.getProdutosSelecionados()) {
					this.publishProgress(new String[]{produto.toString()});
					Produto produtoPedido = pedidos.obterProdutoPedido(App.getPedido(), produto, false);
					if (produtoPedido != null) {
						// Chave: código de barras da embalagem ou, na falta dele, o código do produto
						long chave = produtoPedido.getCodigoBarrasEmbalagem() > 0L ? produtoPedido.getCodigoBarrasEmbalagem() : (long) produtoPedido.getCodigo();
						this.produtosJaInseridosNoPedido.append(chave, produtoPedido);
						this.existeProdutosSelecionadosInseridos = true;
						this.executaInsercao = false;
					}
				}
			}

			// Found products on an unforced run return null, so onPostExecute asks; otherwise
			// every checked product is prepared.
			if (!this.executaInsercao && !this.forcarInsercao) {
				return null;
			} else {
				LongSparseArray<Produto> produtosInserir = new LongSparseArray<>();

				for (Produto produto : this.tabela.adapterProduto.getProdutosSelecionados()) {
					if (produto != null) {
						double percDesconto;
						Produtos produtos = new Produtos();

						try {
							Pedido pedido = App.getPedido();
							// Reloads the product for the order; if that throws, the trace is
							// printed and the checked object is used as it is.
							produto = produtos.CarregarProduto(pedido, produto.getCodigo(), produto.getSequencia(), null, Boolean.FALSE, Boolean.FALSE, null, produto.getCodigoBarras(), Boolean.FALSE, produto.isPreviamenteInseridoPedido(), Boolean.FALSE, Boolean.FALSE, false, false, false, false, false);
						} catch (BLLGeneralException e) {
							e.printStackTrace();
						}

						double quantidade = Utils.toDouble(this.tabela.edtBarraMultSelectQuantidade.getText().toString());
						double valor = Utils.toDouble(this.tabela.edtBarraMultSelectValor.getText().toString());
						boolean calcularDescontoSobrePrFab = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CALCULAR_DESCONTO_SOBRE_PR_FAB", "N").equals("S");
						// A blank discount field takes the product's own discount:
						// getPercDescontoPF when isUtilizaControleMedicamentos is true,
						// CALCULAR_DESCONTO_SOBRE_PR_FAB is "S" and that value exists, else
						// getPercDesconto, then multiplied by 100. A typed discount is used as
						// typed.
						if (this.tabela.edtBarraMultSelectDesconto.getText().toString().equals("")) {
							if (App.getPedido().getFilial().isUtilizaControleMedicamentos() && calcularDescontoSobrePrFab && produto.getPercDescontoPF() != null) {
								percDesconto = produto.getPercDescontoPF().doubleValue();
							} else {
								percDesconto = produto.getPercDesconto();
							}

							percDesconto *= 100.0D;
						} else {
							percDesconto = Utils.toDouble(this.tabela.edtBarraMultSelectDesconto.getText().toString());
						}

						double percDescontoInformado = percDesconto;
						// When summing, the quantity already in the order is added: 3 typed plus 5
						// inserted gives 8.
						if (this.executarSomaDaQuantidadeProdutos && this.produtosJaInseridosNoPedido != null) {
							long chave = produto.getCodigoBarrasEmbalagem() > 0L ? produto.getCodigoBarrasEmbalagem() : (long) produto.getCodigo();
							Produto produtoInserido = this.produtosJaInseridosNoPedido.get(chave);
							if (produtoInserido != null) {
								quantidade += produtoInserido.getQuantidade();
							}
						}

						// A value above 0 overrides any discount: table price 20 and value 15 give
						// (20 - 15) / 20 * 100 = 25 percent.
						if (valor > 0.0D) {
							percDescontoInformado = (produto.getPrecoTabela() - valor) / produto.getPrecoTabela() * 100.0D;
						}

						produto.setQuantidade(quantidade);
						produto.setPercDescontoInformado(percDescontoInformado);
						// The key is the packaging barcode when positive, else the product code,
						// so two checked items with the same key keep only the last.
						produtosInserir.put(produto.getCodigoBarrasEmbalagem() > 0L ? produto.getCodigoBarrasEmbalagem() : (long) produto.getCodigo(), produto);
					}
				}

				return produtosInserir;
			}
		}

		@Override
		public void onPostExecute(LongSparseArray<Produto> produtosInserir) {
			// Products found and not forced: Yes starts a forced pass that sums, with the first
			// pass's map; No starts one that does not, with an empty map.
			if (this.validarProdutosPreviamenteInseridos && this.existeProdutosSelecionadosInseridos && !this.forcarInsercao) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.tabela.getActivity());
				builder.setCancelable(false);
				builder.setTitle("Atenção");
				builder.setMessage("Existem itens que já foram inseridos no pedido. Deseja somar a quantidade?");
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						(new AsyncInclusaoMultiSelect(tabela, true, true, produtosJaInseridosNoPedido)).execute(new Void[0]);
					}
				});
				builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						(new AsyncInclusaoMultiSelect(tabela, true, false, new LongSparseArray())).execute(new Void[0]);
					}
				});
				builder.show();
			} else if (produtosInserir != null && produtosInserir.size() > 0) {
				// The prepared products go to AsyncTaskInserirProdutos with discount and quantity
				// kept and partial insertion allowed; this fragment receives
				// fimInsercaoItensMultiSelecao.
				HashMap<String, Boolean> parametros = new HashMap<>();
				Boolean verdadeiro = Boolean.TRUE;
				parametros.put("MANTER_DESCONTO", verdadeiro);
				parametros.put("MANTER_QUANTIDADE", verdadeiro);
				parametros.put("INSERIR_PARCIAL", verdadeiro);
				AsyncTaskInserirProdutos inserirProdutos = new AsyncTaskInserirProdutos(this.tabela.getContext(), App.getPedido(), produtosInserir, null, parametros);
				inserirProdutos.setIInsertProdutosMultSelecao(this.tabela);
				inserirProdutos.execute();
			}

			// The dialog closes in every case, including before a second pass opens its own.
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Resets the bar once insertion ends: clears the checks and the three fields, moves focus to
	 * quantity and hides the keyboard for each field.
	 */
	@Override
	public void fimInsercaoItensMultiSelecao() {
			
		if(this.adapterProduto != null){
			this.adapterProduto.removerMarcacoesMultSelecao();
		}
		this.edtBarraMultSelectQuantidade.setText("");
		this.edtBarraMultSelectDesconto.setText("");
		this.edtBarraMultSelectValor.setText("");
		this.edtBarraMultSelectQuantidade.requestFocus();
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtBarraMultSelectQuantidade.getWindowToken(), 0);
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtBarraMultSelectDesconto.getWindowToken(), 0);
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtBarraMultSelectValor.getWindowToken(), 0);
	}

	@Override
	public Double getQuantidadeInseridoMultSelecao() {
		if(!App.getPedido().isMultSelecao()){
			return null;
		}
		
		return Utils.toDouble(this.edtBarraMultSelectQuantidade.getText().toString());
	}
	
	/**
	 * A non-zero value wins over the discount: table price 50 and value 40 give (50 - 40) / 50 *
	 * 100 = 20; without a value the discount field is returned.
	 */
	@Override
	public Double getDescontoInseridoMultSelecaoCalculadoPeloValor(Produto pProduto){
		if(!App.getPedido().isMultSelecao()){
			return null;
		}
		
		double dblvalor = Utils.toDouble(this.edtBarraMultSelectValor.getText().toString());
		double dbldesconto = Utils.toDouble(this.edtBarraMultSelectDesconto.getText().toString());
		
		if (dblvalor != 0)
		{
			return ((pProduto.getPrecoTabela() - dblvalor) / pProduto.getPrecoTabela()) * 100;				
		}
		
		return dbldesconto;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {	
		// App state goes into the bundle before the base class writes its own.
		App.saveInstanceData(outState);		
        super.onSaveInstanceState(outState);
    }

	@Override
	public boolean onLongClick(View v) 
	{
		// Returning false leaves the long press unconsumed.
		abrirOpcoesLegendasEhFiltros(1);
		return false;
	}
	
	/**
	 * Offers to save a checkout only when the client already has a check-in; Yes saves it, and any
	 * failure is logged and shown as a toast.
	 */
	public final void efetuarCheckout() {

		if (geoLocations.ConsultarCheckin(App.getCliente().getCodigo())) 
		{
			AlertDialog.Builder alertCancelarPedido = new AlertDialog.Builder(
					FragPedidoTabela.this.getActivity());
			alertCancelarPedido
					.setMessage("Deseja grava checkout deste cliente agora?")
					.setCancelable(false)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setNegativeButton("Nï¿½o", null)
					.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
                                                    int id) {
									try {
										EfetuarCheckinCheckout(
												App.getCliente().getCodigo(),
												"Checkout");
									} catch (Exception ex) {
										norvavan.android.Util.Log.e("PESALES","Erro ao gravar Checkout");
										Toast.makeText(FragPedidoTabela.this.getActivity(), "Erro ao gravar Checkout", Toast.LENGTH_LONG).show();
									}
								}
							});
			alertCancelarPedido.create().show();
		}
	}

	/**
	 * Saves a geolocation of type pTipo for client pCodcli, stamped with the user, the RCA and the
	 * current date. The client's stored location is used only when there is no current location
	 * and the client has one; every other case uses the current location.
	 */
	public final void EfetuarCheckinCheckout(int pCodcli, String pTipo)
			throws Exception {
		Clientes oClientes = new Clientes();
		Cliente oCliente = oClientes.CarregarCliente(pCodcli, false, false,
				false);
		GeoLocation oGeoLatual = App.getGeoLocalizacaoAtual();

		if (oGeoLatual == null && oCliente.getGeolocalizacao() != null)// sem localização atual, usa a do cliente
		{
			oCliente.getGeolocalizacao().setTipo(pTipo);
			oCliente.getGeolocalizacao().setData(new Date());
			oCliente.getGeolocalizacao().setCodUsuario(
					App.getUsuario().getId());
			oCliente.getGeolocalizacao().setCodusur(
					App.getUsuario().getRcaId());
			oCliente.getGeolocalizacao().setCodcli(pCodcli);
			geoLocations.SalvarGeoLocalizacao(oCliente.getGeolocalizacao());
		} else {
			oGeoLatual.setCodcli(pCodcli);
			oGeoLatual.setTipo(pTipo);
			oGeoLatual.setCodUsuario(App.getUsuario().getId());
			oGeoLatual.setCodusur(App.getUsuario().getRcaId());
			oGeoLatual.setData(new Date());

			geoLocations.SalvarGeoLocalizacao(oGeoLatual);
		}
	}

	/**
	 * Closing the legend dialog runs a new search.
	 */
	@Override
	public void callbackDialogLegenda() {
		this.pesquisar();
	}

	/**
	 * Searches only when CARREGAR_PRODUTOS_ABERTURA_PEDIDO is on.
	 */
	public void reloadList() 
	{
		OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;
		boolean mCarregarProdutoClickAba = Configuracoes.ObterConfiguracaoBoolean(origem, "CARREGAR_PRODUTOS_ABERTURA_PEDIDO", false);
		
		if (mCarregarProdutoClickAba)
		{
            this.pesquisar();
		}
	}
    
    @Override
    public String getTabName() {
        return "Tabela";
    }

    @Override
    public boolean isFragPedidoTabela() {
        return true;
    }
    
    @Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	/**
	 * Enables pull-to-refresh only when the list is empty or its first row sits at the top, and
	 * asks for the next page when the last row shows. With first row 40, 10 visible and 50 total,
	 * lastItem is 50, so more load if the last page had rows; with 5 rows that all fit, visible
	 * equals total and nothing loads.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		final int lastItem = firstVisibleItem + visibleItemCount;

		int topRowVerticalPosition = -1;

		// A list scrolled past its first row leaves -1, which disables pull-to-refresh.
		if ((view == null || view.getChildCount() == 0)) {
			topRowVerticalPosition = 0;
		} else if (view.getFirstVisiblePosition() == 0) {

			View firstChild = view.getChildAt(0);
			topRowVerticalPosition = firstChild.getTop();

		}

		if (this.mSwipeRefreshLayoutListView != null ) {
			this.mSwipeRefreshLayoutListView.setEnabled(topRowVerticalPosition >= 0);
		}
		if (this.mSwipeRefreshLayoutExpandableListView != null ) {
			this.mSwipeRefreshLayoutExpandableListView.setEnabled(topRowVerticalPosition >= 0);
		}

		if (lastItem == totalItemCount && visibleItemCount < totalItemCount && carregarMaisLitens) {
			this.buscaMaisProdutos();

		}
	}

	/**
	 * Refreshes the brand lock, searches when the order's configuration loads products on tab
	 * click, and redraws the list.
	 */
	@Override
	public void reload() {
		atualizar();
		if(App.getConfiguracoesPedido().isCarregarProdutosClickAba()){
			this.pesquisar();
		}
		notifyDataChanged();
	}

	/**
	 * A branch change from the header searches again only when the flat list has rows, and without
	 * the refresh indicator.
	 */
	@Override
	public void onFilialAlterada(Filial pFilial) {
		if (this.adapterProduto != null && this.adapterProduto.getCount()>0) {
			executandoViaTelaCabecalho = true;
			this.pesquisar();
		}
	}

	@Override
	public void onLongClickProduto(Produto pProduto, Bundle pBundle, Context pContext) {
		this.getPedidoProdutosUtilities().ObterLongClickAdapterAgrupadoProduto(getActivity(), pProduto, true, pBundle);
	}

	@Override
	public void onClickProdutoAgrupado(int pIndiceProduto, long pValBusca, int pListPosition, boolean pIsMenuReajuste, boolean pIsMutliSelecao, OnDimissDialog pOnDismissDialog, IInsertProdutosMultSelecao pFragmentMultiSelecao) {

		this.getPedidoProdutosUtilities().abrirDialogAdicionarProduto(pIndiceProduto, pValBusca, pListPosition, pIsMenuReajuste, pIsMutliSelecao, pOnDismissDialog, pFragmentMultiSelecao, null);
	}

	/**
	 * Grouped search by supplier. onPreExecute reads the fields and filter spinners on the UI
	 * thread, doInBackground completes the shared Search and lists suppliers, and onPostExecute
	 * shows them in the expandable list and hides the flat one.
	 */
	public class AssyncTaskListaFornecedores extends AsyncTask<Integer, Void, List<Fornecedor>> {

		/**
		 * Read from settings when the task object is built.
		 */
		public boolean apagaFiltroAposPesquisa = settings.getBoolean("apagaFiltroAposPesquisa", false);
		public String codProd;
		public String descricao;
		public boolean rolagemLista;
		public boolean mostrarToastProdutoSemEmbalagem;
		public String codProdTela;
		public String descricaoTela;
		public int filtroUtilizado = -1;
		public boolean pesqCodigo;
		public boolean pesqDescricao;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// desativa listview caso esteja em onScroll e precise do background thread.
			listView.setOnScrollListener(null);
			// The fields are read here on the UI thread; doInBackground works on these copies.
			this.codProdTela = txtProdutoCodigo.getText().toString();
			this.descricaoTela = txtNomeProduto.getText().toString();
			norvavan.android.Util.Log.v("FragPedidoTabela", "AssyncTaskListaFornecedores: onPreExecute()");
			Search oSearch = App.getFiltroProdutos();
			if(!executandoViaTelaCabecalho) {
				mSwipeRefreshLayoutListView.setRefreshing(true);
				mSwipeRefreshLayoutExpandableListView.setRefreshing(true);
			}
			// Each level adds its IDs only once its list has been loaded; multi mode is chosen by
			// whether that level's multi spinner is visible.
			if (oListDeptosFilter != null)
				oSearch.setDepartamentoProdutoListIDs(getFilterIDsForSpinner(oSpinnerDeptoMulti.getVisibility() == View.VISIBLE, 1));

			if (oListSecoesFilter != null)
				oSearch.setSecaoProdutoListIDs(getFilterIDsForSpinner(oSpinnerSecaoMulti.getVisibility() == View.VISIBLE, 2));

			if (oListCategoriasFilter != null)
				oSearch.setCategoriaProdutoListIDs(getFilterIDsForSpinner(oSpinnerCategoriaMulti.getVisibility() == View.VISIBLE, 3));

			if (oListSubcategoriasFilter != null)
				oSearch.setSubcategoriaProdutoListIDs(getFilterIDsForSpinner(oSpinnerSubcategoriaMulti.getVisibility() == View.VISIBLE, 4));

			if (vFiltermarca) {
				oSearch.setMarcasProdutoListIDs(getFilterIDsForSpinner(oSpinnerMarcaMulti.getVisibility() == View.VISIBLE, 5));
			}

			if (vFilterLinhaPord) {
				oSearch.setLinhaProdutoListIDs(getFilterIDsForSpinner(oSpinnerMarcaMulti.getVisibility() == View.VISIBLE, 6));
			}

		}

		@Override
		public List<Fornecedor> doInBackground(Integer... params) {
			norvavan.android.Util.Log.v("FragPedidoTabela", "AssyncTaskListaFornecedores: doInBackground()");

			// A task cancelled before it starts returns null, which onPostExecute ignores.
			if (isCancelled()) {
				norvavan.android.Util.Log.w("FragPedidoTabela", "AssyncTaskListaFornecedores: doInBackground: isCancelled(" );
				return null;
			}
			Pedido pedido = App.getPedido();
			Search oSearch = App.getFiltroProdutos();
			// Legend filters are written back into the Search first, so each registered legend's
			// selected state holds.
			oSearch = restauraFiltrosAnteriores(oSearch);
			// Only a non-null first parameter pages; buscarProdutos passes none, so the grouped
			// search always starts at 0 and resets the dropped-row count.
			if (params.length > 0 && params[0] != null) { // rolagem de lista: continua a partir do deslocamento informado
				oSearch.setLimitIniciar(params[0] + quantidadeProdutosListagemOriginal);
				this.rolagemLista = true;
			}
			else { // não é rolagem de lista
				oSearch.setLimitIniciar(0);
				quantidadeProdutosListagemOriginal = 0;
			}

			// Without clear-after-search the fields' text is used as typed; with it, a paging run
			// reuses the text stored in the Search, since the fields may have been cleared.
			if (!this.apagaFiltroAposPesquisa) {
				this.codProd = this.codProdTela;
				this.descricao = this.descricaoTela;
			}else{
				this.descricao = ((this.rolagemLista) && (oSearch.getDescricao() != null)) ? oSearch.getDescricao() : this.descricaoTela;
				this.codProd = ((this.rolagemLista) && (oSearch.getCodigo() != null)) ? String.valueOf(oSearch.getCodigo()) : this.codProdTela;
			}

			this.filtroUtilizado = -1;
			this.pesqCodigo = false;
			this.pesqDescricao = false;

			// Text wins over code for filtroUtilizado: code "12" with text "arroz" gives 2.
			if (codProd.trim().length() > 0) {
				this.pesqCodigo = true;
				this.filtroUtilizado = 1;
			}
			if (descricao.trim().length() > 0) {
				this.pesqDescricao = true;
				this.filtroUtilizado = 2;
			}

			String vMarca = "";
			// Only the exact mask 0x2000 splits the text at its first "%": "arroz%tio" searches
			// "arroz" with brand "tio". Any other mask, 0x2001 included, keeps the text whole.
			if (vModoPesquisa == 0x2000) {
				int index = descricao.indexOf("%");

				if (index >= 0) {
					vMarca = descricao.substring(index + 1, descricao.length());
					descricao = descricao.substring(0, index);
				}
			}

			// Same parse rule as the list search: text that is not a whole number a long can hold,
			// such as "12a" or twenty digits, is no product's code, so the task ends with no
			// supplier.
			if (this.codProd != null && this.codProd.trim().length() > 0) {
				try {
					oSearch.setCodigo(Long.parseLong(this.codProd));
				} catch (NumberFormatException e) {
					return new ArrayList<Fornecedor>();
				}
			} else
				oSearch.setCodigo(null);

			if (descricao != null && descricao.trim().length() > 0) {
				// Text and brand are lowercased; blank ones clear the values of the last search.
				oSearch.setDescricao(descricao.toLowerCase());
			} else {
				oSearch.setDescricao(null);
			}
			if (vMarca.trim().length() > 0) {
				oSearch.setMarca(vMarca.toLowerCase());
			} else {
				oSearch.setMarca(null);
			}
			oSearch.setModoPesquisa(FragPedidoTabela.this.vModoPesquisa);

			// Dados do pedido
			oSearch.setFilial(pedido.getFilial().getCodigo());
			oSearch.setBroker(pedido.isBroker());
			oSearch.setRegiao(pedido.getNumRegiao());
			oSearch.setPraca(pedido.getCliente().getPraca().getCodigo());
			oSearch.setIndicePreco((short) pedido.getPlanoPagamento().getIndicePrazo());
			oSearch.setRca((short) pedido.getRepresentante().getCodigo());
			oSearch.setRestringirFornecedores(pedido.getRepresentante().isReStringeFornecedores());
			oSearch.setUtilizaFilialRetira(pedido.getFilial().isUtilizaEstoqueDepositoFechado());
			oSearch.setPercPoliticaComercialGlobal(pedido.getPercPoliticaComercialGlobal());
			oSearch.setCodigoDistribuicao(pedido.getConfiguracoes().getCodigoDistribuicao());
			oSearch.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
			oSearch.setObsPlanoPagamento(pedido.getPlanoPagamento().getObs());
			oSearch.setUsaNomeEcommerce(pedido.getConfiguracoes().isUsaNomeEcommerce());
			oSearch.setBalcaoReserva(pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
			oSearch.setUsaPrecoAtacado(pedido.getFilial().getTipoPrecificacao().equals("A"));
			oSearch.setTipoVenda(pedido.getTipoVenda().getCodigo());	
			oSearch.setUtilizaRestricaoDeptoSecao(pedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
			oSearch.setRamo(pedido.getCliente().getRamoAtividade().getCodigo());
			oSearch.setOcultarProdutosSemEmbalagem(pedido.getUtilizaVendaPorEmbalagem());
			OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;
			// At most the configured number of rows, 50 by default, per request.
			oSearch.setLimitTotal(Configuracoes.ObterConfiguracaoInteger(origem, "QUANTIDADE_MAXIMA_LISTAGEM_PRODUTOS", 50));
			oSearch.setCodcli(pedido.getCliente().getCodigo());
			oSearch.setCodativ(pedido.getCliente().getRamoAtividade().codigo);
			oSearch.setListObjectBrindeex(listItensBrindeex);
			oSearch.setOrdenarPorEstoque(ordenarProdutosPorEstoque);
			oSearch.setCodigoClientePrincipal(pedido.getCliente().getCodigoPrincipal());
			oSearch.setCodigoSupervisor(pedido.getRepresentante().getSupervisor().getCodigo());
			oSearch.setOrigemPedido(pedido.getOrigemPedido());
			oSearch.setCodRede(pedido.getCliente().getCodigoRede());
			oSearch.setClasseVenda(pedido.getCliente().getClasseVenda());
			oSearch.setTipoVendedor(App.getRepresentante().getTipoVendedor());
			oSearch.setCodplpagmax(pedido.getPlanoPagamento().getCodigo());
			// Grouped mode asks for all products with supplier grouping on; definePreExecute turns
			// grouping off for the flat list.
			oSearch.setTodosProdutos(true);  // pesquisa sem limites
			oSearch.setAgrupamentoFornecedor(true);
			Fornecedores oProdutosFornecedor = new Fornecedores(); // acessor de banco de dados
			List<Fornecedor> listaFornecedor = oProdutosFornecedor.listarFornecedoresDisponiveisCliente(pedido, oSearch);
			oProdutosFornecedor.Dispose();

			return listaFornecedor;
		}

		@Override
		public void onPostExecute(List<Fornecedor> listaFornecedores) {
			super.onPostExecute(listaFornecedores);
			// The header flag and the indicators are cleared before the cancel check, so they
			// reset even for a cancelled task.
			executandoViaTelaCabecalho = false;
			mSwipeRefreshLayoutListView.setRefreshing(false);
			mSwipeRefreshLayoutExpandableListView.setRefreshing(false);

			if (isCancelled()) {
				norvavan.android.Util.Log.w("FragPedidoTabela", "AssyncTaskListaFornecedores: onPostExecute: isCancelled(" );
				return;
			}

			// The search flags reach the fragment only from a task that was not cancelled.
			ultimoFiltroUtilizado = this.filtroUtilizado;
			vPesqCodigo = this.pesqCodigo;
			vPesqDescricao = this.pesqDescricao;

			if (listaFornecedores == null ) {
				norvavan.android.Util.Log.e("FragPedidoTabela", "AssyncTaskListaFornecedores: onPostExecute: produtos==null" );
				return;
			}

			// Any supplier keeps paging possible; none stops it.
			carregarMaisLitens = (listaFornecedores.size() != 0);

			if (mostrarToastProdutoSemEmbalagem) {
				Toast.makeText(App.getAppContext().getApplicationContext(), "Produto não localizado! Produto sem embalagem cadastrada!", Toast.LENGTH_LONG).show();
			}

			Bundle bundle = new Bundle();
			if (App.getPedido() != null) {
				bundle.putInt("codcli", App.getCliente().getCodigo());
				bundle.putString("codfilial", App.getPedido().getFilial().getCodigo());
				// Without a billing type or payment plan on the order, the client's own ones go
				// into the bundle.
				bundle.putString("codcob", App.getPedido().getCobranca() != null ? App.getPedido().getCobranca().getCodigo() : App.getPedido().getCliente().getCobranca().getCodigo());
				bundle.putInt("codplpag", App.getPedido().getPlanoPagamento() != null ? App.getPedido().getPlanoPagamento().getCodigo() : App.getPedido().getCliente().getPlanoPagamento().getCodigo());
				bundle.putInt("tv", App.getPedido().getTipoVenda().getCodigo());
			}
			adapterAgrupadoFornecedor = new AdapterAgrupadoFornecedor(getContext(), listaFornecedores, bundle, FragPedidoTabela.this, FragPedidoTabela.this);
			expandableListViewAgrupado.setAdapter(adapterAgrupadoFornecedor);
			adapterAgrupadoFornecedor.setComissoesDiferenciadas(arrayComissoesDiferenciadas);
			mSwipeRefreshLayoutListView.setVisibility(View.GONE);
			linearLayoutTotal.setVisibility(View.GONE);
			mSwipeRefreshLayoutExpandableListView.setVisibility(View.VISIBLE);
			// With adapterProduto null, buscaMaisProdutos and notifyDataChanged do nothing while
			// suppliers are shown.
			adapterProduto = null;

			// Without search-as-you-type, the keyboard hides when the hide option is on, and
			// otherwise focus goes to the field the search used; with it, neither happens.
			if (ocultarTecladoAposPesquisaProd && !utilizaPesquisaDinamica) // esconder teclado
			{
		    	App.HideSoftKeyboard(buttonPesquisar);
		    }
			else if (!utilizaPesquisaDinamica)
			{
				// teclado para o proximo focus
				if(ultimoFiltroUtilizado == 2) {
					setarFoco(txtNomeProduto);
				} else {
					setarFoco(txtProdutoCodigo);
				}
			}
			if (settings.getBoolean("exibirTecladoCodigo", false) && !utilizaPesquisaDinamica) {
				regainFocusCodProd(1);
			}

			// preparando para reativar o onScroll, delay de 300ms
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setOnScrollListener(FragPedidoTabela.this);
				}
			}, 300);
		}
	}

	/**
	 * Writes each registered legend's selected state into the Search, so unselected legends turn
	 * their filters off.
	 */
	public final Search restauraFiltrosAnteriores(Search oSearch){
		for(Legenda legenda : CadastroLegenda.getLegendasProduto()){
            switch (legenda.getLegendaEnum()) {
            	case DESCONTO_POR_QUANTIDADE: {
            		oSearch.setSomenteProdDescQtde(legenda.isSelecionado());
					break;
				}
				case COM_DESCONTO: {
					oSearch.setSomenteProdPromocao(legenda.isSelecionado());
					break;
				}
				case COM_BRINDE: {
					oSearch.setSomenteProdBrinde(legenda.isSelecionado());
					break;
				}
				case MONITORADO: {
					oSearch.setSomenteProdMonitorados(legenda.isSelecionado());
					break;
				}
				case FORA_DE_LINHA: {
					oSearch.setSomenteProdForaLinha(legenda.isSelecionado());
					break;
				}
				case POSITIVADO_NO_DIA: {
					oSearch.setPositivadoNoDia(legenda.isSelecionado());
					break;
				}
				case POSITIVADO_NO_PERIODO: {
					oSearch.setPositivadoNoPeriodo(legenda.isSelecionado());
					break;
				}
				case NAO_POSITIVADO_NO_PERIODO:{
					oSearch.setNaoPositivadoNoPeriodo(legenda.isSelecionado());
					break;
				}
				case RECEM_CADASTRADO: {
					oSearch.setRecemCadastrado(legenda.isSelecionado());
					break;
				}
				case COM_CAMPANHA: {
					oSearch.setComCampanha(legenda.isSelecionado());
					break;
				}
				case COM_CAMPANHA_DESCONTO_PROGRESSIVO: {
					oSearch.setComCampanhaDescontoProgressivo(legenda.isSelecionado());
					break;
				}
				case COM_MULTIPLA_EMBALAGEM: {
					// Multiple packaging stays on when the legend is selected or
					// LISTAR_PRODUTOS_POR_EMBALAGENS is "S".
					boolean isFiltroAtivo = (legenda.isSelecionado() || Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S") ? true : false);
					oSearch.setListarProdPorEmbalagens(isFiltroAtivo);
					break;
				}
				case POSSUI_SIMILARES: {
					oSearch.setPossuiSimilares(legenda.isSelecionado());
					break;
				}
				case COM_ESTOQUE:{
					oSearch.setSomenteProdComEstoque(legenda.isSelecionado());
					break;
				}

				case CAMPANHA_POR_PONTUACAO:{
					oSearch.setCampanhaPorPontuacao(legenda.isSelecionado());
					break;
				}
				case COMISSAO_DIFERENCIADA:{
					oSearch.setComissaoDiferenciada(legenda.isSelecionado());
					break;
				}
				case ITENS_CAPITAES:{

					oSearch.setSomenteProdItensCapitaes(legenda.isSelecionado());
					break;
				}
				case COM_OFERTA:{

					oSearch.setComOferta(legenda.isSelecionado());
				}
			}
		}

		return oSearch;

	}


	/**
	 * Drops products with no packaging when the order sells by packaging, counting each drop so
	 * the next page's offset skips them. A page of 50 with 3 dropped leaves 47 rows and adds 3, so
	 * the next page starts at 47 + 3 = 50. The list passed in must allow removal.
	 */
	@Override
	public void atualizaContadoresListagemProdutos(List<? extends Produto> listaProdutos) {

		if (App.getPedido() != null) {

			mostrarToastProdutoSemEmbalagem = false;

			if (App.getPedido().getUtilizaVendaPorEmbalagem()) {

				for (Iterator<? extends Produto> itr = listaProdutos.iterator(); itr.hasNext(); ) {

					Produto produto = itr.next();

					if (produto.getTotalEmbalagensDisponiveis() == 0) {

						itr.remove();
						quantidadeProdutosListagemOriginal += 1;

						mostrarToastProdutoSemEmbalagem = true;
					}
				}
			}

			// The toast stays set only when the drops emptied the whole page.
			mostrarToastProdutoSemEmbalagem = (mostrarToastProdutoSemEmbalagem && listaProdutos.size() == 0);
			// An empty page, when isUsaLetraPlPag is on and the plan has a non-empty letter, shows
			// a ten-second snackbar of up to ten lines.
			if (App.getPedido().getConfiguracoes() != null
					&& App.getPedido().getConfiguracoes().isUsaLetraPlPag()
					&& listaProdutos.size() == 0
					&& !App.getPedido().getPlanoPagamento().getLetraPlanodePagamento().equals("")){
				Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Não existem produtos vinculados ao plano de pagamento informado, favor notificar a empresa para que seja corrigido o cadastro no ERP WinThor", Snackbar.LENGTH_LONG).setDuration(10000);
				TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
				text.setMaxLines(10);
				snackbar.show();
			}
		}
	}

	/**
	 * Shows a finished flat search: copies the search flags, appends rows for a paging run or
	 * builds a new adapter and leaves the grouped view, then updates the total, the empty text,
	 * focus and keyboard.
	 */
	@Override
	public void finalizaCarregando(List<? extends Produto> listaProdutos) {
		executandoViaTelaCabecalho = false;
		ultimoFiltroUtilizado = filtroUtilizadoLista;
		vPesqCodigo = pesqCodigoLista;
		vPesqDescricao = pesqDescricaoLista;
		mSwipeRefreshLayoutListView.setRefreshing(false);
		mSwipeRefreshLayoutExpandableListView.setRefreshing(false);

		carregarMaisLitens = (listaProdutos.size() != 0);

		if (mostrarToastProdutoSemEmbalagem) {
			Toast.makeText(App.getAppContext().getApplicationContext(), "Produto não localizado! Produto sem embalagem cadastrada!", Toast.LENGTH_LONG).show();
		}

		// A paging run appends to the existing adapter; without one, the rows are not shown.
		if (this.rolagemListaProdutos) {
			if (this.adapterProduto != null) {
				this.adapterProduto.addMaisProdutos((List<Produto>) listaProdutos);
			}
		} else {
			Bundle bundle = new Bundle();
			if (App.getPedido() != null) {
				bundle.putInt("codcli", App.getCliente().getCodigo());
				bundle.putString("codfilial", App.getPedido().getFilial().getCodigo());
				bundle.putString("codcob", App.getPedido().getCobranca() != null ? App.getPedido().getCobranca().getCodigo() : App.getPedido().getCliente().getCobranca().getCodigo());
				bundle.putInt("codplpag", App.getPedido().getPlanoPagamento() != null ? App.getPedido().getPlanoPagamento().getCodigo() : App.getPedido().getCliente().getPlanoPagamento().getCodigo());
				bundle.putInt("tv", App.getPedido().getTipoVenda().getCodigo());
			}
			mSwipeRefreshLayoutListView.setVisibility(View.VISIBLE);
			linearLayoutTotal.setVisibility(View.VISIBLE);
			mSwipeRefreshLayoutExpandableListView.setVisibility(View.GONE);

			this.adapterProduto = new AdapterProduto(getActivity(), (List<Produto>) listaProdutos, this, false, bundle, this, getChildFragmentManager());
			this.adapterProduto.setComissoesDiferenciadas(arrayComissoesDiferenciadas);
			this.listView.setAdapter(this.adapterProduto);
			// A new list starts at its first row.
			this.listView.setSelection(0);
		}

		if (this.adapterProduto != null) {
			this.textViewTotalPesquisaProdutos.setText(String.valueOf(this.adapterProduto.getCount()));
		}

		// With no adapter at all, the empty text is hidden.
		if (this.adapterProduto != null && this.adapterProduto.getCount() == 0) {
			this.textViewListaVazia.setVisibility(View.VISIBLE);
		} else {
			this.textViewListaVazia.setVisibility(View.GONE);
		}

		if (ocultarTecladoAposPesquisaProd && !utilizaPesquisaDinamica) // esconder teclado
		{
			App.HideSoftKeyboard(buttonPesquisar);
		}
		else if (!utilizaPesquisaDinamica)
		{
			// teclado para o proximo focus
			if(ultimoFiltroUtilizado == 2) {
				setarFoco(txtNomeProduto);
			} else {
				setarFoco(txtProdutoCodigo);
			}
		}
		if (settings.getBoolean("exibirTecladoCodigo", false) && !utilizaPesquisaDinamica) {
			regainFocusCodProd(1);
		}

		// preparando para reativar o onScroll, delay de 300ms
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setOnScrollListener(FragPedidoTabela.this);
			}
		}, 300);
	}

	/**
	 * Redraws the flat list on the UI thread, refreshing the brand lock first; nothing happens
	 * while the grouped view is shown.
	 */
	public void notifyDataChanged() {
		if (this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (adapterProduto != null) {

						atualizar();
						adapterProduto.notifyDataSetChanged();

					}
				}
			});
		}
	}

	/**
	 * 1 gives "1 Item marcado"; 0 or 2 give "0 Itens marcados" or "2 Itens marcados".
	 */
	@Override
	public void setQuantidadeItensSelecionados(int pQuantidade){
		if (this.txtBarraMultSelectQntItensSelecionados != null) {
			String qnt = pQuantidade + (pQuantidade == 1 ? " Item marcado" : " Itens marcados");
			this.txtBarraMultSelectQntItensSelecionados.setText(qnt);
		}
	}

	/**
	 * UI-thread half of a flat search: copies the fields, shows the indicators unless started from
	 * the header, and writes the filter IDs and the order's data into the shared Search.
	 */
	@Override
	public void definePreExecute() {
		listView.setOnScrollListener(null);
		codProdTelaLista = txtProdutoCodigo.getText().toString();
		descricaoTelaLista = txtNomeProduto.getText().toString();
		norvavan.android.Util.Log.v("FragPedidoTabela", "AssyncTaskListaProdutos: onPreExecute()");
		Search oSearch = App.getFiltroProdutos();
		if(!executandoViaTelaCabecalho) {
			mSwipeRefreshLayoutListView.setRefreshing(true);
			mSwipeRefreshLayoutExpandableListView.setRefreshing(true);
		}
		if (oListDeptosFilter != null)
			oSearch.setDepartamentoProdutoListIDs(getFilterIDsForSpinner(oSpinnerDeptoMulti.getVisibility() == View.VISIBLE, 1));

		if (oListSecoesFilter != null)
			oSearch.setSecaoProdutoListIDs(getFilterIDsForSpinner(oSpinnerSecaoMulti.getVisibility() == View.VISIBLE, 2));

		if (oListCategoriasFilter != null)
			oSearch.setCategoriaProdutoListIDs(getFilterIDsForSpinner(oSpinnerCategoriaMulti.getVisibility() == View.VISIBLE, 3));

		if (oListSubcategoriasFilter != null)
			oSearch.setSubcategoriaProdutoListIDs(getFilterIDsForSpinner(oSpinnerSubcategoriaMulti.getVisibility() == View.VISIBLE, 4));

		if (vFiltermarca) {
			oSearch.setMarcasProdutoListIDs(getFilterIDsForSpinner(oSpinnerMarcaMulti.getVisibility() == View.VISIBLE, 5));
		}

		if (vFilterLinhaPord) {
			oSearch.setLinhaProdutoListIDs(getFilterIDsForSpinner(oSpinnerMarcaMulti.getVisibility() == View.VISIBLE, 6));
		}

		// Dados do pedido
		Pedido pedido = App.getPedido();
		oSearch.setFilial(pedido.getFilial().getCodigo());
		oSearch.setBroker(pedido.isBroker());
		oSearch.setRegiao(pedido.getNumRegiao());
		oSearch.setPraca(pedido.getCliente().getPraca().getCodigo());
		oSearch.setIndicePreco((short) pedido.getPlanoPagamento().getIndicePrazo());
		oSearch.setRca((short) pedido.getRepresentante().getCodigo());
		oSearch.setRestringirFornecedores(pedido.getRepresentante().isReStringeFornecedores());
		oSearch.setUtilizaFilialRetira(pedido.getFilial().isUtilizaEstoqueDepositoFechado());
		oSearch.setPercPoliticaComercialGlobal(pedido.getPercPoliticaComercialGlobal());
		oSearch.setCodigoDistribuicao(pedido.getConfiguracoes().getCodigoDistribuicao());
		oSearch.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
		oSearch.setObsPlanoPagamento(pedido.getPlanoPagamento().getObs());
		oSearch.setUsaNomeEcommerce(pedido.getConfiguracoes().isUsaNomeEcommerce());
		oSearch.setBalcaoReserva(pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
		oSearch.setUsaPrecoAtacado(pedido.getFilial().getTipoPrecificacao().equals("A"));
		oSearch.setTipoVenda(pedido.getTipoVenda().getCodigo());
		oSearch.setUtilizaRestricaoDeptoSecao(pedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
		oSearch.setRamo(pedido.getCliente().getRamoAtividade().getCodigo());
		oSearch.setOcultarProdutosSemEmbalagem(pedido.getUtilizaVendaPorEmbalagem());
		OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;
		oSearch.setLimitTotal(Configuracoes.ObterConfiguracaoInteger(origem, "QUANTIDADE_MAXIMA_LISTAGEM_PRODUTOS", 50));
		oSearch.setCodcli(pedido.getCliente().getCodigo());
		oSearch.setCodativ(pedido.getCliente().getRamoAtividade().codigo);
		oSearch.setListObjectBrindeex(listItensBrindeex);
		oSearch.setOrdenarPorEstoque(ordenarProdutosPorEstoque);
		oSearch.setCodigoClientePrincipal(pedido.getCliente().getCodigoPrincipal());
		oSearch.setCodigoSupervisor(pedido.getRepresentante().getSupervisor().getCodigo());
		oSearch.setOrigemPedido(pedido.getOrigemPedido());
		oSearch.setCodRede(pedido.getCliente().getCodigoRede());
		oSearch.setClasseVenda(pedido.getCliente().getClasseVenda());
		oSearch.setTipoVendedor(App.getRepresentante().getTipoVendedor());
		// A flat search turns grouping off and clears any grade parent code left from before.
		oSearch.setAgrupamentoFornecedor(false);
		oSearch.setCodigoProdutoPrincGrade(null);
		oSearch.setCodplpagmax(pedido.getPlanoPagamento().getCodigo());

		// When grouping is not offered, the all-products flag keeps whatever value the Search
		// already holds.
		if (Configuracoes.ObterConfiguracaoBoolean(origem, "EXIBIR_AGRUPAMENTO_FORNECEDOR", false)) {
			if (!this.agruparProdutosPorFornecedor && !this.preferences.getBoolean("AGRUPARPORFORNECEDOR", false)) {
				oSearch.setTodosProdutos(false);
			} else {
				oSearch.setTodosProdutos(true);
			}
		}
	}

    /**
     * Sets paging and text on the shared Search. true starts at 0 and resets the dropped-row
     * count; false continues after the adapter's rows plus the dropped ones, so it needs
     * adapterProduto. For example, 47 rows shown and 3 dropped start at 50.
     */
    @Override
	public void defineFiltrosPesquisa(boolean zerarLimit) {

        this.apagaFiltroAposPesquisa = settings.getBoolean("apagaFiltroAposPesquisa", false);
        Search oSearch = App.getFiltroProdutos();

        if (zerarLimit) {
            oSearch.setLimitIniciar(0);
            this.quantidadeProdutosListagemOriginal = 0;
            this.rolagemListaProdutos = false;
        }
        else {
            oSearch.setLimitIniciar(this.adapterProduto.getCount() + this.quantidadeProdutosListagemOriginal);
            this.rolagemListaProdutos = true;
        }

        String codProd;
        String descricao;

        // As in the grouped task: with clear-after-search a paging run reuses the stored text,
        // since the fields may be empty now, and a stored code turns back into text through
        // String.valueOf.
        if (!this.apagaFiltroAposPesquisa) {
            codProd = codProdTelaLista;
            descricao = descricaoTelaLista;
        } else {
            descricao = ((this.rolagemListaProdutos) && (oSearch.getDescricao() != null)) ? oSearch.getDescricao() : descricaoTelaLista;
            codProd = ((this.rolagemListaProdutos) && (oSearch.getCodigo() != null)) ? String.valueOf(oSearch.getCodigo()) : codProdTelaLista;
        }

        filtroUtilizadoLista = -1;
        pesqCodigoLista = false;
        pesqDescricaoLista = false;

        if (codProd.trim().length() > 0) {
            pesqCodigoLista = true;
            filtroUtilizadoLista = 1;
        }
        // Text wins over code: both filled gives 2.
        if (descricao.trim().length() > 0) {
            pesqDescricaoLista = true;
            filtroUtilizadoLista = 2;
        }

        String vMarca = "";
        // Same split rule as the grouped task: only the exact mask 0x2000 cuts the text at its
        // first "%".
        if (vModoPesquisa == 0x2000) {
            int index = descricao.indexOf("%");

            if (index >= 0) {
                vMarca = descricao.substring(index + 1, descricao.length());
                descricao = descricao.substring(0, index);
            }
        }

        // parseLong accepts only an optional sign and digits. Other text, including the spaces the
        // trim check ignores, or a number too long for a long, is no product's code: the search
        // runs for Long.MAX_VALUE, which no product's int code equals, and finds nothing.
        if (codProd.trim().length() > 0) {
            try {
                oSearch.setCodigo(Long.parseLong(codProd));
            } catch (NumberFormatException e) {
                oSearch.setCodigo(Long.MAX_VALUE);
            }
        } else
            oSearch.setCodigo(null);

        // Lowercased; blank values clear those of the last search.
        if (descricao != null && descricao.trim().length() > 0) {
            oSearch.setDescricao(descricao.toLowerCase());
        } else {
            oSearch.setDescricao(null);
        }
        if (vMarca.trim().length() > 0) {
            oSearch.setMarca(vMarca.toLowerCase());
        } else {
            oSearch.setMarca(null);
        }
        // The mask is copied as is, the any-part bit included.
        oSearch.setModoPesquisa(vModoPesquisa);
    }
}
