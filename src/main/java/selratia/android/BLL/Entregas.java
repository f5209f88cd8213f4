/*
 * Passes delivery checks, inserts and updates for an order to the delivery data object. Only
 * loading adds error handling.
 */
package selratia.android.BLL;

import java.io.IOException;

import selratia.android.DAL.Entrega;
import selratia.android.model.entregas.EntregasSync;

public class Entregas {
    public Entrega entregasDal = new Entrega();

    public int verificarEntregaPedido(Long codPedido) {
        return entregasDal.verificarEntregaPedido(codPedido);
    }

    public void inserirEntregaPedido(EntregasSync sync) {
        entregasDal.inserirEntregaPedido(sync);
    }

    public void updateEntregaPedido(EntregasSync sync) {
        entregasDal.updateEntregaPedido(sync);
    }

    public EntregasSync carregarEntregaPedido(Long codPedido) {
        try {
            // An IOException is printed and turned into null, so a null return can stand for a
            // read failure.
            return entregasDal.carregarEntregaPedido(codPedido);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
