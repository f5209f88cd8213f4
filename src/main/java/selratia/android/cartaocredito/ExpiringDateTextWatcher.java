package selratia.android.cartaocredito;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

/**
 * Keeps the card's expiry date as "MM/YY": the slash goes in between month and year and the text
 * stops at five characters. onValidated gets, after every change, whether the date is valid, the text
 * and the month and year read from it (0 while incomplete).
 */
public abstract class ExpiringDateTextWatcher implements TextWatcher {

    public final TextInputLayout layout;
    public boolean formatando = false;

    public ExpiringDateTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    public abstract void onValidated(boolean valid, String data, int month, int year);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatando)
            return;

        String digitos = s.toString().replaceAll("\\D", "");
        if (digitos.length() > 4)
            digitos = digitos.substring(0, 4);
        // The slash goes in with the first digit of the year: "072" becomes "07/2".
        String data = digitos.length() > 2 ? digitos.substring(0, 2) + "/" + digitos.substring(2) : digitos;
        if (!data.equals(s.toString())) {
            formatando = true;
            s.replace(0, s.length(), data);
            formatando = false;
        }

        int mes = digitos.length() == 4 ? Integer.parseInt(digitos.substring(0, 2)) : 0;
        int ano = digitos.length() == 4 ? 2000 + Integer.parseInt(digitos.substring(2)) : 0;
        onValidated(isValidExpiringDate(data), data, mes, ano);
    }

    /**
     * True for a "MM/YY" date whose month has not ended: in July 2027, "07/27" is valid and
     * "06/27" or "13/27" are not.
     */
    public static boolean isValidExpiringDate(String data) {
        if (data == null || !data.matches("(0[1-9]|1[0-2])/\\d{2}"))
            return false;
        int mes = Integer.parseInt(data.substring(0, 2));
        int ano = 2000 + Integer.parseInt(data.substring(3));
        Calendar hoje = Calendar.getInstance();
        int anoAtual = hoje.get(Calendar.YEAR);
        int mesAtual = hoje.get(Calendar.MONTH) + 1;
        return ano > anoAtual || (ano == anoAtual && mes >= mesAtual);
    }
}
