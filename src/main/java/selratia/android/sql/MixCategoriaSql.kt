/*
 * Queries category mix rules for a branch and whether a client already has sales under a mix. All
 * of them use SQLite date functions.
 */
package selratia.android.sql

object MixCategoriaSql {

    /**
     * datetime('now') gives UTC text, so the BETWEEN check is correct only when dtinicio and dtfim
     * are stored in the same text format.
     */
    fun listarMixCategoria(): String =
        "SELECT mc.* FROM MXSMIXCATEGORIA mc " +
         "inner join mxsmixcategoriadados mcd on mc.codmixcategoria = mcd.codmixcategoria " +
         "where mcd.codcategoria = :codcategoria and " +
         "datetime('now') between dtinicio and dtfim and codfilial = :codfilial"

    /**
     * group_concat returns the category's product codes as one comma-separated text, or NULL when
     * the category has no products.
     */
    fun listarDadosMixCategoria(): String =
        "SELECT cd.codmixcategoria, " +
                "cd.codcategoria, " +
                "(select categoria from mxscategoria p where p.codcategoria = cd.codcategoria) as categoria, " +
                "cd.qtdeminima, " +
                "(select group_concat(DISTINCT codprod) from mxsprodut p where p.codcategoria = cd.codcategoria) as codprods " +
        "FROM MXSMIXCATEGORIADADOS cd " +
        "WHERE cd.codmixcategoria = :codmixcategoria " +
                "and cd.codcategoria = :codigodadoscategoria"

    fun listarRestricoesMixCategoria(): String =
        "SELECT * FROM MXSMIXCATEGORIAREST WHERE CODMIXCATEGORIA = :codmixcategoria"

    /**
     * Counts the client's mix sales from the first to the last day of the current month. For
     * example, any day in March gives March 1 to March 31.
     */
    fun listarClienteIsentoMixCategoria(): String =
        "SELECT count(*) FROM MXSVENDASMIXCATEGORIA vmc " +
         "inner join mxsmixcategoria mc on vmc.codmixcategoria = mc.codmixcategoria " +
         "where vmc.codcli = :codcli and mc.codfilial = :codfilial and vmc.codmixcategoria = :codmixcategoria and " +
         "vmc.data between date('now', 'start of month') and DATE('now', 'start of month', '+1 month', '-1 day') and " +
         "datetime('now') between mc.dtinicio and mc.dtfim"
}
