/*
 * Severity levels a DuplicarPedidoEvent can carry: success, alert, error, info.
 */
package selratia.android.BLL.Events;

public enum DuplicarPedidoEventType
{
    SUCCESS, ALERT, ERROR, INFO;
    
    private DuplicarPedidoEventType() {}
}
