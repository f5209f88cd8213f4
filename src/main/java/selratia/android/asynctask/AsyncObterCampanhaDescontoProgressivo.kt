/*
 * Loads one progressive discount campaign by its code in the background and hands it, or null, to
 * the callback. The business object is created with the task and disposed before the callback is
 * invoked, so it serves a single lookup.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.Entity.CampanhaDescontoProgressivo

class AsyncObterCampanhaDescontoProgressivo(private val codcampanha: Int, private val callback: CampanhaDescontoProgressivoCallback) : AsyncTask<Unit, String, CampanhaDescontoProgressivo>() {

    private val campanhaDescontoProgressivoBll = CampanhaDescontoProgressivoBll()

    override fun doInBackground(vararg p0: Unit?): CampanhaDescontoProgressivo? {
        return campanhaDescontoProgressivoBll.obterCampanha(codcampanha)
    }

    override fun onPostExecute(result: CampanhaDescontoProgressivo?) {
        super.onPostExecute(result)
        campanhaDescontoProgressivoBll.Dispose()
        callback.campanhaDescontoProgressivoCarregada(result)
    }

    interface CampanhaDescontoProgressivoCallback {
        fun campanhaDescontoProgressivoCarregada(campanhaDescontoProgressivo: CampanhaDescontoProgressivo?)
    }
}
