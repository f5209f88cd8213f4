/*
 * Reads, deletes and saves rows of the MXSCLIENTEESCOLHACERTA table through the DBManager
 * inherited from DataAccessLayerBase. listarCliente runs the query from SQLClientesEscolhaCerta
 * for one store code and maps each row onto a DadosClienteEscolhaCerta. salvarCliente binds every
 * field of one such object into the save statement inside its own transaction. deletarCliente
 * removes all rows for the object's store code. Flags are stored as 1 or 0 and dates as long
 * numbers, so the read and write mappings must stay in step.
 */
package selratia.android.DAL;

import java.util.ArrayList;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.Log;

import selratia.android.Noov.DadosClienteEscolhaCerta;
import selratia.android.sql.SQLClientesEscolhaCerta;

public class ClienteEscolhaCerta extends DataAccessLayerBase {

  /**
   * Returns an empty list, never null, when no row matches the store code.
   */
  public ArrayList<DadosClienteEscolhaCerta> listarCliente(String storeCode) {
    ArrayList<DadosClienteEscolhaCerta> objCliente = new ArrayList<>();
    DataCommand cmd = this.DBManager().GetCommand();
    cmd.setCommandText(SQLClientesEscolhaCerta.ListarClientesEscolhaCerta());
    cmd.Parameters.add("storecode", DataParameter.DataType.STRING, storeCode);
    DataReader dr = this.DBManager().getDbReader(cmd);
    // The finally block closes the reader even if a column read throws partway, and that exception
    // still reaches the caller.
    try {
    while(dr.Read()){
      DadosClienteEscolhaCerta objSkuCadastro = new DadosClienteEscolhaCerta();
      objSkuCadastro.storeCode = dr.getString("storecode");
      objSkuCadastro.introductionText = dr.getString("introductiontext");
      objSkuCadastro.category = dr.getString("category");
      objSkuCadastro.goal = dr.getFloat("goal");
      objSkuCadastro.realized = dr.getFloat("realized");
      // Only a stored 1 reads as true; 0 or any other number reads as false, matching the 1/0 that
      // salvarCliente writes.
      objSkuCadastro.availableEC = (dr.getInt("availableec") == 1);
      objSkuCadastro.discount = dr.getFloat("discount");
      objSkuCadastro.ativatedEC = (dr.getInt("ativatedec") == 1);
      objSkuCadastro.distributorcode = dr.getString("distributorcode");
      objSkuCadastro.version = dr.getString("version");
      objSkuCadastro.updateDate = dr.getLong("updatedate");
      objSkuCadastro.creationDate = dr.getLong("creationdate");

      objCliente.add(objSkuCadastro);
    }
    } finally {
      dr.close();
    }
    return objCliente;
  }

  /**
   * Failures are not rethrown: the message is logged and the method returns normally, so callers
   * cannot tell whether a row was removed.
   */
  public void deletarCliente(DadosClienteEscolhaCerta objCliente) {
    try {
      DataCommand cmd = this.DBManager().GetCommand();
      cmd.setCommandText("DELETE FROM MXSCLIENTEESCOLHACERTA WHERE " +
        "storecode = :storecode");
      cmd.Parameters.add(":storecode", DataParameter.DataType.STRING, objCliente.storeCode);
      cmd.ExecuteNonQuery();
    } catch (Exception ex) {
      String mensagem = ex.getMessage();
      // Exceptions can carry a null message, so the method name is logged in its place.
      if (mensagem == null) {
        mensagem = "deletarCliente";
      }
      Log.e("ClienteEscolhaCerta.DAL", mensagem);
    }
  }

  public  void salvarCliente(DadosClienteEscolhaCerta dadosClienteEscolhaCerta, long lastSyncDate) {
    try {
      // The transaction opens before the command is built, so a failure while binding or executing
      // reaches the catch block and is rolled back.
      this.DBManager().TransactionBegin();
      DataCommand cmd = this.DBManager().GetCommand();
      cmd.Parameters.clear();
      cmd.setCommandText(SQLClientesEscolhaCerta.SalvarClienteEscolhaCerta());

      cmd.Parameters.add(":storecode", DataParameter.DataType.STRING, dadosClienteEscolhaCerta.storeCode);
      cmd.Parameters.add(":introductiontext", DataParameter.DataType.STRING, dadosClienteEscolhaCerta.introductionText);
      cmd.Parameters.add(":category", DataParameter.DataType.STRING, dadosClienteEscolhaCerta.category);
      cmd.Parameters.add(":goal", DataParameter.DataType.NUMBER, Double.valueOf(dadosClienteEscolhaCerta.goal));
      cmd.Parameters.add(":realized", DataParameter.DataType.NUMBER, Double.valueOf(dadosClienteEscolhaCerta.realized));
      cmd.Parameters.add(":availableec", DataParameter.DataType.NUMBER, dadosClienteEscolhaCerta.availableEC ? 1 : 0);
      cmd.Parameters.add(":discount", DataParameter.DataType.NUMBER, Double.valueOf(dadosClienteEscolhaCerta.discount));
      cmd.Parameters.add(":ativatedec", DataParameter.DataType.NUMBER, dadosClienteEscolhaCerta.ativatedEC ? 1:0);
      cmd.Parameters.add(":distributorcode", DataParameter.DataType.STRING, dadosClienteEscolhaCerta.distributorcode);
      cmd.Parameters.add(":version", DataParameter.DataType.STRING, dadosClienteEscolhaCerta.version);
      cmd.Parameters.add(":updatedate", DataParameter.DataType.NUMBER, dadosClienteEscolhaCerta.updateDate);
      // The stored creation date comes from the lastSyncDate argument, not from the object's own
      // creationDate field.
      cmd.Parameters.add(":creationdate", DataParameter.DataType.NUMBER, lastSyncDate);

      cmd.ExecuteNonQuery();

      this.DBManager().TransactionCommit();

    } catch (Exception e) {
      // After rollback the exception is wrapped in an unchecked RuntimeException, so callers see
      // the failure without a checked exception.
      this.DBManager().TransactionRollback();
      throw new RuntimeException(e);
    }
  }


}
