/*
 * Records a no-sale justification visit for one client. onCreate reads the client code, commitment
 * code, start time and atualizacaoCadastro flag from the intent. It then loads the visit reasons
 * and a new visit on a worker thread and fills the form on the UI thread. Saving runs a re-entrant
 * chain in SalvarJustificativaValidacao: it fills the visit once, attaches the current location,
 * asks about overwriting an earlier justification, and may ask whether to update the client's GPS.
 * SalvarJustificativa then persists the visit, may offer a checkout, and finalizar closes the
 * screen with a result code.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.MotivoVisita;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Visita;
import selratia.android.R;
import selratia.android.utilities.AlertRegistrarCoordenadas;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.UtilitiesManipulacaoPedido;

public class ActClientesJustificaNaoCompra extends MasterActivity implements View.OnClickListener
{
	/**
	 * Set from the CODCLI extra, and used both to create the visit and for the check-in and
	 * checkout calls.
	 */
	public int vCodigoCliente;
	public Date vDataIncio;
	public Visita oVisita;
	public List<MotivoVisita> oMotivosVisita;
	public TextView txtCliente;
	public TextView txtDataHora;
	public EditText txtObservacoes;
	public Spinner spinnerMotivo;
	/**
	 * This is true only when the GPS_TRACKING_ENABLED setting is "S", and it gates the GPS-update
	 * question.
	 */
	public boolean vGPSEnable = false;
	public boolean atualizacaoCadastro;
	/**
	 * These flags let SalvarJustificativaValidacao call itself again from dialog buttons without
	 * repeating a step. OBJ_POPULATED skips refilling the visit, VISITA_EXISTENTE_VALIDATED skips
	 * the existing-visit check, and CONFIRM_UPDATE_GPS_VALIDATED skips the GPS question.
	 */
	public boolean VISITA_EXISTENTE_VALIDATED = false;
	public boolean CONFIRM_UPDATE_GPS_VALIDATED = false;
	public boolean OBJ_POPULATED = false;
	public Toolbar toolbar;
	/**
	 * This stays null unless the intent carries a CODCOMPROMISSO extra. It is copied onto the
	 * visit when saving.
	 */
	public String codcompromisso = null;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState,this);
		
		setContentView(R.layout.clientes_justifica_nao_compra);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		txtCliente  = findViewById(R.id.txtCliente);
		txtDataHora  = findViewById(R.id.txtDataHora);
		txtObservacoes  = findViewById(R.id.txtObservacoes);
		spinnerMotivo  = findViewById(R.id.spinnerMotivo);

		Button btnSalvar = findViewById(R.id.btnSalvar);
		Button btnCancelar = findViewById(R.id.btnCancelar);

		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);

        String valorConfiguracao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N");
        vGPSEnable  = valorConfiguracao.equals("S");
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			vCodigoCliente = extras.getInt("CODCLI");
			codcompromisso = extras.getString("CODCOMPROMISSO");
			// When true, both cancel and finish return -10 instead of the usual result code.
			atualizacaoCadastro = getIntent().getBooleanExtra("atualizacaoCadastro", false);

			// getLong returns 0 when DTINICIO is missing. 0 is treated as not given, so the start
			// becomes the current time.
			long ulongtime = extras.getLong("DTINICIO");

			if (ulongtime != 0) {
				//caso a data de início tenha sido informada, mantém essa data
				vDataIncio = new Date(ulongtime);
			}else{
				vDataIncio = new Date();
			}

		}
		
		// The progress dialog stays up until the worker thread's UI callback dismisses it.
		App.ProgressDialogShow(this,getString(R.string.pleasewait));
				
		// Database reads run off the UI thread. oMotivosVisita and oVisita are assigned here, and
		// UpdateUI, which reads them, is posted to the UI thread only after both are set.
		Thread t = new Thread()
		{
	        public void run()
	        {
	        	RoteiroVisitas roteiroVisitas = new RoteiroVisitas();
	        	oMotivosVisita = roteiroVisitas.ListarMotivosVisita();
	        	
	        	oVisita = roteiroVisitas.NovaVisita(vCodigoCliente,App.getUsuario());
	        	
	        	roteiroVisitas.Dispose();
	        	
	            runOnUiThread(new Runnable()
                {
	            	@Override
                    public void run()
                    {
	            		UpdateUI();
	            		App.ProgressDialogDismiss(ActClientesJustificaNaoCompra.this);
                    }
	            });
	        }
	    };
	    t.start();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btnSalvar:
			SalvarJustificativaValidacao();
			break;
			
		case R.id.btnCancelar:
			CancelarJustificativa();
			break;
		}
	}

	@Override
	public void onBackPressed()
    {
		// The back key goes through the same confirmation as the Cancel button.
		CancelarJustificativa();
	}

    /**
     * Cancelling needs confirmation. "Sim" finishes with -10 when the screen was opened for a
     * registration update, otherwise with 0, the value of RESULT_CANCELED. "Não" only closes the
     * dialog.
     */
    public final void CancelarJustificativa()
    {
        //Exibe alerta de confirmação
        AlertDialog.Builder dlg = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
        dlg.setIconAttribute(android.R.attr.alertDialogIcon);
        dlg.setTitle("Confirmação");
        dlg.setMessage("Deseja cancelar a justificativa de não venda?");
        dlg.setNegativeButton("Não", null);
        dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (atualizacaoCadastro)
                {
                    setResult(-10);
                } else
                    setResult(0);

                finish();
            }
        });
        dlg.show();
    }

	public final void SalvarJustificativaValidacao()
	{
		// Position 0 of the spinner is treated as no reason chosen, so the save stops with a
		// warning.
		if (spinnerMotivo.getSelectedItemPosition() == 0)
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
			dlg.setIconAttribute(android.R.attr.alertDialogIcon);
	        dlg.setTitle(getString(R.string.atencao));
	        dlg.setMessage("Informe o motivo da visita.");
	        dlg.setNeutralButton("OK", null);
	        dlg.create().show();
		}
		else
		{

            // The visit is filled, and the location saved, only on the first pass; re-entries
            // triggered by dialog buttons reuse it. The end time is therefore taken at that first
            // pass.
            if (!OBJ_POPULATED)
			{
				OBJ_POPULATED = true;

				oVisita.setDtInicio(vDataIncio);
				oVisita.setDtTermino(new Date());
				oVisita.setAssunto(txtObservacoes.getText().toString());
				// The cast relies on the spinner holding MotivoVisita items, as set up by
				// UpdateUI.
				oVisita.setCodmotivo(((MotivoVisita) spinnerMotivo.getSelectedItem()).getCodigo());
				oVisita.setCodcompromisso(codcompromisso);

				//obtém a localização atual e a associa à justificativa
				GeoLocation geoLocalizacaoAtual = App.getGeoLocalizacaoAtual();
				// When a current location exists, it is tagged with the client, the reason and the
				// type "Justificativa", linked to the visit and stored. With no location, the
				// visit is saved without one.
				if (geoLocalizacaoAtual != null)
				{
					GeoLocations geoLocations = new GeoLocations();

					geoLocalizacaoAtual.setCodcli(oVisita.getCliente().getCodigo());
					geoLocalizacaoAtual.setCodjustificativa(oVisita.getCodmotivo());
					geoLocalizacaoAtual.setTipo("Justificativa");
					oVisita.setGeolocalizacao(geoLocalizacaoAtual);

					//salva Geolocalização na base de dados para posterior envio
					geoLocations.SalvarGeoLocalizacao(geoLocalizacaoAtual);
				}
			}

			//Verifica se existe uma justificativa de visita já salva anteriormente para o cliente
			final RoteiroVisitas roteiroVisitas = new RoteiroVisitas();
			// Once the flag is set, the database check is skipped. Example: the first Save finds
			// an earlier visit and shows this dialog. "Sim" re-enters with the flag set and moves
			// on to the GPS step. "Não" clears both flags, so the next Save refills the visit and
			// asks again.
			if (!VISITA_EXISTENTE_VALIDATED && roteiroVisitas.VerificarVisitaExistente(oVisita.getCliente().getCodigo()))
			{
				VISITA_EXISTENTE_VALIDATED = true;
				AlertDialog.Builder dlg = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
				dlg.setIconAttribute(android.R.attr.alertDialogIcon);
				dlg.setTitle("Confirmação");
				dlg.setMessage("Deseja atualizar a justificativa de não venda cadastrada anteriormente?");
				// The dialog cannot be dismissed, so the user must pick a button and the flags
				// always end in a defined state.
				dlg.setCancelable(false);
				dlg.setNegativeButton("Não", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						OBJ_POPULATED = false;
						VISITA_EXISTENTE_VALIDATED = false;
				}
				});
				dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SalvarJustificativaValidacao();
					}
				});
				dlg.create().show();
			}
			else
			{
				// The GPS question is considered only when the user lacks the access checked by
				// CheckIfAccessIsGranted(200,38), GPS tracking is on and the question has not been
				// asked yet. Otherwise the visit is saved directly.
				if(!App.getUsuario().CheckIfAccessIsGranted(200,38) && vGPSEnable && !CONFIRM_UPDATE_GPS_VALIDATED)
				{
					String valor = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE", "N");
					// Even then, the CONFIRMA_ATUALIZACAO_COORDENADA_CLIENTE setting must be "S";
					// any other value saves right away.
					if (valor.equals("S"))
					{
						// The flag is set before the dialog is shown, so the re-entry from either
						// button skips this question and reaches SalvarJustificativa.
						CONFIRM_UPDATE_GPS_VALIDATED = true;

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setCancelable(false);
						builder.setMessage("Deseja atualizar as informações de GPS do cliente?")
								.setCancelable(false)
								.setIconAttribute(android.R.attr.alertDialogIcon)
								.setNegativeButton("Não Atualizar", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										//garante que o updateLocationConfirmed não esteja comprometido
										if (oVisita.getGeolocalizacao() != null) {
											oVisita.getGeolocalizacao().setUpdateLocationConfirmed(false);
										}
										SalvarJustificativaValidacao();
									}
								})
								.setPositiveButton("Atualizar", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										if (oVisita.getGeolocalizacao() != null) {
											oVisita.getGeolocalizacao().setUpdateLocationConfirmed(true);
										}
										// "Atualizar" also passes the current location for this
										// client to AlertRegistrarCoordenadas before re-entering
										// the save.
										AlertRegistrarCoordenadas.RegistrarCoordenadas(vCodigoCliente, App.getGeoLocalizacaoAtual(), ActClientesJustificaNaoCompra.this);
										SalvarJustificativaValidacao();
									}
								})
								.setTitle("Confirmação");
						AlertDialog alert = builder.create();
						alert.show();
					}else{
						SalvarJustificativa();
					}

				}else{
					SalvarJustificativa();
				}
			}
			// Dialogs do not block, so this runs right after a dialog is shown, and each re-entry
			// builds its own RoteiroVisitas.
			roteiroVisitas.Dispose();
		}
	}

    public final void SalvarJustificativa()
    {
        //Grava a visita no banco
        RoteiroVisitas roteiroVisitas = new RoteiroVisitas();

        oVisita.setDtInicio(vDataIncio);
        // The visit is saved first. It is then exposed through App only while coordinates are
        // captured under "NOVA_VISITA", and cleared right after.
        roteiroVisitas.SalvarVisita(oVisita);
        roteiroVisitas.Dispose();

        //Guarda uma cópia da visita no App
        App.setVisita(oVisita);
        //Captura as coordenadas
        App.capturarCoordenadasGeoTecnomix("NOVA_VISITA");
        //Depois de capturadas as coordenadas, zera a visita no App
        App.setVisita(null);

        AlertDialog.Builder dlg = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
        dlg.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
        dlg.setTitle("Confirmação");
        dlg.setMessage("Justificativa Salva com Sucesso!");
        dlg.setCancelable(false);
        // The checkout offer is decided only after the user acknowledges the success message.
        dlg.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                boolean utilizaCheckin = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false);

                GeoLocations geoLocations = new GeoLocations();
                // posicionou is the negation of ConsultarCheckin. So the checkout question appears
                // only when UTILIZA_CHECKIN_CHECKOUT is on and ConsultarCheckin returns true for
                // this client; otherwise the screen closes.
                boolean posicionou = !geoLocations.ConsultarCheckin(ActClientesJustificaNaoCompra.this.vCodigoCliente);
                geoLocations.Dispose();

                if (utilizaCheckin && !posicionou)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
                    builder.setCancelable(false);
                    builder.setMessage("Deseja gravar o checkout deste cliente agora?")
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setNeutralButton("Sim", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    String message;
                                    try
                                    {
                                        // A non-null message blocks the automatic checkout and is
                                        // shown to the user instead. An exception here counts as
                                        // null, so the checkout is still tried.
                                        message = UtilitiesManipulacaoPedido.isEfetuaCheckinCheckOut(ActClientesJustificaNaoCompra.this.vCodigoCliente);
                                    } catch (Exception e1)
                                    {
                                        //em caso de falha na verificação, segue com o checkout
                                        e1.printStackTrace();
                                        message = null;
                                    }

                                    try
                                    {
                                        // Both the success branch and the message branch return,
                                        // so only an exception from this block falls through to
                                        // the error dialog below.
                                        if (message == null)
                                        {
                                            UtilitiesManipulacaoPedido.EfetuarCheckinCheckout(ActClientesJustificaNaoCompra.this.vCodigoCliente, "Checkout");

                                            finalizar();

                                            return;
                                        } else
                                        {
                                            AlertDialog.Builder builderMensagem = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
                                            builderMensagem.setCancelable(false);
                                            builderMensagem.setMessage(message)
                                                    .setCancelable(false)
                                                    .setIconAttribute(android.R.attr.alertDialogIcon)
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            finalizar();
                                                        }
                                                    });
                                            AlertDialog alert = builderMensagem.create();
                                            alert.show();
                                            return;
                                        }

                                    } catch (Exception e2)
                                    {
                                        //a falha é informada ao usuário abaixo
                                    }

                                    //erro
                                    Log.e("PESALES", "Erro ao gravar Checkout");
                                    // Every path ends in finalizar, either directly or from the OK
                                    // button of this error dialog.
                                    AlertDialog.Builder builderErro = new AlertDialog.Builder(ActClientesJustificaNaoCompra.this);
                                    builderErro.setCancelable(false);
                                    builderErro.setMessage("Não foi possível efetuar o checkout. Favor fazer o checkout manualmente.")
                                            .setCancelable(false)
                                            .setIconAttribute(android.R.attr.alertDialogIcon)
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    finalizar();
                                                }
                                            });
                                    AlertDialog alert = builderErro.create();
                                    alert.show();
                                }
                            });
                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Declining the checkout still closes the screen with the normal
                            // result.
                            finalizar();
                        }
                    });

                    builder.create().show();
                } else
                {
                    finalizar();
                }
            }
        });
        dlg.create().show();
    }

    public void finalizar()
	{
		//limpa a confirmação de atualização da localização atual
		GeoLocation geoLocalizacaoAtual = App.getGeoLocalizacaoAtual();
		// The confirmation on the current location is reset to null, leaving neither a true nor a
		// false answer on it.
		if (geoLocalizacaoAtual != null)
			geoLocalizacaoAtual.setUpdateLocationConfirmed(null);

		// The screen returns -10 when it was opened with atualizacaoCadastro, otherwise RESULT_OK
		// (-1).
		if (atualizacaoCadastro)
		{
			setResult(-10);
		}
		else
        	setResult(RESULT_OK);

		finish();
	}
    
    /*
     * METODOS AUXILIARIOS
     */
    
    public final void UpdateUI()
    {
    	// This must run on the UI thread, after the worker has set oMotivosVisita and oVisita.
    	ArrayAdapter<MotivoVisita> adpMotivo = new ArrayAdapter<>(ActClientesJustificaNaoCompra.this, android.R.layout.simple_spinner_item, oMotivosVisita);
		adpMotivo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
    	spinnerMotivo.setPrompt("Selecione o motivo");
		spinnerMotivo.setAdapter(adpMotivo);
		
    	// %,d groups digits by the default locale. For example, code 12345 with name X shows as
    	// "12,345 - X" in an English locale.
    	txtCliente.setText(String.format("%,d - %s", oVisita.getCliente().getCodigo(), oVisita.getCliente().getNome()));
    	// This shows the start time held by the visit from NovaVisita, not vDataIncio, which is
    	// applied only when saving.
    	txtDataHora.setText(App.dtFormatLongMedium.format(oVisita.getDtInicio()));
    	
    	if(oVisita.getAssunto() != null)
    	{
    		txtObservacoes.setText(oVisita.getAssunto());
    	}
    	
    	// The first reason whose code equals the visit's reason is preselected. With no match, the
    	// spinner keeps its default position, which fails validation at save.
    	for (int i = 0; i < spinnerMotivo.getCount(); i++)
    	{
			if(oVisita.getCodmotivo() == ((MotivoVisita)spinnerMotivo.getItemAtPosition(i)).getCodigo())
			{
				spinnerMotivo.setSelection(i, true);
				break;
			}
		}
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// This stores App-held data in the bundle that onCreate later hands to
		// App.restoreInstanceData.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}
}
