package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/**
 * An invoiced order of the list gets an indemnity, opened in its own tabs; other orders are
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ActIndenizacaoTest {

    static ActConsultaPedidoListagem gerar(PosicaoPedidoEnum posicao) throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        DadosClientes.permitir(400, 7);
        Pedido pedido = ActConsultaPedidoListagemTest.pedido(3001);
        pedido.setNumPedidoERP(3001);
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido);
        // The ERP's history gives the order its position.
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, NUMPEDRCA, CODCLI, CODFILIAL, CONDVENDA, CODUSUR, POSICAO, DATA) VALUES (3001, 3001, 10, ?, 1, ?, ?, date('now'))",
                BaseDeTeste.FILIAL, BaseDeTeste.RCA, posicao.name().substring(0, 1));
        ActConsultaPedidoListagem lista = ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos);
        ActConsultaPedidoListagemTest.agir(lista, "Gerar Indenização");
        return lista;
    }

    @Test
    public void pedidoFaturadoAbreSuaIndenizacao() throws Exception {
        ActConsultaPedidoListagem lista = gerar(PosicaoPedidoEnum.Faturado);
        Intent[] tela = new Intent[1];
        ActConsultaPedidoListagemTest.esperar(() -> (tela[0] = shadowOf(lista).getNextStartedActivity()) != null);
        assertEquals(ActIndenizacao.class.getName(), tela[0].getComponent().getClassName());
        assertEquals(3001, App.getIndenizacao().getNumPedido());
        assertEquals(3001, App.getPedidoDaIndenizacao().getNumPedido());

        ActIndenizacao indenizacao = Robolectric.buildActivity(ActIndenizacao.class, tela[0]).setup().get();
        assertEquals(String.valueOf(App.getIndenizacao().getNumIndenizacao()),
                ((TextView) indenizacao.findViewById(R.id.editTextNumIndenizacao)).getText().toString().replaceAll("\\D", ""));
        assertEquals("10 - CLIENTE DEZ", ((TextView) indenizacao.findViewById(R.id.editTextCliente)).getText().toString());
        // Its menu holds only the item it handles, Finalizar.
        RoboMenu menu = new RoboMenu(indenizacao);
        indenizacao.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        // The product table shows its progress only while a search runs.
        indenizacao.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(indenizacao.findViewById(R.id.ProductProgressBar).isShown());
        // A long press on an item of the Produtos tab only asks whether to remove it (the item dialog stays shut).
        selratia.android.Entity.IndenizacaoItem item = new selratia.android.Entity.IndenizacaoItem();
        item.setPrecoVenda(10);
        App.getIndenizacao().getItens().add(item);
        indenizacao.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        int antes = ShadowDialog.getShownDialogs().size();
        ActPedidoTest.toqueLongo(((androidx.fragment.app.ListFragment) indenizacao.listaDeAbas.get(2)).getListView());
        assertEquals(antes + 1, ShadowDialog.getShownDialogs().size());
    }

    /** An item opened from the Produtos tab and added again unchanged keeps its value, not the one its field shows rounded. */
    @Test
    public void itemReabertoESalvoGuardaSeuValor() throws Exception {
        ActConsultaPedidoListagem lista = gerar(PosicaoPedidoEnum.Faturado);
        Intent[] tela = new Intent[1];
        ActConsultaPedidoListagemTest.esperar(() -> (tela[0] = shadowOf(lista).getNextStartedActivity()) != null);
        ActIndenizacao indenizacao = Robolectric.buildActivity(ActIndenizacao.class, tela[0]).setup().get();
        // 15% of 10.99, as the item dialog keeps it with four decimals.
        selratia.android.Entity.IndenizacaoItem item = new selratia.android.Entity.IndenizacaoItem();
        item.setCodigo(2001);
        item.setPrecoVenda(10.99);
        item.setQtUnit(1);
        item.setQuantidade(1);
        item.setQtPedido(1);
        item.setPercentualMaximoIndenizacao(0.2);
        item.setValorIndenizacao(1.6485);
        App.getIndenizacao().getItens().add(item);
        indenizacao.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView itens = ((androidx.fragment.app.ListFragment) indenizacao.listaDeAbas.get(2)).getListView();
        itens.measure(0, 0);
        itens.layout(0, 0, 1000, 2000);
        itens.getChildAt(0).performClick();
        ActConsultaPedidoListagemTest.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_adicionar_produto_indenizacao) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_adicionar_produto_indenizacao).performClick();
        ActConsultaPedidoListagemTest.esperar(() -> App.getIndenizacao().getItens().get(0) != item);
        assertNotSame(item, App.getIndenizacao().getItens().get(0));
        assertEquals(1.6485, App.getIndenizacao().getItens().get(0).getValorIndenizacao(), 1e-9);
    }

    /** An order's saved indemnity opens again without the item whose product gives no indemnity. */
    @Test
    public void indenizacaoSalvaReabreSemItemSemPercentual() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        DadosClientes.permitir(400, 7);
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO) VALUES (2001, 'SEM INDENIZACAO')");
        Pedido pedido = ActConsultaPedidoListagemTest.pedido(3001);
        pedido.setNumPedidoERP(3001);
        pedido.setIndenizacao(new selratia.android.Entity.Indenizacao());
        selratia.android.Entity.IndenizacaoItem item = new selratia.android.Entity.IndenizacaoItem();
        item.setCodigo(2001);
        pedido.getIndenizacao().getItens().add(item);
        new selratia.android.DAL.Pedidos().SalvarPedido(pedido);
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, NUMPEDRCA, CODCLI, CODFILIAL, CONDVENDA, CODUSUR, POSICAO, DATA) VALUES (3001, 3001, 10, ?, 1, ?, 'F', date('now'))",
                BaseDeTeste.FILIAL, BaseDeTeste.RCA);
        ActConsultaPedidoListagem lista = ActConsultaPedidoListagemTest.listar(TipoPesquisaPedidoEnum.Pedidos);
        ActConsultaPedidoListagemTest.agir(lista, "Gerar Indenização");
        Intent[] tela = new Intent[1];
        ActConsultaPedidoListagemTest.esperar(() -> (tela[0] = shadowOf(lista).getNextStartedActivity()) != null);
        assertNotNull(ActConsultaPedidoListagemTest.mensagem(), tela[0]);
        assertEquals(0, App.getIndenizacao().getItens().size());
    }

    @Test
    public void pedidoNaoFaturadoEhRecusado() throws Exception {
        gerar(PosicaoPedidoEnum.Liberado);
        ActConsultaPedidoListagemTest.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ActFerramentasDesbloqueioTest.mensagem((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("Só"));
        assertEquals("Só é possível gerar indenização para pedidos faturados.", ActFerramentasDesbloqueioTest.mensagem((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    /** The rep leaves the indemnity while its product search still reads the database: the search ends without a crash. */
    @Test
    public void sairDuranteAPesquisaNaoQuebra() throws Exception {
        ActConsultaPedidoListagem lista = gerar(PosicaoPedidoEnum.Faturado);
        Intent[] tela = new Intent[1];
        ActConsultaPedidoListagemTest.esperar(() -> (tela[0] = shadowOf(lista).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<ActIndenizacao> controle = Robolectric.buildActivity(ActIndenizacao.class, tela[0]).setup();
        controle.get().tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        Throwable[] erro = {null};
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((linha, e) -> erro[0] = e);
        try {
            java.util.List<Thread> pesquisas = new java.util.ArrayList<>();
            // The search's thread waits for the database until the screen is gone.
            synchronized (norvavan.android.Data.DataManagerConnectionCache.class) {
                controle.get().findViewById(R.id.ButtonPesquisar).performClick();
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if (t.getClass().getEnclosingClass() == selratia.android.fragments.FragIndenizacaoTabela.class)
                        pesquisas.add(t);
                controle.pause().stop().destroy();
            }
            assertEquals(1, pesquisas.size());
            pesquisas.get(0).join(10000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(erro[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
        }
    }

    /** A code longer than any product's, searched in the indemnity's product table: nothing is found and the list is shown again. */
    @Test
    public void codigoGrandeDemaisNaoEncontraProduto() throws Exception {
        ActConsultaPedidoListagem lista = gerar(PosicaoPedidoEnum.Faturado);
        Intent[] tela = new Intent[1];
        ActConsultaPedidoListagemTest.esperar(() -> (tela[0] = shadowOf(lista).getNextStartedActivity()) != null);
        ActIndenizacao indenizacao = Robolectric.buildActivity(ActIndenizacao.class, tela[0]).setup().get();
        indenizacao.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) indenizacao.findViewById(R.id.txtProdutoCodigo)).setText("12345678901234567890");
        indenizacao.findViewById(R.id.ButtonPesquisar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((androidx.fragment.app.ListFragment) indenizacao.listaDeAbas.get(1)).getListAdapter().getCount());
        assertFalse(indenizacao.findViewById(R.id.ProductProgressBar).isShown());
    }
}
