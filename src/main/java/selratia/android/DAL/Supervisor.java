/*
 * Reads supervisor and sales-representative data for the logged-in user from the local database.
 * listarRCA turns supervisor-user rows into SincSupervisorRCA entries, and checkSupervisor tells
 * whether the stored user record is flagged as supervisor.
 */
package selratia.android.DAL;

import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;

import selratia.android.App;
import selratia.android.Entity.SincSupervisorRCA;

public class Supervisor extends DataAccessLayerBase {
    public List<SincSupervisorRCA> listarRCA() {

        String idCodUsuario = Integer.toString(App.getUsuario().getId());
        int id = App.getUsuario().getId();

        DataCommand command = this.DBManager().GetCommand();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM MXSSUPERVUSUARIOS ");
        // The current user's own rows are excluded, so the user shows up at most once, through the
        // vendedor branch below.
        sql.append("WHERE CODUSUARIO <> " + id + "\n");
        command.setCommandText(sql.toString());
        DataReader reader = this.DBManager().getDbReader(command);

        List<SincSupervisorRCA> rcas = new ArrayList<>();
        boolean vendedor =  App.getUsuario().isVendedor();

        // For a seller, the first row also yields an entry for the user that carries that row's
        // supervisor code. Clearing vendedor makes this happen only once, and with no rows the
        // user is not added.
        while(reader.Read()) {
            if(vendedor){
                rcas.add(new SincSupervisorRCA(idCodUsuario, String.valueOf(App.getUsuario().getCodVendedor()), App.getUsuario().getName(),
                        reader.getString("codsupervisor")));
            }
            rcas.add(new SincSupervisorRCA(idCodUsuario, reader.getString("codusur"), reader.getString("nome"),
                    reader.getString("codsupervisor")));
            vendedor = false;
        }
        reader.close();

        return rcas;
    }

    public Boolean checkSupervisor(){
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText("SELECT SUPERVISOR FROM MXSUSUARIOS");
        // True only when the SUPERVISOR value read is exactly "S"; a null result gives false.
        return command.ExecuteScalarString() != null && command.ExecuteScalarString().equals("S");
    }
}
