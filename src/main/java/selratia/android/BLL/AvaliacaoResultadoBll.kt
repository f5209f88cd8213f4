/*
 * Scores a seller over a date range as approved weight over total answered weight, times 100,
 * using two sums from the data-access object; Dispose passes release on to that object.
 */
package selratia.android.BLL

import java.util.Date
import selratia.android.DAL.AvaliacaoResultadoDAO

class AvaliacaoResultadoBll {
    private var oAvaliacaoResultadoDAL: AvaliacaoResultadoDAO? = null

    init {
        oAvaliacaoResultadoDAL = AvaliacaoResultadoDAO()
    }

    fun calcularNotaVendedor(CodVendedor: Int?, dataInicial: Date, dataFinal: Date): Float {
        var NotaVendedor = 0f
        val PesoAprovado = oAvaliacaoResultadoDAL!!.getSumPesos(CodVendedor, dataInicial, dataFinal, true)
        val PesoTotalRespondido = oAvaliacaoResultadoDAL!!.getSumPesos(CodVendedor, dataInicial, dataFinal, false)
        // If either sum is null or the total is zero or less, the score stays 0. For example, 30
        // approved out of 40 gives 30*100/40 = 75.0.
        if (PesoAprovado != null && PesoTotalRespondido != null && PesoTotalRespondido > 0) {
            NotaVendedor = (PesoAprovado.toFloat() * 100 / PesoTotalRespondido).toFloat()
        }
        return NotaVendedor
    }

    fun Dispose() {
        if (oAvaliacaoResultadoDAL != null) oAvaliacaoResultadoDAL!!.Dispose()
    }
}
