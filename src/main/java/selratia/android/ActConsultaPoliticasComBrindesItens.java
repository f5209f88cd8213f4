/*
 * Shows one gift policy. The policy code comes from the launching intent, and a worker thread
 * loads the policy through the Consultas business layer. A Runnable posted to the main thread then
 * sets the details layout, fills the header fields and lists the gift items. The progress dialog
 * opened in onCreate is closed only at the end of that Runnable, after the list adapter is set.
 * BrindesItensAdapter draws each item row and caches the row's views in a RowViewHolder stored in
 * the row's tag.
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
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaBrinde;

public class ActConsultaPoliticasComBrindesItens extends ListActivity {

	/**
	 * Created in onCreate, so it is bound to the main thread's looper; the loader thread posts all
	 * view work through it.
	 */
	protected Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.handler = new Handler();
		App.ProgressDialogShow(this, getString(R.string.pleasewait));
		
		new Thread() {
			public void run() {

				// The launching intent must carry this extra, and Bundle.getInt yields 0 when the
				// key is absent.
				int pCodigoPolitica = getIntent().getExtras().getInt("COD_POLITICA_BRINDE");
				
				final Consultas oConsultasBLL = new Consultas();
				final PoliticaBrinde oPolitica = oConsultasBLL.CarregarPoliticaBrinde(pCodigoPolitica, true);				
				// The business object is released right after the single load, before any view
				// work is posted.
				oConsultasBLL.Dispose();

				handler.post(new Runnable() {
					public void run() {
						// Unlike the other policy screens, the layout is set only here, after
						// loading, so no findViewById call may run before this line.
						setContentView(R.layout.consulta_politicascom_brindes_detalhes);
						
						// Local holder for the header fields, filled once per screen and not
						// reused for list rows.
						final class ViewHolderActivity extends ViewHolder {
							TextView txtPolitica			;
							TextView txtVigencia			;
							TextView txtBrinde				;
							TextView txtObs1				;
							TextView txtObs2				;					
						}
						
						ViewHolderActivity oViewHolder = new ViewHolderActivity();
						
						oViewHolder.txtPolitica	= (TextView) findViewById(R.id.textViewPolitica);		
						oViewHolder.txtVigencia	= (TextView) findViewById(R.id.textViewVigencia);
						oViewHolder.txtBrinde	= (TextView) findViewById(R.id.textViewBrinde);
						oViewHolder.txtObs1		= (TextView) findViewById(R.id.textViewObs1);
						oViewHolder.txtObs2		= (TextView) findViewById(R.id.textViewObs2);
						
						// With %,d the code is grouped by the default locale, e.g. code 1500 with
						// description X gives 1,500 - X under comma grouping.
						oViewHolder.setString(oViewHolder.txtPolitica, String.format("%,d - %s", oPolitica.getCodigo(), oPolitica.getDescricao()));
						
												
						// Picks one of four texts by which vigency dates are present, e.g. only a
						// start date gives A partir de followed by that date, and with neither
						// date the fixed undefined text is used.
						final String txtDtPolitica;
						if (oPolitica.getDataInicio() != null && oPolitica.getDataFim() != null) {
							txtDtPolitica = String.format("De %s a %s", 
									App.dtFormatShortNone.format(oPolitica.getDataInicio()), 
									App.dtFormatShortNone.format(oPolitica.getDataFim())); 
						}
						else if (oPolitica.getDataInicio() != null && oPolitica.getDataFim() == null) {
							txtDtPolitica = String.format("A partir de %s", App.dtFormatShortNone.format(oPolitica.getDataInicio()));
						}
						else if (oPolitica.getDataInicio() == null && oPolitica.getDataFim() != null) {
							txtDtPolitica = String.format("At\u00e9 %s", App.dtFormatShortNone.format(oPolitica.getDataFim()));
						}
						else {
							txtDtPolitica = "Vigencia n\u00e3o definida";
						}
							
						oViewHolder.setString(oViewHolder.txtVigencia, txtDtPolitica);
						oViewHolder.setString(oViewHolder.txtBrinde, String.format("%,d - %s", oPolitica.getBrinde().getCodigo(),oPolitica.getBrinde().getDescricao()));
						oViewHolder.setString(oViewHolder.txtObs1, oPolitica.getObs1());
						oViewHolder.setString(oViewHolder.txtObs2, oPolitica.getObs2());
						
						// length() is called on both observations, so neither may be null; when
						// both are empty the first field shows a placeholder instead of staying
						// blank.
						if ((oPolitica.getObs1().length() + oPolitica.getObs2().length()) == 0) {						
							oViewHolder.setString(oViewHolder.txtObs1, "Nenhuma observa\u00e7\u00e3o definida");
						}
						
						//Lista os itens de brindes dessa politica
						BrindesItensAdapter oBrindesItensAdapter = new BrindesItensAdapter(ActConsultaPoliticasComBrindesItens.this, R.layout.consulta_politicascom_brindes_detalhes_row, oPolitica.getItens());   
						ActConsultaPoliticasComBrindesItens.this.setListAdapter(oBrindesItensAdapter);
						
						// Dismissed last so the dialog stays up through the whole build of the
						// screen.
						App.ProgressDialogDimiss(ActConsultaPoliticasComBrindesItens.this);						
					}
				});
			}
		}.start();
	}
	

	/**
	 * Row adapter for the policy's gift items; getView reuses convertView when given and only
	 * inflates and looks up views for new rows.
	 */
	private class BrindesItensAdapter extends ArrayAdapter<PoliticaBrinde.PoliticaBrindesItem> {            
		LayoutInflater vi = (LayoutInflater) ActConsultaPoliticasComBrindesItens.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 		            
		/**
		 * Kept so getView can inflate the same row layout that was passed to the superclass.
		 */
		int textViewResourceId;

		public BrindesItensAdapter(Context context, int textViewResourceId, List<PoliticaBrinde.PoliticaBrindesItem> oListPrecoFixos) {
			super(context, textViewResourceId, oListPrecoFixos);   
			this.textViewResourceId = textViewResourceId;
		}   		            

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;  
			final PoliticaBrinde.PoliticaBrindesItem oPoliticaBrindeItem = getItem(position);
			RowViewHolder holder;

			if (v != null) {
				// A recycled row carries the holder that was set on it when it was first inflated
				// below.
				holder = (RowViewHolder) v.getTag();           
			}
			else {
				// infla a view a partir do Layout XML e atualiza o holder
				v = vi.inflate(this.textViewResourceId, null);
				holder = new RowViewHolder();
				holder.txtCodProd	= (TextView) v.findViewById(R.id.textViewCodProd);
				holder.txtDescricao	= (TextView) v.findViewById(R.id.textViewDescricao);
				holder.txtQuantidade= (TextView) v.findViewById(R.id.textViewQtde);	
				v.setTag(holder);
			}

			// Code, description and quantity are rewritten on every call because a recycled row
			// still shows the previous item.
			holder.setInteger(holder.txtCodProd, oPoliticaBrindeItem.getCodigo(), "%,d");
			holder.setString(holder.txtDescricao, oPoliticaBrindeItem.getDescricao());
			holder.setDouble(holder.txtQuantidade, oPoliticaBrindeItem.getQuantidade(), App.numFormatDecimals);

			return v;
		}   
	}

	private static class RowViewHolder extends norvavan.android.Util.ViewHolder {
		TextView txtCodProd		;
		TextView txtDescricao	;			
		TextView txtQuantidade	;		
	}

}
