package selratia.android.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;
import selratia.android.Start;

/**
 * J01: from the launcher the splash screen opens the installation on a new device and the login
 * where a licence's database is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActSplashScreenTest {

    @Test
    public void aparelhoNovoAbreAInstalacao() throws Exception {
        assertEquals(ActInstalacao.class, Start.launch().getClass());
    }

    @Test
    public void aparelhoInstaladoAbreOLogin() throws Exception {
        BaseDeTeste.instalar();
        assertEquals(ActLogin.class, Start.launch().getClass());
    }
}
