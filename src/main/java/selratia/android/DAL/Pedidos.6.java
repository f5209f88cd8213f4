package selratia.android.DAL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.ArrayList;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {

	/**
	 * Builds the history query text and, as a side effect, binds its parameters on cmd, so the
	 * same cmd must run the returned SQL.
	 */
	public final String obterSqlListarHistorico(DataCommand cmd,
			PedidoFilter filter, boolean limitar, boolean ordenar, boolean excluirCancelados) {
		String sql = SQLPedidos.ListarDoHistorico();
		StringBuilder sqlAux = new StringBuilder();

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA",
				false)) {
			sqlAux.append(" AND mxshistoricopedc.codusur = :codusur");
			cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App
					.getUsuario().getRcaId());
		}

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia,
				"FILTRAR_DADOS_FILIAL_RCA", false)) {
			sqlAux.append(" and mxshistoricopedc.codfilial in (select chavedados from mxsacessodados where coddados = 6)");
		}

		if (filter.isPesquisaDataDigitacaoPedido()
				&& filter.getDataInicio() != null && filter.getDataFim() != null) {
			sqlAux.append(" AND mxshistoricopedc.data BETWEEN :pdatainicio AND :pdatafim");

			// The end value carries 23:59:59 so that the whole last day falls inside BETWEEN; the
			// start value has no time part.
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
			// With dates but no search mode, the typing date column is used and the formatted
			// dates go into the text instead of being bound.
			sqlAux.append(String
					.format(" AND mxshistoricopedc.data BETWEEN '%s' AND '%s' ",
							getDataFim("yyyy-MM-dd", filter.getDataInicio()),
							getDataFim("yyyy-MM-dd 23:59:59",
									filter.getDataFim())).toString());
		}

		// An order code of 0 means no order filter.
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

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia,
				"FILTRAR_CLIENTES_CONSUMIDOR_FINAL", false)) {
			sqlAux.append(" AND (mxsclient.codcli not in (select codcli from mxsclient where codcli in (1,2,3) AND mxsclient.consumidorfinal = 'S')) ");
		}

		if (!Primitives.IsNullOrEmpty(filter.getNomeCliente())) {
			sqlAux.append(" AND (UPPER(TRIM(CLIENTE)) LIKE :NOMECLIENTE1"
					+ " OR UPPER(TRIM(MXSCLIENT.FANTASIA)) LIKE :NOMECLIENTE2)");
			// Wildcards on both sides and upper case to match the UPPER(TRIM(...)) columns; the
			// one value is bound under two names, once for each column.
			String nomeCliente = "%" + filter.getNomeCliente().toUpperCase() + "%";
			cmd.Parameters.add(":NOMECLIENTE1", DataParameter.DataType.STRING, nomeCliente);
			cmd.Parameters.add(":NOMECLIENTE2", DataParameter.DataType.STRING, nomeCliente);
		} else if (filter.getNomeClientes() != null
				&& filter.getNomeClientes().length > 0) {
			String clientes = NomesClientesFiltro(filter);
			// Quoting and escaping come from NomesClientesFiltro; only the case is changed here.
			sqlAux.append(" AND (UPPER(TRIM(CLIENTE)) IN (" + clientes.toUpperCase()
					+ ") OR UPPER(TRIM(MXSCLIENT.FANTASIA)) IN (" + clientes.toUpperCase() + ") )");
		}

		if (filter.getCnpjCliente() != null) {
			// Dots, slashes and dashes are stripped on both sides, so formatted and unformatted
			// CNPJ input match.
			sqlAux.append(" AND  REPLACE(REPLACE(REPLACE(MXSCLIENT.CGCENT, '-',''), '/',''),'.','') LIKE REPLACE(REPLACE(REPLACE(:CGCENT, '-',''), '/',''),'.','') ");
			cmd.Parameters.add(":CGCENT", DataParameter.DataType.STRING,
					filter.getCnpjCliente());
		}

		// Excluding cancelled orders takes precedence over the position filter; a position
		// starting with '[' adds no filter, and only its first character is bound.
		if (excluirCancelados) {			
			sqlAux.append(" AND mxshistoricopedc.POSICAO <> 'C'");
		} else if (filter.getPosicaoPedido() != null
				&& filter.getPosicaoPedido().charAt(0) != '[') {
			sqlAux.append(" AND mxshistoricopedc.POSICAO = :POSICAO");
			cmd.Parameters.add(":POSICAO", DataParameter.DataType.STRING,
					filter.getPosicaoPedido().charAt(0));
		}

		// Branch "0" means all branches.
		if (filter.getCodigoFilial() != null
				&& !filter.getCodigoFilial().equals("0")) {
			sqlAux.append(" AND mxshistoricopedc.CODFILIAL = :CODFILIAL");
			cmd.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING,
					filter.getCodigoFilial());
		}
		
		if (filter.getOrigemVenda() != null && !filter.getOrigemVenda().isEmpty()) {
			sqlAux.append(" AND mxshistoricopedc.origemped = :ORIGEMPED ");
			cmd.Parameters.add(":ORIGEMPED", DataParameter.DataType.STRING,
					filter.getOrigemVenda());
		}

		// A null ordering type sorts by date.
		boolean ordenarPorData = filter.getTpOrdenacao() == null
				|| filter.getTpOrdenacao() == selratia.android.BLL.Pedidos.TPORDENACAO_DATA;
		String sortOrder = filter.isDecrescente() ? "DESC" : "ASC";

		// With a row count and ordenar set, client name is the second sort key; otherwise ORDER BY
		// is still added, ordering by date or order number only.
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

		// LIMIT is added only when the setting (default true), limitar and a row count other than
		// -1 all allow it, and never for the history tab; OFFSET is only ever added together with
		// LIMIT.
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

		// The base query holds an {ADITIONALPARAM} placeholder, so every condition, the ORDER BY
		// and the LIMIT land there in append order: conditions first, then ORDER BY, then
		// LIMIT/OFFSET.
		return sql.replace("{ADITIONALPARAM}", sqlAux.toString());
	}

	/**
	 * A new formatter per call, since SimpleDateFormat instances are not thread-safe.
	 */
	public final String getDataFim(String stringFormat, Date _dtRef) {
		SimpleDateFormat fmt = new SimpleDateFormat(stringFormat);
		return fmt.format(_dtRef);
	}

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
			// Both the local and ERP numbers come from NUMPED.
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

			// Returned value is deducted before it is added to the running total: a total of 100
			// with 2 units returned at 15 becomes 70.
			if (pedido.isPossuiDevolucaoNoERP()) {
				pedido.setValorTotal(pedido.getValorTotal()
						- getTotalDevolucao(reader.getLong("NUMPED")));
			}

			pedido.setValorTabela(reader.getDouble("VLTABELA"));
			pedido.setValorAtendidoHistorico(reader.getDouble("VLATEND"));

			// Each of these checks runs its own query per listed order, so they run only when the
			// filter asks.
			if (filter.isVerificarFC()) {
				pedido.setExistemCortes(ExistemCortes(pedido.getNumPedido()));
				pedido.setExistemFaltas(ExistemFaltas(pedido.getNumPedido()));
			}

			pedido.setPesoBruto(reader.getDouble("TOTPESO"));

			totalPedidos += pedido.getValorTotal();

			listaPedidos.add(pedido);
		}

		reader.close();
		
		// The synthetic total row is appended last, with order number 999999999, position 'Z' and
		// the sum of the net totals.
		if (calcularTotais) {
			Pedido totalizador = new Pedido();

			Cliente cliente = new Cliente();
			cliente.setNome("TOTALIZADORES");
			totalizador.setCliente(cliente);

			totalizador.setData(LocalDate.now().toDate());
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
	 * Returns the value of the returned quantities times sale price, or 0 when no row is read.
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
	 * Builds a comma-separated list of trimmed, quoted names, for example "A B" and "X'Y" become
	 * 'A B','X''Y'; a null filter or no names gives an empty string.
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
	 * Returns the stored value and then advances the counter, so a stored 41 yields 41 and leaves
	 * 42 for the next call.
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

	public double obterSaldoCCProdutoPedido(long numPedido, ProdutoBase produto) {
		double ret = 0.0;

		DataCommand cmd = DBManager().GetCommand();
		StringBuilder sql = new StringBuilder();
		sql.append("select valorccitem from MXSITEMPEDIDO where numped = :numped and codigo = :codigo");
		cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPedido);
		cmd.Parameters.add(":codigo", DataParameter.DataType.NUMBER, produto.getCodigo());
		// A sequence of 0 matches the item under any sequence.
		if (produto.getSequencia() != 0) {
			sql.append("\n and sequencia = :sequencia ");
			cmd.Parameters.add(":sequencia", DataParameter.DataType.NUMBER,
					produto.getSequencia());
		}
		cmd.setCommandText(sql.toString());
		DataReader reader = DBManager().getDbReader(cmd);
		// When several rows match, the last one read wins; with none, 0 is returned.
		while (reader.Read()) {
			ret = reader.getDouble("valorccitem");
		}

		reader.close();
		return ret;
	}

}
