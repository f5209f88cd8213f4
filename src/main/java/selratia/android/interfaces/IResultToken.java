/*
 * Callback that receives a delivery token as a String.
 */
package selratia.android.interfaces;

public interface IResultToken {
    void onTokenEntrega(String token);
}
