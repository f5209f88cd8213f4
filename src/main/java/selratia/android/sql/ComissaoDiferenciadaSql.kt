/*
 * Returns the SQL for differentiated commission, choosing its source from configuration. When both
 * OPERADOR_COMISSAO_DIFERENCIADA and PERCENTUAL_COMISSAO_DIFERENCIADA are set, the query reads
 * them as parameters. Otherwise it reads MXSCOMISSAODIFERENCIADA. Either way the result has
 * operador and comissao columns.
 */
package selratia.android.sql

import selratia.android.BLL.Configuracoes
import selratia.android.Entity.OrigemConfiguracoes

class ComissaoDiferenciadaSql
{

    companion object
    {

        // Recomputed on every read, looking up both settings with a null default. It is true only
        // when neither lookup returns null.
        val parametros: Boolean get()
        {
            val operadorComissaoDiferenciada = Configuracoes
                .ObterConfiguracaoString(
                    OrigemConfiguracoes.SelraTia,
                    "OPERADOR_COMISSAO_DIFERENCIADA",
                    null
                )

            val percentualComissaoDiferenciada = Configuracoes
                .ObterConfiguracaoString(
                    OrigemConfiguracoes.SelraTia,
                    "PERCENTUAL_COMISSAO_DIFERENCIADA",
                    null
                )

            return (operadorComissaoDiferenciada != null
                    && percentualComissaoDiferenciada != null)
        }

        fun listar() : String
        {
            val sql = StringBuilder()

            if (parametros)
            {
                // Each value comes from MXSPARAMETRO, falling back to MXSCONFIGDATA when that is
                // null, with names matched by LIKE substring. A scalar subquery yields its first
                // row's value when several names match, so one row comes back.
                sql.append("SELECT (IFNULL((\n" +
                        "SELECT VALOR  FROM MXSPARAMETRO WHERE NOME LIKE '%OPERADOR_COMISSAO_DIFERENCIADA%'), \n" +
                        " (SELECT VALOR  FROM MXSCONFIGDATA WHERE NOME LIKE '%OPERADOR_COMISSAO_DIFERENCIADA%'))\n" +
                        ") AS operador,\n" +
                        "(IFNULL((\n" +
                        "SELECT VALOR  FROM MXSPARAMETRO WHERE NOME LIKE '%PERCENTUAL_COMISSAO_DIFERENCIADA%'),\n" +
                        "(SELECT VALOR  FROM MXSCONFIGDATA WHERE NOME LIKE '%PERCENTUAL_COMISSAO_DIFERENCIADA%'))\n" +
                        ") AS comissao; \n")
            }
            else
            {
                sql.append("SELECT operador, comissao \n")
                sql.append("FROM MXSCOMISSAODIFERENCIADA ")
            }

            return sql.toString()
        }

    }

}
