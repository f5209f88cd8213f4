/*
 * Contract that supplies a tab's display name as a String.
 */
package selratia.android.interfaces;

public interface ITabConfig {
    String getTabName();
}
