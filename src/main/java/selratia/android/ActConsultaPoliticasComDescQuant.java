/*
 * Lists quantity-discount policies. onCreate sets the list layout and opens a progress dialog,
 * then a worker thread loads every policy through the Consultas business layer. A Runnable posted
 * to the main thread wraps the list in DescQuantidadeAdapter and closes the dialog. Each row shows
 * code, vigency, quantity range, product and discount, plus an extra block with place and branch
 * that a tap on the row toggles. The toggle state lives in the item's showAdvancedInfo field, so
 * it follows the data rather than the recycled row view.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaDescontoQuantidade;

public class ActConsultaPoliticasComDescQuant extends ListActivity {

	/**
	 * Created in onCreate on the main thread, so Runnables posted to it from the loader thread run
	 * where views may be changed.
	 */
	protected Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_politicascom_descquant);
		this.handler = new Handler();
		App.ProgressDialogShow(this, getString(R.string.pleasewait));
		
		new Thread() {
			public void run() {										
				Consultas oConsultasBLL = new Consultas();
				final List<PoliticaDescontoQuantidade> oListDescQuant = oConsultasBLL.ListarDescontoQuantidade();				
				// Released as soon as the list is loaded; only the list itself is handed on to the
				// main thread.
				oConsultasBLL.Dispose();

				// The adapter is built and set inside the posted Runnable because the list view
				// may only be changed on the main thread.
				handler.post(new Runnable() {
					public void run() {
						DescQuantidadeAdapter oDescQuantAdapter = 
							new DescQuantidadeAdapter(ActConsultaPoliticasComDescQuant.this, R.layout.consulta_politicascom_descquant_row, oListDescQuant);   
		                setListAdapter(oDescQuantAdapter);											
						App.ProgressDialogDimiss(ActConsultaPoliticasComDescQuant.this);
					}
				});
			}
		}.start();
	}
	

	/**
	 * Row adapter for the discount policies; views found on first inflation are kept in a
	 * RowViewHolder in the row's tag and reused when the list recycles the row.
	 */
	private class DescQuantidadeAdapter extends ArrayAdapter<PoliticaDescontoQuantidade>{            
		LayoutInflater vi = (LayoutInflater) ActConsultaPoliticasComDescQuant.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		/**
		 * Kept so getView can inflate the same row layout that was passed to the superclass.
		 */
		int textViewResourceId;

		public DescQuantidadeAdapter(Context context, int textViewResourceId, List<PoliticaDescontoQuantidade> oListPrecoFixos) {
			super(context, textViewResourceId, oListPrecoFixos);   
			this.textViewResourceId = textViewResourceId;
		}   		            

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;  
			final PoliticaDescontoQuantidade oPolDescQuant = getItem(position);
			RowViewHolder holder;

			if (v != null) {
				// A recycled row carries the holder set on it when it was first inflated below.
				holder = (RowViewHolder) v.getTag();           
			}
			else {
				// infla a view a partir do Layout XML e atualiza o holder
				v = vi.inflate(this.textViewResourceId, null);
				holder = new RowViewHolder();				
				holder.tblLayoutInfoAdicional	= (TableLayout) v.findViewById(R.id.tableLayoutInfoAdicional);
				holder.tblRowPraca				= (TableRow) 	v.findViewById(R.id.tableRowPraca);
				holder.tblRowFilial				= (TableRow) 	v.findViewById(R.id.tableRowFilial);
				
				holder.txtCodPolitica		= (TextView) v.findViewById(R.id.textViewCodPolitica);
				holder.txtVigenciaPolitica	= (TextView) v.findViewById(R.id.textViewVigenciaPolitica);
				holder.txtCodProd			= (TextView) v.findViewById(R.id.textViewCodProd);
				holder.txtDescricao			= (TextView) v.findViewById(R.id.textViewDescricao);
				holder.txtDesconto			= (TextView) v.findViewById(R.id.textViewDesconto);				
				holder.txtIntervalo			= (TextView) v.findViewById(R.id.TextViewIntervalo);				
				holder.txtCodPraca			= (TextView) v.findViewById(R.id.TextViewCodPraca);
				holder.txtPraca				= (TextView) v.findViewById(R.id.textViewPraca);				
				holder.txtCodFilial			= (TextView) v.findViewById(R.id.TextViewCodFilial);
				holder.txtFilial			= (TextView) v.findViewById(R.id.TextViewFilial);
				
				v.setTag(holder);
			}

			holder.setInteger(holder.txtCodPolitica, oPolDescQuant.getCodigo(), "%,d");						
			
			// Chooses among four texts by which dates are present, e.g. start and end both set
			// give De start a end, and no dates give Vigencia Indefinida.
			String strVigencia;		
			if (oPolDescQuant.getDataInicio() != null && oPolDescQuant.getDataTermino() != null) {
				strVigencia = String.format("De %s a %s", 
					App.dtFormatShortNone.format(oPolDescQuant.getDataInicio()), 
					App.dtFormatShortNone.format(oPolDescQuant.getDataTermino())); 
			}
			else if (oPolDescQuant.getDataInicio() != null && oPolDescQuant.getDataTermino() == null) {
				strVigencia = String.format("A partir de %s", App.dtFormatShortNone.format(oPolDescQuant.getDataInicio()));
			}
			else if (oPolDescQuant.getDataInicio() == null && oPolDescQuant.getDataTermino() != null) {
				strVigencia = String.format("At\u00e9 %s", App.dtFormatShortNone.format(oPolDescQuant.getDataTermino()));
			}
			else {
				strVigencia = "Vigencia Indefinida";
			}
			holder.setString(holder.txtVigenciaPolitica, strVigencia);
			// Printed with two decimals, e.g. limits 10 and 50 give Entre 10.00 e 50.00 unds, with
			// the decimal mark set by the default locale.
			holder.setString(holder.txtIntervalo, String.format("Entre %.2f e %.2f unds", 
					oPolDescQuant.getQtdeInicio(), oPolDescQuant.getQtdeTermino()));
			holder.setInteger(holder.txtCodProd, oPolDescQuant.getProduto().getCodigo(), "%,d");
			holder.setString(holder.txtDescricao, oPolDescQuant.getProduto().getDescricao());
			// Multiplied by 100 for display, e.g. a stored 0.05 is passed to App.numFormatDecimals
			// as 5.
			holder.setDouble(holder.txtDesconto, oPolDescQuant.getPercDesconto()*100, App.numFormatDecimals);

			// Visibility is set on every branch because a recycled row may still hold the state of
			// the item it showed before.
			if (oPolDescQuant.showAdvancedInfo) {
				holder.tblLayoutInfoAdicional.setVisibility(View.VISIBLE);		
				
				// A missing place hides its row instead of leaving the previous item's text
				// visible.
				if (oPolDescQuant.getPraca() != null) {
					holder.tblRowPraca.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodPraca, oPolDescQuant.getPraca().getCodigo(), "%,d");
					holder.setString(holder.txtPraca, oPolDescQuant.getPraca().getDescricao());	
				}
				else {
					holder.tblRowPraca.setVisibility(View.GONE);
				}
				
				if (oPolDescQuant.getFilial() != null) {
					holder.tblRowFilial.setVisibility(View.VISIBLE);
					// The branch code is set as a string, unlike the numeric codes above.
					holder.setString(holder.txtCodFilial, oPolDescQuant.getFilial().getCodigo());
					holder.setString(holder.txtFilial, oPolDescQuant.getFilial().getNome());	
				}
				else {
					holder.tblRowFilial.setVisibility(View.GONE);
				}
			}
			else {         
				// Collapsing the block leaves the inner rows as last set; they are set again the
				// next time the block is expanded.
				holder.tblLayoutInfoAdicional.setVisibility(View.GONE);
			}																		
			
			// A new listener is attached on every call, so a tap toggles the item now bound to
			// this row, not the one the recycled view showed first.
			v.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					oPolDescQuant.showAdvancedInfo = !oPolDescQuant.showAdvancedInfo;
					// Redraws the visible rows, which runs getView again and applies the new
					// visibility.
					notifyDataSetChanged(); 
				}
			});

			return v;
		}   
	}

	private static class RowViewHolder extends norvavan.android.Util.ViewHolder {
		TableLayout tblLayoutInfoAdicional;
		TableRow tblRowPraca;
		TableRow tblRowFilial;
		
		TextView txtCodPolitica			;
		TextView txtVigenciaPolitica	;
		TextView txtCodProd				;
		TextView txtDescricao			;
		TextView txtDesconto			;
		TextView txtIntervalo			;
		
		TextView txtCodPraca						;						
		TextView txtPraca							;
		TextView txtCodFilial						;
		TextView txtFilial							;
	}

}
