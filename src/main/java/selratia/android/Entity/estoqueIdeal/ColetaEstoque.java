/*
 * Serializable record of a single stock count, holding product, client, user, quantity, auxiliary
 * code, branch and a collection date kept as text, filled in through setters.
 */
package selratia.android.Entity.estoqueIdeal;

import java.io.Serializable;

public class ColetaEstoque implements Serializable {

    /**
     * Boxed types let any field remain null until its setter is called.
     */
    public Integer codprod;
    public Integer codcli;
    public Integer codusur;
    public Integer quantidade;
    /**
     * The date is stored as a plain String, and this class applies no format to it.
     */
    public String datacoleta;
    public Long codAuxiliar;
    public Integer codFilial;

//    ***** Setters *****
    public void setCodprod(Integer codprod) {
        this.codprod = codprod;
    }

    public void setDatacoleta(String datacoleta) {
        this.datacoleta = datacoleta;
    }

    public void setCodusur(Integer codusur) {
        this.codusur = codusur;
    }

    public void setCodcli(Integer codcli) {
        this.codcli = codcli;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public void setCodAuxiliar(Long codAuxiliar) {
        this.codAuxiliar = codAuxiliar;
    }

    public void setCodFilial(Integer codFilial) { this.codFilial = codFilial; }
}
