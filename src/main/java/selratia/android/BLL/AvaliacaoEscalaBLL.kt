/*
 * Returns one evaluation scale, the first entry of the data-access object's list, and passes
 * Dispose on to that object.
 */
package selratia.android.BLL

import selratia.android.DAL.AvaliacaoEscalaDal
import selratia.android.Entity.AvaliacaoEscala

class AvaliacaoEscalaBLL {
    private val oAvaliacaoEscalaDal: AvaliacaoEscalaDal

    init {
        oAvaliacaoEscalaDal = AvaliacaoEscalaDal()
    }

    fun buscar(): AvaliacaoEscala {
        var item: AvaliacaoEscala? = null

        val oListaEscala = oAvaliacaoEscalaDal.listar()
        // A null or empty list yields a new default AvaliacaoEscala, so callers get an object
        // rather than null.
        if (oListaEscala != null && oListaEscala.size > 0) {
            item = oListaEscala[0]
        } else {
            item = AvaliacaoEscala()
        }

        return item
    }

    fun Dispose() {
        if (oAvaliacaoEscalaDal != null) oAvaliacaoEscalaDal.Dispose()
    }
}
