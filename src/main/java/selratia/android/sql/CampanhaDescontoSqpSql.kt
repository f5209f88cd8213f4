/*
 * Provides one query that reads the discount rules of a category campaign from
 * mxsdescontocategoria for a bound :codigocampanha, renaming columns such as percdesc to desconto.
 */
package selratia.android.sql

class CampanhaDescontoSqpSql
{

    companion object
    {

        fun CarregarRegras() : String {
            val sql = StringBuilder()
                .append("SELECT codigo as codigocampanha, seq as sequencia, tipo, tipovalor, percdesc as desconto, iniciointervalo, fimintervalo, embalagem_unica, unidade_embalagem ")
                .append("FROM mxsdescontocategoria ")
                .append("WHERE codigocampanha = :codigocampanha ")

            return sql.toString()
        }

    }

}
