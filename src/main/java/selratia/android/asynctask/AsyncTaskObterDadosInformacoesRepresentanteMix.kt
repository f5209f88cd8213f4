/*
 * Loads representative mix data for a filter off the UI thread and hands it back to the fragment,
 * which saves it to shared preferences and refreshes its list, update date and mix tabs, or shows
 * a no-data toast.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import kotlin.Unit

import selratia.android.Entity.InformacoesRepresentanteMix
import selratia.android.Entity.ReportFiltroRepresentante
import selratia.android.Services.ServiceDadosRepresentante
import selratia.android.fragments.FragRepresentanteObjetivoRequisicao

class AsyncTaskObterDadosInformacoesRepresentanteMix (val mFragRepresentanteObjetivoRequisicao: FragRepresentanteObjetivoRequisicao) : AsyncTask<ReportFiltroRepresentante, Unit, List<InformacoesRepresentanteMix>>() {

    /**
     * Only the first filter is read; calling execute with no argument throws here.
     */
    override fun doInBackground(vararg params: ReportFiltroRepresentante): List<InformacoesRepresentanteMix>? {
        val representante = params[0]

        return ServiceDadosRepresentante().dadosRepresentanteMix(representante)
    }

    override fun onPostExecute(result: List<InformacoesRepresentanteMix>?) {
        // A null result and an empty list both lead to the no-data toast.
        if (result != null && !result.isEmpty()) {
            mFragRepresentanteObjetivoRequisicao.salvarDadosNoSharedPreference(result)
            mFragRepresentanteObjetivoRequisicao.atualizarDadosDaListView(result)
            mFragRepresentanteObjetivoRequisicao.atualizarEhExibirDataUltimaAtualizacao()
            mFragRepresentanteObjetivoRequisicao.atualizarListViewAbasMixPai()
        } else {
            mFragRepresentanteObjetivoRequisicao.exibirToastNenhumDadoEncontrado()
        }

        // Runs on both branches, so the swipe refresh and progress dialog close whether or not
        // data arrived.
        mFragRepresentanteObjetivoRequisicao.fecharSwipe()
        mFragRepresentanteObjetivoRequisicao.progressDialogDismiss()

        super.onPostExecute(result)
    }
}
