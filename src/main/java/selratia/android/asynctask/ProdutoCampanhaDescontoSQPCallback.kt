/*
 * Callback for loading campaign products with a progress bar: start it, update it with a count
 * against a total of parceiros, report CarregarCampanhaException failures, close it, and deliver
 * products with rule type, campaign and view.
 */
package selratia.android.asynctask

import android.view.View

import selratia.android.Entity.Produto
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto
import selratia.android.Entity.produto.politicascomerciais.TipoRegra
import selratia.android.Exceptions.CarregarCampanhaException

interface ProdutoCampanhaDescontoSQPCallback {
    fun iniciarBarraDeProgresso()
    fun atualizarBarraDeProgresso(parceiros: Int, quantTotalParceiros: Int)
    fun erroAoCarregarCampanha(carregarCampanhaException: CarregarCampanhaException)
    fun finalizarBarraDeProgresso()
    fun listaProdutosCamapanhaDesconto(type: TipoRegra?, campanha: CampanhaDesconto, customView: View, mListaProdutos: List<Produto>)
}
