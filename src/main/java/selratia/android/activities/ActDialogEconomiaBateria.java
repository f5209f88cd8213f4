/*
 * Warns over a light-gray background that low battery or battery-saving mode hurts GPS. Back or OK
 * closes the activity. Right after showing the dialog, it saves today's date (yyyy-MM-dd) in the
 * "PESalesPrefs" preferences under "DataShowDialog".
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.LocalDate;

import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActDialogEconomiaBateria extends MasterActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.LTGRAY));	
						
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
		
		alerta.setIcon(R.drawable.icone);
		// Both calls set the same icon slot, and this later one takes effect.
		alerta.setIconAttribute(android.R.attr.alertDialogIcon);
		alerta.setTitle("Atenção");			
		// Back dismisses the dialog and, like the OK button, finishes the activity.
		alerta.setCancelable(true);			
		alerta.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		String msg = "O celular está com a bateria abaixo de 15% ou está com o modo 'Economia de Bateria' ativo, se for esse o caso, por favor desative o modo de economia pois o mesmo compromete a funcionamento do GPS";
				
		alerta.setMessage(msg);

		alerta.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{				
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		
		alerta.show();
		
		// Registra a data em que o aviso foi exibido
		SharedPreferences prefs = getSharedPreferences("PESalesPrefs", MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putString("DataShowDialog", LocalDate.now().toString());
	        // commit() writes synchronously, so the date is stored before onCreate returns.
	        editor.commit();
		
	}
}
