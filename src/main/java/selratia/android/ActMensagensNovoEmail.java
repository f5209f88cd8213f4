/*
 * Builds a new note or e-mail in a draft held by App, so the recipient picker and a restored
 * instance work on the same object. onCreate starts a new draft unless state is being restored and
 * a draft still exists. The recipients button opens the picker with request code 0, and its label
 * is rebuilt from the draft on return. Saving checks recipients, subject and body, asks for
 * confirmation, stores the draft and clears it. Cancelling, which the back key also uses, clears
 * the draft and finishes without saving.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;

public class ActMensagensNovoEmail extends Activity implements View.OnClickListener {

	private Button btnSalvar;
	private Button btnCancelar;
	private Button btnDestinatarios;
	private EditText txtAssunto;
	private EditText txtRecado;
	
	/**
	 * Chooses e-mail or note wording and is passed on to the picker. It comes from the launching
	 * Intent and is replaced by the saved value when the screen is restored.
	 */
	private Boolean isSendingEmails = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        
        setContentView(R.layout.mensagens_novo_recado);
        
        // Read from "OnlyContactsWithEmail", while the saved state and the picker use the key
        // "isSendingEmails".
        isSendingEmails = getIntent().getBooleanExtra("OnlyContactsWithEmail", false);
        
        // Unless a draft was restored, onCreate starts a new draft with an empty recipient list.
        // The size checks in Recado_Validar and LoadDestinatarios rely on that list being present.
        Recados oRecadosBLL = new Recados(App.getUsuario());
        // A fresh launch with a null bundle always starts a new draft, even if App still holds an
        // older one.
        boolean novoRecado = savedInstanceState == null || App.getRecado() == null;
        if (novoRecado) {
            App.setRecado(oRecadosBLL.NovoRecado());
            App.getRecado().setDestinatarios(new ArrayList<Destinatario>());
            App.getRecado().setEmail(isSendingEmails);
        }
        oRecadosBLL.Dispose();
        
		btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnDestinatarios = (Button) findViewById(R.id.btnDestinatarios);
		txtAssunto = (EditText) findViewById(R.id.editTextAssunto);
		txtRecado = (EditText) findViewById(R.id.editTextRecado);
		// Only a restored draft fills in the button label here; a new draft keeps the label from
		// the layout.
		if (!novoRecado)
			LoadDestinatarios();
		
		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		btnDestinatarios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbrirDestinatarios();
			}
		});
    }

	/* ===========================================================
	 * Eventos da tela...
	 * ===========================================================
	 */
	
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

    private void Recado_Validar() {
    	String vErrorMsg = null;
    	
    	// The first failing check sets the message, in this order. For example, 11 recipients with
    	// an empty subject reports only the 10-recipient limit.
    	if (App.getRecado().getDestinatarios().size() == 0) {
    		vErrorMsg = "Selecione o(s) destinatário(s)";
    	} else if (App.getRecado().getDestinatarios().size() > 10) {
    		vErrorMsg = "Podem ser selecionados, no máximo, 10 destinatários";
    	} else if (txtAssunto.getText().toString().length() == 0) {
    		vErrorMsg = "Informe o assunto do recado";
    	} else if (txtRecado.getText().toString().length() == 0) {
    		vErrorMsg = "Informe o conteudo do recado";
    	}
    	
    	if (vErrorMsg != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage(vErrorMsg);
			dialog.setNeutralButton("Ok", null);
			dialog.show();
    	} else {
	        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setIcon(android.R.drawable.ic_dialog_alert);
	        dialog.setTitle("Confirmação");
	        dialog.setMessage("Deseja enviar esse recado?");
	        dialog.setNegativeButton("Não", null);
	        // Nothing is stored until the user confirms.
	        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Recado_Salvar();
				}
			});
	        dialog.show();
    	}
    }

	protected void Recado_Salvar() {
		Recados oRecadosBLL = new Recados(App.getUsuario());
		// The typed subject and body are copied into the shared draft just before it is handed to
		// SalvarRecado.
		App.getRecado().setAssunto(txtAssunto.getText().toString());
		App.getRecado().setMensagem(txtRecado.getText().toString());
		oRecadosBLL.SalvarRecado(App.getRecado());
		oRecadosBLL.Dispose();
		
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Confirmação");
        dialog.setMessage("Recado salvo com sucesso!");
        // The dialog cannot be dismissed, so the screen finishes only through OK, which clears the
        // draft and returns RESULT_OK.
        dialog.setCancelable(false);
        dialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        App.setRecado(null);
                        setResult(RESULT_OK);
                    	finish();
                    }
                }).create().show();
	}

	private void Recado_Cancelar() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle("Confirmação");
		// The question says "e-mail" or "recado" depending on the mode.
		dialog.setMessage(String.format("Deseja cancelar o envio desse %s?", isSendingEmails ? "e-mail" : "recado"));
		dialog.setNegativeButton("Não", null);
        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        // The draft is cleared so that a later restore of this screen finds no draft and
		        // starts a new one.
		        App.setRecado(null);
		        setResult(RESULT_CANCELED);
				finish();
			}
		});
        dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back never leaves at once; it always goes through the cancel confirmation.
		Recado_Cancelar();
	}
	
	/* ===========================================================
	 * Trata retorna da tela de Selecionar destinatario
	 * ===========================================================
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so the label is rebuilt from the draft's current recipients
		// whether the picker confirmed or not.
		if (requestCode == 0) {
			LoadDestinatarios();
		}
	}
	
	/**
	 * Shows at most three names, then the count of the rest. Two names A, B give "A, B". Five
	 * names A to E give "A, B, C" followed by " e mais 2".
	 */
	private void LoadDestinatarios() {
        if (App.getRecado().getDestinatarios().size() == 0) {
            btnDestinatarios.setText("[Nenhum Destinatário Selecionado]");
        } else {
            btnDestinatarios.setText("");
            for (int i = 0; i < 3; i++) {
                if (i < App.getRecado().getDestinatarios().size()) {
                    btnDestinatarios.setText(btnDestinatarios.getText().toString() + App.getRecado().getDestinatarios().get(i).getNome());
                    // A comma goes only between shown names, so with two recipients it appears
                    // after the first name only.
                    if ((i + 1) < Math.min(3, App.getRecado().getDestinatarios().size())) {
                        btnDestinatarios.setText(btnDestinatarios.getText().toString() + ", ");
                    }
                }
            }
            // The extra count is added only past three. For example, four recipients add " e mais
            // 1".
            if (App.getRecado().getDestinatarios().size() > 3) {
                btnDestinatarios.setText(btnDestinatarios.getText().toString() + " e mais " + (App.getRecado().getDestinatarios().size() - 3));
            }
        }
	}
    
	private void AbrirDestinatarios() {
		Intent intent = new Intent(this, ActMensagensSelecionarDestinatarios.class);
		// The mode is passed so the picker knows whether this is an e-mail or a note.
		intent.putExtra("isSendingEmails", isSendingEmails);
		startActivityForResult(intent, 0);
	}

	/* ===========================================================
	 * Salva as informações passadas de outras Activities
	 * ===========================================================
	 */

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The mode is stored with the App data so it survives recreation.
		savedInstanceState.putBoolean("isSendingEmails", isSendingEmails);
		App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the saved mode overrides the one read from the Intent
		// extra.
		if (savedInstanceState != null) {
			isSendingEmails = savedInstanceState.getBoolean("isSendingEmails");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
