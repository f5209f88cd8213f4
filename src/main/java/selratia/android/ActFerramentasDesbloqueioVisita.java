/*
 * Shows an unlock password that Autenticacao produces for the current user with type ROTEIRIZACAO,
 * and asks the user to type an unlock code. The code is checked by Autenticacao against that
 * password. On success the activity returns RESULT_OK along with the record id it was started
 * with. The password and record id are kept in the saved-state bundle, so the password is fetched
 * only on first creation, and the one shown stays the one the code is checked against. Cancel
 * finishes without setting a result, so the caller gets the platform default, RESULT_CANCELED.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.BLL.Autenticacao;

public class ActFerramentasDesbloqueioVisita extends Activity implements View.OnClickListener {

    /**
     * Taken from the "RECID" extra and handed back unchanged in the result. It stays 0 when the
     * activity was started without extras.
     */
    int vRecordID;
    EditText txtCodDesbloqueio;
    /**
     * The password shown on screen; the same value is passed to ValidarDesbloqueio as the
     * reference the typed code is checked against.
     */
    String vSenhaDesbloqueio;

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.ferramentas_desbloqueio_visita);

        // On recreation the saved values are reused rather than asking Autenticacao again, which
        // could give a different password from the one the user already saw.
        if (savedInstanceState != null) {
            vSenhaDesbloqueio = savedInstanceState.getString("CODDESBLOQUEIO");
            vRecordID = savedInstanceState.getInt("RECID");
        } else {
            Autenticacao oAutenticacaoBLL = new Autenticacao();
            vSenhaDesbloqueio = oAutenticacaoBLL.ObterSenhaDesbloqueio(App.getUsuario(),  Autenticacao.TipoDesbloqueio.ROTEIRIZACAO);
            // Each use creates its own Autenticacao and disposes it right away; nothing is kept
            // between calls.
            oAutenticacaoBLL.Dispose();
            Bundle params = getIntent().getExtras();
            if (params != null) {
                vRecordID = params.getInt("RECID");
            }
        }

        TextView txtSenha = (TextView) findViewById(R.id.textViewSenha);
        txtCodDesbloqueio = (EditText) findViewById(R.id.editTextCodDesbloq);
        Button btnConfirmar = (Button) findViewById(R.id.buttonConfirmar);
        Button btnCancelar = (Button) findViewById(R.id.buttonCancelar);

        btnCancelar.setOnClickListener(this);
        btnConfirmar.setOnClickListener(this);

        txtSenha.setText(vSenhaDesbloqueio);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys "CODDESBLOQUEIO" and "RECID" must match those read back in onCreate.
        App.saveInstanceData(savedInstanceState);
        savedInstanceState.putString("CODDESBLOQUEIO", vSenhaDesbloqueio);
        savedInstanceState.putInt("RECID", vRecordID);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns null when Autenticacao accepts the typed code; otherwise it returns the message to
     * show the user. The typed text is passed as is, so an empty field still goes to validation.
     */
    private String ValidarDesbloqueio() {
        String vCodigoDesbloqueio = txtCodDesbloqueio.getText().toString();

        Autenticacao oAutenticacaoBLL = new Autenticacao();
        String vValidacao = oAutenticacaoBLL.ValidarCodigoDesbloqueio(App.getUsuario(), vSenhaDesbloqueio, vCodigoDesbloqueio);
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

            String vValidationMsg = ValidarDesbloqueio();
            // A null message means accepted: the record id goes back to the caller and the screen
            // closes.
            if (vValidationMsg == null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("RECID", vRecordID);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
            	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            	dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle("Aten\u00E7\u00E3o");
                dialog.setMessage(vValidationMsg);
                dialog.setNeutralButton("Ok", null);
                dialog.show();
                // Selecting the rejected code lets the user type over it at once after closing the
                // alert.
                txtCodDesbloqueio.selectAll();
            }
            break;
        }

    }
}
