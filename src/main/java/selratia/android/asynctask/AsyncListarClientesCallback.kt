/*
 * Callback for AsyncListarClientes: loading starts before the query, and the results arrive
 * afterwards.
 */
package selratia.android.asynctask

import selratia.android.Entity.Cliente

interface AsyncListarClientesCallback{

    fun mostraCarregando()

    fun finalizaCarregando(result: List<Cliente>)

}
