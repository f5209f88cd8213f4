/*
 * Two kinds of campaign: accumulative or per order.
 */
package selratia.android.Entity

enum class TipoCampanha {
    ACUMULATIVA,
    PEDIDO
}
