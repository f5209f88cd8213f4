/*
 * Callback contract for print progress: each of the four methods gets the sender and a
 * PrintProgressArgs message, for start, status, error and finish.
 */
package norvavan.android.Printers.Events;

import java.util.EventListener;

public interface PrintProgressListener extends EventListener {

    void PrintProgressStartOccurred(Object sender, PrintProgressArgs e);

    void PrintProgressStatusOccurred(Object sender, PrintProgressArgs e);

    void PrintProgressErrorOcurred(Object sender, PrintProgressArgs e);

    void PrintProgressFinishOccurred(Object sender, PrintProgressArgs e);

}
