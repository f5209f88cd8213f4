/*
 * Lists the selected customer's contacts in a tab. onCreate shows a progress dialog and starts a
 * worker thread, which loads the contacts through the Clientes BLL and disposes it. The worker
 * then posts adapter creation to the UI thread and dismisses the dialog. The adapter fills one row
 * per contact and skips any field whose view the row layout lacks.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Clientes;
import selratia.android.Entity.Cliente;

public class ActClientesDetalhesContatos extends ListActivity {
	/**
	 * Written by the worker thread and read by the UI runnable posted after the assignment; it
	 * stays null until loading finishes.
	 */
	private List<Cliente.ContatoCliente> oListaContatos = null;
	private ClienteContatosAdapter adapterContatos;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.clientes_detalhes_contatos);
        
        App.ProgressDialogShow(this, "Carregando relação de Contatos. Aguarde..."); 
        
        // Loading runs off the main thread so the query does not block the UI; App.getCliente is
        // read from the worker thread.
        new Thread() {
        	void AtualizarValoresUI() {
            	runOnUiThread(new Runnable() {
            		public void run() {
            			adapterContatos = new ClienteContatosAdapter(ActClientesDetalhesContatos.this, R.layout.clientes_detalhes_contatos_row, oListaContatos);
                    	setListAdapter(adapterContatos);
            		}
            	});
            }
        	
            public void run() {
            	Clientes oClientesBLL = new Clientes();
            	oListaContatos = oClientesBLL.ListarContatosCliente(App.getCliente().getCodigo());
            	oClientesBLL.Dispose();
            	// runOnUiThread called from this worker only posts the runnable and does not wait,
            	// so the dismiss call can run before the adapter is set.
            	AtualizarValoresUI();
            	App.ProgressDialogDimiss(ActClientesDetalhesContatos.this);
            }
        }.start();
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	App.saveInstanceData(savedInstanceState);
    	super.onSaveInstanceState(savedInstanceState);
    }
	
	// ***********************************************************************
	// Adapter para a ListView.
	// ***********************************************************************
	
	private class ClienteContatosAdapter extends ArrayAdapterMaxima<Cliente.ContatoCliente> {

		public ClienteContatosAdapter(Context context, int textViewResourceId, List<Cliente.ContatoCliente> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and a new one is inflated only when convertView is null;
			// every field is rewritten each time, so reused rows show no stale values.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_detalhes_contatos_row, null);
			}

			// items is the list held by the base adapter, and position indexes it directly.
			Cliente.ContatoCliente oContato = items.get(position);
			
			TextView txtContato = (TextView)v.findViewById(R.id.txtContato);
			TextView txtTelefone = (TextView)v.findViewById(R.id.txtTelefone);
			TextView txtCelular = (TextView)v.findViewById(R.id.txtCelular);
			TextView txtEmail = (TextView)v.findViewById(R.id.txtEmail);
			TextView txtTipo = (TextView)v.findViewById(R.id.txtTipo);
			TextView txtDtNasc = (TextView)v.findViewById(R.id.txtDtNasc);
			TextView txtHobbie = (TextView)v.findViewById(R.id.txtHobbie);
			TextView txtTime = (TextView)v.findViewById(R.id.txtTime);
			TextView txtnomeConjuge = (TextView)v.findViewById(R.id.txtNomConjuge);
			TextView txtDtNascConjuge = (TextView)v.findViewById(R.id.txtDTNASCCON);

			// The null checks let row layouts omit any of these views without failing.
			if (txtContato != null) {
				txtContato.setText(oContato.getNome());
			}
			
			if (txtTelefone != null) {
				txtTelefone.setText(oContato.getTelefone());
			}
			
			if (txtCelular != null) {
				txtCelular.setText(oContato.getCelular());
			}
			
			if (txtEmail != null) {
				txtEmail.setText(oContato.getEmail());
			}
			
			if (txtTipo != null) {
				txtTipo.setText(oContato.getTipo());
			}
			
			if (txtDtNasc != null) {
				// A null birth date writes empty text instead of skipping the view, so a recycled
				// row does not keep the previous contact's date; the spouse date below is handled
				// the same way.
				if (oContato.getDataNascimento() == null)
					txtDtNasc.setText("");
				else
					txtDtNasc.setText(App.dtFormatShortNone.format(oContato.getDataNascimento()));
			}
			
			if (txtHobbie != null) {
				txtHobbie.setText(oContato.getHobbie());
			}
			
			if (txtTime != null) {
				txtTime.setText(oContato.getTime());
			}
			
			
			if (txtnomeConjuge != null) {
				txtnomeConjuge.setText(oContato.getNomeConjuge());
			}
			
			
			if (txtDtNascConjuge != null) {
				
				if (oContato.getDataNascimentoConjuge() == null)
					txtDtNascConjuge.setText("");
				else
					txtDtNascConjuge.setText(App.dtFormatShortNone.format(oContato.getDataNascimentoConjuge()));
			}

			return v;
		}

	}
	
}
