/*
 * Pairs a Boolean code with its label. toString returns the label, so anything that prints the
 * object shows that text.
 */
package selratia.android.model;

public class PredioProprio {
    /**
     * This is a boxed Boolean, so it may hold null as well as true or false.
     */
    public Boolean codigo;
    public String descricao;

    public PredioProprio(Boolean codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public Boolean getCodigo() {
        return codigo;
    }


    @Override
    public String toString() {
        return this.descricao;
    }

    public String getDescricao() {
        return this.descricao;
    }
    }
