/*
 * Lists the critiques of the current order and opens the details of one when its row is tapped.
 * onCreate loads the list from Criticas for App.getPedido()'s number and binds it to the nested
 * adapter. Each row shows the critique number, its date and its type, with the type coloured.
 * Tapping a row reads the number back from that row's text, loads the full critique and stores it
 * with App.setCritica, then starts ActConsultaPedidoCriticaDetalhe, which reads it from App. If
 * loading throws IOException, an alert with the exception message is shown and no screen is
 * opened.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Criticas;
import selratia.android.Entity.Critica;

public class ActConsultaPedidoCritica extends ListActivity {
	private List<Critica> listaCriticas;
	private CriticaAdapter adapterCritica;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.consulta_pedido_criticas);
        
        Criticas oCriticasBLL = new Criticas();
        listaCriticas = oCriticasBLL.ListarCriticasPedido(App.getPedido().getNumPedido());
        // The Criticas instance is disposed once the list is loaded; the click handler creates its
        // own instance each time.
        oCriticasBLL.Dispose();
        
        adapterCritica = new CriticaAdapter(this, 
        									R.layout.consulta_pedido_criticas_row , 
        									listaCriticas);
        
        setListAdapter(adapterCritica);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	
	private class CriticaAdapter extends ArrayAdapterMaxima<Critica> {
		
		public CriticaAdapter(Context context, int textViewResourceId, List<Critica> items) {
			// The resource id only goes to the superclass; getView always inflates
			// consulta_pedido_criticas_row itself.
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.consulta_pedido_criticas_row, null);
			}
			Critica oCritica = items.get(position);
			
			TextView txtNumCritica = (TextView) v.findViewById(R.id.txtNumCritica);
			TextView txtData = (TextView) v.findViewById(R.id.txtData);
			TextView txtTipo = (TextView) v.findViewById(R.id.txtTipo);
			
			if (txtNumCritica != null) 
				txtNumCritica.setText(Long.toString(oCritica.getNumCritica()));
			
			if (txtData != null) 
				txtData.setText(oCritica.getData().toLocaleString());
			
			if (txtTipo != null) {
				txtTipo.setText(oCritica.getTipo().name());
				
				// Alerta is yellow, Erro and Cancelado are red, Sucesso is green. There is no
				// default branch, so any other value leaves the colour unchanged.
				switch(oCritica.getTipo()){
				case Alerta:
					txtTipo.setTextColor(Color.YELLOW);					
					break;
				case Erro:
					txtTipo.setTextColor(Color.RED);					
					break;
				case Cancelado:
					txtTipo.setTextColor(Color.RED);					
					break;
				case Sucesso:
					txtTipo.setTextColor(Color.GREEN);					
					break;
				}
			}
				
			// A new listener is attached each time the row is bound, replacing the one a recycled
			// view had. It reads the number from the view at click time, so it always uses the
			// critique the row shows now.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView txtNumCritica = (TextView) v.findViewById(R.id.txtNumCritica);
					
					if (txtNumCritica != null) {
						// The text was written by Long.toString, so "1234" parses back to 1234. A
						// grouped format such as "1,234" would make this throw
						// NumberFormatException.
						long numCritica = Long.parseLong(txtNumCritica.getText().toString());
						
						Criticas oCriticasBLL = new Criticas();
						try {
							// This must happen before startActivity, because the detail screen
							// reads the critique from App.getCritica() in its onCreate.
							App.setCritica(oCriticasBLL.CarregarCriticaPedido(numCritica));
						} catch (IOException e) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoCritica.this);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(e.getMessage());
							dialog.setNeutralButton("OK", null);
							dialog.create().show();
							// Returning skips opening the detail screen; the finally block still
							// disposes the Criticas instance.
							return;
						} finally {
							oCriticasBLL.Dispose();
						}
						
						Intent intent = new Intent(ActConsultaPedidoCritica.this, ActConsultaPedidoCriticaDetalhe.class);
	        			startActivity(intent);
					}
				}
			});
			
			return v;
		}
	
	}
}
