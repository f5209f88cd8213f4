package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.ItemGenerico;
import selratia.android.R;
import selratia.android.ServidorDeTeste;

/** The notes on a client, written on the device and kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class AnotacaoClienteActivityTest {

    static AnotacaoClienteActivity abrirAnotacoes(int portaRest) {
        DadosClientes.instalar(portaRest - 1);
        DadosClientes.cliente(11, "MERCADO BOM PRECO");
        ItemGenerico item = new ItemGenerico();
        item.setDescricao("MERCADO BOM PRECO");
        item.setCodigo(11);
        item.setTipo(ItemGenerico.Tipo.CLIENTE);
        Intent intent = new Intent(App.getAppContext(), AnotacaoClienteActivity.class).putExtra("ITEM_GENERICO", item);
        return Robolectric.buildActivity(AnotacaoClienteActivity.class, intent).setup().get();
    }

    /**
     * The server's answer, given a second later: Retrofit calls back on OkHttp's thread under
     * Robolectric (on the main thread on a device), so the screen's own work on the main thread
     * ends before the answer's.
     */
    static String depois(String resposta) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return resposta;
    }

    /**
     * Waits for the server's answer. Retrofit calls back on OkHttp's thread under Robolectric (on
     * the main thread on a device), so the test leaves the screen's views to that thread meanwhile.
     */
    static void esperar(java.util.function.BooleanSupplier respondeu) throws InterruptedException {
        for (int i = 0; i < 100 && !respondeu.getAsBoolean(); i++)
            Thread.sleep(100);
        Thread.sleep(300);
    }

    @Test
    public void novaAnotacaoFicaNoAparelhoEVaiAoServidor() throws Exception {
        AnotacaoClienteActivity anotacoes = abrirAnotacoes(ServidorDeTeste.rest((caminho, corpo) ->
                depois(corpo.replace("\"codigoAnotacao\":0", "\"codigoAnotacao\":55"))));
        shadowOf(anotacoes).clickMenuItem(R.id.action_nova);
        ShadowActivity.IntentForResult editor = shadowOf(anotacoes).getNextStartedActivityForResult();

        ManipulaAnotacaoClienteActivity tela = Robolectric.buildActivity(ManipulaAnotacaoClienteActivity.class, editor.intent).setup().get();
        ((EditText) tela.findViewById(R.id.edtDescricao)).setText("Pediu visita na sexta");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        shadowOf(anotacoes).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(tela).getResultIntent());

        esperar(() -> "55S".equals(BaseDeTeste.consultar("SELECT CODANOTACAO || ENVIADO FROM MXSANOTACAOCLIENTE WHERE CODCLIENTE = 11")));
        assertEquals("55S", BaseDeTeste.consultar("SELECT CODANOTACAO || ENVIADO FROM MXSANOTACAOCLIENTE WHERE CODCLIENTE = 11"));
        assertEquals("1", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSANOTACAOCLIENTE"));
        assertTrue(ServidorDeTeste.pedidosRest.get(0), ServidorDeTeste.pedidosRest.get(0).matches(
                "/Integracao/SalveAnotacaoCliente \\[\\{.*\"codigoCliente\":11,\"codigoUsuario\":" + BaseDeTeste.USUARIO + ",\"descricao\":\"Pediu visita na sexta\".*"));
        assertEquals(1, ((RecyclerView) anotacoes.findViewById(R.id.rcyAnotacoes)).getAdapter().getItemCount());
    }

    @Test
    public void excluirTiraAsLocaisEMantemAsQueOServidorNaoRemoveu() throws Exception {
        AnotacaoClienteActivity anotacoes = abrirAnotacoes(ServidorDeTeste.rest((caminho, corpo) -> depois("false")));
        DadosClientes.permitir(201, 10);
        String agora = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        BaseDeTeste.executar("INSERT INTO MXSANOTACAOCLIENTE (CODANOTACAO, CODCLIENTE, CODUSUARIO, DESCRICAO, DATAHORA, ENVIADO) VALUES"
                + " (0, 11, ?, 'so no aparelho', ?, 'N'), (56, 11, ?, 'no servidor', ?, 'S')", BaseDeTeste.USUARIO, agora, BaseDeTeste.USUARIO, agora);
        anotacoes.pesquisarAnotacoes();
        RecyclerView lista = anotacoes.findViewById(R.id.rcyAnotacoes);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lista.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++)
            lista.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chkMarcado).performClick();

        shadowOf(anotacoes).clickMenuItem(R.id.action_excluir);

        esperar(() -> anotacoes.getMContadorAnotacoesRemovidasDoServer() == 0);
        assertEquals("no servidor", BaseDeTeste.consultar("SELECT GROUP_CONCAT(DESCRICAO) FROM MXSANOTACAOCLIENTE"));
        assertTrue(ServidorDeTeste.pedidosRest.get(0), ServidorDeTeste.pedidosRest.get(0).startsWith("/Integracao/ExcluaAnotacaoCliente {\"codigoMobile\":2,\"codigoAnotacao\":56,"));
    }
}
