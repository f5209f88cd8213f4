/*
 * Holds the full state of one sales order on the device: header choices such as client, filial,
 * payment plan, sale type and freight, stored totals and costs, the item list listProdutoBase, and
 * percentages and margins derived from those stored values. Item changes start as change events on
 * listProdutoBase. An anonymous listener built in SubscriptToListArrayProdutosEvents turns them
 * into calls to fireItemsChangedEvent, which keeps the sorted (codigo, codigoBarras) index
 * oListaProdutosPedido in step and then notifies listeners added with
 * addPedidoItemsChangedListener. The listeners and the observable are transient, so after
 * deserialization getListProdutoBase re-subscribes on first access and observable stays null until
 * setObservable creates one. Several getters create defaults on first call (status Pendente,
 * posicao Desconhecido, empty lists), and the margin and commission calculations read
 * configuracoes without a null check, so it must be set before they run.
 */
package selratia.android.Entity;

import android.app.AlertDialog;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Util.ArrayListChangedEvent;
import norvavan.android.Util.ArrayListDuplicarPedidoEventListener;
import norvavan.android.Util.Log;

import org.joda.time.DateTime;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.Events.PedidoItemsChangedEventType;
import selratia.android.Entity.Index.ProdutoInserido;
import selratia.android.Entity.ProntaEntrega.NotaFiscalTV14;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.pedido.Movimentacao;
import selratia.android.Entity.pedido.OrcamentoPedido;
import selratia.android.Entity.pedido.PedidoObservable;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;

/**
 * Serializable through default Java serialization: fields marked transient (observable,
 * oListenerListaProdutos, oPedidoItemsChangedEventListenerList) are not written, and because field
 * initializers do not run on deserialization they come back null rather than with their declared
 * defaults.
 */
public class Pedido implements Serializable {

	public int complementarOuOriginal=0;
	/**
	 * isPedidoComplementarSelcionado treats any value above zero as a chosen parent order, so the
	 * default 0 means no parent is selected.
	 */
	public long codigoPaiPedidoComplementar;
	public long codigoPaiPedidoERPComplementar;
	public boolean pedidoComplementar;
	public String condFinac;

	public double getStatusEntrega() {
		return statusEntrega;
	}
	public void setStatusEntrega(double statusEntrega) {
		this.statusEntrega = statusEntrega;
	}

	/**
	 * Starts at -1 and only changes through setStatusEntrega or direct assignment; nothing in this
	 * class derives it.
	 */
	public double statusEntrega = -1;

	public List<Brinde> getBrindes() {
		return brindes;
	}

	public void setListaCodigosMixCategoria(List<Long> codigosMixCategoria) {
		this.codigosMixCategoria = codigosMixCategoria;
	}

	public String getTurnoEntrega() {
		return turnoEntrega;
	}

	public void setTurnoEntrega(String turnoEntrega) {
		this.turnoEntrega = turnoEntrega;
	}

	public String getDescricaoClienteTV8() {
		return descricaoClienteTV8;}
	public boolean isVendaContaOrdem() {
		return VendaContaOrdem;}

	public void setVendaContaOrdem(boolean vendaContaOrdem) {
		VendaContaOrdem = vendaContaOrdem;
	}

	public void setDescricaoClienteTV8(String descricaoClienteTV8) {
		this.descricaoClienteTV8 = descricaoClienteTV8;
	}

	public String getCondFinac() {
		return condFinac;
	}

	public void setCondFinac(String condFinac) {
		this.condFinac = condFinac;
	}

	public NotaFiscalTV14 dadosProntaEntrega;

	public void setDadosProntaEntrega(NotaFiscalTV14 dadosProntaEntrega) {
		this.dadosProntaEntrega = dadosProntaEntrega;
	}
	public void setIgnorarBrinde(boolean ignorarBrinde) {
		this.ignorarBrinde = ignorarBrinde;
	}

	public boolean ignorarBrinde;

	/**
	 * Created empty at construction and serialized with the order, so getBrindes returns a list
	 * rather than null on a newly constructed object.
	 */
	public List<Brinde> brindes = new ArrayList<>();

	public String descricaoClienteTV8;
	public Integer CodigoClienteTV8;

	public Integer getCodigoClienteTV8() {
		return CodigoClienteTV8;}

	public boolean VendaContaOrdem;

	public void setCodigoClienteTV8(Integer codigoClienteTV8) {
		CodigoClienteTV8 = codigoClienteTV8;
	}

	public void setContemKitAberto(boolean contemKitAberto) {
		this.contemKitAberto = contemKitAberto;
	}

	public boolean contemKitAberto = false;

	/**
	 * Transient, so a deserialized order has a null observable until setObservable is called.
	 */
	public transient PedidoObservable observable = new PedidoObservable();

	public PedidoObservable getObservable() {
		return observable;
	}

	/**
	 * Takes no argument and always installs a brand-new PedidoObservable, dropping any observers
	 * registered on the previous instance.
	 */
	public void setObservable() {
		this.observable = new PedidoObservable();
	}

	public String turnoEntrega = "";
	public Date dataAberturaPedido;

	public Date getDataAberturaPedidoBackup() {
		return dataAberturaPedidoBackup;
	}

	public void setDataAberturaPedidoBackup(Date dataAberturaPedidoBackup) {
		this.dataAberturaPedidoBackup = dataAberturaPedidoBackup;
	}

	public Date dataAberturaPedidoBackup;

	public void setDataAberturaPedido(Date dataAberturaPedido) {
		this.dataAberturaPedido = dataAberturaPedido;
	}

	public void setDataFechamentoPedido(Date dataFechamentoPedido) {
		this.dataFechamentoPedido = dataFechamentoPedido;
	}

	public Date getDataAberturaPedido() {
		return dataAberturaPedido;
	}

	public Date getDataFechamentoPedido() {
		return dataFechamentoPedido;
	}

	public Date dataFechamentoPedido;
	public Date dataPrevisaoFaturamento;
	public Date data;
	public String dataHistorico;
	public Integer numCarregamento;
	public Long numNotaFiscal;
	public long numPedido;
	public Long numPedidoTV1;
	public Long numPedidoTV7;
	public Long numPedidoPreposto;

	public boolean editouProdDescEscalonado;
	public boolean aplicouDescEscalonado;
	public boolean pedidoIndenizacao;
	public boolean temcombo = false;

	public boolean isTemcombo() {
		return temcombo;
	}

	public void setTemcombo(boolean temcombo) {
		this.temcombo = temcombo;
	}

	public List<Cobranca> cobrancasDisponiveis;
	public int codUsuario;

	public int getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(int codUsuario) {
		this.codUsuario = codUsuario;
	}

	public boolean pedidoGarantia;
	public int mCodDigitador = 0;
	public String mDigitador = null;
	/**
	 * Read without a null check by getPercComissao, getPercLucratividade, getValorLucratividade
	 * and getLucratividade; getOrigemPedido is the only reader here that tolerates null.
	 */
	public ConfiguracoesPedido configuracoes;
	public double custoContabil;
	public double custoFinanceiro;
	public boolean multSelecao;
	public double custoReal;
	public double custoReposicao;
	public int diasentrega;
	public List<Filial> filiaisDisponiveis;
	public List<Filial> filiaisNFDisponiveis;
	public Filial filial;
	public boolean filialAlterada;
	public Frete frete;
	public String freteDespacho;
	public String freteRedespacho;

	public PosicaoPedido posicao;
	public Representante representante;

	public List<TipoVenda> tiposVendaDisponiveis;
	public TipoVenda tipoVenda;
	public Transportadora transportadoraDespacho;
	public Transportadora transportadoraRedespacho;
	public List<Transportadora> transportadorasDisponiveis;
	public Cotacao cotacao;
	public String motorista;
	public String contatoMotorista;
	public Transportadora getTransportadoraDespacho() {
		return transportadoraDespacho;
	}
	public void setTransportadoraDespacho(Transportadora transportadoraDespacho) {
		this.transportadoraDespacho = transportadoraDespacho;
	}

	public Transportadora getTransportadoraRedespacho() {
		return transportadoraRedespacho;
	}
	public void setTransportadoraRedespacho(Transportadora transportadoraRedespacho) {
		this.transportadoraRedespacho = transportadoraRedespacho;
	}
	/**
	 * Stored as given; it is not recomputed from listProdutoBase when items are added or removed.
	 */
	public int qtdeItens;
	public double qtdeVolumes;
	public long getNumPedidoWinthor() {
		return numPedidoWinthor;
	}

	public void setNumPedidoWinthor(long numPedidoWinthor) {
		this.numPedidoWinthor = numPedidoWinthor;
	}
	public void setTotalReducoesSuframaPisCofins(
			double totalReducoesSuframaPisCofins) {
		this.totalReducoesSuframaPisCofins = totalReducoesSuframaPisCofins;
	}

	public void setTotalReducoesSuframaPisCofinsEntrada(
			double totalReducoesSuframaPisCofinsEntrada) {
		this.totalReducoesSuframaPisCofinsEntrada = totalReducoesSuframaPisCofinsEntrada;
	}

	public long numPedidoWinthor;
	public double totalReducoesSuframaPisCofins;
	public double totalReducoesSuframaPisCofinsEntrada;

	public double getTotalReducoesSuframaPisCofins() {
		return totalReducoesSuframaPisCofins;
	}
	public double valorEntrada;
	public double valorAtendidoHistorico;
	public double valorFrete;
	public double valorIPI;
	public double valorOutrasDespesas;
	public double valorSaldoCC;
	public double valorSaldoCCCredito;
	public double valorSaldoCCDebito;
	public double valorST;
	public double valorTabela;
	/**
	 * Main base for getPercComissao, getPercST, getPercFECP, getPercLucratividade,
	 * getValorAtendido and getValorTxBoleto; several of them return 0 early when it is exactly
	 * zero.
	 */
	public double valorTotal;
	public double valorTotalBonificado;
	public double valorTotalUltimaCompra;
	public double valorUltimaCompra;
	public double getValorTotalUltimaCompra() {
		return valorTotalUltimaCompra;
	}

