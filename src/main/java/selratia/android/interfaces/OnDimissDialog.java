/*
 * Callback invoked when a dialog is dismissed.
 */
package selratia.android.interfaces;

public interface OnDimissDialog  {
    void OnDimissDialog();
}
