/*
 * Creates a new recado in App's shared state and lets the user choose a sector, recipients,
 * subject and text before saving it through Recados. onCreate replaces App's recado with a fresh
 * one that has an empty recipient list, wires the listeners, then carregarConteudo loads the
 * sectors on a worker thread and fills the spinner. Picking a sector clears the recipients. The
 * recipient button opens the picker for that sector, which writes its choice straight into App's
 * recado, and onActivityResult summarises it on the button. Both confirmed save and confirmed
 * cancel clear App's recado before finishing, with RESULT_OK or RESULT_CANCELED.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Setor;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

/**
 * Activity responsável pela criação de um novo recado.
 */
public class ActMensagensNovoRecado extends MasterActivity implements View.OnClickListener {
	public Button btnSalvar;
	public Button btnCancelar;
	public Spinner spinnerSetor;
	public Button btnDestinatarios;
	public EditText txtAssunto;
	public EditText txtRecado;
	
	/**
	 * Written by the worker thread in carregarConteudo and read only inside the runOnUiThread
	 * block that thread posts afterwards.
	 */
	public List<Setor> oListaSetores;
	
	/**
	 * Code of the chosen sector, or -1 while none is chosen; the recipient button refuses to open
	 * the picker at -1.
	 */
	public int pCurrentSetor = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before App.getUsuario() is read below, so whatever it restores is in place first.
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.act_mensagens_novo_recado);
		
		// A new recado is built on every onCreate, including recreation, and replaces whatever App
		// held; the empty recipient list gives the size checks and clear() calls below a list to
		// work on.
		Recados dbRecados = new Recados(App.getUsuario());
		App.setRecado(dbRecados.NovoRecado());
		App.getRecado().setDestinatarios(new ArrayList<Destinatario>());
		dbRecados.Dispose();

		btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		spinnerSetor = (Spinner) findViewById(R.id.spinnerSetor);
		btnDestinatarios = (Button) findViewById(R.id.btnDestinatarios);
		txtAssunto = (EditText) findViewById(R.id.txtAssunto);
		txtRecado = (EditText) findViewById(R.id.txtRecado);
		// The layout is shared with the e-mail screen, whose send button is not used here.
		findViewById(R.id.btnEnviar).setVisibility(View.GONE);
		
		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		btnDestinatarios.setOnClickListener(this);
		
		spinnerSetor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Recipients belong to one sector, so any change of sector drops them and resets
				// the button label. The spinner also reports its first item when the adapter is
				// set, which runs this once on load.
				pCurrentSetor = ((Setor) parent.getItemAtPosition(position)).getCodigo();
				
				App.getRecado().getDestinatarios().clear();
				btnDestinatarios.setText("[Nenhum Destinatário Selecionado]");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		// Called after the selection listener is attached, so the first item reported by the new
		// adapter already updates pCurrentSetor.
		carregarConteudo();
	}
	
	/**
	 * Método responsável pelo evento de clique no botão Salvar, Cancelar e Destinatários
	 * 
	 * @param view
	 *            View responsável por executar o evento
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.btnSalvar:
			String msgErro = null;
			
			// Checks run in order and only the first failure is shown: with no recipients and an
			// empty subject, the user sees only the recipient message. A sector whose code is -1
			// counts as no sector.
			if (((Setor) spinnerSetor.getSelectedItem()).getCodigo() == -1) {
				msgErro = "Selecione o setor para o qual o recado sera enviado";
			}else if(App.getRecado().getDestinatarios().size() == 0){
				msgErro = "Selecione o(s) destinatário(s)";
			}else if(txtAssunto.getText().toString().length() == 0){
				msgErro = "Informe o assunto do recado";
			}else if(txtRecado.getText().toString().length() == 0){
				msgErro = "Informe o conteudo do recado";
			}
			
			// The error dialog only informs; its Ok button has no listener, so the screen stays as
			// it was.
			if (msgErro != null){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				
				dialog.setIconAttribute(android.R.attr.alertDialogIcon);
				dialog.setTitle(getString(R.string.atencao));
				dialog.setMessage(msgErro);
				dialog.setNeutralButton("Ok", null);
				dialog.show();
			} else{
				//INICIO MENSAGEM DE CONFIRMAÇÃO DE ENVIO DE RECADO
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				
				dialog.setIconAttribute(android.R.attr.alertDialogIcon);
				dialog.setTitle("Confirmação");
				dialog.setMessage("Deseja enviar esse recado?");
				dialog.setNegativeButton("Não", null);
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Subject and text are copied into the recado only after the user
						// confirms; sector-bound recipients are already in it.
						Recados dbRecados = new Recados(App.getUsuario());
						
						App.getRecado().setAssunto(txtAssunto.getText().toString());
						App.getRecado().setMensagem(txtRecado.getText().toString());
						
						// The save runs synchronously on the UI thread before the success dialog
						// is built.
						dbRecados.SalvarRecado(App.getRecado());
						
						dbRecados.Dispose();
						//INICIO MENSAGEM DE CONFIMAÇÃO DE SALVO
						AlertDialog.Builder dialogSucesso = new AlertDialog.Builder(ActMensagensNovoRecado.this);
						
						dialogSucesso.setIcon(ContextCompat.getDrawable(ActMensagensNovoRecado.this, R.drawable.ic_circulo_info));
						dialogSucesso.setTitle("Confirmação");
						dialogSucesso.setMessage("Recado salvo com sucesso!");
						// Not cancelable, so leaving the dialog always goes through OK, which
						// clears the recado and sets the result.
						dialogSucesso.setCancelable(false);
						dialogSucesso.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								App.setRecado(null);
								
								setResult(RESULT_OK);
								finish();
							}
						});
						
						dialogSucesso.create().show();
						//FIM MENSAGEM DE CONFIMAÇÃO DE SALVO
					}
				});
				dialog.show();
				//FIM MENSAGEM DE CONFIRMAÇÃO DE ENVIO DE RECADO
			}
			
			break;
        case R.id.btnCancelar:
        	/* Utilizado para simular o botão de voltar */
        	
        	onBackPressed();
			break;
        case R.id.btnDestinatarios:
        	// The picker needs a sector code to list recipients, so without one only a toast is
        	// shown.
        	if(pCurrentSetor != -1){
	        	Intent it = new Intent(this, ActMensagensSelecionarDestinatariosRecado.class);
	        	it.putExtra("COD_SETOR", pCurrentSetor);
	        	// Request code 0 is the one onActivityResult handles.
	        	startActivityForResult(it, 0);
        	}else{
        		Toast.makeText(this, "Selecione um Setor", Toast.LENGTH_SHORT).show();
        	}
			break;
        }
	}
	
	/**
	 * Método responsável pelo evento de clique do botão para trás do dispositivo
	 */
	@Override
	public void onBackPressed() {
		// Back does not finish at once; only Sim clears App's recado and finishes with
		// RESULT_CANCELED, while Não keeps the screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setIconAttribute(android.R.attr.alertDialogIcon);
		dialog.setTitle("Confirmação");
		dialog.setMessage("Deseja cancelar o envio desse recado?");
		dialog.setNegativeButton("Não", null);
		dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				App.setRecado(null);
				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * Método responsável por carregar os dados fazendo busca no banco de dados
	 */
	public final void carregarConteudo() {
		// The progress dialog is dismissed inside the posted UI block, after the adapter is set.
		App.ProgressDialogShow(ActMensagensNovoRecado.this, getString(R.string.pleasewait));
		Thread t = new Thread() {
			@Override
			public void run() {
				Recados dbRecados = new Recados(App.getUsuario());
				oListaSetores = dbRecados.listarSetores();
				dbRecados.Dispose();
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Adapter creation and setAdapter happen on the UI thread because views
						// may only be touched there.
						ArrayAdapter<Setor> adapter = new ArrayAdapter<Setor>(ActMensagensNovoRecado.this, android.R.layout.simple_spinner_item, oListaSetores);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						spinnerSetor.setAdapter(adapter);
						App.ProgressDialogDismiss(ActMensagensNovoRecado.this);
					}
				});
			}
		};
		t.start();
	}
	
	/**
	 * Override para reponder à chamadas de outras activities
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored: the picker changes App's recado itself, and on cancel the list is
		// unchanged, so the label is rebuilt from it either way.
		switch (requestCode) {
		case 0:
			if (App.getRecado().getDestinatarios().size() == 0) {
				btnDestinatarios.setText("[Nenhum Destinatário Selecionado]");
			} else {
				btnDestinatarios.setText("");
				
				//MOSTRA NO BOTÃO OS NOMES DOS 3 PRIMEIROS DESTINATÁRIOS E QUANTOS FALTAM
				for (int i = 0; i < 3; i++) {
					if (i < App.getRecado().getDestinatarios().size()) {
						btnDestinatarios.setText(btnDestinatarios.getText().toString()
								+ App.getRecado().getDestinatarios().get(i).getNome());
						
						// A comma is added only between names among the first min(3, size); with
						// two recipients, i=0 adds one and i=1 does not.
						if (i + 1 < Math.min(3, App.getRecado().getDestinatarios().size()))
							btnDestinatarios.setText(btnDestinatarios.getText().toString() + ", ");
					}
				}
				
				if (App.getRecado().getDestinatarios().size() > 3)
					btnDestinatarios.setText(btnDestinatarios.getText().toString()
							+ " e mais "
							+ (App.getRecado().getDestinatarios().size() - 3));
			}
			
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// App's data is stored before super so it is included in the same bundle.
		App.saveInstanceData(outState);
	    super.onSaveInstanceState(outState);
	}
}
