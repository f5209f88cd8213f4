/*
 * Sends a base-change request for a supervisor and RCA pair to a SOAP service. EnviarDados tries
 * each licensed server address in turn and stops at the first one that answers true.
 * EnviarDadosWebService builds the JSON payload, makes the call, and returns false on any failure.
 */
package selratia.android.BLL;

import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.SincSupervisorJSON;
import selratia.android.Entity.SincSupervisorRCA;
import selratia.android.Entity.configuracao.ServerAddress;

public class SincronismoSupervisorRCA {

	public SincronismoSupervisorRCA() {
	}

	public boolean EnviarDados(SincSupervisorRCA pSincronizar) {
		boolean enviouDados = false ;
		Integer porta = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "GPS_PORT", 0);

		for (ServerAddress serverAddress : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
			// Sem porta configurada, usa a porta do servidor + 2
			int portaServidor = porta.equals(0) ? serverAddress.getPort() + 2 : porta;
			String BASE_WEB_SERVICE_URL = "http://" + serverAddress.getAddress() + ":" + portaServidor + "/AlterBase";
			enviouDados = EnviarDadosWebService(BASE_WEB_SERVICE_URL, pSincronizar);
			if (enviouDados) break;
		}

		return enviouDados;
	}

	public final boolean EnviarDadosWebService(String BASE_WEB_SERVICE_URL, SincSupervisorRCA pSincronizar) {

		SincSupervisorJSON json = new SincSupervisorJSON();
		json.setCodusuario(pSincronizar.getCodusuario());
		json.setCodusur(pSincronizar.getCodusur());

		boolean retorno = false;

		try {

			// Turns off HTTP keep-alive for the whole process, not just this request.
			System.setProperty("http.keepAlive", "false");

			final String SOAP_ACTION = "http://tempuri.org/IAlteracaoBaseRca/AlterarBaseRca";
			final String METHOD_NAME = "AlterarBaseRca";
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = BASE_WEB_SERVICE_URL;

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			String jsonString = JSONSerializationManager.SerializeObject(json, null);
			request.addProperty("pDadosAlteracaoBaseRca", jsonString);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			// dotNet makes ksoap2 write the request in the form a .NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// The transport times out after 15000 ms.
			HttpTransportSE ht = new HttpTransportSE(URL, 15000);
			ht.call(SOAP_ACTION, envelope);

			SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();

			// Only the text "true", in any letter case, gives true; any other reply gives false.
			retorno = Boolean.parseBoolean(sp.toString());

		} catch (Exception e) {
		}

		return retorno;
	}

}
