/*
 * Reads and updates messages in MXSMENSAGENS, mostly through SQL text from SQLMensagens. The paged
 * list methods share one pattern: read MAX_DIAS_MANTER_MSG from the settings, fill the
 * {PARAM_ULTIMO_COD} and {PARAM_MAX_DIAS} tokens, then map each row to a Mensagem whose subject is
 * its trimmed text. The other methods delete messages by code, change status by code or by current
 * status, store a reading time, and check for unread messages within the kept day range.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.Log;

import selratia.android.Entity.Mensagem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.sql.SQLMensagens;

public class Mensagens extends DataAccessLayerBase {

    public List<Mensagem> ListarMensagens(long ultimoCod, boolean exibirMsgEnviada) {
        List<Mensagem> mensagens = new ArrayList<>();
        // Stays 0 if reading the setting throws. The error is logged under its message, or under
        // the method name when the message is null, and the list is then not limited by age.
        int maxDiasManterMsg = 0;

        try {
            maxDiasManterMsg = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "MAX_DIAS_MANTER_MSG", 0);
        } catch (Exception e) {
            Log.e("Mensagens.DAL",  e.getMessage() != null ? e.getMessage() : "ListarMensagens");
        }

        String sqlListarMensagens = SQLMensagens.ListarMensagens(exibirMsgEnviada);

        DataCommand command = DBManager().GetCommand();

        // With ultimoCod above 0, only messages with a lower code are read; for example, 120 adds
        // "and codmensagem < 120". Zero or less removes the token.
        if(ultimoCod > 0) {
            sqlListarMensagens = sqlListarMensagens.replace("{PARAM_ULTIMO_COD}", "and codmensagem < " + ultimoCod);
        } else {
            sqlListarMensagens = sqlListarMensagens.replace("{PARAM_ULTIMO_COD}", "");
        }

        // With 7 days, the token becomes a test that DATA, cut to the start of its day, is on or
        // after local midnight seven days ago. Zero or less drops the test, so age does not limit
        // the list.
        if (maxDiasManterMsg > 0) {
            sqlListarMensagens = sqlListarMensagens.replace("{PARAM_MAX_DIAS}", " AND datetime(DATA, 'start of day') >= " +
                                    "(datetime('now', 'localtime', 'start of day', '-" + maxDiasManterMsg + " DAY'))");
        } else {
            sqlListarMensagens = sqlListarMensagens.replace("{PARAM_MAX_DIAS}", "");
        }

        command.setCommandText(sqlListarMensagens);

        DataReader reader = DBManager().getDbReader(command);
        reader.moveToFirst();

        while (reader.Read()) {
            Mensagem mensagem = new Mensagem();
            mensagem.setData(reader.getDateOrNull("DATA"));
            // MENSAGEM must be non-null for trim to work; the subject is set to the same trimmed
            // text.
            mensagem.setTextoMensagem(reader.getString("MENSAGEM").trim());
            mensagem.setAssunto(mensagem.getTextoMensagem());
            mensagem.setStatus(reader.getString("STATUS"));
            mensagem.setCodigo(reader.getLong("CODMENSAGEM"));
            mensagem.setRemetente(reader.getStringOrNull("REMETENTE"));
            mensagem.setTempoLeitura(reader.getLong("TEMPOLEITURA"));

            mensagens.add(mensagem);
        }

        reader.close();

        return mensagens;
    }

    /**
     * Same steps and column mapping as ListarMensagens, but with the SQL from
     * ListarTodasMensagens.
     */
    public List<Mensagem> ListarTodasMensagens(long ultimoCod, boolean exibirMsgEnviada) {
        List<Mensagem> mensagens = new ArrayList<>();
        int maxDiasManterMsg = 0;

        try {
            maxDiasManterMsg = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "MAX_DIAS_MANTER_MSG", 0);
        } catch (Exception e) {
            Log.e("Mensagens.DAL",  e.getMessage() != null ? e.getMessage() : "ListarMensagens");
        }

        String sqlListarTodasMensagens = SQLMensagens.ListarTodasMensagens(exibirMsgEnviada);

        DataCommand command = DBManager().GetCommand();

        if(ultimoCod > 0) {
            sqlListarTodasMensagens = sqlListarTodasMensagens.replace("{PARAM_ULTIMO_COD}", "and codmensagem < " + ultimoCod);
        } else {
            sqlListarTodasMensagens = sqlListarTodasMensagens.replace("{PARAM_ULTIMO_COD}", "");
        }

        if (maxDiasManterMsg > 0) {
            sqlListarTodasMensagens = sqlListarTodasMensagens.replace("{PARAM_MAX_DIAS}", " AND datetime(DATA, 'start of day') >= " +
                    "(datetime('now', 'localtime', 'start of day', '-" + maxDiasManterMsg + " DAY'))");
        } else {
            sqlListarTodasMensagens = sqlListarTodasMensagens.replace("{PARAM_MAX_DIAS}", "");
        }

        command.setCommandText(sqlListarTodasMensagens);

        DataReader reader = DBManager().getDbReader(command);
        reader.moveToFirst();

        while (reader.Read()) {
            Mensagem mensagem = new Mensagem();
            mensagem.setData(reader.getDateOrNull("DATA"));
            mensagem.setTextoMensagem(reader.getString("MENSAGEM").trim());
            mensagem.setAssunto(mensagem.getTextoMensagem());
            mensagem.setStatus(reader.getString("STATUS"));
            mensagem.setCodigo(reader.getLong("CODMENSAGEM"));
            mensagem.setRemetente(reader.getStringOrNull("REMETENTE"));
            mensagem.setTempoLeitura(reader.getLong("TEMPOLEITURA"));

            mensagens.add(mensagem);
        }

        reader.close();

        return mensagens;
    }

    public void ExcluirMensagemLida(long codMensagem) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLMensagens.ExcluirMensagemLida());
        command.Parameters.add("codmensagem", DataParameter.DataType.NUMBER, codMensagem);
        command.ExecuteNonQuery();
    }

    /**
     * Uses the SQL from ListarMensagensLidasObjetos with no paging or age tokens, and maps columns
     * the same way as the paged list methods.
     */
    public List<Mensagem> ListarMensagensLidasObjetos() {
        List<Mensagem> mensagens = new ArrayList<>();

        String sqlListarMensagens = SQLMensagens.ListarMensagensLidasObjetos();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sqlListarMensagens);
        DataReader reader = this.DBManager().getDbReader(command);
        reader.moveToFirst();
        while (reader.Read()) {
            Mensagem mensagem = new Mensagem();
            mensagem.setData(reader.getDateOrNull("DATA"));
            mensagem.setTextoMensagem(reader.getString("MENSAGEM").trim());
            mensagem.setAssunto(mensagem.getTextoMensagem());
            mensagem.setStatus(reader.getString("STATUS"));
            mensagem.setCodigo(reader.getLong("CODMENSAGEM"));
            mensagem.setRemetente(reader.getStringOrNull("REMETENTE"));
            mensagem.setTempoLeitura(reader.getLong("TEMPOLEITURA"));

            mensagens.add(mensagem);
        }

        reader.close();
        return mensagens;
    }

    public void ExcluirMensagemNaoLida(long codMensagem) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLMensagens.ExcluirMensagemNaoLida());
        command.Parameters.add("codmensagem", DataParameter.DataType.NUMBER, codMensagem);
        command.ExecuteNonQuery();
    }

    /**
     * Moves every message whose status equals de to para, and turns a NULL reading time into 0 on
     * those rows. It always returns true.
     */
    public boolean AlterarStatusMensagem(String de, String para) {
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText("UPDATE MXSMENSAGENS SET status = :para, tempoleitura = IFNULL(tempoleitura, 0) WHERE STATUS = :de;");
        command.Parameters.add(":para", DataParameter.DataType.STRING, para);
        command.Parameters.add(":de", DataParameter.DataType.STRING, de);
        command.ExecuteNonQuery();

        return true;
    }

    public void AlteraStatusMensagem(long codMensagem, String status) {
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(SQLMensagens.AlterarStatus());
        command.Parameters.add("codmensagem", DataParameter.DataType.NUMBER, codMensagem);
        command.Parameters.add("status", DataParameter.DataType.STRING, status);
        command.ExecuteNonQuery();
    }

    /**
     * Stores the given reading time on the message with this code, using the SQL from
     * SQLMensagens.
     */
    public void SalvarTempoLeitura(long codMensagem, long tempoLeitura) {
        DataCommand command = this.DBManager().GetCommand();
        command.setCommandText(SQLMensagens.SalvarTempoLeitura());
        command.Parameters.add("codmensagem", DataParameter.DataType.NUMBER, codMensagem);
        command.Parameters.add("tempoleitura", DataParameter.DataType.NUMBER, tempoLeitura);
        command.ExecuteNonQuery();
    }

    /**
     * Runs two statements on the same command object by replacing its text: status '2' becomes
     * '1', then rows with status '3' are deleted. Both statements touch every matching row.
     */
    public void AlterarStatusMensagensEnviadas() {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("UPDATE MXSMENSAGENS SET STATUS = '1' WHERE STATUS = '2'");
        command.ExecuteNonQuery();

        command.setCommandText("DELETE FROM MXSMENSAGENS WHERE STATUS = '3'");
        command.ExecuteNonQuery();
    }

    /**
     * Counts messages with status 0, limited to the last maxDiasManterMsg days when that setting
     * is above 0. Unlike the list methods, the setting read is not wrapped in try, so its
     * exception reaches the caller.
     */
    public Boolean VerificaMensagensNaoLidas() {
        Boolean mensagensNaoLidas = false;
        int maxDiasManterMsg = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "MAX_DIAS_MANTER_MSG", 0);

        String sql = "SELECT COUNT(*) FROM MXSMENSAGENS WHERE STATUS = 0 {PARAM_MAX_DIAS}";

        DataCommand command = DBManager().GetCommand();

        if (maxDiasManterMsg > 0){
            sql = sql.replace("{PARAM_MAX_DIAS}", " AND datetime(DATA, 'start of day') >= " +
                    "(date('now', 'localtime', 'start of day', '-" + maxDiasManterMsg + " DAY'))");
        } else {
            sql = sql.replace("{PARAM_MAX_DIAS}", "");
        }

        command.setCommandText(sql);
        // True for a count of 1 or more.
        mensagensNaoLidas = command.ExecuteScalarInteger() > 0;
        return mensagensNaoLidas;
    }
}
