/*
 * Backs a list widget with customer search results and shows each customer's code and name on a
 * row. setItens swaps the list, but no method here calls notifyDataSetChanged, so the caller must
 * call it before new items appear.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import selratia.android.Entity.Cliente;
import selratia.android.R;

public class AdapterClienteCadastroBusca extends BaseAdapter {

    public Context context;
    public List<Cliente> listaDeClientes;

    public AdapterClienteCadastroBusca(Context ctx, List<Cliente> listaClientes) {
        this.context = ctx;
        this.listaDeClientes = listaClientes;
    }

    public void setItens(List<Cliente> intens) {
        this.listaDeClientes = intens;
    }

    @Override
    public int getCount() {
        return listaDeClientes.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.listaDeClientes.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is just the position, so it changes when the list is replaced or reordered.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        // A recycled view is reused as is; only the code and name fields are rewritten below.
        view = (view == null) ?
                (((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.adapter_clientes_listagem, null))
                : view;

        Cliente oCliente = this.listaDeClientes.get(pos);

        TextView textCodigo = (TextView) view.findViewById(R.id.adapter_clientes_cod_textview);
        TextView textNome = (TextView) view.findViewById(R.id.adapter_clientes_cidade_textview);

        // "%,d" groups digits by the default locale, so 12345 may show as "12,345".
        if (textCodigo != null)
            textCodigo.setText(String.format("%,d", oCliente.getCodigo()));

        if (textNome != null) {
            textNome.setText(oCliente.getNome());
        }
        return view;
    }
}
