/*
 * Lists the four kinds of change a PedidoItemsChangedEvent can report.
 */
package selratia.android.Entity.Events;

public enum PedidoItemsChangedEventType {
	ADD,
	DELETE,
	REPLACE,
	COMPLETE_REFRESH;
}
