package selratia.android.BLL;
import android.os.AsyncTask;
import java.util.ArrayList;
import java.util.List;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Events.DuplicarPedidoEvent;
import selratia.android.BLL.Events.DuplicarPedidoEventListener;
import selratia.android.BLL.Events.PrePedidoEvent;
import selratia.android.BLL.Events.PrePedidoEventListener;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderQuantityException;
import selratia.android.R;

public class Pedidos {


	public static int TPORDENACAO_DATA = 1;
	/**
	 * This has no initializer, so it is 0, which is different from TPORDENACAO_DATA.
	 */
	public static int TPORDENACAO_NUMPED;

	public CampanhaEscolhaCerta campanhaEscolhaCerta = new CampanhaEscolhaCerta();
	public selratia.android.DAL.Representantes representantesDAL = new selratia.android.DAL.Representantes();
	public selratia.android.DAL.Clientes clientesDAL = new selratia.android.DAL.Clientes();
	public selratia.android.DAL.Criticas criticasDAL = new selratia.android.DAL.Criticas();
	public boolean InAlteracaoPlPag = false;
	public boolean removendoDescontoSimulador = false;
	public boolean temcombosku = false;



	public boolean vVerificarQtdMaxItemPedido;
	public int vQtdMaxProdutosPedido;
	public boolean vDesabilitaInsercaoAcimaLimiteRCA;
	public selratia.android.DAL.Pedidos oPedidosDAL;
	public boolean vBloqAlteracoesCondicaoComercial;
	public boolean vBloqAlteracaoCobranca;
	public boolean validadtvenclimcredinicio;
	public boolean salvarPedidoLimiteCreditoVencido;
	public ArrayList<DuplicarPedidoEventListener> oDuplicarPedidoEventListenerList;
	public ArrayList<PrePedidoEventListener> prePedidoEventListenerList;

	/**
	 * Configuration and access rights are read once here, so later changes are not seen by this
	 * instance.
	 */
	public Pedidos() {
		vVerificarQtdMaxItemPedido = Configuracoes.ObterConfiguracaoString(
				OrigemConfiguracoes.SelraTia, "VERIFICAR_QTD_MAX_ITENS_PEDIDO", "N")
				.equals("S");
		vQtdMaxProdutosPedido = Configuracoes.ObterConfiguracaoInteger(
				OrigemConfiguracoes.SelraTia, "VERIFICAR_QTD_MAX_ITENS_PEDIDO_NRO", 0);
		vDesabilitaInsercaoAcimaLimiteRCA = Configuracoes
				.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
						"DESABILITA_INSERCAO_ITEM_ACIMALIMITECREDITORCA", "N")
				.equals("S");
		oPedidosDAL = new selratia.android.DAL.Pedidos();

		vBloqAlteracoesCondicaoComercial = App.getUsuario().CheckIfAccessIsGranted(200, 10);
		vBloqAlteracaoCobranca = App.getUsuario().CheckIfAccessIsGranted(200, 27);

