/*
 * Lists the ClienteAutorizado entries linked to one client code by running
 * SQLClientes.CarregarClientesAutorizados and mapping each row's CODCLINF and RAZAOSOCIALNF into a
 * new entity.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.ClienteAutorizado;
import selratia.android.sql.SQLClientes;

public class ClientesAutorizados extends DataAccessLayerBase {

  public List<ClienteAutorizado> listarClientesAutorizados(int codigoCliente) {
    List<ClienteAutorizado> clientesAutorizadosList = new ArrayList<ClienteAutorizado>();

    DataCommand cmd = this.DBManager().GetCommand();

    cmd.setCommandText(SQLClientes.CarregarClientesAutorizados());
    cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codigoCliente);

    DataReader dr = this.DBManager().getDbReader(cmd);
    while (dr.Read()) {
      ClienteAutorizado clienteAutorizado = new ClienteAutorizado();
      // codCli comes from the argument rather than from the row, so every entry carries the code
      // that was queried.
      clienteAutorizado.setCodCli(codigoCliente);
      clienteAutorizado.setCodCliNF(dr.getInt("CODCLINF"));
      // The null-returning getter is used, so a row without a stored name gives an entry whose
      // name is null.
      clienteAutorizado.setRazaoSocialCliNF(dr.getStringOrNull("RAZAOSOCIALNF"));

      clientesAutorizadosList.add(clienteAutorizado);
    }

    dr.close();
    return clientesAutorizadosList;
  }

}
