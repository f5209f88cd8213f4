/*
 * Callback interface with one method that receives a PedidoItemsChangedEvent.
 */
package selratia.android.Entity.Events;

public interface PedidoItemsChangedEventListener {

	public void pedidoItemsChangedOccurred(PedidoItemsChangedEvent e);
}
