package selratia.android.Exceptions;

import selratia.android.Entity.Produto;

/**
 * A product could not be recalculated while the payment plan was being changed; it carries the
 * product that failed.
 */
public class AlterarPlanoException extends BLLGeneralException {

    private Produto produto;

    public AlterarPlanoException(String message) {
        super( message );
    }

    public AlterarPlanoException(String message, Produto produto) {
        super( message );
        this.produto = produto;
    }

    public Produto getProduto() {
        return produto;
    }
}
