/*
 * Builds and sends one new message (recado) for the signed-in user. onCreate asks the Recados
 * layer for a new Recado, stores it in the shared App state with an empty recipient list, and
 * wires the buttons. It then loads the sectors on a worker thread into the spinner. Picking a
 * sector clears the recipients, and the recipients button opens a selection screen for that
 * sector. On return the button label is rebuilt from the shared recado. Save validates, confirms
 * and persists, then clears the shared recado and finishes with RESULT_OK; cancel or back does the
 * same after confirmation with RESULT_CANCELED.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Setor;

@SuppressWarnings("rawtypes")
public class ActMensagensNovoRecado extends Activity implements OnClickListener{
	
	private Button btnSalvar;
	private Button btnCancelar;
	
	private List<Setor> oListaSetores;
	private Spinner spinnerSetor;
	
	private Button btnDestinatarios;
	private EditText txtAssunto;
	private EditText txtRecado;
	
	/**
	 * Sector code from the spinner, or -1 while no sector has been picked; the recipients button
	 * refuses to open until this holds a real code.
	 */
	private int pCurrentSetor =-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.mensagens_novo_recado);

		Recados oRecadosBLL = new Recados(App.getUsuario());
		App.setRecado(oRecadosBLL.NovoRecado());
		// The list must be non-null because the spinner listener clears it and validation reads
		// its size.
		App.getRecado().setDestinatarios(new ArrayList<Destinatario>());
		
		oRecadosBLL.Dispose();
		
		btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		
		spinnerSetor = (Spinner) findViewById(R.id.spinnerSetor);
		btnDestinatarios = (Button) findViewById(R.id.btnDestinatarios);
		txtAssunto = (EditText) findViewById(R.id.editTextAssunto);
		txtRecado  = (EditText) findViewById(R.id.editTextRecado);
		
		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		
		spinnerSetor.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Recipients are chosen per sector code, so any sector change drops the ones
				// picked for the previous sector.
				pCurrentSetor = ((Setor)parent.getItemAtPosition(pos)).getCodigo();
				
				//Limpa a lista de destinatarios anteriormente selecionada
				App.getRecado().getDestinatarios().clear();
				btnDestinatarios.setText("[Nenhum Destinatário Selecionado]");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
		btnDestinatarios.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pCurrentSetor != -1)
					AbrirDestinatarios();
				else
					Toast.makeText(ActMensagensNovoRecado.this, "Selecione um Setor", Toast.LENGTH_SHORT).show();
			}
		});
		
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSalvar:
			Recado_Validar();
			break;

		case R.id.btnCancelar:
			Recado_Cancelar();
			break;	
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported: sector, then at least
	 * one recipient, then non-empty subject, then non-empty text. A selected Setor whose code is
	 * -1 counts as no sector.
	 */
	private void Recado_Validar()
	{
		String vErrorMsg = null;
		
		if (((Setor)spinnerSetor.getSelectedItem()).getCodigo() == -1)
			vErrorMsg = "Selecione o setor para o qual o recado sera enviado";
		else
			if (App.getRecado().getDestinatarios().size() == 0) 
				vErrorMsg = "Selecione o(s) destinatário(s)";
			else
				if (txtAssunto.getText().toString().length() == 0) 
					vErrorMsg = "Informe o assunto do recado";
				else
					if (txtRecado.getText().toString().length() == 0) 
						vErrorMsg = "Informe o conteudo do recado";
		
		// A failure shows an OK-only alert and leaves the form as it is; success asks for
		// confirmation, and only "Sim" goes on to Recado_Salvar.
		if (vErrorMsg != null)
		{
			Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert); 
			dialog.setTitle("Atenção"); 
			dialog.setMessage(vErrorMsg);
			dialog.setNeutralButton("Ok", null);
			dialog.show();
		}
		else
		{
			Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert); 
			dialog.setTitle("Confirmação"); 
			dialog.setMessage("Deseja enviar esse recado?");
			dialog.setNegativeButton("Não", null);
			dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Recado_Salvar();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Runs on the UI thread from the confirmation dialog and saves synchronously. It copies the
	 * subject and text fields into the shared recado, because the recipients are already there.
	 */
	protected void Recado_Salvar()
	{
		Recados oRecadosBLL = new Recados(App.getUsuario());
		App.getRecado().setAssunto(txtAssunto.getText().toString());
		App.getRecado().setMensagem(txtRecado.getText().toString());
		
		oRecadosBLL.SalvarRecado(App.getRecado());
		oRecadosBLL.Dispose();
		
		Builder dialog = new AlertDialog.Builder(ActMensagensNovoRecado.this);  
		dialog.setIcon(android.R.drawable.ic_dialog_info);  
		dialog.setTitle("Confirmação");  
		dialog.setMessage("Recado salvo com sucesso!");  
		// Not cancelable, so the user must press OK, which is the only path that clears the shared
		// recado and returns RESULT_OK to the caller.
		dialog.setCancelable(false);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				App.setRecado(null);
				ActMensagensNovoRecado.this.setResult(RESULT_OK);
				ActMensagensNovoRecado.this.finish();
				
			}
		});
		
		AlertDialog alert = dialog.create();  
		alert.show();
	}
	
	private void Recado_Cancelar()
	{
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_alert); 
		dialog.setTitle("Confirmação"); 
		dialog.setMessage("Deseja cancelar o envio desse recado?");
		dialog.setNegativeButton("Não", null);
		dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				App.setRecado(null);
				ActMensagensNovoRecado.this.setResult(RESULT_CANCELED);
				ActMensagensNovoRecado.this.finish();	
			}
		});
		dialog.show();
	}
	
	/**
	 * Back goes through the same confirmation as the cancel button instead of closing at once.
	 */
	public void onBackPressed() {
		Recado_Cancelar();
	}
	
	/**
	 * The worker thread only fetches into oListaSetores; the adapter and the progress dialog are
	 * touched inside runOnUiThread, since views may only change on the UI thread.
	 */
	private void LoadData()
	{
		App.ProgressDialogShow(this, this.getString(R.string.pleasewait));
		
		new Thread() {
            public void run() {	           
                final Recados oRecadosBLL = new Recados(App.getUsuario());
                oListaSetores = oRecadosBLL.ListarSetores();
                oRecadosBLL.Dispose();
              
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoadSpinnerSetores();
                        App.ProgressDialogDimiss(ActMensagensNovoRecado.this);
                    }
                });
            }
        }.start();
	}
	
	private void LoadSpinnerSetores()
	{
		// ArrayAdapter shows each Setor through its toString.
		ArrayAdapter<Setor> spinnerArrayAdapterSetor = new ArrayAdapter<Setor>(this, android.R.layout.simple_spinner_item, oListaSetores);
		spinnerArrayAdapterSetor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSetor.setAdapter(spinnerArrayAdapterSetor);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the one AbrirDestinatarios uses. The result code is ignored, so the
		// label is refreshed even when the selection screen was cancelled.
		switch (requestCode) {
		case 0:
			LoadDestinatarios();
			break;
		}
	}
	
	/**
	 * Shows at most three names, then a count of the rest. With A, B: "A, B". With A, B, C, D, E:
	 * "A, B, C" followed by " e mais 2".
	 */
	private void LoadDestinatarios()
	{
		if (App.getRecado().getDestinatarios().size() == 0)
			btnDestinatarios.setText("[Nenhum Destinatário Selecionado]");
		else
		{
			btnDestinatarios.setText("");
			for (int i = 0; i < 3; i++) {
				if (i < App.getRecado().getDestinatarios().size())
				{
					btnDestinatarios.setText(btnDestinatarios.getText().toString() + ((Destinatario) App.getRecado().getDestinatarios().get(i)).getNome());
		
					// A separator goes only between the first min(3, size) names. With two
					// recipients: i=0 gives 1<2, so ", " is added; i=1 gives 2<2, so nothing is
					// added.
					if ((i+1) < Math.min(3, App.getRecado().getDestinatarios().size()))
						btnDestinatarios.setText(btnDestinatarios.getText().toString() + ", ");
				}
			}	
			
			if (App.getRecado().getDestinatarios().size()>3)
				btnDestinatarios.setText(btnDestinatarios.getText().toString() + " e mais " + (App.getRecado().getDestinatarios().size() - 3));
		}
	}
	
	private void AbrirDestinatarios()
	{
		Intent intent = new Intent(this, ActMensagensSelecionarDestinatariosRecado.class);
		// The selection screen receives the chosen sector under the key "COD_SETOR".
		intent.putExtra("COD_SETOR", pCurrentSetor);
		startActivityForResult(intent, 0);
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // App data is written into the bundle before the framework saves its own state, so
	    // onCreate can restore it after a restart.
	    App.saveInstanceData(savedInstanceState);
	    super.onSaveInstanceState(savedInstanceState);
	}
}
