package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The settings screen, opened from the tools, stores the rep's choices, such as photos over
 * mobile data, the default branch of new orders and the payment plans' order.
 */
@RunWith(RobolectricTestRunner.class)
public class ActFerramentasConfigTest {

    @Test
    public void guardaFotosPorDadosMoveisEAFilialPadrao() {
        String banco = BaseDeTeste.instalar().getNomeDb();
        ActFerramentas ferramentas = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        ferramentas.findViewById(R.id.configuracoes).performClick();
        ActFerramentasConfig tela = Robolectric.buildActivity(ActFerramentasConfig.class, shadowOf(ferramentas).getNextStartedActivity()).setup().get();
        tela.findViewById(R.id.ctvEnviarFotos).performClick();
        assertNotNull(tela.ctvEnviarFotos.getCheckMarkDrawable());
        tela.spnDefinirFilialPadraoPedido.setSelection(1);
        tela.spinnerListagemPlanoPagamento.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tela).clickMenuItem(R.id.action_salvar);
        SharedPreferences preferencias = RuntimeEnvironment.getApplication().getSharedPreferences("PESalesPrefs", 0);
        assertTrue(preferencias.getBoolean("enviarFotosRedeMovel", false));
        assertEquals(BaseDeTeste.FILIAL, preferencias.getString("codigoFilialPadrao" + banco, null));
        assertEquals(1, preferencias.getInt("listagemPlanoPagamento", 0));
        assertTrue(tela.isFinishing());
    }
}
