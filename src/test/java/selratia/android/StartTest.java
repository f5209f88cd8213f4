package selratia.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selratia.android.activities.ActInstalacao;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** App starts whole, then the splash moves on by itself: with no database yet, to the installation. */
    @Test
    public void aNewDeviceShowsTheInstallationScreen() throws Exception {
        assertEquals(ActInstalacao.class, Start.launch().getClass());
    }
}
