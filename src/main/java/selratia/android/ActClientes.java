/*
 * Shows the user's client list, filters it by code or by a text field whose meaning is set by a
 * search-mode bitmask, and starts the per-client screens and actions. onCreate reads the
 * permission list and the saved search mode, then CarregarClientes fetches every client on a
 * worker thread and posts back to the UI thread to install the adapter; later searches from
 * PesquisarClientes refill that same adapter. alCliente is replaced by those worker threads and
 * read by the row click handlers. App carries the chosen client, the list filter and saved
 * instance data to other screens. LoadListSearchPermissions must run before LoadSearchMode and
 * onLongClick, which both read its list.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;

/**
 * Handles both the search button click and the long press on the name field, so onClick and
 * onLongClick here only need to tell those two views apart.
 */
public class ActClientes extends ListActivity implements android.view.View.OnClickListener, android.view.View.OnLongClickListener 
{
	/**
	 * Latest result set, reassigned by the worker threads in CarregarClientes and
	 * PesquisarClientes and indexed by position in the row click handlers.
	 */
	private List<Cliente> alCliente = null; 
	/**
	 * Created only inside CarregarClientes's posted runnable, so PesquisarClientes can refill it
	 * only after that first load has finished.
	 */
	private ClienteAdapter adapterCliente; 
	private EditText txtCodigoCliente = null;
	private EditText txtNomeCliente = null;
	private ImageButton btnPesquisar = null;
	/**
	 * The activity itself, cast back to Activity wherever a progress dialog or adapter needs one.
	 */
	private Context context = this;
	/**
	 * Built when the activity is constructed, on the main thread, so runnables posted from worker
	 * threads run on the UI thread where views and dialogs may be touched.
	 */
	private Handler handler = new Handler();
	private static final String EMPTY_STRING = "";
	/**
	 * When true, searches are limited to today's route; toggled from the options menu and
	 * forwarded as ROTEIRO_ATUAL to the summary and map screens.
	 */
	private boolean roteiroAtual = false;
	/**
	 * Set by PesquisarClientes to record whether the last search used the code field and the name
	 * field, so each focus listener can clear the other field when only one kind was used.
	 */
	private boolean vPesqCodigo;
	private boolean vPesqDescricao;
	/**
	 * Access flags read in onCreate from the user's grants; they stay false when no user is
	 * loaded.
	 */
	private boolean vHabilitarAcessoCarteira;
	private boolean vHabilitarEdicaoCliente;
	private boolean vHabilitarCriacaoVisita;
	private boolean vNecessitaPermissaoCriacaoVisita = false;
	/**
	 * Error text from the last ad hoc visit attempt; empty means success, and it is reset to empty
	 * after an error is shown.
	 */
	private String vResultVisitaAvulsa = EMPTY_STRING;
	/**
	 * True only when the configuration string LIST_CLI_RAMOATIVIDADE is exactly "S".
	 */
	private boolean isDisplayRamoAtividade = false;
	/**
	 * Bitmask from the search-mode dialog: 1 turns on the wildcard, 2 razão social, 4 nome
	 * fantasia, 8 município, 16 CNPJ/CPF, 32 bairro. Example: 5 means wildcard plus nome fantasia.
	 */
	private int vModoPesquisa;
	/**
	 * Positions of the '1' digits in the six-digit binary form of OPCOESPESQUISACLIENTE, filled by
	 * LoadListSearchPermissions.
	 */
	private List<Integer> vListSearchModesPermissions;
		
