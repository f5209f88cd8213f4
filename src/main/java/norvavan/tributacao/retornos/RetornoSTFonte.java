/*
 * Holds a base value and an amount, both starting at 0.0 and returned exactly as set, with no link
 * between them.
 */
package norvavan.tributacao.retornos;

public class RetornoSTFonte {

    public double baseICST = 0d;
    public double stFonte = 0d;

    public double getBaseICST() {
        return baseICST;
    }

    public double getStFonte() {
        return stFonte;
    }

    public void setBaseICST(double baseICST) {
        this.baseICST = baseICST;
    }

    public void setStFonte(double stFonte) {
        this.stFonte = stFonte;
    }
}
