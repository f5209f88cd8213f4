/*
 * Shows the movement history of the current order from `App.getPedido()`. The history covers
 * entry, release, cancellation, separation map issue, separation, conference and billing, each
 * with a date and an employee name. `onCreate` restores the shared App state, inflates the layout,
 * binds every view and only then fills them. When the order has no movement record, an empty-data
 * message replaces the whole movement block. `onSaveInstanceState` hands state to App before the
 * superclass saves its own.
 */
package selratia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selratia.android.Entity.Pedido;

public class ActConsultaPedidoMovimentacao extends Activity {

	Context context = this;
	private TextView txtDtDigitacao;
	private TextView txtFuncLiberacao;
	private TextView txtDtLiberacao;
	private TextView txtFuncCancelamento;
	private TextView txtDtCancelamento;
	private TextView txtMotivo;
	private TextView txtDtEmissaoMapaSep;
	private TextView txtFuncEmissaoMapa;
    private TextView txtDtInicialSep;
    private TextView txtDtFinalSep;
    private TextView txtFuncSep;
    private TextView txtDtInicialConf;
    private TextView txtDtFinalConf;
    private TextView txtFuncConf;
    private TextView txtDtFat;
    private TextView txtFuncFat;
    private TextView txtEmptyData;
    
    private LinearLayout linearMovimentacao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Runs before `CarregarDados`, which reads the order through `App.getPedido()`, so any
        // saved App state is back in place before it is read.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.consulta_pedido_movimentacao);
		// Order matters: `CarregarViews` must assign every `TextView` field first, because
		// `CarregarDados` calls `setText` on them and would hit null fields otherwise.
		CarregarViews();
		CarregarDados();
	}

    /**
     * Looks up every widget of the `consulta_pedido_movimentacao` layout once and keeps it in a
     * field for `CarregarDados` to fill.
     */
    private void CarregarViews(){
    	
		txtDtDigitacao = (TextView) findViewById(R.id.txtDtDigitacao);
		txtFuncLiberacao = (TextView) findViewById(R.id.txtFuncLiberacao);
		txtDtLiberacao = (TextView) findViewById(R.id.txtDtLiberacao);
		txtFuncCancelamento = (TextView) findViewById(R.id.txtFuncCancelamento);
		txtDtCancelamento = (TextView) findViewById(R.id.txtDtCancelamento);
		txtMotivo = (TextView) findViewById(R.id.txtMotivo);
		txtDtEmissaoMapaSep = (TextView) findViewById(R.id.txtDtEmissaoMapaSep);
		// The field `txtFuncEmissaoMapa` is bound to the id `txtFuncEmissaoMapaSep`, so field and
		// id names do not match one to one here.
		txtFuncEmissaoMapa = (TextView) findViewById(R.id.txtFuncEmissaoMapaSep); 
		txtDtInicialSep = (TextView) findViewById(R.id.txtDtInicialSep);
        txtDtFinalSep = (TextView) findViewById(R.id.txtDtFinalSep);
        txtFuncSep = (TextView) findViewById(R.id.txtFuncSep);
        txtDtInicialConf = (TextView) findViewById(R.id.txtDtInicialConf);
        txtDtFinalConf = (TextView) findViewById(R.id.txtDtfinalConf);
        txtFuncConf = (TextView) findViewById(R.id.txtFuncConf);
        txtDtFat = (TextView) findViewById(R.id.txtDtFaturamento);
        txtFuncFat = (TextView) findViewById(R.id.txtFuncFaturamento);
        txtEmptyData = (TextView) findViewById(R.id.txtEmptyData);
        linearMovimentacao = (LinearLayout) findViewById(R.id.linearMovimentacao);
    }
    
    /**
     * Copies each movement value into its view. Optional dates become "---" when null, while
     * employee names and the entry date are passed through without a fallback.
     */
    private void CarregarDados(){
    	
    	Pedido.Movimentacao oMovimentacao = App.getPedido().getMovimentacao();
    	
    	if (oMovimentacao != null){
			// The entry date comes from the order itself, not from the movement record, and is
			// formatted without the null check the other dates get.
			txtDtDigitacao.setText(App.dtFormatMediumNone.format(App.getPedido().getData()));
			txtFuncLiberacao.setText(oMovimentacao.getNomeFuncLiberacao());
			// Each optional date follows the same pattern: format it when present, otherwise show
			// "---". For example, an order never released shows "---" as its release date.
			txtDtLiberacao.setText(oMovimentacao.getDataLiberacao() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataLiberacao()) : "---"); 
			txtFuncCancelamento.setText(oMovimentacao.getNomeFuncCancelamento());
			txtDtCancelamento.setText(oMovimentacao.getDataCancelamento() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataCancelamento()) : "---");
			txtMotivo.setText(oMovimentacao.getMotivo() != null ? oMovimentacao.getMotivo() : "---");
			txtDtEmissaoMapaSep.setText(oMovimentacao.getDataEmissaoMapaSep() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataEmissaoMapaSep()) : "---");
			txtFuncEmissaoMapa.setText(oMovimentacao.getNomeFuncEmissaoMapaSep());
			txtDtInicialSep.setText(oMovimentacao.getDataInicialSep() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataInicialSep()) : "---");
			txtDtFinalSep.setText(oMovimentacao.getDataFinalSep() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataFinalSep()) : "---");
			txtFuncSep.setText(oMovimentacao.getNomeFuncSep());
			txtDtInicialConf.setText(oMovimentacao.getDataInicialConf() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataInicialConf()) : "---");
			txtDtFinalConf.setText(oMovimentacao.getDataFinalConf() != null ? App.dtFormatMediumNone.format(oMovimentacao.getDataFinalConf()) : "---");
			txtFuncConf.setText(oMovimentacao.getNomeFuncConf());
			// Billing is the only date formatted with `dtFormatMediumMedium`; every other date
			// here uses `dtFormatMediumNone`.
			txtDtFat.setText(oMovimentacao.getDataFaturamento() != null ? App.dtFormatMediumMedium.format(oMovimentacao.getDataFaturamento()) : "---");
			txtFuncFat.setText(oMovimentacao.getNomeFuncFaturamento());
		}else{
			// No movement record: the empty-data text is shown and the movement block is removed
			// from layout with `GONE`, so it takes no space.
			txtEmptyData.setVisibility(View.VISIBLE);
			linearMovimentacao.setVisibility(View.GONE);
		}
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
    
    
}
