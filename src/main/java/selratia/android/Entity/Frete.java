/*
 * Carries freight parameters: percFrete, an aliqICMS rate, carrier and origin/destination codes, a
 * minimum value, a per-kilogram excess value, and a user-entered value with the date it was
 * computed. Only storage and retrieval happen here; no freight calculation is done. Several codes
 * have setters only and are read through their public fields.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class Frete implements Serializable
{

    public double percFrete;
    public double aliqICMS;
    public long codigoTransportadora;
    public int codigoFrete;
    public double valorMinimo;
    public double valorFreteKgExcedente;
    public long codigoPracaOrigem;
    public long codigoPracaDestino;
    /**
     * Boxed Double, so it is null until set. Callers unboxing the getter's result into a double
     * must check for null first or get a NullPointerException.
     */
    public Double valorFreteUsuario;
    /**
     * Set separately from valorFreteUsuario, and nothing here keeps the two in step. The field has
     * no getter, and the Date is stored by reference without copying.
     */
    public Date dataCalculoFreteUsuario;

    public double getAliqICMS() {
        return aliqICMS;
    }

    public double getPercFrete() {
        return percFrete;
    }

    public double getValorFreteKgExcedente()
    {
        return valorFreteKgExcedente;
    }

    public Double getValorFreteUsuario() {
        return valorFreteUsuario;
    }

    public double getValorMinimo() {
        return valorMinimo;
    }

    public void setAliqICMS(double aliqICMS) {
        this.aliqICMS = aliqICMS;
    }

    public void setCodigoFrete(int codigoFrete) {
        this.codigoFrete = codigoFrete;
    }

    public void setCodigoPracaDestino(long codigoPracaDestino) {
        this.codigoPracaDestino = codigoPracaDestino;
    }

    public void setCodigoPracaOrigem(long codigoPracaOrigem) {
        this.codigoPracaOrigem = codigoPracaOrigem;
    }

    public void setCodigoTransportadora(long codigoTransportadora) {
        this.codigoTransportadora = codigoTransportadora;
    }

    public void setDataCalculoFreteUsuario(Date dataCalculoFreteUsuario) {
        this.dataCalculoFreteUsuario = dataCalculoFreteUsuario;
    }

    public void setPercFrete(double percFrete) {
        this.percFrete = percFrete;
    }

    public void setValorFreteKgExcedente(double valorFreteKgExcedente)
    {
        this.valorFreteKgExcedente = valorFreteKgExcedente;
    }

    public void setValorFreteUsuario(Double valorFreteUsuario) {
        this.valorFreteUsuario = valorFreteUsuario;
    }

    public void setValorMinimo(double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }
}
