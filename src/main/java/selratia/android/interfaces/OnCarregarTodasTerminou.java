/*
 * Callback invoked once every item has finished loading.
 */
package selratia.android.interfaces;

public interface OnCarregarTodasTerminou {
    public void OnCarregarTodasTerminou();
}
