/*
 * Shows a list of point campaigns and fills each row with the campaign's points, its code and its
 * start-to-end period. Rows are read from the items list of the ArrayAdapterMaxima base class.
 * Views are inflated through oCurrentActivity, which the constructor takes as an argument separate
 * from the context given to super.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.Entity.CampanhasPontos;
import selratia.android.R;

public class AdapterCampanhasPontos extends ArrayAdapterMaxima<CampanhasPontos> {

    public Activity oCurrentActivity;

    public AdapterCampanhasPontos(Context context, Activity llistaCampanhas, int textViewResourceId, List<CampanhasPontos> listCampanhas) {
        super(context, textViewResourceId, listCampanhas);

        this.oCurrentActivity = llistaCampanhas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CampanhasPontos oCampanhas = items.get(position);
        // A new formatter is made for each row and prints both dates in day-month-year order
        // separated by dashes.
        DateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        String sDtInicial = dt.format(oCampanhas.getDtinicio());
        String sDtFim = dt.format(oCampanhas.getDtfim());

        if (convertView == null)
            convertView = ((LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.row_tabela_pedido_campanhas_pontos, null, false);

        TextView txtPontos = (TextView) convertView.findViewById(R.id.txt_pontospedido);
        TextView txtcodigoCampanha = (TextView) convertView.findViewById(R.id.txt_codigocampanha);
        TextView textPeriodo = (TextView) convertView.findViewById(R.id.txt_periodo_campanha);

        // Each view is null-checked, so a layout that lacks one of these views just leaves that
        // field out.
        if (txtPontos != null) {
            // Double.toString prints the raw value, so 10 points show as "10.0".
            txtPontos.setText(Double.toString(oCampanhas.getQuantidadepontos()));
        }
        if (txtcodigoCampanha != null) {
            // The code is shown as a whole number, so code 123 displays as "123". Points still
            // display with a fraction.
            txtcodigoCampanha.setText(String.valueOf((long) oCampanhas.getCodigocampanha()));
        }
        if (textPeriodo != null)
            textPeriodo.setText(sDtInicial + " á " + sDtFim);

        return convertView;
    }
}
