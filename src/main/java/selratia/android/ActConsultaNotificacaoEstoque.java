/*
 * Shows the product list returned by CarregarNotificacoesEstoque for a date range and one of two
 * operation types. The user picks the range through two chained date dialogs and the type through
 * a spinner. Each accepted change reruns LoadData, which queries on a background thread and then
 * builds a fresh adapter on the UI thread. vDataIni, vDataFim and vTipoOperacao are the query
 * state read by that thread, while the first chosen date waits in vDataIniPendente until the end
 * date passes validation.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;

public class ActConsultaNotificacaoEstoque extends ListActivity {
	LocalDate vDataIni, vDataFim, vDataIniPendente;
	/**
	 * Starts as "C", the same code that spinner position 0 maps to, so the first load matches the
	 * default selection.
	 */
	private String vTipoOperacao = "C";

    private NotificacaoEstoqueAdapter adapterNotificacaoEstoque;

	private Spinner spnTipoConsulta;
	private Button btnAlterarData;
	private DatePickerDialog dataInicioDialog;
	private DatePickerDialog dataTerminoDialog;

    /**
     * Read by every row the adapter draws; a true value hides the quantity block.
     */
    private boolean HIDE_QTDE_INFO = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.consulta_notificacao_estoque);		
	
		// LocalDate is immutable, so both fields may share one instance; the initial range is the
		// single current day.
		vDataIni =  vDataFim = new LocalDate();
		LoadDataLabels();
		
		spnTipoConsulta = (Spinner) findViewById(R.id.spinnerTipoConsulta);		
		btnAlterarData = (Button) findViewById(R.id.btnAlterar);
		
		// This listener refers to dataInicioDialog, which is only assigned below; that works
		// because a click cannot arrive before onCreate returns.
		btnAlterarData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dataInicioDialog.show();
			}
		});
		
		dataInicioDialog = new DatePickerDialog(this);
		dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
		dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
		dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
		
		dataInicioDialog.setTile("Data Início");
		// Aciona data final
		dataInicioDialog.setOnClickListenerDefinir(new View.OnClickListener() {
			public void onClick(View v) {
				// The +1 means getMonth() counts months from zero while LocalDate expects 1 to 12,
				// so 0 becomes January (1). The start date is only held as pending here until the
				// end date is confirmed; the end-date dialog opens next.
				vDataIniPendente = new LocalDate(dataInicioDialog.getYear(), (dataInicioDialog.getMonth() + 1), dataInicioDialog.getDay());
				dataInicioDialog.dismiss();
				dataTerminoDialog.show();
			}});
		
		dataTerminoDialog = new DatePickerDialog(this);
		dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
		dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
		dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
		
		dataTerminoDialog.setTile("Data Término");
		dataTerminoDialog.setOnClickListenerDefinir(new View.OnClickListener() {
			public void onClick(View v) {
				LocalDate vDataValidation = new LocalDate(dataTerminoDialog.getYear(), (dataTerminoDialog.getMonth() + 1), dataTerminoDialog.getDay());

				// Only an end date strictly before the start is rejected, so a one-day range is
				// accepted; for example, a start on the 10th with an end on the 9th gives a
				// negative compare and shows the alert. The end dialog is not dismissed then, and
				// vDataIni and vDataFim stay unchanged.
				if (vDataValidation.compareTo(vDataIniPendente) < 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaNotificacaoEstoque.this);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setTitle("Atenção");
					dialog.setMessage("A data final deve ser superior a data incial!");
					dialog.setNeutralButton("OK", null);
					dialog.create().show();
					
				} else {
					// Atualiza data
					vDataIni = vDataIniPendente;
					vDataFim = vDataValidation;
					
					// Fecha dialog
					dataTerminoDialog.dismiss();
					// Labels are refreshed before the reload so they show the range that LoadData
					// is about to query.
					LoadDataLabels();
					
					// Carrega dados
					LoadData();
				}			
			}});
		
		spnTipoConsulta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any position other than 0 selects "T", so the spinner is treated as having
				// exactly two meaningful entries.
				vTipoOperacao = position == 0 ? "C" : "T";
				LoadData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Evaluated once per activity creation, so a later change in the user's access takes
		// effect only when the screen is recreated.
		HIDE_QTDE_INFO = App.getUsuario().CheckIfAccessIsGranted(801, 2);

		LoadData();
	}
	
	/**
	 * Each call shows the progress dialog, then replaces the whole adapter rather than updating
	 * the existing one, so the list always reflects the latest query.
	 */
	private void LoadData(){
		// Abre progress
		App.ProgressDialogShow(this, "Carregando histórico de notificações.\r\nAguarde...");
		
		new Thread(new Runnable() {
            public void run() {
            	Produtos oProdutosBLL =  new Produtos();
            	// Runs off the UI thread and reads the range and type fields as they are at that
            	// moment.
            	final List<Produto> oProdutosNotificacao = oProdutosBLL.CarregarNotificacoesEstoque(vDataIni.toDate(), 
            																							vDataFim.toDate(), 
            																							vTipoOperacao); 
            	// The business object is disposed before control returns to the UI thread, so it
            	// is never touched by the UI code.
            	oProdutosBLL.Dispose();            	
            	
            	// Adapter creation, setListAdapter and dismissing the progress dialog must happen
            	// on the UI thread, hence the post back.
            	runOnUiThread(new Runnable() {
                    public void run() {
                    	adapterNotificacaoEstoque = new NotificacaoEstoqueAdapter(ActConsultaNotificacaoEstoque.this, 
                								   R.layout.consulta_notificacao_estoque_row, 
                								   oProdutosNotificacao);
            			setListAdapter(adapterNotificacaoEstoque);
            			
		                // Fecha progress
                    	App.ProgressDialogDimiss(ActConsultaNotificacaoEstoque.this);
                    }
                });
            }
        }).start();
	}

	private void LoadDataLabels(){
		TextView txtDataIni = (TextView) findViewById(R.id.lblDataDe);
		TextView txtDataFim = (TextView) findViewById(R.id.lblDataAte);
		
		// Both labels are formatted from the committed range, never from the pending start date.
		txtDataIni.setText(App.dtFormatLongNone.format(vDataIni.toDate()));
		txtDataFim.setText(App.dtFormatLongNone.format(vDataFim.toDate()));
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}	

	private class NotificacaoEstoqueAdapter extends ArrayAdapterMaxima<Produto> {
        int vRowResourceID;
		public NotificacaoEstoqueAdapter(Context context, int textViewResourceId, List<Produto> items) {
			super(context, textViewResourceId, items);
			vRowResourceID = textViewResourceId;
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused and only inflated when none is supplied.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(vRowResourceID, null);
                }

                Produto oProduto = items.get(position);                
				TextView txtCodprod = (TextView) v.findViewById(R.id.txtCodigo);
				TextView txtDescricao = (TextView) v.findViewById(R.id.txtDescricao);
                LinearLayout linearQtde = (LinearLayout)v.findViewById(R.id.linearQtde);
				
				// Visibility is set in both branches because a recycled row may carry the state
				// from a previous position.
				if(!HIDE_QTDE_INFO) {
                    TextView txtQtde = (TextView) v.findViewById(R.id.txtQtde);
                    txtQtde.setText(String.valueOf(oProduto.getQuantidade()));
                    linearQtde.setVisibility(View.VISIBLE);
                } else {
                    linearQtde.setVisibility(View.GONE);
                }
                            
				// Code and description are filled only when the row layout contains those views.
				if (txtCodprod != null) {
					txtCodprod.setText(Integer.toString(oProduto.getCodigo()));
				}

				if (txtDescricao != null) {
					txtDescricao.setText(oProduto.getDescricao());
				}
                return v;
        }
	}
}
