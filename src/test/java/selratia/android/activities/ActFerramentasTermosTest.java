package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The tools screen shows the terms of use (LGPD); once accepted they are shown with the
 * acceptance, which is kept with the rep's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ActFerramentasTermosTest {

    @Test
    public void termosDeUsoSaoAceitosEGuardadosComOsDadosDoRep() {
        BaseDeTeste.instalar();
        ActFerramentas ferramentas = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        ferramentas.findViewById(R.id.linearLayoutVerTermoUso).performClick();
        AlertDialog termos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Termos de uso", shadowOf(termos).getTitle().toString());
        termos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String aceite = ferramentas.getSharedPreferences("MAXLGPD_PREFS", 0).getString("prefs_dados_login", "");
        assertTrue(aceite, aceite.contains("\"nomeUsuario\":\"USUARIO TESTE\"") && aceite.contains("\"nomeEmpresa\":\"EMPRESA TESTE\""));

        ferramentas.findViewById(R.id.linearLayoutVerTermoUso).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Aceitos em "));
    }
}
