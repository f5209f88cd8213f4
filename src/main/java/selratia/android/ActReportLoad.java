/*
 * Shows a report saved as numbered HTML pages under external storage in a zoomable WebView, with
 * first, previous, next and last buttons and a page counter. Each button handler keeps the current
 * zoom, then asks a page helper for a file URL. The helper moves the shared currentPage field,
 * queues a counter refresh on a Handler and builds the path from requestId and the page number. A
 * progress dialog covers each page load. Pressing back asks for confirmation before the screen
 * closes.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/** Tela para exibição de relatórios em HTML
 */
public class ActReportLoad extends Activity {

    /**
     * WebView onde as páginas do relatório são exibidas
     */
    private WebView webViewLoadReport;

    /**
     * Navigation buttons and the text field that shows the "current/total" page counter.
     */
    private Button btnAnterior, btnProximo, btnUltimo, btnPrimeiro;
	private EditText txtCurrentPage;

	/**
	 * currentPage starts at 1 and is changed only by the page helpers below. totalPaginas comes
	 * from the launching Intent.
	 */
	private int currentPage = 1, totalPaginas;

    private String requestId;

    /**
     * Resolved once, when the class loads. Each report lives in a subfolder named after its
     * request id.
     */
    public static final String SD_REPORT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Maxima Sistemas/PESales/Reports/";
	
    /** 
     * Called when the activity is first created. 
     * Reads the Intent extras and sets up the WebView
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_report);
        
        btnAnterior = (Button) findViewById(R.id.btnAnterior);
        btnProximo = (Button) findViewById(R.id.btnProximo);
        btnUltimo = (Button) findViewById(R.id.btnUltimo);
        btnPrimeiro = (Button) findViewById(R.id.btnPrimeiro);
        txtCurrentPage = (EditText) findViewById(R.id.txtCurrentPage);
        webViewLoadReport = (WebView) findViewById(R.id.webViewLoadReport);
        webViewLoadReport.getSettings().setBuiltInZoomControls(true);
       
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Stored as text because it is only ever joined into file paths. Bundle.getInt returns 0
        // when the key is absent.
        requestId = String.valueOf(extras.getInt("requestid"));
        totalPaginas = extras.getInt("totalpage");
        
        /**
         * Loading URL into WebView
         */
        webViewLoadReport.loadUrl(getFirstPage());
        
        WebViewClient webViewClient = new WebViewClient(){
        	// Holds only the dialog from the most recent onPageStarted, so onPageFinished can
        	// close it.
        	ProgressDialog prDialog;
        	
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Show a loading dialog while the page loads
                prDialog = ProgressDialog.show(ActReportLoad.this, null, "Carregando, aguarde um momento...");
                
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismiss the loading dialog after finish loading
                if (prDialog != null && prDialog.isShowing())
                	prDialog.dismiss();
            	
                // The dialog is closed before the superclass call. The isShowing check stops a
                // dialog that is already closed from being dismissed twice.
                super.onPageFinished(view, url);
            }
        };

        webViewLoadReport.setWebViewClient(webViewClient);
     
     // Go to the first page on click
        btnPrimeiro.setOnClickListener(new View.OnClickListener() {

     		@Override
     		public void onClick(View v) {
     			// getScale gives a factor such as 1.5, which becomes setInitialScale(150). The
     			// next page then opens at the zoom the user already chose instead of the default.
     			webViewLoadReport.setInitialScale((int) (100 * webViewLoadReport.getScale())); // To fit with current Scale  
     			webViewLoadReport.loadUrl(getFirstPage());
     		}
     	});

     // Next page on click
        btnProximo.setOnClickListener(new View.OnClickListener() {

     		@Override
     		public void onClick(View v) {
     			webViewLoadReport.setInitialScale((int) (100 * webViewLoadReport.getScale())); // To fit with current Scale     			
     			// On the last page getNextPage leaves currentPage unchanged. With 5 pages and
     			// currentPage 5, it reloads Report_<id>_5.html.
     			webViewLoadReport.loadUrl(getNextPage());
     		}
     	});

     // Go to the previous page on click
        btnAnterior.setOnClickListener(new View.OnClickListener() {

     		@Override
     		public void onClick(View v) {
     			webViewLoadReport.setInitialScale((int) (100 * webViewLoadReport.getScale())); // To fit with current Scale
     			// On page 1 getPreviousPage stays at 1, so this reloads the first page.
     			webViewLoadReport.loadUrl(getPreviousPage());
     		}
     	});

  // Go to last page on click
        btnUltimo.setOnClickListener(new View.OnClickListener() {

     		@Override
     		public void onClick(View v) {
     			webViewLoadReport.setInitialScale((int) (100 * webViewLoadReport.getScale())); // To fit with current Scale 
     			webViewLoadReport.loadUrl(getLastPage());
     		}
     	});
    }

    /**
     * sendEmptyMessage only queues a message. The counter text is set later on this Handler's
     * looper, using the currentPage value at that moment, for example "3/7".
     */
    Handler editTextCurrentPage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtCurrentPage.setText(currentPage + "/" + totalPaginas);
		}
	};

	/**
	 * Moves the counter to the last page and builds that page's URL from totalPaginas.
	 */
	private String getLastPage() {
		currentPage = totalPaginas;
		editTextCurrentPage.sendEmptyMessage(0);
		return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + totalPaginas + ".html";
	}
    
	private String getFirstPage() {
		currentPage = 1;
		editTextCurrentPage.sendEmptyMessage(0);
		return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_1.html";
	}

   private String getNextPage() {
		if(currentPage < totalPaginas){
			currentPage += 1;
		}
		
		editTextCurrentPage.sendEmptyMessage(0);
		return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + currentPage + ".html";
	}
   
   private String getPreviousPage() {
		if(currentPage > 1){
			currentPage -= 1;
		}
		editTextCurrentPage.sendEmptyMessage(0);
		return "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + currentPage + ".html";
	}
	 
   /**
    * When the number is rejected, currentPage and the counter stay unchanged and an empty string
    * is returned instead of a URL.
    */
   private String goToPage(int numberPage) {
		String webPage = "";
		
		if(numberPage < totalPaginas && numberPage >= 1){
			currentPage = numberPage;
			editTextCurrentPage.sendEmptyMessage(0);
			
			webPage = "file://" + SD_REPORT_PATH + requestId + "/Report_" + requestId + "_" + currentPage + ".html"; 
		}
		return webPage;
	}
    
	/**
	 * Because the dialog is not cancelable, the user must pick a button. "Não" has no listener, so
	 * it just closes the dialog and leaves the report open. "Sim" calls App.LimpaRelatoriosAntigos
	 * and then finishes the activity.
	 */
	private void FecharRelatorio() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Você deseja sair do relatório?");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton("Não", null);
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				App.LimpaRelatoriosAntigos();
				finish();
			}
		});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	
	
    /** 
     * Asks for confirmation before leaving the report
     */
    @Override
    public void onBackPressed() {
    	// super.onBackPressed is not called, so back never closes the screen directly. Closing
    	// happens only through the "Sim" button of the dialog.
    	FecharRelatorio();
    }
}
