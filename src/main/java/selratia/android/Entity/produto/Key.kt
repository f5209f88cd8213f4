/*
 * Pairs codprod and codaux; equality and hashing use both fields.
 */
package selratia.android.Entity.produto

data class Key(val codprod: Int, val codaux: Long)
