package selratia.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;
import qualalor.com.br.lib.service.GPSService;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.ServidorDeTeste;
import selratia.android.BLL.GeoEnviaPedidosBLL;
import selratia.android.Entity.GeoLocation;
import selratia.android.Services.GeoLocationService;
import selratia.android.Services.GeoLocationServiceProcessing;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.enums.GeoSmartLocationEnum;

/**
 * With tracking on, the job starts the GPS service and sends the rep's captured positions to
 * the licence's server, which marks them as sent; the service, bound to the GPS, starts the tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class EnviarDadosGeoJobTest {

    /** Runs the job that the app scheduled under tag, as the job library does when it is due. */
    static void executar(String tag) {
        JobRequest trabalho = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat(tag), trabalho.getJobId()).executeJobRequest(trabalho, null);
    }

    @Test
    public void iniciaOGpsEEnviaAsPosicoes() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("true") - 2);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('GPS_TRACKING_ENABLED', 'S')");
        Rastreamento posicao = new Rastreamento();
        posicao.setCodigoUsuario(String.valueOf(BaseDeTeste.RCA));
        posicao.setLatitude(-16.68);
        posicao.setLongitude(-49.25);
        posicao.setDataHoraCaptura(new DateTime().minusSeconds(1));
        new RastreamentoDaoSqlite().incluir(posicao);
        App.getUsuario();
        EnviarDadosGeoJob.iniciarJob();
        executar("EnviarDadosGeoJob");
        for (int i = 0; i < 100 && !new RastreamentoDaoSqlite().listarNaoEnviadosUsuario(String.valueOf(BaseDeTeste.RCA)).isEmpty(); i++)
            Thread.sleep(100);
        assertTrue(new RastreamentoDaoSqlite().listarNaoEnviadosUsuario(String.valueOf(BaseDeTeste.RCA)).isEmpty());
        String geo = null;
        for (String pedido : ServidorDeTeste.pedidosSoap)
            if (pedido.startsWith("/Geo ") && pedido.contains("SalvarGeoLocalizacoes"))
                geo = pedido;
        assertTrue(String.valueOf(ServidorDeTeste.pedidosSoap), geo != null && geo.contains("-16.68"));
        // Android 8+ hands a broadcast to a receiver of the manifest only when it names the app.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());
        shadowOf(Looper.getMainLooper()).idle();
        Intent gps = shadowOf(app).getNextStartedService();
        assertEquals(GeoSmartLocation.class.getName(), gps.getComponent().getClassName());

        // Bound to the GPS service, the tracking starts and has the GPS provider's state logged every minute.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), Robolectric.buildService(GPSService.class).create().get().onBind(null));
        Robolectric.buildService(GeoSmartLocation.class, gps).create().get().onHandleIntent(gps);
        shadowOf(Looper.getMainLooper()).idle();
        PendingIntent log = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals("alarm.SALVALOG", shadowOf(log).getSavedIntent().getAction());
        assertTrue(shadowOf(log).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(log).getSavedIntent().getPackage());
    }

    /** The GPS service, stopped after starting the tracking, no longer holds its binding to the GPS. */
    @Test
    public void servicoParadoDesfazALigacaoAoGps() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('GPS_TRACKING_ENABLED', 'S')");
        App.getUsuario();
        Application app = RuntimeEnvironment.getApplication();
        Intent gps = new Intent(app, GeoSmartLocation.class).setAction(GeoSmartLocationEnum.INICIAR_SERVICO_GPS.getValor());
        ServiceController<GeoSmartLocation> servico = Robolectric.buildService(GeoSmartLocation.class, gps).create();
        servico.get().onHandleIntent(gps);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        servico.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /** The location service, destroyed, ends the thread that it started when created. */
    @Test
    public void servicoDeLocalizacaoDestruidoEncerraSuaThread() throws Exception {
        BaseDeTeste.instalar();
        ServiceController<GeoLocationService> servico = Robolectric.buildService(GeoLocationService.class).create();
        GeoLocationServiceProcessing thread = servico.get().oGeoPr;
        servico.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    /** An order with no stored order data is still sent with its date and recorded as sent. */
    @Test
    public void pedidoSemDadosGuardadosEhRegistradoComoEnviado() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("true") - 2);
        BaseDeTeste.executar("INSERT INTO MXSPEDIDO (NUMPED, CODCLI, STATUS, DATA) VALUES (56, 1, '0', datetime('now', 'localtime'))");
        new GeoEnviaPedidosBLL().EnviarDados(new GeoLocation());
        assertEquals("56", BaseDeTeste.consultar("SELECT NUMPED FROM MXSGEOPEDIDOENVIADO"));
    }
}
