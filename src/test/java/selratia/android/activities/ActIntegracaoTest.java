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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * A screen's third-party links open in the app's web view, with the rep's codes and the
 * screen's own (the client's) added to the address.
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

    /** A link stored without '?' still gets the codes as its query, and the screen's values are encoded; without a link the default page goes over https. */
    @Test
    public void linkSemInterrogacaoRecebeOsCodigosNaQuery() {
        BaseDeTeste.instalar();
        App.setTokemfcm("{\"token\":\"tk\"}");
        Intent abrir = new Intent(RuntimeEnvironment.getApplication(), ActIntegracao.class).putExtra("URL", "http://127.0.0.1:1/painel").putExtra("cliente", "A B");
        WebView pagina = Robolectric.buildActivity(ActIntegracao.class, abrir).setup().get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:1/painel?token=tk&codmaxima=" + BaseDeTeste.USUARIO + "&codwinthor=" + BaseDeTeste.RCA + "&versao=19&cliente=A%20B",
                shadowOf(pagina).getLastLoadedUrl());

        Intent semUrl = new Intent(RuntimeEnvironment.getApplication(), ActIntegracao.class).putExtra("cliente", "A B");
        String padrao = shadowOf((WebView) Robolectric.buildActivity(ActIntegracao.class, semUrl).setup().get().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(padrao, padrao.startsWith("https://"));
    }

    @Test
    public void linkDoClienteLevaOCodigoDoCliente() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(501, "MERCADO ALFA");
        BaseDeTeste.executar("INSERT INTO MXSLINKACESSOEXTERNO (TIPO, TITULO, URL) VALUES (1, 'Ficha', 'http://127.0.0.1:1/ficha?')");
        ActClientes clientes = Robolectric.buildActivity(ActClientes.class).setup().get();
        DadosClientes.esperar();
        clientes.onItemClick(clientes.alClienteFiltrados.get(0));
        DadosClientes.esperar();
        ActClienteDetalhes detalhes = Robolectric.buildActivity(ActClienteDetalhes.class, shadowOf(clientes).getNextStartedActivity()).setup().get();
        DadosClientes.esperar();
        RoboMenu menu = new RoboMenu(detalhes);
        detalhes.onCreateOptionsMenu(menu);
        SubMenu integracoes = null;
        for (int i = 0; i < menu.size(); i++)
            if ("Integração Terceiro".equals(String.valueOf(menu.getItem(i).getTitle())))
                integracoes = menu.getItem(i).getSubMenu();
        ((RoboMenuItem) integracoes.getItem(0)).click();

        Intent abrir = shadowOf(detalhes).getNextStartedActivity();
        WebView pagina = Robolectric.buildActivity(ActIntegracao.class, abrir).setup().get().findViewById(R.id.webView);
        String url = shadowOf(pagina).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:1/ficha?token=") && url.endsWith("&versao=19&codcli=501"));
    }
}
