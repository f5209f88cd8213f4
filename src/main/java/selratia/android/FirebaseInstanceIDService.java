/*
 * Stores each new Firebase messaging token in App and registers it with a SOAP Reports service on
 * a background thread. It tries the licensed server addresses in order, each at its port plus two,
 * until one call completes without an exception.
 */
package selratia.android;

import com.google.firebase.messaging.FirebaseMessagingService;

import norvavan.android.Util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.configuracao.ServerAddress;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Stores the token first, because the value sent is read back through App.getTokenFirebase
     * rather than taken from the parameter.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        App.setTokemfcm(s);
        enviaTokenWebservice(App.getTokenFirebase());
    }

    public static void enviaTokenWebservice(final String token) {
        new Thread() {
            public void run() {
                try {
                    for (ServerAddress serverAddress : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
                        // The first address whose call succeeds ends the loop. An exception from
                        // reading configuration or App.getUsuario aborts the whole attempt and is
                        // only logged.
                        if (FirebaseInstanceIDService.enviaTokenFirebase(token, App.getUsuario().getId(), String.format("http://%s:%d/Reports", serverAddress.getAddress(), serverAddress.getPort() + 2)))
                            break;
                    }
                } catch (Exception ex) {
                    Log.e("FirebaseInstanceIDServi", ex.getMessage() != null ? ex.getMessage() : "enviaTokenWebservice");
                }
            }
        }.start();
    }

    /**
     * Returns true once the call completes without throwing. The response is never read, so any
     * reply counts as success.
     */
    public static boolean enviaTokenFirebase(String token, int codUsuario, String url) {
        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "AtualizarToken";
        final String SOAPACTION = "http://tempuri.org/IReports/AtualizarToken";
        try {
            SoapObject soapObjectRequest = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo paramData = new PropertyInfo();
            paramData.type = PropertyInfo.STRING_CLASS;
            soapObjectRequest.addProperty("pToken", token);
            soapObjectRequest.addProperty("pCodUsuario", codUsuario);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sends a SOAP 1.1 envelope to the AtualizarToken action, with ksoap2 serializing in
            // its .NET mode.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(soapObjectRequest);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAPACTION, envelope);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
