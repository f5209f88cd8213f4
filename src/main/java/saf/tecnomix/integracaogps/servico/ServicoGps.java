package saf.tecnomix.integracaogps.servico;

import android.content.Context;
import android.util.Log;

import selratia.android.App;
import selratia.android.Entity.GeoLocation;

import saf.tecnomix.receptores.RegistrarEvento;

public class ServicoGps {
	// Construtor
	public ServicoGps(Context context) {
		// Stores the application context, so this object can outlive an Activity without holding
		// on to it.
		this.context = context.getApplicationContext();
	}

	public static final String TAG = "SAF " + ServicoGps.class.getSimpleName();
	public Context context;	
	public RegistrarEvento integracao;
	public int opcao;
	public String URL;
	public RegistroEvento registroEvento;
	public String[] chaves,valores;	
	public double latitude,longitude;

	/**
	 * Refreshes latitude and longitude from the current location, then runs the action chosen by
	 * opcao. Any value other than 1, 2 or 3 (such as -1 from capturarCoordenada) runs only the
	 * coordinate refresh.
	 */
	public void acao(){
		try {
			integracao = new RegistrarEvento(context);
			try {
				if (App.getUsaGeoLocalizacaoTecnomix()) {
					GeoLocation geoLocalizacao = App.getGeoLocalizacaoAtual();
					if (geoLocalizacao != null) {
						latitude = geoLocalizacao.getLatitude();
						longitude = geoLocalizacao.getLongitude();
					}
				}
			} catch (Exception ienmc) {
				Log.e(TAG, "Erro ao recuperar coordenada", ienmc);
			}
			switch (opcao) {
			case 1:
				try {
					App.getUsaGeoLocalizacaoTecnomix();
				} catch (Exception ienm) {
					Log.e(TAG, "Erro ao enviar evento GPS", ienm);
				}
				break;
			case 2:
				try {
					if (App.getUsaGeoLocalizacaoTecnomix()) {
						// registroEvento must have been set first; registrarEvento does this
						// before setting opcao to 2.
						integracao.registrarEvento(registroEvento.getTipoEvento(),
								registroEvento.getCodigoEvento(),
								registroEvento.getCodigoCliente(),
								String.valueOf(App.getUsuario().getRcaId()), registroEvento.getObservacao());
					}
				} catch (Exception ien) {
					Log.e(TAG, "Erro ao regitrar evento GPS", ien);
				}
				break;
			case 3:
				try {
					if (App.getUsaGeoLocalizacaoTecnomix()) {
						// Grava cada par chave/valor nas preferências compartilhadas
						for (int x = 0; x < chaves.length; x++) {
							String chave = chaves[x];
							String valor = valores[x];
							integracao.savarParametroShared(chave, valor);
						}
					}
				} catch (Exception ien) {
					Log.e(TAG, "Erro ao enviar evento GPS", ien);
				}
				break;
			default:
				break;
			}
		} catch (Exception ie) {
			Log.e(TAG, "onServiceConnected", ie);
		}
	}

	/**
	 * The flag is checked here and again inside acao. Any exception is silently discarded.
	 */
	public final void iniciarServico() {
		try {
			if (App.getUsaGeoLocalizacaoTecnomix()) {
				acao();
			}
		} catch (Exception e) {
		}
	}

	public void registrarEvento(RegistroEvento registroEvento) {
		this.registroEvento = registroEvento;
		opcao = 2;
		iniciarServico();
	}

	public void enviarEvento(String url) {
		URL = url;
		opcao = 1;
		iniciarServico();
	}

	public void capturarCoordenada() {
		opcao = -1;
		iniciarServico();
	}
}
