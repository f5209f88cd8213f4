/*
 * Serializable holder for the ICMS partition figures of one product: origin, destination and
 * FUNCEP shares, the participation percentage, the rates used, the rate difference, and the
 * partition ICMS value with its bases. It performs no arithmetic. Each value is written by outside
 * code through the setters or the public fields, and all default to 0.0.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;

public class PartilhaIcms implements Serializable {
    /**
     * The origin, destination and FUNCEP shares are stored separately. Nothing checks that they
     * add up to valorIcmsPartilha or any other total.
     */
    public double valorPartilhaOrigem;
    public double valorPartilhaFUNCEP;
    public double valorPartilhaDestino;
    /**
     * percentualParticipacao and the two aliquotaPartilhaUtilizada fields have setters but no
     * getters, so readers use the public fields directly.
     */
    public double percentualParticipacao;
    public double aliquotaPartilhaUtilizadaOrigem;
    public double aliquotaPartilhaUtilizadaDestino;
    public double diferencaAliquotaPartilha;
    /**
     * valorIcmsPartilha, valorIcmsPartilhaBase and valorBaseIcmsPartilha are three independent
     * values with similar names. Nothing ties one to another, so check which one an accessor
     * reads.
     */
    public double valorIcmsPartilha;
    public double valorIcmsPartilhaBase;
    public double valorBaseIcmsPartilha;

    public double getValorBaseIcmsPartilha() {
        return valorBaseIcmsPartilha;
    }

    public void setValorBaseIcmsPartilha(double valorBaseIcmsPartilha) {
        this.valorBaseIcmsPartilha = valorBaseIcmsPartilha;
    }

    public double getValorIcmsPartilha() {
        return valorIcmsPartilha;
    }

    public void setValorIcmsPartilha(double valorIcmsPartilha) {
        this.valorIcmsPartilha = valorIcmsPartilha;
    }

    public double getValorIcmsPartilhaBase() {
        return valorIcmsPartilhaBase;
    }

    public void setValorIcmsPartilhaBase(double valorIcmsPartilhaBase) {
        this.valorIcmsPartilhaBase = valorIcmsPartilhaBase;
    }

    public double getValorPartilhaOrigem() {
        return valorPartilhaOrigem;
    }

    public void setValorPartilhaOrigem(double valorPartilhaOrigem) {
        this.valorPartilhaOrigem = valorPartilhaOrigem;
    }

    public double getValorPartilhaDestino() {
        return valorPartilhaDestino;
    }

    public void setValorPartilhaDestino(double valorPartilhaDestino) {
        this.valorPartilhaDestino = valorPartilhaDestino;
    }

    public void setPercentualParticipacao(double percentualParticipacao) {
        this.percentualParticipacao = percentualParticipacao;
    }

    public double getDiferencaAliquotaPartilha() {
        return diferencaAliquotaPartilha;
    }

    public void setDiferencaAliquotaPartilha(double diferencaAliquotaPartilha) {
        this.diferencaAliquotaPartilha = diferencaAliquotaPartilha;
    }

    public void setAliquotaPartilhaUtilizadaOrigem(double aliquotaPartilhaUtilizadaOrigem) {
        this.aliquotaPartilhaUtilizadaOrigem = aliquotaPartilhaUtilizadaOrigem;
    }

    public void setAliquotaPartilhaUtilizadaDestino(double aliquotaPartilhaUtilizadaDestino) {
        this.aliquotaPartilhaUtilizadaDestino = aliquotaPartilhaUtilizadaDestino;
    }

    public double getValorPartilhaFUNCEP() {
        return valorPartilhaFUNCEP;
    }

    public void setValorPartilhaFUNCEP(double valorPartilhaFUNCEP) {
        this.valorPartilhaFUNCEP = valorPartilhaFUNCEP;
    }
}
