/*
 * Builds SQLite text for the tax-operation code pick list and for the list of bonus types ordered
 * by code.
 */
package selratia.android.sql;

public abstract class SQLTributacao {
    public static String CarregarListaCFOPs() {
        StringBuilder query = new StringBuilder();
        // A '[NENHUM]' row with a null code always comes first, so the list offers an empty choice
        // even when no code matches.
        query.append("SELECT NULL AS codfiscal, '[NENHUM]' AS desccfo, NULL AS codoper \n");
        query.append("UNION ALL \n");
        query.append("SELECT codfiscal, desccfo, codoper \n");
        query.append("  FROM mxscfo \n");
        query.append(" WHERE mxscfo.codoper = :codoper \n");
        // :mesmoestado 'S' keeps codes 5000 to 5999 (e.g. 5102), and 'N' keeps 6000 and above
        // (e.g. 6102); any other value leaves only the '[NENHUM]' row.
        query.append(" AND ((:mesmoestado = 'S' AND codfiscal >= 5000 AND codfiscal < 6000) OR (:mesmoestado = 'N' AND codfiscal >= 6000))");
        return query.toString();
    }

    public static String CarregarTiposBonificacao() {
        StringBuilder query = new StringBuilder();
        query.append("  SELECT codbnf, \n");
        query.append("         descricao, \n");
        query.append("         movimentaccrca, \n");
        query.append("         bonifpadrao, \n");
        query.append("         calculaipi \n");
        query.append("    FROM mxstipobonific \n");
        query.append("ORDER BY codbnf");
        return query.toString();
    }
}
