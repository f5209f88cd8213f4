/*
 * Lists the pickup branches available for the current product and lets the user pick one, using
 * the product and order held in App. onCreate loads the list once through
 * Produtos.ListarFiliaisRetira, binds it to FilialRetAdapter, fills the header fields and sums
 * available stock into txtTotal. Each row shows the branch currently set on the product in green
 * and negative stock in red. Tapping a row stores that branch through Produtos.DefineFilialRetira,
 * sets RESULT_OK and finishes the activity.
 */
package selratia.android;

import android.app.Activity;
import android.app.ListActivity;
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

import selratia.android.BLL.Produtos;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Produto;

public class ActPedidoFilialRetira extends ListActivity {

	private List<FilialRetira> alFilialRet = null;
	private FilialRetAdapter adapterFilialRet;
	TextView txtProduto, txtQuantidade, txtEmbalagem, txtTotal;
	/**
	 * Running sum of the available stock of every listed branch, built in onCreate; it stays 0
	 * when the list is null or empty or txtTotal is not in the layout.
	 */
	private double vQtdeTotalEstoque = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Runs before App.getProduto() and App.getPedido() are read below, so state written by
		// onSaveInstanceState is put back first.
		App.restoreInstanceData(savedInstanceState, this);

		Produto produto = App.getProduto();

		setTitle("Alterar Filial Retira");

		setContentView(R.layout.pedido_tabela_filial_retira);

		Toast.makeText(this, "Selecione a 'Filial Retira' que deve ser utilizada para esse produto", Toast.LENGTH_LONG).show();

		// listar as filiais retira do produto
		Produtos oProdutosBLL = new Produtos();
		// The packaging factor sent is that of the selected packaging, or 1 when none is selected;
		// the last argument passes the order's setting on blocking sales with pending stock.
		alFilialRet = oProdutosBLL.ListarFiliaisRetira(App.getUsuario().getId(),
				App.getPedido().getFilial().getCodigo(), produto.getCodigo(),
				produto.getEmbalagemSelecionada() == null ? 1 : produto.getEmbalagemSelecionada().getFator(),
				App.getPedido().getConfiguracoes().isBloqueiaVendaEstoquePendente());
		// Dispose is called as soon as the query returns; only the returned list is kept.
		oProdutosBLL.Dispose();

		adapterFilialRet = new FilialRetAdapter(this, R.layout.pedido_tabela_filial_retira_row, alFilialRet);

		setListAdapter(adapterFilialRet);

		// Obtendo referencias para os campos.
		txtProduto = (TextView) findViewById(R.id.txtProduto);
		txtQuantidade = (TextView) findViewById(R.id.txtQuantidade);
		txtEmbalagem = (TextView) findViewById(R.id.txtEmbalagem);
		txtTotal =  (TextView) findViewById(R.id.txtTotal);

		if (txtProduto != null) {
			txtProduto.setText(String.format("%d - %s", produto.getCodigo(), produto.getDescricao()));
		}

		if (txtQuantidade != null) {
			txtQuantidade.setText(Double.toString(produto.getQuantidade()));
		}
		if (txtEmbalagem != null) {
			txtEmbalagem.setText(produto.getEmbalagem().toString());
		}

		// total do estoque disponivel somado uma unica vez, fora do getView
		if (txtTotal != null && alFilialRet != null && !alFilialRet.isEmpty()) {
			for (FilialRetira oFilialRetira : alFilialRet) {
				vQtdeTotalEstoque += oFilialRetira.getEstoqueDisp();
			}
			// Totals above 99999 are capped for display: rows of 60000 and 50000 give 110000.0,
			// shown as "+99999", while 40000 and 50000 show "90000.0".
			txtTotal.setText(vQtdeTotalEstoque > 99999 ? "+99999" : Double.toString(vQtdeTotalEstoque));
		}

	}

	/**
	 * Binds each FilialRetira to a row view and gives the row the click that commits that branch.
	 */
	private class FilialRetAdapter extends ArrayAdapterMaxima<FilialRetira> {

		public FilialRetAdapter(Context context, int textViewResourceId, List<FilialRetira> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as it is; a new one is inflated only when convertView is
			// null.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pedido_tabela_filial_retira_row, null, false);
			}

			final FilialRetira oFilialRetira = items.get(position);

			final TextView txtCodFilial = (TextView) v.findViewById(R.id.txtCodFilial);
			final TextView txtNomeFilial = (TextView) v.findViewById(R.id.txtNomeFilial);
			final TextView txtQuantidadeDisponivel = (TextView) v.findViewById(R.id.txtQuantidadeDisponivel);

			// Both colours are set in each branch because a recycled row would otherwise keep the
			// colour of the item it showed before.
			if (oFilialRetira.getCodigo().equals(App.getProduto().getFilialRetira())) {
				txtCodFilial.setTextColor(Color.GREEN);
				txtNomeFilial.setTextColor(Color.GREEN);
			}
			else {
				txtCodFilial.setTextColor(Color.WHITE);
				txtNomeFilial.setTextColor(Color.WHITE);
			}

			// quando a quantidade for negativa, cor ficará vermelho
			if (oFilialRetira.getEstoqueDisp() < 0) {
				txtQuantidadeDisponivel.setTextColor(Color.RED);
			}
			else {
				txtQuantidadeDisponivel.setTextColor(Color.WHITE);
			}

			if (txtCodFilial != null) {
				txtCodFilial.setText(oFilialRetira.getCodigo());
			}
			if (txtNomeFilial != null) {
				txtNomeFilial.setText(oFilialRetira.getDescricao());
			}
			if (txtQuantidadeDisponivel != null) {
				// quantidades acima de 99999 sao exibidas como "+99999"
				txtQuantidadeDisponivel.setText(oFilialRetira.getEstoqueDisp() > 99999 ? "+99999" : Double.toString(oFilialRetira.getEstoqueDisp()));
			}

			// A new listener is set on every bind, capturing this position's oFilialRetira, so a
			// recycled view always acts on the item it now shows.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Produtos oProdutosBLL = new Produtos();
					// The choice is recorded on the current order and product before the result is
					// set, so the caller sees the change when it gets RESULT_OK.
					oProdutosBLL.DefineFilialRetira(App.getPedido(), App.getProduto(), oFilialRetira.getCodigo());
					oProdutosBLL.Dispose();

					// retorna RESULT_OK indicando que o código da filial
					// retira foi alterado
					setResult(Activity.RESULT_OK);

					// finaliza a activity de Alterar a Filial Retira
					finish();
				}
			});

			return v;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App state goes into the Bundle first, then the framework saves its own view state.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

}
