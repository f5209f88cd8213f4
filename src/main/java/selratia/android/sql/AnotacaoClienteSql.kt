/*
 * Supplies SQL text for the mxsanotacaocliente table: a list query, an insert, an update and a
 * delete, each with named :parameters that the caller binds. The list and update strings also hold
 * the placeholders {FILTRO} and {CONDICAO}. The caller must replace these before running the SQL,
 * and "WHERE 1=1" lets any number of AND clauses follow it.
 */
package selratia.android.sql

class AnotacaoClienteSql
{

    companion object
    {

        // Rows come newest first by datahora. {FILTRO} follows WHERE 1=1, so if it is replaced
        // with nothing, every note is listed.
        fun listarAnotacoes(): String {
            val sql = StringBuilder()
                .append("SELECT codmobile, codanotacao, codcliente, codusuario, descricao, datahora, enviado \n")
                .append("FROM mxsanotacaocliente \n")
                .append("WHERE 1=1 \n")
                .append("{FILTRO} \n")
                .append("ORDER BY mxsanotacaocliente.datahora DESC")

            return sql.toString()
        }

        // Deletes a row only when all three keys, codanotacao, codcliente and codmobile, match.
        fun removerAnotacao(): String {
            val sql = StringBuilder()
                .append("DELETE FROM mxsanotacaocliente \n")
                .append("WHERE codanotacao = :codanotacao \n")
                .append("AND codcliente = :codcliente ")
                .append("AND codmobile = :codmobile ")

            return sql.toString()
        }

        // codmobile is left out of the column list, so its value comes from the table definition,
        // not from the caller.
        fun salvarAnotacaoCliente() : String {
            val sql = StringBuilder()
                .append("INSERT INTO mxsanotacaocliente (")
                .append("codanotacao, ")
                .append("codcliente, ")
                .append("codusuario, ")
                .append("descricao, ")
                .append("datahora, ")
                .append("enviado) \n")
                .append("VALUES(")
                .append(":codanotacao, ")
                .append(":codcliente, ")
                .append(":codusuario, ")
                .append(":descricao, ")
                .append(":datahora, ")
                .append(":enviado) \n")

            return sql.toString()
        }

        // Sets every column except codmobile. Which rows change depends only on the text put in
        // place of {CONDICAO}.
        fun atualizarAnotacaoCliente() : String {
            val sql = StringBuilder()
                .append("UPDATE mxsanotacaocliente SET \n")
                .append("codanotacao = :codanotacao, \n")
                .append("codcliente = :codcliente, \n")
                .append("codusuario = :codusuario, \n")
                .append("descricao = :descricao, \n")
                .append("datahora = :datahora, \n")
                .append("enviado = :enviado \n")
                .append("WHERE 1=1 \n")
                .append("{CONDICAO} ")

            return sql.toString()
        }

    }

}
