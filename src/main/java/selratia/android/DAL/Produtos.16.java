package selratia.android.DAL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;

import selratia.android.App;
import selratia.android.Entity.CarcacaSQL;
import selratia.android.Entity.CodigosExtra;
import selratia.android.Entity.ComissaoProgressivaProduto;
import selratia.android.Entity.ComissaoProgressivaRCA;
import selratia.android.Entity.GenericComissaoProssifional;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProdutoAlteracaoPreco;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.sql.SQLCategoriasProduto;
import selratia.android.sql.SQLLogs;
import selratia.android.sql.SQLProdutos;

/**
 * Data-access queries about products, commissions, mix suggestions and packing-factor logs. Each
 * method builds its own command and reads the result locally.
 */
public class Produtos extends DataAccessLayerBase {

    public List<selratia.android.Entity.ComissaoProgressivaRCA> listarComissaoProgressiva() {
        String sql;
        DataCommand command = DBManager().GetCommand();
        sql = SQLProdutos.ListarComissoesProgressivaRca();
        command.setCommandText(sql);
        // Progressive commission bands are limited to the logged-in user's RCA.
        command.Parameters.add("codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());

        DataReader reader;
        reader = DBManager().getDbReader(command);

        List<selratia.android.Entity.ComissaoProgressivaRCA> rcas = null;
        rcas = new ArrayList<selratia.android.Entity.ComissaoProgressivaRCA>();

        while (reader.Read()) {

            rcas.add(new ComissaoProgressivaRCA(reader.getStringOrNull("PRODUTO"),
                    reader.getStringOrNull("DEPTO"),
                    reader.getStringOrNull("SECAO"),
                    reader.getDouble("PERCDESCINI"),
                    reader.getDouble("PERCDESCFIM"),
                    reader.getDouble("PERCOM")));
        }

        reader.close();
        return rcas;
    }

    public Double[] ObterPercentualProfissional(int seq) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":codusur", DataParameter.DataType.NUMBER, seq);
        command.setCommandText("SELECT percent, percent2 FROM mxsnomeprofissional WHERE dttermino IS NULL AND codusur = :codusur AND tipovend = 'P'");
        Double[] retorno = null;
        DataReader reader = DBManager().getDbReader(command);
        // Only active entries (no dttermino) of type 'P' for this codusur are read. The last row
        // wins, and null means no active entry.
        while (reader.Read()) {
            retorno = new Double[]{
                    reader.getDouble("percent"),
                    reader.getDouble("percent2")
            };
        }

