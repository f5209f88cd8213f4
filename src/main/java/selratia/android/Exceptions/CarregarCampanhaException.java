/*
 * Checked exception carrying a set of integer codes, stored by reference and readable through the
 * public field or the getter.
 */
package selratia.android.Exceptions;

import java.util.Set;

public class CarregarCampanhaException extends Exception {

    public Set<Integer> codProdInvalidos;

    public CarregarCampanhaException( Set<Integer> codProdInvalidos ) {
        this.codProdInvalidos = codProdInvalidos;
    }

    public Set<Integer> getCodProdInvalidos() {
        return codProdInvalidos;
    }
}
