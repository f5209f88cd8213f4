/*
 * Lists the products of the current order. The list is taken straight from
 * App.getPedido().getProdutos() after App state is restored, with no load from storage here. The
 * nested adapter fills one row per product with its code, description and packaging, its table and
 * sale prices, its discount percentage and its quantity. onSaveInstanceState saves App state so
 * the order is still there when the activity is recreated.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.Entity.Produto;

public class ActConsultaPedidoItem extends ListActivity 
{	
	private ProdutoAdapter adapterProduto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 App.restoreInstanceData(savedInstanceState, this);
         setContentView(R.layout.consulta_pedido_itens);
         
 		 // The order's own product list goes to the adapter, so the rows show whatever the order
 		 // held when this screen opened.
 		 adapterProduto = new ProdutoAdapter(this, R.layout.consulta_pedido_itens_row , App.getPedido().getProdutos());
 		 setListAdapter(adapterProduto);
 		 
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	
	private class ProdutoAdapter extends ArrayAdapterMaxima<Produto> 
	{
		public ProdutoAdapter(Context context, int textViewResourceId, List<Produto> items) 
		{
			// The resource id only reaches the superclass; getView inflates
			// consulta_pedido_itens_row directly.
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.consulta_pedido_itens_row, null);
			}
			Produto oProduto = items.get(position);
			
			TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodProduto);
			TextView txtNome = (TextView) v.findViewById(R.id.txtNomeProduto);
			TextView txtEmbalagem = (TextView) v.findViewById(R.id.txtEmbalagem);
			// The ids do not match the getters: txtValorUnidade receives the sale price and
			// txtValor receives the table price.
			TextView txtValorVenda = (TextView) v.findViewById(R.id.txtValorUnidade);
			TextView txtValorTabela = (TextView) v.findViewById(R.id.txtValor);
			TextView txtQuantidade = (TextView) v.findViewById(R.id.txtQuantidade);
			TextView txtDesconto = (TextView) v.findViewById(R.id.txtDesconto);
			
			
			if (txtCodigo != null)
				txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
			
			if (txtNome != null) 
				txtNome.setText(oProduto.getDescricao());
			
			if (txtEmbalagem != null) 
				txtEmbalagem.setText(oProduto.getEmbalagem());
				
			if (txtValorTabela != null)
				txtValorTabela.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
			
			if (txtValorVenda != null)
				txtValorVenda.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			
			if (txtDesconto != null)
				txtDesconto.setText(String.format("%.2f%% ", oProduto.getPercDesconto() * 100));

			if (txtQuantidade != null)
				txtQuantidade.setText(Double.toString(oProduto.getQuantidade()));
				
			return v;
		}
	}
}
