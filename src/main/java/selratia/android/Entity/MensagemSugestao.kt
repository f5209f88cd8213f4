/*
 * Serializable suggestion message with mutable fields; dataSugestao defaults to the moment the
 * object is built.
 */
package selratia.android.Entity

import java.io.Serializable
import java.util.Date

class MensagemSugestao : Serializable {
     var codigo : Int = 0
     var titulo : String = ""
     var mensagem  :String = ""
     var dataSugestao : Date = Date()

    companion object{
        val FLAG : String = "MENSAGEM"
    }

}
