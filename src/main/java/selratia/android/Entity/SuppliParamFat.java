/*
 * Serializable holder for one row of the SuppliParamFat query, with plain accessors for plano,
 * qtDiasVencParcela1 and condFinanc. toString returns the plan number, or a placeholder when plano
 * is negative.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class SuppliParamFat implements Serializable {

    private String condFinanc;
    private int plano, qtDiasVencParcela1;

    public String getCondFinanc() {
        return condFinanc;
    }

    public void setCondFinanc(String condFinanc) {
        this.condFinanc = condFinanc;
    }

    public int getPlano() {
        return plano;
    }

    public void setPlano(int plano) {
        this.plano = plano;
    }

    public int getQtDiasVencParcela1() {
        return qtDiasVencParcela1;
    }

    public void setQtDiasVencParcela1(int qtDiasVencParcela1) {
        this.qtDiasVencParcela1 = qtDiasVencParcela1;
    }

    @Override
    public String toString() {
        // Any negative plano prints "Selecione"; for example -1 gives "Selecione" and 0 gives "0".
        // A new object has plano 0, so it prints "0" until it is set.
        return plano >= 0? String.valueOf(plano) : "Selecione";
    }
    
}
