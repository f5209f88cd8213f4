/*
 * Shows the items of the order held in App.getPedidoDetalhes() as a list tab, one row per
 * ProdutoBase. Each time the tab starts, two conditions are checked: a configuration flag, and the
 * activity's "vPedido" extra. When both are true, the order's ProdutoBase list is rebuilt from its
 * Produto list through Pedidos.adicionarItemPedido. Both lists are then sorted by the same key and
 * the ProdutoBase list is bound to ProdutoAdapter. While filling each row, the adapter reads the
 * package factor from the Produto at the same position, which depends on that shared ordering.
 */
package selratia.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.Collections;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Math.MidpointRounding;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.GenericComparator;

public class FragConsultaPedidoItem extends ListFragment implements ITabConfig {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        return inflater.inflate(R.layout.consulta_pedido_itens, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read with a default of false, so when the setting is absent the item list is never
        // rebuilt here.
        boolean FLAG_LISTAR_PRODUTOS_PEDIDO_GETPRODUTOS = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_PEDIDO_GETPRODUTOS", false);

        final boolean vPedido = getActivity().getIntent().getBooleanExtra("vPedido", false);

        // The rebuild runs only when both the setting and the intent extra are true; otherwise the
        // list already stored on the order is shown as it is.
        if (FLAG_LISTAR_PRODUTOS_PEDIDO_GETPRODUTOS && vPedido ) {

            App.ProgressDialogShow(getActivity(), "Carregando...");
            // onStart runs every time the fragment becomes visible, so the list is cleared before
            // the loop refills it from getProdutos, passing false as the third argument of
            // adicionarItemPedido.
            App.getPedidoDetalhes().getListProdutoBase().clear();
            Pedidos pedido = new Pedidos();
            for (Produto produtoBase : App.getPedidoDetalhes().getProdutos()) {
                pedido.adicionarItemPedido(App.getPedidoDetalhes(), produtoBase, false);
            }

            App.ProgressDialogDismiss(getActivity());
            pedido.Dispose();
        }

        // Both lists are sorted with the same key, "descricao" when the setting is on and
        // "sequencia" otherwise. This keeps position i of getListProdutoBase paired with position
        // i of getProdutos, which is what extrairFatorEmbalagem relies on.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ORDENAR_PRODUTOS_DESCRICAO", false)) {
            Collections.sort(App.getPedidoDetalhes().getListProdutoBase(), new GenericComparator(true, "descricao"));
            Collections.sort(App.getPedidoDetalhes().getProdutos(), new GenericComparator(true, "descricao"));
        } else {
            Collections.sort(App.getPedidoDetalhes().getListProdutoBase(), new GenericComparator(true, "sequencia"));
            Collections.sort(App.getPedidoDetalhes().getProdutos(), new GenericComparator(true, "sequencia"));
        }

