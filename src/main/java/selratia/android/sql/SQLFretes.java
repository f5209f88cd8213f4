/*
 * Builds the SQL that finds active freight parameters (situacao 'A') for supplier :codfornec, from
 * the praça of the selling branch to the praça of client :codcli; it runs nothing itself.
 */
package selratia.android.sql;

public abstract class SQLFretes {

    public static String ListarParametrosFrete() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT codfrete, \n");
        sql.append("       mxsfrete.codfornec, \n");
        sql.append("       codpracaorigem, \n");
        sql.append("       codpracadestino, \n");
        // Percentages are divided by 100 to give fractions, so a stored 12.5 becomes 0.125; null
        // values become 0.
        sql.append("       ifnull (mxsfrete.perfrete, 0) / 100 AS perfrete, \n");
        sql.append("       ifnull (mxsfrete.vlfretekgexcedente, 0) AS vlfretekgexcedente, \n");
        sql.append("       ifnull (mxsfrete.vlminimo, 0) AS vlminimo, \n");
        sql.append("       ifnull (mxsfrete.aliqicms, 0) / 100 AS aliqicms \n");
        sql.append("  FROM mxsfrete \n");
        sql.append(" WHERE situacao = 'A' AND codfornec = :codfornec \n");
        // The origin praça is the praça of the client record linked to branch :codfilial in
        // mxsfilial.
        sql.append("   AND codpracaorigem = \n");
        sql.append("          (SELECT mxsclient.codpraca \n");
        sql.append("             FROM mxsfilial, mxsclient \n");
        sql.append("            WHERE mxsclient.codcli = mxsfilial.codcli \n");
        sql.append("              AND mxsfilial.codigo = :codfilial) \n");
        sql.append("   AND codpracadestino = (SELECT mxsclient.codpraca \n");
        sql.append("                            FROM mxsclient \n");
        sql.append("                           WHERE codcli = :codcli)");
        return sql.toString();
    }

}
