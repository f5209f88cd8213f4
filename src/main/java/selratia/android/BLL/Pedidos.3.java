package selratia.android.BLL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import norvavan.android.Util.Log;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Titulo;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.AlterarPlanoException;
import selratia.android.Exceptions.DuplicarProdutoException;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskAlterarTipoPedido;
import selratia.android.fragments.FragPedidoCabecalho;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.UtilAlertaMixCategoria;

/**
 * Business rules for an order: payment plan, charge (cobranca), sales type, status and credit
 * blocks. Methods that delegate to oPedidosDAL need it assigned first.
 */
public class Pedidos {
	public boolean InAlteracaoPlPag = false;
	/**
	 * Passed to obterProdutoPedido by every recalculation method in this class.
	 */
	public boolean removendoDescontoSimulador = false;

	public selratia.android.DAL.Pedidos oPedidosDAL;
	
	public void AlterarPlanoPagamento(Pedido pPedido, PlanoPagamento pPlanoPagamento, boolean pManterPreco,
			boolean pManterDesconto, boolean pManterQuantidade, FragPedidoCabecalho.ProcessaAtualizacaoSpinner prp) throws OrderGeneralException, DuplicarProdutoException {
		// This flag also reaches duplicarProduto as PLANO_PAGAMENTO_EM_ALTERACAO here, in
		// alterarTipoPedido and in recalcularTerceiro.
		InAlteracaoPlPag = true;
		List<Produto> oListProdutoDuplicado = new ArrayList<Produto>();
		PlanoPagamento oPlanoPagamentoAnterior;
		List<ProdutoBase> oListProdutoNaoValidado = new ArrayList<ProdutoBase>();
		Map<Produto, String> arr4 = new HashMap<Produto, String>();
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
			int i2 = 1;			
			// Failures are collected instead of stopping at the first one, so the user sees every
			// failing product in one message. AlterarPlanoException failures are reported before
			// DuplicarProdutoException ones.
			for (ProdutoBase produtoBase : pPedido.getListProdutoBase()) {
				try {
					if(prp != null){
						prp.updateProgress(Integer.toString(i2), Integer.toString(qtdItens));
					}
					Produto oProdutoNovo = oProdutosBLL.duplicarProduto(pPedido, this.obterProdutoPedido(pPedido, produtoBase, removendoDescontoSimulador), opcoes);
					oListProdutoDuplicado.add(oProdutoNovo);
					i2++;
				} catch (DuplicarProdutoException localDuplicarProdutoException) {
					oListProdutoNaoValidado.add(produtoBase);
				} catch (final AlterarPlanoException e) {
					arr4.put(e.getProduto(), e.getMessage());
				}
			}
			
			if (!arr4.isEmpty()) {
				StringBuffer positionMessage = new StringBuffer();
				for (Produto produto : arr4.keySet()) {
					positionMessage.append(produto.getCodigo() + " - "
							+ produto.getDescricao() + " - "
							+ arr4.get(produto) + "\n");
				}
				
				String message;
				if (arr4.size() > 1) {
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
		Map<Produto, String> arr4 = new HashMap<>();
		final int qtdItens = pPedido.getListProdutoBase().size();

		Produtos oProdutosBLL = new Produtos();
		try {
			int i2 = 1;
			for (ProdutoBase produtoBase : pPedido.getListProdutoBase()) {
				try {
					if(taskProgress != null){
						taskProgress.updateProgress(Integer.toString(i2), Integer.toString(qtdItens));
					}
					Produto pedidoNovo = this.obterProdutoPedido(pPedido, produtoBase, removendoDescontoSimulador);
					// Discount and quantity are kept. MANTER_PRECO is not set, so prices follow
					// the new sales type.
					HashMap< String, Boolean > opcoes = new HashMap<String, Boolean>();
					opcoes.put("MANTER_DESCONTO", true);
					opcoes.put("MANTER_QUANTIDADE", true);
					opcoes.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
					Produto oProdutoNovo = oProdutosBLL.duplicarProduto(pPedido, pedidoNovo, opcoes);
					oListProdutoDuplicado.add(oProdutoNovo);
					i2++;
				} catch (DuplicarProdutoException localDuplicarProdutoException) {
					oListProdutoNaoValidado.add(produtoBase);
				} catch (final AlterarPlanoException e) {
					arr4.put(e.getProduto(), e.getMessage());
				}
			}
			if (!arr4.isEmpty()) {
				StringBuffer positionMessage = new StringBuffer();
				for (Produto produto : arr4.keySet()) {
					positionMessage.append(produto.getCodigo() + " - "
							+ produto.getDescricao() + " - "
							+ arr4.get(produto) + "\n");
				}
				
				String message;
				if (arr4.size() > 1) {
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
		Map<Produto, String> arr4 = new HashMap<Produto, String>();
		Produtos oProdutosBLL = new Produtos();
		try {
			try {

				// Only this one item is recalculated. Existing items are not cleared; the result
				// is added alongside them.
				ProdutoBase produtoBase = itemNonInserted;

				try {
					Produto pedidoNovo = this.obterProdutoPedido(pPedido, produtoBase, removendoDescontoSimulador);
					HashMap< String, Boolean > opcoes = new HashMap<>();
					opcoes.put("MANTER_QUANTIDADE", true);
					opcoes.put("ALTERANDO_PLANO_PAGAMENTO", true);
					opcoes.put("PLANO_PAGAMENTO_EM_ALTERACAO", InAlteracaoPlPag);
					Produto oProdutoNovo = oProdutosBLL.duplicarProduto(pPedido, pedidoNovo, opcoes);
					oListProdutoDuplicado.add(oProdutoNovo);
				} catch (Exception e) {
					Log.e("Pedidos.BLL", e.getMessage()!=null?e.getMessage():"recalcularTerceiro");
				}

				if (!arr4.isEmpty()) {
					StringBuffer positionMessage = new StringBuffer();
					for (Produto produto : arr4.keySet()) {
						positionMessage.append(produto.getCodigo() + " - "
								+ produto.getDescricao() + " - "
								+ arr4.get(produto) + "\n");
					}
					
					String message;
					if (arr4.size() > 1) {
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

}
