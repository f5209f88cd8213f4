package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The order history, searched from its filter screen, lists the ERP's orders by client with
 * their totals.
 */
@RunWith(RobolectricTestRunner.class)
public class ActConsultaHistoricoPedidosTest {

    @Test
    public void buscarListaOsPedidosDoHistorico() throws Exception {
        ActConsultaPedidoListagemTest.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE, CODCOB, CODPLPAG, CODPRACA, CODATV1, TIPOFJ) VALUES (11, 'CLIENTE ONZE', 'D', 1, 1, 1, 'J')");
        // Two orders of client 10 and one of client 11: the total counts all three.
        for (int[] pedido : new int[][]{{5001, 10}, {5002, 10}, {5003, 11}})
            BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, CODCLI, CODUSUR, CODFILIAL, CODPLPAG, CODCOB, DATA, POSICAO, VLTOTAL, VLATEND)"
                    + " VALUES (?, ?, ?, ?, 1, 'D', date('now', 'localtime'), 'F', 250, 250)", pedido[0], pedido[1], BaseDeTeste.RCA, BaseDeTeste.FILIAL);
        ActConsultaHistoricoPedidos filtro = Robolectric.buildActivity(ActConsultaHistoricoPedidos.class).setup().get();
        filtro.findViewById(R.id.btnBuscar).performClick();
        Intent intent = shadowOf(filtro).getNextStartedActivity();
        ActConsultaHistoricoPedidosListagem lista = Robolectric.buildActivity(ActConsultaHistoricoPedidosListagem.class, intent).setup().get();
        TextView quantidade = lista.findViewById(R.id.txtTotalQtd);
        ActConsultaPedidoListagemTest.esperar(() -> quantidade.getText().length() > 0);
        assertEquals("3", quantidade.getText().toString());
        // The client's header opens its group only: the second order of the same client shows none.
        ListView pedidos = lista.findViewById(R.id.listaPedidos);
        ActConsultaPedidoListagemTest.esperar(() -> pedidos.getChildCount() > 0);
        assertTrue(pedidos.getChildAt(0).findViewById(R.id.ClienteNome).isShown());
        pedidos.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pedidos.getChildAt(0).findViewById(R.id.ClienteNome).isShown());
    }
}
