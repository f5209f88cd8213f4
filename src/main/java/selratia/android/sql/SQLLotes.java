/*
 * Lists a product's lots at branches the user can access (mxsacessodados rows with coddados 6)
 * that still have stock, sorted by earliest expiry. CarregarLote reuses that text to take only the
 * first lot.
 */
package selratia.android.sql;

public abstract class SQLLotes {

    public static String CarregarLotes() {
        StringBuilder builder = new StringBuilder();

        builder.append("select \n");
        builder.append("    codprod, \n");
        // Available quantity is qt minus the blocked amount, with null treated as 0: qt 10 with 3
        // blocked gives 7.
        builder.append("    (qt - ifnull(qtbloqueada,0 ))  as qt, \n");
        // A null fabrication date is replaced by a fixed date so callers always get a value.
        builder.append("    ifnull(datafabricacao, '1990-01-01 15:18:00') as datafabricacao, \n");
        builder.append("    numlote, \n");
        builder.append("    dtvalidade, \n");
        builder.append("    codfilial, \n");
        builder.append("    qtbloqueada \n");
        builder.append("from mxslote  \n");
        builder.append("where codprod = :codprod \n");
        builder.append("and codfilial in  (SELECT mxsacessodados.chavedados \n");
        builder.append("    FROM mxsacessodados \n");
        builder.append("    WHERE mxsacessodados.coddados = 6  and dtvalidade is not null \n");
        builder.append("    AND mxsacessodados.codusuario = :codusuario) \n");
        // Drops lots with nothing left: qt 10 with 10 blocked is excluded.
        builder.append("and ifnull(qtbloqueada,0) < qt \n");
        builder.append("order by dtvalidade asc \n");
        return builder.toString();
    }

    public static String CarregarLote()
    {
        // Relies on CarregarLotes ending with a newline after ORDER BY, so the appended LIMIT
        // keeps only the lot with the earliest dtvalidade.
        return CarregarLotes() + "LIMIT 1";
    }
}
