/*
 * Picks the gift ("brinde") policies that apply and filters them by their restrictions.
 * filtrarPoliticas reads the product and order from App. With a product, it fills a clone's
 * listCodigoBrindeex from Consultas and lists only the policies with those codes; without one, it
 * lists every policy. Each listed policy is then reloaded by its codBrex. validarRestricoes runs
 * separately: it groups each policy's restrictions by tipo into exclusivity ("E") and prohibition
 * ("P") maps and keeps the policy only if both validators pass, with verificarPoliticaPermitida
 * comparing each restriction with the order.
 */
package selratia.android.BLL

import selratia.android.App
import selratia.android.Entity.Consultas.PoliticaBrindeex
import selratia.android.Entity.Consultas.PoliticaBrindeex.PoliticaBrindeexRestricoes
import selratia.android.Entity.Pedido
import selratia.android.Entity.Produto
import selratia.android.utilities.UtilFuncoes

class CampanhaDeBrindeProgresso {
    private val mConsultasBll: Consultas = Consultas()
    fun filtrarPoliticas(): List<PoliticaBrindeex> {
        // A non-null App product narrows the list to that product's gift codes for the App order;
        // otherwise every policy is listed.
        return if (App.getProduto() != null) {
            carregarPoliticasBrindeexDo(produtoComBrindeRecebido(App.getPedido(), App.getProduto()))
        } else {
            carregarPoliticasBrindeex()
        }
    }

    private fun produtoComBrindeRecebido(pedido: Pedido, produto: Produto): Produto {
        // carregarBrindeexDo writes listCodigoBrindeex on the product it receives, so it gets the
        // object UtilFuncoes.clonar returns rather than the App product.
        val produtoClone = UtilFuncoes.clonar(produto, Produto::class.java)
        return carregarBrindeexDo(pedido, produtoClone)
    }

    private fun carregarPoliticasBrindeexDo(produto: Produto) =
        carregarListaDePoliticas(listarBrindeexPorCodigoDo(produto))

    private fun carregarPoliticasBrindeex() = carregarListaDePoliticas(listarBrindeex())

    /**
     * Each listed policy is replaced by a fresh load by its codBrex, one Consultas call per entry,
     * keeping input order and size.
     */
    private fun carregarListaDePoliticas(list: List<PoliticaBrindeex>): List<PoliticaBrindeex> {
        val politicaBrindeexList = mutableListOf<PoliticaBrindeex>()
        for (politica in list) {
            politicaBrindeexList.add(mConsultasBll.carregarPoliticaBrindeex(politica.codBrex))
        }
        return politicaBrindeexList
    }

    private fun listarBrindeexPorCodigoDo(produto: Produto) =
        mConsultasBll.listarPoliticasBrindeexPorCodigo(produto.listCodigoBrindeex)

    private fun listarBrindeex() = mConsultasBll.listarPoliticasBrindeex()

    private fun carregarBrindeexDo(pedido: Pedido,produto: Produto): Produto =
        produto.apply {
            // Assigns the codes Consultas returns for this order and the product's codigo,
            // replacing any previous list; apply returns the same product.
            this.listCodigoBrindeex = mConsultasBll.obterListaBrindeexPorProduto(
                pedido,
                codigo,
                true
            )
        }

    // Each group of prohibitions must be passed by all of its restrictions.
    fun validarRestricoesProibicao(
        pedido: Pedido,
        listaRestricoesProibicao: Map<String, List<PoliticaBrindeexRestricoes>>
    ): Boolean {
        // Groups are checked in map order and the first failing group returns false; an empty map
        // returns true. Example: group C with codes 5 and 7 and order client 7 gives 5 passes,
        // then 7 fails, so false.
        try {
            var permitido = true
            for ((_, lista) in listaRestricoesProibicao) {
                // Reset for each group; once a restriction fails, the if skips the rest of that
                // group.
                permitido = true
                for (restricoes in lista) {
                    if (permitido) {
                        permitido = verificarPoliticaPermitida(pedido, restricoes)
                    }
                }
                if (!permitido) {
                    return false
                }
            }
            return permitido
        } catch (ex: java.lang.Exception) {
            // Any exception rejects the policy.
            return false
        }
    }

    // Each group of exclusivities needs at least one matching restriction.
    fun validarRestricoesExclusividade(
        pedido: Pedido,
        listaRestricoesExclusividade: Map<String, List<PoliticaBrindeexRestricoes>>
    ): Boolean {
        try {
            // Starts false, so an empty map returns false, but validarRestricoes calls this only
            // with a non-empty map. Example: group F with codes 1 and 2 and order filial 2 gives
            // false then true, so the group passes.
            var permitido = false
            for ((_, lista) in listaRestricoesExclusividade) {
                permitido = false
                for (restricoes in lista) {
                    // Stops evaluating once one restriction in the group matches.
                    if (!permitido) {
                        permitido = verificarPoliticaPermitida(pedido, restricoes)
                    }
                }
                if (!permitido) {
                    return false
                }
            }
            return permitido
        } catch (ex: Exception) {
            // Unlike the prohibition check, an exception here lets the policy pass.
            return true
        }
    }

