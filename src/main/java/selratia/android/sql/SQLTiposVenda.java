/*
 * Builds the SQLite text that lists the sale-type codes a client may use under the current user
 * and branch. Candidate codes come from the client's condvenda columns plus one computed code
 * '30'. They are matched against the user's access keys, minus the branch's restrictions, and code
 * 150 can be appended on demand. The method only returns the string, so the caller must bind
 * :codcli, :broker, :codfilial, :codusuario and :usatipogarantia.
 */
package selratia.android.sql;

public abstract class SQLTiposVenda {
    public static String ListarTiposVenda() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT \n");
        query.append("  codigo \n");

        query.append("FROM (SELECT \n");

        // Each branch yields one candidate row per client, and a NULL condvenda column counts as
        // 'S'. The :broker test splits the codes: code 1 and codes 3, 7, 8, 9, 11 and 20 appear
        // only when :broker is not 'S', code 4 only when it is 'S', and code 5 in both cases.
        query.append("        '1' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda1, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '3' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda3, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '4' AS codigo, \n");
        query.append("         IFNULL(mxsclient.condvenda4, 'S') AS status \n");
        query.append("            FROM mxsclient \n");
        query.append("            WHERE codcli = :codcli and 'S' = :broker \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '5' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda5, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '7' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda7, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append("      UNION ALL \n");
        query.append("     SELECT \n");
        query.append("        '8' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda8, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '9' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda9, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '11' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda11, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append("      UNION ALL \n");
        query.append("      SELECT \n");
        query.append("        '20' AS codigo, \n");
        query.append("        IFNULL(mxsclient.condvenda20, 'S') AS status \n");
        query.append("      FROM mxsclient \n");
        query.append("      WHERE codcli = :codcli and 'S' != :broker \n");
        query.append(" UNION ALL \n");
        query.append(" SELECT '30' as codigo,\n") ;
        // Code 30 gets status 'S' only when its access row's key is 30, the client's condvenda7 is
        // 'S' and the branch parameter UTILIZARPROCESSOCONTAEORDEM is 'S'. A missing parameter row
        // counts as 'N', so the code is then dropped.
        query.append(" CASE WHEN (CHAVEDADOS == 30 and (select condvenda7 from mxsclient where codcli = :codcli) == 'S') AND ifnull ((select valor from mxsparamfilial where nome = 'UTILIZARPROCESSOCONTAEORDEM' and codfilial = :codfilial), 'N') = 'S' THEN 'S' ELSE 'N' END AS STATUS \n");
        query.append(" FROM MXSACESSODADOS WHERE CODDADOS = 3 AND CHAVEDADOS = 30 \n");

        query.append(" ) dadoscli,");

        // dadosuser holds the user's access keys with coddados 3, minus any key listed as a
        // restriction for :codfilial.
        query.append("  (SELECT \n");
        query.append("     mxsacessodados.chavedados chave \n");
        query.append("   FROM mxsacessodados \n");
        query.append("   WHERE mxsacessodados.coddados = 3 \n");
        query.append("         AND mxsacessodados.codusuario = :codusuario\n");
        query.append(" and mxsacessodados.chavedados not in (select restricao from mxsfilialrestricao \n");
        query.append("where mxsfilialrestricao.codfilial = :codfilial)\n");
        query.append(") dadosuser \n");

        // The join keeps a code only when the user holds it and its status is 'S'. Example: with
        // :broker 'N', condvenda1 NULL, and the user holding key 1 with no branch restriction on
        // 1, the query returns '1'; condvenda4 is never read in that case.
        query.append("WHERE dadoscli.codigo = dadosuser.chave \n");
        query.append("      AND status = 'S'");

        // Plain UNION also drops duplicate rows. Code 150 is added whenever :usatipogarantia is
        // 'S', even if the join returned nothing.
        query.append(" UNION \n");
        query.append(" SELECT 150 codigo \n");
        query.append(" WHERE :usatipogarantia = 'S' \n");

        return query.toString();
    }
}
