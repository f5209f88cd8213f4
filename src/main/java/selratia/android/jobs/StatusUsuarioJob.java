/*
 * Polls a SOAP web service for the logged-in user's access status and stores it in shared
 * preferences. onRunJob asks each licensed server address in turn and maps codes 0, 1 and 2 to
 * ATIVO, INATIVO and BLOQUEADO. It writes every known answer, so with several servers the last
 * known answer wins. schedulePeriodicJob registers an hourly run once per tag, while
 * executarImediatamente queues a one-off run now.
 */
package selratia.android.jobs;

import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.StatusUsuarioWebService;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.utilities.Preferencias;

public class StatusUsuarioJob extends Job {

    @Override
    public Result onRunJob(Job.Params params) {
        // The user id as a decimal string is both the web-service argument and part of the
        // preference file name.
        String codUsuario = Integer.toString(App.getUsuario().getId());

        for (ServerAddress serverAddress: Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
            String url = String.format("http://%s:%d/User", serverAddress.getAddress(), serverAddress.getPort() + 2);
            int status = getStatusUsuarioWebService(url, codUsuario);
            Log.i("StatusUsuarioJob", "status do rca recebido: " + status);
            switch(status) {
                case 0:
                    this.atualizarStatusUsuario("ATIVO", codUsuario);
                    break;
                case 1:
                    this.atualizarStatusUsuario("INATIVO", codUsuario);
                    break;
                case 2:
                    this.atualizarStatusUsuario("BLOQUEADO", codUsuario);
                    break;
                // -1, which means a failed call or an empty reply, and any unknown code leave the
                // stored status untouched.
                default:
                    break;
            }
        }

        // Success is returned even when no server answered.
        return Result.SUCCESS;

    }

    /**
     * Sends ObterDadosUsuario with codUsuario in a SOAP 1.1 envelope, reads the reply as a JSON
     * string and returns its status field. Any exception is logged and gives -1, and so does a
     * null deserialization result. That includes a timeout and a response that is not a
     * SoapPrimitive holding a String.
     */
    public final int getStatusUsuarioWebService(String url, String codUsuario) {
        try {
            // This turns off HTTP keep-alive for the whole process, not only for this call.
            System.setProperty("http.keepAlive", "false");
            String METHOD_NAME = "ObterDadosUsuario";
            String NAMESPACE = "http://tempuri.org/";
            String SOAP_ACTION = NAMESPACE + "IUser/" + METHOD_NAME;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("codUsuario", codUsuario);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 encode the request the way .NET SOAP services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            // The timeout is in milliseconds: 120 * 1000 gives 120 seconds.
            HttpTransportSE httpTransport = new HttpTransportSE(url, 120 * 1000);
            httpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive retorno = (SoapPrimitive) envelope.getResponse();
            String jsonRetorno = (String) retorno.getValue();
            StatusUsuarioWebService statusUsuario = (StatusUsuarioWebService) JSONSerializationManager.DeserializeObjectFromJSON(jsonRetorno, StatusUsuarioWebService.class);
            if(statusUsuario != null)
                return statusUsuario.getStatus();
        } catch (Exception ex) {
            Log.w("TAG", "Problemas ao obter informacoes do WebService: " + ex);
        }
        return -1;
    }

    /**
     * Stores the status under ALTERAR_STATUS_ACESSO_RCA in a preference file named per user; user
     * 42 gives STATUS_DE_ACESSO_DO_RCA42. add is followed by commit in this same call.
     */
    public final void atualizarStatusUsuario(String status, String codUsuario) {
        String spNome = "STATUS_DE_ACESSO_DO_RCA" + codUsuario;
        Preferencias preferencias = new Preferencias(getContext(), spNome);
        preferencias.add("ALTERAR_STATUS_ACESSO_RCA", status);
        preferencias.commit();
    }

    public static void schedulePeriodicJob() {
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("StatusUsuarioJob");
        // Schedules only when no request with this tag exists, so repeated calls keep a single
        // hourly job.
        if (jobs.size() == 0) {
            // Runs hourly, only on a network that is not roaming, with that requirement enforced.
            new JobRequest.Builder("StatusUsuarioJob")
                .setRequiredNetworkType(JobRequest.NetworkType.NOT_ROAMING)
                .setRequirementsEnforced(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(60))
                .setUpdateCurrent(true)
                .build()
                .schedule();
        }
    }

    /**
     * There is no tag check here, so each call adds its own one-off request alongside the periodic
     * one.
     */
    public static void executarImediatamente() {
        new JobRequest.Builder("StatusUsuarioJob")
                .startNow()
                .build().schedule();
    }
}
