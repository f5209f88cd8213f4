/*
 * Callback contract with one method that receives an ArrayListChangedEvent when a list changes.
 */
package norvavan.android.Util;

public interface ArrayListDuplicarPedidoEventListener {
    void arrayListChangedOccurred(ArrayListChangedEvent e);
}
