/*
 * Fetches a representative summary for a filter in the background and, back on the UI thread, has
 * the fragment save it, refresh its update date and show it, or show a no-data toast when the
 * service returns null.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import kotlin.Unit

import selratia.android.Entity.InformacoesRepresentanteResumo
import selratia.android.Entity.ReportFiltroRepresentante
import selratia.android.Services.ServiceDadosRepresentante
import selratia.android.fragments.FragRepresentanteResumoRequisicao

class AsyncTaskObterDadosInformacoesRepresentanteResumo (val mFragRepresentanteResumoRequisicao: FragRepresentanteResumoRequisicao)
    : AsyncTask<ReportFiltroRepresentante, Unit, InformacoesRepresentanteResumo>() {

    override fun doInBackground(vararg reportFiltroRepresentantes: ReportFiltroRepresentante): InformacoesRepresentanteResumo? {
        // Only the first filter is used; an empty argument list throws.
        val filtro = reportFiltroRepresentantes[0]

        return ServiceDadosRepresentante().dadosRepresentanteResumo(filtro)
    }

    override fun onPostExecute(result: InformacoesRepresentanteResumo?) {
        super.onPostExecute(result)
        // There is no emptiness check here: any non-null summary is saved and shown.
        if (result != null) {
            mFragRepresentanteResumoRequisicao.salvarDadosNoSharedPreference(result)
            mFragRepresentanteResumoRequisicao.atualizarEhExibirDataUltimaAtualizacao()
            mFragRepresentanteResumoRequisicao.exibirDadosNaTela()
        } else {
            mFragRepresentanteResumoRequisicao.exibirToastNenhumDadoEncontrado()
        }

        // Swipe and dialog close on both paths.
        mFragRepresentanteResumoRequisicao.fecharSwipe()
        mFragRepresentanteResumoRequisicao.appDialogDismiss()
    }
}
