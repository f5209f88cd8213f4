/*
 * Sends stored geo records of orders, and pending visits, to a SOAP web service, and updates local
 * data only once a server accepts them. Each send path loads configuration through
 * ObterDadosConfiguracao and builds an endpoint from each server address in the license. It tries
 * those endpoints in order and stops at the first call that reports success. The three web-service
 * helpers serialize the list to JSON and wrap it in a SOAP 1.1 request for a .NET-style service
 * with a 15 second timeout; any exception becomes false. The oConfig, licenca and porta fields are
 * shared state, filled by ObterDadosConfiguracao before any URL is built.
 */
package selratia.android.BLL;

import android.util.Log;

import java.util.List;

import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.DAL.DALGeoPedidosEnviados;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.GeoPedido;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Visita;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.configuracao.ServerAddress;

public class GeoEnviaPedidosBLL
{
    /**
     * Created in the constructor and released by Dispose; ExcluirPedidosSincronizados,
     * ExcluirItensInexistentes, EfetuaLimpeza and EnviarDados all go through it.
     */
    public DALGeoPedidosEnviados dalGeoPedidosEnviados;
    public DeviceConfig oConfig;
    public LicenseConfig licenca;
    /**
     * Read from the GPS_PORT setting with 0 as default; 0 means each server's port is derived from
     * its own address entry instead.
     */
    public Integer porta;

    public GeoEnviaPedidosBLL()
    {
        dalGeoPedidosEnviados = new DALGeoPedidosEnviados();
    }

    public void Dispose()
    {
        if (dalGeoPedidosEnviados != null)
        {
            dalGeoPedidosEnviados.Dispose();
        }
    }

    public void ExcluirPedidosSincronizados()
    {
        dalGeoPedidosEnviados.ExcluirPedidosSincronizados();
    }

    /**
     * Refreshes the three shared fields; the send paths call it before their server loop because
     * licenca and porta are read there and are still null on a fresh instance.
     */
    public final void ObterDadosConfiguracao()
    {
        oConfig = Configuracoes.ObterConfiguracoesRegistro();
        licenca = oConfig.getLicenca();
        porta = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_PORT", 0);
    }

    /**
     * Asks a server to delete the geo orders the DAL reports as nonexistent, and removes them
     * locally only after a server confirmed; an empty selection makes no network call.
     */
    public void ExcluirItensInexistentes()
    {
        // Stays false when the license lists no server addresses, so nothing is removed locally.
        boolean foiEnviado = false;
        ObterDadosConfiguracao();

        List<GeoPedido> GeoPedidos = dalGeoPedidosEnviados.SelecionarItensInexistentes();
        if(GeoPedidos.size() > 0)
        {
            for (ServerAddress serverAddress : licenca.getServerAddresses()) {
                // Without a configured port, each server is asked on its own port + 2 (8080 gives
                // 8082).
                int portaServidor = porta.equals(0) ? serverAddress.getPort() + 2 : porta;

                String url = String.format("http://%s:%s/Geo", serverAddress.getAddress().trim(), portaServidor);
                // The break keeps the first success from being overwritten by a later attempt;
                // when none succeeds, the last server's false decides.
                foiEnviado = ExcluirGeoDadosWebService(url, GeoPedidos, "ExcluirGeoPedido");
                if (foiEnviado) {
                    break;
                }
            }

            if (foiEnviado == true) {
                dalGeoPedidosEnviados.ExcluirItensInexistentes(GeoPedidos);
            }
        }
    }

    /**
     * When the DAL reports the local base as clean, sends one GeoPedido carrying only the current
     * user's id to the general delete operation, stopping at the first server that accepts; the
     * result changes nothing locally.
     */
    public void EfetuaLimpeza(){

        List<GeoPedido> GeoPedidos = new ArrayList<>();
        if(dalGeoPedidosEnviados.VerificaBaseSeEstaLimpa() == true){
            ObterDadosConfiguracao();
            GeoPedido geoPedido = new GeoPedido();
            geoPedido.setCodusuario(App.getUsuario().getId());
            GeoPedidos.add(geoPedido);
            for (ServerAddress serverAddress : licenca.getServerAddresses()) {
                int portaServidor = porta.equals(0) ? serverAddress.getPort() + 2 : porta;
                String url = String.format("http://%s:%s/Geo", serverAddress.getAddress().trim(), portaServidor);
                // Goes through EnviarDadosWebService, so the list travels as pGeoDados with
                // isGeoPedido set, not as pGeoPedido like the delete helper sends it.
                boolean foiEnviado = EnviarDadosWebService(url, GeoPedidos, "ExcluirGeoPedidoGeral");
                if (foiEnviado) {
                    break;
                }
            }
        }
    }

