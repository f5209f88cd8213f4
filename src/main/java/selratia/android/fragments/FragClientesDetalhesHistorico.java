/*
 * Shows the selected client's sales history as a list of month-and-year rows with currency
 * amounts. On every start it opens a progress dialog and loads ChartData for the client held by
 * App on a background thread. It then switches back to the UI thread to bind the list adapter and
 * close the dialog. The inner adapter turns each entry into a formatted date and a value.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.Entity.ChartData;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragClientesDetalhesHistorico extends ListFragment implements ITabConfig {

	public List<ChartData> alCliente = null;
	public ClienteHistComprasAdapter adapterCliente;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clientes_detalhes_historico, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		//Carrega o Histórico de Vendas do Cliente
		final Activity activity = getActivity();
		App.ProgressDialogShow(activity, "Carregando histórico de vendas. Aguarde...");
		// Loading runs off the main thread. alCliente is written here and read only by the
		// runnable posted afterwards, so the adapter always gets the loaded list.
		Thread thread = new Thread() {
			public void run() {
				Clientes dataCliente = new Clientes();
				alCliente = dataCliente.CarregarGraficoHistoricoVendas(App.getCliente().getCodigo());
				dataCliente.Dispose();
				
				// Building the adapter and dismissing the dialog must happen on the UI thread. The
				// activity captured before the thread started is reused for both.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						adapterCliente = new ClienteHistComprasAdapter(activity, R.layout.clientes_historico_compras_row, alCliente);
						setListAdapter(adapterCliente);
						App.ProgressDialogDismiss(activity);
					}
				});
			}
		};
		thread.start();
	}
	
	@Override
	public String getTabName() {	
		return "Hist. de Compras";
	}
	
	/*
	// ********** INNER CLASS *******************************************	
	 */
	
	/**
	 * Adapter para a lista de HISTÓRICO DE COMPRAS DO CLIENTE
	 */
	public class ClienteHistComprasAdapter extends ArrayAdapterMaxima<ChartData> {
		public ClienteHistComprasAdapter(Context context, int textViewResourceId, List<ChartData> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View routeConvertView, ViewGroup parent) {
			View converterView = routeConvertView;
			// A recycled row is reused as it is; only a missing row is inflated, and it is
			// inflated without a parent.
			if (converterView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				converterView = inflater.inflate(R.layout.clientes_historico_compras_row, null);
			}
			ChartData chartData = items.get(position);
			
			TextView txtData  = (TextView) converterView.findViewById(R.id.txt_dt);
			TextView txtValor = (TextView) converterView.findViewById(R.id.txt_value);
		
			// The null checks let a row layout that lacks one of these ids still fill in the other
			// field.
			if (txtData != null) {
				// The pattern gives the full month name, the literal word de and a four-digit
				// year, in the default locale.
				SimpleDateFormat format = new SimpleDateFormat("MMMM 'de' yyyy");
				txtData.setText(format.format(chartData.getDate()));
			}
			if (txtValor != null) {
				txtValor.setText(App.currencyFormat.format(chartData.getValue()));
			}
			
			return converterView;
		}
	}
}
