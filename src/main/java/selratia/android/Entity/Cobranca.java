/*
 * Serializable payment-charge option. It holds branch and main codes, a description, a sales level
 * and a minimum order value, plus flags for boleto, card, supplier card, payment-plan restriction
 * and skipping average-term validation. It also has an optional maximum sale term and a fine
 * percentage. toString returns the description, so string conversion, such as in a list, shows
 * that text.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class Cobranca implements Serializable {

    public String codCobFilial;
    public String codigo;
    public String descricao;
    /**
     * A short, so setNivelVenda needs a short argument and int values must be cast.
     */
    public short nivelVenda;
    public double valorMinimoPedido;
    public boolean boleto;
    public boolean cartao;
    public boolean cobSupplierCard;
    public boolean possuiRestricaoPlanoPagto;
    /**
     * Boxed so it can be null when no maximum term was set, unlike the primitive fields, which
     * default to 0 or false.
     */
    public Integer prazoMaximoVenda;
    public boolean naovalidaprazomedio;
    public double percMulta;

    /**
     * Uses the get prefix rather than is, unlike the other boolean accessors here.
     */
    public boolean getCobSupplierCard() {
        return cobSupplierCard;
    }

    public void setCobSupplierCard(boolean cobSupplierCard) {
        this.cobSupplierCard = cobSupplierCard;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public short getNivelVenda() {
        return nivelVenda;
    }

    public double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public boolean isBoleto() {
        return boleto;
    }

    public boolean isCartao() {
        return cartao;
    }

    public void setBoleto(boolean boleto) {
        this.boleto = boleto;
    }

    public void setCartao(boolean cartao) {
        this.cartao = cartao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setNivelVenda(short nivelVenda) {
        this.nivelVenda = nivelVenda;
    }

    public void setValorMinimoPedido(double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    @Override
    public String toString() {
        // Returns null when descricao was never set.
        return descricao;
    }

    public boolean isPossuiRestricaoPlanoPagto() {
        return possuiRestricaoPlanoPagto;
    }

    public void setPossuiRestricaoPlanoPagto(boolean possuiRestricaoPlanoPagto) {
        this.possuiRestricaoPlanoPagto = possuiRestricaoPlanoPagto;
    }

    public Integer getPrazoMaximoVenda() {
        return prazoMaximoVenda;
    }

    public void setPrazoMaximoVenda(Integer prazoMaximoVenda) {
        this.prazoMaximoVenda = prazoMaximoVenda;
    }

    public boolean isNaovalidaprazomedio() {
        return naovalidaprazomedio;
    }

    public void setNaovalidaprazomedio(boolean naovalidaprazomedio) {
        this.naovalidaprazomedio = naovalidaprazomedio;
    }

    public String getCodCobFilial() {
        return codCobFilial;
    }

    public void setCodCobFilial(String codCobFilial) {
        this.codCobFilial = codCobFilial;
    }

    /**
     * Stored as a percentage but returned as a fraction: a stored 2.0 gives 0.02, ready to
     * multiply an amount. Passing this result back to setPercMulta would shrink the value a
     * hundredfold.
     */
    public double getPercMulta() {
        return percMulta / 100d;
    }

    public void setPercMulta(double percMulta) {
        this.percMulta = percMulta;
    }
}
