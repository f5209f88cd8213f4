/*
 * Serializable product line; toString returns only the description, so text built from it shows
 * the name, not the code.
 */
package selratia.android.Entity

import java.io.Serializable

class LinhaProdutoEntity (
        val codigoLinhaProduto : Int,
        val descricaoProdutoLinha : String
) : Serializable {

    private val serialVersionUID = 1L

    override fun toString() : String {
        return descricaoProdutoLinha
    }

}
