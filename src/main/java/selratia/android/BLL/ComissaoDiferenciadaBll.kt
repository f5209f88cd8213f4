/*
 * Exposes the ComissaoDiferenciada list from ComissaoDiferenciadaDal through listar, returning the
 * DAL result directly.
 */
package selratia.android.BLL

import selratia.android.DAL.ComissaoDiferenciadaDal
import selratia.android.Entity.ComissaoDiferenciada

class ComissaoDiferenciadaBll {

    private val mComissaoDiferenciadaDal = ComissaoDiferenciadaDal()

    fun listar() : List<ComissaoDiferenciada> = mComissaoDiferenciadaDal.listar()
}
