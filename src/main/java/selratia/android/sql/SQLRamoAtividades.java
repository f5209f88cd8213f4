/*
 * Builds the activity-branch listing query, sorted by branch.
 */
package selratia.android.sql;

public abstract class SQLRamoAtividades {
    public static String listar() {
        StringBuilder sql = new StringBuilder();
        sql.append("select  \n");
        sql.append("    codativ,  \n");
        sql.append("    ramo, \n");
        // A null calculast is returned as 'S'.
        sql.append("    ifnull(calculast, 'S') as calculast \n");
        sql.append("from  \n");
        sql.append("    MXSATIVI  \n");
        // WHERE 1 = 1 lets {CONDICOES} be replaced by any number of AND clauses, or by nothing.
        sql.append(" WHERE 1 = 1 {CONDICOES} \n");
        sql.append("order by  \n");
        sql.append("    ramo");

        return sql.toString();
    }
}
