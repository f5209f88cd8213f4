package selratia.android.BLL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import norvavan.android.Data.DataManager;
import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.Entity.Critica;
import selratia.android.asynctask.AsyncTaskProcessarAtualizacaoBanco;

/**
 * The parts of the sync that run on the device: the downloaded patch database is applied, and
 * the critique of an order sent sets the order's status.
 */
@RunWith(RobolectricTestRunner.class)
public class Synchronization_ClientTest {

    @Test
    public void patchSubstituiTabelasERodaOsComandosEmOrdem() throws Exception {
        BaseDeTeste.instalar();
        SQLiteDatabase patch = SQLiteDatabase.openOrCreateDatabase(DataManager.getPatchDBFilePath(), null);
        patch.execSQL("CREATE TABLE PATCH_DATA (UPDATEDATA TEXT, ATUALIZID INTEGER, CODOPERACAO TEXT, TABLENAME TEXT)");
        patch.execSQL("INSERT INTO PATCH_DATA VALUES ('UPDATE MXSUSUARIOS SET NOME = NOME || '' 2''', 502, 'U', 'MXSUSUARIOS')");
        patch.execSQL("INSERT INTO PATCH_DATA VALUES ('UPDATE MXSUSUARIOS SET NOME = ''NOVO NOME''', 501, 'U', 'MXSUSUARIOS')");
        patch.execSQL("INSERT INTO PATCH_DATA VALUES ('UPDATE TABELA_QUE_NAO_EXISTE SET X = 1', 503, 'U', 'X')");
        patch.execSQL("CREATE TABLE MXSFILIAL (CODIGO TEXT, RAZAOSOCIAL TEXT)");
        patch.execSQL("INSERT INTO MXSFILIAL VALUES ('2', 'FILIAL NOVA')");
        patch.close();

        final AtomicBoolean terminou = new AtomicBoolean();
        new AsyncTaskProcessarAtualizacaoBanco(Configuracoes.ObterConfiguracoesRegistro(), RuntimeEnvironment.getApplication(), sucesso -> terminou.set(true))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (int i = 0; i < 100 && !terminou.get(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("NOVO NOME 2", BaseDeTeste.consultar("SELECT NOME FROM MXSUSUARIOS"));
        assertEquals("2 FILIAL NOVA", BaseDeTeste.consultar("SELECT GROUP_CONCAT(CODIGO || ' ' || RAZAOSOCIAL) FROM MXSFILIAL"));
        assertEquals("503", BaseDeTeste.consultar("SELECT ATUALIZID FROM MXSCONFIGMOBILE"));
    }

    @Test
    public void patchSemSeusComandosTerminaSemSucesso() throws Exception {
        BaseDeTeste.instalar();
        SQLiteDatabase patch = SQLiteDatabase.openOrCreateDatabase(DataManager.getPatchDBFilePath(), null);
        patch.execSQL("CREATE TABLE MXSFILIAL (CODIGO TEXT, RAZAOSOCIAL TEXT)");
        patch.close();

        final AtomicReference<Boolean> sucesso = new AtomicReference<>();
        new AsyncTaskProcessarAtualizacaoBanco(Configuracoes.ObterConfiguracoesRegistro(), RuntimeEnvironment.getApplication(), sucesso::set)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (int i = 0; i < 100 && sucesso.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.FALSE, sucesso.get());
    }

    @Test
    public void patchMantemONumeroDoProximoPedido() throws Exception {
        BaseDeTeste.instalar();
        SQLiteDatabase patch = SQLiteDatabase.openOrCreateDatabase(DataManager.getPatchDBFilePath(), null);
        patch.execSQL("CREATE TABLE PATCH_DATA (UPDATEDATA TEXT, ATUALIZID INTEGER, CODOPERACAO TEXT, TABLENAME TEXT)");
        patch.close();

        Synchronization_Client sincronizacao = new Synchronization_Client();
        sincronizacao.ProcessarAtualizacoesTask(Configuracoes.ObterConfiguracoesRegistro(), null);
        sincronizacao.Dispose();

        assertEquals("70010000", BaseDeTeste.consultar("SELECT PROXNUMPED FROM MXSCONFIGMOBILE"));
    }

    @Test
    public void criticaDoPedidoDefineSeuStatus() throws Exception {
        BaseDeTeste.instalar();
        String[][] casos = {{"Erro", "1"}, {"Cancelado", "4"}, {"Sucesso", "2"}};
        for (int i = 0; i < casos.length; i++) {
            BaseDeTeste.executar("INSERT INTO MXSPEDIDO (NUMPED, STATUS) VALUES (?, '0')", 100 + i);
            Critica critica = (Critica) JSONSerializationManager.DeserializeObjectFromJSON("{\"numCritica\":" + i + ",\"tipo\":\"" + casos[i][0]
                    + "\",\"numPedido\":" + (100 + i) + ",\"numPedidoERP\":900,\"posicaoPedidoERP\":\"Pendente\",\"itens\":[]}", Critica.class);
            Synchronization_Client sincronizacao = new Synchronization_Client();
            sincronizacao.salvarCriticaPedido(critica, JSONSerializationManager.SerializeAndGZipObject(critica, null));
            sincronizacao.Dispose();
            assertEquals(casos[i][0], casos[i][1], BaseDeTeste.consultar("SELECT STATUS FROM MXSPEDIDO WHERE NUMPED = " + (100 + i)));
        }
    }
}
