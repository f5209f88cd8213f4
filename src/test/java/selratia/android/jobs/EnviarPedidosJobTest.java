package selratia.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.ServidorDeTeste;
import selratia.android.BLL.Clientes;
import selratia.android.Entity.Pedido;
import selratia.android.activities.ActPedidoTest;

/**
 * The job sends each saved order to the licence's server and stores the critique it answers,
 * which sets the order's status.
 */
@RunWith(RobolectricTestRunner.class)
public class EnviarPedidosJobTest {

    @Test
    public void enviaOPedidoEGuardaACritica() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("{\"numCritica\":9,\"tipo\":\"Erro\",\"numPedido\":55,\"numPedidoERP\":900,\"posicaoPedidoERP\":\"Bloqueado\",\"itens\":[]}") - 2);
        ActPedidoTest.dadosDoPedido();
        Pedido pedido = (Pedido) JSONSerializationManager.DeserializeObjectFromJSON("{\"numPedido\":55,\"filial\":{\"codigo\":\"1\"},"
                + "\"planoPagamento\":{\"codigo\":1},\"cobranca\":{\"codigo\":\"D\"},\"tipoVenda\":{\"codigo\":1}}", Pedido.class);
        pedido.setCliente(new Clientes().CarregarCliente(ActPedidoTest.CLIENTE, false, false, false));
        BaseDeTeste.executar("INSERT INTO MXSPEDIDO (NUMPED, CODCLI, STATUS, PEDINDENIZACAO, DATA, DADOSPEDIDO) VALUES (55, ?, '0', 'N', datetime('now', 'localtime'), ?)",
                ActPedidoTest.CLIENTE, JSONSerializationManager.SerializeAndGZipObject(pedido, null));
        EnviarPedidosJob.scheduleJobNow();
        JobRequest pedidoJob = JobManager.instance().getAllJobRequestsForTag("EnviarPedidosJob").iterator().next();
        new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("EnviarPedidosJobTest"), pedidoJob.getJobId()).executeJobRequest(pedidoJob, null);
        assertTrue(ServidorDeTeste.pedidosSoap.get(0), ServidorDeTeste.pedidosSoap.get(0).matches("(?s)/SalesOperationsApk .*<pPedido>.*numPedido&quot;:55.*"));
        assertEquals("1", BaseDeTeste.consultar("SELECT STATUS FROM MXSPEDIDO WHERE NUMPED = 55"));
        assertEquals("900", BaseDeTeste.consultar("SELECT NUMPED_ERP FROM MXSCRITICAPEDIDO WHERE NUMPED = 55"));
        // The order's critiques tab lists the critique once.
        assertEquals("1", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSCRITICAPEDIDO WHERE NUMPED = 55"));
    }
}
