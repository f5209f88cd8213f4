/*
 * Runs the life of a sales order from one Android activity: starting a new order after a chain of
 * client checks, saving it as an order, quote or quotation after a chain of user confirmations,
 * cancelling it, and recording a client checkout. Starting runs IniciarPedidoTask in the
 * background; a failing check cancels the task with a bit code, onCancelled shows a dialog, and a
 * "Sim" answer reruns the task with that bit ORed into the mask so the check is skipped. Saving
 * follows the same pattern in SalvarDados. Processar ORs each confirmed bit into a mask, validar
 * opens the first step still missing, and each step calls Processar again with its bit until
 * SalvarDadosTask can persist the order. State is shared through App statics (current order,
 * client, location) and through instance fields such as tipoProcessamento, broker, vConfirmacoesAt
 * and vCurrentConfirm. Those fields let continuarProcessoAfterGPSEnabled resume whichever flow
 * sent the user to the GPS settings.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.DialogUtil;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.R;
import selratia.android.BLL.Brindes;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.SecoesProduto;
import selratia.android.BLL.Titulos;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Endereco;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Titulo;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Entity.produto.Search;
import selratia.android.Exceptions.ConfirmationRequestedException;
import selratia.android.Jornada.Util;
import selratia.android.activities.ActClientesMapa;
import selratia.android.activities.ActFerramentasDesbloqueio;
import selratia.android.activities.ActPedido;

/**
 * Bound to one activity, which hosts every dialog and is finished when the order ends. Most
 * behaviour flags are read once in the constructor, so configuration changes made later are not
 * seen by an existing instance.
 */
public class UtilitiesManipulacaoPedido {
	
	/**
	 * Notified by fireTipoProcessamentoPedidoAlteradoEvent once carregarAlertasInicial has applied
	 * the processing mode and, for mode 'R', the region. Listeners can then rebuild whatever
	 * depends on those settings.
	 */
	public interface TipoProcessamentoPedidoAlteradoEventListener extends EventListener {
		void InitialConfigFinished();
	}
	
	private Activity oCurrentActivity;
    /**
     * Either 'T' or 'R', chosen in iniciarCriacaoAssincronaPedido and passed to the BLL when the
     * order is created. It stays at the char default until that method assigns it.
     */
    private char tipoProcessamento;

    /**
     * 1 = order, 2 = quote, 3 = quotation. Set by the Salvar* methods and passed to every
     * SalvarDados built inside dialog callbacks, so a save keeps the kind it started with.
     */
    int vTipoDadosASalvar;
    /**
     * Inverse of Pedidos.verificarAceitaVendaClienteBloqueado. It picks the blocked-client message
     * and decides whether case 8 of IniciarPedidoTask offers to continue.
     */
    boolean vBloqConfecPedClienteBloq = false;
    /**
     * Read once from Pedidos. It only matters for broker orders, where it decides whether the
     * block checks run at all.
     */
    boolean validaBloqueioLimiteCreditoClienteBroker = true;
    /**
     * True only for a broker order whose credit-limit block is validated. When broker is true and
     * this is false, the client and principal-client block checks are skipped entirely.
     */
    boolean vendaBrokerComValidacaoBloqueioLimite = false;
    boolean vPermiteOrcarClientBloq = false;
    /**
     * From GPS_TRACKING_ENABLED. Together with CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE it gates
     * the question about updating the client's coordinates.
     */
    boolean vGeolocaitionFunctionEnable = false;
    /**
     * Derived in the constructor from the two title flags below and their matching configuration
     * switches. It triggers the bit-128 title alert when an order is started.
     */
    boolean vAlertClienteTitulosPendentes = false;
    boolean vPossuiTitulosAbertos = false;
    boolean vPossuiTitulosAbertosVencido = false;
    boolean vAlertarTitInadimplente = false;
    boolean vAlertarTitVencido = false;
    /**
     * bloqueiaUsoGPS, when granted, turns off the GPS requirement in both flows.
     * solicitarGeracaoBrinde gates the gift question. broker is set by the order-type dialog and
     * decides which block checks run.
     */
    private boolean moveTaskToBack, GpsRequired = false, bloqueiaUsoGPS = false, solicitarGeracaoBrinde = false, broker = false;
    private boolean pedidoForaRota = false;
    /**
     * Order chosen in the bonus dialog's spinner; -1 means the placeholder row, and the OK button
     * refuses it. It is a field, so it outlives a single dialog.
     */
    long vNumPedidoSelecionado = -1;
	/**
	 * Set together with vConfirmacoesAt when the user agrees to enable GPS during a save.
	 * continuarProcessoAfterGPSEnabled uses it to resume the save rather than the start flow.
	 */
	boolean vProcessoSalvarDados = false;
	/**
	 * Confirmation mask stored at the moment the save flow sent the user to the GPS settings.
	 */
	int vConfirmacoesAt;
	/**
	 * Start-flow mask stored when case 256 of IniciarPedidoTask sends the user to the GPS
	 * settings. continuarProcessoAfterGPSEnabled reruns the task with it.
	 */
	int vCurrentConfirm = 0;
	
    /**
     * Created on the first registration; null means no listener was ever added.
     */
    private List<TipoProcessamentoPedidoAlteradoEventListener> listenerList;
	private boolean vBloqConfecPedClientePrincBloq;
	private boolean vMostrarMsgClientePrincBloqueado;
	/**
	 * From ACEITAR_DIGITAR_PEDIDO_CLIREDEBLOQUEADO. It bypasses the blocked-client check and
	 * changes both the network-block message and the dialog buttons.
	 */
	boolean vAceitarPedidoClienteRedeBloqueado;
	/**
	 * Read as a filial-level boolean rather than a global one. When true, a client under the SEFAZ
	 * block gets a "Sim" option; otherwise the dialog only informs.
	 */
	boolean permiteVendaCliBloqSefaz;
	/**
	 * Decides whether the rebate dialog pops the keyboard on its value field.
	 */
	boolean HabilitaFocusQtdProduto;
	
    /**
     * Filled by case 128 of IniciarPedidoTask.onCancelled and read by the thread in ListarTitulos
     * to build the title list.
     */
    List<Titulo> oAllTitulos = new LinkedList<Titulo>();
    
	
	public boolean isGpsRequired() {
		return GpsRequired;
	}
	
	public boolean isBloqueiaUsoGPS() {
		return this.bloqueiaUsoGPS;
	}
	
	/**
	 * Reads every configuration-driven flag up front, adopts the order's client when none is
	 * current, checks the client's open titles, and resets the product filter. Creating it needs a
	 * logged-in user, because App.getUsuario() is dereferenced without a check.
	 */
	public UtilitiesManipulacaoPedido(Activity oCurrentActivity) {
		this.oCurrentActivity = oCurrentActivity;
		
		/* INICIALIZA VARIAVEIS BASEADAS NA CONFIGURACOES DO PORTAL */
        HabilitaFocusQtdProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_FOCUS_QTD_PRODUTO", "N").equals("S");
        // Configuration strings are compared against "S"; the "N" default leaves the feature off
        // when the key is absent.
        vGeolocaitionFunctionEnable = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S");
        
        // The BLL answers whether blocked clients are accepted; the negation stores "blocked
        // clients are refused".
        vBloqConfecPedClienteBloq = !Pedidos.verificarAceitaVendaClienteBloqueado();

        // Either of the two keys is enough to allow quoting for a blocked client.
        vPermiteOrcarClientBloq = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_ORCAR_CLIENT_BLOQ", false) ||
        					               Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_ORCAMENTO_CLIENTE_BLOQ", false);

        validaBloqueioLimiteCreditoClienteBroker = Pedidos.validarBloqueioLimiteCreditoVendaBroker();
        vBloqConfecPedClientePrincBloq = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_CONFECCAO_PEDIDO_CLIENTE_PRINC_BLOQ", false);
        vMostrarMsgClientePrincBloqueado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MOSTRAR_MSG_CLIENTE_PRINC_BLOQUEADO", true);
        vAceitarPedidoClienteRedeBloqueado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITAR_DIGITAR_PEDIDO_CLIREDEBLOQUEADO", false);
        permiteVendaCliBloqSefaz = Configuracoes.ObterConfiguracaoFilialBoolean("99", "VERIFICABLOQUEIOSEFAZ", false);

        // GpsRequired only takes effect while bloqueiaUsoGPS is false; every GPS check below tests
        // both.
        GpsRequired = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);
        bloqueiaUsoGPS = App.getUsuario().CheckIfAccessIsGranted(101, 1);
        solicitarGeracaoBrinde = App.getUsuario().CheckIfAccessIsGranted(200, 35);
        
        vAlertarTitInadimplente = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ALERTAR_TIT_INADIMPLENTE", false);
        vAlertarTitVencido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ALERTAR_TIT_VENCIDO", false);
       
        vPossuiTitulosAbertos = false;
        vPossuiTitulosAbertosVencido = false;
        
        // When the helper is built for an existing order, the current client may be unset; taking
        // it from the order lets the title checks below and the start flow work on that client.
        if (App.getCliente() == null) {
        	if (App.getPedido() != null && App.getPedido().getCliente() != null) {
        		App.setCliente(App.getPedido().getCliente());
        	}
        }
        
        // With no client at all, both title flags stay false, so no title alert is raised.
        if (App.getCliente() != null)
        {
        	Titulos oTitulosBLL = new  Titulos();
	        vPossuiTitulosAbertos = oTitulosBLL.PossuiTitulosEmAberto(Titulo.ModoListagem.INADIMPLENTES, App.getCliente().getCodigo());
	        vPossuiTitulosAbertosVencido = oTitulosBLL.PossuiTitulosEmAberto(Titulo.ModoListagem.VENCIDOS, App.getCliente().getCodigo());
	        
	        // Each BLL object is disposed right after use, a pattern repeated throughout this
	        // class.
	        oTitulosBLL.Dispose();
        }
        
        // && binds tighter than ||, so this reads (overdue-unpaid titles and their alert on) or
        // (overdue titles and their alert on). For example, vencidos present with only
        // ALERTAR_TIT_VENCIDO on gives true.
        vAlertClienteTitulosPendentes =  vPossuiTitulosAbertos && vAlertarTitInadimplente ||  vPossuiTitulosAbertosVencido && vAlertarTitVencido;
				
