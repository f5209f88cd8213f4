/*
 * Callback receiving the outcome of saving a list of AnotacaoCliente or removing one, each with a
 * Boolean result.
 */
package selratia.android.interfaces

import selratia.android.Entity.AnotacaoCliente

interface AnotacaoClienteInterface {
     fun onSalvouAnotacaoNoServidor(result: Boolean, anotacaoCliente: List<AnotacaoCliente>)
     fun onRemoveuAnotacaoNoServidor(result: Boolean, anotacaoCliente: AnotacaoCliente)
}
