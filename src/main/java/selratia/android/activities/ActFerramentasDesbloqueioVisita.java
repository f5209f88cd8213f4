/*
 * Shows a password of the ROTEIRIZACAO unlock type and accepts the counter-password the user
 * types, returning the RECID extra with RESULT_OK once Autenticacao validates it. The password is
 * generated on first creation and carried across recreation in the saved state; nothing is stored
 * locally or sent to a server.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActFerramentasDesbloqueioVisita extends MasterActivity implements View.OnClickListener
{
    /**
     * Record id passed in with RECID and handed back unchanged in the result.
     */
    public int vRecordID;
    public String vSenhaDesbloqueio;
    public EditText txtCodDesbloqueio;
    public TextView txtMotivoDesbloqueio;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.act_ferramentas_desbloqueio_visita);
        Bundle extras = this.getIntent().getExtras();

        // On recreation the saved password is reused, so the code the user already sees does not
        // change; a fresh one is requested only on first creation, and without any record id.
        if (savedInstanceState != null)
        {
            this.vSenhaDesbloqueio = savedInstanceState.getString("CODDESBLOQUEIO");
            this.vRecordID = savedInstanceState.getInt("RECID");

        }
        else
        {
            Autenticacao obj = new Autenticacao();
            this.vSenhaDesbloqueio = obj.ObterSenhaDesbloqueio(App.getUsuario(), Autenticacao.TipoDesbloqueio.ROTEIRIZACAO);
            obj.Dispose();

            if (extras != null)
                this.vRecordID = extras.getInt("RECID");
        }

        TextView txtSenha = findViewById(R.id.txtSenha);
        this.txtCodDesbloqueio = findViewById(R.id.txtCodDesbloqueio);
        this.txtMotivoDesbloqueio = findViewById(R.id.txtMotivoDesbloqueio);

        Button btnConfirmar = findViewById(R.id.btnConfirmar);
        Button btnCancelar = findViewById(R.id.btnCancelar);

        // The reason line is shown only when the view exists and MOTIVO_DESBLOQUEIO is non-empty,
        // otherwise it is hidden.
        if (this.txtMotivoDesbloqueio != null)
        {
            String motivo = "";

            if (extras != null)
                motivo = extras.getString("MOTIVO_DESBLOQUEIO", "");

            if (Primitives.IsNullOrEmpty(motivo))
            {
                this.txtMotivoDesbloqueio.setVisibility(View.GONE);
            }
            else
            {
                this.txtMotivoDesbloqueio.setVisibility(View.VISIBLE);
                this.txtMotivoDesbloqueio.setText(motivo);
            }
        }

        btnCancelar.setOnClickListener(this);
        btnConfirmar.setOnClickListener(this);

        txtSenha.setText(this.vSenhaDesbloqueio);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Only the password and record id are kept; the reason text is read again from the intent
        // extras.
        App.saveInstanceData(savedInstanceState);
        savedInstanceState.putString("CODDESBLOQUEIO",  this.vSenhaDesbloqueio);
        savedInstanceState.putInt("RECID", this.vRecordID);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Returns null when the typed code is accepted for the current user and password, otherwise
     * the error message to show; this overload takes the user rather than a type code.
     */
    public final String ValidarDesbloqueio()
    {
        // FUNCTION TO VALIDATE DATA ENTERED BY USER


        String vCodDesbloqueio = this.txtCodDesbloqueio.getText().toString();

        Autenticacao objAutenticacao = new Autenticacao();

        String vResult = objAutenticacao.ValidarCodigoDesbloqueio(App.getUsuario(), this.vSenhaDesbloqueio, vCodDesbloqueio);

        objAutenticacao.Dispose();

        return vResult;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {
            case (R.id.btnCancelar):
                finish();
                break;
            case (R.id.btnConfirmar):
                String msgErro = ValidarDesbloqueio();
                // Success returns RESULT_OK with the record id; failure keeps the screen open,
                // shows the message and selects the typed code for retyping.
                if (msgErro == null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RECID", this.vRecordID);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(this.getString(R.string.atencao));
                    builder.setMessage(msgErro);
                    builder.setNeutralButton("Ok", null);
                    builder.show();
                    this.txtCodDesbloqueio.selectAll();
                }
                break;

        }
    }
}
