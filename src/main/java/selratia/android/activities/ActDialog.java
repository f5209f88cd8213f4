/*
 * A transparent host activity that chooses a dialog from the integer extra "TP". For 1 it shows a
 * lunch-start reminder. For 3 it restarts the app at the splash screen. For 2 it shows a
 * non-cancelable DialogJornada. The lunch reminder and the type-2 path both replace the shared
 * static ActMenu.jornada with a new dialog whose dismiss or cancel callback finishes this
 * activity. The static dialogExt keeps a second reminder from stacking on one that is still
 * showing.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Jornada.Periodos;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.dialogs.DialogJornada;
import selratia.android.utilities.MasterActivity;

public class ActDialog extends MasterActivity
{
	/**
	 * Written as 01, which Java reads as an octal literal with value 1. These three values are
	 * compared against the "TP" extra.
	 */
	public static int INICIARALMOCO = 01;
	public static int BLOQUEIO = 2;
	public static int EVENTO = 3;
	/**
	 * Static, so it outlives each instance. mostraDialogJornada checks it to detect a reminder
	 * that is still visible.
	 */
	public static AlertDialog dialogExt;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Color value 0 is fully transparent, so only the dialog is visible over whatever lies
		// beneath the activity.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));	
		
		Intent it = getIntent();
		// A missing extra gives 0, which matches no branch, so no dialog is shown.
		int tipo =  it.getIntExtra("TP", 0);
		
		if(tipo == INICIARALMOCO)
		{
			mostraDialogJornada(false);
		}
		else if(tipo == EVENTO)
		{
			String message = it.getStringExtra("evento_registrado");
			mostraDialogEvento(message);
		}
		else if(tipo == BLOQUEIO)
		{
			// With no user from Util.getUsuarioJornada nothing is shown.
			if(Util.getUsuarioJornada() != null)
			{		
				// Fecha a jornada que estiver aberta antes de exibir uma nova
				if(ActMenu.jornada != null && ActMenu.jornada.isShow())
				{
					// The same three-step teardown of the previous dialog is repeated in the
					// "Abrir Jornada" handler below.
					ActMenu.jornada.onDismiss(null);
					ActMenu.jornada.setOnDismissDialogJornada(null);
					ActMenu.jornada.dismiss();
				}
				
				// The new dialog is stored in the static ActMenu.jornada field, so the next
				// replacement finds and closes it.
				ActMenu.jornada = new DialogJornada();
				// This path is non-cancelable. The dialog opened from the reminder keeps the
				// default setting.
				ActMenu.jornada.setCancelable(false);
				ActMenu.jornada.setOnDismissDialogJornada(new DialogJornada.OnDimissDialogJornada(){

					@Override
					public void OnCalledDimissDialogJornada(DialogInterface dialog, boolean withError) 
					{
						// Only the dismiss and cancel callbacks close this host activity. The
						// other four callbacks do nothing.
						finish();
					}
					
					@Override
					public void OnCalledCancelDialogJornada(DialogInterface dialog, boolean withError) 
					{
						finish();
					}

					@Override
					public void naoUtilizaJornada(boolean withError) {
						
					}

					@Override
					public void foraDaJornada(boolean withError, boolean modo5, boolean bloqueiaJornada, boolean possuiPermissao) {
						
					}

					@Override
					public void inJornada(boolean carregandoMenu, boolean withError, boolean foraDaJornada) {
						
					}

					@Override
					public void isForcaJornada(boolean carregandoMenu) {
						
					}
				});
		
			
				ActMenu.jornada.show(getSupportFragmentManager(), "Dialog_Legenda");
			}
		}
	}

	
	/**
	 * Shows the lunch reminder, or finishes at once if an earlier reminder is still showing.
	 */
	public void mostraDialogJornada(boolean cancelable)
	{
		// Today's lunch period supplies the deadline quoted in the message.
		Periodos almoco = Util.getAlmocoHoje(App.getAppContext());
		
		if(dialogExt != null && dialogExt.isShowing())
		{
			finish();
		}
		else
		{
			AlertDialog.Builder alerta = new AlertDialog.Builder(this);
			alerta.setIcon(R.drawable.icone);
			alerta.setTitle(getString(R.string.atencao));
					
			alerta.setCancelable(cancelable);
			
			String horarioPermitido = almoco.HorarioSaida;
			// Prefers the tolerance when it is set. For example, HorarioSaida "12:00" with
			// ToleranciaEntrada "12:15" shows "12:15", while an empty or null tolerance shows
			// "12:00".
			horarioPermitido = Primitives.IsNullOrEmpty(almoco.ToleranciaEntrada) ? horarioPermitido : almoco.ToleranciaEntrada;
					
			String msg = "Você tem até as " + horarioPermitido + " horas para iniciar seu horário de almoço, caso contrário o sistema iniciará sozinho."; 
					
			alerta.setMessage(msg);	

			alerta.setPositiveButton("Abrir Jornada", new DialogInterface.OnClickListener() 
			{								
				public void onClick(DialogInterface dialog, int which) 
				{
					// Repeats the teardown and replacement from the type-2 branch, but without
					// setCancelable(false).
					if(Util.getUsuarioJornada() != null)
					{
						if(ActMenu.jornada != null && ActMenu.jornada.isShow())
						{
							ActMenu.jornada.onDismiss(null);
							ActMenu.jornada.setOnDismissDialogJornada(null);
							ActMenu.jornada.dismiss();
						}
						
						ActMenu.jornada = new DialogJornada();
						ActMenu.jornada.setOnDismissDialogJornada(new DialogJornada.OnDimissDialogJornada() {
			
							@Override
							public void OnCalledDimissDialogJornada(DialogInterface dialog, boolean withError) {
								finish();
							}
							
							@Override
							public void OnCalledCancelDialogJornada(DialogInterface dialog, boolean withError) {
								finish();
								
							}

							@Override
							public void naoUtilizaJornada(boolean withError) {
								
							}

							@Override
							public void foraDaJornada(boolean withError, boolean modo5, boolean bloqueiaJornada, boolean possuiPermissao) {
								
							}

							@Override
							public void inJornada(boolean carregandoMenu, boolean withError, boolean foraDaJornada) {
								
							}

							@Override
							public void isForcaJornada(boolean carregandoMenu) {
								
							}
						});
						
						ActMenu.jornada.show(getSupportFragmentManager(), "Dialog_Legenda");
					}
				}
			});

			alerta.setNegativeButton("Ignorar", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Ignoring only closes the host activity. The reminder reference stays in
					// dialogExt.
					finish();
				}
			});

			// show() both builds and displays the dialog. Keeping the result lets a later launch
			// see isShowing() and skip a duplicate.
			dialogExt = alerta.show();
		}		
	}
	
	
	/**
	 * Starts the splash screen with CLEAR_TOP and then ends the process with exit status 2.
	 */
	public void mostraDialogEvento(String mensagem)
	{
		Intent intentOpenApp = new Intent(getApplicationContext(), ActSplashScreen.class);
                intentOpenApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentOpenApp);
		
		// Terminates the whole process at once. The start request above is issued first so it
		// still reaches the system.
		System.exit(2);

	}

	@Override
	public void onResume() {
		super.onResume();
	}
		
}
