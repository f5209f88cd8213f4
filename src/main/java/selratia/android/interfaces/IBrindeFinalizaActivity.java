/*
 * Callback with a single no-argument method, finalizarAct, for the implementing activity.
 */
package selratia.android.interfaces;

public interface IBrindeFinalizaActivity {
    void finalizarAct();
}
