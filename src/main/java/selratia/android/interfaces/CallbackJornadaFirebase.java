/*
 * Callback that reports whether the jornada changed, through one boolean flag.
 */
package selratia.android.interfaces;

public interface CallbackJornadaFirebase {
    void listener (boolean isChangedJornada);
}
