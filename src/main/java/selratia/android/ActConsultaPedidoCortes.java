/*
 * Lists the cut products of the current order. onCreate first restores the shared App state from
 * the bundle, then reads App.getPedido() to get the order number and passes it to
 * Pedidos.CarregarCortesPedido. It binds the returned list to the nested adapter, which fills one
 * row per product. onSaveInstanceState writes App state into the bundle, so a recreated activity
 * can find the same order again.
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

public class ActConsultaPedidoCortes extends ListActivity 
{
	private List<Produto> listaCortes;
	private CortesAdapter adapterCortes;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
	 	 // This runs before App.getPedido() is read on the load line, so whatever App restores
	 	 // from the bundle is in place before the order number is taken.
	 	 App.restoreInstanceData(savedInstanceState, this);
	     setContentView(R.layout.consulta_pedido_cortes);
	     
	     Pedidos oPedidosBLL = new Pedidos();
	     listaCortes = oPedidosBLL.CarregarCortesPedido(App.getPedido().getNumPedido());
	     // The Pedidos object is released as soon as the list is returned; from here on the
	     // adapter only needs the list.
	     oPedidosBLL.Dispose();
	     adapterCortes = new CortesAdapter(this, R.layout.consulta_pedido_cortes_row , listaCortes);
	     setListAdapter(adapterCortes);
	   }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        // App data goes into the same bundle that onCreate later hands to restoreInstanceData, and
        // it is written before the framework adds its own state.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	
	private class CortesAdapter extends ArrayAdapterMaxima<Produto> 
	{
		/**
		 * The row layout passed to the constructor, kept so getView inflates the same layout the
		 * superclass was given.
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
			// A recycled row is reused as is; a new row is inflated only when the list has none to
			// offer, and it is inflated without a parent.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(vRowResourceID, null);
			}
			Produto oCorte = items.get(position);
			
			TextView txtCodprod = (TextView) v.findViewById(R.id.txtCodigo);
			TextView txtDescricao = (TextView) v.findViewById(R.id.txtDescricao);
			TextView txtQtdeCorte = (TextView) v.findViewById(R.id.txtQtCorte);
			
			// Each view is filled only if the row layout has that id, so a layout without one of
			// them still works. The quantity goes through Double.toString, so 3 shows as "3.0".
			if (txtCodprod != null) 
				txtCodprod.setText(Integer.toString(oCorte.getCodigo()));
			
			if (txtDescricao != null) 
				txtDescricao.setText(oCorte.getDescricao());
			
			if (txtQtdeCorte != null) 
				txtQtdeCorte.setText(Double.toString(oCorte.getQuantidade()));
				
			return v;
		}
	}
}
