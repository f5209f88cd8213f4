package saf.tecnomix.receptores;

import android.content.Context;

import java.util.Date;

import selratia.android.App;
import selratia.android.Entity.GeoLocation;

import saf.tecnomix.integracaogps.shared.ParametroShared;
import saf.tecnomix.provider.ContentProviderEvento;
import saf.tecnomix.rest.EnviarEventoService;
import saf.tecnomix.rest.EventoGps;

/**
* Classe responsável pelo registro dos eventos de usuário no banco do dispositivo
*/
public class RegistrarEvento {

   public Context context;

   public RegistrarEvento(Context c) {
       context = c;
   }

   /**
    * Registra um evento de GPS
    *
    * @param tipoEvento
    *            O tipo de evento
    * @param codigo
    *            Codigo
    * @param codigoCliente
    *            O código do cliente
    * @param codigoUsuario
    *            O código do usuário
    * @param observacao
    *            Observação do evento
    */
   public void registrarEvento(int tipoEvento, String codigo, String codigoCliente, String codigoUsuario, String observacao) {
       // When there is no current location, latitude and longitude are left at EventoGps defaults.
       EventoGps eventoGps = new EventoGps();
       eventoGps.setCodigo(codigo);
       eventoGps.setCodigoUsuario(codigoUsuario);
       eventoGps.setDataEvento(new Date());
       eventoGps.setObservacao(observacao);
       eventoGps.setTipoEvento(tipoEvento);
       eventoGps.setCodigoCliente(codigoCliente);
       GeoLocation geoLocalizacao = App.getGeoLocalizacaoAtual();
       if (geoLocalizacao != null) {
           eventoGps.setLatitude(geoLocalizacao.getLatitude());
           eventoGps.setLongitude(geoLocalizacao.getLongitude());
       }
        EnviarEventoService eventoService =  new EnviarEventoService( new ContentProviderEvento(context));
        // The event is stored on the device first. The timer sends it later.
        eventoService.inserirEvento(eventoGps);
        // The user code becomes CODIGO_RCA, which the timer uses for its location events.
        // URL_WEBSERVICE is left unchanged because null is passed.
        setParametrosLocalizacaoRCA(codigoUsuario, null);
   }

   /**
    * Salva um parametro de configuração para recepção de eventos
    */
   public void savarParametroShared(String chave, String valor) {
	   ParametroShared parametroShared = new ParametroShared(context);
	   parametroShared.setParametro(chave, valor);
   }
   
   /**
    * Grava os parametros de configuração para recepção de eventos:
    * CODIGO_RCA = indica o codigo do rca a qual se deve associar o evento
    * URL_WEBSERVICE = indica a url do web service a partir do qual serão enviados os eventos
    *
    * @param codigoRca
    * @param urlWebService
    */
   public final void setParametrosLocalizacaoRCA(String codigoRca, String urlWebService){
	   // A null argument leaves the stored value unchanged, so this method cannot clear a
	   // parameter.
	   ParametroShared parametroShared = new ParametroShared(context);
	   if(codigoRca != null){
		   parametroShared.setParametro("CODIGO_RCA", codigoRca);
	   }
	   if(urlWebService != null){
		   parametroShared.setParametro("URL_WEBSERVICE", urlWebService);
	   }
   }

}
