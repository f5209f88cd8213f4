/*
 * Reports whether a string is exactly empty; a null string counts as not empty.
 */
package selratia.android.utilities;

public class ValidadorDeCampo {

    public static boolean isEmpty(String field) {
        boolean isEmpty = false;

        if (field != null && field.length() == 0)
            isEmpty = true;

        return isEmpty;
    }

}
