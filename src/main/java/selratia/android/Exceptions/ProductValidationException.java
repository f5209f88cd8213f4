/*
 * Extends Exception directly, so BLLGeneralException handlers do not catch it.
 */
package selratia.android.Exceptions;

public class ProductValidationException extends Exception {

    public ProductValidationException(String message) {

        super(message);
    }

}
