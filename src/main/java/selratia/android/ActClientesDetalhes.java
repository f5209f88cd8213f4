/*
 * Shows one customer's details as seven tabs, each hosted by its own activity, and controls when a
 * new order may start. onCreate first reads the business-hours settings; if the current time is
 * outside both the morning and the afternoon window, it stores a warning in vMessageAlert, which
 * NovoPedido later shows instead of starting an order. It then builds the tabs and may show the
 * customer's enabled observations in a modal dialog. When the launching intent asks for a new
 * order, the start is deferred to that dialog's OK button, or runs at the end of onCreate if no
 * dialog appears. The order helper kept in oPedidoManipulacao lets onActivityResult resume the
 * order flow.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Data.Utilities.Validacoes;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;

public class ActClientesDetalhes extends TabActivity {
	/**
	 * Created only inside NovoPedido when an order is actually started; while it is null,
	 * onActivityResult ignores every result.
	 */
	PedidoManipulacaoUtilities oPedidoManipulacao;
	/**
	 * Mirrors the BLOQ_VENDA_FORA_HORARIO_COM setting; NovoPedido blocks only when this is true
	 * and vMessageAlert is non-empty.
	 */
	boolean vValidarHorarioComercial = false;
	/**
	 * Stays empty when the time is inside a window or the check is off. It is computed once in
	 * onCreate, so it is not re-evaluated while the screen stays open across a window boundary.
	 */
	String vMessageAlert = "";
	/**
	 * Set from the NOVO_PEDIDO extra and cleared once the observation dialog takes over starting
	 * the order.
	 */
	boolean isNovoPedido = false;
	
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any App getter below is used, so those reads see the restored bundle state.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.clientes_detalhes);


		vValidarHorarioComercial = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM", false);
		if (vValidarHorarioComercial){

			String vInicioManha = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_IM", "0800");
			String vTerminoManha = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_TM", "1200");
			String vInicioTarde = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_IT", "1400");
			String vTerminoTarde = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_TT", "1800");
			// A null result means no zone is configured, and the device's local time is used.
			String vBLK_CONN_PrimeiraConexao_TZ = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_PRIMEIRACONEXAO_TZ", null);
			
			LocalDateTime oTimeNow;

			if (vBLK_CONN_PrimeiraConexao_TZ != null){
				try{
					// An unknown zone ID makes DateTimeZone.forID throw, and the catch falls back
					// to device local time. When Validacoes.isHorarioDeVerao is true, one hour is
					// added to the zone time.
					oTimeNow = LocalDateTime.now(DateTimeZone.forID(vBLK_CONN_PrimeiraConexao_TZ));
					if (Validacoes.isHorarioDeVerao()){
						oTimeNow = oTimeNow.plusHours(1);
					}
				}catch (Exception e){
					oTimeNow = LocalDateTime.now();
				}
			}else{
				oTimeNow = LocalDateTime.now();
			}
			
			int vYear = oTimeNow.getYear();
			int vMonth = oTimeNow.getMonthOfYear();
			int vDay = oTimeNow.getDayOfMonth();
			
			// Settings must be four-digit HHmm strings, so "0800" becomes 08:00; any other form
			// makes parse throw out of onCreate.
			LocalTime oInicioManha = LocalTime.parse(vInicioManha, DateTimeFormat.forPattern("HHmm"));
			LocalTime oTerminoManha = LocalTime.parse(vTerminoManha, DateTimeFormat.forPattern("HHmm"));
			LocalTime oInicioTarde = LocalTime.parse(vInicioTarde, DateTimeFormat.forPattern("HHmm"));
			LocalTime oTerminoTarde = LocalTime.parse(vTerminoTarde, DateTimeFormat.forPattern("HHmm"));
			
			// Window bounds are built on today's date taken from oTimeNow. Starts use second 0 and
			// ends use second 59, so the end minute counts as inside: with defaults, 12:00:30 is
			// inside and 12:01:00 is outside.
			LocalDateTime vInicioHorarioComercialManha = new LocalDateTime(vYear, vMonth, vDay, oInicioManha.getHourOfDay(), oInicioManha.getMinuteOfHour(), 0);
			LocalDateTime vTerminoHorarioComercialManha = new LocalDateTime(vYear, vMonth, vDay, oTerminoManha.getHourOfDay(), oTerminoManha.getMinuteOfHour(), 59);

			LocalDateTime vInicioHorarioComercialTarde = new LocalDateTime(vYear, vMonth, vDay, oInicioTarde.getHourOfDay(), oInicioTarde.getMinuteOfHour(), 0);
			LocalDateTime vTerminoHorarioComercialTarde = new LocalDateTime(vYear, vMonth, vDay, oTerminoTarde.getHourOfDay(), oTerminoTarde.getMinuteOfHour(), 59);
			
			// The warning is set only when the time is outside both windows. With the defaults,
			// 13:00 is after 12:00:59 and before 14:00:00, so the message is set; 09:30 is in the
			// morning window, so it stays empty.
			if ((
					oTimeNow.compareTo(vInicioHorarioComercialManha) < 0 || 
					oTimeNow.compareTo(vTerminoHorarioComercialManha) > 0
				)
				&&
				(
					oTimeNow.compareTo(vInicioHorarioComercialTarde) < 0 || 
					oTimeNow.compareTo(vTerminoHorarioComercialTarde) > 0	
				))
			{
				vMessageAlert = String.format("O sistema está parametrizado para permitir que pedidos sejam inciados apenas dentro do horário comercial (de %s às %s e de %s às %s)",
						oInicioManha.toString("HH:mm"), oTerminoManha.toString("HH:mm"), oInicioTarde.toString("HH:mm"), oTerminoTarde.toString("HH:mm")
						);
			}
			
		}
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        // Clears the App order reference before the tab activities are created.
        App.setPedido(null);

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, ActClientesDetalhesInfo.class);
        // TabHost creates each tab's activity from its intent; the tag string identifies the tab
        // and the indicator gives its label and icon.
        spec = tabHost.newTabSpec("info").setIndicator("Inf. Cadastrais", res.getDrawable(R.drawable.ic_info)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ActClientesDetalhesEndereco.class);
        spec = tabHost.newTabSpec("endereco").setIndicator("Endereços", res.getDrawable(R.drawable.ic_endereco)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ActClientesDetalhesContatos.class);
        spec = tabHost.newTabSpec("contatos").setIndicator("Contatos", res.getDrawable(R.drawable.ic_tab_contato)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ActClientesDetalhesRefComerciais.class);
        spec = tabHost.newTabSpec("refcomerciais").setIndicator("Ref. Comerciais", res.getDrawable(R.drawable.ic_totalcliente)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ActClientesDetalhesHistorico.class);
        spec = tabHost.newTabSpec("historico").setIndicator("Hist. de Compras", res.getDrawable(R.drawable.ic_tab_histcompras)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, ActClientesDetalhesPedidos.class);
        spec = tabHost.newTabSpec("pedidos").setIndicator("Hist. de Pedidos", res.getDrawable(R.drawable.ic_tab_histpedidos)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, ActClientesDetalhesTitPendentes.class);
        spec = tabHost.newTabSpec("titulos").setIndicator("Títulos Pendentes", res.getDrawable(R.drawable.ic_pendentes)).setContent(intent);
        tabHost.addTab(spec);

        // Every tab indicator gets a fixed width of 100 dip converted to pixels; at a density of
        // 2.0 that is 200 pixels per tab.
        final int PDI = 100;

        // converte dip em pixels
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PDI, res.getDisplayMetrics());
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = pixels;
        }

        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key both give false; only an explicit true requests a new
        // order.
        isNovoPedido = (extras != null && extras.containsKey("NOVO_PEDIDO") && extras.getBoolean("NOVO_PEDIDO"));

        // Tela de alerta com as observações do cliente
        
        boolean vOcultarOBS =  (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_INF_CLI_OBSERVACAO", "N").equals("S"));
        // OCULTAR_INF_CLI_OBSERVACAO equal to "S" suppresses the observation alert entirely; any
        // other value, including the default "N", lets the five per-slot flags decide.
        if (!vOcultarOBS){
        	
        	// Each flag enables one observation slot, and only the exact value "S" turns it on.
        	final boolean vHabilitaOBS = (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS", "N").equals("S"));
        	final boolean vHabilitaOBS2 = (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS2", "N").equals("S"));
        	final boolean vHabilitaOBS3 = (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS3", "N").equals("S"));
        	final boolean vHabilitaOBS4 = (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS4", "N").equals("S")); 
        	final boolean vHabilitaOBS5 = (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS5", "N").equals("S")); 
        	
        	if (vHabilitaOBS || vHabilitaOBS2 || vHabilitaOBS3 || vHabilitaOBS4|| vHabilitaOBS5){
        		
        		Clientes oClientesBLL  = new Clientes();
	        	// Slots 0 to 4 of the returned array match the five flags, so at least five
	        	// entries are expected. A selected customer must also exist in App.
	        	String[] vObservacoes = oClientesBLL.CarregarObservacoes(App.getCliente().getCodigo());
	        	oClientesBLL.Dispose();
	        	
	    		StringBuilder vMensagem = new StringBuilder();
	    		
	    		if (vHabilitaOBS){
	    			// Each non-empty observation ends with "\r\n".
	    			if (! Primitives.IsNullOrEmpty(vObservacoes[0])){
	    				vMensagem.append(vObservacoes[0]+"\r\n");
	    			}
	    		}
	    		
	        	// Enabled, non-empty slots are concatenated in order: with only slots one and
	        	// three enabled, holding "A" and "C", the message is "A\r\nC\r\n".
	        	if (vHabilitaOBS2 && ! Primitives.IsNullOrEmpty(vObservacoes[1])){
	        		vMensagem.append(vObservacoes[1]+"\r\n");
	        	} 
	        	if (vHabilitaOBS3 && ! Primitives.IsNullOrEmpty(vObservacoes[2])){
	        		vMensagem.append(vObservacoes[2]+"\r\n");
	        	} 
	        	if (vHabilitaOBS4 && ! Primitives.IsNullOrEmpty(vObservacoes[3])){
	        		vMensagem.append(vObservacoes[3]+"\r\n");
	        	}
	        	if (vHabilitaOBS5 && ! Primitives.IsNullOrEmpty(vObservacoes[4])){
	        		vMensagem.append(vObservacoes[4]+"\r\n");
	        	}
	        	
	        	String vMensagemStr = vMensagem.toString();
	        	// The listener needs a final copy because the field is reset to false just after
	        	// show; reading the field in onClick would always see false.
	        	final boolean isNovoPedido2 = isNovoPedido;
	        	// An empty message means no enabled slot had text, so no dialog appears and the
	        	// order, if requested, starts at the end of onCreate.
	        	if (!Primitives.IsNullOrEmpty(vMensagemStr)){
	        		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		        	dialog.setIcon(android.R.drawable.ic_dialog_alert);
		        	dialog.setTitle("Observações");
		        	// Not cancelable, so only OK dismisses it, and Back cannot skip the deferred
		        	// order start.
		        	dialog.setCancelable(false);
		        	dialog.setMessage(vMensagemStr);	        	
		        	dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int which) {  
		        					if (isNovoPedido2){
		        						NovoPedido();	
		        					}
		        					
		        				}
		        	});
		        	dialog.show();
		        	// show returns immediately; without this reset, the check below would start an
		        	// order while the dialog is still open, and OK would start a second one.
		        	isNovoPedido = false; //Iniciar o novo pedido sera realizado no click do botao do dialog 


	        	}
        	}
        }
        
        if(isNovoPedido){
        	NovoPedido();
        }
    }


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cliente_detalhe, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;

    	// Only the new-order item is handled here; every other item goes to the superclass.
    	switch (item.getItemId()) {
    		case R.id.novo_pedido:
    			result = NovoPedido();
    			break;

    		default:
	        	result = super.onOptionsItemSelected(item);
    	}

    	return result;
    }

    
    /**
     * Returns true only when an order was started. The business-hours warning is checked first,
     * then the route rules, and the first failing rule's message is shown instead of starting the
     * order.
     */
    private boolean NovoPedido(){
    	boolean result = false;
		
		if (vValidarHorarioComercial && !vMessageAlert.equals("")){
			App.showSimpleAlert(this, "Atenção", vMessageAlert);	
		}else{
			String vMessageValidaRoteiros = null;

			User usuario = App.getUsuario();
			// Access 202/2 enables the route-membership rule and 202/3 enables the
			// route-restriction rule. Because of the else-if, a customer failing both sees only
			// the first message.
			Boolean vPermissao202_2 = usuario.CheckIfAccessIsGranted (202, 2);
			Boolean vPermissao202_3 = usuario.CheckIfAccessIsGranted(202, 3);
			Clientes oClientesBLL = new Clientes();				

			if (vPermissao202_2 && !oClientesBLL.VerificaClientePertenceRoteiro(App.getCliente().getCodigo())){
				vMessageValidaRoteiros = "O cliente selecionado não faz parte do roteiro de hoje";
			}
			else if (vPermissao202_3 && !oClientesBLL.VerificaRestricaoRoteiroCliente(App.getCliente().getCodigo())){
				vMessageValidaRoteiros = "Existem clientes que fazem parte do roteiro de hoje, deveriam ter sido visitados e ainda não foram atendidos/justificados.";
			}
			
			// Disposed after both checks and before any dialog, on every path that created it.
			oClientesBLL.Dispose();
			if (vMessageValidaRoteiros != null){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Roteiro de Visitas");
				builder.setMessage(vMessageValidaRoteiros);
				builder.setCancelable(true);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setNeutralButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();	
				
			}else{
				
				// A fresh helper replaces any earlier one on each start, so onActivityResult
				// always works with the latest order flow.
				oPedidoManipulacao = new PedidoManipulacaoUtilities(this, null, false);
				oPedidoManipulacao.IniciarNovoPedido(false);
				result = true;
				
			}
		}
		return result;
    }

    /**
     * Only request code 50 is handled, and the flow continues only when the helper still reports
     * that GPS is required; other codes and results arriving before any order started are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	if (oPedidoManipulacao != null){
    		switch (requestCode) {
    		
    			case 50:{
    				if (oPedidoManipulacao.isGpsRequired()){
    					oPedidoManipulacao.ContinuarProcessoAfterGPSEnabled();
    				}
    				break;
    			}

    		}
    	}
 
	}

    
    @Override
    public void onBackPressed(){
    	// Clears the App-level selected customer when leaving with Back.
    	App.setCliente(null);
    	super.onBackPressed();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Saves App state into the bundle; this pairs with restoreInstanceData in onCreate.
    	App.saveInstanceData(savedInstanceState);
    	super.onSaveInstanceState(savedInstanceState);
    }
	
}
