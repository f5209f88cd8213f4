/*
 * Holds one progressive-discount campaign as an immutable record, set once by the constructor:
 * identity, texts, campaign type, branch code, validity dates and four optional limits.
 * restricaoFamilia reads the two family fields to decide whether a family-count rule applies.
 * equals, hashCode and toString all cover the same eleven fields, so two instances built from the
 * same values compare equal and hash alike.
 */
package selratia.android.Entity

import java.util.Date

class CampanhaDescontoProgressivo {
    val codigoCampanha: Int
    val descricao: String
    val metodologia: String
    val tipo: TipoCampanha
    val codFilial: String
    val dataInicio: Date
    val dataFim: Date
    /**
     * The four nullable limits from here on are settings a campaign may leave unset, and both
     * restricaoFamilia and the hashing treat null as absent.
     */
    val quantidadeFamilias: Int?
    val percFamilia: Double?
    val valorMinimo: Double?
    val vlMaximoDesc: Double?

    constructor(codigoCampanha: Int, descricao: String, metodologia: String, tipo: TipoCampanha, codFilial: String, dataInicio: Date, dataFim: Date, quantidadeFamilias: Int?, percFamilia: Double?, valorMinimo: Double?, vlMaximoDesc: Double?) {
        this.codigoCampanha = codigoCampanha
        this.descricao = descricao
        this.metodologia = metodologia
        this.tipo = tipo
        this.codFilial = codFilial
        this.dataInicio = dataInicio
        this.dataFim = dataFim
        this.quantidadeFamilias = quantidadeFamilias
        this.percFamilia = percFamilia
        this.valorMinimo = valorMinimo
        this.vlMaximoDesc = vlMaximoDesc
    }

    /**
     * True only when both family fields are present and the count is positive, whatever
     * percFamilia holds. For example, quantidadeFamilias 2 with percFamilia null gives false, and
     * quantidadeFamilias 0 with percFamilia 5.0 also gives false.
     */
    fun restricaoFamilia(): Boolean {
        return (quantidadeFamilias != null && percFamilia != null && quantidadeFamilias > 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CampanhaDescontoProgressivo) return false

        if (codigoCampanha != other.codigoCampanha) return false
        if (descricao != other.descricao) return false
        if (metodologia != other.metodologia) return false
        if (tipo != other.tipo) return false
        if (codFilial != other.codFilial) return false
        if (dataInicio != other.dataInicio) return false
        if (dataFim != other.dataFim) return false
        if (quantidadeFamilias != other.quantidadeFamilias) return false
        // Nullable Doubles are compared through equals, so NaN matches NaN and 0.0 differs from
        // -0.0, which agrees with Double.hashCode below.
        if (percFamilia != other.percFamilia) return false
        if (valorMinimo != other.valorMinimo) return false
        if (vlMaximoDesc != other.vlMaximoDesc) return false

        return true
    }

    override fun hashCode(): Int {
        var result = codigoCampanha
        result = 31 * result + descricao.hashCode()
        result = 31 * result + metodologia.hashCode()
        result = 31 * result + tipo.hashCode()
        result = 31 * result + codFilial.hashCode()
        result = 31 * result + dataInicio.hashCode()
        result = 31 * result + dataFim.hashCode()
        // A null field adds 0 to the hash, the same as Int 0 would, so null and 0 collide here and
        // only equals tells them apart.
        result = 31 * result + (quantidadeFamilias?.hashCode() ?: 0)
        result = 31 * result + (percFamilia?.hashCode() ?: 0)
        result = 31 * result + (valorMinimo?.hashCode() ?: 0)
        result = 31 * result + (vlMaximoDesc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CampanhaDescontoProgressivo(codigoCampanha=$codigoCampanha, descricao=$descricao, metodologia=$metodologia, tipo=$tipo, codFilial=$codFilial, dataInicio=$dataInicio, dataFim=$dataFim, quantidadeFamilias=$quantidadeFamilias, percFamilia=$percFamilia, valorMinimo=$valorMinimo, vlMaximoDesc=$vlMaximoDesc)"
    }
}
