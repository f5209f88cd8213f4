/*
 * Callback delivering a list of ProdutoSugerido results, which may be null.
 */
package selratia.android.interfaces

import selratia.android.Entity.ProdutoSugerido

interface VerificarSugestoesListener {
    fun OnResultadoSugestoes(result: List<ProdutoSugerido>?)
}
