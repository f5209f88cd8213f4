/*
 * Computes, off the main thread, the discount percentage that each product added to a
 * progressive-discount campaign gets for one tier, and delivers the product/percentage pairs to a
 * callback on the main thread. doInBackground first rebuilds the tier's family list from the
 * current order's accelerator items. It then walks the campaign's families and writes totals, real
 * discount and applied percentage back into the tier's matching family entries. When the campaign
 * restricts families, percentages are given family by family in the order the families are
 * returned. Otherwise each product gets the tier percentage plus its own accelerator percentage.
 * The Bll instance serves both phases and is disposed only in onPostExecute.
 */
package selratia.android.asynctask

import android.os.AsyncTask

import norvavan.android.Data.Utilities.Math
import selratia.android.App
import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.Entity.CampanhaDescontoProgressivo
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa
import selratia.android.Entity.ItemAcelerador
import selratia.android.Entity.Produto
import selratia.android.utilities.CampanhaDescontoProgressivoUtil

/**
 * The tier passed in is changed in place, so a caller reading its listFamilia after the callback
 * sees the updated totals.
 */
class AsyncObterProdutosAdicionadosCampanhaDescontoProgressivo(val campanhaDescontoProgressivo: CampanhaDescontoProgressivo,
                                                               val campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa,
                                                               val callback: ProdutosCampanhaDescontoProgressivoCallback) : AsyncTask<Unit, Any?, List<Pair<Produto, Double>>>() {

    val campanhaDescontoProgressivoBll = CampanhaDescontoProgressivoBll()
    val campanhaDescontoProgressivoUtil = CampanhaDescontoProgressivoUtil()

    override fun doInBackground(vararg p0: Unit?): List<Pair<Produto, Double>> {
        // Accelerator items for the tier's campaign in the current order; this same list is passed
        // to every accelerator-percentage calculation below.
        var list = campanhaDescontoProgressivoBll.obterProdutosItemAcelerador(
                campanhaDescontoProgressivoFaixa.codigoCampanha,
                0,
                App.getPedido().numPedido)

        // The cast lets the tier's family list be cleared and refilled in place. If the tier has
        // no list, nothing is added, because the ?: true in the duplicate check treats a null list
        // as already holding the family.
        val listFamilia = campanhaDescontoProgressivoFaixa.listFamilia as MutableList<ItemAcelerador>?
        listFamilia?.clear()
        for (p in list) {
            // Only the first value of each family total pair, the family code, is used here; it is
            // converted to Int to compare with the item's family code.
            val codigosFamilias = campanhaDescontoProgressivoBll.obterValorTotalFamilias(campanhaDescontoProgressivo.codigoCampanha).map { it.first.toInt() }

            // Adiciona a família do item acelerador apenas uma vez na faixa
            if (codigosFamilias.contains(p.first.codigoFamilia!!)) {
                if (!(campanhaDescontoProgressivoFaixa.listFamilia?.map { it.codigoFamilia }?.contains(p.first.codigoFamilia!!) ?: true)) {
                    listFamilia?.add(p.first)
                }
            }
        }

        // Products added to the campaign, each paired with its family code; in the restricted
        // branch this list shrinks as products are assigned.
        var produtos = campanhaDescontoProgressivoBll.obterProdutosAdicionadosCampanhaAgrupadoFamilia(campanhaDescontoProgressivo.codigoCampanha).orEmpty().toMutableList()
        val resultList: List<Pair<Produto, Double>> =
        if (campanhaDescontoProgressivo.restricaoFamilia()) {
            val returnList = arrayListOf<Pair<Produto, Double>>()
            val familias = campanhaDescontoProgressivoBll.obterValorTotalFamilias(campanhaDescontoProgressivo.codigoCampanha)
            // The order returned by obterValorTotalFamilias decides which families fall within the
            // first quantidadeFamilias.
            for (j in familias.indices) {
                val itensFamilia = produtos.filter { it.second == familias[j].first }
                val produtosId = itensFamilia.map { it.first }

                // Only the first tier family entry with this code is updated; the pair's second
                // value is the family total.
                campanhaDescontoProgressivoFaixa.listFamilia?.filter { f -> f.codigoFamilia == familias[j].first }?.firstOrNull()?.totalItensDaFamiliaPedido = familias[j].second

                // Passing null as the product code computes the accelerator percentage for the
                // whole family.
                val percentualAcelerador =
                        campanhaDescontoProgressivoUtil.percentualDescontoItemAcelerador(
                                null,
                                familias[j].first,
                                App.getPedido(),
                                list,
                                campanhaDescontoProgressivoFaixa)

                // Example: family total 200.0, accelerator 2 and tier percentage 5 give 200 * 7 /
                // 100 = 14.0, which is then rounded by getRoundValue.
                campanhaDescontoProgressivoFaixa.listFamilia?.filter { f -> f.codigoFamilia == familias[j].first }?.firstOrNull()?.totalDescontoReal =
                        familias[j].second.times((percentualAcelerador + campanhaDescontoProgressivoFaixa.percentualDesconto).div(100)).getRoundValue()

                // As primeiras famílias, até a quantidade da campanha, recebem o percentual de família mais o do acelerador
                if (j < campanhaDescontoProgressivo.quantidadeFamilias!!) {
                    for (id in produtosId) {
                        returnList.add(Pair(id, campanhaDescontoProgressivo.percFamilia!! + percentualAcelerador))
                    }
                } else {
                    for (id in produtosId) {
                        returnList.add(Pair(id, (campanhaDescontoProgressivoFaixa.percentualDesconto + percentualAcelerador)))
                    }

                    campanhaDescontoProgressivoFaixa.listFamilia?.filter { h -> h.codigoFamilia == familias[j].first }?.firstOrNull()?.totalDescFamiliaAplicado =
                            (campanhaDescontoProgressivoFaixa.percentualDesconto + percentualAcelerador)
                }

                // Dropping products already assigned, matched by code and barcode, keeps a product
                // listed under several families from being added again with a later family's
                // percentage.
                produtos.removeAll { p -> returnList.any { it.first.codigo == p.first.codigo && it.first.codigoBarras == p.first.codigoBarras } }
            }
            returnList
        } else {
            val familias = campanhaDescontoProgressivoBll.obterValorTotalFamilias(campanhaDescontoProgressivo.codigoCampanha)
            for (j in familias.indices) {
                val itensFamilia = produtos.filter { it.second == familias[j].first }
                val produtosId = itensFamilia.map { it.first }

                campanhaDescontoProgressivoFaixa.listFamilia?.filter { f -> f.codigoFamilia == familias[j].first }?.firstOrNull()?.totalItensDaFamiliaPedido = familias[j].second

                val percentualAcelerador =
                        campanhaDescontoProgressivoUtil.percentualDescontoItemAcelerador(
                                null,
                                familias[j].first,
                                App.getPedido(),
                                list,
                                campanhaDescontoProgressivoFaixa)

                campanhaDescontoProgressivoFaixa.listFamilia?.filter { f -> f.codigoFamilia == familias[j].first }?.firstOrNull()?.totalDescontoReal =
                        familias[j].second.times((campanhaDescontoProgressivoFaixa.percentualDesconto + percentualAcelerador).div(100)).getRoundValue()

                campanhaDescontoProgressivoFaixa.listFamilia?.filter { f -> f.codigoFamilia == familias[j].first }?.firstOrNull()?.totalDescFamiliaAplicado =
                        (campanhaDescontoProgressivoFaixa.percentualDesconto + percentualAcelerador)
            }

            // Here the percentage is computed per product from its code and family, so each
            // product gets the tier percentage plus its own accelerator percentage.
            campanhaDescontoProgressivoBll.obterProdutosAdicionadosCampanha(campanhaDescontoProgressivo.codigoCampanha).map {
                val percentualAcelerador =
                        campanhaDescontoProgressivoUtil.percentualDescontoItemAcelerador(
                                it.codigo,
                                it.codigoFamilia,
                                App.getPedido(),
                                list,
                                campanhaDescontoProgressivoFaixa)

                val percentualDesconto = campanhaDescontoProgressivoFaixa.percentualDesconto + percentualAcelerador

                Pair(it, percentualDesconto)
            }
        }

        return resultList
    }

    /**
     * Rounds to the order's configured number of sale decimal places, with halves going away from
     * zero; with 2 places, 1.125 becomes 1.13.
     */
    fun Double.getRoundValue(): Double {
        return Math.round(this, App.getPedido().configuracoes.numCasasDecimaisVenda, Math.MidpointRounding.AWAY_FROM_ZERO)
    }

    /**
     * Runs on the main thread after doInBackground returns, so the Bll is disposed only after all
     * its queries finish and before the callback gets the list.
     */
    override fun onPostExecute(result: List<Pair<Produto, Double>>) {
        super.onPostExecute(result)
        campanhaDescontoProgressivoBll.Dispose()
        callback.produtosCampanhaDescontoProgressivoCarregados(result)
    }

    interface ProdutosCampanhaDescontoProgressivoCallback {
        fun produtosCampanhaDescontoProgressivoCarregados(produtos: List<Pair<Produto, Double>>)
    }
}
