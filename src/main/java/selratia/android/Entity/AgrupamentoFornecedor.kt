package selratia.android.Entity

/**
 * A supplier group of the order's product table, loaded lazily: its header and products are read
 * the first time the group is expanded.
 */
class AgrupamentoFornecedor(val fornecedor: Fornecedor) {

    enum class State {
        NAO_CARREGADO,
        CARREGANDO,
        CARREGADO,
        ERRO
    }

    var estadoCarregamento: State = State.NAO_CARREGADO
    var cabecalhoAgrupamentoFornecedor: CabecalhoAgrupamentoFornecedor = CabecalhoAgrupamentoFornecedor(0, 0, 0, 0)
    var produtos: List<Produto> = ArrayList()

    /**
     * Back to not loaded, so the next expansion loads the group again.
     */
    fun reset() {
        estadoCarregamento = State.NAO_CARREGADO
        cabecalhoAgrupamentoFornecedor = CabecalhoAgrupamentoFornecedor(0, 0, 0, 0)
        produtos = ArrayList()
    }
}
