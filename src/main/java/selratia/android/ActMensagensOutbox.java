/*
 * Lists the user's sent messages and lets the user start new ones. CarregarRecados fetches the
 * list through Recados on a worker thread and replaces the adapter contents on the UI thread.
 * Tapping a row opens the detail screen with request 3. When that screen replies with
 * RESULT_FIRST_USER and a "recado" extra, the row is removed and the message is deleted through
 * ExcluirRecado. The menu opens the new-message or new-email screen after a permission check, both
 * with request 4, and a RESULT_OK reply reloads the whole list.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Recados;
import selratia.android.Entity.Recado;

@SuppressWarnings("rawtypes")
public class ActMensagensOutbox extends ListActivity {

	/**
	 * Starts empty and is filled only by CarregarRecados.
	 */
	private RecadoAdapter adapterRecado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensagens_outbox);

		App.restoreInstanceData(savedInstanceState, this);

		adapterRecado = new RecadoAdapter(this, R.layout.mensagens_outbox_row, new ArrayList<Recado>());
		setListAdapter(adapterRecado);

		CarregarRecados();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		
		switch (requestCode) {
		case 3: // Detalhes do Recado
			if (data != null) {
				if (data.getExtras() != null) {
					if (data.getExtras().containsKey("recado") == true) {
						Recado oRecado = (Recado) data.getExtras().get("recado");
						// RESULT_FIRST_USER from the detail screen means delete. The matching row
						// is removed by codigo, and the backend delete runs even if no row
						// matched.
						if (resultCode == RESULT_FIRST_USER) {
							for (int i = 0; i < adapterRecado.getCount(); i++) {
								if (adapterRecado.getItem(i).getCodigo() == oRecado.getCodigo()) {
									adapterRecado.remove(adapterRecado.getItem(i));
									// The loop stops after the first match, because remove shifts
									// the later items down.
									break;
								}
							}
							Recados oRecadosBLL = new Recados(App.getUsuario());
							oRecadosBLL.ExcluirRecado(oRecado.getCodigo());
							oRecadosBLL.Dispose();
							
							adapterRecado.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		// Shared by the recado and email screens; any other result leaves the list as it is.
		case 4: //Novo Recado
			if (resultCode == RESULT_OK)
				CarregarRecados();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mensagens_recado, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		switch (item.getItemId()) {
		case R.id.novo_recado:
			// Both menu entries call CheckIfAccessIsGranted with the same first argument and a
			// different second one. On a denial the item returns false after showing the alert.
			if (App.getUsuario().CheckIfAccessIsGranted(700, 2)) {
				Intent intent = new Intent(this, ActMensagensNovoRecado.class);
				startActivityForResult(intent,4);
			} else {
				Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Alerta");
				dialog.setMessage("Você não possui acesso a enviar recados");
				dialog.setCancelable(true);
				dialog.setNeutralButton("OK", null);
				AlertDialog alert = dialog.create();
				alert.show();
				retorno = false;
			}
			break;
		case R.id.novo_email:
			if (App.getUsuario().CheckIfAccessIsGranted(700, 3)) {
				Intent intent = new Intent(this, ActMensagensNovoEmail.class);
				// Tells the email screen to offer only contacts that have an email address.
				intent.putExtra("OnlyContactsWithEmail", true);
				startActivityForResult(intent,4);
			} else {
				Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Alerta");
				dialog.setMessage("Você não possui acesso a enviar e-mails");
				dialog.setCancelable(true);
				dialog.setNeutralButton("OK", null);
				AlertDialog alert = dialog.create();
				alert.show();
				retorno = false;
			}
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	/**
	 * Shows a progress dialog, loads on a worker thread, then cleanAndAddAll replaces every row,
	 * so a reload never duplicates entries. Finally it scrolls back to the top.
	 */
	private void CarregarRecados() {
		App.ProgressDialogShow(this, this.getString(R.string.pleasewait));

		new Thread() {
			public void run() {
				final Recados oRecadosBLL = new Recados(App.getUsuario());
				final List<Recado> oListRecados = oRecadosBLL.ListarRecados();
				oRecadosBLL.Dispose();

				runOnUiThread(new Runnable() {
					public void run() {
						adapterRecado.cleanAndAddAll(oListRecados);
						App.ProgressDialogDimiss(ActMensagensOutbox.this);
						getListView().setSelection(0);
					}
				});
			}
		}.start();
	}

	private class RecadoAdapter extends ArrayAdapterMaxima<Recado> {

		public RecadoAdapter(Context context, int textViewResourceId,
				List<Recado> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Rows are recycled through convertView, so every field and the click listener are set
		 * again on each bind. Without that, a reused row would show or open the previous Recado.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mensagens_outbox_row, null);
			}
			final Recado oRecado = items.get(position);

			TextView txtDestinatario = (TextView) v.findViewById(R.id.txtDestinatario);
			TextView txtAssunto 	 = (TextView) v.findViewById(R.id.txtAssunto);
			TextView txtMensagem 	 = (TextView) v.findViewById(R.id.txtMensagem);

			txtDestinatario.setText(oRecado.getDestinatariosFormat(1));
			txtAssunto.setText(oRecado.getAssunto());
			txtMensagem.setText(oRecado.getMensagem());

			DefineStatusRecado(v, oRecado.getStatus());
			
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ActMensagensOutbox.this, ActMensagensDetalhes.class);
					intent.putExtra("recado", oRecado);
					// Request 3 routes the detail screen's answer to the delete handling in
					// onActivityResult.
					startActivityForResult(intent, 3);
				}
			});

			return v;
		}
	}

	/**
	 * Status "1" and any unknown value show yellow, "2" shows green and "3" shows red.
	 */
	public void DefineStatusRecado(View convertView, String status) {
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
		if (status.equals("1")) {
			imgStatus.setImageResource(R.drawable.ic_amarelo);
		} else {
			if (status.equals("2")) {
				imgStatus.setImageResource(R.drawable.ic_verde);
			} else {
				if (status.equals("3")) {
					imgStatus.setImageResource(R.drawable.ic_vermelho);
				} else {
					imgStatus.setImageResource(R.drawable.ic_amarelo);
				}
			}
		}
	}
}
