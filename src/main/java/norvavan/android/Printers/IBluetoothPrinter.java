/*
 * Contract for Bluetooth printer drivers: print orders or quotes, report device and last print
 * time, and close.
 */
package norvavan.android.Printers;

import selratia.android.Entity.Pedido;

public interface IBluetoothPrinter {
	String getDeviceAddress();
	Long getLastTimePrint();
	void imprimePedido(Pedido pedido);
	void imprimeOrcamento(Pedido pedido);
	void close();
}
