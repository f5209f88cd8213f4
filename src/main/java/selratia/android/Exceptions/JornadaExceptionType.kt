/*
 * Fixed categories that a JornadaException carries in its jornadaExceptionType field.
 */
package selratia.android.Exceptions

enum class JornadaExceptionType {
    SALVAR,
    CARREGAR,
    DELETAR,
    OUTRO
}
