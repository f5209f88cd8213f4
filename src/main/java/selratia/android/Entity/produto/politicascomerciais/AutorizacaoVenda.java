/*
 * Stores one sale authorization as a serializable value holder. It keeps an authorization number,
 * an authorized discount percentage, an optional commission percentage, a current sale price, a
 * text field, and an optional interval start and end. All fields are public and can be read or set
 * directly or through plain accessors.
 */
package selratia.android.Entity.produto.politicascomerciais;

import java.io.Serializable;

public class AutorizacaoVenda implements Serializable {
    public long numeroAutorizacao;
    public double percDescontoAutorizado;
    /**
     * Boxed so that a missing commission can be null, while the primitive fields default to 0.
     */
    public Double percComissao;
    public double precoVendaAtual;
    public String baseDebCredRCA;
    /**
     * Both interval bounds are boxed and may stay null. Like precoVendaAtual, they have setters
     * but no getters here, so readers use the public fields.
     */
    public Double inicioIntervalo;
    public Double fimIntervalo;

    public String getBaseDebCredRCA() {
        return baseDebCredRCA;
    }

    public long getNumeroAutorizacao() {
        return numeroAutorizacao;
    }

    public Double getPercComissao() {
        return percComissao;
    }

    public double getPercDescontoAutorizado() {
        return percDescontoAutorizado;
    }

    public void setBaseDebCredRCA(String baseDebCredRCA) {
        this.baseDebCredRCA = baseDebCredRCA;
    }

    public void setFimIntervalo(Double fimIntervalo) {
        this.fimIntervalo = fimIntervalo;
    }

    public void setInicioIntervalo(Double inicioIntervalo) {
        this.inicioIntervalo = inicioIntervalo;
    }

    public void setNumeroAutorizacao(long numeroAutorizacao) {
        this.numeroAutorizacao = numeroAutorizacao;
    }

    public void setPercComissao(Double percComissao) {
        this.percComissao = percComissao;
    }

    public void setPercDescontoAutorizado(double percDescontoAutorizado) {
        this.percDescontoAutorizado = percDescontoAutorizado;
    }

    public void setPrecoVendaAtual(double precoVendaAtual) {
        this.precoVendaAtual = precoVendaAtual;
    }
}
