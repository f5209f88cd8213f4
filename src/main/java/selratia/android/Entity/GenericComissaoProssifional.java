/*
 * Bundles a priority, a percentage and a tipoMaiorPrioridade text, all set together by the
 * constructor and read back by getters. The fields are public and boxed, so they can be reassigned
 * or hold null.
 */
package selratia.android.Entity;

public class GenericComissaoProssifional
{
    public Double prioridade;
    public Double percentual;
    public String tipoMaiorPrioridade;

    public GenericComissaoProssifional(Double prioridade, Double percentual, String tipoMaiorPrioridade)
    {
        this.prioridade = prioridade;
        this.percentual = percentual;
        this.tipoMaiorPrioridade = tipoMaiorPrioridade;
    }


    public Double getPrioridade()
    {
        return prioridade;
    }

    public Double getPercentual()
    {
        return percentual;
    }

    public String getTipoMaiorPrioridade()
    {
        return tipoMaiorPrioridade;
    }
}
