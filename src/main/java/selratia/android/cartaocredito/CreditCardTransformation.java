/*
 * Password transformation that returns the text unchanged, so the field shows every character,
 * with one shared instance.
 */
package selratia.android.cartaocredito;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class CreditCardTransformation extends PasswordTransformationMethod {
    public static CreditCardTransformation sInstance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static CreditCardTransformation getInstance() {
        if (sInstance != null)
            return sInstance;

        sInstance = new CreditCardTransformation();
        return sInstance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }
}
