package selratia.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.Services.Managers.FotosProdutoManager;

/**
 * The photo job shows its progress with a "Parar" action that ends the update; set to Wi-Fi
 * only, it does nothing on another network. The photos themselves come from the maker's cloud
 * storage, which no test reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class FotosProdutoJobTest {

    NotificationManager notificacoes;

    @Before
    public void instalar() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("UPDATE MXSCONFIG SET CODIGOCLIENTE = NULL");
        notificacoes = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void pararEncerraAAtualizacaoETiraANotificacao() throws Exception {
        new FotosProdutoJob().processe(RuntimeEnvironment.getApplication());
        Notification notificacao = shadowOf(notificacoes).getNotification(FotosProdutoJob.NOTIFY_ID);
        assertEquals("Parar", notificacao.actions[0].title.toString());
        notificacao.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notificacoes).getNotification(FotosProdutoJob.NOTIFY_ID));
        assertTrue(FotosProdutoManager.staticInstance.shouldStop);
    }

    @Test
    public void soPorWifiNaoAtualizaEmOutraRede() {
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('BAIXAR_FOTOSPROD_APENAS_WIFI', 'S')");
        ConnectivityManager conexoes = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(conexoes).setNetworkInfo(ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        new FotosProdutoJob().processe(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(notificacoes).getNotification(FotosProdutoJob.NOTIFY_ID));
    }
}
