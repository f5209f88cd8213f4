/*
 * Callback a campaign-listing operation uses to show loading and then deliver the discount
 * campaigns.
 */
package selratia.android.asynctask

import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto

interface ListarCampanhasCallback {
    fun mostraCarregando()
    fun finalizaCarregando(campanhaDescontos:List<CampanhaDesconto>)
}
