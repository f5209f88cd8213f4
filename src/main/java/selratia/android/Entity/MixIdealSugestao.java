/*
 * Links an int mix code, product code and client code with a description, and renders itself for
 * display through toString.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class MixIdealSugestao implements Serializable {

    public int codmixideal;
    public int codprod;
    public int codcli;
    public String descricao;

    public int getCodmixideal() {
        return codmixideal;
    }
    public void setCodmixideal(int codmixideal) {
        this.codmixideal = codmixideal;
    }
    public int getCodprod() {
        return codprod;
    }
    public void setCodprod(int codprod) {
        this.codprod = codprod;
    }
    public int getCodcli() {
        return codcli;
    }
    public void setCodcli(int codcli) {
        this.codcli = codcli;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        // For codprod 105 and descricao "Caixa" this yields "105 - Caixa"; an unset descricao
        // prints as "null".
        return String.valueOf(codprod) + " - " + descricao;
    }
}
