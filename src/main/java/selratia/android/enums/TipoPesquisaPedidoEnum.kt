/*
 * Declares three order-search constants with no data: Pedidos, Orcamentos, Garantias.
 */
package selratia.android.enums

enum class TipoPesquisaPedidoEnum {
    Pedidos,
    Orcamentos,
    Garantias
}
