/*
 * Runnable posted to the UI thread when loading a budget fails. It closes the progress dialog on
 * the adapter's activity, then shows an alert titled with label_atencao and the exception's
 * message as its text. The alert's only button is OK, which has no listener and just closes it.
 */
package selratia.android.activities;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.R;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7$1 implements Runnable {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7 this$4;
    public final Exception val$ex;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7$1(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7 thread, Exception exception) {
        this.this$4 = thread;
        this.val$ex = exception;
    }

    @Override
    public void run() {
        // The progress dialog is closed first so it does not stay on screen under the alert.
        App.ProgressDialogDismiss(this.this$4.this$3.this$2.this$1.activity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.this$4.this$3.this$2.this$1.activity);
        dialog.setIconAttribute(16843605);
        dialog.setTitle(this.this$4.this$3.this$2.this$1.this$0.getString(R.string.label_atencao));
        // An exception without a message gives a null text here.
        dialog.setMessage(this.val$ex.getMessage());
        dialog.setNeutralButton("OK", null);
        dialog.create().show();
    }
}
