/*
 * Asks over a light-gray background whether to enable GPS. "Sim" hands off to
 * App.sendGPSConfiguration with this activity and the value 50, then finishes. "Não" only
 * finishes.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActDialogGps extends MasterActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.LTGRAY));	
						
		AlertDialog.Builder alerta = new AlertDialog.Builder(this);
		
		alerta.setIcon(R.drawable.icone);
		alerta.setIconAttribute(android.R.attr.alertDialogIcon);
		alerta.setTitle("Atenção");			
		// Back cannot close this dialog, so one of the two buttons must be pressed.
		alerta.setCancelable(false);			
		String msg = "O GPS deve estar habilitado para iniciar o sistema. Deseja habilitar agora?";
				
		alerta.setMessage(msg);

		alerta.setNeutralButton("Não", new DialogInterface.OnClickListener()
		{				
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		
		alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener()
		{				
			public void onClick(DialogInterface dialog, int which)
			{
				// The activity is passed as context before finish() is called.
				App.sendGPSConfiguration(ActDialogGps.this, 50);
				finish();
			}
		});
		
		alerta.show();
		
		
	}
}
