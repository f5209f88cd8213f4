package selratia.android.utilities

import android.os.AsyncTask
import selratia.android.asynctask.AsyncAplicarDescontoEscalonado
import selratia.android.asynctask.AsyncCarregarProdutosGrade

class DescontoEscalonadoUtil {

    fun carregarProdutosGrade(callback: AsyncCarregarProdutosGrade.AsyncCarregarProdutosGradeCallback, codProdPrincGrade: Long) {
        AsyncCarregarProdutosGrade(callback, codProdPrincGrade).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun aplicarDescontoEscalonado(callback: AsyncAplicarDescontoEscalonado.AplicarDescontoEscalonadoCallback) {
        AsyncAplicarDescontoEscalonado(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
