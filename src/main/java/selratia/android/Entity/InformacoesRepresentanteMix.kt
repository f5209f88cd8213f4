/*
 * Serializable record of goal and achieved figures for sale, product, mix, orders and clients,
 * together with a diaUtil flag and a data date.
 */
package selratia.android.Entity

import java.io.Serializable
import java.util.Date

class InformacoesRepresentanteMix : Serializable {

    var vendaMetaVenda: Double = 0.toDouble()
    var vendaValor: Double = 0.toDouble()
    var diaUtil: Boolean = false
    var metaProdutoItens: Double = 0.toDouble()
    var metaProdutoVenda: Double = 0.toDouble()
    var mixMetaItens: Double = 0.toDouble()
    var pedidosQuantidadePedidos: Int = 0
    var pedidosMetaPedidos: Double = 0.toDouble()
    var clientesMetaClientes: Double = 0.toDouble()
    var clientesQuantidadeNovosClientes: Int = 0
    var mixQuantidadeNovosProdutos: Int = 0
    /**
     * Date() captures the moment of construction, so each instance starts out dated when it was
     * created.
     */
    var data: Date = Date()
}
