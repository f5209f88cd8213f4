/*
 * Printer helpers: the fixed list of available drivers, lookup of the printer configured for a
 * document type in the "pesales" shared preferences, and lenient number parsing.
 */
package norvavan.android.Printers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Printers.Exceptions.PrinterException;

public class Utils {

	public static List<PrinterDriver> getDriversList() {
		List<PrinterDriver> driverList = new ArrayList<PrinterDriver>();

		driverList.add(new PrinterDriver("Datecs DPP-250", "norvavan.android.Printers.Drivers.DatecsPrinter", 1));

		return driverList;
	}

	/**
	 * Reads the configured printer for the given document type from the "pesales" preferences.
	 * 
	 * @throws PrinterException if the printer is not fully configured
	 */
	public static PrinterConfig obterPrinterConfig(Context context, PrinterType printerType) throws PrinterException {
		String defaultPrinterName = null;
		String defaultPrinterAddress = null;
		String defaultPrinterDriver = null;
		String defaultPrinterDriverNamespace = null;
		String prefixo = "ORDER";
		
		// Each document type maps to a key prefix: PEDIDOS to ORDER, NOTAFISCAL to NF and BOLETOS
		// to BOLETO.
		switch(printerType){
			case PEDIDOS:
				prefixo = "ORDER";
				break;
			case NOTAFISCAL:
				prefixo = "NF";
				break;
			case BOLETOS:
				prefixo = "BOLETO";
				break;
		}

		SharedPreferences prefs = context.getSharedPreferences("pesales", Context.MODE_PRIVATE);
		defaultPrinterName = prefs.getString(String.format("PRN_CURRENT_%s_PRINTER_NAME", prefixo), null);
		defaultPrinterAddress = prefs.getString(String.format("PRN_CURRENT_%s_PRINTER_ADDR", prefixo), null);

		// Driver keys are indexed by printer name. For PEDIDOS with printer name P, the reads are
		// PRN_CURRENT_ORDER_PRINTER_NAME, PRN_CURRENT_ORDER_PRINTER_ADDR, PRN_P_DRIVER and
		// PRN_P_DRIVERNAMESPACE, and all four must be present.
		if (defaultPrinterName != null) {
			defaultPrinterDriver = prefs.getString(String.format("PRN_%s_DRIVER", defaultPrinterName), null);
			defaultPrinterDriverNamespace = prefs.getString(String.format("PRN_%s_DRIVERNAMESPACE", defaultPrinterName), null);
		}

		if (defaultPrinterName == null || defaultPrinterAddress == null || defaultPrinterDriver == null|| defaultPrinterDriverNamespace == null)
			throw new PrinterException("A impressora solicitada não esta devidamente configurada");

		return new PrinterConfig(defaultPrinterName, defaultPrinterAddress, defaultPrinterDriver, defaultPrinterDriverNamespace);
	}

	public enum PrinterType {
		PEDIDOS, BOLETOS, NOTAFISCAL
	}


	/**
	 * Only NumberFormatException is mapped to 0, so "abc" or "1,5" return 0 while "1.5" returns
	 * 1.5. A null argument raises NullPointerException instead.
	 */
	public static double toDouble(String numAsString) {
		try {
			return Double.parseDouble(numAsString);
		} catch (NumberFormatException excecao) {
			return 0;
		}
	}
	
}
