/*
 * Reads, inserts and deletes provider records. SalvarProvedor inserts one record under the next
 * free id, and CarregarListaProvedores maps the listed rows into Provedores objects.
 * ExcluirProvedoresEnviados deletes the given records by id, and PossuiDadosPendentesEnvio reports
 * whether the pending-data query counts any rows.
 */
package selratia.android.DAL;

import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.Log;

import selratia.android.Entity.Provedores;
import selratia.android.sql.SQLProvedores;

public class DALProvedores extends DataAccessLayerBase {

    public List<Provedores> CarregarListaProvedores() {

        List<Provedores> provedores = new ArrayList<Provedores>();
        String strSql = SQLProvedores.ListaProvedores();
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(strSql);
        DataReader reader = this.DBManager().getDbReader(command);
        while (reader.Read()) {
            Provedores p = new Provedores();
            p.setCodUsuario(reader.getInt("CODUSUARIO"));
            p.setData(reader.getDate("DATA"));
            p.setProvedor(reader.getString("PROVEDOR"));
            p.setStatus(reader.getString("STATUS"));
            p.setID(reader.getInt("ID"));

            provedores.add(p);
        }

        reader.close();

        return provedores;
    }

    public void SalvarProvedor(Provedores provedor) {
        try {
            DataCommand cmd = this.DBManager().GetCommand();

            // The new id is the highest stored id plus one, e.g. 8 when the top id is 7; ifnull
            // makes it 1 on an empty table.
            cmd.setCommandText("select ifnull(max(id),0) + 1 from mxsprovedor");

            long id = cmd.ExecuteScalarLong();

            String strSql = SQLProvedores.Salvar();

            // The command that produced the id is reused: its text is swapped for the insert and
            // the values are bound by name.
            cmd.setCommandText(strSql);

            cmd.Parameters.add("codusuario", DataParameter.DataType.NUMBER, provedor.getCodUsuario());
            cmd.Parameters.add("data", DataParameter.DataType.DATETIME, provedor.getData());
            cmd.Parameters.add("provedor", DataParameter.DataType.STRING, provedor.getProvedor());
            cmd.Parameters.add("status", DataParameter.DataType.STRING, provedor.getStatus());
            cmd.Parameters.add("id", DataParameter.DataType.NUMBER, id);

            cmd.ExecuteNonQuery();
        } catch (SQLiteException ee) {
            // A SQLiteException is logged, the record is not saved, and the caller is not told.
            Log.e("Provedor", ee.getMessage() + ee.getStackTrace());
        }
    }

    public void ExcluirProvedoresEnviados(List<Provedores> listaProvedoresEnviados) {
        String strSql = SQLProvedores.Excluir();
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(strSql);
        // The id parameter is added once without a value and reset on each pass, so one command
        // deletes every listed provider; an empty list runs nothing.
        command.Parameters.add("id", DataParameter.DataType.NUMBER);
        for (Provedores provedores : listaProvedoresEnviados) {
            command.Parameters.get("id").setValue(provedores.getID());
            command.ExecuteNonQuery();
        }
    }

    /**
     * Returns false when the count is 0, or when the query throws a SQLiteException, which is
     * logged.
     */
    public boolean PossuiDadosPendentesEnvio() {
        boolean possuiRegistros = false;
        try {
            String strSql = SQLProvedores.PossuiDadosPendentes();
            DataCommand command = this.DBManager().GetCommand();
            command.setCommandText(strSql);
            Integer result = command.ExecuteScalarInteger();
            possuiRegistros = result > 0;
        } catch (SQLiteException ee) {
            Log.e("Provedor", ee.getMessage() + ee.getStackTrace());
        }

        return possuiRegistros;
    }
}
