package selratia.android.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.activities.DadosClientes;

/**
 * Near a client of today's route the rep is offered a check-in in a notification, and, once
 * away from the client checked in, a check-out; the notification's button records it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicoVerificarClientesProximosTest {

    static void posicao(double latitude, double longitude) {
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(latitude);
        local.setLongitude(longitude);
        local.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(local);
    }

    /** Runs the service that the boot's alarm starts, and returns its notification. */
    static Notification verificar() throws Exception {
        AlarmManager alarmes = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        Intent intent = shadowOf(shadowOf(alarmes).peekNextScheduledAlarm().operation).getSavedIntent();
        ServicoVerificarClientesProximos servico = Robolectric.buildService(ServicoVerificarClientesProximos.class, intent).create().get();
        servico.onHandleIntent(intent);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager notificacoes = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(notificacoes).getNotification(0);
    }

    /** Presses the notification's "FAZER AGORA", as Android hands it to its service. */
    static void fazerAgora(Notification notificacao) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        notificacao.actions[0].actionIntent.send();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServicoFazerCheckinClientesProximos.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ServicoFazerCheckinClientesProximos.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void ofereceCheckinPertoDoClienteECheckoutAoSair() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        DadosClientes.compromisso(1, 10, 0);
        DadosClientes.cliente(11, "PADARIA BETA");
        DadosClientes.compromisso(2, 11, 0);
        BaseDeTeste.executar("UPDATE MXSCLIENT SET LATITUDE = '-16.68', LONGITUDE = '-49.25'");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET LATITUDE = '-16.70' WHERE CODCLI = 11");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new BootStartingService().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        // An offer near another client left for later does not lend its client to the next offer.
        posicao(-16.7001, -49.2501);
        verificar();
        posicao(-16.6801, -49.2501);
        verificar();
        Notification notificacao = verificar();
        assertEquals("Você está próximo ao cliente MERCADO ALFA", notificacao.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(notificacao.getChannelId()));
        fazerAgora(notificacao);
        assertEquals("Checkin", BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION WHERE CODCLI = 10"));

        // Each run reads the position that the run before it left, so the check-out comes on the run after the move.
        posicao(-16.685, -49.25);
        verificar();
        notificacao = verificar();
        assertEquals("Finalizou atendimento?", notificacao.extras.getString(Notification.EXTRA_TITLE));
        fazerAgora(notificacao);
        assertEquals("Checkout", BaseDeTeste.consultar("SELECT TIPO FROM MXSLOCATION WHERE CODCLI = 10 ORDER BY ID DESC"));
    }
}
