package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.SincronismoSupervisorRCA;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.SincSupervisorRCA;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.R;
import selratia.android.ServidorDeTeste;

/**
 * The supervisor picks a rep; the server is asked to switch the base to that rep, and the
 * sync that loads it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ActSupervisorRCATest {

    @Test
    public void escolheORepEAbreASincronizacaoDaSuaBase() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("true") - 2);
        BaseDeTeste.executar("INSERT INTO MXSSUPERVUSUARIOS (CODUSUARIO, CODUSUR, NOME, CODSUPERVISOR) VALUES (8, '81', 'ANA', '5'), (9, '91', 'BRUNO 91', '5')");
        ActSupervisorRCA tela = Robolectric.buildActivity(ActSupervisorRCA.class).setup().get();
        RecyclerView lista = tela.findViewById(R.id.my_recycler_view);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertFalse(tela.fabOK.isShown());
        lista.getChildAt(0).performClick();
        // A new search drops the pick, and a rep whose name and code both match shows once.
        tela.onQueryTextChange("91");
        assertFalse(tela.fabOK.isShown());
        assertEquals(1, lista.getAdapter().getItemCount());
        tela.onQueryTextChange("");
        shadowOf(Looper.getMainLooper()).idle();
        lista.getChildAt(1).performClick();
        assertTrue(tela.fabOK.isShown());
        tela.fabOK.performClick();
        assertEquals(ActSincronizacao.class.getName(), ActMenuTest.proximaTela(tela).getComponent().getClassName());
        assertTrue(ServidorDeTeste.pedidosSoap.get(0), ServidorDeTeste.pedidosSoap.get(0).matches("/AlterBase .*codusur&quot;:&quot;91&quot;.*"));
    }

    @Test
    public void semRespostaDeUmServidorPedeAoSeguinteEmSuaPropriaPorta() throws Exception {
        BaseDeTeste.instalar();
        DeviceConfig registro = Configuracoes.ObterConfiguracoesRegistro();
        registro.getLicenca().getServerAddresses().add(new ServerAddress(BaseDeTeste.SERVIDOR, ServidorDeTeste.soap("true") - 2));
        Configuracoes.salvarConfiguracoesDispositivo(registro);
        assertTrue(new SincronismoSupervisorRCA().EnviarDados(new SincSupervisorRCA("7", "81", "ANA", "5")));
    }
}
