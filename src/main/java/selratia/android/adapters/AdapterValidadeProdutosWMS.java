/*
 * Binds each ValidadeProdutoWMS in the adapter's list to one table row that shows its branch,
 * quantity and date. getView reuses the recycled row when one is passed in and otherwise inflates
 * the row layout through the activity's inflater service, so the activity given to the constructor
 * must be set before any row is drawn.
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

import selratia.android.Entity.ValidadeProdutoWMS;
import selratia.android.R;

public class AdapterValidadeProdutosWMS extends ArrayAdapterMaxima<ValidadeProdutoWMS>
{
    public Activity oCurrentActivity;

    public AdapterValidadeProdutosWMS(Context context, Activity oActivity, int textViewResourceId, List<ValidadeProdutoWMS> objects)
    {
        super(context, textViewResourceId, objects);
        oCurrentActivity = oActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // items is inherited from ArrayAdapterMaxima and is indexed directly, so position must be
        // below its size.
        ValidadeProdutoWMS oValidade = items.get(position);

        View v = convertView;

        if (v == null)
        {
            LayoutInflater oInflater = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = oInflater.inflate(R.layout.row_tabela_pedido_validade_produto_wms, null, false);
        }

        TextView tvFilial = v.findViewById(R.id.tvFilial);
        TextView tvQuantidade = v.findViewById(R.id.tvQuantidade);
        TextView tvData = v.findViewById(R.id.tvData);

        // Each field is filled only when the row layout contains that id, so a layout lacking one
        // of the three views still binds.
        if (tvFilial != null)
        {
            tvFilial.setText(oValidade.getFilial());
        }

        if (tvQuantidade != null)
        {
            // Double.toString applies no locale formatting, so twelve units show as 12.0.
            tvQuantidade.setText(Double.toString(oValidade.getQuantidade()));
        }

        if (tvData != null)
        {
            tvData.setText(oValidade.getData());
        }

        return v;
    }
}
