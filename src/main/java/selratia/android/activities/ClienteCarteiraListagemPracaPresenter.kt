/*
 * Loads the praça list for a selection view. carregarLista shows loading and runs pesquisar inside
 * doAsync. It then, on the UI thread, passes the list to exibirDados and hides loading. pesquisar
 * reads the filters from the view on each call.
 */
package selratia.android.activities

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import selratia.android.BLL.Pracas
import selratia.android.Entity.Praca

class ClienteCarteiraListagemPracaPresenter(
    val view: IClienteCarteiraListagemSelecaoDados.View<Praca>
) {
    var filtroPesquisa: FiltroListagemDinamicaVO = FiltroListagemDinamicaVO()

    fun pesquisar(): List<Praca> {
        // The filters are re-read on every search, and the latest ones are kept in filtroPesquisa.
        filtroPesquisa = view.getFiltros()
        val bll = Pracas()
        val result = try {
            bll.listarPracas(
                filtroPesquisa.pIncludeAll,
                filtroPesquisa.codigo,
                filtroPesquisa.descricao,
                false,
                true
            )
        } finally {
            // Dispose runs on both success and failure. On failure the exception still reaches the
            // caller.
            bll.Dispose()
        }
        return result
    }

    fun carregarLista() {
        view.mostrarCarregando()

        var listPracas: List<Praca> = ArrayList()

        doAsync {
            try {
                listPracas = pesquisar()
            } catch (ex: Exception) {
                // After the alert is posted, the block below still runs and passes the initial
                // empty list to exibirDados.
                uiThread {
                    view.mostrarAlertaDialogoResposta(
                        "Falha pesquisa",
                        "Falha ao tentar pesquisa praças."
                    )
                }
            }

            uiThread {
                view.exibirDados(listPracas)
                view.esconderCarregando()
            }

        }

    }
}
