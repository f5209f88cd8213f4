/*
 * Holds six double results for a split ICMS amount, all starting at 0.0 and written through
 * setters or the public fields. The class does not enforce that valorPartilha equals the sum of
 * its origin, destination and FUNCEP parts, or any other link between fields. Whatever the caller
 * sets is returned unchanged.
 */
package norvavan.tributacao.retornos;

public class RetornoIcmsPartilha
{
    public double valorBasePartilha = 0d;
    public double valorPartilha = 0d;
    public double valorPartilhaDestino = 0d;
    public double valorPartilhaFUNCEP = 0d;
    public double valorPartilhaOrigem = 0d;
    /**
     * Stored as set. It is not derived from any other field here.
     */
    public double diferencaAliquota = 0d;
    
    public double getValorPartilha() {
        return valorPartilha;
    }

    public void setValorPartilha(double valorPartilha)
    {
        this.valorPartilha = valorPartilha;
    }

    public double getValorBasePartilha()
    {
        return valorBasePartilha;
    }

    public void setValorBasePartilha(double valorBasePartilha)
    {
        this.valorBasePartilha = valorBasePartilha;
    }

    public double getValorPartilhaOrigem()
    {
        return valorPartilhaOrigem;
    }

    public void setValorPartilhaOrigem(double valorPartilhaOrigem)
    {
        this.valorPartilhaOrigem = valorPartilhaOrigem;
    }

    public double getValorPartilhaDestino()
    {
        return valorPartilhaDestino;
    }

    public void setValorPartilhaDestino(double valorPartilhaDestino)
    {
        this.valorPartilhaDestino = valorPartilhaDestino;
    }

    public double getValorPartilhaFUNCEP()
    {
        return valorPartilhaFUNCEP;
    }

    public void setValorPartilhaFUNCEP(double valorPartilhaFUNCEP)
    {
        this.valorPartilhaFUNCEP = valorPartilhaFUNCEP;
    }

    public double getDiferencaAliquota()
    {
        return diferencaAliquota;
    }

    public void setDiferencaAliquota(double diferencaAliquota)
    {
        this.diferencaAliquota = diferencaAliquota;
    }
}
