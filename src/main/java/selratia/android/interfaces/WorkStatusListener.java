/*
 * Callback pair that reports whether background work completed or failed.
 */
package selratia.android.interfaces;

public interface WorkStatusListener {
    void onWorkCompleted();
    void onWorkFailed();
}
