/*
 * Lists the gift policies of the product held by App, showing a validity text and an observation
 * text on each row. Tapping a row opens ActConsultaPoliticasComBrindesItens for that policy's
 * code. onCreate restores App state, reads the product and shows a wait dialog. The handler then
 * builds and sets the adapter on the UI thread and closes the dialog.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Produto;

public class ActProdutoPoliticasBrinde extends ListActivity {
	private Produto oProdutoSelecionado;
	private PolBrindeAdapter adapterBrindes;
	/**
	 * Bound to the UI thread that constructs the activity, so the posted adapter setup runs there.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores App state before App.getProduto is read.
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.pedido_tabela_detalhe_politicas_brinde);

		oProdutoSelecionado = App.getProduto();

		App.ProgressDialogShow(this, getResources().getString(R.string.pleasewait));

		// The thread only posts to the handler; the policy list is read and bound on the UI
		// thread.
		new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						adapterBrindes = new PolBrindeAdapter(ActProdutoPoliticasBrinde.this, R.layout.pedido_tabela_detalhe_politicas_brinde_row, (oProdutoSelecionado.getPoliticasComerciais().getPoliticasBrinde()));
						setListAdapter( adapterBrindes );

						//fecha o dialog
						App.ProgressDialogDimiss(ActProdutoPoliticasBrinde.this);
					};
				});
			}
		}.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes App state into the bundle that onCreate hands back to App.restoreInstanceData.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Binds one PoliticaBrinde per row; with no view holder, the TextViews are looked up on every
	 * bind.
	 */
	private class PolBrindeAdapter extends ArrayAdapterMaxima<PoliticaBrinde>{

		public PolBrindeAdapter(Context context, int resource, List<PoliticaBrinde> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				//recupera a view que foi definida pelo XML
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pedido_tabela_detalhe_politicas_brinde_row, null, false);
			}

			final PoliticaBrinde oPoliticaBrinde = items.get(position);

			TextView txtDescricaoBrinde = (TextView) v.findViewById(R.id.txtDescricaoBrinde);
			//----------------------------------------------------------------
			// VIGENCIA DO BRINDE
			//----------------------------------------------------------------
			TextView txtVigenciaBrinde = (TextView) v.findViewById(R.id.txtVigenciaBrinde);
			String sDtPolitica;

			// Four cases by which dates are set: both give "De start a end", only the start gives
			// "A partir de start", only the end gives "Até end", and neither gives a fixed text;
			// dates use App.dtFormatShortNone.
			if (oPoliticaBrinde.getDataInicio() != null && oPoliticaBrinde.getDataFim() != null) {
				sDtPolitica = String.format("De %s a %s", App.dtFormatShortNone.format(oPoliticaBrinde.getDataInicio()), App.dtFormatShortNone.format(oPoliticaBrinde.getDataFim()));
			}
			else if (oPoliticaBrinde.getDataInicio() != null && oPoliticaBrinde.getDataFim() == null) {
				sDtPolitica = String.format("A partir de %s", App.dtFormatShortNone.format(oPoliticaBrinde.getDataInicio()));
			}
			else if (oPoliticaBrinde.getDataInicio() == null && oPoliticaBrinde.getDataFim() != null) {
				sDtPolitica = String.format("Até %s", App.dtFormatShortNone.format(oPoliticaBrinde.getDataFim()));
			}
			else {
				sDtPolitica = "Vigencia não definida";
			}
			txtVigenciaBrinde.setText(sDtPolitica);

			//----------------------------------------------------------------
			// OBSERVAÇÃO DO BRINDE
			//----------------------------------------------------------------
			TextView txtObsBrinde = (TextView) v.findViewById(R.id.txtObsBrinde);

			// Joins the two observation lines: only obs2 shows obs2, both show obs1 and obs2 on
			// two lines, only obs1 shows obs1, and both empty show the fallback; for example obs1
			// "A" with obs2 "" shows "A".
			if (oPoliticaBrinde.getObs1().length() == 0 && oPoliticaBrinde.getObs2().length() > 0) {
				txtObsBrinde.setText(oPoliticaBrinde.getObs2());
			}
			else if (oPoliticaBrinde.getObs1().length() > 0 && oPoliticaBrinde.getObs2().length() > 0) {
				txtObsBrinde.setText(oPoliticaBrinde.getObs1() + "\n" + oPoliticaBrinde.getObs2());
			}
			else if (oPoliticaBrinde.getObs1().length() > 0 && oPoliticaBrinde.getObs2().length() == 0) {
				txtObsBrinde.setText(oPoliticaBrinde.getObs1());
			}
			else {
				txtObsBrinde.setText("Nenhuma observação definida");
			}

			// Replaced on each bind, so the captured oPoliticaBrinde is always the entry currently
			// at this row.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActProdutoPoliticasBrinde.this, ActConsultaPoliticasComBrindesItens.class);
					// The policy code is the only value handed to the items screen.
					intent.putExtra("COD_POLITICA_BRINDE", oPoliticaBrinde.getCodigo());
					startActivity(intent);
				}
			});

			return v;
		}
	}
}
