/*
 * Pairs a Bitmap with a descricao text and counts two pairs as equal when both the image and the
 * text are equal.
 */
package selratia.android.Entity

import android.graphics.Bitmap

class ImagemComDescricao(
    var imagem: Bitmap,
    var descricao: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImagemComDescricao) return false

        if (imagem != other.imagem) return false
        if (descricao != other.descricao) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is the bitmap hash times 31 plus the text hash, so equal pairs share a hash.
        return imagem.hashCode() * 31 + descricao.hashCode()
    }

    override fun toString(): String {
        return "ImagemComDescricao(imagem=$imagem, descricao=$descricao)"
    }
}
