/*
 * Records why a visit to a client ended without a sale, then saves it as a visit with a reason,
 * notes, end time and location. onCreate takes the client code from the intent extras and loads
 * the reason list and a new visit on a background thread. UpdateUI then fills the screen on the UI
 * thread. Saving runs through SalvarJustificativaValidacao, which dialog buttons call again. Three
 * flags record which confirmation steps have already run, so each call moves on to the next step
 * until SalvarJustificativa stores the visit. Cancel and back both ask first and end with
 * RESULT_CANCELED.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.MotivoVisita;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Visita;

public class ActClientesJustificaNaoCompra extends Activity implements View.OnClickListener
{
	/**
	 * Set once the "update the earlier justification" question has been shown. Answering "Não"
	 * clears it together with OBJ_POPULATED, so the next save asks again.
	 */
	private boolean VISITA_EXISTENTE_VALIDATED = false;	
	/**
	 * Set once the GPS question has been shown and never cleared here, so later save attempts in
	 * this activity skip that question.
	 */
	private boolean CONFIRM_UPDATE_GPS_VALIDATED = false;
	/**
	 * Guards copying the form into oVisita, so calls coming back from dialog buttons keep the
	 * values captured on the first press of Salvar.
	 */
	private boolean OBJ_POPULATED = false;
	/**
	 * Read in onCreate from GPS_TRACKING_ENABLED. Only "S" enables it, and the default is "N".
	 */
	boolean vGPSEnable = false; //Define se o GPS está habilitado
	
	private TextView txtCliente;
	private TextView txtDataHora;
	private EditText txtObservacoes;
	private Spinner spinnerMotivo;
	
	private Button btnSalvar;
	private Button btnCancelar;

	/**
	 * Stays 0 when the intent carries no extras, and NovaVisita is then called with 0.
	 */
	private int               vCodigoCliente;
	
	private List<MotivoVisita>           oMotivosVisita;
	private Visita               oVisita;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.clientes_justifica_nao_compra);
		
		txtCliente = (TextView) findViewById(R.id.txtCliente);
		txtDataHora = (TextView) findViewById(R.id.txtDataHora);
		txtObservacoes = (EditText) findViewById(R.id.txtObservacao);
		spinnerMotivo = (Spinner) findViewById(R.id.spinnerMotivos);
		btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
				
		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		
		vGPSEnable = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S");
		
		Bundle extras = getIntent().getExtras();

		if(extras != null)
		{
			vCodigoCliente =  extras.getInt("CODCLI");
		}
		
		// The dialog is dismissed only after UpdateUI has run on the UI thread.
		App.ProgressDialogShow(this, getString(R.string.pleasewait));
		
		Thread t = new Thread()
		{
			public void run()
			{
				// Database work runs off the UI thread, and the business object is disposed before
				// switching back.
				RoteiroVisitas oVisitasBLL = new RoteiroVisitas();
				oMotivosVisita = oVisitasBLL.ListarMotivosVisita();

				oVisita = oVisitasBLL.NovaVisita(vCodigoCliente, App.getUsuario());
				oVisitasBLL.Dispose();

				// Views may only be touched on the UI thread, hence runOnUiThread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						UpdateUI();
						App.ProgressDialogDimiss(ActClientesJustificaNaoCompra.this);
					}
				});
			}
		};

		t.start();
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnSalvar:
				SalvarJustificativaValidacao();
				break;
				
			case R.id.btnCancelar:
				CancelarJustificativa();
				break;
		}
	}
	
	/**
	 * Back uses the same confirmation as Cancelar, so leaving without saving always asks first.
	 */
	@Override
	public void onBackPressed()
	{
		CancelarJustificativa();
	}

	private void CancelarJustificativa()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle("Confirmação");
		dialog.setMessage("Deseja cancelar a justificativa de não venda?");
		dialog.setNegativeButton("Não", null);
		dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		dialog.show();
	}
	
	private void SalvarJustificativaValidacao()
	{
		// Position 0 counts as "no reason chosen", so the first entry of the reason list is never
		// accepted.
		if (spinnerMotivo.getSelectedItemPosition() == 0)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage("Informe o motivo da visita.");
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
		}
		else
		{
			if (!OBJ_POPULATED)
			{
				OBJ_POPULATED = true;
				
				oVisita.setDtTermino(new Date());
				oVisita.setAssunto(txtObservacoes.getText().toString());
				oVisita.setCodmotivo(((MotivoVisita) spinnerMotivo.getSelectedItem()).getCodigo());
				oVisita.setGeolocalizacao(App.getGeoLocalizacaoAtual());
			}
			
			RoteiroVisitas oRoteiroVisitasBLL = new RoteiroVisitas();
			
			// Thanks to short-circuit evaluation, the existing-visit lookup runs only while the
			// flag is false. If a visit exists, "Sim" calls this method again; the flag then skips
			// this branch and flow reaches the GPS step. With every step enabled, one save goes
			// Salvar, update question, Sim, GPS question, Atualizar, and only then
			// SalvarJustificativa.
			if (!VISITA_EXISTENTE_VALIDATED && oRoteiroVisitasBLL.VerificarVisitaExistente(oVisita.getCliente().getCodigo()))
			{
				VISITA_EXISTENTE_VALIDATED = true;
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Confirmação");
				dialog.setMessage("Deseja atualizar a justificativa de não venda cadastrada anteriormente?");
				dialog.setCancelable(false);
				dialog.setNegativeButton("Não", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						VISITA_EXISTENTE_VALIDATED = OBJ_POPULATED = false;
					}
				});
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SalvarJustificativaValidacao();
					}
				});

				dialog.create().show();			
			}
			else
				if (vGPSEnable && !CONFIRM_UPDATE_GPS_VALIDATED && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE", "N").equals("S"))
				{
					// Asked only when tracking is enabled and
					// CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE is "S". Either answer records the
					// choice on the visit's geolocation when there is one, then calls this method
					// again, which now reaches SalvarJustificativa.
					CONFIRM_UPDATE_GPS_VALIDATED = true;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage("Deseja atualizar as informações de GPS do cliente?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
					       .setNegativeButton("Não Atualizar", new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id)
					           {
					        	   if (oVisita.getGeolocalizacao() != null)
					        		   oVisita.getGeolocalizacao().setUpdateLocationConfirmed(false);
					        	   
					        	   SalvarJustificativaValidacao();
					           }
					       })
					       .setPositiveButton("Atualizar", new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id)
					           {
					        	   if (oVisita.getGeolocalizacao() != null)
					        		   oVisita.getGeolocalizacao().setUpdateLocationConfirmed(true);
					        	   
					        	   SalvarJustificativaValidacao();
					           }
					       })
					       .setTitle("Confirmação");
					
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
					SalvarJustificativa();

			// Dialogs are not blocking, so this instance is disposed as soon as a dialog is shown.
			// The button callbacks work through new calls that create their own instance.
			oRoteiroVisitasBLL.Dispose();
		}
	}
	
	private void SalvarJustificativa()
	{
		RoteiroVisitas oRoteiroVisitasBLL = new RoteiroVisitas();
		// The confirmation dialog is built only after SalvarVisita returns.
		oRoteiroVisitasBLL.SalvarVisita(oVisita);
		oRoteiroVisitasBLL.Dispose();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle("Confirmação");
		dialog.setMessage("Justificativa Salva com Sucesso!");
		dialog.setCancelable(false);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Clears the confirmation on the shared current location to null, so the GPS
				// answer given here does not carry over to the next visit.
				if (App.getGeoLocalizacaoAtual() != null)
					App.getGeoLocalizacaoAtual().setUpdateLocationConfirmed(null);
				
				setResult(RESULT_OK);
				finish();
			}
		});

		dialog.create().show();
	}

	private void UpdateUI()
	{
		ArrayAdapter<MotivoVisita> spinnerArrayAdapterMotivos = new ArrayAdapter<MotivoVisita>(this, android.R.layout.simple_spinner_item, oMotivosVisita);
		spinnerArrayAdapterMotivos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerMotivo.setPrompt("Selecione o motivo");
		spinnerMotivo.setAdapter(spinnerArrayAdapterMotivos);

		// "%,d" adds the locale's grouping separators, so code 12345 shows as "12,345" in an
		// English locale.
		txtCliente.setText(String.format("%,d - %s", oVisita.getCliente().getCodigo(), oVisita.getCliente().getNome()));
		txtDataHora.setText(App.dtFormatLongMedium.format(oVisita.getDtInicio()));
		
		// Notes are prefilled only when the new visit already has a subject.
		if (oVisita.getAssunto() != null)
			txtObservacoes.setText(oVisita.getAssunto());

		// Preselects the entry whose code matches the visit's reason. If nothing matches, the
		// spinner stays at position 0, which validation rejects.
		for (int i = 0; i < spinnerMotivo.getCount(); i++)
			if (oVisita.getCodmotivo() == ((MotivoVisita) spinnerMotivo.getItemAtPosition(i)).getCodigo())
			{
				spinnerMotivo.setSelection(i, true);
				break;
			}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
}
