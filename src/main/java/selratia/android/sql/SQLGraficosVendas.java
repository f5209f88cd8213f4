/*
 * Builds the SQLite queries behind the sales charts. DadosMetas lists each goal day of one user
 * and tipo next to that day's sales, with running totals for both. Resumo reads the user's summary
 * row plus working-day counts for the current month. MixPos counts distinct products positivated
 * in a date range. Every query takes named parameters (:codusuario, :tipo, :dtinicio, :dtfim) that
 * the caller binds.
 */
package selratia.android.sql;

public abstract class SQLGraficosVendas {
    public static String DadosMetas() {
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append("SELECT \n");
        // vendaliquida is invoiced sales minus returns from the summary row for the same user and
        // tipo, repeated on every output row; if several summary rows match, the scalar subquery
        // uses the first.
        sqlBuilder.append("(select vlvendafaturada - vldevol \n");
        sqlBuilder.append("   FROM mxsresumovendas \n");
        sqlBuilder.append("where mxsresumovendas.codusuario = :codusuario \n");
        sqlBuilder.append("  and mxsresumovendas.tipo = :tipo) vendaliquida, \n");

        sqlBuilder.append("MXSCHARTMETAS.data, \n");
        sqlBuilder.append("  MXSCHARTMETAS.diautil, \n");
        // The LEFT JOIN keeps goal days that have no sales row, and IFNULL turns their sales into
        // 0 instead of null.
        sqlBuilder.append("  IFNULL(mxschartvendas.valor,0) venda, \n");
        sqlBuilder.append("  MXSCHARTMETAS.TIPO, \n");
        sqlBuilder.append("  MXSCHARTMETAS.CODFILIAL, \n");
        sqlBuilder.append(" \n");
        // Each _acm column is a running total: the sum over all rows of the same user and tipo
        // dated on or before this row's date. For example, sales of 100, 0 and 50 on three
        // successive days give venda_acm of 100, 100 and 150. These subqueries do not filter by
        // branch.
        sqlBuilder.append("  IFNULL((SELECT SUM (valor) \n");
        sqlBuilder.append("   FROM mxschartvendas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS venda_acm, \n");
        // The daily sales goal and the orders goal are returned as stored, while the items and
        // clients goals fall back to 0 through IFNULL.
        sqlBuilder.append("  mxschartmetas.venda metavenda, \n");
        sqlBuilder.append("  ifnull((SELECT SUM (venda) \n");
        sqlBuilder.append("          FROM mxschartmetas subtotaltable \n");
        sqlBuilder.append("          WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("                AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("                AND subtotaltable.data <= mxschartmetas.data), 0) \n");
        sqlBuilder.append("    AS metavenda_acm, \n");
        sqlBuilder.append("  IFNULL(mxschartvendas.itens,0) AS itens, \n");
        sqlBuilder.append("  IFNULL((SELECT SUM (itens) \n");
        sqlBuilder.append("   FROM mxschartvendas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS itens_acm, \n");
        sqlBuilder.append("  IFNULL(mxschartmetas.itens,0) metaitens, \n");
        sqlBuilder.append("  IFNULL((SELECT SUM (itens) \n");
        sqlBuilder.append("   FROM mxschartmetas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS metaitens_acm, \n");
        sqlBuilder.append("  IFNULL(mxschartvendas.pedidos,0) AS pedidos, \n");
        sqlBuilder.append("  IFNULL((SELECT SUM (pedidos) \n");
        sqlBuilder.append("   FROM mxschartvendas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS pedidos_acm, \n");
        sqlBuilder.append("  mxschartmetas.pedidos metapedidos, \n");
        sqlBuilder.append("  IFNULL((SELECT SUM (pedidos) \n");
        sqlBuilder.append("   FROM mxschartmetas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS metapedidos_acm, \n");
        sqlBuilder.append("  IFNULL(mxschartvendas.clientes,0) AS clientes, \n");
        sqlBuilder.append("  IFNULL((SELECT SUM (clientes) \n");
        sqlBuilder.append("   FROM mxschartvendas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS clientes_acm, \n");
        sqlBuilder.append("  IFNULL(mxschartmetas.clientes,0) AS metaclientes, \n");
        sqlBuilder.append("  IFNULL((SELECT SUM (clientes) \n");
        sqlBuilder.append("   FROM mxschartmetas subtotaltable \n");
        sqlBuilder.append("   WHERE subtotaltable.tipo = :tipo \n");
        sqlBuilder.append("         AND subtotaltable.codusuario = :codusuario \n");
        sqlBuilder.append("         AND subtotaltable.data <= mxschartmetas.data),0) \n");
        sqlBuilder.append("    AS metaclientes_acm \n");
        sqlBuilder.append("FROM mxschartmetas \n");
        sqlBuilder.append("LEFT JOIN mxschartvendas on(mxschartmetas.codusuario = mxschartvendas.codusuario \n");
        sqlBuilder.append("AND mxschartmetas.data = mxschartvendas.data \n");
        sqlBuilder.append("AND mxschartmetas.tipo = mxschartvendas.tipo) \n");
        sqlBuilder.append("WHERE mxschartmetas.tipo = :tipo \n");
        sqlBuilder.append("AND mxschartmetas.codusuario = :codusuario \n");
        // Keeps goal rows for a branch listed in MXSFILIAL, for branch 99, or for no branch.
        sqlBuilder.append("AND (mxschartmetas.codfilial in (SELECT CODIGO FROM MXSFILIAL) or mxschartmetas.codfilial = 99 or mxschartmetas.codfilial is null) \n");
        // Gives one row per date, tipo and branch, ordered by date so each row lines up with the
        // running totals computed up to that date.
        sqlBuilder.append("GROUP BY mxschartmetas.data, mxschartmetas.tipo, mxschartmetas.codfilial \n");
        sqlBuilder.append("ORDER BY mxschartmetas.data; \n");
        sqlBuilder.append(" ");

        return sqlBuilder.toString();
    }

    public static String Resumo() {
        StringBuilder Query = new StringBuilder();

        Query.append("SELECT codusuario, \n");
        Query.append("       vlvendatransmitida, \n");
        Query.append("       vlvendapf, \n");
        Query.append("       vlvendafaturada, \n");
        Query.append("       vldevol, \n");
        Query.append("       vlpedidosnaofaturados, \n");
        Query.append("       vlpedidosbloqueados, \n");
        // Optional figures default to 0 through ifnull; the first six columns are returned as
        // stored.
        Query.append("     ifnull(vlst,0) vlst, \n");
        Query.append("     ifnull(vlipi,0) vlipi, \n");
        Query.append("     ifnull(vlprazomedio,0) vlprazomedio, \n");
        Query.append("     ifnull(vlmargemcontribuicao,0) vlmargemcontribuicao, \n");
        Query.append("     ifnull(vldesconto,0) vldesconto,  \n");
        Query.append("     ifnull(vlpositivacao,0) vlpositivacao, \n");
        Query.append("     ifnull(ultimosaldo,0) ultimosaldo, \n");

        Query.append("     ifnull(vlcomissaovenda, 0) vlcomissaovenda, \n");
        Query.append("     ifnull(pesogeral, 0) pesogeral, \n");
        Query.append("     ifnull(mediaitenspedido, 0) mediaitenspedido, \n");
        Query.append("     ifnull(mediaitenscliente, 0) mediaitenscliente, \n");
        Query.append("     ifnull(vlmediovenda, 0) vlmediovenda, \n");
        Query.append("     ifnull(qtdepedidos, 0) qtdepedidos, \n");
        Query.append("     ifnull(qtmixvendido, 0) qtmixvendido, \n");
        // diasuteis counts tipo 1 goal rows marked diautil 'S' from the start of the current month
        // through its last day. SQLite's datetime('now') gives the current time in UTC, and the
        // comparison is on date-time text, so if 22 such rows fall in the month the result is 22.
        Query.append("     (select count(diautil) from MXSCHARTMETAS \n");
        Query.append("      where data between datetime('now', 'start of month') and datetime('now', 'start of month', '+1 month', '-1 day') and tipo=1 and diautil='S') as diasuteis, \n");
        Query.append("     (select count(diautil) from MXSCHARTMETAS \n");
        // diasuteisdecorridos uses the same test but ends one day before the current moment, so
        // today's row is not counted as elapsed.
        Query.append("      where data between datetime('now', 'start of month') and datetime('now', '-1 day') and tipo=1 and diautil='S') as diasuteisdecorridos \n");

        Query.append("  FROM mxsresumovendas \n");
        Query.append(" WHERE codusuario = :codusuario AND tipo = :tipo");

        return Query.toString();
    }

    public static String MixPos() {
        StringBuilder sql = new StringBuilder();

        // Each product counts once, however many positivation rows it has; BETWEEN includes both
        // :dtinicio and :dtfim.
        sql.append("select count(distinct(codprod)) as valor \n");
        sql.append("  from mxsprodutpos \n");
        sql.append(" where dtpositivacao between :dtinicio and :dtfim");

        return sql.toString();
    }
}
