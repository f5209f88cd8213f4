/*
 * Receives the campaign whose row was tapped in CampanhaDescontoSQPAdapter.
 */
package selratia.android.adapters

import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto

interface CampanhaDescontoSQPAdapterCallback {
    fun onClickCampanhaSPQ(campanhaDesconto: CampanhaDesconto)
}
