/*
 * Loads the discount campaign's products for one rule in the background and hands them to the
 * callback along with the rule, campaign and view the task was built with. The callback drives a
 * progress bar: it is started in onPreExecute, advanced once per product while packaging loads,
 * and finished in onPostExecute just before the list is delivered.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import android.view.View

import selratia.android.App
import selratia.android.BLL.Produtos
import selratia.android.DAL.Produtos as ProdutosDal
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.EmbalagemProduto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.Entity.produto.politicascomerciais.TipoRegra
import selratia.android.Exceptions.CarregarCampanhaException

open class AsyncListarProdutosCampanhaDescontoSqp(
    private val regra: TipoRegra,
    private val campanhaDesconto: CampanhaDesconto,
    private val view: View,
    var produtoCampanhaDescontoSQPCallback: ProdutoCampanhaDescontoSQPCallback
) : AsyncTask<Unit, String, List<Produto>>() {

    override fun onPreExecute() {
        super.onPreExecute()
        produtoCampanhaDescontoSQPCallback.iniciarBarraDeProgresso()
    }

    /**
     * Returns the products, or an empty list when CarregarCampanhaException is thrown. In that
     * case the error callback runs first, and onPostExecute still delivers the empty list. Other
     * exceptions are not caught.
     */
    override fun doInBackground(vararg params: Unit): List<Produto> {
        try {
            val produtos = Produtos().listarProdutosCampanhaDescontoSqp(campanhaDesconto, regra)
            val totalprodutos = produtos.size
            // Packaging is loaded only when there are products and the order's branch sells by
            // packaging. Otherwise the products are returned exactly as the business layer built
            // them.
            if(totalprodutos > 0 && App.pedido.filial.isUtilizaVendaPorEmbalagem){

                val produtosDal = ProdutosDal()

                for ((i, produto) in produtos.withIndex()) {
                    // The index is zero-based, so for 4 products the calls report 0 to 3 of 4.
                    produtoCampanhaDescontoSQPCallback.atualizarBarraDeProgresso(i, totalprodutos)

                    // This is null when no SQP rule is selected. Otherwise it is true only when
                    // embalagem_unica is exactly "S", and null becomes false below.
                    val gerarEmbalagemUnica = produto.politicasComerciais.politicaCampanhaDesconto.regraCampanhaSqpSelecionada?.let {
                        "S" == produto.politicasComerciais.politicaCampanhaDesconto.regraCampanhaSqpSelecionada.embalagem_unica
                    }

                    produto.embalagensDisponiveis = produtosDal.CarregarEmbalagensDisponiveis(produto, App.pedido.filial.codigo, false, App.pedido.tipoVenda.codigo, gerarEmbalagemUnica ?: false )

                    //Verifica se tem configurado para utilizar embalagem padrao como caixa caso tenha ele coloca a caixa como padrao no produto
                    if (App.pedido.configuracoes.isEmbalagemPadraoCaixa) {
                        // The first packaging with unit "CX" wins. If none matches, the current
                        // selection is kept.
                        var embalagemCaixa: EmbalagemProduto? = null

                        for (embalagemProduto in produto.embalagensDisponiveis) {
                            if ("CX" == embalagemProduto.unidade) {
                                embalagemCaixa = embalagemProduto
                                break
                            }
                        }
                        if (embalagemCaixa != null) {
                            produto.embalagemSelecionada = embalagemCaixa
                        }
                    }
                }
            }
            return produtos
        } catch (ex: CarregarCampanhaException) {
            produtoCampanhaDescontoSQPCallback.erroAoCarregarCampanha(ex)
        }

        return arrayListOf()
    }

    override fun onPostExecute(result: List<Produto>?) {
        super.onPostExecute(result)
        produtoCampanhaDescontoSQPCallback.finalizarBarraDeProgresso()
        // A null result becomes an empty list, so the callback never receives null.
        produtoCampanhaDescontoSQPCallback.listaProdutosCamapanhaDesconto(
            regra,
            campanhaDesconto,
            view,
            (result ?: arrayListOf())
        )
    }
}
