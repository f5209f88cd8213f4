/*
 * Forwards reading, deleting and saving of Escolha Certa client data to its data-access object.
 * Delete and save failures are logged rather than propagated.
 */
package selratia.android.BLL;

import java.util.ArrayList;

import norvavan.android.Util.Log;

import selratia.android.DAL.ClienteEscolhaCerta;
import selratia.android.Noov.DadosClienteEscolhaCerta;

public class ClientesEscolhaCerta {

    public ClienteEscolhaCerta oClientesDAL;

    public ClientesEscolhaCerta() {
        oClientesDAL = new ClienteEscolhaCerta();
    }

    public ArrayList<DadosClienteEscolhaCerta> listarCliente(String codigoCliente) {
        return oClientesDAL.listarCliente(codigoCliente);
    }

    public void deletarCliente(DadosClienteEscolhaCerta dados){
        // Any exception is caught and logged under "DataCommand", so the caller cannot tell
        // whether the delete happened.
        try {
            oClientesDAL.deletarCliente(dados);
        } catch (Exception e) {
            // Falls back to the method name when the exception has no message.
            Log.e("DataCommand",e.getMessage() != null ? e.getMessage() : "deletarCliente");
        }
    }

    public void salvarCliente(DadosClienteEscolhaCerta dados, long codigoPedido){
        // Same swallow-and-log handling as deletarCliente; the order code is passed through
        // unchanged.
        try {
            oClientesDAL.salvarCliente(dados,codigoPedido);
        } catch (Exception e) {
            Log.e("DataCommand",e.getMessage() != null ? e.getMessage() : "salvarCliente");
        }

    }


}
