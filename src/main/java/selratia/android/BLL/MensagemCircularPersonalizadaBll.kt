/*
 * Reads circular messages through one MensagemCircularPersonalizadaDal created with the object.
 * One method returns the personalized messages; the other returns the MensagemCircular entries
 * from carregarMensagensAnexo. Both pass the DAL lists on unchanged.
 */
package selratia.android.BLL

import selratia.android.DAL.MensagemCircularPersonalizadaDal
import selratia.android.Entity.MensagemCircular
import selratia.android.Entity.MensagemCircularPersonalizada

class MensagemCircularPersonalizadaBll {

    private val mensagemCircularPersonalizadaDal = MensagemCircularPersonalizadaDal()

    fun carregaMensagensCircularesPersonalizadas(): List<MensagemCircularPersonalizada> {
        return mensagemCircularPersonalizadaDal.carregaMensagensCircularesPersonalizadas()
    }

    fun carregaMensagensCircularesComAnexo(): List<MensagemCircular> {
        return mensagemCircularPersonalizadaDal.carregarMensagensAnexo()
    }
}
