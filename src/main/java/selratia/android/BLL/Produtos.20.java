package selratia.android.BLL;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.Utilities.Math;
import selratia.android.App;
import selratia.android.BLL.Tributacao.CalcularSTProxy;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.Entity.produto.HistoricoVendaProduto;
import selratia.android.Entity.produto.Search;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;

public class Produtos 
{
	public selratia.android.DAL.Produtos oProdutosDAL;

	public final double getvValorPrecoFixo(Pedido pedido, Produto oProduto, int casas)
	{
		double valorPrecoTabela;

		// A null ConsideraPrecoSemImposto falls back to the table price, as does a simple-discount
		// policy.
		if ((oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() != null)
				&& (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto() != null)
				&& !oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getConsideraPrecoSemImposto()
				&& !oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().isAplicaDescontoSimples()) {
			valorPrecoTabela = oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getValor();
		} else {
			valorPrecoTabela = oProduto.getPrecoTabela();
		}

		if (apresentarPrecoSemST(oProduto) || CalcularSTProxy.isIsentoST(pedido, oProduto)) {
			// ST is removed and the result rounded away from zero. The financial rate below
			// multiplies this rounded value without rounding again.
			valorPrecoTabela = Math.round(valorPrecoTabela - oProduto.getImpostos().getValorST_Tabela(), casas, Math.MidpointRounding.AWAY_FROM_ZERO);
		}

		if (pedido.getConfiguracoes().isUsarPercFinanceiroPrecoPromocional())
			valorPrecoTabela *= (1 + pedido.getPlanoPagamento().getPercTaxaFinanceira());

		return valorPrecoTabela;
	}

	public final double getValorImpostosOcultos(Produto oProduto)
	{
		double valorImpostosOcultos = 0;
		
		// When this setting is on, both ST and IPI are counted regardless of the product flags.
		// The result is 0 when no branch applies.
		boolean validarPrecovendaSemImpostoOcultoParaValidPercDesc = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_DESC_PRECOSEMIMPOSTO", false);

		/*SE tiver ST*/
		if (((oProduto.getTributacao().getSt().isMostrarPrecoVendaSemST() && oProduto.getTributacao().getTipoCalculoGNRE().equals("P"))) || oProduto.getImpostos().isTributacaoFonteSTAtiva() || validarPrecovendaSemImpostoOcultoParaValidPercDesc)
		{
			if (oProduto.isUtilizandoPrecoEmbalagem()) {
				// With packaging prices the tax is divided by the factor. For example, ST 6.00
				// with factor 12 adds 0.50.
				valorImpostosOcultos += (oProduto.getImpostos().getValorST()/ oProduto.getEmbalagemSelecionada().getFator());
			} else {
				valorImpostosOcultos += oProduto.getImpostos().getValorST();
			}
		}

		/*SE tiver IPI*/
		if (oProduto.getTributacao().getIpi().isMostrarPrecoVendaSemIPI() || validarPrecovendaSemImpostoOcultoParaValidPercDesc)
		{
			if (oProduto.isUtilizandoPrecoEmbalagem()) {
				valorImpostosOcultos += (oProduto.getImpostos().getValorIPI() / oProduto.getEmbalagemSelecionada().getFator());
			} else {
				valorImpostosOcultos += oProduto.getImpostos().getValorIPI();
			}
		}

		return valorImpostosOcultos;
	}

	public Boolean aceitaDescontoPrecoFixo(Pedido pedido, Produto oProduto, int casas, double percDescontoValidacao, double percDescontoRca, double percDescontoCustoFixo, double vValorPrecoFixo, boolean ignorarValidarDescontoAoVender)
	{
		// && binds tighter than ||. The first comparison alone accepts; otherwise a fixed-price
		// condition, a passing or ignored discount check, and the representative flag must all
		// hold.
		return vValorPrecoFixo >= percDescontoCustoFixo
				|| ((pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo())
				|| oProduto.isPrecoFixo() || oProduto.isPrecoFixoCestaBasica())
				&& (Validacoes.ValidarDesconto(percDescontoValidacao, percDescontoRca, oProduto.getPercDescontoFlexivelMax(), casas) || ignorarValidarDescontoAoVender)
				&& App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo();

	}

