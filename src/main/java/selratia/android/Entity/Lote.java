/*
 * Serializable holder for one lot: a code, a quantity, a manufacturing date, a lot number, an
 * expiry date and a branch code. The quantity is a double, so fractional amounts are stored as
 * given.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class Lote implements Serializable
{
    /**
     * Has a setter but no getter, so reads use the public field; dataFabricacao is the same.
     */
    public int codigo;
    public double qt;
    public Date dataFabricacao;
    public String numLote;
    /**
     * Stored by reference without copying, like dataFabricacao, so changing the passed Date
     * changes this lot.
     */
    public Date dtValidade;
    public String codFilial;

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public double getQt() {
        return qt;
    }

    public void setQt(double qt) {
        this.qt = qt;
    }

    public void setDataFabricacao(Date dataFabricacao) {
        this.dataFabricacao = dataFabricacao;
    }

    public String getNumLote() {
        return numLote;
    }

    public void setNumLote(String numLote) {
        this.numLote = numLote;
    }

    public Date getDtValidade() {
        return dtValidade;
    }

    public void setDtValidade(Date dtValidade) {
        this.dtValidade = dtValidade;
    }

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }
}
