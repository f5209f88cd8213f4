/*
 * Sends a JustificativaAtraso to the server twice on a background thread, once under an RCA-keyed
 * path and once under a date-keyed path, while a non-cancelable progress dialog is on screen.
 * onPreExecute shows the dialog, doInBackground makes both synchronous Retrofit calls and reduces
 * them to one Boolean, and onPostExecute hands that Boolean to the callback before dismissing the
 * dialog. The item key comes from the last locally stored RegistroPonto.
 */
package selratia.android.Jornada

import android.app.ProgressDialog
import android.os.AsyncTask

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Response

class AsyncTaskEnviarJustificativaAtraso(
    private val justificativaAtraso: JustificativaAtraso,
    private val registroPonto: RegistroPonto,
    private val progressDialog: ProgressDialog,
    private val callback: EnviarJustificativaAtrasoCallback
) : AsyncTask<Unit, Unit, Boolean>() {
    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Enviando justificativa")
        progressDialog.show()
    }

    override fun doInBackground(vararg params: Unit): Boolean {
        val jai = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface::class.java)
        // Locale.ENGLISH lets English day and month names in DataFirebase parse whatever the
        // device locale is.
        val dataEntrada = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(
            registroPonto.DataFirebase
        )
        // The item key is one past the last stored ponto's Codigo, or 0 when none exists; for
        // example, Codigo 41 gives "Item42".
        val ponto = selratia.android.BLL.RegistroPonto().carregarUltimo()
        // ItemN
        val atual = if (ponto != null) {
            (ponto.Codigo + 1).toInt()
        } else {
            0
        }

        try {
        val call = jai.salvarJustificativaAtraso(
            Util.getCodigoCliente(),
            "RCA/${registroPonto.CodigoRCA.toInt()}/${SimpleDateFormat("yyyyMMdd").format(
                dataEntrada
            )}",
            "Item$atual",
            justificativaAtraso
        ).execute()
        // This runs only after the first call returns, and it writes the same item key under the
        // date path.
        val callData = jai.salvarJustificativaAtraso(
            Util.getCodigoCliente(),
            "DATA/${SimpleDateFormat("yyyyMMdd").format(
                dataEntrada
            )}/${registroPonto.CodigoRCA.toInt()}/",
            "Item$atual",
            justificativaAtraso
        ).execute()
        // Both must succeed. If the first returns 200 and the second 500, the result is false even
        // though the first write was stored.
        return (call.isSuccessful && callData.isSuccessful)
        } catch (e: IOException) {
            // Network errors become false instead of propagating.
            return false
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        callback.onResult(result)
        progressDialog.dismiss()
    }
}
