/*
 * Turns HTML text into plain text, decoding entities and dropping tags, using the flag-taking
 * Html.fromHtml on API 24 and later.
 */
package selratia.android.utilities;

import android.os.Build;
import android.text.Html;

public class ConversorCaracteresEspeciais {

    public static String verificaCaracteresHtml(final String texto){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(texto, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(texto).toString();
        }
    }

}
