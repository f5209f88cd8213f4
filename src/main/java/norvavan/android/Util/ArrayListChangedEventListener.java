/*
 * Callback interface whose single method receives an ArrayListChangedEvent.
 */
package norvavan.android.Util;

public interface ArrayListChangedEventListener {
    public void arrayListChangedOccurred(ArrayListChangedEvent event);
}
