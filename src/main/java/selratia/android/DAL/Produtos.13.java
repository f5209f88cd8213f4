package selratia.android.DAL;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLProdutos;

@SuppressWarnings("ucd")
public class Produtos extends DataAccessLayerBase {
	/**
	 * Lista os produtos da campanha de desconto, agrupados por produto
	 * 
	 * @param campanhaDesconto
	 *            campanha a ser filtrada
	 * @param codFilial
	 *            filial de estoque selecionada, vazia para usar a filial de retira
	 * @return Map com os produtos encontrados
	 */
	public Map<Long, List<Produto>> listarProdutosCampanhaDesconto(CampanhaDesconto campanhaDesconto, String codFilial)
			throws CarregarCampanhaException {
		// LinkedHashMap keeps groups in the order the query returns rows, so callers see products
		// in query order.
		Map<Long, List<Produto>> lista = new LinkedHashMap<Long, List<Produto>>();
		// Lista que percorrida para guardar os cod prod principais que nao estao na base
		Set<Integer> listaCodProdPrincNmaoEncontrados = new HashSet<>();
		// A null result means the filial has no retira list. The query then falls back to the
		// product's retira filial or the order filial.
		List<String> listaFiliaisRetira = new Filiais().ObterFiliaisRetiraFilial(App.getPedido().getFilial().getCodigo());
		String strFiliaisRetira = SQLProdutos.ListarProdutosCampanhaDesconto();
		String strCodFilial;
		String strSubQuery;
		String qEstoqDisp;
		String qEstoqDispFinal;


		if(listaFiliaisRetira == null)
			strCodFilial = "ifnull(prod.codfilialretira, :codfilial)";
		else{
			StringBuilder stringBuilder = new StringBuilder();
			for (String obj : listaFiliaisRetira) {
				stringBuilder.append("'"+obj+"',");
			}
			// Drops the trailing comma, so ["1","2"] becomes '1','2'. A non-null list needs at
			// least one entry here.
			strCodFilial = stringBuilder.substring(0, stringBuilder.length()-1);
		}

		strFiliaisRetira = strFiliaisRetira.replace("{FILIALRETIRA}", strCodFilial);

		DataCommand cmd = DBManager().GetCommand();
		Log.e("PRINT_GET_VARIAVEIS",Integer.toString(campanhaDesconto.getCodigo())+" "+ App.getPedido().getFilial().getCodigo()+" "+App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado());
		cmd.Parameters.add(":codigocampanha", DataType.NUMBER, campanhaDesconto.getCodigo());
		cmd.Parameters.add(":codfilial", DataType.STRING, App.getPedido().getFilial().getCodigo());
		cmd.Parameters.add(":utilizafilialretira", DataType.STRING, App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado() ? "S" : "N");

		boolean utilizaEmbalagemCampanha = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_EMBALAGEM_CAMPANHA_3306", false);
		boolean utilizaEmbalagem = selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false)
				|| App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem();
		boolean isUtilizaMultFaixa = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_MULT_FAIXA", false);
		boolean utilizarProdFilhoEmbalagem = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_EMB_PROD_FILHO", false);

