/*
 * Drives the screens for editing an indenização tied to an order: a popup that loads, recalculates
 * and adds one product item, plus dialogs to cancel or save the whole indenização.
 * AbrirPopUpDetalhes builds the popup and AbrirProduto loads the item on a background thread. When
 * a field loses focus, RecalcularPrecoItem asks Indenizacoes.RecalcularValoresItem to derive the
 * other values, and the add button commits them through SalvarItem. SalvarIndenizacao confirms and
 * then runs SalvarDadosTask, which persists and closes the activity. The popup widgets, the loaded
 * item and the global App.getIndenizacao() are state shared across these steps.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.BLL.Indenizacoes;
import selratia.android.Entity.IndenizacaoItem;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderPriceException;
import selratia.android.Exceptions.OrderQuantityException;

public class IndenizacaoManipulacaoUtilities {

	private Activity oCurrentActivity;
	/**
	 * Decimal places for sale values, read once in the constructor; it sets both the formatter
	 * pattern and the rounding in RecalcularPrecoItem.
	 */
	private int vNumCasasDecimaisVenda;
	/**
	 * Item being edited in the popup; assigned by the loading thread and read by recalculation and
	 * save, so it stays null until the first load succeeds.
	 */
	private IndenizacaoItem oIndenizacaoItem;
	
	//Componentes do popup Detalhe
	private LinearLayout linearLayoutDetalhe;
    /**
     * Reused across calls; a new instance is built only when none is currently showing.
     */
    private Dialog dialog;
    private Button btnAdicionarProduto;
    private TextView txtDescricao;
    private EditText editTextPrecoTabela;
    private EditText editTextPercIndeniz;
    private EditText editTextQuantidade;
    private EditText editTextValorIndeniz;
    
    private DecimalFormat oDecimalFormat;
    
    public IndenizacaoManipulacaoUtilities(Activity pCurrentActivity) {
		oCurrentActivity = pCurrentActivity;
		vNumCasasDecimaisVenda = App.getIndenizacao().getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
		// Builds "0." followed by N zeros by turning N NUL chars into "0"; with N = 2 the pattern
		// is "0.00" and 3.5 prints as "3.50". English symbols force a dot separator, so the text
		// can be read back with Double.valueOf.
		oDecimalFormat = new DecimalFormat("0." + new String(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
	}
    
    /**
     * Finishes the parent activity when this one is hosted inside another, otherwise finishes
     * itself.
     */
    private void FecharActivity()
    {
    	if (oCurrentActivity.getParent() != null)
			oCurrentActivity.getParent().finish();
		else
			oCurrentActivity.finish();
    }
	
	/**
	 * On "Sim" the global indenização is cleared before closing, so items added but not saved are
	 * dropped.
	 */
	public void CancelarIndenizacao(){
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage("Deseja cancelar a indenização?")
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setNegativeButton("Não", null)
               .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   App.setIndenizacao(null);
                	   FecharActivity();
                   }
               })
               .setTitle("Atenção");
        AlertDialog alert = builder.create();
        alert.show();
	}

	public void SalvarIndenizacao(){
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        // %,d adds grouping separators of the default locale to both numbers.
        builder.setMessage(String.format("Deseja salvar a indenização no. %,d no pedido no. %,d?", App.getIndenizacao().getNumIndenizacao(), App.getIndenizacao().getNumPedido()));
        builder.setTitle("Atenção");
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton("Não", null);
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
             	// Persistence runs in an AsyncTask off the UI thread; the argument 0 is not read
             	// by doInBackground.
             	new SalvarDadosTask().execute(0);
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	public void AbrirPopUpDetalhes(int pCodigoProduto)
	{
		// Prevents a second popup while one is open; when the old dialog exists but is hidden,
		// every widget reference is rebuilt from the new dialog.
		if (dialog == null || !dialog.isShowing())
		{
			dialog = new Dialog(oCurrentActivity);
	        dialog.setContentView(R.layout.indenizacao_tabela_detalhe);
	        linearLayoutDetalhe = (LinearLayout) dialog.findViewById(R.id.linearLayoutDetalhe);
	        btnAdicionarProduto = (Button) dialog.findViewById(R.id.btnAdicionarProduto);
	        txtDescricao = (TextView) dialog.findViewById(R.id.txtDescProduto);
	        editTextPrecoTabela = (EditText) dialog.findViewById(R.id.editTextPTabela);
	        editTextPercIndeniz = (EditText) dialog.findViewById(R.id.editTextPercIndeniz);
	        editTextQuantidade = (EditText) dialog.findViewById(R.id.editTextQuantidade);
	        editTextValorIndeniz = (EditText) dialog.findViewById(R.id.editTextValorIndeniz);
	        
	        // The field that loses focus decides which value drives the recalculation, through its
	        // view id.
	        View.OnFocusChangeListener oFocusListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// onFocusChange fires on both gain and loss; this check keeps only the loss.
					if (!v.isFocused())
						RecalcularPrecoItem(v.getId());
				}
			};
	        
	        editTextPrecoTabela.setOnFocusChangeListener(oFocusListener);
	        editTextPercIndeniz.setOnFocusChangeListener(oFocusListener);
	        editTextQuantidade.setOnFocusChangeListener(oFocusListener);
	        editTextValorIndeniz.setOnFocusChangeListener(oFocusListener);
	        
        	btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing focus fires the focus-loss listener, so the last edited field is
					// recalculated before SalvarItem reads the text.
					ClearFocus();
					SalvarItemPreProcessing();
					App.HideSoftKeyboard(v);
					// Dismissed at once; if the save fails, the error dialog's OK reopens it
					// through ReabrirPopUp.
					dialog.dismiss();
				}
			});
	        
	        // The dialog is not shown here; AbrirProduto shows it only after the item loads.
	        AbrirProduto(pCodigoProduto, dialog);
		}
	}
	
	private void AbrirProduto(final int pCodigoProduto, Dialog pDialog)
	{
		// Moves focus to the container so none of the edit fields holds it while values are filled
		// in.
		linearLayoutDetalhe.requestFocus();

		App.ProgressDialogShow(this.oCurrentActivity, "Aguarde...");
		// Loading runs on a worker thread; every widget update is posted back through
		// runOnUiThread.
		Thread thr = new Thread(new Runnable() {
			public void run() {
				try{
					Indenizacoes oIndenizacoesBLL = new Indenizacoes();
					// Dispose in finally releases the BLL object even when loading throws.
					try { oIndenizacaoItem = oIndenizacoesBLL.CarregarItemIndenizacao(App.getIndenizacao(), pCodigoProduto, vNumCasasDecimaisVenda); }
					finally { oIndenizacoesBLL.Dispose(); }
					// A null result is turned into BLLGeneralException so it takes the same path
					// that dismisses the progress dialog and shows the message.
					if (oIndenizacaoItem == null)
						throw new BLLGeneralException("Não foi possivel carregar o produto a ser indenizado. Solicite verificação do cadastro e tente novamente");
					oCurrentActivity.runOnUiThread(new Runnable() { public void run() {
						App.ProgressDialogDimiss(oCurrentActivity);
						
						dialog.setTitle((oIndenizacaoItem.isPreviamenteInserido() ? "Editar" : "Inserir") + " item à indenizar");
						txtDescricao.setText( String.format("%d - %s", oIndenizacaoItem.getCodigo(), oIndenizacaoItem.getDescricao() ) );
						editTextPrecoTabela.setText(oDecimalFormat.format( oIndenizacaoItem.getPrecoVenda() ));
						// The item holds a fraction, shown here as a percentage: 0.15 with two
						// decimals displays "15.00".
						editTextPercIndeniz.setText(oDecimalFormat.format( (oIndenizacaoItem.getPercentualIndenizacao() * 100d) ));
						// Quantity uses Double.toString instead of the formatter, so 3 displays as
						// "3.0".
						editTextQuantidade.setText( Double.toString(oIndenizacaoItem.getQuantidade()) );
						editTextValorIndeniz.setText(oDecimalFormat.format( oIndenizacaoItem.getValorIndenizacao() ));
						
						dialog.show();
					} });
				}catch (final BLLGeneralException e)
				{
					oCurrentActivity.runOnUiThread(new Runnable() {
						public void run() {
							App.ProgressDialogDimiss(oCurrentActivity);
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
					        dialog.setIcon(android.R.drawable.ic_dialog_alert);
					        dialog.setTitle("Erro");
					        dialog.setMessage(e.getMessage());
					        dialog.setNeutralButton("OK", null);
					        dialog.create().show();
						}
					});
				}
			}
		});
		thr.start();
	}
	
	/**
	 * Recomputes the popup values after the field with id pSenderID loses focus and writes the
	 * results back into the fields.
	 */
	private void RecalcularPrecoItem(int pSenderID)
	{
		//Valores default
		if (Primitives.IsNullOrEmpty(editTextPrecoTabela.getText().toString()))
			editTextPrecoTabela.setText("0");
		
		if (Primitives.IsNullOrEmpty(editTextPercIndeniz.getText().toString()))
			editTextPercIndeniz.setText("0");
		
		if (Primitives.IsNullOrEmpty(editTextQuantidade.getText().toString()))
			editTextQuantidade.setText("0");
		
		if (Primitives.IsNullOrEmpty(editTextValorIndeniz.getText().toString()))
			editTextValorIndeniz.setText("0");
		
		try {
			
			Boolean vValoresCalculados = false;
			Holder<Double> vValorIndeniz = new Holder<Double>(0d);
			Holder<Double> vPercIndeniz = new Holder<Double>(0d);
			Holder<Double> vQuantidade = new Holder<Double>(0d);
			
			// Typed percent is divided by 100 to match the item's fraction, e.g. "15" becomes
			// 0.15. Text that does not parse throws and lands in the catch below.
			double pPercIndeniz = Double.valueOf(editTextPercIndeniz.getText().toString()) / 100d;
			double pQuantidade = Double.valueOf(editTextQuantidade.getText().toString());
			// The table price field is not parsed here; only its id reaches the recalculation, as
			// the PrecoTabela case.
			double pValorIndeniz = Double.valueOf(editTextValorIndeniz.getText().toString());

			Indenizacoes.TipoRecalculoValores vTipoCalculo;
			// Maps the sender field to a recalculation type; any other id falls to Outros.
			switch (pSenderID) {
			case R.id.editTextPTabela:
				vTipoCalculo = Indenizacoes.TipoRecalculoValores.PrecoTabela;
				break;
			case R.id.editTextPercIndeniz:
				vTipoCalculo = Indenizacoes.TipoRecalculoValores.PercIndenizacao;
				break;
			case R.id.editTextQuantidade:
				vTipoCalculo = Indenizacoes.TipoRecalculoValores.Quantidade;
				break;
			case R.id.editTextValorIndeniz:
				vTipoCalculo = Indenizacoes.TipoRecalculoValores.ValorIndenizacao;
				break;
			default:
				vTipoCalculo = Indenizacoes.TipoRecalculoValores.Outros;
				break;
			}
			
			// Results come back through the Holder outputs; the boolean says whether values were
			// computed.
			vValoresCalculados = Indenizacoes.RecalcularValoresItem(	App.getIndenizacao(),
																		oIndenizacaoItem,
																		pPercIndeniz, 
																		pQuantidade, 
																		pValorIndeniz, 
																		vNumCasasDecimaisVenda, 
																		vPercIndeniz, 
																		vQuantidade, 
																		vValorIndeniz, 
																		vTipoCalculo);
			// When nothing was computed, the typed values are echoed back so the fields are still
			// reformatted.
			if (!vValoresCalculados)
			{
				vValorIndeniz.value = pValorIndeniz;
				vPercIndeniz.value = pPercIndeniz;
				vQuantidade.value = pQuantidade;
			}

			// Only the computed value is stored on the item here; quantity reaches the item at
			// save time.
			if (vValoresCalculados)
				oIndenizacaoItem.setValorIndenizacao(vValorIndeniz.value);
			
			editTextQuantidade.setText( Double.toString(vQuantidade.value) );
			editTextPercIndeniz.setText(oDecimalFormat.format( vPercIndeniz.value * 100d ));
			// Rounds half away from zero to N decimals before formatting; with N = 2, 0.125
			// becomes 0.13.
			editTextValorIndeniz.setText(oDecimalFormat.format( norvavan.android.Data.Utilities.Math.round(vValorIndeniz.value, vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) ));
			
		}
		catch (Exception ex) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
	        dialog.setIcon(android.R.drawable.ic_dialog_alert);
	        dialog.setTitle("Erro");
	        dialog.setMessage("Erro ao tentar converter valores: " +  ex.getMessage());
	        dialog.setNeutralButton("OK", null);
	        dialog.create().show();
		}
	}

	/**
	 * Skips saving when no item has been loaded, e.g. after a failed load.
	 */
	private void SalvarItemPreProcessing()
	{
		if (oIndenizacaoItem != null)
			SalvarItem();
	}
	
	private void SalvarItem()
	{
		if (oIndenizacaoItem != null)
		{
			double vQuantidade = 0d;
			// Unparsable text silently becomes 0, as does the value below.
			try { vQuantidade = Double.parseDouble(editTextQuantidade.getText().toString()); } 
			catch (NumberFormatException e) { }
		
			double vValorIndeniz = 0d;
			try { vValorIndeniz = Double.parseDouble(editTextValorIndeniz.getText().toString()); } 
			catch (NumberFormatException e) { }
			
			// The item is updated on the UI thread before the worker starts, so the worker sees
			// these values.
			oIndenizacaoItem.setQuantidade(vQuantidade);
			oIndenizacaoItem.setValorIndenizacao(vValorIndeniz);
			
			Thread thr = new Thread(new Runnable() {
				public void run() {
					try { 
						Indenizacoes oIndenizacoesBLL = new Indenizacoes();
						try { oIndenizacoesBLL.AdicionarItem(App.getIndenizacao(), IndenizacaoItem.Copy(oIndenizacaoItem)); }
						finally { oIndenizacoesBLL.Dispose(); }
						oCurrentActivity.runOnUiThread(new Runnable() { public void run() { 
							Toast.makeText(oCurrentActivity.getApplicationContext(), 
									String.format("Produto %,d " + (oIndenizacaoItem.isPreviamenteInserido() ? "alterado" : "inserido") + " com sucesso", oIndenizacaoItem.getCodigo()),
									Toast.LENGTH_SHORT).show(); 
						} });
					}
					catch (final OrderPriceException ex) {
						// Price errors reopen the popup on OK; the value field is given focus so
						// it is the one to correct.
						oCurrentActivity.runOnUiThread(new Runnable() { public void run() { 
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(ex.getMessage());
							dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { ReabrirPopUp(); }
							});
							dialog.create().show();
							// Requested while the dialog is dismissed, so the value field holds
							// focus when ReabrirPopUp shows it again.
							editTextValorIndeniz.requestFocus();
						} });
					} 
					catch (final OrderQuantityException ex) {
						// Quantity errors follow the same path, but focus goes to the quantity
						// field.
						oCurrentActivity.runOnUiThread(new Runnable() { public void run() { 
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(ex.getMessage());
							dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { ReabrirPopUp(); }
							});
							dialog.create().show();
							editTextQuantidade.requestFocus();
						} });
					}
					catch (final OrderGeneralException ex) {
						// General order errors reopen the popup without moving focus.
						oCurrentActivity.runOnUiThread(new Runnable() { public void run() { 
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(ex.getMessage());
							dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { ReabrirPopUp(); }
							});
							dialog.create().show();
						} });
					}
					catch (final BLLGeneralException ex) {
						// Business-layer errors are handled like general order errors.
						oCurrentActivity.runOnUiThread(new Runnable() { public void run() { 
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(ex.getMessage());
							dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) { ReabrirPopUp(); }
							});
							dialog.create().show();
						} });
					}
				}
			});
			thr.start();
		}
	}

	/**
	 * Shows the same dialog instance again, so the fields keep what was typed.
	 */
	private void ReabrirPopUp()
	{
		dialog.show();
	}
	
	/**
	 * Clearing every field makes whichever one held focus fire its focus-loss recalculation.
	 */
	private void ClearFocus()
	{
		editTextPrecoTabela.clearFocus();
		editTextPercIndeniz.clearFocus();
		editTextQuantidade.clearFocus();
		editTextValorIndeniz.clearFocus();
	}
	
	/**
	 * Saves the whole indenização in the background and reports success or failure on the UI
	 * thread.
	 */
	private class SalvarDadosTask extends AsyncTask<Integer, String, Integer>
    {
        private final static int RESULT_PROCESS_OK = 1;
        private final static int RESULT_PROCESS_ERROR = 2;
        
        private String vErrorMessage;
        private int vProcessingResult;
        private ProgressDialog oProgressDialog;

        @Override
        protected void onPreExecute() {
        	oProgressDialog = ProgressDialog.show(oCurrentActivity, "", "Validando parametros da indenização.\r\nAguarde...", true);
        	oProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(String... values) {
        	oProgressDialog.setMessage(String.format("%s", values[0]));
        }
        @Override
        protected Integer doInBackground(Integer... params) {
        	Indenizacoes oIndenizacoesBLL = new Indenizacoes();
        	
        	try {
				oIndenizacoesBLL.SalvarIndenizacao(App.getIndenizacao());
				vProcessingResult = RESULT_PROCESS_OK;
				}
        	catch (Exception ex) {
        		vProcessingResult = RESULT_PROCESS_ERROR;
        		vErrorMessage = String.format("Ocorreram erros ao salvar a indenização. Os dados não foram salvos.\r\n\r\n%s", ex.getMessage());
        		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
        		// error alert is shown rather than the success one.
        		this.cancel(false);
			}
        	finally{ oIndenizacoesBLL.Dispose(); }
        	
        	// onPostExecute ignores this value; reaching it already means the save succeeded.
        	return vProcessingResult;
        }
        @Override
        protected void onCancelled() {
        	// The progress dialog is dismissed before the error alert appears.
        	doProgressDialogFinalization();
        	
        	AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
	        dialog.setIcon(android.R.drawable.ic_dialog_alert);
	        dialog.setTitle("Atenção");
	        dialog.setMessage(vErrorMessage);
	        dialog.setNeutralButton("OK", null);
	        dialog.create().show();
        }
        @Override
        protected void onPostExecute(Integer result) {
        	doProgressDialogFinalization();
        	
        	AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
	        dialog.setIcon(android.R.drawable.ic_dialog_info);
	        dialog.setTitle("Indenização Salva");
	        dialog.setCancelable(false);
	        dialog.setMessage(String.format("Indenização no. %,d salva com sucesso no pedido no %,d!",
	        		App.getIndenizacao().getNumIndenizacao(),
	        		App.getIndenizacao().getNumPedido()));
	        dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	// After success the global order is cleared and the activity closes; the
		            	// dialog is not cancelable, so OK is the only way out.
		            	App.setPedido(null);
		         	   FecharActivity();
		            }
		        });
	        dialog.create().show();
        }
        
        /**
         * Guarded and nulled, so repeated calls do nothing.
         */
        private void doProgressDialogFinalization()
        {
        	if (oProgressDialog != null)
        	{
        		oProgressDialog.dismiss();
        		oProgressDialog = null;
        	}
        }
    }
}
