/*
 * Event object that carries a DuplicarPedidoEventType severity and a message from its source to
 * DuplicarPedidoEventListener implementations; the getters return the public fields.
 */
package selratia.android.BLL.Events;

import java.util.EventObject;

public class DuplicarPedidoEvent extends EventObject
{
    public DuplicarPedidoEventType tipo;
    public String mensagem;

    public DuplicarPedidoEvent(Object source, DuplicarPedidoEventType tipo, String mensagem)
    {
        super(source);
        this.tipo = tipo;
        this.mensagem = mensagem;
    }

    public DuplicarPedidoEventType getTipo()
    {
        return this.tipo;
    }

    public String getMensagem()
    {
        return this.mensagem;
    }

}
