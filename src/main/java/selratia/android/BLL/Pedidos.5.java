package selratia.android.BLL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Frete;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;

public class Pedidos
{
	public selratia.android.DAL.Pedidos oPedidosDAL;

	public final void validaBloqueioLimiteCredito(Pedido pPedido, boolean pBloquearPedido)
	{
		// Bonificação sales are blocked for lack of credit only when the configuration says
		// bonificação uses the credit limit.
		boolean bloquearPedidoClienteSemLimite = this.isBloquearPedidoClienteSemLimite(pPedido.getValorTotal(), pPedido.getCliente().getCredito().getDisponivel());

		if (bloquearPedidoClienteSemLimite && (!pPedido.getTipoVenda().isBonificacao() ||
				pPedido.getTipoVenda().isBonificacao() && pPedido.getConfiguracoes().isUsarBonificLimCredito()))
		{
			pPedido.getAlertasPedido().add(new AlertasPedido(1, App.getAppContext().getString(R.string.alerta_cliente_sem_limite_credito), AlertasPedidoTipos.Alerta));
			pPedido.setBloqueadoPorLimiteCredito(true);
		}
		else
		{
			// Reached also for a bonificação sale without limit when isUsarBonificLimCredito is
			// off; then the block is cleared even if pBloquearPedido is true.
			if (!bloquearPedidoClienteSemLimite && pBloquearPedido)
				pPedido.setBloqueadoPorLimiteCredito(true);
			else
				pPedido.setBloqueadoPorLimiteCredito(false);
		}
	}

    public int consultarQuantidadePedidosCliente(int pCodigoCliente, String pCodigoFilial)
    {
        try
        {
            return oPedidosDAL.consultarQuantidadePedidosCliente(pCodigoCliente, pCodigoFilial);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure reads as 0, the same as a client with no orders.
            return 0;
        }
    }

    public void calcularAlertasItem(Pedido pPedido, Produto pProduto)
    {
        Produtos oProdutosBLL = new Produtos();

        // Guarantee orders get no item alerts at all.
        if (pPedido.isPedidoGarantia())
        {
            return;
        }

        int numCasasDecimais = pPedido.getConfiguracoes().getNumCasasDecimaisVenda();

        // An existing sale authorization replaces the discount and acréscimo checks with an
        // informational alert.
        if (pProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)
        {
            // Alerts tagged with pProduto.hashCode() are the only ones removerAlertasItem can
            // remove; alerts 6 and 30 carry no product tag.
            pPedido.getAlertasItem().add(new AlertasPedido(5, String.format(
                    App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA05_1), pProduto.getCodigo(),
                    pProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()), AlertasPedidoTipos.Informacao, pProduto.hashCode()));
        }
        else
        {
            try
            {
                oProdutosBLL.ValidarPercentualDesconto(pPedido, pProduto, numCasasDecimais, true);
            }
            catch (Exception e)
            {
                // A discount rejection is only an Alerta when the processing mode or PowerPEG
                // allows it; otherwise it is an Erro.
                boolean isAlerta = false;

                if (pPedido.getConfiguracoes().getModoProcessamentoPedido() == 'T' &&
                        (pPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoTelemarketing() ||
                                App.getConfiguracoesPedido().isAceitaDescontoMaiorFlexivel()))
                    isAlerta = true;
                else if (pPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R' &&
                        pPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoBalcaoReserva())
                    isAlerta = true;
                else if (App.getConfiguracoesPedido().isPowerPEG())
                    isAlerta = true;

                pPedido.getAlertasItem().add(new AlertasPedido(5, String.format(
                        App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA05_2), pProduto.getCodigo()),
                        isAlerta ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro, pProduto.hashCode()));
            }

