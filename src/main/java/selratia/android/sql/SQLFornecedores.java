/*
 * Builds SQL text for supplier (mxsfornec) reads and updates; each static method returns a new
 * string and runs nothing itself. Callers bind the :name parameters and must replace every {TOKEN}
 * placeholder with text before running the query, because braces are not valid SQL. Several
 * queries drop suppliers or products blocked in mxsrestricaovenda, where a null restriction column
 * matches anything. listarFornecedoresDisponiveisCliente is the only method that reads a
 * configuration, and it does so each time it builds the text, so its SQL can change between calls.
 * obterCabecalhoFornecedor merges four counting subqueries into one header row per principal
 * supplier.
 */
package selratia.android.sql;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;

public abstract class SQLFornecedores {

    /**
     * Clears the filtro flag on every supplier row; Listar and ListarFornecedoresPrincipais then
     * report those rows as 'N' through their ifnull.
     */
    public static String LimpaFlagFiltro() {
        StringBuilder sql = new StringBuilder();

        sql.append("update mxsfornec set filtro = NULL");

        return sql.toString();

    }

    /**
     * Sets the flag for one supplier only; :filtro and :codfornec must both be bound, and a
     * codfornec with no row updates nothing.
     */
    public static String AtualizarFlagFiltro() {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE mxsfornec \n");
        sql.append("   SET filtro = :filtro \n");
        sql.append(" WHERE codfornec = :codfornec");

        return sql.toString();
    }

    /**
     * Lists suppliers whose REVENDA is S, T, X or B, minus restricted ones; a null REVENDA is read
     * as 'N' and so is left out.
     */
    public static String Listar() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT MXSFORNEC.codfornec, \n");
        sql.append("       MXSFORNEC.fornecedor, \n");
        sql.append("       ifnull(MXSFORNEC.filtro, 'N') filtro \n");
        sql.append("FROM mxsfornec \n");
        sql.append("{ADITIONALPARAMSFORNECINNER} \n");
        sql.append("WHERE  ifnull(MXSFORNEC.REVENDA, 'N') IN ('S', 'T', 'X', 'B') \n");
        // AND binds tighter than OR here, so a restriction row matches when its CODUSUR equals the
        // CODUSUR from MXSUSUARIOS, whatever its other columns hold, or when CODUSUR is null and
        // only CODFORNEC is set among the listed columns.
        sql.append(" AND MXSFORNEC.codfornec not in (select DISTINCT CODFORNEC from mxsrestricaovenda WHERE CODUSUR = (SELECT CODUSUR FROM MXSUSUARIOS) OR CODUSUR IS NULL AND CODFORNEC IS NOT NULL AND CODPROD IS NULL AND CODPRACA IS NULL AND CODCLI IS NULL) \n");
        // Whatever replaces these tokens lands directly after the restriction predicate, inside
        // the WHERE clause.
        sql.append(" {ADITIONALPARAMSFORNEC} {ADITIONALPARAMS} \n");

