/*
 * Wraps a single index string, read through getIndex or the public field.
 */
package selratia.android.Entity.sqlite;

public class Index {
    public String index;

    public String getIndex() {
        return index;
    }
}
