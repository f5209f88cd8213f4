/*
 * Handles the life of an indenization (a claim against an existing sales order): creating it from
 * an order, loading, validating and converting its items, keeping its total and alerts up to date,
 * and saving it as a new pending order. Item edits flow through RecalcularValoresItem, then
 * AdicionarItem or RemoverItem, each of which recomputes totals before alerts because the alert
 * check reads the freshly stored total. Totals and alerts are computed while holding the
 * indenization's monitor. Items are shown per package but stored per unit, so
 * CarregarItemIndenizacao and AdicionarItem apply inverse conversions by QtUnit.
 */
package selratia.android.BLL;

import java.util.Iterator;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Util.ArrayList;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.DAL.DataAccessLayerBase;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.IndenizacaoItem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.utilities.Preferencias;

public class Indenizacoes
{

    /**
     * Each instance owns its own DAL object; Dispose releases it, so callers should dispose
     * instances they create.
     */
    public selratia.android.DAL.Indenizacoes oIndenizacoesDAL = new selratia.android.DAL.Indenizacoes();

    /**
     * Tells RecalcularValoresItem which input the user changed, which decides what gets derived
     * from it.
     */
    public enum TipoRecalculoValores
    {
        PrecoTabela,
        PercIndenizacao,
        Quantidade,
        ValorIndenizacao,
        Outros;

        TipoRecalculoValores() {}
    }

