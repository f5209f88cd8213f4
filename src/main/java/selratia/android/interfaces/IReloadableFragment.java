/*
 * Contract for a fragment that can be told to reload.
 */
package selratia.android.interfaces;

public interface IReloadableFragment {
    public void reload();
}
