/*
 * Severity levels a PrePedidoEvent can carry: success, alert, error, info.
 */
package selratia.android.BLL.Events;

public enum PrePedidoEventType 
{
	SUCCESS,ALERT,ERROR,INFO;
       
    private PrePedidoEventType ()
    {
    	
    }
    
}
