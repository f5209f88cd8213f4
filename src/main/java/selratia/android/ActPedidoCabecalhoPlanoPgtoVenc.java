/*
 * Lets the user build and edit the variable due dates of the current order's payment plan, then
 * validate and save them on leaving. It works on a copy of the plan's due-date list. A date picker
 * adds a new installment or changes the one being edited, and a long press deletes one and
 * renumbers the rest. After each change the list view and the order's average term in days are
 * refreshed. Pressing back asks whether to save, validates the working list, and updates the
 * order's plan.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.DatePickerDialog;
import norvavan.android.Util.DatePickerDialog.FieldDatePicker;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import selratia.android.BLL.PlanosPagamento;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.PlanoPagamento.PlanoPagamentoVencimentosVariaveis;
import selratia.android.Exceptions.BLLGeneralException;

public class ActPedidoCabecalhoPlanoPgtoVenc extends ListActivity {

	/**
	 * Working list of due dates; the adapter shows it, and it is what gets validated on save.
	 */
	private List<PlanoPagamentoVencimentosVariaveis> oListVencimentos;
	private VencimentosAdapter adapterVencimentos;
	/**
	 * vParcelaAtual is the number the next added installment will get; it starts at 1.
	 */
	private int mYear, mMonth, mDay, vParcelaAtual = 1;
	private int vEditIndex;
	private boolean vEditMode;
	private LocalDate vDataParcela;
	private DatePickerDialog dataVencimento;
	static final int DATE_DIALOG_ID = 0;
	private TextView txtNumParcelas, txtInvervaloMinDias, txtInvervaloMaxDias, txtPrazoMedioPlanoPgto,
	txtPrazoMedioPedido, txtValorMinParc;
	/**
	 * Milliseconds in one day (86,400,000), used to turn date differences into whole days.
	 */
	int vTempoDia = 1000 * 60 * 60 * 24;
	/**
	 * Shared builder that EmitirAlerta sets up again before each alert.
	 */
	private Builder dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.pedido_plano_pagto_vencimento);

		txtNumParcelas = (TextView) findViewById(R.id.txtNumParcelas);
		txtInvervaloMinDias = (TextView) findViewById(R.id.txtInvervaloMinDias);
		txtInvervaloMaxDias = (TextView) findViewById(R.id.txtInvervaloMaxDias);
		txtPrazoMedioPlanoPgto = (TextView) findViewById(R.id.txtPrazoMedioPlanoPgto);
		txtPrazoMedioPedido = (TextView) findViewById(R.id.txtPrazoMedioPedido);
		txtValorMinParc = (TextView) findViewById(R.id.txtValorMinParc);
		// One picker serves both adding and editing; its confirm button calls updateListView,
		// which checks vEditMode to choose the case.
		dataVencimento = new DatePickerDialog(this);
		dataVencimento.setFocusableFieldInput(FieldDatePicker.DAY, false);
		dataVencimento.setFocusableFieldInput(FieldDatePicker.MONTH, false);
		dataVencimento.setFocusableFieldInput(FieldDatePicker.YEAR, false);
		dataVencimento.setTile("Adicionar Nova Parcela");
		dataVencimento.setOnClickListenerDefinir(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				updateListView();
				dataVencimento.dismiss();
			}
		});

		// Add and remove act on this new ArrayList, not on the plan's own list, until the user
		// saves on exit.
		oListVencimentos = new ArrayList<PlanoPagamentoVencimentosVariaveis>(App.getPedido().getPlanoPagamento().getVencimentosVariaveis());

		// Next installment number follows the last existing one
		if(oListVencimentos.size() > 0)
			vParcelaAtual = oListVencimentos.get(oListVencimentos.size() - 1).getNumParcela() + 1;

		// Must run after the list is loaded, because it ends by computing the average term from
		// oListVencimentos.
		PreencherDados();

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		adapterVencimentos = new VencimentosAdapter(this, R.layout.pedido_cabecalho_plano_pgto_vencimento_row, oListVencimentos);
		setListAdapter(adapterVencimentos);

		dialog = new AlertDialog.Builder(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void PreencherDados()
	{
		Pedido pedido = App.getPedido();

		txtNumParcelas.setText(String.format("%d parcelas", pedido.getPlanoPagamento().getNumeroParcelas()));
		txtInvervaloMinDias.setText(String.format("%d dia(s)", pedido.getPlanoPagamento().getDiasMinParcela()));
		txtInvervaloMaxDias.setText(String.format("%d dia(s)", pedido.getPlanoPagamento().getDiasMaxParcela()));
		txtPrazoMedioPlanoPgto.setText(String.format("%d dia(s)", pedido.getPlanoPagamento().getPrazoMedio()));
		// A missing minimum installment value is shown as zero.
		txtValorMinParc.setText(App.currencyFormat.format(pedido.getPlanoPagamento().getValorMinimoParcela() == null ? 0 : pedido.getPlanoPagamento().getValorMinimoParcela().doubleValue()));
		CalcularPrazoMedio();
	}

	/**
	 * Sums whole days from now to each due date, then divides by the number of installments; an
	 * empty list shows 0.
	 */
	private void CalcularPrazoMedio()
	{
		long vDaysDiff = 0;

		for(int i=0;i<oListVencimentos.size();i++)
			vDaysDiff += (oListVencimentos.get(i).getDataVencimento().getTime() - DateTime.now().toDate().getTime()) / vTempoDia;

		// Example: due dates 10 and 21 days ahead give 31 / 2, which is 15 in long division before
		// the value is stored as a float.
		float vDays=0;
		if(oListVencimentos.size() > 0)
			vDays = vDaysDiff / oListVencimentos.size();

		txtPrazoMedioPedido.setText(String.format("%.0f dia(s)", vDays));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pedido_plano_pagto_vencimento, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.novo:
			if(ValidarQuantidadeParcelas())
			{
				vEditMode = false;
				dataVencimento.show();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Example: a 3-installment plan that already has 3 dates shows the alert and returns false, so
	 * the picker is not opened.
	 */
	private boolean ValidarQuantidadeParcelas()
	{
		boolean result = true;

		if(oListVencimentos.size() >= App.getPedido().getPlanoPagamento().getNumeroParcelas())
		{
			EmitirAlerta("Não é possivel inserir mais parcelas para esse Plano de Pagamento.");
			result = false;
		}

		return result;
	}

	private void EmitirAlerta(String alerta)
	{
		dialog.setTitle("Alerta");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(alerta);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}

	/**
	 * Reads the picked date and either replaces the edited entry's date or appends a new entry,
	 * then refreshes the list and the average.
	 */
	private void updateListView() 
	{
		// The picker's month is handled as zero-based (EditarItem subtracts 1), so 1 is added for
		// LocalDate's 1-based months.
		vDataParcela = new LocalDate(dataVencimento.getYear(), dataVencimento.getMonth() + 1, dataVencimento.getDay());

		if(vEditMode)
		{
			oListVencimentos.get(vEditIndex).setDataVencimento(vDataParcela.toDate());
		}
		else
		{
			// The new entry takes the current number, and the post-increment gets the next one
			// ready.
			PlanoPagamentoVencimentosVariaveis obj = (new PlanoPagamento()).new PlanoPagamentoVencimentosVariaveis(vParcelaAtual++, vDataParcela.toDate());
			oListVencimentos.add(obj);
		}

		adapterVencimentos.notifyDataSetChanged();
		CalcularPrazoMedio();
	}

	/**
	 * Asks for confirmation before deleting; declining leaves the list unchanged.
	 */
	protected void RemoverItem(final int pItemIndex)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja excluir a parcela selecionada?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setNegativeButton("Não", null)
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				oListVencimentos.remove(pItemIndex);
				// Renumbers the remaining entries from 1 so there are no gaps: deleting number 2
				// of 1,2,3 leaves 1,2, and the next add gets 3.
				vParcelaAtual = 1;
				for(PlanoPagamentoVencimentosVariaveis oPlan : oListVencimentos)
					oPlan.setNumParcela(vParcelaAtual++);
				adapterVencimentos.notifyDataSetChanged();
				CalcularPrazoMedio();
			}
		})
		.setTitle("Confirmação");
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Marks edit mode and preloads the picker with the selected entry's date, so confirming
	 * replaces that entry.
	 */
	protected void EditarItem(final int pItemIndex) 
	{
		vEditMode = true;
		vEditIndex = pItemIndex;
		mDay = new DateTime(oListVencimentos.get(pItemIndex).getDataVencimento()).getDayOfMonth();
		// Joda months are 1-based, so 1 is subtracted to match the picker's zero-based month.
		mMonth = new DateTime(oListVencimentos.get(pItemIndex).getDataVencimento()).getMonthOfYear()-1;
		mYear = new DateTime(oListVencimentos.get(pItemIndex).getDataVencimento()).getYear();
		dataVencimento.setInitDate(mDay, mMonth, mYear);
		dataVencimento.show();
	}

	/**
	 * Draws one row per due date with its installment number and short date, and reuses recycled
	 * row views.
	 */
	private class VencimentosAdapter extends ArrayAdapterMaxima<PlanoPagamentoVencimentosVariaveis> 
	{
		public VencimentosAdapter(Context context, int textViewResourceId, List<PlanoPagamentoVencimentosVariaveis> items) 
		{
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pedido_cabecalho_plano_pgto_vencimento_row, null);
			}
			PlanoPagamentoVencimentosVariaveis oVenc = items.get(position);
			TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodigo);
			TextView txtDataVencimento = (TextView) v.findViewById(R.id.txtDataVencimento);

            if(txtCodigo != null)
            		txtCodigo.setText(String.format("%d", oVenc.getNumParcela()));
            
            if(txtDataVencimento != null)
            		txtDataVencimento.setText(App.dtFormatShortNone.format(oVenc.getDataVencimento()));
            
            // The row position is captured final, so a tap edits and a long press deletes the
            // entry shown at this position.
            v.setOnClickListener(new View.OnClickListener() 
            {
                    @Override
                    public void onClick(View v) 
                    {
                      EditarItem(position);  
                    }    
            });
            
            v.setOnLongClickListener(new View.OnLongClickListener() 
            {
               @Override
               public boolean onLongClick(View v) 
               {
                    RemoverItem(position);
                    return true;
               }
            });

			return v;
		}
	}

	
	
	/**
	 * "Não" leaves with RESULT_CANCELED, "Cancelar" only closes the dialog, and "Sim" validates
	 * and saves.
	 */
	@Override
	public void onBackPressed() 
	{
		final Pedido pedido = App.getPedido();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja salvar as alterações?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		})
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				PlanosPagamento oPlanoPagBLL = new PlanosPagamento();
				selratia.android.BLL.Pedidos oPedidosBLL = new selratia.android.BLL.Pedidos();
				try
				{
					// Validation comes first, so a rejected list throws before
					// AlterarPlanoPagamento runs and the plan is not changed.
					oPlanoPagBLL.ValidarPlanoPagamentoVariavel(pedido.getPlanoPagamento(), oListVencimentos);
					oPedidosBLL.AlterarPlanoPagamento(pedido, pedido.getPlanoPagamento(), true, false);
					setResult(RESULT_OK);
					finish();
				}
				catch(BLLGeneralException e)
				{
					// On a validation or save error, the activity stays open and shows the message
					// so the user can correct the dates.
					EmitirAlerta(e.getMessage());
				}
				finally
				{
					// Both BLL objects are disposed whether the save succeeded or threw.
					oPlanoPagBLL.Dispose();
					oPedidosBLL.Dispose();
				}
			}
		})
		.setNeutralButton("Cancelar", null)
		.setTitle("Atenção");
		AlertDialog alert = builder.create();
		alert.show();
	}

}
