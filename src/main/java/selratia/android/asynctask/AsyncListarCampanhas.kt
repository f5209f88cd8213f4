/*
 * Lists discount campaigns for the current order, matched on codigo and descricao. The callback's
 * loading state is shown before the work, and the result is passed back afterwards. doInBackground
 * fills the App product filter from the order in the same way as the product-grid loader. It then
 * asks CampanhasDesconto for either only SQP campaigns or all campaigns, depending on
 * isApenasCamanhaSQP, and replaces a null result with an empty list.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import selratia.android.App
import selratia.android.BLL.CampanhasDesconto
import selratia.android.BLL.Configuracoes
import selratia.android.Entity.Pedido
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto

class AsyncListarCampanhas(val callback: ListarCampanhasCallback, var codigo: Long, val descricao: String, val isApenasCamanhaSQP: Boolean) : AsyncTask<Unit,Unit, List<CampanhaDesconto>>() {
    override fun onPreExecute() {
        super.onPreExecute()
        // onPreExecute runs on the UI thread before doInBackground, so the loading indicator is up
        // for the whole query.
        callback.mostraCarregando()
    }

    override fun doInBackground(vararg params: Unit?): List<CampanhaDesconto> {
        val filtroTela = App.getFiltroProdutos()
        val pedido = App.getPedido()

        filtroTela.filial = pedido.filial.codigo
        filtroTela.regiao = pedido.numRegiao
        filtroTela.praca = pedido.cliente.praca.codigo
        filtroTela.indicePreco = pedido.planoPagamento.indicePrazo.toShort()
        filtroTela.rca = pedido.representante.codigo.toShort()
        filtroTela.restringirFornecedores = pedido.representante.isReStringeFornecedores
        filtroTela.utilizaFilialRetira = pedido.filial.isUtilizaEstoqueDepositoFechado
        filtroTela.percPoliticaComercialGlobal = pedido.percPoliticaComercialGlobal
        filtroTela.codigoDistribuicao = pedido.configuracoes.codigoDistribuicao
        // Uses the helper below instead of the inline expression used by the product-grid loader;
        // the result is the same OR of branch setting and order flag.
        filtroTela.consideraEstoquePendente = isConsideraEstoquePendente(pedido)
        filtroTela.obsPlanoPagamento = pedido.planoPagamento.obs
        filtroTela.usaNomeEcommerce = pedido.configuracoes.isUsaNomeEcommerce
        filtroTela.setBalcaoReserva(pedido.configuracoes.modoProcessamentoPedido.equals('R'))
        filtroTela.usaPrecoAtacado = pedido.filial.tipoPrecificacao == "A"
        filtroTela.tipoVenda = pedido.tipoVenda.codigo
        filtroTela.utilizaRestricaoDeptoSecao = pedido.configuracoes.utilizaRestricaoDeptoSecao

        val desconto = CampanhasDesconto()
        // isApenasCamanhaSQP picks the query: true gives only SQP campaigns, false gives the
        // general campaign list. Both receive the same codigo, descricao and pedido.
        val list = if (isApenasCamanhaSQP){
            desconto.listarCampanhasDescontoSqp(codigo,descricao,pedido)
        }else{
            desconto.listarCampanhasDesconto(codigo,descricao, pedido)
        }
        desconto.Dispose()

        // A null list from CampanhasDesconto becomes empty, which keeps onPostExecute's non-null
        // parameter valid.
        return list ?: ArrayList()

    }

    override fun onPostExecute(result: List<CampanhaDesconto>) {
        super<AsyncTask>.onPostExecute(result)
        callback.finalizaCarregando(result)
    }

    /**
     * Returns true when the branch setting BLOQUEIAVENDAESTPENDENTE (default false) or the order
     * configuration's isBloqueiaVendaEstoquePendente is true.
     */
    fun isConsideraEstoquePendente(pedido: Pedido): Boolean{
        val bloqueiaVendaEstoquePendente = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.filial.codigo, "BLOQUEIAVENDAESTPENDENTE", false)
        return bloqueiaVendaEstoquePendente || pedido.configuracoes.isBloqueiaVendaEstoquePendente
    }
}
