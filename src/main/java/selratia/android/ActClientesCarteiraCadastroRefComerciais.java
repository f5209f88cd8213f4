/*
 * Edits one commercial reference of the client held by App and passes it to
 * ClienteManipulacaoUtilities to save or cancel. onCreate binds the three text fields with their
 * labels, then picks the reference from the intent extras. tipoOperacao 1 with a posicao extra
 * edits that entry of App.getCliente()'s references, marks it A and fills the form; any other case
 * builds a new reference marked I. The save menu item copies the fields back with
 * AtualizarRefComercial and then calls SalvarRefComercial.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.Entity.Cliente;

public class ActClientesCarteiraCadastroRefComerciais extends Activity implements View.OnFocusChangeListener {
	
	private EditText EMPREFER;
	private EditText TELREFER;
	private EditText CONTATOREFER;
	private TextView lblEMPREFER;
	private TextView lblTELREFER;
	private TextView lblCONTATOREFER;
	
	private Cliente.ReferenciaCliente oReferenciaComercial;
	private int tipoOperacao;
	
	private View[] oViewRefList;
	private View[] oViewTitleList;
	
	private ClienteManipulacaoUtilities oActClienteUtilities;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Called before anything here reads App.getCliente().
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.clientes_carteira_cadastro_refcomercial);
		
		// The views come first because CarregarDadosRefComercial writes into them, and the arrays
		// are passed to the utilities below.
		CarregarViews();

		Bundle oBundle = getIntent().getExtras();
		if (oBundle != null) {
			tipoOperacao = (int) oBundle.getInt("tipoOperacao");
			// getInt gives 0 when tipoOperacao is absent. tipoOperacao 1 without posicao, or any
			// other value, creates a new reference.
			if (oBundle.containsKey("posicao") && tipoOperacao == 1) {
				oReferenciaComercial = App.getCliente().getReferenciasComerciais().get(getIntent().getIntExtra("posicao", 0));
				oReferenciaComercial.setTipoOperacao("A");
				CarregarDadosRefComercial();
			}
			else {
				oReferenciaComercial = (new Cliente()).new ReferenciaCliente();
				oReferenciaComercial.setTipoOperacao("I");
			}
		}
		else {
			// finish() does not end onCreate, so the utilities object below is still built, with
			// oReferenciaComercial left null.
			finish();
		}
		oActClienteUtilities = new ClienteManipulacaoUtilities(this, oViewRefList, oViewTitleList, "REFCOMERCIAL");
	}
	
	@Override
	public void onBackPressed() {
		oActClienteUtilities.CancelarRefComercial();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.cliente_carteira_cadastro_refcomerciais_cadastro, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    	// Both the copy and the save are inside the try, so a failure in either becomes an
	    	// alert with the exception's message. Returning false for other items leaves them to
	    	// default handling.
	    	case R.id.salvar_refcomercial:
	    		try {
	    			AtualizarRefComercial();
	    			oActClienteUtilities.SalvarRefComercial(oReferenciaComercial);
	    		} catch (Throwable e) {
	    			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    			dialog.setIcon(android.R.drawable.ic_dialog_alert);
	    			dialog.setTitle("Atenção");
	    			dialog.setMessage(e.getMessage());
	    			dialog.setNeutralButton("OK", null);
	    			dialog.create().show();
				} 
	    		return true;
     		default:
     			return false;
	    }
	}
	
	private void CarregarViews() {
		
		EMPREFER = (EditText) findViewById(R.id.EMPREFER);
		TELREFER = (EditText) findViewById(R.id.TELREFER);
		CONTATOREFER = (EditText) findViewById(R.id.CONTATOREFER);
		lblEMPREFER = (TextView) findViewById(R.id.lblEMPREFER);
		lblTELREFER = (TextView) findViewById(R.id.lblTELREFER);
		lblCONTATOREFER = (TextView) findViewById(R.id.lblCONTATOREFER);
		
		// Each field selects its whole text on focus changes through onFocusChange.
		EMPREFER.setOnFocusChangeListener(this);
		TELREFER.setOnFocusChangeListener(this);
		CONTATOREFER.setOnFocusChangeListener(this);
		
		// Parallel with oViewTitleList: the input at index i has its label at the same index.
		oViewRefList = new View[] {
			EMPREFER,
			TELREFER,
			CONTATOREFER
		};
		
		oViewTitleList = new View[] {
			lblEMPREFER, 
			lblTELREFER, 
			lblCONTATOREFER
		};
	}
	
	private void CarregarDadosRefComercial() {
		EMPREFER.setText(oReferenciaComercial.getEmpresa());
		TELREFER.setText(oReferenciaComercial.getTelefone());
		CONTATOREFER.setText(oReferenciaComercial.getContato());
	}
	
	private void AtualizarRefComercial() {
		oReferenciaComercial.setEmpresa(EMPREFER.getText().toString());
		oReferenciaComercial.setTelefone(TELREFER.getText().toString());
		oReferenciaComercial.setContato(CONTATOREFER.getText().toString());			
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs both when a field gains focus and when it loses it, since hasFocus is not checked.
		if (v instanceof EditText) {
			((EditText) v).selectAll();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}	

}