    /**
     * The three Holder outputs are first set to the raw inputs, so callers always get usable
     * values even when the method returns false. PercIndenizacao derives the value from the sale
     * price (price 10, percent 0.05 gives 0.5). ValorIndenizacao derives the percent as value
     * divided by price, rounded away from zero to numCasasDecimais (value 0.5, price 10, 2 places
     * gives 0.05). Quantidade only reports a change when the new quantity is nonzero and differs
     * from the item's. PrecoTabela and Outros change nothing and return false.
     */
    public static Boolean RecalcularValoresItem(Indenizacao indenizacao, IndenizacaoItem item,
                                                double percIndenizacao, double quantidade, double valorIndenizacao, int numCasasDecimais,
                                                Holder<Double> percIndenizacaoRef, Holder<Double> quantidadeRef, Holder<Double> valorIndenizacaoRef,
                                                TipoRecalculoValores tipoRecalculoValores)
    {
        boolean recCalculo = false;
        valorIndenizacaoRef.value = valorIndenizacao;
        percIndenizacaoRef.value = percIndenizacao;
        quantidadeRef.value = quantidade;

        switch (tipoRecalculoValores)
        {
            case PrecoTabela:
                break;
            case PercIndenizacao:
                percIndenizacaoRef.value = percIndenizacao;
                valorIndenizacaoRef.value = item.getPrecoVenda() * percIndenizacaoRef.value;
                quantidadeRef.value = quantidade;
                recCalculo = true;
                break;
            case Quantidade:
                // A zero or unchanged quantity returns false, though quantidadeRef still holds the
                // input.
                if (quantidade != item.getQuantidade() && quantidade != 0)
                {
                    quantidadeRef.value = quantidade;
                    recCalculo = true;
                }
                break;
            case ValorIndenizacao:
                valorIndenizacaoRef.value = valorIndenizacao;
                // The decimal count in use is written to shared preferences before the percent is
                // derived.
                Preferencias prefDecimais = new Preferencias(App.getAppContext(),"NUM_CASA_DECIMAL");
                prefDecimais.add("NUM_CASA_DECIMAL",numCasasDecimais);
                prefDecimais.commit();
                percIndenizacaoRef.value = norvavan.android.Data.Utilities.Math.round(valorIndenizacaoRef.value / item.getPrecoVenda(), numCasasDecimais, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
                recCalculo = true;
                break;
        }
        return recCalculo;
    }

    public void Dispose()
    {
        if(oIndenizacoesDAL != null)
        {
            oIndenizacoesDAL.Dispose();
        }
    }

    /**
     * The number comes from the DAL and the date is today's date. The order-level limit is read
     * from the ERP setting CON_PERMAXINDENIZPEDIDO, defaulting to 0; with 0, CalcularAlertas flags
     * any positive total.
     */
    public Indenizacao NovaIndenizacao(Pedido pedido, String tipoIndenizacao)
    {
        Indenizacao indenizacao = new Indenizacao();
        indenizacao.setNumIndenizacao(oIndenizacoesDAL.ObterNumeroIndenizacao());
        indenizacao.setData(new LocalDate().toDate());
        indenizacao.setTipoIndenizacao(tipoIndenizacao);

        CarregarDados(pedido, indenizacao);
        indenizacao.setPercentualMaxIndenizacaoPedido(Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_PERMAXINDENIZPEDIDO", 0d));

        return indenizacao;
    }

    /**
     * Copies client, representative, ERP order number and available branches from the order, then
     * refreshes each item's maximum percent from the DAL. Items whose product now allows 0 percent
     * are dropped. When the maximum changed, the value is reset to price times the new maximum
     * (price 20, maximum 0.1 gives 2).
     */
    public final void CarregarDados(Pedido pedido, Indenizacao indenizacao)
    {
        indenizacao.setCliente(pedido.getCliente());
        indenizacao.setRepresentante(pedido.getRepresentante());
        indenizacao.setNumPedido(pedido.getNumPedidoERP());
        indenizacao.setFiliaisDisponiveis(pedido.getFiliaisDisponiveis());
        for (Iterator<IndenizacaoItem> itItens = indenizacao.getItens().iterator(); itItens.hasNext(); )
        {
            IndenizacaoItem indenizacaoItem = itItens.next();
            double percIndenizacao = oIndenizacoesDAL.getPercMaximoIndenizacaoProduto(indenizacaoItem.getCodigo());
            if (percIndenizacao == 0)
            {
                // Removal goes through the iterator so the loop can keep walking the same list.
                itItens.remove();
            }
            else
            {
                if (percIndenizacao != indenizacaoItem.getPercentualMaximoIndenizacao())
                {
                    indenizacaoItem.setPercentualMaximoIndenizacao(percIndenizacao);
                    indenizacaoItem.setValorIndenizacao(indenizacaoItem.getPrecoVenda() * percIndenizacao);
                }
            }
        }
    }

    /**
     * Returns the item for codProduto in display units. If the indenization already holds it, the
     * first match is taken through IndenizacaoItem.Copy, marked as previously inserted and
     * converted from per-unit to per-package values. Otherwise it is loaded from the DAL using the
     * order's branch, region, representative and payment term index, with flag passed through.
     */
    public IndenizacaoItem CarregarItemIndenizacao(Indenizacao indenizacao, Pedido pedido, int codProduto,int flag)
    {
        IndenizacaoItem indenizacaoItem = null;
        for (IndenizacaoItem indenizacaoItem1 : indenizacao.getItens())
        {
            indenizacaoItem = indenizacaoItem1;
            if (indenizacaoItem1.getCodigo() == codProduto)
            {
                break;
            }
            // Resetting here leaves the variable null when no item matches.
            indenizacaoItem = null;
        }

        if (indenizacaoItem != null)
        {
            indenizacaoItem = IndenizacaoItem.Copy(indenizacaoItem);
        }

        if (indenizacaoItem == null)
        {
            indenizacaoItem = oIndenizacoesDAL.carregarItem(pedido.getNumPedidoERP(), codProduto,
                    pedido.getFilial().getCodigo(), pedido.getNumRegiao(), pedido.getRepresentante().getCodigo(), pedido.getPlanoPagamento().getIndicePrazo(),flag);
        }
        else
        {
            indenizacaoItem.setPreviamenteInserido(true);
            // Stored values are per unit. With QtUnit 12, quantity 24 becomes 2 and unit price 1.5
            // becomes 18. AdicionarItem applies the exact inverse.
            indenizacaoItem.setQuantidade(indenizacaoItem.getQuantidade() / indenizacaoItem.getQtUnit());
            indenizacaoItem.setPrecoVenda(indenizacaoItem.getPrecoVenda() * indenizacaoItem.getQtUnit());
            indenizacaoItem.setValorIndenizacao(indenizacaoItem.getValorIndenizacao() * indenizacaoItem.getQtUnit());
        }
        return indenizacaoItem;
    }

    /**
     * Validation uses a separate instance that is disposed even when validation throws. It runs on
     * the display-unit values before they are converted to per-unit values and stored.
     */
    public void AdicionarItem(Indenizacao indenizacao, Pedido pedido, IndenizacaoItem indenizacaoItem)  throws BLLGeneralException
    {
        Indenizacoes oItensIndenizacoes = new Indenizacoes();
        try
        {
            oItensIndenizacoes.ValidarItem(pedido, indenizacaoItem);
        }
        finally
        {
            oItensIndenizacoes.Dispose();
        }

        // Inverse of the conversion in CarregarItemIndenizacao. With QtUnit 12, quantity 2 becomes
        // 24 and price 18 becomes 1.5.
        indenizacaoItem.setQuantidade(indenizacaoItem.getQuantidade() * indenizacaoItem.getQtUnit());
        indenizacaoItem.setPrecoVenda(indenizacaoItem.getPrecoVenda() / indenizacaoItem.getQtUnit());
        indenizacaoItem.setValorIndenizacao(indenizacaoItem.getValorIndenizacao() / indenizacaoItem.getQtUnit());

        oIndenizacoesDAL.AdicionarItem(indenizacao, indenizacaoItem);
        CalcularTotalizadores(indenizacao);
        CalcularAlertas(indenizacao, pedido);
    }


    /**
     * The percent must be above 0 and at most 100. After both are rounded to the order's sale
     * decimals, it may not exceed the item's maximum. The quantity must be positive and no larger
     * than the quantity on the order. The first failed rule throws.
     */
    public final void ValidarItem(Pedido pedido, IndenizacaoItem indenizacaoItem) throws OrderGeneralException
    {
        int numCasasDecimaisVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();

        if (indenizacaoItem.getPercentualIndenizacao() <= 0 || indenizacaoItem.getPercentualIndenizacao() > 100)
        {
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrIndenizPercInvalido));
        }

        //Valida percentual
        if (norvavan.android.Data.Utilities.Math.round(indenizacaoItem.getPercentualIndenizacao(),
                numCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO) >
                    norvavan.android.Data.Utilities.Math.round(indenizacaoItem.getPercentualMaximoIndenizacao(),
                numCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO))

        {
            throw new OrderGeneralException(String.format(
                    App.getAppContext().getString(R.string.BLL_ErrIndenizPercMaiorQuePermitido),
                    indenizacaoItem.getPercentualMaximoIndenizacao() * 100));
        }

        //Valida quantidade
        if (indenizacaoItem.getQtPedido() < indenizacaoItem.getQuantidade())
        {
            throw new OrderGeneralException(String.format(
                    App.getAppContext().getString(R.string.BLL_ErrIndenizQuantidadeInvalidaPedido),
                    indenizacaoItem.getQtPedido()));
        }
        if (indenizacaoItem.getQuantidade() <= 0)
        {
            throw new OrderGeneralException(
                    App.getAppContext().getString(R.string.BLL_ErrIndenizQuantidadeInvalida));
        }
    }

