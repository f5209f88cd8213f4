/*
 * BaseAdapter that lists parameters, with each row showing the name, the value and the price
 * table. Each row's view holder is kept in the view's tag, so recycled rows skip the findViewById
 * lookups.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import selratia.android.Entity.ItemParametro;
import selratia.android.R;

public class AdapterItemParametro extends BaseAdapter {

    public List<ItemParametro> itens;
    public Context context;

    public AdapterItemParametro(List<ItemParametro> itens, Context context) {
        this.itens = itens;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for an item.
        return itens != null? itens.size() : 0;
    }

    @Override
    public ItemParametro getItem(int position) {
        return itens != null? itens.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemParametro itemParametro = getItem(position);
        ItemViewHolder itemViewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parametros, parent , false);
            itemViewHolder = new ItemViewHolder(convertView);
            // Stores the holder on the view so the else branch can reuse its lookups when the view
            // is recycled.
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        itemViewHolder.parametro.setText(itemParametro.getNome());
        // String concatenation turns a null value into the text "null" after the label.
        itemViewHolder.valor.setText("VALOR: "+itemParametro.getValor());
        itemViewHolder.tabela.setText("TABELA: "+itemParametro.getTabela());

        return convertView;
    }

    public class ItemViewHolder {
        public TextView parametro;
        public TextView valor;
        public TextView tabela;

        public ItemViewHolder(View view) {
            parametro = (TextView) view.findViewById(R.id.txtNomeParametro);
            valor = (TextView) view.findViewById(R.id.txtValorParametro);
            tabela = (TextView) view.findViewById(R.id.txtTabelaPreco);
        }
    }
}
