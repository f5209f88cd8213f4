/*
 * Reads company data from the first row of the company query: the name from its first column and
 * the client code from its second.
 */
package selratia.android.DAL;

import android.database.Cursor;

import norvavan.android.Data.DataCommand;

import selratia.android.sql.SQLEmpresa;

public class DALEmpresa extends DataAccessLayerBase {


    public String getNomeDaEmpresa() {
        DataCommand cmm = this.DBManager().GetCommand();

        cmm.setCommandText(SQLEmpresa.getNomeEmpresa());
        Cursor cursor = cmm.ExecuteQuery();
        cursor.moveToFirst();
        String nomeEmpresa = cursor.getString(0);
        cursor.close();
        return nomeEmpresa;
    }


    public long getCodigoCliente() {
        DataCommand cmm = this.DBManager().GetCommand();

        cmm.setCommandText(SQLEmpresa.getNomeEmpresa());
        Cursor cursor = cmm.ExecuteQuery();
        cursor.moveToFirst();
        // Uses the same query text as getNomeDaEmpresa and reads the second column of that query's
        // first row.
        long codCliente = cursor.getLong(1);
        cursor.close();
        return codCliente;
    }
}
