package selratia.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import selratia.android.R;
import selratia.android.model.LegendaCor;

/**
 * One row per legend: its icon drawn in the legend's colour (a round swatch of that colour when
 * the legend has no icon) and its description.
 */
public class AdapterSelecaoDeCorDeLegenda extends ArrayAdapter<LegendaCor> {

    public AdapterSelecaoDeCorDeLegenda(Context context, List<LegendaCor> legendas) {
        super(context, R.layout.adapter_legenda_new, legendas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_legenda_new, parent, false);
        LegendaCor legenda = getItem(position);
        ImageView icone = convertView.findViewById(R.id.legenda_icone);
        if (legenda.getIdIconeLegenda() != 0) {
            icone.setImageDrawable(ContextCompat.getDrawable(getContext(), legenda.getIdIconeLegenda()));
            icone.setColorFilter(legenda.getHexColorInInt(), PorterDuff.Mode.SRC_IN);
        } else {
            int tamanho = (int) (24 * getContext().getResources().getDisplayMetrics().density);
            ShapeDrawable amostra = new ShapeDrawable(new OvalShape());
            amostra.setIntrinsicWidth(tamanho);
            amostra.setIntrinsicHeight(tamanho);
            amostra.getPaint().setColor(legenda.getHexColorInInt());
            icone.clearColorFilter();
            icone.setImageDrawable(amostra);
        }
        ((TextView) convertView.findViewById(R.id.legenda_titulo)).setText(legenda.getDescricao());
        return convertView;
    }
}
