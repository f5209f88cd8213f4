/*
 * Sums the weights of the active questions that have evaluation results. WHERE 1 = 1 lets {PARAMS}
 * be a run of AND conditions, and SUM returns NULL when no row matches.
 */
package selratia.android.sql

object SQLAvaliacaoResultado {
    fun getSumPeso(): String{

      val sql = StringBuilder()

        with(sql) {
            append("  SELECT DISTINCT  \n")
            append("     SUM(p.peso) AS somapeso  \n")
            append("  FROM mxsavaliacaoresultado ar \n")
            append("  INNER JOIN mxspergunta p ON (ar.codpergunta = p.codpergunta AND p.ativo = 'S'  ) \n")
            append(" WHERE 1 = 1 {PARAMS} \n")
        }
        return sql.toString();
    }

}
