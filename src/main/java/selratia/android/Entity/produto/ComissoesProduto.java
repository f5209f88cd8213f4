/*
 * Groups the commission percentages that apply to a product, one nullable Double per source
 * (client, RCA, region, payment plan, profitability, product line, commercial policy, price
 * authorization, product). It also holds three lists of ComissaoProgressivaProduto ranges: one for
 * payment plan, one for region and one for RCA. The class only stores these values. Nothing here
 * chooses among the percentages or combines them; the code that reads the object does that. Every
 * field starts null, so a reader can tell a missing percentage from an explicit 0.0.
 */
package selratia.android.Entity.produto;

import java.io.Serializable;
import java.util.List;

import selratia.android.Entity.ComissaoProgressivaProduto;

public class ComissoesProduto implements Serializable{

    /**
     * Boxed Double: auto-unboxing into a double while the value is still null throws
     * NullPointerException, so check for null before doing arithmetic.
     */
    public Double percComissaoCliente;

    public Double getPercComissaoCliente()
    {
        return percComissaoCliente;
    }

    public Double percComissaoFaixaDescontoLucratividade;

    public Double getPercComissaoFaixaDescontoLucratividade()
    {
        return percComissaoFaixaDescontoLucratividade;
    }

    public Double percComissaoFaixaDescontoPlanoPagamento;

    public Double getPercComissaoFaixaDescontoPlanoPagamento()
    {
        return percComissaoFaixaDescontoPlanoPagamento;
    }

    public Double percComissaoFaixaDescontoRCA;

    public Double getPercComissaoFaixaDescontoRCA()
    {
        return percComissaoFaixaDescontoRCA;
    }

    public Double percComissaoFaixaDescontoRegiao;

    public Double getPercComissaoFaixaDescontoRegiao()
    {
        return percComissaoFaixaDescontoRegiao;
    }

    public Double percComissaoLinhaProduto;

    public Double getPercComissaoLinhaProduto()
    {
        return percComissaoLinhaProduto;
    }

    public Double percComissaoPoliticaComercial;

    public Double getPercComissaoPoliticaComercial()
    {
        return percComissaoPoliticaComercial;
    }

    public Double percComissaoPrecoVendaAutorizacao;

    public Double getPercComissaoPrecoVendaAutorizacao()
    {
        return percComissaoPrecoVendaAutorizacao;
    }

    public Double percComissaoProduto;

    public Double getPercComissaoProduto()
    {
        return percComissaoProduto;
    }

    public Double percComissaoRCA;

    public Double getPercComissaoRCA()
    {
        return percComissaoRCA;
    }

    /**
     * The setters are grouped after the getters; each one replaces the stored percentage, null
     * included.
     */
    public void setPercComissaoCliente(Double percComissaoCliente)
    {
        this.percComissaoCliente = percComissaoCliente;
    }

    public void setPercComissaoFaixaDescontoLucratividade(Double percComissaoFaixaDescontoLucratividade)
    {
        this.percComissaoFaixaDescontoLucratividade = percComissaoFaixaDescontoLucratividade;
    }

    public void setPercComissaoFaixaDescontoPlanoPagamento(Double percComissaoFaixaDescontoPlanoPagamento)
    {
        this.percComissaoFaixaDescontoPlanoPagamento = percComissaoFaixaDescontoPlanoPagamento;
    }

    public void setPercComissaoFaixaDescontoRCA(Double percComissaoFaixaDescontoRCA)
    {
        this.percComissaoFaixaDescontoRCA = percComissaoFaixaDescontoRCA;
    }

    public void setPercComissaoFaixaDescontoRegiao(Double percComissaoFaixaDescontoRegiao)
    {
        this.percComissaoFaixaDescontoRegiao = percComissaoFaixaDescontoRegiao;
    }

    public void setPercComissaoLinhaProduto(Double percComissaoLinhaProduto)
    {
        this.percComissaoLinhaProduto = percComissaoLinhaProduto;
    }

    public void setPercComissaoPoliticaComercial(Double percComissaoPoliticaComercial)
    {
        this.percComissaoPoliticaComercial = percComissaoPoliticaComercial;
    }

    public void setPercComissaoPrecoVendaAutorizacao(Double percComissaoPrecoVendaAutorizacao)
    {
        this.percComissaoPrecoVendaAutorizacao = percComissaoPrecoVendaAutorizacao;
    }

    public void setPercComissaoProduto(Double percComissaoProduto)
    {
        this.percComissaoProduto = percComissaoProduto;
    }

    public void setPercComissaoRCA(Double percComissaoRCA)
    {
        this.percComissaoRCA = percComissaoRCA;
    }



    /**
     * The getter and setter name the bean property faixaComissoesPlanoPagamento, which differs
     * from this field's name.
     */
    public List<ComissaoProgressivaProduto> faixaComissaoPlanoPagamento;

    public List<ComissaoProgressivaProduto> getFaixaComissoesPlanoPagamento()
    {
        return faixaComissaoPlanoPagamento;
    }

    public void setFaixaComissoesPlanoPagamento(List<ComissaoProgressivaProduto> faixaComissaoPlanoPagamento)
    {
        this.faixaComissaoPlanoPagamento = faixaComissaoPlanoPagamento;
    }

    /**
     * The range lists start null and are stored by reference. The setter keeps the caller's own
     * list, so later changes to that list show through the getter.
     */
    public List<ComissaoProgressivaProduto> faixacomissoesRegiao;

    public List<ComissaoProgressivaProduto> getFaixacomissoesRegiao()
    {
        return faixacomissoesRegiao;
    }

    public void setFaixacomissoesRegiao(List<ComissaoProgressivaProduto> faixacomissoesRegiao)
    {
        this.faixacomissoesRegiao = faixacomissoesRegiao;
    }

    /**
     * Like the other two range lists, this one has no empty default, so iterating it before its
     * setter runs throws NullPointerException.
     */
    public List<ComissaoProgressivaProduto> faixaComissaoRCA;

    public List<ComissaoProgressivaProduto> getFaixaComissaoRCA()
    {
        return faixaComissaoRCA;
    }

    public void setFaixaComissaoRCA(List<ComissaoProgressivaProduto> faixaComissaoRCA)
    {
        this.faixaComissaoRCA = faixaComissaoRCA;
    }
}
