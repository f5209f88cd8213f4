/*
 * Asks each licensed server for the current user's status over SOAP and stores the result as text
 * in preferences keyed by the user id. doInBackground derives each endpoint and calls
 * getStatusUsuarioWebService, which returns the status code or -1. It maps codes 0, 1 and 2 to
 * ATIVO, INATIVO and BLOQUEADO through atualizarStatusUsuario. Every server writes the same
 * preference key, so a later server's answer replaces an earlier one. onPostExecute then notifies
 * the listener on the UI thread.
 */
package selratia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.StatusUsuarioWebService;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.activities.ActMenu;
import selratia.android.utilities.Preferencias;

public class AsynkBtnSincronizacao extends AsyncTask<Void, Integer, Boolean> {

    private final static String url_WebServiceStatusRCA = "http://tempuri.org/IUser/ObterDadosUsuario";
    private final static String soap_WebServiceStatusRCA = "http://tempuri.org/";
    private final static String method_WebServiceStatusRCA = "ObterDadosUsuario";

    public Context context;
    public ActMenu.AsyncTaskListener mListener;

    public AsynkBtnSincronizacao(Context context, ActMenu.AsyncTaskListener listener) {
        this.context = context;
        this.mListener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        String codigoRca = Integer.toString(App.getUsuario().getId());

        for (ServerAddress address : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
            String enderecoWebService = String.format("http://%s:%d/User", address.getAddress(), address.getPort() + 2);
            int status = getStatusUsuarioWebService(enderecoWebService, codigoRca);
            Log.i("StatusUsuarioJob", "status do rca recebido: " + status);
            // A -1 or any unlisted code writes nothing, so the previously saved status stays.
            switch (status) {
                case 0:
                    atualizarStatusUsuario("ATIVO", codigoRca);
                    break;
                case 1:
                    atualizarStatusUsuario("INATIVO", codigoRca);
                    break;
                case 2:
                    atualizarStatusUsuario("BLOQUEADO", codigoRca);
                    break;
            }
        }

        // Returns true whatever the servers answered.
        return true;
    }

    public final void atualizarStatusUsuario(String status, String codigoRca) {
        Preferencias pref;
        // The preference file name includes the user code; for code 42 it is
        // STATUS_DE_ACESSO_DO_RCA42. commit() persists the value.
        pref = new Preferencias(context, "STATUS_DE_ACESSO_DO_RCA" + codigoRca);
        pref.add("ALTERAR_STATUS_ACESSO_RCA", status);
        pref.commit();
    }

    public final int getStatusUsuarioWebService(String endereco, String codigoRca) {
        try {
            // Setting this system property turns off HTTP connection reuse for the whole process,
            // not just this call.
            System.setProperty("http.keepAlive", "false");

            SoapObject soapObject = new SoapObject(soap_WebServiceStatusRCA, method_WebServiceStatusRCA);
            soapObject.addProperty("codUsuario", codigoRca);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 build the request in the .NET-style form.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);
            // The timeout is 120000 ms, which is two minutes.
            HttpTransportSE httpTransportSE = new HttpTransportSE(endereco, 120000);

            httpTransportSE.call(url_WebServiceStatusRCA, envelope);
            SoapPrimitive envelopeResposta = (SoapPrimitive) envelope.getResponse();

            // The SOAP response is a primitive whose string value is JSON, and it is deserialized
            // into StatusUsuarioWebService.
            StatusUsuarioWebService statusUsuarioWebService = ((StatusUsuarioWebService) JSONSerializationManager.DeserializeObjectFromJSON((String) envelopeResposta.getValue(), StatusUsuarioWebService.class));

            if (statusUsuarioWebService != null) {
                return statusUsuarioWebService.getStatus();
            }

        } catch (Exception e) {
            Log.w("TAG", "Problemas ao obter informacoes do WebService: " + e);
        }

        // Returned after any exception or when deserialization yields null.
        return -1;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The listener is notified even when no status was obtained.
        if (mListener != null)
            mListener.onTaskCompleted();
    }
}
