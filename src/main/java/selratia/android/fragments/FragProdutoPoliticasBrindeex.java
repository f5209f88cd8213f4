/*
 * Loads the "Brindeex" gift policies whose codes the current product lists and shows them as a
 * list tab, opening an item screen when a row is tapped. onStart shows a wait dialog and runs the
 * Consultas query on a worker thread, disposing it once the list is returned. It then posts to the
 * fragment's Handler to build the adapter and dismiss the dialog. If the fragment has no activity
 * when the post runs, the runnable returns early and neither step happens. The adapter keeps each
 * row's TextViews in a RowViewHolder stored as the view's tag, and its click handler passes code,
 * description and period to the detail screen.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.App;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.activities.ActConsultaPoliticasComBrindeexItens;
import selratia.android.activities.ActPedidoTabelaPoliticasComerciaisVigentes;
import selratia.android.interfaces.ITabConfig;

public class FragProdutoPoliticasBrindeex extends ListFragment implements
		ITabConfig {

	/**
	 * Static, so this value is shared by every instance of the fragment.
	 */
	public static ActPedidoTabelaPoliticasComerciaisVigentes telaPai;
	public Produto oProdutoSelecionado;
	/**
	 * Bound to the looper of the thread that constructs the fragment, which is where the posted
	 * runnable runs.
	 */
	public Handler handler = new Handler();
	public BrindesExpressAdapter oBrindesAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pedido_tabela_detalhe_politicas_brinde, container, false);
	}

	public void onStart() {
		super.onStart();

		oProdutoSelecionado = App.getProduto();

		App.ProgressDialogShow(getActivity(), getResources().getString(R.string.pleasewait));

		new Thread() {
			public void run() {

				// The query runs on the worker thread. Dispose is called as soon as the list is
				// obtained, and the list is final so the posted runnable can capture it.
				Consultas oConsultas = new Consultas();
				final List<PoliticaBrindeex> oListBrindeex = oConsultas
						.listarPoliticasBrindeexPorCodigo(oProdutoSelecionado.getListCodigoBrindeex());
				oConsultas.Dispose();

				handler.post(new Runnable() {
					@Override
					public void run() {

						// The fragment may have been detached while the query ran. Both the
						// adapter and the dialog dismissal need the activity, so both are skipped.
						if (getActivity() == null) {
							return;
						}

						oBrindesAdapter = new BrindesExpressAdapter(
								getActivity(),
								R.layout.consulta_politicascom_brindreex_row,
								oListBrindeex);

						setListAdapter(oBrindesAdapter);

						App.ProgressDialogDismiss(getActivity());
					}
				});

			}
		}.start();
	}

	public String getTabName() {
		// Label that ITabConfig callers show for this tab.
		return "Pol. Brinde 3320";
	}

	// ViewHolder -----------------------------------------------------------------------
	
	public static class RowViewHolder extends ViewHolder {
		
		public TextView txtCodPolitica;
		public TextView txtVigenciaPolitica;
		public TextView txtMecanica;
		public TextView txtCodProd;
		public TextView txtDescricao;
		
		/**
		 * Private, but still reachable from the enclosing class, so only this file creates
		 * holders.
		 */
		private RowViewHolder() {}
		
	}
	
	// Brindeex -------------------------------------------------------------------------
	
	public class BrindesExpressAdapter extends ArrayAdapter<PoliticaBrindeex> {

		public LayoutInflater vi;
		public int textViewResourceId;

		public BrindesExpressAdapter(Context context, int textViewResourceId,
				List<PoliticaBrindeex> objects) {
			super(context, textViewResourceId, objects);

			// The inflater is fetched once per adapter through getActivity, which needs the
			// fragment to be attached when the adapter is built.
			vi = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.textViewResourceId = textViewResourceId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final PoliticaBrindeex oPoliticaBrindes;
			RowViewHolder oHolder;
			
			oPoliticaBrindes = getItem(position);

			// Every view this adapter inflates gets a RowViewHolder as its tag, so recycled views
			// skip the findViewById lookups.
			if (convertView != null){
				oHolder = (RowViewHolder) convertView.getTag();
			}
			else{
				convertView = vi.inflate(textViewResourceId, null);
				
				oHolder = new RowViewHolder();
				oHolder.txtCodPolitica = (TextView) convertView.findViewById(R.id.item_politicascom_brindreex_codpolitica);
				oHolder.txtVigenciaPolitica = (TextView) convertView.findViewById(R.id.item_politicascom_brindreex_vigenciapolitica);
				oHolder.txtMecanica = (TextView) convertView.findViewById(R.id.item_politicascom_brindreex_mecanica);
				oHolder.txtCodProd = (TextView) convertView.findViewById(R.id.item_politicascom_brindreex_codprod);
				oHolder.txtDescricao = (TextView) convertView.findViewById(R.id.item_politicascom_brindreex_descricao);
				
				convertView.setTag(oHolder);
			}
			
			// The same getCodBrex value also fills the product-code view further down.
			oHolder.setInteger(oHolder.txtCodPolitica, oPoliticaBrindes.getCodBrex(), "%,d");
			
			String txtDtPolitica = "";
			
			// Same four-case period text as the other tab. For example, with both dates present
			// the result is "De <start> a <end>".
			if (oPoliticaBrindes.getDtInicio() != null && oPoliticaBrindes.getDtFim() != null){
				txtDtPolitica = (String.format("De %s a %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDtInicio()), 
						  							App.dtFormatShortNone.format(oPoliticaBrindes.getDtFim())));
			}
			else if (oPoliticaBrindes.getDtInicio() != null && oPoliticaBrindes.getDtFim() == null){
				txtDtPolitica = (String.format("A partir de %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDtInicio())));
			}
			else if (oPoliticaBrindes.getDtInicio() == null && oPoliticaBrindes.getDtFim() != null){
				txtDtPolitica = (String.format("Até %s", 	 	 App.dtFormatShortNone.format(oPoliticaBrindes.getDtFim())));
			}
			else{
				txtDtPolitica = ("Vigencia não definida");
			}
			
			oHolder.setString(oHolder.txtVigenciaPolitica, txtDtPolitica);
			oHolder.setString(oHolder.txtMecanica, " - " + oPoliticaBrindes.getDescricao());
			oHolder.setInteger(oHolder.txtCodProd, oPoliticaBrindes.getCodBrex(), "%,d");
			// An empty prize list shows the fallback text instead of calling descPremios.
			oHolder.setString(oHolder.txtDescricao, !oPoliticaBrindes.getListPremio().isEmpty() ? oPoliticaBrindes.descPremios() : "Brinde Desconhecido ou Indisponível");
			
			// Copied into a final local so the click listener can capture the chosen period text.
			final String txtPolitica = txtDtPolitica;
			
			// DEFINE EVENTO DE CLIQUE
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The description carries the same " - " prefix shown in the row. The listener
					// is set again on every getView, so a recycled row sends the policy it now
					// displays.
					Intent in = new Intent(getActivity(),
							ActConsultaPoliticasComBrindeexItens.class);
					in.putExtra("COD_POLITICA_BRINDE", oPoliticaBrindes.getCodBrex());
					in.putExtra("DESCRICAO_POLITICA_BRINDE", " - " + oPoliticaBrindes.getDescricao());
					in.putExtra("VIGENCIA_POLITICA_BRINDE", txtPolitica);
					startActivity(in);
				}
			});

			return convertView;
		}
	}

}
