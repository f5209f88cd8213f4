/*
 * Job factory that returns a new JobJornadaSync for any requested tag, never null.
 */
package selratia.android.Jornada;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobJornadaCreator implements JobCreator {

    public JobJornadaCreator() {
    }

    @Override
    public Job create(String s) {

        return new JobJornadaSync();
    }
}