	/**
	 * Restores App data first so a recreated activity can still find its user. Without a user it
	 * only shows a message whose OK button finishes the activity, leaving the views unwired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	 	 
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.clientes);
		User usuario = App.getUsuario();
		if(usuario == null)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage("Nenhum cliente encontrado para ser carregado. Repita a operação.");
			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					}
			});
			dialog.create().show();
		}
		else
		{
			txtCodigoCliente = (EditText)findViewById(R.id.txtCodCliente);
			txtNomeCliente = (EditText)findViewById(R.id.txtNomeCliente);
			btnPesquisar = (ImageButton)findViewById(R.id.BtnPesquisarCliente);
			
			// A long press on the name field opens the search-mode dialog in onLongClick.
			txtNomeCliente.setOnLongClickListener(this);
			// If the last search used only the name, focusing the code field clears the name so
			// the next search does not combine both.
			txtCodigoCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
			    public void onFocusChange(View v, boolean hasFocus) 
			    {
					if(vPesqDescricao && !vPesqCodigo)
						txtNomeCliente.setText(EMPTY_STRING);
				}	
			});
			txtNomeCliente.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
			    {
					if(!vPesqDescricao && vPesqCodigo)
						txtCodigoCliente.setText(EMPTY_STRING);
				}
			});
			
			btnPesquisar.setOnClickListener(this);
			
			// Must run before the index check below and before LoadSearchMode, which both read the
			// list. Index 5 is the last binary digit, the bit with value 1.
			LoadListSearchPermissions();
			
			/* Propriedade para definir se estará disponível ao usuário a pesquisa pelo Código do Cliente */
			if(!vListSearchModesPermissions.contains(5))
				txtCodigoCliente.setVisibility(View.GONE);
		
			// Mode 0 is MODE_PRIVATE. A missing ClientSearchMode falls back to 2, razão social
			// without wildcard.
			SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
		    if(settings != null)
		    	LoadSearchMode(settings.getInt("ClientSearchMode", 2));
		    
		    isDisplayRamoAtividade  = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_CLI_RAMOATIVIDADE", "N").equals("S");
			
			// Runs on a worker thread, so the permission flags below are set while the list is
			// still loading; they are read only later, by the menu and the long-press handlers.
			CarregarClientes();
			
