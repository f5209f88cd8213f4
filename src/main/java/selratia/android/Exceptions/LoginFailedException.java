package selratia.android.Exceptions;

/**
 * Login refused. codigo tells why: 0 wrong user or password, 1 blocked, 2 inactive, 3 outside the
 * working day (jornada).
 */
public class LoginFailedException extends Exception {

    private int codigo;

    public LoginFailedException(String message) {
        super( message );
    }

    public LoginFailedException(String message, int codigo) {
        super( message );
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
