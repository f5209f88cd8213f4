package selratia.android.BLL;

import norvavan.android.Data.Utilities.Holder;
import norvavan.tributacao.Tributar;
import norvavan.tributacao.retornos.RetornoCMV;

import selratia.android.App;
import selratia.android.BLL.Tributacao.CalcularCMVProxy;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Exceptions.BLLGeneralException;

public class Produtos {

	/**
	 * Runs the CMV calculation, applies the Simples Nacional reduction for such customers, and
	 * copies the results onto the product.
	 */
	public final void CalcularCMV(Pedido pedido, Produto produto, boolean calculoSimplificado) {
		int decimaisVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();
		RetornoCMV retornoCMV = CalcularCMVProxy.calcularCMVProduto(pedido,
				produto,
				calculoSimplificado,
				produto.getImpostos() != null ? norvavan.android.Data.Utilities.Math.round(produto.getImpostos().getValorFecp(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO): 0 ,
				decimaisVenda);

		if (pedido.getCliente().getConfiguracoes().isSimplesNacional()) {
			if (pedido.getFilial().isUsaDescontoSimplesNacional()) {
				// For example, a stock financial cost of 50 with a 0.1 discount gives a reduction
				// of 5.
				produto.getImpostos().setValorReducaoCMVSimplesNacional(retornoCMV.getCustoFinanceiroEstoque() * produto.getTributacao().getSt().getPercDescontoSimplesNacional());
			} else {

				if(App.getConfiguracoesPedido().isAplicaReducaoCMVretorno())
					// caso a flag de configuração 'isAplicaReducaoCMVretorno' esteja ativa,
					// utilizar o percReducaoSimplesNacional (produtos) para multiplicar pelo custo financeiro do estoque
					produto.getImpostos().setValorReducaoCMVSimplesNacional(retornoCMV.getCustoFinanceiroEstoque() * (produto.getImpostos().getPercReducaoSimplesNacional() != null ? produto.getImpostos().getPercReducaoSimplesNacional() : 0));
				else
					produto.getImpostos().setValorReducaoCMVSimplesNacional(produto.getImpostos().getValorReducaoSimplesNacional());
				// These product costs are overwritten at the end from retornoCMV, which receives
				// the same reduction below.
				produto.setCustoFinanceiro(produto.getCustoFinanceiro() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
				
				// CustoReal recebe a mesma redução do CustoFinanceiro
				produto.setCustoReal(produto.getCustoReal() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
			}
			
			// Aplica a redução do Simples Nacional também sobre os custos retornados pelo cálculo de CMV
			retornoCMV.setValorCustoReal(retornoCMV.getValorCustoReal() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
			retornoCMV.setValorCustoFinanceiro(retornoCMV.getValorCustoFinanceiro() - (produto.getImpostos().getValorReducaoCMVSimplesNacional() != null ? produto.getImpostos().getValorReducaoCMVSimplesNacional() : 0));
		}

		produto.setPercFreteCmv(retornoCMV.getPorcentagemFreteCMV());
		produto.setCustoFinanceiroEstoque(retornoCMV.getCustoFinanceiroEstoque());
		produto.setPercImpostoFederal(retornoCMV.getPorcentagemImpostoFederal());
		produto.setPercDescontoCusto(retornoCMV.getPorcentagemDescontoCustoItem());
		produto.setCodigoIcmTab(retornoCMV.getCodigoICMTabItem());
		produto.setCustoReal(retornoCMV.getValorCustoReal());
		produto.setCustoFinanceiro(retornoCMV.getValorCustoFinanceiro());
		produto.setValorDescontoCustoCmv(retornoCMV.getValorDescontoCustoCMV());
	}

	public void CalcularDadosProduto(Pedido pedido, Produto produto, boolean atualizarParcela, boolean calculoSimplificado) throws BLLGeneralException {
		String filCodigoPedido = pedido.getFilial().getCodigo();
		boolean informarProfissional = Configuracoes.ObterConfiguracaoFilialBoolean(filCodigoPedido, "FIL_INFORMARPROFISSIONALVENDA", false);

		// Keeps the prices as informed before policies, taxes and rounding change them.
		produto.setPrecoVendaInformado(produto.getPrecoVenda());
		produto.setPrecoTabelaInformado(produto.getPrecoTabela());
		produto.setPrecoBaseInformado(produto.getPrecoBase());

		DescontoOuAcrescimoComercial politicaComercial = produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null ? produto.getPoliticasComerciais().getPoliticaDescontoComercial() : produto.getPoliticasComerciais().getPoliticaAcrescimoComercial();
		// The discount policy wins over the increase policy. Only a manual policy that alters the
		// table price changes it here: table 100 with 0.1 gives 90.
		if (politicaComercial != null && politicaComercial.isAlteraPrecoTabela() && !politicaComercial.isAplicacaoAutomatica())
			produto.setPrecoTabela(produto.getPrecoTabela() * (1 - politicaComercial.getPercentualDesconto()));

		// Sale type 11 with a negative quantity prices the item at its original financial cost,
		// unless the configuration keeps the sale price.
		if (pedido.getTipoVenda().getCodigo() == 11 && produto.getQuantidade() < 0 && !App.getConfiguracoesPedido().isUsatrocacomprecovenda()) {
			produto.setPrecoVenda(produto.getCustoFinanceiroOriginal());
			produto.setPrecoTabela(produto.getCustoFinanceiroOriginal());
		}

		CalcularImpostosProduto(pedido, produto);

		double percComissao;

		percComissao = CalcularPercentualComissaoProduto(pedido, produto);

		produto.setPercComissao(percComissao);
		// A full calculation runs commission and CMV a second time, so the commission is
		// recomputed from the product state the first CMV pass left behind.
		CalcularCMV(pedido, produto, calculoSimplificado);

		if (!calculoSimplificado) {
			percComissao = CalcularPercentualComissaoProduto(pedido, produto);
			produto.setPercComissao(percComissao);
			CalcularCMV(pedido, produto, calculoSimplificado);
		}

		if (informarProfissional) {
			Boolean considerarComissaoRCATipoVendaNFSaida = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "CON_COMISSAORCATIPOVENDA", false);
			Boolean considerarComissaoZeroProfissional = Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "FIL_CONSIDERARCOMISSAOZERO", false);

			if (pedido.getCodProfissionalVenda() != null)
				produto.setPercentualComissao2(CalcularComissaoProfissional(pedido.getFilial().getCodigo(), pedido.getPlanoPagamento().getTipoVenda(), considerarComissaoRCATipoVendaNFSaida, considerarComissaoZeroProfissional, produto.getCodigo(), pedido.getCodProfissionalVenda(), pedido.getCliente().getCodigo()) / 100.0);

			if (pedido.getCodProfissionalVenda2() != null)
				produto.setPercentualComissao3(CalcularComissaoProfissional(pedido.getFilial().getCodigo(), pedido.getPlanoPagamento().getTipoVenda(), considerarComissaoRCATipoVendaNFSaida, considerarComissaoZeroProfissional, produto.getCodigo(), pedido.getCodProfissionalVenda2(), pedido.getCliente().getCodigo()) / 100.0);

			if (pedido.getCodProfissionalVenda3() != null)
				produto.setPercentualComissao4(CalcularComissaoProfissional(pedido.getFilial().getCodigo(), pedido.getPlanoPagamento().getTipoVenda(), considerarComissaoRCATipoVendaNFSaida, considerarComissaoZeroProfissional, produto.getCodigo(), pedido.getCodProfissionalVenda3(), pedido.getCliente().getCodigo()) / 100.0);
		}

		// The base price is computed after commissions and CMV, and rounding is applied last.
		double precoBase = CalcularPrecoBaseParaSaldoRCA(pedido, produto);
		produto.setPrecoBase(precoBase);

		AplicarArredondamentoProduto(pedido, produto);
	}

	public int getCorLucratividade(String codigoFilial, double percLucratividade){
		selratia.android.DAL.Produtos dalProdutos = new selratia.android.DAL.Produtos();
		return dalProdutos.getCorLucratividade(codigoFilial, percLucratividade);
	}

	public final void calcularST(Produto produto, Pedido pedido, boolean isentoIPI, double valorBase, boolean usaPercDescontoIVAFonte) throws BLLGeneralException {
		int decimaisVenda = pedido.getConfiguracoes().getNumCasasDecimaisVenda();

		Holder<Double> baseST = new Holder<>(0.0), valorST = new Holder<>(0.0);

		// When this flag is off, nothing is calculated and the product's ST, IPI and FECP values
		// stay as they were.
		if (produto.isUtilizarPrecoVendaCalculoReducoes()) {
			double baseCalculoReducao = valorBase;
			// With the IVA fonte discount, the SUFRAMA, PIS and Cofins entry deductions are
			// subtracted in full. Otherwise they are scaled by the item discount: deductions of 10
			// with a 0.2 discount remove 8.
			if (usaPercDescontoIVAFonte)
				baseCalculoReducao = valorBase - (produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada());
			else
				baseCalculoReducao = valorBase - ((produto.getImpostos().getValorDescontoSUFRAMAEntrada() + produto.getImpostos().getDescontoReducaoPISEntrada() + produto.getImpostos().getDescontoReducaoCofinsEntrada()) * (1 - produto.getPercDesconto()));

			carregarDiferencaDeAliquotas(pedido, produto, baseCalculoReducao);

			// The exempt path passes 0 IPI and a base reduced by the rate difference. The
			// non-exempt path passes the current IPI and the unreduced base.
			if (Tributar.isIsentoIPI(ParametroFactory.construirParametroIsentoIPI(pedido, produto))) {
				if (!CalcularSTProxy.calcularSTProduto(produto, pedido, valorST, baseST, baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas(), 0, isentoIPI))
					throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");

				produto.getImpostos().setValorBaseST(baseST.value);
				produto.getImpostos().setValorST(valorST.value);
				CalcularFecp(produto, pedido, 0, baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas());
			} else {
				if (!CalcularSTProxy.calcularSTProduto(produto, pedido, valorST, baseST, baseCalculoReducao, produto.getImpostos().getValorIPISemArredondamento(), isentoIPI))
					throw new BLLGeneralException("Não foi possivel realizar o calculo de getSt()");

				produto.getImpostos().setValorBaseST(baseST.value);
				produto.getImpostos().setValorST(valorST.value);
				CalcularFecp(produto, pedido, produto.getImpostos().getValorIPISemArredondamento(), baseCalculoReducao);

				// IPI is recomputed only after ST and FECP, so those calls above use the IPI value
				// already on the product.
				produto.getImpostos().setValorIPISemArredondamento(CalcularIPIProduto(produto, pedido, baseCalculoReducao));
				double valorIPI = produto.getImpostos().getValorIPISemArredondamento();

				if (produto.isPrecoVendaComEmbalagem()) {
					// Rounds IPI per unit of the package and then scales back up. For example, IPI
					// 10 with factor 3, rounded to nearest at 2 decimals, gives 3.33 × 3 = 9.99.
					double fator = produto.getEmbalagemSelecionada().getFator();
					valorIPI = CalculoArredondamento(valorIPI / fator, decimaisVenda, pedido.getConfiguracoes().getTipoCalculoIPI()) * fator;
				}
				valorIPI = CalculoArredondamento(valorIPI, decimaisVenda, pedido.getConfiguracoes().getTipoCalculoIPI());

				produto.getImpostos().setValorIPI(valorIPI);
			}



			// For GNRE type "C" the ST value stays 0, but the base and FECP are still refreshed. A
			// failed calculation here is ignored rather than thrown.
			if ("C".equals(produto.getTributacao().getTipoCalculoGNRE())) {
				produto.getImpostos().setValorST(0.0);
				if (CalcularSTProxy.calcularSTProduto(produto, pedido, valorST, baseST, baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas(), produto.getImpostos().getValorIPISemArredondamento(), isentoIPI)) {
					produto.getImpostos().setValorBaseST(baseST.value);
					produto.getImpostos().setValorST(0.0);
					CalcularFecp(produto, pedido, produto.getImpostos().getValorIPISemArredondamento(), baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas());
				}
			}

			// Cálculo de Substituição Tributária por Fonte
			double valorSTPorFonte = CalcularSTProxy.calcularSTFonte(produto, pedido, baseST, baseCalculoReducao, produto.getImpostos().getValorIPI());
			// Rounds half away from zero, so 1.125 becomes 1.13 at 2 decimals.
			valorSTPorFonte = norvavan.android.Data.Utilities.Math.round(valorSTPorFonte, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

			produto.getImpostos().setValorSTFONTE(valorSTPorFonte);
			produto.getImpostos().setBaseictfonte(baseST.value);
			// && binds tighter than ||, so this reads (fonte ST and no ST calculation) or the
			// ZERAR_STFONTE_V28 setting. The rates are copied to the temp fields first so they can
			// still be saved after the value is zeroed.
			if (pedido.getCliente().getConfiguracoes().isFonteST() && !pedido.getCliente().getConfiguracoes().isCalculaST() || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ZERAR_STFONTE_V28", false)) {
				/* zerando porem salvando o valor do perc para gravar correto */
				produto.getTributacao().getSt().setAliquotaICMS1fonteTemp(produto.getTributacao().getSt().getAliquotaICMS1Fonte());
				produto.getTributacao().getSt().setAliquotaICMS2fonteTemp(produto.getTributacao().getSt().getAliquotaICMS2Fonte());
				produto.getTributacao().getSt().setPercIVAfonteTemp(produto.getTributacao().getSt().getPercIVAFonte());
				valorSTPorFonte = 0.0;
			}

			// ST por Fonte
			if (pedido.getCliente().getConfiguracoes().isFonteST() && pedido.getCliente().getConfiguracoes().isCalculaST()) {
				if (produto.getTributacao().getSt().isUtilizavalorstfonte()) {
					// Substitui o valor de ST calculado pelo valor ST por Fonte
					produto.getImpostos().setValorST(valorSTPorFonte);
					produto.getImpostos().setValorBaseST(baseST.value);
				}
			}

			// Diferença de ST (Valor da tabela) -  Seta o preço de var. da tabela quando não for zero
			if (valorSTPorFonte != 0) {
				if (valorSTPorFonte < 0)
					valorSTPorFonte = 0.0;

				produto.getImpostos().setValorST(valorSTPorFonte);
				produto.getImpostos().setValorBaseST(baseST.value);
				CalcularFecp(produto, pedido, produto.getImpostos().getValorIPISemArredondamento(), baseCalculoReducao - produto.getImpostos().getValorDiferencaAliquotas());

				if (produto.isPrecoVendaComEmbalagem()) {
					// Arredonda a base pelo valor de uma unidade da embalagem
					baseCalculoReducao = norvavan.android.Data.Utilities.Math.round(baseCalculoReducao / produto.getEmbalagemSelecionada().getFator(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * produto.getEmbalagemSelecionada().getFator();
				}

				// Se a tributação por fonte ainda não está ativa, os preços são recalculados aqui.
				if (!produto.getImpostos().isTributacaoFonteSTAtiva()) {
					produto.setPrecoVenda(norvavan.android.Data.Utilities.Math.round(baseCalculoReducao + valorSTPorFonte + produto.getImpostos().getValorIPI(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
					produto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(baseCalculoReducao + valorSTPorFonte + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
					produto.setPrecoBase(norvavan.android.Data.Utilities.Math.round(baseCalculoReducao + valorSTPorFonte + produto.getImpostos().getValorIPI() + produto.getImpostos().getValorFecp(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
				}

				produto.getImpostos().setValorST(valorSTPorFonte);
				produto.getImpostos().setTributacaoFonteSTAtiva(true);
				produto.setMostrarValorSemSt(!pedido.getConfiguracoes().isExibirStFontePrecoVenda());
			}
			else if (pedido.getFilial().getEndereco().getUf().equals("PI") && produto.getTributacao().getSt().getPercAcresICMSPFPI() != 0 && pedido.getCliente().isPessoaFisica()) {
				double acrescimoPFPI = CalculoArredondamento(baseCalculoReducao * produto.getTributacao().getSt().getPercAcresICMSPFPI(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), pedido.getConfiguracoes().getTipoCalculoST());
				produto.getImpostos().setValorST(acrescimoPFPI);
			}
		}
	}

	public final void carregarDiferencaDeAliquotas(Pedido pedido, Produto produto, double valorBaseParams) {
		boolean isentoDiferencaAliquotas = pedido.getCliente().getConfiguracoes().isIsentoDiferencaAliquotas();
		double percentualDiferencaAliquota = produto.getTributacao().getPercDiferencaAliquotas() != null ? produto.getTributacao().getPercDiferencaAliquotas() : 0;
		double valorDiferencaAliquotas = 0;
		double baseDiferencaAliquotas = valorBaseParams;

		// When the customer is exempt or the rate is null or zero, both base and value are stored
		// as 0.
		if (!isentoDiferencaAliquotas && percentualDiferencaAliquota != 0.0) {
			if (produto.getTributacao().getPercDiferencaAliquotas() != null)
				valorDiferencaAliquotas = produto.getTributacao().getPercDiferencaAliquotas();
			// Rounded to 6 decimals: rate 0.05 on base 200 gives 10.0.
			valorDiferencaAliquotas = norvavan.android.Data.Utilities.Math.round(valorDiferencaAliquotas * baseDiferencaAliquotas, 6, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
		} else
			baseDiferencaAliquotas = 0;

		produto.getImpostos().setBaseDiferencaAliquotas(baseDiferencaAliquotas);
		produto.getImpostos().setValorDiferencaAliquotas(valorDiferencaAliquotas);
	}
}
