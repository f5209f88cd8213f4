package selratia.android.BLL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Representante;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.utilities.GenericComparator;
import selratia.android.utilities.UtilFuncoes;

public class Pedidos {
	
	/**
	 * This must be assigned before the load methods are called, because they use it directly.
	 */
	public selratia.android.DAL.Pedidos oPedidosDAL = null;
	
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
}
