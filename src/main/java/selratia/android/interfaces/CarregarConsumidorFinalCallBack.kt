/*
 * Callback with three outcomes of loading a consumer: loaded data, an error, or a cpfCnpj that was
 * not found.
 */
package selratia.android.interfaces

import selratia.android.Entity.DadosConsumidorFinal

interface CarregarConsumidorFinalCallBack {
    fun clientCarregado(result: DadosConsumidorFinal?)
    fun erro(erro: Throwable?)
    fun clienteNaoEncontrado(cpfCnpj: String?)
}
