package selratia.android.model.entregas

import java.util.Date

/**
 * Delivery state of one cloud order, as the delivery API returns it and as it is stored (gzipped
 * JSON) in mxsdadosentrega_maxpedido. status: 0 none, 1 left for delivery, 2 at the client,
 * 3 occurrence at the delivery, 4 finished.
 */
class EntregasSync {
    var idPedido: Long? = null
    var status: Int = 0
    var motorista: String? = null
    var dataSaida: String? = null
    var previsaoChegada: String? = null
    var dataChegada: Date? = null
    var dataTermino: Date? = null
    var tempoEsperaMinutos: Int = 0
    var tempoMedioAtendimentoMinutos: Int = 0
    var ocorrenciasEntrega: List<OcorrenciaEntrega>? = null

    /**
     * A product of the order with what was missing, damaged or returned at the delivery.
     */
    class OcorrenciaEntrega {
        var codProd: Long? = null
        var descricaoProd: String? = null
        var quantidade: Double? = null
        var quantidadeFalta: Double? = null
        var quantidadeAvaria: Double? = null
        var quantidadeDevolucao: Double? = null
    }
}
