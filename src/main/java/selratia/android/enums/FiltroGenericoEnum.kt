/*
 * Declares two generic filter constants, CLIENTES and NULL, carrying no data.
 */
package selratia.android.enums

enum class FiltroGenericoEnum {
    CLIENTES,
    NULL
}
