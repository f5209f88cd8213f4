/*
 * Shows the commercial references of the current client (App.getCliente()) as a list. onCreate
 * restores shared App data, sets the layout and starts the load. The load shows a progress dialog,
 * then a background thread fetches the references through a Clientes object, disposes it, and
 * posts adapter creation to the UI thread. The adapter fills company, phone and contact on each
 * row, with " --- " for empty values.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.BLL.Clientes;
import selratia.android.Entity.Cliente;

public class ActClientesDetalhesRefComerciais extends ListActivity {
	
	/**
	 * Holds the activity so the anonymous Runnable inside the thread can pass it to the adapter
	 * constructor.
	 */
	private Context context = this;
	private RefComercialAdapter adapterRefComercial;
	/**
	 * Written by the background thread and read by the UI Runnable, which is only posted after
	 * this assignment.
	 */
	private List<Cliente.ReferenciaCliente> allRefComerciais;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the load, which reads App.getCliente().
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.cliente_detalhes_refcomerciais);
		
		CarregarListViewRefComerciais();
	}
	
	private void CarregarListViewRefComerciais() {
		App.ProgressDialogShow(this, "Carregando relação de Referências Comerciais. Aguarde...");
		
		// The query runs off the UI thread; the only view work, setListAdapter, is posted back
		// with runOnUiThread.
		new Thread() {
			void AtualizarValoresUI() {
				runOnUiThread(new Runnable() {
					public void run() {
						adapterRefComercial = new RefComercialAdapter(context,
								R.layout.cliente_carteira_cadastro_refcomerciais_row,
								allRefComerciais);				
						setListAdapter(adapterRefComercial);	
					}
				});
			 }
			
			public void run() {
				Clientes oClientesBLL = new Clientes();
				allRefComerciais = oClientesBLL.ListarRefComerciaisCliente(App.getCliente());
				    
				// Released once the list is in hand, before the UI update is posted.
				oClientesBLL.Dispose();
				
				AtualizarValoresUI();
				
				// Called right after posting, so the dialog may close before the posted Runnable
				// has set the adapter.
				App.ProgressDialogDimiss(ActClientesDetalhesRefComerciais.this);
			}
		}.start();
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	private class RefComercialAdapter extends ArrayAdapterMaxima<Cliente.ReferenciaCliente> {

		public RefComercialAdapter(Context context, int textViewResourceId, List<Cliente.ReferenciaCliente> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when the list gives no recycled row; recycled rows are overwritten
			// field by field below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cliente_carteira_cadastro_refcomerciais_row, null);
			}
			Cliente.ReferenciaCliente oReferenciaComercial = items.get(position);
			TextView txtEMPRESARC = (TextView) v.findViewById(R.id.txtEMPRESARCrow); 
			TextView txtTELRC = (TextView) v.findViewById(R.id.txtTELREFERrow); 
			TextView txtContatoRefer = (TextView) v.findViewById(R.id.txtContatoRefer); 
			ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
			LinearLayout linearContato = (LinearLayout) v.findViewById(R.id.linearContato);   
			
			// Set on every bind, so a recycled row never keeps another state for the icon or the
			// contact block.
			imgStatus.setVisibility(View.GONE);
			linearContato.setVisibility(View.VISIBLE);

			// A null or empty value shows " --- ", so no row is left blank.
			txtEMPRESARC.setText(Primitives.IsNullOrEmpty(oReferenciaComercial.getEmpresa()) ? " --- " : oReferenciaComercial.getEmpresa());
			txtTELRC.setText(Primitives.IsNullOrEmpty(oReferenciaComercial.getTelefone()) ? " --- " : oReferenciaComercial.getTelefone());
			txtContatoRefer.setText(Primitives.IsNullOrEmpty(oReferenciaComercial.getContato()) ? " --- " : oReferenciaComercial.getContato());
			
			return v;			
		}
		
	}

}
