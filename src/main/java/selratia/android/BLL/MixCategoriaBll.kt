/*
 * Passes mix-category lookups straight to a MixCategoriaDal held in a field and adds no logic of
 * its own. One call fetches a client's category mix for a branch, and the other checks whether the
 * client is exempt from a given mix.
 */
package selratia.android.BLL

import selratia.android.DAL.MixCategoriaDal
import selratia.android.Entity.mixcategoria.MixCategoria

class MixCategoriaBll {
    var mixCategoriaDal: MixCategoriaDal = MixCategoriaDal()

    fun listarMixCategoria(codigoCliente: Int, codfilial: String, somenteAtivos: Boolean, somenteComPrecos: Boolean, codigoUsuario: Int): MixCategoria? {
        return mixCategoriaDal.listarMixCategoria(codigoCliente, codfilial, somenteAtivos, somenteComPrecos, codigoUsuario)
    }

    fun isClienteIsentoMixCategoria(codigoCliente: Int, codigoMixCategoria: Int, codfilial: String): Boolean {
        return mixCategoriaDal.isClienteIsentoMixCategoria(codigoCliente, codigoMixCategoria, codfilial)
    }
}
