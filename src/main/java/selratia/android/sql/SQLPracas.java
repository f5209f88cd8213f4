/*
 * Builds SQL text for listing rows of mxspraca and mxscidade. Each query carries a braced token,
 * {CONDICOES} or {ADITIONALPARAMS}, that the caller replaces with its own conditions before
 * running it.
 */
package selratia.android.sql;

public abstract class SQLPracas {
    public static String listar(){
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT  \n");
        sql.append("    codpraca,  \n");
        sql.append("    praca, \n");
        sql.append("    numregiao \n");
        sql.append(" FROM  \n");
        sql.append("    mxspraca  \n");
        sql.append(" WHERE 1 =1  \n");
        sql.append("  {CONDICOES}     \n");
        sql.append("ORDER BY  \n");
        sql.append("    praca");
        return sql.toString();
    }

    /**
     * The inner join drops any row whose numregiao is null or has no matching mxsregiao row.
     */
    public static String listarSomenteDeRegioesAtivas(){
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT  \n");
        sql.append("    pr.codpraca,  \n");
        sql.append("    pr.praca, \n");
        sql.append("    pr.numregiao \n");
        sql.append(" FROM mxspraca pr\n");
        sql.append(" INNER JOIN mxsregiao re ON pr.numregiao = re.numregiao\n");
        sql.append(" WHERE 1 =1  \n");
        sql.append("  {CONDICOES}     \n");
        sql.append("ORDER BY  \n");
        sql.append("    praca");
        return sql.toString();
    }

    /**
     * Returns every mxscidade column. The token sits where a WHERE clause would go and the text
     * has no WHERE keyword, so any condition put there must include it.
     */
    public static String ListarIBGE() {
        StringBuilder sql = new StringBuilder();
        sql.append("select  \n");
        sql.append(" * \n");
        sql.append("from  \n");
        sql.append(" mxscidade \n");
        sql.append(" {ADITIONALPARAMS} \n");
        sql.append("order by nomecidade ");
        return sql.toString();
    }
}
