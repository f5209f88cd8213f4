/*
 * Lists every quantity discount policy, one expandable row each. onCreate sets the layout, shows a
 * progress dialog and loads the list through Consultas on a background thread. It then posts back
 * through a Handler to attach DescQuantidadeAdapter and dismiss the dialog. Each row shows code,
 * validity, quantity range, product and discount. Tapping a row flips that item's showAdvancedInfo
 * flag and refreshes the list, which shows or hides the place and branch block. The expanded state
 * lives on the data objects, not on the views, so it survives row recycling.
 */
package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.App;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaDescontoQuantidade;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActConsultaPoliticasComDescQuant extends MasterListActivity {
	/**
	 * Created on the main thread in onCreate, so posted runnables run where views may be changed.
	 */
	public Handler handler;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_politicascom_descquant);
		handler = new Handler();

		App.ProgressDialogShow(this, getString(R.string.pleasewait));

		new Thread() {
			public void run() {
				Consultas oConsultas = new Consultas();
				// Loaded off the main thread; only the finished list reaches the UI, through the
				// posted runnable.
				final List<PoliticaDescontoQuantidade> oListDescQuant = oConsultas.listarDescontoQuantidade();
				oConsultas.Dispose();

				handler.post(new Runnable() {
					public void run() {
						DescQuantidadeAdapter listAdapter = new DescQuantidadeAdapter(ActConsultaPoliticasComDescQuant.this, R.layout.adapter_consulta_politicas_desconto_por_quantidade, oListDescQuant);

						setListAdapter(listAdapter);

						// Dismissed only after the adapter is attached.
						App.ProgressDialogDismiss(ActConsultaPoliticasComDescQuant.this);
					}
				});
			}
		}.start();
	}

	/**
	 * An inner class, so the constructor can reach the activity's getSystemService for the
	 * inflater.
	 */
	public class DescQuantidadeAdapter extends ArrayAdapter<PoliticaDescontoQuantidade> {
		public int textViewResourceId;
		public LayoutInflater vi;

		public DescQuantidadeAdapter(Context context, int textViewResourceId, List<PoliticaDescontoQuantidade> objects) {
			super(context, textViewResourceId, objects);
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			RowViewHolder holder;

			// Declared final because the click listener below captures it.
			final PoliticaDescontoQuantidade oPolDescQuant = getItem(position);

			// Conecta e cria a linha da lista de politicas
			if (view != null) {
				holder = (RowViewHolder) view.getTag();
			}
			else {
				view = vi.inflate(textViewResourceId, null);
				holder = new RowViewHolder();
				holder.tblLayoutInfoAdicional = (TableLayout) view.findViewById(R.id.tblLayoutInfoAdicional);
				holder.tblRowPraca = (TableRow) view.findViewById(R.id.tblRowPraca);
				holder.tblRowFilial = (TableRow) view.findViewById(R.id.tblRowFilial);
				holder.txtCodPolitica = (TextView) view.findViewById(R.id.txtCodPolitica);
				holder.txtVigenciaPolitica = (TextView) view.findViewById(R.id.txtVigenciaPolitica);
				holder.txtCodProd = (TextView) view.findViewById(R.id.txtCodProd);
				holder.txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
				holder.txtDesconto = (TextView) view.findViewById(R.id.txtDesconto);
				holder.txtIntervalo = (TextView) view.findViewById(R.id.txtIntervalo);
				holder.txtCodPraca = (TextView) view.findViewById(R.id.txtCodPraca);
				holder.txtPraca = (TextView) view.findViewById(R.id.txtPraca);
				holder.txtCodFilial = (TextView) view.findViewById(R.id.txtCodFilial);
				holder.txtFilial = (TextView) view.findViewById(R.id.txtFilial);

				view.setTag(holder);
			}

			holder.setInteger(holder.txtCodPolitica, oPolDescQuant.getCodigo(), "%,d");

			// The validity text depends on which dates exist: start and end, only start, only end,
			// or neither, with a fixed text in the last case.
			String vigencia;
			if ((oPolDescQuant.getDataInicio() != null) && (oPolDescQuant.getDataTermino() != null)) {
				vigencia = String.format("De %s a %s", App.dtFormatShortNone.format(oPolDescQuant.getDataInicio()), App.dtFormatShortNone.format(oPolDescQuant.getDataTermino()));
			}
			else if ((oPolDescQuant.getDataInicio() != null) && (oPolDescQuant.getDataTermino() == null)) {
				vigencia = String.format("A partir de %s", App.dtFormatShortNone.format(oPolDescQuant.getDataInicio()));
			}
			else if ((oPolDescQuant.getDataInicio() == null) && (oPolDescQuant.getDataTermino() != null)) {
				vigencia = String.format("Até %s", App.dtFormatShortNone.format(oPolDescQuant.getDataTermino()));
			}
			else {
				vigencia = "Vigencia Indefinida";
			}

			holder.setString(holder.txtVigenciaPolitica, vigencia);
			// For example, 10 and 50 become "Entre 10.00 e 50.00 unds", with the decimal separator
			// taken from the default locale.
			holder.setString(holder.txtIntervalo, String.format("Entre %.2f e %.2f unds", oPolDescQuant.getQtdeInicio(), oPolDescQuant.getQtdeTermino()));
			holder.setInteger(holder.txtCodProd, oPolDescQuant.getProduto().getCodigo(), "%,d");
			holder.setString(holder.txtDescricao, oPolDescQuant.getProduto().getDescricao());
			// The discount is stored as a fraction and scaled for display, so 0.05 is shown as 5.
			holder.setDouble(holder.txtDesconto, oPolDescQuant.getPercDesconto() * 100, App.numFormatDecimals);

			// Every branch sets visibility explicitly because the view may be recycled from a row
			// that was in the other state.
			if (oPolDescQuant.showAdvancedInfo) {
				holder.tblLayoutInfoAdicional.setVisibility(View.VISIBLE);
				// The place row is hidden when there is no place, so a recycled row shows no
				// values left over from another item.
				if (oPolDescQuant.getPraca() != null) {
					holder.tblRowPraca.setVisibility(View.VISIBLE);
					holder.setInteger(holder.txtCodPraca, oPolDescQuant.getPraca().getCodigo(), "%,d");
					holder.setString(holder.txtPraca, oPolDescQuant.getPraca().getDescricao());
				}
				else {
					holder.tblRowPraca.setVisibility(View.GONE);
				}

				if (oPolDescQuant.getFilial() != null) {
					holder.tblRowFilial.setVisibility(View.VISIBLE);
					holder.setString(holder.txtCodFilial, oPolDescQuant.getFilial().getCodigo());
					holder.setString(holder.txtFilial, oPolDescQuant.getFilial().getNome());
				}
				else {
					holder.tblRowFilial.setVisibility(View.GONE);
				}
			}
			else {
				holder.tblLayoutInfoAdicional.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind and replaces the old one, so a recycled
			// view toggles the item it shows now.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// notifyDataSetChanged makes the list call getView again, which applies the
					// flipped flag in the visibility branch above.
					oPolDescQuant.showAdvancedInfo ^= true; // toggle da propriedade "showAdvancedInfo"
					notifyDataSetChanged();
				}
			});

			return view;
		}

	}

	/**
	 * Caches the views of a discount row and is kept in the row's tag; the private constructor
	 * allows creation only from within the activity class.
	 */
	public static class RowViewHolder extends ViewHolder {
		public TableLayout tblLayoutInfoAdicional;
		public TableRow tblRowFilial;
		public TableRow tblRowPraca;
		public TextView txtCodFilial;
		public TextView txtCodPolitica;
		public TextView txtCodPraca;
		public TextView txtCodProd;
		public TextView txtDesconto;
		public TextView txtDescricao;
		public TextView txtFilial;
		public TextView txtIntervalo;
		public TextView txtPraca;
		public TextView txtVigenciaPolitica;

		private RowViewHolder() {}
	}

}
