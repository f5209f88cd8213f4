package saf.tecnomix.integracaogps.servico;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import saf.tecnomix.provider.ContentProviderEvento;
import saf.tecnomix.rest.EnviarEventoService;
import saf.tecnomix.rest.EventoGps;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.activities.ActMenu;

/**
 * With the Tecnomix GPS on, the rep's business events (here entering the app at the menu)
 * are kept on the device with the rep and the current position, for the Tecnomix timer to send.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicoGpsTest {

    @After
    public void desligar() {
        App.setUsaGeoLocalizacaoTecnomix(false);
    }

    @Test
    public void entrarNoMenuGuardaOEventoComAPosicao() throws Exception {
        BaseDeTeste.instalar();
        App.setUsaGeoLocalizacaoTecnomix(true);
        Rastreamento posicao = new Rastreamento();
        posicao.setCodigoUsuario(String.valueOf(BaseDeTeste.RCA));
        posicao.setLatitude(-16.68);
        posicao.setLongitude(-49.25);
        posicao.setDataHoraCaptura(new DateTime());
        new RastreamentoDaoSqlite().incluir(posicao);
        App.setPedido(null);
        Robolectric.buildActivity(ActMenu.class).setup();
        List<EventoGps> eventos = new EnviarEventoService(new ContentProviderEvento(RuntimeEnvironment.getApplication())).getListaEventosEnviar();
        assertEquals(1, eventos.size());
        assertEquals(10, eventos.get(0).getTipoEvento());
        assertEquals(String.valueOf(BaseDeTeste.RCA), eventos.get(0).getCodigoUsuario());
        assertEquals("Entrou no sistema.", eventos.get(0).getObservacao());
        assertEquals(-16.68, eventos.get(0).getLatitude(), 0);
    }
}
