/*
 * Tabbed screen for viewing the current order from `App.getPedido()`. Most tabs host a separate
 * activity; the observations tab is an inline view whose fields are filled here. Intent extras
 * decide whether the two critique tabs appear. The options menu offers a cancel-in-ERP action only
 * when order state and configuration allow it. Confirming that action runs a worker thread that
 * marks the order as pending cancellation, saves it through the `Pedidos` BLL, restores the old
 * values on failure and closes the screen on success.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;

public class ActConsultaPedidoTab extends TabActivity {

	/**
	 * Reference to the cancel-in-ERP menu item, assigned in `onCreateOptionsMenu` from the first
	 * item of the `consultar_pedidos` menu.
	 */
	MenuItem mniCancelarERP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.consulta_pedido_tab);

        Resources res = getResources();
		TabHost tabHost = getTabHost();
	
		TabHost.TabSpec  spec;
		Intent intent;

        // Defaults to false when the extra is absent; when true, neither the "Críticas" tab nor
        // the "Críticas E-mail" tab is added.
        boolean vRemoverAbasCriticas = getIntent().getBooleanExtra("vRemoverAbasCriticas", false);

        intent = new Intent().setClass(this, ActConsultaPedidoDetalhe.class);
		spec = tabHost.newTabSpec("detalhe").setIndicator("Detalhes", res.getDrawable(R.drawable.ic_totalgeral)).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ActConsultaPedidoItem.class);
		spec = tabHost.newTabSpec("itens").setIndicator("Itens", res.getDrawable(R.drawable.ic_produto)).setContent(intent);
		tabHost.addTab(spec);

        intent = new Intent().setClass(this,  ActConsultaPedidoFaltas.class);
        spec = tabHost.newTabSpec("faltas").setIndicator("Faltas", res.getDrawable(R.drawable.ic_observacao)).setContent(intent);
		tabHost.addTab(spec);

        intent = new Intent().setClass(this,  ActConsultaPedidoCortes.class);
        spec = tabHost.newTabSpec("cortes").setIndicator("Cortes", res.getDrawable(R.drawable.ic_observacao)).setContent(intent);
		tabHost.addTab(spec);

        // The caller must supply `vTipoEmail`: `getStringExtra` returns null when it is missing,
        // and calling `equals` on null throws. The order critique tab is added only for type "PD".
        if (getIntent().getStringExtra("vTipoEmail").equals("PD") && !vRemoverAbasCriticas) {
            intent = new Intent().setClass(this, ActConsultaPedidoCritica.class);
            spec = tabHost.newTabSpec("critica").setIndicator("Críticas", res.getDrawable(R.drawable.ic_critica)).setContent(intent);
            tabHost.addTab(spec);
        }

        if (!vRemoverAbasCriticas) {
            intent = new Intent().setClass(this, ActConsultaPedidoCriticaEmail.class);
            // Forwards the e-mail type and document number to the child tab; a missing
            // `vNumDocumento` becomes 0.
            intent.putExtra("vTipoEmail", getIntent().getStringExtra("vTipoEmail"));
            intent.putExtra("vNumDocumento", getIntent().getLongExtra("vNumDocumento", 0));
            spec = tabHost.newTabSpec("critica_email").setIndicator("Críticas E-mail", res.getDrawable(R.drawable.ic_observacao)).setContent(intent);
            tabHost.addTab(spec);
        }

		intent = new Intent().setClass(this, ActConsultaPedidoMovimentacao.class);
		spec = tabHost.newTabSpec("movimentacao").setIndicator("Movimentação", res.getDrawable(R.drawable.ic_cabecalho)).setContent(intent);
		tabHost.addTab(spec);

		
		// Unlike the other tabs, this one shows a view already inside this activity's layout, so
		// its fields are filled directly below.
		spec = tabHost.newTabSpec("obs").setIndicator("Observações",res.getDrawable(R.drawable.ic_observacao))
				.setContent(R.id.linear_consulta_pedido_observacoes);
		tabHost.addTab(spec);
	
		// The observation fields are searched in the subtree of the TabHost's last child view.
		int vIndexAbaObs = tabHost.getChildCount()-1;
		
		EditText txtObs = (EditText) tabHost.getChildAt(vIndexAbaObs).findViewById(R.id.txtObs);
		EditText txtObsEntrega = (EditText) tabHost.getChildAt(vIndexAbaObs).findViewById(R.id.txtObsEntrega);

		// Stored observations use the character Þ as a line separator, which is turned into real
		// line breaks for display. A null observation leaves the field untouched.
		if (App.getPedido().getObservacao() != null)
			txtObs.setText(App.getPedido().getObservacao().replace("Þ", "\n"));
		if (App.getPedido().getObservacaoEntrega() != null)
			txtObsEntrega.setText(App.getPedido().getObservacaoEntrega().replace("Þ", "\n"));

		// Converts 100 dp to pixels for the current screen density; at density 2.0 this gives 200
		// px. Each tab indicator then gets that fixed width.
		final int tabPx = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100, res.getDisplayMetrics());

        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = tabPx;
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The order counts as already cancelled if its position is `Cancelado` or its send status
        // is either of the two cancelled statuses.
        boolean vPedidoCanceladoERP = false;
        if (App.getPedido().getPosicao().getValor() == Pedido.PosicaoPedidoEnum.Cancelado ||
            App.getPedido().getStatus().getValor() == Pedido.StatusEnvioEnum.CanceladoPendente ||
            App.getPedido().getStatus().getValor() == Pedido.StatusEnvioEnum.CanceladoEnviado) {
            vPedidoCanceladoERP = true;
        }

        boolean vPedidoPendenteOuLiberado = (App.getPedido().getPosicao().getValor() == Pedido.PosicaoPedidoEnum.Pendente || App.getPedido().getPosicao().getValor() == Pedido.PosicaoPedidoEnum.Liberado);

        // The cancel-in-ERP feature is off unless this setting is present and true.
        boolean vPermiteCancelarPedidoERP = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "PERMITE_CANCELAR_PEDIDO_ERP",
                false);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.consultar_pedidos, menu);

        // Assumes the cancel-in-ERP entry is the first item of the inflated `consultar_pedidos`
        // menu.
        mniCancelarERP = menu.getItem(0);

        // The item is shown only when every condition holds. For example, a released order with
        // status `Enviado`, sale type 5, the setting enabled and the branch flag false shows it;
        // the same order with sale type 14 does not.
        mniCancelarERP.setVisible( vPedidoPendenteOuLiberado
                && App.getPedido().getTipoVenda().getCodigo() != 14
                && vPedidoCanceladoERP == false
                && vPermiteCancelarPedidoERP
                && Configuracoes.ObterConfiguracaoFilialBoolean( App.getPedido().getFilial().getCodigo(), "FIL_GERAPEDIDOCOMITENSSEMEST", false) == false
                && App.getPedido().getStatus().getValor() == Pedido.StatusEnvioEnum.Enviado);

        return true;
    }

    /**
     * Runs the save off the UI thread and reports the result back on the UI thread. This is
     * reached only after the user confirms in `onOptionsItemSelected`.
     */
    private void MarcarPedidoCancelado() {

        App.ProgressDialogShow(ActConsultaPedidoTab.this, Html.fromHtml("<b>Aguarde...</b><br>Atualizando pedido...</br>"));

        new Thread() {

            public void run() {

                Pedidos oPedidosBLL = null;
                Pedido oPedido = App.getPedido();
                // Captures the previous status and cancelled flag so that a failed save can put
                // the in-memory order back as it was.
                Pedido.StatusEnvioEnum vStatusAnterior = oPedido.getStatus().getValor();
                boolean vCanceladoAnterior = oPedido.cancelado;

                try {

                    oPedidosBLL = new Pedidos();

                    // The order object is changed before saving, so `SalvarPedido` persists it as
                    // cancelled and pending send to the ERP.
                    oPedido.getStatus().setValor(Pedido.StatusEnvioEnum.CanceladoPendente);
                    oPedido.setCancelado(true);

                    oPedidosBLL.SalvarPedido(oPedido);

                } catch (final BLLGeneralException ex) {

                    // Rollback after a failed save, so the order object no longer shows a
                    // cancellation that was not stored.
                    oPedido.getStatus().setValor(vStatusAnterior);
                    oPedido.setCancelado(vCanceladoAnterior);

                    App.ProgressDialogDimiss(ActConsultaPedidoTab.this);

                    runOnUiThread(new Runnable() {

                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoTab.this);
                            builder.setTitle("Erro");
                            // The dialog shows the BLL exception's own message to the user.
                            builder.setMessage(ex.getMessage());
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setNeutralButton("Ok", null);
                            builder.create().show();
                        }
                    });

                    // Leaves without reaching the success path; the `finally` block below still
                    // runs.
                    return;
                } finally {
                    // `Dispose` runs on both the success and the failure path. The null check
                    // covers a failure inside the `Pedidos` constructor.
                    if (oPedidosBLL != null)
                        oPedidosBLL.Dispose();
                }

                runOnUiThread(new Runnable() {

                    public void run() {

                        App.ProgressDialogDimiss(ActConsultaPedidoTab.this);

                        Toast.makeText(ActConsultaPedidoTab.this, "Operação realizada com sucesso!", Toast.LENGTH_SHORT).show();

                        // Closes the tab screen once the cancellation has been saved.
                        ActConsultaPedidoTab.this.finish();
                    }
                });
            }

        }.start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean vOk = true;

        switch (item.getItemId()) {

            // Asks for confirmation first; only "Sim" calls `MarcarPedidoCancelado`, while "Não"
            // has no listener and simply dismisses the dialog.
            case R.id.cancelar_erp:

                    AlertDialog.Builder oAlert = new AlertDialog.Builder(ActConsultaPedidoTab.this);

                    oAlert.setIcon(android.R.drawable.ic_dialog_alert);
                    oAlert.setTitle("Atenção");
                    oAlert.setMessage(Html.fromHtml("<b>Esta é uma operação IRREVERSÍVEL!</b><br></br>" +
                            "Na próxima sincronização, o sistema enviará este pedido ao ERP para que seja <b>cancelado</b> no mesmo.<br></br>" +
                            " <b>Deseja continuar?</b>"
                    ));

                    oAlert.setPositiveButton("Sim",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MarcarPedidoCancelado();
                        }
                    });

                    oAlert.setNegativeButton("Não", null);

                    oAlert.create().show();
                    break;
            default:
                // Any other menu item is left to the default `TabActivity` handling, and its
                // result is returned.
                vOk = super.onOptionsItemSelected(item);
                break;
        }

        return vOk;
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	    
}
