package selratia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selratia.android.activities.ActClienteDetalhes;
import selratia.android.activities.ActClientes;
import selratia.android.activities.ActPedido;
import selratia.android.activities.DadosClientes;

/**
 * A product that another app sends is opened in the order in progress; with none, the rep is
 * told so and nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegracaoScdTest {

    @Test
    public void produtoEnviadoAbreNoPedidoEmAndamento() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(501, "MERCADO ALFA");
        DadosClientes.venda();
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO, EMBALAGEM, UNIDADE, QTUNIT, TIPOMERC, CODFORNEC) VALUES (10, 'CAFE TORRADO', 'PCT 500G', 'UN', 1, 'L', 1)");
        BaseDeTeste.executar("INSERT INTO MXSTABPR (CODPROD, NUMREGIAO, PVENDA1) VALUES (10, 1, 12.5)");
        ActClientes clientes = Robolectric.buildActivity(ActClientes.class).setup().get();
        DadosClientes.esperar();
        DadosClientes.opcao(clientes, 501, ActClientes.OpcoesEnum.NOVO_PEDIDO);
        Robolectric.buildActivity(ActClienteDetalhes.class, shadowOf(clientes).getNextStartedActivity()).setup();
        DadosClientes.esperar();
        assertTrue(DadosClientes.dialogo() + " " + ShadowToast.getTextOfLatestToast(), App.getPedido() != null);
        ActivityManager.RunningTaskInfo tarefa = new ActivityManager.RunningTaskInfo();
        tarefa.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ActPedido.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(tarefa));

        Intent enviado = new Intent(RuntimeEnvironment.getApplication(), IntegracaoScd.class).putExtra("codigoProduto", 10);
        IntegracaoScd tela = Robolectric.buildActivity(IntegracaoScd.class, enviado).setup().get();
        Intent aberta = null;
        for (int i = 0; i < 100 && aberta == null; i++) {
            DadosClientes.esperar();
            aberta = shadowOf(tela).getNextStartedActivity();
        }
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), ActPedido.class.getName(), aberta == null ? null : aberta.getComponent().getClassName());
        assertTrue(App.isAbrirProduto());
        assertEquals(10, App.getProdutoParaExibir().getCodigo());
    }

    @Test
    public void produtoEnviadoSemPedidoEmAndamentoAvisa() {
        BaseDeTeste.instalar();
        App.setPedido(null);
        Intent enviado = new Intent(RuntimeEnvironment.getApplication(), IntegracaoScd.class).putExtra("codigoProduto", "10");
        IntegracaoScd tela = Robolectric.buildActivity(IntegracaoScd.class, enviado).setup().get();
        assertEquals(10, tela.codigoProduto);
        assertEquals("N\u00e3o foi poss\u00edvel localizar o pedido em andamento.", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }
}
