/*
 * BLLGeneralException subtype with no message; its type alone carries meaning.
 */
package selratia.android.Exceptions;

public class SaldoRCAException extends BLLGeneralException {

    public SaldoRCAException() { }
}
