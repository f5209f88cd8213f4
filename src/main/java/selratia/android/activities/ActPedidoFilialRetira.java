/*
 * Lists the pickup branches of the product held in App.getProduto() and lets the user choose one
 * for the current order. onCreate restores the App state, binds the nested adapter to the
 * product's getFiliaisRetira list and fills the header views. The adapter draws each row, shows
 * the product's current branch in green, and recomputes the stock total into txtTotal. Tapping a
 * row passes the order, the product and that branch code to Produtos.DefineFilialRetira, then
 * returns RESULT_OK and closes.
 */
package selratia.android.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActPedidoFilialRetira extends MasterListActivity {

	public TextView txtProduto;
	public TextView txtQuantidade;
	public TextView txtEmbalagem;
	public TextView txtTotal;

	/**
	 * Sum of getEstoqueDisp over all rows. It is reset and recomputed on every getView call, so it
	 * only holds the latest full sum.
	 */
	public double vQtdeTotalEstoque = 0;
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before App.getProduto is read below, and pairs with the saveInstanceData call in
		// onSaveInstanceState.
		App.restoreInstanceData(savedInstanceState, this);

		Produto currentProduto = App.getProduto();

		setTitle("Alterar Filial Retira");
		setContentView(R.layout.pedido_tabela_filial_retira);

		Toast.makeText(this, "Selecione a 'Filial Retira' que deve ser utilizada para esse produto",
				Toast.LENGTH_LONG).show();

		List<FilialRetira> filiais = currentProduto.getFiliaisRetira();

		FilialRetAdapter lstFiliaisRetira = new FilialRetAdapter(this,
				R.layout.adapter_pedido_tabela_filial_retira, filiais);
		setListAdapter(lstFiliaisRetira);

		// Only txtTotal is written by the adapter; the other header views are filled here, each
		// only when it is found.
		txtProduto = (TextView) this.findViewById(R.id.txtProduto);
		txtQuantidade = (TextView) this.findViewById(R.id.txtQuantidade);
		txtEmbalagem = (TextView) this.findViewById(R.id.txtEmbalagem);
		txtTotal = (TextView) this.findViewById(R.id.txtTotal);

		if (txtProduto != null) {
			txtProduto.setText(String.format("%d - %s", currentProduto.getCodigo(),
					currentProduto.getDescricao()));
		}
		if (txtQuantidade != null) {
			txtQuantidade.setText(Double.toString(currentProduto.getQuantidade()));
		}
		if (txtEmbalagem != null) {
			txtEmbalagem.setText(currentProduto.getEmbalagem());
		}
	}

	@Override

	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	public class FilialRetAdapter extends ArrayAdapterMaxima<FilialRetira> {

		public FilialRetAdapter(Context context, int textViewResourceId,
				List<FilialRetira> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused; a new row is inflated only when there is none to reuse.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.adapter_pedido_tabela_filial_retira, null, false);
			}

			final FilialRetira oFilialRetira = items.get(position);

			TextView colunaCodigo = (TextView) convertView.findViewById(R.id.colunaCodigo);
			TextView colunaDescricao = (TextView) convertView.findViewById(R.id.colunaDescricao);
			TextView colunaEstoque = (TextView) convertView.findViewById(R.id.colunaEstoque);

			// A row is green when its code equals the branch already set on the product; every
			// other row is reset to black, because recycled views keep their old colour.
			if (oFilialRetira.getCodigo().equals(App.getProduto().getFilialRetira())) {
				colunaCodigo.setTextColor(Color.GREEN);
				colunaDescricao.setTextColor(Color.GREEN);
			} else {
				colunaCodigo.setTextColor(getResources().getColor(android.R.color.black));
				colunaDescricao.setTextColor(getResources().getColor(android.R.color.black));
			}

			// Negative available stock is shown in red.
			if (oFilialRetira.getEstoqueDisp() < 0) {
				colunaEstoque.setTextColor(Color.RED);
			} else {
				colunaEstoque.setTextColor(Color.BLACK);
			}

			colunaCodigo.setText(oFilialRetira.getCodigo());
			colunaDescricao.setText(oFilialRetira.getDescricao());

			// Values above 99999 are capped in the text: 120000 shows "+99999", while 500 shows
			// "500.0".
			colunaEstoque.setText((oFilialRetira.getEstoqueDisp() > 99999) ? "+99999" :
					Double.toString(oFilialRetira.getEstoqueDisp()));

			// Reset before summing, since getView runs once per row. Rows of 10, -3 and 5 give
			// 12.0, so negative stock lowers the total.
			vQtdeTotalEstoque = 0;
			for (FilialRetira oFilial : items) {
				vQtdeTotalEstoque += oFilial.getEstoqueDisp();
			}

			txtTotal.setText((vQtdeTotalEstoque > 99999) ? "+99999" :
					Double.toString(vQtdeTotalEstoque));

			// A new listener is set on every bind, so a recycled view always acts on the branch of
			// its current row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Produtos produtos = new Produtos();
					// A Produtos instance is created for each click and disposed right after the
					// change.
					produtos.DefineFilialRetira(App.getPedido(), App.getProduto(),
							oFilialRetira.getCodigo());
					produtos.Dispose();

					// RESULT_OK tells the calling screen that a branch was chosen.
					setResult(RESULT_OK);
					finish();
				}
			});

			return convertView;
		}
	}

}
