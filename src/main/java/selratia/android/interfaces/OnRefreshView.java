/*
 * Callback that asks the implementer to refresh its view.
 */
package selratia.android.interfaces;

public interface OnRefreshView {
    public void OnRefreshView();
}
