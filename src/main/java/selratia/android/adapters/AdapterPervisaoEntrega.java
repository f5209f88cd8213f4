/*
 * Binds delivery-forecast entries to rows showing the forecast date, order type, branch code and
 * quantity. It extends ArrayAdapterMaxima and reads entries from its inherited items list. Row
 * views are reused, but the four labels are looked up again on every bind.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.Entity.produto.PrevisaoEntrega;
import selratia.android.R;

public class AdapterPervisaoEntrega extends ArrayAdapterMaxima<PrevisaoEntrega> {

	public Activity oCurrentActivity;

	public AdapterPervisaoEntrega(Activity activity, int resourceId, List<PrevisaoEntrega> p)
	{
		super(activity, resourceId, p);
		this.oCurrentActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		PrevisaoEntrega _previsaoEntrega = items.get(position);
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout_* attributes on the layout's root are ignored.
			v = vi.inflate(R.layout.adapter_pedido_tabela_prev_entrega, null);
		}
		TextView lblDataPrevisao = (TextView) v.findViewById(R.id.lblDataPrevisao);
		TextView lblTipoPedido = (TextView) v.findViewById(R.id.lblTipoPedido);
		TextView lblFilial = (TextView) v.findViewById(R.id.lblFilial);
		TextView lblQuantidade = (TextView) v.findViewById(R.id.lblQuantidade);

		// Each label is null-checked separately, so a layout lacking any of the four ids still
		// binds the rest.
		if (lblDataPrevisao != null)
			lblDataPrevisao.setText(App.dtFormatShortNone.format(_previsaoEntrega.getDataPrevisao()));

		if (lblFilial != null)
			lblFilial.setText(_previsaoEntrega.getCodigoFilial());

		if (lblQuantidade != null)
			lblQuantidade.setText(Double.toString(_previsaoEntrega.getQuantidade()));

		if (lblTipoPedido != null)
			lblTipoPedido.setText(_previsaoEntrega.getTipoPedido());

		return v;
	}

}