			vHabilitarAcessoCarteira = usuario.CheckIfAccessIsGranted(201, 1);
			vHabilitarEdicaoCliente = usuario.CheckIfAccessIsGranted(201, 3);
			vHabilitarCriacaoVisita = usuario.CheckIfAccessIsGranted(202, 6);
			vNecessitaPermissaoCriacaoVisita = usuario.CheckIfAccessIsGranted(202, 7);
		}
	}
	
	/**
	 * The portfolio management item is enabled only when access 201/1 was granted in onCreate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.cliente, menu);
        MenuItem mnuGerenciarCarteira = menu.findItem(R.id.gerenciar_carteira); 
        mnuGerenciarCarteira.setEnabled(vHabilitarAcessoCarteira);
		return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean retorno = true;
        switch(item.getItemId())
        {
	         case R.id.roteiro:
	        	 AbrirRoteiro();
	             break;
         	 case R.id.resumo_carteira:
         		 AbrirResumo();
         		 break;
         	 case R.id.gerenciar_carteira:
         		 AbrirCadastroCliente();
         		 break;
         	 case R.id.mostrar_mapa:
         		 AbrirMapas();
         		 break;
         	 // The title shows what the next tap will do. Turning the route filter on runs a
         	 // filtered search that also keeps any typed code or name. Turning it off reloads
         	 // every client through CarregarClientes, whose fresh filter has no route restriction.
         	 case R.id.roteiro_atual:
	        	roteiroAtual = !roteiroAtual;
	        	if(roteiroAtual)
	        	{
	        		item.setTitle("Todos Clientes");
	        		item.setIcon(R.drawable.ic_menu_todosclientes);
	        		PesquisarClientes();
	        	}
	        	else
	        	{
	        		item.setTitle("Roteiro Hoje");
	        		item.setIcon(R.drawable.ic_menu_roteirohoje);
	        		CarregarClientes();
	        	}
        	    break;
             // Unhandled items fall through to the framework, and its result is returned instead
             // of true.
             default:
                 retorno = super.onOptionsItemSelected(item);
                 break;
         }
         return retorno;
    }
	
	/* ###################################################################
         RESPOSTAS DOS INTENTS RETORNADAS PARA ESTA FORM
       #################################################################### */	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request code 7 is handled, the authorization screen started by GerarVisitaAvulsa.
		// Results for codes 0 and 2 are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 7:
			{
				if (resultCode == Activity.RESULT_OK)
				{ 
					// RECID carries the client code back from the authorization screen; -1 is the
					// default when it is absent, and then no visit is generated.
					int vCodigoCliente = data.getIntExtra("RECID", -1);
					if(vCodigoCliente != -1)
					{
						GerarVisitaAvulsaWork(vCodigoCliente);
					}
				}
				break;
			}
		}
	}
	
	/* ###################################################################
        ABRIR OS DETALHES DO CLIENTE
      #################################################################### */
	private void AbrirCliente(int CodCliente, boolean pIniciarNovoPedido)
	{
		// Loads the client without the flag that EditarCliente passes as true. A null result is
		// turned into a BLLGeneralException so that both failures share the error dialog below.
		Clientes oClientesBLL = new Clientes();
		try
		{
			Cliente oClient = oClientesBLL.CarregarCliente(CodCliente, false);
			if(oClient == null)
				throw new BLLGeneralException("Problemas ao selecionar o cliente");
			// The details screen reads the selected client from App rather than from the intent.
			App.setCliente(oClient);
			Intent newIntent = new Intent(getApplicationContext(), ActClientesDetalhes.class);
			if(pIniciarNovoPedido)
				newIntent.putExtra("NOVO_PEDIDO", true);
			startActivityForResult(newIntent, 0);
		} 
		catch (BLLGeneralException e) 
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Erro");
			dialog.setMessage(e.getMessage());
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
			// Clears the shared client so no later screen picks up a stale selection after a
			// failed load.
			App.setCliente(null);
			return;
		}
		finally
		{
			// Runs on both the success path and the error path, including the early return in the
			// catch block.
			oClientesBLL.Dispose();
		}
	}
	
	/* ###################################################################
        ABRIR FORM PARA EDIÇÃO DE CLIENTE
      #################################################################### */
	private void EditarCliente(int pCodigo) throws BLLGeneralException
	{
		// Loads the client with the flag set to true and hands it to the portfolio form through
		// App. A BLLGeneralException from loading propagates to the long-press handler, which
		// shows it.
		Clientes oClientesBLL = new Clientes();
		Cliente oCliente = oClientesBLL.CarregarCliente(pCodigo, true);
		oClientesBLL.Dispose();
		App.setCliente(oCliente);
		Intent newIntent = new Intent(this, ActClientesCarteiraCadastro.class);
		// tipoOperacao 1 opens the portfolio form in edit mode.
		newIntent.putExtra("tipoOperacao", 1);
		startActivity(newIntent);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnPesquisar)
			PesquisarClientes();
	}

	/* ###################################################################
        MARCAR O CLIENTE COMO NÃO COMPRADOR
      #################################################################### */	
	private void JustificarMotivoNaoVenda(final int pCodCli) throws Exception
	{
		// Allowed only for clients on today's route. Otherwise it throws an Exception whose
		// message the caller shows in an error dialog.
		Clientes oClientesBLL = new Clientes();
		boolean vIsClientePertenceRoteiro = oClientesBLL.VerificaClientePertenceRoteiro(pCodCli);
		oClientesBLL.Dispose();
		if(!vIsClientePertenceRoteiro)
		{
			throw new Exception("O cliente selecionado não faz parte do roteiro de hoje!");
		}
		else
		{
			AlertDialog.Builder builderQuestion = new AlertDialog.Builder(this);
			builderQuestion.setTitle("Justificar não Venda");
			builderQuestion.setMessage("Deseja justificar motivo de não venda do antendimento selecionado?");
			builderQuestion.setCancelable(true);
			builderQuestion.setIcon(android.R.drawable.ic_dialog_info);
			builderQuestion.setNegativeButton("Não", null);
			builderQuestion.setPositiveButton("Sim", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) 
				{
					Intent intent = new Intent(ActClientes.this, ActClientesJustificaNaoCompra.class);
					intent.putExtra("CODCLI", pCodCli);
					// Request code 2 is not handled in onActivityResult, so this screen's result
					// is ignored.
					startActivityForResult(intent, 2);
				}
			});
			AlertDialog alert = builderQuestion.create();
			alert.show();
		}
	}
	
	/**
	 * Does the visit creation on a worker thread behind a progress dialog, then posts back to the
	 * UI thread to close it and report the result. The outcome crosses threads through
	 * vResultVisitaAvulsa.
	 */
	private void GerarVisitaAvulsaWork(final int pCodCli)
	{
		App.ProgressDialogShow((Activity)context, "Gerando visita avulsa. Aguarde...");
		new Thread()
		{
			public void run()
			{
				Clientes oClientesBLL = new Clientes();
				try
				{
					oClientesBLL.GerarVisitaAvulsa(pCodCli);
				}
				catch(BLLGeneralException ex)
				{
					// Only a BLLGeneralException is caught here; its message makes the UI step
					// below report an error rather than success.
					vResultVisitaAvulsa = ex.getMessage();
				}
				finally
				{
					oClientesBLL.Dispose();
				}
				
				handler.post(new Runnable(){
					public void run() 
					{
						App.ProgressDialogDimiss(ActClientes.this);
						AlertDialog.Builder dialog = new AlertDialog.Builder(ActClientes.this);
						dialog.setNeutralButton("OK", null);
						if(vResultVisitaAvulsa.equals(EMPTY_STRING))
						{
							dialog.setIcon(android.R.drawable.ic_dialog_info);
							dialog.setTitle("Sucesso");
							dialog.setMessage("Visita avulsa gerada com sucesso para este cliente!");
						}
						else
						{
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(vResultVisitaAvulsa);
							// Reset so the next run starts from the success state.
							vResultVisitaAvulsa = EMPTY_STRING;
						}
						dialog.create().show();
						
					}
				});
			}
		}.start();
	}
	
	
	/* ###################################################################
        GERAR VISITA AVULSA PARA O CLIENTE
      #################################################################### */	
	private void GerarVisitaAvulsa(final int pCodCli) throws Exception
	{
		// The reverse test of JustificarMotivoNaoVenda: an ad hoc visit is allowed only for a
		// client not already on today's route.
		Clientes oClientesBLL = new Clientes();
		boolean vIsClientePertenceRoteiroHoje = oClientesBLL.VerificaClientePertenceRoteiro(pCodCli);
		oClientesBLL.Dispose();
		if(vIsClientePertenceRoteiroHoje)
		{
			throw new Exception("Já existe uma visita agendada para o cliente selecionado!");
		}
		else
		{
			// When access 202/7 is not granted, the user only confirms and the visit is created at
			// once.
			if(!vNecessitaPermissaoCriacaoVisita)
			{
				AlertDialog.Builder builderQuestion = new AlertDialog.Builder(this);
				builderQuestion.setMessage("Deseja gerar uma visita avulsa para o cliente selecionado?");
				builderQuestion.setCancelable(false);
				builderQuestion.setIcon(android.R.drawable.ic_dialog_alert);
				builderQuestion.setNegativeButton("Não", null);
				builderQuestion.setPositiveButton("Sim", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) 
					{
						GerarVisitaAvulsaWork(pCodCli);
					}
				});
				AlertDialog alert = builderQuestion.create();
				alert.show();
			}
			else 
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Atenção");
				dialog.setCancelable(false);
				dialog.setMessage("Deseja entrar em contato com a empresa, solicitando autorização para antecipação desse atendimento?");
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// TIPO 0 and RECID go to the authorization screen. Its OK result comes
						// back to onActivityResult under request code 7, which then creates the
						// visit.
						Intent intent = new Intent(ActClientes.this, ActFerramentasDesbloqueioVisita.class);
						intent.putExtra("TIPO", 0);
						intent.putExtra("RECID", pCodCli);
						ActClientes.this.startActivityForResult(intent, 7);
					}
				});
				dialog.setNegativeButton("Não", null);
				dialog.show();
			}
		}
	}
	
	/* ###################################################################
        PESQUISA POR CODIGO E/OU DESCRIÇÃO
      #################################################################### */
	private void PesquisarClientes()
	{
		// Both flags are reset first so they describe only this search, which the focus listeners
		// rely on.
		vPesqDescricao = false;
		vPesqCodigo = false;
		final Cliente.Search oFiltro = (new Cliente()).new Search();
		if(txtCodigoCliente.getText().toString().trim().length() > 0) 
		{
			oFiltro.setCodigo(Integer.parseInt(txtCodigoCliente.getText().toString()));
			vPesqCodigo = true;
		}
		if(txtNomeCliente.getText().toString().trim().length() > 0)
		{
			// The name is lowercased before it goes into the filter.
			oFiltro.setCliente(txtNomeCliente.getText().toString().toLowerCase());
			vPesqDescricao = true;
		}
		oFiltro.setSomenteRoteiro(roteiroAtual);
		oFiltro.setModoPesquisa(vModoPesquisa);
		oFiltro.setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true)); 
		// Bit 1 of the mode turns on the wildcard. Example: mode 5 is binary 101, so 5 & 1 = 1 and
		// the wildcard is used.
		oFiltro.setUtilizaCuringa((vModoPesquisa & 1) == 1);
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		// The query runs off the UI thread; only the posted runnable touches views.
		new Thread()
		{
			public void run()
			{
				Clientes oClientesBLL = new Clientes();
				alCliente = oClientesBLL.ListarClientes(oFiltro);
				oClientesBLL.Dispose();
				handler.post(new Runnable(){
					public void run() 
					{
						// Refills the existing adapter instead of creating one, so it requires
						// CarregarClientes to have run first.
						adapterCliente.cleanAndAddAll(alCliente);
						App.ProgressDialogDimiss((Activity)context);
						App.HideSoftKeyboard(btnPesquisar);
						txtCodigoCliente.clearFocus();
						txtNomeCliente.clearFocus();
						// Moves the list back to its first row for the new result set.
						getListView().setSelection(0);
					}
				});
			}
		}.start();
	}
	
	/* ###################################################################
        CARREGAR CLIENTES
      #################################################################### */
	private void CarregarClientes()
	{
		// Unlike PesquisarClientes, this keeps its filter in App, where other screens can reach
		// it. The filter has no code, name, route or wildcard setting, so every client allowed by
		// the mode and the blocked-client setting is listed.
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		new Thread()
		{
			public void run()
			{
				App.setFiltroClientes((new Cliente()).new Search());
				App.getFiltroClientes().setModoPesquisa(vModoPesquisa);
				App.getFiltroClientes().setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true)); 
				Clientes oClientesBLL = new Clientes();
				alCliente = oClientesBLL.ListarClientes(App.getFiltroClientes());
				oClientesBLL.Dispose();
				handler.post(new Runnable(){
					public void run() 
					{
						// A new adapter is built and installed on each full reload. This is the
						// only place adapterCliente is assigned.
						adapterCliente = new ClienteAdapter((Activity)context, R.layout.clientes_listagem_row, alCliente);
				        setListAdapter(adapterCliente);
						App.ProgressDialogDimiss((Activity)context);
					}
				});
			}
		}.start();
	}
	
	/* ###################################################################
        ABRIR ROTEIRO DO CLIENTE
      #################################################################### */
	private void AbrirRoteiro()
	{
		Intent newIntent = new Intent(this, ActClientesRoteiroVisita.class);
		startActivity(newIntent);
	}
	
	/* ###################################################################
        ABRIR O RESUMO DA CARTEIRA
      #################################################################### */
	private void AbrirResumo()
	{
		Intent newIntent = new Intent(this, ActClientesResumo.class);
		// Passes the route toggle so the summary matches the list's current scope.
		newIntent.putExtra("ROTEIRO_ATUAL", roteiroAtual);
		startActivity(newIntent);
	}
	
	/* ###################################################################
        ABRIR O MAPA DE CLIENTES
      #################################################################### */
	private void AbrirMapas()
	{
		Intent newIntent = new Intent(this, ActClientesMapa.class);
		newIntent.putExtra("ROTEIRO_ATUAL", roteiroAtual);
		startActivity(newIntent);
	}
	/* ###################################################################
    GERENCIAR A CARTEIRA
  #################################################################### */
	private void AbrirCadastroCliente()
	{
		Intent newIntent = new Intent(this, ActClientesCarteira.class);
		startActivity(newIntent);
	}
	
	private class ClienteAdapter extends ArrayAdapterMaxima<Cliente>
	{
		public ClienteAdapter(Context context, int textViewResourceId, List<Cliente> items) 
		{
			super(context, textViewResourceId, items);
		}
		 
		/**
		 * Reuses the recycled row when one is given, and inflates a new one otherwise. Click
		 * listeners are attached on each call, so they always refer to the current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_listagem_row, null);
			}
			final Cliente oCliente = items.get(position);
			
			TextView txtCodigo = (TextView) v.findViewById(R.id.txtClienteCodigo);
			TextView txtNome = (TextView) v.findViewById(R.id.txtClienteNome);
			ImageView imgPositivado = (ImageView) v.findViewById(R.id.imgPositivado);
			
			LinearLayout linearRamoAtividade = (LinearLayout) v.findViewById(R.id.linearRamoAtividade);
			
			// The activity row is shown only when the setting is on and the client has an
			// activity. An empty description is shown as "---".
			if(linearRamoAtividade != null )
			{
				if(isDisplayRamoAtividade && oCliente.getRamoAtividade() != null)
				{ 
					String vDescRamoAtiv = oCliente.getRamoAtividade().getDescricao();
					TextView view = (TextView) v.findViewById(R.id.txtRamoAtividade);
					view.setText(vDescRamoAtiv.equals(EMPTY_STRING) ? "---" :vDescRamoAtiv);
				}
				else
					linearRamoAtividade.setVisibility(View.GONE);
			}
			
            // Blocked clients are drawn in red and all others in white.
            if(oCliente.isBloqueado())
            {
            	txtCodigo.setTextColor(Color.RED);
       		 	txtNome.setTextColor(Color.RED);
            }
            else
            {
            	txtCodigo.setTextColor(Color.WHITE);
       		 	txtNome.setTextColor(Color.WHITE);
            }
            
            if (txtCodigo != null){
            	// %,d adds the default locale's grouping separators. Example: 12345 becomes
            	// "12,345" under an English locale.
            	txtCodigo.setText(String.format("%,d", oCliente.getCodigo()));                            
            }            
            if(txtNome != null){
                 txtNome.setText(oCliente.getNome());
            }
            
            // INVISIBLE keeps the icon's space, so rows stay aligned whether or not the client is
            // marked.
            if(oCliente.isPositivado())
            	imgPositivado.setVisibility(View.VISIBLE);
            else
            	imgPositivado.setVisibility(View.INVISIBLE);
            
            // A tap opens the client details without starting a new order.
            v.setOnClickListener(new View.OnClickListener() {
			 
                 public void onClick(View v) {
                	AbrirCliente(alCliente.get(position).getCodigo(), false);
                 }
            });
            
            // Builds the option list in a fixed order. The index passed to the switch below
            // depends on which options were added. Example: with editing off and visit creation
            // on, the list is "Novo Pedido", "Justificar Visita", "Gerar Visita Avulsa", so
            // tapping index 2 runs GerarVisitaAvulsa.
            v.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					List<String> oListOpcoes = new ArrayList<String>();
				    oListOpcoes.add("Novo Pedido");
					oListOpcoes.add("Justificar Visita");
					if(vHabilitarEdicaoCliente)
						oListOpcoes.add("Editar Cliente");
					if(vHabilitarCriacaoVisita)
						oListOpcoes.add("Gerar Visita Avulsa");

					String[] mOpcoes = new String[oListOpcoes.size()];
					oListOpcoes.toArray(mOpcoes);
				    AlertDialog.Builder builder = new AlertDialog.Builder(ActClientes.this);
				    builder.setTitle("Selecione uma Opção:");
				    builder.setItems(mOpcoes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) 
				           {
				        	   switch (which) {
					               case 0:
					                   // Same as a row tap, but sets NOVO_PEDIDO so the details
					                   // screen is opened for a new order.
					                   AbrirCliente(alCliente.get(position).getCodigo(), true);
					            	   break;
					               case 1:
					            	   try {
										// Any Exception from the route check is shown as an error
										// dialog.
										JustificarMotivoNaoVenda(oCliente.getCodigo());
									} catch (Exception e) {
										AlertDialog.Builder dialog1 = new AlertDialog.Builder(ActClientes.this);
						           		dialog1.setNeutralButton("OK", null);
						           		dialog1.setIcon(android.R.drawable.ic_dialog_alert);
						           		dialog1.setTitle("Erro");
						           		dialog1.setMessage(e.getMessage());
						           		dialog1.create().show();
									} 
			            	   		break;
					               case 2:
					            	   // A terceira opção é "Editar Cliente" quando permitido; senão, "Gerar Visita Avulsa"
					            	   if(vHabilitarEdicaoCliente)
					            	   {
							               AlertDialog.Builder builderQuestion = new AlertDialog.Builder(ActClientes.this);
							               builderQuestion.setMessage("Deseja editar o cliente selecionado?")
							               .setCancelable(false)
							               .setIcon(android.R.drawable.ic_dialog_alert)
							               .setNegativeButton("Não", null)
							               .setPositiveButton("Sim", new DialogInterface.OnClickListener(){
							           			public void onClick(DialogInterface dialog, int id) 
							           			{
							           				try 
							           				{
														EditarCliente(alCliente.get(position).getCodigo());
													} 
							           				catch (BLLGeneralException e) {
							           					AlertDialog.Builder dialog1 = new AlertDialog.Builder(ActClientes.this);
							        					dialog1.setIcon(android.R.drawable.ic_dialog_alert);
							        					dialog1.setTitle("Erro");
							        					dialog1.setMessage(e.getMessage());
							        					dialog1.setNeutralButton("OK", null);
							        					dialog1.create().show();
													}
							           			}
							           		});
							           		AlertDialog alert = builderQuestion.create();
							           		alert.show();
					            	   }
					            	   else if(vHabilitarCriacaoVisita)
					            	   {
					            		   try 
					            		   {
												GerarVisitaAvulsa(oCliente.getCodigo());
										   } 
					            		   catch (Exception e) {
					            			   AlertDialog.Builder dialog1 = new AlertDialog.Builder(ActClientes.this);
							           		   dialog1.setNeutralButton("OK", null);
							           		   dialog1.setIcon(android.R.drawable.ic_dialog_alert);
							           		   dialog1.setTitle("Erro");
							           		   dialog1.setMessage(e.getMessage());
							           		   dialog1.create().show();
										   }
					            	   }
					            	   break;
					               case 3:
					            	   // Index 3 exists only when both editing and visit creation
					            	   // are allowed, so it is always "Gerar Visita Avulsa".
					            	   if(vHabilitarCriacaoVisita)
					            	   {
					            		   try 
					            		   {
												GerarVisitaAvulsa(oCliente.getCodigo());
										   } 
					            		   catch (Exception e) {
					            			   AlertDialog.Builder dialog1 = new AlertDialog.Builder(ActClientes.this);
							           		   dialog1.setNeutralButton("OK", null);
							           		   dialog1.setIcon(android.R.drawable.ic_dialog_alert);
							           		   dialog1.setTitle("Erro");
							           		   dialog1.setMessage(e.getMessage());
							           		   dialog1.create().show();
										   }
					            	   }
				            	       break;
				        	   	}
				           }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
					return true;
				}
            });
            return v;
       }
	}
	
	/**
	 * Sets the name field's hint from the first bit found, in the order 2, 4, 8, 16, 32. That bit
	 * is mapped to a code checked against the permission list. When no text-mode bit is set, for
	 * example in mode 0 or 1, the code stays 0.
	 */
	protected void LoadSearchMode(int vSelectedSearchMode) {
		
		vModoPesquisa = vSelectedSearchMode;
		int vMode = 0;
	    
	    // Example: mode 6 has both bits 2 and 4, but this branch is tested first, so the hint
	    // becomes "Razão Social" with code 1.
	    if((vModoPesquisa & 2) == 2)
	    {
            txtNomeCliente.setHint("Razão Social");
            vMode = 1;
	    }
	    else if((vModoPesquisa & 4) == 4)
	    {
            txtNomeCliente.setHint("Nome Fantasia");
            vMode = 2;
	    }
	    else if((vModoPesquisa & 8) == 8)
	    {
            txtNomeCliente.setHint("Município");
            vMode = 4;
	    }
	    else if((vModoPesquisa & 16) == 16)
	    {
            txtNomeCliente.setHint("CNPJ / CPF");
            vMode = 3;
	    }	    
	    else if((vModoPesquisa & 32) == 32)
	    {
            txtNomeCliente.setHint("Bairro");
            vMode = 5;
	    } 
	    
	    /*Validando para qualquer permissão mal configurada para o modo de pesquisa, se é válida, caso não seja, aplicando a razão social*/
	    if (!vListSearchModesPermissions.contains(vMode)) {
	    	
	    	txtNomeCliente.setHint("Razão Social");
            // Falls back to 2 and drops any wildcard bit. Example: mode 5 becomes 2.
            vModoPesquisa = 2;
	    	
	    	// Saves the fallback so the next start does not apply the same rejected mode again.
	    	SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
		      SharedPreferences.Editor editor = settings.edit();
		      editor.putInt("ClientSearchMode", 2);
		      editor.commit();
		}
	}
	
	/**
	 * Rebuilds the list on each call. The position of every '1' in the binary text is added,
	 * rightmost first.
	 */
	private void LoadListSearchPermissions() {
		
		vListSearchModesPermissions = new ArrayList<Integer>(); 
		
		// When the setting is absent, 63 is used, binary 111111, which gives positions 5 down to
		// 0.
		String vOpcoesPesquisaClientes = Integer.toBinaryString(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "OPCOESPESQUISACLIENTE", 63));
		// Left-pads with zeros to six digits so positions line up. Example: 34 is "100010", giving
		// positions 4 and 0. A value above 63 has more than six digits, which shifts every
		// position.
		vOpcoesPesquisaClientes = String.format("%6s", vOpcoesPesquisaClientes).replace(' ', '0');
		for (int i = vOpcoesPesquisaClientes.length() - 1; i >= 0; i--)
		{
			if(vOpcoesPesquisaClientes.charAt(i) == '1')
				vListSearchModesPermissions.add(i);
		}
	}

	/**
	 * Opens the search-mode dialog. Each radio button is hidden when its position is missing from
	 * the permission list, and checked otherwise according to its bit in the current mode.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.clientes_modo_pesquisa);
        dialog.setTitle("Modo de Pesquisa");
        dialog.setCancelable(true);
        Button btnOk = (Button) dialog.findViewById(R.id.buttonOK);
        final CheckBox chkCuringa = (CheckBox) dialog.findViewById(R.id.chkUtilizaCuringa);
        
        final RadioButton rbRazaoSocial = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaRazaoSocial);
        final RadioButton rbFantasia = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaFantasia);
        final RadioButton rbPraca = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaPraca);
        final RadioButton rbCNPJ = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCNPJ);
        final RadioButton rbBairro = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaBairro);
        
        // Position 0, the leftmost of the six digits, controls bairro; positions 1 to 4 below
        // control praça, CNPJ, fantasia and razão social.
        if (!vListSearchModesPermissions.contains(0)) {
        	rbBairro.setVisibility(View.GONE);
		}
		else
			rbBairro.setChecked((vModoPesquisa & 32) == 32);        
        
        if (!vListSearchModesPermissions.contains(1)) {
        	rbPraca.setVisibility(View.GONE);
		}
		else
			rbPraca.setChecked((vModoPesquisa & 8) == 8);
		
        if (!vListSearchModesPermissions.contains(2)) {
        	rbCNPJ.setVisibility(View.GONE);
		}
		else
			rbCNPJ.setChecked((vModoPesquisa & 16) == 16);
        
        if (!vListSearchModesPermissions.contains(3)) {
        	rbFantasia.setVisibility(View.GONE);
		}
		else
			rbFantasia.setChecked((vModoPesquisa & 4) == 4);											
		
        if (!vListSearchModesPermissions.contains(4)) {
			rbRazaoSocial.setVisibility(View.GONE);
		}
		else
			rbRazaoSocial.setChecked((vModoPesquisa & 2) == 2);
        
        // The wildcard box shows bit 1 of the current mode.
        chkCuringa.setChecked((vModoPesquisa & 1) == 1);
        
        btnOk.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View v) {
     		   // Rebuilds the mask from the dialog. Example: wildcard checked plus nome fantasia
     		   // gives 1 | 4 = 5.
     		   int vSelectedSearchMode = 0;
     		   if(chkCuringa.isChecked())
     			   vSelectedSearchMode |= 1;
     		   if(rbRazaoSocial.isChecked())
     			   vSelectedSearchMode |= 2;
     		   if(rbFantasia.isChecked())
     			   vSelectedSearchMode |= 4;
     		   if(rbPraca.isChecked())
     			   vSelectedSearchMode |= 8;
     		   if(rbCNPJ.isChecked())
     			   vSelectedSearchMode |= 16;
     		  if(rbBairro.isChecked())
    			   vSelectedSearchMode |= 32;  
     		   // The chosen mode is saved before LoadSearchMode, which may overwrite it with 2 if
     		   // the mode is not permitted.
     		   SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    		      SharedPreferences.Editor editor = settings.edit();
    		      editor.putInt("ClientSearchMode", vSelectedSearchMode);
    		      editor.commit();
     		   LoadSearchMode(vSelectedSearchMode);
     		   // Searches again right away with the new mode and the current field contents.
     		   PesquisarClientes();
     		   dialog.dismiss();
     	   }
        });        
        dialog.show();
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// App saves its data before the framework does its own state saving; onCreate restores it
		// through App.restoreInstanceData.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
}