        // The layout id given here is the same row layout that getView inflates when it has no
        // view to recycle.
        setListAdapter(new ProdutoAdapter(getActivity(), R.layout.consulta_pedido_itens_row, App.getPedidoDetalhes().getListProdutoBase()));
    }


    @Override
    public String getTabName() {
        return "Itens";
    }

    public class ProdutoAdapter extends ArrayAdapterMaxima<ProdutoBase> {
        public ProdutoAdapter(Context context, int textViewResourceId, List<ProdutoBase> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A recycled convertView is reused as is, so every field whose visibility changes
            // below must be set in both branches, or the previous row's state would remain.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.consulta_pedido_itens_row, null);
            }

            ProdutoBase produtoBase = items.get(position);

            // esse metodo precisa ser executado no inicio para que o valor do getFatorEmbalagem esteja correto caso ele seja utilizado mais abaixo
            extrairFatorEmbalagem(position, produtoBase);

            TextView txCodigo = (TextView) row.findViewById(R.id.TxtCodigo);
            TextView txDescricao = (TextView) row.findViewById(R.id.TxtDescricao);
            TextView txEmbalagem = (TextView) row.findViewById(R.id.TxtEmbalagem);
            TextView txtVlUnitario = (TextView) row.findViewById(R.id.TxtVlUnitario);
            TextView txtvlTabela = (TextView) row.findViewById(R.id.TxtVlTabela);
            TextView txtTotal = (TextView) row.findViewById(R.id.TxtTotal);
            TextView txtQuantidade = (TextView) row.findViewById(R.id.txtQuantidade);
            TextView txtQtdEmbVenda = (TextView) row.findViewById(R.id.TxtQtdEmb);

            TextView txtQuantidadeEmb = (TextView) row.findViewById(R.id.txtQuantidadeNaEmbalagem);
            TextView lblQuantidade = (TextView) row.findViewById(R.id.labelQuantidade);
            TextView lblFator = (TextView) row.findViewById(R.id.lblFatorEmbalagem);
            TextView lblQuantidadeEmb = (TextView) row.findViewById(R.id.lblQuantidadeEmb);

            TextView txtDesconto = (TextView) row.findViewById(R.id.TxtDesconto);
            TextView txtBonificacao = (TextView) row.findViewById(R.id.TxtBonificacao);
            TextView txtQtdDevolvida = (TextView) row.findViewById(R.id.TxtQdtDevolvida);

            TextView txtEscondeDevolucao1 = (TextView) row.findViewById(R.id.TxtExtra8);
            TextView txtEscondeDevolucao2 = (TextView) row.findViewById(R.id.TxtExtra7);

            TextView txtEscondeColuna3 = (TextView) row.findViewById(R.id.TxtExtra13);
            TextView txtEscondeColuna4 = (TextView) row.findViewById(R.id.TxtExtra12);
            TextView txtEscondeColuna5 = (TextView) row.findViewById(R.id.TxtExtra11);
            TextView txtEscondeColuna6 = (TextView) row.findViewById(R.id.TxtExtra9);
            TextView txtEscondeColuna7 = (TextView) row.findViewById(R.id.TxtExtra10);

            // Any bonus value above zero shows "SIM" in blue; zero or a negative value shows "NÃO"
            // in black.
            if (produtoBase.getPBonific() > 0) {
                txtBonificacao.setText("SIM");
                txtBonificacao.setTextColor(Color.BLUE);
            } else {
                txtBonificacao.setTextColor(Color.BLACK);
                txtBonificacao.setText("NÃO");
            }

            // "%,d" groups digits with the locale's separator, so code 12345 shows as "12,345" in
            // an English locale.
            if (txCodigo != null)
                txCodigo.setText(String.format("%,d", produtoBase.getCodigo()));

            if (txDescricao != null)
                txDescricao.setText(produtoBase.getDescricao());

            if (txEmbalagem != null)
                txEmbalagem.setText(produtoBase.getEmbalagem());

            // The table price with reductions is shown when it is positive; otherwise the plain
            // table price is shown.
            if (txtvlTabela != null)
            	txtvlTabela.setText(produtoBase.getPrecoTabelaReducoes() > 0 ? App.currencyFormat.format(produtoBase.getPrecoTabelaReducoes()) : App.currencyFormat.format(produtoBase.getPrecoTabela()));

            // Rounded to two places with midpoints going away from zero, so 0.125 is shown as
            // 0.13.
            if (txtVlUnitario != null)
                txtVlUnitario.setText(App.currencyFormat
                        .format(Math.round(produtoBase.getPrecoVendaReducoes(), 2,
                                MidpointRounding.AWAY_FROM_ZERO)));
            // The discount is held as a fraction and multiplied by 100, so 0.075 shows as "7.50% "
            // with a trailing space (the decimal separator follows the locale).
            if (txtDesconto != null) {
                txtDesconto.setText(String.format("%.2f%% ",(produtoBase.getPercDesconto() *100)));
            }

            // The total multiplies the unrounded unit price and rounds only once at the end. A
            // unit price of 0.125 and quantity 3 give 0.375, shown as 0.38, not 3 × 0.13 = 0.39.
            if (txtTotal != null)
                txtTotal.setText(App.currencyFormat.format(Math.round(produtoBase.getPrecoVendaReducoes() * produtoBase.getQuantidade(), 2,
                        MidpointRounding.AWAY_FROM_ZERO)));


            // A factor of zero means no package factor was copied or the factor is zero: the raw
            // quantity is shown and all package columns are hidden.
            if (produtoBase.getFatorEmbalagem() == 0) {

                if (txtQuantidade != null)
                    txtQuantidade.setText(Double.toString(produtoBase.getQuantidade()));

                if (txtQtdEmbVenda != null)
                    txtQtdEmbVenda.setVisibility(View.GONE);

                if (txtQuantidadeEmb != null)
                    txtQuantidadeEmb.setVisibility(View.GONE);

                if (txtQtdDevolvida != null)
                    txtQtdDevolvida.setText(Double.toString(produtoBase.getQtDevolvida()));

                if (lblFator != null)
                    lblFator.setVisibility(View.GONE);
                if (lblQuantidadeEmb != null)
                    lblQuantidadeEmb.setVisibility(View.GONE);

            } else {


                if (txtQuantidade != null) {
                    double fatorEmbalagem = produtoBase.getFatorEmbalagem() == 0 ? 1 : produtoBase.getFatorEmbalagem();

                    // The quantity is shown in packages. For quantity 24 and factor 6, this field
                    // shows "4.0", txtQtdEmbVenda shows "6.0" and txtQuantidadeEmb shows "24.0".
                    txtQuantidade.setText(Double.toString(produtoBase.getQuantidade() / fatorEmbalagem));
                }

                if (txtQtdEmbVenda != null) {
                    txtQtdEmbVenda.setVisibility(View.VISIBLE);
                    txtQtdEmbVenda.setText(Double.toString(produtoBase.getFatorEmbalagem()));
                }

                if (txtQuantidadeEmb != null) {
                    txtQuantidadeEmb.setVisibility(View.VISIBLE);
                    txtQuantidadeEmb.setText(Double.toString(produtoBase.getQuantidade()));
                }

                if (txtQtdDevolvida != null)
                    txtQtdDevolvida.setText(Double.toString(produtoBase.getQtDevolvida()));

                if (lblFator != null)
                    lblFator.setVisibility(View.VISIBLE);

                if (lblQuantidadeEmb != null)
                    lblQuantidadeEmb.setVisibility(View.VISIBLE);
            }


            //OCULTAR INFORMAÇÕES DE VALORES NA TELA DE ORÇAMENTOS GARANTIA
            if ("Garantia".equalsIgnoreCase(App.getPedidoDetalhes().getTipoVenda().getDescricao())) {
                // The sale type is read from the order, not the row, so every row of the list
                // takes the same branch. The value fields hidden here are not set visible anywhere
                // else in this method.
                txEmbalagem.setVisibility(View.GONE);
                txtVlUnitario.setVisibility(View.GONE);
                txtvlTabela.setVisibility(View.GONE);
                txtTotal.setVisibility(View.GONE);
                txtQtdEmbVenda.setVisibility(View.GONE);
                txtDesconto.setVisibility(View.GONE);
                txtBonificacao.setVisibility(View.GONE);

                txtQuantidadeEmb.setVisibility(View.GONE);
                lblQuantidadeEmb.setVisibility(View.GONE);
                txtEscondeDevolucao1.setVisibility(View.GONE);

                txtEscondeColuna3.setVisibility(View.GONE);
                txtEscondeColuna4.setVisibility(View.GONE);
                txtEscondeColuna5.setVisibility(View.GONE);
                txtEscondeColuna6.setVisibility(View.GONE);
                txtEscondeColuna7.setVisibility(View.GONE);
                lblFator.setVisibility(View.GONE);
                txtEscondeDevolucao2.setVisibility(View.GONE);

                txtQtdDevolvida.setVisibility(View.GONE);
            }

            return row;
        }

        /**
         * Copies the factor of the package selected on the Produto at the same position onto this
         * ProdutoBase, and leaves it unchanged when that Produto or its package is null. If the
         * positional lookup throws, for instance because getProdutos is shorter than the adapter's
         * list, the catch block searches by product code instead.
         */
        public final void extrairFatorEmbalagem(int position, ProdutoBase produtoBase) {
            try {
                if (App.getPedidoDetalhes().getProdutos().get(position) != null && App.getPedidoDetalhes().getProdutos().get(position).getEmbalagemSelecionada() != null) {
                    produtoBase.setFatorEmbalagem(App.getPedidoDetalhes().getProdutos().get(position).getEmbalagemSelecionada().getFator());
                }

            } catch (Exception e) {
                // In this fallback every Produto with a matching code and a selected package
                // overwrites the factor, so the last match in list order wins.
                for (Produto produto : App.getPedidoDetalhes().getProdutos()) {
                    if (produto.getCodigo() == produtoBase.getCodigo() && produto.getEmbalagemSelecionada() != null) {
                        produtoBase.setFatorEmbalagem(produto.getEmbalagemSelecionada().getFator());
                    }
                }
            }
        }

    }
}
