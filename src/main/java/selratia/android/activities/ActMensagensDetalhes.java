/*
 * Shows one message or one note received as an intent extra, as formatted text, and lets the user
 * ask for its deletion or reply to it by email. onCreate picks which object to show, fills the
 * text view and then stores a reading start time in preferences. onBackPressed stores the end of
 * reading, saves the elapsed seconds through the business layer and returns the object in the
 * result intent with RESULT. Deletion is only signalled to the caller through result code 1;
 * nothing is deleted here. Reading time is only tracked while the object's stored reading time is
 * below 1.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Mensagens;
import selratia.android.BLL.Recados;
import selratia.android.Entity.Mensagem;
import selratia.android.Entity.Recado;
import selratia.android.R;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;

public class ActMensagensDetalhes extends MasterActivity implements View.OnClickListener {

	/**
	 * Result code handed back by onBackPressed; it stays canceled unless the delete confirmation
	 * sets it to 1.
	 */
	public int RESULT = RESULT_CANCELED;
	/**
	 * onCreate sets only one of these two fields; the other stays null, and the later methods
	 * branch on which one is non-null.
	 */
	public Mensagem oMensagem;
	public Recado oRecado;
	public Button btnExcluir;
	public Preferencias preferencias;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.mensagens_detalhes);

		TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		btnExcluir = (Button) findViewById(R.id.btnExcluir);
		Button btnEmail = (Button) findViewById(R.id.btnEmail);

		btnExcluir.setOnClickListener(this);
		btnEmail.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();

		// Without extras, or without either key, the activity throws IllegalAccessError, so
		// callers must pass "mensagem" or "recado".
		if (extras != null) {
			if (extras.containsKey("mensagem")) {
				oMensagem = (Mensagem) extras.get("mensagem");
				txtMensagem.setText(LoadMensagem(oMensagem));
			} else if (extras.containsKey("recado")) {
				oRecado = (Recado) extras.get("recado");
				txtMensagem.setText(LoadRecado(oRecado));

			} else {
				throw new IllegalAccessError(
						"Para acessar essa activity, é necessário passar uma mensagem ou um recado como extra");
			}
		} else {
			throw new IllegalAccessError(
					"Para acessar essa activity, é necessário passar uma mensagem ou um recado como extra");
		}

		// Must exist before gravarInicioLeitura, which writes to it; the Load methods above do not
		// use it.
		preferencias = new Preferencias(this, "TEMPO_LEITURA_DE_MENSAGENS");
		gravarInicioLeitura();

	}

	public final String LoadRecado(Recado recado) {
		StringBuilder sb = new StringBuilder();
		// %,d groups digits with the locale separator, so 12345 prints as "12,345" in an English
		// locale; %n is the platform line separator.
		sb.append(String.format("No....: %,d %n", recado.getCodigo()));
		sb.append(String.format("Data..: %s %n", recado.getData().toLocaleString()));
		// A status of "0" is shown as pending; any other value is shown as sent.
		sb.append(String.format("Status: %s %n", recado.getStatus().equals("0") ? "Pendente" : "Enviado"));
		sb.append(String.format("Dest..: %s %n", recado.getDestinatariosFormat(null)));
		sb.append("\n");
		sb.append(String.format("Assunto:%n %s %n %n %s %n%n", recado.getAssunto(), recado.getMensagem()));

		if (!Primitives.IsNullOrEmpty(recado.getCritica()))
			sb.append(String.format("Critica: %n %s", recado.getCritica()));

		btnExcluir.setEnabled(true);

		return sb.toString();
	}

	public final String LoadMensagem(Mensagem msg) {
        StringBuilder sb = new StringBuilder();
        Pattern p = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(msg.getAssunto());
        // The address found is kept on the message so the reply screen can prefill its recipient;
        // without one the email button is hidden, and INVISIBLE still keeps its space in the
        // layout.
        if(m.find()){
            msg.setEmailDestinatario(m.group());
        }else{
            Button btn = (Button) findViewById(R.id.btnEmail);
            btn.setVisibility(View.INVISIBLE);
        }
        // Status "0" becomes "2" only on this in-memory object, which reaches the caller through
        // the result intent in onBackPressed.
        if(msg.getStatus().equals("0"))
            msg.setStatus("2");

		sb.append(String.format("No. Msg: %,d\n", msg.getCodigo()));
		sb.append(String.format("Data...: %s\n\n", msg.getData().toLocaleString()));

        sb.append(String.format("Remetente: %s\n\n", oMensagem.getRemetente() == null ? "Desconhecido" : oMensagem.getRemetente()));

		sb.append(msg.getTextoMensagem());

		// Deletion is only offered for messages with a non-zero code.
		btnExcluir.setEnabled(msg.getCodigo() != 0);

		return sb.toString();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExcluir:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setIconAttribute(android.R.attr.alertDialogIcon);
                alert.setTitle("Confirmação");
                alert.setMessage("Deseja excluir essa mensagem?");
                alert.setNegativeButton("Não", null);
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Result 1 tells the caller to delete; onBackPressed then saves the
                        // reading time and finishes.
                        RESULT = 1;
                        onBackPressed();
                    }
                });
                alert.show();
                break;

            case R.id.btnEmail:
                Intent i = getIntent();
                // Replying needs a message rather than a note and a granted
                // CheckIfAccessIsGranted(700, 3); otherwise the screen closes with a canceled
                // result.
                if (oMensagem != null && App.getUsuario().CheckIfAccessIsGranted(700, 3)) {
                    Intent intent = new Intent(this, ActMensagensNovoEmail.class);
                    intent.putExtra("OnlyContactsWithEmail", true);
                    intent.putExtra("Mensagem", oMensagem);
                    startActivityForResult(intent, 4);
                } else {
                    RESULT = RESULT_CANCELED;
                    onBackPressed();
                }
                break;
        }
    }

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Runs before the object is put in the intent, so the updated reading time goes back to
		// the caller.
		gravarFimLeitura();

		Intent i = this.getIntent();
		if (oMensagem != null) {
			i.putExtra("mensagem", oMensagem);
		} else if (oRecado != null) {
			i.putExtra("recado", oRecado);
		}

		// The intent that started this activity is reused as the result data.
		this.setResult(RESULT, i);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	public final void gravarInicioLeitura() {

		// Proceeds only when the shown object's reading time is under 1; in every other case the
		// method returns without writing.
		if (oMensagem != null && oMensagem.getTempoLeitura() < 1)
			;
		else if (oRecado != null && oRecado.getTempoLeitura() < 1)
			;
		else
			return;

		long cod = 0;

		if (oMensagem != null) {
			cod = oMensagem.getCodigo();
		} else if (oRecado != null) {
			cod = oRecado.getCodigo();
		}

		// Start and end times are stored with the code so gravarFimLeitura can compute the elapsed
		// time later.
		preferencias.add("COD", cod);
		preferencias.add("TIME_INICIO", Calendar.getInstance().getTimeInMillis());
		preferencias.add("TIME_FIM", 0);
		preferencias.commit();
	}

	public final void gravarFimLeitura() {
		if (oMensagem != null && oMensagem.getTempoLeitura() < 1)
			;
		else if (oRecado != null && oRecado.getTempoLeitura() < 1)
			;
		else
			return;

		boolean isMsg = oMensagem != null;
		boolean isRecado = oRecado != null;

		// The code is read back from preferences, not from the object.
		long cod = preferencias.getLong("COD");
		long timeInicio = preferencias.getLong("TIME_INICIO");
		// Elapsed seconds between the stored start time and now.
		long diffSegundos = DateUtils.segundosEntreDatas(new Date(timeInicio), Calendar.getInstance().getTime());
		if (isMsg) {
			new Mensagens().SalvarTempoLeitura(cod, diffSegundos);
			oMensagem.setTempoLeitura(diffSegundos);

		} else if (isRecado) {
			new Recados(App.getUsuario()).SalvarTempoLeitura(cod, diffSegundos);
			oRecado.setTempoLeitura(diffSegundos);
		}
		// Cleared so that the next reading starts from empty preferences.
		preferencias.limpar();
	}

}
