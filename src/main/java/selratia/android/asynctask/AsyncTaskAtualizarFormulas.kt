/*
 * Downloads the formula list over Retrofit on a worker thread and, when the HTTP response is
 * successful, passes its body to Produtos.atualizarFormulas; the result is true only on that path,
 * and any exception is logged and yields false.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import norvavan.android.Util.Log

import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Produtos
import selratia.android.maxformulas.MaxFormulasInterfaceRetrofit
import selratia.android.maxformulas.MaxFormulasRefrofit
import selratia.android.maxformulas.OnTerminate

class AsyncTaskAtualizarFormulas(val onTerminate: OnTerminate) : AsyncTask<Void, Void, Boolean>() {
    override fun doInBackground(vararg strings: Void): Boolean {
        try {
            Configuracoes.getCodControleFormula()
            val response = MaxFormulasRefrofit.integracao.create(MaxFormulasInterfaceRetrofit::class.java).getFormulas().execute()
            if (response.isSuccessful) {
                val produtos = Produtos()
                try {
                    produtos.atualizarFormulas(response.body())
                } finally {
                    // Runs even when the update throws, so Produtos is disposed before the
                    // exception reaches the outer catch and the task returns false.
                    produtos.Dispose()
                }
                return true
            }
        } catch (e: Exception) {
            Log.e("ERROR AsyncTaskAtualizarFormulas", "PROBLEMA AO BUSCAR FORMULAS")
        }

        return false

    }
}
