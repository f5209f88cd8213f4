/*
 * Composes a note flagged as email, held in App's shared draft, either from scratch or as a reply
 * to a Mensagem. onCreate creates the draft unless one is being restored, and for a reply it
 * prefills the subject, one recipient and the quoted body. Recipients are chosen in another
 * activity; when it returns, the button label is rebuilt from the draft's recipient list. Sending
 * validates the fields, asks for confirmation, saves through Recados and clears the shared draft,
 * and cancelling clears it as well. App.saveInstanceData and restoreInstanceData carry the draft
 * across recreation.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selratia.android.App;
import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Mensagem;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

@SuppressWarnings("unchecked")
public class ActMensagensNovoEmail extends MasterActivity implements View.OnClickListener {

	/**
	 * Set from the "OnlyContactsWithEmail" extra. It is passed on to the recipient picker, chooses
	 * the wording of the cancel prompt and is kept in the instance state.
	 */
	public Boolean isSendingEmails = false;
	public EditText txtAssunto;
	public EditText txtRecado;
	public Button btnDestinatarios;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.act_mensagens_novo_recado);

		isSendingEmails = getIntent().getBooleanExtra("OnlyContactsWithEmail", false);

		Recados recados = new Recados(App.getUsuario());

		// Unless a draft was restored, onCreate starts a new draft with an empty recipient list and
		// the email flag from the intent.
		boolean novoRecado = savedInstanceState == null || App.getRecado() == null;
		if (novoRecado) {
			App.setRecado(recados.NovoRecado());
			App.getRecado().setDestinatarios(new ArrayList<Destinatario>());
			App.getRecado().setEmail(isSendingEmails);
		}

		// This instance is released right after creating the draft; later lookups create their own
		// Recados.
		recados.Dispose();

		Button btnEnviar = (Button) findViewById(R.id.btnEnviar);
		Button btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnDestinatarios = (Button) findViewById(R.id.btnDestinatarios);
		txtAssunto = (EditText) findViewById(R.id.txtAssunto);
		txtRecado = (EditText) findViewById(R.id.txtRecado);
		// A restored draft already has recipients, so the label is rebuilt from them.
		if (!novoRecado)
			LoadDestinatarios();
		// The layout is shared with the note screen, whose save button and sector are not used here.
		findViewById(R.id.btnSalvar).setVisibility(View.GONE);
		findViewById(R.id.spinnerSetor).setVisibility(View.GONE);

        // Prefilling happens only for a new draft, so recreation neither overwrites edits nor adds
        // the recipient twice.
        if(novoRecado && getIntent().hasExtra("Mensagem")){
            Mensagem msg = (Mensagem) getIntent().getSerializableExtra("Mensagem");
            // The match is greedy, from the first '[' to the last ']', with all brackets then
            // removed: "Pedido [123] ok" gives "RES: 123", and "[a] x [b]" gives "RES: a x b".
            Pattern p = Pattern.compile("\\[.+\\]", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(msg.getAssunto());
            if(m.find()){
                txtAssunto.setText("RES: "+m.group().replace("[","").replace("]",""));
            }

            // The recipient is looked up by user id and address, and is added to the draft only if
            // the lookup finds one.
            if(msg.getEmailDestinatario().length() > 0) {
                Recados rcds = new Recados(App.getUsuario());
                Destinatario dest = rcds.CarregarDestinatario(App.getUsuario().getId(), msg.getEmailDestinatario());
                if(dest != null)
                {
                    App.getRecado().getDestinatarios().add(dest);
                    LoadDestinatarios();
                }
                rcds.Dispose();
            }
            // The three leading newlines leave blank lines above the quoted original, and
            // setSelection(1) puts the cursor after the first of them.
            txtRecado.setText("\n\n\n---------------------------E-mail Original---------------------------\n"+msg.getTextoMensagem());
            txtRecado.setSelection(1);

        }

        txtRecado.requestFocus();

		btnEnviar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		btnDestinatarios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbrirDestinatarios();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnEnviar:
			Recado_Validar();
			break;

		case R.id.btnCancelar:
			Recado_Cancelar();
			break;
		}
	}

	public final void Recado_Validar() {
		String erro = null;

		// The checks run in order and only the first failure is shown: 1 to 10 recipients, then a
		// non-empty subject, then a non-empty body. Lengths are not trimmed, so text made only of
		// spaces passes.
		if (App.getRecado().getDestinatarios().size() == 0) {
			erro = "Selecione o(s) destinatário(s)";

		} else if (App.getRecado().getDestinatarios().size() > 10) {
			erro = "Podem ser selecionados, no máximo, 10 destinatários";

		} else if (txtAssunto.getText().toString().length() == 0) {
			erro = "Informe o assunto do recado";

		} else if (txtRecado.getText().toString().length() == 0) {
			erro = "Informe o conteudo do recado";
		}

		if (erro != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setIconAttribute(android.R.attr.alertDialogIcon);
			alert.setTitle(getString(R.string.atencao));
			alert.setMessage(erro);
			alert.setNeutralButton("Ok", null);
			alert.show();

		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setIconAttribute(android.R.attr.alertDialogIcon);
			alert.setTitle("Confirmação");
			alert.setMessage("Deseja enviar esse recado?");

			alert.setNegativeButton("Não", null);
			alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Recado_Salvar();
				}
			});

			alert.show();
		}
	}

	public void Recado_Salvar() {
		Recados recados = new Recados(App.getUsuario());

		// Subject and body are copied from the fields into the shared draft just before saving.
		App.getRecado().setAssunto(txtAssunto.getText().toString());
		App.getRecado().setMensagem(txtRecado.getText().toString());

		recados.SalvarRecado(App.getRecado());
		recados.Dispose();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
		alert.setTitle("Confirmação");
		alert.setMessage("Recado salvo com sucesso!");
		// The dialog cannot be dismissed, so the draft is cleared and the activity finished only
		// when the user presses OK.
		alert.setCancelable(false);

		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				App.setRecado(null);
				setResult(RESULT_OK);
				finish();
			}
		});

		alert.create().show();
	}

	public final void Recado_Cancelar() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setIconAttribute(android.R.attr.alertDialogIcon);
		alert.setTitle("Confirmação");
		alert.setMessage(String.format("Deseja cancelar o envio desse %s?",
				(isSendingEmails ? "e-mail" : "recado")));

		alert.setNegativeButton("Não", null);
		alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				App.setRecado(null);
				setResult(RESULT_CANCELED);
				finish();
			}

		});

		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation instead of closing the screen at once.
		Recado_Cancelar();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 is the recipient picker started by AbrirDestinatarios.
		case 0:
			LoadDestinatarios();
			break;
		}

		return;
	}

	public final void LoadDestinatarios() {
		if (App.getRecado().getDestinatarios().size() == 0)
			btnDestinatarios.setText("[Nenhum Destinatário Selecionado]");
		else {
			btnDestinatarios.setText("");

			// Shows at most three names, with a comma only when another shown name follows, then "
			// e mais N" for the rest. With five recipients A to E the label reads "A, B, C e mais
			// 2".
			for (int x = 0; x < 3; x++) {
				if (x < App.getRecado().getDestinatarios().size()) {
					btnDestinatarios.setText(btnDestinatarios.getText().toString()
							+ App.getRecado().getDestinatarios().get(x).getNome());
					if (x + 1 < Math.min(3, App.getRecado().getDestinatarios().size()))
						btnDestinatarios.setText(btnDestinatarios.getText().toString() + ", ");
				}
			}

			if (App.getRecado().getDestinatarios().size() > 3)
				btnDestinatarios.setText(btnDestinatarios.getText().toString() + " e mais "
						+ String.valueOf((App.getRecado().getDestinatarios().size() - 3)));
		}
	}

	public final void AbrirDestinatarios() {
		Intent intent = new Intent(this, ActMensagensSelecionarDestinatarios.class);
		intent.putExtra("isSendingEmails", isSendingEmails);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Restored in onRestoreInstanceState, which runs after onCreate, so the saved flag
		// replaces the value read from the intent.
		outState.putBoolean("isSendingEmails", isSendingEmails);
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
			isSendingEmails = savedInstanceState.getBoolean("isSendingEmails");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
