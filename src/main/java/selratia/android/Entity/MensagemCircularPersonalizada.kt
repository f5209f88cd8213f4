package selratia.android.Entity

import java.io.Serializable

/**
 * One media attachment (image or video) of a circular message, as read from MXSMENSAGEMCIRCULAR.
 */
class MensagemCircularPersonalizada : Serializable {
    var id: Int = 0
    var ordem: Int = 0
    var nome: String? = null
    var descricao: String? = null
    var link: String? = null
    var extensao: String? = null
}