	public double CalcularPrecoMinimo(Pedido pedido, Produto oProduto) // Maximo Desconto
	{
		boolean aplicarPrecoMinimo = false;
		double precoMinimo = 0.0;

		if ((oProduto.getPrecoMinimo() != null) && ((!pedido.getTipoVenda().isBonificacao() && pedido.getConfiguracoes().isValidarPrecoMinimo()) || (pedido.getTipoVenda().isBonificacao() && pedido.getConfiguracoes().isValidarPrecoVendaBonificacao() && pedido.getConfiguracoes().isValidarPrecoMinimo())))
		{
			aplicarPrecoMinimo = true;
			precoMinimo = oProduto.getPrecoMinimo();
		} else {
			precoMinimo = Double.MAX_VALUE;
		}

		final int length = 5;
		double valores[] = new double[length];
		double percentualDesconto[] = new double[length];

		boolean preco_MIN_MAX_TABELA_SEM_IMPOSTO = pedido.getConfiguracoes().isPRECO_MIN_MAX_TABELA_SEM_IMPOSTO();

		valores[0] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este
		percentualDesconto[0] = Double.MAX_VALUE;
		if (oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)
		{
			// The factor is rounded to six extra places and the product to the sale decimals,
			// HALF_UP. For example, 10.00 with 0.125 gives 8.75.
			if (oProduto.getPrecoTabelaInformado() != null)
				valores[0] = new BigDecimal(oProduto.getPrecoTabelaInformado()).multiply(new BigDecimal(1 - oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado()).setScale((pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 6), BigDecimal.ROUND_HALF_UP)).setScale(pedido.getConfiguracoes().getNumCasasDecimaisVenda(), BigDecimal.ROUND_HALF_UP).doubleValue();
			else
				valores[0] = new BigDecimal(oProduto.getPrecoTabela()).multiply(new BigDecimal(1 - oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado()).setScale((pedido.getConfiguracoes().getNumCasasDecimaisVenda() + 6), BigDecimal.ROUND_HALF_UP)).setScale(pedido.getConfiguracoes().getNumCasasDecimaisVenda(), BigDecimal.ROUND_HALF_UP).doubleValue();
			percentualDesconto[0] = oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getPercDescontoAutorizado();
		}

		valores[1] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este
		percentualDesconto[1] = Double.MAX_VALUE;

		if (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() != null || oProduto.isPrecoFixo())
		{
			double preco_fixo;
			if (oProduto.isPrecoVendaComEmbalagem())
					preco_fixo = oProduto.getPrecoTabela()/ oProduto.getEmbalagemSelecionada().getFator();
			else
					preco_fixo = oProduto.getPrecoTabela();

			if (pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo()) {
				if ((pedido.getConfiguracoes().isAceitaDescontoPrecoFixo() && App.getRepresentante().isAceitaDescontoAcrescimoPrecoFixo()))
				{
					// The per-unit price is rounded before it is multiplied back by the factor.
					// For example, table 10.00 with factor 3 gives 3.3333; a 10% discount rounds
					// to 3.00, and times 3 gives 9.00.
					valores[1] = new BigDecimal(preco_fixo).multiply(new BigDecimal(1 - oProduto.getPercDescontoFlexivelMax())).setScale(pedido.getConfiguracoes().getNumCasasDecimaisVenda(), BigDecimal.ROUND_HALF_UP).doubleValue() * oProduto.getEmbalagemSelecionada().getFator();
					percentualDesconto[1] = oProduto.getPercDescontoFlexivelMax();
				}
			}
			else
			{
				// A zero percent here makes percentualDesconto[0] zero after sorting, unless
				// another percentage is negative. Then the tax recalculation below applies no
				// discount.
				valores[1] = preco_fixo * oProduto.getEmbalagemSelecionada().getFator();
				percentualDesconto[1] = 0;
			}
		}

		if (preco_MIN_MAX_TABELA_SEM_IMPOSTO && oProduto.isMostrarValorSemSt())
			valores[2] = Math.round(Math.aplicaPercentualDesconto(oProduto.getPrecoTabelaSemImpostos(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), oProduto.getPercDescontoFlexivelMax()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);
		else
			valores[2] = Math.round(Math.aplicaPercentualDesconto(((oProduto.getPrecoTabelaInformado() != null) ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), oProduto.getPercDescontoFlexivelMax()), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);

		// With no flexible discount allowed and no fixed-price policy, the stored minimum price
		// replaces the discounted table price.
		if (oProduto.getPrecoMinimo() != null && oProduto.getPercDescontoFlexivelMax() == 0 && pedido.getConfiguracoes().isValidarPrecoMinimo() && (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() == null))
		{
			valores[2] = oProduto.getPrecoMinimo();
		}
		percentualDesconto[2] = oProduto.getPercDescontoFlexivelMax();

		valores[3] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este
		percentualDesconto[3] = Double.MAX_VALUE; // Preco de minimo nao deve ser aplicado percentual de desconto sobre este

		valores[4] = Double.MAX_VALUE;
		percentualDesconto[4] = Double.MAX_VALUE;

		if (oProduto.getPoliticasComerciais().getComboContinuo() != null)
		{
			// The combo percentage is a whole number, so 5 becomes 0.05 here. The other
			// percentages are already fractions.
			valores[4] = Math.round(Math.aplicaPercentualDesconto(oProduto.getPrecoTabela(), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), (oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()/100)), pedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);
			percentualDesconto[4] = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()/100;
		}

		// Empty slots hold Double.MAX_VALUE, so after sorting valores[0] is the lowest price
		// actually filled in. Slot 2 is always filled, so the result is finite.
		Arrays.sort(valores);           // sort in ascending order
		// Percentages are sorted apart from the prices, so percentualDesconto[0] is the smallest
		// discount and need not belong to the price in valores[0].
		Arrays.sort(percentualDesconto);// sort in ascending order

		if (pedido.getConfiguracoes().isCalcularImpostosPrecoMinMax() && !preco_MIN_MAX_TABELA_SEM_IMPOSTO)
		{
			double valorPrecoTabelaSemArredondamentoSemImpostos;
			if (isTributacaoUtilizaMotorCalculo(oProduto))
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getTabelaBaseSemArredondamentoSemImpostos();
				if (oProduto.isPrecoVendaComEmbalagem()) {
					valorPrecoTabelaSemArredondamentoSemImpostos = valorPrecoTabelaSemArredondamentoSemImpostos * oProduto.getEmbalagemSelecionada().getFator();
				}
			}
			else
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getRealPrecoSemImpostos();
			}

