package selratia.android.DAL;
import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.UltimaEntrada;
import selratia.android.sql.ProdutoCestaSql;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLProdutos;

public class Produtos extends DataAccessLayerBase {

// Método que carrega o produto que está na cesta (componente do pacote)
    public boolean CarregarProdutoCesta(Produto produto, String codFilial, int numRegiao, int indexPreco, int codEst, int codCli, int codCliPrinc, int numCasasDecVenda) {
        boolean ret = false;
        String sql;
        DataCommand cmd = DBManager().GetCommand();
        DataReader dr;

        sql = SQLProdutos.CarregarProdutoCesta();
        // Placeholders are filled before the command is set: the price column index goes in as
        // text and the extra condition is left empty. Every row read overwrites the same fields,
        // so the last row wins.
        cmd.setCommandText(sql.replace("{INDEXPRECO}", Integer.toString(indexPreco)).replace("{VADITIONALPARAM}", ""));
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("numcasasdecvenda", DataParameter.DataType.NUMBER, numCasasDecVenda);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);
        // "S" when the order's settings or its branch enable sale by package, otherwise "N"; &&
        // binds tighter than ||, so each side checks the order first. With no current order the
        // value is always "N".
        cmd.Parameters.add("usaemb", DataParameter.DataType.STRING, App.getPedido() != null && App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() || (App.getPedido() != null && App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) ? "S" : "N");
        dr = DBManager().getDbReader(cmd);

        while (dr.Read()) {
            double precoTabelaTemp = dr.getDouble("pvenda");
            produto.setPrecoTabelaIdx(precoTabelaTemp);
            produto.setQtItensCestaBasica(dr.getDouble("qtitens"));

            produto.setPrecoTabela(dr.getDouble("pvenda"));
            produto.setPrecoVenda(dr.getDouble("pvenda"));
            produto.setPrecoVenda1(dr.getDouble("pvenda1"));
            produto.setPrecoMinimo(dr.getDoubleOrNull("PRECOMINIMOVENDA"));
            // Starts equal to the minimum price read just above.
            produto.setPrecoMinimoSemFator(produto.getPrecoMinimo());
            produto.getFrete().setDescontaFrete(dr.getString("DESCONTAFRETE").equals("S"));
            produto.getFrete().setPercDescontoFreteFOB(dr.getDouble("PERDESCFOB"));
            produto.getTributacao().getSt().setValorSTEntrada(dr.getDouble("VLST"));
        }
        dr.close();

        // Verifica se a cesta possui itens com preço cadastrado
        String sqlPreco = "where codprodacab = " + produto.getCodigo() + "\n";
        // Only whether a row exists matters here. The product code is an int concatenated into the
        // text rather than bound as a parameter.
        DataCommand cmdATemPreco = DBManager().GetCommand();
        cmdATemPreco.setCommandText("select * from MXSPRECOCESTAITEM "+sqlPreco+"limit 1 ");
        DataReader drtemPreco = DBManager().getDbReader(cmdATemPreco);
        boolean consulta = false;
        while (drtemPreco.Read()) {
            consulta = true;
        }
        drtemPreco.close();

