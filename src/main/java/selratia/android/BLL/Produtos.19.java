package selratia.android.BLL;
import java.text.DecimalFormat;

import norvavan.android.Data.Utilities.Math.MidpointRounding;
import selratia.android.App;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.OrderDiscountAuthorizationException;
import selratia.android.Exceptions.OrderPriceException;
import selratia.android.R;

/**
 * Validates markup and discount of an order item against table, consumer-maximum, minimum and
 * fixed prices and commercial policies. A rejection is reported by throwing an exception that
 * carries the user message.
 */
public class Produtos {


	public DecimalFormat oDecimalFormat;

	/**
	 * pmin201 is set during discount validation and stays on the instance after the call.
	 */
	public boolean pmin201 = false;

	
	public final DecimalFormat getDecimalFormat() {
		if (oDecimalFormat == null) {
			// This builds a pattern with one zero per sale decimal, e.g. 2 decimals gives "0.00".
			// The format is built once and cached on the instance.
			String szFormat = new String(new char[App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda()]).replace("\0", "0");
			oDecimalFormat = new DecimalFormat("0." + szFormat);
		}
		return oDecimalFormat;
	}

	public final DecimalFormat getDecimalFormat(int numCasasDecimais) {
		if (oDecimalFormat == null) {
			String szFormat = new String(new char[numCasasDecimais]).replace("\0", "0");
			oDecimalFormat = new DecimalFormat("0." + szFormat);
		}
		return oDecimalFormat;
	}
	
	
	public void ValidarPercentualAcrescimo(Pedido oPedido, Produto produto, int NumCasasDecPreco) throws OrderPriceException {
		Boolean usaPrecoMaxConsumEFarias = oPedido.getConfiguracoes().isPrecoMaxConsum316Farias();
		
		boolean bPercAcrescimoFlexivelMax = false;
		Boolean bTemAcrescimoPrecoMax = (produto.getPrecoMaxConsum() > 0.00 && produto.IsUtilizaPrecomaxConsumidor());
		Boolean bPrecoVendaAbaixoMax = produto.getPrecoVenda() <= produto.getPrecoMaxConsum() ? true : false;
		
        bPercAcrescimoFlexivelMax = Validacoes.ValidarAcrescimo(produto.getPrecoTabela(), produto.getPrecoVenda(), produto.getPercAcrescimoFlexivelMax(), NumCasasDecPreco);
        
        // true means the markup check below runs.
        boolean wValidaAcrescimoBonificacao = true;
        
        // wValidaAcrescimoBonificacao turns false only for bonification-only orders without
        // ValidarPrecoVendaBonificacao. That skips the whole markup check.
        if (oPedido.getTipoVenda().isOnlyBonificacao())
        {
            if (oPedido.getTipoVenda().isOnlyBonificacao())    
            {
                if (oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao())
                {
                    wValidaAcrescimoBonificacao = true;
                }
                else
                {
                    wValidaAcrescimoBonificacao = false;
                }
            }
        }        

        //valida se o valor de venda é valido dentro do percentual
        if ((wValidaAcrescimoBonificacao) && (!bPercAcrescimoFlexivelMax || ((bTemAcrescimoPrecoMax && !bPrecoVendaAbaixoMax) || usaPrecoMaxConsumEFarias)) &&
                (!usaPrecoMaxConsumEFarias || (((!bTemAcrescimoPrecoMax || !bPrecoVendaAbaixoMax)) && ((bTemAcrescimoPrecoMax || !bPercAcrescimoFlexivelMax)))))
        {
            // Formatting uses the sale decimals, not the parameter passed in.
            int NumCasasDecPreco3 = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
            double PrecoMaximoTabela = norvavan.android.Data.Utilities.Math.round(CalcularPrecoMaximo(oPedido, produto), NumCasasDecPreco3, MidpointRounding.AWAY_FROM_ZERO);

            // Users with access 200/24, or with either registry flag hiding min/max prices, get
            // messages without prices or percentages.
            if (!App.getUsuario().CheckIfAccessIsGranted(200, 24) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarPrecMinMaxManPedido", false) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarDescMinMaxManPedido", false)) {
                // This is exact equality of doubles. The consumer-maximum message is chosen only
                // when the rounded maximum table price matches the product's consumer maximum
                // exactly. Otherwise the generic percentage message is used.
                if (bTemAcrescimoPrecoMax && (PrecoMaximoTabela == produto.getPrecoMaxConsum())) {
                    throw new OrderPriceException(
                            String.format(
                                    App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido3),
                                    getDecimalFormat(NumCasasDecPreco3).format(produto.getPrecoVenda()),
                                    getDecimalFormat(NumCasasDecPreco3).format(produto.getPrecoMaxConsum())
                            )
                    );
                } else {
                    // Percentages are stored as fractions and shown times 100, e.g. 0.05 is shown
                    // as 5.
                    throw new OrderPriceException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido1), Math.abs(produto.getPercAcrescimoFlexivelMax() * 100), Math.abs(produto.getPercDesconto() * 100), getDecimalFormat(oPedido.getConfiguracoes().getNumCasasDecimaisVenda()).format(PrecoMaximoTabela)));
                }
            } else {
                if (bTemAcrescimoPrecoMax && (PrecoMaximoTabela == produto.getPrecoMaxConsum()) && produto.IsUtilizaPrecomaxConsumidor())
                    throw new OrderPriceException(App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido4));
                else
                    throw new OrderPriceException(App.getAppContext().getString(R.string.BLL_ErrProdutoAcrescimoAcimaPermitido2));
            }
        }
	}
	
	public void ValidarPercentualDesconto(Pedido oPedido, Produto produto, int NumCasasDecPreco, boolean AlteracaoManual) throws OrderPriceException {
		// While a price authorization request is pending, no discount rule is checked.
		if (produto.isSolicitandoAutorizacaoPreco())
			return;
		
		// Informed prices take precedence over the computed ones whenever they are non-null.
		double PrecoTabelaUtilizar = produto.getPrecoTabelaInformado() != null? 
								produto.getPrecoTabelaInformado() :
								produto.getPrecoTabela();
								
		double PrecoVendaUtilizar = produto.getPrecoVendaInformado() != null? 
								    produto.getPrecoVendaInformado() :
								    produto.getPrecoVenda();								
		
		double ImpOcultos = getValorImpostosOcultos(produto);

		double PrecoBase;
		
		boolean ValidarDesconto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_DESC_PRECOSEMIMPOSTO", false);
		
		Boolean bMostraPrecoVdaSemST = false;
		if (((produto.getTributacao().getSt().isMostrarPrecoVendaSemST()) &&
                (produto.getTributacao().getTipoCalculoGNRE().equals("P"))) ||
                (produto.getImpostos().isTributacaoFonteSTAtiva()))
        {
            bMostraPrecoVdaSemST = true;
        }

		if (App.getConfiguracoesPedido().isAceitaDescontoMaiorFlexivel() || !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAPRECOTABELA_CALC_PERDESC", "N").equals("S") || bMostraPrecoVdaSemST)
        {
            if (ImpOcultos != 0)
            {
                // This uses the computed table price, not the informed one, minus ST, IPI and
                // FECP. It only applies when hidden taxes are non-zero.
                PrecoBase = produto.getPrecoTabela() - produto.getImpostos().getValorST() - produto.getImpostos().getValorIPI() - produto.getImpostos().getValorFecp();
            }
            else
            {
                PrecoBase = PrecoTabelaUtilizar;
            }
        }
        else
        {
            if (bMostraPrecoVdaSemST == false && ValidarDesconto == true && ImpOcultos != 0)
                PrecoBase = produto.getPrecoSemImpostos();
            else
                PrecoBase = PrecoTabelaUtilizar;
        }
		
		
		// Both sides of every comparison below use the same rounding. Example with 2 decimals:
		// 10.125 becomes 10.13 (midpoint goes away from zero).
		PrecoVendaUtilizar = norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);

        // Hidden taxes are rounded before subtracting. Example: 50.00 - round(4.125) = 50.00 -
        // 4.13 = 45.87.
        double PrecoVendaSemImpOcultos = norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar - norvavan.android.Data.Utilities.Math.round(ImpOcultos, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);

        // preço base com o desconto flexível máximo aplicado
        double iPrecoAlternativo = norvavan.android.Data.Utilities.Math.round(PrecoBase * (1.0 - produto.getPercDescontoFlexivelMax()), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);

        //se a variavel ValidarPoliticasDescCliBloq da filial estiver definida para 'S', o desconto informado
        //para cliente bloqueado não é aceito
        boolean buscarPolieticaDoCliente = Configuracoes.ObterConfiguracaoFilialString(oPedido.getFilial().getCodigo(), "VALIDARPOLITICASDESCCLIBLOQ", "N").equals("S");

        //IGNORA_PARAMETRO_2618 desativa a validação de cliente bloqueado
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORA_PARAMETRO_2618", false)) {
        	buscarPolieticaDoCliente = false;
        }
        
        // A zero informed discount is never treated as a blocked-client violation.
        boolean clienteBloqueado = produto.getPercDescontoInformado() != 0 && buscarPolieticaDoCliente && (oPedido.getCliente().isBloqueado());

        //Validação normal do desconto digitado pelo usuário.
        if (!produto.isUtilizandoDescontoSimulador())
        {
            // Operator grouping matters here. A campaign discount whose type is not "F", or a
            // progressive campaign, reaches the accepted branch on its own. It skips the
            // flexible-limit, blocked-client, minimum-price and fixed-price checks that are
            // chained with && inside the first parentheses.
            if ((Validacoes.ValidarDesconto(PrecoTabelaUtilizar, PrecoVendaUtilizar, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco) &&                    
                    (clienteBloqueado == false) && 
                    !(produto.getPrecoVenda() <= 0) && !validarPrecoMinimoProduto(produto, NumCasasDecPreco, PrecoVendaSemImpOcultos)
                    && (produto.getPoliticasComerciais().getPoliticaPrecoFixo() == null && !produto.isPrecoFixo()) &&
                    //Validação dos descontos parametrizados
                    (produto.getPoliticasComerciais().getPoliticaDescontoComercial() == null || (produto.getPoliticasComerciais().getPoliticaDescontoComercial().getVlrminimo() == null || !(produto.getPoliticasComerciais().getPoliticaDescontoComercial().getVlrminimo() > 0))))
                    || (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && !("F").equals(produto.getTipoDesconto()))
                    || produto.isCampanhaDescontoProgressivo())
            {
                // The current-account limit only applies to manual (AlteracaoManual false path)
                // non-campaign discounts above zero, when the order setting, the RCA flag and
                // CON_USACREDRCA of branch "99" all agree. CON_USACREDRCA defaults to true.
                String wValidarCCAprovPedido = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VALIDAR_CC_APROV_PEDIDO", "N");

                if (wValidarCCAprovPedido.equals("S")
                        && Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)
                        && oPedido.getRepresentante().isUsaDebitoCreditoRCA()
                        && produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null
                        && !produto.isCampanhaDescontoProgressivo()
                        && AlteracaoManual == false && produto.getPercDesconto() > 0) {
                    //bloqueia pedido, caso o valor do crédito + o desconto digitado manualmente pelo usuário seja maior
                    //que o crédito disponível para RCA.
                    double valorSaldo = oPedido.getRepresentante().getSaldoCcRca() - (oPedido.getValorSaldoCC() * -1);
                    // Example: valorSaldo = 100 - (-30 * -1) = 70. A table price of 20.00, a 0.05
                    // discount and quantity 10 give valorDesconto 10.00, so saldo is 60 and
                    // nothing is thrown. Only a negative saldo blocks.
                    double valorDesconto = norvavan.android.Data.Utilities.Math.round((produto.getPrecoTabela() * produto.getPercDesconto()) * produto.getQuantidade(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO);
                    double saldo = valorSaldo - valorDesconto;
                    String msg = String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoContaCorrenteAcimaPermitido),
                            getDecimalFormat(NumCasasDecPreco).format(valorSaldo),
                            Math.abs(valorDesconto),
                            getDecimalFormat(NumCasasDecPreco).format(saldo));

                    if (saldo < 0) {
                        throw new OrderDiscountAuthorizationException(msg +
                                "\n\nDeseja solicitar autorização de desconto para esse produto?");
                    }
                }
            }
            else
            {
                boolean descontoAutorizado = produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null && Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado(), NumCasasDecPreco);

                boolean descontoAcimaPrecoMinimo = produto.getPrecoMinimo() != null
                        && ((!oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoMinimo())
                            || (oPedido.getTipoVenda().isBonificacao() && oPedido.getConfiguracoes().isValidarPrecoVendaBonificacao()))
                        && PrecoVendaUtilizar > produto.getPrecoMinimo()
                        && Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco);

                boolean validarMaxDescMaiorFlexível = Validacoes.ValidarDesconto561(PrecoBase, PrecoVendaSemImpOcultos, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco);

                boolean aceitaDescontoMaiorFlexivel = oPedido.getConfiguracoes().isAceitaDescontoMaiorFlexivel();

                boolean aceitar_desc_acima_permitido2551 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "DESCONTO_ACIMA_PERMITIDO_2551", false);

                boolean PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido = ((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'T') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoTelemarketing()))
                        || ((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoBalcaoReserva()));

                boolean validaPrecoMinimooPedido = oPedido.getConfiguracoes().isValidarPrecoMinimo();

                boolean validarPrecoMinimo = false;

                // A sale below the minimum price cancels the telemarketing/balcão and
                // above-flexible allowances, so only the other rules can accept it.
                if ((produto.getPrecoMinimo() != null && (validaPrecoMinimooPedido && PrecoVendaUtilizar < produto.getPrecoMinimo()))) {
                    validarPrecoMinimo = true;
                    PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido = false;
                    aceitaDescontoMaiorFlexivel = false;
                }

                // Valida Preço Fixo
                boolean validarDescontoPrecoFixo = false;
                if (produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null || produto.isPrecoFixo() || produto.isPrecoFixoCestaBasica())
                {
                    double precoMinimoReajustado = CalcularPrecoMinimo(oPedido, produto);

                    validarDescontoPrecoFixo = aceitaDescontoPrecoFixo(oPedido, produto, NumCasasDecPreco, PrecoBase, PrecoVendaSemImpOcultos, norvavan.android.Data.Utilities.Math.round(precoMinimoReajustado, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO), norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar, NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO), aceitaDescontoMaiorFlexivel);
                    // A failed fixed-price check likewise cancels both allowances.
                    if (validarDescontoPrecoFixo == false) {
                        PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido = false;
                        aceitaDescontoMaiorFlexivel = false;
                    }
                }

                // This must stay after the minimum-price and fixed-price overrides above. When
                // DESCONTO_ACIMA_PERMITIDO_2551 is off, aceitaDescontoMaiorFlexivel is replaced by
                // the telemarketing/balcão permission. Those overrides have already cleared that
                // permission, so their failures still carry through.
                if (aceitar_desc_acima_permitido2551 == false) {
                    aceitaDescontoMaiorFlexivel = PermiteEnviarProdutoVendaTelemarketingComDescontoAcimaPermitido;
                }

                //validação desconto de combos
                boolean permiteCombo = false;
                if (produto.getPoliticasComerciais().getComboContinuo() != null)
                    permiteCombo = Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, (produto.getPoliticasComerciais().getComboContinuo().getPercDesconto() / 100.0), NumCasasDecPreco);

                //desconto informado acima do permitido pela campanha de desconto
                if (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && ("F").equals(produto.getTipoDesconto())) {
                    if (produto.getPercDescontoInformado() > getPercPoliticaDesconto(produto))
                        throw new OrderPriceException("Desconto informado excede o permitido para a campanha de deconto a qual o produto está adicionado");
                }

                //desconto não atende a nenhuma das regras que o permitem
                if (clienteBloqueado || !(permiteCombo
                        || descontoAutorizado
                        || validarMaxDescMaiorFlexível
                        || descontoAcimaPrecoMinimo
                        || validarDescontoPrecoFixo
                        || aceitaDescontoMaiorFlexivel)
                        || produto.getPrecoVenda() <= 0) {

                    boolean Acesso = false;
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 34))
                        Acesso = true;

                    boolean Rel = false;
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 24))
                        Rel = true;

                    if ((!Rel) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarPrecMinMaxManPedido", false) && !Configuracoes.ObterConfiguracaoRegistroBoolean("OcultarDescMinMaxManPedido", false)) {
                        double iPercDesconto;
                        // When the minimum price is at or below the flexible-limit price, the
                        // minimum becomes the reported price. The percentage is then taken against
                        // the table price, e.g. table 100 and minimum 85 give 15.
                        if ((produto.getPrecoMinimo() != null) && (produto.getPrecoMinimo() != 0) && (produto.getPrecoMinimo() <= iPrecoAlternativo)) {
                            //Se o usuário não tiver acesso a Politica.PercDesconto (Preço mínimo máximo) subistitue pelo preço mínimo.
                            iPrecoAlternativo = CalcularPrecoMinimo(oPedido, produto);
                            pmin201 = oPedido.getConfiguracoes().isValidaprecominimo201() && validarPrecoMinimo;
                            iPercDesconto = (produto.getPrecoTabela() - iPrecoAlternativo) / produto.getPrecoTabela() * 100;
                        } else {
                            iPercDesconto = ((PrecoBase - iPrecoAlternativo) / PrecoBase * 100);
                            pmin201 = false;
                        }

                        double iPercDescontoMax = norvavan.android.Data.Utilities.Math.round(produto.getPercDesconto() * 100, 2, MidpointRounding.AWAY_FROM_ZERO);

                        // A positive flexible maximum overrides the derived percentage in the
                        // message, shown with 2 decimals.
                        if (produto.getPercDescontoFlexivelMax() > 0) {
                            iPercDesconto = norvavan.android.Data.Utilities.Math.round(produto.getPercDescontoFlexivelMax() * 100, 2, MidpointRounding.AWAY_FROM_ZERO);
                        }

                        StringBuilder sBuilder = new StringBuilder();

                        if (clienteBloqueado) {
                            sBuilder.append(App.getAppContext().getString(R.string.BLL_ErrPoliticaDescClienteBloqueado));
                        } else {
                            sBuilder.append(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoDescontoAcimaPermitido1),
                                    Math.abs(iPercDesconto),
                                    Math.abs(iPercDescontoMax),
                                    getDecimalFormat().format(norvavan.android.Data.Utilities.Math.round(iPrecoAlternativo, oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO))
                            ));
                        }

                        // An authorization is offered only to users with access 200/34, for
                        // non-blocked clients outside discount campaigns, when the net price is
                        // below the reported price and the rotina-201 minimum did not trigger.
                        if (Acesso && !clienteBloqueado && (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null)) {
                            if ((PrecoVendaSemImpOcultos < iPrecoAlternativo) && (!pmin201)) {
                                // For fixed-price products that the order does not accept
                                // discounts on, a configured block suppresses the authorization
                                // offer and raises a plain error.
                                if((!oPedido.getConfiguracoes().isAceitaDescontoPrecoFixo() &&
                                (produto.isPrecoFixo() || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) &&
                                        oPedido.getConfiguracoes().isBloquearSolicAutorDescPrecoFixo())) {
                                    throw new OrderPriceException(sBuilder.toString());
                                }
                                sBuilder.append("\nDeseja solicitar autorização de desconto para esse produto?");
                                throw new OrderDiscountAuthorizationException(sBuilder.toString());
                            }
                        }
                        // The rotina-201 minimum message is reached only when no authorization
                        // offer was thrown above.
                        if ((produto.getPrecoMinimo() != null) && (oPedido.getConfiguracoes().isValidaprecominimo201())) {
                            if (PrecoVendaSemImpOcultos < norvavan.android.Data.Utilities.Math.round(produto.getPrecoMinimo(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO)) {
                                throw new OrderPriceException("Preço de Venda abaixo do mínimo permitido.\nVerifique rotina 201!");
                            }
                        }
                        throw new OrderPriceException(sBuilder.toString());
                    } else {

                        StringBuilder sBuilder = new StringBuilder();

                        if (clienteBloqueado) {
                            sBuilder.append(App.getAppContext().getString(R.string.BLL_ErrPoliticaDescClienteBloqueado));
                        } else {
                            sBuilder.append(App.getAppContext().getString(R.string.BLL_ErrProdutoDescontoAcimaPermitido2));
                        }

                        if (Acesso && !clienteBloqueado && (produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null)) {
                            // pmin201 is not reassigned in this branch. It keeps the value left by
                            // the last call on this instance that went through the other branch.
                            if ((PrecoVendaSemImpOcultos < iPrecoAlternativo) && (!pmin201)) {
                                if((!oPedido.getConfiguracoes().isAceitaDescontoPrecoFixo() &&
                                        (produto.isPrecoFixo() || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) &&
                                        oPedido.getConfiguracoes().isBloquearSolicAutorDescPrecoFixo())) {
                                    throw new OrderPriceException(sBuilder.toString());
                                }
                                sBuilder.append("\nDeseja solicitar autorização de desconto para esse produto?");
                                throw new OrderDiscountAuthorizationException(sBuilder.toString());
                            }
                        }

                        throw new OrderPriceException(sBuilder.toString());

                    }
                } else {
                    // Acceptance clears any earlier pending-authorization state.
                    produto.setSolicitandoAutorizacaoPreco(false);
                    if (AlteracaoManual == true) {
                        // In telemarketing ('T') or balcão reserva ('R') modes that accept
                        // above-limit discounts, a manual change beyond the flexible maximum is
                        // still rejected, naming the product code.
                        if (Validacoes.ValidarDesconto(PrecoBase, PrecoVendaSemImpOcultos, produto.getPercDescontoFlexivelMax(), NumCasasDecPreco) == false) {
                            if (((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'T') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoTelemarketing())) ||
                                    ((oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R') && (oPedido.getConfiguracoes().isAceitaDescontoAcimaPermitidoBalcaoReserva()))) {
                                throw new OrderPriceException(String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoDescontoAcimaPermitidoProduto),
                                        produto.getCodigo()));
                            }
                        }
                    }

                    boolean validaPrecoFixo3082 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_PRECO_FIXO_PRECO_MINIMO_201", true);
                    boolean enfrentouPoliticaPrecoFixo = produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null || produto.isPrecoFixo();
                    //validação preco fixo e preco minimo 201
                    if ((produto.getPrecoMinimo() != null) && (oPedido.getConfiguracoes().isValidaprecominimo201())) {
                        if (PrecoVendaSemImpOcultos < norvavan.android.Data.Utilities.Math.round(produto.getPrecoMinimo(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO)) {
                            // VALIDA_PRECO_FIXO_PRECO_MINIMO_201 defaults to true, enforcing the
                            // minimum for fixed-price items as well. When false, only items
                            // without a fixed-price policy are checked.
                            if (validaPrecoFixo3082 || !enfrentouPoliticaPrecoFixo) {
                                throw new OrderPriceException(new StringBuilder().append("Preço de Venda abaixo do mínimo permitido.\n Verifique rotina 201!").toString());
                            }
                        }
                    }
                }
            }
		
        }
        
        // The campaign records the applied percentage whenever validation did not throw, including
        // for simulator discounts.
        if ((produto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) && (("F").equals(produto.getTipoDesconto())))
        {
        	produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().setPercDescontoAplicado(produto.getPercDesconto());
        }	      
	}
	
	/**
	 * This requires a non-null campaign discount and, when an interval percentage exists, a
	 * non-null discount type. The interval value is a whole percentage and is divided by 100. The
	 * campaign's own value is used as stored.
	 */
	public final double getPercPoliticaDesconto(Produto produto) {
		double perc = 0;
		if ((produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() != null) && (produto.getTipoDesconto().equals("F"))) { 
			perc = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicadoIntervalo() / 100.0;
		} else {
			perc = produto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
		}
		return perc;
	}	
	
	/**
	 * Returns true when the sale price is below the minimum price. A missing or non-positive
	 * minimum always returns false.
	 */
	public final boolean validarPrecoMinimoProduto(Produto produto, int NumCasasDecPreco, double PrecoVendaUtilizar) {
		boolean bPrecoMinimoMaiorQuePrecoDeVendaAplicado = false;
		
		boolean valida = false;
		
		int numCasasDecimaisPrecoMinimo = 0;
		String precoDouble = "";
		String str_PrecoDouble = "";
		int index_virgula1 = -1 ;
		
		if (!(produto.getPrecoMinimo() != null && (produto.getPrecoMinimo() > 0))) {
			return valida;
		}
		
		// Decimals are counted from Double.toString, with at least 2. For example, 12.5 gives 2
		// and 12.345 gives 3.
		precoDouble = Double.toString(produto.getPrecoMinimo());
		index_virgula1 = precoDouble.indexOf('.');
		
		// casas decimais do preço mínimo, no mínimo 2
		numCasasDecimaisPrecoMinimo = 2;
		if ((index_virgula1 != -1)) {
			str_PrecoDouble = precoDouble.substring(index_virgula1 + 1);
			numCasasDecimaisPrecoMinimo = str_PrecoDouble.length();
					
			if (numCasasDecimaisPrecoMinimo <= 2)
			{
				numCasasDecimaisPrecoMinimo = 2;
			}
		}				
		
		    if ((produto.getPrecoMinimo() != null) && (produto.getPrecoMinimo() > 0))
		    {
				 // The minimum is rounded to the order's price decimals and the sale price to the
				 // minimum's own decimals, so a minimum with more digits is compared at its full
				 // precision.
				 bPrecoMinimoMaiorQuePrecoDeVendaAplicado =  norvavan.android.Data.Utilities.Math.round(produto.getPrecoMinimo(), NumCasasDecPreco, MidpointRounding.AWAY_FROM_ZERO)  > norvavan.android.Data.Utilities.Math.round(PrecoVendaUtilizar, numCasasDecimaisPrecoMinimo, MidpointRounding.AWAY_FROM_ZERO);
				 
		        if (bPrecoMinimoMaiorQuePrecoDeVendaAplicado)
		            return true;
		    }
		    
		return valida;
	}
}
