/*
 * Serializable message with an id, its text and a list of attachments, compared by value on all
 * three.
 */
package selratia.android.Entity

import java.io.Serializable

class MensagemCircular (
        val id: Int,
        val mensagem: String,
        midiaMensagem: List<MensagemCircularPersonalizada>
) : Serializable {

    val listaAnexo: List<MensagemCircularPersonalizada> = midiaMensagem

    companion object {
    }

    /**
     * Two messages are equal only when id, text and attachment lists all match; list equality
     * checks element by element in order, using the attachments' own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MensagemCircular) return false

        if (id != other.id) return false
        if (mensagem != other.mensagem) return false
        if (listaAnexo != other.listaAnexo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + mensagem.hashCode()
        result = 31 * result + listaAnexo.hashCode()
        return result
    }

    override fun toString(): String {
        return "MensagemCircular(id=$id, mensagem=$mensagem, listaAnexo=$listaAnexo)"
    }


}
