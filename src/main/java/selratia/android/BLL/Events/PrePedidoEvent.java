/*
 * Event object that carries a PrePedidoEventType severity and a message from its source to
 * PrePedidoEventListener implementations; the getters return the public fields.
 */
package selratia.android.BLL.Events;

import java.util.EventObject;

public class PrePedidoEvent extends EventObject 
{
    public PrePedidoEventType tipo;
    public String mensagem;
    
    public PrePedidoEvent(Object source, PrePedidoEventType tipo, String mensagem)
    {
        super(source);
        this.tipo = tipo;
        this.mensagem = mensagem;
    }                     
    
    public PrePedidoEventType getTipo()
    {
        return this.tipo;
    }
    
    public String getMensagem()
    {
        return this.mensagem;
    }
}
