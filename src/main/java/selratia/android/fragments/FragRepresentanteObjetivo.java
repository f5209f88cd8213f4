/*
 * Shows sales objectives for one of four metrics, chosen by the integer argument "caso": 0 is
 * sales value, 1 is product mix, 2 is clients, 3 is orders. onViewCreated binds the views, then
 * onStart sets the title, fills the period spinner and attaches an empty adapter. Picking a period
 * runs ObterDados on the thread pool, which loads ObjetivoVenda rows in the background and refills
 * the adapter. It then sums goal and achieved totals over oListaObjetivos and shows the achieved
 * percentage. The task, the adapter's getView and the totals all branch on the shared caso field,
 * so it must be set before any period is selected.
 */
package selratia.android.fragments;

import static norvavan.android.Data.Utilities.Math.round;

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

import androidx.fragment.app.ListFragment;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math.MidpointRounding;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GraficosVendas;
import selratia.android.Entity.Calendario;
import selratia.android.Entity.GraficoVenda.PeriodoGrafico;
import selratia.android.Entity.ObjetivoVenda;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragRepresentanteObjetivo extends ListFragment implements ITabConfig{

	public TextView txtTitulo;
	public Spinner spinnerPeriodo;
	public ObjetivoVendaAdapter adapterObjVenda;
	/**
	 * Backing list handed to the adapter in onStart; onPostExecute sums its totals from this list
	 * right after cleanAndAddAll.
	 */
	public List<ObjetivoVenda> oListaObjetivos;
	
	public TextView txtObjetivo;
	public TextView txtAtingido;
	public TextView txtMeta;
	/**
	 * These row-level fields are also reassigned by the adapter's getView, so after rendering they
	 * refer to the views of the most recently bound row.
	 */
	public TextView txtVendaDia;
	public TextView txtData;
	
	/**
	 * Read from the arguments in onStart; any value outside 0..3 leaves the title unset and
	 * matches no totals case, so objetivo stays 0 and no percentage is shown.
	 */
	public int caso = 0;
	public TextView txtHeaderObjetivo;
	public TextView txtHeaderObjetivo2;
	public TextView txtObjDia;
	public TextView txtObjAcum;

	public TextView txtVendaAcum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.representante_objetivo, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);
		spinnerPeriodo = (Spinner) view.findViewById(R.id.spinnerPeriodo);
		txtObjetivo = (TextView) view.findViewById(R.id.txtObjetivo);
		txtAtingido = (TextView) view.findViewById(R.id.txtAtingido);
		txtMeta = (TextView) view.findViewById(R.id.txtMeta);
		txtData = (TextView) view.findViewById(R.id.txtData);
		txtHeaderObjetivo = (TextView) view.findViewById(R.id.txtHeaderObjetivo);
		txtHeaderObjetivo2 = (TextView) view.findViewById(R.id.txtHeaderObjetivo2);
		txtObjDia = (TextView) view.findViewById(R.id.txtObjDia);
		txtObjAcum = (TextView) view.findViewById(R.id.txtObjAcum);
		txtVendaDia = (TextView) view.findViewById(R.id.txtVendaDia);
		txtVendaAcum = (TextView) view.findViewById(R.id.txtVendaAcum);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// getArguments() must not be null here; a missing "caso" key falls back to 0, the sales
		// value view.
		caso = this.getArguments().getInt("caso", 0);

		switch (caso) {
		case 0: { txtTitulo.setText("Valor de Venda"); break; }
		case 1: { txtTitulo.setText("Positivação de MIX"); break; }
		case 2: { txtTitulo.setText("Positivação de Clientes"); break; }
		case 3: { txtTitulo.setText("Quantidade de Pedidos"); break; }
		}
		
		// The Hoje period only serves to build a GraficosVendas that can read the calendars; it is
		// disposed as soon as they are fetched.
		GraficosVendas oGraficosVendas = new GraficosVendas(PeriodoGrafico.Hoje);
		ArrayList<Calendario> listCalendarios = oGraficosVendas.obterCalendarios();
		oGraficosVendas.Dispose();

		Boolean showPeriodo = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PERIODO_MENU_REPRESENTANTES", false);
		Boolean blockPeriodo = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_PERIODO_MENU_RCA", false);

		// Array positions must match the listener's switch: 0 MesAtual through 7 Ontem, so
		// reordering this resource changes which period each entry loads.
		String[] periodos = getResources().getStringArray(R.array.representantes_values);
		
		// Replace the default period labels with the configured calendars
		if(listCalendarios!=null && !listCalendarios.isEmpty() && showPeriodo)
		{
			int cont = 0;
			for (Calendario calendario : listCalendarios) {
				Calendar cal = Calendar.getInstance();
				DateFormat sdf = new SimpleDateFormat("dd/MM/yy");

				Date dataInicio = calendario.getDtInicio();
				Date dataFinal = calendario.getDtFim();

				// Setting and reading back the Calendar yields an equal Date; the label uses
				// dd/MM/yy, two digits each for day, month and year.
				cal.setTime(dataInicio);
				dataInicio = cal.getTime();
				cal.setTime(dataFinal);
				dataFinal = cal.getTime();

				String txtCalendario = calendario.getDescricao() + " - " + sdf.format(dataInicio) + " até " + sdf.format(dataFinal);

				// Calendars overwrite entries in list order from index 0, so the calendar at index
				// i replaces the label that loads period i.
				periodos[cont] = txtCalendario;
				cont++;
			}
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, periodos);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriodo.setAdapter(arrayAdapter);
		// A disabled spinner keeps its current selection, so the user cannot switch to another
		// period.
		if(blockPeriodo)
			spinnerPeriodo.setEnabled(false);
		spinnerPeriodo.setOnItemSelectedListener(new PeriodoOnItemSelectedListener());

		// A fresh list on every onStart means the screen starts empty until a selection event
		// triggers a load.
		oListaObjetivos = new ArrayList<ObjetivoVenda>();
		adapterObjVenda = new ObjetivoVendaAdapter(getActivity(), R.layout.representante_objetivo_row, oListaObjetivos);
		setListAdapter(adapterObjVenda);
	}

	/**
	 * Maps the spinner position to a PeriodoGrafico and starts a new ObterDados; positions above 7
	 * start nothing.
	 */
	public class PeriodoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			switch (pos) {
			case 0: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.MesAtual); break; }
			case 1: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.MesAnterior1); break; }
			case 2: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.MesAnterior2); break; }
			case 3: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.MesAnterior3); break; }
			case 4: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.UltimaSemana); break; }
			case 5: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.UltimoMes); break; }
			case 6: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.Hoje); break; }
			case 7: { new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PeriodoGrafico.Ontem); break; }
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}

	/**
	 * params[0] must be a PeriodoGrafico; the progress dialog opened in onPreExecute is closed at
	 * the end of onPostExecute.
	 */
	public class ObterDados extends AsyncTask<Object, Void, List<ObjetivoVenda>>{

		@Override
		public void onPreExecute() {
			App.ProgressDialogShow(getActivity(), "Carregando informações. Aguarde...");
			super.onPreExecute();
		}

		@Override
		public List<ObjetivoVenda> doInBackground(Object... params) {
			// Runs on a pool thread, so it only loads data and touches no views.
			GraficosVendas oGraficosVendas = new GraficosVendas((PeriodoGrafico) params[0]);
			List<ObjetivoVenda> list = oGraficosVendas.CarregarDadosObjetivosVenda();
			oGraficosVendas.Dispose();
			return list;
		}

		@Override
		public void onPostExecute(List<ObjetivoVenda> list) {
			// Replaces the displayed rows with the freshly loaded list before the totals are
			// computed.
			adapterObjVenda.cleanAndAddAll(list);

			// Example for caso 0: rows with meta 100 and 50 and valor 90 and 75 give objetivo 150
			// and atingido 165, shown as 110%.
			double objetivo = 0, atingido = 0;
			switch (caso) {
			case 0: {
				for (ObjetivoVenda oObjetivoVenda : oListaObjetivos) {
					objetivo += oObjetivoVenda.getMetaValor();
					atingido += oObjetivoVenda.getValor();
					// This call's result is not used; only meta and valor feed the totals.
					oObjetivoVenda.getVendaLiquida();
				}
				txtObjetivo.setText(App.currencyFormat.format(round(objetivo, 2, MidpointRounding.AWAY_FROM_ZERO)));
				txtAtingido.setText(App.currencyFormat.format(round(atingido, 2, MidpointRounding.AWAY_FROM_ZERO)));
				break; 
			}
			case 1: { 
				for (ObjetivoVenda oObjetivoVenda : oListaObjetivos) {
					objetivo += oObjetivoVenda.getMetaItens();
					atingido += oObjetivoVenda.getItens();
				}
				// The count is rounded to two decimals and then cast, which drops the fraction:
				// 12.7 becomes 12 produtos.
				txtObjetivo.setText(String.valueOf((int)round(objetivo,2,MidpointRounding.AWAY_FROM_ZERO)) + " produtos");
				txtAtingido.setText(String.valueOf((int)round(atingido,2,MidpointRounding.AWAY_FROM_ZERO)) + " produtos");
				break;
			}
			case 2: {
				for (ObjetivoVenda oObjetivoVenda : oListaObjetivos) {
					objetivo += oObjetivoVenda.getMetaClientes();
					atingido += oObjetivoVenda.getClientes();
				}
				txtObjetivo.setText(String.valueOf((int)round(objetivo,2,MidpointRounding.AWAY_FROM_ZERO)) + " clientes");
				txtAtingido.setText(String.valueOf((int)round(atingido,2,MidpointRounding.AWAY_FROM_ZERO)) + " clientes");
				break;
			}
			case 3: {
				for (ObjetivoVenda oObjetivoVenda : oListaObjetivos) {
					objetivo += oObjetivoVenda.getMetaPedidos();
					atingido += oObjetivoVenda.getPedidos();
				}
				txtObjetivo.setText(String.valueOf((int)round(objetivo,2,MidpointRounding.AWAY_FROM_ZERO)) + " pedidos");
				txtAtingido.setText(String.valueOf((int)round(atingido,2,MidpointRounding.AWAY_FROM_ZERO)) + " pedidos");
				break;
			}
			}

			// "0.##" prints at most two decimals and no trailing zeros: 2 of 3 gives 66.666…,
			// shown as "66.67"; 1 of 2 shows "50".
			NumberFormat formatter = new DecimalFormat("0.##");
			double atingidoPorCento = 0;
			// Skips the division when the goal is zero; txtMeta then keeps whatever text it had
			// before.
			if(objetivo != 0)
				atingidoPorCento = (atingido / objetivo * 100);
			if(objetivo != 0)
				txtMeta.setText(formatter.format(atingidoPorCento) + "%");
			
			App.ProgressDialogDismiss(getActivity());
			super.onPostExecute(list);
		}

	}

	/**
	 * Renders one row per ObjetivoVenda, choosing columns and labels by the fragment's caso.
	 */
	public class ObjetivoVendaAdapter extends ArrayAdapterMaxima<ObjetivoVenda>{

		public ObjetivoVendaAdapter(Context context, int textViewResourceId, List<ObjetivoVenda> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when one is given and inflates a new one otherwise.
			if(view == null){
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.representante_objetivo_row, null);
			}

			// position indexes the adapter's items list, which holds the rows set by
			// cleanAndAddAll.
			ObjetivoVenda oItem = items.get(position);

			// Each text view is null-checked before use, so a row layout without one of these ids
			// simply skips that column.
			txtData = (TextView) view.findViewById(R.id.txtData);
			if (txtData != null)
				txtData.setText(App.dtFormatShortNone.format(oItem.getData()));

			// Both image views are used without null checks, so the row layout must contain both
			// ids.
			ImageView imgDiaUtil = (ImageView) view.findViewById(R.id.imgDiaUtil);
			ImageView imgDiaNaoUtil = (ImageView) view.findViewById(R.id.imgDiaNaoUtil);

			txtObjDia = (TextView) view.findViewById(R.id.txtObjDia);
			txtObjAcum = (TextView) view.findViewById(R.id.txtObjAcum);

			txtVendaDia = (TextView) view.findViewById(R.id.txtVendaDia);
			txtVendaAcum = (TextView) view.findViewById(R.id.txtVendaAcum);
			
			txtHeaderObjetivo = (TextView) view.findViewById(R.id.txtHeaderObjetivo);
			txtHeaderObjetivo2 = (TextView) view.findViewById(R.id.txtHeaderObjetivo2);
			
			// Exactly one of the two icons shows; GONE also removes the hidden one from the
			// layout.
			if(oItem.isDiaUtil()) {
				imgDiaUtil.setVisibility(View.VISIBLE);
				imgDiaNaoUtil.setVisibility(View.GONE);
			}
			else {
				imgDiaUtil.setVisibility(View.GONE);
				imgDiaNaoUtil.setVisibility(View.VISIBLE);	
			}
				
			// Each case fills the day columns from the plain getters and the cumulative columns
			// from the Running getters.
			switch (caso) {
			case 0: {
				if (txtHeaderObjetivo != null)
					txtHeaderObjetivo.setText("Venda");
				if (txtHeaderObjetivo2 != null)
					txtHeaderObjetivo2.setText("Venda");
				if (txtObjDia != null)
					txtObjDia.setText(App.currencyFormat.format(oItem.getMetaValor()));
				if (txtObjAcum != null)
					txtObjAcum.setText(App.currencyFormat.format(oItem.getMetaValorRunning()));

				if (txtVendaDia != null)
					txtVendaDia.setText(App.currencyFormat.format(oItem.getValor()));
				if (txtVendaAcum != null)
					txtVendaAcum.setText(App.currencyFormat.format(oItem.getValorRunning()));
				break;
			}

			case 1: { 
				if (txtHeaderObjetivo != null)
					txtHeaderObjetivo.setText("MIX");
				if (txtHeaderObjetivo2 != null)
					txtHeaderObjetivo2.setText("MIX");
				// The int cast truncates toward zero, so a goal of 3.9 items shows as 3.
				if (txtObjDia != null)
					txtObjDia.setText(String.valueOf((int)oItem.getMetaItens()));
				if (txtObjAcum != null)
					txtObjAcum.setText(String.valueOf((int)oItem.getMetaItensRunning()));

				if (txtVendaDia != null)
					txtVendaDia.setText(String.valueOf((int)oItem.getItens()));
				if (txtVendaAcum != null)
					txtVendaAcum.setText(String.valueOf((int)oItem.getItensRunning()));
				break;
			}

			case 2: {
				if (txtHeaderObjetivo != null)
					txtHeaderObjetivo.setText("Clientes");
				if (txtHeaderObjetivo2 != null)
					txtHeaderObjetivo2.setText("Clientes");
				if (txtObjDia != null)
					txtObjDia.setText(String.valueOf((int)oItem.getMetaClientes()));
				if (txtObjAcum != null)
					txtObjAcum.setText(String.valueOf((int)oItem.getMetaClientesRunning()));

				if (txtVendaDia != null)
					txtVendaDia.setText(String.valueOf((int)oItem.getClientes()));
				if (txtVendaAcum != null)
					txtVendaAcum.setText(String.valueOf((int)oItem.getClientesRunning()));
				break;
			}

			case 3: {
				if (txtHeaderObjetivo != null)
					txtHeaderObjetivo.setText("Pedidos");
				if (txtHeaderObjetivo2 != null)
					txtHeaderObjetivo2.setText("Pedidos");
				if (txtObjDia != null)
					txtObjDia.setText(String.valueOf((int)oItem.getMetaPedidos()));
				if (txtObjAcum != null)
					txtObjAcum.setText(String.valueOf((int)oItem.getMetaPedidosRunning()));

				if (txtVendaDia != null)
					txtVendaDia.setText(String.valueOf((int)oItem.getPedidos()));
				if (txtVendaAcum != null)
					txtVendaAcum.setText(String.valueOf((int)oItem.getPedidosRunning()));
				break;
			}
			}
			return view;
		}

	}

	@Override
	public String getTabName() {
		// Reads the argument again instead of the field, so the tab name is correct even before
		// onStart has run; unknown values fall back to "Pedidos".
		int caso = this.getArguments().getInt("caso", 0);
		switch (caso) {
		case 0: { return "Venda"; }
		case 1: { return "Mix"; }
		case 2: { return "Clientes"; }
		case 3: { return "Pedidos"; }
		default: {return "Pedidos"; }	
		}
	}
}
