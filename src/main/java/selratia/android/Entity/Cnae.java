/*
 * Serializable record with a string code, a description and two doubles, percCargaTributariaMedia
 * and mva, each with a setter. Only the two doubles have getters.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class Cnae implements Serializable {
    public String codigo;
    public String descricao;
    public double percCargaTributariaMedia;
    public double mva;

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returned exactly as stored, with no division by 100, unlike Cobranca.getPercMulta.
     */
    public double getPercCargaTributariaMedia() {
        return percCargaTributariaMedia;
    }

    public void setPercCargaTributariaMedia(double percCargaTributariaMedia) {
        this.percCargaTributariaMedia = percCargaTributariaMedia;
    }

    public double getMva() {
        return mva;
    }

    public void setMva(double mva) {
        this.mva = mva;
    }
}
