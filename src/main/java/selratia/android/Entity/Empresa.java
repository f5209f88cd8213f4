/*
 * Holds a single razaoSocial value, with only a getter.
 */
package selratia.android.Entity;

public class Empresa {
    public String razaoSocial;

    public String getRazaoSocial() {
        return razaoSocial;
    }
}
