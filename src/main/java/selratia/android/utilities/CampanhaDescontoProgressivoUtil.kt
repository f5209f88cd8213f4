/*
 * Works out progressive-discount campaign values for an order: the best discount range that
 * applies, the campaign sales and discount totals, and the discount percentage for each product,
 * including the accelerator-item bonus. Each method opens its own CampanhaDescontoProgressivoBll
 * and calls Dispose after its last query. The range's listFamilia is shared state:
 * obterValorTotalDescontoCampanha and obterTripleCodigoCodigoAuxiliarDescontoProdutosAdicionados
 * refill it from the accelerator items before computing percentages, and
 * totalItensAceleradorNoPedidoFamilia writes counters onto those entries. Applying the campaign to
 * the order is handed to an AsyncTask on the thread pool.
 */
package selratia.android.utilities

import android.os.AsyncTask
import norvavan.android.Data.Utilities.Math.MidpointRounding
import norvavan.android.Data.Utilities.Math.round
import selratia.android.App
import selratia.android.BLL.CampanhaDescontoProgressivoBll
import selratia.android.Entity.CampanhaDescontoProgressivo
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa
import selratia.android.Entity.ItemAcelerador
import selratia.android.Entity.Pedido
import selratia.android.Entity.Produto
import selratia.android.asynctask.AsyncAplicarCampanhaDescontoProgressivo

class CampanhaDescontoProgressivoUtil {
    /**
     * Returns null when the BLL finds no campaign for the code.
     */
    fun obterCampanha(codigoCampanha: Int): CampanhaDescontoProgressivo? {
        val campanhaDescontoProgressivoBll =
            CampanhaDescontoProgressivoBll()
        val campanhaDescontoProgressivo: CampanhaDescontoProgressivo? =
            campanhaDescontoProgressivoBll.obterCampanha(codigoCampanha)

        campanhaDescontoProgressivoBll.Dispose()

        return campanhaDescontoProgressivo
    }

    /**
     * The range lookup mixes order fields (branch, client, region) with the global
     * representative's supervisor and the logged-in user id from App. Null means no campaign
     * applies, and the callers treat that case as a value of 0.0.
     */
    fun obterMaiorFaixaDesconto(pedido: Pedido): CampanhaDescontoProgressivoFaixa? {
        val campanhaDescontoProgressivoBll =
            CampanhaDescontoProgressivoBll()
        val campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa? =
            campanhaDescontoProgressivoBll.obterMaiorFaixaDesconto(
                pedido.filial.codigo,
                pedido.cliente.codigo,
                pedido.regiao.codigo,
                App.representante.supervisor.codigo,
                App.usuario.id
            )

        campanhaDescontoProgressivoBll.Dispose()

        return campanhaDescontoProgressivoFaixa
    }

    /**
     * Returns 0.0 when no range applies. Otherwise it returns the accumulated sales total for that
     * range's campaign and the order's client. The range lookup opens and disposes a BLL of its
     * own.
     */
    fun obterValorTotalVendaCampanha(pedido: Pedido): Double {
        var valor = 0.0
        val campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa? =
            this.obterMaiorFaixaDesconto(pedido)

        // se tiver a campanha, calcula o valor at√© o momento para ela
        if (campanhaDescontoProgressivoFaixa != null) {
            val campanhaDescontoProgressivoBll =
                CampanhaDescontoProgressivoBll()
            valor = campanhaDescontoProgressivoBll.obterValorTotalVendaCampanha(
                campanhaDescontoProgressivoFaixa.codigoCampanha,
                pedido.cliente.codigo
            )

            campanhaDescontoProgressivoBll.Dispose()
        }

        return valor
    }

