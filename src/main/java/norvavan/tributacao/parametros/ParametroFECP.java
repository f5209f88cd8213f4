/*
 * Holds the inputs and results of a FECP calculation as numeric fields, a Boolean switch and a
 * formula string. Because it extends AvaliaUF, it also carries the client and branch state codes
 * and their ufsIguais flag. Most setters store their argument unchanged; only the two
 * reduction-percentage setters replace values that are not above zero.
 */
package norvavan.tributacao.parametros;

import norvavan.tributacao.AvaliaUF;

public class ParametroFECP extends AvaliaUF {

    /**
     * Numeric fields are primitives, so even those without an initializer start at 0. Nothing here
     * can be null except calculoStMt and formula.
     */
    public double indiceComBaseSTMG;
    /**
     * Starts at 0, not the fallback 1, so the getter returns 0 until the setter runs.
     */
    public double porcentagemBaseRedST = 0;
    public double percBaseRedICMS = 0;
    public double valorUltEntrada = 0;
    /**
     * Independent of indiceComBaseSTMG despite the similar name. setIndicecompbasestmg writes this
     * field and setIndiceComBaseSTMG writes the other.
     */
    public double indicecompbasestmg = 0;
    public double iva = 0;
    public double pauta = 0;
    public double aliquotaFECP = 0;
    /**
     * A boxed Boolean initialised to false. setCalculoStMt accepts null, after which isCalculoStMt
     * returns null.
     */
    public Boolean calculoStMt = false;
    public double aliquotaICMS1 = 0;
    public double aliquotaICMS2 = 0;
    public double percredbcstclisn = 0;
    public double indicecompbasestmt = 0;
    public double baseST = 0;
    public double valorST = 0;
    public double codICM = 0;
    /**
     * Starts as an empty string rather than null.
     */
    public String formula = "";
    public double percAcresFUNCEP = 0;
    public double custoNotaFiscalSemSt_St = 0;
    public double PercBaseSTRJ;
    /**
     * Separate from valorUltEntrada; each has its own setter and getter.
     */
    public double vlUltEntMes;

    public double getPorcentagemBaseRedST() {
        return porcentagemBaseRedST;
    }

    // Values not above zero fall back to 1
    public void setPorcentagemBaseRedST(double porcentagemBaseRedST) {
        if (porcentagemBaseRedST > 0) {
            this.porcentagemBaseRedST = porcentagemBaseRedST;
        } else {
            this.porcentagemBaseRedST = 1;
        }
    }

    public double getPercBaseRedICMS() {
        return percBaseRedICMS;
    }

    // Values not above zero fall back to 1
    public void setPercBaseRedICMS(double percBaseRedICMS) {
        if (percBaseRedICMS > 0) {
            this.percBaseRedICMS = percBaseRedICMS;
        } else {
            this.percBaseRedICMS = 1;
        }
    }

    public double getValorUltEntrada() {
        return valorUltEntrada;
    }

    public void setValorUltEntrada(double valorUltEntrada) {
        this.valorUltEntrada = valorUltEntrada;
    }

    public void setIndicecompbasestmg(double indicecompbasestmg) {
        this.indicecompbasestmg = indicecompbasestmg;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public double getPauta() {
        return pauta;
    }

    public void setPauta(double pauta) {
        this.pauta = pauta;
    }

    public double getAliquotaFECP() {
        return aliquotaFECP;
    }

    public void setAliquotaFECP(double aliquotaFECP) {
        this.aliquotaFECP = aliquotaFECP;
    }

    public void setCalculoStMt(Boolean calculoStMt) {
        this.calculoStMt = calculoStMt;
    }

    public Boolean isCalculoStMt() {
        return calculoStMt;
    }

    public double getAliquotaICMS1() {
        return aliquotaICMS1;
    }

    public void setAliquotaICMS1(double aliquotaICMS1) {
        this.aliquotaICMS1 = aliquotaICMS1;
    }

    public double getAliquotaICMS2() {
        return aliquotaICMS2;
    }

    public void setAliquotaICMS2(double aliquotaICMS2) {
        this.aliquotaICMS2 = aliquotaICMS2;
    }

    public double getPercredbcstclisn() {
        return percredbcstclisn;
    }

    public void setPercredbcstclisn(double percredbcstclisn) {
        this.percredbcstclisn = percredbcstclisn;
    }

    public double getBaseST() {
        return baseST;
    }

    public void setBaseST(double baseST) {
        this.baseST = baseST;
    }

    public double getValorST() {
        return valorST;
    }

    public void setValorST(double valorST) {
        this.valorST = valorST;
    }

    public void setCodICM(double codICM) {
        this.codICM = codICM;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public double getPercAcresFUNCEP() {
        return percAcresFUNCEP;
    }

    public void setPercAcresFUNCEP(double percAcresFUNCEP) {
        this.percAcresFUNCEP = percAcresFUNCEP;
    }

    public double getCustoNotaFiscalSemSt_St() {
        return custoNotaFiscalSemSt_St;
    }

    public void setCustoNotaFiscalSemSt_St(double custoNotaFiscalSemSt_St) {
        this.custoNotaFiscalSemSt_St = custoNotaFiscalSemSt_St;
    }

    public double getPercBaseSTRJ() {
        return PercBaseSTRJ;
    }

    public void setPercBaseSTRJ(double percBaseSTRJ) {
        PercBaseSTRJ = percBaseSTRJ;
    }

    public double getIndiceComBaseSTMG() {
        return indiceComBaseSTMG;
    }

    public void setIndiceComBaseSTMG(double indiceComBaseSTMG) {
        this.indiceComBaseSTMG = indiceComBaseSTMG;
    }


    public double getVlUltEntMes() {
        return vlUltEntMes;
    }

    public void setVlUltEntMes(double vlUltEntMes) {
        this.vlUltEntMes = vlUltEntMes;
    }
}
