/*
 * Forwards each call to the DAL class that shares its simple name and returns the DAL's list
 * unchanged. Three methods keep the DAL method name; ObterItensParticipantes calls
 * ObterListaParticipantes instead. The DAL field is a public var, so callers can swap the instance
 * used.
 */
package selratia.android.BLL

import java.util.ArrayList

import selratia.android.Entity.EscolhaCerta
import selratia.android.Entity.produto.ProdutoBase

class CampanhaEscolhaCerta {
    /**
     * Fully qualified because this class has the same simple name as the DAL class.
     */
    var dalCampanhaEscolhaCerta = selratia.android.DAL.CampanhaEscolhaCerta()

    fun ObterPercdescMegaDesc(
            codigoCampanha: Int,
            codfilial: String,
            produtos: ArrayList<ProdutoBase>,
            codigoCliente: Int,
            codigoRepresentante: Int): ArrayList<EscolhaCerta> {
        return dalCampanhaEscolhaCerta.ObterPercdescMegaDesc(codigoCampanha, codfilial, produtos, codigoCliente, codigoRepresentante)
    }

    fun ObterItensParticipantes(codigoCampanha: Int, codigoFamilia: Int): ArrayList<EscolhaCerta> {
        return dalCampanhaEscolhaCerta.ObterListaParticipantes(codigoCampanha, codigoFamilia)
    }

    fun ObterItensanteriores(codigoCampanha: Int, codfilial: String): ArrayList<EscolhaCerta> {
        return dalCampanhaEscolhaCerta.ObterItensanteriores(codigoCampanha, codfilial)
    }

    fun ObterItensSKU(codigoCampanha: Int, codfilial: String): List<Int> {
        return dalCampanhaEscolhaCerta.ObterItensSKU(codigoCampanha, codfilial)
    }

}