			// This overwrites the sorted minimum with the untaxed base reduced by the smallest
			// discount, then taxed again.
			valores[0] = calcularImpostosPrecoBaseRCA(oProduto, pedido, valorPrecoTabelaSemArredondamentoSemImpostos * (1 - percentualDesconto[0]));
		}

		// The floor is applied only when minimum-price validation is active for this sale type,
		// and only if the lowest candidate falls below the stored minimum price.
		return (aplicarPrecoMinimo && valores[0] < precoMinimo) ? precoMinimo : valores[0];
	}

	public double CalcularPrecoMaximo(Pedido pedido, Produto oProduto) // Maximo Acrescimo
	{
		Double valores[] = new Double[2];
		Double percentualAcrescimo[] = new Double[2];

			boolean preco_MIN_MAX_TABELA_SEM_IMPOSTO = pedido.getConfiguracoes().isPRECO_MIN_MAX_TABELA_SEM_IMPOSTO();

			if (preco_MIN_MAX_TABELA_SEM_IMPOSTO)
			{
				if(oProduto.isMostrarValorSemSt())
				{
					valores[0] = oProduto.getPrecoTabelaSemImpostos() * (1 + oProduto.getPercAcrescimoFlexivelMax());
				}
				else
				{
					valores[0] = ((oProduto.getPrecoTabelaInformado() != null) ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela()) * (1 + oProduto.getPercAcrescimoFlexivelMax());
				}
			}
			else
				valores[0] = ((oProduto.getPrecoTabelaInformado() != null) ? oProduto.getPrecoTabelaInformado() : oProduto.getPrecoTabela()) * (1 + oProduto.getPercAcrescimoFlexivelMax());

			percentualAcrescimo[0] = oProduto.getPercAcrescimoFlexivelMax();
		
		// Double.MIN_VALUE is the smallest positive double, not a negative one. It sorts below any
		// positive price, leaving valores[1] as the table-based maximum.
		valores[1] = Double.MIN_VALUE;
		percentualAcrescimo[1] = Double.MIN_VALUE;

		if (oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null)
		{
			double maiorPercentual = 0;
			for (DescontoOuAcrescimoPorQuantidade politica : oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade())
			{
				if ((oProduto.getQuantidade() >= politica.getQuantidadeInicial()) &&
						(oProduto.getQuantidade() <= politica.getQuantidadeFinal()) &&
						(politica.getPercentualDesconto() > 0) &&
						(politica.getPercentualDesconto() > maiorPercentual))
					maiorPercentual = politica.getPercentualDesconto();
			}

			valores[1] = oProduto.getPrecoTabela() * (1 + maiorPercentual);
			percentualAcrescimo[1] = maiorPercentual;
		}

		Arrays.sort(valores);           // sort in ascending order
		// Sorted apart from the prices, so percentualAcrescimo[1] is the largest increase.
		Arrays.sort(percentualAcrescimo);// sort in ascending order

		if (pedido.getConfiguracoes().isCalcularImpostosPrecoMinMax() && !preco_MIN_MAX_TABELA_SEM_IMPOSTO)
		{
			double valorPrecoTabelaSemArredondamentoSemImpostos;
			if (isTributacaoUtilizaMotorCalculo(oProduto))
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getTabelaBaseSemArredondamentoSemImpostos();
				if (oProduto.isPrecoVendaComEmbalagem()) {
					valorPrecoTabelaSemArredondamentoSemImpostos = valorPrecoTabelaSemArredondamentoSemImpostos * oProduto.getEmbalagemSelecionada().getFator();
				}
			}
			else
			{
				valorPrecoTabelaSemArredondamentoSemImpostos = oProduto.getRealPrecoSemImpostos();
			}

			valores[1] = calcularImpostosPrecoBaseRCA(oProduto, pedido, valorPrecoTabelaSemArredondamentoSemImpostos * (1 + percentualAcrescimo[1]));
		}

		// A positive maximum consumer price caps the result. Zero or less means no cap.
		return (oProduto.getPrecoMaxConsum() > 0 && oProduto.getPrecoMaxConsum() < valores[1]) ? oProduto.getPrecoMaxConsum() : valores[1];
	}

	public DadosAdicionaisProduto CarregarDadosAdicionaisProduto(int IDPedido)
	{
		return this.oProdutosDAL.CarregarDadosAdicionaisProduto(IDPedido); 
	}	

	public HistoricoVendaProduto CarregarHistoricoDeVendaProduto(Produto oProdutoAtual)
	{
		return this.oProdutosDAL.CarregarHistoricoDeVendaProduto(oProdutoAtual);
	}

	public boolean VerificaNecessidadeAlteracaoPrecoAtacadoVarejo(Pedido pedido, Produto oProduto, double quantidade) {
		// The order setting is checked here, while the check below uses the branch's own setting.
		if (pedido.getFilial().getTipoPrecificacao().equals("P") && !pedido.getConfiguracoes().isUtilizaPrecoPorEmbalagem()) {
			return false;
		}

		// Quantity is converted to base units (qtUnit × quantidade) before comparison with the
		// wholesale minimum.
		if ((pedido.getFilial().getTipoPrecificacao().equals("V") && (((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) >= oProduto.getEmbalagemSelecionada().getQtMinimaAtacado()))) ||
				(pedido.getFilial().getTipoPrecificacao().equals("P") && pedido.getFilial().isUtilizaPrecoPorEmbalagem() && ((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) >= oProduto.getEmbalagemSelecionada().getQtMinimaAtacado())) ||
				(pedido.getFilial().getTipoPrecificacao().equals("A") && ((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) >= oProduto.getEmbalagemSelecionada().getQtMinimaAtacado())))
		{
			return true;
		}

		// For V and A, either this check or the one above holds, so those types return true
		// whether or not the threshold is reached. Other types return false.
		if ((pedido.getFilial().getTipoPrecificacao().equals("A") && ((oProduto.getEmbalagemSelecionada().getQtUnit() * quantidade) < oProduto.getEmbalagemSelecionada().getQtMinimaAtacado())) ||
				(pedido.getFilial().getTipoPrecificacao().equals("V") && ((quantidade * oProduto.getEmbalagemSelecionada().getQtUnit()) < oProduto.getEmbalagemSelecionada().getQtMinimaAtacado()))) 
		{
			return true;
		}
		else return false;
	}


	public boolean UsarRestricoesVenda()
	{
		return this.oProdutosDAL.UsarRestricoesVenda();
	} 

	public void DefineFilialRetira(Pedido pedido, Produto oProduto, String codigoFilial)
	{	
		// Set first, then costs and stock are reloaded for the new branch.
		oProduto.setFilialRetira(codigoFilial);
		CarregarCustosProduto(pedido, oProduto);
		CarregarEstoqueDisponivelProduto(pedido, oProduto, codigoFilial);
	}

	public final void DefineProcessoFrios(Produto oProduto, Double vQuantidadeInfromada, Boolean alteraouNivelEmbalagem)
	{
		boolean usaQtUnitEmbFrios = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_QT_UNIT_EMB_FRIOS", false);

		// Only products with stock type FR and a packaging unit are affected.
		if ((oProduto.getTipoEstoque() != null) && (oProduto.getEmbalagemSelecionada().getUnidade() != null) && ("FR".equals(oProduto.getTipoEstoque())))
		{
			if (!App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() || usaQtUnitEmbFrios)
			{
				oProduto.setMultiplo(oProduto.getEmbalagemSelecionada().getMultiplo());
					
				if(((vQuantidadeInfromada == null) || (vQuantidadeInfromada == 0)) && !(oProduto.isPreviamenteInseridoPedido()) )
				{
					// Multiples of 0.01 or less are treated as none, and the quantity defaults to
					// 1.
					if(oProduto.getMultiplo() <= 0.01)
					{
						oProduto.setQuantidade(1d);
					}
					else
					{
						// Units other than UN and PC keep their current quantity.
						if(oProduto.getEmbalagemSelecionada() != null && oProduto.getEmbalagemSelecionada().getUnidade().equals("UN"))
						{
							oProduto.setQuantidade( oProduto.getMultiplo() );
						} else if(oProduto.getEmbalagemSelecionada() != null && oProduto.getEmbalagemSelecionada().getUnidade().equals("PC"))
						{
							oProduto.setQuantidade(1d);
						}
					}
				}
				else
				{
					// A positive quantity is taken as is when the packaging level changed or the
					// item was already in the order. Otherwise it is converted back by qtUnit.
					if( ( (alteraouNivelEmbalagem) || (oProduto.isPreviamenteInseridoPedido()) ) && (vQuantidadeInfromada != null) && (vQuantidadeInfromada > 0)  )
					{
						oProduto.setQuantidade( vQuantidadeInfromada );
					}
					else
					{
						reverterFatorConversao(oProduto, vQuantidadeInfromada);
					}
				}

			}
		}
	}
	
	public void reverterFatorConversao(Produto oProduto, Double vQuantidadeInfromada) {
		// A null quantity reuses the current one. The result has six places, HALF_UP; for example,
		// 10 / 3 gives 3.333333. A zero qtUnit makes divide throw ArithmeticException.
		oProduto.setQuantidade( (new BigDecimal( (vQuantidadeInfromada != null) ? vQuantidadeInfromada : oProduto.getQuantidade() )
				.setScale(6, BigDecimal.ROUND_HALF_UP)
				.divide(new BigDecimal( oProduto.getEmbalagemSelecionada().getQtUnit() ).setScale(6, BigDecimal.ROUND_HALF_UP)
						,6, RoundingMode.HALF_UP)).doubleValue() );

	}

	public void AplicarFatorFrios(Produto oProduto, Pedido pedido)
	{		
		boolean usaQtUnitEmbFrios = pedido.getConfiguracoes().isUsaQtUnitEmbFrios();
		if ((oProduto.getTipoEstoque() != null) && (oProduto.getEmbalagemSelecionada().getUnidade() != null) && ("FR".equals(oProduto.getTipoEstoque())))
		{
			if (!pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() || usaQtUnitEmbFrios)
			{
				if (oProduto.getEmbalagemSelecionada().getUnidade().equals("UN"))
				{	
					oProduto.setQuantidadePecas(0.0);
					oProduto.setQuantidadeCaixas(0.0);
				}
				else if (oProduto.getEmbalagemSelecionada().getUnidade().equals("PC"))
				{
					oProduto.setQuantidadeCaixas(0.0);
					if (pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && !usaQtUnitEmbFrios)
					{
						oProduto.setQuantidadePecas(oProduto.getQuantidade() / oProduto.getEmbalagemSelecionada().getFator());
					}
					else
					{
						// The piece count must be saved before the quantity is overwritten with
						// weight. For example, 4 pieces × 0.25 gives 1.0.
						oProduto.setQuantidadePecas(oProduto.getQuantidade());
						oProduto.setQuantidade( ( new BigDecimal(oProduto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP)
								.multiply(new BigDecimal( oProduto.getPesoPeca() ).setScale(6, BigDecimal.ROUND_HALF_UP) ) ).doubleValue() );
						// The flag is set only where the quantity is multiplied into weight.
						oProduto.setAplicadoFatorFrios(true);
					}
				} // MASTER
				else if (oProduto.getEmbalagemSelecionada().getUnidade().equals(oProduto.getUnidadeMaster()))
				{  
					oProduto.setQuantidadePecas(0.0);
					if (pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && !usaQtUnitEmbFrios)
					{
						oProduto.setQuantidadeCaixas(oProduto.getQuantidade() / oProduto.getEmbalagemSelecionada().getFator());
					}
					else
					{
						oProduto.setQuantidadeCaixas(oProduto.getQuantidade());
						// The weight uses qtUnit when the setting is on or the master unit is KG;
						// otherwise it uses the master gross weight.
						oProduto.setQuantidade( (new BigDecimal(oProduto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP)
								.multiply(new BigDecimal( usaQtUnitEmbFrios ? oProduto.getEmbalagemSelecionada().getQtUnit() : ( (oProduto.getUnidadeMaster().equals("KG") ? oProduto.getEmbalagemSelecionada().getQtUnit() : oProduto.getPesoBrutoMaster() ) ) ).setScale(6, BigDecimal.ROUND_HALF_UP) ) ).doubleValue() );
						oProduto.setAplicadoFatorFrios(true);
					}
				}
				else if ((oProduto.getEmbalagemSelecionada().getUnidade().equals("FD") && pedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && pedido.getConfiguracoes().isHabilitaVlUnitEmbalagemProcFrios()))
				{
					oProduto.setQuantidadePecas(0.0);
					oProduto.setQuantidadeCaixas(0.0);
					oProduto.setQuantidade( (new BigDecimal(oProduto.getQuantidade()).setScale(6, BigDecimal.ROUND_HALF_UP)
							.multiply(new BigDecimal( oProduto.getEmbalagemSelecionada().getQtUnit() ).setScale(6, BigDecimal.ROUND_HALF_UP) ) ).doubleValue() );
					oProduto.setAplicadoFatorFrios(true);
				}
			}
		}
	}

	public void CarregarPrevisoesEntrega(Produto oProduto, Boolean buscarPrevisaoOptimus) {
		this.oProdutosDAL.CarregarPrevisoesEntrega(oProduto, buscarPrevisaoOptimus);
	}

	public List<Cliente.MixCliente> ObterMixCliente(Cliente oCliente, Search search) {
		String totalizaEstoqueListagemProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", "N");
		// Only "S" turns this on; any other value leaves it off.
		search.setTotalizaEstoqueListagemProduto(totalizaEstoqueListagemProduto.equals("S"));
		search.setOcultarItemMixSemEstoque(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_PROD_ABAMIX_SEMESTOQUE", false));
		return this.oProdutosDAL.ObterMixCliente(oCliente, search);
	}
}
