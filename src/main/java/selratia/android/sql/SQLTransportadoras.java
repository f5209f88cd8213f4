/*
 * Builds the SQLite text that lists carriers: suppliers with revenda 'T' that are neither blocked
 * nor deleted, filtered by the access rows of entity 5 and sorted by name. {ADITIONALPARAM} and
 * {LIMIT} must be replaced before the query runs.
 */
package selratia.android.sql;

public abstract class SQLTransportadoras {
    public static String ListarTransportadoras() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT  \n");
        query.append(" mxsfornec.codfornec, \n");
        query.append(" TRIM (mxsfornec.fornecedor) AS fornecedor, \n");
        query.append(" TRIM (mxsfornec.fantasia) AS fantasia, \n");
        query.append(" mxsfornec.cgc, \n");
        query.append(" mxsfornec.ender, \n");
        query.append(" mxsfornec.bairro, \n");
        query.append(" mxsfornec.cidade, \n");
        query.append(" mxsfornec.estado, \n");
        query.append(" mxsfornec.telfab, \n");
        // When NULL, flags default to 'N' and amounts to 0, so the reader gets no nulls in these
        // columns.
        query.append(" IFNULL (mxsfornec.exigeredespacho, 'N') AS exigeredespacho, \n");
        query.append(" IFNULL (eredespacho, 'N') AS eredespacho, \n");
        // The freight and GRIS percentages are divided by 100 here, so readers receive them
        // already scaled.
        query.append(" IFNULL (mxsfornec.perfretevalor, 0) / 100 perfretevalor, \n");
        query.append(" IFNULL (mxsfornec.pergris, 0) / 100 pergris, \n");
        query.append(" IFNULL (mxsfornec.vlpedagio, 0) vlpedagio, \n");
        query.append(" IFNULL (mxsfornec.gatilho, 0) AS gatilho, \n");
        query.append(" IFNULL (mxsfornec.icmssobretxminima, 'N') icmssobretxminima \n");
        query.append("FROM  \n");
        query.append(" mxsfornec \n");
        query.append("WHERE  \n");
        query.append(" revenda = 'T'  \n");
        // A NULL bloqueio counts as not blocked.
        query.append(" AND IFNULL (bloqueio, 'N') = 'N'  \n");
        query.append(" AND dtexclusao IS NULL \n");
        query.append(" AND ((codfornec in (select chaveentidade FROM MXSACESSOENTIDADES where codentidade = 5)) || \n");
        query.append("       ((select chaveentidade FROM MXSACESSOENTIDADES where codentidade = 5) is null)) \n");
        // Extra filters inserted here follow the conditions above, so they need a leading AND.
        query.append(" {ADITIONALPARAM} \n");
        query.append("ORDER BY  \n");
        query.append(" fornecedor \n");
        query.append("{LIMIT}");

        return query.toString();
    }
}
