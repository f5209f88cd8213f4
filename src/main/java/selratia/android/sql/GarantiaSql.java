/*
 * Supplies SQL that returns codigo_gar, motivo_gar and ativo_gar from MXSGARANTIAMOTIVOS, only for
 * rows whose ativo_gar is 'S'.
 */
package selratia.android.sql;

public abstract class GarantiaSql {

    public static String CarregarGarantiaMotivos(){
        String SQL = "SELECT codigo_gar \n" +
                     "        ,motivo_gar \n" +
                     "        ,ativo_gar \n" +
                     "    FROM MXSGARANTIAMOTIVOS \n" +
                     "    WHERE ativo_gar = 'S' \n";

        return SQL;
    }

}
