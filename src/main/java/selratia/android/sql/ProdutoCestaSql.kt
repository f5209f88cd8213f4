/*
 * Lists the component products of a kit.
 */
package selratia.android.sql

class ProdutoCestaSql {

    companion object {
        fun produtosDaCesta(): String {
            var sql = StringBuilder()

            // Prefers the form's codauxiliarmp over the product's codauxiliar; kitaberto defaults
            // to 'N'.
            sql.append("SELECT distinct codprodacab, codprodmp, qtprodacab, qtprodmp, prod.descricao, ifnull(form.codauxiliarmp, prod.codauxiliar) as codauxiliar, ifnull(form.kitaberto, 'N') as kitaberto \n")
            sql.append("FROM mxsformprod form\n")
            sql.append("INNER JOIN mxsprodut prod on prod.codprod = form.codprodmp\n")
            sql.append("WHERE codprodacab = :codprodacab ")
            return sql.toString()
        }

    }

}
