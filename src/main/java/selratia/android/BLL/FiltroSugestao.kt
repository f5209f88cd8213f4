/*
 * Mutable holder of suggestion filter values; defaults allow building it with no arguments.
 */
package selratia.android.BLL

data class FiltroSugestao(var data :String = "",
                          var codigoCliente: Int = 0,
                          var codigoOrigemSugestao: Int = 0)
