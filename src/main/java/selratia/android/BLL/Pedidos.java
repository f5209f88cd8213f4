package selratia.android.BLL;
import static selratia.android.Entity.OrigemConfiguracoes.SelraTia;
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
import norvavan.tributacao.Tributar;
import selratia.android.BLL.Tributacao.ParametroFactory;
import selratia.android.Entity.CotaProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Regiao;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import org.joda.time.LocalDate;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Titulo;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.AlterarPlanoException;
import selratia.android.Exceptions.DuplicarProdutoException;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.asynctask.AsyncTaskAlterarTipoPedido;
import selratia.android.fragments.FragPedidoCabecalho;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.UtilAlertaMixCategoria;
import java.util.Date;
import norvavan.android.Data.Utilities.Primitives;
import selratia.android.utilities.GrupoMixHelper;
import java.util.Iterator;
import selratia.android.Entity.Frete;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import norvavan.android.Data.Utilities.Holder;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Representante;
import selratia.android.utilities.GenericComparator;
import selratia.android.utilities.UtilFuncoes;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.Calendar;
import org.joda.time.DateTime;
import selratia.android.Entity.configuracao.DeviceConfig;
import android.util.Pair;
import org.joda.time.Days;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Exceptions.OrderNovoPedidoException;
import android.util.SparseBooleanArray;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import selratia.android.Entity.produto.PoliticasComerciaisProduto;
import org.joda.time.Duration;
import selratia.android.Entity.pedido.OrcamentoPedido;
import selratia.android.Exceptions.ConfirmationRequestedException;
import selratia.android.BLL.Events.DuplicarPedidoEventType;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.Critica;
import selratia.android.Entity.MarcaProduto;
import android.annotation.SuppressLint;
import androidx.collection.LongSparseArray;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import selratia.android.BLL.Events.PrePedidoEventType;
import selratia.android.Entity.FornecedorTotalizador;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Exceptions.ProductValidationException;
import java.util.LinkedList;
import java.util.Queue;
import kotlin.Triple;
import norvavan.android.Data.Utilities.Math;
import selratia.android.Entity.AutorizacaoLucratividade;
import selratia.android.Entity.CampanhaDescontoProgressivo;
import selratia.android.Entity.CampanhaDescontoProgressivoFaixa;
import selratia.android.Entity.EscolhaCerta;
import selratia.android.Entity.Garantia.GarantiaMotivo;
import selratia.android.Entity.GenericModel;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.utilities.CampanhaDescontoProgressivoUtil;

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

	public static boolean verificarAceitaVendaClienteBloqueado() {
		return verificarAceitaVendaClienteBloqueado(null);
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
							oPedido.getAlertasPedido().get(indexPosition).setTipo(AlertasPedidoTipos.Alerta);
							App.getPedido().getAlertasPedido().get(indexPosition).setTipo(AlertasPedidoTipos.Alerta);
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
						oPedido.getAlertasPedido().get(indexPosition).setTipo(AlertasPedidoTipos.Alerta);
						App.getPedido().getAlertasPedido().get(indexPosition).setTipo(AlertasPedidoTipos.Alerta);
					}
				}
			}
		}

	}

    public void adicionarItemPedido(Pedido oPedido, Produto oProdutoGravar, Boolean forcar_nova, Boolean trunca_item_pedido) {
        boolean boolMesclarItem;
        double dVlItemDebCred = 0;
        double dVlItem = 0;
        boolean naoDebitaCC = false;
        boolean creditaPolitica = false;
        ProdutoBase oProdutoBase;
        int Tipoinsercao = 0;

        boolean substituir_produto_edicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SUBSTITUI_PRODUTO_EDICAO", false);

        /*****VERIFICAÇÃO CENTRALIZADA SE A CONFIGURAÇÃO DE DEB/CRED. RCA ESTÁ ATIVA***************/
        boolean controlarSaldoRCA = false;

        if ((oPedido.getConfiguracoes().isControlarSaldoRCA()) && (oPedido.getCliente().isUsaDebCredRCA()) && (oPedido.getRepresentante().isUsaDebitoCreditoRCA())) {
            controlarSaldoRCA = true;
        } else {
            controlarSaldoRCA = false;
        }
        /*******FIM DA VERIFICAÇÃO CENTRALIZADA DA DEB/CRED.RCA*****/

        if (oPedido.getConfiguracoes() == null) {
            boolMesclarItem = false;
        } else {
            //Verifica se a forma de validar o item esta [incluir os itens todos e não mesclar] ou a utilização do modelo novo com Chave tripla/quantidade da venda
            boolMesclarItem = (!(oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && (!oPedido.getConfiguracoes().isTruncarItemPedido())
                    || ((oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProdutoGravar.getCodigo())) || substituir_produto_edicao) ? false : true;
            // Items priced with the simulator discount, or saved while that discount is being
            // removed, are never merged. Each such item stays on its own line.
            if (oProdutoGravar.isUtilizandoDescontoSimulador()) {
                boolMesclarItem = false;
            }
            if (removendoDescontoSimulador) {
                boolMesclarItem = false;
            }
        }

        //indica se o tipo de bonificação movimenta credito rca.
        boolean movimentaCCRCA = ((oPedido.getTipoBonificObjeto() != null) && (oPedido.getTipoBonificObjeto().getMovimentaCCRCA() != null) && !oPedido.getTipoBonificObjeto().getMovimentaCCRCA() ? false : true);

        if (oProdutoGravar.isCampanhaDescontoProgressivo()) { //informna se e uma campanha progressiva.
            naoDebitaCC = true;
        } else if (oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) { //caso não seja uma campanha, verifica informações.
            //carrega sobre a campanha que a politica faz parte
            CampanhasDesconto campanhas = new CampanhasDesconto();
            CampanhaDesconto camp = campanhas.obterCampanhaDescontoNaoDebita(oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
            campanhas.Dispose();
            naoDebitaCC = camp.isNaoDebitCCRCA(); //informa sobre a informação de debito RCA
            creditaPolitica = camp.isCreditaPolitica(); //informa sobre a informação de credito RCA
        }

        /*******GERENCIA QUANDO O PEDIDO DEVE/PRECISA TRAVAR O SALDO NA INSERÇÃO DOS ITENS**/

        //Significa que o Rep.Tca usa D/C, e que a campanha ligada ao produto não seja de desconto progressivo ou de honrar mínimo.
        if ((controlarSaldoRCA) && ((!naoDebitaCC) || (creditaPolitica))) {
            if ((oPedido.getTipoVenda().isBonificacao() || oProdutoGravar.isItemBonificado()) && (oPedido.getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca()) && (movimentaCCRCA)) { //caso o tipo de pedido seja de bonificação movimenta conta corrente NÃO altera o débito do pedido.
                if ((oPedido.getTipoVenda().isTroca()) && !oPedido.getConfiguracoes().isUsarDebCredRCAVendasTroca()) {
                    //Pedido é uma troca dessa forma deve verificar sobre as configurações de troca para indicar se utiliza no valor inicial como débito/credito a troca.
                    dVlItemDebCred = 0;
                } else {//pedido de bonificação ou troca que pode ser acumulado o debito.
                    if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                        // A bonus item debits its whole base price, because nothing is received
                        // for it. Example: base 10, quantity 3 gives -30.
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                    } else {
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                    }
                }//fim da ação para produto que não informa um tipo de pedido como bonificação.
            } else if (((oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade() >= 0) && (oPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VF"))) { //Se o preço de venda for acima ou igual e o tipo de movimentação esta ligado para usar o item através da diferença entre venda e base.
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItem = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else { //não utiliza a base do st.
                    dVlItem = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            } else {
                // A negative margin, or any mode other than "VF", goes to dVlItemDebCred. Example:
                // venda 9, base 10, quantity 3 gives -3 debited.
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            }
        } else {  //Não tem a Deb.Credito ativo/válido.
            dVlItemDebCred = 0; //Neste caso nenhum item projeta valor de deb/cred.
        }
        //Altera o tipo de preço conforme a necessidade do item, permitindo apresentar no pedido o valor que resultou do item.
        if (oProdutoGravar.isItemBonificado()) { //Valida se o item foi lançado como bonificação.
            // A bonus item records its calculated sale price as the bonus price. Any other item
            // resets the bonus price to 0.
            oProdutoGravar.setPrecoBonificado(oProdutoGravar.getPrecoVenda()); //Informa o valor de venda, que é o valor de preço calculado com os descontos e regras comerciais!
        } else {
            oProdutoGravar.setPrecoBonificado(0); //retorna o valor para "0"
        }

        int numCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
        // Rounding uses round-half-to-even. With 0 decimals, 2.5 becomes 2 and 3.5 becomes 4.
        oProdutoGravar.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(oProdutoGravar.getPrecoTabela(), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.TO_EVEN));

        //CARREGA ITEM//**********************************************************************
        oProdutoBase = oPedidosDAL.obtemProdutoBaseExistente(oPedido.getNumPedido(), oProdutoGravar, boolMesclarItem, oPedido.getConfiguracoes().isSomaqtvenda(),false);

        //Verifica se o item pode ser inserido mais de uma vez na dupla do pedido!
        if (forcar_nova && trunca_item_pedido && boolMesclarItem) {
            oProdutoBase = null;
        }

        // An item already in the order is updated in place (type 2). It keeps the existing
        // sequence, and its list entry is replaced at the same position, so the order of the list
        // is kept.
        if ((oProdutoBase != null) && ((oProdutoGravar.isProdutoEmEdicao()) || !boolMesclarItem)) {
            //produto existe no pedido e deve ser atualizado.
            oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
            Tipoinsercao = 2;
            oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
            oPedido.getListProdutoBase().replace(oProdutoBase, oPedido.getListProdutoBase().indexOf(oProdutoBase), new ProdutoBase(oProdutoGravar));
        } else {
            //Insere novo!!!
            if (oProdutoGravar.getSequencia() == 0) {
                oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto()); //Caso não exista ela é criada!
            }

            if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                // Since the second clause repeats the simulator test negated, this holds only when
                // the item uses the simulator discount, no simulator removal is in progress, and
                // the item was already in the order. Only then is the existing line updated (type
                // 2); every other case inserts a new line.
                if ((oProdutoGravar.isUtilizandoDescontoSimulador()) && ((!oProdutoGravar.isUtilizandoDescontoSimulador()) || ((!removendoDescontoSimulador) && (oProdutoGravar.isPreviamenteInseridoPedido())))) {
                    if (oProdutoBase != null) {
                        oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
                    }
                    Tipoinsercao = 2;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    // A fresh sequence is taken here even when one was already set. The item
                    // therefore never overwrites an existing line.
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            } else {
                if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            }
            // New items go to the front of the order's list.
            oPedido.getListProdutoBase().add(0, new ProdutoBase(oProdutoGravar));
        }
        //registra a autorização de venda usada pelo item.
        if ((oProdutoGravar.getPoliticasComerciais() != null) && (oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)) {
            // The first item that uses an authorization keeps it in the map. Later items with the
            // same authorization number do not replace the product code stored there.
            if (oPedido.getMapAutorizacoesUsadas().get(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()) == null) {
                oPedido.getMapAutorizacoesUsadas().put(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao(), oProdutoGravar.getCodigo());
            }
        }
        // The quota must be written before the totals are recalculated. Alerts are calculated
        // last, once the totals reflect this item.
        atualizaEstoqueProdutoCota(oProdutoGravar, oPedido.getCliente().getCodigo(), oPedido.getNumPedido());
        calcularTotalizadoresPedido(oPedido);

        calcularAlertasItem(oPedido, oProdutoGravar);
        CalcularAlertasPedido(oPedido);
    }

    /**
     * This does the same as adicionarItemPedido, with two differences. It never forces a new line,
     * and it does not recalculate the order-level alerts.
     */
    public void adicionarItemPedidoEdicao(Pedido oPedido, Produto oProdutoGravar) {
        boolean boolMesclarItem;
        double dVlItemDebCred = 0;
        double dVlItem = 0;
        boolean naoDebitaCC = false;
        boolean creditaPolitica = false;
        ProdutoBase oProdutoBase;
        int Tipoinsercao = 0;

        boolean substituir_produto_edicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "SUBSTITUI_PRODUTO_EDICAO", false);

        /*****VERIFICAÇÃO CENTRALIZADA SE A CONFIGURAÇÃO DE DEB/CRED. RCA ESTÁ ATIVA***************/
        boolean controlarSaldoRCA = false;

        if ((oPedido.getConfiguracoes().isControlarSaldoRCA()) && (oPedido.getCliente().isUsaDebCredRCA()) && (oPedido.getRepresentante().isUsaDebitoCreditoRCA())) {
            controlarSaldoRCA = true;
        } else {
            controlarSaldoRCA = false;
        }
        /*******FIM DA VERIFICAÇÃO CENTRALIZADA DA DEB/CRED.RCA*****/

        if (oPedido.getConfiguracoes() == null) {
            boolMesclarItem = false;
        } else {
            //Verifica se a forma de validar o item esta [incluir os itens todos e não mesclar] ou a utilização do modelo novo com Chave tripla/quantidade da venda
            boolMesclarItem = (!(oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && (!oPedido.getConfiguracoes().isTruncarItemPedido())
                    || ((oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null ? oPedido.getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProdutoGravar.getCodigo())) || substituir_produto_edicao) ? false : true;
            if (oProdutoGravar.isUtilizandoDescontoSimulador()) {
                boolMesclarItem = false;
            }
            if (removendoDescontoSimulador) {
                boolMesclarItem = false;
            }
        }

        //indica se o tipo de bonificação movimenta credito rca.
        boolean movimentaCCRCA = ((oPedido.getTipoBonificObjeto() != null) && (oPedido.getTipoBonificObjeto().getMovimentaCCRCA() != null) && !oPedido.getTipoBonificObjeto().getMovimentaCCRCA() ? false : true);

        if (oProdutoGravar.isCampanhaDescontoProgressivo()) { //informna se e uma campanha progressiva.
            naoDebitaCC = true;
        } else if (oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) { //caso não seja uma campanha, verifica informações.
            //carrega sobre a campanha que a politica faz parte
            CampanhasDesconto campanhas = new CampanhasDesconto();
            CampanhaDesconto camp = campanhas.obterCampanhaDescontoNaoDebita(oProdutoGravar.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
            campanhas.Dispose();
            naoDebitaCC = camp.isNaoDebitCCRCA(); //informa sobre a informação de debito RCA
            creditaPolitica = camp.isCreditaPolitica(); //informa sobre a informação de credito RCA
        }
        /*******GERENCIA QUANDO O PEDIDO DEVE/PRECISA TRAVAR O SALDO NA INSERÇÃO DOS ITENS**/

        //Significa que o Rep.Tca usa D/C, e que a campanha ligada ao produto não seja de desconto progressivo ou de honrar mínimo.
        if ((controlarSaldoRCA) && ((!naoDebitaCC) || (creditaPolitica))) {
            if ((oPedido.getTipoVenda().isBonificacao() || oProdutoGravar.isItemBonificado()) && (oPedido.getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca()) && (movimentaCCRCA)) { //caso o tipo de pedido seja de bonificação movimenta conta corrente NÃO altera o débito do pedido.
                if ((oPedido.getTipoVenda().isTroca()) && !oPedido.getConfiguracoes().isUsarDebCredRCAVendasTroca()) {
                    //Pedido é uma troca dessa forma deve verificar sobre as configurações de troca para indicar se utiliza no valor inicial como débito/credito a troca.
                    dVlItemDebCred = 0;
                } else {//pedido de bonificação ou troca que pode ser acumulado o debito.
                    if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                    } else {
                        dVlItemDebCred = (0 - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                    }
                }//fim da ação para produto que não informa um tipo de pedido como bonificação.
            } else if (((oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade() >= 0) && (oPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VF"))) { //Se o preço de venda for acima ou igual e o tipo de movimentação esta ligado para usar o item através da diferença entre venda e base.
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItem = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else {
                    dVlItem = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            } else {
                if (oProdutoGravar.getTributacao().getSt().isUtilizamotorcalculo()) {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVendaReducoes() - oProdutoGravar.getPrecoBaseReducoes()) * oProdutoGravar.getQuantidade();
                } else {
                    dVlItemDebCred = (oProdutoGravar.getPrecoVenda() - oProdutoGravar.getPrecoBase()) * oProdutoGravar.getQuantidade();
                }
            }
        } else {  //Não tem a Deb.Credito ativo/válido.
            dVlItemDebCred = 0; //Neste caso nenhum item projeta valor de deb/cred.
        }
        //Altera o tipo de preço conforme a necessidade do item, permitindo apresentar no pedido o valor que resultou do item.
        if (oProdutoGravar.isItemBonificado()) { //Valida se o item foi lançado como bonificação.
            oProdutoGravar.setPrecoBonificado(oProdutoGravar.getPrecoVenda()); //Informa o valor de venda, que é o valor de preço calculado com os descontos e regras comerciais!
        } else {
            oProdutoGravar.setPrecoBonificado(0); //retorna o valor para "0"
        }

        int numCasasDecimaisVenda = oPedido.getConfiguracoes().getNumCasasDecimaisVenda();
        oProdutoGravar.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(oProdutoGravar.getPrecoTabela(), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.TO_EVEN));
        //CARREGA ITEM//**********************************************************************
        oProdutoBase = oPedidosDAL.obtemProdutoBaseExistente(oPedido.getNumPedido(), oProdutoGravar, boolMesclarItem, oPedido.getConfiguracoes().isSomaqtvenda(),false);
        if ((oProdutoBase != null) && ((oProdutoGravar.isProdutoEmEdicao()) || !boolMesclarItem)) {
            //produto existe no pedido e deve ser atualizado.
            oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
            Tipoinsercao = 2;
            oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
            oPedido.getListProdutoBase().replace(oProdutoBase, oPedido.getListProdutoBase().indexOf(oProdutoBase), new ProdutoBase(oProdutoGravar));
        } else {
            //Insere novo!!!
            if (oProdutoGravar.getSequencia() == 0) {
                oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto()); //Caso não exista ela é criada!
            }

            if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                if ((oProdutoGravar.isUtilizandoDescontoSimulador()) && ((!oProdutoGravar.isUtilizandoDescontoSimulador()) || ((!removendoDescontoSimulador) && (oProdutoGravar.isPreviamenteInseridoPedido())))) {
                    if (oProdutoBase != null) {
                        oProdutoGravar.setSequencia(oProdutoBase.getSequencia());
                    }
                    Tipoinsercao = 2;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            } else {
                if (((oProdutoGravar.getSequencia() != 0) && (oProdutoGravar.getTipoOperacaoTroca() == 1)) || ((oProdutoGravar.getTipoOperacaoTroca() == 2)) || ((boolMesclarItem) && (oProdutoGravar.getSequencia() != 0))) {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                } else {
                    oProdutoGravar.setSequencia(oPedido.obterProximaSequenciaProduto());
                    Tipoinsercao = 1;
                    oPedidosDAL.adicionarItemPedido(oPedido.getNumPedido(), oProdutoGravar, dVlItemDebCred, Tipoinsercao, dVlItem);
                }
            }
            oPedido.getListProdutoBase().add(0, new ProdutoBase(oProdutoGravar));
        }
        //registra a autorização de venda usada pelo item.
        if ((oProdutoGravar.getPoliticasComerciais() != null) && (oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null)) {
            if (oPedido.getMapAutorizacoesUsadas().get(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao()) == null) {
                oPedido.getMapAutorizacoesUsadas().put(oProdutoGravar.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao(), oProdutoGravar.getCodigo());
            }
        }

        atualizaEstoqueProdutoCota(oProdutoGravar, oPedido.getCliente().getCodigo(), oPedido.getNumPedido());
        calcularTotalizadoresPedido(oPedido);

        calcularAlertasItem(oPedido, oProdutoGravar);
    }

    /**
     * The quota is written for each quota entry that belongs to this client or to this product.
     * isUpdateOuInsert decides between updating the existing quantity and inserting a new one.
     * Each matching entry repeats the same write for this client, product and order.
     */
    public final void atualizaEstoqueProdutoCota(Produto oProdutoGravar, long codigo, long pNumPedido) {
        Produtos produtos = new Produtos();
        List<CotaProduto> listaCotaProdutos = produtos.obterListaCotaProduto(oProdutoGravar.getCodigo(), codigo);
        // An empty list means the product has no quota, so nothing is written.
        if (listaCotaProdutos.size() > 0) {
            for (CotaProduto cotaProduto : listaCotaProdutos) {
                if(codigo == cotaProduto.getCodCli()){
                    if(produtos.isUpdateOuInsert(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido)){
                        produtos.updateQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }else{
                        produtos.salvarQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }
                }else if(oProdutoGravar.getCodigo() == cotaProduto.getCodProd()){
                    if(produtos.isUpdateOuInsert(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido)){
                        produtos.updateQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }else{
                        produtos.salvarQuantidadeProdutoCota(codigo, oProdutoGravar.getCodigo(), oProdutoGravar.getQuantidade(), pNumPedido);
                    }
                }
            }
        }
        produtos.Dispose();
    }
    
    /**
     * If no available branch has this code, the branch stays as it was. The percentages, region,
     * ICMS split and settings are still recalculated.
     */
    public void AlterarFilialPedido(Pedido oPedido, String sCodigoFilial) {
        //Altera a filial
        for (Filial filial : oPedido.getFiliaisDisponiveis()) {
            if (filial.getCodigo().equals(sCodigoFilial)) {
                oPedido.setFilial(filial);
                break;
            }
        }

        DefinePercentualPoliticaComercial(oPedido);

        //Caso exista uma configuração se deve replicar a alteração da filial para o NF.
        String ConfiguracaoCopiarFilial = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGUALAR_FILIALNF_AO_ALTERAR_FILIAL", "N");
        // Only the exact value "S" copies the branch to the invoice branch. That call also
        // recalculates the region.
        if (ConfiguracaoCopiarFilial.equals("S")) {
            AlterarFilialNFPedido(oPedido, sCodigoFilial);
        }

        // The region is recalculated here only when there is no invoice branch. Otherwise the
        // region already follows the invoice branch.
        if ((oPedido.getFilialNF() == null) || (oPedido.getFilialNF().getCodigo() == null)) {
            //Define a região do pedido
            DefineRegiaoPedido(oPedido);
        }

        // The ICMS split is recalculated after the branch and region change, because its
        // parameters are built from the order.
        oPedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(oPedido)));
        recarregarConfiguracoesFiliais(oPedido);
    }

    /**
     * Unlike AlterarFilialPedido, this always recalculates the region. It does not reload the
     * branch settings.
     */
    public void AlterarFilialNFPedido(Pedido oPedido, String sCodigoFilial) {
        //Altera a filial
        for (Filial filial : oPedido.getFiliaisDisponiveis()) {
            if (filial.getCodigo().equals(sCodigoFilial)) {
                oPedido.setFilialNF(filial);
                break;
            }
        }

        DefinePercentualPoliticaComercial(oPedido);
        //Define a região do pedido
        DefineRegiaoPedido(oPedido);

        oPedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(oPedido)));
    }


    //Serve para definir de maneira automática a região a ser usada conforme a regra para filiais
    //Existe uma regra na configuração para indicar que em vendas para outros estados verifica a região do Pedido.
    public void DefineRegiaoPedido(Pedido oPedido) {
        // The region is cleared first so that the fallback at the end applies whenever no rule
        // sets one.
        oPedido.setRegiao(null);
        //Baseado no padrão de carregar a região, para vendas interestaduais.
        Regioes oRegioes = new Regioes();


        // In processing mode 'R', a counter region above 0 with the branch flag set wins. The
        // method then returns at once. If that region is not found, the rules below are used.
        if ((oPedido.getConfiguracoes() != null) && (oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R')) {
            int nCodRegiaoBalconistaInter = Configuracoes.ObterConfiguracaoFilialInteger(oPedido.getFilial().getCodigo(), "FIL_NUMREGIAOBALCAOINTER", 0);
            boolean usraregfil = Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "FIL_USAREGIAOFILIALVENDAINTEREST", false);
            if ((nCodRegiaoBalconistaInter > 0) && usraregfil) {
                Regiao oRegiao = oRegioes.CarregarRegiao(nCodRegiaoBalconistaInter);
                if (oRegiao != null) {
                    oPedido.setRegiao(oRegiao);
                    oPedido.setUtilizaRegiaoDefault(true);
                    return;
                }
            }
        }
        //Sem filial NF no pedido e no cliente, e configurado para gravar filial NF nula, usa a região da praça.
        if ((oPedido.getFilialNF() == null)
                && ((oPedido.getCliente().getFilialNF() == null) || ("".equals(oPedido.getCliente().getFilialNF())))
                && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GRAVAR_FILIAL_NF_NULO", false)) {
            oPedido.setRegiao(oPedido.getCliente().getPraca().getRegiao());
        } else {
            // The invoice branch is preferred; without it, the order's branch is used.
            Filial filial = (oPedido.getFilialNF() != null ? oPedido.getFilialNF() : oPedido.getFilial());
            Regiao oRegiao = oRegioes.CarregarRegiaoFilialNF(oPedido.getCliente().getCodigo(), filial.getCodigo());

            if (oRegiao != null) {
                oPedido.setRegiao(oRegiao);
                oPedido.setUtilizaRegiaoDefault(true);
            }
        }
        //Se nenhuma região foi definida, usa a da praça.
        if (oPedido.getRegiao() == null) {
            oPedido.setRegiao(oPedido.getCliente().getPraca().getRegiao());
        }
    }
	
	public void AlterarPlanoPagamento(Pedido pPedido, PlanoPagamento pPlanoPagamento, boolean pManterPreco,
			boolean pManterDesconto, boolean pManterQuantidade, FragPedidoCabecalho.ProcessaAtualizacaoSpinner prp) throws OrderGeneralException, DuplicarProdutoException {
		// This flag also reaches duplicarProduto as PLANO_PAGAMENTO_EM_ALTERACAO here, in
		// alterarTipoPedido and in recalcularTerceiro.
		InAlteracaoPlPag = true;
		List<Produto> oListProdutoDuplicado = new ArrayList<Produto>();
		PlanoPagamento oPlanoPagamentoAnterior;
		List<ProdutoBase> oListProdutoNaoValidado = new ArrayList<ProdutoBase>();
		Map<Produto, String> errosAlterarPlano = new HashMap<Produto, String>();
		oPlanoPagamentoAnterior = pPedido.getPlanoPagamento();
		Produtos oProdutosBLL = new Produtos();
		try {
			// The new plan is set before duplicating so each product is repriced under it. The
			// catch below restores the old plan.
			pPedido.setPlanoPagamento(pPlanoPagamento);

			// Valida produtos bonificaveis
			this.validarProdutosBonificaveisEmPedidoBroker(pPedido);

			// Valida as regras de vencimento de um plano variavel, quando houver
			if(pPlanoPagamento.getFormaParcelamento().equals("V"))
			{
				if (pPlanoPagamento.getVencimentosVariaveis().size() != 0) {
					PlanosPagamento planosPagamentoBLL = new PlanosPagamento();
					planosPagamentoBLL.ValidarPlanoPagamentoVariavel(pPlanoPagamento, pPlanoPagamento.getVencimentosVariaveis());
					planosPagamentoBLL.Dispose();
				}
			}

			// The count is taken before the loop and used as the progress total. Progress is
			// 1-based, e.g. "1" of "3" for the first of three items.
			final int qtdItens = pPedido.getListProdutoBase().size();			

			HashMap< String, Boolean > opcoes = new HashMap<String, Boolean>();
			opcoes.put("MANTER_PRECO", pManterPreco);
			opcoes.put("MANTER_DESCONTO", pManterDesconto);
			opcoes.put("MANTER_QUANTIDADE", true);
			opcoes.put("ALTERANDO_PLANO_PAGAMENTO", true);
			opcoes.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
			int itemAtual = 1;			
			// Failures are collected instead of stopping at the first one, so the user sees every
			// failing product in one message. AlterarPlanoException failures are reported before
			// DuplicarProdutoException ones.
			for (ProdutoBase produtoBase : pPedido.getListProdutoBase()) {
				try {
					if(prp != null){
						prp.updateProgress(Integer.toString(itemAtual), Integer.toString(qtdItens));
					}
					Produto oProdutoNovo = oProdutosBLL.duplicarProduto(pPedido, this.obterProdutoPedido(pPedido, produtoBase, removendoDescontoSimulador), opcoes);
					oListProdutoDuplicado.add(oProdutoNovo);
					itemAtual++;
				} catch (DuplicarProdutoException e) {
					oListProdutoNaoValidado.add(produtoBase);
				} catch (final AlterarPlanoException e) {
					errosAlterarPlano.put(e.getProduto(), e.getMessage());
				}
			}
			
			if (!errosAlterarPlano.isEmpty()) {
				StringBuffer positionMessage = new StringBuffer();
				for (Produto produto : errosAlterarPlano.keySet()) {
					positionMessage.append(produto.getCodigo() + " - "
							+ produto.getDescricao() + " - "
							+ errosAlterarPlano.get(produto) + "\n");
				}
				
				String message;
				if (errosAlterarPlano.size() > 1) {
					message = "Os seguintes produtos não puderam ser validados:\n"
							+ positionMessage.toString();
				} else {
					message = "O seguinte produto não pode ser validado:\n"
							+ positionMessage.toString();
				}
				// This is caught below and rethrown as OrderGeneralException with the same
				// message.
				throw new AlterarPlanoException(message);
			}
			
			if (!oListProdutoNaoValidado.isEmpty()) {
				StringBuffer positionMessage = new StringBuffer();
				for (ProdutoBase produto : oListProdutoNaoValidado)	{
					positionMessage.append(produto.getCodigo() + " - "
							+ produto.getDescricao() + "\n");
				}
				
				String message;
				if (oListProdutoNaoValidado.size() > 1)	{
					message = "Os seguintes produtos não puderam ser validados:\n"
							+ positionMessage.toString()
							+ "Deseja cancelar a troca de plano de pagamento ou alterar o valor dos produtos no pedido para o preço de tabela?";
				} else {
					message = "O seguinte produto não pode ser validado:\n"
							+ positionMessage.toString()
							+ "Deseja cancelar a troca de plano de pagamento ou alterar o valor dos produtos no pedido para o preço de tabela?";
				}
				throw new DuplicarProdutoException(message);
			}
			
			// Remover itens do pedido
			this.limparItensPedido(pPedido);
			
			// Ordenar os produtos duplicados na lista conforme ordenação (sequencia) do produto
			Collections.sort(oListProdutoDuplicado, new Comparator() {
				@Override
				public int compare(Object pO1, Object pO2) {
					Produto oProdutoOrdena1 = (Produto)pO1;
					Produto oProdutoOrdena2 = (Produto)pO2;
					if (oProdutoOrdena1.getSequencia() > oProdutoOrdena2.getSequencia()) {
						return 1;
					} else {
						return -1;
					}
				}
			});
			
			// Inserir novamente os itens duplicados no Pedido
			synchronized (pPedido.getListProdutoBase()) {

				pPedido.setListenersAtivos(false);

				for (Produto oProduto : oListProdutoDuplicado) {
					// ALTERANDO_PLANO_PAGAMENTO is always true in this map, so every reinserted
					// item gets desvincularCobranca = true.
					boolean desvincularCobranca = opcoes.get("ALTERANDO_PLANO_PAGAMENTO");
					this.adicionarItemPedido(pPedido, oProduto, desvincularCobranca, pManterDesconto);
					this.calcularAlertasItem(pPedido, oProduto);
				}

				pPedido.setListenersAtivos(true);
				pPedido.getListProdutoBase().notifyAll();

				pPedido.reconstruirListaProdutosInseridos();
			}
			
			// seta o percentual do pedido de acordo com a politica comercial
			this.DefinePercentualPoliticaComercial(pPedido);
			
			// Recalcula totalizadores
			this.calcularTotalizadoresPedido(pPedido);
			
			// Recalcula os alertas do pedido
			this.CalcularAlertasPedido(pPedido);

		} catch(Exception e) {
			// A DuplicarProdutoException goes out unchanged so the caller can show its question
			// (cancel, or switch to table price). Every failure path puts the previous payment
			// plan back first.
			if (e instanceof DuplicarProdutoException) {
				pPedido.setPlanoPagamento(oPlanoPagamentoAnterior);
				throw (DuplicarProdutoException)e;
			}
			pPedido.setPlanoPagamento(oPlanoPagamentoAnterior);
			if (e instanceof AlterarPlanoException) {
				throw new OrderGeneralException(e.getMessage(),e);
			}
			throw new OrderGeneralException(
					App.getAppContext().getString(R.string.BLL_ErrPedidoAlteracaoPlano), e);
		} finally {
			oProdutosBLL.Dispose();
		}
	}
	
	/**
	 *
	 * Altera o Tipo do Pedido alterando os valores dos produtos inseridos conforme o novo Tipo de Venda
	 */
	public void alterarTipoPedido(Pedido pPedido, AsyncTaskAlterarTipoPedido taskProgress) throws OrderGeneralException, DuplicarProdutoException {
		List<Produto> oListProdutoDuplicado = new ArrayList<>();
		List<ProdutoBase> oListProdutoNaoValidado = new ArrayList<>();
		Map<Produto, String> errosAlterarPlano = new HashMap<>();
		final int qtdItens = pPedido.getListProdutoBase().size();

		Produtos oProdutosBLL = new Produtos();
		try {
			int itemAtual = 1;
			for (ProdutoBase produtoBase : pPedido.getListProdutoBase()) {
				try {
					if(taskProgress != null){
						taskProgress.updateProgress(Integer.toString(itemAtual), Integer.toString(qtdItens));
					}
					Produto produtoPedido = this.obterProdutoPedido(pPedido, produtoBase, removendoDescontoSimulador);
					// Discount and quantity are kept. MANTER_PRECO is not set, so prices follow
					// the new sales type.
					HashMap< String, Boolean > opcoes = new HashMap<String, Boolean>();
					opcoes.put("MANTER_DESCONTO", true);
					opcoes.put("MANTER_QUANTIDADE", true);
					opcoes.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
					Produto oProdutoNovo = oProdutosBLL.duplicarProduto(pPedido, produtoPedido, opcoes);
					oListProdutoDuplicado.add(oProdutoNovo);
					itemAtual++;
				} catch (DuplicarProdutoException e) {
					oListProdutoNaoValidado.add(produtoBase);
				} catch (final AlterarPlanoException e) {
					errosAlterarPlano.put(e.getProduto(), e.getMessage());
				}
			}
			if (!errosAlterarPlano.isEmpty()) {
				StringBuffer positionMessage = new StringBuffer();
				for (Produto produto : errosAlterarPlano.keySet()) {
					positionMessage.append(produto.getCodigo() + " - "
							+ produto.getDescricao() + " - "
							+ errosAlterarPlano.get(produto) + "\n");
				}
				
				String message;
				if (errosAlterarPlano.size() > 1) {
					message = "Os seguintes produtos não puderam ser validados:\n"
							+ positionMessage.toString();
				} else {
					message = "O seguinte produto não pode ser validado:\n"
							+ positionMessage.toString();
				}
				throw new AlterarPlanoException(message);
			}
			if (!oListProdutoNaoValidado.isEmpty()) {
				StringBuffer positionMessage = new StringBuffer();
				for (ProdutoBase produto : oListProdutoNaoValidado) {
					positionMessage.append(produto.getCodigo() + " - "
							+ produto.getDescricao() + "\n");
				}
				
				String message;
				if (oListProdutoNaoValidado.size() > 1) {
					message = "Os seguintes produtos não puderam ser validados:\n"
							+ positionMessage.toString()
							+ "Deseja cancelar a troca de plano de pagamento ou alterar o valor dos produtos no pedido para o preço de tabela?";
				} else {
					message = "O seguinte produto não pode ser validado:\n"
							+ positionMessage.toString()
							+ "Deseja cancelar a troca de plano de pagamento ou alterar o valor dos produtos no pedido para o preço de tabela?";
				}
				throw new DuplicarProdutoException(message);
			}

			this.limparItensPedido(pPedido);
			// Unlike the payment-plan change, this bulk insert takes no lock on the list and sends
			// no notifyAll.
			pPedido.setListenersAtivos(false);
			for (Produto oProduto : oListProdutoDuplicado) 	{
				this.adicionarItemPedido(pPedido, oProduto, false);
				this.calcularAlertasItem(pPedido, oProduto);
			}
			pPedido.setListenersAtivos(true);

			pPedido.reconstruirListaProdutosInseridos();
			
			// seta o percentual do pedido de acordo com a politica comercial
			this.DefinePercentualPoliticaComercial(pPedido);
			
			// Recalcula totalizadores
			this.calcularTotalizadoresPedido(pPedido);
			
			// Recalcula os alertas do pedido
			this.CalcularAlertasPedido(pPedido);
			
		} catch (Exception e) {
			// The sales type is not touched here, so there is no state to roll back.
			if (e instanceof DuplicarProdutoException) {
				throw (DuplicarProdutoException)e;
			}
			if (e instanceof AlterarPlanoException) {
				throw new OrderGeneralException(e.getMessage(),e);
			}
			throw new OrderGeneralException("Erro recalcular produtos ",e);
		} finally {
			oProdutosBLL.Dispose();;
		}
	}
	
	public void recalcularTerceiro(Pedido pPedido, ProdutoBase itemNonInserted) throws OrderGeneralException {
		List<Produto> oListProdutoDuplicado = new ArrayList<Produto>();
		List<ProdutoBase> oListProdutoNaoValidado = new ArrayList<ProdutoBase>();
		Map<Produto, String> errosAlterarPlano = new HashMap<Produto, String>();
		Produtos oProdutosBLL = new Produtos();
		try {
			try {

				// Only this one item is recalculated. Existing items are not cleared; the result
				// is added alongside them.
				ProdutoBase produtoBase = itemNonInserted;

				try {
					Produto produtoPedido = this.obterProdutoPedido(pPedido, produtoBase, removendoDescontoSimulador);
					HashMap< String, Boolean > opcoes = new HashMap<>();
					opcoes.put("MANTER_QUANTIDADE", true);
					opcoes.put("ALTERANDO_PLANO_PAGAMENTO", true);
					opcoes.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
					Produto oProdutoNovo = oProdutosBLL.duplicarProduto(pPedido, produtoPedido, opcoes);
					oListProdutoDuplicado.add(oProdutoNovo);
				} catch (Exception e) {
					Log.e("Pedidos.BLL", e.getMessage()!=null?e.getMessage():"recalcularTerceiro");
				}

				if (!errosAlterarPlano.isEmpty()) {
					StringBuffer positionMessage = new StringBuffer();
					for (Produto produto : errosAlterarPlano.keySet()) {
						positionMessage.append(produto.getCodigo() + " - "
								+ produto.getDescricao() + " - "
								+ errosAlterarPlano.get(produto) + "\n");
					}
					
					String message;
					if (errosAlterarPlano.size() > 1) {
						message = "Os seguintes produtos não puderam ser validados:\n"
								+ positionMessage.toString();
					} else {
						message = "O seguinte produto não pode ser validado:\n"
								+ positionMessage.toString();
					}
					throw new AlterarPlanoException(message);
				}
				if (!oListProdutoNaoValidado.isEmpty()) {
					StringBuffer positionMessage = new StringBuffer();
					for (ProdutoBase produto : oListProdutoNaoValidado) {
						positionMessage.append(produto.getCodigo() + " - "
								+ produto.getDescricao() + "\n");
					}
					
					String message;
					if (oListProdutoNaoValidado.size() > 1) {
						message = "Os seguintes produtos não puderam ser validados:\n"
								+ positionMessage.toString()
								+ "Deseja cancelar a troca de plano de pagamento ou alterar o valor dos produtos no pedido para o preço de tabela?";
					} else {
						message = "O seguinte produto não pode ser validado:\n"
								+ positionMessage.toString()
								+ "Deseja cancelar a troca de plano de pagamento ou alterar o valor dos produtos no pedido para o preço de tabela?";
					}
					throw new DuplicarProdutoException(message);
				}

				pPedido.setListenersAtivos(false);
				
				for (Produto oProduto : oListProdutoDuplicado) {
					// The added item is flagged as being edited.
					oProduto.setProdutoEmEdicao(true);
					this.adicionarItemPedido(pPedido, oProduto, false);
					this.calcularAlertasItem(pPedido, oProduto);
				}
				pPedido.setListenersAtivos(true);

				pPedido.reconstruirListaProdutosInseridos();
				
				// seta o percentual do pedido de acordo com a politica comercial
				this.DefinePercentualPoliticaComercial(pPedido);
				
				// Recalcula totalizadores
				this.calcularTotalizadoresPedido(pPedido);
				
				// Recalcula os alertas do pedido
				this.CalcularAlertasPedido(pPedido);
			} catch (Exception e) {
				if (e instanceof AlterarPlanoException) {
					throw new OrderGeneralException(e.getMessage(),e);
				}
				throw new OrderGeneralException(
						App.getAppContext().getString(R.string.BLL_ErrPedidoAlteracaoPlano), e);
			}
		} finally {
			oProdutosBLL.Dispose();
		}
	}
	
	/**
	 * 
	 *  AlterarCobranca
	 * 
	 *	Change payment method (Cobranca)
	 * 
	 * @param	pPedido: Order the order that should be modified
	 * 
	 * @param	pCobranca : Cobranca, the new Payment Method 
	 * 
	 * @returns bool, indicates if the payment plans were reloaded
	 * 
	 **/
	public boolean AlterarCobranca(Pedido pPedido, Cobranca pCobranca, Boolean ehAutomatico	) throws OrderGeneralException {
		// ---( Save Previous State )---
		Cobranca oCobrancaAnterior;
		PlanoPagamento oPlanoPagamentoAnterior;
		boolean blRecalcularValores = true;
		oCobrancaAnterior = pPedido.getCobranca();
		// The cobranca is set before the checks, so on the fast path it stays set with no
		// rollback.
		pPedido.setCobranca(pCobranca);
		boolean blCobrancaRestricaoPrazo = false;

		// Cobranca codes "D" and "DH" on either the new or the previous cobranca always force the
		// recalculation path.
		if (pCobranca.getCodigo().equals("D") || pCobranca.getCodigo().equals("DH")
				|| oCobrancaAnterior.getCodigo().equals("D") || oCobrancaAnterior.getCodigo().equals("DH")) {
			blCobrancaRestricaoPrazo = true;
		}

		// Payment plans are left alone only when neither cobranca restricts plans or skips
		// average-term validation, no "D"/"DH" is involved, and the new cobranca is not a supplier
		// card with a matching previous value. A false return means the plans were not reloaded.
		if ( (!(pCobranca.isPossuiRestricaoPlanoPagto() || oCobrancaAnterior.isPossuiRestricaoPlanoPagto())) &&
				!blCobrancaRestricaoPrazo && (!(pCobranca.isNaovalidaprazomedio() || oCobrancaAnterior.isNaovalidaprazomedio())) &&
				(!pCobranca.getCobSupplierCard() && pCobranca.getCobSupplierCard() == oCobrancaAnterior.getCobSupplierCard()) )
		{
			blRecalcularValores = false;
		}
		else
		{
			// The available plans and the current plan are saved so any failure below can restore
			// them together with the cobranca.
			List<PlanoPagamento> oPlanoPagamentoAnterioresDisponiveis = pPedido.getPlanosPagamentoDisponiveis();
			oPlanoPagamentoAnterior = pPedido.getPlanoPagamento();
			try{
				this.CarregarPlanosPagamentoDisponiveis(pPedido, new HashMap<String, Boolean>());
				this.DefinirPlanoPagamentoPedido(pPedido, pPedido.getPlanoPagamento().getCodigo());

				// Se o pedido já possuir produtos e o plano de pagamento ter sido alterado na definição da Cobrança,
				// não permitir a mudança
				if (pPedido.getConfiguracoes().isUsaLetraPlPag() && !pPedido.getListProdutoBase().isEmpty() &&
						pPedido.getPlanoPagamento().getCodigo()!=oPlanoPagamentoAnterior.getCodigo() && !ehAutomatico) {
					pPedido.setPlanosPagamentoDisponiveis(oPlanoPagamentoAnterioresDisponiveis);
					pPedido.setPlanoPagamento(oPlanoPagamentoAnterior);
					pPedido.setCobranca(oCobrancaAnterior);
					throw new OrderGeneralException("Não foi possível alterar o plano de pagamento. \nOs itens inseridos possuem vinculo com o plano de pagamento. ");
				}

				// Plano de pagamento alterado pela nova cobrança: recalcula os itens e recarrega as cobranças
				if (pPedido.getPlanoPagamento().getCodigo()!=oPlanoPagamentoAnterior.getCodigo() && !ehAutomatico) {
					// Items are repriced without keeping price but keeping discount. Cobrancas are
					// then reloaded, since the plan changed.
					this.AlterarPlanoPagamento(pPedido, pPedido.getPlanoPagamento(), false, true, false, null);
					this.carregarCobrancasDisponiveis(pPedido);
				}
			} catch(Exception oErr) {
				pPedido.setPlanosPagamentoDisponiveis(oPlanoPagamentoAnterioresDisponiveis);
				pPedido.setPlanoPagamento(oPlanoPagamentoAnterior);
				pPedido.setCobranca(oCobrancaAnterior);
				String errorMessage = App.getAppContext().getString(R.string.BLL_ErrAlteracaoCobranca);
				// The cause's message is appended on a new line only when it is non-empty.
				if (oErr.getMessage() != null && !oErr.getMessage().isEmpty()) {
					errorMessage += "\n" + oErr.getMessage();
				}
				throw new OrderGeneralException(errorMessage, oErr);
			} 
		}

		// Calculo alertas pedido
		if (!ehAutomatico) {
			this.CalcularAlertasPedido(pPedido);
		}


        // Return the Recalculate values
		return blRecalcularValores;

	}

	public double obterSaldoCCProdutoPedido(Pedido pedido, Produto pProduto) {
		// The product is wrapped in a ProdutoBase before the lookup by order number.
		return this.oPedidosDAL.obterSaldoCCProdutoPedido(pedido.getNumPedido(), new ProdutoBase(pProduto));
	}

	/**
	 * 
	 *  AlterarTipoVenda
	 * 
	 *	Change sales type.
	 * 
	 * @param	pPedido: Order the order that should be modified
	 * 
     * @param	pTipoVenda : OrderType, the new Sales Type 
     * 
	 * @param	pManterPagamento: Boolean, indicates if should keep the payment conditions (payment method, clearing/payment plan)
	 * 
	 **/
	public void AlterarTipoVenda(Pedido pPedido, TipoVenda pTipoVenda, boolean pManterPagamento) throws OrderGeneralException, GeneralValidationException {

		// Sales type 8 requires an existing future-delivery order for the client. This is checked
		// before any order state changes.
		if(pTipoVenda.getCodigo() == 8){
			final boolean isExistePedidoEntregaFutura = this.verificarExistenciaPedidoEntregaFutura(pPedido.getCliente());
			if(!isExistePedidoEntregaFutura){
				throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_ErrPedidoAlteracaoTipoVendaEntregaFutura));
			}
		}

		// Saves the type sales the pedido 
		TipoVenda tipoVendaAntigo = pPedido.getTipoVenda();
		Cobranca cobrancaAntiga = pPedido.getCobranca();
		PlanoPagamento CondicaoAntiga = pPedido.getPlanoPagamento();
		// A copy is kept so the rollback still has the list as it was, even if the original is
		// changed in place later.
		ArrayList<Cobranca> cobrancasDisponiveisAnteriores = new ArrayList<Cobranca>(pPedido.getCobrancasDisponiveis());
		
		// Clearing both lets the Definir* calls below pick values from scratch, since they are
		// passed null.
		if (!pManterPagamento) {
			// reset de cobranca e plano de pagamento do pedido
			pPedido.setCobranca(null);
			pPedido.setPlanoPagamento(null);
		}
		
		try {
			pPedido.setTipoVenda(pTipoVenda);

			// Para os tipos de venda 5 e 11, conforme configuração, carrega os planos de pagamento antes das cobranças
			if(App.getConfiguracoesPedido().isCarregarPlanoPagamentoBnfAntesCobranca() &&
					(pTipoVenda.getCodigo() == 5 || pTipoVenda.getCodigo() == 11)){
				HashMap<String, Boolean> map = new HashMap<String, Boolean>();
				CarregarPlanosPagamentoDisponiveis(pPedido, map);
				this.DefinirPlanoPagamentoPedido(pPedido, null);
				this.carregarCobrancasDisponiveis(pPedido);
				this.DefinirCobrancaPedido(pPedido, null);
				map.put("FORCAR_RESTRICAO_COBRANCA_PLANO_PAGAMENTO", true);
				CarregarPlanosPagamentoDisponiveis(pPedido, map);
				DefinirPlanoPagamentoPedido(pPedido, null);
				this.carregarCobrancasDisponiveis(pPedido);
				DefinirCobrancaPedido(pPedido, null);	
			}
			else {
				// By default, cobranca is chosen before the payment plan, the reverse of the
				// branch above.
				this.carregarCobrancasDisponiveis(pPedido);
				this.DefinirCobrancaPedido(pPedido, null);
				this.CarregarPlanosPagamentoDisponiveis(pPedido, new HashMap< String, Boolean >());
				this.DefinirPlanoPagamentoPedido(pPedido, null);
			}

		} 
		catch(Exception ex){
			// Reset values
			pPedido.setTipoVenda(tipoVendaAntigo);
			pPedido.setCobranca(cobrancaAntiga);
			pPedido.setPlanoPagamento(CondicaoAntiga);
			pPedido.setCobrancasDisponiveis(cobrancasDisponiveisAnteriores);
			throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrPedidoAlteracaoTipoVenda) + " - " + ex.getMessage(), ex);
		}

	}
	
	/**
	 * 
	 *  atualizarStatus
	 * 
	 *	Altera o Status do pedido
	 * 
	 **/
	public void atualizarStatus(final long pCodOrder, final int pNewStatus) {
		// Altera o Status do pedido
		oPedidosDAL.atualizarStatus(pCodOrder, pNewStatus);
	}
	
	/**
	 * 
	 *  atualizarStatus
	 * 
	 *	Altera o Status e a Posição do pedido
	 * 
	 **/
	public void atualizarStatus(final long pNumpedatu, final long pNumpedoltbq, final StatusEnvioEnum pStatus, final PosicaoPedidoEnum pPosicao) {
		// Altera o Status e a Posição do pedido
		oPedidosDAL.atualizarStatus(pNumpedatu, pNumpedoltbq, pStatus, pPosicao);
	}
	
	public void atualizarStatusEhPosicao(final long pNumpedatu, final StatusEnvioEnum pStatus, final PosicaoPedidoEnum pPosicao) {
		// Altera o Status e a Posição do pedido
		oPedidosDAL.atualizarStatusEhPosicao(pNumpedatu, pStatus, pPosicao);
	}
	
	public HashMap<String, Object> obterDadosSimplesPedido(long numPedido) {
		return this.oPedidosDAL.obterDadosSimplesPedido(numPedido);
	}
	
	public void setNumpedPreposto(long pNumPedidatuTemporario, long pNewNumpedatu) {
		this.oPedidosDAL.setNumpedPreposto(pNumPedidatuTemporario, pNewNumpedatu);
	}
	
	public boolean isBloquearPedidoClienteSemLimite(double valorTotalPedido, double limiteCredito) {
		boolean bloquearPedidoSemLimite =
				Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_SEMLIMITE", false);

		// When the current order pays with "D", "DH" or "CAR", is not a card, and cash credit
		// check is off, the credit limit never blocks.
		if(App.getPedido() != null && !App.getPedido().getConfiguracoes().isVerificarLimiteCreditoCobrancaDinheiro() &&
				(App.getPedido().getCobranca().getCodigo().equals("D") || App.getPedido().getCobranca().getCodigo().equals("DH") ||
						App.getPedido().getCobranca().getCodigo().equals("CAR") ) &&
				!App.getPedido().getCobranca().isCartao())
		{
			return false;
		}
		else
		{
			// Blocks only when the setting is on and the total strictly exceeds the limit. A total
			// of 1000 with a limit of 1000 is not blocked.
			return bloquearPedidoSemLimite && valorTotalPedido > limiteCredito;
		}
	}

	public boolean isBloquearPedidoClienteInadimplente(int clienteId, List<Integer> codigoErro){
		boolean bloquearPedidoInadimplente = false;
		// BLOQUEIA_PEDIDO_CLIENTE_INADIMPLENTE
		if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_INADIMPLENTE", false)){
			int numeroDiasInadimplente = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMERO_DIAS_CLIENTE_INADIMPLENTE", 0);
			//validando se o cliente possui inadimplencia no prazo configurado
			Titulos titulosBLL = new Titulos();
			List<Titulo> listTitulos = titulosBLL.ObterTitulosEmAberto(Titulo.ModoListagem.VENCIDOS, clienteId, null);

			// Titles with no due date are skipped. The comparison is >=, so with the default of 0
			// days any overdue title blocks.
			for (Titulo titulo : listTitulos) {
				if (titulo.getDataVencimento() != null) {
					if (DateUtils.diasEntreDatas(titulo.getDataVencimento(), new LocalDate().toDate()) >= numeroDiasInadimplente) {
						bloquearPedidoInadimplente = true;
						// One 0 is appended to the caller's list per matching title, so several
						// overdue titles add several entries.
						codigoErro.add(0);
					}
				}
			}
		}
		return bloquearPedidoInadimplente;
	}

	public final void CalcularAlertasPedidoMixCategoria(final Pedido pPedido) {
		UtilAlertaMixCategoria oRegraUtil = new UtilAlertaMixCategoria(pPedido);
		oRegraUtil.calcularAlertaMixCategoria();
	}


    /**
     * Rebuilds the list of alerts for an order, covering credit limit, default, margin,
     * minimum values, volume and weight checks.
     */
    public void CalcularAlertasPedido(Pedido objPedido) {
        // Warranty orders end with no alerts. The credit and default flags keep whatever value an
        // earlier call left.
        if (objPedido.isPedidoGarantia()) {
            objPedido.getAlertasPedido().clear();
            return;
        }

        boolean aceitaVendaBloqueada = objPedido.getConfiguracoes().isAceitaVendaBloqueada();
        boolean aceitaVendaBloqueadaClienteBloqueado = objPedido.getConfiguracoes().isAceitaVendaBloqueadaClienteBloqueado();
        boolean bloqPedACimaLimCred = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_ENVIO_PEDIDO_ACIMA_LIMITE", false);
        // This writes the branch flag onto the order's configuration before any early return. The
        // credit-limit severity below reads it back.
        objPedido.getConfiguracoes().setBloquearPedidosComValorAcimaFV(Configuracoes.ObterConfiguracaoFilialBoolean(objPedido.getFilial().getCodigo(), "BLOQPEDLIMCRED", false));
        boolean validaLimiteCreditoConnect = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_LIMITE_CREDITO_WINTHOR", false);
        double valorMaximoBonificacao = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_VLBNFMAXTV1", 0.0D);
        double valorMinimoBonificacao = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_VLMINTV1BNF", 0.0D);
        // True when the plan's average term is zero, which makes it a cash plan for the
        // blocked-client exemption below.
        Boolean podeTipoVenda = objPedido.getPlanoPagamento().getPrazoMedio() == 0;
        Boolean BnfPlanoPagamentoAVistaBloq = Configuracoes.verificarParametrosErpFilialBoolean(OrigemConfiguracoes.ERP, "ACEITAVENDAAVISTACLIBLOQ",
                false)
                && podeTipoVenda;
        // Every call rebuilds the list from scratch, so alerts from an earlier call never survive.
        objPedido.getAlertasPedido().clear();

        // Complementary orders get only the empty-order, missing-number and optional credit
        // checks. They return before the 98/99 summary header is inserted.
        if (objPedido.isPedidoComplementar()) {
            objPedido.getAlertasPedido().clear();
            if (objPedido.getListProdutoBase().isEmpty()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(1.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA01_1), AlertasPedidoTipos.Erro));
            }
            if (!objPedido.isPedidoComplementarSelcionado()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(1.2, "É necessário selecionar um Número de pedido para seu pedido complementar", AlertasPedidoTipos.Erro));
            }

            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_ALERTA_LIMITE_CREDITO_PEDIDO_COMPLEMENTAR", false)) {
                validaBloqueioLimiteCredito(objPedido, true);
                objPedido.isBloqueadoPorLimiteCredito();
            }
            return;
        }

        // False only for exchange orders with the setting explicitly "N". The default "S" keeps
        // validation on.
        boolean validarLimCredCliTV11 = !objPedido.getTipoVenda().isTroca() || !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "VALIDAR_LIM_CRED_CLI_TV11", "S").equals("N");

        // The flag is written on both paths so a stale block from a previous call is cleared.
        // Exchange orders skip this when VALIDAR_LIM_CRED_CLI_TV11 is "N", and cash plans skip it
        // when the ERP allows cash sales to blocked clients.
        if (isBloquearPedidoClienteSemLimite(objPedido.getValorTotal(), objPedido.getCliente().getCredito().getDisponivel()) &&
                !BnfPlanoPagamentoAVistaBloq &&
                validarLimCredCliTV11) {
            objPedido.getAlertasPedido().add(new AlertasPedido(1.0, App.getAppContext().getString(R.string.alerta_cliente_sem_limite_credito), AlertasPedidoTipos.Alerta));
            objPedido.setBloqueadoPorLimiteCredito(true);
        } else {
            objPedido.setBloqueadoPorLimiteCredito(false);
        }

        // An empty list is passed, so the default check gets no extra codes.
        if (isBloquearPedidoClienteInadimplente(objPedido.getCliente().getCodigo(), new ArrayList<Integer>())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(1.0, App.getAppContext().getString(R.string.alerta_cliente_inadimplente), AlertasPedidoTipos.Alerta));
            objPedido.setBloqueadoPorInadimplencia(true);
        } else {
            objPedido.setBloqueadoPorInadimplencia(false);
        }

        if (objPedido.getRepresentante().isBloqueado()) {
            // A blocked representative is an Erro unless blocked sales are accepted.
            objPedido.getAlertasPedido().add(new AlertasPedido(1.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA01), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        if (objPedido.isEmpty()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(1.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA01_1), AlertasPedidoTipos.Erro));
        }
        boolean aceitarDigitarClienteBloqueado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITAR_DIGITAR_PEDIDO_CLIREDEBLOQUEADO", false);
        boolean permiteOrcamentoClienteBloq = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_ORCAMENTO_CLIENTE_BLOQ", false);
        if (objPedido.getCliente().getStatus().isBloqueado()) {
            // Erro only when none of the four blocked-client allowances applies. Otherwise Alerta.
            objPedido.getAlertasPedido().add(new AlertasPedido(2.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA02), (!aceitaVendaBloqueadaClienteBloqueado && !aceitarDigitarClienteBloqueado && !permiteOrcamentoClienteBloq && !BnfPlanoPagamentoAVistaBloq) ? AlertasPedidoTipos.Erro : AlertasPedidoTipos.Alerta));
        }

        // Applies to network members whose principal client is blocked, when the branch enables
        // network checks.
        if ((objPedido.getCliente().getCodigo() != objPedido.getCliente().getCodigoPrincipal()) &&
                objPedido.getCliente().isStatusCodPrincipalBloqueado() &&
                Configuracoes.ObterConfiguracaoFilialBoolean(objPedido.getFilial().getCodigo(), "CON_VERIFICARCLIENTESREDE", false)) {
            objPedido.getAlertasPedido().add(new AlertasPedido(2.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA02_1), (!aceitaVendaBloqueada && !aceitarDigitarClienteBloqueado) ? AlertasPedidoTipos.Erro : AlertasPedidoTipos.Alerta));
        }

        boolean obterPedidosLiberadosVlMaxPf = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBTER_PEDIDOS_LIBERADOS_VLMAX_PF", false);

        if (objPedido.getCliente().isPessoaFisica()) {
            if (objPedido.getCliente().getConfiguracoes().isValidaMaxVendaPF()) {
                // A maximum of zero means no per-order limit. This compares the total alone, while
                // the check at 184 adds other expenses.
                if ((objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF() > 0) &&
                        (objPedido.getValorTotal() > objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF())) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(2, App.getAppContext().getString(R.string.BLL_VL_MAX_PEDIDO_PF), AlertasPedidoTipos.Erro));
                }

                Representantes representantes = new Representantes();
                double maxPedPF = representantes.obterValorMaximoVendaPf(objPedido, obterPedidosLiberadosVlMaxPf);
                representantes.Dispose();

                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VLMAXVENDAPF_USUARIO", true)) {
                    // With per-user limits on (the default), the check applies only when the
                    // representative has a nonzero percentage. Example: maxPedPF 1000 and total
                    // 1200 give -200, so Erro.
                    if ((objPedido.getRepresentante().getPercMaxVendaPF() != 0.0D) && maxPedPF - objPedido.getValorTotal() < 0) {
                        objPedido.getAlertasPedido().add(new AlertasPedido(2, App.getAppContext().getString(R.string.BLL_VL_MAX_PEDIDO_PF_REPRESENTANTE, App.numFormatDecimals.format(maxPedPF)), AlertasPedidoTipos.Erro));
                    }
                } else {
                    if ((maxPedPF - objPedido.getValorTotal()) < 0) {
                        objPedido.getAlertasPedido().add(new AlertasPedido(2, App.getAppContext().getString(R.string.BLL_VL_MAX_PEDIDO_PF_REPRESENTANTE, App.numFormatDecimals.format(maxPedPF)), AlertasPedidoTipos.Erro));
                    }
                }
            }
        }

        Boolean podeAbaterCobranca = objPedido.getCobranca().getCodigo().equals("D") || objPedido.getCobranca().getCodigo().equals("DH") || objPedido.getCobranca().isCartao() || objPedido.getCobranca().getCodigo().equals("CAR");
        Boolean podeAbaterLimCred = objPedido.getValorTotal() > objPedido.getCliente().getCredito().getDisponivel();

        if (objPedido.getCobranca() != null && objPedido.getCobranca().getCobSupplierCard()) {
            Clientes clientes = new Clientes();
            // The client held in App takes precedence over the order's client when looking up the
            // partner limit.
            double limiteCredito = clientes.ObterLimiteParceiro(App.getCliente() != null ? App.getCliente().getCodigo() : objPedido.getCliente().getCodigo());
            double totPedVenda = objPedido.getValorTotal();

            // A partner limit of zero or less skips the check. Example: limit 500, total 600 gives
            // the alert.
            if (limiteCredito > 0 && limiteCredito < totPedVenda) {
                objPedido.getAlertasPedido().add(new AlertasPedido(3, "Limite de crédito SupplierCard do cliente excedido.", aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }

        } else if (objPedido.isTipoVendaValidaLimiteCredito(validarBloqueioLimiteCreditoVendaBroker())) {
            if (!objPedido.getTipoVenda().isBonificacao() || objPedido.getConfiguracoes().isUsarBonificLimCredito()) {
                // Alert when the total exceeds available credit and either the collection cannot
                // absorb it, or it can but cash collections are configured to be verified too.
                if (((objPedido.getConfiguracoes().isVerificarLimiteCreditoCobrancaDinheiro() && podeAbaterCobranca && podeAbaterLimCred)) ||
                        (!podeAbaterCobranca && podeAbaterLimCred)) {

                    if (bloqPedACimaLimCred || validaLimiteCreditoConnect) {
                        objPedido.getAlertasPedido().add(new AlertasPedido(3.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03), (aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : objPedido.getConfiguracoes().isBloquearPedidosComValorAcimaFV() ? AlertasPedidoTipos.Erro : AlertasPedidoTipos.Alerta)));
                    } else {
                        objPedido.getAlertasPedido().add(new AlertasPedido(3.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03), aceitaVendaBloqueada || objPedido.getConfiguracoes().isBloquearPedidosComValorAcimaFV() ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
                    }
                }
            }
        }

        boolean impedirAbatimentoSemSaldoRCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IMPEDIR_ABATIMENTO_SEMSALDORCA", false);
        boolean bloquearSalvarPedidoSemSaldoRCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_SALVAR_PEDIDO_SEMSALDORCA", false);

        double abatimento = 0.0;

        // Stored negative so it is subtracted from the balances below. It applies only while
        // abatement without balance is restricted.
        if (impedirAbatimentoSemSaldoRCA && objPedido.getValorAbatimento() > 0) {
            abatimento = objPedido.getValorAbatimento() * -1;
        }

        // Movement type "FF" skips the balance check entirely.
        if (objPedido.getConfiguracoes().isControlarSaldoRCA() && !objPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("FF")) {
            // Balance is stored balance plus limit plus this order's effect plus the negated
            // abatement. It is rounded to 2 places away from zero before the sign test, so -0.004
            // becomes zero and passes, while -0.005 becomes -0.01 and fails.
            double saldoCC = objPedido.getRepresentante().getSaldoCcRca() + objPedido.getRepresentante().getLimiteCcRca() + objPedido.getValorSaldoCC() + abatimento;
            double saldoCCDebito = objPedido.getRepresentante().getSaldoCcRca() + objPedido.getRepresentante().getLimiteCcRca() + objPedido.getValorSaldoCCDebito() + abatimento;
            norvavan.android.Data.Utilities.Math.MidpointRounding rnd = norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
            saldoCC = norvavan.android.Data.Utilities.Math.round(saldoCC, 2, rnd);
            saldoCCDebito = norvavan.android.Data.Utilities.Math.round(saldoCCDebito, 2, rnd);

            // Requires a negative debit balance, and also a negative credit balance when the
            // movement type is "VV". For any other type the debit balance alone decides.
            if ((saldoCC < 0 || !objPedido.getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VV")) && saldoCCDebito < 0) {
                // && binds tighter than ||, so Erro means a positive abatement while abatement is
                // restricted, or saving without balance is blocked. Otherwise the same message is
                // only Informacao.
                if (impedirAbatimentoSemSaldoRCA && objPedido.getValorAbatimento() > 0 || bloquearSalvarPedidoSemSaldoRCA) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(3.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03_1), AlertasPedidoTipos.Erro));
                }
                else {
                    objPedido.getAlertasPedido().add(new AlertasPedido(3.1, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA03_1), AlertasPedidoTipos.Informacao));
                }
            }
        }

        if (objPedido.getCliente().getConfiguracoes().isValidaMaxVendaPF() || !objPedido.getCliente().isPessoaFisica()) {
            // && binds before ||: non-bonus orders use the sales maximum and bonus orders the
            // bonus maximum. A maximum of zero disables each.
            if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().getValorMaximoPedidoVenda() > 0 && objPedido.getValorTotal() > objPedido.getConfiguracoes().getValorMaximoPedidoVenda() || objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().getValorMaximoPedidoVendaBonificacao() > 0 && objPedido.getValorTotal() > objPedido.getConfiguracoes().getValorMaximoPedidoVendaBonificacao()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(4, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA04), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }

            // Example: limit 1000, total 950, expenses 60 gives 1010, which exceeds the limit.
            if (objPedido.getCliente().isPessoaFisica() && objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF() > 0 && objPedido.getConfiguracoes().getValorMaximoPedidoVendaPF() < (objPedido.getValorTotal() + objPedido.getValorOutrasDespesas())) {
                objPedido.getAlertasPedido().add(new AlertasPedido(4, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA04_1), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }
        }

        // Percentages are fractions and are scaled by 100 only for the message, so 0.15 shows as
        // 15. A maximum of zero disables the check.
        if ((objPedido.getConfiguracoes().getPercMaximoDescontoMedio() != 0.0D) && (objPedido.getConfiguracoes().getPercMaximoDescontoMedio() < objPedido.getPercDC())) {
            if (!objPedido.getTipoVenda().isBonificacao()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(50.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA50), objPedido.getPercDC() * 100, objPedido.getConfiguracoes().getPercMaximoDescontoMedio() * 100), AlertasPedidoTipos.Erro));
            }
        }

        if ((objPedido.getRepresentante().getValorMinimoPedido() > 0) && (objPedido.getValorTotal() < objPedido.getRepresentante().getValorMinimoPedido()) && !objPedido.getTipoVenda().isBonificacao()) {
            // Alerta only when the branch blocks below-minimum orders and blocked sales are
            // accepted. Every other combination is Erro.
            if (objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(8.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA08), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(8.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA08), AlertasPedidoTipos.Erro));
            }
        }

        if (objPedido.getCobranca().getValorMinimoPedido() > 0 && objPedido.getValorTotal() < objPedido.getCobranca().getValorMinimoPedido()) {
            if (objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(9.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA09), objPedido.getCobranca().getCodigo()), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(9.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA09), objPedido.getCobranca().getCodigo()), AlertasPedidoTipos.Erro));
            }
        }

        PlanoPagamento planoPagamento = objPedido.getPlanoPagamento();

        // The payment-plan minimum compares the total after abatement. Example: total 120,
        // abatement 30, minimum 100 gives 90, so the alert.
        if (planoPagamento.getValorMinimoPedido() > 0 &&
                (objPedido.getValorTotal() - objPedido.getValorAbatimento()) < planoPagamento.getValorMinimoPedido() &&
                !objPedido.getTipoVenda().isBonificacao()) {

            boolean possuiFlagValorPedido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "BLOQUEAR_PEDIDO_ABAIXO_MIN_PLANO_PAGAMENTO", false);

            // BLOQUEAR_PEDIDO_ABAIXO_MIN_PLANO_PAGAMENTO forces Erro regardless of the branch and
            // blocked-sale settings.
            if (!possuiFlagValorPedido && objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(10.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10), planoPagamento.getDescricao()), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(10.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10), planoPagamento.getDescricao()), AlertasPedidoTipos.Erro));
            }
        }

        // Counts entries in the product list, not quantities.
        if (planoPagamento.getNumeroMinimoItens() > 0 && objPedido.getListProdutoBase().size() < planoPagamento.getNumeroMinimoItens()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, String.format(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_1), planoPagamento.getDescricao(), planoPagamento.getNumeroMinimoItens()), AlertasPedidoTipos.Erro));
        }

        boolean validarPrazoMedioCobrancaDH = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_PRAZOMEDIO_COBRANCA_DH", true);

        // Term plans cannot use collections D, DH or CHV while VALIDAR_PRAZOMEDIO_COBRANCA_DH is
        // on, which is its default.
        if (planoPagamento.isVendaPrazo() &&
                (objPedido.getCobranca().getCodigo().equals("D") ||
                        objPedido.getCobranca().getCodigo().equals("DH") ||
                        objPedido.getCobranca().getCodigo().equals("CHV")) &&
                validarPrazoMedioCobrancaDH) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_2), AlertasPedidoTipos.Erro));
        }

        if (!planoPagamento.isAceitaVendaBoleto() && objPedido.getCobranca().isBoleto() && !objPedido.getCobranca().isCartao()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_3), AlertasPedidoTipos.Erro));
        }

        short prazoMedioPlanoPagamentoCliente = 0;
        PlanoPagamento planoPagamentoCliente = objPedido.getCliente().getPlanoPagamento();

        if (planoPagamentoCliente != null) {
            prazoMedioPlanoPagamentoCliente = planoPagamentoCliente.getPrazoMedio();
        }

        // Needs at least three due-date slots, all empty. A missing client plan counts as term 0,
        // so any plan with a positive term exceeds it. The same term comparison runs again at 13.x
        // with a different exemption, so one order can get both alerts.
        if (objPedido.getConfiguracoes().isBloquearPrazoMedioVenda() &&
                (planoPagamento.getPrazoMedio() > prazoMedioPlanoPagamentoCliente) && !objPedido.getCobranca().isNaovalidaprazomedio()
                && (planoPagamento.getVencimentos()[0] == null && planoPagamento.getVencimentos()[1]
                == null && planoPagamento.getVencimentos()[2] == null)) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_4), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        if ((planoPagamento.getMargemMinima() > 0) && (objPedido.getPercLucratividade() < planoPagamento.getMargemMinima())) {

            boolean NaoTemAcessoModuloBonificacao = !App.getUsuario().CheckIfAccessIsGranted(200, 30);

            // Alerta only when blocked sales are accepted and the user lacks the access checked
            // above. Otherwise Erro.
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_5), aceitaVendaBloqueada && NaoTemAcessoModuloBonificacao ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        /**
         * Essa não valida abaixo da margem winthor.
         */
        boolean NaoValidaMargemMinWinthor = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAOVALIDA_MARGEMIN_WINTHOR", false);

        // All-fixed-price orders are exempt only when NaoValidarMargemPrecoFixo is set. Mixed
        // orders are always checked.
        if (!objPedido.getTipoVenda().isBonificacao() && (objPedido.getConfiguracoes().getMargemMinLucratividade() > 0) && (objPedido.getPercLucratividade() < objPedido.getConfiguracoes().getMargemMinLucratividade()) && !NaoValidaMargemMinWinthor &&
                ((objPedido.allItensIsPrecoFixo() && !objPedido.getConfiguracoes().isNaoValidarMargemPrecoFixo())
                        || !objPedido.allItensIsPrecoFixo())) {

            boolean NaoTemAcessoModuloBonificacao = !App.getUsuario().CheckIfAccessIsGranted(200, 30);

            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_6), aceitaVendaBloqueada && NaoTemAcessoModuloBonificacao ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        // Exact double equality: fires only when the whole total is bonified, for example total 50
        // and bonified 50.
        if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getValorTotalBonificado() > 0 && (objPedido.getValorTotal() - objPedido.getValorTotalBonificado()) == 0) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA10_B), AlertasPedidoTipos.Erro));
        }

        // The ERP values default to 0.0, which disables both bonus limits.
        if (!objPedido.getTipoVenda().isBonificacao() && valorMaximoBonificacao > 0 && objPedido.getValorTotalBonificado() > valorMaximoBonificacao) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_BNFVAL_ALERTA02, valorMaximoBonificacao), AlertasPedidoTipos.Erro));
        }

        // The sold part must reach the minimum. Example: total 300, bonified 100, minimum 250
        // leaves 200, so Erro.
        if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getValorTotalBonificado() > 0 && valorMinimoBonificacao > 0 && (objPedido.getValorTotal() - objPedido.getValorTotalBonificado()) < valorMinimoBonificacao) {
            objPedido.getAlertasPedido().add(new AlertasPedido(10.0, App.getAppContext().getString(R.string.BLL_BNFVAL_ALERTA03, valorMinimoBonificacao), AlertasPedidoTipos.Erro));
        }
        // Unlike for bonus orders, the configuration minimum for sales applies only when the
        // representative has no minimum of their own (zero). For non-bonus orders this keeps 8.0
        // and 11.0 from both firing.
        if (!objPedido.getTipoVenda().isBonificacao() && objPedido.getRepresentante().getValorMinimoPedido() == 0
                && objPedido.getConfiguracoes().getValorMinimoPedidoVenda() > 0
                && objPedido.getValorTotal() < objPedido.getConfiguracoes().getValorMinimoPedidoVenda()
                || objPedido.getTipoVenda().isBonificacao() && objPedido.getConfiguracoes().getValorMinimoPedidoVendaBonificacao() > 0
                && objPedido.getValorTotal() < objPedido.getConfiguracoes().getValorMinimoPedidoVendaBonificacao()) {

            if (objPedido.getFilial().isBloquearPedidoAbaixoValorMinimo() && aceitaVendaBloqueada) {
                objPedido.getAlertasPedido().add(new AlertasPedido(11.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA11), AlertasPedidoTipos.Alerta));
            }
            else {
                objPedido.getAlertasPedido().add(new AlertasPedido(11.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA11), AlertasPedidoTipos.Erro));
            }
        }

        // An overdue earliest due date wins. The average-term check below runs only when that date
        // is not in the past.
        if (planoPagamento.getFormaParcelamento() != null && planoPagamento.oVencimentoMaisAntigoEMenorQue(new Date())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_1), AlertasPedidoTipos.Erro));
        }
        else if (objPedido.getConfiguracoes().isBloquearPrazoMedioVenda() &&
                (planoPagamento.getPrazoMedio() > prazoMedioPlanoPagamentoCliente) && (!objPedido.getCliente().getConfiguracoes().isPlanoPagamentoNegociado())
                && (planoPagamento.getVencimentos()[0] == null && planoPagamento.getVencimentos()[1]
                == null && planoPagamento.getVencimentos()[2] == null)) {

            if (!objPedido.getConfiguracoes().isPermitePlanoPagamentoSuperior()) {
                // Sale type code 5 and collections exempt from the average-term check get Alerta
                // instead of Erro.
                if (!objPedido.getCobranca().isNaovalidaprazomedio() && objPedido.getTipoVenda().getCodigo() != 5) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_2), AlertasPedidoTipos.Erro));
                } else {
                    objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_3), AlertasPedidoTipos.Alerta));
                }
            } else {
                objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_3), AlertasPedidoTipos.Alerta));
            }
        }

        // The size check guards the division. Example: total 300 over 4 installments is 75, below
        // a 100 minimum, so Erro.
        if ("V".equals(planoPagamento.getFormaParcelamento())) {
            if (planoPagamento.getVencimentosVariaveis() == null || planoPagamento.getVencimentosVariaveis().size() == 0) {
                objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_4), AlertasPedidoTipos.Erro));
            } else if ((objPedido.getValorTotal() / planoPagamento.getVencimentosVariaveis().size()) < planoPagamento.getValorMinimoParcela()) {
                objPedido.getAlertasPedido().add(new AlertasPedido(13.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA13_5), AlertasPedidoTipos.Erro));
            }
        }

        // Only client freight "F" or "G" is enforced. The order's freight must then match exactly.
        if (!Primitives.IsNullOrEmpty(objPedido.getCliente().getFreteDespacho()) && (objPedido.getCliente().getFreteDespacho().equals("F") || objPedido.getCliente().getFreteDespacho().equals("G"))) {
            if (!objPedido.getFreteDespacho().equals(objPedido.getCliente().getFreteDespacho()))
                objPedido.getAlertasPedido().add(new AlertasPedido(14.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA14), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }


        if (objPedido.getCobranca().getCodigo().equals("BK") || objPedido.getCobranca().isBoleto()) {
            double valor = objPedido.getValorTotal();

            // "VP" compares one installment instead of the whole total. Example: 500 over 5
            // installments is 100.
            if (objPedido.getConfiguracoes().getTipoValorMinimoVendaBoleto().equals("VP")) {
                valor = objPedido.getValorTotal() / planoPagamento.GetNumeroParcelas();
            }

            if (valor < objPedido.getConfiguracoes().getValorMinimoVendaBoleto()) {
                // When the branch switches boleto to cheque automatically, this is informational
                // only.
                if (objPedido.getFilial().isAlterarCobrancaBoletoParaChequeAutomaticamente()) {
                    objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_1), AlertasPedidoTipos.Informacao));
                } else {
                    objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_2), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
                }

            }
        }

        // >= means a total equal to the broker minimum also fails. Boleto uses the Bk threshold
        // and every other collection the Ch one.
        if (objPedido.isBroker() && objPedido.getCobranca().isBoleto() && objPedido.getRegiaoTabelaPrecoBroker() != null && objPedido.getRegiaoTabelaPrecoBroker().getValorMinimoFaturaBk() >= objPedido.getValorTotal()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_6), AlertasPedidoTipos.Erro));
        }
        if (objPedido.isBroker() && !objPedido.getCobranca().isBoleto() && objPedido.getRegiaoTabelaPrecoBroker() != null && objPedido.getRegiaoTabelaPrecoBroker().getValorMinimoFaturaCh() >= objPedido.getValorTotal()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(15.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_7), AlertasPedidoTipos.Erro));
        }

        if ((planoPagamento.getMargemMinima() > 0) && (objPedido.getPercLucratividade() < planoPagamento.getMargemMinima())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(16.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA16), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
        }

        if (objPedido.getCliente().getCredito().getDtvenclimcred() != null) {

            // Joda's LocalDate gives today at midnight, so before() flags only dates strictly
            // earlier than today. A limit expiring today still passes.
            Date hoje = LocalDate.now().toDate();

            // Either public flag set by the caller suppresses the expired-limit alert.
            if ((objPedido.getCliente().getCredito().getDtvenclimcred().before(hoje)) && !validadtvenclimcredinicio && !salvarPedidoLimiteCreditoVencido) {
                objPedido.getAlertasPedido().add(new AlertasPedido(100.0, App.getAppContext().getString(R.string.BLL_LMCRED_VENC), aceitaVendaBloqueada ? AlertasPedidoTipos.Alerta : AlertasPedidoTipos.Erro));
            }
        }

        if (objPedido.getCobranca().isBoleto() && (!planoPagamento.isAceitaVendaBoleto() && !objPedido.getCobranca().isCartao())) {
            objPedido.getAlertasPedido().add(new AlertasPedido(90.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA90), AlertasPedidoTipos.Erro));
        }

        boolean aceitaLimiteWinthorVolume = false;

        // Volume exactly equal to a positive limit leaves this false and also fails the strict
        // check below, so such an order gets neither the volume error nor the weight check. Weight
        // is checked only when there is no volume limit or the volume is strictly under it, so an
        // order over volume reports only the volume error.
        if (objPedido.getConfiguracoes().getVolumeMaximoPedido() > 0 && objPedido.getConfiguracoes().getVolumeMaximoPedido() > objPedido.getVolume() ||
                objPedido.getConfiguracoes().getVolumeMaximoPedido() == 0) {
            aceitaLimiteWinthorVolume = true;
        }

        if (objPedido.getConfiguracoes().getVolumeMaximoPedido() > 0 &&
                objPedido.getConfiguracoes().getVolumeMaximoPedido() < objPedido.getVolume()) {
            objPedido.getAlertasPedido().add(new AlertasPedido(22.0, App.getAppContext().getString(R.string.BLL_PEDVOLUME_LIMITE), AlertasPedidoTipos.Erro));
        }

        if (objPedido.getConfiguracoes().getPesoMaximoPedido() > 0 &&
                objPedido.getConfiguracoes().getPesoMaximoPedido() < objPedido.getPesoBruto() && aceitaLimiteWinthorVolume) {
            objPedido.getAlertasPedido().add(new AlertasPedido(22.1, App.getAppContext().getString(R.string.BLL_PEDPESO_LIMITE), AlertasPedidoTipos.Erro));
        }

        // A null or zero maximum term means no limit.
        if (objPedido.getCobranca().getPrazoMaximoVenda() != null && objPedido.getCobranca().getPrazoMaximoVenda() < planoPagamento.getPrazoMedio() && objPedido.getCobranca().getPrazoMaximoVenda() != 0) {
            objPedido.getAlertas().add(new AlertasPedido(23.0, String.format(App.getAppContext().getString(R.string.BLL_PRAZOMAXVENDA_MAIOR), objPedido.getCobranca().getPrazoMaximoVenda(), planoPagamento.getPrazoMedio()), AlertasPedidoTipos.Erro));
        }

        // The summary goes at index 0 and counts only Erro and Alerta entries. Alerts added after
        // this block (500, 401, 999) are not counted, so an order whose only error comes from them
        // gets no 99 header.
        if (!objPedido.getAlertasPedido().isEmpty()) {
            int errorsCount = 0;
            int warningsCount = 0;

            for (AlertasPedido objAlertasPedido : objPedido.getAlertasPedido()) {
                if (objAlertasPedido.getTipo() == AlertasPedidoTipos.Erro) {
                    errorsCount++;
                }
                else if (objAlertasPedido.getTipo() == AlertasPedidoTipos.Alerta) {
                    warningsCount++;
                }
            }

            if (errorsCount == 0 && warningsCount > 0) {
                objPedido.getAlertasPedido().add(0, new AlertasPedido(98.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA98), AlertasPedidoTipos.Informacao));
            }
            else if (errorsCount > 0) {
                objPedido.getAlertasPedido().add(0, new AlertasPedido(99.0, App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA99), AlertasPedidoTipos.Informacao));
            }
        }

        // Sale type 8 orders must use collection SENT.
        if (objPedido.getTipoVenda().getCodigo() == 8) {
            if (!objPedido.getCobranca().getCodigo().equals("SENT")) {
                objPedido.getAlertasPedido().add(new AlertasPedido(500.0, "Pedidos Tv8-Simples Entrega só pode ser salvo com cobrança SENT", AlertasPedidoTipos.Erro));
            }
        }

        if(objPedido.isForaDeRota()) {
            Representantes representantes = new Representantes();
            // The returned count appears in the message as the number of off-route orders still
            // allowed. The alert is Informacao and never blocks.
            int qtdMaxDePedidosForaDeRota = representantes.obterQuantidadePedidoForaPeriodoAtual();
            representantes.Dispose();
            objPedido.getAlertasPedido().add(new AlertasPedido(401.0, String.format("Pedido fora de rota.\n Ainda podem ser salvos %d pedidos fora de rota.", qtdMaxDePedidosForaDeRota), AlertasPedidoTipos.Informacao));
        }

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MIX_PRODUTOS_VENDA", false)) {
            // Each missing mandatory mix product goes on its own line of a single Erro alert.
            List<String> produtosForaMix = GrupoMixHelper.INSTANCE.obterProdutosObrigatoriosMix(objPedido.getListProdutoBase(), objPedido);

            StringBuilder builder = new StringBuilder();

            if (!produtosForaMix.isEmpty()) {
                builder.append("Mix de produtos obrigatórios no pedido: \n\n");
                for (String key : produtosForaMix){
                    builder.append(key).append("\n");
                }

                objPedido.getAlertasPedido().add(new AlertasPedido(999.0, builder.toString(), AlertasPedidoTipos.Erro));
            }
        }


    }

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
            oProdutosBLL.Dispose();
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
                        double valorFreteBase = java.lang.Math.max(calculoFreteExcedente, valorTotalFreteNormal);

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
                                (java.lang.Math.max(3, (pPedido.getValorTotal() * transportadora.getPercGRIS())) +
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
                        double valorGRIS = java.lang.Math.max(3, pPedido.getValorTotal() * percentualGRIS);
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
                            if (pPedido.getFrete() != null)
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
        else
            produtos.Dispose();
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

    // Loads the general order settings, reading each flag and value from the configuration sources
    // into the order settings object.
    public ConfiguracoesPedido carregarConfigsGerais(ConfiguracoesPedido pConfigsPedido) {
        // A null argument gets a fresh settings object. Otherwise the caller's object is filled in
        // place, and the same instance is returned.
        if (pConfigsPedido == null)
            pConfigsPedido = new ConfiguracoesPedido();

        // The configuration engine is opened before the first read, because every lookup below
        // depends on it. It stays open until the matching close just before the return.
        Configuracoes.AbrirMotorConfiguracoes();

        // The shared loader runs before any of the reads below. If it fills a field that this
        // method also sets, the value read here is the one that remains.
        Configuracoes.carregarConfigsGerais(pConfigsPedido);
        // Both conditions must hold: the ERP flag and a parameter looked up with the current
        // user's id as its key. Because && short-circuits, the per-user parameter is only read
        // when the ERP flag is true, so App.getUsuario() is only reached in that case.
        pConfigsPedido.setPermiteItemBnfTv1(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "PERMITEITEMBNFTV1", false) && Configuracoes.obterParametro("PERMITE_ITEM_BNFTV1", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, Boolean.TRUE));
        // Either source is enough to block: the ERP key or the portal key. For example, ERP
        // "false" with portal "true" still blocks.
        pConfigsPedido.setBloquearPrazoMedioVenda(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_BLOQPRAZOMDVENDA", false) || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQPRAZOMDVENDA_FV", false));
        pConfigsPedido.setBloqueiaVendaSemEstoque(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_INSERIR_ITEM_SEM_ESTOQUE", false));


        // The default is null, so an unset position reaches the settings object as null, and
        // readers of getPosicaoPadrao must allow for that.
        pConfigsPedido.setPosicaoPadrao(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "POSICAOPEDIDO", null));
        pConfigsPedido.setUsaNomeEcommerce(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", false));
        pConfigsPedido.setUsaCadastroEmbalagemEmProdutosFrios(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USACADEMBALAGEMPROCFRIOS", false));
        pConfigsPedido.setUsaFilialNFClienteParaDefinirTributacao(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_FILIALNF_CLIENTE_PARA_DEFINIR_TRIBUTACAO", false));
        pConfigsPedido.setTruncarItemPedido(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "TRUNCAR_ITEM_PCPEDI", false));
        pConfigsPedido.setUsaEmbalagemUnidadePadrao(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_EMBALAGEM_UNIDADE_PADRAO", true));
        pConfigsPedido.setObrigarPrevisaoFaturamento(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGAR_PREVISAO_FATURAMENTO", false));
        // The window defaults to 7 when the key is absent.
        pConfigsPedido.setQuantidadeDiasPrevisaoFaturamento(
                Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "PRAZO_VALIDADE_PREVISAOFATURAMENTO", 7));
        // The default is "S", so this option is on unless the key is stored with another value.
        // The comparison is exact and case-sensitive, so "s" or "Y" turns it off.
        pConfigsPedido.setPermiteDescontarBonifiCCNegativa(
                Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERMITE_DESCONTAR_BONIF_CC_NEGATIVA", "S").equals("S"));
        // Both limits default to 0 when their keys are absent. They are read as doubles, so
        // fractional limits such as 12.5 are kept.
        pConfigsPedido.setVolumeMaximoPedido(
                Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia, "LIMITA_VOLUME_PEDIDO", 0d));
        pConfigsPedido.setPesoMaximoPedido(
                Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia, "LIMITA_PESO_PEDIDO", 0d));
        pConfigsPedido.setCodigoProdutoSemCadastro(
                Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CODPRODSEMCADORCAMENTO", 0));
        pConfigsPedido.setCarregarPlanoPagamentoBnfAntesCobranca(
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGAR_PLANOBNF_ANTES_COBRACA", false));

        // These "S"/"N" string keys default to "N". Only an exact uppercase "S" turns an option
        // on; anything else, including "s", reads as false.
        pConfigsPedido.setListProdUsaPmc(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_USA_PMC", "N").equals("S"));
        pConfigsPedido.setListProdUsaPf(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_USA_PF", "N").equals("S"));
        pConfigsPedido.setListProdUsaPercPF(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_USA_PERC_PF", "N").equals("S"));
        pConfigsPedido.setGerarDadosPosProdutos(
                Configuracoes.ObterConfiguracaoString(SelraTia, "GERAR_DADOS_POS_PRODUTOS", "N").equals("S"));
        pConfigsPedido.setMostrarColunaPVendaNaListagem(
                Configuracoes.ObterConfiguracaoString(SelraTia, "MOSTRAR_COLUNA_PVENDA_NA_LISTAGEM", "N").equals("S"));
        pConfigsPedido.setMostrarColunaPvendaSemImposto(
                Configuracoes.ObterConfiguracaoString(SelraTia, "MOSTRAR_COLUNA_PVENDASEMIMPOSTO_NA_LISTAGEM", "N").equals("S"));
        pConfigsPedido.setMostrarCasasDecimaisVendaListagem(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CASAS_DEC_VENDA_LISTAGEM", false));
        // The decimal count comes from the ERP side and defaults to 2. The flag just above is a
        // separate portal key that is read independently.
        pConfigsPedido.setNumeroDeCasasDecimais(
                Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP, "CON_NUMCASASDECVENDA", 2));

        pConfigsPedido.setOcultarPrecoRevista(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_PRECO_REVISTA", false));
        pConfigsPedido.setExibirDescricao2(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VISUALIZAR_DESCRICAO2_PRODUTOS", false));
        pConfigsPedido.setOcultarEstoqueContabil(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_ESTOQUE_CONTABIL_LIST", false));
        pConfigsPedido.setExibirEmbalagemMaster(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LISTAR_PROD_EMB_MASTER", false));
        pConfigsPedido.setOcultarPrecoVenda(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_OCULTA_PVENDA", "N").equals("S"));
        pConfigsPedido.setExibirCodigoDeBarras(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S"));
        pConfigsPedido.setExibePrecoUnitarioListagem(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBE_PRECO_UNIT_LISTAGEM", false));
        pConfigsPedido.setExibeInformacoesTecnicas(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LIST_PROD_FIELD_INFTECNICAS", false));
        pConfigsPedido.setExibirMarca(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_FIELD_MARCA", "N").equals("S"));
        pConfigsPedido.setListProdFieldEstoque(
                Configuracoes.ObterConfiguracaoString(SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N").equals("S"));
        pConfigsPedido.setApresentarNumOriginal(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "APRESENTAR_NUM_ORIGINAL", false));
        pConfigsPedido.setExibirCodigoDeFabirca(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", true));
        pConfigsPedido.setOcultarEmbalagem(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_EMBALAGEM_LISTAGEM", false));
        pConfigsPedido.setExibirUnidadeDproduto(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LIST_PROD_UND", true));
        pConfigsPedido.setLayoutSimplicado(
                Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LAYOUT_TABELA_SIMPLIFICADO", false));


        // Turns the 0 default from CODPRODSEMCADORCAMENTO into null, so "not configured" is always
        // null downstream. A key explicitly stored as 0 is treated the same way. This must run
        // after that field is set above, or the check would see whatever value the object held
        // before.
        if (pConfigsPedido.getCodigoProdutoSemCadastro() == 0)
            pConfigsPedido.setCodigoProdutoSemCadastro(null);

        // When the key is unset, the default string is stored unchanged, with no validation at
        // this point.
        pConfigsPedido.setTipoFretePadrao(Configuracoes.ObterConfiguracaoString(SelraTia, "TIPOFRETEPADRAO", "PPPP"));
        // Defaults to 0 when the key is absent.
        pConfigsPedido.setQuantidaMaximaEstoque(Configuracoes.ObterConfiguracaoInteger(SelraTia, "QUANTIDADE_MAXIMA_ESTOQUE", 0));
        pConfigsPedido.setEmbalagemPadraoCaixa(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EMBALAGEM_PADRAO_CAIXA", false));

        // Defaults to true, so the reduction is applied unless the key is explicitly false.
        pConfigsPedido.setAplicaReducaoCMVretorno(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "APLICA_REDCMV_RETORNO", true));

        // This value is read from the ERP source as an "S"/"N" string, and only an exact "S"
        // enables it.
        pConfigsPedido.setUsatrocacomprecovenda(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_USATROCACOMPRECOVENDA", "N").equals("S"));

        pConfigsPedido.setZerarFonteST28(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ZERAR_STFONTE_V28", false));

        pConfigsPedido.setArredondaryng(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ARREDONDAR_YANGZI", false));

        pConfigsPedido.setUsaPrecoVendaSemImposto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZA_PRECOVENDA_SEM_IMPOSTO", false));

        pConfigsPedido.setHabilitarOpcaoPedidoComplementar(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "HABILITAR_OPCAO_PEDIDO_COMPLEMENTAR", false));

        // This value also comes from the ERP source as an "S"/"N" string, defaulting to "N".
        pConfigsPedido.setUtilizaTributacaoPorEnderecoEntrega(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "UTILIZATRIBENDENT", "N").equals("S"));

        pConfigsPedido.setConsideraPvendaSaldoCCdesc(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CONSIDERAPVENDA_SALDOCC_DESC", false));

        // This flag is read from the ERP source, not the portal, and defaults to false.
        pConfigsPedido.setUtilizapmcuf(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "UTILIZAPMCUF", false));

        pConfigsPedido.setNaoAplicarAcrescPFprecoOrig(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_APLICAR_ACRESC_PF_PRECO_ORIG", false));

        pConfigsPedido.setNaoalteraptabelacopal(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_ALTERAR_PTABELA_SIMPLES_NASC", false));

        pConfigsPedido.setUsaApenasUnidMasterFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_APENAS_UNID_MASTER_FRIOS", false));
        pConfigsPedido.setUsaQtUnitEmbFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_QT_UNIT_EMB_FRIOS", false));
        pConfigsPedido.setHabilitaVlUnitEmbalagemProcFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "HABILITAR_VLUNIT_EMBALAGEM_FRIOS", false));

        pConfigsPedido.setAplicdescpriorit(Configuracoes.ObterConfiguracaoString(SelraTia, "APLICAR_CAMPANHA_DESCONTO_PRIORITARIA", "N").equals("S"));

        pConfigsPedido.setBloqinseriritemsemest(Configuracoes.ObterConfiguracaoString(SelraTia, "BLOQUEAR_INSERIR_ITEM_SEM_ESTOQUE", "N").equals("S"));

        pConfigsPedido.setBloqvendaacimaest(Configuracoes.ObterConfiguracaoString(SelraTia, "BLOQUEAR_VENDA_ACIMA_DO_ESTOQUE", "N").equals("S"));

        pConfigsPedido.setPesquisamarca(Configuracoes.ObterConfiguracaoString(SelraTia, "SEARCH_PEDIDO_FORCAR_MARCA", "N").equals("S"));

        pConfigsPedido.setValidarfilialretiradiferente(Configuracoes.ObterConfiguracaoString(SelraTia, "VALIDAR_FILIALRETIRADIFERENTE", "N").equals("S"));

        pConfigsPedido.setVendaeq(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PERMITE_VENDA_PRODUTOS_EQ", false));

        pConfigsPedido.setValidacaoMultiploDisdal(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_MULT_DISDAL", false));

        // Defaults to 0 when unset, and is read as a double like the volume and weight limits.
        pConfigsPedido.setValorMaximoVendaConsumidorFinal(Configuracoes.ObterConfiguracaoDouble(SelraTia, "VALOR_MAXIMO_CONSUMIDORFINAL", 0d));

        pConfigsPedido.setLimitepfinclusao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_LIMITE_PF_INCLUSAO", false));

        pConfigsPedido.setForcarUtilizacaoFreteCliente(Configuracoes.ObterConfiguracaoString(SelraTia, "FORCAR_UTILIZACAO_FRETE_CLIENTE", "N").equals("S"));

        pConfigsPedido.setHabilitaClienteRecemCadastrado(Configuracoes.ObterConfiguracaoString(SelraTia, "HABILITA_PED_CLI_NAO_SINC", "N").equals("S"));

        pConfigsPedido.setTopBirraXGH(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "TOPBIRRAXGH", false));

        // Defaults to true, so the exemption is used unless the key is stored as false.
        pConfigsPedido.setUsaIsencaoICMSVP(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_INSENCAO_ICMS_VP", true));

        pConfigsPedido.setNaoUtilizarCalcReverso(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_UTILIZAR_CALC_REVERSO", false));


        pConfigsPedido.setExibeQtUnitAbrirProduto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_QTUNIT_ABRIR_PRODUTO", false));


        pConfigsPedido.setCalcularMxstabprcesta(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CALCULAR_MXSTABPRCESTA", false));

        pConfigsPedido.setValidarRepasseMed(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_REPASSE_MED_ANIMAL", false));

        pConfigsPedido.setValidaprecominimo201(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_PRECO_MINIMO_201", false));

        // The value is trimmed so that stray spaces around the stored supplier code do not take
        // part in later comparisons. When the key is absent, the field is the empty string.
        pConfigsPedido.setCodfornecpeg(Configuracoes.ObterConfiguracaoString(SelraTia, "CODIGOFORNECPEG", "").trim());

        pConfigsPedido.setPowerPEG(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "POWER_SKUS_PEG", false));

        // Kept as a string with default "0". No conversion to a number happens here.
        pConfigsPedido.setDefineFilialRetiraPadrao(Configuracoes.ObterConfiguracaoString(SelraTia, "DEFINE_FILIAL_RETIRA_PADRAO", "0"));

        // Unlike its neighbours, this value comes from a dedicated check in Configuracoes rather
        // than from reading a single key.
        pConfigsPedido.setValidaRestricaoTipovenda(Configuracoes.ValidaRestricaoVenda());

        pConfigsPedido.setUsarQTUnitProdExibicao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USAR_QT_UNIT_PROD_EXIBICAO", false));

        pConfigsPedido.setPERMITE_LUCRATIVIDADE_NEGATIVA(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PERMITE_LUCRATIVIDADE_NEGATIVA", false));

        pConfigsPedido.setPrecoMaxConsum316Farias(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PRECO_MAX_CONSUM_316_FARIAS", false));

        pConfigsPedido.setFiltrarDadosRCA(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "FILTRAR_DADOS_RCA", false));

        // Defaults to true, so min/max prices are checked against the table price without tax
        // unless the key is turned off.
        pConfigsPedido.setPRECO_MIN_MAX_TABELA_SEM_IMPOSTO(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PRECO_MIN_MAX_TABELA_SEM_IMPOSTO", true));

        // Defaults to true when the key is absent.
        pConfigsPedido.setMaximaValidarprecific(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "MXS_VALORMEDIOSTPRECIFIC", true));

        pConfigsPedido.setValidarRetiraAdmin(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_RETIRA_ADMIN", false));

        pConfigsPedido.setValidaMultDisdal(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_MULT_DISDAL", false));

        pConfigsPedido.setUsarMultiploQte(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USAR_MULTIPLO_QTDE", false));

        pConfigsPedido.setIniciaQtdeUm(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "INICIA_QTDE_UM", false));

        pConfigsPedido.setValidarestricaoest(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_RESTRICAO_ESTOQUE", false));

        pConfigsPedido.setRestPesqMarca(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "REST_PESQ_MARCA", false));

        // This group of display and conversion flags defaults to true. Each stays on unless its
        // key is stored as false.
        pConfigsPedido.setExibeEstoqueFilial(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBE_ESTOQUE_FILIAL", true));

        pConfigsPedido.setExibeCampanhaPontos(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_PONTOS_PROD_LISTAGEM", true));

        pConfigsPedido.setExibeValidadeProdutoWMS(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBE_VALIDADE_PRODUTO_WMS", true));

        pConfigsPedido.setValidarPtabelaPctabPr(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_PTABELA_PCTABPR", false));

        pConfigsPedido.setConverterFatorEmbalagem(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CONVERTER_FATOR_EMBALAGEM", true));

        pConfigsPedido.setForcaAplcTxFinan(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "FORCA_APLC_TX_FINAN", false));

        pConfigsPedido.setRemoveVlstVlIpiPrecoTabelaBase(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "REMOVE_VLST_VLIPI_PRECOTABELABASE", false));

        pConfigsPedido.setCarregarPlanoPagamentoBnfAntesCobranca(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CARREGAR_PLANOBNF_ANTES_COBRACA", false));

        pConfigsPedido.setUsaPlpagTipoPrazon(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZA_PLPAG_TIPOPRAZON", false));

        pConfigsPedido.setUsaLetraPlPag(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_RESTRICAO_LETRAPLPAG", false));

        pConfigsPedido.setPrecificadoWinthor23Venda22(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PRECIFICADOWINTHOR23VENDA22", false));

        pConfigsPedido.setArredondarPrecoSemImposto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ARREDONDAR_PRECOSEMIMPOSTO", false));

        pConfigsPedido.setTotalizaEstoqueListagemProduto(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", false));
        pConfigsPedido.setUsaQtUnitEmbFrios((Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_QT_UNIT_EMB_FRIOS", false)));

        pConfigsPedido.setUsarMaiorUnidFrios(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USAR_MAIOR_UNID_FRIOS", false));

        pConfigsPedido.setExibirStFontePrecoVenda(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_ST_FONTE_PRECO_VENDA", false));

        // Defaults to true, so admin access stays restricted unless the key is explicitly false.
        pConfigsPedido.setRestringirAcessosAdmin(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "RESTRINGIR_ACESSOS_ADMIN",true));

        pConfigsPedido.setPermiteVendaProdutosEq(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "PERMITE_VENDA_PRODUTOS_EQ", false));

        pConfigsPedido.setIniciarNegociacaoQtdeMultiplo(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "INICIAR_NEGOCIACAO_QTDE_MULTIPLO", false));

        pConfigsPedido.setAplicarPercBaseRed(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "APLICAR_PERCBASERED", false));

        pConfigsPedido.setiniciarcomunidade(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "INICIAR_UNIDADE", false));

        pConfigsPedido.setValidaPrazoMedioCobAvista(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDA_PRAZO_MEDIO_AVISTA", false));

        pConfigsPedido.setBloqueiaVendaEstLoja(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false));

        pConfigsPedido.setValidarEstoqueBloqueado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "VALIDAR_ESTOQUE_BLOQUEADO", false));

        pConfigsPedido.setNaoRevalidarEstoquePedidoEnviado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NAO_REVALIDAR_EST_EDICAO", false));

        pConfigsPedido.setOcultarProdutoSemEstoqueCB(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "OCULTAR_PRODUTO_SEM_ESTOQUE_CB", false));

        pConfigsPedido.setUsaMetaPrevisaoVendas(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "USA_META_PREVISAO_VENDAS", false));

        pConfigsPedido.setOrdenaCorPrePedido(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ORDENA_COR_PREPEDIDO", false));

        pConfigsPedido.setConsideraPosCliente(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CONSIDERA_POS_CLIENTE", false));

        pConfigsPedido.setExibirEstoqueBloqueado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_ESTOQUE_BLOQUEADO", false));

        pConfigsPedido.setDesabilitaAlertaEstoque(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "DESABILITA_ALERTA_ESTOQUE", false));

        pConfigsPedido.setRestringirProdutos392(Configuracoes.ObterConfiguracaoString(SelraTia, "RESTRINGIR_PRODUTOS_391", "N").equals("S"));

        pConfigsPedido.setMostrarTbMesmoSemEstoque(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "MOSTRAR_TB_MESMO_SEM_ESTOQUE", false));

        pConfigsPedido.setListarPrecoVendaAtacado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LISTAR_PRECO_VENDA_ATACADO", false));

        pConfigsPedido.setUtilizaLimitDistribucao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZA_LIMIT_DISTRIBUCAO", false));

        pConfigsPedido.setLogFatorPreco(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "LOG_FATOR_PRECO", false));

        pConfigsPedido.setExibePrecoFixoListagem(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "EXIBIR_PRECOFIXO_LISTAGEM", false));

        pConfigsPedido.setCalculaLucroComoInclusao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CALCULA_SEMPRE_INCLUSAO", false));

        pConfigsPedido.setMostrarLoteNegociacao(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "MOSTRAR_LOTE_NEGOCIACAO", false));

        pConfigsPedido.setNaoAlterarInformacoesClienteJaExistente(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "NOTIFICACAOCLI_NAO_ALTERAR", false));

        pConfigsPedido.setHabilitarMaxCatalago(Configuracoes.ObterConfiguracaoString(SelraTia, "HABILITA_MAXCATALOGO", "N").equals("S"));
        pConfigsPedido.setListarEstoqueProdFilialRetira(Configuracoes.ObterConfiguracaoString(SelraTia, "LISTAR_PROD_EST_RETIRA", "N").equals("S"));

        pConfigsPedido.setBloquearPedidoClienteSemLimite(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_SEMLIMITE", false));

        pConfigsPedido.setBloquearPedidoClienteInadimplente(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_INADIMPLENTE", false));

        // No configuration key feeds this field. It is always set to the empty string here,
        // whatever is stored.
        pConfigsPedido.setNaoCalcularFECP("");

        pConfigsPedido.setCalcularImpostosPrecoMinMax(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CALCULAR_IMPOSTOS_PRECO_MIN_MAX", false));

        // This flag goes through the branch-level ERP lookup instead of ObterConfiguracaoBoolean.
        // It can therefore differ from a plain ERP key with the same name.
        pConfigsPedido.setMontarKitAutomaticamente(Configuracoes.verificarParametrosErpFilialBoolean(OrigemConfiguracoes.ERP, "FIL_MONTARKITAUTOMATICAMENTE", false));

        pConfigsPedido.setNaoUtilizarMaskEstoque(Configuracoes.ObterConfiguracaoString(SelraTia, "NAO_UTILIZAR_MASK_EST", "N").equals("S"));

        pConfigsPedido.setBloquearTrocaCliente(Configuracoes.ObterConfiguracaoString(SelraTia, "OCULTAR_TROCA_CLIENTE", "N").equals("S"));

        pConfigsPedido.setSempreHabilitarManterQtdTrocaCliente(Configuracoes.ObterConfiguracaoString(SelraTia, "TROCAR_CLIENTE_SEMPRE_MANTER_QTD", "N").equals("S"));

        pConfigsPedido.setImpostoSomadoDesconto(Configuracoes.ObterConfiguracaoString(SelraTia, "SOMAR_IMPOSTO_DESCONTO", "N").equals("S"));

        pConfigsPedido.setUtilizarFormulas(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "UTILIZAR_FORMULAS", false));

        pConfigsPedido.setCarregarProdutosClickAba(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "CARREGAR_PRODUTOS_CLICK_ABA", false));

        pConfigsPedido.setAplicarDescontoPrecoTabela(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "DESCONTO_PRECO_TABELA", false));

        pConfigsPedido.setArredondarDescInformado(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ARREDONDAR_DESC_INFO", false));

        pConfigsPedido.setOrdernarCobranca(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "ORDENA_COBRANCA", false));

        pConfigsPedido.setArredondarPunitEmbalagem(Configuracoes.ObterConfiguracaoBoolean(SelraTia, "TEMP_ARREDONDAR_PRECO_UNITARIO_EMBALAGEM_TEMP", false));

        // These two flags come from ERP keys with the CON_ prefix and default to false.
        pConfigsPedido.setvUsaDescPorLinhaProd(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_USADESCPORLINHAPROD", false));

        pConfigsPedido.setvAceitaDescFlexProdMonitorado(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_ACEITADESCFLEXPRODMONITORADO", false));

        pConfigsPedido.setARREDONDAR_YANGZI(Configuracoes.ObterConfiguracaoBoolean(SelraTia,  "ARREDONDAR_YANGZI", false));


        // Closes the engine opened at the top of the method. Any new read must be placed above
        // this call.
        Configuracoes.FecharMotorConfiguracoes();

        return pConfigsPedido;
    }
	
    public void carregarConfiguracoesPedido(final Pedido pedido) {
		
		ConfiguracoesPedido configuracoes = pedido.getConfiguracoes();
		if(configuracoes == null) configuracoes = new ConfiguracoesPedido();
		
 		Configuracoes.AbrirMotorConfiguracoes();
    	configuracoes.setNumCasasDecimaisExibicao( Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMCASASDECIMAIS_EXIBICAO", 0) );
    	
    	configuracoes.setCodigoDistribuicao( pedido.getRepresentante().getCodigoDistribuicao() );
    	
    	configuracoes.setValorMinimoVendaBoleto( Configuracoes.ObterConfiguracaoFilialDouble(pedido.getFilial().getCodigo(), "VLMINVENDABKFILIAL", 0) );
    	configuracoes.setAceitaDescontoPrecoFixo( Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_ACEITADESCPRECOFIXO", (Boolean) false) );
    	configuracoes.setAceitaAcrescimoPrecoFixo( Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_ACEITAACRESCIMOPRECOFIXO", (Boolean) false) );
    	configuracoes.setBloquearSolicAutorDescPrecoFixo( Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_SOLIC_AUTO_PRECO_FIXO", (Boolean) false) );
    	configuracoes.setAceitaDescontoMaiorFlexivel( Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "ACEITADESCTMKFV", (Boolean) false) );
    	
    	// Branch values are stored as percentages and converted to fractions, so 15 becomes 0.15.
    	// A branch value of 0 means unset and falls back to CON_PERMAXDESCVENDA, which is also
    	// divided by 100.
    	double percMaxDesFil = Configuracoes.ObterConfiguracaoFilialDouble(pedido.getFilial().getCodigo(), "PERMAXDESCVENDA", 0) / 100;
    	configuracoes.setPercMaximoDescontoMedio( percMaxDesFil == 0 ? Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_PERMAXDESCVENDA", 0.0) / 100 : percMaxDesFil);
    	
    	pedido.setOrigemPedido( Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ORIGEMPEDIDO", "F") );
    	configuracoes.setTipoDocumentoVenda(pedido.getCliente().getConfiguracoes().getTipoDocumento());
    	configuracoes.setAceitaVendaBloqueadaClienteBloqueado(verificarAceitaVendaClienteBloqueado(pedido.getFilial().getCodigo()));
    	configuracoes.setPermiteDescFlexSobAutomatico(Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "PERMITEDESCFLEXSOBAUTOMATICO", (Boolean) false));
    	configuracoes.setPermiteAcresFlexSobAutomatico(Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "PERMITEACRESFLEXSOBAUTOMATICO", (Boolean) false));
    	// Distribution-based ordering is used only when the order's representative has a
    	// distribution code and the logged-in representative may not sell products outside a
    	// distribution.
    	if (!Primitives.IsNullOrEmpty(pedido.getRepresentante().getCodigoDistribuicao()) && !App.getRepresentante().isPermiteProdSemDistribuicao()) {
    		configuracoes.setUsarPedidoPorDistribuicao(true);
    		configuracoes.setCodigoDistribuicao(pedido.getRepresentante().getCodigoDistribuicao());
    	} 		

    	//NOTE: Mantém o modo de processamento 'R' já definido no pedido em edição
    	if(pedido.getConfiguracoes() != null && pedido.getConfiguracoes().getModoProcessamentoPedido() == 'R'){
    		// The 'R' check reads the configuration already on the order, because the new object
    		// is only stored at the end of this method. Moving setConfiguracoes above that check
    		// would make it test the new object instead.
    		pedido.DefineModoProcessamentoPedido('R', configuracoes, false);
    	} else {
    		String modoProcessamento = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MODOPROCESSAMENTO", "TT");
    		// Any MODOPROCESSAMENTO value shorter than two characters falls back to "TT", so
    		// charAt(1) below cannot go out of range. Only the second character is used: "TR"
    		// gives 'R'.
    		modoProcessamento = modoProcessamento.length() >= 2 ? modoProcessamento : "TT";
    		char modoEnviarPedido = (modoProcessamento.charAt(1));
    		pedido.DefineModoProcessamentoPedido(modoEnviarPedido, configuracoes, false);
    	}
    	
    	Produtos oProdutosBLL = new Produtos();
    	configuracoes.setUsarRestricoesVenda(oProdutosBLL.UsarRestricoesVenda());
    	oProdutosBLL.Dispose();
    	
    	// Only a stored value of 1 turns these options on; any other value, or a missing entry,
    	// leaves them off.
    	configuracoes.setUsarControleCaixaFechada(Configuracoes.ObterConfiguracaoRegistroInt("UsarControleCaixaFechada", 0) == 1);
    	configuracoes.setUsarArredondamentoAutomaticoMultiplo(Configuracoes.ObterConfiguracaoRegistroInt("UsarArredondamentoAutomaticoMultiplo", 0) == 1);
    	
    	pedido.setConfiguracoes(configuracoes);
    	Configuracoes.FecharMotorConfiguracoes();
	}
	
	public final void carregarFiliaisDisponiveis(	final Pedido pedido){
		
		Boolean blockPF = pedido.getCliente().isPessoaFisica();
	
		Filiais oFiliaisBLL = new Filiais();
		
		ArrayList<Filial> listFiliais = new ArrayList<Filial>();
		
		Holder<Boolean> hVariasFiliais = new Holder<Boolean>();
		
		boolean bComportamentoWhintorFilial = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "COMPORTAMENTO_WHINTOR_FILIAL", (Boolean) false);
		boolean bComportamentoWinthorFilialNF = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "COMPORTAMENTO_WINTHOR_FILIAL", (Boolean) false);

		// When neither flag is set, the same filtered list serves both the sales and invoicing
		// branches. When either flag is set, invoicing branches are fetched separately and are not
		// filtered for individuals.
		if(!bComportamentoWhintorFilial && !bComportamentoWinthorFilialNF){
			
			for( Filial end : oFiliaisBLL.ObterFiliais(App.getUsuario().getId(), pedido.getCliente().getCodigo(), hVariasFiliais, pedido.isBroker(), pedido.getTipoBroker()) ){
		
				// Clients who are individuals skip branches that block sales to individuals.
				if(blockPF && end.isBloquearVendaPessoaFisica())
					continue;
				
				listFiliais.add(end);
			}
			pedido.atualizarFiliaisDisponiveis(listFiliais);
			pedido.atualizarFiliaisNFDisponiveis(listFiliais);
			pedido.setUsaFilialEspecifica(hVariasFiliais.value);
		}
		else{
			
			for (Filial end : oFiliaisBLL.ObterFiliaisNovo(App.getUsuario().getId(), pedido.getCliente().getCodigo(), hVariasFiliais) ){
		
				if(blockPF && end.isBloquearVendaPessoaFisica())
					continue;
				
				listFiliais.add(end);
			}
			
			pedido.setFiliaisNFDisponiveis(oFiliaisBLL.ObterFiliaisNF(App.getUsuario().getId(), pedido.getCliente().getCodigo(), hVariasFiliais));
			pedido.setFiliaisDisponiveis(listFiliais);
			pedido.setUsaFilialEspecifica(hVariasFiliais.value);
			oFiliaisBLL.Dispose();
		}
		
		oFiliaisBLL.Dispose();
	}
	
	
	public Pedido carregarPedido(long numPedido, boolean carregarItens, long depositoFilialId) throws BLLGeneralException {
		// Item data is cleared only when no order is currently being edited.
		if (App.getPedido() == null || !App.getPedido().isInPed()) {
			oPedidosDAL.limparItensPedido();
		}
		Pedido pedido = oPedidosDAL.CarregarPedido(numPedido, depositoFilialId);
		if (pedido != null) {
			pedido.setTipoBroker("MAB");
			String tipoBroker = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MXS_TIPOBROKER", "N");
			// The broker type defaults to "MAB". Only the value "PAD" replaces it; any other
			// value, including "N", keeps "MAB".
			if (!(tipoBroker.equals("N")) && tipoBroker.equals("PAD")) pedido.setTipoBroker(tipoBroker);
			DefinirReferenciasPedido(pedido, new HashMap<>());
			App.setCliente(pedido.getCliente());
			//Carregando os itens do Pedido
			if (carregarItens) {
				pedido.getListProdutoBase().clear();
				Boolean autorizando = false;
				List<Produto> listProdutos = pedido.getProdutos();
				// Items are re-added in ascending "sequencia" order, so they come back in their
				// original order.
				Collections.sort(listProdutos, new GenericComparator(true, "sequencia"));
				for(Produto prod: listProdutos){
					adicionarItemPedidoEdicao(pedido, prod);
					// This becomes true once any item is requesting price authorization, and stays
					// true.
					if(!autorizando) autorizando = prod.isSolicitandoAutorizacaoPreco();
				}
				// The product list is dropped after its items have been moved into the order's
				// item list.
				pedido.setProdutos(null);

				CalcularAlertasPedido(pedido);
				// Codes 10.0 and 16.0 are downgraded to plain alerts only when blocked sales are
				// not accepted, negative profitability is allowed and at least one item is
				// awaiting price authorization.
				if(!pedido.getConfiguracoes().isAceitaVendaBloqueada() && autorizando && pedido.getConfiguracoes().isPERMITE_LUCRATIVIDADE_NEGATIVA()) {
					List<AlertasPedido> listAlertas = pedido.getAlertas();
					for (AlertasPedido alerta : listAlertas) {
						if ((String.valueOf(alerta.getCodigo()).equals("10.0") || String.valueOf(alerta.getCodigo()).equals("16.0")) && listAlertas.contains(alerta)) {
							int index = pedido.getAlertas().indexOf(alerta);
							// The index comes from getAlertas but is applied to getAlertasPedido,
							// so both lists must hold the alerts in the same order.
							pedido.getAlertasPedido().get(index).setTipo(AlertasPedidoTipos.Alerta);
						}
					}
				}
			}
			return pedido;
		}
		throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrCarregamentoPedido));
	}

	/**
	 * Método utilizado para carregar pedido vindo do histórico de pedido.
	 */
	public Pedido carregarPedidoDoHistorico(long numPedido, HashMap<String, Boolean> parametros) throws BLLGeneralException {

		// A null map is treated as empty, so every flag takes its default.
		if(parametros == null) parametros = new HashMap<String, Boolean>();

		if (App.getPedido() == null || !App.getPedido().isInPed()) {
			oPedidosDAL.limparItensPedido();
		}
		Pedido pedido = oPedidosDAL.CarregarPedidoHistorico(numPedido);
		if (pedido != null) {

			Clientes oClientesBLL = new Clientes();
			Cliente cliente = oClientesBLL.CarregarCliente(pedido.getCliente().getCodigo(), false, false, false);

			oClientesBLL.Dispose();
			if (cliente != null) {
				pedido.setCliente(cliente);
			}
			else {
				throw new BLLGeneralException("Os dados do cliente não puderam ser carregados");
			}

			Representantes oRepresentantesBLL = new Representantes();
			Representante representante = oRepresentantesBLL.ObterRepresentante(pedido.getCodUsuario());
			oRepresentantesBLL.Dispose();
			// A representative that cannot be found is replaced by a placeholder that keeps the
			// order's user code.
			if (representante == null) {
				representante = new Representante();
				representante.setCodigo(pedido.getCodUsuario());
				if (representante.getNome() == null) representante.setNome("RCA Desconhecido");
			}
			pedido.setRepresentante(representante);

			//Carregando os itens do Pedido
			pedido.setListProdutoBase(oPedidosDAL.carregarItensPedidoDoHistorico(pedido.getNumPedido()));
			// Products are rebuilt from the history items only when the order came with no
			// products.
			if(pedido.getProdutos().isEmpty()){
				for (ProdutoBase prodBase : pedido.getListProdutoBase()) {
					pedido.getProdutos().add(new Produto(prodBase));
				}
			}

			DefinirReferenciasPedido(pedido, parametros);
			App.setCliente(pedido.getCliente());
			return pedido;
		}
		else {
			throw new BLLGeneralException("Erro ao carregar os dados do pedido");
		}
	}

	/**
	 * Order matters here. Sale types, branches and the client's current payment plan are loaded
	 * before payment plans are listed, because that listing reads the sale type, branch and the
	 * client's average term.
	 */
	public final void DefinirReferenciasPedido(Pedido pedido, HashMap<String, Boolean> parametros) throws BLLGeneralException {

		carregarTiposDeVendaDisponiveis(pedido);
		carregarFiliaisDisponiveis(pedido);
		atualizarPlanoPagamentoCliente(pedido);
		CarregarPlanosPagamentoDisponiveis(pedido, parametros);
		carregarCobrancasDisponiveis(pedido);
		carregarTransportadorasDisponiveis(pedido, false);

		this.DefineFilialPedido(pedido, pedido.getFilial().getCodigo());
		this.DefineFilialPedidoNF(pedido, pedido.getFilialNF() == null ? null :  pedido.getFilialNF().getCodigo());

		this.DefineRegiaoPedido(pedido);

		// The original descriptions are captured before DefinirPlanoPagamentoPedido and
		// DefinirCobrancaPedido can replace the plan or charge.
		if (pedido.getPlanoPagamento() != null) {
			pedido.setPlPagOriginal(pedido.getPlanoPagamento().getDescricao());
		}
		if(pedido.getCobranca() != null){
			pedido.setCobOriginal(pedido.getCobranca().getDescricao());
		}

		// This requires the order to already have a payment plan and a charge, since their codes
		// are read without a null check.
		this.DefinirPlanoPagamentoPedido(pedido, pedido.getPlanoPagamento().getCodigo());
		this.DefinirCobrancaPedido(pedido, pedido.getCobranca().getCodigo());

		if(pedido.getTransportadoraDespacho() != null && pedido.getTransportadoraRedespacho() != null)
			DefineTransportadoras(pedido, true, pedido.getTransportadoraDespacho().getCodigo(), pedido.getTransportadoraRedespacho().getCodigo());

		this.DefineTipoVendaPedido(pedido, pedido.getTipoVenda().getCodigo());

		// A nonzero ERP number loads the movement by that number. Otherwise it is loaded by the
		// local order number with the flag set to true.
		if (pedido.getNumPedidoERP() != 0) {
			pedido.setMovimentacao(oPedidosDAL.CarregarMovimentacao(pedido.getNumPedidoERP(), false));
		}
		else {
			pedido.setMovimentacao(oPedidosDAL.CarregarMovimentacao(pedido.getNumPedido(), true));
		}
	}

	/**
	 * Método utilizado para atualizar o plano de pagamento do cliente.
	 * Ele busca no banco e garante que pegue o prazo novo do cliente.
	 */
	public final void atualizarPlanoPagamentoCliente(Pedido pedido) throws BLLGeneralException {

		Clientes oClientesBLL = new Clientes();

		Cliente cliente = oClientesBLL.CarregarClienteCadastro(pedido.getCliente().getCodigo(), false);
		boolean isClienteCadastro = false;
		// A newly registered client is identified by its codigoFV. Any other client is reloaded
		// from the regular client data.
		if(cliente.getConfiguracoes().isClienteCadastroNovo()){
			cliente.setCodigo(cliente.getCodigoFV());
			isClienteCadastro = true;
		} else{
			cliente = oClientesBLL.CarregarCliente(pedido.getCliente().getCodigo(), false, false, false);
		}

		if(cliente == null)
			throw new BLLGeneralException("Problemas ao selecionar o cliente");

		if(isClienteCadastro && cliente.getConfiguracoes().isClienteCadastroNovo())
			App.setCliente(cliente);
		else {
			cliente = oClientesBLL.CarregarCliente(pedido.getCliente().getCodigo(), false, false, false);
			App.setCliente(cliente);
		}

		oClientesBLL.Dispose();
		//Situação -> Pedido Enviado
		if(pedido.getStatus().getValor() == StatusEnvioEnum.Enviado){
			//Quando o plano de pagamento do pedido selecionado eh diferente do plano de pagamento atual do cliente,
			//o cliente do pedido recebe o plano atual do cadastro
			if(pedido.getPlanoPagamento().getCodigo() != cliente.getPlanoPagamento().getCodigo()){
				pedido.getCliente().setPlanoPagamento(cliente.getPlanoPagamento());
			}
		}
	}

	public void CarregarPlanosPagamentoDisponiveis(Pedido pedido, HashMap<String, Boolean> parametros) throws OrderGeneralException {

		// Term blocking is on if either the ERP flag or the sales-force flag is "S".
		boolean bloquearPlanoEmConsignacao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_BLOQPRAZOMDVENDA", "N").equals("S") || Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQPRAZOMDVENDA_FV", "N").equals("S");

		PlanosPagamento oPlanoPagamentoBLL = new PlanosPagamento();

		List<PlanoPagamento> planosPagto = oPlanoPagamentoBLL.ListarPlanosPagamento(pedido.getCliente().getCodigo(), pedido.getFilial().getCodigo(),
				pedido.getCliente().getConfiguracoes().isPlanoPagamentoNegociado(), pedido.getTipoVenda().getCodigo(),
				pedido.getCliente().getPlanoPagamento() != null ? pedido.getCliente().getPlanoPagamento().getPrazoMedio() : null,
				(pedido.getCobranca() != null ? pedido.getCobranca() : pedido.getCliente().getCobranca()).getCodigo(), bloquearPlanoEmConsignacao,
				pedido.getCliente().getRamoAtividade().getCodigo(), (pedido.getCobranca() != null ? pedido.getCobranca() : pedido.getCliente().getCobranca()).isNaovalidaprazomedio(), (pedido.getCobranca() != null ? pedido.getCobranca() : pedido.getCliente().getCobranca()).getCobSupplierCard(),
				UtilFuncoes.getBooleano(parametros, "FORCAR_RESTRICAO_COBRANCA_PLANO_PAGAMENTO", false), pedido.getCliente());


		oPlanoPagamentoBLL.Dispose();

		//Flag informando que é somente para exibir o pedido e não deve filtrar o plano de pagamento.
		if(UtilFuncoes.getBooleano(parametros, "APENAS_EXIBIR_PEDIDO", false))
			planosPagto.add(pedido.getPlanoPagamento());

		// In display-only mode the order's own plan is appended, so the order can show a plan that
		// the filters would remove.
		pedido.setPlanosPagamentoDisponiveis(planosPagto);

		// Cobrança supplier card do pedido sem nenhum plano de pagamento disponível.
		if(pedido.getCobranca() != null && pedido.getCobranca().getCobSupplierCard() && planosPagto.isEmpty()){
			throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_Suppliecard_Sem_PLPAG));
		}
		//Se a cobrança do pedido está vazio será usada a cobrança do cliente.
		if (pedido.getCobranca() == null && pedido.getCliente().getCobranca() != null && pedido.getCliente().getCobranca().getCobSupplierCard() && planosPagto.isEmpty() && pedido.getCobrancasDisponiveis().size() > 1){
			//Setando primeira cobrança disponível e diferente da atual, para não entrar em loop infinito!
			for (Cobranca cobranca : pedido.getCobrancasDisponiveis()) {
				// This picks the first available charge that differs from the client's, then
				// recurses once. The order now has a charge, so this branch cannot run again; an
				// empty result then throws at the supplier-card check or at the final check.
				if (!cobranca.getCodigo().equals(pedido.getCliente().getCobranca().getCodigo())) {
					pedido.setCobranca(cobranca);
					CarregarPlanosPagamentoDisponiveis(pedido, parametros);
					return;
				}
			}
		}
		if (planosPagto.isEmpty())
			throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrPedidoNenhumPlanoPagtoDisponivel));
	}

	//region METODOS DE TIPO DE VENDA
	public void carregarTiposDeVendaDisponiveis(Pedido pedido) throws OrderGeneralException {

		TiposVenda oTiposVendaBLL = new TiposVenda();

		pedido.setTiposVendaDisponiveis(oTiposVendaBLL.obterTiposDeVendaDisponiveisParaEsteUsuario(pedido.getCliente(), pedido.isBroker(), pedido.getFilial().getCodigo()));

		oTiposVendaBLL.Dispose();

		// The client is validated after sale types are loaded, so a missing client is reported
		// before an empty sale-type list.
		validarClienteExistenteNaBase(pedido.getCliente().getCodigo());

		if (pedido.getTiposVendaDisponiveis().isEmpty()) {
			throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrPedidoNenhumTipoVendaDisponivel));
		}
	}

	public final void validarClienteExistenteNaBase(int clienteCodigo) throws OrderGeneralException {
		int codigoCliente = new Clientes().CarregarClienteSimples(clienteCodigo).getCodigo();
		int codigoClienteCadastroSimples = new Clientes().CarregarClienteCadastroSimples(clienteCodigo).getCodigo();
		// Codes of zero or below are not checked. A positive code passes if either the client
		// lookup or the registration lookup returns the same code.
		if((clienteCodigo > 0) && (clienteCodigo != codigoCliente) && (clienteCodigo != codigoClienteCadastroSimples)){
			String erro = String.format(App.getAppContext().getString(R.string.BLL_ErroClienteNaoExisteNaBase), clienteCodigo);
			throw new OrderGeneralException(erro);
		}
	}
	//endregion METODOS DE TIPO DE VENDA

	public void carregarTransportadorasDisponiveis(Pedido pedido, boolean usarTransportadoraCliente){

		Transportadoras oTransportadorasBLL = new Transportadoras();

		Transportadora oTransportadoraPesquisa = new Transportadora();

		Transportadora.Search search = oTransportadoraPesquisa.new Search();

		search.setRedespacho(false);

		// The search is limited to the client's carrier only when that is requested and the client
		// has one. Redispatch carriers are always excluded.
		if(usarTransportadoraCliente && pedido.getCliente() != null && pedido.getCliente().getTransportadora() != null) {
			search.setCodigo(pedido.getCliente().getTransportadora().getCodigo());
		}
		else{
			search.setCodigo(null);
		}

		pedido.setTransportadorasDisponiveis(oTransportadorasBLL.ObterTransportadoras(search, usarTransportadoraCliente));

		oTransportadorasBLL.Dispose();
	}

    /**
     * Picks the order's branch in this order: an explicit code first. If none is given and the
     * client has a NF branch, the config may force that branch. After that comes the default
     * branch, then the first available branch. Throws when no branches are available.
     */
    public final void DefineFilialPedido(Pedido pedido, String codigoFilial) throws OrderGeneralException {
        Filial filial = null;
        Cliente cliente = pedido.getCliente();

        if (pedido.getFiliaisDisponiveis().isEmpty())
            throw new OrderGeneralException(
                    App.getAppContext().getString(R.string.BLL_ErrPedidoFalhaInicializacaoFiliais));

        DeviceConfig config = Configuracoes.ObterConfiguracoesRegistro();
        SharedPreferences sharedPrefsPE = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        String filialPadraoDispositivo = "";
        // The device default is read only for users without access 200/16. Its key includes the
        // licence database name, so each database keeps its own default.
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 16))
            filialPadraoDispositivo = sharedPrefsPE.getString("codigoFilialPadrao" + config.getLicenca().getNomeDb(), "");
        String filialPadraoLoja = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "COD_FILIAL_PADRAO", "");
        // The store-level default always wins over the device default.
        String filialPadrao = !filialPadraoLoja.isEmpty() ? filialPadraoLoja : filialPadraoDispositivo;
        //Se o cliente possuir uma filialNF
        if ((!Primitives.IsNullOrEmpty(cliente.getFilialNF())) || !Primitives.IsNullOrEmpty(codigoFilial)) {
            String codigoFilialBusca = codigoFilial;
            if (codigoFilial == null) {
                String configIgualFilialNF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                        "FILIALNF_DEFINE_FILIAL_PEDIDO", "N");
                if (configIgualFilialNF.equals("S")) {
                    String filialCliente = cliente.getFilialNF();
                    // When the NF-branch rule replaces a different default, the user is told why
                    // the default was ignored.
                    if (!"".equals(filialPadrao) && !filialCliente.equals(filialPadrao)) {
                        pedido.getListMensagensValidacaoPedido().add(String.format(
                                "N\u00e3o foi poss\u00edvel selecionar a filial padr\u00e3o %s, pois est\u00e1 sendo utilizada a configura\u00e7\u00e3o para filial NF definir a filial do pedido.",
                                filialPadrao));
                    }
                    filialPadrao = filialCliente;
                }
                // When neither the config nor the defaults give a code, the first available branch
                // is used.
                codigoFilialBusca = filialPadrao != null && !"".equals(filialPadrao) ? filialPadrao : pedido.getFiliaisDisponiveis().get(0).getCodigo();
            }
            for (Filial oFilialDisp : pedido.getFiliaisDisponiveis()) {
                if (oFilialDisp.getCodigo().equals(codigoFilialBusca)) {
                    filial = oFilialDisp;
                    break;
                }
            }
            // With no explicit code, the error names the client's NF branch. Otherwise it names
            // the requested code.
            if (filial == null) {
                if (Primitives.IsNullOrEmpty(codigoFilial)) {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoErrUsoFilialCliente),
                                    cliente.getFilialNF()));
                } else {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoCarregamentoFilial),
                                    codigoFilial));
                }
            }
            //Define o pedido.filial
            pedido.setFilial(filial);
        }
        //Se o cliente não possuir uma filialNF configurada e foi possível obter a filial padrão somente via configuração
        else if (!"".equals(filialPadrao)) {
            //Tentar iniciar pedido com a filial padrão
            for (Filial oFilialDisp : pedido.getFiliaisDisponiveis()) {
                if (oFilialDisp.getCodigo().equals(filialPadrao)) {
                    pedido.setFilial(oFilialDisp);
                    break;
                }
            }
            //Se não conseguir iniciar pedido com filial padrão, irá utilizar a primeira filial disponível
            if (pedido.getFilial() == null) {
                pedido.setFilial(pedido.getFiliaisDisponiveis().get(0));
            }
            // Warns whenever the final branch differs from the default, including the fallback
            // cases.
            if (!pedido.getFilial().getCodigo().equals(filialPadrao))
                pedido.getListMensagensValidacaoPedido().add(String.format(
                        "N\u00e3o foi poss\u00edvel definir a filial padr\u00e3o %s, essa filial n\u00e3o est\u00e1 dispon\u00edvel para esse pedido.",
                        filialPadrao));
        }
        //Filial padrão não encontra e cliente não possui filialNF
        else {
            pedido.setFilial(pedido.getFiliaisDisponiveis().get(0));
        }

        // ICMS sharing is recomputed from the order after the branch changes. DefineFilialPedidoNF
        // does the same at its end.
        pedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(pedido)));
    }

    /**
     * Sets the branch that issues the invoice. A non-null filialNF, even an empty one, forces a
     * lookup. Null on the order means no fixed NF branch.
     */
    public final void DefineFilialPedidoNF(Pedido pedido, String filialNF) throws OrderGeneralException {
        Filial filialNotaFiscal = null;
        Cliente cliente = pedido.getCliente();

        if (pedido.getFiliaisDisponiveis().isEmpty())
            throw new OrderGeneralException(
                    App.getAppContext().getString(R.string.BLL_ErrPedidoFalhaInicializacaoFiliais));

        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGUALAR_FILIALNF_AO_ALTERAR_FILIAL", "N").equals("S")
                && Primitives.IsNullOrEmpty(filialNF)) {
            // With this config and no code given, the NF branch mirrors the order branch. This is
            // why DefineFilialPedido must run first.
            pedido.setFilialNF(pedido.getFilial());
        } else if (filialNF != null || !Primitives.IsNullOrEmpty(cliente.getFilialNF())) {
            // Se o cliente possui uma Filial NF definida ou o objCliente.FilialNF for diferente de "", então a NF será emitida somente por esta filial
            String codigoFilialNotaFiscal = filialNF != null ? filialNF : pedido.getCliente().getFilialNF();
            for (Filial filial : pedido.getFiliaisDisponiveis()) {
                if (filial.getCodigo().equals(codigoFilialNotaFiscal)) {
                    filialNotaFiscal = filial;
                    break;
                }
            }

            if (filialNotaFiscal == null) {
                if (Primitives.IsNullOrEmpty(filialNF)) {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoErrUsoFilialCliente),
                                    pedido.getCliente().getFilialNF()));
                } else {
                    throw new OrderGeneralException(
                            String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoCarregamentoFilial),
                                    filialNF));
                }
            }

            pedido.setFilialNF(filialNotaFiscal);
        }
        else {
            pedido.setFilialNF(null);
        }

        pedido.setPartilhaIcms(Tributar.isCalcularPartilha(ParametroFactory.construirParamentroCalcularPartilha(pedido)));
    }

    /*
     * Procedure que define a política comercial do pedido baseando-se no plano de
     * pagto e ramo de atividade do cliente.
     */
    public final void DefinePercentualPoliticaComercial(Pedido objPedido) {
        double percRamo;
        double percPlano;
        double percGlobal;

        percPlano = objPedido.getPlanoPagamento().getPercTaxaFinanceira();
        percRamo = objPedido.getCliente().getRamoAtividade().getPercDesconto();
        // Compounds the plan rate with the activity discount and flips the sign. For example, 0.02
        // and 0.05 give -(1.02 × 1.05 − 1) = -0.071.
        percGlobal = (((percPlano + 1.0) * 1.0 * (percRamo + 1.0)) - 1.0) * -1.0;
        objPedido.setPercPoliticaComercialGlobal(percGlobal);
        objPedido.getConfiguracoes().setUtilizaRestricaoDeptoSecao(oPedidosDAL.UtilizaRestricaoDeptoSecao()); // Indica se a
                                                                                                    // restrição por depto e
                                                                                                    // seção está ativa
    }

    public Boolean UtilizaRestricaoDeptoSecao() {
        return oPedidosDAL.UtilizaRestricaoDeptoSecao();
    }

    public void DefineTipoVendaPedido(Pedido pedido, Integer codigoTipoVenda) {
        TipoVenda tipoVenda = null;

        for (TipoVenda tipoVendaDisp : pedido.getTiposVendaDisponiveis()) {
            // A null code means code 1. Type 30 also matches for a "Venda Conta e Ordem" order,
            // and getTipoVenda is only read in that case. The first match in list order wins.
            if (tipoVendaDisp.getCodigo() == (codigoTipoVenda != null ? codigoTipoVenda : 1) ||
                    (tipoVendaDisp.getCodigo() == 30 && pedido.isVendaContaOrdem()
                            && pedido.getTipoVenda().getDescricao().equals("Venda Conta e Ordem"))) {
                tipoVenda = tipoVendaDisp;
                break;
            }
        }

        // Falls back to the first available type. The list must not be empty.
        pedido.setTipoVenda(tipoVenda == null ? pedido.getTiposVendaDisponiveis().get(0) : tipoVenda);
    }

    /**
     * With porCodigo set, only matching carriers are assigned and unmatched ones keep their
     * current value. One carrier can fill both roles. Otherwise both roles start from the first
     * available carrier.
     */
    public final void DefineTransportadoras(Pedido pedido, Boolean porCodigo, Integer codTranspDespacho,
                                       Integer codTranspRedespacho) {
        Boolean encontrouTranspDespacho = false;
        Boolean encontrouTranspRedespacho = false;

        if (porCodigo) {
            for (Transportadora transportadora : pedido.getTransportadorasDisponiveis()) {
                if (transportadora.getCodigo() != null && transportadora.getCodigo().equals(codTranspDespacho)) {
                    pedido.setTransportadoraDespacho(transportadora);
                    encontrouTranspDespacho = true;
                }
                if (transportadora.getCodigo() != null && transportadora.getCodigo().equals(codTranspRedespacho)) {
                    pedido.setTransportadoraRedespacho(transportadora);
                    encontrouTranspRedespacho = true;
                }
                if (encontrouTranspDespacho && encontrouTranspRedespacho)
                    break;
            }
            return;
        }

        pedido.setTransportadoraDespacho(pedido.getTransportadorasDisponiveis().get(0));
        pedido.setTransportadoraRedespacho(pedido.getTransportadorasDisponiveis().get(0));

        // The client's carrier takes precedence over codTranspDespacho. Redispatch always stays on
        // the first available carrier.
        Integer codTranspCliente = pedido.getCliente().getTransportadora() != null
                ? pedido.getCliente().getTransportadora().getCodigo()
                : codTranspDespacho;
        if (codTranspCliente != null) {
            for (Transportadora transportadora : pedido.getTransportadorasDisponiveis()) {
                if (transportadora.getCodigo() != null && transportadora.getCodigo().equals(codTranspCliente)) {
                    pedido.setTransportadoraDespacho(transportadora);
                    break;
                }
            }
        }
    }

    /**
     * A null code falls back to the client's charge type, which must then be set.
     */
    public void DefinirCobrancaPedido(Pedido pedido, String codigoCobranca) {
        Cobranca cobranca = null;

        if (codigoCobranca == null)
            codigoCobranca = pedido.getCliente().getCobranca().getCodigo();

        for (Cobranca oCobrancaDisp : pedido.getCobrancasDisponiveis()) {
            // Matches the requested code only for entries whose codCobFilial is "-1". Any entry
            // whose code equals its own codCobFilial matches regardless of the requested code. The
            // first hit in list order wins.
            if ((oCobrancaDisp.getCodigo().equals(codigoCobranca) && oCobrancaDisp.getCodCobFilial().equals("-1"))
                    || oCobrancaDisp.getCodigo().equals(oCobrancaDisp.getCodCobFilial())) {
                cobranca = oCobrancaDisp;
                break;
            }
        }
        pedido.setCobranca(cobranca != null ? cobranca : pedido.getCobrancasDisponiveis().get(0));

        // These adjustments change the result only when nothing matched, because a matched charge
        // is reassigned to itself.
        if (pedido.getTipoVenda().getCodigo() == 11 && pedido.getCobrancasDisponiveis().size() > 1) {
            if (!pedido.getCobrancasDisponiveis().get(1).getCodigo().equals("BNF")) // Resolve o caso de quando o
                                                                                    // cliente usa cobrança com o tipo de
                                                                                    // venda bonificação, que este não vá
                                                                                    // pra cobrança BNF
                pedido.setCobranca(cobranca != null ? cobranca : pedido.getCobrancasDisponiveis().get(1));
        }

        if (pedido.getTipoVenda().getCodigo() == 5 && pedido.getCobrancasDisponiveis().size() > 1) {
            if (pedido.getCobrancasDisponiveis().get(1).getCodigo().equals("BNF"))// Resolve o caso de quando o cliente
                                                                                  // usa cobrança com o tipo de venda not
                                                                                  // asset, que este não vá pra cobrança
                                                                                  // BNF
                pedido.setCobranca(cobranca == null ? pedido.getCobrancasDisponiveis().get(1) : cobranca);
        }
    }

    /**
     * A null value leaves that amount unchanged. The freight object is created on first use, and
     * the user value is stamped with the current time.
     */
    public void DefinirDespesasRodapePedido(Pedido pedido, Double valorFrete, Double valorOutrasDespesas) {
        if (valorFrete != null) {
            if (pedido.getFrete() == null)
                pedido.setFrete(new Frete());

            pedido.setValorFrete(valorFrete);
            pedido.getFrete().setValorFreteUsuario(valorFrete);
            pedido.getFrete().setDataCalculoFreteUsuario(new Date());
        }

        if (valorOutrasDespesas != null) {
            pedido.setValorOutrasDespesas(valorOutrasDespesas);
        }

        // Totals and alerts are recalculated even when both values are null.
        calcularTotalizadoresPedido(pedido);
        CalcularAlertasPedido(pedido);
    }

    /**
     * Switching plans keeps the variable due dates when the current plan splits by "V" or has no
     * split form. The list is copied before the switch and put onto the new plan.
     */
    public void DefinirPlanoPagamentoPedido(Pedido pPedido, Integer pCodigoPlano) throws OrderGeneralException {
        if (pPedido.getPlanoPagamento() != null && (pPedido.getPlanoPagamento().getFormaParcelamento() == null
                || pPedido.getPlanoPagamento().getFormaParcelamento().equals("V"))) {
            ArrayList vencimentosVariaveis = new ArrayList<>(
                    pPedido.getPlanoPagamento().getVencimentosVariaveis());
            AlterarPlanoPagamento(pPedido, pCodigoPlano);
            pPedido.getPlanoPagamento().setVencimentosVariaveis(vencimentosVariaveis);
        } else if ((pPedido.getPlanoPagamento() != null) && (pPedido.getPlanoPagamento().getCodigo() == 99)) {
            // For plan 99 the terms are always restored onto the new plan. The average term is
            // restored only if the new plan is also 99.
            Integer[] prazos = pPedido.getPlanoPagamento().getPrazos().clone();
            short prazoMedio = pPedido.getPlanoPagamento().getPrazoMedio();
            AlterarPlanoPagamento(pPedido, pCodigoPlano);
            if (pPedido.getPlanoPagamento().getCodigo() == 99) {
                pPedido.getPlanoPagamento().setPrazoMedio(prazoMedio);
            }
            pPedido.getPlanoPagamento().setPrazos(prazos);
        } else {
            AlterarPlanoPagamento(pPedido, pCodigoPlano);
        }

    }

    public final void AlterarPlanoPagamento(Pedido pedido, Integer codigoPlano) throws OrderGeneralException {
        PlanoPagamento planoPagamento = null;
        // A null code falls back to the client's plan code, or stays null when the client has no
        // plan.
        codigoPlano = (codigoPlano == null) ? pedido.getCliente().getPlanoPagamento() != null
                ? pedido.getCliente().getPlanoPagamento().getCodigo()
                : null : codigoPlano;

        if (codigoPlano != null) {
            for (PlanoPagamento planoPagtoDisp : pedido.getPlanosPagamentoDisponiveis()) {
                if (planoPagtoDisp.getCodigo() == codigoPlano) {
                    planoPagamento = planoPagtoDisp;
                    break;
                }
            }
        }

        if (planoPagamento != null) {
            pedido.setPlanoPagamento(planoPagamento);
        } else {
            // Without a match the first available plan is used, and the charge types are reloaded
            // only in this path. The list must not be empty.
            pedido.setPlanoPagamento(pedido.getPlanosPagamentoDisponiveis().get(0));
            carregarCobrancasDisponiveis(pedido);
        }
    }

    public void DefinirRepresentantePedido(Pedido pedido, Integer codigoRepresentante) {
        Representantes oRepresentantesDAL = new Representantes();
        // A null code means the logged-in user's RCA id.
        pedido.setRepresentante(oRepresentantesDAL.ObterRepresentante(
                codigoRepresentante != null ? codigoRepresentante : App.getUsuario().getRcaId()));

        oRepresentantesDAL.Dispose();
    }

    public void Dispose() {
        if (oPedidosDAL != null)
            oPedidosDAL.Dispose();
    }

    public void ExcluirPedido(Pedido pPedido) {
        // The stored order is loaded and its future-delivery stock returned before deletion,
        // because the reload needs the order to still exist.
        if (pPedido.getTipoVenda().getCodigo() == 8 && (pPedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado
                || pPedido.getStatus().getValor() == StatusEnvioEnum.Pendente)) {
            adicionarEstoqueEntregaFutura(oPedidosDAL.CarregarPedido(pPedido.getNumPedido(), 0L));
        }

        // Quota reservations are released only for blocked or pending orders.
        if (pPedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado
                || pPedido.getStatus().getValor() == StatusEnvioEnum.Pendente) {
            oPedidosDAL.removerPedidoQuantidadeCota(pPedido.getNumPedido());
        }

        oPedidosDAL.ExcluirPedido(pPedido.getNumPedido());
    }

    public Pedido IniciarNovoPedido(Cliente pCliente, boolean broker, String tipoBroker, char pModoProcessamento)
            throws OrderGeneralException {
        return IniciarNovoPedido(pCliente, broker, tipoBroker, pModoProcessamento, null);
    }

    public Pedido IniciarNovoPedido(Cliente pCliente, boolean broker, String tipoBroker, char pModoProcessamento, Pedido pedidoLembrarUltimasEscolhas)
            throws OrderGeneralException {
        // Items left from a previous order are cleared before the new order is built.
        limparItensPedido(null);

        oPedidosDAL.limparRestricoesVendaIndevidas();

        Pedido pedido = new Pedido();
        pedido.setTipoBroker(tipoBroker);
        pedido.setBroker(broker);

        pedido.setConfiguracoes(new ConfiguracoesPedido());
        pedido.getConfiguracoes().setModoProcessamentoPedido(pModoProcessamento);

        pedido.setForcarUtilizacaoFreteCliente(App.getConfiguracoesPedido().isForcarUtilizacaoFreteCliente());
        pedido.setCodUsuario(App.getUsuario().getId());
        pedido.setCliente(pCliente);
        pedido.setSequenciaAtual(0);
        pedido.setEdicaoPedido(false);
        pedido.setDuplicPedido(false);

        // Remembered choices seed the charge type and plan. The later Definir calls then use them
        // as the starting values.
        if (pedidoLembrarUltimasEscolhas != null) {
            pedido.setCobranca(pedidoLembrarUltimasEscolhas.getCobranca());
            pedido.setPlanoPagamento(pedidoLembrarUltimasEscolhas.getPlanoPagamento());
        }

        //Valida a data de vencimento da suframa, gerando exception
        Date dataVenc = pedido.getCliente().getConfiguracoes().getSulframaDtVenc();
        if (dataVenc != null) {
            boolean suframaVencida = DateUtils.compararDatas(new LocalDate().toDate(), dataVenc, false) == -1;
            if (suframaVencida) {
                String dataVencStr = DateUtils.formataData(dataVenc, "dd/MM/yyyy");
                throw new OrderGeneralException(String.format(
                        App.getAppContext().getString(R.string.BLL_ErrSuframaInvalido), dataVencStr));
            }
        }

        // filial padrao do pedido
        carregarFiliaisDisponiveis(pedido);
        // The order branch must be set before the NF branch, because the NF branch may copy it.
        // The region is defined after both.
        DefineFilialPedido(pedido, null);             // selecionar a filial da nota do pedido
        DefineFilialPedidoNF(pedido, null);
        DefineRegiaoPedido(pedido);

        // gera novo numero de pedido
        pedido.setNumPedido(oPedidosDAL.ObterNumeroPedido());

        pedido.setData(new LocalDate().toDate());

        // representante padrao do pedido
        DefinirRepresentantePedido(pedido, null);

        // tipo de venda padrao do pedido
        // o pedido instancia os tipos de venda de acordo com a filial
        carregarTiposDeVendaDisponiveis(pedido);
        // A null code selects sale type 1 or the first available type.
        DefineTipoVendaPedido(pedido, null);

        // cobrança padrão do pedido
        // a cobrança depende do cliente e da filial do pedido
        carregarCobrancasDisponiveis(pedido);

        // plano de pagto padrao
        HashMap<String, Boolean> flags = new HashMap<>();
        CarregarPlanosPagamentoDisponiveis(pedido, flags);

        carregarTransportadorasDisponiveis(pedido, true);

        // Runs after the plans are loaded, passing the remembered charge code when there is one.
        DefinirCobrancaPedido(pedido, pedido.getCobranca() != null ? pedido.getCobranca().getCodigo() : null);
        DefinirPlanoPagamentoPedido(pedido, null);

        // valida a alteração da cobrança alterado no método "DefinirCobrancaPedido"
        if (pedido.getCobranca().isPossuiRestricaoPlanoPagto()) {
            AlterarCobranca(pedido, pedido.getCobranca(), true);
        }

        DefineTransportadoras(pedido, false, null, null);

        // This replaces the settings object created above, so the processing mode is set again.
        pedido.setConfiguracoes(App.getConfiguracoesPedido());
        pedido.getConfiguracoes().setModoProcessamentoPedido(pModoProcessamento);
        // carrega informações adicionais da filial
        carregarConfiguracoesPedido(pedido);

        // Changes the app-wide totals format to match this order's decimal places.
        App.currencyFormatTotais.setMaximumFractionDigits(pedido.getConfiguracoes().getNumCasasDecimaisVenda());

        // data previsao faturamento
        LocalDate dataEmissao = LocalDate.now();
        // When the forecast is not mandatory, it defaults to today plus the configured delivery
        // days. For example, 3 days gives today + 3.
        if (!pedido.getConfiguracoes().isObrigarPrevisaoFaturamento()) {
            int diasentrega = oPedidosDAL.ObterPrevisaoDeFaturamento().getDiasentrega();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, diasentrega);
            pedido.setDataPrevisaoFaturamento(LocalDate.fromCalendarFields(c).toDate());
        }

        // produtos controlados
        if (!pedido.getConfiguracoes().isDigitarPedidoClienteAlvaraVencido()) {
            java.text.DateFormat dateFormat = java.text.DateFormat
                    .getDateInstance(java.text.DateFormat.SHORT);
            if (pedido.getCliente().isAlvaraSUSVencido()) {
                // A missing due date shows today's date in the message.
                LocalDate date = pedido.getCliente().getAlvaraSUS().getDataVencimento() == null ? new LocalDate(new LocalDate())
                        : new LocalDate(pedido.getCliente().getAlvaraSUS().getDataVencimento());
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrAlvaraSUSVencido), dateFormat.format(date.toDate())));
            } else if (pedido.getFilial().isUtilizaControleMedicamentos()) {
                // With medicine control, the operating licence is checked here only when it is not
                // validated per item. An expired SUS licence is checked first.
                if (!Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "VALIDAALVARAPORITEM", false)
                        && pedido.getCliente().isAlvaraFuncionamentoVencido()) {

                    LocalDate date = pedido.getCliente().getAlvaraFuncionamento().getDataVencimento() == null ? new LocalDate(new LocalDate())
                            : new LocalDate(pedido.getCliente().getAlvaraFuncionamento().getDataVencimento());
                    throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrAlvaraFuncionamentoVencido), dateFormat.format(date.toDate())));
                }
            } else if (pedido.getCliente().isAlvaraFuncionamentoVencido()) {

                LocalDate date = pedido.getCliente().getAlvaraFuncionamento().getDataVencimento() == null ? new LocalDate(new LocalDate())
                        : new LocalDate(pedido.getCliente().getAlvaraFuncionamento().getDataVencimento());
                throw new OrderGeneralException(String.format(App.getAppContext().getString(R.string.BLL_ErrAlvaraFuncionamentoVencido), dateFormat.format(date.toDate())));
            }
        }

        // Verifica se o cliente é recém cadastro e precisa aguardar liberação do
        // portal
        if (pedido.getCliente().getConfiguracoes().isClienteRecemCadastrado()
                && !App.getConfiguracoesPedido().isHabilitaClienteRecemCadastrado()) {
            throw new OrderGeneralException(
                    "N\u00e3o foi poss\u00edvel confeccionar pedidos para clientes sem que antes seu cadastro seja aprovado pela empresa.");
        }

        // Verifica se o cliente é pessoa fisica e se está habilitada esta trava do
        // portal
        if (pCliente.isPessoaFisica() && pedido.getConfiguracoes().isBloquearVendaPessoaFisica()) {
            throw new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrTravaErroPessoaFisica));
        }

        // defini política comercial global
        DefinePercentualPoliticaComercial(pedido);

        if (pedido.getConfiguracoes().isGravarObsClienteNoPedido()) {
            pedido.setObservacao(pedido.getCliente().getObservacaoPedido());
        }

        pedido.setObservacaoEntrega(pedido.getCliente().getObservacaoEntrega());

        DefineTipoVendaPedido(pedido, null);
        CalcularAlertasPedido(pedido);

        // The two timestamps come from separate now() calls and can differ by a few milliseconds.
        pedido.setDataAberturaPedido(DateTime.now().toDate());
        pedido.setDataAberturaPedidoBackup(DateTime.now().toDate());

        CalcularFretePedido(pedido);

        carregarProfissionalVenda(pedido);

        return pedido;
    }

    public List<Pedido> listarPedidos(Boolean blnListarHistorico, Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, Integer statusPedido, String posicaoPedido, String filial,
                                      boolean buscaVariasFiliais, Long pedido, boolean exibirCancelados, boolean abaHistPedido, boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean tpOrdenacaoCresc, boolean pedidoGarantia) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(statusPedido);
        oPedidoFilter.setPosicaoPedido(posicaoPedido);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setVerificarFC(buscaVariasFiliais);
        oPedidoFilter.setCodigoPedido(pedido);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setAbaHistPedido(abaHistPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(tpOrdenacaoCresc);
        oPedidoFilter.setPedidoGarantia(pedidoGarantia);

        if (blnListarHistorico) {
            // The history query is called with its last flag false here.
            return oPedidosDAL.ListarPedidosHistorico(oPedidoFilter, exibirCancelados, false);
        } else {
            return oPedidosDAL.ListarPedidos(oPedidoFilter);
        }
    }

    public double listarTotalPedidosMensalPF(int CodigoCliente, boolean historico) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setCodigoCliente((long) CodigoCliente);

        //obtem a data inicial e final do mes atual
        Calendar oCalendar = Calendar.getInstance();
        // The start keeps the current time of day; only the day is moved to the 1st.
        oCalendar.set(Calendar.DAY_OF_MONTH, 1);
        oPedidoFilter.setDataInicio(oCalendar.getTime());
        // The end is the last day of the current month at the same time of day, for example the
        // 30th in a 30-day month.
        oCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        oPedidoFilter.setDataFim(oCalendar.getTime());

        // Outside history mode only orders in position "F" are summed.
        if (!historico)
            oPedidoFilter.setPosicaoPedido("F");

        List<Pedido> Pedidos = oPedidosDAL.ListarPedidosHistorico(oPedidoFilter, false, historico);
        double vlrTotal = 0.0;

        // An empty result sums to 0.0.
        if (Pedidos.size() > 0) {
            for (Pedido pedido : Pedidos) {
                vlrTotal += pedido.getValorAtendidoHistorico();
            }
        }

        return vlrTotal;
    }


    public List<String> listarTotalPedidos(Boolean blnListarHistorico, Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, Integer statusPedido, String posicaoPedido, String filial,
                                           boolean buscaVariasFiliais, Long pedido, boolean exibirCancelados, boolean abaHistPedido, boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean tpOrdenacaoCresc, boolean pedidoGarantia) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(statusPedido);
        oPedidoFilter.setPosicaoPedido(posicaoPedido);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setVerificarFC(buscaVariasFiliais);
        oPedidoFilter.setCodigoPedido(pedido);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setAbaHistPedido(abaHistPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(tpOrdenacaoCresc);
        oPedidoFilter.setPedidoGarantia(pedidoGarantia);

        return oPedidosDAL.ListarTotalPedidos(oPedidoFilter);
    }

    public List<String> ListarPedidosStatusEntregaPendentes() {
        return oPedidosDAL.ListarPedidosStatusEntregaPendentes();
    }

    /*metodos proprios da aba historico*/

    public Integer ObterQuantidadePedidosHistorico(
            PedidoFilter oPedidoFilter) {
        return oPedidosDAL.ObterQuantidadePedidosHistorico(oPedidoFilter);
    }

    public List<Pair<Pair<Cliente, double[]>, List<Pedido>>> ObterPedidosAgrupadosHistorico(PedidoFilter oPedidoFilter,
                                                                                            Holder<Double> pesoBrutoTotal, Holder<Double> valorTotal, Holder<Double> valorSemSt,
                                                                                            Holder<Integer> QtdPedidoCliente, Holder<Double> valorTotalAtendido, Holder<Double> valorTotalFaturado,
                                                                                            Holder<Double> valorTotalTransferencia) {
        valorSemSt.value = valorTotal.value = pesoBrutoTotal.value = 0.0d;
        // Each client's count during the loop; after it, the count of the caller's filter.
        QtdPedidoCliente.value = 0;
        valorTotalAtendido.value = 0.0d;
        valorTotalFaturado.value = 0.0d;
        valorTotalTransferencia.value = 0.0d;

        double stTotal = 0.0d;

        List<Pedido> Pedidos = oPedidosDAL.ListarPedidosHistorico(oPedidoFilter, false, false);
        // The sort by client must come before the grouping loop below; it reorders the DAL's list
        // in place.
        Collections.sort(Pedidos, Pedido.getComparatorCliente());

        Pair<Pair<Cliente, double[]>, List<Pedido>> clientePedido = null;
        List<Pair<Pair<Cliente, double[]>, List<Pedido>>> retorno = new ArrayList<Pair<Pair<Cliente, double[]>, List<Pedido>>>();

        int codCliente = -1;

        // The filter's client code is overwritten on every new client to count that client's
        // orders, so the caller's value is saved here and put back after the loop.
        Long codClienteMantido = oPedidoFilter.getCodigoCliente();

        // Groups are built in one pass and rely on the sort above: each change of client code
        // closes the previous group, so an unsorted list would split one client into several
        // groups.
        for (Pedido pedido : Pedidos) {
            if (codCliente != pedido.getCliente().getCodigo()) {
                codCliente = pedido.getCliente().getCodigo();
                oPedidoFilter.setCodigoCliente((long) codCliente);
                QtdPedidoCliente.value = oPedidosDAL.ObterQuantidadePedidosHistorico(oPedidoFilter);
                if (clientePedido != null) {
                    retorno.add(clientePedido);
                }

                Cliente client = pedido.getCliente();
                Pair<Cliente, double[]> p = new Pair<Cliente, double[]>(client, new double[]{0.0d, 0.0d, 0.0d});
                clientePedido = new Pair<Pair<Cliente, double[]>, List<Pedido>>(p, new ArrayList<Pedido>());
            }

            if (clientePedido != null) {
                clientePedido.second.add(pedido);
                // Slot 0 holds the client's order count from the DAL, slot 1 the sum of order
                // totals, and slot 2 the served value excluding orders whose position reads
                // "Cancelado".
                clientePedido.first.second[0] = (double) QtdPedidoCliente.value;
                clientePedido.first.second[1] += pedido.getValorTotal();
                if (!pedido.getPosicao().getValor().toString().equals("Cancelado"))
                    clientePedido.first.second[2] += pedido.getValorAtendidoHistorico();
            }

            // Only origins "F" and "T" get their own totals; orders of any other origin still
            // count in the overall total below.
            if (pedido.getOrigemPedido().equals("F")) {
                valorTotalFaturado.value += pedido.getValorTotal();
            } else if (pedido.getOrigemPedido().equals("T")) {
                valorTotalTransferencia.value += pedido.getValorTotal();
            }

            valorTotal.value += pedido.getValorTotal();
            stTotal += pedido.getValorST();
            pesoBrutoTotal.value += pedido.getPesoBruto();

            if (!pedido.getPosicao().getValor().toString().equals("Cancelado")) {
                valorTotalAtendido.value += pedido.getValorAtendidoHistorico();
            }
        }
        // Restores the caller's client code even when the list was empty and the loop never ran.
        oPedidoFilter.setCodigoCliente(codClienteMantido);
        QtdPedidoCliente.value = oPedidosDAL.ObterQuantidadePedidosHistorico(oPedidoFilter);

        // Example: totals of 1000.0 with 120.0 of ST give 880.0 without ST.
        valorSemSt.value = valorTotal.value - stTotal;

        // The last client's group is only closed here, since no later client change closes it
        // inside the loop; an empty list returns an empty result.
        if (clientePedido != null) {
            retorno.add(clientePedido);
        }

        return retorno;
    }

    /*fim dos metodos proprios*/

    public List<Pedido> ListarPedidosBonificacao(int codigoCliente) {
        PedidoFilter pedidofilter = new PedidoFilter();
        pedidofilter.setCodigoCliente((long) codigoCliente);
        // Pending orders are allowed only when this setting is on; it defaults to false.
        pedidofilter.setPermitePedidosPendentes(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_VINCULAR_TV5_COM_TV1_PENDENTE", Boolean.FALSE));
        return oPedidosDAL.ListarPedidosBonificacao(pedidofilter);
    }

    public List<Pedido> listarOrcamentos(Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, int orcamentosAbertos, boolean orcamentosUtilizados, String filial,
                                         boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean crecordecre) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(orcamentosAbertos);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setMostrarOrcamentosUtilizados(orcamentosUtilizados);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(crecordecre);
        return oPedidosDAL.ListarOrcamentos(oPedidoFilter);
    }

    public List<String> listarTotalOrcamentos(Date dtInicio, Date dtFim, boolean pesquisaDataFaturamento, Long codCliente, String nomeCliente, String cpfCnpj, Integer intNumRows, int orcamentosAbertos, boolean orcamentosUtilizados, String filial,
                                              boolean pesquisaDataDigitacaoPedido, int tpOrdenacao, boolean crecordecre) {
        PedidoFilter oPedidoFilter = new PedidoFilter();
        oPedidoFilter.setDataInicio(dtInicio);
        oPedidoFilter.setDataFim(dtFim);
        oPedidoFilter.setCodigoCliente(codCliente);
        oPedidoFilter.setNomeCliente(nomeCliente);
        oPedidoFilter.setCnpjCliente(cpfCnpj);
        oPedidoFilter.setNumRows(intNumRows);
        oPedidoFilter.setStatusPedido(orcamentosAbertos);
        oPedidoFilter.setCodigoFilial(filial);
        oPedidoFilter.setPesquisaDataFaturamento(pesquisaDataFaturamento);
        oPedidoFilter.setMostrarOrcamentosUtilizados(orcamentosUtilizados);
        oPedidoFilter.setPesquisaDataDigitacaoPedido(pesquisaDataDigitacaoPedido);
        oPedidoFilter.setTpOrdenacao(tpOrdenacao);
        oPedidoFilter.setDecrescente(crecordecre);
        return oPedidosDAL.ListarTotalOrcamentos(oPedidoFilter);
    }

    public void removerItemPedido(final Pedido oPedido, ProdutoBase ProdBase) {

        // Obtém a posição do item na lista
        int index = oPedido.getListProdutoBase().indexOf(ProdBase);

        // Caso não encontre, não executa a rotina
        if (index < 0)
            return;

        // Itens de troca usam a instância guardada na lista
        if (ProdBase.getTipoOperacaoTroca() != 0)
            ProdBase = oPedido.getListProdutoBase().get(index);

        // The flag is set before the item leaves the list, while its tiered state can still be
        // read.
        if (ProdBase.isAplicadoDescontoEscalonado()) {
            oPedido.setEditouProdDescEscalonado(true);
        }

        // The product is loaded before the DAL delete so that its data can still be read; it is
        // used later to drop its alerts.
        Produto produto = obterProdutoPedido(oPedido, ProdBase, removendoDescontoSimulador);
        // The database row goes first and the in-memory entry after, by the index found above.
        oPedidosDAL.removerItemPedido(oPedido.getNumPedido(), ProdBase);
        oPedido.getListProdutoBase().remove(index);

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITA_LOG_ALTERACAO_PEDIDO", Boolean.FALSE)) {
            oPedidosDAL.gravarItemExcluidoPedido(oPedido.getNumPedido(), ProdBase.getCodigo());
        }

        // Totals are recalculated before the order alerts, which may depend on them.
        calcularTotalizadoresPedido(oPedido);
        removerAlertasItem(oPedido, produto);
        CalcularAlertasPedido(oPedido);
        atualizaQuantidadeProdutoCota(ProdBase.getCodigo(), oPedido.getNumPedido());

        oPedido.getObservable().disparaNotificacaoDoObserver();

        // With no items left, the pickup branch chosen for the order is cleared.
        if (oPedido.getListProdutoBase().isEmpty()) {
            oPedido.setFilialRetiraInserida(null);
        }

    }

    public void aplicarDescontoEscalonado() {
        // The item list is locked for the whole pass, and notifyAll at the end needs this monitor
        // to be held.
        synchronized (App.getPedido().getListProdutoBase()) {

            ArrayList<ProdutoBase> list = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
            HashMap<Integer, Double> listaQtEscalonamento = getListaQtEscalonamento(App.getPedido());

            for (int i = 0; i < list.size(); i++) {
                ProdutoBase oProdutoBase = list.get(i);
                // Items with group 0 take no part in the tiered discount.
                if (oProdutoBase.getEscalonamento() == 0) {
                    continue;
                }

                try {

                    Produto oProduto = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, false);
                    //Seta o Percentual de Desconto Escalonado
                    if (oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
                        // An item with a discount that did not come from tiering keeps it and is
                        // skipped.
                        if (oProdutoBase.getPercDesconto() != 0 && !oProdutoBase.isAplicadoDescontoEscalonado()) {
                            //Pula Produto
                            continue;
                        }

                        //Realiza o acumulo das quantidades e das politicas
                        double qtTotalEscalonagem = 0;
                        double novoPerDesconto = 0;

                        qtTotalEscalonagem = oProduto.getQuantidade();
                        // The quantity is swapped for the whole group's total so the policy is
                        // chosen by group volume, then restored below from the saved value.
                        oProduto.setQuantidade(listaQtEscalonamento.get(oProdutoBase.getEscalonamento()));

                        //Busca Desconto Escalonado
                        final Produtos oProdutoNegocio = new Produtos();
                        oProdutoNegocio.DefinePoliticaDescontoPorQuantidadeVigente(App.getPedido(), oProduto, false);

                        //Define percentual de acordo com as politicas
                        oProdutoNegocio.DefinePoliticaAcrescimoPorQuantidadeVigente(App.getPedido(), oProduto);

                        if (oProduto.getPoliticasComerciais() != null) {
                            if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) {
                                // The policy percentage is multiplied by 100 here, and the item's
                                // own percentage is multiplied the same way below, so both are
                                // compared on the same scale.
                                novoPerDesconto = oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getPercentualDesconto() * 100;
                            }
                        }

                        //Mantem o maior percentual
                        if ((oProdutoBase.getPercDesconto() > 0 && (oProdutoBase.getPercDesconto() * 100) > novoPerDesconto)
                                || (!oProdutoBase.isAplicadoDescontoEscalonado() && oProdutoBase.getPercDesconto() > 0)) {
                            // The item's existing percentage wins when it is larger. Example:
                            // existing 0.05 gives 5, policy 0.03 gives 3, so 5 is kept.
                            novoPerDesconto = oProdutoBase.getPercDesconto() * 100;
                        }

                        oProduto.setQuantidade(qtTotalEscalonagem);
                        oProduto.setAplicadoDescontoEscalonado(true);
                        oProduto.setPercDescontoEscalonado(novoPerDesconto);

                        //Calcula novo valor do desconto e por conseguinte o valor final liquido
                        alterarPercentualDesconto(oProduto, oProdutoBase, novoPerDesconto);
                        App.getPedido().setAplicouDescEscalonado(true);
                        oProdutoNegocio.Dispose();
                    }
                } catch (Exception ex) {
                    String msg = "";
                    if (ex.getMessage() != null) {
                        msg = ex.getMessage();
                    } else {
                        msg = "validarTerceiroCombo";
                    }
                    norvavan.android.Util.Log.e("Pedidos.BLL", msg);
                }
            }

            App.getPedido().getListProdutoBase().notifyAll();
        }
    }


    public HashMap<Integer, Double> getListaQtEscalonamento(final Pedido pedido) {
        return oPedidosDAL.getListaQtEscalonamento(pedido);
    }

    public void atualizaQuantidadeProdutoCota(long codProduto, long numPedido) {
        final Produtos oProduto = new Produtos();
        oProduto.removerProdutoQuantidadeCota(numPedido, codProduto);
        oProduto.Dispose();
    }

    /**
     * Fills products if empty, validates, stamps the closing date, resolves the charge for alert
     * 15, then saves the quote and the order inside one transaction.
     */
    public void SalvarPedido(Pedido pedido) throws OrderGeneralException, GeneralValidationException, OrderNovoPedidoException {
        if (pedido.getProdutos().isEmpty())
            preencherListaProdutoPedido(pedido);

        if (pedido.isPedidoGarantia())
            pedido.getStatus().setValor(StatusEnvioEnum.Pendente);

        //Método para "reabilitar" a confirmação de duplicação de pedidos
        final SharedPreferences.Editor activityEditor = App.getAppContext().getSharedPreferences("PESalesPrefs",
                0).edit();
        // Clearing this preference lets the duplicate-order confirmation be asked again.
        activityEditor.putBoolean("duplicacao", false);
        activityEditor.commit();

        // Valida Pedido antes de fazer qualquer ação
        ValidarPedido(pedido);

        // Data de fechamento do pedido
        pedido.setDataFechamentoPedido(DateTime.now().toDate());

        Boolean blnAlerta15 = false;

        // Valida se o Pedido possui o alerta 15
        for (final AlertasPedido alertasPedido : pedido.getAlertas()) {
            // Only alert 15 of type Informacao requires the "CH" charge for the order's branch;
            // with no such charge the save stops before the transaction opens.
            if (alertasPedido.getCodigo() == 15) {
                if (alertasPedido.getTipo() == AlertasPedidoTipos.Informacao) {
                    blnAlerta15 = true;
                    break;
                }
            }
        }

        // Valida cobrança
        if (blnAlerta15) {
            Cobrancas bllCobranca = new Cobrancas();
            Cobranca oCobranca = bllCobranca.CarregarCobranca(pedido.getFilial().getCodigo(), "CH");
            bllCobranca.Dispose();

            if (oCobranca == null)
                throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_PEDVAL_ALERTA15_3));

            pedido.setCobranca(oCobranca);
        }

        new CampanhaEscolhaCerta();

        //GERANDO LOCALIZAÇÃO GEOGRAFICA DA VENDA
        pedido.setGeoLocalizacao(App.getGeoLocalizacaoAtual());

        // Abre conexão do pedido
        oPedidosDAL.DBManager().TransactionBegin();

        try {
            // The quote is saved before the order and then cleared from the order.
            if (pedido.getCotacao() != null) {
                oPedidosDAL.SalvarCotacao(pedido.getCotacao());
                pedido.setCotacao(null);
            }

            // Salva o pedido
            pedido.setEditado(pedido.isEdicaoPedido());
            oPedidosDAL.SalvarPedido(pedido);

            // Future-delivery stock is removed only for sale type code 8.
            if (pedido.getTipoVenda().getCodigo() == 8) {
                removerEstoqueEntregaFutura(pedido);
            }
        } catch (final Exception ex) {
            // On any failure the transaction is rolled back; validation errors are rethrown
            // unchanged and any other exception is wrapped in a RuntimeException.
            oPedidosDAL.DBManager().TransactionRollback();

            if (ex instanceof GeneralValidationException) {
                throw (GeneralValidationException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    public final int getDaysBetween(Date start, Date end) {

        // jodatime
        DateTime dtNow = new DateTime(start);
        DateTime dtStartTo = new DateTime(end);

        // Calcula o período entre datas
        Days dtValidadePedido = Days.daysBetween(dtNow, dtStartTo);
        // Counts whole days only, so 47 hours give 1. The result is negative when end is before
        // start.
        return dtValidadePedido.getDays();
    }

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
			Clientes oClientesLimite = new Clientes();
			double limiteCredito = oClientesLimite.ObterLimiteParceiro(App.getCliente().getCodigo());
			oClientesLimite.Dispose();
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

	/**
	 * Validation runs before the existence check, so an invalid quote never asks for confirmation.
	 * The caller has to catch ConfirmationRequestedException and call again with
	 * substituirOrcamento true to overwrite.
	 */
	public void SalvarOrcamento(Pedido pedido, boolean substituirOrcamento) throws ConfirmationRequestedException, GeneralValidationException {
		ValidarOrcamento(pedido);
		if(!substituirOrcamento && oPedidosDAL.VerificarExistenciaOrcamento(pedido.getNumPedido())) {
			throw new ConfirmationRequestedException(String.format(App.getAppContext().getString(R.string.BLL_ErrOrcamentoSubstituicao),pedido.getNumPedido()));
		}
		//Definição do prazo de validade do orçamento
		pedido.getConfiguracoes().setPrazoValidadeOrcamento(CalcularPrazoValidadeOrcamento(pedido));

		pedido.setOrcamento(new OrcamentoPedido());
		pedido.getOrcamento().setImportado(false);
		// The prazo is stored in the configuration first because validade depends on it. For
		// example, an order dated day 10 with prazo 5 is valid until day 15.
		pedido.getOrcamento().setValidade(
				new DateTime(pedido.getData()).plusDays(pedido.getConfiguracoes().getPrazoValidadeOrcamento()).toDate()
		);
		pedido.getOrcamento().setNumOrcamento(pedido.getNumPedido());

		// The cotação is saved separately and then cleared, so the quote is persisted without it.
		if (pedido.getCotacao() != null) {
			oPedidosDAL.SalvarCotacao(pedido.getCotacao());
			pedido.setCotacao(null);
		}

		oPedidosDAL.SalvarOrcamento(pedido);
	}

	/**
	 * Returns the whole standard days from today's midnight to the earliest of two things: pedido
	 * date plus configured prazo, and the end date of each product policy. The count is truncated.
	 * For example, a limit 3 days and 6 hours after midnight gives 3. A limit before today's
	 * midnight gives 1.
	 */
	public final int CalcularPrazoValidadeOrcamento(Pedido pedido) {
		int nTmpPrazoValidade = 0;
		nTmpPrazoValidade = pedido.getConfiguracoes().getPrazoValidadeOrcamento();

		Date menorValidade = new DateTime(pedido.getData()).plusDays(nTmpPrazoValidade).toDate();

		// Other code that locks on this same list cannot change it during the loop. notifyAll must
		// run while the monitor is held, so it stays inside the block.
		synchronized (pedido.getListProdutoBase()) {
			for (ProdutoBase oProdBase : pedido.getListProdutoBase()) {
				Produto oProduto = obterProdutoPedido(pedido, oProdBase, removendoDescontoSimulador);

				if (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo() != null) {
					if (oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getDataTerminoVigencia().before(menorValidade))
						menorValidade = oProduto.getPoliticasComerciais().getPoliticaPrecoFixo().getDataTerminoVigencia();
				}

				if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null) {
					if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial().getDataFim().before(menorValidade))
						menorValidade = oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial().getDataFim();
				}

				if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null) {
					// Desconto and acrescimo por quantidade may have a null end date, which sets
					// no limit. The preço fixo and acréscimo comercial end dates are dereferenced
					// directly, so they must be non-null whenever that policy is present.
					if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getDataTermino() != null)
						if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getDataTermino().before(menorValidade))
							menorValidade = oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getDataTermino();
				}

				if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null) {
					if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial().getDataFim().before(menorValidade))
						menorValidade = oProduto.getPoliticasComerciais().getPoliticaAcrescimoComercial().getDataFim();
				}

				if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null) {
					if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getDataTermino() != null)
						if (oProduto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getDataTermino().before(menorValidade))
							menorValidade = oProduto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getDataTermino();
				}
			}
			pedido.getListProdutoBase().notifyAll();
		}

		// 1 dia pois é no mínimo o dia do orçamento.
		if(menorValidade.before(new LocalDate().toDateTimeAtStartOfDay().toDate()))
			return 1;
		else
			return (int)new Duration(new LocalDate().toDateTimeAtStartOfDay(), new DateTime(menorValidade)).getStandardDays();
	}

	/**
	 * An empty item list is rejected. The billing forecast must fall 0 to N days after the order
	 * date, where N is the configured limit. With a limit of 30, an order on day 1 accepts
	 * forecasts up to day 31, and the error message shows that last date.
	 */
	public final void ValidarOrcamento(Pedido pedido) throws GeneralValidationException {
		Boolean validaPerdesc = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_PERDESCMAXVENDA_ORC", false) ;
		if (pedido.getListProdutoBase().size() == 0)
		{
			throw new GeneralValidationException(App.getAppContext().getString(R.string.BLL_ErrPedidoPedidoVazio));
		}
		int qtdDias = getDaysBetween(pedido.getData(), pedido.getDataPrevisaoFaturamento());

		if (qtdDias < 0 ||
				qtdDias > pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento())
		{
			throw new GeneralValidationException(String.format(App.getAppContext().getString(R.string.BLL_ErrPedidoPrazoFaturamentoInvalido),
					pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento(),
					new SimpleDateFormat("dd/MM/yyyy").format(new DateTime(pedido.getData()).plusDays(pedido.getConfiguracoes().getQuantidadeDiasPrevisaoFaturamento()).toDate())));
		}

		// All Erro alerts with code 50 are joined into one exception, each preceded by a blank
		// line. This happens only when VALIDA_PERDESCMAXVENDA_ORC is set, and that setting
		// defaults to false.
		if (validaPerdesc) {
			String mensagensOrcInvalido = new String();
			int contador = 0;

			for (AlertasPedido aInt  : pedido.getAlertas()){
				if (aInt.getTipo() == AlertasPedidoTipos.Erro){
					if (aInt.getCodigo() == 50){
						contador++;
						mensagensOrcInvalido = mensagensOrcInvalido + String.format("\n\n%s", aInt.getDescricao());
					}
				}
			}
			if (contador > 0){
				throw new GeneralValidationException(String.format("O orçamento não pôde ser salvo pelos motivos abaixo:%s", (Object[])new String[] { mensagensOrcInvalido }));
			}
		}
	}

	public void ExcluirOrcamento(long numOrcamento) {
		oPedidosDAL.ExcluirOrcamento(numOrcamento);
	}

	public void atualizarStatusOrcamento(long numOrcamento, int numNF) {
		oPedidosDAL.AtualizarStatusOrcamento(numOrcamento, numNF);
	}

	public void atualizarStatusOrcamento(long numOrcamento, long numPedPalm, StatusEnvioEnum statusEnvio, PosicaoPedidoEnum posicaoPedido) {
		oPedidosDAL.AtualizarStatusOrcamento(numOrcamento, numPedPalm, statusEnvio, posicaoPedido);
	}

	public Pedido carregarOrcamento(long numOrcamento, boolean isParaAtualizacao) throws BLLGeneralException {
		// Stored items are cleared only when no order is currently in progress.
		if ( !(App.getPedido() != null && App.getPedido().isInPed()) )
		{
			oPedidosDAL.limparItensPedido();
		}

		Pedido pedido = oPedidosDAL.CarregarOrcamento(numOrcamento);

		if (pedido == null) {
			throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrCarregamentoOrcamento));
		} else {
			// A quote that already produced an order is loaded as a new one. It gets new numbers,
			// and its ERP number is reset to 0.
			if(pedido.getOrcamento().getNumPedido() != null) {
				pedido.getOrcamento().setNumOrcamento(oPedidosDAL.ObterNumeroPedido());
				pedido.setNumPedido(oPedidosDAL.ObterNumeroPedido());
				pedido.setNumPedidoERP(0L);
				pedido.getOrcamento().setNumPedido(null);
			}

			Clientes oClientes = new Clientes();
			Cliente cliente;
			// If loading the client fails, the failure is logged and the client stored with the
			// quote is kept.
			try {
				cliente = oClientes.CarregarCliente(pedido.getCliente().getCodigo(), false, false, false);
			} catch (Exception e) {
				cliente = null;
				Log.i("carregarOrcamento","Cliente não encontrado.\n"+e.getStackTrace());
			}
			pedido.setCliente(cliente == null ? pedido.getCliente() : cliente);
			oClientes.Dispose();

			// When not updating, the item list is rebuilt from getProdutos.
			if(!isParaAtualizacao) {
				pedido.getListProdutoBase().clear();

				for (Produto oProduto : pedido.getProdutos()) {
					adicionarItemPedido(pedido, oProduto, false);
				}
			}

			// This is null only if the stored client was null as well.
			if(pedido.getCliente() == null) {
				throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrCarregamentoClienteOrcamento));
			}
			if(pedido.getRepresentante() == null) {
				throw new BLLGeneralException(App.getAppContext().getString(R.string.BLL_ErrCarregamentoOrcamento));
			}

			Representantes oRepresentantes = new Representantes();
			pedido.setRepresentante(oRepresentantes.ObterRepresentante(pedido.getRepresentante().getCodigo()));
			pedido.getRepresentante().setSaldoCcRca(oRepresentantes.ObterSaldoContaCorrente(pedido.getRepresentante().getCodigo()));
			pedido.getRepresentante().setSaldoDisponivelCcRca(oRepresentantes.ObterSaldoDisponivelContaCorrente(pedido.getRepresentante().getCodigo()));

			/*
			* salva o valor do código do "produto sem cadastro" antes de carregar e atualizar o pedido,
			* como é possível que tenha sido alterada a configuração.
			*/
			Integer codigoProSemCadastroAnterior = pedido.getConfiguracoes().getCodigoProdutoSemCadastro();

			carregarFiliaisDisponiveis(pedido);

			CarregarPlanosPagamentoDisponiveis(pedido, new HashMap<String, Boolean>());

			carregarCobrancasDisponiveis(pedido);

			carregarTiposDeVendaDisponiveis(pedido);

			carregarTransportadorasDisponiveis(pedido, true);

			// For an update, the configuration is replaced by the current app configuration. Tipo
			// documento, modo processamento and both frete values are read before setConfiguracoes
			// and written back after carregarConfiguracoesPedido, so the loaded values survive the
			// reset. Tipo documento is restored only if it is non-empty, and modo processamento
			// only if it is not the zero char.
			if ( isParaAtualizacao )
			{
				final String oldTipoDocumentoVenda = pedido.getConfiguracoes().getTipoDocumentoVenda();
				final char oldModoProcessamento = pedido.getConfiguracoes().getModoProcessamentoPedido();
				final String freteDespacho = pedido.getFreteDespacho();
				final String freteRedespacho = pedido.getFreteRedespacho();
				pedido.setConfiguracoes(App.getConfiguracoesPedido());
				carregarConfiguracoesPedido(pedido);
				pedido.setFreteDespacho(freteDespacho);
				pedido.setFreteRedespacho(freteRedespacho);

				// The loaded codes are reapplied under the new configuration. Filial, plano,
				// cobrança, transportadoras and tipo de venda must be non-null; filial NF may be
				// null.
				DefineFilialPedido(pedido,pedido.getFilial().getCodigo());
				DefineFilialPedidoNF(pedido, (pedido.getFilialNF() != null ? pedido.getFilialNF().getCodigo() : null));
				DefineRegiaoPedido(pedido);
				DefinirPlanoPagamentoPedido(pedido, pedido.getPlanoPagamento().getCodigo());
				DefinirCobrancaPedido(pedido, pedido.getCobranca().getCodigo());
				carregarTransportadorasDisponiveis(pedido, false);
				DefineTransportadoras(pedido, true, pedido.getTransportadoraDespacho().getCodigo(), pedido.getTransportadoraRedespacho().getCodigo());
				DefineTipoVendaPedido(pedido,pedido.getTipoVenda().getCodigo());
				if(!Primitives.IsNullOrEmpty(oldTipoDocumentoVenda)) {
					pedido.getConfiguracoes().setTipoDocumentoVenda(oldTipoDocumentoVenda);
				}

				if(oldModoProcessamento != 0) {
					pedido.DefineModoProcessamentoPedido(oldModoProcessamento, pedido.getConfiguracoes(), true);
				}

				/*
				* O valor do código do "produto sem cadastro" foi alterado, deve refletir essa alteração nos itens
				* do pedido importado para atualização.
				* */
				if(pedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null && codigoProSemCadastroAnterior != null &&
						!pedido.getConfiguracoes().getCodigoProdutoSemCadastro().equals(codigoProSemCadastroAnterior))
				{
					Integer novoCodigoProSemCadastro = pedido.getConfiguracoes().getCodigoProdutoSemCadastro();
					// Mapeando o código do "produto sem cadastro" em memória.
					synchronized (pedido.getListProdutoBase())
					{
						for(ProdutoBase itemPedido : pedido.getListProdutoBase())
						{
							if(itemPedido.getCodigo() == codigoProSemCadastroAnterior)
							{
								itemPedido.setCodigo(novoCodigoProSemCadastro);
							}
						}
						pedido.getListProdutoBase().notifyAll();
					}
				}

				List<AlertasPedido> alertasCarregamento = new ArrayList<>();
				// Runs only when the quote's validity has passed. An item that fails revalidation
				// is not thrown; its failure becomes an Informacao alert.
				if (pedido.getOrcamento().getValidade().before(new Date()))
				{
					List<Produto> itensValidos = new ArrayList<>();
					Produtos oProdutos = new Produtos();

					Integer codigoProSemCadastro = pedido.getConfiguracoes().getCodigoProdutoSemCadastro();
					for( ProdutoBase p : pedido.getListProdutoBase())
					{
						Produto oProduto = obterProdutoPedido(pedido, p, removendoDescontoSimulador);
						//valida se item não é produto sem cadastro
						if(codigoProSemCadastro != null && p.getCodigo() != codigoProSemCadastro)
						{
							Produto oProdutoValidado = oProdutos.CarregarProduto(pedido, oProduto.getCodigo(),
									oProduto.getSequencia(), oProduto.getQuantidade(),
									true, true,
									oProduto.getEmbalagemSelecionada(), null,
									false, oProduto.isPreviamenteInseridoPedido(), false,
									false, oProduto.isCancelouQuestionamentoPolitica(),
									oProduto.isAplicandoTaxasCarcaca(), false, false,
									oProduto.isDescontoCampanhaAplicadoComZero()
							);
							if (oProdutoValidado != null)
							{
								try
								{
									oProdutos.defineEmbalagem(pedido, oProdutoValidado, oProduto.getEmbalagemSelecionada(), null,false, true, false, false);

									oProdutos.AplicarFatorEmbalagem(oProdutoValidado, oProdutoValidado.getEmbalagemSelecionada().getFator(), true, false, false);

									oProdutos.AplicarFatorFrios(oProdutoValidado, pedido);

									// With no filial retira, the order's filial is used. With a
									// different filial retira, the product's own is used. When the
									// two are equal, nothing is changed.
									if (oProduto.getFilialRetira() == null) {
										oProdutos.DefineFilialRetira(pedido, oProdutoValidado, pedido.getFilial().getCodigo());
									} else {
										if (!oProduto.getFilialRetira().equals(pedido.getFilial().getCodigo())) {
											oProdutos.DefineFilialRetira(pedido, oProdutoValidado, oProduto.getFilialRetira());
										}

									}

									oProdutos.DefineCampanhaDesconto(oProdutoValidado, oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() );
									oProdutos.ValidarProduto(pedido, oProdutoValidado);

									oProdutos.CalcularDadosProduto(pedido, oProdutoValidado, false, true);

									itensValidos.add(oProdutoValidado);
								} catch (Exception e) {
									// Registra alerta
									alertasCarregamento.add(new AlertasPedido(0.0,
											String.format("Não foi possível manter o item %s . Motivo: %s",
													oProduto.getCodigo(), e.getMessage()),
											AlertasPedidoTipos.Informacao));
								}
							}
						}
						else
						{
							itensValidos.add(oProduto);
						}
					}
					oProdutos.Dispose();
				}

				// This flag is set before totals and alerts are computed.
				pedido.setImportandoOrcamento(true);
				calcularTotalizadoresPedido(pedido);
				CalcularAlertasPedido(pedido);

				// These alerts are appended after CalcularAlertasPedido has run.
				pedido.getAlertasPedido().addAll(alertasCarregamento);

				obterProximaSequenciaPedido(pedido);
			}
		}

		// The global client is set on every successful load, update or not.
		App.setCliente(pedido.getCliente());
		return pedido;
	}

	public int ObterQuantidadePedidosPendentes(boolean naoIncluirPedidosCartao) {
		return oPedidosDAL.ObterQuantidadePedidosPendentes(naoIncluirPedidosCartao);
	}
	
	public int obterQuantidadeTotalPedidosBase() {
		return oPedidosDAL.obterQuantidadeTotalPedidosBase();
	}
	
	public int obterQuantidadeTotalOrcamentosBase() {
		return oPedidosDAL.obterQuantidadeTotalOrcamentosBase();
	}
	
	public boolean existePedidosPendentesCartaoCredito() {
		return oPedidosDAL.existePedidosPendentesCartaoCredito();
	}

	public int ObterQuantidadeOrcamentosPendentes(boolean naoIncluirPedidosCartao) {
		return oPedidosDAL.ObterQuantidadeOrcamentosPendentes(naoIncluirPedidosCartao);
	}

    

    /**
     * Builds a new order for client codCliDupl from oPedido. It copies filial, sale type, payment,
     * carriers, freight and items, and reports each step through DuplicarPedidoEvent. It throws
     * BLLGeneralException when a client change crosses filiais or the client has a SEFAZ block.
     * Items that fail are reported and skipped, not thrown.
     */
    public Pedido DuplicarPedido(Pedido oPedido, int codCliDupl, Boolean vMntPrDesc, Boolean vMntQt, boolean isTrocaCliente) throws BLLGeneralException
    {
        Pedido novoPedido;

        boolean VerificaBloqueioSefaz = Configuracoes.ObterConfiguracaoFilialBoolean("99", "VERIFICABLOQUEIOSEFAZ", false);
        		
        // Carrega o cliente
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Carregando dados do cliente."));
        Clientes oClientes = new Clientes();
        Cliente oCliente = oClientes.CarregarCliente(codCliDupl, false, false, isTrocaCliente);
        oClientes.Dispose();
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Dados do cliente carregados com sucesso."));

        // Inicia um novo pedido
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Iniciando novo pedido."));
        novoPedido = this.IniciarNovoPedido(oCliente, oPedido.isBroker(), oPedido.getTipoBroker(), oPedido.getConfiguracoes().getModoProcessamentoPedido(), oPedido);
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Pedido iniciado com sucesso."));

        Boolean vMant_PrDesconto = vMntPrDesc;
        Boolean vMant_Qtd_Ite = vMntQt;
        // Combo SKU orders and progressive-discount campaign orders never keep the original price
        // or discount, but always keep quantities. This overrides the caller's vMntPrDesc and
        // vMntQt.
        if (oPedido.isComboSku())
        {
            Pedidos oPed = new Pedidos();
            oPed.preencherListaProdutoBasePedido(novoPedido);
            oPed.removerMegadescontoEdicao(novoPedido);
            vMant_PrDesconto = false;
            vMant_Qtd_Ite = true;
        }

        if (oPedido.isCampanhaDescontoProgressivo())
        {
            Pedidos oPed = new Pedidos();
            oPed.preencherListaProdutoBasePedido(novoPedido);
            oPed.removerCampanhaDescontoProgressivo(novoPedido);
            oPed.Dispose();
            vMant_PrDesconto = false;
            vMant_Qtd_Ite = true;
        }

        if (isTrocaCliente)
        {
            // On a client change, the billing forecast is today, or tomorrow when
            // PREVISAO_FATURAMENTO_DIA_MAIS_UM is on.
            LocalDate dataPrevisaoFaturamento = LocalDate.now();

            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PREVISAO_FATURAMENTO_DIA_MAIS_UM", false)) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                dataPrevisaoFaturamento = LocalDate.fromCalendarFields(cal);
            }

            novoPedido.setDataPrevisaoFaturamento(dataPrevisaoFaturamento.toDate());
        }

        novoPedido.setTurnoEntrega(oPedido.getTurnoEntrega());

        
        // The new order becomes the app's current order before filial, sale type, payment and
        // items are applied to it.
        App.setPedido(novoPedido);

        // Seleciona a filial
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo filial do pedido."));
        // If no available filial matches the original's code, the new order keeps its initial
        // filial and no success event is sent.
        for (Filial f : novoPedido.getFiliaisDisponiveis()) {
            if (f.getCodigo().equals(oPedido.getFilial().getCodigo())) {
                this.AlterarFilialPedido(novoPedido, f.getCodigo());
                this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Filial definida com sucesso."));
                break;
            }
        }

        // temClienteManual ends up true only when the client's NF filial is not among the new
        // order's available filiais. An empty filial code on either side clears both flags below.
        boolean temClienteManual = true;
        boolean podeUsarPedidoAlternativo;

        // Verifica se a filial NF do cliente está entre as filiais disponíveis do novo pedido
        for (Filial f : novoPedido.getFiliaisDisponiveis()) {
            if (f.getCodigo().equals(oCliente.getFilialNF())){
                temClienteManual = false;
            }
        }

        // O pedido original tem Filial DIFERENTE da Filial NF do Cliente
        if (!oPedido.getFilial().getCodigo().equals("") && !oCliente.getFilialNF().equals(""))
        {
            podeUsarPedidoAlternativo = !oPedido.getFilial().getCodigo().equals(oCliente.getFilialNF());
        }
        else
        {
            podeUsarPedidoAlternativo = false;
            temClienteManual = false;
        }

        // O usuário pode utilizar outro cliente na troca, desde que pertença a mesma filial do pedido original
        if (isTrocaCliente && oPedido.getCliente().getCodigo() != codCliDupl)
        {
            // && binds tighter than ||, so this throws when temClienteManual is true, or when
            // podeUsarPedidoAlternativo is true and the user holds access 200/16.
            if (temClienteManual || podeUsarPedidoAlternativo && App.getUsuario().CheckIfAccessIsGranted(200, 16))
            {
                throw new BLLGeneralException("O cliente selecionado na troca de cliente, não pertence a mesma filial do pedido original. Não é possível realizar a troca de cliente!");
            }

        }

        // The SEFAZ block is enforced only when the filial "99" setting VERIFICABLOQUEIOSEFAZ is
        // false.
        if (!VerificaBloqueioSefaz && oCliente.getConfiguracoes().isBloqueioSefaz())
        {
            throw new BLLGeneralException("Cliente com bloqueio SEFAZ!\nDigitação do pedido de venda não pode ser realizada.");
        }

        // Seleciona a filial NF
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo filial NF do pedido."));
        // The NF filial is copied only when the new order uses a specific filial and the original
        // has one set.
        if (novoPedido.isUsaFilialEspecifica() && oPedido.getFilialNF() != null) {
            for (Filial f : novoPedido.getFiliaisDisponiveis()) {
                if (f.getCodigo().equals(oPedido.getFilialNF().getCodigo())) {
                    this.AlterarFilialNFPedido(novoPedido, f.getCodigo());
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Filial definida com sucesso."));
                    break;
                }
            }
        }

        // Seleciona o tipo de venda
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo tipo de venda."));
        for (TipoVenda tv : novoPedido.getTiposVendaDisponiveis()) {
            if (tv.getCodigo() == oPedido.getTipoVenda().getCodigo()) {
                this.AlterarTipoVenda(novoPedido, tv, vMant_PrDesconto);
                // Sale type 8 also carries over the original's NumPedidoTV7.
                if (tv.getCodigo() == 8) {
                    novoPedido.setNumPedidoTV7(oPedido.getNumPedidoTV7());
                }

                this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Tipo de venda definido com sucesso."));
                break;
            }
        }

       
        // Seleciona a cobrança
        if (vMant_PrDesconto && !vBloqAlteracaoCobranca && !vBloqAlteracoesCondicaoComercial) {
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo modalidade de cobrança."));
            for (Cobranca c : novoPedido.getCobrancasDisponiveis()) {
                if (c.getCodigo().equals(oPedido.getCobranca().getCodigo())) {
                    this.AlterarCobranca(novoPedido, c, false);
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Modalidade de cobrança definida com sucesso."));
                    break;
                }
            }
        }

        // Seleciona o plano de pagamento
        if (vMant_PrDesconto && !vBloqAlteracoesCondicaoComercial) {
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo plano de pagamento."));
            // The match is made against the original order's available plans, and the original's
            // plan object is applied to the new order.
            for (PlanoPagamento pp : oPedido.getPlanosPagamentoDisponiveis()) {
                if (pp.getCodigo() == oPedido.getPlanoPagamento().getCodigo()) {
                    this.AlterarPlanoPagamento(novoPedido, oPedido.getPlanoPagamento(), false, false,false,null);
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Plano de pagamento definido com sucesso."));
                    break;
                }
            }
        }

        novoPedido.setObservacao(oPedido.getObservacao() != null ? oPedido.getObservacao() : "");
        novoPedido.setObservacaoEntrega(oPedido.getObservacaoEntrega() != null ? oPedido.getObservacaoEntrega() : "");

        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Dados de Marca"));

        MarcasProdutos bllMarcas = new MarcasProdutos();
        new MarcaProduto();
        
        // These preferences tell later brand handling that a duplication is in progress and which
        // order it came from. The (int) cast narrows the long order number. commit() writes
        // synchronously.
        SharedPreferences preferenciasMarca = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor marcaEditor = preferenciasMarca.edit();
        
        //variável utilizada para carregar posição da marca no arquivo de configuração
        int PosicaoMarca = bllMarcas.BuscarMarcaDuplic((int) oPedido.getNumPedido());
        
        marcaEditor.putInt("posicaomarca", PosicaoMarca);
        marcaEditor.putInt("numpedantigoduplic", (int) oPedido.getNumPedido());
        marcaEditor.putBoolean("duplicacao", true);
        marcaEditor.commit();

        /* Seleciona as transportadoras de redespacho e despacho */
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Dados de Frete e Transporte."));

        // An original carrier that is null counts as already resolved. The first code match wins,
        // and the loop stops once both carriers are resolved. If there is no match, the new order
        // keeps whatever carrier it already had.
        Boolean BlTransporteDesp = false;
        Boolean BlTransporteRed = false;
        for (Transportadora t : novoPedido.getTransportadorasDisponiveis()) {
            if (oPedido.getTransportadoraDespacho() == null)
                BlTransporteDesp = true;
            else if (!BlTransporteDesp && t.getCodigo() != null && t.getCodigo().equals(oPedido.getTransportadoraDespacho().getCodigo())) {
                novoPedido.setTransportadoraDespacho(t);
                BlTransporteDesp = true;
            }

            if (oPedido.getTransportadoraRedespacho() == null)
                BlTransporteRed = true;
            else if (!BlTransporteRed && t.getCodigo() != null && t.getCodigo().equals(oPedido.getTransportadoraRedespacho().getCodigo())) {
                novoPedido.setTransportadoraRedespacho(t);
                BlTransporteRed = true;
            }

            if (BlTransporteDesp && BlTransporteRed)
                break;
        }

        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Dados de frete e transporte definidos com sucesso."));

        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Tipos de Venda e Documento."));
        if (oPedido.getConfiguracoes() != null) {
            novoPedido.DefineModoProcessamentoPedido(oPedido.getConfiguracoes().getModoProcessamentoPedido(), novoPedido.getConfiguracoes(), true);
            novoPedido.getConfiguracoes().setTipoDocumentoVenda(oPedido.getConfiguracoes().getTipoDocumentoVenda());
            App.setPedidoConfigurado(true);
        } else {
            App.setPedidoConfigurado(false);
        }
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Tipos de Venda e documentos definidos com sucesso."));

        // Only broker orders whose type is not "PAD" carry over the price table region.
        if (novoPedido.isBroker() && !novoPedido.getTipoBroker().equals("PAD")) {
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Definindo Dados da Tabela de Preço Broker."));
            novoPedido.definirRegiaoTabelaPrecoBroker(oPedido.getRegiaoTabelaPrecoBroker());
        }

        // Carrega os produtos no novo pedido
        this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.INFO, "Processando itens do pedido."));
        Produtos oProdutosBLL = new Produtos();
        int countErros = 0;
        // The lock is held on the original's product list while its duplication list is read.
        // notifyAll must be called while holding that same monitor, which is why it stays inside
        // this block.
        synchronized (oPedido.getProdutos()) {
            /* Itera sobre os produtos a serem importados */
            for (Produto p : oPedido.getProdutosDupli()) {
                try {
                    // A new parameter map is built for each item. Price and discount share one
                    // flag, and DUPLICANDO_PRODUTO is always true here.
                    HashMap<String,Boolean> vParam= new HashMap<String, Boolean>();
                    vParam.put("MANTER_PRECO", vMant_PrDesconto);
                    vParam.put("MANTER_DESCONTO", vMant_PrDesconto);
                    vParam.put("MANTER_QUANTIDADE", vMant_Qtd_Ite);
                    vParam.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
                    vParam.put("DUPLICANDO_PRODUTO", true);
                    Produto pedProd= oProdutosBLL.duplicarProduto(novoPedido, p, vParam);
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, String.format("%s - %s processado com sucesso.", p.getCodigo(), p.getDescricao())));
                    // A null result from duplicarProduto drops the item without any error event.
                    if (pedProd !=null) {
                        // Exceeding the RCA limit stops the whole loop, not just this item. The
                        // remaining items are skipped and are not counted in countErros. The check
                        // is skipped when changing the client.
                        if (limiteCCRcaIndisponivel(novoPedido, pedProd) && !isTrocaCliente) {
                            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.ERROR, App.getAppContext().getString(R.string.BLL_ErrInsertMaiorLimitRCA)));
                            break;
                        }
                        this.adicionarItemPedido(novoPedido,pedProd,true);
                    }
                } catch (Exception e) {
                    // Não adiciona o item ao pedido e prossegue a execução
                    countErros++;
                    this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.ERROR, String.format("%s - %s não pode ser processado. %s", p.getCodigo(), p.getDescricao(), e.getMessage())));
                }
            }

            oPedido.getProdutos().notifyAll();
            novoPedido.getProdutos();
        }

        if (countErros == 0)
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.SUCCESS, "Itens processados com sucesso."));
        else
            this.fireDuplicarPedidoEvent(new DuplicarPedidoEvent(this, DuplicarPedidoEventType.ALERT, "Alguns itens não puderam ser processados."));

        oProdutosBLL.Dispose();
        // Calcula o frete
        if (oPedido.getFrete() != null) {
            novoPedido.setFrete(oPedido.getFrete());
        } else
            this.CalcularFretePedido(novoPedido);

        if (oPedido.getFreteDespacho() != null) {
            novoPedido.setFreteDespacho(oPedido.getFreteDespacho());
        } else {
            // Both despacho and redespacho fall back to the client's despacho value, and then to
            // "C".
            if (oPedido.getCliente().getFreteDespacho() != null)
                novoPedido.setFreteDespacho(oPedido.getCliente().getFreteDespacho());
            else
                novoPedido.setFreteDespacho("C");
        }

        if (oPedido.getFreteRedespacho() != null) {
            novoPedido.setFreteRedespacho(oPedido.getFreteRedespacho());
        } else {
            if (oPedido.getCliente().getFreteDespacho() != null)
                novoPedido.setFreteRedespacho(oPedido.getCliente().getFreteDespacho());
            else
                novoPedido.setFreteRedespacho("C");
        }

        if (oPedido.getCodCliRecebedor() != null) {
            novoPedido.setCodCliRecebedor(oPedido.getCodCliRecebedor());
        } else {
            novoPedido.setCodCliRecebedor(null);
        }

        // Atualiza as listas de produtos base e referência
        Pedidos bllPedido = new Pedidos();
        bllPedido.preencherListaProdutoBasePedido(novoPedido);

        DefinePercentualPoliticaComercial(novoPedido);

        this.calcularTotalizadoresPedido(novoPedido);
        this.CalcularAlertasPedido(novoPedido);

        novoPedido.setFilialRetiraSelecionada(oPedido.getFilialRetiraSelecionada());
       
        if (oPedido.isGerarBrinde()) {
            novoPedido.setGerarBrinde(true);
        }

        return novoPedido;
    }

	public void SalvarCotacao(Cotacao corpoCotacao) {
		oPedidosDAL.SalvarCotacao(corpoCotacao);
	}

    /**
     * Returns false when the product is not in the order's base list, as matched by
     * indexOf/equals. When the variation check applies, it also returns false if the stored item's
     * sequence differs from the product's.
     */
    public final boolean VerificaEdicao(Pedido pedido, Produto produto) {
        boolean result = true;

        Boolean FlagVerificaVariacao;
        // The variation check applies with the triple key unless items are truncated. Otherwise it
        // applies only to the configured unregistered-product code, or to code 0 when none is
        // configured.
        if (pedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() && !pedido.getConfiguracoes().isTruncarItemPedido())
            FlagVerificaVariacao = true;
        else if (pedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null)
            FlagVerificaVariacao =  pedido.getConfiguracoes().getCodigoProdutoSemCadastro() == produto.getCodigo();
        else
            FlagVerificaVariacao = produto.getCodigo() == 0;

        int index = pedido.getListProdutoBase().indexOf(produto);
        if (index >= 0) {
            result = !(FlagVerificaVariacao && produto.getSequencia() != pedido.getListProdutoBase().get(index).getSequencia());
        } else
            result = false;

        return result;
    }

    //Retorna pedidos que possui Vl.Lquido maçior de acordo com o Vl Limite para Regime Bonificação
    public Pedido ListarPedidoBonificacaoValorLimite(long codcliente, int codRede) {
        return oPedidosDAL.ListarPedidoBonificacaoValorLimite(codcliente,codRede);
    }

    public Double ListarValorPedidosTv5JaVinculado(long codcliente, int codRede) {
        return oPedidosDAL.ListarValorPedidosTv5JaVinculado(codcliente,codRede);
    }

    public double ValorTotalPedidosBonificadoParaTV1(long codPedWeb, long codRedeCliente) {
        return oPedidosDAL.ValorTotalPedidosBonificadoParaTV1(codPedWeb, codRedeCliente);
    }

    public void ExportarPedido(Pedido pedido) {
        oPedidosDAL.ExportarPedido(pedido);
    }

    public void ExportarOrcamento(Pedido pedido) {
        oPedidosDAL.ExportarOrcamento(pedido);
    }

    public void ExportarCriticas(List<Critica> criticas) {
        oPedidosDAL.ExportarCriticas(criticas);
    }

    /**
     * One representative, the logged-in RCA, is set on every order, and each client is reloaded by
     * its code.
     */
    public List<Pedido> listarPedidosExportacao() {
        List<Pedido> pedidos = this.oPedidosDAL.listarPedidosParaExportacao();
        Representante representante = this.representantesDAL.obterRepresentante(App.getUsuario().getRcaId());

        for (Pedido p : pedidos) {
            Cliente cliente = this.clientesDAL.CarregarCliente(p.getCliente().getCodigo(), null, true, false, false, false, false);
            p.setRepresentante(representante);
            p.setCliente(cliente);
        }

        return pedidos;
    }

    /**
     * Same loading as listarPedidosExportacao, applied to quotes.
     */
    public List<Pedido> listarOrcamentosParaExportacao() throws BLLGeneralException{
        List<Pedido> orcamentos = this.oPedidosDAL.listarOrcamentosParaExportacao();
        Representante representante = this.representantesDAL.obterRepresentante(App.getUsuario().getRcaId());

        for (Pedido p : orcamentos) {
            Cliente cliente = this.clientesDAL.CarregarCliente(p.getCliente().getCodigo(), null, true, false, false, false, false);
            p.setRepresentante(representante);
            p.setCliente(cliente);
        }

        return orcamentos;
    }

    public void ImportarCriticas() {
        List<Critica> criticas = this.oPedidosDAL.ImportarCriticas();

        for (Critica c : criticas) {
            // Criticas with no ERP position are saved as Desconhecido with ERP order number 0.
            if (c.getPosicaoPedidoERP() == null) {
                c.setPosicaoPedidoERP(PosicaoPedidoEnum.Desconhecido);
                c.setNumPedidoERP(new Long(0));
            }
            
            this.criticasDAL.SalvarCriticaImportada(c);
        }

    }

    /**
     * Saves every imported order and returns how many the DAL returned, which is 0 for an empty
     * list.
     */
    public Integer importarPedidos() {
        List<Pedido> pedidos = this.oPedidosDAL.ImportarPedidos();
        for (Pedido p : pedidos) {
            this.oPedidosDAL.SalvarPedido(p);
        }
        return Integer.valueOf(pedidos.size());
    }
    
    public void importarPedido(Pedido pedido)
    {
        this.oPedidosDAL.SalvarPedido(pedido);
    }
    
    public void importarOrcamento(Pedido orcamento)
    {
        this.oPedidosDAL.SalvarOrcamento(orcamento);
    }

    public int obterQuantidadePedidosImportados() {
        return this.oPedidosDAL.obterQuantidadePedidosImportados();
    }

    public boolean isFilialUtilizaVendaPorEmbalagem(String codFilial) {
        return this.oPedidosDAL.isFilialUtilizaVendaPorEmbalagem(codFilial);
    }

    public boolean validarHorarioEnvio (long horaEnvio){
        return oPedidosDAL.validarHorarioEnvio(horaEnvio);
    }
 	
	/**
	 * Método usado para adicionar vários produtos ao Pedido, tratando o processo de inclusão referente aos produtos
	 * @param oPedido
	 * Pedido que receberá os produtos.
	 * @param sparseItemArray
	 * Produtos que serão incluídos no pedido via pré-pedido.
	 * @param bundle
	 * Dicionário de dados.
	 * @return
	 * Se retornou vazio, inclui todos os produtos passados. Se retornou alguma coisa, cada item corresponde a chave = valor, onde
	 * a chave é o código do produto que não foi inserido devido ao não cumprimento de alguma regra e o valor é a descrição do motivo.
	 */
	@SuppressLint("UseSparseArrays")
	public androidx.collection.LongSparseArray<String> adicionarSparseArrayProdutos(Pedido oPedido, androidx.collection.LongSparseArray<Produto> sparseItemArray, HashMap<String, Boolean> bundle){
		// Never null: an empty array means every product passed. This differs from
		// adicionarProdutosColetaEstoque, which returns null when nothing failed.
		androidx.collection.LongSparseArray<String> produtosErro = new androidx.collection.LongSparseArray<String>();
		ArrayList<Produto> listProdutos = new ArrayList<Produto>();
		boolean produtoInseridoCabecalho = false;
		
		// Order settings are read once per call and hold for every product in the batch.
		boolean desabilitaAlertaEstoque = App.getConfiguracoesPedido().isDesabilitaAlertaEstoque();
		boolean validarEstoqueBloqueado = App.getConfiguracoesPedido().isValidarEstoqueBloqueado();
		boolean exibirEstoqueBloqueado = validarEstoqueBloqueado && App.getConfiguracoesPedido().isExibirEstoqueBloqueado();
		
		boolean inserirParcial = UtilFuncoes.getBooleano(bundle, "INSERIR_PARCIAL", false);
		boolean InserirViaMultiSelecao = UtilFuncoes.getBooleano(bundle, "INSERIR_VIA_MULTSELECAO", false);
		boolean ativarListenerProdutos = UtilFuncoes.getBooleano(bundle, "ATIVAR_LISTENER_PRODUTOS", false);
		boolean campanhaSQP = UtilFuncoes.getBooleano(bundle, "CAMPANHA_SQP", false);

		// The caller's bundle is changed here. Both flags then travel with it into duplicarProduto
		// for every product.
		bundle.put("REALIZANDO_PRE_PEDIDO", true);
		bundle.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);

		Produtos ProdutosBLL = new Produtos();
		
			for (int x = 0; x < sparseItemArray.size(); x++){ 
				Produto produtoInserir = null;
				String msg = null;

				Produto prod = sparseItemArray.valueAt(x);
				

				// Each product is validated on its own. A failure only records a message under the
				// product code, and the loop goes on. Two entries with the same code keep only the
				// last message.
				try{
					// O método de duplicar o produto irá fazer todas as validações e gueta política para o produto
					this.firePrePedidoEvent(new PrePedidoEvent(this, PrePedidoEventType.INFO, String.format("%s - %s\n está sendo processado.", prod.getCodigo(), prod.getDescricao())));
					// The header discount is scaled by 100 before it is set on the product. For
					// example, 0.05 is passed as 5.
					if (oPedido.getPercDescontoCabecalho() != 0)
						prod.setPercDescontoInformado(oPedido.getPercDescontoCabecalho() * 100);
					
					produtoInserir = ProdutosBLL.duplicarProduto(oPedido, prod, bundle);

					// The kit code is carried to the duplicate only when it is positive.
					if (prod.getCodigoKit() != null && prod.getCodigoKit()>0)
						produtoInserir.setCodigoKit(prod.getCodigoKit());
					
					
					produtoInserir.setCampanhaSQP(campanhaSQP);
					
					// In multi-selection, the percentage typed on the source product overrides
					// what duplicarProduto set. It is scaled by 100 like the header discount.
					if (InserirViaMultiSelecao)
						produtoInserir.setPercDescontoInformado(prod.getPercDescontoInformado()*100);

					// A campaign policy from the source is copied only when the duplicate came
					// back without one.
					if (produtoInserir.getPoliticasComerciais().getPoliticaCampanhaDesconto() == null) 
						if (prod.getPoliticasComerciais() != null && prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) 
							produtoInserir.getPoliticasComerciais().setPoliticaCampanhaDesconto(prod.getPoliticasComerciais().getPoliticaCampanhaDesconto());


					if (!desabilitaAlertaEstoque){
						if (sparseItemArray.valueAt(x).getEstoqueDisponivel() < sparseItemArray.valueAt(x).getQuantidade() && App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque()){
			    			throw new ProductValidationException("Produto Sem Estoque Disponível!");
			    		}
					}					

					//Verifica se o produto que está sendo inserido obedece as restricoes existente
					msg = ProdutosBLL.obterMotivoNaoCarregamentoProduto(produtoInserir, oPedido);

					//Validar multiplo de venda
					boolean validaMultDisdal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_MULT_DISDAL", false);
					boolean validaFatorEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDA_FATOR_EMBALAGEM_MULTIPLO", false);
					// Non-bonus orders check multiples when the client requires it or
					// VALIDA_MULT_DISDAL is on. Bonus orders check them only when the product
					// itself asks for it.
					if ((!oPedido.getTipoVenda().isBonificacao() && (oPedido.getCliente().getConfiguracoes().isValidarMultiploVenda() || validaMultDisdal)) || (oPedido.getTipoVenda().isBonificacao() && produtoInserir.isChecarMultiploVendaBonificacao()))
					{
						if (produtoInserir.isUsaMultiplo()){

							// With sale by package, a positive factor and
							// VALIDA_FATOR_EMBALAGEM_MULTIPLO on, the quantity is counted in
							// packages. For example, 24 units with factor 12 gives 2.000000.
							// Otherwise the raw quantity is used at DECIMAL32 precision.
							BigDecimal quantidade = oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() && produtoInserir.getEmbalagemSelecionada() != null && (produtoInserir.getEmbalagemSelecionada().getFator() > 0 && validaFatorEmbalagem) && (!produtoInserir.getTipoEstoque().equals("FR")  || oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) ? 
									new BigDecimal(produtoInserir.getQuantidade()).divide(new BigDecimal(produtoInserir.getEmbalagemSelecionada().getFator()), 6, RoundingMode.HALF_UP) : new BigDecimal(produtoInserir.getQuantidade(), MathContext.DECIMAL32);

										// For stock type "FR" without the package registry for
										// frios, the multiple comes from the selected package.
										// Otherwise it comes from the product. Both are scaled to
										// 6 decimals.
										BigDecimal multiplo = produtoInserir.getTipoEstoque() != null && (produtoInserir.getTipoEstoque().equals("FR") && !oPedido.getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) ? 
												new BigDecimal(produtoInserir.getEmbalagemSelecionada().getMultiplo()).setScale(6, BigDecimal.ROUND_HALF_UP):
											new BigDecimal(produtoInserir.getMultiplo()).setScale(6, BigDecimal.ROUND_HALF_UP); 
												
															// A zero multiple is rejected before the remainder
															// below, which would otherwise divide by zero. The
															// exception is caught by the generic handler, and
															// its message becomes the reason.
															if (multiplo.compareTo(BigDecimal.ZERO) == 0){

																msg = App.getAppContext().getString(R.string.BLL_ErrProdutoMultiploZero);
																throw new OrderQuantityException(msg);
															}
												
															// A quantity that is not a whole multiple only sets
															// the message and does not throw. For example, 10
															// with multiple 4 leaves 2 and fails, while 12
															// leaves 0 and passes.
															if (quantidade.remainder(multiplo, MathContext.DECIMAL32).compareTo(BigDecimal.ZERO) != 0){
																msg = String.format(App.getAppContext().getString(R.string.BLL_ErrProdutoMultiplo),
																		multiplo.floatValue());
															}
						}
					}
						// Any reason recorded so far drops the product, so it lands in
						// produtosErro instead of the insert list.
						if (msg != null)
							produtoInserir = null;
				}
				catch (ProductValidationException prodEx){

					// Mesmo se houver Exception no processo de validação, irá pegar o motivo
					// caso haja e exibir no status.
					produtoInserir = null;

					// The reason is computed again from the source product, because the duplicate
					// may never have been built. The exception text is used only when no reason is
					// found.
					Produtos oProdutoBLL = new Produtos();
					msg = oProdutoBLL.obterMotivoNaoCarregamentoProduto(prod, oPedido);

					if (msg == null) msg = prodEx.getMessage();
					if (!desabilitaAlertaEstoque){
						if (prod.getEstoqueDisponivel() < prod.getQuantidade() && App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque()){
							if ( !(prod.getQuantidade() > prod.getEstoqueDisponivel())  ){
								if (msg == null)
									msg = "Produto Sem Estoque Disponível !";
								else
									msg += "\n\nProduto Sem Estoque Disponível !";
							}
						}
					}

					oProdutoBLL.Dispose();

					if (msg == null) msg = prodEx.getMessage();
				}
				catch (Exception ex){
					// Any other failure, including the multiple-zero exception, stores its message
					// as the reason.
					produtoInserir = null;
					msg = ex.getMessage();
				}
				
				//Verifica se o produto contém o percentual máximo de desconto
				//ou percentual máximo de acréscimo
				if (InserirViaMultiSelecao && produtoInserir != null)
					if (msg == null)
						if (prod.getPercDescontoInformado() != produtoInserir.getPercDescontoInformado()){
							if (prod.getPercDescontoInformado() > 0)
								msg = String.format("Percentual máximo de desconto do produto é de %.2f",(produtoInserir.getPercDescontoInformado() * 100)) + "%";
							else
								msg = String.format("Percentual máximo de acréscimo do produto é de %.2f",(produtoInserir.getPercDescontoInformado() * 100)) + "%";
							produtoInserir = null;
						}
				

				if (produtoInserir != null)
					listProdutos.add(produtoInserir);
				else
					produtosErro.put(prod.getCodigo(), msg);
			} 

		ProdutosBLL.Dispose();
		
		//Inserir itens
		if (inserirParcial || produtosErro.size() == 0){
			// During the bulk insert, listeners follow ATIVAR_LISTENER_PRODUTOS. They are always
			// turned back on afterwards, and the inserted list is rebuilt once.
			oPedido.setListenersAtivos(ativarListenerProdutos);
			Iterator<Produto> produtoIT = listProdutos.iterator();			

			while (produtoIT.hasNext()){
				Produto produto = produtoIT.next();

				if (produto != null)
					this.adicionarItemPedido(oPedido, produto, produtoInseridoCabecalho);
			}

			oPedido.setListenersAtivos(true);
			oPedido.reconstruirListaProdutosInseridos();
		}
		
		// Totals and alerts are recalculated even when nothing was inserted.
		calcularTotalizadoresPedido(oPedido);
		CalcularAlertasPedido(oPedido);
		oPedido.getObservable().disparaNotificacaoDoObserver();
		return produtosErro;
	}
	
	/**
	 * Método para incluir os produtos retornados do carrinho como produtos
	 * para a coleta de estoque via pré-pedido.
	 * @param sparseItemArray
	 * Produtos que serão incluídos no pedido via pré-pedido.
	 * @param bundle
	 * Dicionário de dados.
	 * @return
	 * Lista com os produtos que não foram inseridos com os motivos por isso ou nulo se todos forem incluídos.
	 */
	@SuppressLint("UseSparseArrays")
	public androidx.collection.LongSparseArray<String> adicionarProdutosColetaEstoque(Pedido oPedido, androidx.collection.LongSparseArray<Produto> sparseItemArray, HashMap<String, Boolean> bundle){
		// Stays null when no product fails, so callers must check for null.
		androidx.collection.LongSparseArray<String> produtosErro = null;

		for (int x = 0; x < sparseItemArray.size(); x++){
			Produto produto = sparseItemArray.valueAt(x);
	
			// Only products marked for pre-order are recorded. Any non-null DAL result is reported
			// with the same fixed text below.
			Produto msgErro = produto.isCheckedPrePedido() ? oPedidosDAL.gravarRegistroColetaEstoque(oPedido, produto) : null;
			
			if (msgErro != null){
				if (produtosErro == null) produtosErro = new LongSparseArray<String>();
				produtosErro.put(produto.getCodigo(), "A coleta do produto para esse cliente \n ja foi realizada.");
			}
		}

		return produtosErro;
	}

	/**
	 * Método para obter um produto do backup do pedido.
	 * @param NumPedidot
	 *            (Pedido) Pedido existente.
	 * @param Produto
	 *            (ProdutoBase) Produto a ser localizado.
	 * @return (Produto) Produto localizado.
	 */
	public Produto obterProdutoPedido(Pedido NumPedidot, ProdutoBase Produto, boolean bClearScreenViewHolder) {
		Produto oProduto = oPedidosDAL.obterProdutoPedido(NumPedidot.getNumPedido(), Produto, bClearScreenViewHolder);
		return oProduto;
	}

	public Produto obterProdutoPedidoUsaEmbalagem(Pedido NumPedidot, Produto Produto) {

		Produto oProduto = oPedidosDAL.obterProdutoPedidoUsaEmbalagem(NumPedidot.getNumPedido(), Produto);
		return oProduto;
	}
	
	/**
	 * Método para obter um produto do backup do pedido.
	 * @param NumPedidot
	 *            (Pedido) Pedido existente.
	 * @param Produto
	 *            (Produto) Produto a ser localizado.
	 * @return (Produto) Produto localizado.
	 */
	public Produto obterProdutoPedido(Pedido NumPedidot, Produto Produto, boolean bClearScreenViewHolder) {
		// The full product is wrapped in a ProdutoBase for the lookup.
		Produto oProduto = oPedidosDAL.obterProdutoPedido(NumPedidot.getNumPedido(), new ProdutoBase(Produto), bClearScreenViewHolder);
		return oProduto;
	}
	
	/**
	 * Método para limpar os itens do pedido logado.
	 */
	public void limparItensPedido(Pedido oPedido) {
		// A null order skips the in-memory reset, but the persisted items are still cleared.
		if (oPedido != null)
			oPedido.setListProdutoBase(new norvavan.android.Util.ArrayList<ProdutoBase>());
		oPedidosDAL.limparItensPedido();
	}
	
	/**
	 * Método para obter a próxima sequência para o número de pedido
	 */
	public void obterProximaSequenciaPedido(Pedido oPedido) {
		oPedido.setSequenciaAtual(oPedidosDAL.obterProximaSequenciaPedido(oPedido.getNumPedido()));
	}
	
	/**
	 * Método que deve-se obter os produtos de um pedido (se for carrinho, método
	 * de levantar informações da própria tabela (ao carrinho).
	 * @return ArrayList com todos os produtos inseridos no pedido.
	 */
	public ArrayList<Produto> getListaProdutoPedido(Pedido oPedido){
		return oPedidosDAL.obterListProdutoPedido(oPedido.getNumPedido());
	}
	
	public void preencherListaProdutoPedido(Pedido oPedido){
		oPedido.setProdutos(oPedidosDAL.obterListProdutoPedido(oPedido.getNumPedido()));
	}
	
	public void preencherListaMixCategoriaPedido(Pedido oPedido) {
		oPedido.setListaCodigosMixCategoria(new UtilAlertaMixCategoria(oPedido).getListaCodigoMixCategoriaPedido());

	}

	public void preencherListaProdutoBasePedido(Pedido oPedido) {
		oPedido.setListProdutoBase(oPedidosDAL.obterListaProdutoBasePedido(oPedido,
				oPedido.getNumPedido(),
				oPedido.getFilial().getCodigo(),
				0, null));
	}

	public norvavan.android.Util.ArrayList<ProdutoBase> getPreencherListaProdutoBasePedido(Pedido oPedido, int start, String limit) {
		return oPedidosDAL.obterListaProdutoBasePedido(oPedido,
				oPedido.getNumPedido(),
				oPedido.getFilial().getCodigo(),
				start, limit);
	}
	
	/**
	 * Este método serve para verificar se há ambas as operações de troca para o produto passado. 
	 * @param oProduto Produto que poderá ser associado às operações de troca.
	 * @return Um booleano indicando se o produto é associado às operações de troca ou não.
	 */
	public boolean verificarExistenciaAmbasOperacoesTroca(Produto oProduto) {
		return oPedidosDAL.verificarExistenciaAmbasOperacoesTroca(oProduto);
	}
	
	/**
	 * Método para recuperar os produtos com o mesmo código.
	 * @param codprod Código do produto base a ser considerado.
	 * @return Lista de produtos base com o código informado.
	 */
	public List<ProdutoBase> obterListProdutosMesmoCodigo(int codprod) {
		return oPedidosDAL.obterListProdutosMesmoCodigo(codprod);
	}
	
	/**
	 * Método responsável em obter uma lista de pedidos de entrega futura pertencentes a um cliente.
	 * @param cliente Cliente relacionado aos pedidos.
	 * @param tipoentrega Tipo entrega.
	 * @param entregaInicial Data de entrega inicial para filtro.
	 * @param entregaFinal Data de entrega final para filtro.
	 * @return Lista com os pedidos de entrega futura.
	 */
	public List<Pedido> listarPedidosEntregaFutura(selratia.android.Entity.Cliente cliente, long tipoentrega, Date entregaInicial, Date entregaFinal){
		return oPedidosDAL.listarPedidosEntregaFutura(cliente, tipoentrega, entregaInicial, entregaFinal);
	}

	/**
	 * Método responsável em verificar se existe pedido de entrega futura pertencente a um cliente.
	 * @param cliente Cliente relacionado aos pedidos.
	 * @return Verdadeiro se existir pedido de entrega futura para o cliente.
	 */
	public final boolean verificarExistenciaPedidoEntregaFutura(selratia.android.Entity.Cliente cliente){
		return oPedidosDAL.verificarExistenciaPedidoEntregaFutura(cliente);
	}

	/**
	 * Remove do estoque os itens de entrega futura do pedido.
	 * @param oPedido Pedido que terá os itens (de pré-pedido) inseridos removidos do estoque.
	 */
	public final void removerEstoqueEntregaFutura(Pedido oPedido){
		oPedidosDAL.removerEstoqueEntregaFutura(oPedido);
	}

	/**
	 * Devolve ao estoque os itens de entrega futura do pedido.
	 * @param oPedido Pedido que terá os itens (de pré-pedido) inseridos adicionados ao estoque.
	 */
	public final void adicionarEstoqueEntregaFutura(Pedido oPedido){
		oPedidosDAL.adicionarEstoqueEntregaFutura(oPedido);
	}

	public List<FornecedorTotalizador> obterListaFornecedoresNoPedido(long numPed) {
		return oPedidosDAL.obterListaFornecedoresNoPedido(numPed);
	}
	
	/**
	 * Remove os item do pedido com relação à campanha.
	 */
	public void removerItensCampanha(Pedido oPedido, int CodigoCampanhaDesconto) {
		List<ProdutoBase> campanhaitems = oPedidosDAL.listarProdutosBaseInseridosPelaCampanha(oPedido, CodigoCampanhaDesconto);
		// The list's monitor is held across the removals so that notifyAll below is legal and
		// wakes threads waiting on that list. Listeners are switched on App.getPedido(), not on
		// oPedido.
		synchronized (oPedido.getListProdutoBase()) {
			App.getPedido().setListenersAtivos(false);
			for (ProdutoBase produto : campanhaitems) 
				 removerItemPedido(oPedido, produto);
			App.getPedido().setListenersAtivos(true);
			oPedido.reconstruirListaProdutosInseridos();
			oPedido.getListProdutoBase().notifyAll();
		}
	}
	

	//Método para remover itens inseridos no pedido através do pré-pedido.
	public void removerItensPrePedido(Pedido oPedido) {
		// Pre-order items are gathered into a separate list first, so the removal loop does not
		// iterate over getListProdutoBase itself.
		List<ProdutoBase> prePedidoitems = new ArrayList<ProdutoBase>();
		for (ProdutoBase Produto : oPedido.getListProdutoBase()) 	
			if (Produto.isCheckedPrePedido()) prePedidoitems.add(Produto);
		
		synchronized (oPedido.getListProdutoBase()) {
			oPedido.setListenersAtivos(false);
			for (ProdutoBase produto : prePedidoitems) 
				 removerItemPedido(oPedido, produto);
			oPedido.setListenersAtivos(true);
			oPedido.reconstruirListaProdutosInseridos();
			oPedido.getListProdutoBase().notifyAll();
		}
	}

	public ArrayList<ProdutoBase> listarProdutosBaseInseridosForaCampanha(long CodigoProduto, int CodigoCampanhaDesconto){
		return oPedidosDAL.listarProdutosBaseInseridosForaCampanha(CodigoProduto, CodigoCampanhaDesconto);
	}
	
	public boolean verificarExistenciaCampanhaPedido(long CodigoProduto, int CodigoCampanhaDesconto) {
		return oPedidosDAL.verificarExistenciaCampanhaPedido(CodigoProduto, CodigoCampanhaDesconto);
	}

	/*
	 * Método utilizado para modificar o percentual de desconto ao alterar o percentual de desconto
	 * no campo percentual do carrinho.
	 * Não faz validação de desconto máximo nem de preço mínimo final.
	 */
	public void alterarPercentualDesconto(Produto Produto, ProdutoBase ProdutoBase, double xPercentual){
		// The order of steps matters. The percentage is applied first, then the minimum price,
		// then the maximum flexible discount, then the product data. A failure in the last step is
		// only logged, and the item is still re-added.
		Produtos prodBLL = new Produtos();
		prodBLL.alterarPercentualDesconto(Produto, xPercentual);
		prodBLL.CalcularPrecoMinimo(App.getPedido(), Produto);
		prodBLL.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), Produto, true);
		try {
			prodBLL.CalcularDadosProduto(App.getPedido(), Produto, false, false);
		} catch (BLLGeneralException e) {
			norvavan.android.Util.Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "alterarPercentualDesconto");
		}
		
		// Remove e adiciona novamente o item para aplicar o novo percentual
		App.getPedido().setListenersAtivos(false);
		// Removal and re-insertion run with listeners off, so the change is not reported as two
		// separate item events.
		removerItemPedido(App.getPedido(), ProdutoBase);
		adicionarItemPedido(App.getPedido(), Produto, false);

		App.getPedido().setListenersAtivos(true);
	
		prodBLL.Dispose();
	}
	
	/*
	 * Método utilizado para modificar o percentual de desconto a partir da política
	 * selecionada no simulador.
	 * Não faz validação de desconto máximo nem de preço mínimo final.
	 */
	public void alterarPercentuaSimuladorlDesconto(Produto Produto, ProdutoBase ProdutoBase, DescontoOuAcrescimoComercial politicaSelecionada){
		Produtos prodBLL = new Produtos();
		prodBLL.alterarPercentualDesconto(Produto, politicaSelecionada.getValorDescontoInformadoNoSimulador());
		prodBLL.CalcularPrecoMinimo(App.getPedido(), Produto);
		prodBLL.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), Produto, true);
		try {
			prodBLL.CalcularDadosProduto(App.getPedido(), Produto, false, false);
		} catch (BLLGeneralException e) {
			norvavan.android.Util.Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "alterarPercentualDesconto");
		}
		
		
		
		App.getPedido().setListenersAtivos(false);
		// The simulator percentage and policy code are set before the item is re-added, so the new
		// entry carries them. Unlike the other variants, this one notifies observers when it is
		// done.
		Produto.setPercentualDescontoSimulador(politicaSelecionada.getValorDescontoInformadoNoSimulador());
		Produto.setCodigoDescontoSimulador(politicaSelecionada.getCodigoPolitica());
		
		
		removerItemPedido(App.getPedido(), ProdutoBase);
		
		
		
		adicionarItemPedido(App.getPedido(), Produto, false);
	
		App.getPedido().setListenersAtivos(true);

	
		App.getPedido().getObservable().disparaNotificacaoDoObserver();
		
	}
	
	/**
	 * Same as alterarPercentualDesconto, but it works on the given order instead of
	 * App.getPedido().
	 */
	public void alterarPercentualDescontoSKU(Produto Produto, ProdutoBase ProdutoBase, double xPercentual, Pedido pedido){
		Produtos prodBLL = new Produtos();
		prodBLL.alterarPercentualDesconto(Produto, xPercentual);
		prodBLL.CalcularPrecoMinimo(pedido, Produto);
		prodBLL.ObterPercentualDescontoFlexivelMaximo(pedido, Produto, true);
		try {
			prodBLL.CalcularDadosProduto(pedido, Produto, false, false);
		} catch (BLLGeneralException e) {
			norvavan.android.Util.Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "alterarPercentualDesconto");
		}
		
		pedido.setListenersAtivos(false);
		removerItemPedido(pedido, ProdutoBase);
		adicionarItemPedido(pedido, Produto, false);

		pedido.setListenersAtivos(true);
	
		prodBLL.Dispose();
	}
	
	
	/**
	 * This only recalculates the product. The order's item list and listeners are not touched.
	 */
	public void simuladoralterarPercentualDescontoSKU(Produto Produto, ProdutoBase ProdutoBase, double xPercentual){
		Produtos prodBLL = new Produtos();
		prodBLL.alterarPercentualDesconto(Produto, xPercentual);
		prodBLL.CalcularPrecoMinimo(App.getPedido(), Produto);
		prodBLL.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), Produto, true);
		try {
			prodBLL.CalcularDadosProduto(App.getPedido(), Produto, false, false);
		} catch (BLLGeneralException e) {
			norvavan.android.Util.Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "alterarPercentualDesconto");
		}
	
		prodBLL.Dispose();
	}

	public List<ProdutoBase> carregarProdutosBaseTerceiroCombo(List<Integer> bonificacoes) {

		List<ProdutoBase> listaCusto = new ArrayList<ProdutoBase>();

		// This reads the current App order, not a passed one. An item is kept when its campaign
		// discount code is among the given codes.
		int row = App.getPedido().getListProdutoBase().size();

		for (int i = 0; i < row; i++) {
			if (bonificacoes.contains(App.getPedido().getListProdutoBase().get(i).getCodigoCampanhaDesconto()))
				listaCusto.add(App.getPedido().getListProdutoBase().get(i));
		}

		return listaCusto;
	}

    public void validarTerceiroCombo() {
        synchronized (App.getPedido().getListProdutoBase()) {
            ArrayList<ProdutoBase> listProdutoBase = App.getPedido().getListProdutoBase();
            Pedidos oPedidos;
            // percDesconto is declared outside the loop, so for a campaign item where neither
            // branch below assigns it, the value left by the previous item is what gets applied.
            double percDesconto = 0.0;
            for (int i = 0; i < listProdutoBase.size(); i++) {
                ProdutoBase oProdutoBase = listProdutoBase.get(i);
                // Items without a progressive campaign but with a third or continuous combo get
                // their price recalculated. Items with a campaign go to the next branch, and items
                // with neither are left untouched.
                if (oProdutoBase.getCodigoCampanhaDesconto() <= 0 && (oProdutoBase.getCodTerceiroCombo() > 0 || oProdutoBase.getComboContinuo() > 0)) {
                    oPedidos = new Pedidos();
                    Produtos oProdutos = new Produtos();
                    try {
                        Produto oProd = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, this.removendoDescontoSimulador);
                        oProdutos.defineValoresIniciaisDoProduto(oProd, App.getPedido(), oProd.getQuantidade(), oProd.getCodigoBarras(), false, false, false);//calcula o preco novamente
                        oPedidos.recalcularTerceiro(App.getPedido(), oProdutoBase);
                    } catch (Exception e) {
                        // A failure on one item is logged and the loop moves on to the next one.
                        Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                    } finally {
                        oProdutos.Dispose();
                        oPedidos.Dispose();
                    }
                } else if (oProdutoBase.getCodigoCampanhaDesconto() > 0) {
                    try {
                        Produto oProdutoDescontoProgressivo = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, this.removendoDescontoSimulador);
                        // The regular combo is loaded first. The type L combo replaces it only
                        // when none was found or when its percentage is higher, e.g. regular 5 and
                        // L 8 keeps L.
                        oProdutoDescontoProgressivo.getPoliticasComerciais().setComboContinuo(this.carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto()));
                        ComboContinuo oCombo = this.carregarTerceiroComboTipoL(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto());
                        if (oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo() == null){
                            oProdutoDescontoProgressivo.getPoliticasComerciais().setComboContinuo(oCombo);
                        }
                        else if (oCombo != null && oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto() < oCombo.getPercDesconto()) {
                            oProdutoDescontoProgressivo.getPoliticasComerciais().setComboContinuo(oCombo);
                        }

                        // Campaign percentages are stored as fractions and are scaled to percent
                        // here, e.g. 0.05 becomes 5. For type "F" the applied percentage wins only
                        // when it differs from the base one.
                        if ("F".equals(oProdutoDescontoProgressivo.getTipoDesconto()) && oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado() != oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto()) {
                            percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDescontoAplicado();
                            percDesconto *= 100;
                        } else if (!oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().isAlterarPtabela()) {
                            percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto();
                            percDesconto *= 100;
                        }

                        // Combo percentages are compared without scaling, so they are already in
                        // percent. A third combo raises the discount to the combo value when
                        // flexible discount over automatic is allowed, and otherwise caps it
                        // there. Example: campaign 0.03 gives 3 and the combo is 5, so the result
                        // is 5 if flexible and 3 if not.
                        if (oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo() != null) {
                            if(oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()) {
                                if (App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                                    if (percDesconto < oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                                        percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                                    }
                                } else if (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                                    if (percDesconto > oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                                        percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                                    }
                                }
                            } else {
                                // A plain continuous combo replaces the campaign percentage only
                                // when the campaign does not change the table price.
                                if (!oProdutoDescontoProgressivo.getPoliticasComerciais().getPoliticaCampanhaDesconto().isAlterarPtabela()) {
                                    percDesconto = oProdutoDescontoProgressivo.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                                }
                            }
                        }

                        this.alterarPercentualDesconto(oProdutoDescontoProgressivo, oProdutoBase, percDesconto);
                    } catch (Exception e) {
                        Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                    }

                }
            }
            // This must run on the same object locked at the top. Calling notifyAll without
            // holding that monitor throws IllegalMonitorStateException. Waiters are woken once,
            // after every item has been processed.
            App.getPedido().getListProdutoBase().notifyAll();
        }
    }

    /**
     * Each call opens and disposes its own CampanhasDesconto.
     */
    public ComboContinuo carregarTerceiroComboTipoL(String codigoFilial, int codigoPolitica) {
        CampanhasDesconto oCampanha = new CampanhasDesconto();
        ComboContinuo oCombo = oCampanha.carregarTerceiroComboTipoL(codigoFilial, codigoPolitica);
        oCampanha.Dispose();
        return oCombo;
    }

    public ComboContinuo carregarTerceiroCombo(String codigoFilial, int codigoPolitica) {
        CampanhasDesconto oCampanha = new CampanhasDesconto();
        ComboContinuo oCombo = oCampanha.carregarTerceiroCombo(codigoFilial, codigoPolitica);
        oCampanha.Dispose();
        return oCombo;
    }

    /**
     * This overload takes no lock and sends no notification. It works on the products of the
     * campaigns stored for numPedido.
     */
    public void validarTerceiroCombo(int numPedido) {
        List<Integer> listCampanhas;
        listCampanhas = oPedidosDAL.obterCampanhasDescontoTerceiroCombo(numPedido);
        List<ProdutoBase> listProdutoBase = carregarProdutosBaseTerceiroCombo(listCampanhas);
        double percDesconto;

        for (ProdutoBase oProdutoBase : listProdutoBase) {
            Produto oProduto = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, this.removendoDescontoSimulador);
            oProduto.getPoliticasComerciais().setComboContinuo(carregarTerceiroCombo(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto()));
            ComboContinuo oCombo = this.carregarTerceiroComboTipoL(App.getPedido().getFilial().getCodigo(), oProdutoBase.getCodigoCampanhaDesconto());
            if (oProduto.getPoliticasComerciais().getComboContinuo() == null){
                oProduto.getPoliticasComerciais().setComboContinuo(oCombo);
            }
            else if (oCombo != null && oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto() < oCombo.getPercDesconto()) {
                oProduto.getPoliticasComerciais().setComboContinuo(oCombo);
            }
            // Unlike the parameterless overload, this one always starts from the base campaign
            // percentage times 100. A plain continuous combo also overrides it here regardless of
            // the table price flag.
            percDesconto = oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto() * 100.0;
            if (oProduto.getPoliticasComerciais().getComboContinuo() != null){
                 if(oProduto.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()){
                    if (App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                        if (percDesconto < oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                            percDesconto = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                        }
                    } else if (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {
                        if (percDesconto > oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto()) {
                            percDesconto = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                        }
                    }
                } else {
                     percDesconto = oProduto.getPoliticasComerciais().getComboContinuo().getPercDesconto();
                 }
            }
            alterarPercentualDesconto(oProduto, oProdutoBase, percDesconto);

        }
    }

    public String listarPedidosPendentes() {
        return oPedidosDAL.listarPedidosPendentes();
    }

    public norvavan.android.Util.ArrayList<ProdutoBase> obterListaProdutoBaseCampanhas(Pedido oPedido) {
        return oPedidosDAL.obterListaProdutoBaseCampanhas(oPedido.getNumPedido(), oPedido.getFilial().getCodigo());
    }

    public void carregarProfissionalVenda(Pedido oPedido) {
        // This runs only when the branch setting is enabled, and an absent setting counts as
        // disabled.
        if (Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "FIL_INFORMARPROFISSIONALVENDA", false)) {

            Profissionais oProfissionais = new Profissionais();
            List<GenericModel> listaProfissionais = oProfissionais.listarProfissionais(oPedido.getCliente().getCodigo(), "");

            if (listaProfissionais.size() > 0) {

                // An already chosen professional is kept, otherwise the first one listed becomes
                // the default.
                if (oPedido.getCodProfissionalVenda() == null) {
                    oPedido.setCodProfissionalVenda(listaProfissionais.get(0).getCodigo());
                }

            }
            oProfissionais.Dispose();
        }
    }

    public void excluirPedsAntigos() {
        oPedidosDAL.excluirPedsAntigos();
    }

    public AutorizacaoLucratividade getAutorizacaoLucratividade(Pedido oPedido) {
        return oPedidosDAL.getAutorizacaoLucratividade(oPedido);
    }

    public Queue<Long> listarCodigoPedidosPendentesAnterioresAh(Date dataVigenciaInicialAh) {
        Queue<Long> fila = new LinkedList<>();
        // A null date yields an empty queue without querying.
        if (dataVigenciaInicialAh == null) {
            return fila;
        }
        // The date is sent as year-month-day text, formatted in the device default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataVigencia = sdf.format(dataVigenciaInicialAh);
        fila.addAll(oPedidosDAL.listarCodigoPedidosPendentesAnterioresAh(dataVigencia));
        return fila;
    }

    public List<GarantiaMotivo> listarMotivosGarantia() {
        return oPedidosDAL.ListarMotivosGarantia();
    }

    public String obterUnidadeEmbalagem(long plu, int codigoFilial) {
        return oPedidosDAL.obterUnidadeEmbalagem(plu, codigoFilial);
    }

    public boolean removerDescontoSimuladorDosProdutos() {
        // The flag is passed to every product lookup while the simulator discount is being
        // removed, and is cleared afterwards.
        this.removendoDescontoSimulador = true;
        Pedido oPedido = App.getPedido();
        Produtos oProdutos = new Produtos();
        if (oPedido != null) {
            HashMap<String, Boolean> parametroCalculoPreco = new HashMap<String, Boolean>();
            parametroCalculoPreco.put("MANTER_QUANTIDADE", true);
            norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase = new norvavan.android.Util.ArrayList<>();
            // The loop runs over a copy, so changes made to the order list during removal do not
            // affect the iteration.
            listProdutoBase.addAll(oPedido.getListProdutoBase());
            for (ProdutoBase oProdutoBase : listProdutoBase) {
                try {
                    Produto oProduto = obterProdutoPedido(oPedido, oProdutoBase, this.removendoDescontoSimulador);
                    if (oProduto.isUtilizandoDescontoSimulador()) {
                        // An empty commercial discount replaces the simulator discount. Per-item
                        // failures are ignored, and the method always returns true.
                        this.alterarPercentuaSimuladorlDesconto(oProduto, oProdutoBase, new DescontoOuAcrescimoComercial());
                    }
                } catch (Exception ignored) { }
            }
        }
        oProdutos.Dispose();
        this.removendoDescontoSimulador = false;
        return true;
    }

    public List<Produto> getItensColetasObrigatorio() {
        return oPedidosDAL.itensColetasObrigatorio();
    }

    public HashMap<Long, HashMap<String, Object>> revalidarBloqueioDePedidosInadimplentesESemCredito() {
        HashMap<Long, HashMap<String, Boolean>> pedidosBloqueadosPorInadinplenciaECredito = oPedidosDAL.carregarListaPedidosBloqueadosPorInadinplenciaECredito();
        HashMap<Long, HashMap<String, Object>> pedidosLiberados = new HashMap<>();
        Pedidos oPedidosBLL = new Pedidos();
        Clientes oClientesBLL = new Clientes();
        for (Long numeroPedido : pedidosBloqueadosPorInadinplenciaECredito.keySet()) {
            // Both keys must be present in every entry. A missing one unboxes null and throws
            // outside the try, which ends the whole loop.
            boolean temLimitePendente = pedidosBloqueadosPorInadinplenciaECredito.get(numeroPedido).get("LIMITE_CREDITO");
            boolean temInadimplenciaPendente = pedidosBloqueadosPorInadinplenciaECredito.get(numeroPedido).get("INADIMPLENCIA");
            boolean bloqueadoSemCreditoNovamente = false;
            boolean bloqueadoInadimplenteNovamente = false;
            int codigoCliente = 0;
            String nomeCliente = "";
            String motivoBloqueio = "";
            boolean houveExcecao = false;
            try {
                Pedido oPedido = oPedidosBLL.carregarPedido(numeroPedido, false, numeroPedido);
                Cliente oCliente = oClientesBLL.CarregarCliente(oPedido.getCliente().getCodigo(), false, false, false);
                bloqueadoSemCreditoNovamente = oPedidosBLL.isBloquearPedidoClienteSemLimite(oPedido.getValorTotal(), oCliente.getCredito().getDisponivel());
                bloqueadoInadimplenteNovamente = oPedidosBLL.isBloquearPedidoClienteInadimplente(oCliente.getCodigo(), new ArrayList<>());
                codigoCliente = oCliente.getCodigo();
                nomeCliente = oCliente.getNome();
                // If both blocks were lifted, the reasons are joined by a newline. If one was
                // lifted, only that reason is used, and if none were lifted the text is empty.
                motivoBloqueio = ((temLimitePendente && !bloqueadoSemCreditoNovamente) && (temInadimplenciaPendente && !bloqueadoInadimplenteNovamente) ? "Limite de crédito liberado\nPagamento de títulos vencidos" : (temLimitePendente && !bloqueadoSemCreditoNovamente ? "Limite de crédito liberado" : (temInadimplenciaPendente && !bloqueadoInadimplenteNovamente ? "Pagamento de títulos vencidos" : "")));
            } catch (Exception e) {
                houveExcecao = true;
            }
            // Every order that reloaded without error is returned, including ones still blocked,
            // and the two flags tell which. Failed orders are neither returned nor updated.
            if (!houveExcecao) {
                HashMap<String, Object> vHashMap = new HashMap<>();
                vHashMap.put("BLOQUEADO_SEMLIMITE", bloqueadoSemCreditoNovamente);
                vHashMap.put("BLOQUEADO_INADIMPLENTE", bloqueadoInadimplenteNovamente);
                vHashMap.put("CODIGO_CLIENTE", codigoCliente);
                vHashMap.put("NOME_CLIENTE", nomeCliente);
                vHashMap.put("MOTIVO_LIBERACAO", motivoBloqueio);
                pedidosLiberados.put(numeroPedido, vHashMap);
            }

            if (!houveExcecao) {
                this.oPedidosDAL.atualizarPedidoInadimplenteEhCreditoNegativo(numeroPedido, bloqueadoSemCreditoNovamente, bloqueadoInadimplenteNovamente);
            }
        }
        return pedidosLiberados;
    }

    public boolean existePedidoNaHistoricoPedC(long numPedido) {
        // Non-positive order numbers return false without a query.
        if (numPedido > 0) {
            return this.oPedidosDAL.existePedidoNaHistoricoPedC(numPedido);
        }
        return false;
    }

    public void aplicarMegadesconto() {
        norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase = App.getPedido().getListProdutoBase();
        synchronized (listProdutoBase) {
            ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
            for (int i = 0; i < listaProdutosPedido.size(); i++) {
                ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
                try {
                    Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(App.getPedido());
                    Produto oProduto = validarmegadesc.getProduto();
                    ArrayList<EscolhaCerta> listdesc = validarmegadesc.getListdesc();
                    validarmegadesc.getListaProdutossku();
                    if (!listdesc.isEmpty() && oProduto != null) {
                        // preco de venda com o primeiro desconto da lista, convertido em percentual sobre o preco de tabela
                        double precoVendaComDesconto = oProduto.getPrecoVenda() * (1.0 - listdesc.get(0).getPercentualDesconto() / 100.0);
                        int numCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
                        Math.MidpointRounding arredondamento = Math.MidpointRounding.AWAY_FROM_ZERO;
                        double precoArredondado = Math.round(precoVendaComDesconto, numCasasDecimaisVenda, arredondamento);
                        // The discount fraction is rounded to the sale decimal places before
                        // scaling. Example: table 10.00, sale 10.00 and a 15% discount give 8.50,
                        // so (10 - 8.5) / 10 = 0.15 becomes 15. With 2 places, 0.1234 would become
                        // 12.
                        double percDesconto = Math.round((oProduto.getPrecoTabela() - precoArredondado) / oProduto.getPrecoTabela(), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), arredondamento) * 100.0;
                        // The pre-discount sale price is saved so that the removal methods can
                        // rebuild the original percentage from it.
                        oProduto.setPrecoVendabkp(oProduto.getPrecoVenda());
                        oProduto.setprodutocombopeg(true);
                        alterarPercentualDescontoSKU(oProduto, oProdutoBase, percDesconto, App.getPedido());
                        App.getPedido().setComboSku(true);
                    }
                } catch (Exception e) {
                    Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                }
            }
        }
        // The notification takes the lock again after the first block has released it, so other
        // threads may run in between.
        synchronized (listProdutoBase) {
            listProdutoBase.notifyAll();
        }
    }

    public void removerMegadesconto() {
        synchronized (App.getPedido().getListProdutoBase()) {
            ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
            for (int i = 0; i < listaProdutosPedido.size(); i++) {
                ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
                try {
                    Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(App.getPedido());
                    Produto oProduto = validarmegadesc.getProduto();
                    validarmegadesc.getListdesc();
                    if (validarmegadesc.getListaProdutossku().contains(oProduto.getCodigo())) {
                        // The percentage is rebuilt from the saved price. Example: table 10.00 and
                        // backup 9.00 give 0.10, which becomes 10. Only products in the SKU list
                        // are touched.
                        alterarPercentualDescontoSKU(oProduto, oProdutoBase, Math.round((oProduto.getPrecoTabela() - oProduto.getPrecoVendabkp()) / oProduto.getPrecoTabela(), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO) * 100.0, App.getPedido());
                    }
                } catch (Exception e) {
                    Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
                }
            }
        }
        synchronized (App.getPedido().getListProdutoBase()) {
            App.getPedido().getListProdutoBase().notifyAll();
        }
    }

    /**
     * Same restoration as removerMegadesconto, but for the given order and without locking or
     * notifying.
     */
    public void removerMegadescontoEdicao(Pedido oPedido) {
        ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(oPedido, 0, "");
        for (int i = 0; i < listaProdutosPedido.size(); i++) {
            ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
            try {
                Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(oPedido);
                Produto oProduto = validarmegadesc.getProduto();
                validarmegadesc.getListdesc();
                if (validarmegadesc.getListaProdutossku().contains(oProduto.getCodigo())) {
                    alterarPercentualDescontoSKU(oProduto, oProdutoBase, 100.0 * Math.round((oProduto.getPrecoTabela() - oProduto.getPrecoVendabkp()) / oProduto.getPrecoTabela(), oPedido.getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO), oPedido);
                }
            } catch (Exception e) {
                Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
            }
        }
    }

    /**
     * This only sets the order flags when a product has a discount list. It changes no prices and
     * never clears the flags.
     */
    public void validarMegadesconto() {
        ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");
        for (int i = 0; i < listaProdutosPedido.size(); i++) {
            ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
            try {
                Validarmegadesc validarmegadesc = new Validarmegadesc(oProdutoBase).invoke(App.getPedido());
                Produto oProduto = validarmegadesc.getProduto();
                ArrayList<EscolhaCerta> listdesc = validarmegadesc.getListdesc();
                validarmegadesc.getListaProdutossku();
                if (oProduto != null && !listdesc.isEmpty()) {
                    App.getPedido().setTemcombo(true);
                    App.getPedido().setComboSku(true);
                }
            } catch (Exception e) {
                Log.e("Pedidos.BLL", e.getMessage() != null ? e.getMessage() : "validarTerceiroCombo");
            }
        }
    }

    public void aplicarCampanhaDescontoProgressivo(Pedido oPedido) {
        synchronized (oPedido.getListProdutoBase()) {
            Produto oProduto;
            CampanhaDescontoProgressivoUtil util = new CampanhaDescontoProgressivoUtil();
            ArrayList<ProdutoBase> listaProdutosPedido = getPreencherListaProdutoBasePedido(oPedido, 0, "");
            CampanhaDescontoProgressivoFaixa oFaixaCampanhaDesconto = util.obterMaiorFaixaDesconto(oPedido);
            // The campaign is chosen from the highest discount tier the order reaches.
            CampanhaDescontoProgressivo oCampanhaDescontoProgressivo = util.obterCampanha(oFaixaCampanhaDesconto.getCodigoCampanha());
            List<Triple<Integer, Long, Double>> listProdutoCodigoCodigoBarrasPercentualDesconto = util.obterTripleCodigoCodigoAuxiliarDescontoProdutosAdicionados(oCampanhaDescontoProgressivo, oFaixaCampanhaDesconto, oPedido);
            double maiorPercentualDesconto;
            double valorPrecoTabelaComDesconto;
            for (int i = 0; i < listaProdutosPedido.size(); i++) {
                ProdutoBase oProdutoBase = listaProdutosPedido.get(i);
                oProduto = obterProdutoPedido(oPedido, oProdutoBase, false);
                for (int j = 0; j < listProdutoCodigoCodigoBarrasPercentualDesconto.size(); j++) {
                    // A product matches only when both code and barcode are equal, and only the
                    // first match is applied.
                    if (listProdutoCodigoCodigoBarrasPercentualDesconto.get(j).getFirst().intValue() == oProdutoBase.getCodigo() && listProdutoCodigoCodigoBarrasPercentualDesconto.get(j).getSecond().longValue() == oProdutoBase.getCodigoBarras()) {
                        // Example: table 20.00 and 12.5% give 17.50 after rounding, so (20 - 17.5)
                        // / 20 * 100 = 12.5. Rounding and the target order come from
                        // App.getPedido(), not from oPedido.
                        valorPrecoTabelaComDesconto = Math.round((oProduto.getPrecoTabela() * (1 - (listProdutoCodigoCodigoBarrasPercentualDesconto.get(j).getThird() / 100))), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), Math.MidpointRounding.AWAY_FROM_ZERO);
                        maiorPercentualDesconto = 0;
                        // If the campaign minimum price is not reached, the product is still
                        // marked and its discount is set to 0.
                        if (util.obterAtingimentoPrecoMinCampanha(oCampanhaDescontoProgressivo, oPedido)) {
                            maiorPercentualDesconto = ((oProduto.getPrecoTabela() - valorPrecoTabelaComDesconto) / oProduto.getPrecoTabela()) * 100;
                        }
                        oProduto.setCampanhaDescontoProgressivo(true);
                        oProduto.setPrecoVendabkp(oProduto.getPrecoVenda());
                        alterarPercentualDescontoSKUDescontoProgressivo(oProduto, oProdutoBase, maiorPercentualDesconto, App.getPedido());
                        break;
                    }
                }

            }
            // Locking again on the monitor already held is re-entrant, so this does not block.
            synchronized (oPedido.getListProdutoBase()) {
                oPedido.getListProdutoBase().notifyAll();
            }
        }
    }

    /**
     * Clears the progressive discount from every flagged item and from the order, holding the item
     * list lock throughout.
     */
    public void removerCampanhaDescontoProgressivo(Pedido pedido){
        synchronized (pedido.getListProdutoBase()) {
            java.util.ArrayList<ProdutoBase> listaProdBase = getPreencherListaProdutoBasePedido(pedido, 0, "");
            for(int i=0;i<listaProdBase.size();i++) {
                ProdutoBase prodBase = listaProdBase.get(i);
                Produto oProduto = obterProdutoPedido(pedido, prodBase, false);
                if (oProduto.isCampanhaDescontoProgressivo()) {
                    oProduto.setCampanhaDescontoProgressivo(false);
                    // The current price is kept as the backup before the percentage is reset to
                    // zero.
                    oProduto.setPrecoVendabkp(oProduto.getPrecoVenda());
                    alterarPercentualDescontoSKUDescontoProgressivo(oProduto, prodBase, 0, pedido);
                }
            }
            pedido.setCampanhaDescontoProgressivo(false);
            // Java monitors are reentrant, so taking this lock again while already holding it does
            // not block; notifyAll must be called with the monitor held.
            synchronized (pedido.getListProdutoBase()) {
                pedido.getListProdutoBase().notifyAll();
            }
        }
    }

    public final void alterarPercentualDescontoSKUDescontoProgressivo(Produto oProduto, ProdutoBase prodBase, double percentualCampanhaDescProgessivo, Pedido oPedido){

        Produtos dProdutos = new Produtos();

        dProdutos.alterarPercentualCampanhaDescontoProgressivo(oProduto,percentualCampanhaDescProgessivo, oPedido);
        dProdutos.CalcularPrecoMinimo(oPedido,oProduto);
        try {
            dProdutos.CalcularDadosProduto(oPedido, oProduto, false, false);
        } catch (BLLGeneralException ex){
            Log.e("Pedidos.BLL", (ex.getMessage() != null ? ex.getMessage() : "alterarPercentualDesconto"));
        }
        // Replace the item so the order picks up the recalculated product
        oPedido.setListenersAtivos(false);
        removerItemPedido(oPedido, prodBase);
        adicionarItemPedido(oPedido,oProduto,false);
        oPedido.setListenersAtivos(true);
        dProdutos.Dispose();


    }

    public int getObterColetaEstoqueProduto(Pedido pedido, int codmercadoria, String coddistribuicao) {
        return oPedidosDAL.getObterColetaEstoqueProduto(pedido, codmercadoria,coddistribuicao);
    }

    public void removerItensKitAberto(Pedido pedido, int codb) {
        List<ProdutoBase> itens = oPedidosDAL.listarProdutosBaseInseridosKitAberto(pedido, codb);
        synchronized (pedido.getListProdutoBase()) {
            App.getPedido().setListenersAtivos(false);
            for (ProdutoBase item : itens) {
                removerItemPedido(pedido, item);
            }
            App.getPedido().setListenersAtivos(true);
            // Rebuilt once after all removals, then threads waiting on the list are woken.
            pedido.reconstruirListaProdutosInseridos();
            pedido.getListProdutoBase().notifyAll();
        }
    }

    public List<Pair<Long, Long>> getPedidosDoClienteString(String codcli) {
        return oPedidosDAL.getPedidosDoCliente(codcli);
    }

    public class Validarmegadesc {
        public Produto produto;
        public ProdutoBase prodBase;
        public ArrayList<EscolhaCerta> listdesc;
        public List<Integer> listaProdutossku;

        public Validarmegadesc(ProdutoBase prodBase) {
            this.prodBase = prodBase;
        }

        public Produto getProduto() {
            return produto;
        }

        public ArrayList<EscolhaCerta> getListdesc() {
            return listdesc;
        }

        public List<Integer> getListaProdutossku() {
            return listaProdutossku;
        }

        /**
         * Fills all three fields and returns this for chaining; the getters return null until it
         * has run.
         */
        public Validarmegadesc invoke(Pedido pedido) {
            produto = oPedidosDAL.obterProdutoPedidoSKU(pedido.getNumPedido(), prodBase);
            listdesc = campanhaEscolhaCerta.ObterPercdescMegaDesc(pedido.getCliente().getCodigo(), pedido.getFilial().getCodigo(), pedido.getListProdutoBase(), pedido.getCliente().getRamoAtividade().getCodigo(), pedido.getCliente().getPraca().getRegiao().getCodigo());
            listaProdutossku = campanhaEscolhaCerta.ObterItensSKU(pedido.getCliente().getCodigo(), pedido.getFilial().getCodigo());
            return this;
        }
    }

}
