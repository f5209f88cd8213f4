package selratia.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import norvavan.atualizadorapk.GerenciadorAplicativo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.ServidorDeTeste;
import selratia.android.activities.ActFerramentas;
import selratia.android.activities.ActInstalacaoTest;

/**
 * The updater asks the apps' server for the app's data; a version other than the installed
 * one is offered for download, and the installed version is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GerenciaAtualizacaoTest {

    @Test
    public void outraVersaoNoServidorEOferecida() throws Exception {
        BaseDeTeste.instalar();
        int porta = ServidorDeTeste.rest((caminho, corpo) -> "{\"DadosAplicativoResult\":{\"Codigo\":12,\"Versao\":\"99.0\",\"VersaoAtual\":\"98.0\"}}");
        GerenciadorAplicativo.getInstancia().inicializar(RuntimeEnvironment.getApplication(), 3, BaseDeTeste.USUARIO, BaseDeTeste.SERVIDOR, porta);
        ActFerramentas tela = Robolectric.buildActivity(ActFerramentas.class).setup().get();
        new GerenciaAtualizacao().checkNovaVersao(tela, true);
        assertNotNull(ActInstalacaoTest.dialogo("Uma nova versão do pedido de venda está disponível"));
        assertEquals("/Aplicativo/DadosAplicativo ", ServidorDeTeste.pedidosRest.get(0));
        assertEquals("/Aplicativo/AtualizarVersaoAplicativoUsuario ", ServidorDeTeste.pedidosRest.get(1));
    }
}
