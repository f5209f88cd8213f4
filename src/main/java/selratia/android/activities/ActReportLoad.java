/*
 * Shows a report that is stored as one HTML file per page on external storage, one page at a time
 * in a WebView, with first, previous, next and last buttons. The page getters move the shared
 * currentPage counter within 1..totalPaginas, post a message so the handler refreshes the page
 * indicator, and build the file URL of that page. The WebView client shows a progress dialog while
 * each page loads. Pressing back asks for confirmation before it calls App.LimpaRelatoriosAntigos
 * and closes the activity.
 */
package selratia.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActReportLoad extends MasterActivity {
    /**
     * Evaluated once when the class loads: when App.isApi33() is true the app-specific Documents
     * directory is used, otherwise the root of external storage, and both get the same subfolder;
     * the trailing slash lets the request id be appended directly.
     */
    public static final String SD_REPORT_PATH = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"" : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Maxima Sistemas/PESales/Reports/";
    public WebView webViewLoadReport;
    public String requestId;
    public int totalPaginas;
    public EditText txtCurrentPage;
    public int currentPage = 1;

    /**
     * Rebuilds the page indicator text, e.g. page 3 of 10 gives "3/10"; the page getters post an
     * empty message here instead of setting the text themselves.
     */
    public Handler editTextCurrentPage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            txtCurrentPage.setText(currentPage + "/" + totalPaginas);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_report);

        Button btnPreviousPage, btnNextPage, btnLastPage, btnFirstPage;

        btnPreviousPage = (Button) findViewById(R.id.btnAnteriorReport);
        btnNextPage = (Button) findViewById(R.id.btnProximaPaginaReport);
        btnLastPage = (Button) findViewById(R.id.btnUltimaPaginaReport);
        btnFirstPage = (Button) findViewById(R.id.btnPrimeiraPaginaReport);
        txtCurrentPage = (EditText) findViewById(R.id.txtAtualPagina);
        webViewLoadReport = (WebView) findViewById(R.id.webViewLoadReport);
        webViewLoadReport.getSettings().setBuiltInZoomControls(true);
        Bundle extras = getIntent().getExtras();
        // The extras must be present; a missing "requestid" or "totalpage" key reads as 0.
        requestId = String.valueOf(extras.getInt("requestid"));
        totalPaginas = extras.getInt("totalpage");

        webViewLoadReport.loadUrl(getFirstPage());
        webViewLoadReport.getSettings().setAllowFileAccess(true);

        webViewLoadReport.setWebViewClient(new WebViewClient() {

            // Holds the dialog shown by the latest onPageStarted, so onPageFinished dismisses that
            // one.
            public ProgressDialog prDialog;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                prDialog = ProgressDialog.show(ActReportLoad.this, null, "Carregando, aguarde um momento...");

                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {

                if (prDialog != null && prDialog.isShowing()) {
                    prDialog.dismiss();
                }

                super.onPageFinished(view, url);
            }
        });

        // Each navigation keeps the current zoom level for the next page
        btnFirstPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Converts the current scale factor to a percentage (1.5 becomes 150) so the next
                // page opens at the same zoom.
                webViewLoadReport.setInitialScale((int)(webViewLoadReport.getScale() * 100));
                webViewLoadReport.loadUrl(getFirstPage());
            }
        });

        btnNextPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webViewLoadReport.setInitialScale((int)(webViewLoadReport.getScale() * 100));
                webViewLoadReport.loadUrl(getNextPage());
            }
        });

        btnPreviousPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webViewLoadReport.setInitialScale((int)(webViewLoadReport.getScale() * 100));
                webViewLoadReport.loadUrl(getPreviousPage());
            }
        });

        btnLastPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webViewLoadReport.setInitialScale((int)(webViewLoadReport.getScale() * 100));
                webViewLoadReport.loadUrl(getLastPage());
            }
        });
    }

    public final String getLastPage() {
        currentPage = totalPaginas;
        editTextCurrentPage.sendEmptyMessage(0);

        return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + totalPaginas + ".html";
    }

    public final String getFirstPage() {
        currentPage = 1;
        editTextCurrentPage.sendEmptyMessage(0);

        return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_1.html";
    }

    /**
     * Stops at totalPaginas, so on the last page this returns the same page's URL again; with
     * totalPaginas 0 the counter stays at 1.
     */
    public final String getNextPage() {

        if (currentPage < totalPaginas) {
            currentPage = currentPage + 1;

        }

        editTextCurrentPage.sendEmptyMessage(0);

        return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + currentPage + ".html";
    }

    /**
     * Stops at 1, so on the first page this reloads page 1.
     */
    public final String getPreviousPage() {

        if (currentPage > 1) {
            currentPage = currentPage - 1;
        }

        editTextCurrentPage.sendEmptyMessage(0);

        return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + currentPage + ".html";
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it; "Não" only closes the dialog,
     * while "Sim" calls App.LimpaRelatoriosAntigos and then finishes the activity.
     */
    public final void FecharRelatorio() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage("Você deseja sair do relatório?");
        ad.setCancelable(false);
        ad.setIconAttribute(android.R.attr.alertDialogIcon);
        ad.setNegativeButton("Não", null);
        ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                App.LimpaRelatoriosAntigos();
                ActReportLoad.this.finish();
            }
        });
        ad.create().show();
    }

    /**
     * Back goes through the confirmation dialog instead of closing the report at once.
     */
    @Override
    public void onBackPressed() {
        FecharRelatorio();
    }
}
