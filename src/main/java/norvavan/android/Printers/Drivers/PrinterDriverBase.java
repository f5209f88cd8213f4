package norvavan.android.Printers.Drivers;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Printers.Events.PrintProgressArgs;
import norvavan.android.Printers.Events.PrintProgressListener;
import norvavan.android.Printers.IBluetoothPrinter;

/**
 * Abstract class with print progress event handling used by printer drivers
 *
 */
public abstract class PrinterDriverBase implements IBluetoothPrinter {

	
	/**
	 * the lists of registered listeners
	 */
	public List<PrintProgressListener> printProgressEventListeners = new ArrayList<PrintProgressListener>();
	
	/**
	 * add a new listener to the list
	 * @param l the listener to register
	 */
	public synchronized void addPrintProgressEventListener(PrintProgressListener l)  {
		// Listeners must not register others from inside a callback, because the fire methods
		// iterate this ArrayList and would throw ConcurrentModificationException.
		printProgressEventListeners.add(l);
	}

	/**
	 * calls all registered listeners to notify them about the beginning of the printing
	 * @param sender the caller to be identified in the event
	 * @param args an object with a message
	 */
	public synchronized void firePrintProgressStartEvent(Object sender, PrintProgressArgs args) {
		for(PrintProgressListener listener : printProgressEventListeners) {
			listener.PrintProgressStartOccurred(sender, args);
		}
	 }

	/**
	 * calls all registered listeners to notify them about the status of the printing
	 * @param sender the caller to be identified in the event
	 * @param args an object with a message
	 */
	public synchronized void firePrintProgressStatusEvent(Object sender, PrintProgressArgs args) {
		for(PrintProgressListener listener : printProgressEventListeners) {
			listener.PrintProgressStatusOccurred(sender, args);
		}
	 }

	/**
	 * calls all registered listeners to notify them about the finishing of the printing
	 * @param sender the caller to be identified in the event
	 * @param args an object with a message
	 */
	public synchronized void firePrintProgressFinishEvent(Object sender, PrintProgressArgs args) {
		for(PrintProgressListener listener : printProgressEventListeners) {
			listener.PrintProgressFinishOccurred(sender, args);
		}
	 }

	/**
	 * calls all registered listeners to notify them about a printer error
	 * @param sender the caller to be identified in the event
	 * @param args an object with a message
	 */
	public synchronized void firePrintProgressErrorEvent(Object sender, PrintProgressArgs args) {
		for(PrintProgressListener listener : printProgressEventListeners) {
			listener.PrintProgressErrorOcurred(sender, args);
		}
	 }
}
