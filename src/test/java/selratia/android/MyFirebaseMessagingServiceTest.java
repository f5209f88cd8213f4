package selratia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.activities.ActLogin;

/**
 * J06: a push message that changes the rep's access status is stored for the login and, with the
 * app open, sends the rep back to the login.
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
}
