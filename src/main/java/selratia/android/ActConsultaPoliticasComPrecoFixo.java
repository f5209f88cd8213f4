/*
 * Lists fixed-price policies. onCreate sets the list layout and opens a progress dialog, then a
 * worker thread loads the policies through the Consultas business layer. A Runnable posted to the
 * main thread wraps them in PrecoFixoAdapter and closes the dialog. Each row shows code, vigency,
 * product and price, and a tap toggles an extra block of up to six optional rows for the entities
 * returned by getCliente, getSupervisor, getRepresentante, getPraca, getFilial and
 * getRamoAtividade. The expanded state is stored in each item's showAdvancedInfo field and applied
 * whenever getView binds that item.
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
import selratia.android.Entity.Consultas.PoliticaPrecoFixo;

public class ActConsultaPoliticasComPrecoFixo extends ListActivity {

	/**
	 * Created in onCreate on the main thread, so Runnables posted to it from the loader thread run
	 * where views may be changed.
	 */
	protected Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.consulta_politicascom_precofixo);
		this.handler = new Handler();
		App.ProgressDialogShow(this, getString(R.string.pleasewait));
		
		new Thread() {
			public void run() {										
				Consultas oConsultasBLL = new Consultas();				
				final List<PoliticaPrecoFixo> oListPrecoFixos = oConsultasBLL.ListarPrecosFixos();				
				// Released right after the load, before the list is handed to the main thread.
				oConsultasBLL.Dispose();

				// The adapter is built and set in the posted Runnable because the list view may
				// only be changed on the main thread.
				handler.post(new Runnable() {
					public void run() {
						PrecoFixoAdapter oPrecoFixoAdapter = 
							new PrecoFixoAdapter(ActConsultaPoliticasComPrecoFixo.this, R.layout.consulta_politicascom_precofixo_row, oListPrecoFixos);   
		                setListAdapter(oPrecoFixoAdapter);					
						
						App.ProgressDialogDimiss(ActConsultaPoliticasComPrecoFixo.this);
					}
				});
			}
		}.start();
	}
	

	/**
	 * Row adapter for fixed-price policies; rows are inflated only when no convertView is given,
	 * and their views are cached in the RowViewHolder tag.
	 */
	private class PrecoFixoAdapter extends ArrayAdapter<PoliticaPrecoFixo>{            
		LayoutInflater vi = (LayoutInflater) ActConsultaPoliticasComPrecoFixo.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		/**
		 * Kept so getView can inflate the same row layout that was passed to the superclass.
		 */
		int textViewResourceId;

		public PrecoFixoAdapter(Context context, int textViewResourceId, List<PoliticaPrecoFixo> oListPrecoFixos) {
			super(context, textViewResourceId, oListPrecoFixos);   
			this.textViewResourceId = textViewResourceId;
		}   		            

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;  
			final PoliticaPrecoFixo oPoliticaPrFixo = getItem(position);
			RowViewHolder holder;

			if (v != null) {
				// A recycled row carries the holder set on it when it was first inflated below.
				holder = (RowViewHolder) v.getTag();           
			}
			else {
				// infla a view a partir do Layout XML e atualiza o holder
				v = vi.inflate(this.textViewResourceId, null);
				holder = new RowViewHolder();				
				// Looked up once per inflated row; the optional rows are shown, hidden and filled
				// later on each bind.
				holder.tblLayoutInfoAdicional	= (TableLayout) v.findViewById(R.id.tableLayoutInfoAdicional);
				holder.tblRowCliente			= (TableRow) 	v.findViewById(R.id.tableRowCliente);
				holder.tblRowSuperv				= (TableRow) 	v.findViewById(R.id.tableRowSuperv);
				holder.tblRowRCA				= (TableRow) 	v.findViewById(R.id.tableRowRCA);
				holder.tblRowPraca				= (TableRow) 	v.findViewById(R.id.tableRowPraca);
				holder.tblRowFilial				= (TableRow) 	v.findViewById(R.id.tableRowFilial);
				holder.tblRowRamo				= (TableRow) 	v.findViewById(R.id.tableRowRamo);
				
				holder.txtCodPolitica		= (TextView) v.findViewById(R.id.textViewCodPolitica);
				holder.txtVigenciaPolitica	= (TextView) v.findViewById(R.id.textViewVigenciaPolitica);
				holder.txtCodProd			= (TextView) v.findViewById(R.id.textViewCodProd);
				holder.txtDescricao			= (TextView) v.findViewById(R.id.textViewDescricao);
				holder.txtPreco				= (TextView) v.findViewById(R.id.textViewPreco);				
				holder.txtCodCliente		= (TextView) v.findViewById(R.id.textViewCodCliente);
				holder.txtCliente			= (TextView) v.findViewById(R.id.textViewCliente);
				holder.txtCodSuperv			= (TextView) v.findViewById(R.id.TextViewCodSuperv);
				holder.txtSuperv			= (TextView) v.findViewById(R.id.TextViewSuperv);
				holder.txtCodRca			= (TextView) v.findViewById(R.id.textViewCodRca);
				holder.txtRca				= (TextView) v.findViewById(R.id.textViewRca);				
				holder.txtCodPraca			= (TextView) v.findViewById(R.id.TextViewCodPraca);
				holder.txtPraca				= (TextView) v.findViewById(R.id.textViewPraca);				
				holder.txtCodFilial			= (TextView) v.findViewById(R.id.TextViewCodFilial);
				holder.txtFilial			= (TextView) v.findViewById(R.id.TextViewFilial);
				holder.txtCodRamo			= (TextView) v.findViewById(R.id.TextViewCodRamo);
				holder.txtRamo				= (TextView) v.findViewById(R.id.TextViewRamo);
				
				v.setTag(holder);
			}

			holder.setInteger(holder.txtCodPolitica, oPoliticaPrFixo.getCodigo(), "%,d");
			// Always uses the De … a … form, so both the start and the end date are formatted with
			// no fallback text.
			holder.setString(holder.txtVigenciaPolitica, String.format("De %s a %s",
					App.dtFormatShortNone.format(oPoliticaPrFixo.getInicioVigencia()), 
					App.dtFormatShortNone.format(oPoliticaPrFixo.getTerminoVigencia())));
			holder.setInteger(holder.txtCodProd, oPoliticaPrFixo.getProduto().getCodigo(), "%,d");
			holder.setString(holder.txtDescricao, oPoliticaPrFixo.getProduto().getDescricao());
			// The price goes through App.numFormatDecimals, the same format the other policy
			// screens use for their numbers.
			holder.setDouble(holder.txtPreco, oPoliticaPrFixo.getPrecoFixo(), App.numFormatDecimals);
			

			// Each optional row is shown and filled when its entity exists and set GONE otherwise,
			// so a recycled row never keeps another item's values.
			if (oPoliticaPrFixo.showAdvancedInfo) {
				holder.tblLayoutInfoAdicional.setVisibility(View.VISIBLE);		
				
				if (oPoliticaPrFixo.getCliente() != null) {
					holder.tblRowCliente.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodCliente, oPoliticaPrFixo.getCliente().getCodigo(), "%,d");
					holder.setString(holder.txtCliente, oPoliticaPrFixo.getCliente().getNome());	
				}
				else {
					holder.tblRowCliente.setVisibility(View.GONE);
				}
				
				if (oPoliticaPrFixo.getSupervisor() != null) {
					holder.tblRowSuperv.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodSuperv, oPoliticaPrFixo.getSupervisor().getCodigo(), "%,d");
					holder.setString(holder.txtSuperv, oPoliticaPrFixo.getSupervisor().getNome());
				}
				else {
					holder.tblRowSuperv.setVisibility(View.GONE);
				}
				
				if (oPoliticaPrFixo.getRepresentante() != null) {
					holder.tblRowRCA.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodRca, oPoliticaPrFixo.getRepresentante().getCodigo(), "%,d");
					holder.setString(holder.txtRca, oPoliticaPrFixo.getRepresentante().getNome());
				}
				else {
					holder.tblRowRCA.setVisibility(View.GONE);
				}	
				
				if (oPoliticaPrFixo.getPraca() != null) {
					holder.tblRowPraca.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodPraca, oPoliticaPrFixo.getPraca().getCodigo(), "%,d");
					holder.setString(holder.txtPraca, oPoliticaPrFixo.getPraca().getDescricao());	
				}
				else {
					holder.tblRowPraca.setVisibility(View.GONE);
				}
				
				if (oPoliticaPrFixo.getFilial() != null) {
					holder.tblRowFilial.setVisibility(View.VISIBLE);
					// The branch code is set as a string, unlike the numeric codes in the other
					// rows.
					holder.setString(holder.txtCodFilial, oPoliticaPrFixo.getFilial().getCodigo());
					holder.setString(holder.txtFilial, oPoliticaPrFixo.getFilial().getNome());	
				}
				else {
					holder.tblRowFilial.setVisibility(View.GONE);
				}

				if (oPoliticaPrFixo.getRamoAtividade() != null) {
					holder.tblRowRamo.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodRamo, oPoliticaPrFixo.getRamoAtividade().getCodigo(), "%,d");
					holder.setString(holder.txtRamo, oPoliticaPrFixo.getRamoAtividade().getDescricao());	
				}
				else {
					holder.tblRowRamo.setVisibility(View.GONE);
				}
			}
			else {         
				// Collapsing the block leaves the inner rows as last set; they are set again the
				// next time the block is expanded.
				holder.tblLayoutInfoAdicional.setVisibility(View.GONE);
			}																		
			
			// A fresh listener is attached on every call so a tap toggles the item now bound to
			// this row, not the one the recycled view showed before.
			v.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					oPoliticaPrFixo.showAdvancedInfo = !oPoliticaPrFixo.showAdvancedInfo;
					// Redraws the visible rows, so getView runs again and applies the toggled
					// state.
					notifyDataSetChanged(); 
				}
			});

			return v;
		}   
	}

	/**
	 * Holds the views found on first inflation, letting recycled rows skip their findViewById
	 * lookups.
	 */
	private static class RowViewHolder extends norvavan.android.Util.ViewHolder {
		TableLayout tblLayoutInfoAdicional;
		TableRow tblRowCliente;
		TableRow tblRowSuperv;
		TableRow tblRowRCA;
		TableRow tblRowPraca;
		TableRow tblRowFilial;
		TableRow tblRowRamo;
		
		TextView txtCodPolitica			;
		TextView txtVigenciaPolitica	;
		TextView txtCodProd				;
		TextView txtDescricao			;
		TextView txtPreco				;		
		TextView txtCodCliente			;
		TextView txtCliente				;
		TextView txtCodSuperv			;
		TextView txtSuperv				;
		TextView txtCodRca				;
		TextView txtRca					;			
		TextView txtCodPraca			;						
		TextView txtPraca				;
		TextView txtCodFilial			;
		TextView txtFilial				;
		TextView txtCodRamo				;
		TextView txtRamo				;
	}

}
