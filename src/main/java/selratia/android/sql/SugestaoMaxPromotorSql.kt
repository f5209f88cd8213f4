/*
 * Holds the statements for promoter suggestions and their messages. Suggestions are saved with a
 * status and listed only when status is 'A'. RemoverProdutos hides suggestions by setting 'I'
 * rather than deleting rows, while messages are deleted outright. Callers bind the named
 * parameters and replace the {CONDICAO_REMOCAO} and {CONDICAO_FILTRO} placeholders with condition
 * text.
 */
package selratia.android.sql

class SugestaoMaxPromotorSql {

    companion object{

        /**
         * Inserts one suggestion. The caller binds all eleven named values, including status.
         */
        fun SalvarProduto(): String{
            var sql = StringBuilder();
            sql.append("INSERT INTO MXSSUGESTAOMAXPROMOTOR \n")
            sql.append("(codigopdv, \n")
            sql.append("codigorca, \n")
            sql.append("codigoproduto, \n")
            sql.append("codigoembalagem, \n")
            sql.append("descricao, \n")
            sql.append("hashpedido, \n")
            sql.append("quantidade, \n")
            sql.append("codigocliente, \n")
            sql.append("status, \n")
            sql.append("datahoracriacao, \n")
            sql.append("codigoorigemsugestao) \n")
            sql.append("VALUES \n")
            sql.append("(:codigopdv, \n")
            sql.append(":codigorca, \n")
            sql.append(":codigoproduto, \n")
            sql.append(":codigoembalagem, \n")
            sql.append(":descricao, \n")
            sql.append(":hashpedido, \n")
            sql.append(":quantidade, \n")
            sql.append(":codigocliente, \n")
            sql.append(":status, \n")
            sql.append(":datahoracriacao, \n")
            sql.append(":codigoorigemsugestao) \n")
            return sql.toString();
        }

        /**
         * {CONDICAO_REMOCAO} must be a complete condition, because it stands alone after WHERE.
         */
        fun RemoverProdutos(): String{
            var sql = StringBuilder()
            sql.append("UPDATE MXSSUGESTAOMAXPROMOTOR \n")
            sql.append("SET status = 'I' \n")
            sql.append("WHERE {CONDICAO_REMOCAO} ")
            return sql.toString()
        }

        /**
         * Unlike product removal, this deletes the message rows permanently.
         */
        fun RemoverMensagem(): String{
            var sql = StringBuilder()
            sql.append("DELETE FROM MXSSUGESTAOMAXPROMOTORMSG \n")
            sql.append("WHERE {CONDICAO_REMOCAO} ")
            return sql.toString()
        }

        /**
         * {CONDICAO_FILTRO} follows status = 'A', so any extra filter must begin with AND.
         */
        fun ListarProdutos(): String{
            var sql = StringBuilder()
            sql.append("SELECT distinct codigopdv, codigorca, codigoproduto, codigoembalagem, descricao, hashpedido, \n")
            sql.append("quantidade, codigocliente, datahoracriacao, status, codigoorigemsugestao \n")
            sql.append("FROM MXSSUGESTAOMAXPROMOTOR \n")
            sql.append("WHERE status = 'A' \n")
            sql.append("{CONDICAO_FILTRO} ")
            return sql.toString()
        }

        /**
         * Returns one row per creation day. SQLite takes codigoorigemsugestao from one of that
         * day's rows, because that column is not grouped.
         */
        fun listarDatasDeSugestao(): String{
            var sql = StringBuilder()
            sql.append("SELECT DATE(datahoracriacao) as datahoracriacao \n")
            sql.append(",codigoorigemsugestao \n")
            sql.append("FROM MXSSUGESTAOMAXPROMOTOR \n")
            sql.append("WHERE status = 'A' \n")
            sql.append("{CONDICAO_FILTRO} \n")
            sql.append("GROUP BY DATE(datahoracriacao)")
            return sql.toString()
        }

        fun SalvarMensagemDeSugestao(): String {
            var sql = StringBuilder()
            sql.append("INSERT INTO mxssugestaomaxpromotormsg \n")
            sql.append("(titulo, mensagem, datasugestao) \n")
            sql.append("VALUES \n")
            sql.append("(:titulo, :mensagem, :datasugestao) \n")
            return sql.toString()
        }

        fun ListarMensagensDeSugestao(): String {
            var sql = StringBuilder()
            sql.append("SELECT codigo, titulo, mensagem, datasugestao FROM mxssugestaomaxpromotormsg \n")
            return sql.toString()
        }

        /**
         * Counts matches for an order hash and product whatever the status, so inactive
         * suggestions count too.
         */
        fun ExisteSugestao(): String {
            var sql = StringBuilder()
            sql.append("SELECT COUNT(*) FROM mxssugestaomaxpromotor \n")
            sql.append("WHERE hashpedido = :hashpedido ")
            sql.append("AND codigoproduto = :codigoproduto ")
            return sql.toString()
        }
    }

}
