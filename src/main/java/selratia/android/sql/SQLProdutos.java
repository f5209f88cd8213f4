package selratia.android.sql;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;

/**
 * SQL texts for products (mxsprodut) and what prices, taxes, stocks, packagings, commercial
 * policies, campaigns and commissions DAL.Produtos reads for them. Words with a leading colon are
 * named parameters the caller binds. Words in braces are not valid SQL, so the caller must replace
 * each one before the statement runs; each method says what goes in them.
 */
public abstract class SQLProdutos {

    /**
     * Active packagings (dtinativo null) of :codprod at :codfilial, smallest unit first.
     * {EMBALAGEMTIPOVENDA} is either empty or a column ending with a comma, {EMBALAGEMTIPOVENDAJOIN}
     * a join on mxsembalagemrest and {EMBALAGEMTIPOVENDARESTRICAO} a condition starting with AND.
     */
    public static String CarregarEmbalagensDisponiveis() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT {EMBALAGEMTIPOVENDA} \n");
        sql.append("       mxsembalagem.codauxiliar, \n");
        sql.append("       IFNULL(mxsembalagem.embalagem, '') AS embalagem, \n");
        sql.append("       mxsembalagem.qtunit, \n");
        sql.append("       mxsembalagem.fatorpreco, \n");
        sql.append("       mxsembalagem.ptabela, \n");
        sql.append("       mxsembalagem.pvenda, \n");
        sql.append("       mxsembalagem.poferta, \n");
        sql.append("       mxsembalagem.ptabelaatac, \n");
        sql.append("       mxsembalagem.pvendaatac, \n");
        sql.append("       mxsembalagem.pofertaatac, \n");
        sql.append("       mxsembalagem.qtmaxvenda, \n");
        sql.append("       mxsembalagem.qtminimaatacado, \n");
        sql.append("       IFNULL(mxsembalagem.permitemultiplicacao, 'S') AS permitemultiplicacao, \n");
        sql.append("       IFNULL(mxsembalagem.permitevendaatacado, 'N') AS permitevendaatacado, \n");
        sql.append("       IFNULL(mxsembalagem.tipoembalagem, '') AS tipoembalagem, \n");
        sql.append("       mxsembalagem.dtofertaini, \n");
        sql.append("       mxsembalagem.dtofertafim, \n");
        sql.append("       mxsembalagem.dtofertaatacini, \n");
        sql.append("       mxsembalagem.dtofertaatacfim, \n");
        sql.append("       mxsembalagem.dtinativo, \n");
        sql.append("       IFNULL(mxsembalagem.unidade, '') AS unidade, \n");
        sql.append("       mxsembalagem.volume, \n");
        sql.append("       mxsembalagem.altura, \n");
        sql.append("       mxsembalagem.comprimento, \n");
        sql.append("       mxsembalagem.largura \n");
        sql.append("  FROM mxsembalagem \n");
        sql.append("       {EMBALAGEMTIPOVENDAJOIN} \n");
        sql.append(" WHERE mxsembalagem.codprod = :codprod \n");
        sql.append("   AND mxsembalagem.codfilial = :codfilial \n");
        sql.append("   AND mxsembalagem.dtinativo IS NULL \n");
        sql.append("   {EMBALAGEMTIPOVENDARESTRICAO} \n");
        sql.append(" ORDER BY mxsembalagem.qtunit, mxsembalagem.codauxiliar");
        return sql.toString();
    }

    /**
     * Last purchase of :codprod by :codcli at :codfilial, with its payment plan, and the averages of
     * the last three months: mean price, mean discount against the table price and mean quantity per
     * month. QTVENDAMES is the quantity bought in the current month. PERDESC is a percentage.
     */
    public static String CarregarHistoricoDeVendaProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxshistoricopedc.data, \n");
        sql.append("       mxshistoricopedc.codplpag, \n");
        sql.append("       IFNULL(mxsplpag.descricao, '') AS descricao, \n");
        sql.append("       mxshistoricopedi.qt, \n");
        sql.append("       mxshistoricopedi.pvenda, \n");
        sql.append("       CASE WHEN IFNULL(mxshistoricopedi.ptabela, 0) > 0 \n");
        sql.append("            THEN (1 - mxshistoricopedi.pvenda / mxshistoricopedi.ptabela) * 100 ELSE 0 END AS perdesc, \n");
        sql.append("       (SELECT IFNULL(AVG(hi.pvenda), 0) \n");
        sql.append("          FROM mxshistoricopedi hi INNER JOIN mxshistoricopedc hc ON hc.numped = hi.numped \n");
        sql.append("         WHERE hi.codprod = :codprod AND hc.codcli = :codcli AND hc.codfilial = :codfilial \n");
        sql.append("           AND date(hc.data) >= date('now', '-3 months')) AS mediavendatri, \n");
        sql.append("       (SELECT IFNULL(AVG(CASE WHEN IFNULL(hi.ptabela, 0) > 0 THEN (1 - hi.pvenda / hi.ptabela) * 100 ELSE 0 END), 0) \n");
        sql.append("          FROM mxshistoricopedi hi INNER JOIN mxshistoricopedc hc ON hc.numped = hi.numped \n");
        sql.append("         WHERE hi.codprod = :codprod AND hc.codcli = :codcli AND hc.codfilial = :codfilial \n");
        sql.append("           AND date(hc.data) >= date('now', '-3 months')) AS mediadescontotri, \n");
        sql.append("       (SELECT IFNULL(SUM(hi.qt), 0) / 3.0 \n");
        sql.append("          FROM mxshistoricopedi hi INNER JOIN mxshistoricopedc hc ON hc.numped = hi.numped \n");
        sql.append("         WHERE hi.codprod = :codprod AND hc.codcli = :codcli AND hc.codfilial = :codfilial \n");
        sql.append("           AND date(hc.data) >= date('now', '-3 months')) AS qtvendatri, \n");
        sql.append("       (SELECT IFNULL(SUM(hi.qt), 0) \n");
        sql.append("          FROM mxshistoricopedi hi INNER JOIN mxshistoricopedc hc ON hc.numped = hi.numped \n");
        sql.append("         WHERE hi.codprod = :codprod AND hc.codcli = :codcli AND hc.codfilial = :codfilial \n");
        sql.append("           AND strftime('%Y-%m', hc.data) = strftime('%Y-%m', 'now')) AS qtvendames, \n");
        sql.append("       mxshistoricopedc.codfilial \n");
        sql.append("  FROM mxshistoricopedi \n");
        sql.append("       INNER JOIN mxshistoricopedc ON mxshistoricopedc.numped = mxshistoricopedi.numped \n");
        sql.append("       LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxshistoricopedc.codplpag \n");
        sql.append(" WHERE mxshistoricopedi.codprod = :codprod \n");
        sql.append("   AND mxshistoricopedc.codcli = :codcli \n");
        sql.append("   AND mxshistoricopedc.codfilial = :codfilial \n");
        sql.append(" ORDER BY mxshistoricopedc.data DESC \n");
        sql.append(" LIMIT 1");
        return sql.toString();
    }

    /**
     * Fixed-price policies in force today for the product (or its main product when the policy says
     * so) under the order's client, seller, region, square, supervisor, origin, activity, branch,
     * network, sale class and barcode. A null restriction column matches any value; origin 'O' matches
     * every origin. A policy tied to a maximum plan (codplpagmax) applies only to plans of at most as
     * many days. The most specific policy (client, then network, then barcode) comes first.
     */
    public static String CarregarPoliticaPrecoFixo() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprecoprom.codprecoprom, \n");
        sql.append("       mxsprecoprom.dtiniciovigencia, \n");
        sql.append("       mxsprecoprom.dtfimvigencia, \n");
        sql.append("       IFNULL(mxsprecoprom.precofixo, 0) AS precofixo, \n");
        sql.append("       IFNULL(mxsprecoprom.aplicadescontosimples, 'N') AS aplicadescontosimples, \n");
        sql.append("       IFNULL(mxsprecoprom.agregarst, 'N') AS agregarst, \n");
        sql.append("       mxsprecoprom.consideraprecosemimposto, \n");
        sql.append("       IFNULL(mxsprecoprom.vlst, 0) AS vlst \n");
        sql.append("  FROM mxsprecoprom \n");
        sql.append(" WHERE (mxsprecoprom.codprod = :codprod \n");
        sql.append("        OR (IFNULL(mxsprecoprom.utilizaprecofixofamilia, 'N') = 'S' AND mxsprecoprom.codprod = :codprodprinc)) \n");
        sql.append("   AND date('now') BETWEEN date(mxsprecoprom.dtiniciovigencia) AND date(mxsprecoprom.dtfimvigencia) \n");
        sql.append("   AND (mxsprecoprom.numregiao IS NULL OR mxsprecoprom.numregiao = :numregiao) \n");
        sql.append("   AND (mxsprecoprom.codcli IS NULL OR mxsprecoprom.codcli = :codcli \n");
        sql.append("        OR (IFNULL(mxsprecoprom.utilizaprecofixorede, 'N') = 'S' AND mxsprecoprom.codcli = :codcliprinc)) \n");
        sql.append("   AND (mxsprecoprom.codusur IS NULL OR mxsprecoprom.codusur = :codusur) \n");
        sql.append("   AND (mxsprecoprom.codpraca IS NULL OR mxsprecoprom.codpraca = :codpraca) \n");
        sql.append("   AND (mxsprecoprom.codsupervisor IS NULL OR mxsprecoprom.codsupervisor = :codsupervisor) \n");
        sql.append("   AND (mxsprecoprom.origemped IS NULL OR mxsprecoprom.origemped = 'O' OR mxsprecoprom.origemped = :origemped) \n");
        sql.append("   AND (mxsprecoprom.codativ IS NULL OR mxsprecoprom.codativ = :codativ) \n");
        sql.append("   AND (mxsprecoprom.codfilial IS NULL OR mxsprecoprom.codfilial = :codfilial) \n");
        sql.append("   AND (mxsprecoprom.codrede IS NULL OR mxsprecoprom.codrede = :codrede) \n");
        sql.append("   AND (mxsprecoprom.classevenda IS NULL OR mxsprecoprom.classevenda = :classevenda) \n");
        sql.append("   AND (mxsprecoprom.codauxiliar IS NULL OR mxsprecoprom.codauxiliar = :codauxiliar) \n");
        sql.append("   AND (mxsprecoprom.codplpagmax IS NULL OR mxsprecoprom.codplpagmax = :codplpag \n");
        sql.append("        OR CAST(:numdias AS INTEGER) <= (SELECT mxsplpag.numdias FROM mxsplpag WHERE mxsplpag.codplpag = mxsprecoprom.codplpagmax)) \n");
        sql.append(" ORDER BY CASE WHEN mxsprecoprom.codcli IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          CASE WHEN mxsprecoprom.codrede IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          CASE WHEN mxsprecoprom.codauxiliar IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          mxsprecoprom.codprecoprom DESC");
        return sql.toString();
    }

    /**
     * Commercial discount or surcharge policies (mxsdesconto rows without a quantity range) in force
     * today for the product and the order's context. A null restriction column matches any value;
     * origin 'O' and person type 'A' match all. A policy bound to a payment plan applies to plans of at
     * most that plan's days. PERCDESC is a percentage; plpag is the plan's description.
     */
    public static String CarregarPoliticasDescontoOuAcrescimoComercial() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdesconto.coddesconto, \n");
        sql.append("       mxsdesconto.dtinicio, \n");
        sql.append("       mxsdesconto.dtfim, \n");
        sql.append("       IFNULL(mxsdesconto.percdesc, 0) AS percdesc, \n");
        sql.append("       IFNULL(mxsdesconto.prioritaria, 'N') AS prioritaria, \n");
        sql.append("       IFNULL(mxsdesconto.prioritariageral, 'N') AS prioritariageral, \n");
        sql.append("       IFNULL(mxsdesconto.alteraptabela, 'N') AS alteraptabela, \n");
        sql.append("       IFNULL(mxsdesconto.basecreddebrca, 'N') AS basecreddebrca, \n");
        sql.append("       IFNULL(mxsdesconto.creditasobrepolitica, 'N') AS creditasobrepolitica, \n");
        sql.append("       IFNULL(mxsdesconto.aplicadesconto, 'N') AS aplicadesconto, \n");
        sql.append("       mxsdesconto.perccomissao, \n");
        sql.append("       IFNULL(mxsdesconto.questionausoprioritaria, 'N') AS questionausoprioritaria, \n");
        sql.append("       mxsdesconto.vlrminimo, \n");
        sql.append("       mxsdesconto.vlrmaximo, \n");
        sql.append("       mxsplpag.descricao AS plpag, \n");
        sql.append("       mxsdesconto.percomrep, \n");
        sql.append("       mxsdesconto.qtminestoque, \n");
        sql.append("       mxsdesconto.qtprodutos \n");
        sql.append("  FROM mxsdesconto \n");
        sql.append("       LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxsdesconto.codplpag \n");
        sql.append(" WHERE date('now') BETWEEN date(mxsdesconto.dtinicio) AND date(mxsdesconto.dtfim) \n");
        sql.append("   AND IFNULL(mxsdesconto.qtini, 0) = 0 AND IFNULL(mxsdesconto.qtfim, 0) = 0 \n");
        sql.append("   AND (mxsdesconto.codprod IS NULL OR mxsdesconto.codprod = :codprod) \n");
        sql.append("   AND (mxsdesconto.codprodprinc IS NULL OR mxsdesconto.codprodprinc = :codprodprinc) \n");
        sql.append("   AND (mxsdesconto.codepto IS NULL OR mxsdesconto.codepto = :codepto) \n");
        sql.append("   AND (mxsdesconto.codsec IS NULL OR mxsdesconto.codsec = :codsec) \n");
        sql.append("   AND (mxsdesconto.codcategoria IS NULL OR mxsdesconto.codcategoria = :codcategoria) \n");
        sql.append("   AND (mxsdesconto.codsubcategoria IS NULL OR mxsdesconto.codsubcategoria = :subcategoria) \n");
        sql.append("   AND (mxsdesconto.codfornec IS NULL OR mxsdesconto.codfornec = :codfornec) \n");
        sql.append("   AND (mxsdesconto.codmarca IS NULL OR mxsdesconto.codmarca = :codmarca) \n");
        sql.append("   AND (mxsdesconto.classeprod IS NULL OR mxsdesconto.classeprod = :classeprod) \n");
        sql.append("   AND (mxsdesconto.codauxiliar IS NULL OR mxsdesconto.codauxiliar = :codauxiliar) \n");
        sql.append("   AND (mxsdesconto.codusur IS NULL OR mxsdesconto.codusur = :codusur) \n");
        sql.append("   AND (mxsdesconto.codsupervisor IS NULL OR mxsdesconto.codsupervisor = :codsupervisor) \n");
        sql.append("   AND (mxsdesconto.codcli IS NULL OR mxsdesconto.codcli = :codcli) \n");
        sql.append("   AND (mxsdesconto.codcliprinc IS NULL OR mxsdesconto.codcliprinc = :codcliprinc) \n");
        sql.append("   AND (mxsdesconto.codrede IS NULL OR mxsdesconto.codrede = :codrede) \n");
        sql.append("   AND (mxsdesconto.numregiao IS NULL OR mxsdesconto.numregiao = :numregiao) \n");
        sql.append("   AND (mxsdesconto.codpraca IS NULL OR mxsdesconto.codpraca = :codpraca) \n");
        sql.append("   AND (mxsdesconto.codativ IS NULL OR mxsdesconto.codativ = :codativ) \n");
        sql.append("   AND (mxsdesconto.codfilial IS NULL OR mxsdesconto.codfilial = :codfilial) \n");
        sql.append("   AND (mxsdesconto.origemped IS NULL OR mxsdesconto.origemped = 'O' OR mxsdesconto.origemped = :origemped) \n");
        sql.append("   AND (mxsdesconto.classevenda IS NULL OR mxsdesconto.classevenda = :classevenda) \n");
        sql.append("   AND (mxsdesconto.areaatuacao IS NULL OR mxsdesconto.areaatuacao = :areaatuacao) \n");
        sql.append("   AND (mxsdesconto.tipovendedor IS NULL OR mxsdesconto.tipovendedor = :tipovendedor) \n");
        sql.append("   AND (mxsdesconto.tipofj IS NULL OR mxsdesconto.tipofj = 'A' OR mxsdesconto.tipofj = :tipofj) \n");
        sql.append("   AND (IFNULL(mxsdesconto.aplicadescsimplesnacional, 'N') = 'N' OR :aplicadescsimplesnacional = 'S') \n");
        sql.append("   AND (mxsdesconto.codplpag IS NULL OR mxsdesconto.codplpag = :codplpag \n");
        sql.append("        OR CAST(:numdias AS INTEGER) <= IFNULL(mxsplpag.numdias, 0)) \n");
        sql.append(" ORDER BY mxsdesconto.prioritariageral DESC, mxsdesconto.prioritaria DESC, mxsdesconto.percdesc DESC");
        return sql.toString();
    }

    /**
     * Sale authorizations in force today for the product, client, seller and branch. The plan must be
     * the authorized one or have at most its days, and :quantidade must be inside the authorized range
     * when one is given. :nrautorizacao, when above 0, picks one authorization.
     */
    public static String CarregarAutorizacaoDeVendaProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsautori.iniciointervalo, \n");
        sql.append("       mxsautori.fimintervalo, \n");
        sql.append("       IFNULL(mxsautori.basecreddebrca, 'N') AS basecreddebrca, \n");
        sql.append("       IFNULL(mxsautori.pvendaatual, 0) AS pvendaatual, \n");
        sql.append("       mxsautori.percom, \n");
        sql.append("       IFNULL(mxsautori.percdescautor, 0) AS percdescautor, \n");
        sql.append("       mxsautori.nrautorizacao \n");
        sql.append("  FROM mxsautori \n");
        sql.append("       LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxsautori.codplpag \n");
        sql.append(" WHERE mxsautori.codprod = :codprod \n");
        sql.append("   AND mxsautori.codcli = :codcli \n");
        sql.append("   AND (mxsautori.codusur IS NULL OR mxsautori.codusur = :codusur) \n");
        sql.append("   AND (mxsautori.codfilial IS NULL OR mxsautori.codfilial = :codfilial) \n");
        sql.append("   AND date('now') BETWEEN date(mxsautori.dtinicio) AND date(mxsautori.dtfim) \n");
        sql.append("   AND (mxsautori.codplpag IS NULL OR mxsautori.codplpag = :codplpag OR CAST(:numdias AS INTEGER) <= IFNULL(mxsplpag.numdias, 0)) \n");
        sql.append("   AND (mxsautori.iniciointervalo IS NULL OR CAST(:quantidade AS REAL) >= mxsautori.iniciointervalo) \n");
        sql.append("   AND (mxsautori.fimintervalo IS NULL OR CAST(:quantidade AS REAL) <= mxsautori.fimintervalo) \n");
        sql.append("   AND (IFNULL(CAST(:nrautorizacao AS INTEGER), 0) <= 0 OR mxsautori.nrautorizacao = :nrautorizacao) \n");
        sql.append(" ORDER BY mxsautori.percdescautor DESC");
        return sql.toString();
    }

    /**
     * Quantity of :codprod bought by :codcli per month, from the order history, most recent month
     * first. data is the first day of the month.
     */
    public static String CarregarQuantidadeVendidaMesesProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxshistoricopedc.codcli, \n");
        sql.append("       mxshistoricopedi.codprod, \n");
        sql.append("       date(mxshistoricopedc.data, 'start of month') AS data, \n");
        sql.append("       SUM(IFNULL(mxshistoricopedi.qt, 0)) AS qtdevenda \n");
        sql.append("  FROM mxshistoricopedi \n");
        sql.append("       INNER JOIN mxshistoricopedc ON mxshistoricopedc.numped = mxshistoricopedi.numped \n");
        sql.append(" WHERE mxshistoricopedi.codprod = :codprod \n");
        sql.append("   AND mxshistoricopedc.codcli = :codcli \n");
        sql.append(" GROUP BY mxshistoricopedc.codcli, mxshistoricopedi.codprod, date(mxshistoricopedc.data, 'start of month') \n");
        sql.append(" ORDER BY date(mxshistoricopedc.data, 'start of month') DESC");
        return sql.toString();
    }

    /**
     * The product filters of commercial discount {CODIGO_DESCONTO} (replaced with the policy code) with
     * the names of department, section, category, supplier, main product and product. A filter the
     * policy leaves null comes back null.
     */
    public static String obterRestricaoDescontoComercial() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdesconto.coddesconto AS codigo_desconto, \n");
        sql.append("       mxsdesconto.codepto AS codigo_departamento, \n");
        sql.append("       mxsdepto.descricao AS descricao_departamento, \n");
        sql.append("       mxsdesconto.codsec AS codigo_secao, \n");
        sql.append("       mxssecao.descricao AS descricao_secao, \n");
        sql.append("       mxsdesconto.codcategoria AS codigo_categoria, \n");
        sql.append("       mxscategoria.categoria AS descricao_categoria, \n");
        sql.append("       mxsdesconto.codfornec AS codigo_fornecedor, \n");
        sql.append("       mxsfornec.fornecedor AS descricao_fornecedor, \n");
        sql.append("       mxsdesconto.classeprod AS classe_produto, \n");
        sql.append("       mxsdesconto.codprodprinc AS codigo_produto_principal, \n");
        sql.append("       prodprinc.descricao AS descricao_produto_principal, \n");
        sql.append("       mxsdesconto.codprod AS codigo_produto, \n");
        sql.append("       mxsprodut.descricao AS descricao_produto \n");
        sql.append("  FROM mxsdesconto \n");
        sql.append("       LEFT JOIN mxsdepto ON mxsdepto.codepto = mxsdesconto.codepto \n");
        sql.append("       LEFT JOIN mxssecao ON mxssecao.codsec = mxsdesconto.codsec \n");
        sql.append("       LEFT JOIN mxscategoria ON mxscategoria.codcategoria = mxsdesconto.codcategoria AND mxscategoria.codsec = mxsdesconto.codsec \n");
        sql.append("       LEFT JOIN mxsfornec ON mxsfornec.codfornec = mxsdesconto.codfornec \n");
        sql.append("       LEFT JOIN mxsprodut prodprinc ON prodprinc.codprod = mxsdesconto.codprodprinc \n");
        sql.append("       LEFT JOIN mxsprodut ON mxsprodut.codprod = mxsdesconto.codprod \n");
        sql.append(" WHERE mxsdesconto.coddesconto = {CODIGO_DESCONTO}");
        return sql.toString();
    }

    /**
     * Commercial discount or surcharge policies in force today, for the simulation screen.
     * {RESTRICAO} holds the caller's conditions, each starting with AND. PERCDESC is a percentage and
     * plpag the description of the policy's payment plan.
     */
    public static String listarPoliticasDescontoOuAcrescimoComercial() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdesconto.coddesconto, \n");
        sql.append("       mxsdesconto.dtinicio, \n");
        sql.append("       mxsdesconto.dtfim, \n");
        sql.append("       IFNULL(mxsdesconto.percdesc, 0) AS percdesc, \n");
        sql.append("       IFNULL(mxsdesconto.prioritaria, 'N') AS prioritaria, \n");
        sql.append("       IFNULL(mxsdesconto.prioritariageral, 'N') AS prioritariageral, \n");
        sql.append("       IFNULL(mxsdesconto.alteraptabela, 'N') AS alteraptabela, \n");
        sql.append("       IFNULL(mxsdesconto.basecreddebrca, 'N') AS basecreddebrca, \n");
        sql.append("       IFNULL(mxsdesconto.creditasobrepolitica, 'N') AS creditasobrepolitica, \n");
        sql.append("       IFNULL(mxsdesconto.aplicadesconto, 'N') AS aplicadesconto, \n");
        sql.append("       mxsdesconto.perccomissao, \n");
        sql.append("       IFNULL(mxsdesconto.questionausoprioritaria, 'N') AS questionausoprioritaria, \n");
        sql.append("       mxsdesconto.vlrminimo, \n");
        sql.append("       mxsdesconto.vlrmaximo, \n");
        sql.append("       mxsplpag.descricao AS plpag, \n");
        sql.append("       mxsdesconto.percomrep \n");
        sql.append("  FROM mxsdesconto \n");
        sql.append("       LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxsdesconto.codplpag \n");
        sql.append(" WHERE date('now') BETWEEN date(mxsdesconto.dtinicio) AND date(mxsdesconto.dtfim) \n");
        sql.append("   {RESTRICAO} \n");
        sql.append(" ORDER BY mxsdesconto.coddesconto");
        return sql.toString();
    }

    /**
     * Quantity-range discount or surcharge policies (mxsdescquant) in force today for the product and
     * the order's context. A null restriction column matches any value; origin 'O' and person type 'A'
     * match all. percdesc is a fraction with the sign turned, as in SQLConsultas: a stored -10 gives
     * 0.1. Ranges come in ascending order.
     */
    public static String CarregarPoliticasDescontoPorQuantidade() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdescquant.coddesconto, \n");
        sql.append("       IFNULL(mxsdescquant.basecreddebrca, 'N') AS basecreddebrca, \n");
        sql.append("       mxsdescquant.dtinicio, \n");
        sql.append("       mxsdescquant.dtfim, \n");
        sql.append("       IFNULL(mxsdescquant.iniciointervalo, 0) AS iniciointervalo, \n");
        sql.append("       IFNULL(mxsdescquant.fimintervalo, 0) AS fimintervalo, \n");
        sql.append("       (IFNULL(mxsdescquant.percdesc, 0) / -100) AS percdesc, \n");
        sql.append("       mxsdescquant.percentualcomissao, \n");
        sql.append("       mxsdescquant.perdescmax, \n");
        sql.append("       IFNULL(mxsdescquant.tipodesconto, 'A') AS tipodesconto, \n");
        sql.append("       IFNULL(mxsdescquant.prioritaria, 'N') AS prioritaria, \n");
        sql.append("       IFNULL(mxsdescquant.creditasobreptabela, 'N') AS creditasobreptabela, \n");
        sql.append("       IFNULL(mxsdescquant.alteraptabela, 'N') AS alteraptabela, \n");
        sql.append("       IFNULL(mxsdescquant.creditasobrepolitica, 'N') AS creditasobrepolitica, \n");
        sql.append("       IFNULL(mxsdescquant.prioritariageral, 'N') AS prioritariageral, \n");
        sql.append("       mxsplpag.descricao AS plpag, \n");
        sql.append("       mxsdescquant.percomrep, \n");
        sql.append("       IFNULL(mxsdescquant.questionausoprioritaria, 'N') AS questionausoprioritaria, \n");
        sql.append("       mxsdescquant.codauxiliar, \n");
        sql.append("       IFNULL(mxsdescquant.codescalonamento, 0) AS codescalonamento, \n");
        sql.append("       IFNULL(mxsdescquant.tk_codpromocao, 0) AS tk_codpromocao \n");
        sql.append("  FROM mxsdescquant \n");
        sql.append("       LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxsdescquant.codplpag \n");
        sql.append(" WHERE date('now') BETWEEN date(mxsdescquant.dtinicio) AND date(mxsdescquant.dtfim) \n");
        sql.append("   AND (mxsdescquant.codprod = :codprod OR (mxsdescquant.codprod IS NULL AND mxsdescquant.codprodprinc = :codprodprinc) \n");
        sql.append("        OR (mxsdescquant.codprod IS NULL AND mxsdescquant.codprodprinc IS NULL)) \n");
        sql.append("   AND (mxsdescquant.codepto IS NULL OR mxsdescquant.codepto = :codepto) \n");
        sql.append("   AND (mxsdescquant.codsec IS NULL OR mxsdescquant.codsec = :codsec) \n");
        sql.append("   AND (mxsdescquant.codcategoria IS NULL OR mxsdescquant.codcategoria = :codcategoria) \n");
        sql.append("   AND (mxsdescquant.codsubcategoria IS NULL OR mxsdescquant.codsubcategoria = :subcategoria) \n");
        sql.append("   AND (mxsdescquant.codfornec IS NULL OR mxsdescquant.codfornec = :codfornec) \n");
        sql.append("   AND (mxsdescquant.classeprod IS NULL OR mxsdescquant.classeprod = :classeprod) \n");
        sql.append("   AND (mxsdescquant.numregiao IS NULL OR mxsdescquant.numregiao = :numregiao) \n");
        sql.append("   AND (mxsdescquant.codpraca IS NULL OR mxsdescquant.codpraca = :codpraca) \n");
        sql.append("   AND (mxsdescquant.codfilial IS NULL OR mxsdescquant.codfilial = :codfilial) \n");
        sql.append("   AND (mxsdescquant.codativ IS NULL OR mxsdescquant.codativ = :codativ) \n");
        sql.append("   AND (mxsdescquant.codcli IS NULL OR mxsdescquant.codcli = :codcli) \n");
        sql.append("   AND (mxsdescquant.codcliprinc IS NULL OR mxsdescquant.codcliprinc = :codcliprinc) \n");
        sql.append("   AND (mxsdescquant.codrede IS NULL OR mxsdescquant.codrede = :codrede) \n");
        sql.append("   AND (mxsdescquant.codusur IS NULL OR mxsdescquant.codusur = :codusur) \n");
        sql.append("   AND (mxsdescquant.classevenda IS NULL OR mxsdescquant.classevenda = :classevenda) \n");
        sql.append("   AND (mxsdescquant.tipovendedor IS NULL OR mxsdescquant.tipovendedor = :tipovendedor) \n");
        sql.append("   AND (mxsdescquant.origemped IS NULL OR mxsdescquant.origemped = 'O' OR mxsdescquant.origemped = :origemped) \n");
        sql.append("   AND (mxsdescquant.tipofj IS NULL OR mxsdescquant.tipofj = 'A' OR mxsdescquant.tipofj = :tipofj) \n");
        sql.append("   AND (IFNULL(mxsdescquant.aplicadescsimplesnacional, 'N') = 'N' OR :aplicadescsimplesnacional = 'S') \n");
        sql.append("   AND (mxsdescquant.codplpag IS NULL OR mxsdescquant.codplpag = :codplpag OR CAST(:numdias AS INTEGER) <= IFNULL(mxsplpag.numdias, 0)) \n");
        sql.append(" ORDER BY mxsdescquant.iniciointervalo, mxsdescquant.coddesconto");
        return sql.toString();
    }

    /**
     * Items of the discount campaigns in force today that hold the product, or its main product when
     * the campaign uses main products, one row per item. Restriction types 1 to 9 of
     * mxsdescontorestricao are checked as in SQLCampanhasDesconto. SQP campaigns are left out; perdesc
     * is a percentage.
     */
    public static String CarregarCampanhasDesconto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdescontoc.codigo, \n");
        sql.append("       mxsdescontoc.descricao, \n");
        sql.append("       IFNULL(mxsdescontoc.tipopatrocinio, '') AS tipopatrocinio, \n");
        sql.append("       IFNULL(mxsdescontoc.tipocampanha, '') AS tipocampanha, \n");
        sql.append("       mxsdescontoc.dtinicio, \n");
        sql.append("       mxsdescontoc.dtfim, \n");
        sql.append("       mxsdescontoi.codprod, \n");
        sql.append("       IFNULL(mxsdescontoi.qtminima, 0) AS qtminima, \n");
        sql.append("       IFNULL(mxsdescontoi.qtmaxima, 0) AS qtmaxima, \n");
        sql.append("       IFNULL(mxsdescontoi.perdesc, 0) AS perdesc, \n");
        sql.append("       IFNULL(mxsdescontoc.utilizacodprodprinc, 'N') AS utilizacodprodprinc, \n");
        sql.append("       IFNULL(mxsdescontoc.proporcional, 'N') AS proporcional, \n");
        sql.append("       IFNULL(mxsdescontoi.sequencia, 0) AS sequencia, \n");
        sql.append("       IFNULL(mxsdescontoc.alterarptabela, 'N') AS alterarptabela \n");
        sql.append("  FROM mxsdescontoc \n");
        sql.append("       INNER JOIN mxsdescontoi ON mxsdescontoi.codigo = mxsdescontoc.codigo \n");
        sql.append(" WHERE (mxsdescontoi.codprod = :p_codprod \n");
        sql.append("        OR (mxsdescontoc.utilizacodprodprinc = 'S' AND mxsdescontoi.codprod = :p_codprodprinc)) \n");
        sql.append("   AND date('now') BETWEEN date(mxsdescontoc.dtinicio) AND date(mxsdescontoc.dtfim) \n");
        sql.append("   AND IFNULL(mxsdescontoc.tipocampanha, '') <> 'SQP' \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 1 AND r.codigoa = :p_codfilial) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 1)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 7 AND r.codigoa = :p_coddistrib) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 7)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 2 AND r.codigon = :p_numregiao) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 2)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 3 AND r.codigon = :p_codativ) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 3)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 4 AND r.codigon = :p_codsupervisor) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 4)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 5 AND r.codigon = :p_codusur) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 5)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 6 \n");
        sql.append("                AND r.codigon = (CASE WHEN mxsdescontoc.utilizacodcliprinc = 'S' THEN :p_codcliprinc ELSE :p_codcli END)) \n");
        sql.append("        OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 6)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 8 AND r.codigon = :p_codplpag) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 8)) \n");
        sql.append("   AND (EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 9 AND r.codigon = :p_codrede) OR NOT EXISTS (SELECT 1 FROM mxsdescontorestricao r WHERE r.codigo = mxsdescontoc.codigo AND r.tipo = 9)) \n");
        sql.append(" ORDER BY mxsdescontoc.codigo, mxsdescontoi.sequencia");
        return sql.toString();
    }

    /**
     * One row for each SQP campaign in force today that holds :p_codprod.
     */
    public static String carregarCampanhasDescontoSQP() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdescontoc.codigo \n");
        sql.append("  FROM mxsdescontoc \n");
        sql.append("       INNER JOIN mxsdescontoi ON mxsdescontoi.codigo = mxsdescontoc.codigo \n");
        sql.append(" WHERE mxsdescontoc.tipocampanha = 'SQP' \n");
        sql.append("   AND mxsdescontoi.codprod = :p_codprod \n");
        sql.append("   AND date('now') BETWEEN date(mxsdescontoc.dtinicio) AND date(mxsdescontoc.dtfim)");
        return sql.toString();
    }

    /**
     * Every item row (quantity interval) of campaign :codcampanha, in sequence order. perdesc is a
     * percentage.
     */
    public static String carregarIntervalosCampanhaDesconto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsdescontoc.codigo, \n");
        sql.append("       mxsdescontoc.descricao, \n");
        sql.append("       IFNULL(mxsdescontoc.tipopatrocinio, '') AS tipopatrocinio, \n");
        sql.append("       IFNULL(mxsdescontoc.tipocampanha, '') AS tipocampanha, \n");
        sql.append("       mxsdescontoc.dtinicio, \n");
        sql.append("       mxsdescontoc.dtfim, \n");
        sql.append("       mxsdescontoi.codprod, \n");
        sql.append("       IFNULL(mxsdescontoi.qtminima, 0) AS qtminima, \n");
        sql.append("       IFNULL(mxsdescontoi.qtmaxima, 0) AS qtmaxima, \n");
        sql.append("       IFNULL(mxsdescontoi.perdesc, 0) AS perdesc, \n");
        sql.append("       IFNULL(mxsdescontoc.utilizacodprodprinc, 'N') AS utilizacodprodprinc, \n");
        sql.append("       IFNULL(mxsdescontoc.proporcional, 'N') AS proporcional, \n");
        sql.append("       IFNULL(mxsdescontoi.sequencia, 0) AS sequencia \n");
        sql.append("  FROM mxsdescontoc \n");
        sql.append("       INNER JOIN mxsdescontoi ON mxsdescontoi.codigo = mxsdescontoc.codigo \n");
        sql.append(" WHERE mxsdescontoc.codigo = :codcampanha \n");
        sql.append(" ORDER BY mxsdescontoi.sequencia, mxsdescontoi.qtminima");
        return sql.toString();
    }

    /**
     * One product with its price in column {INDEXPRECO} of region :numregiao, its stock, branch and
     * packaging data at :codfilial, and its supplier, brand, department, section and category. Like
     * SQLIndenizacoes.CarregarItemIndenizacao, products that are excluded, not for resale, not sent to
     * the sales force or forbidden at the branch are left out. {PARAMPMC} is empty or a column ending
     * with a comma, {MULTIPLO} the multiplo column, {PARAM} empty or a join on mxstribut,
     * {FILTRO_MXSEMBALAGEM} empty or a condition on the packaging join, and {FILTRAR_OBS_PRODUTO} and
     * {VADITIONALPARAM} empty or conditions starting with AND. When the branch prices by packaging
     * (:usaemb 'S', :precoporembalagem 'true') and the product's packaging has a price, that price
     * wins; :utilizavendaporembalagem 'true' takes barcode and packaging name from mxsembalagem.
     */
    public static String CarregarProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT {PARAMPMC} \n");
        sql.append("       mxsprodut.codprod, \n");
        sql.append("       CASE WHEN :usaemb = 'S' AND :precoporembalagem = 'true' AND IFNULL(mxsembalagem.pvenda, 0) > 0 \n");
        sql.append("            THEN 1 ELSE 0 END AS precificadoembalagem, \n");
        sql.append("       IFNULL(mxsprodut.codprodprinc, mxsprodut.codprod) AS codprodprinc, \n");
        sql.append("       TRIM(mxsprodut.descricao) AS descricao, \n");
        sql.append("       CASE WHEN :utilizavendaporembalagem = 'true' AND IFNULL(mxsembalagem.embalagem, '') <> '' \n");
        sql.append("            THEN mxsembalagem.embalagem ELSE IFNULL(mxsprodut.embalagem, '') END AS embalagem, \n");
        sql.append("       IFNULL(mxsmarca.marca, '') AS marca, \n");
        sql.append("       IFNULL(mxsprodut.codmarca, 0) AS codmarca, \n");
        sql.append("       IFNULL(mxsprodut.volume, 0) AS volume, \n");
        sql.append("       ROUND(IFNULL(mxstabpr.pvenda{INDEXPRECO}, 0), CAST(:numcasasdecvenda AS INTEGER)) AS ptabela, \n");
        sql.append("       IFNULL(mxsest.qtbloqueada, 0) AS qtbloqueada, \n");
        sql.append("       IFNULL(mxsprodut.calcularipi, 'N') AS calcularipi, \n");
        sql.append("       IFNULL(mxsprodfilial.calculaipi, 'N') AS calculaipiprodfilial, \n");
        sql.append("       IFNULL(mxstabpr.precomaxconsum, 0) AS precomaxconsum, \n");
        sql.append("       IFNULL(mxstabpr.precomaxconsumtab, 0) AS precomaxconsumtab, \n");
        sql.append("       IFNULL(mxsprodut.usamultiplo, 'N') AS usamultiplo, \n");
        sql.append("       IFNULL(mxsprodut.isentostcozinhaindustrial, 'N') AS isentostcozinhaindustrial, \n");
        sql.append("       IFNULL(mxsest.vlultpcompra, 0) AS vlultpcompra, \n");
        sql.append("       IFNULL(mxsest.valorultent, 0) AS valorultent, \n");
        sql.append("       IFNULL(mxsprodut.codlinhaprod, 0) AS codlinhaprod, \n");
        sql.append("       CASE WHEN :usaemb = 'S' AND :precoporembalagem = 'true' AND IFNULL(mxsembalagem.pvenda, 0) > 0 \n");
        sql.append("            THEN mxsembalagem.pvenda ELSE IFNULL(mxstabpr.pvenda{INDEXPRECO}, 0) END AS pvenda, \n");
        sql.append("       mxsembalagem.pvendaatac, \n");
        sql.append("       IFNULL(mxstabpr.pvenda1, 0) AS pvenda1, \n");
        sql.append("       IFNULL(mxsest.vlultentmes, 0) AS vlultentmes, \n");
        sql.append("       IFNULL(mxstabpr.precorevista, 0) AS precorevista, \n");
        sql.append("       mxsest.custorep, \n");
        sql.append("       mxsprodut.classecomissao, \n");
        sql.append("       IFNULL(mxsest.custorepzfm, 0) AS custorepzfm, \n");
        sql.append("       IFNULL(mxsprodut.unidade, '') AS unidade, \n");
        sql.append("       IFNULL(mxsprodut.unidadepadrao, '') AS unidadepadrao, \n");
        sql.append("       IFNULL(mxsprodut.unidademaster, '') AS unidademaster, \n");
        sql.append("       IFNULL(mxsprodut.pesopeca, 0) AS pesopeca, \n");
        sql.append("       IFNULL(mxsprodut.pesobrutomaster, 0) AS pesobrutomaster, \n");
        sql.append("       IFNULL(mxsprodut.percdiferencakgfrio, 0) AS percdiferencakgfrio, \n");
        sql.append("       IFNULL(mxsprodut.percbonificvenda, 0) AS percbonificvenda, \n");
        sql.append("       mxstabpr.precominimovenda, \n");
        sql.append("       mxsest.codfilial, \n");
        sql.append("       IFNULL(mxsprodut.obs, '') AS obs, \n");
        sql.append("       IFNULL(mxsprodut.aceitatrocainservivel, 'N') AS aceitatrocainservivel, \n");
        sql.append("       IFNULL(mxsprodut.codinservivel, 0) AS codinservivel, \n");
        sql.append("       IFNULL(mxsprodut.classe, '') AS classe, \n");
        sql.append("       IFNULL(mxstabpr.pvenda{INDEXPRECO}, 0) AS colunapvenda, \n");
        sql.append("       mxstabpr.precofixo, \n");
        sql.append("       mxsprodut.codauxiliar AS codbarras1, \n");
        sql.append("       mxsprodut.codauxiliar2 AS codbarras2, \n");
        sql.append("       mxstabpr.pvendasemimposto, \n");
        sql.append("       IFNULL(mxsprodut.codfornec, 0) AS codfornec, \n");
        sql.append("       IFNULL(mxsfornec.fornecedor, '') AS fornecedor, \n");
        sql.append("       IFNULL(mxsprodut.codepto, 0) AS codepto, \n");
        sql.append("       IFNULL(mxsdepto.descricao, '') AS depto, \n");
        sql.append("       IFNULL(mxsprodut.codsec, 0) AS codsec, \n");
        sql.append("       IFNULL(mxssecao.descricao, '') AS secao, \n");
        sql.append("       IFNULL(mxsprodut.codcategoria, 0) AS codcategoria, \n");
        sql.append("       IFNULL(mxscategoria.categoria, '') AS categoria, \n");
        sql.append("       IFNULL(mxsprodut.codsubcategoria, 0) AS codsubcategoria, \n");
        sql.append("       IFNULL(mxsprodut.pesobruto, 0) AS pesobruto, \n");
        sql.append("       IFNULL(mxsprodut.pesoliq, 0) AS pesoliquido, \n");
        sql.append("       mxsprodut.prazomediovenda, \n");
        sql.append("       IFNULL(mxsfornec.coddistrib, mxsprodut.coddistrib) AS coddistribuicao, \n");
        sql.append("       IFNULL(mxsprodut.perdescmax, 0) AS perdescmax, \n");
        sql.append("       IFNULL(mxsprodut.perdescmaxbalcao, 0) AS perdescmaxbalcao, \n");
        sql.append("       IFNULL(mxsprodut.freteespecial, 'N') AS freteespecial, \n");
        sql.append("       IFNULL(mxsprodut.descontafrete, 'N') AS descontafrete, \n");
        sql.append("       IFNULL(mxsprodut.perfrete, 0) AS perfrete, \n");
        sql.append("       IFNULL(mxsprodut.perdescfob, 0) AS perdescfob, \n");
        sql.append("       CASE WHEN :utilizavendaporembalagem = 'true' AND IFNULL(mxsembalagem.qtunit, 0) > 0 \n");
        sql.append("            THEN mxsembalagem.qtunit ELSE IFNULL(mxsprodut.qtunit, 1) END AS qtunit, \n");
        sql.append("       IFNULL(mxsprodut.qtunitcx, 1) AS qtunitcx, \n");
        sql.append("       IFNULL(mxsprodut.tipoestoque, 'PA') AS tipoestoque, \n");
        sql.append("       IFNULL(mxsprodut.tipocomissao, '') AS tipocomissao, \n");
        sql.append("       {MULTIPLO}, \n");
        sql.append("       IFNULL(mxsprodut.utilizaqtdesupmultipla, 'N') AS utilizaqtdesupmultipla, \n");
        sql.append("       IFNULL(mxsprodut.checarmultiplovendabnf, 'N') AS checarmultiplovendabnf, \n");
        sql.append("       IFNULL(mxsprodut.verifcdesccaixafechada, 'N') AS verifcdesccaixafechada, \n");
        sql.append("       IFNULL(mxsprodut.percdesccaixafechada, 0) AS percdesccaixafechada, \n");
        sql.append("       IFNULL(mxsprodut.percmargemmin, 0) AS percmargemmin, \n");
        sql.append("       IFNULL(mxsprodut.aceitavendafracao, 'N') AS aceitavendafracao, \n");
        sql.append("       IFNULL(mxsprodut.importado, 'N') AS importado, \n");
        sql.append("       IFNULL(mxsprodfilial.codfilialretira, mxsprodut.codfilialretira) AS codfilialretira, \n");
        sql.append("       IFNULL(mxsprodfilial.permitealterarfilialretira, 'N') AS permitealterarfilialretira, \n");
        sql.append("       CASE WHEN :utilizavendaporembalagem = 'true' AND mxsembalagem.codauxiliar IS NOT NULL \n");
        sql.append("            THEN mxsembalagem.codauxiliar ELSE IFNULL(mxsprodut.codauxiliar, 0) END AS codauxiliar, \n");
        sql.append("       IFNULL(mxsprodut.tipomerc, '') AS tipomerc, \n");
        sql.append("       IFNULL(mxsprodut.naturezaproduto, '') AS naturezaproduto, \n");
        sql.append("       IFNULL(mxsprodut.utilizaprecomaxconsumidor, 'N') AS utilizaprecomaxconsumidor, \n");
        sql.append("       IFNULL(mxsprodut.psicotropico, 'N') AS psicotropico, \n");
        sql.append("       IFNULL(mxsprodut.qtdemaxseparpedido, 0) AS qtdemaxseparpedido, \n");
        sql.append("       IFNULL(mxsprodut.qtmaxpedidovenda, 0) AS qtmaxpedidovenda, \n");
        sql.append("       IFNULL(mxsprodut.qtminimaatacado, 0) AS qtminimaatacado, \n");
        sql.append("       mxsprodut.dtcadastro, \n");
        sql.append("       IFNULL(mxsprodut.verifcramoativcalcst, 'N') AS verifcramoativcalcst, \n");
        sql.append("       mxsprodut.precoutilizadonfe, \n");
        sql.append("       mxsprodut.prazomaxvenda, \n");
        sql.append("       IFNULL(mxsprodut.confaz, '') AS confaz, \n");
        sql.append("       mxsprodut.controladoibama \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod \n");
        sql.append("       {PARAM} \n");
        sql.append("       LEFT JOIN mxsfornec ON mxsfornec.codfornec = mxsprodut.codfornec \n");
        sql.append("       LEFT JOIN mxsusurfornec ON mxsusurfornec.codfornec = mxsprodut.codfornec AND mxsusurfornec.codusur = :codusur \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codprod = mxsprodut.codprod AND mxsest.codfilial = :codfilial \n");
        sql.append("       LEFT JOIN mxsprodfilial ON mxsprodfilial.codprod = mxsprodut.codprod AND mxsprodfilial.codfilial = :codfilial \n");
        sql.append("       LEFT JOIN mxsembalagem ON mxsembalagem.codprod = mxsprodut.codprod AND mxsembalagem.codauxiliar = mxsprodut.codauxiliar \n");
        sql.append("                             AND mxsembalagem.dtinativo IS NULL {FILTRO_MXSEMBALAGEM} \n");
        sql.append("       LEFT JOIN mxsmarca ON mxsmarca.codmarca = mxsprodut.codmarca \n");
        sql.append("       LEFT JOIN mxsdepto ON mxsdepto.codepto = mxsprodut.codepto \n");
        sql.append("       LEFT JOIN mxssecao ON mxssecao.codsec = mxsprodut.codsec \n");
        sql.append("       LEFT JOIN mxscategoria ON mxscategoria.codcategoria = mxsprodut.codcategoria AND mxscategoria.codsec = mxsprodut.codsec \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod \n");
        sql.append("   AND mxstabpr.numregiao = :numregiao \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append("   AND IFNULL(mxsprodut.revenda, 'S') = 'S' \n");
        sql.append("   AND IFNULL(mxsprodfilial.enviarforcavendas, 'S') = 'S' \n");
        sql.append("   AND IFNULL(mxsprodfilial.proibidavenda, 'N') = 'N' \n");
        sql.append("   AND (:broker = 'N' OR IFNULL(mxsprodfilial.permitirbrokertv5, 'S') = 'S') \n");
        sql.append("   {FILTRAR_OBS_PRODUTO} \n");
        sql.append("   {VADITIONALPARAM}");
        return sql.toString();
    }

    /**
     * Price of a basic-basket product in column {INDEXPRECO} of its basket table for region
     * :numregiao, with the number of items in the basket and the ST value. {VADITIONALPARAM} is empty
     * or starts with AND.
     */
    public static String CarregarProdutoCesta() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ROUND(IFNULL(mxstabprcesta.pvenda{INDEXPRECO}, 0), CAST(:numcasasdecvenda AS INTEGER)) AS pvenda, \n");
        sql.append("       IFNULL(mxstabprcesta.qt_prod_cesta, 0) AS qtitens, \n");
        sql.append("       ROUND(IFNULL(mxstabprcesta.pvenda1, 0), CAST(:numcasasdecvenda AS INTEGER)) AS pvenda1, \n");
        sql.append("       mxstabprcesta.precominimovenda, \n");
        sql.append("       IFNULL(mxsprodut.descontafrete, 'N') AS descontafrete, \n");
        sql.append("       IFNULL(mxsprodut.perdescfob, 0) AS perdescfob, \n");
        sql.append("       IFNULL(mxstabprcesta.vlst, 0) AS vlst \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxstabprcesta ON mxstabprcesta.codprod = mxsprodut.codprod \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod \n");
        sql.append("   AND mxstabprcesta.numregiao = :numregiao \n");
        sql.append("   AND (mxstabprcesta.codfilial IS NULL OR mxstabprcesta.codfilial = :codfilial) \n");
        sql.append("   {VADITIONALPARAM}");
        return sql.toString();
    }

    /**
     * The fixed price of a basic basket in force today for region, branch and client (or main
     * client); a policy for the client comes first.
     */
    public static String CarregarPoliticaPrecoFixoCesta() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprecocesta.codprecocesta, \n");
        sql.append("       IFNULL(mxsprecocesta.precofixo, 0) AS precofixo \n");
        sql.append("  FROM mxsprecocesta \n");
        sql.append(" WHERE mxsprecocesta.codprod = :codprod \n");
        sql.append("   AND date('now') BETWEEN date(mxsprecocesta.dtinicio) AND date(mxsprecocesta.dtfim) \n");
        sql.append("   AND (mxsprecocesta.numregiao IS NULL OR mxsprecocesta.numregiao = :numregiao) \n");
        sql.append("   AND (mxsprecocesta.codfilial IS NULL OR mxsprecocesta.codfilial = :codfilial) \n");
        sql.append("   AND (mxsprecocesta.codcli IS NULL OR mxsprecocesta.codcli = :codcli OR mxsprecocesta.codcli = :codcliprinc) \n");
        sql.append(" ORDER BY CASE WHEN mxsprecocesta.codcli IS NULL THEN 1 ELSE 0 END, mxsprecocesta.codprecocesta DESC");
        return sql.toString();
    }

    /**
     * Like CarregarPoliticaPrecoFixoCesta, but the basket price is the sum of its items' fixed prices
     * (mxsprecocestaitem) times their quantities.
     */
    public static String CarregarPoliticaPrecoFixoCestaPorEmbalagem() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprecocesta.codprecocesta, \n");
        sql.append("       SUM(IFNULL(mxsprecocestaitem.precofixo, 0) * IFNULL(mxsprecocestaitem.qt, 1)) AS precofixo \n");
        sql.append("  FROM mxsprecocesta \n");
        sql.append("       INNER JOIN mxsprecocestaitem ON mxsprecocestaitem.codprecocesta = mxsprecocesta.codprecocesta \n");
        sql.append("                                   AND mxsprecocestaitem.codprodacab = mxsprecocesta.codprod \n");
        sql.append(" WHERE mxsprecocesta.codprod = :codprod \n");
        sql.append("   AND date('now') BETWEEN date(mxsprecocesta.dtinicio) AND date(mxsprecocesta.dtfim) \n");
        sql.append("   AND (mxsprecocesta.numregiao IS NULL OR mxsprecocesta.numregiao = :numregiao) \n");
        sql.append("   AND (mxsprecocesta.codfilial IS NULL OR mxsprecocesta.codfilial = :codfilial) \n");
        sql.append("   AND (mxsprecocesta.codcli IS NULL OR mxsprecocesta.codcli = :codcli OR mxsprecocesta.codcli = :codcliprinc) \n");
        sql.append(" GROUP BY mxsprecocesta.codprecocesta, mxsprecocesta.codcli \n");
        sql.append(" ORDER BY CASE WHEN mxsprecocesta.codcli IS NULL THEN 1 ELSE 0 END, mxsprecocesta.codprecocesta DESC");
        return sql.toString();
    }

    /**
     * Costs and last-entry values of :codprod at branch :codfilial, per unit.
     */
    public static String ObterCustosProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxsest.custocont, 0) AS custocont, \n");
        sql.append("       IFNULL(mxsest.custofin, 0) AS custofin, \n");
        sql.append("       IFNULL(mxsest.custofinsemst, 0) AS custofinsemst, \n");
        sql.append("       IFNULL(mxsest.custoreal, 0) AS custoreal, \n");
        sql.append("       IFNULL(mxsest.custorep, 0) AS custorep, \n");
        sql.append("       IFNULL(mxsest.custonfsemst, 0) AS custonfsemst, \n");
        sql.append("       IFNULL(mxsest.vlultent, 0) AS vlultent, \n");
        sql.append("       IFNULL(mxsest.vlultentcontsemst, 0) AS vlultentcontsemst, \n");
        sql.append("       IFNULL(mxsest.vlstultent, 0) AS vlstultent, \n");
        sql.append("       IFNULL(mxsest.vlstguiaultent, 0) AS vlstguiaultent, \n");
        sql.append("       IFNULL(mxsest.custonfsemstguiaultent, 0) AS custonfsemstguiaultent, \n");
        sql.append("       IFNULL(mxsest.ivaultent, 0) AS ivaultent, \n");
        sql.append("       IFNULL(mxsest.aliqicms1ultent, 0) AS aliqicms1ultent, \n");
        sql.append("       IFNULL(mxsest.aliqicms2ultent, 0) AS aliqicms2ultent, \n");
        sql.append("       IFNULL(mxsest.redbaseivaultent, 0) AS redbaseivaultent, \n");
        sql.append("       IFNULL(mxsest.percicmsfretefobstultent, 0) AS percicmsfretefobstultent, \n");
        sql.append("       IFNULL(mxsest.vlfreteconhecultent, 0) AS vlfreteconhecultent, \n");
        sql.append("       IFNULL(mxsest.percaliqextguiaultent, 0) AS percaliqextguiaultent, \n");
        sql.append("       IFNULL(mxsest.baseicmsultent, 0) AS baseicmsultent, \n");
        sql.append("       IFNULL(mxsest.percmvaorigultent, 0) AS percmvaorigultent \n");
        sql.append("  FROM mxsest \n");
        sql.append(" WHERE mxsest.codprod = :codprod \n");
        sql.append("   AND mxsest.codfilial = :codfilial");
        return sql.toString();
    }

    /**
     * Same columns as ObterCustosProduto for a product priced by packaging: the values are per
     * packaging, the unit costs times the unit quantity of the product's packaging at the branch (1
     * without one). Rates and percentages stay as they are.
     */
    public static String ObterCustosProdutoEmbalagem() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxsest.custocont, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custocont, \n");
        sql.append("       IFNULL(mxsest.custofin, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custofin, \n");
        sql.append("       IFNULL(mxsest.custofinsemst, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custofinsemst, \n");
        sql.append("       IFNULL(mxsest.custoreal, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custoreal, \n");
        sql.append("       IFNULL(mxsest.custorep, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custorep, \n");
        sql.append("       IFNULL(mxsest.custonfsemst, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custonfsemst, \n");
        sql.append("       IFNULL(mxsest.vlultent, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS vlultent, \n");
        sql.append("       IFNULL(mxsest.vlultentcontsemst, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS vlultentcontsemst, \n");
        sql.append("       IFNULL(mxsest.vlstultent, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS vlstultent, \n");
        sql.append("       IFNULL(mxsest.vlstguiaultent, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS vlstguiaultent, \n");
        sql.append("       IFNULL(mxsest.custonfsemstguiaultent, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS custonfsemstguiaultent, \n");
        sql.append("       IFNULL(mxsest.ivaultent, 0) AS ivaultent, \n");
        sql.append("       IFNULL(mxsest.aliqicms1ultent, 0) AS aliqicms1ultent, \n");
        sql.append("       IFNULL(mxsest.aliqicms2ultent, 0) AS aliqicms2ultent, \n");
        sql.append("       IFNULL(mxsest.redbaseivaultent, 0) AS redbaseivaultent, \n");
        sql.append("       IFNULL(mxsest.percicmsfretefobstultent, 0) AS percicmsfretefobstultent, \n");
        sql.append("       IFNULL(mxsest.vlfreteconhecultent, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS vlfreteconhecultent, \n");
        sql.append("       IFNULL(mxsest.percaliqextguiaultent, 0) AS percaliqextguiaultent, \n");
        sql.append("       IFNULL(mxsest.baseicmsultent, 0) * IFNULL(NULLIF(mxsembalagem.qtunit, 0), 1) AS baseicmsultent, \n");
        sql.append("       IFNULL(mxsest.percmvaorigultent, 0) AS percmvaorigultent \n");
        sql.append("  FROM mxsest \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = mxsest.codprod \n");
        sql.append("       LEFT JOIN mxsembalagem ON mxsembalagem.codprod = mxsest.codprod AND mxsembalagem.codfilial = mxsest.codfilial \n");
        sql.append("                             AND mxsembalagem.codauxiliar = mxsprodut.codauxiliar AND mxsembalagem.dtinativo IS NULL \n");
        sql.append(" WHERE mxsest.codprod = :codprod \n");
        sql.append("   AND mxsest.codfilial = :codfilial");
        return sql.toString();
    }

    /**
     * Costs of a basic basket at branch :codfilial: the sum of its components' costs times their
     * quantities. No row when the basket has no components.
     */
    public static String ObterCustosProdutoCesta() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SUM(IFNULL(mxsest.custocont, 0) * IFNULL(mxsformprod.qtprodmp, 1)) AS custocont, \n");
        sql.append("       SUM(IFNULL(mxsest.custofin, 0) * IFNULL(mxsformprod.qtprodmp, 1)) AS custofin, \n");
        sql.append("       SUM(IFNULL(mxsest.custoreal, 0) * IFNULL(mxsformprod.qtprodmp, 1)) AS custoreal, \n");
        sql.append("       SUM(IFNULL(mxsest.custorep, 0) * IFNULL(mxsformprod.qtprodmp, 1)) AS custorep, \n");
        sql.append("       SUM(IFNULL(mxsest.custonfsemst, 0) * IFNULL(mxsformprod.qtprodmp, 1)) AS custonfsemst, \n");
        sql.append("       SUM(IFNULL(mxsest.vlultent, 0) * IFNULL(mxsformprod.qtprodmp, 1)) AS custonfsemst_st \n");
        sql.append("  FROM mxsformprod \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codprod = mxsformprod.codprodmp AND mxsest.codfilial = :codfilial \n");
        sql.append(" WHERE mxsformprod.codprodacab = :codprod \n");
        sql.append(" GROUP BY mxsformprod.codprodacab");
        return sql.toString();
    }

    /**
     * Stock available of :codprod: per branch row the general stock less the blocked quantity,
     * {ESTRESERV} (empty or the reserved quantity to subtract) and {ESTPEND} (empty or the pending
     * quantity to subtract), never below 0, summed over the branches that {ADITIONALPARAMS} (a
     * condition starting with AND) lets through.
     */
    public static String ObterEstoqueProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(SUM(MAX(IFNULL(qtestger, 0) {ESTRESERV} - IFNULL(qtbloqueada, 0) {ESTPEND}, 0)), 0) AS estoquedisp \n");
        sql.append("  FROM mxsest \n");
        sql.append(" WHERE mxsest.codprod = :codprod \n");
        sql.append("   {ADITIONALPARAMS}");
        return sql.toString();
    }

    /**
     * Book stock (qtest) of :codprod at :codfilial; 0 without a stock row.
     */
    public static String ObterEstoqueContabilProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(SUM(IFNULL(mxsest.qtest, 0)), 0) AS estoquedisp \n");
        sql.append("  FROM mxsest \n");
        sql.append(" WHERE mxsest.codprod = :codprod \n");
        sql.append("   AND mxsest.codfilial = :codfilial");
        return sql.toString();
    }

    /**
     * Number of products of branch :codigofilial that may be sold as bonus under broker (sale type 5).
     */
    public static String QuantidadeProdutosBonificafeisBroker() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) AS quantidade \n");
        sql.append("  FROM mxsprodfilial \n");
        sql.append(" WHERE mxsprodfilial.codfilial = :codigofilial \n");
        sql.append("   AND IFNULL(mxsprodfilial.permitirbrokertv5, 'N') = 'S'");
        return sql.toString();
    }

    /**
     * Stock available of a basic basket, like ObterEstoqueProduto but from mxsestcesta with the reserved
     * quantity always subtracted.
     */
    public static String ObterEstoqueProdutoCesta() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(SUM(MAX(IFNULL(qtestger, 0) - IFNULL(qtreserv, 0) - IFNULL(qtbloqueada, 0) {ESTPEND}, 0)), 0) AS estoquedisp \n");
        sql.append("  FROM mxsestcesta \n");
        sql.append(" WHERE mxsestcesta.codprod = :codprod \n");
        sql.append("   {ADITIONALPARAMS}");
        return sql.toString();
    }

    /**
     * Quantity of :codprod still to deliver on future-delivery order :numped.
     */
    public static String ObterEstoqueProdutoEntregaFutura() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(SUM(IFNULL(mxsestfut.qt, 0) - IFNULL(mxsestfut.qtvendido, 0)), 0) AS estoquedisp \n");
        sql.append("  FROM mxsestfut \n");
        sql.append(" WHERE mxsestfut.codprod = :codprod \n");
        sql.append("   AND mxsestfut.numped = :numped");
        return sql.toString();
    }

    /**
     * Tax code (codst) used to price :codprod when invoiced by branch :codfilial to state :ufcliente;
     * no row when the product has no taxation for that state.
     */
    public static String defineCodStPrecificacao() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxstabtrib.codst \n");
        sql.append("  FROM mxstabtrib \n");
        sql.append(" WHERE mxstabtrib.codprod = :codprod \n");
        sql.append("   AND mxstabtrib.codfilialnf = :codfilial \n");
        sql.append("   AND mxstabtrib.ufdestino = :ufcliente");
        return sql.toString();
    }

    /**
     * Taxation of the destination state :ufdestino for origin tax code :triborig (ICMS sharing).
     */
    public static String CarregarTributacaoPartilhaDestino() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxstribut.codst, \n");
        sql.append("       mxstribut.codfiscal, \n");
        sql.append("       mxstribut.codfiscalinter, \n");
        sql.append("       mxstribut.codicmpf, \n");
        sql.append("       mxstribut.codicm, \n");
        sql.append("       mxstribut.codicmprodrural, \n");
        sql.append("       mxstribut.codicmtab, \n");
        sql.append("       mxstribut.codicmtabpf, \n");
        sql.append("       mxstribut.codicmdifer, \n");
        sql.append("       IFNULL(mxstribut.sittribut, '') AS sittribut, \n");
        sql.append("       IFNULL(mxstribut.perdesccusto, 0) AS perdesccusto, \n");
        sql.append("       IFNULL(mxstribut.perdescicmisencao, 0) AS perdescicmisencao, \n");
        sql.append("       IFNULL(mxstribut.percdescpis, 0) AS percdescpis, \n");
        sql.append("       IFNULL(mxstribut.percdesccofins, 0) AS percdesccofins, \n");
        sql.append("       IFNULL(mxstribut.percacrescbenffis, 0) AS percacrescbenffis, \n");
        sql.append("       IFNULL(mxstribut.tipocalculognre, '') AS tipocalculognre, \n");
        sql.append("       IFNULL(mxstribut.perdescrepasse, 0) AS perdescrepasse, \n");
        sql.append("       IFNULL(mxstribut.percbasered, 0) AS percbasered, \n");
        sql.append("       IFNULL(mxstribut.peracrescimofuncep, 0) AS peracrescimofuncep, \n");
        sql.append("       mxstribut.aplicaacrespfjuridica \n");
        sql.append("  FROM mxstribpartilha \n");
        sql.append("       INNER JOIN mxstribut ON mxstribut.codst = mxstribpartilha.codstdestino \n");
        sql.append(" WHERE mxstribpartilha.codstorigem = :triborig \n");
        sql.append("   AND mxstribpartilha.ufdestino = :ufdestino");
        return sql.toString();
    }

    /**
     * Appends the taxation columns that the tax loaders of DAL.Produtos read (IPI, ICMS, ST, ST at
     * source, PIS/COFINS, SUFRAMA and the formulas of the calculation engine), ending with the
     * table price, without a trailing comma. Tax rules come from mxstribut, IPI from mxsprodut,
     * the table price from mxstabpr and the last-entry values from the stock row named by estoque.
     */
    private static void appendColunasTributacao(StringBuilder sql, String estoque) {
        sql.append("       mxsprodut.vlpautaipi AS vlpauta, \n");
        sql.append("       mxsprodut.vlipiporkg, \n");
        sql.append("       mxsprodut.percipivenda / 100 AS percipi, \n");
        sql.append("       IFNULL(mxstribut.mostrarpvendasemipi, 'N') AS mostrarpvendasemipi, \n");
        sql.append("       " + estoque + ".vlipi AS vlipi, \n");
        sql.append("       mxstribut.codfiscal, \n");
        sql.append("       mxstribut.codfiscalinter, \n");
        sql.append("       mxstribut.codicmpf, \n");
        sql.append("       mxstribut.codicm, \n");
        sql.append("       mxstribut.codicmprodrural, \n");
        sql.append("       mxstribut.percdifaliquotas, \n");
        sql.append("       mxstribut.codicmsimplesnac, \n");
        sql.append("       mxstribut.codicmtabsimpnasc, \n");
        sql.append("       mxstribut.codicmtab, \n");
        sql.append("       mxstribut.codicmtabpf, \n");
        sql.append("       mxstribut.codicmdifer, \n");
        sql.append("       mxstribut.codicmtabbonif, \n");
        sql.append("       mxstribut.codicmtabpfbonif, \n");
        sql.append("       IFNULL(mxstribut.sittribut, '') AS sittribut, \n");
        sql.append("       IFNULL(mxstribut.perdesccusto, 0) AS perdesccusto, \n");
        sql.append("       IFNULL(mxstribut.perdescicmisencao, 0) AS perdescicmisencao, \n");
        sql.append("       IFNULL(mxstribut.percdescpis, 0) AS percdescpis, \n");
        sql.append("       IFNULL(mxstribut.percdesccofins, 0) AS percdesccofins, \n");
        sql.append("       IFNULL(mxstribut.percacrescbenffis, 0) AS percacrescbenffis, \n");
        sql.append("       IFNULL(mxstribut.tipocalculognre, '') AS tipocalculognre, \n");
        sql.append("       IFNULL(mxstribut.perdescrepasse, 0) AS perdescrepasse, \n");
        sql.append("       IFNULL(mxstribut.percbasered, 0) AS percbasered, \n");
        sql.append("       mxstribut.aplicaacrespfjuridica, \n");
        sql.append("       IFNULL(mxstribut.usaisencaoicmsvp, 'N') AS usaisencaoicmsvp, \n");
        sql.append("       IFNULL(mxstribut.peracrescimofuncep, 0) AS peracrescimofuncep, \n");
        sql.append("       IFNULL(mxstribut.aliqicms1, 0) AS aliqicms1, \n");
        sql.append("       IFNULL(mxstribut.aliqicms2, 0) AS aliqicms2, \n");
        sql.append("       IFNULL(mxstribut.pauta, 0) AS pauta, \n");
        sql.append("       IFNULL(mxstribut.percbaseredst, 0) AS percbaseredst, \n");
        sql.append("       IFNULL(mxstribut.perciva, 0) AS perciva, \n");
        sql.append("       IFNULL(" + estoque + ".valorultent, 0) AS valorultent, \n");
        sql.append("       IFNULL(mxstribut.usavalorultentbasest, 'N') AS usavalorultentbasest, \n");
        sql.append("       IFNULL(mxstribut.usavalorultentbasest2, 'N') AS usavalorultentbasest2, \n");
        sql.append("       IFNULL(mxstribut.usavlultentmediobasest, 'N') AS usavlultentmediobasest, \n");
        sql.append("       IFNULL(mxstribut.mostrarpvendasemst, 'N') AS mostrarpvendasemst, \n");
        sql.append("       IFNULL(" + estoque + ".vlst, 0) AS vlst, \n");
        sql.append("       IFNULL(mxstribut.percredpvendasimplesnac, 0) AS percredpvendasimplesnac, \n");
        sql.append("       IFNULL(mxstribut.percdescsimplesnac, 0) AS percdescsimplesnac, \n");
        sql.append("       IFNULL(mxstribut.percbasestrj, 0) AS percbasestrj, \n");
        sql.append("       IFNULL(mxstribut.percacresicmspf_pi, 0) AS percacresicmspf_pi, \n");
        sql.append("       IFNULL(mxstribut.riologisentost, 'N') AS riologisentost, \n");
        sql.append("       IFNULL(mxstribut.peracrescismosimpnac, 0) AS peracrescismosimpnac, \n");
        sql.append("       IFNULL(mxstribut.compararpautacomst, 'N') AS compararpautacomst, \n");
        sql.append("       IFNULL(mxstribut.indicecompbasestmg, 0) AS indicecompbasestmg, \n");
        sql.append("       IFNULL(mxstribut.percredbcstclisn, 0) AS percredbcstclisn, \n");
        sql.append("       IFNULL(mxstribut.aliqicmsfecp, 0) AS aliqicmsfecp, \n");
        sql.append("       IFNULL(mxstribut.indicecompbasestmt, 0) AS indicecompbasestmt, \n");
        sql.append("       IFNULL(mxstribut.formulapvenda, '') AS formulapvenda, \n");
        sql.append("       IFNULL(mxstribut.utilizamotorcalculo, 'N') AS utilizamotorcalculo, \n");
        sql.append("       IFNULL(" + estoque + ".vlfcpst, 0) AS vlfcpst, \n");
        sql.append("       IFNULL(mxstribut.alterafatorajusteivasn, 'N') AS alterafatorajusteivasn, \n");
        sql.append("       IFNULL(mxstribut.usabaseicmsreduzida, 'N') AS usabaseicmsreduzida, \n");
        sql.append("       IFNULL(mxstribut.calcularfecpstvenda, 'N') AS calcularfecpstvenda, \n");
        sql.append("       IFNULL(mxstribut.usapmcbasest, 'N') AS usapmcbasest, \n");
        sql.append("       IFNULL(mxstribut.percbaseredstfonte, 0) AS percbaseredstfonte, \n");
        sql.append("       IFNULL(mxstribut.ivafonte, 0) AS ivafonte, \n");
        sql.append("       IFNULL(mxstribut.aliqicms1fonte, 0) AS aliqicms1fonte, \n");
        sql.append("       IFNULL(mxstribut.aliqicms2fonte, 0) AS aliqicms2fonte, \n");
        sql.append("       IFNULL(mxstribut.perbaserednrpa, 0) AS perbaserednrpa, \n");
        sql.append("       IFNULL(mxstribut.percbaseredconsumidor, 0) AS percbaseredconsumidor, \n");
        sql.append("       IFNULL(mxstribut.utilizapercbaseredpf, 'N') AS utilizapercbaseredpf, \n");
        sql.append("       IFNULL(mxstribut.usavalorstfonte, 'N') AS usavalorstfonte, \n");
        sql.append("       IFNULL(mxstribut.tv9isentost, 'N') AS tv9isentost, \n");
        sql.append("       IFNULL(mxstribut.perdescsuframa, 0) AS perdescsuframa, \n");
        sql.append("       IFNULL(mxstribut.perdescpissuframa, 0) AS perdescpissuframa, \n");
        sql.append("       IFNULL(mxstribut.peracrescismopf, 0) AS peracrescismopf, \n");
        sql.append("       IFNULL(mxstribut.aplicaacrescpjisenta, 'N') AS aplicaacrescpjisenta, \n");
        sql.append("       IFNULL(mxstribut.formula, '') AS formula, \n");
        sql.append("       IFNULL(mxstribut.formulabasest, '') AS formulabasest, \n");
        sql.append("       IFNULL(mxstribut.formulast, '') AS formulast, \n");
        sql.append("       IFNULL(mxstribut.formulaipi, '') AS formulaipi, \n");
        sql.append("       IFNULL(mxstribut.formulafecp, '') AS formulafecp, \n");
        sql.append("       IFNULL(mxstribut.formulabasefecp, '') AS formulabasefecp, \n");
        sql.append("       IFNULL(mxstabpr.pvenda1, 0) AS ptabela \n");
    }

    /**
     * Taxation of :codprod through the tax code of its price table in region :numregiao, with the
     * last-entry values of branch :codfilial.
     */
    public static String CarregarTributacaoProdutoPorRegiao() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxstribut.codst, \n");
        sql.append("       mxstabpr.codst AS codstoriginal, \n");
        appendColunasTributacao(sql, "mxsest");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod AND mxstabpr.numregiao = :numregiao \n");
        sql.append("       INNER JOIN mxstribut ON mxstribut.codst = mxstabpr.codst \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codprod = mxsprodut.codprod AND mxsest.codfilial = :codfilial \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * Taxation of :codprod invoiced by branch :codfilialnf to state :uf (mxstabtrib); codstoriginal
     * is the tax code of the price table of region :numregiao. The last-entry values come from the
     * stock row that the caller names: { MXSESTFILIAL } is empty or a join on mxsestfilial for the
     * pickup branch, and the two other tokens are the branch and product expressions of that row.
     */
    public static String CarregarTributacaoProdutoPorEstado() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxstribut.codst, \n");
        sql.append("       mxstabpr.codst AS codstoriginal, \n");
        appendColunasTributacao(sql, "estoque");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxstabtrib ON mxstabtrib.codprod = mxsprodut.codprod AND mxstabtrib.codfilialnf = :codfilialnf \n");
        sql.append("                            AND mxstabtrib.ufdestino = :uf \n");
        sql.append("       INNER JOIN mxstribut ON mxstribut.codst = mxstabtrib.codst \n");
        sql.append("       LEFT JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod AND mxstabpr.numregiao = :numregiao \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codprod = mxsprodut.codprod AND mxsest.codfilial = :codfilialnf \n");
        sql.append("       { MXSESTFILIAL } \n");
        sql.append("       LEFT JOIN mxsest estoque ON estoque.codfilial = { ESTOQUE FILIAL NORMAL OU RETIRA CODFILIAL } \n");
        sql.append("                               AND estoque.codprod = { ESTOQUE FILIAL NORMAL OU RETIRA CODPROD } \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * Taxation of :codprod under the pricing tax code :codstprecificacao, with the table price of
     * region :numregiao and the last-entry values of branch :codfilial.
     */
    public static String CarregarTributacaoProdutoPrecificacao() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxstribut.codst, \n");
        appendColunasTributacao(sql, "mxsest");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxstribut ON mxstribut.codst = :codstprecificacao \n");
        sql.append("       LEFT JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod AND mxstabpr.numregiao = :numregiao \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codprod = mxsprodut.codprod AND mxsest.codfilial = :codfilial \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * The product listing of the order and product screens, one row per product with its price in
     * column {INDEXPRECO} of region :numregiao. See listarProdutos for the tokens.
     */
    public static String ListarProdutos(boolean pesquisaPedido) {
        return listarProdutos(pesquisaPedido, false);
    }

    /**
     * The product listing with one row per active packaging of the product at :codfilial (listing
     * by packaging, or sale type 14). Products without a packaging are kept only while
     * :ocultarprodutossemembalagem is 'N'; a packaging unit restricted for other sale types
     * (mxsembalagemrest) is left out for :pcondvenda.
     */
    public static String ListarProdutosEmbalagem(boolean pesquisaPedido) {
        return listarProdutos(pesquisaPedido, true);
    }

    /**
     * Builds both listings. The caller (DAL.Produtos.getCommandListarProdutos) replaces every
     * token: columns {VALIDA_INDENIZACAO_CAMPOS} and {VALIDACAO_FAMILIA_ITEM} end with a comma,
     * {VALIDACAO_PRECO_FIXO} is empty or a WHEN branch of the price CASE, {REMOVERIPI} empty or a
     * divisor, {CAMPOS_MXSESTPREVISAOVENDAS} and {VALIDA_COR_PREPEDIDO} start with a comma, the
     * join tokens are empty or joins, and the filter tokens are empty or start with AND. Within an
     * order (pesquisaPedido), the gift mark checks the gift campaigns' client restrictions when
     * HABILITAR_VALIDARBRINDESCAMPANHA is on, and RESTRINGIR_PRODUTOS_391 hides products under a
     * sale restriction (mxsrestricaovenda) for the order's client, plan and charge. The msk column
     * sets bit 1 for a quantity discount, 2 for a commercial discount, 4 for a gift campaign, 32
     * for a discount campaign, 64 for a points campaign and 4096 for similar products.
     */
    private static String listarProdutos(boolean pesquisaPedido, boolean porEmbalagem) {
        String codauxiliar = porEmbalagem ? "IFNULL(mxsembalagem.codauxiliar, mxsprodut.codauxiliar)" : "mxsprodut.codauxiliar";
        boolean validarBrindes = pesquisaPedido && App.getPedido() != null
                && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_VALIDARBRINDESCAMPANHA", Boolean.FALSE);
        boolean restringirProdutos = pesquisaPedido
                && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "RESTRINGIR_PRODUTOS_391", "N").equals("S");

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprodut.codprod, \n");
        if (porEmbalagem) {
            sql.append("       CASE WHEN :trabalhacomprecoporembalagem = 'S' AND IFNULL(mxsembalagem.pvenda, 0) > 0 THEN 1 ELSE 0 END AS precificadoembalagem, \n");
        } else {
            sql.append("       CASE WHEN :usaemb = 'S' AND :trabalhacomprecoporembalagem = 'S' AND EXISTS (SELECT 1 FROM mxsembalagem e WHERE e.codprod = mxsprodut.codprod \n");
            sql.append("                 AND e.codfilial = :codfilial AND e.dtinativo IS NULL AND IFNULL(e.pvenda, 0) > 0) THEN 1 ELSE 0 END AS precificadoembalagem, \n");
        }
        sql.append("       IFNULL(mxsprodut.codprodprinc, mxsprodut.codprod) AS codprodprinc, \n");
        sql.append("       {VDESCRICAO} AS descricao, \n");
        sql.append("       IFNULL(mxsprodut.descricao2, '') AS descricao2, \n");
        if (porEmbalagem) {
            sql.append("       IFNULL(mxsembalagem.embalagem, IFNULL(mxsprodut.embalagem, '')) AS embalagem, \n");
        } else {
            sql.append("       IFNULL(mxsprodut.embalagem, '') AS embalagem, \n");
        }
        sql.append("       IFNULL(mxsprodut.embalagemmaster, '') AS embalagemmaster, \n");
        sql.append("       IFNULL(mxsprodut.unidade, '') AS unidade, \n");
        sql.append("       IFNULL(mxsmarca.marca, '') AS marca, \n");
        sql.append("       {VALIDA_INDENIZACAO_CAMPOS} \n");
        sql.append("       CASE {VALIDACAO_PRECO_FIXO} \n");
        if (porEmbalagem) {
            sql.append("            WHEN 1 = 1 THEN IFNULL(mxsembalagem.pvenda{PRECOATAC}, IFNULL(mxstabpr.pvenda{PRECOATAC}{INDEXPRECO}, 0)) \n");
        } else {
            sql.append("            WHEN 1 = 1 THEN IFNULL(mxstabpr.pvenda{PRECOATAC}{INDEXPRECO}, 0) * (1 - IFNULL(CAST(:percpolcom AS REAL), 0)) \n");
        }
        sql.append("       END {REMOVERIPI} AS pvenda, \n");
        sql.append("       IFNULL(mxsest.vlultpcompra, 0) AS vlultpcompra, \n");
        sql.append("       IFNULL(mxstabpr.pvenda{PRECOATAC}{INDEXPRECO}, 0) AS colunapvenda, \n");
        sql.append("       {precotabelafixo} AS colunapsemimposto, \n");
        sql.append("       {ESTOQUEDISP} AS estoquedisp, \n");
        sql.append("       {ESTOQUECONTDISP}, \n");
        if (porEmbalagem) {
            sql.append("       CASE WHEN IFNULL(mxsembalagem.qtunit, 0) > 0 THEN mxsembalagem.qtunit \n");
            sql.append("            WHEN IFNULL(mxsprodut.qtunit, 0) > 0 THEN mxsprodut.qtunit ELSE 1 END AS qtunit, \n");
        } else {
            sql.append("       CASE WHEN IFNULL(mxsprodut.qtunit, 0) > 0 THEN mxsprodut.qtunit ELSE 1 END AS qtunit, \n");
        }
        sql.append("       IFNULL(mxsprodut.numoriginal, '') AS numoriginal, \n");
        sql.append("       IFNULL(mxsprodut.pcomint1, 0) AS pcomint1, \n");
        sql.append("       IFNULL(mxsprodut.pcomext1, 0) AS pcomext1, \n");
        sql.append("       IFNULL(mxsprodut.pcomrep1, 0) AS pcomrep1, \n");
        sql.append("       IFNULL(mxsprodut.codprodmaster, 0) AS codprodmaster, \n");
        sql.append("       IFNULL(mxsfornec.estrategico, 'N') AS fornecestrategico, \n");
        sql.append("       IFNULL(mxsest.qtbloqueada, 0) AS qtbloqueada, \n");
        sql.append("       IFNULL(mxsprodut.obs, '') AS obs, \n");
        sql.append("       IFNULL(mxsprodut.aceitatrocainservivel, 'N') AS aceitatrocainservivel, \n");
        sql.append("       IFNULL(mxsprodut.codinservivel, 0) AS codinservivel, \n");
        sql.append("       IFNULL(mxsprodut.obs2, '') AS obs2, \n");
        sql.append("       {VALIDAR_PROD_FORA_DE_LINHA}, \n");
        sql.append("       (CASE WHEN EXISTS (SELECT 1 FROM mxsdescquant WHERE mxsdescquant.codprod = mxsprodut.codprod \n");
        sql.append("                  AND date('now') BETWEEN date(mxsdescquant.dtinicio) AND date(mxsdescquant.dtfim)) THEN 1 ELSE 0 END \n");
        sql.append("        + CASE WHEN EXISTS (SELECT 1 FROM mxsdesconto WHERE (mxsdesconto.codprod = mxsprodut.codprod OR mxsdesconto.codprodprinc = mxsprodut.codprodprinc) \n");
        sql.append("                  AND date('now') BETWEEN date(mxsdesconto.dtinicio) AND date(mxsdesconto.dtfim)) THEN 2 ELSE 0 END \n");
        sql.append("        + CASE WHEN EXISTS (SELECT 1 FROM mxspromc WHERE mxspromc.codprod = mxsprodut.codprod \n");
        sql.append("                  AND ((date('now') BETWEEN date(mxspromc.dtinicio) AND date(mxspromc.dtfim)) OR (mxspromc.dtinicio IS NULL AND mxspromc.dtfim IS NULL))) \n");
        sql.append("                OR EXISTS (SELECT 1 FROM mxsbrindeexvalidacoes bv \n");
        sql.append("                  INNER JOIN mxsbrindeex b ON b.codbrex = bv.codbrex AND date('now') BETWEEN date(b.dtinicio) AND date(b.dtfim) AND b.vendafv <> 'N' \n");
        sql.append("                  WHERE ((bv.tipo = 'P' AND bv.codigo = mxsprodut.codprod) OR (bv.tipo = 'F' AND bv.codigo = mxsprodut.codfornec) \n");
        sql.append("                     OR (bv.tipo = 'S' AND bv.codigo = mxsprodut.codsec) OR (bv.tipo = 'D' AND bv.codigo = mxsprodut.codepto) \n");
        sql.append("                     OR (bv.tipo = 'PP' AND bv.codigo = mxsprodut.codprodprinc)) \n");
        if (validarBrindes) {
            appendRestricoesBrindeex(sql);
        }
        sql.append("                  ) THEN 4 ELSE 0 END \n");
        sql.append("        + CASE WHEN EXISTS (SELECT 1 FROM mxsdescontoi INNER JOIN mxsdescontoc ON mxsdescontoc.codigo = mxsdescontoi.codigo \n");
        sql.append("                  WHERE mxsdescontoi.codprod = mxsprodut.codprod AND date('now') BETWEEN date(mxsdescontoc.dtinicio) AND date(mxsdescontoc.dtfim)) THEN 32 ELSE 0 END \n");
        sql.append("        + CASE WHEN EXISTS (SELECT 1 FROM mxsapurarcampanhas WHERE mxsapurarcampanhas.codprod = mxsprodut.codprod \n");
        sql.append("                  AND date('now') BETWEEN date(mxsapurarcampanhas.dtinicio) AND date(mxsapurarcampanhas.dtfim)) THEN 64 ELSE 0 END \n");
        sql.append("        + CASE WHEN EXISTS (SELECT 1 FROM mxsprodsimil WHERE mxsprodsimil.codprod = mxsprodut.codprod) THEN 4096 ELSE 0 END) AS msk, \n");
        sql.append("       IFNULL(mxsprodut.tipomerc, '') AS tipomerc, \n");
        sql.append("       mxstabpr.precofab, \n");
        sql.append("       mxstabpr.precomaxconsum, \n");
        sql.append("       IFNULL(" + codauxiliar + ", 0) AS codauxiliar, \n");
        sql.append("       IFNULL(mxsprodut.codfab, '') AS codfab, \n");
        sql.append("       mxsprodut.codfornec, \n");
        sql.append("       mxsfornec.fornecedor, \n");
        sql.append("       IFNULL(mxsfornec.codfornecprinc, mxsprodut.codfornec) AS codfornecprinc, \n");
        sql.append("       {PRODUTO_CAMPANHA_DESC_PROGRESSIVO}, \n");
        sql.append("       CASE WHEN EXISTS (SELECT 1 FROM mxsprodutpos WHERE mxsprodutpos.codprod = mxsprodut.codprod \n");
        sql.append("                 AND date(mxsprodutpos.dtpositivacao) = date('now') {POSITIVACAO_POR_CLIENTE}) THEN 1 \n");
        sql.append("            WHEN EXISTS (SELECT 1 FROM mxsprodutpos WHERE mxsprodutpos.codprod = mxsprodut.codprod {POSITIVACAO_POR_CLIENTE}) THEN 2 \n");
        sql.append("            ELSE 0 END AS positivacao, \n");
        sql.append("       CASE WHEN EXISTS (SELECT 1 FROM mxsfotoatualiz WHERE mxsfotoatualiz.codprod = mxsprodut.codprod) THEN 'S' ELSE 'N' END AS possuimedia, \n");
        sql.append("       {MULTIPLO}, \n");
        sql.append("       mxsprodut.qtunitcx, \n");
        sql.append("       IFNULL(mxstabpr.precorevista, 0) AS precorevista, \n");
        sql.append("       IFNULL(mxsest.vlultentmes, 0) AS vlultentmes, \n");
        sql.append("       mxsprodut.dtcadastro, \n");
        sql.append("       IFNULL(mxsprodut.tipoestoque, 'PA') AS tipoestoque, \n");
        sql.append("       (SELECT COUNT(*) FROM mxsembalagem e WHERE e.codprod = mxsprodut.codprod AND e.codfilial = :codfilial \n");
        sql.append("         AND e.dtinativo IS NULL) AS totalembalagensdisponiveis, \n");
        sql.append("       IFNULL(mxsitenscapitaes.codcorhex, '') AS codcorhex, \n");
        sql.append("       {VALIDACAO_FAMILIA_ITEM} \n");
        sql.append("       mxsprodut.informacoestecnicas \n");
        sql.append("       {CAMPOS_MXSESTPREVISAOVENDAS} \n");
        sql.append("       {VALIDA_COR_PREPEDIDO} \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod AND mxstabpr.numregiao = :numregiao \n");
        if (porEmbalagem) {
            sql.append("       LEFT JOIN mxsembalagem ON mxsembalagem.codprod = mxsprodut.codprod AND mxsembalagem.codfilial = :codfilial \n");
            sql.append("                             AND mxsembalagem.dtinativo IS NULL \n");
        }
        sql.append("       {VALIDA_INDENIZACAO} \n");
        sql.append("       {ENTREGAFUTURA} \n");
        sql.append("       {PRODSIMILAR} \n");
        sql.append("       LEFT JOIN mxsfornec ON mxsfornec.codfornec = mxsprodut.codfornec \n");
        sql.append("       {PRODUTFORNEC} \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codprod = mxsprodut.codprod AND mxsest.codfilial = :codfilial \n");
        sql.append("       LEFT JOIN mxsprodfilial ON mxsprodfilial.codprod = mxsprodut.codprod AND mxsprodfilial.codfilial = :codfilial \n");
        sql.append("       LEFT JOIN mxsmarca ON mxsmarca.codmarca = mxsprodut.codmarca \n");
        sql.append("       LEFT JOIN mxsdepto ON mxsdepto.codepto = mxsprodut.codepto \n");
        sql.append("       LEFT JOIN mxssecao ON mxssecao.codsec = mxsprodut.codsec \n");
        sql.append("       LEFT JOIN mxsprincipativo ON mxsprincipativo.codprincipativo = mxsprodut.codprincipativo \n");
        sql.append("       LEFT JOIN mxslinhaprod ON mxslinhaprod.codlinha = mxsprodut.codlinhaprod \n");
        sql.append("       LEFT JOIN mxsusurdepsec ON mxsusurdepsec.codepto = mxsprodut.codepto AND mxsusurdepsec.codsec = mxsprodut.codsec \n");
        sql.append("       LEFT JOIN mxsitenscapitaes ON mxsitenscapitaes.codigo = (SELECT i.coditenscapitaes FROM mxsprodutitenscapitaes i \n");
        sql.append("                 WHERE i.codprod = mxsprodut.codprod AND i.coditenscapitaes IN ({CODITENSCAPITAES}) LIMIT 1) \n");
        sql.append("       {LEFT_JOIN_MXSESTPREVISAOVENDAS} \n");
        sql.append("       {LEFT_JOIN_MXSPRECOPROM} \n");
        sql.append(" WHERE mxsprodut.dtexclusao IS NULL \n");
        sql.append("   AND IFNULL(mxsprodfilial.enviarforcavendas, 'S') = 'S' \n");
        sql.append("   AND IFNULL(mxsprodfilial.proibidavenda, 'N') = 'N' \n");
        if (porEmbalagem) {
            sql.append("   AND (:ocultarprodutossemembalagem = 'N' OR mxsembalagem.codauxiliar IS NOT NULL) \n");
            sql.append("   AND (mxsembalagem.unidade IS NULL OR NOT EXISTS (SELECT 1 FROM mxsembalagemrest r WHERE r.condvenda = :pcondvenda) \n");
            sql.append("        OR mxsembalagem.unidade IN (SELECT r.unidade FROM mxsembalagemrest r WHERE r.condvenda = :pcondvenda)) \n");
        }
        if (restringirProdutos) {
            sql.append("   AND NOT EXISTS (SELECT 1 FROM mxsrestricaovenda r \n");
            sql.append("                    WHERE (r.codprod IS NULL OR r.codprod = mxsprodut.codprod) \n");
            sql.append("                      AND (r.codfornec IS NULL OR r.codfornec = mxsprodut.codfornec) \n");
            sql.append("                      AND (r.codepto IS NULL OR r.codepto = mxsprodut.codepto) \n");
            sql.append("                      AND (r.codsec IS NULL OR r.codsec = mxsprodut.codsec) \n");
            sql.append("                      AND (r.codcli IS NULL OR r.codcli = :codcli) \n");
            sql.append("                      AND (r.codusur IS NULL OR r.codusur = :codusur) \n");
            sql.append("                      AND (r.codsupervisor IS NULL OR r.codsupervisor = :codsupervisor) \n");
            sql.append("                      AND (r.numregiao IS NULL OR r.numregiao = :numregiao) \n");
            sql.append("                      AND (r.codativ IS NULL OR r.codativ = :codativ) \n");
            sql.append("                      AND (r.tipofj IS NULL OR r.tipofj = :tipofj) \n");
            sql.append("                      AND (r.origemped IS NULL OR r.origemped = :origemped) \n");
            sql.append("                      AND (r.fretedespacho IS NULL OR r.fretedespacho = :fretedespacho) \n");
            sql.append("                      AND (r.condvenda IS NULL OR r.condvenda = :pcondvenda) \n");
            sql.append("                      AND (r.codfilial IS NULL OR r.codfilial = :codfilial) \n");
            sql.append("                      AND (r.codplpag IS NULL OR r.codplpag = :codplpag) \n");
            sql.append("                      AND (r.codcob IS NULL OR r.codcob = :codcob) \n");
            sql.append("                      AND (r.dtinicio IS NULL OR date('now') >= date(r.dtinicio)) \n");
            sql.append("                      AND (r.dtfim IS NULL OR date('now') <= date(r.dtfim))) \n");
        }
        sql.append("   {REVENDA} \n");
        sql.append("   {ANDMARCA} \n");
        sql.append("   {AGRUPAMENTO_FORNECEDOR} \n");
        sql.append("   {GRADE_PRODUT_PRINC} \n");
        sql.append("   {LETRAPLANO} \n");
        sql.append("   {FILTRARESTOQUEDISP} \n");
        sql.append("   {SOMENTEEST} \n");
        sql.append("   {EMBDISP} \n");
        sql.append("   {VADITIONALPARAMS} \n");
        sql.append(" {ORDERBY} \n");
        sql.append(" {LIMIT}");
        return sql.toString();
    }

    /**
     * Appends the client restrictions of a gift campaign aliased b, bound by :regiao, :rede,
     * :cliprinc, :classe, :codcli, :filial, :ramo, :praca and :supervisor: for each type, an 'E'
     * rule (exclusive) must name the bound value when the campaign has one, and no 'P' rule
     * (prohibition) may name it. classe (CL) and filial (F) compare codigoa; the others codigo.
     */
    private static void appendRestricoesBrindeex(StringBuilder sql) {
        String[][] tipos = {{"R", "codigo", ":regiao"}, {"RC", "codigo", ":rede"}, {"CP", "codigo", ":cliprinc"},
                {"CL", "codigoa", ":classe"}, {"C", "codigo", ":codcli"}, {"F", "codigoa", ":filial"},
                {"RA", "codigo", ":ramo"}, {"P", "codigo", ":praca"}, {"SP", "codigo", ":supervisor"}};
        for (String[] tipo : tipos) {
            String regra = "SELECT 1 FROM mxsbrindeexrestricoes r WHERE r.codbrex = b.codbrex AND r.tipo = '" + tipo[0] + "' AND r.validacao = ";
            sql.append("                  AND (NOT EXISTS (" + regra + "'E') OR EXISTS (" + regra + "'E' AND r." + tipo[1] + " = " + tipo[2] + ")) \n");
            sql.append("                  AND NOT EXISTS (" + regra + "'P' AND r." + tipo[1] + " = " + tipo[2] + ") \n");
        }
    }

    /**
     * The fora_de_linha column of the product listing: 'S' when the product is out of line at the
     * branch (mxsprodfilial.foralinha) or in general (obs2 'FL'), otherwise 'N'.
     */
    public static String getQueryValidarProdutoForaDeLinha() {
        return "CASE WHEN IFNULL(mxsprodfilial.foralinha, 'N') = 'S' OR IFNULL(mxsprodut.obs2, '') = 'FL' THEN 'S' ELSE 'N' END AS fora_de_linha";
    }

    /**
     * Condition of the product listing, starting with AND, for VALIDA_RESTRICAO_ESTOQUE: a product
     * whose branch row marks it as sold only with stock (restricaoestoque 'S') needs available
     * stock; other products pass.
     */
    public static String validaRestricaoEstoque() {
        return " AND (IFNULL(mxsprodfilial.restricaoestoque, 'N') = 'N' OR estoquedisp >= 0.1) ";
    }

    /**
     * Commission for :codprod when the profitability (:perc, a percentage) falls in a band of
     * mxsfaixacomissao type 'L'; the percentage follows the seller type :tipovendedor (I internal, E
     * external, other representative). The most specific band (product) wins; no row when none fits.
     */
    public static String ObterPercentualComissaoFaixaDeDescontoLucratividade() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.tipo = 'L' \n");
        sql.append("   AND (mxsfaixacomissao.codprod IS NULL OR mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("   AND CAST(:perc AS REAL) BETWEEN mxsfaixacomissao.percdescini AND mxsfaixacomissao.percdescfim \n");
        sql.append(" ORDER BY CASE WHEN mxsfaixacomissao.codprod IS NULL THEN 1 ELSE 0 END \n");
        sql.append(" LIMIT 1");
        return sql.toString();
    }

    /**
     * Commission for the discount :perc (a percentage) in the bands of payment plan :codplpag
     * (mxsfaixacomissao type 'P'), by product, section, department or product class, the most specific
     * first; the percentage follows :tipovendedor.
     */
    public static String ObterPercentualComissaoFaixaDeDescontoPlanoPagamento() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.tipo = 'P' \n");
        sql.append("   AND mxsfaixacomissao.codplpag = :codplpag \n");
        sql.append("   AND (mxsfaixacomissao.codprod IS NULL OR mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("   AND (mxsfaixacomissao.codsec IS NULL OR mxsfaixacomissao.codsec = :codsec) \n");
        sql.append("   AND (mxsfaixacomissao.codepto IS NULL OR mxsfaixacomissao.codepto = :codepto) \n");
        sql.append("   AND (mxsfaixacomissao.classeproduto IS NULL OR mxsfaixacomissao.classeproduto = :classeproduto) \n");
        sql.append("   AND CAST(:perc AS REAL) BETWEEN mxsfaixacomissao.percdescini AND mxsfaixacomissao.percdescfim \n");
        sql.append(" ORDER BY CASE WHEN mxsfaixacomissao.codprod IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          CASE WHEN mxsfaixacomissao.codsec IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          CASE WHEN mxsfaixacomissao.codepto IS NULL THEN 1 ELSE 0 END \n");
        sql.append(" LIMIT 1");
        return sql.toString();
    }

    /**
     * Every discount band of payment plan :codplpag that applies to the product, with its commission
     * for :tipovendedor, in ascending discount order.
     */
    public static String ObterListaPercentualComissaoFaixaDeDescontoPlanoPagamento() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom, \n");
        sql.append("       mxsfaixacomissao.percdescini, \n");
        sql.append("       mxsfaixacomissao.percdescfim \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.tipo = 'P' \n");
        sql.append("   AND mxsfaixacomissao.codplpag = :codplpag \n");
        sql.append("   AND (mxsfaixacomissao.codprod IS NULL OR mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("   AND (mxsfaixacomissao.codsec IS NULL OR mxsfaixacomissao.codsec = :codsec) \n");
        sql.append("   AND (mxsfaixacomissao.codepto IS NULL OR mxsfaixacomissao.codepto = :codepto) \n");
        sql.append("   AND (mxsfaixacomissao.classeproduto IS NULL OR mxsfaixacomissao.classeproduto = :classeproduto) \n");
        sql.append(" ORDER BY mxsfaixacomissao.percdescini");
        return sql.toString();
    }

    /**
     * Progressive commission of seller :codusur (mxsfaixacomissao types RP, RS and RD: by product,
     * section or department) for the discount :perc (a percentage); a product band wins over a
     * section band and a section band over a department band.
     */
    public static String ObterPercentualComissaoFaixaDeDescontoRCA() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.codusur = :codusur \n");
        sql.append("   AND ((mxsfaixacomissao.tipo = 'RP' AND mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("     OR (mxsfaixacomissao.tipo = 'RS' AND mxsfaixacomissao.codsec = :codsec) \n");
        sql.append("     OR (mxsfaixacomissao.tipo = 'RD' AND mxsfaixacomissao.codepto = :codepto)) \n");
        sql.append("   AND (mxsfaixacomissao.dtinicio IS NULL OR date('now') >= date(mxsfaixacomissao.dtinicio)) \n");
        sql.append("   AND (mxsfaixacomissao.dtfim IS NULL OR date('now') <= date(mxsfaixacomissao.dtfim)) \n");
        sql.append("   AND CAST(:perc AS REAL) BETWEEN mxsfaixacomissao.percdescini AND mxsfaixacomissao.percdescfim \n");
        sql.append(" ORDER BY CASE mxsfaixacomissao.tipo WHEN 'RP' THEN 0 WHEN 'RS' THEN 1 ELSE 2 END \n");
        sql.append(" LIMIT 1");
        return sql.toString();
    }

    /**
     * Every progressive commission band of seller :codusur that applies to the product (see
     * ObterPercentualComissaoFaixaDeDescontoRCA), in ascending discount order.
     */
    public static String ObterListaPercentualComissaoFaixaDeDescontoRCA() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom, \n");
        sql.append("       mxsfaixacomissao.percdescini, \n");
        sql.append("       mxsfaixacomissao.percdescfim \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.codusur = :codusur \n");
        sql.append("   AND ((mxsfaixacomissao.tipo = 'RP' AND mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("     OR (mxsfaixacomissao.tipo = 'RS' AND mxsfaixacomissao.codsec = :codsec) \n");
        sql.append("     OR (mxsfaixacomissao.tipo = 'RD' AND mxsfaixacomissao.codepto = :codepto)) \n");
        sql.append("   AND (mxsfaixacomissao.dtinicio IS NULL OR date('now') >= date(mxsfaixacomissao.dtinicio)) \n");
        sql.append("   AND (mxsfaixacomissao.dtfim IS NULL OR date('now') <= date(mxsfaixacomissao.dtfim)) \n");
        sql.append(" ORDER BY mxsfaixacomissao.percdescini");
        return sql.toString();
    }

    /**
     * Commission for the discount :perc (a percentage) in the bands of region :numregiao and branch
     * :codfilial (mxsfaixacomissao type 'R'), by product, section or department, the most specific
     * first; the percentage follows :tipovendedor.
     */
    public static String ObterPercentualComissaoFaixaDeDescontoRegiao() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.tipo = 'R' \n");
        sql.append("   AND mxsfaixacomissao.numregiao = :numregiao \n");
        sql.append("   AND (mxsfaixacomissao.codfilial IS NULL OR mxsfaixacomissao.codfilial = :codfilial) \n");
        sql.append("   AND (mxsfaixacomissao.codprod IS NULL OR mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("   AND (mxsfaixacomissao.codsec IS NULL OR mxsfaixacomissao.codsec = :codsec) \n");
        sql.append("   AND (mxsfaixacomissao.codepto IS NULL OR mxsfaixacomissao.codepto = :codepto) \n");
        sql.append("   AND CAST(:perc AS REAL) BETWEEN mxsfaixacomissao.percdescini AND mxsfaixacomissao.percdescfim \n");
        sql.append(" ORDER BY CASE WHEN mxsfaixacomissao.codprod IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          CASE WHEN mxsfaixacomissao.codsec IS NULL THEN 1 ELSE 0 END, \n");
        sql.append("          CASE WHEN mxsfaixacomissao.codepto IS NULL THEN 1 ELSE 0 END \n");
        sql.append(" LIMIT 1");
        return sql.toString();
    }

    /**
     * Every discount band of region :numregiao and branch :codfilial that applies to the product, with
     * its commission for :tipovendedor, in ascending discount order.
     */
    public static String ObterListaPercentualComissaoFaixaDeDescontoRegiao() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsfaixacomissao.percomint, mxsfaixacomissao.percom) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsfaixacomissao.percomext, mxsfaixacomissao.percom) \n");
        sql.append("                          ELSE mxsfaixacomissao.percom END AS percom, \n");
        sql.append("       mxsfaixacomissao.percdescini AS perdescini, \n");
        sql.append("       mxsfaixacomissao.percdescfim AS perdescfim \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE mxsfaixacomissao.tipo = 'R' \n");
        sql.append("   AND mxsfaixacomissao.numregiao = :numregiao \n");
        sql.append("   AND (mxsfaixacomissao.codfilial IS NULL OR mxsfaixacomissao.codfilial = :codfilial) \n");
        sql.append("   AND (mxsfaixacomissao.codprod IS NULL OR mxsfaixacomissao.codprod = :codprod) \n");
        sql.append("   AND (mxsfaixacomissao.codsec IS NULL OR mxsfaixacomissao.codsec = :codsec) \n");
        sql.append("   AND (mxsfaixacomissao.codepto IS NULL OR mxsfaixacomissao.codepto = :codepto) \n");
        sql.append(" ORDER BY mxsfaixacomissao.percdescini");
        return sql.toString();
    }

    /**
     * Commission of the product line of :codprod (mxsfaixacomissao type 'N'), for payment plan
     * :codplpag when the line has one, otherwise its general percentage.
     */
    public static String ObterPercentualComissaoLinhaDeProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsfaixacomissao.percom \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codlinhaprod = mxsfaixacomissao.codlinha \n");
        sql.append(" WHERE mxsfaixacomissao.tipo = 'N' \n");
        sql.append("   AND mxsprodut.codprod = :codprod \n");
        sql.append("   AND (mxsfaixacomissao.codplpag IS NULL OR mxsfaixacomissao.codplpag = :codplpag) \n");
        sql.append(" ORDER BY CASE WHEN mxsfaixacomissao.codplpag IS NULL THEN 1 ELSE 0 END \n");
        sql.append(" LIMIT 1");
        return sql.toString();
    }

    /**
     * Commission of :codprod for seller type :tipovendedor (I internal, E external, other
     * representative); the branch's own percentage (mxsprodfilial at :codfilial) wins over the
     * product's.
     */
    public static String ObterPercentualComissaoProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsprodfilial.pcomint1, mxsprodut.pcomint1) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsprodfilial.pcomext1, mxsprodut.pcomext1) \n");
        sql.append("                          ELSE IFNULL(mxsprodfilial.pcomrep1, mxsprodut.pcomrep1) END AS percom \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       LEFT JOIN mxsprodfilial ON mxsprodfilial.codprod = mxsprodut.codprod AND mxsprodfilial.codfilial = :codfilial \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * Like ObterPercentualComissaoProduto for sale by packaging: the percentage of the product's
     * packaging at :codfilial wins over the product's.
     */
    public static String ObterPercentualComissaoProdutoVendaEmbalagem() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE :tipovendedor WHEN 'I' THEN IFNULL(mxsembalagem.pcomint1, mxsprodut.pcomint1) \n");
        sql.append("                          WHEN 'E' THEN IFNULL(mxsembalagem.pcomext1, mxsprodut.pcomext1) \n");
        sql.append("                          ELSE IFNULL(mxsembalagem.pcomrep1, mxsprodut.pcomrep1) END AS percom \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       LEFT JOIN mxsembalagem ON mxsembalagem.codprod = mxsprodut.codprod AND mxsembalagem.codauxiliar = mxsprodut.codauxiliar \n");
        sql.append("                             AND mxsembalagem.codfilial = :codfilial AND mxsembalagem.dtinativo IS NULL \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * The progressive commission bands of seller :codusur (mxsfaixacomissao types RP, RS and RD) with
     * the names of product, department and section.
     */
    public static String ListarComissoesProgressivaRca() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprodut.descricao AS produto, \n");
        sql.append("       mxsdepto.descricao AS depto, \n");
        sql.append("       mxssecao.descricao AS secao, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percdescini, 0) AS percdescini, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percdescfim, 0) AS percdescfim, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percom, 0) AS percom \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append("       LEFT JOIN mxsprodut ON mxsprodut.codprod = mxsfaixacomissao.codprod \n");
        sql.append("       LEFT JOIN mxsdepto ON mxsdepto.codepto = mxsfaixacomissao.codepto \n");
        sql.append("       LEFT JOIN mxssecao ON mxssecao.codsec = mxsfaixacomissao.codsec \n");
        sql.append(" WHERE mxsfaixacomissao.codusur = :codusur \n");
        sql.append("   AND mxsfaixacomissao.tipo IN ('RP', 'RS', 'RD') \n");
        sql.append("   AND (mxsfaixacomissao.dtfim IS NULL OR date('now') <= date(mxsfaixacomissao.dtfim)) \n");
        sql.append(" ORDER BY mxsfaixacomissao.tipo, produto, depto, secao, mxsfaixacomissao.percdescini");
        return sql.toString();
    }

    /**
     * The progressive commission bands (mxsfaixacomissao types RP, RS and RD) of seller :CODUSUR and
     * branch :CODFILIAL in force today: RP rows of :CODPROD and every RS and RD row, which the caller
     * matches against the product's section and department. {PARAMS} is empty or starts with AND.
     */
    public static String ListarComissoesProgressivaProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsfaixacomissao.codprod, \n");
        sql.append("       mxsfaixacomissao.tipo, \n");
        sql.append("       mxsfaixacomissao.dtinicio, \n");
        sql.append("       mxsfaixacomissao.dtfim, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percdescini, 0) AS perdescini, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percdescfim, 0) AS perdescfim, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percom, 0) AS percom, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percomext, 0) AS percomext, \n");
        sql.append("       IFNULL(mxsfaixacomissao.percomint, 0) AS percomint, \n");
        sql.append("       CAST(mxsfaixacomissao.codepto AS TEXT) AS codepto, \n");
        sql.append("       CAST(mxsfaixacomissao.codsec AS TEXT) AS codsec \n");
        sql.append("  FROM mxsfaixacomissao \n");
        sql.append(" WHERE (mxsfaixacomissao.codusur IS NULL OR mxsfaixacomissao.codusur = :CODUSUR) \n");
        sql.append("   AND (mxsfaixacomissao.codfilial IS NULL OR mxsfaixacomissao.codfilial = :CODFILIAL) \n");
        sql.append("   AND ((mxsfaixacomissao.tipo = 'RP' AND mxsfaixacomissao.codprod = :CODPROD) OR mxsfaixacomissao.tipo IN ('RS', 'RD')) \n");
        sql.append("   AND (mxsfaixacomissao.dtinicio IS NULL OR date('now') >= date(mxsfaixacomissao.dtinicio)) \n");
        sql.append("   AND (mxsfaixacomissao.dtfim IS NULL OR date('now') <= date(mxsfaixacomissao.dtfim)) \n");
        sql.append("   {PARAMS} \n");
        sql.append(" ORDER BY mxsfaixacomissao.tipo, mxsfaixacomissao.percdescini");
        return sql.toString();
    }

    /**
     * Commission of the third-party professional for product :codprod at branch :codfilial
     * (mxscomissaoprofissional type 'P'), the highest priority last.
     */
    public static String ObterPercentualComissaoProfisionalProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxscomissaoprofissional.prioridade, 0) AS prioridade, \n");
        sql.append("       IFNULL(mxscomissaoprofissional.percom, 0) AS percom \n");
        sql.append("  FROM mxscomissaoprofissional \n");
        sql.append(" WHERE mxscomissaoprofissional.tipo = 'P' \n");
        sql.append("   AND mxscomissaoprofissional.codprod = :codprod \n");
        sql.append("   AND (mxscomissaoprofissional.codfilial IS NULL OR mxscomissaoprofissional.codfilial = :codfilial) \n");
        sql.append(" ORDER BY mxscomissaoprofissional.prioridade");
        return sql.toString();
    }

    /**
     * Commission of professional :codterceiro for client :codcli at branch :codfilial
     * (mxscomissaoprofissional type 'TC'), the highest priority last.
     */
    public static String ObterPercentualComissaoProfisionalTerceiroCliente() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxscomissaoprofissional.prioridade, 0) AS prioridade, \n");
        sql.append("       IFNULL(mxscomissaoprofissional.percom, 0) AS percom \n");
        sql.append("  FROM mxscomissaoprofissional \n");
        sql.append(" WHERE mxscomissaoprofissional.tipo = 'TC' \n");
        sql.append("   AND mxscomissaoprofissional.codcli = :codcli \n");
        sql.append("   AND mxscomissaoprofissional.codusur = :codterceiro \n");
        sql.append("   AND (mxscomissaoprofissional.codfilial IS NULL OR mxscomissaoprofissional.codfilial = :codfilial) \n");
        sql.append(" ORDER BY mxscomissaoprofissional.prioridade");
        return sql.toString();
    }

    /**
     * Commission of professional :codterceiro for client :codcli and product :codprod at branch
     * :codfilial (mxscomissaoprofissional type 'TCP'), the highest priority last.
     */
    public static String ObterPercentualComissaoProfisionalTerceiroClienteProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxscomissaoprofissional.prioridade, 0) AS prioridade, \n");
        sql.append("       IFNULL(mxscomissaoprofissional.percom, 0) AS percom \n");
        sql.append("  FROM mxscomissaoprofissional \n");
        sql.append(" WHERE mxscomissaoprofissional.tipo = 'TCP' \n");
        sql.append("   AND mxscomissaoprofissional.codcli = :codcli \n");
        sql.append("   AND mxscomissaoprofissional.codusur = :codterceiro \n");
        sql.append("   AND mxscomissaoprofissional.codprod = :codprod \n");
        sql.append("   AND (mxscomissaoprofissional.codfilial IS NULL OR mxscomissaoprofissional.codfilial = :codfilial) \n");
        sql.append(" ORDER BY mxscomissaoprofissional.prioridade");
        return sql.toString();
    }

    /**
     * Technical and additional data of :codprod for the product detail screen.
     */
    public static String CarregarDadosAdicionaisProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxsprodut.informacoestecnicas, '') AS informacoestecnicas, \n");
        sql.append("       IFNULL(mxsprodut.dadostecnicos, '') AS dadostecnicos, \n");
        sql.append("       mxsprodut.codprod, \n");
        sql.append("       IFNULL(mxsprodut.descricao, '') AS descricao, \n");
        sql.append("       IFNULL(mxsprodut.embalagem, '') AS embalagem, \n");
        sql.append("       IFNULL(mxsprodut.codfab, '') AS codfab, \n");
        sql.append("       CAST(mxsprodut.codauxiliar AS TEXT) AS codbarras, \n");
        sql.append("       IFNULL(mxsprincipativo.descricao, '') AS principativo, \n");
        sql.append("       IFNULL(mxsmarca.marca, '') AS marca, \n");
        sql.append("       mxsprodut.dtvenc, \n");
        sql.append("       mxsprodut.embalagemmaster, \n");
        sql.append("       IFNULL(mxsprodut.pesobruto, 0) AS pesobruto, \n");
        sql.append("       IFNULL(mxsprodut.pesoliq, 0) AS pesoliq, \n");
        sql.append("       IFNULL(mxsprodut.altura, 0) AS altura, \n");
        sql.append("       IFNULL(mxsprodut.classificfiscal, 0) AS classificfiscal, \n");
        sql.append("       mxsprodut.numoriginal, \n");
        sql.append("       mxsprodut.nbm, \n");
        sql.append("       mxsprodut.dirfotoprod \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       LEFT JOIN mxsprincipativo ON mxsprincipativo.codprincipativo = mxsprodut.codprincipativo \n");
        sql.append("       LEFT JOIN mxsmarca ON mxsmarca.codmarca = mxsprodut.codmarca \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * Pickup branches mapped to sale branch :CODFILIAL (mxsfilialretira) that user :codusuario may
     * access, with the stock of :codprod at each: general stock less reserved and blocked, less
     * {ESTPEND} (empty or the pending quantity), never below 0.
     */
    public static String CarregarFiliaisRetiraFilialVenda() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsfilial.codigo, \n");
        sql.append("       mxsfilial.razaosocial, \n");
        sql.append("       MAX(IFNULL(mxsest.qtestger, 0) - IFNULL(mxsest.qtreserv, 0) - IFNULL(mxsest.qtbloqueada, 0) {ESTPEND}, 0) AS estoquedisp \n");
        sql.append("  FROM mxsfilialretira \n");
        sql.append("       INNER JOIN mxsfilial ON mxsfilial.codigo = mxsfilialretira.codfilialretira \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codfilial = mxsfilial.codigo AND mxsest.codprod = :codprod \n");
        sql.append(" WHERE mxsfilialretira.codfilialvenda = :CODFILIAL \n");
        sql.append("   AND mxsfilial.codigo IN (SELECT mxsacessodados.chavedados FROM mxsacessodados \n");
        sql.append("                             WHERE mxsacessodados.coddados = 6 AND mxsacessodados.codusuario = :codusuario) \n");
        sql.append(" ORDER BY mxsfilial.codigo");
        return sql.toString();
    }

    /**
     * Like CarregarFiliaisRetiraFilialVenda, with the stock and name of each pickup branch taken from
     * mxsestfilial.
     */
    public static String CarregarFiliaisRetiraFilialVendaFiliaisEstoque() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsestfilial.codfilial AS codigo, \n");
        sql.append("       mxsestfilial.razaosocial, \n");
        sql.append("       MAX(IFNULL(mxsestfilial.qtestger, 0) - IFNULL(mxsestfilial.qtreserv, 0) - IFNULL(mxsestfilial.qtbloqueada, 0) {ESTPEND}, 0) AS estoquedisp \n");
        sql.append("  FROM mxsestfilial \n");
        sql.append("       INNER JOIN mxsfilialretira ON mxsfilialretira.codfilialretira = mxsestfilial.codfilial \n");
        sql.append(" WHERE mxsestfilial.codprod = :codprod \n");
        sql.append("   AND mxsfilialretira.codfilialvenda = :CODFILIAL \n");
        sql.append(" ORDER BY mxsestfilial.codfilial");
        return sql.toString();
    }

    /**
     * Every branch user :codusuario may access, with the stock of :codprod at each, for a sale branch
     * without its own pickup mapping; {ESTPEND} as in CarregarFiliaisRetiraFilialVenda.
     */
    public static String CarregarFiliaisRetiraDisponiveis() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsfilial.codigo, \n");
        sql.append("       mxsfilial.razaosocial, \n");
        sql.append("       MAX(IFNULL(mxsest.qtestger, 0) - IFNULL(mxsest.qtreserv, 0) - IFNULL(mxsest.qtbloqueada, 0) {ESTPEND}, 0) AS estoquedisp \n");
        sql.append("  FROM mxsfilial \n");
        sql.append("       LEFT JOIN mxsest ON mxsest.codfilial = mxsfilial.codigo AND mxsest.codprod = :codprod \n");
        sql.append(" WHERE mxsfilial.codigo IN (SELECT mxsacessodados.chavedados FROM mxsacessodados \n");
        sql.append("                             WHERE mxsacessodados.coddados = 6 AND mxsacessodados.codusuario = :codusuario) \n");
        sql.append(" ORDER BY mxsfilial.codigo");
        return sql.toString();
    }

    /**
     * Every branch of mxsestfilial that holds :codprod, with its name and stock; {ESTPEND} as in
     * CarregarFiliaisRetiraFilialVenda.
     */
    public static String CarregarFiliaisRetiraDisponiveisFiliaisEstoque() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsestfilial.codfilial AS codigo, \n");
        sql.append("       mxsestfilial.razaosocial, \n");
        sql.append("       MAX(IFNULL(mxsestfilial.qtestger, 0) - IFNULL(mxsestfilial.qtreserv, 0) - IFNULL(mxsestfilial.qtbloqueada, 0) {ESTPEND}, 0) AS estoquedisp \n");
        sql.append("  FROM mxsestfilial \n");
        sql.append(" WHERE mxsestfilial.codprod = :codprod \n");
        sql.append(" ORDER BY mxsestfilial.codfilial");
        return sql.toString();
    }

    /**
     * Pending purchase deliveries of :codprod (mxsestpend) by forecast date. {EXIBIR_FILIAIS} is the
     * join on mxsfilial chosen by the caller.
     */
    public static String CarregarPrevisoesEntrega() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsestpend.codfilial, \n");
        sql.append("       mxsestpend.dtprevent, \n");
        sql.append("       IFNULL(mxsestpend.qtpendente, 0) AS qtpendente, \n");
        sql.append("       IFNULL(mxsestpend.tipopedido, '') AS tipopedido \n");
        sql.append("  FROM mxsestpend \n");
        sql.append("       {EXIBIR_FILIAIS} \n");
        sql.append(" WHERE mxsestpend.codprod = :codprod \n");
        sql.append(" ORDER BY mxsestpend.dtprevent, mxsestpend.codfilial");
        return sql.toString();
    }

    /**
     * The client's mix (mxsmixclientes): the products client :codcli bought, with the plan, charge,
     * date, quantity and price of that sale, today's table price (the packaging price, else column
     * {INDEXPRECO} of region :numregiao less :percpolcom) and the stock. {JOINEMB} and {JOINTABPR}
     * are INNER or LEFT, {COD_AUXILIAR} extends the product join, {ESTOQUEDISP} is the stock column,
     * {CAMPOS_MXSESTPREVISAOVENDAS} starts with a comma, {PRODUTFORNEC} and
     * {LEFT_JOIN_MXSESTPREVISAOVENDAS} are joins and the other tokens are empty or start with AND.
     */
    public static String ListarMixProdutosCliente() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprodut.codprod, \n");
        sql.append("       TRIM(mxsprodut.descricao) AS descricao, \n");
        sql.append("       IFNULL(mxsembalagem.embalagem, IFNULL(mxsprodut.embalagem, '')) AS embalagem, \n");
        sql.append("       IFNULL(mxsprodut.unidade, '') AS unidade, \n");
        sql.append("       IFNULL(mxsmixclientes.codauxiliar, mxsprodut.codauxiliar) AS codauxiliar, \n");
        sql.append("       IFNULL(mxsmarca.marca, '') AS marca, \n");
        sql.append("       mxsmixclientes.codfilial, \n");
        sql.append("       mxsmixclientes.codplpag, \n");
        sql.append("       IFNULL(mxsplpag.descricao, '') AS planopagto, \n");
        sql.append("       mxsmixclientes.codcob, \n");
        sql.append("       mxsmixclientes.dtsaida, \n");
        sql.append("       IFNULL(mxsmixclientes.qt, 0) AS qt, \n");
        sql.append("       IFNULL(mxsembalagem.pvenda, IFNULL(mxstabpr.pvenda{INDEXPRECO}, 0) * (1 - IFNULL(CAST(:percpolcom AS REAL), 0))) AS ptabela, \n");
        sql.append("       IFNULL(mxsmixclientes.punit, 0) AS punit, \n");
        sql.append("       {ESTOQUEDISP} \n");
        sql.append("       {CAMPOS_MXSESTPREVISAOVENDAS} \n");
        sql.append("  FROM mxsmixclientes \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = mxsmixclientes.codprod {COD_AUXILIAR} \n");
        sql.append("       {JOINEMB} JOIN mxsembalagem ON mxsembalagem.codprod = mxsprodut.codprod \n");
        sql.append("                       AND mxsembalagem.codauxiliar = IFNULL(mxsmixclientes.codauxiliar, mxsprodut.codauxiliar) \n");
        sql.append("                       AND mxsembalagem.codfilial = :codfilial AND mxsembalagem.dtinativo IS NULL \n");
        sql.append("       {JOINTABPR} JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod AND mxstabpr.numregiao = :numregiao \n");
        sql.append("       LEFT JOIN mxsfornec ON mxsfornec.codfornec = mxsprodut.codfornec \n");
        sql.append("       {PRODUTFORNEC} \n");
        sql.append("       LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxsmixclientes.codplpag \n");
        sql.append("       LEFT JOIN mxsmarca ON mxsmarca.codmarca = mxsprodut.codmarca \n");
        sql.append("       LEFT JOIN mxsdepto ON mxsdepto.codepto = mxsprodut.codepto \n");
        sql.append("       LEFT JOIN mxssecao ON mxssecao.codsec = mxsprodut.codsec \n");
        sql.append("       LEFT JOIN mxsprincipativo ON mxsprincipativo.codprincipativo = mxsprodut.codprincipativo \n");
        sql.append("       LEFT JOIN mxslinhaprod ON mxslinhaprod.codlinha = mxsprodut.codlinhaprod \n");
        sql.append("       LEFT JOIN mxsusurdepsec ON mxsusurdepsec.codepto = mxsprodut.codepto AND mxsusurdepsec.codsec = mxsprodut.codsec \n");
        sql.append("       LEFT JOIN mxsestmanif ON mxsestmanif.codprod = mxsprodut.codprod AND mxsestmanif.codfilial = :codfilial \n");
        sql.append("       {LEFT_JOIN_MXSESTPREVISAOVENDAS} \n");
        sql.append(" WHERE mxsmixclientes.codcli = :codcli \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append("   {MIXFILIAL} \n");
        sql.append("   {IGNORAFILTROREGIAO} \n");
        sql.append("   {EXIBIR_SEM_EMBALAGEM} \n");
        sql.append("   {FILTRAR_MIX_PRO_RCA} \n");
        sql.append("   {VADITIONALPARAMS} \n");
        sql.append("   {OCULTAR_ITEM_SEM_ESTOQUE} \n");
        sql.append(" ORDER BY mxsmixclientes.dtsaida DESC, mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Stock arrivals of operation :operacao ('C' purchase, 'T' transfer) between :dataInicio and
     * :dataFim, summed per product and branch, first page of 50. {ADITIONALPARAMS} limits the branches
     * and starts with AND.
     */
    public static String CarregarNotificacoesEstoque() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsestnotificacao.codprod, \n");
        sql.append("       IFNULL(mxsprodut.descricao, '') AS descricao, \n");
        sql.append("       SUM(IFNULL(mxsestnotificacao.quantidade, 0)) AS quantidade, \n");
        sql.append("       mxsestnotificacao.codfilial AS filial \n");
        sql.append("  FROM mxsestnotificacao \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = mxsestnotificacao.codprod \n");
        sql.append(" WHERE date(mxsestnotificacao.data) BETWEEN date(:dataInicio) AND date(:dataFim) \n");
        sql.append("   AND mxsestnotificacao.tipooperacao = :operacao \n");
        sql.append("   {ADITIONALPARAMS} \n");
        sql.append(" GROUP BY mxsestnotificacao.codprod, mxsprodut.descricao, mxsestnotificacao.codfilial \n");
        sql.append(" ORDER BY mxsprodut.descricao, mxsestnotificacao.codfilial \n");
        sql.append(" LIMIT 50");
        return sql.toString();
    }

    /**
     * The next page of 50 of CarregarNotificacoesEstoque, from offset {PARAM_ULTIMO_COD} (the number
     * of rows already loaded).
     */
    public static String CarregarMaisNotificacoesEstoque() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsestnotificacao.codprod, \n");
        sql.append("       IFNULL(mxsprodut.descricao, '') AS descricao, \n");
        sql.append("       SUM(IFNULL(mxsestnotificacao.quantidade, 0)) AS quantidade, \n");
        sql.append("       mxsestnotificacao.codfilial AS filial \n");
        sql.append("  FROM mxsestnotificacao \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = mxsestnotificacao.codprod \n");
        sql.append(" WHERE date(mxsestnotificacao.data) BETWEEN date(:dataInicio) AND date(:dataFim) \n");
        sql.append("   AND mxsestnotificacao.tipooperacao = :operacao \n");
        sql.append("   {ADITIONALPARAMS} \n");
        sql.append(" GROUP BY mxsestnotificacao.codprod, mxsprodut.descricao, mxsestnotificacao.codfilial \n");
        sql.append(" ORDER BY mxsprodut.descricao, mxsestnotificacao.codfilial \n");
        sql.append(" LIMIT 50 OFFSET {PARAM_ULTIMO_COD}");
        return sql.toString();
    }

    /**
     * The child products of :codprod: products whose main product it is, other than itself.
     */
    public static String ListarProdutosFilhos() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprodut.codprod, \n");
        sql.append("       IFNULL(mxsprodut.descricao, '') AS descricao, \n");
        sql.append("       IFNULL(mxsprodut.embalagem, '') AS embalagem \n");
        sql.append("  FROM mxsprodut \n");
        sql.append(" WHERE mxsprodut.codprodprinc = :codprod \n");
        sql.append("   AND mxsprodut.codprod <> :codprod \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append(" ORDER BY mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Gift campaigns (mxspromc) in force today that hold :CODPROD, as the gift or among the products
     * to buy, for activity :codativ, region :codregiao, supervisor :codsuperv and the order's branches
     * ({PARAMFILIAL}, a list of quoted codes). A null restriction column matches any value.
     */
    public static String CarregarPoliticasBrinde() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxspromc.codigo, \n");
        sql.append("       mxspromc.descricao, \n");
        sql.append("       mxspromc.dtinicio, \n");
        sql.append("       mxspromc.dtfim, \n");
        sql.append("       IFNULL(mxspromc.obs1, '') AS obs1, \n");
        sql.append("       IFNULL(mxspromc.obs2, '') AS obs2 \n");
        sql.append("  FROM mxspromc \n");
        sql.append(" WHERE (mxspromc.codprod = :CODPROD \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxspromi WHERE mxspromi.codigo = mxspromc.codigo AND mxspromi.codprod = :CODPROD)) \n");
        sql.append("   AND ((date('now') BETWEEN date(mxspromc.dtinicio) AND date(mxspromc.dtfim)) OR (mxspromc.dtinicio IS NULL AND mxspromc.dtfim IS NULL)) \n");
        sql.append("   AND (mxspromc.codativ IS NULL OR mxspromc.codativ = :codativ) \n");
        sql.append("   AND (mxspromc.numregiao IS NULL OR mxspromc.numregiao = :codregiao) \n");
        sql.append("   AND (mxspromc.codsupervisor IS NULL OR mxspromc.codsupervisor = :codsuperv) \n");
        sql.append("   AND (mxspromc.codfilial IS NULL OR mxspromc.codfilial IN ({PARAMFILIAL})) \n");
        sql.append(" ORDER BY mxspromc.codigo");
        return sql.toString();
    }

    /**
     * Stock of :codprod at every branch: general stock less reserved and blocked, less {ESTPEND}
     * (empty or the pending quantity), never below 0.
     */
    public static String CarregarEstoqueTotalProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsest.codprod, \n");
        sql.append("       mxsest.codfilial, \n");
        sql.append("       MAX(IFNULL(qtestger, 0) - IFNULL(qtreserv, 0) - IFNULL(qtbloqueada, 0) {ESTPEND}, 0) AS quantidade \n");
        sql.append("  FROM mxsest \n");
        sql.append(" WHERE mxsest.codprod = :codprod \n");
        sql.append(" ORDER BY mxsest.codfilial");
        return sql.toString();
    }

    /**
     * The client's last purchase of the product; the same statement as
     * SQLPedidos.ObterUltimaCompraPedido (:CODPROD, :CODCLI and the {FILTRO} join).
     */
    public static String ObterUltimaCompra() {
        return SQLPedidos.ObterUltimaCompraPedido();
    }

    /**
     * Products of the pre-orders (mxsprepedido) in force today for branch :codfilial, client :codcli,
     * activity :codramoativ, region :codregiao and supervisor :codsupervisor; a pre-order without rows
     * of one of those restriction tables applies to every value. {USURFORNCEC} is empty or a condition
     * on the seller's suppliers (mxsusurfornec of :codusur).
     */
    public static String ListarProdutosPrePedido() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT pp.codigo, \n");
        sql.append("       ppitem.codprod, \n");
        sql.append("       IFNULL(ppitem.codauxiliar, mxsprodut.codauxiliar) AS codauxiliar, \n");
        sql.append("       mxsprodut.descricao, \n");
        sql.append("       IFNULL(ppitem.quantidade, 0) AS quantidade, \n");
        sql.append("       mxsprodut.embalagem \n");
        sql.append("  FROM mxsprepedidoitens ppitem \n");
        sql.append("       INNER JOIN mxsprepedido pp ON pp.codigo = ppitem.codprepedido AND date('now') BETWEEN date(pp.dtinicio) AND date(pp.dtfim) \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = ppitem.codprod \n");
        sql.append("       LEFT JOIN mxsusurfornec ON mxsusurfornec.codfornec = mxsprodut.codfornec AND mxsusurfornec.codusur = :codusur \n");
        sql.append(" WHERE mxsprodut.dtexclusao IS NULL \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidofilial r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidofilial r WHERE r.codprepedido = pp.codigo AND r.codfilial = :codfilial)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoclient r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoclient r WHERE r.codprepedido = pp.codigo AND r.codcli = :codcli)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoramo r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoramo r WHERE r.codprepedido = pp.codigo AND r.codramoativ = :codramoativ)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoregiao r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoregiao r WHERE r.codprepedido = pp.codigo AND r.codregiao = :codregiao)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidosuperv r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidosuperv r WHERE r.codprepedido = pp.codigo AND r.codsupervisor = :codsupervisor)) \n");
        sql.append("   {USURFORNCEC} \n");
        sql.append(" ORDER BY pp.codigo, mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Like ListarProdutosPrePedido for sale by packaging: the packaging name comes from the item's
     * packaging at :codfilial.
     */
    public static String ListarProdutosPrePedidoEmbalagem() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT pp.codigo, \n");
        sql.append("       ppitem.codprod, \n");
        sql.append("       IFNULL(ppitem.codauxiliar, mxsprodut.codauxiliar) AS codauxiliar, \n");
        sql.append("       mxsprodut.descricao, \n");
        sql.append("       IFNULL(ppitem.quantidade, 0) AS quantidade, \n");
        sql.append("       IFNULL(mxsembalagem.embalagem, mxsprodut.embalagem) AS embalagem \n");
        sql.append("  FROM mxsprepedidoitens ppitem \n");
        sql.append("       INNER JOIN mxsprepedido pp ON pp.codigo = ppitem.codprepedido AND date('now') BETWEEN date(pp.dtinicio) AND date(pp.dtfim) \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = ppitem.codprod \n");
        sql.append("       LEFT JOIN mxsembalagem ON mxsembalagem.codprod = ppitem.codprod AND mxsembalagem.codauxiliar = IFNULL(ppitem.codauxiliar, mxsprodut.codauxiliar) \n");
        sql.append("                             AND mxsembalagem.codfilial = :codfilial AND mxsembalagem.dtinativo IS NULL \n");
        sql.append("       LEFT JOIN mxsusurfornec ON mxsusurfornec.codfornec = mxsprodut.codfornec AND mxsusurfornec.codusur = :codusur \n");
        sql.append(" WHERE mxsprodut.dtexclusao IS NULL \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidofilial r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidofilial r WHERE r.codprepedido = pp.codigo AND r.codfilial = :codfilial)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoclient r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoclient r WHERE r.codprepedido = pp.codigo AND r.codcli = :codcli)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoramo r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoramo r WHERE r.codprepedido = pp.codigo AND r.codramoativ = :codramoativ)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoregiao r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoregiao r WHERE r.codprepedido = pp.codigo AND r.codregiao = :codregiao)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidosuperv r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidosuperv r WHERE r.codprepedido = pp.codigo AND r.codsupervisor = :codsupervisor)) \n");
        sql.append("   {USURFORNCEC} \n");
        sql.append(" ORDER BY pp.codigo, mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Number of pre-order items in force today for the order's branch, client, activity, region and
     * supervisor (see ListarProdutosPrePedido). {INNERS_JOIN_FORNEC} and {WHERE_FORNEC} are empty or
     * a join on mxsfornec and its condition, both on the product alias p.
     */
    public static String VerificarExistenciaPrePedidoValido() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) \n");
        sql.append("  FROM mxsprepedidoitens ppitem \n");
        sql.append("       INNER JOIN mxsprepedido pp ON pp.codigo = ppitem.codprepedido AND date('now') BETWEEN date(pp.dtinicio) AND date(pp.dtfim) \n");
        sql.append("       INNER JOIN mxsprodut p ON p.codprod = ppitem.codprod \n");
        sql.append("       {INNERS_JOIN_FORNEC} \n");
        sql.append(" WHERE (NOT EXISTS (SELECT 1 FROM mxsprepedidofilial r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidofilial r WHERE r.codprepedido = pp.codigo AND r.codfilial = :codfilial)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoclient r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoclient r WHERE r.codprepedido = pp.codigo AND r.codcli = :codcli)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoramo r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoramo r WHERE r.codprepedido = pp.codigo AND r.codramoativ = :codramoativ)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidoregiao r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidoregiao r WHERE r.codprepedido = pp.codigo AND r.codregiao = :codregiao)) \n");
        sql.append("   AND (NOT EXISTS (SELECT 1 FROM mxsprepedidosuperv r WHERE r.codprepedido = pp.codigo) \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxsprepedidosuperv r WHERE r.codprepedido = pp.codigo AND r.codsupervisor = :codsupervisor)) \n");
        sql.append("   {WHERE_FORNEC}");
        return sql.toString();
    }

    /**
     * Products to collect the client's stock of: the product codprod and the products whose main
     * product it is, with client :codcli. codprod is an int, so it is written into the text.
     */
    public static String ListarProdutosColetaEstoque(int codprod) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsclient.codcli, \n");
        sql.append("       mxsprodut.codprod, \n");
        sql.append("       mxsprodut.descricao, \n");
        sql.append("       mxsprodut.embalagem \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxsclient ON mxsclient.codcli = :codcli \n");
        sql.append(" WHERE (mxsprodut.codprod = " + codprod + " OR mxsprodut.codprodprinc = " + codprod + ") \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append(" ORDER BY mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Like ListarProdutosColetaEstoque, one row per active packaging of each product.
     */
    public static String ListarProdutosColetaEstoqueEmbalagem(int codprod) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsclient.codcli, \n");
        sql.append("       mxsprodut.codprod, \n");
        sql.append("       mxsprodut.descricao, \n");
        sql.append("       IFNULL(mxsembalagem.embalagem, mxsprodut.embalagem) AS embalagem \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxsclient ON mxsclient.codcli = :codcli \n");
        sql.append("       LEFT JOIN mxsembalagem ON mxsembalagem.codprod = mxsprodut.codprod AND mxsembalagem.dtinativo IS NULL \n");
        sql.append(" WHERE (mxsprodut.codprod = " + codprod + " OR mxsprodut.codprodprinc = " + codprod + ") \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append(" GROUP BY mxsclient.codcli, mxsprodut.codprod, mxsprodut.descricao, IFNULL(mxsembalagem.embalagem, mxsprodut.embalagem) \n");
        sql.append(" ORDER BY mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Sale restrictions (mxsrestricaovenda, alias r) in force that hit the product for the order's
     * client, region, square, seller, activity, supervisor, person type, origin, freight, sale type,
     * branch, plan and charge; a null column matches any value and a restriction on the product's
     * supplier, department or section also hits it. {VALIDARCODPROD} chooses restrictions with or
     * without a product. With :VALIDARVALORVENDA 'S', a restriction with a minimum sale value stops
     * applying once :valorminimovenda reaches it. Product restrictions come first.
     */
    public static String ObterRestricaoVenda() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT r.codrestricao, \n");
        sql.append("       r.motivo \n");
        sql.append("  FROM mxsrestricaovenda r \n");
        sql.append("       LEFT JOIN mxsprodut ON mxsprodut.codprod = :codprod \n");
        sql.append(" WHERE (r.codprod IS NULL OR r.codprod = :codprod) \n");
        sql.append("   {VALIDARCODPROD} \n");
        sql.append("   AND (r.codauxiliar IS NULL OR r.codauxiliar = :codauxiliar) \n");
        sql.append("   AND (r.codfornec IS NULL OR r.codfornec = mxsprodut.codfornec) \n");
        sql.append("   AND (r.codepto IS NULL OR r.codepto = mxsprodut.codepto) \n");
        sql.append("   AND (r.codsec IS NULL OR r.codsec = mxsprodut.codsec) \n");
        sql.append("   AND (r.codcli IS NULL OR r.codcli = :codcli) \n");
        sql.append("   AND (r.numregiao IS NULL OR r.numregiao = :numregiao) \n");
        sql.append("   AND (r.codpraca IS NULL OR r.codpraca = :codpraca) \n");
        sql.append("   AND (r.codusur IS NULL OR r.codusur = :codusur) \n");
        sql.append("   AND (r.codativ IS NULL OR r.codativ = :codativ) \n");
        sql.append("   AND (r.codsupervisor IS NULL OR r.codsupervisor = :codsupervisor) \n");
        sql.append("   AND (r.tipofj IS NULL OR r.tipofj = :tipofj) \n");
        sql.append("   AND (r.origemped IS NULL OR r.origemped = :ORIGEMPED) \n");
        sql.append("   AND (r.fretedespacho IS NULL OR r.fretedespacho = :fretedespacho) \n");
        sql.append("   AND (r.condvenda IS NULL OR r.condvenda = :CONDVENDA) \n");
        sql.append("   AND (r.codfilial IS NULL OR r.codfilial = :CODFILIAL) \n");
        sql.append("   AND (r.codplpag IS NULL OR r.codplpag = :CODPLPAG) \n");
        sql.append("   AND (r.codcob IS NULL OR r.codcob = :CODCOB) \n");
        sql.append("   AND (r.dtinicio IS NULL OR date('now') >= date(r.dtinicio)) \n");
        sql.append("   AND (r.dtfim IS NULL OR date('now') <= date(r.dtfim)) \n");
        sql.append("   AND (:VALIDARVALORVENDA = 'N' OR IFNULL(r.vlminvenda, 0) = 0 OR CAST(:valorminimovenda AS REAL) < r.vlminvenda) \n");
        sql.append(" ORDER BY CASE WHEN r.codprod IS NULL THEN 1 ELSE 0 END, r.codrestricao");
        return sql.toString();
    }

    /**
     * One row: why product :codprod cannot be loaded into the order, or null when nothing stops it.
     * The checks, in order: product missing or excluded, not for resale, supplier :fornec not for
     * resale, supplier outside the seller's (the condition ends in {USA505}, which either neutralises
     * it with ">= 0" or admits the suppliers of mxsusurfornec), no price in region :numregiao, and
     * :qtd above the quantity allowed per order. {RESTRICAO_USUR_DEP_SEC} is empty or a UNION row.
     */
    public static String ObterMotivoNaoCarregamentoProduto() {
        return obterMotivoNaoCarregamentoProduto(false);
    }

    /**
     * Like ObterMotivoNaoCarregamentoProduto for products listed by packaging: an active packaging
     * with a price also counts as a price.
     */
    public static String ObterMotivoNaoCarregamentoProdutoEmbalagem() {
        return obterMotivoNaoCarregamentoProduto(true);
    }

    private static String obterMotivoNaoCarregamentoProduto(boolean porEmbalagem) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CASE \n");
        sql.append("         WHEN (SELECT COUNT(*) FROM mxsprodut WHERE mxsprodut.codprod = :codprod AND mxsprodut.dtexclusao IS NULL) = 0 \n");
        sql.append("           THEN 'Produto n\u00e3o cadastrado ou exclu\u00eddo.' \n");
        sql.append("         WHEN IFNULL(p.revenda, 'S') = 'N' \n");
        sql.append("           THEN 'Produto n\u00e3o liberado para revenda.' \n");
        sql.append("         WHEN (SELECT IFNULL(mxsfornec.revenda, 'S') FROM mxsfornec WHERE mxsfornec.codfornec = :fornec) = 'N' \n");
        sql.append("           THEN 'Fornecedor do produto n\u00e3o liberado para revenda.' \n");
        sql.append("         WHEN NOT (((SELECT COUNT(*) FROM mxsusurfornec WHERE mxsusurfornec.codusur = :codusur) = 0) {USA505}) \n");
        sql.append("           THEN 'Representante sem acesso ao fornecedor do produto.' \n");
        sql.append("         WHEN NOT EXISTS (SELECT 1 FROM mxstabpr WHERE mxstabpr.codprod = :codprod AND mxstabpr.numregiao = :numregiao \n");
        sql.append("                             AND IFNULL(mxstabpr.pvenda1, 0) > 0) \n");
        if (porEmbalagem) {
            sql.append("          AND NOT EXISTS (SELECT 1 FROM mxsembalagem WHERE mxsembalagem.codprod = :codprod \n");
            sql.append("                             AND mxsembalagem.dtinativo IS NULL AND IFNULL(mxsembalagem.pvenda, 0) > 0) \n");
        }
        sql.append("           THEN 'Produto sem pre\u00e7o de venda na regi\u00e3o do pedido.' \n");
        sql.append("         WHEN IFNULL(p.qtmaxpedidovenda, 0) > 0 AND CAST(:qtd AS REAL) > p.qtmaxpedidovenda \n");
        sql.append("           THEN 'Quantidade acima do m\u00e1ximo permitido por pedido.' \n");
        sql.append("       END AS valor \n");
        sql.append("  FROM (SELECT 1) um \n");
        sql.append("       LEFT JOIN mxsprodut p ON p.codprod = :codprod \n");
        sql.append("{RESTRICAO_USUR_DEP_SEC}");
        return sql.toString();
    }

    /**
     * Items of future-delivery order :numped (mxsestfut) with the quantity still to deliver
     * (disponivel) and the quantity sold on it (qt).
     */
    public static String ListarProdutosEntregaFutura() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsestfut.codprod, \n");
        sql.append("       IFNULL(mxsestfut.codauxiliar, mxsprodut.codauxiliar) AS codauxiliar, \n");
        sql.append("       mxsprodut.descricao, \n");
        sql.append("       IFNULL(mxsestfut.qt, 0) - IFNULL(mxsestfut.qtvendido, 0) AS disponivel, \n");
        sql.append("       IFNULL(mxsestfut.qt, 0) AS qt \n");
        sql.append("  FROM mxsestfut \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = mxsestfut.codprod \n");
        sql.append(" WHERE mxsestfut.numped = :numped \n");
        sql.append(" ORDER BY mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Every packaging of :codprod, active or not, at the branches of :filiais (replaced by the caller
     * with a list of quoted codes), smallest unit first.
     */
    public static String ListarTodasEmbalagensDoProduto() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsembalagem.codauxiliar, \n");
        sql.append("       IFNULL(mxsembalagem.embalagem, '') AS embalagem, \n");
        sql.append("       mxsembalagem.qtunit, \n");
        sql.append("       mxsembalagem.fatorpreco, \n");
        sql.append("       mxsembalagem.ptabela, \n");
        sql.append("       mxsembalagem.pvenda, \n");
        sql.append("       mxsembalagem.poferta, \n");
        sql.append("       mxsembalagem.ptabelaatac, \n");
        sql.append("       mxsembalagem.pvendaatac, \n");
        sql.append("       mxsembalagem.pofertaatac, \n");
        sql.append("       mxsembalagem.qtmaxvenda, \n");
        sql.append("       mxsembalagem.qtminimaatacado, \n");
        sql.append("       IFNULL(mxsembalagem.permitemultiplicacao, 'S') AS permitemultiplicacao, \n");
        sql.append("       IFNULL(mxsembalagem.permitevendaatacado, 'N') AS permitevendaatacado, \n");
        sql.append("       IFNULL(mxsembalagem.tipoembalagem, '') AS tipoembalagem, \n");
        sql.append("       mxsembalagem.dtofertaini, \n");
        sql.append("       mxsembalagem.dtofertafim, \n");
        sql.append("       mxsembalagem.dtofertaatacini, \n");
        sql.append("       mxsembalagem.dtofertaatacfim, \n");
        sql.append("       mxsembalagem.dtinativo, \n");
        sql.append("       IFNULL(mxsembalagem.unidade, '') AS unidade \n");
        sql.append("  FROM mxsembalagem \n");
        sql.append(" WHERE mxsembalagem.codprod = :codprod \n");
        sql.append("   AND mxsembalagem.codfilial IN (:filiais) \n");
        sql.append(" ORDER BY mxsembalagem.qtunit, mxsembalagem.codauxiliar");
        return sql.toString();
    }

    /**
     * Products of discount campaign :codigocampanha (mxsdescontoc alias campanha, items alias item,
     * products alias prod): the item's product, or every product of the item's main product when the
     * campaign uses main products, ordered so that a main product comes before its children. The
     * stock row est is taken at one of the branches of {FILIALRETIRA} (the order's branch first)
     * when :utilizafilialretira is 'S', otherwise at :codfilial. {ESTOQUEDISP} is the stock column,
     * {USAVENDAEMBALAGEM} empty or a condition on the packaging barcodes (alias embaux) and
     * {CAMPANHA_3306} empty or further columns starting with a comma.
     */
    public static String ListarProdutosCampanhaDesconto() {
        return listarProdutosCampanha(false, true);
    }

    /**
     * ListarProdutosCampanhaDesconto without the {CAMPANHA_3306} columns; {FILIALRETIRA} here is a
     * list of quoted branch codes.
     */
    public static String ListarProdutosCampanhaDescontoSaborelle() {
        return listarProdutosCampanha(false, false);
    }

    /**
     * Like ListarProdutosCampanhaDesconto, one row per packaging: {PARAMENTS_EMBALAGEM} is the
     * packaging column list (CarregarEmbalagem or CarregarEmbalagemFilhos), {PARAMENTS_INNER_EMBALAGEM}
     * the join on mxsembalagem emb and {PARAMENTS_ITEM_PEDIDO} a condition on the order item
     * (alias itemped); the stock row est is taken at :codfilial.
     */
    public static String ListarProdutosEmbalagemCampanhaDesconto() {
        return listarProdutosCampanha(true, false);
    }

    private static String listarProdutosCampanha(boolean porEmbalagem, boolean campanha3306) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(prod.codprodprinc, prod.codprod) AS codprodprinc, \n");
        sql.append("       CASE WHEN prod.codprod = IFNULL(prod.codprodprinc, prod.codprod) THEN 'S' ELSE 'N' END AS prodprincipal, \n");
        sql.append("       prod.codprod, \n");
        if (porEmbalagem) {
            sql.append("       {PARAMENTS_EMBALAGEM} \n");
        } else {
            sql.append("       IFNULL(item.codauxiliar, prod.codauxiliar) AS codauxiliar, \n");
            sql.append("       IFNULL(prod.embalagem, '') AS embalagem, \n");
            sql.append("       CASE WHEN IFNULL(prod.qtunit, 0) = 0 THEN 1 ELSE prod.qtunit END AS qtunit, \n");
        }
        sql.append("       prod.descricao, \n");
        sql.append("       IFNULL(item.perdesc, 0) AS perdesc, \n");
        sql.append("       {ESTOQUEDISP}, \n");
        sql.append("       IFNULL(campanha.tipodesconto, '') AS tipodesconto, \n");
        sql.append("       IFNULL(item.perdescmax, 0) AS perdescmax, \n");
        sql.append("       (SELECT SUM(itemped.quantidade) FROM mxsitempedido itemped WHERE itemped.codigo = prod.codprod \n");
        sql.append("           AND itemped.campanhadesconto = campanha.codigo" + (porEmbalagem ? " {PARAMENTS_ITEM_PEDIDO}" : "") + ") AS qtinserida, \n");
        sql.append("       IFNULL(item.qtminima, 0) AS qtminima, \n");
        sql.append("       IFNULL(item.qtmaxima, 0) AS qtmaxima, \n");
        sql.append("       IFNULL(campanha.proporcional, 'N') AS proporcional, \n");
        sql.append("       IFNULL(item.sequencia, 0) AS sequencia, \n");
        sql.append("       IFNULL(item.proporcionalidade, 1) AS proporcionalidade \n");
        if (campanha3306) {
            sql.append("       {CAMPANHA_3306} \n");
        }
        sql.append("  FROM mxsdescontoc campanha \n");
        sql.append("       INNER JOIN mxsdescontoi item ON item.codigo = campanha.codigo \n");
        sql.append("       INNER JOIN mxsprodut prod ON (prod.codprod = item.codprod \n");
        sql.append("                  OR (IFNULL(campanha.utilizacodprodprinc, 'N') = 'S' AND prod.codprodprinc = item.codprod)) \n");
        if (porEmbalagem) {
            sql.append("       {PARAMENTS_INNER_EMBALAGEM} \n");
        }
        sql.append("       LEFT JOIN (SELECT e.codprod, e.codauxiliar FROM mxsembalagem e WHERE e.codfilial = :codfilial AND e.dtinativo IS NULL \n");
        sql.append("                  UNION SELECT p.codprod, p.codauxiliar FROM mxsprodut p) embaux \n");
        sql.append("              ON embaux.codprod = prod.codprod AND embaux.codauxiliar = item.codauxiliar \n");
        if (porEmbalagem) {
            sql.append("       LEFT JOIN mxsest est ON est.codprod = prod.codprod AND est.codfilial = :codfilial \n");
        } else {
            sql.append("       LEFT JOIN mxsest est ON est.codprod = prod.codprod AND est.codfilial = (CASE WHEN :utilizafilialretira = 'S' \n");
            sql.append("                  THEN (SELECT e2.codfilial FROM mxsest e2 WHERE e2.codprod = prod.codprod AND e2.codfilial IN ({FILIALRETIRA}) \n");
            sql.append("                        ORDER BY CASE WHEN e2.codfilial = :codfilial THEN 0 ELSE 1 END, e2.codfilial LIMIT 1) \n");
            sql.append("                  ELSE :codfilial END) \n");
        }
        sql.append(" WHERE campanha.codigo = :codigocampanha \n");
        sql.append("   AND prod.dtexclusao IS NULL \n");
        sql.append("   AND EXISTS (SELECT 1 FROM mxstabpr WHERE mxstabpr.codprod = prod.codprod AND mxstabpr.numregiao = :regiao) \n");
        sql.append("   {USAVENDAEMBALAGEM} \n");
        sql.append(" ORDER BY item.sequencia, codprodprinc, prodprincipal DESC, prod.codprod");
        return sql.toString();
    }

    /**
     * The packaging columns of ListarProdutosEmbalagemCampanhaDesconto, from the join alias emb
     * (the product's own values when it has no packaging), each followed by a comma.
     */
    public static String CarregarEmbalagem() {
        StringBuilder sql = new StringBuilder();
        sql.append("emb.codauxiliar AS codauxiliar, \n");
        sql.append("       IFNULL(emb.embalagem, prod.embalagem) AS embalagem, \n");
        sql.append("       IFNULL(emb.qtunit, IFNULL(prod.qtunit, 1)) AS qtunit, \n");
        sql.append("       emb.fatorpreco AS fatorpreco, \n");
        sql.append("       emb.ptabela AS ptabela, \n");
        sql.append("       emb.pvenda AS pvenda, \n");
        sql.append("       emb.poferta AS poferta, \n");
        sql.append("       emb.ptabelaatac AS ptabelaatac, \n");
        sql.append("       emb.pvendaatac AS pvendaatac, \n");
        sql.append("       emb.pofertaatac AS pofertaatac, \n");
        sql.append("       emb.qtmaxvenda AS qtmaxvenda, \n");
        sql.append("       emb.qtminimaatacado AS qtminimaatacado, \n");
        sql.append("       IFNULL(emb.permitemultiplicacao, 'S') AS permitemultiplicacao, \n");
        sql.append("       IFNULL(emb.permitevendaatacado, 'N') AS permitevendaatacado, \n");
        sql.append("       IFNULL(emb.tipoembalagem, '') AS tipoembalagem, \n");
        sql.append("       emb.dtofertaini AS dtofertaini, \n");
        sql.append("       emb.dtofertafim AS dtofertafim, \n");
        sql.append("       emb.dtofertaatacini AS dtofertaatacini, \n");
        sql.append("       emb.dtofertaatacfim AS dtofertaatacfim, \n");
        sql.append("       emb.dtinativo AS dtinativo, \n");
        sql.append("       IFNULL(emb.unidade, prod.unidade) AS unidade, ");
        return sql.toString();
    }

    /**
     * CarregarEmbalagem with the embalagemfilho column: the packaging name of the item's (child)
     * product.
     */
    public static String CarregarEmbalagemFilhos() {
        return CarregarEmbalagem() + "\n       IFNULL(emb.embalagem, prod.embalagem) AS embalagemfilho, ";
    }

    /**
     * Products of SQP campaign :codigocampanha that the caller's rule filter ({FILTRO_SQP}, a
     * condition on prod, or gru for a product group) selects, priced in region :regiao. The stock row
     * est is taken at one of the branches of {FILIALRETIRA} (a branch expression or a list of bound
     * branches) when :utilizafilialretira is 'S', otherwise at :codfilial; {ESTOQUEDISP} is the stock
     * column.
     */
    public static String ListarProdutosCampanhaDescontoSqp() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT prod.codprod, \n");
        sql.append("       IFNULL(prod.codauxiliar, 0) AS codauxiliar, \n");
        sql.append("       IFNULL(prod.embalagem, '') AS embalagem, \n");
        sql.append("       prod.descricao, \n");
        sql.append("       {ESTOQUEDISP}, \n");
        sql.append("       IFNULL(prod.perdescmax, 0) AS perdescmax, \n");
        sql.append("       (SELECT SUM(itemped.quantidade) FROM mxsitempedido itemped WHERE itemped.codigo = prod.codprod \n");
        sql.append("           AND itemped.campanhadesconto = campanha.codigo) AS qtinserida, \n");
        sql.append("       IFNULL(campanha.proporcional, 'N') AS proporcional, \n");
        sql.append("       CASE WHEN IFNULL(prod.qtunit, 0) = 0 THEN 1 ELSE prod.qtunit END AS qtunit, \n");
        sql.append("       IFNULL(campanha.proporcionalidade, 1) AS proporcionalidade \n");
        sql.append("  FROM mxsdescontoc campanha \n");
        sql.append("       INNER JOIN mxsprodut prod ON prod.dtexclusao IS NULL \n");
        sql.append("       LEFT JOIN mxsgruposcampanhai gru ON gru.coditem = prod.codprod \n");
        sql.append("       LEFT JOIN mxsest est ON est.codprod = prod.codprod AND est.codfilial = (CASE WHEN :utilizafilialretira = 'S' \n");
        sql.append("                  THEN (SELECT e2.codfilial FROM mxsest e2 WHERE e2.codprod = prod.codprod AND e2.codfilial IN ({FILIALRETIRA}) \n");
        sql.append("                        ORDER BY CASE WHEN e2.codfilial = :codfilial THEN 0 ELSE 1 END, e2.codfilial LIMIT 1) \n");
        sql.append("                  ELSE :codfilial END) \n");
        sql.append(" WHERE campanha.codigo = :codigocampanha \n");
        sql.append("   AND campanha.tipocampanha = 'SQP' \n");
        sql.append("   AND EXISTS (SELECT 1 FROM mxstabpr WHERE mxstabpr.codprod = prod.codprod AND mxstabpr.numregiao = :regiao) \n");
        sql.append("   AND {FILTRO_SQP} \n");
        sql.append(" ORDER BY prod.descricao");
        return sql.toString();
    }

    /**
     * Gift campaigns in force today that hold :codprod: the campaigns of mxspromc (tipo 1) for activity
     * :codativ, supervisor :codsuperv and the order's branches ({PARAMFILIAL}, a list of bound
     * branches). Only these: the notice opens each one on the mxspromc policy screen (the brindeex
     * policies have their own notice, which opens their progress).
     */
    public static String CarregarInformacaoBrinde() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxspromc.codigo, \n");
        sql.append("       1 AS tipo, \n");
        sql.append("       mxspromc.descricao \n");
        sql.append("  FROM mxspromc \n");
        sql.append(" WHERE (mxspromc.codprod = :codprod \n");
        sql.append("        OR EXISTS (SELECT 1 FROM mxspromi WHERE mxspromi.codigo = mxspromc.codigo AND mxspromi.codprod = :codprod)) \n");
        sql.append("   AND ((date('now') BETWEEN date(mxspromc.dtinicio) AND date(mxspromc.dtfim)) OR (mxspromc.dtinicio IS NULL AND mxspromc.dtfim IS NULL)) \n");
        sql.append("   AND (mxspromc.codativ IS NULL OR mxspromc.codativ = :codativ) \n");
        sql.append("   AND (mxspromc.codsupervisor IS NULL OR mxspromc.codsupervisor = :codsuperv) \n");
        sql.append("   AND (mxspromc.codfilial IS NULL OR mxspromc.codfilial IN ({PARAMFILIAL}))");
        return sql.toString();
    }

    /**
     * Products of the ideal mix (mxsmixidealc/mxsmixideali) for activity :codativ and region
     * :numregiao, in department :codepto, section :codsec and category :codcategoria. A null activity
     * or a null or '0' region on the mix matches any. {PARAMS} is empty or starts with AND.
     */
    public static String ListarProdutosMixIdeal() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT mxsprodut.codprod, \n");
        sql.append("       mxsprodut.descricao \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxsmixideali ON mxsmixideali.codprod = mxsprodut.codprod \n");
        sql.append("       INNER JOIN mxsmixidealc ON mxsmixidealc.codmixideal = mxsmixideali.codmixideal \n");
        sql.append(" WHERE mxsprodut.codepto = :codepto \n");
        sql.append("   AND mxsprodut.codsec = :codsec \n");
        sql.append("   AND mxsprodut.codcategoria = :codcategoria \n");
        sql.append("   AND (mxsmixidealc.codativ = :codativ OR mxsmixidealc.codativ IS NULL) \n");
        sql.append("   AND (mxsmixidealc.numregiao = :numregiao OR mxsmixidealc.numregiao IS NULL OR mxsmixidealc.numregiao = '0') \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append("   {PARAMS} \n");
        sql.append(" ORDER BY mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Every product of the ideal mix for activity :codativ and region :numregiao (see
     * ListarProdutosMixIdeal). {PARAMS} is empty or starts with AND.
     */
    public static String ListarProdutosMixIdealSemFiltro() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT mxsprodut.codprod, \n");
        sql.append("       mxsprodut.descricao \n");
        sql.append("  FROM mxsprodut \n");
        sql.append("       INNER JOIN mxsmixideali ON mxsmixideali.codprod = mxsprodut.codprod \n");
        sql.append("       INNER JOIN mxsmixidealc ON mxsmixidealc.codmixideal = mxsmixideali.codmixideal \n");
        sql.append(" WHERE (mxsmixidealc.codativ = :codativ OR mxsmixidealc.codativ IS NULL) \n");
        sql.append("   AND (mxsmixidealc.numregiao = :numregiao OR mxsmixidealc.numregiao IS NULL OR mxsmixidealc.numregiao = '0') \n");
        sql.append("   AND mxsprodut.dtexclusao IS NULL \n");
        sql.append("   {PARAMS} \n");
        sql.append(" ORDER BY mxsprodut.descricao");
        return sql.toString();
    }

    /**
     * Maximum consumer price of :CODPROD in state :UF (mxspmcuf); no row when the state has none.
     */
    public static String CarregarPMCporUF() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxspmcuf.precomaxconsum \n");
        sql.append("  FROM mxspmcuf \n");
        sql.append(" WHERE mxspmcuf.codprod = :CODPROD \n");
        sql.append("   AND mxspmcuf.uf = :UF");
        return sql.toString();
    }

    /**
     * Always one row: the commercial-policy marks of :codprod for the order, with the bits of the msk
     * column of ListarProdutos: 1 quantity discount, 2 commercial discount, 4 gift campaign, 32
     * discount campaign, 64 points campaign and 4096 similar products. Policies restricted to another
     * region, branch, seller, client, activity or square do not count.
     */
    public static String obterLegenda() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT (CASE WHEN EXISTS (SELECT 1 FROM mxsdescquant WHERE mxsdescquant.codprod = :codprod \n");
        sql.append("                 AND date('now') BETWEEN date(mxsdescquant.dtinicio) AND date(mxsdescquant.dtfim) \n");
        sql.append("                 AND (mxsdescquant.numregiao IS NULL OR mxsdescquant.numregiao = :numregiao) \n");
        sql.append("                 AND (mxsdescquant.codfilial IS NULL OR mxsdescquant.codfilial = :codfilial) \n");
        sql.append("                 AND (mxsdescquant.codusur IS NULL OR mxsdescquant.codusur = :codusur) \n");
        sql.append("                 AND (mxsdescquant.codcli IS NULL OR mxsdescquant.codcli = :codcli) \n");
        sql.append("                 AND (mxsdescquant.codativ IS NULL OR mxsdescquant.codativ = :codativ) \n");
        sql.append("                 AND (mxsdescquant.codpraca IS NULL OR mxsdescquant.codpraca = :codpraca)) THEN 1 ELSE 0 END \n");
        sql.append("      + CASE WHEN EXISTS (SELECT 1 FROM mxsdesconto WHERE mxsdesconto.codprod = :codprod \n");
        sql.append("                 AND date('now') BETWEEN date(mxsdesconto.dtinicio) AND date(mxsdesconto.dtfim) \n");
        sql.append("                 AND (mxsdesconto.numregiao IS NULL OR mxsdesconto.numregiao = :numregiao) \n");
        sql.append("                 AND (mxsdesconto.codfilial IS NULL OR mxsdesconto.codfilial = :codfilial) \n");
        sql.append("                 AND (mxsdesconto.codusur IS NULL OR mxsdesconto.codusur = :codusur) \n");
        sql.append("                 AND (mxsdesconto.codcli IS NULL OR mxsdesconto.codcli = :codcli) \n");
        sql.append("                 AND (mxsdesconto.codativ IS NULL OR mxsdesconto.codativ = :codativ) \n");
        sql.append("                 AND (mxsdesconto.codpraca IS NULL OR mxsdesconto.codpraca = :codpraca)) THEN 2 ELSE 0 END \n");
        sql.append("      + CASE WHEN EXISTS (SELECT 1 FROM mxspromc WHERE (mxspromc.codprod = :codprod \n");
        sql.append("                   OR EXISTS (SELECT 1 FROM mxspromi WHERE mxspromi.codigo = mxspromc.codigo AND mxspromi.codprod = :codprod)) \n");
        sql.append("                 AND ((date('now') BETWEEN date(mxspromc.dtinicio) AND date(mxspromc.dtfim)) OR (mxspromc.dtinicio IS NULL AND mxspromc.dtfim IS NULL)) \n");
        sql.append("                 AND (mxspromc.numregiao IS NULL OR mxspromc.numregiao = :numregiao) \n");
        sql.append("                 AND (mxspromc.codfilial IS NULL OR mxspromc.codfilial = :codfilial) \n");
        sql.append("                 AND (mxspromc.codativ IS NULL OR mxspromc.codativ = :codativ)) \n");
        sql.append("             OR EXISTS (SELECT 1 FROM mxsbrindeexvalidacoes bv \n");
        sql.append("                 INNER JOIN mxsbrindeex b ON b.codbrex = bv.codbrex AND date('now') BETWEEN date(b.dtinicio) AND date(b.dtfim) AND b.vendafv <> 'N' \n");
        sql.append("                 INNER JOIN mxsprodut ON mxsprodut.codprod = :codprod \n");
        sql.append("                 WHERE (bv.tipo = 'P' AND bv.codigo = mxsprodut.codprod) OR (bv.tipo = 'F' AND bv.codigo = mxsprodut.codfornec) \n");
        sql.append("                    OR (bv.tipo = 'S' AND bv.codigo = mxsprodut.codsec) OR (bv.tipo = 'D' AND bv.codigo = mxsprodut.codepto) \n");
        sql.append("                    OR (bv.tipo = 'PP' AND bv.codigo = mxsprodut.codprodprinc)) THEN 4 ELSE 0 END \n");
        sql.append("      + CASE WHEN EXISTS (SELECT 1 FROM mxsdescontoi INNER JOIN mxsdescontoc ON mxsdescontoc.codigo = mxsdescontoi.codigo \n");
        sql.append("                 WHERE mxsdescontoi.codprod = :codprod AND date('now') BETWEEN date(mxsdescontoc.dtinicio) AND date(mxsdescontoc.dtfim)) THEN 32 ELSE 0 END \n");
        sql.append("      + CASE WHEN EXISTS (SELECT 1 FROM mxsapurarcampanhas WHERE mxsapurarcampanhas.codprod = :codprod \n");
        sql.append("                 AND date('now') BETWEEN date(mxsapurarcampanhas.dtinicio) AND date(mxsapurarcampanhas.dtfim)) THEN 64 ELSE 0 END \n");
        sql.append("      + CASE WHEN EXISTS (SELECT 1 FROM mxsprodsimil WHERE mxsprodsimil.codprod = :codprod) THEN 4096 ELSE 0 END) AS legenda");
        return sql.toString();
    }

    /**
     * The supplier, section, department, main product and gross weight of :codprod.
     */
    public static String obterCodigosExtra() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsprodut.codprod, \n");
        sql.append("       IFNULL(mxsprodut.codfornec, 0) AS codfornec, \n");
        sql.append("       IFNULL(mxsprodut.codsec, 0) AS codsec, \n");
        sql.append("       IFNULL(mxsprodut.codepto, 0) AS codepto, \n");
        sql.append("       IFNULL(mxsprodut.codprodprinc, mxsprodut.codprod) AS codprodprinc, \n");
        sql.append("       IFNULL(mxsprodut.pesobruto, 0) AS pesobruto \n");
        sql.append("  FROM mxsprodut \n");
        sql.append(" WHERE mxsprodut.codprod = :codprod");
        return sql.toString();
    }

    /**
     * Products of the product mixes (mxsgrupomixc/mxsgrupomixi) in force today for client :codcli,
     * user :codusuario, activity :codramoativ, supervisor :codsupervisor and branch :codfilial; a null
     * restriction column of the mix matches any value.
     */
    public static String listarProdutosGrupoMix() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mxsgrupomixc.codmix, \n");
        sql.append("       IFNULL(mxsgrupomixc.descricao, '') AS descricao, \n");
        sql.append("       mxsgrupomixi.codprod, \n");
        sql.append("       IFNULL(mxsgrupomixi.codauxiliar, mxsprodut.codauxiliar) AS codauxiliar \n");
        sql.append("  FROM mxsgrupomixc \n");
        sql.append("       INNER JOIN mxsgrupomixi ON mxsgrupomixi.codmix = mxsgrupomixc.codmix \n");
        sql.append("       INNER JOIN mxsprodut ON mxsprodut.codprod = mxsgrupomixi.codprod \n");
        sql.append(" WHERE (mxsgrupomixc.dtinicio IS NULL OR date('now') >= date(mxsgrupomixc.dtinicio)) \n");
        sql.append("   AND (mxsgrupomixc.dtfim IS NULL OR date('now') <= date(mxsgrupomixc.dtfim)) \n");
        sql.append("   AND (mxsgrupomixc.codcli IS NULL OR mxsgrupomixc.codcli = :codcli) \n");
        sql.append("   AND (mxsgrupomixc.codusuario IS NULL OR mxsgrupomixc.codusuario = :codusuario) \n");
        sql.append("   AND (mxsgrupomixc.codramoativ IS NULL OR mxsgrupomixc.codramoativ = :codramoativ) \n");
        sql.append("   AND (mxsgrupomixc.codsupervisor IS NULL OR mxsgrupomixc.codsupervisor = :codsupervisor) \n");
        sql.append("   AND (mxsgrupomixc.codfilial IS NULL OR mxsgrupomixc.codfilial = :codfilial) \n");
        sql.append(" ORDER BY mxsgrupomixc.codmix, mxsgrupomixi.codprod");
        return sql.toString();
    }

    /**
     * The ordering flag (ordenar) of every product family of the progressive-discount campaigns.
     */
    public static String listarFamiliaProdutos() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT IFNULL(mxsfamilia.ordenar, 'N') AS ordenar \n");
        sql.append("  FROM mxsfamilia");
        return sql.toString();
    }
}
