/*
 * Lets the user edit the current order's note and delivery note, each split over three text
 * fields, plus the customer's order number, writing every change straight back into the shared
 * order from App. On load each note is either split on a delimiter character or, when it has none,
 * cut into fixed-width slices by HandleObsMessage. Each field's watcher rebuilds its whole note
 * from the three cached parts, so the stored note takes the delimited form from the first edit on.
 * Back asks before discarding the order.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.Entity.Pedido;

public class ActPedidoObservacao extends Activity {
	// Campos com as observações
	private EditText editTextObsPedido;
	private EditText editTextObsPedido1;
	private EditText editTextObsPedido2;
	private EditText editTextObsEntrega1;
	private EditText editTextObsEntrega2;
	private EditText editTextObsEntrega3;
	private EditText editTextNumPedidoCliente;

	/**
	 * Cached parts of each note, so any one watcher can rebuild the whole note from all three;
	 * they start empty so the join never contains "null".
	 */
	private String strObsPedido = "";
	private String strObsPedido1 = "";
	private String strObsPedido2 = "";

	private String strObsEntrega1 = "";
	private String strObsEntrega2 = "";
	private String strObsEntrega3 = "";

	/**
	 * Separator between the three parts of each stored note, used both when splitting on load and
	 * when joining in the watchers.
	 */
	private char vDelimiter = (char) 222;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.restoreInstanceData(savedInstanceState, this);

		// The order is captured by every watcher below, so edits change this same object and not a
		// copy.
		Pedido pedido = App.getPedido();

		setContentView(R.layout.pedido_observacao);

		editTextObsPedido = (EditText) findViewById(R.id.editTextObsPedido);
		editTextObsPedido1 = (EditText) findViewById(R.id.editTextObsPedido1);
		editTextObsPedido2 = (EditText) findViewById(R.id.editTextObsPedido2);

		editTextObsEntrega1 = (EditText) findViewById(R.id.editTextObsEntrega1);
		editTextObsEntrega2 = (EditText) findViewById(R.id.editTextObsEntrega2);
		editTextObsEntrega3 = (EditText) findViewById(R.id.editTextObsEntrega3);

		editTextNumPedidoCliente = (EditText)findViewById(R.id.editTextNumPedidoCliente);

		// Carrega os campos com o que tem no pedido para edição
		if (!Primitives.IsNullOrEmpty(pedido.getObservacao()) && pedido.getObservacao().contains(Character.toString(vDelimiter))) {
			// The -1 limit keeps trailing empty parts, so a note saved with empty second and third
			// fields still gives three entries; parts after the third are not loaded.
			String[] Obs = pedido.getObservacao().split(Character.toString(vDelimiter), -1);

			if (Obs.length > 0)
				strObsPedido = Obs[0];
			if (Obs.length > 1)
				strObsPedido1 = Obs[1];
			if (Obs.length > 2)
				strObsPedido2 = Obs[2];
		} else {
			// A note without the delimiter is cut into slices [0,25), [25,75) and [75,125); a
			// 30-character note gives 25 characters, then 5, then an empty string.
			strObsPedido = HandleObsMessage(pedido.getObservacao(), 0, 25);
			strObsPedido1 = HandleObsMessage(pedido.getObservacao(), 25, 50);
			strObsPedido2 = HandleObsMessage(pedido.getObservacao(), 75, 50);
		}

		editTextObsPedido.setText(strObsPedido);
		editTextObsPedido1.setText(strObsPedido1);
		editTextObsPedido2.setText(strObsPedido2);

		if (!Primitives.IsNullOrEmpty(pedido.getObservacaoEntrega())
				&& pedido.getObservacaoEntrega().contains(
						Character.toString(vDelimiter))) {
			String[] Obs = pedido.getObservacaoEntrega().split(
					Character.toString(vDelimiter), -1);

			if (Obs.length > 0)
				strObsEntrega1 = Obs[0];
			if (Obs.length > 1)
				strObsEntrega2 = Obs[1];
			if (Obs.length > 2)
				strObsEntrega3 = Obs[2];
		} else {
			// Same fallback for the delivery note, with three 75-character slices: [0,75),
			// [75,150) and [150,225).
			strObsEntrega1 = HandleObsMessage(pedido.getObservacaoEntrega(), 0,
					75);
			strObsEntrega2 = HandleObsMessage(pedido.getObservacaoEntrega(),
					75, 75);
			strObsEntrega3 = HandleObsMessage(pedido.getObservacaoEntrega(),
					150, 75);
		}

		// The fields are filled before the watchers are attached, so loading does not rewrite the
		// order's notes in the delimited form.
		editTextObsEntrega1.setText(strObsEntrega1);
		editTextObsEntrega2.setText(strObsEntrega2);
		editTextObsEntrega3.setText(strObsEntrega3);

		editTextNumPedidoCliente.setText(pedido.getNumPedidoCliente());


		// Associa os eventos ao afterTextChanged para atualizarem o pedido
		editTextObsPedido.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only this part is read from the field; the other two come from the cached
				// strings, which is why they must be filled during loading above.
				strObsPedido = s.toString();

				pedido.setObservacao(String.format("%s%s%s%s%s", strObsPedido,
						vDelimiter, strObsPedido1, vDelimiter, strObsPedido2));


			}
		});

		editTextObsPedido1.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				strObsPedido1 = s.toString();

				pedido.setObservacao(String.format("%s%s%s%s%s", strObsPedido,
						vDelimiter, strObsPedido1, vDelimiter, strObsPedido2));

			}
		});

		editTextObsPedido2.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				strObsPedido2 = s.toString();

				pedido.setObservacao(String.format("%s%s%s%s%s", strObsPedido,
						vDelimiter, strObsPedido1, vDelimiter, strObsPedido2));

			}
		});

		editTextObsEntrega1.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				strObsEntrega1 = s.toString();

				pedido.setObservacaoEntrega(String.format("%s%s%s%s%s",
						strObsEntrega1, vDelimiter, strObsEntrega2, vDelimiter,
						strObsEntrega3));

			}
		});

		editTextObsEntrega2.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				strObsEntrega2 = s.toString();

				pedido.setObservacaoEntrega(String.format("%s%s%s%s%s",
						strObsEntrega1, vDelimiter, strObsEntrega2, vDelimiter,
						strObsEntrega3));

			}
		});

		editTextObsEntrega3.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				strObsEntrega3 = s.toString();

				pedido.setObservacaoEntrega(String.format("%s%s%s%s%s",
						strObsEntrega1, vDelimiter, strObsEntrega2, vDelimiter,
						strObsEntrega3));

			}
		});


		editTextNumPedidoCliente.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

                // The customer's order number is copied as typed, with no delimiter handling.
                pedido.setNumPedidoCliente(s.toString());
			}
		});

		// Runs after all fields are found and filled, since it disables them by reference.
		CheckarPermissoes();

	}

	/**
	 * Without the access checked here, the six note fields become read-only; the customer order
	 * number field stays editable.
	 */
	private void CheckarPermissoes() {
		// REGRA DE PERMISSÃO
		if (!App.getUsuario().CheckIfAccessIsGranted(200, 4)) {
			editTextObsPedido.setEnabled(false);
			editTextObsPedido1.setEnabled(false);
			editTextObsPedido2.setEnabled(false);

			editTextObsEntrega1.setEnabled(false);
			editTextObsEntrega2.setEnabled(false);
			editTextObsEntrega3.setEnabled(false);
		}

	}

	// Pergunta se deseja realmente cancelar o pedido
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja cancelar o pedido?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton("Não", null)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					// Confirming clears the shared order and closes the parent activity; "Não"
					// passes no listener, so the dialog only closes.
					public void onClick(DialogInterface dialog, int id) {

						App.setPedido(null);

						getParent().finish();
					}
				}).setTitle("Atenção");
		AlertDialog alert = builder.create();
		alert.show();

	}

	// Retorna o trecho da string a partir de startIdx com até len caracteres
	private String HandleObsMessage(String pString, int startIdx, int len) {
		// A null note is treated as empty, so every call returns a string, at worst "".
		pString = (pString == null) ? "" : pString;

		// A positive value means more characters remain after the slice, so exactly len characters
		// are taken; otherwise the rest from startIdx is returned, or "" when startIdx is at or
		// past the end. For length 75, start 25 and len 50, the value is 0 and the second branch
		// returns the same 50 characters.
		if ((pString.length() - startIdx - len) > 0) {
			return pString.substring(startIdx, startIdx + len);
		} else if ((pString.length() - startIdx) > 0) {
			return pString.substring(startIdx);
		}

		return "";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the shared App data before the base class stores its own state; onCreate restores
		// it through App.restoreInstanceData before reading the order.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

}
