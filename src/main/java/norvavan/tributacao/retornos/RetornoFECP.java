/*
 * Holds a base value and an amount, both starting at 0.0 and stored exactly as set.
 */
package norvavan.tributacao.retornos;

public class RetornoFECP {
    public double baseFECP = 0d;
    public double fecp = 0d;

    public double getBaseFECP() {
        return baseFECP;
    }

    public void setBaseFECP(double baseFECP) {
        this.baseFECP = baseFECP;
    }

    public double getFecp() {
        return fecp;
    }

    public void setFecp(double fecp) {
        this.fecp = fecp;
    }
}
