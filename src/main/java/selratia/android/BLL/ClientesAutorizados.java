/*
 * Lists the clients authorized for a given client and, when any exist, prepends a "NENHUM" option
 * so a selection list can choose none.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.ClienteAutorizado;

public class ClientesAutorizados {
    public selratia.android.DAL.ClientesAutorizados oClientesAutorizadosDAL;

    public ClientesAutorizados() {
        oClientesAutorizadosDAL = new selratia.android.DAL.ClientesAutorizados();
    }

    public List<ClienteAutorizado> listarClientesAutorizados(int codigoCliente) {
        List<ClienteAutorizado> clientesList = oClientesAutorizadosDAL.listarClientesAutorizados(codigoCliente);
        // An empty result stays empty, so the "NENHUM" entry appears only alongside real clients.
        if (!clientesList.isEmpty()) {
            ClienteAutorizado oCliente = new ClienteAutorizado();
            oCliente.setRazaoSocialCliNF("NENHUM");
            clientesList.add(0, oCliente);
        }
        return clientesList;
    }
}
