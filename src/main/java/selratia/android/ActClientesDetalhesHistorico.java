/*
 * Loads the current client's sales history on a background thread while a progress dialog is
 * shown, then binds it to the list on the UI thread and dismisses the dialog. The client comes
 * from App.getCliente(), and App's shared state is saved into and restored from the activity
 * bundle around it. The inner adapter renders each ChartData entry as one row showing its month,
 * year and currency value.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Clientes;
import selratia.android.Entity.ChartData;

public class ActClientesDetalhesHistorico extends ListActivity  {

	/**
	 * Written by the worker thread and read by the UI runnable posted after it, so it stays null
	 * until the load finishes.
	 */
	private List<ChartData> alCliente = null;
	private ClienteHistComprasAdapter adapterCliente;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Restores App's shared state from the bundle before the worker thread below reads
        // App.getCliente().
        App.restoreInstanceData(savedInstanceState, this);
        
        setContentView(R.layout.clientes_detalhes_historico);
                
        App.ProgressDialogShow(this, "Carregando histórico de vendas. Aguarde...");
        
        // The load runs off the UI thread so the screen stays responsive; the dialog shown above
        // stays up until the UI runnable dismisses it.
        new Thread() {
        	
        	public void run() {        		
        		
        		Clientes oClientesBLL = new Clientes();
        		
        		alCliente = oClientesBLL.CarregarGraficoHistoricoVendas(App.getCliente().getCodigo());
				
				oClientesBLL.Dispose();
				
	            // Adapter creation and setListAdapter are posted to the UI thread because list
	            // views may only be changed there; the dialog is dismissed only after the data is
	            // bound.
	            ActClientesDetalhesHistorico.this.runOnUiThread(new Runnable() {        			
	    			public void run() {
	    				
	    				adapterCliente = new ClienteHistComprasAdapter(ActClientesDetalhesHistorico.this, R.layout.clientes_historico_compras_row, alCliente);        				
	    			    setListAdapter(adapterCliente);
	    			    
	    			    App.ProgressDialogDimiss(ActClientesDetalhesHistorico.this);
	    			}
	    		});	            
        	}        	
        }.start();                
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App's shared state is written into the bundle so the restoreInstanceData call in
		// onCreate can rebuild it after the activity is recreated.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
    
    private class ClienteHistComprasAdapter extends ArrayAdapterMaxima<ChartData> {

        public ClienteHistComprasAdapter(Context context, int textViewResourceId, List<ChartData> items) {
                super(context, textViewResourceId, items);
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;

                // Reuses the recycled row when the list passes one and inflates the row layout
                // only when it does not.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)ActClientesDetalhesHistorico.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.clientes_historico_compras_row, null);
                }
                
                ChartData oChart = items.get(position);
                
                TextView txtData = (TextView) v.findViewById(R.id.txtData);
                TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
                
                // Each field is filled only if the row layout contains it, so a layout missing
                // either view still renders.
                if (txtData != null) {
                	// The pattern gives the full month name, the literal word "de" and a
                	// four-digit year in the default locale; a new formatter is built for every
                	// row.
                	SimpleDateFormat dfmt = new SimpleDateFormat("MMMM 'de' yyyy");
                	txtData.setText(dfmt.format(oChart.getDate()));
                }
                
                if (txtValor != null)
                	txtValor.setText(App.currencyFormat.format(oChart.getValue()));                

                return v;
        }
    }   
}
