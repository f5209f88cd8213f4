/*
 * Callback that receives each DuplicarPedidoEvent raised by a source.
 */
package selratia.android.BLL.Events;

public interface DuplicarPedidoEventListener 
{
	public void DuplicarPedidoOccurred(DuplicarPedidoEvent evt);
}
