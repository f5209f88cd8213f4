/*
 * Builds standard AlertDialogs. One is a general dialog, posted to the UI thread, whose title,
 * message and two buttons are each optional. The other is a fixed yes/no prompt asking whether to
 * use an address found by postal code. Callers supply the button listeners, which receive the
 * click and decide what happens next.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import selratia.android.Entity.EnderecoLocalizado;
import selratia.android.R;

public class UtilAlertas {

    /**
     * Delegates with bloquear true, so the dialog cannot be dismissed with back or an outside tap.
     */
    public static void alertaBasicoUiThread(final Activity atividade, String titulo, String mensagem, int icone, String titleButtonOk, DialogInterface.OnClickListener listenerButtonOk, String titleButtonCancel, DialogInterface.OnClickListener listenerButtonCancel) {
        alertaBasicoUiThread(atividade, titulo, mensagem, icone, titleButtonOk, listenerButtonOk, titleButtonCancel, listenerButtonCancel, true);
    }

    /**
     * Can be called from any thread because building and showing happen inside runOnUiThread.
     * icone is a theme attribute id, such as android.R.attr.alertDialogIcon, not a drawable.
     */
    public static void alertaBasicoUiThread(final Activity atividade, final String titulo, final String mensagem, final int icone, final String titleButtonOk, final DialogInterface.OnClickListener listenerButtonOk, final String titleButtonCancel, final DialogInterface.OnClickListener listenerButtonCancel, final boolean bloquear) {
        atividade.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(atividade);
                builder.setCancelable(!bloquear);
                builder.setIconAttribute(icone);

                // Each part is added only when its text is non-null and non-empty, so passing null
                // or an empty string leaves out that title, message or button.
                if (titulo != null && !titulo.isEmpty())
                    builder.setTitle(titulo);

                if (mensagem != null && !mensagem.isEmpty())
                    builder.setMessage(mensagem);

                if (titleButtonOk != null && !titleButtonOk.isEmpty())
                    builder.setPositiveButton(titleButtonOk, listenerButtonOk);

                if (titleButtonCancel != null && !titleButtonCancel.isEmpty())
                    builder.setNegativeButton(titleButtonCancel, listenerButtonCancel);

                AlertDialog alerta = builder.create();
                alerta.show();
            }
        });
    }

    /**
     * Shows the dialog directly without switching threads, so call it on the UI thread. It is not
     * cancelable, so the user must answer Sim or Não. The address from toStringHtml is rendered as
     * HTML below the question.
     */
    public static void gerarAlertaUtilizar(EnderecoLocalizado enderecoLocalizado, Context context, DialogInterface.OnClickListener listenerButtonYes
        , DialogInterface.OnClickListener listenerButtonNo){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setIcon(R.drawable.ic_informacao)
                .setTitle("Endereço localizado via CEP")
                .setMessage(Html.fromHtml("Deseja utilizar os dados do endereço localizado?<br/>" + enderecoLocalizado.toStringHtml()))
                .setPositiveButton("Sim", listenerButtonYes)
                .setNegativeButton("Não", listenerButtonNo);
        builder.show();
    }
}
