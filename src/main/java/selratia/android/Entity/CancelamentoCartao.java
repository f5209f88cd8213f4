/*
 * Pairs a card payment id with an int amount for a cancellation. The constructor replaces the
 * empty-string and zero defaults, even with null.
 */
package selratia.android.Entity;

public class CancelamentoCartao {
    public String mPaymentId = "";
    public int mValor = 0;

    public CancelamentoCartao(String paymentId, int valor) {
        this.mPaymentId = paymentId;
        this.mValor = valor;
    }

    public String getmPaymentId() {
        return mPaymentId;
    }

    public int getmValor() {
        return mValor;
    }
}
