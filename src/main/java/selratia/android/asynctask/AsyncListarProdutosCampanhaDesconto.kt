/*
 * Loads a discount campaign's products, grouped in a map keyed by Long, for
 * App.getPedido().filialRetiraSelecionada. A CarregarCampanhaException is turned into a Portuguese
 * message listing the rejected product codes and sent to the callback's error dialog, and an empty
 * map is returned instead. onPostExecute ends the loading state. It opens the campaign dialog only
 * when products were loaded or the TELA_3306_ANTERIOR setting is true.
 */
package selratia.android.asynctask

import android.os.AsyncTask
import selratia.android.App
import selratia.android.BLL.Configuracoes
import selratia.android.BLL.Produtos
import selratia.android.Entity.OrigemConfiguracoes
import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.Exceptions.CarregarCampanhaException

class AsyncListarProdutosCampanhaDesconto(val campanhaDesconto: CampanhaDesconto, val callback: ProdutoCampanhaDescontoCallback):AsyncTask<Unit, String, Map<Long, List<Produto>>>(){
    override fun onPreExecute() {
        super<AsyncTask>.onPreExecute()
        callback.mostraCarregando()
    }

    override fun doInBackground(vararg params: Unit?): Map<Long, List<Produto>> {
        return try {
            val produtosBLL = Produtos()
            val produtos = try {
                produtosBLL.listarProdutosCampanhaDesconto(campanhaDesconto, App.getPedido().filialRetiraSelecionada)
            } finally {
                produtosBLL.Dispose()
            }
            produtos
        }catch (e : CarregarCampanhaException){

            val listCodProdutosIndisponivei = e.codProdInvalidos.toMutableList()
            val strBuilderMsg = StringBuilder()
            val strTitulo: String

            // Wording depends on how many codes were rejected: one code gives singular text,
            // anything else gives plural. For example, codes 10 and 20 produce "Os produtos de
            // código: 10, 20 não puderam ser carregados."
            if(listCodProdutosIndisponivei.size == 1){
                strBuilderMsg.append("Erro ao abrir a campanha. O produto de código: ")
                strTitulo = "Produto inválido!"
            }else{
                strBuilderMsg.append("Erro ao abrir a campanha. Os produtos de código: ")
                strTitulo = "Produtos inválidos!"
            }

            listCodProdutosIndisponivei.forEach {
                strBuilderMsg.append(it).append(", ")
            }

            // Removes the ", " left after the last code, so "10, 20, " becomes "10, 20".
            strBuilderMsg.delete(strBuilderMsg.length - 2, strBuilderMsg.length)

            if(listCodProdutosIndisponivei.size == 1){
                strBuilderMsg.append(" não pode ser carregado.")
                        .append("\nVerifique se esse produto está disponível para negociação.")
            }else{
                strBuilderMsg.append(" não puderam ser carregados.")
                        .append("\nVerifique se esses produtos estão disponíveis para negociação.")
            }


            // This call is made from inside doInBackground, before onPostExecute runs.
            abreDialogErro(strTitulo, strBuilderMsg)

            // The empty map tells onPostExecute that nothing was loaded.
            mapOf()
        }
    }


    fun abreDialogErro(strTitulo: String, strBuilderMsg: java.lang.StringBuilder) {
        callback.abreDialogErroProdutoCampanhaDesconto(strTitulo, strBuilderMsg)
    }


    override fun onPostExecute(result: Map<Long, List<Produto>>) {
        callback.finalizarCarregando()

        // The setting defaults to false, so an empty result normally opens no campaign dialog.
        val isTela3306Anterior = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "TELA_3306_ANTERIOR", false)

        if(result.isNotEmpty() || isTela3306Anterior){
            // The callback receives a mutable copy of the result map together with the campaign.
            callback.abreDialogProdutoCampanhaDesconto(result.toMutableMap(), campanhaDesconto)
        }
    }

}
