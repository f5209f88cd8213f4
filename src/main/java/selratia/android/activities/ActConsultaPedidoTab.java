/*
 * Shows one order in a tabbed screen and lets the user mark it for cancellation in the ERP.
 * executar fills listaDeAbas from intent extras and from the order held by
 * App.getPedidoDetalhes(). onCreateOptionsMenu uses that same order to decide whether the cancel
 * item is visible, and onOptionsItemSelected checks for a linked bonification before asking for
 * confirmation. marcarPedidoCancelado then saves the order as pending cancellation on a worker
 * thread, closes the screen on success and restores the order's previous state on failure.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;
import selratia.android.fragments.FragConsultaPedidoCortes;
import selratia.android.fragments.FragConsultaPedidoCritica;
import selratia.android.fragments.FragConsultaPedidoCriticaEmail;
import selratia.android.fragments.FragConsultaPedidoDetalhe;
import selratia.android.fragments.FragConsultaPedidoFaltas;
import selratia.android.fragments.FragConsultaPedidoItem;
import selratia.android.fragments.FragConsultaPedidoMovimentacao;
import selratia.android.fragments.FragConsultaPedidoObservacoes;

public class ActConsultaPedidoTab extends ActTelaComAbas {
	/**
	 * Assigned in onCreateOptionsMenu after the menu is inflated, so it is null until the menu has
	 * been created.
	 */
	public MenuItem mniCancelarERP;
	/**
	 * Stays Pedidos when the intent carries no tipoPesquisa extra; the menu shows the cancel item
	 * only for Pedidos, and the click handler refuses Orcamentos.
	 */
	public TipoPesquisaPedidoEnum eTipoPesquisa = TipoPesquisaPedidoEnum.Pedidos;


	
	@Override
	public void executar() {

		// Tabs are appended in order, so the two criticism tabs, when present, always come before
		// the others.
		if (getIntent() != null) {
			boolean vRemoverAbasCriticas = getIntent().getBooleanExtra("vRemoverAbasCriticas", false);

			// The extra is read back as a serialized enum; when it is absent the default above is
			// kept.
			if (getIntent().getExtras() != null && getIntent().getExtras().get("tipoPesquisa") != null)
				eTipoPesquisa = (TipoPesquisaPedidoEnum) getIntent().getExtras().get("tipoPesquisa");

			// Unless vRemoverAbasCriticas is true, two tabs are added; the email one receives
			// vTipoEmail (null if absent) and vNumDocumento (0 if absent) through its arguments
			// Bundle.
			if (!vRemoverAbasCriticas) {
				listaDeAbas.add(new FragConsultaPedidoCritica());

				String vTipoEmail = getIntent().getStringExtra("vTipoEmail");
				long vNumDocumento = getIntent().getLongExtra("vNumDocumento", 0);

				listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragConsultaPedidoCriticaEmail(), vTipoEmail, vNumDocumento));
			}
		}

		// For an indemnity order the method returns here, so only the criticism tabs added above
		// are shown, or none if they were removed.
		if (App.getPedidoDetalhes().isPedidoIndenizacao())
			return;

		listaDeAbas.add(new FragConsultaPedidoDetalhe());
		listaDeAbas.add(new FragConsultaPedidoItem());
		listaDeAbas.add(new FragConsultaPedidoFaltas());
		listaDeAbas.add(new FragConsultaPedidoCortes());
		listaDeAbas.add(new FragConsultaPedidoMovimentacao());
		listaDeAbas.add(new FragConsultaPedidoObservacoes());
	}

	/**
	 * Stores both values under the same keys the intent used, replacing any arguments the fragment
	 * already had, and returns the same fragment so it can be added inline.
	 */
	public final Fragment criarInstanciaDoFragmentComParametro(Fragment fragment, String vTipoEmail, long vNumDocumento) {
		Bundle bundle = new Bundle();
		bundle.putString("vTipoEmail", vTipoEmail);
		bundle.putLong("vNumDocumento", vNumDocumento);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// An order counts as cancelled when its position is Cancelado or its send status is
		// CanceladoPendente or CanceladoEnviado.
		final boolean blnCancelado =
				(App.getPedidoDetalhes().getPosicao().getValor() == PosicaoPedidoEnum.Cancelado)
						|| (App.getPedidoDetalhes().getStatus().getValor() == StatusEnvioEnum.CanceladoPendente)
						|| (App.getPedidoDetalhes().getStatus().getValor() == StatusEnvioEnum.CanceladoEnviado);

		// Only the Bloqueado, Liberado and Pendente positions count as still sendable.
		final boolean blnPodeEnviarERP =
				(App.getPedidoDetalhes().getPosicao().getValor() == PosicaoPedidoEnum.Bloqueado)
						|| (App.getPedidoDetalhes().getPosicao().getValor() == PosicaoPedidoEnum.Liberado)
						|| (App.getPedidoDetalhes().getPosicao().getValor() == PosicaoPedidoEnum.Pendente);

		boolean isPermiteCancelarPedidoERP = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_CANCELAR_PEDIDO_ERP", false);

		getMenuInflater().inflate(R.menu.consultar_pedidos, menu);

		// Relies on the cancel entry being the first item of the consultar_pedidos menu.
		mniCancelarERP = menu.getItem(0);

		// Every condition must hold. For example, a Liberado order with status Enviado and sale
		// type other than 14, not cancelled, with PERMITE_CANCELAR_PEDIDO_ERP on, the branch
		// setting FIL_GERAPEDIDOCOMITENSSEMEST off and search type Pedidos shows the item;
		// changing any one of these hides it.
		mniCancelarERP.setVisible(
				/*
				 * A regra de cancelar pedido ficara dentro da configuracao abaixo,
				 * quando a configuraco == true, entao o usuario pode cancelar o pedido. Senao,
				 * o mesmo nao sera capaz de cancelar o pedido.
				 * */
				 blnPodeEnviarERP

				&& !(App.getPedidoDetalhes().getTipoVenda().getCodigo() == 14)

						&& !blnCancelado
						&& isPermiteCancelarPedidoERP
						&& !Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedidoDetalhes().getFilial().getCodigo(), "FIL_GERAPEDIDOCOMITENSSEMEST", false)
						&& App.getPedidoDetalhes().getStatus().getValor() == StatusEnvioEnum.Enviado
						&& eTipoPesquisa  == TipoPesquisaPedidoEnum.Pedidos);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Keeps SalvarPedido off the UI thread while a progress dialog is shown; the dialog, the toast
	 * and finish are posted back with runOnUiThread.
	 */
	public final void marcarPedidoCancelado() {
		App.ProgressDialogShow(this, Html.fromHtml("<b>Aguarde...</b><br>Atualizando pedido...</br>"));
		new Thread() {
			public void run() {
				Pedidos oPedidos = null;
				Pedido Pedido = App.getPedidoDetalhes();
				// The previous status and cancelled flag are captured so that the shared in-memory
				// order does not keep the cancelled state when saving fails.
				StatusEnvioEnum vStatusAnterior = Pedido.getStatus().getValor();
				boolean vCanceladoAnterior = Pedido.cancelado;
				try {
					oPedidos = new Pedidos();

					Pedido.getStatus().setValor(StatusEnvioEnum.CanceladoPendente);
					Pedido.setCancelado(true);

					oPedidos.SalvarPedido(Pedido);
					/* Coloca para enviar o pedido a posterior*/
				} catch (final BLLGeneralException e) {
					// On failure the order is rolled back and the error message is shown. The
					// early return skips the success branch, and the finally block still disposes
					// oPedidos first.
					Pedido.getStatus().setValor(vStatusAnterior);
					Pedido.setCancelado(vCanceladoAnterior);
					App.ProgressDialogDismiss(ActConsultaPedidoTab.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder dlgAlertBonificacaoAtrelada = new AlertDialog.Builder(ActConsultaPedidoTab.this);
							dlgAlertBonificacaoAtrelada.setTitle("Erro");
							dlgAlertBonificacaoAtrelada.setMessage(e.getMessage());
							dlgAlertBonificacaoAtrelada.setIconAttribute(android.R.attr.alertDialogIcon);
							dlgAlertBonificacaoAtrelada.setNeutralButton("Ok", null);
							dlgAlertBonificacaoAtrelada.create().show();
						}
					});
					return;
				} finally {
					// oPedidos is still null if its constructor threw, so Dispose is called only
					// on an instance that was actually created.
					if (oPedidos != null)
						oPedidos.Dispose();
				}
				// Reached only after a successful save: it dismisses the progress dialog, confirms
				// the result and closes the screen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						App.ProgressDialogDismiss(ActConsultaPedidoTab.this);
						Toast.makeText(ActConsultaPedidoTab.this, "Operação realizada com sucesso!", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
            }
        }.start();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.mniCancelarERP:

			// Budgets cannot be cancelled, even though onCreateOptionsMenu already hides the item
			// for them.
			if (eTipoPesquisa == TipoPesquisaPedidoEnum.Orcamentos) {
				AlertDialog.Builder dlgAlertNaoPermiteExcluirOrcamento = new AlertDialog.Builder(ActConsultaPedidoTab.this);
				dlgAlertNaoPermiteExcluirOrcamento.setTitle("Alerta");
				dlgAlertNaoPermiteExcluirOrcamento.setMessage(Html.fromHtml("<b>Não é possível cancelar Orçamento!</b>"));
				dlgAlertNaoPermiteExcluirOrcamento.setIconAttribute(android.R.attr.alertDialogIcon);
				dlgAlertNaoPermiteExcluirOrcamento.setNeutralButton("Ok", null);
				dlgAlertNaoPermiteExcluirOrcamento.create().show();
				return true;
			}

			long numPedido = App.getPedidoDetalhes().getNumPedido();
			final Pedidos oPedidos = new Pedidos();

			// A non-zero result means the order is linked to a bonification, which blocks
			// cancellation. The lookup runs synchronously, and its Pedidos instance is disposed
			// right after.
			int trava = oPedidos.verificarExistenciaDeAtrelamentoDePedidoTV1AoPedidoTV5(numPedido);
			oPedidos.Dispose();
			if (trava == 0) {
				AlertDialog.Builder DialogMarcarPedidoParaNaoEnviarERP = new AlertDialog.Builder(ActConsultaPedidoTab.this);

				DialogMarcarPedidoParaNaoEnviarERP.setIconAttribute(android.R.attr.alertDialogIcon);
				DialogMarcarPedidoParaNaoEnviarERP.setTitle(getString(R.string.atencao));
				DialogMarcarPedidoParaNaoEnviarERP.setMessage(Html.fromHtml("<b>Esta é uma operação IRREVERSÍVEL!</b><br></br>" +
						"Na próxima sincronização, o sistema enviará este pedido ao ERP para que seja <b>cancelado</b> no mesmo.<br></br> <b>Deseja continuar?</b>"));
				// Only Sim proceeds to marcarPedidoCancelado; Não just closes the dialog and
				// changes nothing.
				DialogMarcarPedidoParaNaoEnviarERP.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						marcarPedidoCancelado();
					}
				});

				DialogMarcarPedidoParaNaoEnviarERP.setNegativeButton("Não", null);

				DialogMarcarPedidoParaNaoEnviarERP.create().show();
			} else {
				AlertDialog.Builder dlgAlertBonificacaoAtrelada = new AlertDialog.Builder(ActConsultaPedidoTab.this);
				dlgAlertBonificacaoAtrelada.setTitle("Alerta");
				dlgAlertBonificacaoAtrelada.setMessage("Este pedido não pode ser excluído pois está atrelado a uma bonificação. Exclua a bonificação primeiro.");
				dlgAlertBonificacaoAtrelada.setIconAttribute(android.R.attr.alertDialogIcon);
				dlgAlertBonificacaoAtrelada.setNeutralButton("Ok", null);
				dlgAlertBonificacaoAtrelada.create().show();
			}

			return true;
		default:
			// Items other than the cancel entry are passed to the base class.
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	
}
