/*
 * Serializable summary of sale totals, taxes, discounts, returns, commission, margin, average
 * term, weight and trend, plus a count of clients. Every figure starts at zero and is set by
 * callers field by field.
 */
package selratia.android.Entity

import java.io.Serializable

class InformacoesRepresentanteResumo : Serializable {

    var valorPositivacao: Double = 0.toDouble()
    var valorVendaFaturada: Double = 0.toDouble()
    var valorVendaTranmitida: Double = 0.toDouble()
    var valorVendaFatuaraSemImposto: Double = 0.toDouble()
    /**
     * This is the only Int in the class; every other figure is a Double.
     */
    var quantidadeClientesPositivados: Int = 0
    var valorPrazoMedio: Double = 0.toDouble()
    var valorMargemContribuicao: Double = 0.toDouble()
    var valorVendaLiquida: Double = 0.toDouble()
    var valorVendaFaturadaPf: Double = 0.toDouble()
    var tendencia: Double = 0.toDouble()
    var valorPedidoNaoFaturado: Double = 0.toDouble()
    var valorPedidoBloqueado: Double = 0.toDouble()
    var valorLiquidoSemImpostos: Double = 0.toDouble()
    var valorComissaoVenda: Double = 0.toDouble()
    var pesoGeral: Double = 0.toDouble()
    var valorDevolucao: Double = 0.toDouble()
    var valorImpostos: Double = 0.toDouble()
    var valorDesconto: Double = 0.toDouble()
}
