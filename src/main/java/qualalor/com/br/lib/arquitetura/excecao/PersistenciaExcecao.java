/*
 * Persistence-layer exception carrying a message and cause, thrown by the DAO query code.
 */
package qualalor.com.br.lib.arquitetura.excecao;

public class PersistenciaExcecao extends ExcecaoApp {

    public PersistenciaExcecao() {
        super();
    }

    public PersistenciaExcecao(String message, Throwable cause) {
        super(message, cause);
    }
}
