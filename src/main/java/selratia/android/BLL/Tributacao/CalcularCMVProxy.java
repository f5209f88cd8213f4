/*
 * Prepares a ParametroCMV for one order item and passes it to Tributar.calcularCMVProduto. Before
 * that call, per-package amounts are scaled to per-unit values, ST is rounded and the extra value
 * added, and the financial cost is chosen.
 */
package selratia.android.BLL.Tributacao;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.parametros.ParametroCMV;
import norvavan.tributacao.retornos.RetornoCMV;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;

public class CalcularCMVProxy {
	
    public static RetornoCMV calcularCMVProduto(Pedido pedido, Produto produto, boolean atualizarImpostosProdutoItemPedido, double vOutro, int casasDecimais) {

        final ParametroCMV parametroCMV = ParametroFactory.construirParametrosCMVProduto(pedido, produto, atualizarImpostosProdutoItemPedido);

        // When the sale price is per package, price, ST, IPI and the extra value are divided by
        // the package factor so CMV is computed per unit; e.g. a price of 120 with factor 12
        // becomes 10.
        if (produto.isPrecoVendaComEmbalagem()) {
            parametroCMV.setPrecoVenda(parametroCMV.getPrecoVenda() / produto.getEmbalagemSelecionada().getFator());
            parametroCMV.setValorST(parametroCMV.getValorST() / produto.getEmbalagemSelecionada().getFator());
            parametroCMV.setValorIPI(parametroCMV.getValorIPI() / produto.getEmbalagemSelecionada().getFator());
            vOutro /= produto.getEmbalagemSelecionada().getFator();
        }

        // ST is rounded half away from zero to casasDecimais before vOutro is added, so vOutro
        // itself is not rounded.
        parametroCMV.setValorST(Math.round(parametroCMV.getValorST(), casasDecimais, MidpointRounding.AWAY_FROM_ZERO) + vOutro);

        // Só mantém o custo financeiro sem ST em venda fora da UF da filial com PRECIFICREGIAOFORAUFSEMST ligada
        if (pedido.getFilial().getEndereco().getUf().equalsIgnoreCase("") || pedido.getFilial().getEndereco().getUf().equals(pedido.getCliente().getEndereco().getUf()) || !Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "PRECIFICREGIAOFORAUFSEMST", false) || !(parametroCMV.getCustoFinanceiroSemST() > 0))
        {
            // Any true condition restores the original cost, so the ST-free cost survives only
            // when the branch UF is non-empty, differs from the client's, the setting is on and
            // the ST-free value is positive.
            parametroCMV.setCustoFinanceiroSemST(parametroCMV.getCustoFinanceiroOriginal());
        }

        return Tributar.calcularCMVProduto(parametroCMV);
    }

}
