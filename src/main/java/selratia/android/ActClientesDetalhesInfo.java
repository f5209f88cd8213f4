/*
 * Fills the client detail screen from the client held in App, turning flags into "Sim"/"Não",
 * amounts into App.currencyFormat text and expiry dates into App.dtFormatShortNone text. A user
 * permission check decides whether the client credit block is shown. Configuration values read
 * through Configuracoes decide whether the observation block is hidden, and whether its text is
 * replaced by extra observations loaded through the Clientes BLL. Licence numbers and expiry dates
 * are written only when the client holds them, so views otherwise keep their layout text. The
 * screen is built in a single pass inside onCreate, with no background thread.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;

public class ActClientesDetalhesInfo extends Activity  {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before App.getCliente() below so the client is available when the activity is
        // recreated.
        App.restoreInstanceData(savedInstanceState, this);
        
        setContentView(R.layout.clientes_detalhes_info);    
        
        // Every field below reads from this one Cliente; the nested status, configuration, credit,
        // payment plan, billing and activity objects are dereferenced without null checks, so they
        // must be present.
        Cliente cliente = App.getCliente();
        
         TextView txtCodCliente = (TextView) findViewById(R.id.txtCodCliente);
         txtCodCliente.setText(String.valueOf(cliente.getCodigo()));
         
         TextView txtRazaoSocial = (TextView) findViewById(R.id.txtRazaoSocial);
         txtRazaoSocial.setText(cliente.getNome());
         
         TextView txtNomeFantasia = (TextView) findViewById(R.id.txtFantasia);
         txtNomeFantasia.setText(cliente.getFantasia());
         
         TextView txtCNPJ = (TextView) findViewById(R.id.txtCNPJ);
         txtCNPJ.setText(cliente.getCnpj());

         TextView txtInscrEstadual = (TextView) findViewById(R.id.txtInscrEstadual);
         txtInscrEstadual.setText(cliente.getInscricaoEstadual());

         TextView txtBloqueado = (TextView) findViewById(R.id.txtBloqueado);
         txtBloqueado.setText(cliente.getStatus().isBloqueado() ? "Sim" : "Não");

         TextView txtSimplesNacional = (TextView) findViewById(R.id.txtSimplesNacional);
         txtSimplesNacional.setText(cliente.getConfiguracoes().isSimplesNacional() ? "Sim" : "Não");
         
         TextView txtLimiteCredito = (TextView) findViewById(R.id.txtLimiteCredito);
         txtLimiteCredito.setText(App.currencyFormat.format(cliente.getCredito().getLimite()));
         
         TextView txtCreditoDisponivel = (TextView) findViewById(R.id.txtCreditoDisponivel);
         txtCreditoDisponivel.setText(App.currencyFormat.format(cliente.getCredito().getDisponivel()));
         
         LinearLayout linearCredCli = (LinearLayout)findViewById(R.id.LinearLayoutCredCli);
         LinearLayout linearObservacao = (LinearLayout)findViewById(R.id.linearObservacao);
         
         // Permission that hides the client's credit information
         if (App.getUsuario().CheckIfAccessIsGranted(200, 28))
         {
        	 // GONE removes the whole block from the layout, so in this branch txtCreditoCliente
        	 // is never filled.
        	 linearCredCli.setVisibility(LinearLayout.GONE);
         }
         else
         {
	         TextView txtCreditoCliente = (TextView) findViewById(R.id.txtCreditoCliente);
	         txtCreditoCliente.setText(App.currencyFormat.format(cliente.getCredito().getConcedidos()));
         }
         
         TextView txtPlanoPagamento = (TextView) findViewById(R.id.txtPlanoPagamento);
         txtPlanoPagamento.setText(cliente.getPlanoPagamento().getDescricao());
         
         TextView txtCobranca = (TextView) findViewById(R.id.txtCobranca);
         txtCobranca.setText(cliente.getCobranca().getDescricao());
         
         TextView txtIsContribuinte = (TextView) findViewById(R.id.txtIsContribuinte);
         txtIsContribuinte.setText(cliente.getConfiguracoes().isContribuinte() ? "Sim" : "Não");         
         
         TextView txtClasseVenda = (TextView) findViewById(R.id.txtClasseVenda);
         // A null or empty value shows the placeholder "Não Existente" instead of a blank field.
         txtClasseVenda.setText(Primitives.IsNullOrEmpty(cliente.getClasseVenda()) ? "Não Existente" : cliente.getClasseVenda());

         TextView txtObservacao  = (TextView) findViewById(R.id.txtObservacao);
         TextView txtVIP = (TextView) findViewById(R.id.txtVIP);         
         
         txtVIP.setText(cliente.getVIP());
         
         TextView txtRamoAtividade = (TextView) findViewById(R.id.txtRamoAtividade);
         txtRamoAtividade.setText(cliente.getRamoAtividade().getDescricao());         
         
         String vMensagem;
         
         // The setting is read with "N" as its default, so the observation block stays visible
         // unless the value is exactly "S".
         boolean vOcultarOBS = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_INF_CLI_OBSERVACAO", 
				 "N")
				.equals("S");
         
         if(!vOcultarOBS)
         {
	         // Each character with code 222 is replaced by a CRLF, so the stored text is shown as
	         // separate lines; getObservacao() must not return null here.
	         vMensagem = cliente.getObservacao().replace(String.valueOf((char)222),"\r\n");
	         
	         txtObservacao.setText(vMensagem);
	         
	         // Five independent settings follow, each enabling one slot (indexes 0 to 4) of the
	         // array returned by CarregarObservacoes.
	         boolean vHabilitaOBS = Configuracoes.ObterConfiguracaoString
	        		 (OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS", "N").equals("S");
	         
	         boolean vHabilitaOBS2 = Configuracoes.ObterConfiguracaoString
	        		 (OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS2", "N").equals("S");
	         boolean vHabilitaOBS3 = Configuracoes.ObterConfiguracaoString
	        		 (OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS3", "N").equals("S");
	         boolean vHabilitaOBS4 = Configuracoes.ObterConfiguracaoString
	        		 (OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS4", "N").equals("S");
	         
	         boolean vHabilitaOBS5 = Configuracoes.ObterConfiguracaoString
	        		 (OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS5", "N").equals("S");
	         
	         // When any slot is enabled, the text set above is replaced entirely, even if the
	         // combined result turns out empty.
	         if(vHabilitaOBS || vHabilitaOBS2 || vHabilitaOBS3 || vHabilitaOBS4 || vHabilitaOBS5){
		         Clientes oClientesBLL = new Clientes();
		         
		         String[] vObservacoes;
		         
		         // Because of the && short-circuit, an index is read only when its flag is on, so
		         // the array needs an entry for each enabled slot.
		         vObservacoes = oClientesBLL.CarregarObservacoes(cliente.getCodigo()); 
		         oClientesBLL.Dispose();
		         
		         StringBuilder vMensagens = new StringBuilder();
		         
		         // Example: with OBS and OBS3 enabled, slot 0 holding "A" and slot 2 empty, the
		         // result is "A" plus CRLF, and slot 2 adds nothing.
		         if(vHabilitaOBS && !Primitives.IsNullOrEmpty(vObservacoes[0])){
		        	 // Entry 0 is skipped when null or empty, and ends with CRLF like the others.
		        	 vMensagens.append(vObservacoes[0] + "\r\n");
		         }
		         
		         if(vHabilitaOBS2 && !Primitives.IsNullOrEmpty(vObservacoes[1])){
		        	 vMensagens.append(vObservacoes[1] + "\r\n");
		         }
		         
		         if(vHabilitaOBS3 && !Primitives.IsNullOrEmpty(vObservacoes[2])){
		        	 vMensagens.append(vObservacoes[2] + "\r\n");
		         }
		         
		         if(vHabilitaOBS4 && !Primitives.IsNullOrEmpty(vObservacoes[3])){
		        	 vMensagens.append(vObservacoes[3] + "\r\n");
		         }
		         
		         if(vHabilitaOBS5 && !Primitives.IsNullOrEmpty(vObservacoes[4])){
		        	 vMensagens.append(vObservacoes[4] + "\r\n");
		         }
		         
		         // A non-empty result always ends with a trailing CRLF, since each appended entry
		         // carries one.
		         vMensagem = vMensagens.toString();
		         
				 txtObservacao.setText(vMensagem);
	         }
         }
         else {
        	 // Hiding the layout also hides txtObservacao, which is left unset in this branch.
        	 linearObservacao.setVisibility(LinearLayout.GONE);
         }
        
         TextView txtAlvara = (TextView) findViewById(R.id.txtAlvara);
         TextView txtAlvaraAnvisa = (TextView) findViewById(R.id.txtAlvaraAnvisa);
         TextView txtAlvaraFunc = (TextView) findViewById(R.id.txtAlvaraFuncionamento);
         TextView txtAlvaraSUS = (TextView) findViewById(R.id.txtAlvaraSUS);
         TextView txtVencAlvara = (TextView) findViewById(R.id.txtVencAlvara);
         TextView txtVencAlvaraAnvisa = (TextView) findViewById(R.id.txtVencAlvaraAnvisa);
         TextView txtVencAlvaraFunc = (TextView) findViewById(R.id.txtVencAlvaraFuncionamento);
         TextView txtVencAlvaraSUS = (TextView) findViewById(R.id.txtVencAlvaraSUS);

         // The number is written only when both the licence object and its number are non-null;
         // otherwise the view keeps its layout text.
         if (cliente.getAlvaraPsicotropico() != null){
	         if (cliente.getAlvaraPsicotropico().getNumero() != null)
	         	txtAlvara.setText(cliente.getAlvaraPsicotropico().getNumero());
         }
         
         if (cliente.getAlvaraAnvisa() != null){
             if (cliente.getAlvaraAnvisa().getNumero() != null)        
             	txtAlvaraAnvisa.setText(cliente.getAlvaraAnvisa().getNumero());
         }
         
         // Only the object is checked here, so its number goes to setText even when it is null.
         if (cliente.getAlvaraFuncionamento() != null)
          txtAlvaraFunc.setText(cliente.getAlvaraFuncionamento().getNumero());
         
         if (cliente.getAlvaraSUS() != null)
          txtAlvaraSUS.setText(cliente.getAlvaraSUS().getNumero());
         
         // Each expiry date is formatted only when both the licence object and its date exist,
         // with the same short format for all four.
         if (cliente.getAlvaraPsicotropico() != null){
	         if (cliente.getAlvaraPsicotropico().getDataVencimento() != null)
	         	txtVencAlvara.setText(App.dtFormatShortNone.format(cliente.getAlvaraPsicotropico().getDataVencimento()));
         }
         
         if (cliente.getAlvaraAnvisa() != null){
             if (cliente.getAlvaraAnvisa().getDataVencimento() != null)        
             	txtVencAlvaraAnvisa.setText(App.dtFormatShortNone.format(cliente.getAlvaraAnvisa().getDataVencimento()));
         }
         
         if (cliente.getAlvaraFuncionamento() != null){
	         if (cliente.getAlvaraFuncionamento().getDataVencimento() != null)
	          txtVencAlvaraFunc.setText(App.dtFormatShortNone.format(cliente.getAlvaraFuncionamento().getDataVencimento()));
         }
         
         if (cliente.getAlvaraSUS() != null){
	         if (cliente.getAlvaraSUS().getDataVencimento() != null)
	          txtVencAlvaraSUS.setText(App.dtFormatShortNone.format(cliente.getAlvaraSUS().getDataVencimento()));
         }
	}
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves App's shared state so the restore call in onCreate can rebuild it after
		// recreation.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}   
}
