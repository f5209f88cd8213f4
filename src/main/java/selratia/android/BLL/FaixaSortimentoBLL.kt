/*
 * Both methods use the single top-level faixaSortimentoDAL, not a per-instance DAL, so every
 * instance shares it.
 */
package selratia.android.BLL

import java.util.ArrayList

import selratia.android.Entity.FaixaSortimento

class FaixaSortimentoBLL {
    fun getFaixasSortimento(): ArrayList<FaixaSortimento> {
        return faixaSortimentoDAL.getFaixasSortimento()
    }

    fun Dispose() {
        faixaSortimentoDAL.Dispose()
    }
}
