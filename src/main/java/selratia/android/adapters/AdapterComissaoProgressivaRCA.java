/*
 * Fills ListView rows with progressive commission bands: start and end of the band, commission
 * percent, product, department and section. Each value is written only when the inflated layout
 * has a view for it.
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

import selratia.android.Entity.ComissaoProgressivaRCA;
import selratia.android.R;

public class AdapterComissaoProgressivaRCA extends ArrayAdapterMaxima<ComissaoProgressivaRCA> {

    public Activity oCurrentActivity;

    public AdapterComissaoProgressivaRCA(Context context, Activity currentActivity, int resource, List<ComissaoProgressivaRCA> items) {
        super(context, resource, items);
        this.oCurrentActivity = currentActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComissaoProgressivaRCA item = this.items.get(position);
        View view = convertView;

        // Inflates only when there is no view to reuse, passing no parent.
        if(view == null) {
            LayoutInflater vi = (LayoutInflater)oCurrentActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.adapter_comissao_progressiva_rca, null, false);
        }

        TextView txtProduto = (TextView) view.findViewById(R.id.viw_cod_prod);
        TextView txtDepto = (TextView) view.findViewById(R.id.viw_departamento);
        TextView txtSecao = (TextView) view.findViewById(R.id.viw_secao);

        TextView txtFaixaInicial = (TextView) view.findViewById((R.id.viw_ini_perdesc));
        TextView txtFaixaFinal = (TextView) view.findViewById((R.id.viw_fim_perdesc));
        TextView txtComissao = (TextView) view.findViewById((R.id.viw_per_com));

        // Each field is written whenever its view exists. For a null value, the view is cleared so a
        // recycled view does not keep the text from the row it showed before.
        if(txtFaixaInicial != null)
            txtFaixaInicial.setText(item.getmFaixaInicial() != null ? String.valueOf(item.getmFaixaInicial()) : "");

        if(txtFaixaFinal != null)
            txtFaixaFinal.setText(item.getmFaixaFinal() != null ? String.valueOf(item.getmFaixaFinal()) : "");

        if(txtComissao != null)
            txtComissao.setText(item.getmComissao() != null ? Double.toString(item.getmComissao()) : "");

        // The product, department and section strings are set as they are. A TextView shows null
        // text as empty, so a reused row is cleared when a value is absent.
        if(txtProduto != null)
            txtProduto.setText(item.getmProduto());

        if(txtDepto != null)
            txtDepto.setText(item.getmDepto());

        if(txtSecao != null)
            txtSecao.setText(item.getmSecao());

        return view;
    }
}
