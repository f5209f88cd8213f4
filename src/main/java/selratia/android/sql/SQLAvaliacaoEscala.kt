/*
 * Lists evaluation scales. The {PARAMS} placeholder sits between FROM and ORDER BY and must be
 * substituted before the statement runs.
 */
package selratia.android.sql

object SQLAvaliacaoEscala {

    fun listar(): String {
        val sql = StringBuilder()

        with(sql) {
            append("SELECT distinct ava.* from MXSAVALIACAOESCALA ava \n")
            append("{PARAMS} \n")
            append("ORDER BY codavaliacao")
        }

        return sql.toString()
    }

}
