package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * J52: a screen's third-party links open in the app's web view, with the rep's codes added to the
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public class ActIntegracaoTest {

    @Test
    public void linkDoRepresentanteAbreNaWebViewComOsCodigosDoRep() {
        BaseDeTeste.instalar();
        App.setTokemfcm("{\"token\":\"tk\"}");
        BaseDeTeste.executar("INSERT INTO MXSLINKACESSOEXTERNO (TIPO, TITULO, URL) VALUES (5, 'Painel', 'http://127.0.0.1:1/painel?'), (1, 'Do cliente', 'http://127.0.0.1:1/cliente?')");
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        RoboMenu menu = new RoboMenu(representantes);
        assertTrue(representantes.onCreateOptionsMenu(menu));
        SubMenu integracoes = menu.getItem(0).getSubMenu();
        assertEquals("Integração Terceiro", menu.getItem(0).getTitle().toString());
        assertEquals(1, integracoes.size());
        MenuItem painel = integracoes.getItem(0);
        assertEquals("Painel", painel.getTitle().toString());
        ((RoboMenuItem) painel).click();

        Intent abrir = shadowOf(representantes).getNextStartedActivity();
        assertEquals(ActIntegracao.class.getName(), abrir.getComponent().getClassName());
        ActivityController<ActIntegracao> integracao = Robolectric.buildActivity(ActIntegracao.class, abrir).setup();
        WebView pagina = integracao.get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:1/painel?token=tk&codmaxima=" + BaseDeTeste.USUARIO + "&codwinthor=" + BaseDeTeste.RCA + "&versao=19",
                shadowOf(pagina).getLastLoadedUrl());
        integracao.pause().stop().destroy();
    }
}
