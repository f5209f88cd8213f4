package selratia.android.BLL;

import android.annotation.SuppressLint;

import androidx.collection.LongSparseArray;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Events.PrePedidoEvent;
import selratia.android.BLL.Events.PrePedidoEventType;
import selratia.android.Entity.FornecedorTotalizador;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderQuantityException;
import selratia.android.Exceptions.ProductValidationException;
import selratia.android.R;
import selratia.android.utilities.UtilAlertaMixCategoria;
import selratia.android.utilities.UtilFuncoes;

/**
 * Business layer for order items. Most methods pass straight to oPedidosDAL, so that field must be
 * assigned before they are called.
 */
public class Pedidos {

	/**
	 * Atributo público da classe (Pedidos) para acesso as funções persistêntes
	 * no banco de dados.
	 */
	public selratia.android.DAL.Pedidos oPedidosDAL;
	/**
	 * Atributo público da classe (Pedidos). Flag para verificar se o usuário mudou o plano de pagamento.
	 */
	public boolean InAlteracaoPlPag = false;
 	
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
						if ((sparseItemArray.valueAt(x).getEstoqueDisponivel() < sparseItemArray.valueAt(x).getQuantidade() && App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque()) && !(sparseItemArray.valueAt(x).getQuantidade() > sparseItemArray.valueAt(x).getEstoqueDisponivel())){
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
																		(float)multiplo.floatValue());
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
			String msgErro = produto.isCheckedPrePedido() ? oPedidosDAL.gravarRegistroColetaEstoque(oPedido, produto) : null;
			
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

	public List<FornecedorTotalizador> obterListaFornecedoresNoPedido() {
		return oPedidosDAL.obterListaFornecedoresNoPedido();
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

}
