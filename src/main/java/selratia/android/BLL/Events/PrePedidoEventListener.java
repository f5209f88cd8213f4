/*
 * Callback that receives each PrePedidoEvent raised by a source.
 */
package selratia.android.BLL.Events;

public interface PrePedidoEventListener 
{
    public void PrePedidoOccurred(PrePedidoEvent evt);
}
