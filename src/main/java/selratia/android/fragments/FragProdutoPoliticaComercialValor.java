/*
 * Lists the value-based commercial discount or surcharge policies of the product held by App.
 * onStart sorts the product's list with the CompararPercentualDesconto comparator, stores it back
 * on the product and then builds the adapter from it. Each row shows the policy number, percent,
 * value range, automatic flag and final price, with optional payment plan and commission sections.
 * A tap opens a details screen for that policy. Unlike the quantity tab, there is no long-press
 * action.
 */
package selratia.android.fragments;

import static norvavan.android.Data.Utilities.Math.round;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.R;
import selratia.android.activities.ActDetalhesGeneric;
import selratia.android.activities.ActPedidoTabelaPoliticasComerciaisVigentes;
import selratia.android.interfaces.ITabConfig;

public class FragProdutoPoliticaComercialValor extends ListFragment implements ITabConfig {
    /**
     * Static parent screen reference shared by all instances; nothing shown here reads it.
     */
    public static ActPedidoTabelaPoliticasComerciaisVigentes telaPai;
    public Produto oProdutoSelecionado;
    /**
     * Built in onStart and used by every row, so rows must not be drawn before onStart has run.
     */
    public DecimalFormat oDecimalFormat;

    public Handler handler = new Handler();
    public PolDescValorAdapter adapterDescValor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pedido_tabela_detalhe_politicas_comerciais, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        oProdutoSelecionado = App.getProduto();
        // The pattern is "0.00" with English symbols, so the decimal separator is always a dot and
        // there is no grouping: 1500 becomes "1500.00".
        oDecimalFormat = new DecimalFormat("0." + new String(new char[2]).replace("\0", "0"), new DecimalFormatSymbols(new Locale("en")));
        List<DescontoOuAcrescimoComercial> listaPoliticasValor = oProdutoSelecionado.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor();
        // The list is sorted before the adapter is created and is written back with the setter, so
        // the adapter reads the list in its sorted order.
        Collections.sort(listaPoliticasValor, new DescontoOuAcrescimoComercial().new CompararPercentualDesconto());
        oProdutoSelecionado.getPoliticasComerciais().setListaPoliticasDescontoOuAcrescimoComercialValor(listaPoliticasValor);

        App.ProgressDialogShow(FragProdutoPoliticaComercialValor.this.getActivity(), getResources().getString(R.string.pleasewait));

