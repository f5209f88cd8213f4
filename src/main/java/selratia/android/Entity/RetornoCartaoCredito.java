/*
 * Carries a card payment outcome, an error text, a payment id and a success flag, which the
 * constructor sets once and getters expose.
 */
package selratia.android.Entity;

public class RetornoCartaoCredito {

    public String mError;
    public String mPaymentId;
    public boolean mSucesso;

    /**
     * Stores the arguments as given, including nulls.
     */
    public RetornoCartaoCredito(String error, String paymentId, boolean sucesso){
        this.mError = error;
        this.mPaymentId = paymentId;
        this.mSucesso = sucesso;
    }

    public String getmError(){
        return mError;
    }

    public String getmPaymentId(){
        return mPaymentId;
    }

    public boolean isSucesso() {
        return mSucesso;
    }
}
