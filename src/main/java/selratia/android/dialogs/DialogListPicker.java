/*
 * Shows a dialog listing the products that obterListProdutosMesmoCodigo returns for one product
 * code, passed in the "CodigoProduto" argument, so the user can pick which packaging to remove.
 * onAttach reads that code, and onViewCreated loads the matching products through Pedidos and
 * binds them to the inner adapter. A tap on any row calls removerItem. removerItem deletes that
 * item from the order held by App, clears simulator discounts and closes the dialog. It then
 * refreshes the enabled state of the brand spinner on the order table fragment.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.fragments.FragPedidoTabela;

public class DialogListPicker extends AppCompatDialogFragment {

    /**
     * Resolved in onAttach from the host activity, or from the target fragment when the activity
     * does not implement the interface; stays null if neither does.
     */
    public OnItemSelectedListener caller;
    public ListView listView;
    public Button buttonCancelar;
    public AdapterProduto adapter;
    /**
     * Product code read from the "CodigoProduto" argument in onAttach; it selects which products
     * the list shows.
     */
    public int codigoProduto;

    public interface OnItemSelectedListener {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run here, before the dialog is built, for the MyAlertDialogStyle theme
        // to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyAlertDialogStyle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException when the activity does not implement the listener;
        // that case falls back to the target fragment and only logs if that fails too.
        try {
            this.caller = (OnItemSelectedListener) activity;

        } catch (ClassCastException e) {
            if (getTargetFragment() instanceof OnItemSelectedListener) {
                this.caller = (OnItemSelectedListener) getTargetFragment();
            } else {
                Log.e(DialogListPicker.class.getSimpleName(), "A Classe " + activity.getClass().getName()
                        + " precisa implementar a interface " + OnItemSelectedListener.class.getName());
            }
        } catch (Exception e) {
            Log.e(DialogListPicker.class.getSimpleName(), e.toString());
        }

        // Runs after the listener lookup whatever its outcome; the fragment must be given an
        // arguments Bundle, and a missing key reads as 0.
        codigoProduto = getArguments().getInt("CodigoProduto");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_list_picker, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        buttonCancelar = (Button) view.findViewById(R.id.buttonCancelar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setTitle("Escolha a embalagem a ser removida do pedido.");
        Pedidos bllPedidos = new Pedidos();
        // Pedidos is used only to fetch the list and is disposed once the adapter holds it.
        adapter = new AdapterProduto(getActivity(), R.layout.adapter_pedido_produto, bllPedidos.obterListProdutosMesmoCodigo(codigoProduto));
        listView.setAdapter(adapter);
        bllPedidos.Dispose();

        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching the order.
                getDialog().dismiss();
            }
        });

    }

    /**
     * Renders each ProdutoBase with the adapter_pedido_produto row layout and wires a tap on the
     * row to removerItem for that product.
     */
    public class AdapterProduto extends ArrayAdapterMaxima<ProdutoBase> {

        public AdapterProduto(Context context, int textViewResourceId, List<ProdutoBase> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            View view = v;
            // A recycled row is reused as is; only a missing one is inflated.
            if (view == null) {
                LayoutInflater vi = ((LayoutInflater) DialogListPicker.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                view = vi.inflate(R.layout.adapter_pedido_produto, null);
            }

            final ProdutoBase item = items.get(position);

            TextView textCodigo = view.findViewById(R.id.textCodigo);
            TextView textDescricao = view.findViewById(R.id.textDescricao);
            TextView textEmbalagem = view.findViewById(R.id.textEmbalagem);
            TextView textPrecoNormal = view.findViewById(R.id.textPrecoNormal);
            TextView textPrecoTabela = view.findViewById(R.id.textPrecoTabela);
            TextView textQtde = view.findViewById(R.id.textQtde);
            TextView textDesconto = view.findViewById(R.id.textDesconto);
            TextView textTotal = view.findViewById(R.id.textTotal);
            TextView codigoBarras = view.findViewById(R.id.codigoBarras);
            LinearLayout layoutPoliticaComercial = view.findViewById(R.id.layoutPoliticaComercial);

            // %,d groups digits with the default locale's separator, so code 12345 shows as 12,345
            // under an English locale.
            textCodigo.setText(String.format("%,d", item.getCodigo()));
            textDescricao.setText(item.getDescricao());
            textEmbalagem.setText(item.getEmbalagem());
            textPrecoTabela.setText(App.currencyFormat.format(item.getPrecoTabela()));
            textPrecoNormal.setText(App.currencyFormat.format(item.getPrecoVenda()));
            // The discount is stored as a fraction: 0.075 times 100 prints as 7.50% followed by a
            // space.
            textDesconto.setText(String.format("%.2f%% ", item.getPercDesconto() * 100.0));

            // Either of the two configuration keys, spelled two ways, switches the shown quantity
            // to units of packaging: quantity 24 with factor 12 shows 2.0, otherwise 24.0.
            if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_QUANTIDADE_SEM_FATOR_EMBALAGEM", false) ||
                        Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_QUANTIDADE_SEM_FATOR_EMABALAGEM", false)) {
                    textQtde.setText(Double.toString(item.getQuantidade() / item.getFatorEmbalagem()));
                }else{
                    textQtde.setText(Double.toString(item.getQuantidade()));
                }

            // The total uses the raw quantity, not the packaging-divided one shown above, times
            // the sale price: 24 units at 1.50 give 36.00 in App.currencyFormat.
            textTotal.setText(App.currencyFormat.format( item.getQuantidade() * item.getPrecoVenda()));
            layoutPoliticaComercial.setVisibility(View.VISIBLE);
            codigoBarras.setText(String.valueOf(item.getCodigoBarras()));

            // The listener captures this row's final item, so a recycled view is rebound to its
            // new product on each getView call.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removerItem(item);


                }
            });

            return view;

        }
    }

    /**
     * The removal is applied to the order returned by App.getPedido() before the fragment scan
     * below, so the spinner state reflects the updated product list.
     */
    public final void removerItem(ProdutoBase item) {
        Pedidos bllPedidos = new Pedidos();
        bllPedidos.removerItemPedido(App.getPedido(), item);
        bllPedidos.removerDescontoSimuladorDosProdutos();
        bllPedidos.Dispose();
        this.getDialog().dismiss();

        // Only the first FragPedidoTabela found is considered: the loop breaks on it whether or
        // not its menu is visible.
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        for (Object o : fragmentList) {
            if (o instanceof FragPedidoTabela) {
                if (((Fragment) o).isMenuVisible()) {
                    FragPedidoTabela fragPedidoTabela = (FragPedidoTabela) o;
                    // The brand spinner is locked while the order still has products and unlocked
                    // once it is empty, keeping the brand fixed once products exist.
                    if (fragPedidoTabela.oSpinnerMarca != null && App.getPedido() != null) {
                        if (!App.getPedido().getListProdutoBase().isEmpty()) {
                            fragPedidoTabela.oSpinnerMarca.setEnabled(false);
                        } else {
                            fragPedidoTabela.oSpinnerMarca.setEnabled(true);
                        }
                    }
                }
                break;
            }
        }
    }
}
