package selratia.android.DAL;
import android.util.Pair;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.estoqueIdeal.ColetaEstoque;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLPedidos;

public class Pedidos extends DataAccessLayerBase {

	public static String TAG = "DAL.Pedidos";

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
		// Rows of another type contribute '0' instead of their id, so the concatenated lists hold
		// '0' placeholders. For example, rows V/10, V/12 and R/5 give IDFILTROVENDEDOR "10,12,0",
		// IDRAMOATIVIDADE "0,0,5" and FILTRAVENDEDOR 2. This is why validarFiltros ignores "0".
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
		// Each row of the coleta yields one flag per filter type; a flag is 1 only when the row
		// has that tipo and, except for 'L', a non-null ID_REGISTRO.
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

		while (dataReader.Read()) {
			// Reads by position, so the order of the outer SELECT columns must stay CODIGO, the
			// three filter sums, the four id lists, then FILTRALINHAPROD at index 8.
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

				// A product is added only when both codes match. When a line filter exists, its
				// line must also be among the concatenated line ids.
				if (prod.getCodigo() == codCategoria && prod.getCodigoBarras() == codProduto
						&& (!filtralinha || clientesIn5.contains(prod.getCodlinhaprod()))) {
					// Relies on Produto equality so that the same product from several rows is
					// added once.
					if (!listProdutos.contains(new Produto(prod))) {
						listProdutos.add(new Produto(prod));
					}
				}
			}
		}
	}

	public final boolean validarFiltros(boolean filtraVendedor, boolean filtraRamoAtividade, boolean filtraSupervisor, List<String> clientesIn1, List<String> clientesIn3, List<String> clientesIn4) {
		boolean achou;

		// A supervisor filter is dropped when the user has no supervisor code, so the coleta is
		// judged on the other filters only.
		if (App.getUsuario().getCodigoSupervisor() == null && filtraSupervisor)
		{
			filtraSupervisor = false;
		}

		//Caso somente tenha preenchido vendedor
		if (filtraVendedor && !filtraRamoAtividade && !filtraSupervisor) {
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

			// Reached only when vendedor, ramo and supervisor all matched. Execution then falls
			// through the remaining branches to return false.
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

		// Also reached with no filters, or with ramo and supervisor but no vendedor, so those
		// coletas always apply.
		return false;
	}

	/**
	 * Returns null on success and the product itself when the insert throws, so callers can
	 * collect the items that failed.
	 */
	public Produto gravarRegistroColetaEstoque(Pedido pedido, Produto p) {

		Date dataAtual = new Date();
		// This format is one that SQLite date() and datetime() parse, which the reads of
		// MXSESTCOLETACLIENTE depend on.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String dataAtualFormat = sdfDate.format(dataAtual);

		DataCommand cmd = DBManager().GetCommand();
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, p.getCodigo());
		cmd.Parameters.add(":datacoleta", DataParameter.DataType.STRING, dataAtualFormat);
		cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getRepresentante().getCodigo());
		cmd.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
		cmd.Parameters.add(":quantidade", DataParameter.DataType.NUMBER, p.getQuantidade());
		// Stores the barcode of the selected packaging when there is one, otherwise the product's
		// own barcode.
		cmd.Parameters.add(":codauxiliar", DataParameter.DataType.NUMBER, p.getEmbalagemSelecionada() != null ? p.getEmbalagemSelecionada().getCodBarras() : p.getCodigoBarras());
		cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
		// INSERT OR REPLACE overwrites a row that collides on a uniqueness constraint instead of
		// failing.
		cmd.setCommandText("INSERT OR REPLACE INTO MXSESTCOLETACLIENTE (codprod, datacoleta, codusur, codcli, quantidade, codauxiliar, codfilial) values(:codprod, :datacoleta, :codusur, :codcli, :quantidade, :codauxiliar, :codfilial)");
		try {
			cmd.ExecuteNonQuery();
			return null;
		} catch (Exception ex) {
			return p;
		}
	}

	public List<ColetaEstoque> carregarEstoqueIdeal() {
		List<ColetaEstoque> listColetaEstoque = new java.util.ArrayList<>();
		DataCommand cpmd = DBManager().GetCommand();
		// Only collections made since the last connection recorded in mxsconfigmobile are
		// returned. If that table has no row, the lower bound is NULL and nothing is returned.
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

	public void removerPedidoQuantidadeCota(long numeroPedido) {
		DataCommand cmd = DBManager().GetCommand();

		cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numeroPedido);
		// Deletes every quota row of the order. Deleting when there are no rows has no effect.
		cmd.setCommandText("DELETE FROM MXSQTDEPRODCOTA WHERE NUMPED=:NUMPED");
		cmd.ExecuteNonQuery();
	}

	public int getObterColetaEstoqueProduto(Pedido pedido, int codProduto, String embalagem) {
		StringBuilder sb = new StringBuilder();
		DataCommand cmd = DBManager().GetCommand();

		// With packaging sales the quantity is also narrowed to the given embalagem through
		// MXSEMBALAGEM. Otherwise any packaging of the product counts.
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

		// Only today's collections are considered. The last row read wins, and 0 is returned when
		// there is none.
		while (drColetaEstoque.Read()) {
			quantidade = drColetaEstoque.getInt("quantidade");
		}
		drColetaEstoque.close();
		return quantidade;
	}

	public HashMap<Integer, Double> getListaQtEscalonamento(Pedido pedido) {
		DataCommand cmd = DBManager().GetCommand();

		StringBuilder sb = new StringBuilder();

		// The total per codescalonamento adds items whose tk_codpromocao equals that code. For
		// example, items 2 and 3 under code 7, plus an item of 4 with tk_codpromocao 7, give 9.
		// ifnull keeps the total when no such item exists.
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

	public List<Pair<Long, Long>> getPedidosDoCliente(String idCliente) {
		List<Pair<Long, Long>> listaPedidos = new java.util.ArrayList<>();
		// Throws NumberFormatException when idCliente is not an integer. Both codes are then
		// written into the SQL as integer literals.
		int codCli = Integer.parseInt(idCliente);
		int codRepresentante = App.getRepresentante().getCodigo();
		DataCommand cmd = DBManager().GetCommand();
		// History rows take precedence, and the local order fills in only the columns that are
		// null. Only positions P, B and L with condvenda 1 are listed.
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
				// A row whose numbers cannot be read is logged and skipped instead of ending the
				// listing.
				listaPedidos.add(new Pair<>(dr.getLong("numped"),dr.getLong("numpederp")));
			}
			catch (Exception e) { Log.e(TAG, e.getMessage() != null ? e.getMessage() : "getPedidosDoCliente"); }
		}
		dr.close();
		return listaPedidos;
	}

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

	public double obterValorUltimaCompra(int ultimaNota) {
		double valor = 0;

		String sql = SQLPedidos.ObterUltimaCompraPedido();

		DataCommand cmd = DBManager().GetCommand();

		// ultimaNota is bound as :CODCLI.
		cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, ultimaNota);

		if (App.getPedido() != null && App.getPedido().getConfiguracoes().isFilrarDadosRCA())
		{
			// {FILTRO} must be replaced in both branches, or the placeholder would stay in the SQL
			// text.
			sql = sql.replace("{FILTRO}", " inner join mxsusuarios on mxsusuarios.codusur = ped.codusur");
		}
		else sql = sql.replace("{FILTRO}", "");

		cmd.setCommandText(sql);
		DataReader dr = DBManager().getDbReader(cmd);

		// The last row read wins, and 0 is returned when the query yields nothing.
		while (dr.Read()) {
			valor = dr.getDouble("total");
		}

		dr.close();

		return valor;
	}

	public void gravarItemExcluidoPedido(long numPedido , long codProd) {
		DataCommand cmd = DBManager().GetCommand();

		cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPedido);
		cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":log", DataParameter.DataType.STRING, "Exclusão manual do ítem:  " + codProd + " do pedido " +numPedido + " em: " + new Date().toString());
		// The insert has no column list, so LOG_PEDIDOS must have exactly one column.
		cmd.setCommandText("INSERT INTO LOG_PEDIDOS VALUES (:log)");
		cmd.ExecuteNonQuery();
	}
}
