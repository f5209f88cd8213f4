/*
 * Shows the daily sales objectives for one of four objective kinds, picked by the "aba" intent
 * extra that onCreate reads into pTipoObjetivo. Choosing a period in the spinner starts
 * ObterDados, which loads ObjetivoVenda rows off the UI thread through GraficosVendas. It then
 * refills the shared list through the adapter and writes target and achieved totals, plus a
 * percentage, into the header views. Both the row adapter and the totals switch on pTipoObjetivo,
 * so one value decides which getters are shown per row and which are summed.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.GraficosVendas;
import selratia.android.Entity.GraficoVenda;
import selratia.android.Entity.ObjetivoVenda;

public class ActRepresentanteObjetivo extends ListActivity {
	/**
	 * Objective kind: 0 sales value, 1 mix, 2 clients, 3 orders. Any other value leaves the row
	 * and header labels untouched, and the totals stay 0, so the header shows "0%".
	 */
	private int pTipoObjetivo;
	/**
	 * Given to the adapter as its items. The totals loop in onPostExecute walks this list after
	 * cleanAndAddAll, so the totals reflect whatever that call leaves in it.
	 */
	private List<ObjetivoVenda> oListaObjetivos;
	private ObjetivoVendaAdapter adapterObjVenda;
	
	/**
	 * Fills one representante_objetivo_row per ObjetivoVenda, choosing the four value cells
	 * according to pTipoObjetivo.
	 */
	private class ObjetivoVendaAdapter extends ArrayAdapterMaxima<ObjetivoVenda> {
		public ObjetivoVendaAdapter(Context context, int textViewResourceId, List<ObjetivoVenda> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A row is inflated only when no recycled view is passed in; recycled rows are
			// rewritten in full below, so no stale values survive.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.representante_objetivo_row, null);
			}
			
			ObjetivoVenda oObjetivoVenda = items.get(position);
			
			TextView txtData = (TextView) v.findViewById(R.id.txtData);
			TextView txtHeaderObjetivo = (TextView) v.findViewById(R.id.txtHeaderObjetivo);
			TextView txtHeaderObjetivo2 = (TextView) v.findViewById(R.id.txtHeaderObjetivo2);
			TextView txtObjDia = (TextView) v.findViewById(R.id.txtObjDia);
			TextView txtObjAcum = (TextView) v.findViewById(R.id.txtObjAcum);
			TextView txtVendaDia = (TextView) v.findViewById(R.id.txtVendaDia);
			TextView txtVendaAcum = (TextView) v.findViewById(R.id.txtVendaAcum);
			ImageView imgDiaUtil = (ImageView) v.findViewById(R.id.imgDiaUtil);
			
			// The null checks let the row layout omit text views, but imgDiaUtil is used
			// unchecked, so the layout must contain it.
			if (txtData != null)
				txtData.setText(App.dtFormatShortNone.format(oObjetivoVenda.getData()));
			
			// The icon marks whether the row's date is a working day.
			if (oObjetivoVenda.isDiaUtil())
				imgDiaUtil.setImageResource(R.drawable.ic_dias_uteis);
			else
				imgDiaUtil.setImageResource(R.drawable.ic_dias_n_uteis);

			// Every case fills the same four cells: daily target, running target, daily actual and
			// running actual. Only case 0 uses currency formatting.
			switch (pTipoObjetivo) {
				case 0: // Valor de Venda
					if (txtHeaderObjetivo != null)
						txtHeaderObjetivo.setText("Venda");

					if (txtHeaderObjetivo2 != null)
						txtHeaderObjetivo2.setText("Venda");

					if (txtObjDia != null)
						txtObjDia.setText(App.currencyFormat.format(oObjetivoVenda.getMetaValor()));

					if (txtObjAcum != null)
						txtObjAcum.setText(App.currencyFormat.format(oObjetivoVenda.getMetaValorRunning()));

					if (txtVendaDia != null)
						txtVendaDia.setText(App.currencyFormat.format(oObjetivoVenda.getValor()));

					if (txtVendaAcum != null)
						txtVendaAcum.setText(App.currencyFormat.format(oObjetivoVenda.getValorRunning()));
					break;

				case 1: // Positivação de MIX
					if (txtHeaderObjetivo != null)
						txtHeaderObjetivo.setText("MIX");

					if (txtHeaderObjetivo2 != null)
						txtHeaderObjetivo2.setText("MIX");

					// The int cast truncates, so a count of 3.9 is shown as "3".
					if (txtObjDia != null)
						txtObjDia.setText(String.valueOf((int)oObjetivoVenda.getMetaItens()));

					if (txtObjAcum != null)
						txtObjAcum.setText(String.valueOf((int)oObjetivoVenda.getMetaItensRunning()));

					if (txtVendaDia != null)
						txtVendaDia.setText(String.valueOf((int)oObjetivoVenda.getItens()));

					if (txtVendaAcum != null)
						txtVendaAcum.setText(String.valueOf((int)oObjetivoVenda.getItensRunning()));
					break;

				case 2: // Positivação de Clientes
					if (txtHeaderObjetivo != null)
						txtHeaderObjetivo.setText("Clientes");

					if (txtHeaderObjetivo2 != null)
						txtHeaderObjetivo2.setText("Clientes");

					if (txtObjDia != null)
						txtObjDia.setText(String.valueOf((int)oObjetivoVenda.getMetaClientes()));

					if (txtObjAcum != null)
						txtObjAcum.setText(String.valueOf((int)oObjetivoVenda.getMetaClientesRunning()));

					if (txtVendaDia != null)
						txtVendaDia.setText(String.valueOf((int)oObjetivoVenda.getClientes()));

					if (txtVendaAcum != null)
						txtVendaAcum.setText(String.valueOf((int)oObjetivoVenda.getClientesRunning()));
					break;

				case 3: // Quantidade de Pedidos
					if (txtHeaderObjetivo != null)
						txtHeaderObjetivo.setText("Pedidos");

					if (txtHeaderObjetivo2 != null)
						txtHeaderObjetivo2.setText("Pedidos");

					if (txtObjDia != null)
						txtObjDia.setText(String.valueOf((int)oObjetivoVenda.getMetaPedidos()));

					if (txtObjAcum != null)
						txtObjAcum.setText(String.valueOf((int)oObjetivoVenda.getMetaPedidosRunning()));

					if (txtVendaDia != null)
						txtVendaDia.setText(String.valueOf((int)oObjetivoVenda.getPedidos()));

					if (txtVendaAcum != null)
						txtVendaAcum.setText(String.valueOf((int)oObjetivoVenda.getPedidosRunning()));
					break;
			}
			
			return v;
		}
	}
	
	/**
	 * The progress dialog opens on the UI thread, the query runs in doInBackground, and the views
	 * are updated and the dialog closed in onPostExecute.
	 */
	private class ObterDados extends AsyncTask<Object, Void, List<ObjetivoVenda>> {
		@Override
		protected void onPreExecute() {
			App.ProgressDialogShow(ActRepresentanteObjetivo.this, "Carregando informações. Aguarde...");
			super.onPreExecute();
		}
		
		protected List<ObjetivoVenda> doInBackground(Object... params) {
			// params[0] must be a GraficoVenda.PeriodoGrafico, or the cast throws. Dispose is
			// called once the rows have been read.
			GraficosVendas oGraficoVendasBLL = new GraficosVendas((GraficoVenda.PeriodoGrafico)params[0]);
			List<ObjetivoVenda> retObj = oGraficoVendasBLL.CarregarDadosObjetivosVenda();
			oGraficoVendasBLL.Dispose();
			return retObj;
		}
		
		@Override
		protected void onPostExecute(List<ObjetivoVenda> result) {
			// Replaces the list contents before the totals are computed, so the totals match the
			// rows now shown.
			adapterObjVenda.cleanAndAddAll(result);
			
			// Calcular e preencher as %'s de objetivo atingido
			double vMeta, v;
			vMeta = 0.0;
			v = 0.0;
	
			// These header views belong to the activity layout, not to a row.
			TextView txtObjetivo = (TextView) findViewById(R.id.txtObjetivo);
			TextView txtAtingido = (TextView) findViewById(R.id.txtAtingido);
			TextView txtMeta = (TextView) findViewById(R.id.txtMeta);

			switch (pTipoObjetivo) {
				case 0: // Valor de Venda
					// Sums only the daily fields, not the running ones. For example, targets 100
					// and 150 with sales 80 and 120 give vMeta 250 and v 200.
					for (ObjetivoVenda ov : oListaObjetivos) {
						vMeta += ov.getMetaValor();
						v += ov.getValor();
					}
					
					// The int cast drops cents before formatting, so 1234.99 is shown as the
					// currency form of 1234.
					txtObjetivo.setText(App.currencyFormat.format((int) vMeta));
					txtAtingido.setText(App.currencyFormat.format((int) v));
					break;

				case 1: // Positivação de MIX
					for (ObjetivoVenda ov : oListaObjetivos) {
						vMeta += ov.getMetaItens();
						v += ov.getItens();
					}

					// Counts are summed as doubles and truncated only at display time.
					txtObjetivo.setText(String.valueOf((int) vMeta) + " produtos");
					txtAtingido.setText(String.valueOf((int) v) + " produtos");
					break;

				case 2: // Positivação de Clientes
					for (ObjetivoVenda ov : oListaObjetivos) {
						vMeta += ov.getMetaClientes();
						v += ov.getClientes();
					}

					txtObjetivo.setText(String.valueOf((int) vMeta) + " clientes");
					txtAtingido.setText(String.valueOf((int) v) + " clientes");
					break;

				case 3: // Quantidade de Pedidos
					for (ObjetivoVenda ov : oListaObjetivos) {
						vMeta += ov.getMetaPedidos();
						v += ov.getPedidos();
					}

					txtObjetivo.setText(String.valueOf((int) vMeta) + " pedidos");
					txtAtingido.setText(String.valueOf((int) v) + " pedidos");
					break;
			}

			// "0.##" prints at most two decimals and no trailing zeros: 80.0 becomes "80" and
			// 33.333 becomes "33.33".
			DecimalFormat df = new DecimalFormat("0.##");

			// Sem meta definida o percentual fica em zero
			double percentual = vMeta != 0.0 ? (v / vMeta) * 100.0 : 0.0;
			// With the example above, 200 / 250 * 100 = 80.0, so the header shows "80%". The
			// percentage uses the untruncated sums, while the totals above are truncated.
			txtMeta.setText(df.format(percentual).toString() + "%");
			
			// The dialog is closed only after every view has been filled.
			App.ProgressDialogDimiss(ActRepresentanteObjetivo.this);
			
			super.onPostExecute(result);
		}
	}
	
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App's shared data is stored alongside the activity state so that onCreate can restore
		// it.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// App data is restored first, before the layout and any loading use it.
    	App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.representante_objetivo);
        
        // The intent must carry extras, or getExtras() returns null and this throws. A missing
        // "aba" key gives 0, which is the sales value view.
        pTipoObjetivo = getIntent().getExtras().getInt("aba");
        
        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        
        switch (pTipoObjetivo) {
        	case 0: // Valor de Venda
        		txtTitulo.setText("Valor de Venda");
        		break;
        		
        	case 1: // Positivação de MIX
        		txtTitulo.setText("Positivação de MIX");
        		break;      	
        		
        	case 2: // Positivação de Clientes
        		txtTitulo.setText("Positivação de Clientes");
        		break;
        		
        	case 3: // Quantidade de Pedidos
        		txtTitulo.setText("Quantidade de Pedidos");
        		break;
        }
        
    	Spinner spinnerPeriodo = (Spinner) findViewById(R.id.spinnerPeriodo);
        // The spinner entries come from representantes_values, and their positions must line up
        // with the cases in PeriodoOnItemSelectedListener.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.representantes_values, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerPeriodo.setAdapter(adapter);
    	spinnerPeriodo.setOnItemSelectedListener(new PeriodoOnItemSelectedListener());
    	
    	oListaObjetivos = new ArrayList<ObjetivoVenda>();
    	adapterObjVenda = new ObjetivoVendaAdapter(this, R.layout.representante_objetivo_row, oListaObjetivos);
        setListAdapter(adapterObjVenda);
    }
    
	/**
	 * Maps a spinner position to a period and starts a new ObterDados for each selection.
	 * Positions above 7 load nothing.
	 */
	public class PeriodoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	
	    	switch( pos ) {
		    	case 0: new ObterDados().execute(GraficoVenda.PeriodoGrafico.MesAtual); break;
		    	case 1: new ObterDados().execute(GraficoVenda.PeriodoGrafico.MesAnterior1); break;
		    	case 2: new ObterDados().execute(GraficoVenda.PeriodoGrafico.MesAnterior2); break;
		    	case 3: new ObterDados().execute(GraficoVenda.PeriodoGrafico.MesAnterior3); break;
		    	case 4: new ObterDados().execute(GraficoVenda.PeriodoGrafico.UltimaSemana); break;
		    	case 5: new ObterDados().execute(GraficoVenda.PeriodoGrafico.UltimoMes); break;
		    	case 6: new ObterDados().execute(GraficoVenda.PeriodoGrafico.Hoje); break;
		    	case 7: new ObterDados().execute(GraficoVenda.PeriodoGrafico.Ontem); break;
	    	}
	    }
	
	    /**
	     * Leaves the current list and totals as they are.
	     */
	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
}
