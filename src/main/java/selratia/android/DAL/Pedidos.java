/*
 * Keeps the app's local order data in SQLite: order headers in MXSPEDIDO, each holding its whole
 * Pedido object as a compressed JSON blob, and item rows in MXSITEMPEDIDO, each with its own
 * Produto blob. Budgets live in MXSORCAMENTO and quotations in MXSCOTACAO, and read-only views are
 * built over ERP history tables such as MXSHISTORICOPEDI. Writers bind entity fields to named
 * parameters and then store the blob through the raw connection, while readers either decode that
 * blob or copy result columns one by one onto new entities. Many queries depend on global state in
 * App (current order, user, representative, product filter, order settings) and on keys read
 * through Configuracoes, which decide which SQL fragments get substituted. Item rows are addressed
 * by order number, product code, barcode and sequence. A separate group of methods copies orders,
 * budgets and criticisms to backup files on external storage and reads them back.
 */
package selratia.android.DAL;

import android.os.Environment;
import android.util.Pair;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.ExternalStorage;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.AutorizacaoLucratividade;
import selratia.android.Entity.Brinde;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Filial;
import selratia.android.Entity.FornecedorTotalizador;
import selratia.android.Entity.Garantia;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.estoqueIdeal.ColetaEstoque;
import selratia.android.Entity.pedido.Movimentacao;
import selratia.android.Entity.pedido.OrcamentoPedido;
import selratia.android.Entity.pedido.PedidoExclusionStrategy;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.ProdutoExclusionStrategy;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.sql.GarantiaSql;
import selratia.android.sql.SQLConsultas;
import selratia.android.sql.SQLCotacoes;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLOrcamentos;
import selratia.android.sql.SQLPedidos;

/**
 * Data access for orders and their items, read from MXSPEDIDO, MXSITEMPEDIDO and MXSHISTORICOPEDC.
 * <p>
 * Data access for orders. Most queries start from a SQLPedidos template and fill its
 * {PLACEHOLDERS} by text replacement; any placeholder left unreplaced stays in the SQL as literal
 * text.
 * <p>
 * Persists orders, budgets and quotations. Each save writes the row and then its gzip JSON blob
 * inside one transaction.
 * <p>
 * Data access for orders kept in the local database. Each reader is closed after its loop, and
 * each query runs through a command from DBManager().
 */
