/*
 * Checked exception with optional message and cause, extended by most of the exceptions here.
 */
package selratia.android.Exceptions;

public class BLLGeneralException extends Exception{
    public BLLGeneralException() {

    }

    public BLLGeneralException(String message) {
        super(message);
    }

    public BLLGeneralException(String message, Exception e) {
        super(message, e);
    }
}
