/*
 * Message-only OrderPriceException subtype, so price or order handlers also catch it.
 */
package selratia.android.Exceptions;

public class OrderDiscountAuthorizationException extends OrderPriceException {

    public OrderDiscountAuthorizationException(String message) {
        super(message);
    }
}