	public void setValorTotalUltimaCompra(double valorTotalUltimaCompra) {
		this.valorTotalUltimaCompra = valorTotalUltimaCompra;
	}

	public double volume;
	public double vlvendabackup;

	public Integer tipoBonificacao;

	public TipoBonificacao tipoBonificObjeto;

	public Integer cfopBonificacao;

	public String observacao;
	public String observacaoEntrega;

	public Critica ultimaCritica;

	public OrcamentoPedido orcamento;

	public Filial filialNF;

	public boolean usaFilialEspecifica;

	public GeoLocation geoLocalizacao;

	public boolean agrupamento;

	/**
	 * Adds custoFinanceiro times quantidade for items that have a fixed-price policy and are not
	 * bonified. It reads the listProdutoBase field directly, so a null list yields 0 without
	 * creating a list or subscribing a listener. Example: items with cost 2.5 × quantity 4 and
	 * cost 1.0 × quantity 10 give 10 + 10 = 20.
	 */
	public final double custoFinanceiroTotalProdutoPrecoFixo() {
		double custo = 0;
		if(this.listProdutoBase != null) {
			for (ProdutoBase produto : listProdutoBase) {
				if (produto.isPoliticaPrecoFixo() && !produto.isItemBonificado()) {
					custo += produto.getCustoFinanceiro() * produto.getQuantidade();
				}
			}
		}
		return custo;
	}

	/**
	 * Returns true only when the list exists, is not empty and every item is fixed-price and not
	 * bonified; the first item that fails either test stops the loop. A null list returns false.
	 */
	public boolean allItensIsPrecoFixo() {
		boolean isAllItensPrecoFixo = false;
		if(this.listProdutoBase != null){
			// Lista vazia não é considerada toda de preço fixo
			isAllItensPrecoFixo = !this.listProdutoBase.isEmpty();
			for (ProdutoBase itemPedido : this.listProdutoBase){
				if (!itemPedido.isPoliticaPrecoFixo() || itemPedido.isItemBonificado()){
					isAllItensPrecoFixo = false;
					break;
				}
			}
		}
		return isAllItensPrecoFixo;
	}

	/**
	 * Same filter as custoFinanceiroTotalProdutoPrecoFixo but adds sale price times quantity.
	 * Example: sale price 50 × 4 plus 20 × 10 gives 400. getLucratividade and getPercLucratividade
	 * subtract this from valorTotal when isNaoValidarMargemPrecoFixo is on.
	 */
	public final double custoVendaTotalProdutoPrecoFixo() {
		double custo = 0;

		if(this.listProdutoBase != null) {
			for (ProdutoBase produto : listProdutoBase) {
				if (produto.isPoliticaPrecoFixo() && !produto.isItemBonificado()) {
					custo += produto.getPrecoVenda() * produto.getQuantidade();
				}
			}
		}

		return custo;
	}

	/**
	 * Adds sale price times quantity for every bonified item, whatever its price policy.
	 * getLucratividade and getPercLucratividade always subtract this amount from the order value.
	 */
	public final double custoVendaTotalProdutoBonificado() {
		double custo = 0;

		if(this.listProdutoBase != null) {
			for (ProdutoBase produto : listProdutoBase) {
				if (produto.isItemBonificado()) {
					custo += produto.getPrecoVenda() * produto.getQuantidade();
				}
			}
		}

		return custo;
	}

