package selratia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import norvavan.android.Util.Log;

import util.UtilAmazon;

/**
 * Deletes one client photo (its full S3 key, as UtilAmazon.createUrlAmazonFotoCliente builds it)
 * from the bucket the client photos are uploaded to.
 */
public class AsyncRemoverFotosDadosClienteS3 extends AsyncTask<Void, Void, Boolean> {

    public final Context context;
    public final String imagemNome;

    public AsyncRemoverFotosDadosClienteS3(Context context, String imagemNome) {
        this.context = context;
        this.imagemNome = imagemNome;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            UtilAmazon.getS3Client(context).deleteObject("your-s3-bucket-name", imagemNome);
            return true;
        } catch (Exception e) {
            Log.e("AsyncRemoverFotosDadosClienteS3", e.getMessage() != null ? e.getMessage() : "doInBackground");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean removida) {
        Toast.makeText(context, removida ? "Foto excluída" : "Não é possível excluir foto, verifique sua conexão", Toast.LENGTH_SHORT).show();
    }
}
