/*
 * Describes a selectable driver by display name and class namespace, plus a capability bit mask
 * that each is-method tests against its own bit.
 */
package norvavan.android.Printers;

public class PrinterDriver {

	public String driverName;
	public String driverNamespace;
	public int driverCapabilities;
	
	public PrinterDriver(String driverName, String driverNamespace, int driverCapabilities){
		this.driverName = driverName;
		this.driverNamespace = driverNamespace;
		this.driverCapabilities = driverCapabilities;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverNamespace() {
		return driverNamespace;
	}
	
	public boolean isImprimePedidos() {
		return (driverCapabilities & CAPABILITY_IMPRIME_PEDIDOS_E_ORCAMENTOS) == CAPABILITY_IMPRIME_PEDIDOS_E_ORCAMENTOS; 
	}

	public boolean isImprimeNotasFiscais() {
		return (driverCapabilities & CAPABILITY_IMPRIME_NOTAS_FISCAIS) == CAPABILITY_IMPRIME_NOTAS_FISCAIS; 
	}
	
	public boolean isImprimeBoletos() {
		return (driverCapabilities & CAPABILITY_IMPRIME_BOLETOS) == CAPABILITY_IMPRIME_BOLETOS; 
	}


	@Override
	public String toString() {
		return driverName;
	}
	
	/**
	 * The capability values are 1, 2 and 8. A mask of 1, as Utils registers for the Datecs driver,
	 * makes only isImprimePedidos true; a mask of 11 makes all three true.
	 */
	private static final int CAPABILITY_IMPRIME_PEDIDOS_E_ORCAMENTOS = 1;
	private static final int CAPABILITY_IMPRIME_NOTAS_FISCAIS = 1 << 1;
	private static final int CAPABILITY_IMPRIME_BOLETOS = 1 << 3;
}
