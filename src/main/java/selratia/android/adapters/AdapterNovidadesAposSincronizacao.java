/*
 * Lists the history records reported after a sync, one row each with a code, a name and a phrase
 * telling whether a client or a product was added, changed or removed. Rows are recycled through a
 * view holder kept as the row's tag.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import selratia.android.R;
import selratia.android.model.RegistroHistorico;

public class AdapterNovidadesAposSincronizacao extends BaseAdapter {

    public List<RegistroHistorico> listaDeRegistros;
    public Context context;

    public AdapterNovidadesAposSincronizacao(Context context, List<RegistroHistorico> registros) {
        this.listaDeRegistros = registros;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listaDeRegistros.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listaDeRegistros.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderItem viewHolder;
        if (rowView == null) {
            // context is cast to Activity, so the constructor has to be given an Activity or the
            // first inflation throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflating against parent with attachToRoot false keeps the layout's params while
            // letting the list attach the row itself.
            rowView = inflater.inflate(R.layout.adapter_novidades_apos_sincronizacao, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.textViewCodigo = rowView.findViewById(R.id.text_view_fragment_adapter_cliente_fornecedor_produto_codigo);
            viewHolder.textViewDescricao = rowView.findViewById(R.id.text_view_adapter_novidades_apos_sincronizacao_descricao);
            viewHolder.textViewCaso = rowView.findViewById(R.id.text_view_adapter_novidades_apos_sincronizacao_operacao);
            rowView.setTag(viewHolder);
        } else {
            // view already defined, retrieve view holder
            viewHolder = (ViewHolderItem) rowView.getTag();
        }

        RegistroHistorico registro = listaDeRegistros.get(position);

        // A null entry leaves the recycled row showing the texts of whatever record it held
        // before.
        if (registro != null) {
            viewHolder.textViewCodigo.setText(registro.getCodigo());
            viewHolder.textViewDescricao.setText(registro.getNome());

            String operacao = registro.isCliente() ? "Cliente " : "Produto ";
            // Example: a client with operation code 1 gives "Cliente alterado."; a code other than
            // 0, 1 or 2 leaves only "Cliente " with its trailing space.
            switch (registro.getCodigoOperacao()) {
                case 0:
                    operacao = operacao.concat("adicionado.");
                    break;
                case 1:
                    operacao = operacao.concat("alterado.");
                    break;
                case 2:
                    operacao = operacao.concat("removido.");
                    break;
            }
            viewHolder.textViewCaso.setText(operacao);
        }

        return rowView;
    }

    /**
     * Caches the three lookups so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolderItem {
        public TextView textViewCodigo;
        public TextView textViewDescricao;
        public TextView textViewCaso;
    }
}
