package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.evernote.android.job.JobManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BaseDeTeste;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.ServidorDeTeste;
import selratia.android.Services.ServicoVerificarClientesProximos;

/**
 * The menu leads to the top-level screens and starts the session's checks; its sync
 * button first asks the server for the rep's access status.
 */
@RunWith(RobolectricTestRunner.class)
public class ActMenuTest {

    static Intent proximaTela(Activity tela) throws InterruptedException {
        Intent proxima = null;
        for (int i = 0; i < 100 && proxima == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            proxima = shadowOf(tela).getNextStartedActivity();
        }
        return proxima;
    }

    @Test
    public void cadaBotaoAbreSuaTela() {
        BaseDeTeste.instalar();
        ActMenu menu = Robolectric.buildActivity(ActMenu.class).setup().get();
        int[] botoes = {R.id.btnMenuClientes, R.id.btnMenuPedidos, R.id.btnMenuProdutos, R.id.btnMenuConsultas,
                R.id.btnMenuRepresentante, R.id.btnMenuMensagens, R.id.btnMenuFerramentas, R.id.btnMenuInformacoes};
        Class<?>[] telas = {ActClientes.class, ActConsultaPedido.class, ActProduto.class, ActConsulta.class,
                ActRepresentantes.class, ActMensagens.class, ActFerramentas.class, ActInformacoes.class};
        for (String trabalho : new String[]{"EnviarPedidosJob", "EnviarDadosGeoJob", "StatusUsuarioJob", "FotosProdutoJob"})
            assertEquals(trabalho, 1, JobManager.instance().getAllJobRequestsForTag(trabalho).size());
        assertNotNull(PendingIntent.getService(menu, 1, new Intent(menu, ServicoVerificarClientesProximos.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        // Without access to orders, quotes or warranties the order look-up has no type to list.
        assertFalse(menu.findViewById(R.id.btnMenuPedidos).isEnabled());
        for (int i = 0; i < botoes.length; i++) {
            menu.findViewById(botoes[i]).performClick();
            assertEquals(telas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(menu).receiveResult(new Intent(menu, ActFerramentas.class), -10, null);
        assertEquals(ActLogin.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sincronizarConsultaOStatusERepBloqueadoSincronizaSoOsDadosDoUsuario() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("{\"status\":2}") - 2);
        ActMenu menu = Robolectric.buildActivity(ActMenu.class).setup().get();
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        menu.findViewById(R.id.btnMenuSincronizar).performClick();
        Intent sincronizacao = proximaTela(menu);
        assertEquals(ActSincronizacao.class.getName(), sincronizacao.getComponent().getClassName());
        assertTrue(sincronizacao.getBooleanExtra("UPDATE_USER_DATA", false));
        assertTrue(ServidorDeTeste.pedidosSoap.get(0), ServidorDeTeste.pedidosSoap.get(0).matches("/User .*<codUsuario>" + BaseDeTeste.USUARIO + "</codUsuario>.*"));
    }

    @Test
    public void comRastreamentoGpsDesligadoPedeParaLigar() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('GPS_TRACKING_ENABLED', 'S')");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActMenu menu = Robolectric.buildActivity(ActMenu.class).setup().get();
        assertEquals(ActDialogGps.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void naJornadaOPontoDeSaidaSeLiberaEOAlmocoGravaSeuInicio() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('ACEITO_TERMO_JORNADA_TRABALHO', 'S'), ('GPS_OBRIGATORIO_JORNADA', 'N'), ('EMITIR_COMPROVANTE_JORNADA', 'N')");
        RuntimeEnvironment.getApplication().getSharedPreferences("Jornada", 0).edit().putString("usuariojornada", "{Codigo: 5, Jornada: {ConfiguracoesJornada: [{DiaSemana: "
                + (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) + ", HorarioTrabalho: {DescricaoHorarios: '', Periodos: [{HorarioEntrada: '00:00', HorarioSaida: '23:59', TipoPeriodo: 1},"
                + " {HorarioEntrada: '23:58', HorarioSaida: '23:59', TipoPeriodo: 2, QuantidadeMinutos: 60}]}}]}}").commit();
        String agora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        BaseDeTeste.inserir("MXSREGISTROPONTO", "CODIGO", 1, "TIPOPERIODO", 1, "DESCRICAO", "Entrada", "DATAHORA", agora, "DATAAPARELHO", agora);
        ActMenu menu = Robolectric.buildActivity(ActMenu.class).setup().get();
        menu.abrirJornada(menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ActMenu.jornada.bt_acao.isEnabled());

        BaseDeTeste.inserir("MXSREGISTROPONTO", "CODIGO", 2, "TIPOPERIODO", 1, "DESCRICAO", "Saida", "DATAHORA", agora, "DATAAPARELHO", agora);
        menu.abrirJornada(menu);
        shadowOf(Looper.getMainLooper()).idle();
        ActMenu.jornada.bt_almoco.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The working-day server is out of reach: the mark is kept on the device and queued for sending.
        for (int i = 0; i < 100 && Util.getRegistroEnvios().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Início do almoço", BaseDeTeste.consultar("SELECT DESCRICAO FROM MXSREGISTROPONTO WHERE TIPOPERIODO = 2"));
        assertEquals("Início do almoço", Util.getRegistroEnvios().get(0).Descricao);
    }
}