        // The same command is reused, so the parameters of the first query (including usaemb and
        // numcasasdecvenda) must be cleared before the second query binds its own set.
        cmd.Parameters.clear();
        // The package variant is chosen only when the basket has item prices and sale by package
        // is enabled in the order's settings or its branch; otherwise the plain fixed-price query
        // is used.
        if(consulta && App.getPedido() != null && (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() || App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())) {
            cmd.setCommandText(SQLProdutos.CarregarPoliticaPrecoFixoCestaPorEmbalagem());
        } else {
            cmd.setCommandText(SQLProdutos.CarregarPoliticaPrecoFixoCesta());
        }
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);
        cmd.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCli);
        cmd.Parameters.add("codcliprinc", DataParameter.DataType.NUMBER, codCliPrinc);
        dr = DBManager().getDbReader(cmd);
        if (dr.Read()) {
            // A fixed basket price replaces every price loaded above. The method returns true only
            // on this path; without a CODPRECOCESTA the prices from the first query stay and it
            // returns false.
            if (dr.getIntOrNull("CODPRECOCESTA") != null) {
                produto.getPoliticasComerciais().setCodigoPoliticaCestaBasica(dr.getInt("CODPRECOCESTA"));
                produto.setPrecoTabelaIdx(dr.getDouble("PrecoFixo"));
                produto.setPrecoTabela(dr.getDouble("PrecoFixo"));
                produto.setPrecoVenda(dr.getDouble("PrecoFixo"));
                produto.setPrecoVenda1(dr.getDouble("PrecoFixo"));
                produto.setPrecoFixoCestaBasica(true);
                ret = true;
            }
        }
        dr.close();

        return ret;
    }

    /**
     * Returns an empty list when the finished product has no components; each component carries
     * only code, barcode, quantity and the open-kit flag.
     */
    public List<Produto> listarProdutosDentroDaCesta(int codigoProdutoAcabado) {
        final String sql = ProdutoCestaSql.Companion.produtosDaCesta();
        final DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprodacab", DataParameter.DataType.NUMBER, codigoProdutoAcabado);
        final DataReader dr = DBManager().getDbReader(cmd);

        List<Produto> listaProdutos = new ArrayList<>();
        while (dr.Read()) {
            Produto produtoMateriaPrima = new Produto();
            produtoMateriaPrima.setCodigo(dr.getInt("codprodmp"));
            produtoMateriaPrima.setCodigoBarras(dr.getLong("codauxiliar"));
            produtoMateriaPrima.setQuantidade(dr.getDouble("qtprodmp"));
            produtoMateriaPrima.setKitOpen(dr.getString("kitaberto").equals("S"));

            listaProdutos.add(produtoMateriaPrima);
        }
        dr.close();
        return listaProdutos;
    }

    // Carrega os custos do produto
	public void CarregarCustosProduto(Produto produto, int numRegiao, String codFil) {
		// A null product is ignored without touching the database.
		if (produto == null)
			return;
        String sql;

        // Packaged-priced products read costs from a separate query; both return the same columns.
        sql = produto.isProdutoPrecificadoEmbalagem() ? SQLProdutos.ObterCustosProdutoEmbalagem() : SQLProdutos.ObterCustosProduto();

		DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        DataReader dr = DBManager().getDbReader(cmd);
		// Each cost is written to its working field and to its "Original" field with the same
		// value, so both start equal. With no row the product keeps its previous costs; with
		// several, the last row wins.
		while (dr.Read()) {
			produto.setCustoContabilOriginal(dr.getDouble("custocont"));
			produto.setCustoContabil(dr.getDouble("custocont"));
			produto.setCustoFinanceiroEstoqueOriginal(dr.getDouble("custofin"));
			produto.setCustoFinanceiroEstoque(dr.getDouble("custofin"));
        	produto.setCustoFinanceiroOriginal(dr.getDouble("custofin"));
            produto.setCustoFinanceiroOriginalSemSt(dr.getDouble("custofinsemst"));
            produto.setCustoFinanceiro(dr.getDouble("custofin"));
			produto.setCustoRealOriginal(dr.getDouble("custoreal"));
			produto.setCustoReal(dr.getDouble("custoreal"));
			produto.setCustoReposicaoOriginal(dr.getDouble("custorep"));
			produto.setCustoReposicao(dr.getDouble("custorep"));
			produto.setCustoNotaFiscalSemSt(dr.getDouble("custonfsemst"));
			// In this method the value comes from vlultent, the same column as the last entry
			// value below.
			produto.setCustoNotaFiscalSemSt_St(dr.getDouble("vlultent"));
			produto.setValorUltEnt(dr.getDouble("vlultent"));
		    produto.setVlultentcontsemst(dr.getDouble("vlultentcontsemst"));

            // A new UltimaEntrada is built per row, replacing any earlier one on the product.
            UltimaEntrada ultimaEntrada = new UltimaEntrada();
                ultimaEntrada.setValorST(dr.getDouble("VLSTULTENT"));
                    ultimaEntrada.setValorSTGuia(dr.getDouble("VLSTGUIAULTENT"));
                        ultimaEntrada.setCustoNFSemSTGuia(dr.getDouble("CUSTONFSEMSTGUIAULTENT"));
                        ultimaEntrada.setIVA(dr.getDouble("IVAULTENT"));
                        ultimaEntrada.setAliqICMS1(dr.getDouble("ALIQICMS1ULTENT"));
                        ultimaEntrada.setAliqICMS2(dr.getDouble("ALIQICMS2ULTENT"));
                        ultimaEntrada.setReducaoBaseIVA(dr.getDouble("REDBASEIVAULTENT"));
                        ultimaEntrada.setPercICMSFreteFOB(dr.getDouble("PERCICMSFRETEFOBSTULTENT"));
                        ultimaEntrada.setValorFreteConhecimento(dr.getDouble("VLFRETECONHECULTENT"));
                        ultimaEntrada.setPercAliqExternaGuia(dr.getDouble("PERCALIQEXTGUIAULTENT"));
                        ultimaEntrada.setBaseICMS(dr.getDouble("BASEICMSULTENT"));
                        ultimaEntrada.setMVA(dr.getDouble("PERCMVAORIGULTENT"));
             produto.setUltimaEntrada(ultimaEntrada);

        }
        dr.close();
	}
    
    /**
     * Unlike CarregarCustosProduto there is no null check, so produto must not be null; usaemb
     * follows the same rule as in CarregarProdutoCesta.
     */
    public void CarregarCustosProdutoCesta(Produto produto, int numRegiao, String codFil) {
        String sql;
        DataCommand cmd = DBManager().GetCommand();
        DataReader dr;

        sql = SQLProdutos.ObterCustosProdutoCesta();
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegiao);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        cmd.Parameters.add("usaemb", DataParameter.DataType.STRING, App.getPedido() != null && App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() || (App.getPedido() != null && App.getPedido().getFilial() != null && App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) ? "S" : "N");
        cmd.setCommandText(sql);
        dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setCustoContabilOriginal(dr.getDouble("custocont"));
            produto.setCustoContabil(dr.getDouble("custocont"));
            produto.setCustoFinanceiroEstoqueOriginal(dr.getDouble("custofin"));
            produto.setCustoFinanceiroEstoque(dr.getDouble("custofin"));
            produto.setCustoFinanceiroOriginal(dr.getDouble("custofin"));
            produto.setCustoFinanceiro(dr.getDouble("custofin"));
            produto.setCustoRealOriginal(dr.getDouble("custoreal"));
            produto.setCustoReal(dr.getDouble("custoreal"));
            produto.setCustoReposicaoOriginal(dr.getDouble("custorep"));
            produto.setCustoReposicao(dr.getDouble("custorep"));
            produto.setCustoNotaFiscalSemSt(dr.getDouble("custonfsemst"));
            produto.setCustoNotaFiscalSemSt_St(dr.getDouble("custonfsemst_st"));
        }
        dr.close();
    }

