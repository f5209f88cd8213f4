/*
 * Decodes an image file into a Bitmap off the UI thread and passes the result to a callback on the
 * UI thread. The result is null when the file is missing, cannot be decoded, or decoding throws.
 */
package selratia.android.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Process;

import java.io.File;

import selratia.android.interfaces.IAsyncTaskLoadImage;

public class AsyncTaskLoadImage extends AsyncTask<Integer, Void, Bitmap> {
    private IAsyncTaskLoadImage callback;
    private String imagePath;
    private boolean prioridade = false;

    public AsyncTaskLoadImage(String imagePath, boolean prioridade, IAsyncTaskLoadImage callback) {
        this.imagePath = imagePath;
        this.prioridade = prioridade;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap b = null;

        if (prioridade) {
            // Adding MORE_FAVORABLE, a negative step, to BACKGROUND gives a slightly higher
            // priority than a plain background thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);

        }

        File oImageFile = new File(imagePath);
        if (oImageFile.exists()) {
            try {
                b = BitmapFactory.decodeFile(oImageFile.getAbsolutePath());
            } catch (Exception e) {
                b = null;
            }
        }

        return b;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        callback.setImagemCarregada(result);

    }

}
