/*
 * Runs the product search for a listing view: pesquisarProdutos prepares an
 * AsyncTaskListarProdutos and starts it on the thread pool, the task reads the filter kept in App,
 * applies the packaging setting, queries Produtos and reports counters, and the final list reaches
 * the view unless the task was cancelled. Only one task at a time is tracked in
 * mAssyncTaskListaProdutos.
 */
package selratia.android.asynctask

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask

import norvavan.android.Util.Log

import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Produtos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto

class ListagemProdutoPresenter(var view: IListagemProduto.View) {


    var mAssyncTaskListaProdutos: AsyncTaskListarProdutos? = null

    /**
     * A running task is cancelled and replaced; a task still PENDING is kept and reused, so no
     * second task is built before it starts.
     */
    fun iniciarFiltroAsyncTask() {
        view.resetListView()
        if (mAssyncTaskListaProdutos != null) {
            if (mAssyncTaskListaProdutos?.status == AsyncTask.Status.RUNNING) {
                mAssyncTaskListaProdutos?.cancel(true)
            }

            if (mAssyncTaskListaProdutos?.status == AsyncTask.Status.PENDING) {
                return
            }
        }

        mAssyncTaskListaProdutos = AsyncTaskListarProdutos(this.view, this.view.isFragPedidoTabela())
    }

    fun pesquisarProdutos(shouldCleanFilter: Boolean) {
        iniciarFiltroAsyncTask()

        if (shouldCleanFilter) {
            // Passing the adapter count makes freshSearch false in the task; starting with no
            // argument makes it true.
            mAssyncTaskListaProdutos!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, view.getCountAdapter())
        } else {
            mAssyncTaskListaProdutos!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
    class AsyncTaskListarProdutos(val dataView: IListagemProduto.View, val isFromPedidoTabela: Boolean) : AsyncTask<Int, Void, List<Produto>>() {
        val settings: SharedPreferences

        init {
            this.settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE)
        }

        override fun onPreExecute() {
            super.onPreExecute()

            dataView.definePreExecute()
        }

        override fun doInBackground(vararg params: Int?): List<Produto> {
            val mProduto = Produtos()

            val filtroProdutos = App.getFiltroProdutos()
            // The configuration value must be exactly "S" to list by packaging; the default "N"
            // leaves it off.
            filtroProdutos.setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N") == "S")

            var freshSearch: Boolean = (params.isEmpty() || params[0] == null)
            dataView.defineFiltrosPesquisa(freshSearch)
            val lstProdutos = mProduto.ListarProdutos(filtroProdutos, isFromPedidoTabela)

            mProduto.Dispose()

            dataView.atualizaContadoresListagemProdutos(lstProdutos)

            return lstProdutos
        }

        override fun onPostExecute(result: List<Produto>) {
            super.onPostExecute(result)

            // Results of a cancelled task are not delivered to the view.
            if (super.isCancelled()) {
                Log.w(AsyncTaskListarProdutos::class.java.name, "AssyncTaskListaProdutos: onPostExecute: isCancelled(")
                return
            }

            dataView.finalizaCarregando(result)
        }

    }
}