    /**
     * Loads the orders still to send for the given location, posts them to SalvarGeoLocalizacoes,
     * and marks them as sent only after a server returned true; otherwise they are left unmarked.
     */
    public void EnviarDados(GeoLocation pGPS)
    {
        boolean foiEnviado = false;
        List<GeoPedido> GeoPedidos = dalGeoPedidosEnviados.CarregarListaPedidosAEnviar(pGPS);
        if(GeoPedidos.size() > 0)
        {
            // Configuration is read only when there is something to send.
            ObterDadosConfiguracao();
            for (ServerAddress serverAddress : licenca.getServerAddresses()){
                int portaServidor = porta.equals(0) ? serverAddress.getPort() + 2 : porta;

                String url = String.format("http://%s:%s/Geo", serverAddress.getAddress().trim(), portaServidor);
                foiEnviado = EnviarDadosWebService(url, GeoPedidos, "SalvarGeoLocalizacoes");
                if (foiEnviado) {
                    break;
                }
            }

            if (foiEnviado == true) {
                dalGeoPedidosEnviados.SalvaListaPedidosEnviados(GeoPedidos);
            }
        }
    }

    /**
     * Sends pending visits to the sales-operations endpoint, using the same server order and port
     * rule as the geo paths. Once a server answers, it updates visit status through
     * AlterarStatusVisitas with an empty argument.
     */
    public void EnviaVisita()
    {
            boolean foiEnviado = false;
            selratia.android.DAL.RoteiroVisitas dalroteiro = new selratia.android.DAL.RoteiroVisitas();
            List<Visita> lstVisita = dalroteiro.ListarVisitasPendentes();
            if(lstVisita.size() > 0)
            {
                ObterDadosConfiguracao();
                for (ServerAddress serverAddress : licenca.getServerAddresses()) {
                    int portaServidor = porta.equals(0) ? serverAddress.getPort() + 2 : porta;

                    String url = String.format("http://%s:%s/SalesOperationsApk", serverAddress.getAddress().trim(), portaServidor);
                    foiEnviado = EnviarDadosWebServiceVisita(url, lstVisita, "SalvarVisitas");
                    if (foiEnviado) {
                        break;
                    }
                }

                if (foiEnviado == true)
                {
                    dalroteiro.AlterarStatusVisitas("");
                }
            }
    }

    /**
     * Calls the named IGeoLocation operation with the list as JSON under pGeoPedido and returns
     * the server's boolean reply; any reply text other than true (case-insensitive) gives false,
     * and a timeout, network error or non-primitive reply is caught, logged and gives false.
     */
    public final boolean ExcluirGeoDadosWebService(String firstUrl, List<GeoPedido> pGeo, String method)
    {
        boolean retorno = false;

        String SOAP_ACTION = "http://tempuri.org/" + "IGeoLocation/" + method;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", method);
            String jsonLista = JSONSerializationManager.SerializeObject(pGeo,null);
            request.addProperty("pGeoPedido", jsonLista);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The timeout is 15000 ms, so an unreachable server can hold the loop about 15 seconds
            // before the next address is tried.
            HttpTransportSE transportSE = new HttpTransportSE(firstUrl, 15000);
            transportSE.call(SOAP_ACTION, envelope);

            SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();

            retorno = Boolean.parseBoolean(resultString.toString());

            return retorno;
        }
        catch (Exception erro)
        {
            Log.w("PESALES_SRVC_GEO", "Problemas ao enviar GeoPedido para o WebService (GeoPedidos)");
            return false;
        }
    }

    /**
     * Same exchange as ExcluirGeoDadosWebService, but the JSON goes under pGeoDados along with an
     * isGeoPedido flag of true.
     */
    public final boolean EnviarDadosWebService(String firstUrl, List<GeoPedido> pGeo, String method)
    {
        boolean retorno = false;

        String SOAP_ACTION = "http://tempuri.org/" + "IGeoLocation/" + method;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", method);
            String jsonLista = JSONSerializationManager.SerializeObject(pGeo,null);
            request.addProperty("pGeoDados", jsonLista);
            request.addProperty("isGeoPedido", Boolean.TRUE);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transportSE = new HttpTransportSE(firstUrl, 15000);
            transportSE.call(SOAP_ACTION, envelope);

            SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();

            retorno = Boolean.parseBoolean(resultString.toString());

            return retorno;
        }
        catch (Exception erro)
        {
            Log.w("PESALES_SRVC_GEO", "Problemas ao enviar GeoPedido para o WebService (GeoPedidos)");
            return false;
        }
    }

    /**
     * Posts visits to ISalesOperationsApk; the SOAP action is fixed, so the method argument only
     * names the request element.
     */
    public final boolean EnviarDadosWebServiceVisita(String firstUrl, List<Visita> pGeo, String method)
    {
        boolean retorno = false;

        String url = firstUrl;
        String SOAP_ACTION = "http://tempuri.org/ISalesOperationsApk/SalvarVisitas";

        try {
            // Turns off HTTP keep-alive through a JVM-wide system property before the call, which
            // also applies to later connections that read it.
            System.setProperty("http.keepAlive", "false");
            SoapObject request = new SoapObject("http://tempuri.org/", method);
            String jsonLista = JSONSerializationManager.SerializeObject(pGeo,null);
            request.addProperty("pVisita", jsonLista);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transportSE = new HttpTransportSE(url, 15000);
            transportSE.call(SOAP_ACTION, envelope);

            // The cast throws when the reply is not a primitive, which lands in the catch and
            // gives false.
            SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();

            // Any response of the expected type counts as success
            retorno = true;

            return retorno;
        }
        catch (Exception erro)
        {
            return false;
        }
    }
}
