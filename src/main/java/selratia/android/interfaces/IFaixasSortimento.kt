/*
 * Callback reporting the selected FaixaSortimento, which may be null.
 */
package selratia.android.interfaces

import selratia.android.Entity.FaixaSortimento

interface IFaixasSortimento {
    fun onFaixaSelecionada(faixaSelecionada: FaixaSortimento?)
}
