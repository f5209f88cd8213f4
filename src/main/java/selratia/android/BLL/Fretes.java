/*
 * Freight lookups for an order and lists of permitted freight types, through one freight data
 * object.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.Frete;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Transportadora;

public class Fretes {
    public selratia.android.DAL.Fretes oFretesDAL = new selratia.android.DAL.Fretes();

    public void Dispose() {
        if (oFretesDAL != null) {
            oFretesDAL.Dispose();
        }
    }

    public Frete ObterParametrosFrete(Pedido pedido) {
        Frete frete = null;
        // Only the redispatch carrier is used. Without one, or when its code is null, no query
        // runs and null is returned.
        Transportadora transportadora = pedido.getTransportadoraRedespacho() != null ? pedido.getTransportadoraRedespacho() : null;

        if (transportadora != null && transportadora.getCodigo() != null) {
            // The carrier code is narrowed to int with intValue before the query.
            frete = this.oFretesDAL.ListarParametrosFrete(pedido.getFilial().getCodigo(), pedido.getCliente().getCodigo(), transportadora.getCodigo().intValue());
        }
        return frete;
    }

    /**
     * The boolean selects the list: true for dispatch here, false for redispatch below.
     */
    public List<String> listarFretesDespachoPermitidos() {
        return oFretesDAL.listarFretesPermitidos(true);
    }

    public List<String> listarFretesRedespachoPermitidos() {
        return oFretesDAL.listarFretesPermitidos(false);
    }
}
