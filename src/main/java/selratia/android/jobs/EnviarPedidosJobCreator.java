/*
 * Job factory that returns a new EnviarPedidosJob for every tag, whatever its value.
 */
package selratia.android.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class EnviarPedidosJobCreator implements JobCreator{
        @Override
        public Job create(String tag) {
            return new EnviarPedidosJob();
        }
}
