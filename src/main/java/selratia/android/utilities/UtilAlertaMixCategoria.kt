/*
 * Builds mix-category alerts for an order. It counts the distinct products the order holds in each
 * category and loads the mix-category rules for those categories through MixCategoriaBll. For each
 * rule whose customer is not exempt and whose exclusive and restrictive restrictions let the order
 * through, it checks that each listed category reaches its minimum product count. Each shortfall
 * is added to pPedido.alertasPedido as an error, at most once per category in a run. Finding the
 * rules also sets pPedido.vendaMixCategoria, so both calcularAlertaMixCategoria and
 * getListaCodigoMixCategoriaPedido change the order.
 */
package selratia.android.utilities

import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.MixCategoriaBll
import selratia.android.Entity.Pedido
import selratia.android.Entity.mixcategoria.MixCategoria
import selratia.android.Entity.mixcategoria.MixCategoriaDados
import selratia.android.Entity.mixcategoria.MixCategoriaRestricoes
import selratia.android.Entity.pedido.AlertasPedido
import selratia.android.Entity.pedido.AlertasPedidoTipos
import selratia.android.Entity.produto.ProdutoBase
import selratia.android.R

class UtilAlertaMixCategoria(val pPedido: Pedido) {

    /**
     * One MixCategoriaBll per instance, created in init and used for both rule lookups and
     * exemption checks.
     */
    val mixCategoriaBll: MixCategoriaBll

    init {
        mixCategoriaBll = MixCategoriaBll()
    }

    /**
     * Entry point: the category counts are computed once and feed both the rule lookup and the
     * quantity check.
     */
    fun calcularAlertaMixCategoria() {

        //Listar as categorias que estao no pedido
        val mapCategoriaQuantidade = getListCategoriaPedido()

        //Listar as categorias que possuem parametrizados para o produto
        val mixCategoriaManisfestadas = mixCategoriaPresentePedido(mapCategoriaQuantidade)


        //Validacao do mix categoria
        validarMixCategoria(mapCategoriaQuantidade, mixCategoriaManisfestadas)

    }

    fun getListaCodigoMixCategoriaPedido(): List<Long> {
        val mixCategoriaManisfestadas = mixCategoriaPresentePedido(getListCategoriaPedido())

        // A rule can appear several times in the list, once per matching category entry, so codes
        // are deduplicated before conversion; the lookup also resets pPedido.vendaMixCategoria.
        return mixCategoriaManisfestadas.distinctBy { it.codmixcategoria }.map { it.codmixcategoria.toLong() }
    }

    fun isClienteIsentoMixCategoria(codigo: Int, codMixCategoria: Int, codigoFilial: String): Boolean {
        return mixCategoriaBll.isClienteIsentoMixCategoria(
            codigo,
            codMixCategoria,
            codigoFilial)
    }

    fun validarMixCategoria(
        mapCategoriaPedido: Map<Int, Int>,
        mixCategoriaManisfestadas: ArrayList<MixCategoria>
    ) {

        //Verificar o parametro que define se eh para validar o estoque ou nao

        val estoqueDisponivel = Configuracoes.obterParametro(
            "VALIDAR_ESTOQUE_MIX_CATEGORIA",
            App.getUsuario().id.toString(), false, true)


        val bloqueiaVendaSemEstoque = pPedido.configuracoes.isBloqueiaVendaSemEstoque

        // Quantity checks count only products with a positive value when the stock parameter is
        // off and the order blocks selling without stock; e.g. parameter false and blocking true
        // gives true.
        val validarMixCategoria = ( !estoqueDisponivel && bloqueiaVendaSemEstoque )





        // Shared by all rules in this run, so a category already flagged by one rule is not
        // alerted again by another, and duplicate rules add no duplicate alerts.
        val categoriasAlertas: MutableMap<Int, Int> = mutableMapOf()

        mixCategoriaManisfestadas.forEach { mixCategoria ->



            //Verificar se o cliente esta isento do MIX categoria
            if (!isClienteIsentoMixCategoria(
                    pPedido.cliente.codigo,
                    mixCategoria.codmixcategoria,
                    pPedido.filial.codigo)
            ) {

                //Listar as restricoes de exclusividade
                var listaExcludes = mixCategoria.restricoes.filter { restricoes ->
                    restricoes.tipovalidacao == MixCategoriaRestricoes.TipoValidacao.EXCLUSIVO
                }.groupBy { restricoes ->
                    restricoes.tiporestricao
                }

                // A rule with no exclusive restrictions passes this step.
                var resultaExc: Boolean = true

                if (listaExcludes.isNotEmpty()) {
                    resultaExc = validarRestricoesExclusividade(listaExcludes)
                }

                //Listar as restricoes restritivas
                var listaRestritivas =
                    mixCategoria.restricoes.filter { restricoes -> restricoes.tipovalidacao == MixCategoriaRestricoes.TipoValidacao.RESTRITIVO }
                        .groupBy { restricoes ->
                            restricoes.tiporestricao
                        }


                var resultaRest: Boolean = true

                if (listaRestritivas.isNotEmpty()) {
                    resultaRest = validarRestricoesRestritivas(listaRestritivas)
                }


                // A rule reaches the quantity check only when both restriction kinds pass.
                if (resultaRest && resultaExc) {
                    //Autoriza a categoria para validar quantidade
                    executarValidacaoQuantidade(mixCategoria, validarMixCategoria, mapCategoriaPedido, categoriasAlertas)
                }
            }
        }
    }

