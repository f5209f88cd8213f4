/*
 * Exception for MaxPromotor communication failures. getMessage appends the list of messages to the
 * base message; for example, "Falha" with ["a", "b"] gives "Falha [a, b]", and with an empty list
 * gives "Falha ".
 */
package qualalor.br.maxpromotorintegador.lib.utils;

import java.util.ArrayList;
import java.util.List;

public class MaxPromotorIntegradorException extends Exception {

    public List<String> listaMensagens = new ArrayList<>();

    public MaxPromotorIntegradorException() {
        super();
    }

    public MaxPromotorIntegradorException(String message) {
        super(message);
    }

    public MaxPromotorIntegradorException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessage() {
        String msgs = "";

        if (listaMensagens != null && !listaMensagens.isEmpty()) {
            msgs = listaMensagens.toString();
        }

        // A null base message is formatted as the text "null", so the result is never null.
        return String.format("%s %s", super.getMessage(), msgs);
    }
}