		validadtvenclimcredinicio = Boolean.TRUE.equals(Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia, "VALIDA_DTVENC_LIMCRED_INICIO", false));

		salvarPedidoLimiteCreditoVencido = Boolean.TRUE.equals(Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia, "SALVAR_LIMITECRED_VENCIDO", false));
	}

	public static boolean verificarAceitaVendaClienteBloqueado(String clienteBloqTipo) {
		boolean aceitaVendaBloq = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_ACEITAVENDABLOQ", "N")
				.equals("S");
		boolean erp = false;
		// The branch-level ERP parameter is read only when no block type is given.
		if(clienteBloqTipo == null) {
			erp = Configuracoes.verificarParametrosErpFilialBoolean(OrigemConfiguracoes.ERP, "ACEITAVENDAAVISTACLIBLOQ", false);
		}

		String bloquear = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"BLOQUEAR_CONFECCAO_PEDIDO_CLIENTE_BLOQ", "D");

		// A sale is allowed if the ERP flag holds, or if BLOQUEAR is "N", or if it is the default
		// "D" and CON_ACEITAVENDABLOQ is "S". If BLOQUEAR is "S" and the ERP flag is false, the
		// result is always false.
		return erp || (bloquear.equals("N")|| (bloquear.equals("D") && aceitaVendaBloq));
	}

	/**
	 * When FATURAFILIALBROKER is unset, the default "S" makes this return true.
	 */
	public static boolean validarBloqueioLimiteCreditoVendaBroker() {
		String aceitaVendasBroker = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "FATURAFILIALBROKER", "S");
		return aceitaVendasBroker.equals("S");
	}

	public int verificarExistenciaDeAtrelamentoDePedidoTV1AoPedidoTV5(long numTV5) {
		return oPedidosDAL.verificarExistenciaDeAtrelamentoDePedidoTV1AoPedidoTV5(numTV5);
	}

	/**
	 * The list is created on first use, and duplicates are allowed, so a listener added twice is
	 * notified twice.
	 */
	public void addPedidoDuplicarChangedListener(
			DuplicarPedidoEventListener oDuplicarPedidoEventListener) {
		if (oDuplicarPedidoEventListenerList == null)
			oDuplicarPedidoEventListenerList = new ArrayList<>();
		oDuplicarPedidoEventListenerList.add(oDuplicarPedidoEventListener);
	}

	public void addPrePedidoChangedListener(
			PrePedidoEventListener oPrePedidoEventListener) {
		if (prePedidoEventListenerList == null)
			prePedidoEventListenerList = new ArrayList<>();
		prePedidoEventListenerList.add(oPrePedidoEventListener);
	}

	public void removePrePedidoListener(
			PrePedidoEventListener oPrePedidoEventListener) {
		if (prePedidoEventListenerList == null)
			return;

		prePedidoEventListenerList.remove(oPrePedidoEventListener);
	}

	/**
	 * ArrayList.remove drops only the first matching entry.
	 */
	public void removeDuplicarPedidoListener(
			DuplicarPedidoEventListener oDuplicarPedidoEventListener) {
		if (oDuplicarPedidoEventListenerList == null)
			return;

		oDuplicarPedidoEventListenerList.remove(oDuplicarPedidoEventListener);
	}

	public final void fireDuplicarPedidoEvent(DuplicarPedidoEvent oDuplicarPedidoEvent) {
		if (oDuplicarPedidoEventListenerList != null
				&& !oDuplicarPedidoEventListenerList.isEmpty()) {

			// The event's tipo is dereferenced for the log, so it must not be null whenever
			// listeners exist.
			Log.v("Pedido Duplicar Event",
					String.format("PedidoDuplicar was throw. Operation: %s",
							oDuplicarPedidoEvent.getTipo().toString()));

			// Null entries are skipped. A listener that adds or removes listeners during this loop
			// causes a ConcurrentModificationException.
			for (DuplicarPedidoEventListener listener : oDuplicarPedidoEventListenerList) {
				if (listener != null)
					listener.DuplicarPedidoOccurred(oDuplicarPedidoEvent);
			}
		}
	}


	public final void firePrePedidoEvent(PrePedidoEvent oPrePedidoEvent) {
		if (prePedidoEventListenerList != null
				&& !prePedidoEventListenerList.isEmpty()) {

			Log.v("Pre Pedido Event",
					String.format("PrePedido was throw. Operation: %s",
							oPrePedidoEvent.getTipo().toString()));

			for (PrePedidoEventListener listener : prePedidoEventListenerList) {
				if (listener != null)
					listener.PrePedidoOccurred(oPrePedidoEvent);
			}
		}
	}


	/**
	 * Adiciona o produto ao pedido
	 * @param oPedido Pedido
	 * @param oProduto Produto
	 * @param bonificarItem quando verdadeiro, não aplica o fator de embalagem nem valida o produto
	 *
	 * @throws BLLGeneralException quando o item não pode ser adicionado ao pedido
	 */
	public void validarAdicionarItemPedido(Pedido oPedido, Produto oProduto, boolean bonificarItem)
			throws BLLGeneralException {

		// Verificar sea quantidade de produtos no pedido não foi atingida
		if (vVerificarQtdMaxItemPedido && !VerificaEdicao(oPedido, oProduto)) {
			// A limit of 0 turns the check off even when the flag is on.
			if (vQtdMaxProdutosPedido != 0) {
				// Example: with a limit of 10 and 10 items already present, 11 > 10 throws.
				if (oPedido.getListProdutoBase().size() + 1 > vQtdMaxProdutosPedido) {

					throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrInsertMaiorQtdMaxPedidos));
				}
			}
		}

		Produtos produtos = new Produtos();

		if (produtos.existeRestricao(App.getPedido().getFilial().getCodigo(), App.getPedido().getTipoVenda().getCodigo(), oProduto.getDepartamento().getCodigo())) {
			if(App.getPedido().getTipoVenda().isBonificacao()){
				throw new OrderQuantityException(App.getAppContext().getString(R.string.BLL_ErrInsertItemSemRestricao));
			}
		}

		// The current prices are copied into the "Informado" fields before AplicarFatorEmbalagem
		// and AplicarFatorFrios run.
		oProduto.setPrecoVendaInformado(oProduto.getPrecoVenda());
		oProduto.setPrecoTabelaInformado(oProduto.getPrecoTabela());
		oProduto.setPrecoBaseInformado(oProduto.getPrecoBase());
		oProduto.setPrecoTabelaBaseInformado(oProduto.getPrecoTabelaBase());

		// Items waiting for price authorization, and bonified items, keep their prices without the
		// packaging and Frios factors.
		if (!oProduto.isSolicitandoAutorizacaoPreco() && !(bonificarItem))
		{
			produtos.AplicarFatorEmbalagem(oProduto,
					oProduto.getEmbalagemSelecionada().getFator(), true, true, false);
			produtos.AplicarFatorFrios(oProduto, oPedido);
		}

		if(!bonificarItem) {
			if(!oProduto.isSemCadastro()) {
				produtos.ValidarProduto(oPedido, oProduto);
			}
		}

		// This must run before the discount is read below.
		produtos.CalcularDadosProduto(oPedido, oProduto, false,true);
		produtos.Dispose();

		// Com desconto no item, verifica o limite de conta corrente do RCA
		double percDesconto =
				norvavan.android.Data.Utilities.Math.round((oProduto.getPercDesconto() * 100), 2,
						norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

		// The discount is turned into a percent rounded to 2 places, e.g. 0.12345 becomes 12.35. A
		// discount that rounds to 0.00 skips the credit-limit check.
		if (limiteCCRcaIndisponivel(oPedido, oProduto) && percDesconto > 0d)
			throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrInsertMaiorLimitRCA));

		// Adiciona o produto ao pedido
		adicionarItemPedido(oPedido, oProduto, false);

		calcularTotalizadoresPedido(oPedido);

		CalcularAlertasPedido(oPedido);

		try {

			if (oProduto.isSolicitandoAutorizacaoPreco() && !oPedido.getConfiguracoes().isAceitaVendaBloqueada() && App.getPedido() != null && App.getPedido().getConfiguracoes() != null && App.getPedido().getConfiguracoes().isPERMITE_LUCRATIVIDADE_NEGATIVA()) {
				List<AlertasPedido> alertasPedidoList = oPedido.getAlertas();

				for(AlertasPedido alertasPedido: alertasPedidoList){
					if (String.valueOf(alertasPedido.getCodigo()).equals("10.0")
							|| String.valueOf(alertasPedido.getCodigo()).equals("16.0")) {

						if(alertasPedidoList.contains(alertasPedido)){
							// The index comes from getAlertas() but is used in getAlertasPedido()
							// of both this order and App.getPedido(), so all three lists must line
							// up; if they don't, the cast or get throws and the catch below
							// discards it.
							int indexPosition = oPedido.getAlertas().indexOf(alertasPedido);
							((AlertasPedido) oPedido.getAlertasPedido().get(indexPosition)).setTipo(AlertasPedidoTipos.Alerta);
							((AlertasPedido) App.getPedido().getAlertasPedido().get(indexPosition)).setTipo(AlertasPedidoTipos.Alerta);
						}
					}
				}
			}
		} catch (Exception e){
			// falhas ao ajustar o tipo dos alertas são ignoradas
		}
		// Mix-category alerts run on the shared thread pool, so they can finish after this method
		// returns and after the observer is notified below, while the caller keeps using oPedido.
		new AsyncTask<Void, Void, Void>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public Void doInBackground(Void... voids) {
				if(Configuracoes.obterParametro("VALIDAR_MIX_CATEGORIA"
						, String.valueOf(App.getUsuario().getId()), false, true)){
					CalcularAlertasPedidoMixCategoria(oPedido);
				}
				return null;
			}

			@Override
			public void onPostExecute(Void aVoid) {

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		produtos.adequarValoresParaWinThor(oProduto, oPedido);
		oPedido.getObservable().disparaNotificacaoDoObserver();
	}

	/**
	 * Returns true only when DESABILITA_INSERCAO_ITEM_ACIMALIMITECREDITORCA is on and the sale
	 * price is below the base price. Example for a new item: balance 100, limit 50, order CC value
	 * -120, difference -2 at quantity 20 gives 100 + 50 - 120 - 40 = -10, which is below zero, so
	 * it returns true.
	 */
	public final boolean limiteCCRcaIndisponivel(Pedido oPedido, Produto oProduto) {
		int decimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
		// Both prices are rounded to the sale decimals before subtracting, so differences below
		// that precision never count. With 2 decimals, 10.004 and 10.001 both become 10.00, giving
		// a difference of 0 and no block.
		double diferencaPrecoItem =  norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVenda(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) - norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoBase(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);

		// Both values are unboxed in the sums below, so a null limit or balance throws
		// NullPointerException.
		Double vlLimiteCC =  oPedido.getRepresentante().getLimiteCcRca();
		Double vlSaldoCC = oPedido.getRepresentante().getSaldoCcRca();

		double vlTotalItemAtual = oPedido.getValorSaldoCC() + (diferencaPrecoItem * oProduto.getQuantidade());

		//condição que avalia se a diferença de preço é negativa
		boolean enter = diferencaPrecoItem < 0.0;
		boolean enter1 = (((vlSaldoCC + vlLimiteCC + vlTotalItemAtual) < 0));
		boolean produtoNovoAcimaLimite = (!oProduto.isPreviamenteInseridoPedido()
				&& vDesabilitaInsercaoAcimaLimiteRCA && enter1 && enter);

		if (produtoNovoAcimaLimite) {
			return true;
		}

		// For an item already in the order, its previous contribution from
		// obterSaldoCCProdutoPedido is taken out of the order value before the new one is added,
		// so it is not counted twice.
		double vlSaldoCCAntigo = this.obterSaldoCCProdutoPedido(oPedido, oProduto);


		//para o item já inserido, desconta do saldo o valor lançado anteriormente pelo item e soma o valor atual
		double vlTotalItemSimulado = (oPedido.getValorSaldoCC() - vlSaldoCCAntigo) + diferencaPrecoItem * oProduto.getQuantidade();
		boolean produtoJaInseridoPedido = (vlSaldoCC + vlLimiteCC + vlTotalItemSimulado) < 0;

		if (oProduto.isPreviamenteInseridoPedido() && vDesabilitaInsercaoAcimaLimiteRCA && produtoJaInseridoPedido
				&& diferencaPrecoItem < 0.0) {
			return true;
		}
		return false;
	}
	

	/**
	 * Adiciona ou atualiza um item no pedido
	 * @param oPedido Pedido que é para adicionar o item
	 * @param oProduto Produto a ser inserido no pedido, importante verificar se está com a quantidade
	 * @param verificarBonificacao repassado à busca do item já existente no pedido
	 */
	public void adicionarItemPedido(Pedido oPedido, Produto oProduto,
			boolean verificarBonificacao)
	{
		boolean substituirItem = false;
		boolean substituiProduto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
				"SUBSTITUI_PRODUTO_EDICAO", false);
		boolean controlaSaldoRCA = oPedido.getConfiguracoes().isControlarSaldoRCA()
				&& oPedido.getCliente().isUsaDebCredRCA()
				&& oPedido.getRepresentante().isUsaDebitoCreditoRCA();

		boolean naturezaCreditaLimite = true;
		boolean naoDebitaCcRca = false;
		boolean creditaPolitica = false;

		if (oPedido.getConfiguracoes() != null){
			// Replacement applies when the triple key is used without truncation, or when the
			// product is the "no registration" code, where null counts as 0. In both cases
			// SUBSTITUI_PRODUTO_EDICAO must be off and the simulator discount unused.
			substituirItem = ((oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !oPedido.getConfiguracoes().isTruncarItemPedido() ||
					(oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0 ) == oProduto.getCodigo())
					&& !substituiProduto)
					&& !oProduto.isUtilizandoDescontoSimulador();

			if (removendoDescontoSimulador)
				substituirItem = false;
		}

		// A null MovimentaCCRCA is treated like true, so only an explicit false stops crediting
		// the limit.
		if(oPedido.getTipoBonificObjeto() != null && oPedido.getTipoBonificObjeto().getMovimentaCCRCA() != null
				&& oPedido.getTipoBonificObjeto().getMovimentaCCRCA() == false)
			naturezaCreditaLimite = false;

		double totalCCItem = 0;
		double totalCCItemAlternativo = 0;

		if(oProduto.isCampanhaDescontoProgressivo()){
			naoDebitaCcRca = true;
			creditaPolitica = false;
		} else {
			if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
				CampanhasDesconto oCampanhasDescontoBLL = new CampanhasDesconto();
				CampanhaDesconto oCampanhaDesconto = oCampanhasDescontoBLL
						.obterCampanhaDescontoNaoDebita(oProduto.getPoliticasComerciais()
								.getPoliticaCampanhaDesconto().getCodigo());

				oCampanhasDescontoBLL.Dispose();

				naoDebitaCcRca = oCampanhaDesconto.isNaoDebitCCRCA();
				creditaPolitica = oCampanhaDesconto.isCreditaPolitica();
			}
		}

		// The CC value is computed only when the settings, client and representative all use RCA
		// debit/credit, and the campaign either allows debiting or credits the policy.
		if(controlaSaldoRCA && (naoDebitaCcRca == false || creditaPolitica)) {
			if ((!oPedido.getTipoVenda().isBonificacao() && !oProduto.isItemBonificado())
					|| !(oPedido.getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca() && naturezaCreditaLimite)) {
				// With type "VF", a non-negative difference goes to totalCCItemAlternativo, and
				// anything else goes to totalCCItem. For example, sale 9, base 10, quantity 5 puts
				// -5 in totalCCItem even under "VF".
				if ((oProduto.getPrecoVendaReducoes() - oProduto.getPrecoBaseReducoes()) * oProduto.getQuantidade() >= 0
						&& oPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA()
						.equals("VF")) {
					// When the calculation engine is used, the prices after reductions are used
					// instead of the plain prices.
					if (oProduto.getTributacao().getSt().isUtilizamotorcalculo()) {
						totalCCItemAlternativo =
								(oProduto.getPrecoVendaReducoes() - oProduto.getPrecoBaseReducoes())
										* oProduto.getQuantidade();
					} else {
						totalCCItemAlternativo = (oProduto.getPrecoVenda() - oProduto.getPrecoBase())
								* oProduto.getQuantidade();
					}
				} else {
					if (oProduto.getTributacao().getSt().isUtilizamotorcalculo()) {
						totalCCItem = (oProduto.getPrecoVendaReducoes() -
								oProduto.getPrecoBaseReducoes()) * oProduto.getQuantidade();
					} else {
						totalCCItem = (oProduto.getPrecoVenda() - oProduto.getPrecoBase())
								* oProduto.getQuantidade();
					}
				}
			}else {
				//		Validação para pegar o valor utilizado da conta corrente em uma
				//bonificação ou troca
				if(oPedido.getTipoVenda().isTroca()
						&& !oPedido.getConfiguracoes().isUsarDebCredRCAVendasTroca()) {
					totalCCItem = 0;
					totalCCItemAlternativo = 0;
				}else {
					if (oProduto.getTributacao().getSt().isUtilizamotorcalculo()) {
						// Bonus or exchange items debit the full base value: base 10 at quantity 3
						// gives -30.
						totalCCItem = (0 - oProduto.getPrecoBaseReducoes()) * oProduto.getQuantidade();
					} else {
						totalCCItem = (0 - oProduto.getPrecoBase()) * oProduto.getQuantidade();
					}
				}
			}
		}

		// Salva o preço de bonificado
		if (oProduto.isItemBonificado()) {
			oProduto.setPrecoBonificado(oProduto.getPrecoVenda());
		} else {
			oProduto.setPrecoBonificado(0.0);
		}

		int decimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
		// This uses TO_EVEN, unlike the AWAY_FROM_ZERO rounding elsewhere. With 2 decimals, 1.125
		// becomes 1.12 here, not 1.13.
		oProduto.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoTabela(), decimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.TO_EVEN));

		ProdutoBase existeProduto = oPedidosDAL.obtemProdutoBaseExistente(oPedido.getNumPedido(), oProduto, substituirItem, oPedido.getConfiguracoes().isSomaqtvenda(), verificarBonificacao);

		// Salva o produto no pedido
		if (existeProduto == null || (!oProduto.isProdutoEmEdicao() && substituirItem)) { // - Verifica se há SKU já inserida no pedido.
			if (oProduto.getSequencia() == 0) { // - Verifica se já existe uma sequencia para o SKU para utilizá-la.
				oProduto.setSequencia(oPedido.obterProximaSequenciaProduto());
			}

			// On these paths the DAL receives 2 when updating an existing item and 1 when
			// inserting a new one.
			if ((oProduto.getSequencia() != 0 && oProduto.getTipoOperacaoTroca() == 1) || // - Verifica se é SKU de troca.
					oProduto.getTipoOperacaoTroca() == 2 || substituirItem == true && oProduto.getSequencia() != 0) { // - Verifica se o item deve ser substituido, ou se é item de troca.

				if (oProduto.isUtilizandoDescontoSimulador()
						&& (!oProduto.isUtilizandoDescontoSimulador() || (!removendoDescontoSimulador && oProduto.isPreviamenteInseridoPedido()))) { // - Verifica se gerou desconto simulador.

					if(existeProduto != null) // - Reutiliza a sequencia já gerada anteriormente para substituir a produto já adicionado.
						oProduto.setSequencia(existeProduto.getSequencia());

					oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProduto, totalCCItem, 2, totalCCItemAlternativo); // Atualiza a SKU já inserida.

				} else {
					oProduto.setSequencia(oPedido.obterProximaSequenciaProduto());
					oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProduto, totalCCItem, 1, totalCCItemAlternativo);
				}

			} else if ((oProduto.getSequencia() != 0 && oProduto.getTipoOperacaoTroca() == 1)
					|| oProduto.getTipoOperacaoTroca() == 2 || substituirItem == true && oProduto.getSequencia() != 0) {
				oProduto.setSequencia(oPedido.obterProximaSequenciaProduto());
				oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProduto, totalCCItem, 1, totalCCItemAlternativo);
			} else { // - Inserir nova SKU, utilizando uma nova sequencia.
				oProduto.setSequencia(oPedido.obterProximaSequenciaProduto());
				oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProduto, totalCCItem, 1, totalCCItemAlternativo);
			}

			// New items go to the head of the list, so the newest item comes first.
			oPedido.getListProdutoBase().add(0, new ProdutoBase(oProduto));
		} else { // - Atualiza a SKU já inserida no pedido.
			// Reusing the existing sequence makes the update target the item already stored, not a
			// new row.
			oProduto.setSequencia(existeProduto.getSequencia());
			oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProduto, totalCCItem, 2, totalCCItemAlternativo);

			// Substitui adicionando na posição do item antigo.
			oPedido.getListProdutoBase().replace(existeProduto, oPedido.getListProdutoBase().indexOf(existeProduto), new ProdutoBase(oProduto));
		}

		// Verifica se a autorização para a venda ja foi usada.
		if (oProduto.getPoliticasComerciais() != null && oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null
				&& oPedido.getMapAutorizacoesUsadas().get(oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()) == null) {
			oPedido.getMapAutorizacoesUsadas().put(oProduto.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao(), oProduto.getCodigo());
		}

		atualizaEstoqueProdutoCota(oProduto, oPedido.getCliente().getCodigo(), oPedido.getNumPedido());

		calcularTotalizadoresPedido(oPedido);

		calcularAlertasItem(oPedido, oProduto);

		CalcularAlertasPedido(oPedido);

		if (oProduto.isSolicitandoAutorizacaoPreco() && !oPedido.getConfiguracoes().isAceitaVendaBloqueada() && App.getPedido() != null && App.getPedido().getConfiguracoes() != null && App.getPedido().getConfiguracoes().isPERMITE_LUCRATIVIDADE_NEGATIVA()) {
			List<AlertasPedido> alertasPedidoList = oPedido.getAlertas();

			for(AlertasPedido alertasPedido: alertasPedidoList){
				if (String.valueOf(alertasPedido.getCodigo()).equals("10.0")
						|| String.valueOf(alertasPedido.getCodigo()).equals("16.0")) {

					if(alertasPedidoList.contains(alertasPedido)){
						int indexPosition = oPedido.getAlertas().indexOf(alertasPedido);
						((AlertasPedido) oPedido.getAlertasPedido().get(indexPosition)).setTipo(AlertasPedidoTipos.Alerta);
						((AlertasPedido) App.getPedido().getAlertasPedido().get(indexPosition)).setTipo(AlertasPedidoTipos.Alerta);
					}
				}
			}
		}

	}

}
