/*
 * Serializable holder for a client's credit figures: granted, available, open and limit amounts as
 * doubles, plus a date. The values are only stored and returned; nothing here derives one from
 * another or checks that they agree.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class Credito implements Serializable {
    /**
     * No code in this class relates concedidos, disponivel, emAberto and limite; each value is
     * whatever the setter last received.
     */
    public double concedidos;
    public double disponivel;
    public double emAberto;
    public double limite;
    public Date dtvenclimcred;

    public double getConcedidos() {
        return concedidos;
    }

    public double getDisponivel() {
        return disponivel;
    }

    public double getLimite() {
        return limite;
    }

    public void setConcedidos(double concedidos) {
        this.concedidos = concedidos;
    }

    public void setDisponivel(double disponivel) {
        this.disponivel = disponivel;
    }

    public void setEmAberto(double emAberto) {
        this.emAberto = emAberto;
    }

    public void setLimite(double Limite) {
        // The parameter is capitalised but is assigned to the lowercase limite field.
        this.limite = Limite;
    }

    public Date getDtvenclimcred() {
        return dtvenclimcred;
    }

    public void setDtvenclimcred(Date dtvenclimcred) {
        this.dtvenclimcred = dtvenclimcred;
    }
}