        return sql.toString();
    }

    /**
     * Narrower than Listar: keeps only suppliers that are their own principal (codfornec =
     * codfornecprinc) and whose REVENDA is exactly 'S'.
     */
    public static String ListarFornecedoresPrincipais() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT MXSFORNEC.codfornec, \n");
        sql.append("       MXSFORNEC.fornecedor, \n");
        sql.append("       ifnull(MXSFORNEC.filtro, 'N') filtro \n");
        sql.append("FROM mxsfornec \n");
        sql.append("{ADITIONALPARAMSFORNECINNER} \n");
        // The missing line break does no harm, because the next fragment starts with a space.
        sql.append("WHERE MXSFORNEC.codfornec = MXSFORNEC.codfornecprinc AND ifnull(MXSFORNEC.REVENDA, 'N') IN ('S') ");
        sql.append(" AND MXSFORNEC.codfornec not in (select DISTINCT CODFORNEC from mxsrestricaovenda WHERE CODUSUR = (SELECT CODUSUR FROM MXSUSUARIOS) OR CODUSUR IS NULL AND CODFORNEC IS NOT NULL AND CODPROD IS NULL AND CODPRACA IS NULL AND CODCLI IS NULL) \n");
        sql.append(" {ADITIONALPARAMSFORNEC} {ADITIONALPARAMS} \n");

        return sql.toString();
    }

    /**
     * Returns one row per principal supplier that has at least one product sellable at branch
     * {codfilial}. The name comes from the principal's own row, so a product of supplier 12 whose
     * principal is 10 lists supplier 10.
     */
    public static String listarFornecedoresDisponiveisCliente() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT DISTINCT f.codfornecprinc, \n");
        sql.append("     (SELECT fornecedor \n");
        sql.append("      FROM mxsfornec \n");
        sql.append("      WHERE codfornec = f.codfornecprinc) AS fornecedor \n");
        sql.append("   FROM mxsprodut \n");
        sql.append("   INNER JOIN mxsfornec f ON f.codfornec = mxsprodut.codfornec \n");
        sql.append("   INNER JOIN mxsprodfilial ON mxsprodfilial.codprod = mxsprodut.codprod \n");
        sql.append("   LEFT JOIN \n");
        // Counts active packagings (dtinativo null) per product for the branch, giving the value
        // tested further down.
        sql.append("     (SELECT count(*) AS totalembalagensdisponiveis, \n");
        sql.append("             codprod AS codprodemb \n");
        sql.append("      FROM mxsembalagem \n");
        sql.append("      WHERE mxsembalagem.dtinativo IS NULL \n");
        sql.append("        AND ('{codfilial}' IS NULL \n");
        sql.append("             OR '{codfilial}' = codfilial) \n");
        sql.append("      GROUP BY codprodemb) ON codprodemb = mxsprodut.codprod \n");
        sql.append("   INNER JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod \n");
        sql.append("   WHERE mxsprodfilial.codfilial = '{codfilial}' \n");
        // A product is sellable if its pvenda1 is positive, its tipomerc is 'CB', or per-packaging
        // pricing is on (:trabalhacomprecoporembalagem = 'S') and it has an active packaging with
        // a positive price at :codfilial. The branch arrives both as bound :codfilial and as
        // substituted '{codfilial}', so both must carry the same value.
        sql.append("     AND ((ifnull (mxstabpr.pvenda1, 0) > 0 \n");
        sql.append("           OR mxsprodut.tipomerc = 'CB') \n");
        sql.append("          OR (:trabalhacomprecoporembalagem = 'S' \n");
        sql.append("              AND \n");
        sql.append("                (SELECT count(*) \n");
        sql.append("                 FROM mxsembalagem \n");
        sql.append("                 WHERE mxsembalagem.dtinativo IS NULL \n");
        sql.append("                   AND mxsembalagem.codprod = mxsprodut.codprod \n");
        sql.append("                   AND mxsembalagem.codfilial = :codfilial \n");
        sql.append("                   AND mxsembalagem.pvenda > 0) > 0)) \n");
        // A product with no active packaging gets NULL from the LEFT JOIN, and NULL > 0 is not
        // true, so it is dropped just as an inner join would drop it.
        sql.append("     AND totalembalagensdisponiveis > 0 \n");

        //Caso a configuração esteja ativada
        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "RESTRINGIR_PRODUTOS_391", "N").equals("S")) {
            // Appended only when setting RESTRINGIR_PRODUTOS_391 is exactly "S" when this method
            // runs. A product is excluded when any restriction row matches on every column, where
            // each column either equals the product or order value or is null; origemped 'O' and
            // fretedespacho 'T' also match any value. Example: a row with only codfornec = 10 set
            // blocks every product of supplier 10 for every client.
            sql.append("     AND NOT EXISTS \n");
            sql.append("       (SELECT 1 \n");
            sql.append("        FROM mxsrestricaovenda r \n");
            sql.append("        WHERE ((codcli = {codcli}) \n");
            sql.append("               OR (r.codcli IS NULL)) \n");
            sql.append("          AND ((r.codprod = mxsprodut.codprod) \n");
            sql.append("               OR (r.codprod IS NULL)) \n");
            sql.append("          AND ((r.codauxiliar = mxsprodut.codauxiliar) \n");
            sql.append("               OR (r.codauxiliar IS NULL)) \n");
            sql.append("          AND ((r.codmarca = mxsprodut.codmarca) \n");
            sql.append("               OR (r.codmarca IS NULL)) \n");
            sql.append("          AND ((r.codfornec = mxsprodut.codfornec) \n");
            sql.append("               OR (r.codfornec IS NULL)) \n");
            sql.append("          AND ((r.classeproduto = mxsprodut.classe) \n");
            sql.append("               OR (r.classeproduto IS NULL)) \n");
            sql.append("          AND ((r.codepto = mxsprodut.codepto) \n");
            sql.append("               OR (r.codepto IS NULL)) \n");
            sql.append("          AND ((r.codsec = mxsprodut.codsec) \n");
            sql.append("               OR (r.codsec IS NULL)) \n");
            sql.append("          AND ((r.numregiao = {codregiao}) \n");
            sql.append("               OR (r.numregiao IS NULL)) \n");
            sql.append("          AND ((r.codpraca = {praca}) \n");
            sql.append("               OR (r.codpraca IS NULL)) \n");
            sql.append("          AND ((r.codusur = {codusur}) \n");
            sql.append("               OR (r.codusur IS NULL)) \n");
            sql.append("          AND ((r.codativ = {codativ}) \n");
            sql.append("               OR (r.codativ IS NULL)) \n");
            sql.append("          AND ((r.codsupervisor = {codigoSupervisor}) \n");
            sql.append("               OR (r.codsupervisor IS NULL)) \n");
            sql.append("          AND ((ifnull (tipofj, ' ') = '{tipofj}') \n");
            sql.append("               OR (r.tipofj IS NULL)) \n");
            sql.append("          AND ((r.origemped = '{origemped}') \n");
            sql.append("               OR (r.origemped IS NULL) \n");
            sql.append("               OR (r.origemped = 'O')) \n");
            sql.append("          AND ((r.fretedespacho = '{fretedespacho}') \n");
            sql.append("               OR (r.fretedespacho IS NULL) \n");
            sql.append("               OR (r.fretedespacho = 'T')) \n");
            sql.append("          AND ((r.condvenda = {pcondvenda}) \n");
            sql.append("               OR (r.condvenda IS NULL)) \n");
            sql.append("          AND ((r.codfilial = '{codfilial}') \n");
            sql.append("               OR (r.codfilial IS NULL)) \n");
            sql.append("          AND ((r.codplpag = {codplpag}) \n");
            sql.append("               OR (r.codplpag IS NULL)) \n");
            sql.append("          AND ((r.codcob = '{codcob}') \n");
            sql.append("               OR (r.codcob IS NULL)) ) \n");
        }

        // Suppliers without a principal are left out. The search tokens come before GROUP BY, so
        // their text adds further conditions to the WHERE clause.
        sql.append("           AND f.codfornecprinc is not null \n")
                .append("          {FILTRO_PESQUISA_CODIGO} \n")
                .append("          {FILTRO_PESQUISA_DESCRICAO} \n")
                .append("          {FILTRO_PESQUISA_CODEPTO} \n")
                .append("          {FILTRO_PESQUISA_CODSEC} \n")
                .append("          {FILTRO_PESQUISA_CODCATEGORIA} \n")
                .append("          {FILTRO_PESQUISA_CODSUBCATEGORIA} \n")
                .append("          {FILTRO_PESQUISA_CODMARCA} \n")
                .append("          {FILTRO_PESQUISA_CODLINHAPROD} \n")
                .append("   GROUP BY f.codfornecprinc \n")
                .append("   ORDER BY fornecedor ASC ");

        return sql.toString();
    }

    /**
     * Builds one header row per principal supplier with four product counts. Each UNION branch
     * puts its count in one column and '' in the other three, and the outer query sums per
     * codfornecprinc. SQLite's sum counts '' as zero, so a branch giving qtprodfornec 40 and
     * another giving qtpositivado 5 merge into one row with 40 and 5 in those columns. Every
     * branch limits products to suppliers whose principal is {codfornec}.
     */
    public static String obterCabecalhoFornecedor() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT codfornecprinc, fornecedor,\n");
        sql.append("sum(qtprodprepedido) qtprodprepedido,\n");
        sql.append("sum(qtprodfornec) qtprodfornec,\n");
        sql.append("sum(qtpositivado) qtpositivado,\n");
        sql.append("sum(qtpositivadopp) qtpositivadopp\n");
        sql.append("FROM\n");
        sql.append("(SELECT distinct FOR.codfornecprinc, (select fornecedor from mxsfornec where codfornec = for.codfornecprinc) as fornecedor,\n");
        sql.append("'' qtprodprepedido,\n");
        sql.append("'' qtprodfornec,\n");
        sql.append("'' qtpositivado,\n");
        // qtpositivadopp counts distinct products in mxsprodutpos that are items of a pre-order
        // active today with ordenaritens = 'S' and open to supervisor {codigoSupervisor} or to all
        // supervisors; date('now') in SQLite is UTC.
        sql.append("count(distinct p.codprod) qtpositivadopp\n");

        sql.append("FROM MXSFORNEC\n");
        sql.append(" FOR\n");
        sql.append("INNER JOIN MXSPRODUT p ON p.codfornec = for.codfornecprinc \n");
        sql.append("INNER JOIN mxsprodutpos pps ON pps.codprod = p.codprod\n");
        sql.append("INNER JOIN MXSPREPEDIDOITENS ppItem ON p.codprod = ppItem.codprod\n");
        sql.append("INNER JOIN MXSPREPEDIDO pp ON pp.codigo = ppItem.codprepedido\n");
        sql.append("AND date('now') BETWEEN date(pp.dtinicio) AND date(pp.dtfim)\n");
        sql.append("AND ordenaritens = 'S'\n");
        sql.append("INNER JOIN MXSPREPEDIDOSUPERV ppsp ON ppsp.codprepedido = pp.codigo\n");
        sql.append("WHERE (ppsp.codsupervisor = {codigoSupervisor} \n");
        // {CONSIDERA_POS_CLIENTE} follows the supervisor test, so its text joins this branch's
        // WHERE clause.
        sql.append("OR ppsp.codsupervisor IS NULL) {CONSIDERA_POS_CLIENTE} \n");
        sql.append(" AND p.codfornec in (SELECT codfornec FROM MXSFORNEC WHERE codfornecprinc = {codfornec}) \n");
        sql.append("GROUP BY FOR.codfornecprinc\n");

        sql.append("UNION SELECT distinct f.codfornecprinc, (select fornecedor from mxsfornec where codfornec = f.codfornecprinc) as fornecedor,\n");
        sql.append("'' qtprodprepedido,\n");
        sql.append("'' qtprodfornec,\n");
        // qtpositivado counts distinct products listed in mxsprodutpos whose supplier belongs to
        // {codfornec}, with no pre-order condition.
        sql.append("count(distinct pps.codprod) qtpositivado,\n");
        sql.append("''qtpositivadopp \n");

        sql.append("FROM mxsprodut\n");
        sql.append("INNER JOIN mxsfornec f ON f.codfornec = mxsprodut.codfornec or f.codfornecprinc = mxsprodut.codfornec \n");
        sql.append("INNER JOIN mxsprodutpos pps ON pps.codprod = mxsprodut.codprod\n");
        sql.append("WHERE mxsprodut.codfornec in (SELECT codfornec FROM MXSFORNEC WHERE codfornecprinc = {codfornec}) \n");
        sql.append("GROUP BY f.codfornecprinc\n");

        sql.append("UNION SELECT distinct f.codfornecprinc, (select fornecedor from mxsfornec where codfornec = f.codfornecprinc) as fornecedor,\n");
        sql.append("'' qtprodprepedido,\n");
        // qtprodfornec counts joined rows (count(1), not distinct products) for products sellable
        // at branch {codfilial}, priced in region {codregiao}, that pass the same price and
        // packaging tests as listarFornecedoresDisponiveisCliente.
        sql.append("count(1) qtprodfornec,\n");
        sql.append("''qtpositivado,\n");
        sql.append("''qtpositivadopp \n");
        sql.append("FROM mxsprodut \n");

        sql.append("INNER JOIN mxsfornec f ON f.codfornec = mxsprodut.codfornec INNER join mxsprodfilial on mxsprodfilial.codprod = mxsprodut.codprod \n");
        sql.append("    LEFT JOIN (select count(*) as totalembalagensdisponiveis, codprod as codprodemb from mxsembalagem where mxsembalagem.dtinativo IS NULL and ('{codfilial}' is null or '{codfilial}' = codfilial) group by codprodemb) on codprodemb = mxsprodut.codprod \n");
        sql.append(" INNER JOIN mxstabpr ON mxstabpr.codprod = mxsprodut.codprod \n");
        sql.append("  where mxsprodfilial.codfilial = '{codfilial}' \n");
        sql.append("  AND mxsprodut.codfornec in (SELECT codfornec FROM MXSFORNEC WHERE codfornecprinc = {codfornec}) \n");
        sql.append(" AND ((ifnull (mxstabpr.pvenda1, 0) > 0  OR mxsprodut.tipomerc = 'CB')  \n");
        sql.append(" OR (:trabalhacomprecoporembalagem = 'S' AND (select count(*) from mxsembalagem where mxsembalagem.dtinativo IS NULL and mxsembalagem.codprod = mxsprodut.codprod and mxsembalagem.codfilial = :codfilial and mxsembalagem.pvenda > 0) > 0)) \n");
        sql.append(" AND mxstabpr.numregiao = {codregiao} \n");
        // This restriction test is applied without any configuration check, and it uses NOT IN on
        // r.codprod rather than NOT EXISTS.
        sql.append(" AND totalembalagensdisponiveis > 0 and  mxsprodut.codprod not in \n");
        sql.append("(SELECT r.codprod\n");
        sql.append("FROM mxsrestricaovenda r\n");
        sql.append("WHERE ((codcli = {codcli})\n");
        sql.append(" OR (r.codcli IS NULL))\n");
        sql.append("AND ( (r.codprod = mxsprodut.codprod) \n");
        // A null or '0' codprod acts as the wildcard for the product column.
        sql.append("OR (ifnull(r.codprod, '0') = '0')) \n");
        sql.append("AND ((r.codauxiliar = mxsprodut.codauxiliar)\n");
        sql.append("OR (r.codauxiliar IS NULL))\n");
        sql.append("AND ((r.codmarca = mxsprodut.codmarca)\n");
        sql.append("OR (r.codmarca IS NULL))\n");
        sql.append("AND ((r.codfornec = mxsprodut.codfornec)\n");
        sql.append("OR (r.codfornec IS NULL))\n");
        sql.append("AND ((r.classeproduto = mxsprodut.classe)\n");
        sql.append("OR (r.classeproduto IS NULL))\n");
        sql.append("AND ((r.codepto = mxsprodut.codepto)\n");
        sql.append("OR (r.codepto IS NULL))\n");
        sql.append("AND ((r.codsec = mxsprodut.codsec)\n");
        sql.append(" OR (r.codsec IS NULL))\n");
        sql.append("AND ((r.numregiao = {codregiao})\n");
        sql.append("OR (r.numregiao IS NULL))\n");
        sql.append("AND ((r.codpraca = {praca})\n");
        sql.append("OR (r.codpraca IS NULL))\n");
        sql.append("AND ((r.codusur = {codusur})\n");
        sql.append("OR (r.codusur IS NULL))\n");
        sql.append("AND ((r.codativ = {codativ})\n");
        sql.append("OR (r.codativ IS NULL))\n");
        sql.append(" AND ((r.codsupervisor = {codigoSupervisor})\n");
        sql.append("OR (r.codsupervisor IS NULL))\n");
        sql.append("AND ((ifnull (tipofj, ' ') = '{tipofj}')\n");
        sql.append("OR (r.tipofj IS NULL))\n");
        sql.append("AND ((r.origemped = '{origemped}')\n");
        sql.append("OR (r.origemped IS NULL)\n");
        sql.append("OR (r.origemped = 'O'))\n");
        sql.append("AND ((r.fretedespacho = '{fretedespacho}' )\n");
        sql.append("OR (r.fretedespacho IS NULL)\n");
        sql.append("OR (r.fretedespacho = 'T'))\n");
        sql.append("AND ((r.condvenda = {pcondvenda})\n");
        sql.append("OR (r.condvenda IS NULL))\n");
        sql.append("AND ((r.codfilial = '{codfilial}')\n");
        sql.append("OR (r.codfilial IS NULL))\n");
        sql.append("AND ((r.codplpag = {codplpag})\n");
        sql.append("OR (r.codplpag IS NULL))\n");
        sql.append("AND ((r.codcob = '{codcob}')\n");
        sql.append("OR (r.codcob IS NULL)) )\n");
        sql.append("GROUP BY f.codfornecprinc\n");

        sql.append("UNION SELECT distinct for.codfornecprinc, (select fornecedor from mxsfornec where codfornec = for.codfornecprinc) as fornecedor,\n");
        // qtprodprepedido counts distinct products in pre-orders active today and open to the
        // client's activity branch, the client, the region, the branch and the supervisor. A
        // missing row in any LEFT JOIN table gives null, which means the pre-order has no limit on
        // that dimension.
        sql.append("count(distinct p.codprod) qtprodprepedido,\n");
        sql.append("''qtprodfornec,\n");
        sql.append("''qtpositivado,\n");
        sql.append("''qtpositivadopp \n");

        sql.append("FROM MXSFORNEC\n");
        sql.append("FOR\n");
        sql.append("INNER JOIN MXSPRODUT p ON for.codfornec = p.codfornec or p.codfornec = for.codfornecprinc\n");
        sql.append("INNER JOIN MXSPREPEDIDOITENS ppItem ON p.codprod = ppItem.codprod\n");
        sql.append("INNER JOIN MXSPREPEDIDO pp ON pp.codigo = ppItem.codprepedido\n");
        sql.append("AND date('now') BETWEEN date(pp.dtinicio) AND date(pp.dtfim)\n");
        sql.append("AND ordenaritens = 'S'\n");
        sql.append("INNER JOIN MXSPREPEDIDOSUPERV ppsp ON ppsp.codprepedido = pp.codigo\n");
        sql.append("left join MXSPREPEDIDORAMO ppra on ppra.codprepedido = pp.codigo \n");
        sql.append("left join MXSPREPEDIDOCLIENT ppcl on ppcl.codprepedido = pp.codigo \n");
        sql.append("left join MXSPREPEDIDOREGIAO ppre on ppre.codprepedido = pp.codigo \n");
        sql.append("left join MXSPREPEDIDOFILIAL ppfi on ppfi.codprepedido = pp.codigo \n");
        // {INNERS_JOIN_FORNEC} and {WHERE_FORNEC} let the caller add joins and conditions to this
        // fourth branch only.
        sql.append("{INNERS_JOIN_FORNEC} \n");
        sql.append("WHERE (ppra.codramoativ = {codramoativ} OR ppra.codramoativ is null)\n");
        sql.append("and (ppcl.codcli = {codcli}        OR ppcl.codcli is null)\n");
        sql.append("and (ppre.codregiao = {codregiao}  OR ppre.codregiao is null)\n");
        sql.append("and (ppfi.codfilial = '{codfilial}'  OR ppfi.codfilial is null)\n");
        sql.append("and (ppsp.codsupervisor = {codigoSupervisor} OR ppsp.codsupervisor is null)\n");
        sql.append("AND p.codfornec in (SELECT codfornec FROM MXSFORNEC WHERE codfornecprinc = {codfornec}) \n");
        sql.append("{WHERE_FORNEC} \n");
        sql.append("GROUP BY for.codfornecprinc)\n");

        // The outer grouping merges the branch rows into one row per principal supplier, sorted by
        // name.
        sql.append("GROUP BY codfornecprinc order by fornecedor asc ");

        return sql.toString();
    }

    /**
     * Returns one row for the supplier of product :codprod; no row comes back when the product is
     * missing or its codfornec has no supplier.
     */
    public static String ObterFornecedorDoProduto() {
        return "select codfornec,  fornecedor, codfornecprinc from mxsfornec where codfornec = (select codfornec from mxsprodut where codprod = :codprod)";
    }

    /**
     * Lists suppliers that have at least one row in mxsapurarcampanhas, joined through the comma
     * FROM; DISTINCT removes repeats caused by several campaign rows.
     */
    public static String ListarFornecedorCampanha() {
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT DISTINCT (mxsfornec.codfornec)codfornec, fornecedor \n");
        sql.append("    FROM mxsfornec, mxsapurarcampanhas \n");
        sql.append("   WHERE mxsfornec.codfornec = mxsapurarcampanhas.codfornec ");

        return sql.toString();
    }
}
