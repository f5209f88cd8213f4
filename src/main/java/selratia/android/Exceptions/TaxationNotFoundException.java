/*
 * Message-only BLLGeneralException subtype, caught by any BLLGeneralException handler.
 */
package selratia.android.Exceptions;

public class TaxationNotFoundException extends BLLGeneralException {

    public TaxationNotFoundException(String message) {
        super( message );
    }
}
