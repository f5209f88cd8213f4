/*
 * Shows a list screen of sales targets against actual results, grouped by the dimension picked
 * through the "aba" intent extra (4 to 7), for a period and sort order chosen with two spinners.
 * onCreate reads the tab, restores the saved sort order from shared preferences and wires the
 * spinners, whose listeners call CarregarDados. CarregarDados turns the tab and period into enum
 * arguments and starts the ObterDados background task. That task fetches the rows, reads once
 * which target lines to show into pOpcoesMeta, and then fills or refreshes the ObjetivosFDS
 * adapter. The adapter draws one row per item, hiding disabled lines and colouring each shown line
 * green or red.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Metas;
import selratia.android.Entity.ObjetivoVendaFDS;
import selratia.android.Entity.ObjetivoVendaFDS.OrderBy;
import selratia.android.Entity.ObjetivoVendaFDS.PeriodoDados;
import selratia.android.Entity.ObjetivoVendaFDS.TipoDados;
import selratia.android.Entity.OrigemConfiguracoes;

public class ActRepresentanteObjetivoFDS extends ListActivity  {

	private ObjetivosFDS adapterObjVenda;
	private List<ObjetivoVendaFDS> oListaObjetivos;
	/**
	 * Index of the selected period spinner item; 0 to 3 map to the current month and the three
	 * months before it in CarregarDados.
	 */
	private int vPosPeriodo = 0;
	private OrderBy vOrderBy;
	/**
	 * Set while the period spinner's first selection callback is still pending, so that callback
	 * does not trigger a load by itself.
	 */
	private boolean isInit = true;
	/**
	 * Value of the "aba" extra: 4 suppliers, 5 departments, 6 sections, 7 main supplier; it picks
	 * the title, the data type, the configuration prefix and the preferences key.
	 */
	private int pTipoObjetivo;
	// Posicao 0 - Valor de Vendas
	// Posicao 1 - MIX de Venda
	// Posicao 2 - Quantidade de Clientes Positivados
	// Posicao 3 - Quantidade Vendida
	// Posicao 4 - Valor Peso de Vendas
	// Posicao 5 - Valor Volumes de Vendas
	private Boolean[] pOpcoesMeta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.representante_objetivo_fds);

		// Must be set before LoadPreferences, because the preferences key depends on the tab.
		pTipoObjetivo = getIntent().getExtras().getInt("aba");

		TextView txtTitulo = ((TextView)findViewById(R.id.txtTitulo));
		switch (pTipoObjetivo) {
		case 4:
			txtTitulo.setText("Fornecedores");
			break;
		case 5:
			txtTitulo.setText("Departamentos");
			break;
		case 6:
			txtTitulo.setText("Seções");
			break;
		case 7:
			txtTitulo.setText("Fornecedor Principal");
			break;
		default:
			break;
		}
		
		// Runs before the spinners are wired so vOrderBy holds the stored order when the order
		// spinner's selection is set below.
		LoadPreferences();

		Spinner spinnerPeriodo = (Spinner) findViewById(R.id.spinnerPeriodo);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.representantes_values_fds, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriodo.setAdapter(adapter);
		spinnerPeriodo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				// The period spinner reports its initial item 0 once it is set up; skipping that
				// call means data is not loaded twice on entry, since the order spinner already
				// triggers the first load.
				if (!isInit) {
					vPosPeriodo = pos;
					CarregarDados();
				} else {
					isInit = false;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { 
			}
		});

		Spinner spinnerOrderBy = (Spinner) findViewById(R.id.spinnerOrderBy);
		if (spinnerOrderBy != null) {
			spinnerOrderBy.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
					// Spinner item 0 sorts by name; any other item sorts by code.
					switch (pos) {
					case 0:
						vOrderBy = OrderBy.Nome;
						break;
					default:
						vOrderBy = OrderBy.Codigo;
						break;
					}
					CarregarDados();
					// Saves the spinner index rather than the enum, which is the same integer
					// LoadPreferences reads back.
					SavePreferences(pos);
				}
				public void onNothingSelected(AdapterView<?> parent) { 
				}
			});
			// Selecting the stored order fires the listener above, which performs the initial data
			// load and saves the same index again.
			switch (vOrderBy) {
			case Nome:
				spinnerOrderBy.setSelection(0);
				break;
			default:
				spinnerOrderBy.setSelection(1);
				break;
			}
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Maps the screen state to query arguments and starts a new background load; each spinner
	 * change calls it again.
	 */
	protected void CarregarDados() {

		PeriodoDados oPeriodoDados = null;
		switch (vPosPeriodo) {
			case 0:
				oPeriodoDados = PeriodoDados.MesAtual;
				break;
			case 1:
				oPeriodoDados = PeriodoDados.MesAnterior1;
				break;
			case 2:
				oPeriodoDados = PeriodoDados.MesAnterior2;
				break;
			case 3:
				oPeriodoDados = PeriodoDados.MesAnterior3;
				break;
		}
		
		TipoDados oTipoDados = null;
		switch (pTipoObjetivo) {
		case 4:
			oTipoDados = TipoDados.Fornecedor;
			break;
		case 5:
			oTipoDados = TipoDados.Departamento;
			break;
		case 6:
			oTipoDados = TipoDados.Secao;
			break;
		case 7:
			oTipoDados = TipoDados.FornecedorPrincipal;
			break;
		}
		
		// The third argument, passed to the query as a String, is always null here.
		new ObterDados().execute(oPeriodoDados, oTipoDados, null, vOrderBy);
	}

	/**
	 * Loads rows off the UI thread, shows a progress dialog meanwhile, and hands the list to the
	 * adapter on the UI thread.
	 */
	private class ObterDados extends AsyncTask<Object, Void, List<ObjetivoVendaFDS>> {

		@Override
		protected void onPreExecute() {
			App.ProgressDialogShow(ActRepresentanteObjetivoFDS.this, "Carregando informações. Aguarde...");
			super.onPreExecute();
		}

		@Override
		protected List<ObjetivoVendaFDS> doInBackground(Object... params) {
			Metas oMetasBLL = new Metas();
			List<ObjetivoVendaFDS> oListaObjetivos = oMetasBLL.ObterMetas((PeriodoDados)params[0], (TipoDados)params[1], (String)params[2], (OrderBy)params[3], true);
				
			// Dispose is called once ObterMetas has returned.
			oMetasBLL.Dispose();

			// The visibility flags are built only on the first load and then kept for the life of
			// the activity. They are filled before onPostExecute, so getView can index them.
			if (pOpcoesMeta == null) {
				pOpcoesMeta = new Boolean[6];
				String vConfigPrefix = null;
				switch (pTipoObjetivo) {
				case 4:
					vConfigPrefix = "META_FOR";
					break;
				case 5:
					vConfigPrefix = "META_DEP";
					break;
				case 6:
					vConfigPrefix = "META_SEC";
					break;
				case 7:
					vConfigPrefix = "META_FRP";
					break;
				}
				// Keys are the tab prefix plus a suffix, for example tab 5 gives
				// "META_DEP_VLVENDA"; each call passes true as its last argument.
				pOpcoesMeta[0] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", vConfigPrefix, "VLVENDA"), true);
				pOpcoesMeta[1] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", vConfigPrefix, "MIX"), true);
				pOpcoesMeta[2] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", vConfigPrefix, "CLIPOS"), true);
				pOpcoesMeta[3] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", vConfigPrefix, "QTVENDA"), true);
				pOpcoesMeta[4] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", vConfigPrefix, "QTPESO"), true);
				pOpcoesMeta[5] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", vConfigPrefix, "QTVOLUME"), true);
			}
			
			return oListaObjetivos;
		}

		@Override
		protected void onPostExecute(List<ObjetivoVendaFDS> result) {
			oListaObjetivos = result;

			// The first result creates the adapter and attaches it to the list. Later results
			// replace its contents and notify the list, keeping the same adapter instance.
			if (adapterObjVenda == null) {
				adapterObjVenda = new ObjetivosFDS(ActRepresentanteObjetivoFDS.this, R.layout.representante_objetivo_row, oListaObjetivos);
				setListAdapter(adapterObjVenda);
			} else {
				adapterObjVenda.cleanAndAddAll(oListaObjetivos);
				adapterObjVenda.notifyDataSetChanged();
			}
			
			App.ProgressDialogDimiss(ActRepresentanteObjetivoFDS.this);
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter that fills each row with the code, the name and up to six target lines, each showing
	 * the target, the achieved value, the difference and the percentage.
	 */
	private class ObjetivosFDS extends ArrayAdapterMaxima<ObjetivoVendaFDS> {

		public ObjetivosFDS(Context context, int textViewResourceId, List<ObjetivoVendaFDS> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused, so every line below sets its visibility and texts
			// again rather than relying on the defaults of a new layout.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ActRepresentanteObjetivoFDS.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.representante_objetivo_fds_row, null);
			}

			ObjetivoVendaFDS oObjetivoVenda = items.get(position);

			TableRow tblrowMetaVenda = (TableRow) v.findViewById(R.id.tblrowMetaVenda);
			TableRow tblrowMetaMIX = (TableRow) v.findViewById(R.id.tblrowMetaMIX);
			TableRow tblrowMetaPositivacao = (TableRow) v.findViewById(R.id.tblrowMetaPositivacao);
			TableRow tblrowMetaVolumes = (TableRow) v.findViewById(R.id.tblrowMetaVolumes);
			TableRow tblrowMetaPeso = (TableRow) v.findViewById(R.id.tblrowMetaPeso);
			TableRow tblrowMetaQtVolume = (TableRow) v.findViewById(R.id.tblrowMetaQtVolume);
			
			TextView txtCodigoMeta = (TextView) v.findViewById(R.id.txtCodigoMeta);
			TextView txtNomeMeta = (TextView) v.findViewById(R.id.txtNomeMeta);

			txtCodigoMeta.setText(App.numFormat.format(oObjetivoVenda.getCodigo()));
			txtNomeMeta.setText(oObjetivoVenda.getNome());
			
			// Sales value, weight and volume use the decimal format; mix, positive clients and
			// quantity use the integer format.
			PreencherDadosMeta(pOpcoesMeta[0], tblrowMetaVenda, oObjetivoVenda.getVlVenda(), oObjetivoVenda.getVlVendaPrev(), App.numFormatDecimals);
			PreencherDadosMeta(pOpcoesMeta[1], tblrowMetaMIX, oObjetivoVenda.getMix(), oObjetivoVenda.getMixPrev(), App.numFormat);
			PreencherDadosMeta(pOpcoesMeta[2], tblrowMetaPositivacao, oObjetivoVenda.getCliPos(), oObjetivoVenda.getCliPosPrev(), App.numFormat);
			PreencherDadosMeta(pOpcoesMeta[3], tblrowMetaVolumes, oObjetivoVenda.getQtVenda(), oObjetivoVenda.getQtVendaPrev(), App.numFormat);
			PreencherDadosMeta(pOpcoesMeta[4], tblrowMetaPeso, oObjetivoVenda.getQtPeso(), oObjetivoVenda.getQtPesoPrev(), App.numFormatDecimals);
			PreencherDadosMeta(pOpcoesMeta[5], tblrowMetaQtVolume, oObjetivoVenda.getQtVolume(), oObjetivoVenda.getQtVolumePrev(), App.numFormatDecimals);

			return v;
		}

		/**
		 * Hides the table row when its option is off. Otherwise it shows the row and fills its
		 * four text views.
		 */
		private void PreencherDadosMeta (boolean pMostrarView, View v, double pValor, double pValorPrevisto, NumberFormat pFormatter) {
			if (!pMostrarView) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				TextView txtValorPrevisto = (TextView) v.findViewById(R.id.txtValorPrevisto);
				TextView txtValorAlcancado = (TextView) v.findViewById(R.id.txtValorAlcancado);
				TextView txtValorDiferenca = (TextView) v.findViewById(R.id.txtValorDiferenca);
				TextView txtValorPercentual = (TextView) v.findViewById(R.id.txtPercCumprido);
				PreencherValores(pValor, pValorPrevisto, pFormatter, txtValorPrevisto, txtValorAlcancado, txtValorDiferenca, txtValorPercentual);
			}
		}
		
		private void PreencherValores(double pValor, double pValorPrevisto, NumberFormat pFormatter, TextView pTextViewValorPrevisto, TextView pTextViewValorAlcancado, TextView pTextViewValorDiferenca, TextView pTextViewValorPercentual) {
			
			double vPerc;
			double vDiferenca = pValor - pValorPrevisto;
			// A zero target counts as fully met: for example, achieved 0 against target 0 shows a
			// difference of 0, 100 percent, in green.
			if (pValorPrevisto == 0)
				vPerc = 1;
			else
				vPerc = pValor / pValorPrevisto;
			
			pTextViewValorPrevisto.setText(pFormatter.format(pValorPrevisto));
			pTextViewValorAlcancado.setText(pFormatter.format(pValor));
			pTextViewValorDiferenca.setText(pFormatter.format(vDiferenca));
			pTextViewValorPercentual.setText(App.numFormatDecimals.format(100 * vPerc));

			int vColor;
			// Reaching the target exactly (ratio 1, 100 percent) already counts as green; only
			// values below the target are red.
			if (vPerc >= 1) {
				vColor = Color.GREEN;
			} else {
				vColor = Color.RED;
			}
			
			pTextViewValorDiferenca.setTextColor(vColor);
			pTextViewValorPercentual.setTextColor(vColor);
		}	
	}
	
	/**
	 * Stores the sort spinner index under the tab's own key, so each tab remembers its order
	 * separately.
	 */
	private void SavePreferences(int vIndexOrderBy){
		SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(getKeyPreferences(), vIndexOrderBy);
			editor.commit();
		}
	}

	private void LoadPreferences() {

		SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);

		if (settings != null) {
			
			// With nothing stored, the default 0 selects sorting by name.
			switch (settings.getInt(getKeyPreferences(), 0)) {
			case 0:
				vOrderBy = OrderBy.Nome;
				break;
			default:
				vOrderBy = OrderBy.Codigo;
				break;
			}
		}
	}
	
	private String getKeyPreferences() {
		
		String s;
		switch (pTipoObjetivo) {
		case 4:
			s = "PESales_RepresentantesOrderBy_Fornec";
			break;
		case 5:
			s = "PESales_RepresentantesOrderBy_Depto";
			break;
		case 6:
			s = "PESales_RepresentantesOrderBy_Secao";
			break;
		// Tab 7 and any value outside 4 to 6 share the main-supplier key.
		default:
			s = "PESales_RepresentantesOrderBy_FornecPrinc";
			break;
		}
		
		return s;
	}
}
