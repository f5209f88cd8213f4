/*
 * Message-only BLLGeneralException subtype, outside the OrderGeneralException branch.
 */
package selratia.android.Exceptions;

public class PriceNotFoundException extends BLLGeneralException {

    public PriceNotFoundException(String message) {
        super( message );
    }
}
