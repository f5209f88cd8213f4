/*
 * Holds one fixed-price rule of a commercial policy as public fields with matching accessors: the
 * policy code, a validity window, the price value, an ST amount and three flags. It has no logic
 * of its own, so any use of the window or the flags happens in code that reads these fields.
 */
package selratia.android.Entity.produto.politicascomerciais;

import java.io.Serializable;
import java.util.Date;

public class PrecoFixo implements Serializable {
    public long codigoPolitica;
    public Date dataInicioVigencia;
    public Date dataTerminoVigencia;
    /**
     * Plain double, so a missing price cannot be told apart from zero here.
     */
    public double valor;
    public boolean aplicaDescontoSimples;
    public boolean agregarSt;
    /**
     * Boxed Boolean, so it can be null; a caller that unboxes it then gets a NullPointerException,
     * unlike with the primitive flags above.
     */
    public Boolean consideraPrecoSemImposto;
    public double vlst;

    public double getVlst() {
        return vlst;
    }

    public void setVlst(double vlst) {
        this.vlst = vlst;
    }

    public long getCodigoPolitica() {
        return this.codigoPolitica;
    }
    /**
     * Returns the stored Date itself, not a copy, so changes made through it reach this object.
     */
    public Date getDataInicioVigencia() {
        return this.dataInicioVigencia;
    }
    public Date getDataTerminoVigencia() {
        return this.dataTerminoVigencia;
    }
    public double getValor() {
        return this.valor;
    }


    public void setCodigoPolitica(long codigoPolitica) {
        this.codigoPolitica = codigoPolitica;
    }
    public void setDataInicioVigencia(Date dataInicioVigencia) {
        this.dataInicioVigencia = dataInicioVigencia;
    }
    public void setDataTerminoVigencia(Date dataTerminoVigencia) {
        this.dataTerminoVigencia = dataTerminoVigencia;
    }
    public void setValor(double valor) {
        this.valor = valor;
    }

    public boolean isAplicaDescontoSimples() {
        return aplicaDescontoSimples;
    }

    public void setAplicaDescontoSimples(boolean aplicaDescontoSimples) {
        this.aplicaDescontoSimples = aplicaDescontoSimples;
    }

    public boolean isAgregarSt() {
        return agregarSt;
    }

    public void setAgregarSt(boolean agregarSt) {
        this.agregarSt = agregarSt;
    }

    public Boolean getConsideraPrecoSemImposto() {
        return consideraPrecoSemImposto;
    }

    public void setConsideraPrecoSemImposto(Boolean consideraPrecoSemImposto) {
        this.consideraPrecoSemImposto = consideraPrecoSemImposto;
    }
}
