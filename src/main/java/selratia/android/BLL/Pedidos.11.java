package selratia.android.BLL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Entity.pedido.OrcamentoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.ConfirmationRequestedException;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.R;

public class Pedidos {
	public selratia.android.DAL.Pedidos oPedidosDAL;
	public boolean removendoDescontoSimulador = false;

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

}
