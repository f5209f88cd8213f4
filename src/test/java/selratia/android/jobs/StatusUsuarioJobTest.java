package selratia.android.jobs;

import static org.junit.Assert.assertEquals;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selratia.android.BaseDeTeste;
import selratia.android.ServidorDeTeste;

/**
 * The hourly job asks the licence's server for the rep's access status and keeps it for the
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusUsuarioJobTest {

    @Test
    public void guardaOStatusQueOServidorInforma() throws Exception {
        BaseDeTeste.instalar(ServidorDeTeste.soap("{\"status\":1}") - 2);
        StatusUsuarioJob.schedulePeriodicJob();
        JobRequest pedido = JobManager.instance().getAllJobRequestsForTag("StatusUsuarioJob").iterator().next();
        new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("StatusUsuarioJobTest"), pedido.getJobId()).executeJobRequest(pedido, null);
        assertEquals("INATIVO", RuntimeEnvironment.getApplication().getSharedPreferences("STATUS_DE_ACESSO_DO_RCA" + BaseDeTeste.USUARIO, 0)
                .getString("ALTERAR_STATUS_ACESSO_RCA", null));
    }
}
