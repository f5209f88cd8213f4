/*
 * Loads the client-registration document types from TiposDocumentosCadastroClienteDal and appends
 * one extra entry built in code for a storefront photo. The returned list therefore ends with that
 * entry, after whatever the data layer supplied.
 */
package selratia.android.BLL

import selratia.android.DAL.TiposDocumentosCadastroClienteDal
import selratia.android.Entity.TipoDocumentosCadastroCliente

class TipoDocumentosCadastroClienteBll{
    val tipoDocumentosCadastroCliente = TiposDocumentosCadastroClienteDal()
    fun carregaTipoDocumentosCadastroClienteBll(): MutableList<TipoDocumentosCadastroCliente> {
        val documentosCadastroCliente = tipoDocumentosCadastroCliente.carregaTiposDocumentosCadastroClienteDal()
        // The added entry has form name FOTO and field FOTO_FACHADA. It is editable, optional on
        // both insert and edit, and not hidden.
        val documentosCadastroClienteFachada =  TipoDocumentosCadastroCliente()
        documentosCadastroClienteFachada.formname = "FOTO"
        documentosCadastroClienteFachada.fieldname = "FOTO_FACHADA"
        documentosCadastroClienteFachada.readonlyedit = false
        documentosCadastroClienteFachada.requiredins = false
        documentosCadastroClienteFachada.requirededit = false
        documentosCadastroClienteFachada.requiredins =  false
        documentosCadastroClienteFachada.hidefield  =  false
        documentosCadastroClienteFachada.description = "Foto_Fachada"
        documentosCadastroClienteFachada.refname = ""
        documentosCadastroClienteFachada.reservado = ""
        documentosCadastroCliente.add(documentosCadastroClienteFachada)
        return  documentosCadastroCliente
    }
}
