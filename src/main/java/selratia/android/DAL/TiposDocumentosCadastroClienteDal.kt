/*
 * Reads the field-configuration rows for customer registration and returns only the ones not
 * marked hidden. The query text comes from TiposDocumentosCadastroClienteSql. The readonly,
 * required and hidefield columns become booleans by comparison with "S", and the other columns are
 * copied as strings.
 */
package selratia.android.DAL

import java.util.ArrayList

import norvavan.android.Data.DataManager

import selratia.android.Entity.TipoDocumentosCadastroCliente
import selratia.android.sql.TiposDocumentosCadastroClienteSql

class TiposDocumentosCadastroClienteDal
{
    fun carregaTiposDocumentosCadastroClienteDal() : ArrayList<TipoDocumentosCadastroCliente>
    {
        val Lista = ArrayList<TipoDocumentosCadastroCliente>()
        val sql = TiposDocumentosCadastroClienteSql.listarTiposDocumentosCadastroClienteSql()

        val command = DataManager().GetCommand()
        command.setCommandText(sql)

        val dr = DataManager().getDbReader(command)

        while (dr.Read())
        {
            val entity = TipoDocumentosCadastroCliente()
            entity.formname = dr.getString("formname");
            entity.fieldname = dr.getString("fieldname");
            // Only the exact string "S" gives true; "N", any other text or null gives false.
            entity.readonlyins = dr.getString("readonlyins")=="S"
            entity.readonlyedit = dr.getString("readonlyedit")=="S";
            entity.requiredins = dr.getString("requiredins")=="S"
            entity.requirededit = dr.getString("requirededit")=="S";
            entity.description = dr.getString("description");
            entity.refname = dr.getString("refname");
            entity.reservado = dr.getString("reservado");
            entity.hidefield =  dr.getString("hidefield")=="S";
            // Rows with hidefield set to "S" are dropped, so the result keeps reader order and
            // holds only visible fields.
            if(!entity.hidefield)
            {
                Lista.add(entity);
            }
        }

        dr.close()
        return Lista;
    }


}
