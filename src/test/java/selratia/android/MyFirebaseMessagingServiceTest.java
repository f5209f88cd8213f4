package selratia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import selratia.android.BLL.Configuracoes;
import selratia.android.Services.Managers.ReportProcessing;
import selratia.android.activities.ActLogin;
import selratia.android.activities.ActReportList;

/**
 * J06: a push message that changes the rep's access status is stored for the login and, with the
 * app open, sends the rep back to the login. J51: the device's token goes to the server, a report
 * made on the server is fetched and told, and a request for the database is answered.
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
    public void relatorioProntoEBaixadoEAvisadoEOErroTambem() throws Exception {
        BaseDeTeste.instalar();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream saida = new ZipOutputStream(zip)) {
            saida.putNextEntry(new ZipEntry("pagina1.html"));
            saida.write("<html>vendas</html>".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            troca.sendResponseHeaders(200, zip.size());
            troca.getResponseBody().write(zip.toByteArray());
            troca.close();
        });
        servidor.start();
        NotificationManager notificacoes = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        try {
            Map<String, String> dados = new HashMap<>();
            dados.put("type", "REPORT");
            dados.put("error", "1");
            dados.put("message", "Falha ao gerar o relatório");
            dados.put("request_id", "56");
            receber(dados);
            esperar(() -> shadowOf(notificacoes).getNotification(56) != null);
            assertEquals("Falha ao gerar o relatório", shadowOf(shadowOf(notificacoes).getNotification(56)).getContentText().toString());

            dados.put("error", "0");
            dados.put("message", "Relatório gerado");
            dados.put("request_id", "57");
            dados.put("report_title", "Vendas");
            dados.put("total_page", "1");
            dados.put("url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/57.zip");
            receber(dados);
            esperar(() -> shadowOf(notificacoes).getNotification(57) != null
                    && "Relatório concluído. Clique para acessar".equals(String.valueOf(shadowOf(shadowOf(notificacoes).getNotification(57)).getContentText())));
        } finally {
            servidor.stop(0);
        }
        Notification pronto = shadowOf(notificacoes).getNotification(57);
        assertEquals("Relatório 57: Vendas", shadowOf(pronto).getContentTitle().toString());
        assertEquals(ActReportList.class.getName(), shadowOf(pronto.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(new File(ReportProcessing.SD_REPORT_PATH + "57/pagina1.html").exists());
        assertFalse(new File(ReportProcessing.SD_REPORT_PATH + "relatorio_57.zip").exists());
        assertEquals("relatorio_57.zip", BaseDeTeste.consultar("SELECT FILENAME FROM MXSREPORTDATA WHERE REPORTID = 57 AND ISREAD = 0"));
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
