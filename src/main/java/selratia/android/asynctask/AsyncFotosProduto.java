package selratia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import selratia.android.jobs.FotosProdutoJob;

/**
 * Runs the product-photo update of FotosProdutoJob at once (Tools, "executar job"); its progress
 * shows in the job's notification.
 */
public class AsyncFotosProduto extends AsyncTask<Void, Void, Void> {

    public final Context context;

    public AsyncFotosProduto(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        new FotosProdutoJob().processe(context);
        return null;
    }
}
