/*
 * Exposes one fixed query for the 'FOTO' form field settings, ordered by fieldname. @JvmField
 * makes Query a static field for Java callers, and the method returns the same string.
 */
package selratia.android.sql

object TiposDocumentosCadastroClienteSql {
    @JvmField
    val Query: String = "SELECT  mxsconfigform.formname,  mxsconfigform.fieldname,  mxsconfigform.readonlyins,  mxsconfigform.readonlyedit,  mxsconfigform.requiredins,  mxsconfigform.requirededit,  mxsconfigform.description,  mxsconfigform.refname,  mxsconfigform.reservado,  mxsconfigform.hidefield  FROM mxsconfigform  WHERE mxsconfigform.formname = 'FOTO'  ORDER BY  mxsconfigform.fieldname asc"

    fun listarTiposDocumentosCadastroClienteSql (): String{
        return Query
    }
}
