/*
 * Fetches sales-rep report data from a SOAP "Reports" web service and turns the JSON string it
 * returns into entity objects. Each of the three public fetch methods passes the filter and a SOAP
 * operation name to getArrayResuladoJSON. That method builds one URL per server address in the
 * stored registration configuration and calls requestService until one answers with a non-empty
 * string. The matching convert method then parses that string with Gson. Failures at any step are
 * printed or logged and come back as an empty list or null instead of an exception, and no state
 * is kept between calls.
 */
package selratia.android.Services

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import norvavan.android.Data.Utilities.JSONSerializationManager

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

import selratia.android.BLL.Configuracoes
import selratia.android.Entity.InformacoesRepresentante
import selratia.android.Entity.InformacoesRepresentanteMix
import selratia.android.Entity.InformacoesRepresentanteResumo
import selratia.android.Entity.ReportFiltroRepresentante

class ServiceDadosRepresentante {

    /**
     * Never returns null: a null filter, no answering server or a parse failure all give an empty
     * list.
     */
    fun dadosRepresentanteFDS(representante: ReportFiltroRepresentante?): List<InformacoesRepresentante> {
        val informacoes = ArrayList<InformacoesRepresentante>()
        val resultadoJson = getArrayResuladoJSON(representante, "ObtenhaInformacoesRepresentante")
        resultadoJson?.let {
            val lista = convertJSONParaInforRepresentateFDS(it)
            // The converter returns null on a parse error, so that case also ends in the empty
            // list.
            lista?.let { if (!it.isEmpty()) informacoes.addAll(it) }
        }
        return informacoes
    }


    fun dadosRepresentanteMix(representante: ReportFiltroRepresentante?): List<InformacoesRepresentanteMix> {
        val informacoes = ArrayList<InformacoesRepresentanteMix>()
        val resultadoJson = getArrayResuladoJSON(representante, "ObtenhaInformacoesRepresentanteMix")
        resultadoJson?.let {
            val lista = convertJSONParaInforRepresentateMix(it)
            lista?.let { if (!it.isEmpty()) informacoes.addAll(it) }
        }
        return informacoes
    }

    /**
     * Unlike the list methods, this returns null when nothing is obtained, and it expects a single
     * JSON object rather than an array.
     */
    fun dadosRepresentanteResumo(representante: ReportFiltroRepresentante?): InformacoesRepresentanteResumo? {
        var dadosOrcamento: InformacoesRepresentanteResumo? = null
        val resultadoJson = getArrayResuladoJSON(representante, "ObtenhaInformacoesRepresentanteResumo")
        resultadoJson?.let { dadosOrcamento = convertJSONParaInforRepresentateResumo(it) }
        return dadosOrcamento
    }


    // Tries each licensed server in turn and returns the first non-empty response
    fun getArrayResuladoJSON(representante: ReportFiltroRepresentante?, metodo: String?): String? {
        // A null filter returns null without reading the configuration or contacting any server.
        representante?.let {
            val configuracoesRegistro = Configuracoes.ObterConfiguracoesRegistro()
            for (address in configuracoesRegistro.licenca.serverAddresses) {
                val endereco = String.format("http://%s:%s/Reports", address.address, address.port + 2)
                val result = requestService(metodo, representante, endereco)
                // A null or empty answer, including a failed call, moves on to the next address,
                // so the list order sets server priority.
                result?.let { if (!it.isEmpty()) return it }
            }
        }
        return null
    }


    fun requestService(metodo: String?, representante: ReportFiltroRepresentante?, endereco: String?): String? {
        var retorno: String? = null
        try {
            val NAMESPACE = "http://tempuri.org/"
            val SOAP_ACTION = NAMESPACE + "IReports/" + metodo

            System.setProperty("http.keepAlive", "true")
            val soapObject = SoapObject(NAMESPACE, metodo)
            // The filter is sent as one string parameter holding its JSON serialization, not as a
            // SOAP complex type.
            soapObject.addProperty("filtroRepresentante", JSONSerializationManager.SerializeObject(representante, null))

            val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
            envelope.dotNet = true
            envelope.setOutputSoapObject(soapObject)

            // The timeout is 120000 ms, two minutes per server, so with several addresses the
            // worst-case wait adds up.
            val httpTransporte = HttpTransportSE(endereco, 120000)
            httpTransporte.call(SOAP_ACTION, envelope)

            val resultado = envelope.response
            // A response that is not a SoapPrimitive throws ClassCastException, which the catch
            // below turns into a null result.
            retorno = (resultado as SoapPrimitive).toString()

        } catch (ex: Exception) {
            Log.w("SyncObterDadosRepresent", "Problemas ao obter informacoes do WebService: ")
            ex.printStackTrace()
        }

        return retorno
    }

    fun convertJSONParaInforRepresentateFDS(json: String?): List<InformacoesRepresentante>? {
        val listaInfo = ArrayList<InformacoesRepresentante>()

        val gson: Gson
        gson = Gson()
        try {
            val jsonArray = JSONArray(json)
            val size = jsonArray.length()
            // Each element is parsed on its own; an element that is not an object throws and
            // discards the whole list.
            for (i in 0..size - 1) {
                val objectJson = jsonArray.getJSONObject(i)
                val itemCarac = gson.fromJson(objectJson.toString(), InformacoesRepresentante::class.java)
                listaInfo.add(itemCarac)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // Returns null rather than a partial list.
            return null

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return listaInfo
    }

    fun convertJSONParaInforRepresentateMix(json: String?): List<InformacoesRepresentanteMix>? {
        val listaInfo = ArrayList<InformacoesRepresentanteMix>()

        val gson: Gson
        val builder = GsonBuilder()
        // Only the Mix entities get this date pattern, which has no time zone and no fraction; the
        // other converters use Gson's defaults.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        gson = builder.create()
        try {
            val jsonArray = JSONArray(json)
            val size = jsonArray.length()
            for (i in 0..size - 1) {
                val objectJson = jsonArray.getJSONObject(i)
                val itemCarac = gson.fromJson(objectJson.toString(), InformacoesRepresentanteMix::class.java)
                listaInfo.add(itemCarac)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            return null

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return listaInfo
    }

    fun convertJSONParaInforRepresentateResumo(json: String?): InformacoesRepresentanteResumo? {
        var dadosOrcamento: InformacoesRepresentanteResumo? = null

        val gson: Gson
        gson = Gson()
        try {
            // Despite the variable name, this is a JSONObject, so an array response throws and the
            // result stays null.
            val jsonArray = JSONObject(json)
            val objectJson = jsonArray
            dadosOrcamento = gson.fromJson(objectJson.toString(), InformacoesRepresentanteResumo::class.java)

        } catch (e: JSONException) {
            // There is no return here, so the method falls through and returns null.
            e.printStackTrace()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dadosOrcamento
    }

}
