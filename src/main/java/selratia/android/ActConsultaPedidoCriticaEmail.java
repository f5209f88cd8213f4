/*
 * Shows the e-mail text of a document. The document is chosen by the intent extras vTipoEmail and
 * vNumDocumento together with the current user's id. EmailsQueue.LoadCriticaDocumento returns the
 * text, and it is put into a single text view.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import selratia.android.BLL.EmailsQueue;

public class ActConsultaPedidoCriticaEmail extends Activity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 App.restoreInstanceData(savedInstanceState, this);
         setContentView(R.layout.consulta_pedido_criticas_email);
         
         TextView txtCriticaEmail = (TextView) findViewById(R.id.txtCriticaEmail);
         
         // getStringExtra returns null when the extra is missing, and getLongExtra falls back to
         // 0; both values go to the load call unchanged.
         String vTipoEmail = getIntent().getStringExtra("vTipoEmail");
         Long vNumDocumento = getIntent().getLongExtra("vNumDocumento", 0L);

         String oCriticaEmails;
         EmailsQueue oEmailsQueueBLL = new EmailsQueue();
         // The finally block disposes EmailsQueue even when the load throws; the exception then
         // leaves onCreate.
         try {
         oCriticaEmails = oEmailsQueueBLL.LoadCriticaDocumento(App.getUsuario().getId(),
					        						vNumDocumento,
					        						vTipoEmail);
         
         } finally {
        oEmailsQueueBLL.Dispose();
         }
         
		// The text is always assigned by this point, because a failed load leaves the method
		// before reaching this line.
		txtCriticaEmail.setText(oCriticaEmails);
         
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	
}
