/*
 * Listener for ExecutarFiltro. onSucesso receives the parsed address, and onErro receives the
 * exception that cancelled the task.
 */
package selratia.android.Services

import selratia.android.Entity.EnderecoLocalizado

interface LocalizarDeEnderecoInterface {
    fun onSucesso(endereco : EnderecoLocalizado)
    fun onErro(exec : Exception)
}
