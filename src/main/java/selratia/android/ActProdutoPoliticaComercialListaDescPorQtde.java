/*
 * Shows the quantity-based discount or surcharge policies of the product held by App as a list,
 * one row per policy, and opens a detail screen when a row is tapped. onCreate restores the saved
 * App state, reads the product, shows a wait dialog, and then builds the adapter on the UI thread
 * through the handler, closing the dialog once the list is set. The adapter fills each row from
 * one policy entry and derives the displayed percentage and final price from it. On a click it
 * asks the Produtos business layer for the policy details before starting ActDetalhesGeneric.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Produto.PoliticasComerciaisProduto.DescontoOuAcrescimoPorQuantidade;

public class ActProdutoPoliticaComercialListaDescPorQtde extends ListActivity {
	private Produto oProdutoSelecionado;
	private PolDescPorQtdeAdapter adapterDescPorQtde;
	/**
	 * Created when the field is initialised, so it is bound to the thread constructing the
	 * activity; posting to it runs the adapter setup on that UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before App.getProduto is read below, so any App state restored from the bundle is
		// in place first.
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.pedido_tabela_detalhe_politicas_comerciais);

		oProdutoSelecionado = App.getProduto();

		App.ProgressDialogShow(this, getResources().getString(R.string.pleasewait));

		// The worker thread only posts a Runnable; the adapter is built and set on the UI thread
		// after onCreate returns, while the wait dialog is showing.
		new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						adapterDescPorQtde = new PolDescPorQtdeAdapter(ActProdutoPoliticaComercialListaDescPorQtde.this, R.layout.pedido_tabela_detalhe_politicas_comerciais_row, (oProdutoSelecionado.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()));
						setListAdapter( adapterDescPorQtde );

						//fecha o dialog
						App.ProgressDialogDimiss(ActProdutoPoliticaComercialListaDescPorQtde.this);
					};
				});
			}
		}.start();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App state goes into the same bundle that App.restoreInstanceData reads in onCreate, and
		// it is written before super saves the view state.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Caches a row's TextViews in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView txtNumDescPorQtdeList;
		TextView txtPercDescDescPorQtdeList;
		TextView txtIntervaloDescPorQtdeList;
		TextView txtAplicAutoDescPorQtdeList;
		TextView txtPrecoFinal;
	}

	/**
	 * Binds one policy entry per row and uses the enclosing activity's selected product to work
	 * out the final price.
	 */
	private class PolDescPorQtdeAdapter extends ArrayAdapterMaxima<DescontoOuAcrescimoPorQuantidade>{

		public PolDescPorQtdeAdapter(Context context, int resource, List<DescontoOuAcrescimoPorQuantidade> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder oHolder;

			View v = convertView;

			if (v == null) {
				//recupera a view que foi definida pelo XML
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pedido_tabela_detalhe_politicas_comerciais_row, null, false);

				oHolder = new ViewHolder();

				oHolder.txtNumDescPorQtdeList = (TextView) v.findViewById(R.id.txtNumAcrescDescPorQtdeList);
				oHolder.txtPercDescDescPorQtdeList = (TextView) v.findViewById(R.id.txtPercDescAcrescDescPorQtdeList);
				oHolder.txtIntervaloDescPorQtdeList = (TextView) v.findViewById(R.id.txtIntervaloAcrescDescPorQtdeList);
				oHolder.txtAplicAutoDescPorQtdeList = (TextView) v.findViewById(R.id.txtAplicAutoAcrescDescPorQtdeList);
				oHolder.txtPrecoFinal = (TextView) v.findViewById(R.id.txtPrecoFinal);

				v.setTag(oHolder);
			}
			else
			{
				// A recycled view carries a holder here because every view this adapter inflates
				// is tagged with one in the branch above.
				oHolder = (ViewHolder) v.getTag();
			}

			final DescontoOuAcrescimoPorQuantidade oDescPorQtdeItem = items.get(position);

			if (oDescPorQtdeItem != null) {
				oHolder.txtNumDescPorQtdeList.setText(String.format("%,d", oDescPorQtdeItem.getCodigoPolitica()));
				// Shows the maximum percentage when present and the plain percentage otherwise;
				// the value is a fraction, so 0.05 prints as "5.00%".
				oHolder.txtPercDescDescPorQtdeList.setText((String.format("%.2f", (oDescPorQtdeItem.getPercentualDescontoMaximo() != null ? oDescPorQtdeItem.getPercentualDescontoMaximo() : oDescPorQtdeItem.getPercentualDesconto()) * 100)) + "%");
				String sQtdIni = String.format("%,d", oDescPorQtdeItem.getQuantidadeInicial());
				String sQtdFin = String.format("%,d", oDescPorQtdeItem.getQuantidadeFinal());
				// Both ends use grouping separators, so for example 1000 and 4999 show as "1,000
				// a  4,999" under the default locale.
				oHolder.txtIntervaloDescPorQtdeList.setText(sQtdIni + "  a  " + sQtdFin);
				oHolder.txtAplicAutoDescPorQtdeList.setText(oDescPorQtdeItem.isAplicacaoAutomatica() ? "Sim" : "Não");
				// Applies the same percentage shown above to the base table price: a base of
				// 200.00 with 0.05 gives 200 × 0.95 = 190.00, formatted by App.currencyFormat.
				oHolder.txtPrecoFinal.setText(App.currencyFormat.format(
						oProdutoSelecionado.getPrecoTabelaBase() * (1 - (oDescPorQtdeItem.getPercentualDescontoMaximo() != null ? oDescPorQtdeItem.getPercentualDescontoMaximo() : oDescPorQtdeItem.getPercentualDesconto()))));
			}

			// Set on every bind, replacing the listener from the view's earlier use, so a click
			// acts on the entry bound now.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//pegar os detalhes da politica de preço
					Produtos oProdutosBLL = new Produtos();
					ArrayList<String> vDetalhes = new ArrayList<String>();

					try {
						vDetalhes = oProdutosBLL.ListarDetalhesPolitica(Produto.PoliticaComercial.DescAcrescQtde, oDescPorQtdeItem.getCodigoPolitica());

						// An empty detail list is turned into an exception so it reaches the same
						// alert as a failing lookup; the return in the catch keeps the detail
						// screen from opening.
						if (vDetalhes.size() == 0) throw new Exception("Não existem detalhes disponíveis para a política selecionada!");
					}
					catch (Exception ex) {
						new AlertDialog.Builder(ActProdutoPoliticaComercialListaDescPorQtde.this).setTitle("Atenção").setMessage(ex.getMessage()).setNeutralButton("OK", null).create().show();
						return;
					}

					// The detail lines go as a string list under "DETALHES", together with a fixed
					// title and the ELIPSIZE_END flag.
					Intent intent = new Intent(ActProdutoPoliticaComercialListaDescPorQtde.this, ActDetalhesGeneric.class);
					intent.putExtra("TITLE", "Detalhes da Política");
					intent.putStringArrayListExtra("DETALHES", vDetalhes);
					intent.putExtra("ELIPSIZE_END", true);
					startActivity(intent);
				}
			});

			return v;
		}
	}
}
