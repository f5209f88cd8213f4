package selratia.android.Entity;

import java.io.Serializable;

/**
 * Supplier (MXSFORNEC). filtro is the flag of the advanced product filter; codigoFornecedorPrincipal
 * is the main supplier the supplier is grouped under.
 */
public class Fornecedor implements Serializable {

    public int codigo;
    public String nome;
    public int codigoFornecedorPrincipal;
    public boolean filtro;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getCodigoFornecedorPrincipal() {
        return codigoFornecedorPrincipal;
    }

    public void setCodigoFornecedorPrincipal(int codigoFornecedorPrincipal) {
        this.codigoFornecedorPrincipal = codigoFornecedorPrincipal;
    }

    public boolean isFiltro() {
        return filtro;
    }

    public void setFiltro(boolean filtro) {
        this.filtro = filtro;
    }

    /**
     * Label shown by list and spinner adapters.
     */
    @Override
    public String toString() {
        return nome;
    }
}
