/*
 * Message-only OrderGeneralException subtype, a sibling of OrderPriceException.
 */
package selratia.android.Exceptions;

public class OrderQuantityException extends OrderGeneralException {

    public OrderQuantityException(String message) {
        super( message );
    }
}
