/*
 * Holds a base value, an amount and a success flag for one result. The base and amount start at
 * 0.0.
 */
package norvavan.tributacao.retornos;

public class RetornoST
{
    public double baseST;
    public double st;
    public boolean resultado;
    
    /**
     * resultado starts true, so a caller only needs to call setResultado(false) to mark a failure.
     */
    public RetornoST()
    {
        this.resultado = true;
    }
    
    public double getBaseST()
    {
        return baseST;
    }
    
    public double getSt()
    {
        return st;
    }
    
    public boolean isResultado()
    {
        return resultado;
    }
    
    public void setBaseST(double baseST)
    {
        this.baseST = baseST;
    }
    
    public void setResultado(boolean resultado)
    {
        this.resultado = resultado;
    }
    
    public void setSt(double st)
    {
        this.st = st;
    }
}
