/*
 * Edits the flexible payment plan of the order held by App: twelve day-count fields are prefilled
 * from the order's current plan, with their average shown. The save button checks the fields in
 * installment order: each entry must be an integer, strictly greater than the one before, with no
 * filled field after a blank, and at least one must be filled. If the resulting average exceeds a
 * positive average set on the client's own plan, the user must confirm before saving. Saving finds
 * the plan with code 99 among the order's available plans, stores the terms and average on it,
 * applies it through the Pedidos layer, and closes with RESULT_OK or shows the error.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Exceptions.OrderGeneralException;

public class ActPedidoCabecalhoPlanoPgtoFlex extends Activity implements View.OnClickListener {

	
	TextView txtPrazoMedio;  
	Button btnSalvarPrazos;
	
	/**
	 * The twelve fields in installment order; index i holds installment i + 1, and the same index
	 * is used for the saved terms array.
	 */
	EditText[] oList;
	
	/**
	 * The builder is created again before each validation message, so earlier titles, icons and
	 * buttons do not carry over.
	 */
	AlertDialog.Builder dialog;
	
	EditText editTextPrazo1;
	EditText editTextPrazo2;
	EditText editTextPrazo3;
	EditText editTextPrazo4;
	EditText editTextPrazo5;
	EditText editTextPrazo6;
	EditText editTextPrazo7;
	EditText editTextPrazo8;
	EditText editTextPrazo9;
	EditText editTextPrazo10;
	EditText editTextPrazo11;
	EditText editTextPrazo12;
	

	public void onCreate(Bundle savedInstanceState) {
		Pedido pedido;

		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);

		pedido = App.getPedido();
		
		setContentView(R.layout.pedido_plano_pagto_negociado);
		setTitle("Configuração de Plano Flexível");
		
		dialog = new AlertDialog.Builder(this);
		
		txtPrazoMedio = (TextView) findViewById(R.id.txtPrazoMedio);
		btnSalvarPrazos= (Button) findViewById(R.id.btnSalvarPrazos);
		editTextPrazo1= (EditText) findViewById(R.id.editTextPrazo1);
		editTextPrazo2= (EditText) findViewById(R.id.editTextPrazo2);
		editTextPrazo3= (EditText) findViewById(R.id.editTextPrazo3);
		editTextPrazo4= (EditText) findViewById(R.id.editTextPrazo4);
		editTextPrazo5= (EditText) findViewById(R.id.editTextPrazo5);
		editTextPrazo6= (EditText) findViewById(R.id.editTextPrazo6);
		editTextPrazo7= (EditText) findViewById(R.id.editTextPrazo7);
		editTextPrazo8= (EditText) findViewById(R.id.editTextPrazo8);
		editTextPrazo9= (EditText) findViewById(R.id.editTextPrazo9);
		editTextPrazo10= (EditText) findViewById(R.id.editTextPrazo10);
		editTextPrazo11= (EditText) findViewById(R.id.editTextPrazo11);
		editTextPrazo12= (EditText) findViewById(R.id.editTextPrazo12);
		
		
		// Focus moves down through the fields in installment order, from the first field to the
		// twelfth.
		editTextPrazo1.setNextFocusDownId(editTextPrazo2.getId());
		editTextPrazo2.setNextFocusDownId(editTextPrazo3.getId());
		editTextPrazo3.setNextFocusDownId(editTextPrazo4.getId());
		editTextPrazo4.setNextFocusDownId(editTextPrazo5.getId());
		editTextPrazo5.setNextFocusDownId(editTextPrazo6.getId());
		editTextPrazo6.setNextFocusDownId(editTextPrazo7.getId());
		editTextPrazo7.setNextFocusDownId(editTextPrazo8.getId());
		editTextPrazo8.setNextFocusDownId(editTextPrazo9.getId());
		editTextPrazo9.setNextFocusDownId(editTextPrazo10.getId());
		editTextPrazo10.setNextFocusDownId(editTextPrazo11.getId());
		editTextPrazo11.setNextFocusDownId(editTextPrazo12.getId());
		

		btnSalvarPrazos.setOnClickListener(this);
		
		                 
		
		oList = new EditText[] {editTextPrazo1, editTextPrazo2, editTextPrazo3, editTextPrazo4,
								editTextPrazo5, editTextPrazo6, editTextPrazo7, editTextPrazo8,
								editTextPrazo9, editTextPrazo10, editTextPrazo11, editTextPrazo12 };
		
		int valor = 0;
		int total = 0;
		
		
		
		// Null entries in the stored terms are skipped, so they neither fill a field nor count
		// toward the average.
		for (int i = 0; i < pedido.getPlanoPagamento().getPrazos().length; i++){
				if(pedido.getPlanoPagamento().getPrazos()[i] != null){
					oList[i].setText(pedido.getPlanoPagamento().getPrazos()[i].toString());
					valor += pedido.getPlanoPagamento().getPrazos()[i];
					total++;
				}
		}
		
		// Integer average over the filled terms only, for example 30 and 45 give 75 / 2 = 37 days;
		// with no terms it shows 0 instead of dividing by zero.
		txtPrazoMedio.setText(String.format("Prazo Médio: %d dia(s)", total > 0 ? valor/total : 0));
		
		
	}

	public void onClick(View v) {
		// The clicked view is compared by reference, since this activity is the listener only for
		// the save button.
		if (v == btnSalvarPrazos) {
			SalvarPlanoFlex();
		}
	}
	
	
	private void SalvarPlanoFlex(){
		Pedido pedido;
		pedido = App.getPedido();
		
		int vTotalTemp = 0;
		int vTotalPrazosTemp = 0;
		boolean Finalizou = false;
		int ValorAnterior = 0;
		
		// Blank fields leave their slot null, so the saved array keeps the same twelve positions
		// as the fields.
		Integer[] prazos = new Integer[12];
		
		for (int i = 0; i < oList.length; i++) {
			
			Integer valor = null;
			
			//FOi digitato um valor no campo
			if(oList[i].getText().toString().length() > 0){
				try {
					valor = Integer.parseInt(oList[i].getText().toString());
				} catch (NumberFormatException e) {
					dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Erro");
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setMessage(String.format("O prazo informado na parcela %d é inválido", i + 1));
					dialog.setNeutralButton("OK", null);
					dialog.create().show();
					return;
				}
			}
			
			if (valor != null){
				
				
				//O prazo é menor ou igual ao anterior
				if (ValorAnterior >= valor){
					int parcela = i + 1;
					
					dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Erro");
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setMessage(String.format("O prazo informado na parcela %d é menor ou igual ao prazo informado na parcela %d", parcela, i ));
					dialog.setNeutralButton("OK", null);
					dialog.create().show();
					return;
				
				}
				
				// Finalizou is set by the first blank field, so a filled field after any blank
				// means a gap between terms.
				if(Finalizou){
					// erro existir prazos preenchidos entre
					dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Erro");
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setMessage("Existem prazos preenchidos com prazos em branco entre eles ou com valor igual a 0");
					dialog.setNeutralButton("OK", null);
					dialog.create().show();
					return;
					
				}
									
				
				vTotalTemp++;
				vTotalPrazosTemp += valor;
				prazos[i] = valor;
				ValorAnterior = valor;
				
			
			}else{
				
				// A blank field ends the sequence; later blanks change nothing, but a later filled
				// field fails the check above.
				Finalizou = true;
			
			}
		
		}
		
		
		// Final copies are needed because the confirmation listener below captures these counts,
		// while the loop variables change.
		final int vTotal = vTotalTemp;
		final int vTotalPrazos = vTotalPrazosTemp;
		
		//Nenhum prazo foi informado
		if (vTotalTemp == 0){
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Erro");
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setMessage("Existem prazos preenchidos de forma errada: Branco ou 0");
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
			return;
		}
		
		// The check applies only when the client's plan has a positive average; for example a
		// client average of 45 with terms 30, 60 and 90 (average 60) asks for confirmation, while
		// 0 on the client skips it.
		if ((pedido.getCliente().getPlanoPagamento().getPrazoMedio() > 0)&&(pedido.getCliente().getPlanoPagamento().getPrazoMedio() < (short)(vTotalPrazosTemp/vTotalTemp))){
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Prazo médio Invalido");
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setMessage(String.format("O prazo médio negociado (%d dias) é superior ao prazo médio do plano de pagamento cadastrado para o cliente (%d dias). Deseja continuar?", (short)(vTotalPrazosTemp/vTotalTemp), pedido.getCliente().getPlanoPagamento().getPrazoMedio()));
			dialog.setNegativeButton("Não", null);
			dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
 
				public void onClick(DialogInterface dialog, int which) {		
					
					// Saving runs only when the user confirms; prazos is never reassigned, so the
					// listener can capture it.
					SalvaPlanoPagtoCommit(prazos,vTotalPrazos,vTotal);
				}
			});
			dialog.create().show();
		}else{
			SalvaPlanoPagtoCommit(prazos,vTotalPrazos,vTotal);
		}
	
		
	}
	
	
	/**
	 * Called only after validation, so pTotal is at least 1 and pPrazos holds strictly increasing
	 * terms with the blanks at the end.
	 */
	void SalvaPlanoPagtoCommit(Integer[] pPrazos, int pTotalPrazos, int pTotal){
		Pedido pedido;
		pedido = App.getPedido();
		
		PlanoPagamento oPlano = null;
		
		// Localiza o plano de pagamento flexível (código 99)
		for (int i = 0; i < pedido.getPlanosPagamentoDisponiveis().size(); i++)
		{
			if (((PlanoPagamento) pedido.getPlanosPagamentoDisponiveis().get(i)).getCodigo() == 99){
				oPlano = (PlanoPagamento) pedido.getPlanosPagamentoDisponiveis().get(i);
				break;
			}
		}
		
		oPlano.setPrazos(pPrazos);
		// The average uses integer division before the cast to short, so 30 + 45 = 75 over 2 gives
		// 37.
		oPlano.setPrazoMedio((short)(pTotalPrazos/pTotal));
		
		try {
			Pedidos oPedidosBLL = new Pedidos();
			oPedidosBLL.AlterarPlanoPagamento(pedido, oPlano, true, false);
			// Dispose is reached only when the change succeeds; a thrown OrderGeneralException
			// skips it and shows the exception text instead.
			oPedidosBLL.Dispose();
		} catch (OrderGeneralException e) {
			dialog.setTitle("Erro");
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setMessage(e.toString());
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
			return;
		}
		// Runs only when AlterarPlanoPagamento did not throw, so the activity closes with
		// RESULT_OK.
		setResult(RESULT_OK);
		finish();
	
	}

	
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		// App's shared data goes into the bundle before the framework saves its state, so onCreate
		// can restore the order after the activity is recreated.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);

	}	
	
	
}
