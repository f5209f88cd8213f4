/*
 * Serializable description of one client registration field, with flags for hiding it and for
 * required or read-only state when editing or inserting.
 */
package selratia.android.Entity

import java.io.Serializable

class TipoDocumentosCadastroCliente : Serializable{
    var refname : String? = null
    var fieldname : String? = null
    var description : String? = null
    var hidefield : Boolean = false
    var requirededit : Boolean = false
    var readonlyedit : Boolean = false
    var requiredins : Boolean = false
    var readonlyins : Boolean = false
    var formname : String = "FOTO"
    var reservado : String? = null


}
