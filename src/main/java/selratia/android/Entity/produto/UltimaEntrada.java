/*
 * Holds a serializable set of tax and cost values, each a public double with a plain getter and
 * setter. The accessors add no checks or conversions, and because the fields are public, callers
 * may also read and write them directly. Every value is 0.0 until it is assigned.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

/**
 * Has only the implicit no-argument constructor, so every value starts at zero and is filled in
 * through setters or direct field writes.
 */
public class UltimaEntrada implements Serializable {

    public double IVA;
    public double BaseICMS;
    public double ValorST;
    public double AliqICMS1;
    public double AliqICMS2;
    public double ReducaoBaseIVA;
    public double ValorFreteConhecimento;
    public double PercICMSFreteFOB;
    public double CustoNFSemSTGuia;
    public double PercAliqExternaGuia;

    public double getAliqICMS1() {
        return AliqICMS1;
    }

    public double getAliqICMS2() {
        return AliqICMS2;
    }

    public double getBaseICMS() {
        return BaseICMS;
    }

    public double getCustoNFSemSTGuia() {
        return CustoNFSemSTGuia;
    }

    public double getIVA() {
        return IVA;
    }

    public double getPercAliqExternaGuia() {
        return PercAliqExternaGuia;
    }

    public double getPercICMSFreteFOB() {
        return PercICMSFreteFOB;
    }

    public double getReducaoBaseIVA() {
        return ReducaoBaseIVA;
    }

    public double getValorFreteConhecimento() {
        return ValorFreteConhecimento;
    }

    public double getValorST() {
        return ValorST;
    }

    /**
     * Reads valorSTGuia, which is declared lower in the class, after the setters, and unlike the
     * other fields starts with a lowercase letter.
     */
    public double getValorSTGuia() {
        return valorSTGuia;
    }


    public void setAliqICMS1(double aliqICMS1) {
        AliqICMS1 = aliqICMS1;
    }

    public void setAliqICMS2(double aliqICMS2) {
        AliqICMS2 = aliqICMS2;
    }

    public void setBaseICMS(double baseICMS) {
        BaseICMS = baseICMS;
    }

    public void setCustoNFSemSTGuia(double custoNFSemSTGuia) {
        CustoNFSemSTGuia = custoNFSemSTGuia;
    }

    public void setIVA(double IVA) {
        this.IVA = IVA;
    }

    public void setPercAliqExternaGuia(double percAliqExternaGuia) {
        PercAliqExternaGuia = percAliqExternaGuia;
    }

    public void setPercICMSFreteFOB(double percICMSFreteFOB) {
        PercICMSFreteFOB = percICMSFreteFOB;
    }

    public void setReducaoBaseIVA(double reducaoBaseIVA) {
        ReducaoBaseIVA = reducaoBaseIVA;
    }

    public void setValorFreteConhecimento(double valorFreteConhecimento) {
        ValorFreteConhecimento = valorFreteConhecimento;
    }

    public void setValorST(double valorST) {
        ValorST = valorST;
    }

    public void setValorSTGuia(double valorSTGuia) {
        this.valorSTGuia = valorSTGuia;
    }

    /**
     * Backs getValorSTGuia and setValorSTGuia; Java allows those methods to refer to it before its
     * declaration.
     */
    public double valorSTGuia;


    public double getMVA() {
        return MVA;
    }

    public void setMVA(double MVA) {
        this.MVA = MVA;
    }

    /**
     * Backs getMVA and setMVA above and, like the rest, defaults to 0.0.
     */
    public double MVA;

}
