/*
 * Holds eight double results that a caller writes through setters or the public fields and reads
 * back afterwards. It declares no constructor or derived logic, so every value starts at 0.0.
 * Nothing ties the fields to one another: setting one never changes another.
 */
package norvavan.tributacao.retornos;

public class RetornoCMV
{
    /**
     * A double even though the name reads as a code, so a caller may expect a whole number here,
     * but no check enforces it.
     */
    public double codigoICMTabItem;
    public double custoFinanceiroEstoque;
    public double porcentagemDescontoCustoItem;
    public double porcentagemFreteCMV;
    public double porcentagemImpostoFederal;
    /**
     * Stored independently of valorCustoReal and custoFinanceiroEstoque; no sum or ratio between
     * them is computed here.
     */
    public double valorCustoFinanceiro;
    public double valorCustoReal;
    public double valorDescontoCustoCMV;

    public double getPorcentagemFreteCMV()
    {
        return porcentagemFreteCMV;
    }

    public void setPorcentagemFreteCMV(double porcentagemFreteCMV)
    {
        this.porcentagemFreteCMV = porcentagemFreteCMV;
    }

    public double getCustoFinanceiroEstoque()
    {
        return custoFinanceiroEstoque;
    }

    public void setCustoFinanceiroEstoque(double custoFinanceiroEstoque)
    {
        this.custoFinanceiroEstoque = custoFinanceiroEstoque;
    }

    public double getPorcentagemDescontoCustoItem()
    {
        return porcentagemDescontoCustoItem;
    }

    public void setPorcentagemDescontoCustoItem(double porcentagemDescontoCustoItem)
    {
        this.porcentagemDescontoCustoItem = porcentagemDescontoCustoItem;
    }

    public double getCodigoICMTabItem()
    {
        return codigoICMTabItem;
    }

    public void setCodigoICMTabItem(double codigoICMTabItem)
    {
        this.codigoICMTabItem = codigoICMTabItem;
    }

    public double getValorCustoReal()
    {
        return valorCustoReal;
    }

    public void setValorCustoReal(double valorCustoReal)
    {
        this.valorCustoReal = valorCustoReal;
    }

    public double getValorCustoFinanceiro()
    {
        return valorCustoFinanceiro;
    }

    public void setValorCustoFinanceiro(double valorCustoFinanceiro)
    {
        this.valorCustoFinanceiro = valorCustoFinanceiro;
    }

    public double getValorDescontoCustoCMV()
    {
        return valorDescontoCustoCMV;
    }

    public void setValorDescontoCustoCMV(double valorDescontoCustoCMV)
    {
        this.valorDescontoCustoCMV = valorDescontoCustoCMV;
    }

    public double getPorcentagemImpostoFederal()
    {
        return porcentagemImpostoFederal;
    }

    public void setPorcentagemImpostoFederal(double porcentagemImpostoFederal)
    {
        this.porcentagemImpostoFederal = porcentagemImpostoFederal;
    }
}
