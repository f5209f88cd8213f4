package saf.tecnomix.receptores;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Date;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.GeoLocation;

import saf.tecnomix.integracaogps.shared.ParametroShared;
import saf.tecnomix.negocio.NegocioCoordenada;
import saf.tecnomix.provider.ContentProviderEvento;
import saf.tecnomix.rest.EnviarEventoService;
import saf.tecnomix.rest.EventoGps;

public class TemporizadorEnvioEventosTecnoMix {

   public Context context;
   public ParametroShared parametroShared;
   public int tempoDisparo;
   public int tempoShared = 0;
   /**
    * The handler binds to the looper of the thread that initialises this class, so that thread
    * must have a Looper.
    */
   public static Handler handler = new Handler();

   /**
    * TEMPO_DISPARO is in minutes and defaults to "10". A non-numeric value throws
    * NumberFormatException. A post happens only when the value differs from the current one. The
    * first call always posts unless the stored value is 0.
    */
   public void inicia(Context c) {
       this.context = c;
       parametroShared = new ParametroShared(this.context);
       int tempo = Integer.valueOf(parametroShared.getParametro("TEMPO_DISPARO", "10"));
       if (tempoDisparo != tempo) {
           tempoDisparo = tempo;
           // The first send happens one minute after start, whatever tempoDisparo is.
           handler.postDelayed(runnable, 1 * 60 * 1000);
       }
   }

   // Envia os eventos e reagenda a si mesmo a cada tempoDisparo minutos
   public Runnable runnable = new Runnable() {
       @Override
       public void run() {
           enviarEventos();
           // enviarEventos only starts a thread, so the interval does not include send time. With
           // 10 minutes the delay is 600000 ms. The int product overflows above 35791 minutes.
           handler.postDelayed(runnable, tempoDisparo * 60 * 1000);
       }
   };

   /**
    * Requires inicia to have set parametroShared. Returns null if an exception happens before the
    * event is built.
    */
   public final EventoGps eventoAtual() {
       EventoGps eventoGps = null;
       try {
           NegocioCoordenada coordenadaN = new NegocioCoordenada();
           double latitude = 0;
           double longitude = 0;
           // A date of 0 when there is no location makes getCoordenadaValida zero both
           // coordinates.
           long dataPosicao = 0;
           GeoLocation geoLocalizacao = App.getGeoLocalizacaoAtual();
           if (geoLocalizacao != null) {
               latitude = geoLocalizacao.getLatitude();
               longitude = geoLocalizacao.getLongitude();
               dataPosicao = App.getGeoLocalizacaoAtual().getData().getTime();
           }
           latitude = coordenadaN.getCoordenadaValida(latitude, dataPosicao);
           longitude = coordenadaN.getCoordenadaValida(longitude,dataPosicao);
           eventoGps = new EventoGps();
           eventoGps.setCodigo(parametroShared.getParametro("CODIGO_RCA", "0"));
           eventoGps.setCodigoUsuario(parametroShared.getParametro("CODIGO_RCA", "0"));
           eventoGps.setDataEvento(new Date());
           eventoGps.setLatitude(latitude);
           eventoGps.setLongitude(longitude);
           eventoGps.setObservacao("Localizacao atual rca");
           eventoGps.setTipoEvento(13); // código do evento para informar localização atual rca
           eventoGps.setCodigoCliente(""); // sem código de cliente
           Log.e("TecService", String.format("POSICAO Lat %s   Long %s", latitude, longitude));
       } catch (Exception e) {
           Log.e("TecService", "ERRO AO ENVIAR INFORMA??O VIA WEB SERVICE", e);
       }
       return eventoGps;

   }

   public void enviarEventos() {
		// Executa em uma thread de background
		new Thread() {
			@Override
			public void run() {
				try {

					// Instanciando serviço de envio de eventos
					EnviarEventoService eventoService = new EnviarEventoService(
							new ContentProviderEvento(context));

					String mURLWebService = App.getUrlWebService();
					// Already-sent rows are purged before pending ones are loaded, so they are
					// never resent.
					eventoService.removerTodosEventosEnviados();
					List<EventoGps> listaEventosEnviar = eventoService
							.getListaEventosEnviar();
					EventoGps enviarTecMix = new EventoGps();
					enviarTecMix = eventoAtual();
					// A position zeroed as stale or missing is not sent.
					if ((enviarTecMix != null)
							&& ((enviarTecMix.getLatitude() != 0) || (enviarTecMix.getLongitude() != 0)))
						listaEventosEnviar.add(enviarTecMix);
					if (!listaEventosEnviar.isEmpty()) {
						if (eventoService.enviarEventosWebService(
								listaEventosEnviar, mURLWebService
										+ "service/evento/registrar")) {
							eventoService
									.atualizarTodosEventosEnviados(listaEventosEnviar);
						} else {
							// gravar um novo evento no banco
							eventoService.inserirEvento(enviarTecMix);
						}
					}

				} catch (Exception e) {

					try {
						Log.e("TemporizadorEnvioEvento", e.getMessage() != null ? e.getMessage() : "enviarEventos");
					} catch (Exception ex) {
						Log.e("TemporizadorEnvioEvento", ex.getMessage() != null ? ex.getMessage() : "enviarEventos");
					}
				}

			}

		}.start();
	}

}
