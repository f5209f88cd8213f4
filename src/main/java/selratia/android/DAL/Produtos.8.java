package selratia.android.DAL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.BLL.Carcaca;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.Search;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

	/**
	 * True only when more than one product has this code as its main product; a single match
	 * returns false.
	 */
	public boolean verificaProdutoGrade(int codProdutoPrincipal) {
		String sql = "SELECT count(codprod) FROM MXSPRODUT WHERE CODPRODPRINC = " + String.valueOf(codProdutoPrincipal) + " limit 1";
		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);
		Integer aux = cmd.ExecuteScalarInteger();
		return aux > 1;
	}

	/**
	 * Counts by wrapping the full listing query as a subquery, so the count matches what
	 * ListarProdutos would return. Returns 0 when no row is read.
	 */
	public Integer countListagemProdutos(Search search, boolean usar23Digitos) {
		DataCommand cmd = getCommandListarProdutos(search, usar23Digitos);

		String sqlFinal = " SELECT COUNT(*) AS countnumber FROM ( " + cmd.getCommandText() + " )";
		cmd.setCommandText(sqlFinal);
		DataReader dr = DBManager().getDbReader(cmd);
		if (dr.Read()) {
			return dr.getIntOrNull("countnumber");
		}
		return 0;
	}

	public List<Produto> ListarProdutos(Search search, boolean usar23Digitos) {

		boolean metaPrevisao = App.getConfiguracoesPedido().isUsaMetaPrevisaoVendas();

		// The family ordering must be set on the search before the command is built from it.
		search.setOrdenarFamiliaItem(ListarOrdenarFamiliaItem());

		DataCommand cmd = getCommandListarProdutos(search, usar23Digitos);

		List<Produto> list = new ArrayList<>();

		DataReader dr = DBManager().getDbReader(cmd);

		while (dr.Read()) {
			Produto prod = new Produto();
			prod.setCodigo(dr.getInt("codprod"));
			prod.setProdutoPrecificadoEmbalagem(dr.getInt("precificadoembalagem") == 1);
			prod.setCodigoPrincipal(dr.getInt("codprodprinc"));
			prod.setDescricao(dr.getString("descricao"));
			prod.setDescricao2(dr.getString("descricao2"));
			prod.setEmbalagem(dr.getString("embalagem"));
			prod.setEmbalagemMaster(dr.getString("embalagemmaster"));
			prod.setUnidade(dr.getString("unidade"));
			prod.setMarca(dr.getString("marca"));
			prod.setPrecoTabela(dr.getDouble("pvenda"));
			prod.setProdutoUltimaCompra(dr.getDouble("vlultpcompra"));
			// When listing against a historical order, the stored historical price replaces the
			// table price, and the surcharges below still apply to it.
			if (search.getNumPedHistInden() != 0) {
				prod.setPrecoTabela(dr.getDouble("hist_pvenda"));
			}

			prod.setPrecoColunaPVenda(dr.getDouble("colunapvenda"));
			prod.setPrecoColunaPVendaSemImposto(dr.getDoubleOrNull("colunapsemimposto"));
			prod.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
			prod.setQtUnit(dr.getDouble("qtunit"));
			prod.setNumeroOriginal(dr.getString("numoriginal"));
			prod.setPercentualComissaoInterna(dr.getDouble("pcomint1"));
			prod.setPercentualComissaoExterna(dr.getDouble("pcomext1"));
			prod.setPercentualComissaoRepresentante(dr.getDouble("pcomrep1"));
			prod.setCodProdMaster(dr.getInt("codprodmaster"));
			prod.setFornecedorEstrategico(dr.getString("fornecestrategico").equals("S"));

			if (search.isListarProdPorEmbalagens()) {
				// Listing by package shows stock in packages, not units. Example: 25 units with
				// qtunit 6 and 2 stock decimals gives 4.17.
				prod.setEstoqueDisponivel(norvavan.android.Data.Utilities.Math.round(prod.getEstoqueDisponivel() / prod.getQtUnit(), App.getConfiguracoesPedido().getNumCasasDecimaisEstoque(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
			} else {
				prod.setEstoqueDisponivel(norvavan.android.Data.Utilities.Math.round(prod.getEstoqueDisponivel(), App.getConfiguracoesPedido().getNumCasasDecimaisEstoque(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
			}

			prod.setEstoqueBloqueado(dr.getDouble("qtbloqueada"));
			prod.setEstoqueContabilDisponivel(dr.getDouble("estoquecontdisp"));
			prod.setObs(dr.getString("obs"));
			prod.setAceitaTrocaInservivel(dr.getString("aceitatrocainservivel").equals("S"));
			prod.setCodInservivel(dr.getInt("codinservivel"));
			// The core value is only looked up when exchange is accepted and a core code exists.
			// This runs one extra lookup per such row.
			if(prod.isAceitaTrocaInservivel() && prod.getCodInservivel() != 0) {
				Carcaca bll = new Carcaca();
				prod.setPrecoCarcaca(bll.pegarValorCarcaca(prod.getCodInservivel()));
			}
			prod.setObs2(dr.getString("obs2"));
			prod.setForaDeLinha("S".equals(dr.getString("fora_de_linha")));
			prod.setMskPoliticasComm(dr.getInt("msk"));
			prod.setTipoMercadoria(dr.getString("tipomerc"));
			prod.setPrecoFabrica(dr.getDoubleOrNull("precofab"));

			prod.setPrecoMaximoConsumidor(dr.getDoubleOrNull("precomaxconsum"));
			prod.setCodigoBarras(dr.getLong("codauxiliar"));
			prod.setCodFabrica(dr.getString("codfab"));
			// The supplier is only filled in when supplier grouping is enabled; otherwise the
			// product keeps no supplier.
			if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_AGRUPAMENTO_FORNECEDOR", false)) {
				Fornecedor fornecedor = new Fornecedor();
				fornecedor.setCodigo(dr.getIntOrNull("codfornec"));
				fornecedor.setNome(dr.getStringOrNull("fornecedor"));
				// If the result has no "codfornecprinc" column, the supplier counts as its own
				// main supplier.
				try {
					fornecedor.setCodigoFornecedorPrincipal(dr.getIntOrNull("codfornecprinc"));
				} catch (Exception exception) {
					fornecedor.setCodigoFornecedorPrincipal(fornecedor.getCodigo());
				}
				prod.setFornecedor(fornecedor);
			}
			prod.setComCampanhaDescontoProgressivo(dr.getStringOrNull("temcampanhadescontoprogressivo").equals("S"));
			prod.setPositivacao(dr.getInt("positivacao"));
			prod.setPossuiMedia(dr.getString("possuimedia").equals("S"));
			prod.setMultiplo(dr.getDouble("multiplo"));
			// A null box quantity defaults to 1.
			prod.setQtUnitCX(dr.getDoubleOrNull("qtunitcx") != null ? dr.getDoubleOrNull("qtunitcx") : 1);

			prod.setPrecoRevista(dr.getDouble("precorevista"));
			prod.setValorUltimaEntradaMes(dr.getDouble("vlultentmes"));

			// Goal columns are only read when sales-forecast goals are in use, as the query is
			// expected to include them only then.
			if (metaPrevisao) {
				prod.setVolumePrevistoMeta(dr.getDouble("volumeprevisto"));
				prod.setQuantidadeAtingidaMeta(dr.getDouble("qtdevendameta"));
			}
			
			double precoFixo = 0;

			// If the result has no "precofixo" column, the fixed price stays 0, so surcharges are
			// always applied.
			try {
				precoFixo = dr.getDouble("precofixo");
			} catch (Exception exception) { 
			}

			// A missing or unreadable registration date is stored as null rather than failing the
			// whole listing.
			try {
				prod.setDataCadastro(dr.getDateOrNull("dtcadastro"));
			} catch (Exception exception) {
				prod.setDataCadastro(null);
			}

			prod.setTipoEstoque(dr.getString("tipoestoque"));
			prod.setTotalEmbalagensDisponiveis(dr.getInt("totalembalagensdisponiveis"));

			prod.setCorItemCapitao(dr.getString("codcorhex"));
			prod.setCorFamiliaItens(dr.getString("codcorfamiliaitem"));

			prod.setInformacoesTecnicas(dr.getStringOrNull("informacoestecnicas"));
			// Surcharges apply to every product except type "CB" with a positive fixed price.
			// Telemarketing and counter-reserve surcharges are exclusive, with telemarketing
			// winning; the FV percentage is applied on top of either. Example: price 10.00,
			// telemarketing 5 and FV 10 gives 10.50, then 11.55.
			if (!prod.getTipoMercadoria().equals("CB") || !(precoFixo > 0)) {
				if (search.getAcrescimoTelemarketing() != 0) {
					prod.setPrecoTabela(prod.getPrecoTabela() * ((search.getAcrescimoTelemarketing() / 100) + 1d));
				} else if (search.getAcrescimoBalcaoReserva() != 0) {
					prod.setPrecoTabela(prod.getPrecoTabela() * ((search.getAcrescimoBalcaoReserva() / 100) + 1d));
				}
				// The price is rounded to two decimals only when an FV percentage will be applied;
				// a zero FV leaves the earlier result unrounded.
				if (search.getPercAcrescimoFV() != 0) {
					prod.setPrecoTabela(norvavan.android.Data.Utilities.Math.round(prod.getPrecoTabela(), 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO));
				}
				prod.setPrecoTabela(prod.getPrecoTabela() * ((search.getPercAcrescimoFV() / 100) + 1d));
			}

			prod.setCorPrePedido(dr.getString("corprepedido"));
			list.add(prod);
		}
		dr.close();

		return list;
	}

	/**
	 * Joins conditions into one AND group, e.g. [a, b] gives "AND (a AND b) \n". An empty list
	 * gives an empty string, so nothing is added to the query.
	 */
	public final String getFiltroPersonalizadoProdutos(ArrayList<String> listCondicoes) {
		StringBuilder str = new StringBuilder("");

		for (int i = 0; i < listCondicoes.size(); i++) {
			String condicao = listCondicoes.get(i);

			if (i == 0) {
				str.append("AND (");
				str.append(condicao);
			} else {
				str.append(" AND ").append(condicao);
			}
			if (i + 1 == listCondicoes.size()) {
				str.append(") \n");
			}
		}
		return str.toString();
	}

	/**
	 * Builds a SQL condition comparing the seller's commission column with a threshold. Operator
	 * and threshold come from configuration when both settings exist, otherwise from
	 * MXSCOMISSAODIFERENCIADA. An unknown operator yields 0, so no row passes.
	 */
	public final String getCondicaoComissaoFiltroProdutos(Search search) {

		String tempComissao;

		if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OPERADOR_COMISSAO_DIFERENCIADA", null) != null &&
				selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERCENTUAL_COMISSAO_DIFERENCIADA", null) != null) {

			String operadorComissao = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OPERADOR_COMISSAO_DIFERENCIADA", null);
			String percentualComissao = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERCENTUAL_COMISSAO_DIFERENCIADA", null);

			tempComissao = "(CASE ('" + operadorComissao + "')\n";
			tempComissao += "    WHEN '>' THEN {COLUNA_COMISSAO} > (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '<' THEN {COLUNA_COMISSAO} < (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '>=' THEN {COLUNA_COMISSAO} >= (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '<=' THEN {COLUNA_COMISSAO} <= (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '==' THEN {COLUNA_COMISSAO} == (" + percentualComissao + ")\n";
			tempComissao += "    WHEN '=' THEN {COLUNA_COMISSAO} == (" + percentualComissao + ")\n";
			tempComissao += "    ELSE 0\n";
			tempComissao += "END)\n";
		} else {
			tempComissao = "";
			tempComissao += "(CASE (SELECT MXSCOMISSAODIFERENCIADA.operador FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '>' THEN {COLUNA_COMISSAO} > (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '<' THEN {COLUNA_COMISSAO} < (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '>=' THEN {COLUNA_COMISSAO} >= (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '<=' THEN {COLUNA_COMISSAO} <= (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '==' THEN {COLUNA_COMISSAO} == (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    WHEN '=' THEN {COLUNA_COMISSAO} == (SELECT MXSCOMISSAODIFERENCIADA.comissao FROM MXSCOMISSAODIFERENCIADA)\n";
			tempComissao += "    ELSE 0\n";
			tempComissao += "END)\n";
		}

		// The placeholder is replaced last, so both branches share the same column choice.
		String colunaComissao = getColunaComissaoPorTipoVendedor(search);
		return tempComissao.replace("{COLUNA_COMISSAO}", colunaComissao);
	}

	/**
	 * A null seller type is treated as "I". Any type other than "I" or "E" uses the representative
	 * commission column.
	 */
	public final String getColunaComissaoPorTipoVendedor(Search search) {
		String tipoVendedor;
		//Comissão que será verificada no banco de dados
		if(search.getTipoVendedor() != null) {
			tipoVendedor = search.getTipoVendedor();
		} else {
			tipoVendedor = "I";
		}

		switch (tipoVendedor) {
			case "I":
				return "mxsprodut.pcomint1";
			case "E":
				return "mxsprodut.pcomext1";
			default:
				return "mxsprodut.pcomrep1";
		}
	}

	/**
	 * Each selected filter sets one bit of the legend code. Example: promotion plus gift gives 2 |
	 * 4 = 6; none gives 0.
	 */
	public final int validarCodigoDeLegenda(Search search) {

		int codigoLegenda = 0;
		if (search.isSomenteProdDescQtde())
			codigoLegenda = codigoLegenda | 1;
		if (search.isSomenteProdPromocao())
			codigoLegenda = codigoLegenda | 2;
		if (search.isSomenteProdBrinde())
			codigoLegenda = codigoLegenda | 4;
		if (search.isComCampanha())
			codigoLegenda = codigoLegenda | 32;
		if (search.isCampanhaPorPontuacao())
			codigoLegenda = codigoLegenda | 64;
		if ( search.isPossuiSimilares())
			codigoLegenda = codigoLegenda | 4096;
		return codigoLegenda;
	}

	public Double ObterPercentualComissaoFaixaDeDescontoLucratividade(int codigoProduto, Pedido pedido,
			double descontoRateado) {

		String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoLucratividade();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codigoProduto);
		// The discount fraction goes to the query as a percentage, so 0.125 is sent as 12.5.
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, ((descontoRateado * 100) * 100) / 100);
		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());

		return cmd.ExecuteScalarDouble();
	}

	/**
	 * Restrictions registered for branch '99' match every branch.
	 */
	public final boolean ExisteRestricao(String codFilial, int codTipoVenda) {
		String sql = "SELECT COUNT(*) FROM MXSRESTRICAOVENDABON R ";
		sql += " WHERE (R.CODFILIAL = :codfilial OR R.CODFILIAL = '99') ";
		sql += String.format(" AND R.CODTIPOVENDA = %s ", codTipoVenda);

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);
		cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, String.valueOf(codFilial));

		Integer aux = cmd.ExecuteScalarInteger();
		return aux > 0;
	}

	public Double ObterPercentualComissaoFaixaDeDescontoPlanoPagamento(Pedido pedido, int codEpto, int codSec,
			int codProd, String classeProduto, double descontoRateado) {
		String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoPlanoPagamento();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
		cmd.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":classeproduto", DataParameter.DataType.STRING, classeProduto);
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, ((descontoRateado * 100) * 100) / 100);

		return cmd.ExecuteScalarDouble();
	}

	/**
	 * Returns one entry per commission range; an empty list means no ranges are configured.
	 */
	public List<ComissaoProgressivaProduto> ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento(Pedido pedido, int codEpto, int codSec,
			int codProd, String classeProduto) {

		String sql = SQLProdutos.ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());
		cmd.Parameters.add(":codplpag", DataParameter.DataType.NUMBER, pedido.getPlanoPagamento().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":classeproduto", DataParameter.DataType.STRING, classeProduto);
		cmd.setCommandText(sql);

		DataReader dr = DBManager().getDbReader(cmd);
		List<ComissaoProgressivaProduto> ret = new LinkedList<>();
		while(dr.Read()) {
			ComissaoProgressivaProduto comissaoProgressiva = new ComissaoProgressivaProduto();
			comissaoProgressiva.setPercom(dr.getDouble("percom"));
			comissaoProgressiva.setPerdescini(dr.getDouble("percdescini"));
			comissaoProgressiva.setPerdescfim(dr.getDouble("percdescfim"));
			ret.add(comissaoProgressiva);
		}
		dr.close();
		return ret;
	}

	public Double ObterPercentualComissaoFaixaDeDescontoRCA(Pedido pedido, int codEpto, int codSec, int codProd,
			double descontoRateado) {
		String sql = SQLProdutos.ObterPercentualComissaoFaixaDeDescontoRCA();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		// The discount is turned into a percentage, rounded to the sale's decimal places, then
		// truncated to two decimals. Example: 0.123456 with 4 decimal places gives 12.3456, then
		// 1234.56, then 1234, then 12.34.
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, norvavan.android.Data.Utilities.Math.truncate((norvavan.android.Data.Utilities.Math.round(descontoRateado * 100, pedido.getConfiguracoes().getNumCasasDecimaisVenda(), norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * 100)) / 100.0);
		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());

		return cmd.ExecuteScalarDouble();
	}

	/**
	 * Same ranges as above, filtered through the RCA's own settings and the discount sent as a
	 * percentage.
	 */
	public List<ComissaoProgressivaProduto> ObterListaPercentualComissaoFaixaDeDescontoRCA(Pedido pedido, int codEpto, int codSec,
			int codProd, double descontoRateado) {
		String sql = SQLProdutos.ObterListaPercentualComissaoFaixaDeDescontoRCA();

		DataCommand cmd = this.DBManager().GetCommand();
		cmd.setCommandText(sql);

		cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, pedido.getRepresentante().getCodigo());
		cmd.Parameters.add(":codepto", DataParameter.DataType.NUMBER, codEpto);
		cmd.Parameters.add(":codsec", DataParameter.DataType.NUMBER, codSec);
		cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
		cmd.Parameters.add(":perc", DataParameter.DataType.NUMBER, ((descontoRateado * 100) * 100) / 100);
		cmd.Parameters.add(":tipovendedor", DataParameter.DataType.STRING, pedido.getRepresentante().getTipoVendedor());

		cmd.setCommandText(sql);

		DataReader dr = DBManager().getDbReader(cmd);
		List<ComissaoProgressivaProduto> ret = new LinkedList<>();
		while(dr.Read()) {
			ComissaoProgressivaProduto comissaoProgressiva = new ComissaoProgressivaProduto();
			comissaoProgressiva.setPercom(dr.getDouble("percom"));
			comissaoProgressiva.setPerdescini(dr.getDouble("percdescini"));
			comissaoProgressiva.setPerdescfim(dr.getDouble("percdescfim"));
			ret.add(comissaoProgressiva);
		}
		dr.close();
		return ret;
	}
}
