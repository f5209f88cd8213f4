/*
 * Shows the totals screen for the order held in App.getPedido() and lets the user edit a few
 * fields of that order. onCreate restores saved App state, binds the views, wires the
 * delivery-address spinner, the forecast-date picker and the two checkboxes, and calls
 * CheckarPermissao to set the visibility flags from user permissions and configuration.
 * AtualizarDados then fills every value from the order, both in onCreate and on each onResume.
 * Each listener writes straight into the shared order object, so later repaints show those edits.
 * Back press asks whether to cancel, and on yes it clears the order and finishes the parent
 * activity.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;

public class ActPedidoTotal extends Activity {
	TextView txtValorTotal;
	TextView txtValorTabela;
	TextView txtValorSemImpostos;
	
	TextView txtLimiteCliente;
	TextView txtSaldoCCPedido;
	TextView txtSaldoCCRca;
	
	TextView txtDesconto;
	TextView txtDescontoPerc;
	TextView txtComissao;
	TextView txtComissaoPerc;

	TextView txtPeso;
	TextView txtPeso2;
	TextView txtItens;
	TextView txtItens2;
	
	TextView txtIPI;
	TextView txtIPIPerc;
	
	TextView txtST;
	TextView txtSTPerc;
	
	CheckBox checkBoxPedidoLiberado;
	CheckBox checkBoxAgrupamento;
	
	TextView txtDataFaturamento;
	private DatePickerDialog dataPrevisaoFaturamento;
	Button btnDatePicker;
	
	TextView txtLucratividade;
	TextView txtLucratividadePerc;
	LinearLayout lLayoutLucratividade;
	
	LinearLayout linearEndEnt;
	Spinner spinnerEndEnt;
	
	/**
	 * These flags start as true (or false for the grouping mark), and CheckarPermissao overwrites
	 * them. The AtualizarDados call inside onCreate runs before CheckarPermissao, so that first
	 * fill uses these defaults; onResume, which follows onCreate, repaints with the real flags.
	 */
	private boolean vExibirComissao = true;
	private boolean vExibirDebCredRCA = true;
	private boolean vExibirLucratividade = true;
	private boolean vPermissaoAgruparPedido = true;
	private boolean vMarcarCheckBoxAgrupamento = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // App state is restored before any App.getPedido() call below, because the rest of
        // onCreate reads the order and its client.
        super.onCreate(savedInstanceState);

        // Restaura os dados da instância
        if(savedInstanceState != null)
        	App.restoreInstanceData(savedInstanceState,this);
        
        setContentView(R.layout.pedido_total);
		
		//Obtém os controles da tela
        txtValorTotal = (TextView) findViewById(R.id.txtValorTotal);
        txtValorTabela = (TextView) findViewById(R.id.txtValorTabela);
        txtValorSemImpostos = (TextView) findViewById(R.id.txtValorSemImpostos);

        txtLimiteCliente = (TextView) findViewById(R.id.txtLimiteCliente);
        txtSaldoCCPedido = (TextView) findViewById(R.id.txtSaldoCCPedido);
        txtSaldoCCRca = (TextView) findViewById(R.id.txtSaldoCCRca);
        
        txtDesconto = (TextView) findViewById(R.id.txtDesconto);
        txtDescontoPerc = (TextView) findViewById(R.id.txtDescontoPerc);
        
        txtComissao = (TextView) findViewById(R.id.txtComissao);
        txtComissaoPerc = (TextView) findViewById(R.id.txtComissaoPerc);
        
        txtLucratividade = (TextView) findViewById(R.id.txtLucratividade);
        txtLucratividadePerc = (TextView) findViewById(R.id.txtPercLucratividade);
        lLayoutLucratividade = (LinearLayout) findViewById(R.id.linearLayoutLucratividade);
        
        txtPeso = (TextView) findViewById(R.id.txtPeso);
        txtPeso2 = (TextView) findViewById(R.id.txtPeso2);
        
        txtItens = (TextView) findViewById(R.id.txtItens);
        txtItens2 = (TextView) findViewById(R.id.txtItens2);
        
        checkBoxPedidoLiberado = (CheckBox) findViewById(R.id.checkBoxPedidoLiberado);
        checkBoxAgrupamento = (CheckBox) findViewById(R.id.checkBoxAgrupamento);
		btnDatePicker =(Button)findViewById(R.id.btnDatePicker);
		txtDataFaturamento =(TextView)findViewById(R.id.txtDataFaturamento);
		
		spinnerEndEnt = (Spinner) findViewById(R.id.spinnerEnderecoEnt);
		linearEndEnt = (LinearLayout) findViewById(R.id.linearEndEnt);
		
		// Define o adapter para o spinner
    	ArrayAdapter<Cliente.EnderecoEntrega> spinnerArrayAdapterEndEnt = new ArrayAdaptarEndEnt<Cliente.EnderecoEntrega>(this, R.layout.spinner_endereco_entrega_item, App.getPedido().getCliente().getEnderecosEntrega());
    	spinnerArrayAdapterEndEnt.setDropDownViewResource(R.layout.spinner_endereco_entrega_dropdown);
    	spinnerEndEnt.setPrompt("Selecione um End. de Entrega");
    	spinnerEndEnt.setAdapter(spinnerArrayAdapterEndEnt);
    	spinnerEndEnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    @Override
    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {    	    		
    	    	// Position 0 is treated as "no address" and stored as null; any other position
    	    	// stores the selected entry. setSelection calls in AtualizarDados also reach this
    	    	// listener, so repainting writes the same choice back into the order.
    	    	App.getPedido().setEnderecoEntrega(position == 0 ? null : (Cliente.EnderecoEntrega) spinnerEndEnt.getSelectedItem() );
    	    }

    	    @Override
    	    public void onNothingSelected(AdapterView<?> parent) {}
    	});
    	
        txtIPI = (TextView) findViewById(R.id.txtIPI);
        txtIPIPerc = (TextView) findViewById(R.id.txtPercIPI);

        txtST = (TextView) findViewById(R.id.txtST);
        txtSTPerc = (TextView) findViewById(R.id.txtPercST);
        
		 // The picker always opens on today's date, not on the date already stored in the order.
		 LocalDate vDataPrevisaoFaturamento = LocalDate.now();
			
		 dataPrevisaoFaturamento = new DatePickerDialog(this);	
		 dataPrevisaoFaturamento.setTile("Data de Previsão Faturamento");
		 dataPrevisaoFaturamento.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
		 dataPrevisaoFaturamento.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
		 dataPrevisaoFaturamento.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
		 dataPrevisaoFaturamento.setInitDate(vDataPrevisaoFaturamento.getDayOfMonth(), vDataPrevisaoFaturamento.getMonthOfYear()- 1, vDataPrevisaoFaturamento.getYear());		
		 dataPrevisaoFaturamento.setOnClickListenerDefinir(new View.OnClickListener() {				
		 	@Override
		 	public void onClick(View v) {
		 		//pega a data selecionada no Datepicker e define no pedido
		 		LocalDate vSelected = new LocalDate(dataPrevisaoFaturamento.getYear(),dataPrevisaoFaturamento.getMonth() + 1,dataPrevisaoFaturamento.getDay());
		 		// Only a date strictly before today is refused, so today itself is accepted. On
		 		// refusal the order date is reset to today, the picker stays open, and the label
		 		// is not refreshed until a later valid pick or repaint.
		 		if (vSelected.compareTo(LocalDate.now())< 0 ) {
			         AlertDialog.Builder builder = new AlertDialog.Builder(ActPedidoTotal.this);
			         builder.setMessage("Data de Faturamento inferior a Data Atual, favor selecionar outra data.")
			         .setCancelable(false)
			         .setIcon(android.R.drawable.ic_dialog_alert)         
			         .setNeutralButton("OK", null)
			         .setTitle("Atenção");
			         AlertDialog alert = builder.create();
			         alert.show();
		 			App.getPedido().setDataPrevisaoFaturamento(LocalDate.now().toDate());		 			
		 		}
		 		else{					
					// A valid date is stored first, then the dialog closes and the label is
					// redrawn from the order.
					App.getPedido().setDataPrevisaoFaturamento(vSelected.toDate());
					dataPrevisaoFaturamento.dismiss();
					AtualizarDisplayData();
		 		}
		 		
		 	}
		 });
        
		 //seta um listener para o botao
		 btnDatePicker.setOnClickListener(new View.OnClickListener() {			
			 	@Override
			 	public void onClick(View v) {
			 		//verifica a permissão
					if (!App.getUsuario().CheckIfAccessIsGranted(200,20)) {
						dataPrevisaoFaturamento.show();
					}else{										
			         AlertDialog.Builder builder = new AlertDialog.Builder(ActPedidoTotal.this);
			         builder.setMessage("Usuário sem permissão para definir data de faturamento");
			         builder.setCancelable(true);
			         builder.setIcon(android.R.drawable.ic_dialog_alert);
			         builder.setNeutralButton("Ok",null);
			         builder.setTitle("Atenção");
			         AlertDialog alert = builder.create();
			         alert.show();
					}
			 	}
		});
        
        // Shows the date already held by the order before any pick is made.
        AtualizarDisplayData();
		AtualizarDados();
		
		//Checa as permissões do usuário
		CheckarPermissao();
		
		// Libera ou bloqueia a venda para envio conforme o checkbox
		checkBoxPedidoLiberado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked) { // se estiver marcado, libera venda para envio
					App.getPedido().getStatus().setValor(Pedido.StatusEnvioEnum.Pendente);
				} else { // bloqueia a venda para envio
					App.getPedido().getStatus().setValor(Pedido.StatusEnvioEnum.Bloqueado);
				}				
			}
		});
		
		// This overwrites the order's grouping flag. It is true only when the configuration
		// enables the mark and the user has permission (200, 26). It runs after CheckarPermissao
		// so that both flags are already set.
		App.getPedido().setAgrupamento(vMarcarCheckBoxAgrupamento && vPermissaoAgruparPedido);
		checkBoxAgrupamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// Without permission the box is forced back to unchecked and the order flag is
				// left untouched. With permission the order simply follows the box.
				if(!vPermissaoAgruparPedido){
					checkBoxAgrupamento.setChecked(false);
					Toast.makeText(ActPedidoTotal.this, "Você não possui permissão.", Toast.LENGTH_SHORT).show();
				}else
					App.getPedido().setAgrupamento(isChecked);
			}
		});
    }
	
	/**
	 * Sets the display flags from permission codes under group 200 and from one configuration key.
	 * vExibirComissao is only ever cleared here, never set back to true.
	 */
	private void CheckarPermissao(){
		boolean valorPadrao = false;
		if (!App.getUsuario().CheckIfAccessIsGranted(200, 8))
    	    vExibirComissao = valorPadrao;
    	
    	// The flag is true exactly when the check for (200, 19) returns false, because valorPadrao
    	// is false.
    	vExibirDebCredRCA = !(App.getUsuario().CheckIfAccessIsGranted(200, 19)) ? true : valorPadrao;
    	vExibirLucratividade = App.getUsuario().CheckIfAccessIsGranted(200, 3);
    	// Only the exact value "S" enables the grouping mark; a missing key falls back to "N".
    	vMarcarCheckBoxAgrupamento = (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_CHKBOX_AGRUPAMENTO", "N").equals("S")) ? true : false;
    	vPermissaoAgruparPedido = App.getUsuario().CheckIfAccessIsGranted(200, 26);

    	if(!App.getUsuario().CheckIfAccessIsGranted(200, 29)){
    		linearEndEnt.setVisibility(LinearLayout.GONE);
    	}
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    	
    	AtualizarDados();
    }
	
	/**
	 * Repaints every value from the current order and runs on create and on each resume, so edits
	 * made on other screens show up here. An order type with code 14 always hides the address
	 * block; any other type shows it only with permission (200, 29).
	 */
	protected void AtualizarDados() {
		if (App.getPedido().getTipoVenda().getCodigo() == 14)
			linearEndEnt.setVisibility(LinearLayout.GONE);
		else
			linearEndEnt.setVisibility(App.getUsuario().CheckIfAccessIsGranted(200, 29) ? LinearLayout.VISIBLE : LinearLayout.GONE);
		
		//Preenche os controles com as informações
		txtValorTotal.setText(App.currencyFormat.format(App.getPedido().getValorTotal()));
		txtValorTabela.setText(App.currencyFormat.format(App.getPedido().getValorTabela()));
		txtValorSemImpostos.setText(App.currencyFormat.format(App.getPedido().getValorSemImpostos()));

        // The discount is the total minus the table value, so a total of 90 against a table value
        // of 100 shows -10.
        txtDesconto.setText(App.currencyFormat.format(App.getPedido().getValorTotal() - App.getPedido().getValorTabela()));
		// The percentage getters return fractions, so 0.05 is multiplied to 5 and shown with a "%"
		// sign.
		txtDescontoPerc.setText(App.numFormat.format(App.getPedido().getPercDC()*100)+"%");	
		
		// This tests the spinner's own visibility flag, which hiding the enclosing linearEndEnt
		// does not change.
		if(spinnerEndEnt.getVisibility() == LinearLayout.VISIBLE){
			if(App.getPedido().getEnderecoEntrega() != null){
				// The stored address is matched to a list entry by code. If no entry matches, the
				// current selection is left as it is.
				for(int i = 0; i < App.getPedido().getCliente().getEnderecosEntrega().size(); i++){
					if(App.getPedido().getEnderecoEntrega().getCodigo() == App.getPedido().getCliente().getEnderecosEntrega().get(i).getCodigo()){
						spinnerEndEnt.setSelection(i);
						break;
					}
				}
			}else{
				spinnerEndEnt.setSelection(0);
			}
		}
		
		if(vExibirComissao){
			txtComissao.setText(App.currencyFormat.format(App.getPedido().getValorComissao()));
			txtComissaoPerc.setText(App.numFormat.format(App.getPedido().getPercComissao()*100)+"%");
		}else{
			txtComissao.setText("----");
			txtComissaoPerc.setText("----");
		}

		txtIPI.setText(App.currencyFormat.format(App.getPedido().getValorIPI()));
		txtIPIPerc.setText(App.numFormat.format(App.getPedido().getPercIPI() *100)+"%");
		
		txtST.setText(App.currencyFormat.format(App.getPedido().getValorST()));
		txtSTPerc.setText(App.numFormat.format(App.getPedido().getPercST() *100)+"%");
		
		txtPeso.setText(App.numFormat.format(App.getPedido().getPesoBruto()));
		txtPeso2.setText(App.numFormat.format(App.getPedido().getPesoLiquido()));
		
		txtItens.setText(App.numFormat.format(App.getPedido().getQtdeItens()));
		txtItens2.setText(App.numFormat.format(App.getPedido().getQtdeVolumes()));
		
		// The client's available credit minus this order's total; for example, 500 minus 620 gives
		// -120. Any result of zero or below turns red.
		double vLimCredDispPed = App.getPedido().getCliente().getCredito().getDisponivel() - App.getPedido().getValorTotal();
	    txtLimiteCliente.setText(App.currencyFormat.format(vLimCredDispPed));
	    txtLimiteCliente.setTextColor(vLimCredDispPed > 0 ? Color.rgb(181, 181, 181) : Color.RED);	    
	    
	    // Atualiza o saldo conta corrente para exibição conforme as configurações e permissões
	    double vSaldoContaCorrenteRCA = 0;
	    double vsaldoContaCorrentePedido = 0;
	    // When RCA balance control is off, both balances stay 0. When it is on, the RCA figure is
	    // the representative's balance plus this order's balance; for example, 200 plus -50 gives
	    // 150.
	    if (App.getPedido().getConfiguracoes().isControlarSaldoRCA()){
	    	vSaldoContaCorrenteRCA = App.getRepresentante().getSaldoCcRca() + App.getPedido().getValorSaldoCC();
	    	vsaldoContaCorrentePedido = App.getPedido().getValorSaldoCC();	    
	    }
	    if(vExibirDebCredRCA){
	    	txtSaldoCCPedido.setText(App.currencyFormat.format(vsaldoContaCorrentePedido));
	    	txtSaldoCCRca.setText(App.currencyFormat.format(vSaldoContaCorrenteRCA));
	    	txtSaldoCCPedido.setTextColor(vsaldoContaCorrentePedido < 0 ? Color.RED : Color.rgb(181, 181, 181));
	    	txtSaldoCCRca.setTextColor(vSaldoContaCorrenteRCA < 0 ? Color.RED : Color.rgb(181, 181, 181));	    		
	    }else{
	    	txtSaldoCCPedido.setText("----");
	    	txtSaldoCCRca.setText("----");
	    }
	    if(vExibirLucratividade){
	    	lLayoutLucratividade.setVisibility(LinearLayout.VISIBLE);
	    	// Profit value is the total times the profit fraction, so a total of 1000 at 0.12
	    	// shows 120 and 12%.
	    	txtLucratividade.setText(App.currencyFormat.format(App.getPedido().getValorTotal()*App.getPedido().getPercLucratividade()));
			txtLucratividadePerc.setText(App.numFormat.format(App.getPedido().getPercLucratividade()*100)+"%");
	    } else{
	    	lLayoutLucratividade.setVisibility(LinearLayout.GONE);
	    }
	    
	    // The grouping listener is attached by this point on every resume, so a change here runs
	    // it and its permission check.
	    checkBoxAgrupamento.setChecked(App.getPedido().isAgrupamento());
	    
	    AtualizarDisplayData();
	}
	
	/**
	 * Formats the order's forecast billing date with the app-wide medium date format.
	 */
	private void AtualizarDisplayData() {
		txtDataFaturamento.setText(App.dtFormatMediumNone.format(App.getPedido().getDataPrevisaoFaturamento()));
	}
		
	/**
	 * Replaces the default back behavior: back never leaves the screen directly. "Não" only closes
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja cancelar o pedido?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setNegativeButton("Não", null)
		.setPositiveButton("Sim",
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// The order is cleared before the hosting parent activity is finished, so the
					// discarded order is not left in App.
					App.setPedido(null);
					ActPedidoTotal.this.getParent().finish();
				}
			}
		)
		.setTitle("Atenção");
		final AlertDialog alert = builder.create();
		alert.show();			
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App state is written into the bundle so onCreate can rebuild the order after the process
		// is recreated.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Keeps its own copies of both layout ids because it inflates rows itself. It also records the
	 * spinner in mParent so dropdown rows can mark the selected entry.
	 */
	class ArrayAdaptarEndEnt<T> extends ArrayAdapter<T>{
		Spinner mParent;
		int vDropDownViewResourceID, vViewResourceID;
		
		public ArrayAdaptarEndEnt(Context context, int viewResourceId, List<T> objects) {
			super(context, viewResourceId, objects);
			
			vViewResourceID = viewResourceId;
		}
		
		@Override
		public void setDropDownViewResource(int resource) {
			super.setDropDownViewResource(resource);
			
			vDropDownViewResourceID = resource;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
		    // getDropDownView reads mParent, which only this method assigns, so the spinner must
		    // have drawn its closed view before the dropdown opens.
		    mParent = (Spinner) parent;
		        
		    View v = convertView;
	        if (v == null) {
	            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	            // A row is inflated only when there is no recycled view to reuse.
	            v = inflater.inflate(vViewResourceID, null);
	        }
	        
	        TextView txtEndereco = (TextView) v.findViewById(R.id.spinnerTextViewEndereco);
	        TextView txtBairroMunEst = (TextView) v.findViewById(R.id.spinnerTextViewBairroMunEst);
	        
	        Cliente.EnderecoEntrega oEndEnt = (Cliente.EnderecoEntrega) this.getItem(position);
	        
	        txtEndereco.setText(oEndEnt.getEndereco());
	        
	        // An entry with code 0 shows only its address line; any other entry also shows
	        // neighborhood, municipality and state.
	        if (oEndEnt.getCodigo() != 0)
	        	txtBairroMunEst.setText(String.format("%s, %s - %s", oEndEnt.getBairro(), oEndEnt.getMunicipio(), oEndEnt.getEstado()));
	        else
	        	txtBairroMunEst.setVisibility(TextView.GONE);
	        
	        return v;
	    }
	     
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {		    
		    View v = convertView;
	        if (v == null) {
	            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	            v = inflater.inflate(vDropDownViewResourceID, null);
	        }
	        
	        TextView txtEndereco = (TextView) v.findViewById(R.id.spinnerTextViewEndereco);
	        TextView txtBairroMunEst = (TextView) v.findViewById(R.id.spinnerTextViewBairroMunEst);
	        CheckedTextView checkItem = (CheckedTextView) v.findViewById(R.id.spinnerCheck);
	        
	        Cliente.EnderecoEntrega oEndEnt = (Cliente.EnderecoEntrega) this.getItem(position);
	        
	        txtEndereco.setText(oEndEnt.getEndereco());
	        
	        // In the dropdown, the code 0 entry is labeled as the choice of no address, which
	        // matches the listener mapping position 0 to null.
	        if (oEndEnt.getCodigo() == 0)
	        	txtBairroMunEst.setText("Não selecionar nenhum endereço");
	        else
	        	txtBairroMunEst.setText(String.format("%s, %s - %s", oEndEnt.getBairro(), oEndEnt.getMunicipio(), oEndEnt.getEstado()));
	        
	        // Only the row at the spinner's current selection is checked, so opening the list
	        // shows which address is active.
	        checkItem.setChecked((position == mParent.getSelectedItemPosition()) ? true : false);
	        
	        return v;
	    }
	}
}
