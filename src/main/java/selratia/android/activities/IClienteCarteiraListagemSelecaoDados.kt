/*
 * Declares the contract a listing screen implements, so a presenter can drive loading, results,
 * alerts and filters for any item type.
 */
package selratia.android.activities

interface IClienteCarteiraListagemSelecaoDados {

    interface View<T> {
        fun exibirDados(lista: List<T>)
        fun mostrarCarregando()
        fun esconderCarregando()
        fun acaoItemSelecionado(item: T)
        fun getCodigoItemCadastro(): Int
        fun mostrarAlertaDialogoResposta(titulo: String, mensagem: String)
        fun getFiltros(): FiltroListagemDinamicaVO
    }
}
