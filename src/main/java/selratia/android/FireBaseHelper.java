/*
 * Offers a static report method for exceptions, and its body is empty.
 */
package selratia.android;

public class FireBaseHelper {
    public static void report(Exception ex) {
    }
}
