/*
 * Computes ST and ST-at-source values for one order item by building parameters through
 * ParametroFactory and calling Tributar, after first checking exemption with isIsentoST.
 * Per-package prices are divided by the package factor before the calculation and the resulting
 * tax is multiplied back by it, so callers pass and receive package-level tax amounts while the
 * library works per unit.
 */
package selratia.android.BLL.Tributacao;

import norvavan.android.Data.Utilities.Holder;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroST;
import norvavan.tributacao.parametros.ParametroSTFonte;
import norvavan.tributacao.retornos.RetornoST;
import norvavan.tributacao.retornos.RetornoSTFonte;

import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

public class CalcularSTProxy {
    /**
     * Results come back through the vST and vBaseST holders; the boolean is Tributar's result
     * flag, or true when the item is exempt.
     */
    public static boolean calcularSTProduto(Produto produto, Pedido oPedido, Holder<Double> vST ,Holder<Double> vBaseST, double vPrecoVenda, double vBasePreco,boolean tornaZero)
    {
        // With tornaZero set, the exemption check is skipped and the calculation always runs.
        if(!tornaZero && isIsentoST( oPedido, produto))
        {

            // Não há substituicão tributária (ST) para esta venda.
            vST .value = 0.0;
            vBaseST.value = 0.0;

            return true;
        }

        final ParametroST parametrosST = ParametroFactory.construirParametrosST( produto, oPedido);

        if (produto.isPrecoVendaComEmbalagem())
        {
            vPrecoVenda = vPrecoVenda / produto.getEmbalagemSelecionada().getFator();
            vBasePreco = vBasePreco / produto.getEmbalagemSelecionada().getFator();

        }

        final RetornoST retornoST = Tributar.calcularST(vPrecoVenda, vBasePreco, parametrosST);
        
        vST .value = retornoST.getSt();
        vBaseST .value = retornoST.getBaseST();

        // Only the tax is scaled back to the package; e.g. a unit ST of 0.5 with factor 12 becomes
        // 6.0.
        if (produto.isPrecoVendaComEmbalagem())
        {
        	vST .value = vST .value * produto.getEmbalagemSelecionada().getFator();
        }

        return retornoST.isResultado();
    }

    /**
     * Returns the ST-at-source amount and writes the ICST base into vBaseICST; an exempt item
     * returns 0.0 and leaves the holder unchanged.
     */
    public static double calcularSTFonte(Produto produto, Pedido oPedido,Holder<Double> vBaseICST ,double vPrecoVenda, double vBasePreco)
    {
        if ( isIsentoST( oPedido, produto))
        {
            return 0.0;
        }

        final ParametroSTFonte parametrosSTFonte = ParametroFactory.construirParametrosSTFonte( produto, oPedido);

        if (produto.isPrecoVendaComEmbalagem())
        {
        	vPrecoVenda = vPrecoVenda / produto.getEmbalagemSelecionada().getFator();
        	vBasePreco = vBasePreco / produto.getEmbalagemSelecionada().getFator();

        }

        final RetornoSTFonte retornoSTFonte = Tributar.calcularSTFonte(parametrosSTFonte, vPrecoVenda, vBasePreco);

        if (produto.isPrecoVendaComEmbalagem())
        {
        	retornoSTFonte.setStFonte(retornoSTFonte.getStFonte() * produto.getEmbalagemSelecionada().getFator());
        }
        
        vBaseICST .value = retornoSTFonte.getBaseICST();

        return retornoSTFonte.getStFonte();
    }

    /**
     * Checks run in order: sale type code 9 with the product's TV9 exemption, then the
     * industrial-kitchen rule, then the client's calculate-ST setting, and only when none applies
     * does Tributar decide.
     */
    public static boolean isIsentoST(Pedido pedido, Produto produto)
    {
        if( pedido.getTipoVenda().getCodigo() == 9 && produto.getTributacao().getSt().isTv9IsentoST())
        {
            // Não há substituicão tributária (ST) para este item.
            return true;
        } else if (isIsentoCozinhaIndustrial(pedido, produto))
        {
            return true;
        }

        if( !pedido.getCliente().getConfiguracoes().isCalculaST())
        {
        	return true;
        }        

        return Tributar.isIsentoST(ParametroFactory.construirParametrosCalcularST(pedido, produto));
    }

    /**
     * The null checks on the client and its settings make this return false rather than throw when
     * either is missing.
     */
    public static boolean isIsentoCozinhaIndustrial(Pedido pedido, Produto produto)
    {
        return (pedido.getCliente() != null 
                && pedido.getCliente().getConfiguracoes() != null 
                && pedido.getCliente().getConfiguracoes().isCozinhaIndustrial()
                && produto.isIsentostcozinhaindustrial());
    }
}
