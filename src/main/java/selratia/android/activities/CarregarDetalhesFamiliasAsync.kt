/*
 * Decides which product families of a progressive discount campaign the customer qualifies for,
 * working inside an Anko doAsync block. carregarDetalhesFamilias shows loading through the
 * callback and loads the campaign's families. It marks each family incluido by comparing totals
 * with that family's minimum value and minimum quantity. The list, or null, is reported through
 * onSucess, and any exception is reported through onError. Totals come from
 * obterValorTotalFamilias as triples of family code, value and quantity. The accumulative type
 * also adds the customer's sales for the campaign period.
 */
package selratia.android.activities

import android.content.Context

import org.jetbrains.anko.doAsync

import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.Entity.FamiliaCampanhaProgressiva
import selratia.android.Entity.TipoCampanha

class CarregarDetalhesFamiliasAsync(
    val callBack: InterfaceCarregarFamialiaDetalhesAsync,
    private val context: Context,
    val codigoCampanha: Int,
    private val codcli: Int,
    val tipoCampanha: TipoCampanha
) {

    val campanhaDescontoProgressivoBll = CampanhaDescontoProgressivoBll()

    fun carregarDetalhesFamilias() {
        callBack.mostrarCarregando()

        doAsync {
            try {
                val detalhesPorCampanha =
                    campanhaDescontoProgressivoBll.obterDetalhesFamilias(codigoCampanha)
               // Stays null when the details are null, so onSucess can receive null.
               var familiasInclusas:ArrayList<FamiliaCampanhaProgressiva>?=null

                when (tipoCampanha) {
                    TipoCampanha.ACUMULATIVA ->{
                        detalhesPorCampanha?.let {
                            familiasInclusas = carregarFamiliasInclusasTipoAcumulativo(it)
                        }
                    }

                    TipoCampanha.PEDIDO ->{
                        detalhesPorCampanha?.let {
                            familiasInclusas = carregarFamiliasInclusasTipoPedido(it)
                        }
                    }
                }
                // The list is shown before onSucess, which may show the empty-list message instead.
                callBack.esconderCarregando()
                callBack.onSucess(familiasInclusas)
            } catch (e: Exception) {
                // esconderCarregando is not called on this path.
                callBack.onError()
            }
        }
    }

    fun carregarFamiliasInclusasTipoPedido(detalhesPorCampanha:ArrayList<FamiliaCampanhaProgressiva>):ArrayList<FamiliaCampanhaProgressiva>{
        // Each triple's first element is matched against codigoFamilia, its second against
        // valorMinimo and its third against qtdeMinima.
        var adesaoFamilias = campanhaDescontoProgressivoBll.obterValorTotalFamilias(codigoCampanha)

        detalhesPorCampanha?.let {
            for (detalhe in detalhesPorCampanha) {
                for (adesao in adesaoFamilias) {
                    if (detalhe.codigoFamilia == adesao.first) {
                        // Both thresholds are inclusive, and each entry is checked on its own
                        // without summing. Example: with valorMinimo 500 and qtdeMinima 10, the
                        // entry (7, 500.0, 12) includes family 7, but (7, 499.0, 12) does not.
                        if (adesao.second >= detalhe.valorMinimo && adesao.third >= detalhe.qtdeMinima) {
                            detalhe.incluido = true
                        }
                    }
                }
            }

        }
        // The list passed in is mutated in place and returned. incluido is only ever set to true
        // here, never cleared.
        return detalhesPorCampanha
    }

    fun carregarFamiliasInclusasTipoAcumulativo(detalhesPorCampanha:ArrayList<FamiliaCampanhaProgressiva>):ArrayList<FamiliaCampanhaProgressiva>{
        var adesaoFamilias = campanhaDescontoProgressivoBll.obterValorTotalFamilias(codigoCampanha)

        var qtdeTotalFamiliaEmCampanha = 0.0
        var valorTotalFamiliaEmCampanha = 0.0
        detalhesPorCampanha?.let {
            for (detalhe in detalhesPorCampanha) {
                // Reset for each family so that totals do not carry over from the previous one.
                valorTotalFamiliaEmCampanha = 0.0
                qtdeTotalFamiliaEmCampanha = 0.0
                for (adesao in adesaoFamilias) {
                    if (detalhe.codigoFamilia == adesao.first) {
                        qtdeTotalFamiliaEmCampanha += adesao.third
                        valorTotalFamiliaEmCampanha += adesao.second
                    }
                }
                // The customer's quantity for this family over the campaign period is added on top
                // of the order quantities.
                qtdeTotalFamiliaEmCampanha += campanhaDescontoProgressivoBll.obterQuantidadeTotalPeriodoPorFamiliaCliente(
                    detalhe.codigoFamilia,
                    codcli,
                    codigoCampanha
                )
                valorTotalFamiliaEmCampanha += campanhaDescontoProgressivoBll.obterValorTotalVendaPeriodoPorFamiliaCliente(
                    detalhe.codigoFamilia,
                    codcli,
                    codigoCampanha
                )
                // Example: order entries add 4 units and 200.0, and the period adds 8 units and
                // 350.0, giving 12 and 550.0. With qtdeMinima 10 and valorMinimo 500, the family
                // is included.
                if (qtdeTotalFamiliaEmCampanha >= detalhe.qtdeMinima && valorTotalFamiliaEmCampanha >= detalhe.valorMinimo) {
                    detalhe.incluido = true
                }
            }
        }
        return detalhesPorCampanha
    }

    /**
     * mostrarCarregando is called on the caller's thread. The other three methods are invoked from
     * inside the doAsync block.
     */
    interface InterfaceCarregarFamialiaDetalhesAsync {

        fun onSucess(familiasCampanha:ArrayList<FamiliaCampanhaProgressiva>?)

        fun mostrarCarregando()

        fun esconderCarregando()

        fun onError()
    }
}
