/*
 * Loads the TipoRegra list for one campaign code through CampanhaDescontoSqpDal and returns it
 * unchanged.
 */
package selratia.android.BLL

import selratia.android.DAL.CampanhaDescontoSqpDal
import selratia.android.Entity.produto.politicascomerciais.TipoRegra

class CampanhaDescontoSqpBll {
    private val mCampanhaDescontoSqpDal = CampanhaDescontoSqpDal()

    fun CarregarRegras(codigoCampanha: Int): List<TipoRegra>{
       return mCampanhaDescontoSqpDal.CarregarRegras(codigoCampanha)
    }
}
