/*
 * BLLGeneralException subtype with an optional message, outside the OrderGeneralException branch.
 */
package selratia.android.Exceptions;

public class OrderNovoPedidoException extends BLLGeneralException{

    public OrderNovoPedidoException() {
        super();
    }

    public OrderNovoPedidoException(String message) {
        super( message );
    }
}
