/*
 * Shows the clients whose contacts have a birth date inside a chosen day-and-month range,
 * reloading the list on a background thread whenever the range or the sort order changes. The
 * start-date dialog stores vDataIni and then opens the end-date dialog. The end-date dialog checks
 * its date, stores vDataFim, refreshes the labels and calls AtualizarDados. The spinner also calls
 * AtualizarDados, passing its position as the sort order. Results go into one adapter that is
 * built on the first load and refilled after that. Tapping a row loads the full client and opens
 * its detail screen unless the client is permanently blocked.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.DatePickerDialog;
import norvavan.android.Util.DatePickerDialog.FieldDatePicker;

import org.joda.time.LocalDate;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cliente.ContatoCliente;
import selratia.android.Exceptions.BLLGeneralException;

public class ActConsultaAniversarios extends ListActivity {

	private Spinner spnOrdenacaoAniversario;	
	private ConsultaAniversariosAdapter adapterAniversarios;
	/**
	 * Holds the most recently loaded list; it is only replaced inside the UI-thread runnable of
	 * AtualizarDados.
	 */
	private List<Cliente> allContatos = null;
	/**
	 * Spinner position passed as is to CarregarAniversariantes as the sort code; it stays 0 until
	 * the first selection arrives.
	 */
	private int vOrdencao = 0;
	private DatePickerDialog dataInicioDialog;
	private DatePickerDialog dataTerminoDialog;	
	/**
	 * Both bounds start at today, so the labels and the first query cover a single day until the
	 * user picks a range.
	 */
	private LocalDate vDataIni;
	private LocalDate vDataFim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_aniversarios);

		vDataIni = LocalDate.now();
		vDataFim = LocalDate.now();

		dataInicioDialog = new DatePickerDialog(ActConsultaAniversarios.this);
		dataInicioDialog.setFocusableFieldInput(FieldDatePicker.MONTH, false);
		// With the year field hidden, the user picks only day and month, and the year comes from
		// whatever getYear returns.
		dataInicioDialog.setVisibleField(FieldDatePicker.YEAR, View.GONE);
		dataInicioDialog.setTile("Data Início");
		dataInicioDialog.setOnClickListenerDefinir(new OnClickListener() {

			public void onClick(View v) {

				// The +1 maps the dialog month onto LocalDate's 1 to 12 range, so a dialog value
				// of 4 gives May.
				vDataIni = new LocalDate(dataInicioDialog.getYear(), dataInicioDialog.getMonth() + 1, dataInicioDialog.getDay());
				dataInicioDialog.dismiss();
				// Opening the end dialog straight away means the range is always picked as a pair,
				// and no reload happens until the end date is confirmed.
				dataTerminoDialog.show();

			}
		});

		dataTerminoDialog = new DatePickerDialog(ActConsultaAniversarios.this);
		dataTerminoDialog.setFocusableFieldInput(FieldDatePicker.MONTH, false);
		dataTerminoDialog.setVisibleField(FieldDatePicker.YEAR, View.GONE);
		dataTerminoDialog.setTile("Data Término");
		dataTerminoDialog.setOnClickListenerDefinir(new OnClickListener() {

			public void onClick(View v) {

				LocalDate vDataValidation = new LocalDate(dataTerminoDialog.getYear(), dataTerminoDialog.getMonth() + 1, dataTerminoDialog.getDay());

				// Equal dates pass. A start of 10/03 with an end of 05/03 compares negative and
				// shows the alert, and the end dialog stays open because dismiss is skipped.
				if (vDataValidation.compareTo(vDataIni) < 0) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaAniversarios.this);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setTitle("Atenção");
					dialog.setMessage("A data final deve ser superior a data incial!");
					dialog.setNeutralButton("OK", null);
					dialog.create().show();

				} else {

					vDataFim = vDataValidation;
					dataTerminoDialog.dismiss();
					LoadDataLabels();
					AtualizarDados();

				}

			}
		});

		spnOrdenacaoAniversario = (Spinner) findViewById(R.id.spinnerOrdencaoAniversario);

		// No load is started directly here; Android delivers an onItemSelected for the spinner's
		// initial item, and that callback runs the first AtualizarDados.
		App.ProgressDialogShow(this, "Carregando aniversários. Aguarde...");

		spnOrdenacaoAniversario.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				vOrdencao = position;
				AtualizarDados();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		LoadDataLabels();
		ListenersDialogData();

	}

	private void LoadDataLabels() {

		TextView txtDataIni = (TextView) findViewById(R.id.lblDataDe);
		TextView txtDataFim = (TextView) findViewById(R.id.lblDataAte);

		// The null checks let a layout without these labels still work.
		if (txtDataIni != null)
			txtDataIni.setText(App.dtFormatDayMonth.format(vDataIni.toDate()));

		if (txtDataFim != null)
			txtDataFim.setText(App.dtFormatDayMonth.format(vDataFim.toDate()));
	}

	private void ListenersDialogData() {

		Button buttonData = (Button) findViewById(R.id.btnAlterar);
		buttonData.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dataInicioDialog.show();
			}
		});

	}

	/**
	 * Runs the query off the UI thread. vDataIni, vDataFim and vOrdencao are read when the thread
	 * runs, not captured when this method is called.
	 */
	private void AtualizarDados() {

		App.ProgressDialogShow(this, "Carregando relação de aniversários para o período selecionado.\r\nAguarde...");

		new Thread() {
			private List<Cliente> contatosCarregados;

			@Override
			public void run() {

				Consultas oConsultasBLL = new Consultas();

				contatosCarregados = oConsultasBLL.CarregarAniversariantes(vDataIni.toDate(), vDataFim.toDate(), vOrdencao);

				oConsultasBLL.Dispose();

				AtualizarValoresUI();

				App.ProgressDialogDimiss(ActConsultaAniversarios.this);
			}

			private void AtualizarValoresUI() {

				// The adapter and list are touched only on the UI thread, which the list widget
				// requires.
				runOnUiThread(new Runnable() {
					public void run() {
						allContatos = contatosCarregados;

						// The first load creates the adapter and attaches it. Later loads refill
						// the same adapter through cleanAndAddAll instead of attaching a new one.
						if (adapterAniversarios != null) {

							adapterAniversarios.cleanAndAddAll(allContatos);

						} else {

							adapterAniversarios = new ConsultaAniversariosAdapter(ActConsultaAniversarios.this,
									R.layout.consulta_aniversario_row, allContatos);

							setListAdapter(adapterAniversarios);

						}
					}
				});

			}
		}.start();
	}

	private class ConsultaAniversariosAdapter extends ArrayAdapterMaxima<Cliente> {
		int listItemResourceID;

		public ConsultaAniversariosAdapter(Context context, int textViewResourceId, List<Cliente> items) {
			super(context, textViewResourceId, items);

			listItemResourceID = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// A recycled row view is reused as is; a new one is inflated only when none is
			// offered.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(listItemResourceID, null);

			}

			// Each row assumes the client has at least one contact, because only the first
			// contact's name and birth date are shown.
			final Cliente oCliente = items.get(position);

			TextView txtNomeContato = (TextView) v.findViewById(R.id.txtNomeContato);
			TextView txtCodCli = (TextView) v.findViewById(R.id.txtCodCli);
			TextView txtNomeCli = (TextView) v.findViewById(R.id.txtNomeCli);
			TextView txtDtNascimento = (TextView) v.findViewById(R.id.txtDtNascimento);
			TextView txtDiasP = (TextView) v.findViewById(R.id.txtDiasP);

			if (txtNomeContato != null)
				txtNomeContato.setText(oCliente.getContatos().get(0).getNome());

			if (txtCodCli != null)
				txtCodCli.setText(String.format("%,d", oCliente.getCodigo()));

			if (txtNomeCli != null)
				txtNomeCli.setText(oCliente.getNome());

			if (txtDtNascimento != null) {

				List<ContatoCliente> oContatos = oCliente.getContatos();
				txtDtNascimento.setText(App.dtFormatMediumNone.format(oContatos.get(0).getDataNascimento()));
			}

			if (txtDiasP != null)
				txtDiasP.setText(String.format("%,d", oCliente.getCodigoRede()));

			// The listener is set again on every bind, so a recycled view opens the client of its
			// current row.
			v.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					AbrirCliente(oCliente.getCodigo());
				}
			});

			return v;
		}

		/**
		 * Loads the client by code. A permanently blocked client is turned into a
		 * BLLGeneralException, so both failure paths end in the same alert, and the global client
		 * is cleared. Dispose runs in the finally block whatever happens.
		 */
		private void AbrirCliente(int CodCliente) {

			Clientes oClientesBLL = new Clientes();

			try {

				Cliente oClient = oClientesBLL.CarregarCliente(CodCliente, false);

				if (oClient.getConfiguracoes().isBloqueioDefinitivo()) {

					throw new BLLGeneralException("Cliente Bloqueado!");
				}

				// The client is stored globally before the detail activity starts.
				App.setCliente(oClient);

				Intent newIntent = new Intent(ActConsultaAniversarios.this, ActClientesDetalhes.class);
				startActivityForResult(newIntent, 0);

			} catch (BLLGeneralException e) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaAniversarios.this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Erro");
				dialog.setMessage(e.getMessage());
				dialog.setNeutralButton("OK", null);
				dialog.create().show();

				App.setCliente(null);

			} finally {

				oClientesBLL.Dispose();
			}

		}

	}

}