    /**
     * Totals the order's campaign discount in four steps: find the range, rebuild its accelerator
     * list, give each added product a percentage, then sum the price differences and add the
     * discount the BLL has already stored for the client. Returns 0.0 when there is no range or no
     * campaign.
     */
    fun obterValorTotalDescontoCampanha(pedido: Pedido): Double {
        var valor = 0.0
        val campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa? =
            this.obterMaiorFaixaDesconto(pedido)
        // Created before the null check so that the single Dispose at the end covers both paths.
        val campanhaDescontoProgressivoBll =
            CampanhaDescontoProgressivoBll()

        if (campanhaDescontoProgressivoFaixa != null) {
            // Each pair holds an accelerator item and an Int. The literal 0 is passed as the
            // second argument, as the code stands.
            val listaProdutoItemA =
                campanhaDescontoProgressivoBll.obterProdutosItemAcelerador(
                    campanhaDescontoProgressivoFaixa.codigoCampanha,
                    0,
                    pedido.numPedido
                )
            // The cast requires listFamilia to be a mutable list. It is refilled in place so the
            // counters later written by totalItensAceleradorNoPedidoFamilia land on these same
            // objects. When listFamilia is null, both the clear and the adds are skipped.
            val listFamilia = campanhaDescontoProgressivoFaixa.listFamilia as MutableList<ItemAcelerador>?
            listFamilia?.clear()
            for (item in listaProdutoItemA) {
                listFamilia?.add(item.first)
            }

            val campanhaDescontoProgressivo: CampanhaDescontoProgressivo? =
                this.obterCampanha(
                    campanhaDescontoProgressivoFaixa.codigoCampanha
                )
            if (campanhaDescontoProgressivo != null) {
                // Pairs of product and family code. The list is mutable so products already priced
                // can be removed while families are walked in turn.
                val listaProdutosPedido =
                    campanhaDescontoProgressivoBll
                        .obterProdutosAdicionadosCampanhaAgrupadoFamilia(
                            campanhaDescontoProgressivo.codigoCampanha
                        )
                        .orEmpty().toMutableList()
                val listaProdutosApliarDescontos =
                    mutableListOf<Pair<Produto, Double>>()

                if (campanhaDescontoProgressivo.restricaoFamilia()) {
                    campanhaDescontoProgressivoBll
                        .obterValorTotalFamilias(campanhaDescontoProgressivo.codigoCampanha)
                        .onEachIndexed { index, familia ->

                            val produtos = listaProdutosPedido.filter { it.second == familia.first }.map { it.first }

                            // Passing a null product code makes the accelerator lookup use this
                            // family code directly.
                            val percentualItemA =
                                percentualDescontoItemAcelerador(
                                    null,
                                    familia.first,
                                    pedido,
                                    listaProdutoItemA,
                                    campanhaDescontoProgressivoFaixa
                                )

                            // The first quantidadeFamilias families, in the order the BLL returns
                            // them, get percFamilia plus the accelerator percentage. Later families get the range percentage
                            // plus the accelerator percentage.
                            if (index < campanhaDescontoProgressivo.quantidadeFamilias!!) {
                                // Throws if quantidadeFamilias or percFamilia is null, because
                                // both use !!.
                                listaProdutosApliarDescontos.addAll(produtos.map { Pair(it, campanhaDescontoProgressivo.percFamilia!! + percentualItemA) })
                            } else {
                                listaProdutosApliarDescontos.addAll(produtos.map { Pair(it, campanhaDescontoProgressivoFaixa.percentualDesconto + percentualItemA) })
                            }

                            // Drops every product already given a percentage, matched by codigo
                            // and codigoBarras, so a later family cannot price it a second time.
                            listaProdutosPedido.removeAll { listaProdutosApliarDescontos.any { it1 -> (it1.first.codigo == it.first.codigo && it1.first.codigoBarras == it.first.codigoBarras) } }
                        }
                } else {
                    // Without the family restriction, each added product gets the range percentage
                    // plus its own family's accelerator percentage.
                    for (produto in campanhaDescontoProgressivoBll
                        .obterProdutosAdicionadosCampanha(
                            campanhaDescontoProgressivo.codigoCampanha
                        )) {

                        val percentualItemA =
                            percentualDescontoItemAcelerador(
                                produto.codigo,
                                produto.codigoFamilia,
                                pedido,
                                listaProdutoItemA,
                                campanhaDescontoProgressivoFaixa
                            )

                        listaProdutosApliarDescontos.add(
                            Pair(produto, campanhaDescontoProgressivoFaixa.percentualDesconto + percentualItemA)
                        )
                    }
                }

                // Per item: (rounded table price − rounded discounted price) × quantity. Example
                // with 2 decimals: price 10.00, percentage 15, quantity 3 gives (10.00 − 8.50) × 3
                // = 4.50. The minimum-sales check runs again for every item, and each run repeats
                // the range lookup and the sales total query.
                valor = listaProdutosApliarDescontos.sumOf { item ->
                        (
                            round(
                                item.first.precoTabela,
                                App.pedido.configuracoes.numCasasDecimaisVenda,
                                MidpointRounding.AWAY_FROM_ZERO
                            ) -
                            round(
                                item.first.precoTabela *
                                    if (!this.obterAtingimentoPrecoMinCampanha(
                                            campanhaDescontoProgressivo,
                                            pedido
                                        )
                                    ) {
                                        // When the campaign minimum is not reached, the factor is
                                        // 1.0, so both rounded prices are equal and the item adds
                                        // 0.
                                        1.0
                                    } else {
                                        (1 - (item.second / 100))
                                    },
                                App.pedido.configuracoes.numCasasDecimaisVenda,
                                MidpointRounding.AWAY_FROM_ZERO
                            )
                        ) * item.first.quantidade

                    } + campanhaDescontoProgressivoBll
                    .obterValorTotalDescontoCampanha(
                        campanhaDescontoProgressivoFaixa.codigoCampanha,
                        pedido.cliente.codigo
                    )
            }

        }

        campanhaDescontoProgressivoBll.Dispose()

        return valor
    }

