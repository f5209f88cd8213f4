/*
 * BLLGeneralException subtype whose only constructor requires a message.
 */
package selratia.android.Exceptions;

public class GeneralValidationException extends BLLGeneralException {

    public GeneralValidationException(String message) {
        super( message );
    }
}
