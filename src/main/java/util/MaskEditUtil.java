/*
 * Builds a TextWatcher that reformats an EditText as the user types, filling each '#' of the mask
 * with the next character left after unmask strips separators. While the text grows, literal mask
 * characters are inserted; when it shrinks they are not, so the field shows the bare characters.
 * Each reformat calls setText, which fires the watcher again, and the isUpdating flag turns that
 * second call into a step that only records old.
 */
package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class MaskEditUtil {


    /**
     *
     * @param ediTxt
     *            {@link EditText}
     * @param mask
     *            mask pattern where '#' marks an input character,
     *            e.g. cpf: ###.###.###-##
     */
    public static TextWatcher mask(final EditText ediTxt, final String mask) {

        return new TextWatcher() {

            public boolean isUpdating;
            public String old = "";

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //    do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                // Example with mask ###.###.###-##, old "123" and typed "1234": three digits are
                // copied, then '.', then 4, then charAt(4) throws and ends the loop, giving
                // "123.4".
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += str.charAt(i);
                        i++;
                    } catch (Exception e) {
                        break;
                    }
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                // Keeps the cursor at the end of the reformatted text.
                ediTxt.setSelection(mascara.length());
            }

            @Override public void afterTextChanged(Editable s) {
                //    do nothing
            }
        };
    }

    /**
     * Removes only the characters . - / ( ) and spaces; any other character, letters included, is
     * kept.
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[ ]", "").replaceAll("[)]", "");
    }
}
