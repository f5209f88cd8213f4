/*
 * Exception whose required message is supplied by overriding the message property.
 */
package selratia.android.Exceptions

class CampanhaDescontoException(override val message: String) : Exception() {}