        reader.close();
        return retorno;
    }

    public GenericComissaoProssifional ObterPercentualProfissional(String tipo, String filial, int codProd, int codTerceiro, int codCli) {
        String sql = "";

        // Only P, TC and TCP choose a query. Any other tipo leaves the command text empty and
        // binds no parameters.
        switch (tipo) {
            case "P":
                sql = SQLProdutos.ObterPercentualComissaoProfisionalProduto();
                break;
            case "TC":
                sql = SQLProdutos.ObterPercentualComissaoProfisionalTerceiroCliente();
                break;
            case "TCP":
                sql = SQLProdutos.ObterPercentualComissaoProfisionalTerceiroClienteProduto();
                break;
        }

        DataCommand command = DBManager().GetCommand();

        command.setCommandText(sql);
        // Each tipo binds exactly the placeholders its query uses. A query that gains a
        // placeholder needs a matching add here.
        switch (tipo) {
            case "P":
                command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
                command.Parameters.add(":codfilial", DataParameter.DataType.STRING, filial);
                break;
            case "TC":
                command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCli);
                command.Parameters.add(":codfilial", DataParameter.DataType.STRING, filial);
                command.Parameters.add(":codterceiro", DataParameter.DataType.NUMBER, codTerceiro);
                break;
            case "TCP":
                command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codCli);
                command.Parameters.add(":codfilial", DataParameter.DataType.STRING, filial);
                command.Parameters.add(":codterceiro", DataParameter.DataType.NUMBER, codTerceiro);
                command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
                break;
        }

        DataReader reader = DBManager().getDbReader(command);
        GenericComissaoProssifional result = null;

        // With several matching rows the last one wins. With none, null is returned.
        while (reader.Read()) {
            result = new GenericComissaoProssifional(
                    reader.getDouble("prioridade"), reader.getDouble("percom"), tipo
            );
        }
        reader.close();
        return result;
    }

    public List<Produto> ListarProdMixIdeal(String depto, String regiao, String codAtiv, String codcategoria, int codsec) {

        DataCommand command = DBManager().GetCommand();

        // Removing {PARAMS} runs the query with no extra filter clause.
        command.setCommandText(SQLProdutos.ListarProdutosMixIdeal().replace("{PARAMS}", ""));
        command.Parameters.add("codepto", DataParameter.DataType.STRING, depto);
        command.Parameters.add("numregiao", DataParameter.DataType.STRING, regiao);
        command.Parameters.add("codativ", DataParameter.DataType.STRING, codAtiv);
        command.Parameters.add("codcategoria", DataParameter.DataType.STRING, codcategoria);
        command.Parameters.add("codsec", DataParameter.DataType.STRING, codsec);
        DataReader reader = DBManager().getDbReader(command);
        List<Produto> retorno = new ArrayList<Produto>();

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setDescricao(reader.getStringOrNull("descricao"));

            retorno.add(produto);

        }
        return retorno;
    }

    public List<Produto> ListarProdMixIdealSemFiltro(String regiao, String codativ) {

        DataCommand command = DBManager().GetCommand();

        // Removing {PARAMS} runs the query with no extra filter clause.
        command.setCommandText(SQLProdutos.ListarProdutosMixIdealSemFiltro().replace("{PARAMS}", ""));
        command.Parameters.add("numregiao", DataParameter.DataType.STRING, regiao);
        command.Parameters.add("codativ", DataParameter.DataType.STRING, codativ);
        DataReader reader = DBManager().getDbReader(command);
        List<Produto> retorno = new ArrayList<Produto>();

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setDescricao(reader.getStringOrNull("descricao"));
            retorno.add(produto);

        }
        reader.close();
        return retorno;
    }

    public List<Produto> listarMixIdealSugest(String codativ, String regiao, String codcli) {
        String sql;

        List<Produto> prods = new ArrayList<>();

        DataCommand command = DBManager().GetCommand();


        sql = SQLCategoriasProduto.ListarMixIdealSugestao();
        command.setCommandText(sql);
        command.Parameters.add("numregiao", DataParameter.DataType.STRING, regiao);
        command.Parameters.add("codativ", DataParameter.DataType.STRING, codativ);
        command.Parameters.add("codcli", DataParameter.DataType.STRING, codcli);

        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setDescricao(reader.getStringOrNull("descricao"));
            prods.add(produto);

        }
        reader.close();
        return prods;
    }

    public List<ComissaoProgressivaProduto> listarComissaoProgressivaProduto(Pedido pedido, Produto produto) {
        DataCommand command = DBManager().GetCommand();
        String sql = SQLProdutos.ListarComissoesProgressivaProduto();

        sql = sql.replace("{PARAMS}", "");

        DataCommand commandInformacoesProduto = DBManager().GetCommand();
        commandInformacoesProduto.setCommandText("SELECT CODEPTO as departamento, CODSEC as secao FROM MXSPRODUT" +
                " WHERE CODPROD = :CODPROD");
        commandInformacoesProduto.Parameters.add("CODPROD", DataParameter.DataType.NUMBER, produto.getCodigo());
        DataReader informacaoProdutoReader = DBManager().getDbReader(commandInformacoesProduto);
        String departamentoProduto = null;
        String secaoProduto = null;
        // If the product is not in MXSPRODUT, both values stay null, no RD or RS row can match,
        // and only RP rows survive. If several rows come back, the last one wins.
        while (informacaoProdutoReader.Read()) {
            // Converted to text so it can be compared with the codepto and codsec strings read
            // from the commission rows.
            departamentoProduto = String.valueOf(informacaoProdutoReader.getIntOrNull("departamento"));
            secaoProduto = String.valueOf(informacaoProdutoReader.getIntOrNull("secao"));
        }
        informacaoProdutoReader.close();

        command.setCommandText(sql);

        command.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        command.Parameters.add("CODPROD", DataParameter.DataType.NUMBER, produto.getCodigo());
        command.Parameters.add("CODUSUR", DataParameter.DataType.STRING, App.getRepresentante().getCodigo());

        DataReader reader = DBManager().getDbReader(command);

        List<ComissaoProgressivaProduto> comissaoProgressiva = new ArrayList<>();


        while (reader.Read()) {
            reader.getIntOrNull("codprod");
            String tipo = reader.getString("tipo");
            // RD and RS rows cover a whole department or section, so their codprod is taken from
            // the product passed in rather than from the row (see obterCodigoProduto).
            boolean isNaoUsaProdutoInformado = (tipo.equals("RD") || tipo.equals("RS"));

            ComissaoProgressivaProduto comissaoProgressivaProduto = new ComissaoProgressivaProduto();


            comissaoProgressivaProduto.setCodprod(obterCodigoProduto(isNaoUsaProdutoInformado, reader, produto));
            comissaoProgressivaProduto.setDtfim(reader.getDateOrNull("dtfim"));
            comissaoProgressivaProduto.setDtinicio(reader.getDateOrNull("dtinicio"));
            comissaoProgressivaProduto.setPerdescini(reader.getDouble("perdescini"));
            comissaoProgressivaProduto.setPerdescfim(reader.getDouble("perdescfim"));
            comissaoProgressivaProduto.setPercom(reader.getDouble("percom"));
            comissaoProgressivaProduto.setPercomext(reader.getDouble("percomext"));
            comissaoProgressivaProduto.setPercomint(reader.getDouble("percomint"));
            comissaoProgressivaProduto.setTipo(tipo);
            comissaoProgressivaProduto.setCodigoDepartamento(reader.getStringOrNull("codepto"));
            comissaoProgressivaProduto.setCodigoSecao(reader.getStringOrNull("codsec"));

            // Only RD rows whose department matches the product's, RS rows whose section matches
            // it, and every RP row are kept. Any other tipo is dropped. The match compares
            // strings, so codepto must read exactly like the decimal form of the product's
            // department (12 matches "12", not "012").
            if ((tipo.equals("RD") && departamentoProduto != null && comissaoProgressivaProduto.getCodigoDepartamento() != null &&
                    comissaoProgressivaProduto.getCodigoDepartamento().equals(departamentoProduto)) ||
                    (tipo.equals("RS") && secaoProduto != null && comissaoProgressivaProduto.getCodigoSecao() != null &&
                            comissaoProgressivaProduto.getCodigoSecao().equals(secaoProduto)) ||
                    (tipo.equals("RP"))) {
                comissaoProgressiva.add(comissaoProgressivaProduto);
            }
        }

        reader.close();
        return comissaoProgressiva;

    }

    /**
     * RD and RS rows take the requested product's code, while other types take the code stored on
     * the row.
     */
    public final int obterCodigoProduto(boolean isNaoUsaProdutoInformado, DataReader reader, Produto produto) {
        return isNaoUsaProdutoInformado ? produto.getCodigo() : reader.getInt("codprod");
    }

    public double getNumItensProdutosNoPedido(int numRegiao) {

        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, numRegiao);
        // Sum of the basket quantities for order items that belong to a basket of this region,
        // plus one for each item outside those baskets. Two basket items with QT_PROD_CESTA 3 and
        // 2 and four loose items give 3 + 2 + 4 = 9.
        command.setCommandText("select ifnull(sum(c.QT_PROD_CESTA), 0) + (select count(codigo) from mxsitempedido ii where codigo not in(select cc.codprod from mxstabprcesta cc where cc.numregiao = :numregiao)) from mxsitempedido i left join mxstabprcesta c on i.codigo = c.codprod where c.numregiao = :numregiao");
        Double val = command.ExecuteScalarDouble();
        if (val == null)
            return 0d;
        else
            return val;
    }

    public void gravarLogFatorEmb(Produto produto, StackTraceElement[] trace, boolean insercao, boolean usarFator, double quantidade) {

        try {
            DBManager().TransactionBegin();

            // Serialized before any write, so a serialization failure rolls back a transaction
            // that has written nothing.
            byte[] stacktrace = JSONSerializationManager.SerializeAndGZipObject(trace, null);

            DataCommand command = DBManager().GetCommand();
            command.Parameters.clear();
            // The insert and the later stack trace update run in one transaction. On an empty
            // table ifnull yields 0, so the first codlog is 1.
            command.setCommandText("select ifnull(max(codlog),0) from mxslogfatorembalagem");
            Integer max = command.ExecuteScalarInteger();
            int codlog = max + 1;
            command.setCommandText(SQLLogs.SalvarLogFatorEmbalagem());
            command.Parameters.add(":codlog", DataParameter.DataType.NUMBER, codlog);
            command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
            command.Parameters.add(":pvenda", DataParameter.DataType.NUMBER, produto.getPrecoVenda());
            command.Parameters.add(":ptabela", DataParameter.DataType.NUMBER, produto.getPrecoTabela());
            command.Parameters.add(":fator", DataParameter.DataType.NUMBER, quantidade);
            command.Parameters.add(":insercaoped", DataParameter.DataType.STRING, insercao ? "S" : "N");
            command.Parameters.add(":permitefatorqtde", DataParameter.DataType.STRING, !usarFator ? "N" : "S");
            command.Parameters.add(":data", DataParameter.DataType.DATETIME, Calendar.getInstance().getTime());
            // Without a current order the log records order number 0.
            command.Parameters.add(":numped", DataParameter.DataType.NUMBER, App.getPedido() != null ? App.getPedido().getNumPedido() : 0L);
            // The row is inserted with placeholder text. The compressed bytes replace it in the
            // UPDATE below, keyed on the same codlog, so both statements must keep using that
            // value.
            command.Parameters.add(":stacktrace", DataParameter.DataType.STRING, "X");

            command.ExecuteNonQuery();

            command.Parameters.clear();

            // grava o stacktrace compactado como blob no registro recém-inserido
            DBManager().GetConnection().execSQL("UPDATE mxslogfatorembalagem SET stacktrace = ? WHERE codlog = ?", new Object[]{stacktrace, codlog});
            DBManager().TransactionCommit();

        } catch (Exception ex) {
            DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }

    }

    /**
     * True as soon as at least one row has this codprod.
     */
    public boolean ExisteProdutoNaBase(int codprod) {
        DataManager manager = new DataManager();
        DataCommand command = manager.GetCommand();
        command.setCommandText("SELECT COUNT(*) FROM mxsprodut WHERE CODPROD = " + codprod);
        Integer ret = null;
        ret = command.ExecuteScalarInteger();
        return ret > 0;
    }

    public List<ProdutoAlteracaoPreco> getAlteracaoPreco(Integer numregiao) {
        DataCommand command = DBManager().GetCommand();
        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, numregiao);
        command.setCommandText("select a.codprod, b.descricao \n" +
                "from mxstabpr a, mxsprodut b\n" +
                "where a.codprod=b.codprod \n" +
                "and DATE(a.dtultaltpvenda) = DATE('now', 'start of day', '-1 day')\n" +
                "and a.numregiao = :numregiao order by b.descricao;");
        DataReader reader = DBManager().getDbReader(command);
        List<ProdutoAlteracaoPreco> produtoAlteracaoPrecos = new ArrayList<>();
        ProdutoAlteracaoPreco produtoAlteracaoPreco;
        while (reader.Read()) {
            produtoAlteracaoPreco = new ProdutoAlteracaoPreco(
                    reader.getLong("codprod"), reader.getString("descricao")
            );
            produtoAlteracaoPrecos.add(produtoAlteracaoPreco);
        }

        return produtoAlteracaoPrecos;
    }


    public Double CarregarPMCporUF(int idproduto, String estadoCliente) {
        DataCommand command = DBManager().GetCommand();
        String sql = SQLProdutos.CarregarPMCporUF();
        command.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, idproduto);
        command.Parameters.add(":UF", DataParameter.DataType.STRING, estadoCliente);
        command.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(command);

        // Returns 0.0, not null, when the product has no PMC for the state. With several rows the
        // last one wins.
        Double result = 0.0d;
        while (reader.Read()) {
            result = reader.getDouble(0);
        }
        return result;
    }

    /**
     * A null agrupprodutfornec counts as 'N'. One flagged pre-order is enough to return true.
     */
    public boolean isPrePedidoAgrupadoPorFornecedor() {
        DataManager manager = new DataManager();
        DataCommand command = manager.GetCommand();
        command.setCommandText("SELECT COUNT(*) FROM MXSPREPEDIDO WHERE IFNULL(agrupprodutfornec, 'N') = 'S'");
        Integer ret = null;
        ret = command.ExecuteScalarInteger();
        return ret > 0;
    }

    public double PegarPrecoCarcaca(int codInservivel) {
        DataCommand command = DBManager().GetCommand();
        // The price is weight times unit sale value: peso 2.5 and vlvenda 4.0 give 10.0. An
        // unknown codinservivel gives 0.0.
        command.setCommandText("SELECT (peso * vlvenda) as result FROM MXSINSERVIVEL WHERE codinservivel = :codinservivel");
        command.Parameters.add(":codinservivel", DataParameter.DataType.NUMBER, codInservivel);
        DataReader reader = DBManager().getDbReader(command);
        double result = 0.0;
        while (reader.Read()) {
            result = reader.getDouble("result");
        }
        reader.close();
        return result;
    }

    public selratia.android.Entity.Carcaca listarMovimentacaoCarcaca(int codcli) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(CarcacaSQL.INSTANCE.SQL());
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli);
        DataReader reader = DBManager().getDbReader(command);

        selratia.android.Entity.Carcaca carcaca = null;
        // With several rows the last one wins. With none, null is returned.
        while (reader.Read()) {
            carcaca = new selratia.android.Entity.Carcaca();
            carcaca.setCodigoCliente(reader.getInt("codcli"));
            carcaca.setNomeCliente(reader.getString("cliente"));
            // Only an exact "S" marks overdue movement. Any other value, including null, counts as
            // none.
            carcaca.setTemMovimentacaoVencida("S".equals(reader.getString("temmovvencido")));
        }

        reader.close();
        return carcaca;
    }

    public int obterLegenda(Pedido pedido, Produto produto) {
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.obterLegenda());

        command.Parameters.add(":numregiao", DataParameter.DataType.NUMBER, pedido.getNumRegiao());
        command.Parameters.add(":codfilial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        command.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        command.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        command.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        command.Parameters.add(":codpraca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());

        command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());

        return command.ExecuteScalarInteger();
    }

    public CodigosExtra obterCodigosExtra(int idproduto) {
        DataCommand command = new DataManager().GetCommand();
        command.setCommandText(SQLProdutos.obterCodigosExtra());
        command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, idproduto);
        DataReader reader = new DataManager().getDbReader(command);

        // Only the first row is used. A product with no row yields an empty CodigosExtra instead
        // of null.
        if (reader.Read()) {
            return new CodigosExtra(
                    reader.getInt("codprod"),
                    reader.getInt("codfornec"),
                    reader.getInt("codsec"),
                    reader.getInt("codepto"),
                    reader.getInt("codprodprinc"),
                    reader.getDouble("pesobruto")
            );
        }
        return new CodigosExtra();
    }

    public void carregarVariaveisMotor(TributacaoProduto tributacao, DataReader reader, Produto p, boolean PerformRefresh, TributacaoProduto tributcaoReverso) {
        tributacao.setFormula(reader.getString("formula"));
        tributacao.setFormulabasest(reader.getString("formulabasest"));
        tributacao.setFormulafecp(reader.getString("formulafecp"));
        tributacao.setFormulaBaseFecp(reader.getString("formulabasefecp"));
        tributacao.setFormulaipi(reader.getString("formulaipi"));
        tributacao.setFormulast(reader.getString("formulast"));

        // On a first load, the direct, reverse and sale variable sets start as separate copies of
        // the same values. Changing one later does not touch the others.
        if (!PerformRefresh) {
            HashMap<String, String> vars = getParametrosFormula(reader, p, PerformRefresh);
            // A shallow clone is enough because the keys and values are immutable strings.
            HashMap<String, String> varsReverso = (HashMap<String, String>) vars.clone();

            HashMap<String, String> varsVenda = (HashMap<String, String>) vars.clone();
            tributacao.setVariaveisTributacao(vars);
            tributacao.setVariaveisTributacaoReverso(varsReverso);
            tributacao.setVariaveisTributacaoVenda(varsVenda);
        } else {
            HashMap<String, String> vars = getParametrosFormula(reader, p, PerformRefresh);
            HashMap<String, String> varsReverso = (HashMap<String, String>) vars.clone();

            if (!tributcaoReverso.getSt().isUtilizamotorcalculo()) {
                tributacao.setVariaveisTributacao(vars);
            }

            tributcaoReverso.setVariaveisTributacaoReverso(varsReverso);
        }
    }

    public String getValorPercentualFormulas(Double valor) {
        // valor must not be null, because the comparison unboxes it. Zero becomes "100.0" and any
        // other value is scaled by 100: 0.18 gives "18.0", and 0.07 gives "7.000000000000001"
        // because of binary rounding.
        return valor == 0.0 ? String.valueOf(100.) : String.valueOf(valor * 100);
    }

    public String getValorNVLFormulas(Double valor) {
        // Unlike getValorPercentualFormulas, both null and zero map to "0.0". Other values are
        // scaled by 100.
        return valor == null || valor == 0.0 ? String.valueOf(0.0) : String.valueOf(valor * 100);
    }
}
