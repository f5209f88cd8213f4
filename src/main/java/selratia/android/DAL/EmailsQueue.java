/*
 * Stores and queries the outgoing e-mail queue in mxsemailqueue, using the DBManager command and
 * reader API inherited from DataAccessLayerBase. SendMail inserts one EmailQueue row and writes
 * its boolean flags as "S"/"N" strings, which ListarEmailsPendentes turns back into booleans.
 * ObterNumeroEmail hands out numbers from the counter in MXSCONFIGMOBILE and pushes that counter
 * past the highest codemail already queued. LoadCriticaDocumento turns the latest queued e-mail
 * for a document into a readable status text, and AlterarStatusEmails moves every row still in
 * status '0' to a given status.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter.DataType;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.Entity.EmailQueue;
import selratia.android.sql.SQLEmailsQueue;

public class EmailsQueue extends DataAccessLayerBase {

    /**
     * Binds each EmailQueue field by name to the statement from SQLEmailsQueue.Salvar and runs it
     * once. The codemail value is taken as given from the entity and is not generated here.
     */
    public void SendMail(EmailQueue mail) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLEmailsQueue.Salvar());
        command.Parameters.add("codemail", DataType.NUMBER, mail.getCodigo());
        command.Parameters.add("codusuario", DataType.NUMBER, mail.getCodUsuario());
        command.Parameters.add("dtenvio", DataType.DATETIME, mail.getDataEnvio());
        command.Parameters.add("tipodocumento", DataType.STRING, mail.getTipoDocumento());
        command.Parameters.add("numdocumento", DataType.NUMBER, mail.getNumDocumento());
        command.Parameters.add("destinatarios", DataType.STRING, mail.getDestinatarios());
        command.Parameters.add("assunto", DataType.STRING, mail.getAssunto());
        command.Parameters.add("mensagem", DataType.STRING, mail.getMensagem());
        // Flags are stored as "S" or "N" text. ListarEmailsPendentes compares against "S", so any
        // other stored value reads back as false.
        command.Parameters.add("ishtml", DataType.STRING, (mail.isHtml()) ? "S" : "N");
        command.Parameters.add("status", DataType.STRING, mail.getStatus());
        command.Parameters.add("enviarcopiaremetente", DataType.STRING, mail.isEnviarCopiaRemetente() ? "S" : "N");
        command.Parameters.add("mostrarobservacoes", DataType.STRING, mail.isMostrarObs() ? "S" : "N");
        command.Parameters.add("dtaberturapedpalm", DataType.DATETIME, mail.getDtAberturaPedPalm());
        command.Parameters.add("codigousuario", DataType.NUMBER, mail.getCodigoUsuario());
        command.Parameters.add("numped", DataType.NUMBER, mail.getNumped());
        command.Parameters.add("numpedrca", DataType.NUMBER, mail.getNumpedRca());
        command.Parameters.add("codcli", DataType.NUMBER, mail.getCodCli());
        command.ExecuteNonQuery();
    }

    /**
     * Returns the next e-mail number and advances the stored counter in the same call, so two
     * calls yield two different numbers. With counter 5 and highest queued codemail 7 it returns 8
     * and stores 9. With counter 10 and highest 7 it returns 10 and stores 11. An empty queue (0)
     * always takes the plain increment branch.
     */
    public long ObterNumeroEmail(){
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT proxnumrecado FROM MXSCONFIGMOBILE");
        long proxRecado = command.ExecuteScalarLong();
        /*
        Se o proxnumrecado retornado for menor ou igual ao último número obtido na tabela mxsemailqueue,
        usa o número seguinte a esse último e grava no mxsconfigmobile o próximo a ser utilizado.
         */
        long ultimoNumeroEmailMxsQueue = obterUltimoNumeroEmailMxsQueue();
        if(ultimoNumeroEmailMxsQueue != 0 && proxRecado <= ultimoNumeroEmailMxsQueue){
            proxRecado = ultimoNumeroEmailMxsQueue + 1;
            // Stores the value after the one being returned, so the next call starts one past it.
            command.Parameters.add("proxnumrecado", DataType.NUMBER, proxRecado + 1);
            command.setCommandText("UPDATE MXSCONFIGMOBILE SET proxnumrecado = :proxnumrecado");
            command.ExecuteNonQuery();
        } else {
            // Here the number read is still ahead of the queue, so it is returned unchanged and
            // the counter moves up by one in SQL.
            command.setCommandText("UPDATE MXSCONFIGMOBILE SET proxnumrecado = proxnumrecado + 1");
            command.ExecuteNonQuery();
        }
        return proxRecado;
    }

    /**
     * Returns the highest codemail currently in mxsemailqueue, or 0 when the table has no rows.
     * ObterNumeroEmail treats 0 as having no queue to compare with.
     */
    public long obterUltimoNumeroEmailMxsQueue(){
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT codemail FROM mxsemailqueue order by codemail desc limit 1");
        long ultimoRecado = command.ExecuteScalarLong() != null ? command.ExecuteScalarLong() : 0;
        return ultimoRecado;
    }

    /**
     * Builds a multi-line, CRLF-separated report for the latest e-mail queued for this user and
     * document, or a fixed not-found sentence when there is none. The result is never null, but it
     * is empty when the details query returns no rows.
     */
    public String LoadCriticaDocumento(int codusuario, long numdocumento, String tipodocumento) {
        StringBuilder result = new StringBuilder();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLEmailsQueue.ObterNumeroUltimaCritica());
        command.Parameters.add("tipodocumento", DataType.STRING, tipodocumento);
        command.Parameters.add("numdocumento", DataType.NUMBER, numdocumento);
        command.Parameters.add("pcodusuario", DataType.NUMBER, codusuario);
        Long codemail = command.ExecuteScalarLong();
        if (codemail == null) {
            result.append("Nenhuma crítica de envio de e-mail encontrada para esse documento.");
        } else {
            // Clears the first query's parameters before the same command is reused, so only
            // codemail is bound to the details query.
            command.Parameters.clear();
            command.setCommandText(SQLEmailsQueue.ObterDetalhesCritica());
            command.Parameters.add("codemail", DataType.NUMBER, codemail);
            DataReader reader = DBManager().getDbReader(command);
            while (reader.Read()) {
                String status = reader.getString("Status");
                // Status "2" gets the full sent report. Any other status gets the pending notice,
                // plus the attempt count and the critica text when those are present.
                if(!status.equals("2")){
                    result.append("O documento ainda não foi enviado pelo servidor. Verifique novamente mais tarde.\r\n");
                    if (reader.getIntOrNull("numtentativasenvio") != null) {
                        result.append(String.format("Tentativas de Envio: %d\r\n", reader.getIntOrNull("numtentativasenvio")));
                    }
                    if (!Primitives.IsNullOrEmpty(reader.getString("critica"))) {
                        result.append(String.format("\r\n%s\r\n", reader.getString("critica")));
                    }
                } else {
                    // %,d prints the number with the default locale's grouping separator, for
                    // example 12345 as "12,345" in an English locale.
                    result.append(String.format("E-mail no.: %,d\r\n", reader.getIntOrNull("CODEMAIL")));
                    result.append(String.format("Dt. grav..: %s\r\n", reader.getDateOrNull("dtenvio").toLocaleString()));
                    result.append(String.format("Dt. envio.: %s\r\n", reader.getDateOrNull("dtultimatentativa").toLocaleString()));
                    result.append(String.format("\r\n%s\r\n", reader.getString("critica")));
                }
            }
            reader.close();
        }
        return result.toString();
    }

    /**
     * Reads every row returned by SQLEmailsQueue.ListarRecadosPendentes into a new EmailQueue. The
     * list is empty, not null, when no rows match.
     */
    public List<EmailQueue> ListarEmailsPendentes() {
        List<EmailQueue> result = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLEmailsQueue.ListarRecadosPendentes());
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            EmailQueue mail = new EmailQueue();
            mail.setAssunto(reader.getString("assunto"));
            mail.setCodigo(reader.getLong("codemail"));
            mail.setCodUsuario(reader.getInt("codusuario"));
            mail.setDataEnvio(reader.getDate("dtenvio"));
            mail.setDestinatarios(reader.getString("destinatarios"));
            mail.setStatus(reader.getString("status"));
            mail.setHtml(reader.getString("ishtml").equals("S"));
            mail.setMensagem(reader.getString("mensagem"));
            mail.setNumDocumento(reader.getLong("numdocumento"));
            mail.setTipoDocumento(reader.getString("tipodocumento"));
            mail.setEnviarCopiaRemetente(reader.getString("enviarcopiaremetente").equals("S"));
            mail.setMostrarObs(reader.getString("mostrarobservacoes").equals("S"));
            mail.setDtAberturaPedPalm(reader.getDateOrNull("dtaberturapedpalm"));
            mail.setCodigoUsuario(reader.getInt("codigousuario"));
            mail.setNumped(reader.getLong("numped"));
            mail.setNumpedRca(reader.getLong("numpedrca"));
            mail.setCodCli(reader.getInt("codcli"));
            result.add(mail);
        }
        reader.close();
        return result;
    }

    /**
     * Only rows still in status '0' change; rows in any other status keep theirs.
     */
    public void AlterarStatusEmails(String status) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("update mxsemailqueue set status = :pStatus where status = '0'");
        command.Parameters.add("pstatus", DataType.STRING, status);
        command.ExecuteNonQuery();
    }
}
