/*
 * Returns SQL that lists the code and name of competitors whose ativo flag is 'S', sorted by name.
 */
package selratia.android.sql;

public abstract class SQLConcorrentes {
    public static String CarregarConcorrentes() {
        return "  SELECT codconc, concorrente \n" +
               "    FROM mxsconcor \n" +
               "   WHERE ativo = 'S' \n" +
               "ORDER BY concorrente";
    }
}
