/*
 * Callback receiving the DescontoOuAcrescimoComercial to apply; the argument is non-null.
 */
package selratia.android.interfaces

import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial

interface SimuladorDeDescontoInterface {
    fun OnAplicarDesconto(percentual: DescontoOuAcrescimoComercial)
}
