/*
 * Holds three inputs: two booleans for client exemption and imported product, both false until
 * set, and sulFrama, a String that stays null until set.
 */
package norvavan.tributacao.parametros;

public class ParametroIsentoIPI {
    public boolean clienteIsento;
    public boolean produtoImportado;
    public String sulFrama;

    public ParametroIsentoIPI() {
    }

    public boolean isClienteIsento() {
        return clienteIsento;
    }

    public void setClienteIsento(boolean clienteIsento) {
        this.clienteIsento = clienteIsento;
    }

    public boolean isProdutoImportado() {
        return produtoImportado;
    }

    public void setProdutoImportado(boolean produtoImportado) {
        this.produtoImportado = produtoImportado;
    }

    public String getSulFrama() {
        return sulFrama;
    }

    public void setSulFrama(String sulFrama) {
        this.sulFrama = sulFrama;
    }
}
