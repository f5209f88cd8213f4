/*
 * Builds an INSERT that writes one row into mxslogfatorembalagem recording a product, its sale and
 * table prices, the factor, two flags, a date, the order number and a stack trace. All values come
 * from named parameters the caller binds.
 */
package selratia.android.sql;

public abstract class SQLLogs {

    public static String SalvarLogFatorEmbalagem(){
        StringBuilder query = new StringBuilder();

        query.append("INSERT INTO mxslogfatorembalagem (   codprod, \n");
        query.append("pvenda, \n");
        query.append("ptabela, \n");
        query.append("fator, \n");
        query.append("insercaoped, \n");
        query.append("permitefatorqtde, \n");
        query.append("data, \n");
        query.append("numped, \n");
        // The stack trace column is filled from :stacktrace, in the same position among the
        // values.
        query.append("stacktrace ) \n");
        query.append("VALUES (:codprod, \n");
        query.append(":pvenda, \n");
        query.append(":ptabela, \n");
        query.append(":fator, \n");
        query.append(":insercaoped, \n");
        query.append(":permitefatorqtde, \n");
        query.append(":data, \n");
        query.append(":numped, \n");
        query.append(":stacktrace \n");
        query.append(")");
        return query.toString();
    }
}
