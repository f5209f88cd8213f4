/*
 * Checks an order's products against product mix groups and reports each mix the order only partly
 * covers. The mix rows for the order's customer, activity branch and branch are loaded first, and
 * only the mix codes that at least one included product belongs to are kept. Each kept mix is then
 * tested for complete presence, with products that have no positive stock optionally skipped. A
 * Produtos data object is opened and disposed inside each public and private entry method, and
 * containsAllProds borrows the caller's open instance.
 */
package selratia.android.utilities

import selratia.android.BLL.Configuracoes
import selratia.android.DAL.Produtos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Pedido
import selratia.android.Entity.produto.Key
import selratia.android.Entity.produto.ProdutoBase
import selratia.android.Entity.produto.ProdutoGrupoMix

object GrupoMixHelper {

    /**
     * Returns an empty list when no included product's key matches any mix row. Otherwise it
     * returns one string per unsatisfied mix.
     */
    fun obterProdutosObrigatoriosMix(
        listProdutosIncluidos: List<ProdutoBase>,
        pedido: Pedido,
    ): List<String> {
        val produtoDal = Produtos()
        val listIncluidos = mutableListOf<Key>()
        val totalizaEstoqueListagemProduto = pedido.configuracoes.isTotalizaEstoqueListagemProduto
        val bloqueiaVendaEstoquePendente = pedido.configuracoes.isBloqueiaVendaEstoquePendente
        val bloqueiaVendaEstoqueMix =
            Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "IGNORAR_ITEM_SEM_ESTOQUE_MIX",
                false,
            )
        val codigoFilial = pedido.filial.codigo
        listProdutosIncluidos.forEach { listIncluidos.add(it.toKey()) }

        val listGroupMix = produtoDal.listarProdutosGrupoMix(pedido.cliente.codigo, pedido.cliente.ramoAtividade.codigo, pedido.filial.codigo)
        // The DAL is disposed here, and the pending check opens its own instance for the stock
        // queries.
        produtoDal.Dispose()

        val listCompMixIncluidos = mutableListOf<ProdutoGrupoMix>()
        listGroupMix.forEach {
            if (listIncluidos.contains(it.toKey())) {
                listCompMixIncluidos.add(it)
            }
        }

        // Check se tem participação em algum mix
        val mapKeyCodigoMix = listCompMixIncluidos.groupBy { it.codmix }.toMutableMap()

        if (mapKeyCodigoMix.isEmpty()) {
            return emptyList()
        }

        val produtosQueNaoObedecemMix = obterMixPendentesProdutos(
            listProdutosIncluidos,
            listGroupMix,
            mapKeyCodigoMix,
            totalizaEstoqueListagemProduto,
            bloqueiaVendaEstoquePendente,
            bloqueiaVendaEstoqueMix,
            codigoFilial
        )

        return produtosQueNaoObedecemMix
    }

    /**
     * mapKeyCodigoMixSel holds only the included members of each mix, so the full membership is
     * rebuilt from listGroupMix. For example, if mix 5 has products A, B and C and the order has
     * only A, the selected map holds [A] while mapKeyCodigoMix gets [A, B, C].
     */
    private fun obterMixPendentesProdutos(
        listProdutosIncluidos: List<ProdutoBase>,
        listGroupMix: MutableList<ProdutoGrupoMix>,
        mapKeyCodigoMixSel: Map<Int, List<ProdutoGrupoMix>>,
        totalizaEstoqueListagemProduto: Boolean,
        bloqueiaVendaEstoquePendente: Boolean,
        bloqueiaVendaEstoqueMix: Boolean,
        codigoFilial: String
    ): List<String> {

        val produtosPendentes = mutableListOf<String>()
        val listMixCompleto = mutableListOf<ProdutoGrupoMix>()
        listGroupMix.forEach {
            if (mapKeyCodigoMixSel.keys.contains(it.codmix)) {
                listMixCompleto.add(it)
            }
        }

        val mapKeyCodigoMix = listMixCompleto.groupBy { it.codmix }.toMutableMap()

        val produtoDal = Produtos()
        for (entry in mapKeyCodigoMix) {
            val obedeceAoMixEncontro = containsAllProds(
                listProdutosIncluidos,
                entry.value,
                totalizaEstoqueListagemProduto,
                bloqueiaVendaEstoquePendente,
                codigoFilial,
                produtoDal,
                bloqueiaVendaEstoqueMix
            )

            if (obedeceAoMixEncontro == false) {
                // groupBy never makes an empty list, so index 0 exists, and the mix name comes
                // from its first row.
                val nomeMix = entry.value[0].descricao
                val stringProdutos = StringBuilder("$nomeMix: ")

                // Every product of the mix is listed, including the ones already in the order. For
                // example, mix "X" with 101, 102 and 103 where 103 is missing gives "X: 101, 102,
                // 103".
                entry.value.forEach {
                    val estoqueProduto = produtoDal.obterEstoqueProduto(
                        it.codprod,
                        codigoFilial,
                        bloqueiaVendaEstoquePendente,
                        totalizaEstoqueListagemProduto,
                        codigoFilial
                    )

                    // This uses the same stock filter as containsAllProds, so products ignored
                    // there are also left out of the message.
                    if (bloqueiaVendaEstoqueMix && !(estoqueProduto > 0.0)) {
                        return@forEach
                    }
                    stringProdutos.append("${it.codprod}, ")
                }
                //Remover a vírgula e espaço no final
                val mensagem = stringProdutos.substring(0, stringProdutos.length -  2)
                // With equal stock readings, at least one product passed the filter when this
                // branch runs, because skipping every product keeps containsAll true. That means
                // the trimmed text ends with a product code.
                produtosPendentes.add(mensagem)
            }
        }
        produtoDal.Dispose()
        return produtosPendentes
    }

    /**
     * Returns true when every mix product whose stock passes the filter matches exactly one
     * included product by key. Zero matches or two or more matches make it false, and an empty mix
     * gives true. The loop does not stop at the first miss, so stock is still queried for each
     * remaining product.
     */
    fun containsAllProds(
        listProdutosIncluidos: List<ProdutoBase>,
        listGroupMix: List<ProdutoGrupoMix>,
        totalizaEstoqueListagemProduto: Boolean,
        bloqueiaVendaEstoquePendente: Boolean,
        codFilial: String,
        produtoDal: Produtos,
        bloqueiaVendaEstoqueMix: Boolean
    ): Boolean {
        var containsAll = true
        for (i in listGroupMix.indices) {
            val estoqueProduto = produtoDal.obterEstoqueProduto(
                listGroupMix[i].codprod,
                codFilial,
                bloqueiaVendaEstoquePendente,
                totalizaEstoqueListagemProduto,
                codFilial
            )
            if (bloqueiaVendaEstoqueMix && !(estoqueProduto > 0.0)) {
                continue
            }

            var produtoSel: ProdutoBase? = null
            var achouUmProd = false
            for (prodSel in listProdutosIncluidos) {
                if (prodSel.toKey() == listGroupMix[i].toKey()) {
                    if (!achouUmProd) {
                        achouUmProd = true
                        produtoSel = prodSel
                    } else {
                        // More than one matching product counts as not found
                        produtoSel = null
                        break
                    }
                }
            }
            if (produtoSel == null) {
                containsAll = false
            }
        }
        return containsAll
    }
}
