/*
 * Serializable record of a card pre-authorization: its code, amount, date, brand, card number,
 * NSU, authorization code and instalment count. Some fields, such as the date, brand, card number
 * and instalment count, have only setters, so code that needs them reads the public fields
 * directly.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class DadosCartaoPreAutorizacao implements Serializable{
    public String codigoPreAutorizacao;
    /**
     * An int, unlike valorPedido in ComprovanteCartao, which is a double, so it cannot hold a
     * fractional amount.
     */
    public int valorPreAutorizado;
    /**
     * Set through setDataPreAutorizacao only; there is no getter, and the public field is the only
     * way to read it.
     */
    public Date dataPreAutorizacao;
    public String bandeira;
    public String numeroCartaoCredito;
    public String codigoNSU;
    public String codigoDeAutorizacao;
    public int numeroParcelas;

    /**
     * The explicit no-argument constructor leaves every object field null and both ints at 0.
     */
    public DadosCartaoPreAutorizacao(){

    }

    public String getCodigoPreAutorizacao() {
        return codigoPreAutorizacao;
    }

    public void setCodigoPreAutorizacao(String codigoPreAutorizacao) {
        this.codigoPreAutorizacao = codigoPreAutorizacao;
    }

    public int getValorPreAutorizado() {
        return valorPreAutorizado;
    }

    public void setValorPreAutorizado(int valorPreAutorizado) {
        this.valorPreAutorizado = valorPreAutorizado;
    }

    public void setDataPreAutorizacao(Date dataPreAutorizacao) {
        this.dataPreAutorizacao = dataPreAutorizacao;
    }

    public void setBandeira(String bandeira){ this.bandeira = bandeira; }

    public void setNumeroCartaoCredito(String numeroCartaoCredito) { this.numeroCartaoCredito = numeroCartaoCredito;}

    public String getCodigoNSU() {
        return codigoNSU;
    }

    public void setCodigoNSU(String codigoNSU) {
        this.codigoNSU = codigoNSU;
    }

    public String getCodigoDeAutorizacao() {
        return codigoDeAutorizacao;
    }

    public void setCodigoDeAutorizacao(String codigoDeAutorizacao) {
        this.codigoDeAutorizacao = codigoDeAutorizacao;
    }

    public void setNumeroParcelas(int numeroParcelas) {
        this.numeroParcelas = numeroParcelas;
    }
}
