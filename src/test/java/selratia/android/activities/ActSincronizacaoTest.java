package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.ServidorDeTeste;

/**
 * The sync screen connects to the licence's server, identifies the device and shows what the
 * server decides; with no server to reach it says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ActSincronizacaoTest {

    /** The message of the error dialog that the screen ends with. */
    static String erro() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialogo = ShadowDialog.getLatestDialog();
            TextView mensagem = dialogo == null ? null : dialogo.findViewById(android.R.id.message);
            if (dialogo != null && dialogo.isShowing() && mensagem != null && mensagem.getText().toString().startsWith("Ocorreu"))
                return mensagem.getText().toString();
        }
        return null;
    }

    @Test
    public void servidorRecusaALicencaEATelaMostraOMotivo() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.sincronizacaoQueRecusa("Chave de instalação não liberada"));
        ActSincronizacao tela = Robolectric.buildActivity(ActSincronizacao.class).setup().get();
        assertTrue(erro().endsWith("Chave de instalação não liberada"));
        String[] autenticacao = ServidorDeTeste.recebidos.get(1);
        assertEquals("013", autenticacao[0]);
        assertEquals("9", autenticacao[5]);
        assertEquals("false", autenticacao[8]);
        assertTrue(((TextView) tela.findViewById(R.id.txtMensagensSincronizacao)).getText().toString().contains("Autenticando Dispositivo..."));
        assertTrue(tela.btnSincronizar.isEnabled());
    }

    @Test
    public void semServidorAoAlcanceAvisa() throws Exception {
        BaseDeTeste.instalar();
        ActSincronizacao tela = Robolectric.buildActivity(ActSincronizacao.class).setup().get();
        assertTrue(erro().endsWith("Não foi possível estabelecer conexão com o servidor."));
        // Sincronizar again: the engine shows its dialogs (the patch's progress) on this screen.
        ShadowDialog.getLatestDialog().dismiss();
        tela.btnSincronizar.performClick();
        assertSame(tela, ActSincronizacao.oSocketEngine.context);
        assertTrue(erro().endsWith("Não foi possível estabelecer conexão com o servidor."));
    }

    @Test
    public void repDaNuvemSincronizaPeloMotorDaNuvem() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.sincronizacaoQueRecusa("Usuário Inválido"));
        BaseDeTeste.executar("UPDATE MXSUSUARIOS SET UTILIZANUVEM = 'S'");
        Robolectric.buildActivity(ActSincronizacao.class).setup();
        erro();
        assertEquals("013", ServidorDeTeste.recebidos.get(0)[0]);
        assertEquals("8", ServidorDeTeste.recebidos.get(0)[5]);
    }

    @Test
    public void aoFimDaSincronizacaoValeOStatusQueVeioDoServidor() throws Exception {
        BaseDeTeste.instalar();
        ActSincronizacao tela = Robolectric.buildActivity(ActSincronizacao.class).setup().get();
        erro();
        BaseDeTeste.executar("UPDATE MXSUSUARIOS SET MOSTRARNOVIDADES = 'S'");
        BaseDeTeste.executar("UPDATE MXSCONFIGMOBILE SET DTULTCONEXAO = '2020-01-01 08:00:00'");
        tela.finalizarSincronizacao(true, null);
        // The sync's date is what the order's connection checks (BLK_CONN_*) compare with.
        assertEquals("1", BaseDeTeste.consultar("SELECT DATE(DTULTCONEXAO) = DATE('now', 'localtime') FROM MXSCONFIGMOBILE"));
        assertEquals(ActNovidadesAposSincronizacao.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        BaseDeTeste.executar("UPDATE MXSUSUARIOS SET STATUS = 'B'");
        tela.finalizarSincronizacao(true, null);
        assertEquals("BLOQUEADO", tela.getSharedPreferences("STATUS_DE_ACESSO_DO_RCA" + BaseDeTeste.USUARIO, 0).getString("ALTERAR_STATUS_ACESSO_RCA", null));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActLogin.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        // The menu syncs only the user data of a blocked rep: still blocked, it goes to the login too.
        ActSincronizacao doMenu = Robolectric.buildActivity(ActSincronizacao.class, new Intent(tela, ActSincronizacao.class).putExtra("UPDATE_USER_DATA", true)).setup().get();
        erro();
        doMenu.finalizarSincronizacao(true, null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActLogin.class.getName(), shadowOf(doMenu).getNextStartedActivity().getComponent().getClassName());
    }
}
