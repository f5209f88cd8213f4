/*
 * Feeds a list view with one row per SubPesquisa in the list it was given, showing EAN, quantity
 * and price formatted with App.numFormatDecimals. The constructor keeps a reference to the
 * caller's list rather than copying it, so changes made to that list appear once updateAdapter
 * triggers notifyDataSetChanged.
 */
package selratia.android.activities.pesquisa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.pesquisa.SubPesquisa;
import selratia.android.R;

public class ItemAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    public List<? extends SubPesquisa> itens;

    public ItemAdapter(Context context, List<? extends SubPesquisa> itens) {
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return itens.size();
    }

    public SubPesquisa getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ItemHolder {
        public TextView txtCodigoEAN;
        public TextView txtQuantidade;
        public TextView txtPreco;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Rows are recycled. A new row is inflated, and its three TextViews are stored in an
        // ItemHolder tag, only when convertView is null. A reused row gets its holder back from
        // the tag, so each row looks up its views once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pesquisa_list_item, null);
            holder = new ItemHolder();
            holder.txtCodigoEAN = (TextView) convertView.findViewById(R.id.txtCodigoEAN);
            holder.txtQuantidade = (TextView) convertView.findViewById(R.id.txtQuantidade);
            holder.txtPreco = (TextView) convertView.findViewById(R.id.txtPreco);
            convertView.setTag(holder);
        }
        else {
            holder = (ItemHolder) convertView.getTag();
        }
        SubPesquisa p = itens.get(position);
        holder.txtCodigoEAN.setText(p.getCodigoEAN());
        holder.txtQuantidade.setText(Integer.toString(p.getQuantidadeEmExibicao()));
        holder.txtPreco.setText(App.numFormatDecimals.format(p.getPreco()));

        return convertView;
    }

    public void updateAdapter() {
        notifyDataSetChanged();
    }
}
