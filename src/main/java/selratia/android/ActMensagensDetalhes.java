/*
 * Shows one message or one note, passed in the launching Intent's extras, as formatted text, and
 * sends it back to the caller with a result code. Opening a message whose status is "0" changes it
 * to "2" in memory only; the caller gets the changed object through the result Intent and stores
 * it. Result code 1 asks the caller to delete the item, after the user confirms. Result code 0,
 * from the return button or the back key, just hands the item back.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.Entity.Mensagem;
import selratia.android.Entity.Recado;

public class ActMensagensDetalhes extends Activity implements View.OnClickListener {

	private Button btnExcluir;
	private Button btnRetornar;
	private TextView txtMensagens;

	/**
	 * At most one of these is set, chosen by which extra key is present; the result handlers test
	 * them in the same order.
	 */
	Mensagem oMensagem;
	Recado oRecado;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.mensagens_detalhes);

		txtMensagens = (TextView) findViewById(R.id.txtMensagem);
		btnExcluir = (Button) findViewById(R.id.btnExcluir);
		btnRetornar = (Button) findViewById(R.id.btnRetornar);

		btnExcluir.setOnClickListener(this);
		btnRetornar.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// Leaving out extras entirely, or giving neither key, ends onCreate with an error
			// instead of showing an empty screen.
			throw new IllegalAccessError("Para acessar essa activity, é necessário passar uma mensagem ou um recado como extra");
		} else {
			// If both keys are present, "mensagem" wins and the note is ignored.
			if (extras.containsKey("mensagem")) {
				oMensagem = (Mensagem) extras.get("mensagem");
				txtMensagens.setText(LoadMensagem(oMensagem));
			} else if (extras.containsKey("recado")) {
				oRecado = (Recado) extras.get("recado");
				txtMensagens.setText(LoadRecado(oRecado));
			} else {
				throw new IllegalAccessError("Para acessar essa activity, é necessário passar uma mensagem ou um recado como extra");
			}
		}
	}

	private String LoadRecado(Recado pRecado) {
        StringBuilder stb = new StringBuilder();
                
        // %,d adds the default locale's grouping separator, so a code of 1234 shows as 1,234 or
        // 1.234 depending on locale.
        stb.append(String.format("No....: %,d\n", pRecado.getCodigo()));
        stb.append(String.format("Data..: %s\n", pRecado.getData().toLocaleString()));
        // Only status "0" shows as Pendente; any other value shows as Enviado.
        stb.append(String.format("Status: %s\n", (pRecado.getStatus().equals("0") ? "Pendente" : "Enviado")));
        stb.append(String.format("Dest..: %s\n", pRecado.getDestinatariosFormat(null)));
        stb.append("\n");
        stb.append(String.format("Assunto:\n%s\n\n%s\n\n", pRecado.getAssunto(), pRecado.getMensagem()));
        // The critique section is added only when it has text, so notes without one end after the
        // body.
        if (!Primitives.IsNullOrEmpty(pRecado.getCritica())) {
        	stb.append(String.format("Critica:\n%s", pRecado.getCritica()));
        }
        
        btnExcluir.setEnabled(true);
        
        return stb.toString();
	}
	
	private String LoadMensagem(Mensagem pMensagem) {
        StringBuilder stb = new StringBuilder();
        
        // This marks the message as read in memory only, with nothing stored here; the inbox
        // stores the new status when it gets the result.
        if (pMensagem.getStatus().equals("0")) {
        	pMensagem.setStatus("2");
        }
        
        stb.append(String.format("No. Msg: %,d\n", pMensagem.getCodigo()));
        stb.append(String.format("Data...: %s\n\n", pMensagem.getData().toLocaleString()));
        stb.append(pMensagem.getTextoMensagem());
        
        // A message with code 0 cannot be deleted, so the button is disabled.
        btnExcluir.setEnabled((pMensagem.getCodigo() == 0) ? false : true);
        
        return stb.toString();
	}

	/* ===========================================================
	 * Eventos...
	 * ===========================================================
	 */
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExcluir:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Confirmação");
			dialog.setMessage("Deseja excluir essa mensagem?");
			dialog.setNegativeButton("Não", null);
			dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The launching Intent is reused as the result, and the possibly changed item
					// is put back under its original key.
					Intent data = getIntent();
					if (oMensagem != null) {
						data.putExtra("mensagem", oMensagem);
					} else if (oRecado != null) {
						data.putExtra("recado", oRecado);
					}
					
					// Code 1 tells the caller to delete; the inbox treats it as delete or mark
					// with status "3".
					setResult(1, data);
					finish();
				}
			});
			dialog.show();
			break;
		case R.id.btnRetornar:
			{
				Intent data = getIntent();
				if (oMensagem != null) {
					data.putExtra("mensagem", oMensagem);
				} else if (oRecado != null) {
					data.putExtra("recado", oRecado);
				}
				
				setResult(0, data);
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the return button: result 0 with the item, so a status change made
		// when the message was opened is still reported.
		Intent data = getIntent();
		if (oMensagem != null) {
			data.putExtra("mensagem", oMensagem);
		} else if (oRecado != null) {
			data.putExtra("recado", oRecado);
		}
		
		setResult(0, data);
		finish();
	}

	/* ===========================================================
	 * Salva as informações passadas de outras Activities
	 * ===========================================================
	 */

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
}
