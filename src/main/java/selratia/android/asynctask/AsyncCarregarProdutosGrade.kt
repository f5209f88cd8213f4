/*
 * Loads the products tied to codProdPrincGrade for the current order. doInBackground copies
 * branch, client, payment plan, representative and configuration data from App.getPedido() into
 * the filter returned by App.getFiltroProdutos(), passes that filter to Produtos.ListarProdutos,
 * and turns a null result into an empty list. As a result, onPostExecute always hands the callback
 * a non-null list.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Produtos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto

class AsyncCarregarProdutosGrade(val callback: AsyncCarregarProdutosGradeCallback, val codProdPrincGrade: Long): AsyncTask<Unit, Unit, List<Produto>>() {

    override fun doInBackground(vararg params: Unit?): List<Produto> {
        val filtroTela = App.getFiltroProdutos()
        val pedido = App.getPedido()
        // Pending stock is taken into account when either the branch setting
        // BLOQUEIAVENDAESTPENDENTE (default false) or the order configuration flag is true; both
        // are OR-ed below.
        val bloqueiaVendaEstoquePendente = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.filial.codigo, "BLOQUEIAVENDAESTPENDENTE", false)

        // The filter object from App is modified in place rather than copied, so these values stay
        // on whatever object App returned.
        filtroTela.filial = pedido.filial.codigo
        filtroTela.broker = pedido.isBroker
        filtroTela.regiao = pedido.numRegiao
        filtroTela.praca = pedido.cliente.praca.codigo
        filtroTela.indicePreco = pedido.planoPagamento.indicePrazo.toShort()
        filtroTela.rca = pedido.representante.codigo.toShort()
        filtroTela.restringirFornecedores = pedido.representante.isReStringeFornecedores
        filtroTela.utilizaFilialRetira = pedido.filial.isUtilizaEstoqueDepositoFechado
        filtroTela.percPoliticaComercialGlobal = pedido.percPoliticaComercialGlobal
        filtroTela.codigoDistribuicao = pedido.configuracoes.codigoDistribuicao
        filtroTela.consideraEstoquePendente = bloqueiaVendaEstoquePendente || pedido.configuracoes.isBloqueiaVendaEstoquePendente
        filtroTela.obsPlanoPagamento = pedido.planoPagamento.obs
        filtroTela.usaNomeEcommerce = pedido.configuracoes.isUsaNomeEcommerce()
        // Balcão reserva mode is turned on only when modoProcessamentoPedido is exactly the
        // character 'R'.
        filtroTela.setBalcaoReserva(pedido.configuracoes.modoProcessamentoPedido.equals('R'))
        // usaPrecoAtacado is true only when the branch's tipoPrecificacao equals "A"; any other
        // value, including empty, gives false.
        filtroTela.usaPrecoAtacado = pedido.filial.tipoPrecificacao == "A"
        filtroTela.tipoVenda = pedido.tipoVenda.codigo
        filtroTela.utilizaRestricaoDeptoSecao = pedido.configuracoes.utilizaRestricaoDeptoSecao

        filtroTela.ramo = pedido.cliente.ramoAtividade.codigo
        filtroTela.ocultarProdutosSemEmbalagem = pedido.utilizaVendaPorEmbalagem
        // Result count is capped by the SelraTia setting QUANTIDADE_MAXIMA_LISTAGEM_PRODUTOS, with
        // 50 passed as the default.
        filtroTela.limitTotal = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QUANTIDADE_MAXIMA_LISTAGEM_PRODUTOS", 50).toInt()
        filtroTela.codcli = pedido.cliente.codigo
        filtroTela.codativ = pedido.cliente.ramoAtividade.codigo

        filtroTela.codigoClientePrincipal = pedido.cliente.codigoPrincipal
        filtroTela.codigoSupervisor = pedido.representante.supervisor.codigo
        filtroTela.origemPedido = pedido.origemPedido
        filtroTela.codRede = pedido.cliente.codigoRede
        filtroTela.classeVenda = pedido.cliente.classeVenda
        // This is the only filter field set from the task's own argument; all the others come from
        // the order or from settings.
        filtroTela.codigoProdutoPrincGrade = codProdPrincGrade
        filtroTela.codplpagmax = pedido.planoPagamento.codigo


        val produtosBLL = Produtos()
        val produtos = produtosBLL.ListarProdutos(filtroTela, true)
        produtosBLL.Dispose()

        // A null listing becomes an empty list, so callers can iterate without null checks.
        return produtos ?: ArrayList()
    }

    override fun onPostExecute(result: List<Produto>?) {
        super.onPostExecute(result)
        // The cast holds after a normal run because doInBackground never returns null.
        callback.listarProdutos(result as List<Produto>)
    }

    interface AsyncCarregarProdutosGradeCallback{
        fun listarProdutos(produtos: List<Produto>)
    }
}
