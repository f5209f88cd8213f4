/*
 * Serializable set of sale, mix, client, volume and weight figures with their predicted
 * counterparts, plus a codigo and a descricao. Every figure starts at zero and descricao starts at
 * null.
 */
package selratia.android.Entity

import java.io.Serializable

class InformacoesRepresentante : Serializable {

    var valorVenda: Double = 0.toDouble()
    var valorVendaPrev: Double = 0.toDouble()
    var mixPrev: Double = 0.toDouble()
    var quantidadeMix: Double = 0.toDouble()
    var quantidadeVenda: Double = 0.toDouble()
    /**
     * This is a val set to 0.0, so code cannot assign it the way it assigns the other figures.
     */
    val quantidadeVendaPrevista: Double = 0.toDouble()
    var quantidadePrevistaCliente: Int = 0
    var quantidadeCliente: Double = 0.toDouble()
    var codigo: Int = 0
    var descricao: String? = null
    var quantidadeVolume: Double = 0.toDouble()
    var qtVolumePrev: Double = 0.toDouble()
    var quantidadeDePeso: Double = 0.toDouble()
    var qtPesoPrev: Double = 0.toDouble()
}
