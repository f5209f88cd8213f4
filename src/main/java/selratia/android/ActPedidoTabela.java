/*
 * Shows a searchable product list for the order from App.getPedido() and opens a product's details
 * from its row. PesquisarProdutos gathers the code field, the name field read through a bitmask
 * search mode kept in shared preferences, the selections of the enabled department, section,
 * category and subcategory spinners, and order data into the shared App.getFiltroProdutos()
 * object. It queries on a background thread and hands the result to ProdutoAdapter on the UI
 * thread. A change in one spinner runs updateSpinnersFilter, which reloads each enabled lower
 * level from the selection above it, and order item events redraw the rows.
 */
package selratia.android;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.MultiSelectSpinnerFilter;

import selratia.android.BLL.CategoriasProdutos;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.SecoesProduto;
import selratia.android.BLL.SubcategoriasProduto;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.SubcategoriaProduto;

public class ActPedidoTabela extends ListActivity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener  {

	private static final String EMPTY_STRING = "";
    private Button btnOk;
    private Button btnCancelar;
    private Button btnAbrirFiltroAdv;
    private CheckBox checkBoxProdutosEstoque;
    private CheckBox checkBoxProdutosDescQtde;
    private CheckBox checkBoxProdutosPromocao;
    private CheckBox checkBoxProdutosBrinde;
    private CheckBox checkBoxProdutosMonitorados;
    private CheckBox checkBoxProdutosForaLinha;
    private Dialog dialogFiltro;
    private PedidoProdutosUtilities oPedidoProdutosUtilities;
    private PedidoManipulacaoUtilities oPedidoManipulacaoUtilities;
    
    /**
     * Backing list given to adapterProduto when it is built; later results reach the adapter
     * through cleanAndAddAll.
     */
    private List<Produto> alProduto = new ArrayList<Produto>();
    private ProdutoAdapter adapterProduto;
    
    private LinearLayout oLinearDepto, oLinearSecao, oLinearCategoria, oLinearSubcategoria;    
    private Spinner oSpinnerDepto, oSpinnerSecao, oSpinnerCategoria, oSpinnerSubcategoria;
	private MultiSelectSpinnerFilter oSpinnerDeptoMulti, oSpinnerSecaoMulti, oSpinnerCategoriaMulti, oSpinnerSubcategoriaMulti;
    
    private TableLayout TableFilter;
    /**
     * Read once in loadFilters; they decide which levels updateSpinnersFilter loads and which of
     * the four filter rows stay visible.
     */
    private boolean vFilterDeptoEnabled, vFilterSecaoEnabled, vFilterCategoriaEnabled, vFilterSubcategoriaEnabled;
	/**
	 * When true, the next subcategory step in updateSpinnersFilter lists subcategories through
	 * ListarSubcategoriaParaSecoes for the passed codes instead of
	 * ListarSubcategoriaParaCategorias.
	 */
	private boolean vLoadSubcategoriaParaSecao;
	private boolean vListarProdutosPorEmbalagem;
	private boolean vSomenteEstoqueProdutosAcimaGiro;
	private boolean vExibirCodFabrica = false;
	private boolean vExibirCodBarras = false;
	private boolean isOcultarPrecoVenda = false;
	private boolean isOcultarEstoqueDisponivel = false;
	private boolean isNotifyPosProduct = false;

    /**
     * Items behind the filter spinners in spinner order, so multi-select positions index straight
     * into them. Each stays null until its cascade step runs, and that step is reached only when
     * its level is enabled; PesquisarProdutos adds a level's codes to the search only when its
     * list is non-null.
     */
    List<DepartamentoProduto> oListDeptosFilter = null; 
    List<SecaoProduto> oListSecoesFilter = null; 
    List<CategoriaProduto> oListCategoriasFilter = null;
	List<SubcategoriaProduto> oListSubcategoriasFilter = null;
    
    private LinearLayout linearLayoutTabela;
    private EditText txtProdutoCodigo;
    private EditText txtProdutoNome;
    private ImageButton btnPesquisar;
    /**
     * Search mode bitmask: 0x0001 is the wildcard check box and each other bit matches one option
     * in onLongClick. LoadSearchMode sets it and PesquisarProdutos passes it to the filter.
     */
    private int vModoPesquisa;
    /**
     * Record whether the last search used the name field and the code field; the focus listeners
     * in onCreate read them to clear the field the user moves away from.
     */
    private boolean vPesqDescricao;
    private boolean vPesqCodigo;

    Produto oProduto;

    /**
     * Last position handled by each single-select spinner's listener. updateSpinnersFilter resets
     * a level to 0 whenever it refills that spinner, matching the setSelection(0) in
     * loadDataSpinner.
     */
    private int vLastPosSpinnerDepto = 0;
    private int vLastPosSpinnerSecao = 0;
    private int vLastPosSpinnerCategorias = 0;
    private int vLastPosSpinnerSubcategorias = 0;
    
    /**
     * Sale type code the current list was fetched for; onResume compares it with the order's to
     * drop stale results.
     */
    private int vCurrentTipoVenda;
    
    /**
     * Which search options are enabled, keyed by Produto.PesquisaProdutos; onLongClick and
     * LoadSearchMode read it for every option.
     */
    HashMap<Produto.PesquisaProdutos, Boolean> oConfPesProd;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with App.saveInstanceData in onSaveInstanceState, and run before the order is
        // read below.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.pedido_tabela);
        
        // The adapter is built before the configuration below is read; its constructor sets
        // vExibirCodBarras on this activity.
        adapterProduto = new ProdutoAdapter(this, R.layout.pedido_tabela_row, alProduto);
        setListAdapter(adapterProduto);
        getListView().setOnScrollListener(this);        

        // Each display flag is true only when its configuration value is "S", defaulting to "N".
        // Stock is hidden unless LIST_PROD_FIELD_ESTOQUE is "S", hence the negation on the next
        // line.
        this.isOcultarPrecoVenda = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_OCULTA_PVENDA", "N").equals("S");
        this.isOcultarEstoqueDisponivel = !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N").equals("S");
        this.isNotifyPosProduct = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GERAR_DADOS_POS_PRODUTOS", "N").equals("S");

        // Remembered so onResume can tell whether the order's sale type changed while another
        // screen was open.
        this.vCurrentTipoVenda = App.getPedido().getTipoVenda().getCodigo();
        this.oPedidoManipulacaoUtilities = new PedidoManipulacaoUtilities(this, null, true);
        this.oPedidoProdutosUtilities = new PedidoProdutosUtilities(this, true);
        this.linearLayoutTabela = (LinearLayout)this.findViewById(R.id.linearLayoutTabela);
        this.TableFilter = (TableLayout)this.findViewById(R.id.tableFiltro);
        
        // The filter table may be absent from the layout; then no spinner is set up, every filter
        // list stays null and PesquisarProdutos sets no department, section, category or
        // subcategory codes.
        if(this.TableFilter != null){
        	loadFilters();
        }
        
        this.txtProdutoCodigo = (EditText) this.findViewById(R.id.txtCodProduto);
        this.txtProdutoNome = (EditText) this.findViewById(R.id.txtNomeProduto);
        this.txtProdutoNome.setOnLongClickListener(this);

