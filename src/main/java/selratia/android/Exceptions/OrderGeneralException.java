/*
 * BLLGeneralException subtype with optional message and cause, extended by OrderPriceException,
 * OrderQuantityException and ConfirmationRequestedException.
 */
package selratia.android.Exceptions;

public class OrderGeneralException extends BLLGeneralException {

    public OrderGeneralException() {
        super();
    }

    public OrderGeneralException(String message) {
        super( message );
    }

    public OrderGeneralException(String message, Exception e) {
        super( message, e );
    }
}