public class Pedidos
        extends DataAccessLayerBase {
	
	/**
	 * Resolved once when the class loads, so App's context must already exist at that point. When
	 * App.isApi33() is true the folder lives under the app-specific external Documents directory,
	 * otherwise under the root of shared external storage. ExportarPedido and ImportarPedidos use
	 * it directly, obterQuantidadePedidosImportados counts its files, and the Criticas folder is
	 * created beside it in its parent directory.
	 */
	public static final String PASTA_BACKUP_PEDIDOS = App.isApi33()
			? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/PESales/Pedidos" :
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/PESales/Pedidos";
	/**
	 * Budget counterpart of PASTA_BACKUP_PEDIDOS, chosen the same way at class load; only
	 * ExportarOrcamento writes here, and no method in this class reads it back.
	 */
	public static final String PASTA_BACKUP_ORCAMENTOS = App.isApi33()
			? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/PESales/Orcamentos" :
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/PESales/Orcamentos";
		
	/**
	 * Log tag used by the item, product and cleanup methods; the file export and import methods
	 * log under their own literal tag instead.
	 */
	public static String TAG = "DAL.Pedidos";

	
	public Filiais filialDAL = new Filiais();
	
	
	/**
	 * Writes one order item inside a transaction and returns false on any failure instead of
	 * throwing. TipoOperacao 1 takes the insert template and 2 the update template; for any other
	 * value no SQL text is appended. Both templates share the same named parameters, so a column
	 * added to one must be bound here for both. After the row statement, a second statement stores
	 * the serialized Produto in the produto column of the same row, so both writes commit together
	 * or not at all.
	 */
	public boolean adicionarItemPedido(long lnumero, Produto item, double valorCcPadrao, int TipoOperacao, double valorCcAcrescimo) {
		// The credit surcharge replaces the default current-account value only when it is nonzero
		// and EXIBIR_ACRESC_CRED_FAT is on. For example, valorCcPadrao 4.0 with valorCcAcrescimo
		// 6.5 binds 6.5, while valorCcAcrescimo 0 always binds 4.0.
		boolean usarAcrescimoCredito =  (valorCcAcrescimo != 0 &&  selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_ACRESC_CRED_FAT", false)) ;
		byte[] produtoSerializado = null ;
		try {
			// Serializing before the transaction opens means a failure here returns false with no
			// database work to undo; ProdutoExclusionStrategy decides which Produto fields are
			// left out of the blob.
			produtoSerializado = JSONSerializationManager.SerializeAndGZipObject(item, new ProdutoExclusionStrategy());
		}catch (Exception ex) {
			Log.e(TAG, ex.toString());
			return false;
		}

		// From here on every failure goes to the catch below, which rolls back, so a half-written
		// item never stays in MXSITEMPEDIDO.
		this.DBManager().TransactionBegin();
		try {
			StringBuilder sql = new StringBuilder();
			DataCommand cmd = this.DBManager().GetCommand();
			switch (TipoOperacao) {
				// Inserir
				case 1:
					sql.append(SQLPedidos.InserirItemPedido());
					break;
				// Atualizar
				case 2:
					sql.append(SQLPedidos.AtualizarItemPedido());
					break;
			}
			
			// Both stay 0, and 0 is what gets bound, when no quantity-discount policy carries an
			// escalonamento.
			int escalonamento = 0;
			int tkpromocao = 0;

			// 0 is bound when the item has no sale authorization policy; otherwise the
			// authorization number is stored with the item.
			long numeroAutorizacao = 0;
			if (item.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null) {
				numeroAutorizacao = item.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao();
			}

				// Usa o primeiro desconto por quantidade com escalonamento informado
				if (item.getPoliticasComerciais() != null &&
					item.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
					// Scans in list order and stops at the first entry with a nonzero
					// escalonamento, taking that entry's tkpromocao with it. Entries with
					// escalonamento 0, 7 and 9 give 7, together with the tkpromocao of the 7
					// entry.
					for (DescontoOuAcrescimoPorQuantidade itemDescQtd : item.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
						if (itemDescQtd.getEscalonamento() != 0) {
							escalonamento = itemDescQtd.getEscalonamento();
							tkpromocao = itemDescQtd.getTkpromocao();
							break;
						}
					}
				}

				// When an update touches an item that already had the escalated discount applied,
				// the current global order is flagged as edited. This dereferences
				// App.getPedido(), so an update must happen while an order is open.
				if (TipoOperacao == 2 && item.isAplicadoDescontoEscalonado()) {
					App.getPedido().setEditouProdDescEscalonado(true);
				}
			
				// The ST value is rounded before binding using ERP settings: CON_NUMCASASDECVENDA
				// decimals (default 2) and the CON_TIPOCALCST mode (default N), both handled by
				// BLL.Produtos.CalculoArredondamento.
				double valorST = item.getImpostos().getValorST();
				OrigemConfiguracoes origem = OrigemConfiguracoes.ERP;
				valorST = selratia.android.BLL.Produtos.CalculoArredondamento(valorST, selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(origem, "CON_NUMCASASDECVENDA", 2), selratia.android.BLL.Configuracoes.ObterConfiguracaoString(origem, "CON_TIPOCALCST", "N"));

				// Parameter names must match the markers in SQLPedidos.InserirItemPedido and
				// AtualizarItemPedido. The order number, code, barcode and sequence bound here are
				// also the key the blob update uses afterwards.
				cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, lnumero);
				cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, item.getCodigo());
				cmd.Parameters.add(":codigokit", DataParameter.DataType.NUMBER, item.getCodigoKit());
				// The barcode stored is the one of the chosen packaging, and the blob update
				// matches on this same value, so the two must stay in step.
				cmd.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, item.getCodigoBarrasEmbalagem());
				cmd.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, item.getSequencia());
				cmd.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, item.getQuantidade());
				cmd.Parameters.add(":fatorembalagem", DataParameter.DataType.NUMBER, item.getFatorEmabalagem());
				cmd.Parameters.add(":precovenda", DataParameter.DataType.NUMBER, item.getPrecoVenda());
				cmd.Parameters.add(":precotabela", DataParameter.DataType.NUMBER, item.getPrecoTabela());
				cmd.Parameters.add(":perdesc", DataParameter.DataType.NUMBER, item.getPercDesconto());
				cmd.Parameters.add(":precobaserca", DataParameter.DataType.NUMBER, item.getPrecoBase());
				cmd.Parameters.add(":perccomissao", DataParameter.DataType.NUMBER, item.getPercComissao());
				cmd.Parameters.add(":st", DataParameter.DataType.NUMBER, valorST);
				cmd.Parameters.add(":ipi", DataParameter.DataType.NUMBER, item.getImpostos().getValorIPI());
				cmd.Parameters.add(":icms", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoICMSInsencao());
				cmd.Parameters.add(":pis", DataParameter.DataType.NUMBER, item.getImpostos().getDescontoReducaoPISEntrada());
				cmd.Parameters.add(":cofins", DataParameter.DataType.NUMBER, item.getImpostos().getDescontoReducaoCofinsEntrada());
				cmd.Parameters.add(":suframa", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoSUFRAMAEntrada());
				cmd.Parameters.add(":suframabase", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoSUFRAMABASE());
				cmd.Parameters.add(":custocontabil", DataParameter.DataType.NUMBER, item.getCustoContabil());
				cmd.Parameters.add(":custofinanceiro", DataParameter.DataType.NUMBER, item.getCustoFinanceiro());
				cmd.Parameters.add(":custoreal", DataParameter.DataType.NUMBER, item.getCustoReal());
				cmd.Parameters.add(":custoreposicao", DataParameter.DataType.NUMBER, item.getCustoReposicao());
				cmd.Parameters.add(":pesobruto", DataParameter.DataType.NUMBER, item.getPesoBruto());
				// Stored as a line total, not a unit price: a last-purchase unit value of 2.5 with
				// quantity 4 binds 10.0.
				cmd.Parameters.add(":vlultcompra", DataParameter.DataType.NUMBER, item.getProdutoValorUltTent() * item.getQuantidade());
				cmd.Parameters.add(":pesoliquido", DataParameter.DataType.NUMBER, item.getPesoLiquido());
				cmd.Parameters.add(":valorbasest", DataParameter.DataType.NUMBER, item.getImpostos().getValorBaseST());
				cmd.Parameters.add(":volume", DataParameter.DataType.NUMBER, item.getVolume());

				// Either the surcharge value or the default value fills the same column, as
				// decided at the top of the method.
				if (usarAcrescimoCredito)
					cmd.Parameters.add(":valorccitem", DataParameter.DataType.NUMBER, valorCcAcrescimo);
				else
					cmd.Parameters.add(":valorccitem", DataParameter.DataType.NUMBER, valorCcPadrao);

				// The text P is only a placeholder; the real serialized product replaces it in the
				// blob update after this statement runs.
				cmd.Parameters.add(":produto", DataParameter.DataType.STRING, "P");
				cmd.Parameters.add(":autorizacaovenda", DataParameter.DataType.NUMBER, numeroAutorizacao);
				cmd.Parameters.add(":tipooperacaotroca", DataParameter.DataType.NUMBER, item.getTipoOperacaoTroca());
				// Boolean properties are stored as S or N text throughout this table, and the
				// readers in this class compare against S.
				String politicaPrecoFixo = item.getPoliticasComerciais().getPoliticaPrecoFixo() != null ? "S" : "N";
				cmd.Parameters.add(":politicaprecofixo", DataParameter.DataType.STRING, politicaPrecoFixo);
				cmd.Parameters.add(":coddescontosimulador", DataParameter.DataType.NUMBER, item.getCodigoDescontoSimulador());
				cmd.Parameters.add(":fecp", DataParameter.DataType.NUMBER, item.getImpostos().getValorFecp());
				String utilizarPrecoVendaCalculoReducoes = item.isUtilizarPrecoVendaCalculoReducoes() ? "S":"N";
				cmd.Parameters.add(":utilizaprecovendareducoes", DataParameter.DataType.STRING, utilizarPrecoVendaCalculoReducoes);
				cmd.Parameters.add(":motocicloDescontoInformadoapk", DataParameter.DataType.NUMBER, item.getPercDescontoInformadoMotoCiclo());

                cmd.Parameters.add(":mercadoriatipo", DataParameter.DataType.STRING, item.getTipoMercadoria());
                cmd.Parameters.add(":campanhadescontoprogressivo", DataParameter.DataType.STRING, item.isCampanhaDescontoProgressivo() ? "S" : "N");

				cmd.Parameters.add(":escalonamento", DataParameter.DataType.NUMBER, escalonamento);
				cmd.Parameters.add(":tkpromocao", DataParameter.DataType.NUMBER, tkpromocao);
				cmd.Parameters.add(":aplicadodescescalonado", DataParameter.DataType.STRING, item.isAplicadoDescontoEscalonado() ? "S" : "N");
				cmd.Parameters.add(":vendacampanhasqp", DataParameter.DataType.STRING, item.isCampanhaSQP() ? "S" : "N");

				// Without a discount campaign, the code is stored as -1 and proporcionalidade as
				// 1. With a campaign, proporcionalidade holds the campaign proportion only when
				// the campaign is proportional, and 1 otherwise.
				if (item.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
					cmd.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getPoliticaCampanhaDesconto().getCodigo());
					if (item.getPoliticasComerciais().getPoliticaCampanhaDesconto().isProporcionalidade())
						cmd.Parameters.add(":proporcionalidade", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getPoliticaCampanhaDesconto().getProporcao());
					else
						cmd.Parameters.add(":proporcionalidade", DataParameter.DataType.NUMBER, 1);
				} else {
					cmd.Parameters.add(":campanhadesconto", DataParameter.DataType.NUMBER, -1);
					cmd.Parameters.add(":proporcionalidade", DataParameter.DataType.NUMBER, 1);
				}

				// The two combo columns are mutually exclusive. A third-combo item stores its
				// campaign in codterceirocombo with combocontinuo 0, a continuous combo stores its
				// code in combocontinuo with codterceirocombo 0, and an item with no combo stores
				// 0 in both.
				if (item.getPoliticasComerciais().getComboContinuo() != null) {
					if (item.getPoliticasComerciais().getComboContinuo().isTerceiroCombo()) {
						cmd.Parameters.add(":codterceirocombo", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getComboContinuo().getCodCampanhaTerceiroCombo());
						cmd.Parameters.add(":combocontinuo", DataParameter.DataType.NUMBER, 0);
					} else {
						cmd.Parameters.add(":codterceirocombo", DataParameter.DataType.NUMBER, 0);
						cmd.Parameters.add(":combocontinuo", DataParameter.DataType.NUMBER, item.getPoliticasComerciais().getComboContinuo().getCodigoCampanha());
					}
				} else {
					cmd.Parameters.add(":codterceirocombo", DataParameter.DataType.NUMBER, 0);
					cmd.Parameters.add(":combocontinuo", DataParameter.DataType.NUMBER, 0);
				}

				cmd.Parameters.add(":pbonific", DataParameter.DataType.NUMBER, item.getPrecoBonificado());
				cmd.Parameters.add(":codigo_motivo", DataParameter.DataType.NUMBER, item.getCodigoMotivoGarantia());
				// aplicardescisencao records whether the ICMS exemption reduction was active, and
				// descicmsisencao keeps its original value; obterListaProdutoBasePedido reads both
				// back onto the item.
				cmd.Parameters.add(":aplicardescisencao", DataParameter.DataType.STRING, item.getImpostos().isReducaoICMSAtiva() ? "S" : "N");
				cmd.Parameters.add(":descicmsisencao", DataParameter.DataType.NUMBER, item.getImpostos().getValorDescontoICMSInsencaoOriginal());

				cmd.setCommandText(sql.toString());
				cmd.ExecuteNonQuery();

			// execSQL binds the array by position, and SQLite numbers named markers in the order
			// they first appear. The array must therefore follow :produto, :numped, :codigo,
			// :codigobarras, :sequencia as written in the statement.
			Object[] update = {produtoSerializado, lnumero, item.getCodigo(), item.getCodigoBarrasEmbalagem(), item.getSequencia()};
			// Runs on the raw connection inside the same transaction so the blob is written as
			// bytes. The key must match the row the insert or update just touched; otherwise no
			// row receives the blob.
			this.DBManager().GetConnection().execSQL("UPDATE MXSITEMPEDIDO SET produto =:produto where numped = :numped and codigo =:codigo and codigobarras =:codigobarras and sequencia = :sequencia", update);

			// Committing only after both statements keeps the row and its blob consistent.
			this.DBManager().TransactionCommit();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			// An exception in either statement undoes both, and the caller only sees false; the
			// cause is recorded only in the log.
			this.DBManager().TransactionRollback();
			return false;
		}
		return true;
	}


	/**
	 * Counts the client's orders by comparing the first 10 characters of the stored data column
	 * with the given text, so data must use the same form as the column, such as yyyy-MM-dd.
	 */
	public int consultarQuantidadePedidosCliente(int codigoCliente, String data) {
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		comando.append("SELECT COUNT(*) AS QUANTIDADE FROM MXSPEDIDO WHERE codcli = ").append(codigoCliente).append(" AND substr(data, 1, 10) = :data;");
		cmd.Parameters.add(":data", DataParameter.DataType.STRING, data);
		cmd.setCommandText(comando.toString());
		int quantidade = cmd.ExecuteScalarInteger();
		return quantidade;
	}

	
	/**
	 * Deletes the order's rows for one product code, narrowed by barcode only when it is nonzero
	 * and by sequence only when it is positive. A product with barcode 0 and sequence 0 therefore
	 * removes every row of that code in the order.
	 */
	public void removerItemPedido(long lNumeroPedido, ProdutoBase produto){
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		comando.append("DELETE FROM MXSITEMPEDIDO where numped = :numped and codigo =:codigo");
		cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, lNumeroPedido);
		cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, produto.getCodigo());
		if(produto.getCodigoBarras() != 0){
			comando.append("\n and codigobarras = :codigobarras");
			cmd.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, produto.getCodigoBarras());
		}
		if(produto.getSequencia() > 0){
			comando.append("\n and sequencia = :sequencia");
			cmd.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, produto.getSequencia());
		}
		cmd.setCommandText(comando.toString());
		cmd.ExecuteNonQuery();
	}

	/**
	 *
	 * @param lNumeroPedido			Número do pedido
	 * @param produto				Produto
	 * @param filtraCodbarras 		True - Filtra o código de barras na consulta
	 * @param ignoraSequencia 		True - Não utiliza a sequencia para identificar se o item já existe
	 * @param filtraBonificacao		True - Filtra a bonificação
	 * @return ProdutoBase existente nos itens do pedido
	 */
	public ProdutoBase obtemProdutoBaseExistente(long lNumeroPedido, Produto produto, boolean filtraCodbarras, boolean ignoraSequencia, boolean filtraBonificacao){
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		// The reader below asks for the aliases custof and cod_motivo_garantia, and the star keeps
		// every other column under its own name.
		comando.append("SELECT  custoFinanceiro as custof, codigo_motivo as cod_motivo_garantia, * FROM  MXSITEMPEDIDO");
		comando.append("\n where numped = :numped");
		comando.append("\n and codigo = :codigo");
		cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, lNumeroPedido);
		cmd.Parameters.add("codigo", DataParameter.DataType.NUMBER, produto.getCodigo());

		// For exchange items (tipooperacaotroca 1 or 2) the barcode and sequence filters are
		// skipped; the bonification filter below still applies when requested.
		if (produto.getTipoOperacaoTroca() == 1 || produto.getTipoOperacaoTroca() == 2) {
			comando.append("\n and tipooperacaotroca = :tipooperacaotroca");
			cmd.Parameters.add("tipooperacaotroca", DataParameter.DataType.NUMBER, produto.getTipoOperacaoTroca());
		} else {
			if (filtraCodbarras) {
				// The sequence narrows the match only when the caller does not ignore it and the
				// product has a nonzero sequence.
				if (!ignoraSequencia && (produto.getSequencia() != 0 && filtraCodbarras)) {
					comando.append("\n and sequencia = :sequencia");
					cmd.Parameters.add("sequencia", DataParameter.DataType.NUMBER, produto.getSequencia());
				}
				// The packaging barcode is appended as a number literal, so a product with barcode
				// 0 only matches rows that also have barcode 0.
				comando.append("\n and codigobarras = " + produto.getCodigoBarrasEmbalagem() + " \n");
			}
		}
		// Bonification filtering only takes effect together with filtraCodbarras. A bonified item
		// matches rows with a nonzero pbonific. A normal item must match price, zero pbonific,
		// sequence and quantity exactly, so a row that differs only in quantity counts as a
		// different item.
		if (filtraBonificacao) {
			if (produto.isItemBonificado() && filtraCodbarras)
				comando.append(" and pbonific <> 0.0");
			else
				if (filtraCodbarras)
					comando.append(" and precovenda = " + produto.getPrecoVenda() + " and pbonific = 0.0 and sequencia = " + produto.getSequencia() + " and quantidade = " + produto.getQuantidade());
		}
		
		cmd.setCommandText(comando.toString());
	
		DataReader reader = this.DBManager().getDbReader(cmd);
		ProdutoBase produtoItemPedido = null;
		// When several rows match, the last one read wins; null is returned when none match.
		while(reader.Read()){
			produtoItemPedido = new ProdutoBase();
			produtoItemPedido.setCodigo(reader.getInt("codigo"));
			produtoItemPedido.setCodigoKit(reader.getInt("codigokit"));
			produtoItemPedido.setCodigoBarras(reader.getLong("codigobarras"));
			produtoItemPedido.setFatorEmbalagem(reader.getDouble("fatorembalagem"));
			produtoItemPedido.setSequencia(reader.getInt("sequencia"));
			produtoItemPedido.setQuantidade(reader.getDouble("quantidade"));
			produtoItemPedido.setPrecoVenda(reader.getDouble("precovenda"));
			produtoItemPedido.setPrecoTabela(reader.getDouble("precotabela"));
			produtoItemPedido.setCodigoCampanhaDesconto(reader.getInt("campanhadesconto"));
			produtoItemPedido.setReducaoSuframa(reader.getDouble("suframa"));
			produtoItemPedido.setReducaoSuframaBase(reader.getDouble("suframabase"));
			produtoItemPedido.setReducaoPis(reader.getDouble("pis"));
			produtoItemPedido.setReducaoCofins(reader.getDouble("cofins"));
			produtoItemPedido.setPbonific(reader.getDouble("pbonific"));
			produtoItemPedido.setPoliticaPrecoFixo(reader.getString("politicaprecofixo").equals("S"));
			produtoItemPedido.setCustoFinanceiro(reader.getDouble("custof"));
			produtoItemPedido.setCodigoMotivoGarantia(reader.getInt("cod_motivo_garantia"));
            // Calling equals on the S literal keeps a null column from throwing and reads it as
            // false.
            produtoItemPedido.setCampanhaDescontoProgressivo("S".equals(reader.getString("campanhadescontoprogressivo")));
		}
		reader.close();
		return produtoItemPedido;
	}

	/**
	 * Removes every item of every order, not only those of the current one.
	 */
	public void limparItensPedido(){
		DataCommand cmd = this.DBManager().GetCommand();
		StringBuilder comando = new StringBuilder();
		comando.append("DELETE FROM MXSITEMPEDIDO");
		cmd.setCommandText(comando.toString());
		cmd.ExecuteNonQuery();
	}

    /**
     * Lists the items of an order for display, each with an available-stock figure computed inside
     * the SQL. The stock expression is assembled from text fragments whose shape depends on
     * product-filter flags, order settings, the user's default pickup branch and whether the
     * order's branch uses a closed deposit. The result replaces {ESTOQUEDISP} in the chosen
     * template. Each row then costs one more query to fetch its product category.
     */
    public ArrayList<ProdutoBase> obterListaProdutoBasePedido(
        Pedido pedido, long numPed, String codigoFilialUsuario, int codigoProduct, String descricaoProduct) {

        ArrayList<ProdutoBase> lista = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();

        // Verifica a configuração do parâmetro TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO
        String sql;
        // TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO picks the template variant; each variant must contain
        // the {ESTOQUEDISP} and {FILTRO} markers replaced below.
        boolean totalizaEstoqueListagemProduto = "S".equals(
                selratia.android.BLL.Configuracoes.ObterConfiguracaoString(
                        OrigemConfiguracoes.SelraTia,
                        "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", "N"));

        if (totalizaEstoqueListagemProduto) {
            sql = SQLPedidos.ListarProdutosBasePedidoFilialretira();
        } else {
            sql = SQLPedidos.ListarProdutosBasePedido();
        }

        // The user's default pickup branch. The value 0 is treated as having none, which moves the
        // choice of stock filter to the last branch of the decision below.
        final String codFilialRetiraPadraoUsuario = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
        command.Parameters.add(":codfilialretira", DataParameter.DataType.STRING, codFilialRetiraPadraoUsuario);
        command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        // monta o substitute da coluna estoque disponivel
        String estoqueMxsest = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest where  mxsest.codprod = p.codprod {REPLACE}) ";
        String substituteEstoqueDisponivel;
        // indica se a expressão de estoque usa a tabela mxsest (true) ou o alias est (false)
        boolean debugUtilizaFilial;

        // Totalizing mode, requested by the product filter or by the order settings. Stock is
        // summed over all branches the user may see, or over the stock branches when
        // VALIDA_ESTOQUE_FILIAL_ESTOQUE is set for this user.
        if (App.getFiltroProdutos() != null
            && (App.getFiltroProdutos().isTotalizaEstoqueListagemProduto()
            || (App.configuracoesPedido != null
                && App.getConfiguracoesPedido().isTotalizaEstoqueListagemProduto()))) {

            boolean isUtilizaFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro(
                    "VALIDA_ESTOQUE_FILIAL_ESTOQUE",
                    String.valueOf(App.getUsuario().getId()), false, true);
            if (isUtilizaFilialEstoque) {
                substituteEstoqueDisponivel = estoqueMxsest
                        .replace("{REPLACE}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                substituteEstoqueDisponivel = estoqueMxsest
                        .replace("{REPLACE}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            debugUtilizaFilial = true;
        } else if (!"0".equals(codFilialRetiraPadraoUsuario)) {
            // monta o filtro utilizando as filiais acessiveis
            String suffix = SQLFiliais.ObterFiliaisPermitidas();
            // With a default pickup branch set, stock is restricted through ifnull. The
            // permitted-branch query narrowed to one branch is tried first; when it yields null,
            // the result of the unnarrowed permitted-branch query is used instead.
            String substitute;

            // A closed-deposit branch narrows by the pickup branch :codfilialretira, and
            // ListarEstoqueProdFilialRetira then switches the list to stock branches. Any other
            // branch narrows by the order's branch :codfilial.
            if (pedido.getFilial().isUtilizaEstoqueDepositoFechado()) {
                if (App.getConfiguracoesPedido().isListarEstoqueProdFilialRetira())
                    suffix = SQLFiliais.ObterFiliaisPermitidasEstoque();
                substitute = " AND mxsest.codfilial in (ifnull((" + suffix.toLowerCase() + " AND codfilial = :codfilialretira), (" + suffix.toLowerCase() + ")))";
            } else {
                substitute = " AND mxsest.codfilial in (ifnull((" + suffix.toLowerCase() + " AND codfilial = :codfilial), (" + suffix.toLowerCase() + ")))";
            }
            substituteEstoqueDisponivel = estoqueMxsest.replace("{REPLACE}", substitute);

            debugUtilizaFilial = true;
        } else {
            // monta a sql para filiais de retira
            if (pedido != null && pedido.getFilial().isUtilizaEstoqueDepositoFechado()) {

                // With no default pickup branch, only a closed-deposit order branch gets an mxsest
                // subquery; any other case falls to the per-row est expression.
                // UTILIZAFILIALRETIRAFILIALESTOQUE decides below whether pickup branches from
                // mxsfilialretira must also appear in MXSACESSODADOS with coddados 12; when it is
                // true, that extra restriction is dropped.
                boolean isUtilizaFilialRetiraFilialEstoque =
                        selratia.android.BLL.Configuracoes.obterParametro(
                                "UTILIZAFILIALRETIRAFILIALESTOQUE",
                                String.valueOf(App.getUsuario().getId()), false, true);
                Produtos produtos = new Produtos();
                String substitute;
                // A pickup branch already chosen on the current order wins over every setting and
                // is written into the SQL as a quoted literal.
                if (App.getPedido() != null && !App.getPedido().getFilialRetiraSelecionada().isEmpty()) {
                    substitute = " AND mxsest.codfilial in ('" + App.getPedido().getFilialRetiraSelecionada() + "')";
                } else {
                    if (App.getConfiguracoesPedido().isListarEstoqueProdFilialRetira()) {
                        // When the sale branch has pickup branches, the product's own
                        // codfilialretira is preferred and the mapped pickup branch of :codfilial
                        // is the fallback. Otherwise the filter uses the product's pickup branch
                        // or, failing that, the order branch.
                        if (produtos.verificafilialretira(codigoFilialUsuario, isUtilizaFilialRetiraFilialEstoque)) {

                            if (!isUtilizaFilialRetiraFilialEstoque) {
                                substitute = " AND mxsest.codfilial = ifnull(p.codfilialretira,(select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12) ))";
                            } else {
                                substitute = " AND mxsest.codfilial = ifnull(p.codfilialretira,(select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial))";
                            }
                        } else {
                            substitute = " AND mxsest.codfilial in (ifnull(p.codfilialretira, :codfilial))";
                        }
                    } else if (produtos.verificafilialretira(codigoFilialUsuario, isUtilizaFilialRetiraFilialEstoque) && (App.getFiltroProdutos() != null && !App.getFiltroProdutos().isPesquisaMenuProdutos())) {
                        // Without the pickup-listing setting, pickup branches are used only
                        // outside the product-menu search, and then every mapped pickup branch of
                        // :codfilial counts. All other cases fall back to the order branch alone.
                        if (!isUtilizaFilialRetiraFilialEstoque) {
                            substitute = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12) )";
                        } else {
                            substitute = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial)";
                        }
                    } else {
                        substitute = " AND mxsest.codfilial in (:codfilial)";
                    }
                }
                substituteEstoqueDisponivel = estoqueMxsest.replace("{REPLACE}", substitute);
                debugUtilizaFilial = true;
                // This Produtos instance was created only for verificafilialretira and is released
                // here.
                produtos.Dispose();
            } else {
                // Per-row form that reads the est alias the template itself joins, with no
                // subquery and no SUM.
                substituteEstoqueDisponivel = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
                debugUtilizaFilial = false;
            }

        }

        // {BLOQUEIA_VENDA_EST_LOJA} is always cleared, so nothing extra is ever subtracted through
        // it here.
        substituteEstoqueDisponivel = substituteEstoqueDisponivel.replace("{BLOQUEIA_VENDA_EST_LOJA}", "");


        // Em pedido já enviado e em edição, a quantidade do item é somada ao estoque disponível
        boolean substituteIsnull =
                App.getPedido() != null &&
                        App.getPedido().getCliente() != null &&
                        identificarPedidoEnviado(numPed) &&
                        App.getPedido().isEdicaoPedido() &&
                        App.getConfiguracoesPedido() != null &&
                        App.getConfiguracoesPedido().isNaoRevalidarEstoquePedidoEnviado();


        // Pending stock is subtracted only when the product filter asks for it, using the alias
        // recorded in debugUtilizaFilial; otherwise the marker is removed.
        if (App.getFiltroProdutos() != null && App.getFiltroProdutos().isConsideraEstoquePendente()) {
            substituteEstoqueDisponivel = debugUtilizaFilial ?
                    substituteEstoqueDisponivel.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ") :
                    substituteEstoqueDisponivel.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ");
        } else {
            substituteEstoqueDisponivel = substituteEstoqueDisponivel.replace("{ESTPEND}", "");
        }

        // substituteIsnull is evaluated left to right, so identificarPedidoEnviado, which reads
        // the current order's client, only runs once the order and client are known to be
        // non-null. When the whole condition holds, the item's own quantity is added to the
        // available stock: 5 available and 3 on the item shows 8.
        if (substituteIsnull) {
            sql = sql.replace("{ESTOQUEDISP}", substituteEstoqueDisponivel + " + i.quantidade as estoquedisp ");
        } else {
            sql = sql.replace("{ESTOQUEDISP}", substituteEstoqueDisponivel + " as estoquedisp ");
        }

        String filtro = "";

        // A positive code is appended as a number literal; 0 or less means no code filter.
        if (codigoProduct > 0) {
            filtro = " AND p.codprod = " + codigoProduct + " ";
        }

        // The description is upper-cased and its single quotes doubled before it goes inside the
        // LIKE literal: d'agua becomes %D''AGUA%. Blank text adds no filter.
        if (descricaoProduct != null && !descricaoProduct.trim().isEmpty()) {
            filtro += " AND UPPER(p.descricao) LIKE '%" + descricaoProduct.toUpperCase().replace("'", "''") + "%' ";
        }

        sql = sql.replace("{FILTRO}", filtro);

        command.setCommandText(sql);
        // Bound after the text is set. Several stock fragments above reference :codfilial, and
        // :codfilialretira and :codusuario were bound at the start.
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, codigoFilialUsuario);

        DataReader dataReader = DBManager().getDbReader(command);
        while (dataReader.Read()) {
            ProdutoBase item = new ProdutoBase();
            item.setCodigo(dataReader.getInt("codigo"));
            item.setCodigoKit(dataReader.getInt("codigokit"));
            item.setDescricao(dataReader.getString("descricao"));
            item.setCodigoBarras(dataReader.getLong("codigobarras"));
            item.setEmbalagem(dataReader.getString("emb"));
            item.setFatorEmbalagem(dataReader.getDouble("fatorembalagem"));
            item.setSequencia(dataReader.getInt("sequencia"));
            item.setQuantidade(dataReader.getDouble("quantidade"));
            item.setPrecoVenda(dataReader.getDouble("precovenda"));
            item.setPrecoTabela(dataReader.getDouble("precotabela"));
            item.setPercDesconto(dataReader.getDouble("perdesc"));
            // estoquedisp is the alias given to the stock expression when {ESTOQUEDISP} was
            // replaced.
            item.setEstoqueDisponivel(dataReader.getDouble("estoquedisp"));
            item.setEstoqueBloqueado(dataReader.getDouble("qtbloqueada"));
            item.setCodigoCampanhaDesconto(dataReader.getInt("campanhadesconto"));

            item.setPercDesconto(dataReader.getDouble("perdesc"));

            item.setReducaoSuframa(dataReader.getDouble("suframa"));
            item.setReducaoSuframaBase(dataReader.getDouble("suframabase"));
            item.setReducaoPis(dataReader.getDouble("pis"));
            item.setReducaoCofins(dataReader.getDouble("cofins"));

            item.setPbonific(dataReader.getDouble("pbonific"));
            // An item counts as bonified whenever its bonified price is above zero.
            item.setItemBonificado(dataReader.getDouble("pbonific") > 0);

            item.setPoliticaPrecoFixo(dataReader.getString("politicaprecofixo").equals("S"));
            item.setCustoFinanceiro(dataReader.getDouble("custofinanceiro"));
            item.setCodigoDescontoSimulador(dataReader.getLong("coddescontosimulador"));
            item.setCodigoMotivoGarantia(dataReader.getInt("cod_motivo_garantia"));

            item.setUtilizarPrecoVendaCalculoReducoes("S".equals(dataReader.getString("utilizaprecovendareducoes")));
            item.setCampanhaDescontoProgressivo("S".equals(dataReader.getString("campanhadescontoprogressivo")));

            item.setEscalonamento(dataReader.getInt("codescalonamento"));
            item.setTkpromocao(dataReader.getInt("tk_codpromocao"));
            item.setAplicadoDescontoEscalonado(dataReader.getString("aplicadodescescalonado").equals("S"));

            // getStringOrNull is used here because the column can be null, and the S comparison
            // reads null as false.
            item.setCampanhaSQP("S".equals(dataReader.getStringOrNull("vendacampanhasqp")));

            item.setDescontoICMSInsencaoOriginal(dataReader.getDouble("descicmsisencao"));
            item.setReducaoICMSAtiva(dataReader.getString("aplicardescisencao").equals("S"));

            // Runs one more query per item, while this reader is still open.
            item.setCategoria(obterCategoriaProdutoByCodigo(dataReader.getInt("codigo")));

            lista.add(item);
        }
        dataReader.close();
        return lista;
    }

    /**
     * Returns a CategoriaProduto even when nothing matches. Because of the inner join, a product
     * without a category row gives an object that keeps its default code and name.
     */
    public final CategoriaProduto obterCategoriaProdutoByCodigo(int codigoProduto) {
        DataCommand command = DBManager().GetCommand();

        String sql = "SELECT p.codcategoria, c.categoria FROM MXSPRODUT p inner join MXSCATEGORIA c on p.codcategoria = c.codcategoria" +
                " WHERE CODPROD = " + codigoProduto;

        command.setCommandText(sql);

        DataReader dataReader = DBManager().getDbReader(command);

        CategoriaProduto categoriaProduto = new CategoriaProduto();

        if (dataReader.Read()) {
            categoriaProduto.setCodigo(dataReader.getInt("codcategoria"));
            categoriaProduto.setNome(dataReader.getString("categoria"));
        }

        dataReader.close();

        return categoriaProduto;
    }

    /**
     * Tells whether the order already exists in ERP history for the current order's client,
     * ignoring cancelled history rows (POSICAO C). App.getPedido() and its client must be set.
     */
    public boolean identificarPedidoEnviado(long numPed) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT (*) FROM MXSHISTORICOPEDC WHERE POSICAO <> 'C' and codcli = ");
        sql.append(App.getPedido().getCliente().getCodigo());
        sql.append(" and \n");

        boolean usarIntegradoraPadrao = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "USAR_INTEGRADORA_PADRAO",
                false);

        // With USAR_INTEGRADORA_PADRAO, the local number is matched against numpedrca, the history
        // column that ListarPedidos also joins to the local number; otherwise it is matched
        // against the history's own numped.
        if (usarIntegradoraPadrao)
            sql.append(" numpedrca = ");
        else
            sql.append(" numped = ");

        sql.append(numPed);

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql.toString());

        return command.ExecuteScalarInteger() > 0;

    }

    /**
     * Loads the stored Produto blob of one order item. Order settings decide whether the sequence
     * narrows the lookup. A triple key without truncation, or the configured code for unregistered
     * products when SUBSTITUI_PRODUTO_EDICAO is off, turns it on unless the item uses the discount
     * simulator. usaChaveSingula then turns it off, and sale by packaging turns it back on because
     * it is tested last.
     */
    public Produto obterProdutoPedido(long numeroPedido, ProdutoBase itemSelecionado, boolean usaChaveSingula) {
        DataCommand command = DBManager().GetCommand();

        boolean substituirItemPedido = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "SUBSTITUI_PRODUTO_EDICAO",
                false);

        Pedido pedido = App.getPedido();
        boolean usarChave;


        if (pedido != null && pedido.getConfiguracoes() != null) {

            // Example: with UsarChaveTriplaPCPEDI true, TruncarItemPedido false and no simulator,
            // usarChave is true. The same item with usaChaveSingula true gives false, unless
            // UtilizaVendaPorEmbalagem is also true.
            usarChave = ((
                    pedido.getConfiguracoes().isUsarChaveTriplaPCPEDI() &&
                            !pedido.getConfiguracoes().isTruncarItemPedido())
                    ||
                    (pedido.getConfiguracoes().getCodigoProdutoSemCadastro() != null
                            ? pedido.getConfiguracoes().getCodigoProdutoSemCadastro().intValue() : 0) == itemSelecionado.getCodigo() &&
                            !substituirItemPedido) &&
                    !itemSelecionado.isUtilizandoDescontoSimulador();
            if (usaChaveSingula) usarChave = false;

            if (pedido.getConfiguracoes().isUtilizaVendaPorEmbalagem()) usarChave = true;
        } else
            usarChave = false;

        StringBuilder sql = new StringBuilder();
        sql.append("select produto from MXSITEMPEDIDO where numped = :numped and codigo = :codigo");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":codigo", DataParameter.DataType.NUMBER, itemSelecionado.getCodigo());

        if (usarChave) {
            // Even with the key in use, the sequence is added only when Somaqtvenda is off and the
            // item has a nonzero sequence; otherwise only the order and code identify the row.
            if (pedido != null && !pedido.getConfiguracoes().isSomaqtvenda()) {
                if (itemSelecionado.getSequencia() != 0) {
                    sql.append("\n and sequencia = :sequencia");
                    command.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, itemSelecionado.getSequencia());
                }
            }
        }
        command.setCommandText(sql.toString());

        // Reads the produto column as bytes; a decode failure is logged and null is returned.
        byte[] bytes = command.ExecuteScalarByteArray();

        Produto produto = null;
        try {
            produto = JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Produto.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return produto;
    }

    /**
     * Looks the item up by barcode instead of sequence. It uses the barcode of the selected
     * packaging when there is one and the product's own barcode otherwise.
     */
    public Produto obterProdutoPedidoUsaEmbalagem(long numeroPedido, Produto itemSelecionado) {
        DataCommand command = DBManager().GetCommand();
        StringBuilder sql = new StringBuilder();
        sql.append("select produto from MXSITEMPEDIDO where numped = :numped and codigo = :codigo and codigobarras = :codigobarras");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":codigo", DataParameter.DataType.NUMBER, itemSelecionado.getCodigo());
        command.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, (itemSelecionado.getEmbalagemSelecionada() != null ? itemSelecionado.getEmbalagemSelecionada().getCodBarras() : itemSelecionado.getCodigoBarras()));
        command.setCommandText(sql.toString());

        byte[] bytes = command.ExecuteScalarByteArray();

        Produto produto = null;
        try {
            produto = JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Produto.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return produto;
    }

    /**
     * Restricts the lookup to items whose product supplier has a main supplier code listed in the
     * order setting Codfornecpeg. That setting is pasted inside IN (...), so it must be a
     * comma-separated list of codes such as 10,20.
     */
    public Produto obterProdutoPedidoSKU(long numeroPedido, ProdutoBase itemSelecionado) {
        DataCommand command = DBManager().GetCommand();
        StringBuilder sql = new StringBuilder();

        String codfornecpeg = App.getConfiguracoesPedido().getCodfornecpeg();

        sql.append("select produto from MXSITEMPEDIDO \n");
        sql.append("inner join mxsprodut on mxsprodut.codprod = mxsitempedido.codigo \n");
        sql.append("inner join mxsfornec on MXSFORNEC.codfornec = mxsprodut.codfornec and codfornecprinc in ({codfornecpeg})\n");
        sql.append("where numped = :numped and codigo = :codigo ");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":codigo", DataParameter.DataType.NUMBER, itemSelecionado.getCodigo());

        String sqlCompleto = sql.toString();
        sqlCompleto = sqlCompleto.replace("{codfornecpeg}", codfornecpeg);

        // Appended after the marker replacement, so the sequence condition sits at the end of the
        // WHERE.
        if (itemSelecionado.getSequencia() != 0) {
            sqlCompleto += "\n and sequencia = :sequencia ";
            command.Parameters.add(":sequencia", DataParameter.DataType.NUMBER, itemSelecionado.getSequencia());
        }

        command.setCommandText(sqlCompleto);

        byte[] bytes = command.ExecuteScalarByteArray();

        Produto produto = null;
        try {
            produto = JSONSerializationManager.DeserializeAndUnGZipObject(bytes, Produto.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return produto;


    }

    /**
     * Decodes the Produto blob of every item of the order. An item whose blob fails to decode is
     * logged and left out, so the list can be shorter than the item count.
     */
    public ArrayList<Produto> obterListProdutoPedido(long numeroPedido) {


        ArrayList<Produto> lista = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select produto from MXSITEMPEDIDO where numped = :numped");
        command.Parameters.add("numped", DataParameter.DataType.NUMBER, numeroPedido);
        DataReader dataReader = DBManager().getDbReader(command);

        while (dataReader.Read()) {
            byte[] produtoBytes = dataReader.getBlob(0);

            try {
                Produto item = JSONSerializationManager.DeserializeAndUnGZipObject(produtoBytes, Produto.class);
                lista.add(item);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        dataReader.close();
        return lista;
    }

    /**
     * Sets the raw STATUS code; the enum overload below also writes the ERP number and position.
     */
    public void atualizarStatus(long numeroPedido, int statusEnvio) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("UPDATE MXSPEDIDO SET STATUS = :STATUS WHERE NUMPED = :NUMPED");
        command.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numeroPedido);
        command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, statusEnvio);
        command.ExecuteNonQuery();
    }

    /**
     * Binds the enum codes, so the stored values are whatever getCodigo() returns for each
     * constant.
     */
    public void atualizarStatus(long numped, long numpedcli, StatusEnvioEnum status, PosicaoPedidoEnum posicao) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.AtualizarStatus());

        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":numped_erp", DataParameter.DataType.NUMBER, numpedcli);
        command.Parameters.add(":status", DataParameter.DataType.NUMBER, status.getCodigo());
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicao.getCodigo());

        command.ExecuteNonQuery();
    }

    /**
     * Returns the client code and name under the keys COD_CLIENTE and NOME_CLIENTE. Because of the
     * inner join, the map stays empty when the order does not exist or its client is missing from
     * MXSCLIENT.
     */
    public HashMap<String, Object> obterDadosSimplesPedido(long numped) {
        HashMap<String, Object> dados = new HashMap<>();
        String filtro = "where MXSPEDIDO.numped = " + numped;
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("select MXSPEDIDO.codcli, MXSCLIENT.cliente \n" +
                "from MXSPEDIDO \n" +
                "inner join MXSCLIENT on MXSPEDIDO.codcli = MXSCLIENT.codcli \n" +
                filtro);
        DataReader reader = new DataManager().getDbReader(command);
        if (reader.Read()) {
            dados.put("COD_CLIENTE", reader.getString("codcli"));
            dados.put("NOME_CLIENTE", reader.getString("cliente"));
        }
        reader.close();
        return dados;
    }

    public void atualizarStatusEhPosicao(long numped, StatusEnvioEnum status, PosicaoPedidoEnum posicao) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.atualizarStatusEhPosicao());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":status", DataParameter.DataType.NUMBER, status.getCodigo());
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicao.getCodigo());
        command.ExecuteNonQuery();
    }

    /**
     * Takes the unit of an active packaging (dtinativo null) for the product and barcode, and the
     * last row read wins if several match. When none matches, or its unit is null, the product's
     * own unit is tried.
     */
    public String obterUnidadeEmbalagem(long codAuxiliar, int codProd) {
        DataCommand command = DBManager().GetCommand();
        String sql = "select unidade from mxsembalagem where codprod = " + codProd + " \n" +
                " and codauxiliar =  " + codAuxiliar + " and dtinativo IS NULL \n";

        DataReader reader = DBManager().getDbReader("" + sql);

        String unidade = null;
        while (reader.Read()) {
            unidade = reader.getStringOrNull(0);
        }
        reader.close();
        if (unidade == null)
            unidade = verificarEmbalagemProdut(codAuxiliar,codProd);
        return unidade;
    }

    /**
     * Fallback used when no active packaging matches; returns null when no product row with that
     * barcode exists either.
     */
    public final String verificarEmbalagemProdut(long codAuxiliar, int codProd)
    {
        DataCommand command = DBManager().GetCommand();
        String sql =   "Select unidade from mxsprodut where codprod = " + codProd + " \n" +
                " and codauxiliar =  " + codAuxiliar + " \n";

        DataReader reader = DBManager().getDbReader("" + sql);

        String unidade = null;
        while (reader.Read()) {
            unidade = reader.getString(0);
        }
        reader.close();
        return unidade;
    }

    /**
     * Queues local orders still in status 0 or 3 that are dated before the given day, in the order
     * the query returns them. The argument goes through SQLite DATE(), so it needs a form DATE()
     * understands, such as yyyy-MM-dd.
     */
    public Queue<Long> listarCodigoPedidosPendentesAnterioresAh(String ah) {
        Queue<Long> numPedido = new LinkedList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT mxspedido.NUMPED FROM mxspedido \n" +
                "WHERE 1=1 \n" +
                "AND mxspedido.status in ('0','3') \n" +
                "AND DATE(mxspedido.data) < DATE(:data) \n");
        command.Parameters.add(":data", DataParameter.DataType.STRING, String.valueOf(ah));
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            numPedido.add(reader.getLong(0));
        }
        reader.close();
        return numPedido;
    }

    /**
     * Stores the preposto number of a local order through the SQLPedidos.AtualizarNovoNumped
     * template.
     */
    public void setNumpedPreposto(long numped, long numpedpreposto) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.AtualizarNovoNumped());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":numpedpreposto", DataParameter.DataType.NUMBER, numpedpreposto);
        command.ExecuteNonQuery();
    }

    /**
     * Each delete removes restrictions whose supervisor, client or branch is no longer in the
     * local tables. Rows with null in the tested column survive that step, so a row is only
     * removed for a column it actually references. The branch step keeps branches listed in
     * mxsacessodados with coddados 6.
     */
    public void limparRestricoesVendaIndevidas() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("delete from mxsrestricaovenda where codsupervisor is not null and not exists (select 'x' from mxsusuari where codsupervisor = mxsrestricaovenda.codsupervisor)");
        command.ExecuteNonQuery();

        command.setCommandText("delete from  mxsrestricaovenda where codcli is not null and not exists (select 'x' from mxsclient where codcli = mxsrestricaovenda.codcli)");
        command.ExecuteNonQuery();

        command.setCommandText("delete from mxsrestricaovenda where codfilial is not null and  not exists (select 'x' from mxsacessodados where coddados = 6 and chavedados = mxsrestricaovenda.codfilial)");
        command.ExecuteNonQuery();
    }

    /**
     * Rebuilds a saved order from its blob, then overlays live values from the info query and the
     * item history. Returns null when there is no blob, or when it is truncated or not valid JSON;
     * any other read error becomes a RuntimeException.
     */
    public Pedido CarregarPedido(long numped, long numpedRca) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.Carregar());

        OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;
        String usurIntegradora = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(origem, "CODUSUR_UTILIZAM_INTEGRADORA", "");
        // preVendaInteg is true when the user's id appears in CODUSUR_UTILIZAM_INTEGRADORA; it
        // widens the info query below.
        boolean preVendaInteg = usurIntegradora.trim().contains(String.valueOf(App.getUsuario().getId()));

        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numped);
        byte[] result = command.ExecuteScalarByteArray();
        DataReader readerQuance = null;
        if (result == null) {
            return null;
        }
        Pedido pedido = null;
        try {
            pedido = JSONSerializationManager.DeserializeAndUnGZipObject(result, Pedido.class);
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JsonSyntaxException e) {
            return null;
        }

        boolean mostraValoresDoHistorico = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(origem, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", Boolean.FALSE);
        String infoAdicionais = SQLPedidos.CarregarInfoAdicionais();

        // For those users, {PESQUISARNUMPEDRCA} becomes an OR that is always true, so the info
        // query no longer depends on that extra match; for everyone else the marker is blanked.
        if (preVendaInteg) {
            infoAdicionais = infoAdicionais.replace("{PESQUISARNUMPEDRCA}", " or ('S') = 'S' \n");
        } else {
            infoAdicionais = infoAdicionais.replace("{PESQUISARNUMPEDRCA}", " ");
        }

        // When an ERP number is given and MOSTRAR_VALOR_HISTORICO_LISTAGEM is on, the blob's items
        // are replaced by the history items and the info query is pinned to that history order.
        if (numpedRca != 0 && mostraValoresDoHistorico) {
            ArrayList<ProdutoBase> produtos = carregarItensPedidoDoHistorico(numpedRca);
            pedido.setListProdutoBase(produtos);
            infoAdicionais = infoAdicionais.replace("{NUMPEDRCA}", " and mxshistoricopedc.numped = " + numpedRca);
        } else
            infoAdicionais = infoAdicionais.replace("{NUMPEDRCA}", " ");

        // The same command is reused, so the :numped bound for the blob query is still in place
        // for the info query.
        command.setCommandText(infoAdicionais);
        DataReader reader = DBManager().getDbReader(command);
        if (reader.Read()) {
            pedido.setNumPedidoERP(reader.getLong("NUMPED_ERP"));
            pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
            pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));
            pedido.setNumPedidoWinthor(reader.getLong("NUMPED"));
            pedido.setPossuiDevolucaoNoERP(reader.getString("POSSUI_DEVOLUCAO_ERP").equals("S"));
            pedido.setBloqueadoPorLimiteCredito(reader.getString("bloqueado_por_limite_credito").equals("S"));
            pedido.setBloqueadoPorInadimplencia(reader.getString("bloqueado_por_inadimplencia").equals("S"));

            StatusEnvio statusEnvio = new StatusEnvio();
            statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(reader.getInt("STATUS")));
            pedido.setStatus(statusEnvio);

            PosicaoPedido posicao = new PosicaoPedido();
            // Only the first character of POSICAO maps the position.
            posicao.setValor(PosicaoPedidoEnum.MapCharToEnum(reader.getString("POSICAO").charAt(0)));

            pedido.setPosicao(posicao);
            // Totals come from history only when MOSTRAR_VALOR_HISTORICO_LISTAGEM is on; the
            // served value vlatend is always taken.
            if (mostraValoresDoHistorico) {
                pedido.setValorTotal(reader.getDouble("vltotal"));
                pedido.setValorTabela(reader.getDouble("vltabela"));
            }
            pedido.setValorAtendidoHistorico(reader.getDouble("vlatend"));
            pedido.setMotorista(reader.getString("MOTORISTA"));
            pedido.setContatoMotorista(reader.getString("MOTORISTACONTATO"));

            Transportadora transportadora = new Transportadora();

            // DESCONHECIDO marks a carrier that history does not know; only a known name is set as
            // the order's dispatch carrier.
            if (reader.getStringOrNull("TRANSPORTADORA").equals("DESCONHECIDO")) {
                if (pedido.getCliente().getTransportadora() != null)
                    transportadora.setNome(pedido.getCliente().getTransportadora().getNome());
            } else {
                transportadora.setNome(reader.getStringOrNull("TRANSPORTADORA"));
                pedido.setTransportadoraDespacho(transportadora);
            }

        }
        reader.close();

        // A given ERP number takes precedence over the one the info query returned.
        if (pedido != null && numpedRca > 0 && pedido.getNumPedidoWinthor() != numpedRca) {
            pedido.setNumPedidoWinthor(numpedRca);
        }
        // For each item, the returned quantity is read from MXSHISTORICOPEDI by numpedRca and
        // product code, with 0 when null. The previous reader is closed before the next one opens,
        // so only one stays open at a time. With numpedRca 0 the query searches for order 0.
        if (pedido != null) {
            for (ProdutoBase prod : pedido.getListProdutoBase()) {
                DataCommand commandQuance = DBManager().GetCommand();
                commandQuance.setCommandText("SELECT ifnull(qt_devolvida, 0) as quantidade" +
                        " FROM MXSHISTORICOPEDI" +
                        " WHERE numped = " + numpedRca +
                        " AND codprod = " + prod.getCodigo());
                if (readerQuance != null) {
                    readerQuance.close();
                }
                readerQuance = DBManager().getDbReader(commandQuance);
                if (readerQuance.Read()) {
                    prod.setQtDevolvida(readerQuance.getDouble("quantidade"));
                }
            }
            if (readerQuance != null) {
                readerQuance.close();
            }
        }
        return pedido;
    }

    /**
     * Removes the order's criticisms, header, items and gift quantities one statement at a time,
     * appends a text line to LOG_PEDIDOS, and finally clears the authorizations recorded for the
     * order. The command is reused with both parameters bound, and each statement uses only the
     * one it names.
     */
    public void ExcluirPedido(long numped) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numped);
        command.Parameters.add(":log", DataParameter.DataType.STRING, "Exclusão do Pedido: " + numped + " em:" + new Date().toString());

        command.setCommandText("DELETE FROM MXSCRITICAPEDIDO WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSPEDIDO WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSITEMPEDIDO WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSBRINDEQTS WHERE NUMPED = :NUMPED");
        command.ExecuteNonQuery();

        command.setCommandText("INSERT INTO LOG_PEDIDOS VALUES (:log)");
        command.ExecuteNonQuery();

        removerAutorizacoesUsadas(numped);
    }

    /**
     * Builds the export list from SQLPedidos.listarPedidosParaExportacao. Each row's full order
     * comes from CarregarPedido, and header fields are then overwritten from the row. Rows whose
     * blob cannot be loaded are skipped. A RuntimeException is also skipped when its message
     * mentions EOFException; any other one propagates.
     */
    public List<Pedido> listarPedidosParaExportacao() {
        List<Pedido> listaPedidos;
        listaPedidos = new java.util.ArrayList<>();

        String sql = SQLPedidos.listarPedidosParaExportacao();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(command);

        // At most 100 orders are exported per call
        int i = 0;
        i++;
        while (reader.Read()) {
            try {
                Pedido pedido = new Pedido();

                pedido.setData(reader.getDate("DATA"));
                pedido.setDataPrevisaoFaturamento(reader.getDateOrNull("DTENTREGA"));
                pedido.setNumPedido(reader.getLong("NUMPED"));
                pedido.setNumPedidoERP(reader.getLong("NUMPED_ERP"));

                // The Pedido just built is replaced by the decoded one, so the fields set above
                // only carry the number into this call; null means no blob or an unreadable blob,
                // and the row is skipped.
                pedido = CarregarPedido(pedido.getNumPedido(), 0);
                if (pedido == null) {
                    continue;
                }

                Cliente cliente = new Cliente();
                cliente.setCodigo(reader.getInt("codcli"));
                cliente.setNome(reader.getString("CLIENTE"));
                pedido.setCliente(cliente);

                TipoVenda tipoVenda = new TipoVenda();
                tipoVenda.setCodigo(reader.getInt("CONDVENDA"));
                pedido.setTipoVenda(tipoVenda);

                PosicaoPedido posicao = new PosicaoPedido();
                posicao.setValor(PosicaoPedidoEnum.MapCharToEnum(reader.getString("POSICAO_ERP").charAt(0)));
                pedido.setPosicao(posicao);

                StatusEnvio statusEnvio = new StatusEnvio();
                statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(reader.getInt("STATUS")));
                pedido.setStatus(statusEnvio);

                Critica critica = new Critica();
                critica.setTipo(Critica.TipoCritica.MapIntToEnum(reader.getInt("TIPOCRITICA")));
                pedido.setUltimaCritica(critica);

                pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
                pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));
                pedido.setQtdeItens(reader.getInt("QTITENS"));
                PlanoPagamento planoPagamento = new PlanoPagamento();
                planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
                planoPagamento.setDescricao(reader.getString("PLPAG"));
                pedido.setPlanoPagamento(planoPagamento);

                Cobranca cobranca = new Cobranca();
                cobranca.setCodigo(reader.getString("CODCOB"));
                cobranca.setDescricao(reader.getString("CODCOB"));
                pedido.setCobranca(cobranca);

                pedido.setValorTotal(reader.getDouble("VLTOTAL"));
                pedido.setValorTabela(reader.getDouble("VLTABELA"));
                pedido.setPesoBruto(reader.getDouble("PESOBRUTO"));

                // Two more queries per order tell whether cuts or shortages exist for its local
                // number.
                pedido.setExistemCortes(ExistemCortes(pedido.getNumPedido()));
                pedido.setExistemFaltas(ExistemFaltas(pedido.getNumPedido()));

                listaPedidos.add(pedido);
            } catch (final RuntimeException e) {
                if (!e.getMessage().contains("EOFException")) {
                    throw e;
                }
                continue;
            }
            if (i == 100)
                break;
            else
                i++;
        }
        reader.close();
        return listaPedidos;
    }

    /**
     * Lists budgets for export. Each entry is what CarregarOrcamento returns for the row's
     * NUMORCA, and CarregarOrcamento throws BLLGeneralException when the stored blob cannot be
     * decoded.
     */
    public List<Pedido> listarOrcamentosParaExportacao() throws BLLGeneralException {
        List<Pedido> listaPedidos;
        listaPedidos = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLOrcamentos.listarOrcamentosParaExportacao());
        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            Pedido pedido = new Pedido();
            pedido.setData(reader.getDate("DATA"));
            try {
                // A DTENTREGA value the reader cannot parse falls back to the current time instead
                // of failing the whole listing.
                pedido.setDataPrevisaoFaturamento(reader.getDateOrNull("DTENTREGA"));
            } catch (Exception e){
                pedido.setDataPrevisaoFaturamento(Calendar.getInstance().getTime());
            }
            pedido.setNumPedido(reader.getLong("NUMORCA"));
            pedido.setNumPedidoERP(reader.getLong("NUMORCA_ERP"));
            pedido.setBroker(reader.getString("BROKER").equals("S"));
            Cliente cliente = new Cliente();
            cliente.setCodigo(reader.getInt("CODCLI"));
            cliente.setNome(reader.getString("CLIENTE"));
            pedido.setCliente(cliente);

            TipoVenda tipoVenda = new TipoVenda();
            tipoVenda.setCodigo(reader.getInt("CONDVENDA"));
            pedido.setTipoVenda(tipoVenda);

            PosicaoPedido posicao = new PosicaoPedido();
            posicao.setValor(PosicaoPedidoEnum.MapIntToEnum(reader.getInt("POSICAO")));
            pedido.setPosicao(posicao);

            StatusEnvio statusEnvio = new StatusEnvio();
            statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(reader.getInt("STATUS")));
            pedido.setStatus(statusEnvio);

            Critica critica = new Critica();
            critica.setTipo(Critica.TipoCritica.MapIntToEnum(reader.getInt("TIPOCRITICA")));
            pedido.setUltimaCritica(critica);

            pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
            pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));
            pedido.setQtdeItens(reader.getInt("QTITENS"));
            PlanoPagamento planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("PLPAG"));
            pedido.setPlanoPagamento(planoPagamento);

            Cobranca cobranca = new Cobranca();
            cobranca.setCodigo(reader.getString("CODCOB"));
            cobranca.setDescricao(reader.getString("CODCOB"));
            pedido.setCobranca(cobranca);

            pedido.setValorTotal(reader.getDouble("VLTOTAL"));
            pedido.setValorTabela(reader.getDouble("VLTABELA"));
            pedido.setPesoBruto(reader.getDouble("PESOBRUTO"));

            pedido.setOrcamento(new OrcamentoPedido());
            pedido.getOrcamento().setImportado(reader.getIntOrNull("NUMPED") != null);
            pedido.getOrcamento().setValidade(reader.getDate("VALIDADE"));
            pedido.getOrcamento().setNumPedido(reader.getLongOrNull("NUMPED_ERP"));

            pedido = CarregarOrcamento(pedido.getNumPedido());

            listaPedidos.add(pedido);
        }
        reader.close();
        return listaPedidos;
    }

    /**
     * Lists local orders for the order screens using the SQLPedidos.Listar template. Markers are
     * filled from configuration, while filters, ordering and paging are collected in one builder
     * that replaces {ADITIONALPARAM}. Each row can trigger extra queries: a gift check for sent
     * orders, cuts and shortages when requested, and a gift history lookup. One delivery-address
     * load per order follows after the loop.
     */
    public List<Pedido> ListarPedidos(PedidoFilter pedidoFilter) {
        List<Pedido> list = new java.util.ArrayList<Pedido>();

        String cmdText = SQLPedidos.Listar();

        StringBuilder sb = new StringBuilder();

        OrigemConfiguracoes portalExecExecutivos = OrigemConfiguracoes.SelraTia;
        String codUsuariosIntegradora = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
        boolean habilitarDadosEntrega = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(portalExecExecutivos, "HABILITAR_DADOS_ENTREGA", false);

        // {COD_USUR_USA_INTEGRADORA} becomes the text S or N, depending on whether the user's id
        // appears in CODUSUR_UTILIZAM_INTEGRADORA.
        if (codUsuariosIntegradora.contains(String.valueOf(App.getUsuario().getId()))) {
            cmdText = cmdText.replace("{COD_USUR_USA_INTEGRADORA}", "'S'");
        }
        else {
            cmdText = cmdText.replace("{COD_USUR_USA_INTEGRADORA}", "'N'");
        }

        String mostrarValorHistoricoListarPedidos = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", "N");
        // With USA_DESMEMBRAMENTO_PEDIDO on, the history join filters are emptied, the display
        // number comes straight from the history row, and history values are always shown.
        // Otherwise a history row only joins when its number matches the order's ERP number or its
        // latest criticised ERP number, or when the order is pending (status 0) or a gift.
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "USA_DESMEMBRAMENTO_PEDIDO", "N").equals("S")){
            cmdText = cmdText.replace("{FILTRARPED}", " ");
            cmdText = cmdText.replace("{FILTERHISTORICO}", " mxshistoricopedc.numped as numpedwinthor, ");
            cmdText = cmdText.replace("{FILTRARNUMPEDERPPEDIDO}", " ");
            mostrarValorHistoricoListarPedidos = "S";
        }
        else {
            cmdText = cmdText.replace("{FILTRARPED}", " AND (ifnull(ultimonumpederpcritica, mxspedido.numped_erp) = mxshistoricopedc.numped or ( mxspedido.numped = mxshistoricopedc.numpedrca and (ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) = mxshistoricopedc.numped) and (mxspedido.codcli = mxshistoricopedc.codcli and mxspedido.codfilial = mxshistoricopedc.codfilial)) or mxspedido.status = 0 or brinde = 'S') ");
            // When the order has no ERP number yet (0), the display number is the history number,
            // falling back to 0; otherwise it is the criticism's ERP number, falling back to the
            // order's own.
            cmdText = cmdText.replace("{FILTERHISTORICO}", " (case when ((mxspedido.numped_erp) == 0) THEN ifnull(mxshistoricopedc.numped, mxspedido.numped_erp) ELSE ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) end) as numpedwinthor, ");
            cmdText = cmdText.replace("{FILTRARNUMPEDERPPEDIDO}", " AND (mxshistoricopedc.numped = mxspedido.numped_erp or brinde = 'S')");
        }

        DataCommand dataCommand = DBManager().GetCommand();
        // Both parameters are bound for every listing; the second carries the S or N text decided
        // above.
        dataCommand.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
        dataCommand.Parameters.add(":MOSTRAR_VALOR_HISTORICO_LISTAGEM", DataType.STRING, mostrarValorHistoricoListarPedidos);

        // Billing-date search: the typing-date parameters get a wide fixed range so they exclude
        // nothing, and the user's range filters dtentrega through the _fat parameters instead.
        if(pedidoFilter.isPesquisaDataFaturamento()) {
            Calendar dataNula = Calendar.getInstance();
            dataNula.set(1970, Calendar.JANUARY, 1);

            Date dataInicial = dataNula.getTime();

            Calendar dataFinal = Calendar.getInstance();
            dataFinal.set(2099, Calendar.DECEMBER, 31);

            Date dataFim = dataFinal.getTime();

            dataCommand.Parameters.add(":pdatainicio", DataType.DATETIME, dataInicial);
            dataCommand.Parameters.add(":pdatafim", DataType.DATETIME, dataFim);

            sb.append(" AND mxspedido.dtentrega between :pdatainicio_fat AND :pdatafim_fat ");
            
            dataCommand.Parameters.add(":pdatainicio_fat", DataType.DATETIME, pedidoFilter.getDataInicio());
            dataCommand.Parameters.add(":pdatafim_fat", DataType.DATETIME, pedidoFilter.getDataFim());
        }
        else if(pedidoFilter.isPesquisaDataDigitacaoPedido()) {
            // The typing-date search and the default search bind the user's range the same way,
            // directly to the template's date parameters.
            dataCommand.Parameters.add(":pdatainicio", DataType.DATETIME, pedidoFilter.getDataInicio());
            dataCommand.Parameters.add(":pdatafim", DataType.DATETIME, pedidoFilter.getDataFim());
        }
        else{
            dataCommand.Parameters.add(":pdatainicio", DataType.DATETIME, pedidoFilter.getDataInicio());
            dataCommand.Parameters.add(":pdatafim", DataType.DATETIME, pedidoFilter.getDataFim());
        }

        // An order number of 0 or null means no number filter.
        if (pedidoFilter.getCodigoPedido() != null && pedidoFilter.getCodigoPedido().longValue() != 0) {
            sb.append(" AND  mxspedido.numped = :numped");
            dataCommand.Parameters.add(":numped", DataType.NUMBER, pedidoFilter.getCodigoPedido());
        }

        if (pedidoFilter.getCodigoCliente() != null) {
            sb.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
            dataCommand.Parameters.add(":CODCLI", DataType.NUMBER, pedidoFilter.getCodigoCliente());
        }

        // The name can match either the legal name or the trade name; both sides are upper-cased
        // and the search text is wrapped in % in SQL.
        if (pedidoFilter.getNomeCliente() != null) {
            sb.append(" AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%' || :NOMECLIENTE || '%'" + " OR UPPER(MXSCLIENT.FANTASIA) LIKE '%' || :NOMEFANTASIA || '%')");
            dataCommand.Parameters.add(":NOMECLIENTE", DataType.STRING, pedidoFilter.getNomeCliente().toUpperCase());
            dataCommand.Parameters.add(":NOMEFANTASIA", DataType.STRING, pedidoFilter.getNomeCliente().toUpperCase());
        }

        // Hyphens, slashes and dots are stripped from both the stored and the searched CNPJ, so
        // 1.2/3-4 and 1234 compare equal. Without % in the search text, the LIKE acts as an exact
        // match.
        if (pedidoFilter.getCnpjCliente() != null) {
            sb.append(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE(:CNPJCLIENTE, '-',''), '/',''),'.','') ");
            dataCommand.Parameters.add(":CNPJCLIENTE", DataType.STRING, pedidoFilter.getCnpjCliente());
        }

        // Status 3 means all statuses and adds no filter.
        if (pedidoFilter.getStatusPedido() != null && pedidoFilter.getStatusPedido().intValue() != 3) {
            sb.append(" AND MXSPEDIDO.STATUS = :STATUS ");
            dataCommand.Parameters.add(":STATUS", DataType.NUMBER, pedidoFilter.getStatusPedido());
        }

        // An empty position or T means all positions.
        if (pedidoFilter.getPosicaoPedido() != null && !pedidoFilter.getPosicaoPedido().equals("") && !pedidoFilter.getPosicaoPedido().equals("T")) {
            sb.append(" AND POSICAO_ERP = :POSICAO_ERP ");
            dataCommand.Parameters.add(":POSICAO_ERP", DataType.STRING, pedidoFilter.getPosicaoPedido());
        }

        // Branch 0 means all branches.
        if (pedidoFilter.getCodigoFilial() != null && !pedidoFilter.getCodigoFilial().equals("0")) {
            sb.append(" AND MXSPEDIDO.CODFILIAL = :CODFILIAL");
            dataCommand.Parameters.add(":CODFILIAL", DataType.STRING, pedidoFilter.getCodigoFilial());
        }

        // The warranty listing shows only CONDVENDA 150 and every other listing excludes it, so
        // the two never overlap.
        if (pedidoFilter.isPedidoGarantia()) {
            sb.append(" AND MXSPEDIDO.CONDVENDA = 150 ");
        } else {
            sb.append(" AND MXSPEDIDO.CONDVENDA <> 150 ");
        }

        // Verifica se está ordenado por data ou por numero do pedido
        boolean isOrdenarData;
        // Sorts by date unless a sort type other than TPORDENACAO_DATA is given; a null sort type
        // sorts by date.
        if (pedidoFilter.getTpOrdenacao() != null && pedidoFilter.getTpOrdenacao().intValue() != selratia.android.BLL.Pedidos.TPORDENACAO_DATA) {
            isOrdenarData = false;
        } else {
            isOrdenarData = true;
        }

        String strOrdenacao = "ASC";
        if (pedidoFilter.isDecrescente()) {
            strOrdenacao = "DESC";
        }

        // FILTRAR_PEDIDOS_DATA_HIST keeps only orders from the last CATALOGO_PEDIDOS_DIAS_SYNC
        // days (default 90). With 90 the condition becomes date(mxspedido.data) >= date('now',
        // '-90 days').
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(portalExecExecutivos, "FILTRAR_PEDIDOS_DATA_HIST", false)) {
            int dias = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(portalExecExecutivos, "CATALOGO_PEDIDOS_DIAS_SYNC", 90);
            cmdText = cmdText.replace("{FILTRODATA}", "AND date(mxspedido.data) >= date('now', '-" + dias + " days') ");
        }
        else {
            cmdText = cmdText.replace("{FILTRODATA}", "");
        }

        // Unless NAO_FILTRAR_CODUSUR_HIST is on, history rows must belong to the order's own
        // representative.
        if(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(portalExecExecutivos, "NAO_FILTRAR_CODUSUR_HIST", false)){
            cmdText = cmdText.replace("{FILTRACODUSUR}", "");
        }
        else {
            cmdText = cmdText.replace("{FILTRACODUSUR}", "AND mxshistoricopedc.codusur = mxspedido.codusur " );
        }

        int numRows = -1;

        // When paging is requested, the client name becomes a tie-breaker. Every form ends in a
        // number ordering, so rows keep a stable order between pages.
        if (pedidoFilter.getNumRows() != null) {
            if (isOrdenarData) {//Ordena a consulta por data, cliente e numero do pedido.
                sb.append(" ORDER BY date(mxspedido.data) " + strOrdenacao + ", cliente ASC, mxspedido.numped DESC");
            }
            else {
                sb.append(" ORDER BY mxspedido.numped " + strOrdenacao + ", cliente ASC");
            }
        } else {

            if (isOrdenarData) {
                sb.append(" ORDER BY date(mxspedido.data) " + strOrdenacao + ", mxspedido.numped DESC");
            } else {
                sb.append(" ORDER BY mxspedido.numped " + strOrdenacao);
            }

        }

        if (pedidoFilter.getNumRows() != null) {
            numRows = pedidoFilter.getNumRows();
        }

        // LIMIT is added only for a row count other than -1, and OFFSET only together with LIMIT:
        // 20 rows with offset 40 give LIMIT 20 OFFSET 40, the third page of twenty.
        if (pedidoFilter.getNumRows() != null && pedidoFilter.getNumRows().intValue() != -1) {
            sb.append(String.format(" LIMIT %d", numRows));

            if (pedidoFilter.getOffset() != null) {
                sb.append(String.format(" OFFSET %d", pedidoFilter.getOffset()));
            }

        }

        // {ADITIONALPARAM} receives the WHERE additions followed by ORDER BY and LIMIT, so the
        // template must end its WHERE clause at that marker.
        cmdText = cmdText.replace("{ADITIONALPARAM}", sb.toString());
        dataCommand.setCommandText(cmdText);

        DataReader dataReader = DBManager().getDbReader(dataCommand);
        while (dataReader.Read()) {
            Pedido entity = new Pedido();
            // A DATA value that cannot be parsed becomes the current time, so one bad row does not
            // stop the listing.
            try {
                entity.setData(dataReader.getDate("DATA"));
                entity.setDataHistorico(dataReader.getString("datahistorico"));
            } catch (Exception ex) {
                entity.setData(Calendar.getInstance().getTime());
                entity.setDataHistorico(dataReader.getString("datahistorico"));
            }
            entity.setDataPrevisaoFaturamento(dataReader.getDateOrNull("DTENTREGA"));
            entity.setNumPedido(dataReader.getLong("NUMPED"));
            entity.setNumPedidoERP(dataReader.getLong("NUMPED_ERP"));
            entity.setNumPedidoPreposto(dataReader.getLong("NUMPEDPREPOSTO"));
            entity.setNumPedidoWinthor(dataReader.getLong("NUMPEDWINTHOR"));
            entity.setBroker(dataReader.getString("BROKER").equals("S"));
            entity.setPossuiDevolucaoNoERP(dataReader.getString("POSSUI_DEVOLUCAO_ERP").equals("S"));
            entity.setBloqueadoPorLimiteCredito(dataReader.getString("bloqueado_por_limite_credito").equals("S"));
            entity.setBloqueadoPorInadimplencia(dataReader.getString("bloqueado_por_inadimplencia").equals("S"));
            entity.setDataAberturaPedido(dataReader.getDateOrNull("dtaberturapedpalm"));

            Cliente objCliente = new Cliente();
            objCliente.setCodigo(dataReader.getInt("codcli"));
            objCliente.setNome(dataReader.getString("CLIENTE"));
            entity.setCliente(objCliente);
            entity.setComplementarOuOriginal(dataReader.getInt("ped_complementar"));

            entity.setCodEndEnt(dataReader.getInt("codendent"));

            TipoVenda objTipoVenda = new TipoVenda();
            objTipoVenda.setCodigo(dataReader.getInt("CONDVENDA"));
            entity.setTipoVenda(objTipoVenda);

            entity.setPedidoIndenizacao("S".equals(dataReader.getString("pedindenizacao")));
            entity.setNumIndenizacao(dataReader.getLongOrNull("numindenizacao"));

            PosicaoPedido posicaoPedido = new PosicaoPedido();
            posicaoPedido.setValor(PosicaoPedidoEnum.MapCharToEnum(dataReader.getString("POSICAO_ERP").charAt(0)));
            entity.setPosicao(posicaoPedido);

            StatusEnvio status = new StatusEnvio();
            status.setValor(StatusEnvioEnum.MapIntToEnum(dataReader.getInt("STATUS")));
            entity.setStatus(status);

            entity.setTotalReducoesSuframaPisCofins(dataReader.getDouble("totalreducoessuframapiscofins"));

            // Only orders whose status name is Enviado run the gift query.
            if(status.getValor().name().equals("Enviado")){
                entity.setPedidoGerouBrinde(gerouBrinde(entity));
            }

            Critica objCritica = new Critica();
            objCritica.setTipo(Critica.TipoCritica.MapIntToEnum(dataReader.getInt("TIPOCRITICA")));
            entity.setUltimaCritica(objCritica);

            // Sem critica e sem data de historico, a posicao fica desconhecida.
            if (objCritica.getTipo() == Critica.TipoCritica.Nenhuma && Primitives.IsNullOrEmpty(entity.getDataHistorico())) {
                entity.getPosicao().setValor(PosicaoPedidoEnum.Desconhecido);
            }

            entity.setNumCarregamento(dataReader.getIntOrNull("NUMCAR"));
            entity.setNumNotaFiscal(dataReader.getLongOrNull("NUMNOTA"));
            entity.setQtdeItens(dataReader.getInt("QTITENS"));

            PlanoPagamento objPlanoPgto = new PlanoPagamento();
            objPlanoPgto.setCodigo(dataReader.getInt("CODPLPAG"));
            objPlanoPgto.setDescricao(dataReader.getString("PLPAG"));
            entity.setPlanoPagamento(objPlanoPgto);

            Cobranca objCobranca = new Cobranca();
            objCobranca.setCodigo(dataReader.getString("CODCOB"));
            objCobranca.setDescricao(dataReader.getString("COBRANCA"));
            objCobranca.setCartao("S".equals(dataReader.getString("CARTAO")));
            entity.setCobranca(objCobranca);

            entity.setValorTotal(dataReader.getDouble("VLTOTAL"));
            entity.setValorTabela(dataReader.getDouble("VLTABELA"));
            entity.setPesoBruto(dataReader.getDouble("PESOBRUTO"));
            // statusEntrega carries codigo_pedido_nuvem only when HABILITAR_DADOS_ENTREGA is on;
            // -1 marks the feature as off.
            entity.setStatusEntrega(habilitarDadosEntrega ? (int) dataReader.getLong("codigo_pedido_nuvem") : -1);

            if (pedidoFilter.isVerificarFC()) {
                boolean usarIntegradoraPadrao = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
                String codUsuariosIntegradoraPedido = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(portalExecExecutivos, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
                String userLogadoPlataforma = String.valueOf(App.getUsuario().getId());
                // Cuts and shortages are searched by the ERP number when the default integrator is
                // used, the user is listed as an integrator user, or the order already has an ERP
                // number; otherwise they are searched by the local number.
                if(usarIntegradoraPadrao || codUsuariosIntegradoraPedido.contains(userLogadoPlataforma) || entity.getNumPedidoWinthor() != 0L){
                    entity.setExistemCortes(ExistemCortes(entity.getNumPedidoWinthor()));
                    entity.setExistemFaltas(ExistemFaltas(entity.getNumPedidoWinthor()));
                }else{
                    entity.setExistemCortes(ExistemCortes(entity.getNumPedido()));
                    entity.setExistemFaltas(ExistemFaltas(entity.getNumPedido()));
                }
            }

            // For a gift order whose ERP number equals its display number, the history order with
            // condvenda 5 whose numpedrca is this local number replaces the display number.
            entity.setBrindeHistorico(dataReader.getStringOrNull("BRINDE") != null && dataReader.getStringOrNull("BRINDE").equals("S"));
            if(entity.isBrindeHistorico() && entity.getNumPedidoWinthor() == entity.getNumPedidoERP()){
                DataCommand dataCmd = DBManager().GetCommand();
                dataCmd.setCommandText("select numped from mxshistoricopedc c where c.numpedrca = :numpedrca and condvenda = 5");
                dataCmd.Parameters.add(":numpedrca", DataType.NUMBER, entity.getNumPedido());
                DataReader dr = DBManager().getDbReader(dataCmd);
                if(dr.Read()){
                    entity.setNumPedidoWinthor(dr.getLong(0));
                }
                dr.close();
            }

            list.add(entity);
        }

        // trecho para popular os endereços de entrega na lista de pedidos
        selratia.android.BLL.Clientes clientesBLL = new selratia.android.BLL.Clientes();
        // Addresses are loaded after the main loop, one call per order, through the client BLL,
        // which is released before the reader is closed.
        for (Pedido p : list) {
            p.setEnderecoEntrega(clientesBLL.carregarEndEntrega(p.getCliente().getCodigo(), p.getCodEndEnt()));
        }

        clientesBLL.Dispose();
        dataReader.close();

        return list;
    }

    /**
     * Builds the same filters as ListarPedidos, but over the totals template. A few parameter
     * names differ (:FANTASIACLIENTE, :CGCENT, :CODFILIAL_FILTRO), and each must match its own
     * template. Returns a flat list of two strings per row: one row with total 1500.5 and 3 orders
     * gives [1500.5, 3].
     */
    public List<String> ListarTotalPedidos(PedidoFilter filter) {
        List<String> totalPedido = new java.util.ArrayList<>();

        String sSQL = SQLPedidos.ListarValorTotalPedidos();
        StringBuilder orcamentoWinthor = new StringBuilder();
        String parametro = "";

        String MOSTRAR_VALOR_HISTORICO_LISTAGEM = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", "N");
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USA_DESMEMBRAMENTO_PEDIDO", "N").equals("S")) {
            parametro = " ";
            sSQL = sSQL.replace("{FILTRARPED}", parametro);

            parametro = " mxshistoricopedc.numped as numpedwinthor, ";
            sSQL = sSQL.replace("{FILTERHISTORICO}", parametro);

            parametro = " ";
            sSQL = sSQL.replace("{FILTRARNUMPEDERPPEDIDO}", parametro);
            MOSTRAR_VALOR_HISTORICO_LISTAGEM = "S";
        } else {
            parametro = " AND (ifnull(ultimonumpederpcritica, mxspedido.numped_erp) = mxshistoricopedc.numped or " +
                    "( mxspedido.numped = mxshistoricopedc.numpedrca and (ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) = mxshistoricopedc.numped) and " +
                    "(mxspedido.codcli = mxshistoricopedc.codcli and mxspedido.codfilial = mxshistoricopedc.codfilial)) or " +
                    "mxspedido.status = 0 or brinde = 'S') ";
            sSQL = sSQL.replace("{FILTRARPED}", parametro);

            parametro = " (case when ((mxspedido.numped_erp) == 0) THEN ifnull(mxshistoricopedc.numped, mxspedido.numped_erp) ELSE ifnull(mxscriticapedido.numped_erp, mxspedido.numped_erp) end) as numpedwinthor, ";
            sSQL = sSQL.replace("{FILTERHISTORICO}", parametro);

            parametro = " AND (mxshistoricopedc.numped = mxspedido.numped_erp or brinde = 'S')";
            sSQL = sSQL.replace("{FILTRARNUMPEDERPPEDIDO}", parametro);
        }

        DataCommand comm = DBManager().GetCommand();
        comm.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        comm.Parameters.add(":MOSTRAR_VALOR_HISTORICO_LISTAGEM", DataParameter.DataType.STRING, MOSTRAR_VALOR_HISTORICO_LISTAGEM);


        // Decides whether {COD_USUR_USA_INTEGRADORA} becomes S or N, with the same test as in
        // ListarPedidos.
        boolean usuario_usa_exclusao_brinde = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim().contains(String.valueOf(App.getUsuario().getId()));
        if (usuario_usa_exclusao_brinde) {
            sSQL = sSQL.replace("{COD_USUR_USA_INTEGRADORA}", "'S'");
        } else {
            sSQL = sSQL.replace("{COD_USUR_USA_INTEGRADORA}", "'N'");
        }

        if (filter.isPesquisaDataFaturamento()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, 0, 1);
            Date dataIni = calendar.getTime();
            calendar.set(2099, 11, 31);
            Date dtFin = calendar.getTime();
            parametro = " AND mxspedido.dtentrega between :pdatainicio_fat AND :pdatafim_fat ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, dataIni);
            comm.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, dtFin);

            comm.Parameters.add(":pdatainicio_fat", DataParameter.DataType.DATETIME, filter.getDataInicio());
            comm.Parameters.add(":pdatafim_fat", DataParameter.DataType.DATETIME, filter.getDataFim());
        } else if (filter.isPesquisaDataDigitacaoPedido()) {
            comm.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, filter.getDataInicio());
            comm.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, filter.getDataFim());
        } else {
            comm.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, filter.getDataInicio());
            comm.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, filter.getDataFim());
        }
        if (filter.getCodigoPedido() != null && filter.getCodigoPedido() != 0) {
            parametro = " AND  mxspedido.numped = :numped";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":numped", DataParameter.DataType.NUMBER, filter.getCodigoPedido());
        }
        if (filter.getCodigoCliente() != null) {
            parametro = " AND MXSCLIENT.CODCLI = :CODCLI ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, filter.getCodigoCliente());

        }
        if (filter.getNomeCliente() != null) {
            parametro = " AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%' || :NOMECLIENTE || '%'" +
                    " OR UPPER(MXSCLIENT.FANTASIA) LIKE '%' || :FANTASIACLIENTE || '%')";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":NOMECLIENTE", DataParameter.DataType.STRING, filter.getNomeCliente().toUpperCase());
            comm.Parameters.add(":FANTASIACLIENTE", DataParameter.DataType.STRING, filter.getNomeCliente().toUpperCase());
        }

        if (filter.getCnpjCliente() != null) {
            parametro = " AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE(:CGCENT, '-',''), '/',''),'.','') ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":CGCENT", DataParameter.DataType.STRING, filter.getCnpjCliente());
        }

        if (filter.getStatusPedido() != null && filter.getStatusPedido() != 3) {
            parametro = " AND MXSPEDIDO.STATUS = :STATUS ";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, filter.getStatusPedido());
        }
        if (filter.getPosicaoPedido() != null && !filter.getPosicaoPedido().equals("")) {
            if (!filter.getPosicaoPedido().equals("T")) {
                parametro = " AND POSICAO_ERP = :POSICAO_ERP ";
                orcamentoWinthor.append(parametro);
                comm.Parameters.add(":POSICAO_ERP", DataParameter.DataType.STRING, filter.getPosicaoPedido());
            }
        }
        if (filter.getCodigoFilial() != null && !filter.getCodigoFilial().equals("0")) {
            parametro = " AND MXSPEDIDO.CODFILIAL = :CODFILIAL_FILTRO";
            orcamentoWinthor.append(parametro);
            comm.Parameters.add(":CODFILIAL_FILTRO", DataParameter.DataType.STRING, filter.getCodigoFilial());
        }

        if (filter.isPedidoGarantia()) {
            parametro = " AND MXSPEDIDO.CONDVENDA = 150 ";
            orcamentoWinthor.append(parametro);
        } else {
            parametro = " AND MXSPEDIDO.CONDVENDA <> 150 ";
            orcamentoWinthor.append(parametro);
        }

        boolean ordenarPorData = (filter.getTpOrdenacao() != null && filter.getTpOrdenacao() != selratia.android.BLL.Pedidos.TPORDENACAO_DATA) ?
                false : true;
        String ordenacao = (filter.isDecrescente()) ? "DESC" : "ASC";

        boolean filtrarDataHist = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_PEDIDOS_DATA_HIST", false);
        if (filtrarDataHist) {
            sSQL = sSQL.replace("{FILTRODATA}", "AND date(mxspedido.data) >= date('now', '-" + selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CATALOGO_PEDIDOS_DIAS_SYNC", 90) + " days') ");
        } else {
            sSQL = sSQL.replace("{FILTRODATA}", "");
        }

        boolean naoFiltrarCodusurHist = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NAO_FILTRAR_CODUSUR_HIST", false);
        if (naoFiltrarCodusurHist) sSQL = sSQL.replace("{FILTRACODUSUR}", "");
        else
            sSQL = sSQL.replace("{FILTRACODUSUR}", "AND mxshistoricopedc.codusur = mxspedido.codusur");

        if (filter.getNumRows() != null) {
            if (ordenarPorData) {
                orcamentoWinthor.append(" ORDER BY date(mxspedido.data) " + ordenacao + ", cliente ASC, mxspedido.numped DESC");
            } else {
                orcamentoWinthor.append(" ORDER BY mxspedido.numped " + ordenacao + ", cliente ASC");
            }
        } else {
            if (ordenarPorData) {
                orcamentoWinthor.append(" ORDER BY date(mxspedido.data) " + ordenacao + ", mxspedido.numped DESC");
            } else {
                orcamentoWinthor.append(" ORDER BY mxspedido.numped " + ordenacao);
            }
        }

        if (filter.getNumRows() != null) {
            if (filter.getNumRows() != -1) {
                orcamentoWinthor.append(String.format(" LIMIT %d", filter.getNumRows()));

                if (filter.getOffset() != null) {
                    orcamentoWinthor.append(String.format(" OFFSET %d", filter.getOffset()));
                }
            }
        }
        sSQL = sSQL.replace("{ADITIONALPARAM}", orcamentoWinthor.toString());

        comm.setCommandText(sSQL);
        DataReader dr = DBManager().getDbReader(comm);
        try {
            while (dr.Read()) {
                String totalfim;
                String totalnum = new String();
                totalfim = new String();

                // Column 0 is read as the total value and column 1 as an integer count.
                totalnum = String.valueOf(dr.getDouble(0));
                totalfim = String.valueOf(dr.getInt(1));

                totalPedido.add(totalnum);
                totalPedido.add(totalfim);
            }
        } finally {
            // The finally closes the reader even when reading a row throws.
            dr.close();
        }
        return totalPedido;
    }

    /**
     * True when the gift-check query counts at least one campaign for the order number and client.
     */
    public final boolean gerouBrinde(Pedido p) {
        boolean result = false;
        DataCommand comm = DBManager().GetCommand();
        String sql = SQLPedidos.verificarPedidoGerouBrinde();
        comm.setCommandText(sql);
        comm.Parameters.add(":numpedido", DataParameter.DataType.NUMBER, p.getNumPedido());
        comm.Parameters.add(":codclient", DataParameter.DataType.NUMBER, p.getCliente().getCodigo());
        int totalCampanha = comm.ExecuteScalarInteger();

        if (totalCampanha >= 1) {
            result = true;
        }
        return result;
    }

    /**
     * Returns, as text, the history numbers of orders from the last 7 days that reached the ERP
     * (NUMPED_ERP not 0), are not cancelled in history, and have a delivery status missing or
     * other than 4. A missing delivery row counts as status 0.
     */
    public List<String> ListarPedidosStatusEntregaPendentes() {
        List<String> pedidos = new java.util.ArrayList<>();

        StringBuilder SQLPedido = new StringBuilder()
                .append("SELECT c.numped FROM MXSPEDIDO\n")
                .append("INNER JOIN MXSHISTORICOPEDC C ON C.NUMPEDRCA = MXSPEDIDO.NUMPED\n")
                .append("LEFT JOIN mxsdadosentrega_maxpedido entrega on entrega.id_pedido_nuvem = C.NUMPED\n")
                .append("WHERE NUMPED_ERP <> 0 AND C.POSICAO <> 'C' and ifnull(entrega.status, 0) <> 4\n")
                .append("AND mxspedido.data >= DATE('now', '-7 days')\n");

        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLPedido.toString());
        DataReader dr = DBManager().getDbReader(comm);

        try {
            while (dr.Read()) {
                pedidos.add(String.valueOf(dr.getLong(0)));
            }
        } finally {
            dr.close();
        }

        return pedidos;
    }

    /**
     * Lists bonification candidates for the filter's client. QTDE_DIAS_VINCULO_TV1_COM_TV5 above 0
     * limits both the local and the history dates to that many days back, and 0 removes the limit.
     * FILTRAR_DADOS_RCA restricts history to the user's RCA. FILTRAR_FILIAL_BONIFICACAO restricts
     * it to the current order's branch, which requires App.getPedido() to be set.
     */
    public List<Pedido> ListarPedidosBonificacao(PedidoFilter pedidoFilter) {
        List<Pedido> retval = new java.util.ArrayList<>();
        String sql = SQLPedidos.ListarBonificacao();

        DataCommand comm = DBManager().GetCommand();

        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedidoFilter.getCodigoCliente());

        comm.Parameters.add(":permitepedidospendentes", DataParameter.DataType.STRING, pedidoFilter.isPermitePedidosPendentes() ? "S" : "N");

        int qtdeDias = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QTDE_DIAS_VINCULO_TV1_COM_TV5", 0);

        if (qtdeDias > 0) {
            sql = sql.replace("{VALIDADATA}", " AND date(data) > date('now', '-" + qtdeDias + " days')");
            sql = sql.replace("{VALIDADATAHIST}", " AND date(mxshistoricopedc.data) > date('now', '-" + qtdeDias + " days')");
        } else {
            sql = sql.replace("{VALIDADATA}", "");
            sql = sql.replace("{VALIDADATAHIST}", "");
        }

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA", false)) {
            sql = sql.replace("{PARAM}", " and mxshistoricopedc.codusur = :codusur");
            comm.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        } else {
            sql = sql.replace("{PARAM}", "");
        }

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_FILIAL_BONIFICACAO", false)) {
            sql = sql.replace("{FILIALP}", " and mxshistoricopedc.codfilial = :codfilial");
            comm.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getPedido().getFilial().getCodigo());
        } else {
            sql = sql.replace("{FILIALP}", "");
        }

        comm.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(comm);

        // The finally still runs after the return inside the try, so the reader is closed before
        // the list reaches the caller.
        try {
            while (dr.Read()) {
                Pedido p = new Pedido();
                p.setData(dr.getDate("DATA"));
                p.setNumPedido(dr.getLong("NUMPED"));
                p.setValorTotal(dr.getDouble("VALOR"));
                StatusEnvio status = new StatusEnvio();
                status.setValor(StatusEnvioEnum.MapIntToEnum(dr.getInt("STATUS")));
                p.setStatus(status);
                retval.add(p);
            }
            return retval;
        } finally {
            dr.close();
        }
    }

    /**
     * Returns a new empty Pedido rather than null when nothing matches; if several rows match, the
     * last one read fills it.
     */
    public Pedido ListarPedidoBonificacaoValorLimite(long numero_pedido, int cod_cliente) {
        Pedido pedido = new Pedido();
        String sql = SQLPedidos.ListarBonificacaoValorLimite();
        DataCommand comm = DBManager().GetCommand();

        comm.Parameters.add(":numped", DataParameter.DataType.NUMBER, numero_pedido);
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cod_cliente);

        comm.setCommandText(sql);
        DataReader dr = DBManager().getDbReader(comm);

        try {

            while (dr.Read()) {
                pedido.setData(dr.getDate("DATA"));
                pedido.setNumPedido(dr.getLong("NUMPED"));
                pedido.setValorTotal(dr.getDouble("VALOR"));
            }

        } finally {
            dr.close();
        }

        return pedido;
    }

    /**
     * Returns 0.0 when the query yields no row, and the last row's limite when it yields several.
     */
    public double ListarValorPedidosTv5JaVinculado(long numPedido, int codCliente) {
        double limite = 0.0;
        String sql = SQLPedidos.ListarLimiteBonificPorPedido();
        DataCommand comm = DBManager().GetCommand();

        comm.Parameters.add(":numpedtv1", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCliente);

        comm.setCommandText(sql);
        DataReader dr = DBManager().getDbReader(comm);

        try {

            while (dr.Read()) {
                limite = dr.getDouble("limite");
            }

        } finally {
            dr.close();
        }

        return limite;
    }

    /**
     * The reader only checks that a row exists. The value comes from running the same command
     * again as a scalar, and 0.0 is returned when the query has no rows.
     */
    public double ValorTotalPedidosBonificadoParaTV1(long numped_tv1, long codcli) {
        double retval = 0.0;
        String sql = SQLPedidos.ValorTotalPedidosBonificadoParaTV1();
        DataCommand comm = DBManager().GetCommand();
        comm.Parameters.add(":num_pedido_tv1", DataParameter.DataType.NUMBER, numped_tv1);
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli);

        comm.setCommandText(sql);
        DataReader dr = DBManager().getDbReader(comm);

        try {
            if (dr.Read()) {
                retval = comm.ExecuteScalarDouble();
            }

        } finally {
            dr.close();
        }

        return retval;
    }

    /**
     * Counts history orders by wrapping the same SQL as ListarPedidosHistorico in SELECT COUNT(*).
     * That SQL is built without LIMIT and with excluirCancelados off, so the count covers all
     * matching rows rather than one page.
     */
    public Integer ObterQuantidadePedidosHistorico(PedidoFilter pedidoFilter) {
        Integer retval = null;
        DataCommand command = DBManager().GetCommand();
        String sql = obterSqlListarHistorico(command, pedidoFilter, false, false, false);

        sql = "SELECT COUNT(*) FROM (" + sql + ")";
        command.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(command);

        try {
            while (reader.Read()) {
                retval = reader.getIntOrNull(0);
            }
        } finally {
            reader.close();
        }

        return retval;
    }

	/**
	 * Builds the history listing SQL and binds its parameters into the caller's command, so the
	 * returned text must run on that same cmd. Filters are collected in sqlAux and replace
	 * {ADITIONALPARAM}. limitar allows paging, ordenar allows the client-name tie-breaker, and
	 * excluirCancelados replaces the position filter with a not-cancelled filter.
	 */
	public final String obterSqlListarHistorico(DataCommand cmd,
			PedidoFilter filter, boolean limitar, boolean ordenar, boolean excluirCancelados) {
		String sql = SQLPedidos.ListarDoHistorico();
		StringBuilder sqlAux = new StringBuilder();

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA",
				false)) {
			sqlAux.append(" AND mxshistoricopedc.codusur = :codusur");
			// FILTRAR_DADOS_RCA restricts history to the logged user's RCA code.
			cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App
					.getUsuario().getRcaId());
		}

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia,
				"FILTRAR_DADOS_FILIAL_RCA", false)) {
			// FILTRAR_DADOS_FILIAL_RCA keeps only branches listed in mxsacessodados with coddados
			// 6.
			sqlAux.append(" and mxshistoricopedc.codfilial in (select chavedados from mxsacessodados where coddados = 6)");
		}

		// Dates are bound as text, the start formatted as yyyy-MM-dd and the end as yyyy-MM-dd
		// 23:59:59, so an order at 18:30 on the last day still falls inside the range.
		if (filter.isPesquisaDataDigitacaoPedido()
				&& filter.getDataInicio() != null && filter.getDataFim() != null) {
			sqlAux.append(" AND mxshistoricopedc.data BETWEEN :pdatainicio AND :pdatafim");

			cmd.Parameters.add(":pdatainicio", DataParameter.DataType.STRING,
					getDataFim("yyyy-MM-dd", filter.getDataInicio()));
			cmd.Parameters.add(":pdatafim", DataParameter.DataType.STRING,
					getDataFim("yyyy-MM-dd 23:59:59", filter.getDataFim()));
		} else if (filter.isPesquisaDataFaturamento()
				&& filter.getDataInicio() != null && filter.getDataFim() != null) {
			sqlAux.append(" AND mxshistoricopedc.dtfat BETWEEN :pdatainicio AND :pdatafim");

			cmd.Parameters.add(":pdatainicio", DataParameter.DataType.STRING,
					getDataFim("yyyy-MM-dd", filter.getDataInicio()));
			cmd.Parameters.add(":pdatafim", DataParameter.DataType.STRING,
					getDataFim("yyyy-MM-dd 23:59:59", filter.getDataFim()));
		} else if (filter.getDataInicio() != null
				&& filter.getDataFim() != null) {
			// With no search mode, the range filters the history date using the formatted values
			// written into the SQL as literals.
			sqlAux.append(String
					.format(" AND mxshistoricopedc.data BETWEEN '%s' AND '%s' ",
							getDataFim("yyyy-MM-dd", filter.getDataInicio()),
							getDataFim("yyyy-MM-dd 23:59:59",
									filter.getDataFim())).toString());
		}

		if (filter.getCodigoPedido() != null
				&& filter.getCodigoPedido() != 0L) {
			sqlAux.append(" AND mxshistoricopedc.numped = :numped");
			cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER,
					filter.getCodigoPedido());
		}

		if (filter.getCodigoCliente() != null) {
			sqlAux.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
			cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER,
					filter.getCodigoCliente());
		}

		// When FILTRAR_CLIENTES_CONSUMIDOR_FINAL is on, client codes 1, 2 and 3 flagged
		// consumidorfinal S are left out.
		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia,
				"FILTRAR_CLIENTES_CONSUMIDOR_FINAL", false)) {
			sqlAux.append(" AND (mxsclient.codcli not in (select codcli from mxsclient where codcli in (1,2,3) AND mxsclient.consumidorfinal = 'S')) ");
		}

		if (!Primitives.IsNullOrEmpty(filter.getNomeCliente())) {
			// A single name searches by LIKE with % on both sides. A list of names is instead
			// matched exactly against the trimmed, upper-cased names, using the quoted list from
			// NomesClientesFiltro.
			sqlAux.append(" AND (UPPER(TRIM(CLIENTE)) LIKE :NOMECLIENTE1"
					+ " OR UPPER(TRIM(MXSCLIENT.FANTASIA)) LIKE :NOMECLIENTE2)");
			String nomeCliente = "%" + filter.getNomeCliente().toUpperCase() + "%";
			cmd.Parameters.add(":NOMECLIENTE1", DataParameter.DataType.STRING, nomeCliente);
			cmd.Parameters.add(":NOMECLIENTE2", DataParameter.DataType.STRING, nomeCliente);
		} else if (filter.getNomeClientes() != null
				&& filter.getNomeClientes().length > 0) {
			String clientes = NomesClientesFiltro(filter);
			sqlAux.append(" AND (UPPER(TRIM(CLIENTE)) IN (" + clientes.toUpperCase()
					+ ") OR UPPER(TRIM(MXSCLIENT.FANTASIA)) IN (" + clientes.toUpperCase() + ") )");
		}

		if (filter.getCnpjCliente() != null) {
			sqlAux.append(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE(:CGCENT, '-',''), '/',''),'.','') ");
			cmd.Parameters.add(":CGCENT", DataParameter.DataType.STRING,
					filter.getCnpjCliente());
		}

		// excluirCancelados wins over the filter's position. A position whose first character is [
		// means no position filter, and only that first character is bound.
		if (excluirCancelados) {			
			sqlAux.append(" AND mxshistoricopedc.POSICAO <> 'C'");
		} else if (filter.getPosicaoPedido() != null
				&& filter.getPosicaoPedido().charAt(0) != '[') {
			sqlAux.append(" AND mxshistoricopedc.POSICAO = :POSICAO");
			cmd.Parameters.add(":POSICAO", DataParameter.DataType.STRING,
					filter.getPosicaoPedido().charAt(0));
		}

		if (filter.getCodigoFilial() != null
				&& !filter.getCodigoFilial().equals("0")) {
			sqlAux.append(" AND mxshistoricopedc.CODFILIAL = :CODFILIAL");
			cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING,
					filter.getCodigoFilial());
		}
		
		// The origin filter is added only for a non-empty origin value.
		if (filter.getOrigemVenda() != null && !filter.getOrigemVenda().isEmpty()) {
			sqlAux.append(" AND mxshistoricopedc.origemped = :ORIGEMPED ");
			cmd.Parameters.add(":ORIGEMPED", DataParameter.DataType.STRING,
					filter.getOrigemVenda());
		}

		// Sorts by date when no sort type is given or when it equals TPORDENACAO_DATA.
		boolean ordenarPorData = filter.getTpOrdenacao() == null
				|| filter.getTpOrdenacao() == selratia.android.BLL.Pedidos.TPORDENACAO_DATA;
		String sortOrder = filter.isDecrescente() ? "DESC" : "ASC";

		if (filter.getNumRows() != null && ordenar) {
			if (ordenarPorData) {
				sqlAux.append(" ORDER BY date(mxshistoricopedc.data) "
						+ sortOrder
						+ ", "
						+ "cliente ASC, mxshistoricopedc.numped DESC");
			} else {
				sqlAux.append(" ORDER BY mxshistoricopedc.numped " + sortOrder
						+ ", " + "cliente ASC");
			}
		} else {
			if (ordenarPorData) {
				sqlAux.append(" ORDER BY date(mxshistoricopedc.data) "
						+ sortOrder + ", " + "mxshistoricopedc.numped DESC");
			} else {
				sqlAux.append(" ORDER BY mxshistoricopedc.numped " + sortOrder);
			}
		}

		// Paging needs LIMITA_HISTORICO_PEDIDO (default true), limitar, a row count other than -1,
		// and a listing that is not the history tab; OFFSET is only added after LIMIT.
		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia,
				"LIMITA_HISTORICO_PEDIDO", true) && limitar
				&& filter.getNumRows() != null && filter.getNumRows() != -1
				&& !filter.isAbaHistPedido()) {			
			sqlAux.append(String.format(" LIMIT %d", filter.getNumRows()));
			
			if (filter.getOffset() != null) {
				sqlAux.append(String.format(" OFFSET %d", filter.getOffset()));
			}
		}

		return sql.replace("{ADITIONALPARAM}", sqlAux.toString());
	}

	/**
	 * Formats any date with the given pattern; despite its name, it also formats the start of
	 * ranges.
	 */
	public final String getDataFim(String stringFormat, Date _dtRef) {
		SimpleDateFormat fmt = new SimpleDateFormat(stringFormat);
		return fmt.format(_dtRef);
	}

	/**
	 * Lists ERP history orders through obterSqlListarHistorico with paging and ordering on. The
	 * history number fills both the local and the ERP numbers. With calcularTotais, a synthetic
	 * last entry named TOTALIZADORES carries the sum of the listed totals.
	 */
	public List<Pedido> ListarPedidosHistorico(PedidoFilter filter,
			boolean calcularTotais, boolean excluirCancelados) {
		List<Pedido> listaPedidos = new java.util.ArrayList<Pedido>();
		double totalPedidos = 0;

		DataCommand cmd = DBManager().GetCommand();
		cmd.setCommandText(obterSqlListarHistorico(cmd, filter, true, true, excluirCancelados));

		DataReader reader = DBManager().getDbReader(cmd);
		while (reader.Read()) {
			Pedido pedido = new Pedido();
			pedido.setData(reader.getDate("DATA"));			
			pedido.setDataHistorico(reader.getString("datahistorico"));

			pedido.setNumPedido(reader.getLong("NUMPED"));
			pedido.setNumPedidoERP(reader.getLong("NUMPED"));

			pedido.setPossuiDevolucaoNoERP(reader.getString("POSSUI_DEVOLUCAO_ERP").equals("S"));

			pedido.setOrigemPedido(reader.getString("ORIGEMPED"));
			Cliente cliente = new Cliente();
			cliente.setCodigo(reader.getInt("CODCLI"));
			cliente.setNome(reader.getString("CLIENTE"));
			pedido.setCliente(cliente);

			TipoVenda tipoVenda = new TipoVenda();
			tipoVenda.setCodigo(reader.getInt("CONDVENDA"));
			pedido.setTipoVenda(tipoVenda);

			Filial filial = new Filial();
			filial.setCodigo(reader.getString("CODFILIAL"));
			pedido.setFilial(filial);

			PosicaoPedido posicaoPedido = new PosicaoPedido();
			posicaoPedido.setValor(PosicaoPedidoEnum.MapCharToEnum(reader
					.getString("POSICAO").charAt(0)));
			pedido.setPosicao(posicaoPedido);

			pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
			pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));

			PlanoPagamento plpag = new PlanoPagamento();
			plpag.setCodigo(reader.getInt("CODPLPAG"));
			plpag.setDescricao(reader.getString("PLPAG"));
			pedido.setPlanoPagamento(plpag);

			Cobranca cobr = new Cobranca();
			cobr.setCodigo(reader.getString("CODCOB"));
			cobr.setDescricao(reader.getString("CODCOB"));
			pedido.setCobranca(cobr);
			pedido.setValorTotal(reader.getDouble("VLTOTAL"));

			// Orders with a return in the ERP show their total minus the returned value: 500.0
			// with 34.0 returned shows 466.0.
			if (pedido.isPossuiDevolucaoNoERP()) {
				pedido.setValorTotal(pedido.getValorTotal()
						- getTotalDevolucao(reader.getLong("NUMPED")));
			}

			pedido.setValorTabela(reader.getDouble("VLTABELA"));
			pedido.setValorAtendidoHistorico(reader.getDouble("VLATEND"));

			if (filter.isVerificarFC()) {
				pedido.setExistemCortes(ExistemCortes(pedido.getNumPedido()));
				pedido.setExistemFaltas(ExistemFaltas(pedido.getNumPedido()));
			}

			pedido.setPesoBruto(reader.getDouble("TOTPESO"));

			// The running total adds the value after the return deduction, so the totalizer sums
			// net values.
			totalPedidos += pedido.getValorTotal();

			listaPedidos.add(pedido);
		}

		reader.close();
		
		// The totalizer is added after the reader closes, so it always comes last whatever the
		// ordering.
		if (calcularTotais) {
			Pedido totalizador = new Pedido();

			Cliente cliente = new Cliente();
			cliente.setNome("TOTALIZADORES");
			totalizador.setCliente(cliente);

			totalizador.setData(LocalDate.now().toDate());
			// 999999999 as the number and the position mapped from Z mark this entry as the
			// totalizer rather than a real order.
			totalizador.setNumPedido(999999999L);

			PosicaoPedido posicaoPedido = new PosicaoPedido();
			posicaoPedido.setValor(PosicaoPedidoEnum.MapCharToEnum('Z'));
			totalizador.setPosicao(posicaoPedido);

			totalizador.setValorTotal(totalPedidos);

			listaPedidos.add(totalizador);
		}

		return listaPedidos;
	}

	/**
	 * Sums the returned quantity times the sale price over the order's history items: 2 returned
	 * at 15.0 and 1 at 4.0 give 34.0. The number is parsed from the text of the SUM column.
	 */
	public final double getTotalDevolucao(long numPedido) {
		List<ProdutoBase> toReturn = new java.util.ArrayList<ProdutoBase>();

		double totalDeducao = 0.0D;

		DataCommand cmd = DBManager().GetCommand();
		cmd.Parameters.add(":numped", DataParameter.DataType.STRING, numPedido);
		cmd.setCommandText("select sum((mxshistoricopedi.qt_devolvida) * mxshistoricopedi.pvenda) as totaldeducao from mxshistoricopedi where numped = :numped");

		DataReader reader = DBManager().getDbReader(cmd);
		while (reader.Read()) {
			totalDeducao = Double.parseDouble(reader.getString("totaldeducao"));
		}

		reader.close();

		return totalDeducao;
	}

	/**
	 * Builds a quoted, comma-separated SQL list from the filter's names, trimming each and
	 * doubling single quotes: ANA and O'BRIEN give 'ANA','O''BRIEN'. Returns an empty string for a
	 * null filter or name array.
	 */
	public final String NomesClientesFiltro(PedidoFilter filter) {
		StringBuilder nomesClientes = new StringBuilder();

		if(filter!=null && filter.getNomeClientes() != null) {
			for (int i = 0; i < filter.getNomeClientes().length; i++) {
				nomesClientes.append("'");
				// single quotes are doubled so that the name stays a SQL literal
				nomesClientes.append(filter.getNomeClientes()[i].trim().replace("'", "''"));
				nomesClientes.append("'");

				if (i + 1 < filter.getNomeClientes().length)
					nomesClientes.append(",");
			}
		}
		
		return nomesClientes.toString();
	}

	/**
	 * Hands out the next local order number by reading PROXNUMPED and then incrementing it: with
	 * 500 stored, this returns 500 and leaves 501 for the next call.
	 */
	public long ObterNumeroPedido() {
		long ret = 0;
		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("SELECT PROXNUMPED FROM MXSCONFIGMOBILE");
		ret = cmd.ExecuteScalarLong();

		cmd.setCommandText("UPDATE MXSCONFIGMOBILE SET PROXNUMPED = PROXNUMPED + 1");
		cmd.ExecuteNonQuery();

		return ret;
	}

	/**
	 * Returns the item's stored current-account value, matching on sequence only when it is
	 * nonzero. Gives 0.0 when no row matches and the last row's value when several do.
	 */
	public double obterSaldoCCProdutoPedido(long numPedido, ProdutoBase produto) {
		double ret = 0.0;

		DataCommand cmd = DBManager().GetCommand();
		StringBuilder sql = new StringBuilder();
		sql.append("select valorccitem from MXSITEMPEDIDO where numped = :numped and codigo = :codigo");
		cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPedido);
		cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, produto.getCodigo());
		if (produto.getSequencia() != 0) {
			sql.append("\n and sequencia = :sequencia ");
			cmd.Parameters.add(":sequencia", DataParameter.DataType.NUMBER,
					produto.getSequencia());
		}
		cmd.setCommandText(sql.toString());
		DataReader reader = DBManager().getDbReader(cmd);
		while (reader.Read()) {
			ret = reader.getDouble("valorccitem");
		}

		reader.close();
		return ret;
	}

    /**
     * Saves an order header and its blob in one transaction, inserting when VerificarExistencia
     * counts no row and updating otherwise. Changes that must reach the blob, such as the forced
     * sale type and the loaded gifts, are made before serializing. Used authorizations are
     * rewritten after the commit, outside the transaction. Any exception rolls back and is
     * rethrown as RuntimeException.
     */
    public void SalvarPedido(Pedido pedido) {
        DataCommand oComando;

        try {
            // A sale on behalf of a third party is always saved with sale type 7; this changes the
            // caller's object before it is serialized.
            if (pedido.isVendaContaOrdem()) {
                TipoVenda tipoVenda = pedido.getTipoVenda();
                tipoVenda.setCodigo(7);
                pedido.setTipoVenda(tipoVenda);
            }

            boolean informarQuantidadeBrindes = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "INFORMAR_QUANTIDADES_BRINDES", false);

            // Gift quantities are read from the database and appended to the order's gift list
            // before serialization, so the blob carries them.
            if (pedido.isGerarBrinde() && informarQuantidadeBrindes) {
                String sql = SQLConsultas.listarBrindes();

                DataCommand command = DBManager().GetCommand();
                command.setCommandText(sql);
                command.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());

                DataReader reader = DBManager().getDbReader(command);
                while (reader.Read()) {
                    Brinde brinde = new Brinde();
                    brinde.setCodProd(reader.getInt(0));
                    brinde.setCodPromocao(reader.getInt(1));
                    brinde.setQuantidade(reader.getInt(2));
                    pedido.getBrindes().add(brinde);
                }
                reader.close();
            }

            // Serialized before the transaction starts; PedidoExclusionStrategy decides which
            // fields stay out of the blob.
            final byte[] objecto = JSONSerializationManager.SerializeAndGZipObject(pedido, new PedidoExclusionStrategy());

            DBManager().TransactionBegin();

            oComando = DBManager().GetCommand();

            // Captures the current location as part of the save; what gets recorded is up to
            // GeoSmartLocation.
            GeoSmartLocation.capturarLocalizacao();

            oComando.setCommandText(SQLPedidos.VerificarExistencia());
            oComando.Parameters.add("numped", DataType.NUMBER, pedido.getNumPedido());
            // Whether the order number already has a row decides between insert and update; the
            // same parameters below serve both templates.
            if (oComando.ExecuteScalarInteger() == 0) {
                oComando.setCommandText(SQLPedidos.Salvar());
            } else {
                oComando.setCommandText(SQLPedidos.Atualizar());
            }

            oComando.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
            oComando.Parameters.add(":NUMPED", DataType.NUMBER, pedido.getNumPedido());
            oComando.Parameters.add(":NUMPED_ERP", DataType.NUMBER, pedido.getNumPedidoERP());
            oComando.Parameters.add(":DATA", DataType.DATETIME, pedido.getData());
            oComando.Parameters.add(":PEDINDENIZACAO", DataType.STRING, pedido.isPedidoIndenizacao() ? "S" : "N");
            oComando.Parameters.add(":NUMINDENIZACAO", DataType.NUMBER, pedido.getNumIndenizacao());
            oComando.Parameters.add(":DTENTREGA", DataType.DATETIME, pedido.getDataPrevisaoFaturamento());
            oComando.Parameters.add(":CODCLI", DataType.NUMBER, pedido.getCliente().getCodigo());
            oComando.Parameters.add(":CODUSUR", DataType.NUMBER, pedido.getRepresentante().getCodigo());
            oComando.Parameters.add(":CODPLPAG", DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
            oComando.Parameters.add(":CODCOB", DataType.STRING, pedido.getCobranca().getCodigo());
            oComando.Parameters.add(":CONDVENDA", DataType.NUMBER, pedido.getTipoVenda().getCodigo());
            oComando.Parameters.add(":CODFILIAL", DataType.STRING, pedido.getFilial().getCodigo());
            oComando.Parameters.add(":STATUS", DataType.NUMBER, pedido.getStatus().getValor().getCodigo());
            oComando.Parameters.add(":POSICAO", DataType.NUMBER, pedido.getPosicao().getValor().getCodigo());
            oComando.Parameters.add(":VLTABELA", DataType.NUMBER, pedido.getValorTabela());
            oComando.Parameters.add(":VLTOTAL", DataType.NUMBER, pedido.getValorTotal());
            oComando.Parameters.add(":VTOTALREDUCOES", DataType.NUMBER, pedido.getValorTotalReducoes());
            oComando.Parameters.add(":PESOBRUTO", DataType.NUMBER, pedido.getPesoBruto());
            oComando.Parameters.add(":PESOLIQUIDO", DataType.NUMBER, pedido.getPesoLiquido());
            oComando.Parameters.add(":VALORIPI", DataType.NUMBER, pedido.getValorIPI());
            oComando.Parameters.add(":VALORST", DataType.NUMBER, pedido.getValorST());
            oComando.Parameters.add(":QTITENS", DataType.NUMBER, pedido.getQtdeItens());
            oComando.Parameters.add(":QTVOLUMES", DataType.NUMBER, pedido.getQtdeVolumes());
            // DADOSPEDIDO gets a one-letter placeholder; the real blob is written into dadospedido
            // after the row statement.
            oComando.Parameters.add(":DADOSPEDIDO", DataType.STRING, "X");
            oComando.Parameters.add(":num_pedido_tv1", DataType.STRING, String.valueOf(pedido.getNumPedidoTV1()));
            oComando.Parameters.add(":bloqueado_por_inadimplencia", DataType.STRING, pedido.isBloqueadoPorInadimplencia() ? "S" : "N");
            oComando.Parameters.add(":bloqueado_por_limite_credito", DataType.STRING, pedido.isBloqueadoPorLimiteCredito() ? "S" : "N");
            oComando.Parameters.add(":totalreducoessuframapiscofins", DataType.NUMBER, pedido.getTotalReducoesSuframaPisCofins());

            oComando.Parameters.add(":dtaberturapedpalm", DataType.DATETIME, pedido.getDataAberturaPedido());
            oComando.Parameters.add(":complementar", DataType.STRING, pedido.isPedidoComplementar() ? "S" : "N");
            oComando.Parameters.add(":numeropedorig", DataType.STRING, String.valueOf(pedido.getCodigoPaiPedidoComplementar()));

            // The card-sale flag is S only when the collection type is a card, the sale type is 1
            // or 7, the order's processing mode is T, and PERMITIR_VENDA_CARTAO_CREDITO is on for
            // the order's branch.
            String gerarPedidoCartaoCredito = pedido.getCobranca().isCartao()
                    && (pedido.getTipoVenda().getCodigo() == 1 || pedido.getTipoVenda().getCodigo() == 7)
                    && pedido.getConfiguracoes().getModoProcessamentoPedido() == 'T'
                    && selratia.android.BLL.Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false) ? "S" : "N";

            oComando.Parameters.add(":combosku", DataType.STRING, pedido.isComboSku() ? "S" : "N");
            oComando.Parameters.add(":vendacartaocredito", DataType.STRING, gerarPedidoCartaoCredito);

            boolean impedirValorAbatimentoSaldoRCA = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IMPEDIR_ABATIMENTO_SEMSALDORCA", false);
            boolean descontaSaldoRCAOffLine = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "DESCONTA_SALDOCCRCA_OFFLINE", false);
            double valorSaldoCC = 0;
            // Applies when abatement without RCA balance is blocked, offline discounting is on and
            // the order has an abatement. The abatement is then subtracted from both the balance
            // and the debit: a balance of 200 with an abatement of 50 saves 150.
            if (impedirValorAbatimentoSaldoRCA && (pedido.getValorAbatimento() > 0) && descontaSaldoRCAOffLine) {
                valorSaldoCC = (-1) * pedido.getValorAbatimento();
            }
            oComando.Parameters.add(":saldo_cc", DataType.NUMBER, (pedido.getValorSaldoCC() + valorSaldoCC));
            oComando.Parameters.add(":valorsaldo_cc_credito", DataType.NUMBER, pedido.getValorSaldoCCCredito());
            oComando.Parameters.add(":valorsaldo_cc_debito", DataType.NUMBER, (pedido.getValorSaldoCCDebito() + valorSaldoCC));

            oComando.Parameters.add(":foraderota", DataType.STRING, pedido.isForaDeRota() ? "S" : "N");
            oComando.Parameters.add(":codendent", DataType.NUMBER, pedido.getEnderecoEntrega() == null ? 0 : pedido.getEnderecoEntrega().getCodigo());

            // Brand data is saved inside the same transaction, before the header statement runs.
            selratia.android.BLL.MarcasProdutos marcasProdutos = new selratia.android.BLL.MarcasProdutos();
            marcasProdutos.SalvarMarca(pedido.isEdicaoPedido(), pedido.isOrigemOrcamento(), pedido);

            // Runs the header statement. The blob follows through the raw connection, bound by
            // position as the blob first and then the order number.
            oComando.ExecuteNonQuery();

            //salvando o dadospedido como byte[]
            DBManager().GetConnection().execSQL("UPDATE mxspedido SET dadospedido = ? WHERE NUMPED = ?", new Object[]{objecto, pedido.getNumPedido()});

            // For an order created from a budget, the budget row is linked to this order number.
            // Parameters are cleared first so the header's bindings do not carry into this
            // statement.
            if (pedido.getOrcamento() != null && pedido.getOrcamento().getNumOrcamento() != null) {
                oComando.Parameters.clear();
                oComando.setCommandText(SQLOrcamentos.AtualizarNumPedido());
                oComando.Parameters.add(":NUMPED", DataType.NUMBER, pedido.getNumPedido());
                oComando.Parameters.add(":NUMORCA", DataType.NUMBER, pedido.getOrcamento().getNumOrcamento());
                oComando.ExecuteNonQuery();
            }

            // Everything up to this commit is atomic; the authorization rewrite below is not part
            // of it.
            this.DBManager().TransactionCommit();

            // Used authorizations are replaced, not merged: all rows of the order are deleted,
            // then one row is inserted per map entry, keyed by authorization number with the
            // product code as value.
            this.removerAutorizacoesUsadas(pedido.getNumPedido());

            for (Long nrAutorizacao : pedido.getMapAutorizacoesUsadas().keySet()) {
                this.adicionarAutorizacoesUsadas(nrAutorizacao, pedido.getNumPedido(), pedido.getMapAutorizacoesUsadas().get(nrAutorizacao));
            }

        } catch (Exception ex) {
            this.DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * INSERT OR REPLACE makes re-adding the same authorization row overwrite it instead of failing
     * on a key conflict.
     */
    public final void adicionarAutorizacoesUsadas(long nrautorizacao, long numped, int codprod) {
        DataCommand oComando = DBManager().GetCommand();
        oComando.Parameters.add(":nrautorizacao", DataType.NUMBER, nrautorizacao);
        oComando.Parameters.add(":numped", DataType.NUMBER, numped);
        oComando.Parameters.add(":codprod", DataType.NUMBER, codprod);

        oComando.setCommandText("INSERT OR REPLACE INTO MXSAUTORIUSADAS (nrautorizacao, numped, codprod) " +
                "values(:nrautorizacao, :numped, :codprod)");
        oComando.ExecuteNonQuery();
    }

    public final void removerAutorizacoesUsadas(long numped) {
        DataCommand oComando = DBManager().GetCommand();
        oComando.Parameters.add(":NUMPED", DataType.NUMBER, numped);

        oComando.setCommandText("DELETE FROM MXSAUTORIUSADAS WHERE NUMPED = :NUMPED");
        oComando.ExecuteNonQuery();

    }

    /**
     * True when the restriction query counts at least one department or section restriction.
     */
    public Boolean UtilizaRestricaoDeptoSecao() {
        Boolean retorno;

        String sql = SQLPedidos.CarregarRestricoesDeptoSecao();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);

        retorno = command.ExecuteScalarInteger() > 0;

        return retorno;
    }

    /**
     * True when a budget with this number exists.
     */
    public boolean VerificarExistenciaOrcamento(long nNumPedido) {
        boolean retorno = false;
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLOrcamentos.VerificarExistencia());
        command.Parameters.add(":NUMORCA", DataType.NUMBER, nNumPedido);
        retorno = command.ExecuteScalarInteger() != 0;

        return retorno;
    }

    /**
     * Returns the raw count from the query that links TV1 and TV5 orders.
     */
    public int verificarExistenciaDeAtrelamentoDePedidoTV1AoPedidoTV5(long nNumPed){
        int retorno = 0;
        DataCommand command = DBManager().GetCommand();

        command.setCommandText(SQLPedidos.isPedidoTV1VinculadoAoPedidoTV5());
        command.Parameters.add(":numped", DataType.NUMBER, nNumPed);
        Integer quantRegistros = command.ExecuteScalarInteger();
        retorno = quantRegistros;
        return retorno;
    }

    /**
     * Saves a budget and its blob in one transaction, inserting or updating by NUMORCA. A budget
     * without a client is returned from without saving. getOrcamento() must be set, since its ERP
     * order number and validity are bound.
     */
    public void SalvarOrcamento(Pedido pedido){
        if(pedido.getCliente() == null){
            return;
        }
        DataCommand command;

        try {
            final byte[] objecto = JSONSerializationManager.SerializeAndGZipObject(pedido, new PedidoExclusionStrategy());
            this.DBManager().TransactionBegin();

            command = this.DBManager().GetCommand();
            command.setCommandText(SQLOrcamentos.VerificarExistencia());
            command.Parameters.add(":NUMORCA", DataType.NUMBER, pedido.getNumPedido());

            GeoSmartLocation.capturarLocalizacao();

            if (command.ExecuteScalarInteger() == 0) {
                command.setCommandText(SQLOrcamentos.Salvar());
            } else {
                command.setCommandText(SQLOrcamentos.Atualizar());
            }

            command.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
            command.Parameters.add(":NUMORCA", DataType.NUMBER, pedido.getNumPedido());
            command.Parameters.add(":NUMORCA_ERP", DataType.NUMBER, pedido.getNumPedidoERP());
            command.Parameters.add(":NUMPED_ERP", DataType.NUMBER, pedido.getOrcamento().getNumPedido());
            command.Parameters.add(":DATA", DataType.DATETIME, pedido.getData());
            command.Parameters.add(":DTENTREGA", DataType.DATETIME, pedido.getDataPrevisaoFaturamento());
            command.Parameters.add(":CODCLI", DataType.NUMBER, pedido.getCliente().getCodigo());
            command.Parameters.add(":CODUSUR", DataType.NUMBER, pedido.getRepresentante().getCodigo());
            command.Parameters.add(":CODPLPAG", DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
            command.Parameters.add(":CODCOB", DataType.STRING, pedido.getCobranca().getCodigo());
            command.Parameters.add(":CONDVENDA", DataType.NUMBER, pedido.getTipoVenda().getCodigo());
            command.Parameters.add(":CODFILIAL", DataType.STRING, pedido.getFilial().getCodigo());
            // BLOQUEIA_ENVIO_ORCAMENTO_ERP forces status 1 instead of the budget's own status, and
            // the position is always saved as 0.
            if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "BLOQUEIA_ENVIO_ORCAMENTO_ERP",
                    false)) {
                command.Parameters.add(":STATUS", DataType.NUMBER, 1);
            } else {
                command.Parameters.add(":STATUS", DataType.NUMBER, pedido.getStatus().getValor().getCodigo());
            }
            command.Parameters.add(":POSICAO", DataType.NUMBER, 0);
            command.Parameters.add(":VLTABELA", DataType.NUMBER, pedido.getValorTabela());
            command.Parameters.add(":VLTOTAL", DataType.NUMBER, pedido.getValorTotal());
            command.Parameters.add(":PESOBRUTO", DataType.NUMBER, pedido.getPesoBruto());
            command.Parameters.add(":PESOLIQUIDO", DataType.NUMBER, pedido.getPesoLiquido());
            command.Parameters.add(":VALORIPI", DataType.NUMBER, pedido.getValorIPI());
            command.Parameters.add(":VALORST", DataType.NUMBER, pedido.getValorST());
            command.Parameters.add(":QTITENS", DataType.NUMBER, pedido.getQtdeItens());
            command.Parameters.add(":QTVOLUMES", DataType.NUMBER, pedido.getQtdeVolumes());
            command.Parameters.add(":VALIDADE", DataType.DATETIME, pedido.getOrcamento().getValidade());
            command.Parameters.add(":totalreducoessuframapiscofins", DataType.NUMBER, pedido.getTotalReducoesSuframaPisCofins());
            command.Parameters.add(":DADOSORCAMENTO", DataType.STRING, "X");

            selratia.android.BLL.MarcasProdutos marcaProdutos = new selratia.android.BLL.MarcasProdutos();
            marcaProdutos.SalvarMarca(pedido.isEdicaoPedido(), pedido.isOrigemOrcamento());

            command.ExecuteNonQuery();

            DBManager().GetConnection().execSQL("UPDATE mxsorcamento SET dadosorcamento = ? WHERE NUMORCA = ?", new Object[]{objecto, pedido.getNumPedido()});

            this.DBManager().TransactionCommit();

        } catch (Exception ex) {
            this.DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Saves a quotation by deleting any row for its number and inserting a fresh one, then writing
     * the blob, all in one transaction. Price lines equal to 0 are removed from the caller's
     * object before serializing.
     */
    public void SalvarCotacao(Cotacao pCotacao) {
        DataCommand oComando;

        try {
            // remove os dados de itens sem preco
            for (int y = pCotacao.getItens().size() - 1; y >= 0; y--) {
                // Both loops run backwards so that removing an entry does not shift the ones still
                // to be visited: prices 5, 0, 0, 7 lose the entries at positions 2 and then 1,
                // leaving 5 and 7.
                for (int x = pCotacao.getItens().get(y).getDados().size() - 1; x >= 0; x--) {
                    if (pCotacao.getItens().get(y).getDados().get(x).getPreco() == 0) {
                        pCotacao.getItens().get(y).getDados().remove(x);
                    }
                }
            }

            // A null exclusion strategy serializes the whole Cotacao.
            final byte[] objecto = JSONSerializationManager.SerializeAndGZipObject(pCotacao, null);

            DBManager().TransactionBegin();

            oComando = DBManager().GetCommand();
            oComando.setCommandText(SQLCotacoes.Excluir());
            oComando.Parameters.add("numped", DataType.NUMBER, pCotacao.getNumPedido());
            oComando.ExecuteNonQuery();

            oComando.Parameters.clear();
            oComando.setCommandText(SQLCotacoes.Salvar());

            oComando.Parameters.add(":CODUSUARIO", DataType.NUMBER, App.getUsuario().getId());
            oComando.Parameters.add(":NUMPED", DataType.NUMBER, pCotacao.getNumPedido());
            oComando.Parameters.add(":DATA", DataType.DATETIME, pCotacao.getData());
            oComando.Parameters.add(":CODCLI", DataType.NUMBER, pCotacao.getCodigoCliente());
            oComando.Parameters.add(":STATUS", DataType.NUMBER, 0);
            oComando.Parameters.add(":DADOSCOTACAO", DataType.STRING, "X");

            oComando.ExecuteNonQuery();

            DBManager().GetConnection().execSQL("UPDATE mxscotacao SET dadoscotacao = ? WHERE NUMPED = ?", new Object[]{objecto, pCotacao.getNumPedido()});

            this.DBManager().TransactionCommit();
        } catch (Exception ex) {
            this.DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

	/**
	 * Lista orçamentos
	 * 
	 * @param pfiltro
	 *            - Filtro
	 * @return - Lista de {@link Pedido}.
	 */
	public List<Pedido> ListarOrcamentos(PedidoFilter pfiltro) {
		// Lists budgets with the SQLOrcamentos.Listar template. Unlike the order listing, the
		// name, CNPJ and branch are written in as quoted literals with their single quotes
		// doubled. The row limit goes to its own {LIMITE} marker, with no offset.
		List<Pedido> list = new java.util.ArrayList<>();
		String query = SQLOrcamentos.Listar();
		StringBuilder filtros = new StringBuilder();
		StringBuilder limites = new StringBuilder(" ");

		DataCommand command = DBManager().GetCommand();

		// informa data inicio e data fim da pesquisa ou informa um intervalo amplo para pegar todos os registro no tempo.
		if (pfiltro.isPesquisaDataFaturamento()) {
			Calendar cal = Calendar.getInstance();
			cal.set(1970, 0, 1);

			Date datainicioap = cal.getTime();

			cal.set(2099, 12 - 1, 31);
			Date datafimap = cal.getTime();

			command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, datainicioap);
			command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, datafimap);

			filtros.append(" AND  mxsorcamento.dtentrega between :pdatainicio_fat AND :pdatafim_fat ");
			command.Parameters.add(":pdatainicio_fat", DataParameter.DataType.DATETIME, pfiltro.getDataInicio());
			command.Parameters.add(":pdatafim_fat", DataParameter.DataType.DATETIME, pfiltro.getDataFim());

		} else {
			command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, pfiltro.getDataInicio());
			command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, pfiltro.getDataFim());
		}

		if (pfiltro.getCodigoCliente() != null) {
			filtros.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
			command.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, pfiltro.getCodigoCliente());
		}

		if (pfiltro.getNomeCliente() != null) {
			filtros.append("AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%" + pfiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%' OR UPPER(MXSCLIENT.FANTASIA) LIKE '%" + pfiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%')");
		}

		if (pfiltro.getCnpjCliente() != null) {
			filtros.append(String.format(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE('%s', '-',''), '/',''),'.','') ", pfiltro.getCnpjCliente().replace("'", "''")));
		}

		// Status 3 means all statuses; the filter's status is unboxed here, so it must be set.
		if (pfiltro.getStatusPedido() != 3) {
			filtros.append(" AND MXSORCAMENTO.STATUS = :STATUS ");
			command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, pfiltro.getStatusPedido());
		}

		// Unless used budgets are asked for, only budgets not yet turned into an ERP order
		// (NUMPED_ERP null) are listed.
		if (!pfiltro.isMostrarOrcamentosUtilizados()) {
			filtros.append(" AND MXSORCAMENTO.NUMPED_ERP is null ");
		}

		if (pfiltro.getCodigoFilial() != null && !pfiltro.getCodigoFilial().equals("0")) {
			filtros.append(String.format(" AND MXSORCAMENTO.CODFILIAL = '%s'", pfiltro.getCodigoFilial().replace("'", "''")));
		}
		//Filtro de limite de resultados
		if (pfiltro.getNumRows() != null && pfiltro.getNumRows() != -1) {
			limites.append(String.format(" LIMIT %d", pfiltro.getNumRows()));
		}
		//filtro de ordenação crescente ou decrescente
		boolean isOrdenacaoData = pfiltro.getTpOrdenacao() == null || pfiltro.getTpOrdenacao().intValue() == selratia.android.BLL.Pedidos.TPORDENACAO_DATA;
		String ordenacao = pfiltro.isDecrescente() ? "DESC" : "ASC";
		// ordenação para pegar o periodo
		if (pfiltro.getNumRows() != null) {
			if (isOrdenacaoData)
				filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", cliente ASC, mxsorcamento.numorca DESC");
			else
				filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao + ", cliente ASC");

		} else {
			if (isOrdenacaoData)
				filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", mxsorcamento.numorca DESC");
			else
				filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao);
		}

		// String.replace accepts the StringBuilder as a CharSequence, so limites needs no
		// toString.
		String commandText = query.replace("{LIMITE}", limites).replace("{ADITIONALPARAM}", filtros.toString());
		command.setCommandText(commandText);

		DataReader dr = DBManager().getDbReader(command);

		while (dr.Read()) {
			Pedido pedido = new Pedido();
			pedido.setData(dr.getDate("DATA"));
			try {
				// Same fallback to the current time for a DTENTREGA value that cannot be read.
				pedido.setDataPrevisaoFaturamento(dr.getDateOrNull("DTENTREGA"));
			} catch (Exception e) {
				pedido.setDataPrevisaoFaturamento(Calendar.getInstance().getTime());
			}
			pedido.setNumPedido(dr.getLong("NUMORCA"));
			pedido.setNumPedidoERP(dr.getLong("NUMORCA_ERP"));
			pedido.setBroker(dr.getString("BROKER").equals("S"));

			Cliente cliente = new Cliente();
			cliente.setCodigo(dr.getInt("CODCLI"));
			cliente.setNome(dr.getString("CLIENTE"));
			pedido.setCliente(cliente);

			TipoVenda tipoVenda = new TipoVenda();
			tipoVenda.setCodigo(dr.getInt("CONDVENDA"));
			pedido.setTipoVenda(tipoVenda);
			PosicaoPedido posicao = new PosicaoPedido();
			posicao.setValor(PosicaoPedidoEnum.MapIntToEnum(dr.getInt("POSICAO")));
			pedido.setPosicao(posicao);

			StatusEnvio statusEnvio = new StatusEnvio();
			statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(dr.getInt("STATUS")));
			pedido.setStatus(statusEnvio);
			pedido.setTotalReducoesSuframaPisCofins(dr.getDouble("totalreducoessuframapiscofins"));
			Critica critica = new Critica();
			critica.setTipo(Critica.TipoCritica.MapIntToEnum(dr.getInt("TIPOCRITICA")));
			pedido.setUltimaCritica(critica);
			pedido.setNumCarregamento(dr.getIntOrNull("NUMCAR"));
			pedido.setNumNotaFiscal(dr.getLongOrNull("NUMNOTA"));
			pedido.setQtdeItens(dr.getInt("QTITENS"));

			PlanoPagamento planoPagamento = new PlanoPagamento();
			planoPagamento.setCodigo(dr.getInt("CODPLPAG"));
			planoPagamento.setDescricao(dr.getString("PLPAG"));
			pedido.setPlanoPagamento(planoPagamento);
			Cobranca cobranca = new Cobranca();
			cobranca.setCodigo(dr.getString("CODCOB"));
			cobranca.setDescricao(dr.getString("CODCOB"));
			pedido.setCobranca(cobranca);
			pedido.setValorTotal(dr.getDouble("VLTOTAL"));
			pedido.setValorTabela(dr.getDouble("VLTABELA"));
			pedido.setPesoBruto(dr.getDouble("PESOBRUTO"));
			pedido.setOrcamento(new OrcamentoPedido());
			// A budget counts as imported when its NUMPED column is not null.
			pedido.getOrcamento().setImportado(dr.getIntOrNull("NUMPED") != null);
			pedido.getOrcamento().setValidade(dr.getDate("VALIDADE"));
			pedido.getOrcamento().setNumPedido(dr.getLongOrNull("NUMPED_ERP"));
			list.add(pedido);
		}
		dr.close();
		return list;
	}

    /**
     * Returns a flat list with two strings per row, the total value then the number of quotes. For
     * example, one row gives [vltotal, quantidade], and two rows give four entries in that order.
     */
    public List<String> ListarTotalOrcamentos(PedidoFilter pedidofiltro) {
        List<String> list = new java.util.ArrayList<>();
        String query = SQLOrcamentos.ListarTotalOrcamento();

        StringBuilder filtros = new StringBuilder();
        StringBuilder limites = new StringBuilder(" ");

        DataCommand command = DBManager().GetCommand();

        // Same filters and markers as ListarOrcamentos, so the listing and its totals agree on
        // which budgets are counted.
        if (pedidofiltro.isPesquisaDataFaturamento()) {
            Calendar cal = Calendar.getInstance();
            cal.set(1970, 0, 1);

            Date datainicioap = cal.getTime();

            cal.set(2099, 12 - 1, 31);
            Date datafimap = cal.getTime();

            command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, datainicioap);
            command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, datafimap);

            filtros.append(" AND  mxsorcamento.dtentrega between :pdatainicio_fat AND :pdatafim_fat ");
            command.Parameters.add(":pdatainicio_fat", DataParameter.DataType.DATETIME, pedidofiltro.getDataInicio());
            command.Parameters.add(":pdatafim_fat", DataParameter.DataType.DATETIME, pedidofiltro.getDataFim());

        } else {
            command.Parameters.add(":pdatainicio", DataParameter.DataType.DATETIME, pedidofiltro.getDataInicio());
            command.Parameters.add(":pdatafim", DataParameter.DataType.DATETIME, pedidofiltro.getDataFim());
        }

        // Cláusulas WHERE e ORDER BY são criadas de acordo com o preenchimento do objeto de filtro
        if (pedidofiltro.getCodigoCliente() != null) {
            filtros.append(" AND MXSCLIENT.CODCLI = :CODCLI ");
            command.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, pedidofiltro.getCodigoCliente());
        }

        if (pedidofiltro.getNomeCliente() != null) {
            filtros.append("AND (UPPER(MXSCLIENT.CLIENTE) LIKE '%" + pedidofiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%' OR UPPER(MXSCLIENT.FANTASIA) LIKE '%" + pedidofiltro.getNomeCliente().toUpperCase().replace("'", "''") + "%')");
        }

        if (pedidofiltro.getCnpjCliente() != null) {
            filtros.append(String.format(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE('%s', '-',''), '/',''),'.','') ", pedidofiltro.getCnpjCliente().replace("'", "''")));
        }

        if (pedidofiltro.getStatusPedido() != 3) {
            filtros.append(" AND MXSORCAMENTO.STATUS = :STATUS ");
            command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, pedidofiltro.getStatusPedido());
        }

        if(!pedidofiltro.isMostrarOrcamentosUtilizados()){
            filtros.append(" AND MXSORCAMENTO.NUMPED_ERP is null ");
        }

        if (pedidofiltro.getCodigoFilial() != null && !pedidofiltro.getCodigoFilial().equals("0")) {
            filtros.append(String.format(" AND MXSORCAMENTO.CODFILIAL = '%s'", pedidofiltro.getCodigoFilial().replace("'", "''")));
        }

        // Um limite de linhas pode ser especificado
        if (pedidofiltro.getNumRows() != null && pedidofiltro.getNumRows() != -1) {
            limites.append(String.format(" LIMIT %d", pedidofiltro.getNumRows()));
        }

        boolean isOrdenacaoData = pedidofiltro.getTpOrdenacao() == null || pedidofiltro.getTpOrdenacao().intValue() == selratia.android.BLL.Pedidos.TPORDENACAO_DATA;
        String ordenacao = pedidofiltro.isDecrescente() ? "DESC" : "ASC";

        if (pedidofiltro.getNumRows() != null) {
            if (isOrdenacaoData) {
                filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", cliente ASC, mxsorcamento.numorca DESC");
            } else {
                filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao + ", cliente ASC");
            }
        } else {
            if (isOrdenacaoData) {
                filtros.append(" ORDER BY date(mxsorcamento.data) " + ordenacao + ", mxsorcamento.numorca DESC");
            } else {
                filtros.append(" ORDER BY mxsorcamento.numorca " + ordenacao);
            }
        }

        // Substitui parâmetros de limite e filtros dinâmicos na consulta padrão com os do respectivo objeto de filtro gerado acima
        String commandText = query.replace("{LIMITE}", limites).replace("{ADITIONALPARAM}", filtros.toString());
        command.setCommandText(commandText);
        DataReader dr = DBManager().getDbReader(command);

        while (dr.Read()) {
            String vltotal = new String();
            String vltabela = new String();
            vltotal = String.valueOf(dr.getDouble(0));
            // Column 1 is read as an integer, which is the count described in the method comment.
            vltabela = String.valueOf(dr.getInt(1));
            list.add(vltotal);
            list.add(vltabela);
        }
        dr.close();
        return list;
    }

	/**
	 * Deletes by NUMORCA even though the marker is named :NUMPED; rows in other tables are not
	 * touched.
	 */
	public void ExcluirOrcamento(long numorca) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numorca);
        command.setCommandText("DELETE FROM MXSORCAMENTO WHERE NUMORCA = :NUMPED");
        command.ExecuteNonQuery();
    }

    /**
     * Sets the raw status code of one budget.
     */
    public void AtualizarStatusOrcamento(long numorca, int status){
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("UPDATE MXSORCAMENTO SET STATUS = :STATUS WHERE NUMORCA = :NUMORCA");
        command.Parameters.add(":NUMORCA", DataParameter.DataType.NUMBER, numorca);
        command.Parameters.add(":STATUS", DataParameter.DataType.NUMBER, status);
        command.ExecuteNonQuery();
    }

    /**
     * Enum overload that also stores the ERP budget number and the position through
     * SQLOrcamentos.AtualizarStatus.
     */
    public void AtualizarStatusOrcamento(long numorca, long numorcaerp, StatusEnvioEnum status, PosicaoPedidoEnum posicaoPedido) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLOrcamentos.AtualizarStatus());
        command.Parameters.add(":numorca", DataParameter.DataType.NUMBER, numorca);
        command.Parameters.add(":numorca_erp", DataParameter.DataType.NUMBER, numorcaerp);
        command.Parameters.add(":status", DataParameter.DataType.NUMBER, status.getCodigo());
        command.Parameters.add(":posicao", DataParameter.DataType.NUMBER, posicaoPedido.getCodigo());
        command.ExecuteNonQuery();
    }

    /**
     * Loads a budget from its blob, returning null when there is none and throwing
     * BLLGeneralException when it cannot be decoded. The number, status and position in the table
     * then override what the blob held, and the imported flag follows whether NUMPED is set. The
     * blob's orcamento must be present.
     */
    public Pedido CarregarOrcamento(long numOrcamento) throws BLLGeneralException {
        DataCommand command = DBManager().GetCommand();
        //acessa tabela de orcamentos
        command.setCommandText(SQLOrcamentos.Carregar());
        command.Parameters.add(":NUMORCA", DataParameter.DataType.NUMBER, numOrcamento);
        byte[] data = command.ExecuteScalarByteArray();
        //caso nao haja orcamento, retorna nulo
        if (data == null) {
            return null;
        }
        Pedido pedido;
        try {
            //armazena dados em um objeto
            pedido = JSONSerializationManager.DeserializeAndUnGZipObject(data, Pedido.class);
        } catch (IOException e) {
            throw new BLLGeneralException("Erro ao recuperar orçamento", e);
        }

        // The same command and its :NUMORCA binding serve this second query.
        command.setCommandText("SELECT NUMPED, STATUS, POSICAO FROM MXSORCAMENTO WHERE NUMORCA = :NUMORCA");
        DataReader dr = DBManager().getDbReader(command);
        while (dr.Read()) {
            pedido.getOrcamento().setNumPedido(dr.getLongOrNull("NUMPED"));
            pedido.getOrcamento().setImportado(pedido.getOrcamento().getNumPedido() != null);
            PosicaoPedido posicao = new PosicaoPedido();
            posicao.setValor(PosicaoPedidoEnum.MapIntToEnum(dr.getInt("POSICAO")));
            pedido.setPosicao(posicao);
            StatusEnvio statusEnvio = new StatusEnvio();
            statusEnvio.setValor(StatusEnvioEnum.MapIntToEnum(dr.getInt("STATUS")));
            pedido.setStatus(statusEnvio);
        }
        dr.close();
        return pedido;
    }

    //TODO validar onde é usado isTipoVendaRemessaFutura
    public int ObterQuantidadePedidosPendentes(boolean isTipoVendaRemessaFutura) {
        // With the future-delivery flag, status 1 is counted as well as 0 (STATUS < 2); without it
        // only status 0 counts (STATUS < 1).
        int finalStatus = isTipoVendaRemessaFutura ? 2 : 1;
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT COUNT(*) FROM MXSPEDIDO WHERE STATUS < :PSTATUS");
        command.Parameters.add("PSTATUS", DataParameter.DataType.NUMBER, finalStatus);
        return command.ExecuteScalarInteger();
    }


    /**
     * Returns a new Pedido carrying only diasentrega for the client from App.getCliente(); with no
     * row it keeps the Pedido default.
     */
    public Pedido ObterPrevisaoDeFaturamento() {
        Pedido pedido = new Pedido();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarDiasEnt());
        Integer ParametroCodCli = App.getCliente().getCodigo();
        command.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, ParametroCodCli);
        DataReader dr = DBManager().getDbReader(command);

        if (dr.Read()) {
            int diaspraentrega = dr.getInt("DIASENTREGA");
			pedido.setDiasentrega(diaspraentrega);
        }
        dr.close();
        return pedido;
    }

	//TODO validar onde é usado isTipoVendaRemessaFutura
	public int ObterQuantidadeOrcamentosPendentes(boolean isTipoVendaRemessaFutura) {
		// Same status rule as the order count, applied to budgets.
		int finalStatus = isTipoVendaRemessaFutura ? 2 : 1;
		DataCommand command = DBManager().GetCommand();
		command.setCommandText("SELECT COUNT(*) FROM MXSORCAMENTO WHERE STATUS < :PSTATUS");
		command.Parameters.add("PSTATUS", DataParameter.DataType.NUMBER, finalStatus);
		return command.ExecuteScalarInteger();
	}

    /**
     * Loads an order's items from ERP history; rows described as DESCONHECIDO are left out unless
     * CARREGAR_ITENS_HISTORICOPEDI is on.
     */
    public  ArrayList<ProdutoBase> carregarItensPedidoDoHistorico(long numPedido) {

        ArrayList<ProdutoBase> listaProdutos = new ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.ListarProdutosDoHistorico().replace("{DESCRICAO}",  selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGAR_ITENS_HISTORICOPEDI", false) ? "" : "AND DESCRICAO <> 'DESCONHECIDO' "));
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {

            ProdutoBase produtoPedido = new ProdutoBase();


            produtoPedido.setCodigo(reader.getInt("CODPROD"));
            produtoPedido.setDescricao(reader.getString("DESCRICAO"));
            produtoPedido.setEmbalagem(reader.getString("EMBALAGEM"));
            produtoPedido.setSequencia(reader.getInt("NUMSEQ"));

            produtoPedido.setQuantidade(reader.getDouble("QT"));
            produtoPedido.setPrecoVenda(reader.getDouble("PVENDA"));
            produtoPedido.setEstoqueDisponivel(reader.getDouble("ESTOQUEDISP"));
            produtoPedido.setQtDevolvida(reader.getDouble("QT_DEVOLVIDA"));

            produtoPedido.setPrecoTabela(reader.getDouble("PTABELA"));
            produtoPedido.setUnidade(reader.getString("UNIDADE"));
            produtoPedido.setCodigoBarras(reader.getLong("CODAUXILIAR"));

            // The discount is derived as a fraction of the table price, not a percent, and only
            // when both prices are positive and differ: table 10.0 and sale 8.0 give 0.2.
            if (produtoPedido.getPrecoTabela() != produtoPedido.getPrecoVenda() && produtoPedido.getPrecoVenda() > 0 && produtoPedido.getPrecoTabela() > 0) {
                produtoPedido.setPercDesconto((produtoPedido.getPrecoTabela() - produtoPedido.getPrecoVenda()) / produtoPedido.getPrecoTabela());
            }

            listaProdutos.add(produtoPedido);
        }
        reader.close();

        return listaProdutos;
    }

    /**
     * Builds an order header from ERP history. For a complementary order, the lookup also requires
     * the current client; :codcli is always bound, with 0 when the condition is not in the SQL.
     */
    public Pedido CarregarPedidoHistorico(long numPedido) {

        String sql;

        if (App.getPedido() != null) {

            if (App.getPedido().isPedidoComplementar()) {

                sql = SQLPedidos.CarregarDoHistorico().replace("{VALIDA_CLIENTE}", "and mxshistoricopedc.codcli = :codcli");

            } else {

                sql = SQLPedidos.CarregarDoHistorico().replace("{VALIDA_CLIENTE}", "");

            }

        } else {

            sql = SQLPedidos.CarregarDoHistorico().replace("{VALIDA_CLIENTE}", "");

        }

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, (App.getPedido() != null && App.getPedido().isPedidoComplementar()) ? App.getPedido().getCliente().getCodigo() : 0);

        DataReader reader = DBManager().getDbReader(command);

        Pedido pedido = null;

        if (reader.Read()) {

            pedido = new Pedido();
            pedido.setData(reader.getDate("DATA"));
            pedido.setDataPrevisaoFaturamento(reader.getDateOrNull("DTFAT"));
            pedido.setNumPedido(reader.getLong("NUMPED"));
            // The history number fills the local, ERP and display numbers alike.
            pedido.setNumPedidoERP(reader.getLong("NUMPED"));
            pedido.setNumPedidoWinthor(reader.getLong("NUMPED"));
            pedido.setCodUsuario(reader.getInt("CODUSUR"));
            pedido.setBroker(reader.getString("BROKER").equals("S"));
            pedido.setDtEntrega(reader.getDateOrNull("dtentrega"));
            pedido.setDigitador(reader.getStringOrNull("emitente"));
            pedido.setCodDigitador(reader.getInt("codemitente"));

                Cliente cliente = new Cliente();
                cliente.setCodigo(reader.getInt("CODCLI"));
                cliente.setNome(reader.getString("CLIENTE"));
                pedido.setCliente(cliente);
                // A complementary order keeps the current order's full client instead of the
                // code-and-name client read here.
                if (App.getPedido() != null && App.getPedido().isPedidoComplementar() && App.getPedido().getCliente() != null) {
                    pedido.setCliente(App.getPedido().getCliente());
                }

            TipoVenda venda = new TipoVenda();
            venda.setCodigo(reader.getInt("CONDVENDA"));
            pedido.setTipoVenda(venda);

            Filial filial = new Filial();
            filial.setCodigo(reader.getString("CODFILIAL"));
            pedido.setFilial(filial);

            PosicaoPedido posicao = new PosicaoPedido();
            posicao.setValor(PosicaoPedidoEnum.MapCharToEnum(reader.getString("POSICAO").charAt(0)));
            pedido.setPosicao(posicao);

            pedido.setObservacao(reader.getStringOrNull("OBS"));
            pedido.setObservacaoEntrega(reader.getStringOrNull("OBSENTREGA"));
            pedido.setNumCarregamento(reader.getIntOrNull("NUMCAR"));
            pedido.setNumNotaFiscal(reader.getLongOrNull("NUMNOTA"));

            PlanoPagamento planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("PLPAG"));
            pedido.setPlanoPagamento(planoPagamento);

            Cobranca cobranca = new Cobranca();
            cobranca.setCodigo(reader.getString("CODCOB"));
            cobranca.setDescricao(reader.getString("CODCOB"));
            pedido.setCobranca(cobranca);

            pedido.setValorTotal(reader.getDouble("VLTOTAL"));
            pedido.setValorTabela(reader.getDouble("VLTABELA"));
            pedido.setValorAtendidoHistorico(reader.getDouble("VLATEND"));
            pedido.setMotorista(reader.getString("MOTORISTA"));
            pedido.setContatoMotorista(reader.getString("MOTORISTACONTATO"));

            Transportadora transportadora = new Transportadora();
            transportadora.setNome(reader.getStringOrNull("TRANSPORTADORA"));
            pedido.setTransportadoraDespacho(transportadora);

        }

        reader.close();

        return pedido;
    }

    /**
     * Lists items cut from an ERP order, with the cut quantity stored as the item quantity.
     */
    public List<Produto> CarregarCortesPedido(long numPedido) {

        List<Produto> listaProdutos = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarCortes());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {

            Produto produtoPedido = new Produto();
            produtoPedido.setCodigo(reader.getInt("CODPROD"));
            produtoPedido.setDescricao(reader.getString("DESCRICAO"));
            produtoPedido.setQuantidade(reader.getDouble("QTCORTADA"));

            listaProdutos.add(produtoPedido);
        }

        reader.close();

        return listaProdutos;
    }

    /**
     * Lists items with shortages, with the ordered quantity as the quantity and the missing amount
     * in quantidadeFalta.
     */
    public List<Produto> CarregarFaltasPedido(long numPedido) {

        List<Produto> listaProdutos = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarFaltas());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {

            Produto produtoPedido = new Produto();
            produtoPedido.setCodigo(reader.getInt("CODPROD"));
            produtoPedido.setDescricao(reader.getString("DESCRICAO"));
            produtoPedido.setQuantidade(reader.getDouble("QTPEDIDA"));
            produtoPedido.setQuantidadeFalta(reader.getDouble("QTFALTA"));

            listaProdutos.add(produtoPedido);
        }

        reader.close();

        return listaProdutos;
    }

    /**
     * Reads the ERP movement record of an order, then resolves employee names. usarNumPedRca
     * picks, through {ADITIONALPARAM}, which history column the order number is matched against:
     * NUMPEDRCA or NUMPED. Returns null when no record exists.
     */
    public Movimentacao CarregarMovimentacao(long numPedido, boolean usarNumPedRca) {

        StringBuilder sbIntegradora = new StringBuilder();

        Boolean USAR_INTEGRADORA_PADRAO = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
        String CODUSUR_UTILIZAM_INTEGRADORA = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();

        String codigoUsuario = String.valueOf(App.getUsuario().getId());
        DataCommand command = DBManager().GetCommand();

        String sql = SQLPedidos.CarregarMovimentacao();

        command.setCommandText(SQLPedidos.CarregarMovimentacao());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        // Coluna usada para localizar o pedido na consulta
        if (usarNumPedRca) {
            sbIntegradora.append(String.format("NUMPEDRCA"));
        } else {
            sbIntegradora.append(String.format("NUMPED"));
        }

        // The text set just before is replaced here by the version with the column name filled in.
        command.setCommandText(sql.replace("{ADITIONALPARAM}",sbIntegradora.toString()));

        DataReader reader = DBManager().getDbReader(command);

        Movimentacao movimentacao = null;

        if (reader.Read()) {

            movimentacao = new Movimentacao();
            movimentacao.setCodFuncCancelamento(reader.getIntOrNull("CODFUNCCANC"));
            movimentacao.setCodFuncConf(reader.getIntOrNull("CODFUNCCONF"));
            movimentacao.setCodFuncEmissaoMapaSep(reader.getIntOrNull("CODFUNCEMISSAOMAPA"));
            movimentacao.setCodFuncFaturamento(reader.getIntOrNull("CODFUNCFAT"));
            movimentacao.setCodFuncLiberacao(reader.getIntOrNull("CODFUNCLIBERA"));
            movimentacao.setCodFuncSep(reader.getIntOrNull("CODFUNCSEP"));
            movimentacao.setDataCancelamento(reader.getDateOrNull("DATACANC"));
            movimentacao.setDataEmissaoMapaSep(reader.getDateOrNull("DTEMISSAOMAPA"));
            movimentacao.setDataFaturamento(reader.getDateOrNull("DTFAT"));
            movimentacao.setDataFinalConf(reader.getDateOrNull("DTFINALCHECKOUT"));
            movimentacao.setDataFinalSep(reader.getDateOrNull("DTFINALSEP"));
            movimentacao.setDataInicialConf(reader.getDateOrNull("DTINICIALCHECKOUT"));
            movimentacao.setDataInicialSep(reader.getDateOrNull("DTINICIALSEP"));
            movimentacao.setDataLiberacao(reader.getDateOrNull("DTLIBERA"));
            movimentacao.setHora(reader.getIntOrNull("hora"));
            movimentacao.setMinuto(reader.getIntOrNull("minuto"));
            movimentacao.setDtEntrega(reader.getDateOrNull("dtentrega"));

            // The billing date is combined with the separate hour and minute columns when they are
            // present: a date at midnight with horafat 14 and minutofat 5 becomes 14:05 that day.
            if (movimentacao.getDataFaturamento() != null) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(movimentacao.getDataFaturamento());

                Integer horafat = reader.getIntOrNull("horafat");
                Integer minutofat = reader.getIntOrNull("minutofat");

                if (minutofat != null)
                    calendar.set(Calendar.MINUTE, minutofat);
                if (horafat != null)
                    calendar.set(Calendar.HOUR_OF_DAY, horafat);

                movimentacao.setDataFaturamento(calendar.getTime());

            }

            movimentacao.setMotivo(reader.getStringOrNull("MOTIVO"));
        }

        reader.close();

        if (movimentacao != null) {

            // Codes that are present are collected into a comma list for {CODIGOS}, and absent
            // ones are named Desconhecido at once. With cancellation 10, conference null and
            // billing 20, the list is 10,20.
            command.setCommandText(SQLPedidos.CarregarNomesMovimentacao());

            // Matrículas dos funcionários, separadas por vírgula, para buscar os nomes
            String codigos = "";

            if (movimentacao.getCodFuncCancelamento() != null) {
                codigos += movimentacao.getCodFuncCancelamento();
            } else {
                movimentacao.setNomeFuncCancelamento("Desconhecido");
            }

            if (movimentacao.getCodFuncConf() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncConf());
            } else {
                movimentacao.setNomeFuncConf("Desconhecido");
            }

            if (movimentacao.getCodFuncEmissaoMapaSep() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncEmissaoMapaSep());
            } else {
                movimentacao.setNomeFuncEmissaoMapaSep("Desconhecido");
            }

            if (movimentacao.getCodFuncFaturamento() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncFaturamento());
            } else {
                movimentacao.setNomeFuncFaturamento("Desconhecido");
            }

            if (movimentacao.getCodFuncLiberacao() != null) {
                codigos += String.format("%s%s", codigos.equals("") ? "" : ",", movimentacao.getCodFuncLiberacao());
            } else {
                movimentacao.setNomeFuncLiberacao("Desconhecido");
            }

            if (movimentacao.getCodFuncSep() != null) {
                codigos += String.format("%s%s", !codigos.equals("") ? "," : "", movimentacao.getCodFuncSep());
            } else {
                movimentacao.setNomeFuncSep("Desconhecido");
            }

            // The name query runs only when at least one code was found. Every role whose code
            // matches a row gets the text code - name, so one employee can fill several roles.
            if (codigos.length() > 0) {
                command.setCommandText(command.getCommandText().replace("{CODIGOS}", codigos));
                reader = DBManager().getDbReader(command);

                while (reader.Read()) {

                    int codigo = reader.getInt("MATRICULA");
                    String nome = reader.getString("NOME");

                    if (movimentacao.getCodFuncCancelamento() != null && codigo == movimentacao.getCodFuncCancelamento()) {
                        movimentacao.setNomeFuncCancelamento(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncConf() != null && codigo == movimentacao.getCodFuncConf()) {
                        movimentacao.setNomeFuncConf(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncEmissaoMapaSep() != null && codigo == movimentacao.getCodFuncEmissaoMapaSep()) {
                        movimentacao.setNomeFuncEmissaoMapaSep(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncFaturamento() != null && codigo == movimentacao.getCodFuncFaturamento()) {
                        movimentacao.setNomeFuncFaturamento(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncLiberacao() != null && codigo == movimentacao.getCodFuncLiberacao()) {
                        movimentacao.setNomeFuncLiberacao(String.format("%s - %s", codigo, nome));
                    }

                    if (movimentacao.getCodFuncSep() != null && codigo == movimentacao.getCodFuncSep()) {
                        movimentacao.setNomeFuncSep(String.format("%s - %s", codigo, nome));
                    }
                }

                reader.close();
            }
        }

        return movimentacao;
    }

    /**
     * True when the cut query returns any row; it reuses the query of CarregarCortesPedido.
     */
    public boolean ExistemCortes(long numPedido) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarCortes());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        boolean existe = reader.Read();

        reader.close();

        return existe;
    }

    /**
     * Same test for shortages, using the CarregarFaltasPedido query.
     */
    public boolean ExistemFaltas(long numPedido) {

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPedidos.CarregarFaltas());
        command.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedido);

        DataReader reader = DBManager().getDbReader(command);

        boolean existe = reader.Read();

        reader.close();

        return existe;
    }

    /**
     * Writes the whole order, serialized without exclusions, to Pedido<number>.dat in the backup
     * folder. The folder is created if needed, and an earlier file with the same number is
     * overwritten. Nothing happens without external storage, and failures are only logged.
     */
    public void ExportarPedido(Pedido pedido) {

        if (ExternalStorage.isExternalStorageAvailable()) {

            try {

                File dest = new File(PASTA_BACKUP_PEDIDOS);
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                File file = new File(dest, "Pedido" + pedido.getNumPedido() + ".dat");

                FileOutputStream outputStream = new FileOutputStream(file);

                // The finally closes the stream even when writing fails.
                try {
                    outputStream.write(JSONSerializationManager.SerializeAndGZipObject(pedido, null));
                } finally {
                    outputStream.close();
                }

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de pedidos no dispositivo");
            }
        }
    }

    /**
     * Budget version of ExportarPedido, writing Orcamento<number>.dat to its own folder.
     */
    public void ExportarOrcamento(Pedido pedido) {

        if (ExternalStorage.isExternalStorageAvailable()) {

            try {

                File dest = new File(PASTA_BACKUP_ORCAMENTOS);
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                File file = new File(dest, "Orcamento" + pedido.getNumPedido() + ".dat");

                FileOutputStream outputStream = new FileOutputStream(file);

                outputStream.write(JSONSerializationManager.SerializeAndGZipObject(pedido, null));
                outputStream.close();

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de orcamento no dispositivo");
            }
        }
    }

    /**
     * Writes all criticisms to a single Criticas.dat file, replacing the previous file each time.
     */
    public void ExportarCriticas(List<Critica> criticas) {

        if (ExternalStorage.isExternalStorageAvailable()) {

            try {

                // The Criticas folder is a sibling of the orders folder, reached through its
                // parent.
                File dest = new File(new File(PASTA_BACKUP_PEDIDOS).getParentFile(), "Criticas");
                if (!dest.exists()) {
                    dest.mkdirs();
                }

                File file = new File(dest, "Criticas.dat");

                FileOutputStream outputStream = new FileOutputStream(file);

                outputStream.write(JSONSerializationManager.SerializeAndGZipObject(criticas, null));
                outputStream.close();

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de citicas no dispositivo");
            }
        }
    }

    /**
     * Reads back every regular file in the orders backup folder as a Pedido. Any exception ends
     * the import early and returns the orders read so far.
     */
    public List<Pedido> ImportarPedidos() {
        List<Pedido> lstPedido = new java.util.ArrayList<Pedido>();
        Pedido pedido = new Pedido();

        String pasta = PASTA_BACKUP_PEDIDOS;
        if (ExternalStorage.isExternalStorageAvailable()) {
            try {
                File diretorio = new File(pasta);
                File[] arquivos = diretorio.listFiles();
                java.util.ArrayList<String> arquivosInternos = new java.util.ArrayList<String>();
                String path = "";
                if (arquivos != null) {
                    for (int i = 0; i < arquivos.length; i++) {
                        File arquivo = arquivos[i];
                        if (arquivo.isFile()) {
                            arquivosInternos.add(arquivo.getName());
                        }
                    }
                }
                // Each path is rebuilt from the folder constant and the file name collected above.
                for (int i = 0; i < arquivosInternos.size(); i++) {
                    path = PASTA_BACKUP_PEDIDOS + "/" + arquivosInternos.get(i);
                    File arquivoTemp = new File(path);
                    if (arquivoTemp.exists()) {
                        FileInputStream streamBinaryFile = new FileInputStream(arquivoTemp);
                        int fileLength = (int) arquivoTemp.length();
                        byte[] encodedBytes = new byte[fileLength];
                        int cont = 0;
                        // read may return fewer bytes than requested, so the loop continues until
                        // the whole file is in the buffer; a 10 KB file may arrive as 8 KB and
                        // then 2 KB. A negative count means end of stream.
                        while (cont < fileLength) {
                            int lidos = streamBinaryFile.read(encodedBytes, cont, fileLength - cont);
                            if (lidos < 0)
                                break;
                            cont = cont + lidos;
                        }
                        streamBinaryFile.close();
                        pedido = JSONSerializationManager.DeserializeAndUnGZipObject(encodedBytes, Pedido.class);
                    }
                    lstPedido.add(pedido);
                }

            } catch (Exception ex) {
                Log.e("PESALES", "Erro ao carregar arquivo de pedidos do cartao de memoria");
            }
        }

        return lstPedido;
    }

    /**
     * Reads Criticas.dat back; returns an empty list when storage or the file is missing, or when
     * reading fails.
     */
    public List<Critica> ImportarCriticas() {
        java.util.ArrayList<Critica> lstCriticas = new java.util.ArrayList<Critica>();

        if (ExternalStorage.isExternalStorageAvailable()) {
            try {
                // The same location ExportarCriticas writes to.
                String path = new File(PASTA_BACKUP_PEDIDOS).getParent() + "/Criticas/Criticas.dat";
                File arquivoTemp = new File(path);
                if (arquivoTemp.exists()) {
                    FileInputStream streamBinaryFile = new FileInputStream(arquivoTemp);
                    int fileLength = (int) arquivoTemp.length();
                    byte[] encodedBytes = new byte[fileLength];
                    int cont = 0;
                    while (cont < fileLength) {
                        int lidos = streamBinaryFile.read(encodedBytes, cont, fileLength - cont);
                        if (lidos < 0)
                            break;
                        cont = cont + lidos;
                    }
                    streamBinaryFile.close();

                    // The TypeToken keeps the generic element type, which a plain class literal
                    // would lose to erasure, so the JSON array decodes into Critica objects.
                    lstCriticas = (java.util.ArrayList<Critica>) JSONSerializationManager.DeserializeAndUnGZipObject(encodedBytes, new TypeToken<java.util.ArrayList<Critica>>(){}.getType());
                }
            } catch (Exception ex) {
                Log.e("PESALES", "Erro ao carregar arquivo de pedidos do cartao de memoria");
            }
        }

        return lstCriticas;
    }

    /**
     * Counts regular files in the orders backup folder without checking their names or contents;
     * returns 0 without external storage.
     */
    public int obterQuantidadePedidosImportados() {
        List<String> arquivosInternos = new java.util.ArrayList<String>();
        String pasta = PASTA_BACKUP_PEDIDOS;

        if (ExternalStorage.isExternalStorageAvailable()) {
            File diretorio = new File(pasta);
            File[] arquivos = diretorio.listFiles();
            if (arquivos != null) {
                for (int i = 0; i < arquivos.length; i++) {
                    File arquivo = arquivos[i];
                    if (arquivo.isFile()) {
                        arquivosInternos.add(arquivo.getName());
                    }
                }
            }
        }
        return arquivosInternos.size();
    }

    /**
     * The branch's own setting wins, then the ERP setting, then N, and only S gives true. A branch
     * that is not found yields no row and false.
     */
    public boolean isFilialUtilizaVendaPorEmbalagem(String codFilial) {
        boolean ret = false;

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT IFNULL (IFNULL (mxsfilial.utilizavendaporembalagem,\tmxsconfigerp.utilizavendaporembalagem),\t'N') AS utilizavendaporembalagem from MXSFILIAL, MXSCONFIGERP WHERE MXSFILIAL.CODIGO = :codigo");
        cmd.Parameters.add(":codigo", DataParameter.DataType.STRING, codFilial);
        DataReader dr = DBManager().getDbReader(cmd);

        while (dr.Read()) {
            String retSql = dr.getStringOrNull(0);
            if (retSql != null) {
                ret = retSql.equals("S");
            }
        }
        dr.close();

        return ret;
    }

    /**
     * Checks whether the current time falls inside an allowed sending window for the order's
     * branch or for branch 99. Returns false only when MXSPERIMPPED has rows but none matches
     * today at this time; an empty table means no restriction.
     */
    public boolean validarHorarioEnvio(long numPed) {
        boolean validado = true;

        StringBuilder criteria = new StringBuilder();
        String dataAtual = "TIME('now','localtime')";
        criteria.append("SELECT COUNT(*), (SELECT COUNT(*) FROM MXSPERIMPPED) FROM MXSPERIMPPED WHERE ");
        // Calendar numbers the week from Sunday as 1 to Saturday as 7, and each case uses that
        // number to pick the day's flag and its start and end columns.
        int i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case 1: //domingo
                criteria.append(" DOMINGO = 'S' AND " + dataAtual + " BETWEEN TIME(DOMINGOHORAINICIAL) AND TIME(DOMINGOHORAFINAL)");
                break;
            case 2: //segunda
                criteria.append(" SEGUNDA = 'S' AND " + dataAtual + " BETWEEN TIME(SEGUNDAHORAINICIAL) AND TIME(SEGUNDAHORAFINAL)");
                break;
            case 3: //terca
                criteria.append(" TERCA = 'S' AND " + dataAtual + " BETWEEN TIME(TERCAHORAINICIAL) AND TIME(TERCAHORAFINAL)");
                break;
            case 4: //quarta
                criteria.append(" QUARTA = 'S' AND " + dataAtual + " BETWEEN TIME(QUARTAHORAINICIAL) AND TIME(QUARTAHORAFINAL)");
                break;
            case 5: //quinta
                criteria.append(" QUINTA = 'S' AND " + dataAtual + " BETWEEN TIME(QUINTAHORAINICIAL) AND TIME(QUINTAHORAFINAL)");
                break;
            case 6: //sexta
                criteria.append(" SEXTA = 'S' AND " + dataAtual + " BETWEEN TIME(SEXTAHORAINICIAL) AND TIME(SEXTAHORAFINAL)");
                break;
            case 7: //sabado
                criteria.append(" SABADO = 'S' AND " + dataAtual + " BETWEEN TIME(SABADOHORAINICIAL) AND TIME(SABADOHORAFINAL)");
                break;
        }
        criteria.append(" AND CODFILIAL IN ((SELECT CODFILIAL FROM MXSPEDIDO WHERE NUMPED = :numped), '99')");
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(criteria.toString());
        cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        DataReader dr = DBManager().getDbReader(cmd);
        // Column 0 counts the matching windows and column 1 all rows of the table: 3 rows with
        // none matching gives false, and 0 rows gives true.
        if (dr.Read()) {
            int count = dr.getInt(0);
            int validarHorarios = dr.getInt(1);

            // nao tem horario para aquela data e horario
            if ((count <= 0) && (validarHorarios != 0)) {
                validado = false;
            }
        }
        dr.close();

        return validado;
    }

    /**
     * Recomputes the order totals from its item rows in SQL and copies them onto the object;
     * abaterImpostos and calcularPVendaReducoes reach the query as S or N. Without a result row
     * the object is left unchanged.
     */
    public void recarregarTotalizadoresPedido(Pedido pedido, boolean abaterImpostos, boolean calcularPVendaReducoes) {
        DataCommand cmd = DBManager().GetCommand();

        cmd.setCommandText(SQLPedidos.CarregarTotalizadoresPedido());
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
        cmd.Parameters.add("abaterimpostoscomissao", DataParameter.DataType.STRING, abaterImpostos ? "S" : "N");
        cmd.Parameters.add("calcularpvendareducoes", DataParameter.DataType.STRING, calcularPVendaReducoes ? "S" : "N");

        DataReader dr = DBManager().getDbReader(cmd);
        if (dr.Read()) {
            pedido.setCustoContabil(dr.getDouble("custocontabil"));
            pedido.setCustoFinanceiro(dr.getDouble("custofinanceiro"));
            pedido.setCustoReal(dr.getDouble("custoreal"));
            pedido.setCustoReposicao(dr.getDouble("custoreposicao"));
            pedido.setPesoBruto(dr.getDouble("pesobruto"));
            pedido.setPesoLiquido(dr.getDouble("pesoliquido"));
            pedido.setValorTabela(dr.getDouble("valortabela"));
            pedido.setValorTotal(dr.getDouble("valortotal"));
            pedido.setValorSemImpostos(dr.getDouble("precosemimpostos"));
            pedido.setValorBaseST(dr.getDouble("valorbasest"));
            pedido.setValorIPI(dr.getDouble("totalipi"));
            pedido.setValorST(dr.getDouble("totalst"));
            pedido.setValorComissao(dr.getDouble("valorcomissao"));
            pedido.setQtdeItens(dr.getInt("quantidadeitens"));
            pedido.setQtdeVolumes(dr.getDouble("quantidadevolumes"));
            pedido.setValorSaldoCC(dr.getDouble("totalccpedido"));
            pedido.setValorSaldoCCCredito(dr.getDouble("saldocccredito"));
            pedido.setValorSaldoCCDebito(dr.getDouble("saldoccdebito"));
            pedido.setVolume(dr.getDouble("totalvolume"));
            pedido.setTotalReducoesSuframaPisCofins(dr.getDouble("totalreducoesdescontobase"));
            pedido.setTotalReducoesSuframaPisCofinsEntrada(dr.getDouble("totalreducoesbase"));
            pedido.setValorTotalBonificado(dr.getDouble("valortotalbonificacao"));
            pedido.setValorFECP(dr.getDouble("totalfecp"));
            pedido.setValorTotalUltimaCompra(dr.getDouble("vlultcompra"));
        }
        dr.close();
    }


    /**
     * Returns the next item sequence for the order, as computed by
     * SQLPedidos.ObterProximaSequenciaPedido.
     */
    public int obterProximaSequenciaPedido(long numPed) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPed);
        cmd.setCommandText(SQLPedidos.ObterProximaSequenciaPedido());

        return cmd.ExecuteScalarInteger();
    }

    /**
     * True when the order has at least one item counted by the unregistered-products query.
     */
    public boolean verificaExistenciProdutoSemCadastro(long numPed) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPed);
        cmd.setCommandText(SQLPedidos.VerificaExistenciaProdutosSemCadastro());

        return cmd.ExecuteScalarInteger() > 0;
    }

    /**
     * True when the closed-box check yields null or 0.
     */
    public boolean validarCaixaFechadaProdutosPedido(long numPed) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        cmd.setCommandText(SQLPedidos.ValidarCaixaFechada());

        return (cmd.ExecuteScalarInteger() == null) || (cmd.ExecuteScalarInteger() == 0);
    }

    /**
     * True when the same product and barcode appear with more than one distinct exchange type,
     * meaning both exchange operations are present.
     */
    public boolean verificarExistenciaAmbasOperacoesTroca(Produto p) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT count(distinct tipooperacaotroca) FROM MXSITEMPEDIDO WHERE codigo = :codigo and codigobarras = :codigobarras");
        cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, p.getCodigo());
        cmd.Parameters.add(":codigobarras", DataParameter.DataType.NUMBER, p.getCodigoBarrasEmbalagem());

        return cmd.ExecuteScalarInteger() > 1;
    }

    /**
     * Lists item rows that share one product code, through SQLPedidos.ListarItensMesmoCodigo.
     */
    public List<ProdutoBase> obterListProdutosMesmoCodigo(int codigo) {
        List<ProdutoBase> lstProd = new java.util.ArrayList<ProdutoBase>();

        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText(SQLPedidos.ListarItensMesmoCodigo());
        dataCommand.Parameters.add(":codigo", DataParameter.DataType.NUMBER, codigo);
        DataReader dataReader = this.DBManager().getDbReader(dataCommand);

        while (dataReader.Read()) {
            ProdutoBase produto = new ProdutoBase();
            produto.setCodigo(dataReader.getInt("codigo"));
            produto.setDescricao(dataReader.getString("descricao"));
            produto.setCodigoBarras(dataReader.getLong("codigobarras"));
            produto.setSequencia(dataReader.getInt("sequencia"));
            produto.setFatorEmbalagem(dataReader.getDouble("fatorembalagem"));
            produto.setEmbalagem(dataReader.getString("emb"));
            produto.setQuantidade(dataReader.getDouble("quantidade"));
            produto.setPrecoVenda(dataReader.getDouble("precovenda"));
            produto.setPrecoTabela(dataReader.getDouble("precotabela"));
            produto.setPercDesconto(dataReader.getDouble("perdesc"));
            produto.setCodigoCampanhaDesconto(dataReader.getInt("campanhadesconto"));
            produto.setPoliticaPrecoFixo(dataReader.getString("politicaprecofixo").equals("S") ? true : false);
            produto.setCustoFinanceiro(dataReader.getDouble("custofinanceiro"));
            produto.setCodigoDescontoSimulador(dataReader.getLong("coddescontosimulador"));
            produto.setCampanhaDescontoProgressivo("S".equals(dataReader.getString("campanhadescontoprogressivo")) ? true : false);
            lstProd.add(produto);
        }
        dataReader.close();
        return lstProd;
    }

    /**
     * Lists a client's future-delivery orders. The list is narrowed to one order number only when
     * that number is positive, and to a date range only when both ends are given; the extra
     * conditions replace {ADITIONALCONDITION}.
     */
    public List<Pedido> listarPedidosEntregaFutura(Cliente cliente, long numPedEst, Date dtInicio, Date dtFim) {
        List<Pedido> pedidos = new java.util.ArrayList<Pedido>();
        Pedido pedido;
        String aditionalCondition = new String();
        String sql = new String();

        DataCommand dataCommand = this.DBManager().GetCommand();
        sql = SQLPedidos.ListarPedidosEntregaFuturaDisponiveis();

        if (numPedEst > 0) {
            aditionalCondition += "\n and numped = :numped";
            dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPedEst);
        }

        if (dtInicio != null && dtFim != null) {
            aditionalCondition = aditionalCondition + "\n and data between :datainicio and :datafim";
            dataCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, dtInicio);
            dataCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, dtFim);
        }

        dataCommand.setCommandText(sql.replace("{ADITIONALCONDITION}", aditionalCondition));
        dataCommand.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());

        DataReader dateReader = this.DBManager().getDbReader(dataCommand);

        while (dateReader.Read()) {
            pedido = new Pedido();
            pedido.setCliente(new Cliente());
            pedido.setNumPedido(dateReader.getLong("numped"));
            pedido.setValorTotal(dateReader.getDouble("vltotal"));
            pedido.getCliente().setNome(dateReader.getStringOrNull("cliente"));
            pedido.setData(dateReader.getDate("data"));
            pedidos.add(pedido);
        }
        dateReader.close();

        return pedidos;
    }

    /**
     * True when the client has any row in mxsestfut.
     */
    public boolean verificarExistenciaPedidoEntregaFutura(Cliente cliente) {
        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText("SELECT count(1) FROM mxsestfut WHERE codcli = :codcli");
        dataCommand.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());

        return dataCommand.ExecuteScalarInteger() > 0;
    }

    /**
     * Adds each product's quantity to qtvendido in the future-delivery stock of the TV7 order: 10
     * sold plus 3 gives 13. Parameters are cleared after each product so the next one is bound
     * fresh on the same command.
     */
    public void removerEstoqueEntregaFutura(Pedido pedido) {
        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText("UPDATE mxsestfut set qtvendido = (qtvendido + :quantidade) where numped = :numped and codprod = :codprod");

        for (Produto produto : pedido.getProdutos()) {
            dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedidoTV7());
            dataCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
            dataCommand.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, produto.getQuantidade());
            dataCommand.ExecuteNonQuery();

            dataCommand.Parameters.clear();
        }
    }

    /**
     * Reverse of removerEstoqueEntregaFutura, subtracting each quantity from qtvendido: 13 minus 3
     * gives 10.
     */
    public void adicionarEstoqueEntregaFutura(Pedido pedido) {
        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.setCommandText("UPDATE mxsestfut set qtvendido = (qtvendido - :quantidade) where numped = :numped and codprod = :codprod");

        for (Produto produto : pedido.getProdutos()) {
            dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedidoTV7());
            dataCommand.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
            dataCommand.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, produto.getQuantidade());
            dataCommand.ExecuteNonQuery();

            dataCommand.Parameters.clear();
        }
    }

    /**
     * The list always starts with a NENHUM entry of code 0 and zero totals, followed by one entry
     * per supplier present in the order.
     */
    public List<FornecedorTotalizador> obterListaFornecedoresNoPedido(long numPed) {
        List<FornecedorTotalizador> listaFornecedor = new java.util.ArrayList<FornecedorTotalizador>();

        DataCommand dataCommand = this.DBManager().GetCommand();
        dataCommand.Parameters.add(":numped", DataParameter.DataType.NUMBER, numPed);
        dataCommand.setCommandText(SQLPedidos.CarregarFornecedoresIncluidosPedido());
        DataReader dataReader = this.DBManager().getDbReader(dataCommand);

        FornecedorTotalizador ft = new FornecedorTotalizador();
        ft.setCodigo(0);
        ft.setNome("NENHUM");
        ft.setVlTabela(0);
        ft.setVlTotal(0);
        ft.setQuantidadeItens(0);
        listaFornecedor.add(ft);


        while (dataReader.Read()) {
            ft = new FornecedorTotalizador();
            ft.setCodigo(dataReader.getInt("codfornec"));
            ft.setNome(dataReader.getString("fornecedor"));
            ft.setVlTabela(dataReader.getDouble("vltabela"));
            ft.setVlTotal(dataReader.getDouble("vlvenda"));
            ft.setQuantidadeItens(dataReader.getInt("quantidadeitens"));
            listaFornecedor.add(ft);
        }
        dataReader.close();

        return listaFornecedor;
    }

    /**
     * Lists the order's items that were inserted with the given discount campaign code.
     */
    public List<ProdutoBase> listarProdutosBaseInseridosPelaCampanha(Pedido pedido, int codigoCampanha)
    {
        List<ProdutoBase> list = new ArrayList<>();

        DataCommand dcItensPedido = DBManager().GetCommand();

        String sql = "SELECT * FROM mxsitempedido WHERE numped = :numped and campanhadesconto = :codigocampanha";

        dcItensPedido.setCommandText(sql);
        dcItensPedido.Parameters.add(":numped", DataType.NUMBER, pedido.getNumPedido());
        dcItensPedido.Parameters.add(":codigocampanha", DataType.NUMBER, codigoCampanha);

        DataReader dr = DBManager().getDbReader(dcItensPedido);

        while (dr.Read()) {
            ProdutoBase produtoBase = new ProdutoBase();
            produtoBase.setCodigo(dr.getInt("codigo"));
            produtoBase.setCodigoBarras(dr.getLong("codigobarras"));
            produtoBase.setFatorEmbalagem(dr.getDouble("fatorembalagem"));
            produtoBase.setSequencia(dr.getInt("sequencia"));
            produtoBase.setQuantidade(dr.getDouble("quantidade"));
            produtoBase.setPrecoVenda(dr.getDouble("precovenda"));
            produtoBase.setPrecoTabela(dr.getDouble("precotabela"));
            produtoBase.setPercDesconto(dr.getDouble("perdesc"));
            produtoBase.setCodigoCampanhaDesconto(dr.getInt("campanhadesconto"));
            produtoBase.setCampanhaDescontoProgressivo("S".equals(dr.getString("campanhadescontoprogressivo")));

            list.add(produtoBase);
        }

        dr.close();

        return list;
    }

    /**
     * True when at least one item of the order carries the campaign code.
     */
    public boolean verificarExistenciaCampanhaPedido(long numeroPedido, int codigoCampanha)
    {
        DataCommand cmdVerificarExistencia = DBManager().GetCommand();

        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("SELECT ");
        sbSQL.append(" count(1) ");
        sbSQL.append("FROM ");
        sbSQL.append(" MXSITEMPEDIDO where numped = :numpedido and campanhadesconto = :codigocampanha");

        cmdVerificarExistencia.Parameters.add(":numpedido", DataType.NUMBER, numeroPedido);
        cmdVerificarExistencia.Parameters.add(":codigocampanha", DataType.NUMBER, codigoCampanha);

        cmdVerificarExistencia.setCommandText(sbSQL.toString());

        return cmdVerificarExistencia.ExecuteScalarInteger() > 0;
    }

    /**
     * Returns the campaign codes that belong to one combo group, in query order.
     */
    public List<Integer> obterCampanhasDescontoTerceiroCombo(int codigoGrupoComboClic){

        List<Integer> list = new java.util.ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        StringBuilder sb = new StringBuilder();

        command.Parameters.add(":codgrupocomboclic", DataParameter.DataType.NUMBER, codigoGrupoComboClic);

        sb.append("SELECT codigocampanha as codigo from mxsgrupocomboclii where codgrupocomboclic = :codgrupocomboclic");

        command.setCommandText(sb.toString());

        DataReader dr = DBManager().getDbReader(command);

        while (dr.Read()){

            list.add(dr.getInt("codigo"));
        }

        dr.close();

        return list;
    }

    /**
     * Lists the order's items outside the given campaign. When the current order's branch sells by
     * packaging (FIL_UTILIZAVENDAPOREMBALAGEM), the match also requires the item's barcode to
     * equal the campaign's codauxiliar.
     */
    public java.util.ArrayList<ProdutoBase> listarProdutosBaseInseridosForaCampanha(long numPedido, int codigoCampanha)
    {
        java.util.ArrayList<ProdutoBase> listProdutoBaseRetorno = new ArrayList<>();

        DataCommand dataCommand = DBManager().GetCommand();

        String sql = SQLPedidos.ListarProdutosBaseInseridosForaCampanha();

        if (Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false))
            sql = sql.replace("{PARAMENTS_ITEM_PEDIDO}", "and ped.codigobarras = des.codauxiliar");
        else
            sql = sql.replace("{PARAMENTS_ITEM_PEDIDO}", "");

        dataCommand.setCommandText(sql);
        dataCommand.Parameters.add(":numped", DataType.NUMBER, numPedido);
        dataCommand.Parameters.add(":codigocampanha", DataType.NUMBER, codigoCampanha);

        DataReader dataReader = DBManager().getDbReader(dataCommand);

        while (dataReader.Read())
        {
            ProdutoBase produtoBase = new ProdutoBase();
            produtoBase.setCodigo(dataReader.getInt("codigo"));
            produtoBase.setDescricao(dataReader.getString("descricao"));
            produtoBase.setCodigoBarras(dataReader.getLong("codigobarras"));
            produtoBase.setFatorEmbalagem(dataReader.getDouble("fatorembalagem"));
            produtoBase.setSequencia(dataReader.getInt("sequencia"));
            produtoBase.setQuantidade(dataReader.getDouble("quantidade"));
            produtoBase.setPrecoVenda(dataReader.getDouble("precovenda"));
            produtoBase.setPrecoTabela(dataReader.getDouble("precotabela"));
            produtoBase.setCodigoCampanhaDesconto(dataReader.getInt("campanhadesconto"));
            produtoBase.setPoliticaPrecoFixo(dataReader.getString("politicaprecofixo").equals("S"));
            produtoBase.setCustoFinanceiro(dataReader.getDouble("custofinanceiro"));
            produtoBase.setCodigoDescontoSimulador(dataReader.getLong("coddescontosimulador"));

            produtoBase.setCampanhaDescontoProgressivo("S".equals(dataReader.getString("campanhadescontoprogressivo")));

            listProdutoBaseRetorno.add(produtoBase);
        }

        dataReader.close();

        return listProdutoBaseRetorno;
    }

    /**
     * Returns the numbers of pending local orders (status 0) as one comma-separated string: 12 and
     * 15 give 12,15, and no pending order gives an empty string.
     */
    public String listarPedidosPendentes()
    {
        DataCommand cmdListarPedidosPendentes = DBManager().GetCommand();

        cmdListarPedidosPendentes.setCommandText("SELECT NUMPED FROM MXSPEDIDO WHERE STATUS = 0");

        String numped = "";

        DataReader dr = DBManager().getDbReader(cmdListarPedidosPendentes);
        while (dr.Read())
        {
            numped += dr.getString("NUMPED") + ",";
        }
        dr.close();

        // Drops the trailing comma the loop leaves behind.
        if (numped.length() > 0)
            numped = numped.substring(0, numped.length() - 1);

        return numped;
    }

    /**
     * Lists the order's items with campaign and stock data from
     * SQLPedidos.ListarProdutosBaseCampanhasPedido, bound to the given branch.
     */
    public ArrayList<ProdutoBase> obterListaProdutoBaseCampanhas(long numero_pedido, String codigo_filial)
    {
        ArrayList<ProdutoBase> listaProdutoBase = new ArrayList<>();

        DataCommand dcItensPedido = DBManager().GetCommand();

        String sqlItensPedidos = SQLPedidos.ListarProdutosBaseCampanhasPedido();

        dcItensPedido.setCommandText(sqlItensPedidos);
        dcItensPedido.Parameters.add(":numped", DataType.NUMBER, numero_pedido);
        dcItensPedido.Parameters.add(":codfilial", DataType.STRING, codigo_filial);

        DataReader dr = DBManager().getDbReader(dcItensPedido);

        while (dr.Read())
        {

            ProdutoBase produtoBase = new ProdutoBase();
            produtoBase.setCodigo(dr.getInt("codigo"));
            produtoBase.setDescricao(dr.getString("descricao"));
            produtoBase.setCodigoBarras(dr.getLong("codigobarras"));
            produtoBase.setEmbalagem(dr.getString("emb"));
            produtoBase.setFatorEmbalagem(dr.getDouble("fatorembalagem"));
            produtoBase.setSequencia(dr.getInt("sequencia"));
            produtoBase.setQuantidade(dr.getDouble("quantidade"));
            produtoBase.setPrecoVenda(dr.getDouble("precovenda"));
            produtoBase.setPrecoTabela(dr.getDouble("precotabela"));
            produtoBase.setPercDesconto(dr.getDouble("perdesc"));
            produtoBase.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
            produtoBase.setEstoqueBloqueado(dr.getDouble("qtbloqueada"));
            produtoBase.setCodigoCampanhaDesconto(dr.getInt("campanhadesconto"));
            produtoBase.setPercDesconto(dr.getDouble("perdesc"));
            produtoBase.setReducaoSuframa(dr.getDouble("suframa"));
            produtoBase.setReducaoPis(dr.getDouble("pis"));
            produtoBase.setReducaoCofins(dr.getDouble("cofins"));
            produtoBase.setPbonific(dr.getDouble("pbonific"));
            produtoBase.setPoliticaPrecoFixo(dr.getString("politicaprecofixo").equals("S"));
            produtoBase.setCustoFinanceiro(dr.getDouble("custofinanceiro"));
            produtoBase.setCodigoDescontoSimulador(dr.getLong("coddescontosimulador"));
            produtoBase.setCampanhaDescontoProgressivo("S".equals(dr.getString("campanhadescontoprogressivo")));

            listaProdutoBase.add(produtoBase);
        }

        dr.close();

        return listaProdutoBase;
    }

    public int obterQuantidadeTotalPedidosBase()
    {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT COUNT(*) FROM MXSPEDIDO");

        return cmd.ExecuteScalarInteger();
    }

    public int obterQuantidadeTotalOrcamentosBase()
    {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("SELECT COUNT(*) FROM MXSORCAMENTO");

        return cmd.ExecuteScalarInteger();
    }

    /**
     * True when any pending order (status 0) is flagged as a credit card sale.
     */
    public Boolean existePedidosPendentesCartaoCredito()
    {
        DataCommand cmdPedidoPendente = DBManager().GetCommand();

        String query = "SELECT COUNT(*) FROM MXSPEDIDO WHERE STATUS = 0 AND VENDACARTAOCREDITO = 'S'";

        cmdPedidoPendente.setCommandText(query);

        Integer i = cmdPedidoPendente.ExecuteScalarInteger();

        return i > 0;
    }

    /**
     * Deletes order headers older than CATALOGO_PEDIDOS_DIAS_SYNC days (default 90); failures are
     * logged and not rethrown.
     */
    public void excluirPedsAntigos() {
        try
        {
            DataCommand cmdExcluirPedidos = DBManager().GetCommand();

            String sql = "DELETE FROM mxspedido " +
                    "WHERE date(mxspedido.data) < date('now', '-" + Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "CATALOGO_PEDIDOS_DIAS_SYNC", 90) + " days')";

            cmdExcluirPedidos.setCommandText(sql);
            cmdExcluirPedidos.ExecuteNonQuery();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage() != null ? e.getMessage() : "deletarPedidos");
        }
    }

    /**
     * Finds the margin range that applies to the order, trying the client, praça, region, branch
     * and then the general range, in that order. The first row of the combined result wins, and
     * null means no range applies at all.
     */
    public AutorizacaoLucratividade getAutorizacaoLucratividade(Pedido pedido)
    {
        DataCommand cmd = DBManager().GetCommand();

        AutorizacaoLucratividade autorizacaoLucratividade = null;

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ps, codigo, tipofaixa, prioridade, ininaogravarpeddisp, fimnaogravarpeddisp, ");
        sb.append("inientrarfluxoaprov, fimentrarfluxoaprov, inipedenverp, fimpedenverp FROM ");
        sb.append("(");
        // ps numbers each source from 1 to 5, and the outer ORDER BY ps puts the more specific
        // sources first; within a source, rows are sorted by prioridade.
        sb.append("   SELECT 1 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codcli AND tipofaixa = 'C' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 2 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codpraca AND tipofaixa = 'P' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 3 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codregiao AND tipofaixa = 'R' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 4 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE codigo = :codfilial AND tipofaixa = 'F' ORDER BY prioridade ASC) ");
        sb.append("   UNION ALL ");
        sb.append("   SELECT 5 as ps, * FROM (SELECT * FROM MXSFAIXAMARGEM WHERE tipofaixa = 'G' ORDER BY prioridade ASC) ");
        sb.append(") AS TAB ORDER BY ps ASC;");

        cmd.setCommandText(sb.toString());

        cmd.Parameters.add(":codcli", DataType.STRING, pedido.getCliente().getCodigo());
        cmd.Parameters.add(":codpraca", DataType.STRING, pedido.getCliente().getPraca().getCodigo());
        cmd.Parameters.add(":codregiao", DataType.STRING, pedido.getCliente().getPraca().getRegiao().getCodigo());
        cmd.Parameters.add(":codfilial", DataType.STRING, pedido.getFilial().getCodigo());

        DataReader dr = DBManager().getDbReader(cmd);

        if (dr.Read())
        {
            autorizacaoLucratividade = new AutorizacaoLucratividade(
                dr.getString("codigo"),
                dr.getString("tipofaixa"),
                dr.getInt("prioridade"),
                dr.getDouble("ininaogravarpeddisp"),
                dr.getDouble("fimnaogravarpeddisp"),
                dr.getDouble("inientrarfluxoaprov"),
                dr.getDouble("fimentrarfluxoaprov"),
                dr.getDouble("inipedenverp"),
                dr.getDouble("fimpedenverp")
            );
        }

        dr.close();

        return autorizacaoLucratividade;
    }

    /**
     * Lists warranty reasons with their code and text, from GarantiaSql.CarregarGarantiaMotivos.
     */
    public List<Garantia.GarantiaMotivo> ListarMotivosGarantia() {

        List<Garantia.GarantiaMotivo> list = new java.util.ArrayList<>();

        String sql = GarantiaSql.CarregarGarantiaMotivos();

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);

        DataReader dataReader = DBManager().getDbReader(cmd);

        while (dataReader.Read())
        {
            Garantia.GarantiaMotivo garantiaMotivo = new Garantia.GarantiaMotivo();
            garantiaMotivo.setCodigoGarantia(dataReader.getInt("codigo_gar"));
            garantiaMotivo.setMotivo(dataReader.getString("motivo_gar"));

            list.add(garantiaMotivo);
        }

        dataReader.close();

        return list;
    }

    /**
     * Maps each order in status 0, 3 or 2 that is blocked by credit limit or by default to its two
     * flags, stored under LIMITE_CREDITO and INADIMPLENCIA. Null flags count as N.
     */
    public HashMap<Long, HashMap<String, Boolean>> carregarListaPedidosBloqueadosPorInadinplenciaECredito() {

        HashMap<Long, HashMap<String, Boolean>> pedidos = new HashMap<>();

        StringBuilder query = new StringBuilder();

        query.append("SELECT mxspedido.numped as numped, ")
                .append("IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') as limite_credito, ")
                .append("IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') as inadimplencia  ")
                .append("FROM mxspedido ")
                .append("WHERE status IN ('0', '3', '2') AND (IFNULL(mxspedido.bloqueado_por_limite_credito, 'N') = 'S' ")
                .append("OR IFNULL(mxspedido.bloqueado_por_inadimplencia, 'N') = 'S') ");

        DataReader dataReader = DBManager().getDbReader(query.toString());

        while (dataReader.Read()) {

            long numPedido = dataReader.getLong(0);

            HashMap<String, Boolean> bloqueados = new HashMap<>();
            bloqueados.put("LIMITE_CREDITO", dataReader.getString("limite_credito").equals("S"));
            bloqueados.put("INADIMPLENCIA", dataReader.getString("inadimplencia").equals("S"));

            pedidos.put(numPedido, bloqueados);
        }

        dataReader.close();

        return pedidos;
    }

    /**
     * Writes both block flags as S or N for one order and always returns true.
     */
    public boolean atualizarPedidoInadimplenteEhCreditoNegativo(long numPedido, boolean limiteCredito, boolean inadimplencia) {

        StringBuilder query = new StringBuilder();

        query.append("UPDATE mxspedido SET bloqueado_por_limite_credito = '")
                .append(limiteCredito ? "S" : "N").append("', ")
                .append("bloqueado_por_inadimplencia = '").append(inadimplencia ? "S" : "N").append("' ")
                .append("WHERE numped = ").append(numPedido);

        DataCommand dataCommand = DBManager().GetCommand();
        dataCommand.setCommandText(query.toString());
        dataCommand.ExecuteNonQuery();

        return true;
    }

    /**
     * True when the number exists in MXSHISTORICOPEDC as a history order number.
     */
    public boolean existePedidoNaHistoricoPedC(long numPedido) {

        String where = "WHERE numped = " + numPedido;

        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(
                "SELECT COUNT(*) pedidos_encontrados \n" +
                        "FROM MXSHISTORICOPEDC \n" + where);

        return cmd.ExecuteScalarInteger() > 0;
    }

    /**
     * Finds order items that still need a stock collection: campaigns active today, excluding
     * products already collected at the current branch within their campaign window. Each row goes
     * to verificarFiltros, which adds the matching order items to the list, and only while the
     * current order has items.
     */
    public List<Produto> itensColetasObrigatorio(){

        DataCommand cmd = DBManager().GetCommand();

        StringBuilder query = new StringBuilder();
        List<Produto> list = new java.util.ArrayList<>();

        query.append("SELECT \n")
                .append("I.CODPROD AS CODPROD, \n")
                .append("I.CODAUXILIAR AS CODEMBALAGEM, \n")
                .append("ifnull(f.tipo, '') as tipo, \n")
                .append("ifnull(f.ID_REGISTRO, '') as byid, c.codigo \n")
                .append("FROM MXSITENSCOLETAESTI I \n")
                .append("LEFT JOIN mxsitenscoletaestc C ON C.CODIGO = I.CODIGO \n")
                .append("LEFT JOIN mxsitenscoletaestf F ON C.CODIGO = F.CODIGO \n")
                .append("WHERE \n")
                .append("DATE('NOW') BETWEEN DATE(C.DATAINI) AND DATE(C.DATAFIM) \n")
                .append("AND I.CODPROD NOT IN ( \n")
                .append("SELECT codprod FROM (SELECT CC.CODPROD FROM MXSITENSCOLETAESTI I\n")
                .append("INNER JOIN MXSESTCOLETACLIENTE CC ON CC.CODPROD = I.CODPROD AND CC.CODAUXILIAR = I.CODAUXILIAR\n")
                .append("INNER JOIN MXSITENSCOLETAESTC IC ON IC.CODIGO = I.CODIGO\n")
                .append("WHERE DATE(CC.DATACOLETA) BETWEEN DATE(IC.DATAINI) AND DATE(IC.DATAFIM) \n")
                .append("AND cc.codfilial = :codfilial)) \n");

        cmd.Parameters.add(":codfilial", DataType.STRING,  App.getPedido().getFilial().getCodigo());
        cmd.Parameters.add(":codativclient", DataType.NUMBER, App.getPedido().getCliente().getRamoAtividade().getCodigo());

        cmd.setCommandText(query.toString());

        DataReader r = DBManager().getDbReader(cmd);

        while(r.Read()){
            // Column 0 holds the product code as text, column 1 the packaging barcode and column 4
            // the campaign code.
            if(App.getPedido() != null && App.getPedido().getListProdutoBase().size() > 0)
                verificarFiltros(list, Integer.parseInt(r.getString(0)), r.getLong(1), r.getInt(4));
        }

        r.close();

        return list;
    }

	/**
	 * Loads the audience filters of one collection campaign and, if they admit the current user
	 * and client, adds the order items that match the product code and barcode. Despite their
	 * names, codCategoria is compared with the item's product code and codProduto with its
	 * barcode.
	 */
	public final void verificarFiltros(List<Produto> listProdutos, int codCategoria, long codProduto, int codcoleta) {
		DataCommand cmd = DBManager().GetCommand();

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT codigo as CODIGO,\n");
		sb.append("SUM(FILTRAVENDEDOR) as FILTRAVENDEDOR,\n");
		sb.append("SUM(FILTRARAMOATIVIDADE) AS FILTRARAMOATIVIDADE,\n");
		sb.append("SUM(FILTRARSUPERVISOR) AS FILTRARSUPERVISOR,\n");
		sb.append("group_concat(IDFILTROVENDEDOR, ',') AS IDFILTROVENDEDOR,\n");
		sb.append("group_concat(IDRAMOATIVIDADE, ',') AS IDRAMOATIVIDADE,\n");
		sb.append("group_concat(IDSUPERVISOR, ',') AS IDSUPERVISOR,\n");
		sb.append("group_concat(IDLINHAPRODUTO, ',') AS IDLINHAPRODUTO, SUM(LINHAPRODUTO) AS FILTRALINHAPROD FROM \n");
		sb.append("(SELECT codigo,\n");
		sb.append("FILTRAVENDEDOR,\n");
		sb.append("FILTRARAMOATIVIDADE,\n");
		sb.append("FILTRARSUPERVISOR,\n");
		sb.append("LINHAPRODUTO,\n");
		// Each id column keeps the registered id only for rows of its own filter type and 0 for
		// the others, so the joined lists contain 0 entries that the filter check ignores.
		sb.append(" CASE FILTRAVENDEDOR\n");
		sb.append("WHEN 1 THEN BYID\n");
		sb.append("ELSE '0'\n");
		sb.append("END AS IDFILTROVENDEDOR,\n");
		sb.append("CASE FILTRARAMOATIVIDADE\n");
		sb.append("WHEN 1 THEN BYID\n");
		sb.append("ELSE '0'\n");
		sb.append("END AS IDRAMOATIVIDADE,\n");
		sb.append("CASE LINHAPRODUTO\n");
		sb.append("WHEN 1 THEN BYID\n");
		sb.append("ELSE '0'\n");
		sb.append("END AS IDLINHAPRODUTO,\n");
		sb.append("CASE FILTRARSUPERVISOR\n");
		sb.append("WHEN 1 THEN BYID\n");
		sb.append("ELSE '0'\n");
		sb.append("END AS IDSUPERVISOR\n");
		sb.append("FROM\n");
		sb.append("(SELECT codigo,\n");
		sb.append("(tipo = 'V'\n");
		sb.append(" AND ID_REGISTRO is not null) AS FILTRAVENDEDOR,\n");
		sb.append("(tipo = 'R'\n");
		sb.append(" AND ID_REGISTRO is not null) AS FILTRARAMOATIVIDADE,\n");
		sb.append("(tipo = 'S'\n");
		sb.append("AND ID_REGISTRO is not null) AS FILTRARSUPERVISOR,\n");
		sb.append("(tipo = 'L') AS LINHAPRODUTO,\n");
		sb.append("ID_REGISTRO AS BYID\n");
		sb.append("FROM mxsitenscoletaestf\n");
		sb.append("WHERE codigo = :codigocoleta) \n");
		sb.append("ORDER BY codigo)");

		DataParameterCollection parameters = cmd.Parameters;

		parameters.add(":idvendedor", DataParameter.DataType.NUMBER, App.getUsuario().getCodVendedor());
		parameters.add(":idramo", DataParameter.DataType.NUMBER, App.getPedido().getCliente().getRamoAtividade().getCodigo());
		parameters.add(":codigocoleta", DataParameter.DataType.NUMBER, codcoleta);
		cmd.setCommandText(sb.toString());

		DataReader dataReader = DBManager().getDbReader(cmd);

		// Columns 1 to 3 and 8 are the summed type flags, and columns 4 to 7 the comma lists of
		// vendor, activity, supervisor and product-line ids.
		while (dataReader.Read()) {
			boolean filtraVendedor = dataReader.getInt(1) > 0;
			boolean filtraRamoAtividade = dataReader.getInt(2) > 0;
			boolean filtraSupervisor = dataReader.getInt(3) > 0;
			boolean filtralinha = dataReader.getInt(8) > 0;
			List<String> clientesIn1 = Arrays.asList(dataReader.getString(4).split(","));
			List<String> clientesIn3 = Arrays.asList(dataReader.getString(5).split(","));
			List<String> clientesIn4 = Arrays.asList(dataReader.getString(6).split(","));
			List<String> clientesIn5 = Arrays.asList(dataReader.getString(7).split(","));

			boolean achou = validarFiltros(filtraVendedor, filtraRamoAtividade, filtraSupervisor,
					clientesIn1, clientesIn3, clientesIn4);

			// validarFiltros retorna true quando a coleta não se aplica ao usuário/cliente
			if (achou) {
				continue;
			}

			for (ProdutoBase prod : App.getPedido().getListProdutoBase()) {

				// A product-line filter also requires the item's line to be in the line list. The
				// contains test on listProdutos relies on Produto's equals to avoid duplicates.
				if (prod.getCodigo() == codCategoria && prod.getCodigoBarras() == codProduto
						&& (!filtralinha || clientesIn5.contains(prod.getCodlinhaprod()))) {
					if (!listProdutos.contains(new Produto(prod))) {
						listProdutos.add(new Produto(prod));
					}
				}
			}
		}
		dataReader.close();
	}

	/**
	 * Returns true when the campaign does not apply. Each filter type present must contain the
	 * matching id: the user id for vendor, the client's activity for activity, and the user's
	 * supervisor for supervisor; 0 never matches. Combinations not listed, including no filter at
	 * all, end in false, meaning the campaign applies.
	 */
	public final boolean validarFiltros(boolean filtraVendedor, boolean filtraRamoAtividade, boolean filtraSupervisor, List<String> clientesIn1, List<String> clientesIn3, List<String> clientesIn4) {
		boolean achou;

		// A supervisor filter is ignored for users who have no supervisor.
		if (App.getUsuario().getCodigoSupervisor() == null && filtraSupervisor)
		{
			filtraSupervisor = false;
		}

		//Caso somente tenha preenchido vendedor
		if (filtraVendedor && !filtraRamoAtividade && !filtraSupervisor) {
			// Example: with a vendor filter only and ids 0 and 12, user 12 finds a match and
			// returns false, so the campaign applies, while user 13 returns true.
			achou = false;
			for (String idFiltro1 : clientesIn1) {
				if (idFiltro1.equals(String.valueOf(App.getUsuario().getId())) && !idFiltro1.equals("0")) {
					achou = true;
				}
			}

			if (achou) {
				return false;
			}

			return true;
		}

		//Caso somente tenha preenchido vendedor e ramo de atividade
		if (filtraVendedor && filtraRamoAtividade && !filtraSupervisor) {
			achou = false;
			for (String idFiltro1 : clientesIn1) {
				if (idFiltro1.equals(String.valueOf(App.getUsuario().getId())) && !idFiltro1.equals("0")) {
					achou = true;
				}
			}

			boolean achou2 = false;
			for (String idFiltro2 : clientesIn3) {
				if (idFiltro2.equals(String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo())) && !idFiltro2.equals("0")) {
					achou2 = true;
				}
			}

			if (!achou || !achou2) {
				return true;
			} else {
				return false;
			}
		}

		//Caso somente tenha preenchido vendedor, ramo de atividade e supervisor
		if (filtraVendedor && filtraRamoAtividade && filtraSupervisor) {
			achou = false;
			for (String idFiltro1 : clientesIn1) {
				if (idFiltro1.equals(String.valueOf(App.getUsuario().getId())) && !idFiltro1.equals("0")) {
					achou = true;
				}
			}

			boolean achou2 = false;
			for (String idFiltro2 : clientesIn3) {
				if (idFiltro2.equals(String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo())) && !idFiltro2.equals("0")) {
					achou2 = true;
				}
			}

			if (!achou || !achou2) {
				return true;
			}

			achou = false;
			for (String idFiltro3 : clientesIn4) {
				if (idFiltro3.equals(String.valueOf(App.getUsuario().getCodigoSupervisor())) && !idFiltro3.equals("0")) {
					achou = true;
				}
			}

			if (!achou || !achou2 || !achou) {
				return true;
			}
		}

		//Caso somente tenha preenchido vendedor e supervisor
		if (filtraVendedor && !filtraRamoAtividade && filtraSupervisor) {
			achou = false;
			for (String idFiltro1 : clientesIn1) {
				if (idFiltro1.equals(String.valueOf(App.getUsuario().getId())) && !idFiltro1.equals("0")) {
					achou = true;
				}
			}

			boolean achou3 = false;
			for (String idFiltro3 : clientesIn4) {
				if (idFiltro3.equals(String.valueOf(App.getUsuario().getCodigoSupervisor())) && !idFiltro3.equals("0")) {
					achou3 = true;
				}
			}

			if (!achou || !achou3) {
				return true;
			}
		}

		//Caso somente tenha preenchido ramo de atividade
		if (!filtraVendedor && filtraRamoAtividade && !filtraSupervisor) {
			boolean achou2 = false;
			for (String idFiltro2 : clientesIn3) {
				if (idFiltro2.equals(String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo())) && !idFiltro2.equals("0")) {
					achou2 = true;
				}
			}

			if (!achou2) {
				return true;
			}
		}


		//Caso somente tenha preenchido supervisor
		if (!filtraVendedor && !filtraRamoAtividade && filtraSupervisor) {
			boolean achou3 = false;
			for (String idFiltro3 : clientesIn4) {
				if (idFiltro3.equals(String.valueOf(App.getUsuario().getCodigoSupervisor())) && !idFiltro3.equals("0")) {
					achou3 = true;
				}
			}

			if (!achou3) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Records the quantity collected today for a product and client; INSERT OR REPLACE overwrites
	 * a row with the same key. Returns null on success and the product itself on failure, so the
	 * caller can gather the products that were not saved.
	 */
	public Produto gravarRegistroColetaEstoque(Pedido pedido, Produto p) {

		Date dataAtual = new Date();
		// The timestamp is stored as yyyy-MM-dd HH:mm:ss text, a form the SQLite date functions
		// used when reading it back can parse.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String dataAtualFormat = sdfDate.format(dataAtual);

		DataCommand cmd = DBManager().GetCommand();
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, p.getCodigo());
		cmd.Parameters.add(":datacoleta", DataParameter.DataType.STRING, dataAtualFormat);
		cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getRepresentante().getCodigo());
		cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
		cmd.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, p.getQuantidade());
		cmd.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER, p.getEmbalagemSelecionada() != null ? p.getEmbalagemSelecionada().getCodBarras() : p.getCodigoBarras());
		cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
		cmd.setCommandText("INSERT OR REPLACE INTO MXSESTCOLETACLIENTE (codprod, datacoleta, codusur, codcli, quantidade, codauxiliar, codfilial) values(:codprod, :datacoleta, :codusur, :codcli, :quantidade, :codauxiliar, :codfilial)");
		try {
			cmd.ExecuteNonQuery();
			return null;
		} catch (Exception ex) {
			return p;
		}
	}

	/**
	 * Returns the collections made between the last connection time stored in mxsconfigmobile and
	 * now.
	 */
	public List<ColetaEstoque> carregarEstoqueIdeal() {
		List<ColetaEstoque> listColetaEstoque = new java.util.ArrayList<>();
		DataCommand cpmd = DBManager().GetCommand();
		cpmd.setCommandText("SELECT codprod as codprod, datacoleta as datacoleta, codusur as codusur, codcli as codcli, quantidade as quantidade, codauxiliar as codauxiliar, codfilial as codfilial from MXSESTCOLETACLIENTE \n" +
				"where datetime(datacoleta) between (select DATETIME(dtultconexao) from mxsconfigmobile) AND Datetime('now')");
		DataReader dr = DBManager().getDbReader(cpmd);

		while (dr.Read()) {
			ColetaEstoque vcoletaEstoque = new ColetaEstoque();
			vcoletaEstoque.setCodprod(dr.getInt("codprod"));
			vcoletaEstoque.setDatacoleta(dr.getString("datacoleta"));
			vcoletaEstoque.setCodusur(dr.getInt("codusur"));
			vcoletaEstoque.setCodcli(dr.getInt("codcli"));
			vcoletaEstoque.setQuantidade(dr.getInt("quantidade"));
			vcoletaEstoque.setCodAuxiliar(dr.getLong("codauxiliar"));
			vcoletaEstoque.setCodFilial(dr.getInt("codfilial"));

			listColetaEstoque.add(vcoletaEstoque);
		}
		dr.close();
		return listColetaEstoque;
	}

	/**
	 * Removes the quota quantities recorded for the order.
	 */
	public void removerPedidoQuantidadeCota(long numeroPedido) {
		DataCommand cmd = DBManager().GetCommand();

		cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numeroPedido);
		cmd.setCommandText("DELETE FROM MXSQTDEPRODCOTA WHERE NUMPED=:NUMPED");
		cmd.ExecuteNonQuery();
	}

	/**
	 * Returns the quantity collected today for the product, client and branch, or 0. When the
	 * branch sells by packaging, the row must also belong to the named packaging through
	 * MXSEMBALAGEM; :embalagem is bound either way. If several rows match, the last one read wins.
	 */
	public int getObterColetaEstoqueProduto(Pedido pedido, int codProduto, String embalagem) {
		StringBuilder sb = new StringBuilder();
		DataCommand cmd = DBManager().GetCommand();

		if (pedido.getFilial().isUtilizaVendaPorEmbalagem()) {
			sb.append("SELECT \n");
			sb.append("quantidade as quantidade \n");
			sb.append(" FROM \n");
			sb.append("MXSESTCOLETACLIENTE \n");
			sb.append("INNER JOIN MXSEMBALAGEM emb ON emb.codauxiliar = MXSESTCOLETACLIENTE.codauxiliar \n");
			sb.append("where\n");
			sb.append(" MXSESTCOLETACLIENTE.codprod = :codprod \n");
			sb.append("and MXSESTCOLETACLIENTE.codcli = :codcli \n");
			sb.append("and MXSESTCOLETACLIENTE.codfilial = :codfilial \n");
			sb.append("and date(MXSESTCOLETACLIENTE.datacoleta) = date('now') \n");
			sb.append("and emb.embalagem = :embalagem \n");
		} else {
			sb.append("SELECT \n");
			sb.append("quantidade as quantidade \n");
			sb.append(" FROM \n");
			sb.append("MXSESTCOLETACLIENTE \n");
			sb.append("where\n");
			sb.append(" codprod = :codprod \n");
			sb.append("and codcli = :codcli \n");
			sb.append("and codfilial = :codfilial \n");
			sb.append("and date(datacoleta) = date('now') \n");
		}

		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProduto);
		cmd.Parameters.add(":embalagem", DataParameter.DataType.STRING, embalagem);
		cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
		cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
		cmd.setCommandText(sb.toString());

		DataReader drColetaEstoque = DBManager().getDbReader(cmd);
		int quantidade = 0;

		while (drColetaEstoque.Read()) {
			quantidade = drColetaEstoque.getInt("quantidade");
		}
		drColetaEstoque.close();
		return quantidade;
	}

	/**
	 * Maps each escalation code to the quantity of items carrying it plus the quantity of items
	 * whose tk_codpromocao equals it. Rows with escalation 7 and quantities 2 and 3, plus a row
	 * with tk 7 and quantity 4, map 7 to 9.
	 */
	public HashMap<Integer, Double> getListaQtEscalonamento(Pedido pedido) {
		DataCommand cmd = DBManager().GetCommand();

		StringBuilder sb = new StringBuilder();

		sb.append("select p.codescalonamento, sum(qtde1 + ifnull(qtde2,0)) as qttotal from ( ");
		sb.append("        select sum(p.quantidade) qtde1, p.codescalonamento ");
		sb.append("        from MXSITEMPEDIDO p where p.numped = :numped ");
		sb.append("        group by p.codescalonamento) p ");
		sb.append("left join (select sum(p.quantidade) qtde2, p.tk_codpromocao ");
		sb.append("from MXSITEMPEDIDO p where p.numped = :numped ");
		sb.append("group by p.tk_codpromocao) s on (s.tk_codpromocao = p.codescalonamento) group by p.codescalonamento ");

		cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
		cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
		HashMap<Integer, Double> listQtEscal = new HashMap<>();

		cmd.setCommandText(sb.toString());

		DataReader dr = DBManager().getDbReader(cmd);

		while (dr.Read()) {
			listQtEscal.put(dr.getInt("codescalonamento"), dr.getDouble("qttotal"));
		}
		dr.close();

		return listQtEscal;
	}

	/**
	 * Returns (local number, ERP number) pairs for the client's history orders of the current
	 * representative, in positions P, B or L with condvenda 1; history values are preferred, with
	 * the local order as fallback. idCliente must be numeric text, or parseInt throws.
	 */
	public List<Pair<Long, Long>> getPedidosDoCliente(String idCliente) {
		List<Pair<Long, Long>> listaPedidos = new java.util.ArrayList<>();
		int codCli = Integer.parseInt(idCliente);
		int codRepresentante = App.getRepresentante().getCodigo();
		DataCommand cmd = DBManager().GetCommand();
		cmd.setCommandText("SELECT DISTINCT ifnull(MXSHISTORICOPEDC.numpedrca, MXSPEDIDO.numped) as numped, "+
						   "ifnull(MXSHISTORICOPEDC.numped, MXSPEDIDO.numped_erp) numpederp \n" +
						   "FROM MXSHISTORICOPEDC \n" +
						   "LEFT JOIN MXSPEDIDO ON (MXSPEDIDO.numped = MXSHISTORICOPEDC.numpedrca) \n" +
						   "WHERE ifnull(MXSHISTORICOPEDC.codcli, MXSPEDIDO.codcli) = \n" + 	codCli + "\n" +
						   "AND ifnull(MXSHISTORICOPEDC.codusur, MXSPEDIDO.codusur) = \n" +		codRepresentante + "\n" +
						   "AND ifnull(MXSHISTORICOPEDC.posicao, MXSPEDIDO.posicao) IN ('P', 'B', 'L') \n" +
						   "AND ifnull(MXSHISTORICOPEDC.condvenda, MXSPEDIDO.condvenda)  = 1 \n");
		DataReader dr = DBManager().getDbReader(cmd);
		while (dr.Read()) {
			try {
				// A row that fails to map is logged and skipped.
				listaPedidos.add(new Pair<>(dr.getLong("numped"),dr.getLong("numpederp")));
			}
			catch (Exception e) { Log.e(TAG, e.getMessage() != null ? e.getMessage() : "getPedidosDoCliente"); }
		}
		dr.close();
		return listaPedidos;
	}

	/**
	 * Lists the order's items that belong to the given kit.
	 */
	public List<ProdutoBase> listarProdutosBaseInseridosKitAberto(Pedido pedido, int codigoKit){
		List<ProdutoBase> listItensKit = new ArrayList<>();
		DataCommand cmd = DBManager().GetCommand();

		cmd.setCommandText("SELECT * FROM mxsitempedido WHERE numped = :numped and codigokit = :codigokit");
		cmd.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
		cmd.Parameters.add(":codigokit", DataParameter.DataType.NUMBER, codigoKit);

		DataReader dr = DBManager().getDbReader(cmd);

		while (dr.Read()) {
			ProdutoBase p = new ProdutoBase();
			p.setCodigo(dr.getInt("codigo"));
			p.setCodigoBarras(dr.getLong("codigobarras"));
			p.setFatorEmbalagem(dr.getDouble("fatorembalagem"));
			p.setSequencia(dr.getInt("sequencia"));
			p.setQuantidade(dr.getDouble("quantidade"));
			p.setPrecoVenda(dr.getDouble("precovenda"));
			p.setPrecoTabela(dr.getDouble("precotabela"));
			p.setPercDesconto(dr.getDouble("perdesc"));
			p.setCodigoCampanhaDesconto(dr.getInt("campanhadesconto"));
			p.setCampanhaDescontoProgressivo("S".equals(dr.getString("campanhadescontoprogressivo")));
			listItensKit.add(p);
		}

		dr.close();

		return listItensKit;
	}

	/**
	 * Returns the total of the last purchase from SQLPedidos.ObterUltimaCompraPedido, or 0 when
	 * there is none. The argument is bound to :CODCLI whatever its name, and an inner join to
	 * mxsusuarios is added when the order settings filter by RCA.
	 */
	public double obterValorUltimaCompra(int ultimaNota) {
		double valor = 0;

		String sql = SQLPedidos.ObterUltimaCompraPedido();

		DataCommand cmd = DBManager().GetCommand();

		cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, ultimaNota);

		if (App.getPedido() != null && App.getPedido().getConfiguracoes().isFilrarDadosRCA())
		{
			sql = sql.replace("{FILTRO}", " inner join mxsusuarios on mxsusuarios.codusur = ped.codusur");
		}
		else sql = sql.replace("{FILTRO}", "");

		cmd.setCommandText(sql);
		DataReader dr = DBManager().getDbReader(cmd);

		while (dr.Read()) {
			valor = dr.getDouble("total");
		}

		dr.close();

		return valor;
	}

	/**
	 * Appends a text line about a manually removed item to LOG_PEDIDOS; :log is the only parameter
	 * the statement uses.
	 */
	public void gravarItemExcluidoPedido(long numPedido , long codProd) {
		DataCommand cmd = DBManager().GetCommand();

		cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPedido);
		cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":log", DataParameter.DataType.STRING, "Exclusão manual do ítem:  " + codProd + " do pedido " +numPedido + " em: " + new Date().toString());
		cmd.setCommandText("INSERT INTO LOG_PEDIDOS VALUES (:log)");
		cmd.ExecuteNonQuery();
	}
}
