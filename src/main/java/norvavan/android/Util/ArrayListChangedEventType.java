/*
 * Kinds of change a list change event can report: add, remove or replace.
 */
package norvavan.android.Util;

public enum ArrayListChangedEventType {
    ADD,
    REMOVE,
    REPLACE;
}
