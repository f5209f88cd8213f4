package selratia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BLL.Configuracoes;
import selratia.android.activities.ActLogin;

/**
 * A push message that changes the rep's access status is stored for the login and, with the
 * app open, sends the rep back to the login. The device's token goes to the server, and a
 * request for the database is answered (a report made on the server is ActReportListTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void bloqueioPorPushVoltaAoLogin() {
        BaseDeTeste.instalar();
        App.APP_ABERTO = true;
        Map<String, String> dados = new HashMap<>();
        dados.put("ALTERAR_STATUS_ACESSO_RCA", "1");
        dados.put("CODUSUARIO", String.valueOf(BaseDeTeste.USUARIO));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(dados));
        assertEquals("BLOQUEADO", RuntimeEnvironment.getApplication().getSharedPreferences("STATUS_DE_ACESSO_DO_RCA" + BaseDeTeste.USUARIO, 0)
                .getString("ALTERAR_STATUS_ACESSO_RCA", null));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(false, App.APP_ABERTO);
    }

    /** Delivers a push message as the messaging service receives it. */
    static void receber(Map<String, String> dados) {
        Intent mensagem = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        for (Map.Entry<String, String> dado : dados.entrySet())
            mensagem.putExtra(dado.getKey(), dado.getValue());
        Robolectric.buildService(MyFirebaseMessagingService.class, mensagem).create().startCommand(0, 1);
    }

    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicao.getAsBoolean());
    }

    @Test
    public void novoTokenERegistradoNoServidorDeRelatorios() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("true") - 2);
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("{\"token\":\"abc\"}");
        esperar(() -> !ServidorDeTeste.pedidosSoap.isEmpty());
        assertTrue(ServidorDeTeste.pedidosSoap.get(0), ServidorDeTeste.pedidosSoap.get(0)
                .matches("/Reports .*<AtualizarToken .*<pToken>abc</pToken><pCodUsuario>" + BaseDeTeste.USUARIO + "</pCodUsuario>.*"));
    }

    @Test
    public void pedidoDaBaseQueNaoSeExportaAvisaOServidor() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("true") - 2);
        File pasta = new File(Configuracoes.obterPastaBackup());
        pasta.getParentFile().mkdirs();
        pasta.delete();
        assertTrue(pasta.createNewFile());
        Map<String, String> dados = new HashMap<>();
        dados.put("SOLICITAR_BASE", "11");
        dados.put("CODIGO_CLIENTE", "1");
        dados.put("CHAVE_INSTALACAO", "CHAVE");
        receber(dados);
        esperar(() -> !ServidorDeTeste.pedidosSoap.isEmpty());
        assertTrue(ServidorDeTeste.pedidosSoap.get(0), ServidorDeTeste.pedidosSoap.get(0)
                .matches("/SalesOperationsApk .*<pSucesso>false</pSucesso><pMensagem>" + BaseDeTeste.USUARIO + "</pMensagem>.*"));
    }
}
