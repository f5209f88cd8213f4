/*
 * Carries one product's entry in a combo campaign: campaign and group codes, discount percentage,
 * product and auxiliary codes, minimum combo quantity and a type string, plus a flag and a
 * campaign code for a third combo. The class is a plain serializable holder. Several fields have
 * setters but no getters, so those are read directly through their public fields.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

public class ComboContinuo implements Serializable {

    public int codigoCampanha;

    public int getCodigoCampanha() {
        return codigoCampanha;
    }

    public void setCodigoCampanha(int codigoCampanha) {
        this.codigoCampanha = codigoCampanha;
    }

    public int codigoGrupoCampanha;

    public void setCodigoGrupoCampanha(int codigoGrupoCampanha) {
        this.codigoGrupoCampanha = codigoGrupoCampanha;
    }

    public double percDesconto;

    public double getPercDesconto() {
        return percDesconto;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    public long codAuxiliar;

    public void setCodAuxiliar(long codAuxiliar) {
        this.codAuxiliar = codAuxiliar;
    }

    public int codProd;

    public void setCodProd(int codProd) {
        this.codProd = codProd;
    }

    /**
     * The class doesn't tie this flag to codCampanhaTerceiroCombo; callers set each one
     * separately, and both default to false and 0.
     */
    public boolean terceiroCombo;

    public boolean isTerceiroCombo() {
        return terceiroCombo;
    }

    public void setTerceiroCombo(boolean terceiroCombo) {
        this.terceiroCombo = terceiroCombo;
    }

    public int codCampanhaTerceiroCombo;

    public int getCodCampanhaTerceiroCombo() {
        return codCampanhaTerceiroCombo;
    }

    public void setCodCampanhaTerceiroCombo(int codCampanhaTerceiroCombo) {
        this.codCampanhaTerceiroCombo = codCampanhaTerceiroCombo;
    }

    public int qtMinCombo;

    public void setQtMinCombo(int qtMinCombo) {
        this.qtMinCombo = qtMinCombo;
    }

    public String tipo;

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
