package selratia.android.interfaces

import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial

interface SimuladorDeDescontoInterface {
    /**
     * The argument is nullable; implementations must handle null.
     */
    fun OnAplicarDesconto(percentual: DescontoOuAcrescimoComercial?)
}
