package selratia.android.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;
import selratia.android.Start;

/**
 * From the launcher the splash screen opens the login where a licence's database is installed
 * (StartTest covers the new device).
 */
@RunWith(RobolectricTestRunner.class)
public class ActSplashScreenTest {

    @Test
    public void aparelhoInstaladoAbreOLogin() throws Exception {
        BaseDeTeste.instalar();
        assertEquals(ActLogin.class, Start.launch().getClass());
    }
}
