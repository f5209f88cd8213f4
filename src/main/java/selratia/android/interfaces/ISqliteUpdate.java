/*
 * Progress callback for SQLite updates: shows the current task message and then signals
 * completion.
 */
package selratia.android.interfaces;

public interface ISqliteUpdate {
    void showCurentTask(String msg);

    void finalizar();
}
