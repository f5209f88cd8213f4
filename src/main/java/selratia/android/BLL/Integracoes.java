/*
 * Opens the integration screen for a URL, passing it under the "URL" key of the intent extras.
 */
package selratia.android.BLL;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import selratia.android.activities.ActIntegracao;

public class Integracoes
{
    public void Dispose()
    {
    }

    public static void abrirUrl(Context context, String url, Bundle bundle)
    {
        Intent oIntent = new Intent(context, ActIntegracao.class);
        // A null bundle is replaced; a bundle from the caller gets the URL key added to it.
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("URL", url);
        oIntent.putExtras(bundle);
        context.startActivity(oIntent);
    }
}
