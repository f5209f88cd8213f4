package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.MyFirebaseMessagingService;
import selratia.android.R;

/**
 * A report the server made arrives by push, is downloaded and unzipped, listed and read page
 * by page; a request lacking a required parameter is refused before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActReportListTest {

    @Test
    public void relatorioProntoEBaixadoListadoELido() throws Exception {
        BaseDeTeste.instalar();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream saida = new ZipOutputStream(zip)) {
            for (int pagina = 1; pagina <= 2; pagina++) {
                saida.putNextEntry(new ZipEntry("Report_57_" + pagina + ".html"));
                saida.write(("<p>pagina " + pagina + "</p>").getBytes());
            }
        }
        Notification pronto = receberRelatorio(57, 2, troca -> {
            troca.sendResponseHeaders(200, zip.size());
            troca.getResponseBody().write(zip.toByteArray());
            troca.close();
        }, notificacao -> notificacao.contentIntent != null);
        Intent aberta = shadowOf(pronto.contentIntent).getSavedIntent();
        assertEquals(ActReportList.class.getName(), aberta.getComponent().getClassName());

        ActReportList lista = Robolectric.buildActivity(ActReportList.class, aberta).setup().get();
        for (int i = 0; i < 100 && lista.adapterReport == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, lista.adapterReport.getCount());
        lista.adapterReport.getView(0, null, lista.getListView()).performClick();
        Intent leitura = shadowOf(lista).getNextStartedActivity();
        assertEquals(2, leitura.getIntExtra("totalpage", 0));
        ActReportLoad relatorio = Robolectric.buildActivity(ActReportLoad.class, leitura).setup().get();
        relatorio.findViewById(R.id.btnProximaPaginaReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String pagina = shadowOf((WebView) relatorio.findViewById(R.id.webViewLoadReport)).getLastLoadedUrl();
        assertTrue(pagina, pagina.endsWith("/57/Report_57_2.html") && new java.io.File(pagina.substring(7)).exists());
        assertEquals("2/2", relatorio.txtCurrentPage.getText().toString());
        // Leaving the report clears those older than thirty days from the list.
        BaseDeTeste.executar("INSERT INTO MXSREPORTDATA (REPORTID, REPORTNAME, TOTALPAGES, DATE) VALUES (56, 'Antigo', 1, datetime('now', '-40 days'))");
        relatorio.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ActConsultaPedidoListagemTest.esperar(() -> "1".equals(BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSREPORTDATA")));
        assertEquals("1", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSREPORTDATA"));
    }

    @Test
    public void relatorioQueNaoSeBaixaAvisaOErro() throws Exception {
        BaseDeTeste.instalar();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Notification falha = receberRelatorio(58, 1, troca -> {
            troca.sendResponseHeaders(404, -1);
            troca.close();
        }, notificacao -> true);
        // The server no longer has the report: the rep is told so, not that it is ready.
        assertEquals("Erro ao processar o relat\u00f3rio", falha.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Pushes the server's notice that report {@code id} of {@code paginas} pages is ready at a local
     * server answering with {@code servir}, and returns the report's notification once {@code pronta}
     * holds for it.
     */
    private static Notification receberRelatorio(int id, int paginas, HttpHandler servir, Predicate<Notification> pronta) throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", servir);
        servidor.start();
        Map<String, String> dados = new HashMap<>();
        dados.put("type", "REPORT");
        dados.put("error", "0");
        dados.put("message", "Vendas do mes");
        dados.put("report_title", "Vendas do mes");
        dados.put("total_page", String.valueOf(paginas));
        dados.put("request_id", String.valueOf(id));
        dados.put("url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/relatorio.zip");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(dados));
        NotificationManager notificacoes = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && (shadowOf(notificacoes).getNotification(id) == null || !pronta.test(shadowOf(notificacoes).getNotification(id))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        servidor.stop(0);
        return shadowOf(notificacoes).getNotification(id);
    }

    @Test
    public void pedidoSemOParametroObrigatorioMostraOErro() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSREPORT (REPORT_ID, REPORT_GUID, REPORT_TITLE, DESCRIPTION) VALUES (3, 'g3', 'Vendas por cliente', 'Vendas do periodo')");
        BaseDeTeste.executar("INSERT INTO MXSREPORTPARAMS (REPORT_ID, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_QUERY, IS_REQUIRED, IS_MULTISELECTION, PARAMETER_ERRMSG, PARAMETER_ORDER)"
                + " VALUES (3, 'CODCLI', 'NUMERIC', '', 'S', 'N', 'Informe o cliente', '1')");
        BaseDeTeste.executar("INSERT INTO MXSREPORTPARAMS (REPORT_ID, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_QUERY, IS_REQUIRED, IS_MULTISELECTION, ALLOW_WILDCARD, PARAMETER_ORDER)"
                + " VALUES (3, 'CODUSUR', 'NUMERIC', '', 'N', 'N', '2', '2')");
        BaseDeTeste.executar("INSERT INTO MXSREPORTPARAMS (REPORT_ID, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_QUERY, IS_REQUIRED, IS_MULTISELECTION, PARAMETER_ORDER)"
                + " VALUES (3, 'CODFILIAL', 'STRING', 'SELECT ''0'' AS KEY, ''Todas'' AS DESCRIPTION UNION ALL SELECT ''1'', ''Matriz''', 'N', 'S', '3')");
        ActReportParams parametros = abrirParametros();
        assertEquals("Vendas por cliente", ((TextView) parametros.findViewById(R.id.txtReportTitle)).getText().toString());
        // The rep's own code fills the locked CODUSUR field.
        assertEquals(String.valueOf(BaseDeTeste.RCA), parametros.alEditTexts.get(1).getText().toString());
        // One request button and one close button: those of the PDF reports' screen, which shares the layouts, stay hidden.
        assertFalse(parametros.findViewById(R.id.buttonRequest).isShown());
        // An optional multi-selection starts at its first item ("all"), so the request can be validated.
        assertEquals(java.util.Arrays.asList(0), parametros.alSpinnersMultiSelect.get(0).getSelectedIndicies());
        // The optional field shows no required mark; with every branch unchecked the request still asks for all of them.
        assertFalse(((View) parametros.alEditTexts.get(1).getParent()).findViewById(R.id.imageViewIcon).isShown());
        parametros.alSpinnersMultiSelect.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        parametros.alSpinnersMultiSelect.get(0).alertDialog.getListView().performItemClick(null, 0, 0);
        parametros.findViewById(R.id.bSolicitar).performClick();
        assertEquals("Informe o cliente", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mensagem)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.buttonFechar).isShown());
    }

    @Test
    public void listaDeOpcoesVaziaPedeOParametroObrigatorio() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSREPORT (REPORT_ID, REPORT_GUID, REPORT_TITLE, DESCRIPTION) VALUES (4, 'g4', 'Vendas por praca', 'Vendas do periodo')");
        BaseDeTeste.executar("INSERT INTO MXSREPORTPARAMS (REPORT_ID, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_QUERY, IS_REQUIRED, IS_MULTISELECTION, PARAMETER_ERRMSG, PARAMETER_ORDER)"
                + " VALUES (4, 'CODPRACA', 'STRING', 'SELECT ''1'' AS KEY, ''Centro'' AS DESCRIPTION WHERE 0', 'S', 'N', 'Informe a praca', '1')");
        ActReportParams parametros = abrirParametros();
        parametros.findViewById(R.id.bSolicitar).performClick();
        assertEquals("Informe a praca", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mensagem)).getText().toString());
    }

    @Test
    public void arquivoDeParametrosVazioNaoImpedeAbrirATela() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSREPORT (REPORT_ID, REPORT_GUID, REPORT_TITLE, DESCRIPTION) VALUES (5, 'g5', 'Vendas por dia', 'Vendas do periodo')");
        // The parameters of an earlier request could not be written: their cache file stayed empty.
        new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "g5").createNewFile();
        assertEquals("Vendas por dia", ((TextView) abrirParametros().findViewById(R.id.txtReportTitle)).getText().toString());
    }

    /** Opens the report list and, by a tap on its first report, that report's parameters screen. */
    private static ActReportParams abrirParametros() throws Exception {
        ActReport relatorios = Robolectric.buildActivity(ActReport.class).setup().get();
        for (int i = 0; i < 100 && relatorios.adapterReport == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        relatorios.adapterReport.getView(0, null, relatorios.listView).performClick();
        return Robolectric.buildActivity(ActReportParams.class, shadowOf(relatorios).getNextStartedActivity()).setup().get();
    }
}
