/*
 * Receives the chosen legends and search mode when the product filter dialog's OK applies them.
 */
package selratia.android.dialogs

import selratia.android.fragments.ModoPesquisaSelecionado
import selratia.android.model.Legenda

interface OnClickOpcaoFiltroDeProdutos {
    fun onClicouOk(legendasSelecionadas: List<Legenda>?, modoPesquisaSelecionado: ModoPesquisaSelecionado?)
}
