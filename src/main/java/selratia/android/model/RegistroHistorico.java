/*
 * Holds one history entry with an operation code, a code, a name and a three-state client flag.
 * The no-argument constructor starts with 0 and empty strings and leaves isCliente null until
 * setIsCliente is called.
 */
package selratia.android.model;

public class RegistroHistorico {
    public int codigoOperacao;
    public String codigo;
    public String nome;
    public Boolean isCliente;

    public RegistroHistorico() {
        this.codigoOperacao = 0;
        this.codigo = "";
        this.nome = "";
        this.isCliente = null;
    }

    /**
     * Returns the boxed value; unboxing it while it is still null throws NullPointerException.
     */
    public Boolean isCliente() {
        return isCliente;
    }

    public void setIsCliente(Boolean cliente) {
        isCliente = cliente;
    }

    public int getCodigoOperacao() {
        return codigoOperacao;
    }

    public void setCodigoOperacao(int codigoOperacao) {
        this.codigoOperacao = codigoOperacao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }
}
