/*
 * Computes sales-objective results for campaigns in the background through
 * Campanhas.ApurarCampanhas, showing the fragment's progress dialog first and handing the list to
 * its postAsyncExecute when done.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import java.util.Date

import selratia.android.BLL.Campanhas
import selratia.android.Entity.ObjetivoVendaCampanha
import selratia.android.fragments.FragRepresentanteObjetivoCampanhasRequisicao

class AsynctaskObterDadosObjetivoVendaCampanha(val mFragObterDadosObjetivoVendaCampanha: FragRepresentanteObjetivoCampanhasRequisicao)
    : AsyncTask<Any, Void, List<ObjetivoVendaCampanha>>() {

    override fun onPreExecute() {
        mFragObterDadosObjetivoVendaCampanha.progressDialogShow()
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Any?): List<ObjetivoVendaCampanha> {

            val mCampanhas = Campanhas()

            // Arguments are positional and cast without checks: person code, promoter code, start
            // date, end date; a missing or mistyped one throws.
            val codPessoa = params[0] as Int
            val codPromotor = params[1] as Int

            val dataInicialFiltro = params[2] as Date
            val dataFinalFiltro = params[3] as Date

            val lstObjetivoVendaCampanha = mCampanhas.ApurarCampanhas(codPessoa, codPromotor, dataInicialFiltro, dataFinalFiltro)

            mCampanhas.Dispose()

            return lstObjetivoVendaCampanha

    }

    override fun onPostExecute(result: List<ObjetivoVendaCampanha>) {
        // The fragment receives the list as returned, including an empty one.
        mFragObterDadosObjetivoVendaCampanha.postAsyncExecute(result)
        super.onPostExecute(result)
    }
}
