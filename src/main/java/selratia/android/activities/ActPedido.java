package selratia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import selratia.android.App;
import selratia.android.Entity.Filial;
import selratia.android.Entity.ItemGenerico;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.activities.pesquisa.CallBackFilialPedido;
import selratia.android.fragments.FragPedidoAlertas;
import selratia.android.fragments.FragPedidoBrokerMabel;
import selratia.android.fragments.FragPedidoCabecalho;
import selratia.android.fragments.FragPedidoCampanhas;
import selratia.android.fragments.FragPedidoMixCliFornec;
import selratia.android.fragments.FragPedidoMixCliente;
import selratia.android.fragments.FragPedidoMixIdeal;
import selratia.android.fragments.FragPedidoMixIdealSugestao;
import selratia.android.fragments.FragPedidoObservacao;
import selratia.android.fragments.FragPedidoProduto;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.fragments.FragPedidoTotal;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.SalvarPedidoEmAndamento;
import selratia.android.utilities.UtilitiesPedidoProdutos;

/**
 * Order entry for the order held in App.getPedido(): new, edited, duplicated, imported quote or
 * started from a client; the caller sets the order before opening this screen. The header is tab
 * 0 and the product table follows it (tab 1, or 2 after the broker tab of a broker order). Saving
 * runs from the fragments' menus through UtilitiesManipulacaoPedido, which closes this screen; the
 * back key asks to cancel the order. The options menu opens the client's card or order history.
 */
public class ActPedido extends ActTelaComAbas {

    /**
     * Told by AsyncTaskInserirProdutos how the insertion of a Bluetooth pre-order ended.
     */
    public interface PrePedidoBluetoothListener {
        void sucesso();
        void erro();
    }

    /**
     * Link to a Bluetooth reader of pre-orders, as FragPedidoProduto checks it.
     */
    public interface ConexaoBluetooth {
        boolean isConectado();
    }

    public FragPedidoCampanhas fragPedidoCampanhas;
    public FragPedidoTabela fragPedidoTabela;
    public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;
    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;
    /**
     * Stays null while no pre-order reader is connected.
     */
    public ConexaoBluetooth maxBluetooth;
    /**
     * Set when the header changed the branch or the sale type; the table searches again when its
     * tab is next selected.
     */
    public boolean reloadList = false;
    public TextView txtRodapeValor;
    public TextView txtRodapeQuantidade;
    private Observable observablePedido;
    private Observer observerPedido;

    public static final int MENU_INFORMACOES_CLIENTE = Menu.FIRST + 900;
    public static final int MENU_HISTORICO_PEDIDOS = Menu.FIRST + 901;

