/*
 * Runs the unlock screen. On creation it fetches and shows an unlock password for the current
 * user, using the connection unlock type. The user then types an unlock code, and Confirmar checks
 * the code against that password. A null check result means success: the code's validity date is
 * saved and the screen closes after OK. Any other result is an error message that is shown to the
 * user.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.BLL.Autenticacao;

public class ActFerramentasDesbloqueio extends Activity implements View.OnClickListener {

	EditText txtCodDesbloqueio;
	/**
	 * Stored so that validation compares against the same password the screen displayed.
	 */
	String vSenhaDesbloqueio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the App state before the layout loads and before App.getUsuario is read below.
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.ferramentas_desbloqueio);

		TextView txtSenha = (TextView) findViewById(R.id.textViewSenha);
		txtCodDesbloqueio = (EditText) findViewById(R.id.editTextCodDesbloq);
		Button btnConfirmar = (Button) findViewById(R.id.buttonConfirmar);
		Button btnCancelar = (Button) findViewById(R.id.buttonCancelar);
		btnCancelar.setOnClickListener(this);
		btnConfirmar.setOnClickListener(this);

		Autenticacao oAutenticacaoBLL = new Autenticacao();
		vSenhaDesbloqueio = oAutenticacaoBLL.ObterSenhaDesbloqueio(
				App.getUsuario(), Autenticacao.TipoDesbloqueio.CONEXAO);
		oAutenticacaoBLL.Dispose();
		txtSenha.setText(vSenhaDesbloqueio);
	}

	private String ValidarDesbloqueio() {
		String vCodigoDesbloqueio = txtCodDesbloqueio.getText().toString();
		Autenticacao oAutenticacaoBLL = new Autenticacao();
		String vValidacao = oAutenticacaoBLL.ValidarCodigoDesbloqueio(App
				.getUsuario(), vSenhaDesbloqueio, vCodigoDesbloqueio);
		
		// Null means the code is valid. The validity date is saved only in that case.
		if (vValidacao == null){
			
			oAutenticacaoBLL.SalvarDataValidadeDesbloqueio(vCodigoDesbloqueio);
		}
		
		oAutenticacaoBLL.Dispose();

		return vValidacao;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.buttonCancelar:
			finish();
			break;
		case R.id.buttonConfirmar:
		{
			String vValidationMsg = ValidarDesbloqueio();

			if (vValidationMsg == null) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(ActFerramentasDesbloqueio.this);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Confirmação");
				dialog.setMessage("Liberação de uso salva com sucesso!");
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						finish();
					}
				});
				
				dialog.show();				

			} else {
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(ActFerramentasDesbloqueio.this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Atenção");
				dialog.setMessage(vValidationMsg);
				dialog.setNeutralButton("Ok", null);
				dialog.show();
								
				// Selecting the rejected code lets the user type a new one over it directly.
				txtCodDesbloqueio.selectAll();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the App state that onCreate restores through restoreInstanceData when the activity
		// is recreated.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

}
