/*
 * Lists stock per branch, one row for each entry of the inherited items list, showing the branch
 * and its quantity. Recycled views are reused, and each text view is set only if the layout has
 * it.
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

import selratia.android.Entity.EstoqueFilial;
import selratia.android.R;

public class AdapterEstoqueFiliais extends ArrayAdapterMaxima<EstoqueFilial> {
    public Activity oCurrentActivity;

    public AdapterEstoqueFiliais(Context context, Activity oCurrentActivity,
                                 int textViewResourceId, List<EstoqueFilial> lstDadosEstoque) {
        super(context, textViewResourceId, lstDadosEstoque);
        this.oCurrentActivity = oCurrentActivity;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Reads from the inherited items list by position, not through getItem.
        final EstoqueFilial dadosEstoque = items.get(position);

        if (itemView == null) {
            final LayoutInflater inflator = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflator.inflate(R.layout.row_tabela_pedido_estoque_filial, null, false);
        }

        final TextView txtFilial = (TextView) itemView.findViewById(R.id.txtFilial);
        final TextView txtQuantidade = (TextView) itemView.findViewById(R.id.txtQuantidade_DtlSimulacao);

        if (txtFilial != null)
            txtFilial.setText(dadosEstoque.getFilial());

        if (txtQuantidade != null)
            txtQuantidade.setText(Double.toString(dadosEstoque.getQuantidade()));

        return itemView;
    }
}
