/*
 * Builds a query menu from a preference XML and opens the activity that matches each entry's key.
 * Some entries are enabled or disabled according to the user's access grants. The commercial
 * policies entry instead opens a dialog with three buttons, and onClick maps each button to its
 * own activity.
 */
package selratia.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import selratia.android.Entity.User;

/*
 * Activity para tratar opção de menu principal.
 */
public class ActConsulta extends PreferenceActivity implements View.OnClickListener{

	/**
	 * These keys must match the preference keys declared in R.xml.consultas, because
	 * onPreferenceTreeClick compares against them.
	 */
	private final String TITULOS_ABERTO = "titulos_abertos";
	private final String NOTIFICACAO_ESTOQUE = "notificacao_estoque";
	private final String POLITICAS_COMERCIAIS = "politicas_comerciais";
	private final String HISTORICO_PEDIDOS = "historico_pedidos";
	private final String CONSULTA_ANIVERSARIANTES = "consulta_aniversariantes";
	private final String RELATORIOS = "relatorios";
	private final String MANIFESTO = "manifesto";  
	
	Dialog vDialogOptionos;
	Button btnPrecoFixo;
	Button btnDescontoQuantidade;
	Button btnBrindes;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.consultas);		
		
		App.restoreInstanceData(savedInstanceState, this);
		User usuario = App.getUsuario();
		
		// Each menu is gated by its own permission code with action 1; entries not set here keep
		// the enabled state from the XML.
		findPreference("notificacao_estoque").setEnabled(usuario.CheckIfAccessIsGranted( 801, 1) );//Permissão de acesso ao menu Notificações de Estoque
		findPreference("historico_pedidos").setEnabled(usuario.CheckIfAccessIsGranted( 802, 1) );//Permissão de acesso ao menu Historico de Pedidos
		findPreference("politicas_comerciais").setEnabled(usuario.CheckIfAccessIsGranted( 803, 1) );//Permissão de acesso ao menu Politicas Comerciais
		findPreference("consulta_aniversariantes").setEnabled(usuario.CheckIfAccessIsGranted( 804, 1) );//Permissão acesso menu aniversariantes
	}	
	
	/*
	 * Trata diálogo de opções do menu principal.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Stays null for the policies entry and for unknown keys, so no activity is started for
		// them.
		Class<?> oActIntent=null;

		if (preference.getKey().equals(TITULOS_ABERTO)) {
			oActIntent=ActConsultaTitAbertos.class;
		} else if (preference.getKey().equals(NOTIFICACAO_ESTOQUE)) {			
			oActIntent=ActConsultaNotificacaoEstoque.class;
		} else if (preference.getKey().equals(POLITICAS_COMERCIAIS)) {
			
			// A new dialog is built on each click, and the button fields are reassigned; onClick
			// compares views against these latest buttons.
			vDialogOptionos = new Dialog(this);
			vDialogOptionos.setTitle("Políticas Comerciais"); 
			vDialogOptionos.setContentView(R.layout.consulta_politicascom);
			
			btnPrecoFixo = (Button) vDialogOptionos.findViewById(R.id.btnPrecoFixo);  
			btnDescontoQuantidade = (Button) vDialogOptionos.findViewById(R.id.btnDescontoQuantidade); 
			btnBrindes = (Button) vDialogOptionos.findViewById(R.id.btnBrindes); 
	        
			btnPrecoFixo.setOnClickListener(this);
			btnDescontoQuantidade.setOnClickListener(this);
			btnBrindes.setOnClickListener(this);
			
			vDialogOptionos.show();
			
		} else if (preference.getKey().equals(HISTORICO_PEDIDOS)) {			
			oActIntent=ActConsultaHistoricoPedidos.class;			
		} else if (preference.getKey().equals(CONSULTA_ANIVERSARIANTES)) {			
			oActIntent=ActConsultaAniversarios.class;
		} else if (preference.getKey().equals(RELATORIOS)) {			
			oActIntent=ActReport.class;
		} else if (preference.getKey().equals(MANIFESTO)) {
			oActIntent=ActConsultaCargaProntaEntrega.class;
		}
		if (oActIntent!=null) {
			Intent intent=new Intent(this, oActIntent);
			startActivity(intent);
		}
		// Returns true for every preference, marking the click as handled.
		return(true);
	}

	@Override
	public void onClick(View v) {
		Class<?> oActIntent=null;

		if(v==btnPrecoFixo){
			oActIntent = ActConsultaPoliticasComPrecoFixo.class;			
		}else if(v==btnDescontoQuantidade){
			oActIntent = ActConsultaPoliticasComDescQuant.class;			
		} else {
			// Any view other than the first two buttons leads to the gifts policy screen.
			oActIntent = ActConsultaPoliticasComBrindes.class;
		}
		
		if (oActIntent!=null) {
			// Closes the options dialog before leaving, so it is not still showing when the user
			// comes back.
			if(vDialogOptionos!=null && vDialogOptionos.isShowing()) {
				vDialogOptionos.dismiss();
			}
			
			Intent intent=new Intent(this, oActIntent);
			startActivity(intent);
		}
		
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the shared app state that onCreate restores.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}			
}
