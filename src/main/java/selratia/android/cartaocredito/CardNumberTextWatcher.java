package selratia.android.cartaocredito;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Keeps the card number in groups of four digits ("4111 1111 1111 1111", at most 19 digits) and
 * keeps the brand, in the names the card gateway takes (Visa, Master, Amex, Elo, Diners,
 * Discover, JCB, Hipercard, Aura, or Generic when unknown), in the field's tag. Once the number
 * has the brand's length it is checked with the Luhn digit, and an invalid number shows
 * mensagemErro. onValidated gets the result after every change.
 */
public abstract class CardNumberTextWatcher implements TextWatcher {

    /**
     * Brand and the prefix pattern of its numbers; the first match wins, so Elo and Hipercard
     * come before the brands whose ranges hold theirs.
     */
    public static final String[][] BANDEIRAS = {
            {"Elo", "^(401178|401179|431274|438935|451416|457393|457631|457632|504175|506(699|7[0-6][0-9]|77[0-8])|509[0-9]{3}|627780|636297|636368|6500(3[1-3]|3[5-9]|4[0-9]|5[01])|650(4(0[5-9]|[1-3][0-9])|48[5-9]|49[0-9]|5[0-2][0-9]|53[0-8])|650(54[1-9]|5[5-8][0-9]|59[0-8]|70[0-9]|71[0-8]|72[0-7]|90[1-9]|91[0-9]|920)|6516(5[2-9]|6[0-9]|7[0-9])|6550([01][0-9]|2[1-9]|[34][0-9]|5[0-8]))"},
            {"Hipercard", "^(606282|3841)"},
            {"Amex", "^3[47]"},
            {"Diners", "^3(0[0-5]|[68])"},
            {"JCB", "^35"},
            {"Discover", "^(6011|65|64[4-9])"},
            {"Aura", "^50"},
            {"Master", "^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)"},
            {"Visa", "^4"}
    };

    public final TextInputLayout layout;
    public final String mensagemErro;
    public boolean formatando = false;

    public CardNumberTextWatcher(TextInputLayout layout, String mensagemErro) {
        this.layout = layout;
        this.mensagemErro = mensagemErro;
        // A number set before the watcher was attached also gets its brand.
        EditText editText = layout.getEditText();
        editText.setTag(obterBandeira(editText.getText().toString().replaceAll("\\D", "")));
    }

    public abstract void onValidated(boolean valid, String cardType, String number);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below calls this method again; that pass has nothing to do.
        if (formatando)
            return;

        String numero = s.toString().replaceAll("\\D", "");
        if (numero.length() > 19)
            numero = numero.substring(0, 19);

        StringBuilder agrupado = new StringBuilder();
        for (int i = 0; i < numero.length(); i++) {
            if (i > 0 && i % 4 == 0)
                agrupado.append(' ');
            agrupado.append(numero.charAt(i));
        }
        if (!agrupado.toString().equals(s.toString())) {
            formatando = true;
            s.replace(0, s.length(), agrupado);
            formatando = false;
        }

        String bandeira = obterBandeira(numero);
        layout.getEditText().setTag(bandeira);

        boolean completo = numero.length() >= tamanho(bandeira);
        boolean valido = completo && isValidLuhn(numero);
        layout.setError(completo && !valido ? mensagemErro : null);
        onValidated(valido, bandeira, numero);
    }

    public static String obterBandeira(String numero) {
        for (String[] bandeira : BANDEIRAS) {
            if (numero.matches(bandeira[1] + ".*"))
                return bandeira[0];
        }
        return "Generic";
    }

    /**
     * Digits of a whole number of the brand.
     */
    public static int tamanho(String bandeira) {
        if (bandeira.equals("Amex"))
            return 15;
        if (bandeira.equals("Diners"))
            return 14;
        return 16;
    }

    /**
     * Luhn check: from the right, every second digit is doubled (less 9 when over 9), and the sum
     * must end in 0. "4111111111111111" passes, "4111111111111112" does not.
     */
    public static boolean isValidLuhn(String numero) {
        int soma = 0;
        boolean dobrar = false;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int digito = numero.charAt(i) - '0';
            if (dobrar) {
                digito *= 2;
                if (digito > 9)
                    digito -= 9;
            }
            soma += digito;
            dobrar = !dobrar;
        }
        return soma % 10 == 0;
    }
}
