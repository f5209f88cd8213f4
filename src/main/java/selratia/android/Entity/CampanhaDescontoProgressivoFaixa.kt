/*
 * Holds one discount tier of a progressive campaign, tied to its campaign by codigoCampanha. Each
 * tier carries a family count, the percentage it grants, an optional minimum value and a list of
 * ItemAcelerador. The class is Serializable, and its equality and hash cover all seven fields, the
 * two mutable ones included.
 */
package selratia.android.Entity

import java.io.Serializable

class CampanhaDescontoProgressivoFaixa : Serializable {
    val codigoFaixa: Int
    val codigoCampanha: Int
    val quantidadeFamilia: Int
    val percentualDesconto: Double
    val valorMinimo: Double?
    var listFamilia: List<ItemAcelerador>?
    var campanhaSemItemAcelerador: Boolean

    constructor(codigoFaixa: Int, codigoCampanha: Int, quantidadeFamilia: Int, percentualDesconto: Double, valorMinimo: Double?, listFamilia: List<ItemAcelerador>?, campanhaSemItemAcelerador: Boolean) {
        this.codigoFaixa = codigoFaixa
        this.codigoCampanha = codigoCampanha
        this.quantidadeFamilia = quantidadeFamilia
        this.percentualDesconto = percentualDesconto
        this.valorMinimo = valorMinimo
        // listFamilia and campanhaSemItemAcelerador can be reassigned, which changes hashCode, so
        // an instance held in a hash set or used as a map key must not be changed there.
        // Serializing the tier also requires the list and its elements to be serializable.
        this.listFamilia = listFamilia
        this.campanhaSemItemAcelerador = campanhaSemItemAcelerador
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CampanhaDescontoProgressivoFaixa) return false

        if (codigoFaixa != other.codigoFaixa) return false
        if (codigoCampanha != other.codigoCampanha) return false
        if (quantidadeFamilia != other.quantidadeFamilia) return false
        // compareTo treats NaN as equal to NaN and -0.0 as different from 0.0, which matches how
        // Double.hashCode hashes the value.
        if (percentualDesconto.compareTo(other.percentualDesconto) != 0) return false
        if (valorMinimo != other.valorMinimo) return false
        // Lists match only when they hold equal elements in the same order, and two null lists
        // also match.
        if (listFamilia != other.listFamilia) return false
        if (campanhaSemItemAcelerador != other.campanhaSemItemAcelerador) return false

        return true
    }

    override fun hashCode(): Int {
        var result = codigoFaixa
        result = 31 * result + codigoCampanha
        result = 31 * result + quantidadeFamilia
        result = 31 * result + percentualDesconto.hashCode()
        result = 31 * result + (valorMinimo?.hashCode() ?: 0)
        result = 31 * result + (listFamilia?.hashCode() ?: 0)
        result = 31 * result + (if (campanhaSemItemAcelerador) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CampanhaDescontoProgressivoFaixa(codigoFaixa=$codigoFaixa, codigoCampanha=$codigoCampanha, quantidadeFamilia=$quantidadeFamilia, percentualDesconto=$percentualDesconto, valorMinimo=$valorMinimo, listFamilia=$listFamilia, campanhaSemItemAcelerador=$campanhaSemItemAcelerador)"
    }
}
