/*
 * Passes campaign queries through to CampanhaDescontoProgressivoDal and returns each result
 * unchanged. Arguments keep their order except in obterProdutosItemAcelerador, and two methods
 * call DAL methods with a different name. The class holds one DAL instance for its lifetime, and
 * Dispose forwards to the DAL's Dispose.
 */
package selratia.android.BLL

import kotlin.Pair
import kotlin.Triple

import selratia.android.DAL.CampanhaDescontoProgressivoDal
import selratia.android.Entity.CampanhaDescontoProgressivo
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa
import selratia.android.Entity.FamiliaCampanhaProgressiva
import selratia.android.Entity.ItemAcelerador
import selratia.android.Entity.Produto

class CampanhaDescontoProgressivoBll {
    /**
     * Created with the BLL and released only through Dispose.
     */
    private val campanhaDescontoProgressivoDal = CampanhaDescontoProgressivoDal()
    fun Dispose() {
        campanhaDescontoProgressivoDal.Dispose()
    }

    /**
     * Returns null when the DAL finds no campaign; callers must handle it.
     */
    fun obterCampanha(codigoCampanha:Int): CampanhaDescontoProgressivo?{
     return campanhaDescontoProgressivoDal.obterCampanha(codigoCampanha)
    }

    fun obterDetalhesFamilias(codigoCampanha:Int): ArrayList<FamiliaCampanhaProgressiva> {
        return campanhaDescontoProgressivoDal.obterDetalhesFamilias(codigoCampanha)
    }

    /**
     * Parameters go to the DAL in the same order; the result is nullable.
     */
    fun obterMaiorFaixaDesconto(codfilial: String, codigoCampanha:Int, codigoFamilia:Int, codigoCliente:Int, codigoPedido:Int):  CampanhaDescontoProgressivoFaixa? {
        return campanhaDescontoProgressivoDal.obterMaiorFaixaDesconto(codfilial,codigoCampanha,codigoFamilia, codigoCliente,codigoPedido )
    }

    fun obterProdutosAdicionadosCampanha(codigoCampanha:Int): List<Produto> {
        return campanhaDescontoProgressivoDal.obterProdutosAdicionadosCampanha(codigoCampanha)
    }

    /**
     * Each pair holds a Produto and an Int from the DAL; the list itself may be null.
     */
    fun obterProdutosAdicionadosCampanhaAgrupadoFamilia(codigoCampanha:Int): List<Pair<Produto, Int>>? {
        return campanhaDescontoProgressivoDal.obterProdutosAdicionadosCampanhaAgrupadoFamilia(codigoCampanha)
    }

    /**
     * Each Triple carries an Int and two Doubles as the DAL builds them.
     */
    fun obterValorTotalFamilias(codigoCampanha:Int): List<Triple<Int, Double, Double>> {
        return campanhaDescontoProgressivoDal.obterValorTotalFamilias(codigoCampanha)
    }

    fun obterValorTotalVendaPeriodoPorFamiliaCliente(codigoCampanha:Int, codigoFamilia:Int, codigoCliente:Int): Double {
        return campanhaDescontoProgressivoDal.obterValorTotalVendaPeriodoPorFamiliaCliente(codigoCampanha,codigoFamilia,codigoCliente)
    }
    fun obterQuantidadeTotalPeriodoPorFamiliaCliente(codigoCampanha:Int, codigoFamilia:Int, codigoCliente:Int): Double {
        return campanhaDescontoProgressivoDal.obterQuantidadeTotalPeriodoPorFamiliaCliente(codigoCampanha,codigoFamilia,codigoCliente)
    }

    /**
     * Calls the DAL method named obterValorTotalVendaPeriodoCampanha; search by that name when
     * tracing it.
     */
    fun obterValorTotalVendaCampanha(codigoCampanha:Int, codigoFamilia:Int): Double {
        return campanhaDescontoProgressivoDal.obterValorTotalVendaPeriodoCampanha(codigoCampanha,codigoFamilia)
    }

    fun obterValorTotalVendaPeriodoCampanhaSemFamilia(codigoCampanha:Int, codigoFamilia:Int): Double {
        return campanhaDescontoProgressivoDal.obterValorTotalVendaPeriodoCampanhaSemFamilia(codigoCampanha,codigoFamilia)
    }

    /**
     * Likewise maps to obterValorTotalDescontoPeriodoCampanha in the DAL.
     */
    fun obterValorTotalDescontoCampanha(codigoCampanha:Int, codigoFamilia:Int): Double {
        return campanhaDescontoProgressivoDal.obterValorTotalDescontoPeriodoCampanha(codigoCampanha,codigoFamilia)
    }

    fun obterTotalFamiliasVendaAtual(codigoCampanha:Int, codigoFamilia:Int): Int {
        return campanhaDescontoProgressivoDal.obterTotalFamiliasVendaAtual(codigoCampanha,codigoFamilia)
    }

    /**
     * Returns an Int, unlike the obterValorTotal methods above, which return Double.
     */
    fun obterValorTotalFamiliasAcumulada(codigoCampanha:Int, codigoFamilia:Int): Int {
        return campanhaDescontoProgressivoDal.obterValorTotalFamiliasAcumulada(codigoCampanha,codigoFamilia)
    }
    /**
     * The DAL takes codigoAcelerador before codigoFamilia, the reverse of this method's order, so
     * keep them aligned when editing.
     */
    fun obterProdutosItemAcelerador(codigoCampanha: Int, codigoFamilia:Int, codigoAcelerador:Long): List<Pair<ItemAcelerador, Int>> {
        return campanhaDescontoProgressivoDal.obterProdutosItemAcelerador(codigoCampanha,codigoAcelerador,codigoFamilia)
    }
}
