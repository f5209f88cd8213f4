/*
 * Lists products by code and description. The LIST_PROD_USA_DESC_ECOMM setting is read once at
 * construction, and when it is on, descriptions may wrap onto up to three lines. cleanAndAddAll
 * replaces the whole list in one step.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;

public class AdapterFragPedidoMixCliFornecProduto extends ArrayAdapterMaxima<Produto> {

    public Boolean vIsUsaNomeEcommerce = false;
    public Context context;

    public AdapterFragPedidoMixCliFornecProduto(Context context, int resource, List<Produto> items) {
        super(context, resource, items);
        this.context = context;
        // Only the exact value "S" turns the setting on, and a missing value falls back to "N".
        // The flag stays fixed for the adapter's life, so every row is treated the same way.
        vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
    }

    public List<Produto> getItens() {
        return items;
    }

    /**
     * Replaces the listed products with produtos (copied first, so it may be the list shown) and
     * refreshes the list once.
     */
    public void cleanAndAddAll(List<Produto> produtos) {
        List<Produto> novos = new ArrayList<>(produtos);
        setNotifyOnChange(false);
        clear();
        addAll(novos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.fragment_mix_minimo_row, null);
        }

        Produto oProdutos = items.get(position);
        TextView txtCodigo = (TextView) convertView.findViewById(R.id.txtCodigo);
        TextView txtDescricao = (TextView) convertView.findViewById(R.id.txtDescricao);

        if (txtCodigo != null)
            txtCodigo.setText(String.format("%,d", oProdutos.getCodigo()));

        if (txtDescricao != null) {
            txtDescricao.setText(oProdutos.getDescricao());
            // Rows are switched to multi-line only when the flag is on. Since the flag never
            // changes, recycled rows never need to be reset to single-line.
            if (vIsUsaNomeEcommerce) {
                txtDescricao.setMaxLines(3);
                txtDescricao.setSingleLine(false);
            }
        }
        return convertView;
    }
}
