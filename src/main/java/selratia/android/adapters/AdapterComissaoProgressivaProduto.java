/*
 * Fills ListView rows with one product's progressive commission bands: discount range, commission
 * percent, product code, start and end dates, and the product's table price after the band's final
 * discount. Row views are reused through convertView when given and inflated otherwise.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.Produto;
import selratia.android.R;

public class AdapterComissaoProgressivaProduto extends ArrayAdapterMaxima<ComissaoProgressivaProduto> {

    public Activity oCurrentActivity;
    public Produto produto;

    public AdapterComissaoProgressivaProduto(Context context, Activity currentActivity, int resource, List<ComissaoProgressivaProduto> items, Produto produto) {
        super(context, resource, items);
        this.oCurrentActivity = currentActivity;
        this.produto = produto;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComissaoProgressivaProduto item = this.items.get(position);
        View view = convertView;

        // Inflates only when there is no view to reuse. A reused view keeps its old text until the
        // writes below replace it.
        if(view == null) {
            LayoutInflater vi = (LayoutInflater)oCurrentActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.adapter_comissao_progressiva_produto, null, false);
        }

        TextView txtCodProd = (TextView) view.findViewById(R.id.viw_cod_prod);
        TextView txtDtInicio = (TextView) view.findViewById(R.id.viw_dt_inicio);
        TextView txtDtFim = (TextView) view.findViewById(R.id.viw_dt_fim);
        TextView txtPrecoFinal = (TextView) view.findViewById(R.id.viw_preco_final);
        TextView txtPerDescIni = (TextView) view.findViewById((R.id.viw_ini_perdesc));
        TextView txtPerDescFim = (TextView) view.findViewById((R.id.viw_fim_perdesc));
        TextView txtPercom = (TextView) view.findViewById((R.id.viw_per_com));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        if(txtPerDescIni != null)
            txtPerDescIni.setText(String.valueOf(item.getPerdescini()));

        if(txtPerDescFim != null)
            txtPerDescFim.setText(String.valueOf(item.getPerdescfim()));

        if(txtPercom != null)
            txtPercom.setText(Double.toString(item.getPercom()));

        if(txtCodProd != null)
            txtCodProd.setText(String.valueOf(item.getCodprod()));

        // A missing date shows " - " instead of being skipped, so a reused row never keeps another
        // band's date.
        if(txtDtInicio != null && item.getDtinicio() != null)
            txtDtInicio.setText(String.valueOf(sdf.format(item.getDtinicio())));
        else
            txtDtInicio.setText(" - ");

        if(txtDtFim != null && item.getDtfim() != null)
            txtDtFim.setText(String.valueOf(sdf.format(item.getDtfim())));
        else
            txtDtFim.setText(" - ");

        if(txtPrecoFinal != null){
            // Applies the band's final discount to the table price; dividing by 100.0 keeps the
            // result fractional. For example, a table price of 50.00 with perdescfim 10 gives 50 -
            // 5 = 45.00. It is then rounded to 2 places, halves away from zero, and formatted as
            // currency.
            Double novoPreco = this.produto.getPrecoTabela() - (this.produto.getPrecoTabela() * (item.getPerdescfim() / 100.0));
            
            txtPrecoFinal.setText(App.currencyFormat.format(norvavan.android.Data.Utilities.Math.round(novoPreco, 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));

        }

        return view;
    }
}
