/*
 * Builds SQL text with named parameters for the mxsclienteescolhacerta table: one query reads a
 * store's rows and one statement inserts a row. The caller binds the parameters and runs the SQL.
 */
package selratia.android.sql;

public abstract class SQLClientesEscolhaCerta {
    /**
     * Selects every column for each row whose storecode equals :storecode. It gives zero rows when
     * the store has none.
     */
    public static String ListarClientesEscolhaCerta() {
        return "SELECT * \n" +
                "FROM  \n" +
                " mxsclienteescolhacerta \n" +
                "WHERE storecode = :storecode ";
    }

    /**
     * Inserts one row into twelve columns. Each column takes the parameter of the same name, so
     * the caller must bind all twelve.
     */
    public static String SalvarClienteEscolhaCerta() {
        return "INSERT INTO mxsclienteescolhacerta ( storecode, \n" +
                " introductiontext, \n" +
                " category, \n" +
                " goal, \n" +
                " realized, \n" +
                " availableec, \n" +
                " discount, \n" +
                " ativatedec, \n" +
                " distributorcode, \n" +
                " version, \n" +
                " updatedate, \n" +
                " creationdate \n" +
                " ) \n" +
                "     VALUES (  :storecode, \n" +
                " :introductiontext, \n" +
                " :category, \n" +
                "  :goal, \n" +
                "   :realized, \n" +
                "   :availableec, \n" +
                "   :discount, \n" +
                "   :ativatedec, \n" +
                "   :distributorcode, \n" +
                "   :version, \n" +
                "   :updatedate, \n" +
                "   :creationdate \n" +
                "   )";
    }
}
