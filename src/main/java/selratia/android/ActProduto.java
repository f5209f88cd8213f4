/*
 * Product search screen where the user picks a branch, payment plan and sales region, and can open
 * an advanced panel with a supplier, stock/promotion checkboxes and a cascading department →
 * section → category → subcategory filter. The search button packs every choice into a
 * Produto.Search, stores it with App.setFiltroProdutos and opens ActProdutoListagem.
 * updateSpinnersFilter loads one filter level at a time, fills its spinner through
 * loadDataSpinner, reads the selected codes with getFilterIDsForSpinner and recurses into the next
 * level. Selection listeners re-enter that chain at the level below the one that changed. The
 * advanced panel is built once, either in onCreate when configuration asks for it or lazily from
 * the options menu.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Util.MultiSelectSpinnerFilter;

import selratia.android.BLL.CategoriasProdutos;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.PlanosPagamento;
import selratia.android.BLL.Regioes;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.SecoesProduto;
import selratia.android.BLL.SubcategoriasProduto;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Regiao;
import selratia.android.Entity.SecaoProduto;
import selratia.android.Entity.SubcategoriaProduto;
import selratia.android.Entity.User;

/**
 * Implements View.OnClickListener so the search button can register the activity itself, and
 * onClick routes it by view id.
 */
public class ActProduto extends Activity implements View.OnClickListener
{
	LinearLayout linearLayoutFiltro;
	EditText txtCodOrDescProduto;
	Spinner spinnerFilial, spinnerPlanoPagto, spinnerRegiao, spinnerFornecedor;
	View separatorDadosAvancados;
	/**
	 * True while the advanced panel is shown through the options menu; flipped on each press of
	 * the menu item, and read by the search so the panel's values are applied only when it is
	 * visible.
	 */
	boolean filtroAvancado = false;
	/**
	 * Set on the first run of CarregarFiltroAvancado so later menu toggles only change visibility
	 * instead of reloading suppliers and filters.
	 */
	boolean carregouFiltro = false;	
	CheckBox checkBoxProdutosEstoque, checkBoxProdutosDescQtde, checkBoxProdutosPromocao,
		checkBoxProdutosBrinde, checkBoxProdutosMonitorados, checkBoxProdutosForaLinha, checkBoxFiltroExclusivo;

