/*
 * Describes a family in a progressive campaign, with a minimum quantity and value, a cor string,
 * an incluido flag and a TipoCampanha. equals and hashCode give it value equality over every one
 * of these fields.
 */
package selratia.android.Entity

class FamiliaCampanhaProgressiva(
        var codigoFamilia: Int,
        var descricao: String? = "Sem descrição",
        var qtdeMinima: Int = 0,
        var valorMinimo: Double = 0.0,
        var cor: String? = "0",
        var incluido : Boolean = false,
        var tipo : TipoCampanha
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FamiliaCampanhaProgressiva) return false

        if (codigoFamilia != other.codigoFamilia) return false
        if (descricao != other.descricao) return false
        if (qtdeMinima != other.qtdeMinima) return false
        // compareTo gives the total ordering of Double, so 0.0 and -0.0 differ and NaN matches
        // NaN, which agrees with valorMinimo.hashCode below.
        if (valorMinimo.compareTo(other.valorMinimo) != 0) return false
        if (cor != other.cor) return false
        if (incluido != other.incluido) return false
        if (tipo != other.tipo) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from codigoFamilia and adds each later field after multiplying by 31. A null
        // descricao or cor adds 0, and incluido adds 1 or 0.
        var result = codigoFamilia
        result = 31 * result + (descricao?.hashCode() ?: 0)
        result = 31 * result + qtdeMinima
        result = 31 * result + valorMinimo.hashCode()
        result = 31 * result + (cor?.hashCode() ?: 0)
        result = 31 * result + (if (incluido) 1 else 0)
        result = 31 * result + tipo.hashCode()
        return result
    }

    override fun toString(): String {
        return "FamiliaCampanhaProgressiva(codigoFamilia=$codigoFamilia, descricao=$descricao, qtdeMinima=$qtdeMinima, valorMinimo=$valorMinimo, cor=$cor, incluido=$incluido, tipo=$tipo)"
    }
}