    /**
     * Within each restriction type every entry must pass (AND), and checking stops at the first
     * failure in that group. The first failing group returns false at once. An exception counts as
     * failure, so the rule's quantity check is skipped.
     */
    fun validarRestricoesRestritivas(listaRestritivas: Map<MixCategoriaRestricoes.TipoRestricao?, List<MixCategoriaRestricoes>>): Boolean {
        return try {
            var resultaRest = true

            listaRestritivas.forEach { (_, lista) ->
                var result = true
                lista.forEach { itemRest ->

                    if (result) {
                        result = validarRestricaoMixCategoria(itemRest)
                    }

                }
                resultaRest = result

                if (!resultaRest) {
                    return false
                }
            }
            resultaRest
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Within each restriction type one matching entry is enough (OR), but every type must match
     * (AND). For example, CLIENTE entries 10 and 20 plus REGIAO entry 5 pass only if the client is
     * 10 or 20 and the region is 5. An exception counts as passing.
     */
    fun validarRestricoesExclusividade(listaExcludes: Map<MixCategoriaRestricoes.TipoRestricao?, List<MixCategoriaRestricoes>>): Boolean {

        return try{
            var resultaExc = false

            listaExcludes.forEach { (_, lista) ->

                var result = false
                lista.forEach { itemEx ->
                    if (!result) {
                        result = validarRestricaoMixCategoria(itemEx)
                    }
                }
                resultaExc = result

                if (!resultaExc) {
                    return false
                }
            }

            resultaExc

        } catch (ex: Exception)
        {
            true
        }

    }

    /**
     * Checks each category entry of the rule against the order's counts and appends an error alert
     * when the order has fewer products of that category than the effective minimum.
     */
    fun executarValidacaoQuantidade(
        mixCategoria: MixCategoria,
        validarMixCategoria: Boolean,
        mapCategoriaPedido: Map<Int, Int>,
        categoriasAlertas: MutableMap<Int, Int>
    ) {
        mixCategoria.dados.forEach { dados ->
            //Validar  a quantidade de categorias
            var qtdProds = dados.prods.size
            var listIdsProds = dados.prods.map { c -> c.key }

            var qtdeMinima = dados.qtdeminima

            if (validarMixCategoria) {
                // With the flag set, only products whose value is above zero count toward the pool
                // and appear in the alert text.
                qtdProds = dados.prods.filter { it.value > 0 }.size

                listIdsProds = dados.prods.filter { it.value > 0 }.map { c -> c.key }
            }

            // The minimum is capped at the number of products that can be chosen; e.g. qtdeminima
            // 5 with 3 eligible products lowers it to 3, and no eligible products lowers it to 0.
            if (qtdProds < qtdeMinima) {
                qtdeMinima = qtdProds.toDouble()
            }


            var categoriaNome = dados.categoria.toString()
            val idCategoria = dados.categoria.codigo



            if (mapCategoriaPedido.keys.contains(idCategoria)) {
                val quantidadeProdCategoria = mapCategoriaPedido.getValue(idCategoria)


                if (quantidadeProdCategoria >= qtdeMinima) {
                } else {
                    // Only the first shortfall per category in this run is alerted; the stored
                    // value is the order's count for that category.
                    if (!categoriasAlertas.keys.contains(idCategoria)) {
                        categoriasAlertas[idCategoria] = mapCategoriaPedido.getValue(idCategoria)

                        pPedido.alertasPedido.add(AlertasPedido(
                            55.0,
                            App.getAppContext().getString(R.string.alerta_mix_categoria_titulo),
                            App.getAppContext().getString(R.string.alerta_mix_categoria_produtos, categoriaNome, qtdeMinima.toInt(), quantidadeProdCategoria, listIdsProds),
                            AlertasPedidoTipos.Erro))
                    }
                }


            } else {
                // A category absent from the order is alerted with a count of 0 whatever the
                // minimum, even when the minimum was capped to 0.
                if (!categoriasAlertas.keys.contains(idCategoria)) {
                    categoriasAlertas[idCategoria] = 0
                pPedido.alertasPedido.add(AlertasPedido(
                    55.0,
                    App.getAppContext().getString(R.string.alerta_mix_categoria_titulo),
                    App.getAppContext().getString(R.string.alerta_mix_categoria_produtos, categoriaNome, qtdeMinima.toInt(), 0, listIdsProds),
                    AlertasPedidoTipos.Erro))
                }

            }
        }


    }

    /**
     * Decides whether one restriction lets the order through. EXCLUSIVO passes only when the
     * restriction's code matches the order's field for its type, and RESTRITIVO passes only when
     * it does not. A null validation type always passes.
     */
    fun validarRestricaoMixCategoria(restricoes: MixCategoriaRestricoes): Boolean {

        if (restricoes.tipovalidacao == null)
            return true

        val bloquearProduto: Boolean = when (restricoes.tiporestricao) {
            // A null restriction type counts as a match, so EXCLUSIVO passes and RESTRITIVO passes
            // through its explicit null check.
            null -> true
            MixCategoriaRestricoes.TipoRestricao.CLIENTE -> restricoes.codigo == pPedido.cliente.codigo

            MixCategoriaRestricoes.TipoRestricao.RAMODEATIVIDADE -> restricoes.codigo == pPedido.cliente.ramoAtividade.codigo

            MixCategoriaRestricoes.TipoRestricao.REGIAO -> restricoes.codigo == pPedido.regiao.codigo

            MixCategoriaRestricoes.TipoRestricao.SUPERVISOR -> restricoes.codigo == pPedido.representante.supervisor.codigo

            MixCategoriaRestricoes.TipoRestricao.VENDEDOR -> restricoes.codigo == pPedido.codUsuario
        }

        return when (restricoes.tipovalidacao) {
            MixCategoriaRestricoes.TipoValidacao.EXCLUSIVO -> bloquearProduto
            MixCategoriaRestricoes.TipoValidacao.RESTRITIVO -> restricoes.tiporestricao == null || !bloquearProduto
        }
    }

    fun getListCategoriaPedido(): Map<Int, Int> {

        // Counts distinct product codes per category code, skipping products with no category or
        // with category code 0; e.g. A and B in category 7 plus a repeated A give {7: 2}.
        return pPedido.listProdutoBase.filter { p -> p.categoria != null && p.categoria.codigo != 0 }.distinctBy { p -> p.codigo }.map { p -> p.categoria }.groupingBy { c -> c.codigo }.eachCount()
    }

    /**
     * For each category in the order, loads its rule and keeps it once for every rule entry naming
     * that category, so the same rule can be added more than once.
     */
    fun mixCategoriaPresentePedido(mapCategoriaQuantidade: Map<Int, Int>): ArrayList<MixCategoria> {

        val mixCategoriaPequisar = arrayListOf<MixCategoria>()

        mapCategoriaQuantidade.forEach { (codigoCategoria, _) ->
            val mixCategoria = obterMixCategoriaValidos(codigoCategoria, pPedido.getFilial().getCodigo())

            //Somente adiciona no caso em que o mixcategoria existe e começa a validar.
            if(mixCategoria != null && mixCategoria.dados != null) {

                mixCategoria.dados.forEach { dados ->
                    if (codigoCategoria == dados.categoria.codigo) {
                        mixCategoriaPequisar.add(mixCategoria)
                    }
                }
            }
        }

        //Fazer a validacao de mix categoria apenas quando existir uma venda da categoria.
        pPedido.vendaMixCategoria = false

        // The flag is reset before this test, so it reflects only the latest lookup: true when at
        // least one rule applies.
        if (mixCategoriaPequisar.size > 0)
        {
            pPedido.vendaMixCategoria = true
        }


        return mixCategoriaPequisar

    }

    /**
     * Passes the order's stock-listing and pending-stock settings to the BLL lookup, together with
     * the category code and the branch.
     */
    fun obterMixCategoriaValidos(codigo: Int, codigoFilial: String): MixCategoria? {

        val totalizaEstoqueListagemProduto = pPedido.configuracoes.isTotalizaEstoqueListagemProduto
        val bloqueiaVendaEstoquePendente = pPedido.configuracoes.isBloqueiaVendaEstoquePendente

        return mixCategoriaBll.listarMixCategoria(
            codigo,
            codigoFilial,
            totalizaEstoqueListagemProduto,
            bloqueiaVendaEstoquePendente,
            codigo
                                                 )
    }

}