// Carrega o estoque
// Carrega o estoque do produto (Estoque Disponível)
    public void CarregarEstoqueDisponivelProduto(Produto produto, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas, final Pedido pedido) {
        // Both settings are read before the null check, so they are queried even when produto is
        // null.
        final boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
		String sql;
        Pedidos pedidos = new Pedidos();
        boolean naoRevalidarEstEdicao = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(selratia.android.Entity.OrigemConfiguracoes.SelraTia,"NAO_REVALIDAR_EST_EDICAO", false);

        if (produto == null)
            return;

		sql = SQLProdutos.ObterEstoqueProduto();
		DataCommand cmd = DBManager().GetCommand();

        // Either restricts stock to the branches the user may see, bound by CODUSUARIO, or to the
        // single branch codFil.
        if (usaFiliaisPermitidas) {
            if (validaEstoqueFilialEstoque) {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        } else {
            sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial = :codfilial ");
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        }

        // Desconta o estoque pendente conforme a configuração da filial ou o parâmetro recebido
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || estPendente) {
            sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }

        // Reserved quantity is left out only when the setting is on and an order already sent is
        // being edited; in every other case it is subtracted.
        if (naoRevalidarEstEdicao && (pedido.isEdicaoPedido() && pedidos.identificarPedidoEnviado(pedido.getNumPedido()))) {
            sql = sql.replace("{ESTRESERV}", "");
        } else {
            sql = sql.replace("{ESTRESERV}", " - ifnull (qtreserv, 0)");
        }

        // All three placeholders must be replaced by this point, or the text reaches the database
        // with braces in it.
        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
		DataReader dr = DBManager().getDbReader(cmd);
		while (dr.Read()) {
			produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
		}
		dr.close();
	}

    /**
     * Returns 0.0 when no stock row matches. The pending-stock setting is read for
     * codigoFilialConfig, which may differ from codFil used in the filter.
     */
    public double obterEstoqueProduto(int codProd, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas, String codigoFilialConfig) {
        final boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
        String sql;
        double estoqueDisponivel = 0.0;

        sql = SQLProdutos.ObterEstoqueProduto();
        DataCommand cmd = DBManager().GetCommand();

        if (usaFiliaisPermitidas) {
            if (validaEstoqueFilialEstoque) {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        } else {
            sql = sql.replace("{ADITIONALPARAMS}", " AND mxsest.codfilial = :codfilial ");
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        }

        // Desconta o estoque pendente conforme a configuração da filial ou o parâmetro recebido
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean(codigoFilialConfig, "BLOQUEIAVENDAESTPENDENTE", false) || estPendente) {
            sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }

        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            estoqueDisponivel = dr.getDouble("estoquedisp");
        }
        dr.close();

        return estoqueDisponivel;
    }

