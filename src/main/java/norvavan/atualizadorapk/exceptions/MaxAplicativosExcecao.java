/*
 * Checked exception that keeps its text in its own field and returns it from getMessage.
 */
package norvavan.atualizadorapk.exceptions;

public class MaxAplicativosExcecao extends Exception {
    public String mensagem;

    public MaxAplicativosExcecao(String mensagem) {
        this.mensagem = mensagem;
    }

    @Override
    public String getMessage() {
        return mensagem;
    }
}
