/*
 * Open, serializable pair of a codfaixa number and a cor string.
 */
package selratia.android.Entity

open class FaixaSortimento(
        var codfaixa : Int,
        var cor : String
) : java.io.Serializable