            try
            {
                oProdutosBLL.ValidarPercentualAcrescimo(pPedido, pProduto, numCasasDecimais);
            }
            catch (Exception ex)
            {
                pPedido.getAlertasItem().add(new AlertasPedido(6, String.format(
                        App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA05_3), pProduto.getCodigo()), AlertasPedidoTipos.Alerta));
            }
        }

        // Sale type 8 cannot exceed the available stock; this is raised as an Erro.
        if (pPedido.getTipoVenda().getCodigo() == 8 && pProduto.getQuantidade() > pProduto.getEstoqueDisponivel())
        {
            pPedido.getAlertasItem().add(new AlertasPedido(30, String.format(
                    App.getAppContext().getString(R.string.BLL_PEDTv8ESTITEM_ALERTA30), pProduto.getCodigo(), pProduto.getDescricao()),
                    AlertasPedidoTipos.Erro));
        }

        oProdutosBLL.Dispose();
    }

    public final void removerAlertasItem(Pedido pPedido, Produto pProduto)
    {
        Iterator<AlertasPedido> iterator = pPedido.getAlertasItem().iterator();

        // Removal goes through the iterator so the list can change while it is walked.
        while (iterator.hasNext())
            if (iterator.next().getProduto() == pProduto.hashCode())
                iterator.remove();
    }

    public void CalcularFretePedido(Pedido pPedido)
    {
        // Starts from the stored value, so any branch that assigns nothing (no parameters, no
        // carrier, unknown type) keeps the current frete.
        double valorFrete = pPedido.getValorFrete();

        if (pPedido.getFreteDespacho().equals("C"))
        {
            // Only the first character of the filial's automatic freight type is used; an empty
            // string throws here.
            switch (pPedido.getFilial().getTipoFreteAuto().toCharArray()[0])
            {
                case 'F':
                    if(pPedido.getFrete() == null)
                    {
                        Fretes fretes = new Fretes();
                        pPedido.setFrete(fretes.ObterParametrosFrete(pPedido));
                        fretes.Dispose();

                        // Sem parâmetros de frete: mantém o valor atual
                        if(pPedido.getFrete() == null)
                            break;
                    }

                    Transportadora transportadora = null;

                    // The redespacho carrier takes precedence over the despacho carrier; a carrier
                    // counts only when it has a code.
                    if(pPedido.getTransportadoraRedespacho().getCodigo() != null)
                        transportadora = pPedido.getTransportadoraRedespacho();
                    else if(pPedido.getTransportadoraDespacho().getCodigo() != null)
                        transportadora = pPedido.getTransportadoraDespacho();

                    if(transportadora != null)
                    {
                        double valorTotalFreteNormal = pPedido.getValorTotal() * pPedido.getFrete().getPercFrete();
                        double calculoFreteExcedente = (pPedido.getPesoBruto() - transportadora.getGatilhoPesoExcedente()) * pPedido.getFrete().getValorFreteKgExcedente();

                        // Whichever is larger, percentage or excess weight. Example: total 1000
                        // with percFrete 0.05 gives 50; peso 120, gatilho 100 and 2 per kg gives
                        // 40; the base is 50. Below the gatilho the excess term is negative and
                        // the percentage wins.
                        double valorFreteBase = Math.max(calculoFreteExcedente, valorTotalFreteNormal);

                        double valorMinimo = pPedido.getFrete().getValorMinimo();

                        if(valorFreteBase < valorMinimo) {
                            valorFreteBase = valorMinimo;
                            // ICMS is applied only when the minimum replaced the computed base.
                            // Example: minimum 80 with aliq 0.12 gives 89.6.
                            if(transportadora.isIcmsSobreTaxaMinima())
                                valorFreteBase *= (1 + pPedido.getFrete().getAliqICMS());
                        }

                        // GRIS is never below 3. Example: total 1000 with percGRIS 0.002 gives 2,
                        // so 3 is charged.
                        valorFrete = valorFreteBase +
                                (Math.max(3, (pPedido.getValorTotal() * transportadora.getPercGRIS())) +
                                transportadora.getValorPedagio());
                    }

                    break;
                case 'T':
                    transportadora = null;

                    if(pPedido.getTransportadoraRedespacho().getCodigo() != null)
                        transportadora = pPedido.getTransportadoraRedespacho();
                    else if(pPedido.getTransportadoraDespacho().getCodigo() != null)
                        transportadora = pPedido.getTransportadoraDespacho();

                    if(transportadora != null)
                    {
                        double percentualGRIS = transportadora.getPercGRIS();
                        double valorGRIS = Math.max(3, pPedido.getValorTotal() * percentualGRIS);
                        double valorPedagio = transportadora.getValorPedagio();

                        double valorFreteValor = transportadora.getPercFreteValor();

                        valorFrete = (pPedido.getValorTotal() * valorFreteValor) + valorGRIS + valorPedagio;
                    }

                    break;
                case 'C':
                    // Client freight applies only when it is positive and the client's ceiling is
                    // 0 (no ceiling) or above that freight.
                    if (pPedido.getCliente().getValorFrete() > 0 && (pPedido.getCliente().getValorMaximoCobFrete() == 0 ||
                            (pPedido.getCliente().getValorMaximoCobFrete() != 0 && pPedido.getCliente().getValorMaximoCobFrete() > pPedido.getCliente().getValorFrete())))
                    {
                        // Reductions above the client's ceiling waive freight and clear the user
                        // value.
                        if (pPedido.getValorTotalReducoes() > pPedido.getCliente().getValorMaximoCobFrete())
                        {
                            pPedido.getFrete().setValorFreteUsuario(0.0);
                            valorFrete = 0;
                        }
                        else
                        {
                            valorFrete = pPedido.getCliente().getValorFrete();
                            Frete frete = new Frete();

                            if (pPedido.getFrete() == null)
                            {
                                pPedido.setFrete(new Frete());
                                pPedido.getFrete().setValorFreteUsuario(valorFrete);
                            }
                            else if (pPedido.getFrete() != null && pPedido.getValorTotalReducoes() < pPedido.getCliente().getValorMaximoCobFrete())
                            {
                                pPedido.getFrete().setValorFreteUsuario(valorFrete);
                            }
                        }
                    }

                    break;
                case 'R':
                    // Checks the order's region, but the rates come from the region of the
                    // client's praça.
                    if(pPedido.getRegiao().getValorFreteKg() == 0)
                    {
                        if(pPedido.getFilial().isLancarFretePesoAutomaticamente())
                            valorFrete = pPedido.getPesoBruto() * pPedido.getCliente().getPraca().getRegiao().getValorFreteKgVenda();
                        else
                            valorFrete = pPedido.getValorTotal() * pPedido.getCliente().getPraca().getRegiao().getPercFrete();
                    }
            }

            // Runs after the type-specific calculation, so forced client freight overrides it.
            if (pPedido.isForcarUtilizacaoFreteCliente() && (pPedido.getCliente().getValorFrete() > 0) && pPedido.getCliente().getFreteDespacho().equals("C"))
            {
                valorFrete = pPedido.getCliente().getValorFrete();
            }

            // Last rule wins: in mode 'R' the freight is always 0, even if forced.
            if (pPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R')
            {
                valorFrete = 0;
            }
        }
        else
        {
            // Without a user-entered value the stored frete is kept. Despacho 'G' or balcão with
            // abatement zeroes it.
            if ((pPedido.getFrete() != null) && (pPedido.getFrete().getValorFreteUsuario() != null))
            {
                if (pPedido.getFreteDespacho().equals("G") || ((pPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') && (pPedido.getConfiguracoes().isAbateFreteVendaBalcao())))
                {
                    valorFrete = 0;
                }
                else
                {
                    valorFrete = pPedido.getFrete().getValorFreteUsuario();
                }
            }
        }

        pPedido.setValorFrete(valorFrete);
        // Frete is added on top of the current totals, so calling this twice on the same totals
        // counts it twice. calcularTotalizadoresPedido reloads the totals from the DAL first so it
        // is added once.
        pPedido.setValorTotal(pPedido.getValorTotal() + valorFrete);
        pPedido.setValorTabela(pPedido.getValorTabela() + valorFrete);
    }

    public void calcularTotalizadoresPedido(Pedido pPedido)
    {
        boolean abaterImposto = pPedido.getConfiguracoes().isAbaterImpostoComissaoRCA();
        // The parameter defaults to "N", so PC is considered unless it is set to "S".
        boolean desconsideraPC = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "aguardando_pc_criar_parametro", "N").equals("S");

        oPedidosDAL.recarregarTotalizadoresPedido(pPedido, abaterImposto, desconsideraPC);

        // Runs after the totals are reloaded and before outras despesas are added, so
        // percentage-based freight is taken on the total without those expenses.
        CalcularFretePedido(pPedido);

        pPedido.setValorTabela(pPedido.getValorTabela() + pPedido.getValorOutrasDespesas());
        pPedido.setValorTotal(pPedido.getValorTotal() + pPedido.getValorOutrasDespesas());
        pPedido.setValorTotalBonificado(pPedido.getValorTotalBonificado() + pPedido.getValorOutrasDespesas());
        pPedido.setValorUltimaCompra(oPedidosDAL.obterValorUltimaCompra(pPedido.getCliente().getCodigo()));
    }

    public final void validarProdutosBonificaveisEmPedidoBroker(Pedido pPedido) throws OrderGeneralException
    {
        Produtos produtos = new Produtos();

        if (pPedido.isBroker() && pPedido.getTipoVenda().isBonificacao())
        {
            // Broker bonificação orders need at least one bonificável product in the filial.
            boolean isPossuiProdutoBonificavel = produtos.isExistemProdutosBonificaveisBroker(pPedido.getFilial().getCodigo());

            produtos.Dispose();

            if(!isPossuiProdutoBonificavel)
                throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrNenhumProdutoBonificavelBroker));
        }
    }

    public void carregarCobrancasDisponiveis(Pedido pPedido) throws OrderGeneralException
    {
        List<Cobranca> cobrancas;

        // The full list applies when the ERP allows changing the cobrança code (missing means
        // allowed) or for sale types 5 and 11. Otherwise only the client's own cobrança is
        // offered.
        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_PERMITEALTCODCOBVENDA", "S").equals("N") || (pPedido.getTipoVenda().getCodigo() == 5 || pPedido.getTipoVenda().getCodigo() == 11))
        {
            Cobrancas cobrancasBLL = new Cobrancas();
            double prazoMedioPedido = 0;

            if(pPedido != null)
            {
                double prazoMedioCliente = ((pPedido.getCliente() != null) && (pPedido.getCliente().getPlanoPagamento() != null) && (pPedido.getCliente().getPlanoPagamento() != null)) ? pPedido.getCliente().getPlanoPagamento().getPrazoMedio() : 0;
                // Payment term: the order's plan, else the client's plan, else 0.
                prazoMedioPedido = pPedido.getPlanoPagamento() != null ? pPedido.getPlanoPagamento().getPrazoMedio() : prazoMedioCliente;
            }

            cobrancas = pPedido != null ? cobrancasBLL.ListarCobrancas(pPedido, pPedido.getCliente().getCodigo(), pPedido.getFilial().getCodigo(), pPedido.getCliente().getCobranca().getNivelVenda(),
                    pPedido.getTipoVenda().getCodigo(), prazoMedioPedido, pPedido.isBroker(), pPedido.getCliente().getCobranca()) : null;
            cobrancasBLL.Dispose();
        }
        else
        {
            Cobrancas cobrancasBLL = new Cobrancas();
            Cobranca cobranca = cobrancasBLL.CarregarCobranca(pPedido.getFilial().getCodigo(), pPedido.getCliente().getCobranca().getCodigo());
            cobrancasBLL.Dispose();

            cobrancas = new ArrayList<Cobranca>();
            if (cobranca != null)
            {
                cobrancas.add(cobranca);
            }

        }

        if (pPedido != null)
        {
            // An empty list is an error, so cobrancasDisponiveis is never set empty.
            if (cobrancas.isEmpty())
            {
                throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrPedidoNenhumCodigoCobrancaDisponivel));
            }
            pPedido.setCobrancasDisponiveis(cobrancas);
        }
    }

    public void recarregarConfiguracoesFiliais(Pedido pPedido)
    {
        pPedido.getConfiguracoes().setValorMinimoVendaBoleto(Configuracoes.ObterConfiguracaoFilialDouble(pPedido.getFilial().getCodigo(), "VLMINVENDABKFILIAL", 0.0d));

        pPedido.getConfiguracoes().setAceitaDescontoMaiorFlexivel(Configuracoes.ObterConfiguracaoFilialBoolean(pPedido.getFilial().getCodigo(), "ACEITADESCTMKFV", false));

        // Percentual máximo de desconto: o da filial, ou o geral do ERP quando a filial não define
        double mPERMAXDESCVENDA_POR_FILIAL = Configuracoes.ObterConfiguracaoFilialDouble(pPedido.getFilial().getCodigo(), "PERMAXDESCVENDA", 0.0d) / 100;
        // Stored as a fraction: 15 becomes 0.15. A filial value of 0 falls back to the ERP value.
        double mPERMAXDESCVENDA = (mPERMAXDESCVENDA_POR_FILIAL != 0) ? mPERMAXDESCVENDA_POR_FILIAL :
                Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_PERMAXDESCVENDA", 0.0d) / 100;
        pPedido.getConfiguracoes().setPercMaximoDescontoMedio(mPERMAXDESCVENDA);

        pPedido.getConfiguracoes().setPermiteDescFlexSobAutomatico(Configuracoes.ObterConfiguracaoFilialBoolean(pPedido.getFilial().getCodigo(), "PERMITEDESCFLEXSOBAUTOMATICO", false));
        pPedido.getConfiguracoes().setPermiteAcresFlexSobAutomatico(Configuracoes.ObterConfiguracaoFilialBoolean(pPedido.getFilial().getCodigo(), "PERMITEACRESFLEXSOBAUTOMATICO", false));

    }

}
