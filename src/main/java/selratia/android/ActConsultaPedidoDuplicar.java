/*
 * Duplicates an existing order or quote for a client picked on screen. onCreate reads two
 * configuration flags and the intent extras, then starts CarregarPedido, which loads the source
 * document and the client list off the UI thread and, on success, builds the form with a client
 * spinner and two option checkboxes. The process button runs the blocked-client, route,
 * device-block and confirmation checks, copies the choices into the activity fields and starts
 * DuplicarPedido. When GPS is required and off, DuplicarPedido cancels and offers the GPS settings
 * screen with request code 50; onActivityResult then reruns the task from those stored fields. On
 * success the new order is placed in App state and ActPedido is opened.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Events.DuplicarPedidoEvent;
import selratia.android.BLL.Events.DuplicarPedidoEventListener;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;

public class ActConsultaPedidoDuplicar extends Activity {

	/**
	 * Set from BLOQUEAR_CONFECCAO_PEDIDO_CLIENTE_BLOQ, whose default is "S", so blocked clients
	 * are refused unless the setting holds some other value.
	 */
	boolean vBloqConfecPedClienteBloq = false;
	/**
	 * Bit flags passed as the fifth argument of DuplicarPedido; bit 1 lets the task skip its GPS
	 * refusal even when GPS reads as off.
	 */
	int vCurrentConfirm = 0;
	private boolean GpsRequired = false;

	/**
	 * These four fields hold the last confirmed choices so ContinuarProcessoAfterGPSEnabled can
	 * restart the duplication after the user returns from the GPS settings.
	 */
	private Pedido oPedidoSelecionado;
	private Cliente oClienteDestino;
	private boolean vManterCondicoesComerciais = false;
	private boolean vManterQuantidades = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App state is restored before any configuration read below, which depends on it.
		App.restoreInstanceData(savedInstanceState, this);

		vBloqConfecPedClienteBloq = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQUEAR_CONFECCAO_PEDIDO_CLIENTE_BLOQ", "S").equals("S");
		GpsRequired = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);
				
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getLong yields 0 when the key is absent, and loading then runs with document number
			// 0.
			Long vNumDocumento = extras.getLong("NUMDOC");
			String vTipoDocumento = extras.getString("TIPODOC");
			Boolean vCarregaDoHistorico = extras.getBoolean("CARGADOHISTORICO", false);
			// The argument order (number, type, history flag) must match the casts in
			// CarregarPedido.doInBackground.
			new CarregarPedido().execute(vNumDocumento, vTipoDocumento, vCarregaDoHistorico);

		} else {
			// Without extras there is no document to duplicate, so the screen closes at once.
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; the real GPS state is tested on return, whatever the settings
		// screen reported.
		if (requestCode == 50) {
			ContinuarProcessoAfterGPSEnabled();
		}
	}

	public void ContinuarProcessoAfterGPSEnabled() {
		if (App.isGPSAvailable()) {
			// OR sets bit 1 while keeping any other bits already in the flags.
			vCurrentConfirm |= 1;
		}

		// Reuses the choices stored when the user confirmed, since the dialogs and task from that
		// run are gone.
		new DuplicarPedido().execute(oPedidoSelecionado, oClienteDestino, vManterCondicoesComerciais, vManterQuantidades, vCurrentConfirm);
	}

	/**
	 * Background loader for the source document and the client list; a failure cancels it so that
	 * onCancelled shows the error and onPostExecute is skipped.
	 */
	class CarregarPedido extends AsyncTask<Object, String, Boolean> {

		private ProgressDialog oProgressDialog;
		Boolean vIsUsandoPedidoHistorico = false;
		Throwable vException = null;
		Pedido oPedidoSelected = null;
		List<Cliente> oListaClientes = null;

		@Override
		protected void onPreExecute() {

			oProgressDialog = ProgressDialog.show(ActConsultaPedidoDuplicar.this, "", "Validando parametros do pedido.\r\nAguarde...", true);
			oProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Casts follow the order used in onCreate; any other type or order throws
			// ClassCastException.
			long vNumPedido = (Long) params[0];
			String vTipoPesquisa = (String) params[1];
			Boolean vCarregaDoHistorico = (Boolean) params[2];
			vIsUsandoPedidoHistorico = vCarregaDoHistorico;

			// %,d adds grouping separators for the default locale, so document 12345 appears as
			// "12.345" or "12,345".
			publishProgress(new String[] { "Aguarde...", String.format("Carregando %s %,d", (vTipoPesquisa.equals("PD") ? "pedido" : "orçamento"), vNumPedido) });

			Pedidos oPedidoBLL = new Pedidos();

			try {

				// "PD" loads an order, either live or from the history; any other type loads it as
				// a quote.
				if (vTipoPesquisa.equals("PD")) {
					if (!vCarregaDoHistorico) {
						oPedidoSelected = oPedidoBLL.CarregarPedido(vNumPedido);
					} else {
						oPedidoSelected = oPedidoBLL.CarregarPedidoDoHistorico(vNumPedido);
					}
				} else {
					oPedidoSelected = oPedidoBLL.CarregarOrcamento(vNumPedido, false, null);
				}

			} catch (Exception e) {
				vException = e;
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute; finally
				// still disposes the BLL object.
				this.cancel(false);
			} finally {
				oPedidoBLL.Dispose();
			}

			// Stops here so the client list is not loaded after a failed document load.
			if (this.isCancelled()) {
				return false;
			}

			publishProgress(new String[] { "Aguarde...", "Carregando carteira de clientes" });

			Clientes oClientesBLL = new Clientes();
			// Uses a fresh Search with no criteria set.
			oListaClientes = oClientesBLL.ListarClientes(new Cliente().new Search());
			oClientesBLL.Dispose();

			return true;
		}

		protected void onProgressUpdate(String... values) {

			// Joins the title and detail with CRLF, e.g. {"Aguarde...", "Carregando carteira de
			// clientes"} becomes "Aguarde...\r\nCarregando carteira de clientes...".
			oProgressDialog.setMessage(String.format("%s\r\n%s...", (Object[]) values));
		}

		@Override
		protected void onCancelled() {

			this.doProgressDialogFinalization();

			StringBuilder vErrorMessage = new StringBuilder();
			// Only BLLGeneralException text is shown to the user; any other exception gets the
			// generic sentence alone.
			if (vException instanceof BLLGeneralException) {
				vErrorMessage.append("\r\n\r\n");
				vErrorMessage.append(vException.getMessage());
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage(String.format("Não foi possivel iniciar o processo de duplicação do pedido.%s", vErrorMessage.toString()));
			dialog.setNeutralButton("OK", null);
			AlertDialog alert = dialog.create();
			alert.show();

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A cancelled task reaches onCancelled instead, so here the result is true and the
			// data is ready.
			if (result) {
				this.LoadUIData();
			}

			this.doProgressDialogFinalization();
		}

		private void doProgressDialogFinalization() {
			oProgressDialog.dismiss();
			oProgressDialog = null;
		}

		private void LoadUIData() {

			// The layout is set only after loading; until then the activity shows just the
			// progress dialog.
			setContentView(R.layout.consulta_pedido_duplicar);

			TextView txtNumPedido = (TextView) findViewById(R.id.txtNumPedido);
			TextView txtData = (TextView) findViewById(R.id.txtData);
			TextView txtCliente = (TextView) findViewById(R.id.txtCliente);
			TextView txtNomeFilial = (TextView) findViewById(R.id.txtNomeFilial);
			final CheckBox chkManterCondicoesComerciais = (CheckBox) findViewById(R.id.chkManterCondicoesComerciais);
			final CheckBox chkManterQuantidades = (CheckBox) findViewById(R.id.chkManterQuantidades);
			final Spinner spnClientes = (Spinner) findViewById(R.id.spinnerClientes);
			// Only the text views are null-checked; the spinner, checkboxes and buttons must exist
			// in the layout.
			if (txtNumPedido != null) {
				txtNumPedido.setText(App.numFormat.format(oPedidoSelected.getNumPedido()));
			}
			if (txtData != null) {
				txtData.setText(App.dtFormatShortNone.format(oPedidoSelected.getData()));
			}
			if (txtCliente != null) {
				txtCliente.setText(oPedidoSelected.getCliente().getNome());
			}
			if (txtNomeFilial != null) {
				txtNomeFilial.setText(String.format("%s - %s", oPedidoSelected.getFilial().getCodigo(), oPedidoSelected.getFilial().getNome()));
			}
			ArrayAdapter<Cliente> spArAdptrCliente = new ArrayAdapterClientes<Cliente>(ActConsultaPedidoDuplicar.this, R.layout.spinner_cliente_item, oListaClientes);
			spArAdptrCliente.setDropDownViewResource(R.layout.spinner_cliente_dropdown);
			spnClientes.setAdapter(spArAdptrCliente);
			spnClientes.setPrompt("Selecione o cliente");
			// Preselects the source client by matching code; if it is absent from the list, the
			// spinner keeps its default position.
			Integer vCodigoCliente = oPedidoSelected.getCliente().getCodigo();
			for (int i = 0; i < spnClientes.getCount(); i++) {
				if (vCodigoCliente.intValue() == ((Cliente) spnClientes.getItemAtPosition(i)).getCodigo()) {
					spnClientes.setSelection(i, true);
					break;
				}
			}
			// History documents cannot keep their commercial conditions, so the box is forced off
			// and its saved preference is neither read nor written.
			if (!vIsUsandoPedidoHistorico) {
				chkManterCondicoesComerciais.setChecked(Configuracoes.ObterConfiguracaoRegistroInt("chkManterCondicoesComerciais", 0) == 1);
			} else {
				chkManterCondicoesComerciais.setEnabled(false);
				chkManterCondicoesComerciais.setChecked(false);
			}
			chkManterQuantidades.setChecked(Configuracoes.ObterConfiguracaoRegistroInt("chkManterQuantidades", 0) == 1);

			Button btnProcessar = (Button) findViewById(R.id.btnProcessar);
			Button btnCancelar = (Button) findViewById(R.id.btnCancelar);

			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			btnProcessar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("Atenção");

					final Cliente oCliente = (Cliente) spnClientes.getSelectedItem();
					// A blocked client is refused only when the blocking setting is active;
					// otherwise duplication goes on.
					if (oCliente.isBloqueado() && vBloqConfecPedClienteBloq) {
						builder.setMessage("Cliente Bloqueado!\r\nA venda para esse cliente não pode ser realizada.");
						builder.setNeutralButton("OK", null);
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// With access 202/2 the chosen client must be in today's route, or the
						// process stops with a notice.
						Boolean vPermissao202_2 = App.getUsuario().CheckIfAccessIsGranted(202, 2);
						Clientes oClientesBLL = new Clientes();
						boolean vForaRoteiro = vPermissao202_2 && !oClientesBLL.VerificaClientePertenceRoteiro(oCliente.getCodigo());
						oClientesBLL.Dispose();
						if (vForaRoteiro) {
							builder.setMessage("O cliente selecionado não faz parte do roteiro de hoje");
							builder.setNeutralButton("OK", null);
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							builder.setMessage("Deseja prosseguir com a duplicação do pedido?");
							builder.setCancelable(false);
							builder.setNegativeButton("Não", null);
							builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// A non-null result means the device is blocked; the user may
									// open the unblock screen, and duplication is not started
									// either way.
									Pair<String, Boolean> vValidacao = Validacoes.ValidarBloqueioInicioPedido();
									if (vValidacao != null) {
										AlertDialog.Builder dialogDesbloq = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
										dialogDesbloq.setIcon(android.R.drawable.ic_dialog_alert);
										dialogDesbloq.setTitle("Atenção");
										dialogDesbloq.setMessage("Aparelho bloquedo por políticas de conexao.\r\nDeseja solicitar o desbloqueio temporário do aparelho?");
										dialogDesbloq.setNegativeButton("Não", null);
										dialogDesbloq.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(ActConsultaPedidoDuplicar.this, ActFerramentasDesbloqueio.class);
												startActivity(intent);

											}
										});

										dialogDesbloq.show();
									} else {

										// Preferences are stored only on final confirmation, so
										// cancelled attempts leave the saved defaults unchanged.
										if (!vIsUsandoPedidoHistorico) {
											Configuracoes.SalvarConfiguracaoRegistroInt("chkManterCondicoesComerciais", chkManterCondicoesComerciais.isChecked() ? 1 : 0);
										}
										Configuracoes.SalvarConfiguracaoRegistroInt("chkManterQuantidades", chkManterQuantidades.isChecked() ? 1 : 0);

										// Copied into activity fields so the GPS settings round
										// trip can restart with the same choices.
										oPedidoSelecionado = oPedidoSelected;
										vManterCondicoesComerciais = chkManterCondicoesComerciais.isChecked();
										vManterQuantidades = chkManterQuantidades.isChecked();
										oClienteDestino = oCliente;

										// Flags 0 means no confirmation bit, so the first run
										// applies the full GPS check.
										new DuplicarPedido().execute(oPedidoSelected, oCliente, chkManterCondicoesComerciais.isChecked(), chkManterQuantidades.isChecked(), 0);
									}
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			});

		}

		/**
		 * Spinner adapter whose closed view shows code and name and whose dropdown rows also show
		 * the CNPJ and a check mark on the selected row.
		 */
		class ArrayAdapterClientes<T> extends ArrayAdapter<T> {

			int vViewResourceID;
			int vDropDownViewResourceID;
			Spinner mParent;

			public ArrayAdapterClientes(Context context, int viewResourceId, List<T> objects) {
				super(context, viewResourceId, objects);
				// The resource id is kept because the views below are inflated here, not by the
				// base adapter.
				vViewResourceID = viewResourceId;
			}

			@Override
			public void setDropDownViewResource(int resource) {
				super.setDropDownViewResource(resource);
				// Stored for getDropDownView, which inflates the dropdown rows itself.
				vDropDownViewResourceID = resource;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// getDropDownView reads the selection through mParent, so it relies on getView
				// having run with the spinner as parent first.
				mParent = (Spinner) parent;

				View v = convertView;
				if (v == null) {

					LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
					// Inflated without a parent, so layout params from the root of the resource
					// are not applied.
					v = inflater.inflate(vViewResourceID, null);
				}

				TextView txtCodigo = (TextView) v.findViewById(R.id.spinnerTextViewCodigo);
				TextView txtDescricao = (TextView) v.findViewById(R.id.spinnerTextViewDescricao);
				Cliente oCliente = (Cliente) this.getItem(position);

				txtCodigo.setText(App.numFormat.format(oCliente.getCodigo()));
				txtDescricao.setText(oCliente.getNome());

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				View v = convertView;
				if (v == null) {
					LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
					v = inflater.inflate(vDropDownViewResourceID, null);
				}

				TextView txtCodigo = (TextView) v.findViewById(R.id.txtClienteCodigo);
				TextView txtDescricao = (TextView) v.findViewById(R.id.txtClienteNome);
				TextView txtCNPJ = (TextView) v.findViewById(R.id.txtClienteCNPJ);
				CheckedTextView rbChecked = (CheckedTextView) v.findViewById(R.id.spnChecked);
				Cliente oCliente = (Cliente) this.getItem(position);

				txtCodigo.setText(App.numFormat.format(oCliente.getCodigo()));
				txtDescricao.setText(oCliente.getNome());
				txtCNPJ.setText(oCliente.getCnpj());
				// Both branches set the check state, because recycled rows may still hold an
				// earlier value.
				if (position == mParent.getSelectedItemPosition()) {
					rbChecked.setChecked(true);
				} else {
					rbChecked.setChecked(false);
				}

				return v;
			}
		}

	}

	/**
	 * Runs the duplication with arguments (Pedido, Cliente destination, keep conditions, keep
	 * quantities, Integer flags) and prepares the global state ActPedido uses.
	 */
	class DuplicarPedido extends AsyncTask<Object, String, Boolean> {

		/**
		 * Cancel reason that makes onCancelled offer to open the GPS settings.
		 */
		public static final int ALERT_GPS_DISABLED = 1;

		private DuplicarPedidoEventListener oListenerDuplicarPedido;
		private ProgressDialog oProgressDialog;
		private Pedido oPedido;

		private Throwable vException;

		private String vMensagemCancelamento;
		private int vMotivoCancelamentoPedido;
		private Pedido oPedidoNovo;
		private int vCurrentConfimacoes = 0;

		@Override
		protected void onPreExecute() {

			oProgressDialog = new ProgressDialog(ActConsultaPedidoDuplicar.this);
			oProgressDialog.setMessage("Iniciando duplicação do pedido.\r\nAguarde...");
			oProgressDialog.setIndeterminate(true);
			oProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			Pedidos oPedidosBLL = null;

			try {

				// Forwards each BLL progress event to the dialog through publishProgress, which is
				// allowed from the worker thread.
				oListenerDuplicarPedido = new DuplicarPedidoEventListener() {
					public void DuplicarPedidoOccurred(DuplicarPedidoEvent evt) {

						publishProgress(new String[] { "Aguarde...", evt.getMensagem() });
					}
				};

				publishProgress(new String[] { "Validando", "Aguarde" });

				// Device sem GPS é obrigatorio habilitar para continuar;
				if (ActConsultaPedidoDuplicar.this.GpsRequired) {
					if (!App.isGPSAvailable()) {
						// Bit 1 of the flags skips the refusal; e.g. flags 0 with GPS off cancels
						// with ALERT_GPS_DISABLED, while flags 1 goes on.
						if (((Integer) params[4] & 1) != 1) {
							vMensagemCancelamento = "O GPS deve estar habilitado para inicar o pedido. Deseja habilitar agora?";
							this.doCancel(ALERT_GPS_DISABLED);
							return false;
						}
					}
				}

				// Kept in a field so the success toast can name the source number.
				oPedido = (Pedido) params[0];

				oPedidosBLL = new Pedidos();
				// The listener is added just before the call that raises events and removed in
				// finally, on success or failure.
				oPedidosBLL.addPedidoDuplicarChangedListener(oListenerDuplicarPedido);
				oPedidoNovo = oPedidosBLL.DuplicarPedido((Pedido) params[0], ((Cliente) params[1]).getCodigo(), (Boolean) params[2], (Boolean) params[3]);

				publishProgress(new String[] { "Aguarde...", "Finalizando" });

				User usuario = App.getUsuario();

				Representantes oRepresentanteBLL = new Representantes();
				// Refreshes the global representative from the user's RCA id for the new order
				// screen.
				App.setRepresentante(oRepresentanteBLL.ObterRepresentante(usuario.getRcaId()));
				oRepresentanteBLL.Dispose();

				// A new filter replaces any earlier one, so previous product searches do not carry
				// into the new order.
				App.setFiltroProdutos(new Produto().new Search());
				Produto.Search filtroProdutos = App.getFiltroProdutos();
				// Access 200/6 limits the product list to items with stock.
				filtroProdutos.setSomenteProdComEstoque(usuario.CheckIfAccessIsGranted(200, 6));
				filtroProdutos.setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));
				filtroProdutos.setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
				filtroProdutos.setFiltroPorDeptoAtivo(false);
				filtroProdutos.setFiltroPorSecaoAtivo(false);
				filtroProdutos.setFiltroPorFornecedorAtivo(false);

			} catch (Exception exc) {
				// Marks the task cancelled so that onCancelled, not onPostExecute, reports the
				// error.
				vException = exc;
				this.cancel(false);
				return false;
			} finally {
				if (oPedidosBLL != null) {
					oPedidosBLL.removeDuplicarPedidoListener(oListenerDuplicarPedido);
					oPedidosBLL.Dispose();
				}
			}

			return true;
		}

		protected void onProgressUpdate(String... values) {

			oProgressDialog.setMessage(String.format("%s\r\n%s...", (Object[]) values));
		}

		/**
		 * Records the reason before cancelling; vException stays null, which lets onCancelled tell
		 * this path apart from an error.
		 */
		private void doCancel(int pMotivoCancelamento) {
			vMotivoCancelamentoPedido = pMotivoCancelamento;

			this.cancel(false);
		}

		@Override
		protected void onCancelled() {

			this.doProgressDialogFinalization();

			// An exception takes priority; otherwise the message and dialog depend on the recorded
			// reason.
			if (vException != null) {
				StringBuilder vErrorMessage = new StringBuilder();
				if (vException instanceof BLLGeneralException) {
					vErrorMessage.append("\r\n\r\n");
					vErrorMessage.append(vException.getMessage());
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Atenção");
				dialog.setMessage(String.format("Não foi possivel concluir o processo de duplicação do pedido.%s", vErrorMessage.toString()));
				dialog.setNeutralButton("OK", null);
				AlertDialog alert = dialog.create();
				alert.show();

			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Atenção");
				dialog.setMessage(vMensagemCancelamento);
				// Only ALERT_GPS_DISABLED shows a dialog; any other reason ends silently.
				switch (vMotivoCancelamentoPedido) {
				case ALERT_GPS_DISABLED:
					dialog.setNegativeButton("Não", null);
					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the GPS settings with request code 50, which onActivityResult
							// uses to resume.
							App.sendGPSConfiguration(ActConsultaPedidoDuplicar.this, 50);
							// Copies this task's vCurrentConfimacoes, which starts at 0 and is not
							// changed elsewhere in this class, into the activity flags.
							vCurrentConfirm = vCurrentConfimacoes;
						}
					});
					dialog.show();
					break;

				default:
					break;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			this.doProgressDialogFinalization();

			if (result) {
				// The new order and its client go into App state before ActPedido starts, since
				// that screen reads them from there.
				App.setPedido(oPedidoNovo);
				App.setCliente(oPedidoNovo.getCliente());

				// Finishing first keeps this screen off the back stack, so leaving ActPedido does
				// not return here.
				ActConsultaPedidoDuplicar.this.finish();
				Intent intent = new Intent(ActConsultaPedidoDuplicar.this, ActPedido.class);
				startActivity(intent);

				// Uses the application context because this activity is already finishing.
				Toast.makeText(getApplicationContext(), String.format("Processo concluído com sucesso! O pedido %s foi gerado a partir do pedido %s", App.numFormat.format(oPedidoNovo.getNumPedido()), App.numFormat.format(oPedido.getNumPedido())), Toast.LENGTH_LONG).show();
			}
		}

		private void doProgressDialogFinalization() {

			oProgressDialog.dismiss();
			oProgressDialog = null;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Saves App state before super, the counterpart of restoreInstanceData in onCreate.
		App.saveInstanceData(savedInstanceState);

		super.onSaveInstanceState(savedInstanceState);
	}
}
