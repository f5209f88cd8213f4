/*
 * Lists the quantity-based discount or surcharge policies of the product held by App. Each row
 * shows the policy number, percent, quantity range, automatic flag and final price, plus an
 * optional payment plan and commission. onStart loads the product and fills the list. A tap opens
 * a details screen, and a long press asks for confirmation and then passes a quantity and a
 * discount percent to the static parent screen telaPai. The rows and executarUtilizacaoDaPolitica
 * both read oProdutoSelecionado, so onStart must have set it before either runs.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.R;
import selratia.android.activities.ActDetalhesGeneric;
import selratia.android.activities.ActPedidoTabelaPoliticasComerciaisVigentes;
import selratia.android.interfaces.ITabConfig;

public class FragProdutoPoliticaComercialListaDescPorQtde extends ListFragment implements ITabConfig {
    /**
     * Product whose policies are listed, refreshed from App.getProduto() on every onStart; it also
     * supplies the base price for each row and the current quantity when a policy is used.
     */
    public Produto oProdutoSelecionado;
    /**
     * Static, so it is shared by every instance and must be assigned from outside; when it is
     * null, choosing a policy has no effect.
     */
    public static ActPedidoTabelaPoliticasComerciaisVigentes telaPai;

    /**
     * Created when the fragment is constructed, so posted work runs on the Looper of the thread
     * that built the fragment.
     */
    public Handler handler = new Handler();
    public PolDescPorQtdeAdapter adapterDescPorQtde;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pedido_tabela_detalhe_politicas_comerciais, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read here rather than in onCreate, so returning to the screen picks up whatever product
        // App holds at that moment.
        oProdutoSelecionado = App.getProduto();
        App.ProgressDialogShow(FragProdutoPoliticaComercialListaDescPorQtde.this.getActivity(), getResources().getString(R.string.pleasewait));

        // The background thread only posts the Runnable, so building the adapter and dismissing
        // the progress dialog both happen on the handler's thread, after onStart returns.
        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter wraps the product's list returned by
                        // getListaPoliticasDescontoPorQuantidade, and each row layout comes from
                        // the same row resource.
                        adapterDescPorQtde = new PolDescPorQtdeAdapter(getActivity(), R.layout.pedido_tabela_detalhe_politicas_comerciais_row, oProdutoSelecionado.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade());
                        setListAdapter(adapterDescPorQtde);
                        App.ProgressDialogDismiss(FragProdutoPoliticaComercialListaDescPorQtde.this.getActivity());
                    }
                });
            }
        }.start();
    }

    @Override
    public String getTabName() {
        return "Desc. por Qtde Disponíveis";
    }

    /**
     * Called on a long press with the row position; only the "Sim" button goes on to apply the
     * policy, and "Não" just closes the dialog.
     */
    public final void solicitarUtilizacaoDePolitica(final int indexPolitica){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("Política Comercial");
        alertDialog.setMessage("Deseja utilizar essa política comercial no produto?");
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executarUtilizacaoDaPolitica(indexPolitica);
            }
        });
        alertDialog.setNegativeButton("Não", null);
        alertDialog.show();
    }

    /**
     * indexPolitica is the adapter position, so it must still match the list that was shown when
     * the dialog opened.
     */
    public final void executarUtilizacaoDaPolitica(final int indexPolitica){
        DescontoOuAcrescimoPorQuantidade descontoOuAcrescimoPorQuantidade = adapterDescPorQtde.getItem(indexPolitica);
        if(descontoOuAcrescimoPorQuantidade != null){
            // Only the lower bound is applied: with a quantity of 3 and getQuantidadeInicial() of
            // 10 the new quantity is 10, while a quantity of 12 stays 12.
            double novaQuantidade = oProdutoSelecionado.getQuantidade();
            if (oProdutoSelecionado.getQuantidade() < descontoOuAcrescimoPorQuantidade.getQuantidadeInicial()){
                novaQuantidade = descontoOuAcrescimoPorQuantidade.getQuantidadeInicial();
            }
            // The policy holds a fraction and the parent expects a percent, so 0.05 becomes 5.0.
            double novoPercentualDesconto = descontoOuAcrescimoPorQuantidade.getPercentualDesconto() * 100;
            if(telaPai != null){
                // The parent screen is closed first and then given the quantity, the percent and
                // the automatic-application flag.
                telaPai.fecharTela();
                telaPai.utilizacaoPoliticaComercialPorQuantidade(novaQuantidade, novoPercentualDesconto, descontoOuAcrescimoPorQuantidade.isAplicacaoAutomatica());
            }
        }
    }

    /**
     * Row adapter over DescontoOuAcrescimoPorQuantidade; it reads the items field of
     * ArrayAdapterMaxima and the outer fragment's product and activity.
     */
    public class PolDescPorQtdeAdapter extends ArrayAdapterMaxima<DescontoOuAcrescimoPorQuantidade> {

        public PolDescPorQtdeAdapter(Context context, int resource, List<DescontoOuAcrescimoPorQuantidade> aObjects) {
            super(context, resource, aObjects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view, and its views are looked
            // up once and kept in a ViewHolder stored as the tag.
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

            // A null item leaves the recycled row's old texts in place, but the listeners below
            // are still replaced.
            final DescontoOuAcrescimoPorQuantidade oDescPorQtdeItem = items.get(position);

            if (oDescPorQtdeItem != null) {
                // %,d adds grouping separators for the default locale, so 12345 shows as "12,345"
                // in an English locale.
                viewHolder.txtNumDescPorQtdeList.setText(String.format("%,d", oDescPorQtdeItem.getCodigoPolitica()));
                // The maximum percent is preferred when present, otherwise the plain percent;
                // 0.125 times 100 shows as "12.50%".
                viewHolder.txtPercDescDescPorQtdeList.setText(String.format("%.2f", (oDescPorQtdeItem.getPercentualDescontoMaximo() != null ? oDescPorQtdeItem.getPercentualDescontoMaximo() : oDescPorQtdeItem.getPercentualDesconto()) * 100) + "%");
                // Double.toString keeps the decimal part, so a range from 10 to 50 reads "10.0  a
                // 50.0".
                viewHolder.txtIntervaloDescPorQtdeList.setText(Double.toString(oDescPorQtdeItem.getQuantidadeInicial()) + "  a  " + Double.toString(oDescPorQtdeItem.getQuantidadeFinal()));
                viewHolder.txtAplicAutoDescPorQtdeList.setText(oDescPorQtdeItem.isAplicacaoAutomatica() ? "Sim" : "Não");
                // Uses the same percent choice as the column above: a base price of 200 with 0.10
                // shows 180 in App.currencyFormat.
                viewHolder.txtPrecoFinal.setText(App.currencyFormat.format(oProdutoSelecionado.getPrecoTabelaBase() * (1 - (oDescPorQtdeItem.getPercentualDescontoMaximo() != null ? oDescPorQtdeItem.getPercentualDescontoMaximo() : oDescPorQtdeItem.getPercentualDesconto()))));

                // The payment-plan section is hidden for a null or empty value and shown again
                // otherwise, which matters because rows are recycled.
                if(!Primitives.IsNullOrEmpty(oDescPorQtdeItem.getPlPag())) {
                    viewHolder.llPlPag.setVisibility(View.VISIBLE);
                    viewHolder.txtPlPag.setText(oDescPorQtdeItem.getPlPag());
                }
                else {
                    viewHolder.llPlPag.setVisibility(View.GONE);
                }

                // The section is shown only when getPerComRep is set and the user may see
                // commissions (access 200/8). The text comes from getPercentualComissao times 100.
                if(oDescPorQtdeItem.getPerComRep() != null && App.getUsuario().CheckIfAccessIsGranted(200, 8)) {
                    viewHolder.llPercComissao.setVisibility(View.VISIBLE);
                    viewHolder.txtPercComissao.setText(App.numFormat.format(oDescPorQtdeItem.getPercentualComissao() * 100) + "%");
                }
                else {
                    viewHolder.llPercComissao.setVisibility(View.GONE);
                }
            }

            // Listeners are set again on every call so that a recycled row uses the current
            // position and item. Returning true consumes the long press.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    solicitarUtilizacaoDePolitica(position);
                    return true;
                }
            });

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Produtos oProdutoBLL = new Produtos();
                    ArrayList<String> detalhes = new ArrayList<>();

                    try
                    {
                        // Details are looked up by policy type and code; an empty result is turned
                        // into an exception, so the same alert handles both a failed lookup and an
                        // empty one, and no screen opens.
                        detalhes = oProdutoBLL.ListarDetalhesPolitica(PoliticaComercial.DescAcrescQtde, oDescPorQtdeItem.getCodigoPolitica());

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

                    // ActDetalhesGeneric receives the title, the detail lines and the ELIPSIZE_END
                    // flag through these extra keys.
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
         * Holds the views found once per inflated row, so recycled rows skip findViewById.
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
