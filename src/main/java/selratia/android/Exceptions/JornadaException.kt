/*
 * Exception that carries a message and a JornadaExceptionType category.
 */
package selratia.android.Exceptions

class JornadaException(message: String, val jornadaExceptionType: JornadaExceptionType) :
    Exception(message)