        // The thread only posts to the handler, so building the adapter and dismissing the dialog
        // happen on the handler's thread after onStart returns.
        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapterDescValor = new PolDescValorAdapter(getActivity(), R.layout.pedido_tabela_detalhe_politicas_comerciais_row, oProdutoSelecionado.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor());
                        setListAdapter(adapterDescValor);
                        App.ProgressDialogDismiss(FragProdutoPoliticaComercialValor.this.getActivity());
                    }
                });
            }
        }.start();
    }

    @Override
    public String getTabName() {
        return "Desconto Comercial por Valor";
    }

    /**
     * Row adapter over DescontoOuAcrescimoComercial that reuses the row layout and view ids of the
     * quantity tab, so the quantity-named views hold value data here.
     */
    public class PolDescValorAdapter extends ArrayAdapterMaxima<DescontoOuAcrescimoComercial> {

        public PolDescValorAdapter(Context context, int resource, List<DescontoOuAcrescimoComercial> aObjects) {
            super(context, resource, aObjects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ViewHolder viewHolder;
            // Views are looked up only for a newly inflated row and are reused through the tag for
            // recycled rows.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pedido_tabela_detalhe_politicas_comerciais_row, null);

                viewHolder = new ViewHolder();
                viewHolder.txtNumDescPorQtdeList = (TextView)v.findViewById(R.id.txtNumDescPorQtdeList);
                viewHolder.txtPercDescDescPorQtdeList = (TextView)v.findViewById(R.id.txtPercDescDescPorQtdeList);
                viewHolder.txtIntervaloDescPorQtdeList = (TextView)v.findViewById(R.id.txtIntervaloDescPorQtdeList);
                viewHolder.txtAplicAutoDescPorQtdeList = (TextView)v.findViewById(R.id.txtAplicAutoDescPorQtdeList);
                viewHolder.txtPrecoFinal = (TextView)v.findViewById(R.id.txtPrecoFinal);
                viewHolder.txtPlPag = (TextView)v.findViewById(R.id.txtPlPag);
                viewHolder.txtPercComissao = (TextView)v.findViewById(R.id.txtPercComissao);
                viewHolder.llPlPag = (LinearLayout)v.findViewById(R.id.llPlPag);
                viewHolder.llPercComissao = (LinearLayout)v.findViewById(R.id.llPercComissao);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)v.getTag();
            }

            final DescontoOuAcrescimoComercial oDescPorValorItem = this.items.get(position);
            if (oDescPorValorItem != null) {
                viewHolder.txtNumDescPorQtdeList.setText(String.format("%,d", oDescPorValorItem.getCodigoPolitica()));
                // Only getPercentualDesconto is used here, with no maximum-percent fallback: 0.075
                // shows as "7.50%".
                viewHolder.txtPercDescDescPorQtdeList.setText(String.format("%.2f", oDescPorValorItem.getPercentualDesconto() * 100) + "%");

                // Both bounds are rounded to two places, with midpoints away from zero, before
                // formatting, so a minimum of 1500 and a maximum of 3000 read "R$: 1500.00  a  R$:
                // 3000.00".
                String vlrInicial = oDecimalFormat.format(round(oDescPorValorItem.getVlrminimo(), 2, MidpointRounding.AWAY_FROM_ZERO));
                String vlrFinal = oDecimalFormat.format(round(oDescPorValorItem.getVlrmaximo(), 2, MidpointRounding.AWAY_FROM_ZERO));
                viewHolder.txtIntervaloDescPorQtdeList.setText("R$: " + vlrInicial + "  a  " + "R$: " + vlrFinal);

                viewHolder.txtAplicAutoDescPorQtdeList.setText(oDescPorValorItem.isAplicacaoAutomatica() ? "Sim" : "Não");
                // The final price is the base price times one minus the percent, so a base of 200
                // with 0.10 shows 180.
                viewHolder.txtPrecoFinal.setText(App.currencyFormat.format(oProdutoSelecionado.getPrecoTabelaBase() * (1 - oDescPorValorItem.getPercentualDesconto())));

                // Visibility is set in both branches so that a recycled row does not keep the
                // previous item's section.
                if(!Primitives.IsNullOrEmpty(oDescPorValorItem.getPlPag())) {
                    viewHolder.llPlPag.setVisibility(View.VISIBLE);
                    viewHolder.txtPlPag.setText(oDescPorValorItem.getPlPag());
                }
                else {
                    viewHolder.llPlPag.setVisibility(View.GONE);
                }

                if(oDescPorValorItem.getPerComRep() != null && App.getUsuario().CheckIfAccessIsGranted(200, 8)) {
                    viewHolder.llPercComissao.setVisibility(View.VISIBLE);
                    // The commission is printed as getPerComRep itself, with two decimals and no
                    // scaling, so 3.5 shows "3.50%".
                    viewHolder.txtPercComissao.setText(String.format("%.2f", oDescPorValorItem.getPerComRep()) + "%");
                }
                else {
                    viewHolder.llPercComissao.setVisibility(View.GONE);
                }
            }

            // The listener is replaced on every bind so a recycled row opens the details of its
            // current item.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Produtos oProdutoBLL = new Produtos();
                    ArrayList<String> detalhes = new ArrayList<String>();

                    try
                    {
                        // An empty detail list is thrown as an exception so that the one alert
                        // covers both a failed lookup and an empty result and stops before the
                        // intent is built.
                        detalhes = oProdutoBLL.ListarDetalhesPolitica(PoliticaComercial.DescAcrescComercial, oDescPorValorItem.getCodigoPolitica());

                        if (detalhes.size() == 0)
                            throw new Exception("Não existem detalhes disponíveis para a política selecionada!");
                    }
                    catch (Exception ex)
                    {
                        AlertDialog alerta = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.atencao))
                                .setMessage(ex.getMessage())
                                .setNeutralButton("OK", null)
                                .create();

                        alerta.show();
                        return;
                    }

                    // The TITLE, DETALHES and ELIPSIZE_END extras are the keys ActDetalhesGeneric
                    // receives.
                    Intent itnDetalhesContaCorrente = new Intent(getActivity(), ActDetalhesGeneric.class);
                    itnDetalhesContaCorrente.putExtra("TITLE", "Detalhes da Política");
                    itnDetalhesContaCorrente.putStringArrayListExtra("DETALHES", detalhes);
                    itnDetalhesContaCorrente.putExtra("ELIPSIZE_END", true);
                    startActivity(itnDetalhesContaCorrente);
                }
            });

            return v;
        }

        /**
         * Caches the row's views so findViewById runs once per inflated row.
         */
        public class ViewHolder {
            public TextView txtNumDescPorQtdeList, txtPlPag, txtPercComissao;
            public TextView txtPercDescDescPorQtdeList;
            public TextView txtIntervaloDescPorQtdeList;
            public TextView txtAplicAutoDescPorQtdeList;
            public TextView txtPrecoFinal;
            public LinearLayout llPlPag;
            public LinearLayout llPercComissao;
        }
    }
}
