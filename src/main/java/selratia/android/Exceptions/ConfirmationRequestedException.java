package selratia.android.Exceptions;

/**
 * Exception que será lançada com intuito de avisar a Activity que é necessário fazer uma
 * confirmação para o usuário
 */
public class ConfirmationRequestedException extends OrderGeneralException {

    /**
     * Being an OrderGeneralException, it is caught by any handler for that type.
     */
    public ConfirmationRequestedException(String message) {
        super(message);
    }
}
