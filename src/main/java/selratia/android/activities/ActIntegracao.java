/*
 * Loads a web page in a JavaScript-enabled WebView and adds the user's identity and all intent
 * extras to its query string. A non-cancelable progress dialog covers the first page start until
 * the page finishes. A load error shows an alert whose OK button closes the activity. An
 * Integracoes instance lives only between onStart and onStop.
 */
package selratia.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.BLL.Integracoes;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActIntegracao extends MasterActivity {

    public WebView webView;
    public Integracoes mBllIntegracao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_integracao);

        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        mBllIntegracao = new Integracoes();
    }

    @Override
    public void onStop() {
        super.onStop();
        // It is nulled after disposal so the next onStart creates a fresh instance.
        mBllIntegracao.Dispose();
        mBllIntegracao = null;
    }

    /**
     * Set when the WebViewClient reports a load error.
     */
    public boolean verro = false;

    public final void init() {

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public ProgressDialog progress;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is created only on the first page start. Because the field is never
                // reset to null, later navigations reuse the dismissed dialog and show nothing.
                if(progress == null) {
                    progress = ProgressDialog.show(ActIntegracao.this, null, "Carregando Pagina, Aguarde!");
                    progress.setCancelable(false);
                }

                super.onPageStarted(view, url, favicon);

            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The alert cannot be dismissed without pressing OK, and OK finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActIntegracao.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setCancelable(false);
                verro = true;
                builder.setTitle("Atenção");

                builder.setMessage("Servidor indisponível, favor verifique sua conexão com internet!!");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (progress != null) {
                    progress.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });

        String url = "https://www.empresa.example/";

        Bundle bundle = getIntent().getExtras();

        // Without extras, the default address loads with no query parameters.
        if (bundle != null) {

            // A "URL" extra replaces the default address. It is removed so the loop below does not
            // append it as a parameter.
            if(bundle.containsKey("URL")) {
                url = bundle.getString("URL");
                bundle.remove("URL");
            }

            if (!url.contains("?")) {
                url += "?";
            }
            url += String.format("token=%s&codmaxima=%s&codwinthor=%s&versao=19",
                    App.getTokenFirebase(), App.getUsuario().getId(), App.getUsuario().getRcaId());
            for (String key : bundle.keySet()) {
                // Keys and values are URI-encoded, and String.valueOf turns a null value into
                // "null". For example, key "a b" with value 3 appends "&a%20b=3".
                url += String.format("&%s=%s", Uri.encode(key), Uri.encode(String.valueOf(bundle.get(key))));

            }
        }
        if (!verro) {
            webView.loadUrl(url);
        }

    }

}