        // Fires both on gaining and on losing focus. After a search by name only, touching the
        // code field clears the name so the next search uses the code alone; the listener below
        // does the reverse.
        this.txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    public void onFocusChange(View v, boolean hasFocus) {
                        if (vPesqDescricao && vPesqCodigo == false) {
                            txtProdutoNome.setText("");
                            vPesqDescricao = false;
                        }
                    }
                });
        this.txtProdutoNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    public void onFocusChange(View v, boolean hasFocus) {
                        if (vPesqDescricao == false && vPesqCodigo) {
                            txtProdutoCodigo.setText("");
                            vPesqCodigo = false;
                        }
                    }
                });
        this.btnPesquisar = (ImageButton) this.findViewById(R.id.BtnPesquisarProduto);
        // The search button runs the same search as the OK buttons of both dialogs, always from
        // the current field contents.
        this.btnPesquisar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                PesquisarProdutos();
            }
        });

        // Must be loaded before LoadSearchMode below, which reads it for every option.
        oConfPesProd = Configuracoes.ObterConfiguracaoPesquisaProdutos();
        // Mode 0 is the platform's private mode. The saved search mode defaults to 0x0002, the
        // description option, when none has been stored yet.
        SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
        if (settings != null) {
            LoadSearchMode(settings.getInt("ProductSearchMode", (int) 0x0002));
        }

        // The redraw goes through runOnUiThread, which runs at once on the UI thread and queues
        // otherwise, so the event may be raised from any thread. Only additions and deletions
        // redraw, because getView recomputes for each row whether its product is already in the
        // order.
        PedidoItemsChangedEventListener oPedidosItemsChangeListener = new PedidoItemsChangedEventListener() {

            @Override
            public void pedidoItemsChangedOccurred(final PedidoItemsChangedEvent evt) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (evt.getOperation()) {
                            case ADD:
                            case DELETE:
                                adapterProduto.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };

        App.getPedido().addPedidoItemsChangedListener(oPedidosItemsChangeListener);
        
        // These two values reach the shared filter only when the filter dialog's OK is pressed, in
        // btnOk_onClick.
        this.vListarProdutosPorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", false);
        this.vSomenteEstoqueProdutosAcimaGiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", false);
                
        this.vExibirCodFabrica = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", true);
                
        // With code search disabled the code field is hidden, so its text stays empty and searches
        // set no code.
        if (!oConfPesProd.get(Produto.PesquisaProdutos.CodProduto)) {
            this.txtProdutoCodigo.setVisibility(View.GONE);
        }
    }

    
    /**
     * Reads the filter configuration, binds the spinners of each enabled level and fills them once
     * through initFilters. Each level has a single-select and a multi-select spinner;
     * SEARCH_PEDIDO_MULTI picks which one is shown, and only the shown kind gets a listener that
     * restarts the cascade below that level. Disabled levels have their rows hidden and their
     * spinner fields left null.
     */
    private void loadFilters(){
    	this.oLinearDepto = (LinearLayout) this.findViewById(R.id.linearDepto);
        this.oLinearSecao = (LinearLayout) this.findViewById(R.id.linearSecao);
        this.oLinearCategoria = (LinearLayout) this.findViewById(R.id.linearCategoria);
        this.oLinearSubcategoria = (LinearLayout) this.findViewById(R.id.linearSubcategoria);
        
        // Final locals so the listeners below can capture them; vLoadAuto makes a selection change
        // also run a product search when the cascade ends.
        final boolean vForceChoose = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_FORCE_CHOOSE", false);
        final boolean vMultiSelection = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_MULTI", false);
        final boolean vLoadAuto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_AUTO_SEARCH", false);
        
    	this.vFilterDeptoEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_DEPTO", false);
    	this.vFilterSecaoEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SEC", false);
    	this.vFilterCategoriaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_CATEGORIA", false);
    	this.vFilterSubcategoriaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SUBCATEGORIA", false);

       	// One listener serves all four multi-select spinners and tells them apart by view id. A
       	// finished selection at level n restarts the cascade at level n + 1 with the codes picked
       	// at level n; the null checks skip spinners of disabled levels.
       	MultiSelectSpinnerFilter.OnCheckItemsFinishListener onCheckItemsFinishListener = new MultiSelectSpinnerFilter.OnCheckItemsFinishListener() {
			@Override
			public void OnCheckItemsFinish(int view_id, List<Integer> selected_index) {
				
				 // Example: checking two departments and closing the list starts the cascade at
				 // level 2 with those two department codes.
				 if(oSpinnerDeptoMulti != null && view_id == oSpinnerDeptoMulti.getId()){
					 updateSpinnersFilter(vMultiSelection, vForceChoose, 2, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 1));
				 }else if(oSpinnerSecaoMulti != null && view_id == oSpinnerSecaoMulti.getId()){
					 updateSpinnersFilter(vMultiSelection, vForceChoose, 3, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 2));
				 }else if(oSpinnerCategoriaMulti != null && view_id == oSpinnerCategoriaMulti.getId()){
					 updateSpinnersFilter(vMultiSelection, vForceChoose, 4, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 3));
				 }else if(oSpinnerSubcategoriaMulti != null && view_id == oSpinnerSubcategoriaMulti.getId()){
					 updateSpinnersFilter(vMultiSelection, vForceChoose, 5, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 4));
				 }
			}
        };
       
    	if(vFilterDeptoEnabled){
            this.oSpinnerDeptoMulti = (MultiSelectSpinnerFilter) this.findViewById(R.id.spinnerDeptoMulti);

            this.oSpinnerDeptoMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
	        this.oSpinnerDepto = (Spinner) this.findViewById(R.id.spinnerDpto);
    	}    	
    	if(vFilterSecaoEnabled){
            this.oSpinnerSecaoMulti = (MultiSelectSpinnerFilter) this.findViewById(R.id.spinnerSecaoMulti);
            this.oSpinnerSecaoMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
	        this.oSpinnerSecao = (Spinner) this.findViewById(R.id.spinnerSecao);	
    	}    	
    	if(vFilterCategoriaEnabled){
            this.oSpinnerCategoriaMulti = (MultiSelectSpinnerFilter) this.findViewById(R.id.spinnerCategoriaMulti);
            this.oSpinnerCategoriaMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
	        this.oSpinnerCategoria = (Spinner) this.findViewById(R.id.spinnerCategoria);
    	}    	
    	if(vFilterSubcategoriaEnabled){
            this.oSpinnerSubcategoriaMulti = (MultiSelectSpinnerFilter) this.findViewById(R.id.spinnerSubcategoriaMulti);
            this.oSpinnerSubcategoriaMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
            
            this.oSpinnerSubcategoria = (Spinner) this.findViewById(R.id.spinnerSubcategoria);
    	}
    	
    	// Preenche os combos	
    	boolean vDataLoaded = false;        
        // Only the first enabled level calls initFilters, since the cascade it starts fills every
        // enabled level below it; vDataLoaded stops the later blocks from loading again.
        if(vFilterDeptoEnabled){
        	vDataLoaded = true;
	        initFilters(vMultiSelection, vForceChoose, 1);
	        
	        if(vMultiSelection){
	        	this.oSpinnerDepto.setVisibility(View.GONE);
	        	this.oSpinnerDeptoMulti.setVisibility(View.VISIBLE);
	        }else{
	        	this.oSpinnerDepto.setVisibility(View.VISIBLE);
	        	this.oSpinnerDeptoMulti.setVisibility(View.GONE);	        
	        
		        // A report of the position already handled, such as 0 right after loadDataSpinner
		        // selected it, fails the check and is ignored, so only a real change reloads the
		        // levels below.
		        oSpinnerDepto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int position, long id) {
						if(vLastPosSpinnerDepto != position) {
							vLastPosSpinnerDepto = position;
							updateSpinnersFilter(vMultiSelection, vForceChoose, 2, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 1));
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) { }
		       });	
	        }
        }else{
        	this.oLinearDepto.setVisibility(View.GONE);
        }
        
        if(vFilterSecaoEnabled){
        	if(!vDataLoaded){
        		vDataLoaded = true;
        		initFilters(vMultiSelection, vForceChoose, 2);
        	}
	        
	        if(vMultiSelection){
	        	this.oSpinnerSecao.setVisibility(View.GONE);
	        	this.oSpinnerSecaoMulti.setVisibility(View.VISIBLE);
	        }else{
	        	this.oSpinnerSecao.setVisibility(View.VISIBLE);
	        	this.oSpinnerSecaoMulti.setVisibility(View.GONE);
	        
		        // Same scheme one level down: a new section reloads categories and subcategories
		        // from it.
		        this.oSpinnerSecao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int position, long id) {
						if(vLastPosSpinnerSecao != position) {
							vLastPosSpinnerSecao = position;
							updateSpinnersFilter(vMultiSelection, vForceChoose, 3, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 2));
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) { }
		       });
	        }
        }else{
        	this.oLinearSecao.setVisibility(View.GONE);
        }
        
        if(vFilterCategoriaEnabled){
        	if(!vDataLoaded){
        		vDataLoaded = true;
        		initFilters(vMultiSelection, vForceChoose, 3);
        	}
        	
	        if(vMultiSelection){
	        	this.oSpinnerCategoria.setVisibility(View.GONE);
	        	this.oSpinnerCategoriaMulti.setVisibility(View.VISIBLE);
	        }else{
	        	this.oSpinnerCategoria.setVisibility(View.VISIBLE);
	        	this.oSpinnerCategoriaMulti.setVisibility(View.GONE);
	        
		        // A new category reloads subcategories from it. The position is stored after the
		        // cascade here, which is harmless because that cascade never resets the category
		        // position.
		        this.oSpinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int position, long id) {
						if(vLastPosSpinnerCategorias != position) {
							updateSpinnersFilter(vMultiSelection, vForceChoose, 4, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 3));
							vLastPosSpinnerCategorias = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) { }
		        });
	        }
        }else{
        	this.oLinearCategoria.setVisibility(View.GONE);
        }
        
        if(vFilterSubcategoriaEnabled){
        	if(!vDataLoaded){
        		// Reached only when subcategory is the only enabled level, since any earlier
        		// enabled level already ran the cascade.
        		initFilters(vMultiSelection, vForceChoose, 4);
        	}

	        if(vMultiSelection){
	        	this.oSpinnerSubcategoria.setVisibility(View.GONE);
	        	this.oSpinnerSubcategoriaMulti.setVisibility(View.VISIBLE);
	        }else{
	        	this.oSpinnerSubcategoria.setVisibility(View.VISIBLE);
	        	this.oSpinnerSubcategoriaMulti.setVisibility(View.GONE);
	        
		        // Subcategory is the last level, so a change only reaches step 5, which searches
		        // products when vLoadAuto is set.
		        this.oSpinnerSubcategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int position, long id) {
						if(vLastPosSpinnerSubcategorias != position) {
							updateSpinnersFilter(vMultiSelection, vForceChoose, 5, vLoadAuto, getFilterIDsForSpinner(vMultiSelection, 4));
							vLastPosSpinnerSubcategorias = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) { }
		        });
	        }
        }else{
        	this.oLinearSubcategoria.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Shows a progress dialog and runs a cascade from the given level with no parent codes and no
	 * product search. Called from onCreate on the UI thread, where runOnUiThread runs the Runnable
	 * at once, so the spinners are filled and the dialog dismissed before this method returns.
	 */
	private void initFilters(final boolean pMultiSelection, final boolean pForceChoose, final int spinnerIdentify){
    	App.ProgressDialogShow(ActPedidoTabela.this, "Aguarde...\nCarregando dados...");
    
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateSpinnersFilter(pMultiSelection, pForceChoose, spinnerIdentify, false, null);
            	App.ProgressDialogDimiss(ActPedidoTabela.this);
            }
		});
	}

	/**
	 * Returns the codes selected in the filter spinner of level 1 to 4, or an empty list. In
	 * multi-select mode it maps the selected positions into the level's list, and if the first
	 * selected item has code 0 the whole selection yields nothing. Example: positions [1, 3] over
	 * codes [0, 12, 15, 20] give [12, 20], while positions [0, 2] give []. In single mode it
	 * returns the selected item's code unless the item is null or its code is 0. Any other level
	 * number gives an empty list.
	 */
	private List<Integer> getFilterIDsForSpinner(boolean pIsMultiSelection,  int pSpinnerIdentify){
		List<Integer> vIDs = new ArrayList<Integer>();
		
		switch (pSpinnerIdentify){
		case 1:			
			if(pIsMultiSelection){
				final List<Integer> vIndices = this.oSpinnerDeptoMulti.getSelectedPositions();
				// The size checks guard the get(0); the code-0 test looks only at the first
				// selected position.
				if(oListDeptosFilter.size() > 0 && vIndices.size() > 0 && oListDeptosFilter.get(vIndices.get(0)).getCodigo() != 0){
					for(int i = 0; i < vIndices.size(); i++){
						vIDs.add(oListDeptosFilter.get(vIndices.get(i)).getCodigo());
					}
				}
			}else{
				final DepartamentoProduto oDepto = (DepartamentoProduto)oSpinnerDepto.getSelectedItem();		
				if (oDepto != null && oDepto.getCodigo() != 0) {
					vIDs.add(oDepto.getCodigo());
				}
			}
			break;
		case 2:
			if(pIsMultiSelection){
				final List<Integer> vIndices = this.oSpinnerSecaoMulti.getSelectedPositions();
				if(oListSecoesFilter.size() > 0 && vIndices.size() > 0 && oListSecoesFilter.get(vIndices.get(0)).getCodigo() != 0){
					for(int i = 0; i < vIndices.size(); i++){
						vIDs.add(oListSecoesFilter.get(vIndices.get(i)).getCodigo());
					}
				}
			}else{
				final SecaoProduto oSecao = (SecaoProduto)oSpinnerSecao.getSelectedItem();		
				if (oSecao != null && oSecao.getCodigo() != 0) {
					vIDs.add(oSecao.getCodigo());
				}
			}
			break;
		case 3:
			if(pIsMultiSelection){
				final List<Integer> vIndices = this.oSpinnerCategoriaMulti.getSelectedPositions();
				if(oListCategoriasFilter.size() > 0 && vIndices.size() > 0 && oListCategoriasFilter.get(vIndices.get(0)).getCodigo() != 0){
					for(int i = 0; i < vIndices.size(); i++){
						vIDs.add(oListCategoriasFilter.get(vIndices.get(i)).getCodigo());
					}
				}
			}else{
				final CategoriaProduto oCategoria = (CategoriaProduto)oSpinnerCategoria.getSelectedItem();		
				if (oCategoria != null && oCategoria.getCodigo() != 0) {
					vIDs.add(oCategoria.getCodigo());
				}
			}
			break;
		case 4:
			if(pIsMultiSelection){
				final List<Integer> vIndices = this.oSpinnerSubcategoriaMulti.getSelectedPositions();
				if(oListSubcategoriasFilter.size() > 0 && vIndices.size() > 0 && oListSubcategoriasFilter.get(vIndices.get(0)).getCodigo() != 0){
					for(int i = 0; i < vIndices.size(); i++){
						vIDs.add(oListSubcategoriasFilter.get(vIndices.get(i)).getCodigo());
					}
				}
			}else{
				final SubcategoriaProduto oSpinnerSubcategoriaSelectedItem = (SubcategoriaProduto)oSpinnerSubcategoria.getSelectedItem();		
				if (oSpinnerSubcategoriaSelectedItem != null && oSpinnerSubcategoriaSelectedItem.getCodigo() != 0) {
					vIDs.add(oSpinnerSubcategoriaSelectedItem.getCodigo());
				}
			}
			break;
		default:			
			break;
		}
		
		return vIDs;
	}
    
    /**
     * Runs one step of the filter cascade and recurses down to step 5. pSpinnerIdentify names the
     * level to refill, 1 for department through 4 for subcategory, and is first moved to the
     * nearest enabled level at or below it, 5 meaning none is left. That level's list is fetched
     * for the parent codes in pListIDs and shown through loadDataSpinner, and its own selected
     * codes become pListIDs of the next step. Step 5 runs PesquisarProdutos only when
     * loadDataProducts is true.
     */
    private void updateSpinnersFilter(final boolean pIsMultiSelection, final boolean pIsForceChoose, final int pSpinnerIdentify, final boolean loadDataProducts, List<Integer> pListIDs){
    	List<Integer> vIDs = new ArrayList<Integer>();
		
		// Example: with only department and category enabled, a department change asks for level
		// 2, which lands on 3, lists categories for the chosen departments, then asks for 4, which
		// lands on 5.
		int vCurrentSpinnerIdentify;

		if(pSpinnerIdentify == 1){
			if(vFilterDeptoEnabled){
				vCurrentSpinnerIdentify = 1;
			}else if(vFilterSecaoEnabled){
				vCurrentSpinnerIdentify = 2;
			}else if(vFilterCategoriaEnabled){
				vCurrentSpinnerIdentify = 3;
			}else if(vFilterSubcategoriaEnabled){
				vCurrentSpinnerIdentify = 4;
			}else{
				vCurrentSpinnerIdentify = 5;
			}
		}else if(pSpinnerIdentify == 2){
			if(vFilterSecaoEnabled){
				vCurrentSpinnerIdentify = 2;
			}else if(vFilterCategoriaEnabled){
				vCurrentSpinnerIdentify = 3;
			}else if(vFilterSubcategoriaEnabled){
				vCurrentSpinnerIdentify = 4;
			}else{
				vCurrentSpinnerIdentify = 5;
			}		
		}else if(pSpinnerIdentify == 3){
			// Asking for categories while they are disabled means pListIDs hold section codes, so
			// the flag makes the subcategory step query by section.
			vLoadSubcategoriaParaSecao = !vFilterCategoriaEnabled;
			if(vFilterCategoriaEnabled){
				vCurrentSpinnerIdentify = 3;
			}else if(vFilterSubcategoriaEnabled){
				vCurrentSpinnerIdentify = 4;
			}else{
				vCurrentSpinnerIdentify = 5;
			}
		}else if(pSpinnerIdentify == 4){
			if(vFilterSubcategoriaEnabled){
				vCurrentSpinnerIdentify = 4;
			}else{
				vCurrentSpinnerIdentify = 5;
			}
		}else{
			vCurrentSpinnerIdentify = 5;
		}
		  
        switch (vCurrentSpinnerIdentify) {
            case 1:
            	// Department lists take no parent codes; each level's BLL object is disposed as
            	// soon as its list is read.
            	DepartamentosProduto oDeptosBLL = new DepartamentosProduto();
                oListDeptosFilter = oDeptosBLL.ListarDepartamentos(pIsForceChoose);
            	oDeptosBLL.Dispose();
            	
            	// Resets the stored position to match the setSelection(0) in loadDataSpinner, so a
            	// later report of position 0 from that spinner is ignored by its listener.
            	vLastPosSpinnerDepto = 0;
                
                loadDataSpinner(oListDeptosFilter, oSpinnerDeptoMulti, oSpinnerDepto, pIsMultiSelection, pIsForceChoose, oLinearDepto);
				
                vIDs = getFilterIDsForSpinner(pIsMultiSelection, 1);
				
                updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 2, loadDataProducts, vIDs);
				
                break;
            case 2:
            	SecoesProduto oSecoesBLL = new SecoesProduto();
                // Sections are listed for the department codes passed from the step above.
                oListSecoesFilter = oSecoesBLL.ListarSecoesDeptos(pIsForceChoose, pListIDs);
            	oSecoesBLL.Dispose();
            	
            	vLastPosSpinnerSecao = 0;
            	
                loadDataSpinner(oListSecoesFilter, oSpinnerSecaoMulti, oSpinnerSecao, pIsMultiSelection, pIsForceChoose, oLinearSecao);
                
                vIDs = getFilterIDsForSpinner(pIsMultiSelection, 2);
                updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 3, loadDataProducts, vIDs);
                break;
            case 3:
            	CategoriasProdutos oCategoriasBLL = new CategoriasProdutos();
            	
                oListCategoriasFilter = oCategoriasBLL.Listar(pListIDs, pIsForceChoose);
            	oCategoriasBLL.Dispose();
                
                vLastPosSpinnerCategorias = 0;
                
                loadDataSpinner(oListCategoriasFilter, oSpinnerCategoriaMulti, oSpinnerCategoria, pIsMultiSelection, pIsForceChoose, oLinearCategoria);
                
                vIDs = getFilterIDsForSpinner(pIsMultiSelection, 3);
                
                // With no category code and sections enabled, subcategories are listed for the
                // chosen sections instead, and the flag tells the next step to use the section
                // query. Example: a code-0 category selected while section 7 is selected sends [7]
                // with the flag set.
                if(vIDs.size() == 0 && vFilterSecaoEnabled){
                	vIDs = getFilterIDsForSpinner(pIsMultiSelection, 2);
                	this.vLoadSubcategoriaParaSecao = true;
                }
                
                updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 4, loadDataProducts, vIDs);
                break;
            case 4:
            	SubcategoriasProduto oSubcategoriasBLL = new SubcategoriasProduto();
            	
            	// vLoadSubcategoriaParaSecao is a one-shot flag. The category step, or a request for
            	// categories while they are disabled, sets it, and it is cleared here as soon as it
            	// is read, so a later cascade that starts at subcategory queries by category again.
            	if(!this.vLoadSubcategoriaParaSecao){
            		oListSubcategoriasFilter = oSubcategoriasBLL.ListarSubcategoriaParaCategorias(pListIDs, pIsForceChoose);
            	}else{
            		this.vLoadSubcategoriaParaSecao = false;
            		oListSubcategoriasFilter = oSubcategoriasBLL.ListarSubcategoriaParaSecoes(pListIDs, pIsForceChoose);
            	}
            	
            	oSubcategoriasBLL.Dispose();
            	
            	vLastPosSpinnerSubcategorias = 0;
            	
            	loadDataSpinner(oListSubcategoriasFilter, oSpinnerSubcategoriaMulti, oSpinnerSubcategoria, pIsMultiSelection, pIsForceChoose, oLinearSubcategoria);
            	
            	vIDs = getFilterIDsForSpinner(pIsMultiSelection, 4);
            	
            	updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 5, loadDataProducts, vIDs);
            	break;
            // Final step with no level left to fill. A search runs only when asked for, so
            // initFilters fills the spinners without searching.
            case 5:
            	if(loadDataProducts){
            		PesquisarProdutos();
            	}
            	break;
        }       
    }
    
    /**
     * Shows a level's items in the spinner kind in use and hides the level's row when the list is
     * empty. In single-select mode a fresh ArrayAdapter shows each item through its toString and
     * selects position 0.
     */
    private void loadDataSpinner(List<?> pList, MultiSelectSpinnerFilter pSpinnerMulti, Spinner pSpinner, boolean pIsMultiSelection, final boolean pForceChoose, LinearLayout pContainer){
    	if (pIsMultiSelection) {
    		if (pList.size() > 0) {
    			pContainer.setVisibility(View.VISIBLE);
                    
                // pForceChoose tells the multi spinner whether its first item stands for all, and
                // its negation whether at least one item must stay checked; position 0 starts
                // checked.
                pSpinnerMulti.setFirtsItemIsAll(pForceChoose);
                pSpinnerMulti.setAtLeastOneChecked(!pForceChoose);
                
                pSpinnerMulti.setItems(pList, new int[]{0});
                App.animate(pSpinnerMulti, android.R.anim.fade_in);
            } else {
            	pContainer.setVisibility(View.GONE);
                App.animate(pSpinnerMulti, android.R.anim.fade_out);
            }
        } else {
            ArrayAdapter<?> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            if (spinnerArrayAdapter.getCount() > 0) {
            	pContainer.setVisibility(View.VISIBLE);
                    
                pSpinner.setAdapter(spinnerArrayAdapter);
                pSpinner.setSelection(0);
                
                App.animate(pSpinner, android.R.anim.fade_in);
            } else {
            	pContainer.setVisibility(View.GONE);
            	App.animate(pSpinner, android.R.anim.fade_out);
            }
        }
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

       	// Products listed before the order's sale type changed were fetched with the old type in
       	// the filter, so they are cleared and the user must search again.
       	if(this.vCurrentTipoVenda != App.getPedido().getTipoVenda().getCodigo()){
			this.adapterProduto.cleanAndAddAll(new ArrayList<Produto>());
			this.vCurrentTipoVenda = App.getPedido().getTipoVenda().getCodigo();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK calls AtualizarFilialRetira; request code 50 resumes the
        // order flow when isGpsRequired still returns true, whatever the result code.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            oPedidoProdutosUtilities.AtualizarFilialRetira();
        }else if(requestCode == 50 && oPedidoManipulacaoUtilities.isGpsRequired()){
			oPedidoManipulacaoUtilities.ContinuarProcessoAfterGPSEnabled();
		}
    }
    
    /**
     * Long-pressing the name field opens a dialog to pick the search mode. Each option shows only
     * when enabled in oConfPesProd and starts checked when its bit is set in vModoPesquisa; hidden
     * options are unchecked so they add no bit on OK. The chosen mode is saved, applied and
     * searched with at once.
     */
    @Override
    public boolean onLongClick(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pedido_produto_modo_pesquisa);
        dialog.setTitle("Modo de Pesquisa");
        dialog.setCancelable(true);

        Button btnOk = (Button) dialog.findViewById(R.id.buttonOK);
        final CheckBox chkCuringa = (CheckBox) dialog.findViewById(R.id.chkUtilizaCuringa);
        final RadioButton rbDescricao = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaDescricao);
        final RadioButton rbFornecedor = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaFornecedor);
        final RadioButton rbDepartamento = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaDepartamento);
        final RadioButton rbSecao = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaSecao);
        final RadioButton rbCodBarras = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodBarras);
        final RadioButton rbCodFabrica = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodFabrica);
        final RadioButton rbPrincAtivo = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaPrincipioAtivo);
        final RadioButton rbMarca = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaMarca);
        final RadioButton rbInfTecnicas = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaInfTecnicas);
        final RadioButton rbNumOriginal = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaNumOriginal);
        final RadioButton rbCodProdPrincipal = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodProdPrincipal);
        final RadioButton rbModoPesquisaCodFornecedor = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodFornecedor);

        // ======================================================================================
        // Comportamento dos Checks da Tela de Modo de Pesquisa definido de acordo com parâmetros
        // ======================================================================================
        
        //Pesquisa Parcial (Curinga)
        if (oConfPesProd.get(Produto.PesquisaProdutos.PesquisaParcial)) {
            // The wildcard is a separate check box on bit 0x0001, combined with whichever other
            // option is chosen.
            chkCuringa.setChecked((vModoPesquisa & 0x0001) == 0x0001);
        } else {
            chkCuringa.setChecked(false);
            chkCuringa.setVisibility(View.GONE);
        }
        //Por Seção
        if (oConfPesProd.get(Produto.PesquisaProdutos.Secao)) {
            rbSecao.setChecked((vModoPesquisa & 0x0010) == 0x0010);
        } else {
            rbSecao.setChecked(false);
            rbSecao.setVisibility(View.GONE);
        }
        //Por Código de Barras
        if (oConfPesProd.get(Produto.PesquisaProdutos.CodBarras)) {
            rbCodBarras.setChecked(
                    (vModoPesquisa & 0x0020) == 0x0020);
        } else {
            rbCodBarras.setChecked(false);
            rbCodBarras.setVisibility(View.GONE);
        }
        //Por Princípio Ativo
        if (oConfPesProd.get(Produto.PesquisaProdutos.PrincipioAtivo)) {
            rbPrincAtivo.setChecked(
                    (vModoPesquisa & 0x0040) == 0x0040);
        } else {
            rbPrincAtivo.setChecked(false);
            rbPrincAtivo.setVisibility(View.GONE);
        }
        //Por Marca
        if (oConfPesProd.get(Produto.PesquisaProdutos.Marca)) {
            rbMarca.setChecked(
                    (vModoPesquisa & 0x0080) == 0x0080);
        } else {
            rbMarca.setChecked(false);
            rbMarca.setVisibility(View.GONE);
        }
        //Por Informações Técnicas
        if (oConfPesProd.get(Produto.PesquisaProdutos.InfTecnicas)) {
            rbInfTecnicas.setChecked(
                    (vModoPesquisa & 0x0100) == 0x0100);
        } else {
            rbInfTecnicas.setChecked(false);
            rbInfTecnicas.setVisibility(View.GONE);
        }
        //Por Código de Produto Principal
        if (oConfPesProd.get(Produto.PesquisaProdutos.CodProdPrincipal)) {
            rbCodProdPrincipal.setChecked(
                    (vModoPesquisa & 0x0800) == 0x0800);
        } else {
            rbCodProdPrincipal.setChecked(false);
            rbCodProdPrincipal.setVisibility(View.GONE);
        }
        //Por Departamento
        if (oConfPesProd.get(Produto.PesquisaProdutos.Departamento)) {
            rbDepartamento.setChecked(
                    (vModoPesquisa & 0x0008) == 0x0008);
        } else {
            rbDepartamento.setChecked(false);
            rbDepartamento.setVisibility(View.GONE);
        }
        //Por Número Original
        if (oConfPesProd.get(Produto.PesquisaProdutos.NumeroOriginal)) {
            rbNumOriginal.setChecked(
                    (vModoPesquisa & 0x0400) == 0x0400);
        } else {
            rbNumOriginal.setChecked(false);
            rbNumOriginal.setVisibility(View.GONE);
        }
        //Por Código de Fábrica
        if (oConfPesProd.get(Produto.PesquisaProdutos.CodFabrica)) {
            rbCodFabrica.setChecked(
                    (vModoPesquisa & 0x0200) == 0x0200);
        } else {
            rbCodFabrica.setChecked(false);
            rbCodFabrica.setVisibility(View.GONE);
        }
        //Pela Descrição
        if (oConfPesProd.get(Produto.PesquisaProdutos.Descricao)) {
            rbDescricao.setChecked((vModoPesquisa & 0x0002) == 0x0002);
        } else {
            rbDescricao.setChecked(false);
            rbDescricao.setVisibility(View.GONE);
        }
        //Por Fornecedor (Fornecedores em Geral)
        if (oConfPesProd.get(Produto.PesquisaProdutos.Fornecedor)) {
            rbFornecedor.setChecked((vModoPesquisa & 0x0004) == 0x0004);
        } else {
            rbFornecedor.setChecked(false);
            rbFornecedor.setVisibility(View.GONE);
        }

        //Por Código do Fornecedor
        if (oConfPesProd.get(Produto.PesquisaProdutos.CodFornec)) {
            rbModoPesquisaCodFornecedor.setChecked((vModoPesquisa & 0x1000) == 0x1000);
        } else {
            rbModoPesquisaCodFornecedor.setChecked(false);
            rbModoPesquisaCodFornecedor.setVisibility(View.GONE);
        }


        // Caso nenhum item seja exibido, liga a Pesquisa por Descrição por padrão
        if (rbFornecedor.getVisibility() == View.GONE 
        	&& rbCodBarras.getVisibility() == View.GONE
        	&& rbCodFabrica.getVisibility() == View.GONE
        	&& rbCodProdPrincipal.getVisibility() == View.GONE
        	&& rbDepartamento.getVisibility() == View.GONE
            && rbFornecedor.getVisibility() == View.GONE
            && rbInfTecnicas.getVisibility() == View.GONE
            && rbMarca.getVisibility() == View.GONE
            && rbNumOriginal.getVisibility() == View.GONE
            && rbPrincAtivo.getVisibility() == View.GONE
            && rbSecao.getVisibility() == View.GONE
            && rbModoPesquisaCodFornecedor.getVisibility() == View.GONE
            ) {
                rbDescricao.setChecked(true);
            }

        // When isUtilizaControleMedicamentos is false for the order's branch, rbPrincAtivo is
        // hidden even if configured, and a stored choice of it falls back to description.
        if (!App.getPedido().getFilial().isUtilizaControleMedicamentos()) {
            rbPrincAtivo.setVisibility(View.GONE);
            if (rbPrincAtivo.isChecked()) {
                rbDescricao.setChecked(true);
            }
        }

        // ======================================================================================

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the mask by OR-ing one bit per checked control. Example: description
                // with wildcard gives 0x0002 | 0x0001 = 0x0003; supplier code alone gives 0x1000.
                int vSelectedSearchMode = 0x0000;

                if (rbDescricao.isChecked()) {
                    vSelectedSearchMode |= 0x0002;
                }
                if (rbFornecedor.isChecked()) {
                    vSelectedSearchMode |= 0x0004;
                }
                if (rbModoPesquisaCodFornecedor.isChecked()) {
                    vSelectedSearchMode |= 0x1000;
                }                
                if (rbDepartamento.isChecked()) {
                    vSelectedSearchMode |= 0x0008;
                }
                if (rbSecao.isChecked()) {
                    vSelectedSearchMode |= 0x0010;
                }
                if (rbCodBarras.isChecked()) {
                    vSelectedSearchMode |= 0x0020;
                }
                if (rbCodFabrica.isChecked()) {
                    vSelectedSearchMode |= 0x0200;
                }
                if (rbPrincAtivo.isChecked()) {
                    vSelectedSearchMode |= 0x0040;
                }
                if (rbMarca.isChecked()) {
                    vSelectedSearchMode |= 0x0080;
                }
                if (rbInfTecnicas.isChecked()) {
                    vSelectedSearchMode |= 0x0100;
                }
                if (rbNumOriginal.isChecked()) {
                    vSelectedSearchMode |= 0x0400;
                }
                if (rbCodProdPrincipal.isChecked()) {
                    vSelectedSearchMode |= 0x0800;
                }
                if (chkCuringa.isChecked()) {
                    vSelectedSearchMode |= 0x0001;
                }

                // commit writes synchronously, so the mode is stored before the search starts;
                // onCreate reads it back under the same key.
                SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ProductSearchMode", vSelectedSearchMode);
                editor.commit();

                LoadSearchMode(vSelectedSearchMode);
                PesquisarProdutos();
                dialog.dismiss();
            }
        });
        dialog.show();

        return true;
    }

    /**
     * Stores the mode and sets the name field's hint from the first option, in the fixed order
     * below, that is both enabled and set in the mask. When none matches, the mode becomes 0x0002,
     * dropping any wildcard bit. Example: 0x0003 with description enabled keeps 0x0003 with hint
     * "Produto"; 0x0004 with supplier search disabled becomes 0x0002.
     */
    private void LoadSearchMode(int pSearchMode) {
        this.vModoPesquisa = pSearchMode;

        
        // ======================================================================================
        // Comportamento dos Hints da Caixa de Texto Txt_NomeProduto definido de acordo com Modo Pesquisa
        // ======================================================================================
        
        if (oConfPesProd.get(Produto.PesquisaProdutos.Descricao) && (this.vModoPesquisa & 0x0002) == 0x0002) {
            this.txtProdutoNome.setHint("Produto");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.Fornecedor) && (this.vModoPesquisa & 0x0004) == 0x0004) {
            this.txtProdutoNome.setHint("Fornecedor");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.CodFornec) && (this.vModoPesquisa & 0x1000) == 0x1000) {
            this.txtProdutoNome.setHint("Cód. do Fornecedor");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.Departamento) && (this.vModoPesquisa & 0x0008) == 0x0008) {
            this.txtProdutoNome.setHint("Departamento");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.Secao) && (this.vModoPesquisa & 0x0010) == 0x0010) {
            this.txtProdutoNome.setHint("Seção");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.CodBarras) && (this.vModoPesquisa & 0x0020) == 0x0020) {
            this.txtProdutoNome.setHint("Código de Barras");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.CodFabrica) && (this.vModoPesquisa & 0x0200) == 0x0200) {
            this.txtProdutoNome.setHint("Código de Fábrica");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.PrincipioAtivo) && (this.vModoPesquisa & 0x0040) == 0x0040) {
            this.txtProdutoNome.setHint("Princípio Ativo");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.Marca) && (this.vModoPesquisa & 0x0080) == 0x0080) {
            this.txtProdutoNome.setHint("Marca");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.InfTecnicas) && (this.vModoPesquisa & 0x0100) == 0x0100) {
            this.txtProdutoNome.setHint("Prod. + Inf. Técnicas");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.NumeroOriginal) && (this.vModoPesquisa & 0x0400) == 0x0400) {
            this.txtProdutoNome.setHint("Num. Original");
        } else if (oConfPesProd.get(Produto.PesquisaProdutos.CodProdPrincipal) && (this.vModoPesquisa & 0x0800) == 0x0800) {
            this.txtProdutoNome.setHint("Cód. Prod. Principal");
        } else {
            this.vModoPesquisa = 0x0002;
            this.txtProdutoNome.setHint("Produto");
        }
        
        // ======================================================================================
        
        
    }

    /**
     * Builds the shared filter and runs the search. It resets the two field flags, shows a
     * progress dialog, reads the code and name fields, copies order data and the filter spinners'
     * codes into App.getFiltroProdutos(), then queries on a new thread. The dialog is dismissed
     * either on the early return for a bad code or after the results reach the adapter on the UI
     * thread.
     */
    protected void PesquisarProdutos() {
        Pedido oPedido = App.getPedido();
        final Produto.Search oFiltroProd = App.getFiltroProdutos();

        this.vPesqDescricao = false;
        this.vPesqCodigo = false;

        App.ProgressDialogShow(this, "Pesquisando produtos. Aguarde...");

        // An empty or blank code field means no code filter. Otherwise the field's text is parsed
        // as a long. Text that is not a whole number a long can hold, such as "12a" or twenty
        // digits, is no product's code, so the search ends at once with an empty list.
        if (this.txtProdutoCodigo.getText().toString().trim().length() > 0) {
            try {
                oFiltroProd.setCodigo(Long.parseLong(this.txtProdutoCodigo.getText().toString()));
            } catch (NumberFormatException e) {
                adapterProduto.cleanAndAddAll(new ArrayList<Produto>());
                App.ProgressDialogDimiss(ActPedidoTabela.this);
                return;
            }
            this.vPesqCodigo = true;
        } else {
            oFiltroProd.setCodigo(null);
        }

        if (this.txtProdutoNome.getText().toString().trim().length() > 0) {
            // The name goes to the filter lowercased; vPesqDescricao marks a name search for the
            // focus listeners.
            oFiltroProd.setDescricao(this.txtProdutoNome.getText().toString().toLowerCase());
            this.vPesqDescricao = true;
        } else {
            oFiltroProd.setDescricao(null);
        }

        // The order's current context is copied into the filter on every search, so changes made
        // to the order between searches are picked up.
        oFiltroProd.setModoPesquisa(this.vModoPesquisa);
        oFiltroProd.setFilial(oPedido.getFilial().getCodigo());
        oFiltroProd.setRegiao(oPedido.getNumRegiao());
        oFiltroProd.setPraca(oPedido.getCliente().getPraca().getCodigo());
        oFiltroProd.setIndicePreco((short) oPedido.getPlanoPagamento().getIndicePrazo());
        oFiltroProd.setRca((short) oPedido.getRepresentante().getCodigo());
        oFiltroProd.setRestringirFornecedores(oPedido.getRepresentante().isReStringeFornecedores());
        oFiltroProd.setUtilizaFilialRetira(oPedido.getFilial().isUtilizaEstoqueDepositoFechado());
        oFiltroProd.setPercPoliticaComercialGlobal(oPedido.getPercPoliticaComercialGlobal());
        oFiltroProd.setCodigoDistribuicao(oPedido.getConfiguracoes().getCodigoDistribuicao());
        oFiltroProd.setConsideraEstoquePendente(oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
        oFiltroProd.setObsPlanoPagamento(oPedido.getPlanoPagamento().getObs());
        oFiltroProd.setUsaNomeEcommerce(oPedido.getConfiguracoes().isUsaNomeEcommerce());
        // Both flags are derived: the first is true only for processing mode 'R', the second only
        // for pricing type "A".
        oFiltroProd.setBalcaoReserva(oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
        oFiltroProd.setUsaPrecoAtacado(oPedido.getFilial().getTipoPrecificacao().equals("A"));
        oFiltroProd.setTipoVenda(oPedido.getTipoVenda().getCodigo());
        oFiltroProd.setUtilizaRestricaoDeptoSecao(oPedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
        
        // A level's codes are added only once its list was loaded, which also means its spinners
        // were bound. The multi-select spinner's visibility tells which kind loadFilters chose,
        // and a level without a real selection yields an empty list.
        if (oListDeptosFilter != null) {
        	oFiltroProd.setDepartamentoProdutoListIDs(getFilterIDsForSpinner(this.oSpinnerDeptoMulti.getVisibility() == View.VISIBLE, 1));
        }

        if (oListSecoesFilter != null) {
        	oFiltroProd.setSecaoProdutoListIDs(getFilterIDsForSpinner(this.oSpinnerSecaoMulti.getVisibility() == View.VISIBLE, 2));
        }

        if (oListCategoriasFilter != null) {
        	oFiltroProd.setCategoriaProdutoListIDs(getFilterIDsForSpinner(this.oSpinnerCategoriaMulti.getVisibility() == View.VISIBLE, 3));
        }

        if (oListSubcategoriasFilter != null) {
        	oFiltroProd.setSubcategoriaProdutoListIDs(getFilterIDsForSpinner(this.oSpinnerSubcategoriaMulti.getVisibility() == View.VISIBLE, 4));
        }
        
        
        
        // The query runs off the UI thread; the adapter, the dialog, the keyboard and focus are
        // touched only inside runOnUiThread.
        new Thread() {

            public void run() {
                List<Produto> oProdutos;
                Produtos oProdutosBLL = new Produtos();

                oProdutos = oProdutosBLL.ListarProdutos(oFiltroProd);
                oProdutosBLL.Dispose();

                final List<Produto> l = oProdutos;

                runOnUiThread(new Runnable() {

                    public void run() {
                        // Replaces the rows with the results and scrolls back to the first row;
                        // focusing the table after hiding the keyboard moves focus off the text
                        // fields.
                        adapterProduto.cleanAndAddAll(l);
                        App.ProgressDialogDimiss(ActPedidoTabela.this);
                        App.HideSoftKeyboard(btnPesquisar);
                        linearLayoutTabela.requestFocus();
                        getListView().setSelection(0);
                    }
                });
            }
        }.start();
    }    
    
    @Override
    public void onBackPressed() {
    	// Back is routed to CancelarPedido and super is not called, so whether the screen closes
    	// is left to PedidoManipulacaoUtilities.
    	oPedidoManipulacaoUtilities.CancelarPedido();
    	return;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The permission check with 300 and 1 picks the menu: R.menu.pedido_filtro when it fails,
        // R.menu.pedido_orcamento_filtro when it passes. The catalog item is added only when the
        // catalog package is installed.
        if (!App.getUsuario().CheckIfAccessIsGranted(300, 1)) {
            inflater.inflate(R.menu.pedido_filtro, menu);
        } else {
            inflater.inflate(R.menu.pedido_orcamento_filtro, menu);
        }

        if (App.isApplicationInstalled("selratia.android.Catalog")) {
            menu.add(0, R.id.abrir_catalogo, 0, "Catálogo");
        }

        return true;
    }

    /**
     * Copies the filter dialog's check boxes, plus two values read from configuration in onCreate,
     * into the shared product filter, then closes the dialog and searches. The check box fields
     * are those bound by the last filter dialog opened in onOptionsItemSelected.
     */
    private void btnOk_onClick(View v) {
        App.getFiltroProdutos().setSomenteProdComEstoque(checkBoxProdutosEstoque.isChecked());
        App.getFiltroProdutos().setSomenteProdDescQtde(checkBoxProdutosDescQtde.isChecked());
        App.getFiltroProdutos().setSomenteProdPromocao(checkBoxProdutosPromocao.isChecked());
        App.getFiltroProdutos().setSomenteProdBrinde(checkBoxProdutosBrinde.isChecked());
        App.getFiltroProdutos().setSomenteProdMonitorados(checkBoxProdutosMonitorados.isChecked());
        App.getFiltroProdutos().setSomenteProdForaLinha(checkBoxProdutosForaLinha.isChecked());
        App.getFiltroProdutos().setSomenteProdAcimaGiroMedio(this.vSomenteEstoqueProdutosAcimaGiro);
        App.getFiltroProdutos().setListarProdPorEmbalagens(this.vListarProdutosPorEmbalagem);

        dialogFiltro.dismiss();
        PesquisarProdutos();
    }

    private void btnCancelar_onClick(View v) {
        dialogFiltro.dismiss();
    }

    /**
     * Opens the advanced filter screen on top and leaves the filter dialog open.
     */
    private void btnAbrirFiltroAdv_onClick(View v) {
        Intent intent = new Intent(this, ActPedidoFiltroAdv.class);
        this.startActivity(intent);
    }

    /**
     * Renders one row per product. Display switches come from configuration read once when the
     * adapter is built, while whether a product is already in the order is recomputed at each
     * bind, which is why add and delete events only need notifyDataSetChanged.
     */
    private class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {

        Boolean vIsFieldVisible_MARCA = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", "N").equals("S");
        Boolean vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
        Boolean vIsFieldVisible_PMC = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PMC", "N").equals("S");
        Boolean vIsFieldVisible_PF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PF", "N").equals("S");
        Boolean vIsFieldVisible_PercPF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PERC_PF", "N").equals("S");


        public ProdutoAdapter(Context context, int textViewResourceId,
                List<Produto> items) {
            super(context, textViewResourceId, items);

           
           // Writes the outer activity's vExibirCodBarras, which getView reads for the barcode
           // row.
           vExibirCodBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
           
        }

        /**
         * Rows are recycled, so most fields set both their shown and hidden case instead of
         * relying on the inflated defaults. Click and long-click listeners are replaced on each
         * bind so they refer to the product at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            
        	
        	if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.pedido_tabela_row, null);
            }
            final Produto oProduto = (Produto) items.get(position);
                       
            final TextView txtCodigo = (TextView) convertView.findViewById(R.id.txtCodProduto);
            final TextView txtNome = (TextView) convertView.findViewById(R.id.txtNomeProduto);
            final TextView txtEmbalagem = (TextView) convertView.findViewById(R.id.txtEmbalagem);
            final TextView txtUnidade = (TextView) convertView.findViewById(R.id.txtUnidade);
            final TextView txtValor = (TextView) convertView.findViewById(R.id.txtValor);
            final TextView txtMarca = (TextView) convertView.findViewById(R.id.txtMarca);
            final TextView txtPMC = (TextView) convertView.findViewById(R.id.txtPMC);
            final TextView txtPF = (TextView) convertView.findViewById(R.id.txtPF);
            final TextView txtPercPF = (TextView) convertView.findViewById(R.id.txtPercPF);
            final TextView txtCodFabrica = (TextView) convertView.findViewById(R.id.txtCodFabrica);
            final TextView txtCodBarras = (TextView) convertView.findViewById(R.id.txtCodBarras);
            final TextView txtestDisponivel = (TextView) convertView.findViewById(R.id.txtestDisponivel);
            
            final LinearLayout lLayoutMarca = (LinearLayout) convertView.findViewById(R.id.linearLayoutMarca);
            final LinearLayout lLayoutPMC = (LinearLayout) convertView.findViewById(R.id.linearLayoutPMC);
            final LinearLayout lLayoutPF = (LinearLayout) convertView.findViewById(R.id.linearLayoutPF);
            final LinearLayout lLayoutPercPF = (LinearLayout) convertView.findViewById(R.id.linearLayoutPercPF);
            final LinearLayout lLayoutCodFabrica = (LinearLayout) convertView.findViewById(R.id.linearCodFabrica);
            final LinearLayout lLayoutCodBarras = (LinearLayout) convertView.findViewById(R.id.linearLayoutCodBarras);
            final LinearLayout linearPrecoVenda = (LinearLayout) convertView.findViewById(R.id.linearPrecoVenda);
            final LinearLayout linearEstoque = (LinearLayout) convertView.findViewById(R.id.linearEstoque);

            final ImageView imageViewMediaIndicator = (ImageView)convertView.findViewById(R.id.imageViewMediaIndicator);
            
            
            // isOcultarEstoqueDisponivel is true unless LIST_PROD_FIELD_ESTOQUE is "S".
            if (isOcultarEstoqueDisponivel) {
            linearEstoque.setVisibility(View.GONE);
            } else {
            linearEstoque.setVisibility(View.VISIBLE);    
			    // Stock above 99999 shows the fixed text "99.999"; smaller values go through
			    // Math.round with 1 and AWAY_FROM_ZERO before App.numFormat formats them.
			    txtestDisponivel.setText(oProduto.getEstoqueDisponivel() > 99999 ? "99.999" :
			        String.valueOf(App.numFormat.format(norvavan.android.Data.Utilities.Math.round(
			                            oProduto.getEstoqueDisponivel(),
			                            1, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO
			                            ))));
            }
            
            if (isOcultarPrecoVenda) {
            	linearPrecoVenda.setVisibility(View.GONE);
            } else {
            	linearPrecoVenda.setVisibility(View.VISIBLE);            	
            }
            
            if (txtCodigo != null) {
                // %,d adds the default locale's grouping separator, so 12345 shows as "12,345" or
                // "12.345" depending on the locale.
                txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
            }

            if (txtNome != null) {
                txtNome.setText(oProduto.getDescricao());

                // When products are listed per package, one code can appear on several rows, so
                // presence is checked by code and barcode together.
                if (!App.getFiltroProdutos().isListarProdPorEmbalagens()) {
                    oProduto.setPreviamenteInseridoPedido(App.getPedido().isProdutoExistente(oProduto.getCodigo()));
                } else {
                    oProduto.setPreviamenteInseridoPedido(App.getPedido().isProdutoExistente(oProduto.getCodigo(), oProduto.getCodigoBarras()));
                }

                // Being in the order takes precedence over stock. A product not in the order with
                // stock at or below 0 turns red; otherwise the absent style is applied.
                if (oProduto.isPreviamenteInseridoPedido()) {
                    txtCodigo.setTextAppearance(getApplicationContext(), R.style.Produto_Presente_Pedido);
                    txtNome.setTextAppearance(getApplicationContext(), R.style.Produto_Presente_Pedido);
                } else if (oProduto.getEstoqueDisponivel() <= 0) {   
                    txtCodigo.setTextColor(Color.RED);
                    txtNome.setTextColor(Color.RED);
                } else {
                    txtCodigo.setTextAppearance(getApplicationContext(), R.style.Produto_Ausente_Pedido);
                    txtNome.setTextAppearance(getApplicationContext(), R.style.Produto_Ausente_Pedido);
                }                
                
                // E-commerce names may span up to three lines instead of one.
                if(this.vIsUsaNomeEcommerce){
                	txtNome.setMaxLines(3);
                	txtNome.setSingleLine(false);
                }
            }
            
            // The factory code needs both the field in the layout and
            // HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB, which onCreate reads with a default of
            // true.
            if (txtCodFabrica != null && vExibirCodFabrica){
            	txtCodFabrica.setText(oProduto.getCodFabrica());
                lLayoutCodFabrica.setVisibility(View.VISIBLE);
            }else{
            	lLayoutCodFabrica.setVisibility(View.GONE);
            }

            if (txtEmbalagem != null) {
                txtEmbalagem.setText(oProduto.getEmbalagem());
            }
            if (txtUnidade != null) {
                txtUnidade.setText(oProduto.getUnidade());
            }
            if (txtValor != null) {
                // Shows getPrecoTabela in App.currencyFormat; the same value feeds the percentage
                // below.
                txtValor.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
            }
            if(lLayoutMarca != null) {
                if (vIsFieldVisible_MARCA) {
                    lLayoutMarca.setVisibility(View.VISIBLE);

                    if (txtMarca != null) {
                        txtMarca.setText(oProduto.getMarca());
                    }
                } else {
                    lLayoutMarca.setVisibility(View.GONE);
                }
            }
            
            // PMC shows only when configured, when the order's branch reports
            // isUtilizaControleMedicamentos, and when the product has a value.
            if(vIsFieldVisible_PMC == true && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoMaximoConsumidor() != null){            	
            	lLayoutPMC.setVisibility(View.VISIBLE);

	            if (txtPMC != null) {
	                txtPMC.setText(App.currencyFormat.format(oProduto.getPrecoMaximoConsumidor()));
	            }
            }else{
            	lLayoutPMC.setVisibility(View.GONE);
            }
            
            // PF and its percentage additionally require the product's goods type to be "M" or
            // "MA".
            if(vIsFieldVisible_PF == true && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null && (oProduto.getTipoMercadoria().equals("M") ||  oProduto.getTipoMercadoria().equals("MA"))){
            	lLayoutPF.setVisibility(View.VISIBLE);
            	
            	if (txtPF != null) {
	                txtPF.setText(App.currencyFormat.format(oProduto.getPrecoFabrica()));
	            }            	
            }else{
            	lLayoutPF.setVisibility(View.GONE);            	
            }
            
            if(vIsFieldVisible_PercPF == true && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null && (oProduto.getTipoMercadoria().equals("M") ||  oProduto.getTipoMercadoria().equals("MA"))){
            	lLayoutPercPF.setVisibility(View.VISIBLE);
            	
            	if (txtPercPF != null) {
	                // Percentage by which the table price lies below the factory price. Example:
	                // factory 10.00 and table 8.50 give (10.00 - 8.50) / 10.00 * 100 = 15, shown
	                // as "15%" in App.numFormat's style; a table price above factory gives a
	                // negative value.
	                txtPercPF.setText(String.format("%s%%", App.numFormat.format(((oProduto.getPrecoFabrica().doubleValue() - oProduto.getPrecoTabela()) / oProduto.getPrecoFabrica().doubleValue()) * 100)));
	            }            	
            }else{
            	lLayoutPercPF.setVisibility(View.GONE);            	
            }
            
            if (vExibirCodBarras && oProduto.getCodigoBarras() != null) {
                lLayoutCodBarras.setVisibility(View.VISIBLE);
                if (txtCodBarras != null) {
                    txtCodBarras.setText(oProduto.getCodigoBarras().toString());
                }
            } else {
                lLayoutCodBarras.setVisibility(View.GONE);
            }
            // Obs2 "FL" takes its own mask image ahead of the commercial policy mask number.
            if(oProduto.getObs2().equals("FL")){
                final ImageView imageViewMskPolitica = (ImageView) convertView.findViewById(R.id.imageViewMskPolitica);
                imageViewMskPolitica.setVisibility(View.VISIBLE);
                imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto_fl));
            }
            else{
                DefinirMascaraPolitica(convertView, oProduto.getMskPoliticasComm());
            }
            
            if(isNotifyPosProduct) {
            	DefinirPositivacaoProduto(convertView, oProduto.getPositivacao());
            }
            
            // Opens the details popup for this product's code, barcode and sequence.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	oPedidoProdutosUtilities.AbrirPopUpDetalhes(
                			oProduto.getCodigo(), 
                			oProduto.getCodigoBarras(), 
                			oProduto.getSequencia());
                }
            });
            
            // The media icon shows only for products with media and opens ActPedidoTabelaImagens
            // with the product code under PRODUTO_KEY.
            if(imageViewMediaIndicator != null){
	            imageViewMediaIndicator.setVisibility(oProduto.isPossuiMedia() ? View.VISIBLE : View.GONE);	            
				imageViewMediaIndicator.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
	                	Intent intent = new Intent(ActPedidoTabela.this, ActPedidoTabelaImagens.class);
	                	intent.putExtra("PRODUTO_KEY", oProduto.getCodigo());
	                    startActivity(intent);
					}
				});
            }
            
            // Long-press behavior is supplied per product by PedidoProdutosUtilities.
            convertView.setOnLongClickListener(oPedidoProdutosUtilities.ObterLongClickListenerProduto(ActPedidoTabela.this, oProduto));
            
            return convertView;
        }

        /**
         * Maps mask numbers 1 to 15 to their drawables; any other number makes the image
         * INVISIBLE, which keeps its space in the row unlike GONE.
         */
        private void DefinirMascaraPolitica(View convertView, int mskPoliticasComm){
            final ImageView imageViewMskPolitica = (ImageView)convertView.findViewById(R.id.imageViewMskPolitica);
            imageViewMskPolitica.setVisibility(View.VISIBLE);

            switch(mskPoliticasComm){
                case 1:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto1));
                    break;
                case 2:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto2));
                    break;
                case 3:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto3));
                    break;
                case 4:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto4));
                    break;
                case 5:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto5));
                    break;
                case 6:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto6));
                    break;
                case 7:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto7));
                    break;
                case 8:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto8));
                    break;
                case 9:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto9));
                    break;
                case 10:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto10));
                    break;
                case 11:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto11));
                    break;
                case 12:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto12));
                    break;
                case 13:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto13));
                    break;
                case 14:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto14));
                    break;
                case 15:
                    imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto15));
                    break;  
                default:
                    imageViewMskPolitica.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        
        /**
         * Called only when isNotifyPosProduct is set; values 1 to 3 pick an icon and any other
         * value hides it while keeping its space.
         */
        private void DefinirPositivacaoProduto(View convertView, int pos) {
        	ImageView imgSinalizacaoProd = (ImageView) convertView.findViewById(R.id.imgSinalizacaoProd);
        	imgSinalizacaoProd.setVisibility(View.VISIBLE);
        	
            switch (pos) {
                case 1: // Produto Desejável
                    imgSinalizacaoProd.setImageResource(R.drawable.produto_pos_d);
                    break;
                case 2: // Produto Positivado
                    imgSinalizacaoProd.setImageResource(R.drawable.produto_pos_p);
                    break;
                case 3: // Produto Positivado e Desejável
                    imgSinalizacaoProd.setImageResource(R.drawable.produto_pos_pd);
                    break;
                default:
                	imgSinalizacaoProd.setVisibility(View.INVISIBLE);
                    break;
        	}
        }
    }
    
    
    
    /**
     * Handles the menu items. The filter item builds a new dialog each time, binds its controls to
     * the activity's fields for btnOk_onClick, and checks each box from the current shared filter,
     * so cancelling leaves the filter unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Dialog dialog;

        switch (item.getItemId()) {
            case R.id.filtro:
                dialogFiltro = new Dialog(this);
                this.dialogFiltro.setContentView(R.layout.pedido_filtro);
                this.dialogFiltro.setTitle("Filtros");

                this.checkBoxProdutosEstoque = (CheckBox) this.dialogFiltro.findViewById(R.id.checkBoxProdutosEstoque);
                this.checkBoxProdutosDescQtde = (CheckBox) this.dialogFiltro.findViewById(R.id.checkBoxProdutosDescQtde);
                this.checkBoxProdutosPromocao = (CheckBox) this.dialogFiltro.findViewById(R.id.checkBoxProdutosPromocao);
                this.checkBoxProdutosBrinde = (CheckBox) this.dialogFiltro.findViewById(R.id.checkBoxProdutosBrinde);
                this.checkBoxProdutosMonitorados = (CheckBox) this.dialogFiltro.findViewById(R.id.checkBoxProdutosMonitorados);
                this.checkBoxProdutosForaLinha = (CheckBox) this.dialogFiltro.findViewById(R.id.checkBoxProdutosForaLinha);
                this.btnAbrirFiltroAdv = (Button) this.dialogFiltro.findViewById(R.id.btnAbrirFiltroAdv);
                this.btnCancelar = (Button) this.dialogFiltro.findViewById(R.id.btnCancelar);
                this.btnOk = (Button) this.dialogFiltro.findViewById(R.id.btnOk);

                checkBoxProdutosEstoque.setChecked(App.getFiltroProdutos().isSomenteProdComEstoque());
                checkBoxProdutosDescQtde.setChecked(App.getFiltroProdutos().isSomenteProdDescQtde());
                checkBoxProdutosPromocao.setChecked(App.getFiltroProdutos().isSomenteProdPromocao());
                checkBoxProdutosBrinde.setChecked(App.getFiltroProdutos().isSomenteProdBrinde());
                checkBoxProdutosMonitorados.setChecked(App.getFiltroProdutos().isSomenteProdMonitorados());
                checkBoxProdutosForaLinha.setChecked(App.getFiltroProdutos().isSomenteProdForaLinha());

                // The stock box is disabled when the permission check with 200 and 7 passes,
                // keeping whatever value the filter held.
                checkBoxProdutosEstoque.setEnabled(!App.getUsuario().CheckIfAccessIsGranted(200, 7));

                // All three buttons route to this activity's onClick, which dispatches on the view
                // id.
                this.btnAbrirFiltroAdv.setOnClickListener(this);
                this.btnCancelar.setOnClickListener(this);
                this.btnOk.setOnClickListener(this);

                this.dialogFiltro.show();
                break;
            case R.id.abrir_catalogo:
                App.launchCatalogoEletronico(this);
                break;
            case R.id.salvar_pedido:
            	oPedidoManipulacaoUtilities.SalvarPedido();
                break;
            case R.id.salvar_orcamento:
            	oPedidoManipulacaoUtilities.SalvarOrcamento();
                break;
            case R.id.pedido_tabela_legenda_produtos:
                dialog = new Dialog(this);
                // requestWindowFeature must come before setContentView, as the platform requires;
                // the icon itself is set after show.
                dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.pedido_tabela_legenda_produtos);
                dialog.setTitle("Legenda");
                dialog.show();
                dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
                break;
        }
        return true;
    }

    /**
     * Receives only the filter dialog's three buttons, which onOptionsItemSelected registers;
     * other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelar:
                this.btnCancelar_onClick(v);
                break;
            case R.id.btnOk:
                this.btnOk_onClick(v);
                break;
            case R.id.btnAbrirFiltroAdv:
                this.btnAbrirFiltroAdv_onClick(v);
                break;
        }
    }

    /**
     * The activity is registered as the list's scroll listener in onCreate; both callbacks do
     * nothing.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

       
    /**
     * Saves App-level state for App.restoreInstanceData in onCreate before the platform saves its
     * own.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);   
    }
}
