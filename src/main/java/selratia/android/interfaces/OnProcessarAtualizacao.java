/*
 * Callback that reports through a boolean whether update processing succeeded.
 */
package selratia.android.interfaces;

public interface OnProcessarAtualizacao {
    public void OnTerminate(boolean sucesso);
}
