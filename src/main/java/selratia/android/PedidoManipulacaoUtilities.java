/*
 * Drives starting, saving and cancelling a sales order from an activity by chaining dialogs with
 * background tasks. IniciarPedidoTask checks on a worker thread whether an order may start; a
 * refusal cancels the task, and onCancelled shows a dialog whose "Sim" reruns a new task with that
 * alert's bit added to a confirmation mask. Saving goes through SalvarDados, which ORs each step's
 * bit into its own mask and calls Validar for the next pending step until the mask is complete,
 * then runs SalvarDadosTask. Outer fields keep pending masks across a trip to GPS settings, and
 * App statics hold the client, order and location.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.DialogUtil;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.SecoesProduto;
import selratia.android.BLL.Titulos;
import selratia.android.BLL.Tributacoes;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.CodigoFiscalOperacao;
import selratia.android.Entity.Endereco;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.TipoBonificacao;
import selratia.android.Entity.Titulo;
import selratia.android.Exceptions.ConfirmationRequestedException;

/**
 * One instance serves both the start flow and the save flow; the configuration flags are read once
 * in the constructor, and the dialogs of both flows call back into its fields and methods.
 */
public class PedidoManipulacaoUtilities {
	/**
	 * Request code passed to App.sendGPSConfiguration when the user agrees to enable GPS, both in
	 * the start flow and in the save flow.
	 */
	public static final int RESULT_ENABLE_GPS = 50;
	/**
	 * Created lazily by add and set back to null by remove when it empties, which is why fire
	 * tests for null before iterating.
	 */
	private List<TipoProcessamentoPedidoAlteradoEventListener> listenerList;
	private Activity oCurrentActivity;
	static int vValidacaoGravacao;
	boolean vConfirmOperation = false;
	int vTipoDadosASalvar;
	boolean vConfirmProcessoAbatimento = false;
	boolean vBloqConfecPedClienteBloq = false; // Não permite que o usuário
												// avance com a confecção do
												// pedido se o cliente estiver
												// bloqueado
	boolean vGeolocaitionFunctionEnable = false;
	boolean vAlertClienteTitulosPendentes = false; // Indica que no inicio do
													// pedido, caso existam
													// títulos inadimplentes,
													// será exibido um alerta
													// para o usuário com
													// informações dos títulos
													// em aberto.
	boolean vPossuiTitulosAbertos = false;
	/**
	 * Number of the sales order picked in the bonus-linking dialog; -1 means none is picked, and
	 * that dialog's OK refuses to close while it holds -1.
	 */
	long vNumPedidoSelecionado = -1;
	/**
	 * When true, the discount dialog is handed to DialogUtil.HandleAutoShowingKeyboard with the
	 * value field.
	 */
	boolean HabilitaFocusQtdProduto;
	/**
	 * Makes both the start checks and the save chain stop until App.isGPSAvailable reports true.
	 */
	private boolean GpsRequired = false;
	/**
	 * Set when the save flow sends the user to GPS settings; tells
	 * ContinuarProcessoAfterGPSEnabled to resume the save rather than the start task.
	 */
	boolean vProcessoSalvarDados = false;
	/**
	 * Mask of the save flow as it stood when the user went to GPS settings, replayed by
	 * ContinuarProcessoAfterGPSEnabled.
	 */
	int vConfirmacoesAt = 0;
	

	/**
	 * Reads the configuration flags and queries defaulted (INADIMPLENTES) titles for
	 * App.getCliente(), so the current client must already be set. vBloqConfecPedClienteBloq is
	 * the negation of whether sales to blocked clients are accepted. vAlertClienteTitulosPendentes
	 * is true only when the client has such titles and ALERT_TIT_INADIMPLENTE is on. With
	 * pCarregarAlertaInicial true the initial choice dialogs open at once.
	 */
	public PedidoManipulacaoUtilities(Activity oCurrentActivity, TipoProcessamentoPedidoAlteradoEventListener listener, Boolean pCarregarAlertaInicial) {
		this.oCurrentActivity = oCurrentActivity;
		if (listener != null)
			this.addTipoProcessamentoPedidoAlteradoEventListener(listener);
		
		// Flags stored as "S"/"N" strings count as on only for an exact "S"; the default "N" keeps
		// them off when the key is missing.
		HabilitaFocusQtdProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_FOCUS_QTD_PRODUTO", "N").equals("S") ? true : false;
		vGeolocaitionFunctionEnable = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S") ? true : false;
		vBloqConfecPedClienteBloq = !Pedidos.verificarAceitaVendaClienteBloqueado();
		GpsRequired = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);
		
		Titulos oTitulosBLL = new Titulos();
		// Each BLL object in this class follows the same create, query, Dispose pattern.
		vPossuiTitulosAbertos = oTitulosBLL.PossuiTitulosEmAberto(Titulo.ModoListagem.INADIMPLENTES, App.getCliente().getCodigo());
		oTitulosBLL.Dispose();
		vAlertClienteTitulosPendentes = vPossuiTitulosAbertos && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ALERTAR_TIT_INADIMPLENTE", false) ? true : false;
		