	/**
	 * Stops at the first item flagged as using the simulator discount. It iterates the
	 * listProdutoBase field directly instead of going through getListProdutoBase, so it does not
	 * create the list or its listener.
	 */
	public boolean temProdutosUtilizandoSimulador() {
		Iterator<ProdutoBase> iterator = this.listProdutoBase.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isUtilizandoDescontoSimulador()) {
				return true;
			}
		}
		return false;
	}

	public Regiao regiao;


	public boolean isUtilizaRegiaoDefault() {
		return utilizaRegiaoDefault;
	}

	public void setUtilizaRegiaoDefault(boolean utilizaRegiaoDefault) {
		this.utilizaRegiaoDefault = utilizaRegiaoDefault;
	}

	/**
	 * Chooses the branch in getNumRegiao; definirRegiaoTabelaPrecoBroker sets it to true whenever
	 * it receives a non-null region.
	 */
	public boolean utilizaRegiaoDefault;

	public Regiao getRegiao() {
		return regiao;
	}

	public void setRegiao(Regiao regiao) {
		this.regiao = regiao;
	}

	public boolean cancelado;

	public Integer codCliRecebedor;

	public Integer getCodCliRecebedor() {
		return codCliRecebedor;
	}

	public void setCodCliRecebedor(Integer codCliRecebedor) {
		this.codCliRecebedor = codCliRecebedor;
	}

	public boolean edicaoPedido;
	public boolean duplicpedido;
	public boolean comboSku = false;
	public boolean iniciarNovoPedidoPessoaFisica = false;
	public boolean origemOrcamento;

	public double getValorSaldoCCCredito() {
		return valorSaldoCCCredito;
	}

	public void setValorSaldoCCCredito(double valorSaldoCCCredito) {
		this.valorSaldoCCCredito = valorSaldoCCCredito;
	}

	public double getValorSaldoCCDebito() {
		return valorSaldoCCDebito;
	}

	public void setValorSaldoCCDebito(double valorSaldoCCDebito) {
		this.valorSaldoCCDebito = valorSaldoCCDebito;
	}

	public double getValorEntrada() {
		return valorEntrada;
	}

	public void setValorEntrada(double valorEntrada) {
		this.valorEntrada = valorEntrada;
	}

	public boolean mostrouAlertaClienteSemCredito;



	// * Para informar ao usuário que tem produtos ou cortados ou com faltas
	public boolean existemCortes;
	public boolean existemFaltas;

	public boolean isExistemCortes() {
		return existemCortes;
	}

	public void setExistemCortes(boolean existemCortes) {
		this.existemCortes = existemCortes;
	}

	public boolean isExistemFaltas() {
		return existemFaltas;
	}

	public void setExistemFaltas(boolean existemFaltas) {
		this.existemFaltas = existemFaltas;
	}


	/**
	 * Only calls super; every default comes from the field initializers.
	 */
	public Pedido() {
		super();
	}

	public boolean isMostrouAlertaClienteSemCredito() {
		return mostrouAlertaClienteSemCredito;
	}

	public void setMostrouAlertaClienteSemCredito(
			boolean mostrouAlertaClienteSemCredito) {
		this.mostrouAlertaClienteSemCredito = mostrouAlertaClienteSemCredito;
	}

	public double getValorAtendidoHistorico() {
		return valorAtendidoHistorico;
	}

	public void setValorAtendidoHistorico(double valorAtendidoHistorico) {
		this.valorAtendidoHistorico = valorAtendidoHistorico;
	}

	/**
	 * Kept apart from listProdutoBase. getProdutosDupli fills it from the base list only while it
	 * is empty.
	 */
	public ArrayList<Produto> produtos;
	public int sequenciaAtual; // sequencia usada durante o cadastro/alteracao
	public PlanoPagamento planoPagamento;
	public List<PlanoPagamento> planosPagamentoDisponiveis;
	public Cliente cliente;
	public Cobranca cobranca;
	public double percAbatimento;
	public double valorAbatimento;
	public double percDescontoCabecalho;
	public double valorSemImpostos; // valor total do pedido sem impostos

	public double getValorSemImpostos() {
		return valorSemImpostos;
	}

	public void setValorSemImpostos(double valorSemImpostos) {
		this.valorSemImpostos = valorSemImpostos;
	}

	public long numPedidoERP;
	public String numPedidoCliente;
	public Date dtEntrega;
	public double pesoBruto;
	public double pesoLiquido;
	public double valorComissao;

	public Integer codClienteAutorizado;

	public String filialRetiraInserida = null;

	public String getFilialRetiraInserida() {
		return filialRetiraInserida;
	}

	public void setFilialRetiraInserida(String filialRetiraInserida) {
		this.filialRetiraInserida = filialRetiraInserida;
	}

	public boolean brindeHistorico;

	public boolean isBrindeHistorico() {
		return brindeHistorico;
	}

	public void setBrindeHistorico(boolean brindeHistorico) {
		this.brindeHistorico = brindeHistorico;
	}

	public List<JustificativaNaoVendaPrePedido> JustificativasNaoVenda;

	public List<AlertasPedido> alertasPedido;

	public List<AlertasPedido> alertasItem;
	public List<String> listMensagensValidacaoPedido;
	/**
	 * Custom list type that raises change events. setListProdutoBase moves the item listener onto
	 * a new list and fires COMPLETE_REFRESH. Assigning this field directly skips both steps, and
	 * getListProdutoBase re-subscribes only when no listener is held at all.
	 */
	public norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase;
	/**
	 * Kept sorted with ProdutoInserido.getComparator_Codigo_E_CodigoBarras; the binary searches in
	 * fireItemsChangedEvent and both isProdutoExistente overloads depend on that order.
	 */
	public List<ProdutoInserido> oListaProdutosPedido;

	/**
	 * pvendaSemImposto (default "N") and pVendaSemImposto below (default "M") are two separate
	 * fields that differ only in letter case. setPvendaSemImposto writes this one, while
	 * getpVendaSemImposto and setpVendaSemImposto use the other.
	 */
	public String pvendaSemImposto = "N";
	public String filialRetiraSelecionada = "";
	public String pVendaSemImposto = "M";
	public String ufDesembaraco;
	public String localDesembaraco;
	/**
	 * Orders orders by client name, then by client code, then by billing forecast date. Both
	 * client objects and their names must be set, because no nulls are checked.
	 */
	public static Comparator<Pedido> getComparatorCliente() {
		return new Comparator<Pedido>() {
			@Override
			public int compare(Pedido ped1, Pedido ped2) {
				int comparacao = 0;

				comparacao = ped1.getCliente().getNome().compareTo(ped2.getCliente().getNome());

				if (comparacao == 0){
					int cod1 = ped1.getCliente().getCodigo();
					int cod2 = ped2.getCliente().getCodigo();
					// Two steps build the code comparison: equal codes give 0, otherwise 1, and
					// the next line overrides with -1 when cod1 is smaller. Example: codes 5 and 3
					// give 1, and codes 3 and 5 give -1.
					comparacao = (cod1 == cod2)? 0 : 1;
					comparacao = (cod1 < cod2)? -1 : comparacao;
				}

				// Only a full tie on name and code falls back to comparing dataPrevisaoFaturamento
				// through Joda DateTime.
				if (comparacao == 0) {
					DateTime dt1 = new DateTime(ped1.getDataPrevisaoFaturamento());
					DateTime dt2 = new DateTime(ped2.getDataPrevisaoFaturamento());
					return dt1.compareTo(dt2);
				} else{
					return comparacao;
				}
			}
		};

	}

	/**
	 * When false, fireItemsChangedEvent returns immediately, so neither oListaProdutosPedido nor
	 * the registered listeners see changes made meanwhile. The index reflects them only after
	 * recarregarListaProdutosPedidos or reconstruirListaProdutosInseridos rebuilds it.
	 */
	public boolean listenersAtivos = true;

	/**
	 * Created empty on first call to getMapAutorizacoesUsadas when absent.
	 */
	public HashMap<Long,Integer> mapAutorizacoesUsadas;

	public int codEndEnt;

	public DadosConsumidorFinal dadosConsumidorFinal;
	/**
	 * Transient, so it is null after deserialization. That null is what makes getListProdutoBase
	 * and recarregarListaProdutosPedidos subscribe a fresh listener.
	 */
	public transient ArrayListDuplicarPedidoEventListener oListenerListaProdutos;

	public String prioridadeSeparacao;

	public Boolean vendaAssistida;

	public boolean bloqueioComercialERP;

	public Integer codProfissionalVenda;
	public Integer codProfissionalVenda2;
	public Integer codProfissionalVenda3;
	public boolean bloqueadoPorLimiteCredito = false;
	public boolean bloqueadoPorInadimplencia = false;

	public boolean broker = false;

	public String getTipoBroker() {
		return tipoBroker;
	}

	public void setTipoBroker(String tipoBroker) {
		this.tipoBroker = tipoBroker;
	}

	public String tipoBroker;

	/**
	 * Three outcomes: a non-broker bonification sale returns false, any other non-broker sale
	 * returns true, and a broker order returns the caller's flag. tipoVenda is read first in every
	 * case, so it must be set even for broker orders.
	 */
	public Boolean isTipoVendaValidaLimiteCredito(Boolean isPermiteBloqVendaBrokerSemLimCred) {
		if (this.getTipoVenda().isBonificacao() && !this.isBroker())
			return false;
		if (!this.isBroker())
			return true;

		return (this.isBroker() && isPermiteBloqVendaBrokerSemLimCred);
	}

	public Regiao regiaoTabelaPrecoBroker;
	public String numeroTabela;
	public String codigoEstabelecimento;

	public Regiao getRegiaoTabelaPrecoBroker() {
		return regiaoTabelaPrecoBroker;
	}

	public void setRegiaoTabelaPrecoBroker(Regiao regiaoTabelaPrecoBroker) {
		this.regiaoTabelaPrecoBroker = regiaoTabelaPrecoBroker;
	}

	/**
	 * True only when the order is a broker order and a broker price-table region has been chosen.
	 */
	public Boolean isTabelaPrecoVendaBrokerSelecionada() {
		return (this.isBroker() && this.getRegiaoTabelaPrecoBroker() != null);
	}

	public void setNumeroTabela(String numeroTabela) {
		this.numeroTabela = numeroTabela;
	}

	public void setCodigoEstabelecimento(String codigoEstabelecimento) {
		this.codigoEstabelecimento = codigoEstabelecimento;
	}

	/**
	 * A non-null region also becomes the order's regiao and turns on utilizaRegiaoDefault, so
	 * getNumRegiao then returns this region's code. A null argument clears only the broker table,
	 * number and establishment, and leaves regiao and utilizaRegiaoDefault as they were.
	 */
	public void definirRegiaoTabelaPrecoBroker(Regiao regiaoTabelaPreco) {
		if (regiaoTabelaPreco != null) {
			this.setRegiaoTabelaPrecoBroker(regiaoTabelaPreco);
			this.setNumeroTabela(regiaoTabelaPreco.getNumeroTabela());
			this.setCodigoEstabelecimento(regiaoTabelaPreco.getCodigoEstabelecimento());
			this.setRegiao(regiaoTabelaPreco);
			this.setUtilizaRegiaoDefault(true);
		} else {
			this.setRegiaoTabelaPrecoBroker(null);
			this.setNumeroTabela(null);
			this.setCodigoEstabelecimento(null);
		}
	}

	public boolean isMesmaRegiaoTabelaBroker(Regiao regiao) {
		// Short-circuits when no broker region is set and returns false, so the argument is only
		// dereferenced when a broker region exists.
		if (this.getRegiaoTabelaPrecoBroker() != null && this.getRegiaoTabelaPrecoBroker().getCodigo() == regiao.getCodigo()) {
			return true;
		}
		return false;
	}

	public boolean isInPed() {
		return Inped;
	}

	public void setInPed(boolean inPed) {
		Inped = inPed;
	}

	public boolean Inped;
	public String cobOriginal;

	public String getCobOriginal() {
		return cobOriginal;
	}

	public void setCobOriginal(String cobOriginal) {
		this.cobOriginal = cobOriginal;
	}

	public String getPlPagOriginal() {
		return plPagOriginal;
	}

	public void setPlPagOriginal(String plPagOriginal) {
		this.plPagOriginal = plPagOriginal;
	}

	public String plPagOriginal;


	public DadosCartaoCredito dadosCartaoCredito;

	public DadosCartaoCredito getDadosCartaoCredito() {
		return dadosCartaoCredito;
	}

	public void setDadosCartaoCredito(DadosCartaoCredito dadosCartaoCredito) {
		this.dadosCartaoCredito = dadosCartaoCredito;
	}

	public DadosCartaoPreAutorizacao dadosCartaoPreAutorizacao;

	public DadosCartaoPreAutorizacao getDadosCartaoPreAutorizacao() {
		return dadosCartaoPreAutorizacao;
	}

	public void setDadosCartaoPreAutorizacao(DadosCartaoPreAutorizacao dadosCartaoPreAutorizacao) {
		this.dadosCartaoPreAutorizacao = dadosCartaoPreAutorizacao;
	}

	public List<Long> codigosMixCategoria;
	public boolean possuiDevolucaoNoERP = false;
	public boolean forcarUtilizacaoFreteCliente = false;
	public boolean autorizacaoLucratividade;
	public boolean autorizacaoBonificacao = false;

	public boolean permiteDescOuAcresFlexivelSobAutomatico = true;

	public boolean isPossuiDevolucaoNoERP() {
		return possuiDevolucaoNoERP;
	}

	public void setPossuiDevolucaoNoERP(boolean possuiDevolucaoNoERP) {
		this.possuiDevolucaoNoERP = possuiDevolucaoNoERP;
	}

	public boolean isForcarUtilizacaoFreteCliente() {
		return forcarUtilizacaoFreteCliente;
	}

	public void setForcarUtilizacaoFreteCliente(
			boolean forcarUtilizacaoFreteCliente) {
		this.forcarUtilizacaoFreteCliente = forcarUtilizacaoFreteCliente;
	}

	public Long getNumPedidoPreposto() {
		return numPedidoPreposto;
	}

	public void setNumPedidoPreposto(Long numPedidoPreposto) {
		this.numPedidoPreposto = numPedidoPreposto;
	}

	public void setDtEntrega(Date dtEntrega) {this.dtEntrega = dtEntrega;}

	public void setAutorizacaoLucratividade(boolean autorizacaoLucratividade) {
		this.autorizacaoLucratividade = autorizacaoLucratividade;
	}

	public void setAutorizacaoBonificacao(boolean autorizacaoBonificacao) {
		this.autorizacaoBonificacao = autorizacaoBonificacao;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	public boolean isIniciarNovoPedidoPessoaFisica() {	return iniciarNovoPedidoPessoaFisica; }

	public void setIniciarNovoPedidoPessoaFisica(boolean iniciarNovoPedidoPessoaFisica) {
		this.iniciarNovoPedidoPessoaFisica = iniciarNovoPedidoPessoaFisica;	}

	/**
	 * Never returns null: a missing position is created on the spot with value Desconhecido and
	 * kept.
	 */
	public PosicaoPedido getPosicao() {
		if (this.posicao == null) {
			this.posicao = new PosicaoPedido();
			this.posicao.setValor(PosicaoPedidoEnum.Desconhecido);
		}
		return posicao;
	}

	public void setPosicao(PosicaoPedido posicao) {
		this.posicao = posicao;
	}

	public StatusEnvio status;

	/**
	 * Pre-increments, so starting from 0 the calls return 1, 2, 3 and so on. setSequenciaAtual
	 * restores the counter, for example when an existing order is loaded.
	 */
	public int obterProximaSequenciaProduto() {
		this.sequenciaAtual++;
		return this.sequenciaAtual;
	}

	/**
	 * Returns 0 when valorTotal is exactly zero. Otherwise the commission is divided by the value
	 * without taxes when the RCA tax-deduction setting is on, and by valorTotal when it is off.
	 * Example: commission 30 gives 30 / 600 = 0.05 on a total of 600, or 30 / 500 = 0.06 on a
	 * tax-free value of 500.
	 */
	public double getPercComissao() {
		if (valorTotal == 0) {
			return 0D;
		}

		if(this.getConfiguracoes().isAbaterImpostoComissaoRCA()){
			return valorComissao/(valorSemImpostos);
		} else {
			return valorComissao/valorTotal;
		}
	}

	/**
	 * Relative gap between table value and served value; table 1000 and total 900 give 0.1. A
	 * bonification sale counts as 0 served, so it yields 1.0. tipoVenda must be set.
	 */
	public double getPercDC() {
		if (this.valorTabela == 0) {
			return 0;
		}
		return (this.valorTabela - this.getValorAtendido()) / this.valorTabela;
	}

	/**
	 * The denominator is valorTotal minus fixed-price sales (only when isNaoValidarMargemPrecoFixo
	 * is on) minus bonified sales. getLucratividade removes the same amounts from the numerator.
	 * Example with no fixed-price items: total 1000, bonified 100, custoFinanceiro 600 gives (1000
	 * - 100 - 600) / 900 ≈ 0.333. A zero denominator, NaN or infinity returns 0.
	 */
	public double getPercLucratividade() {

		if (valorTotal == 0){
			return 0D;
		}
		double valorTotalLucratividade = this.valorTotal;
		if(this.getConfiguracoes().isNaoValidarMargemPrecoFixo()){
			valorTotalLucratividade -= this.custoVendaTotalProdutoPrecoFixo();
		}
		valorTotalLucratividade -= this.custoVendaTotalProdutoBonificado();
		if(valorTotalLucratividade == 0D){
			return 0D;
		}
		double aux = this.getLucratividade() / valorTotalLucratividade;
		if(Double.isNaN(aux) || Double.isInfinite(aux)){
			return 0D;
		}
		return aux;
	}

	/**
	 * The base here subtracts fixed-price sales when configured, but not bonified sales. With the
	 * numbers above it returns 1000 × 0.333 ≈ 333.33.
	 */
	public double getValorLucratividade() {
		double valorTotalLucratividade = this.valorTotal;
		if(this.getConfiguracoes().isNaoValidarMargemPrecoFixo()){
			valorTotalLucratividade -= this.custoVendaTotalProdutoPrecoFixo();
		}
		return  valorTotalLucratividade * this.getPercLucratividade();
	}

	public double getPercPoliticaComercialGlobal() {
		return percPoliticaComercialGlobal;
	}

	public void setPercPoliticaComercialGlobal(double percPoliticaComercialGlobal) {
		this.percPoliticaComercialGlobal = percPoliticaComercialGlobal;
	}

	public double percPoliticaComercialGlobal;

	public double getPesoBruto() {
		return pesoBruto;
	}

	public void setPesoBruto(double pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public double getPesoLiquido() {
		return this.pesoLiquido;
	}

	public void setPesoLiquido(double pesoLiquido) {
		this.pesoLiquido = pesoLiquido;
	}

	public PlanoPagamento getPlanoPagamento() {
		return planoPagamento;
	}

	public void setPlanoPagamento(PlanoPagamento planoPagamento) {
		this.planoPagamento = planoPagamento;
	}

	public List<PlanoPagamento> getPlanosPagamentoDisponiveis() {
		return planosPagamentoDisponiveis;
	}

	public void setPlanosPagamentoDisponiveis(List<PlanoPagamento> planosPagamentoDisponiveis) {
		this.planosPagamentoDisponiveis = planosPagamentoDisponiveis;
	}

	/**
	 * Creates and keeps an empty list on first call, so it never returns null.
	 */
	public ArrayList<Produto> getProdutos() {
		if (produtos == null) {
			this.produtos = new ArrayList<Produto>();
		}

		return produtos;
	}

	/**
	 * Builds Produto wrappers from listProdutoBase only when the base list has items and produtos
	 * is still empty. Once filled, later changes to the base list are not copied. Going through
	 * getListProdutoBase may create that list and subscribe its listener.
	 */
	public ArrayList<Produto> getProdutosDupli() {
		if (produtos == null) {
			this.produtos = new ArrayList<Produto>();
		}

		norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase = this.getListProdutoBase();

		if (!listProdutoBase.isEmpty() && produtos.isEmpty()) {
			for (ProdutoBase prodBase: listProdutoBase) {
				Produto produto = new Produto(prodBase);
				produtos.add(produto);
			}
		}

		return produtos;
	}

	public void setProdutos(ArrayList<Produto> produtos) {
		this.produtos = produtos;
	}

	public int getQtdeItens() {
		return qtdeItens;
	}

	public void setQtdeItens(int qtdeItens) {
		this.qtdeItens = qtdeItens;
	}

	public double getQtdeVolumes() {
		return qtdeVolumes;
	}

	public void setQtdeVolumes(double qtdeVolumes) {
		this.qtdeVolumes = qtdeVolumes;
	}

	public Representante getRepresentante() {
		return this.representante;
	}

	public void setRepresentante(Representante representante) {
		this.representante = representante;
	}

	public void setSequenciaAtual(int sequenciaAtual) {
		this.sequenciaAtual = sequenciaAtual;
	}

	/**
	 * Never returns null: a missing status is created with value Pendente and kept.
	 */
	public StatusEnvio getStatus() {
		if (this.status == null) {
			this.status = new StatusEnvio();
			this.status.setValor(StatusEnvioEnum.Pendente);
		}
		return status;
	}

	public void setStatus(StatusEnvio status) {
		this.status = status;
	}

	/**
	 * Blocks (Bloqueado) or releases (Pendente) the pedido. A pedido already sent to the server
	 * keeps its status, and the user is told why.
	 */
	public void setStatusPedido(StatusEnvioEnum valor, Context context) {
		// Only a status of Enviado is protected; the dialog uses the caller's Context and the
		// value is left unchanged.
		if (getStatus().getValor() == StatusEnvioEnum.Enviado) {
			new AlertDialog.Builder(context)
					.setTitle("Atenção")
					.setMessage("Pedidos enviados não podem ser bloqueados.")
					.setNegativeButton("OK", null)
					.show();
			return;
		}
		// Any other current status is overwritten, including one already set to Bloqueado.
		getStatus().setValor(valor);
	}

	/**
	 * Orçamentos can always be blocked.
	 */
	public void setStatusOrcamento(StatusEnvioEnum valor) {
		// Unlike setStatusPedido, there is no Enviado check and no dialog, so the value is always
		// written.
		getStatus().setValor(valor);
	}

	public List<TipoVenda> getTiposVendaDisponiveis() {
		return tiposVendaDisponiveis;
	}

	public void setTiposVendaDisponiveis(List<TipoVenda> tiposVendaDisponiveis) {
		this.tiposVendaDisponiveis = tiposVendaDisponiveis;
	}

	public TipoVenda getTipoVenda() {
		return tipoVenda;
	}

	public void setTipoVenda(TipoVenda tipoVenda) {
		this.tipoVenda = tipoVenda;
	}

	public List<Transportadora> getTransportadorasDisponiveis() {
		return transportadorasDisponiveis;
	}

	public void setTransportadorasDisponiveis(List<Transportadora> transportadorasDisponiveis) {
		this.transportadorasDisponiveis = transportadorasDisponiveis;
	}

	public boolean getUtilizaVendaPorEmbalagem() {
		// Requires filial to be set; the answer comes entirely from the filial.
		return this.filial.isUtilizaVendaPorEmbalagem();
	}

	public double getValorAtendido() {
		// A bonification sale counts as zero served value; otherwise the whole valorTotal counts.
		// tipoVenda must be set.
		if (this.tipoVenda.isBonificacao()){
			return 0.0d;
		}
		return this.valorTotal;
	}

	public void setValorBaseST(double valorBaseST){
		this.valorBaseST = valorBaseST;
	}

	public double valorBaseST;

	public double getValorComissao() {
		return valorComissao;
	}

	public void setValorComissao(double valorComissao) {
		this.valorComissao = valorComissao;
	}

	public double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(double valorFrete) {
		this.valorFrete = valorFrete;
	}

	public double getValorIPI() {
		return valorIPI;
	}

	public void setValorIPI(double valorIPI) {
		this.valorIPI = valorIPI;
	}

	public double getValorOutrasDespesas() {
		return valorOutrasDespesas;
	}

	public void setValorOutrasDespesas(double valorOutrasDespesas) {
		this.valorOutrasDespesas = valorOutrasDespesas;
	}

	public double getValorSaldoCC() {
		return valorSaldoCC;
	}

	public void setValorSaldoCC(double valorSaldoCC) {
		this.valorSaldoCC = valorSaldoCC;
	}

	public double getValorST() {
		return valorST;
	}

	public void setValorST(double valorST) {
		this.valorST = valorST;
	}

	public double getValorTabela() {
		return valorTabela;
	}

	public void setValorTabela(double valorTabela) {
		this.valorTabela = valorTabela;
	}

	public double getValorTotal() {
		return valorTotal;
	}


	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getValorTotalBonificado() {
		return valorTotalBonificado;
	}

	public void setValorTotalBonificado(double valorTotalBonificado) {
		this.valorTotalBonificado = valorTotalBonificado;
	}

	public double getVolume() {
		return volume;
	}


	public void setVolume(double volume) {
		this.volume = volume;
	}


	/**
	 * Creates the transient listener list on first use. The same listener added twice is notified
	 * twice, and registrations do not survive serialization.
	 */
	public void addPedidoItemsChangedListener(PedidoItemsChangedEventListener listener) {
		if (this.oPedidoItemsChangedEventListenerList == null) {
			this.oPedidoItemsChangedEventListenerList = new ArrayList<PedidoItemsChangedEventListener>();
		}
		this.oPedidoItemsChangedEventListenerList.add(listener);
	}

	public void removeItemsChangedListener(PedidoItemsChangedEventListener listener) {
		if (this.oPedidoItemsChangedEventListenerList == null) {
			return;
		}
		// Removes one occurrence, matched with equals; a listener added twice stays registered
		// once.
		this.oPedidoItemsChangedEventListenerList.remove(listener);
	}

	/**
	 * Runs in a fixed order: return early when listeners are disabled, log the event, update the
	 * sorted index if it exists, and only then notify the registered listeners.
	 */
	public final void fireItemsChangedEvent(PedidoItemsChangedEvent event) {
		if (!this.listenersAtivos) {
			// Caso os listeners estejam "desativados" não fazer nada
			return;
		}
		// Logs every fired event at verbose level with the operation name, so the event's
		// operation must not be null.
		Log.v("Pedido Changed Event", String.format("PedidoChanged was throw. Operation: %s",event.getOperation().toString()));
		if (oListaProdutosPedido != null) {

			//Tenta encontrar o produto na lista
			Integer index = null;
			// A COMPLETE_REFRESH event from setListProdutoBase carries no product, so index stays
			// null and only the refresh branch uses it.
			if (event.getProduct()!= null ){
				index = Collections.binarySearch(oListaProdutosPedido, new ProdutoInserido(event.getProduct().getCodigo(),event.getProduct().getCodigoBarras()), ProdutoInserido.getComparator_Codigo_E_CodigoBarras());
			}
			switch (event.getOperation()) {
				case ADD:
					// Collections.binarySearch returns -(insertionPoint) - 1 for a missing key, so
					// -(index + 1) gives back the insertion point. Example: keys with codes 10,
					// 20, 30 and a new 25 give -3, so it is inserted at position 2. An equal key
					// already present is inserted right after the match, at index + 1, keeping the
					// list sorted.
					this.oListaProdutosPedido.add(index<0 ? -(index+1) : index+1, new ProdutoInserido(event.getProduct().getCodigo(),event.getProduct().getCodigoBarras()));
					break;
				case DELETE:
					// Removes an entry only when the key was found. With duplicate keys,
					// binarySearch does not say which matching entry it returns, so any one of
					// them may be removed.
					if (index >= 0) {
						this.oListaProdutosPedido.remove(index.intValue());
					}
					break;
				case COMPLETE_REFRESH:
					// Rebuilds the whole index from the current item list instead of patching it.
					recarregarListaProdutosPedidos();
					break;
				// REPLACE and any other operation leave the index as it is and only reach the
				// listeners below.
				default:
					break;
			}

		}

		// Listeners are notified in registration order and null entries are skipped. This runs
		// even when the index oListaProdutosPedido has never been built.
		if (this.oPedidoItemsChangedEventListenerList != null && !this.oPedidoItemsChangedEventListenerList.isEmpty()) {
			for (PedidoItemsChangedEventListener listener : this.oPedidoItemsChangedEventListenerList) {
				if (listener != null) {
					listener.pedidoItemsChangedOccurred(event);
				}
			}
		}
	}

	public double getValorAbatimento() {
		return valorAbatimento;
	}

	public void setValorAbatimento(double valorAbatimento) {
		this.valorAbatimento = valorAbatimento;
	}

	public double getPercAbatimento() {
		return percAbatimento;
	}

	public void setPercAbatimento(double percAbatimento) {
		this.percAbatimento = percAbatimento;
	}

	public double getPercDescontoCabecalho() {
		return percDescontoCabecalho;
	}

	public void setPercDescontoCabecalho(double percDescontoCabecalho) {
		this.percDescontoCabecalho = percDescontoCabecalho;
	}

	public boolean isEmpty() {
		// Goes through getListProdutoBase, so a missing list is created (firing COMPLETE_REFRESH)
		// and reported as empty.
		return this.getListProdutoBase().isEmpty();
	}

	public boolean isProdutoExistente(int codigo){
		// Builds the index on first use; until then it may be null.
		if (oListaProdutosPedido == null) {
			recarregarListaProdutosPedidos();
		}
		// Searches with a code-only comparator over a list sorted by code and barcode, so the
		// result depends on the two comparators ordering codes consistently.
		int index = Collections.binarySearch(oListaProdutosPedido, new ProdutoInserido(codigo,null),ProdutoInserido.getComparatorCodigo());
		return index>=0;
	}

	public boolean isProdutoExistente(int codigo, Long codigoBarras){
		if (oListaProdutosPedido == null) {
			recarregarListaProdutosPedidos();
		}
		// Uses the same comparator the index was sorted with, so an exact (codigo, codigoBarras)
		// pair is required.
		int index = Collections.binarySearch(oListaProdutosPedido, new ProdutoInserido(codigo,codigoBarras),ProdutoInserido.getComparator_Codigo_E_CodigoBarras());
		return index>=0;
	}

	/**
	 * Takes the first item with a matching code, whatever its barcode, and converts its quantity
	 * to packages. Example: quantity 24 with fatorEmbalagem 12 gives 2. A code that is not in the
	 * order gives 0.
	 */
	public double ObterQuantidadeProduto(int codigoProduto) {
		double quantidade = 0D;
		for (ProdutoBase prod : this.getListProdutoBase()) {
			if (prod.getCodigo() == codigoProduto) {
				quantidade = prod.getQuantidade() / prod.getFatorEmbalagem();
				break;
			}
		}
		return quantidade;
	}

	/**
	 * Needs both code and barcode to match and, unlike the one-argument overload, returns the raw
	 * quantity without dividing by fatorEmbalagem.
	 */
	public double ObterQuantidadeProduto(int codigoProduto, long codigoBarras) {
		double quantidade = 0D;
		for (ProdutoBase prod : this.getListProdutoBase()) {
			if (prod.getCodigo() == codigoProduto && prod.getCodigoBarras() == codigoBarras) {
				quantidade = prod.getQuantidade();
				break;
			}
		}
		return quantidade;
	}

	/**
	 * Replaces the index with a new list built from getListProdutoBase and sorts it, so earlier
	 * references to the old index are not updated.
	 */
	public final void recarregarListaProdutosPedidos() {
		oListaProdutosPedido = new ArrayList<ProdutoInserido>();
		for (ProdutoBase prodBase : this.getListProdutoBase()) {
			oListaProdutosPedido.add(new ProdutoInserido(prodBase.getCodigo(),prodBase.getCodigoBarras()));
		}
		Collections.sort(oListaProdutosPedido, ProdutoInserido.getComparator_Codigo_E_CodigoBarras());

		//Cria os listeners da lista de produto pedido
		if (this.oListenerListaProdutos == null) {
			SubscriptToListArrayProdutosEvents(this.listProdutoBase);
		}
	}

	/**
	 * On the first call the caller's list itself becomes the field. Later calls clear the existing
	 * field list and copy into it, so the caller's list is not kept and code holding the field's
	 * reference sees the new contents.
	 */
	public void atualizarFiliaisDisponiveis(List<Filial> filiaisDisponiveis) {

		if(this.getFiliaisDisponiveis() == null) {
			this.setFiliaisDisponiveis(filiaisDisponiveis);
		} else {
			this.getFiliaisDisponiveis().clear();
			this.getFiliaisDisponiveis().addAll(filiaisDisponiveis);
		}
	}

	/**
	 * Same adopt-then-copy behaviour as atualizarFiliaisDisponiveis, applied to the branches
	 * allowed for the invoice.
	 */
	public void atualizarFiliaisNFDisponiveis(List<Filial> filiaisNFDisponiveis) {

		if(this.getFiliaisNFDisponiveis() == null) {
			this.setFiliaisNFDisponiveis(filiaisNFDisponiveis);
		} else {
			this.getFiliaisNFDisponiveis().clear();
			this.getFiliaisNFDisponiveis().addAll(filiaisNFDisponiveis);
		}
	}

	/**
	 * The zero check looks at valorTotal, while the division uses valorSemImpostos. Example: IPI
	 * 50 over a tax-free value of 500 gives 0.1.
	 */
	public double getPercIPI() {
		if (this.valorTotal == 0D) {
			return 0D;
		}
		return this.valorIPI / this.valorSemImpostos;
	}

	/**
	 * ST share of the order total; a total of exactly zero returns 0.
	 */
	public double getPercST() {
		if (this.valorTotal == 0D) {
			return 0D;
		}
		return this.valorST / this.valorTotal;
	}

	/**
	 * The local valorTotal shadows the field. Example with isNaoValidarMargemPrecoFixo on: total
	 * 1000, custoFinanceiro 600, fixed-price sales 200 costing 150, bonified 100 gives (1000 - 200
	 * - 100) - (600 - 150) = 250. With the setting off, the fixed-price amounts stay in both
	 * terms.
	 */
	public double getLucratividade(){
		double valorTotal = this.valorTotal;
		double custo = this.custoFinanceiro;

		if(this.getConfiguracoes().isNaoValidarMargemPrecoFixo()) {
			valorTotal -= this.custoVendaTotalProdutoPrecoFixo();
			custo -= this.custoFinanceiroTotalProdutoPrecoFixo();
		}
		valorTotal -= this.custoVendaTotalProdutoBonificado();

		return  valorTotal - custo ;

	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public Cobranca getCobranca() {
		return cobranca;
	}

	public void setCobranca(Cobranca cobranca) {
		this.cobranca = cobranca;
	}

	public List<Cobranca> getCobrancasDisponiveis() {
		return cobrancasDisponiveis;
	}

	public void setCobrancasDisponiveis(List<Cobranca> cobrancasDisponiveis) {
		this.cobrancasDisponiveis = cobrancasDisponiveis;
	}

	public Long getNumPedidoTV1() {
		return numPedidoTV1;
	}

	public void setNumPedidoTV1(Long numPedidoTV1) {
		this.numPedidoTV1 = numPedidoTV1;
	}

	public Long getNumPedidoTV7() {
		return numPedidoTV7;
	}

	public void setNumPedidoTV7(Long numPedidoTV7) {
		this.numPedidoTV7 = numPedidoTV7;
	}

	public int getCodDigitador() {
		return mCodDigitador;
	}

	public void setCodDigitador(int codDigitador) {
		this.mCodDigitador = codDigitador;
	}

	public String getDigitador() {
		return mDigitador;
	}

	public void setDigitador(String digitador) {
		this.mDigitador = digitador;
	}

	public ConfiguracoesPedido getConfiguracoes() {
		return configuracoes;
	}

	public void setConfiguracoes(ConfiguracoesPedido configuracoes) {
		this.configuracoes = configuracoes;
	}


	public void setCustoContabil(double custoContabil) {
		this.custoContabil = custoContabil;
	}

	public void setCustoFinanceiro(double custoFinanceiro) {
		this.custoFinanceiro = custoFinanceiro;
	}

	public void setMultSelecao(boolean multSelecao) {
		this.multSelecao = multSelecao;
	}

	public boolean isMultSelecao() {
		return multSelecao;
	}

	public void setCustoReal(double custoReal) {
		this.custoReal = custoReal;
	}

	public void setCustoReposicao(double custoReposicao) {
		this.custoReposicao = custoReposicao;
	}

	public String getDataHistorico() {
		return dataHistorico;
	}

	public void setDataHistorico(String dataHistorico) {
		this.dataHistorico = dataHistorico;
	}

	public Date getDataPrevisaoFaturamento() {
		return dataPrevisaoFaturamento;
	}

	public void setDataPrevisaoFaturamento(Date dataPrevisaoFaturamento) {
		this.dataPrevisaoFaturamento = dataPrevisaoFaturamento;
	}

	public int getDiasentrega() {
		return diasentrega;
	}

	public void setDiasentrega(int diasentrega) {
		this.diasentrega = diasentrega;
	}

	public List<Filial> getFiliaisDisponiveis() {
		return filiaisDisponiveis;
	}

	public List<Filial> getFiliaisNFDisponiveis() { return filiaisNFDisponiveis;}

	public void setFiliaisNFDisponiveis(List<Filial> filiaisNFDisponiveis) { this.filiaisNFDisponiveis = filiaisNFDisponiveis;}

	public void setFiliaisDisponiveis(List<Filial> filiaisDisponiveis) {
		this.filiaisDisponiveis = filiaisDisponiveis;
	}

	public Filial getFilial() {
		return filial;
	}

	public void setPvendaSemImposto(String pvendaSemImposto) {
		this.pvendaSemImposto = pvendaSemImposto;
	}

	public void setFilial(Filial filial) {
		this.filial= filial;
	}

	public void isFilialAlterada(Boolean alterada) {this.filialAlterada = alterada;}

	public boolean getFilialAlterada() {return filialAlterada;}

	public Frete getFrete() {
		return frete;
	}

	public void setFrete(Frete frete) {
		this.frete = frete;
	}

	public String getFreteDespacho() {
		return freteDespacho;
	}

	public void setFreteDespacho(String freteDespacho) {
		this.freteDespacho = freteDespacho;
	}

	public String getFreteRedespacho() {
		return freteRedespacho;
	}

	public void setFreteRedespacho(String freteRedespacho) {
		this.freteRedespacho = freteRedespacho;
	}

	public Integer getNumCarregamento() {
		return numCarregamento;
	}

	public void setNumCarregamento(Integer numCarregamento) {
		this.numCarregamento = numCarregamento;
	}

	public Long getNumNotaFiscal() {
		return numNotaFiscal;
	}

	public void setNumNotaFiscal(Long numNotaFiscal) {
		this.numNotaFiscal = numNotaFiscal;
	}

	public long getNumPedido() {
		return numPedido;
	}

	public void setNumPedido(long numPedido) {
		this.numPedido = numPedido;
	}

	public boolean isPermiteDescOuAcresFlexivelSobAutomatico() {
		return permiteDescOuAcresFlexivelSobAutomatico;
	}

	public void setPermiteDescOuAcresFlexivelSobAutomatico(
			boolean permiteDescOuAcresFlexivelSobAutomatico) {
		this.permiteDescOuAcresFlexivelSobAutomatico = permiteDescOuAcresFlexivelSobAutomatico;
	}

	public String getNumPedidoCliente() {
		return numPedidoCliente;
	}

	public void setNumPedidoCliente(String numPedidoCliente) {
		this.numPedidoCliente = numPedidoCliente;
	}

	public long getNumPedidoERP() {
		return numPedidoERP;
	}

	public void setNumPedidoERP(long numPedidoERP) {
		this.numPedidoERP = numPedidoERP;
	}

	/**
	 * With utilizaRegiaoDefault set, the chosen region wins and the filial's region is the
	 * fallback. Otherwise the invoice branch's region wins when present, and the client's praça
	 * region is the fallback.
	 */
	public int getNumRegiao() {

		if(this.isUtilizaRegiaoDefault()){

			if (this.getRegiao() == null ) {//A região pode não ter sido carregada ainda, aguarda um pouco antes de usá-la
				try {
					// Blocks the calling thread for 100 ms, checked only once; the region is then
					// read again below.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(getRegiao() != null){
				return this.getRegiao().getCodigo();
			} else {
				// Reached when no region appeared after the wait, so filial must be set.
				return this.getFilial().getNumRegiao();
			}


		} else {

			// The invoice branch region takes precedence over the client's praça only when both
			// filialNF and its region number are present.
			if (this.filialNF != null && this.filialNF.getNumRegiao() != null) {
				return this.filialNF.getNumRegiao();
			}
			return cliente.getPraca().getRegiao().getCodigo();

		}
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getObservacaoEntrega() {
		return observacaoEntrega;
	}

	public void setObservacaoEntrega(String observacaoEntrega) {
		this.observacaoEntrega = observacaoEntrega;
	}

	public OrcamentoPedido getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(OrcamentoPedido orcamento) {
		this.orcamento = orcamento;
	}

	/**
	 * Processing mode 'R' always reports origin "R" whatever was stored; with no configuration, or
	 * any other mode, the stored value is returned.
	 */
	public String getOrigemPedido() {
		String origem = this.origemPedido;
		if (this.configuracoes != null && this.configuracoes.getModoProcessamentoPedido() == 'R') {
			origem = "R";
		}
		return origem;

	}

	public void setOrigemPedido(String origem) {
		this.origemPedido = origem;
	}

	public String origemPedido;

	/**
	 * Transient, so registered listeners are lost when the order is serialized and must be added
	 * again.
	 */
	public transient ArrayList<PedidoItemsChangedEventListener> oPedidoItemsChangedEventListenerList;

	/**
	 * Created empty on first call and kept, so callers can add alerts to the returned list.
	 */
	public List<AlertasPedido> getAlertasPedido() {
		if (this.alertasPedido == null){
			this.alertasPedido = new ArrayList<AlertasPedido>();
		}
		return this.alertasPedido;
	}

	public List<AlertasPedido> getAlertasItem() {
		if (this.alertasItem == null){
			this.alertasItem = new ArrayList<AlertasPedido>();
		}
		return this.alertasItem;
	}

	/**
	 * Returns a new list with order-level alerts first and then item-level alerts. Adding to or
	 * removing from it leaves the stored lists untouched, though the alert objects are shared.
	 */
	public List<AlertasPedido> getAlertas(){
		List<AlertasPedido> listaAlertas = new ArrayList<>(this.getAlertasPedido());
		listaAlertas.addAll(this.getAlertasItem());
		return listaAlertas;
	}

	public List<String> getListMensagensValidacaoPedido() {
		if (listMensagensValidacaoPedido == null) {
			listMensagensValidacaoPedido = new ArrayList<>();
		}
		return listMensagensValidacaoPedido;
	}

	/**
	 * Besides creating a missing list, it re-subscribes whenever no listener is held, which
	 * happens after deserialization because the listener is transient.
	 */
	public norvavan.android.Util.ArrayList<ProdutoBase> getListProdutoBase() {
		if (listProdutoBase == null) {
			// Going through setListProdutoBase means even a first read can fire COMPLETE_REFRESH
			// to the registered listeners.
			this.setListProdutoBase(new norvavan.android.Util.ArrayList<ProdutoBase>());
		}
		if (this.oListenerListaProdutos == null) {
			SubscriptToListArrayProdutosEvents(this.listProdutoBase);
		}
		return listProdutoBase;
	}

	/**
	 * Propriedade usada para ativar ou desativar as notificações de alteração de itens
	 * como quando o item é adicionado/atualizado ou excluido
	 */
	public void setListenersAtivos(boolean ativo) {
		this.listenersAtivos = ativo;

	}

	/**
	 * Public entry point to rebuild the sorted index, for example after changes made while
	 * listeners were disabled.
	 */
	public void reconstruirListaProdutosInseridos(){
		this.recarregarListaProdutosPedidos();
	}

	public boolean editado;

	public void setEditado(boolean editado) {
		this.editado = editado;
	}

	public void setListProdutoBase(norvavan.android.Util.ArrayList<ProdutoBase> listProdutoBase) {
		// Subscribing before the assignment matters: SubscriptToListArrayProdutosEvents detaches
		// the old listener from the list still held in the field, and it would miss the old list
		// if the field were replaced first.
		SubscriptToListArrayProdutosEvents(listProdutoBase);
		this.listProdutoBase = listProdutoBase;
		// The event carries no product, so fireItemsChangedEvent rebuilds the index (when one
		// exists) and every listener is told the whole list changed.
		PedidoItemsChangedEvent oEventNotification = new PedidoItemsChangedEvent(this,this.listProdutoBase, null, PedidoItemsChangedEventType.COMPLETE_REFRESH);
		this.fireItemsChangedEvent(oEventNotification);
	}

	/**
	 * Detaches the current listener from the list in the field, creates a new one, and attaches it
	 * to the list passed in. List ADD, REMOVE and REPLACE become pedido ADD, DELETE and REPLACE;
	 * any other list operation leaves the notification null and is dropped.
	 */
	public final void SubscriptToListArrayProdutosEvents(norvavan.android.Util.ArrayList<ProdutoBase> listaProduto) {
		if (this.listProdutoBase != null && this.oListenerListaProdutos != null) {
			this.listProdutoBase.removeItemsChangedListener(this.oListenerListaProdutos);
		}
		this.oListenerListaProdutos = new ArrayListDuplicarPedidoEventListener() {
			@Override
			public void arrayListChangedOccurred(ArrayListChangedEvent event) {
				PedidoItemsChangedEvent oEventNotification = null;
				switch (event.getOperation()) {
					case ADD:
						// The list event's source is cast to ProdutoBase, so the list must raise
						// events with the changed item as their source.
						oEventNotification = new PedidoItemsChangedEvent(this,getListProdutoBase(), (ProdutoBase) event.getSource(), PedidoItemsChangedEventType.ADD);
						break;
					case REMOVE:
						oEventNotification =  new PedidoItemsChangedEvent(this,getListProdutoBase(), (ProdutoBase) event.getSource(),PedidoItemsChangedEventType.DELETE);
						break;
					case REPLACE:
						oEventNotification =  new PedidoItemsChangedEvent(this,getListProdutoBase(), (ProdutoBase) event.getSource(),PedidoItemsChangedEventType.REPLACE);
						break;
				}
				if (oEventNotification != null) {
					// Inside the anonymous class, a bare this is the listener, so Pedido.this is
					// needed to reach the order's own fireItemsChangedEvent.
					Pedido.this.fireItemsChangedEvent(oEventNotification);
				}
			}
		};
		listaProduto.addItemsChangedListener(this.oListenerListaProdutos);
	}

	public Cliente.EnderecoEntrega getEnderecoEntrega() {
		return enderecoEntrega;
	}

	public void setEnderecoEntrega(Cliente.EnderecoEntrega enderecoEntrega) {
		this.enderecoEntrega = enderecoEntrega;
	}

	public Cliente.EnderecoEntrega enderecoEntrega;

	public Movimentacao movimentacao;

	public Movimentacao getMovimentacao() {
		return movimentacao;
	}

	public void setMovimentacao(Movimentacao movimentacao) {
		this.movimentacao = movimentacao;
	}

	public String getUfDesembaraco() {
		return ufDesembaraco;
	}

	public void setUfDesembaraco(String ufDesembaraco) {
		this.ufDesembaraco = ufDesembaraco;
	}

	public String getLocalDesembaraco() {
		return localDesembaraco;
	}

	public void setLocalDesembaraco(String localDesembaraco) {
		this.localDesembaraco = localDesembaraco;
	}

	public Indenizacao indenizacao;

	public Indenizacao getIndenizacao() {
		return indenizacao;
	}

	public void setIndenizacao(Indenizacao indenizacao) {
		this.indenizacao = indenizacao;
	}

	public Critica getUltimaCritica() {	return ultimaCritica; }

	public void setUltimaCritica(Critica ultimaCritica) {
		this.ultimaCritica = ultimaCritica;
	}

	public Integer getTipoBonificacao() {
		return tipoBonificacao;
	}

	public void setTipoBonificacao(Integer tipoBonificacao) {
		this.tipoBonificacao = tipoBonificacao;
	}


	public TipoBonificacao getTipoBonificObjeto() {
		return tipoBonificObjeto;
	}

	public void setTipoBonificObjeto(TipoBonificacao tipoBonificacao) {
		this.tipoBonificObjeto = tipoBonificacao;
	}

	public Integer getCFOPBonificacao() {
		return cfopBonificacao;
	}

	public void setCFOPBonificacao(Integer cfopBonificacao) {
		this.cfopBonificacao = cfopBonificacao;
	}

	public Filial getFilialNF() {
		return filialNF;
	}

	public void setFilialNF(Filial filialNF) {
		this.filialNF = filialNF;
	}

	public boolean isUsaFilialEspecifica() {
		return usaFilialEspecifica;
	}

	public void setUsaFilialEspecifica(boolean usaFilialEspecifica) {
		this.usaFilialEspecifica = usaFilialEspecifica;
	}

	public void setGeoLocalizacao(GeoLocation geoLocalizacao) {
		this.geoLocalizacao = geoLocalizacao;
	}

	public GeoLocation getGeolocalizacao() {
		return geoLocalizacao;
	}

	public boolean isAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(boolean agrupamento) {
		this.agrupamento = agrupamento;
	}

	public Cotacao getCotacao() {
		return cotacao;
	}
	public void setCotacao(Cotacao codigoCotacao) {
		this.cotacao = codigoCotacao;
	}

	public int getCodEndEnt() { return this.codEndEnt; }

	public void setCodEndEnt(int codEndEnt) { this.codEndEnt = codEndEnt; }

	public String getMotorista() { return this.motorista; }

	public void setMotorista(String motorista) {	this.motorista = motorista; }

	public String getContatoMotorista() {	return contatoMotorista; }

	public void setContatoMotorista(String contatoMotorista) { this.contatoMotorista = contatoMotorista; }

	public DadosConsumidorFinal getDadosConsumidorFinal() {
		return dadosConsumidorFinal;
	}

	public void setDadosConsumidorFinal(DadosConsumidorFinal dadosConsumidorFinal) {
		this.dadosConsumidorFinal = dadosConsumidorFinal;
	}

	public String getPrioridadeSeparacao() {
		return prioridadeSeparacao;
	}

	public void setPrioridadeSeparacao(String prioridadeSeparacao) {
		this.prioridadeSeparacao = prioridadeSeparacao;
	}

	public Boolean getVendaAssistida() {
		return vendaAssistida;
	}

	public void setVendaAssistida(Boolean vendaAssistida) {
		this.vendaAssistida = vendaAssistida;
	}

	public void setBloqueioComercialERP(boolean bloqueioComercialERP) {
		this.bloqueioComercialERP = bloqueioComercialERP;
	}

	public void setJustificativasNaoVenda(List<JustificativaNaoVendaPrePedido> justificativasNaoVenda) {
		JustificativasNaoVenda = justificativasNaoVenda;
	}

	public Integer getCodProfissionalVenda() {
		return codProfissionalVenda;
	}
	public Integer getCodProfissionalVenda2() {
		return codProfissionalVenda2;
	}
	public Integer getCodProfissionalVenda3() {
		return codProfissionalVenda3;
	}

	public void setCodProfissionalVenda(Integer codProfissionalVenda) {
		this.codProfissionalVenda = codProfissionalVenda;
	}
	public void setCodProfissionalVenda2(Integer codProfissionalVenda2) {
		this.codProfissionalVenda2 = codProfissionalVenda2;
	}
	public void setCodProfissionalVenda3(Integer codProfissionalVenda3) {
		this.codProfissionalVenda3 = codProfissionalVenda3;
	}

	public boolean isBroker() { return this.broker; }

	public void setBroker(boolean broker) {
		this.broker = broker;
	}

	public boolean isPedidoGarantia() {
		return pedidoGarantia;
	}

	public void setPedidoGarantia(boolean pedidoGarantia) {
		this.pedidoGarantia = pedidoGarantia;
	}

	public boolean isEdicaoPedido() {
		return edicaoPedido;
	}

	public void setEdicaoPedido(boolean edicaoPedido) {
		this.edicaoPedido = edicaoPedido;
	}

	public boolean isDuplicPedido() {
		return duplicpedido;
	}

	public void setDuplicPedido(boolean duplicpedido) {
		this.duplicpedido = duplicpedido;
	}

	public boolean isComboSku() {
		return comboSku;
	}

	public void setComboSku(boolean comboSku) {
		this.comboSku = comboSku;
	}

	public boolean isOrigemOrcamento() {
		return origemOrcamento;
	}

	public void setOrigemOrcamento(boolean origemOrcamento) {
		this.origemOrcamento = origemOrcamento;
	}

	public boolean isBloqueadoPorLimiteCredito() {
		return bloqueadoPorLimiteCredito;
	}

	public void setBloqueadoPorLimiteCredito(boolean bloqueadoPorLimiteCredito) {
		this.bloqueadoPorLimiteCredito = bloqueadoPorLimiteCredito;
	}

	public boolean isBloqueadoPorInadimplencia() {
		return bloqueadoPorInadimplencia;
	}

	public void setBloqueadoPorInadimplencia(boolean bloqueadoPorInadimplencia) {
		this.bloqueadoPorInadimplencia = bloqueadoPorInadimplencia;
	}

	/**
	 * Created empty on first call and kept, so callers can record authorisation usage in the
	 * returned map.
	 */
	public HashMap<Long, Integer> getMapAutorizacoesUsadas() {
		if (this.mapAutorizacoesUsadas == null) {
			this.mapAutorizacoesUsadas = new HashMap<>();
		}
		return mapAutorizacoesUsadas;
	}

	public boolean isPartilhaIcms() {
		return partilhaIcms;
	}

	public void setPartilhaIcms(boolean partilhaIcms) {
		this.partilhaIcms = partilhaIcms;
	}

	public boolean partilhaIcms;
	public boolean foraDeRota;
	public boolean isForaDeRota() {
		return foraDeRota;
	}

	public void setForaDeRota(boolean foraDeRota) {
		this.foraDeRota = foraDeRota;
	}

	public void setValorUltimaCompra(double valorUltimaCompra) {
		this.valorUltimaCompra = valorUltimaCompra;
	}

	public String getpVendaSemImposto() {
		return pVendaSemImposto;
	}

	public void setpVendaSemImposto(String pVendaSemImposto) {
		this.pVendaSemImposto = pVendaSemImposto;
	}


	public void setVlvendabackup(double vlvendabackup) {
		this.vlvendabackup = vlvendabackup;
	}

	public boolean importandoOrcamento;

	// Tarifa bancária cobrada por parcela quando o valor da parcela está entre o mínimo e o máximo da filial
	public double getValorTxBoleto() {
		// Every setting defaults to 0 when absent, and both filial and planoPagamento must be set.
		Double valorPadrao = 0D;
		double valorMinimo = Configuracoes.ObterConfiguracaoFilialDouble(this.getFilial().getCodigo(), "FIL_VLMINTARIFABANC", valorPadrao);
		double valorMaximo = Configuracoes.ObterConfiguracaoFilialDouble(this.getFilial().getCodigo(), "FIL_VLMAXTARIFABANC", valorPadrao);
		double valorTarifa = Configuracoes.ObterConfiguracaoFilialDouble(this.getFilial().getCodigo(), "CON_VLTARIFA", valorPadrao);
		int numeroParcelas;
		if (this.getPlanoPagamento().getNumeroParcelas() != null) {
			numeroParcelas = this.getPlanoPagamento().getNumeroParcelas();
		} else {
			// Falls back to the count derived from the plan's deadlines when the explicit
			// installment count is null.
			numeroParcelas = this.getPlanoPagamento().getNumeroParcelasPorPrazo();
		}
		// A count of zero is treated as a single installment, so the division below never divides
		// by zero.
		if (numeroParcelas == 0) {
			numeroParcelas = 1;
		}
		double valorParcela = this.valorTotal / numeroParcelas;
		// The fee applies only when each installment lies inside the inclusive range, and then it
		// is charged once per installment. Example: total 900 over 3 installments gives 300 each,
		// which is inside 100 to 500, so with a tariff of 2.5 the result is 7.5.
		if (valorParcela >= valorMinimo && valorParcela <= valorMaximo) {
			return numeroParcelas * valorTarifa;
		}
		return 0D;
	}

	public void setImportandoOrcamento(boolean importandoOrcamento) {
		this.importandoOrcamento = importandoOrcamento;
	}

	public boolean isImportandoOrcamento() {
		return this.importandoOrcamento;
	}

	public double valorFECP;
	public double getValorFECP() {
		return valorFECP;
	}

	public void setValorFECP(double valorFECP) {
		this.valorFECP = valorFECP;
	}

	public double getPercFECP() {
		if (this.valorTotal == 0D) {
			return 0D;
		}
		// FECP share of the order total; a total of exactly zero returns 0.
		return this.valorFECP / this.valorTotal;
	}

	public double getValorTotalReducoes() {
		// The total and the tax-free value subtract the Suframa PIS/COFINS reductions, while
		// getValorTabelaReducoes subtracts the Entrada variant of those reductions.
		return this.getValorTotal() - this.totalReducoesSuframaPisCofins;
	}

	public double getValorTabelaReducoes() {
		return this.getValorTabela() - this.totalReducoesSuframaPisCofinsEntrada;
	}

	public double getValorSemImpostosReducoes() {
		return this.getValorSemImpostos() - this.totalReducoesSuframaPisCofins;
	}

	public Integer getCodClienteAutorizado() {
		return codClienteAutorizado;
	}

	public void setCodClienteAutorizado(Integer codClienteAutorizado) {
		this.codClienteAutorizado = codClienteAutorizado;
	}

	public boolean isPedidoGerouBrinde() {
		return pedidoGerouBrinde;
	}

	public void setPedidoGerouBrinde(boolean pedidoGerouBrinde) {
		this.pedidoGerouBrinde = pedidoGerouBrinde;
	}

	public boolean isGerarBrinde(){
		return gerarBrinde;
	}

	public boolean pedidoGerouBrinde = false;


	public boolean isTipoPedidoOrcamento() {
		return tipoPedidoOrcamento;
	}

	public void setTipoPedidoOrcamento(boolean tipoPedidoOrcamento) {
		this.tipoPedidoOrcamento = tipoPedidoOrcamento;
	}

	public boolean tipoPedidoOrcamento;

	public void setGerarBrinde(boolean gerarBrinde) {
		this.gerarBrinde = gerarBrinde;
	}

	public boolean gerarBrinde = false;

	public boolean campanhaDescontoProgressivo = false;

	public boolean isCampanhaDescontoProgressivo() {
		return campanhaDescontoProgressivo;
	}

	public void setCampanhaDescontoProgressivo(boolean campanhaDescontoProgressivo) {
		this.campanhaDescontoProgressivo = campanhaDescontoProgressivo;
	}

	/**
	 * Always stores the processing mode on the ConfiguracoesPedido passed in, which need not be
	 * this.configuracoes. Freight is recalculated only when isConfiguradoFrete is false. In that
	 * case the priority is: the integrator setting (client type for both), otherwise the
	 * configured default pattern, then the client type for any slot still empty, and finally the
	 * forced PADRAO_FRETE values override everything.
	 */
	public void DefineModoProcessamentoPedido(char modoB, ConfiguracoesPedido cfgPedido, boolean isConfiguradoFrete) {

		cfgPedido.setModoProcessamentoPedido(modoB);

		if(isConfiguradoFrete == false) {
			// Both fields are cleared first, so the null checks further down can tell which slots
			// the earlier steps filled.
			this.setFreteDespacho(null);
			this.setFreteRedespacho(null);
			String tipoFretePadrao = this.getCliente().getFreteDespacho();
			String tipoFreteCliente = "N";
			if((tipoFretePadrao != null) && (tipoFretePadrao.length() > 0)){
				// Only the first character of the client's freight type is used; a null or empty
				// value leaves "N".
				tipoFreteCliente = String.valueOf(tipoFretePadrao.charAt(0));
			}

			String freteForcadoTipoDespacho = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PADRAO_FRETE_DESPACHO", "");
			String freteForcadoTipoRedespacho = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PADRAO_FRETE_REDESPACHO", "");

			if(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S")){
				String retorno = tipoFreteCliente;
				this.setFreteDespacho(retorno);
				this.setFreteRedespacho(retorno);
			} else {
				if(cfgPedido.getTipoFretePadrao() != null){
					// Mode 'T' reads characters 0 and 1 and mode 'R' reads characters 2 and 3, so
					// the pattern must be at least two or four characters long respectively. A 'P'
					// leaves the slot for the client fallback. Example: pattern "XPYZ" in mode 'T'
					// sets despacho to "X" and leaves redespacho to the client type.
					char[] fretes  = cfgPedido.getTipoFretePadrao().toCharArray();

					if(modoB == 'T'){
						if(fretes[0] != 'P'){
							this.setFreteDespacho(String.valueOf(fretes[0]));
						}
						if(fretes[1] != 'P'){
							this.setFreteRedespacho(String.valueOf(fretes[1]));
						}
					} else if(modoB == 'R'){
						if(fretes[2] != 'P'){
							this.setFreteDespacho(String.valueOf(fretes[2]));
						}
						if(fretes[3] != 'P'){
							this.setFreteRedespacho(String.valueOf(fretes[3]));
						}
					}
				}
			}

			// Fills any slot still null with the client's freight type, including every slot when
			// no pattern is configured or the mode is neither 'T' nor 'R'.
			if(this.getFreteDespacho() == null) this.setFreteDespacho(tipoFreteCliente);
			if(this.getFreteRedespacho() == null) this.setFreteRedespacho(tipoFreteCliente);

			// Forced values are applied last and win over every earlier choice; an empty setting
			// leaves the earlier choice in place.
			if(!"".equals(freteForcadoTipoDespacho)){
				this.setFreteDespacho(freteForcadoTipoDespacho);
			}
			if(!"".equals(freteForcadoTipoRedespacho)){
				this.setFreteRedespacho(freteForcadoTipoRedespacho);
			}
		}
	}

	public boolean vendaMixCategoria;

	public int getComplementarOuOriginal() {
		return complementarOuOriginal;
	}

	public void setComplementarOuOriginal(int complementarOuOriginal) {
		this.complementarOuOriginal = complementarOuOriginal;
	}

	public long getCodigoPaiPedidoComplementar() {
		return codigoPaiPedidoComplementar;
	}

	public void setCodigoPaiPedidoComplementar(long codigoPaiPedidoComplementar) {
		this.codigoPaiPedidoComplementar = codigoPaiPedidoComplementar;
	}
	public void setCodigoPaiPedidoERPComplementar(long codigoPaiPedidoERPComplementar) {
		this.codigoPaiPedidoERPComplementar = codigoPaiPedidoERPComplementar;
	}

	public boolean isPedidoComplementar() {
		return pedidoComplementar;
	}

	public void setPedidoComplementar(boolean pedidoComplementar) {
		this.pedidoComplementar = pedidoComplementar;
	}

	public boolean isAplicouDescEscalonado() {
		return aplicouDescEscalonado;
	}

	public void setAplicouDescEscalonado(boolean aplicouDescEscalonado) {
		this.aplicouDescEscalonado = aplicouDescEscalonado;
	}

	public boolean isEditouProdDescEscalonado() {
		return editouProdDescEscalonado;
	}

	public void setEditouProdDescEscalonado(boolean editouProdDescEscalonado) {
		this.editouProdDescEscalonado = editouProdDescEscalonado;
	}

	public boolean isPedidoIndenizacao() {
		return pedidoIndenizacao;
	}

	public void setPedidoIndenizacao(boolean pedidoIndenizacao) {
		this.pedidoIndenizacao = pedidoIndenizacao;
	}

	public Long getNumIndenizacao() {
		return numIndenizacao;
	}

	public void setNumIndenizacao(Long numIndenizacao) {
		this.numIndenizacao = numIndenizacao;
	}

	public Long numIndenizacao;
	public String getFilialRetiraSelecionada() {
		return filialRetiraSelecionada;
	}

	public void setFilialRetiraSelecionada(String filialRetiraSelecionada) {
		this.filialRetiraSelecionada = filialRetiraSelecionada;
	}
	public boolean isPedidoComplementarSelcionado(){
		// Only a positive parent code counts as selected, so the default 0 and any negative value
		// mean no parent.
		return ( codigoPaiPedidoComplementar > 0);
	}


}