//  Carrega o estoque do produto (Estoque Contábil) Seleção de produtos
    public void CarregarEstoqueContabil(Produto produto, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas) {
      String sql;
		if (produto == null)
			return;
		sql = SQLProdutos.ObterEstoqueContabilProduto();
		DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFil);
		DataReader dr = DBManager().getDbReader(cmd);
		// Fills both the selection and the list field from the same value.
		while (dr.Read()) {
			produto.setEstoqueContabilDisponivel(dr.getDouble("estoquedisp"));
			produto.setEstoqueContabilDisponivelLista(dr.getDouble("estoquedisp"));
		}
		dr.close();

	}

//  Carrega o estoque do produto (Estoque Contábil) Lista de produtos
    public void CarregarEstoqueContabilLista(Produto produto, String codFil) {
      String sql;
      if (produto == null)
          return;
        sql = SQLProdutos.ObterEstoqueContabilProduto();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFil);
        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setEstoqueContabilDisponivelLista(dr.getDouble("estoquedisp"));
        }
        dr.close();

    }

	public boolean isExistemProdutosBonificaveisBroker(String codFilial) {
	    boolean existemProduto = false;
        int quantidadeProdutos = 0;

		DataCommand cmd = DBManager().GetCommand();
		final String sql = SQLProdutos.QuantidadeProdutosBonificafeisBroker();
		cmd.Parameters.add("codigofilial", DataParameter.DataType.STRING, codFilial);
		cmd.setCommandText(sql);
		DataReader dr = DBManager().getDbReader(cmd);
		// Zero when the query returns no row, so the method returns false.
		while (dr.Read()) {
            quantidadeProdutos = dr.getInt("quantidade");
		}
		if (quantidadeProdutos > 0) {
		    existemProduto = true;
        }
		return existemProduto;
	}

	//Carrega estoque do produto da cesta
    public void CarregarEstoqueDisponivelProdutoCesta(Produto produto, String codFil, Boolean estPendente, boolean usaFiliaisPermitidas) {
        final boolean validaEstoqueFilialEstoque = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
        String sql;
        DataCommand cmd = DBManager().GetCommand();
        DataReader dr;

        sql = SQLProdutos.ObterEstoqueProdutoCesta();
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);

        if (usaFiliaisPermitidas) {
            if (validaEstoqueFilialEstoque) {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsestcesta.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") ");
            } else {
                sql = sql.replace("{ADITIONALPARAMS}", " AND mxsestcesta.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ");
            }
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        } else {
            sql = sql.replace("{ADITIONALPARAMS}", " AND mxsestcesta.codfilial = :codfilial ");
            cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        }

        if (estPendente) {
            sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
        } else {
            sql = sql.replace("{ESTPEND}", "");
        }
        cmd.setCommandText(sql);
        dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
        }
        dr.close();
    }


    // Carrega o estoque do produto (Estoque Disponível) para a Entrega Futura
    public void carregarEstoqueDisponivelProdutoEntregaFutura(Produto produto, long numPed) {
        String sql;
        if (produto == null)
            return;
        sql = SQLProdutos.ObterEstoqueProdutoEntregaFutura();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cmd.Parameters.add("numped", DataParameter.DataType.NUMBER, numPed);
        DataReader dr = DBManager().getDbReader(cmd);
        while (dr.Read()) {
            produto.setEstoqueDisponivel(dr.getDouble("estoquedisp"));
        }
        dr.close();
    }

    public int defineCodStPrecificacao(int codProd, int numRegi, String codFil, String uf) {
        int codSt = 0;
        // The UF of the current order's region wins when it is present and not empty; otherwise
        // the caller's uf is used.
        String ufCliente = (App.getPedido() != null &&
                App.getPedido().getRegiao() != null &&
                !App.getPedido().getRegiao().toString().isEmpty() &&
                !"".equals(App.getPedido().getRegiao().getUf()) &&
                App.getPedido().getRegiao().getUf() != null) ? App.getPedido().getRegiao().getUf() : uf;

        String sql = "";
        sql = SQLProdutos.defineCodStPrecificacao();
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText(sql);
        cmd.Parameters.add("codprod", DataParameter.DataType.NUMBER, codProd);
        cmd.Parameters.add("numregiao", DataParameter.DataType.NUMBER, numRegi);
        cmd.Parameters.add("codfilial", DataParameter.DataType.STRING, codFil);
        cmd.Parameters.add("ufcliente", DataParameter.DataType.STRING, ufCliente);
        DataReader dr = DBManager().getDbReader(cmd);
        // Only the first column of the first row is used; 0 is returned when nothing matches.
        if (dr.Read()) {
            codSt = dr.getInt(0);
        }
        dr.close();

        return codSt;
    }
}