    /**
     * True only when a positive maximum is set and the current total discount has reached it. A
     * null or zero maximum means no cap, so the result is false. Example: maximum 100 and total
     * 120 gives true; maximum 100 and total 80 gives false.
     */
    fun obterAtingimentoDescontoMaximoCampanha(
        campanhaDescontoProgressivo: CampanhaDescontoProgressivo,
        pedido: Pedido
    ): Boolean {
        val valorMaximoDesconto = campanhaDescontoProgressivo.vlMaximoDesc ?: 0.0

        if (valorMaximoDesconto > 0.0 && valorMaximoDesconto
        <= this.obterValorTotalDescontoCampanha(pedido)) {
            return true
        }
        return false
    }

    /**
     * A null minimum counts as 0.0, and 0.0 means no minimum, so the result is true. A positive
     * minimum needs the sales total to be at least that value: minimum 500 with sales 450 gives
     * false. A negative minimum always gives false.
     */
    fun obterAtingimentoPrecoMinCampanha(
        campanhaDescontoProgressivo: CampanhaDescontoProgressivo,
        pedido: Pedido
    ): Boolean {
        val valorMinimoCampanha: Double = campanhaDescontoProgressivo.valorMinimo ?: 0.0
        // valida se deve zerar descontos ou aplicar perc
        return valorMinimoCampanha > 0.0 && valorMinimoCampanha <=
            this.obterValorTotalVendaCampanha(pedido)
            || valorMinimoCampanha == 0.0
    }

    /**
     * Uses the same percentage rules as obterValorTotalDescontoCampanha but returns (codigo,
     * codigoBarras, percentage) triples instead of summing. It neither checks the campaign minimum
     * nor adds the stored discount. The caller supplies both the campaign and the range.
     */
    fun obterTripleCodigoCodigoAuxiliarDescontoProdutosAdicionados(
        campanhaDescontoProgressivo: CampanhaDescontoProgressivo,
        campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa,
        pedido: Pedido
        ): List<Triple<Int, Long, Double>> {
            val campanhaDescontoProgressivoBll =
                CampanhaDescontoProgressivoBll()

            val listaProdutoItemA =
                campanhaDescontoProgressivoBll.obterProdutosItemAcelerador(
                    campanhaDescontoProgressivoFaixa.codigoCampanha,
                    0,
                    pedido.numPedido
                )

            // Replaces listFamilia with a new list rather than clearing the existing one, so no
            // cast is needed here.
            campanhaDescontoProgressivoFaixa.listFamilia =
                ArrayList<ItemAcelerador>().also {
                    for (item in listaProdutoItemA) {
                        it.add(item.first)
                    }
                }

            val listaProdutosPedido =
                campanhaDescontoProgressivoBll
                    .obterProdutosAdicionadosCampanhaAgrupadoFamilia(
                        campanhaDescontoProgressivo.codigoCampanha
                    )
                    .orEmpty().toMutableList()
            val listaProdutosApliarDescontos =
                mutableListOf<Triple<Int, Long, Double>>()

            if (campanhaDescontoProgressivo.restricaoFamilia()) {
                campanhaDescontoProgressivoBll
                    .obterValorTotalFamilias(campanhaDescontoProgressivo.codigoCampanha)
                    .onEachIndexed { index, familia ->
                        val produtos = listaProdutosPedido.filter { it.second == familia.first }.map { it.first }

                        val percentualItemA =
                            percentualDescontoItemAcelerador(
                                null,
                                familia.first,
                                pedido,
                                listaProdutoItemA,
                                campanhaDescontoProgressivoFaixa
                            )

                        // The first quantidadeFamilias families get percFamilia; later ones get
                        // the range percentage. Both add the accelerator bonus.
                        if (index < campanhaDescontoProgressivo.quantidadeFamilias!!) {
                            listaProdutosApliarDescontos.addAll(produtos.map { Triple(it.codigo, it.codigoBarras, campanhaDescontoProgressivo.percFamilia!! + percentualItemA) })
                        } else {
                            listaProdutosApliarDescontos.addAll(produtos.map { Triple(it.codigo, it.codigoBarras, percentualItemA + campanhaDescontoProgressivoFaixa.percentualDesconto) })
                        }

                        // Same removal by codigo and codigoBarras as in the discount total, so
                        // each product gets at most one triple on this path.
                        listaProdutosPedido.removeAll { listaProdutosApliarDescontos.any { it1 -> (it1.first == it.first.codigo && it1.second == it.first.codigoBarras) } }
                    }
            } else {
                for (produto in campanhaDescontoProgressivoBll
                    .obterProdutosAdicionadosCampanha(
                        campanhaDescontoProgressivo.codigoCampanha
                    )) {

                    val percentualItemA =
                        percentualDescontoItemAcelerador(
                            produto.codigo,
                            produto.codigoFamilia,
                            pedido,
                            listaProdutoItemA,
                            campanhaDescontoProgressivoFaixa
                        )

                    listaProdutosApliarDescontos.add(
                        Triple(produto.codigo, produto.codigoBarras, campanhaDescontoProgressivoFaixa.percentualDesconto + percentualItemA)
                    )
                }
            }

            campanhaDescontoProgressivoBll.Dispose()

            return listaProdutosApliarDescontos
    }

