/*
 * BLLGeneralException subtype with an optional message, catchable apart from its base.
 */
package selratia.android.Exceptions;

public class DuplicarProdutoException extends BLLGeneralException {

    public DuplicarProdutoException() {
        super();
    }

    public DuplicarProdutoException(String message) {
        super( message );
    }
}
