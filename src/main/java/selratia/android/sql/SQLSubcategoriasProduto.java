/*
 * Builds the query for distinct subcategories having at least one product whose obs2 is not 'FL',
 * with caller {PARAMS}, sorted by name.
 */
package selratia.android.sql;

public abstract class SQLSubcategoriasProduto {

    public static String listar() {
        StringBuilder sql = new StringBuilder();

        sql.append("select distinct sub.* from mxssubcategoria sub \n");
        sql.append("inner join mxsprodut prod on prod.codsubcategoria = sub.codsubcategoria and ifnull(prod.obs2, 'PL') <> 'FL' \n");

        sql.append("{PARAMS} \n");

        sql.append("order by sub.subcategoria");

        return sql.toString();
    }
}