    @Override
    public void executar() {
        // Nothing to edit: the screen was reopened after the order was saved or cancelled.
        if (App.getPedido() == null) {
            finish();
            return;
        }

        // Every change of the order is written to the recovery file that ActClienteDetalhes offers to reopen.
        new SalvarPedidoEmAndamento(App.getPedido());
        oPedidoManipulacaoUtilities = new UtilitiesManipulacaoPedido(this);
        oPedidoProdutosUtilities = new UtilitiesPedidoProdutos(this);
        carregarTodasAbasParaMemoria = true;

        findViewById(R.id.llRodape).setVisibility(View.VISIBLE);
        txtRodapeValor = findViewById(R.id.txtRodapeValor);
        txtRodapeQuantidade = findViewById(R.id.txtRodapeQuantidade);
        atualizarValorRodape(String.format("R$ %.2f", App.getPedido().getValorTotal()));
        atualizarQuantidadeRodape(String.valueOf(App.getPedido().getListProdutoBase().size()));
        // The order tells its observers after each change of its items, once its totals are recalculated.
        observablePedido = App.getPedido().getObservable();
        observerPedido = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                notifyDataChanged();
            }
        };
        observablePedido.addObserver(observerPedido);

        fragPedidoTabela = new FragPedidoTabela();
        fragPedidoCampanhas = new FragPedidoCampanhas();

        listaDeAbas.add(new FragPedidoCabecalho());
        if (App.getPedido().isBroker())
            listaDeAbas.add(new FragPedidoBrokerMabel());
        listaDeAbas.add(fragPedidoTabela);
        listaDeAbas.add(new FragPedidoProduto());
        listaDeAbas.add(new FragPedidoMixCliente());
        listaDeAbas.add(new FragPedidoMixCliFornec());
        listaDeAbas.add(new FragPedidoMixIdeal());
        listaDeAbas.add(new FragPedidoMixIdealSugestao());
        listaDeAbas.add(fragPedidoCampanhas);
        listaDeAbas.add(new FragPedidoObservacao());
        listaDeAbas.add(new FragPedidoAlertas());
        listaDeAbas.add(new FragPedidoTotal());
    }

    @Override
    public void onResume() {
        super.onResume();
        App.setActivity(this);
        abrirProdutoSolicitado();
    }

    @Override
    public void onDestroy() {
        if (observablePedido != null)
            observablePedido.deleteObserver(observerPedido);
        super.onDestroy();
    }

    /**
     * A product sent by another app (IntegracaoScd) opens in the item dialog over the table; when
     * the dialog closes, the task goes back to that app.
     */
    public void abrirProdutoSolicitado() {
        Produto produto = App.getProdutoParaExibir();
        if (!App.isAbrirProduto() || produto == null || App.getPedido() == null)
            return;

        App.setAbrirProduto(false);
        App.setProdutoParaExibir(null);
        viewPager.setCurrentItem(listaDeAbas.indexOf(fragPedidoTabela));
        oPedidoManipulacaoUtilities.setMoveTaskToBack(true);
        oPedidoProdutosUtilities.abrirDialogAdicionarProduto(produto.getCodigo(), produto.getCodigoBarras(),
                produto.getSequencia(), false, false, null, null, null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        Fragment aba = listaDeAbas.get(tab.getPosition());
        // Unless the table searches on every tab click anyway (reload below): one search, one alert.
        if (reloadList && aba == fragPedidoTabela && fragPedidoTabela.isAdded()) {
            reloadList = false;
            if (!App.getConfiguracoesPedido().isCarregarProdutosClickAba())
                fragPedidoTabela.reloadList();
        }
        // The selected tab picks up the items and totals changed in the other tabs.
        if (aba instanceof IReloadableFragment)
            ((IReloadableFragment) aba).reload();
    }

    public UtilitiesManipulacaoPedido getUtilitiesManipulacaoPedido() {
        return oPedidoManipulacaoUtilities;
    }

    public UtilitiesPedidoProdutos getUtilitiesPedidoProdutos() {
        return oPedidoProdutosUtilities;
    }

    public ConexaoBluetooth getMaxBluetooth() {
        return maxBluetooth;
    }

    public void setReloadList(boolean reloadList) {
        this.reloadList = reloadList;
    }

    public void atualizarValorRodape(String valor) {
        txtRodapeValor.setText(valor);
    }

    public void atualizarQuantidadeRodape(String quantidade) {
        txtRodapeQuantidade.setText(String.format("Itens: %s", quantidade));
    }

    /**
     * The items of the order changed in another tab: the table marks again which products are in
     * the order, and the footer shows the new total and item count.
     */
    public void notifyDataChanged() {
        if (fragPedidoTabela.isAdded())
            fragPedidoTabela.notifyDataChanged();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (App.getPedido() != null) {
                    atualizarValorRodape(String.format("R$ %.2f", App.getPedido().getValorTotal()));
                    atualizarQuantidadeRodape(String.valueOf(App.getPedido().getListProdutoBase().size()));
                }
            }
        });
    }

    /**
     * The header changed the branch of the order (on its worker thread); the tabs that depend on
     * the branch are told on the UI thread.
     */
    public void filialAlterada(final Filial filial) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Fragment aba : listaDeAbas)
                    if (aba instanceof CallBackFilialPedido && aba.isAdded())
                        ((CallBackFilialPedido) aba).onFilialAlterada(filial);
            }
        });
    }

    /**
     * The client's card and order history open read-only over the order, which they keep.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_INFORMACOES_CLIENTE, 100, "Informações do cliente");
        menu.add(Menu.NONE, MENU_HISTORICO_PEDIDOS, 101, "Histórico de pedidos");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_INFORMACOES_CLIENTE || item.getItemId() == MENU_HISTORICO_PEDIDOS) {
            App.setCliente(App.getPedido().getCliente());
            startActivity(new Intent(this, ActClienteDetalhes.class)
                    .putExtra(item.getItemId() == MENU_INFORMACOES_CLIENTE ? "Informacao" : "historicoPedidos", true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through the cancel confirmation, which also clears the order.
        oPedidoManipulacaoUtilities.cancelarPedido();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: pickup branch chosen; 50: back from the GPS settings asked for by the save chain;
        // 100: the TV8 client chosen in the header's picker.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<ItemGenerico> selecionados = data.getParcelableArrayListExtra("RESULTADO");
                if (selecionados != null && !selecionados.isEmpty())
                    ((FragPedidoCabecalho) listaDeAbas.get(0)).setCliente(selecionados.get(0).getCodigo(),
                            data.getStringExtra("DESCRICAOCLIENT"));
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK)
                oPedidoProdutosUtilities.atualizarFilialRetira();
        } else if (requestCode == 50) {
            if (oPedidoManipulacaoUtilities.isGpsRequired() && !oPedidoManipulacaoUtilities.isBloqueiaUsoGPS())
                oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
        }
    }
}
