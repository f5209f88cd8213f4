/*
 * Lets the user choose the pickup branch for one product passed in the arguments under "PRODUTO".
 * Each row shows one of the product's branches with its available stock: the current branch in
 * green and negative stock in red, with the summed stock in a total label. Tapping a row saves
 * that branch for the product on the current order, notifies the optional callback and closes the
 * dialog. Without a product it shows a message and closes before any list is built.
 */
package selratia.android.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Produto;
import selratia.android.R;

public class DialogFilialRetira extends DialogFragment {

    public ListView list;
    public TextView txtProduto;
    public TextView txtQuantidade;
    public TextView txtEmbalagem;
    public TextView txtTotal;
    /**
     * Recomputed from all branches on every row bind; it is not a running count.
     */
    public double vQtdeTotalEstoque = 0;
    public Produto produto;

    public OnDismissCallBack callBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pedido_tabela_filial_retira, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first; the rest of onViewCreated uses the views it finds.
        viewInit(view);

        getDialog().setTitle("Alterar Filial Retira");

        // A missing product stops here, before the adapter is set, so the list stays empty while
        // the dialog closes.
        produto = (Produto) getArguments().getSerializable("PRODUTO");
        if(produto == null) {
            Toast.makeText(getActivity(), "Não foi possível abrir o dialogo de seleção de filiais, produto inválido.", Toast.LENGTH_LONG).show();
            getDialog().dismiss();
            return;
        }
        else {
            Toast.makeText(getActivity(), "Selecione a 'Filial Retira' que deve ser utilizada para esse produto", Toast.LENGTH_LONG).show();
        }

        List<FilialRetira> filiaisRetira;
        filiaisRetira = produto.getFiliaisRetira();

        // The layout id passed here is not what getView inflates; getView inflates the row layout
        // itself.
        FilialRetAdapter filiaisAdapter = new FilialRetAdapter(getActivity(), R.layout.adapter_pedido_tabela_filial_retira, filiaisRetira);
        list.setAdapter(filiaisAdapter);

        // The null checks let layouts without these labels still work.
        if(txtProduto != null) {
            txtProduto.setText(String.format("%d - %s", produto.getCodigo(), produto.getDescricao()));
        }

        if(txtQuantidade != null) {
            txtQuantidade.setText(Double.toString(produto.getQuantidade()));
        }

        if(txtEmbalagem != null) {
            txtEmbalagem.setText(produto.getEmbalagem());
        }

    }

    public final void viewInit(View view) {
        txtProduto = (TextView) view.findViewById(R.id.pt_tv_dialog_produto);
        txtQuantidade = (TextView) view.findViewById(R.id.pt_tv_dialog_quantidade_sugerida);
        txtEmbalagem = (TextView) view.findViewById(R.id.pt_tv_dialog_embalagem);

        txtTotal = (TextView) view.findViewById(R.id.tv_filial_retira_total);

        list = (ListView) view.findViewById(R.id.lv_filial_retira);
    }

    public class FilialRetAdapter extends ArrayAdapterMaxima<FilialRetira> {
        public FilialRetAdapter(Context context, int resource, List<FilialRetira> filiaisRetira) {
            super(context, resource, filiaisRetira);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Inflated with a null parent, so the row gets no layout params from the ListView
                // at inflate time.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_pedido_tabela_filial_retira, null, false);
            }

            final FilialRetira filiais = items.get(position);
            TextView txtCodigo = (TextView) convertView.findViewById(R.id.tv_painel_item_codigo);
            TextView txtDescricao = (TextView) convertView.findViewById(R.id.tv_painel_item_descricao);
            TextView txtEstoqueDisp = (TextView) convertView.findViewById(R.id.tv_painel_item_estoque_disp);

            // The branch matching the product's current pickup branch is green; all others are
            // black.
            if(filiais.getCodigo().equals(produto.getFilialRetira())) {
                txtCodigo.setTextColor(Color.GREEN);
                txtDescricao.setTextColor(Color.GREEN);
            }
            else {
                txtCodigo.setTextColor(getResources().getColor(android.R.color.black));
                txtDescricao.setTextColor(getResources().getColor(android.R.color.black));
            }

            if(filiais.getEstoqueDisp() < 0) {
                txtEstoqueDisp.setTextColor(Color.RED);
            }
            else {
                txtEstoqueDisp.setTextColor(Color.BLACK);
            }

            txtCodigo.setText(filiais.getCodigo());
            txtDescricao.setText(filiais.getDescricao());
            // Stock above 99999 shows as "+99999"; for example 250.0 shows as "250.0" and 120000
            // as "+99999".
            txtEstoqueDisp.setText(filiais.getEstoqueDisp() > 99999 ? "+99999" : Double.toString(filiais.getEstoqueDisp()));

            // Summed over every branch on each row bind. For example, stocks 120, -20 and 50 give
            // 150; negative stock lowers the total.
            vQtdeTotalEstoque = 0;
            for(FilialRetira item : items) {
                vQtdeTotalEstoque = vQtdeTotalEstoque + item.getEstoqueDisp();
            }
            if(vQtdeTotalEstoque > 99999) {
                txtTotal.setText("+99999");
            }
            else {
                txtTotal.setText(Double.toString(vQtdeTotalEstoque));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is saved before the callback runs, so the callback sees the
                    // updated product.
                    Produtos produtos = new Produtos();
                    produtos.DefineFilialRetira(App.getPedido(), produto, filiais.getCodigo());
                    produtos.Dispose();

                    if(callBack != null) {
                        callBack.onDialogDismiss();
                    }

                    dismiss();
                }
            });

            return convertView;
        }
    }

    /**
     * Optional; with no callback set, a branch tap still saves the choice and closes the dialog.
     */
    public void setOnDismissCallBack(OnDismissCallBack onDismissCallBack) {
        callBack = onDismissCallBack;
    }

    public interface OnDismissCallBack {
        void onDialogDismiss();
    }

}
