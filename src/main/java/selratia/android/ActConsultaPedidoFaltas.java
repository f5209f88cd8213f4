/*
 * Lists the missing products of the current order. onCreate restores App state, loads the list
 * through Pedidos.CarregarFaltasPedido for App.getPedido()'s number, disposes the loader and binds
 * the list to the nested adapter. The adapter shows each product's code and description with the
 * requested quantity and the missing quantity. onSaveInstanceState stores App state so the order
 * is found again after the activity is recreated.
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

import selratia.android.DAL.Pedidos;
import selratia.android.Entity.Produto;

public class ActConsultaPedidoFaltas extends ListActivity 
{
	private List<Produto> listaFaltas;
	/**
	 * The type is the nested class declared below, which adds a missing-quantity column.
	 */
	private CortesAdapter adapterFaltas;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
	 	 // Must run before App.getPedido() is read, so the restored order supplies the number used
	 	 // for the load.
	 	 App.restoreInstanceData(savedInstanceState, this);
	     setContentView(R.layout.consulta_pedido_faltas);
	     
	     Pedidos oPedidosBLL = new Pedidos();
	     listaFaltas = oPedidosBLL.CarregarFaltasPedido(App.getPedido().getNumPedido());
	     // The Pedidos object is released as soon as the list is returned; the adapter keeps only
	     // the list.
	     oPedidosBLL.Dispose();
	     adapterFaltas = new CortesAdapter(this, R.layout.consulta_pedido_faltas_row , listaFaltas);
	     setListAdapter(adapterFaltas);
	 }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        // App state is written before the superclass saves, into the bundle later passed to
        // onCreate.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	
	private class CortesAdapter extends ArrayAdapterMaxima<Produto> 
	{
		/**
		 * Keeps the row layout from the constructor so getView inflates the same layout,
		 * consulta_pedido_faltas_row here.
		 */
		int vRowResourceID;
		
		public CortesAdapter(Context context, int textViewResourceId, List<Produto> items) 
		{
			super(context, textViewResourceId, items);
			vRowResourceID = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			// A recycled row is reused; a new one is inflated without a parent only when none is
			// offered.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(vRowResourceID, null);
			}
			Produto oFalta = items.get(position);
			
			TextView txtCodprod = (TextView) v.findViewById(R.id.txtCodigo);
			TextView txtDescricao = (TextView) v.findViewById(R.id.txtDescricao);
			TextView txtQtdePedida = (TextView) v.findViewById(R.id.txtQtPedida);
			TextView txtQtdeFalta = (TextView) v.findViewById(R.id.txtQtFalta);
			
			// Each view is set only if the row layout contains its id, so a missing view is
			// skipped instead of failing.
			if (txtCodprod != null) 
				txtCodprod.setText(Integer.toString(oFalta.getCodigo()));
			
			if (txtDescricao != null) 
				txtDescricao.setText(oFalta.getDescricao());
			
			// The requested quantity comes from getQuantidade and the missing amount from
			// getQuantidadeFalta. Both use Double.toString, so 10 and 2.5 show as "10.0" and
			// "2.5".
			if (txtQtdePedida != null) 
				txtQtdePedida.setText(Double.toString(oFalta.getQuantidade()));

			if (txtQtdeFalta != null) 
				txtQtdeFalta.setText(Double.toString(oFalta.getQuantidadeFalta()));
				
			return v;
		}
	}
}
