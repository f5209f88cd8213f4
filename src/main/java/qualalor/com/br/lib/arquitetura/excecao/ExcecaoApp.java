package qualalor.com.br.lib.arquitetura.excecao;

/**
 * Base of the library's checked exceptions.
 */
public class ExcecaoApp extends Exception {

    public ExcecaoApp() {
        super();
    }

    public ExcecaoApp(String message, Throwable cause) {
        super(message, cause);
    }
}
