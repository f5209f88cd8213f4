/*
 * Factory for the job library that answers every tag, whatever its value, with a new
 * FotosProdutoJob.
 */
package selratia.android.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class FotosProdutoJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return new FotosProdutoJob();
    }
}
