/*
 * BLLGeneralException subtype whose message is optional, so it can be thrown with or without one.
 */
package selratia.android.Exceptions;

public class SearchGeneralException extends BLLGeneralException {

    public SearchGeneralException() {
        super();
    }

    public SearchGeneralException(String message) {
        super( message );
    }
}
