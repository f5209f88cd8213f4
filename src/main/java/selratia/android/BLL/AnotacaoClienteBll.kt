/*
 * Passes listing, removal and saving of client annotations straight to one data-access object
 * built at construction, adding no logic of its own; results and Boolean outcomes come back
 * unchanged.
 */
package selratia.android.BLL

import selratia.android.DAL.AnotacaoClienteDal
import selratia.android.Entity.AnotacaoCliente
import selratia.android.Entity.AnotacaoClienteFiltro

class AnotacaoClienteBll {
    private var mAnotacaoClienteDal: AnotacaoClienteDal

    init {
        mAnotacaoClienteDal = AnotacaoClienteDal()
    }

    fun listarAnotacoes(anotacaoClienteFiltro: AnotacaoClienteFiltro): ArrayList<AnotacaoCliente> {
        return mAnotacaoClienteDal.listarAnotacoes(anotacaoClienteFiltro)
    }

    fun removerAnotacao(anotacaoCliente: AnotacaoCliente): Boolean {
        return mAnotacaoClienteDal.removerAnotacao(anotacaoCliente)
    }

    fun salvarAnotacao(anotacaoCliente: AnotacaoCliente): Boolean {
        return mAnotacaoClienteDal.salvarAnotacao(anotacaoCliente)
    }
}
