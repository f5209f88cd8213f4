package selratia.android.DAL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.BrindeInfo;
import selratia.android.Entity.CampanhasPontos;
import selratia.android.Entity.EstoqueFilial;
import selratia.android.Entity.Filial;
import selratia.android.Entity.GenericObject;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ValidadeProdutoWMS;
import selratia.android.Entity.produto.TributacaoProduto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.TipoRegra;
import selratia.android.Exceptions.CarregarCampanhaException;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLProdutos;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.UtilFuncoes;

/**
 * Product queries for the sales app. Most methods fill placeholders in a SQL template first and
 * then bind named parameters, so every placeholder must be replaced before setCommandText.
 */
public class Produtos extends DataAccessLayerBase {

    /**
     * Lists the products that a discount campaign rule applies to. Each product gets its own copy
     * of the campaign, carrying the rule's quantity range and percentage. {FILIALRETIRA},
     * {ESTOQUEDISP} and {FILTRO_SQP} are all filled in before the command runs.
     */
    public List<Produto> listarProdutosCampanhaDescontoSqp(CampanhaDesconto desconto, TipoRegra regra)
            throws CarregarCampanhaException {
        List<Produto> produtos = new ArrayList<>();
        Set<Integer> produtosFaltantes = new HashSet<>();
        List<String> listFiliaisRetira = new Filiais().ObterFiliaisRetiraFilial(App.getFiltroProdutos().getFilial());
        String defineFilialRetiraPadrao = App.getConfiguracoesPedido().getDefineFilialRetiraPadrao();
        boolean bloqueiaVendaEstLoja = selratia.android.BLL.Configuracoes
                .ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_VENDA_EST_LOJA", false);
        String sql = SQLProdutos.ListarProdutosCampanhaDescontoSqp();

        // Necessario o replace, porque não tem como passar uma lista de String como
        // parametro para a query.
        String filiaisRetira;
        StringBuilder sb;
        List<String> filiaisRetiraValores = new ArrayList<>();
        if (listFiliaisRetira == null) {
            // With no pickup list, the product's own pickup branch is used, falling back to the
            // branch in the product filter.
            filiaisRetira = "ifnull(prod.codfilialretira, :codfilial)";
        } else {
            sb = new StringBuilder();
            for (String p : listFiliaisRetira) {
                // Each pickup branch gets its own parameter named ":codfilretira" + index + "x".
                // The index is the branch's position in filiaisRetiraValores, and the loop further
                // down binds it under the same name. For example, ["1","3"] becomes
                // ":codfilretira0x,:codfilretira1x,".
                sb.append(":codfilretira" + filiaisRetiraValores.size() + "x,");
                filiaisRetiraValores.add(p);
            }
            // Drops the trailing comma. The list must not be empty: with no entries, sb.length() -
            // 1 is -1 and substring throws.
            filiaisRetira = sb.substring(0, sb.length() - 1);
        }
        sql = sql.replace("{FILIALRETIRA}", filiaisRetira);
        // Filtro de filiais aplicado no lugar de {REPLACE}
        String filiaisPermitidas = "";
        int tipoLogica = 0;

        // When BLOQUEIA_VENDA_EST_LOJA is on, the store-front quantity is also subtracted from
        // available stock.
        String replace = bloqueiaVendaEstLoja ? " - ifnull (mxsest.qtfrenteloja, 0)" : "";

        // Each branch sets how available stock is computed. The subquery forms read mxsest and set
        // tipoLogica to 1. The direct form reads the est alias of the main query and leaves
        // tipoLogica at 0.
        if (App.getConfiguracoesPedido().isTotalizaEstoqueListagemProduto()) {
            filiaisPermitidas = selratia.android.BLL.Configuracoes.obterParametro("VALIDA_ESTOQUE_FILIAL_ESTOQUE", //$NON-NLS-1$
                    String.valueOf(App.getUsuario().getId()), false, true)
                    ? " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidasEstoque() + ") "
                    : " AND mxsest.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
            // Inside this subquery the product table is aliased p, so prod. references in the
            // pickup expression are rewritten. The outer prod.codprod is appended after this
            // replace and stays as it is.
            filiaisRetira = filiaisRetira.replace("prod.", "p.");
            // max(..., 0) clamps each branch row at zero before summing. For example, qtestger 10,
            // qtreserv 4 and qtbloqueada 8 give max(-2, 0) = 0, so a branch never lowers the
            // total.
            filiaisRetira = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from mxsest "
                    + "inner join mxsprodut p on p.codprod = mxsest.codprod "
                    + "where  mxsest.codprod = prod.codprod "
                    + "and mxsest.codfilial in (" + filiaisRetira + " ))";
            tipoLogica = 1;
        } else if (!"0".equals(defineFilialRetiraPadrao)) {
            filiaisPermitidas = SQLFiliais.ObterFiliaisPermitidas();
            filiaisPermitidas = " AND mxsest.codfilial in " +
                    "(ifnull((" + filiaisPermitidas.toLowerCase() +
                    " AND codfilial = :filialretira), (" + filiaisPermitidas.toLowerCase() + ")))";
            filiaisRetira = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest "
                    + "where  mxsest.codprod = prod.codprod "
                    + "and mxsest.codfilial = :codfilial) ";
            tipoLogica = 1;
        } else if (!App.getFiltroProdutos().isUtilizaFilialRetira()) {
            filiaisPermitidas = " ";
            filiaisRetira = " (max (ifnull (est.qtestger, 0) - ifnull (est.qtreserv, 0) - ifnull (est.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) ";
        } else {
            // Uses the pickup branch mapped to the selling branch, or the selling branch itself
            // when no mapping exists.
            filiaisPermitidas = " AND mxsest.codfilial in (ifnull((select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial), :codfilial)) ";
            filiaisRetira = "(select SUM(max (ifnull (mxsest.qtestger, 0) - ifnull (mxsest.qtreserv, 0) - ifnull (mxsest.qtbloqueada, 0) {BLOQUEIA_VENDA_EST_LOJA} {ESTPEND}, 0)) from  mxsest "
                    + "where  mxsest.codprod = prod.codprod {REPLACE}) ";
            tipoLogica = 1;
        }
        // {REPLACE} and {BLOQUEIA_VENDA_EST_LOJA} are filled here and {ESTPEND} just below, so no
        // placeholder is left when the expression goes into the SQL.
        filiaisRetira = filiaisRetira.replace("{REPLACE}", filiaisPermitidas).replace("{BLOQUEIA_VENDA_EST_LOJA}",
                replace);
        String tipoEstoque = " ";
        if (App.getFiltroProdutos().isConsideraEstoquePendente()) {
            // tipoLogica picks the table alias for the pending quantity: mxsest inside the
            // subquery forms, est in the direct form.
            tipoEstoque = tipoLogica != 0 ? filiaisRetira.replace("{ESTPEND}", " - IFNULL(mxsest.qtpendente,0) ")
                    : filiaisRetira.replace("{ESTPEND}", " - IFNULL(est.qtpendente,0) ");
        } else {
            tipoEstoque = filiaisRetira.replace("{ESTPEND}", "");
        }
        // The estoquedisp alias is the column read into setEstoqueDisponivel.
        sql = sql.replace("{ESTOQUEDISP}", tipoEstoque + " as estoquedisp ");
        if (regra != null) {
            sb = new StringBuilder();
            // The part of the rule type before the first "-" selects the filtered column. For
            // example, "F - x" gives "F".
            String referencia = regra.getTipo().split("[-]")[0].trim();

            switch (referencia) {
                case "GP":
                    sb.append(" gru.codgrupo = ");
                    sb.append(":tipovalor");
                    break;
                case "F":
                    sb.append(" prod.codfornec = ");
                    sb.append(":tipovalor");
                    break;
                case "D":
                    sb.append(" prod.codepto = ");
                    sb.append(":tipovalor");
                    break;
                case "S":
                    sb.append(" prod.codsec = ");
                    sb.append(":tipovalor");
                    break;
                case "C":
                    sb.append(" prod.codcategoria = ");
                    sb.append(":tipovalor");
                    break;
                case "SC":
                    sb.append(" prod.codsubcategoria = ");
                    sb.append(":tipovalor");
                    break;
                case "P":
                    sb.append(" prod.codprod = ");
                    sb.append(":tipovalor");
                    break;
                case "LP":
                    sb.append(" prod.codlinhaprod = ");
                    sb.append(":tipovalor");
                    break;
                default:
                    // An unknown prefix does not narrow by rule value. :tipovalor is still bound
                    // below, but this text does not use it.
                    sb.append(" prod.codprod > 0 ");
                    break;
            }
            sb.append("\n");
            sql = sql.replace("{FILTRO_SQP}", sb.toString());
        } else {
            sql = sql.replace("{FILTRO_SQP}", "");
        }

        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":codigocampanha", DataParameter.DataType.NUMBER, desconto.getCodigo());
        cm.Parameters.add(":codfilial", DataParameter.DataType.STRING, App.getFiltroProdutos().getFilial());
        cm.Parameters.add(":utilizafilialretira", DataParameter.DataType.STRING,
                App.getFiltroProdutos().isUtilizaFilialRetira() ? "S" : "N");
        cm.Parameters.add(":filialretira", DataParameter.DataType.STRING, defineFilialRetiraPadrao);
        cm.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        cm.Parameters.add(":regiao", DataParameter.DataType.NUMBER, App.getPedido().getNumRegiao());
        for (int i = 0; i < filiaisRetiraValores.size(); i++) {
            cm.Parameters.add(":codfilretira" + i + "x", DataParameter.DataType.STRING, filiaisRetiraValores.get(i));
        }
        if (regra != null) {
            cm.Parameters.add(":tipovalor", DataParameter.DataType.STRING, String.valueOf(regra.getTipoValor()));
        }
        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);

        while (reader.Read()) {
            Produto produto = new Produto();
            produto.setCodigo(reader.getInt("codprod"));
            produto.setCodigoPrincipal(0);
            produto.setCodigoBarras(reader.getLong("codauxiliar"));
            produto.setEmbalagem(reader.getString("embalagem"));
            produto.setDescricao(reader.getStringOrNull("descricao"));
            // The percentage is stored as a fraction, so a rule discount of 5 becomes 0.05.
            produto.setPercDescontoCalculado(regra.getDesconto() / 100.0);
            produto.setEstoqueDisponivel(reader.getDouble("estoquedisp"));
            produto.setTipoDesconto(regra.getSiglaTipo());
            produto.setPercDescontoFlexivel(reader.getDouble("perdescmax"));
            // A per-product copy lets the range, product code and intervals set below differ per
            // product without changing the shared desconto.
            CampanhaDesconto camp = UtilFuncoes.clonar(desconto, CampanhaDesconto.class);
            Double qtembmax = reader.getDoubleOrNull("qtinserida");
            // Only a positive qtinserida sets the quantity. Null or zero leaves the product's
            // default.
            if (qtembmax != null && qtembmax > 0) {
                produto.setQuantidade(qtembmax);
            }
            camp.setQtMinima(regra.getFaixaInicio());
            camp.setQtMaxima(regra.getFaixaFim());
            camp.setPercDesconto(regra.getDesconto() / 100.0);
            camp.setProporcionalidade(reader.getString("proporcional").equals("S"));
            camp.setCodigoProduto(produto.getCodigo());
            camp.setQtunit(reader.getDouble("qtunit"));
            camp.setRegraCampanhaSqpSelecionada(regra);
            // adicionarIntervalos filters by the campaign code and the product code, so it must
            // run after setCodigoProduto above.
            if ("MIQ".equals(camp.getTipoCampanha())) {
                adicionarIntervalos(camp);
            }

            camp.setProporcao(reader.getInt("proporcionalidade"));
            // A zero proportion is stored as 1.
            if (camp.getProporcao() == 0) {
                camp.setProporcao(1);
            }

            produto.getPoliticasComerciais().setPoliticaCampanhaDesconto(camp);
            produtos.add(produto);
        }
        if (!produtosFaltantes.isEmpty()) {
            throw new CarregarCampanhaException(produtosFaltantes);
        }
        return produtos;
    }

    /**
     * Loads the destination-state tax settings for an origin tax code. Returns null when no row
     * matches. Only the first row is read.
     */
    public TributacaoProduto carregarTributacaoPartilhaDestino(String ufDestino, int codTribOrigem) {
        TributacaoProduto tp = new TributacaoProduto();

        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(SQLProdutos.CarregarTributacaoPartilhaDestino());
        cm.Parameters.add(":triborig", DataParameter.DataType.NUMBER, codTribOrigem);
        cm.Parameters.add(":ufdestino", DataParameter.DataType.STRING, ufDestino);

        DataReader reader = DBManager().getDbReader(cm);

        if (reader.Read()) {
            tp.setCodST(reader.getInt("CODST"));
            tp.setCodFiscal(reader.getIntOrNull("CODFISCAL"));
            tp.setCodFiscalInterestadual(reader.getIntOrNull("CODFISCALINTER"));
            tp.setCodIcmPF(reader.getDoubleOrNull("CODICMPF"));
            tp.setCodIcmPJ(reader.getDoubleOrNull("CODICM"));
            tp.setCodIcmRural(reader.getDoubleOrNull("CODICMPRODRURAL"));
            tp.setCodIcmTAB(reader.getDoubleOrNull("CODICMTAB"));
            tp.setCodIcmTABPF(reader.getDoubleOrNull("CODICMTABPF"));
            tp.setCodIcmDifer(reader.getDoubleOrNull("CODICMDIFER"));
            tp.setSitTributaria(reader.getString("SITTRIBUT"));
            tp.setPercDescontoCusto(reader.getDouble("PERDESCCUSTO"));
            tp.setPercDescontoIsentoICMS(reader.getDouble("PERDESCICMISENCAO"));
            tp.setPercDescontoPIS(reader.getDouble("PERCDESCPIS"));
            tp.setPercDescontoCofins(reader.getDouble("PERCDESCCOFINS"));
            tp.setPercacrescbenffis(reader.getDouble("PERCACRESCBENFFIS"));
            tp.setTipoCalculoGNRE(reader.getString("TIPOCALCULOGNRE"));
            tp.setPercDescRepasse(reader.getDouble("PERDESCREPASSE"));
            tp.setPercReducaoBase(reader.getDouble("PERCBASERED"));
            tp.setPercAcrescimoFUNCEP(reader.getDouble("PERACRESCIMOFUNCEP"));

            tp.setAplicaAcresPFJuridica("S".equals(reader.getStringOrNull("APLICAACRESPFJURIDICA")));

            return tp;
        }

        return null;
    }

    public List<EstoqueFilial> obterEstoqueFiliais(long codProd, int codUsuario) {
        String sql = SQLFiliais.EstoqueFiliais();
        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":codprod", DataParameter.DataType.NUMBER, codProd);
        cm.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codUsuario);
        String estoque = "";

        // When this setting is on for branch "99", the pending quantity joins the reserved and
        // blocked amounts in the stock expression.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_BLOQUEIAVENDAESTPENDENTE", false)) {
            estoque = " (IFNULL (qtreserv, 0) + IFNULL (qtbloqueada, 0) {ESTPEND}) "
                    .replace("{ESTPEND}", " + IFNULL(qtpendente,0) ");
        } else {
            estoque = " (IFNULL (qtreserv, 0) + IFNULL (qtbloqueada, 0) {ESTPEND}) "
                    .replace("{ESTPEND}", "");
        }

        sql = sql.replace("{ESTOQUE}", estoque);

        cm.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(cm);
        List<EstoqueFilial> lstEstoque = new ArrayList<>();
        while (reader.Read()) {
            EstoqueFilial est = new EstoqueFilial();
            est.setFilial(String.format("%s - %s",
                    reader.getInt("codfilial"),
                    reader.getString("razaosocial")));
            est.setQuantidade(reader.getDouble("qt"));
            lstEstoque.add(est);
        }
        return lstEstoque;
    }

    public List<ValidadeProdutoWMS> obterValidadeProdutoWMS(long codProd) {
        StringBuilder sql = new StringBuilder();
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "EXIBIR_VALIDADE_WMS_VENCIDA", false)) {
            sql.append("SELECT * FROM MXSVALIDADEWMS WHERE CODPROD =" + codProd + " \n");
        } else {
            sql.append("SELECT * FROM MXSVALIDADEWMS WHERE CODPROD =" + codProd
                    + " AND DATA >= DATE('now') ORDER BY DATA ASC\n");
        }
        // Caso a configuração EXIBIR_VALIDADE_WMS_VENCIDA seja true, irá exibir as
        // validades já vencidas. Mantém, caso contrário, o comportamento antigo.
        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql.toString());

        DataReader reader = DBManager().getDbReader(cm);
        List<ValidadeProdutoWMS> validades = new ArrayList<>();

        while (reader.Read()) {
            ValidadeProdutoWMS validade = new ValidadeProdutoWMS();
            validade.setFilial(reader.getString("codfilial"));
            // The stored date is turned into a dd/MM/yyyy string for display.
            validade.setData(DateUtils.formatDate(reader.getString("data"), "dd/MM/yyyy"));
            validade.setQuantidade(reader.getDouble("qtde"));
            validades.add(validade);
        }
        reader.close();
        return validades;
    }

    /**
     * Returns the nearest validity date from today onward, or null when there is none.
     * EXIBE_VALIDADE_PRODUTO_WMS (default "S") chooses between WMS validity rows and the product's
     * own expiry date.
     */
    public Date obterValidadeMaisProxima(long codProd) {
        String sql;
        String confExibirValidadeProdutoWMS = selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "EXIBE_VALIDADE_PRODUTO_WMS", "S");

        if ("S".equals(confExibirValidadeProdutoWMS)) {
            sql = "SELECT DATA AS data FROM MXSVALIDADEWMS WHERE CODPROD = "
                    + codProd + " AND DATA >= DATE('now') ORDER BY DATA ASC LIMIT 1";
        } else {
            sql = "SELECT DTVENC AS data FROM MXSPRODUT WHERE CODPROD = "
                    + codProd + " AND DTVENC >= DATE('now') LIMIT 1";
        }
        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql);

        DataReader reader = DBManager().getDbReader(cm);
        Date validade = null;
        // LIMIT 1 means this loop reads at most one row.
        while (reader.Read()) {
            validade = reader.getDateOrNull("data");
        }
        reader.close();
        return validade;
    }

    /**
     * Lists only point campaigns for the product that end today or later, with the soonest end
     * first.
     */
    public List<CampanhasPontos> obterCampanhasPontuacao(long codProd) {
        String sql = "SELECT DISTINCT mxspromoi.codpromocao,\n" +
                "                dtinicio,\n" +
                "                dtfim,\n" +
                "                qtpontosvalor AS qtde\n" +
                "FROM MXSPROMOI\n" +
                "INNER JOIN mxspromoc ON mxspromoc.codpromocao = mxspromoi.codpromocao\n" +
                "WHERE CODPROD = \n" + codProd + "  AND MXSPROMOC.DTFIM >= DATE('now')\n" +
                "ORDER BY MXSPROMOC.DTFIM ASC";

        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);

        List<CampanhasPontos> listCampanhasPontos = new ArrayList<>();
        while (reader.Read()) {
            CampanhasPontos campanhasPontos = new CampanhasPontos();
            campanhasPontos.setQuantidadepontos(reader.getDouble("qtde"));
            campanhasPontos.setCodigocampanha(reader.getDouble("codpromocao"));
            campanhasPontos.setDtinicio(reader.getDateOrNull("dtinicio"));
            campanhasPontos.setDtfim(reader.getDateOrNull("dtfim"));
            listCampanhasPontos.add(campanhasPontos);
        }

        return listCampanhasPontos;
    }

    /**
     * Returns 1 both when the package unit is null (ifnull in the SQL) and when no active package
     * row exists (null scalar).
     */
    public double getQtUnitEmbalagem(long codPrecoFixo) {
        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":codprecofixo", DataParameter.DataType.NUMBER, codPrecoFixo);
        cm.setCommandText(
                "select * from (select ifnull(qtunit, 1) as qtunit from mxsembalagem where codauxiliar in (select codauxiliar from mxsprecoprom where codprecoprom = :codprecofixo ) and dtinativo IS NULL)");

        Double qtunit = cm.ExecuteScalarDouble();
        if (qtunit == null)
            qtunit = 1d;
        return qtunit;
    }

    /**
     * Binds each available branch of the order as ":filbrinde" + index + "x" and places the list
     * at {PARAMFILIAL}. For example, two branches give ":filbrinde0x, :filbrinde1x".
     */
    public List<BrindeInfo> carregarInformacaoBrinde(Produto produto, Pedido pedido) {
        List<BrindeInfo> brindeInfos = new ArrayList<>();
        String sql = SQLProdutos.CarregarInformacaoBrinde();
        DataCommand cm = DBManager().GetCommand();

        cm.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
        cm.Parameters.add(":codativ", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        cm.Parameters.add(":codsuperv", DataParameter.DataType.NUMBER,
                pedido.getRepresentante().getSupervisor().getCodigo());

        String codFilial = "";
        int indiceFilial = 0;
        for (Filial f : pedido.getFiliaisDisponiveis()) {
            String nomeParametro = ":filbrinde" + indiceFilial + "x";
            cm.Parameters.add(nomeParametro, DataParameter.DataType.STRING, String.valueOf(f.getCodigo()));
            codFilial += " " + nomeParametro + ",";
            indiceFilial++;
        }
        // After trimming, only the trailing comma is left to remove. With no branches the string
        // stays empty.
        codFilial = codFilial.trim(); // Remove espaços em branco do início e do final da string.

        if (codFilial != "" && codFilial.charAt(codFilial.length() - 1) == ',') {
            // verifica se o ultimo caracter é a vírgula
            codFilial = codFilial.substring(0, codFilial.length() - 1);
        }
        sql = sql.replace("{PARAMFILIAL}", codFilial.toString());

        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);

        while (reader.Read()) {
            BrindeInfo brinde = new BrindeInfo();
            brinde.setCodBrinde(reader.getInt("codigo"));
            brinde.setTipoBrinde(reader.getInt("tipo"));
            brinde.setDescricao(reader.getString("descricao"));
            brindeInfos.add(brinde);
        }
        reader.close();

        return brindeInfos;
    }

    /**
     * Builds a label "code - description" with the sum of price times quantity over the order
     * items tied to this campaign. If no row is read, the result is null.
     */
    public GenericObject calcularCampanhaDesconto(int codigoCampanha) {
        String sql = "SELECT SUM(PRECOVENDA * QUANTIDADE) as total, C.DESCRICAO as descricao " +
                "FROM MXSITEMPEDIDO I " +
                "INNER JOIN MXSDESCONTOC C " +
                "ON I.CAMPANHADESCONTO = C.CODIGO " +
                "WHERE CAMPANHADESCONTO = '" + String.valueOf(codigoCampanha) + "'";
        DataCommand cm = DBManager().GetCommand();
        cm.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(cm);
        GenericObject campanha = null;
        while (reader.Read()) {
            campanha = new GenericObject(
                    String.valueOf(codigoCampanha) + " - " + reader.getString("descricao"),
                    reader.getDouble("total"));
        }
        reader.close();
        return campanha;
    }

    /**
     * Adds the campaign's quantity intervals for one product. Rows come by tipodesconto
     * descending, then perdesc ascending.
     */
    public void adicionarIntervalos(CampanhaDesconto campanha) {
        DataCommand cm = DBManager().GetCommand();
        cm.Parameters.add(":CODIGO", DataParameter.DataType.NUMBER, campanha.getCodigo());
        cm.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, campanha.getCodigoProduto());
        cm.setCommandText(
                "SELECT * FROM MXSDESCONTOI WHERE CODIGO = :CODIGO AND CODPROD = :CODPROD order by tipodesconto desc, perdesc asc");
        DataReader reader = DBManager().getDbReader(cm);
        boolean modificar = false;
        while (reader.Read()) {
            // Once an "F" row has been read, only "F" rows are added. Rows read before the first
            // "F" are kept.
            if (!modificar)
                modificar = reader.getString("tipodesconto").equals("F");
            if (!modificar || (modificar && reader.getString("tipodesconto").equals("F"))) {
                campanha.adicionarIntervalo(reader.getDouble("qtminima"), reader.getDouble("qtmaxima"),
                        reader.getDouble("perdesc"));
            }
        }
        reader.close();
    }

}
