/*
 * Holds a client's code and name and whether that client has overdue movements, with value
 * equality over all three fields.
 */
package selratia.android.Entity

/**
 * An instance built with no arguments assumes overdue movements exist until told otherwise. Every
 * field is mutable, so changing one after the object is used as a hash key changes its hash.
 */
class Carcaca(
        var codigoCliente: Int = 0,
        var nomeCliente: String = "",
        var temMovimentacaoVencida: Boolean = true)  {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Carcaca) return false

        if (codigoCliente != other.codigoCliente) return false
        if (nomeCliente != other.nomeCliente) return false
        if (temMovimentacaoVencida != other.temMovimentacaoVencida) return false

        return true
    }

    override fun hashCode(): Int {
        var result = codigoCliente
        result = 31 * result + nomeCliente.hashCode()
        result = 31 * result + (if (temMovimentacaoVencida) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Carcaca(codigoCliente=$codigoCliente, nomeCliente=$nomeCliente, temMovimentacaoVencida=$temMovimentacaoVencida)"
    }
}