		if(pCarregarAlertaInicial) {
			CarregarAlertasInicial();	
		}
		

	}

	
	public boolean isGpsRequired() {
		return GpsRequired;
	}


	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice.
	 */
	public void addTipoProcessamentoPedidoAlteradoEventListener(TipoProcessamentoPedidoAlteradoEventListener listener) {
		if (listenerList == null)
			listenerList = new ArrayList<TipoProcessamentoPedidoAlteradoEventListener>();

		listenerList.add(listener);
	}

	/**
	 * Calling remove before any add hits a null list; removing the last listener drops the list
	 * back to null.
	 */
	public void removeTipoProcessamentoPedidoAlteradoEventListener(TipoProcessamentoPedidoAlteradoEventListener listener) {
		listenerList.remove(listener);

		if (listenerList.isEmpty())
			listenerList = null;
	}

	/**
	 * Notifies synchronously, in registration order; it is fired only after the user picks the
	 * order type in CarregarAlertasInicial.
	 */
	void fireTipoProcessamentoPedidoAlteradoEvent() {
		if (listenerList == null || listenerList.isEmpty())
			return;

		for (Iterator<TipoProcessamentoPedidoAlteradoEventListener> i = listenerList.iterator(); i.hasNext();)
			i.next().InitialConfigFinished();
	}

	/**
	 * For an order not yet configured, opens up to two non-cancelable choice dialogs: document
	 * type, when the order configuration asks for it, and order type, when permission 200/12 is
	 * granted. show() does not wait for the choice, so pedidoConfigurado is set to true at the end
	 * before the user answers, which keeps the dialogs from reappearing on the next construction.
	 */
	private void CarregarAlertasInicial() {
		final Pedido pedido = App.getPedido();
		if (!App.isPedidoConfigurado()) {
			if (pedido.getConfiguracoes().isDefinirTipoDocumentoVenda()) {
				final String[] items = { "Nota Fiscal", "Cupom" };
				AlertDialog.Builder ab = new AlertDialog.Builder(oCurrentActivity);
				ab.setTitle("Informe o tipo de documento do Pedido:");
				ab.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Starts from the current value, so an index other than 0 or 1 leaves it
						// unchanged; 0 maps to "N" (Nota Fiscal) and 1 to "C" (Cupom).
						String tipoDocumento = pedido.getConfiguracoes().getTipoDocumentoVenda();
						switch (whichButton) {
						case 0:
							tipoDocumento = "N";
							break;
						case 1:
							tipoDocumento = "C";
							break;
						}
						pedido.getConfiguracoes().setTipoDocumentoVenda(tipoDocumento);
					}
				});
				ab.setCancelable(false);
				ab.show();
			}
		}
		if (!App.isPedidoConfigurado() && App.getUsuario().CheckIfAccessIsGranted(200, 12)) {
			final String[] items = { "Normal", "Balcão Reserva" };
			AlertDialog.Builder ab = new AlertDialog.Builder(oCurrentActivity);
			ab.setTitle("Informe o tipo de Pedido:");
			ab.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Same scheme: index 0 "Normal" maps to 'T', index 1 "Balcão Reserva" to 'R',
					// anything else keeps the current mode.
					char tipoProcessamento = pedido.getConfiguracoes().getModoProcessamentoPedido();
					switch (whichButton) {
					case 0:
						tipoProcessamento = 'T';
						break;
					case 1:
						tipoProcessamento = 'R';
						break;
					}

					pedido.DefineModoProcessamentoPedido(tipoProcessamento, pedido.getConfiguracoes());

					// Reads back the mode stored by DefineModoProcessamentoPedido rather than the
					// local choice, so the stored value decides whether the region is defined.
					if (pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') {
						Pedidos oPedidosBLL = new Pedidos();
						oPedidosBLL.DefineRegiaoPedido(pedido);
						oPedidosBLL.Dispose();
					}
					// Listeners hear of the change only after the mode and, for 'R', the region
					// are applied.
					fireTipoProcessamentoPedidoAlteradoEvent();
				}
			});
			ab.setCancelable(false);
			ab.show();
		}

		App.setPedidoConfigurado(true);
	}

	/**
	 * Each save entry point stores the type in vTipoDadosASalvar, which every later step reuses
	 * when it rebuilds SalvarDados, then starts from an empty mask; Processar(0) adds no bit, so
	 * validation begins at the first step.
	 */
	protected void SalvarPedido() {
		vTipoDadosASalvar = SalvarDados.TIPO_PEDIDO;
		SalvarDados oSalvarDadosController = new SalvarDados(0, vTipoDadosASalvar);
		oSalvarDadosController.Processar(0);
	}

	protected void SalvarOrcamento() {
		vTipoDadosASalvar = SalvarDados.TIPO_ORCAMENTO;
		SalvarDados oSalvarDadosController = new SalvarDados(0, vTipoDadosASalvar);
		oSalvarDadosController.Processar(0);
	}
	
	/**
	 * For a quotation Processar finds neither the order condition nor the budget condition true
	 * and goes straight to SalvarDadosTask, skipping every validation step.
	 */
	protected void SalvarCotacao() {
		vTipoDadosASalvar = SalvarDados.TIPO_COTACAO;
		SalvarDados oSalvarDadosController = new SalvarDados(0, vTipoDadosASalvar);
		oSalvarDadosController.Processar(0);
	}

	/**
	 * On "Sim" it clears the pending location-update choice and, if a quotation was entered,
	 * offers to save it: "Sim" saves the quotation, whose success dialog then clears the order and
	 * closes; "Não" discards the order and closes; "Cancelar" leaves everything as it is. Without
	 * a quotation the order is discarded and the screen closed at once.
	 */
	protected void CancelarPedido() {
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
		builder.setTitle("Atenção");
		builder.setMessage("Deseja cancelar o pedido?");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton("Não", null);
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if (App.getGeoLocalizacaoAtual() != null)
					App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);

				if (App.getPedido().getCotacao() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
					builder.setTitle("Atenção");
					builder.setMessage("Existe uma cotação lançada nesse pedido. Deseja salvá-la?");
					builder.setCancelable(false);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SalvarCotacao();
						}
					});
					builder.setNeutralButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							App.setPedido(null);
							FecharActivity();
						}
					});
					builder.setNegativeButton("Cancelar", null);
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					App.setPedido(null);
					FecharActivity();
				}

			}
		});
		builder.setTitle("Atenção");
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * When the activity is hosted inside a parent activity, the parent is finished, which also
	 * closes this one; otherwise the activity finishes itself.
	 */
	private void FecharActivity() {
		if (oCurrentActivity.getParent() != null)
			((Activity) oCurrentActivity.getParent()).finish();
		else
			oCurrentActivity.finish();
	}

	/**
	 * In the save flow the saved mask is replayed with CONFIRMAR_ENABLE_GPS, a bit outside both
	 * required masks, so Processar goes back to Validar, which re-tests GPS and either asks again
	 * or moves on. Otherwise the start task reruns with the mask its GPS alert saved, adding
	 * ALERT_GPS_DISABLED when GPS now reports available.
	 */
	public void ContinuarProcessoAfterGPSEnabled() {
		if (vProcessoSalvarDados) {
			SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAt, vTipoDadosASalvar);
			oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_ENABLE_GPS);
		} else {
			if (App.isGPSAvailable()) {
				vCurrentConfirm |= IniciarPedidoTask.ALERT_GPS_DISABLED;
				new IniciarPedidoTask().execute(vCurrentConfirm);	
			} else 
				new IniciarPedidoTask().execute(vCurrentConfirm);
		}
	}

	/**
	 * pValidated presets several bits; of these, doInBackground tests only
	 * ALERT_CLIENTE_BLOQUEADO. The blocked-client alert is therefore skipped, while the
	 * permission, geofence and overdue-title checks still run.
	 */
	public void IniciarNovoPedido(Boolean pValidated) {
		int pValidatedMask = 0;
		if(pValidated)
			pValidatedMask |= IniciarPedidoTask.ERR_EXCEPTION | IniciarPedidoTask.ERR_TITULOS_VENCIDOS | IniciarPedidoTask.ERR_PERMISSAO_INICIO_PEDIDO | IniciarPedidoTask.ALERT_CLIENTE_BLOQUEADO | IniciarPedidoTask.ALERT_SOLICITAR_DESBLOQUEIO; 		

		new IniciarPedidoTask().execute(pValidatedMask);
	}
	
	/**
	 * Start-flow mask saved by the GPS alert's "Sim" just before the user leaves for settings.
	 */
	int vCurrentConfirm = 0;

	/**
	 * Validates whether a new order may start for App.getCliente() and, if so, builds it and opens
	 * ActPedido. Each failed check stores a message and a reason, calls cancel(false) and returns
	 * false. A cancelled AsyncTask gets onCancelled instead of onPostExecute, and that is where
	 * the dialog for the reason is built. Every retry uses a new instance, since an AsyncTask can
	 * execute only once.
	 */
	private class IniciarPedidoTask extends AsyncTask<Integer, String, Boolean> {
		private ProgressDialog oProgressDialog;
		private String vMensagemCancelamento;

		/**
		 * Holds exactly one of the constants below, set by doCancel and read by onCancelled.
		 */
		private int vMotivoCancelamentoPedido;
		/**
		 * The reasons are distinct powers of two, so the ALERT_ ones can be OR-ed into the
		 * confirmation mask passed to execute.
		 */
		private static final int ERR_EXCEPTION = 1;
		private static final int ERR_TITULOS_VENCIDOS = 2;
		private static final int ERR_PERMISSAO_INICIO_PEDIDO = 4;
		private static final int ALERT_CLIENTE_BLOQUEADO = 8;
		private static final int ALERT_SOLICITAR_DESBLOQUEIO = 16;
		private static final int ERR_PERMISSAO_CERCA_ELETRONICA = 32;
		private static final int ALERT_CLIENTE_PRINCIPAL_BLOQUEADO = 64;
		private static final int ALERT_CLIENTE_TITULOS_PENDENTES = 128;
		private static final int ALERT_GPS_DISABLED = 256;

		/**
		 * Copy of the incoming mask. The "Sim" handlers add their bit and pass the result to the
		 * next task, so earlier confirmations carry over: after confirming blocked client (8) and
		 * blocked principal (64), the next run gets 72 and skips both alerts.
		 */
		private int vCurrentConfimacoes = 0;

		@Override
		protected void onPreExecute() {
			// Indeterminate and shown on the UI thread before the worker starts; it is dismissed
			// in onCancelled or onPostExecute.
			oProgressDialog = ProgressDialog.show(oCurrentActivity, "", "Validando parametros do pedido.\r\n" + "Aguarde...", true);
			oProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... args) {
			vCurrentConfimacoes = args[0];
			try {
				// A null pair means allowed. Otherwise first is the message, and second says
				// whether a temporary device unlock may be requested, which picks
				// ALERT_SOLICITAR_DESBLOQUEIO over the plain refusal.
				Pair<String, Boolean> vValidacao = Validacoes.ValidarBloqueioInicioPedido();
				if (vValidacao != null) {
					StringBuilder oStrBuilder = new StringBuilder(vValidacao.first);
					if (vValidacao.second)
						oStrBuilder.append("\r\n\r\n" + "Deseja solicitar o desbloqueio temporário do aparelho?");

					vMensagemCancelamento = oStrBuilder.toString();
					if (vValidacao.second == false)
						doCancel(ERR_PERMISSAO_INICIO_PEDIDO);
					else
						doCancel(ALERT_SOLICITAR_DESBLOQUEIO);

					return false;
				}

				Cliente cliente = App.getCliente();

				// Same pair contract as above, checked against the current geolocation, which may
				// be null.
				Pair<String, Boolean> vValidacaoGPS = Validacoes.ValidarBloqueioGPS(cliente, App.getGeoLocalizacaoAtual());
				if (vValidacaoGPS != null) {
					StringBuilder oStrBuilder = new StringBuilder(vValidacaoGPS.first);
					if (vValidacaoGPS.second)
						oStrBuilder.append("\r\n\r\n" + "Deseja solicitar o desbloqueio temporário do aparelho?");

					vMensagemCancelamento = oStrBuilder.toString();
					if (vValidacaoGPS.second == false)
						doCancel(ERR_PERMISSAO_CERCA_ELETRONICA);
					else
						doCancel(ALERT_SOLICITAR_DESBLOQUEIO);
					return false;
				}

				// A limit of 0, the default, disables this check. Titles count only when their
				// delay exceeds the limit: with a limit of 30 and titles 10, 31 and 45 days late,
				// the count is 2 and the start is refused.
				int vNumDiasMaxVendaCliInad = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP, "NUMDIASMAXVENDACLIINADIMPLENTE", 0);
				if (vNumDiasMaxVendaCliInad > 0) {
					Titulos oTitulosBLL = new Titulos();
					List<Titulo> oListaTitlosVencidos = oTitulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.VENCIDOS, cliente.getCodigo());
					oTitulosBLL.Dispose();

					int vTitulosVencidosCount = 0;
					for (Titulo obj : oListaTitlosVencidos) {
						if (obj.getDiasAtraso() > vNumDiasMaxVendaCliInad)
							vTitulosVencidosCount++;
					}

					int vTitulosVencidos = vTitulosVencidosCount;
					if (vTitulosVencidos > 0) {
						vMensagemCancelamento = String.format("A venda para esse cliente não pode ser realizada, pois há %d título(s) vencido(s) há mais de %d dia(s).", vTitulosVencidos, vNumDiasMaxVendaCliInad);
						doCancel(ERR_TITULOS_VENCIDOS);
						return false;
					}
				}
				
				// With vBloqConfecPedClienteBloq the refusal is final and the dialog offers only
				// OK; otherwise the user may confirm, and the retry carries bit 8.
				if (cliente.getStatus().isBloqueado() && (args[0] & ALERT_CLIENTE_BLOQUEADO) != ALERT_CLIENTE_BLOQUEADO) {
					if (vBloqConfecPedClienteBloq)
						vMensagemCancelamento = "Cliente Bloqueado! A venda para esse cliente não pode ser realizada.";
					else
						vMensagemCancelamento = "Cliente Bloqueado!\r\nDeseja continuar com a confecção do pedido?";

					doCancel(ALERT_CLIENTE_BLOQUEADO);
					return false; 
				}
				
				if (cliente.isStatusCodPrincipalBloqueado() && (args[0] & ALERT_CLIENTE_PRINCIPAL_BLOQUEADO) != ALERT_CLIENTE_PRINCIPAL_BLOQUEADO) {
					vMensagemCancelamento = "Cliente Principal Bloqueado!\r\nDeseja continuar com a confecção do pedido?";
					doCancel(ALERT_CLIENTE_PRINCIPAL_BLOQUEADO);
					return false;
				}

				// The message ends with a colon because ListarTitulos shows it above the list of
				// titles.
				if (vAlertClienteTitulosPendentes && (args[0] & ALERT_CLIENTE_TITULOS_PENDENTES) != ALERT_CLIENTE_TITULOS_PENDENTES) {
					vMensagemCancelamento = "Este cliente possui os seguintes títulos em aberto: ";
					doCancel(ALERT_CLIENTE_TITULOS_PENDENTES);
					return false;
				}

				// Confirming this alert sends the user to settings, and the retry comes from
				// ContinuarProcessoAfterGPSEnabled rather than from the dialog.
				if(GpsRequired && !App.isGPSAvailable() && (args[0] & ALERT_GPS_DISABLED) != ALERT_GPS_DISABLED) {
					vMensagemCancelamento = "O GPS deve estar habilitado para inicar o pedido. Deseja habilitar agora?";
					doCancel(ALERT_GPS_DISABLED);
					return false;
				}
				
				// All checks passed. Each publishProgress pair reaches onProgressUpdate on the UI
				// thread as a title and a detail line.
				publishProgress("Aguarde...", "Inicializando Representante");
				Representantes oRepresentanteBLL = new Representantes();
				App.setRepresentante(oRepresentanteBLL.ObterRepresentante(App.getUsuario().getRcaId()));
				oRepresentanteBLL.Dispose();

				publishProgress("Aguarde...", "Filtros de Produtos");
				// Product filters are rebuilt from permission 200/6 and configuration. The
				// department, section and supplier filters are switched off both in the filter and
				// through LimpaFlagFiltro in each BLL.
				App.setFiltroProdutos(new Produto().new Search());
				App.getFiltroProdutos().setSomenteProdComEstoque(App.getUsuario().CheckIfAccessIsGranted(200, 6));
				App.getFiltroProdutos().setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));
				App.getFiltroProdutos().setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
				App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
				App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);
				App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);

				DepartamentosProduto oDeptosBLL = new DepartamentosProduto();
				oDeptosBLL.LimpaFlagFiltro();

				SecoesProduto oSecoesProduto = new SecoesProduto();
				oSecoesProduto.LimpaFlagFiltro();

				Fornecedores oFornecedores = new Fornecedores();
				oFornecedores.LimpaFlagFiltro();

				publishProgress("Aguarde...", "Iniciando Pedido");
				Pedidos oPedidoBLL = new Pedidos();
				Pedido oPedido = oPedidoBLL.IniciarNovoPedido(cliente);
				oPedidoBLL.Dispose();
				App.setPedido(oPedido);
				// Marks the new order as unconfigured, so the next CarregarAlertasInicial asks the
				// document-type and order-type questions for it.
				App.setPedidoConfigurado(false);

				return true;
			} catch (Exception ex) {
				// Any exception becomes an ERR_EXCEPTION dialog showing its message.
				vMensagemCancelamento = ex.getMessage();
				doCancel(ERR_EXCEPTION);
			}
			return false;
		}

		/**
		 * cancel(false) does not interrupt the worker; the caller still returns false, and the
		 * framework then calls onCancelled.
		 */
		private void doCancel(int pMotivoCancelamento) {
			vMotivoCancelamentoPedido = pMotivoCancelamento;
			this.cancel(false);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Joins the title and detail sent by publishProgress onto two lines.
			oProgressDialog.setMessage(String.format("%s\r\n%s", values[0], values[1]));
		}

		@Override
		protected void onCancelled() {
			// Dismisses the progress dialog and shows the dialog for the stored reason. Retry
			// buttons rerun the task with the reason's bit added. The unlock reason opens
			// ActFerramentasDesbloqueio. The geofence reason adds a map button only when a
			// location exists. Plain errors offer only OK.
			doProgressDialogFinalization();

			AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage(vMensagemCancelamento);

			switch (vMotivoCancelamentoPedido) {
			case ALERT_CLIENTE_BLOQUEADO:
				if (vBloqConfecPedClienteBloq)
					dialog.setNeutralButton("OK", null);
				else {
					dialog.setNegativeButton("Não", null);
					dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							vCurrentConfimacoes |= ALERT_CLIENTE_BLOQUEADO;
							new IniciarPedidoTask().execute(vCurrentConfimacoes);
						}
					});
				}

				dialog.show();
				break;
			case ALERT_SOLICITAR_DESBLOQUEIO:
				dialog.setNegativeButton("Não", null);
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(oCurrentActivity, ActFerramentasDesbloqueio.class);
						oCurrentActivity.startActivity(intent);
					}
				});
				dialog.show();
				break;
			case ERR_PERMISSAO_CERCA_ELETRONICA:
				dialog.setNeutralButton("OK", null);
				if (App.getGeoLocalizacaoAtual() != null) {
					// Opens the client map in SHOW_MAP_GPS_EDGE mode next to the neutral OK.
					dialog.setPositiveButton("Mais Informações", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(oCurrentActivity, ActClientesMapa.class);
							intent.putExtra("OPERATION", "SHOW_MAP_GPS_EDGE");
							oCurrentActivity.startActivity(intent);
						}
					});
				}
				dialog.create().show();
				break;
			case ERR_EXCEPTION:
			case ERR_TITULOS_VENCIDOS:
			case ERR_PERMISSAO_INICIO_PEDIDO:
				dialog.setNeutralButton("OK", null);
				dialog.create().show();
				break;
			case ALERT_CLIENTE_PRINCIPAL_BLOQUEADO:
				dialog.setNegativeButton("Não", null);
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						vCurrentConfimacoes |= ALERT_CLIENTE_PRINCIPAL_BLOQUEADO;
						new IniciarPedidoTask().execute(vCurrentConfimacoes);
					}
				});
				dialog.show();
				break;
			case ALERT_CLIENTE_TITULOS_PENDENTES:
				// This reason builds its own list dialog instead of using the builder above.
				ListarTitulos(vMensagemCancelamento);
				break;
			case ALERT_GPS_DISABLED:
				dialog.setNegativeButton("Não", null);
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						App.sendGPSConfiguration(oCurrentActivity, PedidoManipulacaoUtilities.RESULT_ENABLE_GPS);
						// The mask is stored in vCurrentConfirm so
						// ContinuarProcessoAfterGPSEnabled can rerun the task with it after
						// settings.
						vCurrentConfirm = vCurrentConfimacoes;
					}
				});
				dialog.show();
				break;
				
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a true result opens the order screen; the progress dialog is dismissed either
			// way.
			if (result) {
				Intent intent = new Intent(oCurrentActivity, ActPedido.class);
				oCurrentActivity.startActivity(intent);
			}

			doProgressDialogFinalization();
		}

		/**
		 * Called once per run, from either onCancelled or onPostExecute.
		 */
		private void doProgressDialogFinalization() {
			oProgressDialog.dismiss();
			oProgressDialog = null;
		}

		/**
		 * Loads defaulted titles for the current client on a plain thread and builds the list
		 * dialog on the UI thread. The global progress dialog is dismissed from the worker after
		 * the UI work has been posted.
		 */
		private void ListarTitulos(String pCancelMessage) {
			final String cCancelMessage = pCancelMessage; 
			App.ProgressDialogShow(oCurrentActivity, "Carregando relação de títulos. Aguarde...");

			new Thread() {
				void AtualizarValoresUI(List<Titulo> pAllTitulos) {
					final List<Titulo> pAllTitulos_ = pAllTitulos;
					oCurrentActivity.runOnUiThread(new Runnable() {
						public void run() {
							// The total shown is the sum of getValor over all titles; titles of
							// 100.00 and 250.50 give 350.50.
							double totalInadimplente = 0;
							for (Titulo oTitulo : pAllTitulos_) {
								totalInadimplente += oTitulo.getValor();
							}
							
							final Dialog dialog = new Dialog(oCurrentActivity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.clientes_alert_titulos_list);
							
							ListView pListView = (ListView) dialog.findViewById(R.id.list);
							final TextView txtTotal = (TextView) dialog.findViewById(R.id.txtTotal);
							final TextView txtCancelMessage = (TextView) dialog.findViewById(R.id.txtCancelMessage);
							txtCancelMessage.setText(cCancelMessage);
							txtTotal.setText(Html.fromHtml("<b>Total:</b> " + App.currencyFormat.format(totalInadimplente)));
							final Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
							final Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
							OnClickListener oOnClickButtons = new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Both buttons dismiss the dialog; only the positive one
									// reruns the start task with bit 128, so this alert is not
									// shown again.
									if (v == btnPositive) {
										vCurrentConfimacoes |= ALERT_CLIENTE_TITULOS_PENDENTES;
										new IniciarPedidoTask().execute(vCurrentConfimacoes);  
									}
									dialog.dismiss();
								}
							};
							
							btnNegative.setOnClickListener(oOnClickButtons);
							btnPositive.setOnClickListener(oOnClickButtons);
									
							ClienteTitPendenteAdapter adapterCliente = new ClienteTitPendenteAdapter(oCurrentActivity, R.layout.clientes_detalhes_tit_pendentes_row, pAllTitulos_);
							pListView.setAdapter(adapterCliente);

							dialog.show();
						}
					});
				}

				public void run() {
					Titulos oTitulosBLL = new Titulos();
					List<Titulo> oAllTitulos = oTitulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.INADIMPLENTES, App.getCliente().getCodigo());
					oTitulosBLL.Dispose();
					AtualizarValoresUI(oAllTitulos);
					App.ProgressDialogDimiss(oCurrentActivity);
				}
			}.start();
		}
	}

	public interface TipoProcessamentoPedidoAlteradoEventListener extends EventListener {
		public void InitialConfigFinished();
	}

	/**
	 * Saves the order, budget or quotation through the Pedidos BLL on a worker thread. Errors
	 * cancel the task, so onPostExecute runs only after a successful save and always reports
	 * success. args[0] is the value given to the Processar call that launched it, that is, the
	 * last step's bit, not the accumulated mask.
	 */
	private class SalvarDadosTask extends AsyncTask<Integer, String, Integer> {
		private static final int RESULT_PROCESS_OK = 1;
		private static final int RESULT_PROCESS_ERROR = 2;
		/**
		 * Marks a ConfirmationRequestedException from the BLL, answered in onCancelled by asking
		 * whether to replace the budget.
		 */
		private static final int RESULT_PROCESS_SOBRESCREVER = 4;

		/**
		 * Copy of args[0]; it becomes the starting mask if the user confirms replacement.
		 */
		private int vProcessingStatus;
		private int vProcessingResult;
		private ProgressDialog oProgressDialog;
		private String vErrorMessage;
		private int pTipoDados;

		public SalvarDadosTask(int pTipoDados) {
			this.pTipoDados = pTipoDados;
		}

		/**
		 * Label used in the progress and success messages; an unknown type yields "Doc.
		 * Desconhecido".
		 */
		private String getTipoDocumento() {
			String s;
			switch (pTipoDados) {
			case SalvarDados.TIPO_PEDIDO:
				s = "Pedido";
				break;
			case SalvarDados.TIPO_ORCAMENTO:
				s = "Orçamento";
				break;
			case SalvarDados.TIPO_COTACAO:
				s = "Cotação";
				break;
			default:
				s = "Doc. Desconhecido";
			}
			return s;
		}

		@Override
		protected void onPreExecute() {
			oProgressDialog = ProgressDialog.show(oCurrentActivity, "", String.format("Validando parametros do %s.\r\n" + "Aguarde...", getTipoDocumento()), true);
			oProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... args) {
			vProcessingStatus = args[0];
			// %,d groups digits by locale, so order 12345 may read "12.345".
			publishProgress(String.format("Salvando %s %,d. Aguarde...", getTipoDocumento(), App.getPedido().getNumPedido()));
			Pedidos oPedidosBLL = new Pedidos();
			try {
				// The budget save gets the replace flag only when bit 0x20 arrived in args[0],
				// which happens after ProcessarSubstituicaoOrcamento launches the task with
				// exactly that bit.
				if (pTipoDados == SalvarDados.TIPO_PEDIDO)
					oPedidosBLL.SalvarPedido(App.getPedido());
				else if (pTipoDados == SalvarDados.TIPO_ORCAMENTO)
					oPedidosBLL.SalvarOrcamento(App.getPedido(), (args[0] & SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA) == SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA ? true : false);
				else if(pTipoDados == SalvarDados.TIPO_COTACAO)
					oPedidosBLL.SalvarCotacao(App.getPedido().getCotacao());
				
				vProcessingResult = RESULT_PROCESS_OK;
			} catch (ConfirmationRequestedException ex) {
				// The exception carries a question for the user; its message is shown as-is with
				// Sim/Não in onCancelled.
				vErrorMessage = ex.getMessage();
				vProcessingResult = RESULT_PROCESS_SOBRESCREVER;
				this.cancel(false);
			} catch (Throwable ex) {
				// Any other Throwable, including Errors, becomes a generic error dialog; the BLL
				// is disposed in finally either way.
				vProcessingResult = RESULT_PROCESS_ERROR;
				vErrorMessage = String.format("Ocorreram erros ao salvar o pedido/orçamento. Os dados não foram salvos.\r\n%s", ex.getMessage());
				this.cancel(false);
			} finally {
				oPedidosBLL.Dispose();
			}

			return vProcessingResult;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			oProgressDialog.setMessage(String.format("%s", values[0]));
		}

		@Override
		protected void onCancelled() {
			// On SOBRESCREVER, "Sim" restarts SalvarDados with the status mask plus 0x10. Trace
			// for a budget launched with 1: the mask becomes 0x11; Processar sees 0x10 without
			// 0x20 and calls Validar, whose budget branch adds 0x20; 0x31 then passes, and the
			// task runs with 0x20, so SalvarOrcamento gets true.
			doProgressDialogFinalization();

			if (App.getGeoLocalizacaoAtual() != null)
				App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);

			if (vProcessingResult == RESULT_PROCESS_SOBRESCREVER) {
				AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
				builder.setTitle("Atenção");
				builder.setMessage(vErrorMessage);
				builder.setCancelable(false);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setNegativeButton("Não", null);
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SalvarDados oSalvarDadosController = new SalvarDados(vProcessingStatus, vTipoDadosASalvar);
						oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_SUBSTITUIR_ORCAMENTO);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Atenção");
				dialog.setMessage(vErrorMessage);
				dialog.setNeutralButton("OK", null);
				dialog.create().show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The order is cleared only after OK is tapped, since the message still reads the
			// order number; the screen then closes.
			doProgressDialogFinalization();

			if (App.getGeoLocalizacaoAtual() != null)
				App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);

			AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle("Pedido Salvo");
			dialog.setCancelable(false);
			dialog.setMessage(String.format("%s no. %,d salvo com sucesso!", getTipoDocumento(), App.getPedido().getNumPedido()));
			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					App.setPedido(null);
					FecharActivity();
				}
			});

			dialog.create().show();
		}

		/**
		 * Guarded, so a dialog already dismissed or cleared makes the call a no-op.
		 */
		private void doProgressDialogFinalization() {
			if (oProgressDialog != null && oProgressDialog.isShowing()) {
				oProgressDialog.dismiss();
				oProgressDialog = null;
			}
		}
	}

	/**
	 * Short-lived controller holding one confirmation mask; each step creates a fresh instance
	 * carrying the mask so far. Orders need 0x4F (save, discount, export, alerts, bonus). Budgets
	 * need 0x01, plus 0x20 once 0x10 appears. Quotations need nothing. GPS state and the
	 * geolocation bit 0x80 are outside the required masks, but Validar checks them before asking
	 * the final confirmation.
	 */
	private class SalvarDados {
		public static final int CONFIRMAR_SALVAR_PEDIDO = 0x0001;
		public static final int CONFIRMAR_PROCESSO_ABATIMENTO = 0x0002;
		public static final int CONFIRMAR_PROCESSO_EXPORTACAO = 0x0004;
		public static final int CONFIRMAR_PROCESSO_ALERTAS = 0x0008;
		public static final int CONFIRMAR_SUBSTITUIR_ORCAMENTO = 0x0010;
		public static final int SUBSTITUICAO_ORCAMENTO_CONFIRMADA = 0x0020;
		public static final int CONFIRMAR_PROCESSO_TIPO_BNF = 0x0040;

		public static final int CONFIRMAR_PROCESSO_UPDATE_GEOLOCATION = 0x0080;
		/**
		 * Added only when resuming from GPS settings; it is in no required mask, so it just forces
		 * another Validar pass.
		 */
		public static final int CONFIRMAR_ENABLE_GPS = 0x0100;
		
		public static final int TIPO_PEDIDO = 1;
		public static final int TIPO_ORCAMENTO = 2;
		public static final int TIPO_COTACAO = 3;
		
		/**
		 * 0x01|0x02|0x04|0x08|0x40 = 0x4F.
		 */
		private static final int TODOS_CONFIRMADOS_PEDIDO = SalvarDados.CONFIRMAR_SALVAR_PEDIDO | SalvarDados.CONFIRMAR_PROCESSO_ABATIMENTO | SalvarDados.CONFIRMAR_PROCESSO_EXPORTACAO | SalvarDados.CONFIRMAR_PROCESSO_ALERTAS | SalvarDados.CONFIRMAR_PROCESSO_TIPO_BNF;
		private static final int TODOS_CONFIRMADOS_ORCAMENTO = SalvarDados.CONFIRMAR_SALVAR_PEDIDO;

		private int vConfirmacoesAtuais;
		private int vTipoDados;

		public SalvarDados(int pConfirmacoesAtuais, int pTipoDados) {
			this.vConfirmacoesAtuais = pConfirmacoesAtuais;
			this.vTipoDados = pTipoDados;
		}

		/**
		 * ORs args[0] into the mask, then sends an incomplete mask to Validar and a complete one
		 * to SalvarDadosTask with the original args. For an order, 0x0F lacks 0x40, so Validar
		 * opens the bonus step; 0x4F launches the save.
		 */
		public void Processar(Integer... args) {
			vConfirmacoesAtuais |= args[0];

			// For budgets the first part demands 0x20 once 0x10 is present, and the second demands
			// the save confirmation.
			if (vTipoDados == SalvarDados.TIPO_PEDIDO && (vConfirmacoesAtuais & SalvarDados.TODOS_CONFIRMADOS_PEDIDO) != SalvarDados.TODOS_CONFIRMADOS_PEDIDO || vTipoDados == SalvarDados.TIPO_ORCAMENTO && ((vConfirmacoesAtuais & SalvarDados.CONFIRMAR_SUBSTITUIR_ORCAMENTO) == SalvarDados.CONFIRMAR_SUBSTITUIR_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA) != SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA || (vConfirmacoesAtuais & SalvarDados.TODOS_CONFIRMADOS_ORCAMENTO) != SalvarDados.TODOS_CONFIRMADOS_ORCAMENTO)) {
				Validar();
			} else {
				SalvarDadosTask oSalvarDadosTask = new SalvarDadosTask(vTipoDados);
				oSalvarDadosTask.execute(args);
			}
		}

		/**
		 * Opens the first pending step in fixed order: bonus, export, discount and alerts (for
		 * anything but a budget), budget replacement, GPS enabled, coordinate update, final
		 * confirmation. A step either shows a dialog whose completion calls Processar with its
		 * bit, or calls it at once when it does not apply, so the chain advances one step per
		 * pass. If no branch matches, nothing happens.
		 */
		private void Validar() {
			if (vTipoDados != SalvarDados.TIPO_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.CONFIRMAR_PROCESSO_TIPO_BNF) != SalvarDados.CONFIRMAR_PROCESSO_TIPO_BNF) {
				ProcessarTipoBonificacao(vConfirmacoesAtuais);
			} else if(vTipoDados != SalvarDados.TIPO_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.CONFIRMAR_PROCESSO_EXPORTACAO) != SalvarDados.CONFIRMAR_PROCESSO_EXPORTACAO) {
				ProcessarVendaExportacao(vConfirmacoesAtuais);
			} else if(vTipoDados != SalvarDados.TIPO_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.CONFIRMAR_PROCESSO_ABATIMENTO) != SalvarDados.CONFIRMAR_PROCESSO_ABATIMENTO) {
				ProcessarAbatimento(vConfirmacoesAtuais);
			} else if(vTipoDados != SalvarDados.TIPO_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.CONFIRMAR_PROCESSO_ALERTAS) != SalvarDados.CONFIRMAR_PROCESSO_ALERTAS) {
				ProcessarAlertas(vConfirmacoesAtuais);
			} else if(vTipoDados == SalvarDados.TIPO_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.CONFIRMAR_SUBSTITUIR_ORCAMENTO) == SalvarDados.CONFIRMAR_SUBSTITUIR_ORCAMENTO && (vConfirmacoesAtuais & SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA) != SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA) {
				ProcessarSubstituicaoOrcamento(vConfirmacoesAtuais);
			} else if(GpsRequired && !App.isGPSAvailable()) {
				ProcessarConfirmacaoGPSEnable(vConfirmacoesAtuais);
			} else if((vConfirmacoesAtuais & SalvarDados.CONFIRMAR_PROCESSO_UPDATE_GEOLOCATION) != SalvarDados.CONFIRMAR_PROCESSO_UPDATE_GEOLOCATION) {
				ProcessarConfirmacaoUpdateCoord(vConfirmacoesAtuais);
			} else if((vConfirmacoesAtuais & SalvarDados.CONFIRMAR_SALVAR_PEDIDO) != SalvarDados.CONFIRMAR_SALVAR_PEDIDO) {
				ProcessarConfirmacao(vConfirmacoesAtuais);
			}
		}

		@SuppressWarnings("deprecation")
		private void ProcessarVendaExportacao(int vConfirmacoesAtuais) {
			Endereco oEndereco = App.getPedido().getCliente().getEndereco();
			if (oEndereco != null && oEndereco.getUf().toUpperCase().equals("EX")) {
				final Dialog dialog = new Dialog(oCurrentActivity);
				dialog.setContentView(R.layout.pedido_exportacao);

				dialog.setTitle("Pedido de Venda Exportação");

				final Spinner spinnerUFDesembaraco = (Spinner) dialog.findViewById(R.id.spinnerUFDesembaraco);
				final TextView txtLocalDesembaraco = (TextView) dialog.findViewById(R.id.txtLocalDesembaraco);
				Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
				Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

				final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(oCurrentActivity, R.array.array_UF, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerUFDesembaraco.setAdapter(adapter);

				final Pedido oPedido = App.getPedido();
				if (!Primitives.IsNullOrEmpty(oPedido.getUfDesembaraco())) {
					int vPos = adapter.getPosition(oPedido.getUfDesembaraco());
					if (vPos >= 0)
						spinnerUFDesembaraco.setSelection(vPos);
				}
				if (!Primitives.IsNullOrEmpty(oPedido.getLocalDesembaraco()))
					txtLocalDesembaraco.setText(oPedido.getLocalDesembaraco());

				btnCancelar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (spinnerUFDesembaraco.getSelectedItemPosition() < 0 || txtLocalDesembaraco.getText().length() == 0) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Atenção");
							dialog.setMessage("Por favor, informe a UF e o Local de Embarque.");
							dialog.setNeutralButton("OK", null);
							dialog.create().show();
							return;
						}

						oPedido.setUfDesembaraco(spinnerUFDesembaraco.getSelectedItem().toString());
						oPedido.setLocalDesembaraco(txtLocalDesembaraco.getText().toString());

						dialog.dismiss();

						SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
						oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_EXPORTACAO);
					}
				});

				dialog.show();
			} else {
				SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
				oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_EXPORTACAO);
			}
		}

		@SuppressWarnings("deprecation")
		private void ProcessarTipoBonificacao(int vConfirmacoesAtuais) {
			if (App.getPedido().getTipoVenda().isBonificacao() && App.getPedido().getTipoVenda().getCodigo() != 11) {
				final Pedido oPedido = App.getPedido();

				final Dialog dialog = new Dialog(oCurrentActivity);
				dialog.setContentView(R.layout.pedido_tipo_bonificacao);

				dialog.setTitle("Tipo do Pedido de Bonificação");

				final Spinner spinnerTipoBonificacao = (Spinner) dialog.findViewById(R.id.spinnerTipoBonificacao);
				final Spinner spinnerCFOPBonificacao = (Spinner) dialog.findViewById(R.id.spinnerCFOPDegustacao);

				Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
				Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

				Tributacoes oTributacoesBLL = new Tributacoes();
				List<TipoBonificacao> oLstTiposBNF = oTributacoesBLL.CarregarTiposBonificacao();
				List<CodigoFiscalOperacao> oLstCFOPs = oTributacoesBLL.CarregarListaCFOPs("SB");
				oTributacoesBLL.Dispose();

				ArrayAdapter<TipoBonificacao> spinnerAdapterTiposBonificacao = new ArrayAdapter<TipoBonificacao>(oCurrentActivity, android.R.layout.simple_spinner_item, oLstTiposBNF);
				spinnerAdapterTiposBonificacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerTipoBonificacao.setPrompt("Selecione o Tipo de Bonificação");
				spinnerTipoBonificacao.setAdapter(spinnerAdapterTiposBonificacao);

				ArrayAdapter<CodigoFiscalOperacao> spinnerAdapterCFOPs = new ArrayAdapter<CodigoFiscalOperacao>(oCurrentActivity, android.R.layout.simple_spinner_item, oLstCFOPs);
				spinnerAdapterCFOPs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerCFOPBonificacao.setPrompt("Selecione o Código de Operação");
				spinnerCFOPBonificacao.setAdapter(spinnerAdapterCFOPs);

				spinnerTipoBonificacao.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Integer vTipoBonificacao = ((TipoBonificacao) spinnerTipoBonificacao.getSelectedItem()).getCodigoBonificacao();
						oPedido.setTipoBonificacao(vTipoBonificacao);

						// Type 4 enables the CFOP spinner; any other type disables it and moves it
						// back to position 0.
						if (vTipoBonificacao.equals(4))
							spinnerCFOPBonificacao.setEnabled(true);
						else {
							spinnerCFOPBonificacao.setEnabled(false);
							spinnerCFOPBonificacao.setSelection(0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				spinnerCFOPBonificacao.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Integer vCFOPBonificacao = ((CodigoFiscalOperacao) spinnerCFOPBonificacao.getSelectedItem()).getCodigoFiscal();
						oPedido.setCFOPBonificacao(vCFOPBonificacao);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// Stored values are preselected by matching codes in
				// AtualizarSpinnerTiposBonificacao.
				if (oPedido.getTipoBonificacao() != null)
					AtualizarSpinnerTiposBonificacao(dialog, oPedido, R.id.spinnerTipoBonificacao);

				if (oPedido.getCFOPBonificacao() != null)
					AtualizarSpinnerTiposBonificacao(dialog, oPedido, R.id.spinnerCFOPDegustacao);

				btnCancelar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btnOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// && binds tighter than ||, so OK needs a bonus type, and a missing CFOP
						// blocks only type 4.
						if (oPedido.getTipoBonificacao() == null || oPedido.getTipoBonificacao().equals(4) && oPedido.getCFOPBonificacao() == null) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Atenção");
							dialog.setMessage("Informe os dados do Tipo de Bonificação.");
							dialog.setNeutralButton("OK", null);
							dialog.create().show();
							return;
						}
						dialog.dismiss();

						InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

						SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
						oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_TIPO_BNF);
					}
				});

				dialog.show();

				// The linking dialog is shown after the bonus dialog, so it sits on top. Its
				// Cancel closes both, and its OK stores the chosen number in NumPedidoTV1.
				if (App.getPedido().getFilial().isObrigatorioVincularTv5ComTv1() && App.getPedido().getTipoVenda().getCodigo() != 11) {
					Cliente oClienteAtual = App.getPedido().getCliente();
					Pedidos oPedidosBLL = new Pedidos();
					List<Pedido> oListaPedidos = oPedidosBLL.ListarPedidosBonificacao(oClienteAtual.getCodigo());
					oPedidosBLL.Dispose();

					final Dialog dialogPedido = new Dialog(oCurrentActivity);
					dialogPedido.setTitle("Informar no. Pedido de Venda");
					dialogPedido.setContentView(R.layout.pedido_tipo_bonificacao_info_numped);

					final Spinner spinnerNumPeds = (Spinner) dialogPedido.findViewById(R.id.spinnerNumPedidos);
					final TextView txtData = (TextView) dialogPedido.findViewById(R.id.txtData);
					final TextView txtValor = (TextView) dialogPedido.findViewById(R.id.txtValor);

					Button btnOkDialog = (Button) dialogPedido.findViewById(R.id.btnOk);
					Button btnCancelarDialog = (Button) dialogPedido.findViewById(R.id.btnCancelar);

					// Position 0 is a placeholder, so list index i maps to spinner position i + 1,
					// as used when preselecting below.
					List<String> oListNumPeds = new ArrayList<String>();
					oListNumPeds.add("Selecione um Pedido");
					for (Pedido oPedidoItem : oListaPedidos)
						oListNumPeds.add(App.numFormat.format(oPedidoItem.getNumPedido()));

					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(oCurrentActivity, android.R.layout.simple_spinner_item, oListNumPeds);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerNumPeds.setAdapter(spinnerArrayAdapter);

					if (oPedido.getNumPedidoTV1() != null) {
						Pedido oPedidoList = FindPedidoList(oListaPedidos, oPedido.getNumPedidoTV1());
						if (oPedidoList != null) {
							txtData.setText(App.dtFormatShortNone.format(oPedidoList.getData()));
							txtValor.setText(App.currencyFormat.format(oPedidoList.getValorTotal()));
							spinnerNumPeds.setSelection(FindPositionPedidoList(oListaPedidos, oPedidoList.getNumPedido()) + 1);
						}
					}

					spinnerNumPeds.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
							if (posicao != 0) {
								// Numbers are shown with App.numFormat, and dots are removed
								// before parsing, so "12.345" becomes 12345.
								String numPed = spinnerNumPeds.getSelectedItem().toString().replace(".", "");
								vNumPedidoSelecionado = Long.parseLong(numPed);
								Pedido oPedidoSelecionado = FindPedidoList(oListaPedidos, vNumPedidoSelecionado);
								if (oPedidoSelecionado != null) {
									txtData.setText(App.dtFormatShortNone.format(oPedidoSelecionado.getData()));
									txtValor.setText(App.currencyFormat.format(oPedidoSelecionado.getValorTotal()));
								}
							} else {
								vNumPedidoSelecionado = -1;
								txtData.setText("---");
								txtValor.setText("---");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					btnOkDialog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (vNumPedidoSelecionado != -1) {
								oPedido.setNumPedidoTV1(vNumPedidoSelecionado);
								dialogPedido.dismiss();
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Atenção");
								dialog.setMessage("Selecione um pedido associado.");
								dialog.setNeutralButton("OK", null);
								dialog.create().show();
							}
						}
					});

					btnCancelarDialog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogPedido.dismiss();
							dialog.dismiss();
						}
					});

					dialogPedido.show();
				}
			} else {
				SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
				oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_TIPO_BNF);
			}
		}

		/**
		 * Selects the first spinner item whose code equals the value stored on the order; the
		 * spinner id decides whether bonus types or CFOP codes are compared. With no match the
		 * selection stays unchanged.
		 */
		private void AtualizarSpinnerTiposBonificacao(Dialog dialog, Pedido pPedido, int pSpinnerID) {
			Spinner oSpinner = (Spinner) dialog.findViewById(pSpinnerID);

			switch (pSpinnerID) {
			case R.id.spinnerTipoBonificacao:
				for (int i = 0; i < oSpinner.getCount(); i++) {
					if (pPedido.getTipoBonificacao().equals(((TipoBonificacao) oSpinner.getItemAtPosition(i)).getCodigoBonificacao())) {
						oSpinner.setSelection(i, true);
						break;
					}
				}
				break;
			case R.id.spinnerCFOPDegustacao:
				for (int i = 0; i < oSpinner.getCount(); i++) {
					if (pPedido.getCFOPBonificacao().equals(((CodigoFiscalOperacao) oSpinner.getItemAtPosition(i)).getCodigoFiscal())) {
						oSpinner.setSelection(i, true);
						break;
					}
				}
				break;
			}
		}

		@SuppressWarnings("deprecation")
		private void ProcessarAbatimento(int vConfirmacoesAtuais) {
			final Pedido pedido = App.getPedido();

			if (App.getUsuario().CheckIfAccessIsGranted(200, 15) && pedido.getFilial().isUsaAbatimento() && pedido.getValorTotal() > 0) {
				final Dialog dialog = new Dialog(oCurrentActivity);
				dialog.setContentView(R.layout.pedido_abatimento);
				dialog.setCancelable(false);
				dialog.setTitle("Abatimento");

				EditText txtTotalPedido = (EditText) dialog.findViewById(R.id.editTextValorPedido);
				final EditText txtValorAbatimento = (EditText) dialog.findViewById(R.id.editTextValorAbatimento);
				final EditText txtPercentualAbatimento = (EditText) dialog.findViewById(R.id.editTextPercAbatimento);
				final EditText txtValTotAbatimento = (EditText) dialog.findViewById(R.id.editTextValTotAbatimento);

				Button btnAplicar = (Button) dialog.findViewById(R.id.btnAplicar);
				Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

				// Uses the same App.numFormatDecimalsUS format that CalcularAbatimento writes and
				// parses back with Double.valueOf; the percent is shown times 100.
				txtTotalPedido.setText(App.numFormatDecimalsUS.format(pedido.getValorTotal()));
				txtPercentualAbatimento.setText(App.numFormatDecimalsUS.format(pedido.getPercAbatimento() * 100));
				txtValorAbatimento.setText(App.numFormatDecimalsUS.format(pedido.getValorAbatimento()));
				txtValTotAbatimento.setText(App.numFormatDecimalsUS.format(pedido.getValorTotal()));

				// Keeps the figures between edits; vPercAbatimento is a fraction (0.05 for 5%),
				// and the three EditTexts are rewritten after every recalculation.
				class AbatimentoUtilities {
					double vTotalPedido, vPercAbatimento, vValorAbatimento, vTotalAbatimento;
					EditText txtValorAbatimento;
					EditText txtPercentualAbatimento;
					EditText txtValTotAbatimento;

					public AbatimentoUtilities(double pTotalPedido, EditText txtValorAbatimento, EditText txtPercentualAbatimento, EditText txtValTotAbatimento) {
						vTotalPedido = pTotalPedido;
						this.txtValorAbatimento = txtValorAbatimento;
						this.txtPercentualAbatimento = txtPercentualAbatimento;
						this.txtValTotAbatimento = txtValTotAbatimento;
					}

					/**
					 * tipoAlteracao 0 recalculates from the percent field, any other value from
					 * the value field. With a total of 200, typing 5% gives a fraction of 0.05, a
					 * value of 10 and a net of 190; typing a value of 30 gives 0.15, shown as 15,
					 * and a net of 170. Unparsable text counts as 0.
					 */
					public void CalcularAbatimento(int tipoAlteracao) {
						final int DECIMALS = 2;
						final Math.MidpointRounding ROUNDING_TYPE = Math.MidpointRounding.AWAY_FROM_ZERO;

						double vAbatimentoAux = 0;
						if (tipoAlteracao == 0) {
							try {
								vAbatimentoAux = Double.valueOf(txtPercentualAbatimento.getText().toString()) / 100;
							} catch (NumberFormatException e) {
								// Não faz nada
							}

							// The stored figure and the entry are compared as percents rounded
							// to 2 decimals. Equal means nothing changed, and the fields are left as
							// typed.
							if (Math.round(vPercAbatimento * 100, DECIMALS, ROUNDING_TYPE) == Math.round(vAbatimentoAux * 100, DECIMALS, ROUNDING_TYPE)) // Caso o percentual não tenha sido alterado, não há a necessidade de recalcular
								return;

							vPercAbatimento = vAbatimentoAux;
							vValorAbatimento = vTotalPedido * vPercAbatimento;
						} else {
							try {
								vAbatimentoAux = Double.valueOf(txtValorAbatimento.getText().toString());
							} catch (NumberFormatException e) {
								// Não faz nada
							}

							// Compares the stored value rounded to 2 decimals with the raw entry,
							// so an entry with more decimals always recalculates.
							if (Math.round(vValorAbatimento, DECIMALS, ROUNDING_TYPE) == vAbatimentoAux) // Caso o valor não tenha sido alterado, não há a necessidade de recalcular
								return;

							vValorAbatimento = vAbatimentoAux;
							vPercAbatimento = vValorAbatimento / vTotalPedido;
						}
						// Net total after the discount, written to the read-only total field
						// below.
						vTotalAbatimento = (vTotalPedido - vValorAbatimento);
						
						txtValorAbatimento.setText(App.numFormatDecimalsUS.format(vValorAbatimento));
						txtPercentualAbatimento.setText(App.numFormatDecimalsUS.format(vPercAbatimento * 100));
						txtValTotAbatimento.setText(App.numFormatDecimalsUS.format(vTotalAbatimento));
					}

					public double getValorAbatimento() {
						return vValorAbatimento;
					}

					public double getPercAbatimento() {
						return vPercAbatimento;
					}

					public double getTotalAbatimento() {
						return vTotalAbatimento;
					}
				}

				final AbatimentoUtilities oAbatimentoUtilities = new AbatimentoUtilities(pedido.getValorTotal(), txtValorAbatimento, txtPercentualAbatimento, txtValTotAbatimento);
				// The first pass starts from the stored percent and overwrites the value field.
				// With a stored percent of 0 the rounded comparison matches and returns early,
				// leaving vTotalAbatimento at 0 while the net field still shows the order total.
				oAbatimentoUtilities.CalcularAbatimento(0); // Realiza o calculo inicial, partindo do percentual

				// Recalculates when the field loses focus, so an edit applies as the user moves to
				// the other field.
				txtValorAbatimento.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!txtValorAbatimento.isFocused())
							oAbatimentoUtilities.CalcularAbatimento(1);
					}
				});

				txtPercentualAbatimento.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!txtPercentualAbatimento.isFocused()) {
							oAbatimentoUtilities.CalcularAbatimento(0);
						}
					}
				});

				btnCancelar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				final OnClickListener onClickbtnAplicar = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing focus fires the focus listeners, so a figure still being typed
						// is recalculated before it is read.
						txtPercentualAbatimento.clearFocus();
						txtValorAbatimento.clearFocus();

						// A zero discount needs an extra confirmation; "Não" puts the cursor back
						// on the value field.
						if (oAbatimentoUtilities.getValorAbatimento() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
							builder.setTitle("Atenção");
							builder.setMessage("Deseja salvar o pedido sem lançar o abatimento?");
							builder.setCancelable(false);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									txtValorAbatimento.requestFocus();
								}
							});
							builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									dialog.dismiss();
									ConfirmarAbatimento();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							dialog.dismiss();
							ConfirmarAbatimento();
						}
					}

					// A fraction above the branch maximum is rejected, and after OK the dismissed
					// discount dialog is shown again. Otherwise the fraction and value are written
					// to the order and the chain continues with 0x02.
					private void ConfirmarAbatimento() {
						if (oAbatimentoUtilities.getPercAbatimento() > pedido.getFilial().getPercentualMaximoAbatimento()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
							builder.setTitle("Atenção");
							builder.setMessage("Percentual de abatimento excede o valor máximo permitido.");
							builder.setCancelable(false);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									dialog.show();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							pedido.setPercAbatimento(oAbatimentoUtilities.getPercAbatimento());
							pedido.setValorAbatimento(oAbatimentoUtilities.getValorAbatimento());

							SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
							oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_ABATIMENTO);
						}
					}
				};

				btnAplicar.setOnClickListener(onClickbtnAplicar);
				txtPercentualAbatimento.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Done on the percent keyboard acts as Aplicar; returning false lets the
						// default editor action still run.
						if (actionId == EditorInfo.IME_ACTION_DONE) 
							onClickbtnAplicar.onClick(txtValorAbatimento);
						
						return false;
					}
				});

				if (HabilitaFocusQtdProduto)
					DialogUtil.HandleAutoShowingKeyboard(dialog, txtValorAbatimento);

				dialog.show();
			} else {
				SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
				oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_ABATIMENTO);
			}
		}

		/**
		 * Collects the descriptions of error-type alerts, each preceded by a blank line. Any such
		 * alert shows them and ends the chain, so the order must be corrected and saved again.
		 * Alerts of other types do not stop the save.
		 */
		private void ProcessarAlertas(int vConfirmacoesAtuais) {
			// Acumula os alertas de erro na variável abaixo
			String vAlertsError = "";
			for (final Pedido.AlertasPedido alerta : App.getPedido().getAlertas())
				if (alerta.getTipo() == Pedido.AlertasPedidoTipos.Erro) 
					vAlertsError += String.format("\n\n%s", alerta.getDescricao()); 
					
			if (vAlertsError != "") {
				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Validação do Pedido");
				dialog.setMessage(String.format("O pedido não pôde ser salvo pelos motivos abaixo:%s",vAlertsError));
				dialog.setNeutralButton("OK", null);
				dialog.create().show();
			} else {
				SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
				oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_ALERTAS);
			}
		}

		/**
		 * Final yes/no question, whose text changes for budgets when BLOQUEIA_ENVIO_ORCAMENTO_ERP
		 * is on. "Sim" re-tests GPS at tap time; if it is off, the GPS prompt opens instead and
		 * the save bit is not added, so this question returns after GPS is enabled.
		 */
		private void ProcessarConfirmacao(int vConfirmacoesAtuais) {
			AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
			if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_ENVIO_ORCAMENTO_ERP", false) && vTipoDados == SalvarDados.TIPO_ORCAMENTO) {
				builder.setMessage(String.format("O sistema está configurado para não enviar orçamentos, deseja salvar o orçamento no. %,d?", App.getPedido().getNumPedido())).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(GpsRequired && !App.isGPSAvailable())
							ProcessarConfirmacaoGPSEnable(vConfirmacoesAtuais);
						else {
							SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
							oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_SALVAR_PEDIDO);
						}
					}
				}).setTitle("Atenção");
			} else {
				builder.setMessage(String.format("Deseja salvar o %s no. %,d?", vTipoDados == SalvarDados.TIPO_ORCAMENTO ? "Orçamento" : "Pedido", App.getPedido().getNumPedido())).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(GpsRequired && !App.isGPSAvailable())
							ProcessarConfirmacaoGPSEnable(vConfirmacoesAtuais);				
						else {
							SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
							oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_SALVAR_PEDIDO);
						}
					}
				}).setTitle("Atenção");
			}

			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Two cases. With GPS on but no location yet, it only informs and stops the chain. With
		 * GPS off, it offers settings, storing the mask in vConfirmacoesAt and setting
		 * vProcessoSalvarDados so ContinuarProcessoAfterGPSEnabled can resume.
		 */
		private void ProcessarConfirmacaoGPSEnable(final int vConfirmacoesAtuais) {
			AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
			builder.setCancelable(false);
			
			if (App.isGPSAvailable() && App.getGeoLocalizacaoAtual() == null) {
				builder.setMessage("Localização atual ainda não definida. Aguarde para salvar o pedido!")
				       .setNeutralButton("OK", null)
				       .setTitle("Atenção");
			}
			else {
				builder.setMessage("Para salvar o pedido, o GPS deve estar habilitado. Deseja habilitar agora?")
				       .setCancelable(false)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setNegativeButton("Não", null)
				       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        		   App.sendGPSConfiguration(oCurrentActivity, RESULT_ENABLE_GPS);
				        		   vConfirmacoesAt = vConfirmacoesAtuais;
								   vProcessoSalvarDados = true;
				           }
				       })
				       .setTitle("Confirmação");
			}
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * Asks only when GPS tracking and CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE are both on.
		 * Either answer records the choice on the current geolocation, if one exists, and
		 * continues with 0x80. SalvarDadosTask resets the choice to null after the save attempt,
		 * and so does CancelarPedido.
		 */
		private void ProcessarConfirmacaoUpdateCoord(final int vConfirmacoesAtuais) {
			if (vGeolocaitionFunctionEnable && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE", "N").equals("S")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
				builder.setCancelable(false);
				builder.setMessage("Deseja atualizar as informações de GPS do cliente?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("Não Atualizar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (App.getGeoLocalizacaoAtual() != null)
								App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(false);

							SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
							oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_UPDATE_GEOLOCATION);
						}
					}).setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (App.getGeoLocalizacaoAtual() != null)
								App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(true);

							SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
							oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_UPDATE_GEOLOCATION);
						}
					}).setTitle("Confirmação");
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
				oSalvarDadosController.Processar(SalvarDados.CONFIRMAR_PROCESSO_UPDATE_GEOLOCATION);
			}
		}

		/**
		 * No dialog here: the replacement question was already answered in
		 * SalvarDadosTask.onCancelled, so this step only adds 0x20.
		 */
		private void ProcessarSubstituicaoOrcamento(int vConfirmacoesAtuais) {
			SalvarDados oSalvarDadosController = new SalvarDados(vConfirmacoesAtuais, vTipoDadosASalvar);
			oSalvarDadosController.Processar(SalvarDados.SUBSTITUICAO_ORCAMENTO_CONFIRMADA);
		}
	}

	/**
	 * Linear search by order number; returns null when the number is absent.
	 */
	private Pedido FindPedidoList(List<Pedido> oListaPedidos, long vNumPedidoSelecionado) {
		Pedido oPedido;
		for (Iterator<Pedido> iterator = oListaPedidos.iterator(); iterator.hasNext();) {
			oPedido = (Pedido) iterator.next();
			if (oPedido.getNumPedido() == vNumPedidoSelecionado) 
				return oPedido;
		}
		
		return null;
	}

	/**
	 * Index of the order with that number, or -1 when absent; the caller adds 1 for the
	 * placeholder row, so -1 selects the placeholder.
	 */
	private int FindPositionPedidoList(List<Pedido> oListaPedidos, long vNumPedidoSelecionado) {
		for (int i = 0; i < oListaPedidos.size(); i++) {
			if(oListaPedidos.get(i).getNumPedido() == vNumPedidoSelecionado)
				return i;
		}
		
		return -1;
	}

	/**
	 * Row adapter for the pending-titles dialog, reading from the items list held by the base
	 * adapter.
	 */
	private class ClienteTitPendenteAdapter extends ArrayAdapterMaxima<Titulo> {

		public ClienteTitPendenteAdapter(Context context, int textViewResourceId, List<Titulo> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A row view is inflated only when none is passed in for reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_detalhes_tit_pendentes_row, null);
			}

			final Titulo oTitulo = items.get(position);

			TextView txtDuplicata = (TextView) v.findViewById(R.id.txtDuplicata);
			TextView txtJuros = (TextView) v.findViewById(R.id.txtJuros);
			TextView txtDtEmissao = (TextView) v.findViewById(R.id.txtDtEmissao);
			TextView txtDtVencimento = (TextView) v.findViewById(R.id.txtDtVencimento);
			TextView txtAtr = (TextView) v.findViewById(R.id.txtAtr);
			TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
			TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
			TextView txtSaldo = (TextView) v.findViewById(R.id.txtSaldo);
			TextView txtTxJuros = (TextView) v.findViewById(R.id.txtTxJuros);
			TextView txtJurosDia = (TextView) v.findViewById(R.id.txtJurosDia);
			TextView txtCodCobranca = (TextView) v.findViewById(R.id.txtCodCobranca);
			TextView txtCobranca = (TextView) v.findViewById(R.id.txtCobranca);
			final LinearLayout box = (LinearLayout) v.findViewById(R.id.box);

			// Each view is null-checked, so a row layout without a field simply skips it.
			if (txtDuplicata != null)
				txtDuplicata.setText(String.format("%,d-%s", oTitulo.getDuplicata(), oTitulo.getPrestacao()));

			if (txtJuros != null)
				txtJuros.setText(App.currencyFormat.format(oTitulo.getJuros()));

			if (txtDtEmissao != null)
				txtDtEmissao.setText(App.dtFormatShortNone.format(oTitulo.getDataEmissao()));

			if (txtDtVencimento != null) {
				// Red for defaulted, orange for overdue only, green otherwise; the order of the
				// tests keeps a defaulted title red.
				if (oTitulo.isInadimplente())
					txtDtVencimento.setTextColor(Color.RED);
				else if (oTitulo.getVencido())
					txtDtVencimento.setTextColor(Color.rgb(255, 165, 0));
				else
					txtDtVencimento.setTextColor(Color.GREEN);

				txtDtVencimento.setText(App.dtFormatShortNone.format(oTitulo.getDataVencimento()));
			}

			if (txtAtr != null)
				txtAtr.setText(oTitulo.getDiasAtraso() + " dias");

			if (txtValor != null)
				txtValor.setText(App.currencyFormat.format(oTitulo.getValor()));

			if (txtDesc != null)
				txtDesc.setText(App.currencyFormat.format(oTitulo.getValorDesconto()));

			if (txtSaldo != null)
				txtSaldo.setText(App.currencyFormat.format(oTitulo.getSaldo()));

			// The rate is stored as a fraction and shown as a percent: 0.02 appears as 2 with a
			// percent sign, in App.numFormatDecimals format.
			if (txtTxJuros != null)
				txtTxJuros.setText(String.format("%s%%", App.numFormatDecimals.format(oTitulo.getTaxaJuros() * 100)));

			if (txtJurosDia != null)
				txtJurosDia.setText(App.currencyFormat.format(oTitulo.getJurosDia()));

			if (oTitulo.getCobranca() != null) {
				if (txtCodCobranca != null)
					txtCodCobranca.setText(oTitulo.getCobranca().getCodigo());

				if (txtCobranca != null)
					txtCobranca.setText(oTitulo.getCobranca().getDescricao());
			}

			// Tapping a row toggles its detail box between VISIBLE and GONE.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HandleMoreInformationStatus(box);
				}
			});

			return v;
		}

		private void HandleMoreInformationStatus(View v) {
			if (v.getVisibility() == View.VISIBLE)
				v.setVisibility(View.GONE);
			else
				v.setVisibility(View.VISIBLE);
		}
	}
	
	
}
