/*
 * Returns SQLite query strings for product categories and ideal-mix product suggestions, each a
 * plain string with named parameters.
 */
package selratia.android.sql;

public abstract class SQLCategoriasProduto {
    /**
     * Returns categories that have at least one product whose obs2 is not 'FL', with null counting
     * as 'PL'. Sections are limited by mxsusurdepsec only when that table has rows, so an empty
     * table lets every section through. {PARAMS} follows an AND condition.
     */
    public static String Listar() {
        return "select \n"
                + "  distinct cat.* \n"
                  + "from mxscategoria cat \n"
                  + "inner join mxsprodut prod on prod.codcategoria = cat.codcategoria \n"
                  + "where (((select count(1) from mxsusurdepsec) = 0) OR ((select count(1) from mxsusurdepsec where cat.codsec = mxsusurdepsec.codsec) > 0)) \n"
                  + "and ifnull(prod.obs2, 'PL') <> 'FL' \n"
                  + "{PARAMS} \n"
                  + "order by categoria";
    }

    /**
     * Returns categories of department :codepto that have products in an ideal mix for activity
     * :codativ or for no activity, and for region :numregiao or with region null or '0'.
     */
    public static String ListarPorDepartamento() {
        return "SELECT \n"
                + "  DISTINCT cat.codcategoria, \n"
                + "  cat.codsec, \n"
                + "  cat.categoria \n"
                + "FROM mxscategoria cat \n"
                + "    INNER JOIN mxsprodut ON mxsprodut.codsec = cat.codsec AND mxsprodut.codcategoria = cat.codcategoria \n"
                + "    INNER JOIN mxsmixideali ON mxsprodut.codprod = mxsmixideali.codprod \n"
                + "    INNER JOIN mxsmixidealc ON mxsmixidealc.codmixideal = mxsmixideali.codmixideal \n"
                + "WHERE \n"
                + "    mxsprodut.codepto = :codepto \n"
                + "    AND (mxsmixidealc.codativ = :codativ OR mxsmixidealc.codativ is null) \n"
                + "    AND (mxsmixidealc.numregiao = :numregiao OR (mxsmixidealc.numregiao is null OR mxsmixidealc.numregiao = '0')) \n"
                + "GROUP BY mxsprodut.codprod \n"
                + "ORDER BY categoria";
    }

    /**
     * Returns full product rows suggested to client :codcli that are in an ideal mix for exactly
     * :codativ, unlike ListarPorDepartamento, which also accepts a null activity. GROUP BY
     * cat.codprod keeps one row per product.
     */
    public static String ListarMixIdealSugestao() {
        return "SELECT \n"
                + "   mxsprodut.* \n"
                + "FROM mxsmixidealsugestao cat \n"
                + "      INNER JOIN mxsprodut ON mxsprodut.codprod = cat.codprod \n"
                + "      INNER JOIN mxsmixideali ON mxsprodut.codprod = mxsmixideali.codprod \n"
                + "      INNER JOIN mxsmixidealc ON mxsmixidealc.codmixideal = mxsmixideali.codmixideal \n"
                + "WHERE \n"
                + "      mxsmixidealc.codativ = :codativ \n"
                + "      AND (mxsmixidealc.numregiao = :numregiao OR mxsmixidealc.numregiao = '0')\n"
                + "      AND cat.codcli = :codcli \n"
                + "GROUP BY cat.codprod \n"
                + "ORDER BY descricao";
    }
}
