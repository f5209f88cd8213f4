package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The map of the route's clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ActClientesMapaTest {

    @Test
    public void mostraOsClientesDoRoteiroNoMapa() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        DadosClientes.cliente(11, "PADARIA BETA");
        DadosClientes.compromisso(1, 10, 0);
        BaseDeTeste.executar("UPDATE MXSCLIENT SET LATITUDE = '-16.68', LONGITUDE = '-49.25'");
        ActClientesTest.comGps(-16.69, -49.25);
        ActClientes clientes = ActClientesTest.abrir();
        shadowOf(clientes).clickMenuItem(R.id.mi_clientes_visualizar_mapa);
        Intent intent = shadowOf(clientes).getNextStartedActivity();
        ActClientesMapa mapa = Robolectric.buildActivity(ActClientesMapa.class, intent).setup().get();
        DadosClientes.esperar();
        assertEquals(1, mapa.oItemsMap.size());
        assertEquals("10", mapa.oItemsMap.get(0).marker.getTitle());
        mapa.oItemsMap.get(0).marker.showInfoWindow();
        assertTrue(ActClientesTest.textos(mapa), ActClientesTest.textos(mapa).contains("/GO. CEP"));
    }

    @Test
    public void cercaDoClienteAbreComALocalizacaoDesligada() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET LATITUDE = '-16.68', LONGITUDE = '-49.25'");
        App.setCliente(new Clientes().CarregarCliente(10, false));
        ActClientesTest.comGps(-16.69, -49.25);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        Intent cerca = new Intent(RuntimeEnvironment.getApplication(), ActClientesMapa.class).putExtra("OPERATION", "SHOW_MAP_GPS_EDGE");
        ActClientesMapa mapa = Robolectric.buildActivity(ActClientesMapa.class, cerca).setup().get();
        DadosClientes.esperar();
        assertFalse(mapa.isFinishing());
    }
}
