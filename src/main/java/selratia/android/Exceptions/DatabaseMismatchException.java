/*
 * Checked exception with no message or cause; only its type signals anything.
 */
package selratia.android.Exceptions;

public class DatabaseMismatchException extends Exception {
    public DatabaseMismatchException() {
    }
}
