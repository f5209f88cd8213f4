package selratia.android.Noov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.BLL.Clientes;
import selratia.android.R;
import selratia.android.activities.ActClienteDetalhes;
import selratia.android.activities.DadosClientes;

/**
 * The distributor's data ("Escolha Certa") for the clients' goals ("raio-X"), fetched client by
 * client in passes that the alarm repeats, and shown from the client's details. The enrichment
 * service is out of reach here.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverEscolhaCertaTest {

    Context contexto;
    ShadowAlarmManager alarmes;

    @Before
    public void distribuidor() {
        DadosClientes.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('CNPJ_DISTRIBUIDOR', '99888777000166'), ('MINUTOS_SINC_ESCOLHA_CERTA', '600')");
        DadosClientes.cliente(11, "MERCADO BOM PRECO");
        NoovConsultar.cnpjdist = null;
        NoovConsultar.timestampToken = null;
        contexto = App.getAppContext();
        alarmes = shadowOf(contexto.getSystemService(AlarmManager.class));
    }

    @After
    public void semDistribuidor() {
        NoovConsultar.cnpjdist = null;
    }

    static long minutosAte(ShadowAlarmManager.ScheduledAlarm alarme) {
        return Math.round((alarme.triggerAtTime - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void passagemQueNaoAlcancaOServicoTentaDeNovoEm20Minutos() throws Exception {
        assertTrue(AlarmReceiverEscolhaCerta.carregaMetasRaioX(contexto));
        for (int i = 0; i < 100 && alarmes.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(20, minutosAte(alarmes.getNextScheduledAlarm()));
        Notification aviso = shadowOf(contexto.getSystemService(NotificationManager.class)).getNotification(9999889);
        assertEquals("Erro na atualização.", shadowOf(aviso).getContentText());
        assertNotNull(contexto.getSystemService(NotificationManager.class).getNotificationChannel(aviso.getChannelId()));
        assertEquals(0, AlarmReceiverEscolhaCerta.getPreference(contexto).getTimeInMillis());
    }

    @Test
    public void antesDoIntervaloSoReagendaOQueFalta() {
        Calendar ultimaPassagem = Calendar.getInstance();
        ultimaPassagem.add(Calendar.MINUTE, -100);
        AlarmReceiverEscolhaCerta.setPreference(contexto, ultimaPassagem);

        assertFalse(AlarmReceiverEscolhaCerta.carregaMetasRaioX(contexto));
        assertEquals(500, minutosAte(alarmes.getNextScheduledAlarm()));
    }

    @Test
    public void dadosGuardadosDoClienteAbremNoDetalheDoCliente() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSCLIENTEESCOLHACERTA (STORECODE, CATEGORY, INTRODUCTIONTEXT, GOAL, REALIZED, CREATIONDATE)"
                + " VALUES ('00000000000011', 'CERVEJA', 'Meta', 10000, 6000, 0), ('00000000000011', 'REFRIGERANTE', 'Meta', 0, 1450, 0)");
        App.setCliente(new Clientes().CarregarCliente(11, false));
        ActClienteDetalhes detalhes = Robolectric.buildActivity(ActClienteDetalhes.class).setup().get();

        shadowOf(detalhes).clickMenuItem(R.id.acao_dados_distribuidor);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detalhes.dialogEscolhaCerta.isShow());
        assertEquals("74%", detalhes.dialogEscolhaCerta.porcentagem.getText().toString());
        assertFalse(detalhes.dialogEscolhaCerta.progressBar.isIndeterminate());
        assertEquals(2, detalhes.dialogEscolhaCerta.recyclerView.getAdapter().getItemCount());
    }
}