		// Replaces the global product filter, so a new helper always starts with default filters.
		inicializarFiltroProduto();
	}
	
	/**
	 * Listeners accumulate and are never removed here; adding the same one twice makes it fire
	 * twice.
	 */
	public void addTipoProcessamentoPedidoAlteradoEventListener(TipoProcessamentoPedidoAlteradoEventListener listener) {
		if (listenerList == null) {
	         listenerList = new ArrayList<>();
	    }
		
	    listenerList.add(listener);
	  }
	
	 /**
	  * Returns at once when nothing is registered. Otherwise each listener is called in
	  * registration order.
	  */
	 void fireTipoProcessamentoPedidoAlteradoEvent() {
	    if(listenerList == null || listenerList.isEmpty()) {
	       return;
	    }
	    
	    for(TipoProcessamentoPedidoAlteradoEventListener aListenerList : listenerList){
	    	aListenerList.InitialConfigFinished();
	    }
	 }
	 
	 /* INICIALIZACAO DE CONFIGURACOES ASSINCRONAS APOS CRIACAO DE ACTIVITY BASE*/
	 public void carregarAlertasInicial()
	 {
		// The order must already exist in App; this method dereferences it without a null check.
		// Call it after the order activity is created.
		Pedido pedido = App.getPedido();
		 
		// Perguntar TIPO_DOCUMENTO se o tipo de documento do cliente for A e a configuração
		// DEFINIR_TIPO_DOCUMENTO_VENDA = S
		if (!App.isPedidoConfigurado() && pedido.getConfiguracoes().isDefinirTipoDocumentoVenda() && pedido.getCliente().getConfiguracoes().getTipoDocumento().equals("A")) {
		
	    	// Index 0 maps to "N" and index 1 to "C" in the click handler below, so the list order
	    	// must match the switch.
	    	final CharSequence[] items = { "Nota Fiscal", "Cupom" };
	    	
	        AlertDialog.Builder ab = new AlertDialog.Builder(oCurrentActivity);
	        ab.setTitle("Informe o tipo de documento do Pedido:");
	        
	        ab.setItems(items, new DialogInterface.OnClickListener() {
	            
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Starts from the current value, so an index outside 0 and 1 leaves the
	            	// document type unchanged.
	            	String tipoDocumento = pedido.getConfiguracoes().getTipoDocumentoVenda();
	            	
	                switch (whichButton)
	                {
	                	case 0: tipoDocumento = "N";
	                			break;
	                	case 1: tipoDocumento = "C";
	                		    break;
	                }
	                
	                pedido.getConfiguracoes().setTipoDocumentoVenda(tipoDocumento);
	            }
	        });
	        
	        // Not cancelable, so the user must pick one. The dialog does not block; the rest of
	        // this method runs before the choice is made.
	        ab.setCancelable(false);
	        ab.show();
		}
		
		// The processing mode stored in the order's configuration is reapplied each time this
		// runs, before the region lookup depends on it.
		pedido.DefineModoProcessamentoPedido(pedido.getConfiguracoes().getModoProcessamentoPedido(), pedido.getConfiguracoes(), false);
		
		// Only mode 'R' needs a region attached to the order.
		if (pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') {
			Pedidos oPedidosBLL = new Pedidos();
			oPedidosBLL.DefineRegiaoPedido(pedido);
			oPedidosBLL.Dispose();
		}
		
		// Fired after the mode and region are settled, so listeners see the final values.
		fireTipoProcessamentoPedidoAlteradoEvent();
		
		// The out-of-route warning appears only the first time; recreating the activity after
		// setPedidoConfigurado(true) does not repeat it.
		if (!App.isPedidoConfigurado()) {
			if(pedido.isForaDeRota()) {
				Representantes bllRepresentante = new Representantes();
				// Number of orders outside the current period, formatted into
				// R.string.msg_pedido_fora_rota.
				int quantidadePedidosForaRota = bllRepresentante.obterQuantidadePedidoForaPeriodoAtual();
				bllRepresentante.Dispose();
				AlertDialog.Builder builder1 = new AlertDialog.Builder(oCurrentActivity);
				builder1.setTitle("Roteiro de Visitas");
				builder1.setMessage(oCurrentActivity.getResources().getString(R.string.msg_pedido_fora_rota, quantidadePedidosForaRota));
				builder1.setCancelable(true);
				builder1.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_warning));
				builder1.setNeutralButton("OK",null);

				AlertDialog alert = builder1.create();
				alert.show();
			}
		}
		
		// Marks the first-time setup done; IniciarPedidoTask sets it back to false for each new
		// order.
		App.setPedidoConfigurado(true);
	 }
	 /* FIM INICIALIZACAO DE CONFIGURACOES ASSINCRONAS APOS CRIACAO DE ACTIVITY BASE*/
	 
	 /* SALVAR DADOS OPERACOES GENERICAS PARA PEDIDO, ORCAMENTO E COTACAO */
	public void SalvarPedido()
	{
    	// Processar(0) starts from an empty mask, so every confirmation step of an order save is
    	// visited.
    	vTipoDadosASalvar = 1; //Pedidos
    	new SalvarDados(0, vTipoDadosASalvar).Processar(0);
	}
	
	public void SalvarOrcamento()
	{
		// A broker order that is not a bonus sale cannot be kept as a quote; only the warning is
		// shown and nothing is saved.
		if(!App.getPedido().getTipoVenda().isBonificacao() && App.getPedido().isBroker()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this.oCurrentActivity);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
			dialog.setMessage("Não é permitir salvar orçamento para pedido Broker com venda Broker");
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
		}
		else
		{
			// For a quote, validar skips the bonus, export, rebate, alert and gift steps and asks
			// only GPS, coordinates and the final confirmation.
			vTipoDadosASalvar = 2; //Orcamento
	    	new SalvarDados(0, vTipoDadosASalvar).Processar(0);
		}
	}
	
	public void SalvarCotacao()
	{
		// Processar has no pending-step rule for kind 3, so a quotation goes straight to
		// SalvarDadosTask without any dialog.
		vTipoDadosASalvar = 3;
		new SalvarDados(0, vTipoDadosASalvar).Processar(0);
	}

	/* FIM SALVAR DADOS OPERACOES GENERICAS PARA PEDIDO, ORCAMENTO E COTACAO */
	
	/* METODOS PARA CANCELAMENTO DE PEDIDO*/
	public void cancelarPedido(){
		// Two nested confirmations: first whether to abandon, then, if a quotation is attached,
		// whether to keep it. Only "Sim" on the first dialog changes anything.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.oCurrentActivity);
		builder.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
		
		if(!App.getPedido().isEdicaoPedido())
			builder.setMessage("Deseja cancelar o pedido?");
		else
			builder.setMessage("Deseja cancelar a edição do pedido?");
		
		builder.setCancelable(false);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setNegativeButton("Não", null);
		// Coordinates are captured with the "CANCELAR" tag and the pending coordinate-update
		// answer is cleared before the order is discarded.
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				App.capturarCoordenadasGeoTecnomix("CANCELAR");
				
				if (App.getGeoLocalizacaoAtual() != null) {
					App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);
				}
				
				// With a quotation present the user chooses: save it (kind 3, which on success
				// discards the order through finalizar), discard everything, or cancel and keep
				// editing.
				if(App.getPedido().getCotacao() != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
					builder.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
					builder.setMessage("Existe uma cotação lançada nesse pedido. Deseja salvá-la?");
					builder.setCancelable(false);
					builder.setIconAttribute(android.R.attr.alertDialogIcon);
					builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The quotation save ends in SalvarDadosTask.finalizar, which clears
							// the order and closes the activity like the branches below.
							SalvarCotacao();
						}
					});
					builder.setNeutralButton("Não", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The discard order is fixed: clear the in-memory order, delete the
							// stored finished order, clear its items, then close.
							App.setPedido(null);
							App.deletarPedidoFinalizado();
							
							Pedidos bllPedido = new Pedidos();
							bllPedido.limparItensPedido(null);
							bllPedido.Dispose();
							
							FecharActivity();
						}
					});
					builder.setNegativeButton("Cancelar", null);
					AlertDialog alert = builder.create();
					alert.show();
				}
				else{
					App.setPedido(null);
					App.deletarPedidoFinalizado();
					
					Pedidos bllPedido = new Pedidos();
					bllPedido.limparItensPedido(null);
					bllPedido.Dispose();
					
					FecharActivity();
				}
			}
		});
		builder.setTitle(this.oCurrentActivity.getString(R.string.dialog_title_confirm));
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * When the activity is embedded in a parent, the parent is finished so the whole container
	 * closes, not only the inner screen.
	 */
	private void FecharActivity(){
		if (oCurrentActivity.getParent() != null) {
			oCurrentActivity.getParent().finish();
		}
		else {
			oCurrentActivity.finish();
		}		
	}
	/* FIM METODOS PARA CANCELAMENTO DE PEDIDO*/
	
	/* Eventos de controle para UI de acordo com operacoes realizadas */
	public void continuarProcessoAfterGPSEnabled()
	{
		// Resumes whichever flow sent the user to the GPS settings. A pending save continues from
		// the stored mask with 256 added; otherwise the start task reruns.
		if (vProcessoSalvarDados)
		{
			new SalvarDados(vConfirmacoesAt, vTipoDadosASalvar).Processar(256);
		}
		else {
			if (App.isGPSAvailable()) {
				// Bit 256 is added only when GPS is now on. If it is still off, the rerun hits the
				// GPS check again and asks once more.
				vCurrentConfirm = vCurrentConfirm | 256;
				new IniciarPedidoTask().execute(new Integer[] { vCurrentConfirm });
			}
			else {
				new IniciarPedidoTask().execute(new Integer[] { vCurrentConfirm });
			}
		}
	}
	
	/**
	 * Passing true pre-sets bits 1|2|4|8|16 = 31. Of these, IniciarPedidoTask only tests bit 8, so
	 * a validated start skips the blocked-client question and nothing else.
	 */
	public void IniciarNovoPedido(Boolean pValidated)
	{
		int pValidatedMask = 0;
		if (pValidated) {
			pValidatedMask = pValidatedMask | 31;
		}
		
		App.setObrigarJustificarRoteiro(true); //A cada novo pedido, este flag é resetado.
		
		// The mask passed here becomes args[0] of IniciarPedidoTask, possibly after the order-type
		// dialog.
		iniciarCriacaoAssincronaPedido(pValidatedMask); 
	}
	/* FIM Eventos de controle para UI de acordo com operacoes realizadas */
	
	/* METODOS ASSINCRONOS */
    private void iniciarCriacaoAssincronaPedido(final int parametroInicializacao) {
        // The order-type question is asked only before the order is configured, and only when the
        // user has access grant (200, 12) or broker sales are enabled.
        if (!App.isPedidoConfigurado() && (App.getUsuario().CheckIfAccessIsGranted(200, 12) || App.isBrokerHabilitado()) ) {
            final CharSequence[] items = { "Normal", "Balcão Reserva" };
            final CharSequence[] ss = { "Normal", "Broker"};
            
            AlertDialog.Builder ab = new AlertDialog.Builder(oCurrentActivity);
            ab.setTitle("Informe o tipo de Pedido:");
            
           
            // With broker enabled the choices are Normal/Broker; otherwise Normal/Balcão Reserva.
            // The same index 1 therefore means broker in one case and mode 'R' in the other.
            ab.setItems(!App.isBrokerHabilitado() ? items : ss, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                        case 0: tipoProcessamento = 'T'; broker = false;
                                break;
                        case 1: if(App.isBrokerHabilitado()) {
                        	        tipoProcessamento = 'T'; 
                        	        broker = true;
                        	    }
                        	    else 
                        	    {
                        	    	tipoProcessamento = 'R'; 
                        	    	broker = false;
                        	     }
                        	    break;
                    }
                    
                    // Equivalent to broker && validaBloqueioLimiteCreditoClienteBroker. When it is
                    // false for a broker order, the block checks in IniciarPedidoTask are skipped.
                    vendaBrokerComValidacaoBloqueioLimite = (broker ? (validaBloqueioLimiteCreditoClienteBroker ? true : false) : false);
                	
                	// The task starts only from the click, so nothing runs until a type is chosen;
                	// the dialog cannot be dismissed.
                	new IniciarPedidoTask().execute(new Integer[] { parametroInicializacao });
                }
            });
            
            ab.setCancelable(false);
            ab.show();
        } else {
        	// Without the access grant the order is always normal 'T'. With the grant and an order
        	// already configured, the previous tipoProcessamento and broker values are kept.
        	if (!App.getUsuario().CheckIfAccessIsGranted(200, 12)) {
            	tipoProcessamento = 'T'; 
            	broker = false;
            }
        	
            vendaBrokerComValidacaoBloqueioLimite = (broker ? (validaBloqueioLimiteCreditoClienteBroker ? true : false) : false);
            	
        	new IniciarPedidoTask().execute(new Integer[] { parametroInicializacao });
        }
    }
    
    /**
     * Saves App.getPedido() in the background as kind pTipoDados. vProcessingResult becomes 1 on
     * success, 4 when the BLL asks for confirmation, and 2 on any other error. Results 2 and 4
     * cancel the task, so they are handled in onCancelled.
     */
    private class SalvarDadosTask extends AsyncTask<Integer, String, Integer> {
    	private ProgressDialog oProgressDialog;
		private String vErrorMessage;
		private int vProcessingResult;
		private int vProcessingStatus;
		
		private int pTipoDados;
		
		public SalvarDadosTask(int pTipoDados){
			this.pTipoDados = pTipoDados;
		}
    	
    	/** PROPERTIES **/
    	private String getTipoDocumento(){
    		String strTipoDocumento = null;
    		
    		switch(pTipoDados){
	    		case 1:
				{
					strTipoDocumento = "Pedido";
					break;
				}
				case 2:
				{
					strTipoDocumento = "Orçamento";
					break;
				}
				case 3:
				{
					strTipoDocumento = "Cotação";
					break;
				}
				default: 
				{
					strTipoDocumento = "Doc. Desconhecido";
					break;
				}
    		}
    		
    		return strTipoDocumento;
    	}
    	
    	/** END PROPERTIES **/
    	
    	@Override
    	protected void onPreExecute() {
    		// The indeterminate progress dialog stays up until doProgressDialogFinalization runs
    		// in onCancelled or onPostExecute.
    		oProgressDialog = ProgressDialog.show(oCurrentActivity, "", String.format("Validando parametros do %s.\r %n Aguarde...", getTipoDocumento()), true);
    		oProgressDialog.show();
    	}
    	
    	@Override
    	protected Integer doInBackground(Integer... args) {
    		// Kept so that, after a confirmation request, the retry can start from this value with
    		// bit 16 added.
    		vProcessingStatus = args[0];

			// publishProgress hands the text to onProgressUpdate on the UI thread; the dialog
			// cannot be touched from this background thread.
			publishProgress(String.format("Salvando %s %,d. Aguarde...", getTipoDocumento(), App.getPedido().getNumPedido()));
			
			Pedidos oPedidosBLL = new Pedidos();
			try
			{
				// Products are loaded into the order before each save attempt; a failure sets them
				// back to null, and the next attempt loads them again.
				oPedidosBLL.preencherListaProdutoPedido(App.getPedido());
				if(pTipoDados == 1){
    				oPedidosBLL.SalvarPedido(App.getPedido());
    			}
    			else if(pTipoDados == 2){
    				// Bit 32 in args[0] reaches SalvarOrcamento as true.
    				// ProcessarSubstituicaoOrcamento supplies it after the user confirms a quote
    				// that the BLL flagged.
    				oPedidosBLL.SalvarOrcamento(App.getPedido(), (args[0] & 32) == 32);
    			}
    			else if(pTipoDados == 3){
    				oPedidosBLL.SalvarCotacao(App.getPedido().getCotacao());
    			}
				vProcessingResult = 1;
				// A successful save clears the flag that forces the out-of-route justification;
				// IniciarNovoPedido sets it again for the next order.
				App.setObrigarJustificarRoteiro(false); //APOS SALVAR, RESETA A PERGUNTA SOBRE ROTEIRO FORA DA ROTINA
			} 
			catch(ConfirmationRequestedException ex) {
				App.getPedido().setProdutos(null);
				vErrorMessage = ex.getMessage();
				vProcessingResult = 4;
				// cancel(false) lets this method finish, but AsyncTask then calls onCancelled
				// instead of onPostExecute, which is where the error dialog is built.
				cancel(false);
			} 
			catch (Exception ex) {
				App.getPedido().setProdutos(null);
				vProcessingResult = 2;
				vErrorMessage = String.format("Ocorreram erros ao salvar o pedido/orçamento. Os dados não foram salvos.\r %n %s", ex.getMessage());
				cancel(false);
			} 
			finally {
				oPedidosBLL.Dispose();
			}
			
			return vProcessingResult;
    	}
    	
    	@Override
        protected void onProgressUpdate(String... values) {
    		oProgressDialog.setMessage(String.format("%s", values[0]));
        }
    	
    	@Override
        protected void onCancelled() {
    		// The progress dialog is dismissed first so the result dialog is not hidden behind it.
    		doProgressDialogFinalization();
    		
    		// The coordinate-update answer is cleared, so the next save attempt asks again.
    		if (App.getGeoLocalizacaoAtual() != null) {
				App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);
			}
    		
			// Result 4 offers "Sim", which restarts validation from vProcessingStatus with bit 16.
			// For a quote whose final confirmation produced {1}: the mask becomes 17, validar runs
			// the replacement step (adding 32, mask 49), and the task reruns with {32}, so
			// SalvarOrcamento receives true.
			if (vProcessingResult == 4)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
				builder.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
				builder.setMessage(vErrorMessage);
				builder.setCancelable(false);
				builder.setIconAttribute(android.R.attr.alertDialogIcon);
				builder.setNegativeButton("Não", null);
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new SalvarDados(vProcessingStatus, vTipoDadosASalvar).Processar(16);
					}
			    	});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
        		// Any other failure only reports vErrorMessage; nothing is retried.
        		AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
        		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        		dialog.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
        		dialog.setMessage(vErrorMessage);
        		dialog.setNeutralButton("OK", null);
        		dialog.create().show();				
			}
        }

        @Override
        protected void onPostExecute(Integer result) {
        	// Runs only when the save did not cancel itself, so the order is known to be stored.
        	doProgressDialogFinalization();
        	
			if (App.getGeoLocalizacaoAtual() != null) {
				App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);
			}
        	        		
    		AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
    		dialog.setIcon((ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_warning)));
    		dialog.setTitle("Pedido Salvo");
    		dialog.setCancelable(false);
    		
    		// Falls back to a message without the number when the order has already been cleared.
    		if(App.getPedido() != null){
    			dialog.setMessage(String.format("%s no. %,d salvo com sucesso!", getTipoDocumento(), App.getPedido().getNumPedido()));
    		} else {
    			dialog.setMessage(String.format("%s salvo com sucesso!", getTipoDocumento()));
    		}
    		
    		// Every path out of this OK handler ends in finalizar, so after a successful save the
    		// order is always discarded and the activity closed.
    		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int id) {

                    // Configurado uso do checkin/checkout?
                    boolean fTemOpcaoCheckInOut = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false);
                    GeoLocations geoBLL = new GeoLocations();
                    // Reads the client of the order just saved, which must still be set in App at
                    // this point.
                    boolean checkOutEfetuado = geoBLL.consultaCheckoutHoje(App.getPedido().getCliente().getCodigo());
                    geoBLL.Dispose();

                    // Verifica o Checkin/Checkout (se possivel) quando for Orçamento ou Pedido. (Depois de salvo)
                    // Só pode fazer o checkout se
                    // 1. tem a configuração ligada
                    // 2. se o pedido a ser salvo NÃO for uma edição (ou seja, eh um pedido novo)
                    // 3. se o checkut não foi feito hoje
                    if (fTemOpcaoCheckInOut && !App.getPedido().isEdicaoPedido() && !checkOutEfetuado) {
                        // seta o check out
                        AlertDialog.Builder builderQuestion = new AlertDialog.Builder(oCurrentActivity);
                        builderQuestion.setCancelable(false);
                        builderQuestion.setMessage("Deseja gravar o checkout deste cliente agora?")
                                .setCancelable(false)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setNeutralButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // obtem o motivo de impedimento de Check in
                                        String efetuaCheckin = null;
                                        try {
                                            // Returns a refusal reason or null. An exception here
                                            // is only printed and leaves efetuaCheckin null, so
                                            // the checkout is then attempted.
                                            efetuaCheckin = isEfetuaCheckinCheckOut(App.getCliente().getCodigo());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            if (efetuaCheckin == null) {
                                                // The checkout is recorded for the current client
                                                // with the type "Checkout" before the order is
                                                // discarded.
                                                EfetuarCheckinCheckout(App.getCliente().getCodigo(), "Checkout");

                                                finalizar();
                                            } else {
                                                // nao pode efetuar o check in
                                                AlertDialog.Builder builderQuestion = new AlertDialog.Builder(oCurrentActivity);
                                                builderQuestion.setCancelable(false);
                                                // The refusal reason is shown as is; its Ok button
                                                // still discards the order.
                                                builderQuestion.setMessage(efetuaCheckin)
                                                        .setCancelable(false)
                                                        .setIconAttribute(android.R.attr.alertDialogIcon)
                                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                finalizar();
                                                            }
                                                        });
                                                AlertDialog alert = builderQuestion.create();
                                                alert.show();
                                            }
                                        } catch (Exception e) {
                                            // A failed checkout is logged and the user is told to
                                            // check out manually; the order is still discarded
                                            // afterwards.
                                            Log.e("PESALES", "Erro ao gravar Checkout");

                                            // nao pode efetuar o check in
                                            AlertDialog.Builder builderQuestion = new AlertDialog.Builder(oCurrentActivity);
                                            builderQuestion.setCancelable(false);
                                            builderQuestion.setMessage("Não foi possível efetuar o checkout. Favor fazer o checkout manualmente.")
                                                    .setCancelable(false)
                                                    .setIconAttribute(android.R.attr.alertDialogIcon)
                                                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            finalizar();
                                                        }
                                                    });
                                            AlertDialog alert = builderQuestion.create();
                                            alert.show();
                                        }
                                    }
                            });
                        builderQuestion.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finalizar();
                            }
                        });
                        AlertDialog alert = builderQuestion.create();
                        alert.show();
					} else {
                        finalizar();
                    }
				}
			});

    		dialog.create().show();
        }

        /**
         * Clears the saved order from App and from storage, empties its items, and finishes the
         * activity or its parent.
         */
        public void finalizar() {
            App.setPedido(null);
            App.deletarPedidoFinalizado();

            Pedidos bllPedido = new Pedidos();
            bllPedido.limparItensPedido(null);
            bllPedido.Dispose();

            FecharActivity();
        }
        
        /** Methods **/
		private void doProgressDialogFinalization() {
			if (oProgressDialog != null && oProgressDialog.isShowing()) {
				oProgressDialog.dismiss();
				oProgressDialog = null;
			}
		}
		
		
		/** END of Methods **/
    }
    
    /**
     * Step machine for the save confirmations. An instance holds the mask collected so far and the
     * kind of save. Each dialog callback creates a new instance with that mask and calls Processar
     * with the bit it just confirmed.
     */
    private class SalvarDados {
		private int vConfirmacoesAtuais;
		private int vTipoDados;
		
		public SalvarDados(int pConfirmacoesAtuais, int pTipoDados){
			vConfirmacoesAtuais = pConfirmacoesAtuais;
			vTipoDados = pTipoDados;
		}
		
		/**
		 * Only args[0] is merged into the mask, but the whole args array is later passed to
		 * SalvarDadosTask.
		 */
		public void Processar(Integer... args)
		{
			vConfirmacoesAtuais = vConfirmacoesAtuais | args[0];
			
			//Ainda faltam confirmações
			if (  (vTipoDados == 1 && (vConfirmacoesAtuais & (1 | 2 | 4 | 8 | 64 | 512)) != 591) ||
		 		  (vTipoDados == 2 && ((vConfirmacoesAtuais & 16) == 16 && (vConfirmacoesAtuais & 32) != 32 || 
		 		   (vConfirmacoesAtuais & 1) != 1))
				) 
			{
				validar();
			}
			else
			{
		    	SalvarDadosTask oSalvarDadosTask = new SalvarDadosTask(vTipoDados);
		    	// The task receives the args of this last Processar call, not the accumulated
		    	// mask. Its args[0] is therefore the bit of the final step, for example 1 after
		    	// the confirmation or 32 after the quote replacement.
		    	oSalvarDadosTask.execute(args);
			}
		}
		
		/**
		 * Steps run in a fixed priority: bonus 64, export 4, rebate 2, alerts 8 (orders only),
		 * quote replacement 16/32 (quotes only), GPS, coordinates 128, gift 512 (orders only),
		 * then final confirmation 1. The rebate step comes before alerts because applying a rebate
		 * recalculates the alerts.
		 */
		private void validar() {
			if (vTipoDados != 2 && (vConfirmacoesAtuais & 64) != 64) {
				ProcessarTipoBonificacao(vConfirmacoesAtuais);
			}
			else if (vTipoDados != 2 && (vConfirmacoesAtuais & 4) != 4) {
				ProcessarVendaExportacao(vConfirmacoesAtuais);
			}
			else if (vTipoDados != 2 && (vConfirmacoesAtuais & 2) != 2) {
				processarAbatimento(vConfirmacoesAtuais);
			}
			else if (vTipoDados != 2 && (vConfirmacoesAtuais & 8) != 8) {
				ProcessarAlertas(vConfirmacoesAtuais);
			}
			else if (vTipoDados == 2 && (vConfirmacoesAtuais & 16) == 16 && (vConfirmacoesAtuais & 32) != 32)
			{
				ProcessarSubstituicaoOrcamento(vConfirmacoesAtuais);
			}
			else if (!bloqueiaUsoGPS && GpsRequired && !App.isGPSAvailable()) {
				// The GPS branch sets no bit. It opens the GPS dialog, and the save resumes
				// through continuarProcessoAfterGPSEnabled or stops.
				ProcessarConfirmacaoGPSEnable(vConfirmacoesAtuais);
			} 
			else if ((vConfirmacoesAtuais & 128) != 128) {
				ProcessarConfirmacaoUpdateCoord(vConfirmacoesAtuais);
			} 
			else if (vTipoDados != 2 && (vConfirmacoesAtuais & 512) != 512) {
				ProcessarConfirmacaoGerarBrinde(vConfirmacoesAtuais);
			} 
			else if ((vConfirmacoesAtuais & 1) != 1) {
				ProcessarConfirmacao(vConfirmacoesAtuais);
			}
		}

		/**
		 * Only clients whose address UF is "EX" get the export dialog. Everyone else passes
		 * straight through with bit 4.
		 */
		private void ProcessarVendaExportacao(int vConfirmacoesAtuais)
		{
			Endereco oEndereco = App.getPedido().getCliente().getEndereco();
			if ((oEndereco != null) && oEndereco.getUf().toUpperCase().equals("EX"))
			{
				final Dialog oDialog = new Dialog(oCurrentActivity);
				oDialog.setContentView(R.layout.dialog_pedido_exportacao);
				oDialog.setTitle("Pedido de Venda Exportação");
				
				final Spinner spinnerUFDesembaraco = (Spinner) oDialog.findViewById(R.id.spinnerUFDesembaraco);
				final TextView txtLocalDesembaraco = (TextView) oDialog.findViewById(R.id.txtLocalDesembaraco);
				
				final Button oBtnOk = (Button) oDialog.findViewById(R.id.btnOk);
				final Button oBtnCancelar = (Button) oDialog.findViewById(R.id.btnCancelar);
				
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(oCurrentActivity,
		                R.array.pedido_uf, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerUFDesembaraco.setAdapter(adapter);
				
				final Pedido oPedido = App.getPedido();
				
				// Values already on the order prefill the dialog, so reopening it after a
				// cancelled save keeps earlier input.
				if (!Primitives.IsNullOrEmpty(oPedido.getUfDesembaraco()))
				{
					int vPos = adapter.getPosition(oPedido.getUfDesembaraco());
					if (vPos >= 0)
					{
						spinnerUFDesembaraco.setSelection(vPos);
					}
				}
				
				if (!Primitives.IsNullOrEmpty(oPedido.getLocalDesembaraco()))
				{
					txtLocalDesembaraco.setText(oPedido.getLocalDesembaraco());
				}
				
				// Cancel only closes the dialog; bit 4 is not added, so the save stops here.
				oBtnCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						oDialog.dismiss();
					}
				});
				
				oBtnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both the UF and a non-empty place are required before the values are
						// copied to the order and bit 4 is added.
						if (spinnerUFDesembaraco.getSelectedItemPosition() >= 0 && txtLocalDesembaraco.getText().length() != 0)
						{
							oPedido.setUfDesembaraco(spinnerUFDesembaraco.getSelectedItem().toString());
							oPedido.setLocalDesembaraco(txtLocalDesembaraco.getText().toString());
							
							oDialog.dismiss();
							new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(4);							
						}
						else
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
			        		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
			        		dialog.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
			        		dialog.setMessage("Por favor, informe a UF e o Local de Embarque.");
			        		dialog.setNeutralButton("OK", null);
			        		dialog.create().show();	
						}
					}
				});
				
				//Mostra a janela
				oDialog.show();
			}
			else
			{
				new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(4);
			}
		}
		
		/**
		 * Only bonus sales whose type code is not 11, in a filial that requires linking them to a
		 * sale order, must pick that order here. All other sales pass with bit 64.
		 */
		private void ProcessarTipoBonificacao(int vConfirmacoesAtuais)
		{
			final Pedido oPedido = App.getPedido();
			final Dialog dialog = new Dialog(oCurrentActivity);
			
			if (App.getPedido().getTipoVenda().isBonificacao() && App.getPedido().getTipoVenda().getCodigo() != 11)
			{
				if (App.getPedido().getFilial().isObrigatorioVincularTv5ComTv1() && App.getPedido().getTipoVenda().getCodigo() != 11)
				{
					//Lista os pedidos relacionados
					final Cliente oClienteAtual = App.getPedido().getCliente();
					final Pedidos oPedidosBLL = new Pedidos();
					// Orders of the same client that can carry this bonus; each becomes one
					// spinner entry.
					final List<Pedido> oListaPedidos = oPedidosBLL.ListarPedidosBonificacao(oClienteAtual.getCodigo());
					oPedidosBLL.Dispose();
	
					//Mostra popup informando o pedido ao qual esta bonificacao será associada
					final Dialog dialogPedido = new Dialog(oCurrentActivity);
			        dialogPedido.setTitle("Informar no. Pedido de Venda");
			        dialogPedido.setContentView(R.layout.dialog_select_nopedido);
			        dialogPedido.setCancelable(false);
			        
			        final Spinner spinnerNumPeds = (Spinner) dialogPedido.findViewById(R.id.spinnerNumPed);
			        final TextView txtData = (TextView) dialogPedido.findViewById(R.id.txtData);
			        final TextView txtValor = (TextView) dialogPedido.findViewById(R.id.monTituloValor);
			         
			        Button btnOkDialog = (Button) dialogPedido.findViewById(R.id.btnOk);
			        Button btnCancelarDialog = (Button) dialogPedido.findViewById(R.id.btnCancelar);
			        
			        List<String> oListNumPeds = new ArrayList<String>();
			        // The placeholder takes position 0, so the order at list index i sits at
			        // spinner position i + 1.
			        oListNumPeds.add("Selecione um Pedido");
			        
			        for(Pedido oPedidoItem:oListaPedidos)
			        {
			        	// Entries are shown through App.numFormat; the listener below parses them
			        	// back to numbers.
			        	oListNumPeds.add(App.numFormat.format(oPedidoItem.getNumPedido()));
			        }
			        
			        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
			        	oCurrentActivity, android.R.layout.simple_spinner_item, oListNumPeds);        
			        
			        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spinnerNumPeds.setAdapter(spinnerArrayAdapter);
			        
			        // An order already linked earlier is preselected, with its date and total
			        // filled in.
			        if (oPedido.getNumPedidoTV1() != null)
			        {
			        	Pedido oPedidoList = FindPedidoList(oListaPedidos, oPedido.getNumPedidoTV1());
			        	if (oPedidoList != null)
			        	{
			        		txtData.setText(App.dtFormatShortNone.format(oPedidoList.getData()));
			        		txtValor.setText(App.currencyFormat.format(oPedidoList.getValorTotal()));
			        		spinnerNumPeds.setSelection(FindPositionPedidoList(oListaPedidos,oPedidoList.getNumPedido()) + 1);
			        	}
			        }
			        
			        spinnerNumPeds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
								@Override
								public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
									if (posicao != 0) {
										// Dots are removed before parsing, so an entry shown as
										// 12.345 parses to 12345 and can be matched by number.
										String numPed = spinnerNumPeds.getSelectedItem().toString().replace(".", "");
										vNumPedidoSelecionado = Long.parseLong(numPed);
										
										Pedido oPedidoSelecionado = FindPedidoList(oListaPedidos, vNumPedidoSelecionado);
										if (oPedidoSelecionado != null) {
											txtData.setText(App.dtFormatShortNone.format(oPedidoSelecionado.getData()));
											txtValor.setText(App.currencyFormat.format(oPedidoSelecionado.getValorTotal()));
										}
									}
									else {
										// Choosing the placeholder resets the selection to -1 and
										// blanks the details.
										vNumPedidoSelecionado = -1;
										txtData.setText("---");
										txtValor.setText("---");										
									}
								}
			
								@Override
								public void onNothingSelected(AdapterView<?> parent) { }
					});
			        
			        btnOkDialog.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	if (vNumPedidoSelecionado != -1)
			            	{
			            		oPedido.setNumPedidoTV1(vNumPedidoSelecionado);
			            		oPedido.setNumPedidoTV1(vNumPedidoSelecionado);
			            		
			            		// LIMITAR_VALOR_VENDA_BONIFIC is a percentage; 0 disables the cap.
			            		int vPercentualLimite = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "LIMITAR_VALOR_VENDA_BONIFIC",0);
			            		
			            		if (vPercentualLimite > 0)
			            		{
			            			Pedidos oPedidoBLL = new Pedidos();
			            			Pedido oPedidoSelected = oPedidoBLL.ListarPedidoBonificacaoValorLimite(vNumPedidoSelecionado, App.getPedido().getCliente().getCodigo());
			            			if (oPedidoSelected != null)
			            			{
			            				// Maximum = linked total × percentage / 100, rounded to 2
			            				// places away from zero. For example, a linked total of
			            				// 1,000.00 with a 10 limit gives 100.00, so a bonus of
			            				// 100.01 is refused.
			            				double vValorMaximoPedidoBonific = Math.round(((oPedidoSelected.getValorTotal() * vPercentualLimite) / (double) 100), 2, Math.MidpointRounding.AWAY_FROM_ZERO);
			            				if (Math.round(App.getPedido().getValorTotal(), 2, Math.MidpointRounding.AWAY_FROM_ZERO) > vValorMaximoPedidoBonific)
			            				{
			            					AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							        		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
							        		dialog.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
							        		dialog.setMessage(String.format("O valor do Pedido de Bonificação não pode ser superior a %s.",App.currencyFormat.format(vValorMaximoPedidoBonific)));
							        		dialog.setNeutralButton("OK", null);
							        		dialog.create().show();	
			            				}
			            				else
			            				{
			            					dialogPedido.dismiss();
							            	new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(64);
			            				}
			            			}
			            			else
			            			{
			            				// The capped path needs the linked order from the BLL;
			            				// when it is not found, the save stays blocked.
			            				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
						        		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
						        		dialog.setTitle("Erro");
						        		dialog.setMessage("Não foi possível encontrar o pedido selecionado.");
						        		dialog.setNeutralButton("OK", null);
						        		dialog.create().show();	
			            			}
			            		}
			            		else
			            		{
			            			dialogPedido.dismiss();
					            	new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(64);	
			            		}
			            	}
			            	else
			            	{
			            		AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				        		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
				        		dialog.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
				        		dialog.setMessage("Selecione um pedido associado.");
				        		dialog.setNeutralButton("OK", null);
				        		dialog.create().show();	
			            	}
			            }
			        });
			         
			        // Cancel closes the dialog without adding bit 64, so the save stops.
			        btnCancelarDialog.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                dialogPedido.dismiss();
			                try {
			                	dialog.dismiss();
			                }
			                catch(Exception e){
			                	Log.e("Bonificação da zika", "Não há dialog pra dar dismiss");
			                }
			            }
			        });
			        
			        dialogPedido.show();
				}
				else {
					// A bonus in a filial that does not require linking passes without a dialog.
					new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(64);
				}
			}
			else {
				new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(64);
			}
		}
	
		/**
		 * The rebate dialog appears only with access grant (200, 15), a filial that uses rebates,
		 * and an order total above zero. The positive total also keeps the value-to-percentage
		 * division below from dividing by zero.
		 */
		private void processarAbatimento(int vConfirmacoesAtuais) {
			final Pedido pedido = App.getPedido();
			
			if (App.getUsuario().CheckIfAccessIsGranted(200, 15) && pedido.getFilial().isUsaAbatimento() && pedido.getValorTotal() > 0) {
				final Dialog dialog = new Dialog(oCurrentActivity);
				dialog.setContentView(R.layout.dialog_abatimento);
				dialog.setCancelable(false);
				dialog.setTitle("Abatimento");
				
				final EditText txtTotalPedido = (EditText) dialog.findViewById(R.id.txtAbatimentoTotalPedido);
				final EditText txtValorAbatimento = (EditText) dialog.findViewById(R.id.txtAbatimentoValor);
				final EditText txtPercentualAbatimento = (EditText) dialog.findViewById(R.id.txtAbatimentoPercentual);
				final EditText txtValTotAbatimento = (EditText) dialog.findViewById(R.id.txtAbatimentoTotal);
				final Button btnAplicar = (Button) dialog.findViewById(R.id.btnAplicarAbatimento);
				final Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
				
				// Values are written with the US number format, matching Double.valueOf when the
				// fields are read back.
				txtTotalPedido.setText(App.numFormatDecimalsUS.format(pedido.getValorTotal()));
				// The order stores the rebate as a fraction, shown as a percentage; 0.05 is
				// displayed as 5.
				txtPercentualAbatimento.setText(App.numFormatDecimalsUS.format(pedido.getPercAbatimento() * 100));
				txtValorAbatimento.setText(App.numFormatDecimalsUS.format(pedido.getValorAbatimento()));
				txtValTotAbatimento.setText(App.numFormatDecimalsUS.format(pedido.getValorTotal()));
				
				// Keeps the rebate percentage (as a fraction) and the rebate value consistent with
				// the order total, and rewrites all three fields after each change.
				class AbatimentoUtilities {
					double vTotalPedido;
					double vPercAbatimento;
					double vValorAbatimento;
					double vTotalAbatimento;
					
					EditText txtValorAbatimento;
					EditText txtPercentualAbatimento;
					EditText txtValTotAbatimento;
					
					public AbatimentoUtilities(double pTotalPedido, EditText pTxtValorAbatimento, EditText pTxtPercentualAbatimento, EditText pTxtValTotAbatimento) {
						vTotalPedido = pTotalPedido;
						txtValorAbatimento = pTxtValorAbatimento;
						txtPercentualAbatimento = pTxtPercentualAbatimento;
						txtValTotAbatimento = pTxtValTotAbatimento;
					}
					
					//tipoAlteracao (0 = alteração percentual => 1 = alteração de valor)
					public void calcularAbatimento(int tipoAlteracao) {
						double vAbatimentoAux = 0;

						if (tipoAlteracao == 0) {
							try {
								vAbatimentoAux = Double.valueOf(txtPercentualAbatimento.getText().toString()) / 100; 
							} catch (NumberFormatException e) { }
							
							if (Math.round(vPercAbatimento * 100, 2, Math.MidpointRounding.AWAY_FROM_ZERO) == Math.round(vAbatimentoAux * 100, 2, Math.MidpointRounding.AWAY_FROM_ZERO)) {
								return;
							}
							
							vPercAbatimento = vAbatimentoAux;
							// Percentage edit: value = total × fraction. For a total of 200 and
							// "5" typed, the fraction is 0.05, the rebate 10, and the new total
							// 190.
							vValorAbatimento = vTotalPedido * vPercAbatimento;
						}
						else {
							try {
								vAbatimentoAux = Double.valueOf(txtValorAbatimento.getText().toString()); 
							} catch (NumberFormatException e) { }
							
							// The stored value is rounded, but the typed value is compared
							// unrounded.
							if (Math.round(vValorAbatimento, 2, Math.MidpointRounding.AWAY_FROM_ZERO) == vAbatimentoAux) {
								return;
							}
							
							vValorAbatimento = vAbatimentoAux;
							// Value edit: fraction = value / total. For a total of 200 and "30"
							// typed, the fraction is 0.15 and 15 is shown.
							vPercAbatimento = vValorAbatimento / vTotalPedido;
						}

						vTotalAbatimento = vTotalPedido - vValorAbatimento;
						
						txtValorAbatimento.setText(App.numFormatDecimalsUS.format(vValorAbatimento));
						txtPercentualAbatimento.setText(App.numFormatDecimalsUS.format(vPercAbatimento * 100));
						txtValTotAbatimento.setText(App.numFormatDecimalsUS.format(vTotalAbatimento));
					}

					public double getValorAbatimento() {
						return vValorAbatimento;
					}

					public double getPercAbatimento() {
						return vPercAbatimento;
					}
				};
				
				final AbatimentoUtilities oAbatimentoUtilities = new AbatimentoUtilities(pedido.getValorTotal(), txtValorAbatimento, txtPercentualAbatimento, txtValTotAbatimento);
				// Starts from the value field prefilled with the order's current rebate, so both
				// helper numbers begin consistent with it.
				oAbatimentoUtilities.calcularAbatimento(1);
				
				// Leaving a field recalculates from that field, so the last field edited wins.
				txtValorAbatimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!txtValorAbatimento.isFocused()) {
							oAbatimentoUtilities.calcularAbatimento(1);
						}
					}
				});
				
				txtPercentualAbatimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!txtPercentualAbatimento.isFocused()) {
							oAbatimentoUtilities.calcularAbatimento(0);
						}
					}
				});
				
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				View.OnClickListener onClickbtnAplicar = new View.OnClickListener() {
					@Override
					public void onClick(View btn) {
						txtPercentualAbatimento.clearFocus(); //após perder foco, é atualizado o valor da variável que guarda o valor do percentual caso o usuário teja editando
						txtValorAbatimento.clearFocus(); //após perder foco, é atualizado o valor da variável que guarda o valor do abatimento caso o usuário teja editando
						
						// A zero rebate needs an extra "Sim". "Não" returns focus to the value
						// field and leaves the rebate dialog open.
						if(oAbatimentoUtilities.getValorAbatimento() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
							builder.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
							builder.setMessage("Deseja salvar o pedido sem lançar o abatimento?");
							builder.setCancelable(false);
							builder.setIconAttribute(android.R.attr.alertDialogIcon);
							builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									txtValorAbatimento.requestFocus();
								}
							});
							builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int id) {
									dialog.dismiss();
									ConfirmarAbatimento();
								}
							});
							
							AlertDialog alert = builder.create();
							alert.show();
						}
						else {
							dialog.dismiss();
							ConfirmarAbatimento();
						}
					}
					
					private void ConfirmarAbatimento() {
						// The helper's fraction is compared directly with the filial maximum. When
						// it is exceeded, Ok reopens the rebate dialog so the value can be
						// changed.
						if (oAbatimentoUtilities.getPercAbatimento() > pedido.getFilial().getPercentualMaximoAbatimento()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
							builder.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
							builder.setMessage("Percentual de abatimento excede o valor máximo permitido.");
							builder.setCancelable(false);
							builder.setIconAttribute(android.R.attr.alertDialogIcon);
							builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
								@Override
						    	public void onClick(DialogInterface d, int id) {
									dialog.show();
						    	}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
						else {
							// The rebate is written to the order and its alerts are recalculated,
							// so the alert step that follows sees the new values.
							pedido.setPercAbatimento(oAbatimentoUtilities.getPercAbatimento());
							pedido.setValorAbatimento(oAbatimentoUtilities.getValorAbatimento());

							Pedidos pedidosBLL = new Pedidos();
							pedidosBLL.CalcularAlertasPedido(pedido);
							pedidosBLL.Dispose();
							
							new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(2);
						}
					}
				};
				
				btnAplicar.setOnClickListener(onClickbtnAplicar);
				
				// The keyboard's Done action on the percentage field behaves like the Apply
				// button. Returning false lets the default IME handling continue.
				txtPercentualAbatimento.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							onClickbtnAplicar.onClick(txtValorAbatimento);
				        }

						return false;
					}
				});
				
				// Automatic keyboard display is tied to the same HABILITA_FOCUS_QTD_PRODUTO flag.
				if (HabilitaFocusQtdProduto) {
					DialogUtil.HandleAutoShowingKeyboard(dialog, txtValorAbatimento);
				}
				
				dialog.show();
			}
			else {
				new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(2);
			}
		}
		

		/**
		 * Joins the descriptions of all error-type alerts. Any error blocks the save with only an
		 * OK button, so bit 8 is added only when there are none.
		 */
		private void ProcessarAlertas(int vConfirmacoesAtuais) 
		{
			String vAlertsError = "";
			for(AlertasPedido alerta: App.getPedido().getAlertas())
			{
				if (alerta.getTipo() == AlertasPedidoTipos.Erro)
				{
					vAlertsError = vAlertsError + String.format("\n\n%s", alerta.getDescricao());
				}
			}
			if (vAlertsError != "")
			{
        		AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
        		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        		dialog.setTitle("Validação do Pedido");
        		dialog.setMessage(String.format("O pedido não pôde ser salvo pelos motivos abaixo:%s", vAlertsError));
        		dialog.setNeutralButton("OK", null);
        		dialog.create().show();	
			}
			else
			{
				new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(8);
			}
		}
		
		/**
		 * The final "Sim/Não" before saving. The positive handler checks GPS again, because GPS
		 * can be turned off while the earlier dialogs are open.
		 */
		private void ProcessarConfirmacao(int vConfirmacoesAtuais) {
			AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
			// With BLOQUEIA_ENVIO_ORCAMENTO_ERP on, a quote gets a message saying it will not be
			// sent, but it can still be saved.
			if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_ENVIO_ORCAMENTO_ERP", false) && vTipoDados == 2) {
				builder.setMessage(String.format("O sistema está configurado para não enviar orçamentos, deseja salvar o orçamento no. %,d?",App.getPedido().getNumPedido()))
				.setCancelable(false)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setNegativeButton("Não", null)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(!bloqueiaUsoGPS && GpsRequired && !App.isGPSAvailable()){
							ProcessarConfirmacaoGPSEnable(vConfirmacoesAtuais);
						}
						else {
							// The location is captured with the "FINALIZAR" tag right before bit 1
							// completes the confirmations.
							App.capturarCoordenadasGeoTecnomix("FINALIZAR");
							new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(1);
						}
					}
		    	}).setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
			}
			else {
				
				StringBuilder mensagem = new StringBuilder();
				
				// Orders of sale type 8 carry an extra line saying they cannot be edited later.
				if(App.getPedido().getTipoVenda().getCodigo() == 8){					
					mensagem.append("Pedidos Tv8 - Simples Entrega não podem ser editados.\n");					
				}
				
				mensagem.append(String.format("Deseja salvar o %s no. %,d?", (vTipoDados == 2) ? "Orçamento" : "Pedido", App.getPedido().getNumPedido()));
				
				builder.setMessage(mensagem.toString())
				.setCancelable(false)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setNegativeButton("Não", null)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(!bloqueiaUsoGPS && GpsRequired && !App.isGPSAvailable()){
							ProcessarConfirmacaoGPSEnable(vConfirmacoesAtuais);
						}
						else {
							App.capturarCoordenadasGeoTecnomix("FINALIZAR");
							new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(1);
						}
					}
		    	}).setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * When GPS is on but no position has been obtained yet, the user is only told to wait, and
		 * the save must be started again. Otherwise "Sim" opens the GPS settings and stores the
		 * mask for continuarProcessoAfterGPSEnabled.
		 */
		private void ProcessarConfirmacaoGPSEnable(int vConfirmacoesAtuais) {
			AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
			builder.setCancelable(false);
			
			GeoLocation geoLocation = App.getGeoLocalizacaoAtual();
			
			if (App.isGPSAvailable() && geoLocation == null) { 
				builder.setMessage("Localização atual ainda não definida. Aguarde para salvar o pedido!").setNeutralButton("OK", null).setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
			}
			else {
				builder.setMessage("Para salvar o pedido, o GPS deve estar habilitado. Deseja habilitar agora?")
					.setCancelable(false)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setNegativeButton("Não", null)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							App.sendGPSConfiguration(oCurrentActivity, 50);
							vConfirmacoesAt = vConfirmacoesAtuais;
							vProcessoSalvarDados = true;
						}
					}).setTitle("Confirmação");
			}
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * The gift answer is stored on the order as setIgnorarBrinde, and every branch adds bit
		 * 512. Without the permission, ignorar is false; with it and no possible gift, ignorar is
		 * true; otherwise the user decides.
		 */
		private void ProcessarConfirmacaoGerarBrinde(final int vConfirmacoesAtuais) {
			Brindes bll = new Brindes();
			if (solicitarGeracaoBrinde) {
				if (bll.existeBrinde(App.getPedido())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
					builder.setCancelable(false);
					builder.setMessage("Foi verificado que existe uma possibilidade deste pedido gerar um ou mais brindes\nDeseja solicitar a validação de brinde para este pedido?")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setNegativeButton("Não", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								App.getPedido().setIgnorarBrinde(true);
								new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(512);
							}
						}).setPositiveButton("Sim",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								App.getPedido().setIgnorarBrinde(false);
								new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(512);
							}
						}).setTitle("Confirmação");
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					App.getPedido().setIgnorarBrinde(true);
					new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(512);
				}
			} else {
				App.getPedido().setIgnorarBrinde(false);
				new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(512);
			}
		}
		
		/**
		 * The coordinate question needs both GPS tracking and
		 * CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE. The answer is stored on the current location,
		 * and bit 128 is added either way.
		 */
		private void ProcessarConfirmacaoUpdateCoord(int vConfirmacoesAtuais){
			if(vGeolocaitionFunctionEnable && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE", "N").equals("S"))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
				builder.setCancelable(false);
				builder.setMessage("Deseja atualizar as informações de GPS do cliente?")
					.setCancelable(false)
					.setIconAttribute(android.R.attr.alertDialogIcon)				
					.setNegativeButton("Não Atualizar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							if (App.getGeoLocalizacaoAtual() != null)
							{
								App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(false);
							}
							
							new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(128);
						}
					})
					.setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							if (App.getGeoLocalizacaoAtual() != null)
							{
								App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(true);
							}
							
							new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(128);
						}
					})
					.setTitle("Confirmação");
				
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(128);
			}
		}
		
		/**
		 * Reached for a quote only after a confirmation request (bit 16). It adds 32 without a
		 * dialog, so the next task run saves the quote with the replacement flag set.
		 */
		private void ProcessarSubstituicaoOrcamento(int vConfirmacoesAtuais)
		{
			new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar).Processar(32);
		}	
    }

    /**
     * Runs the start checks in the background in a fixed order. The first failure sets a message
     * and a motivo bit and cancels; onCancelled then either only informs or offers to rerun with
     * that bit added. When every check passes, the new order is created and ActPedido is opened.
     */
    private class IniciarPedidoTask extends AsyncTask<Integer, String, Boolean> {
    	private ProgressDialog oProgressDialog;
		private String vMensagemCancelamento;
		private int vMotivoCancelamentoPedido, vCurrentConfimacoes = 0;
    	
    	@Override
    	protected void onPreExecute() {
    		oProgressDialog = ProgressDialog.show(oCurrentActivity, "", "Validando parametros do pedido.\r\nAguarde...", true);
    		oProgressDialog.show();
    	}
    	
    	@Override
    	protected Boolean doInBackground(Integer... args) {
    		vCurrentConfimacoes = args[0];
    		
    		try
    		{
    			// A null Pair means starting is allowed. second == true means a temporary unlock
    			// can be requested (motivo 16); otherwise the start is simply refused (motivo 4).
    			Pair<String, Boolean> vValidacao = Validacoes.ValidarBloqueioInicioPedido(false);
    			if (vValidacao != null)
    			{
		    			StringBuilder oStrBuilder = new StringBuilder(vValidacao.first);
		    			if (vValidacao.second)
		    			{
		    				oStrBuilder.append("\r\n\r\nDeseja solicitar o desbloqueio temporário do aparelho?");
		    			}
		    			vMensagemCancelamento = oStrBuilder.toString();
		    			if (!vValidacao.second)
		    				doCancel(4);
		    			else
		    				doCancel(16);
		    			return false;
    			}
    			else
    			{				
    				Cliente cliente = App.getCliente();
    				
    				// Geofence check for the client at the current location; it uses the same Pair
    				// convention, with motivo 32 for a plain refusal.
    				Pair<String, Boolean> vValidacaoGPS = Validacoes.ValidarBloqueio(cliente, App.getGeoLocalizacaoAtual(), false, false);
    				boolean validarCercaClienteRede = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CERCA_ELETRONICA_CLIENTE_REDE", true);        			
    				// With VALIDAR_CERCA_ELETRONICA_CLIENTE_REDE off, the fence applies only to
    				// clients whose network code is 0.
    				if (vValidacaoGPS != null && (validarCercaClienteRede || (!validarCercaClienteRede && cliente.getCodigoRede() == 0))) {
    					StringBuilder oStrBuilder = new StringBuilder(vValidacaoGPS.first);
						if (vValidacaoGPS.second) {
		    				oStrBuilder.append("\r\n\r\nDeseja solicitar o desbloqueio temporário do aparelho?");
		    			}
						vMensagemCancelamento = oStrBuilder.toString();
						if (!vValidacaoGPS.second)
							doCancel(32);
						else
							doCancel(16);
						return false;
        			}
    				else {
                        // Counts only titles strictly more than N days late. With N = 30, titles
                        // 31 and 45 days late give 2 and block the start; a title 30 days late
                        // does not count. No mask bit skips this check.
                        int vNumDiasMaxVendaCliInad = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP, "CON_NUMDIASMAXVENDACLIINADIMPLENTE", 0);
                        if (vNumDiasMaxVendaCliInad > 0) {
                            Titulos oTitulosBLL = new Titulos();
                            List<Titulo> oListaTitlosVencidos = oTitulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.VENCIDOS, cliente.getCodigo());
                            oTitulosBLL.Dispose();

                            int vTitulosVencidosCount = 0;
                            for (Titulo obj : oListaTitlosVencidos) {
                                if (obj.getDiasAtraso() > vNumDiasMaxVendaCliInad) {
                                    vTitulosVencidosCount++;
                                }
                            }
                            int vTitulosVencidos = vTitulosVencidosCount;
                            if (vTitulosVencidos > 0) {
                                vMensagemCancelamento = String.format("A venda para esse cliente não pode ser realizada, pois há %d título(s) vencido(s) há mais de %d dia(s).", vTitulosVencidos, vNumDiasMaxVendaCliInad);
                                doCancel(2);
                                return false;
                            }
                        }

    					// Block checks run for normal orders and for broker orders that validate
    					// the credit limit; other broker orders skip them.
    					if(!broker || vendaBrokerComValidacaoBloqueioLimite)
        				{

            				if (cliente.getStatus().isBloqueado()) {
                                // A blocked client passes when the network-block setting accepts
                                // it or bit 8 was already confirmed. Otherwise the message depends
                                // on broker and on whether only quotes are allowed.
                                if (vAceitarPedidoClienteRedeBloqueado || (args[0] & 8) == 8) {

                                } else {
                                    if (!broker) {
                                        if (vBloqConfecPedClienteBloq) {
                                            if (vPermiteOrcarClientBloq) {
                                                vMensagemCancelamento = "Cliente Bloqueado! Só será possível salvar a negociação como Orçamento.\r\nDeseja continuar?";
                                            } else {
                                                vMensagemCancelamento = "Cliente Bloqueado! A venda para esse cliente não pode ser realizada.";
                                            }
                                        } else {
                                            vMensagemCancelamento = "Cliente Bloqueado!\r\nDeseja continuar com a confecção do pedido?";
                                        }
                                    } else {
                                        vMensagemCancelamento = "Cliente Bloqueado! A venda para esse cliente não pode ser realizada.";
                                    }

                                    doCancel(8);
                                    return false;
                                }
            				} 
        					
            				// The principal-client block applies only when this client is not its
            				// own principal; bit 64 records that the user chose to continue.
            				if((!broker || vendaBrokerComValidacaoBloqueioLimite) && (cliente.isStatusCodPrincipalBloqueado() && cliente.getCodigo() != cliente.getCodigoPrincipal()))
                            {
            					   if ((args[0] & 64) == 64) {
            						
                                   } else {
                                	   if(!broker) {
                                		   if(vBloqConfecPedClientePrincBloq) {
                                            if (vPermiteOrcarClientBloq) {
                                            	vMensagemCancelamento = "Cliente Principal Bloqueado! Só será possível salvar a negociação como Orçamento.\r\nDeseja continuar?";
                                            } else {
                                            	vMensagemCancelamento = "Cliente Principal Bloqueado! A venda para esse cliente não pode ser realizada.";
                                            }
                                		   } else {
                                			   vMensagemCancelamento = "Cliente Principal Bloqueado!\r\nDeseja continuar com a confecção do pedido/orçamento?";
                                		   }
                                	   } else {
                                		   vMensagemCancelamento = "Cliente Principal Bloqueado! A venda para esse cliente não pode ser realizada.";
                                	   }
                                        doCancel(64);
                                        return false;
                                   }
                            }
        				}

        				// Network block check, active only when the ERP verifies network clients
        				// and refuses blocked sales; bit 1024 skips it once confirmed.
        				if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_VERIFICARCLIENTESREDE", "N").equals("S")
        						&& Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_ACEITAVENDABLOQ", "N").equals("N") 
        						&& (cliente.isStatusCodPrincipalRedeBloqueado() && ((args[0] & 1024) != 1024))){
        					
        					Clientes BLLCliente = new Clientes();
        					if(vAceitarPedidoClienteRedeBloqueado){
        						// The message names the blocked network client returned by the BLL
        						// for this client's principal code.
        						vMensagemCancelamento = "Cliente da rede bloqueado!" + "\n" + "Cliente COD: " + BLLCliente.getClienteRedeBloqueado(cliente.getCodigoPrincipal()) + "\nDeseja continuar?";
        					} else {
        						if(vPermiteOrcarClientBloq){
        							vMensagemCancelamento = "Cliente da rede bloqueado!" + "\n" + "Cliente COD: " + BLLCliente.getClienteRedeBloqueado(cliente.getCodigoPrincipal()) + "\nDeseja gerar orçamento de venda?";
        						}
        						else{
        							vMensagemCancelamento = "Cliente da rede bloqueado!" + "\n" + "Cliente COD: " + BLLCliente.getClienteRedeBloqueado(cliente.getCodigoPrincipal()) + "\nA venda para esse cliente não pode ser realizada.";
        						}
        					}            					
        					BLLCliente.Dispose();
        					doCancel(1024);
                            return false;
        				}
        				
        				// Open-title alert computed in the constructor; bit 128 marks that the
        				// list was already shown and accepted.
        				if (vAlertClienteTitulosPendentes && (args[0] & 128) != 128)
        				{
        					vMensagemCancelamento = "Este cliente possui os seguintes títulos em aberto: ";
        					doCancel(128);
        					return false;        					
        				}	    				
        				
        				// The GPS requirement is checked before the SEFAZ block; only one of the
        				// two is raised per run.
        				if(!bloqueiaUsoGPS && GpsRequired && !App.isGPSAvailable() && (args[0] & 256) != 256){
        					vMensagemCancelamento = "O GPS deve estar habilitado para inicar o pedido. Deseja habilitar agora?";
        					doCancel(256);
        					return false;
        				}
        				else if (cliente.getConfiguracoes().isBloqueioSefaz() && (args[0] & 512) != 512)
        				{	
        					if (permiteVendaCliBloqSefaz){
        						vMensagemCancelamento = App.getAppContext().getString(R.string.dialog_msg_client_sefaz_block);
        					}
        					else {
        						vMensagemCancelamento = "Cliente com bloqueio SEFAZ!\nDigitação do pedido de venda não pode ser realizada.";
        					}
    						
        					doCancel(512);        					
        					return false;
        				}
        				
        				// From here on every check has passed. Progress text updates while the
        				// representative, filters and order are prepared.
        				publishProgress("Aguarde...", "Inicializando Representante");
        				Representantes oRepresentanteBLL = new Representantes();
        				App.setRepresentante(oRepresentanteBLL.ObterRepresentante(App.getUsuario().getRcaId()));
        				oRepresentanteBLL.Dispose();
        					        			
        				publishProgress("Aguarde...", "Filtros de Produtos");
        				// Product filters and the department, section and supplier filter flags
        				// are all reset, so the new order starts unfiltered.
        				inicializarFiltroProduto();
        				
        				DepartamentosProduto oDeptosBLL = new DepartamentosProduto();
        				oDeptosBLL.LimpaFlagFiltro();
        				
        				SecoesProduto oSecoesProduto = new SecoesProduto();
        				oSecoesProduto.LimpaFlagFiltro();
        					        				
        				Fornecedores oFornecedores = new Fornecedores();
        				oFornecedores.LimpaFlagFiltro();
        				
        				publishProgress("Aguarde...", "Iniciando Pedido");
        				Pedidos oPedidoBLL = new Pedidos();
        	
        				String tipoBroker = null;
        				if(broker){
        					tipoBroker = "MAB";
        				}
        				
        				// The broker credit limit is loaded for both kinds of order; only the flag
        				// passed differs.
        				if(broker){
        					final Clientes oClientesBLL = new Clientes();
        					oClientesBLL.carregarLimiteCreditoBroker(cliente, true);
        					oClientesBLL.Dispose();
        				}
        				else {
        					final Clientes oClientesBLL = new Clientes();
        					oClientesBLL.carregarLimiteCreditoBroker(cliente, false);
        					oClientesBLL.Dispose();
        				}
        				
        				// The new order takes its client, broker flag and type and its processing
        				// mode from the order-type dialog. It is marked as out of route from this
        				// helper's field.
        				Pedido oPedido = oPedidoBLL.IniciarNovoPedido(cliente, broker, tipoBroker, tipoProcessamento);
        				oPedidoBLL.Dispose();
        				oPedido.setForaDeRota(isPedidoForaRota());
        				App.setPedido(oPedido);
        	        	// Marks setup as pending, so carregarAlertasInicial on the next screen
        	        	// shows its first-time dialogs.
        	        	App.setPedidoConfigurado(false);
        	        	
        	        	return true;
    				}
    			}
    		}
    		catch(Exception ex)
    		{
    			// The exception's own message is shown when it has one. Otherwise the user sees
    			// the file and line of the top stack frame, and the exception is sent to Firebase
    			// crash reporting.
    			vMensagemCancelamento = ex.getMessage();
    			
    			if (vMensagemCancelamento == null) {
    				String localErro = ex.getStackTrace()[0].getFileName() + ":" + ex.getStackTrace()[0].getLineNumber();
    				vMensagemCancelamento = "Não foi possível realizar a operação devido uma inconsistência nos dados.\nPor favor informe o erro ao TI: " + localErro;
    				
                    FirebaseCrash.report(ex);
                    FirebaseCrash.logcat(6, "Não foi possível sincronizar devido uma inconsistência nos dados.: ", ex.getMessage());
    			}
    			
    			doCancel(1);
    			return false;
    		}
    	}
    	
    	/**
    	 * App.PedidoRealizado is cleared, the reason is stored for onCancelled, and the task is
    	 * cancelled. AsyncTask then runs onCancelled on the UI thread instead of onPostExecute.
    	 */
    	private void doCancel(int pMotivoCancelamento)
    	{
    		App.PedidoRealizado = false;
    		vMotivoCancelamentoPedido = pMotivoCancelamento;
    		cancel(false);
    	}
    	
    	@Override
        protected void onProgressUpdate(String... values) {
    		if (oProgressDialog != null) {
    			// Each of the two published strings may be null and is then shown as empty.
    			oProgressDialog.setMessage(String.format("%s\r %n %s", (values[0] != null ? values[0] : ""), (values[1] != null ? values[1] : "")));
    		}
        }
    	
    	@Override
        protected void onCancelled() {
    		App.PedidoRealizado = false;
    		doProgressDialogFinalization();
    		
    		AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
    		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
    		dialog.setTitle(oCurrentActivity.getString(R.string.dialog_title_confirm));
    		dialog.setMessage(vMensagemCancelamento);
    		
    		// Motivos 1, 2 and 4 only inform. The others offer "Sim", which either reruns the task
    		// with the motivo bit added or opens another screen.
    		switch(vMotivoCancelamentoPedido){
    				case 1:
    				case 2:    				
    				case 4:
    				{
    					dialog.setNeutralButton("OK", null);
    					dialog.create().show();
    					break;
    				}
    				case 8:
    				{
    					// Only OK is offered for a broker order, or when blocked clients are
    					// refused with no quote or network exception. Otherwise "Sim" reruns with
    					// bit 8.
    					if(broker || (vBloqConfecPedClienteBloq && !vPermiteOrcarClientBloq && !vAceitarPedidoClienteRedeBloqueado)) 
        				{	dialog.setNeutralButton("OK", null);
        				}
    					else
                		{    						
                			dialog.setNegativeButton("Não", null);
		                	dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									vCurrentConfimacoes = vCurrentConfimacoes | 8;
									// A new task is created for each rerun, because an AsyncTask
									// instance can execute only once.
									new IniciarPedidoTask().execute(new Integer[]{vCurrentConfimacoes});					
								}
							});
                		}
    					
    					dialog.show();
    					break;
    				}
    				case 16:
    				{
                    	dialog.setNegativeButton("Não", null);
    					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The unlock request happens on ActFerramentasDesbloqueio; the
								// order start is not resumed from here.
								Intent intent = new Intent(oCurrentActivity, ActFerramentasDesbloqueio.class);
								oCurrentActivity.startActivity(intent);
							}
						});
    					dialog.show();
    					break;
    				}
    				case 32:
    				{
    					dialog.setNeutralButton("OK", null );
    					
    					// The map button is offered only when a current location exists to show
    					// against the client's fence.
    					if (App.getGeoLocalizacaoAtual() != null) {
    						dialog.setPositiveButton("Mais Informações", new DialogInterface.OnClickListener() {
    		    				@Override
    		    				public void onClick(DialogInterface dialog, int which) {
    		    					Intent intent = new Intent(oCurrentActivity, ActClientesMapa.class);
    		    					intent.putExtra("OPERATION", "SHOW_MAP_GPS_EDGE");
    		    					oCurrentActivity.startActivity(intent);
    		    				}
    		    			});
    					}
    					
    					dialog.create().show();
    					break;
    				}
    				case 64: {
    					if(broker || (vBloqConfecPedClientePrincBloq && !vPermiteOrcarClientBloq &&  !vAceitarPedidoClienteRedeBloqueado)) {
    						dialog.setNeutralButton("OK", null);
    					} else{
    						dialog.setNegativeButton("Não", null);
    						dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								vCurrentConfimacoes = vCurrentConfimacoes | 64;
    								new IniciarPedidoTask().execute(new Integer[]{vCurrentConfimacoes});					
    							}
    						});
    					}
    					
    					dialog.show();
    					break;
    				}
    				case 128:
    				{
    					Titulos oTitulosBLL = new Titulos();
    					if (vAlertarTitInadimplente && vAlertarTitVencido)
    					{    						
    						// The list mode follows the alert flags: both on lists unpaid and
    						// overdue titles, only vencido lists overdue titles, anything else
    						// lists unpaid titles.
    						oAllTitulos = oTitulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.INADIMPLENTES_E_VENCIDOS, App.getCliente().getCodigo());
    					}
    					else if (!vAlertarTitInadimplente && vAlertarTitVencido)
    					{
    						oAllTitulos = oTitulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.VENCIDOS, App.getCliente().getCodigo());
    					}
    					else
    					{
    						oAllTitulos = oTitulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.INADIMPLENTES, App.getCliente().getCodigo());
    					}
        					
    					oTitulosBLL.Dispose();
    					
    					// An empty list reruns with bit 128 at once, without showing a dialog.
    					if (oAllTitulos.size() != 0) 
    					{
    						ListarTitulos(vMensagemCancelamento);
		    			}
		    			else
		    			{
		    				vCurrentConfimacoes = vCurrentConfimacoes | 128;
		    				new IniciarPedidoTask().execute(new Integer[]{vCurrentConfimacoes});	
		    			}
    					break;
    				}
    				case 256:
    				{
    					dialog.setNegativeButton("Não", null);
    					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// GPS settings are opened and the mask is stored in
								// vCurrentConfirm; the order start resumes only through
								// continuarProcessoAfterGPSEnabled.
								App.sendGPSConfiguration(oCurrentActivity, 50);
								vCurrentConfirm = vCurrentConfimacoes;
							}
						});
    					dialog.show();
    					break;
    				}
    				case 512:
    				{
    					// Only with permiteVendaCliBloqSefaz can the user continue past the SEFAZ
    					// block.
    					if(permiteVendaCliBloqSefaz){
    						dialog.setNegativeButton("Não", null);
        					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								vCurrentConfimacoes = vCurrentConfimacoes | 512;
    								new IniciarPedidoTask().execute(new Integer[]{vCurrentConfimacoes});					
    							}
    						});
    					}
    					else {
    						dialog.setNeutralButton("OK", null);
    					}
    					
					dialog.show();
					break;
				}
				case 1024:
				{
					// Continuing past a network block requires accepting blocked network clients
					// or allowing quotes.
					if(vAceitarPedidoClienteRedeBloqueado || vPermiteOrcarClientBloq)
					{
						dialog.setNegativeButton("Não", null);
						dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								vCurrentConfimacoes = vCurrentConfimacoes | 1024;
								new IniciarPedidoTask().execute(new Integer[]{vCurrentConfimacoes});					
							}
						});
					} else{
						dialog.setNeutralButton("OK", null);
					}
					
					dialog.show();
					break;
				}
			}
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		// Only reached when the task was not cancelled.
    		if (result.booleanValue())
    		{
    			// The location is captured with the "NOVO_PEDIDO" tag before the order screen
    			// opens.
    			App.capturarCoordenadasGeoTecnomix("NOVO_PEDIDO");
    			
    			oCurrentActivity.startActivity(new Intent(oCurrentActivity, ActPedido.class));    			
    		}
    		
    		// The progress dialog is closed after startActivity is called, whether or not the
    		// order was created.
    		doProgressDialogFinalization();
    	}
    	
    	/** METHODS **/
    	
    	private void doProgressDialogFinalization()
    	{
    		if (oProgressDialog != null && oProgressDialog.isShowing())
    		{
    			oProgressDialog.dismiss();
    		}
    		
    		oProgressDialog = null;
    	}
    	
    	/**
    	 * Shows the open titles with vMensagemCancelamento as the header and the sum of getValor
    	 * as the total. The continue button reruns the start with bit 128; the close button only
    	 * dismisses.
    	 */
    	private void ListarTitulos(final String pCancelMessage) {
        	App.ProgressDialogShow(oCurrentActivity, "Carregando relação de títulos. Aguarde...");
    		
                new Thread() {
                    void AtualizarValoresUI(final List<Titulo> pAllTitulos) {
                    	// The dialog is built on the UI thread through runOnUiThread; the worker
                    	// thread then dismisses the global progress dialog.
                    	oCurrentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                            	double totalInadimplente = 0;
                    	 		
                    	 		for(Titulo oTitulo : pAllTitulos){
                    	 			totalInadimplente += oTitulo.getValor();
                    	 		}
                    	 		
                    	 		final Dialog dialog = new Dialog(oCurrentActivity);
                            	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_monitor_titulo);
                                ListView pListView = (ListView) dialog.findViewById(R.id.listViewMonitorTitulos);
                                TextView txtTotal = (TextView) dialog.findViewById(R.id.txtQtdTotal);
                                TextView txtCancelMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                //Avisar que existe títulos vencidos
                                txtCancelMessage.setText(pCancelMessage);
                                txtTotal.setText(Html.fromHtml("<b>Total:</b> " + App.currencyFormat.format(totalInadimplente)));
                                
                                final Button btnNegative = (Button) dialog.findViewById(R.id.btnClose);
                                final Button btnPositive = (Button) dialog.findViewById(R.id.btnInformarReceb);
                                
                                View.OnClickListener oOnClickButtons = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Both buttons share this listener; only the positive one
										// reruns the task, and both close the dialog.
										if (v == btnPositive)
					                	{
											vCurrentConfimacoes = vCurrentConfimacoes | 128;
											new IniciarPedidoTask().execute(new Integer[]{vCurrentConfimacoes});	
					                	}
										dialog.dismiss();
									}
                                };
                                btnNegative.setOnClickListener(oOnClickButtons);
                                btnPositive.setOnClickListener(oOnClickButtons);
                                
                                ClienteTitPendenteAdapter adapterCliente = new ClienteTitPendenteAdapter(oCurrentActivity, R.layout.linha_monitor_detalhe_titulos, pAllTitulos);
                                pListView.setAdapter(adapterCliente);
                                dialog.show();
                            } 
                    	});              
                    }

                    @Override
                    public void run() {
                    	AtualizarValoresUI(oAllTitulos);
						App.ProgressDialogDismiss(oCurrentActivity);
                    }
                }.start();
    	}
    }
    
    /**
     * Linear search returning the first order with that number, or null.
     */
    private Pedido FindPedidoList(List<Pedido> oListaPedidos, long vNumPedidoSelecionado){ 	
    	for (Pedido pedido:oListaPedidos)
		{
			if (pedido.getNumPedido() == vNumPedidoSelecionado)
			{
				return pedido;
			}
		}
    	
    	return null;
    }
    
    /**
     * Position in the same list used to build the spinner, or -1; the caller adds 1 for the
     * placeholder row.
     */
    private int FindPositionPedidoList(List<Pedido> oListaPedidos, long vNumPedidoSelecionado){
    	for (int i = 0; i < oListaPedidos.size(); i++)
		{
			if (oListaPedidos.get(i).getNumPedido() == vNumPedidoSelecionado)
			{
				return i;
			}
		}
    	
    	return -1;
    }
    
    /**
     * One row per title, reusing convertView when given. Every view lookup is null-checked, so
     * layouts without some fields still work.
     */
    private class ClienteTitPendenteAdapter extends ArrayAdapterMaxima<Titulo> {
        
        public ClienteTitPendenteAdapter(Context context, int textViewResourceId, List<Titulo> items) {
                super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;

                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.linha_monitor_detalhe_titulos, null);
                }

                final Titulo oTitulo = items.get(position);
                
                TextView txtDuplicata = (TextView) v.findViewById(R.id.monTituloDuplicata);
                TextView txtJuros = (TextView) v.findViewById(R.id.monTituloJuros);
                TextView txtDtEmissao = (TextView) v.findViewById(R.id.monTituloDtEmissao);
                TextView txtDtVencimento = (TextView) v.findViewById(R.id.monTituloDtVencimento);
                TextView txtAtr = (TextView) v.findViewById(R.id.monTituloAtraso);
                TextView txtValor = (TextView) v.findViewById(R.id.monTituloValor);
                TextView txtDesc = (TextView) v.findViewById(R.id.monTituloDesconto);
                TextView txtSaldo = (TextView) v.findViewById(R.id.monTituloValorSaldo);
                TextView txtTxJuros = (TextView)v.findViewById(R.id.monTituloTXJuros);
                TextView txtJurosDia = (TextView)v.findViewById(R.id.monTituloJurosDia);
                TextView txtCodCobranca = (TextView)v.findViewById(R.id.monTituloCodcobranca);
                TextView txtCobranca = (TextView)v.findViewById(R.id.monTituloDescricaoCobranca);
                TextView txtCodRCA = (TextView)v.findViewById(R.id.monTituloCodUsur);
                TextView txtCodFilial = (TextView)v.findViewById(R.id.monTituloCodFilial);
                TextView txtValorBase = (TextView) v.findViewById(R.id.monTituloValorBase);
                TextView txtJurosDevido = (TextView) v.findViewById(R.id.monTituloJurosDevido);
                final LinearLayout box = (LinearLayout) v.findViewById(R.id.boxMoreInformation);
                LinearLayout layoutTaxaJuros = (LinearLayout) v.findViewById(R.id.layout_taxa_juros);
                
                if (txtDuplicata != null) 
				{
                	txtDuplicata.setText(String.format("%,d-%s", oTitulo.getDuplicata(), oTitulo.getPrestacao()));
				}
                
                if (txtJuros != null) 
				{
                	txtJuros.setText(App.currencyFormat.format(oTitulo.getJuros()));
				}
				
				if (txtDtEmissao != null) 
				{
					txtDtEmissao.setText(App.dtFormatShortNone.format(oTitulo.getDataEmissao()));
				}
				
				if (txtDtVencimento != null) 
				{
					// Date colour: red for an unpaid title, orange for an overdue one, green
					// otherwise.
					if (oTitulo.isInadimplente())
					{
						txtDtVencimento.setTextColor(Color.RED);
					}
					else
					if (oTitulo.getVencido())
					{
						txtDtVencimento.setTextColor(Color.rgb(255, 165, 0));
					}
					else
					{
						txtDtVencimento.setTextColor(Color.GREEN);
					}					
									
					txtDtVencimento.setText(App.dtFormatShortNone.format(oTitulo.getDataVencimento()));
				}
				
				if (txtAtr != null) 
				{
					txtAtr.setText(oTitulo.getDiasAtraso() + " dia(s)");
				}
				
				if (txtValor != null) 
				{
					txtValor.setText(App.currencyFormat.format(oTitulo.getValorOriginal()));
				}
				
				if (txtDesc != null) 
				{
					txtDesc.setText(App.currencyFormat.format(oTitulo.getValorDesconto()));
				}
								
				if (txtSaldo != null) 
				{
					txtSaldo.setText(App.currencyFormat.format(oTitulo.getSaldo()));
				}
				
				// Read for every row; it hides the interest-rate block and replaces the rate with
				// "----".
				boolean vOcultaTaxaJuros = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_TAXA_JUROS", false);
				if (vOcultaTaxaJuros) {
					layoutTaxaJuros.setVisibility(View.INVISIBLE);
					
					if (txtTxJuros != null) 
					{
						txtTxJuros.setText("----");
					}
				}
				else {
					layoutTaxaJuros.setVisibility(View.VISIBLE);
					
					if (txtTxJuros != null) 
					{
						// The stored rate is a fraction; 0.02 is shown as 2 followed by a percent
						// sign.
						txtTxJuros.setText(String.format("%s%%", App.numFormatDecimals.format(oTitulo.getTaxaJuros() * 100)));
					}
				}
				
				if(txtJurosDia != null)
				{
					txtJurosDia.setText(App.currencyFormat.format(oTitulo.getJurosDia()));
				}
									
				if (oTitulo.getCobranca() != null) 
				{
					if (txtCodCobranca != null) {
						txtCodCobranca.setText(oTitulo.getCobranca().getCodigo());
					}
					if (txtCobranca != null) {
						txtCobranca.setText(oTitulo.getCobranca().getDescricao());
					}
				}
				
				if(txtCodRCA != null){
					txtCodRCA.setText(String.valueOf(oTitulo.getCodUsur()));
				}
				
				if(txtCodFilial != null){
					txtCodFilial.setText(oTitulo.getCodFilial());
				}
				if(txtValorBase != null){
					txtValorBase.setText(App.currencyFormat.format(oTitulo.getValor()));
				}
				if(txtJurosDevido != null){
					// Interest due = current value − original value; for example, 110.00 − 100.00
					// shows 10.00.
					txtJurosDevido.setText(App.currencyFormat.format((oTitulo.getValor() - oTitulo.getValorOriginal())));
				}
		    
				// Tapping a row shows or hides its detail box through HandleMoreInformationStatus.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HandleMoreInformationStatus(box);
                    }
				});
		    	
                return v;
        }
        
        /**
         * Only VISIBLE and GONE are toggled; a box starting as INVISIBLE becomes VISIBLE on the
         * first tap.
         */
        private void HandleMoreInformationStatus(View v) {
    		if (v.getVisibility() == View.VISIBLE)
            {
    				v.setVisibility(View.GONE);
            }
            else
            {
            	v.setVisibility(View.VISIBLE);
            }
    	}
        
    }
    
    /** END of Methods **/
    /* FIM METODOS ASSINCRONOS */

	/* MANIPULACAO DE DADOS E ATRIBUTOS */
	public boolean isMoveTaskToBack() {
		return moveTaskToBack;
	}
	
	public void setMoveTaskToBack(boolean moveTaskToBack) {
		this.moveTaskToBack = moveTaskToBack;
	}
	
	public boolean isPedidoForaRota() {
		return pedidoForaRota;
	}
	public void setPedidoForaRota(boolean pedidoForaRota) {
		this.pedidoForaRota = pedidoForaRota;
	}
	
	/**
	 * Installs a new Search in App, discarding any earlier filter. Stock-only comes from access
	 * grant (200, 6), two options come from configuration, and the department, section and
	 * supplier filters start off.
	 */
	private void inicializarFiltroProduto() {
		App.setFiltroProdutos(new Search());
		
		App.getFiltroProdutos().setSomenteProdComEstoque(App.getUsuario().CheckIfAccessIsGranted(200, 6));
		App.getFiltroProdutos().setSomenteProdAcimaGiroMedio((Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S")));
		App.getFiltroProdutos().setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
		
		App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
		App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);
		App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);
	}


	// Verifica se o checkin / checkout pode ser efetuado; retorna o motivo do impedimento ou nulo
	public static String isEfetuaCheckinCheckOut(int pCodCli) throws Exception {
		Clientes clientes = new Clientes();
		Cliente cliente = clientes.CarregarCliente(pCodCli, true);

		if (cliente != null) {
			GeoLocations geo = new GeoLocations();
			GeoLocation checkIn = geo.ConsultarCheckinAberto(cliente.getCodigo());
			// No open checkin for the client means a checkout cannot be paired, so it is refused.
			if (checkIn == null) {
				return "Checkin não localizado.";
			}

			long tempoParam = 0;

			// TEMPO_MIN_PERMANENCIA is read per user as "HH:MM", with "00:00" meaning no minimum.
			String strTempoMin = Configuracoes.obterParametro(
					"TEMPO_MIN_PERMANENCIA",
					String.valueOf(App.getUsuario().getId()),
					"00:00",
					true);

			if (strTempoMin != null) {
				String[] tempo;
				tempo = strTempoMin.split(":");
				int horas = Integer.valueOf(tempo[0]);
				int minutos = Integer.valueOf(tempo[1]);

				// Converted to minutes; "01:30" gives 90.
				tempoParam = (long) horas * 60 + minutos;
			}

			if (tempoParam > 0) {
				// Whole minutes since the checkin. With a 90-minute minimum and a checkin 70
				// minutes ago, the message says 20 minutes remain.
				long tempo = ((Calendar.getInstance().getTimeInMillis() - checkIn.getData().getTime()) / 1000) / 60;
				if (tempoParam > tempo) {
					return "Aguarde o tempo minimo de atendimento. (Faltam " + (tempoParam - tempo) + " minutos)";
				}
		}


			App.getUsuario().CheckIfAccessIsGranted(202, 8);
			App.getUsuario().CheckIfAccessIsGranted(200, 36);

			GeoLocations geoLocations = new GeoLocations();
			geoLocations.ConsultarCheckin(cliente.getCodigo());

			// valida o raio que foi definido nas configurações
			GeoLocation clienteGeoLocalizacao = cliente.getGeolocalizacao();

			// LIMITE_RAIO_CHECK_IN_OUT is read per user; 0 disables the distance check.
			long raio = Configuracoes.obterParametro(
					"LIMITE_RAIO_CHECK_IN_OUT",
					String.valueOf(App.getUsuario().getId()),
					0,
					true);

			if (raio > 0) {
				GeoLocation geoLocation = App.getGeoLocalizacaoAtual();

				// With a radius set, a missing current location refuses the operation. A client
				// without stored coordinates is not checked.
				if (geoLocation == null) {
					return "Não foi possivel coletar as suas coordenadas atuais";
				} else {
					if (clienteGeoLocalizacao != null) {
						double distancia;

						// Straight distance between the client's stored point and the current
						// position, compared with the radius in the unit Util.getDistance returns.
						distancia = Util.getDistance(new LatLng(clienteGeoLocalizacao.getLatitude(), clienteGeoLocalizacao.getLongitude()),
								new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude()));

						if (distancia > raio) {

							distancia = Util.getDistance(new LatLng(clienteGeoLocalizacao.getLatitude(), clienteGeoLocalizacao.getLongitude()),
									new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude()));

							if (distancia > raio) {
								return "Não é permitido fazer Checkin/CheckOut fora do raio do cliente";
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Saves a checkin or checkout event of the given type for the client, stamped with now, the
	 * user and the representative. Exceptions reach the caller; in the save flow they lead to the
	 * manual-checkout message.
	 */
	public static void EfetuarCheckinCheckout(int pCodCli, String tipo) throws Exception {
		GeoLocations geoLocations = new GeoLocations();

		Cliente cliente = new Clientes().CarregarCliente(pCodCli, false);
		GeoLocation geoLocation = App.getGeoLocalizacaoAtual();
		// Without a current location, the client's stored geolocation is reused and saved as the
		// event.
		if (geoLocation == null && cliente.getGeolocalizacao() != null) {
			cliente.getGeolocalizacao().setTipo(tipo);
			cliente.getGeolocalizacao().setData(new Date());
			cliente.getGeolocalizacao().setCodUsuario(App.getUsuario().getId());
			cliente.getGeolocalizacao().setCodusur(App.getUsuario().getRcaId());
			cliente.getGeolocalizacao().setCodcli(pCodCli);
			geoLocations.SalvarGeoLocalizacao(cliente.getGeolocalizacao());
	    } else {
			// Otherwise the current location object itself is stamped with this client and type
			// and saved.
			geoLocation.setCodcli(pCodCli);
			geoLocation.setTipo(tipo);
			geoLocation.setData(new Date());
			geoLocation.setCodusur(App.getUsuario().getRcaId());
			geoLocations.SalvarGeoLocalizacao(geoLocation);
		}
	}
}