    /**
     * Uses the shared thread-pool executor, so this task can run alongside other AsyncTasks. The
     * result reaches the caller only through the callback.
     */
    fun aplicarCampanhaDescontoProgressivo(
        callback: AsyncAplicarCampanhaDescontoProgressivo.AplicarCampanhaDescontoProgressivoCallback
    ) {
        AsyncAplicarCampanhaDescontoProgressivo(callback).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR
        )
    }

    /**
     * Returns a family's accelerator bonus only when every counted accelerator item of that family
     * is in the order. Example: 3 items with 3 in the order gives the family's percentualDesconto;
     * 2 of 3 gives 0.0. Any exception in the lookup also yields 0.0.
     */
    fun percentualDescontoItemAcelerador(
        codigoProduto: Int?,
        codigoFamilia: Int?,
        pedido: Pedido,
        pairListaProdutoItemA:
            List<Pair<ItemAcelerador, Int>>,
        campanhaDescontoProgressivoFaixa: CampanhaDescontoProgressivoFaixa
    ): Double {

        try {
            // Without a family code, the family is taken from the first accelerator item whose
            // product code matches. If none matches, or that item's produto is null, an exception
            // is thrown and caught below.
            val codigoFamilia: Int = if (codigoFamilia != null) codigoFamilia else pairListaProdutoItemA.first { it.first.produto!!.codigo == codigoProduto }.first.codigoFamilia
            val (totalItensAceleradores, totalItensAceleradoresNoPedido) = totalItensAceleradorNoPedidoFamilia(pairListaProdutoItemA, codigoFamilia, campanhaDescontoProgressivoFaixa)
            // The greater-than-zero test stops a family with no counted items from qualifying
            // through 0 == 0.
            val isQuantidadeMinimaDeItensAceleradoresNoPedidoAtingida = totalItensAceleradores == totalItensAceleradoresNoPedido && totalItensAceleradoresNoPedido > 0

            return if (isQuantidadeMinimaDeItensAceleradoresNoPedidoAtingida) {
                // The bonus comes from the first accelerator item of the family, even when the
                // family has several.
                val itemAceleradorFamilia = pairListaProdutoItemA.firstOrNull { it.first.codigoFamilia == codigoFamilia }
                itemAceleradorFamilia?.first?.percentualDesconto ?: 0.0
            } else {
                0.0
            }

        } catch (ex: java.lang.Exception) {
            return 0.0
        }

    }

    /**
     * Returns (accelerator items counted, of those in the order) for one family. Items whose
     * product code is 0 are skipped. A null list or null family code returns (0, 0). As a side
     * effect, the running counts are written onto the first listFamilia entry of the same family,
     * so when listFamilia is not null it must contain such an entry.
     */
    fun totalItensAceleradorNoPedidoFamilia(
        list: List<Pair<ItemAcelerador, Int>>?,
        codigoFamilia: Int?,
        faixa: CampanhaDescontoProgressivoFaixa
    ): Pair<Int, Int> {

        var itensAcelerador: Int = 0
        var itensAceleradorNoPedido: Int = 0
        // A null list is read as empty, so the loop simply does not run.
        for (item in list ?: listOf()) {
            if (codigoFamilia != null && item.first.codigoFamilia == codigoFamilia) {
                // se for o que nao tem familia eu n quero entrar aqui
                val produto = item.first.produto
                if (produto != null && produto.codigo == 0)
                    continue

                itensAcelerador = itensAcelerador.plus(1)
                faixa.listFamilia?.filter { it.codigoFamilia == codigoFamilia }
                    ?.get(0)?.totalItensAceleradores = itensAcelerador

                if (item.first.itemNoPedido) {
                    itensAceleradorNoPedido = itensAceleradorNoPedido.plus(1)
                    faixa.listFamilia?.filter { it.codigoFamilia == codigoFamilia }
                        ?.get(0)?.totalItensAceleradorPedido = itensAceleradorNoPedido
                }
            }
        }
        // The two counts are what percentualDescontoItemAcelerador compares to decide whether the
        // family's bonus applies.
        return Pair(itensAcelerador, itensAceleradorNoPedido)
    }
}