    /**
     * Adds quantity times the value rounded to 3 places, skipping items with zero or negative
     * quantity; an empty list gives 0. Example: quantity 4 and value 0.1235 round to 0.124, adding
     * 0.496.
     */
    public final void CalcularTotalizadores(Indenizacao indenizacao)
    {
        double valor = 0;;
        synchronized(indenizacao)
        {
            for (IndenizacaoItem indenizacaoItem : indenizacao.getItens())
            {
                if (indenizacaoItem.getQuantidade() > 0)
                {
                    valor += indenizacaoItem.getQuantidade() *
                            norvavan.android.Data.Utilities.Math.round(indenizacaoItem.getValorIndenizacao(), 3, MidpointRounding.AWAY_FROM_ZERO);
                }
            }
            indenizacao.setValorTotal(valor);
        }
    }

    /**
     * Rebuilds alerts from scratch, so it must run after CalcularTotalizadores. It adds error
     * alert 1 when the rounded total exceeds the order total times the maximum percent over 100.
     * Example: an order of 1000 with a 5 percent maximum gives a limit of 50, so a total of 50.001
     * raises it.
     */
    public final void CalcularAlertas(Indenizacao indenizacao, Pedido pedido)
    {
        synchronized (indenizacao)
        {
            indenizacao.getAlertas().clear();
            if (norvavan.android.Data.Utilities.Math.round(indenizacao.getValorTotal(), 3, MidpointRounding.AWAY_FROM_ZERO)
                    >
                    norvavan.android.Data.Utilities.Math.round(pedido.getValorTotal()
                                                                        * indenizacao.getPercentualMaxIndenizacaoPedido()/100,
                            3, MidpointRounding.AWAY_FROM_ZERO))
            {
                indenizacao.getAlertas().add(indenizacao.new AlertasIndenizacao(
                        1,
                        String.format(App.getAppContext().getString(R.string.BLL_INDENIZVAL_ALERTA01),
                        indenizacao.getPercentualMaxIndenizacaoPedido()),
                        Indenizacao.AlertasIndenizacaoTipos.Erro));
            }
        }
    }

