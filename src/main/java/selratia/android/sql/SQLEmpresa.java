/*
 * Returns the query that reads empresa and codigoCLiente from every row of mxsconfig.
 */
package selratia.android.sql;

public abstract class SQLEmpresa {

    public static String getNomeEmpresa()
    {
        final StringBuilder sql = new StringBuilder();

        sql.append("SELECT empresa, codigoCLiente from mxsconfig");

        return sql.toString();
    }


}
