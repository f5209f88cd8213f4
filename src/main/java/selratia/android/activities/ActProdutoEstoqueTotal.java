/*
 * Shows the current product's available stock for each branch. onCreate restores the App state and
 * works out whether pending stock blocks sales, using both the branch setting and the order
 * setting. It passes that flag to Produtos.CarregarEstoqueTotal and lists the returned entries
 * with the nested adapter, one row per entry with branch and quantity.
 */
package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActProdutoEstoqueTotal  extends MasterListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState,this);

		setContentView(R.layout.pedido_tabela_detalhe_estoque);
		setTitle("Estoque Total Disponível");

		Produto currentProduto = App.getProduto();

		TextView txtProduto = (TextView)this.findViewById(R.id.txtProduto);
		txtProduto.setText(String.format("%s - %s", currentProduto.getCodigo(), currentProduto.getDescricao()));

		// Uses the branch setting "BLOQUEIAVENDAESTPENDENTE", false when absent. It is then ORed
		// with the order's own setting, so the flag is on if either one is true.
		boolean bloqueiaVendaEstPendente = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", Boolean.FALSE);
		bloqueiaVendaEstPendente = bloqueiaVendaEstPendente || App.getPedido().getConfiguracoes().isBloqueiaVendaEstoquePendente();

		Produtos bll = new Produtos();
		// Each returned Produto is one row, with getFilial as the branch and getQuantidade as its
		// stock.
		List<Produto> listProdutos = bll.CarregarEstoqueTotal(currentProduto, bloqueiaVendaEstPendente);
		// The Produtos instance is disposed once the list is loaded.
		bll.Dispose();

		ProdutoEstoqueAdapter lstProdutos = new ProdutoEstoqueAdapter(this,
				R.layout.adapter_pedido_tabela_detalhe_estoque,listProdutos);
		setListAdapter(lstProdutos);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	public class ProdutoEstoqueAdapter extends ArrayAdapterMaxima<Produto> {

		public ProdutoEstoqueAdapter(Context context, int textViewResourceId, List<Produto> objects) {
			super(context, textViewResourceId, objects);

		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.adapter_pedido_tabela_detalhe_estoque, null);
			}
			
            Produto oProduto = items.get(position);
			
			TextView colunaFilial = (TextView) convertView.findViewById(R.id.colunaFilial);
			TextView colunaQuantidade = (TextView) convertView.findViewById(R.id.colunaQuantidade);
			
			// Each column is filled only when the row layout has it.
			if (colunaFilial != null) { colunaFilial.setText(oProduto.getFilial());}
			// The int cast drops the fraction toward zero: 12.9 shows "12" and -2.5 shows "-2".
			if (colunaQuantidade != null) { colunaQuantidade.setText(String.valueOf((int)oProduto.getQuantidade()));}
			
			return convertView;
		}
	}
}
