/*
 * Lists the alerts attached to the order currently held by App and lets the user read each one in
 * full. onCreate binds an empty adapter and then loads the alerts through a worker thread whose
 * only job is to post the adapter update back to the UI thread, where the progress dialog is also
 * dismissed. Each row shows "code - description" with an icon chosen by the alert type, and
 * tapping a row opens a dialog whose title and icon follow the same type. Pressing back asks
 * whether to cancel the order, and App carries the order across saved instance state.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.Entity.Pedido;

public class ActPedidoAlertas extends ListActivity {
	
	private PedidoAlertasAdapter adapterAlertas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App's shared data must be restored before anything reads App.getPedido(), because the
		// alerts are read from that shared order.
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.pedido_alertas);
		
        // The list starts empty so the ListView has an adapter at once; the real alerts arrive
        // later through CarregarAlertasPedido.
        this.adapterAlertas = new PedidoAlertasAdapter(this, R.layout.pedido_alertas_row, new ArrayList<Pedido.AlertasPedido>());        
        this.setListAdapter(this.adapterAlertas);
		
		CarregarAlertasPedido();
	}
	

    @Override
    public void onBackPressed()
    {
    	// Mensagem para o usuário avisando sobre o cancelamento
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format("Deseja cancelar o pedido?"))
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton("Não", null)
			.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Confirming clears the shared order and closes the parent activity that
						// hosts this screen, which ends the whole order flow rather than just this
						// list.
						App.setPedido(null);										
						ActPedidoAlertas.this.getParent().finish();
					}
				}
			)
			.setTitle("Atenção");			
					
		AlertDialog alert = builder.create();
		alert.show();
    }

	
	private void CarregarAlertasPedido() {
		App.ProgressDialogShow(this, "Atualizando alertas do pedido...");

		// The thread does no work of its own and only posts the runnable, so every adapter change
		// and dialog dismissal happens on the UI thread, which Android list adapters and dialogs
		// require.
		Thread thread = new Thread()
		{
			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog opened at the start of this method is closed in the
						// same UI-thread step that hands the order's alerts to the adapter.
						adapterAlertas.cleanAndAddAll(App.getPedido().getAlertas());
						App.ProgressDialogDimiss(ActPedidoAlertas.this);
						
						// Atualiza auto-scroll
						getListView().setSelection(0);						
					}					
				});
				
			}
		};
		thread.start();
	}
	
	
	private class PedidoAlertasAdapter extends ArrayAdapterMaxima<Pedido.AlertasPedido> {

        public PedidoAlertasAdapter(Context context, int textViewResourceId,
                List<Pedido.AlertasPedido> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as is, and only a missing row is inflated, so every field
            // set below must be set again for each position.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pedido_alertas_row, null);
            }

            // The alert is captured as final so the click listener created for this row opens the
            // dialog for this alert even after the row is recycled.
            final Pedido.AlertasPedido oAlerta = items.get(position);
            
            TextView txtAlerta = (TextView)v.findViewById(R.id.txtAlerta);
            txtAlerta.setText(String.format("%s - %s", oAlerta.getCodigo(), oAlerta.getDescricao()));
            DefineStatusMessage(v, oAlerta.getTipo());
            
            // Define a ação ao clicar no item
            v.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View arg0) {
		    		AlertDialog.Builder dialog = new AlertDialog.Builder(ActPedidoAlertas.this);
		    		dialog.setIcon(R.drawable.ic_informacao);
		    		String vTitulo = "Informação";
		    		// The title starts as the information text with the information icon; only the
		    		// error and warning types replace both, so every other type keeps the
		    		// defaults.
		    		if(oAlerta.getTipo() == Pedido.AlertasPedidoTipos.Erro) {
		    			vTitulo = "Erro";
		    			dialog.setIcon(R.drawable.ic_erro);
		    		} else if(oAlerta.getTipo() == Pedido.AlertasPedidoTipos.Alerta) {
		    			vTitulo = "Alerta";
		    			dialog.setIcon(R.drawable.ic_alerta);
		    		}
		    		
		    		dialog.setTitle(vTitulo + " - Cód.: " + oAlerta.getCodigo());
		    		dialog.setMessage(oAlerta.getDescricao());
		    		dialog.setNeutralButton("OK", null);
		    		
		    		AlertDialog alert = dialog.create();
		    		alert.show();			    			
				}
			});

            return v;
        }	        
    }
	
	/**
	 * Define o ícone do tipo de alerta do pedido.
	 * @param convertView View do item que está sendo montado.
	 * @param pTipoAlerta Tipo do alerta que será exibido.
	 */
	public void DefineStatusMessage(View convertView, Pedido.AlertasPedidoTipos pTipoAlerta) {
		// The icon is looked up inside the given row view, so the caller must pass a row inflated
		// from pedido_alertas_row.
		ImageView imgTipoAlerta = (ImageView) convertView.findViewById(R.id.imgTipoAlerta);			
		
		switch(pTipoAlerta) {
			case Erro:
				imgTipoAlerta.setImageResource(R.drawable.ic_erro);											
				break;
			case Informacao:
				imgTipoAlerta.setImageResource(R.drawable.ic_informacao);
				break;
			case Alerta:
				imgTipoAlerta.setImageResource(R.drawable.ic_alerta);
				break;
		}		
	}
	
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		// App's shared data is written to the bundle before the framework saves its own state,
		// matching the restore in onCreate.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);

	}	
	

}
