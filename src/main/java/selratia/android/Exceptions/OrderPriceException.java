/*
 * Message-only OrderGeneralException subtype, extended by OrderDiscountAuthorizationException.
 */
package selratia.android.Exceptions;

public class OrderPriceException extends OrderGeneralException {

    public OrderPriceException(String message) {
        super( message );
    }
}
