/*
 * Saves provider records locally and uploads the pending ones to a SOAP web service. EnviarDados
 * loads the pending list once and tries each licensed server address in order until one returns
 * true. Only then does it delete exactly the records it sent.
 */
package selratia.android.BLL;

import android.util.Log;

import java.util.List;

import norvavan.android.Data.Utilities.JSONSerializationManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.DAL.DALProvedores;
import selratia.android.Entity.Provedores;
import selratia.android.Entity.configuracao.ServerAddress;

public class ProvedoresBLL
{
	public DALProvedores oProvedoresDAL;

	public ProvedoresBLL()
	{
		oProvedoresDAL = new DALProvedores();
	}

	public void Dispose()
	{
		if (oProvedoresDAL != null)
			oProvedoresDAL.Dispose();
	}

	public void SalvarProvedor(Provedores provedor)
	{
		try
		{
			oProvedoresDAL.SalvarProvedor(provedor);
		}
		catch (Exception ex)
		{
			// The error is logged and swallowed, so callers get no signal that the save failed.
			Log.e("ProvedoresBLL", "Erro ao salvar provedor: " + provedor.getProvedor());
		}
	}

	public void EnviarDados()
	{
		//Verifica se possui dados pendentes
		if (!oProvedoresDAL.PossuiDadosPendentesEnvio())
			return;
		
		//Prepara o objeto que será enviado ao WS
		List<Provedores> ListaProvedores = oProvedoresDAL.CarregarListaProvedores();

		// Stays false when there are no server addresses or every server fails, leaving the
		// records pending for a later call.
		boolean bExcluirDadosEnviados = false;

		// Tenta cada servidor da licença até um aceitar os dados
		for (ServerAddress serverAddress : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses())
		{
			bExcluirDadosEnviados = this.EnviarDadosWebService(String.format("http://%s:%s/Geo", serverAddress.getAddress(), (serverAddress.getPort() + 2)), ListaProvedores);
			if (bExcluirDadosEnviados)
				break;
		}

		if (bExcluirDadosEnviados)
			oProvedoresDAL.ExcluirProvedoresEnviados(ListaProvedores);
	}

	public final boolean EnviarDadosWebService(String strURL, List<Provedores> ListaProvedores)
	{
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "SalvarProvedores");
			// The whole list goes as one JSON string in a single SOAP parameter.
			request.addProperty("pGeoProvedor", JSONSerializationManager.SerializeObject(ListaProvedores, null));

			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			sse.dotNet = true;
			sse.setOutputSoapObject(request);

			HttpTransportSE ht =
					new HttpTransportSE(strURL, 15000);
			ht.call("http://tempuri.org/IGeoLocation/SalvarProvedores", sse);

			SoapPrimitive response = (SoapPrimitive) sse.getResponse();
			// Any response text other than "true" (case ignored) counts as a refusal.
			return Boolean.parseBoolean(response.toString());
		}
		catch (Exception ex)
		{
			// Any exception, timeouts included, returns false so the caller tries the next server.
			Log.w("PESALES_SRVC_GEO", "Problemas ao obter informacoes do WebService (provedores)");
		}

		return false;
	}
}
