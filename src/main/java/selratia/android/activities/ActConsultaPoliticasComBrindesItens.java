/*
 * Shows one gift policy's details and the items it covers, picked by the integer extra
 * COD_POLITICA_BRINDE. onCreate shows a progress dialog and loads the policy through Consultas on
 * a background thread. It then posts back through a Handler to set the layout, fill the header
 * fields and attach BrindesItensAdapter, which draws one row per item using RowViewHolder. The
 * layout is set only inside the posted runnable, so no view can be looked up before the data has
 * arrived.
 */
package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.App;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActConsultaPoliticasComBrindesItens extends MasterListActivity {
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on that thread, where
	 * views may be touched.
	 */
	public Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		App.ProgressDialogShow(this, getString(R.string.pleasewait));

		new Thread() {
			public void run() {

				// The launching intent must carry extras; if only this key is missing,
				// Bundle.getInt yields 0.
				int codPoliticaBrinde = getIntent().getExtras().getInt("COD_POLITICA_BRINDE");

				// Estancia a classe de Consulta (BLL)
				Consultas oConsultas = new Consultas();

				// Carrega a politica do brinde com seus itens
				final PoliticaBrinde oPolitica = oConsultas.carregarPoliticaBrinde(codPoliticaBrinde, true);

				// The Consultas instance is released as soon as the policy is loaded, before any
				// UI work starts.
				oConsultas.Dispose();

				// Hands the loaded policy back to the main thread, because the worker thread must
				// not touch views.
				handler.post(new Runnable() {
					public void run() {
						// Conecta com o XML
						setContentView(R.layout.consulta_politicascom_brindes_detalhes);

						// conecta os objetos as variaveis para consulta
						class ViewHolderActivity extends ViewHolder {
							public TextView txtPolitica;
							public TextView txtVigencia;
							public TextView txtBrinde;
							public TextView textViewQtdeBrinde;
							public TextView txtObs1;
							public TextView txtObs2;
							public TextView txtQtdTotal;
							public TextView txtTituloQtdeTot;
							public TextView txtTituloQTD;
							public TextView textViewTipoPolitica;
						}

						ViewHolderActivity holder = new ViewHolderActivity();
						holder.txtPolitica = (TextView) findViewById(R.id.txtPolitica);
						holder.txtVigencia = (TextView) findViewById(R.id.txtVigencia);
						holder.txtBrinde = (TextView) findViewById(R.id.txtBrinde);
						holder.textViewQtdeBrinde = (TextView) findViewById(R.id.textViewQtdeBrinde);
						holder.txtObs1 = (TextView) findViewById(R.id.txtObs1);
						holder.txtObs2 = (TextView) findViewById(R.id.txtObs2);
						holder.txtQtdTotal = (TextView) findViewById(R.id.txtQtdTotal);
						holder.txtTituloQtdeTot = (TextView) findViewById(R.id.txtTituloQtdeTot);
						holder.txtTituloQTD = (TextView) findViewById(R.id.txtTituloQTD);
						holder.textViewTipoPolitica = (TextView) findViewById(R.id.textViewTipoPolitica);

						// Apresenta os dados do objeto consultados no BD
						holder.setString(holder.txtPolitica, String.format("%,d - %s", oPolitica.getCodigo(), oPolitica.getDescricao()));

						// The validity text depends on which dates exist: both give "De start a
						// end", only a start gives "A partir de start", only an end gives "Até
						// end", and neither gives a fixed message.
						String vigencia;
						if ((oPolitica.getDataInicio() != null) && (oPolitica.getDataFim() != null)) {
							vigencia = String.format("De %s a %s", App.dtFormatShortNone.format(oPolitica.getDataInicio()), App.dtFormatShortNone.format(oPolitica.getDataFim()));
						}
						else if ((oPolitica.getDataInicio() != null) && (oPolitica.getDataFim() == null)) {
							vigencia = String.format("A partir de %s", App.dtFormatShortNone.format(oPolitica.getDataInicio()));
						}
						else if ((oPolitica.getDataInicio() == null) && (oPolitica.getDataFim() != null)) {
							vigencia = String.format("Até %s", App.dtFormatShortNone.format(oPolitica.getDataFim()));
						}
						else {
							vigencia = "Vigencia não definida";
						}

						// The total quantity value and its title are shown only for policy types
						// QT, QV and OU; for any other type GONE hides them and frees their space.
						if (oPolitica.getTipo().equals("QT") || oPolitica.getTipo().equals("QV") || oPolitica.getTipo().equals("OU")) {
							holder.txtQtdTotal.setVisibility(View.VISIBLE);
							holder.txtTituloQtdeTot.setVisibility(View.VISIBLE);
						}
						else {
							holder.txtQtdTotal.setVisibility(View.GONE);
							holder.txtTituloQtdeTot.setVisibility(View.GONE);
						}

						holder.setString(holder.txtVigencia, vigencia);
						holder.setString(holder.txtBrinde, String.format("%,d - %s", oPolitica.getBrinde().getCodigo(), oPolitica.getBrinde().getDescricao()));
						holder.setString(holder.textViewQtdeBrinde, String.valueOf(oPolitica.getQuantidadeBrinde()));
						holder.setString(holder.txtObs1, oPolitica.getObs1());
						holder.setString(holder.txtObs2, oPolitica.getObs2());
						holder.setInteger(holder.txtQtdTotal, oPolitica.getQuantidadeTotal(), App.numFormatDecimals);
						holder.setString(holder.textViewTipoPolitica, oPolitica.getTipoCampanha());

						// caso não tenha nenhuma das obs definida, exibe esta
						// mensagem na obs1
						if (((oPolitica.getObs1().length() + oPolitica.getObs2().length()) == 0)) holder.setString(holder.txtObs1, "Nenhuma observação definida");

						// The policy's item list backs the screen's list through the inherited
						// setListAdapter.
						BrindesItensAdapter adapter = new BrindesItensAdapter(ActConsultaPoliticasComBrindesItens.this, R.layout.adapter_consulta_politicascom_brindes_detalhes, oPolitica.getItens());
						setListAdapter(adapter);

						// Dismissed last, once the layout and the adapter are in place.
						App.ProgressDialogDismiss(ActConsultaPoliticasComBrindesItens.this);
					}
				});
			}
		}.start();

	}

	/**
	 * Caches the three views of an item row and is kept in the row's tag; the private constructor
	 * allows creation only from code inside the activity class.
	 */
	public static class RowViewHolder extends ViewHolder {
		public TextView txtCodProd;
		public TextView txtDescricao;
		public TextView txtQuantidade;

		private RowViewHolder() {}
	}

	/**
	 * A non-static inner class, so its constructor can call the enclosing activity's
	 * getSystemService to get the inflater.
	 */
	public class BrindesItensAdapter extends ArrayAdapter<PoliticaBrinde.PoliticaBrindesItem> {
		/**
		 * Layout resource inflated for each newly created row.
		 */
		public int textViewResourceId;
		public LayoutInflater vi;

		public BrindesItensAdapter(Context context, int textViewResourceId, List<PoliticaBrinde.PoliticaBrindesItem> objects) {
			super(context, textViewResourceId, objects);
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			RowViewHolder holder;

			PoliticaBrinde.PoliticaBrindesItem oBrindesItens = getItem(position);

			// Conecta e cria a linha da lista de itens
			if (view != null) {
				holder = (RowViewHolder) view.getTag();
			}
			else {
				// Inflated with a null parent, so the root layout parameters from the XML are not
				// resolved against the list.
				view = vi.inflate(textViewResourceId, null);
				holder = new RowViewHolder();
				holder.txtCodProd = (TextView) view.findViewById(R.id.txtCodProd);
				holder.txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
				holder.txtQuantidade = (TextView) view.findViewById(R.id.txtQuantidade);

				view.setTag(holder);
			}

			holder.setInteger(holder.txtCodProd, oBrindesItens.getCodigo(), "%,d");
			holder.setString(holder.txtDescricao, oBrindesItens.getDescricao());
			holder.setDouble(holder.txtQuantidade, oBrindesItens.getQuantidade(), App.numFormatDecimals);
			// Made visible on every bind, whatever state the row layout starts in.
			holder.txtQuantidade.setVisibility(View.VISIBLE);

			return view;
		}

	}
}
