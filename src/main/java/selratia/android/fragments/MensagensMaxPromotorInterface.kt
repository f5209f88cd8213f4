/*
 * Callback the message adapter uses to ask its host to open a message.
 */
package selratia.android.fragments

interface MensagensMaxPromotorInterface {
    fun abrirMensagem(index: Int, option: Int)
}
