/*
 * Exposes the app's single current order, read from App.getPedido(), to other processes through a
 * binder stub. Clients can read order totals, list products priced for that order's branch,
 * customer and payment plan, add or remove items, and recalculate a product's price after changing
 * its value, quantity or discount. Errors are not thrown across the binder: most methods store a
 * message and its type in lastErrorMessage and clear it on success, so a client calls
 * getLastErrorMessage right after the call it wants to check. In full-price mode listarProdutos
 * caches a loaded product in oProduto, and recalcularPrecoProduto reuses that cache when the
 * product code matches.
 */
package selratia.android.RemoteServices;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.Utilities.Holder;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.Search;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderDiscountAuthorizationException;
import selratia.remoteservices.Entity.Embalagem;
import selratia.remoteservices.Entity.IOrderService;
import selratia.remoteservices.Entity.ProdutoBLL;

/**
 * Bound service that holds no state of its own; all behavior and shared state live in the stub
 * field.
 */
public class OrderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same stub instance, so all clients share oProduto and
		// lastErrorMessage.
		return myOrderServiceStub;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public IOrderService.Stub myOrderServiceStub = new IOrderService.Stub() {

		// Product cache shared between listarProdutos and recalcularPrecoProduto; it is replaced
		// on each reload or recalculation.
		public Produto oProduto;

		// Index 0 holds the message and index 1 holds a TipoMensagemRetorno ordinal as a string. A
		// success sets the array to null. Before any call it is a two-element array of nulls, not
		// null.
		public String[] lastErrorMessage = new String[2];

		@Override
		public long getNumPedido() {
			// Long.MIN_VALUE marks that no order is open; the other two getters use the matching
			// MIN_VALUE sentinels.
			if (App.getPedido() == null)
				return Long.MIN_VALUE;
			else
				return App.getPedido().getNumPedido();
		}

		@Override
		public int getQtdeItens() {
			if (App.getPedido() == null)
				return Integer.MIN_VALUE;
			else
				return App.getPedido().getQtdeItens();
		}

		@Override
		public double getValorPedido() {
			// Double.MIN_VALUE is the smallest positive double, not a negative number, so a caller
			// detecting "no order" must compare against that exact constant.
			if (App.getPedido() == null)
				return Double.MIN_VALUE;
			else
				return App.getPedido().getValorAtendido();
		}

		@Override
		public List<selratia.remoteservices.Entity.Produto> listarProdutos(String[] codigos, boolean prodPrecosFull) {
			// If no order is open, the first dereference below throws a NullPointerException,
			// which is caught, and an empty list is returned.
			Pedido pedido = App.getPedido();
			List<selratia.remoteservices.Entity.Produto> produtos = new ArrayList<>();
			Produtos BLL = null;
			try {
				Search search = new Search();
				search.setFilial(pedido.getFilial().getCodigo());
				search.setRegiao(pedido.getNumRegiao());
				search.setPraca(pedido.getCliente().getPraca().getCodigo());
				search.setIndicePreco((short) pedido.getPlanoPagamento().getIndicePrazo());
				search.setRca((short) pedido.getRepresentante().getCodigo());
				search.setRestringirFornecedores(pedido.getRepresentante().isReStringeFornecedores());
				search.setUtilizaFilialRetira(pedido.getFilial().isUtilizaEstoqueDepositoFechado());
				search.setPercPoliticaComercialGlobal(pedido.getPercPoliticaComercialGlobal());
				search.setCodigoDistribuicao(pedido.getConfiguracoes().getCodigoDistribuicao());
				// Pending stock is considered when either the branch setting or the order's own
				// configuration requests it.
				search.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
				search.setObsPlanoPagamento(pedido.getPlanoPagamento().getObs());
				search.setUsaNomeEcommerce(pedido.getConfiguracoes().isUsaNomeEcommerce());
				search.setBalcaoReserva(pedido.getConfiguracoes().getModoProcessamentoPedido()=='R');
				search.setUsaPrecoAtacado(pedido.getFilial().getTipoPrecificacao().equals("A"));
				search.setSomenteProdComEstoque(App.getFiltroProdutos().isSomenteProdComEstoque());
				search.setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
				search.setTipoVenda(pedido.getTipoVenda().getCodigo());
				search.setUtilizaRestricaoDeptoSecao(pedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
				search.setRamo(pedido.getCliente().getRamoAtividade().getCodigo());
				search.setOcultarProdutosSemEmbalagem(pedido.getUtilizaVendaPorEmbalagem());

				// The search returns at most 50 products, whatever the number of codes requested.
				search.setLimitTotal(50);

				search.setCodcli(pedido.getCliente().getCodigo());
				search.setCodativ(pedido.getCliente().getRamoAtividade().getCodigo());
				// Codes are parsed as longs before any lookup, so one non-numeric code throws
				// NumberFormatException, is caught, and leaves the returned list empty.
				long[] codigosBusca = new long[codigos.length];
				for (int i = 0; i < codigos.length; i++) {
					codigosBusca[i] = Long.parseLong(codigos[i]);
				}
				search.setCodigos(codigosBusca);
				search.setCodplpagmax(pedido.getPlanoPagamento().getCodigo());

				BLL = new Produtos();
				List<Produto> result = BLL.ListarProdutos(search, false);
				for (Produto item : result) {

					// Full mode reloads each product against the order and recalculates it, so net
					// price and taxes are filled in. Otherwise those fields are sent as 0.
					if (prodPrecosFull) {
						// The "already in order" flag is computed before the reload because
						// CarregarProduto receives it as an argument.
						item.setPreviamenteInseridoPedido(verificaProdutoInserido(item));
						item = BLL.CarregarProduto(App.getPedido(), item.getCodigo(), 0, null, false, false, null, item.getCodigoBarras(), false, item.isPreviamenteInseridoPedido(), false, false, item.isCancelouQuestionamentoPolitica(), item.isAplicandoTaxasCarcaca(), false, false, false);
						BLL.CalcularDadosProduto(App.getPedido(), item, false, false);
					}

					// The package carries the multiple only when the product uses multiple
					// quantities, and 0 otherwise. The price with taxes is net + IPI + ST; for
					// example, 10.00 + 1.00 + 2.00 gives 13.00.
					selratia.remoteservices.Entity.Produto produto  = new selratia.remoteservices.Entity.Produto(String.valueOf(item.getCodigo()), item.getDescricao(),
							new Embalagem(item.getCodigoBarras(), item.getEmbalagem(), (item.isUsaMultiploQtde() ? item.getMultiplo() : 0)), 0, item.getPrecoVenda(), item.getPrecoTabela(),
							!prodPrecosFull ? 0 : item.getPrecoSemImpostos(), !prodPrecosFull ? 0 : item.getPrecoSemImpostos() + item.getImpostos().getValorIPI() + item.getImpostos().getValorST(),
							!prodPrecosFull ? 0 : item.getImpostos().getValorST(), !prodPrecosFull ? 0 : item.getImpostos().getValorIPI(),
							item.getEstoqueDisponivel(), item.getInformacoesTecnicas(), "", item.getMarca(), item.getQtUnit(), item.getQtUnitCX(), item.getObs());
					produto.setPercDescontoInformado(item.getPercDescontoInformado());
					// In full mode the flag was already computed on the loaded item. Otherwise it
					// is looked up by code, or by code and barcode.
					if (prodPrecosFull)
						produto.setInseridoPedido(item.isPreviamenteInseridoPedido());
					else
						produto.setInseridoPedido(verificaProdutoInseridoPedido(produto));
					// Products already in the order report the quantity stored in the order rather
					// than the search result's quantity.
					if (produto.isInseridoPedido())
						produto.setQuantidade(verificaProdutoQuantidade(produto));
					else
						produto.setQuantidade(item.getQuantidade());
					produto.setVendaPorEmbalagem(Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false));
					produto.setUsarQtUnitEmbalagem(App.getPedido().getConfiguracoes().isUsarQTUnitProdExibicao());
					// The unit factor is the selected package's factor when the price is per
					// package, and qtUnit otherwise.
					double fatorUnit = item.isPrecoVendaComEmbalagem() ? item.getEmbalagemSelecionada().getFator() : item.getQtUnit();
					produto.setFatorUnit(fatorUnit);

					// A non-zero display-decimals setting overrides the order's sale decimals. The
					// setting is read again for every item.
					int numCasasDecimaisVenda = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMCASASDECIMAIS_EXIBICAO", 0) != 0 ? Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMCASASDECIMAIS_EXIBICAO", 0) : App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
					produto.setNumCasasDecimaisVenda(numCasasDecimaisVenda);

					// The cache assignment that follows runs on every iteration, so after the loop
					// only the last listed product remains cached. For example, listing codes 10
					// and 20 leaves product 20 in oProduto.
					produtos.add(produto);

					// NO MODO DE PRECOS COMPLETO GUARDA O PRODUTO CARREGADO
					// PARA O RECALCULO DE PRECO
					if (prodPrecosFull)
						oProduto = item;
					else
						oProduto = null;
				}

				// This is reached only if every item succeeded. After an exception the returned
				// list still holds the items converted before the failure.
				lastErrorMessage = null;

			} catch (Exception e) {
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
			} finally {
				// The null check covers exceptions thrown before the loader was created.
				if (BLL != null)
					BLL.Dispose();
			}
			return produtos;
		}

		@Override
		public boolean adicionarProdutoPedido(selratia.remoteservices.Entity.Produto produto) {
			boolean sucesso = true;

			try {
				Produtos produtoBLL = new Produtos();

				Produto item;
				try {
					// The loader is disposed as soon as loading ends, even if loading throws.
					item = produtoBLL.CarregarProduto(App.getPedido(), Integer.parseInt(produto.getCodigo()), null, produto.getQuantidade(), false, false, null, produto.getEmbalagem().getCodBarras(), true, produto.isInseridoPedido(), false, false, false, false, false, false, false);
				} finally {
					produtoBLL.Dispose();
				}

				// The client's sale price, table price, discount and authorization flag overwrite
				// the loaded values, so validation judges what the client sent.
				item.setPrecoVenda(produto.getPrecoVenda());
				item.setPrecoVendaInformado(produto.getPrecoVenda());
				item.setPrecoTabelaInformado(produto.getPrecoTabela());
				item.setPercDescontoInformado(produto.getPercDescontoInformado());
				item.setSolicitandoAutorizacaoPreco(produto.isSolicitandoAutorizacaoPreco());

				Pedidos pedidoBLL = new Pedidos();
				try {
					// Validation runs against the global order, and any rejection arrives as a
					// BLLGeneralException.
					pedidoBLL.validarAdicionarItemPedido(App.getPedido(), item, false);
				} finally {
					pedidoBLL.Dispose();
				}

				lastErrorMessage = null;

			} catch (BLLGeneralException e) {
				sucesso = false;
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				// A discount-authorization rejection is tagged Decisao so the client can ask for a
				// decision; every other rejection is tagged Informativo.
				if(e instanceof OrderDiscountAuthorizationException) {
					lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Decisao.ordinal());
				} else {
					lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
				}
			}

			return sucesso;
		}

		@Override
		public boolean verificaProdutoInseridoPedido(selratia.remoteservices.Entity.Produto produto) {
			boolean sucesso = false;
			try {
				// When listing by package, a match needs both code and barcode. A non-numeric
				// barcode throws, is recorded, and the method returns false.
				sucesso = !App.getFiltroProdutos().isListarProdPorEmbalagens() ? App.getPedido().isProdutoExistente(Integer.parseInt(produto.getCodigo())) : App.getPedido().isProdutoExistente(Integer.parseInt(produto.getCodigo()), Long.valueOf(produto.getEmbalagem().getCodBarras()));
				lastErrorMessage = null;
			} catch (Exception e) {
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
			}
			return sucesso;
		}

		// Same check as above for a locally loaded product, used by listarProdutos in full mode;
		// it also overwrites lastErrorMessage.
		public boolean verificaProdutoInserido(Produto produto) {
			boolean sucesso = false;
			try {
				sucesso = !App.getFiltroProdutos().isListarProdPorEmbalagens() ? App.getPedido().isProdutoExistente(produto.getCodigo()) : App.getPedido().isProdutoExistente(produto.getCodigo(), Long.valueOf(produto.getCodigoBarras()));
				lastErrorMessage = null;
			} catch (Exception e) {
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
			}
			return sucesso;
		}

		@Override
		public double verificaProdutoQuantidade(selratia.remoteservices.Entity.Produto produto) {
			double qtd = 0;
			try {
				// Returns 0 when the lookup throws; in that case the error is recorded.
				qtd = !App.getFiltroProdutos().isListarProdPorEmbalagens() ? App.getPedido().ObterQuantidadeProduto(Integer.parseInt(produto.getCodigo())) : App.getPedido().ObterQuantidadeProduto(Integer.parseInt(produto.getCodigo()), produto.getEmbalagem().getCodBarras());
				lastErrorMessage = null;
			} catch (Exception e) {
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
			}
			return qtd;
		}

		@Override
		public boolean removerProdutoInseridoPedido(selratia.remoteservices.Entity.Produto produto) {
			boolean sucesso = true;
			// Created outside the try block so the finally block can always dispose it.
			Pedidos BLL = new Pedidos();
			try {
				// Holding the list's monitor keeps other synchronized users out while lines are
				// removed, and notifyAll wakes any thread waiting on that list.
				synchronized (App.getPedido().getListProdutoBase()) {
					// Iterating backwards means a removal never shifts the indices still to be
					// visited. Every line with the code is removed, whatever its barcode.
					for (int i = App.getPedido().getListProdutoBase().size() - 1; i >= 0; i--) {
						ProdutoBase item = App.getPedido().getListProdutoBase().get(i);
						if (item.getCodigo() == Integer.parseInt(produto.getCodigo())) {
							BLL.removerItemPedido(App.getPedido(), item);
						}
					}
					App.getPedido().getListProdutoBase().notifyAll();
				}
			} catch (Exception e) {
				// lastErrorMessage is set only on failure here; a success leaves it as it was.
				sucesso = false;
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
			} finally {
				BLL.Dispose();
			}

			return sucesso;
		}

		@Override
		public String[] getLastErrorMessage() {
			// Returns the live array rather than a copy.
			return lastErrorMessage;
		}

		@Override
		public selratia.remoteservices.Entity.Produto recalcularPrecoProduto(selratia.remoteservices.Entity.Produto produto, int acao) throws RemoteException {
			try {
				Pedido pedido = App.getPedido();

				// SE O CONTROLE FOR PRA CALCULAR SOBRE O PRECO DE FABRICA E
				// FILIAL CONTROLA MEDICAMENTOS
				boolean calcularSobrePrecoFabrica = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CALCULAR_DESCONTO_SOBRE_PR_FAB", "N").equals("S");

				int numCasasDecimaisVenda;
				// CHECA SE TEM CONFIGURACAO DE CASAS DECIMAIS DE EXIBICAO, SE TIVER,
				// CONSIDERA ESSE VALOR
				if (Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMCASASDECIMAIS_EXIBICAO", 0) != 0) {
					numCasasDecimaisVenda = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMCASASDECIMAIS_EXIBICAO", 0);
				} else {
					// CASO NAO TENHA ESSA CONFIGURACAO, USA A
					// CONFIG NUMCASASDECIMAIS DO PEDIDO
					numCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
				}

				// The pattern is "0." followed by N zeros; for N = 2 it is "0.00". The English
				// locale forces '.' as the separator so the output can be read back with
				// Double.parseDouble.
				NumberFormat formatForSave = new DecimalFormat("0." + new String(new char[numCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));

				// ACESSO QUE INDICA SE PODE ALTERAR O PRECO
				boolean temAcessoPrecoLivre = App.getUsuario().CheckIfAccessIsGranted(200, 17);

				// SE O PRODUTO CALCULADO FOR O MESMO, NAO RECARREGA O PRODUTO
				if (oProduto == null || oProduto.getCodigo() != Integer.parseInt(produto.getCodigo())) {
					// Reloads only when nothing is cached or the cached product has a different
					// code; otherwise the cached product is reused.
					Produtos BLL = new Produtos();
					oProduto = BLL.CarregarProduto(App.getPedido(), Integer.parseInt(produto.getCodigo()), 0, produto.getQuantidade(), false, false, null, produto.getEmbalagem().getCodBarras(), false, produto.isInseridoPedido(), false, false, false, false, false, false, false);
					// A missing product, or one with a non-positive qtUnit, returns the client's
					// object unchanged with an informative message.
					if (oProduto == null || (oProduto != null && oProduto.getQtUnit() <= 0)) {
						BLL.Dispose();
						lastErrorMessage = new String[2];
						lastErrorMessage[0] = "Não foi possivel carregar o produto. Solicite verificação do cadastro e tente novamente";
						lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
						return produto;
					}
					BLL.Dispose();
				}

				// Output holders that receive the discount fraction and the quantity from
				// RecalcularPrecoProduto.
				Holder<Double> percDesc = new Holder<Double>((double) 0);
				Holder<Double> qtd = new Holder<Double>((double) 0);

				double percDescOrc = Double.valueOf(produto.getPercDescontoInformado());
				double valor = Double.valueOf(produto.getPrecoVenda());
				double valorTabela = Double.valueOf(produto.getPrecoVenda());

				oProduto.setPercDescontoInformado(produto.getPercDescontoInformado());
				oProduto.setQuantidade(produto.getQuantidade());

				double quantidade = produto.getQuantidade();

				if (quantidade == 0) {
					// se nao estiver alterando a quantidade, pega a
					// quantidade do produto
					if (oProduto.getQuantidade() == 0) {
						// Quantidade nao alterada e nao setada anteriormente.
						// Coloca padrao 1 como qtd para recalcular
						quantidade = 1.0;
						produto.setQuantidade(quantidade);
					} else {
						// Quantidade informada anteriormente
						quantidade = oProduto.getQuantidade();
						produto.setQuantidade(quantidade);
					}
				}
				// recupera o tipo de recalculo do preço
				Produtos.TipoRecalculoPreco tipoRecalculoPreco = Produtos.TipoRecalculoPreco.Valor;
				// acao is matched against TipoRecalculoPreco ordinals. Any value other than Valor
				// or Quantidade selects PercDesconto. For Quantidade the cached quantity becomes
				// the client's quantity + 1, so 3 becomes 4.
				if (acao == Produtos.TipoRecalculoPreco.Valor.ordinal()) {
					// recalcula qd alterar o valor
					tipoRecalculoPreco = Produtos.TipoRecalculoPreco.Valor;
				} else if (acao == Produtos.TipoRecalculoPreco.Quantidade.ordinal()) {
					//recalcula qd alterar a quantidade
					oProduto.setQuantidade(produto.getQuantidade() + 1);
					tipoRecalculoPreco = Produtos.TipoRecalculoPreco.Quantidade;
				} else
					tipoRecalculoPreco = Produtos.TipoRecalculoPreco.PercDesconto;

				// The authorization flag is reset on every recalculation.
				oProduto.setSolicitandoAutorizacaoPreco(false);

				if (oProduto == null)
					return produto;

				Holder<Produto> holderProduto = new Holder<Produto>(oProduto);

				// The factory-price argument is true only when the setting is "S", the branch
				// controls medicines, a factory price exists, and the goods type is "M" or "MA".
				boolean bReturn = Produtos.RecalcularPrecoProduto(
						pedido,
						holderProduto,
						quantidade,
						percDescOrc,
						valor,
						valorTabela,
						numCasasDecimaisVenda,
						percDesc,
						qtd,
						tipoRecalculoPreco,
						calcularSobrePrecoFabrica
								&& pedido.getFilial()
								.isUtilizaControleMedicamentos()
								&& oProduto.getPrecoFabrica() != null
								&& (oProduto.getTipoMercadoria().equals(
								"M") || oProduto
								.getTipoMercadoria().equals("MA")),
						oProduto.isItemBonificado(),
						false);

				// The recalculation may return a different instance through the holder, so the
				// cache is updated to it.
				oProduto = holderProduto.value;

				// When recalculation fails, the client's discount is used as a fraction (5 becomes
				// 0.05) along with the working quantity.
				if (!bReturn) {
					percDesc.value = percDescOrc / 100f;
					qtd.value = quantidade;
				}

				produto.setQuantidade(qtd.value);
				produto.setPrecoVenda(oProduto.getPrecoVendaExibicao());
				oProduto.setQuantidade(qtd.value);

				if (!temAcessoPrecoLivre && !oProduto.getTipoEstoque().equals("FR")) {

					// The total here is the display price divided by the package's qtUnit, or by 1
					// when qtUnit is 0, rounded away from zero. For example, 12.00 / 6 gives 2.00.
					double valorTotal = norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVendaExibicao() / (oProduto.getEmbalagemSelecionada().getQtUnit() != 0 ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1), numCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
					produto.setValorTotal(valorTotal);

				} else {
					String result = "";

					// With a multiple, the total is price × quantity × multiple; for example, 2.50
					// × 4 × 6 gives 60.00. A per-package price is multiplied by quantity only.
					if (oProduto.isUsaMultiploQtde()) {
						result = formatForSave.format(oProduto.getPrecoVendaExibicao() * quantidade * oProduto.getMultiplo()); // Com
						// Multiplo
					} else if (oProduto.isPrecoVendaComEmbalagem()) {
						result = formatForSave.format(oProduto.getPrecoVendaExibicao() * quantidade); // Com
						// Embalagem
					} else {
						// For stock type "FR", a unit price is also multiplied by the selected
						// package's qtUnit.
						double qtUnit = 1;
						if (oProduto.getTipoEstoque() != null
								&& oProduto.getTipoEstoque().equals(
								"FR")) {
							qtUnit = oProduto.getEmbalagemSelecionada().getQtUnit();
						}
						result = formatForSave.format(oProduto.getPrecoVendaExibicao() * qtUnit * quantidade); // Sem Embalagem
					}
					// Formatting and parsing back rounds the total to N decimals using
					// DecimalFormat's default half-even rounding.
					produto.setValorTotal(Double.parseDouble(result));

				}

				// The fraction is turned back into a percentage, so 0.05 becomes 5.00.
				produto.setPercDescontoInformado(Double.parseDouble(formatForSave.format(percDesc.value * 100)));

				lastErrorMessage = null;

			} catch (Exception e) {
				// On failure the client's object is returned as it stands, possibly with quantity
				// or price already updated.
				lastErrorMessage = new String[2];
				lastErrorMessage[0] = e.getMessage();
				lastErrorMessage[1] = String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal());
			}
			return produto;
		}

		@Override
		public void ChamaCalculadora(){
			// This operation is not supported; every call throws.
			throw new UnsupportedOperationException();
		}
	};
}
