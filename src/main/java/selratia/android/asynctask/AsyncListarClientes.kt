/*
 * Loads clients in the background for a list screen and reports them to an
 * AsyncListarClientesCallback. When no filter is given, a generic one is built that lists all
 * clients. Whether definitively blocked clients are included then depends on a setting. filtrarTV8
 * is always written into the filter before Clientes.ListarClientes runs, and a null result becomes
 * an empty list.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import selratia.android.BLL.Clientes
import selratia.android.BLL.Configuracoes
import selratia.android.Entity.Cliente
import selratia.android.Entity.OrigemConfiguracoes

class AsyncListarClientes(val filtro: Cliente.Search?,
                          val callback: AsyncListarClientesCallback,
                          val filtrarTV8: Boolean): AsyncTask<Unit, Unit, List<Cliente>>() {
    override fun onPreExecute() {
        super.onPreExecute()
        callback.mostraCarregando()
    }

    override fun doInBackground(vararg params: Unit?): List<Cliente> {
        // A local copy lets Kotlin smart-cast the nullable property to non-null once the fallback
        // is assigned.
        var filtro = this.filtro

        if (filtro == null) { filtro = criaFiltroGenerico() }

        val clientesBLL = Clientes()
        // When the caller supplied the filter, this writes filtrarTV8 into the caller's object.
        filtro.filtrarClienteCondVenda8 = filtrarTV8
        val clientes = clientesBLL.ListarClientes(filtro, 1)
        clientesBLL.Dispose()

        // Never null, so the cast in onPostExecute succeeds after a normal run.
        return clientes ?: ArrayList()
    }

    fun criaFiltroGenerico(): Cliente.Search {
        val filtro = Cliente().Search()

        filtro.listarClientesBloqueioDefinitivo = isListarClientesBloqueioDefinitivo()
        filtro.listarTodosClientes = true

        return filtro
    }

    fun isListarClientesBloqueioDefinitivo(): Boolean {
        // The SelraTia setting LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO has true as its default.
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true)
    }

    override fun onPostExecute(result: List<Cliente>?) {
        super.onPostExecute(result)
        callback.finalizaCarregando(result as List<Cliente>)
    }
}
