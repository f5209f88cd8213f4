/*
 * Wraps one text message as the serializable payload of a print progress event.
 */
package norvavan.android.Printers.Events;

import java.io.Serializable;

public class PrintProgressArgs implements Serializable {

    public String message;

    public PrintProgressArgs(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