    /**
     * Totals and then alerts are recomputed after removal, in the same order as AdicionarItem.
     */
    public void RemoverItem(Indenizacao indenizacao, Pedido pedido, IndenizacaoItem indenizacaoItem)
    {
        oIndenizacoesDAL.RemoverItem(indenizacao, indenizacaoItem);
        CalcularTotalizadores(indenizacao);
        CalcularAlertas(indenizacao, pedido);
    }

    /**
     * Fills order defaults needed before saving: it reloads the representative when it or its
     * account balance is missing, uses the app's order configuration when none is set, and sets
     * both freight fields to "C" when null.
     */
    public final void definirAtributosPedidoIndenizacao(Pedido pedido, Pedidos pedidos){
        if (pedido.getRepresentante() == null || pedido.getRepresentante().getSaldoCcRca() == null)
        {
            pedidos.DefinirRepresentantePedido(pedido, null);
        }
        if (pedido.getConfiguracoes() == null)
        {
            pedido.setConfiguracoes(App.getConfiguracoesPedido());
        }
        if (pedido.getFreteDespacho() == null)
        {
            pedido.setFreteDespacho("C");
        }
        if (pedido.getFreteRedespacho() == null)
        {
            pedido.setFreteRedespacho("C");
        }
    }

    /**
     * Validation runs first, so an empty indenization or one with an error alert never produces an
     * order. The source order is taken from history, or else loaded directly. It is then turned
     * into a pending indenization order with an unknown position, no products, and total and table
     * value equal to the indenization total.
     */
    public void SalvarIndenizacao(Indenizacao indenizacao) throws Exception
    {
        ValidarIndenizacao(indenizacao);
        Pedidos oPedidos = new Pedidos();
        Pedido novoPedido = oPedidos.carregarPedidoDoHistorico(indenizacao.getNumPedido(), null);
        if (novoPedido == null)
        {
            novoPedido = oPedidos.carregarPedido(indenizacao.getNumPedido(), false, 0);
        }
        definirAtributosPedidoIndenizacao(novoPedido, oPedidos);
        oPedidos.Dispose();

        novoPedido.setIndenizacao(indenizacao);
        StatusEnvio statusEnvio = new StatusEnvio();
        statusEnvio.setValor(StatusEnvioEnum.Pendente);
        novoPedido.setStatus(statusEnvio);
        PosicaoPedido posicaoPedido = new PosicaoPedido();
        posicaoPedido.setValor(PosicaoPedidoEnum.Desconhecido);
        novoPedido.setPosicao(posicaoPedido);
        // A fresh Pedidos instance is used for saving because the previous one was already
        // disposed.
        oPedidos = new Pedidos();
        novoPedido.setPedidoIndenizacao(true);
        novoPedido.setValorTotal(indenizacao.getValorTotal());
        novoPedido.setProdutos(new ArrayList<>());
        novoPedido.setListProdutoBase(new ArrayList<>());
        novoPedido.setNumIndenizacao(indenizacao.getNumIndenizacao());
        novoPedido.setValorTabela(indenizacao.getValorTotal());
        oPedidos.SalvarPedido(novoPedido);
        oPedidos.Dispose();
        // Clears the app-level reference to the order being indenized once the save has finished.
        App.setPedidoDaIndenizacao(null);
    }

    /**
     * Throws for an empty indenization, then throws on the first alert of type Erro, passing its
     * description into the message; other alert types pass.
     */
    public final void ValidarIndenizacao(Indenizacao indenizacao) throws GeneralValidationException
    {
        if (indenizacao.isEmpty())
        {
            throw new GeneralValidationException(
                    App.getAppContext().getString(R.string.BLL_ErrPedidoIndenizacaoVazia));
        }
        Iterator<Indenizacao.AlertasIndenizacao> iterator = indenizacao.getAlertas().iterator();
        Indenizacao.AlertasIndenizacao alerta;
        while(iterator.hasNext()){
            alerta = iterator.next();
            if (alerta.getTipo() == Indenizacao.AlertasIndenizacaoTipos.Erro)
            {
                throw new GeneralValidationException(
                        String.format(App.getAppContext().getString(R.string.BLL_ErrIndenizacaoIndenizacaoInvalido), alerta.getDescricao()));
            }
        }
    }

    /**
     * Uses the order's own indenization object and refreshes it in place, which can drop items
     * whose product no longer allows any indenization.
     */
    public Indenizacao CarregarIndenizacao(Pedido pedido) {
        Indenizacao oIndenizacao = pedido.getIndenizacao();
        CarregarDados(pedido, oIndenizacao);
        return oIndenizacao;
    }
}