	//FILTROS DEPTO/SECAO
	boolean vExibirFiltros = false;
	/**
	 * Each filter level has a multi-select spinner and a plain Spinner over the same data;
	 * loadFilters shows one of the pair depending on SEARCH_PEDIDO_MULTI. Both fields stay null
	 * for a level that is disabled in configuration.
	 */
	private MultiSelectSpinnerFilter oSpinnerDeptoMulti, oSpinnerSecaoMulti, oSpinnerCategoriaMulti, oSpinnerSubcategoriaMulti;
	private Spinner oSpinnerDepto, oSpinnerSecao, oSpinnerCategoria, oSpinnerSubcategoria;
	/**
	 * Row containers per level, hidden when the level is disabled or when its loaded list is
	 * empty.
	 */
	private LinearLayout oLinearDepto, oLinearSecao, oLinearCategoria, oLinearSubcategoria;
	private TableLayout TableFilter;
	/**
	 * Filled from configuration in loadFilters; updateSpinnersFilter uses them to skip disabled
	 * levels when it decides which level to load.
	 */
	private boolean vFilterDeptoEnabled, vFilterSecaoEnabled, vFilterCategoriaEnabled, vFilterSubcategoriaEnabled;
	/**
	 * Data behind each level's spinner, replaced on every reload. Multi-select positions index
	 * into these lists to find codes. They stay null until their level is first loaded, and the
	 * search sends IDs only for non-null lists.
	 */
	List<DepartamentoProduto> oListDeptosFilter = null;
	List<SecaoProduto> oListSecoesFilter = null;
	List<CategoriaProduto> oListCategoriasFilter = null;
	List<SubcategoriaProduto> oListSubcategoriasFilter = null;	
	/**
	 * Last position seen by each single-select listener. They are reset to 0 on every reload,
	 * matching the setSelection(0) in loadDataSpinner, so the callback for that default selection
	 * does not start a second cascade.
	 */
	private int vLastPosSpinnerDepto = 0; 
	private int vLastPosSpinnerSecao = 0;
	private int vLastPosSpinnerCategorias = 0;
	private int vLastPosSpinnerSubcategorias = 0;	
	/**
	 * Set by level 3 when no category is selected, or by a request for level 3 (section IDs) when
	 * categories are disabled, and consumed and cleared by level 4. Level 4
	 * then lists subcategories by the section IDs it received instead of by category IDs.
	 */
	private boolean vLoadSubcategoriaParaSecao = false;
	/**
	 * From LISTAR_PRODUTOS_POR_EMBALAGENS; true only when the stored value is exactly "S".
	 */
	private boolean vListarProdutosPorEmbalagem = false;
	/**
	 * From IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO, also "S"-only; sent with the search only
	 * when advanced filters are active.
	 */
	private boolean vSomenteEstoqueProdutosAcimaGiro = false;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Restores App-held data before the layout is inflated and before the App user is read
        // below.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.produto);  
        
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutBox);
        // Moves the initial focus to the outer container rather than to the search field.
        linearLayout.requestFocus();
        
        linearLayoutFiltro = (LinearLayout)findViewById(R.id.linearLayoutFiltro);
        spinnerFilial = (Spinner)findViewById(R.id.spinnerFilial);
        spinnerPlanoPagto = (Spinner)findViewById(R.id.spinnerPlanoPagto);
        spinnerRegiao = (Spinner)findViewById(R.id.spinnerRegiao);
        spinnerFornecedor = (Spinner)findViewById(R.id.spinnerFornecedor);
        separatorDadosAvancados = findViewById(R.id.separatorDadosAvancados);
        checkBoxProdutosEstoque = (CheckBox)findViewById(R.id.checkBoxProdutosEstoque);        
        checkBoxProdutosDescQtde = (CheckBox)findViewById(R.id.checkBoxProdutosDescQtde);
        checkBoxProdutosPromocao = (CheckBox)findViewById(R.id.checkBoxProdutosPromocao);
        checkBoxProdutosBrinde = (CheckBox)findViewById(R.id.checkBoxProdutosBrinde);
        checkBoxProdutosMonitorados = (CheckBox)findViewById(R.id.checkBoxProdutosMonitorados);
        checkBoxProdutosForaLinha = (CheckBox)findViewById(R.id.checkBoxProdutosForaLinha);
        checkBoxFiltroExclusivo = (CheckBox)findViewById(R.id.chkFiltroExclusivo);

        // INVISIBLE rather than GONE keeps the checkbox's space in the layout; it becomes visible
        // when the advanced panel is shown.
        checkBoxFiltroExclusivo.setVisibility(CheckBox.INVISIBLE);
        
        // "Out of line" and "promotion" exclude each other: checking one unchecks the other. The
        // resulting setChecked(false) reaches the other listener with isChecked false, which does
        // nothing, so the two listeners do not loop.
        checkBoxProdutosForaLinha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					checkBoxProdutosPromocao.setChecked(false);
				}
			}			
        });
        
        checkBoxProdutosPromocao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					checkBoxProdutosForaLinha.setChecked(false);
				}
			}			
        });
        
        //Carregar Filiais
        Filiais oFiliaisBLL = new Filiais();
        // Branches are listed for the logged-in user's id, so App.getUsuario() must already be set
        // when this screen opens.
        ArrayAdapter<Filial> spinnerArrayAdapterFilial = new ArrayAdapter<Filial>(this, android.R.layout.simple_spinner_item, oFiliaisBLL.ObterFiliais(App.getUsuario().getId(), null, null));
        spinnerArrayAdapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilial.setPrompt("Selecione uma Filial");
        spinnerFilial.setAdapter(spinnerArrayAdapterFilial);
        // The list has already been handed to the adapter, so the BLL can be disposed right away;
        // the same pattern follows for plans and regions.
        oFiliaisBLL.Dispose();
        
        //Carregar Planos de Pagamento
        PlanosPagamento oPlanosPagamentoBLL = new PlanosPagamento();
        ArrayAdapter<PlanoPagamento> spinnerArrayAdapterPlanoPagto = new ArrayAdapter<PlanoPagamento>(this, android.R.layout.simple_spinner_item, oPlanosPagamentoBLL.ListarPlanosPagamento());
        spinnerArrayAdapterPlanoPagto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlanoPagto.setPrompt("Selecione uma Plano de Pagamento");
        spinnerPlanoPagto.setAdapter(spinnerArrayAdapterPlanoPagto);
        oPlanosPagamentoBLL.Dispose();
        
        //Carregar Regiões de Venda
        Regioes oRegioesBLL = new Regioes();
        ArrayAdapter<Regiao> spinnerArrayAdapterRegiao = new ArrayAdapter<Regiao>(this, android.R.layout.simple_spinner_item, oRegioesBLL.ListarRegioes());
        oRegioesBLL.Dispose();
        spinnerArrayAdapterRegiao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRegiao.setPrompt("Selecione uma Região");
        spinnerRegiao.setAdapter(spinnerArrayAdapterRegiao);
        
        txtCodOrDescProduto = (EditText)findViewById(R.id.txtCodOrDescProduto);        
        
        // When advanced filters are always on, the panel is built here and onCreateOptionsMenu
        // returns false, so the toggle menu never appears.
        vExibirFiltros = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_FILTROS_AVANCADOS", false);
      	if(vExibirFiltros){
      		CarregarFiltroAvancado();
      	}        
        
        Button btnPesquisar = (Button)findViewById(R.id.btnPesquisar);
        btnPesquisar.setOnClickListener(this);
        
		this.vListarProdutosPorEmbalagem = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S");
		this.vSomenteEstoqueProdutosAcimaGiro = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S");
        
        HashMap<Produto.PesquisaProdutos, Boolean> oConfPesProd = Configuracoes.ObterConfiguracaoPesquisaProdutos();
        // The supplier spinner is usable only when supplier search is allowed and
        // HIDDEN_DESABILITAR_FILTRO_FORNEC_PRODUTO is "N"; otherwise it stays visible but
        // disabled.
        spinnerFornecedor.setEnabled(oConfPesProd.get(Produto.PesquisaProdutos.Fornecedor) && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HIDDEN_DESABILITAR_FILTRO_FORNEC_PRODUTO", "N").equals("N"));
        
		// The returned map must hold both keys, since each get is unboxed to boolean. Description
		// only gives a description hint, code only a code hint, both a combined hint; with neither
		// the field is hidden, and the search then sends no code or description.
		if (oConfPesProd.get(Produto.PesquisaProdutos.Descricao) && !oConfPesProd.get(Produto.PesquisaProdutos.CodProduto)) {
			txtCodOrDescProduto.setHint("Descrição do Produto");
		} else if (!oConfPesProd.get(Produto.PesquisaProdutos.Descricao) && oConfPesProd.get(Produto.PesquisaProdutos.CodProduto)) {
			txtCodOrDescProduto.setHint("Código do Produto");
		} else if (oConfPesProd.get(Produto.PesquisaProdutos.Descricao) && oConfPesProd.get(Produto.PesquisaProdutos.CodProduto)) {
			txtCodOrDescProduto.setHint("Código ou Descrição do Produto");
		} else {
			txtCodOrDescProduto.setVisibility(EditText.GONE);
		}
	}
    
    /**
     * Reads the filter configuration, looks up views only for enabled levels, loads the first
     * enabled level (which cascades to the rest), then chooses single or multi widgets. Called
     * only from CarregarFiltroAvancado, after setContentView.
     */
    private void loadFilters(){
    	oLinearDepto = (LinearLayout) findViewById(R.id.linearDepto);
    	oLinearSecao = (LinearLayout) findViewById(R.id.linearSecao);
    	oLinearCategoria = (LinearLayout) findViewById(R.id.linearCategoria);
    	oLinearSubcategoria = (LinearLayout) findViewById(R.id.linearSubcategoria);
    	
		// vForceChoose is passed to every list load and to loadDataSpinner, where it makes the
		// first multi-select item an "all" entry and lifts the rule that at least one item must
		// stay checked.
		final boolean vForceChoose = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_FORCE_CHOOSE",false);
    	final boolean vMultiSelection = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_MULTI",false);
    	
    	vFilterDeptoEnabled			 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_DEPTO",false);
    	vFilterSecaoEnabled 		 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SEC",false);
    	vFilterCategoriaEnabled		 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_CATEGORIA",false);
    	vFilterSubcategoriaEnabled   = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SEARCH_PEDIDO_SUBCATEGORIA",false);
		
		
    	// One listener serves all four multi-select spinners and tells them apart by view id. Each
    	// branch reloads the level below with the codes checked at the level that changed. The
    	// subcategory branch asks for level 5, which updateSpinnersFilter turns into no load.
    	MultiSelectSpinnerFilter.OnCheckItemsFinishListener onCheckItemsFinishListener = new MultiSelectSpinnerFilter.OnCheckItemsFinishListener(){
			@Override
			public void OnCheckItemsFinish(int view_id, List<Integer> selected_index) //Após selecionar algum item do SpinnerFilter ele atualizará os demais SpinnerFilters(caso existam)
			{
				// The null checks are needed because disabled levels never get their multi spinner
				// looked up.
				if (oSpinnerDeptoMulti != null && view_id == oSpinnerDeptoMulti.getId())
					updateSpinnersFilter(vMultiSelection,vForceChoose,2,false,getFilterIDsForSpinner(vMultiSelection, 1)); //SpinnerSecao
				
				else if (oSpinnerSecaoMulti != null && view_id == oSpinnerSecaoMulti.getId())
					updateSpinnersFilter(vMultiSelection, vForceChoose, 3,false,getFilterIDsForSpinner(vMultiSelection, 2)); //SpinnerCategoria
				
				else if (oSpinnerCategoriaMulti != null && view_id == oSpinnerCategoriaMulti.getId())
					updateSpinnersFilter(vMultiSelection, vForceChoose, 4,false,getFilterIDsForSpinner(vMultiSelection, 3)); //SpinnerSubcategoria
				
				else if (view_id == oSpinnerSubcategoriaMulti.getId())
					updateSpinnersFilter(vMultiSelection, vForceChoose, 5,false,getFilterIDsForSpinner(vMultiSelection, 4));
			}
        };    	    	    	
    	
    	// Views of disabled levels are never looked up, so their fields stay null and their
    	// containers are hidden further down.
    	if (vFilterDeptoEnabled){
	    	oSpinnerDeptoMulti = (MultiSelectSpinnerFilter)findViewById(R.id.spinnerDeptoMulti);
	    	oSpinnerDeptoMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
	    	oSpinnerDepto = (Spinner)findViewById(R.id.spinnerDpto);
    	}
    	
    	if (vFilterSecaoEnabled){
    		oSpinnerSecaoMulti = (MultiSelectSpinnerFilter)findViewById(R.id.spinnerSecaoMulti);
    		oSpinnerSecaoMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
    		oSpinnerSecao = (Spinner)findViewById(R.id.spinnerSecao);
    	}

    	if(vFilterCategoriaEnabled){
    		oSpinnerCategoriaMulti = (MultiSelectSpinnerFilter)findViewById(R.id.spinnerCategoriaMulti);
    		oSpinnerCategoriaMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
    		oSpinnerCategoria = (Spinner)findViewById(R.id.spinnerCategoria);
    	}

    	if(vFilterSubcategoriaEnabled){
    		oSpinnerSubcategoriaMulti = (MultiSelectSpinnerFilter)findViewById(R.id.spinnerSubcategoriaMulti);
    		oSpinnerSubcategoriaMulti.setOnCheckItemsFinishListener(onCheckItemsFinishListener);
    		oSpinnerSubcategoria = (Spinner)findViewById(R.id.spinnerSubcategoria);
    	}

    	//validar filter do Depto
    	boolean vDataLoaded = false;
    	// vDataLoaded makes sure initFilters runs once, at the highest enabled level. The
    	// recursion in updateSpinnersFilter then fills every enabled level below it.
    	if(vFilterDeptoEnabled){
    		vDataLoaded = true;
    		// Activity.runOnUiThread runs the Runnable at once when called on the UI thread, as
    		// here from onCreate or a menu callback, so the lists are loaded before the visibility
    		// changes below.
    		initFilters(vMultiSelection, vForceChoose, 1);//carregar deptos

    		if(vMultiSelection){
    			oSpinnerDepto.setVisibility(Spinner.GONE);
    			oSpinnerDeptoMulti.setVisibility(MultiSelectSpinnerFilter.VISIBLE);
    		}
    		else{//single selecttion
    			oSpinnerDepto.setVisibility(Spinner.VISIBLE);
    			oSpinnerDeptoMulti.setVisibility(MultiSelectSpinnerFilter.GONE);
    			
                 // Only single-select mode needs a listener here; multi-select changes arrive
                 // through onCheckItemsFinishListener.
                 oSpinnerDepto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                	 @Override
             		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	        	      {//mudando position do deptos e carregando as secoes
	        		     // Example: moving from position 0 to 2 stores 2 and reloads sections for
	        		     // that department's code. A repeated callback at 2 is then ignored.
	        		     if(vLastPosSpinnerDepto != i){
	        			   vLastPosSpinnerDepto = i;
	        			   updateSpinnersFilter(vMultiSelection, vForceChoose, 2,false,getFilterIDsForSpinner(vMultiSelection, 1));//SpinnerSecao
	        		     }
	        	      }

	        	      @Override
	        	      public void onNothingSelected(AdapterView<?> arg0){}
                 });
    		}

    	}
    	else{//desabilitar
        	// With departments disabled their row is hidden, and the section block below becomes
        	// the one that loads first.
        	oLinearDepto.setVisibility(LinearLayout.GONE);//GONE
    	}
    	
    	if (vFilterSecaoEnabled){
    		// Reached as the first load only when departments are disabled; initFilters passes
    		// null IDs, so sections are not restricted to a department.
    		if (!vDataLoaded && !vDataLoaded){
    			vDataLoaded = true;
    			initFilters(vMultiSelection, vForceChoose, 2);//carregar todas as BDs, caso depto tenha sido desabilitado
    		}
    		if (vMultiSelection){
    			oSpinnerSecao.setVisibility(Spinner.GONE);
    			oSpinnerSecaoMulti.setVisibility(MultiSelectSpinnerFilter.VISIBLE);
    		}
    		else{//single selecttion
    			oSpinnerSecao.setVisibility(Spinner.VISIBLE);
    			oSpinnerSecaoMulti.setVisibility(MultiSelectSpinnerFilter.GONE);
    			
                 oSpinnerSecao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                	 @Override
             		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	        	      {//mudando position das secoes e carregando as categorias
	        		     if(vLastPosSpinnerSecao != i){
	        			   vLastPosSpinnerSecao = i;
	        			   updateSpinnersFilter(vMultiSelection, vForceChoose, 3,false,getFilterIDsForSpinner(vMultiSelection, 2));//SpinnerCategoria
	        		     }
	        	      }

	        	      @Override
	        	      public void onNothingSelected(AdapterView<?> arg0){}
                 });
    		}

    	}
    	else{//desabilitar
        	oLinearSecao.setVisibility(LinearLayout.GONE);
    	}
    	
    	if (vFilterCategoriaEnabled){
    		// Runs as the first load only when neither departments nor sections are enabled.
    		if (!vDataLoaded && !vDataLoaded){
    			vDataLoaded = true;
    			initFilters(vMultiSelection, vForceChoose, 3);//carregar todas as BDs, caso depto tenha sido desabilitado
    		}
    		if (vMultiSelection){
    			oSpinnerCategoria.setVisibility(Spinner.GONE);
    			oSpinnerCategoriaMulti.setVisibility(MultiSelectSpinnerFilter.VISIBLE);
    		}
    		else{//single selecttion
    			oSpinnerCategoria.setVisibility(Spinner.VISIBLE);
    			oSpinnerCategoriaMulti.setVisibility(MultiSelectSpinnerFilter.GONE);
    			
                 oSpinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                	 
                 @Override
       		      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	        	      {//mudando position das categorias e carregando as subcategorias
	        		     if(vLastPosSpinnerCategorias != i){
	        			   updateSpinnersFilter(vMultiSelection, vForceChoose, 4,false,getFilterIDsForSpinner(vMultiSelection, 3));//SpinnerSubcategoria
	        			   vLastPosSpinnerCategorias = i;
	        		     }
	        	      }

	        	      @Override
	        	      public void onNothingSelected(AdapterView<?> arg0){}
                 });
    		}

    	}
    	else{//desabilitar
        	oLinearCategoria.setVisibility(LinearLayout.GONE);
    	}
    	
    	if(vFilterSubcategoriaEnabled){
    		// Last level, so vDataLoaded is not updated here. A first load at level 4 lists
    		// subcategories by category with null IDs, because the section flag is false at that
    		// point.
    		if (!vDataLoaded){
    			initFilters(vMultiSelection, vForceChoose, 4);//carregar todas as BDs, caso depto tenha sido desabilitado
    		}
    		if (vMultiSelection){
    			oSpinnerSubcategoria.setVisibility(Spinner.GONE);
    			oSpinnerSubcategoriaMulti.setVisibility(MultiSelectSpinnerFilter.VISIBLE);
    		}
    		else{//single selecttion
    			oSpinnerSubcategoria.setVisibility(Spinner.VISIBLE);
    			oSpinnerSubcategoriaMulti.setVisibility(MultiSelectSpinnerFilter.GONE);
    			
                 oSpinnerSubcategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                	 
                 @Override
           		 public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	        	      {//mudando position das subcategorias
	        		     if(vLastPosSpinnerSubcategorias != i){
	        			   // Level 5 loads nothing, so a subcategory change here only records its
	        			   // position.
	        			   updateSpinnersFilter(vMultiSelection, vForceChoose, 5,false,getFilterIDsForSpinner(vMultiSelection, 4));
	        			   vLastPosSpinnerSubcategorias = i;
	        		     }
	        	      }

           		 @Override
           		 public void onNothingSelected(AdapterView<?> arg0){}
              });
    		}
    	}
    	else{//desabilitar
        	oLinearSubcategoria.setVisibility(LinearLayout.GONE);        	
    	}
    }
    
    /**
     * Shows a progress dialog, performs the full cascade from spinnerIdentify with no parent IDs,
     * then dismisses the dialog in the same Runnable.
     */
    private void initFilters(final boolean pMultiSelection, final boolean pForceChoose, final int spinnerIdentify)
    {
    	App.ProgressDialogShow(this,"Aguarde...\nCarregando dados...");
    	runOnUiThread(new Runnable() {
 		  public void run() {
 			updateSpinnersFilter(pMultiSelection, pForceChoose, spinnerIdentify, false,null);
 			App.ProgressDialogDimiss(ActProduto.this);
          }
      });
    }   
    
    /**
     * Returns the codes selected at level 1–4; any other level gives an empty list. An empty list
     * means no restriction, and that is also the result when the chosen item has code 0. The
     * level's list field must already be loaded in multi mode.
     */
    private List<Integer> getFilterIDsForSpinner(boolean pIsMultiSelection, int pSpinnerIdentify){
		List<Integer> vIDs = new ArrayList<Integer>();		

		switch (pSpinnerIdentify){
			case 1://Depto	
				if (pIsMultiSelection){
					List<Integer> vIndices = oSpinnerDeptoMulti.getSelectedPositions();
					// Only the first checked position decides whether a code-0 item is selected.
					// Example: positions [0,3] with item 0 coded 0 give []; positions [2,3] give
					// the codes of items 2 and 3.
					if (oListDeptosFilter.size() > 0 && vIndices.size() > 0){
						if (oListDeptosFilter.get(vIndices.get(0)).getCodigo() != 0) {
							for (int i = 0; i < vIndices.size(); i++) {
								vIDs.add(oListDeptosFilter.get(vIndices.get(i)).getCodigo());
							}
						}
					}
				}
				else{	
					// getSelectedItem is null when the adapter is empty, which counts as no
					// selection.
					DepartamentoProduto oDepto = oSpinnerDepto.getSelectedItem() == null ? null : (DepartamentoProduto)oSpinnerDepto.getSelectedItem();
					if(oDepto != null && oDepto.getCodigo()!=0 ){
						vIDs.add(oDepto.getCodigo());
					}
				}
	
			break;
			case 2://Secoes	
				if (pIsMultiSelection){
					List<Integer> vIndices = oSpinnerSecaoMulti.getSelectedPositions();
					if (oListSecoesFilter.size() > 0 && vIndices.size() > 0){
						if (oListSecoesFilter.get(vIndices.get(0)).getCodigo() != 0) {
							for (int i = 0; i < vIndices.size(); i++) {
								vIDs.add(oListSecoesFilter.get(vIndices.get(i)).getCodigo());
							}
						}
					}
				}
				else{
					SecaoProduto oSecao = oSpinnerSecao.getSelectedItem() == null ? null : (SecaoProduto)oSpinnerSecao.getSelectedItem();
		            if(oSecao != null  && oSecao.getCodigo() != 0){
		                vIDs.add(oSecao.getCodigo());
		            }
				}
			break;
			
			case 3: //Categorias
		    	if(pIsMultiSelection){
		    		List<Integer> vIndices = oSpinnerCategoriaMulti.getSelectedPositions();
		    		if (oListCategoriasFilter.size() > 0 && vIndices.size() > 0){
		    			if (oListCategoriasFilter.get(vIndices.get(0)).getCodigo() != 0){
							for (int i = 0; i < vIndices.size(); i++) {
								vIDs.add(oListCategoriasFilter.get(vIndices.get(i)).getCodigo());
							}
		    			}
		    		}
		    	}
		    	else{
		    		CategoriaProduto oCategoria = oSpinnerCategoria.getSelectedItem() == null ? null : (CategoriaProduto)oSpinnerCategoria.getSelectedItem();
		    		if(oCategoria != null && oCategoria.getCodigo() != 0){
		    			vIDs.add(oCategoria.getCodigo());
		    		}
		    	}
			break;

			case 4: //SubCategorias
		    	if(pIsMultiSelection){
		    		List<Integer> vIndices = oSpinnerSubcategoriaMulti.getSelectedPositions();
		    		if (oListSubcategoriasFilter.size() > 0 && vIndices.size() > 0){
		    			if (oListSubcategoriasFilter.get(vIndices.get(0)).getCodigo() != 0){
							for (int i = 0; i < vIndices.size(); i++) {
								vIDs.add(oListSubcategoriasFilter.get(vIndices.get(i)).getCodigo());
							}
		    			}
		    		}
		    	}
		    	else{
		    		SubcategoriaProduto oSpinnerSubcategoriaSelectedItem = oSpinnerSubcategoria.getSelectedItem() == null ? null : (SubcategoriaProduto)oSpinnerSubcategoria.getSelectedItem();
		            if(oSpinnerSubcategoriaSelectedItem != null  && oSpinnerSubcategoriaSelectedItem.getCodigo() != 0){
		                vIDs.add(oSpinnerSubcategoriaSelectedItem.getCodigo());
		            }
		    	}
			break;
			
		}
		return vIDs;
    }
    
    /**
     * Maps the requested level to the first enabled level at or below it, loads that level from
     * its BLL, fills its spinner, reads the default selection and recurses one level down. Level 5
     * matches no case, which ends the recursion. pListIDs holds the parent level's codes; a null
     * or empty list puts no limit on the child.
     */
    private void updateSpinnersFilter(boolean pIsMultiSelection, boolean pIsForceChoose, int pSpinnerIdentify, boolean loadDataProducts, List<Integer> pListIDs){
    	List<DepartamentoProduto> oListDeptos;
		List<SecaoProduto> oListSecoes;
		List<CategoriaProduto> oListCategorias;
		List<SubcategoriaProduto> oListSubcategorias;
    	List<Integer> vIDs = new ArrayList<Integer>();
    	//preenchendo os demais spinnerFilters, a partir do primeiro filtro habilitado
		if(pSpinnerIdentify == 1){//com deptos
			// Example: request 1 with departments and sections disabled and categories enabled
			// becomes 3; with every level disabled it becomes 5 and nothing loads.
			pSpinnerIdentify = vFilterDeptoEnabled ? 1 : vFilterSecaoEnabled ? 2 : vFilterCategoriaEnabled ? 3 : vFilterSubcategoriaEnabled ? 4 : 5;
		}
		else if(pSpinnerIdentify == 2){//a partir das secoes
			pSpinnerIdentify = vFilterSecaoEnabled ? 2 : vFilterCategoriaEnabled ? 3 : vFilterSubcategoriaEnabled ? 4 : 5;			
		}    		
		else if(pSpinnerIdentify == 3){//a partir das categorias
			// The flag is assigned rather than only set, so when categories are enabled any value
			// left from an earlier pass is cleared before level 3 loads.
			vLoadSubcategoriaParaSecao = !vFilterCategoriaEnabled;
			pSpinnerIdentify = vFilterCategoriaEnabled ? 3 : vFilterSubcategoriaEnabled ? 4 : 5;
		}
    	else if(pSpinnerIdentify == 4){//a partir das subcategorias
    		pSpinnerIdentify = vFilterSubcategoriaEnabled ? 4 : 5;
    	}
    	else
    		pSpinnerIdentify = 5;
    	
    	switch (pSpinnerIdentify){
    	case 1:
				DepartamentosProduto oDeptosBLL = new DepartamentosProduto();
    			oListDeptos = oDeptosBLL.ListarDepartamentos(pIsForceChoose); //com opcao Selecione ou nao
    			// Stored before loadDataSpinner and getFilterIDsForSpinner run, because both the
    			// multi-select position lookup and the search read this field.
    			oListDeptosFilter = oListDeptos;
    			oDeptosBLL.Dispose();
    			// Reset before loadDataSpinner selects position 0, so the listener treats that
    			// selection as unchanged.
    			vLastPosSpinnerDepto = 0;

        		loadDataSpinner(oListDeptos, oSpinnerDeptoMulti, oSpinnerDepto, pIsMultiSelection, pIsForceChoose, oLinearDepto);        		

        		// Right after loading, the default selection is position 0 (setSelection(0) or
        		// setItems with {0}). Children therefore load for the first item, or with an empty
        		// list when that item has code 0.
        		vIDs = getFilterIDsForSpinner(pIsMultiSelection, 1);
        		updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 2, loadDataProducts, vIDs);//Chamar o Filter Seções, passando os códigos dos deptos
    		break;
		case 2:
				SecoesProduto oSecoesBLL = new SecoesProduto();
    			// pListIDs is null when called from initFilters, empty when the parent had nothing
    			// selected, and otherwise holds the parent departments' codes.
    			oListSecoes = oSecoesBLL.ListarSecoesDeptos(pIsForceChoose,pListIDs);
    			oListSecoesFilter = oListSecoes;
    			oSecoesBLL.Dispose();
    			vLastPosSpinnerSecao = 0;

    			loadDataSpinner(oListSecoes, oSpinnerSecaoMulti, oSpinnerSecao, pIsMultiSelection, pIsForceChoose, oLinearSecao);
    			
    			vIDs = getFilterIDsForSpinner(pIsMultiSelection, 2);
    			updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 3, loadDataProducts, vIDs);//Chamar o Filter Categorias, passando os códigos das seções
    		break;
		case 3:
				CategoriasProdutos oCategoriasBLL = new CategoriasProdutos(); 
    			oListCategorias = oCategoriasBLL.Listar(pListIDs, pIsForceChoose);
    			oListCategoriasFilter = oListCategorias;
    			oCategoriasBLL.Dispose();
    			vLastPosSpinnerCategorias = 0;

        		loadDataSpinner(oListCategorias, oSpinnerCategoriaMulti, oSpinnerCategoria, pIsMultiSelection, pIsForceChoose, oLinearCategoria);

    			vIDs = getFilterIDsForSpinner(pIsMultiSelection, 3);
				// Example: categories enabled but the default item has code 0 and sections are
				// enabled, so the section codes are passed down and the flag is set, letting level
				// 4 list subcategories by section.
				if(vIDs.size() == 0 && vFilterSecaoEnabled){
					vIDs = getFilterIDsForSpinner(pIsMultiSelection, 2);//caso nao tenha Categoria, entao, carregar subcategoria pelas secoes tbm
					vLoadSubcategoriaParaSecao = true;
				}
				updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 4, loadDataProducts, vIDs);//Chamar o Filter SubCategorias, passando os códigos das categorias ou das seções
			break;
		case 4:
				SubcategoriasProduto oSubcategoriasBLL = new SubcategoriasProduto(); 
				if(!vLoadSubcategoriaParaSecao)
					oListSubcategorias = oSubcategoriasBLL.ListarSubcategoriaParaCategorias(pListIDs, pIsForceChoose);
				else{
					vLoadSubcategoriaParaSecao = false;
					oListSubcategorias = oSubcategoriasBLL.ListarSubcategoriaParaSecoes(pListIDs, pIsForceChoose);
				}

				// The BLL is disposed right after the query. Which query ran depends on the flag
				// checked just above, which is also cleared when it was set.
				oSubcategoriasBLL.Dispose();
    			oListSubcategoriasFilter = oListSubcategorias;   			
    			vLastPosSpinnerSubcategorias = 0;

    			loadDataSpinner(oListSubcategorias, oSpinnerSubcategoriaMulti, oSpinnerSubcategoria, pIsMultiSelection, pIsForceChoose, oLinearSubcategoria);

    			vIDs = getFilterIDsForSpinner(pIsMultiSelection, 4);
    			// Level 5 has no case, so this call only ends the chain after the subcategory
    			// load.
    			updateSpinnersFilter(pIsMultiSelection, pIsForceChoose, 5, loadDataProducts, vIDs);
			break;
    		}
    	
    }
    
    /**
     * Shows the container and fills the widget of the active mode when the list has items, and
     * hides the container otherwise. Callers pass only enabled levels, whose views were looked up
     * in loadFilters.
     */
    private void loadDataSpinner(List<?> pList, MultiSelectSpinnerFilter pSpinnerMulti, Spinner pSpinner, boolean pIsMultiSelection, boolean pForceChoose, LinearLayout pContainer){
		if (pIsMultiSelection){
			if (pList.size() > 0)
			{
				pContainer.setVisibility(LinearLayout.VISIBLE);
				// With force choose the first item acts as "all" and nothing has to stay checked;
				// without it at least one item must remain checked.
				pSpinnerMulti.setFirtsItemIsAll(pForceChoose);
				pSpinnerMulti.setAtLeastOneChecked(!pForceChoose);
				// Position 0 is checked up front so getFilterIDsForSpinner has a selection to read
				// right after loading.
				pSpinnerMulti.setItems(pList, new int[] { 0 });
	    		
				App.animate(pSpinnerMulti, android.R.anim.fade_in);
			}
			else
			{
				pContainer.setVisibility(LinearLayout.GONE);
				App.animate(pSpinnerMulti, android.R.anim.fade_out);
			}
		}
		else{
			// The adapter is built in both cases; an empty adapter only hides the row and is never
			// attached.
			ArrayAdapter<?> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pList);
    		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		if (spinnerArrayAdapter.getCount() > 0)
    		{
    			pContainer.setVisibility(LinearLayout.VISIBLE);
    			pSpinner.setAdapter(spinnerArrayAdapter);	
    			pSpinner.setSelection(0);//setSelection nao aceita DepartamentoProduto
    			App.animate(pSpinner, android.R.anim.fade_in);
    		}
    		else
    		{
    			pContainer.setVisibility(LinearLayout.GONE);
    			App.animate(pSpinner, android.R.anim.fade_out);
    		}			
		}    	
    }
    
    /**
     * Builds the advanced panel: loads suppliers into their spinner, builds the cascading filters
     * through loadFilters, then shows the panel, its separator and the exclusive checkbox. The
     * flag is set first so a menu toggle never runs this again.
     */
    private void CarregarFiltroAvancado()
    {
		carregouFiltro = true;
		
    	Fornecedores oFornecedoresBLL = new Fornecedores();
        ArrayAdapter<Fornecedor> spinnerArrayAdapterFornecedor = new ArrayAdapter<Fornecedor>(this, android.R.layout.simple_spinner_item, oFornecedoresBLL.ListarFornecedores(true));
        spinnerArrayAdapterFornecedor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFornecedor.setPrompt("Selecione um Fornecedor");
        spinnerFornecedor.setAdapter(spinnerArrayAdapterFornecedor);
        oFornecedoresBLL.Dispose();

        // Runs after the supplier adapter is set; loadFilters looks up the filter views and starts
        // the first cascade.
        loadFilters();
        
		linearLayoutFiltro.setVisibility(LinearLayout.VISIBLE);
		separatorDadosAvancados.setVisibility(View.VISIBLE);
        checkBoxFiltroExclusivo.setVisibility(CheckBox.VISIBLE);
	}
    
    /**
     * Requires a selected region, payment plan and branch; otherwise it shows an alert and opens
     * nothing. With all three present it fills a Produto.Search from the inputs and configuration,
     * stores it in App and opens the listing.
     */
    private void btnPesquisar_onClick(View v){
    	if (spinnerRegiao.getSelectedItem() != null && spinnerPlanoPagto.getSelectedItem() != null && spinnerFilial.getSelectedItem() != null) {
			User usuario;
			Produto.Search oSearchObj;

			oSearchObj = (new Produto()).new Search();
			oSearchObj.setMenuProdutos(true);

			// Text that parses as a long is searched as a product code; parsing fails for anything
			// else, which is searched as upper-cased description. Example: "123" gives code 123,
			// "abc" gives description "ABC".
			if (txtCodOrDescProduto.getText().toString().trim().length() > 0) {
				try {
					oSearchObj.setCodigo(Long.parseLong(txtCodOrDescProduto.getText().toString()));
				} catch (Exception e) {
					oSearchObj.setDescricao(txtCodOrDescProduto.getText().toString().toUpperCase());
				}
			}			

			usuario = App.getUsuario();

			oSearchObj.setFilial(((Filial) spinnerFilial.getSelectedItem()).getCodigo());
			// Wholesale pricing is used when the branch's pricing type is "A".
			oSearchObj.setUsaPrecoAtacado(((Filial) spinnerFilial.getSelectedItem()).getTipoPrecificacao().equals("A"));
			oSearchObj.setIndicePreco((short) ((PlanoPagamento) spinnerPlanoPagto.getSelectedItem()).getIndicePrazo());

			oSearchObj.setRca((short) usuario.getRcaId());
			Representantes oRepresentantesBLL = new Representantes();
			// A new Representantes BLL is opened for each search to read whether this
			// representative is restricted to certain suppliers.
			oSearchObj.setRestringirFornecedores(oRepresentantesBLL.ObterRepresentante((short) usuario.getRcaId()).isReStringeFornecedores());
			oRepresentantesBLL.Dispose();

			oSearchObj.setUtilizaFilialRetira(((Filial) spinnerFilial.getSelectedItem()).isUtilizaEstoqueDepositoFechado());
			oSearchObj.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "BLOQUEIAVENDAESTPENDENTE", false));			

			oSearchObj.setRegiao(((Regiao) spinnerRegiao.getSelectedItem()).getCodigo());

			// The representative is cached in App on first use so later searches reuse it for the
			// distribution code.
			if (App.getRepresentante() == null) {
				Representantes oRepresentanteCacheBLL = new Representantes();
				App.setRepresentante(oRepresentanteCacheBLL.ObterRepresentante((short) usuario.getRcaId()));
				oRepresentanteCacheBLL.Dispose();
			}
			oSearchObj.setCodigoDistribuicao(App.getRepresentante().getCodigoDistribuicao());
			
			oSearchObj.setListarProdPorEmbalagens(this.vListarProdutosPorEmbalagem);
			
			//Filtro avançado
			if (vExibirFiltros || filtroAvancado) {
				// These values reach the search only when advanced filters are always on or
				// toggled on through the menu; otherwise none of them are set.
				oSearchObj.setSomenteProdComEstoque(checkBoxProdutosEstoque.isChecked());
				oSearchObj.setSomenteProdDescQtde(checkBoxProdutosDescQtde.isChecked());
				oSearchObj.setSomenteProdPromocao(checkBoxProdutosPromocao.isChecked());
				oSearchObj.setSomenteProdBrinde(checkBoxProdutosBrinde.isChecked());
				oSearchObj.setSomenteProdMonitorados(checkBoxProdutosMonitorados.isChecked());
				
				oSearchObj.setSomenteProdForaLinha(checkBoxProdutosForaLinha.isChecked());
				oSearchObj.setSomenteProdAcimaGiroMedio(this.vSomenteEstoqueProdutosAcimaGiro);
				
				oSearchObj.setFiltroExclusivo(checkBoxFiltroExclusivo.isChecked());
				
				oSearchObj.setTipoVenda(1);
				Fornecedor oFornecedor = (Fornecedor) spinnerFornecedor.getSelectedItem();
				// Code 0 stands for no supplier chosen, so no supplier filter is set.
				if (oFornecedor.getCodigo() != 0)
					oSearchObj.setFornecedor(oFornecedor.getCodigo());
				
				//loadFilters
				if(oListDeptosFilter != null)
					oSearchObj.setDepartamentoProdutoListIDs(getFilterIDsForSpinner(oSpinnerDeptoMulti.getVisibility() == MultiSelectSpinnerFilter.VISIBLE, 1));
					
				// A non-null list means that level was loaded. The visibility of its multi spinner
				// tells whether to read the multi or the single selection, the same choice
				// loadFilters made from SEARCH_PEDIDO_MULTI.
				if(oListSecoesFilter != null)
					oSearchObj.setSecaoProdutoListIDs(getFilterIDsForSpinner(oSpinnerSecaoMulti.getVisibility() == MultiSelectSpinnerFilter.VISIBLE, 2));
				
				if(oListCategoriasFilter != null)
					oSearchObj.setCategoriaProdutoListIDs(getFilterIDsForSpinner(oSpinnerCategoriaMulti.getVisibility() == MultiSelectSpinnerFilter.VISIBLE, 3));
				
				if(oListSubcategoriasFilter != null)
					oSearchObj.setSubcategoriaProdutoListIDs(getFilterIDsForSpinner(oSpinnerSubcategoriaMulti.getVisibility() == MultiSelectSpinnerFilter.VISIBLE, 4));

				}				
				// Runs for every search that passed the required check, with or without advanced
				// filters. The listing screen gets the search through App, not through the Intent.
				App.setFiltroProdutos(oSearchObj);
				Intent intent = new Intent(this, ActProdutoListagem.class);
				startActivity(intent);

			} else {
				// Shown when any of the three required spinners has no selection, for example
				// because its list came back empty.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Alerta");
				dialog.setMessage("Região de Venda, Filial e Plano de Pagamento são parametros obrigatórios.");
				dialog.setNeutralButton("OK", null);
				dialog.create().show();
			}
    }
    
	@Override
	public void onClick(View v)
	{
		// Only the search button is handled; clicks from any other view are ignored.
		switch(v.getId())
		{
			case R.id.btnPesquisar:
				btnPesquisar_onClick(v);
				break;
		}
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// The toggle menu exists only when advanced filters are not always shown; returning false
    	// keeps the menu from being displayed.
    	if (!vExibirFiltros)
    	{
	    	MenuInflater inflater = getMenuInflater();
	    	
	    	inflater.inflate(R.menu.produto_filtro, menu);
	    	
	    	return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
    	{
	        case R.id.filtro:
	        	// Hiding does not clear the panel's values. They stay in place, and the search
	        	// ignores them while both flags are false.
	        	if (filtroAvancado)
	        	{
	        		item.setTitle("Habilitar opções avançadas");
	        		linearLayoutFiltro.setVisibility(LinearLayout.GONE);
	        		separatorDadosAvancados.setVisibility(View.GONE);
	        		checkBoxFiltroExclusivo.setVisibility(CheckBox.INVISIBLE);
	        	}
	        	else
	        	{
	        		// The first time the panel is opened the supplier list and cascading filters
	        		// are loaded; later openings only show the views again.
	        		if (!carregouFiltro)
	        		{
	        			CarregarFiltroAvancado();
	        		}
	        		
	        		// The title describes the next action, so after showing the panel it offers to
	        		// hide it.
	        		item.setTitle("Desabilitar opções avançadas");
	        		linearLayoutFiltro.setVisibility(LinearLayout.VISIBLE);
	        		separatorDadosAvancados.setVisibility(View.VISIBLE);
	        		checkBoxFiltroExclusivo.setVisibility(CheckBox.VISIBLE);
	        	}
	        	// Flipped after the branch so the test above reads the state from before this
	        	// press.
	        	filtroAvancado = !filtroAvancado;
	            break;
    	}
    	
    	// Returns true for any item, including ids not handled above.
    	return true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	// App data goes into the bundle before the framework saves the view state; onCreate
    	// restores it with App.restoreInstanceData.
    	App.saveInstanceData(savedInstanceState);
    	super.onSaveInstanceState(savedInstanceState);
    }
}
