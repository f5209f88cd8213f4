/*
 * Checked exception for printer failures that carries only a message.
 */
package norvavan.android.Printers.Exceptions;

public class PrinterException extends Exception {

    public PrinterException(String message) {
        super(message);
    }
}
