/*
 * Builds SQLite text for product sections: setting or clearing each section's filtro flag and
 * listing sections that have at least one product, with filtro shown as 'N' when unset. Listar
 * also drops sections barred by a matching sales restriction. Most listings leave an
 * {ADITIONALPARAMS} token the caller must replace with empty text or a condition starting with
 * AND, since it follows the WHERE conditions.
 */
package selratia.android.sql;

public abstract class SQLSecoes {
    public static String AtualizarFlagFiltro() {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE mxssecao \n");
        sql.append("   SET filtro = :filtro \n");
        sql.append(" WHERE codsec = :codsec");

        return sql.toString();
    }

    public static String LimpaFlagFiltro() {
        StringBuilder sql = new StringBuilder();

        // Clears the flag on every section, which the listings then report as 'N'.
        sql.append("update mxssecao set filtro = NULL");

        return sql.toString();
    }

    public static String ListarAbaProdutos() {
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT mxssecao.codsec, mxssecao.descricao, ifnull(mxssecao.filtro, 'N') filtro \n");
        // Joining the distinct product sections keeps only sections with at least one product and
        // avoids one row per product.
        sql.append("    FROM mxssecao, (select distinct codsec from mxsprodut) dados \n");
        sql.append("   WHERE mxssecao.codsec = dados.codsec \n");
        sql.append("   {ADITIONALPARAMS} \n");
        sql.append("ORDER BY mxssecao.descricao");

        return sql.toString();
    }

    public static String Listar() {
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT mxssecao.codsec, mxssecao.descricao, ifnull(mxssecao.filtro, 'N') filtro \n");
        sql.append("    FROM mxssecao, (select distinct codsec from mxsprodut) dados  \n");
        // A section is excluded when a restriction row matches every criterion, a null column
        // acting as a wildcard and origemped 'O' or fretedespacho 'T' matching any value;
        // r.codprod is null keeps product-level restrictions from hiding whole sections.
        // ifnull(codsec, 0) stops a null codsec from making NOT IN reject every section. Quoted
        // tokens take raw values and {codepto} must be a parenthesised list.
        sql.append("   WHERE mxssecao.codsec = dados.codsec " +
                " and mxssecao.codsec not in  ( select ifnull(codsec, 0) from \n"
                + "mxsrestricaovenda r\n"
                + "WHERE ((codcli = {codcli})\n"
                + " OR (r.codcli IS NULL))\n"
                + "AND ((r.codepto in {codepto})\n"
                + "OR (r.codepto IS NULL))\n"
                + "AND ((r.numregiao = {codregiao})\n"
                + "OR (r.numregiao IS NULL))\n"
                + "AND ((r.codusur = {codusur})\n"
                + "OR (r.codusur IS NULL))\n"
                + "AND ((r.codativ = {codativ})\n"
                + "OR (r.codativ IS NULL))\n"
                + " AND ((r.codsupervisor = {codigoSupervisor})\n"
                + "OR (r.codsupervisor IS NULL))\n"
                + "AND ((ifnull (tipofj, ' ') = '{tipofj}')\n"
                + "OR (r.tipofj IS NULL))\n"
                + "AND ((r.origemped = '{origemped}')\n"
                + "OR (r.origemped IS NULL)\n"
                + "OR (r.origemped = 'O'))\n"
                + "AND ((r.fretedespacho = '{fretedespacho}' )\n"
                + "OR (r.fretedespacho IS NULL)\n"
                + "OR (r.fretedespacho = 'T'))\n"
                + "AND ((r.condvenda = {pcondvenda})\n"
                + "OR (r.condvenda IS NULL))\n"
                + "AND ((r.codfilial = '{codfilial}')\n"
                + "OR (r.codfilial IS NULL))\n"
                + "AND ((r.codplpag = {codplpag})\n"
                + "OR (r.codplpag IS NULL))\n"
                + "AND ((r.codcob = '{codcob}')\n"
                + "OR (r.codcob IS NULL)) \n"
                + " and r.codprod is null )\n");
        sql.append("   {ADITIONALPARAMS} \n");
        sql.append("ORDER BY mxssecao.descricao");

        return sql.toString();
    }

    /**
     * Same text as ListarAbaProdutos.
     */
    public static String ListarDefault() {
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT mxssecao.codsec, mxssecao.descricao, ifnull(mxssecao.filtro, 'N') filtro \n");
        sql.append("    FROM mxssecao, (select distinct codsec from mxsprodut) dados \n");
        sql.append("   WHERE mxssecao.codsec = dados.codsec \n");
        sql.append("   {ADITIONALPARAMS} \n");
        sql.append("ORDER BY mxssecao.descricao");

        return sql.toString();
    }

    public static String ListarSecDeptosFiltros() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT mxssecao.codsec, mxssecao.descricao, ifnull(mxssecao.filtro, 'N') filtro \n");
        sql.append("FROM mxssecao, mxsdepto, (select distinct codsec from mxsprodut) dados \n");
        sql.append("WHERE MXSSECAO.CODEPTO = MXSDEPTO.CODEPTO \n");
        sql.append("AND mxssecao.codsec = dados.codsec \n");

        // Only sections whose department has filtro 'S' are listed, and no {ADITIONALPARAMS} token
        // is left to replace.
        sql.append("AND MXSDEPTO.filtro = 'S' ");
        sql.append(" \n");
        sql.append("ORDER BY mxssecao.descricao ");

        return sql.toString();
    }
}
