/*
 * Serializable record linking a promotion code to a gift product code and its quantity, filled
 * through setters on public fields.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class Brinde implements Serializable {

    public long codPromocao;
    public long codProd;
    public int quantidade;

    public void setCodProd(long codProd) {
        this.codProd = codProd;
    }

    public void setCodPromocao(long codPromocao) {
        this.codPromocao = codPromocao;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }
}
