/*
 * Builds the SQLite text that loads open titles with their charge type and client, one row per
 * title. The tokens in braces are not SQL, so they must be replaced, possibly with empty text,
 * before the string is prepared, and :codusur must be bound.
 */
package selratia.android.sql;

public abstract class SQLTitulos {
    public static String CarregarTitulosEmAberto() {
        StringBuilder query = new StringBuilder();
        query.append("{VOCULTATITULOSVENCIDOS} \n");
        // The client is LEFT JOINed, so a title whose client row is gone still appears, with its
        // code and name taken from the title itself.
        query.append("SELECT ifnull(mxstitulosabertos.codcli, MXSCLIENT.codcli) as codcli, \n");
        query.append("       ifnull(mxstitulosabertos.cliente, MXSCLIENT.cliente) as cliente, \n");
        query.append("      mxstitulosabertos.duplic, \n");
        query.append("         mxstitulosabertos.prest, \n");
        query.append("         mxstitulosabertos.dtemissao, \n");
        query.append("         mxstitulosabertos.dtvenc, \n");
        // A title not flagged as overdue reports 0 days late whatever diasatraso holds; for
        // example, vencido 'N' with diasatraso 3 gives 0.
        query.append("         CASE \n");
        query.append("            WHEN mxstitulosabertos.vencido = 'N' \n");
        query.append("            THEN \n");
        query.append("               0 \n");
        query.append("            ELSE \n");
        query.append("               mxstitulosabertos.diasatraso \n");
        query.append("         END \n");
        query.append("            AS diasatraso, \n");
        query.append("         mxstitulosabertos.status, \n");
        query.append("         mxstitulosabertos.codcob, \n");
        // Without a matching mxscob row, the charge name falls back to 'ND' and the fine
        // percentage to 0.
        query.append("         ifnull(mxscob.cobranca,'ND') as cobranca, \n");
        query.append("         ifnull(mxscob.percmulta, 0) as percmulta, \n");
        query.append("         mxstitulosabertos.valor, \n");
        query.append("         mxstitulosabertos.valordesc, \n");
        query.append("         mxstitulosabertos.saldo, \n");
        query.append("         mxstitulosabertos.numtransvenda, \n");
        query.append("         mxstitulosabertos.dtvencorig, \n");
        query.append("         mxstitulosabertos.valororig, \n");
        query.append("         mxstitulosabertos.vencido, \n");
        query.append("         mxstitulosabertos.inadimplencia, \n");
        query.append("         mxstitulosabertos.juros, \n");
        query.append("         mxstitulosabertos.txjuros, \n");
        query.append("         IFNULL(mxstitulosabertos.numcheque, 0) as numcheque, \n");
        query.append("         IFNULL(mxstitulosabertos.numbanco, 0) as numbanco, \n");
        query.append("         mxstitulosabertos.codfilial, \n");
        query.append("         mxstitulosabertos.codusur, \n");
        query.append("         mxstitulosabertos.protesto, \n");
        query.append("         mxstitulosabertos.cartorio, \n");
        query.append("         mxstitulosabertos.dtpag, \n");
        query.append("         mxstitulosabertos.nossonumbco, \n");
        query.append("         mxstitulosabertos.nossonumbco2, \n");
        query.append("         mxstitulosabertos.linhadig, \n");
        query.append("         mxstitulosabertos.linhadig2, \n");
        // Commission is computed only for titles that belong to the user bound to :codusur and
        // have a non-zero percentage, rounded to two places; every other title gets 0.
        query.append("         case when (IFNULL(mxstitulosabertos.percom,0) != 0)  and (mxstitulosabertos.codusur == :codusur) then \n");
        query.append("          round((mxstitulosabertos.percom / 100) *  valor,2) \n");
        query.append("          else \n");
        query.append("          0 \n");
        query.append("          end as valorcomissao, \n");
        query.append(" \n");
        // excluido is 1 exactly when no mxsclient row matched. For example, a title for client 42
        // with no client 42 gives codcli 42, the title's own name and excluido 1.
        query.append("         CASE \n");
        query.append("          WHEN MXSCLIENT.codcli IS NULL \n");
        query.append("          THEN \n");
        query.append("           1 \n");
        query.append("           ELSE \n");
        query.append("           0 \n");
        query.append("           END \n");
        query.append("           AS excluido \n");
        query.append(" \n");
        query.append("  FROM mxstitulosabertos \n");
        query.append("       LEFT JOIN mxscob ON mxscob.codcob = mxstitulosabertos.codcob \n");
        query.append("       LEFT JOIN mxsclient ON mxsclient.codcli = mxstitulosabertos.codcli \n");
        // mxscidade contributes no selected column, so it only matters to text inserted at the
        // placeholders.
        query.append("       LEFT JOIN mxscidade ON mxsclient.codcidade = mxscidade.codcidade \n");
        query.append("       {ROTADIA} \n");
        // WHERE 1 = 1 lets the text put at {ADITIONALPARAM} be either empty or a series of
        // conditions that each start with AND.
        query.append("  WHERE 1 = 1 \n");
        query.append("    {ADITIONALPARAM} \n");
        query.append("order by \n");
        // {ADITIONALPARAMORDERBY} follows the client code directly, so any extra sort keys placed
        // there need their own leading comma.
        query.append(" mxsclient.codcli{ADITIONALPARAMORDERBY} \n");
        query.append("{VOCULTATITULOSVENCIDOSFIM} \n");

        return query.toString();
    }
}
