/*
 * Builds the SQL text for the message table as plain strings: two soft-delete updates, three
 * listings that share one select and join, a general status update and a reading-time update.
 * Nothing runs here; callers bind the colon-prefixed names and, in the two paged listings, replace
 * the brace tokens before running the text. The deletes set status '3' or '4', which
 * ListarMensagens filters out and the other two listings still return.
 */
package selratia.android.sql;

public abstract class SQLMensagens
{
    /**
     * Obtém a string sql para exclusão de uma mensagem não lida.
     */
    public static String ExcluirMensagemNaoLida()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("update mxsmensagens set status = '3' where codmensagem = :codmensagem");

        return sql.toString();
    }

    /**
     * Obtém a string sql para exclusão de uma mensagem lida.
     */
    public static String ExcluirMensagemLida()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("update mxsmensagens set status = '4' where codmensagem = :codmensagem");

        return sql.toString();
    }

    /**
     * Obtém a string sql para obter uma lista de mensagens.
     */
    public static String ListarMensagens(boolean pSemLimite)
    {
        StringBuilder sql = new StringBuilder();

        // remetente comes from a left join, so a message whose codremetente has no mxsempr row is
        // still listed, with a null sender; a null tempoleitura is returned as 0.
        sql.append("select mxsmensagens.codmensagem, mxsmensagens.data, mxsmensagens.mensagem, mxsmensagens.status, mxsempr.nome as remetente, ifnull(mxsmensagens.tempoleitura, 0) tempoleitura ").append("\n");
        sql.append("from mxsmensagens ").append("\n");
        sql.append("left join mxsempr on mxsmensagens.codremetente = mxsempr.matricula ").append("\n");
        // A row with a null status is also left out, because NOT IN against null yields null
        // rather than true.
        sql.append("where status not in ('3', '4') ").append("\n");
        // Both brace tokens stay in the text for the caller to replace; as they follow the WHERE
        // condition, a replacement that adds a filter must begin with AND, and an empty one leaves
        // a valid query.
        sql.append("{PARAM_ULTIMO_COD} ").append("\n");
        sql.append("{PARAM_MAX_DIAS} ").append("\n");
        sql.append("order by codmensagem desc ").append("\n");
        // With pSemLimite false, 400 matching rows are cut to the 150 with the highest
        // codmensagem; with true, all 400 come back.
        if (!pSemLimite)
        {
            sql.append("limit 150");

        }

        return sql.toString();
    }

    /**
     * Obtém a string sql para obter uma lista de todas as mensagens.
     */
    public static String ListarTodasMensagens(boolean pSemLimite)
    {
        StringBuilder sql = new StringBuilder();

        sql.append("select mxsmensagens.codmensagem, mxsmensagens.data, mxsmensagens.mensagem, mxsmensagens.status, mxsempr.nome as remetente, ifnull(mxsmensagens.tempoleitura, 0) tempoleitura ").append("\n");
        sql.append("from mxsmensagens ").append("\n");
        sql.append("left join mxsempr on mxsmensagens.codremetente = mxsempr.matricula ").append("\n");
        // Statuses 0 to 4 are listed one by one, so deleted messages appear here but a null or any
        // other status does not.
        sql.append("where status  in ('0','1', '2','3', '4') ").append("\n");
        sql.append("{PARAM_ULTIMO_COD} ").append("\n");
        sql.append("{PARAM_MAX_DIAS} ").append("\n");
        sql.append("order by codmensagem desc ").append("\n");
        if (!pSemLimite)
        {
            sql.append("limit 150");

        }

        return sql.toString();
    }

    /**
     * Obtém a string sql para obter uma lista de mensagens lidas.
     */
    public static String ListarMensagensLidasObjetos()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("select mxsmensagens.codmensagem, mxsmensagens.data, mxsmensagens.mensagem, mxsmensagens.status, mxsempr.nome as remetente, ifnull(mxsmensagens.tempoleitura, 0) tempoleitura ").append("\n");
        sql.append("from mxsmensagens ").append("\n");
        sql.append("left join mxsempr on mxsmensagens.codremetente = mxsempr.matricula ").append("\n");
        sql.append("WHERE status in ('1', '2', '3', '4') ").append("\n");
        sql.append("order by codmensagem desc ").append("\n");

        return sql.toString();
    }

    public static String AlterarStatus()
    {
        StringBuilder sql = new StringBuilder();

        // The status is bound by the caller, so this statement can also write the values the two
        // delete statements hard-code.
        sql.append("update mxsmensagens set status = :status where codmensagem = :codmensagem");

        return sql.toString();
    }

    public static String SalvarTempoLeitura()
    {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE mxsmensagens \n");
        sql.append("SET tempoleitura = :tempoleitura \n");
        sql.append("WHERE codmensagem = :codmensagem ");

        return sql.toString();
    }
}
