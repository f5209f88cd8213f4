/*
 * Loads activity branches off the main thread, using the filters read from the view, and hands the
 * result back to the view. carregarLista shows the loading state, runs pesquisar in the
 * background, and then always calls exibirDados and esconderCarregando on the UI thread.
 */
package selratia.android.activities

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import selratia.android.Entity.RamoAtividade

class ClienteCarteiraListagemRamoAtividadePresenter(val view: IClienteCarteiraListagemSelecaoDados.View<RamoAtividade>) {
    private var filtroPesquisa = FiltroListagemDinamicaVO()

    fun pesquisar(): List<RamoAtividade> {
        // The filters are re-read from the view on every search, so the field always holds the
        // latest values used.
        this.filtroPesquisa = this.view.getFiltros()

        val RamosAtividades = selratia.android.BLL.RamosAtividades()
        val Ramos = try {
            RamosAtividades.listarRamoAtividades(2, filtroPesquisa.codigo, filtroPesquisa.descricao)
        } finally {
            // Dispose runs in finally, so it happens whether listarRamoAtividades returns or
            // throws.
            RamosAtividades.Dispose()
        }

        return Ramos
    }

    fun carregarLista() {
        this.view.mostrarCarregando()

        var allRamoAtv: List<RamoAtividade> = ArrayList()

        doAsync {
            try {
                allRamoAtv = pesquisar()
            } catch (ex: Exception) {
                uiThread {
                    view.mostrarAlertaDialogoResposta("Falha pesquisa", "Falha ao tentar pesquisar ramo atividade.")
                }
            }

            // This also runs after the catch, so a failed search shows the alert and then an empty
            // list.
            uiThread {
                view.exibirDados(allRamoAtv)
                view.esconderCarregando()
            }
        }
    }
}
