/*
 * Pairs an operator with a commission value, and both equality and hash use both fields.
 */
package selratia.android.Entity

class ComissaoDiferenciada(val operador : String, val comissao : Double)  {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ComissaoDiferenciada) return false

        if (operador != other.operador) return false
        // compareTo counts NaN as equal to NaN and keeps -0.0 apart from 0.0, consistent with
        // Double.hashCode.
        if (comissao.compareTo(other.comissao) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = operador.hashCode()
        result = 31 * result + comissao.hashCode()
        return result
    }

    override fun toString(): String {
        return "ComissaoDiferenciada(operador=$operador, comissao=$comissao)"
    }
}
