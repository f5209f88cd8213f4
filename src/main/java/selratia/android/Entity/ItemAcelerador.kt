/*
 * Serializable mutable holder for a family's minimum value and quantity, an optional Produto,
 * order totals and a discount percentage, with itemNoPedido as a flag.
 */
package selratia.android.Entity

import java.io.Serializable

class ItemAcelerador : Serializable {
    var valorminimo: Double = 0.0
    var qtdminima: Int=0
    var codigoFamilia: Int = 0
    var descricao: String? = null
    var produto: Produto? = null

    var totalItensAceleradorPedido: Int=0

    var totalDescontoReal: Double=0.0
    var totalDescFamiliaAplicado: Double=0.0
    var totalItensDaFamiliaPedido: Double = 0.0
    var totalItensAceleradores: Int=0
    var percentualDesconto: Double=0.0
    var itemNoPedido: Boolean = false
    var valorMinimoItemAcelerador: Double = 0.0

}
