package selratia.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.activities.ActMenu;
import selratia.android.activities.ActParametros;

/**
 * The debug dialog turns the password check off for the next logins, and its parameter
 * viewer finds settings by a part of their name.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogDebugModeTest {

    @Test
    public void desligaASenhaEAbreOsParametros() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR, DESCRICAO) VALUES ('GPS_TRACKING_ENABLED', 'S', 'Rastreia o RCA')");
        BaseDeTeste.executar("INSERT INTO MXSPARAMETRO (CODPARAMETRO, TITULO, NOME, VALOR, DESCRICAO, TIPODADO, TIPOPARAMETRO) VALUES (1, 'GPS', 'GPS_OBRIGATORIO', 'N', 'Exige o GPS', 1, 'B')");
        ActMenu menu = Robolectric.buildActivity(ActMenu.class).setup().get();
        DialogDebugMode dialogo = new DialogDebugMode();
        dialogo.show(menu.getSupportFragmentManager(), "debug");
        shadowOf(Looper.getMainLooper()).idle();
        dialogo.swtDesabilitarSenha.performClick();
        dialogo.btnSalvarDados.performClick();
        new Autenticacao().AutenticarUsuario(App.getUsuario(), "errada");

        while (shadowOf(menu).getNextStartedActivity() != null) ;
        dialogo = new DialogDebugMode();
        dialogo.show(menu.getSupportFragmentManager(), "debug");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogo.swtDesabilitarSenha.isChecked());
        assertFalse(dialogo.swtDesabilitarGPS.isChecked());
        dialogo.btnParametros.performClick();
        Intent parametros = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActParametros.class.getName(), parametros.getComponent().getClassName());

        ActParametros tela = Robolectric.buildActivity(ActParametros.class, parametros).setup().get();
        ((EditText) tela.findViewById(R.id.edtParametro)).setText("gps");
        tela.findViewById(R.id.imgbtPesquisar).performClick();
        ListView lista = tela.findViewById(R.id.lstParametros);
        assertEquals(2, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(1);
        AlertDialog detalhe = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) detalhe.findViewById(android.R.id.message)).getText().toString().contains("Valor: S\nTabela: MXSCONFIGDATA"));
    }
}
