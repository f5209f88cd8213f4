/*
 * Shows the items of the current order (App.getPedido()) as a list tab inside ActPedido, filtered
 * by the code and description fields. Each reload runs AsynTaskCarregarProdutosBase in the
 * background; only the newest load's result goes to carregarAdapter, which builds ProdutoAdapter
 * and updates the item count and order totals. A listener on the order's item-change events
 * reloads the list while this tab is the activity's current fragment; bulk operations unregister
 * it and re-register it from a progress-dialog dismiss handler. Tapping a row edits it and
 * long-pressing removes it, and a discount simulator can apply one chosen discount to all items,
 * blocking reloads while it writes.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.CampanhasDesconto;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.Events.PedidoItemsChangedEventType;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.activities.ActProdutosInseridosCampanha;
import selratia.android.activities.SimuladorDeDescontoActivity;
import selratia.android.asynctask.AsyncAplicarDescontoEscalonado;
import selratia.android.dialogs.DialogItensCampanha;
import selratia.android.dialogs.DialogItensCampanhaDesconto;
import selratia.android.dialogs.DialogItensCampanhaSaborelle;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.ITabConfig;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.model.TIPO_LEGENDA;
import selratia.android.utilities.DescontoEscalonadoUtil;
import selratia.android.utilities.GenericComparator;
import selratia.android.utilities.UtilFuncoes;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

import static norvavan.android.Data.Utilities.Math.round;

public class FragPedidoProduto extends ListFragment implements ITabConfig, IReloadableFragment, DialogLegendaCor.DialogLegendaDismiss, OnDimissDialog, DialogInterface.OnDismissListener, DialogItensCampanhaDesconto.DialogCampanhaDismiss {

	/**
	 * Read from ORDENAR_PRODUTOS_DESCRICAO on every onStart; when true, each load result is sorted
	 * by description before the adapter is built.
	 */
	public boolean ordenarProdutosDescricao;
	/**
	 * Read from PERMITE_EDITAR_CAMPANHAS on every onStart; when true, tapping a campaign item
	 * opens the campaign edit dialog instead of the product dialog.
	 */
	public boolean permiteEditarCampanhas;

	/**
	 * Replaced by carregarAdapter on every completed load and null until the first one, which is
	 * why atualizarTotalizadores falls back to zero.
	 */
	public ProdutoAdapter adapterProduto;
	/**
	 * Row to reselect after a reload; tap and long-press store the row index here, and onResume
	 * resets it to 0 so a returning user starts at the top.
	 */
	public int posicao;
	/**
	 * Set by the ProdutoAdapter constructor, so it reflects the configuration at the time of the
	 * latest load.
	 */
	public boolean vExibirCodBarras = false;
	/**
	 * Non-null exactly while registered on the order; removerListenerItemsChange nulls it, and
	 * onStart and ativarListenerBluetooth only register when it is null, so two listeners are
	 * never added from those paths.
	 */
	public PedidoItemsChangedEventListener oPedidosItemsChangeListener;
    /**
     * Taken from the activity in carregarAdapter, so it stays null until a load completes; row
     * taps and campaign removal depend on it.
     */
    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;
	public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;
    /**
     * True from the simulator task's onPreExecute until its onPostExecute;
     * recarregarListaDeProdutos returns at once while it is set, so item-change events raised by
     * the discount writes do not start loads in the middle of the update.
     */
    public boolean aplicandoDescontoPeloSimulador = false;
    /**
     * Each new load task takes the next value at construction and shows its result only if this
     * counter still holds that value. Example: loads 3 and 4 start quickly one after the other;
     * when load 3 finishes the counter is 4, so load 3 only dismisses the progress dialog and load
     * 4 fills the list.
     */
    private int geracaoCarregamento = 0;

	public EditText edtCodigoPesquisa;
	public EditText edtDescricaoPesquisa;
	public ImageButton btnPesquisar;
	public TextView textViewTotalProdutos;
	public FloatingActionMenu famMenuVertical;
    public FloatingActionButton fabBotaoSimuladorDesconto;
    public TextView txvTotalPedido;

    /**
     * Request code given to startActivityForResult for the simulator; onActivityResult matches it
     * to read the chosen discount.
     */
    public final int COD_SIMULADOR_DESCONTO = 85;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound before carregarComponentes uses them; the list itself is filled later,
		// by the reload in onResume.
		View view = inflater.inflate(R.layout.pedido_produto, container, false);
		iniciarComponentes(view);
		carregarComponentes();
		return view;
	}

	public final void iniciarComponentes(View view)
    {
		edtCodigoPesquisa = (EditText) view.findViewById(R.id.edtCodigoPedidoProduto);
		edtDescricaoPesquisa = (EditText) view.findViewById(R.id.edtDescricaoPedidoProduto);
		btnPesquisar = (ImageButton) view.findViewById(R.id.btnPesquisarPedidoProduto);
		textViewTotalProdutos = (TextView) view.findViewById(R.id.textViewTotalProdutos);
		famMenuVertical = (FloatingActionMenu) view.findViewById(R.id.famMenuSuspensoPesquisa);
        fabBotaoSimuladorDesconto = (FloatingActionButton) view.findViewById(R.id.fabBotaoSimuladorDesconto);
        txvTotalPedido = (TextView) view.findViewById(R.id.txvTotalPedido);
	}

	public final void carregarComponentes(){
		edtCodigoPesquisa.setHint(getActivity().getString(R.string.label_codigo));
		edtDescricaoPesquisa.setHint(getActivity().getString(R.string.label_descricao));
        // Both totals start at zero; the real values are written when a load completes.
        txvTotalPedido.setText("R$ 0,00");

		((ActPedido) this.getActivity()).atualizarValorRodape("R$ 0,00");

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button reloads with whatever is typed in both filter fields at that
				// moment.
				recarregarListaDeProdutos();
			}
		});

        // The simulator menu is shown only when the product BLL returns at least one simulation
        // policy for the current order; this is decided once, when the view is created.
        if (new Produtos().listarPoliticasDescontoOuAcrescimoComercialParaSimulacao(App.getPedido()).size() > 0)
			famMenuVertical.setVisibility(View.VISIBLE);
		else
			famMenuVertical.setVisibility(View.GONE);

        fabBotaoSimuladorDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating menu is collapsed first so it is not left open behind the simulator
                // screen.
                famMenuVertical.close(true);
                abrirSugestaoDeDescontoSimulador();
            }
        });
	}

    /**
     * Needs at least one listed item. If some item already carries a simulator discount,
     * utilizandoDescontoSimulador shows a warning and returns true, and the simulator is opened
     * only later, after the user confirms and removerDescontoSimuladorDosProdutos(true) finishes
     * and calls back here.
     */
    public final void abrirSugestaoDeDescontoSimulador() {

        if (adapterProduto.getCount() > 0) {
            if (utilizandoDescontoSimulador()) {
                return;
            }

            Intent intent = new Intent(getContext(), SimuladorDeDescontoActivity.class);
            startActivityForResult(intent, COD_SIMULADOR_DESCONTO);
            // The flag on App is set when leaving for the simulator and cleared when there is
            // nothing to simulate.
            App.naoRecarregarDadosAoVoltar = true;
        }
        else {
            Toast.makeText(getContext(), "Nenhum produto cadastrado no pedido", Toast.LENGTH_SHORT).show();
            App.naoRecarregarDadosAoVoltar = false;
        }
    }

    @Override
	public void onStart() {
		super.onStart();
		// Options are requested on every start; onCreateOptionsMenu then trims the shared menu for
		// this tab.
		this.setHasOptionsMenu(true);

		oPedidoManipulacaoUtilities = ((ActPedido) getActivity())
				.getUtilitiesManipulacaoPedido();
		// Utilities come from the hosting ActPedido, so this fragment only works inside that
		// activity.
		oPedidoManipulacaoUtilities.carregarAlertasInicial();
        ordenarProdutosDescricao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_PRODUTOS_DESCRICAO", false);
        permiteEditarCampanhas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_EDITAR_CAMPANHAS", false);

		// Registration is skipped when a listener is already held, so repeated starts without a
		// stop do not register a second one.
		if (this.oPedidosItemsChangeListener == null) {
			ativarListenerItemsChange();
		}
	}

	@Override
	public void onStop() {
		// Unregistration errors are logged instead of thrown, so super.onStop always runs.
		if (this.oPedidosItemsChangeListener != null) {
			try {
				removerListenerItemsChange();
			} catch (Exception e) {
				Log.w("SelraTia", "Erro ao remover o listener de pedidosItemsChanged", e);
			}
		}
		super.onStop();
	}

	/**
	 * Events may arrive off the main thread, so the handler posts its work to the UI thread before
	 * touching views.
	 */
	public final void ativarListenerItemsChange() {
		this.oPedidosItemsChangeListener =
				new PedidoItemsChangedEventListener()
				{

					@Override
					public void pedidoItemsChangedOccurred(final PedidoItemsChangedEvent evt)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
                                // Events are ignored while another tab is current; onResume and
                                // reload refresh the list when the user comes back.
                                if (evt != null && fragmentEstaVisivel()) {
                                    // A complete refresh carries the item list and is shown
                                    // directly without a new query; any other operation triggers a
                                    // full reload with the current filters, but only once an
                                    // adapter exists.
                                    if (evt.getOperation() == PedidoItemsChangedEventType.COMPLETE_REFRESH) {
                                        carregarAdapter(evt.getItems());
                                    } else if (adapterProduto != null) {
                                        recarregarListaDeProdutos();
                                    }
                                }
							}
						});
					}

				};

		// The listener is attached to whichever order App holds at this moment.
		App.getPedido().addPedidoItemsChangedListener(oPedidosItemsChangeListener);
	}

	public final void removerListenerItemsChange() {
		// The field is cleared even when there is no order, so the next ativarListenerItemsChange
		// registers a fresh listener.
		if (App.getPedido() != null) {
			App.getPedido().removeItemsChangedListener(this.oPedidosItemsChangeListener);
		}
		this.oPedidosItemsChangeListener = null;
	}

	public final void carregarAdapter(ArrayList<ProdutoBase> pProdutos)
	{
		// Does nothing when the fragment is detached or the load returned null, leaving the
		// previous list on screen.
		if (getActivity() != null && pProdutos != null)
		{
			adapterProduto = new ProdutoAdapter(getActivity(), R.layout.adapter_pedido_tabela, pProdutos);
            oPedidoProdutosUtilities = ((ActPedido) getActivity())
                    .getUtilitiesPedidoProdutos();
			setListAdapter(adapterProduto);

			// Restaura item selecionado
			if (posicao <= pProdutos.size())
				getListView().setSelection(posicao);
			
			// Counts are refreshed from the new adapter.
			atualizarTotalizadores();
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();

		// Re-registers the change listener if a Bluetooth connection exists and none is
		// registered.
		ativarListenerBluetooth();
		this.posicao = 0;
		// Every resume reloads the list with the current filter text.
		recarregarListaDeProdutos();
	}

	public final void atualizarTotalizadores() {
		// The item count goes both to the activity footer and to this tab's own label, and is zero
		// when no load has completed yet.
		if (adapterProduto != null) {	
			((ActPedido) this.getActivity()).atualizarQuantidadeRodape(String.valueOf(adapterProduto.getCount()));
			textViewTotalProdutos.setText(String.valueOf(adapterProduto.getCount()));
		} else {
			((ActPedido) this.getActivity()).atualizarQuantidadeRodape("0");
			textViewTotalProdutos.setText("0");
		}

	}

	/**
	 * Three cases, checked in order: an item of a kit removes the whole kit, an item of a discount
	 * campaign removes the whole campaign, and any other item is removed alone. Each case asks for
	 * confirmation first; the kit and campaign cases run in a background thread behind a progress
	 * dialog.
	 */
	public void removerItemDoPedido(final ProdutoBase pItemPedido) {
		CampanhasDesconto oCampanhasDesconto;
		boolean utilizandoDescontoSimulador;

		// A null kit code and zero both mean the item is not part of a kit.
		if (pItemPedido.getCodigoKit() != null && pItemPedido.getCodigoKit() > 0) {
			oCampanhasDesconto = new CampanhasDesconto();
			oCampanhasDesconto.obterCampanha(pItemPedido.getCodigoCampanhaDesconto());
			oCampanhasDesconto.Dispose();
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					this.getActivity());
			alertDialog
					.setMessage(
							this.getResources()
									.getString(
											selratia.android.R.string.alerta_exclusao_item_kit,
											pItemPedido.getCodigoKit()))
					.setCancelable(false)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setNegativeButton("Não", null)
					.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Bulk removal pattern: show the progress dialog, hand
									// App.setOnDismiss a handler that re-registers the change
									// listener and refreshes the adapter and the activity (its
									// exceptions are swallowed), then unregister the listener so
									// the many item changes made by the removal do not each start
									// a reload.
									App.ProgressDialogShow(getActivity(),
											"Aguarde.\nExcluíndo itens e recalculando itens envolvidos.");
									App.setOnDismiss(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											ativarListenerItemsChange();
											adapterProduto.notifyDataSetChanged();
											try
											{
												((ActPedido) getActivity()).notifyDataChanged();
											}
											catch (Exception ex)
											{
											}
										}
									}, getActivity());

									removerListenerItemsChange();

									// The kit removal and total recalculation run off the UI
									// thread; the reload is posted back to the UI thread before
									// the progress dialog is dismissed.
									new Thread() {
										public void run() {
											Pedidos oPedidos = new Pedidos();
											oPedidos.removerItensKitAberto(
													App.getPedido(),
													pItemPedido.getCodigoKit());
											// Totals are recalculated after the kit items are
											// gone, so they exclude the removed items.
											oPedidos.calcularTotalizadoresPedido(App.getPedido());
											oPedidos.Dispose();

											getActivity()
													.runOnUiThread(
															new Runnable() {

																@Override
																public void run() {
																	recarregarListaDeProdutos();
																}
															});

											App.ProgressDialogDismiss(getActivity());
										}
									}.start();
								}
							}).setTitle("Confirmação");

			alertDialog.create().show();
		} else if (pItemPedido.getCodigoCampanhaDesconto() > 0) {
			oCampanhasDesconto = new CampanhasDesconto();
			CampanhaDesconto oCampanha = oCampanhasDesconto.obterCampanha(pItemPedido.getCodigoCampanhaDesconto());
			oCampanhasDesconto.Dispose();
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					this.getActivity());
			alertDialog
					.setMessage(
							this.getResources()
									.getString(
											selratia.android.R.string.alerta_exclusao_item_campanha,
											oCampanha.getCodigo(),
											oCampanha.getDescricao()))
					.setCancelable(false)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setNegativeButton("Não", null)
					.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									App.ProgressDialogShow(
											getActivity(),
											"Aguarde.\nExcluíndo itens da campanha e recalculando itens envolvidos.");
									App.setOnDismiss(
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {
													ativarListenerItemsChange();
													adapterProduto
															.notifyDataSetChanged();
													try
													{
														((ActPedido) getActivity()).notifyDataChanged();
													}
													catch (Exception ex)
													{
													}
												}
											}, getActivity());

									// The change listener is unregistered for the bulk removal, as
									// in the kit case.
									removerListenerItemsChange();

									new Thread() {
										public void run() {
											Pedidos oPedidos = new Pedidos();
											oPedidos.removerItensCampanha(
													App.getPedido(),
													pItemPedido.getCodigoCampanhaDesconto());
											// The campaign is recalculated after its items are
											// removed and before the order totals, so the totals
											// see the recalculated items.
											oPedidoProdutosUtilities.recalcularCampanha();
											oPedidos.calcularTotalizadoresPedido(App.getPedido());
											oPedidos.Dispose();

											getActivity()
													.runOnUiThread(
															new Runnable() {

																@Override
																public void run() {
																	recarregarListaDeProdutos();
																}
															});

											App.ProgressDialogDismiss(getActivity());
										}
									}.start();
								}
							}).setTitle("Confirmação");
			alertDialog.create().show();
		} else {
			// Returns without any dialog when the pre-order check refuses the removal.
			if (!UtilitiesPedidoProdutos.podeExcluirProdutoCasoSejaPrePedido(this.getActivity(), pItemPedido.getCodigo())) {
				return;
			}

			// Checked before the dialog is built, so the warning text and the later discount
			// removal both follow the state at that moment.
			utilizandoDescontoSimulador = App.getPedido().temProdutosUtilizandoSimulador();

			String mensagem;
			if (utilizandoDescontoSimulador) {
				mensagem = "Deseja excluir o produto selecionado?\nTodos os descontos de Simulador serão removidos";
			} else {
				mensagem = "Deseja excluir o produto selecionado?";
			}

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
			alertDialog
					.setMessage(mensagem)
					.setCancelable(false)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setNegativeButton("Não", null)
					.setPositiveButton("Sim",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// A single item is removed synchronously on the UI thread,
									// without the progress dialog or listener handling used for
									// kits and campaigns.
									Pedidos oPedidos = new Pedidos();
									oPedidos.removerItemPedido(App.getPedido(), pItemPedido);
									oPedidos.Dispose();

									if (utilizandoDescontoSimulador) {
										// false means the simulator screen is not reopened after
										// the discounts are removed; that only happens on the path
										// started from the simulator button. The list is reloaded
										// once the removal finishes.
										removerDescontoSimuladorDosProdutos(false);
									} else {
										// Without simulator discounts the list is reloaded right
										// away.
										recarregarListaDeProdutos();
									}
								}
							}).setTitle("Confirmação");
			alertDialog.create().show();
		}

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 with an OK result updates the pickup branch.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			oPedidoProdutosUtilities.atualizarFilialRetira();
		}
        else if (requestCode == 50 && oPedidoManipulacaoUtilities
                .isGpsRequired()) {
            // Request 50 resumes the interrupted GPS step only when GPS is required and its use is
            // not blocked.
            if (!oPedidoManipulacaoUtilities.isBloqueiaUsoGPS())
                oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
        }

        // Checked on its own, outside the chain above; only an OK result from the simulator
        // applies a discount.
        if (resultCode == Activity.RESULT_OK && requestCode == COD_SIMULADOR_DESCONTO) {

            // The simulator returns its choice under the DESCONTO_SELECIONADO extra.
            DescontoOuAcrescimoComercial oDesconto = (DescontoOuAcrescimoComercial)data.getSerializableExtra("DESCONTO_SELECIONADO");
            executarUtilizacaoSimuladorDeDesconto(oDesconto);
        }

	}

    /**
     * Applies one simulator discount to every qualifying item of the current order in a background
     * task, showing each product as it is validated, and reloads the list at the end.
     */
    public final void executarUtilizacaoSimuladorDeDesconto(DescontoOuAcrescimoComercial desconto) {
        final class ExecutarUtilizacaoDescontoAsyncTask extends AsyncTask<DescontoOuAcrescimoComercial, String, Void> {

            public ProgressDialog mProgressDialog;
            public Context mContexto;
            public HashMap<String, Boolean> parametros;

            public ExecutarUtilizacaoDescontoAsyncTask(Context contexto) {

                mProgressDialog = new ProgressDialog(contexto);
                mContexto = contexto;
                parametros = new HashMap<>();
            }

            @Override
            public void onPreExecute() {
                 this.mProgressDialog.setIcon(R.drawable.ic_informacao);
                 this.mProgressDialog.setTitle("Aplicando Desconto");
                 this.mProgressDialog.setMessage("Aguarde...");
                 this.mProgressDialog.setCancelable(false);
                 // The dialog cannot be cancelled, so the user waits until every item has been
                 // processed.
                 this.mProgressDialog.show();

                parametros.put("MANTER_DESCONTO", true);
                parametros.put("MANTER_QUANTIDADE", true);
                // Set on the UI thread before the background work starts, so reloads triggered by
                // the discount writes return early.
                aplicandoDescontoPeloSimulador = true;
            }

            @Override
            public void onProgressUpdate(String... messagem) {
                mProgressDialog.setMessage("Validando produto: " + messagem[0]);
            }

            @Override
            public Void doInBackground(DescontoOuAcrescimoComercial... params) {

                DescontoOuAcrescimoComercial desconto = params[0];
                Pedido pedido = App.getPedido();
                Pedidos pedidos = new Pedidos();
                Produtos produtos = new Produtos();
                ArrayList<ProdutoBase> listaProdutosPedido = new ArrayList<>();
                // The loop walks a separate list filled from the order's items, not the order's
                // own list, which the discount writes may change.
                listaProdutosPedido.addAll(pedido.getListProdutoBase());

                // Controle a prioridade do desconto ou acréscimo comercial.
                // Caso a configuração não aceite desconto / acréscimo comercial e para um produto ele esteja como fixo,
                // não será atualizado o valor do desconto.
                boolean aplicaDescontoAcrescimoFixo = (pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo());

                // Validar os produtos um por um.
                for (ProdutoBase itemProduto : listaProdutosPedido) {

                    // Pedido com política fixa em produto.
                    boolean atualizarDescontoAcrescimo = !(aplicaDescontoAcrescimoFixo == false && itemProduto.isPoliticaPrecoFixo());

                    try {
                        publishProgress(itemProduto.getCodigo() + " - " + itemProduto.getDescricao());
                        Produto produtoAtual = pedidos.obterProdutoPedido(pedido, itemProduto, false);

                        // An item is changed only when it falls inside the discount's restriction
                        // and its discount may be updated.
                        if (desconto.produtoDentroDaRestricao(produtoAtual) && atualizarDescontoAcrescimo) {
                            // Ajustar o desconto.
                            if ((produtoAtual.getPercDescontoInformado() * 100) < desconto.getValorDescontoInformadoNoSimulador()) {
                                // Reached only when the item's informed discount, a fraction
                                // multiplied by 100, is below the simulator percentage: 0.05 gives
                                // 5, below a simulator value of 8, so the item is raised to it,
                                // while 0.10 gives 10 and is kept. Items never lose discount in
                                // this loop. The separate Pedidos is disposed in finally even if
                                // the change throws.
                                Pedidos pedidosUtilizandoSimulador = new Pedidos();
                                try {
                                    pedidosUtilizandoSimulador.alterarPercentuaSimuladorlDesconto(produtoAtual, itemProduto, desconto);
                                } finally {
                                    pedidosUtilizandoSimulador.Dispose();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure on one item is logged and the loop moves on to the next item.
                        Log.e("ERRO INSERIR SIMULADOR", ex.getMessage());
                    }
                }

                pedidos.Dispose();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The flag is cleared before the reload; otherwise recarregarListaDeProdutos would
                // return without loading.
                aplicandoDescontoPeloSimulador = false;
                this.mProgressDialog.dismiss();
                recarregarListaDeProdutos();
            }
        }

        // Runs on AsyncTask's default serial executor, while list loads use the thread pool.
        new ExecutarUtilizacaoDescontoAsyncTask(this.getContext()).execute(desconto);
    }

    @Override
	public void reload() {
		// Re-registers the change listener if a Bluetooth connection exists and none is
		// registered.
		ativarListenerBluetooth();

		this.recarregarListaDeProdutos();

	}

	public void recarregarListaDeProdutos() {

        // Skipped while the simulator discount is being applied; that task reloads when it
        // finishes.
        if (aplicandoDescontoPeloSimulador) {
            return;
        }

		// Guards calls that happen before the views are bound.
		if (edtCodigoPesquisa == null || edtDescricaoPesquisa.getText() == null) {
			return;
		}
		// The code filter is converted with UtilFuncoes.toInt, and the description is passed
		// exactly as typed.
		int codigoProduto = UtilFuncoes.toInt(edtCodigoPesquisa.getText()
				.toString());
		String descricaoProduto = edtDescricaoPesquisa.getText().toString();
		
		// Uses the thread pool so a load does not wait behind other AsyncTasks queued on the
		// serial executor.
		new AsynTaskCarregarProdutosBase(codigoProduto, descricaoProduto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class AsynTaskCarregarProdutosBase extends AsyncTask<Void, Void, ArrayList<ProdutoBase>> {

		public int codigoProdutoFiltro;
		public String descricaoProdutoFiltro;
		/**
		 * The generation is taken when the task is constructed, so a task created later always has
		 * a higher value.
		 */
		private final int geracao = ++geracaoCarregamento;
		
		public AsynTaskCarregarProdutosBase(int codigoProduto, String descricaoProduto){
			this.codigoProdutoFiltro = codigoProduto;
			this.descricaoProdutoFiltro = descricaoProduto;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			// The progress dialog is shown only while attached.
			if(getActivity() != null)
				App.ProgressDialogShow(getActivity(), "Aguarde.\nCarregando produtos....");
		}
		
		@Override
		public ArrayList<ProdutoBase> doInBackground(Void... params) {
			Pedidos oPedidos = new Pedidos();
			// Pedidos applies both filters to the current order's items and returns them as
			// ProdutoBase rows.
			ArrayList<ProdutoBase> pListaProdutos = oPedidos.getPreencherListaProdutoBasePedido(App.getPedido(), codigoProdutoFiltro, descricaoProdutoFiltro);		
			oPedidos.Dispose();
			
			return pListaProdutos; 
		}
		
		@Override
		public void onPostExecute(ArrayList<ProdutoBase> result) {
			super.onPostExecute(result);
			
			// A newer load was started after this one; its result is the one shown.
			if (geracao != geracaoCarregamento) {
				// A superseded load still dismisses the progress dialog it may have opened.
				if(getActivity() != null) App.ProgressDialogDismiss(getActivity());
				return;
			}
			
			// When configured, the list is sorted by its descricao property before display.
			if(ordenarProdutosDescricao) Collections.sort(result, new GenericComparator(true, "descricao"));
			
			carregarAdapter(result);
			if(getActivity() != null) App.ProgressDialogDismiss(getActivity());


			// The tab shows the order total with reductions, while the activity footer shows
			// getValorTotal. Both use "%.2f" in the default locale, so 1234.5 shows as "R$
			// 1234.50" or "R$ 1234,50" without thousands grouping.
			txvTotalPedido.setText(String.format("R$ %.2f", App.getPedido().getValorTotalReducoes()));
			if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_REPASSE_MED_ANIMAL", false))
				txvTotalPedido.setText(String.format("R$ %.2f", App.getPedido().getValorTotalReducoes()));

            ((ActPedido) FragPedidoProduto.this.getActivity()).atualizarValorRodape(String.format("R$ %.2f", App.getPedido().getValorTotal()));
		}
	}

	@Override
	public void callbackDialogLegenda() {
		// Redraws the rows so that legend colours read in getView are applied again.
		adapterProduto.notifyDataSetChanged();
	}

	@Override
	public void OnDimissDialog() {
		// Re-registers the change listener if a Bluetooth connection exists, then reloads.
		ativarListenerBluetooth();
		this.recarregarListaDeProdutos();
	}

	public class ProdutoAdapter extends ArrayAdapterMaxima<ProdutoBase> {
		public ProdutoAdapter(Context context, int textViewResourceId,
				List<ProdutoBase> objects) {
			super(context, textViewResourceId, objects);
			
			// The barcode column is shown only when the configuration value equals "S"; any other
			// value, or the default "N", hides it.
			vExibirCodBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia , "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
		}

		@Override
		public void notifyDataSetChanged() {
			// Counts are refreshed before every redraw; an exception from the base redraw is
			// printed and not thrown.
			atualizarTotalizadores();
			try {
				super.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The decimal separator is forced to '.' whatever the locale. The default pattern keeps at
		 * least two decimals, so 3.0 gives "3.00" and 2.5 gives "2.50". With FORMATAR_QTD_INTEIRO
		 * the value first passes through UtilFuncoes.formataQuantidadeParaInteiro, and the second
		 * pattern drops trailing zeros, so 3.0 gives "3" and 2.5 gives "2.5". The configuration is
		 * read on every call, once for each row drawn.
		 */
		public final String formataQuantidade(double quantidade){
			boolean formatarInteiro;
			DecimalFormatSymbols currencySymbols = new DecimalFormatSymbols(
					Locale.getDefault());
			currencySymbols.setDecimalSeparator('.');
			formatarInteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORMATAR_QTD_INTEIRO", false);
			DecimalFormat formatter = new DecimalFormat("#0.00##########",
					currencySymbols);
			String strQuantidade = Double.toString(quantidade);
			
			if (formatarInteiro) {
				strQuantidade = UtilFuncoes.formataQuantidadeParaInteiro(strQuantidade);
				formatter.applyPattern("##.############");
			}
			
			double quantidadeFormatada = Double.parseDouble(strQuantidade);
			return formatter.format(quantidadeFormatada);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled row views are reused; a new one is inflated only when none is offered.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) FragPedidoProduto.this.getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.adapter_pedido_produto, null);

			}
			int indice = position;
			// A position past the end of the items falls back to the first item instead of
			// throwing.
			if(position >= items.size()){
				indice = 0;
			}
			
			final ProdutoBase oProduto = items.get(indice);
			TextView txtCodigo = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtCodigo);
			TextView txtDescricao = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtDescricao);
			TextView txtEmbalagem = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtEmbalagem);
			TextView txtPrecoVenda = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtPrecoVenda);
			TextView txtPrecoTabela = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtPrecoTabela);
			TextView txtQuantidade = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtQuantidade);
			TextView txtPercDesconto = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtPercDesconto);
			TextView txtTotal = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtTotal);
			TextView txtBonificacao = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtBonificacao);
			TextView txtCodigoBarras = (TextView) view.findViewById(R.id.adapter_pedido_produto_txtCodigoBarras);
			TextView textViewLabelQtd = (TextView) view.findViewById(R.id.adapter_pedido_produto_labelQtd);
			TextView textViewLabelPreco = (TextView) view.findViewById(R.id.adapter_pedido_produto_labelPreco);
			TextView textViewLabelTotal = (TextView) view.findViewById(R.id.adapter_pedido_produto_labelTotal);
			TextView textViewLabelPercDesconto = (TextView) view.findViewById(R.id.adapter_pedido_produto_labelPercDesconto);
			TextView textViewLabelPrecoTabela = (TextView) view.findViewById(R.id.adapter_pedido_produto_labelPrecoTabela);
			LinearLayout adapter_pedido_produto_linearLayoutCodigoBarras = (LinearLayout) view.findViewById(R.id.adapter_pedido_produto_linearLayoutCodigoBarras);
			LinearLayout layout_item_bnf = (LinearLayout) view.findViewById(R.id.layout_item_bnf);

			// The bonus column is hidden for sale-type code 5. Otherwise it is shown when the
			// order configuration allows bonus items and hidden when it does not.
			if (layout_item_bnf != null) {
				if (App.getPedido() != null &&
						App.getPedido().getTipoVenda() != null &&
						App.getPedido().getTipoVenda().getCodigo() == 5) {

					layout_item_bnf.setVisibility(View.GONE);

				} else if (App.getPedido() != null &&
						App.getPedido().getTipoVenda() != null &&
						App.getPedido().getConfiguracoes().isPermiteItemBnfTv1()) {

					layout_item_bnf.setVisibility(View.VISIBLE);

					if (txtBonificacao != null) {
						// A positive bonus value shows "SIM" in blue, and anything else shows
						// "NÃO" in black.
						if (oProduto.getPBonific() > 0) {
							txtBonificacao.setText("SIM");
							txtBonificacao.setTextColor(Color.BLUE);
						} else {
							txtBonificacao.setTextColor(Color.BLACK);
							txtBonificacao.setText("NÃO");
						}
					}

				} else {

					layout_item_bnf.setVisibility(View.GONE);
				}
			}

			// Campaign items take the colour of legend entry 20. Items with no available stock are
			// red unless the order is a broker order, and the rest are black. Every branch sets a
			// colour, so a recycled row never keeps the previous item's colour.
			if (App.getPedido() != null) {
				if (oProduto.getCodigoCampanhaDesconto() > 0) {
					txtCodigo.setTextColor(Color.parseColor(App.getObjetoLegenda(20).getCorHexadecimal()));
					txtDescricao.setTextColor(Color.parseColor(App.getObjetoLegenda(20).getCorHexadecimal()));
				}
				else if ((oProduto.getEstoqueDisponivel() <= 0
						&& !App.getPedido().isBroker())) {
                    txtCodigo.setTextColor(Color.RED);
                    txtDescricao.setTextColor(Color.RED);
				}
				else {
                    txtCodigo.setTextColor(getResources().getColor(android.R.color.black));
                    txtDescricao.setTextColor(getResources().getColor(android.R.color.black));
				}
			}


			
			// "%,d" groups thousands using the default locale, so 12345 shows as "12,345" or
			// "12.345".
			if(txtCodigo != null) txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
			if(txtDescricao != null) txtDescricao.setText(oProduto.getDescricao());
			if(txtEmbalagem != null) txtEmbalagem.setText(oProduto.getEmbalagem());
			if(txtPrecoTabela != null) txtPrecoTabela.setText(App.currencyFormat.format(oProduto.getPrecoTabelaReducoes()));
			// The sale price is rounded to two places, halves away from zero, before currency
			// formatting: 10.125 becomes 10.13.
			if(txtPrecoVenda != null) txtPrecoVenda.setText(App.currencyFormat.format(round(oProduto.getPrecoVendaReducoes(), 2, MidpointRounding.AWAY_FROM_ZERO)));
			
			double percDesconto;
			// With MOSTRAR_PERCDESC_SEMIMPOSTO every row shows the order-level percentage instead
			// of the item's own. Either fraction is multiplied by 100 and rounded, so 0.0725 shows
			// as "7.25% ".
			if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"MOSTRAR_PERCDESC_SEMIMPOSTO", false)){
				 percDesconto = round(App.getPedido()
						.getPercDC() * 100, 2, MidpointRounding.AWAY_FROM_ZERO);
			}else{
				 percDesconto = round(oProduto.getPercDesconto()
						* 100, 2, MidpointRounding.AWAY_FROM_ZERO);
			}
			
			if(txtPercDesconto != null) txtPercDesconto.setText(String.format("%.2f%% ", percDesconto));
			
			if (txtQuantidade != null) {
				// When configured, the quantity is shown in packages: 24 units with a packing
				// factor of 12 show as "2.00".
				if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_QUANTIDADE_SEM_FATOR_EMBALAGEM", false))
				{
					txtQuantidade.setText(formataQuantidade(oProduto.getQuantidade()/oProduto.getFatorEmbalagem()));
				}
				else
				{
					txtQuantidade.setText(formataQuantidade(oProduto.getQuantidade()));
				}
			}
			
			// The row total is quantity times the reduced sale price, rounded to two places: 3 ×
			// 10.125 = 30.375, shown as 30.38.
			if(txtTotal != null) txtTotal.setText(App.currencyFormat.format(round(
							oProduto.getQuantidade()
							* oProduto.getPrecoVendaReducoes(), 2, MidpointRounding.AWAY_FROM_ZERO)));
			
			// The barcode layout is shown or hidden on every bind, because recycled rows may carry
			// the other state.
			if (vExibirCodBarras) {
				adapter_pedido_produto_linearLayoutCodigoBarras
						.setVisibility(View.VISIBLE);

				if (txtCodigoBarras != null)
					txtCodigoBarras.setText(String.valueOf(oProduto
							.getCodigoBarras()));
			} else {
				adapter_pedido_produto_linearLayoutCodigoBarras
						.setVisibility(View.GONE);
			}
			
			// Tap precedence: items of an already added SQP campaign and kit items can only be
			// viewed with a warning. Campaign items open the campaign dialog when editing
			// campaigns is allowed. Everything else opens the product dialog after storing the
			// row, so the reload that follows reselects it.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					if(oProduto.isCampanhaSQP()){
						AlertDialog.Builder builder = new AlertDialog.Builder(FragPedidoProduto.this.getActivity());
						builder.setTitle(getString(R.string.label_atencao));
						builder.setMessage("Não é possível editar itens de uma campanha já incluída. Para prosseguir com a edição desse item é necessário excluir a campanha e adicioná-la novamente.");
						builder.setCancelable(false);
						builder.setIconAttribute(android.R.attr.alertDialogIcon);
						builder.setNeutralButton("OK", null);
						builder.show();
					} else if(oProduto.getCodigoKit() != null && oProduto.getCodigoKit() > 0){
						AlertDialog.Builder builder = new AlertDialog.Builder(FragPedidoProduto.this.getActivity());
						builder.setTitle(getString(R.string.label_atencao));
						builder.setMessage(FragPedidoProduto.this.getActivity().getResources().getString(R.string.alerta_editar_item_kit_open, oProduto.getCodigoKit(), oProduto.getCodigoKit()));
						builder.setCancelable(false);
						builder.setIconAttribute(android.R.attr.alertDialogIcon);
						builder.setNeutralButton("OK", null);
						builder.show();
					} else if (permiteEditarCampanhas && oProduto.getCodigoCampanhaDesconto() > 0) {
						editarProdutoCampanha(oProduto.getCodigoCampanhaDesconto());
					} else {
						posicao = position;
						oPedidoProdutosUtilities.abrirDialogAdicionarProduto(
								oProduto.getCodigo(), oProduto.getCodigoBarras(), oProduto.getSequencia(), true, false, FragPedidoProduto.this, null, true, null);
					}
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// The row is stored before removal so the list can return near it after
					// reloading.
					posicao = position;
					removerItemDoPedido(oProduto);
					return true;
				}
			});

			// Warranty orders hide the packing, price, discount, bonus, quantity label and total
			// views of the row.
			if(App.getPedido() != null && App.getPedido().isPedidoGarantia()){
				txtEmbalagem.setVisibility(View.GONE);
				txtPrecoVenda.setVisibility(View.GONE);
				txtPrecoTabela.setVisibility(View.GONE);
				textViewLabelPrecoTabela.setVisibility(View.GONE);
				txtPercDesconto.setVisibility(View.GONE);
				txtBonificacao.setVisibility(View.GONE);
				textViewLabelQtd.setVisibility(View.GONE);
				textViewLabelPreco.setVisibility(View.GONE);
				textViewLabelPercDesconto.setVisibility(View.GONE);
				txtTotal.setVisibility(View.GONE);
				textViewLabelTotal.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * TELA_3306_ANTERIOR chooses between two campaign dialogs; both receive the campaign and
	 * Editando=true, target this fragment with request 1, and use the same tag. The BLL is
	 * disposed in finally even if loading or showing the dialog throws.
	 */
	public void editarProdutoCampanha(int codigoCampanha){
		CampanhasDesconto oCampanhasDesconto = new CampanhasDesconto();
		try{
			CampanhaDesconto oCampanha = oCampanhasDesconto.obterCampanha(codigoCampanha);
		if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "TELA_3306_ANTERIOR", false)) {
	        	DialogItensCampanhaSaborelle dialog = new DialogItensCampanhaSaborelle();
        		Bundle args = new Bundle();
        		args.putSerializable("CampanhaDesconto", oCampanha);
        		args.putBoolean("Editando", true);
        		dialog.setArguments(args);
        		dialog.setTargetFragment(this, 1);
        		dialog.show(getFragmentManager(), "DialogItensCampanha");
            } else {
        		DialogItensCampanha dialog = new DialogItensCampanha();
        		Bundle args = new Bundle();
        		args.putSerializable("CampanhaDesconto", oCampanha);
        		args.putBoolean("Editando", true);
        		dialog.setArguments(args);
        		dialog.setTargetFragment(this, 1);
        		dialog.show(getFragmentManager(), "DialogItensCampanha");
            }
		} finally{
			oCampanhasDesconto.Dispose();
		}
	}

	/**
	 * Registers the change listener only when the activity's Bluetooth helper reports a connection
	 * and no listener is held; any exception here is ignored.
	 */
	public void ativarListenerBluetooth(){
		try {
			if (this.getActivity() != null && ((ActPedido) this.getActivity()).getMaxBluetooth() != null) {
				if (((ActPedido) this.getActivity()).getMaxBluetooth().isConectado()
						&& this.oPedidosItemsChangeListener == null) {
					ativarListenerItemsChange();
				}
			}
		} catch (Exception e) {}

	}


	/**
	 * Compares the activity's current fragment with this class; the item-change handler uses it to
	 * ignore events while another tab is shown.
	 */
	public boolean fragmentEstaVisivel() {
		return (((ActPedido) this.getActivity()).obterFragmentAtual() instanceof FragPedidoProduto);
	}

	@Override
	public String getTabName() {
		return "Produtos";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the shared product-listing menu.
		inflater.inflate(R.menu.produto_listagem, menu);
		// The product list's own items of the shared menu are not handled by this tab.
		menu.removeItem(R.id.boxitens);
		menu.removeItem(R.id.strategies);
		menu.removeItem(R.id.menu_abrir_tabela_legenda);
		// Tiered discount is offered only when INSERIR_PROD_GRADE is enabled.
		if(!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INSERIR_PROD_GRADE", false))
			menu.removeItem(R.id.menu_aplicar_escalonamento);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_listagem_legenda:
			// The legend dialog targets this fragment, which implements
			// DialogLegendaCor.DialogLegendaDismiss.
			DialogLegendaCor legenda = DialogLegendaCor.newInstance(TIPO_LEGENDA.ITENS);
			legenda.setTargetFragment(this, 1);
			legenda.show(getFragmentManager(), "TAG_DIALOG_LEGENDA");
			return true;
		case R.id.menu_selecionar_item:
			// Opens the list of products inserted by campaign in a separate activity, without
			// waiting for a result.
			Intent intent = new Intent(getActivity(), ActProdutosInseridosCampanha.class);
			startActivity(intent);
			return true;
		case R.id.menu_aplicar_escalonamento:
			aplicarEscalonamento();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Asks for confirmation, then applies the tiered discount through DescontoEscalonadoUtil,
	 * following the same progress-dialog and listener pattern as the bulk removals.
	 */
	public final void aplicarEscalonamento() {
		final DescontoEscalonadoUtil descontoEscalonadoUtil = new DescontoEscalonadoUtil();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.aplicar_desconto_escalonado_deseja_aplicar_title));
		builder.setMessage(getString(R.string.aplicar_desconto_escalonado_deseja_aplicar_message));
		builder.setCancelable(false);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setNegativeButton("Não", null);
		builder.setPositiveButton("Sim",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						App.ProgressDialogShow(
								getActivity(),
								"Aplicando desconto escalonado por favor aguarde...");
						App.setOnDismiss(
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialog) {
										ativarListenerItemsChange();
										adapterProduto
												.notifyDataSetChanged();
										try
										{
											((ActPedido) getActivity()).notifyDataChanged();
										}
										catch (Exception ex)
										{
										}
									}
								}, getActivity());

						// Unregistered before the asynchronous apply, so item changes made while
						// applying do not start reloads; the dismiss handler above re-registers
						// it.
						removerListenerItemsChange();
						descontoEscalonadoUtil.aplicarDescontoEscalonado(new AsyncAplicarDescontoEscalonado.AplicarDescontoEscalonadoCallback() {
							@Override
							public void descontoEscalonadoAplicado() {
								// On success the list is reloaded before the progress dialog is
								// dismissed.
								recarregarListaDeProdutos();
								App.ProgressDialogDismiss(getActivity());
							}

							@Override
							public void erroAplicarDescontoEscalonado() {
								// On failure only the dialog is dismissed and an error is shown;
								// the list is not reloaded.
								App.ProgressDialogDismiss(getActivity());
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getActivity());
                                builder.setTitle(getString(R.string.desconto_escalonado));
                                builder.setMessage(getString(R.string.desconto_escalonado_erro_ao_processar));
                                builder.setNeutralButton(
                                        getString(R.string.ok),
                                        null);
                                builder.create();
                                builder.show();
							}
						});
					}
				})
				.setTitle("Confirmação");
		builder.create();
		builder.show();
	}

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Any dialog this fragment listens to reloads the list when it is dismissed.
        reload();
    }

    @Override
    public void callbackDialogCampanha() {
        reload();
    }

    /**
     * Returns true when any item carries a simulator discount, after showing a warning that does
     * not block. "Ok" removes all such discounts and then reopens the simulator; "Cancelar" leaves
     * everything as it is. The caller must stop on true, because the decision happens later in the
     * dialog.
     */
    public final boolean utilizandoDescontoSimulador() {

        boolean utilizandoDescontoSimulador = App.getPedido().temProdutosUtilizandoSimulador();

        if (utilizandoDescontoSimulador) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(this.getActivity());
            alerta.setIcon(R.drawable.ic_alerta);
            alerta.setTitle("Itens com desconto Simulador");
            alerta.setMessage("Existe(m) item(s) com desconto de simulador. O(s) desconto(s) concedido(s) será(ão) removido(s)");
            alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    removerDescontoSimuladorDosProdutos(true);
                }
            });

            alerta.setNeutralButton("Cancelar", null);
            alerta.show();
        }

        return utilizandoDescontoSimulador;
    }

    public final void removerDescontoSimuladorDosProdutos(final boolean abrirMenuDeSimuladoresAoFinalizar) {
        new AsyncTask<Void, Void, Boolean>() {

            public ProgressDialog progressDialog;

            @Override
            public void onPreExecute() {
                // The dialog is created in onPreExecute, on the UI thread, using the fragment's
                // context.
                this.progressDialog = new ProgressDialog(getContext());
                this.progressDialog.setIcon(R.drawable.ic_informacao);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setTitle("Removendo descontos");
                this.progressDialog.setMessage("Aguarde...");
                this.progressDialog.show();
            }

            @Override
            public Boolean doInBackground(Void... voids) {
                Pedidos pedidos = new Pedidos();
                // Pedidos removes every simulator discount and reports whether it succeeded; that
                // result decides whether the simulator is reopened.
                boolean retorno = pedidos.removerDescontoSimuladorDosProdutos();
                pedidos.Dispose();
                return retorno;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                this.progressDialog.dismiss();

                // The simulator reopens only when the removal reported success and the caller
                // asked for it. Otherwise, on the item-removal path, the list is reloaded.
                if (aBoolean && abrirMenuDeSimuladoresAoFinalizar) {
                    abrirSugestaoDeDescontoSimulador();
                } else if (!abrirMenuDeSimuladoresAoFinalizar) {
                    recarregarListaDeProdutos();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
