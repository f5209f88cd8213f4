/*
 * Loads and lists, in a RecyclerView, the products that
 * DescontoEscalonadoUtil.carregarProdutosGrade returns for the product code passed in the
 * "codprod" intent extra. Each onStart sets up the order utilities and loads their initial alerts,
 * subscribes to item changes on the current order and starts a new load behind a progress dialog.
 * The load callback builds an AdapterProdutoGrade with a Bundle of order context and then closes
 * the dialog. While the activity is started, item additions and deletions on the order redraw the
 * adapter. onActivityResult passes request codes 1 and 50 to the order utilities.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.Events.PedidoItemsChangedEventType;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.adapters.AdapterProdutoGrade;
import selratia.android.asynctask.AsyncCarregarProdutosGrade;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.utilities.DescontoEscalonadoUtil;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

public class ActProdutosGrade extends MasterActivity implements OnDimissDialog {

    public RecyclerView recyclerView;
    public AdapterProdutoGrade adapterProduto;
    /**
     * Read again on every onStart. The launching intent must carry extras, because getExtras() is
     * dereferenced without a check. A missing "codprod" key reads as 0.
     */
    public Long codProdPrincGrade;

    //Armazena utilitário
    public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;
    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;

    public boolean vExibirCodBarras = false;

    /**
     * Non-null only between onStart and onStop. It is nulled in onStop, so the next onStart builds
     * and registers a fresh one.
     */
    private PedidoItemsChangedEventListener pedidoItemsChangedEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_produto_grade);

        recyclerView = findViewById(R.id.ActProdutosGrade_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The getter returns the existing instance once the field is set, so the utilities survive
        // stop and restart. The alerts are still reloaded on every start.
        oPedidoManipulacaoUtilities = getUtilitiesManipulacaoPedido();
        oPedidoManipulacaoUtilities.carregarAlertasInicial();

        oPedidoProdutosUtilities = getUtilitiesPedidoProdutos();

        codProdPrincGrade = getIntent().getExtras().getLong("codprod");

        pedidoItemsChangedEventListener = new PedidoItemsChangedEventListener() {
            public void pedidoItemsChangedOccurred(PedidoItemsChangedEvent evt) {
                if (ActProdutosGrade.this != null)
                    ActProdutosGrade.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if ((evt != null && evt.getOperation() == PedidoItemsChangedEventType.ADD) ||
                                    (evt != null && evt.getOperation() == PedidoItemsChangedEventType.DELETE)) {
                                // The adapter stays null until the first load callback binds it,
                                // so early events are dropped.
                                if (adapterProduto != null) {
                                    adapterProduto.notifyDataSetChanged();
                                }
                            }
                        }
                    });
            }
        };

        // A new listener is registered on every onStart and removed in onStop.
        if (App.getPedido() != null) {
            App.getPedido().addPedidoItemsChangedListener(pedidoItemsChangedEventListener);
        }

        popularAdapter();
    }

    @Override
    public void onStop() {
        // The listener is detached before super.onStop(). If no order exists at that point,
        // nothing is removed, but the reference is still cleared.
        if (pedidoItemsChangedEventListener != null && App.getPedido() != null) {
            App.getPedido().removeItemsChangedListener(pedidoItemsChangedEventListener);
        }
        pedidoItemsChangedEventListener = null;
        super.onStop();
    }

    //Método para obter utilitário de manipulação de pedido
    public UtilitiesManipulacaoPedido getUtilitiesManipulacaoPedido() {
        // A new instance is returned without being stored in the field. Callers such as onStart
        // assign the result themselves.
        if (oPedidoManipulacaoUtilities == null) {
            return new UtilitiesManipulacaoPedido(ActProdutosGrade.this);
        } else {
            return oPedidoManipulacaoUtilities;
        }
    }

    public UtilitiesPedidoProdutos getUtilitiesPedidoProdutos() {
        if (oPedidoProdutosUtilities == null) {
            return new UtilitiesPedidoProdutos(ActProdutosGrade.this);
        } else {
            return oPedidoProdutosUtilities;
        }
    }

    //Método para popular as produtos no recyclerview
    public final void BindDataAdapter(List<Produto> produtos) {
        if (produtos != null) {
            // The Bundle hands the order's client, branch, billing, payment plan and sale type
            // codes to the adapter. When there is no current order, the adapter receives an empty
            // Bundle.
            Bundle bundle = new Bundle();
            if (App.getPedido() != null) {
                bundle.putInt("codcli", App.getCliente().getCodigo());
                bundle.putString("codfilial", App.getPedido().getFilial().getCodigo());
                bundle.putString("codcob", App.getPedido().getCobranca().getCodigo());
                bundle.putInt("codplpag", App.getPedido().getPlanoPagamento().getCodigo());
                bundle.putInt("tv", App.getPedido().getTipoVenda().getCodigo());
            }

            adapterProduto = new AdapterProdutoGrade(this, produtos, null, false, bundle, null);
            // This keeps the field non-null even if the callback runs before onStart has assigned
            // it.
            oPedidoProdutosUtilities = getUtilitiesPedidoProdutos();
            recyclerView.setAdapter(adapterProduto);
        }
    }

    //Popula Adapter
    public void popularAdapter() {
        DescontoEscalonadoUtil descontoEscalonadoUtil = new DescontoEscalonadoUtil();
        // The progress dialog is closed only inside the callback. It is closed even when the list
        // is null and BindDataAdapter binds nothing.
        App.ProgressDialogShow(ActProdutosGrade.this, "Aguarde.\nCarregando produtos....");
        AsyncCarregarProdutosGrade.AsyncCarregarProdutosGradeCallback callback = new AsyncCarregarProdutosGrade.AsyncCarregarProdutosGradeCallback() {
            @Override
            public void listarProdutos(List<? extends Produto> produtos) {
                // This is an unchecked cast from the wildcard list to List<Produto>.
                BindDataAdapter((List<Produto>) produtos);
                App.ProgressDialogDismiss(ActProdutosGrade.this);
            }
        };
        descontoEscalonadoUtil.carregarProdutosGrade(callback, codProdPrincGrade);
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
    }
}
