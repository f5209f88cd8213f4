/*
 * Starts AsyncTaskAtualizarFormulas with this object as its OnTerminate listener.
 */
package selratia.android.maxformulas

import android.os.AsyncTask

import selratia.android.asynctask.AsyncTaskAtualizarFormulas

class BaixarFormulas : OnTerminate {
    fun baixarFormulas(){
        val asyncTaskAtualizarFormulas: AsyncTaskAtualizarFormulas =
                AsyncTaskAtualizarFormulas(this)
        // The shared thread pool lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        asyncTaskAtualizarFormulas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
