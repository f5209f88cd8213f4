/*
 * Returns SQLite query strings for catalog data: ids of catalogs marked deleted and distinct
 * product codes.
 */
package selratia.android.sql;

public abstract class SQLCatalogService {
     public static String ListarCatalogosExcluidos() {
        return "select \n"
                + "    catalog_id \n"
                + "from \n"
                + "    mxscatalogos_detalhes \n"
                + "where \n"
                + "    deleted = 'S'";
    }

    /**
     * {VADITIONALPARAMS} follows WHERE directly, so its replacement must be a complete condition.
     */
    public static String ListarProdutos() {
        return "select distinct codprod " +
                "from mxsprodut where {VADITIONALPARAMS} ";
    }
}
