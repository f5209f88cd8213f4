/*
 * Lists the distinct assortment ranges linked to any client in mxsclient, with the colour
 * defaulting to '#000000' when it is null.
 */
package selratia.android.sql

object FaixaSortimentoSql {

    fun queryObterFaixasSortimento(): String =
        "SELECT DISTINCT mxsfaixasort.codfaixa as codfaixa, " +
                "ifnull(mxsfaixasort.cor, '#000000') as cor " +
        "FROM MXSFAIXASORT \n" +
                " inner join mxsfaixasortcli on mxsfaixasort.codfaixa = mxsfaixasortcli.codfaixa \n" +
                " where mxsfaixasortcli.codcli in (select codcli from mxsclient)"

}
