package selratia.android.BLL;

import android.content.Context;
import android.util.SparseBooleanArray;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderNovoPedidoException;
import selratia.android.R;

/**
 * Order validation rules. oPedidosDAL is dereferenced without a null check in ValidarPedido and
 * validarCaixaFechadaProdutosPedido, so it must be assigned before either is called.
 */
public class Pedidos {

	public boolean vDesabilitaInsercaoAcimaLimiteRCA;
	public selratia.android.DAL.Pedidos oPedidosDAL = null;

	/**
	 * Each check throws GeneralValidationException on its first failure, so this order decides
	 * which message the user sees. Indemnity and warranty orders return early and skip every later
	 * check.
	 */
	public final synchronized void ValidarPedido(Pedido pedido) throws OrderGeneralException,
			GeneralValidationException, OrderNovoPedidoException {

		boolean vBloquearGpsAltaPrecisao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_ALTA_PRECISAO", false);
		boolean vBloquearGpsSemPermissaoLocal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PERMISSAO_LOCAL", false);
		boolean vBloquearGPSEconomiaBateria = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_ECONOMIA_BATERIA", false);
		boolean vBloquearGPSSemPacoteInternet = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PACOTE_INTERNET", false);
		boolean vObrigatorioGPSCheckCheckOut = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false) && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);

		if(pedido.isVendaContaOrdem() && (pedido.getCodigoClienteTV8() == null || pedido.getCodigoClienteTV8() == 0))
			throw new GeneralValidationException("Não foi selecionado o cliente para venda e ordem.\n Favor verificar o cabeçalho do pedido.");

		// The GPS rules apply only when both check-in/check-out and GPS-required are configured.
		if(vObrigatorioGPSCheckCheckOut){
			Clientes oClientesBLL = new Clientes();
			Context oApp = App.getAppContext();

			// This is an else-if chain, so only the first failing GPS rule is reported.
			if(vBloquearGpsAltaPrecisao && !oClientesBLL.isGPSAltaPrecisao(oApp))
				throw new GeneralValidationException("Para realizar esse procedimento o GPS deve estar no modo alta precisão.");
			else if(vBloquearGpsSemPermissaoLocal && (!App.isGPSLocalAvaliable() || !App.isGPSAvailable()))
				throw new GeneralValidationException("Para realizar esse procedimento a permissão local e o GPS precisam estar habilitados para o aplicativo.");
			else if(vBloquearGPSEconomiaBateria && oClientesBLL.isPowerSaveMode(oApp))
				throw new GeneralValidationException("Não é possível realizar o procedimento com o aparelho em modo economia de bateria.");
			else if (vBloquearGPSSemPacoteInternet && !App.temConexaoMovelHabilitada())
				throw new GeneralValidationException("Você precisa estar com os dados móveis ativo para realizar este procedimento.");

			oClientesBLL.Dispose();
		}

		// Validar indenização
		if (pedido.getIndenizacao() != null && pedido.getIndenizacao().getNumIndenizacao() != 0) {
			if (pedido.getIndenizacao().getItens() == null || pedido.getIndenizacao().getItens().isEmpty()){
				throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_ErrPedidoPedidoVazio));
			} else {
				// Se o pedido é uma indenização validamos apenas se tem itens para enviar ao servidor.
				return;
			}
		}

		if (pedido.isEmpty()){
			throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_ErrPedidoPedidoVazio));
		}

		// Warranty orders pass once they are not empty.
		if (pedido.isPedidoGarantia()){
			return;
		}

		if (pedido.getConfiguracoes().isObrigarPrevisaoFaturamento()) {
			int qntd_dias = pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento();
			if (pedido.getDataPrevisaoFaturamento() == null) {
				throw new GeneralValidationException("Data de faturamento não informada");
			} else if (new LocalDate(pedido.getDataPrevisaoFaturamento()).compareTo(
					new LocalDate(pedido.getData()).plusDays(qntd_dias)) > 0) {
				throw new GeneralValidationException("A data de previsão de faturamento não pode ser superior a " + qntd_dias + " dias");
			}
		}

		/*
		Verificar se a cobrança SupplierCard esta selecionada. Aí então verificar se o Cliente possui
		 um limite de Crédito diferente de 0,00. Caso não tenha limite, o pedido pode prosseguir. Caso
		tenha, verificar se o valor total do pedido é inferior ou não ao limite de crédito. Apenas
		pedidos inferiores podem ser enviados.
		 */
		if(pedido.getCobranca().getCobSupplierCard()){
			double limiteCredito = new Clientes().ObterLimiteParceiro(App.getCliente().getCodigo());
			double totalPedido = pedido.getValorTotal();

			// A limit of 0 or less means no limit. Example: limit 1000 and total 1200 is rejected,
			// while a total equal to the limit passes.
			if(limiteCredito > 0 && limiteCredito < totalPedido)
				throw new GeneralValidationException("Limite de crédito SupplierCard do cliente excedido.");
		}

		// Example: balance -500, limit 300 and order CC balance 100 give -100, which counts as
		// negative.
		double saldoDisponivelRCA = pedido.getRepresentante().getSaldoCcRca() + pedido.getRepresentante().getLimiteCcRca() + pedido.getValorSaldoCC();

		boolean contenhoDescontoMaximo = (pedido.getConfiguracoes().getPercMaximoDescontoMedio() == 0), percentualMaior =  pedido.getConfiguracoes().getPercMaximoDescontoMedio() < pedido.getPercDC(), saldoNegativo = saldoDisponivelRCA < 0;

		// This throws only when the flag is set, the balance is negative, the order discount is
		// above 0, a maximum average discount is configured (nonzero), and the order discount
		// exceeds it.
		if ((vDesabilitaInsercaoAcimaLimiteRCA && saldoNegativo && (pedido.getPercDC() > 0) && !contenhoDescontoMaximo) && percentualMaior){
			throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_ErrInsertMaiorLimitRCA));
		}

		// This window applies even when the forecast date is not mandatory. A negative count,
		// meaning a forecast before the order date, is also rejected. The message shows order date
		// plus the allowed days as the last valid date.
		int vQtdDias = getDaysBetween(pedido.getData(), pedido.getDataPrevisaoFaturamento());
		if (vQtdDias < 0 || vQtdDias > pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento()) {
			throw new GeneralValidationException(String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoPrazoFaturamentoInvalido),
					pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento(),
					new SimpleDateFormat( "dd/MM/yyyy" )
							.format(new DateTime(pedido.getData()).plusDays(pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento()).toDate())));
		}

		double vValorMinimo;
		String vMsgMinimo;

		// Bonus orders use the ERP minimum and other orders use the per-branch minimum.
		if(pedido.getTipoVenda().isBonificacao()) {
			vValorMinimo = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_VLMINVENDABNF", 0.0);
			vMsgMinimo = App.getAppContext().getString(R.string.BLL_ErrPedidoBonificacaoValorAbaixoMinimo);
			vMsgMinimo = String.format(vMsgMinimo, App.currencyFormatTotais.format(pedido.getValorTotal()), App.currencyFormatTotais.format(vValorMinimo));
		} else {
			vValorMinimo = Configuracoes.ObterConfiguracaoFilialDouble(pedido.getFilial().getCodigo(), "VLMINVENDAFV", 0.0);
			vMsgMinimo = App.getAppContext().getString(R.string.BLL_ErrPedidoValorAbaixoMinimo);
			vMsgMinimo = String.format(vMsgMinimo, App.currencyFormatTotais.format(pedido.getValorTotal()), App.currencyFormatTotais.format(vValorMinimo));
		}

		// A minimum of 0 disables this check, and complementary orders are always exempt.
		if(!pedido.isPedidoComplementar() && pedido.getValorTotal() < vValorMinimo && vValorMinimo > 0)
			throw new GeneralValidationException(vMsgMinimo);

		String vMsgAlertasPedido = new String();
		int vQtdErros = 0;
		// All Erro alerts are gathered into one message instead of stopping at the first. Alerts
		// of other types never block saving.
		for (AlertasPedido vAlerta: pedido.getAlertas()) {
			if(vAlerta.getTipo() == AlertasPedidoTipos.Erro) {
				vQtdErros++;
				vMsgAlertasPedido += String.format("\n\n%s", vAlerta.getDescricao());
			}
		}
		if (vQtdErros > 0){
			vMsgAlertasPedido = String.format("O pedido não pôde ser salvo pelos motivos abaixo:%s", vMsgAlertasPedido);
			throw new GeneralValidationException(vMsgAlertasPedido);
		}

		// This applies only to exchange (troca) sale types.
		if(pedido.getValorEntrada() > pedido.getValorTotal() && pedido.getTipoVenda().isTroca()) {
			throw new GeneralValidationException(String.format("Valor de entrada deve ser menor ou igual o valor total do pedido\nEntrada: %s\nTotal Pedido: %s",
					App.currencyFormat.format(pedido.getValorEntrada()), App.currencyFormat.format(pedido.getValorTotal())));
		}

		if (oPedidosDAL.verificaExistenciProdutoSemCadastro(pedido.getNumPedido()))
			throw new GeneralValidationException(
					String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoPedidoComItemsSemCadastro), pedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? pedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0));

		// Validar estoque
		String vBloquearInsercaoItemEstoque = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQUEAR_INSERIR_ITEM_SEM_ESTOQUE", "N");
		boolean liberarBloqueioEstoqueTV = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAO_BLOQ_ESTOQUE_TV7", false);

		//Libera o bloqueio de estoque para o tipo de venda 7
		if (liberarBloqueioEstoqueTV && pedido.getTipoVenda().getCodigo() == 7) {
			vBloquearInsercaoItemEstoque = "N";
		}

        // se for pedido que foi enviado e estiver configurado para não revalidar o estoque.
        // Sobreescreve a lista produto base para que o pedido passe pela validação da opção de bloqueio de estoque.
        // Se a opção de bloqueio de estoque não estiver habilitada ele nunca chegará aqui
		if (vBloquearInsercaoItemEstoque.equals("S") && App.getPedido() != null && App.getPedido().getCliente() != null && this.oPedidosDAL.identificarPedidoEnviado(App.getPedido().getNumPedido()) && App.getPedido().isEdicaoPedido() &&
				App.getConfiguracoesPedido() != null && App.getConfiguracoesPedido().isNaoRevalidarEstoquePedidoEnviado()) {
			pedido.setListProdutoBase(getPreencherListaProdutoBasePedido(App.getPedido(), 0, ""));
        }

		boolean aceitaInserirProdutoSemEstoqueCB = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITA_INSERIR_PRODUTO_SEM_ESTOQUE_CB", false);
		if(vBloquearInsercaoItemEstoque.equals("S")){
			StringBuilder vInserirItensString = new StringBuilder();

			// considera o estoque bloqueado apenas se a configuração estiver habilitada
			boolean verificarEstoqueBloqueado = App.getConfiguracoesPedido().isValidarEstoqueBloqueado()
												&& Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ESTOQUE_BLOQUEADO", false);

			// The product list is used as a monitor. Iteration happens while holding it, and
			// notifyAll wakes threads waiting on it before the lock is released.
			synchronized (pedido.getProdutos()) {
				for (Produto p : pedido.getProdutos()) {

					// if fora do if condicional para permitir adicionar (deixar passar) quando tem estoque bloqueado e tem estoque disponivel + bloqueado
					if (verificarEstoqueBloqueado && (p.getEstoqueBloqueado() > 0 && (p.getEstoqueBloqueado() + p.getEstoqueDisponivel()) >= p.getQuantidade())){
						continue;
					}

					// Only items with available stock of exactly 0 are listed; stock above 0 but
					// below the quantity is not flagged here. CB goods are exempt when the CB
					// setting allows it.
					if(p.getEstoqueDisponivel() == 0 && !(aceitaInserirProdutoSemEstoqueCB && p.getTipoMercadoria().equals("CB")))
						vInserirItensString.append(String.format("\r\n\r\n%s - %s ", p.getCodigo(), p.getDescricao()));
				}
				pedido.getProdutos().notifyAll();
			}

			if (vInserirItensString.length() != 0) {
				vInserirItensString.insert(0, "\r\nPedido não pode ser salvo pois os seguintes itens estão sem estoque:");
				throw new GeneralValidationException(vInserirItensString.toString());
			}
		}

		// Plan 99 with an average term of 0 is rejected, except for sale type 5.
		if(pedido.getPlanoPagamento().getCodigo() == 99 && pedido.getPlanoPagamento().getPrazoMedio() == 0 && pedido.getTipoVenda().getCodigo() != 5){
			throw new GeneralValidationException("Existem prazos preenchidos de forma errada: Branco ou 0. \n\n Vá até o cabeçalho do pedido acesse o botão de engrenagem ao lado do plano de pagamento e insira valores válidos.");
		}

		if(pedido.getConfiguracoes().isUsarRestricoesVenda() && !pedido.isPedidoComplementar()){
			selratia.android.DAL.Produtos oProdutosDAL = new selratia.android.DAL.Produtos();
			synchronized (pedido.getProdutos()) {
				for(Produto vProd : pedido.getProdutos()){
					long codigoBarrasProduto = vProd.getCodigoBarras();
					if (vProd.getEmbalagemSelecionada() != null)
						codigoBarrasProduto = vProd.getEmbalagemSelecionada().getCodBarras();

					// The first restricted product stops validation. The message variant depends
					// on whether a restriction motive is present.
					PoliticasComerciaisProduto vRestrProd = oProdutosDAL.obterRestricaoVendaProduto(vProd.getCodigo(), codigoBarrasProduto, pedido, true, pedido.getValorTotal(), false);
					if(vRestrProd != null) {
						if (vRestrProd.getMotivoRestricaoVenda() == null || (vRestrProd.getMotivoRestricaoVenda() != null && vRestrProd.getMotivoRestricaoVenda().length() == 0)) {
							throw new GeneralValidationException(String.format(App.getAppContext().getString(R.string.BLL_ErroPedidoRestricaoVendaSemMotivo), vRestrProd.getCodigoRestricaoVenda()));
						} else {
							throw new GeneralValidationException(String.format(App.getAppContext().getString(R.string.BLL_ErroPedidoRestricaoVenda), vRestrProd.getCodigoRestricaoVenda(), vRestrProd.getMotivoRestricaoVenda()));
						}
					}
                }
                pedido.getProdutos().notifyAll();
            }
			oProdutosDAL.Dispose();
		}


		HashSet<Integer> vCamposDCValidar = new HashSet<Integer>();
		HashMap<Integer, ArrayList<Produto>> vItensDC = new HashMap<Integer, ArrayList<Produto>>();
		HashMap<Integer, ArrayList<Integer>> vProdutosCampanhaSequencia = new HashMap<Integer, ArrayList<Integer>>();

		synchronized (pedido.getProdutos()) {
			for (Produto p : pedido.getProdutos()){
				// SQP campaigns are excluded. For each campaign code, products and their sequences
				// are appended in the same order, so the two lists are index-aligned. The HashSet
				// makes each campaign validate once.
				if(p.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null && !p.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha().equals("SQP")) {
					int vCampanhaValidar = p.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo();
					vCamposDCValidar.add(vCampanhaValidar);

					ArrayList<Produto> vProdutosCampDC = vItensDC.get(vCampanhaValidar);
					if (vProdutosCampDC == null)
						vProdutosCampDC = new ArrayList<Produto>();

					vProdutosCampDC.add(p);
					vItensDC.put(vCampanhaValidar, vProdutosCampDC);

					ArrayList<Integer> vProdutosSequencia = vProdutosCampanhaSequencia.get(vCampanhaValidar);
					if (vProdutosSequencia == null)
						vProdutosSequencia = new ArrayList<Integer>();
					vProdutosSequencia.add(p.getPoliticasComerciais().getPoliticaCampanhaDesconto().getSequencia());
					vProdutosCampanhaSequencia.put(vCampanhaValidar, vProdutosSequencia);
				}
			}
			pedido.getProdutos().notifyAll();
		}

		// Valida cada campanha de desconto utilizada pelos itens do pedido
		for (Integer vCampanha : vCamposDCValidar) {
			ValidarCampanhaDescontoComercial(vCampanha, pedido, vItensDC.get(vCampanha), vProdutosCampanhaSequencia.get(vCampanha));
		}

		if (pedido.isOrigemOrcamento()) {
			synchronized (pedido.getProdutos()) {
				// This is the business-layer Produtos from this package, not the DAL class used
				// above.
				Produtos oProdutosDAL = new Produtos();
				for (Produto vProd : pedido.getProdutos()) {
					oProdutosDAL.ValidarProduto(pedido, vProd);
				}
                pedido.getProdutos().notifyAll();
            }
		}
	}

	/**
	 *
	 * Valida uma campanha de desconto comercial com a lista de itens que a utilizam
	 * @param aCodigoCampanhaDesconto: Código da campanha de desconto
	 * @param aPedido
	 * @throws GeneralValidationException se a campanha não for mais válida ou algum item não passar na validação
	 */
	public void ValidarCampanhaDescontoComercial(int aCodigoCampanhaDesconto, Pedido aPedido, List<Produto> aProdutos, List<Integer> aProdutosSequencia) throws GeneralValidationException {
		boolean permitirQuantidadeTotalEmbalagem =  Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "3306_FILHOS_POR_EMBALAGEM", false);
        selratia.android.DAL.Produtos vProdutosDAL = new selratia.android.DAL.Produtos();
		// An empty detail list means the campaign is no longer valid, and every item using it is
		// listed.
		List<CampanhaDesconto> vDetalhesCampanha = vProdutosDAL.ListarDetalhesCampanhaDesconto(aCodigoCampanhaDesconto, aProdutos, aProdutosSequencia, permitirQuantidadeTotalEmbalagem);
		vProdutosDAL.Dispose();
		if (vDetalhesCampanha.isEmpty()) {
			StringBuilder vInserirItensString = new StringBuilder();
			synchronized (aPedido.getListProdutoBase()) {
				for (Produto prod :aProdutos)
					vInserirItensString.append(String.format("\r\n\r\n%s - %s", prod.getCodigo(), prod.getDescricao()));
				aPedido.getListProdutoBase().notifyAll();
			}
			vInserirItensString.insert(0, String.format("A campanha de código '%s' não é mais válida. Exclua os itens que utilizaram essa campanha (listados abaixo) e tente novamente", aCodigoCampanhaDesconto));
			throw new GeneralValidationException(vInserirItensString.toString());
		} else {
			// The description and the principal-code flag come from the first detail row only.
			String vDescricaoCampanha = vDetalhesCampanha.get(0).getCodigo() + " - " + vDetalhesCampanha.get(0).getDescricao();
			boolean vUtilizaCodProdPrincipal = vDetalhesCampanha.get(0).isUtilizaCodProdPrincipal();

			//Atualiza a quantidade pedida de acordo com os produtos
			for (Produto prod : aProdutos) {
				for (CampanhaDesconto detalhe : vDetalhesCampanha) {
					// Quantities accumulate into each matching detail row. Several items sharing a
					// code, or a principal code when the flag is set, are summed together.
					if (detalhe.getCodigoProduto() == prod.getCodigo() ||
							(vUtilizaCodProdPrincipal && detalhe.getCodigoProduto() ==  prod.getCodigoPrincipal())) {
                        double qtItemPedido = prod.getQuantidade();
                        // This converts units to packages when selling by package and the 3306
                        // setting is off, and it expects a selected package. Example: quantity 24
                        // with 12 units per package counts as 2.
                        if (aPedido.getUtilizaVendaPorEmbalagem() && prod.getEmbalagemSelecionada().getQtUnit() > 0 && !permitirQuantidadeTotalEmbalagem) {
                            qtItemPedido /= prod.getEmbalagemSelecionada().getQtUnit();
                        }
                        detalhe.setQtPedido(detalhe.getQtPedido() + qtItemPedido);
                    }
				}
			}

			StringBuilder vInserirItensString = new StringBuilder();
			// Qtde Mínima
			if (vDetalhesCampanha.size() > 0 && vDetalhesCampanha.get(0).getTipoCampanha().equals("MQT")) {
				for (CampanhaDesconto detalhe : vDetalhesCampanha) {
					String tipoProduto = "Produto ";
					if (detalhe.isUtilizaCodProdPrincipal()) {
						tipoProduto = "Produto Principal ";
					}
					// MQT: every detail row must reach its own minimum.
					if (detalhe.getQtMinima() > detalhe.getQtPedido()) {
						vInserirItensString.append(String.format("\r\n\r\n" + tipoProduto + "%s - %s:\r\nQtde Min: %.2f; Qtde Atend: %.2f", detalhe.getCodigoProduto(), detalhe.getDescricaoProduto().trim(), detalhe.getQtMinima(), detalhe.getQtPedido()));
					}
				}
			}

			// Múltiplas Faixas de Quantidades
			if (vDetalhesCampanha.size() > 0 && vDetalhesCampanha.get(0).getTipoCampanha().equals("MIQ")) {
				// MIQ: a product may have several range rows and passes if any row contains its
				// quantity. The map holds true once some row matched, and a later out-of-range row
				// never resets it. Example: rows 1–5 and 10–20 with quantity 12 pass; quantity 7
				// fails both.
				SparseBooleanArray vMapProdutosForaFaixa = new SparseBooleanArray();

				for (CampanhaDesconto detalhe : vDetalhesCampanha) {
					boolean vForaFaixa = (detalhe.getQtPedido() < detalhe.getQtMinima() || detalhe.getQtPedido() > detalhe.getQtMaxima());
					int vChave = detalhe.getCodigoProduto();
					if(vForaFaixa) {
						if(vMapProdutosForaFaixa.indexOfKey(vChave) != -1 && vMapProdutosForaFaixa.get(vChave))
							continue; // Caso já tenha sido validado e validou-se true, o produto já ta na faixa
						vMapProdutosForaFaixa.put(vChave, false);
					} else {
						vMapProdutosForaFaixa.put(vChave, true);
					}
				}

				for (CampanhaDesconto detalhe : vDetalhesCampanha) {
					boolean vForaFaixa = (detalhe.getQtPedido() < detalhe.getQtMinima() || detalhe.getQtPedido() > detalhe.getQtMaxima());
					int vChave = detalhe.getCodigoProduto();
					// For a product with no matching range, each of its out-of-range rows is
					// reported.
					if (vForaFaixa && vMapProdutosForaFaixa.indexOfKey(vChave) > -1 && !vMapProdutosForaFaixa.get(vChave)) {
						String tipoProduto = "Produto ";
						if (detalhe.isUtilizaCodProdPrincipal()) {
							tipoProduto = "Produto Principal ";
						}
						vInserirItensString.append(String.format("\r\n\r\n" + tipoProduto + "%s - %s:\r\nQtde Min: %.2f; Qtde Max: %.2f; Qtde Atend: %.2f",
								vChave, detalhe.getDescricaoProduto(), detalhe.getQtMinima(), detalhe.getQtMaxima(), detalhe.getQtPedido()));
					}
				}
			}

			if (vInserirItensString.length() != 0) {
				vInserirItensString.insert(0, String.format("A Campanha de Desconto '%s' não pode ser validada. Os seguintes itens não passaram na validação", vDescricaoCampanha));
				throw new GeneralValidationException(vInserirItensString.toString());
			}
		}
	}

	public boolean validarCaixaFechadaProdutosPedido(Pedido aPedido) {
		// This delegates to the DAL by order number.
		return this.oPedidosDAL.validarCaixaFechadaProdutosPedido(aPedido.getNumPedido());
	}
}
