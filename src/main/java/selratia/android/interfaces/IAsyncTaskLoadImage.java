/*
 * Callback through which a background image load hands back its bitmap, possibly null.
 */
package selratia.android.interfaces;

import android.graphics.Bitmap;

public interface IAsyncTaskLoadImage {
    public void setImagemCarregada(Bitmap imagemCarregada);
}