    /**
     * Keeps, in input order, each policy whose exclusivity and prohibition groups both pass;
     * restrictions with any other validacao value are ignored.
     */
    fun validarRestricoes(pedido: Pedido, politicas: List<PoliticaBrindeex>): List<PoliticaBrindeex> {
        val result = mutableListOf<PoliticaBrindeex>()

        politicas.forEach { politica ->
            val listaRestricaoexclusividade = politica.listRestricoes.filter { it.validacao == "E" }
            val mapListaRestricaoexclusividade = mutableMapOf<String, MutableList<PoliticaBrindeexRestricoes>>()
            // Groups by tipo, so two "C" restrictions and one "F" give keys C and F, each
            // validated as its own group.
            listaRestricaoexclusividade.forEach { restricao ->
                mapListaRestricaoexclusividade.getOrPut(restricao.tipo) { mutableListOf() }.add(restricao)
            }

            val listaRestricaoproibicao = politica.listRestricoes.filter { it.validacao == "P" }
            val mapListaRestricaoproibicao = mutableMapOf<String, MutableList<PoliticaBrindeexRestricoes>>()
            listaRestricaoproibicao.forEach { restricao ->
                mapListaRestricaoproibicao.getOrPut(restricao.tipo) { mutableListOf() }.add(restricao)
            }

            // A policy with no restrictions of a kind passes that kind.
            val permitidoExclusividade = if (mapListaRestricaoexclusividade.isNotEmpty()) {
                validarRestricoesExclusividade(pedido,mapListaRestricaoexclusividade)
        } else {
                true
            }

            val permitidoProibicao = if (mapListaRestricaoproibicao.isNotEmpty()) {
                validarRestricoesProibicao(pedido,mapListaRestricaoproibicao)
            } else {
                true
            }

            if (permitidoExclusividade && permitidoProibicao) {
                result.add(politica)
            }
        }
        return result
    }

    /**
     * P restrictions pass when the order's value differs from the restriction's code and E
     * restrictions when it equals it; F and CL compare getCodigoA, the rest codigo. An unknown
     * validacao or tipo leaves the result true.
     */
    private fun verificarPoliticaPermitida(
        pedido: Pedido,
        restricoes: PoliticaBrindeexRestricoes
    ): Boolean {
        var permitido = true
        if (restricoes.validacao == "P") {
            when (restricoes.tipo) {
                "C" -> permitido = restricoes.codigo != pedido.cliente.codigo
                "F" -> permitido = restricoes.getCodigoA() != pedido.getFilial().getCodigo()
                "P" -> permitido = restricoes.codigo != pedido.cliente.praca.codigo
                "R" -> permitido = restricoes.getCodigo() != pedido.getRegiao().getCodigo()
                "CL" -> permitido = restricoes.getCodigoA() != pedido.cliente.getClasseVenda()
                "CP" -> permitido =
                    restricoes.getCodigo() != pedido.cliente.getCodigoPrincipal()
                "RA" -> permitido =
                    restricoes.getCodigo() != pedido.cliente.ramoAtividade.codigo
                "RC" -> permitido =
                    restricoes.getCodigo() != pedido.cliente.getCodigoRede()
                "SP" -> permitido = restricoes.codigo !=
                        pedido.representante.supervisor.codigo
            }
        } else if (restricoes.validacao == "E") {
            when (restricoes.tipo) {
                "C" -> permitido = restricoes.codigo == pedido.cliente.codigo
                "F" -> permitido = restricoes.getCodigoA() == pedido.getFilial().getCodigo()
                "P" -> permitido = restricoes.codigo == pedido.cliente.praca.codigo
                "R" -> permitido = restricoes.getCodigo() == pedido.getRegiao().getCodigo()
                "CL" -> permitido = restricoes.getCodigoA() == pedido.cliente.getClasseVenda()
                "CP" -> permitido =
                    restricoes.getCodigo() == pedido.cliente.getCodigoPrincipal()
                "RA" -> permitido =
                    restricoes.getCodigo() == pedido.cliente.ramoAtividade.codigo
                "RC" -> permitido =
                    restricoes.getCodigo() == pedido.cliente.getCodigoRede()
                "SP" -> permitido = restricoes.getCodigo() ==
                        pedido.representante.supervisor.codigo
            }
        }
        return permitido
    }


}
