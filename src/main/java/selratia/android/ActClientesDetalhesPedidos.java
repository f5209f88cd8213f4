/*
 * Lists the current client's orders, loaded on a background thread through Pedidos.ListarPedidos
 * and then bound to an adapter on the UI thread. Tapping a row loads the full order from history
 * on another worker thread, stores it with App.setPedido, and opens ActConsultaPedidoTab; a
 * BLLGeneralException shows an error dialog instead. A long press checks a user permission, asks
 * for confirmation, and opens ActConsultaPedidoDuplicar for that order. Every dialog and activity
 * start is posted to the UI thread, while the loading calls run on worker threads.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import org.joda.time.LocalDate;

import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;

public class ActClientesDetalhesPedidos extends ListActivity {

	/**
	 * Written by the worker thread and read by the UI runnable that builds the adapter.
	 */
	private List<Pedido> allPedidos = null;
	private HistoricoPedidosAdapter adapterPedidos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.clientes_detalhes_pedidos);

		App.ProgressDialogShow(this, "Carregando relação de pedidos. Aguarde...");

		new Thread() {

			public void run() {

				Pedidos oPedidos = new Pedidos();

				// The wide fixed date bounds are Joda LocalDate values, converted to
				// java.util.Date at the start of day in the default time zone.
				allPedidos = oPedidos.ListarPedidos(true, new LocalDate(1970,1,1).toDate(), new LocalDate(2050,1,1).toDate(), false, (long)App.getCliente().getCodigo(), null, null, 
													100, null, null, null, false, null, false);
				
				oPedidos.Dispose();

				// Only posts the adapter update; the dismiss call below then runs on the worker
				// thread right after posting.
				AtualizarValoresUI();

				App.ProgressDialogDimiss(ActClientesDetalhesPedidos.this);
			}

			private void AtualizarValoresUI() {
				ActClientesDetalhesPedidos.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						adapterPedidos = new HistoricoPedidosAdapter(ActClientesDetalhesPedidos.this, R.layout.clientes_detalhes_pedidos_row, allPedidos);
						setListAdapter(adapterPedidos);
					}
				});
			}
		}.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	private class HistoricoPedidosAdapter extends ArrayAdapterMaxima<Pedido> {

		/**
		 * Kept so getView can inflate the same row layout that was passed to the constructor.
		 */
		int listItemResourceID;

		public HistoricoPedidosAdapter(Context context, int textViewResourceId, List<Pedido> items) {
			super(context, textViewResourceId, items);

			listItemResourceID = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ActClientesDetalhesPedidos.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(listItemResourceID, null);
			}

			// Final so the click listeners below can capture it; they are rebound on every
			// getView, so a recycled row always acts on the order at its current position.
			final Pedido oPedido = items.get(position);

			TextView txtNumPedido = (TextView) v.findViewById(R.id.txtNumPedido);
			TextView txtData = (TextView) v.findViewById(R.id.txtData);
			TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
			TextView txtPosicaoERP = (TextView) v.findViewById(R.id.txtPosicao);

			if (txtNumPedido != null)
				txtNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));

			if (txtData != null)
				txtData.setText(App.dtFormatMediumNone.format(oPedido.getData()));

			if (txtValor != null)
				txtValor.setText(App.currencyFormat.format(oPedido.getValorTotal()));

			if (txtPosicaoERP != null) {
				txtPosicaoERP.setText(oPedido.getPosicao().getValor().name());

				// The default case copies txtValor's colours, so a recycled row that was red,
				// yellow or green does not keep that colour for another status.
				switch (oPedido.getPosicao().getValor()) {
					case Cancelado:
						txtPosicaoERP.setTextColor(Color.RED);
						break;
					case Bloqueado:
						txtPosicaoERP.setTextColor(Color.YELLOW);
						break;
					case Faturado:
						txtPosicaoERP.setTextColor(Color.GREEN);
						break;
					default:
						txtPosicaoERP.setTextColor(txtValor.getTextColors());
						break;
				}
			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					App.ProgressDialogShow(ActClientesDetalhesPedidos.this, String.format("Carregando pedido %,d. Aguarde...", oPedido.getNumPedido()));

					new Thread() {

						public void run() {

							try {
								Pedidos oPedidoBLL = new Pedidos();

								Pedido oPedidoSelected;
								// The inner finally disposes the BLL even when loading throws;
								// only BLLGeneralException is caught by the outer handler.
								try {
									oPedidoSelected = oPedidoBLL.CarregarPedidoDoHistorico(oPedido.getNumPedido());
								} finally {
									oPedidoBLL.Dispose();
								}

								// The loaded order is stored in App before the next activity
								// starts.
								App.setPedido(oPedidoSelected);
							} catch (BLLGeneralException e) {
								// On failure the dialog is dismissed, the message is shown on the
								// UI thread, and the return skips opening the order screen.
								App.ProgressDialogDimiss(ActClientesDetalhesPedidos.this);
								ActClientesDetalhesPedidos.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesDetalhesPedidos.this);

										builder.setIcon(android.R.drawable.ic_dialog_info);
										builder.setTitle("Erro");
										builder.setMessage(e.getMessage());

										builder.setNeutralButton("OK", null);

										builder.create().show();
									}

								});

								return;
							}

							ActClientesDetalhesPedidos.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// The order type "PD", the order number and the flag are
									// passed as extras to ActConsultaPedidoTab.
									Intent intent = new Intent(ActClientesDetalhesPedidos.this, ActConsultaPedidoTab.class);

									intent.putExtra("vTipoEmail", "PD");
									intent.putExtra("vNumDocumento", oPedido.getNumPedido());
									intent.putExtra("vRemoverAbasCriticas", true);

									ActClientesDetalhesPedidos.this.startActivity(intent);

									// Dismissed only after startActivity, so the dialog covers the
									// whole load.
									App.ProgressDialogDimiss(ActClientesDetalhesPedidos.this);
								}
							});
						}
					}.start();
				}
			});
			
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					
					// Without the permission, an alert is shown and nothing else happens.
					if (!App.getUsuario().CheckIfAccessIsGranted(400, 6))
						ShowDialogPoliticaAcesso("Você não possui permissão para duplicar pedidos.");
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesDetalhesPedidos.this);

						builder.setMessage(String.format("Deseja duplicar o pedido %1$,d?", oPedido.getNumPedido()));
						builder.setIcon(android.R.drawable.ic_dialog_alert);

						builder.setNegativeButton("Não", null);
						builder.setTitle("Confirmação");

						builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// The duplicate screen receives the order number, the type "PD"
								// and CARGADOHISTORICO set to true.
								Intent intent = new Intent(ActClientesDetalhesPedidos.this, ActConsultaPedidoDuplicar.class);

								intent.putExtra("NUMDOC", oPedido.getNumPedido());
								intent.putExtra("TIPODOC", "PD");
								intent.putExtra("CARGADOHISTORICO", true); 
								
								ActClientesDetalhesPedidos.this.startActivity(intent);
							}
						});

						builder.create().show();
					}
						
					return true;
				}
				
				// Shows the given message in a simple alert with a single OK button.
				private void ShowDialogPoliticaAcesso(String vMensagem) {
					
					AlertDialog.Builder oAlert = new AlertDialog.Builder(ActClientesDetalhesPedidos.this);
					
					oAlert.setIcon(android.R.drawable.ic_dialog_alert);
					oAlert.setTitle("Atenção");
					oAlert.setMessage(vMensagem);
					oAlert.setNeutralButton("OK", null);
					
					oAlert.create().show();
				}
			});
			return v;
		}
	}
}