		if (utilizaEmbalagemCampanha && utilizaEmbalagem && !utilizarProdFilhoEmbalagem) {
			// This swaps in a different template and replaces the whole text built so far.
			strFiliaisRetira = SQLProdutos.ListarProdutosEmbalagemCampanhaDesconto();
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_EMBALAGEM}", SQLProdutos.CarregarEmbalagem());
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_INNER_EMBALAGEM}", "LEFT JOIN mxsembalagem emb on (emb.codauxiliar = item.codauxiliar and emb.codprod = item.codprod and (emb.codfilial = :codfilial or campanha.codfilial is null) AND emb.dtinativo IS NULL)");
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_ITEM_PEDIDO}", "and itemped.codigobarras = item.codauxiliar");
		}

		// This and the block above are mutually exclusive, since one requires USA_EMB_PROD_FILHO
		// and the other forbids it.
		if (utilizaEmbalagemCampanha && (utilizaEmbalagem || isUtilizaMultFaixa) && utilizarProdFilhoEmbalagem) {
			strFiliaisRetira = SQLProdutos.ListarProdutosEmbalagemCampanhaDesconto();
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_EMBALAGEM}", SQLProdutos.CarregarEmbalagemFilhos());
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_INNER_EMBALAGEM}", "INNER JOIN mxsembalagem emb on (emb.codauxiliar = item.codauxiliar and emb.codprod = item.codprod and (emb.codfilial = :codfilial or campanha.codfilial is null) AND emb.dtinativo IS NULL)");
			strFiliaisRetira = strFiliaisRetira.replace("{PARAMENTS_ITEM_PEDIDO}", "and itemped.codigobarras = item.codauxiliar");
		}

		// Campaigns keyed by principal product do not restrict items to the auxiliary code of the
		// packaging.
		if (campanhaDesconto.isUtilizaCodProdPrincipal()) {
			strFiliaisRetira = strFiliaisRetira.replace("{USAVENDAEMBALAGEM}", " ");
		} else {
			strFiliaisRetira = strFiliaisRetira.replace("{USAVENDAEMBALAGEM}", " AND item.codauxiliar = embaux.codauxiliar ");
		}

		// The extra quantity columns are selected only for campaign packaging without sale by
		// packaging.
		if (!utilizaEmbalagem && utilizaEmbalagemCampanha) {
			strFiliaisRetira = strFiliaisRetira.replace("{CAMPANHA_3306}", ",  qtminima, qtmaxima");
		} else {
			strFiliaisRetira = strFiliaisRetira.replace("{CAMPANHA_3306}", " ");
		}

		// configurações de estoque
		String qtFrenteLoja = "";
		boolean possuiControleEstoqueLoja;
		possuiControleEstoqueLoja = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false);
		if (possuiControleEstoqueLoja) {
			qtFrenteLoja = " - ifnull (mxsest.qtfrenteloja, 0)";
		}

		// The configured default retira filial is used only when the order filial works with a
		// closed deposit. Otherwise the order filial itself is used.
		String dadosEstoque = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
		if (App.getPedido() != null && App.getPedido().getFilial() != null && !App.getPedido()
				.getFilial().isUtilizaEstoqueDepositoFechado()) {
			dadosEstoque = App.getPedido().getFilial().getCodigo();
		}

		cmd.Parameters.add(":codfilialretira", DataType.STRING, dadosEstoque);
		cmd.Parameters.add(":codusuario", DataType.NUMBER, App.getUsuario().getId());
		cmd.Parameters.add(":regiao", DataType.NUMBER, App.getPedido().getNumRegiao());

		boolean validaEstoque;
		String validaEstoqueDeposito;

		validaEstoqueDeposito = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(
				OrigemConfiguracoes.SelraTia, "TOTALIZA_ESTOQUE_LISTAGEM_PRODUTO", "N");
		// Only an exact "S" enables totalizing. Any other value counts as off.
		validaEstoque = validaEstoqueDeposito.equals("S");

		// Adds up each filial's free stock, floored at zero per row. For example, filial A with 10
		// total, 3 reserved and 0 blocked gives 7; filial B with 2 total and 5 reserved gives 0,
		// not -3. The sum is 7.
		strSubQuery = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest where  mxsest.codprod = prod.codprod {REPLACE}) ";

		// When totalizing, stock is summed over every permitted filial, or over the permitted
		// stock filiais if VALIDA_ESTOQUE_FILIAL_ESTOQUE is set.
		if (App.getFiltroProdutos().isTotalizaEstoqueListagemProduto() || validaEstoque) {
			boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE",
					String.valueOf(App.getUsuario().getId()), false, true);
			if (validaEstoqueFilialEstoque) {
				qEstoqDisp = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque()
						+ ") ";
			} else {
				qEstoqDisp = " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
			}
			validaEstoque = true;
		} else {
			// A "0" retira filial means none is defined. Otherwise the retira filial is used when
			// the permitted list yields it, falling back to the permitted-filial query.
			if (!"0".equals(dadosEstoque)) {
				qEstoqDisp = SQLFiliais.ObterFiliaisPermitidas();
				qEstoqDisp = " AND mxsest.codfilial in (ifnull((" + qEstoqDisp.toLowerCase()
						+ " AND codfilial = :codfilialretira), (" + qEstoqDisp.toLowerCase() + ")))";
				validaEstoque = true;
			} else {
				if (!App.getPedido().getFilial().isUtilizaEstoqueDepositoFechado()) {
					// Without a filial filter, the stock comes from the main query's est row
					// instead of a sum over mxsest. That is why validaEstoque is false here.
					strSubQuery = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
					validaEstoque = false;
					qEstoqDisp = "";
				} else {
					validaEstoque = true;
					// An empty codFilial means no stock filial was chosen, so the retira filiais
					// of the order filial are used.
					if (codFilial.isEmpty()) {
						if(listaFiliaisRetira == null)
							qEstoqDisp = " AND mxsest.codfilial in (ifnull(prod.codfilialretira, :codfilial)) ";
						else{
							qEstoqDisp = " AND mxsest.codfilial in (select codfilialretira from mxsfilialretira INNER JOIN MXSACESSODADOS a on a.chavedados = codfilialretira and a.codusuario = :codusuario where codfilialvenda = :codfilial) ";
						}
					} else {
						qEstoqDisp = " AND mxsest.codfilial = :codfilialestoque ";
						cmd.Parameters.add(":codfilialestoque", DataType.STRING, codFilial);
					}
				}
			}
		}

		// {REPLACE} is filled before {ESTPEND} and {BLOQUEIA_VENDA_EST_LOJA}, so the fragments
		// placed in it must not contain those placeholders.
		qEstoqDispFinal = strSubQuery.replace("{REPLACE}", qEstoqDisp);

		if (App.getFiltroProdutos().isConsideraEstoquePendente()) {
			// The pending-stock term must use the same table alias as the chosen stock expression:
			// mxsest for the subquery, est for the main-query row.
			if (validaEstoque) {
				qEstoqDispFinal = qEstoqDispFinal.replace("{ESTPEND}",
						" - IFNULL(mxsest.qtpendente,0) ");
			} else {
				qEstoqDispFinal = qEstoqDispFinal
						.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ");
			}
		} else {
			qEstoqDispFinal = qEstoqDispFinal.replace("{ESTPEND}", "");
		}

		qEstoqDispFinal = qEstoqDispFinal.replace("{BLOQUEIA_VENDA_EST_LOJA}", qtFrenteLoja);
		strFiliaisRetira = strFiliaisRetira.replace("{ESTOQUEDISP}", qEstoqDispFinal + " as estoquedisp ");

		cmd.setCommandText(strFiliaisRetira);

		DataReader dr = DBManager().getDbReader(cmd);
		// Indica se o produto principal ja foi encontrado na base
		int CheckProdPrincipal = 0;

		while (dr.Read()) {
			int codprodPrinc = dr.getInt("codprodprinc");
			boolean checkPorduProd = dr.getString("prodprincipal").equals("S");
			Produto produto = new Produto();
			produto.setCodigo(dr.getInt("codprod"));
			produto.setCodigoPrincipal(codprodPrinc);
			produto.setCodigoBarras(dr.getLong("codauxiliar"));
			// Child packaging text is read only when all three packaging settings are on and the
			// row has an auxiliary code.
			if (utilizaEmbalagemCampanha && utilizaEmbalagem && utilizarProdFilhoEmbalagem && dr.getLong("CODAUXILIAR") != 0) {
				produto.setEmbalagem(dr.getString("embalagemfilho"));
				produto.setEmbalagemfilho(dr.getString("embalagemfilho"));
			} else {
				produto.setEmbalagem(dr.getString("embalagem"));
			}
			produto.setDescricao(dr.getStringOrNull("descricao"));
			produto.setPercDescontoCalculado(dr.getDouble("perdesc"));
			produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
			produto.setTipoDesconto(dr.getString("tipodesconto"));
			produto.setPercDescontoFlexivel(dr.getDouble("perdescmax"));
			if (utilizaEmbalagemCampanha && utilizaEmbalagem && dr.getLong("CODAUXILIAR") != 0) {
				EmbalagemProduto embalagemSelecionada = new EmbalagemProduto();
				embalagemSelecionada.setCodBarras(dr.getLong("CODAUXILIAR"));
				embalagemSelecionada.setEmbalagem(dr.getString("EMBALAGEM"));
				// A zero QTUNIT or FATORPRECO is treated as 1, while setQtUnit keeps the raw
				// value.
				embalagemSelecionada.setFator(dr.getDouble("QTUNIT") == 0 ? 1 : dr.getDouble("QTUNIT"));
				embalagemSelecionada.setFatorPreco(dr.getDouble("FATORPRECO") == 0 ? 1 : dr.getDouble("FATORPRECO"));
				embalagemSelecionada.setQtUnit(dr.getDouble("QTUNIT"));
				embalagemSelecionada.setPrecoTabela(dr.getDoubleOrNull("PTABELA"));
				embalagemSelecionada.setPrecoVenda(dr.getDoubleOrNull("PVENDA"));
				embalagemSelecionada.setPrecoOferta(dr.getDoubleOrNull("POFERTA"));
				embalagemSelecionada.setPrecoTabelaAtac(dr.getDoubleOrNull("PTABELAATAC"));
				embalagemSelecionada.setPrecoVendaAtac(dr.getDoubleOrNull("PVENDAATAC"));
				embalagemSelecionada.setPrecoOfertaAtac(dr.getDoubleOrNull("POFERTAATAC"));
				embalagemSelecionada.setQtMaximaVenda(dr.getDoubleOrNull("QTMAXVENDA"));
				embalagemSelecionada.setQtMinimaAtacado(dr.getDoubleOrNull("QTMINIMAATACADO"));
				embalagemSelecionada.setPermiteMultiplicacao(dr.getString("PERMITEMULTIPLICACAO").equals("S"));
				embalagemSelecionada.setPermiteVendaAtacado(dr.getString("PERMITEVENDAATACADO").equals("S"));
				embalagemSelecionada.setTipoEmbalagem(dr.getString("TIPOEMBALAGEM"));
				embalagemSelecionada.setDataOfertaInicio(dr.getDateOrNull("DTOFERTAINI"));
				embalagemSelecionada.setDataOfertaFim(dr.getDateOrNull("DTOFERTAFIM"));
				embalagemSelecionada.setDataOfertaAtacadoInicio(dr.getDateOrNull("DTOFERTAATACINI"));
				embalagemSelecionada.setDataOfertaAtacadoFim(dr.getDateOrNull("DTOFERTAATACFIM"));
				embalagemSelecionada.setDataInativo(dr.getDateOrNull("DTINATIVO"));
				embalagemSelecionada.setUnidade(dr.getString("UNIDADE"));
				produto.setEmbalagemSelecionada(embalagemSelecionada);
			}

			// A cada loop do produto, eu pego a campanha principal e adiciono o
			// produto nela
			// O objetivo de pegar a campanha a cada loop e poder manter um
			// objeto da campanha com uma lista diferente de produto
			CampanhaDesconto auxCampanha = null;
			try {
				// Each row gets its own copy of the campaign, so the row-specific quantities,
				// discount and sequence set below do not leak between products.
				auxCampanha = (CampanhaDesconto) campanhaDesconto.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

			if (!auxCampanha.isUtilizaCodProdPrincipal())
				produto.setQuantidade(dr.getDouble("qtminima"));
			Double qtInseridaAtual = dr.getDoubleOrNull("qtinserida");
			// CheckProdPrincipal stops the search after the first row whose product is its own
			// principal.
			if (auxCampanha.isUtilizaCodProdPrincipal() && CheckProdPrincipal == 0) {
				if (produto.getCodigo() == codprodPrinc) {
					campanhaDesconto.setExisteOprodutoPrincipalNaBase(true);
					auxCampanha.setExisteOprodutoPrincipalNaBase(true);
					CheckProdPrincipal = 1;
				}
			}
			if (qtInseridaAtual != null && qtInseridaAtual > 0) {
				if (utilizaEmbalagem && produto.getEmbalagemSelecionada() != null) {
					// Inserted quantities are in units and become packages here. For example, 24
					// units with a factor of 12 gives 2.
					qtInseridaAtual = ((Double) qtInseridaAtual) / produto.getFatorEmabalagem();
				}
				produto.setQuantidade(qtInseridaAtual);
			}

			auxCampanha.setQtMinima(dr.getDouble("qtminima"));
			auxCampanha.setQtMaxima(dr.getDouble("qtmaxima"));
			auxCampanha.setPercDesconto(dr.getDouble("perdesc"));
			auxCampanha.setProporcionalidade(dr.getString("proporcional").equals("S"));
			auxCampanha.setCodigoProduto(produto.getCodigo());
			auxCampanha.setSequencia(dr.getInt("sequencia"));
			auxCampanha.setQtunit(dr.getDouble("qtunit"));

			if ("MIQ".equals(auxCampanha.getTipoCampanha())) {
				adicionarIntervalos(auxCampanha);
			}

			auxCampanha.setProporcao(dr.getInt("proporcionalidade"));
			// A proportion of 0 becomes 1, so the proportion is never zero.
			if(auxCampanha.getProporcao() == 0){
				auxCampanha.setProporcao(1);
			}
			produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(auxCampanha);

			// Condição exclusiva para campanha PUXADOR
			if (campanhaDesconto.isUtilizaCodProdPrincipal()) {
				// Tratamento para guardar no Map com chave no codigo do
				// produto principal e seus respectivos produtos
				if (checkPorduProd) {
					// Rows flagged as principal open the group keyed by the principal code. Later
					// rows with the same codprodprinc join that group.
					if (lista.get((long) codprodPrinc) == null) {
						lista.put((long) codprodPrinc, new ArrayList<>());
						lista.get((long) codprodPrinc).add(produto);
					} else {
						lista.get((long) codprodPrinc).add(produto);
					}

				} else {
					// A non-principal row only joins a group that already exists. If its principal
					// has not been read yet, the code is recorded as missing, so the query's row
					// order matters.
					if (lista.get((long) codprodPrinc) != null) {
						lista.get((long) codprodPrinc).add(produto);
					} else {
						if ("MIQ".equals(auxCampanha.getTipoCampanha()) && (produto.getCodigoPrincipal() == codprodPrinc)) {
							lista.put((long) produto.getCodigo(), new ArrayList<>());
							lista.get((long) produto.getCodigo()).add(produto);
						} else {
							listaCodProdPrincNmaoEncontrados.add(codprodPrinc);
						}
					}

				}
			} else if (!"MIQ".equals(auxCampanha.getTipoCampanha()) || ((lista.get((long) produto.getCodigoBarras())) == null)) {
				// Tratamento para campanha normal e MIQ, chave sendo o codigo do produto
				lista.put((long) produto.getCodigo(), new ArrayList<>());
				// put replaces any earlier list under the same code, so a repeated codprod keeps
				// only its last row.
				lista.get((long) produto.getCodigo()).add(produto);
			}

		}

		// All rows are read before failing, so the exception carries every principal code that had
		// no group.
		if (!listaCodProdPrincNmaoEncontrados.isEmpty()) {
			throw new CarregarCampanhaException(listaCodProdPrincNmaoEncontrados);
		}

		dr.close();

		return lista;

	}

}
