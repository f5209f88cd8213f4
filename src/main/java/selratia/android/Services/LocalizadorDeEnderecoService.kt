/*
 * Looks up an address by CEP from the public ViaCEP JSON service on a background thread and
 * reports it to a LocalizarDeEnderecoInterface. localizarViaCep builds the URL and starts an
 * ExecutarFiltro task, which shows a progress dialog, reads the whole response, and parses it with
 * Gson into EnderecoLocalizado. Every failure path stores the exception and cancels the task: no
 * internet, I/O or parse errors, or a response flagged erro. The outcome therefore arrives through
 * onCancelled and onErro instead of onPostExecute and onSucesso.
 */
package selratia.android.Services

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask

import com.google.gson.Gson

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import selratia.android.App
import selratia.android.Entity.EnderecoLocalizado

class LocalizadorDeEnderecoService(private val contexto: Context, private val localizadorInterface: LocalizarDeEnderecoInterface) {

    fun localizarViaCep(cep: String) {
        // Dots and hyphens are stripped; for example, "12.345-678" becomes "12345678".
        val endereco = """https://viacep.com.br/ws/${cep.replace("-", "")
            .replace(".", "")}/json/"""
        // The thread pool lets the lookup run alongside other AsyncTasks instead of queuing on the
        // default serial executor.
        ExecutarFiltro(contexto, localizadorInterface).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            endereco
        )
    }

    class ExecutarFiltro(contexto: Context, private val localizadorInterface: LocalizarDeEnderecoInterface) :
        AsyncTask<String, Void, EnderecoLocalizado>() {
        /**
         * Set before every cancel so that onCancelled has an exception to hand to onErro.
         */
        private var erro: Exception? = null
        private val progresDialog = ProgressDialog(contexto)
        override fun onPreExecute() {
            if (App.temConexaoComInternet()) {
                progresDialog.setMessage("Localizando Endereço\nAguarde...")
                progresDialog.setCancelable(false)
                progresDialog.show()
            } else {
                // Cancelling in onPreExecute means doInBackground never runs and onCancelled
                // reports this error.
                erro = Exception("Não foi possível localizar endereço pelo CEP. Sem conexão com a internet")
                cancel(true)
            }
        }

        override fun doInBackground(vararg enderecoUrl: String?): EnderecoLocalizado {
            try{
            // Only the first argument is used; localizarViaCep passes exactly one URL.
            val url = URL(enderecoUrl[0])
            val urlConnection = url.openConnection() as HttpsURLConnection
            try {
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            urlConnection.requestMethod = "GET"
            urlConnection.doInput = true
            urlConnection.doOutput = false
            urlConnection.useCaches = false
            // A read or connect timeout of 5 seconds throws, and the outer catch handles it.
            urlConnection.readTimeout = 5000
            urlConnection.connectTimeout = 5000
            urlConnection.connect()
            val bin = BufferedInputStream(urlConnection.inputStream)
            val buffer = StringBuffer()
            val reader = BufferedReader(InputStreamReader(bin, "UTF-8"))
            var line: String?
            try {
            // Lines are joined without separators, which leaves the JSON valid.
            do {
                line = reader.readLine()
                if (line != null) {
                    buffer.append(line)
                }
            } while (line != null)
            } finally {
            bin.close()
            reader.close()
            }
                val endereco =
                    Gson().fromJson(buffer.toString(), EnderecoLocalizado::class.java)
                // ViaCEP answers an unknown CEP with an erro flag rather than an HTTP error, so
                // this throw routes it to the catch below.
                return if (endereco.erro){
                    throw Exception("CEP inválido")
                }else{
                    endereco
                }
            } finally {
                // Disconnects on both success and failure.
                urlConnection.disconnect()
            }
            }
            catch (exc: Exception){
                erro = exc
                // Cancelling from the background makes AsyncTask call onCancelled instead of
                // onPostExecute, so the empty EnderecoLocalizado returned next is never delivered
                // to onSucesso.
                cancel(true)
                return EnderecoLocalizado()
            }
        }

        override fun onPostExecute(result: EnderecoLocalizado?) {
            super.onPostExecute(result)
            progresDialog.dismiss()
            // The result is non-null here because only a successful parse reaches onPostExecute.
            localizadorInterface.onSucesso(result!!)
        }

        override fun onCancelled(result: EnderecoLocalizado?) {
            super.onCancelled(result)
            progresDialog.dismiss()
            localizadorInterface.onErro(erro!!)
        }
    }
}
