/*
 * Holds one configured printer as read from preferences: its name, Bluetooth address, driver and
 * driver class namespace.
 */
package norvavan.android.Printers;

public class PrinterConfig {
	public String printerName;
	public String printerAddress;
	public String printerDriver;
	public String printerDriverNamespace;
	
	public PrinterConfig(String printerName, String printerAddress, String printerDriver, String printerDriverNamespace){
		this.printerName = printerName;
		this.printerAddress = printerAddress;
		this.printerDriver = printerDriver;
		this.printerDriverNamespace = printerDriverNamespace;
	}

	public String getPrinterName() {
		return printerName;
	}

	public String getPrinterAddress() {
		return printerAddress;
	}

	public String getPrinterDriverNamespace() {
		return printerDriverNamespace;
	}
	
	/**
	 * Combines address and namespace into one key; for example, address X and namespace N give
	 * "DeviceAddr_X_DrvNamespace_N".
	 */
	public String getDriverKey(){
		return String.format("DeviceAddr_%s_DrvNamespace_%s", this.getPrinterAddress(), this.getPrinterDriverNamespace());
	}
}
