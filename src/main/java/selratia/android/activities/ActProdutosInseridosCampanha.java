/*
 * Lists the current order's items as loaded by Pedidos.obterListaProdutoBaseCampanhas, and shows
 * the row count in a TextView. Every onStart, and every dismissal of the progress dialog, starts
 * an AsynTaskCarregarProdutos. That task reads the list on a worker thread and binds a new
 * ProdutoAdapter on the UI thread. The adapter draws each row with prices, discount, quantity,
 * bonus and barcode, and adds the campaign name and value on the row that closes each run of equal
 * campaign codes. A tap reopens the add-product dialog for the item. A long press confirms and
 * removes either the single item or, for campaign items, every item of that campaign, with
 * recalculation running on a background thread.
 */
package selratia.android.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.BLL.CampanhasDesconto;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.GenericObject;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.R;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

public class ActProdutosInseridosCampanha extends ListActivity implements OnDimissDialog {
    /**
     * Shows adapterProduto.getCount(), or "0" while no adapter is bound. It is set by
     * atualizarTotalizadores.
     */
    public TextView textViewTotalProdutos;
    /**
     * Stays null until the first background load finishes. Each load replaces it with a new
     * adapter instead of updating the old one.
     */
    public ProdutoAdapter adapterProduto;

    //Armazena utilitário
    public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;
    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;

