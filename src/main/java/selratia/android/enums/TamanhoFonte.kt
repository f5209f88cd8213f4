/*
 * Maps three font size choices to the sizes 12, 15 and 18.
 */
package selratia.android.enums

enum class TamanhoFonte(val tamanho: Int) {
    Pequena(12),
    Media(15),
    Grande(18)
}
