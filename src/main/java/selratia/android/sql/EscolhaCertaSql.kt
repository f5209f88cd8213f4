/*
 * Builds the SQL for a tiered discount: one query finds the percentage earned by a count of
 * distinct products, and the others list the products that count toward it. Each method only
 * returns text. Callers bind the named parameters and replace the {DISTINCT} and {PBONIFC}
 * placeholders before execution. ObterPercdescMegaDesc and ObterListaParticipantes repeat the same
 * product filter, so edits to that rule need to be kept in step.
 */
package selratia.android.sql

class EscolhaCertaSql {

    companion object {
        /**
         * Returns the PERCDESC of the highest MXSPEGFAIXA tier for :CODATIV whose QTSKU is reached
         * by the distinct-product count. ORDER BY QTSKU DESC with LIMIT 1 keeps the largest
         * threshold reached. Example: with tiers of 3 and 5, 2 past products plus 2 qualifying new
         * items give 4, so only the 3 tier matches. If no tier is reached, no row comes back.
         */
        fun ObterPercdescMegaDesc(): String {
            var sql = StringBuilder()
            sql.append("SELECT PERCDESC\n")
            sql.append("FROM MXSPEGFAIXA WHERE CODATIV = :CODATIV\n")
            // UNION and COUNT(DISTINCT) both drop duplicates, so each product code counts once.
            sql.append("AND QTSKU <= ( SELECT COUNT(DISTINCT CODPROD) QTSKU \n")
            sql.append("               FROM ( SELECT CODPROD \n")
            sql.append("                      FROM MXSPEGCLIVENDAS \n")
            sql.append("                      WHERE CODCLI = :CODCLI \n")
            sql.append("                      AND CODFILIAL = :CODFILIAL\n")
            sql.append("                      UNION  \n")
            sql.append("                      SELECT IT.CODIGO\n")
            sql.append("FROM {DISTINCT} IT\n")
            sql.append("INNER JOIN MXSPEGLAMINA ON MXSPEGLAMINA.CODPROD = IT.CODIGO\n")
            // This subquery filters by client only, so a product bought at any branch is not
            // treated as new.
            sql.append("WHERE MXSPEGLAMINA.CODPROD NOT IN\n")
            sql.append("    (SELECT CODPROD\n")
            sql.append("     FROM MXSPEGCLIVENDAS\n")
            sql.append("     WHERE CODCLI =:CODCLI)\n")
            sql.append("     {PBONIFC}\n")
            sql.append("  AND MXSPEGLAMINA.CODGRUPOCOMBOSKU IN\n")
            sql.append("    (SELECT CODGRUPOCOMBOSKU\n")
            sql.append("     FROM MXSPEGFAIXA\n")
            sql.append("     WHERE CODATIV = :CODATIV)\n")
            // A correlated scalar subquery takes the minimum from the MXSDESCONTOI row with the
            // same product and combo as the outer MXSPEGLAMINA row. If none matches, the
            // comparison with NULL is false and the item is dropped.
            sql.append("  AND IT.QUANTIDADE >=\n")
            sql.append("    (SELECT QTMINIMA\n")
            sql.append("     FROM MXSDESCONTOI\n")
            sql.append("     INNER JOIN MXSITEMPEDIDO ON MXSITEMPEDIDO.CODIGO = MXSDESCONTOI.codprod\n")
            sql.append("     AND MXSPEGLAMINA.CODPROD  = MXSDESCONTOI.codprod\n")
            sql.append("          AND MXSDESCONTOI.CODIGO =  MXSPEGLAMINA.CODCOMBO\n")
            sql.append(" LEFT JOIN MXSDESCONTORESTRICAO REST ON REST.codigo = MXSPEGLAMINA.CODCOMBO\n")
            // An item passes when a type 2 restriction on its discount names :p_numregiao, or when
            // the discount has no type 2 restriction at all.
            sql.append("                      where (exists(SELECT 1 FROM mxsdescontorestricao r where r.codigo = MXSDESCONTOI.codigo and r.tipo = 2 and r.codigon = :p_numregiao) OR (SELECT COUNT(1) FROM mxsdescontorestricao r where r.codigo = MXSDESCONTOI.codigo and r.tipo = 2) = 0) ")
            sql.append(")))\n")
            sql.append("ORDER BY QTSKU DESC\n");
            sql.append("LIMIT 1 ");
            return sql.toString()
            }

        /**
         * Lists the order item codes that pass the new-product, group and minimum-quantity rules.
         * Unlike the percentage query, it applies no region check and no :CODFILIAL.
         */
        fun ObterListaParticipantes(): String {
            var sql = StringBuilder();
            sql.append("    SELECT DISTINCT IT.CODIGO\n");
            sql.append("FROM {DISTINCT} IT\n");
            sql.append("INNER JOIN MXSPEGLAMINA ON MXSPEGLAMINA.CODPROD = IT.CODIGO\n");
            sql.append("WHERE MXSPEGLAMINA.CODPROD NOT IN\n");
            sql.append("    (SELECT CODPROD\n");
            sql.append("     FROM MXSPEGCLIVENDAS\n");
            sql.append("     WHERE CODCLI = :CODCLI)\n");
            sql.append("{PBONIFC}\n");
            sql.append("  AND MXSPEGLAMINA.CODGRUPOCOMBOSKU IN\n");
            sql.append("    (SELECT CODGRUPOCOMBOSKU\n");
            sql.append("     FROM MXSPEGFAIXA\n");
            sql.append("     WHERE CODATIV = :CODATIV)\n");
            sql.append("  AND IT.QUANTIDADE >=\n");
            sql.append("    (SELECT QTMINIMA\n");
            sql.append("     FROM MXSDESCONTOI\n");
            sql.append("     INNER JOIN MXSITEMPEDIDO ON MXSITEMPEDIDO.CODIGO = MXSDESCONTOI.codprod\n");
            sql.append("     AND MXSPEGLAMINA.CODPROD  = MXSDESCONTOI.codprod\n");
            sql.append("          AND MXSDESCONTOI.CODIGO =  MXSPEGLAMINA.CODCOMBO)\n");
            return sql.toString()
        }
        fun ObterItensanteriores(): String{
            var sql = StringBuilder();
            sql.append("  SELECT CODPROD \n")
            sql.append("                      FROM MXSPEGCLIVENDAS \n")
            sql.append("                      WHERE CODCLI = :codcli \n")
            sql.append("                      AND CODFILIAL = :CODFILIAL")
            return sql.toString()
        }
        /**
         * Returns the branch sales history plus every order item present in MXSPEGPRODUTOS, with
         * no new-product or quantity checks.
         */
        fun ObterItensSKU(): String{
            var sql = StringBuilder();
            sql.append("  SELECT CODPROD \n")
            sql.append("                                        FROM MXSPEGCLIVENDAS \n")
            sql.append("                                        WHERE CODCLI = :CODCLI \n")
            sql.append("                                        AND CODFILIAL = :CODFILIAL\n")
            sql.append("                                        UNION  \n")
            sql.append("                                        SELECT MXSITEMPEDIDO.CODIGO \n")
            sql.append("                                        FROM MXSITEMPEDIDO\n")
            sql.append("                                        INNER JOIN MXSPEGPRODUTOS \n")
            sql.append("                                        ON MXSPEGPRODUTOS.CODPROD = MXSITEMPEDIDO.CODIGO")
            return sql.toString()
        }
        /**
         * The first branch keeps order items that are also in the client's branch history,
         * filtered by campanhadesconto = '-1'. The second branch adds all order items found in
         * MXSPEGPRODUTOS.
         */
        fun ObterItensSKUsem3306(): String{
            var sql = StringBuilder();
            sql.append("  SELECT MXSITEMPEDIDO.CODIGO \n")
            sql.append("                                        FROM MXSITEMPEDIDO\n")
            sql.append("                                        INNER JOIN MXSPEGPRODUTOS \n")
            sql.append("                                        ON MXSPEGPRODUTOS.CODPROD = MXSITEMPEDIDO.CODIGO   \n")
            sql.append("inner join mxspegclivendas p on p.codprod = mxsitempedido.codigo \n")
            sql.append("where campanhadesconto = '-1'\n")
            sql.append("and p.codcli = :codcli\n")
            sql.append("and p.codfilial = :codfilial\n")
            sql.append("UNION\n")
            sql.append("SELECT MXSITEMPEDIDO.CODIGO \n")
            sql.append("                                                       FROM MXSITEMPEDIDO\n")
            sql.append("                                                      INNER JOIN MXSPEGPRODUTOS \n")
            sql.append("                                                     ON MXSPEGPRODUTOS.CODPROD = MXSITEMPEDIDO.CODIGO")

            return sql.toString()
        }

    }
}