    /**
     * Written by the ProdutoAdapter constructor, where configuration "LIST_PROD_FIELD_CODBARRAS"
     * equal to "S" means true. It is read in getView to show or hide the barcode block.
     */
    public boolean vExibirCodBarras = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_produto_campanhas);

        textViewTotalProdutos = findViewById(R.id.textViewTotalProdutos);
    }

    @Override
    public void onStart() {
        super.onStart();
        oPedidoManipulacaoUtilities = getUtilitiesManipulacaoPedido();
        oPedidoManipulacaoUtilities.carregarAlertasInicial();

        oPedidoProdutosUtilities = getUtilitiesPedidoProdutos();

        // The list is reloaded on every start, so changes made to the order while the activity was
        // hidden appear when it returns.
        popularAdapter();
    }

    //Método para popular as produtos no listview
    public final void BindDataAdapter(ArrayList<ProdutoBase> produtos) {
        // A null result leaves the previously bound adapter and the count unchanged.
        if (produtos != null) {
            adapterProduto = new ProdutoAdapter(this, R.layout.adapter_pedido_tabela, produtos);
            oPedidoProdutosUtilities = getUtilitiesPedidoProdutos();

            setListAdapter(adapterProduto);

            // The count is refreshed at once because the new adapter is not yet reflected in the
            // text view.
            atualizarTotalizadores();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the load started in onStart completes. In that case this count
        // reflects the previous adapter, or "0", until BindDataAdapter runs.
        atualizarTotalizadores();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Called from binding, from onResume and from every adapter notifyDataSetChanged, so the
     * counter follows the displayed list.
     */
    public final void atualizarTotalizadores() {
        if (adapterProduto != null) {
            textViewTotalProdutos.setText(String.valueOf(adapterProduto.getCount()));
        } else {
            textViewTotalProdutos.setText("0");
        }
    }

    public void removerItemDoPedido(final ProdutoBase oProdutoBase) {
        // A positive campaign code removes the whole campaign. A code of 0 or below falls through
        // to removing only the pressed item.
        if (oProdutoBase.getCodigoCampanhaDesconto() > 0) {
            CampanhasDesconto campanhasDesconto = new CampanhasDesconto();
            // The campaign is looked up only to fill its code and description into the
            // confirmation text, and it must exist for that message to be built.
            final CampanhaDesconto oCampanhaDesconto = campanhasDesconto.obterCampanha(oProdutoBase.getCodigoCampanhaDesconto());
            campanhasDesconto.Dispose();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.alerta_exclusao_item_campanha, oCampanhaDesconto.getCodigo(), oCampanhaDesconto.getDescricao()))
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            App.ProgressDialogShow(ActProdutosInseridosCampanha.this, "Aguarde.\nExcluíndo itens da campanha e recalculando itens envolvidos.");
                            // The reload is tied to the progress dialog's dismissal. The worker
                            // thread dismisses it only after removal and recalculation, so the
                            // list is never reloaded mid-update.
                            App.setOnDismiss(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    popularAdapter();
                                    // This notifies the adapter that is bound now, because
                                    // popularAdapter only starts an asynchronous load. It also
                                    // refreshes the counter through the overridden
                                    // notifyDataSetChanged.
                                    adapterProduto.notifyDataSetChanged();
                                }
                            }, ActProdutosInseridosCampanha.this);
                            Thread thread = new Thread() {
                                public void run() {
                                    Pedidos oPedidos = new Pedidos();
                                    // The order of steps matters: the campaign's items are removed
                                    // first, the remaining campaigns are recalculated next, and
                                    // the order totals are computed last, so the totals include
                                    // the recalculated prices.
                                    oPedidos.removerItensCampanha(App.getPedido(), oProdutoBase.getCodigoCampanhaDesconto());
                                    oPedidoProdutosUtilities.recalcularCampanha();
                                    oPedidos.calcularTotalizadoresPedido(App.getPedido());
                                    oPedidos.Dispose();
                                    // The dismissal is requested from the worker thread and fires
                                    // the listener registered above.
                                    App.ProgressDialogDismiss(ActProdutosInseridosCampanha.this);
                                }
                            };
                            thread.start();
                        }
                    }).setTitle("Confirmação");
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Deseja excluir o produto selecionado?")
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes only this item, on the UI thread, then reloads the list.
                            Pedidos oPedidos = new Pedidos();
                            oPedidos.removerItemPedido(App.getPedido(), oProdutoBase);
                            oPedidos.Dispose();
                            popularAdapter();
                        }
                    }).setTitle("Confirmação");
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 refreshes the pickup branch only on RESULT_OK. Request 50 resumes the pending
        // process only when GPS is required and its use is not blocked.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                oPedidoProdutosUtilities.atualizarFilialRetira();
            }
        } else if (requestCode == 50) {
            if (oPedidoManipulacaoUtilities.isGpsRequired() && !oPedidoManipulacaoUtilities.isBloqueiaUsoGPS()) {
                oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
            }
        }
    }

    /**
     * Callback do dialog progress
     */
    @Override
    public void OnDimissDialog() {
        // Any progress dialog dismissal reported through this callback triggers a fresh load.
        popularAdapter();
    }

    //Método para obter utilitário de manipulação de pedido
    public UtilitiesManipulacaoPedido getUtilitiesManipulacaoPedido() {
        // Returns a new instance without storing it. onStart keeps the result in the field, so
        // later calls reuse it.
        if (oPedidoManipulacaoUtilities == null) {
            return new UtilitiesManipulacaoPedido(ActProdutosInseridosCampanha.this);
        } else {
            return oPedidoManipulacaoUtilities;
        }
    }

    public UtilitiesPedidoProdutos getUtilitiesPedidoProdutos() {
        if (oPedidoProdutosUtilities == null) {
            return new UtilitiesPedidoProdutos(ActProdutosInseridosCampanha.this);
        } else {
            return oPedidoProdutosUtilities;
        }
    }

    //Popula Adapter
    public void popularAdapter() {
        // A new task is created on each call, since an AsyncTask runs only once.
        // THREAD_POOL_EXECUTOR lets it run in parallel with other tasks instead of waiting on the
        // default serial executor.
        AsynTaskCarregarProdutos asynTaskCarregarProdutos = new AsynTaskCarregarProdutos();
        asynTaskCarregarProdutos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class AsynTaskCarregarProdutos extends AsyncTask<Void, Void, ArrayList<ProdutoBase>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog opens on the UI thread before the background work starts and is closed in
            // onPostExecute after binding.
            App.ProgressDialogShow(ActProdutosInseridosCampanha.this, "Aguarde.\nCarregando produtos....");
        }

        @Override
        public ArrayList<ProdutoBase> doInBackground(Void... params) {
            Pedidos oPedidos = new Pedidos();
            // The current order is read from the worker thread, and the Pedidos instance is
            // disposed there as well.
            ArrayList<ProdutoBase> produtos = oPedidos.obterListaProdutoBaseCampanhas(App.getPedido());
            oPedidos.Dispose();
            return produtos;
        }

        @Override
        public void onPostExecute(ArrayList<ProdutoBase> produtos) {
            super.onPostExecute(produtos);
            // Binding runs on the UI thread, which makes it safe to call setListAdapter here.
            BindDataAdapter(produtos);
            App.ProgressDialogDismiss(ActProdutosInseridosCampanha.this);
        }
    }

    public class ProdutoAdapter extends ArrayAdapterMaxima<ProdutoBase> {
        /**
         * Campaign code of the row drawn last.
         */
        public int lastCodCampanhaDesconto = 0;

        public ProdutoAdapter(Context context, int resourceId, List<ProdutoBase> items) {
            super(context, resourceId, items);
            // Each new adapter re-reads the setting into the activity's field, so a changed
            // configuration takes effect on the next load.
            vExibirCodBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
        }

        @Override
        public void notifyDataSetChanged() {
            // The counter is kept in step with every data change the adapter reports.
            super.notifyDataSetChanged();
            atualizarTotalizadores();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vView = convertView;
            // A recycled row is reused as is. New rows are inflated from adapter_pedido_produto
            // without a parent.
            if (vView == null) {
                LayoutInflater vInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vView = vInflater.inflate(R.layout.adapter_pedido_produto, null);
            }
            int itemPosition = position;
            // A position at or beyond the list size draws item 0 instead of throwing.
            if (itemPosition >= items.size())
                itemPosition = 0;

            final ProdutoBase oProduto = items.get(itemPosition);

            TextView textViewCodigo = vView.findViewById(R.id.adapterLb_Codigo);
            TextView textViewDescricao = vView.findViewById(R.id.adapterLb_Descricao);
            TextView textViewEmb = vView.findViewById(R.id.adapterLb_Emb);

            TextView textViewPrecoV = vView.findViewById(R.id.adapterLb_PrecoV);
            TextView textViewPrecoT = vView.findViewById(R.id.adapterLb_PrecoT);
            TextView textViewQuant = vView.findViewById(R.id.adapterLb_QuantitTotal);
            TextView textViewDesconto = vView.findViewById(R.id.adapterLb_Desconto);

            TextView textViewTotal = vView.findViewById(R.id.adapterLb_Total);
            TextView textViewBonificado = vView.findViewById(R.id.adapterLb_Bonificado);
            TextView textViewAcumularMaximasMobile = vView.findViewById(R.id.adapterLb_AcumularMaximas);

            TextView txtCodBar = vView.findViewById(R.id.adapterLb_CodBarras);

            TextView textViewValorCampanha = vView.findViewById(R.id.adapterLb_ValorCampanha);
            TextView textViewDescricaoCampanha = vView.findViewById(R.id.adapterLb_DescricaoCampanha);

            LinearLayout linearLayoutCodBarras = vView.findViewById(R.id.vPedProd_codigoBarras);
            LinearLayout linearLayoutBonificacao = vView.findViewById(R.id.vPedProd_bonificacao);

            LinearLayout linearLayoutCampanha = vView.findViewById(R.id.vPedProd_Campanha);

            // Sale type code 5 always hides the bonus block. Otherwise the block appears only when
            // the order configuration allows it, showing "SIM" in blue when getPBonific() is above
            // 0 and "NÃO" in black otherwise.
            if (App.getPedido().getTipoVenda().getCodigo() == 5) {
                linearLayoutBonificacao.setVisibility(View.GONE);
            } else if (App.getPedido().getConfiguracoes().isPermiteItemBnfTv1()) {
                linearLayoutBonificacao.setVisibility(View.VISIBLE);
                if (oProduto.getPBonific() > 0) {
                    textViewBonificado.setText("SIM");
                    textViewBonificado.setTextColor(Color.BLUE);
                } else {
                    textViewBonificado.setTextColor(Color.BLACK);
                    textViewBonificado.setText("NÃO");
                }
            } else {
                linearLayoutBonificacao.setVisibility(View.GONE);
            }

            // Zero or negative available stock paints the code and description red. Any other
            // value restores black, which recycled rows need.
            if (oProduto.getEstoqueDisponivel() <= 0) {
                textViewCodigo.setTextColor(Color.RED);
                textViewDescricao.setTextColor(Color.RED);
            } else {
                textViewCodigo.setTextColor(getResources().getColor(android.R.color.black));
                textViewDescricao.setTextColor(getResources().getColor(android.R.color.black));
            }

            if (textViewCodigo != null)
                textViewCodigo.setText((String.format("%d", oProduto.getCodigo())));

            if (textViewDescricao != null)
                textViewDescricao.setText(oProduto.getDescricao());

            if (textViewEmb != null)
                textViewEmb.setText(oProduto.getEmbalagem());

            if (textViewPrecoT != null)
                textViewPrecoT.setText(App.currencyFormat.format(oProduto.getPrecoTabelaReducoes()));

            if (textViewPrecoV != null)
                textViewPrecoV.setText(App.currencyFormat.format(oProduto.getPrecoVendaReducoes()));

            // The stored fraction is scaled by 100 and rounded to two decimals away from zero, so
            // 0.12345 is shown as "12.35% ".
            double dPercentualDesconto = Math.round(oProduto.getPercDesconto() * 100, 2, Math.MidpointRounding.AWAY_FROM_ZERO);
            if (textViewDesconto != null)
                textViewDesconto.setText(String.format("%.2f%% ", dPercentualDesconto));

            if (textViewQuant != null) {
                // When this setting is on, the quantity is divided by the packaging factor, so 24
                // units with factor 12 display as "2.0".
                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_QUANTIDADE_SEM_FATOR_EMBALAGEM", false)) {
                    textViewQuant.setText(Double.toString(oProduto.getQuantidade() / oProduto.getFatorEmbalagem()));
                } else {
                    textViewQuant.setText(Double.toString(oProduto.getQuantidade()));
                }
            }
            if (textViewTotal != null)
                textViewTotal.setText(App.currencyFormat.format(oProduto.getQuantidade() * oProduto.getPrecoVendaReducoes()));

            if (vExibirCodBarras) {
                linearLayoutCodBarras.setVisibility(View.VISIBLE);
                if (txtCodBar != null)
                    txtCodBar.setText(String.valueOf(oProduto.getCodigoBarras()));
            } else
                linearLayoutCodBarras.setVisibility(View.GONE);

            // Mostra o total da campanha no último item de cada grupo de campanha
            if (((position + 1) <= (items.size() - 1) && items.get(position + 1) != null && items.get(position + 1).getCodigoCampanhaDesconto() != oProduto.getCodigoCampanhaDesconto() && oProduto.getCodigoCampanhaDesconto() != 0 && oProduto.getCodigoCampanhaDesconto() != -1) ||
                    ((position + 1) > (items.size() - 1) && oProduto.getCodigoCampanhaDesconto() != 0 && oProduto.getCodigoCampanhaDesconto() != -1)) {
                // A row closes a campaign group when the next item has another campaign code. The
                // last row always closes one. Codes 0 and -1 never show a total. For codes
                // 7,7,3,3,0 the totals appear on rows 1 and 3.
                linearLayoutCampanha.setVisibility(View.VISIBLE);
                // The campaign figures are computed per closing row with a new Produtos instance.
                // A null value shows as 0.0.
                Produtos oProdutos = new Produtos();
                GenericObject genericObject = oProdutos.calcularCampanhaDesconto(oProduto.getCodigoCampanhaDesconto());
                if (genericObject != null) {
                    textViewDescricaoCampanha.setText(genericObject.getNome());
                    textViewValorCampanha.setText(App.currencyFormat.format(genericObject.getValor() != null ? genericObject.getValor().doubleValue() : 0.0));
                }
                oProdutos.Dispose();
            } else {
                linearLayoutCampanha.setVisibility(View.GONE);
            }
            lastCodCampanhaDesconto = oProduto.getCodigoCampanhaDesconto();

            // Listeners are replaced on every bind, so a recycled row acts on the item it
            // currently shows.
            vView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap opens the add-product dialog for this item's code, barcode and
                    // sequence, with this activity as owner.
                    oPedidoProdutosUtilities.abrirDialogAdicionarProduto(oProduto.getCodigo(), oProduto.getCodigoBarras(), oProduto.getSequencia(), true, false, ActProdutosInseridosCampanha.this, null, null);
                }
            });

            vView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so it does not also fire the tap
                    // listener.
                    removerItemDoPedido(oProduto);
                    return true;
                }
            });
            return vView;
        }
    }
}
