package selratia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J35: a product that another app sends is opened only in an order in progress; with none, the
 * rep is told so and nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegracaoScdTest {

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
