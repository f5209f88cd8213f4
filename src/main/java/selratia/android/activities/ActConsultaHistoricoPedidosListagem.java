/*
 * Shows a paged history of orders grouped by client, with per-client header totals and overall
 * totals. carregar builds a PedidoFilter from the launching intent's extras and the saved sort
 * settings, then starts ObterDados. ObterDados runs the count and grouped queries in the
 * background and, on the UI thread, stores the result in allPedidos and binds the list, paging
 * buttons and totals. SectionComposerAdapter reads allPedidos on every call and lays its groups
 * out as one run of positions, one section per client. Paging and sorting both reload: paging
 * restarts the activity with a new OFFSET extra, while sorting saves preferences and calls
 * carregar again.
 */
package selratia.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Util.Log;
import norvavan.android.Widgets.ListView.GroupingAdapter;
import norvavan.android.Widgets.ListView.GroupingListView;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.asynctask.AsyncCompartilharExcelPedido;
import selratia.android.asynctask.AsyncCompartilharPdfPedido;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.enums.FiltroHistoricoPedido;
import selratia.android.model.TIPO_LEGENDA;
import selratia.android.utilities.JornadaUtilKt;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;

public class ActConsultaHistoricoPedidosListagem extends MasterActivity {

	/**
	 * Used as the log tag when the brown colour for blocked orders cannot be resolved.
	 */
	public final String TAG = ActConsultaHistoricoPedidosListagem.class.getSimpleName();
	public SectionComposerAdapter adapter;
	/**
	 * Each element pairs a client header (the Cliente plus its totals array) with that client's
	 * orders on the current page. It is assigned only in onPostExecute, before the adapter is
	 * created or notified, because every adapter method reads this field directly.
	 */
	public List<Pair<Pair<Cliente, double[]>,List<Pedido>>> allPedidos;
	public IndenizacaoUtil indenizacaoUtil;
	/**
	 * Refreshed on each carregar from the LINK_LOGO_MARCA setting, with its own current value as
	 * the fallback, so the first call falls back to null.
	 */
	public String url;
	public GroupingListView oGrpListView;
	/**
	 * This default is replaced in onCreate by the saved preference value.
	 */
	public int tpOrdenacao = Pedidos.TPORDENACAO_NUMPED;
	public boolean decrescente = false;
	public Preferencias preferencias;
	public Toolbar toolbar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores App-level data saved by onSaveInstanceState before the layout and loading run.
		App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.act_consulta_historico_pedidos_listagem);
        indenizacaoUtil = new IndenizacaoUtil(this);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The same preference store is written by the sort dialog, so the chosen order survives
		// paging restarts and new launches.
		preferencias = new Preferencias(getApplicationContext(), "FILTRO_HISTORICO_PEDIDO");
		tpOrdenacao = preferencias.getInt(FiltroHistoricoPedido.TIPO_ORDENACAO.getValor());
		decrescente = preferencias.getBool(FiltroHistoricoPedido.ORDE_DECRESCENTE.getValor());
		carregar();
	}

	/**
	 * Rebuilds the whole filter from the intent extras each time; it runs on create and again
	 * after a sort change. The launching intent must carry extras, since every field is read from
	 * that bundle.
	 */
	public void carregar() {
		Bundle parametros = getIntent().getExtras();
		PedidoFilter filter = new PedidoFilter();
		filter.setNomeCliente(parametros.getString("NOME_CLIENTE"));
		filter.setNomeClientes(parametros.getStringArray("NOMES_CLIENTES"));
		filter.setVerificarFC(parametros.getBoolean("VERIFICAR_FC"));
		filter.setNumRows(parametros.getInt("NUM_ROWS"));
		// A missing OFFSET means the first page; the Previous and Next buttons write a new value
		// into the extras.
		filter.setOffset(parametros.getInt("OFFSET", 0));
		filter.setPosicaoPedido(parametros.getString("POS_PEDIDO"));
		filter.setTpOrdenacao(tpOrdenacao);
		filter.setDecrescente(decrescente);
		filter.setOrigemVenda(parametros.getString("ORIGEM_VENDA"));
		// The order-number filter is set only when the key exists, so an absent key does not
		// become a filter on the default value 0.
		if (parametros.containsKey("NUM_PEDIDO"))
			filter.setCodigoPedido(parametros.getLong("NUM_PEDIDO"));
		// The date range is applied only when both bounds are present; a single bound on its own
		// is ignored.
		if (parametros.containsKey("DATA_INI") && parametros.containsKey("DATA_FIM")) {
			filter.setDataInicio((Date) parametros.get("DATA_INI"));
			filter.setDataFim((Date) parametros.get("DATA_FIM"));
		}
		url = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LINK_LOGO_MARCA", url);
		// Runs on the thread-pool executor, so this load does not wait behind other AsyncTasks on
		// the default serial executor.
		new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter);
	}

	/**
	 * Loads one page of grouped orders plus the totals. The Holder fields are out-parameters
	 * filled by the query, and the page fields captured in the background are read back on the UI
	 * thread.
	 */
	public class ObterDados extends AsyncTask<PedidoFilter, Void, List<Pair<Pair<Cliente, double[]>, List<Pedido>>>> {
		public int inicioPedidos;
		public int limit;
		public int quantPedidosTotais;
		public Holder<Double> oPesoTotalPedidos, oValorTotalPedidos, oValorTotalPedidosSemImpostos, valorTotalForcaDeVendas,
				valorTotalTelemarketing, valorAtendidoTotal;
		public Holder<Integer> oQuantidadeTotalPedidos;
		public TableLayout tbTotalizadores;

		@Override
		public void onPreExecute() {
			// The holders are created on the UI thread before the background work, so
			// doInBackground can pass them to the query and onPostExecute can read their values.
			oValorTotalPedidos = new Holder<>();
			oValorTotalPedidosSemImpostos = new Holder<>();
			oPesoTotalPedidos = new Holder<>();
			oQuantidadeTotalPedidos = new Holder<>();
			valorAtendidoTotal = new Holder<>();
			valorTotalForcaDeVendas = new Holder<>();
			valorTotalTelemarketing = new Holder<>();

			tbTotalizadores = findViewById(R.id.caixaTotais);
			// The totals box stays hidden while loading and is shown with an animation once the
			// values are filled.
			tbTotalizadores.setVisibility(View.GONE);

			App.ProgressDialogShow(
					ActConsultaHistoricoPedidosListagem.this,
					Html.fromHtml("<b>Aguarde...</b><br>Carregando pedidos...</br> "));
			super.onPreExecute();
		}

		@Override
		public List<Pair<Pair<Cliente, double[]>, List<Pedido>>> doInBackground(PedidoFilter... params) {
			Pedidos pedidos = new Pedidos();

			final PedidoFilter filter = params[0];
			// Offset and page size are kept so onPostExecute and the button listeners can work out
			// the neighbouring pages.
			inicioPedidos = filter.getOffset();
			limit = filter.getNumRows();

			// The full matching count comes from its own query. It drives the Next button and the
			// "de N" part of the page label.
			quantPedidosTotais = pedidos.ObterQuantidadePedidosHistorico(filter);

			final List<Pair<Pair<Cliente, double[]>,List<Pedido>>> allPedidos = pedidos.ObterPedidosAgrupadosHistorico(filter, oPesoTotalPedidos, oValorTotalPedidos, oValorTotalPedidosSemImpostos, oQuantidadeTotalPedidos, valorAtendidoTotal, valorTotalForcaDeVendas, valorTotalTelemarketing);
			pedidos.Dispose();
			return allPedidos;
		}

		@Override
		public void onPostExecute(
				List<Pair<Pair<Cliente, double[]>, List<Pedido>>> allPedidos) {
			// Must be assigned before the adapter is created or notified, because the adapter
			// reads this outer field.
			ActConsultaHistoricoPedidosListagem.this.allPedidos = allPedidos;
			// The first load sets up the list view, empty view and pinned header. Later loads
			// (after a sort change) reuse the same adapter and only notify it.
			if (adapter == null) {
				oGrpListView = findViewById(R.id.listaPedidos);
				oGrpListView.setEmptyView(findViewById(R.id.clean));
				oGrpListView.setPinnedHeaderView(LayoutInflater.from(ActConsultaHistoricoPedidosListagem.this)
						.inflate(R.layout.consulta_historico_pedidos_header, oGrpListView, false));

				oGrpListView.setAdapter(adapter = new SectionComposerAdapter());
			}
			else {
				adapter.notifyDataSetChanged();
			}

			findViewById(R.id.trNavegacao).setVisibility(View.VISIBLE);

			ImageButton btnProximo = findViewById(R.id.btProximo);

			// Next is enabled only when matches remain past this page. Example: offset 0, limit
			// 20, total 45 gives 20 < 45, so Next is enabled; offset 40 gives 60 < 45, false, so
			// Next is disabled.
			if (((inicioPedidos + limit) < quantPedidosTotais)) {
				btnProximo.setEnabled(true);
				btnProximo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Paging relaunches this activity with the same extras and only OFFSET
						// moved forward by one page.
						Intent newIntent = new Intent(ActConsultaHistoricoPedidosListagem.this, ActConsultaHistoricoPedidosListagem.class);
						Bundle extras = ActConsultaHistoricoPedidosListagem.this.getIntent().getExtras();
						extras.putInt("OFFSET", inicioPedidos + limit);
						newIntent.putExtras(extras);

						// Finishing first keeps one listing instance in place, so Back returns to
						// the caller and not to earlier pages.
						ActConsultaHistoricoPedidosListagem.this.finish();
						ActConsultaHistoricoPedidosListagem.this
								.startActivity(newIntent);
					}
				});
			} else {
				btnProximo.setEnabled(false);
			}

			ImageButton btnAnterior = findViewById(R.id.btAnterior);

			// Any nonzero offset enables Previous, which steps back by one page, for example from
			// 40 to 20.
			if (inicioPedidos != 0) {
				btnAnterior.setEnabled(true);
				btnAnterior.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent newIntent = new Intent(
								ActConsultaHistoricoPedidosListagem.this,
								ActConsultaHistoricoPedidosListagem.class);
						Bundle extras = ActConsultaHistoricoPedidosListagem.this
								.getIntent().getExtras();
						extras.putInt("OFFSET", inicioPedidos - limit);
						newIntent.putExtras(extras);

						ActConsultaHistoricoPedidosListagem.this.finish();
						ActConsultaHistoricoPedidosListagem.this
								.startActivity(newIntent);
					}
				});
			} else {
				btnAnterior.setEnabled(false);
			}

			TextView etMostrando = findViewById(R.id.txtCurrentPage);
			// The range is shown 1-based and capped at the total. Example: offset 40, limit 20,
			// total 45 shows "Mostrando 41 - 45 de 45".
			etMostrando.setText(String.format("Mostrando %d - %d de %d",
					inicioPedidos + 1, Math.min(inicioPedidos + limit,
							quantPedidosTotais), quantPedidosTotais));

			TextView oTotalValor = findViewById(R.id.txtTotalValor);
			TextView oTotalSemImpostos = findViewById(R.id.txtTotalSemImpostos);
			TextView oTotalPeso = findViewById(R.id.txtTotalPeso);
			TextView oTotalQtd = findViewById(R.id.txtTotalQtd);
			TextView valorTotalPedidosAtendidos = findViewById(R.id.txtTotalValorAtendido);
			TextView txtValorForcaDeVendas = findViewById(R.id.txtValorForcaVendas);
			TextView txtValorTelemarketing = findViewById(R.id.txtValorTelemarketing);

			oTotalQtd.setText(String.format("%,d", oQuantidadeTotalPedidos.value));
			oTotalPeso.setText(String.format("%1$,.2f", oPesoTotalPedidos.value));
			oTotalValor.setText(App.currencyFormat.format(oValorTotalPedidos.value));
			oTotalSemImpostos.setText(App.currencyFormat.format(oValorTotalPedidosSemImpostos.value));
			valorTotalPedidosAtendidos.setText(App.currencyFormat.format(valorAtendidoTotal.value));
			txtValorForcaDeVendas.setText(App.currencyFormat.format(valorTotalForcaDeVendas.value));
			txtValorTelemarketing.setText(App.currencyFormat.format(valorTotalTelemarketing.value));
			tbTotalizadores.setVisibility(View.VISIBLE);
			tbTotalizadores.startAnimation(AnimationUtils.loadAnimation(ActConsultaHistoricoPedidosListagem.this, R.anim.strikethrough));
			// Closes the progress dialog opened in onPreExecute.
			App.ProgressDialogDismiss(ActConsultaHistoricoPedidosListagem.this);
		}
	}

	/**
	 * Treats allPedidos as one list: positions run through the groups in order, and each group
	 * index is a section index.
	 */
	public class SectionComposerAdapter extends GroupingAdapter {

		public SectionComposerAdapter() {
			super();

		}

		@Override
		public int getCount() {
			int count = 0;
			// The count is the sum of all group sizes; groups of 3 and 2 orders give 5.
			for (Pair<Pair<Cliente, double[]>, List<Pedido>> item : allPedidos) {
				count += item.second.size();
			}

			return count;
		}

		@Override
		public Pedido getItem(int position) {
			// Walks the groups while keeping a running start offset. With sizes 3 and 2, position
			// 4 falls past the first group (0–2) into the second (3–4) and returns that group's
			// item 4 − 3 = 1. Positions past the end return null.
			int totalCount = 0;

			for (Pair<Pair<Cliente, double[]>, List<Pedido>> item : allPedidos) {
				if ((position >= totalCount)
						&& (position < (totalCount + item.second.size())))
					return item.second.get(position - totalCount);

				totalCount += item.second.size();
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Index of the chosen export format, shared by the format dialog's listeners; -1 means
		 * nothing chosen. It is reset when sharing starts and on cancel.
		 */
		public int indexExportacaoSelecionada = -1;

		@Override
		public View getGroupingView(int p, final View cv, ViewGroup parent) {

			View view;

			// Reuses the recycled row. Because of that, every branch below sets visibility and
			// icons explicitly so no state is left over from an earlier order.
			if (cv != null) {
				view = cv;
			} else {
				view = getLayoutInflater().inflate(
						R.layout.adapter_consulta_historico_pedidos,
						null);
			}

			final Pedido oPedido = getItem(p);

			final TextView oNumPedido = view.findViewById(R.id.tvNumPedido);
			final TextView oData = view.findViewById(R.id.tvDataPedido);
			final TextView oValor = view.findViewById(R.id.value);
			final TextView oValorAtendido = view.findViewById(R.id.tvValorAtendido);
			final TextView oPosicaoPedido = view.findViewById(R.id.tvPosPedido);
			final LinearLayout llCorte = view.findViewById(R.id.llCorte);
			final LinearLayout llFalta = view.findViewById(R.id.llFalta);
			final LinearLayout llDevolucao = view.findViewById(R.id.llDevolucao);
			final ImageView imgTelemarketing = view.findViewById(R.id.imgTelemarketing);

			// A single flag always uses the first (llCorte) slot with the matching icon. Only when
			// both cuts and shortages exist is the second slot shown, holding the shortage icon.
			if (oPedido.isExistemCortes() && !oPedido.isExistemFaltas()) {
				llCorte.setVisibility(View.VISIBLE);
				llFalta.setVisibility(View.INVISIBLE);

				llCorte.setBackgroundResource(R.drawable.ic_corte);
			} else if (!oPedido.isExistemCortes() && oPedido.isExistemFaltas()) {
				llCorte.setVisibility(View.VISIBLE);
				llFalta.setVisibility(View.INVISIBLE);

				llCorte.setBackgroundResource(R.drawable.ic_falta);
			} else if (oPedido.isExistemCortes() && oPedido.isExistemFaltas()) {
				llCorte.setVisibility(View.VISIBLE);
				llFalta.setVisibility(View.VISIBLE);

				llCorte.setBackgroundResource(R.drawable.ic_corte);
				llFalta.setBackgroundResource(R.drawable.ic_falta);
			} else if (!oPedido.isExistemCortes() && !oPedido.isExistemFaltas()) {
				llCorte.setVisibility(View.INVISIBLE);
				llFalta.setVisibility(View.INVISIBLE);
			}

			if(oPedido.isPossuiDevolucaoNoERP()){
				llDevolucao.setVisibility(View.VISIBLE);
				llDevolucao.setBackgroundResource(R.drawable.ic_devolucao);
			}else{
				llDevolucao.setVisibility(View.INVISIBLE);
			}

			//Marca como cancelado quando o pedido está exatamente com situação de pedido cancelado
			if (oPedido.getPosicao().getValor() == PosicaoPedidoEnum.Cancelado) {
				// This check runs after the return check, so a cancelled order shows the cancel
				// icon in the same slot, replacing any return icon.
				llDevolucao.setVisibility(View.VISIBLE);
				llDevolucao.setBackgroundResource(R.drawable.ic_cancelado);
			}

			// Only origin "T" shows the telemarketing icon; a null or any other origin hides it.
			if (oPedido.getOrigemPedido() != null){
				if (oPedido.getOrigemPedido().equals("T")){
					imgTelemarketing.setImageResource(R.drawable.ic_telemarketing);
					imgTelemarketing.setVisibility(View.VISIBLE);
				}else{
					imgTelemarketing.setVisibility(View.INVISIBLE);
				}
			} else {
				imgTelemarketing.setVisibility(View.INVISIBLE);
			}

			if (oNumPedido != null)
				oNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));

			if (oData != null)
				oData.setText(App.dtFormatShortNone.format(oPedido.getData()));

			if (oValor != null)
				oValor.setText(App.currencyFormat.format(oPedido.getValorTotal()));

			if (oValorAtendido != null) {
				// When the served value in history is 0 and the sale type code is 8, the order
				// total is shown instead. Example: total 150.00, served 0, type 8 shows 150.00.
				if (oPedido.getValorAtendidoHistorico() == 0 && oPedido.getTipoVenda().getCodigo() == 8) {
					oValorAtendido.setText(App.currencyFormat.format(oPedido.getValorTotal()));
				} else {
					oValorAtendido.setText(App.currencyFormat.format(oPedido.getValorAtendidoHistorico()));
				}
			}


			if (oPosicaoPedido != null) {
				oPosicaoPedido.setText(oPedido.getPosicao().getValor().name());

				// Colours the status text by position. The default case copies the value field's
				// colours so a recycled row loses any red, brown or green from before.
				switch (oPedido.getPosicao().getValor()) {
					case Cancelado:
						oPosicaoPedido.setTextColor(Color.RED);
						break;
					case Bloqueado:
						try {
						oPosicaoPedido.setTextColor(getResources().getColor(R.color.brown));
					} catch (Exception ex) {
						// getMessage can be null, so a fixed text is logged in its place.
						Log.e(TAG, ex.getMessage() != null ? ex.getMessage() : "getGroupingView");
					}
					break;
				case Faturado:
						oPosicaoPedido.setTextColor(Color.GREEN);
						break;
					default:
						if (oValor != null)
							oPosicaoPedido.setTextColor(oValor.getTextColors());
						break;
				}
			}

			// A tap loads the full order from history on a worker thread and stores it with
			// App.setPedidoDetalhes, then opens the order detail tabs on the UI thread.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					App.ProgressDialogShow(
							ActConsultaHistoricoPedidosListagem.this,
							String.format(
									"Carregando pedido %,d. Aguarde...",
									oPedido.getNumPedido()));
					new Thread() {
						@Override
						public void run() {
							Pedido oPedidoCarregar = null;
							try {
								Pedidos oBLLPedidos = new Pedidos();
								HashMap<String, Boolean> campos = new HashMap<String, Boolean>();
								campos.put("APENAS_EXIBIR_PEDIDO", true);

								try {
									oPedidoCarregar = oBLLPedidos.carregarPedidoDoHistorico(oPedido.getNumPedido(), campos);
								} finally {
									oBLLPedidos.Dispose();
								}
								App.setPedidoDetalhes(oPedidoCarregar);
							} catch (final BLLGeneralException e) {
								App.ProgressDialogDismiss(ActConsultaHistoricoPedidosListagem.this);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder oDialogErro = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
										oDialogErro.setIcon(ContextCompat.getDrawable(ActConsultaHistoricoPedidosListagem.this, R.drawable.ic_circulo_info));
										oDialogErro.setTitle("Erro");
										oDialogErro.setMessage(e.getMessage());
										oDialogErro.setNeutralButton("OK", null);
										oDialogErro.create().show();
									}
								});
								return;
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The detail screen receives the document type "PD", the order
									// number and a flag to remove its critical tabs.
									Intent intent = new Intent(ActConsultaHistoricoPedidosListagem.this, ActConsultaPedidoTab.class);
									intent.putExtra("vTipoEmail", "PD");
									intent.putExtra("vNumDocumento", oPedido.getNumPedido());
									intent.putExtra("vRemoverAbasCriticas", true);

									ActConsultaHistoricoPedidosListagem.this.startActivity(intent);

									// The progress dialog is closed only after the detail activity
									// has been started.
									App.ProgressDialogDismiss(ActConsultaHistoricoPedidosListagem.this);
								}
							});
						}
					}.start();
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							ActConsultaHistoricoPedidosListagem.this);
					dialog.setTitle("Selecione uma ação à ser tomada:");
					dialog.setIcon(R.drawable.ic_informacao);
					String[] opcoes = {"Duplicar", "Compartilhar", "Gerar indenização"};
					// The which index follows the order of opcoes: 0 duplicates, 1 shares, 2
					// generates an indemnity for this order.
					dialog.setItems(opcoes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
								case 0:
									validarDuplicacaoDePedido();
									break;
								case 1:
									exibirOpcaoCompartilharPedido(oPedido);
									break;
								case 2:
									indenizacaoUtil.gerarIndenizacao(App.getUsuario(), oPedido.getNumPedido(), true);
									break;
								default:
									break;
							}
						}
					});

						dialog.show();
					// Returning true consumes the long press, so the normal tap handler does not
					// also fire.
					return true;
				}

				// A user without the duplicate-order access right gets the access-policy dialog;
				// otherwise the confirmation flow starts.
				public final void validarDuplicacaoDePedido() {
					//Verifica se o usuário possui permissão de duplicar os pedidos.
					if (!App.getUsuario().CheckIfAccessIsGranted(400, 6)) {
						String texto = "Você não possui permissão para duplicar pedidos.";

						indenizacaoUtil.showDialogPoliticaAcesso(texto);
					} else {
						exibirOpcaoConfirmacaoDuplicarPedido(oPedido);
					}
				}

			});

			return view;
		}

		/**
		 * Returns true when duplication is blocked by the business-hours check and false once the
		 * confirmation dialog is shown.
		 */
		public final boolean exibirOpcaoConfirmacaoDuplicarPedido(final Pedido oPedido) {
			String validacao = JornadaUtilKt.validarHorarioComercial();
			// Any non-empty message from the business-hours check blocks duplication and is shown
			// to the user.
			if (!"".equals(validacao)) {
				App.showSimpleAlert(ActConsultaHistoricoPedidosListagem.this, getString(R.string.atencao), validacao);
				return true;
			}
			AlertDialog.Builder alerta = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
			alerta.setMessage(String.format("Deseja duplicar o pedido %1$,d?", oPedido.getNumPedido()));
			alerta.setIconAttribute(android.R.attr.alertDialogIcon);
			alerta.setNegativeButton("Não", null);
			alerta.setTitle("Confirmação");
			alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Opens the duplicate screen for this order as a "PD" document loaded from
					// history, with client change turned off ("N").
					Intent intent = new Intent(ActConsultaHistoricoPedidosListagem.this, ActConsultaPedidoDuplicar.class);
					intent.putExtra("NUMDOC", oPedido.getNumPedido());
					intent.putExtra("TIPODOC", "PD");
					intent.putExtra("CARGADOHISTORICO", true);
					intent.putExtra("TROCAR_CLIENTE", "N");
					startActivity(intent);
				}
			});
			alerta.create().show();
			return false;
		}

		public final void exibirOpcaoCompartilharPedido(final Pedido oPedido) {
			indexExportacaoSelecionada = -1;
			final String[] TIPO_EXPORTACAO = {".PDF", ".XLS"};
			// A one-element array, so the dialog listeners below can set the photo choice.
			final boolean[] comFoto = new boolean[1];
			comFoto[0] = false;


			// The photo question is asked only when product photos exist; otherwise sharing goes
			// straight to the format dialog without photos.
			if (FotosProdutoManager.obterQuantidadeFotosProdutos() != null
					&& FotosProdutoManager.obterQuantidadeFotosProdutos().size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
				builder.setTitle("Compartilhar com foto?");
				builder.setCancelable(false);
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int id) {
						comFoto[0] = true;
						gerarPDFCompartilhamento(oPedido, TIPO_EXPORTACAO, 'P', comFoto);
					}
				});
				builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						comFoto[0] = false;
						gerarPDFCompartilhamento(oPedido, TIPO_EXPORTACAO, 'P', comFoto);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				gerarPDFCompartilhamento(oPedido, TIPO_EXPORTACAO, 'P', comFoto);
			}
		}

		/*@comFoto define se deve gerar pdf com imagens de produtos*/
		public final void gerarPDFCompartilhamento(final Pedido oPedido, final String[] TIPO_EXPORTACAO, final char tipoPesquisa, final boolean[] comFoto) {
			// tipoPesquisa and the photo flag are passed unchanged to whichever export task is
			// chosen.
			AlertDialog.Builder alert = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
			alert.setTitle("Compartilhar Pedido no formato:");
			alert.setCancelable(false);
			alert.setSingleChoiceItems(TIPO_EXPORTACAO, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					indexExportacaoSelecionada = which;
				}
			});
			alert.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Index 0 exports PDF and index 1 exports XLS, matching the order of
					// TIPO_EXPORTACAO.
					switch (indexExportacaoSelecionada) {
						case 0:
							AsyncCompartilharPdfPedido sharePDF = new AsyncCompartilharPdfPedido(
									ActConsultaHistoricoPedidosListagem.this, tipoPesquisa, comFoto[0]);
							sharePDF.setLocalizarDoHistoricoDePedidos(true);
							sharePDF.execute(oPedido);
							break;
						case 1:
							AsyncCompartilharExcelPedido shareXLS = new AsyncCompartilharExcelPedido(
									ActConsultaHistoricoPedidosListagem.this, tipoPesquisa, comFoto[0]);
							shareXLS.setLocalizarDoHistoricoDePedidos(true);
							shareXLS.execute(oPedido);
							break;
						default:
							Toast.makeText(ActConsultaHistoricoPedidosListagem.this, "Nenhum Formato selecionado", Toast.LENGTH_LONG).show();
							// With no format chosen, a new dialog is shown from the same builder,
							// so the user must pick a format or cancel.
							alert.show();
							break;
					}
				}
			});
			alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					indexExportacaoSelecionada = -1;
				}
			});
			alert.show();
		}

		@Override
		public void onNextPageRequested(int page) {
		}

		@Override
		public void bindSectionHeader(View view, int position,
									  boolean displaySectionHeader) {
			// The header inside a row is shown only on the first row of a section and hidden
			// otherwise.
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				bindSectionHeaderData(view, position);
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// The pinned header shows the data of the section that holds the current top position.
			bindSectionHeaderData((LinearLayout) header, position);
		}

		public final void bindSectionHeaderData(View view, int position) {
			// Maps the position to its group index, then takes that group's header pair from
			// getSections. The totals array is read by index: 0 feeds the quantity field, 1 the
			// gross value and 2 the net value.
			Pair<Cliente, double[]> item = (Pair<Cliente, double[]>) getSections()[getSectionForPosition(position)];

			Cliente cliente = item.first;
			double[] oTotais = item.second;

			TextView ClienteCodigo = view.findViewById(R.id.ClienteCodigo);
			TextView ClienteNome = view.findViewById(R.id.ClienteNome);
			TextView ClienteQuantidade = view.findViewById(R.id.ClienteQuantidade);
			TextView ClienteValorBruto = view.findViewById(R.id.ClienteValorBruto);
			TextView ClienteValorLiquido = view.findViewById(R.id.ClienteValorLiquido);

			ClienteCodigo.setText(String.format("%,d", cliente.getCodigo()));
			ClienteNome.setText(cliente.getNome());
			// The quantity is a double, formatted with grouping and no decimals.
			ClienteQuantidade.setText(String.format("%1$,.0f", oTotais[0]));
			ClienteValorBruto.setText(App.currencyFormat.format(oTotais[1]));
			ClienteValorLiquido.setText(App.currencyFormat.format(oTotais[2]));
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range before the walk. With sizes 3 and 2, section 1
			// returns 3, and section 5 clamps to 1 and also returns 3. With no groups, the clamp
			// gives -1, the loop never runs, and the method returns 0.
			if (section < 0)
				section = 0;
			if (section >= allPedidos.size())
				section = allPedidos.size() - 1;
			int c = 0;
			for (int i = 0; i < allPedidos.size(); i++) {
				if (section == i)
					return c;
				c += allPedidos.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Uses the same running-offset walk as getItem. It returns -1 for a position outside
			// every group.
			int totalCount = 0;

			for (int i = 0; i < allPedidos.size(); i++) {
				if ((position >= totalCount)
						&& (position < (totalCount + allPedidos.get(i).second.size())))
					return i;
				totalCount += allPedidos.get(i).second.size();
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// Builds a new array of the header pairs on each call, in group order.
			Object[] objts = new Object[allPedidos.size()];

			for (int i = 0; i < allPedidos.size(); i++) {
				objts[i] = allPedidos.get(i).first;
			}
			return objts;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.consultar_historico_pedidos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch(id){
			case R.id.action_legenda:
				DialogLegendaCor dialog = DialogLegendaCor.newInstance(TIPO_LEGENDA.PEDIDO);
				dialog.show(getSupportFragmentManager(), "TAG_DIALOG_LEGENDA");
				return true;
			case R.id.action_sortOrder:
				dialogOrdenacao();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Opens the sort dialog, preset from the current fields. Confirming saves the choice and
	 * reloads through carregar, which keeps the page offset from the intent extras.
	 */
	public void dialogOrdenacao(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_historico_pedido_ordenacao);
		dialog.setTitle("Ordenação");
		dialog.setCancelable(true);

		dialog.findViewById(R.id.ordenacaoHistorico).setVisibility(View.VISIBLE);
		Button btCancelar =  dialog.findViewById(R.id.btCancelar);
		Button btConfirmar =  dialog.findViewById(R.id.btConfirmar);
		final CheckBox cbDecrescente = dialog.findViewById(R.id.cbDecrescente);

		cbDecrescente.setChecked(decrescente);

		if(tpOrdenacao == Pedidos.TPORDENACAO_NUMPED) {
			RadioButton rbNumPedido = dialog.findViewById(R.id.rbNumPedido);
			rbNumPedido.setChecked(true);
		}else {
			RadioButton rbData = dialog.findViewById(R.id.rbData);
			rbData.setChecked(true);
		}

		btConfirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton rbNumPedido = dialog.findViewById(R.id.rbNumPedido);

				// Any state other than the order-number option selects sorting by date.
				if (rbNumPedido.isChecked())
					tpOrdenacao = Pedidos.TPORDENACAO_NUMPED;
				else
					tpOrdenacao = Pedidos.TPORDENACAO_DATA;

				decrescente = cbDecrescente.isChecked();

				preferencias.add(FiltroHistoricoPedido.TIPO_ORDENACAO.getValor(), tpOrdenacao);
				preferencias.add(FiltroHistoricoPedido.ORDE_DECRESCENTE.getValor(), decrescente);
				// The preferences are committed before reloading, so a restart caused by paging
				// reads the new order.
				preferencias.commit();

				carregar();
				dialog.dismiss();
			}
		});

		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});


		dialog.show();
	}

}
