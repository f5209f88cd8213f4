/*
 * Maps a job tag to a new instance of the matching Job subclass for the job library. The tags here
 * match the strings the jobs below pass to JobRequest.Builder.
 */
package selratia.android.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobCreatorPedidoVenda implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "EnviarPedidosJob":
                return new EnviarPedidosJob();
            case "EnviarDadosGeoJob":
                return new EnviarDadosGeoJob();
            case "FotosProdutoJob":
                return new FotosProdutoJob();
            case "StatusUsuarioJob":
                return new StatusUsuarioJob();
            case "LimparCacheFrescoJob":
                return new LimparCacheFrescoJob();
            default:
                // Any other tag returns null, meaning this creator builds no job for it.
                return null;
        }
    }
}
